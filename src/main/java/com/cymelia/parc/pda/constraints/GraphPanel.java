/*
 * Runs a dialog that shows one Configuration at a time over a DataGraph: the panel is drawn on
 * top, a note text area sits below, and a toolbar holds a mode combo, two radio buttons and a
 * slider. items and filteredItems hold the Configurations, and mode plus index pick the one that
 * selectItem and paintComponent read. labels maps each Configuration to note text, which
 * appendNote extends for the selected one. paintComponent draws the graph through a FigureRenderer
 * and then writes the word of each marked cell at its geometry. setDataGraph must run before
 * setZoom, since it sets canvasSize. The static FeatureScorer.bypass, when non-zero, sends several
 * methods down other branches.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.Line;
import com.cymelia.parc.pda.matching.Vertex;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.FigureRenderer;

import routing.Cell;
import routing.Configuration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class GraphPanel
  extends JPanel
{
  protected WordGraph layout;
  protected DataGraph dataGraph;
  /**
   * Configurations shown in mode 0, indexed by the slider position held in index.
   */
  protected Vector items = new Vector();
  
  /**
   * Note text keyed by Configuration; a missing entry is shown as empty text.
   */
  protected Hashtable labels = new Hashtable();
  
  protected Configuration selected;
  
  /**
   * Configurations shown in mode 1, and in mode 0 too when the bypass flag is set.
   */
  protected Vector filteredItems = new Vector();
  protected FigureRenderer painter;
  protected JDialog dialog;
  protected JTextArea textArea;
  protected JScrollPane graphScroll;
  protected JScrollPane textScroll;
  protected JToolBar toolBar;
  protected JComboBox modeCombo;
  protected ComboListener actionHandler;
  protected JSplitPane splitPane;
  protected JSlider slider;
  protected float zoom = 1.0F;
  protected Dimension canvasSize;
  /**
   * Position into items or filteredItems; it is stored even when items is empty, and it is not
   * range-checked against the chosen vector.
   */
  protected int index;
  protected int mode;
  /**
   * Lets showDialog place the split divider only once, so a position the user drags later is kept.
   */
  private boolean firstShow = true;
  
  public void setMode(int newMode)
  {
    // Returning early stops the slider range from being reset when the mode has not changed.
    if (mode == newMode) return;
    mode = newMode;
    switch (mode) {
    case 0: 
      slider.setToolTipText(decode(""));
      int count = items.size();
      // Slider range matches the vector. With 5 items the maximum is 4, and setting the value to 5
      // is clamped by the slider model to 4, so the last item is selected.
      slider.setMaximum(count - 1);
      slider.setValue(count);
      // When the bypass flag is set, mode 0 falls through and takes its range from filteredItems
      // instead.
      if (FeatureScorer.bypass != 0) break;
      return;
    case 1:
      break;
    default:
      return;
    }
    slider.setToolTipText(decode(""));
    int count = filteredItems.size();
    slider.setMaximum(count - 1);
    slider.setValue(count);
  }
  

  public void setPainter(WordGraph wordGraph)
  {
    layout = wordGraph;
  }
  
  /**
   * Starts a fresh view: the canvas goes back to 512x384, and items, labels and filteredItems are
   * replaced by empty collections.
   */
  public void setDataGraph(DataGraph graph)
  {
    dataGraph = graph;
    canvasSize = new Dimension(512, 384);
    items = new Vector();
    labels = new Hashtable();
    filteredItems = new Vector();
    // With null graphics the renderer keeps its current graphics, and because items is now empty
    // only the background is painted.
    paintComponent(null);
  }
  
  public JDialog getDialog()
  {
    return dialog;
  }
  
  public GraphPanel()
  {
    painter = new FigureRenderer(this);
    buildUi();
  }
  
  /**
   * Preferred size is the canvas scaled and rounded up, so 512x384 at 1.5 gives 768x576.
   * revalidate lets the enclosing scroll pane pick up the new size.
   */
  protected void setZoom(float factor)
  {
    int width = (int)Math.ceil(canvasSize.width * factor);
    int height = (int)Math.ceil(canvasSize.height * factor);
    super.setPreferredSize(new Dimension(width, height));
    zoom = factor;
    painter.setScale(zoom);
    revalidate();
  }
  
  protected void buildUi()
  {
    int bypass = FeatureScorer.bypass;
    dialog = new JDialog();
    dialog.setTitle(decode(""));
    dialog.setSize(512, 384);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    // Orientation 0 is a vertical split, so the graph sits above the text area.
    splitPane = new JSplitPane(0, false);
    splitPane.setOneTouchExpandable(true);
    dialog.getContentPane().add(splitPane, decode(""));
    

    setOpaque(true);
    setBackground(Color.white);
    setPreferredSize(canvasSize);
    graphScroll = new JScrollPane(this);
    splitPane.setTopComponent(graphScroll);
    
    textArea = new JTextArea();
    textScroll = new JScrollPane(textArea);
    splitPane.setBottomComponent(textScroll);
    
    toolBar = new JToolBar(0);
    toolBar.setFloatable(false);
    actionHandler = new ComboListener(this);
    
    String[] choices = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    modeCombo = new JComboBox(choices);
    modeCombo.setEditable(true);
    // Starts on the fourth of the six choices.
    modeCombo.setSelectedIndex(3);
    modeCombo.setActionCommand(decode(""));
    modeCombo.setToolTipText(decode(""));
    modeCombo.setMaximumSize(new Dimension(75, 50));
    modeCombo.addActionListener(actionHandler);
    toolBar.add(modeCombo);
    
    ButtonGroup buttonGroup = new ButtonGroup();
    JRadioButton defaultButton = new JRadioButton(decode(""));
    defaultButton.setSelected(true);
    defaultButton.setToolTipText(decode(""));
    buttonGroup.add(defaultButton);
    toolBar.add(defaultButton);
    defaultButton.addActionListener(actionHandler);
    
    JRadioButton alternateButton = new JRadioButton(decode(""));
    alternateButton.setToolTipText(decode(""));
    buttonGroup.add(alternateButton);
    toolBar.add(alternateButton);
    alternateButton.addActionListener(actionHandler);
    
    // Range 0 to 100 is only a placeholder until setMode sets the maximum from the item count.
    slider = new JSlider(0, 100, 0);
    slider.setUI(new BlockSliderUI(slider));
    slider.addChangeListener(new SliderListener(this));
    slider.setMajorTickSpacing(10);
    slider.setMinorTickSpacing(5);
    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    slider.setToolTipText(decode(""));
    toolBar.add(slider);
    
    dialog.getContentPane().add(toolBar, decode(""));
    dialog.validate();
    

    // Changes the shared static flag, which later changes branches in this and other classes.
    if (Node2.toggled) {
      bypass++;
      FeatureScorer.bypass = bypass;
    }
  }
  
  protected void setText(String text) {
    textArea.setText(text);
  }
  
  public void showDialog() {
    dialog.show();
    if (firstShow) {
      // A proportional divider location takes effect only once the split pane has a size, so it is
      // set after the dialog is shown.
      splitPane.setDividerLocation(0.8D);
      firstShow = false;
    }
  }
  
  /**
   * Adds note to the text stored for the selected Configuration, or logs and does nothing when
   * none is selected. When the flag is clear, the first note is stored as is.
   */
  public void appendNote(String note) {
    if (selected == null) {
      app.codec.Logger.logMessage(decode(""));
      return;
    }
    
    String str = (String)labels.get(selected);
    if (str == null) {
      str = note;
      if (FeatureScorer.bypass == 0) {
        labels.put(selected, str);
        return;
      }
    }
    str = str + note;
    labels.put(selected, str);
  }
  

  /**
   * Shows the stored note for the Configuration at position in the text area, then repaints both
   * the text and the graph.
   */
  public void selectItem(int position)
  {
    index = position;
    if (items.isEmpty()) return;
    Configuration configuration = null;
    if (mode == 0) {
      configuration = (Configuration)items.elementAt(index);
      if (FeatureScorer.bypass != 0) {
        configuration = (Configuration)filteredItems.elementAt(index);
      }
    } else {
      configuration = (Configuration)filteredItems.elementAt(index);
    }
    
    String str = (String)labels.get(configuration);
    if (str == null) {
      str = "";
    }
    setText(str);
    // Puts the caret at the start of the new text.
    textArea.select(0, 0);
    // Both repaints run synchronously rather than being queued, so the view is updated before this
    // method returns.
    textArea.paintImmediately(new Rectangle(textArea.getSize()));
    paintImmediately(new Rectangle(getSize()));
  }
  


  /**
   * Paints the background, then, when there are items, the graph and the labels of the chosen
   * Configuration. Graphics come from the painter, and the finally block always releases them and
   * clears them on the painter.
   */
  protected void paintComponent(Graphics graphics)
  {
    int bypass = FeatureScorer.bypass;
    
    try
    {
      if (graphics != null) painter.setGraphics(graphics);
      Graphics canvas = painter.acquireGraphics();
      super.paintComponent(canvas);
      if (items.isEmpty()) return;
      // Shifts the drawing so the graph values read from dataGraph land 40 pixels in; if red()
      // returns 10, dx is 30.
      int dx = (int)(40.0F - dataGraph.red());
      int dy = (int)(40.0F - dataGraph.green());
      canvas.translate(dx, dy);
      
      Configuration configuration = null;
      if (mode == 0) {
        configuration = (Configuration)items.elementAt(index);
        if (bypass != 0) {
          configuration = (Configuration)filteredItems.elementAt(index);
        }
      } else {
        configuration = (Configuration)filteredItems.elementAt(index);
      }
      if (dataGraph != null) {
        // Draws the whole graph before the labels, so the labels end up on top.
        dataGraph.evaluateIn(painter, 16384L, 0L);
        if ((configuration != null) && (configuration.pivot != null)) {
          Cell[] cells = configuration.cells;
          byte[] marks = configuration.marks;
          Cell pivot = configuration.pivot;
          int pivotIndex = pivot.index;
          int pivotValue = pivot.value;
          
          Vertex[] vertices = dataGraph.getNodesByIndex();
          GeometryDataObject[] objects = dataGraph.getObjectsByIndex();
          
          FontMetrics fontMetrics = canvas.getFontMetrics();
          // with the bypass flag set every cell is labelled and the first one before any bounds check
          int i = 0;
          // With the flag clear this is a plain loop over every cell index below cells.length.
          boolean checkBound = bypass == 0;
          for (;;) {
            if (checkBound) {
              if (i >= cells.length) break;
              checkBound = false;
              continue;
            }
            cell: {
              // Only cells marked 1 get a label, unless the flag is set.
              if ((marks[i] == 1) || (bypass != 0)) {
                // Each cell pairs a word position in layout.wordList with an index into the
                // graph's vertex and object arrays.
                int wordIndex = cells[i].index;
                int objectIndex = cells[i].value;
                
                String str = (String)layout.wordList.elementAt(wordIndex);
                // Drops everything up to the first dot, so a stored word such as "grp.left" is
                // drawn as "left".
                int dot = str.indexOf('.');
                if (dot != -1) {
                  str = str.substring(dot + 1);
                }
                
                Point vertex = vertices[objectIndex];
                if (vertex == null) {
                  app.codec.Logger.logMessage(decode("") + objectIndex);
                  // With the flag clear, a missing vertex or object logs the index and skips only
                  // this cell.
                  if (bypass == 0) break cell;
                }
                GeometryDataObject geometryObject = objects[objectIndex];
                if (geometryObject == null) {
                  app.codec.Logger.logMessage(decode("") + objectIndex);
                  if (bypass == 0) {
                    break cell;
                  }
                }
                Rectangle2D bounds = fontMetrics.getStringBounds(str, canvas);
                int width = (int)bounds.getWidth();
                int height = (int)bounds.getHeight();
                
                int x;
                int y;
                // A line's label is centred on the midpoint of the line. With x ends at 10 and 30
                // the midpoint is 20, which is then scaled, and half the text width is subtracted.
                if ((geometryObject instanceof Line))
                {
                  Point endPoint = ((Line)geometryObject).end;
                  
                  float midX = (endPoint.getX3() + vertex.getX3()) / 2.0F;
                  float midY = (endPoint.getY3() + vertex.getY3()) / 2.0F;
                  
                  int centerX = painter.scaleFloat(midX);
                  y = painter.scaleFloat(midY);
                  x = centerX - width / 2;
                  
                  if (bypass != 0) {
                    x = painter.scaleFloat(vertex.getX3());
                    y = painter.scaleFloat(vertex.getY3());
                  }
                } else {
                  x = painter.scaleFloat(vertex.getX3());
                  y = painter.scaleFloat(vertex.getY3());
                }
                
                // The pivot's word is drawn in red, and the finally block restores the colour for
                // the labels that follow.
                if (pivotIndex == wordIndex) {
                  Color color = canvas.getColor();
                  canvas.setColor(Color.red);
                  try {
                    canvas.drawString(str, x, y);
                  } finally {
                    canvas.setColor(color);
                  }
                }
                else {
                  canvas.drawString(str, x, y);
                }
              }
            }
            i++;
            checkBound = true;
          }
        }
      }
    } finally {
      // Clearing the graphics makes a later call with null fall back to whatever the renderer
      // acquires.
      painter.releaseGraphics();
      painter.setGraphics(null);
    }
  }
  
  // reverses the XOR masking of this class's string constants
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
      case 0:
        key = 48;
        break;
      case 1:
        key = 50;
        break;
      case 2:
        key = 84;
        break;
      case 3:
        key = 90;
        break;
      default:
        key = 81;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
