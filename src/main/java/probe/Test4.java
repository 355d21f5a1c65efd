/*
 * Computes the same dot products as Test3, summing each row in a local and storing logprob[i]
 * once.
 */
package probe;

// Dot product test 2
class Test4 extends Test {
  public Test4(double[][] n, double[] s) {
    super("Dot2", null, null, null, n, s);
  }

  @Override
  public void run() {
    for (int i = 0; i < n.length; i++) {
      double[] nv = n[i];
      double lp = 0.0;
      for (int j = 0; j < s.length; j++)
        lp += nv[j]*s[j];
      logprob[i] = lp;
    }
  }
}
