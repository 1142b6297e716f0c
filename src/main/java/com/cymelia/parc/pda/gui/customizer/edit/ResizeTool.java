package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Drags the selection to rotate, resize or zoom it.
 */
public class ResizeTool extends MouseMotionHandler
{
	// The main editor to which this tool is a slave
	private SelectionTool editor;
	
	/** the kind of drag: 0 rotates, 1 resizes, 2 zooms */
	private int mode;
	
	/** the selction rectangle to resize */
	private SelectionRectangle selection;
	
	/** the direction of the resizing drag */
	private int dirX, dirY;
	
	/** the anchor (immovable point) of resizing operation */
	private float anchorX, anchorY;
	
	/** the DList of the selection items to manipulate */
	private DList items;
	
	/** the Enumeration of the selection items */
	private Enumeration elements;
	
	/** the bounds of the selection */
	private BoundsHolder bounds = null;
	
	/** the area repainted while rotating */
	private Rectangle repaintArea;
	
	/** the editor's current scale */
	private float scale;

	// The canvas being drawn on
	private DrawingCanvas canvas;
	
	// Constructor
	public ResizeTool(SelectionTool editor, int mode)
	{
		this.editor = editor;
		this.canvas = editor.getCanvas();
		scale = editor.getScale();
		if (mode != 1)
		{
			// get overall bounds of selection
			bounds = canvas.findSelectionBounds();
		
			// the last point on the canvas
			Point pivot;
			pivot = canvas.getLastPoint();
			float xOffsetP =
				Math.max(
					pivot.getX3()-bounds.red(),
					bounds.blue()-pivot.getX3());
			float yOffsetP =
				Math.max(
					pivot.getY3()-bounds.green(),
					bounds.alpha()-pivot.getY3());
			float offsetP = Math.max(xOffsetP,yOffsetP);
			repaintArea = new Rectangle(
				(int)((pivot.getX3()-offsetP*2)*scale),
				(int)((pivot.getY3()-offsetP*2)*scale),
				(int)(offsetP*4*scale),
				(int)(offsetP*4*scale));
		}
		this.mode = mode;
	}
	
	/**
	 * Act on movement
	 */
	public boolean handleMove(MouseEvent e)
	{
		// rotate
		if (mode==0)
		{
			canvas.rotateSelection(e.getX(),e.getY());
			canvas.paintImmediately(repaintArea);
		}
		// zoom
		if (mode==2)
		{
			canvas.zoomSelectionAt(e.getX(),e.getY());
			canvas.repaint();
		}
		// resize
		if (mode==1)
		{
			// pointer position in unscaled coordinates
			int curX = (int) (e.getX() / scale);
			int curY = (int) (e.getY() / scale);

			float sx = Math.abs(curX - anchorX) / selection.getWidth();
			float sy = Math.abs(curY - anchorY) / selection.getHeight();
			elements = items.elements();
			while (elements.hasMoreElements())
			{
				Node2 node = (Node2) elements.nextElement();
				if (node instanceof SmoothCurveSink)
				{
					SmoothCurveSink sp = (SmoothCurveSink)node;
					if (dirX != 0 && dirY != 0)
						sp.cubicToPoint(sx, sy, canvas.getLastPoint());
					else
					{
						if (dirX != 0)
							sp.curveToPoint(sx, canvas.getLastPoint());
						if (dirY != 0)
							sp.quadToPoint(sy, canvas.getLastPoint());
					}
				}
			}
			// remember the new point and repaint
			canvas.setLastX(curX);
			canvas.setLastY(curY);
			canvas.repaint();
		}
		return true;
	}
	
	/**
	 * Start the resize tool on a handle of a selection rectangle 
	 */
	public void startResize(SelectionRectangle selection)
	{
		this.selection = selection;
		
		int h = selection.getHandle();
		
		// determine the offset direction of the drag to resize
		if (h==1 || h==2 || h==3)
		{
			dirX = 1;
			anchorX = selection.getLeft();
		}
		if (h==5 || h==6 || h==7)
		{
			dirX = -1;
			anchorX = selection.getLeft()+selection.getWidth();
		}
		if (h==7 || h==0 || h==1)
		{
			dirY = -1;
			anchorY = selection.getTop()+selection.getHeight();
		}
		if (h==5 || h==4 || h==3)
		{
			dirY = 1;
			anchorY = selection.getTop();
		}
		
		// store the anchor so the dragging motion operates on current canvas location
		canvas.setLastPoint(new Point(anchorX,anchorY));
		
		items = canvas.getSelection();

		editor.setOffset(dirX, dirY);
		scale = editor.getScale();
	}
		
}
