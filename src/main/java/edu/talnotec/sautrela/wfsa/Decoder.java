package edu.talnotec.sautrela.wfsa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Viterbi search of the best path of a symbol list through a <code>WFSA</code>.
 */
public class Decoder {
	private Decoder() { }

	/**
	 * A partial path: its score, its last transition and the partial path before it.
	 */
	private static class Hyp<T> {
		final double score;
		final T trans;
		final Hyp<T> prev;
		Hyp(double score, T trans, Hyp<T> prev) { this.score = score; this.trans = trans; this.prev = prev; }
	}

	/**
	 * Searches the most probable path that produces a symbol list and ends at a final state.
	 * <p><code>getPath(m, symbols, -1, 0, 0, 4)</code> is a full, unpruned search.
	 * @param m the automaton.
	 * @param symbols the symbol list.
	 * @param maxActive the number of best states kept active after each symbol; -1 (or any value below 1) keeps them all.
	 * @param beam the width, in log-probability, of the beam below the best active state out of which states are dropped
	 *        after each symbol; 0 (or any value below) keeps them all.
	 * @param transPenalty a log-probability added to the score of every transition taken; 0 adds nothing.
	 *        It is not counted in the log-probability of the path.
	 * @param expectedActive the expected number of active states, which only sizes the search tables.
	 * @return the best path, or <code>null</code> if the automaton cannot produce the symbol list (or the pruning lost every path).
	 */
	public static <S extends State, Y extends Symbol, T extends Transition<S,Y>> Path<S,T> getPath(WFSA<S,Y,T> m, List<Y> symbols,
			int maxActive, double beam, double transPenalty, int expectedActive) {
		Map<S,Hyp<T>> active = new LinkedHashMap<>(expectedActive);
		active.put(m.getIniState(),new Hyp<T>(0,null,null));
		for(Y y : symbols) {
			Map<S,Hyp<T>> next = new LinkedHashMap<>(expectedActive);
			for(Map.Entry<S,Hyp<T>> e : active.entrySet())
				for(T t : getTrans(m,e.getKey(),y)) {
					double score = e.getValue().score+t.getProb()+transPenalty;
					Hyp<T> h = next.get(t.getDestination());
					if(score != Double.NEGATIVE_INFINITY && (h == null || score > h.score))
						next.put(t.getDestination(),new Hyp<T>(score,t,e.getValue()));
				}
			active = prune(next,maxActive,beam);
		}
		Hyp<T> best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		for(Map.Entry<S,Hyp<T>> e : active.entrySet()) {
			double score = e.getValue().score+m.getFinProb(e.getKey());
			if(score > bestScore) { bestScore = score; best = e.getValue(); }
		}
		if(best == null) return null;
		LinkedList<T> trans = new LinkedList<>();
		for(Hyp<T> h = best; h.trans != null; h = h.prev) trans.addFirst(h.trans);
		return new Path<S,T>(trans,bestScore-transPenalty*trans.size());
	}

	private static <S,T> Map<S,Hyp<T>> prune(Map<S,Hyp<T>> states, int maxActive, double beam) {
		if(beam > 0) {
			double best = Double.NEGATIVE_INFINITY;
			for(Hyp<T> h : states.values()) best = Math.max(best,h.score);
			final double threshold = best-beam;
			states.values().removeIf(h -> h.score < threshold);
		}
		if(maxActive > 0 && states.size() > maxActive) {
			List<Map.Entry<S,Hyp<T>>> list = new ArrayList<>(states.entrySet());
			list.sort((a,b) -> Double.compare(b.getValue().score,a.getValue().score));
			Map<S,Hyp<T>> kept = new LinkedHashMap<>(maxActive);
			for(Map.Entry<S,Hyp<T>> e : list.subList(0,maxActive)) kept.put(e.getKey(),e.getValue());
			return kept;
		}
		return states;
	}

	/**
	 * Gets the transitions that start at a state with a symbol, through the <code>NdWFSA</code> or
	 * <code>DWFSA</code> lookup when the automaton has it.
	 * @return the transitions.
	 */
	@SuppressWarnings("unchecked")
	static <S extends State, Y extends Symbol, T extends Transition<S,Y>> List<T> getTrans(WFSA<S,Y,T> m, S from, Y symbol) {
		if(m instanceof NdWFSA) return Arrays.asList(((NdWFSA<S,Y,T>)m).getTrans(from,symbol));
		if(m instanceof DWFSA) {
			T t = ((DWFSA<S,Y,T>)m).getTrans(from,symbol);
			return (t == null) ? Collections.emptyList() : Collections.singletonList(t);
		}
		List<T> list = new ArrayList<>();
		for(T t : m.getTrans(from)) if(t != null && t.getSymbol() == symbol) list.add(t);
		return list;
	}
}
