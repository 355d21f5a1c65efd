/*
 * Data that opens a stream and carries its named properties in insertion order; setting a name
 * that is already there replaces its value in place.
 */
package edu.talnotec.sautrela.engine.data;

import edu.talnotec.sautrela.util.XMLBuilder;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens a stream of Data and carries its properties.
 */
public class StreamBegin extends Data {

    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Object removeProperty(String name) {
        return properties.remove(name);
    }

    public void setProperties(Map<String, ?> map) {
        properties.putAll(map);
    }

    /**
     * Returns the live map, so changes made through it change this StreamBegin.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Values that are not Serializable (as an AudioFormat) are dumped as their text.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        // Serializes a copy in which each non-Serializable value becomes its toString text, so the
        // whole object can be written.
        LinkedHashMap<String, Object> map = properties;
        properties = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            properties.put(e.getKey(), v == null || v instanceof Serializable ? v : v.toString());
        }
        try {
            os.defaultWriteObject();
        } finally {
            // Restored in finally, so the live object keeps its original values even when writing
            // fails.
            properties = map;
        }
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<StreamBegin");
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            // Each property becomes one attribute, in insertion order; String.valueOf turns a null
            // value into the text null.
            sb.append(' ').append(e.getKey()).append("=\"").append(XMLBuilder.escape(String.valueOf(e.getValue()))).append('"');
        }
        return sb.append("/>").toString();
    }
}
