/*
 * Times several ways of computing, for each row, a precision-weighted squared distance between a
 * shared vector x and that row's mean. Each way runs 10000 times, and the program prints its
 * milliseconds and the sum of its row results. Some kernels read the raw arrays, and others read
 * rows that data2data rewrote so that one dot product per row gives the same value.
 */
package probe;

import java.util.Random;

public class ParallelGaussianProbs {
  private static void fillData(double[][] mean, double[][] prec, double[] x, long seed) {
    Random R = new Random(seed);

    for (int i = 0; i < mean.length; i++)
      for (int j = 0; j < x.length; j++) {
        mean[i][j] = R.nextDouble();
        prec[i][j] = R.nextDouble();
      }

    for (int j = 0; j < x.length; j++)
      x[j] = R.nextDouble();
  }

  /**
   * Expands sum of p(x-m)^2 into m^2p - 2mp·x + p·x^2: row n[i] holds [sum m^2p, -2mp..., p...]
   * and s holds [1, x..., x^2...]. With one dimension, m=0.5, p=2 and x=1, this gives n=[0.5,-2,2]
   * and s=[1,1,1], whose dot product is 0.5, the same as (1-0.5)^2*2.
   */
  private static void data2data(double[][] mean, double[][] prec, double[] x, double[][] n, double[] s) {
    for (int i = 0; i < mean.length; i++) {
      n[i][0] = 0;
      s[0] = 1.0;
      for (int j = 0; j < x.length; j++) {
        n[i][0] += mean[i][j]*mean[i][j]*prec[i][j];
        n[i][1+j] = -2.0*mean[i][j]*prec[i][j];
        n[i][1+x.length+j] = prec[i][j];
        s[1+  j] = x[j];
        s[1+x.length+j] = x[j]*x[j];
      }
    }
  }

  public static void main(String[] args) {
    int size = 1024, dim = 50;

    if (args.length == 2) {
      size = Integer.parseInt(args[0]);
      dim = Integer.parseInt(args[1]);
    }

    System.out.println("Size: "+size+"x"+dim);

    double[][] mean = new double[size][dim];
    double[][] prec = new double[size][dim];
    double[] x = new double[dim];

    double[][] n = new double[size][1+2*dim];
    double[] s = new double[1+2*dim];

    long time = 0;

    fillData(mean, prec, x, 0);
    data2data(mean, prec, x, n, s);

    // clone copies only the outer arrays, so every test shares the same row arrays; the tests only
    // read them.
    Test[] tests = new Test[] {
      new Test1(mean.clone(), prec.clone(), x.clone()),
      new Test2(mean.clone(), prec.clone(), x.clone()),
      new Test3(n.clone(), s.clone()),
      new Test4(n.clone(), s.clone()),
      new Test6(n.clone(), s.clone()),
      new Test7(n.clone(), s.clone()),
      new Test8(n.clone(), s.clone()),
    };

    for (Test t: tests) {
        time = -System.currentTimeMillis();
        for (int i = 0; i < 10000; i++)
          t.run();
        time += System.currentTimeMillis();
        System.out.println("Test: "+t+" Time: "+time+"ms  logprob = "+t.result());
    }
  }
}
