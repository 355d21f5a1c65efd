package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.IntData;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Multiplies the samples of the input IntData by a gain; other data passes through unchanged.
 */
public class Gain extends AbstractProcessor {
    /**
     * Volatile: the gain may be changed while the engine runs.
     */
    private volatile double gain=1.0;

    /**
     * @return the gain
     */
    public double getGain() {
        return gain;
    }

    /**
     * @param gain the gain to set
     */
    public void setGain(double gain) {
        this.gain = gain;
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        Data d=null;
        while((d=in.read())!=Data.EOS){
            if(d instanceof IntData){
                int[] v=((IntData)d).value;
                int[] w=new int[v.length];
                double g=gain;
                for(int i=0;i<v.length;i++){
                    w[i]=(int)Math.round(g*v[i]);
                }
                d=new IntData(w);
            }
            out.write(d);
        }
        out.write(d);
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Multiplies the signal by a gain");
        for(PropertyDescriptor pd:info.getPropertyDescriptors()){
            if(pd.getName().equals("gain")){
                pd.setShortDescription("the gain factor");
            }
        }
    }
}
