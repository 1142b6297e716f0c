/*
 * Runs page editing on a PageEditorPanel. It owns the page's token list, the current selection and
 * its group, the list of open pages and the rich-text pane, and it records each change as an
 * undoable edit in commandHistory. A selection gesture starts in startStroke, startRectangle or
 * startPolygon and grows through dragRectangle, extendStroke or the polygon-point methods.
 * finishSelection then turns the gesture into a polygon and hands it to splitTokensInPolygon,
 * which cuts bitmaps and collects the pieces inside. The static counter is the edit state;
 * setState removes what the state being left put on the canvas and toolbar. Pages are swapped by
 * captureState on the current page and restoreState on the new one, and the option flags are saved
 * and reloaded as one serialized list whose order both sides must share.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import Maps.ImageMap;
import Maps.Map;
import Maps.MapBundle;
import Maps.MapParameters;
import Maps.MapRunner;
import com.cymelia.parc.pda.clustering.AgglomerativeClusterer;
import com.cymelia.parc.pda.clustering.ClusterMerge;
import com.cymelia.parc.pda.geometry.AlphaMask;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveCursor;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PathIterator;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import Maps.Region;
import com.cymelia.parc.pda.geometry.Transform2D;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.Glyph;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PageRangeMap;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.gui.TextInputDialog;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapObjectCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapRestoreCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.FlagEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.RotateScaleCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenBulkEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenStateEdit;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.timing.StageTimer;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.Pathed;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.StyledText;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TextToken;
import com.cymelia.parc.pda.tokens.Token;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ClipboardHelper;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import jigl.image.Image;

/**
 * Keeps the tokens of the page and the current selection, and rectifies a
 * cropped bitmap.
 * <p>
 * Controller for ScanScribe page editing: moving, grouping and z-ordering
 * of the selected tokens.
 * <p>
 * Tracks the selection gestures (rectangle, stroke and polygon) drawn on the page canvas and turns them into
 * selection regions.
 */
public class ScanScribeController extends ListHandler implements Adjustable {
	/**
	 * Editor panel that holds the toolbar, the clipboard and the canvas item list; nearly every
	 * screen change in this class goes through it.
	 */
	PageEditorPanel canvas;
	/**
	 * Drawing surface taken from the panel in the constructor. Its zoom turns device pixels into
	 * page units everywhere in this class (page = device / zoom), so at zoom 2 a press at x 100
	 * lands at page x 50.
	 */
	DrawingCanvas view;
	/**
	 * Source of the menu items, buttons and combo boxes that this controller enables, selects, or
	 * adds to and removes from the toolbar.
	 */
	public ScanScribeCustomizer customizer;
	// selection mode: 0 rectangle and stroke, 1 rectangle only, 2 stroke only
	public int mode5 = 0;
	/**
	 * When set, the rotation handles in resizeSelection pass their angle through snapAngle, which
	 * rounds it to a multiple of 45 degrees; it is also saved and loaded with the other settings.
	 */
	public boolean snapToGrid = true;
	/**
	 * Saved and reloaded with the settings and mirrored by the customizer's second option item
	 * when loaded.
	 */
	public boolean showHandles = true;
	public boolean autoScroll = false;
	public JCheckBoxMenuItem gridCheckItem = null;
	public JCheckBoxMenuItem handlesCheckItem = null;
	public JCheckBoxMenuItem scrollCheckItem = null;
	public JCheckBoxMenuItem cropCheckItem = null;
	public JMenuItem resetMenuItem = null;
	/**
	 * When set, processEntries runs explodeBitmaps on a newly loaded bitmap right after its page
	 * is shown, so the page opens already split into segment tokens.
	 */
	protected boolean autoCropRight = false;
	/**
	 * When set, processEntries runs clusterStrokes on a newly loaded bitmap. While inverted is
	 * false the method then returns, so the autoCropRight step is not reached even if that flag is
	 * set too.
	 */
	protected boolean autoCropLeft = false;
	public boolean selectable = true;
	/**
	 * Decides how processEntries prepares a loaded bitmap: mode 1 with the page marked dirty when
	 * set, or mode 2 with applyMode when clear. resetDocument also enables the colour and font
	 * menus only when it is set.
	 */
	public boolean canEdit = true;
	/**
	 * In this class it is only written to the settings file and read back from it.
	 */
	public boolean dirty = false;
	public boolean locked2 = false;
	public boolean locked3 = false;
	/**
	 * Last entry of the settings list. loadSettings reads it only when the file still has entries
	 * left, so a shorter list loads without it.
	 */
	public boolean autoFit = false;
	/**
	 * Cursor in use before showWaitCursor, put back by restoreCursor. Pair each showWaitCursor
	 * with one restoreCursor, because a second showWaitCursor would store the wait cursor here.
	 */
	public Cursor savedCursor;
	public Cursor currentCursor;
	/**
	 * Current edit state, read by getState and replaced by setState. It is static, so every
	 * controller shares the same value. startStroke tests it for 4, and finishSelection (through
	 * getState) tests it for 7.
	 */
	public static int counter;
	/**
	 * State that was current when setState(5) was asked for, saved before counter is overwritten.
	 */
	public int pendingOp;
	public int count2;
	/**
	 * Bounds of the selection, its wrappers and its indicators, as last
	 * computed by computeBounds.
	 */
	private BoundingBoxDelegate bounds;
	/**
	 * Factor used by scaleSelectedBitmap. The default 3 enlarges threefold, and negative values
	 * are read as shrink factors in that method.
	 */
	public float scaleFactor = 3.0F;
	/**
	 * Device-space x set from outside. beginEdit places the text pane 4 pixels left of it, and
	 * getUnitXScaled divides it by the zoom to reach page units.
	 */
	public int unitX;
	public int unitY;
	/**
	 * Device value set from outside; getDragModeScaled gives it in page units.
	 */
	public int dragMode;
	/**
	 * Device value set from outside; getGridXScaled gives it in page units.
	 */
	public int gridX;
	public int count;
	public int hitIndex;
	private boolean suspended;
	private boolean hovering;
	private boolean locked;
	public String color = decodeString("");
	public String extraText = decodeString("");
	public int cluster = 2;
	public DList workList;
	// current page
	public Page callback;
	public AlphaMask mask = null;
	public String nameText = null;
	public BitmapObject currentBitmap;
	public BitmapObject previousBitmap;
	public static BitmapObject sharedBitmap;
	public BoundingBoxDelegate selectionBounds;
	/**
	 * Tokens of the page, in z-order.
	 */
	public DList tokens = null;
	/**
	 * Currently selected tokens.
	 */
	public DList selection2 = new DList();
	public DList extraTokens;
	public DList otherTokens;
	/**
	 * Tokens that the last addGroupOf or removeGroupOf call put into the selection and that were
	 * not in it before. removeGroupOf takes exactly these back out before adding the next group,
	 * so tokens selected earlier stay selected.
	 */
	public DList addedTokens = new DList();
	/**
	 * Second list searched by findTokenAt and hasTokenAt, consulted only when the page tokens give
	 * no hit.
	 */
	public DList overlayTokens = new DList();
	public SceneNode currentToken = null;
	public CompositePart activeGroup = null;
	public CompositePart lastGroup = null;
	/**
	 * Pending commands reached through addToSelection, getSelection2 and clearSelection2.
	 * disposeSelection casts every element to BitmapObjectCommand and calls die on it, so only
	 * such commands may be appended here.
	 */
	public DList groups = new DList();
	/**
	 * Rubber-band rectangle in page units, created by startStroke or startRectangle and reshaped
	 * by dragRectangle; finishSelection and setState take it off the canvas.
	 */
	public SimpleRectangleGraphicObject selectionRect;
	public int handleIndex;
	public Path lassoPath;
	public Path tracePath;
	public Polygon polygon;
	public float startX;
	public float startY;
	public int dragX;
	public int dragY;
	/**
	 * Largest device x reached by the current gesture. startStroke and startRectangle reset it to
	 * the press point, each drag step can raise it, and showCropBox sets it to the viewport width
	 * less 40.
	 */
	public int anchorIndex;
	/**
	 * Largest device y reached by the current gesture, kept the same way as anchorIndex.
	 */
	public int marginBottom;
	/**
	 * lowX, lowY, highX and highY are the page-space minima and maxima of the gesture.
	 * dragRectangle widens them and isNearAnchor reads the far corner of the drag from them.
	 */
	public float lowX;
	public float lowY;
	public float highX;
	public float highY;
	public Point boundingBox;
	/**
	 * Run of crop-polygon points collected by selectNearestEdge; pointCount says how many slots it
	 * has.
	 */
	public Point[] points;
	public int pointCount;
	public static DList allLines;
	public DList lineList;
	public DList edgeList;
	public RotateScaleDragRectangle.RSDragRectangleElement dragElement;
	/**
	 * Saved and reloaded with the settings and shown in the customizer's first preference item.
	 */
	public boolean rotateScaleEnabled = false;
	public RotateScaleDragRectangle dragRectangle = null;
	public boolean dragging = false;
	public float ratioHigh = 0.6F;
	public float ratioLow = 0.4F;
	public boolean adjusting = false;
	/**
	 * riverList, riverA to riverG, riverCores, riverSet and finalRiverList hold the stage lists of
	 * the last clusterStrokes or processInk run: the clustered bitmap tokens, then the
	 * intermediate and final river lists. They are static, so every run and every controller
	 * overwrites the same fields.
	 */
	public static DList riverList;
	public static DList riverListCopy;
	public static DList riverA;
	public static DList riverB;
	public static DList riverC;
	public static DList riverD;
	public static DList riverE;
	public static DList riverF;
	public static DList riverG;
	public static DList riverCores;
	public static DList finalRiverList;
	public static DList riverSet;
	/**
	 * Sorted cluster nodes of the last clustering run; hullSource holds the clusters left after
	 * the 0.8 and 0.2 threshold filters.
	 */
	public static DList hullList;
	public static DList hullSource;
	public DList hullTokens = null;
	/**
	 * Curves built by the last processInk run.
	 */
	public static DList riverSeeds;
	public transient RichTextPane textEditor = null;
	public boolean highlightEnabled = true;
	/**
	 * Kind of text edit in progress, set by beginEdit and read by apply. 0 edits the existing text
	 * object in editingText, 1 makes a new text object where the pane stands, and 2 replaces
	 * editingToken or editingTokens with the typed text.
	 */
	public int cursor;
	/**
	 * Text object being edited while cursor is 0; beginEdit takes it off the canvas and apply puts
	 * it back.
	 */
	public TextStringBitmapObject editingText;
	/**
	 * Single bitmap or stroke that the typed text will stand for when cursor is 2; apply moves it
	 * into editingTokens before committing.
	 */
	SceneNode editingToken;
	DList editingTokens;
	public String editString;
	public int editIndex;
	/**
	 * Colour name looked up by createPenStroke for each new stroke.
	 */
	public String strokeColorName;
	public int strokeStyle;
	public boolean editing = false;
	/**
	 * Where all the commands are recorded
	 */
	public UndoRedoListener commandHistory;
	/**
	 * setState and showScaleTools reset its strokeCount and subState to 0 when leaving states 7,
	 * 12, 14 and 15.
	 */
	public ScanScribeMouseHandler mouseHandler;
	public ScanScribeMouseHandler2 mouseHandler2;
	/**
	 * When set, setState and loadSettings let their switch cases run on into the next one,
	 * scaleSelectedBitmap uses a negative scaleFactor as it is, and findTokenIn also tests bitmaps
	 * that are not visible.
	 */
	public static boolean debug;
	public static boolean traceEnabled, branchFlag, flagValue, debugFlag;
	/**
	 * When set, recognizeSelection and shrinkTokens call ungroupCurrent and record a TokenEdit for
	 * the group it linked.
	 */
	public boolean enabled = true;
	public JCheckBoxMenuItem checkItem = null;
	public int width2;
	public String defaultName = decodeString(""), caption = decodeString("");
	/**
	 * Number that nextName appends to caption. It starts at 2 and grows by one per call, so names
	 * never repeat within a session.
	 */
	public int clusterCount = 2;
	/**
	 * All open pages in the order they were added. removePage falls back to the last one, and
	 * switchToPage searches it by name.
	 */
	public DList history;
	/**
	 * Pixel copy of the bitmap loaded or pasted last, or the image of a mode-2 bitmap taken by
	 * applyBitmapOp, which rebuilds the converted bitmap from it. It is null when the image was
	 * not a PixelBitmap.
	 */
	public PixelBitmap selection = null;
	/**
	 * Name that processEntries was given for the last loaded bitmap.
	 */
	public String sourceName = null;
	/**
	 * selectedBitmap is the bitmap token whose pixels are in selection; bitmap is the token chosen
	 * by classifyBitmapSelection for the next applyBitmapOp, cleared once that has run.
	 */
	public BitmapObject selectedBitmap, bitmap;
	/**
	 * Bitmap picked by chooseBitmap and warped by rectifySelection. It is static and is cleared at
	 * the end of the rectification.
	 */
	public static BitmapObject candidateBitmap;
	/**
	 * outline is the stroke path of the current gesture and the source of createPenStroke;
	 * bottomPath is the polygon built by startPolygon and the polygon-point methods.
	 */
	public Path outline, bottomPath;
	/**
	 * Quadrilateral shown by showCropBox or drawRectanglePolygon. rectifySelection reads its first
	 * four points and selectNearestEdge walks all of them.
	 */
	public Polygon cropPolygon;
	// device-space bounds of the gesture: minimum x, minimum y, maximum x, maximum y
	public int anchorX2, anchorY2;
	/**
	 * Static switch read at the start of many methods. While it is false, which is its default,
	 * loops test hasMoreElements before taking each element and the guarded early exits are taken.
	 * When it is set, loops take their first element unchecked and most of those exits are
	 * skipped, so the code after them runs too.
	 */
	public static boolean inverted;
	/**
	 * Target rectangle of the last rectifySelection, centred on the crop quadrilateral.
	 */
	public BoundingBoxDelegate bounds2;
	/**
	 * Tokens that deselectGroupOf or replaceGroupOf actually removed from the selection;
	 * replaceGroupOf puts these back before deselecting the next group.
	 */
	public DList removedTokens;
	/**
	 * Region indicators on the canvas. moveTokens moves them with the selection, computeBounds
	 * adds their box, and clearIndicators removes them from the canvas and empties the list.
	 */
	public DList indicators = new DList();
	public JCheckBoxMenuItem bitmapToggle = null;
	public String pendingText = null;
	/**
	 * Wrappers that refreshWrappers built for the selected bitmaps and strokes, plus the drag
	 * handles added by addHandles. moveTokens moves them with the selection and computeBounds
	 * includes their box.
	 */
	public DList baseList = new DList();
	/**
	 * Group of the current selection found or made by groupSelection; clearGroup sets it to null,
	 * and ungroupCurrent, releaseGroup and commitTransform work on it.
	 */
	public CompositePart anchorToken = null;
	public boolean drawing = false;
	public CompositePart selectedGroup = null;
	// quadrant of the drag relative to the anchor: 1 right/up, 2 left/up, 3 left/down, 4 right/down
	public int cursorIndex;
	/**
	 * Page-space press point of the gesture. dragRectangle grows the rectangle from it and
	 * isNearAnchor measures the stroke's end against it.
	 */
	public float anchorX;
	public float anchorY;
	/**
	 * Crop-polygon point nearest to the last selectNearestEdge call, or null when the polygon has
	 * no points.
	 */
	public Point cursorPoint;
	/**
	 * Current colour name for new text and for the outline drawn in state 4; setFontColor changes
	 * it.
	 */
	public String colorName;
	/**
	 * Pieces produced by the last split
	 */
	public static DList lastSplit;
	/**
	 * Copies made of the rotate/scale rectangles when they were built. commitTransform passes them
	 * with the live rectangles to RotateScaleCommand, and then makes them the new committed set.
	 */
	public DList targetRectangles;
	/**
	 * The rotate/scale rectangles of the current selection
	 */
	public DList rectangles;
	/**
	 * Handle being dragged. resizeSelection reads its index and owning rectangle, so it must be
	 * set before that call; buildRectangles clears it.
	 */
	public RotateScaleDragRectangle.RSDragRectangleElement activeHandle;
	public static boolean flowSwitch;
	public JCheckBoxMenuItem activateDisableMenuItem = null;
	/**
	 * Set when commitWithHandle or cloneTokens put a non-empty list on the clipboard, and cleared
	 * when the list was empty.
	 */
	public boolean modified = false;
	public JCheckBoxMenuItem primaryMenuItem = null;
	public JCheckBoxMenuItem secondaryMenuItem = null;
	/**
	 * Chooses the mode of a pasted image in recognizeSelection: mode 1 when set, otherwise mode 2
	 * followed by normalize.
	 */
	public boolean editable = true;
	/**
	 * When set, toggleAll adds to the existing selection instead of starting a new one.
	 */
	public boolean extendedMode = false;
	public boolean previewMode = false;
	public boolean lockedMode = false;
	public int lastX;
	public int lastY;
	private boolean busy;
	public float textMinX;
	public float textMinY;
	/**
	 * Rich-text pane used to type and render text. createCanvas makes it once and every later call
	 * reuses it.
	 */
	public transient RichTextPane canvas2 = null;
	/**
	 * Family for new text. setText changes it, but only after confirmation when selected text
	 * objects were changed too.
	 */
	public String fontFamily;
	/**
	 * Size for new text, changed by setFontSize the same way. The edit pane opens at this size
	 * unless beginEdit takes the size from the height of the tokens being replaced.
	 */
	public int defaultSize;
	public JMenuItem cancelItem = null;
	public int level;
	private boolean pending;
	public Region region = null;
	public Path path;
	/**
	 * Set once clusterStrokes or processInk has run to the end. beginEdit sizes the font from the
	 * tokens' height only after that.
	 */
	public boolean finished = false;
	/**
	 * Ridge segments from the last clustering run.
	 */
	public static DList ridgeList;
	public static boolean flowFlag;
	public boolean active = true;
	public JCheckBoxMenuItem toggleItem = null;
	public boolean handInputEnabled = false;
	private boolean initialized;
	public int depth = 2;
	public DList tokenList;
	public String label = null;
	public CompositePart currentGroup = null;
	public DList groupList = new DList();
	public int textStyle;
	/**
	 * Set around code that updates the font, size and colour controls; while it is set, setText,
	 * setFontSize and setFontColor return at once.
	 */
	public boolean textLocked = false;
	/**
	 * When set, beginEdit takes the font size from the height of the bitmap or tokens the text
	 * will replace.
	 */
	public boolean useBounds = true;
	/**
	 * Size of the text being edited, in page units; the pane gets fontSize times the zoom.
	 */
	public int fontSize;
	// the token a press on the page last acted on
	public SceneNode leadToken;

	/**
	 * Registers this controller as the panel's listener and keeps its drawing canvas. tokens,
	 * commandHistory and history stay null until resetDocument or restoreState sets them, so those
	 * must run before any editing call.
	 */
	public ScanScribeController(PageEditorPanel
		canvas, ScanScribeCustomizer customizer) {
		this.canvas = canvas;
		view = canvas.getCanvas();
		canvas.setListener(this);
		this.customizer = customizer;
	}

	/**
	 * Values outside 0 to 2 are ignored, so mode5 keeps its last valid value.
	 */
	public void setMode(int mode) {
		if ((mode >= 0) && (mode <= 2)) {
			mode5 = mode;
		}
	}

	public DrawingCanvas getView() {
		return view;
	}

	public PageEditorPanel getEditor() {
		return canvas;
	}

	public ScanScribeCustomizer getCustomizer() {
		return customizer;
	}

	public void showWaitCursor() {
		savedCursor = view.getCurrentCursor();
		currentCursor = view.waitCursor;
		view.setCurrentCursor(view.waitCursor);
	}

	/**
	 * currentCursor becomes the view's default cursor while the view gets savedCursor back, so the
	 * two differ when the saved cursor was not the default.
	 */
	public void restoreCursor() {
		currentCursor = view.defaultCursor;
		view.setCurrentCursor(savedCursor);
	}

	/**
	 * Returns the shared static state, not a value owned by this controller.
	 */
	public int getState() {
		return counter;
	}

	/**
	 * Only a request for state 0 (or 5 and 11 with debug set) reaches the cleanup switch that
	 * removes what the current state put on the canvas and toolbar. Any other value skips it and
	 * only resets the read button before storing the new state. Without debug, states 5 and 11
	 * colour the read button, store counter themselves and return. Example: setState(0) from 14
	 * removes the crop polygon and the line colour and thickness buttons and then sets counter to
	 * 0, while setState(2) from 14 leaves them in place.
	 */
	public void setState(int state) {
		boolean debugMode = debug;
		cleanup: {
			switch (state) {
				case 0:
					break;
				case 5:
					// Keeps the state being left, since counter is overwritten two lines below.
					pendingOp = counter;
					customizer.readDocBUTTON.setBackground(Color.pink);
					counter = 5;
					if (!debugMode) {
						return;
					}
					// fall through
				case 11:
					customizer.readDocBUTTON.setBackground(Color.red);
					counter = 11;
					if (!debugMode) {
						return;
					}
					break;
				default:
					// Any target other than 0, 5 and 11 jumps past the cleanup to the final button
					// reset.
					break cleanup;
			}
			// Leaving the current state: undo what it put on screen
			switch (counter) {
				// State 1 shows the gesture outline and the rubber-band rectangle; both are taken
				// off the canvas before one repaint.
				case 1: {
					if (outline != null) {
						canvas.removeItem(outline, false);
					}
					if (selectionRect != null) {
						canvas.removeItem(selectionRect, false);
					}
					canvas.repaintCanvas();
					// With debug set, each case falls on into the next, so every later cleanup
					// runs as well.
					if (!debugMode) {
						break;
					}
				}
				// State 7 is the polygon-split gesture: its path and the font colour button go,
				// and the mouse handler's stroke and sub-state counters restart at 0.
				case 7: {
					if (bottomPath != null) {
						canvas.removeItem(bottomPath, true);
					}
					canvas.getToolBar().remove(customizer.fontcolorSelectButton);
					canvas.getToolBar().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.repaintCanvas();
					if (!debugMode) {
						break;
					}
				}
				// The selection states drop the selection, the group, the current token and the
				// indicators. A new list replaces selection2, so lists handed out earlier keep
				// their contents.
				case 2:
				case 6:
				case 9: {
					selection2 = new DList();
					canvas.setRedoEnabled(false);
					clearGroup();
					setCurrentToken((SceneNode) null);
					clearIndicators();
					canvas.repaintCanvas();
					if (!debugMode) {
						break;
					}
				}
				// State 8 is text editing; commitEditor closes the pane and turns its text into
				// page content.
				case 8: {
					commitEditor(true);
					if (!debugMode) {
						break;
					}
				}
				case 5:
				case 11: {
					customizer.readDocBUTTON.setBackground(Color.lightGray);
					if (!debugMode) {
						break;
					}
				}
				// State 4 is the scale-tools state; its font button was added by showScaleTools.
				case 4: {
					canvas.getToolBar().remove(customizer.fontSelectButton);
					canvas.getToolBar().revalidate();
					canvas.repaint();
					if (!debugMode) {
						break;
					}
				}
				// State 12 drew the crop polygon and added the font colour button.
				case 12: {
					if (cropPolygon != null) {
						canvas.removeItem(cropPolygon, true);
					}
					canvas.getToolBar().remove(customizer.fontcolorSelectButton);
					canvas.getToolBar().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.repaintCanvas();
					if (!debugMode) {
						break;
					}
				}
				// States 14 and 15 come from showCropBox, which added the crop polygon and the
				// line colour and thickness buttons.
				case 14:
				case 15: {
					if (cropPolygon != null) {
						canvas.removeItem(cropPolygon, true);
					}
					canvas.getToolBar().remove(customizer.lineColorSelectButton);
					canvas.getToolBar().remove(customizer.linethicknessSelectButton);
					canvas.getToolBar().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.getToolBar().repaint();
					canvas.repaintCanvas();
					break;
				}
				default:
					break;
			}
		}
		// Runs for every request, including those that skipped the cleanup, so leaving 5 or 11
		// always restores the read button's colour.
		switch (counter) {
			case 5:
			case 11:
				customizer.readDocBUTTON.setBackground(Color.lightGray);
				break;
			default:
				break;
		}
		counter = state;
	}

	public void setCount2(int count2) {
		this.count2 = count2;
	}

	/**
	 * Does its own teardown of the current state before calling setState(4), because setState
	 * skips its cleanup for any target other than 0. Afterwards count2 is set to 3 and the font
	 * button joins the toolbar.
	 */
	public void showScaleTools() {
		int current = getState();
		switch (current) {
			case 0:
				break;
			case 8:
				commitEditor(true);
				break;
			case 2:
			case 6:
			case 9:
				clearSelection();
				clearGroup();
				setCurrentToken((SceneNode) null);
				clearIndicators();
				break;
			case 4:
				Logger.tick((new StringBuffer(decodeString(""))).append(current).toString());
				break;
			case 7:
				if (bottomPath != null) {
					canvas.removeItem(bottomPath, true);
				}
				canvas.getToolBar().remove(customizer.fontcolorSelectButton);
				canvas.getToolBar().revalidate();
				mouseHandler.strokeCount = 0;
				mouseHandler.subState = 0;
				canvas.repaintCanvas();
				break;
			default:
				break;
		}
		setState(4);

		setCount2(3);
		canvas.getToolBar().add(customizer.fontSelectButton);
		canvas.getToolBar().revalidate();
		canvas.repaint();
	}

	/**
	 * Removes the font button itself, then setState(0) runs the state-4 cleanup, which removes the
	 * button again and repaints.
	 */
	public void hideScaleTools() {
		canvas.getToolBar().remove(customizer.fontSelectButton);
		canvas.getToolBar().revalidate();
		canvas.repaint();
		setState(0);
	}

	/**
	 * Makes a stroke from the gesture outline only when it has at least two points; a single click
	 * gives null and records nothing. The GroupEdit is recorded here, but the stroke is not added
	 * to tokens or to the canvas by this method.
	 */
	public PenStroke createPenStroke() {
		if (getStrokePath().copyPoints().size() > 1) {
			PenStroke ps1 = new PenStroke(getStrokePath());
			ps1.setColor(ColorTable.colorForName(strokeColorName));
			GroupEdit edit = new GroupEdit(ps1, this);
			commandHistory.recordEdit(edit);
			return ps1;
		}
		return null;
	}

	/**
	 * Path of the settings file: the panel's base path, the value of a system property, and a file
	 * name, joined in that order.
	 */
	protected String getStatePath() {
		return (String.valueOf(canvas.getBasePath())) + (System.getProperty(decodeString("")))
			+ (decodeString(""));
	}

	public void save() {
		writeSettings();
	}

	/**
	 * Writes fourteen values as one serialized DList in a fixed order. loadSettings reads them
	 * back by position, so a new setting must be appended at the end and read there under a
	 * hasMoreElements check. Any failure is shown in a dialog instead of being thrown.
	 */
	public void writeSettings() {
		String filename = getStatePath();

		try {
			DList states = new DList();
			
			states.add(new Integer(mode5));
			states.add(new Boolean(snapToGrid));
			states.add(new Boolean(showHandles));
			states.add(new Boolean(autoScroll));
			states.add(new Boolean(autoCropRight));
			states.add(new Boolean(autoCropLeft));
			states.add(new Boolean(rotateScaleEnabled));
			states.add(new Boolean(highlightEnabled));
			states.add(new Boolean(dirty));
			states.add(new Boolean(locked2));
			states.add(new Boolean(locked3));
			states.add(new Boolean(canEdit));
			states.add(new Integer(Bitmap.getDepth()));
			states.add(new Boolean(autoFit));
			
			FileOutputStream fs = new FileOutputStream(filename);

			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(states);
			os.flush();
			fs.close();
		}

		catch (Exception e) {
			JOptionPane.showMessageDialog(canvas, (decodeString("") + e));
		}
	}

	/**
	 * Does nothing unless the file exists and is readable. The first six entries are required; the
	 * rest are read in blocks guarded by hasMoreElements, so a shorter list still loads: first
	 * rotate/scale, highlight, dirty and locked2, then locked3 and canEdit, then the bitmap depth,
	 * then autoFit. A missing entry inside a block or an entry of the wrong type throws, and the
	 * exception is shown while the fields already read keep their new values.
	 */
	public void loadSettings() {
		boolean debugMode = debug;
		
		String filename = getStatePath();
		File f = new File(filename);
		
		if (f.canRead() && f.isFile()) {
			try {
				FileInputStream fs = new FileInputStream(filename);
				DList states;
				try {
					ObjectInputStream is = new ObjectInputStream(fs);
					states = (DList) is.readObject();
				} finally {
					fs.close();
				}
				
				Enumeration element = states.elements();
				
				mode5 = ((Integer) element.nextElement()).intValue();
				
				// Only the menu item for the loaded mode is selected; a value outside 0 to 2
				// selects none, and with debug set the later items are selected too.
				switch (mode5) {
					case 0: {
						customizer.firstModeItem.setSelected(true);
						if (!debugMode) {
							break;
						}
					}
					case 1: {
						customizer.secondModeItem.setSelected(true);
						if (!debugMode) {
							break;
						}
					}
					case 2: {
						customizer.thirdModeItem.setSelected(true);
					}
				}
				snapToGrid = ((Boolean) element.nextElement()).booleanValue();
				customizer.firstOptionItem.setSelected(snapToGrid);
				showHandles = ((Boolean) element.nextElement()).booleanValue();
				customizer.secondOptionItem.setSelected(showHandles);
				autoScroll = ((Boolean) element.nextElement()).booleanValue();
				customizer.thirdOptionItem.setSelected(autoScroll);
				autoCropRight = ((Boolean) element.nextElement()).booleanValue();
				customizer.initialStateItem.setSelected(autoCropRight);
				
				autoCropLeft = ((Boolean) element.nextElement()).booleanValue();
				customizer.defaultOnItem.setSelected(autoCropLeft);

				if (element.hasMoreElements()) {
					rotateScaleEnabled = ((Boolean) element.nextElement()).booleanValue();
					customizer.firstPreferenceItem.setSelected(rotateScaleEnabled);
					
					highlightEnabled = ((Boolean) element.nextElement()).booleanValue();
					customizer.secondPreferenceItem.setSelected(highlightEnabled);

					dirty = ((Boolean) element.nextElement()).booleanValue();
					locked2 = ((Boolean) element.nextElement()).booleanValue();
				}
				
				if (element.hasMoreElements()) {
					locked3 = ((Boolean) element.nextElement()).booleanValue();
					canEdit = ((Boolean) element.nextElement()).booleanValue();
					customizer.thirdPreferenceItem.setSelected(canEdit);
				}
				if (element.hasMoreElements()) {
					// Goes through setBitmapDepth so that the status item and the font label show
					// the depth as well.
					setBitmapDepth(((Integer) element.nextElement()).intValue());
				}
				if(element.hasMoreElements()) {
					autoFit = ((Boolean) element.nextElement()).booleanValue();
					customizer.lastOptionItem.setSelected(autoFit);
				}
			}

			catch (Exception e) {
				JOptionPane.showMessageDialog(canvas, (decodeString("") + e));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bitmap.setDepth is static, so the value is not tied to this page; the same number is then
	 * shown in two labels.
	 */
	public void setBitmapDepth(int depth) {
		Logger.tick((new StringBuffer(decodeString(""))).append(depth).toString());
		Bitmap.setDepth(depth);
		String depthString = new String((new StringBuffer(decodeString(""))).append(depth).toString());
		customizer.secondStatusItem.setText(depthString);
		customizer.fontComboLabel.setText(depthString);
	}

	/**
	 * Sets Bitmap's static option and keeps two menu items in step with it.
	 */
	public void setOption(boolean b) {
		Bitmap.setGlobalOption(b);
		customizer.sharedOptionItem.setSelected(b);
		customizer.modeToggleItem.setSelected(b);
	}

	public void setScaleFactor(float k) {
		scaleFactor = k;
	}

	/**
	 * Uses the one selected bitmap or, with nothing selected, the page's only token when that is a
	 * bitmap; every other case shows a dialog and stops. The restore command is recorded before
	 * the bitmap is scaled in place, and the canvas is repainted at the end.
	 */
	public void scaleSelectedBitmap() {
		boolean debugMode = debug;
		
		float scale = scaleFactor;

		// Negative factors shrink: -n maps to 1 / (1 + n)
		if (scaleFactor < 0.0F) {
			// Example: scaleFactor -1 gives 1 / (1 + 1) = 0.5 and -3 gives 0.25, so larger
			// negative numbers shrink more. With debug set, the negative value is passed on
			// unchanged.
			scale = 1.0F / (1.0F - scaleFactor);
			if (debugMode) {
				scale = scaleFactor;
			}
		}

		BitmapObject bo;

		pick: {
			if (selection2.size() == 1) {
				SceneNode token = (SceneNode) selection2.at(0);

				if (!(token instanceof BitmapObject)) {
					Logger.tick(decodeString(""));
					JOptionPane.showMessageDialog(canvas, decodeString(""));
					return;
				}
				bo = (BitmapObject) token;
				if (!debugMode) {
					break pick;
				}
			}
			if (selection2.size() > 1) {
				Logger.tick(decodeString(""));
				JOptionPane.showMessageDialog(canvas, decodeString(""));
				return;
			}
			if (tokens.size() != 1) {
				Logger.tick(decodeString(""));
				TokenDisplay.displayList(tokens);
				JOptionPane.showMessageDialog(canvas, decodeString(""));
				return;
			}
			SceneNode token = (SceneNode) tokens.at(0);

			if (!(token instanceof BitmapObject)) {
				Logger.tick(decodeString(""));
				JOptionPane.showMessageDialog(canvas, decodeString(""));
				return;
			}
			bo = (BitmapObject) token;
		}

		Bitmap bitmap = bo.getBitmap();

		// The restore command takes the bitmap and the factor before the pixels change, and it is
		// recorded first.
		BitmapRestoreCommand brc = new BitmapRestoreCommand(bitmap, scale, this);

		commandHistory.recordEdit(brc);

		try {
			ObjectVisitor.enable();
			ObjectVisitor.log(decodeString(""));

			// Scaling runs at raised thread priority. The nested finally blocks restore the
			// priority and switch the visitor off even if scale throws.
			int priorityLevel = PdaUtils.boostThreadPriority();

			try {
				bitmap.scale(scale);
			} finally {
				PdaUtils.setThreadPriority(priorityLevel);
			}
		} finally {
			ObjectVisitor.disable();
		}

		canvas.repaintCanvas();
	}

	public final void setUnitX(int x) {
		unitX = x;
	}

	public final int getUnitX() {
		return unitX;
	}

	/**
	 * Converts the device value to page units: a unit of 10 at zoom 2 becomes 5.
	 */
	public float getUnitXScaled() {
		return unitX / view.getZoom();
	}

	public void setDragMode(int mode) {
		dragMode = mode;
	}

	public int getDragMode() {
		return dragMode;
	}

	public float getDragModeScaled() {
		return dragMode / view.getZoom();
	}

	public void setGridX(int value) {
		gridX = value;
	}

	public int getGridX() {
		return gridX;
	}

	public float getGridXScaled() {
		return gridX / view.getZoom();
	}

	public void setCount(int value) {
		count = value;
	}

	public int getCount() {
		return count;
	}

	public void setHitIndex(int index) {
		hitIndex = index;
	}

	public int getHitIndex() {
		return hitIndex;
	}

	public final void setUnitY(int y) {
		unitY = y;
	}

	public final int getUnitY() {
		return unitY;
	}

	public float getUnitYScaled() {
		return unitY / view.getZoom();
	}

	public void setSuspended(boolean mode) {
		suspended = mode;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setHovering(boolean hover) {
		hovering = hover;
	}

	public boolean isHovering() {
		return hovering;
	}

	public void setLocked(boolean state) {
		locked = state;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Page tokens win over overlay tokens; overlayTokens is searched only when tokens gives no
	 * hit.
	 */
	public SceneNode findTokenAt(float x, float y) {
		SceneNode token = findTokenIn(x, y, tokens);

		if (token != null) {
			return token;
		} else {
			return findTokenIn(x, y, overlayTokens);
		}
	}

	/**
	 * Same order as findTokenAt, skipping the overlay search when that list is empty.
	 */
	public boolean hasTokenAt(float x, float y) {
		if (findTokenIn(x, y, tokens) != null) {
			return true;
		} else if (overlayTokens.size() > 0) {
			if (findTokenIn(x, y, overlayTokens) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the topmost bitmap whose opaque pixel lies under the point, or else
	 * the nearest stroke within the pick tolerance.
	 */
	public SceneNode findTokenIn(float x, float y, DList source) {
		boolean debugMode = debug;

		float nearestX = 0.0F;
		float nearestY = 0.0F;
		float nearestW = 0.0F;
		float nearestH = 0.0F;
		float nearestDistance = 1.0E7F;
		SceneNode nearestToken = null;

		float maxZoom = view.getMaxZoom();

		if (source == null) {
			return null;
		}

		// Works on a reversed copy so that the last token, drawn on top, is tested first while the
		// source list keeps its order.
		DList copy = (DList) (source.clone());

		copy.reverse();

		Enumeration elements = copy.elements();

		while (elements.hasMoreElements()) {
			Node2 t = (Node2) (elements.nextElement());
			// result is 1 for bitmaps, which take the pixel test; every other token goes to the
			// distance test below.
			int result = t instanceof BitmapObject ? 1 : 0;

			while (true) {
				if (result != 0) {
					BitmapObject bo = (BitmapObject) t;

					if (!bo.visible && !debugMode) {
						break;
					}
					Bitmap b = bo.getBitmap();
					float tx = b.getMinX();
					float ty = b.getMinY();

					// A bitmap hits when the point lies in its box and the mask's alpha at the
					// point is not 0. The mask is read relative to the bitmap's minimum corner
					// with truncation: minimum (10, 20) and point (12.7, 25.2) read alpha at (2,
					// 5). The first such bitmap is returned at once.
					if (GeometryUtils.isPointInBox(tx, ty, b.getMaxX() - 1.0F, b.getMaxY() - 1.0F, x, y)
						&& ((AlphaMask) b.getMask()).getAlpha((int) (x - tx), (int) (y - ty)) != 0) {
						return bo;
					}
					break;
				}
				if (!(t instanceof Pathed)) {
					break;
				}
				float distance = t.measure((int) x, (int) y);
				// The tolerance shrinks as the view zooms in: a maximum zoom of 8 at zoom 2 gives
				// 4 page units.
				float tolerance = maxZoom / view.getZoom();

				result = distance < tolerance ? -1 : distance == tolerance ? 0 : 1;

				if (!debugMode) {
					// A bitmap hit returns at once even if a stroke above it was already found;
					// strokes are compared only by distance, and the nearest one under the
					// tolerance is kept.
					if ((result < 0) && (distance < nearestDistance)) {
						nearestDistance = distance;
						nearestToken = (SceneNode) t;
					}
					break;
				}
			}
		}

		return nearestToken;
	}

  // first drag handle within reach of (f, f2), or null
  public BoundsHolder findHandleAt(final float f, final float f2, final DList view) {
    boolean inverted2 = inverted;
    final float handleOffsetX = 0.0F;
    final float handleOffsetY = 0.0F;
    final float handleExtentX = 0.0F;
    final float handleExtentY = 0.0F;
    // The reach is 4.5 device pixels turned into page units, so the grab area keeps the same size
    // on screen: at zoom 1.5 it is 3 page units on each side.
    final float handleSize = 4.5F / ScanScribeController.this.view.getZoom();
    if (view == null) {
      return null;
    }
    final Enumeration entries2 = view.elements();
    // with inverted set, the first element is taken without checking
    boolean skipCheck1 = inverted2;
    while (skipCheck1 || entries2.hasMoreElements()) {
      skipCheck1 = false;
      // Every element must be a RotateScaleDragRectangle, as in the rectangles list that
      // buildRectangles fills.
      final RotateScaleDragRectangle rs = (RotateScaleDragRectangle) entries2.nextElement();
      final Enumeration entries = rs.getHandles().elements();
      boolean skipCheck2 = inverted2;
      while (skipCheck2 || entries.hasMoreElements()) {
        skipCheck2 = false;
        final Point handle = (RotateScaleDragRectangle.RSDragRectangleElement) entries.nextElement();
        final float scaledLeft = handle.getX3() - handleSize;
        final float scaledTop = handle.getY3() - handleSize;
        float scaledRight = handle.getX3() + handleSize;
        // Tests a square of side twice the reach, centred on the handle.
        while (GeometryUtils.isPointInBox(scaledLeft, scaledTop, scaledRight, handle.getY3() + handleSize, f, f2)) {
          if (!inverted2) {
            return handle;
          }
        }
      }
    }
    return null;
  }


  public String nextName() { // next page name
    // Appends clusterCount to caption and then increments it, so with the starting value 2 the
    // first name ends in 2 and the next in 3.
    Integer number = new Integer(clusterCount);
    clusterCount++;
    String result = new String(caption + number.toString());
    return result;
  }
  
  public void resetDocument() {
    // new document: empty the contents
    tokens = new DList(); // new items
    // A fresh undo history tied to the cut and copy items, whose enabled state restoreState later
    // takes from canUndo and canRedo.
    commandHistory = new UndoRedoListener(customizer.cutItem, customizer.copyItem);
    callback = new Page(this, defaultName, tokens, commandHistory, canvas.getSelectionHistory());
    // restoreState later hands this three-value array to canvas.restoreView for the new page.
    callback.transform[0] = 0.0f;
    callback.transform[1] = 0.0f;
    callback.transform[2] = 1.0f;
    // history is replaced by a list holding only the new page.
    history = new DList();
    history.add(callback);
    refreshFontControls();
    // The menus are enabled only when canEdit is set; otherwise the code below disables them.
    if (canEdit) {
      getCustomizer().colorMenu.setEnabled(true);
      getCustomizer().fontMenu.setEnabled(true);
      if (!inverted) {
        return;
      }
    }
    getCustomizer().colorMenu.setEnabled(false);
    getCustomizer().fontMenu.setEnabled(false);
  }

  public Page getCurrentPage() {
    return callback;
  }
  
  public void switchToPage(String name) { // switch (active) view
    Page page = null;
    boolean inverted2 = inverted;
    Enumeration e = history.elements();
    boolean skipCheck = inverted2;
    search:
    while (skipCheck || e.hasMoreElements()) {
      skipCheck = false;
      Page candidate = (Page) e.nextElement();
      do {
        // Names are compared by reference, so the caller must pass the same String object the page
        // holds, not just equal text.
        if (candidate.name != name) {
          continue search;
        }
      } while (inverted2);
      page = candidate;
      break;
    }

    // An unknown name is logged and the current page stays as it is.
    if (page == null) {
      Logger.log(decodeString("") + name + decodeString(""));
      return;
    }
    // The current page is captured first, so its tokens and view settings survive the switch.
    captureState(callback);
    restoreState(page);
  }

  /**
   * Flushes every bitmap on the page, then stores the token list and the view's fill,
   * printer-match, resolution and document size in the page. The list is stored by reference, so
   * later edits to tokens keep changing the page.
   */
  public void captureState(Page page) {
    boolean inverted2 = inverted;
    Enumeration e = tokens.elements();
    boolean skipCheck = inverted2;
    while (skipCheck || e.hasMoreElements()) {
      skipCheck = false;
      Object element = e.nextElement();
      while (true) {
        final SceneNode i = (SceneNode) element;
        if (!(i instanceof BitmapObject)) {
          break;
        }
        element = ((BitmapObject) i).getBitmap();
        if (!inverted2) {
          ((Bitmap) element).flush();
          break;
        }
      }
    }
    
    page.items = tokens;
    page.visible = view.isFillOutside();
    page.editable = canvas.getZoomer().getSameAsPrinter();
    page.dpi = canvas.getZoomer().getResolution();
    page.height = view.getDocumentHeight();
    page.width = view.getDocumentWidth();
  }

  /**
   * Clears the old page's pending bitmap, selection, wrappers, group and pending bitmap commands
   * before taking over the new page's tokens and command history. The canvas receives a clone of
   * the token list, so the two lists are separate objects that splitTokensInPolygon and the
   * z-order methods update one by one.
   */
  public void restoreState(Page page) {
    boolean inverted2 = inverted;
    Page previous = callback;

    if (page == null) {
      Logger.log(decodeString(""));
      return;
    }

    bitmap = null;
    clearSelection();
    refreshWrappers();
    clearGroup();
    disposeSelection();

    tokens = page.items;
    commandHistory = page.template;
    // The cut and copy items follow canUndo and canRedo of the new page's own history.
    if (commandHistory.undoManager.canUndo()) {
      customizer.cutItem.setEnabled(true);
      if (inverted2) customizer.cutItem.setEnabled(false);
    }
    else customizer.cutItem.setEnabled(false);
    
    if (commandHistory.undoManager.canRedo()) {
      customizer.copyItem.setEnabled(true);
      if (inverted2) customizer.copyItem.setEnabled(false);
    }
    else customizer.copyItem.setEnabled(false);
    
    // markItem is enabled when at least one token on the page is not flagged as selected.
    customizer.markItem.setEnabled(hasFlaggedToken(tokens));
   
    customizer.selectMenuItem(page.name);
    // callback changes only here, after the page's menu item is selected and before the view is
    // restored from the page.
    callback = page;              // now current
    canvas.setFileName(page.getName());
    canvas.restoreView(page.transform);
    canvas.replaceItems((DList) tokens.clone());
    canvas.setDirty(callback.isDirty());
    view.setFillOutside(page.isVisible());
    canvas.getZoomer().setSameAsPrinter(page.isEditable());
    canvas.getZoomer().setResolution(page.getDpi());
    view.setDocumentWidth(page.getWidth());
    view.setDocumentHeight(page.getHeight());
    canvas.setSelectionHistory(page.getHistory());
    canvas.repaintCanvas();
  }
  
  /**
   * Forgets the loaded bitmap if it lies on the removed page. If the removed page was the current
   * one, the last remaining page becomes current, or a new empty page named by nextName is made
   * when none is left; restoreState then shows it.
   */
  public void removePage(Page page) {
    if (page == null) {
      Logger.log(decodeString(""));
      return;
    }

    if (selectedBitmap != null && page.items.contains(selectedBitmap)) {
      Logger.log(decodeString(""));
      selectedBitmap = null;
      selection = null;
    }
    customizer.removeMenuItem(page.name);
    history.remove(page);
    
    if (callback == page) {     // active view removed?
      if (history.size() == 0) { // blank the view and switch
        final String name = nextName(); // get name for new page
        callback = new Page(this, name, new DList(), new UndoRedoListener(customizer.cutItem, customizer.copyItem), new PageRangeMap());
        history = new DList();
        history.add(callback);
        customizer.addMenuItem(name); // update menu
       
        if (inverted) callback = (Page) history.at(history.size() - 1);
      }
      else callback = (Page) history.at(history.size() - 1);

      // tokens is set before restoreState, which assigns it again from the same page.
      tokens = callback.items;
      restoreState(callback);
    }
  }

  public int pageStatusSummary() { // 2 as soon as a modified page's save prompt gives 2, else 0
    int status = 0;
    boolean inverted2 = inverted;
    Enumeration e = history.elements();
    boolean skipCheck = inverted2;
    while (skipCheck || e.hasMoreElements()) {
      skipCheck = false;
      Page page = (Page) e.nextElement();
      // Only dirty pages are asked. The first answer of 2 ends the loop at once, so later pages
      // are not asked at all.
      int modified = page.isDirty() ? 1 : 0;
      while (true) {
        if (modified != 0) {
          status = page.promptSave(false);
        }
        if (status != 2) {
          break;
        }
        modified = 2;
        if (!inverted2) {
          return modified;
        }
      }
    }
    return 0;
  }

  /**
   * Opens a new page named name from what was loaded. Several items become a page zoomed to fit
   * them, nothing becomes an empty page, and one Bitmap is decoded, wrapped in a BitmapObject and
   * shown fitted, optionally clustered or exploded at once. Each branch adds the page and its menu
   * item, captures the current page and restores the new one; any other input, such as one item
   * that is not a Bitmap, is only logged.
   */
  public void processEntries(String name, DList collection) {
    Page page;
    boolean inverted2 = inverted;
  
    if (collection.size() > 1) { // assemble raw strokes
      DList result = (DList) collection.clone();
      canvas.zoomToFit(result);
      Enumeration e = collection.elements();
      boolean skipCheck = inverted2;
      while (skipCheck || e.hasMoreElements()) {
        skipCheck = false;
        Object i = e.nextElement();
        // Entries that are not SceneNodes are only logged; they stay on the page, since result was
        // cloned from collection before this loop.
        while (!(i instanceof SceneNode)) {
          i = decodeString("") + collection.size() + decodeString("");
          if (!inverted2) {
            Logger.log((String) i);
            break;
          }
        }
      }

      page = new Page(this, name, result);
      page.setTransform(canvas.getViewState());
      history.add(page);
      customizer.addMenuItem(name);
      captureState(callback);
      restoreState(page);
      return;
    }
    if (collection.size() == 0) {
      DList result = new DList();
      page = new Page(this, name, result);
      history.add(page);
      customizer.addMenuItem(name);
      captureState(callback);
      restoreState(page);
      return;
    }
    if (collection.size() == 1 && collection.at(0) instanceof Bitmap) {
      Bitmap raw = (Bitmap) collection.at(0);
  
      decode: {
        // Without canEdit the bitmap gets mode 2 and applyMode; with it, the bitmap gets mode 1
        // and the current page is marked dirty.
        if (!canEdit) { // display raw bitmap only
          Logger.log(decodeString("") + raw.toString());
          raw.setMode(2);
          raw.applyMode();
          if (!inverted2) break decode;
        }
        if (canEdit) {
          raw.setMode(1);
          Logger.log(decodeString("") + raw.toString());
          callback.setDirty(true);
          if (!inverted2) break decode;
        }
        raw.setMode(1);
        Logger.log(decodeString("") + raw.toString() + decodeString(""));
      }
      sourceName = name;
      Image im = raw.getImage();
      if (im instanceof PixelBitmap) {
        // The copy of the pixels is taken before decode runs, for later conversions in
        // applyBitmapOp.
        selection = (PixelBitmap) im.copy();
        if (inverted2) {
          selection = null;
        }
      }
      else {
        selection = null;
      }
  
      // Decoding runs at raised priority; the finally block restores the priority even if decode
      // throws.
      int priority = PdaUtils.boostThreadPriority();
  
      try {
        Bitmap.setDecoding(true);
        raw.decode(); // decode
        Bitmap.setDecoding(false);
      }
      finally {
        PdaUtils.setThreadPriority(priority);
      }
  
      {
        BitmapObject item;
        item = new BitmapObject(raw);
        // Marked unmodified right after decoding, so the freshly loaded bitmap does not count as a
        // change.
        item.getBitmap().setModified(false);
        selectedBitmap = item;
        DList result = new DList();
        result.add(item);

        page = new Page(this, name, result);
        page.setTransform(canvas.fitToItems(result));
        
        float[] transform = page.transform;
        Logger.log(decodeString("") + transform[0] + decodeString("") + transform[1] + decodeString("") + transform[2] + "");

        history.add(page);
        customizer.addMenuItem(name);
        captureState(callback);
        restoreState(page);
  
        if (autoCropLeft) {
          // Both automatic steps use a clone of the one-token list as the selection and clear the
          // selection afterwards.
          selection2 = (DList) result.clone();
          clusterStrokes();
          clearSelection();
          if (!inverted2) return;
        }

        if (autoCropRight) {
          selection2 = (DList) result.clone();
          explodeBitmaps();
          clearSelection();
        }
        return;
      }
    }

    Logger.log(decodeString(""));
  }

  /**
   * Replaces the pixels of the token chosen by classifyBitmapSelection with a bitmap rebuilt from
   * selection in the mode initialOutcome asks for, placed at the old bitmap's offset. A token in
   * mode 2 first becomes selectedBitmap and lends its image as selection; any other token that is
   * not selectedBitmap is refused with a log line. bitmap is cleared at the end, so each
   * classification allows one conversion.
   */
  public void applyBitmapOp(int initialOutcome, boolean modified) {
    Bitmap source, converted;

    boolean inverted2 = inverted;
    if (bitmap == null) {
      Logger.log(decodeString(""));
      return;
    }

    check: {
      if (bitmap == selectedBitmap) {
        if (!inverted2) break check;
      }
      if (bitmap.getBitmap().getMode() == 2) {
        selectedBitmap = bitmap;
        Image im = bitmap.getBitmap().getImage();
        if (!(im instanceof PixelBitmap)) {
          selection = null;
          return;
        }
        selection = (PixelBitmap) im;
        if (!inverted2) break check;
      }
      Logger.log(decodeString("") + bitmap.toString() + decodeString("") + selectedBitmap.toString());
      return;
    }
    source = bitmap.getBitmap();
    converted = createBitmap(initialOutcome, new PixelBitmap(selection), source.getOffsetX(), source.getOffsetY());
    callback.setDirty(true);
    bitmap.setBitmap(converted);

    // The FlagEdit is recorded only when the caller asks for it; the bitmap has been replaced
    // either way.
    if (modified) {
      FlagEdit edit = new FlagEdit(initialOutcome, this);
      commandHistory.recordEdit(edit);
    }

    bitmap = null;
  }
  
  /**
   * initialOutcome 0 gives mode 2 with applyMode, while 1 and every other value give mode 1. The
   * new bitmap is then decoded at raised priority with the object visitor on, and both are reset
   * in finally blocks.
   */
  public Bitmap createBitmap(int initialOutcome, PixelBitmap pm, float x, float y) {
    Bitmap bitmap;
    boolean inverted2 = inverted;

    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decodeString(""));
      bitmap = new Bitmap(pm, x, y);
      for (;;) {
        if (initialOutcome == 0) {
          bitmap.setMode(2);
          bitmap.applyMode();
          if (!inverted2) break;
        }
        if (initialOutcome == 1) {
          bitmap.setMode(1);
          if (inverted2) bitmap.setMode(1);
        }
        else {
          bitmap.setMode(1);
        }
        break;
      }
      int priority = PdaUtils.boostThreadPriority();
  
      try {
        Bitmap.setDecoding(true);
        bitmap.decode(); // decode
        Bitmap.setDecoding(false);
      }
      finally {
        PdaUtils.setThreadPriority(priority);
      }
    }
    finally {
      ObjectVisitor.disable();
    }
    return bitmap;
  }
  
  /**
   * Returns 2 when the candidate bitmap is in mode 2, 1 when it is the loaded selectedBitmap, and
   * 0 otherwise. It also returns 0 when the selection has several tokens or a non-bitmap, or
   * nothing is selected and the page does not hold exactly one bitmap. bitmap is cleared first and
   * set only for results 1 and 2, for use by applyBitmapOp.
   */
  public int classifyBitmapSelection() {
    SceneNode wrapper;
    BitmapObject b1;
    bitmap = null;

    pick: {
      if (selection2.size() == 1) {
        wrapper = (SceneNode) selection2.at(0);
        if (!(wrapper instanceof BitmapObject)) {
          return 0;
        }
        b1 = (BitmapObject) wrapper;
        if (!inverted) break pick;
      }
      if (selection2.size() > 1) {
        return 0;
      }
      if (tokens.size() != 1) {
        return 0;
      }
      wrapper = (SceneNode) tokens.at(0);
      if (!(wrapper instanceof BitmapObject)) {
        return 0;
      }
      b1 = (BitmapObject) wrapper;
    }

    if (b1.getBitmap().getMode() == 2) {
      bitmap = b1;        // deferred
      return 2;
    }
    if (b1 == selectedBitmap) {
      bitmap = b1;
      return 1;
    }
    return 0;
  }

  /**
   * Prefers the page's only token when it is a bitmap; otherwise it takes a single selected
   * bitmap. When the page holds one token that is not a bitmap, the selection is not looked at.
   * Finding none shows a dialog, and finding one opens the crop box.
   */
  public void chooseBitmap() {
    SceneNode wrapper;
    boolean inverted2 = inverted;
    candidateBitmap = null;
    
    do {
      if (tokens.size() == 1) {
        wrapper = (SceneNode) tokens.at(0);
        if (!(wrapper instanceof BitmapObject)) break;
        candidateBitmap = (BitmapObject) wrapper;
        if (!inverted2) break;
      }
      if (selection2.size() == 1) {
        wrapper = (SceneNode) selection2.at(0);
        if (wrapper instanceof BitmapObject) {
          candidateBitmap = (BitmapObject) wrapper;
        }
      }
    }
    while (false);
    if (candidateBitmap == null) {
      JOptionPane.showMessageDialog(canvas, decodeString(""));
      return;
    }
    showCropBox();
  }
  
  /**
   * Draws a pink crop quadrilateral inset 50 device pixels from each edge of the visible view size
   * and switches to state 14. Example: a 600 x 400 viewport gives corners from (50, 50) to (550,
   * 350) in device pixels, each divided by the zoom for page units.
   */
  public void showCropBox() {
    Rectangle r = canvas.canvasScroll.getViewport().getViewRect();
    int sx = 50;
    int sy = 50;
    int w = (int) r.getWidth() - 100;
    int h = (int) r.getHeight() - 100;

    anchorX2 = sx;
    anchorY2 = sy;
    // The gesture bounds are set as if the box had been dragged: minimum 50, maximum the view size
    // less 40.
    anchorIndex = (int) r.getWidth() - 40;
    marginBottom = (int) r.getHeight() - 40;

    float fx1 = sx / view.getZoom();
    float fy1 = sy / view.getZoom();
    float fx2 = fx1 + w / view.getZoom();
    float fy2 = fy1 + h / view.getZoom();
    // Corner order is top left, bottom left, bottom right, top right; rectifySelection reads them
    // through pointAt(0) to pointAt(3) in that order.
    Path path = new Path(fx1, fy1);
    path.addPoint2(fx1, fy2);
    path.addPoint2(fx2, fy2);
    path.addPoint2(fx2, fy1);
    cropPolygon = new Polygon(path);
    canvas.replaceFlags(cropPolygon, 0L, TokenDisplay.colorPink);
    canvas.addItem(cropPolygon);
    canvas.getToolBar().add(customizer.lineColorSelectButton);
    canvas.getToolBar().add(customizer.linethicknessSelectButton);
    canvas.getToolBar().revalidate();
    setState(14);
  }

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
		// a, b, u and d are polygon points 0, 1, 2 and 3, so a and u are opposite corners, as are
		// b and d, and a-u and b-d are the diagonals.
		Point a = cropPolygon.pointAt(0);
		Point d = cropPolygon.pointAt(3);
		Point b = cropPolygon.pointAt(1);
		Point u = cropPolygon.pointAt(2);
		// Unless intersectSegments reports 1 for the two diagonals, the method logs and stops
		// before anything is changed.
		if (GeometryUtils.intersectSegments(a, u, d, b, center) != 1) {
			c = decodeString(""); //$NON-NLS-1$
			Logger.log(c);
			return;
		}

		float x, y, j, k;
		// Midpoints of the sides a-d, a-b, b-u and d-u.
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

		// The centre is recomputed where the lines joining midpoints of opposite sides cross (a-d
		// with b-u, a-b with d-u), replacing the diagonal crossing; for any quadrilateral that
		// point is the average of the four corners.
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
		// ua is where the lines through the opposite sides a-d and b-u meet, in coordinates
		// relative to the centre; when intersectLines fails it is placed at x 100000 and a's
		// height.
		if (GeometryUtils.intersectLines(faaDelta, fbbDelta,
				FloatMath.atan2(fddDelta - fbbDelta, faaDelta - fccDelta), fuuDelta, fvvDelta,
				FloatMath.atan2(fxxDelta - fvvDelta, fuuDelta - fwwDelta), ua) == false) {
			ua.setX(100000);
			ua.setY(fbbDelta);
		}
		// ub is found the same way for the sides a-b and d-u, with the fallback at a's x and y
		// 100000.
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

		// ra and rb are the reference corner's distances to the two meeting points, r1 and r2
		// those to its neighbour corners. fu and fx are computed the same way from each pair, and
		// their ratio dr sets the aspect of the output rectangle.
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

		// The output keeps the polygon's area, taken as an absolute value: width t1 = sqrt(area *
		// dr) and height u1 = area / t1, so t1 / u1 = dr. Example: area 20000 and dr 2 give 200 by
		// 100.
		float s1 = FloatMath.abs(cropPolygon.getAreaAndPerimeter()[0]);
		float t1 = FloatMath.sqrt(s1 * dr);
		float u1 = s1 / t1;

		// The rectangle is centred on the quadrilateral's centre; ll has the smallest coordinates
		// and ur the largest.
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

		// Corners are passed in the pairs a/ll, d/lr, b/ul and u/ur, so each crop corner has a
		// fixed target corner of the rectangle.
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

		// The edit holding the old token, the new token, the transform and the target bounds is
		// recorded before the pixels change.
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

		// The old token leaves the page and the new one is appended, so it draws on top;
		// candidateBitmap is cleared, so another rectification needs chooseBitmap again.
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
		// Duplicates are skipped, so a token added through here appears at most once in tokens.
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
		// Changes only the token list; callers take the item off the canvas themselves, as
		// explodeBitmaps and mergeTokens do.
		tokens.remove(node);
	}

	/**
	 * Retrieve the current list of selected nodes.
	 *
	 * @return The list of selected nodes.
	 */
	public DList getSelection() {
		// Returns the live list, not a copy. setState and clearSelection replace it with a new
		// list, so a reference held across those calls goes stale.
		return selection2;
	}

	/**
	 * Replace the current list of selected nodes.
	 *
	 * @param selectedTokens The new set of scene nodes to select.
	 */
	public void setSelection(DList selectedTokens) {

		// The list is kept as given, not copied, and the redo control follows whether it is empty.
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
			// A token that appears twice in the argument is added and then removed again, ending
			// up as it was.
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
		// Unlike the list methods, this leaves the redo control alone.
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
		// Flags every token as selected and selects a copy of the token list; with two or more
		// tokens, groupSelection also finds or builds their group before the state changes.
		Enumeration tks = tokens.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			node.setSelfIncluded(true);
		}
		selection2 = (DList) tokens.clone();
		refreshWrappers();
		customizer.selectAllItem.setEnabled(false);
		if (selection2.size() > 0) {
			canvas.setRedoEnabled(true);
			if (selection2.size() > 1)
				groupSelection();
			// setState(2) skips the cleanup that would clear the selection, so the new selection
			// survives the state change.
			setState(2);
			return;
		}
		canvas.setRedoEnabled(false);
		// An empty page ends in state 0, whose cleanup clears the selection and the group.
		setState(0);
	}

	/**
	 * Deselect the cited nodes and empty the selection.
	 *
	 * @param selectedTokens The nodes to deselect.
	 */
	public void replaceSelection(DList selectedTokens) {
		// Empties the group list first, then unflags the given tokens and starts an empty
		// selection.
		clearSelection2();
		Enumeration tks = selectedTokens.elements();
		while (tks.hasMoreElements()) {
			SceneNode node = (SceneNode) tks.nextElement();
			node.setSelfIncluded(false);
		}
		selection2 = new DList();
		// The select-all item is enabled only when tokens were given, since they have just been
		// unflagged.
		if (selectedTokens.size() > 0)
			customizer.selectAllItem.setEnabled(true);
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
		// Without extendedMode the old selection is dropped. Only tokens not yet flagged are
		// flagged and added, so with A flagged and B not, the result is a selection of just B
		// while A stays flagged.
		if (!extendedMode)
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
			setState(2);
		} else {
			canvas.setRedoEnabled(false);
			setState(0);
		}
		customizer.selectAllItem.setEnabled(false);
		refreshWrappers();
	}

	/**
	 * Empty the selection, then refresh the controls.
	 */
	public void clearSelection() {
		// Goes through setState(0), so the cleanup for the current state also removes the canvas
		// items of a gesture or edit in progress.
		selection2 = new DList();
		clearIndicators();
		canvas.setRedoEnabled(false);
		setState(0);
	}

	/**
	 * Select the group of the node, replacing any existing selection.
	 *
	 * @param node Node to use as a basis for the selection.
	 */
	public void selectGroupOf(SceneNode node) {
		// Starts from an empty list and adds the tokens of getNextPath through addAllToSelection,
		// which also sets the redo control.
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
		// Together with removeGroupOf this steps through groups of a token. Each call adds one
		// path and remembers only the tokens it newly added, and the next removeGroupOf takes
		// exactly those back out before adding the next path.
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
		// Mirror of addGroupOf: it remembers only the tokens that actually left the selection, so
		// replaceGroupOf puts back exactly those.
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

    public void clearGroup() {
        anchorToken = null;
    }

    /**
     * Moves the selection, the wrappers and handles in baseList, and the indicators by the same
     * device offset turned into page units: a drag of (10, -4) at zoom 2 moves them by (5, -2).
     * Items that are not CurveSinks are only logged.
     */
    public void moveTokens(int dx, int dy) {
        if (selection2 == null) {
            return;
        }
        float zoom = view.getZoom();
        float x = dx / zoom;
        float y = dy / zoom;
        for (Enumeration e =  selection2.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decodeString("") + bt);
            }
        }
        for (Enumeration e =  baseList.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decodeString("") + bt);
            }
        }
        for (Enumeration e =  indicators.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decodeString("") + bt);
            }
        }
    }

    /**
     * Unites the boxes of the selection and the wrappers, pads the result by Bitmap.padding plus
     * 1, and then widens it by the indicators' box without padding. The result is also stored in
     * bounds.
     */
    public BoundsHolder computeBounds() {
        BoundingBoxDelegate box1 = BoundingBoxDelegate.union(selection2);
        BoundingBoxDelegate box2 = BoundingBoxDelegate.union(baseList);
        BoundingBoxDelegate box3 = BoundingBoxDelegate.union(indicators);
        if (box1 != null && box2 != null) {
            bounds = new BoundingBoxDelegate();
            GeometryUtils.expandBox(bounds, box1, box2);
        } else if (box1 != null) {
            bounds = box1;
        } else if (box2 != null) {
            bounds = box2;
        } else {
            bounds = null;
        }
        if (bounds != null) {
            bounds.inflate(Bitmap.padding + 1);
        }
        if (box3 != null) {
            GeometryUtils.expandBox(bounds, bounds, box3);
        }
        return bounds;
    }

    /**
     * Each entry is cast to the region-indicator class, so only those may be put in indicators;
     * recognizeSelection is where they are added.
     */
    public void clearIndicators() {
        for (Enumeration e =  indicators.elements();e.hasMoreElements();) {
            ss02_Controller$EncirclingRegionIndicator bti =
                    (ss02_Controller$EncirclingRegionIndicator) e.nextElement();
            canvas.deselectItem(bti);
        }
        indicators = new DList();
    }

    /**
     * Releases the current wrappers, then wraps each selected bitmap and
     * stroke in a new wrapper; other selected tokens are kept as they are.
     */
    public void refreshWrappers() {
        for (Enumeration e =  baseList.elements();e.hasMoreElements();) {
            Node2 bt2 = (Node2)
                  e.nextElement();
            if (bt2 instanceof BitmapGraphicObject) {
                BitmapObject bo = ((BitmapGraphicObject) bt2).bitmap;
                // Setting both flag words to 0 undoes the flags set below when the wrapper was
                // made.
                canvas.setFlags(bo, 0L, 0L);
            } else if (bt2 instanceof PenStrokeGraphicObject) {
                PenStroke bo = ((PenStrokeGraphicObject) bt2).stroke;
                canvas.setFlags(bo, 0L, 0L);
            } else {
                canvas.deselectItem(bt2);
            }
        }
        baseList = new DList();
        for (Enumeration e =  selection2.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (token instanceof BitmapObject) {
                // The same flag value is set on bitmaps and strokes before they are wrapped, and
                // the first loop clears it again on the next refresh.
                canvas.setFlags(token, 0L, -4611686018427387904L);
                BitmapGraphicObject bt3 = new BitmapGraphicObject(this, (BitmapObject) token);
                baseList.add(bt3);
            } else if (token instanceof PenStroke) {
                canvas.setFlags(token, 0L, -4611686018427387904L);
                PenStrokeGraphicObject pt3 = new PenStrokeGraphicObject(this, (PenStroke) token);
                baseList.add(pt3);
            } else {
                baseList.add(token);
            }
        }
        canvas.getCanvas().repaint();
    }

    /**
     * Changes the z-order of the selected items so that they are at the front of the page.
     */
    public void bringToFront() {
        // clearSelection2 empties only the group list. The moved tokens are those of tokens that
        // are also selected, in page order, so appending each in turn keeps their relative order.
        // Example: selecting A and C in A B C D gives B D A C. The token list and the canvas list
        // are changed the same way, since they are separate lists.
        DList canvasList = canvas.getItems();
        DList itemsToMove = new DList();
        clearSelection2();
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (selection2.contains(token)) {
                itemsToMove.add(token);
            }
        }
        for (Enumeration e =  itemsToMove.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            tokens.remove(token);
            tokens.add(token);
            canvasList.remove(token);
            canvasList.add(token);
        }
        canvas.repaintCanvas();
    }

    /**
     * Changes the z-order of the selected items so that they are at the back of the page.
     */
    public void sendToBack() {
        DList canvasList = canvas.getItems();
        DList itemsToMove = new DList();
        clearSelection2();
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (selection2.contains(token)) {
                itemsToMove.add(token);
            }
        }
        // Reversed before each is inserted at the front, so the moved tokens keep their order.
        // Example: selecting B and D in A B C D gives B D A C.
        itemsToMove.reverse();
        for (Enumeration e =  itemsToMove.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            tokens.remove(token);
            tokens.insert(0, token);
            canvasList.remove(token);
            canvasList.insert(0, token);
        }
        canvas.repaintCanvas();
    }

    /** @param aToken - set the current token on this Model. */
    public void setCurrentToken(SceneNode aToken) {
        currentToken = aToken;
    }

    /** @param aToken - the token a press on the page acts on. */
    public void setLeadToken(SceneNode aToken) {
        leadToken = aToken;
    }

    /** @return SceneNode - the current token. */
    public SceneNode getCurrentToken() {
        return currentToken;
    }

    /**
     * Finds the group that holds exactly the selected tokens, or makes a
     * new one around them when there is none.
     */
    public void groupSelection() {
        // Fewer than two tokens clear the group. findGroup sorts selection2 in place, so the
        // selection is in node order after this call.
        if (selection2.size() < 2) {
            Logger.log(decodeString(""));
            anchorToken = null;
            return;
        }
        anchorToken = findGroup(selection2);
        if (anchorToken == null) {
            // The new group gets a copy of the selection, so later changes to the selection list
            // do not change its members.
            anchorToken = new CompositePart((DList)
                    selection2.clone(), false);
            Logger.log(decodeString("") + anchorToken.toString());
        } else {
            Logger.log(decodeString("") + anchorToken.toString());
            return;
        }
    }

    /**
     * @return false if there is no current group, or if the first of its
     * items still lists it as a support object; true once it is linked.
     */
    public boolean ungroupCurrent() {
        if (anchorToken != null) {
            CompositePart gt = anchorToken;
            // Only the first support item is checked for a link back to the group.
            if (((SceneNode) gt.getSupportItems().at(0)).
                    collectSupportObjects().contains(gt)) {
                return false;
            } else {
                gt.linkParts();
                return true;
            }
        }
        return false;
    }

    public void releaseGroup() {
        if (anchorToken != null) {
            Logger.log(decodeString("") + anchorToken.toString());
            anchorToken.recomputeBox();
        } else {
            Logger.log(decodeString(""));
        }
    }

    /**
     * Relinks the parts of the given group.
     * @param t1  a CompositePart
     */
    public void flushGroup(CompositePart t1) {
        if (t1 == null) {
            Logger.log(decodeString(""));
        }
        t1.relinkParts();
    }

    /**
     * Relinks every group that any listed token belongs to; explodeBitmaps, clusterStrokes and
     * processInk call this before breaking tokens up.
     */
    public void flushGroups(DList list) {
        DList tokens = collectTokensFromList(list);
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            flushGroup((CompositePart) e.nextElement());
        }
    }

    /** @return CompositePart - the group of the first token that holds
     * exactly these tokens, or null if there is none. The list is sorted.
     */
    public CompositePart findGroup(DList selection3) {
        // Looks only at the children of the first token, taken before the sort, and compares the
        // whole sorted list with each CompositePart's sorted support items, so a group matches
        // only with exactly these members. The caller's list is sorted in place by node order.
        int i = 0;
        SceneNode token = (SceneNode) selection3.at(i);
        Sorting.sort(selection3, Node2.orderPredicate);
        for (Enumeration e =  token.getChildren().elements();e.hasMoreElements();) {
            RelatedToken rt = (RelatedToken)
                    e.nextElement();
            if (rt instanceof CompositePart) {
                boolean b = selection3.equals(
                        ((CompositePart) rt).getSupportList().getSortedItems());
                if (b) {
                    return (CompositePart) rt;
                }
            }
        }
        return null;
    }

    /**
     * For each group of the given tokens, makes new groups of its selected
     * and unselected children as needed and relinks the group's parts.
     * @param splitGroups  make a new group only of the children of each
     * group that are not selected.
     * @param remove  with splitGroups, leave a group whose children are all
     * selected as it is.
     * @return DList one edit per relinked group and per new group, in
     * reverse order.
     */
    public DList buildGroups(DList selection2, boolean splitGroups, boolean remove) {
        DList orphans = new DList();
        DList newGroups = new DList();
        DList deltaComs = new DList();
        // Each group that any given token belongs to is handled once.
        DList tokens2 = collectTokensFromList(selection2);
        Logger.log(decodeString(""));
        TokenDisplay.displayList(tokens2);
        TokenDisplay.clickedPoints = tokens2;
        for (Enumeration e =  tokens2.elements();e.hasMoreElements();) {
            CompositePart cp = (CompositePart) e.nextElement();
            // cleared when cp is to be left as it is
            boolean release = true;
            // selected children of cp
            DList selectedChildren = PdaUtils.listIntersection(selection2, cp.getSupportItems());
            Logger.log(decodeString("") + cp.toString() + decodeString("") + decodeString("") + splitGroups);
            TokenDisplay.displayList(cp.filterOverlapping(selectedChildren));
            if (splitGroups) {
                // Example: for group {A, B, C, D} with A selected, B, C and D are uncovered; three
                // is more than one, so a subgroup of them is made under cp unless findGroup finds
                // one other than cp.
                DList uncoveredChildren = PdaUtils.listDifference(cp.getSupportItems(), selection2);
                if (uncoveredChildren.size() > 1) {
                    CompositePart t2 = findGroup(uncoveredChildren);
                    if (t2 == null || t2 == cp) {
                        t2 = new CompositePart(uncoveredChildren, false);
                        t2.reparentTo(cp);
                        newGroups.add(t2);
                        Logger.log(decodeString("") + t2.toString() + decodeString("")
                                + uncoveredChildren.size() + decodeString(""));
                    }
                }
                if (remove && uncoveredChildren.size() == 0) {
                    release = false;
                }
            } else if (cp.filterOverlapping(selectedChildren).size() == selectedChildren.size()) {
                if (selectedChildren.size() > 1) {
                    CompositePart t3 = findGroup(selectedChildren);
                    if (t3 == null || t3 == cp) {
                        t3 = new CompositePart(selectedChildren, false);
                        t3.reparentTo(cp);
                        newGroups.add(t3);
                        Logger.log(decodeString("") + t3.toString() + decodeString("")
                                + selectedChildren.size() + decodeString(""));
                    }
                }
                DList uncoveredChildren = PdaUtils.listDifference(cp.getSupportItems(), selection2);
                if (uncoveredChildren.size() > 1) {
                    CompositePart t2 = findGroup(uncoveredChildren);
                    if (t2 == null || t2 == cp) {
                        t2 = new CompositePart(uncoveredChildren, false);
                        t2.reparentTo(cp);
                        newGroups.add(t2);
                        Logger.log(decodeString("") + t2.toString() + decodeString("")
                                + uncoveredChildren.size() + decodeString(""));
                    }
                }
            } else {
                // Otherwise a new group of all of cp's children is made and placed under cp.
                CompositePart t2 = new CompositePart(cp.getSupportItems(), false);
                Logger.log(decodeString("") + t2.toString() + decodeString("") + cp.toString()
                        + decodeString("") + cp.getSupportItems().size());
                t2.reparentTo(cp);
                newGroups.add(t2);
            }
            if (release) {
                // relink the parts of cp and record it
                cp.relinkParts();
                orphans.add(cp);
            }
        }
        Logger.log(decodeString("") + orphans.size() + decodeString("") + newGroups.size() + decodeString(""));
        for (Enumeration e =  orphans.elements();e.hasMoreElements();) {
            CompositePart token2 = (CompositePart)
                    e.nextElement();
            // A TokenStateEdit for each relinked group comes before a TokenEdit for each new
            // group; the final reverse puts the new groups' edits first.
            deltaComs.add(new TokenStateEdit(token2, this));
        }
        for (Enumeration e =  newGroups.elements();e.hasMoreElements();) {
            CompositePart token1 = (CompositePart)
                    e.nextElement();
            deltaComs.add(new TokenEdit(token1, this));
        }
        deltaComs.reverse();
        return deltaComs;
    }

    /**
     * Gathers, without repeats, the targets of one fixed relation type on each listed token; each
     * relation is cast to CompositeObjectSupportRole and its target to CompositePart.
     */
    public DList collectTokensFromList(DList tList) {
        DList newList = new DList();
        Enumeration e = tList.elements();
        while (e.hasMoreElements()) {
            OrderedSet roles = ((SceneNode) e.nextElement()).findRelationsOfType(decodeString(""));
            if (roles != null) {
                Enumeration e2 = roles.elements();
                while (e2.hasMoreElements()) {
                    CompositePart pho = (CompositePart) ((CompositeObjectSupportRole) e2.nextElement())
                            .getTarget();
                    if (!newList.contains(pho)) {
                        newList.add(pho);
                    }
                }
            }
        }

        return newList;
    } // collect

    /**
     * Same as collectTokensFromList for a single token.
     */
    public DList collectTokensOf(SceneNode token) {
        DList newList = new DList();
        OrderedSet roles = token.findRelationsOfType(decodeString(""));
        if (roles != null) {
            Enumeration e2 = roles.elements();
            while (e2.hasMoreElements()) {
                CompositePart pho = (CompositePart) ((CompositeObjectSupportRole) e2.nextElement())
                        .getTarget();
                if (!newList.contains(pho)) {
                    newList.add(pho);
                }
            }
        }

        return newList;
    } // collect

    public void addToSelection(DList list) {
        PdaUtils.appendList(groups, list);
    }

    public DList getSelection2() {
        return groups;
    }

    public void clearSelection2() {
        groups = new DList();
    }

    /**
     * Calls die on each pending BitmapObjectCommand and drops the list; restoreState does this
     * when leaving a page.
     */
    public void disposeSelection() {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            ((BitmapObjectCommand) e.nextElement()).die();
        }
        this.groups = new DList();
    }

    public SimpleRectangleGraphicObject getSelectionRect() {

        return selectionRect;

    }

    public Path getStrokePath() {
        return outline;
    }

    /**
     * Starts a selection gesture at a device point: the point is divided by the zoom, the
     * rectangle and the outline path begin there, and all gesture bounds collapse onto it.
     * Example: device (100, 60) at zoom 2 starts both at page (50, 30). In state 4 only the
     * outline is drawn, in the current colour; otherwise mode5 decides whether the rectangle, the
     * outline or both are shown.
     */
    public void startStroke(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        selectionRect = new SimpleRectangleGraphicObject(x1, y1, 0.0F, 0.0F);

        outline = new Path(x1, y1);
        anchorX2 = x;
        anchorY2 = y;
        anchorIndex = x;
        marginBottom = y;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;
        anchorX = x1;
        anchorY = y1;

        if (counter == 4) {
            // Masks off the alpha byte, so only the 24-bit RGB value is passed as flags.
            long myColor = ColorTable.colorForName(colorName).getRGB() & 0xffffffL;
            canvas.replaceFlags(outline, 0L, myColor);
            canvas.addItem(outline);
            return;
        }

        if (mode5 == 0) {
            String theString = decodeString("");
            Logger.log(theString);

            canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorLightGray);

            canvas.addItemMaybeSelect(selectionRect, false);
            canvas.replaceFlags(outline, 0L, TokenDisplay.colorLightGray);
            canvas.addItem(outline);

        }
        if (mode5 == 1) {
            canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorLightGray);
            canvas.addItemMaybeSelect(selectionRect, true);
        }

        if (mode5 == 2) {
            canvas.replaceFlags(outline, 0L, TokenDisplay.colorLightGray);
            canvas.addItem(outline);
        }

    } // startStroke

    /**
     * Like startStroke but for the zoom rectangle alone, drawn in red. No outline path is made, so
     * outline still refers to the last stroke gesture's path.
     */
    public void startRectangle(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        selectionRect = new SimpleRectangleGraphicObject(x1, y1, 0.0F, 0.0F);

        anchorX2 = x;
        anchorY2 = y;
        anchorIndex = x;
        marginBottom = y;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;
        anchorX = x1;
        anchorY = y1;

        canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorRed);

        canvas.addItem(selectionRect);

    } // startRectangle

    public void finishRectangle() {
        int x1 = (int) (selectionRect.getX() * view.getZoom());
        int y1 = (int) (selectionRect.getY() * view.getZoom());
        int w = (int) (selectionRect.getWidth() * view.getZoom());
        int h = (int) (selectionRect.getHeight() * view.getZoom());

        canvas.removeItem(selectionRect, false);
        // Example: at zoom 2, a page rectangle 1.5 wide becomes 3 device pixels and is ignored by
        // the size test below.
        Rectangle newView = new Rectangle(x1, y1, w, h);

        // too small to be meant as a zoom rectangle
        if (newView.height <= 3 || newView.width <= 3)
            return;
        canvas.scrollToRect(newView);
        callback.setTransform(canvas.getViewState());

    } // finishRectangle

    public float getScale() {
        return view.getZoom();
    }

    public void dragRectangle(int point1, int point2) {
        float xscale = view.getZoom();
        float yscale = xscale;
        float xactual = point1 / xscale;
        float yactual = point2 / yscale;

        if (xactual < anchorX) {
            if (yactual < anchorY) {
                cursorIndex = 2;
            } else {
                cursorIndex = 3;
            }
        } else {
            if (yactual < anchorY) {
                cursorIndex = 1;
            } else {
                cursorIndex = 4;
            }
        }

        float newWidth = FloatMath.max(0.0F, (xactual - anchorX));
        float newHeight = FloatMath.max(0.0F, (yactual - anchorY));
        if (newWidth == 0 || newHeight == 0) {
            newWidth = 0;
            newHeight = 0;
        }

        selectionRect.setSize(newWidth, newHeight);

        // Device bounds go to anchorX2, anchorY2, anchorIndex and marginBottom, page bounds to
        // lowX through highY.
        anchorX2 = point1 < anchorX2 ? point1 : anchorX2;
        anchorY2 = point2 < anchorY2 ? point2 : anchorY2;
        anchorIndex = point1 > anchorIndex ? point1 : anchorIndex;
        marginBottom = point2 > marginBottom ? point2 : marginBottom;
        lowX = xactual < lowX ? xactual : lowX;
        lowY = yactual < lowY ? yactual : lowY;
        highX = xactual > highX ? xactual : highX;
        highY = yactual > highY ? yactual : highY;

        // the size is always positive; the origin depends on the drag direction
        selectionRect.setWidth(Math.abs(xactual - anchorX));
        selectionRect.setHeight(Math.abs(yactual - anchorY));

        // Example: anchor (50, 50) and pointer (30, 70) give cursorIndex 3, a size of 20 by 20 and
        // the origin (30, 50); pointer (70, 30) gives case 1 with origin (50, 30).
        switch (cursorIndex) {
        case 1:
            selectionRect.setX(anchorX);
            selectionRect.setY(anchorY - selectionRect.getHeight());
            break;
        case 2:
            selectionRect.setX(xactual);
            selectionRect.setY(yactual);
            break;
        case 3:
            selectionRect.setX(anchorX - selectionRect.getWidth());
            selectionRect.setY(anchorY);
            break;
        case 4:
            selectionRect.setX(anchorX);
            selectionRect.setY(anchorY);
            break;
        default:
            break;
        }
    } // dragRectangle

    /**
     * Appends the pointer to the outline in page units and widens only the device bounds. lowX to
     * highY are left as they are, so isNearAnchor measures against the bounds dragRectangle set.
     */
    public void extendStroke(int up, int down) {
        float xscale = view.getZoom();
        float yscale = xscale;

        float upyu = up / xscale;
        float downyu = down / yscale;
        outline.addPoint2(upyu, downyu);

        anchorX2 = up < anchorX2 ? up : anchorX2;
        anchorY2 = down < anchorY2 ? down : anchorY2;
        anchorIndex = up > anchorIndex ? up : anchorIndex;
        marginBottom = down > marginBottom ? down : marginBottom;
    } // extendStroke

    /**
     * Sets the page anchor and bounds to the press point and adds that point through
     * addPolygonPoint; the device bounds are not reset here before being widened.
     */
    public void startPolygon(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        bottomPath = new Path(x1, y1);

        anchorX = x1;
        anchorY = y1;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;

        addPolygonPoint(x, y);

        canvas.replaceFlags(bottomPath, 0L, TokenDisplay.colorRed);

        canvas.addItem(bottomPath);

    }

    /**
     * Builds the crop quadrilateral from a rectangle in the same corner order as showCropBox (top
     * left, bottom left, bottom right, top right), so rectifySelection reads it the same way.
     */
    public void drawRectanglePolygon(SimpleRectangleGraphicObject r) {
        Path p = new Path(r.getX(), r.getY());
        p.add((Object) new Point(r.getX(), (r.getY() + r.getHeight())));
        p.add((Object) new Point((r.getX() + r.getWidth()), (r.getY() + r.getHeight())));
        p.add((Object) new Point((r.getX() + r.getWidth()), r.getY()));
        cropPolygon = new Polygon(p);

        canvas.replaceFlags(cropPolygon, 0L, TokenDisplay.colorRed);

        canvas.addItem(cropPolygon);

    }

    /**
     * Appends a new Point object to the polygon path; setPolygonPoint appends through addPoint2
     * instead, and movePolygonPoint moves the last point.
     */
    public void addPolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        Point p = new Point(upyu, downyu);

        bottomPath.add((Object) p);

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);

    }

    public void setPolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        bottomPath.addPoint2(upyu, downyu);

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);

    }

    /**
     * Moves the last point to the pointer, giving a rubber-band edge while dragging; the device
     * bounds only grow.
     */
    public void movePolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        Point back = bottomPath.back();

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);
        back.setX(upyu);
        back.setY(downyu);
    }

    /**
     * Finds the polygon point nearest to the given screen point and collects the run of points around it that lie
     * within 4 units of their neighbours.
     */
    public void selectNearestEdge(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();

        int point = 0;
        int pointPolygon = -1;
        Point nearest = null;
        float nearestValue = 1E07F;
        Enumeration e = cropPolygon.iterator();
        while (e.hasMoreElements()) {
            Point next = (Point) e.nextElement();
            pointPolygon++;
            // Squared distance is enough for comparing, and the strict test keeps the earlier
            // point on a tie.
            float value = GeometryUtils.squaredDistanceXY(upyu, downyu, next.getX(), next.getY());
            if (value < nearestValue) {
                nearestValue = value;
                point = pointPolygon;
                nearest = next;
            }
        }
        cursorPoint = nearest;

        // move the cursor onto the nearest point
        PathIterator polyIter = cropPolygon.iterator();
        int pointIndex = 0;
        while (((Enumeration) polyIter).hasMoreElements() && pointIndex < point) {
            ((Enumeration) polyIter).nextElement();
            pointIndex++;
        }
        ((Enumeration) polyIter).nextElement();
        // startCursor is a copy taken just past the nearest point and used for the forward walk,
        // while the original cursor is walked backwards.
        Enumeration startCursor = (CurveCursor) ((CurveCursor) polyIter).clone();
        if (nearest == null) {
            Logger.log(decodeString(""));
            pointCount = 0;
            return;
        }

        // walk backwards while neighbouring points stay close together
        int firstIndex = point;
        Point closerPoint = nearest;
        ((CurveCursor) polyIter).takePreviousPoint();
        ((CurveCursor) polyIter).takePreviousPoint();
        while (((CurveCursor) polyIter).isPastEnd()) {
            Point openerPoint = (Point) ((CurveCursor) polyIter).takePreviousPoint();
            if (GeometryUtils.distance(openerPoint, closerPoint) > 4.0F) {
                break;
            }
            firstIndex--;
            closerPoint = openerPoint;
        }

        // walk forwards the same way
        int lastIndex = point;
        closerPoint = nearest;
        while (startCursor.hasMoreElements()) {
            Point openerPoint = (Point) startCursor.nextElement();
            if (GeometryUtils.distance(openerPoint, closerPoint) > 4.0F) {
                break;
            }
            lastIndex++;
            closerPoint = openerPoint;
        }

        // Example: nearest point 5, with points 4 and 6 within 4 units of their neighbours but 3
        // and 7 not, gives firstIndex 4, lastIndex 6 and pointCount 3.
        pointCount = lastIndex - firstIndex + 1;
        points = new Point[pointCount];

        // A fresh iterator skips to firstIndex and copies pointCount points into points.
        Enumeration all = cropPolygon.iterator();
        int count = 0;
        while (all.hasMoreElements() && count < firstIndex) {
            all.nextElement();
            count++;
        }
        count = 0;
        while (all.hasMoreElements() && count < pointCount) {
            Point next = (Point) all.nextElement();
            points[count] = next;
            Logger.log(new StringBuffer(decodeString("")).append(count).append(decodeString(""))
                    .append(next.toText()).toString());
            count++;
        }

    }

    /**
     * Takes every gesture item off the canvas and then chooses the polygon to split with: the
     * given path in state 7 or in mode 2, and in mode 0 when the stroke ended near its start;
     * otherwise the rectangle's four corners. The undo commands go into list and the polygon's
     * bitmap into list2[0].
     */
    public DList finishSelection(SimpleRectangleGraphicObject rect, Path path, DList list, Bitmap[] list2) {
        if (selectionRect != null)
            canvas.removeItem(selectionRect, false);
        if (outline != null)
            canvas.removeItem(outline, false);

        if (cropPolygon != null)
            canvas.removeItem(cropPolygon, true);
        if (bottomPath != null)
            canvas.removeItem(bottomPath, true);

        canvas.repaintCanvas();
        outline.back();

        if (getState() == 7) {
            return splitTokensInPolygon(new Polygon(path), list, list2);
        }
        // a stroke that ends near its start is used as a polygon, otherwise its bounding rectangle is used
        if (mode5 != 2 && (mode5 != 0 || !isNearAnchor())) {
            DList anchor = new DList();
            view.getZoom();
            float x1 = rect.getX();
            float y1 = rect.getY();

            float w = rect.getWidth();
            float h = rect.getHeight();
            anchor.add(new Point(x1, y1));
            anchor.add(new Point(x1 + w, y1));
            anchor.add(new Point(x1 + w, y1 + h));
            anchor.add(new Point(x1, y1 + h));
            return splitTokensInPolygon(new Polygon(anchor), list, list2);
        }
        return splitTokensInPolygon(new Polygon(path), list, list2);

    } // finishSelection

    /**
     * The stroke counts as closed when its last point is nearer the anchor than 0.75 of the
     * distance from the anchor to the far corner of the drag, in the quadrant named by
     * cursorIndex. Example: anchor (0, 0) and far corner (40, 30) are 50 apart; a stroke ending at
     * (20, 20) is about 28.3 away, below 37.5, so it counts as near. With cursorIndex 0 the answer
     * is true.
     */
    public boolean isNearAnchor() {

        Point last = outline.back();
        switch (cursorIndex) {
        case 1:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, highX, lowY)) {
                return true;
            } else
                return false;

        case 2:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, lowX, lowY)) {
                return true;
            } else
                return false;

        case 3:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, lowX, highY)) {
                return true;
            } else
                return false;

        case 4:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, highX, highY)) {
                return true;
            } else
                return false;

        default:
            return true;
        }

    }

    /**
     * Splitting a list of tokens using a polygon
     * the polygon can be closed or open
     * the returned list contains the tokens and pieces that are inside
     * the boundary of the polygon; the undo commands are added to list
     */
    public DList splitTokensInPolygon(Polygon polygon, DList list, Bitmap[] outbitmap) {

        Logger.log(decodeString(""));

        DList allPieces = new DList();

        BoundingBoxDelegate polyBounds = polygon.boundingBox();
        DList possibleIntersections = new DList();
        DList list3 = new DList();
        DList drawingList = canvas.getItems();

        // The token list is iterated while pieces are collected; the pieces are spliced in only
        // after the loop, at positions saved in list3, so the iteration is not disturbed.
        DListIterator token_it = (DListIterator) tokens.elements();

        int oldPriority = com.cymelia.parc.pda.util.PdaUtils.boostThreadPriority();
        try {
            // The polygon is turned into a bitmap once and handed back through outbitmap[0], so
            // the caller must pass an array of at least one slot.
            Bitmap b = Bitmap.fromPolygon(polygon);
            outbitmap[0] = b;
            b.logSelf();

            while (token_it.hasMoreElements()) {
                com.cymelia.parc.pda.tokens.SceneNode onToken = (com.cymelia.parc.pda.tokens.SceneNode) token_it.nextElement();

                // tokens that cannot be split are kept only when the polygon contains them
                if (!(onToken instanceof com.cymelia.parc.pda.tokens.BitmapScanner)) {
                    BoundingBoxDelegate tblt = (BoundingBoxDelegate) onToken.getBoundingBox();
                    if (polygon.containsBox(tblt)) {
                        allPieces.add(onToken);
                    }
                    continue;
                }

                // A splittable token whose reference point lies inside the polygon is kept whole
                // without being scanned.
                if (polygon.containsPoint(onToken.getPoint())) {
                    allPieces.add(onToken);
                    continue;
                }

                // exclude it unless the polygon crosses the bbox
                if (onToken.overlaps(polyBounds) == 0) {
                    continue;
                }

                // narrow phase: classify with polygon (or not)
                DList updatePieces = ((com.cymelia.parc.pda.tokens.BitmapScanner) onToken).scanForward(b);
                // lastSplit holds the pieces of the most recently scanned token only.
                lastSplit = updatePieces;

                // A scan that returns just the token itself means no cut was needed, and the token
                // is kept whole.
                if ((updatePieces != null) && (updatePieces.size() == 1 && updatePieces.at(0) == onToken)) {
                    Logger.log(decodeString(""));
                    allPieces.add(onToken);
                    continue;
                }

                if (updatePieces != null) {
                    // The pieces join the result in reverse order, and the undo command gets its
                    // own reversed copy.
                    DList inOrder = (DList) updatePieces.clone();
                    inOrder.reverse();
                    allPieces = com.cymelia.parc.pda.util.PdaUtils.appendList(allPieces, inOrder);

                    // construct undo list/state
                    DList pieceList = (DList) updatePieces.clone();
                    pieceList.reverse();
                    list.add(new com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapObjectCommand(onToken, pieceList, b, this));

                    // position in the drawing list just after the token
                    DListIterator seedHack = drawingList.find(onToken);
                    seedHack.advance();

                    if (seedHack == null) {
                        Logger.log(new StringBuffer(decodeString("")).append(onToken.toString())
                            .toString());
                    }

                    // Each CursorState pairs a copy of the token iterator as it stands after the
                    // split token with the canvas position after it, so the pieces land next to
                    // their source in both lists.
                    CursorState currentState = new CursorState((DListIterator) token_it.clone(), seedHack, updatePieces);
                    list3.add(currentState);

                    Enumeration piece_it = updatePieces.elements();

                    while (piece_it.hasMoreElements()) {

                        com.cymelia.parc.pda.tokens.SceneNode nextpart = (com.cymelia.parc.pda.tokens.SceneNode) piece_it.nextElement();
                        // Each piece is flagged as selected and attached to every group the split
                        // token supports.
                        nextpart.setSelfIncluded(true);
                        DList sprites = onToken.collectSupportObjects();
                        while (sprites != null) {
                            // here we should use a typed iterator
                            java.util.Enumeration lit = sprites.elements();
                            while (lit.hasMoreElements()) {
                                com.cymelia.parc.pda.tokens.CompositePart child = (com.cymelia.parc.pda.tokens.CompositePart) lit.nextElement();
                                child.attachPart(nextpart);
                            }
                            break;
                        }
                    }
                }
            }
        } finally {
            com.cymelia.parc.pda.util.PdaUtils.setThreadPriority(oldPriority);
        }

        //
        // now reinsert the splits in the right place
        Enumeration pieceSet_it = list3.elements();

        while (pieceSet_it.hasMoreElements()) {
            CursorState it3 = (CursorState) pieceSet_it.nextElement();
            if (!(it3.endCursor != null)) {
                Logger.log(decodeString(""));
            }

            // a copy of the pieces goes into the token list
            tokens.splice(it3.startCursor, (DList) it3.list.clone());
            // the pieces themselves go into the drawing list
            drawingList.splice(it3.endCursor, it3.list);
        }

        //
        // dump the result
        Logger.log(decodeString(""));
        TokenDisplay.displayList(allPieces);
        return allPieces;
    }

    /**
     *  Build the Handle Objects and add them to the Selection Canvas
     */
    public void buildRectangles(boolean group) {

        // should we create a bbox around the selection or just create
        // one for each of the selected tokens
        targetRectangles = new DList();
        rectangles = new DList();

        activeHandle = null;

        if (group) {
            // a group is composed of only one Rectangle
            // which encompasses all the shapes
            RotateScaleDragRectangle rectangle = new RotateScaleDragRectangle(selection2);
            rectangles.add(rectangle);
            // Each live rectangle gets a copy in targetRectangles; the live rectangles follow the
            // drags.
            RotateScaleDragRectangle staticRectangle = new RotateScaleDragRectangle(rectangle);
            targetRectangles.add(staticRectangle);
        } else {
            // each shape is represented by a Rectangle
            Enumeration sel_list = selection2.elements();

            while (sel_list.hasMoreElements()) {

                com.cymelia.parc.pda.geometry.BoundsHolder sel = (com.cymelia.parc.pda.geometry.BoundsHolder) sel_list.nextElement();
                RotateScaleDragRectangle rectangle = new RotateScaleDragRectangle(sel);
                rectangles.add(rectangle);
                RotateScaleDragRectangle staticRectangle = new RotateScaleDragRectangle(rectangle);
                targetRectangles.add(staticRectangle);
            }

        }

        addHandles(rectangles);
        // setState(9) skips the cleanup but marks a selection state, so a later setState(0) clears
        // the selection.
        setState(9);
    }

    /**
     *  Add all the Handles of specified list of rectangles to the Selection Canvas
     */
    public void addHandles(DList rects) {
        // Handles go both onto the canvas and into baseList, so moveTokens and computeBounds treat
        // them like wrappers; rects then becomes the current rectangles.
        Enumeration it = rects.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rect = (RotateScaleDragRectangle) it.nextElement();
            // add all the handles
            Enumeration handleElements_it = rect.getHandles().elements();
            while (handleElements_it.hasMoreElements()) {
                RotateScaleDragRectangle.RSDragRectangleElement el = (RotateScaleDragRectangle.RSDragRectangleElement) handleElements_it.nextElement();
                canvas.addItem(el);
                baseList.add(el);
            }
        }
        rectangles = rects;
    }

    /**
     *  Removes all the Handles of the specified list of Rectangles.
     */
    public void removeHandles(DList rects) {
        Enumeration it = rects.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rect = (RotateScaleDragRectangle) it.nextElement();
            Enumeration handleElements_it = rect.getHandles().elements();
            while (handleElements_it.hasMoreElements()) {
                RotateScaleDragRectangle.RSDragRectangleElement el = (RotateScaleDragRectangle.RSDragRectangleElement) handleElements_it.nextElement();
                // Mirror of addHandles; rectangles keeps its value.
                canvas.deselectItem(el);
                baseList.remove(el);
            }
        }
    }

    /**
     *  Register a command to alter the specified list of shapes with
     *  the modification between the initial specifications of the Rectangles and
     *  their current specifications, then apply the transform.
     *
     * @param list The list of shapes to which the changes are commited.
     */
    public void commitTransform(DList list) {

        // this is where we register the command!!!
        Logger.log(new StringBuffer(decodeString("")).append(rectangles.at(0).toString()).append(
            decodeString("")).append(targetRectangles.at(0).toString()).toString());

        // A copy of the live rectangles becomes the new base after the command has taken the
        // current live and target lists.
        DList newFirstRectangles = RotateScaleDragRectangle.copyRectangles(rectangles, false);
        RotateScaleDragRectangle.copyRectangles(targetRectangles, false);

        RotateScaleCommand rrc = new RotateScaleCommand(rectangles, targetRectangles, anchorToken, list, this);

        commandHistory.recordEdit(rrc);

        // Warning: Handles removed
        removeHandles(rectangles);
        rectangles = newFirstRectangles;

        clearSelection2();

        // Mode 0 updates both bitmaps and strokes.
        transformRectangles(rectangles, 0);
        // Warning: Handles added
        targetRectangles = rectangles;
        // The transformed set becomes the targets, and handles are rebuilt from a fresh copy, so
        // the next drag starts from the committed shape.
        rectangles = RotateScaleDragRectangle.copyRectangles(targetRectangles, true);
        removeHandles(targetRectangles);
        addHandles(rectangles);

        canvas.repaintCanvas();
    }

    /**
     *  Apply the transformation that were specified by hand or through the use of 
     *  the handles to the specified list of Rectangles.
     *
     * @param rectangles The list of rectangles that are going to receive the transform.
     * @param transform  The operation: 3 and 2 work against the saved state of each rectangle,
     *                   2 leaves bitmaps and 1 leaves pen strokes untouched
     */
    public void transformRectangles(DList rectangles, int transform) {

        float angle;
        float rotation;
        float rotation2;

        float lastCosinus = -100;
        float lastSinus = -100;
        float lastScaleX = 1;
        float lastScaleY = 1;

        Enumeration it = rectangles.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rectangle = (RotateScaleDragRectangle) it.nextElement();
            rectangle.logSelf();

            // By default the ratios measure the change since the last applied transform: half size
            // over base half size, divided by the last scale. Example: halfWidth 30, baseHalfWidth
            // 10 and scaleX 2 give 1.5. The angle is measured from rotationOffset.
            rotation = rectangle.halfWidth / rectangle.baseHalfWidth / rectangle.scaleX;
            rotation2 = rectangle.halfHeight / rectangle.baseHalfHeight / rectangle.scaleY;
            angle = rectangle.getAngle() - rectangle.rotationOffset;

            // Mode 3 measures scale and angle against the saved state instead.
            if (transform == 3) {
                rotation = rectangle.halfWidth / rectangle.savedHalfWidth;
                rotation2 = rectangle.halfHeight / rectangle.savedHalfHeight;
                angle = rectangle.getAngle() - rectangle.savedAngle;
            }

            // Mode 2 builds the inverse back to the saved state and takes the stroke placement
            // from the saved angle and scale; bitmaps are skipped in this mode.
            if (transform == 2) {
                rotation = rectangle.savedHalfWidth / rectangle.halfWidth;
                rotation2 = rectangle.savedHalfHeight / rectangle.halfHeight;
                angle = rectangle.savedAngle - rectangle.getAngle();
                lastCosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.savedAngle);
                lastSinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.savedAngle);
                lastScaleX = rectangle.savedHalfWidth / rectangle.baseHalfWidth;
                lastScaleY = rectangle.savedHalfHeight / rectangle.baseHalfHeight;
            }

            // scaleX and scaleY become the total scale against the base and rotationOffset the
            // current angle, so the next call measures from here.
            rectangle.scaleX = rectangle.halfWidth / rectangle.baseHalfWidth;
            rectangle.scaleY = rectangle.halfHeight / rectangle.baseHalfHeight;

            float scaleX = rectangle.scaleX;
            float scaleY = rectangle.scaleY;

            AffineTransform scalingTransform = new AffineTransform(
                scaleX, 0, 0, scaleY, 0, 0);

            rectangle.rotationOffset = rectangle.getAngle();
            float scinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.rotationOffset);
            float cosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.rotationOffset);

            if (transform != 2) {
                lastSinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.rotationOffset);
                lastCosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.rotationOffset);
                lastScaleX = scaleX;
                lastScaleY = scaleY;
            }

            AffineTransform rotateTransformA = new AffineTransform(cosinus, -scinus, scinus, cosinus, 0, 0);
            AffineTransform rotateTransformB = new AffineTransform(cosinus, scinus, -scinus, cosinus, 0, 0);

            AffineTransform bunchTransform = (AffineTransform) rotateTransformA.clone();
            bunchTransform.concatenate(scalingTransform);

            float scinus2 = com.cymelia.parc.pda.math.FloatMath.sin(angle);
            float cosinus2 = com.cymelia.parc.pda.math.FloatMath.cos(angle);

            AffineTransform rotateTransform2 = new AffineTransform(cosinus2, -scinus2, scinus2, cosinus2, 0, 0);

            // The stroke matrix scales by the two ratios between rotations by the rectangle's
            // angle in opposite directions and then rotates by the angle change; only its linear
            // part is applied.
            AffineTransform wrongMatrix = new AffineTransform(rotation, 0, 0, rotation2, 0, 0);
            wrongMatrix.concatenate(rotateTransformB);
            wrongMatrix.preConcatenate(rotateTransformA);
            wrongMatrix.preConcatenate(rotateTransform2);

            // get a handle on the elements we are operating on
            Enumeration it2 = rectangle.getShapes().elements();

            int handle = 0;
            while (it2.hasMoreElements()) {
                com.cymelia.parc.pda.tokens.SceneNode el = (com.cymelia.parc.pda.tokens.SceneNode) it2.nextElement();

                if ((el instanceof BitmapObject) && (transform != 2)) {
                    // update Bitmap

                    BitmapObject bmo = (BitmapObject) el;

                    // The shapes pair by index with a point and a transform stored in the
                    // rectangle; handle counts through the shapes.
                    Point goalCurrent = rectangle.getPoint(handle);

                    float distX = goalCurrent.getX3() - rectangle.getOriginX();
                    float distY = goalCurrent.getY3() - rectangle.getOriginY();

                    // The point's offset from the origin is scaled and turned by the current angle
                    // to place the bitmap's centre.
                    float newX = distX * scaleX;
                    float newY = distY * scaleY;

                    float currentX = newX * cosinus + newY * scinus;
                    float currentY = -newX * scinus + newY * cosinus;

                    AffineTransform tempTransform = new AffineTransform(
                        bunchTransform.getScaleX(), bunchTransform.getShearY(),
                        bunchTransform.getShearX(), bunchTransform.getScaleY(), 0, 0);
                    // concatenate the intrinsic matrix
                    tempTransform.concatenate(rectangle.getTransform(handle));

                    bmo.getBitmap().transform(tempTransform);

                    // adjust the corner location
                    bmo.setCenter(rectangle.getCenterX() + currentX,
                        rectangle.getCenterY() + currentY);

                } else if ((el instanceof PenStroke) && (transform != 1)) {
                    PenStroke entry = (PenStroke) el;

                    Point goalCurrent2 = rectangle.getPoint(handle);
                    float distX2 = goalCurrent2.getX3() - rectangle.getCenterX();
                    float distY2 = goalCurrent2.getY3() - rectangle.getCenterY();

                    // Stroke offsets use the last scale and angle, which mode 2 took from the
                    // saved state.
                    distX2 *= lastScaleX;
                    distY2 *= lastScaleY;

                    float currentX2 = distX2 * lastCosinus + distY2 * lastSinus;
                    float currentY2 = -distX2 * lastSinus + distY2 * lastCosinus;

                    entry.transform(new AffineTransform( wrongMatrix.getScaleX(), wrongMatrix.getShearY(), wrongMatrix.getShearX(), wrongMatrix.getScaleY(), 0, 0));

                    Point lastPoint = entry.getCurrentPoint();
                    // addPoint shifts the stroke by the gap between where its current point should
                    // be and where it is.
                    entry.addPoint(rectangle.getCenterX() + currentX2 - lastPoint.getX3(),
                        rectangle.getCenterY() + currentY2 - lastPoint.getY3());

                    entry.refreshPenPath();
                }

                handle++;
            }
        }

        // because the dimension could have changed
        BoundingBoxDelegate newBounds = GeometryUtils.boundingBoxOf(tokens);
        // The view is shrunk and then grown to the box of all tokens, so the document fits the new
        // extent in both directions.
        int neededWidth = (int) newBounds.blue();
        int neededHeight = (int) newBounds.alpha();

        getView().shrinkTo(neededWidth, neededHeight);
        getView().growDocumentTo(neededWidth, neededHeight);
        canvas.repaintCanvas();

    }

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
		// activeHandle must be set. The scale comes from the handle's owner and is applied to
		// every rectangle in rectangles, so grouped and separate rectangles change together.
		RotateScaleDragRectangle resizeRect = activeHandle.getOwner();
		
		// cases fall through into the next one only while the inverted flag is set
		switch(activeHandle.getIndex()){
			case 0: {
				// Corner handles keep the aspect ratio and scale by the pointer's distance from
				// the anchor corner over the current diagonal. Example: half sizes 30 and 40 give
				// a diagonal of 100; a pointer 150 from the anchor makes them 45 and 60.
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
				Point anchor = resizeRect.handleTopRight;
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
					clickedPoint.setX(dragRectangle.handleTopRight.getX3());
					clickedPoint.setY(dragRectangle.handleTopRight.getY3());
					dragRectangle.resizeAboutPoint(widthScale, heightScale, savedWidthScale, savedHeightScale, clickedPoint);
					dragRectangle.updateHandlesExcept(5);
				}
				if(!invert) {
					break;
				}
			}

			case 5: {
				Point anchor = resizeRect.handleBottomLeft;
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
					clickedPoint.setX(dragRectangle.handleBottomLeft.getX3());
					clickedPoint.setY(dragRectangle.handleBottomLeft.getY3());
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
				// Edge handles take half the pointer's distance from the line through the anchor
				// handle at the rectangle's angle: a pointer 80 away gives a half extent of 40.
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
				// The width handles use the line turned a quarter turn from the rectangle's angle.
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
				// Rotation handles 8 to 11 set one absolute angle on every rectangle from the
				// pointer's direction about the owner's centre; 10 and 11 add a quarter turn, and
				// snapToGrid rounds the result.
				float newAngle = FloatMath.atan2(mouseY - resizeRect.getCenterY(), resizeRect.getCenterX() - mouseX);

				if(snapToGrid) {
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

				if(snapToGrid) {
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

				if(snapToGrid) {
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

				if(snapToGrid) {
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
				// Any other handle index is only logged.
				Logger.log(decodeString(""));
		}

		canvas.repaintCanvas();
		
	}
	
	// rounds the angle to the nearest multiple of 45 degrees
	public float snapAngle(float angle) {
		// Example: 0.5 rad is 0.64 steps of 0.785; that rounds to 1 step, giving 0.785.
		return 0.7853982F * (int)FloatMath.round(angle / 0.7853982F);
	}
	
	
		/**
		 * Cuts the listed tokens: they leave the page as one recorded group command and go onto
		 * the clipboard.
		 */
		public void commit(DList list){
		commitWithHandle(list, true, null, false);
	}
	
		/**
		 * Rebuilds the groups the tokens belonged to and makes one GroupCommand holding the
		 * tokens, the previous clipboard when flag is set, and the group edits plus wrappers; then
		 * it removes the tokens from the page. With a null scratch the command is recorded here;
		 * otherwise it is handed back in scratch[0] for the caller to wrap, as apply does.
		 */
		public void commitWithHandle(DList dlist, boolean flag, GroupCommand scratch[], boolean flag2) {
			boolean c = inverted;

			DList containerNewState;
			// flag2 is passed as remove, so with it set a group whose children are all in dlist is
			// not relinked.
			containerNewState = buildGroups(dlist, true, flag2);

			DList dlist4 = null;

			if(flag && PageEditorPanel.getClipboard() != null) {
				// The clipboard is cloned before setClipboard replaces it below, so the command
				// holds the contents being replaced.
				dlist4 = (DList)PageEditorPanel.getClipboard().clone();
			}
			else if(c) {
				dlist4 = (DList)PageEditorPanel.getClipboard().clone();
			}

			// The group edits and the current wrappers travel together in the command.
			DList dlist5 = PdaUtils.appendList(containerNewState, baseList);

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

			// The tokens leave the page list first; clearSelection and refreshWrappers then drop
			// their selection and wrappers, and each token is finally taken off the canvas.
			removeTokens(dlist);
			clearSelection();
			refreshWrappers();
		
			Enumeration enumeration1 = dlist.elements();
			for(boolean skipCheck = c; skipCheck || enumeration1.hasMoreElements(); skipCheck = false) {
			canvas.deselectItem((Node2)enumeration1.nextElement());
			}
		}
		
		
		/**
		 * Copies the bitmaps and strokes of list onto the clipboard as clones flagged as selected;
		 * other tokens are left out and nothing is recorded in the history. The undo control and
		 * modified follow whether list was empty, not whether anything was copied.
		 */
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

   /**
    * Pastes. For a token clipboard, bitmaps and strokes are cloned. For kinds 2, 4 and 5, one
    * token is built from the system clipboard's first image and first string: kind 2 a bitmap,
    * kind 4 a text object over the pasted image, kind 5 text rendered in the current font, colour
    * and size. The new tokens are appended to the page, recorded as one GroupEdit, and circled by
    * a region indicator.
    */
   public void recognizeSelection(){
      Bitmap bimap = null;
      DList recog = new DList();
      DList selecs = PageEditorPanel.getClipboard();
      DList items = canvas.getItems();

      int kind = ClipboardHelper.getClipboardKind();

      DList cmds = new DList();

      Logger.log(new StringBuffer(decodeString("")).append(kind).toString());

      if (kind != 2 && kind != 4 && kind != 5){
         // plain token clipboard: copy bitmaps and strokes
         if (selecs == null || selecs.isEmpty()){
            return;
         }
         for (Enumeration enumeration = selecs.elements(); enumeration.hasMoreElements();){
            SceneNode orig = (SceneNode)enumeration.nextElement();

            if (orig instanceof BitmapObject){
               SceneNode origClone = (SceneNode)((BitmapObject)orig).clone();
               origClone.setSelfIncluded(true);
               recog.add(origClone);
            }else if (orig instanceof PenStroke){
               SceneNode pst = new PenStroke((PenStroke)orig);
               pst.setSelfIncluded(true);
               recog.add(pst);
            }
         }
      }else{
         final Vector content = ClipboardHelper.getClipboardContents();

         if (content==null){
            Logger.log(decodeString(""));
            return;
         }

         // take the first image and the first text string
         java.awt.Image image      = null;
         String         tokenText  = null;

         for (int i=0; i<content.size(); i++){
            Object cl = content.elementAt(i);

            if ((cl instanceof java.awt.Image) && (image==null)){
               image=(java.awt.Image)cl;
            }else if ((cl instanceof java.lang.String)&&(tokenText==null)){
               tokenText=(String)cl;
            }
         }

         if (image!=null){
            bimap =
               new Bitmap(
                  image,
                  (byte)2,
                  10.0F,  // default minimum size 10
                  10.0F); // default minimum size 10

            if (editable){
               Logger.log(new StringBuffer(decodeString("")).append(bimap.toString()).toString());
               bimap.setMode(1);
            }else{
               Logger.log(new StringBuffer(decodeString("")).append(bimap.toString()).toString());
               bimap.setMode(2);
               bimap.normalize();
            }

            // The pixel copy in selection makes the pasted image the source for applyBitmapOp.
            Image imageMask = bimap.getImage();

            if (imageMask instanceof PixelBitmap){
               this.selection=(PixelBitmap)imageMask.copy();
            }else{
               this.selection=null;
            }

            // Segmentation runs in batch mode at raised priority; the priority and the visitor are
            // reset in finally blocks.
            try{
               ObjectVisitor.enable();
               int tid = PdaUtils.boostThreadPriority();
               try{
                  Bitmap.setBatchMode(true);
                  bimap.segment();
                  Bitmap.setBatchMode(false);
               }finally{
                  PdaUtils.setThreadPriority(tid);
               }
            }finally{
               ObjectVisitor.disable();
            }
         }

         if (kind==2){
            BitmapObject btm = new BitmapObject(bimap);
            btm.setSelfIncluded(true);
            recog.add(btm);
            this.selectedBitmap = btm;
         }else if (kind==4){
            createCanvas();
            StyledText text = new StyledText(tokenText,canvas2);
            SceneNode btm = new TextStringBitmapObject(bimap, text);
            btm.setSelfIncluded(true);
            recog.add(btm);
         }else{
            // render the text with the current font, colour and size
            createCanvas();
            StyledText text = new StyledText(tokenText,canvas2);
            canvas2.setStyledDocument(canvas2.toDocument(text));
            canvas2.setFontFamily(fontFamily);
            canvas2.setTextColor(ColorTable.colorForName(colorName));
            canvas2.setFontSize(defaultSize);
            Bitmap textMap = canvas2.getBitmap();

            canvas2.setVisible(false);

            SceneNode btm = new TextStringBitmapObject(textMap, text);
            btm.setSelfIncluded(true);
            recog.add(btm);
         }
      }

      // replaceSelection unflags the new tokens and starts an empty selection before the state
      // moves to 2.
      replaceSelection(recog);
      clearIndicators();
      refreshWrappers();

      canvas.setDirty(true);

      setState(2);

      // A linked group's edit, when there is one, goes into the same GroupEdit as the paste.
      if (enabled && ungroupCurrent()){
         cmds.add(new TokenEdit(this.anchorToken,this));
      }

      GroupEdit action =
         new GroupEdit(
            (DList)recog.clone(),
            cmds,
            this);

      commandHistory.recordEdit(action);

      // enclose recognized elements
      Bitmap rbitmap = Bitmap.fromRegion(GeometryUtils.boundingBoxOf(recog));

      ss02_Controller$EncirclingRegionIndicator eri =
         new ss02_Controller$EncirclingRegionIndicator(rbitmap);

      indicators.add(eri);

      canvas.addItem(eri);

      addTokens(recog);

      // Splicing at items.size() appends a copy to the canvas list, so the new tokens draw on top.
      items.splice(items.size(),(DList)recog.clone());

      canvas.repaintCanvas();
   }

   /**
    * Adds copies of the given bitmaps and strokes shifted 30 page units right and down, leaves the
    * originals in place, and records the copies as one GroupEdit, preceded by a TokenEdit when a
    * group was linked.
    */
   public void shrinkTokens(DList toShrink){
      DList recog = new DList();
      DList items = canvas.getItems();

      for (Enumeration enumeration=toShrink.elements();enumeration.hasMoreElements();){
         SceneNode orig = (SceneNode)enumeration.nextElement();

         if (orig instanceof BitmapObject){
            SceneNode origClone = (SceneNode)((BitmapObject)orig).clone();
            origClone.setSelfIncluded(true);
            ((BitmapObject)origClone).addPoint(30.0F,30.0F);
            recog.add(origClone);
         }else if (orig instanceof PenStroke){
            SceneNode pst = new PenStroke((PenStroke)orig);
            ((PenStroke)pst).addPoint(30.0F,30.0F);
            pst.setSelfIncluded(true);
            recog.add(pst);
         }
      }

      replaceSelection(recog);
      clearIndicators();
      refreshWrappers();

      setState(2);

      if (enabled && ungroupCurrent()){
         TokenEdit action1 = new TokenEdit(this.anchorToken,this);
         commandHistory.recordEdit(action1);
      }

      GroupEdit action =
         new GroupEdit(
            (DList)recog.clone(),
            new DList(),
            this);

      commandHistory.recordEdit(action);

      addTokens(recog);

      items.splice(items.size(),(DList)recog.clone());

      canvas.repaintCanvas();
   }

   /**
    * Replaces the bitmaps of toMerge by one bitmap built from all of them. Every group that held a
    * merged token gets the new token attached, with one TokenBulkEdit per group, and the change is
    * recorded as one GroupEdit around a GroupCommand over toMerge. Every token in toMerge leaves
    * the page and canvas, bitmaps or not, but only bitmaps add pixels.
    */
   public void mergeTokens(DList toMerge){
      DList accumulator=new DList();
      DList repartees = new DList();
      DList nurseryRhyme = new DList();
      DList selFurniture = new DList();
      DList partCommands = new DList();

      SceneNode.assignOrder(toMerge,tokens);

      // collect the bitmaps and the composite parts they belong to
      for (Enumeration enumeration=toMerge.elements();enumeration.hasMoreElements();){
         SceneNode orig = (SceneNode)enumeration.nextElement();

         if (orig instanceof BitmapObject){
            BitmapObject br = (BitmapObject)orig;

            nurseryRhyme.add(br.getBitmap());

            accumulator=(DList)PdaUtils.unionCopies(accumulator,collectTokensOf(br));
         }
      }

      // keep the parts that still hold some of the merged tokens
      for (Enumeration enumeration=accumulator.elements();enumeration.hasMoreElements();){
         CompositePart part=(CompositePart)enumeration.nextElement();

         if (PdaUtils.listIntersection(part.getSupportItems(),toMerge).size()>0){
            repartees.add(part);
         }
      }

      Logger.log(decodeString(""));
      TokenDisplay.displayList(repartees);

      Bitmap bitmap = Bitmap.fromBitmaps(nurseryRhyme);

      SceneNode token = new BitmapObject(bitmap);
      token.setSelfIncluded(true);

      // move each part's merged members onto the new token
      for (Enumeration enumeration=repartees.elements();enumeration.hasMoreElements();){
         CompositePart part=(CompositePart)enumeration.nextElement();
         DList removed = PdaUtils.listIntersection(part.getSupportItems(),toMerge);

         for (Enumeration enum2=removed.elements();enum2.hasMoreElements();){
            // addPart is called for each merged member and attachPart for the new token; the
            // TokenBulkEdit keeps both lists.
            part.addPart((SceneNode)enum2.nextElement());
         }

         part.attachPart(token);

         DList added = new DList();
         added.add(token);
         partCommands.add(new TokenBulkEdit(part,removed,added,this));
      }

      GroupCommand action2 =
         new GroupCommand(
            toMerge,
            null,
            partCommands,
            this);

      DList furc = new DList();
      furc.add(token);

      GroupEdit action =
         new GroupEdit(
            furc,
            action2,
            this);

      commandHistory.recordEdit(action);

      removeTokens(toMerge);

      for (Enumeration enumeration=toMerge.elements();enumeration.hasMoreElements();){
         SceneNode next=(SceneNode)enumeration.nextElement();
         this.canvas.deselectItem(next);
      }

      DList created = new DList();
      created.add(token);
      replaceSelection(created);
      clearIndicators();

      addToken(token);
      this.canvas.addItem(token);

      this.canvas.repaintCanvas();
   }

   /**
    * Replaces every selected bitmap by one new token per segment, segmenting it first if that has
    * not been done, after relinking the selection's groups. Other tokens are untouched. The new
    * tokens are not selected, and selection2 still lists the removed originals afterwards.
    */
   public void explodeBitmaps(){

      Logger.log(decodeString(""));

      flushGroups(selection2);

      Enumeration enumeration = selection2.elements();

      try{
         ObjectVisitor.enable();

         while (enumeration.hasMoreElements()){
            Object next = enumeration.nextElement();
            if (next instanceof BitmapObject){
               BitmapObject origToken = (BitmapObject)next;

               Bitmap br = origToken.getBitmap();

               Logger.log(new StringBuffer(decodeString("")).append(br.toString()).toString());
               if (!br.segmented){
                  br.segment();
               }

               ObjectVisitor.log(decodeString(""));
               Enumeration segments = br.getSegments().elements();

               removeToken(origToken);
               canvas.deselectItem(origToken);

               ObjectVisitor.log(decodeString(""));

               // replace the bitmap token by one token per segment
               while (segments.hasMoreElements()){
                  Bitmap next2 = (Bitmap)segments.nextElement();

                  SceneNode b2tok = new BitmapObject(next2);
                  b2tok.setSelfIncluded(true);

                  addToken(b2tok);
                  canvas.addItem(b2tok);
               }
            }
         }
      }finally{
         ObjectVisitor.disable();
      }

      this.canvas.repaintCanvas();
   }

    /** Builds bitmap objects, clusters and river groups from the current selection. */
    public void clusterStrokes() {
        try {
            Logger.log(decodeString(""));
            try {
                if (selection2.size() < 1) {
                    return;
                }
                // The selection leaves the page before its strokes are handed back, so the strokes
                // return at the top of the z-order.
                removeTokens(selection2);
                canvas.deselectItems(selection2, false);
                flushGroups(selection2);
                Enumeration e = selection2.elements();
                // hand pen strokes back to the page, prepare the bitmaps
                while (e.hasMoreElements()) {
                    SceneNode o = (SceneNode) e.nextElement();
                    if (o instanceof PenStroke) {
                        addToken(o);
                        canvas.addItem(o);
                        // Strokes leave the selection so that they are not merged below.
                        selection2.remove(o);
                    }
                    if (!(o instanceof BitmapObject)) {
                        Logger.log(new StringBuffer(decodeString("")).append(o.toString()).toString());
                        continue;
                    }
                    BitmapObject object = (BitmapObject) o;
                    if (object.getBitmap().isPrepared()) {
                        continue;
                    }
                    object.getBitmap().prepare();
                }

                // The remaining selected tokens become one bitmap, which its outline splits into
                // pieces; pieces far from the rest are dropped, and each piece left becomes a new
                // selected token.
                Bitmap bitmap = BitmapObject.mergeToBitmap(selection2);
                ObjectVisitor.enable();
                Bitmap outline = bitmap.getOutline();

                Logger.log(new StringBuffer(decodeString("")).append(bitmap.toString()).toString());

                ObjectVisitor.log(decodeString(""));
                DList midPoints = bitmap.splitByOutline(outline);
                ObjectVisitor.log(decodeString(""));

                Enumeration me = VoronoiRidgeSegment.filterFarBitmaps(midPoints).elements();

                if (cancelItem != null) {
                    cancelItem.setEnabled(false);
                }

                ObjectVisitor.log(decodeString(""));
                DList bitmapList = new DList();
                while (me.hasMoreElements()) {
                    Bitmap m = (Bitmap) me.nextElement();
                    SceneNode o = new BitmapObject(m);
                    bitmapList.add(o);
                    o.setSelfIncluded(true);
                    addToken(o);
                    canvas.addItem(o);
                }

                // Ridge segments between the clusters are built with influence 5, and the bitmaps'
                // state is updated before clustering.
                DList clusterList = BitmapObject.filterCluster(bitmapList);

                ObjectVisitor.log(decodeString(""));
                VoronoiRidgeSegment.setInfluence(5.0F);
                VoronoiRidgeSegment.buildSegments(outline, clusterList);
                DList ridges = VoronoiRidgeSegment.ridgeSegments;
                DList gaps = VoronoiRidgeSegment.unusedSegments;
                DList unglued = VoronoiRidgeSegment.bitmapList;
                ridgeList = ridges;

                ObjectVisitor.log(decodeString(""));
                BitmapObject.updateAll(clusterList);

                ObjectVisitor.log(decodeString(""));

                // The cluster tree is cut with belowThreshold at 0.8 and then aboveThreshold at
                // 0.2, and the clusters left become rivers.
                AgglomerativeClusterer.setMergeMode(2);

                ClusterMerge merger = (ClusterMerge) AgglomerativeClusterer.cluster(clusterList);
                if (merger == null) {
                    return;
                }
                ObjectVisitor.log(decodeString(""));
                DList nodes = merger.getSortedNodes();
                DList disjointSets = AgglomerativeClusterer.aboveThreshold(
                        AgglomerativeClusterer.belowThreshold(nodes, 0.8F), 0.2F);

                // Rivers go through three rounds of pairing with the bitmaps and merging, each
                // starting from the previous round's result; the first two rounds are refined and
                // the third is not.
                DList rivers = BORiver.fromClusters(disjointSets);
                riverA = (DList) rivers.clone();
                DList bitmapRivers = BORiver.collectPairs(clusterList);
                riverB = (DList) bitmapRivers.clone();
                DList combined = BORiver.mergeRivers(bitmapRivers, rivers);
                riverC = (DList) combined.clone();
                DList cores = BORiver.refineRivers(combined);
                BORiver.refreshAll(cores);
                riverD = (DList) cores.clone();

                // second pass over the bitmaps, joined with the pruned cores
                DList secondRivers = BORiver.collectPairs(clusterList);
                DList secondCombined = BORiver.mergeRivers(secondRivers, cores);
                DList secondCores = BORiver.refineRivers(secondCombined);

                // third pass, whose result gives the final groups
                DList thirdRivers = BORiver.collectPairs(clusterList);
                DList coalesce = BORiver.mergeRivers(thirdRivers, secondCores);
                DList finalRivers = BORiver.computeSavedStates(coalesce);

                // The static fields receive each stage's list; riverA to riverD, cloned above, are
                // reassigned here to the lists themselves.
                riverList = clusterList;
                hullList = nodes;
                hullSource = disjointSets;
                riverB = bitmapRivers;
                riverC = combined;
                riverD = cores;
                riverE = secondRivers;
                riverA = rivers;
                riverF = secondCombined;
                riverG = secondCores;
                riverCores = thirdRivers;
                riverSet = coalesce;
                finalRiverList = finalRivers;

                DList nodeList = new DList();

                ObjectVisitor.log(decodeString(""));

                // One CompositePart per river of the merged and final lists, each added as a child
                // of its member bitmaps.
                Enumeration ep = PdaUtils.unionCopies(coalesce, finalRivers).elements();
                while (ep.hasMoreElements()) {
                    // one composite part per river, linked to each of its bitmaps
                    BORiver river = (BORiver) ep.nextElement();
                    CompositePart wholeBitmap = new CompositePart(river.getMembers(), true);
                    nodeList.add(wholeBitmap);
                    Enumeration eb = wholeBitmap.getSupportItems().elements();
                    while (eb.hasMoreElements()) {
                        ((SceneNode) eb.nextElement()).addChild((RelatedToken) wholeBitmap);
                    }
                }
                canvas.repaintCanvas();
                finished = true;
            } finally {
                ObjectVisitor.disable();
            }
        } catch (Throwable undeclared) {
            // Checked throwables are wrapped in a RuntimeException, while Errors and runtime
            // exceptions pass through unchanged.
            throw rethrow(undeclared);
        }
    }

    /** Hands on a throwable that the clustering code does not declare. */
    private static RuntimeException rethrow(Throwable t) {
        // Returns unchecked exceptions rather than throwing them, so the caller can write throw
        // rethrow(t) and the compiler sees that path end.
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t);
    }

    // Turns the selected ink into bitmap tokens, curves, groups and rivers.
    public void processInk() {
        Logger.log(decodeString(""));
        try {
            if (cancelItem != null) {
                cancelItem.setEnabled(false);
            }
            if (selection2.size() < 1) {
                return;
            }
            // The selection leaves the page before its strokes are handed back, so they return on
            // top, and the strokes then leave the selection.
            removeTokens(selection2);
            canvas.deselectItems(selection2, false);
            flushGroups(selection2);
            Enumeration enumeration = selection2.elements();
            while (enumeration.hasMoreElements()) {
                SceneNode token = (SceneNode) enumeration.nextElement();
                if (token instanceof PenStroke) {
                    addToken(token);
                    canvas.addItem(token);
                    selection2.remove(token);
                }
                if (!(token instanceof BitmapObject)) {
                    Logger.log(new StringBuffer(decodeString(""))
                            .append(token.toString()).toString());
                    continue;
                }
                BitmapObject object = (BitmapObject) token;
                if (!object.getBitmap().isPrepared()) {
                    object.getBitmap().prepare();
                }
            }

            // bitmapCopy is what the ridge segments are built from further down, while bitmap is
            // used to cut out the pieces.
            Bitmap bitmap = BitmapObject.mergeToBitmap(selection2);
            StageTimer.start();
            Bitmap bitmapCopy = bitmap.copy();
            Logger.log(new StringBuffer(decodeString(""))
                    .append(bitmap.toString()).toString());
            StageTimer.lap(decodeString(""));
            // The map's result gives thumbnails and bitmaps, joined in pieces with the bitmaps
            // first, plus curve arrays; both lists are shifted by the merged bitmap's offset.
            Map map = bitmap.toMap();
            MapParameters parameters = new MapParameters();
            DList createdObjects = new DList();
            DList curves = new DList();
            DList components = new DList();
            MapBundle bundle = MapRunner.buildResult((ImageMap) map, parameters);
            DList pieces = bundle.getThumbnails();
            pieces.splice(0, bundle.getBitmaps());
            DList curveArrays = bundle.getCurveArrays();
            GeometryUtils.broadcastOffset(bitmap.getOffsetX(), bitmap.getOffsetY(), pieces);
            GeometryUtils.broadcastOffset(bitmap.getOffsetX(), bitmap.getOffsetY(), curveArrays);
            DList nearPieces = VoronoiRidgeSegment.filterFarBitmaps(pieces);
            StageTimer.lap(decodeString(""));

            Enumeration pieceEnumeration = nearPieces.elements();
            while (pieceEnumeration.hasMoreElements()) {
                // Each near piece becomes a selected token cut out of the merged bitmap.
                Bitmap piece = bitmap.extract((Bitmap) pieceEnumeration.nextElement());
                SceneNode pieceObject = new BitmapObject(piece);
                createdObjects.add(pieceObject);
                components.add(pieceObject);
                pieceObject.setSelfIncluded(true);
                addToken(pieceObject);
                canvas.addItem(pieceObject);
            }
            StageTimer.lap(decodeString(""));

            Enumeration curveEnumeration = curveArrays.elements();
            while (curveEnumeration.hasMoreElements()) {
                CurveArray array = (CurveArray) curveEnumeration.nextElement();
                // Each curve array is drawn to a bitmap, normalized and cut out of the merged
                // bitmap; arrays whose cut is null are skipped.
                Bitmap curveBitmap = array.toBitmap(true);
                curveBitmap.normalize();
                Bitmap extracted = bitmap.extract(curveBitmap);
                if (extracted == null) {
                    continue;
                }
                BitmapObject object = new BitmapObject(extracted);
                canvas.addItem(object);
                CurvilinearObject curve = new CurvilinearObject(array, object);
                object.setCurvilinear(curve);
                createdObjects.add(object);
                object.setSelfIncluded(true);
                addToken(object);
                canvas.addItem(object);
                curves.add(curve);
            }

            DList curveList = curves;
            riverSeeds = curves;
            StageTimer.lap(decodeString(""));
            // Curve ends are linked before closed paths are found, and closed paths before the
            // open curves are processed.
            SimpleEndLink.linkEnds(curveList);
            DList closedPaths = ClosedPathObject.computeClosedPaths(curveList, 0);
            TokenDisplay.closedPaths = closedPaths;
            StageTimer.lap(decodeString(""));
            DList openCurves = TokenDisplay.processTokens(curveList);
            TokenDisplay.openCurves = openCurves;
            DList groups = new DList();
            StageTimer.lap(decodeString(""));
            Logger.log(decodeString(""));

            // One group per closed path whose tokens are not grouped yet.
            Enumeration pathEnumeration = closedPaths.elements();
            while (pathEnumeration.hasMoreElements()) {
                ClosedPathObject object = (ClosedPathObject) pathEnumeration.nextElement();
                DList pathCurves = object.getSupportList();
                if (pathCurves != null && pathCurves.size() > 0) {
                    DList members = CurvilinearObject.collectBitmapObjects(pathCurves);
                    // findGroup sorts members in place, so each new group is made from a sorted
                    // copy.
                    if (findGroup(members) == null) {
                        CompositePart group = new CompositePart((DList) members.clone(),
                                true);
                        group.setOwner(object);
                        Logger.log(new StringBuffer(decodeString(""))
                                .append(group.toString())
                                .append(decodeString(""))
                                .append(members.size())
                                .append(decodeString(""))
                                .append(object.toString()).toString());
                        Enumeration memberEnumeration = members.elements();
                        while (memberEnumeration.hasMoreElements()) {
                            ((SceneNode) memberEnumeration.nextElement())
                                    .addChild(group);
                        }
                        groups.add(group);
                    }
                }
            }

            // One group per open curve whose tokens are not grouped yet.
            Logger.log(decodeString(""));
            Enumeration openEnumeration = openCurves.elements();
            while (openEnumeration.hasMoreElements()) {
                CurvilinearObject object = (CurvilinearObject) openEnumeration.nextElement();
                DList linkedCurves = object.getSupportItems();
                if (linkedCurves != null && linkedCurves.size() > 0) {
                    DList members = CurvilinearObject.collectBitmapObjects(linkedCurves);
                    if (findGroup(members) == null) {
                        CompositePart group = new CompositePart((DList) members.clone(),
                                true);
                        group.setOwner(object);
                        Logger.log(new StringBuffer(decodeString(""))
                                .append(group.toString())
                                .append(decodeString(""))
                                .append(members.size())
                                .append(decodeString(""))
                                .append(object.toString()).toString());
                        Enumeration memberEnumeration = members.elements();
                        while (memberEnumeration.hasMoreElements()) {
                            ((SceneNode) memberEnumeration.nextElement())
                                    .addChild(group);
                        }
                        groups.add(group);
                    }
                }
            }

            TokenDisplay.groups = groups;
            StageTimer.lap(decodeString(""));
            StageTimer.lap(decodeString(""));
            DList componentList = components;
            VoronoiRidgeSegment.setInfluence(5.0F);
            // Here the ridges come from the copy of the merged bitmap, and the list buildSegments
            // returns is stored directly.
            ridgeList = VoronoiRidgeSegment.buildSegments(bitmapCopy, componentList);
            StageTimer.lap(decodeString(""));
            BitmapObject.updateAll(componentList);
            StageTimer.lap(new String(new StringBuffer(decodeString(""))
                    .append(componentList.size()).toString()));
            AgglomerativeClusterer.setMergeMode(2);
            ClusterMerge root = (ClusterMerge) AgglomerativeClusterer.cluster(componentList);
            if (root == null) {
                return;
            }
            StageTimer.lap(decodeString(""));
            DList sortedNodes = root.getSortedNodes();
            DList clusters = AgglomerativeClusterer.aboveThreshold(AgglomerativeClusterer.belowThreshold(sortedNodes,
                    0.8F), 0.2F);
            // The same three rounds of river merging as in clusterStrokes.
            DList rivers = BORiver.fromClusters(clusters);
            DList firstRivers = BORiver.collectPairs(componentList);
            DList firstCombined = BORiver.mergeRivers(firstRivers, rivers);
            DList firstReduced = BORiver.refineRivers(firstCombined);
            BORiver.refreshAll(firstReduced);
            DList secondRivers = BORiver.collectPairs(componentList);
            DList secondCombined = BORiver.mergeRivers(secondRivers, firstReduced);
            DList secondReduced = BORiver.refineRivers(secondCombined);
            DList thirdRivers = BORiver.collectPairs(componentList);
            DList thirdCombined = BORiver.mergeRivers(thirdRivers, secondReduced);
            DList selectedRivers = BORiver.computeSavedStates(thirdCombined);
            riverList = componentList;
            hullList = sortedNodes;
            hullSource = clusters;
            riverA = rivers;
            riverB = firstRivers;
            riverC = firstCombined;
            riverD = firstReduced;
            riverE = secondRivers;
            riverA = rivers;
            riverF = secondCombined;
            riverG = secondReduced;
            riverCores = thirdRivers;
            riverSet = thirdCombined;
            finalRiverList = selectedRivers;
            DList riverGroups = new DList();
            StageTimer.lap(decodeString(""));

            Enumeration riverEnumeration = PdaUtils.unionCopies(thirdCombined,
                    selectedRivers).elements();
            while (riverEnumeration.hasMoreElements()) {
                BORiver river = (BORiver) riverEnumeration.nextElement();
                CompositePart group = new CompositePart(river.getMembers(),
                        true);
                // Each river group is owned by its river and added as a child of its members.
                group.setOwner(river);
                riverGroups.add(group);
                Enumeration supportEnumeration = group.getSupportItems().elements();
                while (supportEnumeration.hasMoreElements()) {
                    ((SceneNode) supportEnumeration.nextElement())
                            .addChild(group);
                }
            }
            canvas.repaintCanvas();
            finished = true;
        } finally {
            // The stage timer stops however the method ends.
            StageTimer.stop();
        }
    }

    /**
     * Puts the text pane, created if needed, on the editor's canvas container and returns it.
     */
    public RichTextPane showCanvas() {
        getEditor().getFrame();
        Container container = getEditor().getCanvas();
        createCanvas();
        container.add(canvas2);
        container.validate();
        return canvas2;
    }

    /**
     * Makes the pane once and registers it as the editor of text objects; later calls keep it.
     */
    public void createCanvas() {
        if (canvas2 == null) {
            canvas2 = new RichTextPane(this, 0);
            canvas2.setOpaque(false);
            TextStringBitmapObject.setEditor(canvas2);
        }
    }

    /**
     * Takes a font family. While the pane is visible it restyles the pane; otherwise it applies
     * the family to each selected text object and keeps it as the default only when nothing was
     * changed or the user picks the first option. The objects keep the new family even when the
     * default is not changed.
     */
    public void setText(String fontFamily) {
        boolean changed = false;
        int answer = 1;
        if (textLocked) {
            return;
        }
        if (canvas2 == null) {
            showCanvas();
            // A newly made pane is hidden at once, so the visibility check below goes on to the
            // selection.
            canvas2.setVisible(false);
            canvas2.enablePan();
        }
        if (canvas2 != null && canvas2.isVisible()) {
            canvas2.applyFontFamily(fontFamily);
            this.fontFamily = fontFamily;
            return;
        }
        new DList();
        Enumeration enumeration = selection2.elements();
        while (enumeration.hasMoreElements()) {
            SceneNode token = (SceneNode) enumeration.nextElement();
            if (token instanceof TextStringBitmapObject) {
                ((TextStringBitmapObject) token).setText(fontFamily);
                changed = true;
            }
        }
        // When selected text objects were changed, the new value is kept only after confirmation.
        if (changed) {
            answer = JOptionPane.showConfirmDialog(getEditor(),
                    decodeString(""),
                    decodeString(""), 0);
        }
        if (!changed || answer == 0) {
            this.fontFamily = fontFamily;
        }
        canvas.repaintCanvas();
    }

	/**
	 * Same flow as setText for the size: a visible pane gets the size times the zoom, so size 12
	 * at zoom 1.5 gives 18; otherwise selected text objects are resized and the default is kept
	 * after confirmation.
	 */
	public void setFontSize(int size) {
		boolean invert = ScanScribeController.inverted;

		if (textLocked)
			return;

		if (canvas2 == null) {
			showCanvas();
			canvas2.setVisible(false);
			canvas2.enablePan();
		}

		if (canvas2 != null && canvas2.isVisible()) {
			canvas2.setMode((int) (size * view.getZoom()));
			fontSize = size;
			defaultSize = size;
			return;
		}

		new DList();
		Enumeration enumer = selection2.elements();
		boolean prompt = false;
		int response = JOptionPane.YES_OPTION;

		boolean skipCheck = invert;

		while (skipCheck || enumer.hasMoreElements()) {
			skipCheck = false;
			SceneNode next = (SceneNode) enumer.nextElement();
			if (next instanceof TextStringBitmapObject) {
				TextStringBitmapObject txt = (TextStringBitmapObject) next;
				do {
					txt.setSize(size);
				} while (invert);
				prompt = true;
			}
		}

		if (prompt)
			response = JOptionPane.showConfirmDialog(getEditor(), decodeString(""),
					decodeString(""), JOptionPane.YES_NO_OPTION);
		if (!prompt || response == JOptionPane.YES_OPTION)
			defaultSize = size;

		canvas.repaintCanvas();
	}

	/**
	 * Same flow for the colour, but strokes in the selection are recoloured too, and they also
	 * lead to the confirmation.
	 */
	public void setFontColor(String imageName) {
		boolean invert = ScanScribeController.inverted;

		Color c = ColorTable.colorForName(imageName);

		if (textLocked)
			return;

		if (canvas2 == null) {
			showCanvas();
			canvas2.setVisible(false);
			canvas2.enablePan();
		}

		if (canvas2 != null && canvas2.isVisible()) {
			canvas2.applyForeground(ColorTable.colorForName(imageName));
			colorName = imageName;
			return;
		}

		new DList();
		Enumeration enumer = selection2.elements();
		boolean prompt = false;
		int response = JOptionPane.YES_OPTION;

		boolean skipCheck = invert;

		while (skipCheck || enumer.hasMoreElements()) {
			skipCheck = false;
			SceneNode next = (SceneNode) enumer.nextElement();
			boolean isText = next instanceof TextStringBitmapObject;
			while (true) {
				if (isText) {
					((TextStringBitmapObject) next).setColor(imageName);
					prompt = true;
					if (!invert)
						break;
				}
				if (!(next instanceof PenStroke))
					break;
				((PenStroke) next).setColor(c);
				isText = true;
				if (!invert) {
					prompt = true;
					break;
				}
			}
		}

		if (prompt)
			response = JOptionPane.showConfirmDialog(getEditor(), decodeString(""),
					decodeString(""), JOptionPane.YES_NO_OPTION);
		if (!prompt || response == JOptionPane.YES_OPTION)
			colorName = imageName;

		canvas.repaintCanvas();
	}

	public void startEditing() {
		// 0xFFFF stands for no first character: beginEdit then does not move the caret past a
		// typed character.
		beginEdit((char) 0xFFFF);
	}

	/**
	 * Opens the text pane for the selection and sets cursor for apply. A single text object is
	 * edited in place (0); a single bitmap or stroke, or several tokens, are to be replaced by the
	 * typed text (2); any other single token, or an empty selection, starts new text (1).
	 * Positions and sizes go to the pane in device units, page values times the zoom.
	 */
	public void beginEdit(final char firstChar) {
		boolean invert = ScanScribeController.inverted;

		DList s = getSelection();

		if (s.size() == 1) {
			Object child = s.at(0);
			if (child instanceof TextStringBitmapObject) {
				TextStringBitmapObject item = (TextStringBitmapObject) child;
				editingText = item;
				cursor = 0;
				RichTextPane pad = showCanvas();
				StyledText st = item.getStyle();
				pad.setStyledDocument(pad.toDocument(st, firstChar));
				fontSize = item.getStyle().getFontSize();
				pad.setLocationScaled(
						((int) (item.getBitmap().getX() * view.getZoom())),
						((int) (item.getBitmap().getY() * view.getZoom())), view.getZoom());
				pad.setMode((int) (fontSize * view.getZoom()));
				pad.setFontFamily(item.getStyle().getFontFamily());
				pad.setTextColor(new Color(item.getStyle().getColor()));
				// Example: with existing text "abc" and a typed first character, the caret goes to
				// 4, after that character.
				pad.setCaretPosition(st.text.length() + (firstChar != 0xFFFF ? 1 : 0));
				// textLocked is set around the control updates, so setText, setFontSize and
				// setFontColor return at once if these updates reach them.
				textLocked = true;
				customizer.fontCombo
						.setSelectedItem(item.getStyle().getFontFamily());
				setSizeText(new Integer(item.getStyle().getFontSize()).toString());
				String colorName = ColorTable.nameForRgb(item.getStyle().getColor());
				customizer.fontface.setSelectedItem(colorName);
				textLocked = false;
				// The text object is taken off the canvas while the pane shows it; apply adds it
				// back.
				getEditor().deselectItem(item);
				pad.setScale(view.getZoom());
				pad.setVisible(true);
				pad.disablePan();
				PdaUtils.invokeOnEventThread(pad);
				canvas.getToolBar().add(customizer.colorSelectButton);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else if (child instanceof BitmapObject) {
				BitmapObject item = (BitmapObject) child;
				editingToken = item;
				editingTokens = null;
				cursor = 2;
				RichTextPane pan = showCanvas();
				if (useBounds) {
					// The bounding-box height becomes the font size; with inverted set the default
					// replaces it.
					fontSize = (int) item.getBoundingBox().getHeight();
					if (invert)
						fontSize = defaultSize;
				} else
					fontSize = defaultSize;
				pan.setLocationScaled(
						((int) (item.red() * view.getZoom())),
						((int) (item.green() * view.getZoom())), view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				textLocked = true;

				setSizeText(new Integer(fontSize).toString());

				textLocked = false;

				canvas.getToolBar().add(customizer.colorSelectButton);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else if (child instanceof PenStroke) {
				editingToken = (SceneNode) child;
				cursor = 2;
				RichTextPane pan = showCanvas();
				fontSize = defaultSize;
				// The pane goes at the unit point, 4 pixels left and one font size up.
				pan.setLocationScaled(getUnitX() - 4, getUnitY() - fontSize,
						view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				canvas.getToolBar().add(customizer.colorSelectButton);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else {
				Logger.log(new StringBuffer(decodeString("")).append(child.toString())
						.append(decodeString("")).toString());
				cursor = 1;
				RichTextPane pan = showCanvas();
				fontSize = defaultSize;
				pan.setLocationScaled(getUnitX() - 4, getUnitY() - fontSize,
						view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				canvas.getToolBar().add(customizer.colorSelectButton);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			}
		} else if (s.size() == 0) {
			cursor = 1;
			RichTextPane pan = showCanvas();

			fontSize = defaultSize;
			pan.setLocationScaled(getUnitX() - 4, getUnitY() - fontSize,
					view.getZoom());
			pan.setDocument(pan.createCharDocument(firstChar,
					(int) (fontSize * view.getZoom())));
			if (firstChar != 0xFFFF)
				pan.setCaretPosition(1);
			pan.setFontFamily(fontFamily);
			pan.setTextColor(ColorTable.colorForName(colorName));
			pan.setMode((int) (fontSize * view.getZoom()));
			pan.setScale(view.getZoom());
			pan.setVisible(true);
			pan.disablePan();

			PdaUtils.invokeOnEventThread(pan);

			canvas.getToolBar().add(customizer.colorSelectButton);
			canvas.getToolBar().revalidate();
			canvas.repaint();
			return;
		}
		editingTokens = (DList) s.clone();
		editingToken = null;
		cursor = 2;
		BoundingBoxDelegate bbd = GeometryUtils.boundingBoxOf(s);
		RichTextPane pan = showCanvas();
		// Token heights set the font size only after a clustering run has finished.
		if (useBounds && finished) {
			fontSize = BoundingBoxDelegate.maxHeight(s);
			if (invert)
				fontSize = defaultSize;
		} else
			fontSize = defaultSize;
		pan.setLocationScaled((int) (bbd.red() * view.getZoom()),
				(int) (bbd.green() * view.getZoom()), view.getZoom());
		pan.setDocument(pan
				.createCharDocument(firstChar, (int) (fontSize * view.getZoom())));
		if (firstChar != 0xFFFF)
			pan.setCaretPosition(1);
		pan.setFontFamily(fontFamily);
		pan.setTextColor(ColorTable.colorForName(colorName));
		pan.setMode((int) (fontSize * view.getZoom()));
		pan.setScale(view.getZoom());
		pan.setVisible(true);
		pan.disablePan();

		PdaUtils.invokeOnEventThread(pan);

		textLocked = true;
		setSizeText(new Integer(fontSize).toString());
		textLocked = false;

		canvas.getToolBar().add(customizer.colorSelectButton);
		canvas.getToolBar().revalidate();
		canvas.repaint();

	}

	/**
	 * Does nothing while the pane is hidden; canvas2 must already exist.
	 */
	public void commitEditor(boolean dropFocus) {
		if (canvas2.isVisible()) {
			canvas2.enablePan();
			apply(canvas2, dropFocus);
		}
	}

	public void setBold(boolean bold) {
		// Changes the pane's current style; apply resets bold, italic and underline before
		// rendering.
		StyleConstants.setBold(canvas2.getCurrentStyle(), bold);
	}

	public void setItalic(boolean italic) {
		StyleConstants.setItalic(canvas2.getCurrentStyle(), italic);
	}

	public void setUnderline(boolean underline) {
		StyleConstants.setUnderline(canvas2.getCurrentStyle(), underline);
	}

	/**
	 * Closes the edit pane and turns its text into page content according to cursor. With
	 * offerTokenChange false the text is dropped and an edited text object simply returns to the
	 * canvas. Otherwise cursor 0 updates the text object in place when the rendered bitmap is
	 * larger than 1 by 1, and cuts it through commitWithHandle when it is not; cursor 1 adds a new
	 * text object at the pane's place; cursor 2 replaces the edited tokens with a new text object
	 * linked to them. Text that is empty, a lone newline, or renders under 4 pixels in either
	 * direction adds nothing.
	 */
	public void apply(Glyph glyph, final boolean offerTokenChange) {
		boolean invert = ScanScribeController.inverted;

		float fudgeX = 0.0f, fudgeY = 0.0f;

		setBold(false);
		setItalic(false);
		setUnderline(false);
		glyph.setVisible(false);
		getEditor().getCanvas().requestFocus();
		// The pane goes back to the page font size, not the zoomed size used while editing.
		glyph.setMode(fontSize);
		RichTextPane pan = (RichTextPane) glyph;
		StyledText st = glyph.getToken();
		st.setFontSize(fontSize);
		pan.setStyledDocument(pan.toDocument(st));
		Style s = pan.getCurrentStyle();
		StyleConstants.setFontFamily(s, st.getFontFamily());
		StyleConstants.setFontSize(s, st.getFontSize());
		StyleConstants.setForeground(s, new Color(st.getColor()));
		textLocked = true;
		customizer.fontCombo.setSelectedItem(fontFamily);
		setSizeText(new Integer(defaultSize).toString());
		customizer.fontface.setSelectedItem(colorName);
		canvas.getToolBar().remove(customizer.colorSelectButton);
		canvas.getToolBar().revalidate();
		canvas.repaint();
		textLocked = false;
		if (offerTokenChange == false) {
			if (cursor == 0) {
				getEditor().addItem(editingText);
			}
			clearSelection();
			refreshWrappers();
			return;
		}
		Bitmap bm = glyph.getBitmap();
		StyledText wordy = glyph.getToken();
		if (cursor == 0) {
			if (bm != null && bm.getHeight() > 1 && bm.getWidth() > 1) {
				bm.setPosition(editingText.red(), editingText.green());
				editingText.setBitmapAndStyle(bm, wordy);

				getEditor().addItem(editingText);
				if (invert == false) {
					clearSelection();
					refreshWrappers();
					return;
				}
			}
			DList list = new DList();
			list.add(editingText);
			commitWithHandle(list, true, null, false);
			new DList();
			if (invert == false) {
				clearSelection();
				refreshWrappers();
				return;
			}
		}
		if (cursor == 1) {
			if (wordy.text != null && wordy.text.length() > 0 && !wordy.text.equals("\n")) {
				Bitmap wbm;
				if (bm == null || bm.getWidth() < 4 || bm.getHeight() < 4) {
					wbm = null;
				} else
					wbm = bm;

				if (wbm == null) {
					clearSelection();
					refreshWrappers();
					return;
				}
				TextStringBitmapObject word = new TextStringBitmapObject(wbm, wordy);
				java.awt.Point rel = glyph.getLocation();
				word
						.addPoint((float) rel.x / view.getZoom() + 4,
								(float) rel.y / view.getZoom() + 4);
				word.setSelfIncluded(true);
				getEditor().addItem(word);

				addToken(word);
				clearSelection();
				refreshWrappers();
				return;
			}
		} else if (cursor == 2) {
			if (wordy.text != null && wordy.text.length() > 0 && !wordy.text.equals("\n")) {
				Bitmap wbm;
				if (bm == null || bm.getWidth() < 4 || bm.getHeight() < 4) {
					wbm = null;
				} else
					wbm = bm;

				if (wbm == null) {
					clearSelection();
					refreshWrappers();
					return;
				}
				TextStringBitmapObject word = new TextStringBitmapObject(wbm, wordy);
				placement: {
					if (editingTokens != null) {
						BoundingBoxDelegate ref = BoundingBoxDelegate.union(editingTokens);
						// The word is shifted by the difference between the replaced tokens' red
						// and green values and its own, plus 4: 100 and 0 give a shift of 104.
						fudgeX = ref.red() - word.red() + 4;
						fudgeY = ref.green() - word.green() + 4;
						ungroupCurrent();
						if (anchorToken != null) {
							// The group of the replaced tokens is bound and linked to the word as
							// an alternative interpretation.
							anchorToken.bindParts();
							AlternativeFormalityRelatedInterpretation.link(anchorToken, word);
							if (!invert)
								break placement;
						}
						Logger
								.log(new StringBuffer(decodeString("")).append(
										editingTokens.size()).append(decodeString(""))
										.append(word.toString()).append(
												decodeString("")).toString());
						if (!invert)
							break placement;
					}
					if (editingToken != null) {
						fudgeX = editingToken.red() - word.red() + 4;
						fudgeY = editingToken.green() - word.green() + 4;
						AlternativeFormalityRelatedInterpretation.link(editingToken, word);
						editingTokens = new DList();
						editingTokens.add(editingToken);
						editingToken = null;
					}
				}
				word.addPoint(fudgeX, fudgeY);

				word.setSelfIncluded(true);

				GroupCommand handles[] = new GroupCommand[1];

				// The replaced tokens leave the page through commitWithHandle without touching the
				// clipboard; its command comes back in handles[0] and is put into the GroupEdit
				// that adds the word.
				commitWithHandle(editingTokens, false,
						handles, true);

				DList redo = new DList();
				redo.add(word);

				GroupEdit edit = new GroupEdit(redo, handles[0], this);
				commandHistory.recordEdit(edit);

				editingTokens = null;

				new DList();
				getEditor().addItem(word);

				addToken(word);
			}
		}
		clearSelection();
		refreshWrappers();
	}

	/**
	 * Shows the default family, size and colour in the controls, with textLocked set meanwhile.
	 */
	public void refreshFontControls() {
		textLocked = true;
		customizer.fontCombo.setSelectedItem(fontFamily);
		setSizeText(new Integer(defaultSize).toString());
		customizer.fontface.setSelectedItem(colorName);
		textLocked = false;
	}

	/**
	 * Editability is switched off for the call and then put back as it was.
	 */
	public void setSizeText(String str) {
		boolean eflag = customizer.fontsizeChoice.isEditable();
		customizer.fontsizeChoice.setEditable(false);
		customizer.fontsizeChoice.setSelectedItem(str);
		customizer.fontsizeChoice.setEditable(eflag);
	}

	/**
	 * Only text objects change the controls; other tokens leave them as they are.
	 */
	public void updateControlsFor(SceneNode thing) {
		if (thing instanceof TextStringBitmapObject) {
			TextStringBitmapObject sobj = (TextStringBitmapObject) thing;
			textLocked = true;
			customizer.fontCombo.setSelectedItem(sobj.getStyle().getFontFamily());
			setSizeText(new Integer(sobj.getStyle().getFontSize()).toString());
			String colorName = ColorTable.nameForRgb(sobj.getStyle().getColor());
			customizer.fontface.setSelectedItem(colorName);
			textLocked = false;
		}
	}

	/**
	 * Classifies a relation by its exact class, so subclasses do not match: one class gives 1,
	 * three others and any unknown class give 0, and -1 when a named class cannot be loaded.
	 */
	public int typeOf(RelatedToken select) {
		try {
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 1;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			return 0;
		} catch (ClassNotFoundException cnfe) {
			Logger.log(new StringBuffer(decodeString("")).append(select.toString())
					.toString());
			return -1;
		}
	}

	/**
	 * Switches the selection to its alternative interpretation of the given kind. If the
	 * selection's group has one, the group's members are swapped for it; otherwise each selected
	 * token's first interpretation of that kind replaces the token, and a group interpretation
	 * brings in the group's members. The swap changes the page, the canvas and the selection, and
	 * it is recorded as one GroupEdit.
	 */
	public void selectByKind(int kind) {
		boolean invert = ScanScribeController.inverted;

		DList removed = new DList();
		DList added = new DList();

		boolean foundFormal = false;
		CompositePart formal = findGroup(selection2);

		if (formal != null) {
			RelatedToken foundIf = formal.getAlternativeFormality();
			if (foundIf != null && kind == typeOf(foundIf)) {
				removed = PdaUtils.unionCopies(removed, formal.getSupportItems());
				added.add(foundIf);
				foundFormal = true;
			}
		}
		if (foundFormal == false) {
			Enumeration enumer = selection2.elements();
			boolean skipCheck = invert;

			while (skipCheck || enumer.hasMoreElements()) {
				skipCheck = false;
				RelatedToken key = (SceneNode) enumer.nextElement();
				OrderedSet links = key.findRelationsOfType(decodeString(""));
				if (links == null)
					continue;

				Enumeration e = links.elements();
				// only the first relation of each token is looked at
				if (e.hasMoreElements()) {
					AlternativeFormalityRelatedInterpretation afr = (AlternativeFormalityRelatedInterpretation) e
							.nextElement();
					RelatedToken other = afr.getSecond();
					if (kind == typeOf(other)) {
						if (other instanceof CompositePart) {
							CompositePart og = (CompositePart) other;
							removed.add(key);
							added = PdaUtils.unionCopies(added, og.getSupportItems());
							if (!invert)
								continue;
						}
						if (other instanceof SceneNode) {
							removed.add(key);
							added.add(other);
						}
					}
				}
			}
		}

		canvas.deselectItems(removed, false);
		removeTokens(removed);

		canvas.selectItems(added, false);
		addTokens(added);
		deselectTokens(removed);
		addAllToSelection(added);

		GroupCommand gcommandUndo = new GroupCommand(removed, null, this);

		DList uteDo = new DList();
		uteDo.add(gcommandUndo);

		GroupEdit edit = new GroupEdit(added, uteDo, this);
		commandHistory.recordEdit(edit);

	}

	// Reports which formality types occur in the selection:
	// index 0 is set for type 1, index 1 for type 0.
	public boolean[] checkFormality() {
		boolean inv=ScanScribeController.inverted;
		
		boolean[] x = new boolean[2];
		
		// A group of the whole selection with an interpretation settles the answer, and the single
		// tokens are not checked.
		RelatedToken t=findGroup(selection2);
		if(t!=null) {
			RelatedToken a=t.getAlternativeFormality();
			if(a!=null) {
				int ti=typeOf(a);
				if(ti==1)
				{
					x[0]=true;
					if(!inv) {
						return x;
					}
				}
				
				if(ti==0)
				{
					x[1]=true;
				}
				
				return x;
			}
		}
		
		boolean skipCheck = inv;
		for (Enumeration x2 = selection2.elements(); skipCheck || x2.hasMoreElements(); skipCheck = false) {
			Object t2 = x2.nextElement();
			
			while (true) {
				OrderedSet a = ((RelatedToken) t2).findRelationsOfType(decodeString(""));
				if (a == null) {
					break;
				}
				
				Enumeration y = a.elements();
				t2 = y;
				if (!inv) {
					// only the first interpretation of each token is considered
					if (y.hasMoreElements()) {
						AlternativeFormalityRelatedInterpretation interp = (AlternativeFormalityRelatedInterpretation) y.nextElement();
						int ti=typeOf(interp.getSecond());
						if(ti==1)
						{
							x[0]=true;
						}
						
						if(ti==0)
						{
							x[1]=true;
						}
					}
					break;
				}
			}
		}
		
		return x;
	}

	  /**
	   * Asks for a note on the token in a dialog prefilled with its secondary text, if it has one;
	   * cancelling changes nothing. An existing kind-0 text token gets the new text; otherwise a
	   * new one is linked to the token through a MetadataLink.
	   */
	  public void addTextMetadata(RelatedToken selectedScribeToken)
	  {
		  boolean inv=ScanScribeController.inverted;
		  
	         String note=null; 
	         String caption = null;
	         String message = null;
	         
	         getView().repaint();
	         
	         selectedScribeToken.findRelationsOfType(decodeString(""));
	         	       	         
	         TextToken txtToken = TextToken.findTokenOfKind(selectedScribeToken, 0);
	         note = TextToken.findSecondaryText(selectedScribeToken);
	         TextInputDialog dlg;
	         if (note != null) {
	        	 Logger.log(new StringBuffer(decodeString("")).append(note).toString());
	        	 
		         dlg=new TextInputDialog(decodeString(""), true,note);
		         if (inv) {
		        	 dlg=new TextInputDialog(decodeString(""),true);
		         }
	         }else {
	        	 dlg=new TextInputDialog(decodeString(""),true);
	         }
		
	         dlg.setVisible(true);
	         
	         if(dlg.isCancelled()) return;
	         			
	         note = dlg.getText();
	         clearSelection2();
 	 						
	         Logger.log(new StringBuffer(decodeString("")).append(dlg.toString()).append(decodeString("")).append(note).toString());
	         if (txtToken != null) {
	        	 txtToken.setText(note);
	        	 if (!inv) return;
	         }
	         
	         TextToken textToken = new TextToken(0, note);
	         selectedScribeToken.addRelation(new MetadataLink(selectedScribeToken, textToken));
	     }
    
	  /**
	   * Same as addTextMetadata for the label: kind 1, the primary text, and the answer is
	   * trimmed.
	   */
	  public void addLabelMetadata(RelatedToken selectedScribeToken)  {
		  boolean inv=ScanScribeController.inverted;
		    	 
		     String note=null;
		     String caption = null;
		     String message = null;
		     
		     getView().repaint();
		     
		     selectedScribeToken.findRelationsOfType(decodeString(""));

		   	 TextToken textToken = TextToken.findTokenOfKind(selectedScribeToken, 1);
		   	 note = TextToken.findPrimaryText(selectedScribeToken);
		   	 TextInputDialog dlg;
		   	 if (note != null)
		   	 {
		   		 Logger.log(new StringBuffer(decodeString("")).append(note).toString());
		   		 
		   		 dlg=new TextInputDialog(decodeString(""),true,note);
		   		 if (inv) {
		   			 dlg=new TextInputDialog(decodeString(""),true);
		   		 }
		   	 }else{
		   		 dlg=new TextInputDialog(decodeString(""),true);
		   	 }
		   	 dlg.setVisible(true);
		   	 if(dlg.isCancelled()) return;
		   	 
		   	 note = dlg.getText().trim();
		   	 clearSelection2();
		   	 
		   	 Logger.log(new StringBuffer(decodeString("")).append(dlg.toString()).append(decodeString("")).append(note).toString());
		   	 
		   	 if (textToken != null) {
		   		 textToken.setText(note);
		   		 if (!inv) return;
		   	 }
		   	 
		   	 TextToken labelToken = new TextToken(1, note);
		   	 selectedScribeToken.addRelation(new MetadataLink(selectedScribeToken, labelToken));
	     }
     

    // XORs each character with a key that repeats every five characters;
    // the first character is always processed.
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int len = ac.length;
        int i = 0;
        do
        {
            int j;
            // Example: index 7 uses 7 % 5 = 2, the third key value.
            switch(i % 5)
            {
            case 0:
                j = 7;
                break;

            case 1:
                j = 29;
                break;

            case 2:
                j = 115;
                break;

            case 3:
                j = 79;
                break;

            default:
                j = 28;
                break;
            }
            // XOR is its own inverse, so running the result through again gives back the input.
            ac[i] = (char)(ac[i] ^ j);
            i++;
        } while(i < len);

        return new String(ac);
    }
}
