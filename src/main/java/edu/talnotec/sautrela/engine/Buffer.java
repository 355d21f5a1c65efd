package edu.talnotec.sautrela.engine;

import edu.talnotec.sautrela.engine.buffers.CandidateBuffer;
import edu.talnotec.sautrela.engine.data.Data;

/**
 * The buffer that joins two processors of an Engine: a single-producer single-consumer ring.
 */
public class Buffer extends CandidateBuffer {

    public Buffer(int size, boolean writeBlocking) {
        super(size, writeBlocking);
    }

    public Buffer() {
        super();
    }

    /**
     * Writing has no effect and reading throws a DataProcessorException.
     */
    public static final Buffer NullBuffer = new Buffer() {

        @Override
        public void write(Data d) throws DataProcessorException {
            //do nothing
        }

        @Override
        public Data read() throws DataProcessorException {
            throw new DataProcessorException("Cannot read from a NullBuffer!!");
        }
    };
}
