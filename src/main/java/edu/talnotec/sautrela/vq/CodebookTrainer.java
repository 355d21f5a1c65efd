/*
 * Copies every input item to the output and keeps the vector values of the DoubleData items, then
 * trains a ClusterSet codebook on those vectors and writes the codebook's stream after the data,
 * ahead of the end-of-stream marker. In incremental mode an empty codebook is first seeded with
 * the data mean, and splitting alternates with training while it has fewer than cdbkSize
 * codewords. Otherwise cdbkSize random data vectors seed it and it is trained once. The bean
 * properties must be set before process runs, and editBeanInfo describes them.
 */
package edu.talnotec.sautrela.vq;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.util.RandomFactory;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Trains a codebook on the DoubleData of its input, which it passes on, followed by the codebook
 * as a further stream.
 */
public class CodebookTrainer extends AbstractProcessor {

// ***********************
// Bean Public Methods
// ***********************

  private int cdbkSize = 16;

  public int getCdbkSize () {
    return cdbkSize;
  }

  public void setCdbkSize (int cdbkSize) {
    this.cdbkSize = cdbkSize;
  }

  private boolean incremental = true;

  public boolean isIncremental () {
    return incremental;
  }

  public void setIncremental (boolean incremental) {
    this.incremental = incremental;
  }

  private double delta = 1E-10;

  public double getDelta () {
    return delta;
  }

  public void setDelta (double delta) {
    this.delta = delta;
  }

  private int maxIter = 100;

  public int getMaxIter () {
    return maxIter;
  }

  public void setMaxIter (int maxIter) {
    this.maxIter = maxIter;
  }

  private boolean enhancedLBG = false;

  public boolean isEnhancedLBG () {
    return enhancedLBG;
  }

  public void setEnhancedLBG (boolean enhancedLBG) {
    this.enhancedLBG = enhancedLBG;
  }

  private URL initCdbk = null;

  public URL getInitCdbk () {
    return initCdbk;
  }

  public void setInitCdbk (URL initCdbk) {
    this.initCdbk = initCdbk;
  }

  private File finalCdbk = null;

  public File getFinalCdbk () {
    return finalCdbk;
  }

  public void setFinalCdbk (File finalCdbk) {
    this.finalCdbk = finalCdbk;
  }

  private boolean binaryCdbk = true;

  public boolean isBinaryCdbk () {
    return binaryCdbk;
  }

  public void setBinaryCdbk (boolean binaryCdbk) {
    this.binaryCdbk = binaryCdbk;
  }

// ***********************
// Processor interface implementation
// ***********************

  @Override
  public void process (Buffer in, Buffer out) throws DataProcessorException {

    List<double[]> data = new ArrayList<>();
    Data d = null;

    // The loop leaves Data.EOS in d, which is written only at the end, so the codebook follows the
    // data within the same output before the end marker.
    while ((d = in.read()) != Data.EOS) {
      if (d instanceof DoubleData) {
        data.add(((DoubleData) d).value);
      }
      out.write(d);
    }

    // binaryCdbk selects the dump format both for reading the initial codebook here and for
    // writing the final one.
    ClusterSet cs = initCdbk == null ? new ClusterSet() : new ClusterSet(initCdbk, binaryCdbk);
    Random rnd = RandomFactory.newRandom();

    if (incremental) {
      // A non-empty loaded codebook is trained as it stands, with no mean seed.
      if (cs.size() == 0) {
        cs.addMean(data);
      }
      train(cs, data, rnd);
      // If the codebook already has cdbkSize or more codewords, this loop never runs and only the
      // first training applies.
      while (cs.size() < cdbkSize) {
        cs.split(data, cdbkSize, rnd);
        train(cs, data, rnd);
      }
    } else {
      cs.addRandom(data, cdbkSize, rnd);
      train(cs, data, rnd);
    }

    // The dump is written before the codebook is streamed, so a failing dump stops the stream
    // before any codeword goes out.
    if (finalCdbk != null) {
      cs.dumpCodebook(finalCdbk, binaryCdbk);
    }

    for (Data c : cs.toStream()) {
      out.write(c);
    }
    out.write(d);

  }

  /**
   * LBG, then, for the enhanced LBG, codeword shifts each followed by LBG while a shift lowers
   * the distortion (at most maxIter times).
   */
  private void train (ClusterSet cs, List<double[]> data, Random rnd) {
    cs.lbg(data, delta, maxIter);
    // The && short-circuits, so shift is never called unless enhancedLBG is true. The loop ends
    // when a shift returns false or after maxIter shifts, each followed by a fresh LBG run. For
    // example, with maxIter 100 there are at most 101 LBG runs.
    for (int i = 0; enhancedLBG && i < maxIter && cs.shift(data, rnd); i++) {
      cs.lbg(data, delta, maxIter);
    }
  }

// ***********************
//  BeanInfo Utility Methods
// ***********************

  @Override
  public void editBeanInfo (BeanInfo info) {

    info.getBeanDescriptor().setShortDescription(
      "Trains a codebook (LBG or enhanced LBG) on the vectorial data, which is passed on followed by the codebook as a new stream.\n"
    );

    // Properties not named in this switch keep their default descriptions.
    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      switch (pd.getName()) {
        case "cdbkSize":
          pd.setShortDescription("number of codewords to train.");
          break;
        case "incremental":
          pd.setShortDescription("if true, the codebook grows by splitting codewords until cdbkSize; otherwise, it is filled up with random data vectors.");
          break;
        case "delta":
          pd.setShortDescription("LBG stops when the relative change of distortion is below delta.");
          break;
        case "maxIter":
          pd.setShortDescription("maximum number of LBG iterations.");
          break;
        case "enhancedLBG":
          pd.setShortDescription("if true, the enhanced LBG moves codewords of low utility to clusters of high utility.");
          break;
        case "initCdbk":
          pd.setShortDescription("the locator of the initial codebook dump; none (or an empty codebook) starts from the data.");
          break;
        case "finalCdbk":
          pd.setShortDescription("the pathname of the dump where the final codebook is written, if any.");
          break;
        case "binaryCdbk":
          pd.setShortDescription("if false, codebook dumps are in text mode.");
          break;
      }
    }
  }

}
