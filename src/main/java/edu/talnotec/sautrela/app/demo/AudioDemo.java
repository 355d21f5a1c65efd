/*
 * Starts the audio demo by creating its model, view and controller, giving each references to the
 * other two, and then letting the controller build and start the audio engine. main does this on
 * the Swing event thread and then shows the view.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.util.GUI;

import java.awt.EventQueue;

public class AudioDemo {
    AudioDemo_Model model = null;
    AudioDemo_View view = null;
    AudioDemo_Controller controller = null;
    
    public AudioDemo() {
        GUI.setSystemLookAndFeel();
        model = new AudioDemo_Model();
        view = new AudioDemo_View();
        controller = new AudioDemo_Controller();

        model.setMVC(view, controller);
        view.setMVC(model, controller);
        controller.setMVC(model, view);
        
        // init comes last so that the engine starts only after the three parts are linked.
        controller.init();
    }
    
    public void setVisible(boolean aFlag) {
        view.setVisible(aFlag);
    }
    
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new AudioDemo().setVisible(true);
            }
        });
    }

}
