/*
 * Removes a fixed number of data items from the start and from the end of every stream, while
 * passing StreamBegin and StreamEnd markers through. Items after the first discardAtBegin are
 * pushed into a CircularFullBuffer sized by discardAtEnd. Only what its add call hands back is
 * written, so the last items of a stream can be held back and never emitted. The buffer and the
 * index reset at each StreamBegin.
 */
package edu.talnotec.sautrela.engine.util;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class StreamTrimmer extends AbstractProcessor {
  
  // ***********************
  // Bean Public Methods
  // ***********************
  
    private int discardAtBegin = 0;

    public int getDiscardAtBegin () {
      return discardAtBegin;
    }

    /**
     * Negative counts are refused at set time, so process() can use both values directly, as a
     * counter bound and as a buffer size.
     */
    public void setDiscardAtBegin (int discardAtBegin) {
      if (discardAtBegin < 0) {
        throw new UnsupportedOperationException("discartAtBegin cannot be negative");
      } else {
        this.discardAtBegin = discardAtBegin;
      }
    }

    private int discardAtEnd = 0;

    public int getDiscardAtEnd () {
      return discardAtEnd;
    }

    public void setDiscardAtEnd (int discardAtEnd) {
      if (discardAtEnd < 0) {
        throw new UnsupportedOperationException("discartAtEnd cannot be negative");
      } else {
        this.discardAtEnd = discardAtEnd;
      }
    }

  // ***********************
  // Processor interface implementation
  // ***********************

  @Override
  public void process (Buffer in, Buffer out) throws DataProcessorException {

    Data d = null;
    // Built once per run from discardAtEnd, so changing the property during a run has no effect
    // until the next process() call.
    CircularFullBuffer<Data> dataBuffer = new CircularFullBuffer<>(discardAtEnd);
    // Position of the current data item within its stream, with markers excluded.
    int index = 0;

    while ((d = in.read()) != Data.EOS) {
      if (d instanceof StreamBegin) {
        // Items still held from the previous stream are dropped here instead of being written.
        dataBuffer.clear();
        index = 0;
      } else if (d instanceof StreamEnd) {
        // Do nothing
      } else {
        // Uses post-increment: with discardAtBegin 2, the items at index 0 and 1 are skipped and
        // index 2 is the first one kept.
        if (index++ >= discardAtBegin) {
          // A null return means the item is being held back. Otherwise the returned item, which
          // can be a different one from the item just added, is written in its place.
          if ((d = dataBuffer.add(d)) == null) continue;
        } else {
          continue;
        }
      }
  
      out.write(d);
      
    }
    
    // d is Data.EOS once the loop ends.
    out.write(d);

  }

// ***********************
//  BeanInfo Utility Methods
// ***********************

  @Override
  public void editBeanInfo (BeanInfo info) {
    
    info.getBeanDescriptor().setShortDescription(
      "Trims vectorial data from an index (inclusive) to another one (exclusive).\n"
    );

    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      switch (pd.getName()) {
        case "discardAtBegin":
          pd.setShortDescription("number of Data frames to discard at the beginning.");
          break;
        case "discardAtEnd":
          pd.setShortDescription("number of Data frames to discard at the end.");
          break;
      }
    }
  }
  
}
