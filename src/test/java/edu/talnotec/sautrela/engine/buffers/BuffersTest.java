package edu.talnotec.sautrela.engine.buffers;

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
}
