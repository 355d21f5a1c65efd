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

    @Override
    public String toString() {
        return toXML();
    }
}
