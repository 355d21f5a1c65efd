/*
 * Round-trips streams through StreamWriter and StreamReader in both text and binary form, both as
 * engine processors run by EngineTestUtil.run and through their static helpers. Items are compared
 * by their toXML strings, because the items read back are new objects. Further tests check that a
 * binary dump keeps a property value that has no text form, returning it as its toString, and that
 * a text dump with no EOS is refused.
 */
package edu.talnotec.sautrela.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.EngineTestUtil;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.data.StringData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamDumpTest {

    @TempDir
    Path dir;

    private static List<Data> sample() {
        // The property value contains quotes, angle brackets and an ampersand, and the StringData
        // contains a '<', a newline and a '&', so the text form has to escape them and restore
        // them on reading.
        StreamBegin b = EngineTestUtil.begin("name", "a \"quoted\" <name> & more");
        return List.of(b, new DoubleData(new double[]{1.5, -2.25}), new IntData(new int[]{3, 4}),
                new StringData("x < y\n&z"), new StreamEnd());
    }

    private static List<String> xml(List<Data> list) {
        List<String> s = new ArrayList<>();
        for (Data d : list) {
            s.add(d.toXML());
        }
        return s;
    }

    @Test
    void streamsWrittenAndReadBackInTextAndBinaryThroughEnginesAndHelpers() throws Exception {
        // The boolean is part of each file name, so the text pass and the binary pass write to
        // separate files.
        for (boolean binary : new boolean[]{false, true}) {
            File f = dir.resolve("s" + binary + ".dump").toFile();
            StreamWriter w = new StreamWriter();
            w.setStreamFile(f);
            w.setBinaryStream(binary);
            // The writer must pass its input on unchanged while it also writes the file.
            assertEquals(xml(sample()), xml(EngineTestUtil.run(sample(), w)), "passed through");

            StreamReader r = new StreamReader();
            r.setStreamURL(f.toURI().toURL());
            r.setBinaryStream(binary);
            // The reader takes no input; run with an empty list returns what it reads from the
            // file.
            assertEquals(xml(sample()), xml(EngineTestUtil.run(List.of(), r)));

            File g = dir.resolve("h" + binary + ".dump").toFile();
            List<Data> list = new ArrayList<>(sample());
            // The static helpers work on whole lists that end in EOS. The reader hands back the
            // shared Data.EOS instance last, and the test removes it before comparing.
            list.add(Data.EOS);
            StreamWriter.writeStream(g, list, binary);
            List<Data> back = StreamReader.read(g.toURI().toURL(), binary);
            assertSame(Data.EOS, back.remove(back.size() - 1));
            assertEquals(xml(sample()), xml(back));
        }
    }

    @Test
    void binaryDumpKeepsPropertiesThatAreNotSerializableAsText() throws Exception {
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        StreamBegin b = EngineTestUtil.begin("AudioFormat", format, "rate", 16000);
        File f = dir.resolve("a.dump").toFile();
        StreamWriter.writeStream(f, List.of(b, new StreamEnd(), Data.EOS), true);
        StreamBegin back = (StreamBegin) StreamReader.read(f.toURI().toURL(), true).get(0);
        // The AudioFormat comes back as the string from its toString, while the Integer comes back
        // equal as a number. The original StreamBegin still holds the same AudioFormat object
        // after writing.
        assertEquals(format.toString(), back.getProperty("AudioFormat"));
        assertEquals(16000, back.getProperty("rate"));
        assertSame(format, b.getProperty("AudioFormat"), "the original keeps its value");
    }

    @Test
    void textDumpWithoutEOSIsRefused() throws Exception {
        Path f = dir.resolve("t.dump");
        // This dump has a begin, one item and an end but no EOS element.
        Files.writeString(f, "<Dump><StreamBegin/><IntData value=\"1\"/><StreamEnd/></Dump>");
        DataProcessorException ex = assertThrows(DataProcessorException.class, () -> StreamReader.read(f.toUri().toURL(), false));
        assertTrue(ex.getMessage().contains("EOS not Found"));
    }
}
