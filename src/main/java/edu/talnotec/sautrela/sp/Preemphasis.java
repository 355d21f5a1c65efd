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
 * Preemphasis filter on the samples of the input IntData: y[n] = x[n] - factor x[n-1]. The
 * previous sample carries over from one IntData to the next and is 0 at each StreamBegin.
 */
public class Preemphasis extends AbstractProcessor {
    /**
     * Volatile: the factor may be changed while the engine runs.
     */
    private volatile double factor=0.97;

    /**
     * @return the factor
     */
    public double getFactor() {
        return factor;
    }

    /**
     * @param factor the factor to set
     */
    public void setFactor(double factor) {
        this.factor = factor;
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        Data d=null;
        int previous=0;
        while((d=in.read())!=Data.EOS){
            if(d instanceof IntData){
                int[] v=((IntData)d).value;
                int[] w=new int[v.length];
                double a=factor;
                for(int i=0;i<v.length;i++){
                    w[i]=(int)Math.round(v[i]-a*previous);
                    previous=v[i];
                }
                d=new IntData(w);
            } else if(d instanceof StreamBegin){
                previous=0;
            }
            out.write(d);
        }
        out.write(d);
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Preemphasis filter: y[n] = x[n] - factor x[n-1]");
        for(PropertyDescriptor pd:info.getPropertyDescriptors()){
            if(pd.getName().equals("factor")){
                pd.setShortDescription("the preemphasis factor");
            }
        }
    }
}
