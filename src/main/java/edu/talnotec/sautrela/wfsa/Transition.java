package edu.talnotec.sautrela.wfsa;

/**
 * A weighted transition between two states, labeled with a symbol.
 * @param <S> the state type.
 * @param <Y> the symbol type.
 */
public interface Transition<S extends State, Y extends Symbol> {
	/**
	 * @return the name of the transition, or <code>null</code> if it has none.
	 */
	String getName();

	/**
	 * @return the state where the transition starts.
	 */
	S getSource();

	/**
	 * @return the symbol of the transition.
	 */
	Y getSymbol();

	/**
	 * @return the state where the transition ends.
	 */
	S getDestination();

	/**
	 * @return the (logarithmic) probability of the transition.
	 */
	double getProb();
}
