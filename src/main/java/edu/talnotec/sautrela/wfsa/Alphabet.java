package edu.talnotec.sautrela.wfsa;

/**
 * The symbols of an automaton.
 * @param <Y> the symbol type.
 */
public interface Alphabet<Y extends Symbol> extends Iterable<Y> {
	/**
	 * Gets the symbol of a given name.
	 * @param name the name of the symbol.
	 * @return the symbol, or <code>null</code> if the alphabet has no symbol of that name.
	 */
	Y valueOf(String name);
}
