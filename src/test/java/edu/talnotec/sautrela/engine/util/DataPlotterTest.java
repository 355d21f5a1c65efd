/*
 * Runs a three-stage engine and checks what DataPlotter draws and what it forwards. The first
 * stage writes two streams of three-number DoubleData and then EOS. The DataPlotter is set to
 * 200x100 with diameters {2, 10} and draws into a JPanel, and the last stage collects what reaches
 * it. The test expects every item except EOS to pass unchanged and the panel's first component to
 * hold an image of the asked size with dots at the expected pixels.
 */
package edu.talnotec.sautrela.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.DataProcessor;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.engine.data.Data;
import edu.talnotec.sautrela.engine.data.DoubleData;
import edu.talnotec.sautrela.engine.data.StreamBegin;
import edu.talnotec.sautrela.engine.data.StreamEnd;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class DataPlotterTest {

    @Test
    void drawsEachStreamWithItsDiameterIntoAnImageOfTheAskedSize() throws Exception {
        // The first stream holds two points and the second holds one, so the two diameters can be
        // told apart by the dots' sizes.
        final List<Data> in = List.of(new StreamBegin(), new DoubleData("0 0 7"), new DoubleData("1 1 7"), new StreamEnd(),
                new StreamBegin(), new DoubleData("0.5 0.5 7"), new StreamEnd(), Data.EOS);
        final List<Data> passed = new ArrayList<>();
        DataPlotter dp = new DataPlotter();
        dp.setWidth(200);
        dp.setHeight(100);
        dp.setDiams(new int[]{2, 10});
        JPanel panel = new JPanel();
        dp.setContainer(panel);

        Engine engine = new Engine();
        // The first stage ignores its input and writes the whole list, EOS included, so the later
        // stages see the end of the data.
        engine.add((DataProcessor) (forgetme, out) -> {
            for (Data d : in) {
                out.write(d);
            }
        }, new Buffer());
        engine.add(dp, new Buffer());
        // The sink stops at EOS without adding it, which is why passed is compared with only the
        // first seven items.
        engine.add((DataProcessor) (input, forgetme) -> {
            Data d;
            while ((d = input.read()) != Data.EOS) {
                passed.add(d);
            }
        }, Buffer.NullBuffer);
        // join waits for every processor to finish, so the assertions below see the finished image
        // and the full passed list.
        engine.start();
        engine.join();

        assertFalse(engine.hasFailed());
        assertEquals(in.subList(0, 7), passed);
        // The cast chain expects component 0 to be a JLabel whose ImageIcon wraps a BufferedImage,
        // and it fails if the plotter puts anything else there.
        BufferedImage image = (BufferedImage) ((ImageIcon) ((JLabel) panel.getComponent(0)).getIcon()).getImage();
        assertEquals(200, image.getWidth());
        // Below, the pixel 3 to the right of the first stream's dot is white, the pixel 3 to the
        // right of the second stream's dot is dark, and the pixel 6 to the right is white. This
        // matches diameter 2 for the first stream and 10 for the second.
        assertEquals(100, image.getHeight());
        // the margin is the largest diameter: (0,0) is drawn at (10,90), (0.5,0.5) at (100,50)
        assertEquals("dark white dark dark white", shade(image, 10, 90) + " " + shade(image, 13, 90) + " "
                + shade(image, 100, 50) + " " + shade(image, 103, 50) + " " + shade(image, 106, 50));
    }

    /**
     * Looks only at the blue channel: 0xff is white, below 0x80 is dark, and anything between is
     * grey; for example, an opaque black pixel has blue 0 and gives "dark".
     */
    static String shade(BufferedImage image, int x, int y) {
        int blue = image.getRGB(x, y) & 0xff;
        return blue == 0xff ? "white" : blue < 0x80 ? "dark" : "grey";
    }
}
