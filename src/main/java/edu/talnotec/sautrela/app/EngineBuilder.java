/*
 * Command entry point that refuses any arguments with a SyntaxError and otherwise queues a new
 * NewMDIApplication window on the Swing event thread; getManPage returns its manual text.
 */
package edu.talnotec.sautrela.app;

import edu.talnotec.sautrela.ManPage;
import edu.talnotec.sautrela.app.mdi.NewMDIApplication;
import edu.talnotec.sautrela.util.SyntaxError;

import java.awt.EventQueue;

/**
 * Engine Builder sub-application.
 */
public class EngineBuilder {


	/** Launch the EngineBuilder application. */
	public static void main(String[] args) {
		if (args.length != 0) {
			throw new SyntaxError("Command does not allow arguments");
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new NewMDIApplication().setVisible(true);
			}
		});
	}


	public static String getManPage() {
		return new ManPage(EngineBuilder.class, "launch the Engine Builder application").toString();
	}

}
