/*
 * Wraps a DataProcessor class and builds its man page by creating an instance, introspecting its
 * JavaBean properties and reading each property's current value as its default. Bean info comes
 * from Introspector and stops at Object. An AbstractProcessor instance may edit that bean info
 * before the properties that are both readable and writable are listed. Any failure along the way
 * produces a short fallback page instead of an exception.
 */
package edu.talnotec.sautrela;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.DataProcessor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A data processor class found by the PluginManager, with the man page of its bean parameters.
 */
public class Processor {

    private final Class<? extends DataProcessor> c;

    public Processor(Class<? extends DataProcessor> c) {
        this.c = c;
    }

    private BeanInfo getBeanInfo(DataProcessor p) throws IntrospectionException {
        // Using Object.class as the stop class keeps getClass and the other Object members out of
        // the descriptors.
        BeanInfo info = Introspector.getBeanInfo(c, Object.class);
        // editBeanInfo receives the same BeanInfo object that is returned, so any edits it makes
        // appear in the man page.
        if (p instanceof AbstractProcessor) {
            ((AbstractProcessor) p).editBeanInfo(info);
        }
        return info;
    }

    /**
     * @return the readable and writable bean properties
     */
    private static List<PropertyDescriptor> getParameters(BeanInfo info) {
        List<PropertyDescriptor> list = new ArrayList<>();
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            // A property is listed only when it can be both set and read back for its default, so
            // read-only and write-only properties are dropped.
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                list.add(pd);
            }
        }
        return list;
    }

    /**
     * @return the value as the Engine reads it back: array elements separated by spaces
     */
    public static String valueToString(Object v) {
        // An int[]{1,2,3} gives "1 2 3" and an empty array gives ""; null and non-arrays go
        // through String.valueOf, so null prints as "null".
        if (v != null && v.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Array.getLength(v); i++) {
                sb.append(i == 0 ? "" : " ").append(Array.get(v, i));
            }
            return sb.toString();
        }
        return String.valueOf(v);
    }

    /**
     * @return the man page: class name, description, and each parameter with its type,
     * description and default value
     */
    public String getManPage() {
        try {
            // The fresh instance supplies the default values, which each getter reads below.
            DataProcessor bean = c.getDeclaredConstructor().newInstance();
            BeanInfo info = getBeanInfo(bean);
            StringBuilder sb = new StringBuilder();
            sb.append("\nPROCESSOR: ").append(c.getName()).append("  \n\n");
            sb.append(info.getBeanDescriptor().getShortDescription()).append("\n\nPARAMETERS:\n");
            for (PropertyDescriptor pd : getParameters(info)) {
                sb.append("\n  ").append(pd.getName()).append(" (").append(pd.getPropertyType().getSimpleName()).append(") - ")
                        .append(pd.getShortDescription()).append('[').append(valueToString(pd.getReadMethod().invoke(bean))).append(']');
            }
            return sb.toString();
        } catch (IntrospectionException | ReflectiveOperationException | RuntimeException ex) {
            return "\nPROCESSOR: " + c.getName() + "  \n\nMan page not available: " + ex;
        }
    }

    @Override
    public String toString() {
        return c.getName();
    }
}
