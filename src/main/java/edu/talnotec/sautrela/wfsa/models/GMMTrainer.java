package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.util.GUI;
import edu.talnotec.sautrela.util.XML;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Trains a GMM from Data stream
 * @see GMM
 */
public class GMMTrainer extends AbstractProcessor{

  /**
   * The default is the dialog marker, so process opens a file chooser unless a concrete locator
   * has been set.
   */
  private URL modelURL = GUI.FileOpenDialogURL ;
  private File outputFile = new File("out.gmm");
  private double mapCount = 0;
  private int topN = 0;
  private int threadNumber = Math.max(1, Runtime.getRuntime().availableProcessors()-1) ;
  private int chunkSize = 300;
  
  public int getChunkSize() {
    return chunkSize;
  }

  public void setChunkSize(int chunkSize) {
    this.chunkSize = chunkSize;
  }

  public int getThreadNumber() {
    return threadNumber;
  }

  public void setThreadNumber(int threadNumber) {
    this.threadNumber = threadNumber;
  }

  /**
   * Get the trained GMM's <tt>outputFile</tt>.
   * @return trained GMM's file
   */
  public File getOutputFile(){ return outputFile ; }
  /**
   * Set the trained GMM's <tt>outputFile</tt>.
   * @param file trained GMM's filename
   */
  public void setOutputFile(File file){ 
    this.outputFile = file; 
  }


  /**
   * Get the GMM's <tt>modelURL</tt>.
   * @return GMM's URL
   */
  public URL getModelURL(){ return modelURL ; }

  /**
   * Set the GMM's <tt>modelURL</tt>.
   * @param url to new GMM
   */
  public void setModelURL(URL url) throws DataProcessorException { 
    modelURL = url ; 
  }

  public double getMapCount() {
    return mapCount;
  }

  public void setMapCount(double mapCount) {
    this.mapCount = mapCount;
  }

  /**
   * Get <tt>topN</tt>.
   * @return topN
   */
  public int getTopN(){ return topN ; }

  /**
   * Set <tt>topN</tt>.
   * @param topN of new value
   */
  public void setTopN(int topN){ this.topN = topN; }


  /**
   * Trains the GMM.
   * @param in DoubleData observations' input buffer (adaptation frames)
   * @param out reparsed buffer (out frames)
   * @throws DataProcessorException if an error occurs during processment
   */
  @Override
  public void process( Buffer in, Buffer out ) throws DataProcessorException{
    
    // Only the dialog marker triggers a chooser. A null result means nothing was chosen and aborts
    // training.
    modelURL = GUI.openDialogIfNeeded( modelURL, " Select Target GMM File", "GMM Files (*.gmm)", new String[]{"gmm"});
    if ( modelURL == null ) 
      throw new DataProcessorException("No GMM File selected") ;
    
    GMM gmm = null;
    try{
      // The model is reloaded from modelURL on every call, so each run starts from that file and
      // not from an earlier output.
      gmm = new GMM(new InputSource(modelURL.toString()));
      System.gc();
    }catch( ParserConfigurationException | IOException ex){
      throw new DataProcessorException( ex ) ;
    }catch( SAXException ex){
      // Unwraps the nested cause when the SAX error carries one; otherwise only its message
      // survives.
      if( ex.getException() != null )
        throw new DataProcessorException( ex.getException() ) ;
      else
        throw new DataProcessorException( ex.getMessage() ) ;
    }
    
    // There is one queue and one trainer thread per threadNumber. Thread 0 updates the loaded gmm
    // and every other thread updates its own clone.
    Thread[] thread = new Thread[this.threadNumber];
    BlockingQueue<List<DoubleData>>[] threadedQueue = new BlockingQueue[this.threadNumber];
    for(int i = 0; i<this.threadNumber; i++)
      threadedQueue[i] = new ArrayBlockingQueue<>( 100, false );
    // Only threadNumber-1 clones are needed, because thread 0 works on gmm itself.
    GMM[] clones = new GMM[thread.length-1];
    // The MAP prior count goes into gmm only. Clones restart with a zero count (below), so the
    // prior is counted once when clones are merged.
    gmm.priorExpectation(this.mapCount,this.topN);
    for(int i=0; i<this.threadNumber; i++){
      if(i > 0){
        GMM clone = gmm.clone();
        clones[i - 1] = clone;
        clone.priorExpectation(0,this.topN);
      }
        
      // every thread it will update his own copy of the gmm
      thread[i] = new trainerThread(i==0?gmm:clones[i - 1],threadedQueue[i]);
      thread[i].start();
    }
    Data d = null;
    // Frames are grouped into chunks of chunkSize, so each queue hand-off carries many vectors at
    // a time.
    List<DoubleData> ddList = new ArrayList<>(this.chunkSize);
    try{
      int i=0;
      while( (d=in.read()) != Data.EOS ){
        if( d instanceof DoubleData ){
          ddList.add((DoubleData)d);
          if(ddList.size() >= this.chunkSize){
            // Chunks go round-robin across the queues. put blocks while the target queue holds 100
            // chunks, which stalls reading until that thread catches up.
            threadedQueue[i++ % this.threadNumber].put( ddList ); // assign the data to an specific thread
            ddList = new ArrayList<>(this.chunkSize);
          }
        }
        // Every item, DoubleData or not, is forwarded unchanged as it is read, while training is
        // still running.
        out.write(d);
      }
      // Flushes the last partial chunk. An empty list is never queued.
      if(!ddList.isEmpty())
        threadedQueue[i++ % this.threadNumber].put( ddList );
      out.write( d ); // write EOS
      // threadNumber consecutive indices reach each queue exactly once. Because queues are FIFO,
      // each thread sees its finalizer only after all of its chunks.
      for ( Thread t : thread ) // send finalizers to all threads
        threadedQueue[i++ % this.threadNumber].put( finalizer );
      // Every thread must finish before merging, or a clone could still be adding statistics.
      for ( Thread t : thread ) // wait for all threads are finished
        t.join();
    }catch( InterruptedException | DataProcessorException ex ){
      // The trainer threads are released before the failure is passed on.
      for ( Thread t : thread ) t.interrupt();
      throw ex instanceof DataProcessorException ? (DataProcessorException) ex : new DataProcessorException( ex );
    }
    
    // merges the statistics of the clones into gmm and re-estimates it
    double logProb = gmm.dumpSuffStats( clones ); 
    System.out.println( "GMM Train logProb: " + (float)logProb );

    try{
      XML.write(outputFile, gmm.toXML() );
    }catch(IOException e){
      throw new DataProcessorException("Cannot write GMM to file "+outputFile, e );
    }
  }
  
  /**
   * Sentinel that tells a trainer thread to stop
   */
  private static final List<DoubleData> finalizer = new ArrayList<DoubleData>() ;
  
  /**
   * Drains one queue into its own GMM, so no statistics are shared between threads while training.
   */
  private class trainerThread extends Thread{
    
    GMM gmm ;
    BlockingQueue<List<DoubleData>> ddListQueue ;
    
    public trainerThread(GMM gmm, BlockingQueue<List<DoubleData>> ddListQueue){
      this.gmm = gmm;
      this.ddListQueue = ddListQueue;
    }
    
    @Override
    public void run(){
      try{
        List<DoubleData> list;
        // The stop test compares identity with the finalizer instance, not emptiness.
        while( (list = ddListQueue.take()) != finalizer)
          for ( DoubleData x : list )
            gmm.addExpectationFast( x.value );
      }catch( InterruptedException ex ){ }   // released by process after a failure, which it reports
    }

  }
  
  
  /**
   * GUI help
   */
  @Override
  public void editBeanInfo(BeanInfo info){
    info.getBeanDescriptor().setShortDescription( "A Gaussian Mixture Model Trainer." ) ;

    for(PropertyDescriptor pd : info.getPropertyDescriptors()){
      switch( pd.getName() ){
        case "modelURL"    : pd.setShortDescription("locator of the GMM to re-estimate or \""+GUI.FileOpenDialogURL+"\" for a File Open Dialog"); break;
        case "mapCount"     : pd.setShortDescription("initial posterior probability count for MAP training"); break;
        case "outputFile"   : pd.setShortDescription("pathname for the trained GMM"); break;
        case "threadNumber" : pd.setShortDescription("mumber of threads for parallel computation. Default is set to Runtime.getRuntime().availableProcessors()-1, or 1 on a single processor"); break;
        case "chunkSize"    : pd.setShortDescription("size (number of vectors) of data chunks for parallel computation"); break;
        case "topN"    : pd.setShortDescription("mumber of gaussians for fast scoring, or 0 for no fast scoring"); break;
      }
    }
  }
}
