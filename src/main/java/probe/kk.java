/*
 * Prints small checks: a list's array form, token counts for two strings (both 4, since default
 * delimiters include tabs and runs merge), and the digit sum of 1357, which is 16.
 */
package probe;

import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

public class kk {
  private static final int POINTER_SIZE = 30;

  public static void main(String[] args) throws IOException {
    System.out.println(Arrays.toString(Arrays.asList(1, 2, 3, 4).toArray()));
    System.out.println(new StringTokenizer("1 2 3 4").countTokens());
    System.out.println(new StringTokenizer(" 1 2 3\t\t4 ").countTokens());

    int x = 1357;
    int z = 0;
    for (int i = x; i > 0; i/=10)
      z += i%10;
    System.out.println(z);
  }
}
