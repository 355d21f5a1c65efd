/*
 * Computes Test3's dot products on one new thread per processor per run, joining all of them
 * before returning.
 */
package probe;

// Dot product test 4
class Test8 extends Test {
  Thread[] threads = new Thread[Runtime.getRuntime().availableProcessors()];

  public Test8(double[][] n, double[] s) {
    super("ParallelDot2", null, null, null, n, s);
  }

  @Override
  public void run() {
    for (int ind = 0; ind < threads.length; ind++) {
      final int _ind = ind;
      threads[ind] = new Thread(new Runnable() {
        @Override public void run() {
          // Rows are striped: with 4 threads and 10 rows, thread 1 handles rows 1, 5 and 9, so
          // each slot of logprob has exactly one writer.
          for (int i = _ind; i < n.length; i+=threads.length) {
            double[] nv = n[i];
            double lp = 0.0;
            for (int j = 0; j < s.length; j++)
              lp += nv[j]*s[j];
            logprob[i] = lp;
          }
        }
      });
      threads[ind].start();
    }

    for (int ind = 0; ind < threads.length; ind++) {
      try {
        threads[ind].join();
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }
}
