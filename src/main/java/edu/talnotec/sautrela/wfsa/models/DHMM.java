package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.util.GetOpt;
import edu.talnotec.sautrela.util.RandomFactory;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.SyntaxError;
import edu.talnotec.sautrela.util.XML;
import edu.talnotec.sautrela.util.XMLBuilder;
import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.NdWFSA;
import edu.talnotec.sautrela.wfsa.Probability;
import edu.talnotec.sautrela.wfsa.Util;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DHMM implements NdWFSA<DHMM.State, DHMM.Symbol, DefaultTransition<DHMM.State,DHMM.Symbol>> {
	/**
	 * The state class includes variables to store IniTrans, Trans, and Emis MonteCarlo counts.
	 * <p>MonteCarlo counts are indexed by state.
	 */
	public class State extends DefaultState {
		private final int index;
		private double[] hmmPTrans = null;
		private double[] hmmPEmis = null;
		public State(String name, int id) { setName(name); index = id; hmmPTrans = new double[hmmSize+1];
		                                                               hmmPEmis = new double[cdbkSize];
		                                                               Arrays.fill(hmmPTrans,Double.NEGATIVE_INFINITY);
		                                                               Arrays.fill(hmmPEmis,Double.NEGATIVE_INFINITY);
		                                                               symbolTrans = new DefaultTransition[cdbkSize][]; }
		public int compareTo(State s) { return index-s.index; }

		private DefaultTransition<State,Symbol>[] allTrans = null;
		private DefaultTransition<State,Symbol>[][] symbolTrans = null;

		//FSA TYPE DEPENDENT

		//the transitions cached with the old probabilities are built again when asked for
		private void dropCachedTrans() { allTrans = null; Arrays.fill(symbolTrans,null); }

		private void initTrainCounts() { dropCachedTrans();
		                                 transTrainCount = new double[hmmSize+1];
		                                 emisTrainCount = new double[cdbkSize]; }

		private double[] transTrainCount = null;
		private double[] emisTrainCount = null;

		private void dumpTrainCounts() { Util.doGopalakrishnan(hmmPTrans,transTrainCount);
		                                 Util.doGopalakrishnan(hmmPEmis,emisTrainCount);
		                                 dropCachedTrans(); }
	}

	/**
	 * An basic symbol class using String names.
	 */
	public class Symbol extends DefaultSymbol {
		private int index;
		public Symbol(String name, int id) { super(name); index = id; }
		public int compareTo(Symbol s) { return index-s.index; }
	}

	private String name = null;

	private int hmmSize, cdbkSize;
	private DefaultAlphabet<Symbol> alphabet = null;

	private State iniState = null;
	private State[] hmmStates = null;
	private double[] hmmPIni = null;

	private final Random R = RandomFactory.newRandom();

	//FSA TYPE DEPENDENT

	private DHMM() { this(new DefaultAlphabet<Symbol>()); }

	private DHMM(Alphabet<Symbol> alphabet) {
		if(alphabet instanceof DefaultAlphabet<?>) this.alphabet = (DefaultAlphabet<Symbol>)alphabet;
		else throw new UnsupportedOperationException("Unsupported Alphabet type: "+alphabet.getClass());
	}

	private void _setStaticSizes(int nStates, int nSymbols) {
		hmmSize = nStates; cdbkSize = nSymbols;
		hmmStates = new State[nStates];
		hmmPIni = new double[nStates]; Arrays.fill(hmmPIni,Double.NEGATIVE_INFINITY);
		iniState = new State("_ndWFSA_INISTATE_",nStates);
	}

	/**
	 * Sets the name of the fsa.
	 * @param name the new name.
	 */
	public void setName(String name) { this.name = name; }

	/**
	 * An identifyng string, not to be confused with XML.
	 * @return a string showing the fsa name and statistical features.
	 */
	@Override
	public String toString() { return name +" (HMM,"+hmmSize+" states,"+alphabet.size()+" symbols)"; }

	private State addStateIfNew(String name) {
		State state = null;
		int i;
		for(i=0;i < hmmStates.length && hmmStates[i] != null;i++)
			if(hmmStates[i].getName().compareTo(name) == 0) {
				state = hmmStates[i]; break; }
		if(state == null) state = hmmStates[i] = new State(name,i);
		return state;
	}

	private Symbol addSymbolIfNew(String name) {
		Symbol symbol = alphabet.valueOf(name);
		if(symbol == null) {
			if(alphabet.size() < cdbkSize) alphabet.add(symbol = new Symbol(name,alphabet.size()));
			else throw new UnsupportedOperationException("Cannot add symbol \""+name+"\", declared cdbkSize is "+cdbkSize);
		}
		return symbol;
	}

	private void setHMMIniState(String name, double logProb) { hmmPIni[addStateIfNew(name).index] = logProb; }

	private void setHMMFinState(String name, double logProb) { addStateIfNew(name).hmmPTrans[hmmSize] = logProb; }

	private void setHMMTrans(String fromName, String toName, double logProb) {
		addStateIfNew(fromName).hmmPTrans[addStateIfNew(toName).index] = logProb; }

	private void setHMMEmis(String stateName, String symbolName, double logProb) {
		addStateIfNew(stateName).hmmPEmis[addSymbolIfNew(symbolName).index] = logProb; }

	/**
	 * Gets the name of the fsa.
	 * The name is set at fsa load time.
	 * @return the name of the fsa.
	 */
	@Override
	public String getName() { return name; }

	public Symbol getSymbolByName(String name) { return alphabet.valueOf(name); }

	/**
	 * Gets the alphabet of this automaton.
	 * <p>Two <code>WFSA</code> using exactly the same <code>Alphabet</code>
	 * produces a compactible transition symbol.
	 * @return the alphabet of the fsa.
	 */
	@Override
	public Alphabet<Symbol> getAlphabet() { return alphabet; }

	/**
	 * Gets the final probability of this state.
	 * @param state the state itself.
	 * @return the finalization cost.
	 */
	@Override
	public double getFinProb(State state) { return state.hmmPTrans[hmmSize]; }

	/**
	 * Gets the initial state (the source of al initial transitions).
	 * @return the initial state.
	 */
	@Override
	public State getIniState() { return iniState; }

	/**
	 * Gets all the transitions that starts at a given state.
	 * @param from the state.
	 * @return all transitions that starts at the state.
	 */
	@Override
	public DefaultTransition<State,Symbol>[] getTrans(State from) {
		if(from.allTrans == null) {
			List<DefaultTransition<State,Symbol>> list = new ArrayList<>(hmmSize*cdbkSize);
			for(Symbol symbol : alphabet) for(DefaultTransition<State,Symbol> t : getTrans(from,symbol)) list.add(t);
			Arrays.sort(from.allTrans = list.toArray(new DefaultTransition[list.size()]));
		}
		return from.allTrans;
	}

	/**
	 * Gets a random transition that starts at a given state and probabilistyc consistent, HMM Mode.
	 * @param state the state.
	 * @return a random transition that starts at the state.
	 */
	@Override
	public DefaultTransition<State,Symbol> getRandomTrans(State state) {
		int dstIndex = (state == iniState) ? Util.getRandomProbIndex(hmmPIni,R) : Util.getRandomProbIndex(state.hmmPTrans,R);
		if(dstIndex == hmmSize) return null;
		State dstState = hmmStates[dstIndex];
		int symIndex = Util.getRandomProbIndex(dstState.hmmPEmis,R);
		for(Symbol y : alphabet) if(y.index == symIndex)
			return new DefaultTransition<DHMM.State, DHMM.Symbol>(state,y,dstState,((state == iniState) ? hmmPIni[dstIndex] : state.hmmPTrans[dstIndex])+dstState.hmmPEmis[symIndex]);
		throw new RuntimeException("No symbol found for index " + symIndex);
	}

	public Iterable<DefaultTransition<State,Symbol>> getTrans2(State state) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public Iterable<DefaultTransition<State,Symbol>> getTrans2(State state, Symbol symbol) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets all the transitions that starts at a given state and contain a given symbol.
	 * @param from the state.
	 * @param symbol the symbol.
	 * @return the matching transitions.
	 */
	@Override
	public DefaultTransition<State,Symbol>[] getTrans(State from, Symbol symbol) {
		if(from.symbolTrans[symbol.index] == null) {
			List<DefaultTransition<State,Symbol>> list = new ArrayList<>(hmmSize);
			for(State to : hmmStates) {
				double logIniTransProb = (from == iniState) ? hmmPIni[to.index] : from.hmmPTrans[to.index];
				double logEmisProb = to.hmmPEmis[symbol.index];
				if(logIniTransProb != Double.NEGATIVE_INFINITY && logEmisProb != Double.NEGATIVE_INFINITY)
					list.add(new DefaultTransition(from,symbol,to,logIniTransProb+logEmisProb));
			}
			Arrays.sort(from.symbolTrans[symbol.index] = list.toArray(new DefaultTransition[list.size()]));
		}
		return from.symbolTrans[symbol.index];
	}

	//FSA TYPE DEPENDENT
	private double[] iniTrainCount;

	/**
	 * Set the prior count to all train counts. This is used by the training algorithm when estimating a Forward or Backward path.
	 * @param initCount the prior count of each train count, only zero is supported.
	 */
	@Override
	public void priorExpectation(double initCount) {
		if(initCount != 0.0) throw new UnsupportedOperationException("Cannot manage noncero init train count");
		iniTrainCount = new double[hmmSize];
		for(State s : hmmStates) s.initTrainCounts();
		iniState.initTrainCounts();
	}

	/**
	 * Add a given expectation count to a final probability value. This is used by the training algorithm when filling the expectation matrixes.
	 * @param state the state where the transition starts.
	 * @param count the expectation count of the systheticTransition.
	 */
	@Override
	public void addFinalExpectation(State state, double count) { state.transTrainCount[hmmSize] += count; }

	/**
	 * Add a given expectation count to a transition. This is used by the training algorithm when filling the expectation matrixes.
	 * @param t the transition.
	 * @param count the expectation count of the transition.
	 */
	@Override
	public void addExpectation(DefaultTransition<State, Symbol> t, double count) {
		if(t.source == iniState) iniTrainCount[t.destination.index] += count;
		else t.source.transTrainCount[t.destination.index] += count;
		t.destination.emisTrainCount[t.symbol.index] += count;
	}

	/**
	 * Recompute Gopalakrishnan final, initial and transition probabilities from expectation matrixes.
	 */
	@Override
	public void dumpSuffStats() {
		Util.doGopalakrishnan(hmmPIni,iniTrainCount);
		for(State s : hmmStates) s.dumpTrainCounts();
		iniState.dropCachedTrans();
	}

	public static final WFSA.Factory myFactory =
		new WFSA.Factory() {
			@Override
			public WFSA getInstance(InputSource is) throws ParserConfigurationException,SAXException,IOException {
				return new DHMM(is);
			}
			@Override
			public WFSA getInstance(InputSource is, Alphabet alphabet) throws ParserConfigurationException,SAXException,IOException {
				return new DHMM(is,alphabet);
			}
		};

	/**
	 * Loads fsa definition using an <code>InputSource</code> descriptor with its own <code>Alphabet</code>.
	 * @param is The fsa descriptor.
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 * @exception IOException
	 */
	public DHMM(InputSource is) throws ParserConfigurationException,SAXException,IOException {
		this();
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(is,new xmlHandler());
	}

	/**
	 * Loads fsa definition using an <code>InputSource</code> descriptor with a given <code>Alphabet</code>.
	 * @param is The fsa descriptor.
	 * @param alphabet The alphabet representing the language wanted for this fsa.
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 * @exception IOException
	 */
	public DHMM(InputSource is, Alphabet<Symbol> alphabet) throws ParserConfigurationException,SAXException,IOException {
		this(alphabet);
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(is,new xmlHandler());
	}

	private class xmlHandler extends SAXHandler {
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
			double prob;
			if(qName.compareTo("Emission") == 0) {
				String state = parse("state",attributes);
				String symbol = parse("symbol",attributes);
				prob = parseProb(attributes);
				setHMMEmis(state,symbol,prob);
			}
			else if(qName.compareTo("Transition") == 0) {
				String from = parse("from",attributes);
				String to = parse("to",attributes);
				prob = parseProb(attributes);
				setHMMTrans(from,to,prob);
			}
			else if(qName.compareTo("IniState") == 0) {
				String str = attributes.getValue("linProb");
				prob = (str != null) ? Probability.lin2log(str) :
					Probability.log2log(attributes.getValue("logProb"));
				setHMMIniState(attributes.getValue("name"),prob);
			}
			else if(qName.compareTo("FinState") == 0) {
				String str = attributes.getValue("linProb");
				prob = (str != null) ? Probability.lin2log(str) :
					Probability.log2log(attributes.getValue("logProb"));
				setHMMFinState(attributes.getValue("name"),prob);
			}
			else if(qName.compareTo("WFSA")==0) {
				DHMM.this.name = attributes.getValue("name");
				int size = parseInt("size",attributes);
				int cSize = parseInt("cdbkSize",attributes);
				_setStaticSizes(size,cSize);
			}
			else throw new ParseException("Unknown element name: \""+qName+"\"");
		}
	}

	/**
	 * Save the fsa to an XML representation that is equivalent to generate an object when loading.
	 * @return an XML representation of the DHMM.
	 */
	@Override
	public String toXML() {
		XMLBuilder xb = new XMLBuilder();
		xb.openElement("WFSA", "name",getName(),"size",hmmSize,"cdbkSize",alphabet.size(),"className",getClass().getName());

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
		for(State state : hmmStates)
			for(Symbol symbol : alphabet)
				if( (p = state.hmmPEmis[symbol.index]) != Double.NEGATIVE_INFINITY )
					xb.appendElement("Emission","state",state.getName(),"symbol",symbol.getName(),"linProb",Probability.log2lin(p));

		xb.closeElement();
		return xb.toString();
	}

	public static String getManPage() {
		return new ManPage(DHMM.class,
					   "create a discrete Hidden Markov Model",
					   "[-E] [-n name] [-r from,to] [-s symbol[,symbol ...]] size",
					   "-E", "Use an ergodic topology. Default topology is linear with loops.",
					   "-n name", "The name of the DHMM",
					   "-r from,to", "Integer range of emission symbols",
					   "-s symbol[,symbol ...]", "List of emission symbols",
					   "size", "Number of states").toString();
	}

	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		Random R = RandomFactory.newRandom();
		//parse args
		int c;
		String name = "noName";
		String rArg = null;
		String sArg = null;
		int fromSymbol = 0, toSymbol = -1;
		boolean ergodic = false;
		Set<String> symbolNames = new HashSet<String>();
		GetOpt g = new GetOpt(args,"En:r:s:");
		String number = null;
		int size;
		try {
			while((c = g.getOpt()) != -1)
				switch(c) {
				case 'E': ergodic = true; break;
				case 'n': name = g.getOptArg(); break;
				case 'r': rArg = g.getOptArg(); break;
				case 's': sArg = g.getOptArg(); break;
				}
			//split -r set and add symbols
			if(rArg != null) {
				String[] v;
				if((v = rArg.split(",")).length != 2) throw new SyntaxError("Wrong syntax for option \"-r\" : "+rArg);
				int from = Integer.parseInt(number = v[0]);
				int to = Integer.parseInt(number = v[1]);
				for(int i = from; i <= to; i++) {
					String str = Integer.toString(i);
					if(!symbolNames.add(str))
						System.err.println("Warning: duplicated symbol \""+str+"\".");
				}
			}
			//split -s set
			if(sArg != null) for(String str : sArg.split(",")) {
				if(!symbolNames.add(str))
					System.err.println("Warning: duplicated symbol \""+str+"\".");
			}
			//final args
			args = g.getArgs(1);
			size = Integer.parseInt(number = args[0]);
		}
		catch(NumberFormatException ex) { throw new SyntaxError("Wrong number format \""+number+"\""); }

		//sanity
		if(symbolNames.isEmpty()) throw new SyntaxError("There is no emission symbol");

		//main phase
		List<String> stateNames = new ArrayList<String>();
		for(int i = 0; i < size; i++) stateNames.add(Integer.toString(i));

		DHMM h = new DHMM(); h.name = name;
		h._setStaticSizes(size,symbolNames.size());

		//trans probs
		if(ergodic) {
			double[] pIni = Probability.randomEQLogProbs(size,R);
			int i = 0;
			for(String from : stateNames) {
				double[] pTrans = Probability.randomEQLogProbs(size+1,R);
				int j = 0;
				h.setHMMIniState(from,pIni[i++]);
				for(String to : stateNames) h.setHMMTrans(from,to,pTrans[j++]);
				h.setHMMFinState(from,pTrans[j]);
			}
		}
		else {
			double probHalf = Probability.lin2log(0.5);
			String[] s = stateNames.toArray(new String[0]);
			h.setHMMIniState(s[0],0);
			for(int i = 0; i < s.length-1; i++) {
				h.setHMMTrans(s[i],s[i],probHalf);
				h.setHMMTrans(s[i],s[i+1],probHalf);
			}
			h.setHMMTrans(s[s.length-1],s[s.length-1],probHalf);
			h.setHMMFinState(s[s.length-1],probHalf);
		}

		//emis probs
		double probSymbol = Probability.lin2log(1.0/symbolNames.size());
		for(String from : stateNames)
			for(String symbol : symbolNames)
				h.setHMMEmis(from,symbol,probSymbol);

		//dump
		XML.write(h.toXML());
	}
}
