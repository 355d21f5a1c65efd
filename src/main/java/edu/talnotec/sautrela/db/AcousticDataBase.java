/*
 * Parses an XML acoustic database descriptor with a validating SAX parser into an in-memory list
 * of Resource entries. Each entry has a name, a type and URL taken from its Audio or Htk child,
 * and name/value properties. The DTD is registered with ResourceCache when the class loads, before
 * any parse can run. Callers then select resources either by a regex on names or by an explicit ID
 * list, which loadResourceIndex reads one ID per line. main is a command-line viewer that builds
 * such a selection and prints names, URLs and properties, optionally checking that each audio or
 * HTK file opens.
 */
package edu.talnotec.sautrela.db;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.ResourceCache;
import edu.talnotec.sautrela.Sautrela;
import edu.talnotec.sautrela.audio.AudioResource;
import edu.talnotec.sautrela.htk.HTKResource;
import edu.talnotec.sautrela.util.GetOpt;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.SyntaxError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class for reading Acoustic Data Bases (denoted by ADB in Sautrela). ADBs are
 * XML documents with the following structure:<pre>
 *  AcousticDataBase
 *      name: string (attribute)
 *      Resource: one or more
 *          name: ID string (attribute)
 *          Audio/Htk: One entry per resource (either this one or the next one)
 *              url: format described in java.net.URI (attribute)
 *          Property: zero or more
 *              name: string (attribute)
 *              value: string (attribute)
 * </pre>
 */
public class AcousticDataBase {

    /**
     * SAXHandler is built with this ID. The static block below registers a bundled copy under it.
     */
    public static final String DTD_SYSTEM_ID = "http://sautrela.org/lib/AcousticDataBase.dtd";

    static {
        // Runs once at class load, so the DTD mapping exists before the first parser is created. A
        // failure is reported through Sautrela.unexpectedException instead of propagating out of
        // class initialisation.
        try {
            ResourceCache.add(
                    DTD_SYSTEM_ID,
                    "/edu/talnotec/sautrela/db/AcousticDataBase.dtd");
        } catch (Exception e) {
            Sautrela.unexpectedException(e);
        }
    }

    /**
     * Creates an AcousticDataBase.
     *
     * @param locator the URL of the DataBase descriptor file.
     * @throws ParserConfigurationException error on XML parser.
     * @throws IOException error reading the XML resource.
     * @throws SAXException error parsing the XML resource.
     */
    public AcousticDataBase(URL locator)
            throws ParserConfigurationException, IOException, SAXException {
        // Delegates with resource checks off, so only the XML document itself is validated.
        this(locator, false);
    }

    /**
     * Creates an AcousticDataBase, optionally checking its resources.
     *
     * @param locator the URL of the DataBase descriptor file.
     * @param checkResources verify if each ADB resource listed is accessible.
     * @throws ParserConfigurationException error on XML parser.
     * @throws IOException error reading the XML resource.
     * @throws SAXException error parsing the XML resource.
     */
    public AcousticDataBase(URL locator, boolean checkResources)
            throws ParserConfigurationException, IOException, SAXException {

        // source must be assigned before parsing, because the handler resolves every relative url
        // attribute against it.
        source = locator;
        resources = new ArrayList<>();

        SAXParserFactory fac = SAXParserFactory.newInstance();
        // Validation makes the parser check the document against the DTD it declares.
        fac.setValidating(true);

        SAXParser parser = fac.newSAXParser();
        // The URL string is passed as the system ID, so the parser opens the stream itself and
        // relative references in the document resolve against that location.
        parser.parse(new InputSource(locator.toString()), new xmlHandler(checkResources));
    }

    /**
     * Builds resources as the document streams by. A Resource start creates a new entry, and the
     * Audio, Htk and Property elements that follow attach to the most recent one, so the code
     * depends on document order.
     */
    private class xmlHandler extends SAXHandler {

        Resource currentResource = null;
        List<Resource> currentList = null;
        final boolean checkResources;

        public xmlHandler(boolean checkResources) {
            super(AcousticDataBase.DTD_SYSTEM_ID);
            this.checkResources = checkResources;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            try {

                // Elements not named in this chain are ignored.
                if (qName.compareTo("AcousticDataBase") == 0) {
                    name = attributes.getValue("name");
                } else if (qName.compareTo("Resource") == 0) {
                    // The new resource becomes the target of the child elements that follow, until
                    // the next Resource start.
                    resources.add(currentResource = new Resource(attributes.getValue("name")));
                } else if (qName.compareTo("Audio") == 0) {
                    // A type that is already set means a second Audio or Htk element under the
                    // same Resource. It is rejected with the parser's current location.
                    if (currentResource.getType() != null) {
                        throw new SAXParseException("A Resource must contain a single Audio or Htk entry", getLocator());
                    }
                    // Relative paths resolve against the descriptor. For example, source
                    // file:/data/db/main.xml with url a/s1.wav gives file:/data/db/a/s1.wav.
                    currentResource.setURL(Resource.Type.AUDIO, new URL(source, attributes.getValue("url")));
                    if (checkResources) {
                        try {
                            // With checking on, an unreadable or unsupported audio file fails the
                            // parse at this element.
                            AudioResource.check(currentResource.getURL());
                        } catch (IOException | UnsupportedAudioFileException ex) {
                            throw new SAXParseException("Audio resource check error for resource \"" + currentResource.getURL() + "\"", getLocator(), ex);
                        }
                    }
                } else if (qName.compareTo("Htk") == 0) {
                    if (currentResource.getType() != null) {
                        throw new SAXParseException("A Resource must contain a single Audio or Htk entry", getLocator());
                    }
                    currentResource.setURL(Resource.Type.HTK, new URL(source, attributes.getValue("url")));
                    if (checkResources) {
                        try {
                            // Constructing an HTKResource serves as the check: only a failure
                            // matters, and the object is discarded.
                            new HTKResource(currentResource.getURL());
                        } catch (IOException ex) {
                            throw new SAXParseException("HTK resource check error for resource \"" + currentResource.getURL() + "\"", getLocator(), ex);
                        }
                    }
                } else if (qName.compareTo("Property") == 0) {
                    currentResource.addProperty(attributes.getValue("name"), attributes.getValue("value"));
                }

            } catch (MalformedURLException ex) {
                // A malformed url attribute is wrapped so that it surfaces from parse as a
                // SAXException.
                throw new SAXException(ex);
            }
        }
    }
    private String name = null;
    /**
     * Filled in document order by the handler; both selection methods and checkWavFiles iterate
     * over it.
     */
    private List<Resource> resources = null;
    private URL source = null;

    @Override
    public String toString() {
        return "DataBase: " + name + "  Resources: " + resources.size();
    }

    public URL getSource() {
        return source;
    }

    /**
     * The result keeps document order. matches() requires the whole name to match, so "s1" matches
     * the regex s.* but not the regex 1.
     */
    public List<Resource> getResources(String regex) {
        Pattern pattern = Pattern.compile(regex);
        List<Resource> list = new ArrayList<>();
        for (Resource s : resources) {
            if (pattern.matcher(s.getName()).matches()) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * A name map is built first, so when two resources share a name the later one in the document
     * wins. The result follows idList order and keeps repeated IDs. Any unknown ID, including a
     * blank line from an index file, aborts with a RuntimeException.
     */
    public List<Resource> getResources(List<String> idList) {
        List<Resource> list = new ArrayList<>();
        Map<String, Resource> map = new HashMap<>();
        for (Resource s : resources) {
            map.put(s.getName(), s);
        }
        for (String id : idList) {
            Resource s = map.get(id);
            if (s == null) {
                throw new RuntimeException("Resource not found: \"" + id + "\"");
            } else {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Opens and immediately closes every resource URL, whatever its type, to confirm it is
     * reachable. The first failure stops the loop.
     */
    public void checkWavFiles() throws IOException {
        for (Resource s : resources) {
            s.getURL().openStream().close();
        }
    }
    /**
     * Read once at class load and used both as the -e default and in the man page text.
     */
    private static final String defaultCharset = Charset.defaultCharset().name();

    public static String getManPage() {
        return new ManPage(AcousticDataBase.class,
                "show content of an AcousticDataBase",
                "[-cnu] [-e enc] [-p list] < -i URL | -r RegExp > URL",
                "-c", "Check (try opening) Audio/HTK Resources",
                "-n", "Don't show Resource name",
                "-u", "Don't show Resource URLs",
                "-e enc", "Output encoding (default: " + defaultCharset + ")",
                "-p list", "A comma separated list of property names (default:ALL)",
                "-i URL", "Locator of a Resource index (one ID per line)",
                "-r RegExp", "Regular expression for Resource selection",
                "URL", "Locator of an AcousticDataBase").toString();
    }

    /**
     * Shows the content of an ADB.
     */
    public static void main(String args[])
            throws MalformedURLException, UnsupportedEncodingException, ParserConfigurationException, IOException, SAXException, UnsupportedAudioFileException {

        String charset = defaultCharset;
        boolean checkResource = false;
        boolean showName = true;
        boolean showURL = true;
        String[] pList = null;
        URL indexURL = null;
        String regex = null;

        // Getopt-style option string: letters followed by ':' take an argument, which is read with
        // getOptArg.
        GetOpt g = new GetOpt(args, "ce:np:ui:r:");
        int c;
        while ((c = g.getOpt()) != -1) {
            switch (c) {
                case 'c':
                    checkResource = true;
                    break;
                case 'e':
                    charset = g.getOptArg();
                    break;
                case 'i':
                    // Resolving against a file: base lets a plain path be given without a scheme,
                    // while a full URL argument keeps its own scheme.
                    indexURL = new URL(new URL("file:"), g.getOptArg());
                    break;
                case 'n':
                    showName = false;
                    break;
                case 'p':
                    // Empty items from split, for example the middle one in "a,,b", are skipped
                    // when properties are printed.
                    pList = g.getOptArg().split(",");
                    break;
                case 'r':
                    regex = g.getOptArg();
                    break;
                case 'u':
                    showURL = false;
                    break;
            }
        }

        // Exactly one of -i and -r must be given, so only one of the two selection branches below
        // ever runs.
        if (indexURL != null && regex != null) {
            throw new SyntaxError("Options \"-i\" and \"-r\" cannot be used simultaneously");
        } else if (indexURL == null && regex == null) {
            throw new SyntaxError("Option \"-i\" or \"-r\" must be given");
        }

        args = g.getArgs(1);
        URL locator = new URL(new URL("file:"), args[0]);

        // Autoflush is on. An unknown charset name makes this constructor throw
        // UnsupportedEncodingException.
        PrintStream out = new PrintStream(System.out, true, charset);
        StringBuilder sb = new StringBuilder();
        AcousticDataBase adb = new AcousticDataBase(locator);
        List<Resource> resourceList = new ArrayList<>();
        if (regex != null) {
            resourceList.addAll(adb.getResources(regex));
        }
        if (indexURL != null) {
            try {
                resourceList.addAll(adb.getResources(loadResourceIndex(indexURL)));
            } catch (IOException ex) {
                throw new IOException("Error while reading ResourceIndex from \"" + indexURL + "\"", ex);
            }
        }
        for (Resource s : resourceList) {
            // One builder is reused for all resources and cleared here for each one.
            sb.setLength(0);
            if (showName) {
                sb.append("Name: ").append(s.getName()).append("\n");
            }
            if (showURL) {
                sb.append(" URL: ").append(s.getURL()).append("\n");
            }
            // Any type other than AUDIO is checked as HTK. A failing check throws and ends the
            // listing; earlier resources are already printed, but the current one is not.
            if (checkResource) {
                if (s.getType() == Resource.Type.AUDIO) {
                    AudioResource.check(s.getURL());
                } else {
                    HTKResource.check(s.getURL());
                }
            }
            // Without -p every property is printed. With -p, a property the resource lacks aborts
            // the run with a RuntimeException.
            if (pList == null) {
                for (Map.Entry<String, String> e : s.getProperties().entrySet()) {
                    sb.append(" ").append(e.getKey()).append(": ").append(e.getValue()).append("\n");
                }
            } else {
                for (String p : pList) {
                    if (p.length() == 0) {
                        continue;
                    }
                    String x;
                    if ((x = s.getProperty(p)) != null) {
                        sb.append(" ").append(p).append(": ").append(x).append("\n");
                    } else {
                        throw new RuntimeException("Property \"" + p + "\" not found! Resource: " + s.getName());
                    }
                }
            }
            out.print(sb.toString());
        }
    }

    /**
     * Loads a resource index from URL
     *
     * @param url the locator of the index (one ID per line)
     * @return the resource IDs
     * @throws IOException on read errors
     */
    static List<String> loadResourceIndex(URL url) throws IOException {
        List<String> idList = new ArrayList<>();
        // Reads with the platform default charset, and every line, blank ones included, becomes an
        // ID. try-with-resources closes the stream even when a read fails.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
            String s;
            while ((s = in.readLine()) != null) {
                idList.add(s);
            }
        }
        return idList;
    }
}
