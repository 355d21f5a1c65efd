/*
 * Starts the energy segmentation demo by creating its model, view and controller, linking each to
 * the other two, and then having the controller build and start its audio engine. The links must
 * exist first because controller.setMVC already writes to the view. main runs all of this on the
 * Swing event thread.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.util.GUI;

import java.awt.EventQueue;

public class EnergySegmentatorDemo {
    EnergySegmentatorDemo_Model model = null;
    EnergySegmentatorDemo_View view = null;
    EnergySegmentatorDemo_Controller controller = null;
    
    public EnergySegmentatorDemo() {
        GUI.setSystemLookAndFeel();
        model = new EnergySegmentatorDemo_Model();
        view = new EnergySegmentatorDemo_View();
        controller = new EnergySegmentatorDemo_Controller();

        model.setMVC(view, controller);
        view.setMVC(model, controller);
        controller.setMVC(model, view);
        
        controller.init();
    }
    
    public void setVisible(boolean aFlag) {
        view.setVisible(aFlag);
    }
    
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new EnergySegmentatorDemo().setVisible(true);
            }
        });
    }

}
