/*
 * Wraps a fixed-capacity ArrayBlockingQueue as a TestBuffer. write blocks while the queue is full
 * and read blocks while it is empty. An interruption during either wait is rethrown as
 * DataProcessorException.
 */
package edu.talnotec.sautrela.engine.buffers;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;

import java.util.concurrent.ArrayBlockingQueue;

public class ABQBasedBuffer implements TestBuffer  {

    private final String name;
    private final int size;
    private final boolean writeBloking;
    ArrayBlockingQueue<Data> queue;

    /**
     * ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException.
     */
    public ABQBasedBuffer(String name, int size, boolean writeBloking) {
        this.name = name;
        this.writeBloking = writeBloking;
        this.size = size;
        queue = new ArrayBlockingQueue<>(size);
    }

    @Override
    public void write(Data d) throws DataProcessorException {
        try {
            queue.put(d);
        } catch (InterruptedException ex) {
            throw new DataProcessorException(ex);
        }
    }

    @Override
    public Data read() throws DataProcessorException {
        try {
            return queue.take();
        } catch (InterruptedException ex) {
            throw new DataProcessorException(ex);
        }
    }
}
