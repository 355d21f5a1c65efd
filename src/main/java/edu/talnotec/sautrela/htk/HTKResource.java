package edu.talnotec.sautrela.htk;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an HTK parameter file: a 12-byte big-endian header (nSamples, sampPeriod in 100 ns units,
 * sampSize in bytes, parmKind) followed by nSamples vectors of sampSize/4 floats. Compressed files
 * and the kinds stored as 16-bit integers (WAVEFORM, IREFC, DISCRETE) are not supported.
 */
public class HTKResource {

    /**
     * Qualifier bit of compressed files.
     */
    private static final int COMPRESSED = 02000;
    private static final int WAVEFORM = 0, IREFC = 5, DISCRETE = 10;

    private final Map<String, Integer> properties = new LinkedHashMap<>();
    private final List<double[]> data = new ArrayList<>();

    /**
     * Reads the whole file.
     *
     * @throws UnsupportedOperationException for a compressed file or a kind stored as integers
     */
    public HTKResource(URL url) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(url.openStream()))) {
            int nSamples = in.readInt();
            int sampPeriod = in.readInt();
            int sampSize = in.readUnsignedShort();
            int parmKind = in.readUnsignedShort();
            int kind = parmKind & 077;
            if ((parmKind & COMPRESSED) != 0 || kind == WAVEFORM || kind == IREFC || kind == DISCRETE) {
                throw new UnsupportedOperationException("Unsupported HTK parameter kind " + parmKind + ": \"" + url + "\"");
            }
            if (nSamples < 0 || sampSize % 4 != 0) {
                throw new IOException("Wrong HTK header (nSamples " + nSamples + ", sampSize " + sampSize + "): \"" + url + "\"");
            }
            properties.put("nSamples", nSamples);
            properties.put("sampPeriod", sampPeriod);
            properties.put("sampSize", sampSize);
            properties.put("parmKind", parmKind);
            for (int i = 0; i < nSamples; i++) {
                double[] v = new double[sampSize / 4];
                for (int j = 0; j < v.length; j++) {
                    v[j] = in.readFloat();
                }
                data.add(v);
            }
        }
    }

    /**
     * @return the header fields: nSamples, sampPeriod, sampSize and parmKind
     */
    public Map<String, Integer> getProperties() {
        return properties;
    }

    /**
     * @return the parameter vectors
     */
    public List<double[]> getData() {
        return data;
    }

    /**
     * Reads the file, throwing what the constructor throws.
     */
    public static void check(URL url) throws IOException {
        new HTKResource(url);
    }
}
