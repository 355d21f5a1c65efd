/*
 * Tests Template, which reads engine XML whose attribute values may hold placeholders of the form
 * "?-option help [default]", and the Engine command line that fills them. template writes the
 * given lines to a new file named with System.nanoTime, so several templates in one test do not
 * overwrite each other. Further cases check that a failing processor fails the command and cover
 * Engine.valueOf's string conversions.
 */
package edu.talnotec.sautrela.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.util.StreamReader;
import edu.talnotec.sautrela.util.SyntaxError;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class TemplateTest {

    @TempDir
    Path dir;

    private Template template(String... lines) throws Exception {
        Path f = dir.resolve("t" + System.nanoTime() + ".xml");
        Files.write(f, List.of(lines));
        return new Template(f.toString());
    }

    @Test
    void placeholdersAreFoundAndReplacedWithTheirOptions() throws Exception {
        Template t = template(
                "<p name=\"in\" value=\"?-in input dump [a.dump]\"/>",
                "<p name=\"n\" value=\"?-n number of frames [3]\"/>",
                "<p name=\"again\" value=\"?-in\"/>",
                "<p name=\"same\" value=\"?-n number of frames [3]\"/>",
                "<p name=\"literal\" value=\"??-in x [y]\"/>",
                "<p value=\"?-k kept [1]\" name=\"k\"/><p name=\"same\" value=\"?-n\"/>");
        // Option names come without the dash. A bare "?-in" reuses the option declared earlier,
        // and an identical full placeholder may repeat.
        assertEquals(Set.of("in", "k", "n"), t.getOptions());
        assertEquals("a.dump", t.getParam("in").value);
        assertEquals("-n number of frames [3]", t.getParam("n").help);
        // Changing an option's value changes every place that uses it.
        t.getParam("in").value = "b.dump";
        String xml = t.toEngineXML();
        assertTrue(xml.contains("name=\"in\" value=\"b.dump\""), xml);
        assertTrue(xml.contains("name=\"again\" value=\"b.dump\""), xml);
        assertTrue(xml.contains("name=\"same\" value=\"3\""), xml);
        // "??" escapes the placeholder and is written as a literal "?".
        assertTrue(xml.contains("name=\"literal\" value=\"?-in x [y]\""), xml);
        // Placeholders are found whatever the order of the attributes.
        assertTrue(xml.contains("<p value=\"1\" name=\"k\"/><p name=\"same\" value=\"3\"/>"), xml);
    }

    @Test
    void duplicatedOptionsWithOtherTextAndMalformedPlaceholdersAreRefused() {
        // The same option with different help text is refused, and so is a placeholder without a
        // bracketed default.
        assertThrows(Template.MalformedTemplateException.class, () -> template(
                "<p value=\"?-in input [a]\"/>", "<p value=\"?-in other [a]\"/>"));
        assertThrows(Template.MalformedTemplateException.class, () -> template("<p value=\"?-in no default\"/>"));
    }

    @Test
    void engineCommandRunsTheExampleTemplateWithAnOptionChanged() throws Exception {
        File out = dir.resolve("out.dump").toFile();
        Engine.main(new String[]{"examples/text2bin.xml", "-out", out.getPath()});
        List<String> expected = new ArrayList<>(), got = new ArrayList<>();
        // The binary dump written under -out must match the example text dump item for item.
        for (Data d : StreamReader.read(new File("examples/sample.dump").toURI().toURL(), false)) {
            expected.add(d.toXML());
        }
        for (Data d : StreamReader.read(out.toURI().toURL(), true)) {
            got.add(d.toXML());
        }
        assertEquals(expected, got);
    }

    @Test
    void engineCommandRefusesUnknownOptionsAndMissingValuesListingTheOptions() {
        // An unknown option, an option without a value and no arguments at all each throw
        // SyntaxError. When a template is given, the message lists its options with their help.
        for (String[] args : new String[][]{{"examples/text2bin.xml", "-bad", "x"}, {"examples/text2bin.xml", "-out"}, {}}) {
            SyntaxError e = assertThrows(SyntaxError.class, () -> Engine.main(args));
            assertTrue(args.length == 0 || e.getMessage().contains("-in text dump to read [examples/sample.dump]\n  -out binary dump"), e.getMessage());
        }
    }

    @Test
    void engineXmlConvertsParametersAndAFailingProcessorFailsTheCommand() throws Exception {
        Path t = dir.resolve("engine.xml");
        Files.writeString(t, "<Engine name=\"e\"><!-- no Buffer: a default one -->"
                + "<DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamReader\">"
                + "<param name=\"streamURL\" value=\"missing.dump\"/><param name=\"binaryStream\" value=\"false\"/>"
                + "</DataProcessor><DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamTester\"/></Engine>");
        // A reader on a missing file fails while the engine runs, and the message names the engine
        // "e".
        Exception e = assertThrows(DataProcessorException.class, () -> Engine.main(new String[]{t.toString()}));
        assertTrue(e.getMessage().contains("\"e\" failed"), e.getMessage());
        Files.writeString(t, "<Engine name=\"e\"><DataProcessor className=\"edu.talnotec.sautrela.engine.util.StreamTrimmer\">"
                + "<param name=\"discardAtBegin\" value=\"-1\"/></DataProcessor></Engine>");
        // A negative discardAtBegin is refused while the XML is loaded, as a SAXException.
        e = assertThrows(SAXException.class, () -> Engine.main(new String[]{t.toString()}));
        assertTrue(e.getMessage().contains("cannot be negative"), e.getMessage());

        // A relative path becomes a file: URL, while an absolute URL is kept as written.
        assertEquals(new URL("file:dir/a.dump"), Engine.valueOf("dir/a.dump", URL.class));
        assertEquals(new URL("http://h/a"), Engine.valueOf("http://h/a", URL.class));
        // Array values accept commas or spaces as separators and surrounding blanks. A target type
        // with no conversion throws IllegalArgumentException.
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) Engine.valueOf("1, 2 3", int[].class));
        assertArrayEquals(new double[]{0.5}, (double[]) Engine.valueOf(" 0.5 ", double[].class));
        assertEquals(true, Engine.valueOf("true", boolean.class));
        assertThrows(IllegalArgumentException.class, () -> Engine.valueOf("x", Object.class));
    }
}
