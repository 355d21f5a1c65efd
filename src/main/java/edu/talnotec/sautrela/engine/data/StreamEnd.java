package edu.talnotec.sautrela.engine.data;

/**
 * Closes the stream opened by the last StreamBegin.
 */
public class StreamEnd extends Data {

    private static final long serialVersionUID = 1L;

    @Override
    public String toXML() {
        return "<StreamEnd/>";
    }
}
