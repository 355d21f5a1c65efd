/*
 * Computes the dot products as one jBlas matrix-vector product whose backing data becomes logprob.
 */
package probe;

import org.jblas.DoubleMatrix;

// jBlas
class Test6 extends Test {
  DoubleMatrix N, S;

  public Test6(double[][] n, double[] s) {
    super("Dot-jBlas", null, null, null, null, null);

    N = new DoubleMatrix(n);
    S = new DoubleMatrix(s);
  }

  @Override
  public void run() {
    logprob = N.mmul(S).data;
  }
}
