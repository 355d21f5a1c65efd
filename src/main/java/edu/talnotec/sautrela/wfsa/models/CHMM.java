package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.util.RandomFactory;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.XMLBuilder;
import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.NdWFSA;
import edu.talnotec.sautrela.wfsa.Probability;
import edu.talnotec.sautrela.wfsa.Util;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A continuous Hidden Markov Model: each state emits vectors through its own <code>GMM</code>.
 * <p>XML: like the one of <code>DHMM</code>, with a <code>&lt;State name="..."&gt;</code> holding the
 * <code>&lt;GMM&gt;</code> of each state instead of the emissions:
 * <code>&lt;WFSA name size trainTrans className&gt;</code>, <code>IniState</code>, <code>FinState</code>,
 * <code>Transition</code> and <code>State</code> elements.
 */
public class CHMM implements NdWFSA<CHMM.State, CHMM.Symbol, DefaultTransition<CHMM.State,CHMM.Symbol>> {
	/**
	 * A state with its transition probabilities (the last one is the final probability) and its GMM.
	 */
	public class State extends DefaultState {
		private final int index;
		private double[] hmmPTrans = null;
		private GMM gmm = new GMM();
		private double[] transTrainCount = null;
		private double emisTrainCount;
		private Symbol lastSymbol = null;
		private double lastEmisProb;
		public State(String name, int id) { setName(name); index = id; hmmPTrans = new double[hmmSize+1];
		                                                               Arrays.fill(hmmPTrans,Double.NEGATIVE_INFINITY); }

		/**
		 * @return the emission log-probability of the symbol, kept for the last symbol asked.
		 */
		private double getEmisProb(Symbol y) {
			if(lastSymbol != y) { lastEmisProb = gmm.getLogProb(y.value); lastSymbol = y; }
			return lastEmisProb;
		}
	}

	/**
	 * A vector symbol, named by the text of its values separated by spaces.
	 */
	public static class Symbol extends DefaultSymbol {
		public final double[] value;
		public Symbol(double[] value) { super(DoubleData.valueText(value)); this.value = value; }
	}

	/**
	 * The alphabet of every vector: <code>valueOf</code> reads the values of a vector separated by spaces.
	 */
	public static class VectorAlphabet extends InfiniteAlphabet<Symbol> {
		@Override
		public Symbol valueOf(String name) {
			String[] s = name.trim().split("\\s+");
			double[] value = new double[s.length];
			for(int i = 0; i < s.length; i++) value[i] = Double.parseDouble(s[i]);
			return new Symbol(value);
		}
	}

	private String name = null;
	private int hmmSize;
	private Alphabet<Symbol> alphabet = null;
	private State iniState = null;
	private State[] hmmStates = null;
	private double[] hmmPIni = null;
	private boolean trainTrans = true;
	private final Random R = RandomFactory.newRandom();

	private CHMM(Alphabet<Symbol> alphabet) { this.alphabet = alphabet; }

	private void _setStaticSizes(int nStates) {
		hmmSize = nStates;
		hmmStates = new State[nStates];
		hmmPIni = new double[nStates]; Arrays.fill(hmmPIni,Double.NEGATIVE_INFINITY);
		iniState = new State("_ndWFSA_INISTATE_",nStates);
	}

	private State addStateIfNew(String name) {
		int i;
		for(i=0;i < hmmStates.length && hmmStates[i] != null;i++)
			if(hmmStates[i].getName().equals(name)) return hmmStates[i];
		return hmmStates[i] = new State(name,i);
	}

	public void setName(String name) { this.name = name; }

	@Override
	public String getName() { return name; }

	@Override
	public String toString() { return name +" (CHMM,"+hmmSize+" states)"; }

	@Override
	public Alphabet<Symbol> getAlphabet() { return alphabet; }

	@Override
	public State getIniState() { return iniState; }

	@Override
	public double getFinProb(State state) { return state.hmmPTrans[hmmSize]; }

	/**
	 * The symbols of an infinite alphabet cannot be listed.
	 * @exception UnsupportedOperationException always.
	 */
	@Override
	public DefaultTransition<State,Symbol>[] getTrans(State from) {
		throw new UnsupportedOperationException("Cannot list the transitions of an infinite Alphabet");
	}

	/**
	 * Gets all the transitions that starts at a given state and emit a given vector.
	 * @param from the state.
	 * @param symbol the vector.
	 * @return the transitions, best first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public DefaultTransition<State,Symbol>[] getTrans(State from, Symbol symbol) {
		List<DefaultTransition<State,Symbol>> list = new ArrayList<>(hmmSize);
		for(State to : hmmStates) {
			double logIniTransProb = (from == iniState) ? hmmPIni[to.index] : from.hmmPTrans[to.index];
			if(logIniTransProb != Double.NEGATIVE_INFINITY)
				list.add(new DefaultTransition<State,Symbol>(from,symbol,to,logIniTransProb+to.getEmisProb(symbol)));
		}
		DefaultTransition<State,Symbol>[] trans = list.toArray(new DefaultTransition[list.size()]);
		Arrays.sort(trans);
		return trans;
	}

	/**
	 * Draws a transition with its probability, and the vector it emits from the GMM of its destination.
	 * @return the transition, or <code>null</code> to end at the state.
	 */
	@Override
	public DefaultTransition<State,Symbol> getRandomTrans(State state) {
		double[] logProbs = (state == iniState) ? hmmPIni : state.hmmPTrans;
		int dstIndex = Util.getRandomProbIndex(logProbs,R);
		if(dstIndex == hmmSize) return null;
		State to = hmmStates[dstIndex];
		Symbol y = new Symbol(to.gmm.getRandomData());
		return new DefaultTransition<State,Symbol>(state,y,to,logProbs[dstIndex]+to.getEmisProb(y));
	}

	private double[] iniTrainCount;

	/**
	 * Sets the train counts: transitions start from zero, each GMM from the given MAP prior count.
	 * @param initCount the MAP prior count of the GMMs.
	 */
	@Override
	public void priorExpectation(double initCount) {
		iniTrainCount = new double[hmmSize];
		for(State s : hmmStates) {
			s.transTrainCount = new double[hmmSize+1];
			s.emisTrainCount = 0;
			s.gmm.priorExpectation(initCount,0);
		}
	}

	@Override
	public void addFinalExpectation(State state, double count) { state.transTrainCount[hmmSize] += count; }

	@Override
	public void addExpectation(DefaultTransition<State,Symbol> t, double count) {
		if(t.source == iniState) iniTrainCount[t.destination.index] += count;
		else t.source.transTrainCount[t.destination.index] += count;
		t.destination.emisTrainCount += count;
		t.destination.gmm.addExpectation(t.symbol.value,count);
	}

	/**
	 * Re-estimates the transitions (if trained) and the GMMs of the states that got counts.
	 */
	@Override
	public void dumpSuffStats() {
		if(trainTrans) Util.doGopalakrishnan(hmmPIni,iniTrainCount);
		for(State s : hmmStates) {
			if(trainTrans) Util.doGopalakrishnan(s.hmmPTrans,s.transTrainCount);
			if(s.emisTrainCount > 0) s.gmm.dumpSuffStats(new GMM[0]);
			s.lastSymbol = null;
		}
	}

	/**
	 * @return a copy of this CHMM, with copies of its GMMs.
	 */
	@Override
	public CHMM clone() {
		CHMM h = new CHMM(alphabet);
		h.name = name; h.trainTrans = trainTrans;
		h._setStaticSizes(hmmSize);
		h.hmmPIni = hmmPIni.clone();
		for(State s : hmmStates) {
			State c = h.addStateIfNew(s.getName());
			c.hmmPTrans = s.hmmPTrans.clone();
			c.gmm = s.gmm.clone();
		}
		return h;
	}

	/**
	 * Resizes the GMM of every state.
	 * @param gNum the new number of Gaussians, 0 keeps it.
	 * @param dim the new dimension, 0 keeps it.
	 */
	public void resize(int gNum, int dim) { for(State s : hmmStates) s.gmm.resize(gNum,dim); }

	public void setTrainTrans(boolean flag) { trainTrans = flag; }

	public void setTrainWeight(boolean flag) { for(State s : hmmStates) s.gmm.setTrainWeight(flag); }

	public void setTrainMean(boolean flag) { for(State s : hmmStates) s.gmm.setTrainMean(flag); }

	public void setTrainVar(boolean flag) { for(State s : hmmStates) s.gmm.setTrainVar(flag); }

	public void setSplitIfOrphan(boolean flag) { for(State s : hmmStates) s.gmm.setSplitIfOrphan(flag); }

	public static final WFSA.Factory myFactory =
		new WFSA.Factory() {
			@Override
			public WFSA getInstance(InputSource is) throws ParserConfigurationException,SAXException,IOException {
				return new CHMM(is);
			}
			@Override
			public WFSA getInstance(InputSource is, Alphabet alphabet) throws ParserConfigurationException,SAXException,IOException {
				return new CHMM(is,alphabet);
			}
		};

	/**
	 * Loads a CHMM with its own <code>Alphabet</code>.
	 * @param is The CHMM descriptor.
	 */
	public CHMM(InputSource is) throws ParserConfigurationException,SAXException,IOException { this(is,new VectorAlphabet()); }

	/**
	 * Loads a CHMM with a given <code>Alphabet</code>.
	 * @param is The CHMM descriptor.
	 * @param alphabet The alphabet of vectors.
	 */
	public CHMM(InputSource is, Alphabet<Symbol> alphabet) throws ParserConfigurationException,SAXException,IOException {
		this(alphabet);
		SAXParserFactory.newInstance().newSAXParser().parse(is,new xmlHandler());
	}

	private class xmlHandler extends SAXHandler {
		private State state = null;

		public xmlHandler() { super(null); }

		private double parseProb(Attributes attributes) throws ParseException {
			String attName = "linProb"; String strValue = attributes.getValue(attName);
			try { return (strValue != null) ? Probability.lin2log(strValue) :
				Probability.log2log(strValue = attributes.getValue(attName = "logProb"));
			} catch(NumberFormatException ex) {throw new ParseException("Wrong double format: \""+strValue+"\" for attribute \""+attName+"\""); }
			catch(NullPointerException ex) { throw new ParseException("Attributes not found:  \"linProb\" or \"logProb\""); }
		}

		@Override
		public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException
		{
			if(qName.equals("Transition"))
				addStateIfNew(parse("from",attributes)).hmmPTrans[addStateIfNew(parse("to",attributes)).index] = parseProb(attributes);
			else if(qName.equals("IniState")) hmmPIni[addStateIfNew(parse("name",attributes)).index] = parseProb(attributes);
			else if(qName.equals("FinState")) addStateIfNew(parse("name",attributes)).hmmPTrans[hmmSize] = parseProb(attributes);
			else if(qName.equals("State")) state = addStateIfNew(parse("name",attributes));
			else if(qName.equals("WFSA")) {
				name = attributes.getValue("name");
				trainTrans = !"false".equals(attributes.getValue("trainTrans"));
				_setStaticSizes(parseInt("size",attributes));
			}
			else if(state == null || !state.gmm.startElement(this,qName,attributes))
				throw new ParseException("Unknown element name: \""+qName+"\"");
		}
	}

	@Override
	public String toXML() {
		XMLBuilder xb = new XMLBuilder();
		xb.openElement("WFSA", "name",getName(),"size",hmmSize,"trainTrans",trainTrans,"className",getClass().getName());
		double p;
		for(State state : hmmStates)
			if( (p = hmmPIni[state.index]) != Double.NEGATIVE_INFINITY )
				xb.appendElement("IniState","name",state.getName(),"linProb",Probability.log2lin(p));
		for(State state : hmmStates)
			if( (p = state.hmmPTrans[hmmSize]) != Double.NEGATIVE_INFINITY )
				xb.appendElement("FinState","name",state.getName(),"linProb",Probability.log2lin(p));
		for(State from : hmmStates) for(State to : hmmStates)
			if( (p = from.hmmPTrans[to.index]) != Double.NEGATIVE_INFINITY )
				xb.appendElement("Transition","from",from.getName(),"to",to.getName(),"linProb",Probability.log2lin(p));
		for(State state : hmmStates) {
			xb.openElement("State","name",state.getName());
			state.gmm.toXML(xb);
			xb.closeElement();
		}
		xb.closeElement();
		return xb.toString();
	}
}
