/*
 * Reads a data stream that was dumped to a resource and replays it. It works either as a pipeline
 * processor that writes each item into its output Buffer, or through static helpers that return
 * the items as a list. Every path picks one of two formats: a binary file of serialized Data
 * objects read until end of file, or an XML text dump parsed with SAX, where each recognised
 * element becomes one Data item. The source and format are bean properties, and the processor
 * fails when no source URL is left after GUI.openDialogIfNeeded. Every successful path ends its
 * output with Data.EOS.
 */
package edu.talnotec.sautrela.engine.util;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.data.StringData;
import edu.talnotec.sautrela.util.GUI;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StreamReader extends AbstractProcessor {

// ***********************
// Processor interface implementation
// ***********************
	
  @Override
  public void process(Buffer forgetme, final Buffer out) throws DataProcessorException {

  	// Whatever GUI.openDialogIfNeeded returns replaces streamURL, so it is also used by later
  	// calls. The first Buffer is never read, because this processor only produces data.
  	streamURL = GUI.openDialogIfNeeded(streamURL, " Select Target File", "Dump Files (*.dump)", new String[]{"dump"});

  	if (streamURL == null) {
  		throw new DataProcessorException("No Dump File selected");
  	} 

    if (isBinaryStream()) {
      processBin(out);
    } else {
      processText(out);
    }
 	
  }

  private void processBin(final Buffer out) throws DataProcessorException {

    // Objects are read with readUnshared until the stream runs out. End of file raises
    // EOFException, which is the only normal way out of this endless loop.
    try (ObjectInputStream inOS = new ObjectInputStream(new BufferedInputStream(streamURL.openStream()))) {

      while (true) out.write((Data) inOS.readUnshared());

    } catch (EOFException ex) { 
      // A binary dump holds no EOS object, because StreamWriter.processBin forwards EOS without
      // serializing it, so Data.EOS is appended here.
      out.write(Data.EOS);
    } catch (IOException | ClassNotFoundException ex) {
      // A damaged file, or a class missing from the classpath, ends the run as a
      // DataProcessorException. Items already written stay in out, with no EOS after them.
      throw new DataProcessorException(ex);
    }
     
  }

  /**
   * Thrown by the handlers right after EOS is emitted, to stop SAX parsing at once. Being a
   * SAXException subclass lets it pass through startElement and the parser. Its catch clause has
   * to come before the general SAXException one.
   */
  private static class EOSParsedException extends SAXException {}

  private void processText(final Buffer out) throws DataProcessorException {

    // Set only when parsing stopped at an EOS element. A text dump that ends without one is
    // rejected below, even if its XML is well formed.
    boolean eosParsed = false;

    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // External general and parameter entities are switched off, so the parser does not load
      // outside content referenced by the dump.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(streamURL.openStream(), new DefaultHandler() {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          // out.write can throw DataProcessorException, which startElement may not declare. It is
          // wrapped in a SAXException here and unwrapped again by the outer catch.
          try {
            // Only start tags matter. Each recognised element becomes one Data item built from its
            // value attribute, while end tags and text fall to the inherited DefaultHandler
            // methods.
            if (qName.compareTo("DoubleData") == 0) {
              out.write(new DoubleData(attributes.getValue("value")));
            } else if (qName.compareTo("StringData") == 0) {
              out.write(new StringData(attributes.getValue("value")));
            } else if (qName.compareTo("IntData") == 0) {
              out.write(new IntData(attributes.getValue("value")));
            } else if (qName.compareTo("StreamBegin") == 0) {
              // Every attribute is copied as a property by name and value, so <StreamBegin a="1"
              // b="x"/> gives a StreamBegin with properties a=1 and b=x.
              StreamBegin d = new StreamBegin();
              for (int i = 0; i < attributes.getLength(); i++) {
                d.setProperty(attributes.getQName(i), attributes.getValue(i));
              }
              out.write(d);
            } else if (qName.compareTo("StreamEnd") == 0) {
              out.write(new StreamEnd());
            } else if (qName.compareTo("EOS") == 0) {
              out.write(Data.EOS);
              // Because parsing stops here, anything after the EOS element, including the closing
              // Dump tag, is never parsed.
              throw new EOSParsedException();
            } else if (qName.compareTo("Dump") == 0) {
              // Do Nothing
            } else {
              // Any other element aborts the read. The UnsupportedOperationException carried
              // inside becomes the cause of the DataProcessorException thrown by the outer catch.
              throw new SAXException(new UnsupportedOperationException("Unsupported Element in dump file: " + qName));
            }
          } catch (DataProcessorException ex) {
            throw new SAXException(ex);
          }
        }
      });
    } catch (ParserConfigurationException ex) {
      throw new DataProcessorException(ex);
    } catch (IOException ex) {
      throw new DataProcessorException(ex);
    } catch (EOSParsedException ex) {
      eosParsed = true;
    } catch (SAXException ex) {
      // Wrapped causes, such as a DataProcessorException from out.write or the unsupported-element
      // error, are unwrapped. Plain XML errors keep only their message.
      if (ex.getException() != null) {
        throw new DataProcessorException(ex.getException());
      } else {
        throw new DataProcessorException(ex.getMessage());
      }  
    }
     
    // Reached when the parse ended normally, meaning the document closed without any EOS element.
    if (!eosParsed) {
      throw new DataProcessorException("Malformed text dump: EOS not Found");
    }
  }

// ***********************
// Bean Public Methods
// ***********************

  private URL streamURL = GUI.FileOpenDialogURL;
  
  public URL getStreamURL () {
    return streamURL;
  }
  
  public void setStreamURL (URL streamURL) {
    this.streamURL = streamURL;
  }
    
  /**
   * Chooses the format for process() only. The static read() takes the format as an argument
   * instead.
   */
  private boolean binaryStream = true;
  
  public boolean isBinaryStream () {
    return binaryStream;
  }
  
  public void setBinaryStream (boolean binaryStream) {
    this.binaryStream = binaryStream;
  }
  
// ***********************
// Static Public Methods
// ***********************

  public static List<Data> read(URL url, boolean binary) throws DataProcessorException {
    // Reads the whole dump into memory, without an Engine and without the file dialog. In both
    // formats the returned list ends with Data.EOS.
    return binary ? readAsBinary(url) : readAsText(url);
  }

  
  private static List<Data> readAsBinary(URL url) throws DataProcessorException {

    final List<Data> list = new ArrayList<Data>();

    // Same loop as processBin, but collecting into a list. EOF is the normal end, and Data.EOS is
    // appended before returning.
    try (ObjectInputStream os = new ObjectInputStream(new BufferedInputStream(url.openStream()))) {
      while (true) list.add((Data) os.readUnshared());
    } catch (EOFException ex) {
      list.add(Data.EOS);
      return list;
    } catch (IOException | ClassNotFoundException ex) {
      throw new DataProcessorException(ex);
    }
    
  }

  /**
   * Mirrors processText with list.add in place of out.write. Since list.add throws no checked
   * exception, startElement needs no wrapping here.
   */
  private static List<Data> readAsText(URL url) throws DataProcessorException {

    final List<Data> list = new ArrayList<Data>();
    boolean eosParsed = false;

    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(url.openStream(), new DefaultHandler() {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          if (qName.compareTo("DoubleData") == 0) {
            list.add(new DoubleData(attributes.getValue("value")));
          } else if (qName.compareTo("StringData") == 0) {
            list.add(new StringData(attributes.getValue("value")));
          } else if (qName.compareTo("IntData") == 0) {
            list.add(new IntData(attributes.getValue("value")));
          } else if (qName.compareTo("StreamBegin") == 0) {
            StreamBegin d = new StreamBegin();
            for (int i = 0; i < attributes.getLength(); i++) {
              d.setProperty(attributes.getQName(i), attributes.getValue(i));
            }
            list.add(d);
          } else if (qName.compareTo("StreamEnd") == 0) {
            list.add(new StreamEnd());
          } else if (qName.compareTo("EOS") == 0) {
            list.add(Data.EOS);
            throw new EOSParsedException();
          } else if (qName.compareTo("Dump") == 0) {
            // Do Nothing
          } else {
            throw new SAXException(new UnsupportedOperationException("Unsupported Element in dump file: " + qName));
          }
        }
      });
    } catch (ParserConfigurationException ex) {
      throw new DataProcessorException(ex);
    } catch (IOException ex) {
      throw new DataProcessorException(ex);
    } catch (EOSParsedException ex) {
      eosParsed = true;
    } catch (SAXException ex) {
      if (ex.getException() != null) {
        throw new DataProcessorException(ex.getException());
      } else {
        throw new DataProcessorException(ex.getMessage());
      }  
    }
     
    if (!eosParsed) {
      throw new DataProcessorException("Malformed text dump: EOS not Found");
    }

    // Only reached with eosParsed true, so the list always ends with Data.EOS.
    return list;
    
  }

  /**
   * Runs a two-stage Engine: a StreamReader feeding a fresh Buffer, and an anonymous sink that
   * drains that Buffer into result. join() waits for both to finish, and the returned list
   * includes the final Data.EOS.
   */
  public static ArrayList<Data> readStreamOLDVERSION(URL url, boolean binary) throws DataProcessorException {
    
    Engine engine = new Engine();

    StreamReader sr = new StreamReader();
    sr.setBinaryStream(binary);
    sr.setStreamURL(url);
    
    engine.add(sr, new Buffer());

    final ArrayList<Data> result = new ArrayList<>();
    
    engine.add(new DataProcessor() {
      @Override public void process(Buffer in, Buffer forgetme) throws DataProcessorException {
        Data d = null;  
        // The do-while adds Data.EOS itself before the loop stops.
        do {
          result.add( d = in.read() );
        } while (d != Data.EOS);
      }
    }, Buffer.NullBuffer);
    
    engine.start();
    try {
      engine.join();
    } catch (InterruptedException ex) {
      throw new DataProcessorException(ex);
    }
    
    return result;
   
  }

// ***********************
//  BeanInfo Utility Methods
// ***********************

  @Override
  public void editBeanInfo(BeanInfo info) {

    info.getBeanDescriptor().setShortDescription("Reads data from a dumped resource (see edu.talnotec.sautrela.engine.util.StreamWriter).");

    for (PropertyDescriptor pd: info.getPropertyDescriptors()) {
      switch (pd.getName()) {
      case "streamURL":
        // Tells bean editors that the default value, GUI.FileOpenDialogURL, asks for the file
        // through a dialog.
        pd.setShortDescription("the locator of the dumped data stream to read or \"" + GUI.FileOpenDialogURL + "\" for a File Open Dialog");
        break;
      case "binaryStream":
        pd.setShortDescription("if false, dumped data to be read should be in text mode");
        break;
      }	
    }
  }

}
