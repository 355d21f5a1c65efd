package edu.talnotec.sautrela.engine.buffers;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.StreamEnd;

/**
 * Implementes a ring-buffer
 */

public class CandidateBuffer implements TestBuffer {

    /**
     * Each side synchronises with the other every capacity/UPDATE_FACTOR items; size 100 gives a
     * threshold of 25.
     */
    private static final int UPDATE_FACTOR = 4;
    /**
     * Default size of the buffer.
     */
    public static final int DEFAULT_SIZE = 100;
    /**
     * The default name for the buffer.
     */
    public static final String DEFAULT_NAME = "NoName";
    /**
     * The default configuration for writeBloking: writers wait when the buffer is full.
     */
    public static final boolean DEFAULT_WRITE_BLOCKING = true;
    private final String name;
    private final Data[] data;
    private final boolean writeBloking;
    private final int capacity;
    private final int updateThreshold;
    private final Ring ring;
    private int in;
    private int out;
    /** accumulates the count of read datapoints since the last update to ring */
    private int doneRead;
    /** accumulates the count of written datapoints since the last update to ring */
    private int doneWrite;
    /** count of datapoints available for reading */
    private int availableRead;
    /** count of free datapoints in buffer */
    private int availableWrite;

    /**
     * Creates a new buffer with a given name and size.
     *
     * @param name         - the name of the buffer
     * @param size         - the size of the buffer
     * @param writeBloking - whether writers wait when the buffer is full
     */
    public CandidateBuffer(String name, int size, boolean writeBloking) {
        // Sizes below 4 would give an updateThreshold of 0.
        if (size < UPDATE_FACTOR) {
            throw new UnsupportedOperationException("Wrong buffer size. Size must be greater than or equal to 4.");
        }
        this.name = name;
        this.writeBloking = writeBloking;
        data = new Data[size];

        capacity = size;
        updateThreshold = capacity / UPDATE_FACTOR;

        ring = new Ring(0);
        in = 0;
        // read pre-increments out, so it starts one slot before index 0.
        out = -1;
        doneRead = 0;
        doneWrite = 0;
        availableRead = 0;
        availableWrite = capacity;
    }

    public CandidateBuffer(int size, boolean writeBloking) {
        this(DEFAULT_NAME, size, writeBloking);
    }

    public CandidateBuffer(boolean writeBloking) {
        this(DEFAULT_SIZE, writeBloking);
    }

    public CandidateBuffer() {
        this(DEFAULT_WRITE_BLOCKING);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Notifies data written and waits for data read extracted
     * @throws DataProcessorException
     */
    private void writerUpdateAndWait() throws DataProcessorException {
        // Publishes pending writes, wakes a waiting reader, then collects the slots the reader has
        // freed. Ring fields are touched only while holding its monitor.
        synchronized (ring) {
            ring.written += doneWrite;
            if (ring.readerWaiting) {
                ring.notify();
            }
            availableWrite += ring.read;
            ring.read = 0;
            while (availableWrite == 0) {
                // In non-blocking mode a full buffer throws instead of waiting.
                if (!writeBloking) {
                    throw new DataProcessorException("Buffer overwrite! name:" + getName() + " , size:" + capacity + ".\n"
                        + "Try increasing buffer size or set writeBloking to true");
                }
                ring.writerWaiting = true;
                try {
                    ring.wait();
                } catch (InterruptedException ex) {
                    throw new DataProcessorException(ex);
                }
                ring.writerWaiting = false;
                // availableWrite is 0 here, so the freed count replaces it.
                availableWrite = ring.read;
                ring.read = 0;
            }
        }
        // doneWrite belongs to the writer thread alone, so it is reset outside the lock.
        doneWrite = 0;
    }

    /**
     * Notifies data read and waits data written to buffer
     * @throws DataProcessorException
     */
    private void readerUpdateAndWait() throws DataProcessorException {
        synchronized (ring) {
            // Mirror of writerUpdateAndWait for the reader: it publishes freed slots and collects
            // written items.
            ring.read += doneRead;
            if (ring.writerWaiting) {
                ring.notify();
            }
            availableRead += ring.written;
            ring.written = 0;
            while (availableRead == 0) {
                ring.readerWaiting = true;
                try {
                    ring.wait();
                } catch (InterruptedException ex) {
                    throw new DataProcessorException(ex);
                }
                ring.readerWaiting = false;
                availableRead = ring.written;
                ring.written = 0;
            }
        }
        doneRead = 0;
    }

    /**
     * On EOS or a StreamEnd, pending writes are published at once so the reader receives the tail
     * of a stream even when fewer than updateThreshold items are pending.
     */
    private void close() throws DataProcessorException {
        synchronized (ring) {
            ring.written += doneWrite;
            if (ring.readerWaiting) {
                ring.notify();
            }
        }
        doneWrite = 0;
    }

    @Override
    public void write(Data d) throws DataProcessorException {
        // The lock is taken only when space runs out or a full batch of writes is pending.
        if (availableWrite == 0 || doneWrite == updateThreshold) {
            writerUpdateAndWait();
        }
        data[in++] = d;
        if (in == capacity) {
            in = 0;
        }
        availableWrite--;
        doneWrite++;

        if (d==Data.EOS || d instanceof StreamEnd) {
            close();
        }
    }

    @Override
    public Data read() throws DataProcessorException {
        if (availableRead==0 || doneRead==updateThreshold) {
            readerUpdateAndWait();
        }
        // The index wraps to 0 after the last slot.
        if (++out == capacity) {
            out = 0;
        }
        availableRead--;
        doneRead++;
        return data[out];
    }

    public boolean isWriteBloked() {
        return writeBloking;
    }

    public int getSize() {
        return data.length;
    }

    public String getName() {
        return name;
    }

    /**
     * A Buffer-Null instance:
     * <ul>
     * <li>reading throws a DataProcessorException.
     * <li>writing has no effect
     * </ul>
     */
    public static final CandidateBuffer NullBuffer = new CandidateBuffer() {

        @Override
        public void write(Data d) throws DataProcessorException {
            //do nothing
        }

        @Override
        public synchronized Data read() throws DataProcessorException {
            throw new DataProcessorException("Cannot read from a NullBuffer!!");
        }
    };

    /**
     * Shared hand-off counters: read holds slots freed since the writer last collected them, and
     * written holds items published since the reader last collected them.
     */
    static class Ring {

        int read;
        int written;
        boolean readerWaiting = false;
        boolean writerWaiting = false;

        Ring(int value) {
            read = value;
            written = value;
        }
    }
}
