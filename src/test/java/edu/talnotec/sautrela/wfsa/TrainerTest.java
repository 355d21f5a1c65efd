/*
 * Tests Trainer.train, whose returned array holds the data's total log probability per iteration,
 * the first entry measured under the untrained model. It trains a symmetric HMM on lists sampled
 * from DecoderTest.HMM with each method and expects the likelihood to climb. It checks one
 * forward-backward step on a small HMM whose expected counts are worked by hand. It also grows a
 * KTLSS language model from a lone root node. Training changes the model in place, so each check
 * decodes or serializes the same object afterwards.
 */
package edu.talnotec.sautrela.wfsa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrainerTest {
	/**
	 * Both states start, end and move with equal probabilities, and their emissions differ only by
	 * 0.6 against 0.4, so training must find the structure almost from scratch.
	 */
	static final String HMM2 =
		"<WFSA name='h2' size='2' cdbkSize='2' className='edu.talnotec.sautrela.wfsa.models.DHMM'>"+
		"<IniState name='A' linProb='0.5'/><IniState name='B' linProb='0.5'/><FinState name='A' linProb='0.2'/><FinState name='B' linProb='0.2'/>"+
		"<Transition from='A' to='A' linProb='0.4'/><Transition from='A' to='B' linProb='0.4'/>"+
		"<Transition from='B' to='A' linProb='0.4'/><Transition from='B' to='B' linProb='0.4'/>"+
		"<Emission state='A' symbol='x' linProb='0.6'/><Emission state='A' symbol='y' linProb='0.4'/>"+
		"<Emission state='B' symbol='x' linProb='0.4'/><Emission state='B' symbol='y' linProb='0.6'/></WFSA>";

	/**
	 * Only the root node exists and growable is on, so the nodes for the training words have to be
	 * added during training.
	 */
	static final String KTLSS =
		"<WFSA name='lm' maxDepth='3' vocSize='10' pruneCount='1' growable='true' className='edu.talnotec.sautrela.wfsa.models.KTLSS'>"+
		"<Node id='0' depth='0' linProb='1.0' linBProb='1.0'/></WFSA>";

	/**
	 * Scores a space-separated list by its best path; only lists the model accepts can be passed,
	 * since getPath returns null otherwise.
	 */
	static double logProb(WFSA<State,Symbol,Transition<State,Symbol>> m, String names) {
		return Decoder.getPath(m,Util.getSymbolListFromNames(m,Arrays.asList(names.split(" "))),-1,0,0,4).getLogProb();
	}

	@Test
	void viterbiAndForwardBackwardRaiseTheLogProbability() throws Exception {
		WFSA<State,Symbol,Transition<State,Symbol>> source = DecoderTest.load(DecoderTest.HMM);
		List<List<String>> data = new ArrayList<>();
		// Transition names are the emitted symbol names, so each sampled list is already in the
		// form train takes.
		for(int i = 0; i < 50; i++) {
			List<String> names = new ArrayList<>();
			for(Transition<State,Symbol> t = source.getRandomTrans(source.getIniState()); t != null; t = source.getRandomTrans(t.getDestination()))
				names.add(t.getName());
			data.add(names);
		}
		for(Trainer.Method method : Trainer.Method.values()) {
			// Each method starts from a fresh copy of HMM2, so the second run does not continue
			// from the first one's result.
			double[] logProbs = Trainer.train(DecoderTest.load(HMM2),data,method,6);
			for(int i = 1; i < logProbs.length; i++) assertTrue(logProbs[i] >= logProbs[i-1]-1e-9,method+" "+Arrays.toString(logProbs));
			// Beyond never falling by more than rounding, the likelihood must rise by over one nat
			// between the first and sixth iteration.
			assertTrue(logProbs[5] > logProbs[0]+1,method+" "+Arrays.toString(logProbs));
		}
	}

	@Test
	void forwardBackwardPassesOverStatesThatTheNextSymbolCannotLeave() throws Exception {
		//B emits only y and cannot go back to A, which alone emits x: B, reached by the second y of "y y x", cannot go on
		WFSA<State,Symbol,Transition<State,Symbol>> m = DecoderTest.load(
			"<WFSA name='z' size='2' cdbkSize='2' className='edu.talnotec.sautrela.wfsa.models.DHMM'>"+
			"<IniState name='A' linProb='1'/><FinState name='A' linProb='0.2'/><FinState name='B' linProb='0.5'/>"+
			"<Transition from='A' to='A' linProb='0.5'/><Transition from='A' to='B' linProb='0.3'/><Transition from='B' to='B' linProb='0.5'/>"+
			"<Emission state='A' symbol='x' linProb='0.5'/><Emission state='A' symbol='y' linProb='0.5'/><Emission state='B' symbol='y' linProb='1'/></WFSA>");
		// logProbs[0] is the product of both lists' total probabilities under the untrained model:
		// 0.00625 for "y y x" times 0.0625 for "x y y".
		double[] logProbs = Trainer.train(m,Arrays.asList(Arrays.asList("y","y","x"),Arrays.asList("x","y","y")),Trainer.Method.FORWARD_BACKWARD,1);
		//y y x: A A A 0.00625; x y y: A A A 0.00625 + A A B 0.01875 + A B B 0.0375
		assertEquals(Math.log(0.00625*0.0625),logProbs[0],1e-12);
		//counts: A->A 2.5, A->B 0.9, A final 1.1, B->B 0.6, B final 0.9, A emits x 2 and y 2.5; best path of x y y: A B B
		assertEquals(Math.log(2/4.5*0.9/4.5*0.6/1.5*0.9/1.5),logProb(DecoderTest.load(m.toXML()),"x y y"),1e-12);
		assertEquals(Math.log(2/4.5*0.9/4.5*0.6/1.5*0.9/1.5),logProb(m,"x y y"),1e-12);
	}

	@Test
	void growableKTLSSLearnsItsTrainingListsAndReadsBack() throws Exception {
		WFSA<State,Symbol,Transition<State,Symbol>> m = DecoderTest.load(KTLSS);
		List<List<String>> data = new ArrayList<>();
		for(String s : new String[] { "a b c", "a b c d", "b c d", "a b c" }) data.add(Arrays.asList(s.split(" ")));
		Trainer.train(m,data,Trainer.Method.FORWARD_BACKWARD,2);
		// "e" never appears in the training lists, yet both comparisons need a path for every
		// list, or logProb would fail.
		assertTrue(logProb(m,"a b c") > logProb(m,"c b a"));
		assertTrue(logProb(m,"a b c") > logProb(m,"a b e"));
		StringBuilder names = new StringBuilder();
		for(Transition<State,Symbol> t : Decoder.getPath(m,Util.getSymbolListFromNames(m,Arrays.asList("a","b","c")),-1,0,0,4))
			names.append(t.getDestination().getName()).append(';');
		// Destination names are the word histories the model keeps, at most two words here: after
		// "c" the state is "b c".
		assertEquals("a;a b;b c;",names.toString());
		WFSA<State,Symbol,Transition<State,Symbol>> copy = DecoderTest.load(m.toXML());
		// Writing the copy again must reproduce the text exactly, so nothing is lost in a write
		// and read cycle.
		assertEquals(m.toXML(),copy.toXML());
		assertEquals(logProb(m,"a b c d"),logProb(copy,"a b c d"),1e-9);
	}
}
