/*
 * A BGException that always carries a message, such as an unknown action name.
 */
package ru.seltevo.bgbilling.common;

public class BGMessageException extends BGException {
    public BGMessageException(String message) {
        super(message);
    }
}
