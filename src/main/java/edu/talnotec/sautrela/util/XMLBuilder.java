package edu.talnotec.sautrela.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds an indented XML text. Attributes are given as name, value pairs; values are written with
 * toString and escaped.
 */
public class XMLBuilder {

    private final StringBuilder sb = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();

    public XMLBuilder openElement(String name, Object... attributePairs) {
        startTag(name, attributePairs).append(">\n");
        open.push(name);
        return this;
    }

    /**
     * Appends an empty element.
     */
    public XMLBuilder appendElement(String name, Object... attributePairs) {
        startTag(name, attributePairs).append("/>\n");
        return this;
    }

    public XMLBuilder closeElement() {
        String name = open.pop();
        indent().append("</").append(name).append(">\n");
        return this;
    }

    private StringBuilder startTag(String name, Object[] attributePairs) {
        indent().append('<').append(name);
        for (int i = 0; i + 1 < attributePairs.length; i += 2) {
            sb.append(' ').append(attributePairs[i]).append("=\"").append(escape(String.valueOf(attributePairs[i + 1]))).append('"');
        }
        return sb;
    }

    private StringBuilder indent() {
        for (int i = 0; i < open.size(); i++) {
            sb.append("  ");
        }
        return sb;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
