package edu.talnotec.sautrela.wfsa;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A weighted finite state automaton: probabilities are logarithmic.
 * <p>Implementations serve instances through a <code>public static final WFSA.Factory myFactory</code>
 * and write their XML with a root element <code>&lt;WFSA className="..."&gt;</code> naming their class.
 * @param <S> the state type.
 * @param <Y> the symbol type.
 * @param <T> the transition type.
 */
public interface WFSA<S extends State, Y extends Symbol, T extends Transition<S,Y>> {
	/**
	 * Builds automata from their XML descriptors.
	 */
	interface Factory {
		/**
		 * Loads an automaton with its own <code>Alphabet</code>.
		 * @param is the descriptor.
		 * @return the automaton.
		 */
		WFSA getInstance(InputSource is) throws ParserConfigurationException,SAXException,IOException;

		/**
		 * Loads an automaton using a given <code>Alphabet</code>.
		 * @param is the descriptor.
		 * @param alphabet the alphabet to share.
		 * @return the automaton.
		 */
		WFSA getInstance(InputSource is, Alphabet alphabet) throws ParserConfigurationException,SAXException,IOException;
	}

	/**
	 * @return the name of the automaton.
	 */
	String getName();

	/**
	 * @return the alphabet of the automaton.
	 */
	Alphabet<Y> getAlphabet();

	/**
	 * @return the initial state.
	 */
	S getIniState();

	/**
	 * @param state a state.
	 * @return the (logarithmic) final probability of the state.
	 */
	double getFinProb(S state);

	/**
	 * @param from a state.
	 * @return the transitions that start at the state (entries may be <code>null</code>).
	 */
	T[] getTrans(S from);

	/**
	 * @param state a state.
	 * @return a transition from the state drawn with its probability, or <code>null</code> to end there.
	 */
	T getRandomTrans(S state);

	/**
	 * Starts a training step: sets every train count to a prior count.
	 * @param initCount the prior count.
	 */
	void priorExpectation(double initCount);

	/**
	 * Adds an expectation count to a transition.
	 * @param t the transition.
	 * @param count the count.
	 */
	void addExpectation(T t, double count);

	/**
	 * Adds an expectation count to the final probability of a state.
	 * @param state the state.
	 * @param count the count.
	 */
	void addFinalExpectation(S state, double count);

	/**
	 * Ends a training step: re-estimates the probabilities from the train counts.
	 */
	void dumpSuffStats();

	/**
	 * @return the XML descriptor of the automaton.
	 */
	String toXML();
}
