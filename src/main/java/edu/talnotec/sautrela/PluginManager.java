/*
 * Scans the code source of this class and every class path entry for top-level class names,
 * walking directories recursively and reading jars entry by entry. It then loads each class
 * without initialising it and sorts the public ones into two maps, once, in the static
 * initialiser. A class enters the processor map when it is a concrete DataProcessor with a public
 * no-argument constructor. It enters the command map when it has a static main(String[]) returning
 * void and a static getManPage() returning String, and one class can be in both. Both maps are
 * complete before either getter can run, and callers only get read-only views of them.
 */
package edu.talnotec.sautrela;

import edu.talnotec.sautrela.engine.DataProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds on the class path the processors (public concrete DataProcessors with a public no-argument
 * constructor) and the commands (classes with public static main(String[]) and getManPage()).
 * Both maps are keyed by class name with '.' replaced by '#', and sorted.
 */
public class PluginManager {

    /**
     * TreeMap keeps the keys sorted, so the navigator tree and the launcher's command list come
     * out in name order; edu.talnotec.sautrela.Sautrela, for example, is stored under
     * edu#talnotec#sautrela#Sautrela.
     */
    private static final Map<String, Processor> processors = new TreeMap<>();
    private static final Map<String, Class<?>> commands = new TreeMap<>();

    static {
        for (String name : findClassNames()) {
            try {
                // Passing false loads the class without running its static initialiser, so
                // scanning executes no plugin code; a class whose dependencies cannot be resolved
                // throws a LinkageError and is skipped by the catch.
                Class<?> c = Class.forName(name, false, PluginManager.class.getClassLoader());
                if (!Modifier.isPublic(c.getModifiers())) {
                    continue;
                }
                // CommandNavigator.pluginTree splits on this '#' separator to build its tree
                // levels.
                String key = name.replace('.', '#');
                // The processor check and the command check are independent, so one class may be
                // registered both ways.
                if (isProcessor(c)) {
                    processors.put(key, new Processor(c.asSubclass(DataProcessor.class)));
                }
                if (isCommand(c)) {
                    commands.put(key, c);
                }
            } catch (ClassNotFoundException | LinkageError ex) {
                // not loadable here: neither a processor nor a command
            }
        }
    }

    private static boolean isProcessor(Class<?> c) {
        // Interfaces and abstract classes are excluded because Processor instantiates the class to
        // read its default values.
        if (!DataProcessor.class.isAssignableFrom(c) || c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            return false;
        }
        try {
            // getConstructor finds only public constructors, so a class without a public
            // no-argument constructor ends in the catch and returns false.
            return Modifier.isPublic(c.getConstructor().getModifiers());
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    private static boolean isCommand(Class<?> c) {
        try {
            Method main = c.getMethod("main", String[].class);
            Method man = c.getMethod("getManPage");
            // Only staticness and return types are checked here; the launcher and the navigator
            // later invoke both methods with a null receiver, which works only for static methods.
            return Modifier.isStatic(main.getModifiers()) && main.getReturnType() == void.class
                    && Modifier.isStatic(man.getModifiers()) && man.getReturnType() == String.class;
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    public static Map<String, Processor> getProcessors() {
        // Callers get read-only views and cannot add or remove plugins.
        return Collections.unmodifiableMap(processors);
    }

    public static Map<String, Class<?>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /**
     * @return the names of the top-level classes in the class path entries and in the code
     * source of this class
     */
    private static Set<String> findClassNames() {
        // LinkedHashSet keeps this class's own location first and drops a class path entry whose
        // path is spelled the same, so that location is not scanned twice.
        Set<String> entries = new LinkedHashSet<>();
        try {
            entries.add(new File(PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        } catch (URISyntaxException | RuntimeException ex) {
            // If the code source cannot be located, the problem is reported but not rethrown, and
            // the class path entries are still scanned.
            Sautrela.unexpectedException(new Exception(ex));
        }
        for (String s : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(new File(s).getAbsolutePath());
        }
        Set<String> names = new LinkedHashSet<>();
        for (String e : entries) {
            File f = new File(e);
            if (f.isDirectory()) {
                addClassNames(f, "", names);
            } else if (f.isFile()) {
                // Any regular file is tried as a jar; one that cannot be opened that way throws an
                // IOException and is skipped.
                try (JarFile jar = new JarFile(f)) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                        addClassName(en.nextElement().getName(), names);
                    }
                } catch (IOException ex) {
                    // not a jar
                }
            }
        }
        return names;
    }

    private static void addClassNames(File dir, String prefix, Set<String> names) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, and that directory then
        // contributes nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The prefix builds up with '/', so directory files reach addClassName in the same
                // form as jar entries, e.g. edu/talnotec/sautrela/Sautrela.class.
                addClassNames(f, prefix + f.getName() + "/", names);
            } else {
                addClassName(prefix + f.getName(), names);
            }
        }
    }

    private static void addClassName(String path, Set<String> names) {
        // A '$' in the path excludes nested and anonymous classes; META-INF entries, module-info
        // and package-info are excluded as well.
        if (path.endsWith(".class") && !path.contains("$") && !path.startsWith("META-INF")
                && !path.endsWith("module-info.class") && !path.endsWith("package-info.class")) {
            // Strips the six characters of ".class" and turns slashes into dots, so
            // edu/talnotec/Foo.class becomes edu.talnotec.Foo.
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
    }
}
