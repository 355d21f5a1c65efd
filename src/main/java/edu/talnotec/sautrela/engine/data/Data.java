package edu.talnotec.sautrela.engine.data;

import java.io.Serializable;

/**
 * The unit that flows through the buffers of an Engine.
 */
public abstract class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * End Of Stream: the last Data that a processor writes.
     */
    public static final Data EOS = new Data() {

        @Override
        public String toXML() {
            return "<EOS/>";
        }
    };

    /**
     * @return the element that StreamReader parses back into this Data
     */
    public abstract String toXML();

    /**
     * Escapes a text for an XML attribute value.
     */
    static String escape(String s) {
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
        return toXML();
    }
}
