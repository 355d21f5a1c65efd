/*
 * Builds a small acoustic database once in a temporary folder. It then tests the AcousticDataBase
 * command's output and refusals, DTD validation of database documents, and ADBReader both alone
 * and inside an engine template. makeADB writes the audio and HTK files plus the main.xml document
 * that names them. main runs the command with System.out swapped, so that its printed text can be
 * compared.
 */
package edu.talnotec.sautrela.db;

import static edu.talnotec.sautrela.EngineTestUtil.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.util.SyntaxError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

/**
 * A small ADB made here: two WAV files (a: 3000 samples i, low byte only; b: 10 samples) and one HTK file (c: two
 * vectors of two floats).
 */
class AcousticDataBaseTest {

    @TempDir
    static File dir;
    static File adb;

    @BeforeAll
    static void makeADB() throws IOException {
        wav("a.wav", 3000);
        wav("b.wav", 10);
        htk("c.htk", 6);
        adb = write("main.xml", document("<Resource name='a'><Audio url='a.wav'/><Property name='spk' value='x'/><Property name='txt' value='hi'/></Resource>"
                + "<Resource name='b'><Audio url='b.wav'/><Property name='spk' value='y'/></Resource>"
                + "<Resource name='c'><Htk url='c.htk'/></Resource>"));
    }

    static String document(String resources) {
        return "<?xml version='1.0'?><!DOCTYPE AcousticDataBase SYSTEM 'http://sautrela.org/lib/AcousticDataBase.dtd'>"
                + "<AcousticDataBase name='test'>" + resources + "</AcousticDataBase>";
    }

    static File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    static void wav(String name, int n) throws IOException {
        byte[] b = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            // Only the low byte is set, so sample i holds i & 0xff; for example, sample 1000 holds
            // 232.
            b[2 * i] = (byte) i;
        }
        AudioFormat f = new AudioFormat(16000, 16, 1, true, false);
        // n frames are written as 16 kHz, 16-bit signed little-endian mono WAVE.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), f, n), AudioFileFormat.Type.WAVE, new File(dir, name));
    }

    static void htk(String name, int parmKind) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            // HTK header: two vectors, sample period 100000, 8 bytes per vector (two floats), and
            // the given parameter kind. The data follows as big-endian floats 1, 2, 3, 4.
            out.writeInt(2);
            out.writeInt(100000);
            out.writeShort(8);
            out.writeShort(parmKind);
            for (float v : new float[]{1, 2, 3, 4}) {
                out.writeFloat(v);
            }
        }
    }

    static String main(String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The finally block restores System.out even when main throws.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            AcousticDataBase.main(args);
        } finally {
            System.setOut(stdout);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    void commandListsTheChosenResources() throws Exception {
        // This is the folder URL that -c prints before each media file name.
        String url = adb.toURI().toURL().toString().replace("main.xml", "");
        // -c adds URL lines, and -r "[ac]" selects a and c.
        assertEquals("Name: a\n URL: " + url + "a.wav\n spk: x\n txt: hi\nName: c\n URL: " + url + "c.htk\n",
                main("-c", "-r", "[ac]", adb.getPath()));
        // The index file sets the order to b then a, and -p "spk," keeps only spk.
        assertEquals("Name: b\n spk: y\nName: a\n spk: x\n",
                main("-u", "-p", "spk,", "-i", write("index", "b\na\n").getPath(), adb.getPath()));
        // -n leaves out the Name line.
        assertEquals(" txt: hi\n", main("-n", "-u", "-p", "txt", "-r", "a", adb.getPath()));
    }

    @Test
    void commandMisuseIsRefused() throws Exception {
        String index = write("index1", "a\n").getPath();
        // -i together with -r is refused, and so is -n without -u.
        assertThrows(SyntaxError.class, () -> main("-i", index, "-r", "a", adb.getPath()));
        assertThrows(SyntaxError.class, () -> main("-n", adb.getPath()));
        // Asking for txt with every resource selected throws RuntimeException; b and c have no txt
        // property.
        assertThrows(RuntimeException.class, () -> main("-p", "txt", "-r", ".*", adb.getPath()));
        write("broken.wav", "not audio");
        File bad = write("bad.xml", document("<Resource name='a'><Audio url='broken.wav'/></Resource>"));
        // With -c, a media file that is not audio lets the audio system's exception through.
        assertThrows(UnsupportedAudioFileException.class, () -> main("-c", "-r", ".*", bad.getPath()));
    }

    @Test
    void documentsThatBreakTheDTDAreRefused() throws Exception {
        // The three documents hold, in turn: a resource with only a property, one with both Audio
        // and Htk, and two resources both named 'a'. Constructing each must throw
        // SAXParseException.
        for (String resources : new String[]{"<Resource name='a'><Property name='p' value='v'/></Resource>",
            "<Resource name='a'><Audio url='a.wav'/><Htk url='c.htk'/></Resource>",
            "<Resource name='a'><Audio url='a.wav'/></Resource><Resource name='a'><Audio url='b.wav'/></Resource>"}) {
            File f = write("invalid.xml", document(resources));
            assertThrows(SAXParseException.class, () -> new AcousticDataBase(f.toURI().toURL()), resources);
        }
    }

    @Test
    void readerStreamsAudioAndHtkResources() throws Exception {
        ADBReader reader = new ADBReader();
        reader.setDatabaseURL(adb.toURI().toURL());
        List<Data> out = run(List.of(), reader);
        // a's 3000 samples in blocks of 1024 make 1024 + 1024 + 952, so three blocks plus begin
        // and end give 5. b gives begin, one block and end for 3. c gives begin, two vectors and
        // end for 4.
        assertEquals(5 + 3 + 4, out.size());
        StreamBegin a = (StreamBegin) out.get(0);
        assertEquals("x", a.getProperty("spk"));
        assertEquals(16000f, ((AudioFormat) a.getProperty("AudioFormat")).getSampleRate());
        assertEquals(AudioFileFormat.Type.WAVE, ((AudioFileFormat) a.getProperty("AudioFileFormat")).getType());
        assertEquals(1024, ((IntData) out.get(1)).value.length);
        assertEquals(1000 & 0xff, ((IntData) out.get(1)).value[1000]);
        assertTrue(out.get(4) instanceof StreamEnd);
        // c starts at index 5 + 3 = 8, so its second vector, {3, 4}, is at index 10.
        StreamBegin c = (StreamBegin) out.get(8);
        assertEquals(Resource.Type.HTK, c.getProperty("ResourceType"));
        assertEquals(2, c.getProperty("nSamples"));
        assertArrayEquals(new double[]{3, 4}, ((DoubleData) out.get(10)).value);

        reader.setResourceNameRegex("b");
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, ((IntData) run(List.of(), reader).get(1)).value);
        // With an index file set, it decides which resources are read and in what order, even
        // though the regex is still "b". c occupies four items, so b begins at index 4.
        reader.setIndexURL(write("index2", "c\nb\n").toURI().toURL());
        List<Data> byIndex = run(List.of(), reader);
        assertEquals("c", ((StreamBegin) byIndex.get(0)).getProperty("ResourceName"));
        assertEquals("b", ((StreamBegin) byIndex.get(4)).getProperty("ResourceName"));
    }

    @Test
    void readerInAnEngineTemplate() throws Exception {
        // The template's parameter values are "?-option help [default]" placeholders, filled by
        // the options passed at 674.
        File template = write("t.xml", "<Engine name=\"t\">\n<DataProcessor className=\"edu.talnotec.sautrela.db.ADBReader\">"
                + "<param name=\"databaseURL\" value=\"?-adb the ADB [main.xml]\"/>\n<param name=\"resourceNameRegex\" value=\"?-r regex [.*]\"/>\n</DataProcessor>"
                + "<DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamWriter\">\n<param name=\"binaryStream\" value=\"false\"/>"
                + "<param name=\"streamFile\" value=\"?-out dump [out.dump]\"/>\n</DataProcessor>\n</Engine>");
        File dump = new File(dir, "out.dump");
        edu.talnotec.sautrela.engine.Engine.main(new String[]{template.getPath(), "-adb", adb.getPath(), "-r", "[bc]", "-out", dump.getPath()});
        String text = Files.readString(dump.toPath());
        // The dump must hold b and c, but nothing named "a".
        assertTrue(text.contains("ResourceName=\"b\"") && text.contains("AudioFormat=\"PCM_SIGNED 16000.0 Hz, 16 bit, mono")
                && text.contains("<IntData value=\"0 1 2 3 4 5 6 7 8 9\"/>") && text.contains("<DoubleData value=\"3.0 4.0\"/>")
                && !text.contains("\"a\""), text);
    }

    @Test
    void unsupportedHtkKindsStopTheReader() throws Exception {
        // The kind is 0 instead of the 6 used above, and reading it must end with
        // DataProcessorException.
        htk("w.htk", 0);
        ADBReader reader = new ADBReader();
        reader.setDatabaseURL(write("w.xml", document("<Resource name='w'><Htk url='w.htk'/></Resource>")).toURI().toURL());
        assertThrows(DataProcessorException.class, () -> run(List.of(), reader));
    }
}
