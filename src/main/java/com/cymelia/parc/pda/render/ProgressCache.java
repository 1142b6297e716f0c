package com.cymelia.parc.pda.render;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.ObjectFilter;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A renderer that keeps the flags of its panel's items up to date and
 * shows a progress bar in the panel's tool bar while work is going on.
 * All work is done on the event dispatch thread; calls from other
 * threads are handed over and waited for.
 */
public class ProgressCache extends FigureRenderer {

    private PageEditorPanel panel = null;
    protected JProgressBar progressBar;
    protected int busyCount = 0;
    protected int colorIndex = 0;
    protected Color[] colors = { Color.red,
				 Color.orange,
				 Color.yellow,
				 Color.green,
				 Color.cyan,
				 Color.blue,
                                 Color.magenta };

  public ProgressCache(JComponent _c) {
      super();
      
      component = _c;
      graphics = null;
      if (component instanceof DrawingCanvas) {
	  DrawingCanvas canvas = (DrawingCanvas)component;
	  panel = canvas.getDocument();
      }
  }

    protected void updateEntry(Node2 element, long flags, long index) {
	if (panel != null && panel.isAntialias()) {

	    // Item added, removed, or selection changed.

	    index &= Long.MAX_VALUE;
	    if (flags == 0) {
		if (panel.hasFlag(element) || index != 0) {
		    panel.replaceFlags(element, flags, index);
		}
		panel.addItemIfAbsent(element, false);
		if (ObjectVisitor.detachOnSet == 0)
		    return;
	    }
	    if (panel.isSelected(element)) {
		if (!panel.hasFlag(element))
		    panel.replaceFlags(element, 0, 0);
		panel.setFlags(element, flags, index);
	    }
	    else {
		panel.setFlags(element, flags, index);
		panel.addItemMaybeSelect(element, false);
	    }
	}
   }

    protected void touchEntry(Node2 element, long flags) {
	if (panel != null && panel.isAntialias()) {

	    // A primary entry has its flags toggled,
	    // otherwise the entry is cleared.

	    if (flags == 0) {
		panel.toggleFlags(element, flags);
		if (ObjectVisitor.detachOnSet != 0) {
		    panel.clearFlags(element, flags);
		}
	    }
	    else {
		panel.clearFlags(element, flags);
	    }
	    panel.repaintItem(element);
	}
    }

    /**
     * For a filter element, toggles or clears the flags of every item
     * the filter accepts and repaints what changed; any other element
     * is touched directly.
     */
    protected void refreshEntry(Node2 element, long flags) {
	if (element instanceof ObjectFilter && enabled) {
	    if (panel != null && panel.isAntialias()) {

		ObjectFilter filter = (ObjectFilter)element;

		int changeCount = 0;
		Node2 changed = null;
		DList container = panel.getItems();
		panel.getSelectionHistory();
		Component canvas = panel.getCanvas();

		DListIterator it = (DListIterator)container.elements();
		while (it.hasMoreElements()) {
		    Node2 item = (Node2)it.nextElement();
		    if (filter.accept(item)) {
			if (flags == 0L && panel.toggleFlags(item, flags)) {
			    changeCount++;
			    changed = item;
			}
			else if (panel.clearFlags(item, flags)) {
			    changeCount++;
			    changed = item;
			}
		    }
		}

		switch (changeCount) {
		case 0:
		    // Nothing affected.
		    break;
		case 1:
		    // A single element is affected.
		    panel.setDirty(true);
		    panel.repaintItem(changed);
		    break;
		default:
		    // Multiple elements are affected.
		    panel.setDirty(true);
		    canvas.repaint();
		    break;
		}
	    }
	    return;
	}

	touchEntry(element, flags);
    }

    /**
     * Updates the panel's flags for the element and passes the request
     * on to the superclass with smoothing turned off.
     */
    public Object visit(Node2 element, long first, long last)
                           throws TaskException {

	if (SwingUtilities.isEventDispatchThread()) {

	    updateEntry(element, first, last);

	    boolean antialias = panel != null && panel.isAntialias();
	    try {
		if (antialias)
		    panel.setSmoothing(false);
		Object result = super.visit(element, first, last);
		return result;
	    }
	    finally {
		if (antialias)
		    panel.setSmoothing(true);
	    }
	}
	else {
	    FetchRangeTask task = new FetchRangeTask(this, this, element, first, last);
	    try {
		SwingUtilities.invokeAndWait(task);
	    }
	    catch (InterruptedException e) {
		throw new TaskException(e.toString());
	    }
	    catch (InvocationTargetException e) {
		throw new TaskException(e.getTargetException().toString());
	    }

	    if (task.error != null)
		throw task.error;
	    else
		return task.result;
	}
    }

    /**
     * Refreshes or touches the entry for the element and returns
     * the element.
     */
    public Object rejectObject(Node2 element, long hash)
                               throws TaskException {

	if (SwingUtilities.isEventDispatchThread()) {

	    if (enabled) {

		refreshEntry(element, hash);

		if (ObjectVisitor.detachOnSet == 0)
		    return element;
	    }
	    touchEntry(element, hash);
            return element;
	}
	else {
	    FetchTask task = new FetchTask(this, this, element, hash);
	    try {
		SwingUtilities.invokeAndWait(task);
	    }
	    catch (InterruptedException e) {
		throw new TaskException(e.toString());
	    }
	    catch (InvocationTargetException e) {
		throw new TaskException(e.getTargetException().toString());
	    }

	    if (task.error != null)
		throw task.error;
	    else
		return task.result;
	}
    }

    public PageEditorPanel getPanel() {
	return panel;
    }

  /**
   * Counts busy requests; the progress bar is shown in the tool bar
   * while the count is above zero.
   */
  public void setEnabled(boolean flag) {
	if (SwingUtilities.isEventDispatchThread()) {
	    if (progressBar == null) {
		progressBar = new JProgressBar();
		progressBar.setMaximumSize(new Dimension(150, 75));
		progressBar.setString("");
		progressBar.setStringPainted(true);
		progressBar.setBackground(colors[colorIndex]);
	    }
	    if (flag) {
		busyCount++;
	    }
	    else {
		busyCount--;
		if (busyCount < 0) busyCount = 0;
	    }
	    JToolBar bar = panel.getToolBar();
	    if (flag && busyCount == 1) {
		colorIndex = 0;
		bar.add(progressBar);
		bar.validate();
		bar.paintImmediately(bar.getBounds());
	    }
	    else if (busyCount == 0) {

		bar.remove(progressBar);
		progressBar.setString("");
		bar.validate();
		bar.paintImmediately(bar.getBounds());
	    }
	}
	else {
	    ProgressVisibilityTask task = new ProgressVisibilityTask(this, this, flag);
	    try {
		SwingUtilities.invokeAndWait(task);
	    }
	    catch (InterruptedException e) {
		Logger.log(e.toString());
	    }
	    catch (InvocationTargetException e) {
		Logger.log(e.toString());
	    }
	}
    }

  /**
   * Advances the progress bar colour and shows the given text, if any.
   */
  public void logMessage(String string, int steps) {
      if (busyCount == 0)
	  return;
      if (SwingUtilities.isEventDispatchThread()) {
	  colorIndex = (colorIndex + steps) % colors.length;
	  progressBar.setBackground(colors[colorIndex]);
	  if (string != null) progressBar.setString(string);
	  JToolBar bar = panel.getToolBar();
	  bar.paintImmediately(bar.getBounds());
      }
      else {
	  ProgressTextTask task = new ProgressTextTask(this, this, string, steps);
	  try {
	      SwingUtilities.invokeAndWait(task);
	  }
	  catch (InterruptedException e) {
	      Logger.log(e.toString());
	  }
	  catch (InvocationTargetException e) {
	      Logger.log(e.toString());
	  }
      }
  }

  public static Color getDefaultColor() {
      return highlightColor;
  }
}
