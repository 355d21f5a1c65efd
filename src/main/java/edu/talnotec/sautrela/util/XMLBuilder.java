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

    /**
     * Escapes a text for an XML attribute value; line ends and tabs too, so that they survive
     * attribute value normalisation.
     */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
