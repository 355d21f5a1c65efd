/*
 * Builds and starts an Engine whose stages are added in the order recorder, gain, preemphasis,
 * player. Each of the first three is followed by a Buffer(10, false), and the player by
 * Buffer.NullBuffer. The view's sliders reach the running stages through setGain and setPreemph,
 * which need init to have run first, because gain and preemph are null until then.
 */
package edu.talnotec.sautrela.app.demo;

import edu.talnotec.sautrela.audio.AudioPlayer;
import edu.talnotec.sautrela.audio.AudioRecorder;
import edu.talnotec.sautrela.engine.Buffer;
import edu.talnotec.sautrela.engine.Engine;
import edu.talnotec.sautrela.sp.Gain;
import edu.talnotec.sautrela.sp.Preemphasis;

class AudioDemo_Controller {

    AudioDemo_Model MVC_Model = null;
    AudioDemo_View MVC_View = null;
    Engine engine = null;
    AudioRecorder ar = null;
    AudioPlayer ap = null;
    Gain gain = null;
    Preemphasis preemph = null;

    public AudioDemo_Controller() {
    }
    
    
    public void init() {
        this.engine = new Engine();
        engine.setName("Audio Demo");
        engine.add(
                ar=new AudioRecorder(),
                new Buffer(10, false));
        engine.add(
                gain=new Gain(),
                new Buffer(10, false));
        engine.add(
                preemph=new Preemphasis(),
                new Buffer(10, false));
        engine.add(
                ap = new AudioPlayer(),
                Buffer.NullBuffer);
        
        ap.setBeepAdded(false);
        engine.start();
    }
    
    /**
     * setMVC writes to the view's status label, so it needs a non-null view.
     */
    void setMVC(AudioDemo_Model model, AudioDemo_View view) {
        this.MVC_Model = model;
        this.MVC_View = view;
        
        MVC_View.statusInfo("Engine started");
    }

    void setGain(double d) {
        gain.setGain(d);
    }

    void setPreemph(double d) {
        preemph.setFactor(d);
    }
}
