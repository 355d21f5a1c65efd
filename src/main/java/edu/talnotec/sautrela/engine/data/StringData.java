package edu.talnotec.sautrela.engine.data;

public class StringData extends Data {

    private static final long serialVersionUID = 1L;

    public String value;

    public StringData(String value) {
        this.value = value;
    }

    @Override
    public String toXML() {
        return "<StringData value=\"" + escape(value) + "\"/>";
    }
}
