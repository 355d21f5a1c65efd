package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.wfsa.State;
import edu.talnotec.sautrela.wfsa.Symbol;
import edu.talnotec.sautrela.wfsa.Transition;

/**
 * A transition with public fields. Transitions sort best (most probable) first.
 * @param <S> the state type.
 * @param <Y> the symbol type.
 */
public class DefaultTransition<S extends State, Y extends Symbol> implements Transition<S,Y>, Comparable<DefaultTransition<S,Y>> {
	public S source;
	public Y symbol;
	public S destination;
	/**
	 * The (logarithmic) probability.
	 */
	public double prob;

	public DefaultTransition(S source, Y symbol, S destination, double prob) {
		this.source = source; this.symbol = symbol; this.destination = destination; this.prob = prob; }

	/**
	 * @return the name of the symbol.
	 */
	@Override
	public String getName() { return symbol.getName(); }

	@Override
	public S getSource() { return source; }

	@Override
	public Y getSymbol() { return symbol; }

	@Override
	public S getDestination() { return destination; }

	@Override
	public double getProb() { return prob; }

	@Override
	public int compareTo(DefaultTransition<S,Y> t) { return Double.compare(t.prob,prob); }

	@Override
	public String toString() { return source.getName()+" -"+symbol.getName()+"-> "+destination.getName()+" "+prob; }
}
