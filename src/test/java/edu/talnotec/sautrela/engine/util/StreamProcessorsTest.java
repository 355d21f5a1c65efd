/*
 * Tests StreamSlicer, StreamTester and StreamTrimmer by running streams of IntData built by
 * streams through EngineTestUtil.run. Each result is compared as a compact shape string.
 * StreamTester is also used to check the slicer's output, and its failures are matched by the text
 * of their messages.
 */
package edu.talnotec.sautrela.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.EngineTestUtil;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StreamProcessorsTest {

    /** Streams of IntData {0}, {1}, ... with the given lengths. */
    private static List<Data> streams(int... lengths) {
        // Each StreamBegin gets a "length" property equal to its item count, so a slice's begin
        // shows which input stream it came from.
        List<Data> list = new ArrayList<>();
        for (int n : lengths) {
            list.add(EngineTestUtil.begin("length", n));
            for (int i = 0; i < n; i++) {
                list.add(new IntData(new int[]{i}));
            }
            list.add(new StreamEnd());
        }
        return list;
    }

    /** "[" opens a stream, "]" closes it, numbers are the IntData values. */
    private static String shape(List<Data> list) {
        StringBuilder sb = new StringBuilder();
        for (Data d : list) {
            // Any item that is neither a begin nor an end is cast to IntData, so this only suits
            // lists built by streams; a DoubleData or EOS throws ClassCastException.
            sb.append(d instanceof StreamBegin ? "[" : d instanceof StreamEnd ? "]" : String.valueOf(((IntData) d).value[0]));
        }
        return sb.toString();
    }

    @Test
    void slicerCutsStreamsKeepingOrDiscardingTheTail() throws Exception {
        StreamSlicer s = new StreamSlicer();
        s.setStreamLength(2);
        // With length 2, the 5-item stream gives [01][23][4], where the leftover item forms a
        // short last slice, and the 4-item stream divides evenly into [01][23]. The values keep
        // their original numbering.
        List<Data> out = EngineTestUtil.run(streams(5, 4), s);
        assertEquals("[01][23][4][01][23]", shape(out));
        // Index 4 is the begin of the second slice, [23]. Its length of 5 is the input stream's,
        // so every slice carries the input begin's properties.
        assertEquals(5, ((StreamBegin) out.get(4)).getProperty("length"), "begin replicated");
        // StreamTester throws on badly nested output, so this run checks that the slices are well
        // formed.
        EngineTestUtil.run(out, new StreamTester());

        s.setDiscardTail(true);
        // discardTail drops the short [4] slice; the 4-item stream loses nothing.
        assertEquals("[01][23][01][23]", shape(EngineTestUtil.run(streams(5, 4), s)));
    }

    @Test
    void testerPassesGoodStreamsAndNamesTheFault() throws Exception {
        // The empty stream from length 0 must pass as well.
        assertEquals(shape(streams(2, 0)), shape(EngineTestUtil.run(streams(2, 0), new StreamTester())));
        List<Data> unfinished = streams(1);
        // Index 2 is the StreamEnd after the single item, so removing it leaves that stream open.
        unfinished.remove(2);
        List<Data> nan = streams(0);
        // A NaN DoubleData is inserted between the begin and the end of an empty stream.
        nan.add(1, new DoubleData(new double[]{Double.NaN}));
        List<Data> unopened = streams(1);
        // Removing the begin makes the StreamEnd arrive when no stream is open.
        unopened.remove(0);
        String[][] cases = {{"EOS found in an unfinished Stream"}, {"NaN value in DoubleData"}, {"StreamEnd found without started Stream"}};
        List<List<Data>> inputs = List.of(unfinished, nan, unopened);
        for (int i = 0; i < cases.length; i++) {
            List<Data> in = inputs.get(i);
            DataProcessorException ex = assertThrows(DataProcessorException.class, () -> EngineTestUtil.run(in, new StreamTester()));
            assertTrue(ex.getMessage().contains(cases[i][0]), ex.getMessage());
        }
    }

    @Test
    void trimmerDropsFramesAtBothEndsOfEachStream() throws Exception {
        StreamTrimmer t = new StreamTrimmer();
        t.setDiscardAtBegin(1);
        t.setDiscardAtEnd(2);
        // With 1 dropped at the start and 2 at the end, items 0..4 keep only 1 and 2, a 3-item
        // stream keeps nothing, and an empty one stays empty. Each begin and end still passes on.
        assertEquals("[12][][]", shape(EngineTestUtil.run(streams(5, 3, 0), t)));
        t.setDiscardAtBegin(0);
        t.setDiscardAtEnd(0);
        // With zero trims, the input passes on unchanged.
        assertEquals(shape(streams(2, 1)), shape(EngineTestUtil.run(streams(2, 1), t)));
    }
}
