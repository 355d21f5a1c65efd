/*
 * Measures signal level for display while passing every input item through unchanged. IntData
 * samples are squared and summed over windows of windowSize samples, which may span several
 * IntData items. Each full window sends its level, in dB relative to a full-scale window, to a
 * VUMeterGUI opened for this run and disposed after Data.EOS is forwarded.
 */
package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;
import edu.talnotec.sautrela.engine.data.StreamBegin;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Shows the signal level of the input data streams in a VU meter window
 */
public class VUMeter extends AbstractProcessor {
    private int maxValue=32767;
    private int windowSize=160;
    
    /**
     * @return the maxValue
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * @param maxValue the maxValue to set
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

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
    
    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        VUMeterGUI meter=new VUMeterGUI();
        meter.setVisible(true);
        int[] v;
        Data d=null;
        // log10 of the energy of a full-scale window, maxValue squared times windowSize, so a
        // full-scale window reads 0 dB. With 32767 and 160, a window at a tenth of full scale
        // reads -20 dB.
        double log10MaxEnergy=(2*Math.log10(maxValue))+Math.log10(windowSize);
        long energy=0;
        int count=0;
        while((d=in.read())!=Data.EOS){
            if(d instanceof IntData){
                v=((IntData)d).value;
                for(int i:v){
                    energy+=i*i;
                    count++;
                    // A partial window carries over into the next IntData. A silent window has
                    // energy 0, whose log is negative infinity, so no bar lights.
                    if(count>=windowSize){
                        meter.setValue(10*(Math.log10(energy)-log10MaxEnergy));
                        energy=0;
                        count=0;
                    }
                }
            } else if(d instanceof StreamBegin){
                // A new stream starts a fresh window, dropping any partial one.
                energy=0;
                count=0;
            }
            out.write(d);            
        }
        out.write(d);
        // The window is closed only after Data.EOS has been forwarded.
        meter.dispose();
    }
    
    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Removes silence from input data streams"); 
        for(PropertyDescriptor pd:info.getPropertyDescriptors()){
            if(pd.getName().equals("windowSize")){
                pd.setShortDescription("size of the analysis window");
            } else if(pd.getName().equals("maxValue")){
                pd.setShortDescription("maximum value of signal amplitude");
            }
        }
    }
}
