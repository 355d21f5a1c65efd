package edu.talnotec.sautrela.wfsa;

/**
 * A deterministic <code>WFSA</code>: a state has one transition at most for each symbol.
 */
public interface DWFSA<S extends State, Y extends Symbol, T extends Transition<S,Y>> extends WFSA<S,Y,T> {
	/**
	 * @param from a state.
	 * @param symbol a symbol.
	 * @return the transition that starts at the state with the symbol, or <code>null</code> if there is none.
	 */
	T getTrans(S from, Y symbol);
}
