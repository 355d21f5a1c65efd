package edu.talnotec.sautrela.util;

import edu.talnotec.sautrela.ResourceCache;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Base SAX handler: keeps the document locator, throws every parse and validation error, and
 * resolves DTDs through the ResourceCache, so parsing never goes to the network. A document
 * without DOCTYPE gets the DTD named by dtdSystemId (if any) as its external subset.
 */
public class SAXHandler extends DefaultHandler2 {

    /**
     * A parse error at the current position of the document.
     */
    public class ParseException extends SAXParseException {

        public ParseException(String message) {
            super(message, locator);
        }
    }

    private final String dtdSystemId;
    private Locator locator = null;

    public SAXHandler(String dtdSystemId) {
        this.dtdSystemId = dtdSystemId;
    }

    public Locator getLocator() {
        return locator;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * @return the attribute's value
     * @throws ParseException when it is missing
     */
    public String parse(String name, Attributes attributes) throws ParseException {
        String v = attributes.getValue(name);
        if (v == null) {
            throw new ParseException("Attribute not found: \"" + name + "\"");
        }
        return v;
    }

    /**
     * @return the attribute's value as an int
     * @throws ParseException when it is missing or not an integer
     */
    public int parseInt(String name, Attributes attributes) throws ParseException {
        String v = parse(name, attributes);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            throw new ParseException("Wrong integer format: \"" + v + "\" for attribute \"" + name + "\"");
        }
    }

    @Override
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws SAXException, IOException {
        InputSource is = ResourceCache.get(systemId);
        return is != null ? is : super.resolveEntity(name, publicId, baseURI, systemId);
    }

    @Override
    public InputSource getExternalSubset(String name, String baseURI) throws SAXException, IOException {
        return dtdSystemId == null ? null : ResourceCache.get(dtdSystemId);
    }

    @Override
    public void error(SAXParseException ex) throws SAXException {
        throw ex;
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        throw ex;
    }
}
