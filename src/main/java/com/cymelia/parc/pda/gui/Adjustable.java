package com.cymelia.parc.pda.gui;

public interface Adjustable
	{

	/*
	* Returns the scale value.
	*/
	public float getScale();


	public void apply( Glyph g, boolean adjustWhole);


	}
