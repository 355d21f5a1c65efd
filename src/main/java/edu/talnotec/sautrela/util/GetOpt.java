package edu.talnotec.sautrela.util;

import java.util.Arrays;

/**
 * Command line option parser in the manner of POSIX getopt: in optString a letter followed by ':'
 * takes an argument ("-e enc" or "-eenc"); letters without argument may be grouped ("-cnu").
 */
public class GetOpt {

    private final String[] args;
    private final String optString;
    private int index = 0;
    private int charIndex = 1;
    private String optArg = null;

    public GetOpt(String[] args, String optString) {
        this.args = args;
        this.optString = optString;
    }

    /**
     * @return the next option letter, or -1 at the first non-option argument or after "--"
     * @throws SyntaxError on an unknown option or a missing option argument
     */
    public int getOpt() {
        optArg = null;
        if (charIndex == 1) {
            if (index >= args.length || !args[index].startsWith("-") || args[index].length() < 2) {
                return -1;
            }
            if (args[index].equals("--")) {
                index++;
                return -1;
            }
        }
        String arg = args[index];
        char c = arg.charAt(charIndex++);
        int pos = optString.indexOf(c);
        if (c == ':' || pos < 0) {
            throw new SyntaxError("Unknown option \"-" + c + "\"");
        }
        boolean last = charIndex >= arg.length();
        if (pos + 1 < optString.length() && optString.charAt(pos + 1) == ':') {
            if (!last) {
                optArg = arg.substring(charIndex);
            } else if (index + 1 < args.length) {
                optArg = args[++index];
            } else {
                throw new SyntaxError("Option \"-" + c + "\" requires an argument");
            }
            last = true;
        }
        if (last) {
            index++;
            charIndex = 1;
        }
        return c;
    }

    /**
     * @return the argument of the last option returned by getOpt
     */
    public String getOptArg() {
        return optArg;
    }

    /**
     * @return the remaining arguments, which must be exactly n
     */
    public String[] getArgs(int n) {
        if (args.length - index != n) {
            throw new SyntaxError("Wrong number of arguments: " + n + " expected");
        }
        return Arrays.copyOfRange(args, index, args.length);
    }

    /**
     * @return the remaining arguments, which must be n at most
     */
    public String[] getMaxArgs(int n) {
        if (args.length - index > n) {
            throw new SyntaxError("Too many arguments: " + n + " at most");
        }
        return Arrays.copyOfRange(args, index, args.length);
    }
}
