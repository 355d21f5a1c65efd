/*
 * Checked exception a processor throws when it cannot go on; it carries a message, a cause, or
 * both.
 */
package edu.talnotec.sautrela.engine;

public class DataProcessorException extends Exception {

    public DataProcessorException(String message) {
        super(message);
    }

    public DataProcessorException(Throwable cause) {
        super(cause);
    }

    public DataProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
