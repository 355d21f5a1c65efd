/*
 * Drives the engine-builder model through its static state without any window. add looks up a
 * processor in PluginManager, stores it in JInternalFrameEngineBuilder1.procesador and places it
 * with ListaElementos.add. select clicks inside an element, and chain reads the element names back
 * in list order. Processors and buffers alternate in the list, with processors at even indices and
 * buffers at odd ones. The shared list and PanelEngineBuilder1.insertar_parametros persist across
 * tests, so clear resets both before each test.
 */
package edu.talnotec.sautrela.app.mdi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.talnotec.sautrela.PluginManager;
import edu.talnotec.sautrela.Processor;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.util.StreamReader;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineBuilderTest {

    private static final String UTIL = "edu.talnotec.sautrela.engine.util.";

    @BeforeEach
    void clear() {
        ListaElementos.delete();
        PanelEngineBuilder1.insertar_parametros = false;
    }

    private static void add(String simpleName, int x, int y) {
        // Processor keys are fully qualified class names with the dots replaced by '#'.
        // ListaElementos.add places whichever processor procesador holds, so procesador must be
        // set first.
        JInternalFrameEngineBuilder1.procesador = PluginManager.getProcessors().get((UTIL + simpleName).replace('.', '#'));
        ListaElementos.add(x, y);
    }

    private static EngineElement get(int i) {
        return (EngineElement) ListaElementos.getCadena().get(i);
    }

    /** Clicks inside the element's rectangle. */
    private static void select(int i) {
        int[] p = get(i).getposicion();
        // The click lands 80 to the right of and 10 below the stored position.
        ListaElementos.seleccionar(p[0] + 80, p[1] + 10);
    }

    private static String chain() {
        StringBuilder sb = new StringBuilder();
        // Names come from each element's "nombre" property and are joined with single spaces; an
        // empty list gives "".
        for (Object e : ListaElementos.getCadena()) {
            sb.append(((EngineElement) e).getProperty("nombre")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void buildChangeReorderDeleteAndSave() {
        // Each processor after the first brings a Buffer with it, so the list becomes writer 0,
        // buffer 1, tester 2, buffer 3, reader 4.
        add("StreamWriter", 0, 0);
        add("StreamTester", 0, 100);
        add("StreamReader", 0, 200);
        // The reader at index 4 gets its parameters changed and is moved up. After that, select(2)
        // reaches the reader again and moves it up once more to the front.
        select(4);
        ListaElementos.changeelementdata("false", "binaryStream");
        ListaElementos.changeelementdata("blue", "color");
        assertTrue(ListaElementos.changeelementposition(true));
        select(2);
        assertTrue(ListaElementos.changeelementposition(true));
        assertEquals("StreamReader Buffer StreamWriter Buffer StreamTester", chain());
        // The colour change travels with the reader, which is now at index 0.
        assertEquals("blue", get(0).getProperty("color"));
        select(4);
        // Deleting the tester at index 4 leaves reader, buffer, writer.
        ListaElementos.eliminar();
        String xml = ListaElementos.pasar_aXML();
        assertTrue(xml.contains("<Engine name=\"" + PanelEngineBuilder1.get_engine_name() + "\">"), xml);
        // The buffer's two attributes match \w+, so their names and values are not pinned. Only
        // the reader's changed parameter is written, and the unchanged writer closes itself with
        // "/>".
        assertTrue(xml.matches("(?s).*<DataProcessor className=\"" + UTIL + "StreamReader\">\n"
                + "\t\t<param name=\"binaryStream\" value=\"false\" />\n\t</DataProcessor>\n\n"
                + "\t<Buffer \\w+=\"\\w+\" \\w+=\"\\w+\" />\n\n"
                + "\t<DataProcessor className=\"" + UTIL + "StreamWriter\"/>\n\n</Engine>\n"), xml);
    }

    @Test
    void manPagesGiveTheProcessorDefaults() throws Exception {
        // For each registered processor, its man page is parsed into an element. The element is
        // compared with a freshly constructed bean: class name, simple name, and the default of
        // every property that has both a getter and a setter, rendered by Processor.valueToString.
        for (Processor p : PluginManager.getProcessors().values()) {
            EngineElement e = PanelEngineBuilder1.getEngineElement(p.getManPage());
            Class<?> c = Class.forName(p.toString());
            assertEquals(c.getName(), e.getProperty("clase"));
            assertEquals(c.getSimpleName(), e.getProperty("nombre"));
            Object bean = c.getConstructor().newInstance();
            int n = 0;
            for (PropertyDescriptor pd : Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                    String value = Processor.valueToString(pd.getReadMethod().invoke(bean));
                    assertEquals(value, e.getProperty(pd.getName()), pd.getName());
                    assertTrue(e.equals_parametro_por_defecto(pd.getName(), value));
                    n++;
                }
            }
            // The element must hold no parameters beyond those read-write bean properties.
            assertEquals(n, e.getparametros().length, p.toString());
        }
        // Man-page lines have the form "name (type) - text[default]", and the default is taken
        // from inside the brackets.
        EngineElement named = PanelEngineBuilder1.getEngineElement("\nPROCESSOR: a.B\n  x (int) - x[5]\n  size (int) - size[10]");
        assertEquals("10", named.getProperty("size"));
        // The Buffer element built from texto_buffer defaults to size 10 and blocking true.
        EngineElement buffer = PanelEngineBuilder1.getEngineElement(PanelEngineBuilder1.texto_buffer);
        assertEquals("Buffer", buffer.getProperty("nombre"));
        assertTrue(buffer.equals_parametro_por_defecto("size", "10") && buffer.equals_parametro_por_defecto("blocking", "true"));
    }

    @Test
    void threeElementsGetTwoBuffersAtTheMidpoints() {
        add("StreamSlicer", 0, 0);
        add("StreamTrimmer", 0, 100);
        add("StreamTester", 200, 200);
        assertEquals("StreamSlicer Buffer StreamTrimmer Buffer StreamTester", chain());
        // Each buffer sits at the midpoint of its neighbours shifted by (80,10). For example,
        // (0,0) and (0,100) give (0,50) + (80,10) = (80,60); (0,100) and (200,200) give (100,150)
        // + (80,10) = (180,160).
        assertArrayEquals(new int[]{80, 60}, get(1).getposicion());
        assertArrayEquals(new int[]{180, 160}, get(3).getposicion());
        // New buffers are red, and the element added last is left unselected.
        assertEquals("red", get(1).getProperty("color"));
        assertFalse(get(4).estaseleccionado());
    }

    @Test
    void parametersWrittenAllOrOnlyChanged() {
        add("StreamSlicer", 0, 0);
        add("StreamTester", 0, 100);
        select(0);
        // By default only changed parameters are written, so discardTail is absent and the
        // untouched tester closes itself with "/>".
        ListaElementos.changeelementdata("50", "streamLength");
        String changed = ListaElementos.pasar_aXML();
        assertTrue(changed.contains("StreamSlicer\">\n\t\t<param name=\"streamLength\" value=\"50\" />\n\t</DataProcessor>"), changed);
        assertFalse(changed.contains("discardTail"), changed);
        assertTrue(changed.contains("StreamTester\"/>"), changed);
        // With insertar_parametros set, default values are written as well.
        PanelEngineBuilder1.insertar_parametros = true;
        String all = ListaElementos.pasar_aXML();
        assertTrue(all.contains("<param name=\"discardTail\" value=\"false\" />"), all);
        assertTrue(all.contains("<param name=\"streamLength\" value=\"50\" />"), all);
    }

    @Test
    void deletingAndMovingKeepTheAlternation() {
        add("StreamSlicer", 0, 0);
        add("StreamTrimmer", 0, 100);
        add("StreamTester", 0, 200);
        add("StreamWriter", 0, 300);
        select(0);
        // The first element cannot move up, so the call returns false; moving it down returns true
        // and swaps it with the slicer.
        assertFalse(ListaElementos.changeelementposition(true));
        assertTrue(ListaElementos.changeelementposition(false));
        select(6);
        // The last element, the writer at index 6, cannot move down.
        assertFalse(ListaElementos.changeelementposition(false));
        assertEquals("StreamTrimmer Buffer StreamSlicer Buffer StreamTester Buffer StreamWriter", chain());
        select(6);
        // Deleting the writer and then the first processor leaves two processors joined by one
        // buffer.
        ListaElementos.eliminar();
        select(0);
        ListaElementos.eliminar();
        assertEquals("StreamSlicer Buffer StreamTester", chain());
        select(0);
        ListaElementos.eliminar();
        // With only the tester left, it is clicked and deleted, which empties the chain.
        ListaElementos.seleccionar(get(0).getposicion()[0] + 80, get(0).getposicion()[1] + 10);
        ListaElementos.eliminar();
        assertEquals("", chain());
    }

    @Test
    void importedEngineSavesTheSameXml(@TempDir Path dir) throws Exception {
        add("StreamSlicer", 0, 0);
        add("StreamTrimmer", 0, 100);
        add("StreamWriter", 0, 200);
        select(0);
        ListaElementos.changeelementdata("50", "streamLength");
        // A click exactly at the buffer's stored position, without any offset, still selects it.
        ListaElementos.seleccionar(get(1).getposicion()[0], get(1).getposicion()[1]);
        ListaElementos.changeelementdata("20", "size");
        String saved = ListaElementos.pasar_aXML();
        File file = dir.resolve("engine.xml").toFile();
        Files.writeString(file.toPath(), saved);
        ListaElementos.delete();
        // The saved XML is cleared and imported back. Its re-export must match once the lines from
        // "Fecha: " on are removed, and the chain must be rebuilt unchanged.
        PanelEngineBuilder1.importar(file);
        assertEquals(withoutDate(saved), withoutDate(ListaElementos.pasar_aXML()));
        assertEquals("StreamSlicer Buffer StreamTrimmer Buffer StreamWriter", chain());
    }

    @Test
    void everyParameterWrittenGivesAnEngineThatRuns(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.dump"), out = dir.resolve("out.dump"), file = dir.resolve("engine.xml");
        Files.writeString(in, "<Dump><StreamBegin/><DoubleData value=\"1 2\"/><DoubleData value=\"3 4\"/><StreamEnd/><EOS/></Dump>");
        add("StreamReader", 0, 0);
        // CodebookTrainer lies outside engine.util, so its key is spelled out instead of going
        // through add.
        JInternalFrameEngineBuilder1.procesador = PluginManager.getProcessors().get("edu#talnotec#sautrela#vq#CodebookTrainer");
        ListaElementos.add(0, 100);
        add("StreamWriter", 0, 200);
        select(0);
        ListaElementos.changeelementdata(in.toString(), "streamURL");
        ListaElementos.changeelementdata("false", "binaryStream");
        select(2);
        ListaElementos.changeelementdata("1", "cdbkSize");
        select(4);
        ListaElementos.changeelementdata(out.toString(), "streamFile");
        // With every parameter written, including initCdbk as "null", the file must still load and
        // run through Engine.main.
        PanelEngineBuilder1.insertar_parametros = true;
        Files.writeString(file, ListaElementos.pasar_aXML());
        assertTrue(Files.readString(file).contains("<param name=\"initCdbk\" value=\"null\" />"));
        Engine.main(new String[]{file.toString()});
        // The output dump is read back and must hold two StreamBegin items.
        assertEquals(2, StreamReader.read(out.toUri().toURL(), true).stream().filter(d -> d instanceof StreamBegin).count());
    }

    /**
     * Writes an Engine document built from the given class names, where "Buffer" stands for a
     * size-10 blocking buffer. It then clears the list and imports the file.
     */
    private static void importXml(Path dir, String... classes) throws Exception {
        StringBuilder xml = new StringBuilder("<Engine name=\"e\">");
        for (String c : classes) {
            xml.append(c.equals("Buffer") ? "<Buffer size=\"10\" blocking=\"true\"/>" : "<DataProcessor className=\"" + c + "\"/>");
        }
        File file = dir.resolve("engine.xml").toFile();
        Files.writeString(file.toPath(), xml + "</Engine>");
        ListaElementos.delete();
        PanelEngineBuilder1.importar(file);
    }

    @Test
    void unknownClassOnImportTakesTheBufferBeforeIt(@TempDir Path dir) throws Exception {
        importXml(dir, UTIL + "StreamSlicer", "Buffer", UTIL + "StreamTester", "Buffer", "no.Such");
        // An unknown class at the end shows up as an "Error" entry in place of the buffer before
        // it, followed by an "Error: unknown processor" entry.
        assertEquals("StreamSlicer Buffer StreamTester Error Buffer Error: unknown processor", chain());
        String xml = ListaElementos.pasar_aXML();
        assertEquals(1, xml.split("<Buffer ").length - 1, xml);
        // The export keeps one real Buffer and writes the two error entries as XML comments.
        assertTrue(xml.contains("<!--Error: unknown processor -->") && xml.contains("<!--Error: unnecesary Buffer "), xml);
        importXml(dir, "no.Such", "Buffer", UTIL + "StreamTester");
        // An unknown class at the start gives the error entry first and turns the buffer after it
        // into "Error Buffer".
        assertEquals("Error: unknown processor Error Buffer StreamTester", chain());
    }

    @Test
    void addingAndDeletingStepOverErrorEntries(@TempDir Path dir) throws Exception {
        importXml(dir, UTIL + "StreamSlicer", "Buffer", "no.Such", "Buffer", UTIL + "StreamTester");
        add("StreamWriter", 20, 20);
        // The new writer lands after the slicer, and the error entries keep their place relative
        // to the tester.
        assertEquals("StreamSlicer Buffer StreamWriter Error Buffer Error: unknown processor Buffer StreamTester", chain());
        importXml(dir, UTIL + "StreamSlicer", "Buffer", UTIL + "StreamTester", "Buffer", "no.Such");
        add("StreamWriter", 20, 20);
        assertEquals("StreamSlicer Buffer StreamWriter Buffer StreamTester Error Buffer Error: unknown processor", chain());
        importXml(dir, UTIL + "StreamTester", "Buffer", "no.Such");
        select(0);
        // Deleting the first processor leaves only the error entries.
        ListaElementos.eliminar();
        assertEquals("Error Buffer Error: unknown processor", chain());
    }

    @Test
    void importPutsTheDefaultBufferWhereTheXmlHasNone(@TempDir Path dir) throws Exception {
        importXml(dir, UTIL + "StreamReader", UTIL + "StreamTester", UTIL + "StreamWriter");
        // Where the XML has no buffers, a buffer of size 100 is put between each pair of
        // processors.
        assertEquals("StreamReader Buffer StreamTester Buffer StreamWriter", chain());
        assertEquals("100", get(1).getProperty("size"));
        select(2);
        ListaElementos.eliminar();
        // Deleting the middle processor leaves one buffer between the other two.
        assertEquals("StreamReader Buffer StreamWriter", chain());
    }

    @Test
    void lastProcessorBeforeATrailingBufferStaysInRange(@TempDir Path dir) throws Exception {
        importXml(dir, UTIL + "StreamSlicer", "Buffer", UTIL + "StreamTester", "Buffer");
        select(2);
        // The tester is followed only by a trailing buffer, so it cannot move down.
        assertFalse(ListaElementos.changeelementposition(false));
        ListaElementos.desplazar(300, 300);
        // Dragging to (300,300) leaves the element at (220,290), which is the target minus
        // (80,10).
        assertArrayEquals(new int[]{220, 290}, get(2).getposicion());
    }

    private static String withoutDate(String xml) {
        // Removes each line's text from "Fecha: " to the line's end, so the comparison ignores it.
        return xml.replaceAll("Fecha: .*", "");
    }
}
