/*
 * Attaches a precomputed voice mask to each stream passing through. First, process loads the masks
 * from maskURL into a map keyed by ResourceName by running a separate engine. It then buffers each
 * stream up to its StreamEnd, fits the matching mask to the frame count and sets it as VADFlag on
 * the stream's StreamBegin. Finally it writes the whole stream out.
 */
package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.Sautrela;
import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;
import edu.talnotec.sautrela.engine.util.StreamReader;
import edu.talnotec.sautrela.util.GUI;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a precomputed Voice Activity Detection Mask. A boolean array
 * representing the voice mask is added to the StreamBegin header by means
 * of a property called VADFlag.
 */
public class VADMaskLoader extends AbstractProcessor {
    /**
     * Largest allowed difference between frame count and mask length; at 0 the two must match
     * exactly.
     */
    private int maxMargin=0;
    private URL maskURL=GUI.FileOpenDialogURL;
    private boolean binary=true;
    
    /**
     * @return the binary
     */
    public boolean isBinary() {
        return binary;
    }

    /**
     * @param binary the binary to set
     */
    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    /**
     * @return the maskURL
     */
    public URL getMaskURL() {
        return maskURL;
    }

    /**
     * @param maskURL the maskURL to set
     */
    public void setMaskURL(URL maskURL) {
        this.maskURL = maskURL;
    }
    
    /**
     * @return the maxMargin
     */
    public int getMaxMargin() {
        return maxMargin;
    }

    /**
     * @param maxMargin the maxMargin to set
     */
    public void setMaxMargin(int maxMargin) {
        this.maxMargin = maxMargin;
    }

    // This processor does not check if more than one mask is loaded
    // corresponding to the same utterance/virtual stream
    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        Data d=null;
        List<Data> data=new ArrayList<Data>();
        // Masks are loaded once per call to process, before the first input item is read.
        Map<String,boolean[]> map=loadVADMask();
        while((d=in.read())!=Data.EOS){
            // Every item, headers included, is held until its StreamEnd arrives, because the
            // header can only be edited once the frame count is known. The first buffered item is
            // then taken as the StreamBegin.
            data.add(d);
            if(d instanceof StreamEnd){
                StreamBegin dsb=(StreamBegin)data.get(0);
                // An existing VADFlag only triggers a warning; it is overwritten below.
                if(dsb.getProperty("VADFlag")!=null){
                    System.err.println("VADFlagLoader::WARNING: The data stream already contains a VAD header");
                }
                String rName=(String)dsb.getProperty("ResourceName");
                if(rName==null){
                    throw new DataProcessorException("Property \"ResourceName\" not found in input Stream. Could not add VADMask");
                }
                boolean[] loadedMask=map.get(rName);
                if(loadedMask==null){
                    throw new DataProcessorException("VADMask not found for ResourceName=\""+rName+"\"");
                }
                // Only the StreamBegin and StreamEnd are left out, so every other buffered item
                // counts as a frame.
                int streamSize=data.size()-2;
                if(Math.abs(streamSize-loadedMask.length)>maxMargin){
                    throw new DataProcessorException("maxMargin exceeded (ResourceName=\""+rName+"\"): maxMargin="+maxMargin+" streamSize="+streamSize+" VADMaskSize="+loadedMask.length);
                }
                boolean[] VADFlag=null;
                // A shorter mask is centred and padded with false (unvoiced) on both sides. For
                // example, stream 10 and mask 7 give j=1, so flags 0 and 8..9 are false and 1..7
                // hold the mask.
                if(streamSize>loadedMask.length){
                    VADFlag=new boolean[streamSize];
                    int j=(streamSize-loadedMask.length)/2;
                    Arrays.fill(VADFlag,0,j,false);
                    System.arraycopy(loadedMask,0,VADFlag,j,loadedMask.length);
                    Arrays.fill(VADFlag,j+loadedMask.length,VADFlag.length,false);
                } else if(streamSize==loadedMask.length){
                    VADFlag=loadedMask;
                } else{
                    VADFlag=new boolean[streamSize];
                    int j=(loadedMask.length-streamSize)/2;
                    System.arraycopy(loadedMask,j,VADFlag,0,VADFlag.length);
                }
                dsb.setProperty("VADFlag", VADFlag);
                for(Data x:data){
                    out.write(x);
                }
                data.clear();
            }
        }
        // d is Data.EOS here; forwarding it ends the output stream.
        out.write(d);
    }
    
    /**
     * Builds the mask map with a two-processor engine: a StreamReader on maskURL feeds the
     * anonymous processor below, which fills the map.
     */
    private Map<String,boolean[]> loadVADMask(){
        final Map<String,boolean[]> map=new HashMap<String,boolean[]>();
        Engine E=new Engine();
        StreamReader dp1=new StreamReader();
        dp1.setBinaryStream(binary);
        dp1.setStreamURL(maskURL);
        // Each IntData inside a named stream becomes a mask, with 1 meaning voiced and any other
        // value unvoiced. A later IntData, or a later stream with the same ResourceName, replaces
        // the earlier entry.
        DataProcessor dp2=new AbstractProcessor() {
            @Override
            public void process(Buffer in, Buffer out) throws DataProcessorException {
                Data d=null;
                String sName=null;
                while((d=in.read())!=Data.EOS){
                    if(d instanceof StreamBegin){
                        // Items outside a StreamBegin/StreamEnd pair, or in a stream without
                        // ResourceName, see sName null and are ignored.
                        sName=(String)((StreamBegin)d).getProperty("ResourceName");
                    } else if (d instanceof IntData && sName!=null) {
                        int[] v=((IntData)d).value;
                        boolean[] mask=new boolean[v.length];
                        for(int i=0;i<v.length;i++){
                            mask[i]=(v[i]==1)?true:false;
                        }
                        map.put(sName,mask);
                    } else if(d instanceof StreamEnd){
                        sName=null;
                    }
                }
                out.write(d);
            }
        };
        E.add(dp1,new Buffer());
        // Output goes to Buffer.NullBuffer and is discarded; only the map is used.
        E.add(dp2,Buffer.NullBuffer);
        E.start();
        try {
            // Waits for the engine to finish before the map is returned.
            E.join();
        } catch (InterruptedException ex) {
            Sautrela.unexpectedException(ex);
        }
        return map;
    }
    
    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Loads a precomputed Voice Activity Detection Mask. A boolean array representing the voice mask is added to the StreamBegin header by means of a property called VADFlag.");
        for(PropertyDescriptor pd:info.getPropertyDescriptors()){
            if(pd.getName().equals("binary")){
                pd.setShortDescription("No description");
            } else if(pd.getName().equals("maskURL")){
                pd.setShortDescription("No description");
            } else if(pd.getName().equals("maxMargin")){
                pd.setShortDescription("No description");
            }
        }
    }
}
