/*
 * Hosts one drawing document in a Swing panel. A vertical split holds an optional script console
 * under a horizontal split of a text pane and a scrolling DrawingCanvas, with a toolbar and rulers
 * attached. Document state is a DList of items plus a PageRangeMap of long flags per item; edits
 * change these, mark the document dirty and repaint the affected canvas region scaled by the
 * canvas zoom. A static list of open panels shares one clipboard, spreads undo and tracing state,
 * and decides when quitting ends the JVM. Opening and saving pick one of three formats by path
 * suffix: a RufDocument, an ordered token list that openFile must read in exactly the order
 * saveFile writes it, or a raster image. A script interpreter running on its own thread sees the
 * panel and its items as variables.
 */
package com.cymelia.parc.pda.gui;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PathLists;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.handlers.ToolbarActionListener;
import com.cymelia.parc.pda.gui.listeners.ActionListenerChain;
import com.cymelia.parc.pda.inspect.FieldReader;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.graphics.GroupNode;
import com.cymelia.parc.pda.graphics.RufBlob;
import com.cymelia.parc.pda.graphics.RufDocument;
import com.cymelia.parc.pda.graphics.RufGroupNode;
import com.cymelia.parc.pda.graphics.RufStroke;
import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.tokens.BitmapScanner;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ClipboardHelper;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.render.ObjectVisitor;

import shell.InterpreterTask;
import shell.console.ConsolePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/** Contains the items of the drawing, the toolbar, the drawing canvas
 and an optional script console.

 Keeps a PageRangeMap that associates long integer flags with the
 items, so that flag summaries can be answered while the selection
 is hidden.
 */

@SuppressWarnings({"SynchronizeOnNonFinalField", "unchecked", "rawtypes", "deprecation"})
public class PageEditorPanel extends JPanel {
    public final long formatVersion = 1L;

    private JSplitPane mainSplit;
    private JSplitPane sideSplit;
    private JScrollPane editorScroll;
    private JEditorPane textEditor;
    public JScrollPane canvasScroll;
    public DrawingCanvas canvas;

    public RulerComponent columnRuler;
    public RulerComponent rowRuler;
    private JButton cornerButton;

    private JToolBar toolBar;
    private JComboBox zoomBox;
    private JButton firstButton;
    private JButton secondButton;
    private JButton thirdButton;

    // Set only when initToolBar builds the default toolbar; its three buttons and the zoom box
    // share this one listener chain.
    private ActionListenerChain toolBarListener;

    // Null when initLayout decides not to show a console; then no interpreter is started and
    // setRedirected returns without doing anything.
    private ConsolePane consolePane;
    private PdaWindow frame;
    // These three hold the System streams captured in startInterpreter before any redirection, so
    // setRedirected(false) can put them back.
    private InputStream savedIn;
    private PrintStream savedOut;
    private PrintStream savedErr;
    // Null without a console, in which case getScriptVariable returns null and setScriptVariable
    // does nothing.
    private InterpreterTask interpreter;
    private Thread interpreterThread;


    // The document's free items in drawing order. replaceItems swaps in a different list object,
    // so a reference taken earlier from getItems no longer tracks the document after that.
    protected DList items = new DList();

    // When non-null, its members are dropped by withoutFiltered and so are skipped by hit testing
    // in findItemAt and itemsInRect; null means nothing is filtered.
    protected DList filterItems = null;

    /**
     Set to true when the document has changed and is not saved.
     */
    protected boolean dirty = false;

    /**
     The name of the current document. Set to null if document has not
     been saved yet.
     */
    protected String fileName;

    /**
     Object handles file dialog chores.
     */
    public FileChooserDialog fileDialog;

    // Per-item long flag ranges. clearFlags and toggleFlags remove an item from the panel once its
    // last mapping here is gone, and removeItem drops the item's mapping.
    protected PageRangeMap selectionHistory = new PageRangeMap();

    public PageLayoutDialog zoomer;

    private ListHandler listener = null;

    // Defaults to a ListDumpFunction bound to this panel; setCombiner can replace it.
    protected BinaryFunction combiner = new ListDumpFunction(this);


    protected boolean statusFlag = false;

    // Each constructor call adds its panel here; confirmQuit and quit remove it, and the JVM exits
    // when the list becomes empty. setClipboard, insertItems and setCompression walk it to update
    // every open panel.
    protected static DList instances = new DList();
    // Static, so all panels paste from the same list.
    protected static DList clipboard;

    protected boolean smoothing = true;

    protected boolean scripting;
    protected boolean redirected;

    protected String baseTitle = decode("");
    protected String subTitle = "";

    // Read and incremented by nextId, so the first generated id uses 1.
    public int counter = 1;
    // Static cache filled on the first getBasePath call and shared by every panel afterwards.
    private static String basePath = null;


    static final long serialVersionUID = 661699779925705053L;

    public PageLayoutDialog getZoomer() {
        return zoomer;
    }

    public void setListener(ListHandler newListener) {
        listener = newListener;
    }


    public ListHandler getListener() {
        return listener;
    }

    public static DList getClipboard() {
        return clipboard;
    }


    /** Sets the shared clipboard, updates the paste state of every open
     * panel and copies the items to the system clipboard.
     @see #insertItems(DList)
     */

    public void setClipboard(DList items) {
        // The clipboard is static, so this replaces the pasted content for every panel, and each
        // panel's undo state follows whether the new list has anything in it.
        clipboard = items;
        Enumeration enum1 = instances.elements();
        boolean filled = clipboard != null && !clipboard.isEmpty();
        while (enum1.hasMoreElements()) {
            PageEditorPanel dr = (PageEditorPanel) enum1.nextElement();
            dr.setUndoEnabled(filled);
        }

        // The same items then go to the system clipboard; after a successful export insertItems
        // turns undo on for every panel again.
        insertItems(items);
    }

    /**
     Copies items to the system clipboard, so that they can be
     pasted into other programs.
     */

    public void insertItems(DList items) {
        // A null or empty list exports nothing and leaves every panel's state as it is.
        if (items != null && !items.isEmpty()) {
            // A lone text object is exported as a two-part array: the bitmap in clipboard form,
            // then the text of its style.
            if (items.size() == 1 && items.at(0) instanceof TextStringBitmapObject) {
                TextStringBitmapObject tstring = (TextStringBitmapObject) items.at(0);
                Object[] array = new Object[2];
                array[0] = tstring.getBitmap().toClipboardForm();
                array[1] = tstring.getStyle().text;
                if (!ClipboardHelper.setClipboardContents(array)) {
                    return;
                }
            } else {
                // Anything else is exported as an image of the items' union bounds. For bounds
                // with left 10.2, top 5, width 20.1 and height 7, the image starts at (10, 5) and
                // is 21 by 7, since the origin is truncated and the size rounded up. A null
                // bounding box exports nothing.
                BoundingBoxDelegate bboxTmp = GeometryUtils.boundingBoxOf(items);
                if (bboxTmp == null) return;
                if (!ClipboardHelper.setClipboardImage(canvas.renderImage((int) bboxTmp.red(), (int) bboxTmp.green(),
                        (int) FloatMath.ceil(bboxTmp.getWidth()), (int) FloatMath.ceil(bboxTmp.getHeight()),
                        true, items))) {
                    return;
                }
            }
            // This is reached only when the export reported success; a failed export returns early
            // without touching undo state.
            Enumeration enum1 = instances.elements();
            while (enum1.hasMoreElements()) {
                ((PageEditorPanel) enum1.nextElement()).setUndoEnabled(true);
            }
        }
    }


    // Works as a cut: each item leaves this panel's list and the removed items become the shared
    // clipboard. Unlike removeItem, it leaves the selection history and canvas selection
    // untouched, and it repaints the whole canvas.
    public void removeItems(DList items) {
        Enumeration enum1 = items.elements();
        while (enum1.hasMoreElements()) {
            this.items.remove(enum1.nextElement());
        }
        setClipboard(items);
        canvas.repaint();
    }

    // Converts a rectangle given in canvas pixels to document units by dividing by the zoom, then
    // paints it as a closed path. At zoom 2, a rectangle at (10, 20) sized 30 by 40 becomes
    // corners (5, 10), (20, 10), (20, 30) and (5, 30).
    public void addRectangle(Rectangle rect) {
        DList il = new DList();
        float factor = canvas.getZoom();
        float x = rect.x / factor;
        float y = rect.y / factor;
        float w = rect.width / factor;
        float h = rect.height / factor;
        il.add(new Point(x, y));
        il.add(new Point(x + w, y));
        il.add(new Point(x + w, y + h));
        il.add(new Point(x, y + h));
        addPath(new Path(il));
    }

    // Same conversion as addRectangle, but the resulting path erases instead of paints.
    public void subtractRectangle(Rectangle rect) {
        DList il = new DList();
        float factor = canvas.getZoom();
        float x = rect.x / factor;
        float y = rect.y / factor;
        float w = rect.width / factor;
        float h = rect.height / factor;
        il.add(new Point(x, y));
        il.add(new Point(x + w, y));
        il.add(new Point(x + w, y + h));
        il.add(new Point(x, y + h));
        erasePath(new Path(il));
    }


    public void addPath(Path path) {
        applyPath(path, false);
    }

    public void erasePath(Path path) {
        applyPath(path, true);
    }

    // Runs the path's rasterised bitmap over every overlapping scannable item and gathers the
    // resulting nodes into morphed. These become the shared clipboard, and only the path's box is
    // repainted.
    protected void applyPath(Path path, boolean erase) {
        DList morphed = new DList();
        DList deselect = new DList();

        BoundsHolder bbox = path.boundingBox();
        Enumeration elems = items.elements();

        // Priority is raised for the scan and restored in the finally block, even if a scan
        // throws.
        int oldPriority = PdaUtils.boostThreadPriority();
        try {
            Bitmap painter = Bitmap.fromPath(path);
            while (elems.hasMoreElements()) {
                Node2 item = (Node2) elems.nextElement();
                // Items that are not BitmapScanner, or whose overlap test against the path's box
                // returns 0, are skipped without scanning.
                if (!(item instanceof BitmapScanner) || item.overlaps(bbox) == 0) {
                    continue;
                }
                DList unchanged;
                // Erasing uses scanForward and painting uses scanBackward; a null result adds
                // nothing.
                if (erase) {
                    unchanged = ((BitmapScanner) item).scanForward(painter);
                } else {
                    unchanged = ((BitmapScanner) item).scanBackward(painter);
                }
                if (unchanged != null) {
                    // When erasing, an item that is still in its own result list is queued so it
                    // can be removed from the panel afterwards.
                    if (erase && unchanged.contains(item)) {
                        deselect.add(item);
                    }
                    // splice(0, …) puts each item's results in front of those already collected.
                    morphed.splice(0, unchanged);
                }
            }
        } finally {
            PdaUtils.setThreadPriority(oldPriority);
        }

        // Repaint is off here because the single region repaint below covers the path's box.
        deselectItems(deselect, false);
        setClipboard(morphed);
        float factor = canvas.getZoom();
        // The box is padded by 4 document units before scaling. For a box from (10, 20) to (30,
        // 40) at zoom 2, the repaint is at (20, 40) and 48 by 48 pixels.
        canvas.repaint((int) FloatMath.floor(bbox.red() * factor), (int) FloatMath.floor(bbox.green() * factor),
                (int) FloatMath.ceil((bbox.blue() - bbox.red() + 4.0F) * factor),
                (int) FloatMath.ceil((bbox.alpha() - bbox.green() + 4.0F) * factor));
    }


    /** Puts the items at the front of the item list, selects them
     * and grows the canvas so that they fit.
     */

    public void sendToBack(DList items) {
        // pushFront in iteration order reverses the inserted run: pushing [a, b] onto [x] gives
        // [b, a, x], so the last given item ends up first.
        Enumeration enum1 = items.elements();
        while (enum1.hasMoreElements()) {
            this.items.pushFront(enum1.nextElement());
        }
        // The inserted items become the canvas selection and are passed to the listener, when one
        // is set.
        canvas.setSelection(items);
        if (listener != null) {
            listener.processList(items);
        }

        // The canvas is then grown to the rounded-up right and bottom of the items' union bounds.
        BoundingBoxDelegate bbox = BoundingBoxDelegate.union(items);
        canvas.growTo((int) Math.ceil(bbox.blue()), (int) Math.ceil(bbox.alpha()));
        canvas.repaint();
    }

    // Forwards to the frame's setActive; setClipboard and insertItems call this on every panel.
    public void setUndoEnabled(boolean active) {
        frame.setActive(active);
    }

    public void setRedoEnabled(boolean active) {
        frame.setRedoEnabled(active);
    }

    // Delegates to PageRangeMap.containsValue for this item and flag value.
    public boolean hasFlags(Node2 item, long flags) {
        return selectionHistory.containsValue(item, flags);
    }

    /** Stores flags for a node; a selected node without a previous
     * mapping first gets an empty one.
     */

    public void setFlags(Node2 node, long clearMask, long changed) {
        // A selected item with no mapping first gets a (0, 0) entry so that addFlags has one to
        // merge into. A zero clearMask overwrites the mapping with putValue and returns; any other
        // mask merges through addFlags.
        if (clearMask != 0L && isSelected(node) && !hasFlag(node)) {
            selectionHistory.putValue(node, 0L, 0L);
        }
        if (clearMask == 0L) {
            selectionHistory.putValue(node, clearMask, changed);
            return;
        }
        selectionHistory.addFlags(node, clearMask, changed);
    }

    public void replaceFlags(Node2 item, long value, long index) {
        // Same seeding as setFlags, but the stored value is always overwritten with putValue.
        if (value != 0L && isSelected(item) && !hasFlag(item)) {
            selectionHistory.putValue(item, 0L, 0L);
        }
        selectionHistory.putValue(item, value, index);
    }

    /** Removes flags from the item; an item left without any mapping
     * is removed from the panel.
     @return true if the item was removed
     */

    public boolean clearFlags(Node2 item, long flag) {
        // After the removal, an item with no mapping left is removed from the panel without
        // repaint, and true is returned.
        selectionHistory.removeFlags(item, flag);
        if (!hasFlag(item)) {
            removeItem(item, false);
            return true;
        }
        return false;
    }


    public boolean toggleFlags(Node2 item, long flag) {
        // Uses removeValue rather than removeFlags; the removal of an item left without any
        // mapping is the same as in clearFlags.
        selectionHistory.removeValue(item, flag);
        if (!hasFlag(item)) {
            removeItem(item, false);
            return true;
        }
        return false;
    }

    public long[] getFlagArray(Node2 item) {
        return selectionHistory.getRange(item);
    }

    public boolean hasFlag(Node2 item) {
        return selectionHistory.containsKey(item);
    }


    /**
     Return the internal selection history used for colors
     and such.
     */

    public PageRangeMap getSelectionHistory() {
        return selectionHistory;
    }

    public void setSelectionHistory(PageRangeMap history) {
        selectionHistory = history;
    }

    public PdaWindow getFrame() {
        return frame;
    }

    public FileChooserDialog getFileDialog() {
        return fileDialog;
    }

    public DrawingCanvas getCanvas() {
        return canvas;
    }

    // Finds the frame's customizer whose class is exactly the named class, so a subclass does not
    // match. Returns null for frames that are neither IWApplicationCustom nor CustomizableApplet,
    // when nothing matches, or when the class cannot be loaded, which is also logged.
    public ToolbarAddon findPanel(String tag) {
        PdaWindow window = getFrame();
        SList list;
        if (window instanceof IWApplicationCustom) {
            list = ((IWApplicationCustom) getFrame()).getCustomizers();
        } else {
            if (!(window instanceof CustomizableApplet)) {
                return null;
            }
            list = ((CustomizableApplet) getFrame()).getCustomizers();
        }
        try {
            Class target = Class.forName(tag);
            Enumeration enum1 = list.elements();
            while (enum1.hasMoreElements()) {
                ToolbarAddon e = (ToolbarAddon) enum1.nextElement();
                if (e.getClass().equals(target)) {
                    return e;
                }
            }
            return null;
        } catch (ClassNotFoundException ex) {
            Logger.log(decode("") + tag);
        }
        return null;
    }


    // Synchronized on the panel, like the zoom and view methods below.
    public synchronized JViewport getCanvasViewport() {
        return canvasScroll.getViewport();
    }


    public JToolBar getToolBar() {
        return toolBar;
    }

    public DList getItems() {
        return items;
    }


    // The new list is rebound as a script variable so scripts see it, then the panel repaints. The
    // selection history is kept, so entries for items no longer in the list stay in it.
    public void replaceItems(DList items) {
        this.items = items;
        setScriptVariable(decode(""), this.items);
        repaint();
    }

    /** Delete all values from the selection history and
     * delete all the free items.
     */

    public void clearAll() {
        // Clears the existing list in place rather than replacing it, so the script variable bound
        // to it stays valid.
        items.clear();
        canvas.setSelection((DList) null);
        selectionHistory.clear();
        canvas.repaint();
    }


    public void updateTitle() {
        // Concatenates baseTitle, the file name or a fixed text when no file is set, a space and
        // subTitle.
        frame.setTitle(baseTitle + ((fileName == null) ? decode("") : fileName) + " " + subTitle);
    }


    public final void setStatus(int offset, int length) {
        // Joins the two numbers with a fixed separator text and hands the result to the frame's
        // status display.
        String result = offset + decode("") + length;
        frame.setStatus(result);
    }


    public void setBaseTitle(String value) {
        baseTitle = value;
    }

    public void setSubTitle(String value) {
        subTitle = value;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        updateTitle();
    }

    public String getFileName() {
        return fileName;
    }

    public final void setStatusPair(int offset, int length) {
        setStatus(offset, length);
    }

    // Adds without a duplicate check, unlike addItemMaybeSelect and addItemIfAbsent, and always
    // marks the document dirty.
    public void addItem(Node2 item) {
        items.add(item);
        setDirty(true);
        repaintItem(item);
    }

    /** Add an item to those in my set unless it is already there.
     @param item the item to add
     @param repaint whether to repaint the item
     */

    public void addItemMaybeSelect(Node2 item, boolean repaint) {
        // The document is marked dirty even when the item was already present.
        if (!items.contains(item)) {
            items.add(item);
        }
        setDirty(true);
        if (repaint) {
            repaintItem(item);
        }
    }

    /**
     Adds the given items to my set and repaints the area they cover.
     */

    public void selectItems(DList items, boolean repaint) {
        Enumeration enum1 = items.elements();
        float factor = canvas.getZoom();
        // Starting bounds that the min and max updates below pull toward the items' real edges.
        BoundingBoxDelegate bbox = new BoundingBoxDelegate(10000, 100000, -10000, -100000);
        while (enum1.hasMoreElements()) {
            // Items are cast to SceneNode to read their edges, so every element must be one.
            SceneNode item = (SceneNode) enum1.nextElement();
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
            bbox.setLeft(FloatMath.min(bbox.red(), item.red()));
            bbox.setTop(FloatMath.min(bbox.green(), item.green()));
            bbox.setRight(FloatMath.max(bbox.blue(), item.blue()));
            bbox.setBottom(FloatMath.max(bbox.alpha(), item.alpha()));
        }
        // The document is marked dirty even if every item was already present; the repaint
        // rectangle is scaled by the current zoom.
        setDirty(true);
        canvas.repaint((int) (bbox.red() * factor), (int) (bbox.green() * factor), (int) (bbox.blue() * factor),
                (int) (bbox.alpha() * factor));
    }

    // Means membership in the panel's item list, not in the canvas selection.
    public boolean isSelected(Node2 item) {
        return items.contains(item);
    }

    /** Add an item to those in my set, only if it is not
     * already in my set.
     * @return true if the item is added here; false if the item has
     * previously been inserted
     */

    public boolean addItemIfAbsent(Node2 item, boolean repaint) {
        // Only a newly added item marks the document dirty or gets repainted.
        if (!items.contains(item)) {
            items.add(item);
            setDirty(true);
            if (repaint) {
                repaintItem(item);
            }
            return true;
        }
        return false;
    }

    public void deselectItem(Node2 item) {
        removeItem(item, true);
    }

    /** Remove an item from the set of free items I contain.
     Does not check that the item exists in my set.
     */

    public void removeItem(Node2 item, boolean repaint) {
        // A null item is ignored. The history entry and canvas selection are cleared whether or
        // not the item was in the list, but the dirty flag and repaint happen only when the list
        // removal counted at least one.
        if (item == null) return;
        int removed = items.remove(item);
        selectionHistory.remove(item);
        canvas.removeFromSelection(item);
        if (removed > 0) {
            setDirty(true);
            if (repaint) {
                repaintItem(item);
            }
        }
    }


    /** Remove items from the set of free items I contain.
     @see #removeItem(Node2,boolean)
     */

    public void deselectItems(DList items, boolean allItems) {
        // The second argument is passed through as removeItem's repaint flag.
        Enumeration enum1 = items.elements();
        while (enum1.hasMoreElements()) {
            removeItem((Node2) enum1.nextElement(), allItems);
        }
    }

    public void repaintCanvas() {
        canvas.repaint();
    }

    public void repaintItem(Node2 item) {
        if (item instanceof BoundsHolder) {
            BoundsHolder bb = (BoundsHolder) item;
            // A left edge at or below -1 is treated as having no usable bounds, so the whole
            // canvas is repainted.
            if (bb.red() <= -1.0F) {
                canvas.repaint();
                return;
            }
            float factor = canvas.getZoom();
            // Pads the bounds by one unit, clamps the left and top at 0, then scales. At zoom 2,
            // bounds from (10, 20) to (30, 50) repaint at (18, 38), sized 42 by 62.
            canvas.repaint((int) (Math.max(0.0F, bb.red() - 1.0F) * factor), (int) (Math.max(0.0F, bb.green() - 1.0F) * factor),
                    (int) ((bb.blue() - bb.red() + 1.0F) * factor), (int) ((bb.alpha() - bb.green() + 1.0F) * factor));
            return;
        }
        canvas.repaint();
    }


    /**
     Return true if the document has changed and is not saved.
     */

    public boolean isDirty() {
        return dirty;
    }

    /**
     Set to true if the document has changed and is not saved.
     @param state the new state
     */

    public void setDirty(boolean state) {
        dirty = state;
    }

    /**
     Retrieve an object from the interpreter.
     */

    public Object getScriptVariable(String name) {
        if (interpreter == null) return null;
        return interpreter.getVariable(name);
    }

    /**
     Save an Object in the interpreter's scratch area.
     Might trash special functionality already stored there.
     */

    public void setScriptVariable(String name, Object value) {
        if (interpreter != null) {
            interpreter.setVariable(name, value);
        }
    }

    // After the interpreter reset, the panel and its items are bound again so scripts keep access
    // to them.
    public void resetSelection() {
        if (interpreter != null) interpreter.reset();
        setScriptVariable(decode(""), this);
        setScriptVariable(decode(""), items);
    }

    /** Posts the text to the console as typed keys, followed by Enter.
     */

    public void typeText(String text) {
        // Null or empty text posts nothing. For "ab" it posts two KEY_TYPED events, then an Enter
        // press and release, all aimed at the view inside the console's viewport, so a console
        // must exist.
        if (text == null) return;
        int length = text.length();
        if (length < 1) return;

        Component target = ((JScrollPane) consolePane).getViewport().getView();
        EventQueue queue =
                Toolkit.getDefaultToolkit().getSystemEventQueue();
        for (int i = 0; i < length; i++) {
            queue.postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, text.charAt(i)));
        }
        queue.postEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        queue.postEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    public BinaryFunction getCombiner() {
        return combiner;
    }

    public void setCombiner(BinaryFunction combiner) {
        this.combiner = combiner;
    }


    public boolean isStatusFlag() {
        return statusFlag;
    }

    public static DList getInstances() {
        return instances;
    }

    public void showObject(Object item) {
        DList list;
        // A DList is shown element by element; any other object is wrapped in a one-element list
        // first.
        if (item instanceof DList) {
            list = (DList) item;
            showItems(list);
            return;
        }
        list = new DList();
        list.add(item);
        showItems(list);
    }

    public void setConsoleText(String text) {
        textEditor.setText(text);
    }

    public void showItems(DList list) {
        // A null list clears the text pane. Otherwise each object is dumped field by field through
        // FieldReader, with a blank line after each.
        if (list == null) {
            setConsoleText("");
            return;
        }
        Enumeration i = list.elements();
        StringWriter swriter = new StringWriter();
        PrintWriter writer = new PrintWriter(swriter, true);
        while (i.hasMoreElements()) {
            Object item = i.nextElement();
            FieldReader.dump(item, writer);
            writer.println();
        }
        setConsoleText(swriter.toString());
    }


    /**
     Create a content pane panel for the given window.
     @param frame the owning window
     @param toolBar the toolbar to use, or null to build a default one
     */

    protected PageEditorPanel(PdaWindow frame, JToolBar toolBar) {
        // The frame is stored first because initLayout inspects its type. The canvas that
        // initLayout creates must exist before the zoom dialog reads its document size and the
        // screen resolution.
        this.frame = frame;
        initLayout(toolBar);
        fileDialog = new FileChooserDialog(this, null);
        instances.add(this);
        zoomer = new PageLayoutDialog(this, canvas.getDocumentWidth(), canvas.getDocumentHeight(), Toolkit.getDefaultToolkit().getScreenResolution());
    }


    private void initLayout(JToolBar toolBar) {
        try {
            // Logging is turned off when a system property or applet parameter says so, and for
            // other frame types it is left as it is.
            if (frame instanceof IWApplicationCustom) {
                if (System.getProperty(decode("")) != null) {
                    Logger.setInstance((Logger) null);
                }
            } else if (frame instanceof CustomizableApplet) {
                String logParm = ((CustomizableApplet) frame).getParameter(decode(""));
                if (logParm == null || logParm.equals(decode(""))) {
                    Logger.setInstance((Logger) null);
                }
            }
        } catch (SecurityException ex) {
            // Being refused access to the property or parameter also turns logging off.
            Logger.setInstance((Logger) null);
        }

        setSize(512, 384);
        setFileName((String) null);

        setLayout(new BorderLayout());
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
        mainSplit.setOneTouchExpandable(true);

        // The console is shown by default; the frame type, a property or an applet parameter can
        // turn it off, and a SecurityException turns it off too.
        boolean showConsole = true;
        try {
            if (frame instanceof IWApplicationCustom) {
                showConsole = System.getProperty(decode("")) == null;
            } else if (frame instanceof CustomizableApplet) {
                String consoleParm = ((CustomizableApplet) frame).getParameter(decode(""));
                if (consoleParm == null || consoleParm.equals(decode(""))) {
                    showConsole = false;
                }
            }
        } catch (SecurityException ex) {
            showConsole = false;
        }
        if (showConsole) {
            consolePane = new ConsolePane();
            mainSplit.setBottomComponent(consolePane);
        }

        sideSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        sideSplit.setOneTouchExpandable(true);

        textEditor = new JEditorPane();
        editorScroll = new JScrollPane(textEditor);

        // The 1024 by 768 starting size matches the ruler lengths that initRulers sets.
        canvas = new DrawingCanvas(this, 1024, 768);
        canvas.setLayout(new AbsoluteLayout());

        canvasScroll = new JScrollPane(canvas);

        mainSplit.setTopComponent(sideSplit);
        try {
            // The text editor is placed on the left only when the property or parameter allows it;
            // otherwise that side of the split stays empty.
            if (frame instanceof IWApplicationCustom) {
                if (System.getProperty(decode("")) == null) {
                    sideSplit.setLeftComponent(editorScroll);
                }
            } else if (frame instanceof CustomizableApplet) {
                String showParm = ((CustomizableApplet) frame).getParameter(decode(""));
                if (showParm != null && showParm.equals(decode(""))) {
                    sideSplit.setLeftComponent(editorScroll);
                }
            }
        } catch (SecurityException ex) {
        }
        sideSplit.setRightComponent(canvasScroll);

        add(mainSplit, decode(""));
        initToolBar(toolBar);

        // Default divider positions; loadState can later overwrite both.
        mainSplit.setDividerLocation(200);
        sideSplit.setDividerLocation(100);
        if (showConsole) {
            // The interpreter needs the console pane for its input and output, so it starts only
            // when one was built.
            startInterpreter();
        }
    }


    // Needs the zoom dialog from the constructor and the canvas. Existing rulers are reused, so a
    // later call after clearRulers puts the same ruler objects back; axis 0 is the column ruler
    // and 1 the row ruler.
    public void initRulers() {
        cornerButton = new JButton();
        cornerButton.setFont(new Font(decode(""), Font.PLAIN, 11));
        cornerButton.setMargin(new Insets(1, 1, 1, 1));
        cornerButton.addActionListener(new TextSyncListener(this));
        if (columnRuler == null) {
            columnRuler = new RulerComponent(0, zoomer.getResolution(), canvas.getZoom());
        }
        columnRuler.setWidth(1024);

        if (rowRuler == null) {
            rowRuler = new RulerComponent(1, zoomer.getResolution(), canvas.getZoom());
        }
        rowRuler.setHeight(768);
        canvasScroll.setRowHeaderView(rowRuler);
        canvasScroll.setColumnHeaderView(columnRuler);
        // The corner button shows the row ruler's unit label, and a TextSyncListener handles its
        // clicks.
        cornerButton.setText(rowRuler.getUnitLabel());

        canvasScroll.setCorner(decode(""), cornerButton);
        canvasScroll.setCorner(decode(""), new BackgroundComponent());
        canvasScroll.setCorner(decode(""), new BackgroundComponent());
    }

    public void clearRulers() {
        // Only detaches the headers; the ruler fields keep their objects.
        canvasScroll.setRowHeaderView(null);
        canvasScroll.setColumnHeaderView(null);
    }


    public void updateRulers(float factor) {
        // A missing ruler is logged rather than created; the other ruler is still updated.
        if (rowRuler != null) {
            rowRuler.setLength(factor);
        } else {
            Logger.log(decode(""));
        }

        if (columnRuler != null) {
            columnRuler.setLength(factor);
            return;
        }
        Logger.log(decode(""));
    }

    private void startInterpreter() {
        // The original System streams are captured before the interpreter exists, so a later
        // setRedirected(false) restores the real ones.
        savedIn = System.in;
        savedOut = System.out;
        savedErr = System.err;
        interpreter = new InterpreterTask(consolePane);
        setScriptVariable(decode(""), getItems());
        setScriptVariable(decode(""), this);
        interpreterThread = new Thread(interpreter, decode(""));
        // Links the canvas renderer to the interpreter thread before it starts; quitting clears
        // this link again.
        ObjectVisitor.setCurrentFor(canvas.getRenderer(), interpreterThread);
        interpreterThread.start();
        // A user config file under the base path is sourced at startup when it is a readable file.
        String userConfigFile = getBasePath() + System.getProperty(decode("")) + decode("");
        File userConfigSpec = new File(userConfigFile);
        if (userConfigSpec.canRead() && userConfigSpec.isFile()) {
            try {
                ((Interpreter) interpreter).source(userConfigFile);
            } catch (Exception ex) {
                String errMsg = ex.getMessage();
                // Cuts the message two characters before a fixed marker. With the marker at index
                // 30, the first 28 characters are kept; without it, indexOf gives -1, the index
                // becomes -3, and the whole message is kept.
                int targetIndex = errMsg.indexOf(decode("")) - 2;
                if (targetIndex >= 0) {
                    errMsg = errMsg.substring(0, targetIndex);
                }
                JOptionPane.showMessageDialog(this, decode("") + userConfigFile + "\n" + errMsg);
            }
        }
    }

    public Thread getInterpreterThread() {
        return interpreterThread;
    }


    private void initToolBar(JToolBar toolBar) {
        // Without a supplied toolbar, a non-floating one is built with three buttons and an
        // editable zoom combo box, all routed through one listener chain.
        if (toolBar == null) {
            this.toolBar = new JToolBar(JToolBar.HORIZONTAL);
            this.toolBar.setFloatable(false);

            toolBarListener =
                    new ActionListenerChain(new ToolbarActionListener(this));

            firstButton = new JButton(decode(""));
            firstButton.setActionCommand(decode(""));
            firstButton.addActionListener(toolBarListener);
            firstButton.setToolTipText(decode(""));
            this.toolBar.add(firstButton);

            secondButton = new JButton(decode(""));
            secondButton.setActionCommand(decode(""));
            secondButton.addActionListener(toolBarListener);
            secondButton.setToolTipText(decode(""));
            this.toolBar.add(secondButton);

            thirdButton = new JButton(decode(""));
            thirdButton.setActionCommand(decode(""));
            thirdButton.addActionListener(toolBarListener);
            thirdButton.setToolTipText(decode(""));
            this.toolBar.add(thirdButton);

            String[] zooms = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
            zoomBox = new JComboBox(zooms);
            zoomBox.setEditable(true);
            // Preselects the fourth of the six zoom entries.
            zoomBox.setSelectedIndex(3);
            zoomBox.setActionCommand(decode(""));
            zoomBox.setToolTipText(decode(""));
            zoomBox.setMaximumSize(new Dimension(75, 50));
            zoomBox.addActionListener(toolBarListener);
            this.toolBar.add(zoomBox);
        } else {
            this.toolBar = toolBar;
        }
        // Either toolbar, built here or supplied, is added to the panel with the same layout
        // constraint.
        add(this.toolBar, decode(""));
    }


    protected void confirmSave(ActionEvent option) {
        // Only a dirty document prompts. On the OS kind that PdaUtils.isOsKindFour tests, the
        // dialog is only shown and nothing is saved; elsewhere choosing the first option, index 0,
        // saves.
        if (isDirty()) {
            if (PdaUtils.isOsKindFour()) {
                JOptionPane.showOptionDialog(this,
                        decode(""),
                        decode(""), 0, 3, null, null, null);
                return;
            }
            if (JOptionPane.showOptionDialog(this, decode(""), decode(""), 0, 3, null, null, null)
                    == 0) {
                saveDocument(option);
            }
        }
    }

    public void newDocument(ActionEvent option) {
        // The save prompt comes before the items are replaced. The selection history is not
        // cleared here.
        confirmSave(option);
        replaceItems(new DList());
        canvas.setSelectedShape((Node2) null);
        setFileName((String) null);
        resetSelection();
        repaint();
    }

    public void onOpen(ActionEvent option) {
        fileDialog.setDialogType(0);
        // The opened path goes to openScript, so only the script suffix is loaded from this
        // dialog.
        if (!fileDialog.openFiltered(decode(""), false)) {
            return;
        }
        openScript(fileDialog.getSelectedPath());
    }


    public void openScript(String path) {
        // An unreadable path shows a message and stops. Only the script suffix is sourced; any
        // other readable path gets a message.
        if (!PdaUtils.isReadableFile(path)) {
            JOptionPane.showMessageDialog(this, decode("") + path + decode(""));
            return;
        }
        if (path.endsWith(decode(""))) {
            try {
                ((Interpreter) interpreter).source(path);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, decode("") + path);
            } catch (EvalError ex) {
                String errMsg = ex.getMessage();
                int targetIndex = errMsg.indexOf(decode("")) - 2;
                if (targetIndex >= 0) {
                    errMsg = errMsg.substring(0, targetIndex);
                }
                JOptionPane.showMessageDialog(this, decode("") + path + " " + errMsg);
            }
            // Reached after I/O and evaluation errors too, so a failed script is still recorded as
            // recent.
            addRecentFile(path);
            return;
        }
        JOptionPane.showMessageDialog(this, decode("") + path);
    }


    public void closeDocument() {
        confirmAndClose(true);
    }


    public void confirmAndClose(boolean promptSave) {
        if (promptSave) {
            confirmSave((ActionEvent) null);
        }

        try {
            // Visitor logging is turned on for the reset and off in the finally block, including
            // the early return when no page bitmap can be made.
            ObjectVisitor.enable();
            ObjectVisitor.log(decode(""));
            Bitmap template = Bitmap.createPage();
            if (template == null) {
                return;
            }
            DList array = new DList();
            array.add(template);
            replaceItems(array);
            if (listener != null) {
                listener.processEntries(nextId(), array);
            }

            // The blank page replaces all items; the canvas grows to the page size, and the
            // document is marked clean and unnamed.
            canvas.growTo(template.getWidth(), template.getHeight());
            setDirty(false);
            setFileName((String) null);
            canvas.setSelectedShape((Node2) null);
        } finally {
            ObjectVisitor.disable();
        }
    }

    public String nextId() {
        // Returns a fixed prefix followed by the counter value before the increment; the first
        // call uses 1 and leaves the counter at 2.
        Integer integer = new Integer(counter);
        counter++;
        return new String(decode("") + integer.toString());
    }

    public void revertDocument(ActionEvent option) {
        // Prompts to save, then opens the chosen file as a new document without a second save
        // prompt.
        confirmSave(option);
        if (!fileDialog.chooseFile(decode(""), false, true)) {
            return;
        }
        openFile(fileDialog.getSelectedPath(), false);
    }

    public void revertWithPrompt(ActionEvent option, boolean clearMemory) {
        // Same as revertDocument, but the save prompt happens only when clearMemory is true.
        if (clearMemory) {
            confirmSave(option);
        }
        if (!fileDialog.chooseFile(decode(""), false, true)) {
            return;
        }
        openFile(fileDialog.getSelectedPath(), false);
    }


    public void openFile(String path, boolean checkSave) {
        // The first check runs before any prompt, so an unreadable path never triggers
        // confirmSave.
        if (!PdaUtils.isReadableFile(path)) {
            JOptionPane.showMessageDialog(this, decode("") + path + decode(""));
            return;
        }
        if (checkSave) {
            confirmSave((ActionEvent) null);
        }

        canvas.setSelectedShape((Node2) null);
        Logger.logMasked(1L, decode("") + path + decode(""));

        try {
            ObjectVisitor.enable();
            ObjectVisitor.log(decode(""));
            // RufDocument route. A load failure is only logged and leaves the current items
            // untouched.
            if (path.endsWith(decode(""))) {
                RufDocument doc = new RufDocument();

                try {
                    doc.load(path);
                } catch (NodeException ex) {
                    Logger.log(decode("") + path);
                    return;
                }

                setFileName(path);
                canvas.setPreferredSize(new Dimension(doc.getWidth(), doc.getHeight()));
                // The list is replaced first, and the document's blobs, strokes, shapes and pages
                // are then appended in that order.
                replaceItems(new DList());
                Enumeration strings;
                if (doc.getBlobs() != null) {
                    strings = doc.getBlobs().elements();
                    while (strings.hasMoreElements()) {
                        items.add(strings.nextElement());
                    }
                }

                if (doc.getStrokes() != null) {
                    strings = doc.getStrokes().elements();
                    while (strings.hasMoreElements()) {
                        items.add(strings.nextElement());
                    }
                }

                if (doc.getShapes() != null) {
                    strings = doc.getShapes().elements();
                    while (strings.hasMoreElements()) {
                        items.add(strings.nextElement());
                    }
                }

                if (doc.getPages() != null) {
                    strings = doc.getPages().elements();
                    while (strings.hasMoreElements()) {
                        items.add(strings.nextElement());
                    }
                }

                setDirty(false);
            } else if (path.endsWith(decode(""))) {
                // Token-list route. Entries are read in saveFile's write order: depth, items,
                // selection history, color map, scripting flag, a namespace only when the flag is
                // true, then width and height.
                try {
                    Enumeration entries = ((SList) PdaUtils.readTokenFile(path)).elements();
                    ((Integer) entries.nextElement()).intValue();
                    DList current = (DList) entries.nextElement();
                    setSelectionHistory((PageRangeMap) entries.nextElement());
                    HashMap bindings = (HashMap) entries.nextElement();
                    canvas.getRenderer().setColorMap(bindings);
                    if ((Boolean) entries.nextElement()) {
                        // Before the interpreter's namespace is swapped, one variable's value is
                        // kept, then put back and the panel rebound, so these survive the swap.
                        Object temp = getScriptVariable(decode(""));
                        NameSpace space = (NameSpace) entries.nextElement();
                        interpreter.setNameSpace(space);
                        setScriptVariable(decode(""), temp);
                        setScriptVariable(decode(""), this);
                    }
                    replaceItems(current);
                    if (listener != null) {
                        listener.processEntries(path, current);
                    }
                    canvas.growTo(((Integer) entries.nextElement()).intValue(), ((Integer) entries.nextElement()).intValue());
                    setDirty(false);
                    setFileName(path);
                } catch (Exception ex) {
                    setDirty(true);
                    setFileName(decode("") + path);
                    JOptionPane.showMessageDialog(this, decode("") + ex);
                    repaint();
                    return;
                }
            } else {
                // Any other suffix is loaded as an image; a null image shows a message and leaves
                // the document unchanged.
                Image srcImage = PdaUtils.loadImage(path);
                if (srcImage == null) {
                    JOptionPane.showMessageDialog(this, decode("") + path);
                    return;
                }
                try {
                    PixelBitmap shape = new PixelBitmap(srcImage);
                    Bitmap img = new Bitmap(shape, 0.0F, 0.0F);
                    // An image with a fully transparent pixel switches the bitmap to mode 2.
                    if (shape.hasFullyTransparentPixel()) {
                        img.setMode(2);
                    }
                    DList array = new DList();
                    array.add(img);
                    replaceItems(array);
                    if (listener != null) {
                        listener.processEntries(path, array);
                    }

                    canvas.growTo(img.getWidth(), img.getHeight());
                    setDirty(false);
                    setFileName(path);
                } catch (Exception ex) {
                    setDirty(true);
                    setFileName(decode("") + path);
                    JOptionPane.showMessageDialog(this, decode("") + ex);
                    repaint();
                    return;
                }
            }
            // Only successful loads reach this point, which logs, records the path as recent and
            // repaints.
            Logger.logMasked(1L, decode("") + path + decode(""));
            addRecentFile(path);
            repaint();
        } finally {
            ObjectVisitor.disable();
        }
    }

    public void saveDocument(ActionEvent option) {
        // Passes the current name, so an unsaved document falls through to the file chooser in
        // saveFile.
        saveFileNoPrompt(fileName);
    }


    public void saveWithPrompt(ActionEvent option, boolean option1) {
        saveFile(fileName, option1);
    }

    public void saveFileNoPrompt(String filePath) {
        saveFile(filePath, false);
    }

    /** Saves the document; asks for a file name when none is given.
     @see #saveDocument(ActionEvent)
     @see #saveAsDocument(ActionEvent)
     */

    public void saveFile(String filePath, boolean promptForReplacement) {
        // With no path, the chooser repeats until the user cancels or picks a supported name. The
        // chosen name is saved through saveFileNoPrompt and the method returns.
        if (filePath == null) {
            while (true) {
                if (!fileDialog.chooseFile(decode(""), true, false)) {
                    return;
                }
                filePath = fileDialog.getSelectedPath();
                if (isSupportedFile(filePath)) {
                    saveFileNoPrompt(filePath);
                    return;
                }
                JOptionPane.showMessageDialog(this,
                        decode("") + filePath + decode(""));
            }
        }
        // When the current fileName is readable, any answer but the first option shows a message
        // and aborts the save.
        if (promptForReplacement && PdaUtils.isReadableFile(fileName) && JOptionPane.showOptionDialog(this,
                new String(decode("") + fileName), decode(""), 0, 3, null, null, null) != 0) {
            JOptionPane.showMessageDialog(this, decode(""));
            return;
        }
        Logger.logMasked(1L, decode("") + filePath + decode(""));

        try {
            ObjectVisitor.enable();
            ObjectVisitor.log(decode(""));

            // Token-list format. The write order must match what openFile reads: depth, items,
            // history, color map, scripting flag, an optional namespace, width, height.
            if (filePath.endsWith(decode(""))) {
                Object savedValue = null;
                try {
                    try {
                        SList gen = new SList();
                        gen.add(new Integer(Node2.getDepth()));
                        gen.add(items);
                        gen.add(selectionHistory);
                        gen.add(canvas.getRenderer().getColorMap());
                        if (isScripting()) {
                            gen.add(new Boolean(true));
                            NameSpace space = interpreter.getNameSpace();
                            // Two script variables are cleared before the namespace is stored so
                            // that it is written without them. The second one's value is kept for
                            // the finally block.
                            setScriptVariable(decode(""), null);
                            savedValue = getScriptVariable(decode(""));
                            setScriptVariable(decode(""), null);
                            gen.add(space);
                        } else {
                            gen.add(new Boolean(false));
                        }

                        gen.add(new Integer(canvas.getDocumentWidth()));
                        gen.add(new Integer(canvas.getDocumentHeight()));
                        PdaUtils.writeObjectFile(gen, filePath);
                        setFileName(filePath);
                        setDirty(false);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, decode("") + ex);
                        ex.printStackTrace();
                        return;
                    }
                } finally {
                    // Runs on success and failure alike, putting the kept value back and rebinding
                    // the panel.
                    if (isScripting()) {
                        setScriptVariable(decode(""), savedValue);
                        setScriptVariable(decode(""), this);
                    }
                }
            } else if (filePath.endsWith(decode(""))) {
                try {
                    RufDocument rdoc = new RufDocument();
                    Enumeration enum1 = items.elements();
                    while (enum1.hasMoreElements()) {
                        Node2 item = (Node2) enum1.nextElement();
                        // Items are sorted into RufDocument strokes, blobs, shapes and pages by
                        // type, checked in that order; items of any other type are not written.
                        if (item instanceof RufStroke) {
                            rdoc.addStroke((RufStroke) item);
                            continue;
                        }
                        if (item instanceof RufBlob) {
                            rdoc.addBlob((RufBlob) item);
                            continue;
                        }
                        if (item instanceof GroupNode) {
                            rdoc.addShape((GroupNode) item);
                            continue;
                        }
                        if (item instanceof RufGroupNode) {
                            rdoc.addPage((RufGroupNode) item);
                        }
                    }
                    // The saved size comes from the canvas preferred size, which the RufDocument
                    // branch of openFile sets on load.
                    Dimension dim = canvas.getPreferredSize();
                    rdoc.setHeight(dim.height);
                    rdoc.setWidth(dim.width);
                    rdoc.save(null, filePath, true);
                    setFileName(filePath);
                    setDirty(false);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, decode("") + ex);
                    return;
                }
            } else {
                // Image route. The path must end in one of the listed suffixes, and four more are
                // accepted only with native image support; otherwise a message is shown.
                if (!filePath.endsWith(decode("")) && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode("")) && !filePath.endsWith(decode(""))
                        && (!PdaUtils.hasNativeImageSupport()
                        || !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode(""))
                        && !filePath.endsWith(decode("")))) {
                    JOptionPane.showMessageDialog(this,
                            decode("") + filePath + decode(""));
                    return;
                }
                try {
                    Logger.logMasked(1L, decode(""));
                    // Renders the whole document into one image, which PdaUtils then writes to the
                    // path.
                    Image image = canvas.createDocumentImage();
                    Logger.logMasked(1L, decode(""));
                    PdaUtils.saveImage(filePath, image);
                    Logger.logMasked(1L, decode(""));
                    setFileName(filePath);
                    setDirty(false);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, decode("") + ex);
                    ex.printStackTrace();
                    return;
                }
            }
            // Only successful saves reach this point and are recorded as recent; every failure
            // branch returns before it.
            Logger.logMasked(1L, decode("") + filePath + decode(""));
            addRecentFile(filePath);
        } finally {
            ObjectVisitor.disable();
        }
    }

    public void printAction() {
        printSelection(false);
    }

    public void printSelection(boolean showWidgets) {
        int width;
        int height;
        // With fill-outside on, the print size runs from the origin to the items' right and bottom
        // edges; otherwise it is the document size.
        if (canvas.isFillOutside()) {
            BoundingBoxDelegate box = GeometryUtils.boundingBoxOf(items);
            width = (int) box.blue();
            height = (int) box.alpha();
        } else {
            width = canvas.getDocumentWidth();
            height = canvas.getDocumentHeight();
        }

        Logger.log(decode("") + canvas.isFillOutside() + decode("") + width + decode("") + height);
        Image image = canvas.renderImage(0, 0, width, height, false, items);

        Graphics port = canvas.getGraphics();
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pg = job.defaultPage();
        ImagePrintable my = new ImagePrintable(image);
        // A page taller than wide prints portrait; equal or wider prints landscape.
        if (width < height) {
            pg.setOrientation(PageFormat.PORTRAIT);
        } else {
            pg.setOrientation(PageFormat.LANDSCAPE);
        }
        Paper pp = pg.getPaper();
        // Paper units are points, 1/72 inch: a quarter-inch margin around an 8 by 10.5 inch
        // printable area.
        pp.setImageableArea(18.0, 18.0, 576.0, 756.0);
        pg.setPaper(pp);
        if (showWidgets) pg = job.pageDialog(pg);
        job.setPrintable(my, pg);

        float dx = (float) pg.getImageableWidth();
        float dy = (float) pg.getImageableHeight();
        // The image shrinks by the smaller ratio when either side is too big, keeping its
        // proportions. For 1152 by 800 into 576 by 756, the ratios are 0.5 and 0.945, so it prints
        // at 576 by 400. An image that already fits keeps its size.
        double imageXscale = dx / width;
        double imageYscale = dy / height;

        // shrink to the imageable area, keeping the aspect ratio
        if (imageXscale < 1.0 || imageYscale < 1.0) {
            if (imageXscale < imageYscale) {
                width = (int) (width * imageXscale);
                height = (int) (height * imageXscale);
            } else {
                width = (int) (width * imageYscale);
                height = (int) (height * imageYscale);
            }
        }

        my.setImageSize(width, height);

        Logger.log(decode("") + width + decode("") + height);
        // The scaled image is also drawn onto the canvas graphics, which are disposed at the end.
        port.drawImage(image, 0, 0, width, height, null);
        // Prints only if the user accepts the print dialog; a PrinterException is written to
        // standard output.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                System.out.println(decode("") + ex);
            }
        }
        port.dispose();
    }

    public boolean isSupportedFile(String path) {
        // True when the path ends in one of the listed suffixes. Four more count only when
        // PdaUtils reports native image support.
        if (!path.endsWith(decode("")) && !path.endsWith(decode("")) && !path.endsWith(decode(""))
                && !path.endsWith(decode("")) && !path.endsWith(decode("")) && !path.endsWith(decode(""))
                && !path.endsWith(decode("")) && !path.endsWith(decode("")) && !path.endsWith(decode(""))
                && !path.endsWith(decode("")) && !path.endsWith(decode("")) && !path.endsWith(decode(""))
                && (!PdaUtils.hasNativeImageSupport() || !path.endsWith(decode("")) && !path.endsWith(decode(""))
                && !path.endsWith(decode("")) && !path.endsWith(decode("")))) {
            return false;
        }
        return true;
    }

    public void saveAsDocument(ActionEvent option) {
        // Repeats the chooser until the user cancels or picks a supported name, then saves there
        // without a replacement prompt.
        while (fileDialog.chooseFile(decode(""), true, false)) {
            String fileName = fileDialog.getSelectedPath();
            if (isSupportedFile(fileName)) {
                saveFileNoPrompt(fileName);
                return;
            }
            JOptionPane.showMessageDialog(this, decode("") + fileName + decode(""));
        }
    }


    public void exportBitmapsAction(ActionEvent option) {
        // Cancelling the chooser shows a message. Otherwise the chosen path becomes the document's
        // file name before the bitmaps are exported.
        if (!fileDialog.choose(decode(""), true, false, true)) {
            JOptionPane.showMessageDialog(this, decode(""));
            return;
        }
        String fileName = fileDialog.getSelectedPath();
        setFileName(fileName);
        PdaUtils.exportBitmaps(fileName, items);
    }

    public boolean confirmQuit() {
        // A clean document counts as confirmed; for a dirty one, only the first dialog option,
        // index 0, goes on to quit.
        int member = 0;
        if (isDirty()) {
            member = JOptionPane.showOptionDialog(this, decode(""),
                    decode(""), 0, 3, null, null, null);
        }
        if (member == 0) {
            instances.remove(this);
            // When this was the last panel, state is saved, the listener refreshed and the JVM
            // ended.
            if (instances.isEmpty()) {
                saveState();
                if (listener != null) {
                    listener.refresh();
                }
                System.exit(0);
            }

            // When other panels remain, the renderer link to this panel's interpreter thread is
            // cleared before the thread is stopped.
            if (interpreterThread != null) {
                ObjectVisitor.setCurrentFor(null, interpreterThread);
                interpreterThread.stop();
            }
            return true;
        }
        return false;
    }


    public boolean quit() {
        // Same shutdown as confirmQuit without the dirty-document prompt; it always returns true
        // when the JVM keeps running.
        instances.remove(this);
        if (instances.isEmpty()) {
            saveState();
            if (listener != null) {
                listener.refresh();
            }
            System.exit(0);
        }

        if (interpreterThread != null) {
            ObjectVisitor.setCurrentFor(null, interpreterThread);
            interpreterThread.stop();
        }
        return true;
    }


    protected void saveState() {
        // Serialises an ordered list: version 1, recent files, the current directory, panel size,
        // both divider positions, then four booleans: tracing, redirection, scripting and a
        // constant true, followed by selection capping. loadState reads it back in the same order.
        String statePath = getStatePath();
        try {
            DList saveEntries = new DList();
            saveEntries.add(new Integer(1));

            SList strings = new SList();
            // pushFront reverses the frame's list, so loadState replays the entries in the
            // opposite order through addRecentFile.
            Enumeration enum1 = frame.getSelection().elements();
            while (enum1.hasMoreElements()) {
                strings.pushFront(enum1.nextElement());
            }
            saveEntries.add(strings);
            saveEntries.add(fileDialog.getCurrentDir());
            saveEntries.add(getSize());
            saveEntries.add(new Integer(mainSplit.getDividerLocation()));
            saveEntries.add(new Integer(sideSplit.getDividerLocation()));
            saveEntries.add(new Boolean(isSmoothing()));
            saveEntries.add(new Boolean(isRedirected()));
            saveEntries.add(new Boolean(isScripting()));
            saveEntries.add(new Boolean(true));
            saveEntries.add(new Boolean(getCanvas().isSelectionCapped()));
            FileOutputStream stream = new FileOutputStream(statePath);
            ObjectOutputStream output = new ObjectOutputStream(stream);
            output.writeObject(saveEntries);
            output.flush();
            // Any failure while writing is shown in a dialog rather than thrown.
            stream.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, decode("") + ex);
        }
    }


    protected void loadState() {
        String statePath = getStatePath();
        File state = new File(statePath);
        // Defaults to the current redirection state, so a missing or unreadable file re-applies it
        // unchanged only when the file exists.
        Boolean restoreRedirect = new Boolean(isRedirected());
        if (state.canRead() && state.isFile()) {
            try {
                FileInputStream stream = new FileInputStream(statePath);
                DList saveEntries = (DList) new ObjectInputStream(stream).readObject();
                stream.close();
                Enumeration enum1 = saveEntries.elements();
                int version = (Integer) enum1.nextElement();
                Enumeration strings = ((SList) enum1.nextElement()).elements();
                while (strings.hasMoreElements()) {
                    addRecentFile((String) strings.nextElement());
                }
                fileDialog.setCurrentDir((File) enum1.nextElement());
                setSize((Dimension) enum1.nextElement());
                int mainDivider = (Integer) enum1.nextElement();
                mainSplit.setDividerLocation(mainDivider);
                int sideDivider = (Integer) enum1.nextElement();
                sideSplit.setDividerLocation(sideDivider);
                // The first boolean was written from isSmoothing, which reports Node2 tracing, and
                // setCompression sets that tracing back.
                setCompression(((Boolean) enum1.nextElement()).booleanValue());
                restoreRedirect = (Boolean) enum1.nextElement();
                setScriptingFlag(((Boolean) enum1.nextElement()).booleanValue());
                // This slot is always written as true by saveState, so smoothing is switched on
                // after a successful load.
                Boolean smoothState = (Boolean) enum1.nextElement();
                setSmoothing(smoothState.booleanValue());

                // The capping flag is read only for version 1 or later; saveState always writes
                // version 1.
                if (version >= 1) {
                    Boolean capped = (Boolean) enum1.nextElement();
                    getCanvas().setSelectionCapped(capped.booleanValue());
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, decode("") + ex);
                ex.printStackTrace();
            } finally {
                // Redirection is applied in the finally block, so a partly read file still
                // restores it.
                setRedirected(restoreRedirect.booleanValue());
            }
        }
    }

    protected String getStatePath() {
        // Joins the base path, a system property value and a fixed file name.
        return getBasePath() + System.getProperty(decode("")) + decode("");
    }

    public String getBasePath() {
        // Computed once from system properties and then cached in the static field for all panels.
        if (basePath != null) {
            return basePath;
        }
        String sep = System.getProperty(decode(""));
        String result;
        if (System.getProperty(decode("")).startsWith(decode(""))) {
            if (System.getProperty(decode("")).equals(decode(""))) {
                if (System.getProperty(decode("")).startsWith("")) {
                    // Keeps the first two characters of that property's value before joining on
                    // the separators.
                    result = System.getProperty(decode("")).substring(0, 2)
                            + sep + decode("") + sep
                            + System.getProperty(decode(""));
                    basePath = result;
                    return result;
                }
                result = System.getProperty(decode("")) + sep
                        + decode("") + sep + System.getProperty(decode(""));
                basePath = result;
                return result;
            }
            result = decode("");
        } else {
            result = System.getProperty(decode(""));
        }
        basePath = result;
        return result;
    }


    protected void addRecentFile(String path) {
        // Recording a recent file only forwards the path to the frame's setMessage.
        frame.setMessage(path);
    }

    public synchronized void zoomAt(float scale, boolean animate) {
        // Keeps the centre of the visible rectangle, in canvas pixels, fixed while changing the
        // scale.
        Rectangle rect = canvasScroll.getViewport().getViewRect();
        centerView(rect.x + rect.width / 2.0F, rect.y + rect.height / 2.0F, scale, animate);
    }


    public synchronized void zoomBy(float scale) {
        zoomAt(scale, true);
    }


    public synchronized void zoomToFit(DList items) {
        // A null union means no usable bounds, which is logged without changing the view.
        BoundingBoxDelegate b = BoundingBoxDelegate.union(items, true);
        if (b == null) {
            Logger.log(decode(""));
            return;
        }
        float factor = canvas.getZoom();
        // Fits a rectangle from the origin to the items' right and bottom edges, plus one pixel.
        // At zoom 2, edges at 100 and 50 give a rectangle 201 by 101.
        scrollToRect(new Rectangle(0, 0, (int) FloatMath.ceil(b.blue() * factor) + 1,
                (int) FloatMath.ceil(b.alpha() * factor) + 1), true);
    }


    public synchronized float[] fitToItems(DList items) {
        // Returns a view spec instead of applying it; with no bounds it returns all zeros.
        BoundingBoxDelegate b = BoundingBoxDelegate.union(items, true);
        float[] spec = new float[3];
        canvasScroll.getViewport().getViewRect();
        if (b == null) {
            Logger.log(decode(""));
            return spec;
        }
        spec[0] = FloatMath.floor(b.red());
        spec[1] = FloatMath.floor(b.green());
        // The scale is the smaller fit ratio. A 800 by 600 scroll pane and items spanning 10–410
        // by 20–320 give [10, 20, 2].
        spec[2] = FloatMath.min(canvasScroll.getWidth() / (b.blue() - b.red()),
                canvasScroll.getHeight() / (b.alpha() - b.green()));

        Logger.log(decode("") + canvasScroll.getWidth() + decode("") + (b.blue() - b.red())
                + decode("") + (canvasScroll.getWidth() / (b.blue() - b.red())) + decode("")
                + decode("") + canvasScroll.getHeight()
                + decode("") + (b.alpha() - b.green()) + decode("")
                + (canvasScroll.getHeight() / (b.alpha() - b.green())));

        return spec;
    }

    public synchronized void scrollToRect(Rectangle selectBounds) {
        scrollToRect(selectBounds, true);
    }

    public synchronized void scrollToRect(Rectangle selectBounds, boolean animate) {
        Dimension currentView = canvasScroll.getViewport().getExtentSize();
        float cx = selectBounds.x + selectBounds.width / 2.0F;
        float cy = selectBounds.y + selectBounds.height / 2.0F;
        // Multiplies the current zoom by the smaller of the extent-to-rectangle ratios. A 800 by
        // 600 extent and a 400 by 200 rectangle give factor 2, so the zoom doubles and the view
        // centres on the rectangle's middle.
        float newZoom = canvas.getZoom() * FloatMath.min((float) currentView.width / selectBounds.width,
                (float) currentView.height / selectBounds.height);
        centerView(cx, cy, newZoom, animate);
    }


    public synchronized void centerView(float cx, float cy, float newScale, boolean animate) {
        // The scale is clamped to the range 0.02 to 50.
        newScale = FloatMath.max(FloatMath.min(newScale, 50.0F), 0.02F);
        JViewport viewport = canvasScroll.getViewport();
        java.awt.Point corner = viewport.getViewPosition();
        Dimension size = viewport.getExtentSize();

        float currentScale = canvas.getZoom();

        // Moves the centre from the current scale to the new one, then subtracts half the extent.
        // At scale 2, cx 400 becomes 800 at scale 4; with a 600-wide extent the left edge is 500.
        // Negative corners are clamped to 0.
        float newCx = cx / currentScale * newScale;
        float newCy = cy / currentScale * newScale;
        float newX = newCx - size.width / 2.0F;
        float newY = newCy - size.height / 2.0F;
        corner.x = (int) FloatMath.max(0.0F, FloatMath.round(newX));
        corner.y = (int) FloatMath.max(0.0F, FloatMath.round(newY));

        // The scale is set and the viewport validated before the position is applied, so the new
        // position is checked against the view's new size.
        canvas.setScale(newScale);
        viewport.validate();
        viewport.setViewPosition(corner);

        updateZoomText(newScale);
        if (animate) canvas.repaint();
    }

    public synchronized float getScale() {
        return canvas.getZoom();
    }

    public synchronized float[] getViewState() {
        // Spec layout is [view x, view y, zoom], the same order restoreView expects.
        float[] spec = new float[3];
        java.awt.Point corner = canvasScroll.getViewport().getViewPosition();
        spec[0] = corner.x;
        spec[1] = corner.y;
        spec[2] = canvas.getZoom();
        return spec;
    }


    public synchronized void restoreView(float[] spec) {
        JViewport viewport = canvasScroll.getViewport();
        java.awt.Point corner = viewport.getViewPosition();
        corner.x = (int) spec[0];
        corner.y = (int) spec[1];

        // Sets the scale before validating and positioning, so the corner applies to the resized
        // view.
        canvas.setScale(spec[2]);
        updateZoomText(spec[2]);

        viewport.validate();
        viewport.setViewPosition(corner);
    }

    protected void updateZoomText(float newScale) {
        // Keeps at most three digits after the decimal point: 1.2345678 becomes "1.234", and "2.0"
        // stays as it is.
        String curStr = Float.toString(newScale);
        int decimalIndex = curStr.indexOf('.');
        if (decimalIndex != -1) {
            curStr = curStr.substring(0, Math.min(decimalIndex + 4, curStr.length()));
        }
        setZoomText(curStr);
    }


    protected void setZoomText(String curStr) {
        // The text goes to the toolbar's own zoom box and to the first combo box in the toolbar.
        // The loop returns at that first combo box whether or not its command matches, and focus
        // moves back to the canvas only on a match.
        if (zoomBox != null) {
            zoomBox.getEditor().setItem(curStr);
        }
        for (int i = 0; i < toolBar.getComponentCount(); i++) {
            Component c = toolBar.getComponentAtIndex(i);
            if (c instanceof JComboBox) {
                JComboBox box = (JComboBox) c;
                if (box.getActionCommand().equals(decode(""))) {
                    box.getEditor().setItem(curStr);
                    canvas.requestFocus();
                }
                return;
            }
        }
    }

    public DList withoutFiltered(DList filtered) {
        // Works on a clone, so the list passed in is never changed, even when there is no filter.
        DList copy = (DList) filtered.clone();
        if (filterItems == null) return copy;
        Enumeration enum1 = filterItems.elements();
        while (enum1.hasMoreElements()) {
            copy.remove(enum1.nextElement());
        }
        return copy;
    }

    public Node2 findItemAt(int x, int y, float minMeasure) {
        return findItemAt(x, y, minMeasure, new DList());
    }

    public DList itemsInRect(Rectangle view) {
        // Converts the view rectangle to document units and keeps unfiltered items whose overlap
        // test returns exactly 1; an empty result is returned as null, not as an empty list.
        DList acc = new DList();
        float scale = canvas.getZoom();
        float left = view.x / scale;
        float top = view.y / scale;
        float right = (view.x + view.width) / scale;
        float bottom = (view.y + view.height) / scale;
        Enumeration enum1 = withoutFiltered(items).elements();
        while (enum1.hasMoreElements()) {
            Node2 item = (Node2) enum1.nextElement();
            if (item.overlapsRect(left, top, right, bottom) == 1) {
                acc.add(item);
            }
        }
        if (acc.isEmpty()) {
            return null;
        }
        return acc;
    }

    public Node2 findItemAt(int x, int y, float minMeasure, DList acc) {
        Node2 candidateItem = null;
        float currentMeasure = Float.MAX_VALUE;
        int hitCount = 0;
        int shiftX = (int) (x / canvas.getZoom());
        int shiftY = (int) (y / canvas.getZoom());
        // The tolerance in document units is the pixel tolerance divided by the zoom, never below
        // 1. A tolerance of 6 at zoom 2 gives 3; at zoom 10 it gives 1.
        float compareScale = FloatMath.max(1.0F, minMeasure / canvas.getZoom());

        Enumeration enum1 = withoutFiltered(items).elements();
        while (enum1.hasMoreElements()) {
            Node2 item = (Node2) enum1.nextElement();
            float r = item.measure(shiftX, shiftY);
            if (r == 0.0F || r != Float.NaN && r <= compareScale) {
                // Ties go to the later item in list order because the comparison includes
                // equality.
                if (r <= currentMeasure) {
                    candidateItem = item;
                    currentMeasure = r;
                }
                acc.add(item);
                if (r == 0.0F) {
                    hitCount++;
                }
            }
        }
        // With one accepted item or none, or with exactly one exact hit, the closest item wins.
        if (acc.size() <= 1) {
            return candidateItem;
        }
        if (hitCount == 1) {
            return candidateItem;
        }

        // several hits: prefer the one with the smallest bounding area
        float areaCount = Float.MAX_VALUE;
        // Among the accepted items that have bounds, the one with the smallest box area is kept.
        // If any accepted item has neither bounds nor a curve array, the closest item is returned
        // instead.
        Node2 areaItem = null;
        Enumeration nodes = acc.elements();
        DList children = new DList();
        BoundingBoxDelegate box = null;
        while (nodes.hasMoreElements()) {
            Node2 item = (Node2) nodes.nextElement();
            if (item instanceof BoundsHolder) {
                float currentArea = GeometryUtils.boxArea((BoundsHolder) item);
                if (currentArea < areaCount) {
                    areaItem = item;
                    areaCount = currentArea;
                }
                continue;
            }
            if (item instanceof CurveArray) {
                if (box == null) {
                    box = new BoundingBoxDelegate();
                }
                ((CurveArray) item).fillBounds(box);
                float currentArea = GeometryUtils.boxArea(box);
                if (currentArea < areaCount) {
                    areaItem = item;
                    areaCount = currentArea;
                }
                continue;
            }
            children.add(item);
        }
        if (children.isEmpty()) {
            return areaItem;
        }
        return candidateItem;
    }


    /** Replaces every path list in the selection by its parts and
     * selects the result.
     @param extract whether to take the vertices instead of the edges
     */

    public void splitSelection(boolean extract) {
        // Nothing happens when the canvas selection is null or empty.
        DList currentSelection = canvas.getSelection();
        if (currentSelection != null && !currentSelection.isEmpty()) {
            DList accumulator = new DList();
            boolean updateRequired = false;
            Enumeration iterator = currentSelection.elements();
            while (iterator.hasMoreElements()) {
                Node2 node = (Node2) iterator.nextElement();
                if (node instanceof PathLists) {
                    DList split;
                    // Each path list is replaced in the panel by its vertices or edges; non-path
                    // nodes, and path lists that give no parts, stay in the new selection as they
                    // are.
                    if (extract) {
                        split = ((PathLists) node).getVertices();
                    } else {
                        split = ((PathLists) node).getEdges();
                    }
                    if (split != null) {
                        removeItem(node, false);
                        Enumeration elements = split.elements();
                        while (elements.hasMoreElements()) {
                            Node2 elem = (Node2) elements.nextElement();
                            addItemMaybeSelect(elem, false);
                            // Parts that are bitmaps and not selectable have their segments
                            // removed after being added.
                            if (elem instanceof Bitmap && !((Bitmap) elem).isSelectable()) {
                                ((Bitmap) elem).removeSegments();
                            }
                        }
                        // The parts are spliced in front of what has already been gathered.
                        accumulator.splice(0, split);
                        updateRequired = true;
                        continue;
                    }
                    accumulator.add(node);
                    continue;
                }
                accumulator.add(node);
            }

            if (updateRequired) {
                // With selection capping on, a result of more than 20 nodes is not made the new
                // selection, though the canvas still repaints.
                if (!getCanvas().isSelectionCapped() || accumulator.size() <= 20) {
                    canvas.setSelection(accumulator);
                }
                canvas.repaint();
            }
        }
    }

    public void setRedirected(boolean on) {
        // Without a console the flag is left unchanged. Otherwise the System streams switch
        // between the console's streams and those saved in startInterpreter, and the frame's
        // setMaximized receives the same state.
        if (consolePane == null) return;
        if (on) {
            System.setIn(consolePane.getInputStream());
            System.setOut(consolePane.getOut());
            System.setErr(consolePane.getErr());
        } else {
            System.setIn(savedIn);
            System.setOut(savedOut);
            System.setErr(savedErr);
        }
        redirected = on;
        frame.setMaximized(on);
    }

    public boolean isRedirected() {
        return redirected;
    }


    public void setCompression(boolean on) {
        // Node2 tracing is global, so the flag changes for every panel, and every open panel's
        // frame is told the new state.
        if (on) {
            Node2.setTracing(true);
        } else {
            Node2.setTracing(false);
        }
        Enumeration enum1 = getInstances().elements();
        while (enum1.hasMoreElements()) {
            ((PageEditorPanel) enum1.nextElement()).getFrame().setTracingEnabled(on);
        }
    }

    public boolean isSmoothing() {
        // Reports the global Node2 tracing flag, not the smoothing field; isAntialias reads that
        // field.
        return Node2.isTracing();
    }

    public void setScriptingFlag(boolean on) {
        // Also passed to the frame's setDecorated. saveFile stores the interpreter namespace only
        // while this flag is set.
        scripting = on;
        frame.setDecorated(on);
    }

    public boolean isScripting() {
        return scripting;
    }

    public void setSmoothing(boolean smoothing) {
        // The flag is passed to the frame's setModal before being stored; isAntialias reads the
        // stored value back.
        frame.setModal(smoothing);
        this.smoothing = smoothing;
    }

    public boolean isAntialias() {
        return smoothing;
    }


    // Static, package-visible access to another panel's corner button, which is null until
    // initRulers runs.
    static JButton getCornerButtonOf(PageEditorPanel pe) {
        return pe.cornerButton;
    }

    // XORs each character with a key that cycles through five fixed values by index modulo 5. XOR
    // undoes itself, so the same routine turns text into this form and back.
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        int index = 0;
        // the first character is processed before the length is checked
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars);
    }

}
