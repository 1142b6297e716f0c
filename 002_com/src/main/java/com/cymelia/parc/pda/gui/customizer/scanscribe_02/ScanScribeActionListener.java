package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenStateEdit;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScanScribeActionListener implements ActionListener{
    
    ScanScribeController controller;
    
    public ScanScribeActionListener(ScanScribeController controller){
        this.controller = controller;
    }
    
    public void actionPerformed(ActionEvent ae){
        boolean t=ScanScribeController.debugFlag;
    String command = ae.getActionCommand();
    if(command.equals(decode(""))){
      Logger.log(decode(""));
      controller.copy(controller.getSelection());
    } else if (command.equals(decode(""))){
      Logger.log(decode(""));
      controller.cut(controller.getSelection());
    } else if (command.equals(decode(""))){
      controller.setTracking(true);
      Logger.log(decode(""));
    } else if (command.equals(decode(""))){
      controller.setTracking(false);
      Logger.log(decode(""));
    } else if (command.equals(decode(""))){
      Logger.log(decode(""));
      controller.paste(controller.getSelection());
    } else if (command.equals(decode(""))){
      controller.setMode(8);
      controller.refresh();
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      controller.align(controller.getSelection());
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      controller.delete(controller.getSelection());
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      if(controller.activePart!=null){
		Logger.log(decode("") + controller.activePart.toString());
          if (t)
		    Logger.log(decode(""));
      } else {
          Logger.log(decode(""));
      }
      if(controller.hasActivePart()) {
		TokenEdit tedit = 
			     new TokenEdit(controller.activePart,controller);
		controller.undoListener.recordEdit(tedit);
      }
      if(controller.activePart!=null)
        controller.activePart.bindParts();
    
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.captureState(controller.selectedToken);
		TokenStateEdit tsedit = 
		    new TokenStateEdit(controller.selectedToken,controller);
		controller.undoListener.recordEdit(tsedit);
		controller.setSelection(new DList());
		controller.refreshView();
    
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.resetView();
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.fitView();
    } else if (command.equals(decode(""))){
      if (controller.getSelection().size()==1) {
          controller.ungroupToken((RelatedToken)controller.getSelection().at(0));
      } else {
          CompositePart parent=null;
          if (controller.hasActivePart()) {
            parent=controller.activePart;
            parent.bindParts();
            if (t) {
            parent = controller.createGroup(controller.getSelection());
            }
          } else {
            parent = controller.createGroup(controller.getSelection());
          }
          if(parent==null){
			Logger.log(decode("") + controller.getSelection());
            return;
          }
		Logger.log(decode(""));
		controller.attachGroup(parent);
      }
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      	if (controller.getSelection().size()==1)
          controller.removeToken((RelatedToken)controller.getSelection().at(0));
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.setLayer(0);
      	controller.refreshView();
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.setLayer(1);
      	controller.refreshView();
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
    key=71;
    break;
  case 1:
    key=42;
    break;
  case 2:
    key=90;
    break;
  case 3:
    key=32;
    break;
  default:
    key=33;
    break;
  }
  t[i]^=key;
  i++;
} while (i < len);

return new String(t);
}
}
