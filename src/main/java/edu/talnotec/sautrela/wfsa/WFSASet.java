package edu.talnotec.sautrela.wfsa;

import edu.talnotec.sautrela.util.XMLBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A named set of automata.
 * <p>XML: a <code>&lt;WFSASet name="..."&gt;</code> of <code>&lt;WFSA className="..."&gt;</code> elements.
 * The automata of one class share one <code>Alphabet</code>.
 */
public class WFSASet extends ArrayList<WFSA<?,?,?>> {
	private static final long serialVersionUID = 1L;

	private String name = null;

	/**
	 * Creates an empty set.
	 */
	public WFSASet() { }

	/**
	 * Loads a set.
	 * @param is the descriptor.
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 * @exception IOException
	 */
	public WFSASet(InputSource is) throws ParserConfigurationException,SAXException,IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		if(!root.getTagName().equals("WFSASet")) throw new SAXException("Unknown element name: \""+root.getTagName()+"\"");
		name = root.getAttribute("name");
		Map<String,Alphabet<?>> alphabets = new HashMap<>();
		NodeList list = root.getElementsByTagName("WFSA");
		for(int i = 0; i < list.getLength(); i++) {
			Element e = (Element)list.item(i);
			WFSA<?,?,?> m = Util.newWFSAInstance(e,alphabets.get(e.getAttribute("className")));
			alphabets.putIfAbsent(e.getAttribute("className"),m.getAlphabet());
			add(m);
		}
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	/**
	 * @return the XML descriptor of the set.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder("<WFSASet name=\""+XMLBuilder.escape(String.valueOf(name))+"\">\n");
		for(WFSA<?,?,?> m : this) sb.append(m.toXML());
		return sb.append("</WFSASet>").toString();
	}
}
