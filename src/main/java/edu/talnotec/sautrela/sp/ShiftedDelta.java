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
import java.util.Arrays;

/**
 * Shifted Delta. Stacked delta features computed across multiple speech frames.
 * The Shifted Delta features are specified by a set of 4 parameters, n, d, p
 * and k. Shifted Delta has been historically applied to the cepstrum, the
 * resulting parameters being named Shifted Delta Cepstrum (SDC).
 */
public class ShiftedDelta extends AbstractProcessor {

    // Características de la entrada
    private int n = 7; // numero de parametros por trama (0 .. 6)
    // Configuración del cálculo de las deltas
    private int d = 1;  // d para el cálculo de las deltas
    private int p = 3;   // separación en tiempo (en tramas) un bloque del siguiente
    private int k = 7; // número de bloques SDC
    private int sdcWindowSize; // tamaño del buffer de entrada en numero de vectores de características
    // Configuración de salida
    private boolean featurePrefixed = false;
    // Voice Actiity Detector
    private int vadWindowSize;
    private int vadMinVoiceCount;
    private boolean updateVADWindowSize = true;
    private boolean updateVADMinVoiceCount = true;
    private int vadLeftSkip;
    private int vadRightSkip;
    // Window size calculation
    private void update() {
        // Frames spanned by one output vector: k delta centres p apart, plus d on each side.
        // Defaults k=7, p=3, d=1 give 6*3+2+1 = 21.
        sdcWindowSize = (k - 1) * p + 2 * d + 1;
        // vadWindowSize follows the SDC window until setVadWindowSize pins it.
        if (updateVADWindowSize) {
            vadWindowSize = sdcWindowSize;
        }
        // Default is half the VAD window, rounded down (21 gives 10).
        if (updateVADMinVoiceCount) {
            vadMinVoiceCount = vadWindowSize / 2;
        }
        // The VAD window is centred in the SDC window and an odd remainder goes to the right: SDC
        // 21 with VAD 10 gives left 5, right 6. left + VAD + right always equals sdcWindowSize, so
        // the transformed flag has one entry per output vector.
        vadLeftSkip = (sdcWindowSize - vadWindowSize) / 2;
        vadRightSkip = sdcWindowSize - vadWindowSize - vadLeftSkip;
    }

    /**
     * Derive the window sizes from the default parameters.
     */
    public ShiftedDelta() {
        update();
    }

    /**
     * @return the featurePrefixed
     */
    public boolean isFeaturePrefixed() {
        return featurePrefixed;
    }

    /**
     * @param featurePrefixed the featurePrefixed to set
     */
    public void setFeaturePrefixed(boolean featurePrefixed) {
        this.featurePrefixed = featurePrefixed;
    }

    /**
     * @return the n
     */
    public int getN() {
        return n;
    }

    /**
     * @param n the n to set
     */
    public void setN(int n) {
        this.n = n;
        update();
    }

    /**
     * @return the d
     */
    public int getD() {
        return d;
    }

    /**
     * @param d the d to set
     */
    public void setD(int d) {
        this.d = d;
        update();
    }

    /**
     * @return the p
     */
    public int getP() {
        return p;
    }

    /**
     * @param p the p to set
     */
    public void setP(int p) {
        this.p = p;
        update();
    }

    /**
     * @return the k
     */
    public int getK() {
        return k;
    }

    /**
     * @param k the k to set
     */
    public void setK(int k) {
        this.k = k;
        update();
    }

    /**
     * @return the vadWindowSize
     */
    public int getVadWindowSize() {
        return vadWindowSize;
    }

    /**
     * @param vadWindowSize the vadWindowSize to set
     */
    public void setVadWindowSize(int vadWindowSize) {
        this.vadWindowSize = vadWindowSize;
        // Keeps update() from overwriting this value; the skips are still recomputed around it.
        updateVADWindowSize=false;
        update();
    }

    /**
     * @return the vadMinVoiceCount
     */
    public int getVadMinVoiceCount() {
        return vadMinVoiceCount;
    }

    /**
     * @param vadMinVoiceCount the vadMinVoiceCount to set
     */
    public void setVadMinVoiceCount(int vadMinVoiceCount) {
        // No update() call here, because the skips do not depend on this count.
        this.vadMinVoiceCount = vadMinVoiceCount;
        updateVADMinVoiceCount = false;
    }
    // Delta calculation

    private static void calcular_delta(double[][] q, int qlen, int qdim, int c, int d, double[] delta) {
        // Regression delta at ring row c: the sum of j*q[c+j] for j=-d..d, divided by the sum of
        // j*j. Needs d >= 1, since d = 0 makes the divisor 0, and d no larger than qlen.
        double norma = 0;
        // Calculamos el factor de normalización para la delta
        for (int j = -d; j <= d; j++) {
            // d=1 gives 2, d=2 gives 10.
            norma += j * j;
        }
        // Hacemos ahora el cálculo de las deltas
        for (int i = 0; i < qdim; i++) { // Bucle por cada parámetro del vector de características
            delta[i] = 0; // Inicialmente la delta para este parámetro es zero
            for (int j = -d; j <= d; j++) {
                // Adding qlen before the modulo keeps the index non-negative when c + j is below
                // 0, so the window wraps round the ring.
                delta[i] += j * q[(c + j + qlen) % qlen][i];
            }
            delta[i] /= norma;
        }
    }

    @Override
    public void process(Buffer in, Buffer out) throws DataProcessorException {
        // Validacion del Parámetros de Configuracion
        if (vadWindowSize > sdcWindowSize) {
            // A larger VAD window would make the skips negative.
            throw new DataProcessorException("vadWindowSize=" + vadWindowSize + " is bigger than sdcWindowSize=" + sdcWindowSize);
        }

        Data data; //Data de entrada
        // Work arrays are sized from n once per call, so setters take effect on the next process
        // call.
        double[] delta = new double[n]; // vector de deltas
        Arrays.fill(delta, 0);

        // Buffer de entrada
        int bufferCC_size = 2 * d + (k - 1) * p + 1;
        // Ring buffer holding one SDC window of input vectors; each row is the input array itself.
        // Input vectors need at least n values, and only the first n are read.
        double[][] bufferCC = new double[bufferCC_size][n]; // buffer de entrada con capacidad para 2d+(k-1)*p+1 vectores MFCC de "n" componentes [0..(2d+(k-1)*p)][n]
        boolean buffer_lleno = false; // Variable para controlar cuando el buffer de entrada ya está lleno
        int posicion_buffer = 0; // buffer para colocar los diferentes parametros
        int first = d;
        // k/2 is integer division: the defaults give 1 + 3*3 = 10, the middle of 21 rows.
        int center = d + k / 2 * p; // posicion del vector central al cual se calculan las SDC
        // first, center and last are ring indices that advance together; during a computation last
        // is the newest row.
        int last = 2 * d + (k - 1) * p;
        // Output layout: n static values from the centre frame, then k blocks of n deltas
        // (defaults: 7 + 49 = 56).
        double[] vector_sdc = new double[n * (k + 1)];
        Arrays.fill(vector_sdc, 0);
        double[] vector_sdc_sin_MFCC = new double[n * k];
        Arrays.fill(vector_sdc_sin_MFCC, 0);

        try {
            while ((data = in.read()) != Data.EOS) {
                if (data instanceof StreamBegin) {
                    
                    // The flag is replaced before the header is written on, because downstream
                    // reads it from the header.
                    if(((StreamBegin)data).getProperty("VADFlag")!=null){
                        boolean[] vect=(boolean[])((StreamBegin)data).getProperty("VADFlag");
                        // Cuts the per-frame flag to one entry per output vector, frames -
                        // sdcWindowSize + 1: 100 frames give 80.
                        vect=VoiceActivityDetector.transformVADFlag(vect, vadWindowSize, 1, vadLeftSkip, vadRightSkip, vadMinVoiceCount);
                        ((StreamBegin)data).setProperty("VADFlag",vect);
                    }
                    out.write(data);
                    // Each stream restarts with an empty ring, so no frames carry over between
                    // streams.
                    buffer_lleno = false;
                    posicion_buffer = 0;
                    first = d;
                    center = d + k / 2 * p; // posicion del vector central al cual se calculan las SDC
                    last = 2 * d + (k - 1) * p;

                } else if (data instanceof DoubleData) {

                    if (buffer_lleno) { // inicialmente el buffer no está lleno y se lleneta rellena con sucesivos vectores
                        // After each output, last has moved onto the oldest row, which the new
                        // vector replaces.
                        posicion_buffer = last; // la posicion para escribir es el final del buffer
                    }
                    bufferCC[posicion_buffer] = ((DoubleData) data).value;
                    // Until the ring is full, vectors go to successive rows with no output; a
                    // stream shorter than sdcWindowSize produces none.
                    if (++posicion_buffer == bufferCC_size) {
                        buffer_lleno = true;
                    }

                    if (buffer_lleno) {
                        // el buffer de entrada debe estar completo, hay que calcular de las deltas
                        for (int i = 0; i < n; i++) {
                            vector_sdc[i] = bufferCC[center][i]; // Primero se coloca el bloque central que contiene las características estáticas
                        }
                        for (int j = 0; j < k; j++) {
                            // Block j is centred on ring row first + j*p; the defaults give 1, 4,
                            // ..., 19 from the window start.
                            calcular_delta(bufferCC, bufferCC_size, n, first + j * p, d, delta); // se calculan las SDC en las posiciones first + j*p

                            for (int i = 0; i < n; i++) {
                                vector_sdc[n * (j + 1) + i] = delta[i];

                            } // de n a n*k, aqui estan las deltas SDC
                        }
                        // se copian los parametros calculados os los colocamos en un nuevo DoubleData
                        DoubleData newd;
                        if (!featurePrefixed) {
                            for (int i = 0; i < vector_sdc_sin_MFCC.length; i++) {
                                vector_sdc_sin_MFCC[i] = vector_sdc[i + n];
                            }
                            // Cloned because the work arrays are reused for the next frame;
                            // otherwise every emitted vector would share one array.
                            newd = new DoubleData(vector_sdc_sin_MFCC.clone());
                        } else {
                            newd = new DoubleData(vector_sdc.clone());
                        }
                        out.write(newd);
                        // se avanza el bufer de entrada
                        first = (first + 1) % bufferCC_size;
                        center = (center + 1) % bufferCC_size;
                        last = (last + 1) % bufferCC_size;
                    }
                } else if (data instanceof StreamEnd) {
                    out.write(data);
                }
            }
            out.write(data);

        } catch (Exception ex) {
            // Any failure, such as a VADFlag of another type or a short input vector, leaves as
            // DataProcessorException.
            throw new DataProcessorException(ex);
        }

    }

    @Override
    public void editBeanInfo(BeanInfo info) {
        info.getBeanDescriptor().setShortDescription("Shifted Delta. Stacked delta features computed across multiple speech frames. The Shifted Delta features are specified by a set of 4 parameters, n, d, p and k. Shifted Delta has been historically applied to the cepstrum, the resulting parameters being named Shifted Delta Cepstrum (SDC)");
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getName().equals("featurePrefixed")) {
                pd.setShortDescription("If true, static features are prefixed to the output vector");
            } else if (pd.getName().equals("n")) {
                pd.setShortDescription("The input feature dimension to be used");
            } else if (pd.getName().equals("d")) {
                pd.setShortDescription("The time advance and delay for the delta computation");
            } else if (pd.getName().equals("p")) {
                pd.setShortDescription("The time shift between consecutive blocks");
            } else if (pd.getName().equals("k")) {
                pd.setShortDescription("The number of blocks whose delta coefficients are concatenated");
            } else if (pd.getName().equals("vadWindowSize")) {
                pd.setShortDescription("The size of the SD-VAD window to generate a voiced output. Default value is SD window size: (k - 1) * p + 2 * d + 1");
            } else if (pd.getName().equals("vadMinVoiceCount")) {
                pd.setShortDescription("The minimum number of voiced values in the SD-VAD window to generate a voiced output. Default value is half SD-VAD window size: ((k - 1) * p + 2 * d + 1) / 2");
            }
        }
    }
}
