/*
 * Gives the same result as Test1, but caches each row's mean and precision arrays and sums into a
 * local, writing logprob[i] once per row.
 */
package probe;

// Simple Test2
class Test2 extends Test {
  public Test2(double[][] mean, double[][] prec, double[] x) {
    super("Simple2", mean, prec, x, null, null);
  }

  @Override
  public void run() {
    for (int i = 0; i < mean.length; i++) {
      double[] m = mean[i];
      double[] p = prec[i];
      double lp = 0.0;
      for (int j = 0; j < x.length; j++) {
        double d = x[j] - m[j];
        lp += d*d*p[j];
      }
      logprob[i] = lp;
    }
  }
}
