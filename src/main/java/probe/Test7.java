/*
 * Computes the dot products as one Jama matrix product; s is packed into an s.length-by-1 column.
 */
package probe;

import Jama.Matrix;

// Jama
class Test7 extends Test {
  Matrix N, S;

  public Test7(double[][] n, double[] s) {
    super("Dot-Jama", null, null, null, null, null);

    N = new Matrix(n);
    S = new Matrix(s, s.length);
  }

  @Override
  public void run() {
    logprob = N.times(S).getRowPackedCopy();
  }
}
