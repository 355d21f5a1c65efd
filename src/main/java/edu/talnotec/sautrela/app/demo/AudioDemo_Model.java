/*
 * Holds only the view and controller references given by setMVC and keeps no data of its own.
 */
package edu.talnotec.sautrela.app.demo;

class AudioDemo_Model {
    AudioDemo_View MVC_View = null;
    AudioDemo_Controller MVC_Controller = null;
    
    void setMVC(AudioDemo_View view, AudioDemo_Controller controller) {
        this.MVC_View       = view;
        this.MVC_Controller = controller;
    }
    
}
