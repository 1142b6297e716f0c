/*
 * Handles view-level commands for a PageEditorPanel, such as zoom, repaint, clear, state restore,
 * font settings and ending tool modes. The controller is taken from the view's listener when the
 * listener is built. Most branches are exclusive by command, but a final separate check can also
 * run after them. Several branches move the controller's numeric state and reset tool overlays.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ScanScribeCommandListener implements ActionListener{

    public PageEditorPanel view;
    public ScanScribeController controller;
    
    public ScanScribeCommandListener(PageEditorPanel view){
        this.view = view;
        // The view's listener must be a ScanScribeController; any other type throws
        // ClassCastException here.
        controller = (ScanScribeController) view.getListener();
    }

    public void actionPerformed(ActionEvent ae){
    boolean t=ScanScribeController.debugFlag;
    if(ae.getActionCommand().equals(decode(""))) {
	// choose zoom factor
      String zoomFactor = (String )(((JComboBox) ae.getSource()).getSelectedItem());
      Object new_error = null;
      float zf; 
      try {
	zf = (new Float(zoomFactor)).floatValue();
      } catch (NumberFormatException e){
        Logger.log(decode("")+zoomFactor);
	return;
      }
      view.zoomBy(zf);
      // The new view state is saved to the callback so later restore commands can use it.
      controller.callback.setTransform(view.getViewState());

    } else if (ae.getActionCommand().equals(decode(""))) {
        view.repaint();
        
    } else if (ae.getActionCommand().equals(decode(""))) {
        // The token and selection lists are replaced with new empty DLists before the view clears
        // its items.
        controller.tokens=new DList();
        controller.selection2=new DList();
        view.clearAll();
        
    } else if (ae.getActionCommand().equals(decode(""))) {
        controller.restoreState(controller.callback);
        
    } else if (ae.getActionCommand().equals(decode(""))) {
	String c = new String(decode(""));
	JOptionPane.showMessageDialog(view,c);
        
    } else if (ae.getActionCommand().equals(decode(""))) {
	view.zoomToFit(view.getItems());
	controller.callback.setTransform(view.getViewState());
        
    } else if (ae.getActionCommand().equals(decode(""))) {
      // Cycles the state: 5 becomes 11, 11 becomes pendingOp, and any other state becomes 5. With
      // debugFlag set there is no early return, so 5 goes to 11, then to pendingOp, then falls
      // through to 5.
      if(controller.getState() == 5){
	controller.setState(11);
	if(!t)return;
      }
      if(controller.getState() == 11){
	controller.setState(controller.pendingOp);
	if(!t)return;
      }
      controller.setState(5);

    } else if (ae.getActionCommand().equals(decode(""))) {
      String fontName = (String )(((JComboBox) ae.getSource()).getSelectedItem());
      controller.setText(fontName);
    } else if (ae.getActionCommand().equals(decode(""))) {
      String fontSize = (String )(((JComboBox) ae.getSource()).getSelectedItem());
      Object new_error = null;
      int pt_size; 
      try {
	// Parsed as an int; "12" gives 12, but "12.5" throws NumberFormatException and is only logged,
	// leaving the font size unchanged.
	pt_size = (new Integer(fontSize)).intValue();
      } catch (NumberFormatException e){
	Logger.log(decode("")+ fontSize);
	return;
      }
      controller.setFontSize(pt_size);
    } else if (ae.getActionCommand().equals(decode(""))){
      String label = (String)(((JComboBox)ae.getSource()).getSelectedItem());
      controller.setFontColor(label);

    } else if (ae.getActionCommand().equals(decode(""))) {
      // A state other than 8 is only logged; the editor is committed anyway.
      if(controller.getState() != 8){
        Logger.log(decode(""));
      }
      controller.commitEditor(true);

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getState() != 4){
        Logger.log(decode(""));
      }
      controller.hideScaleTools();

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getState() != 7
          && controller.getState() != 12){
        Logger.log(decode(""));
      }
      // Each overlay is removed only if present; the second argument is false for the outline and
      // selection rectangle and true for the bottom path and crop polygon.
      if(controller.outline != null)
	view.removeItem(controller.outline, false);
      if(controller.selectionRect != null)
	view.removeItem(controller.selectionRect, false);
      if(controller.bottomPath != null)
	view.removeItem(controller.bottomPath, true);
      if(controller.cropPolygon != null)
	view.removeItem(controller.cropPolygon, true);
      controller.clearIndicators();
	// Resets the mouse handler's stroke count and sub-state so the next gesture starts fresh.
	controller.mouseHandler.strokeCount=0;
	controller.mouseHandler.subState=0;
      // Removes the font colour button, then revalidates and repaints so the toolbar relayouts.
      view.getToolBar().remove(
      	controller.getCustomizer().fontcolorSelectButton);
	view.getToolBar().revalidate();
	view.repaint();
      controller.setState(0);

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getState() != 14){
        Logger.log(decode(""));
      }
	controller.setState(0);

    }
    // A separate if, not part of the chain above, so it is checked even after an earlier branch
    // ran; it resets the state to 0 and then rectifies the selection.
    if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getState() != 14){
        Logger.log(decode(""));
      }
	controller.setState(0);
      controller.rectifySelection();
    }
}
// Decodes an obfuscated string literal with a repeating five-value XOR key.
private static String decode(String str__){
// Each character is XORed with a key picked by its index mod 5; for example index 3 gives key 47.
char[] t = str__.toCharArray();
int len = t.length;
int i = 0;
do {
  char key;
  switch (i%5) {
  case 0:
    key=126;
    break;
  case 1:
    key=41;
    break;
  case 2:
    key=49;
    break;
  case 3:
    key=47;
    break;
  default:
    key=7;
    break;
  }
  t[i]^=key;
  i++;
} while (i < len);

return new String(t);
}
}
