package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PenDrawTool extends MouseMotionHandler
{
	private float scale;
	
	// The pen stroke for the path
	private PenPath path = null;
	
	// Coordinates for the mouse
	protected int curX, curY;
	protected int lastX, lastY;

	// The last pen point
	protected PenPoint point;

	// The scaled damage area
	protected Rectangle dirtyRect;
	
	// The canvas being drawn on
	protected DrawingCanvas canvas;
	
	// The main editor to which this tool is a slave
	private SelectionTool editor;
	
	// Constructor
	public PenDrawTool(SelectionTool editor)
	{
		this.editor = editor;
		this.canvas = editor.getCanvas();
	}

	public boolean handleMove(MouseEvent e)
	{
		curX = (int)(e.getX()/scale);
		curY = (int)(e.getY()/scale);
		if (curX != lastX || curY != lastY)
		{
			point = new PenPoint(curX,curY,path);
			
			path.add((Object) point);
			
			// Compute the scaled damage area
			dirtyRect = new Rectangle((int)(Math.min(curX,lastX)*scale),
			                          (int)(Math.min(curY,lastY)*scale),
			                          (int)(Math.abs(curX-lastX)*scale),
			                          (int)(Math.abs(curY-lastY)*scale));
			dirtyRect.grow(2,2); 
					
			canvas.repaint(dirtyRect);
			
			lastX = curX;
			lastY = curY;
		}
		return true;
	}
	
	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	/**
	 * Start a path with an initial point.
	 */
	public void startPath(PenPoint point)
	{
		point.setX(point.getX3()/scale);
		point.setY(point.getY3()/scale);
		lastX = (int)point.getX3();
		lastY = (int)point.getY3();
		path = new PenPath();
		point.setData(path);
		path.add((Object) point);
		path.setColor(Color.pink);
		
		editor.getCanvas().getDocument().addItemMaybeSelect(path,false);
	}
	
	public PenPath getPath()
	{
		return path;
	}
	
}
