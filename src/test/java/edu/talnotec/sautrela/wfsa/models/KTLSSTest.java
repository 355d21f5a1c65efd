/*
 * Runs the KTLSS command line. With no arguments it prints a default empty model, which is saved
 * and rewritten through the options; -G then turns growable back on.
 */
package edu.talnotec.sautrela.wfsa.models;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KTLSSTest {
	@Test
	void writesAnEmptyModelAndModifiesOne(@TempDir File dir) throws Exception {
		String xml = DHMMTest.run(KTLSS::main);
		assertTrue(xml.startsWith("<WFSA name=\"noName\" maxDepth=\"3\" vocSize=\"0\" pruneCount=\"1\" growable=\"true\""),xml);
		File file = new File(dir,"lm.xml");
		Files.writeString(file.toPath(),xml);
		String modified = DHMMTest.run(KTLSS::main,"-g","-n","lm","-N","2","-p","3","-v","1000",file.toURI().toString());
		// The assertion ties the options to attributes: -n name, -N maxDepth, -p pruneCount, -v
		// vocSize, and -g setting growable to false.
		assertTrue(modified.startsWith("<WFSA name=\"lm\" maxDepth=\"2\" vocSize=\"1000\" pruneCount=\"3\" growable=\"false\""),modified);
		Files.writeString(file.toPath(),modified);
		assertTrue(DHMMTest.run(KTLSS::main,"-G",file.toURI().toString()).contains("growable=\"true\""));
	}
}
