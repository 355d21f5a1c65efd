/*
 * Checks exact sample values from Gain followed by Preemphasis, and from LiveEnergySegmentator on
 * hand-made IntData. The first test shows that a sample carries across IntData items but is reset
 * by a new StreamBegin. The second test shows how loud windows become separate output streams.
 */
package edu.talnotec.sautrela.sp;

import static edu.talnotec.sautrela.EngineTestUtil.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SignalProcessorsTest {

    @Test
    void gainAndPreemphasisCarryTheLastSampleUntilAStreamBegins() throws Exception {
        Gain g = new Gain();
        g.setGain(2);
        Preemphasis p = new Preemphasis();
        p.setFactor(0.5);
        // Gain 2 gives {20,40}, {80} and {16}. Preemphasis with 0.5 gives 20, then 40-0.5*20=30,
        // then 80-0.5*40=60, using the last sample of the previous item. After the new
        // StreamBegin, 16 is left unchanged, so no earlier sample is used.
        List<Data> out = run(List.of(new StreamBegin(), new IntData(new int[]{10, 20}), new IntData(new int[]{40}),
                new StreamBegin(), new IntData(new int[]{8})), g, p);
        assertArrayEquals(new int[]{20, 30}, ((IntData) out.get(1)).value);
        assertArrayEquals(new int[]{60}, ((IntData) out.get(2)).value);
        assertArrayEquals(new int[]{16}, ((IntData) out.get(4)).value);
    }

    /**
     * Windows of 4 samples: two loud runs (one across two IntData) become two streams that keep
     * the input's properties; quiet windows, and the partial window at the end, are dropped.
     */
    @Test
    void segmentatorCutsLoudRunsIntoStreams() throws Exception {
        // The arrays are exactly one window long. The first loud run covers the end of the first
        // IntData and the start of the second. A quiet window separates it from the second loud
        // run, and the lone 30000 sample is a partial window.
        int[] loud = {20000, -20000, 20000, -20000}, quiet = {10, -10, 10, -10};
        StreamBegin sb = new StreamBegin();
        sb.setProperty("AudioFormat", "f");
        LiveEnergySegmentator seg = new LiveEnergySegmentator();
        seg.setWindowSize(4);
        List<Data> out = run(List.of(sb, new IntData(concat(quiet, loud)), new IntData(concat(loud, quiet, loud)),
                new IntData(new int[]{30000}), new StreamEnd()), seg);
        // Expected output: begin, loud, loud, end, begin, loud, end.
        assertEquals(7, out.size(), out.toString());
        assertEquals("f", ((StreamBegin) out.get(0)).getProperty("AudioFormat"));
        assertArrayEquals(loud, ((IntData) out.get(1)).value);
        assertArrayEquals(loud, ((IntData) out.get(2)).value);
        assertTrue(out.get(3) instanceof StreamEnd && out.get(4) instanceof StreamBegin && out.get(6) instanceof StreamEnd);

        // The same segmentator is reused; with threshold 0, a wholly loud stream yields no output
        // at all.
        seg.setSilenceThreshold(0);
        assertEquals(0, run(List.of(sb, new IntData(loud), new StreamEnd()), seg).size());
    }

    /**
     * Joins the arrays in order; for example, concat({1,2},{3}) gives {1,2,3}.
     */
    static int[] concat(int[]... parts) {
        return Arrays.stream(parts).flatMapToInt(Arrays::stream).toArray();
    }
}
