package edu.talnotec.sautrela.util;

/**
 * A misuse of a command line: the launcher prints its message and the command's man page.
 */
public class SyntaxError extends RuntimeException {

    public SyntaxError(String message) {
        super(message);
    }
}
