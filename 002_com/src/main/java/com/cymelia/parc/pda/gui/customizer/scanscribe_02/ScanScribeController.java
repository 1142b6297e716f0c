package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaMask;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Graphic;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapRestoreCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupEdit;
import com.cymelia.parc.pda.measure.Measurable;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.Pathed;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.PickableToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.Token;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.TokenGroup;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ScanScribeController extends ListHandler implements Adjustable {
	PageEditorPanel canvas;
	DrawingCanvas view;
	public zzzziCustomizer customizer;
	public int mode5 = 0;
	public boolean snapToGrid = true;
	public boolean showHandles = true;
	public boolean autoScroll = false;
	public JCheckBoxMenuItem gridCheckItem = null;
	public JCheckBoxMenuItem handlesCheckItem = null;
	public JCheckBoxMenuItem scrollCheckItem = null;
	public JCheckBoxMenuItem cropCheckItem = null;
	public JMenuItem resetMenuItem = null;
	protected boolean autoCropRight = false;
	protected boolean autoCropLeft = false;
	public boolean selectable = true;
	public boolean canEdit = true;
	public boolean dirty = false;
	public boolean locked2 = false;
	public boolean locked3 = false;
	public boolean autoFit = false;
	public Cursor savedCursor;
	public Cursor currentCursor;
	public static int counter;
	public int pendingOp;
	public int count2;
	private BoundingBoxDelegate bounds;
	public float scaleFactor = 3.0F;
	public int unitX;
	public int unitY;
	public int dragMode;
	public int gridX;
	public int count;
	public int hitIndex;
	private boolean suspended;
	private boolean hovering;
	private boolean locked;
	public String color = decode("");
	public String extraText = decode("");
	public int cluster = 2;
	public DList workList;
	public CallbackHandler callback;
	public AlphaMask mask = null;
	public String nameText = null;
	public BitmapObject currentBitmap;
	public BitmapObject previousBitmap;
	public static BitmapObject sharedBitmap;
	public BoundingBoxDelegate selectionBounds;
	public DList tokens = null;
	public DList selection2 = new DList();
	public DList extraTokens;
	public DList otherTokens;
	public DList addedTokens = new DList();
	public DList overlayTokens = new DList();
	public Token currentToken = null;
	public TokenGroup activeGroup = null;
	public TokenGroup lastGroup = null;
	public DList groups = new DList();
	public SimpleRectangleGraphicObject selectionRect;
	public int handleIndex;
	public Path lassoPath;
	public Path tracePath;
	public Polygon polygon;
	public float startX;
	public float startY;
	public int dragX;
	public int dragY;
	public int anchorIndex;
	public int marginBottom;
	public float lowX;
	public float lowY;
	public float highX;
	public float highY;
	public Point boundingBox;
	public Point[] points;
	public int pointCount;
	public static DList allLines;
	public DList lineList;
	public DList edgeList;
	public RotateScaleDragRectangle.RSDragRectangleElement dragElement;
	public boolean rotateScaleEnabled = false;
	public RotateScaleDragRectangle dragRectangle = null;
	public boolean dragging = false;
	public float ratioHigh = 0.6F;
	public float ratioLow = 0.4F;
	public boolean adjusting = false;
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
	public static DList hullList;
	public static DList hullSource;
	public DList hullTokens = null;
	public static DList riverSeeds;
	public transient RichTextPane textEditor = null;
	public boolean highlightEnabled = true;
	public int cursor;
	public TextStringBitmapObject editingText;
	Token editingToken;
	DList editingTokens;
	public String editString;
	public int editIndex;
	public String strokeColorName;
	public int strokeStyle;
	public boolean editing = false;
	public CommandHistory commandHistory;
	public ScanScribeMouseHandler mouseHandler;
	public ScanScribeMouseHandler2 mouseHandler2;
	public static boolean debug;

	public ScanScribeController(PageEditorPanel
		canvas, zzzziCustomizer customizer) {
		this.canvas = canvas;
		view = canvas.getCanvas();
		canvas.register(this);
		this.customizer = customizer;
	}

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

	public zzzziCustomizer getCustomizer() {
		return customizer;
	}

	public void showWaitCursor() {
		savedCursor = view.getCurrentCursor();
		currentCursor = view.waitCursor;
		view.applyCursor(view.waitCursor);
	}

	public void restoreCursor() {
		currentCursor = view.defaultCursor;
		view.applyCursor(savedCursor);
	}

	public int getState() {
		return counter;
	}

	public void setState(int state) {
		boolean debugMode = debug;
		cleanup: {
			switch (state) {
				case 0:
					break;
				case 5:
					pendingOp = counter;
					customizer.modeIndicator.setBackground(Color.pink);
					counter = 5;
					if (!debugMode) {
						return;
					}
					// fall through
				case 11:
					customizer.modeIndicator.setBackground(Color.red);
					counter = 11;
					if (!debugMode) {
						return;
					}
					break;
				default:
					break cleanup;
			}
			// Leaving the current state: undo what it put on screen
			switch (counter) {
				case 1: {
					if (lassoPath != null) {
						canvas.eraseGraphic(lassoPath, false);
					}
					if (selectionRect != null) {
						canvas.eraseGraphic(selectionRect, false);
					}
					canvas.redraw();
					if (!debugMode) {
						break;
					}
				}
				case 7: {
					if (tracePath != null) {
						canvas.eraseGraphic(tracePath, true);
					}
					canvas.getToolArea().remove(customizer.drawToolbar);
					canvas.getToolArea().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.redraw();
					if (!debugMode) {
						break;
					}
				}
				case 2:
				case 6:
				case 9: {
					selection2 = new DList();
					canvas.setHighlight(false);
					unselectGroup();
					setCurrentToken((Token) null);
					resetEditing();
					canvas.redraw();
					if (!debugMode) {
						break;
					}
				}
				case 8: {
					finishEditing(true);
					if (!debugMode) {
						break;
					}
				}
				case 5:
				case 11: {
					customizer.modeIndicator.setBackground(Color.lightGray);
					if (!debugMode) {
						break;
					}
				}
				case 4: {
					canvas.getToolArea().remove(customizer.scaleToolbar);
					canvas.getToolArea().revalidate();
					canvas.repaint();
					if (!debugMode) {
						break;
					}
				}
				case 12: {
					if (polygon != null) {
						canvas.eraseGraphic(polygon, true);
					}
					canvas.getToolArea().remove(customizer.drawToolbar);
					canvas.getToolArea().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.redraw();
					if (!debugMode) {
						break;
					}
				}
				case 14:
				case 15: {
					if (polygon != null) {
						canvas.eraseGraphic(polygon, true);
					}
					canvas.getToolArea().remove(customizer.polygonToolbar);
					canvas.getToolArea().remove(customizer.polygonPalette);
					canvas.getToolArea().revalidate();
					mouseHandler.strokeCount = 0;
					mouseHandler.subState = 0;
					canvas.getToolArea().repaint();
					canvas.redraw();
					break;
				}
				default:
					break;
			}
		}
		switch (counter) {
			case 5:
			case 11:
				customizer.modeIndicator.setBackground(Color.lightGray);
				break;
			default:
				break;
		}
		counter = state;
	}

	public void setCount2(int count2) {
		this.count2 = count2;
	}

	public void showScaleTools() {
		int current = getState();
		switch (current) {
			case 0:
				break;
			case 8:
				finishEditing(true);
				break;
			case 2:
			case 6:
			case 9:
				clearSelection();
				unselectGroup();
				setCurrentToken((Token) null);
				resetEditing();
				break;
			case 4:
				Logger.tick((new StringBuffer(decode(""))).append(current).toString());
				break;
			case 7:
				if (tracePath != null) {
					canvas.eraseGraphic(tracePath, true);
				}
				canvas.getToolArea().remove(customizer.drawToolbar);
				canvas.getToolArea().revalidate();
				mouseHandler.strokeCount = 0;
				mouseHandler.subState = 0;
				canvas.redraw();
				break;
			default:
				break;
		}
		setState(4);

		setCount2(3);
		canvas.getToolArea().add(customizer.scaleToolbar);
		canvas.getToolArea().revalidate();
		canvas.repaint();
	}

	public void hideScaleTools() {
		canvas.getToolArea().remove(customizer.scaleToolbar);
		canvas.getToolArea().revalidate();
		canvas.repaint();
		setState(0);
	}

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

	protected String getStatePath() {
		return (String.valueOf(canvas.getBasePath())) + (System.getProperty(decode("")))
			+ (decode(""));
	}

	public void save() {
		writeSettings();
	}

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
			JOptionPane.showMessageDialog(canvas, (decode("") + e));
		}
	}

	public void loadSettings() {
		boolean debugMode = debug;
		
		String filename = getStatePath();
		File f = new File(filename);
		
		if (f.canRead() && f.isFile()) {
			try {
				FileInputStream fs = new FileInputStream(filename);

				ObjectInputStream is = new ObjectInputStream(fs);
				DList states = (DList) is.readObject();

				fs.close();
				
				Enumeration element = states.elements();
				
				mode5 = ((Integer) element.nextElement()).intValue();
				
				switch (mode5) {
					case 0: {
						customizer.modeZeroItem.setSelected(true);
						if (!debugMode) {
							break;
						}
					}
					case 1: {
						customizer.modeOneItem.setSelected(true);
						if (!debugMode) {
							break;
						}
					}
					case 2: {
						customizer.modeTwoItem.setSelected(true);
					}
				}
				snapToGrid = ((Boolean) element.nextElement()).booleanValue();
				customizer.snapToGridItem.setSelected(snapToGrid);
				showHandles = ((Boolean) element.nextElement()).booleanValue();
				customizer.showHandlesItem.setSelected(showHandles);
				autoScroll = ((Boolean) element.nextElement()).booleanValue();
				customizer.autoScrollItem.setSelected(autoScroll);
				autoCropRight = ((Boolean) element.nextElement()).booleanValue();
				customizer.autoCropRightItem.setSelected(autoCropRight);
				
				autoCropLeft = ((Boolean) element.nextElement()).booleanValue();
				customizer.autoCropLeftItem.setSelected(autoCropLeft);

				if (element.hasMoreElements()) {
					rotateScaleEnabled = ((Boolean) element.nextElement()).booleanValue();
					customizer.rotateScaleItem.setSelected(rotateScaleEnabled);
					
					highlightEnabled = ((Boolean) element.nextElement()).booleanValue();
					customizer.highlightItem.setSelected(highlightEnabled);

					dirty = ((Boolean) element.nextElement()).booleanValue();
					locked2 = ((Boolean) element.nextElement()).booleanValue();
				}
				
				if (element.hasMoreElements()) {
					locked3 = ((Boolean) element.nextElement()).booleanValue();
					canEdit = ((Boolean) element.nextElement()).booleanValue();
					customizer.canEditItem.setSelected(canEdit);
				}
				if (element.hasMoreElements()) {
					setBitmapDepth(((Integer) element.nextElement()).intValue());
				}
				if(element.hasMoreElements()) {
					autoFit = ((Boolean) element.nextElement()).booleanValue();
					customizer.autoFitItem.setSelected(autoFit);
				}
			}

			catch (Exception e) {
				JOptionPane.showMessageDialog(canvas, (decode("") + e));
				e.printStackTrace();
			}
		}
	}

	public void setBitmapDepth(int depth) {
		Logger.tick((new StringBuffer(decode(""))).append(depth).toString());
		Bitmap.setDepth(depth);
		String depthString = new String((new StringBuffer(decode(""))).append(depth).toString());
		customizer.depthField.setText(depthString);
		customizer.depthLabel.setText(depthString);
	}

	public void setOption(boolean b) {
		Bitmap.setGlobalOption(b);
		customizer.globalOptionItem.setSelected(b);
		customizer.globalOptionToggle.setSelected(b);
	}

	public void setScaleFactor(float k) {
		scaleFactor = k;
	}

	public void scaleSelectedBitmap() {
		boolean debugMode = debug;
		
		float scale = scaleFactor;

		// Negative factors shrink: -n maps to 1 / (1 + n)
		if (scaleFactor < 0.0F) {
			scale = 1.0F / (1.0F - scaleFactor);
			if (debugMode) {
				scale = scaleFactor;
			}
		}

		BitmapObject bo;

		pick: {
			if (selection2.size() == 1) {
				Token token = (Token) selection2.at(0);

				if (!(token instanceof BitmapObject)) {
					Logger.tick(decode(""));
					JOptionPane.showMessageDialog(canvas, decode(""));
					return;
				}
				bo = (BitmapObject) token;
				if (!debugMode) {
					break pick;
				}
			}
			if (selection2.size() > 1) {
				Logger.tick(decode(""));
				JOptionPane.showMessageDialog(canvas, decode(""));
				return;
			}
			if (tokens.size() != 1) {
				Logger.tick(decode(""));
				TokenDisplay.displayList(tokens);
				JOptionPane.showMessageDialog(canvas, decode(""));
				return;
			}
			Token token = (Token) tokens.at(0);

			if (!(token instanceof BitmapObject)) {
				Logger.tick(decode(""));
				JOptionPane.showMessageDialog(canvas, decode(""));
				return;
			}
			bo = (BitmapObject) token;
		}

		Bitmap bitmap = bo.getBitmap();

		BitmapRestoreCommand brc = new BitmapRestoreCommand(bitmap, scale, this);

		commandHistory.recordEdit(brc);

		try {
			ObjectVisitor.enable();
			ObjectVisitor.log(decode(""));

			int priorityLevel = PdaUtils.boostThreadPriority();

			try {
				bitmap.scale(scale);
			} finally {
				PdaUtils.setThreadPriority(priorityLevel);
			}
		} finally {
			ObjectVisitor.disable();
		}

		canvas.redraw();
	}

	public final void setUnitX(int x) {
		unitX = x;
	}

	public final int getUnitX() {
		return unitX;
	}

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

	public PickableToken findTokenAt(float x, float y) {
		PickableToken token = findTokenIn(x, y, tokens);

		if (token != null) {
			return token;
		} else {
			return findTokenIn(x, y, overlayTokens);
		}
	}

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
	public PickableToken findTokenIn(float x, float y, DList source) {
		boolean debugMode = debug;

		float nearestX = 0.0F;
		float nearestY = 0.0F;
		float nearestW = 0.0F;
		float nearestH = 0.0F;
		float nearestDistance = 1.0E7F;
		PickableToken nearestToken = null;

		float maxZoom = view.getMaxZoom();

		if (source == null) {
			return null;
		}

		DList copy = (DList) (source.clone());

		copy.reverse();

		Enumeration elements = copy.elements();

		while (elements.hasMoreElements()) {
			Graphic t = (Graphic) (elements.nextElement());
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

					if (GeometryUtils.isPointInBox(tx, ty, b.getMaxX() - 1.0F, b.getMaxY() - 1.0F, x, y)
						&& ((AlphaMask) b.getMask()).getAlpha((int) (x - tx), (int) (y - ty)) != 0) {
						return bo;
					}
					break;
				}
				if (!(t instanceof Pathed)) {
					break;
				}
				float distance = ((Measurable) t).measure((int) x, (int) y);
				float tolerance = maxZoom / view.getZoom();

				result = distance < tolerance ? -1 : distance == tolerance ? 0 : 1;

				if (!debugMode) {
					if ((result < 0) && (distance < nearestDistance)) {
						nearestDistance = distance;
						nearestToken = (PickableToken) t;
					}
					break;
				}
			}
		}

		return nearestToken;
	}
}
