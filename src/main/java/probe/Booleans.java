/*
 * Prints how Boolean.valueOf and Boolean.parseBoolean read six strings (only "true", in any letter
 * case, gives true), then prints 12345 longs from an unseeded Random.
 */
package probe;

import java.util.Random;

public class Booleans {
  public static void main(String[] args) {
     for (String s: new String[]{"true", "false", "TRUE", "FALSE", "yes", "no"}) {
        System.out.println(s+" --> "+Boolean.valueOf(s));
        System.out.println(s+" --> "+Boolean.parseBoolean(s));
     }

     Random R = new Random();
     for (int i = 0; i < 12345; i++)
        System.out.println(R.nextLong());
  }
}
