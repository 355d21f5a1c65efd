/*
 * For each row i, sums prec[i][j] times (x[j]-mean[i][j]) squared over j, accumulating straight
 * into logprob[i].
 */
package probe;

// Simple Test
class Test1 extends Test {
  public Test1(double[][] mean, double[][] prec, double[] x) {
    super("Simple", mean, prec, x, null, null);
  }

  @Override
  public void run() {
    for (int i = 0; i < mean.length; i++) {
      logprob[i] = 0.0;
      for (int j = 0; j < x.length; j++) {
        double d = x[j] - mean[i][j];
        logprob[i] += d*d*prec[i][j];
      }
    }
  }
}
