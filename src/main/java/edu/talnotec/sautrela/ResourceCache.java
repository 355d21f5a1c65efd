package edu.talnotec.sautrela;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.InputSource;

/**
 * Maps the system ids of the toolkit's DTDs to the copies bundled as class path resources.
 */
public class ResourceCache {

    private static final Map<String, URL> cache = new ConcurrentHashMap<>();

    /**
     * @throws IOException when the resource is not on the class path
     */
    public static void add(String systemId, String resourcePath) throws IOException {
        URL url = ResourceCache.class.getResource(resourcePath);
        if (url == null) {
            throw new IOException("Resource not found: \"" + resourcePath + "\"");
        }
        cache.put(systemId, url);
    }

    /**
     * @return the bundled copy of systemId, or null when it is not cached
     */
    public static InputSource get(String systemId) throws IOException {
        URL url = systemId == null ? null : cache.get(systemId);
        if (url == null) {
            return null;
        }
        InputSource is = new InputSource(url.openStream());
        is.setSystemId(systemId);
        return is;
    }
}
