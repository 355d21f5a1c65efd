/*
 * Scans a jar's entries for class files and prints, for each class that loads from the classpath
 * and has a public static main(String[]), its simple name and its fully qualified name. The jar
 * path is fixed in main.
 */
package probe;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassFromSimpleName {
  private static void searchCommands(String jarFileName) throws Exception {

    Pattern p = Pattern.compile("(.+)\\.class");
    Pattern p2 = Pattern.compile(".+\\.(.+)");

    JarFile jFile = new JarFile(jarFileName);
    for (JarEntry e : Collections.list(jFile.entries())) {

      // Entry paths become dotted names: probe/kk.class turns into probe.kk.class, group 1 of p
      // gives probe.kk, and the greedy p2 keeps the part after the last dot, kk. Classes with no
      // package fail p2 and are skipped.
      String name = e.getName().replace('/', '.');
      Matcher m = p.matcher(name);
      if (m.matches()) {
        String className = m.group(1);

        Matcher m2 = p2.matcher(className);
        if (m2.matches()) {
          String simpleName = m2.group(1);
          try {
              // Loading goes through the classpath, not the jar. Classes absent there, that cannot
              // be linked or initialised, or without main, are skipped silently.
              Class clazz = Class.forName(className);
              // getMethod finds only public methods, so a non-public main is skipped like a
              // missing one.
              Method method = clazz.getMethod("main", String[].class);
              int mod = method.getModifiers();
              if (Modifier.isStatic(mod))
                System.out.println("Command:  "+simpleName+"  className: "+className);
          }
          catch (ClassNotFoundException | NoSuchMethodException | LinkageError ex) {}
        }
      }
    }

    jFile.close();
  }

  public static void main(String[] args) throws Exception {
    searchCommands("C:\\Users\\user\\Dropbox\\software\\sautrela\\dist\\Sautrela.jar");
  }
}
