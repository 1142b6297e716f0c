package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PageRangeMap;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.FlagEdit;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import jigl.image.Image;

public class ScanScribeController extends com.cymelia.parc.pda.gui.ListHandler implements com.cymelia.parc.pda.gui.Adjustable {
  PageEditorPanel canvas;
  DrawingCanvas view;
  public zzzziCustomizer customizer;
  public int mode5 = 0;
  public boolean enabled = true;
  public JCheckBoxMenuItem checkItem = null;
  
  protected boolean autoCropRight = false, autoCropLeft = false;
  
  public boolean canEdit = true, dirty = false;
  public int unitX, unitY, width2, dragMode, gridX, count;
  private boolean suspended;
  
  public String defaultName = decodeString(""), caption = decodeString("");
  public int clusterCount = 2;
  public DList history;
  public Page callback; // current page
  public PixelBitmap selection = null;
  public String sourceName = null;
  public BitmapObject selectedBitmap, bitmap;
  public static BitmapObject candidateBitmap;
  public BoundingBoxDelegate bounds;
  public DList tokens = null, selection2 = new DList(); // all of the items
  public SceneNode currentToken = null;
  public Path outline, bottomPath;
  public Polygon cropPolygon;
  public int anchorX2, anchorY2;
  public int anchorIndex;
  public int marginBottom;
  public UndoRedoListener commandHistory;
  public static boolean inverted;

  // first drag handle within reach of (f, f2), or null
  public BoundsHolder findHandleAt(final float f, final float f2, final DList view) {
    boolean inverted2 = inverted;
    final float handleOffsetX = 0.0F;
    final float handleOffsetY = 0.0F;
    final float handleExtentX = 0.0F;
    final float handleExtentY = 0.0F;
    final float handleSize = 4.5F / ScanScribeController.this.view.getZoom();
    if (view == null) {
      return null;
    }
    final Enumeration entries2 = view.elements();
    // with inverted set, the first element is taken without checking
    boolean skipCheck1 = inverted2;
    while (skipCheck1 || entries2.hasMoreElements()) {
      skipCheck1 = false;
      final RotateScaleDragRectangle rs = (RotateScaleDragRectangle) entries2.nextElement();
      final Enumeration entries = rs.getHandles().elements();
      boolean skipCheck2 = inverted2;
      while (skipCheck2 || entries.hasMoreElements()) {
        skipCheck2 = false;
        final Point handle = (RotateScaleDragRectangle.RSDragRectangleElement) entries.nextElement();
        final float scaledLeft = handle.getX3() - handleSize;
        final float scaledTop = handle.getY3() - handleSize;
        float scaledRight = handle.getX3() + handleSize;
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
    Integer number = new Integer(clusterCount);
    clusterCount++;
    String result = new String(caption + number.toString());
    return result;
  }
  
  public void resetDocument() {
    // new document: empty the contents
    tokens = new DList(); // new items
    commandHistory = new UndoRedoListener(customizer.cutItem, customizer.copyItem);
    callback = new Page(this, defaultName, tokens, commandHistory, canvas.getSelectionHistory());
    callback.transform[0] = 0.0f;
    callback.transform[1] = 0.0f;
    callback.transform[2] = 1.0f;
    history = new DList();
    history.add(callback);
    updateControls();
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
        if (candidate.name != name) {
          continue search;
        }
      } while (inverted2);
      page = candidate;
      break;
    }

    if (page == null) {
      Logger.log(decodeString("") + name + decodeString(""));
      return;
    }
    captureState(callback);
    restoreState(page);
  }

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
    page.editable = canvas.getZoomer().isEditable();
    page.dpi = canvas.getZoomer().getDpi();
    page.height = view.getDocumentHeight();
    page.width = view.getDocumentWidth();
  }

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
    
    customizer.flagItem.setEnabled(hasFlaggedToken(tokens));
   
    customizer.selectMenuItem(page.name);
    callback = page;              // now current
    canvas.setFileName(page.getName());
    canvas.restoreView(page.transform);
    canvas.replaceItems((DList) tokens.clone());
    canvas.setDirty(callback.isDirty());
    view.setFillOutside(page.isVisible());
    canvas.getZoomer().setEditable(page.isEditable());
    canvas.getZoomer().setDpi(page.getDpi());
    view.setDocumentWidth(page.getWidth());
    view.setDocumentHeight(page.getHeight());
    canvas.setSelectionHistory(page.getHistory());
    canvas.repaintCanvas();
  }
  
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
        selection = (PixelBitmap) im.copy();
        if (inverted2) {
          selection = null;
        }
      }
      else {
        selection = null;
      }
  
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
        item.setDirty(false);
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

    if (modified) {
      FlagEdit edit = new FlagEdit(initialOutcome, this);
      commandHistory.recordEdit(edit);
    }

    bitmap = null;
  }
  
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
  
  public void showCropBox() {
    Rectangle r = canvas.canvasScroll.getViewport().getViewRect();
    int sx = 50;
    int sy = 50;
    int w = (int) r.getWidth() - 100;
    int h = (int) r.getHeight() - 100;

    anchorX2 = sx;
    anchorY2 = sy;
    anchorIndex = (int) r.getWidth() - 40;
    marginBottom = (int) r.getHeight() - 40;

    float fx1 = sx / view.getZoom();
    float fy1 = sy / view.getZoom();
    float fx2 = fx1 + w / view.getZoom();
    float fy2 = fy1 + h / view.getZoom();
    Path path = new Path(fx1, fy1);
    path.addPoint2(fx1, fy2);
    path.addPoint2(fx2, fy2);
    path.addPoint2(fx2, fy1);
    cropPolygon = new Polygon(path);
    canvas.replaceFlags(cropPolygon, 0L, TokenDisplay.colorPink);
    canvas.addItem(cropPolygon);
    canvas.getToolBar().add(customizer.cropButtonLeft);
    canvas.getToolBar().add(customizer.cropButtonRight);
    canvas.getToolBar().revalidate();
    refreshView(14);
  }

}
