package edu.talnotec.sautrela.wfsa;

import java.util.Random;

/**
 * Conversions and arithmetic of logarithmic probabilities.
 */
public class Probability {
	private Probability() { }

	/**
	 * @param p a linear probability.
	 * @return its logarithm.
	 */
	public static double lin2log(double p) { return Math.log(p); }

	/**
	 * @param p the text of a linear probability.
	 * @return its logarithm.
	 */
	public static double lin2log(String p) { return Math.log(Double.parseDouble(p)); }

	/**
	 * @param p the text of a logarithmic probability.
	 * @return its value.
	 * @exception NullPointerException if <code>p</code> is <code>null</code>.
	 */
	public static double log2log(String p) { return Double.parseDouble(p); }

	/**
	 * @param p a logarithmic probability.
	 * @return its linear value.
	 */
	public static double log2lin(double p) { return Math.exp(p); }

	/**
	 * Adds two probabilities in logarithmic scale.
	 * @param logA a logarithmic probability.
	 * @param logB a logarithmic probability.
	 * @return the logarithm of the sum of their linear values.
	 */
	public static double linAdd(double logA, double logB) {
		if(logA == Double.NEGATIVE_INFINITY) return logB;
		if(logB == Double.NEGATIVE_INFINITY) return logA;
		return Math.max(logA,logB)+Math.log1p(Math.exp(-Math.abs(logA-logB)));
	}

	/**
	 * Draws a random distribution.
	 * @param n the number of probabilities.
	 * @param R the random source.
	 * @return n random logarithmic probabilities whose linear values add up to one.
	 */
	public static double[] randomEQLogProbs(int n, Random R) {
		double[] p = new double[n];
		double sum = 0;
		for(int i = 0; i < n; i++) sum += p[i] = 1-R.nextDouble();
		for(int i = 0; i < n; i++) p[i] = Math.log(p[i]/sum);
		return p;
	}
}
