package edu.talnotec.sautrela.engine.buffers;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.Timeout;

class BuffersTest {

    /**
     * balancedTest throws unless every item comes out in the order it went in; a buffer whose
     * sides wait for each other never ends.
     */
    @org.junit.jupiter.api.Test
    @Timeout(60)
    void theThreeBuffersKeepOrder() {
        for (int round = 0; round < 20; round++) {
            Test.balancedTest(100000, new CandidateBuffer("", 1000, true));
            Test.balancedTest(100000, new FastConcBuffer("", 1000, true));
            Test.balancedTest(100000, new ABQBasedBuffer("", 1000, true));
        }
    }

    /**
     * A live source writes a short stream, then waits until it is read and a little longer (as the
     * recorder waits for sound): its StreamEnd must reach the reader without more writes or EOS, and
     * the reader must not be told of items that are not written yet.
     */
    @org.junit.jupiter.api.Test
    @Timeout(10)
    void aStreamEndReachesTheReaderAtOnce() throws Exception {
        CandidateBuffer b = new CandidateBuffer();
        Semaphore read = new Semaphore(0);
        Thread writer = new Thread(() -> {
            try {
                for (int i = 0; i < 5; i++) {
                    b.write(new StreamBegin());
                    b.write(new IntData(new int[]{i}));
                    b.write(new StreamEnd());
                    read.acquire();
                    Thread.sleep(20);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        writer.setDaemon(true);
        writer.start();
        for (int i = 0; i < 5; i++) {
            assertInstanceOf(StreamBegin.class, b.read());
            assertInstanceOf(IntData.class, b.read());
            assertInstanceOf(StreamEnd.class, b.read());
            read.release();
        }
    }
}
