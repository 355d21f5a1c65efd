/*
 * Writes a dump of three named integer masks, then runs four-frame streams tagged with a
 * ResourceName through VADMaskLoader. It checks the boolean VADFlag that the loader sets on each
 * StreamBegin, and that every item passes on as the same object. Masks longer or shorter than
 * their stream are cropped or padded at both ends. A size difference too big for maxMargin, an
 * unknown name, or a missing ResourceName must each fail with a DataProcessorException that names
 * the cause.
 */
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
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.util.StreamWriter;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class VADMaskLoaderTest {

    /**
     * Four one-value frames, so every test stream is six items long and its flag must come out
     * with four entries.
     */
    private static final double[][] FOUR_FRAMES = {{0}, {1}, {2}, {3}};

    @TempDir
    Path dir;

    /** Dumps the masks "same" {1,0,2,1}, "short" {1,1} and "long" {0,1,1,0,1,1} and sets up a loader reading them. */
    private VADMaskLoader loader(boolean binary, int maxMargin) throws Exception {
        List<Data> dump = new ArrayList<>();
        String[] names = {"same", "short", "long"};
        // The "same" mask contains a 2, which shows that only the value 1 counts as voiced.
        int[][] masks = {{1, 0, 2, 1}, {1, 1}, {0, 1, 1, 0, 1, 1}};
        for (int i = 0; i < names.length; i++) {
            dump.add(begin("ResourceName", names[i]));
            dump.add(new IntData(masks[i]));
            dump.add(new StreamEnd());
        }
        // The dump ends with EOS, as the static writer's lists do elsewhere.
        dump.add(Data.EOS);
        File file = dir.resolve("masks.dump").toFile();
        StreamWriter.writeStream(file, dump, binary);
        VADMaskLoader loader = new VADMaskLoader();
        // The loader must read the dump in the same format it was written in.
        loader.setBinary(binary);
        loader.setMaskURL(file.toURI().toURL());
        // Each of "short" and "long" differs from the four-frame streams by 2 entries. The test
        // expects that difference to pass with maxMargin 2 and fail with maxMargin 1.
        loader.setMaxMargin(maxMargin);
        return loader;
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void masksAreFoundByResourceNameAndCentredOrCroppedToTheirStream(boolean binary) throws Exception {
        List<Data> in = new ArrayList<>();
        // Each stream has a begin, four frames and an end, so the three begins sit at indices 0, 6
        // and 12.
        in.addAll(stream(begin("ResourceName", "long"), FOUR_FRAMES));
        in.addAll(stream(begin("ResourceName", "same"), FOUR_FRAMES));
        in.addAll(stream(begin("ResourceName", "short"), FOUR_FRAMES));
        List<Data> out = run(in, loader(binary, 2));
        // The loader only annotates: the output has the same length and the same objects as the
        // input.
        assertEquals(in.size(), out.size());
        for (int i = 0; i < in.size(); i++) {
            assertSame(in.get(i), out.get(i));
        }
        // "long" loses one entry at each end; in "same" only the value 1 is voiced; "short" is
        // padded with one unvoiced entry at each end.
        assertArrayEquals(new boolean[]{true, true, false, true}, (boolean[]) ((StreamBegin) out.get(0)).getProperty("VADFlag"));
        // "same" {1,0,2,1} maps to true, false, false, true.
        assertArrayEquals(new boolean[]{true, false, false, true}, (boolean[]) ((StreamBegin) out.get(6)).getProperty("VADFlag"));
        // "short" {1,1} gets one unvoiced entry on each side.
        assertArrayEquals(new boolean[]{false, true, true, false}, (boolean[]) ((StreamBegin) out.get(12)).getProperty("VADFlag"));
    }

    @Test
    void streamsWithoutAFittingMaskAreRejected() throws Exception {
        // Each case pairs a ResourceName with a fragment of the expected message; null means a
        // begin with no ResourceName at all.
        String[][] cases = {
            {"short", "maxMargin exceeded (ResourceName=\"short\"): maxMargin=1 streamSize=4 VADMaskSize=2"},
            {"other", "VADMask not found for ResourceName=\"other\""},
            {null, "Property \"ResourceName\" not found"}};
        for (String[] c : cases) {
            StreamBegin b = c[0] == null ? begin() : begin("ResourceName", c[0]);
            // A fresh loader with maxMargin 1 reads the binary dump for each case.
            VADMaskLoader loader = loader(true, 1);
            Exception e = assertThrows(DataProcessorException.class, () -> run(stream(b, FOUR_FRAMES), loader));
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
    }
}
