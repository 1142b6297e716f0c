package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;

/**
 * A rotatable and scalable rectangle around a collection of shapes. It maintains a draggable
 * handle at each corner and edge of the rectangle, plus four rotation handles, which the user
 * can drag to alter its size and/or rotation.
 */
public class RotateScaleDragRectangle extends Node2 {

	DList shapes;
	Point[] points;
	AffineTransform[] transforms;

	// current center point of the rectangle (updated as rectangle is moved)
	public float centerX, centerY;

	// current half-width and half-height of the rectangle (updated as rectangle is resized/stretched)
	public float halfWidth, halfHeight;

	// current angle of the rectangle (updated as rectangle is rotated)
	public float angle;

	// the center point of the rectangle when the user first starts manipulating, and doesn't change until they let up
	public float originX, originY;

	// the angle of the rectangle when the user first starts manipulating, and doesn't change until they let up
	public float baseAngle;

	// the half-height/width of the rectangle when the user first starts manipulating, and doesn't change until they let up
	public float baseHalfHeight, baseHalfWidth;

	// storage for the state of the half-height/width, angle, and center point before manipulation,
	// updated as each scale/rotate gesture is completed
	public float savedHalfHeight, savedHalfWidth, savedAngle, savedCenterX, savedCenterY;

	public float scaleX = 1f, scaleY = 1f;
	public float rotationOffset = 0f;

	// list of all twelve handles: eight on the corners and edges, four for rotation
	public DList handles;

	// handles for each of the eight corners/edges
	public RSDragRectangleElement handleTopLeft;
	public RSDragRectangleElement handleLeft;
	public RSDragRectangleElement handleBottomLeft;
	public RSDragRectangleElement handleTop;
	public RSDragRectangleElement handleBottom;
	public RSDragRectangleElement handleTopRight;
	public RSDragRectangleElement handleRight;
	public RSDragRectangleElement handleBottomRight;

	// handles for rotating the bounding box
	public RSDragRectangleElement handleRotateTop;
	public RSDragRectangleElement handleRotateBottom;
	public RSDragRectangleElement handleRotateLeft;
	public RSDragRectangleElement handleRotateRight;

	/**
	 * Constructs a rectangle for the given BoundsHolder.
	 */
	public RotateScaleDragRectangle(BoundsHolder scnd) {
		DList shapes = new DList();
		shapes.add(scnd);
		initialize(shapes);
	}

        /**
         * Constructs a rectangle from a vector of SceneNode objects.
         */
        public RotateScaleDragRectangle(DList vec) {
		initialize(vec);
	}

	/**
	 * Constructs a new rectangle based on the given rectangle decorator.
	 * The shape list is cloned, the points are shared and the transforms are cloned.
	 * Other info is preserved (center, angle, size and saved state).
	 */
	public RotateScaleDragRectangle(RotateScaleDragRectangle whence) {
		boolean tmpBoolean=ScanScribeController.flagValue;
		// copy shapes, points and transforms
		shapes = (DList) (whence.getShapes().clone());
		int count = shapes.size();
		points = new Point[count];
		transforms = new AffineTransform[count];
		tmpBoolean=ScanScribeController.flagValue;
		{
			for (int i = 0; tmpBoolean?true:(i < count); i++) {
				points[i] = (Point) (whence.points[i]);
				if (whence.transforms[i] == null) {
					transforms[i] = null;
					tmpBoolean=ScanScribeController.flagValue;
					if(tmpBoolean)
						transforms[i] = (AffineTransform) (whence.transforms[i].clone());
				} else {
					transforms[i] = (AffineTransform) (whence.transforms[i].clone());
				}
			}
		}

		// copy center point, angle, and rotation factors
		centerX = whence.getCenterX();
		centerY = whence.getCenterY();
		angle = whence.getAngle();

		originX = whence.getOriginX();
		originY = whence.getOriginY();
		baseAngle = whence.getBaseAngle();

		baseHalfHeight = whence.baseHalfHeight;
		baseHalfWidth = whence.baseHalfWidth;

		halfHeight = whence.halfHeight;
		halfWidth = whence.halfWidth;

		scaleX = whence.scaleX;
		scaleY = whence.scaleY;
		rotationOffset = whence.rotationOffset;

		savedHalfHeight = whence.savedHalfHeight;
		savedHalfWidth = whence.savedHalfWidth;
		savedAngle = whence.savedAngle;
		savedCenterX = whence.savedCenterX;
		savedCenterY = whence.savedCenterY;

		// re-create handle objects
		handleTopLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP_LEFT);
		handleLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.LEFT);
		handleBottomLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM_LEFT);
		handleTop = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP);
		handleBottom = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM);
		handleTopRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP_RIGHT);
		handleRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.RIGHT);
		handleBottomRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM_RIGHT);
		handleRotateTop = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_TOP);
		handleRotateBottom = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_BOTTOM);
		handleRotateLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_LEFT);
		handleRotateRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_RIGHT);

		handles = new DList();
		handles.add(handleTopLeft);
		handles.add(handleLeft);
		handles.add(handleBottomLeft);
		handles.add(handleTop);
		handles.add(handleBottom);
		handles.add(handleTopRight);
		handles.add(handleRight);
		handles.add(handleBottomRight);
		handles.add(handleRotateTop);
		handles.add(handleRotateBottom);
		handles.add(handleRotateLeft);
		handles.add(handleRotateRight);

		updateHandles();
	}
	
	
	/**
	 * Sets the data for the rectangle.  For each object specified in the input vector, this assigns a reference
	 * to that object, and stores references to the important subfields.
	 *
	 * Then it defines the center, width, height, and the set of handle Points.
	 */
	private void initialize(DList shapes) {
		boolean tmpBoolean=ScanScribeController.flagValue;
		
		this.shapes = shapes;

		// for each object, keep a reference to it and an artificial point at its origin s.t. the entire object can be quickly moved
		int count = shapes.size();
		points = new Point[count];
		transforms = new AffineTransform[count];

		int i = 0;

		tmpBoolean = ScanScribeController.flagValue;
		for (Enumeration e = shapes.elements(); tmpBoolean?true:(e.hasMoreElements()); i++) {
			SceneNode s = (SceneNode) e.nextElement();
			if (s instanceof BitmapObject) {
				BitmapObject b = (BitmapObject) s;

				Point p = new Point(b.getX(), b.getY());
				points[i] = p;

				transforms[i] = b.getBitmap().getTransform();
				if(!tmpBoolean)
					continue;
			}

			if (s instanceof PenStroke) {
				PenStroke ps = (PenStroke) s;
				Point p = ps.getCurrentPoint();
				points[i] = p;
			}
		}

		// get a bounding box that encloses all of the objects
		BoundingBoxDelegate bbox = BoundingBoxDelegate.union(shapes);

		// set values for the center point, angle, half-width, and half-height
		centerX = 0.5f * (bbox.red() + bbox.blue());
		centerY = 0.5f * (bbox.green() + bbox.alpha());
		angle = 0f;
		float halfWidth = bbox.blue() - bbox.red();
		float halfHeight = bbox.alpha() - bbox.green();

		// store the set of data that will be overwritten during manipulation but restored when the user stops
		this.halfHeight = halfHeight * 0.5f;
		this.halfWidth = halfWidth * 0.5f;

		baseHalfHeight = this.halfHeight;
		baseHalfWidth = this.halfWidth;

		originX = centerX;
		originY = centerY;
		baseAngle = angle;

		savedHalfHeight = this.halfHeight;
		savedHalfWidth = this.halfWidth;
		savedAngle = 0.0f;
		savedCenterX = centerX;
		savedCenterY = centerY;

		// create handle objects
		handleTopLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP_LEFT);
		handleLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.LEFT);
		handleBottomLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM_LEFT);
		handleTop = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP);
		handleBottom = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM);
		handleTopRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.TOP_RIGHT);
		handleRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.RIGHT);
		handleBottomRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.BOTTOM_RIGHT);
		handleRotateTop = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_TOP);
		handleRotateBottom = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_BOTTOM);
		handleRotateLeft = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_LEFT);
		handleRotateRight = new RSDragRectangleElement(this, this, RSDragRectangleElement.ROTATE_RIGHT);

                // collect all handles
		handles = new DList();
		handles.add(handleTopLeft);
		handles.add(handleLeft);
		handles.add(handleBottomLeft);
		handles.add(handleTop);
		handles.add(handleBottom);
		handles.add(handleTopRight);
		handles.add(handleRight);
		handles.add(handleBottomRight);
		handles.add(handleRotateTop);
		handles.add(handleRotateBottom);
		handles.add(handleRotateLeft);
		handles.add(handleRotateRight);

		// position the handles
		tmpBoolean=ScanScribeController.flagValue;
		if(!tmpBoolean)
			updateHandles();
	}
	
        /**
         * Writes the rectangle's state to the log.
         */
        public void logSelf() {
                Logger.log(toString() + decode("") + decode("") + centerX +
                    decode("") + centerY +
                    decode("") + angle +
                    decode("") + halfWidth +
                    decode("") + halfHeight + "" +
                    decode("") + originX +
                    decode("") + originY +
                    decode("") + baseAngle +
                    decode("") + baseHalfWidth +
                    decode("") + baseHalfHeight + "" +
                    decode("") + savedCenterX +
                    decode("") + savedCenterY +
                    decode("") + savedAngle +
                    decode("") + savedHalfWidth +
                    decode("") + savedHalfHeight + "");
        }
        
	/**
	 * Returns a copy of this rectangle.
	 */
	public Object clone() {
		return new RotateScaleDragRectangle(this);
	}

	/**
	 * Given a vector of other rectangles, returns a new vector containing copies of them.
	 */
	public static DList copyRectangles(DList rects, boolean save) {
		boolean tmpBoolean=ScanScribeController.flagValue;
		DList retval = new DList();
		tmpBoolean = ScanScribeController.flagValue;
		for (Enumeration e = rects.elements(); tmpBoolean?true:(e.hasMoreElements());) {
			RotateScaleDragRectangle r = (RotateScaleDragRectangle) (e.nextElement());
			RotateScaleDragRectangle copy = new RotateScaleDragRectangle(r);
			Logger.log(decode("")
				+ r.toString()
				+ decode("") + decode("")
				+ copy.toString());
				
			// if we're saving, store the current state under 'saved' as well
			if (save) {
				copy.savedHalfHeight = r.halfHeight;
				copy.savedHalfWidth = r.halfWidth;
				copy.savedAngle = r.angle;
				copy.savedCenterX = r.getCenterX();
				copy.savedCenterY = r.getCenterY();
			}
			retval.add(copy);
		}
		return retval;
	}

	/**
	 * Collects all the shapes contained in all the given rectangles into a single vector of nodes.
	 */
	public static DList collectShapes(DList rects) {
		boolean tmpBoolean=ScanScribeController.flagValue;
		
		DList retval = new DList();
		tmpBoolean = ScanScribeController.flagValue;
		for (Enumeration e = rects.elements(); tmpBoolean?true:(e.hasMoreElements());) {
			RotateScaleDragRectangle r = (RotateScaleDragRectangle) (e.nextElement());
			retval = PdaUtils.unionCopies(retval, r.shapes);
		}
		return retval;
	}

	/**
	 * Updates the location of all handles based on the rectangle's centerpoint, angle, and half-height/width values.
	 */
	public void updateHandles() {
		boolean tmpBoolean=ScanScribeController.flagValue;
		
		handleTopLeft.setX(centerX - halfWidth * FloatMath.cos(angle) - halfHeight * FloatMath.sin(angle));
		handleTopLeft.setY(centerY + halfWidth * FloatMath.sin(angle) - halfHeight * FloatMath.cos(angle));

		handleLeft.setX(centerX - halfHeight * FloatMath.sin(angle));
		handleLeft.setY(centerY - halfHeight * FloatMath.cos(angle));

		handleBottomLeft.setX(centerX + halfWidth * FloatMath.cos(angle) - halfHeight * FloatMath.sin(angle));
		handleBottomLeft.setY(centerY - halfWidth * FloatMath.sin(angle) - halfHeight * FloatMath.cos(angle));

		handleTop.setX(centerX - halfWidth * FloatMath.cos(angle));
		handleTop.setY(centerY + halfWidth * FloatMath.sin(angle));

		handleBottom.setX(centerX + halfWidth * FloatMath.cos(angle));
		handleBottom.setY(centerY - halfWidth * FloatMath.sin(angle));

		handleTopRight.setX(centerX - halfWidth * FloatMath.cos(angle) + halfHeight * FloatMath.sin(angle));
		handleTopRight.setY(centerY + halfWidth * FloatMath.sin(angle) + halfHeight * FloatMath.cos(angle));

		handleRight.setX(centerX + halfHeight * FloatMath.sin(angle));
		handleRight.setY(centerY + halfHeight * FloatMath.cos(angle));

		handleBottomRight.setX(centerX + halfWidth * FloatMath.cos(angle) + halfHeight * FloatMath.sin(angle));
		handleBottomRight.setY(centerY - halfWidth * FloatMath.sin(angle) + halfHeight * FloatMath.cos(angle));

		handleRotateTop.setX(centerX - 1.2f * halfWidth * FloatMath.cos(angle));
		handleRotateTop.setY(centerY + 1.2f * halfWidth * FloatMath.sin(angle));

		handleRotateBottom.setX(centerX + 1.2f * halfWidth * FloatMath.cos(angle));
		handleRotateBottom.setY(centerY - 1.2f * halfWidth * FloatMath.sin(angle));

		handleRotateLeft.setX(centerX - 1.2f * halfHeight * FloatMath.sin(angle));
		handleRotateLeft.setY(centerY - 1.2f * halfHeight * FloatMath.cos(angle));

		handleRotateRight.setX(centerX + 1.2f * halfHeight * FloatMath.sin(angle));
		handleRotateRight.setY(centerY + 1.2f * halfHeight * FloatMath.cos(angle));

		if(Node2.toggled)
			ScanScribeController.flagValue = !tmpBoolean;
	}

	/**
	 * Updates the location of the handles based on the rectangle's centerpoint, angle, and half-height/width values,
	 * but doesn't alter the corner/edge handle numbered by the input argument (because that one is in use and shouldn't automatically move).
	 */
	public void updateHandlesExcept(int curHandleExcept) {
		// skip the handle that is currently being dragged
		if (!((curHandleExcept == RSDragRectangleElement.TOP_LEFT))) {
			handleTopLeft.setX(centerX - halfWidth * FloatMath.cos(angle) - halfHeight * FloatMath.sin(angle));
			handleTopLeft.setY(centerY + halfWidth * FloatMath.sin(angle) - halfHeight * FloatMath.cos(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.LEFT))) {
			handleLeft.setX(centerX - halfHeight * FloatMath.sin(angle));
			handleLeft.setY(centerY - halfHeight * FloatMath.cos(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.BOTTOM_LEFT))) {
			handleBottomLeft.setX(centerX + halfWidth * FloatMath.cos(angle) - halfHeight * FloatMath.sin(angle));
			handleBottomLeft.setY(centerY - halfWidth * FloatMath.sin(angle) - halfHeight * FloatMath.cos(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.TOP))) {
			handleTop.setX(centerX - halfWidth * FloatMath.cos(angle));
			handleTop.setY(centerY + halfWidth * FloatMath.sin(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.BOTTOM))) {
			handleBottom.setX(centerX + halfWidth * FloatMath.cos(angle));
			handleBottom.setY(centerY - halfWidth * FloatMath.sin(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.TOP_RIGHT))) {
			handleTopRight.setX(centerX - halfWidth * FloatMath.cos(angle) + halfHeight * FloatMath.sin(angle));
			handleTopRight.setY(centerY + halfWidth * FloatMath.sin(angle) + halfHeight * FloatMath.cos(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.RIGHT))) {
			handleRight.setX(centerX + halfHeight * FloatMath.sin(angle));
			handleRight.setY(centerY + halfHeight * FloatMath.cos(angle));
		}

		if (!((curHandleExcept == RSDragRectangleElement.BOTTOM_RIGHT))) {
			handleBottomRight.setX(centerX + halfWidth * FloatMath.cos(angle) + halfHeight * FloatMath.sin(angle));
			handleBottomRight.setY(centerY - halfWidth * FloatMath.sin(angle) + halfHeight * FloatMath.cos(angle));
		}

		handleRotateTop.setX(centerX - 1.2f * halfWidth * FloatMath.cos(angle));
		handleRotateTop.setY(centerY + 1.2f * halfWidth * FloatMath.sin(angle));

		handleRotateBottom.setX(centerX + 1.2f * halfWidth * FloatMath.cos(angle));
		handleRotateBottom.setY(centerY - 1.2f * halfWidth * FloatMath.sin(angle));

		handleRotateLeft.setX(centerX - 1.2f * halfHeight * FloatMath.sin(angle));
		handleRotateLeft.setY(centerY - 1.2f * halfHeight * FloatMath.cos(angle));

		handleRotateRight.setX(centerX + 1.2f * halfHeight * FloatMath.sin(angle));
		handleRotateRight.setY(centerY + 1.2f * halfHeight * FloatMath.cos(angle));
	}

// *************** handle finders ******************

        /**
         * Finds the handle in this rectangle that contains the given point,
         * allowing a 9x9 px square for fudge room.  If no handle matches, it returns null. 
         */
        public RSDragRectangleElement findHandleAt(float x, float y) {
        	boolean tmpBoolean=ScanScribeController.flagValue;
		
		// loop through all handles
		tmpBoolean=ScanScribeController.flagValue;
		for(Enumeration e = getHandles().elements(); tmpBoolean?true:(e.hasMoreElements()); ) {
			// get the handle and return it if the point is inside
			RSDragRectangleElement de = (RSDragRectangleElement)(e.nextElement());
			float x1 = de.getX()-4.5f;
			float y1 = de.getY()-4.5f;
			float x2 = de.getX()+4.5f;
			float y2 = de.getY()+4.5f;
			tmpBoolean=ScanScribeController.flagValue;
			if(GeometryUtils.isPointInBox(x1, y1, x2, y2, x, y) && !tmpBoolean)
				return de;
		}
		return null;
        }

// *************** access methods ***************

        public DList getHandles() { return handles; }
        public DList getShapes() { return shapes; }
        public float getCenterX() { return centerX; }
        public float getCenterY() { return centerY; }
        public void setCenterX(float x) { centerX = x; }
        public void setCenterY(float y) { centerY = y; }
        public float getAngle() { return angle; }
        public void setAngle(float ang) { angle = ang; }
        public float getHalfHeight() { return halfHeight; }
        public void setHalfHeight(float x) { halfHeight = x; }
        public float getHalfWidth() { return halfWidth; }
        public void setHalfWidth(float x) { halfWidth = x; }
        public float getOriginX() { return originX; }
        public float getOriginY() { return originY; }
        public float getBaseAngle() { return baseAngle; }
        public Point getPoint(int index) { return points[index]; }
        public AffineTransform getTransform(int index) { return transforms[index]; }

// **************** manipulation methods ****************

	public void scaleAboutPoint(float scaleX, float scaleY, Point pt) {
		setHalfWidth(baseHalfWidth * scaleX);
		float x1 = getCenterX(); float y1 = getCenterY();
		setCenterX((savedCenterX - pt.getX()) * scaleY + pt.getX());
		setCenterY((savedCenterY - pt.getY()) * scaleY + pt.getY());
		Logger.log(decode("")+scaleX+decode("")+scaleY+decode("")+savedCenterX+decode("")+savedCenterY+""+decode("")+x1+decode("")+y1+""+decode("")+pt.getX()+decode("")+pt.getY()+""+decode("")+getCenterX()+decode("")+getCenterY()+"");
	}

	public void scaleHeightAboutPoint(float scaleY, float ty, Point pt) {
		setHalfHeight(baseHalfHeight * scaleY);
		float x1 = getCenterX(); float y1 = getCenterY();
		setCenterX((savedCenterX - pt.getX()) * ty + pt.getX());
		setCenterY((savedCenterY - pt.getY()) * ty + pt.getY());
		Logger.log(decode("")+scaleY+decode("")+ty+decode("")+savedCenterX+decode("")+savedCenterY+""+decode("")+x1+decode("")+y1+""+decode("")+pt.getX()+decode("")+pt.getY()+""+decode("")+getCenterX()+decode("")+getCenterY()+"");
	}

	public void resizeAboutPoint(float sw, float sh, float tw, float th, Point pt) {
		setHalfHeight(baseHalfHeight * sh);
		setHalfWidth(baseHalfWidth * sw);
		setCenterX((savedCenterX - pt.getX()) * tw + pt.getX());
		setCenterY((savedCenterY - pt.getY()) * th + pt.getY());
	}

	public void stretchAboutOrigin(float sw, float sh, Point pt) {
		setHalfHeight(baseHalfHeight * sh);
		setHalfWidth(baseHalfWidth * sw);
		setCenterX((originX - pt.getX()) * sw + pt.getX());
		setCenterY((originY - pt.getY()) * sh + pt.getY());
	}

	/**
	 * Decodes a string literal by XOR-ing each character with a repeating five-value key.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 75;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < length);
		return new String(cs);
	}

	/**
	 * A handle object on a rotatable, resizable rectangle: one of the eight corner/edge handles
	 * or one of the four rotation handles.
	 */
	public static class RSDragRectangleElement extends Point implements BoundsHolder {
		public int index;
		public RotateScaleDragRectangle owner;
		final RotateScaleDragRectangle outer;

		static final int TOP_LEFT = 0;
		static final int LEFT = 1;
		static final int BOTTOM_LEFT = 2;
		static final int TOP = 3;
		static final int BOTTOM = 4;
		static final int TOP_RIGHT = 5;
		static final int RIGHT = 6;
		static final int BOTTOM_RIGHT = 7;

		static final int ROTATE_TOP = 8;
		static final int ROTATE_BOTTOM = 9;
		static final int ROTATE_LEFT = 10;
		static final int ROTATE_RIGHT = 11;

		/**
		 * Constructs a new handle with the given owning rectangle and index.
		 */
		public RSDragRectangleElement(RotateScaleDragRectangle outer, RotateScaleDragRectangle owner,
				int handleIndex) {
			this.outer = outer;
			this.owner = owner;
			index = handleIndex;
		}

		/**
		 * Returns the index of this handle, i.e. its role: ROTATE_LEFT, BOTTOM_LEFT, ROTATE_BOTTOM, etc.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * Gets a pointer to the object owning this point
		 */
		public RotateScaleDragRectangle getOwner() {
			return owner;
		}

		/**
		 * Returns the X-coordinate of the left edge of this handle (3 px from its center).
		 */
		public float red() {
			return posX - 3.0f;
		}

		public void setLeft(float left) {
			// does nothing
		}

		/**
		 * Returns the Y-coordinate of the top edge of this handle (3 px from its center).
		 */
		public float green() {
			return posY - 3.0f;
		}

		public void setTop(float top) {
			// does nothing
		}

		/**
		 * Returns the X-coordinate of the right edge of this handle (3 px from its center).
		 */
		public float blue() {
			return posX + 3.0f;
		}

		public void setRight(float right) {
			// does nothing
		}

		/**
		 * Returns the Y-coordinate of the bottom edge of this handle (3 px from its center).
		 */
		public float alpha() {
			return posY + 3.0f;
		}

		public void setBottom(float bottom) {
			// does nothing
		}

		/**
		 * Not supported for handles: logs a message and returns null.
		 */
		public BoundingBoxDelegate getBoundingBox() {
			Logger.log(decode(""));
			return null;
		}

		/**
		 * Decodes a string literal by XOR-ing each character with a repeating five-value key.
		 */
		private static String decode(String s) {
			char[] cs = s.toCharArray();
			int length = cs.length;
			int i = 0;
			do {
				int key;
				switch (i % 5) {
					case 0:
						key = 112;
						break;
					case 1:
						key = 30;
						break;
					case 2:
						key = 109;
						break;
					case 3:
						key = 60;
						break;
					default:
						key = 24;
						break;
				}
				cs[i] = (char) (cs[i] ^ key);
				i++;
			} while (i < length);
			return new String(cs);
		}

	}

}
