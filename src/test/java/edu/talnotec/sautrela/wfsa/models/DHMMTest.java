/*
 * Tests the DHMM command line by capturing what main prints and reading it back as a model. It
 * also checks that malformed arguments raise SyntaxError. run and sorted are shared with the other
 * model tests, which drive their own commands the same way.
 */
package edu.talnotec.sautrela.wfsa.models;

import static org.junit.jupiter.api.Assertions.*;

import edu.talnotec.sautrela.util.SyntaxError;
import edu.talnotec.sautrela.util.XML;
import edu.talnotec.sautrela.wfsa.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class DHMMTest {
	/**
	 * Lets method references such as DHMM::main be passed, since those methods throw checked
	 * exceptions.
	 */
	interface Command { void main(String[] args) throws Exception; }

	/**
	 * @return what the command writes on the standard output, without the XML declaration.
	 */
	static String run(Command command, String... args) throws Exception {
		// System.out is process-wide, so it is restored in the finally block even when the command
		// throws, or later output would go into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The UTF-8 encoding here matches the decoding below.
		System.setOut(new PrintStream(bytes,true,StandardCharsets.UTF_8));
		try { command.main(args); }
		finally { System.setOut(out); }
		return bytes.toString(StandardCharsets.UTF_8).replace(XML.HEADER,"").trim();
	}

	static List<String> sorted(String xml) {
		// Splits on newlines only, so it relies on the written XML putting one element per line.
		List<String> lines = new ArrayList<>(Arrays.asList(xml.trim().split("\n")));
		Collections.sort(lines);
		return lines;
	}

	@Test
	void writesModelsThatReadBack() throws Exception {
		// One numbered model from -r and one with named symbols from -s, -E and -n.
		for(String[] args : new String[][] { { "-r", "0,3", "4" }, { "-s", "a,b,c", "-E", "-n", "name", "3" } }) {
			String xml = run(DHMM::main,args);
			//the states are numbered in the order they are read, so the elements may come in another order
			assertEquals(sorted(xml),sorted(Util.newWFSAInstance(new InputSource(new StringReader(xml))).toXML()));
		}
		assertTrue(run(DHMM::main,"-r","0,3","4").contains("<Emission state=\"3\" symbol=\"3\" linProb=\"0.25\"/>"));
	}

	@Test
	void refusesMisuse() {
		// Refused: missing options, a range written with a dash, a non-numeric list entry, and a
		// size that is not a number.
		assertThrows(SyntaxError.class,() -> DHMM.main(new String[] { "3" }));
		assertThrows(SyntaxError.class,() -> DHMM.main(new String[] { "-r", "0-3", "3" }));
		assertThrows(SyntaxError.class,() -> DHMM.main(new String[] { "-r", "0,x", "3" }));
		assertThrows(SyntaxError.class,() -> DHMM.main(new String[] { "-s", "a", "three" }));
	}
}
