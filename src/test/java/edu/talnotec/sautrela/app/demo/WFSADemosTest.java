/*
 * Runs the static logic of the decoding and training demos directly on the example models stored
 * under the demo data resource folder. load turns an example file name into a model through
 * Util.newWFSAInstance. The decoding tests feed random or typed symbol-name lists to
 * WFSADecodingDemo.decode and inspect the text path it returns. The training tests compare the
 * sequences of log probabilities that WFSATrainingDemo.train returns.
 */
package edu.talnotec.sautrela.app.demo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.wfsa.Trainer;
import edu.talnotec.sautrela.wfsa.Util;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * What the WFSA demos run, on their example models, without a window.
 */
class WFSADemosTest {

    static WFSA<?,?,?> load(String example) throws Exception {
        return Util.newWFSAInstance(new InputSource(WFSADecodingDemo.class.getResource("/edu/talnotec/sautrela/app/demo/data/" + example).toString()));
    }

    @Test
    void everyExampleGeneratesAListThatItDecodes() throws Exception {
        for (String example : WFSADecodingDemo.EXAMPLES) {
            WFSA<?,?,?> m = load(example);
            List<String> names;
            // getRandomSymbolNames can return an empty list, and decode refuses one, so it is
            // called again until the list is non-empty.
            do names = WFSADecodingDemo.getRandomSymbolNames(m); while (names.isEmpty());
            String path = WFSADecodingDemo.decode(m, names);
            // The path text has one line per symbol plus two more; for example, three names give
            // five lines.
            assertEquals(names.size() + 2, path.split("\n").length, example + ":\n" + path);
            // The last space-separated token of the path is parsed as a number, and it must be
            // finite.
            assertTrue(Double.isFinite(Double.parseDouble(path.substring(path.lastIndexOf(' ') + 1).trim())), path);
        }
    }

    @Test
    void typedListsDecodeOrShowTheirError() throws Exception {
        WFSA<?,?,?> chmm = load("chmm.xml");
        // vectors typed as the CHMM's symbol names: state 0 emits around (0,0), state 1 around (3,3)
        String path = WFSADecodingDemo.decode(chmm, Arrays.asList("0 0", "0.1 -0.2", "3 3"));
        // Each line reads "from -> to : vector". The typed strings are reparsed as doubles, so "0
        // 0" shows as "0.0 0.0". The first transition leaves the initial state.
        assertTrue(path.startsWith("_ndWFSA_INISTATE_ -> 0 : 0.0 0.0\n0 -> 0 : 0.1 -0.2\n0 -> 1 : 3.0 3.0\n"), path);
        // Text that is not numeric, typed for the CHMM, fails in number parsing rather than in
        // decoding.
        assertThrows(NumberFormatException.class, () -> WFSADecodingDemo.decode(chmm, Arrays.asList("a b")));
        WFSA<?,?,?> dhmm = load("dhmm.xml");
        // An empty list is refused with IllegalArgumentException, and so is a list holding the
        // symbol "z".
        assertThrows(IllegalArgumentException.class, () -> WFSADecodingDemo.decode(dhmm, Arrays.asList()));
        assertThrows(IllegalArgumentException.class, () -> WFSADecodingDemo.decode(dhmm, Arrays.asList("a", "z")));
        // known symbols, but the DHMM ends only in its third state
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> WFSADecodingDemo.decode(dhmm, Arrays.asList("a", "b")));
        // The message tells this unreachable-end case apart from the unknown-symbol case above.
        assertTrue(e.getMessage().contains("cannot produce"), e.getMessage());
    }

    @Test
    void trainingOnTheListsOfASourceRaisesTheLogProbability() throws Exception {
        // Every Trainer method is tried on both model pairs.
        for (Trainer.Method method : Trainer.Method.values())
            for (String[] pair : new String[][] {{"dhmm.xml", "dhmm-uniform.xml"}, {"chmm.xml", "chmm-shifted.xml"}}) {
                // Four log probabilities are expected back.
                double[] logProbs = WFSATrainingDemo.train(load(pair[0]), load(pair[1]), method, 50, 4);
                assertEquals(4, logProbs.length);
                // Each value may fall below the previous one by at most 1e-6, which leaves room
                // for rounding.
                for (int i = 1; i < logProbs.length; i++)
                    assertTrue(logProbs[i] >= logProbs[i - 1] - 1e-6, method + " " + pair[1] + " " + Arrays.toString(logProbs));
                // The first value must be finite and the last must be strictly above it.
                assertTrue(Double.isFinite(logProbs[0]) && logProbs[3] > logProbs[0], method + " " + pair[1] + " " + Arrays.toString(logProbs));
            }
    }

    @Test
    void viterbiTrainingIsRepeatableUnderTheCommonSeed() throws Exception {
        // the uniform DHMM ties many paths: each load's states must break the ties in the same order
        double[] first = WFSATrainingDemo.train(load("dhmm.xml"), load("dhmm-uniform.xml"), Trainer.Method.VITERBI, 50, 4);
        // Eight more runs, each from freshly loaded models, must give exactly the same array as
        // the first run.
        for (int i = 0; i < 8; i++)
            assertArrayEquals(first, WFSATrainingDemo.train(load("dhmm.xml"), load("dhmm-uniform.xml"), Trainer.Method.VITERBI, 50, 4));
    }
}
