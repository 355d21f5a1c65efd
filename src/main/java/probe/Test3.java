/*
 * Takes the dot product of each n row with s, which by the data2data expansion equals Test1's
 * result.
 */
package probe;

// Dot product test
class Test3 extends Test {
  public Test3(double[][] n, double[] s) {
    super("Dot", null, null, null, n, s);
  }

  @Override
  public void run() {
    for (int i = 0; i < n.length; i++) {
      logprob[i] = 0.0;
      for (int j = 0; j < s.length; j++)
        logprob[i] += n[i][j]*s[j];
    }
  }
}
