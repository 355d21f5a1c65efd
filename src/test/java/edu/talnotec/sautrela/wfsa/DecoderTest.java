/*
 * Tests Decoder.getPath on a two-state discrete HMM read from an XML string. One test checks the
 * best path and its log probability against a product worked by hand. The other checks that no
 * randomly generated walk scores above the decoded best path, and that a list the model cannot end
 * on yields null. load builds any model from XML through Util.newWFSAInstance; TrainerTest reuses
 * it along with HMM.
 */
package edu.talnotec.sautrela.wfsa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class DecoderTest {
	/**
	 * A is the only initial state and B the only final one, and no transition leads from B back to
	 * A, so every accepted list must end in B.
	 */
	static final String HMM =
		"<WFSA name='h' size='2' cdbkSize='2' className='edu.talnotec.sautrela.wfsa.models.DHMM'>"+
		"<IniState name='A' linProb='1'/><FinState name='B' linProb='0.3'/>"+
		"<Transition from='A' to='A' linProb='0.6'/><Transition from='A' to='B' linProb='0.4'/><Transition from='B' to='B' linProb='0.7'/>"+
		"<Emission state='A' symbol='x' linProb='0.9'/><Emission state='A' symbol='y' linProb='0.1'/>"+
		"<Emission state='B' symbol='x' linProb='0.2'/><Emission state='B' symbol='y' linProb='0.8'/></WFSA>";

	/**
	 * The type parameters are inferred from the variable the caller assigns to, so one helper
	 * serves every model type.
	 */
	static <S extends State, Y extends Symbol, T extends Transition<S,Y>> WFSA<S,Y,T> load(String xml) throws Exception {
		return Util.newWFSAInstance(new InputSource(new StringReader(xml)));
	}

	@Test
	void findsTheBestPathComputedByHand() throws Exception {
		WFSA<State,Symbol,Transition<State,Symbol>> m = load(HMM);
		Path<State,Transition<State,Symbol>> path = Decoder.getPath(m,Util.getSymbolListFromNames(m,Arrays.asList("x","y","y")),-1,0,0,4);
		//A (x) -> B (y) -> B (y) -> end: 0.9 * 0.4*0.8 * 0.7*0.8 * 0.3, better than A A B: 0.9 * 0.6*0.1 * 0.4*0.8 * 0.3
		assertEquals(Math.log(0.9*0.4*0.8*0.7*0.8*0.3),path.getLogProb(),1e-12);
		// Each entry joins the destination state's name with the transition's name, which here is
		// the emitted symbol, so "Ax" reads as "entered A emitting x".
		List<String> states = new ArrayList<>();
		for(Transition<State,Symbol> t : path) states.add(t.getDestination().getName()+t.getName());
		assertEquals(Arrays.asList("Ax","By","By"),states);
		//keeping the best state only, in a beam, with a transition penalty: the same path, the penalty not counted
		assertEquals(path.getLogProb(),Decoder.getPath(m,Util.getSymbolListFromNames(m,Arrays.asList("x","y","y")),1,5,-1,1).getLogProb(),1e-12);
	}

	@Test
	void decodesRandomListsAndRefusesImpossibleOnes() throws Exception {
		WFSA<State,Symbol,Transition<State,Symbol>> m = load(HMM);
		// Twenty lists are generated by the model itself, so each has at least one path and its
		// own probability gives a lower bound for the decoder.
		for(int i = 0; i < 20; i++) {
			List<Symbol> symbols = new ArrayList<>();
			double logProb = 0;
			State last = m.getIniState();
			// The assignment inside the update keeps last on the state where the walk stops, whose
			// final probability closes the walk's score.
			for(Transition<State,Symbol> t = m.getRandomTrans(last); t != null; t = m.getRandomTrans(last = t.getDestination())) {
				symbols.add(t.getSymbol());
				logProb += t.getProb();
			}
			double best = Decoder.getPath(m,symbols,-1,0,0,4).getLogProb();
			assertTrue(Double.isFinite(best));
			// The generated walk is itself one path of the model, so its log probability plus the
			// final one cannot exceed the best path; 1e-12 absorbs rounding.
			assertTrue(logProb+m.getFinProb(last) <= best+1e-12);
			assertTrue(Double.isFinite(logProb));
		}
		//A is not final
		assertNull(Decoder.getPath(m,Util.getSymbolListFromNames(m,Arrays.asList("y")),-1,0,0,4));
		// A name outside the codebook is rejected while the symbol list is built, before any
		// decoding.
		assertThrows(IllegalArgumentException.class,() -> Util.getSymbolListFromNames(m,Arrays.asList("z")));
	}
}
