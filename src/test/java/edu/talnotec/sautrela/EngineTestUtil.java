package edu.talnotec.sautrela;

import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.DataProcessorException;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs processors in an Engine as a program joins them: a source writing the input then Data.EOS,
 * the processors, and a collector reading until Data.EOS.
 */
public final class EngineTestUtil {

    private EngineTestUtil() {
    }

    /**
     * @return what the last processor wrote, Data.EOS left out
     * @throws DataProcessorException when a processor failed; its message is the engine's report
     * on standard error, which holds the failure's message
     */
    public static List<Data> run(List<Data> input, DataProcessor... processors) throws Exception {
        List<Data> output = new ArrayList<>();
        Engine e = new Engine();
        e.add((in, out) -> {
            for (Data d : input) {
                out.write(d);
            }
            out.write(Data.EOS);
        }, new Buffer());
        for (DataProcessor p : processors) {
            e.add(p, new Buffer());
        }
        e.add((in, out) -> {
            for (Data d = in.read(); d != Data.EOS; d = in.read()) {
                output.add(d);
            }
        }, Buffer.NullBuffer);
        PrintStream err = System.err;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        System.setErr(new PrintStream(report, true));
        try {
            e.start();
            e.join();
        } finally {
            System.setErr(err);
        }
        if (e.hasFailed()) {
            throw new DataProcessorException(report.toString());
        }
        err.print(report);
        return output;
    }

    /**
     * @return a StreamBegin with the given properties: name, value, name, value...
     */
    public static StreamBegin begin(Object... properties) {
        StreamBegin b = new StreamBegin();
        for (int i = 0; i < properties.length; i += 2) {
            b.setProperty((String) properties[i], properties[i + 1]);
        }
        return b;
    }

    /**
     * @return the begin, a DoubleData for each frame, then a StreamEnd
     */
    public static List<Data> stream(StreamBegin begin, double[]... frames) {
        List<Data> s = new ArrayList<>();
        s.add(begin);
        for (double[] f : frames) {
            s.add(new DoubleData(f));
        }
        s.add(new StreamEnd());
        return s;
    }
}
