package edu.talnotec.sautrela.wfsa;

/**
 * A non deterministic <code>WFSA</code>: a state may have several transitions with the same symbol.
 */
public interface NdWFSA<S extends State, Y extends Symbol, T extends Transition<S,Y>> extends WFSA<S,Y,T> {
	/**
	 * @param from a state.
	 * @param symbol a symbol.
	 * @return the transitions that start at the state with the symbol.
	 */
	T[] getTrans(S from, Y symbol);
}
