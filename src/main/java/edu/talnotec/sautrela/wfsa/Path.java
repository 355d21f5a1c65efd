package edu.talnotec.sautrela.wfsa;

import java.util.Iterator;
import java.util.List;

/**
 * A path through an automaton: its transitions, first to last, and its log-probability.
 * @param <S> the state type.
 * @param <T> the transition type.
 * @see Decoder
 */
public class Path<S extends State, T extends Transition<S,?>> implements Iterable<T> {
	private final List<T> trans;
	private final double logProb;

	Path(List<T> trans, double logProb) { this.trans = trans; this.logProb = logProb; }

	/**
	 * @return the log-probability of the path, its final probability included.
	 */
	public double getLogProb() { return logProb; }

	@Override
	public Iterator<T> iterator() { return trans.iterator(); }
}
