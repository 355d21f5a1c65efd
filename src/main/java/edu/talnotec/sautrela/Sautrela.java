/*
 * Parses an optional leading -commonSeed option, finds the named command among PluginManager's
 * commands by its simple name, and calls that command's static main through reflection with the
 * remaining arguments. A SyntaxError thrown by the command is reported with the command's own man
 * page and exit status 2. Any other exception from the command prints its stack trace and exits
 * with status 1. With no command given, the launcher prints its usage, which lists every
 * discovered command.
 */
package edu.talnotec.sautrela;

import edu.talnotec.sautrela.util.RandomFactory;
import edu.talnotec.sautrela.util.SyntaxError;

import java.lang.reflect.InvocationTargetException;

/**
 * The toolkit's launcher: runs a command (see PluginManager) found by its simple name.
 */
public class Sautrela {

    /**
     * Reports an exception that should not happen, with its stack trace on standard error.
     */
    public static void unexpectedException(Exception e) {
        System.err.println("Unexpected exception: " + e);
        e.printStackTrace();
    }

    public static String getManPage() {
        return new ManPage(Sautrela.class,
                "run a command of the toolkit",
                "[-commonSeed seed|null] Command [args ...]",
                "-commonSeed seed|null", "Seed of every random generator (default: " + RandomFactory.DEFAULT_SEED
                + "); when it is not null, random initialisations are always the same",
                "Command", "The simple class name of the command to run").toString();
    }

    /**
     * @return the class of the command with that simple name, or null
     */
    static Class<?> findCommand(String name) {
        // The loop follows the sorted keys, so when two packages hold commands with the same
        // simple name, the one whose full name sorts first wins.
        for (Class<?> c : PluginManager.getCommands().values()) {
            if (c.getSimpleName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static String usage() {
        StringBuilder sb = new StringBuilder(getManPage()).append("\nCOMMANDS\n");
        for (Class<?> c : PluginManager.getCommands().values()) {
            sb.append("    ").append(c.getSimpleName()).append("  (").append(c.getName()).append(")\n");
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        int i = 0;
        // The option is recognised only as the first argument and only with a value after it;
        // "-commonSeed" alone falls through and is looked up as a command name, which fails.
        if (args.length > 1 && args[0].equals("-commonSeed")) {
            try {
                // The word null turns the common seed off; any other value must parse as a long,
                // e.g. -commonSeed 42.
                RandomFactory.setCommonSeed(args[1].equals("null") ? null : Long.valueOf(args[1]));
            } catch (NumberFormatException ex) {
                System.err.println("Wrong seed \"" + args[1] + "\"\n\n" + usage());
                System.exit(2);
            }
            // Skips the option and its value so that args[i] is the command name.
            i = 2;
        }
        // This branch is also taken after -commonSeed with a value but no command.
        if (i == args.length) {
            System.out.print(usage());
            return;
        }
        Class<?> c = findCommand(args[i]);
        if (c == null) {
            System.err.println("Unknown command \"" + args[i] + "\"\n\n" + usage());
            System.exit(2);
        }
        // When i + 1 equals args.length this gives an empty array, so a command called without
        // arguments receives String[0], not null.
        String[] commandArgs = java.util.Arrays.copyOfRange(args, i + 1, args.length);
        try {
            // The cast to Object passes the array as the single String[] parameter instead of
            // spreading it as varargs; reflective errors other than InvocationTargetException
            // propagate out of main.
            c.getMethod("main", String[].class).invoke(null, (Object) commandArgs);
        } catch (InvocationTargetException ex) {
            // Only the cause is inspected; a SyntaxError shows its message followed by the
            // command's own man page.
            if (ex.getCause() instanceof SyntaxError) {
                System.err.println(ex.getCause().getMessage() + "\n\n" + c.getMethod("getManPage").invoke(null));
                System.exit(2);
            }
            ex.getCause().printStackTrace();
            System.exit(1);
        }
    }
}
