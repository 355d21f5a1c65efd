/*
 * Acts as a source stage in the processing engine: it never reads its input buffer, loads an
 * AcousticDataBase descriptor, picks resources either from a name index file or by a regex on
 * resource names, and writes each one to the output buffer. Each selected resource becomes a
 * StreamBegin carrying its name, type, URL, descriptor properties and format properties, then
 * IntData blocks for audio or DoubleData vectors for HTK, then a StreamEnd. A single Data.EOS
 * closes the whole output. The bean properties set before process runs decide which file is read
 * and which resources are chosen, and editBeanInfo supplies their descriptions.
 */
package edu.talnotec.sautrela.db;

import edu.talnotec.sautrela.audio.AudioResource;
import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.htk.HTKResource;
import edu.talnotec.sautrela.util.GUI;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ADBReader extends AbstractProcessor {

    public ADBReader() {
    }

    /**
     * The first buffer is never touched, so this works as a source. An empty selection still
     * writes Data.EOS, giving an output that holds only the end marker.
     */
    @Override
    public void process(Buffer none, Buffer out) throws DataProcessorException {

        // select the AcousticDataBase file
        databaseURL = GUI.openDialogIfNeeded(databaseURL,
                " Select AcousticDataBase File",
                "ADB descriptor Files (*.xml)",
                new String[]{"xml"});
        // The dialog helper's result replaces the stored property, so a file picked in the dialog
        // is kept in databaseURL for later runs. A null result means no file was given, and the
        // run stops before anything is written.
        if (databaseURL == null) {
            throw new DataProcessorException("No AcousticDataBase File selected");
        }

        // select the resource index file
        if (indexURL != null) {
            // The index dialog is offered only when indexURL is already non-null; with it null
            // this step is skipped and selection falls back to the regex.
            indexURL = GUI.openDialogIfNeeded(indexURL,
                    " Select Resource Index File",
                    "Resource Index Files (*.*)",
                    new String[]{});
            if (indexURL == null) {
                throw new DataProcessorException("No Resource Index File selected");
            }
        }

        // open the database
        AcousticDataBase adb = null;
        try {
            adb = new AcousticDataBase(databaseURL);
        } catch (ParserConfigurationException | IOException | SAXException ex) {
            throw new DataProcessorException("Error while opening AcousticDataBase from \"" + databaseURL + "\" ", ex);
        }

        // read the resources from the database
        List<Resource> resourceList = new ArrayList<>();
        // An index takes precedence over the regex. The default regex ".*" selects every resource,
        // while an empty regex selects none, so only Data.EOS is written.
        if (indexURL != null) {
            try {
                // IDs are resolved in index file order, so resources are emitted in that order and
                // repeated IDs are emitted twice. An ID missing from the database raises a
                // RuntimeException from getResources, which this catch does not wrap.
                resourceList.addAll(adb.getResources(AcousticDataBase.loadResourceIndex(indexURL)));
            } catch (IOException ex) {
                throw new DataProcessorException("Error while reading ResourceIndex from \"" + indexURL + "\"", ex);
            }
        } else if (!resourceNameRegex.equals("")) {
            resourceList.addAll(adb.getResources(resourceNameRegex));
        }

        // for each selected resource, dump its contents 
        for (Resource s : resourceList) {

            // Each resource gets a fresh StreamBegin. The three fixed keys are set first and the
            // descriptor's own properties are copied after them.
            StreamBegin dsb = new StreamBegin();
            try {

                dsb.setProperty("ResourceName", s.getName());
                dsb.setProperty("ResourceType", s.getType());
                dsb.setProperty("ResourceURL", s.getURL());
                for (Map.Entry<String, String> e : s.getProperties().entrySet()) {
                    dsb.setProperty(e.getKey(), e.getValue());
                }

                // In both branches the header is written only after all of its properties are
                // filled in and before the first data item.
                if (s.getType() == Resource.Type.AUDIO) {
                    // select audio reader resource
                    AudioResource ar = new AudioResource(s.getURL());
                    dsb.setProperty("AudioFileFormat", ar.getAudioFileFormat());
                    dsb.setProperty("AudioFormat", ar.getAudioFormat());
                    out.write(dsb);
                    int[] audio;
                    // readAudio yields successive sample blocks and returns null at the end, which
                    // ends the loop.
                    while ((audio = ar.readAudio()) != null) {
                        out.write(new IntData(audio));
                    }
                } else if (s.getType() == Resource.Type.HTK) {
                    // select HTK reader resource
                    HTKResource htk = new HTKResource(s.getURL());
                    // HTK header properties are added after the resource's own properties.
                    dsb.setProperties(htk.getProperties());
                    out.write(dsb);
                    for (double[] v : htk.getData()) {
                        out.write(new DoubleData(v));
                    }
                } else {
                    throw new DataProcessorException("Unsupported sentence type: \"" + s.getType() + "\"");
                }

            } catch (UnsupportedAudioFileException | IOException | UnsupportedOperationException ex) {
                // A read failure aborts the whole run, so neither this resource's StreamEnd nor
                // the final EOS is written.
                throw new DataProcessorException("Error while reading from \"" + s.getURL() + "\"", ex);
            }

            // end of stream
            out.write(new StreamEnd());
        }

        out.write(Data.EOS);
    }

    // Bean properties *********************************************************
    private String resourceNameRegex = ".*";

    public String getResourceNameRegex() {
        return resourceNameRegex;
    }

    public void setResourceNameRegex(String resourceNameRegex) {
        this.resourceNameRegex = resourceNameRegex;
    }

    /**
     * Null means selection by resourceNameRegex. Any non-null value, including the dialog marker
     * URL, switches to index selection.
     */
    private URL indexURL = null;

    public URL getIndexURL() {
        return indexURL;
    }

    public void setIndexURL(URL indexURL) {
        this.indexURL = indexURL;
    }

    /**
     * Starts as the dialog marker URL, so a reader left unconfigured asks for the descriptor
     * through a file dialog when it runs.
     */
    private URL databaseURL = GUI.FileOpenDialogURL;

    public URL getDatabaseURL() {
        return databaseURL;
    }

    public void setDatabaseURL(URL databaseURL) {
        this.databaseURL = databaseURL;
    }

    /**
     * Descriptors are matched by property name; any property not named in the switch keeps its
     * default description.
     */
    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription(
                "Reads a subset of an AcousticDataBase");
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            switch (pd.getName()) {
                case "databaseURL":
                    pd.setShortDescription(
                            "the locator of the AcousticDataBase or \""
                            + GUI.FileOpenDialogURL
                            + "\" for a File Open Dialog");
                    break;
                case "resourceNameRegex":
                    pd.setShortDescription(
                            "the sentences whose names match this regex are read");
                    break;
                case "indexURL":
                    pd.setShortDescription(
                            "the locator of a Resource Name index resource or \""
                            + GUI.FileOpenDialogURL
                            + "\" for a File Open Dialog");
                    break;
            }
        }
    }
}
