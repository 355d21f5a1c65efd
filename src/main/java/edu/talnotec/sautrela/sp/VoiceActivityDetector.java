package edu.talnotec.sautrela.sp;

import edu.talnotec.sautrela.engine.AbstractProcessor;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * An energy based voice activity detector. Adds a voiced/unvoiced boolean mask
 * to a DataStream. Frames with an energy level lower than max(energy) -
 * threshold(in dB), are considered to be unvoiced. A boolean array representing
 * the voice mask is added to the DataBeginStream by means of a property called
 * VADFlag.
 */
public class VoiceActivityDetector extends AbstractProcessor {

    public static final double DEFAULT_THRESHOLD = 30.0;
    private double threshold = DEFAULT_THRESHOLD;

    // Properties
    /**
     * @return the threshold
     **/
    public double getThreshold() {
        return threshold;
    }

    /**
     * @param threshold the threshold to set
     */
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Transforms a boolean mask using a moving window
     *
     * @param flag An input boolean mask
     * @param windowSize Number of values get in account for each output frame
     * @param shift Time shift (in number of input frames) between output frames
     * @param leftSkip Frames at the begin of the mask to be skiped
     * @param rightSkip Frames at the end of the mask to be skiped
     * @param minVoiceCount Minimum number of voiced values in the mask to
     * generate a voiced frame
     * @return A transformed mask
     */
    public static boolean[] transformVADFlag(boolean[] flag, int windowSize, int shift, int leftSkip, int rightSkip, int minVoiceCount) {
        // Length is (len - leftSkip - rightSkip - windowSize + shift) / shift; 100, 0, 0, 21, 1
        // gives 80. Window i covers windowSize entries from leftSkip + i*shift. The flag needs at
        // least leftSkip + rightSkip + windowSize entries.
        boolean[] result = new boolean[(flag.length - leftSkip - rightSkip - windowSize + shift) / shift];
        int j1 = leftSkip; // start of the window
        int j2 = leftSkip; // end of the window
        int trues = 0;
        // first window
        int k;
        for (k = 0; k < windowSize; k++) {
            if (flag[j2++]) {
                trues++;
            }
        }
        result[0] = trues >= minVoiceCount;
        // following windows
        for (int i = 1; i < result.length; i++) {
            // shift
            for (k = 0; k < shift; k++) {
                // Slide by shift: drop the oldest entries and add the newest, so trues stays the
                // count inside the window.
                if (flag[j1++]) {
                    trues--;
                }
                if (flag[j2++]) {
                    trues++;
                }
            }
            result[i] = trues >= minVoiceCount;
        }
        return result;
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        // Each stream is held until StreamEnd, because its header carries the flag and must be
        // written before its frames. A StreamEnd needs an earlier StreamBegin.
        Data d = null;
        List<DoubleData> data = new ArrayList<DoubleData>();
        StreamBegin dsb = null;
        while ((d = in.read()) != Data.EOS) {
            if (d instanceof DoubleData) {
                data.add((DoubleData)d);
            } else if (d instanceof StreamBegin) {
                data.clear();
                dsb = (StreamBegin)d;
            } else if (d instanceof StreamEnd) {
                flushData(out, dsb, data);
                out.write(d);
            } else {
                throw new DataProcessorException("Unsupported Data type: " + d.getClass().getName());
            }
        }
        out.write(d);
    }

    private void flushData(Buffer out, StreamBegin dsb, List<DoubleData> data) throws DataProcessorException {
        // Frame energy is the sum of squared values.
        double[] energy = new double[data.size()];
        double eMax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < energy.length; i++) {
            double e = 0;
            for(double x:data.get(i).value) {
                e += (x * x);
            }
            if (e > eMax) {
                eMax = e;
            }
            energy[i] = e;
        }
        // threshold dB below the peak: 30 dB gives eMax / 1000.
        double eLimit = eMax / Math.pow(10, threshold / 10.0);
        boolean[] VADFlag = new boolean[energy.length];
        for (int i = 0; i < energy.length; i++) {
            // Strictly above the limit: if every frame is all zeros, every entry is false. An
            // empty stream gets an empty flag.
            VADFlag[i] = energy[i] > eLimit;
        }
        dsb.setProperty("VADFlag", VADFlag);
        out.write(dsb);
        for (DoubleData x : data) {
            out.write(x);
        }
    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("An energy based voice activity detector. Adds a voiced/unvoiced boolean mask to a DataStream. Frames with an energy level lower than max(energy) - threshold(in dB), are considered to be unvoiced. A boolean array representing the voice mask is added to the DataBeginStream by means of a property called VADFlag.");
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getName().equals("threshold")) {
                pd.setShortDescription("Frames with lower energy than max-threshold (in dB) are labeled as unvoiced");
            }
        }
    }
}
