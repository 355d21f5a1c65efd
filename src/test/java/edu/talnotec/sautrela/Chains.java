package edu.talnotec.sautrela;

import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a chain of processors in an Engine and collects what the last one writes.
 */
public class Chains {

    public static List<Data> run(DataProcessor... chain) throws InterruptedException {
        List<Data> list = new ArrayList<>();
        Engine engine = new Engine();
        for (DataProcessor p : chain) {
            engine.add(p, new Buffer());
        }
        engine.add((in, out) -> {
            Data d;
            while ((d = in.read()) != Data.EOS) {
                list.add(d);
            }
        }, Buffer.NullBuffer);
        engine.start();
        engine.join();
        if (engine.hasFailed()) {
            throw new IllegalStateException("engine failed");
        }
        return list;
    }

    /**
     * @return a source processor that writes data and then Data.EOS
     */
    public static DataProcessor source(Data... data) {
        return (in, out) -> {
            for (Data d : data) {
                out.write(d);
            }
            out.write(Data.EOS);
        };
    }
}
