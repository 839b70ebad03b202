/*
 * Carries no message, so Server's error reply shows this class name instead.
 */
package ru.seltevo.bgbilling.common;

public class BGIllegalArgumentException extends BGException {
}
