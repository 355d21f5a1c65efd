package edu.talnotec.sautrela.wfsa;

/**
 * A symbol of an <code>Alphabet</code>, the label of a transition.
 */
public interface Symbol {
	/**
	 * @return the name of the symbol.
	 */
	String getName();
}
