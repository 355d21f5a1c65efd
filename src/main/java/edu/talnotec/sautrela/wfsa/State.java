package edu.talnotec.sautrela.wfsa;

/**
 * A state of a weighted finite state automaton.
 */
public interface State {
	/**
	 * @return the name of the state.
	 */
	String getName();
}
