/*
 * Passes every Data item through unchanged while checking stream integrity. On the first problem
 * it stops the pipeline with a DataProcessorException that reports where the problem was found. It
 * rejects null items, null payloads, NaN or infinite doubles, unknown Data types, and
 * StreamBegin/StreamEnd markers that do not alternate. It also rejects an EOS reached inside an
 * open stream.
 */
package edu.talnotec.sautrela.engine.util;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.data.StringData;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class StreamTester extends AbstractProcessor {
  
  /**
   * Position counters read by error(). They are fields that process() never resets, so a second
   * run on the same instance keeps counting from the earlier totals.
   */
  private Data lastData = null;
  private StreamBegin lastStreamBegin = null;
  private long dataCount = 0, streamCount = 0, streamDataCount = 0;
  
  /**
   * Always throws, so callers never continue past it. The report captures the counters and the
   * last good item at the moment of failure.
   */
  private void error(String msg, Data errorData) throws DataProcessorException {
    throw new DataProcessorException(
      "StreamTester ERROR: "     + msg             + "\n" +
      "  dataCount: "            + dataCount       + "\n" +
      "  streamCount: "          + streamCount     + "\n" +
      "  streamDataCount: "      + streamDataCount + "\n" +
      "  lastStreamBegin: "      + lastStreamBegin + "\n" +
      "  errorData: "            + errorData       + "\n" +
      "  lastData: "             + lastData        + "\n"
    );
  }
  
  @Override
  public void process (Buffer in, Buffer out) throws DataProcessorException {

    Data d = null;
    // Local to one run: true between a StreamBegin and its StreamEnd.
    boolean isStreamStarted = false;

    while ((d = in.read()) != Data.EOS) {

      // Counts every item before EOS, markers included, so the first item shows as dataCount 1 in
      // a report.
      dataCount++;

      if (d == null) {
        error("Null Data", d);
      } else if (d instanceof DoubleData) {
        streamDataCount++;
        double[] v = ((DoubleData) d).value;
        if (v == null) {
          error("Null value in DoubleData", d);
        } else {
          // Each element is checked, so a single bad value anywhere in the vector fails the whole
          // item.
          for (int i = 0; i < v.length; i++) {
            if (Double.isInfinite(v[i])) {
              error("Infinite value in DoubleData", d);
            }
            if (Double.isNaN(v[i])) {
             error("NaN value in DoubleData", d);
            }
          }
        }
      } else if (d instanceof IntData) {
        streamDataCount++;
        // Only the array reference is checked, since int values cannot be NaN or infinite.
        int[] v = ((IntData) d).value;
        if (v == null) {
          error("Null value in IntData", d);
        }
      } else if (d instanceof StringData) {
        streamDataCount++;
        if (((StringData) d).value == null) {
          error("Null value in StringData", d);
        }
      } else if (d instanceof StreamBegin) {
        lastStreamBegin = (StreamBegin) d;
        // The counters are updated before the nesting check, so a report about a nested
        // StreamBegin already shows it as lastStreamBegin and counts it in streamCount.
        streamDataCount = 0;
        streamCount++;
        if (isStreamStarted) {
          error("StreamBegin found in an unfinished Stream", d);
        } else {
          isStreamStarted = true;
        }
      } else if (d instanceof StreamEnd) {
        if (!isStreamStarted) {
          error("StreamEnd found without started Stream", d);
        } else {
          isStreamStarted = false;
        }
      } else {
        error("Unkown Data", d);
      }

      // Reached only when no error was thrown, so lastData is the last valid item and nothing
      // invalid is forwarded.
      lastData = d;
      out.write(d);

    }

    if (isStreamStarted) {
      // d is Data.EOS here, and that is what the report shows as errorData.
      error("EOS found in an unfinished Stream", d);
    }

    out.write(d);
    
  }

  // ***********************
  // BeanInfo Utility Methods
  // ***********************

  @Override
  public void editBeanInfo (BeanInfo info) {

    info.getBeanDescriptor().setShortDescription("Does an integrity test of the Data Streams");

    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
    }
  }
}
