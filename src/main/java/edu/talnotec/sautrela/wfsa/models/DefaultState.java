package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.wfsa.State;

/**
 * A basic state class using String names.
 */
public class DefaultState implements State {
	private String name = null;

	@Override
	public String getName() { return name; }

	public void setName(String name) { this.name = name; }
}
