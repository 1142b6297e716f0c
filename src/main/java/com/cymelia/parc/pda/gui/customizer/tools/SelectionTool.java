/*
 * Central controller for selecting and editing items on a page. Mouse handler classes call back
 * into it, and it keeps the view's selection, the drag-handle rectangle, the toolbar colour and
 * the undo history in step. In draw mode a released pen path becomes a PenDot or PenStroke. A
 * lasso drawn through onPenDrag and finishLasso selects what it covers, clipping partly covered
 * strokes and splitting bitmap objects, while a box dragged through onDragStep and finishRectangle
 * selects the items inside it. Handles on the drag rectangle scale or rotate the selection through
 * beginResize, dragResize and endResize, and the mode chosen with setMode decides which undoable
 * edit dispatchTool hands to commandHandler. The helpers addItem, showSelection, captureSelection,
 * setSelectionList and deselect each recolour toolBar and rebuild the rectangle, so setToolBar
 * must run before any of them.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import Remote.RemoteDrawAfterListener;
import Remote.RemoteServer;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.ClusterMerge;
import com.cymelia.parc.pda.clustering.AgglomerativeClusterer;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.geometry.SmoothedPenPath;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.drawing.zzzzdCustomizer;
import com.cymelia.parc.pda.gui.customizer.edit.StrokeRenderer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle.RSDragRectangleElement;
import com.cymelia.parc.pda.gui.customizer.edits.CompoundEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ButtonSetEdit;
import com.cymelia.parc.pda.gui.customizer.edits.FigureInsertEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ItemAddEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ListSetEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ListUpdateEdit;
import com.cymelia.parc.pda.gui.customizer.edits.DragEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ResizeEdit;
import com.cymelia.parc.pda.gui.customizer.edits.RotateEdit;
import com.cymelia.parc.pda.gui.customizer.edits.SelectionEdit;
import com.cymelia.parc.pda.gui.customizer.edits.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.edits.TokenListEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ScaleEdit;
import com.cymelia.parc.pda.gui.listeners.HandlerBase;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.timing.StageTimer;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.BitmapScanner;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class SelectionTool extends ListHandler 
{
    /**
     * Edit kind that dispatchTool records: 0 item add, 1 figure insert, 3 drag, 4 list set, 5
     * rotate, 6 resize, 7 scale, 8 selection, 9 button set. Mode 2, set by finishLasso, and mode
     * -1, set by beginRegionSelection, record nothing.
     */
    private int mode3;
    private int pendingCount = 0;
    protected	PageEditorPanel document;
    protected	DrawingCanvas view;
    protected	zzzztCustomizer customizer;
    /**
     * Toolbar background colours. idleColor marks an empty selection and is replaced by the
     * toolbar's own background in setToolBar; activeColor marks a non-empty selection.
     */
    protected	Color idleColor = Color.gray, activeColor = Color.green;
    protected	boolean menuDismissed = false;
    protected	PenStroke lastStroke;
    protected	boolean menuShown = false;
    /**
     * Its action listener is either strokeListener or dotListener, as chosen by switchListener.
     * hideMenu checks whether this button is currently a child component of the view.
     */
    protected	JButton menuButton = new JButton(decode(""));
    protected	JButton secondButton = new JButton("");
    protected	JPopupMenu popupMenu = new JPopupMenu();
    protected	DList toolList = new DList();
    protected	BoundingBoxDelegate boundingBox;
    protected	JToolBar toolBar;
    /**
     * Filled by selectInside. insideHits holds items fully inside the lasso plus dots whose point
     * is inside; partialHits holds strokes with some point inside and bitmap scanners whose box
     * overlaps the lasso's box. processLasso and applyPolygon consume both lists.
     */
    protected	DList pendingSelection = null, insideHits = new DList(), partialHits = new DList();
    /**
     * Set by applyPolygon and read by eraseList, so it holds the polygon of the latest
     * applyPolygon call.
     */
    protected	Polygon lassoPolygon = null;
    public	UndoRedoListener commandHandler;
    protected Node2  pendingItem;
    /**
     * True while dotListener, rather than strokeListener, is attached to menuButton.
     */
    private boolean  listenerSwapped = false;
    /**
     * Copy of the selection that captureSelection takes before clearing the view. dispatchTool
     * modes 4, 8 and 9 build their edits from it, and onCommand reads it for a SelectionEdit.
     */
    protected DList	 savedSelection;
    /**
     * Drag-motion and selection-mouse handlers of the current mode. enterDrawMode and
     * enterMoveMode unregister the stored pair before installing a new one, so these fields must
     * hold what is actually registered.
     */
    protected MouseMotionHandler toolState;
    protected MouseHandler activeTool;
    /**
     * Replaced on each onDragStep; finishRectangle removes it from the view and reads its path.
     */
    protected	ScaledLineTool dragTool = null;
    /**
     * Installed by beginRegionSelection and removed again by finishRectangle.
     */
    protected	PanTool regionTool = null;
    /**
     * Handlers collected by addListener. removeListeners detaches each of them from the view but
     * does not empty this list.
     */
    protected	DList toolListeners = new DList();
    /**
     * Originals replaced by clipped or split parts during the latest lasso. The list is renewed at
     * the start of applyPolygon and of processLasso's partial branch, and groupsOf exposes it.
     */
    private	DList erasedTokens = null;
    /**
     * Handle rectangle around the current selection, kept as a document item. updateDragRect
     * rebuilds it, and it is null while nothing is selected.
     */
    private RotateScaleDragRectangle dragRectangle = null;
    /**
     * Handle picked by pickItemAt. Its index selects the resize or rotate behaviour, and endResize
     * clears it.
     */
    private RSDragRectangleElement dragElement = null;
    private ClickTool resizeListener = null;
    /**
     * Grid size passed to every ResizeEdit.
     */
    private int gridX, gridY;
    ////////////////////////////////////////////
    // intermediate results of the last clusterBitmaps run
    public static DList ridgeSegments;
    public static DList sourceTokens;
    public static DList riverOutlines;
    public static DList boundaryA;
    public static DList boundaryB;
    public static DList boundaryC;
    public static DList boundaryD;
    public static DList riverCellsB;
    public static DList riverCellsC;
    public static DList riverCore;
    public static DList riverCellsD;
    public static DList clusterSource;
    public static DList clusterHulls;
    public static DList filteredClusters;
    /**
     * The two alternatives for menuButton's action listener; the constructor attaches
     * strokeListener.
     */
    ActionListener strokeListener = new ApplyListener(this);
    ActionListener dotListener = new CommitListener(this);
    /**
     * Lasso stroke tool, created on first use by onPenDrag and reused afterwards; finishLasso
     * reads its path.
     */
    StrokeTool penListener;
    /**
     * Null until startRemoteHost or connectToRemoteHost runs; until then updateRemoteImage does
     * nothing.
     */
    RemoteServer remoteServer = null;
    RemoteDrawAfterListener remoteListener = null;
    public static int debugFlag;
    /**
     * Must be called before any selection helper, because those recolour toolBar. It also adopts
     * the toolbar's current background as the idle colour.
     */
    public void setToolBar(JToolBar t)
    {
	toolBar = t;
	idleColor = toolBar.getBackground();
    }
	
    /**
     * Stores the handler pair without registering it with the view. enterDrawMode and
     * enterMoveMode later remove whatever is stored here.
     */
    public void setToolStates(MouseMotionHandler t3, MouseHandler t2)
    {
	toolState = t3;
	activeTool = t2;
    }

    /**
     * Wires the tool to the document and its canvas. It registers itself as the document's
     * listener, caps zoom at 20 and installs a StrokeRenderer at the document scale. It then
     * builds the two buttons and a five-item popup whose items all share one
     * ToolSelectionListener.
     */
    public SelectionTool(PageEditorPanel e, zzzztCustomizer c)
    {
	document = e;
	document.setListener(this);
	view = document.getCanvas();
	view.setMaxZoom(20.0F);
	StrokeRenderer bgrPainter = new StrokeRenderer(view);
	bgrPainter.setScale(document.getScale());
	view.setRenderer(bgrPainter);
	customizer = c;
	Bitmap.setResolution(6);
	menuButton.addActionListener(strokeListener);
	menuButton.setOpaque(false);
	secondButton.addActionListener(new DeleteListener(this));
	secondButton.setOpaque(false);
	ToolSelectionListener commandListener = new ToolSelectionListener(this, view);
	JMenuItem fl = new JMenuItem(decode(""));
	fl.addActionListener(commandListener);
	popupMenu.add(fl);
	JMenuItem bm = new JMenuItem(decode(""));
	bm.addActionListener(commandListener);
	popupMenu.add(bm);
	JMenuItem cg = new JMenuItem(decode(""));
	cg.addActionListener(commandListener);
	popupMenu.add(cg);
	JMenuItem ri= new JMenuItem(decode(""));
	ri.addActionListener(commandListener);
	popupMenu.add(ri);
	JMenuItem ca = new JMenuItem(decode(""));
	ca.addActionListener(commandListener);
	popupMenu.add(ca);
    }

    /**
     * Both listeners are removed before one is added, so repeated calls never stack duplicates.
     * Type 0 leaves strokeListener attached; any other value leaves dotListener.
     */
    public void switchListener(int listenerType)
    {
	if (listenerType == 0)
	{
	    menuButton.removeActionListener(dotListener);
	    menuButton.removeActionListener(strokeListener);
	    menuButton.addActionListener(strokeListener);
	    listenerSwapped = false;
	}
	else 
	{
	    menuButton.removeActionListener(strokeListener);
	    menuButton.removeActionListener(dotListener);
	    menuButton.addActionListener(dotListener);
	    listenerSwapped = true;
	}
    }

    /**
     * Builds a ListUpdateEdit from the current selection and the document's item list; a null
     * selection gives a null list. The drag rectangle is taken out of the document before cloning
     * and put back afterwards, so the snapshot never contains it.
     */
    public ListUpdateEdit captureSnapshot()
    {
	DList olist = null, clist = null;
	if (view.getSelection() != null)
	{
	    olist = (DList)view.getSelection().clone();
	}
	// remove the dragRectangle for the clone
	if (dragRectangle != null)
	{ 
	    document.deselectItem(dragRectangle);
	}
	clist = (DList)document.getItems().clone();
	// restore the dragRectangle
	if (dragRectangle != null) 
	{
	    document.addItem(dragRectangle);
	}
	ListUpdateEdit lue = new ListUpdateEdit(view, this, olist, clist);
	return lue;
    }

    public DrawingCanvas getView()
    {
	return view;
    }

    public float getScale()
    {
	return document.getScale();
    }

    public void resetMenuState()
    {
	menuDismissed = false;
    }

    // collects the items covered by the lasso polygon
    public DList selectInside(Polygon p)
    {
	// Filtered items are left out of the scan, and items that are not SceneNodes are skipped.
	DList list = document.withoutFiltered(document.getItems());
	insideHits = new DList();
	partialHits = new DList();
	// Thread priority is raised for the scan and restored in finally, even if a call inside
	// throws.
	int mark = PdaUtils.boostThreadPriority();
	try
	{
	    DList selected = new DList(), coveredPoints = new DList();
	    Enumeration psenum = list.elements();
	    while (psenum.hasMoreElements())
	    {
		Node2 n = (Node2)psenum.nextElement();
		if (n instanceof SceneNode)
		{
		    SceneNode node = (SceneNode)n;
		    if (p.containsBox(node.getBoundingBox()))
		    // completely inside 
		    {
			selected.add(node);
			insideHits.add(node);
		    }
		    else if (node.overlaps(p.boundingBox()) != 0)
		    {
			// Only nodes that overlap the lasso's bounding box reach these finer tests. A stroke
			// counts as partly covered once any path point is inside, and the point loop stops at
			// the first hit.
			if (node instanceof PenStroke)
			{
			    // partially covered if any point lies inside
			    PenStroke stroke = (PenStroke)node;
			    boolean partiallyInside = false;
			    Enumeration pointEnum = stroke.getPath().iterator();
			    while (pointEnum.hasMoreElements() && !partiallyInside)
			    {
				PenPoint point = (PenPoint)pointEnum.nextElement();
				if (p.containsPoint((Locatable)point))
				{
				    partiallyInside = true;
				}
			    }
			    if (partiallyInside)
			    {
				selected.add(node);
				partialHits.add(node);
			    }
			}
			else if (node instanceof PenDot)
			{
			    PenDot dot = (PenDot)node;
			    if (p.containsPoint((Locatable)dot.getPoint()))
			    {
				selected.add(node);
				insideHits.add(node);
			    }
			}
			else if (node instanceof BitmapScanner)
			{
			    // Bitmap scanners are taken whenever their box overlaps, without any pixel test;
			    // eraseToken splits them later.
			    selected.add(node);
			    partialHits.add(node);
			}
		    }
		}
	    }
	    Enumeration eEnum = coveredPoints.elements();
	    while (eEnum.hasMoreElements())
	    {
		Node2 n = (Node2)eEnum.nextElement();
		document.addItem(n);
	    }
	    return selected;
	}
	finally
	{
	    PdaUtils.setThreadPriority(mark);
	}
    }

    /**
     * When some items are only partly covered, the fully covered ones are selected directly. Each
     * partial stroke is then clipped by clipStroke against lastStroke, and any other partial item
     * is split by eraseToken. With no partial hits, applyPolygon does the work and also shows the
     * menu.
     */
    public void processLasso(Polygon lasso)
    {
	if (partialHits.size() > 0)
	{
	    Logger.log(decode(""));
	    showSelection(insideHits);
	    Enumeration enum2 = partialHits.elements();
	    erasedTokens = new DList();
	    while (enum2.hasMoreElements())
	    {
		SceneNode n = (SceneNode)enum2.nextElement();
		if (n instanceof PenStroke)
		{
		    clipStroke(n, lasso, lastStroke);
		}
		else 
		{
		    eraseToken(n, lasso);
		}
	    }
	}
	else
	{
	    applyPolygon(lasso);
	}
    }

    ////////////////////////////////////////////////
    // handling partially covered strokes
    private void clipStroke(SceneNode p, Polygon lasso, PenStroke lastStroke)
    {
	DList collinearTokens = new DList();
	SmoothedPenPath region = new SmoothedPenPath((PenPath)lastStroke.getPath());
	if (p instanceof PenStroke)
	{
	    PenStroke stroke = (PenStroke)p;
	    /* clip the running stroke */
	    DList clippedParts = stroke.clipToPolygon(lasso);
	    // short parts outside the region are joined with their neighbouring parts
	    // values for controlling clipped joining
	    float min_bridging_length = 30.0f;
	    double max_gap_ratio = 0.1;
	    if (clippedParts.size() > 1)
	    {
		Enumeration seEnum = clippedParts.elements();
		Node2   seg = null;
		Node2 last = null;
		while (seEnum.hasMoreElements())
		{
		    seg = (Node2)seEnum.nextElement();
		    boolean bridged = false;
		    // attempt bridging
		    if (seg instanceof PenStroke)
		    {
			PenStroke sstr = (PenStroke)seg;
			float segLength = sstr.getPath().length();
			// A part is a bridging candidate when it is shorter than 30 units or than 10% of the
			// whole stroke. For a 500-unit stroke, a 40-unit part qualifies (40 < 50), but a
			// 60-unit part does not.
			if ((segLength < min_bridging_length) 
			    || (segLength < max_gap_ratio * stroke.getPath().length()) )
			{
			    if (!region.isPathWithinTolerance(sstr.getPath()))
			    {
				// The following part is taken from the enumeration here, so the loop never visits
				// it on its own. At the end of the list, next stays null.
				Node2 next = null;
				if (seEnum.hasMoreElements())
				{
				    next = (Node2)seEnum.nextElement();
				}
				PenStroke merged = PenStroke.joinStrokes(last, sstr, next);
				// The merged stroke replaces the previously collected part, so last, the current
				// part and next become one entry.
				collinearTokens.remove(last);
				collinearTokens.add(merged);
				seg = merged;
				bridged = true;
			    }
			}
		    }
		    // attempt bridging dot
		    if (seg instanceof PenDot)
		    {
			// A dot within tolerance of the lasso stroke's region is kept as it is. Any other dot
			// is merged into the surrounding parts, like a short stroke.
			PenDot dot = (PenDot)seg;
			if (region.isPointWithinTolerance(dot.getPoint()))
			{
			    // inside the covered region
			    collinearTokens.add(dot);
			    bridged = true;
			}
			else 
			{
			    Node2 next = null;
			    if (seEnum.hasMoreElements())
			    {
				next = (Node2)seEnum.nextElement();
			    }
			    PenStroke merged  = PenStroke.joinStrokes(last, dot, next);
			    collinearTokens.remove(last);
			    collinearTokens.add(merged);
			    seg = merged;
			    bridged = true;
			}
		    }			
		    // Parts that were neither merged nor kept as dots are collected only if they are
		    // strokes.
		    if (!bridged && seg instanceof PenStroke)
		    {
			collinearTokens.add(seg);
		    }
		    last = seg;
		}
	    }
	    // One part or none means the clip did not split the stroke, so the original stays and is
	    // selected.
	    if (collinearTokens.size() > 1)
	    {
		erasedTokens.add(p);
		document.deselectItem(p);
		// put the remaining parts back
		eraseList(collinearTokens);
	    }
	    else 
	    {
		addItem(p);
	    }
	}
    }

    /**
     * Re-adds each part to the document. A stroke part is selected when more than half of its path
     * lies inside lassoPolygon, and a dot when its point does; parts of any other type are added
     * unselected.
     */
    private void eraseList(DList collinearTokens)
    {
	Enumeration enum2 = collinearTokens.elements();
	while (enum2.hasMoreElements())
	{
	    Node2 sn = (Node2)enum2.nextElement();
	    document.addItem(sn);
	    if (sn instanceof PenStroke)
	    {
		PenStroke str = (PenStroke)sn;
		// select the part if the majority overlaps
		if (str.getPath().fractionInside(lassoPolygon) > 0.5f)
		{
		    addItem(str);
		}
	    }
	    else if (sn instanceof PenDot)
	    {
		PenDot dt = (PenDot)sn;
		if (this.lassoPolygon.containsPoint((Locatable)dt.getPoint()))
		{
		    addItem(sn);
		}
	    }
	}
    }
	
    /**
     * Stores the lasso first, because eraseList reads it later. It then selects the fully covered
     * items, splits each partially covered one with eraseToken and shows the menu.
     */
    public void applyPolygon(Polygon lasso)
    {
	lassoPolygon = lasso;
	showSelection(insideHits);
	Enumeration enum2 = partialHits.elements();
	erasedTokens = new DList();
	while (enum2.hasMoreElements())
	{
	    SceneNode n = (SceneNode)enum2.nextElement();
	    eraseToken(n, lasso);
	}
	showMenu();
    }

    /**
     * Adds every clipped fragment back to the document. A stroke fragment is selected only if its
     * last point lies inside the polygon, and a dot only if its point does.
     */
    private void eraseStrokesWithin(DList hitList, Polygon polygon)
    {
	Enumeration hitEnum = hitList.elements();
	while (hitEnum.hasMoreElements())
	{
	    Node2 node = (Node2)hitEnum.nextElement();
	    document.addItem(node);
	    if (node instanceof PenStroke)
	    {
		PenStroke st = (PenStroke)node;
		// stroke endpoint must be within region
		if (polygon.containsPoint((Locatable)st.getPath().back()))
		{
		    addItem(st);
		}
	    }
	    // also select the dot if covered by lasso
	    else if (node instanceof PenDot)
	    {
		PenDot dot = (PenDot)node;
		if (polygon.containsPoint((Locatable)dot.getPoint()))
		{
		    addItem(node);
		}
	    }
	}
    }

    /**
     * A stroke that the lasso splits into several fragments is replaced by those fragments; an
     * unsplit stroke is selected whole. A bitmap object that is also a scanner is replaced by a
     * clone, which scanForward splits along a bitmap built from the lasso. The clone stays in the
     * document even when scanForward returns null.
     */
    private void eraseToken(SceneNode s, Polygon lassoPoly)
    {
	int mark = PdaUtils.boostThreadPriority();
	try
	{
	    if (s instanceof PenStroke)
	    {
		PenStroke stroke = (PenStroke)s;
		/* clip the running stroke */
		DList clippedParts = stroke.clipToPolygon(lassoPoly);
		if (clippedParts.size() > 1)
		{
		    erasedTokens.add(s);
		    document.deselectItem(s);
		    // multiple stroke fragments
		    eraseStrokesWithin(clippedParts, lassoPoly);
		}
		else
		{
		    addItem(s);
		}
	    }
	    else if (s instanceof PenDot)
	    {
		PenDot dot = (PenDot)s;
		// select the dot if covered by lasso
		if (lassoPoly.containsPoint((Locatable)dot.getPoint()))
		    addItem(s);
	    }
	    else if (s instanceof BitmapScanner && s instanceof BitmapObject)
	    {
		// duplicate the bitmap object
		BitmapObject n = (BitmapObject)((BitmapObject)s).clone();
		n.getBitmap().preclipped = true;
		document.deselectItem(s);
		document.addItem(n);
		Bitmap  lassoMap = new Bitmap(lassoPoly, true, document);
		// split using the lasso polygon
		DList children = n.scanForward(lassoMap);
		if (children != null)
		{
		    document.selectItems(children, false);
		    erasedTokens.add(s);
		    Enumeration list_enum = children.elements();
		    while (list_enum.hasMoreElements())
		    {
			Node2 part = (Node2) list_enum.nextElement();
			if (part != null)
			{
			    addItem(part);
			}
		    }
		}
	    }
	}
	finally
	{
	    PdaUtils.setThreadPriority(mark);
	}
    }

    /**
     * Takes the rectangle out of the document but keeps the reference, so updateDragRect and
     * captureSnapshot can still remove or restore it.
     */
    public void hideDragRectangle()
    {
	if (dragRectangle != null)
	{
	    document.deselectItem(dragRectangle);
	}
    }
     
    /**
     * Rebuilds the rectangle from scratch on each call. The old one leaves the document; then
     * either a new one around the selection is added, or the field is set to null when the
     * selection is null.
     */
    public void updateDragRect()
    {
	if (dragRectangle != null)
	{
	    document.deselectItem(dragRectangle);
	}
	if (view.getSelection() == null)
	{
	    dragRectangle = null;
	    return;
	}
	dragRectangle = new RotateScaleDragRectangle(view.getSelection());
	document.addItem(dragRectangle);
    }
    //=============================================
    // generic dragRectangle tool support
    //=============================================
    public void beginResize(int x, int y)
    {
	float scaleX = (float)x / view.getZoom();
	float scaleY = (float)y / view.getZoom();
	dragRectangle.originX = dragRectangle.getCenterX();
	dragRectangle.originY = dragRectangle.getCenterY();
	dragRectangle.baseHalfHeight = dragRectangle.getHalfHeight();
	dragRectangle.baseHalfWidth = dragRectangle.getHalfWidth();
	if (dragElement.getIndex() == 8 || dragElement.getIndex() == 9)
	{
	    // rotation around the center of the selection
	    view.setLastX(x);
	    view.setLastY(y);
	    BoundingBoxDelegate selBox = (BoundingBoxDelegate)view.getSelectionBounds();
	    view.setLastPoint(selBox.getCurrentPoint());
	    setMode(5);
	}
	else
	{
	    view.setLastX((int)scaleX);
	    view.setLastY((int)scaleY);
	    //we have to get the displayed anchor
	    Point anchorPoint = computeAnchor();
	    view.setLastPoint(anchorPoint);
	    setMode(6);
	}
	resizeListener = new ClickTool(this); 
	view.getDragMotionListener().addPrimary(resizeListener);
    }

    /**
     * Returns the point opposite the grabbed handle. For handle 0, that is (centerX + halfWidth,
     * centerY + halfHeight). Handles 3 and 4 get -999 as y, and handles 1 and 6 get -999 as x;
     * those are exactly the handles whose other axis dragResize and endResize hold at factor 1.
     */
    private Point computeAnchor()
    {
	float anchorY = 0.0f, anchorX = 0.0f;
	switch (dragElement.getIndex())
	{
	case 0:
	case 1:
	case 2:
	    anchorY = dragRectangle.getCenterY() + dragRectangle.getHalfHeight();
	    break;
	case 3:
	case 4:
	    anchorY = -999;
	    break;
	case 5:
	case 6:
	case 7:
	    anchorY = dragRectangle.getCenterY() - dragRectangle.getHalfHeight();
	    break;
	default:
	    break;
	}
	switch (dragElement.getIndex())
	{
	case 0:
	case 3:
	case 5:
	    anchorX = dragRectangle.getCenterX() + dragRectangle.getHalfWidth();
	    break;
	case 1:
	case 6:
	    anchorX = -999;
	    break;
	case 2:
	case 4:
	case 7:
	    anchorX = dragRectangle.getCenterX() - dragRectangle.getHalfWidth();
	    break;
	default:
	    break;
	}
	return new Point(anchorX, anchorY);
    }

    /**
     * Removes the ClickTool. It then either rotates the selection through the view (handles 8 and
     * 9) or scales each SmoothCurveSink item about the anchor. Each axis factor is the ratio of
     * the pointer's distance from the anchor now to that distance at the start. For example,
     * anchor x 100, start x 200 and end x 250 give tx = 150 / 100 = 1.5. Corner handles use the
     * smaller factor on both axes, and side handles fix the other axis at 1.
     */
    public void endResize(int x, int y)
    {
	view.getDragMotionListener().removePrimary(resizeListener);
	if (dragElement.getIndex() == 8 || dragElement.getIndex() == 9)
	{
	    view.rotateSelection(x, y);
	    view.repaint();
	    view.repaint();
	    dragElement = null;
	    return;
	}
	float scaleX = (float)x / view.getZoom();
	float scaleY = (float)y / view.getZoom();
	float tx, ty;
	tx = Math.abs(scaleX - view.getLastPoint().getX()) / 
	    Math.abs(view.getLastX() - view.getLastPoint().getX());
	ty = Math.abs(scaleY - view.getLastPoint().getY()) / 
	    Math.abs(view.getLastY() - view.getLastPoint().getY());
	switch (dragElement.getIndex())
	{
	case 0:
	case 2:
	case 5:
	case 7:
	    tx = Math.min(tx, ty);
	    ty = tx;
	    break;
	case 1:
	case 6:
	    tx = 1.0f;
	    break;
	case 3:
	case 4:
	    ty = 1.0f;
	    break;
	default:break;
	}
	//finish transform
	Enumeration selectEnum = view.getSelection().elements();
	while (selectEnum.hasMoreElements())
	{
	    Object o2 = selectEnum.nextElement();
	    if (o2 instanceof SmoothCurveSink)
	    {
		((SmoothCurveSink)o2).cubicToPoint(tx, ty, view.getLastPoint());
	    }
	}
	view.repaint();
	dragElement = null;
    }
	
    /**
     * Live preview during a handle drag: only the drag rectangle changes, not the selected items.
     * For handles 8 and 9, the angle comes from atan2 of the pointer relative to the owner
     * rectangle's centre. Handle 9 negates both offsets, which turns the angle by π. Scaling uses
     * the same factors as endResize, and handle indices outside 0 to 7 are logged and scaled
     * unadjusted.
     */
    public void dragResize(int x, int y)
    {
	float scaleX = (float)x / view.getZoom();
	float scaleY = (float)y / view.getZoom();
	float tx = 1, ty = 1;
	tx = Math.abs(scaleX - view.getLastPoint().getX()) / 
	    Math.abs(view.getLastX() - view.getLastPoint().getX());
	ty = Math.abs(scaleY - view.getLastPoint().getY()) / 
	    Math.abs(view.getLastY() - view.getLastPoint().getY());
	RotateScaleDragRectangle dr = this.dragRectangle;
	RotateScaleDragRectangle handleRect = dragElement.getOwner();
	if (dragElement.getIndex() == 8 || dragElement.getIndex() == 9)
	{
	    switch (dragElement.getIndex())
	    {
	    case 8:	
		float angle = FloatMath.atan2(scaleY - handleRect.getCenterY(), 
					     handleRect.getCenterX() - scaleX);
		dr.setAngle(angle);
		dr.updateHandles();
		break;
	    case 9:
		angle = FloatMath.atan2(handleRect.getCenterY() - scaleY, 
				       scaleX - handleRect.getCenterX());
		dr.setAngle(angle);
		dr.updateHandles();
		break;
		    
	    case 10:
		angle = FloatMath.atan2(scaleY - handleRect.getCenterY(), 
				       handleRect.getCenterX() - scaleX);
		dr.setAngle(angle + (float)Math.PI / 2);
		dr.updateHandles();
		break;
		    
	    case 11:
		angle = FloatMath.atan2(handleRect.getCenterY() - scaleY, 
				       scaleX - handleRect.getCenterX());
		dr.setAngle(angle + (float)Math.PI / 2);
		dr.updateHandles();
		break;	 
	    }
	    view.repaint();
	    return;
	}
	switch (dragElement.getIndex())
	{
	case 0:
	case 2:
	case 5:
	case 7:
	    tx = Math.min(tx, ty);
	    ty = tx;
	    break;
	case 1:
	case 6:
	    tx = 1.0f;
	    break;
	case 3:
	case 4:
	    ty = 1.0f;
	    break;
	default:
	    Logger.log(decode(""));
	    break;
	}
	dr.scaleAboutPoint(tx, ty, view.getLastPoint());
	dr.updateHandles();
	view.repaint();
    }

    /**
     * Null is ignored. Each call recolours the toolbar, rebuilds the drag rectangle and reports
     * selectionChanged(1). Adding many items one by one therefore repeats this work, whereas
     * showSelection does it once for a whole list.
     */
    public void addItem(Node2 n)
    {
	if (n == null)
	{
	    return;
	}
	toolBar.setBackground(activeColor);
	view.addToSelection(n);
	updateDragRect();
	selectionChanged(1);
    }

    public void showSelection(DList items)
    {
	if (items == null || items.size() <= 0)
	{
	    return;
	}
	toolBar.setBackground(activeColor);
	view.addAllToSelection(items);
	updateDragRect();
	selectionChanged(1);
    }

    /**
     * Stores a copy of the selection in savedSelection, or an empty list when there is none, then
     * clears the view's selection. dispatchTool modes 4, 8 and 9 use that copy as the earlier
     * state.
     */
    public void captureSelection()
    {
	if (view.getSelection() != null)
	{
	    savedSelection = (DList)view.getSelection().clone();
	}
	else 
	{
	    savedSelection = new DList();
	}
	view.setSelectedShape((Node2)null);
	toolBar.setBackground(idleColor);
	updateDragRect();
	selectionChanged(0);
    }

    /**
     * The colour and the selectionChanged flag follow what the view reports after the list is set,
     * so passing null returns everything to the idle state.
     */
    public void setSelectionList(DList nodesSelected)
    {
	view.setSelection(nodesSelected);
	if (view.getSelection() != null)
	{
	    toolBar.setBackground(activeColor);
	    selectionChanged(1);
	}
	else 
	{
	    toolBar.setBackground(idleColor);
	    selectionChanged(0);
	}
	updateDragRect();
    }

    public void deselect(Node2 node)
    {
	view.removeFromSelection(node);
	if (view.getSelection() == null)
	{
	    toolBar.setBackground(idleColor);
	    selectionChanged(0);
	}
	updateDragRect();
    }
	
    /**
     * The list is cloned before captureSelection clears the view, so the clipboard receives the
     * items that were selected.
     */
    public void copySelection()
    {
	DList list = view.getSelection();
	if (list == null)
	{
	    return;
	}
	list = (DList)list.clone();
	captureSelection();
	document.setClipboard(list);
    }
	
    /**
     * The clipboard items go to document.sendToBack. The view's resulting selection is then
     * copied, cleared through captureSelection and set again, so the toolbar and drag rectangle
     * are refreshed.
     */
    public void pasteSelection()
    {
	if (PageEditorPanel.getClipboard() == null)
	{
	    return;
	}
	document.sendToBack(PageEditorPanel.getClipboard());
	DList list = (DList)view.getSelection().clone();
	captureSelection();
	setSelectionList(list);
    }
	
    public void deleteSelection()
    {
	if (view.getSelection() != null)
	{
	    document.deselectItems(view.getSelection(), true);
	    setSelectionList(null);
	}
    }

    /**
     * menuDismissed ends true only when menuButton was among the view's children before removeAll.
     * removeAll also drops every other child component of the view.
     */
    public void hideMenu()
    {
	Component c[] = view.getComponents();
	menuDismissed = false;
	int i = 0;
	do
	{
	    if (i >= c.length)
	    {
		break;
	    }
	    if (c[i] == menuButton)
	    {
		menuDismissed = true;
		break;
	    }
	    i++;
	}
	while (true);
	view.removeAll();
	if (popupMenu.isVisible())
	{
	    popupMenu.setVisible(false);
	}
	menuShown = false;
	view.repaint();
    }

    public boolean isMenuShown()
    {
	return menuShown;
    }

    /**
     * Always clears first. menuShown is set only when the selection is non-null, and no component
     * is added back here.
     */
    public void showMenu()
    {
	hideMenu();
	if (view.getSelection() != null)
	{
	    menuShown = true;
	    view.repaint();
	}
    }

    /**
     * Does nothing here; overriding it lets a subclass react to pointer motion.
     */
    public void pointerMoved(int x, int y){}

    // expose the selection
    public BoundingBoxDelegate getBoundingBox()
    {
	return boundingBox;
    }

    public void setMode(int m)
    {
	mode3 = m;
    }

    public void setPendingItem(Node2 n)
    {
	pendingItem = n;
    }

    /**
     * Called by RegionSelectListener with a drag's start and end pixels. It records one undoable
     * edit for the current mode through commandHandler, which setHandler must have set. A drag
     * uses the offset, so start (10, 20) and end (40, 5) give DragEdit(30, -15). Rotate, resize
     * and scale edits receive both points, and those three plus drag then pass through onCommand
     * to pick up grouping steps.
     */
    public void dispatchTool(int bx1, int by1, int bx2, int by2)
    {
	Logger.log(decode(""));
	switch (mode3)
	{
	case 0:
	    Logger.log(decode(""));
	    commandHandler.addEdit(new ItemAddEdit(pendingItem, view, this));
	    break;
	case 1:
	    FigureInsertEdit fie = new FigureInsertEdit(pendingItem, view, this);
	    commandHandler.addEdit(fie);
	    break;
	case 2:
	    break;
	case 3:
	    DragEdit me = new DragEdit(bx2 - bx1, by2 - by1, view, this);
	    commandHandler.addEdit(me);
	    onCommand(me);
	    break;
	case 4:
	    Logger.log(decode(""));
	    commandHandler.addEdit(new ListSetEdit(view, savedSelection, this));
	    break;
	case 5:
	    RotateEdit re = new RotateEdit(new Point(bx1, by1), new Point(bx2, by2), view, this);
	    commandHandler.addEdit(re);
	    onCommand(re);
	    break;
	case 6:
	    ResizeEdit rse = new ResizeEdit(new Point(bx1, by1), new Point(bx2, by2), view, gridX, gridY, this);
	    commandHandler.addEdit(rse);
	    onCommand(rse);
	    break;
	case 7:
	    ScaleEdit te = new ScaleEdit(new Point(bx1, by1), new Point(bx2, by2), view, this);
	    commandHandler.addEdit(te);
	    onCommand(te);
	    break;
	case 8:
	    SelectionEdit bse = new SelectionEdit(view, savedSelection, this);
	    commandHandler.addEdit(bse);
	    showGroups(savedSelection, bse);
	    break;
	case 9:
	    Logger.log(decode(""));
	    ButtonSetEdit ee = new ButtonSetEdit(view, savedSelection, this);
	    commandHandler.addEdit(ee);
	    break;
	default:
	    break;
	}
    }

    /**
     * Acts only on mergeable edits. When several items are selected and no group has exactly those
     * items, a new CompositePart is created, made a child of each item, and its creation is added
     * to the edit as a TokenEdit. The groups touching the selection, or savedSelection for a
     * SelectionEdit, are then collected and appended as a TokenListEdit.
     */
    public void onCommand(CompoundEdit se)
    {
	// check creation of a single group from the 
	// current selection
	if (se.isMergeable())
	{
	    DList selectedNodes = view.getSelection();
	    if (selectedNodes.size() > 1)
	    {
		// findGroup sorts the list it receives in place.
		CompositePart sgp = findGroup(selectedNodes);
		if (sgp == null)
		{
		    sgp = new CompositePart(selectedNodes, false);
		    sgp.attachAllParts();
		    TokenEdit te = new TokenEdit(sgp, this);
		    se.addStep(te);
		    Enumeration groupEnum = selectedNodes.elements();
		    while (groupEnum.hasMoreElements())
		    {
			SceneNode snod = (SceneNode)groupEnum.nextElement();
			snod.addChild(sgp);
		    }
		}
	    }
	    // add grouped members to the current command
	    TokenListEdit tle;
	    DList groups = null;
	    if (se instanceof SelectionEdit)
	    {
		//collect groups from the orig
		groups = collectGroupsFromList(savedSelection);
	    }
	    else 
	    {
		groups = collectGroups(selectedNodes);
	    }
	    tle = new TokenListEdit(groups, this);
	    se.addStep(tle);
	}
    }

    /**
     * For each group touching the nodes, partitionByBox gives the members to keep. The whole group
     * is kept and returned when fewer than two members would drop out; for example, 5 members with
     * 4 kept counts as whole. Otherwise the group is kept only if the dropped members themselves
     * match another group. relinkAll runs in every case, with either the full or the partial
     * member list.
     */
    public DList collectGroups(DList selectedNodes)
    {
	DList groups = new DList();
	Enumeration groupEnum = collectHits(selectedNodes).elements();
	while (groupEnum.hasMoreElements())
	{
	    CompositePart sgp = (CompositePart)groupEnum.nextElement();
	    DList testList = sgp.partitionByBox();
	    if (sgp.getSupportItems().size() - testList.size() < 2)
	    {
		testList = sgp.getSupportItems();
		groups.add(sgp);
	    }
	    else
	    {
		// keep the whole group if the remaining members form another group
		DList difSet = PdaUtils.listDifference(sgp.getSupportItems(), testList);
		CompositePart peerGroup = findGroup(difSet);
		if (peerGroup != null && peerGroup != sgp)
		{
		    testList = sgp.getSupportItems();
		    groups.add(sgp);
		}
	    }
	    sgp.relinkAll(testList);
	}
	Logger.log(decode("") + groups.size() + decode(""));
	TokenDisplay.displayList(groups);
	return groups;
    }

    /**
     * Applies the same rule as collectGroups, but the kept members are the group's members that
     * also appear in nodes, and they are also re-added with addAllParts.
     */
    public DList  collectGroupsFromList(DList nodes)
    {
	DList groups = new DList();
	Enumeration groupEnum = collectHits(nodes).elements();
	while (groupEnum.hasMoreElements())
	{
	    CompositePart sgp = (CompositePart)groupEnum.nextElement();
	    DList testList = PdaUtils.listIntersection(nodes, sgp.getSupportItems());
	    if (sgp.getSupportItems().size() - testList.size() < 2)
	    {
		testList = sgp.getSupportItems();
		groups.add(sgp);
	    }
	    else
	    {
		// keep the whole group if the remaining members form another group
		DList difSet = PdaUtils.listDifference(sgp.getSupportItems(), testList);
		CompositePart peerGroup = findGroup(difSet);
		if (peerGroup != null && peerGroup != sgp)
		{
		    testList = sgp.getSupportItems();
		    groups.add(sgp);
		}
	    }
	    sgp.relinkAll(testList);
	    sgp.addAllParts(testList);
	}
	Logger.log(decode("") + groups.size() + decode(""));
	TokenDisplay.displayList(groups);
	return groups;
    }

    /**
     * Gathers each distinct CompositePart reached through the nodes' relations of one fixed type,
     * in first-seen order. Nodes without such relations add nothing.
     */
    public DList collectHits(DList nodes)
    {
	DList list = new DList();
	Enumeration selectEnum = nodes.elements();
	while (selectEnum.hasMoreElements())
	{
	    SceneNode snod = (SceneNode)selectEnum.nextElement();
	    OrderedSet s = snod.findRelationsOfType(decode(""));
	    if (s != null)
	    {
		Enumeration members = s.elements();
		while (members.hasMoreElements())
		{
		    CompositeObjectSupportRole cos = 
			(CompositeObjectSupportRole)members.nextElement();
		    CompositePart sgp = (CompositePart)cos.getTarget();
		    if (!list.contains(sgp))
		    {
			list.add(sgp);
		    }
		}
	    }
	}
	return list;
    }

    /**
     * Searches only the first node's children for a group equal to the list. attachGroup and
     * onCommand make a group a child of every member, which is what lets this single search
     * suffice. The list is sorted first so that it can be compared with the group's sorted items.
     */
    public CompositePart findGroup(DList selectedNodes)
    {
	SceneNode sn = (SceneNode)selectedNodes.at(0);
	// sort the list
	Sorting.sort(selectedNodes, Node2.orderPredicate);
	Enumeration groupEnum = sn.getChildren().elements();
	while (groupEnum.hasMoreElements())
	{
	    CompositePart cOb = (CompositePart)groupEnum.nextElement();
	    if (cOb instanceof CompositePart)
	    {
		CompositePart cp = (CompositePart)cOb;
		if (selectedNodes.equals(cp.getSupportList().getSortedItems()))
		{
		    return cp;
		}
	    }
	}
	return null;
    }
	
    /**
     * Re-links every group touching the hit list to all of its members. When an edit is given,
     * that set of groups is also appended to it as a TokenListEdit.
     */
    public void showGroups(DList hitList, CompoundEdit groupAction)
    {
	if (hitList == null || hitList.size() <= 0)
	{
	    return;
	}
	DList groups = collectHits(hitList);
	Enumeration selectEnum2 = groups.elements();
	while (selectEnum2.hasMoreElements())
	{
	    CompositePart sgp = (CompositePart)selectEnum2.nextElement();
	    sgp.relinkAll(sgp.getSupportItems());
	}
	if (groupAction != null)
	{
	    groupAction.addStep(new TokenListEdit(groups, this));
	}
    }

    public void finishGroup(CompositePart sgp)
    {
	sgp.relinkParts();
    }

    /**
     * Counterpart of the group creation in onCommand: the parts are attached, and the group
     * becomes a child of each support item.
     */
    public void attachGroup(CompositePart sgp)
    {
	// associate the nodes with the group object
	sgp.attachAllParts();
	Enumeration children = sgp.getSupportList().elements();
	while (children.hasMoreElements())
	{
	    SceneNode n = (SceneNode)children.nextElement();
	    n.addChild(sgp);
	}
    }

    public void setGridSize(int cx, int cy)
    {
	gridX = cx;
	gridY = cy;
    }

    public void setHandler(UndoRedoListener componentUndoRedoActionListener)
    {
	commandHandler = componentUndoRedoActionListener;
    }

    /**
     * Takes each entry out of the document. A Bitmap is converted into a selectable BitmapObject
     * whose bitmap is made persistent and normalized, and any other scene node is marked
     * selectable. The new list goes to sendToBack, the selection is cleared and the image is
     * pushed to a remote peer if one exists. Entries that are neither Bitmap nor SceneNode are
     * dropped.
     */
    public void processEntries(String name, DList items)
    {
	Logger.log(decode(""));
	// bitmaps are replaced by bitmap objects
	DList listSetList = new DList();
	Enumeration itemsEnum = items.elements();
	while (itemsEnum.hasMoreElements())
	{
	    Object item = itemsEnum.nextElement();
	    document.deselectItem((Node2)item);
	    if (item instanceof Bitmap)
	    {
		// convert to a bitmap object
		BitmapObject bmo = new BitmapObject((Bitmap)item);
		bmo.setSelectable(true);
		bmo.getBitmap().setPersistent(true);
		bmo.getBitmap().normalize();
		listSetList.add(bmo);
	    }
	    else if (item instanceof SceneNode)
	    {
		((SceneNode)item).setSelectable(true);
		listSetList.add(item);
	    }
	}
	document.sendToBack(listSetList);
	setSelectionList(null);
	updateRemoteImage();
    }

    /**
     * Swaps each Bitmap in the list for a BitmapObject, removing the old one from the selection
     * and the document and selecting the new one; other items are left as they are.
     */
    public void processList(DList itemsCounted)
    {
	// replace the bitmaps by bitmap objects and select them
	Enumeration itemsEnum = itemsCounted.elements();
	while (itemsEnum.hasMoreElements())
	{
	    Node2 item = (Node2)itemsEnum.nextElement();
	    if (item instanceof Bitmap)
	    {
		BitmapObject bmo = new BitmapObject((Bitmap)item);
		view.removeFromSelection(item);
		document.removeItem(item, true);
		// add the new token
		document.addItemMaybeSelect(bmo, true);
		addItem(bmo);
	    }
	}
	view.repaint();
	updateRemoteImage();
    }

    /**
     * Does nothing here; overriding it lets a subclass react when the tool starts.
     */
    public void onStart()
    {
    }

    /**
     * Runs a clustering pipeline over the selected bitmap objects. Other items are put back into
     * the document, and the bitmap objects are normalized, merged into one bitmap and segmented.
     * Segments passing the distance filter become new BitmapObjects, which are clustered and
     * turned into rivers, and each river's members are grouped. StageTimer times each stage, and
     * the finally block always stops it and clears the selection through captureSelection, even on
     * an early return.
     */
    public void clusterBitmaps()
    {
	Logger.log(decode(""));
	DList nodes = view.getSelection();
	try
	{		
	    // An empty selection returns at once; the finally block still runs.
	    if (nodes.size() < 1)
	    {
		return;
	    }
	    // remove the selection set from the document
	    document.deselectItems(nodes, false);
	    showGroups(nodes, null);
	    Enumeration itemsEnum = nodes.elements();
	    while (itemsEnum.hasMoreElements())
	    {
		SceneNode item = (SceneNode)itemsEnum.nextElement();
		if (!(item instanceof BitmapObject))
		{
		    document.addItem(item);
		    // only bitmap objects are clustered
		    nodes.remove(item);
		    continue;
		}
		BitmapObject nd = (BitmapObject)item;
		if (nd.getBitmap().isNormalized())
		{
		    continue;
		}
		nd.getBitmap().normalize();
	    }
	    Bitmap composite = BitmapObject.mergeToBitmap(nodes);
	    StageTimer.start();
	    Bitmap work = composite.workingCopy();
	    Logger.log(decode("") + composite.toString());
	    StageTimer.lap(decode(""));
	    DList segmentSource = composite.segments(work);
	    StageTimer.lap(decode(""));
	    Enumeration segEnum = VoronoiRidgeSegment.filterFarBitmaps(segmentSource).elements();
	    StageTimer.lap(decode(""));
	    DList newBitmaps = new DList();
	    while (segEnum.hasMoreElements())
	    {
		Bitmap newMap = (Bitmap)segEnum.nextElement();
		SceneNode nd = new BitmapObject(newMap);
		newBitmaps.add(nd);
		nd.setSelectable(true);
		document.addItem(nd);		
	    }
	    DList conflicts = BitmapObject.filterCluster(newBitmaps);
	    StageTimer.lap(decode(""));
	    VoronoiRidgeSegment.setInfluence(5.0f);
	    VoronoiRidgeSegment.buildSegments(work, conflicts);
	    DList ridges = VoronoiRidgeSegment.ridgeSegments;
	    newBitmaps = VoronoiRidgeSegment.unusedSegments;
	    DList issuedRidges = VoronoiRidgeSegment.bitmapList;
	    ridgeSegments = ridges;
	    StageTimer.lap(decode(""));
	    BitmapObject.updateAll(conflicts);
	    StageTimer.lap(decode(""));
	    AgglomerativeClusterer.setMergeMode(2);
	    ClusterMerge cluster = (ClusterMerge)AgglomerativeClusterer.cluster(conflicts);
	    if (cluster == null)
	    {
		return;
	    }
	    StageTimer.lap(decode(""));
	    DList members = cluster.getSortedNodes();
	    DList groups = AgglomerativeClusterer.aboveThreshold(AgglomerativeClusterer.belowThreshold(members, 0.8F), 0.2F);
	    DList rivers = BORiver.fromClusters(groups);
	    // The river list is built in stages: from the clusters, merged with pairs collected from
	    // the tokens, refined, and then merged and refined again twice more. Each stage is kept in
	    // a static field.
	    riverOutlines = (DList)rivers.clone();
	    DList tokenRivers = BORiver.collectPairs(conflicts);
	    boundaryA = (DList)tokenRivers.clone();
	    DList rivers2 = BORiver.mergeRivers(tokenRivers, rivers);
	    boundaryB = (DList)rivers2.clone();
	    DList boundaries = BORiver.refineRivers(rivers2);
	    BORiver.refreshAll(boundaries);
	    boundaryC = (DList)boundaries.clone();
	    DList tokenRivers2 = BORiver.collectPairs(conflicts);
	    DList relays = BORiver.mergeRivers(tokenRivers2, boundaries);
	    DList centers = BORiver.refineRivers(relays);
	    DList tokenRivers3 = BORiver.collectPairs(conflicts);
	    DList centerRivers = BORiver.mergeRivers(tokenRivers3, centers);
	    DList centerB = BORiver.computeSavedStates(centerRivers);
	    sourceTokens = conflicts;
	    clusterHulls = members;
	    filteredClusters = groups;
	    // These assignments replace the clones stored above, so the static fields end up holding
	    // the pipeline's own lists.
	    boundaryA = tokenRivers;
	    boundaryB = rivers2;
	    boundaryC = boundaries;
	    boundaryD = tokenRivers2;
	    riverOutlines = rivers;
	    riverCellsB = relays;
	    riverCellsC = centers;
	    riverCore = tokenRivers3;
	    clusterSource = centerRivers;
	    riverCellsD = centerB;
	    DList riverGroups = new DList();
	    StageTimer.lap(decode(""));
	    // group the tokens of each river
	    Enumeration riverEnum = PdaUtils.unionCopies(centerRivers, centerB).elements();
	    while (riverEnum.hasMoreElements())
	    {
		BORiver river = (BORiver)riverEnum.nextElement();
		CompositePart group = new CompositePart(river.getMembers(), true);
		riverGroups.add(group);
		Enumeration memberEnum = group.getSupportItems().elements();
		while (memberEnum.hasMoreElements())
		{
		    ((SceneNode)memberEnum.nextElement()).addChild(group);
		}
	    }
	    document.repaintCanvas();
	}
	finally
	{
	    StageTimer.stop();
	    captureSelection();
	}
    }
	
    /**
     * Requires the document's frame to be an IWApplicationCustom. This tool's customizer is
     * reverted, slot 1 is replaced by a new zzzzdCustomizer for the document, and that customizer
     * is applied.
     */
    public void openCustomizer()
    {
	IWApplicationCustom iwac = (IWApplicationCustom)document.getFrame();
	iwac.revertCustomizer(customizer);
	iwac.getCustomizers().put(1, new zzzzdCustomizer(document));
	iwac.applyCustomizer((ToolbarAddon)iwac.getCustomizers().at(1));
	Logger.log(decode(""));
    }

    /**
     * Called by PenListener on each drag with window coordinates. They are divided by the document
     * scale to get document units; for example, x 300 at scale 1.5 becomes 200. toolState must be
     * a ScaledStrokeTool, as enterDrawMode installs.
     */
    public void onPenMove(PenPoint p)
    {
	if (isMenuShown())
	{
	    hideMenu();
	}
	p.setX((float)p.getX() / getScale());
	p.setY((float)p.getY() / getScale());
	((ScaledStrokeTool)toolState).setScale(getScale());
	((ScaledStrokeTool)toolState).startPath(p);
    }
	
    /**
     * Move-mode counterpart: toolState must be a MoveTool, as enterMoveMode installs. Mode 3 is
     * set so that the drag is recorded as a DragEdit.
     */
    public void onPenDown(PenPoint p)
    {
	((MoveTool)toolState).active = true;
	if (isMenuShown())
	{
	    hideMenu();
	}
	hideDragRectangle();
	setMode(3);
	((MoveTool)toolState).setScale(getScale());
	((MoveTool)toolState).startPath(p);
    }
	
    /**
     * Starts a lasso. The one StrokeTool is created on first use and registered as a primary drag
     * listener, and a MoveTool's active flag is cleared.
     */
    public void onPenDrag(PenPoint p)
    {
	if (penListener == null)
	{
	    penListener = new StrokeTool(this);
	}
	penListener.startPath(p);
	view.getDragMotionListener().addPrimary(penListener);
	if (toolState instanceof MoveTool)
	{
	    ((MoveTool)toolState).active = false;
	}
    }

    /**
     * Paths shorter than 4 units are ignored and false is returned. Otherwise the lasso path
     * leaves the document and becomes a polygon, and whichever of its left and right hulls has the
     * larger absolute area is used; a tie picks the right hull. If nothing lies inside, the method
     * returns true without an edit. Otherwise a snapshot is taken before the selection changes,
     * and it is refreshed and recorded once something is selected.
     */
    public boolean finishLasso()
    {
	view.getDragMotionListener().removePrimary(penListener);
	Path path = penListener.getPath();
	if (path.length() < 4.0f)
	{
	    return false;
	}
	// remove the lasso from the document
	document.deselectItem(path);
	Path poly = new Polygon(path);
	// select the larger enclosing X or Y dimension
	Polygon left = poly.leftHull();
	Polygon below = poly.rightHull();
	Polygon active = left;
	if (Math.abs(left.getAreaAndPerimeter()[0]) <= Math.abs(below.getAreaAndPerimeter()[0]))
	{
	    active = below;
	}
	// organize the selections
	DList sel = selectInside(active);
	if (sel != null && sel.size() <= 0)
	{
	    return true;
	}
	ListUpdateEdit lue = captureSnapshot();
	setMode(2);
	applyPolygon(active);
	if (view.getSelection() != null)
	{
	    lue.setLists((DList)view.getSelection().clone(), (DList)view.getDocument().getItems().clone());
	    commandHandler.addEdit(lue);
	}
	return true;
    }

    /**
     * Each call creates and registers a fresh ScaledLineTool and points dragTool at it;
     * finishRectangle removes the one dragTool refers to.
     */
    public void onDragStep(int x, int y)
    {
	dragTool = new ScaledLineTool(this);
	view.getDragMotionListener().addPrimary(dragTool);
	dragTool.setScale(getScale());
	dragTool.startPath(new PenPoint(x, y));
    }
	
    /**
     * Removes the region handlers and takes the dragged path out of the document. The path's box
     * is converted back to window pixels by multiplying by the scale: red 20, green 10, width 40
     * and height 30 at scale 2 give Rectangle(40, 20, 80, 60).
     */
    public void finishRectangle()
    {
	view.getDragMotionListener().removePrimary(dragTool);
	view.getSelectionMouseListener().removePrimary(regionTool);
	// hide the rect and set a selection
	Path path = dragTool.getPath();
	document.deselectItem(path);
	BoundingBoxDelegate box = path.boundingBox();
	int sx = (int)(box.red() * getScale());
	int sy = (int)(box.green() * getScale());
	int ex = (int)(box.getWidth() * getScale());
	int ey = (int)(box.getHeight() * getScale());
	Rectangle r = new Rectangle(sx, sy, ex, ey);
	selectRegion(r);
	customizer.applyButton.setBackground(Color.lightGray);
    }
	
    /**
     * Rectangles 3 pixels or less in either dimension are ignored, so a 3×50 rectangle keeps the
     * current selection. Otherwise the selection becomes exactly what itemsInRect returns.
     */
    public void selectRegion(Rectangle r)
    {
	// ignore tiny rectangles
	if (r.height <= 3 || r.width <= 3)
	{
	    return;
	}
	setSelectionList(document.itemsInRect(r));
    }

    /**
     * Paths under 4 units become a dot and longer ones a stroke. Both paths leave mode 0 and the
     * new item pending, so a later dispatchTool records an ItemAddEdit.
     */
    public boolean onMouseRelease(MouseEvent e)
    {			
	PenPath p = ((ScaledStrokeTool)toolState).getPath();
	if (p.length() < 4.0f)
	{
	    onTap(p);
	}
	else 
	{
	    onStroke(p, e);
	}
	return true;
    }

    /**
     * The temporary pen path leaves the document and is replaced by a PenDot at its current point.
     */
    public void onTap(PenPath p)
    {
	Point dwl = p.getCurrentPoint();
	view.getDocument().deselectItem(p);
	PenDot pd = new PenDot(new PenPoint(dwl));
	document.addItem(pd);
	setMode(0);
	setPendingItem(pd);
	resetMenuState();
    }
	
    /**
     * The path is resampled with parameter 10 before it becomes a PenStroke.
     */
    public void onStroke(PenPath p, MouseEvent e)
    {
	document.deselectItem(p);
	// build up a pen stroke
	PenPath spp = (PenPath)p.resample(10.0f);
	PenStroke ps = new PenStroke(spp);
	document.addItem(ps);
	view.repaint();
	resetMenuState();
	setMode(0);
	setPendingItem(ps);
    }

    /**
     * Pixel-accurate hit test. The point must lie within the bitmap's box, with right and bottom
     * reduced by one. It is then converted to an offset from the left and top edges and truncated,
     * and any nonzero pixel counts as a hit; left 10, top 5 and point (13.7, 8.2) read pixel (3,
     * 3).
     */
    public static boolean hitBitmap(Bitmap source, Point p)
    {
	float bx1 = source.getLeft(), by1 = source.getTop();
	if (!GeometryUtils.isPointInBox(bx1, by1, 
				      source.getRight() - 1.0F, 
				      source.getBottom() - 1.0F, 
				      p.getX(), p.getY()))
	{
	    return false;
	}
	bx1 = p.getX() - bx1;
	by1 = p.getY() - by1;
	PixelBitmap pm = (PixelBitmap)source.getPixels();
	if (pm.getPixel((int)bx1, (int)by1) != 0)
	{
	    return true;
	}
	return false;
    }

    /**
     * Called with 1 when items are selected and 0 when the selection empties; it does nothing
     * here, so only an override reacts.
     */
    public void selectionChanged(int m){}


    /**
     * Clears the selection and swaps in the pen handlers. The old pair is removed first, so that
     * only one pair stays registered.
     */
    public void enterDrawMode()
    {
	setSelectionList(null);
	view.getSelectionMouseListener().removePrimary(activeTool);
	view.getDragMotionListener().removePrimary(toolState);
	activeTool = new PenListener(this);
	toolState = new ScaledStrokeTool(this);
	view.getSelectionMouseListener().addPrimary(activeTool);
	view.getDragMotionListener().addPrimary(toolState);
    }
	
    /**
     * Installs SelectTool and MoveTool in place of the current pair, without touching the
     * selection.
     */
    public void enterMoveMode()
    {
	view.getSelectionMouseListener().removePrimary(activeTool);
	view.getDragMotionListener().removePrimary(toolState);
	activeTool = new SelectTool(this);
	toolState = new MoveTool(this);
	view.getSelectionMouseListener().addPrimary(activeTool);
	view.getDragMotionListener().addPrimary(toolState);
    }

    /**
     * Drag-rectangle handles take priority: a handle hit is stored in dragElement and the owning
     * rectangle is returned. Otherwise items near the raw pixel position are found using the
     * maximum zoom, and pickTopItem chooses among them in document units; for example, pixel (90,
     * 60) at scale 1.5 is tested at (60, 40).
     */
    public Node2 pickItemAt(int x, int y)
    {
	int px = (int)(x / getScale());
	int py = (int)(y / getScale());
	if (dragRectangle != null)
	{
	    RSDragRectangleElement dr = dragRectangle.findHandleAt((float)px, (float)py);
	    if (dr != null)
	    {
		//set the handle for tracking
		dragElement = dr;
		return dragElement.getOwner();
	    }
	}
	DList list = new DList();
	document.findItemAt(x, y, view.getMaxZoom(), list);
	view.getSelection();
	return pickTopItem(px, py, list);
    }

    /**
     * Hits are sorted by PointOrderPredicate for the point, and the first hit that is not a bitmap
     * object wins. A bitmap object counts only when the pixel under the point is set, and null is
     * returned when no hit qualifies.
     */
    public Node2 pickTopItem(int x, int y, DList list)
    {
	// sort the hit list
	Sorting.sort(list, new PointOrderPredicate(this, x, y));
	Enumeration listEnum = list.elements();
	while (listEnum.hasMoreElements())
	{
	    Object pick = listEnum.nextElement();
	    if (pick instanceof BitmapObject)
	    {
		// bitmaps only count where a pixel is set
		if (hitBitmap(((BitmapObject)pick).getBitmap(), 
			      new PenPoint(x, y)))
		{
		    return (Node2)pick;
		}
	    }
	    else
	    {
		return (Node2)pick;
	    }
	}
	return null;
    }

    public void removeListeners()
    {
	Enumeration list = toolListeners.elements();
	while (list.hasMoreElements())
	{
	    view.getSelectionMouseListener().removePrimary((HandlerBase)list.nextElement());
	}
    }

    public void addListener(MouseHandler t)
    {
	toolListeners.add(t);
    }

    /**
     * Mode -1 makes a later dispatchTool record nothing. The apply button stays pink until
     * finishRectangle sets it to light gray.
     */
    public void beginRegionSelection()
    {
	setMode(-1);
	customizer.applyButton.setBackground(Color.pink);
	regionTool = new PanTool(this); 
	view.getSelectionMouseListener().addPrimary(regionTool);
    }

    /**
     * Hands the document's current item list back to replaceItems.
     */
    public void openRemoteTrack()
    {
	document.replaceItems(document.getItems());
    }

    /**
     * Host side: after setting up, it registers with the name service. connectToRemoteHost does
     * the same setup but looks the service up instead. Both add the listener as a secondary
     * handler, so primary tools keep receiving events.
     */
    public void startRemoteHost()
    {
	remoteListener = new RemoteDrawAfterListener();
	remoteServer = new RemoteServer(remoteListener, document);
	remoteServer.registerWithNameServiceToHost();
	view.getSelectionMouseListener().addSecondary(remoteListener);
    }

    public void connectToRemoteHost()
    {
	remoteListener = new RemoteDrawAfterListener();
	remoteServer = new RemoteServer(remoteListener, document);
	remoteServer.findNameServiceToCall();
	view.getSelectionMouseListener().addSecondary(remoteListener);
    }
    
    public void updateRemoteImage()
    {
	if (remoteServer != null)
	{
	    remoteServer.updateLocalImage();
	}
    }

    /**
     * Package-level access to erasedTokens, which is null until the first lasso fills it.
     */
    static DList groupsOf(SelectionTool tool)
    {
	return tool.erasedTokens;
    }

    // decodes the scrambled string constants of this class
    private static String decode(String s)
    {
	char[] chars = s.toCharArray();
	int length = chars.length;
	int index = 0;
	do
	{
	    int key;
	    // Each character is XORed with one of five keys chosen by its index modulo 5. Because XOR
	    // is its own inverse, the same routine works in both directions.
	    switch (index % 5)
	    {
	    case 0:
		key = 89;
		break;
	    case 1:
		key = 127;
		break;
	    case 2:
		key = 95;
		break;
	    case 3:
		key = 109;
		break;
	    default:
		key = 103;
		break;
	    }
	    chars[index] = (char)(chars[index] ^ key);
	    index++;
	}
	while (index < length);
	return new String(chars);
    }
	
}
