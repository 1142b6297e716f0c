/*
 * Serializable boolean mark that Graph looks up by name in isMarked.
 */
package com.cymelia.parc.pda.graph;

import java.io.Serializable;

public class Flag implements Serializable
{
	private boolean set;
	
	public boolean isSet()
	{
		return set;
	}
}
