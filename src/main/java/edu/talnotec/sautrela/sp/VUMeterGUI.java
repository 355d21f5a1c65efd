package edu.talnotec.sautrela.sp;

import javax.swing.JFrame;

public class VUMeterGUI extends JFrame {

    private VUMeterComponent vuMeter= new VUMeterComponent();

    public VUMeterGUI() {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("VUMeter");

        getContentPane().add(vuMeter);
        pack();
        setLocationRelativeTo(null);
        // Closing the window only disposes the meter; the engine runs on.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public void setValue(double value) {
        vuMeter.setValue(value);
    }
}
