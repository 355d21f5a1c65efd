package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.wfsa.Symbol;

/**
 * A basic symbol class using String names.
 * <p>Its hash code is the one of its name, so alphabets list the same names in the same order.
 */
public class DefaultSymbol implements Symbol {
	private final String name;

	public DefaultSymbol(String name) { this.name = name; }

	@Override
	public String getName() { return name; }

	@Override
	public int hashCode() { return name.hashCode(); }

	/**
	 * @return the name of the symbol.
	 */
	@Override
	public String toString() { return name; }
}
