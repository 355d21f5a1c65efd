package edu.talnotec.sautrela;

/**
 * The toolkit's launcher.
 */
public class Sautrela {

    /**
     * Reports an exception that should not happen, with its stack trace on standard error.
     */
    public static void unexpectedException(Exception e) {
        System.err.println("Unexpected exception: " + e);
        e.printStackTrace();
    }
}
