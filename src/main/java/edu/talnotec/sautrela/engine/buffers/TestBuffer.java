/*
 * Blocking write and read contract shared by the benchmarked buffers, so Test drives them alike.
 */
package edu.talnotec.sautrela.engine.buffers;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;

public interface TestBuffer {
    public void write(Data d) throws DataProcessorException;
    public Data read() throws DataProcessorException;
}
