/*
 * Trains codebooks by calling Engine.main on an XML template that chains StreamReader,
 * CodebookTrainer and StreamWriter. The template's "?-name" values are filled from the options
 * train passes. train writes the data and an empty initial codebook into the temp directory, runs
 * the engine and reads the text output back. The tests expect two output streams, the data passed
 * through and then the codebook. Seeded Gaussian clusters make every run repeatable, and the tests
 * compare codeword positions, codebook sizes, mean distortion and codebooks read back from file.
 */
package edu.talnotec.sautrela.vq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.util.StreamReader;
import edu.talnotec.sautrela.engine.util.StreamWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodebookTrainerTest {

    @TempDir
    Path dir;

    /**
     * Each "?-name" value is filled from the matching -name option in the arguments that train
     * builds. The reader and writer of the data always use text, while the codebooks' format comes
     * from -binary.
     */
    static final String TEMPLATE = "<Engine name=\"vq\">\n"
            + " <DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamReader\">\n"
            + "  <param name=\"streamURL\" value=\"?-in data [data.xml]\"/>\n"
            + "  <param name=\"binaryStream\" value=\"false\"/>\n"
            + " </DataProcessor>\n"
            + " <DataProcessor className=\"edu.talnotec.sautrela.vq.CodebookTrainer\">\n"
            + "  <param name=\"cdbkSize\" value=\"?-size codebook size [4]\"/>\n"
            + "  <param name=\"incremental\" value=\"?-incremental splitting [true]\"/>\n"
            + "  <param name=\"enhancedLBG\" value=\"?-elbg enhanced LBG [false]\"/>\n"
            + "  <param name=\"initCdbk\" value=\"?-init initial codebook [init.cdbk]\"/>\n"
            + "  <param name=\"finalCdbk\" value=\"?-final final codebook [final.cdbk]\"/>\n"
            + "  <param name=\"binaryCdbk\" value=\"?-binary binary codebooks [true]\"/>\n"
            + " </DataProcessor>\n"
            + " <DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamWriter\">\n"
            + "  <param name=\"streamFile\" value=\"?-out output [out.xml]\"/>\n"
            + "  <param name=\"binaryStream\" value=\"false\"/>\n"
            + " </DataProcessor>\n"
            + "</Engine>\n";

    /**
     * Runs the template on the data, starting from an empty codebook unless -init is given.
     *
     * @return the vectors of each output stream
     */
    List<List<double[]>> train(List<double[]> data, String... options) throws Exception {
        File template = dir.resolve("vq.xml").toFile();
        Files.writeString(template.toPath(), TEMPLATE);
        // The data is written as text to match binaryStream false on the reader in the template.
        StreamWriter.writeStream(dir.resolve("data.xml").toFile(), stream(data), false);
        // The initial codebook is written in the format the trainer will read: binary unless the
        // options contain "-binary false".
        boolean binary = !String.join(" ", options).contains("-binary false");
        // A new ClusterSet is dumped as the empty initial codebook used when no other -init is
        // given.
        new ClusterSet().dumpCodebook(dir.resolve("init.cdbk").toFile(), binary);
        List<String> args = new ArrayList<>(List.of(template.getPath(), "-in", dir + "/data.xml", "-out", dir + "/out.xml",
                "-init", dir + "/init.cdbk", "-final", dir + "/final.cdbk"));
        // The caller's options follow the fixed ones. The last test repeats -init and -final and
        // relies on its own values being the ones used.
        args.addAll(Arrays.asList(options));
        Engine.main(args.toArray(new String[0]));
        // The output file is read as text, matching binaryStream false on the template's writer.
        return vectors(StreamReader.read(dir.resolve("out.xml").toUri().toURL(), false));
    }

    /**
     * Builds a single stream followed by EOS, the form the static writer is given here.
     */
    static List<Data> stream(List<double[]> vectors) {
        List<Data> list = new ArrayList<>();
        list.add(new StreamBegin());
        for (double[] v : vectors) {
            list.add(new DoubleData(v));
        }
        list.add(new StreamEnd());
        list.add(Data.EOS);
        return list;
    }

    /**
     * Starts a new list at each StreamBegin and adds each DoubleData's values to the newest one,
     * ignoring ends and EOS. Data before any begin would throw, because the index would be -1.
     */
    static List<List<double[]>> vectors(List<Data> dump) {
        List<List<double[]>> streams = new ArrayList<>();
        for (Data d : dump) {
            if (d instanceof StreamBegin) {
                streams.add(new ArrayList<>());
            } else if (d instanceof DoubleData) {
                streams.get(streams.size() - 1).add(((DoubleData) d).value);
            }
        }
        return streams;
    }

    /**
     * Mean squared distance from each 2-D point to its nearest codeword; for example, the point
     * (1,1) against (0,0) and (3,1) scores 2 and 4 and adds 2.
     */
    static double distortion(List<double[]> data, List<double[]> codebook) {
        double sum = 0;
        for (double[] x : data) {
            double best = Double.MAX_VALUE;
            for (double[] c : codebook) {
                best = Math.min(best, (x[0] - c[0]) * (x[0] - c[0]) + (x[1] - c[1]) * (x[1] - c[1]));
            }
            sum += best;
        }
        return sum / data.size();
    }

    /**
     * Adds n points around each centre in turn, each coordinate offset by spread times a Gaussian
     * from the seeded Random. The same seed gives the same data, and spread 0 gives exact copies
     * of the centres.
     */
    static List<double[]> around(double[][] centres, int n, double spread, long seed) {
        Random rnd = new Random(seed);
        List<double[]> data = new ArrayList<>();
        for (double[] c : centres) {
            for (int i = 0; i < n; i++) {
                data.add(new double[]{c[0] + spread * rnd.nextGaussian(), c[1] + spread * rnd.nextGaussian()});
            }
        }
        return data;
    }

    @Test
    void lbgFindsTheCentresOfWellSeparatedClustersAndPassesTheDataOn() throws Exception {
        double[][] centres = {{0, 0}, {10, 0}, {0, 10}, {10, 10}};
        // 200 points with spread 0.5, around centres 10 apart.
        List<double[]> data = around(centres, 50, 0.5, 1);
        List<List<double[]>> out = train(data, "-size", "4");

        // Stream 0 is the data passed on, and stream 1 is the codebook.
        assertEquals(2, out.size());
        assertEquals(data.size(), out.get(0).size());
        // Item 7 serves as a sample that the data passed on with its values unchanged.
        assertArrayEquals(data.get(7), out.get(0).get(7));
        boolean[] found = new boolean[centres.length];
        for (double[] c : out.get(1)) {
            for (int i = 0; i < centres.length; i++) {
                // Every centre needs some codeword within 0.3 of it.
                found[i] |= Math.hypot(c[0] - centres[i][0], c[1] - centres[i][1]) < 0.3;
            }
        }
        assertArrayEquals(new boolean[]{true, true, true, true}, found);
    }

    @Test
    void incrementalTrainingSplitsUpToTheAskedSizeAndTheFinalCodebookReadsBack() throws Exception {
        List<double[]> data = around(new double[][]{{0, 0}, {5, 5}, {9, 1}}, 40, 1, 2);
        // -binary false makes the trainer write final.cdbk as text, which is read back below with
        // binary false.
        List<double[]> codebook = train(data, "-size", "5", "-binary", "false").get(1);

        assertEquals(5, codebook.size());
        List<double[]> dumped = vectors(StreamReader.read(dir.resolve("final.cdbk").toUri().toURL(), false)).get(0);
        assertEquals(5, dumped.size());
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(codebook.get(i), dumped.get(i));
        }
    }

    @Test
    void enhancedLBGDistortionIsNotAboveLBGOnTheSameDataAndSeed() throws Exception {
        Random rnd = new Random(3);
        List<double[]> data = new ArrayList<>();
        // 300 points in the unit square; y is the product of two uniforms, which skews it toward
        // 0, so there are no clear clusters.
        for (int i = 0; i < 300; i++) {
            data.add(new double[]{rnd.nextDouble(), rnd.nextDouble() * rnd.nextDouble()});
        }
        double lbg = distortion(data, train(data, "-size", "16", "-incremental", "false").get(1));
        double elbg = distortion(data, train(data, "-size", "16", "-incremental", "false", "-elbg", "true").get(1));

        // Only "not worse" is required; the two distortions may be equal.
        assertTrue(elbg <= lbg, elbg + " > " + lbg);
    }

    @Test
    void trainingContinuesFromANonEmptyInitialCodebook() throws Exception {
        // From (0,0) and (14,0), LBG ends in the local minimum where the clusters at 10 and 20
        // share a codeword.
        List<double[]> data = around(new double[][]{{0, 0}, {10, 0}, {20, 0}}, 10, 0, 4);
        // Spread 0 gives ten exact copies of each centre. Points at (10,0) are 10 from (0,0) and 4
        // from (14,0), and points at (20,0) are 6 from (14,0), so both groups join the second
        // codeword, which moves to their mean (15,0). Then (10,0) is 10 from (0,0) and 5 from
        // (15,0), so nothing changes.
        List<Data> init = stream(List.of(new double[]{0, 0}, new double[]{14, 0}));
        File cdbk = dir.resolve("retrain.cdbk").toFile();
        StreamWriter.writeStream(cdbk, init, true);
        // The same file is both -init and -final, so training overwrites the codebook it started
        // from. It is written as binary to match -binary's default.
        List<double[]> codebook = train(data, "-size", "2", "-incremental", "false", "-init", cdbk.getPath(), "-final", cdbk.getPath()).get(1);

        assertArrayEquals(new double[]{0, 0}, codebook.get(0));
        assertArrayEquals(new double[]{15, 0}, codebook.get(1));
        // The overwritten file reads back as binary with two codewords.
        assertEquals(2, vectors(StreamReader.read(cdbk.toURI().toURL(), true)).get(0).size());
    }
}
