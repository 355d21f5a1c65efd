package edu.talnotec.sautrela.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of data processors joined by buffers, each processor running in its own thread. A
 * processor reads the output buffer of the processor added before it; the first one reads
 * Buffer.NullBuffer.
 */
public class Engine {

    private String name = "Engine";
    private final List<DataProcessor> processors = new ArrayList<>();
    private final List<Buffer> outputs = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private boolean failed = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void add(DataProcessor p, Buffer out) {
        processors.add(p);
        outputs.add(out);
    }

    /**
     * Starts one daemon thread per processor.
     */
    public void start() {
        for (int i = 0; i < processors.size(); i++) {
            final DataProcessor p = processors.get(i);
            final Buffer in = i == 0 ? Buffer.NullBuffer : outputs.get(i - 1);
            final Buffer out = outputs.get(i);
            Thread t = new Thread(name + "-" + i + "-" + p.getClass().getSimpleName()) {
                @Override
                public void run() {
                    try {
                        p.process(in, out);
                    } catch (Exception | Error ex) {
                        fail(p, ex);
                    }
                }
            };
            t.setDaemon(true);
            threads.add(t);
        }
        for (Thread t : threads) {
            t.start();
        }
    }

    /**
     * Reports the first failure on standard error and interrupts the other threads, whose
     * failures that follow from it are not reported.
     */
    private synchronized void fail(DataProcessor p, Throwable ex) {
        if (failed) {
            return;
        }
        failed = true;
        System.err.println("Engine \"" + name + "\": processor " + p.getClass().getName() + " failed");
        ex.printStackTrace();
        for (Thread t : threads) {
            if (t != Thread.currentThread()) {
                t.interrupt();
            }
        }
    }

    /**
     * Waits for every processor to end.
     */
    public void join() throws InterruptedException {
        for (Thread t : threads) {
            t.join();
        }
    }

    /**
     * @return true when a processor has failed
     */
    public synchronized boolean hasFailed() {
        return failed;
    }
}
