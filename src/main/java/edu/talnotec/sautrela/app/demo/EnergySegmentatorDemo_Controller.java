/*
 * Builds and starts an Engine whose stages are added as recorder, LiveEnergySegmentator, player.
 * The first two are each followed by a Buffer(10, false) and the player by Buffer.NullBuffer, and
 * the player's beep option is turned on. setWindowSize and setSilenceThreshold forward values to
 * the running segmentator, so init must run first, because seg is null before it.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.audio.AudioPlayer;
import edu.talnotec.sautrela.audio.AudioRecorder;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.sp.LiveEnergySegmentator;

class EnergySegmentatorDemo_Controller {

    EnergySegmentatorDemo_Model MVC_Model = null;
    EnergySegmentatorDemo_View MVC_View = null;
    Engine engine = null;
    AudioRecorder ar = null;
    AudioPlayer ap = null;
    LiveEnergySegmentator seg = null;

    public EnergySegmentatorDemo_Controller() {
    }
    
    
    public void init() {
        this.engine = new Engine();
        engine.setName("Audio Demo");
        engine.add(
                ar=new AudioRecorder(),
                new Buffer(10, false));
        engine.add(
                seg=new LiveEnergySegmentator(),
                new Buffer(10, false));
        engine.add(
                ap = new AudioPlayer(),
                Buffer.NullBuffer);
        
        ap.setBeepAdded(true);
        engine.start();
    }
    
    void setMVC(EnergySegmentatorDemo_Model model, EnergySegmentatorDemo_View view) {
        this.MVC_Model = model;
        this.MVC_View = view;
        
        // Needs a non-null view, since it sets the view's status label.
        MVC_View.statusInfo("Engine started");
    }

    void setWindowSize(int size) {
        seg.setWindowSize(size);
    }

    void setSilenceThreshold(int threshold) {
        seg.setSilenceThreshold(threshold);
    }
}
