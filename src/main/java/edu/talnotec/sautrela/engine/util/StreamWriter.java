/*
 * Records every Data item that passes through into a dump file, while forwarding each item
 * unchanged to the output, so the writer can sit in the middle of a pipeline. The binary format
 * writes Java-serialized objects, and the text format wraps each item's toXML output in a Dump
 * element. StreamReader reads both formats back. The static writeStream runs the same writer over
 * an in-memory list through a small Engine.
 */
package edu.talnotec.sautrela.engine.util;

import edu.talnotec.sautrela.ResourceCache;
import edu.talnotec.sautrela.Sautrela;
import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.util.XML;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.List;

public class StreamWriter extends AbstractProcessor {

// ***********************
// Processor interface implementation
// ***********************
	
  @Override 
  public void process (Buffer in, Buffer out) throws DataProcessorException {

    if (isBinaryStream()) {
      processBin(in, out);
    } else {
      processText(in, out);
    }
 	
  }

  public void processBin (Buffer in, Buffer out) throws DataProcessorException {
  	
    // The file is opened when a run starts and, with a plain FileOutputStream, overwritten from
    // the start each time.
    try (ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(streamFile)))) {
      
      Data d = null;
      
      int counter = 0;
    	
      while ( (d = in.read()) != Data.EOS) {
        // writeUnshared plus a periodic reset clears the stream's table of written objects, so
        // memory stays bounded on long streams. Counter starts at 0, so the reset happens after
        // the 1001st write and then after every further 1001 writes.
        os.writeUnshared(d);
        if (counter++ == 1000) {
          os.reset();
          counter = 0;
        }
        out.write(d);
      };
    	
      // EOS is forwarded but never serialized; StreamReader appends it again when it reaches the
      // end of the file.
      out.write(d);
      
      os.close();
      
  	} catch (FileNotFoundException ex) {
  	  throw new DataProcessorException(ex);
    } catch (IOException ex) {
      throw new DataProcessorException(ex);
    }

  }

  public void processText (Buffer in, Buffer out) throws DataProcessorException {
  	
  	try (Writer wr = XML.writer(streamFile)) {
      
      wr.write("<Dump>\n");
      
      Data d = null;
    	
      // The do-while writes the EOS item too, so its XML comes just before the closing tag.
      // StreamReader stops at that EOS and rejects a text dump that lacks it.
      do {
        d = in.read();
        wr.write(d.toXML());
        wr.write('\n');
        out.write(d);
      } while (d != Data.EOS); 
      
      wr.write("</Dump>\n");
      wr.close();
    	
  	} catch (IOException | DataProcessorException ex) {
  	  // Failures from the file and from out.write are both reported with the same message, with
  	  // the original exception as the cause.
  	  throw new DataProcessorException("Error while writing Stream", ex);
    }

  }

  /**
   * The writer loops only finish when they read Data.EOS, so the list should end with it, as the
   * lists returned by StreamReader.read do. Forwarded items go to Buffer.NullBuffer, and join()
   * waits for both processors.
   */
  public static void writeStream(File file, final List<Data> list, boolean binary) throws DataProcessorException {
    
    Engine engine = new Engine();

    engine.add(new DataProcessor() {
      @Override public void process(Buffer forgetme, Buffer out) throws DataProcessorException {
        for (Data d : list) {
          out.write(d);
        }
      }
    }, new Buffer());

    StreamWriter sw = new StreamWriter();
    sw.setBinaryStream(binary);
    sw.setStreamFile(file);
    
    engine.add(sw, Buffer.NullBuffer);
    
    engine.start();
    try {
      engine.join();
    } catch (InterruptedException ex) {
      throw new DataProcessorException(ex);
    }
    
  }
  
// ***********************
// Bean Public Methods
// ***********************

  private File streamFile = new File("out.dump");
  
  public File getStreamFile () {
    return streamFile;
  }
  
  public void setStreamFile (File streamFile) {
    this.streamFile = streamFile;
  }
    
  /**
   * Checked on each process() call to choose between processBin and processText.
   */
  private boolean binaryStream = true;
  
  public boolean isBinaryStream () {
    return binaryStream;
  }
  
  public void setBinaryStream (boolean binaryStream) {
    this.binaryStream = binaryStream;
  }
  
// ***********************
//  BeanInfo Utility Methods
// ***********************

  public static final String DTD_SYSTEM_ID = "http://sautrela.org/lib/Dump.dtd";
  static {try{ResourceCache.add(DTD_SYSTEM_ID, "/edu/talnotec/sautrela/engine/util/Dump.dtd");} catch (Exception e) {Sautrela.unexpectedException(e);}};

  @Override
  public void editBeanInfo(BeanInfo info) {

    info.getBeanDescriptor().setShortDescription("Dumps data streams to a file.");

    for (PropertyDescriptor pd: info.getPropertyDescriptors()) {
      switch (pd.getName()) {
      case "streamFile":
        pd.setShortDescription("the pathname of the dump file");
        break;
      case "binaryStream":
        pd.setShortDescription("if false, dumped data will be in text mode");
        break;
      }	
    }
  }

  
}
