package com.cymelia.parc.pda.gui.customizer.tools;

import Remote.RemoteDrawAfterListener;
import Remote.RemoteServer;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.Cluster;
import com.cymelia.parc.pda.clustering.Clusterer;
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
import com.cymelia.parc.pda.gui.customizer.document.DocumentCustomizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle.RSDragRectangleElement;
import com.cymelia.parc.pda.gui.customizer.edits.CompoundEdit;
import com.cymelia.parc.pda.gui.customizer.tools.edits.ExtractEdit;
import com.cymelia.parc.pda.gui.customizer.edits.FigureInsertEdit;
import com.cymelia.parc.pda.gui.customizer.tools.edits.ItemSelectEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ListSetEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ListUpdateEdit;
import com.cymelia.parc.pda.gui.customizer.tools.edits.MoveEdit;
import com.cymelia.parc.pda.gui.customizer.edits.ResizeEdit;
import com.cymelia.parc.pda.gui.customizer.edits.RotateEdit;
import com.cymelia.parc.pda.gui.customizer.edits.SelectionEdit;
import com.cymelia.parc.pda.gui.customizer.edits.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.edits.TokenListEdit;
import com.cymelia.parc.pda.gui.customizer.tools.edits.TranslateEdit;
import com.cymelia.parc.pda.gui.listeners.HandlerBase;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FastMath;
import com.cymelia.parc.pda.nodes.DocumentNode;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.timing.StageTimer;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.BitmapScanner;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.GroupRegistry;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenGroup;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.DebugLog;
import com.cymelia.parc.pda.util.MemoryHelper;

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
    private int mode3;
    private int pendingCount = 0;
    protected	PageEditorPanel document;
    protected	DrawingCanvas view;
    protected	SelectionCustomizer customizer;
    protected	Color idleColor = Color.gray, activeColor = Color.green;
    protected	boolean menuDismissed = false;
    protected	PenStroke lastStroke;
    protected	boolean menuShown = false;
    protected	JButton menuButton = new JButton(decode(""));
    protected	JButton secondButton = new JButton("");
    protected	JPopupMenu popupMenu = new JPopupMenu();
    protected	DList toolList = new DList();
    protected	BoundingBoxDelegate boundingBox;
    protected	JToolBar toolBar;
    protected	DList pendingSelection = null, insideHits = new DList(), partialHits = new DList();
    protected	Polygon lassoPolygon = null;
    public	UndoRedoListener commandHandler;
    protected DocumentNode  pendingItem;
    private boolean  listenerSwapped = false;
    protected DList	 savedSelection;
    protected MouseMotionHandler toolState;
    protected MouseHandler activeTool;
    protected	ScaledLineTool dragTool = null;
    protected	PanTool regionTool = null;
    protected	DList toolListeners = new DList();
    private	DList erasedTokens = null;
    private RotateScaleDragRectangle dragRectangle = null;
    private RSDragRectangleElement dragElement = null;
    private ClickTool resizeListener = null;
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
    ActionListener strokeListener = new ApplyListener(this);
    ActionListener dotListener = new CommitListener(this);
    StrokeTool penListener;
    RemoteServer remoteServer = null;
    RemoteDrawAfterListener remoteListener = null;
    public void setToolBar(JToolBar t)
    {
	toolBar = t;
	idleColor = toolBar.getBackground();
    }
	
    public void setToolStates(MouseMotionHandler t3, MouseHandler t2)
    {
	toolState = t3;
	activeTool = t2;
    }

    public SelectionTool(PageEditorPanel e, SelectionCustomizer c)
    {
	document = e;
	document.setSelectionTool(this);
	view = document.getCanvas();
	view.setSelectionMargin(20.0F);
	BackgroundPainter bgrPainter = new BackgroundPainter(view);
	bgrPainter.setScale(document.getScale());
	view.setBackgroundPainter(bgrPainter);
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
	    document.remove(dragRectangle);
	}
	clist = (DList)document.getItems().clone();
	// restore the dragRectangle
	if (dragRectangle != null) 
	{
	    document.add(dragRectangle);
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
	DList list = document.selectableItems(document.getItems());
	insideHits = new DList();
	partialHits = new DList();
	int mark = MemoryHelper.mark();
	try
	{
	    DList selected = new DList(), coveredPoints = new DList();
	    Enumeration psenum = list.elements();
	    while (psenum.hasMoreElements())
	    {
		DocumentNode n = (DocumentNode)psenum.nextElement();
		if (n instanceof SceneNode)
		{
		    SceneNode node = (SceneNode)n;
		    if (p.encloses(node.getShape()))
		    // completely inside 
		    {
			selected.add(node);
			insideHits.add(node);
		    }
		    else if (node.overlaps(p.getBoundingBox()) != 0)
		    {
			if (node instanceof PenStroke)
			{
			    // partially covered if any point lies inside
			    PenStroke stroke = (PenStroke)node;
			    boolean partiallyInside = false;
			    Enumeration pointEnum = stroke.getPath().points();
			    while (pointEnum.hasMoreElements() && !partiallyInside)
			    {
				PenPoint point = (PenPoint)pointEnum.nextElement();
				if (p.contains((Locatable)point))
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
			    if (p.contains((Locatable)dot.getPoint()))
			    {
				selected.add(node);
				insideHits.add(node);
			    }
			}
			else if (node instanceof BitmapScanner)
			{
			    selected.add(node);
			    partialHits.add(node);
			}
		    }
		}
	    }
	    Enumeration eEnum = coveredPoints.elements();
	    while (eEnum.hasMoreElements())
	    {
		DocumentNode n = (DocumentNode)eEnum.nextElement();
		document.add(n);
	    }
	    return selected;
	}
	finally
	{
	    MemoryHelper.release(mark);
	}
    }

    public void processLasso(Polygon lasso)
    {
	if (partialHits.size() > 0)
	{
	    DebugLog.println(decode(""));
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
	    DList clippedParts = stroke.clip(lasso);
	    // short parts outside the region are joined with their neighbouring parts
	    // values for controlling clipped joining
	    float min_bridging_length = 30.0f;
	    double max_gap_ratio = 0.1;
	    if (clippedParts.size() > 1)
	    {
		Enumeration seEnum = clippedParts.elements();
		DocumentNode   seg = null;
		DocumentNode last = null;
		while (seEnum.hasMoreElements())
		{
		    seg = (DocumentNode)seEnum.nextElement();
		    boolean bridged = false;
		    // attempt bridging
		    if (seg instanceof PenStroke)
		    {
			PenStroke sstr = (PenStroke)seg;
			float segLength = sstr.getPath().length();
			if ((segLength < min_bridging_length) 
			    || (segLength < max_gap_ratio * stroke.getPath().length()) )
			{
			    if (!region.containsPath(sstr.getPath()))
			    {
				DocumentNode next = null;
				if (seEnum.hasMoreElements())
				{
				    next = (DocumentNode)seEnum.nextElement();
				}
				PenStroke merged = PenStroke.bridge(last, sstr, next);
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
			PenDot dot = (PenDot)seg;
			if (region.containsPoint(dot.getPoint()))
			{
			    // inside the covered region
			    collinearTokens.add(dot);
			    bridged = true;
			}
			else 
			{
			    DocumentNode next = null;
			    if (seEnum.hasMoreElements())
			    {
				next = (DocumentNode)seEnum.nextElement();
			    }
			    PenStroke merged  = PenStroke.bridge(last, dot, next);
			    collinearTokens.remove(last);
			    collinearTokens.add(merged);
			    seg = merged;
			    bridged = true;
			}
		    }			
		    if (!bridged && seg instanceof PenStroke)
		    {
			collinearTokens.add(seg);
		    }
		    last = seg;
		}
	    }
	    if (collinearTokens.size() > 1)
	    {
		erasedTokens.add(p);
		document.remove(p);
		// put the remaining parts back
		eraseList(collinearTokens);
	    }
	    else 
	    {
		addItem(p);
	    }
	}
    }

    private void eraseList(DList collinearTokens)
    {
	Enumeration enum2 = collinearTokens.elements();
	while (enum2.hasMoreElements())
	{
	    DocumentNode sn = (DocumentNode)enum2.nextElement();
	    document.add(sn);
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
		if (this.lassoPolygon.contains((Locatable)dt.getPoint()))
		{
		    addItem(sn);
		}
	    }
	}
    }
	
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

    private void eraseStrokesWithin(DList hitList, Polygon polygon)
    {
	Enumeration hitEnum = hitList.elements();
	while (hitEnum.hasMoreElements())
	{
	    DocumentNode node = (DocumentNode)hitEnum.nextElement();
	    document.add(node);
	    if (node instanceof PenStroke)
	    {
		PenStroke st = (PenStroke)node;
		// stroke endpoint must be within region
		if (polygon.contains((Locatable)st.getPath().endPoint()))
		{
		    addItem(st);
		}
	    }
	    // also select the dot if covered by lasso
	    else if (node instanceof PenDot)
	    {
		PenDot dot = (PenDot)node;
		if (polygon.contains((Locatable)dot.getPoint()))
		{
		    addItem(node);
		}
	    }
	}
    }

    private void eraseToken(SceneNode s, Polygon lassoPoly)
    {
	int mark = MemoryHelper.mark();
	try
	{
	    if (s instanceof PenStroke)
	    {
		PenStroke stroke = (PenStroke)s;
		/* clip the running stroke */
		DList clippedParts = stroke.clip(lassoPoly);
		if (clippedParts.size() > 1)
		{
		    erasedTokens.add(s);
		    document.remove(s);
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
		if (lassoPoly.contains((Locatable)dot.getPoint()))
		    addItem(s);
	    }
	    else if (s instanceof BitmapScanner && s instanceof BitmapObject)
	    {
		// duplicate the bitmap object
		BitmapObject n = (BitmapObject)((BitmapObject)s).clone();
		n.getBitmap().preclipped = true;
		document.remove(s);
		document.add(n);
		Bitmap  lassoMap = new Bitmap(lassoPoly, true, document);
		// split using the lasso polygon
		DList children = n.erase(lassoMap);
		if (children != null)
		{
		    document.addAll(children, false);
		    erasedTokens.add(s);
		    Enumeration list_enum = children.elements();
		    while (list_enum.hasMoreElements())
		    {
			DocumentNode part = (DocumentNode) list_enum.nextElement();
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
	    MemoryHelper.release(mark);
	}
    }

    public void hideDragRectangle()
    {
	if (dragRectangle != null)
	{
	    document.remove(dragRectangle);
	}
    }
     
    public void updateDragRectangle()
    {
	if (dragRectangle != null)
	{
	    document.remove(dragRectangle);
	}
	if (view.getSelection() == null)
	{
	    dragRectangle = null;
	    return;
	}
	dragRectangle = new RotateScaleDragRectangle(view.getSelection());
	document.add(dragRectangle);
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
	if (dragElement.getHandleId() == 8 || dragElement.getHandleId() == 9)
	{
	    // rotation around the center of the selection
	    view.setDragX(x);
	    view.setDragY(y);
	    BoundingBoxDelegate selBox = (BoundingBoxDelegate)view.getSelectionBounds();
	    view.setAnchor(selBox.center());
	    setMode(5);
	}
	else
	{
	    view.setDragX((int)scaleX);
	    view.setDragY((int)scaleY);
	    //we have to get the displayed anchor
	    Point anchorPoint = computeAnchor();
	    view.setAnchor(anchorPoint);
	    setMode(6);
	}
	resizeListener = new ClickTool(this); 
	view.getMotionHandlers().addHandler(resizeListener);
    }

    private Point computeAnchor()
    {
	float anchorY = 0.0f, anchorX = 0.0f;
	switch (dragElement.getHandleId())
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
	switch (dragElement.getHandleId())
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

    public void endResize(int x, int y)
    {
	view.getMotionHandlers().removeHandler(resizeListener);
	if (dragElement.getHandleId() == 8 || dragElement.getHandleId() == 9)
	{
	    view.finishRotation(x, y);
	    view.repaint();
	    view.repaint();
	    dragElement = null;
	    return;
	}
	float scaleX = (float)x / view.getZoom();
	float scaleY = (float)y / view.getZoom();
	float tx, ty;
	tx = Math.abs(scaleX - view.getAnchor().getX()) / 
	    Math.abs(view.getDragX() - view.getAnchor().getX());
	ty = Math.abs(scaleY - view.getAnchor().getY()) / 
	    Math.abs(view.getDragY() - view.getAnchor().getY());
	switch (dragElement.getHandleId())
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
		((SmoothCurveSink)o2).cubicToPoint(tx, ty, view.getAnchor());
	    }
	}
	view.repaint();
	dragElement = null;
    }
	
    public void dragResize(int x, int y)
    {
	float scaleX = (float)x / view.getZoom();
	float scaleY = (float)y / view.getZoom();
	float tx = 1, ty = 1;
	tx = Math.abs(scaleX - view.getAnchor().getX()) / 
	    Math.abs(view.getDragX() - view.getAnchor().getX());
	ty = Math.abs(scaleY - view.getAnchor().getY()) / 
	    Math.abs(view.getDragY() - view.getAnchor().getY());
	RotateScaleDragRectangle dr = this.dragRectangle;
	RotateScaleDragRectangle handleRect = dragElement.getRectangle();
	if (dragElement.getHandleId() == 8 || dragElement.getHandleId() == 9)
	{
	    switch (dragElement.getHandleId())
	    {
	    case 8:	
		float angle = FastMath.atan2(scaleY - handleRect.getCenterY(), 
					     handleRect.getCenterX() - scaleX);
		dr.setAngle(angle);
		dr.update();
		break;
	    case 9:
		angle = FastMath.atan2(handleRect.getCenterY() - scaleY, 
				       scaleX - handleRect.getCenterX());
		dr.setAngle(angle);
		dr.update();
		break;
		    
	    case 10:
		angle = FastMath.atan2(scaleY - handleRect.getCenterY(), 
				       handleRect.getCenterX() - scaleX);
		dr.setAngle(angle + (float)Math.PI / 2);
		dr.update();
		break;
		    
	    case 11:
		angle = FastMath.atan2(handleRect.getCenterY() - scaleY, 
				       scaleX - handleRect.getCenterX());
		dr.setAngle(angle + (float)Math.PI / 2);
		dr.update();
		break;	 
	    }
	    view.repaint();
	    return;
	}
	switch (dragElement.getHandleId())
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
	    DebugLog.println(decode(""));
	    break;
	}
	dr.scale(tx, ty, view.getAnchor());
	dr.update();
	view.repaint();
    }

    public void addItem(DocumentNode n)
    {
	if (n == null)
	{
	    return;
	}
	toolBar.setBackground(activeColor);
	view.select(n);
	updateDragRectangle();
	selectionChanged(1);
    }

    public void showSelection(DList items)
    {
	if (items == null || items.size() <= 0)
	{
	    return;
	}
	toolBar.setBackground(activeColor);
	view.selectList(items);
	updateDragRectangle();
	selectionChanged(1);
    }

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
	view.setSelectedItem((DocumentNode)null);
	toolBar.setBackground(idleColor);
	updateDragRectangle();
	selectionChanged(0);
    }

    public void setSelectionList(DList nodesSelected)
    {
	view.setSelectionList(nodesSelected);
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
	updateDragRectangle();
    }

    public void deselect(DocumentNode node)
    {
	view.deselect(node);
	if (view.getSelection() == null)
	{
	    toolBar.setBackground(idleColor);
	    selectionChanged(0);
	}
	updateDragRectangle();
    }
	
    public void copySelection()
    {
	DList list = view.getSelection();
	if (list == null)
	{
	    return;
	}
	list = (DList)list.clone();
	captureSelection();
	document.copy(list);
    }
	
    public void pasteSelection()
    {
	if (PageEditorPanel.getClipboard() == null)
	{
	    return;
	}
	document.paste(PageEditorPanel.getClipboard());
	DList list = (DList)view.getSelection().clone();
	captureSelection();
	setSelectionList(list);
    }
	
    public void deleteSelection()
    {
	if (view.getSelection() != null)
	{
	    document.removeAll(view.getSelection(), true);
	    setSelectionList(null);
	}
    }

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

    public void showMenu()
    {
	hideMenu();
	if (view.getSelection() != null)
	{
	    menuShown = true;
	    view.repaint();
	}
    }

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

    public void setPendingItem(DocumentNode n)
    {
	pendingItem = n;
    }

    public void dispatchTool(int bx1, int by1, int bx2, int by2)
    {
	DebugLog.println(decode(""));
	switch (mode3)
	{
	case 0:
	    DebugLog.println(decode(""));
	    commandHandler.addEdit(new ItemSelectEdit(pendingItem, view, this));
	    break;
	case 1:
	    FigureInsertEdit fie = new FigureInsertEdit(pendingItem, view, this);
	    commandHandler.addEdit(fie);
	    break;
	case 2:
	    break;
	case 3:
	    MoveEdit me = new MoveEdit(bx2 - bx1, by2 - by1, view, this);
	    commandHandler.addEdit(me);
	    onCommand(me);
	    break;
	case 4:
	    DebugLog.println(decode(""));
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
	    TranslateEdit te = new TranslateEdit(new Point(bx1, by1), new Point(bx2, by2), view, this);
	    commandHandler.addEdit(te);
	    onCommand(te);
	    break;
	case 8:
	    SelectionEdit bse = new SelectionEdit(view, savedSelection, this);
	    commandHandler.addEdit(bse);
	    showGroups(savedSelection, bse);
	    break;
	case 9:
	    DebugLog.println(decode(""));
	    ExtractEdit ee = new ExtractEdit(view, savedSelection, this);
	    commandHandler.addEdit(ee);
	    break;
	default:
	    break;
	}
    }

    public void onCommand(CompoundEdit se)
    {
	// check creation of a single group from the 
	// current selection
	if (se.isGrouping())
	{
	    DList selectedNodes = view.getSelection();
	    if (selectedNodes.size() > 1)
	    {
		CompositePart sgp = findGroup(selectedNodes);
		if (sgp == null)
		{
		    sgp = new CompositePart(selectedNodes, false);
		    sgp.register();
		    TokenEdit te = new TokenEdit(sgp, this);
		    se.addEdit(te);
		    Enumeration groupEnum = selectedNodes.elements();
		    while (groupEnum.hasMoreElements())
		    {
			SceneNode snod = (SceneNode)groupEnum.nextElement();
			snod.addGroup((TokenGroup)sgp);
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
	    se.addEdit(tle);
	}
    }

    public DList collectGroups(DList selectedNodes)
    {
	DList groups = new DList();
	Enumeration groupEnum = collectHits(selectedNodes).elements();
	while (groupEnum.hasMoreElements())
	{
	    CompositePart sgp = (CompositePart)groupEnum.nextElement();
	    DList testList = sgp.getActiveMembers();
	    if (sgp.getMembers().size() - testList.size() < 2)
	    {
		testList = sgp.getMembers();
		groups.add(sgp);
	    }
	    else
	    {
		// keep the whole group if the remaining members form another group
		DList difSet = MemoryHelper.difference(sgp.getMembers(), testList);
		CompositePart peerGroup = findGroup(difSet);
		if (peerGroup != null && peerGroup != sgp)
		{
		    testList = sgp.getMembers();
		    groups.add(sgp);
		}
	    }
	    sgp.setMembers(testList);
	}
	DebugLog.println(decode("") + groups.size() + decode(""));
	GroupRegistry.update(groups);
	return groups;
    }

    public DList  collectGroupsFromList(DList nodes)
    {
	DList groups = new DList();
	Enumeration groupEnum = collectHits(nodes).elements();
	while (groupEnum.hasMoreElements())
	{
	    CompositePart sgp = (CompositePart)groupEnum.nextElement();
	    DList testList = MemoryHelper.intersection(nodes, sgp.getMembers());
	    if (sgp.getMembers().size() - testList.size() < 2)
	    {
		testList = sgp.getMembers();
		groups.add(sgp);
	    }
	    else
	    {
		// keep the whole group if the remaining members form another group
		DList difSet = MemoryHelper.difference(sgp.getMembers(), testList);
		CompositePart peerGroup = findGroup(difSet);
		if (peerGroup != null && peerGroup != sgp)
		{
		    testList = sgp.getMembers();
		    groups.add(sgp);
		}
	    }
	    sgp.setMembers(testList);
	    sgp.setOriginalMembers(testList);
	}
	DebugLog.println(decode("") + groups.size() + decode(""));
	GroupRegistry.update(groups);
	return groups;
    }

    public DList collectHits(DList nodes)
    {
	DList list = new DList();
	Enumeration selectEnum = nodes.elements();
	while (selectEnum.hasMoreElements())
	{
	    SceneNode snod = (SceneNode)selectEnum.nextElement();
	    OrderedSet s = snod.getRoles(decode(""));
	    if (s != null)
	    {
		Enumeration members = s.elements();
		while (members.hasMoreElements())
		{
		    CompositeObjectSupportRole cos = 
			(CompositeObjectSupportRole)members.nextElement();
		    CompositePart sgp = (CompositePart)cos.getComposite();
		    if (!list.contains(sgp))
		    {
			list.add(sgp);
		    }
		}
	    }
	}
	return list;
    }

    public CompositePart findGroup(DList selectedNodes)
    {
	SceneNode sn = (SceneNode)selectedNodes.at(0);
	// sort the list
	Sorting.sort(selectedNodes, DocumentNode.orderPredicate);
	Enumeration groupEnum = sn.getGroups().elements();
	while (groupEnum.hasMoreElements())
	{
	    TokenGroup cOb = (TokenGroup)groupEnum.nextElement();
	    if (cOb instanceof CompositePart)
	    {
		CompositePart cp = (CompositePart)cOb;
		if (selectedNodes.equals(cp.getMemberSet().sortedList()))
		{
		    return cp;
		}
	    }
	}
	return null;
    }
	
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
	    sgp.setMembers(sgp.getMembers());
	}
	if (groupAction != null)
	{
	    groupAction.addEdit(new TokenListEdit(groups, this));
	}
    }

    public void finishGroup(CompositePart sgp)
    {
	sgp.finish();
    }

    public void attachGroup(CompositePart sgp)
    {
	// associate the nodes with the group object
	sgp.register();
	Enumeration children = sgp.getMemberSet().enumerate();
	while (children.hasMoreElements())
	{
	    SceneNode n = (SceneNode)children.nextElement();
	    n.addGroup((TokenGroup)sgp);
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

    public void processEntries(String name, DList items)
    {
	DebugLog.println(decode(""));
	// bitmaps are replaced by bitmap objects
	DList listSetList = new DList();
	Enumeration itemsEnum = items.elements();
	while (itemsEnum.hasMoreElements())
	{
	    Object item = itemsEnum.nextElement();
	    document.remove((DocumentNode)item);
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
	document.addItems(listSetList);
	setSelectionList(null);
	updateRemoteImage();
    }

    public void processList(DList itemsCounted)
    {
	// replace the bitmaps by bitmap objects and select them
	Enumeration itemsEnum = itemsCounted.elements();
	while (itemsEnum.hasMoreElements())
	{
	    DocumentNode item = (DocumentNode)itemsEnum.nextElement();
	    if (item instanceof Bitmap)
	    {
		BitmapObject bmo = new BitmapObject((Bitmap)item);
		view.deselect(item);
		document.removeItem(item, true);
		// add the new token
		document.addItem(bmo, true);
		addItem(bmo);
	    }
	}
	view.repaint();
	updateRemoteImage();
    }

    public void onStart()
    {
    }

    public void clusterBitmaps()
    {
	DebugLog.println(decode(""));
	DList nodes = view.getSelection();
	try
	{		
	    if (nodes.size() < 1)
	    {
		return;
	    }
	    // remove the selection set from the document
	    document.removeAll(nodes, false);
	    showGroups(nodes, null);
	    Enumeration itemsEnum = nodes.elements();
	    while (itemsEnum.hasMoreElements())
	    {
		SceneNode item = (SceneNode)itemsEnum.nextElement();
		if (!(item instanceof BitmapObject))
		{
		    document.add(item);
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
	    Bitmap composite = BitmapObject.composite(nodes);
	    StageTimer.start();
	    Bitmap work = composite.workingCopy();
	    DebugLog.println(decode("") + composite.toString());
	    StageTimer.lap(decode(""));
	    DList segmentSource = composite.segments(work);
	    StageTimer.lap(decode(""));
	    Enumeration segEnum = VoronoiRidgeSegment.segment(segmentSource).elements();
	    StageTimer.lap(decode(""));
	    DList newBitmaps = new DList();
	    while (segEnum.hasMoreElements())
	    {
		Bitmap newMap = (Bitmap)segEnum.nextElement();
		SceneNode nd = new BitmapObject(newMap);
		newBitmaps.add(nd);
		nd.setSelectable(true);
		document.add(nd);		
	    }
	    DList conflicts = BitmapObject.findConflicts(newBitmaps);
	    StageTimer.lap(decode(""));
	    VoronoiRidgeSegment.setThreshold(5.0f);
	    VoronoiRidgeSegment.compute(work, conflicts);
	    DList ridges = VoronoiRidgeSegment.lastRidges;
	    newBitmaps = VoronoiRidgeSegment.lastCells;
	    DList issuedRidges = VoronoiRidgeSegment.lastIssued;
	    ridgeSegments = ridges;
	    StageTimer.lap(decode(""));
	    BitmapObject.clean(conflicts);
	    StageTimer.lap(decode(""));
	    Clusterer.setMode(2);
	    Cluster cluster = (Cluster)Clusterer.cluster(conflicts);
	    if (cluster == null)
	    {
		return;
	    }
	    StageTimer.lap(decode(""));
	    DList members = cluster.members();
	    DList groups = Clusterer.filter(Clusterer.merge(members, 0.8F), 0.2F);
	    DList rivers = BORiver.fromClusters(groups);
	    riverOutlines = (DList)rivers.clone();
	    DList tokenRivers = BORiver.fromTokens(conflicts);
	    boundaryA = (DList)tokenRivers.clone();
	    DList rivers2 = BORiver.intersect(tokenRivers, rivers);
	    boundaryB = (DList)rivers2.clone();
	    DList boundaries = BORiver.boundaries(rivers2);
	    BORiver.clean(boundaries);
	    boundaryC = (DList)boundaries.clone();
	    DList tokenRivers2 = BORiver.fromTokens(conflicts);
	    DList relays = BORiver.intersect(tokenRivers2, boundaries);
	    DList centers = BORiver.boundaries(relays);
	    DList tokenRivers3 = BORiver.fromTokens(conflicts);
	    DList centerRivers = BORiver.intersect(tokenRivers3, centers);
	    DList centerB = BORiver.centers(centerRivers);
	    sourceTokens = conflicts;
	    clusterHulls = members;
	    filteredClusters = groups;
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
	    Enumeration riverEnum = MemoryHelper.union(centerRivers, centerB).elements();
	    while (riverEnum.hasMoreElements())
	    {
		BORiver river = (BORiver)riverEnum.nextElement();
		CompositePart group = new CompositePart(river.getTokens(), true);
		riverGroups.add(group);
		Enumeration memberEnum = group.getMembers().elements();
		while (memberEnum.hasMoreElements())
		{
		    ((SceneNode)memberEnum.nextElement()).addGroup((TokenGroup)group);
		}
	    }
	    document.refresh();
	}
	finally
	{
	    StageTimer.stop();
	    captureSelection();
	}
    }
	
    public void openCustomizer()
    {
	IWApplicationCustom iwac = (IWApplicationCustom)document.getApplication();
	iwac.closeCustomizer(customizer);
	iwac.openCustomizer(new DocumentCustomizer(document));
	DebugLog.println(decode(""));
    }

    public void onPenMove(PenPoint p)
    {
	if (isMenuShown())
	{
	    hideMenu();
	}
	p.setX((float)p.getX() / getScale());
	p.setY((float)p.getY() / getScale());
	((ScaledStrokeTool)toolState).setScale(getScale());
	((ScaledStrokeTool)toolState).addPoint(p);
    }
	
    public void onPenDown(PenPoint p)
    {
	((MoveTool)toolState).pressed = true;
	if (isMenuShown())
	{
	    hideMenu();
	}
	hideDragRectangle();
	setMode(3);
	((MoveTool)toolState).setScale(getScale());
	((MoveTool)toolState).addPoint(p);
    }
	
    public void onPenDrag(PenPoint p)
    {
	if (penListener == null)
	{
	    penListener = new StrokeTool(this);
	}
	penListener.addPoint(p);
	view.getMotionHandlers().addHandler(penListener);
	if (toolState instanceof MoveTool)
	{
	    ((MoveTool)toolState).pressed = false;
	}
    }

    public boolean finishLasso()
    {
	view.getMotionHandlers().removeHandler(penListener);
	Path path = penListener.getPath();
	if (path.length() < 4.0f)
	{
	    return false;
	}
	// remove the lasso from the document
	document.remove(path);
	Path poly = new Polygon(path);
	// select the larger enclosing X or Y dimension
	Polygon left = poly.horizontalHull();
	Polygon below = poly.verticalHull();
	Polygon active = left;
	if (left.area() <= below.area())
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
	    lue.setAfterState((DList)view.getSelection().clone(), (DList)view.getDocument().getItems().clone());
	    commandHandler.addEdit(lue);
	}
	return true;
    }

    public void onDragStep(int x, int y)
    {
	dragTool = new ScaledLineTool(this);
	view.getMotionHandlers().addHandler(dragTool);
	dragTool.setScale(getScale());
	dragTool.addPoint(new PenPoint(x, y));
    }
	
    public void finishRectangle()
    {
	view.getMotionHandlers().removeHandler(dragTool);
	view.getMouseHandlers().removeHandler(regionTool);
	// hide the rect and set a selection
	Path path = dragTool.getPath();
	document.remove(path);
	BoundingBoxDelegate box = path.getBoundingBox();
	int sx = (int)(box.getX() * getScale());
	int sy = (int)(box.getY() * getScale());
	int ex = (int)(box.getWidth() * getScale());
	int ey = (int)(box.getHeight() * getScale());
	Rectangle r = new Rectangle(sx, sy, ex, ey);
	selectRegion(r);
	customizer.applyButton.setBackground(Color.lightGray);
    }
	
    public void selectRegion(Rectangle r)
    {
	// ignore tiny rectangles
	if (r.height <= 3 || r.width <= 3)
	{
	    return;
	}
	document.selectWithin(r);
    }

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

    public void onTap(PenPath p)
    {
	Point dwl = p.center();
	view.getDocument().remove(p);
	PenDot pd = new PenDot(new PenPoint(dwl));
	document.add(pd);
	setMode(0);
	setPendingItem(pd);
	resetMenuState();
    }
	
    public void onStroke(PenPath p, MouseEvent e)
    {
	document.remove(p);
	// build up a pen stroke
	PenPath spp = (PenPath)p.smooth(10.0f);
	PenStroke ps = new PenStroke(spp);
	document.add(ps);
	view.repaint();
	resetMenuState();
	setMode(0);
	setPendingItem(ps);
    }

    public static boolean hitBitmap(Bitmap source, Point p)
    {
	float bx1 = source.getLeft(), by1 = source.getTop();
	if (!GeometryUtils.insideRect(bx1, by1, 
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

    public void selectionChanged(int m){}


    public void enterDrawMode()
    {
	setSelectionList(null);
	view.getMouseHandlers().removeHandler(activeTool);
	view.getMotionHandlers().removeHandler(toolState);
	activeTool = new PenListener(this);
	toolState = new ScaledStrokeTool(this);
	view.getMouseHandlers().addHandler(activeTool);
	view.getMotionHandlers().addHandler(toolState);
    }
	
    public void enterMoveMode()
    {
	view.getMouseHandlers().removeHandler(activeTool);
	view.getMotionHandlers().removeHandler(toolState);
	activeTool = new SelectTool(this);
	toolState = new MoveTool(this);
	view.getMouseHandlers().addHandler(activeTool);
	view.getMotionHandlers().addHandler(toolState);
    }

    public DocumentNode pickItemAt(int x, int y)
    {
	int px = (int)(x / getScale());
	int py = (int)(y / getScale());
	if (dragRectangle != null)
	{
	    RSDragRectangleElement dr = dragRectangle.findHandle((float)px, (float)py);
	    if (dr != null)
	    {
		//set the handle for tracking
		dragElement = dr;
		return dragElement.getRectangle();
	    }
	}
	DList list = new DList();
	document.collectItemsAt(x, y, view.getTransform(), list);
	view.getSelection();
	return pickTopItem(px, py, list);
    }

    public DocumentNode pickTopItem(int x, int y, DList list)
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
		    return (DocumentNode)pick;
		}
	    }
	    else
	    {
		return (DocumentNode)pick;
	    }
	}
	return null;
    }

    public void removeListeners()
    {
	Enumeration list = toolListeners.elements();
	while (list.hasMoreElements())
	{
	    view.getMouseHandlers().removeHandler((HandlerBase)list.nextElement());
	}
    }

    public void addListener(MouseHandler t)
    {
	toolListeners.add(t);
    }

    public void beginRegionSelection()
    {
	setMode(-1);
	customizer.applyButton.setBackground(Color.pink);
	regionTool = new PanTool(this); 
	view.getMouseHandlers().addHandler(regionTool);
    }

    public void openRemoteTrack()
    {
	document.track(document.getItems());
    }

    public void startRemoteHost()
    {
	remoteListener = new RemoteDrawAfterListener();
	remoteServer = new RemoteServer(remoteListener, document);
	remoteServer.registerWithNameServiceToHost();
	view.getMouseHandlers().addDrawAfterListener(remoteListener);
    }

    public void connectToRemoteHost()
    {
	remoteListener = new RemoteDrawAfterListener();
	remoteServer = new RemoteServer(remoteListener, document);
	remoteServer.findNameServiceToCall();
	view.getMouseHandlers().addDrawAfterListener(remoteListener);
    }
    
    public void updateRemoteImage()
    {
	if (remoteServer != null)
	{
	    remoteServer.updateLocalImage();
	}
    }

    static DList getErasedTokens(SelectionTool tool)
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
