package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.StyledText;

import java.awt.Point;

public interface Glyph
	{

	/**
	* Returns the token which this Glyph represents.
	*/
	public StyledText getToken();


	/**
	* Returns the Bitmap data which this Glyph represents.
	*/
	public Bitmap getBitmap();


	/**
	* Sets this Glyph's mode to the given int.
	*/
	public void setMode( int newMode);


	public void setVisible( boolean b);


	public Point getLocation();


	}
