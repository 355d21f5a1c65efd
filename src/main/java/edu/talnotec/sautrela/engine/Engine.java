package edu.talnotec.sautrela.engine;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.SyntaxError;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A chain of data processors joined by buffers, each processor running in its own thread. A
 * processor reads the output buffer of the processor added before it; the first one reads
 * Buffer.NullBuffer.
 * <p>
 * An engine can also be built from its XML description (as an engine template gives it):
 * <pre>
 *  Engine name
 *      DataProcessor className, followed by an optional Buffer (size, blocking); without one,
 *      the next processor reads a new Buffer(); the last one writes to Buffer.NullBuffer
 *          param: name and value of a bean property of the processor
 * </pre>
 */
public class Engine {

    private String name = "Engine";
    private final List<DataProcessor> processors = new ArrayList<>();
    private final List<Buffer> outputs = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private boolean failed = false;

    public Engine() {
    }

    /**
     * Builds the engine from its XML description.
     */
    public Engine(InputSource xml) throws ParserConfigurationException, SAXException, IOException {
        final List<DataProcessor> ps = new ArrayList<>();
        final List<Buffer> bs = new ArrayList<>();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, new SAXHandler(null) {

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                try {
                    switch (qName) {
                        case "Engine":
                            setName(parse("name", attributes));
                            break;
                        case "DataProcessor":
                            ps.add((DataProcessor) Class.forName(parse("className", attributes)).getConstructor().newInstance());
                            bs.add(null);
                            break;
                        case "param":
                            setParameter(ps.get(ps.size() - 1), parse("name", attributes), parse("value", attributes));
                            break;
                        case "Buffer":
                            bs.set(bs.size() - 1, new Buffer(parseInt("size", attributes), Boolean.parseBoolean(parse("blocking", attributes))));
                            break;
                        default:
                            throw new ParseException("Unknown element name: \"" + qName + "\"");
                    }
                } catch (ReflectiveOperationException | IntrospectionException | IOException | RuntimeException ex) {
                    throw new ParseException("Error in <" + qName + ">: " + (ex instanceof InvocationTargetException ? ex.getCause() : ex));
                }
            }
        });
        for (int i = 0; i < ps.size(); i++) {
            Buffer b = bs.get(i);
            add(ps.get(i), b != null ? b : i == ps.size() - 1 ? Buffer.NullBuffer : new Buffer());
        }
    }

    /**
     * Sets a bean property of the processor from its text form.
     */
    static void setParameter(DataProcessor p, String name, String value) throws IntrospectionException, ReflectiveOperationException, IOException {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(p.getClass()).getPropertyDescriptors()) {
            if (pd.getName().equals(name) && pd.getWriteMethod() != null) {
                pd.getWriteMethod().invoke(p, valueOf(value, pd.getPropertyType()));
                return;
            }
        }
        throw new IllegalArgumentException("Unknown parameter \"" + name + "\" for " + p.getClass().getName());
    }

    /**
     * Converts a text to a property type: primitives, String, URL (a bare path is a file), File,
     * enums, int[] and double[] (numbers separated by spaces or commas); null for the text null
     * of an object type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object valueOf(String v, Class<?> type) throws IOException {
        if (!type.isPrimitive() && v.equals("null")) {
            return null;
        }
        String[] items = v.trim().isEmpty() ? new String[0] : v.trim().split("[\\s,]+");
        if (type == String.class) {
            return v;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(v.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(v.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(v.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(v.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(v.trim());
        } else if (type == URL.class) {
            return new URL(new URL("file:"), v);
        } else if (type == File.class) {
            return new File(v);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, v.trim());
        } else if (type == int[].class) {
            int[] a = new int[items.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = Integer.parseInt(items[i]);
            }
            return a;
        } else if (type == double[].class) {
            double[] a = new double[items.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = Double.parseDouble(items[i]);
            }
            return a;
        }
        throw new IllegalArgumentException("Unsupported parameter type: " + type.getName());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void add(DataProcessor p, Buffer out) {
        processors.add(p);
        outputs.add(out);
    }

    /**
     * Starts one daemon thread per processor.
     */
    public void start() {
        for (int i = 0; i < processors.size(); i++) {
            final DataProcessor p = processors.get(i);
            final Buffer in = i == 0 ? Buffer.NullBuffer : outputs.get(i - 1);
            final Buffer out = outputs.get(i);
            Thread t = new Thread(name + "-" + i + "-" + p.getClass().getSimpleName()) {
                @Override
                public void run() {
                    try {
                        p.process(in, out);
                    } catch (Exception | Error ex) {
                        fail(p, ex);
                    }
                }
            };
            t.setDaemon(true);
            threads.add(t);
        }
        for (Thread t : threads) {
            t.start();
        }
    }

    /**
     * Reports the first failure on standard error and interrupts the other threads, whose
     * failures that follow from it are not reported.
     */
    private synchronized void fail(DataProcessor p, Throwable ex) {
        if (failed) {
            return;
        }
        failed = true;
        System.err.println("Engine \"" + name + "\": processor " + p.getClass().getName() + " failed");
        ex.printStackTrace();
        for (Thread t : threads) {
            if (t != Thread.currentThread()) {
                t.interrupt();
            }
        }
    }

    /**
     * Waits for every processor to end.
     */
    public void join() throws InterruptedException {
        for (Thread t : threads) {
            t.join();
        }
    }

    /**
     * @return true when a processor has failed
     */
    public synchronized boolean hasFailed() {
        return failed;
    }

    public static String getManPage() {
        return new ManPage(Engine.class,
                "build and run an engine from a template",
                "locator [-option value ...]",
                "locator", "URL or file path of the engine template, or \"-\" for standard input",
                "-option value", "value of the template placeholder value=\"?-option help [default]\"").toString();
    }

    /**
     * Loads the template, sets the options given, then builds the engine, starts it and waits
     * for it.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            throw new SyntaxError("A template locator is required");
        }
        Template t = new Template(args[0]);
        for (int i = 1; i < args.length; i += 2) {
            Template.Param p = args[i].startsWith("-") ? t.getParam(args[i].substring(1)) : null;
            if (p == null) {
                throw new SyntaxError("Unknown option \"" + args[i] + "\"" + optionList(t));
            }
            if (i + 1 == args.length) {
                throw new SyntaxError("Option \"" + args[i] + "\" requires a value" + optionList(t));
            }
            p.value = args[i + 1];
        }
        Engine engine = new Engine(new InputSource(new StringReader(t.toEngineXML())));
        engine.start();
        engine.join();
        if (engine.hasFailed()) {
            throw new DataProcessorException("Engine \"" + engine.getName() + "\" failed");
        }
    }

    private static String optionList(Template t) {
        StringBuilder sb = new StringBuilder("\nOptions of \"" + t.getLocator() + "\":");
        for (Template.Param p : t.getAllParams().values()) {
            sb.append("\n  ").append(p.help);
        }
        return sb.toString();
    }
}
