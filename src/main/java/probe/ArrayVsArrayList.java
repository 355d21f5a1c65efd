/*
 * Benchmarks five ways of summing the same five million random Integers, held once in an array and
 * once in an ArrayList with identical contents, repeating every pass forever. Each round adds
 * every method's elapsed nanoseconds to a running total and prints each total divided by the
 * smallest, so the fastest way reads 1.0 and the others show how many times slower they are.
 */
package probe;

import edu.talnotec.sautrela.util.RandomFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ArrayVsArrayList {
  private static final int SIZE = 5000000;
  private static final int TIMES = 40;

  public static void main(String... args) {
    Integer[] array = new Integer[SIZE];
    ArrayList<Integer> list = new ArrayList<>(SIZE);

    Random R = RandomFactory.newRandom();
    for (int i = 0; i < SIZE; i++) {
      Integer x = R.nextInt();
      array[i] = x;
      list.add(x);
    }

    long t1 = 0, t2 = 0, t3 = 0, t4 = 0, t5 = 0, t6 = 0;
    while (true) {
      t1 += readFromArray(array);
      t2 += readFromArray2(array);
      t3 += readFromList(list);
      t4 += readFromList2(list);
      t5 += readFromList3(list);

      // Ratios use cumulative totals, so later rounds smooth out early ones; totals of 200 and 300
      // print 1.0 and 1.5.
      long tmin = Math.min(t1, Math.min(t2, Math.min(t3, Math.min(t4, t5))));
      System.out.println(
          ((double)t1 / tmin)+" "+
          ((double)t2 / tmin)+" "+
          ((double)t3 / tmin)+" "+
          ((double)t4 / tmin)+" "+
          ((double)t5 / tmin));
    }
  }

  private static long readFromArray(Integer[] array) {
    long j = 0, start = System.nanoTime();
    for (int k = 0; k < TIMES; k++) {
      for (int i = 0; i < array.length; i++)
        j += array[i];
    }
    // Printing the sum gives the loop an observable result; the long cannot overflow, since 40
    // passes over 5,000,000 values of at most about 2.1e9 stay near 4.3e17.
    System.out.println(j);
    return System.nanoTime() - start;
  }

  private static long readFromArray2(Integer[] array) {
    long j = 0, start = System.nanoTime();
    for (int k = 0; k < TIMES; k++) {
      for (Integer i: array)
        j += i;
    }
    System.out.println(j);
    return System.nanoTime() - start;
  }

  private static long readFromList(List<Integer> list) {
    long j = 0, start = System.nanoTime();
    for (int k = 0; k < TIMES; k++) {
      for (Integer i: list)
        j += i;
    }
    System.out.println(j);
    return System.nanoTime() - start;
  }

  /**
   * Same body as readFromList; only the declared parameter type differs, ArrayList instead of
   * List.
   */
  private static long readFromList2(ArrayList<Integer> list) {
    long j = 0, start = System.nanoTime();
    for (int k = 0; k < TIMES; k++) {
      for (Integer i: list)
        j += i;
    }
    System.out.println(j);
    return System.nanoTime() - start;
  }

  private static long readFromList3(ArrayList<Integer> list) {
    long j = 0, start = System.nanoTime();
    // Indexed access with get, with the size read once before the loops.
    final int size = list.size();
    for (int k = 0; k < TIMES; k++) {
      for (int i = 0; i < size; i++)
        j += list.get(i);
    }
    System.out.println(j);
    return System.nanoTime() - start;
  }
}
