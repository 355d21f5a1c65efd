package edu.talnotec.sautrela.wfsa;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers shared by the automata: re-estimation, random choices and loading.
 */
public class Util {
	private Util() { }

	/**
	 * Re-estimates a distribution from its expected counts (Gopalakrishnan): each value becomes
	 * <code>(count + C p) / sum(count + C p)</code>, where C is the smallest non negative constant that keeps
	 * every value non negative (zero for non negative counts, which is the maximum likelihood estimate).
	 * Impossible entries stay impossible, and a distribution without counts is kept.
	 * @param logProbs the logarithmic probabilities, re-estimated in place.
	 * @param counts the expected counts, one for each probability.
	 */
	public static void doGopalakrishnan(double[] logProbs, double[] counts) {
		double C = 0, sum = 0;
		for(int i = 0; i < logProbs.length; i++)
			if(logProbs[i] != Double.NEGATIVE_INFINITY) C = Math.max(C,-counts[i]/Math.exp(logProbs[i]));
		for(int i = 0; i < logProbs.length; i++)
			if(logProbs[i] != Double.NEGATIVE_INFINITY) sum += counts[i]+C*Math.exp(logProbs[i]);
		if(sum <= 0) return;
		for(int i = 0; i < logProbs.length; i++)
			if(logProbs[i] != Double.NEGATIVE_INFINITY) logProbs[i] = Math.log((counts[i]+C*Math.exp(logProbs[i]))/sum);
	}

	/**
	 * Draws an index with the given probabilities.
	 * @param logProbs logarithmic probabilities adding up to one.
	 * @param R the random source.
	 * @return the drawn index.
	 */
	public static int getRandomProbIndex(double[] logProbs, Random R) {
		double r = R.nextDouble(), p = 0;
		int last = -1;
		for(int i = 0; i < logProbs.length; i++)
			if(logProbs[i] != Double.NEGATIVE_INFINITY) {
				if((p += Math.exp(logProbs[i])) > r) return i;
				last = i;
			}
		return last;
	}

	/**
	 * Loads an automaton of the class named by the <code>className</code> attribute of the root element,
	 * through the static <code>myFactory</code> of that class.
	 * @param is the descriptor.
	 * @return the automaton.
	 */
	public static <S extends State, Y extends Symbol, T extends Transition<S,Y>> WFSA<S,Y,T> newWFSAInstance(InputSource is) throws ParserConfigurationException,SAXException,IOException {
		return newWFSAInstance(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement(),null);
	}

	/**
	 * Loads the automaton of a <code>WFSA</code> element.
	 * @param e the element.
	 * @param alphabet the alphabet to share, or <code>null</code> for its own.
	 * @return the automaton.
	 */
	static WFSA newWFSAInstance(Element e, Alphabet alphabet) throws ParserConfigurationException,SAXException,IOException {
		String className = e.getAttribute("className");
		WFSA.Factory factory;
		try { factory = (WFSA.Factory)Class.forName(className).getField("myFactory").get(null); }
		catch(ReflectiveOperationException | ClassCastException ex) { throw new SAXException("No WFSA factory for className \""+className+"\"",ex); }
		StringWriter xml = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			t.transform(new DOMSource(e),new StreamResult(xml));
		}
		catch(TransformerException ex) { throw new SAXException(ex); }
		InputSource is = new InputSource(new StringReader(xml.toString()));
		return (alphabet == null) ? factory.getInstance(is) : factory.getInstance(is,alphabet);
	}

	/**
	 * Looks up symbols in the alphabet of an automaton.
	 * @param m the automaton.
	 * @param names the names of the symbols.
	 * @return the symbols.
	 * @exception IllegalArgumentException if a name is not in the alphabet.
	 */
	public static <Y extends Symbol> List<Y> getSymbolListFromNames(WFSA<?,Y,?> m, List<String> names) {
		List<Y> list = new ArrayList<>(names.size());
		for(String name : names) {
			Y y = m.getAlphabet().valueOf(name);
			if(y == null) throw new IllegalArgumentException("Unknown symbol \""+name+"\" in WFSA \""+m.getName()+"\"");
			list.add(y);
		}
		return list;
	}
}
