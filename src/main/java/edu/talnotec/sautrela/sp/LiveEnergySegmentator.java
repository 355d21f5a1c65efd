package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.Arrays;

/**
 * Cuts the louder parts of live audio into separate streams: each run of analysis windows whose
 * level (dB below full scale, as VUMeter computes it) is above the silence threshold is written
 * as one stream, its windows as IntData, between a StreamBegin with the input stream's properties
 * and a StreamEnd. Other windows are dropped.
 */
public class LiveEnergySegmentator extends AbstractProcessor {
    /**
     * Full scale of 16-bit audio, the 0 dB level.
     */
    private static final int MAX_VALUE=32767;
    /**
     * Volatile: the window size and the threshold may be changed while the engine runs; a change
     * takes effect at the next window.
     */
    private volatile int windowSize=160;
    private volatile int silenceThreshold=-50;

    /**
     * @return the windowSize
     */
    public int getWindowSize() {
        return windowSize;
    }

    /**
     * @param windowSize the windowSize to set
     */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * @return the silenceThreshold in dB
     */
    public int getSilenceThreshold() {
        return silenceThreshold;
    }

    /**
     * @param silenceThreshold the silenceThreshold in dB to set
     */
    public void setSilenceThreshold(int silenceThreshold) {
        this.silenceThreshold = silenceThreshold;
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        Data d=null;
        StreamBegin begin=new StreamBegin();
        boolean inSegment=false;
        int[] window=new int[windowSize];
        int count=0;
        long energy=0;
        // The loud windows of one input IntData go out together as one IntData.
        int[] loud=new int[0];
        int loudCount=0;
        while((d=in.read())!=Data.EOS){
            if(d instanceof IntData){
                for(int i:((IntData)d).value){
                    window[count++]=i;
                    energy+=(long)i*i;
                    if(count==window.length){
                        double level=10*(Math.log10(energy)-2*Math.log10(MAX_VALUE)-Math.log10(count));
                        if(level>silenceThreshold){
                            if(!inSegment){
                                StreamBegin sb=new StreamBegin();
                                sb.setProperties(begin.getProperties());
                                out.write(sb);
                                inSegment=true;
                            }
                            loud=Arrays.copyOf(loud,loudCount+count);
                            System.arraycopy(window,0,loud,loudCount,count);
                            loudCount+=count;
                        } else if(inSegment){
                            loudCount=flush(loud,loudCount,out);
                            out.write(new StreamEnd());
                            inSegment=false;
                        }
                        window=new int[windowSize];
                        count=0;
                        energy=0;
                    }
                }
                loudCount=flush(loud,loudCount,out);
            } else if(d instanceof StreamBegin||d instanceof StreamEnd){
                // Windows and segments never span two input streams.
                if(inSegment){
                    out.write(new StreamEnd());
                    inSegment=false;
                }
                if(d instanceof StreamBegin){
                    begin=(StreamBegin)d;
                }
                count=0;
                energy=0;
            }
        }
        if(inSegment){
            out.write(new StreamEnd());
        }
        out.write(d);
    }

    /**
     * Writes the first count samples as one IntData, if any.
     *
     * @return 0, the new count
     */
    private static int flush(int[] samples, int count, Buffer out) throws DataProcessorException {
        if(count>0){
            out.write(new IntData(Arrays.copyOf(samples,count)));
        }
        return 0;
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Writes the parts of the input audio louder than a threshold as separate streams");
        for(PropertyDescriptor pd:info.getPropertyDescriptors()){
            if(pd.getName().equals("windowSize")){
                pd.setShortDescription("size of the analysis window");
            } else if(pd.getName().equals("silenceThreshold")){
                pd.setShortDescription("windows below this level (dB below full scale) are silence");
            }
        }
    }
}
