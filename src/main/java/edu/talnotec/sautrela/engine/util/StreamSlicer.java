/*
 * Cuts each incoming data stream into consecutive streams of streamLength items. Only non-marker
 * Data items are counted, and every slice is wrapped in the most recent StreamBegin and a
 * StreamEnd. With discardTail off, a last slice shorter than streamLength is kept and closed by
 * the input's own StreamEnd. With discardTail on, items are buffered and only full slices are
 * written, so leftovers are dropped. Data.EOS is forwarded at the end.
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
import java.util.ArrayList;

public class StreamSlicer extends AbstractProcessor {

// ***********************
// Processor interface implementation
// ***********************
	
  @Override
  public void process(Buffer in, Buffer out) throws DataProcessorException {

    // lastDSB holds the StreamBegin of the current input stream, and that same object heads every
    // slice. myEnd is a single StreamEnd instance reused to close every generated slice.
    Data d = null, lastDSB = null;
    StreamEnd myEnd = new StreamEnd();

    if (discardTail) {

      // Holds one slice until it is full. With streamLength 3, a stream of 7 items yields two
      // slices, and item 7 is lost when the input StreamEnd clears the list.
      ArrayList<Data> dataList = new ArrayList<>(streamLength);
      
      while ( (d = in.read()) != Data.EOS) {
        if (d instanceof StreamBegin) {
          lastDSB = d;
        } else if (d instanceof StreamEnd) {
          // The input StreamEnd is not forwarded here, because every slice written below already
          // carries myEnd.
          dataList.clear();
        } else {
          dataList.add(d);
          if (dataList.size() >= streamLength) {
            out.write(lastDSB);
            for (Data x : dataList) out.write(x);
            out.write(myEnd);
            dataList.clear();
          }
        }
      }

    } else {
      
      // Number of items written into the open slice; 0 means no slice is open.
      int length = 0;
     
      while ( (d = in.read()) != Data.EOS) {       
        if (d instanceof StreamBegin) {
          lastDSB = d;
        } else if (d instanceof StreamEnd) {
          // a stream whose length is a multiple of streamLength is already closed
          if (length > 0) out.write(d);
          length = 0;
        } else {
          // A slice is opened on its first item. With streamLength 3 and 7 items, the output is
          // slices of 3, 3 and 1, and the last one is closed by the input StreamEnd.
          if (length == 0) out.write(lastDSB);
          out.write(d);
          if (++length >= streamLength) {
            out.write(myEnd);
            length = 0;
          }
        }
      }

    }

    // d is Data.EOS here, since both loops only exit on it.
    out.write(d);
    
  }

// ***********************
// Bean Public Methods
// ***********************

  private int streamLength;
  
  public int getStreamLength() {
    return streamLength;
  }
  
  public void setStreamLength(int streamLength) {
    this.streamLength = streamLength;
  }
  
  private boolean discardTail;
  
  public boolean getDiscardTail() {
    return discardTail;
  }

  public void setDiscardTail(boolean skipTail) {
    this.discardTail = skipTail;
  }

// ***********************
// Constructors
// ***********************
  
  public StreamSlicer() {
    // Defaults are slices of 300 items with the remainder kept.
    setStreamLength(300);
    setDiscardTail(false);
  }

// ***********************
//  BeanInfo Utility Methods
// ***********************

  @Override
  public void editBeanInfo(BeanInfo info) {

    info.getBeanDescriptor().setShortDescription(
            "A simple processor that splits input data streams in fixed size Streams.\n"
          + "The length is computed as number of Data elements (Stream begin and end\n"
          + "are not computed), so vector Data such as IntData, ShortData and DoubleData\n"
          + "are computed as single elements, regardless of the size of the vector they\n"
          + "contain. The StreamBegin found in the source stream object is replicated\n"
          + "in each generated stream."
    );

    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      switch (pd.getName()) {
        case "streamLength":
          pd.setShortDescription("length of streams to generate");
          break;
        case "discardTail":
          pd.setShortDescription("if set to true, last (remainder) elements are discarted.");
          break;
      }
    }
  }

}
