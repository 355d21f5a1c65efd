/*
 * Computes Test3's dot products on a fresh fixed pool sized to the processor count, with one task
 * per row.
 */
package probe;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// Dot product test 3
class Test5 extends Test {
  public Test5(double[][] n, double[] s) {
    super("ParallelDot", null, null, null, n, s);
  }

  @Override
  public void run() {
    ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    for (int i = 0; i < n.length; i++) {
      final double[] nv = n[i];
      final int _i = i;
      pool.execute(new Runnable() {
        @Override public void run() {
          double lp = 0.0;
          for (int j = 0; j < s.length; j++)
            lp += nv[j]*s[j];
          logprob[_i] = lp;
        }
      });
    }

    // shutdown lets queued tasks finish and awaitTermination blocks until they do, so logprob is
    // complete once the wait ends without interruption; each task writes only its own slot.
    pool.shutdown();
    try {
      pool.awaitTermination(1, TimeUnit.DAYS);
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }
}
