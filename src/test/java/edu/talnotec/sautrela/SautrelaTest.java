/*
 * Tests the launcher's command line and the plugin registry. One test runs a command given by its
 * simple name on an example descriptor and checks that the output file is non-empty. Another
 * checks that the -commonSeed option makes fresh generators repeat or differ. A third checks the
 * registered processor and command keys and a man page's text. After each test the common seed
 * returns to the default, so seeds set through the launcher don't leak into other tests.
 */
package edu.talnotec.sautrela;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.util.RandomFactory;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SautrelaTest {

    @AfterEach
    void defaultSeed() {
        RandomFactory.setCommonSeed(RandomFactory.DEFAULT_SEED);
    }

    @Test
    void launcherRunsACommandByItsSimpleName(@TempDir Path dir) throws Exception {
        File out = dir.resolve("o.dump").toFile();
        // The output goes to the temporary directory, and only its non-zero length is checked.
        Sautrela.main(new String[]{"-commonSeed", "7", "Engine", "examples/text2bin.xml", "-out", out.getPath()});
        assertTrue(out.length() > 0);
    }

    @Test
    void commonSeedMakesRandomSequencesEqualOrNullMakesThemDiffer() throws Exception {
        Sautrela.main(new String[]{"-commonSeed", "42"});
        // With a fixed common seed, two new generators give the same first long.
        assertEquals(RandomFactory.newRandom().nextLong(), RandomFactory.newRandom().nextLong());
        Sautrela.main(new String[]{"-commonSeed", "null"});
        // With "null" no common seed is shared, so the two first values are expected to differ.
        assertNotEquals(RandomFactory.newRandom().nextLong(), RandomFactory.newRandom().nextLong());
    }

    @Test
    void pluginManagerListsProcessorsWithTheirManPagesAndCommands() {
        // Keys are fully qualified class names with '#' in place of each '.'.
        assertTrue(PluginManager.getProcessors().keySet().containsAll(java.util.List.of(
                "edu#talnotec#sautrela#engine#util#StreamReader", "edu#talnotec#sautrela#sp#ShiftedDelta",
                "edu#talnotec#sautrela#vq#CodebookTrainer", "edu#talnotec#sautrela#db#ADBReader")));
        assertTrue(PluginManager.getCommands().keySet().containsAll(java.util.List.of(
                "edu#talnotec#sautrela#engine#Engine", "edu#talnotec#sautrela#wfsa#models#DHMM",
                "edu#talnotec#sautrela#db#AcousticDataBase", "edu#talnotec#sautrela#app#ProcessorNavigator")));
        String man = PluginManager.getProcessors().get("edu#talnotec#sautrela#engine#util#StreamSlicer").getManPage();
        // Passing the page as the message prints all of it when the check fails.
        assertTrue(man.startsWith("\nPROCESSOR: edu.talnotec.sautrela.engine.util.StreamSlicer  \n\nA simple processor"), man);
        assertTrue(man.contains("\n\nPARAMETERS:\n\n  discardTail (boolean) - if set to true, last (remainder) elements are discarted.[false]\n"
                + "  streamLength (int) - length of streams to generate[300]"), man);
    }
}
