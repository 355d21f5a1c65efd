/*
 * Chains VoiceActivityDetector and UnvoicedFeatureRemover over three streams whose frame energies
 * are known. It checks which items survive, that the survivors are the input objects, and that the
 * surviving StreamBegins no longer carry a VADFlag. A second test checks that the remover refuses
 * a VADFlag whose length differs from the stream's in either direction.
 */
package edu.talnotec.sautrela.sp;

import static edu.talnotec.sautrela.EngineTestUtil.begin;
import static edu.talnotec.sautrela.EngineTestUtil.run;
import static edu.talnotec.sautrela.EngineTestUtil.stream;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.StreamBegin;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class VoiceActivityDetectorTest {

    @Test
    void framesMoreThanThresholdBelowTheirStreamPeakAreRemoved() throws Exception {
        // 30 dB: a frame is kept when its energy (sum of squares) is above its stream's peak / 1000.
        List<Data> in = new ArrayList<>();
        in.addAll(stream(begin(), new double[]{10, 0}, new double[]{0.1, 0.1}, new double[]{3, 4},
                new double[]{0.3, 0}, new double[]{0.4, 0})); // 100, 0.02, 25, 0.09, 0.16
        in.addAll(stream(begin(), new double[]{0.01}, new double[]{0.001}, new double[]{0.0001})); // 1e-4, 1e-6, 1e-8
        in.addAll(stream(begin(), new double[]{0, 0}, new double[]{0, 0})); // no energy: none voiced
        List<Data> out = run(in, new VoiceActivityDetector(), new UnvoicedFeatureRemover());
        // First stream: peak 100 gives a limit of 0.1, so frames 1, 3 and 5 stay while 2 and 4 go.
        // Second stream: peak 1e-4 gives a limit of 1e-7, so 8 and 9 stay and 10 goes. Third
        // stream: both zero frames, 13 and 14, go, and only the begin and end (12 and 15) remain.
        int[] kept = {0, 1, 3, 5, 6, 7, 8, 9, 11, 12, 15};
        assertEquals(kept.length, out.size());
        for (int i = 0; i < kept.length; i++) {
            assertSame(in.get(kept[i]), out.get(i));
            if (out.get(i) instanceof StreamBegin b) {
                assertFalse(b.getProperties().containsKey("VADFlag"), "the flag no longer fits the shortened stream");
            }
        }
    }

    @Test
    void removerRejectsAFlagWhoseLengthIsNotTheStreamLength() {
        boolean[] flag = {true, false};
        // Three frames against two flags gives the "VADflag size is shorter" message.
        Exception longer = assertThrows(DataProcessorException.class, () -> run(stream(begin("VADFlag", flag),
                new double[]{1}, new double[]{2}, new double[]{3}), new UnvoicedFeatureRemover()));
        assertTrue(longer.getMessage().contains("VADflag size (2) is shorter than Stream size (3)"), longer.getMessage());
        // One frame against two flags gives the message the other way round; the clone gives this
        // run its own array.
        Exception shorter = assertThrows(DataProcessorException.class, () -> run(stream(begin("VADFlag", flag.clone()),
                new double[]{1}), new UnvoicedFeatureRemover()));
        assertTrue(shorter.getMessage().contains("Stream size (1) is shorter than VADflag size (2)"), shorter.getMessage());
    }
}
