/*
 * Reverses and replays a batch change to a composite token's parts, held as two lists of scene
 * nodes. Undo adds the tokensOff nodes as parts and attaches the tokensOn nodes. Redo does the
 * opposite, attaching tokensOff and adding tokensOn, so each list swaps between addPart and
 * attachPart. Either list may be null and is then skipped.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class TokenBulkEdit extends ScanEdit {
   CompositePart token;
   DList tokensOff;
   DList tokensOn;
   ScanScribeController panel;

   public TokenBulkEdit(CompositePart tok, DList attachedTokens, DList detachedTokens, ScanScribeController scanScribe) {
      this.panel = scanScribe;
      this.token = tok;

      // The attachedTokens argument becomes tokensOn and detachedTokens becomes tokensOff.
      this.tokensOn = attachedTokens;
      this.tokensOff = detachedTokens;

      this.alive = true;
      this.undoable = true;
      this.redoable = true;
   }

   public void doUndo() {
      int i = ScanEdit.debugFlag;
      Logger.log(decode(""));
      // Nodes are handled in list order; with debugFlag nonzero each loop stops after its first
      // node.
      if (this.tokensOff != null) {
         Enumeration enumeration = this.tokensOff.elements();

         do {
            if (!enumeration.hasMoreElements()) {
               break;
            }

            SceneNode node = (SceneNode)enumeration.nextElement();
            this.token.addPart(node);
         } while(i == 0);
      }

      if (this.tokensOn != null) {
         Enumeration enumeration = this.tokensOn.elements();

         do {
            if (!enumeration.hasMoreElements()) {
               break;
            }

            SceneNode node = (SceneNode)enumeration.nextElement();
            this.token.attachPart(node);
         } while(i == 0);
      }

   }

   /**
    * Processes tokensOff before tokensOn, the same list order as doUndo, with only the part method
    * swapped for each list.
    */
   public void doRedo() {
      int i = ScanEdit.debugFlag;
      Logger.log(decode(""));
      if (this.tokensOff != null) {
         Enumeration enumeration = this.tokensOff.elements();

         do {
            if (!enumeration.hasMoreElements()) {
               break;
            }

            SceneNode node = (SceneNode)enumeration.nextElement();
            this.token.attachPart(node);
         } while(i == 0);
      }

      if (this.tokensOn != null) {
         Enumeration enumeration = this.tokensOn.elements();

         do {
            if (!enumeration.hasMoreElements()) {
               break;
            }

            SceneNode node = (SceneNode)enumeration.nextElement();
            this.token.addPart(node);
         } while(i == 0);
      }

   }

   public String getPresentationName() {
       return decode("");
   }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Cycles a five-character key by i % 5, so characters 0 and 5 share key character 0.
        char ac[] = s.toCharArray();
        int j = ac.length;
        int i = 0;
        do {
            ac[i] ^= "\023\003[xx"
                    .charAt(i % 5);
            i++;
        } while(i < j);

        return new String(ac);
    }

}
