package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupCommand;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

public class ScanScribeController extends ListHandler implements Adjustable{

	PageEditorPanel canvas;
	DrawingCanvas view;
	public int mode5 = 0;
	public boolean enabled = true;
	public JCheckBoxMenuItem activateDisableMenuItem = null;
	public boolean canEdit = true;
	public boolean dirty = false;
	public int count2;
	public int clusterCount = 2;
	public PixelBitmap selection = null;
	public DList baseList = new DList();
	public DList indicators = new DList();
	public DList rectangles;
	public RotateScaleDragRectangle$RSDragRectangleElement activeHandle;
	public boolean modified = false;
	public UndoRedoListener commandHistory;
	public static boolean inverted;

	// Drags the active handle of the selection to (x, y): corner handles resize both
	// extents, edge handles one extent, the remaining indices rotate.
	public void resizeSelection(int x, int y) {
	
		boolean invert = inverted;
		
		float mouseX = x/view.getZoom();
		float mouseY = y/view.getZoom();
		float scaleX = 1.0F;
		float scaleY = 1.0F;
		float rotation = 0.0F;
		Point clickedPoint = new Point();
		RotateScaleDragRectangle resizeRect = activeHandle.getOwner();
		
		// cases fall through into the next one only while the inverted flag is set
		switch(activeHandle.getIndex()){
			case 0: {
				Point anchor = resizeRect.handleBottomRight;
				float distance = GeometryUtils.distanceXY(anchor.getX3(), anchor.getY3(), mouseX, mouseY);
				float diagonal = GeometryUtils.distanceXY(0.0F, 0.0F, resizeRect.halfWidth, resizeRect.halfHeight) * 2.0F;
				float newHalfWidth = resizeRect.halfWidth * distance / diagonal;
				float newHalfHeight = resizeRect.halfHeight * distance / diagonal;
				float widthScale = newHalfWidth / resizeRect.baseHalfWidth;
				float heightScale = newHalfHeight / resizeRect.baseHalfHeight;
				float savedWidthScale = newHalfWidth / resizeRect.savedHalfWidth;
				float savedHeightScale = newHalfHeight / resizeRect.savedHalfHeight;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					dragRectangle.setHalfWidth(dragRectangle.baseHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleBottomRight.getX3());
					clickedPoint.setY(dragRectangle.handleBottomRight.getY3());
					dragRectangle.resizeAboutPoint(widthScale, heightScale, savedWidthScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(7);
				}
				if(!invert) {
					break;
				}
			}

			case 2: {
				Point anchor = resizeRect.handleBottomLeft;
				float distance = GeometryUtils.distanceXY(anchor.getX3(), anchor.getY3(), mouseX, mouseY);
				float diagonal = GeometryUtils.distanceXY(0.0F, 0.0F, resizeRect.halfWidth, resizeRect.halfHeight) * 2.0F;
				float newHalfWidth = resizeRect.halfWidth * distance / diagonal;
				float newHalfHeight = resizeRect.halfHeight * distance / diagonal;
				float widthScale = newHalfWidth / resizeRect.baseHalfWidth;
				float heightScale = newHalfHeight / resizeRect.baseHalfHeight;
				float savedWidthScale = newHalfWidth / resizeRect.savedHalfWidth;
				float savedHeightScale = newHalfHeight / resizeRect.savedHalfHeight;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					dragRectangle.setHalfWidth(dragRectangle.baseHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleBottomLeft.getX3());
					clickedPoint.setY(dragRectangle.handleBottomLeft.getY3());
					dragRectangle.resizeAboutPoint(widthScale, heightScale, savedWidthScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(5);
				}
				if(!invert) {
					break;
				}
			}

			case 5: {
				Point anchor = resizeRect.handleTopRight;
				float distance = GeometryUtils.distanceXY(anchor.getX3(), anchor.getY3(), mouseX, mouseY);
				float diagonal = GeometryUtils.distanceXY(0.0F, 0.0F, resizeRect.halfWidth, resizeRect.halfHeight) * 2.0F;
				float newHalfWidth = resizeRect.halfWidth * distance / diagonal;
				float newHalfHeight = resizeRect.halfHeight * distance / diagonal;
				float widthScale = newHalfWidth / resizeRect.baseHalfWidth;
				float savedWidthScale = newHalfWidth / resizeRect.savedHalfWidth;
				float savedHeightScale = newHalfHeight / resizeRect.savedHalfHeight;
				float heightScale = newHalfHeight / resizeRect.baseHalfHeight;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					dragRectangle.setHalfWidth(dragRectangle.baseHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleTopRight.getX3());
					clickedPoint.setY(dragRectangle.handleTopRight.getY3());
					dragRectangle.resizeAboutPoint(widthScale, heightScale, savedWidthScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(2);
				}
				if(!invert) {
					break;
				}
			}

			case 7: {
				Point anchor = resizeRect.handleTopLeft;
				float distance = GeometryUtils.distanceXY(anchor.getX3(), anchor.getY3(), mouseX, mouseY);
				float diagonal = GeometryUtils.distanceXY(0.0F, 0.0F, resizeRect.halfWidth, resizeRect.halfHeight) * 2.0F;
				float newHalfWidth = resizeRect.halfWidth * distance / diagonal;
				float newHalfHeight = resizeRect.halfHeight * distance / diagonal;
				float widthScale = newHalfWidth / resizeRect.baseHalfWidth;
				float heightScale = newHalfHeight / resizeRect.baseHalfHeight;
				float savedWidthScale = newHalfWidth / resizeRect.savedHalfWidth;
				float savedHeightScale = newHalfHeight / resizeRect.savedHalfHeight;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					dragRectangle.setHalfWidth(dragRectangle.baseHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleTopLeft.getX3());
					clickedPoint.setY(dragRectangle.handleTopLeft.getY3());
					dragRectangle.resizeAboutPoint(widthScale, heightScale, savedWidthScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(0);
				}
				if(!invert) {
					break;
				}
			}

			case 1: {
				Point anchor = resizeRect.handleBottom;
				float halfExtent = FloatMath.abs(GeometryUtils.pointLineDistance(anchor.getX3(), anchor.getY3(), resizeRect.angle, mouseX, mouseY)) / 2.0F;
				float heightScale = halfExtent / resizeRect.baseHalfHeight;
				float savedHeightScale = halfExtent / resizeRect.savedHalfHeight;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					clickedPoint.setX(dragRectangle.handleBottom.getX3());
					clickedPoint.setY(dragRectangle.handleBottom.getY3());
					dragRectangle.scaleHeightAboutPoint(heightScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(6);
				}
				if(!invert) {
					break;
				}
			}

			case 3: {
				Point anchor = resizeRect.handleRight;
				float halfExtent = FloatMath.abs(GeometryUtils.pointLineDistance(anchor.getX3(), anchor.getY3(), resizeRect.angle + 1.5707964F, mouseX, mouseY)) / 2.0F;
				float widthScale = halfExtent / resizeRect.baseHalfWidth;
				float savedWidthScale = halfExtent / resizeRect.savedHalfWidth;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfWidth(dragRectangle.savedHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleRight.getX3());
					clickedPoint.setY(dragRectangle.handleRight.getY3());
					dragRectangle.scaleAboutPoint(widthScale, savedWidthScale, clickedPoint);
					dragRectangle.updateHandlesExcept(4);
				}
				if(!invert) {
					break;
				}
			}

			case 4: {
				Point anchor = resizeRect.handleLeft;
				float halfExtent = FloatMath.abs(GeometryUtils.pointLineDistance(anchor.getX3(), anchor.getY3(), resizeRect.angle + 1.5707964F, mouseX, mouseY)) / 2.0F;
				float widthScale = halfExtent / resizeRect.baseHalfWidth;
				float savedWidthScale = halfExtent / resizeRect.savedHalfWidth;

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfWidth(dragRectangle.baseHalfWidth*widthScale);
					clickedPoint.setX(dragRectangle.handleLeft.getX3());
					clickedPoint.setY(dragRectangle.handleLeft.getY3());
					dragRectangle.scaleAboutPoint(widthScale, savedWidthScale, clickedPoint);
					dragRectangle.updateHandlesExcept(3);
				}
				if(!invert) {
					break;
				}
			}

			case 6: {
				Point anchor = resizeRect.handleTop;
				float halfExtent = FloatMath.abs(GeometryUtils.pointLineDistance(anchor.getX3(), anchor.getY3(), resizeRect.angle, mouseX, mouseY)) / 2.0F;
				float heightScale = halfExtent / resizeRect.baseHalfHeight;
				float savedHeightScale = halfExtent / resizeRect.savedHalfHeight;

				Logger.log(decodeString("") + halfExtent + 
					decodeString("") + resizeRect.baseHalfHeight + decodeString("") +
						heightScale);

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setHalfHeight(dragRectangle.baseHalfHeight*heightScale);
					clickedPoint.setX(dragRectangle.handleTop.getX3());
					clickedPoint.setY(dragRectangle.handleTop.getY3());
					dragRectangle.scaleHeightAboutPoint(heightScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(1);
				}
				if(!invert) {
					break;
				}
			}

			case 8: {
				float newAngle = FloatMath.atan2(mouseY - resizeRect.getCenterY(), resizeRect.getCenterX() - mouseX);

				if(isAngleSnapEnabled()) {
					newAngle = snapAngle(newAngle);
				}

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setAngle(newAngle);
					dragRectangle.updateHandles();
				}
				if(!invert) {
					break;
				}
			}

			case 9: {
				float newAngle = FloatMath.atan2(resizeRect.getCenterY() - mouseY, mouseX - resizeRect.getCenterX());

				if(isAngleSnapEnabled()) {
					newAngle = snapAngle(newAngle);
				}

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setAngle(newAngle);
					dragRectangle.updateHandles();
				}
				if(!invert) {
					break;
				}
			}

			case 10: {
				float newAngle = FloatMath.atan2(mouseY - resizeRect.getCenterY(), resizeRect.getCenterX() - mouseX) + 1.5707964F;

				if(isAngleSnapEnabled()) {
					newAngle = snapAngle(newAngle);
				}

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setAngle(newAngle);
					dragRectangle.updateHandles();
				}
				if(!invert) {
					break;
				}
			}

			case 11: {
				float newAngle = FloatMath.atan2(resizeRect.getCenterY() - mouseY, mouseX - resizeRect.getCenterX()) + 1.5707964F;

				if(isAngleSnapEnabled()) {
					newAngle = snapAngle(newAngle);
				}

				Enumeration enumeration = rectangles.elements();
				for(boolean skipCheck = invert; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
					RotateScaleDragRectangle dragRectangle = (RotateScaleDragRectangle)enumeration.nextElement();
					dragRectangle.setAngle(newAngle);
					dragRectangle.updateHandles();
				}
				if(!invert) {
					break;
				}
			}

			default:
				Logger.log(decodeString(""));
		}

		canvas.repaintCanvas();
		
	}
	
	// rounds the angle to the nearest multiple of 45 degrees
	public float snapAngle(float angle) {
		return 0.7853982F * (int)FloatMath.round(angle / 0.7853982F);
	}
	
	
		public void commit(DList list){
		commitWithHandle(list, true, null, false);
	}
	
		public void commitWithHandle(DList dlist, boolean flag, GroupCommand scratch[], boolean flag2) {
			boolean c = inverted;

			DList containerNewState;
			containerNewState = buildGroups(dlist, true, flag2);

			DList dlist4 = null;

			if(flag && PageEditorPanel.getClipboard() != null) {
				dlist4 = (DList)PageEditorPanel.getClipboard().clone();
			}
			else if(c) {
				dlist4 = (DList)PageEditorPanel.getClipboard().clone();
			}

			DList dlist5 = PdaUtils.appendList(containerNewState, getBaseList());

			GroupCommand groupCommand = new GroupCommand((DList)dlist.clone(), dlist4, 	dlist5, this);

			if(scratch == null) {
				commandHistory.recordEdit(groupCommand);
			if(c) {
			 scratch[0] = groupCommand;	}
				
			}
			else {
				
				scratch[0] = groupCommand;
			}

			clearSelection2();

			if(flag) {
				canvas.setClipboard(dlist);
				if(dlist.size()>0){
					canvas.setUndoEnabled(true);
					modified = true;
					if(c) {
						canvas.setUndoEnabled(false);
						modified = false;
					}
					
			    }else{   
			    	
					canvas.setUndoEnabled(false);
					modified = false;
							    	}
			}

			removeTokens(dlist);
			clearSelection();
			refreshWrappers();
		
			Enumeration enumeration1 = dlist.elements();
			for(boolean skipCheck = c; skipCheck || enumeration1.hasMoreElements(); skipCheck = false) {
			canvas.deselectItem((Node2)enumeration1.nextElement());
			}
		}
		
		
		public void cloneTokens(DList list) {
			
			boolean c = inverted;

			DList copy = new DList();

			Enumeration enumeration = list.elements();
			for(boolean skipCheck = c; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
				
				Object element = enumeration.nextElement();

				while(true) {
					SceneNode object = (SceneNode)element;

					if(object instanceof BitmapObject) {
						SceneNode clone = (SceneNode)((BitmapObject)object).clone();
						clone.setSelfIncluded(true);
						
						copy.add(clone);
						if(!c) {
						break;
						}
					}
					if(!(object instanceof PenStroke)) {
						break;
					}
					SceneNode clone = new PenStroke((PenStroke)object);
					clone.setSelfIncluded(true);
					element = copy.add(clone);
					if(!c) {
					break;
					}
				}
			}

			clearSelection2();
			canvas.setClipboard(copy);

			if(list.size()>0){
				canvas.setUndoEnabled(true);
				modified = true;
				if(!c) {
					return;
				}
			}
			canvas.setUndoEnabled(false);
			modified = false;
		}

		
}
