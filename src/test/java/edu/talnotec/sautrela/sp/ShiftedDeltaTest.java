package edu.talnotec.sautrela.sp;

import static edu.talnotec.sautrela.EngineTestUtil.begin;
import static edu.talnotec.sautrela.EngineTestUtil.run;
import static edu.talnotec.sautrela.EngineTestUtil.stream;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ShiftedDeltaTest {

    /** n=2, d=2, p=2, k=3: a window of 9 frames, deltas centred on its frames 2, 4 and 6, statics from frame 4. */
    private static ShiftedDelta sdc() {
        ShiftedDelta s = new ShiftedDelta();
        s.setN(2);
        s.setD(2);
        s.setP(2);
        s.setK(3);
        return s;
    }

    /** A stream of frames {t*t, -t, 99}, t = 0..count-1: the deltas of t*t are 2t and those of -t are -1. */
    private static List<Data> frames(StreamBegin b, int count) {
        double[][] f = new double[count][];
        for (int t = 0; t < count; t++) {
            f[t] = new double[]{t * t, -t, 99};
        }
        return stream(b, f);
    }

    @Test
    void oneVectorPerFullWindowOfEachStream() throws Exception {
        List<Data> in = new ArrayList<>(frames(begin(), 11));
        in.addAll(frames(begin(), 9)); // starts afresh: one window, the first vector again
        double[][] expected = {
            {16, -4, 4, -1, 8, -1, 12, -1},
            {25, -5, 6, -1, 10, -1, 14, -1},
            {36, -6, 8, -1, 12, -1, 16, -1},
            {16, -4, 4, -1, 8, -1, 12, -1}};
        ShiftedDelta prefixed = sdc();
        prefixed.setFeaturePrefixed(true);
        List<Data> withStatics = run(in, prefixed);
        List<Data> deltasOnly = run(in, sdc());
        assertEquals(2 + 4 + 2, withStatics.size());
        assertEquals(withStatics.size(), deltasOnly.size());
        for (int[] at : new int[][]{{0, 0}, {4, 12}, {5, 13}, {7, 23}}) { // stream begins and ends pass on
            assertSame(in.get(at[1]), withStatics.get(at[0]));
        }
        int v = 0;
        for (int i = 0; i < withStatics.size(); i++) {
            if (withStatics.get(i) instanceof DoubleData d) {
                assertArrayEquals(expected[v], d.value, 1e-12);
                assertArrayEquals(Arrays.copyOfRange(expected[v++], 2, 8), ((DoubleData) deltasOnly.get(i)).value, 1e-12);
            }
        }
        assertEquals(expected.length, v);
    }

    @Test
    void vadFlagGetsOneEntryPerOutputVector() throws Exception {
        boolean T = true, F = false;
        boolean[] flag = {T, T, T, F, F, F, T, T, F, F, F};
        // Default: all 9 frames of the window, voiced when at least 4 are.
        List<Data> out = run(frames(begin("VADFlag", flag.clone()), 11), sdc());
        assertArrayEquals(new boolean[]{T, T, F}, (boolean[]) ((StreamBegin) out.get(0)).getProperty("VADFlag"));
        // A window of 3 centred in the 9 (frames 3..5 of each) needing 2 voiced; the count set first is kept.
        ShiftedDelta pinned = sdc();
        pinned.setVadMinVoiceCount(2);
        pinned.setVadWindowSize(3);
        out = run(frames(begin("VADFlag", flag.clone()), 11), pinned);
        assertArrayEquals(new boolean[]{F, F, T}, (boolean[]) ((StreamBegin) out.get(0)).getProperty("VADFlag"));
        ShiftedDelta tooWide = sdc();
        tooWide.setVadWindowSize(10);
        Exception e = assertThrows(DataProcessorException.class, () -> run(frames(begin(), 11), tooWide));
        assertTrue(e.getMessage().contains("vadWindowSize=10 is bigger than sdcWindowSize=9"), e.getMessage());
    }
}
