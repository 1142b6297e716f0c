package com.cymelia.parc.pda.graphics;

import java.util.Vector;

public abstract class RufLeafNode
	extends RufBoxNode 
{

	static final long serialVersionUID = -4240539413466103050L;

	/**
	 * Leaves have no outputs.
	 */
	public synchronized Vector getOutputs() {
		return null;
	}

	/**
	 * Outputs are ignored on leaves.
	 */
	public synchronized void addOutput(RufLinkedNode output) {
	     
	}
}
