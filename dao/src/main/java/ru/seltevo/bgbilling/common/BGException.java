/*
 * Checked base exception; Server sends its message as the error reply's text.
 */
package ru.seltevo.bgbilling.common;

public class BGException extends Exception {
    public BGException() {
    }

    public BGException(String message) {
        super(message);
    }
}
