/*
 * Benchmarks the buffers by pushing 10, 100, and so on up to 10,000,000 items through each of
 * three 1000-slot implementations, with one producer thread and one consumer thread per run. Each
 * run is timed, and any result other than OK aborts the program with a RuntimeException. The
 * consumer checks that items arrive in order and that their count is complete.
 */
package edu.talnotec.sautrela.engine.buffers;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;

public class Test {

    
    public static void main(String[] args) {
        System.out.println("Balanced WriteRead Benchmarkt");
        // Multiplying by 10 gives seven rounds. The next value, 100,000,000, still fits in an int
        // and ends the loop.
        for (int i=10 ; i<=10000000 ; i*=10) {
            balancedTest(i, new CandidateBuffer("",1000,true));
            balancedTest(i, new FastConcBuffer("",1000,true));
            balancedTest(i, new ABQBasedBuffer("",1000,true));
        }
    }

    public static void balancedTest(int size, TestBuffer buffer) {
        long t = System.nanoTime();
        WriteReadResult result = balancedWriteRead(size, buffer);
        t = System.nanoTime() - t;
        if (result != WriteReadResult.OK) {
            throw new RuntimeException("WriteReadResult = " + result);
        }
        // Nanoseconds are divided by 1,000,000, giving whole milliseconds truncated.
        System.out.println("  "+buffer.getClass().getSimpleName()+" Size: "+size+"\t Times: "+t/1000000L+"ms");
    }
        
    enum WriteReadResult {
        OK,
        CORRUPTED_BUFFER,
        PRODUCER_BLOCKED,
        CONSUMER_BLOCKED,
        PRODUCER_INTERRUPTED,
        CONSUMER_INTERRUPTED,
        DATA_PROCESSOR_EXCEPTION
    }

    static class BufferIOThread extends Thread {

        /**
         * Written by the thread itself and read by the caller only after join, which makes the
         * value visible to it.
         */
        WriteReadResult result = WriteReadResult.OK;
    }

    private static WriteReadResult balancedWriteRead(final int size, final TestBuffer buffer) {
        BufferIOThread producer = new BufferIOThread() {

            @Override
            public void run() {
                try {
                    for (int i = 0; i < size; i++) {
                        // Each item carries its index, and EOS is written last as the terminator.
                        buffer.write(new IntData(new int[]{i}));
                    }
                    buffer.write(Data.EOS);
                } catch (DataProcessorException ex) {
                    result = WriteReadResult.DATA_PROCESSOR_EXCEPTION;
                }
            }
        };
        BufferIOThread consumer = new BufferIOThread() {

            @Override
            public void run() {
                try {
                    int i = 0;
                    // Comparing each value with its position catches loss, duplication or
                    // reordering. The count check after EOS catches an EOS that arrives too early.
                    Data d = buffer.read();
                    while (d != Data.EOS) {
                        if (((IntData) d).value[0] != i) {
                            result = WriteReadResult.CORRUPTED_BUFFER;
                            return;
                        }
                        d = buffer.read();
                        i++;
                    }
                    if (i != size) {
                        result = WriteReadResult.CORRUPTED_BUFFER;
                    }
                } catch (DataProcessorException ex) {
                    result = WriteReadResult.DATA_PROCESSOR_EXCEPTION;
                }

            }
        };

        producer.setName("Producer-Thread-"+size);
        consumer.setName("Consumer-Thread-"+size);
        producer.start();
        consumer.start();
        try {
            producer.join();
        } catch (InterruptedException ex) {
            return WriteReadResult.PRODUCER_INTERRUPTED;
        }
        if (producer.result != WriteReadResult.OK) return producer.result;
        try {
            consumer.join();
        } catch (InterruptedException ex) {
            return WriteReadResult.CONSUMER_INTERRUPTED;
        }
        if (consumer.result != WriteReadResult.OK) {
            return consumer.result;
        }
        return WriteReadResult.OK;
    }

}
