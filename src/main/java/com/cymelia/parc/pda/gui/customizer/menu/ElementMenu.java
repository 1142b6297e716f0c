/*
 * Builds a popup menu of action items and check boxes for elements on a drawing canvas, and on
 * each event passed to handleDrag decides whether to show that menu or to change the canvas
 * selection. handleDrag collects the items near the pointer and narrows them through the
 * MatchCustomizer to the first category that is not empty. It then either shows the popup with
 * that category's subset of items enabled, or adds or removes the item from the canvas selection.
 * Every item shares one MenuListener2 built from the same canvas and settings, so chosen actions
 * go there. The static counter MatchCustomizer.guard is raised by buildMenu when Node2.toggled is
 * set, and it changes which exits handleDrag takes.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.matching.MatchElement;
import com.cymelia.parc.pda.matching.MatchFlags;
import com.cymelia.parc.pda.model.Node2;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Mouse handler that owns the popup and its items. Callers can reach these through the public
 * fields, which stay non-null once the constructor has run.
 */
public class ElementMenu extends MouseHandler {

  /**
   * Canvas that supplies hit testing, selection state and repainting, and on which the popup is
   * shown.
   */
  private DrawingCanvas canvas;
  /**
   * Settings object that filters hit lists into categories, receives the chosen node or list, and
   * supplies the initial check box states.
   */
  private MatchCustomizer settings;
  private java.awt.Cursor crosshairCursor =
	new java.awt.Cursor( java.awt.Cursor.CROSSHAIR_CURSOR );

  /**
   * Rebuilt on every buildMenu call, together with every item field and the listener.
   */
  public JPopupMenu popup; 
  /**
   * Single listener added to every item and check box, so one object receives all menu actions.
   */
  public MenuListener2 listener;

  public JMenuItem menuItemH;
  public JMenuItem menuItemI;
  public JMenuItem menuItemJ;
  public JMenuItem menuItemK;
  public JMenuItem menuItemL;
  public JMenuItem menuItemM;
  public JMenuItem menuItemN;
  public JMenuItem menuItemO;
  public JMenuItem menuItemP;
  public JMenuItem menuItemQ;
  public JMenuItem menuItemR;
  public JMenuItem menuItemS;
  public JMenuItem menuItemT;
  public JMenuItem menuItemU;
  public JMenuItem menuItemV;
  public JMenuItem menuItemW;
  public JMenuItem menuItemX;

  public JCheckBoxMenuItem flagItemY;
  public JCheckBoxMenuItem flagItemZ;
  public JCheckBoxMenuItem flagItemA;
  public JCheckBoxMenuItem flagItemB;
  public JCheckBoxMenuItem flagItemC;
  public JCheckBoxMenuItem flagItemD;
  public JCheckBoxMenuItem flagItemE;
  public JCheckBoxMenuItem flagItemF;
  public JCheckBoxMenuItem flagItemG;
  public JCheckBoxMenuItem flagItemH;

  public JMenuItem menuItemII;
  public JMenuItem menuItemJJ;
  public JMenuItem menuItemKK;
  public JMenuItem menuItemLL;
  public JMenuItem menuItemMM;
  public JMenuItem menuItemNN;
  public JMenuItem menuItemOO;
  public JMenuItem menuItemPP;
  public JMenuItem menuItemQQ;
  public JMenuItem menuItemRR;
  
  private GridMouseHandler selection = null;

  public ElementMenu(DrawingCanvas picture,MatchCustomizer c) {
	super();
    canvas = picture;
    settings = c;
	// Built here so the item fields are set before syncFromElement, setItemsEnabled or handleDrag
	// can use them.
	buildMenu();
  }// end of constructor
	
  public void buildMenu() {
    // Local copy of the shared counter. It is only written back at the end, and only when
    // Node2.toggled is set.
    int guard=MatchCustomizer.guard;
	popup = new JPopupMenu();
    // A new listener per build, so items from an earlier build keep the old listener.
    listener = new MenuListener2(canvas,settings);
    // Each item takes its label and tooltip from decodeText and starts disabled. handleDrag later
    // enables only the subset that fits what was hit. The order of popup.add calls sets the order
    // of entries, and the separators split them into groups.
    menuItemH = new JMenuItem(decodeText(""));
    popup.add(menuItemH);
    menuItemH.setToolTipText(decodeText(""));
    menuItemH.addActionListener(listener);
    menuItemH.setEnabled(false);
    menuItemI = new JMenuItem(decodeText(""));
    popup.add(menuItemI);
    menuItemI.setToolTipText(decodeText(""));
    menuItemI.addActionListener(listener);
    menuItemI.setEnabled(false);
    menuItemJ = new JMenuItem(decodeText(""));
    popup.add(menuItemJ);
    menuItemJ.setToolTipText(decodeText(""));
    menuItemJ.addActionListener(listener);
    menuItemJ.setEnabled(false);
    menuItemK = new JMenuItem(decodeText(""));
    popup.add(menuItemK);
    menuItemK.setToolTipText(decodeText(""));
    menuItemK.addActionListener(listener);
    menuItemK.setEnabled(false);
    menuItemL = new JMenuItem(decodeText(""));
    popup.add(menuItemL);
    menuItemL.setToolTipText(decodeText(""));
    menuItemL.addActionListener(listener);
    menuItemL.setEnabled(false);
    popup.add(new JSeparator());
    menuItemM = new JMenuItem(decodeText(""));
    popup.add(menuItemM);
    menuItemM.setToolTipText(decodeText(""));
    menuItemM.addActionListener(listener);
    menuItemM.setEnabled(false);
    menuItemN = new JMenuItem(decodeText(""));
    popup.add(menuItemN);
    menuItemN.setToolTipText(decodeText(""));
    menuItemN.addActionListener(listener);
    menuItemN.setEnabled(false);
    popup.add(new JSeparator());
    menuItemV = new JMenuItem(decodeText(""));
    popup.add(menuItemV);
    menuItemV.setToolTipText(decodeText(""));
    menuItemV.addActionListener(listener);
    menuItemV.setEnabled(false);
    menuItemT = new JMenuItem(decodeText(""));
    popup.add(menuItemT);
    menuItemT.setToolTipText(decodeText(""));
    menuItemT.addActionListener(listener);
    menuItemT.setEnabled(false);
    menuItemU = new JMenuItem(decodeText(""));
    popup.add(menuItemU);
    menuItemU.setToolTipText(decodeText(""));
    menuItemU.addActionListener(listener);
    menuItemU.setEnabled(false);
    popup.add(new JSeparator());

    menuItemOO = new JMenuItem(decodeText(""));
    popup.add(menuItemOO);
    menuItemOO.setToolTipText(decodeText(""));
    menuItemOO.addActionListener(listener);
    menuItemOO.setEnabled(false);

    menuItemPP = new JMenuItem(decodeText(""));
    popup.add(menuItemPP);
    menuItemPP.setToolTipText(decodeText(""));
    menuItemPP.addActionListener(listener);
    menuItemPP.setEnabled(false);

    menuItemRR = new JMenuItem(decodeText(""));
    popup.add(menuItemRR);
    menuItemRR.setToolTipText(decodeText(""));
    menuItemRR.addActionListener(listener);
    menuItemRR.setEnabled(false);

    menuItemKK = new JMenuItem(decodeText(""));
    popup.add(menuItemKK);
    menuItemKK.setToolTipText(decodeText(""));
    menuItemKK.addActionListener(listener);
    menuItemKK.setEnabled(false);

    menuItemJJ = new JMenuItem(decodeText(""));
    popup.add(menuItemJJ);
    menuItemJJ.setToolTipText(decodeText(""));
    menuItemJJ.addActionListener(listener);
    menuItemJJ.setEnabled(false);

    menuItemLL = new JMenuItem(decodeText(""));
    popup.add(menuItemLL);
    menuItemLL.setToolTipText(decodeText(""));
    menuItemLL.addActionListener(listener);
    menuItemLL.setEnabled(false);
    
    menuItemMM = new JMenuItem(decodeText(""));
    popup.add(menuItemMM);
    menuItemMM.setToolTipText(decodeText(""));
    menuItemMM.addActionListener(listener);
    menuItemMM.setEnabled(false);

    menuItemNN = new JMenuItem(decodeText(""));
    popup.add(menuItemNN);
    menuItemNN.setToolTipText(decodeText(""));
    menuItemNN.addActionListener(listener);
    menuItemNN.setEnabled(false);

    menuItemQQ = new JMenuItem(decodeText(""));
    popup.add(menuItemQQ);
    menuItemQQ.setToolTipText(decodeText(""));
    menuItemQQ.addActionListener(listener);
    menuItemQQ.setEnabled(false);

    menuItemII = new JMenuItem(decodeText(""));
    popup.add(menuItemII);
    menuItemII.setToolTipText(decodeText(""));
    menuItemII.addActionListener(listener);
    menuItemII.setEnabled(false);

    popup.add(new JSeparator());
    // The check boxes first copy settings' current uses* answers. syncFromElement overwrites them
    // with one element's flags when a node popup is shown.
    flagItemE = new JCheckBoxMenuItem();
    popup.add(flagItemE);
    flagItemE.setText(decodeText(""));
    flagItemE.setToolTipText(decodeText(""));
    flagItemE.addActionListener(listener);
    flagItemE.setSelected(settings.usesEdges());
    flagItemE.setEnabled(false);
    flagItemF = new JCheckBoxMenuItem();
    popup.add(flagItemF);
    flagItemF.setText(decodeText(""));
    flagItemF.setToolTipText(decodeText(""));
    flagItemF.addActionListener(listener);
    flagItemF.setSelected(settings.usesScale());
    flagItemF.setEnabled(false);
    flagItemH = new JCheckBoxMenuItem();
    popup.add(flagItemH);
    flagItemH.setText(decodeText(""));
    flagItemH.setToolTipText(decodeText(""));
    flagItemH.addActionListener(listener);
    flagItemH.setSelected(settings.usesTypes());
    flagItemH.setEnabled(false);
    flagItemA = new JCheckBoxMenuItem();
    popup.add(flagItemA);
    flagItemA.setText(decodeText(""));
    flagItemA.setToolTipText(decodeText(""));
    flagItemA.addActionListener(listener);
    flagItemA.setSelected(settings.usesArea());
    flagItemA.setEnabled(false);
    flagItemZ = new JCheckBoxMenuItem();
    popup.add(flagItemZ);
    flagItemZ.setText(decodeText(""));
    flagItemZ.setToolTipText(decodeText(""));
    flagItemZ.addActionListener(listener);
    flagItemZ.setSelected(settings.usesArea());
    flagItemZ.setEnabled(false);
    flagItemB = new JCheckBoxMenuItem();
    popup.add(flagItemB);
    flagItemB.setText(decodeText(""));
    flagItemB.setToolTipText(decodeText(""));
    flagItemB.addActionListener(listener);
    flagItemB.setSelected(settings.usesTranslation());
    flagItemB.setEnabled(false);
    flagItemC = new JCheckBoxMenuItem();
    popup.add(flagItemC);
    flagItemC.setText(decodeText(""));
    flagItemC.setToolTipText(decodeText(""));
    flagItemC.addActionListener(listener);
    flagItemC.setSelected(settings.usesTopology());
    flagItemC.setEnabled(false);
    flagItemD = new JCheckBoxMenuItem();
    popup.add(flagItemD);
    flagItemD.setText(decodeText(""));
    flagItemD.setToolTipText(decodeText(""));
    flagItemD.addActionListener(listener);
    flagItemD.setSelected(settings.usesOrder());
    flagItemD.setEnabled(false);
    flagItemG = new JCheckBoxMenuItem();
    popup.add(flagItemG);
    flagItemG.setText(decodeText(""));
    flagItemG.setToolTipText(decodeText(""));
    flagItemG.addActionListener(listener);
    flagItemG.setSelected(settings.usesRotation());
    flagItemG.setEnabled(false);
    flagItemY = new JCheckBoxMenuItem();
    popup.add(flagItemY);
    flagItemY.setText(decodeText(""));
    flagItemY.setToolTipText(decodeText(""));
    flagItemY.addActionListener(listener);
    flagItemY.setSelected(settings.usesLabels());
    flagItemY.setEnabled(false);
    popup.add(new JSeparator());

    menuItemW = new JMenuItem(decodeText(""));
    popup.add(menuItemW);
    menuItemW.setToolTipText(decodeText(""));
    menuItemW.addActionListener(listener);
    menuItemW.setEnabled(false);

    menuItemX = new JMenuItem(decodeText(""));
    popup.add(menuItemX);
    menuItemX.setToolTipText(decodeText(""));
    menuItemX.addActionListener(listener);
    menuItemX.setEnabled(false);

    popup.add(new JSeparator());

    menuItemO = new JMenuItem(decodeText(""));
    popup.add(menuItemO);
    menuItemO.setToolTipText(decodeText(""));
    menuItemO.addActionListener(listener);
    menuItemO.setEnabled(false);

    menuItemP = new JMenuItem(decodeText(""));
    popup.add(menuItemP);
    menuItemP.setToolTipText(decodeText(""));
    menuItemP.addActionListener(listener);
    menuItemP.setEnabled(false);
    menuItemQ = new JMenuItem(decodeText(""));
    popup.add(menuItemQ);
    menuItemQ.setToolTipText(decodeText(""));
    menuItemQ.addActionListener(listener);
    menuItemQ.setEnabled(false);
    menuItemS = new JMenuItem(decodeText(""));
    popup.add(menuItemS);
    menuItemS.setToolTipText(decodeText(""));
    menuItemS.addActionListener(listener);
    menuItemS.setEnabled(false);
    menuItemR = new JMenuItem(decodeText(""));
    popup.add(menuItemR);
    menuItemR.setToolTipText(decodeText(""));
    menuItemR.addActionListener(listener);
    menuItemR.setEnabled(false);

    // Each buildMenu call with Node2.toggled set raises guard by one. For example, two builds
    // starting from 0 leave it at 2, which is nonzero for every later handleDrag.
    if (Node2.toggled) {
      guard++;
      MatchCustomizer.guard=guard;
    }
  }// end of buildMenu method

  /**
   * Copies ten booleans from e.match.flags into the check boxes. The flag-to-box pairing does not
   * follow letter order, for example open goes to flagItemY and fixed to flagItemE. A null e
   * throws NullPointerException when match is read.
   */
  public void syncFromElement(MatchElement e) {
    MatchFlags f = e.match.flags;
    flagItemY.setSelected(f.open);
    flagItemE.setSelected(f.fixed);
    flagItemZ.setSelected(f.matched);
    flagItemB.setSelected(f.visited);
    flagItemC.setSelected(f.reversed);
    flagItemD.setSelected(f.skipped);
    flagItemF.setSelected(f.locked);
    flagItemG.setSelected(f.valid);
    flagItemH.setSelected(f.splitFlag);
    flagItemA.setSelected(f.enabled);

  }// end of syncFromElement method

  /**
   * Sets all 27 plain items and all 10 check boxes to v. Callers use it as a baseline, then adjust
   * single items, so it must run before those adjustments.
   */
  void setItemsEnabled(boolean v) {
	menuItemH.setEnabled(v);
	menuItemI.setEnabled(v);
	menuItemJ.setEnabled(v);
	menuItemK.setEnabled(v);
	menuItemL.setEnabled(v);
	menuItemM.setEnabled(v);
	menuItemN.setEnabled(v);
	menuItemO.setEnabled(v);
	menuItemP.setEnabled(v);
	menuItemQ.setEnabled(v);
	menuItemR.setEnabled(v);
	menuItemS.setEnabled(v);
	menuItemT.setEnabled(v);
	menuItemU.setEnabled(v);
	menuItemV.setEnabled(v);
	menuItemW.setEnabled(v);
	menuItemX.setEnabled(v);
    menuItemII.setEnabled(v);
    menuItemOO.setEnabled(v);
    menuItemJJ.setEnabled(v);
    menuItemKK.setEnabled(v);
    menuItemLL.setEnabled(v);
    menuItemMM.setEnabled(v);
    menuItemNN.setEnabled(v);
    menuItemPP.setEnabled(v);
    menuItemQQ.setEnabled(v);
    menuItemRR.setEnabled(v);

    flagItemY.setEnabled(v);
    flagItemE.setEnabled(v);
	flagItemZ.setEnabled(v);
	flagItemB.setEnabled(v);
	flagItemC.setEnabled(v);
	flagItemD.setEnabled(v);
	flagItemF.setEnabled(v);
	flagItemG.setEnabled(v);
	flagItemH.setEnabled(v);
	flagItemA.setEnabled(v);
  }// end of setItemsEnabled

  /**
   * Returns true when a popup was shown or the selection toggle ran, and false when nothing was
   * found near the point or offsetX is nonzero.
   */
  public boolean handleDrag(MouseEvent e)  {

	// Read once per call, so a buildMenu during the call does not change this call's flow.
	int guard = MatchCustomizer.guard;
	// The pointer position is stored on the canvas before any hit test, whatever the outcome.
	canvas.setLastX(e.getX());
	canvas.setLastY(e.getY());
	boolean handled = false;
    // Only an offsetX of 0 does any work. Any other value skips straight to returning false.
    switch (canvas.getOffsetX()) {
    case 0:{
      PageEditorPanel pan = canvas.getDocument();

	  DList matchElements = new DList();
      // Gathers every item within a radius of 30 of the point into matchElements. The category
      // filters below all read from this one list.
      pan.findItemAt(e.getX(),e.getY(),30f,matchElements);
      DList dataGraphs = null;
      DList cursorMatches = null;
      DList connectedArcs = null;
      DList bitmaps = null;

      // Cascade of filters: visible nodes first, then matches, graphs, figures and bitmaps, each
      // tried only when all earlier ones were empty. At most one list ends up non-empty, and the
      // lists never computed stay null, which the branch tests below depend on.
      DList savedMatchElements = settings.visibleNodes(matchElements);

      int q = savedMatchElements.size();
      if (q==0) {
        cursorMatches = settings.matchesIn(matchElements);
        q = cursorMatches.size();

        if (q==0) {
          dataGraphs = settings.graphsIn(matchElements);
          q = dataGraphs.size();

          if (q==0) {
            connectedArcs = settings.figuresIn(matchElements);
            q = connectedArcs.size();

            if (q==0) {
              bitmaps = settings.bitmapsIn(matchElements);
              q = bitmaps.size();
            }

          }// end if

        }// end if

      }// end if

	  // With q at 0 nothing was hit, handled stays false and the switch ends.
	  if (q>0) {

	    Node2 item = null;

        if (savedMatchElements.size()>0) {

          // Orders the nodes with a CellComparator built from the click coordinates, then takes
          // the first one. For example, with three nodes in range only the one sorted to index 0
          // is used.
          Sorting.sort(savedMatchElements, new CellComparator(this,e.getX(),e.getY()));

          item = (Node2) savedMatchElements.at(0);

          // The popup opens only for an item already selected under the right button. Any other
          // button, or an unselected item, falls through to the selection toggle below.
          if (canvas.isSelected(item) && SwingUtilities.isRightMouseButton(e)) {

            settings.selectNode(item);

            // Enables every item, then syncs the check boxes and turns off six items. The enable
            // must come first, or the later disables would be undone.
            setItemsEnabled(true);

            MatchElement me = (MatchElement)item;

            syncFromElement(me);

            menuItemO.setEnabled(false);
            menuItemP.setEnabled(false);
            menuItemR.setEnabled(false);
            menuItemS.setEnabled(false);
            menuItemT.setEnabled(false);
            menuItemU.setEnabled(false);
            popup.show(canvas, e.getX(), e.getY());
            handled = true;
            // Leaves the switch, so the toggle block is skipped and true is returned.
            break;
          }// end if

        }// end if
        else
        if ((cursorMatches!=null)&&(cursorMatches.size()>0)) {
          item = (Node2) cursorMatches.at(0);
          if (canvas.isSelected(item) && SwingUtilities.isRightMouseButton(e)) {
            // A match hit hands the item to settings as the pending match, and only items T and U
            // stay enabled.
            settings.setPendingMatch(item);
            setItemsEnabled(false);
            menuItemT.setEnabled(true);
            menuItemU.setEnabled(true);
            popup.show(canvas, e.getX(), e.getY());
            handled = true;
            break;
          }// end if
        }// end if
        else
        if ((bitmaps!=null)&&(bitmaps.size()>0)) {
          item = (Node2) bitmaps.at(0);
          if (canvas.isSelected(item) && SwingUtilities.isRightMouseButton(e)) {
            // For list categories the whole hit list becomes the canvas selection and is also
            // given to settings. Bitmaps enable O through S, figures P through S, and graphs Q
            // through S.
            canvas.setSelection(bitmaps);
            settings.setSavedList(bitmaps);

            setItemsEnabled(false);
            menuItemO.setEnabled(true);
            menuItemP.setEnabled(true);
            menuItemQ.setEnabled(true);
            menuItemR.setEnabled(true);
            menuItemS.setEnabled(true);
            popup.show(canvas, e.getX(), e.getY());
            handled = true;
            break;
          }// end if
        }// end if
        else
        if ((connectedArcs!=null)&&(connectedArcs.size()>0)) {
          item = (Node2) connectedArcs.at(0);
          if (canvas.isSelected(item) && SwingUtilities.isRightMouseButton(e)) {
            canvas.setSelection(connectedArcs);

            settings.setSavedList(connectedArcs);
            setItemsEnabled(false);
            menuItemP.setEnabled(true);
            menuItemQ.setEnabled(true);
            menuItemR.setEnabled(true);
            menuItemS.setEnabled(true);
            popup.show(canvas, e.getX(), e.getY());
            handled = true;
            break;
          }// end if
        }// end if
        else
        if ((dataGraphs!=null)&&(dataGraphs.size()>0)) {
          item = (Node2) dataGraphs.at(0);
          if (canvas.isSelected(item) && SwingUtilities.isRightMouseButton(e)) {

            canvas.setSelection(dataGraphs);

            settings.setSavedList(dataGraphs);
            setItemsEnabled(false);
            menuItemQ.setEnabled(true);
            menuItemR.setEnabled(true);
            menuItemS.setEnabled(true);
            popup.show(canvas, e.getX(), e.getY());
            handled = true;
            // Unlike the other branches this exit depends on guard. With guard nonzero, control
            // continues into the toggle block with the same graph item after the popup is shown.
            if (guard==0) break;
          }// end if
        }// end if

        if (item==null) {
          if (canvas.isSelectionVisible())
            break;

          canvas.setSelectedShape(null);

          if (guard==0) break;
        }// end if

        // Labelled block so the add path can end early without leaving the switch.
        toggle: {
          // An unselected item is added to the visible selection, or becomes the single selected
          // shape when no selection is shown.
          if (!canvas.isSelected(item)) {

            if (canvas.isSelectionVisible()) {
              canvas.addToSelection(item);
              if (guard!=0) {
                canvas.setSelectedShape(item);
              }
            } else {
              canvas.setSelectedShape(item);
            }

            canvas.repaint();

            // With guard 0 the add path ends here. With a nonzero guard it goes on into the
            // removal step below in the same call.
            if (guard==0) break toggle;
          }

          // Removal runs only while a selection is visible. An already selected item clicked with
          // a non-right button is toggled off here.
          if (canvas.isSelectionVisible()) {
            canvas.removeFromSelection(item);
            // A BoundsHolder repaints only its own bounds, adding a full repaint when guard is
            // nonzero. Other items always get a full repaint.
            if (item instanceof BoundsHolder) {
              BoundsHolder s = (BoundsHolder)item;
              canvas.repaintBounds(s);
              if (guard!=0) {
                canvas.repaint();
              }
            } else {
              canvas.repaint();
            }//end if
          }//end if
        }

        // Reached after any toggle, including when the selection was not visible and nothing
        // changed.
        handled = true;
	  }// end if

      break;
    } // end case
    default:
      break;
    }// end switch

	return handled;
  }// end of method

	// XOR-decodes an obfuscated literal with a five-value repeating key
	private static String decodeText(String in) {
	  // Works on a char array from toCharArray, so the input string is unchanged. The result has
	  // the same length as the input.
	  char[] text = in.toCharArray();
	  int len = text.length;
	  int i = 0;
	  do {
	    int key;
	    // The key cycles by index modulo 5, so index 7 uses the same key as index 2, and index 5
	    // the same as index 0.
	    switch (i % 5) {
	      case 0:
	        key = 66;
	        break;
	      case 1:
	        key = 122;
	        break;
	      case 2:
	        key = 47;
	        break;
	      case 3:
	        key = 9;
	        break;
	      default:
	        key = 17;
	        break;
	    }
	    // XOR is its own inverse, so passing the output through this method again gives back the
	    // original characters.
	    text[i] = (char)(text[i]^key);
	    i++;
	  } while (i < len);
	  // The changed array is wrapped in a new String.
	  return new String(text);
	}
}
