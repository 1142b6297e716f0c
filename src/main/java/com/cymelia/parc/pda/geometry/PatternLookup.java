/*
 * Pairs a table for pattern cells that must be set with one for cells that must be clear.
 */
package com.cymelia.parc.pda.geometry;

public class PatternLookup {

	public boolean hasForeground;
	public boolean hasBackground;
	
	public PatternTable foregroundTable;
	public PatternTable backgroundTable;
	
	 PatternLookup() {
		
		foregroundTable = new PatternTable();
		backgroundTable = new PatternTable();
	}
	
}
