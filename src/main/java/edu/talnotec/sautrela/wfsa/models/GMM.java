package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.util.RandomFactory;
import edu.talnotec.sautrela.util.SAXHandler;
import edu.talnotec.sautrela.util.XMLBuilder;
import edu.talnotec.sautrela.wfsa.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A Gaussian Mixture Model of diagonal Gaussians. <br />
 * Includes Maximum A Posteriori (MAP) re-estimation of weights, means and variances. <br />
 * XML: <tt>&lt;GMM name dim size [trainWeight] [splitIfOrphan]&gt;</tt> holding <tt>size</tt>
 * <tt>&lt;Gaussian name weight mean var [varFloor] [trainMean] [trainVar]/&gt;</tt>, vectors as
 * space separated numbers, weights linear (kept as logarithms inside).
 *
 * @see Gaussian
 * @see GMMTrainer
 */
public class GMM {

  private String name ;
  private int dim ;
  private Gaussian[] gauss = new Gaussian[0] ;
  private double[] logWeight = new double[0] ; // log of the mixture weights
  private boolean trainWeight = true, splitIfOrphan = false ;
  private final Random R = RandomFactory.newRandom();

  /**
   * An empty GMM, to be read with {@link #startElement}.
   */
  public GMM(){}

  /**
   * Loads a GMM from its XML document.
   */
  public GMM( InputSource is ) throws ParserConfigurationException, SAXException, IOException{
    SAXParserFactory.newInstance().newSAXParser().parse(is, new SAXHandler(null){
      @Override
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
        if( !GMM.this.startElement(this, qName, attributes) )
          throw new ParseException("Unknown element name: \""+qName+"\"");
      }
    });
  }

  public String getName(){ return name; }
  public int size(){ return gauss.length; }

  /**
   * A false flag keeps the weights at re-estimation.
   */
  public void setTrainWeight(boolean flag){ trainWeight = flag; }
  /**
   * A false flag keeps the means at re-estimation.
   */
  public void setTrainMean(boolean flag){ for(Gaussian g : gauss) g.setTrainMean(flag); }
  /**
   * A false flag keeps the variances at re-estimation.
   */
  public void setTrainVar(boolean flag){ for(Gaussian g : gauss) g.setTrainVar(flag); }
  /**
   * A true flag replaces, at re-estimation, every Gaussian that got no count by a split of the
   * heaviest one.
   */
  public void setSplitIfOrphan(boolean flag){ splitIfOrphan = flag; }

  /**
   * Returns a copy of this GMM, without statistics.
   */
  @Override
  public GMM clone(){
    GMM m = new GMM();
    m.name = name; m.dim = dim; m.trainWeight = trainWeight; m.splitIfOrphan = splitIfOrphan;
    m.topN = topN; m.logWeight = logWeight.clone();
    m.gauss = new Gaussian[gauss.length];
    for(int i=0 ; i<gauss.length ; i++) m.gauss[i] = gauss[i].clone();
    return m;
  }

  /**
   * Resizes the GMM. Growing splits the heaviest Gaussians, shrinking drops the lightest ones.
   *
   * @param gNum new number of Gaussians, 0 keeps it
   * @param dim new dimension, 0 keeps it
   */
  public void resize( int gNum, int dim ){
    if(dim > 0){
      this.dim = dim;
      for(Gaussian g : gauss) g.resize(dim);
    }
    if(gNum <= 0) return;
    while(gauss.length > gNum){
      int j = 0;
      for(int i=1 ; i<gauss.length ; i++) if(logWeight[i] < logWeight[j]) j = i;
      for(int i=j+1 ; i<gauss.length ; i++){ gauss[i-1] = gauss[i]; logWeight[i-1] = logWeight[i]; }
      gauss = Arrays.copyOf(gauss, gauss.length-1);
      logWeight = Arrays.copyOf(logWeight, gauss.length);
      double sum = 0;
      for(double w : logWeight) sum += Math.exp(w);
      for(int i=0 ; i<gauss.length ; i++) logWeight[i] -= Math.log(sum);
    }
    for(int i=gauss.length ; i<gNum ; i++){
      gauss = Arrays.copyOf(gauss, i+1);
      logWeight = Arrays.copyOf(logWeight, i+1);
      logWeight[i] = Double.NEGATIVE_INFINITY;
      splitHeaviest(i);
    }
  }

  /**
   * Puts at index i a split of the heaviest Gaussian; both share its weight and the weight at i.
   */
  private void splitHeaviest( int i ){
    int h = i == 0 ? 1 : 0;
    for(int j=0 ; j<gauss.length ; j++) if(j != i && logWeight[j] > logWeight[h]) h = j;
    gauss[i] = gauss[h].split();
    logWeight[i] = logWeight[h] = Math.log((Math.exp(logWeight[h]) + Math.exp(logWeight[i])) / 2);
  }

  /**
   * Returns log w_i + log N(x; mean_i, var_i) for every Gaussian i.
   */
  private double[] score( double[] x ){
    double[] lp = new double[gauss.length];
    for(int i=0 ; i<lp.length ; i++) lp[i] = logWeight[i] + gauss[i].getProb(x);
    return lp;
  }

  private static double max( double[] v ){
    double m = Double.NEGATIVE_INFINITY;
    for(double d : v) if(d > m) m = d;
    return m;
  }

  /**
   * Gets the log-probability for x: log sum_i w_i N(x; mean_i, var_i).
   *
   * @param x observation's data
   */
  public double getLogProb( double[] x ){
    double[] lp = score(x);
    double m = max(lp), sum = 0;
    for(double d : lp) sum += Math.exp(d - m);
    return m + Math.log(sum);
  }

  /**
   * Draws a vector: a Gaussian drawn by weight, then a vector of that Gaussian.
   */
  public double[] getRandomData(){ return gauss[Util.getRandomProbIndex(logWeight, R)].getRandomData(); }

  // Estimation sufficient statistics
  private double[] count ;
  private double logProb ;
  private int topN ;

  /**
   * Initializes prior estimation. The prior is mapCount frames drawn from the current model: each
   * Gaussian gets mapCount*w_i as count and as Gaussian.priorExpectation's count.
   *
   * @param mapCount MAP prior count, 0 for Maximum Likelihood
   * @param topN number of best Gaussians updated by addExpectationFast, 0 (or size) for all
   */
  public void priorExpectation( double mapCount, int topN ){
    this.topN = (topN <= 0 || topN >= gauss.length) ? gauss.length : topN;
    logProb = 0;
    count = new double[gauss.length];
    for(int i=0 ; i<gauss.length ; i++){
      count[i] = mapCount * Math.exp(logWeight[i]);
      gauss[i].priorExpectation(count[i]);
    }
  }

  /**
   * Increments sufficient statistics of all Gaussians with their posterior probabilities.
   *
   * @param x observation's data
   * @param weight occupation probability of x
   */
  public void addExpectation( double[] x, double weight ){ addExpectation(x, weight, gauss.length); }

  /**
   * Increments sufficient statistics of the topN best scored Gaussians with their posterior
   * probabilities among them, and adds the log-probability of x to the training log-probability.
   *
   * @param x observation's data
   */
  public void addExpectationFast( double[] x ){ logProb += addExpectation(x, 1.0, topN); }

  /**
   * Adds the posteriors, normalized among the n best Gaussians (ties may add more), times weight.
   *
   * @return the log-probability of x
   */
  private double addExpectation( double[] x, double weight, int n ){
    double[] lp = score(x);
    double m = max(lp), sum = 0, sel = 0;
    double th = Double.NEGATIVE_INFINITY;
    if(n < lp.length){
      double[] s = lp.clone();
      Arrays.sort(s);
      th = s[lp.length - n];
    }
    for(int i=0 ; i<lp.length ; i++){
      double e = Math.exp(lp[i] - m);
      sum += e;
      if(lp[i] >= th) sel += e;
    }
    for(int i=0 ; i<lp.length ; i++)
      if(lp[i] >= th){
        double p = weight * Math.exp(lp[i] - m) / sel;
        count[i] += p;
        gauss[i].addExpectation(x, p);
      }
    return m + Math.log(sum);
  }

  /**
   * Merges the statistics of the clones into this GMM and re-estimates it. A Gaussian that got no
   * count keeps its parameters, or is replaced by a split of the heaviest one if splitIfOrphan.
   *
   * @param clones clones of this GMM that called priorExpectation, or an empty array
   * @return the training log-probability of this GMM and its clones (from addExpectationFast)
   */
  public double dumpSuffStats( GMM[] clones ){
    Gaussian[] gc = new Gaussian[clones.length];
    double total = 0;
    for(GMM c : clones) logProb += c.logProb;
    for(int i=0 ; i<gauss.length ; i++){
      for(int k=0 ; k<clones.length ; k++){
        count[i] += clones[k].count[i];
        gc[k] = clones[k].gauss[i];
      }
      if(count[i] > 0) gauss[i].dumpSuffStats(gc);
      total += count[i];
    }
    for(int i=0 ; i<gauss.length ; i++){
      if(trainWeight) logWeight[i] = Math.log(count[i] / total);
      if(splitIfOrphan && count[i] == 0) splitHeaviest(i);
    }
    return logProb;
  }

  /**
   * Appends the XML of this GMM, for instance inside another document.
   */
  public void toXML( XMLBuilder xb ){
    xb.openElement("GMM", "name",name, "dim",dim, "size",gauss.length, "trainWeight",trainWeight, "splitIfOrphan",splitIfOrphan);
    for(int i=0 ; i<gauss.length ; i++){
      Gaussian g = gauss[i];
      xb.appendElement("Gaussian", "name",g.getName(), "weight",Math.exp(logWeight[i]), "mean",DoubleData.valueText(g.getMean()),
          "var",DoubleData.valueText(g.getVar()), "varFloor",DoubleData.valueText(g.getVarFloor()), "trainMean",g.isTrainMean(), "trainVar",g.isTrainVar());
    }
    xb.closeElement();
  }

  /**
   * Saves the GMM to an XML representation that gives this GMM when loading.
   */
  public String toXML(){
    XMLBuilder xb = new XMLBuilder();
    toXML(xb);
    return xb.toString();
  }

  private double[] parseVector( SAXHandler h, String name, Attributes attributes ) throws SAXException{
    String v = h.parse(name, attributes);
    try{
      String[] s = v.trim().split("\\s+");
      double[] d = new double[s.length];
      for(int i=0 ; i<s.length ; i++) d[i] = Double.parseDouble(s[i]);
      return d;
    }catch( NumberFormatException ex ){
      throw h.new ParseException("Wrong double format: \""+v+"\" for attribute \""+name+"\"");
    }
  }

  /**
   * Reads a GMM or Gaussian element of this GMM, for instance inside another document.
   *
   * @param h the document's handler, for attributes and error locations
   * @return false if qName is neither GMM nor Gaussian
   */
  public boolean startElement( SAXHandler h, String qName, Attributes attributes ) throws SAXException{
    if(qName.equals("GMM")){
      name = attributes.getValue("name");
      dim = h.parseInt("dim", attributes);
      gauss = new Gaussian[0];
      logWeight = new double[h.parseInt("size", attributes)];
      trainWeight = !"false".equals(attributes.getValue("trainWeight"));
      splitIfOrphan = "true".equals(attributes.getValue("splitIfOrphan"));
    }
    else if(qName.equals("Gaussian")){
      int i = gauss.length;
      gauss = Arrays.copyOf(gauss, i+1);
      logWeight[i] = Math.log(parseVector(h, "weight", attributes)[0]);
      gauss[i] = new Gaussian(attributes.getValue("name"), parseVector(h, "mean", attributes), parseVector(h, "var", attributes),
          attributes.getValue("varFloor") == null ? new double[dim] : parseVector(h, "varFloor", attributes),
          !"false".equals(attributes.getValue("trainMean")), !"false".equals(attributes.getValue("trainVar")));
    }
    else return false;
    return true;
  }
}
