/*
 * Tests the CHMMSetEdit command line on examples/chmm-set.xml. It captures the printed set with
 * DHMMTest.run and reads it back as a WFSASet to check model names, Gaussian counts and training
 * flags. It also checks that a set holding a discrete model is refused, and that Viterbi training
 * with fixed means measures variance about those means. A last test trains a model from the set
 * directly with forward-backward.
 */
package edu.talnotec.sautrela.wfsa.models;

import static org.junit.jupiter.api.Assertions.*;

import edu.talnotec.sautrela.wfsa.Trainer;
import edu.talnotec.sautrela.wfsa.WFSA;
import edu.talnotec.sautrela.wfsa.WFSASet;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class CHMMSetEditTest {
	/**
	 * The path is relative to the working directory, so the tests need to run from the project
	 * root.
	 */
	static final String SET = new File("examples/chmm-set.xml").toURI().toString();

	/**
	 * The limit -1 keeps trailing empty pieces, so a match at the very end still counts; part is a
	 * regular expression, which these literal markers do not disturb.
	 */
	static int count(String s, String part) { return s.split(part,-1).length-1; }

	@Test
	void writesThreeCHMMsWithFourGaussiansPerState() throws Exception {
		WFSASet set = new WFSASet(new InputSource(new StringReader(DHMMTest.run(CHMMSetEdit::main,"-n","a,b,c","-g","4",SET))));
		List<String> names = new ArrayList<>();
		for(WFSA<?,?,?> m : set) {
			names.add(m.getName());
			// Two states with four Gaussians each give eight Gaussian elements per model.
			assertEquals(2*4,count(m.toXML(),"<Gaussian "));
		}
		assertEquals(Arrays.asList("a","b","c"),names);
		String xml = DHMMTest.run(CHMMSetEdit::main,"-t","-w","-m","-v","-S",SET);
		assertEquals(2,count(xml,"trainTrans=\"false\""));
		assertEquals(4,count(xml,"trainWeight=\"false\" splitIfOrphan=\"true\""));
		assertEquals(4,count(xml,"trainMean=\"false\" trainVar=\"false\""));
		// The upper-case options switch the training flags back on.
		assertTrue(DHMMTest.run(CHMMSetEdit::main,"-TWMV",SET).contains("trainTrans=\"true\""));
	}

	@Test
	void refusesAWFSAThatIsNotACHMM(@TempDir File dir) throws Exception {
		File file = new File(dir,"set.xml");
		// A discrete model built by DHMM, wrapped in a set by hand.
		Files.writeString(file.toPath(),"<WFSASet name='s'>"+DHMMTest.run(DHMM::main,"-s","a,b","2")+"</WFSASet>");
		assertThrows(UnsupportedOperationException.class,() -> CHMMSetEdit.main(new String[] { file.toURI().toString() }));
	}

	@Test
	void fixedMeansKeepTheVarianceAboutThem() throws Exception {
		//-m: the means stay; two vectors a list go to state 0 (mean 0 0), then state 1 (mean 3 3)
		CHMM hmm = (CHMM)new WFSASet(new InputSource(new StringReader(DHMMTest.run(CHMMSetEdit::main,"-m",SET)))).get(0);
		List<List<String>> data = Arrays.asList(Arrays.asList("1 -1","0 0"),Arrays.asList("-1 1","0 0"));
		Trainer.train(hmm,data,Trainer.Method.VITERBI,1);
		String xml = hmm.toXML();
		// State 0 receives (1,-1) and (-1,1), squared distance 1 per dimension about 0 0, so
		// variance 1; state 1 receives (0,0) twice, (0-3)² = 9 about 3 3, so variance 9, where
		// variance about the vectors' own mean would be 0.
		assertTrue(xml.contains("mean=\"0.0 0.0\" var=\"1.0 1.0\"") && xml.contains("mean=\"3.0 3.0\" var=\"9.0 9.0\""),xml);
	}

	@Test
	void forwardBackwardTrainingRaisesTheLogProbability() throws Exception {
		CHMM hmm = (CHMM)new WFSASet(new InputSource(SET)).get(0);
		hmm.resize(2,0);
		// The fixed seed makes the generated lists, and so the trained values, repeatable.
		Random R = new Random(1);
		List<List<String>> data = new ArrayList<>();
		for(int i = 0; i < 20; i++) {
			List<String> vectors = new ArrayList<>();
			// Each list has eight two-dimensional vectors: four near (1,-1), then four near (4,2),
			// with unit-variance noise.
			for(int j = 0; j < 8; j++) vectors.add(((j < 4 ? 1 : 4)+R.nextGaussian())+" "+((j < 4 ? -1 : 2)+R.nextGaussian()));
			data.add(vectors);
		}
		double[] logProbs = Trainer.train(hmm,data,Trainer.Method.FORWARD_BACKWARD,5);
		// Here the likelihood must rise strictly at every iteration.
		for(int i = 1; i < logProbs.length; i++) assertTrue(logProbs[i] > logProbs[i-1],Arrays.toString(logProbs));
	}
}
