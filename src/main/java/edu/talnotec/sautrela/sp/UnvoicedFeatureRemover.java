/*
 * Passes each stream's StreamBegin and StreamEnd through, but keeps only the DoubleData frames
 * whose entry in the VADFlag mask is true. The mask is read from that stream's StreamBegin. Frame
 * count and mask length must match, or a DataProcessorException is thrown.
 */
package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.beans.BeanInfo;

/**
 * Removes features according to the voice activity detection flag found in the StreamBegin
 */
public class UnvoicedFeatureRemover extends AbstractProcessor {
    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        Data d = null;
        boolean[] VADFlag = null;
        StreamBegin dsb = null;
        int index=0;
        while((d=in.read())!=Data.EOS){
            if(d instanceof DoubleData){
                // With more frames than flags, the rest of the stream up to its StreamEnd is read
                // only to count frames, so the error can report the stream size.
                if(index>=VADFlag.length){
                    while(!((d=in.read()) instanceof StreamEnd)){
                        if(d instanceof DoubleData) index++;
                    }
                    throw new DataProcessorException("VADflag size ("+VADFlag.length+") is shorter than Stream size ("+(index+1)+")"+".\nStream:\n"+dsb);
                } else if (VADFlag[index++]) out.write(d);
            } else if(d instanceof StreamBegin){
                index=0;
                dsb=(StreamBegin)d;
                // The flag is removed from the header, so later processors no longer see it; index
                // restarts at zero for each new stream.
                VADFlag = (boolean[])dsb.removeProperty("VADFlag");
                out.write(dsb);
            } else if (d instanceof StreamEnd){
                // Fewer frames than flags is also an error, for example 90 frames against a
                // 100-entry mask.
                if(index!=VADFlag.length){
                    throw new DataProcessorException("Stream size ("+index+") is shorter than VADflag size ("+VADFlag.length+").\nStream:\n"+dsb);
                }
                out.write(d);
            } else {
                throw new DataProcessorException("Unsupported Data type: "+d.getClass().getName());
            }
        }    
        out.write(d);        
    }
    
    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Removes features according to the voice activity detection flag found in the StreamBegin."); 
    }
}
