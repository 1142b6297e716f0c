/*
 * Row masks for pattern rows 0 to 2, indexed by a 10-bit pixel window.
 */
package com.cymelia.parc.pda.geometry;

public class PatternTable {
	
	public int [][] forwardMasks;
	public int [][] backwardMasks;
	
	public int centerValue;
	
	PatternTable() {
		
		forwardMasks = new int[1024][4];
		backwardMasks = new int[1024][4];
		
  }
	
}
