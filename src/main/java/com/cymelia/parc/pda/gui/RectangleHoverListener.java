package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener which highlights the associated <code>SimpleRectangleGraphicObject</code>
 */
class RectangleHoverListener extends MouseAdapter
{
	//=======================================================//
	//                      Constants                        //
	//=======================================================//
	private static final long pinkValue = Color.pink.getRGB() & 0x0000000000FFFFFFL;
	private static final long redValue = Color.red.getRGB() & 0x0000000000FFFFFFL;

	public RichTextPane owner;
	public SimpleRectangleGraphicObject graphic;

	/**
	 * Creates a 100 x 50 rectangle at the owner's location
	 *
	 */
	public RectangleHoverListener(RichTextPane owner)
	{
		this.owner = owner;
		Point loc = owner.getLocation();
		graphic = new SimpleRectangleGraphicObject(loc.x,loc.y, 100.0F, 50.0F);
	}
	
	public void moveTo(int x, int y)
	{
		graphic.setX(x);
		graphic.setY(y);
	}
	
	public void translate(int tx, int ty)
	{
		graphic.translate(tx,ty);
	}
	

	/**
	 * Highlights the associated graphic object
	 *
	 * @param me MouseEvent
	 */
	public void mouseEntered(MouseEvent me)
	{
		if (owner.isVisible())
		{
			graphic.setColors(0L, 16765136L);
			owner.requestFocus();
		}
	}

	/**
	 * Un-highlights the associated graphic object
	 *
	 * @param me MouseEvent
	 */
	public void mouseExited(MouseEvent me)
	{
		if (owner.isVisible())
			graphic.setColors(0L, redValue);
	}

	/**
	 * Highlights the associated graphic object
	 *
	 */
	public void highlight()
	{
		graphic.setColors(0L, 16765136L);
	}

	/**
	 * Un-highlights the associated graphic object
	 *
	 */
	public void unhighlight()
	{
		graphic.resetColors();
	}
}
