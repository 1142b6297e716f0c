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
      controller.viewHistory.push(view.getViewState());

    } else if (ae.getActionCommand().equals(decode(""))) {
        view.repaint();
        
    } else if (ae.getActionCommand().equals(decode(""))) {
        controller.tokens=new DList();
        controller.tokenBuffer=new DList();
        view.clearAll();
        
    } else if (ae.getActionCommand().equals(decode(""))) {
        controller.resetState();
        
    } else if (ae.getActionCommand().equals(decode(""))) {
	String c = new String(decode(""));
	JOptionPane.showMessageDialog(view,c);
        
    } else if (ae.getActionCommand().equals(decode(""))) {
	view.zoomToFit(view.getItems());
	controller.viewHistory.push(view.getViewState());
        
    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() == 5){
	controller.setMode(11);
	if(!t)return;
      }
      if(controller.getMode() == 11){
	controller.setMode(controller.previousMode);
	if(!t)return;
      }
      controller.setMode(5);

    } else if (ae.getActionCommand().equals(decode(""))) {
      String fontName = (String )(((JComboBox) ae.getSource()).getSelectedItem());
      controller.setFontFamily(fontName);
    } else if (ae.getActionCommand().equals(decode(""))) {
      String fontSize = (String )(((JComboBox) ae.getSource()).getSelectedItem());
      Object new_error = null;
      int pt_size; 
      try {
	pt_size = (new Integer(fontSize)).intValue();
      } catch (NumberFormatException e){
	Logger.log(decode("")+ fontSize);
	return;
      }
      controller.setSize(pt_size);
    } else if (ae.getActionCommand().equals(decode(""))){
      String label = (String)(((JComboBox)ae.getSource()).getSelectedItem());
      controller.setLabel(label);

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() != 8){
        Logger.log(decode(""));
      }
      controller.setPreview(true);

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() != 4){
        Logger.log(decode(""));
      }
      controller.stop();

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() != 7
          && controller.getMode() != 12){
        Logger.log(decode(""));
      }
      if(controller.nodeA != null)
	view.removeItem(controller.nodeA, false);
      if(controller.nodeB != null)
	view.removeItem(controller.nodeB, false);
      if(controller.nodeC != null)
	view.removeItem(controller.nodeC, true);
      if(controller.nodeD != null)
	view.removeItem(controller.nodeD, true);
      controller.resetNodes();
	controller.mouseHandler.strokeCount=0;
	controller.mouseHandler.subState=0;
      view.getCanvasContainer().remove(
      	controller.getCurrentState().toolButton);
	view.getCanvasContainer().revalidate();
	view.repaint();
      controller.setMode(0);

    } else if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() != 14){
        Logger.log(decode(""));
      }
	controller.setMode(0);

    }
    if (ae.getActionCommand().equals(decode(""))) {
      if(controller.getMode() != 14){
        Logger.log(decode(""));
      }
	controller.setMode(0);
      controller.commit();
    }
}
// Decodes an obfuscated string literal with a repeating five-value XOR key.
private static String decode(String str__){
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
