package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Transform2D;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapEdit;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

/**
 * Keeps the tokens of the page and the current selection, and rectifies a
 * cropped bitmap.
 */
public class ScanScribeController extends ListHandler implements Adjustable {
	//==================================================
	// SYSTEM INTERFACE
	//==================================================

	public int mode5 = 0;

	//==================================================
	// USER INTERFACE
	//==================================================

	PageEditorPanel canvas;

	DrawingCanvas view;

	public zzzziCustomizer customizer;

	//==================================================
	// GENERIC SYSTEM DATA
	//==================================================
	public boolean enabled = true;

	public JCheckBoxMenuItem checkItem = null;

	//==================================================
	// STATE VARIABLES
	//==================================================

	public boolean dirty = false;

	public int count2;

	private boolean suspended;

	private boolean hovering;

	private boolean locked;

	//==================================================
	// SYSTEM-MODE DATA
	//==================================================

	public String defaultName = decodeString(""); //$NON-NLS-1$

	public String caption = decodeString(""); //$NON-NLS-1$

	public int clusterCount = 2;

	public Page callback;

	public PixelBitmap selection = null;

	public static BitmapObject candidateBitmap;

	public BoundingBoxDelegate bounds2;

	public DList tokens = null;

	public DList selection2 = new DList();

	public DList addedTokens;

	public DList removedTokens;

	public DList indicators = new DList();

	public Polygon cropPolygon;

	public UndoRedoListener commandHistory;

	//==================================================
	// STATIC VARIABLES
	//==================================================

	public static boolean inverted;


	/**
	 * Map the quadrilateral of the crop polygon onto an upright rectangle
	 * centred on it and replace the candidate bitmap by the warped one.
	 */
	public void rectifySelection() {
		String c = decodeString(""); //$NON-NLS-1$
		Logger.log(new StringBuffer(c).append(cropPolygon.toString()).toString());


		float xa, ya;
		xa = ya = 0;
		float xb, yb;
		xb = yb = 1;
		Point center, cp, ua, ub;
		center = new Point();
		cp = new Point();
		ua = new Point();
		ub = new Point();
		Point a = cropPolygon.getVertex(0);
		Point d = cropPolygon.getVertex(3);
		Point b = cropPolygon.getVertex(1);
		Point u = cropPolygon.getVertex(2);
		if (GeometryUtils.intersectSegments(a, u, d, b, center) != 1) {
			c = decodeString(""); //$NON-NLS-1$
			Logger.log(c);
			return;
		}

		float x, y, j, k;
		x = (a.getX3() + d.getX3()) / 2;
		y = (a.getY3() + d.getY3()) / 2;
		j = (a.getX3() + b.getX3()) / 2;
		k = (a.getY3() + b.getY3()) / 2;
		float p, q, r, s;
		p = (b.getX3() + u.getX3()) / 2;
		q = (b.getY3() + u.getY3()) / 2;
		r = (d.getX3() + u.getX3()) / 2;
		s = (d.getY3() + u.getY3()) / 2;
		Point m_ad = new Point(x, y);
		Point m_ab = new Point(j, k);
		Point m_dy = new Point(r, s);
		Point m_bu = new Point(p, q);

		if (GeometryUtils.intersectSegments(m_ad, m_bu, m_ab, m_dy, center) != 1) {
			c = decodeString(""); //$NON-NLS-1$
			Logger.log(c);
			return;
		}

		// corners relative to the centre
		float faaDelta, fbbDelta, fccDelta, fddDelta;
		faaDelta = a.getX3() - center.getX3();
		fbbDelta = a.getY3() - center.getY3();
		fccDelta = d.getX3() - center.getX3();
		fddDelta = d.getY3() - center.getY3();
		float fuuDelta, fvvDelta, fwwDelta, fxxDelta;
		fuuDelta = b.getX3() - center.getX3();
		fvvDelta = b.getY3() - center.getY3();
		fwwDelta = u.getX3() - center.getX3();
		fxxDelta = u.getY3() - center.getY3();
		if (GeometryUtils.intersectLines(faaDelta, fbbDelta,
				FloatMath.atan2(fddDelta - fbbDelta, faaDelta - fccDelta), fuuDelta, fvvDelta,
				FloatMath.atan2(fxxDelta - fvvDelta, fuuDelta - fwwDelta), ua) == false) {
			ua.setX(100000);
			ua.setY(fbbDelta);
		}
		if (GeometryUtils.intersectLines(faaDelta, fbbDelta,
				FloatMath.atan2(fvvDelta - fbbDelta, faaDelta - fuuDelta), fccDelta, fddDelta,
				FloatMath.atan2(fxxDelta - fddDelta, fccDelta - fwwDelta), ub) == false) {
			ub.setX(faaDelta);
			ub.setY(100000);
		}
		float rd1, rd2;
		float r1, r2; // distances from the reference corner to its neighbours
		Point cp1 = null, cp2 = null; // the neighbouring corners
		// pick the reference corner from the quadrant of the vanishing points
		if (ua.getX3() <= 0 && ub.getY3() <= 0)
		{
			rd1 = fwwDelta;
			rd2 = fxxDelta;
			cp.setX(fwwDelta);
			cp.setY(fxxDelta);
			cp1 = new Point(fuuDelta, fvvDelta);
			cp2 = new Point(fccDelta, fddDelta);
		} else if (ua.getX3() <= 0 && ub.getY3() >= 0)
		{
			rd1 = fccDelta;
			rd2 = fddDelta;
			cp.setX(fccDelta);
			cp.setY(fddDelta);
			cp1 = new Point(faaDelta, fbbDelta);
			cp2 = new Point(fwwDelta, fxxDelta);
		} else if (ua.getX3() >= 0 && ub.getY3() <= 0)
		{
			rd1 = fuuDelta;
			rd2 = fvvDelta;
			cp.setX(fuuDelta);
			cp.setY(fvvDelta);
			cp1 = new Point(fwwDelta, fxxDelta);
			cp2 = new Point(faaDelta, fbbDelta);
		} else if (ua.getX3() >= 0 && ub.getY3() >= 0)
		{
			rd1 = faaDelta;
			rd2 = fbbDelta;
			cp.setX(faaDelta);
			cp.setY(fbbDelta);
			cp1 = new Point(fccDelta, fddDelta);
			cp2 = new Point(fuuDelta, fvvDelta);
		}
		if (cp1 == null || cp2 == null) {
			c = decodeString(""); //$NON-NLS-1$
			Logger.log(c);
		}

		/*
		 * at this point we know the cp (the reference corner) and the
		 * dimensions of the original image. we can thus calculate the
		 * parameters of the final interpolation from cited image values to
		 * pre-determined coordinates in an upright orthogonal plane.
		 */
		Bitmap sheet = candidateBitmap.getBitmap();
		float z = FloatMath.pow(sheet.getWidth(), sheet.getHeight());
		float w = z;

		float ra = GeometryUtils.distance(cp, ua);
		float rb = GeometryUtils.distance(cp, ub);
		r1 = GeometryUtils.distance(cp, cp1);
		r2 = GeometryUtils.distance(cp, cp2);
		float ft, fu, fw, fx;
		ft = FloatMath.atan2(z, ra);
		fu = -1 * (r1 * (w + z))
				/ (r1 * FloatMath.sin(ft) - z * FloatMath.cos(ft));
		fw = FloatMath.atan2(z, rb);
		fx = -1 * (r2 * (w + z))
				/ (r2 * FloatMath.sin(fw) - z * FloatMath.cos(fw));
		c = new StringBuffer(decodeString("")).append(ra).append(decodeString("")).append(ft) //$NON-NLS-1$ //$NON-NLS-2$
				.append(decodeString("")).append(r1).append(decodeString("")).append(fu) //$NON-NLS-1$ //$NON-NLS-2$
				.toString();
		Logger.log(c);
		c = new StringBuffer(decodeString("")).append(rb).append(decodeString("")).append(fw) //$NON-NLS-1$ //$NON-NLS-2$
				.append(decodeString("")).append(r2).append(decodeString("")).append(fx) //$NON-NLS-1$ //$NON-NLS-2$
				.toString();
		Logger.log(c);
		float dr;
		dr = fu / fx;

		float s1 = FloatMath.abs(cropPolygon.getMeasures()[0]);
		float t1 = FloatMath.sqrt(s1 * dr);
		float u1 = s1 / t1;

		float x0 = center.getX3() - t1 / 2;
		float y0 = center.getY3() - u1 / 2;
		Point ll, ul, ur, lr;
		ll = new Point(x0, y0);
		lr = new Point(x0 + t1, y0);
		ul = new Point(x0, y0 + u1);
		ur = new Point(x0 + t1, y0 + u1);
		c = new StringBuffer(decodeString("")).append(dr).append(decodeString("")).append( //$NON-NLS-1$ //$NON-NLS-2$
				s1).append(decodeString("")).append(t1).append(decodeString("")) //$NON-NLS-1$ //$NON-NLS-2$
				.append(u1).append(decodeString("")).append(center.getX3()) //$NON-NLS-1$
				.append(decodeString("")).append(center.getY3()).append("") //$NON-NLS-1$ //$NON-NLS-2$
				.toString();
		Logger.log(c);
		bounds2 = new BoundingBoxDelegate(ll.getX3(), ll.getY3(), ur.getX3(),
				ur.getY3());

		Transform2D transform = Transform2D.fromCorners(a.getX3(), a.getY3(),
				d.getX3(), d.getY3(), b.getX3(), b.getY3(), u.getX3(),
				u.getY3(), ll.getX3(), ll.getY3(), lr.getX3(), lr.getY3(),
				ul.getX3(), ul.getY3(), ur.getX3(), ur.getY3());
		c = decodeString(""); //$NON-NLS-1$
		Logger.log(c);
		bounds2.logSelf();

		if (candidateBitmap == null)
			return;
		Bitmap source = candidateBitmap.getBitmap();

		BitmapObject derivative = new BitmapObject(source);
		derivative.setSelfIncluded(true);

		BitmapEdit edit = new BitmapEdit(candidateBitmap, derivative, transform,
				bounds2, this);
		commandHistory.recordEdit(edit);
		callback.setDirty(true);
		try {
			ObjectVisitor.enable();
			ObjectVisitor.log(decodeString("")); //$NON-NLS-1$
			int beforet = PdaUtils.boostThreadPriority();
			try {
				source.applyTransform(transform, bounds2);
			} finally {
				PdaUtils.setThreadPriority(beforet);
			}
		} finally {
			ObjectVisitor.disable();
		}

		removeToken(candidateBitmap);
		canvas.deselectItem(candidateBitmap);
		tokens.add(derivative);
		canvas.addItem(derivative);
		candidateBitmap = null;
		canvas.repaintCanvas();

	}

	/**
	 * Add the set of scene nodes to the set of scene nodes.
	 *
	 * @param scene The set of nodes to add.
	 */
	public void addTokens(DList scene) {
		Enumeration tks = scene.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			addToken(node);
		}
	}

	/**
	 * Add a single scene node to the set of scene nodes.
	 *
	 * @param node The node to append to the list.
	 */
	public void addToken(SceneNode node) {
		if (!tokens.contains(node))
			tokens.add(node);

	}

	/**
	 * Remove all nodes in the given list from the set of scene nodes.
	 *
	 * @param nodes A set of scene nodes to eliminate.
	 */
	public void removeTokens(DList nodes) {
		Enumeration tks = nodes.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			removeToken(node);
		}
	}

	/**
	 * Remove a single scene node from the set of scene nodes.
	 *
	 * @param node A scene node to eliminate.
	 */
	public void removeToken(SceneNode node) {
		tokens.remove(node);
	}

	/**
	 * Retrieve the current list of selected nodes.
	 *
	 * @return The list of selected nodes.
	 */
	public DList getSelection() {
		return selection2;
	}

	/**
	 * Replace the current list of selected nodes.
	 *
	 * @param selectedTokens The new set of scene nodes to select.
	 */
	public void setSelection(DList selectedTokens) {

		selection2 = selectedTokens;
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
		} else
			canvas.setRedoEnabled(false);
	}

	/**
	 * Append the list of node to the selection.
	 *
	 * @param newSelection Nodes to add to the selection.
	 */
	public void addAllToSelection(DList newSelection) {
		Enumeration tks = newSelection.elements();
		while (tks.hasMoreElements()) {
			Object node = tks.nextElement();
			if (!selection2.contains(node))
				selection2.add(node);
		}
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
		} else
			canvas.setRedoEnabled(false);
	}

	/**
	 * Invert the selection state of each of the listed scene nodes.
	 *
	 * @param selectedTokens The items to toggle.
	 */
	public void toggleTokens(DList selectedTokens) {
		Enumeration tks = selectedTokens.elements();
		while (tks.hasMoreElements()) {
			Object nextNode = tks.nextElement();
			if (!selection2.contains(nextNode)) {
				selection2.add(nextNode);
			} else {
				selection2.remove(nextNode);
			}
		}
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
		} else
			canvas.setRedoEnabled(false);
	}

	/**
	 * Add a single scene node to the current set of selected nodes.
	 *
	 * @param node Node to add to the current selection list.
	 */
	public void selectToken(SceneNode node) {
		if (!selection2.contains(node))
			selection2.add(node);
	}

	/**
	 * Deselect the cited nodes.
	 *
	 * @param selectedTokens Nodes to deselect.
	 */
	public void deselectTokens(DList selectedTokens) {
		Enumeration tks = selectedTokens.elements();
		while (tks.hasMoreElements()) {
			Object node = tks.nextElement();
			selection2.remove(node);
		}
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
		} else
			canvas.setRedoEnabled(false);
	}

	/**
	 * Select all nodes.
	 */
	public void selectAll() {
		Enumeration tks = tokens.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			node.setSelfIncluded(true);
		}
		selection2 = (DList) tokens.clone();
		refreshWrappers();
		customizer.selectAllControl.setEnabled(false);
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
			if (selection2.size() > 1)
				groupSelection();
			setMode(2);
			return;
		}
		canvas.setRedoEnabled(false);
		setMode(0);
	}

	/**
	 * Deselect the cited nodes and empty the selection.
	 *
	 * @param selectedTokens The nodes to deselect.
	 */
	public void replaceSelection(DList selectedTokens) {
		clearSelection2();
		Enumeration tks = selectedTokens.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			node.setSelfIncluded(false);
		}
		selection2 = new DList();
		if (selectedTokens.size() > 0)
			customizer.selectAllControl.setEnabled(true);
		refreshWrappers();
	}

	/**
	 * Tell whether any of the listed nodes is not yet selected.
	 *
	 * @param scene The nodes to check.
	 * @return true if at least one node is not selected.
	 */
	public boolean hasFlaggedToken(DList scene) {
		Enumeration tks = scene.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			if (!node.selfIncluded)
				return true;
		}
		return false;
	}

	/**
	 * Add every node that is not yet selected to the selection, then refresh
	 * the controls.
	 */
	public void toggleAll() {
		if (!isExtendingSelection())
			selection2 = new DList();
		Enumeration tks = tokens.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			if (!node.selfIncluded) {
				node.setSelfIncluded(true);
				selection2.add(node);
			}
		}
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
			setMode(2);
		} else {
			canvas.setRedoEnabled(false);
			setMode(0);
		}
		customizer.selectAllControl.setEnabled(false);
		refreshWrappers();
	}

	/**
	 * Empty the selection, then refresh the controls.
	 */
	public void clearSelection() {
		selection2 = new DList();
		clearIndicators();
		canvas.setRedoEnabled(false);
		setMode(0);
	}

	/**
	 * Select the group of the node, replacing any existing selection.
	 *
	 * @param node Node to use as a basis for the selection.
	 */
	public void selectGroupOf(SceneNode node) {
		selection2 = new DList();
		DList toAdd = node.getNextPath();
		addAllToSelection(toAdd);
	}

	/**
	 * Add the group of the node to the selection, remembering which nodes were
	 * newly added.
	 *
	 * @param node The node from which to derive the group.
	 */
	public void addGroupOf(SceneNode node) {
		DList tks = node.getFirstPath();
		addedTokens = new DList();
		Enumeration tok = tks.elements();
		while (tok.hasMoreElements()) {
			SceneNode tken = (SceneNode) tok.nextElement();
			if (!selection2.contains(tken))
				addedTokens.add(tken);
			selectToken(tken);
		}
	}

	/**
	 * Take back the nodes added last, then add the next group of the node.
	 *
	 * @param node The node from which to derive the group.
	 */
	public void removeGroupOf(SceneNode node) {
		Enumeration tok = addedTokens.elements();
		while (tok.hasMoreElements()) {
			SceneNode tken = (SceneNode) tok.nextElement();
			selection2.remove(tken);
		}
		DList tks = node.getNextPath();
		addedTokens = new DList();
		Enumeration tojt = tks.elements();
		while (tojt.hasMoreElements()) {
			SceneNode tken = (SceneNode) tojt.nextElement();
			if (!selection2.contains(tken))
				addedTokens.add(tken);
			selectToken(tken);
		}
	}

	/**
	 * Deselect the group of the node, remembering which nodes were removed.
	 *
	 * @param node The node from which to derive the group.
	 */
	public void deselectGroupOf(SceneNode node) {
		DList tks = node.getFirstPath();
		removedTokens = new DList();
		Enumeration tok = tks.elements();
		while (tok.hasMoreElements()) {
			SceneNode tken = (SceneNode) tok.nextElement();
			if (selection2.contains(tken))
				removedTokens.add(tken);
			selection2.remove(tken);
		}
	}

	/**
	 * Put back the nodes removed last, then deselect the next group of the
	 * node.
	 *
	 * @param node The node from which to derive the group.
	 */
	public void replaceGroupOf(SceneNode node) {
		Logger.log(decodeString(""));
		Logger.log(decodeString(""));
		TokenDisplay.displayList(selection2);
		Enumeration tok = removedTokens.elements();
		while (tok.hasMoreElements()) {
			SceneNode tken = (SceneNode) tok.nextElement();
			selectToken(tken);
		}
		DList tks = node.getNextPath();
		Logger.log(decodeString(""));
		TokenDisplay.displayList(tks);
		removedTokens = new DList();
		Enumeration tojt = tks.elements();
		while (tojt.hasMoreElements()) {
			SceneNode tken = (SceneNode) tojt.nextElement();
			if (selection2.contains(tken))
				removedTokens.add(tken);
			selection2.remove(tken);
		}
		Logger.log(decodeString(""));
		TokenDisplay.displayList(selection2);
	}
}
