package edu.talnotec.sautrela.engine.buffers;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementes a ring-buffer
 */

public class FastConcBuffer implements TestBuffer {

    private final String name;
    private final Data[] data;
    private final int size;
    private final boolean writeBloking;

    private int writeIndex;
    private int readIndex;
    private int availableToWrite;
    private int availableToRead;    
    private int unnotifiedWriten;
    private int unnotifiedRead;

    private final AtomicInteger notifyAvailableToWrite;
    private final AtomicInteger notifyAvailableToRead;

    class BufferLock {
        volatile boolean waiting = false;
    };
    private final BufferLock lock = new BufferLock();

    private final int blockSize;
    private static final int NUMBER_OF_BLOCKS = 4;

    /**
     * Default size of the buffer.
     */
    public static final int DEFAULT_SIZE = 100;
    /**
     * The default name for the buffer.
     */
    public static final String DEFAULT_NAME = "NoName";
    /**
     * The default configuration for writeBloking.
     */
    public static final boolean DEFAULT_WRITE_BLOCKING = true;

    /**
     * Creates a new buffer with a given name and size.
     *
     * @param name - the name of the buffer
     * @param size - the size of the buffer
     * @param writeBloking - the writeBloking setting of the buffer
     */
    public FastConcBuffer(String name, int size, boolean writeBloking) {
        this.name = name;
        this.data = new Data[size];
        this.writeBloking = writeBloking;
        this.size = size;
        // With size 1000 a count is passed on every 250 items. Below size 4 blockSize is 0, so
        // counts pass only on EOS or when a side runs dry.
        blockSize = size/NUMBER_OF_BLOCKS;

        writeIndex = 0;
        // read pre-increments readIndex, so it starts at -1.
        readIndex = -1;
        availableToWrite = size;
        availableToRead = 0;
        unnotifiedWriten = 0;
        unnotifiedRead = 0;

        notifyAvailableToWrite = new AtomicInteger(0);
        notifyAvailableToRead = new AtomicInteger(0);
    }

    

    @Override
    public void write(Data d) throws DataProcessorException {
        if (availableToWrite == 0) {
            // A side sleeps only if nothing is pending for it. It first hands over its own pending
            // count so the other side can make progress.
            if (notifyAvailableToWrite.get() == 0) {
                writerNotifyReader();
                writerWait();
            }
            availableToWrite += notifyAvailableToWrite.getAndSet(0);
        }
        data[writeIndex++] = d;
        if (writeIndex == size) {
            writeIndex = 0;
        }
        availableToWrite--;
        // EOS flushes the pending count so the reader receives the final items.
        if (++unnotifiedWriten == blockSize || d==Data.EOS) {
            writerNotifyReader();            
        }
    }

    @Override
    public Data read() throws DataProcessorException {
        if (availableToRead == 0) {
            if (notifyAvailableToRead.get() == 0) {
                readerNotifyWriter();
                readerWait();
            }
            availableToRead += notifyAvailableToRead.getAndSet(0);
        }
        if (++readIndex == size) {
            readIndex = 0;
        }
        availableToRead--;
        // The item is taken before its slot is handed back to the writer.
        Data d = data[readIndex];
        if (++unnotifiedRead == blockSize) {
            readerNotifyWriter();
        }
        return d;
    }

    private void writerNotifyReader() {
        notifyAvailableToRead.addAndGet(unnotifiedWriten);
        // waiting is checked before locking, so the common path takes no lock.
        if (lock.waiting) {
            synchronized(lock) {
                lock.notify();
                // The notifier, not the sleeper, clears waiting.
                lock.waiting = false;
            }
        }
        unnotifiedWriten = 0;
    }

    private void writerWait() throws DataProcessorException {
                synchronized(lock) {
                    // waiting is raised before the count is checked, so a count added after the
                    // check always finds it raised and notifies; a wake-up without count waits again.
                    lock.waiting = true;
                    try {
                        while (notifyAvailableToWrite.get() == 0) {
                            lock.wait();
                            lock.waiting = true;
                        }
                    } catch (InterruptedException ex) {
                        throw new DataProcessorException(ex);
                    }
                }
    }

    private void readerNotifyWriter() {
        notifyAvailableToWrite.addAndGet(unnotifiedRead);
        if (lock.waiting) {
            synchronized(lock) {
                lock.notify();
                lock.waiting = false;
            }
        }
        unnotifiedRead = 0;
    }

    private void readerWait() throws DataProcessorException {
        synchronized(lock) {
            // as in writerWait
            lock.waiting = true;
            try {
                while (notifyAvailableToRead.get() == 0) {
                    lock.wait();
                    lock.waiting = true;
                }
            } catch (InterruptedException ex) {
                throw new DataProcessorException(ex);
            }
        }
    }
}
