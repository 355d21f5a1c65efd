package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.util.GetOpt;
import edu.talnotec.sautrela.util.RandomFactory;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.SyntaxError;
import edu.talnotec.sautrela.util.XML;
import edu.talnotec.sautrela.wfsa.Alphabet;
import edu.talnotec.sautrela.wfsa.DWFSA;
import edu.talnotec.sautrela.wfsa.Probability;
import edu.talnotec.sautrela.wfsa.State;
import edu.talnotec.sautrela.wfsa.WFSA;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Weighted finite state model of a k-testable language in the strict sense, stored as a back-off n-gram tree.
 */
public class KTLSS implements DWFSA<KTLSS.Node,KTLSS.Symbol,DefaultTransition<KTLSS.Node,KTLSS.Symbol>> 
{
	/**
	 * The name of a KTLSS.
	 */
	private String name=null;

	/**
	 * Is this KTLSS a growable one? <i>@see growable</i>
	 */
	private boolean growable = true;

	/**
	 * Is this KTLSS currently growable? <i>@see dynamic</i>
	 */
	private boolean dynamic = false;

	/**
	 * The initial state of a KTLSS node.
	 */
	private Node rootNode = null;

	/**
	 * The final symbol of a KTLSS.
	 */
	private Symbol finalSymbol = null;

	/**
	 * Storage for the KTLSS order (i.e. maximum depth of a node).
	 */
	private int maxDepth = 0;

	/**
	 * Expected size of vocabulary in the dataset used to train a KTLSS.
	 */
	private int vocSize = 0;

	/**
	 * Alphabet of a KTLSS.
	 */
	private DefaultAlphabet<Symbol> alphabet = null;

	/**
	 * A <i>java.util.Random</i> to avoid repetitive instantiations.
	 */
	private final Random R = RandomFactory.newRandom();

	/**
	 * Number of nodes in the KTLSS tree.
	 */
	private int size = 0;



	/**************** Classes for a KTLSS ****************/

	/**
	 * State of a KTLSS with suffix-based indexing.
	 */
	class Node implements State {
		/**
		 * Parent Node of this one (or <i>null</i> if rootNode).
		 */
		Node parent = null;

		/**
		 * The <i>Symbol</i> attached to this Node in the trainset.
		 */
		Symbol symbol = null;

		/**
		 * Link to the first child Node of this one (or <i>null</i> if none).
		 */
		Node child = null;

		/**
		 * Link to the next sibling Node of this one (or <i>null</i> if this is the last).
		 */
		Node next = null;

		/**
		 * Link to the suffix Node (or <i>null</i> if this is the rootNode).
		 */
		Node bNode = null;

		/**
		 * Depth of this node in the corresponding trained sequence. It may be shorter than <i>maxDepth</i>.
		 */
		int depth = 0;

		/**
		 * Numeric id of this Node, used for dumping and loading.
		 */
		int id;

		/**
		 * (Logarithmic) Probability Assigned to this Node.
		 */
		double prob=Double.NEGATIVE_INFINITY;

		/**
		 * (Logarithmic) Probability Assigned to the backoff of this Node (not relevant if depth==<i>maxDepth</i>).
		 */
		double bProb=Double.NEGATIVE_INFINITY;

		/**
		 * Number of train counts of this Node.
		 */
		double trainCount=0;

		/**
		 * Number of train counts of this Node backoff.
		 */
		double bTrainCount=0;

		/**
		 * Number of successes in train counting of this Node.
		 */
		int trainCountN=0;

		/**
		 * Number of successes in train counting of this Node backoff.
		 */
		int bTrainCountN=0;

		/**
		 * Returns a <i>String</i> representation of this Node.
		 * @return A <i>String</i> representation of this Node.
		 */
		public String getName() {
			if(depth==0) return "#null#";
			String[] sv=new String[depth];
			int i=depth;
			for(Node s=this;s!=rootNode;s=s.parent) 
				sv[--i]=s.symbol.getName();

			StringBuilder sb=new StringBuilder(sv[0]);
			for(i=1;i<depth;i++)
				sb.append(" ").append(sv[i]);
			return sb.toString();
		}

		/**
		 * Returns a <i>String</i> representation of this Node (not a replacement of the method <i>getName()</i>!).
		 * @return A <i>String</i> representation of this Node.
		 */
		public String toString() {
			int bid=bNode==null?-1:bNode.id;
			return "[Node id:"+id+
			" symbol:"+(symbol==null?"null":symbol.getName())+
			" depth:"+depth+
			" prob:"+Probability.log2lin(prob)+
			" bNode:"+(bNode==null?"null":(bNode.id))+
			" bProb:"+Probability.log2lin(bProb)+
			" next:"+(next==null?"null":(next.id))+
			" child:"+(child==null?"null":(child.id))+
			"]";
		}

		/**
		 * Creates an empty Node (not attached to root) with specified <i>id</i> parameter.
		 */
		private Node(int id) {
			if(id==0) rootNode=this;
			this.id=id;
			size++;
		}

		/**
		 * Creates an empty Node (not attached to root).
		 */
		private Node() {
			if(size==0) rootNode=this;
			this.id=size++;
		}

		/**
		 * Creates a Node with specified <i>Symbol</i> and backoff <i>Node</i> representing the backoff Node of a Node to insert.
		 */
		private Node(Symbol s, Node backOff, double prob) {
			this.id=size++;
			this.symbol=s;
			this.bNode=backOff;
			this.depth=backOff.depth+1;
			this.prob=prob;
			this.bProb=0;
		}
	}

	/**
	 * Simple Symbol class with an <i>int</i> index into the alphabet (-1 for OOV symbols).
	 */
	public class Symbol extends DefaultSymbol{
		int index;
		public Symbol(String name, int index) {
			super(name);
			this.index=index;
		}
	}

	/**
	 * Simple OOV Symbol class (n-grams that have this symbol won't be stored).
	 */
	public class OOVSymbol extends Symbol {
		public OOVSymbol(String name) {
			super(name,-1);
		}
	}

	/**
	 * Final symbol (just in case a symbol with the same name appears in the natural language).
	 */
	private final String finalSymbolName="_#KTLS_FINAL#_";



	/**
	 * Creates a KTLSS with the specified type.
	 * @param alphabet The <i>Alphabet</i> to be used.
	 */
	private KTLSS(Alphabet<Symbol> alphabet) {
		super();

		if(alphabet==null) 
			alphabet=new DefaultAlphabet<Symbol>() {
				@Override
				public Symbol valueOf(String name) {
					Symbol s=super.valueOf(name);
					if(s==null) {
						if(name.equals(finalSymbolName)) s=finalSymbol;
						else {
							if(dynamic) {
								add(s=new Symbol(name,size()));
							} else
								s=new OOVSymbol(name);
						}
					}
					return s;
				}
			};

		if(!(alphabet instanceof DefaultAlphabet<?>))
			throw new UnsupportedOperationException("Unsupported Alphabet type: "+alphabet.getClass());
		this.alphabet=(DefaultAlphabet<Symbol>)alphabet;
		finalSymbol=new OOVSymbol(finalSymbolName);
	}

	/**
	 * Returns a <i>String</i> representation of this KTLS Specification (not a replacement of the method <i>getName()</i>!).
	 * @return A <i>String</i> representation of this KTLS Specification.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Looks up a <i>Symbol</i> in the alphabet, which adds it if unknown while dynamic.
	 * @param name The String defining the symbol.
	 * @return The corresponding <i>Symbol</i>, or <i>null</i> if the name is <i>null</i>.
	 */
	private Symbol addSymbolIfNew(String name) {
		if(name==null) return null;
		return alphabet.valueOf(name);
	}



	/**************** WFSA Interface Implementation ****************/

	/**
	 * Returns the name of this WFSA.
	 * @return The KTLSS name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the Alphabet of this WFSA.
	 * @return The Alphabet of this KTLSS.
	 */
	public Alphabet<Symbol> getAlphabet() {
		return alphabet;
	}

	/**
	 * Returns the initial State of this WFSA.
	 * @return The initial State of this KTLSS.
	 */
	public Node getIniState() {
		return rootNode;
	}

	/**
	 * Returns all possible transitions from the specified State (ie. all n-grams and backoffs).
	 * @param src The State from which the transitions should be obtained.
	 * @return All possible transitions from the specified State.
	 */
	public DefaultTransition<Node,Symbol>[] getTrans(Node src) {
		double p = 0.0;
		DefaultTransition<Node,Symbol> t[] = (DefaultTransition<Node,Symbol> [])(new DefaultTransition<?,?>[alphabet.size()]);
		for(Node c=src;;c=c.bNode) {
			int i;
			for(Node y=c.child; y!=null; y=y.next)
				if((i=y.symbol.index)!=-1) {
					if(t[i]!=null) continue;		//if an ngram exists we add nothing from his backoffs
					t[i]=new DefaultTransition<Node,Symbol>(src,y.symbol,y.depth<maxDepth?y:y.bNode,p+y.prob);
				}
			p+=c.bProb;
			if(c==rootNode) break;
		}
		return t;
	}

	/**
	 * Returns the transition starting at the specified State and labeled with the specified Symbol.
	 * @param src Source State.
	 * @param y Specific Symbol.
	 * @return The transition from the source State labeled with the Symbol.
	 */
	public DefaultTransition<Node,Symbol> getTrans (Node src, Symbol y) {
		DefaultTransition<Node,Symbol> t=new DefaultTransition<Node,Symbol>(src,y,src,0);
		searchTransition(t);
		return t;
	}

	/**
	 * Returns the final probability from the specified State.
	 * @param src Source State.
	 * @return Final probability of source State.
	 */
	public double getFinProb(Node src) {
		double p=0;
		for(Node c=src;;c=c.bNode) {
			for(Node y=c.child; y!=null; y=y.next)
				if(y.symbol==finalSymbol) return p+y.prob;
			if(c==rootNode) break;
			p+=c.bProb;
		}
		return p+rootNode.bProb;
	}

	/**
	 * Returns a random Symbol in order to create a random transition
	 * @param n The State from which a random Symbol should be obtained.
	 * @return a Symbol.
	 */
	private Symbol getRandomSymbol(Node n) {
		double rand = Probability.lin2log(1-R.nextDouble());
		double p = Double.NEGATIVE_INFINITY; //log(zero) by default
		for(;;) {
			for(Node x=n.child;x!=null;x=x.next) {
				p = Probability.linAdd(p,x.prob);
				if(p>rand) return x.symbol;
			}
			// once at the root, keep cycling its children until the limit is reached
			if(n!=rootNode) n=n.bNode;
		}
	}

	/**
	 * Returns a randomly selected transition with respect to its probability.
	 * @param node The source State from which the random transition should be computed.
	 * @return The random computed transition or <b>null</b> if there is none.
	 */
	public DefaultTransition<Node,Symbol> getRandomTrans(Node node) {
		Symbol sy = getRandomSymbol(node);
		return sy==finalSymbol?null:getTrans(node,sy);
	}



	/**************** Training/Searching Functions ****************/

	/**
	 * Searches a child of the specified parent Node labeled with the specified Symbol.
	 * @param n The parent Node.
	 * @param y Symbol to compare with children labels.
	 * @return The matching child Node, or <i>null</i> if none.
	 */
	private Node searchChild(Node n, Symbol y) {
		for(Node x=n.child;x!=null;x=x.next)
			if(x.symbol==y) return x;
		return null;
	}

	/**
	 * Searches a transition from the specified source (held in the destination of the transition).
	 * <i>
	 * While dynamic, a missing transition is created.
	 * </i>
	 * @param t Transition (with source and symbol) to search.
	 */
	private void searchTransition (DefaultTransition<Node,Symbol> t)
	{
		Node n=t.destination;
		Node x=n.child;
		if(x!=null)
			for(;;) {
				if(x.symbol==t.symbol) {
					t.prob+=x.prob;
					t.destination=x.depth<maxDepth?x:x.bNode;
					return;
				}
				if(x.next==null) break;
				x=x.next;
			}

		t.prob+=n.bProb;
		if(n!=rootNode) {
			t.destination=n.bNode;
			searchTransition(t);
		}

		if(!dynamic) return;

		Node y=new Node(t.symbol,t.destination,t.prob);
		y.parent=n;
		if(x==null) n.child=y;
		else x.next=y;
		if(y.depth<maxDepth) t.destination=y;

		n.bTrainCount+=0.5;
	}



	/**************** Factory Function (PUBLIC) ****************/

	/**
	 * Factory serving instances of this class as a WFSA implementation.
	 */
	public final static WFSA.Factory myFactory=new WFSA.Factory() {

		public WFSA getInstance(InputSource is) throws ParserConfigurationException, SAXException, IOException {
			return new KTLSS(is);
		}

		public WFSA getInstance(InputSource is, Alphabet alphabet) throws ParserConfigurationException, SAXException, IOException {
			return new KTLSS(is,alphabet);
		}
	};



	/**************** Unserialization Public Functions ****************/

	/**
	 * Creates a KTLSS with specified external configuration representing all of its content (inner Alphabet included).
	 * @param is The external configuration as an SAX <i>InputSource</i>.
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	private KTLSS(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		this(is,null);
	}

	/**
	 * Creates a KTLSS with specified external configuration and topology.
	 * @param is InputSource containing the external configuration describing the content (and not structure) of this KTLSS.
	 * @param alphabet Alphabet to be used.
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	private KTLSS(InputSource is, Alphabet<Symbol> alphabet) throws ParserConfigurationException, SAXException, IOException {
		this(alphabet);

		// Parses XML Document (InputSource)
		SAXParser par=SAXParserFactory.newInstance().newSAXParser();
		par.parse(is,new xmlHandler());
	}

	/**
	 * Recursive function to set parents to nodes
	 * @param n Current node
	 */
	private void setParentsFrom(Node n) {
		for(Node c=n.child;c!=null;c=c.next) {
			setParentsFrom(c);
			c.parent=n;
		}
	}



	/**************** XMLHandler Class (PRIVATE) ****************/

	/**
	 * KTLSS-specific SAX handler extracting all the information of a KTLSS.
	 */
	private class xmlHandler extends SAXHandler
	{
		/**
		 * Instantiates a SAXHandler for this KTLSS;
		 */
		public xmlHandler() {
			super(null);
			dynamic=true;
			nodeList=new HashMap<Integer,Node>();
		}

		/**
		 * Reads the KTLSS definition from the external configuration and builds its node tree.
		 * @param uri StartElement URI.
		 * @param localName StartElement local Name.
		 * @param qName StartElement Qualified Name.
		 * @param attributes Element attributes.
		 * @throws SAXException 
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if(qName.compareTo("Node")==0) {
				Node node = addNodeIfNew(attributes.getValue("id"));
				node.symbol=addSymbolIfNew(attributes.getValue("symbol"));
				node.depth=Integer.parseInt(attributes.getValue("depth"));
				node.child=addNodeIfNew(attributes.getValue("child"));
				node.next=addNodeIfNew(attributes.getValue("next"));
				node.bNode=addNodeIfNew(attributes.getValue("bNode"));
				node.prob=getLogProb(attributes,"linProb","logProb");
				if(node.depth<maxDepth)
					node.bProb=getLogProb(attributes,"linBProb","logBProb");
			}
			else if(qName.compareTo("WFSA")==0) {
				if(!attributes.getValue("className").equals(KTLSS.class.getName()))
					throw new SAXParseException("Wrong className attribute in KTLSS descriptor: \"" + attributes.getValue("className") + "\"", getLocator());

				KTLSS.this.name=attributes.getValue("name");
				maxDepth=Integer.parseInt(attributes.getValue("maxDepth"));
				vocSize=1+Integer.parseInt(attributes.getValue("vocSize"));
				String s;
				if((s=attributes.getValue("pruneCount"))!=null) pruneCount=Integer.parseInt(s);
				if((s=attributes.getValue("growable"))!=null) growable=Boolean.parseBoolean(s);
			}
			else throw new SAXParseException("Unsupported XML element in KTLSS descriptor: \"" + qName + "\"", getLocator());
		}

		/**
		 * To Restore the dynamic status of the KTLSS after unserialization and create the parent links
		 */
		public void endDocument()
		{
			dynamic=false;
			setParentsFrom(rootNode);
		}

		/**
		 * private map 'sparse tree' structure with links (not alphabet)
		 */
		private Map<Integer,Node> nodeList;

		/**
		 * private function to create nodes from the id
		 * @param idString the id
		 * @return the corresponding node
		 */
		private Node addNodeIfNew(String idString) {
			if(idString==null) return null;
			int id=Integer.parseInt(idString);

			Node n=nodeList.get(id);
			if(n==null) nodeList.put(id,n=new Node(id));
			return n;
		}

		/**
		 * get prob from logarithmic or linear representation (linear preferred)
		 * @param att the att
		 * @param linName linear text
		 * @param logname logarithmic text
		 * @return log prob
		 */
		private double getLogProb(Attributes att, String linName, String logname) {
			String p;
			return (p=att.getValue(linName))!=null?
					Probability.lin2log(p):
						Probability.log2log(att.getValue(logname));
		}
	}

	/**************** End Public Functions (Unserialization) ****************/



	/**
	 * Returns a String XML representation of this KTLSS Topology.
	 * @return A String XML representation of this KTLSS Topology.
	 */
	@Override
	public String toXML() {
		StringBuilder sb=new StringBuilder();

		sb.append("<WFSA name=\""+getName()+"\" maxDepth=\""+maxDepth+"\" vocSize=\""+(vocSize-1)+"\" pruneCount=\""+pruneCount+"\" growable=\""+growable+"\" className=\""+getClass().getName()+"\">\n");

		for(Node x : activeNodes){
			sb.append("  <Node id=\""+String.valueOf(x.id));
			if(x.symbol!=null) sb.append("\" symbol=\""+x.symbol);
			sb.append("\" depth=\""+String.valueOf(x.depth));
			if(x.child!=null) sb.append("\" child=\""+String.valueOf(x.child.id));
			if(x.next!=null) sb.append("\" next=\""+String.valueOf(x.next.id));
			if(x.bNode!=null) sb.append("\" bNode=\""+String.valueOf(x.bNode.id));
			sb.append("\" linProb=\""+Probability.log2lin(x.prob));
			if(x.depth<maxDepth) sb.append("\" linBProb=\""+Probability.log2lin(x.bProb));
			sb.append("\"/>\n");
		}
		sb.append("</WFSA>\n");

		return sb.toString();
	}



	/**************** Training Functions ****************/

	/**
	 * Prepares a training step: all train counters are reset and, if growable, the KTLSS becomes dynamic.
	 * @param iniC Initial value of the expectation (only zero is supported).
	 */
	public void priorExpectation(double iniC) {
		if(iniC != 0)
			throw new UnsupportedOperationException("Cannot manage noncero init train count");
		
		if(growable) dynamic=true;

		for(Node n : activeNodes)
			n.trainCount=n.bTrainCount=0;
		for(Node n : activeNodes)
			n.trainCountN=n.bTrainCountN=0;
	}

	/**
	 * Adds Expectation for final State.
	 * @param inNode Source State.
	 * @param prob Final probability to add (fractional count of counts).
	 */
	public void addFinalExpectation	(	Node inNode, double prob){
		addExpectation(getTrans(inNode,finalSymbol),prob);
	}

	/**
	 * Adds Expectation for a transition. Also adjusts the KTLS depending on training data.
	 * @param tr The transition for which to add the expectation.
	 * @param prob probability to add (fractional count of counts).
	 */
	public void addExpectation(DefaultTransition<Node,Symbol> tr, double prob) {
		Node s=tr.source;
		Symbol sy=tr.symbol;

		if(!dynamic) {
			Node n=null;	
			for(n=null;;s=s.bNode)
			{
				if((n=searchChild(s,sy))!=null) break;
				s.bTrainCount+=prob;
				s.bTrainCountN++;
				if(s==rootNode) break;
			}
			if(n!=null) {
				n.trainCount+=prob;
				n.trainCountN++;
			}
			else {
				rootNode.trainCount+=prob;
				rootNode.trainCountN++;
			}

			return;
		}

		for(Node n=searchChild(s,sy);n!=rootNode;n=n.bNode) {
			n.trainCount+=prob;
			n.trainCountN++;
		}
		rootNode.trainCount+=prob;
		rootNode.trainCountN++;
	}

	/**
	 * Divides the counts of the children and the backoff of the specified node by their sum.
	 * @param n The node to normalize.
	 */
	private void normalizeProbabilities (Node n) {
		double p=n.bProb;
		for(Node y=n.child;y!=null;y=y.next)
			p+=y.prob;
		if(p==0) n.bProb=1.0;
		else n.bProb=Math.max(MINPROB,n.bProb/p);
		for(Node y=n.child;y!=null;y=y.next)
			y.prob=Math.max(MINPROB,y.prob/p);
	}

	private static final double MINPROB=1e-10;

	/**
	 * Normalizes the backoff probability of the Node. Differs depending on whether the node is the root.
	 * @param n The internal node to be normalized.
	 */
	private void normalizeBackoff (Node n) {
		double norma;
		if(n==rootNode) {
			norma=vocSize-1-alphabet.size();
			if(norma<1) {
				System.err.println("WARNING: vocSize ("+(vocSize-1)+") is lower or equal to the training vocabulary ("+alphabet.size()+")."+
						" Used vocSize is "+(2*alphabet.size()));
				norma=alphabet.size();
			}
		}
		else {
			norma=1;
			for(Node x=n.child;x!=null;x=x.next) {
				for(Node y=n.bNode.child;y!=null;y=y.next)
					if(y.symbol==x.symbol) {
						norma-=y.prob;
					}
			}
		}

		n.bProb=Math.max(MINPROB,n.bProb/norma);
	}

	private int pruneCount=1;

	private void pruneKTLS()
	{
		if(pruneCount>rootNode.trainCount)
			pruneCount=(int)rootNode.trainCount+1;
		doPrunig(rootNode);
		int id=0;
		for(Node x : activeNodes)
			x.id=id++;
	}

	private boolean doPrunig(Node n)
	{
		if(n.trainCount<pruneCount)
			return true; //terminal node
		Node x;
		for(x=n.child; x!=null;x=x.next) //backoff calculation 
		{
			if(doPrunig(x)) 
				n.bTrainCount+=x.trainCount;
			else
				break;
		}
		n.child=x;
		if(x!=null)
		{
			Node y=x;
			while(y.next != null)
				if(doPrunig(y.next))
				{
					n.bTrainCount+=y.next.trainCount;
					y.next=y.next.next;
				}
				else
					y=y.next;
		}
		return false;

	}

	private double GC=0.;

	public double getGopalakrishnanC() 
	{
		return 0.;
	}


	public void setGopalakrishnanC(double val) 
	{
		GC=val;
	}

	
	/**
	 * Returns the smallest Gopalakrishnan constant that brings every count of the node to at least 1.
	 */
	private double getGop(Node n)
	{
		double d,C=0.;
		if(n.depth<maxDepth && n.symbol!=finalSymbol)
		{
			if((d=(1-n.bTrainCount)/n.bProb)>C)
				C=d;
		}
			
		for(n=n.child ; n != null ; n=n.next)
		{
			if((d=(1-n.trainCount)/n.prob)>C)
				C=d;
		}
		return C;
	}

	private void doGopalakrishnan(Node n)
	{
		if(n.child==null) return;

		Node c=n.child;
		double d=0.;
		for(;c!=null;c=c.next)
			d+=c.prob=Probability.log2lin(c.prob);
		if(d==1.)
		{
			System.out.println(name+" Node "+n.id+" psum:"+d);
			System.out.println("  bProb was:"+n.bProb+" "+Probability.log2lin(n.bProb));
		}

		n.bProb=1-d;

		double C=n.bTrainCountN;

		for(c=n.child;c!=null;c=c.next)
			C+=c.trainCountN;  //holds the observers sum
		
		{
			C=Math.max(C,getGop(n));
		}
		
		for(c=n.child;c!=null;c=c.next)
			c.trainCount+=C*c.prob;
		n.bTrainCount+=C*n.bProb;
	}



	private Collection<Node> activeNodes = new AbstractCollection<Node>(){
		public int size() {
			return KTLSS.this.size;
		}

		public Iterator<Node> iterator() {
			return new Iterator<Node>() {
				Node next=rootNode;
				Stack<Node> st=new Stack<Node>();
				public void remove() {
					throw new UnsupportedOperationException();
				}

				public boolean hasNext() {

					return next!=null;
				}

				public Node next() {
					Node x=next;
					updateNext();
					return x;
				}

				private void updateNext() {
					if(next.child!=null) {
						st.push(next);
						next=next.child;
						return;
					}

					while(next.next==null && st.size()>0)
						next=st.pop();

					next=next.next;
				}
			};

		}

	};

	public void dumpSuffStats() {
		if(dynamic) {
			pruneKTLS();
			dynamic=false;
		}
		else for(Node x : activeNodes)
			doGopalakrishnan(x);

		for(Node x : activeNodes) {
			x.prob=x.trainCount;
			x.bProb=x.bTrainCount;
		}
		for(Node x : activeNodes) {
		  normalizeProbabilities(x);
		  normalizeProbabilities(x);
		}
		
		rootNode.prob=1.;
		for(int i=0;i<maxDepth;i++) 
			for(Node x : activeNodes)
			  if(x.depth==i)
			      normalizeBackoff(x);
			

		for(Node x : activeNodes) {
			x.prob=Probability.lin2log(x.prob);
			x.bProb=Probability.lin2log(x.bProb);
		}
	}



	public static String getManPage () {
		return new ManPage(
				KTLSS.class,
				"create/modify a KTLSS language model",
				"[-gG] [-n name] [-N nGram] [-p pruneCount] [-v vocSize] [URL]",
				"-g","Turn off the growable property",
				"-G","Turn on the growable property (default). The KTLSS topology will grow up during training",
				"-n name","The name of the KTLSS",
				"-N nGram","N value of ngrams",
				"-p pruneCount","Minimum number of counts for not pruning (1 or lower for no pruning)",
				"-v vocSize","Estimated size of vocabulary",
				"URL","Locator of an existing KTLSS").toString();
	}
	
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		GetOpt g = new GetOpt(args,"gGn:N:v:p:");
		Boolean grow=null;
		Integer maxDepth=null;
		String name=null;
		Integer vocSize=null;
		Integer pruneCount=null;
		int c;
		try{
			while ((c = g.getOpt()) != -1)
				switch(c) {
				case 'g':
					grow=false;
					break;
				case 'G':
					grow=true;
					break;
				case 'n':
					name=g.getOptArg();
					break;
				case 'N':
					maxDepth=Integer.parseInt(g.getOptArg());
					break;
				case 'v':
					vocSize=Integer.parseInt(g.getOptArg());
					break;
				case 'p':
					pruneCount=Integer.parseInt(g.getOptArg());
					break;
				}
		}catch(NumberFormatException ex) {
			throw new SyntaxError("Wrong number format \""+g.getOptArg()+"\"");
		}
		
		args=g.getMaxArgs(1);

		KTLSS ktlss=null;
		if(args.length==1)
			ktlss=new KTLSS(new InputSource(args[0]),null);
		else {
			ktlss=new KTLSS((Alphabet<Symbol>)null);
			ktlss.name="noName";
			ktlss.growable=true;
			ktlss.maxDepth=3;
			ktlss.pruneCount=1;
			ktlss.vocSize=1;
			Node n=ktlss.new Node();
			n.prob=0;
			n.bProb=0;
		}

		if(grow!=null)
			ktlss.growable=grow;
		if(name!=null)
			ktlss.name=name;
		if(maxDepth!=null)
			ktlss.maxDepth=maxDepth;
		if(vocSize!=null)
			ktlss.vocSize=1+vocSize;
		if(pruneCount!=null)
			ktlss.pruneCount=pruneCount;

		
		XML.write(ktlss.toXML());
	}
}
