/*
 * Holds only the view and controller references passed to setMVC and keeps no data of its own.
 */
package edu.talnotec.sautrela.app.demo;

class EnergySegmentatorDemo_Model {
    EnergySegmentatorDemo_View MVC_View = null;
    EnergySegmentatorDemo_Controller MVC_Controller = null;
    
    void setMVC(EnergySegmentatorDemo_View view, EnergySegmentatorDemo_Controller controller) {
        this.MVC_View       = view;
        this.MVC_Controller = controller;
    }
    
}
