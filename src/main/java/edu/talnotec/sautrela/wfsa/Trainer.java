package edu.talnotec.sautrela.wfsa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trains a <code>WFSA</code> on symbol lists, through its <code>priorExpectation</code>,
 * <code>addExpectation</code>, <code>addFinalExpectation</code> and <code>dumpSuffStats</code>.
 * <p>The symbols are looked up by name at each iteration, after <code>priorExpectation</code>, so an
 * automaton that grows while it is trained (a growable KTLSS) can add them to its alphabet.
 * The path of a symbol list through a <code>DWFSA</code> is unique, so both methods train it the same way.
 */
public class Trainer {
	private Trainer() { }

	/**
	 * The training methods.
	 */
	public enum Method {
		/** counts the transitions of the best path of each symbol list */
		VITERBI,
		/** counts every transition with its posterior probability (Baum-Welch) */
		FORWARD_BACKWARD
	}

	/**
	 * Trains an automaton.
	 * @param m the automaton, re-estimated in place.
	 * @param data the symbol lists, as lists of symbol names.
	 * @param method the training method.
	 * @param iterations the number of iterations.
	 * @return the training log-probability of each iteration, that of the automaton before the iteration's
	 *         re-estimation: the sum over the symbol lists of their best path (Viterbi) or total (forward-backward)
	 *         log-probability.
	 * @exception IllegalArgumentException if a symbol name is not in the alphabet.
	 */
	public static double[] train(WFSA<?,?,?> m, List<List<String>> data, Method method, int iterations) {
		double[] logProbs = new double[iterations];
		for(int i = 0; i < iterations; i++) logProbs[i] = iterate(m,data,method);
		return logProbs;
	}

	private static <S extends State, Y extends Symbol, T extends Transition<S,Y>> double iterate(WFSA<S,Y,T> m, List<List<String>> data, Method method) {
		m.priorExpectation(0);
		double logProb = 0;
		for(List<String> names : data) {
			List<Y> symbols = Util.getSymbolListFromNames(m,names);
			logProb += (method == Method.VITERBI || m instanceof DWFSA) ? viterbi(m,symbols) : forwardBackward(m,symbols);
		}
		m.dumpSuffStats();
		return logProb;
	}

	private static <S extends State, Y extends Symbol, T extends Transition<S,Y>> double viterbi(WFSA<S,Y,T> m, List<Y> symbols) {
		Path<S,T> path = Decoder.getPath(m,symbols,-1,0,0,4);
		if(path == null) return Double.NEGATIVE_INFINITY;
		S last = m.getIniState();
		for(T t : path) { m.addExpectation(t,1); last = t.getDestination(); }
		m.addFinalExpectation(last,1);
		return path.getLogProb();
	}

	private static <S extends State, Y extends Symbol, T extends Transition<S,Y>> double forwardBackward(WFSA<S,Y,T> m, List<Y> symbols) {
		//forward: alpha.get(i) holds the states reached after i symbols, trans.get(i) the transitions taken with symbol i
		List<Map<S,Double>> alpha = new ArrayList<>(symbols.size()+1);
		List<List<T>> trans = new ArrayList<>(symbols.size());
		Map<S,Double> a = new HashMap<>();
		a.put(m.getIniState(),0.0);
		alpha.add(a);
		for(Y y : symbols) {
			Map<S,Double> next = new HashMap<>();
			List<T> taken = new ArrayList<>();
			for(Map.Entry<S,Double> e : a.entrySet())
				for(T t : Decoder.getTrans(m,e.getKey(),y))
					if(t.getProb() != Double.NEGATIVE_INFINITY) {
						taken.add(t);
						next.merge(t.getDestination(),e.getValue()+t.getProb(),Probability::linAdd);
					}
			alpha.add(a = next);
			trans.add(taken);
		}
		double total = Double.NEGATIVE_INFINITY;
		Map<S,Double> beta = new HashMap<>();
		for(Map.Entry<S,Double> e : a.entrySet()) {
			double fin = m.getFinProb(e.getKey());
			beta.put(e.getKey(),fin);
			total = Probability.linAdd(total,e.getValue()+fin);
		}
		if(total == Double.NEGATIVE_INFINITY) return total;
		//backward, adding the posterior counts
		for(Map.Entry<S,Double> e : a.entrySet()) m.addFinalExpectation(e.getKey(),Math.exp(e.getValue()+beta.get(e.getKey())-total));
		for(int i = symbols.size()-1; i >= 0; i--) {
			Map<S,Double> prev = new HashMap<>();
			for(T t : trans.get(i)) {
				if(!beta.containsKey(t.getDestination())) continue; //the destination cannot go on with the next symbol
				double b = t.getProb()+beta.get(t.getDestination());
				m.addExpectation(t,Math.exp(alpha.get(i).get(t.getSource())+b-total));
				prev.merge(t.getSource(),b,Probability::linAdd);
			}
			beta = prev;
		}
		return total;
	}
}
