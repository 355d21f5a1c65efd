/*
 * Data that holds one string; toXML passes it through XMLBuilder.escape before placing it between
 * the attribute quotes.
 */
package edu.talnotec.sautrela.engine.data;

import edu.talnotec.sautrela.util.XMLBuilder;

public class StringData extends Data {

    private static final long serialVersionUID = 1L;

    public String value;

    public StringData(String value) {
        this.value = value;
    }

    @Override
    public String toXML() {
        return "<StringData value=\"" + XMLBuilder.escape(value) + "\"/>";
    }
}
