package edu.talnotec.sautrela.db;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource of an AcousticDataBase: a name, the locator of its audio or HTK file, and its
 * properties in document order.
 */
public class Resource {

    public enum Type {
        AUDIO, HTK
    }

    private final String name;
    private Type type = null;
    private URL url = null;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public Resource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the type, or null until setURL is called
     */
    public Type getType() {
        return type;
    }

    public URL getURL() {
        return url;
    }

    public void setURL(Type type, URL url) {
        this.type = type;
        this.url = url;
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * @return the property's value, or null when the resource does not have it
     */
    public String getProperty(String name) {
        return properties.get(name);
    }
}
