package edu.talnotec.sautrela.engine;

/**
 * A stage of an Engine: reads Data from its input buffer and writes Data to its output buffer,
 * ending with Data.EOS.
 */
public interface DataProcessor {

    public void process(Buffer in, Buffer out) throws DataProcessorException;
}
