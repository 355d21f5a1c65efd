/*
 * Base class for the timed kernels: it holds either the raw mean, precision and x inputs or the
 * expanded n and s form, plus a logprob array with one slot per row that run fills and result
 * sums.
 */
package probe;

abstract class Test {
  String name;
  double[][] mean, prec;
  double[][] n;
  double[] x, s, logprob;

  public Test(String name, double[][] mean, double[][] prec, double[] x, double[][] n, double[] s) {
    this.name = name;

    this.mean = mean;
    this.prec = prec;
    this.x = x;

    this.n = n;
    this.s = s;

    // When both are null, logprob stays null; Test6 and Test7 pass nulls and replace logprob in
    // run.
    this.logprob = mean != null? new double[mean.length] :
                   n != null ? new double[n.length] :
                                                    null;
  }

  public double result() {
    double d = 0.0;
    for (int i = 0; i < logprob.length; i++)
      d += logprob[i];
    return d;
  }

  abstract public void run();

  @Override
  public String toString() {
    return name;
  }
}
