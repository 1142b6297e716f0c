package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ControllerListener;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.AnchorCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.InsertTokensCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.MergeCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.ReparentCommand;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.StyledText;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.Token;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.util.ClipboardHelper;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtilities;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;

import jigl.image.Image;

public class ScanScribeController extends Controller implements ControllerListener {
   PageEditorPanel canvas;
   DrawingCanvas drawingCanvas;
   public ScanScribeCustomizer customizer;
   public int status = 0;
   public boolean enabled = true;
   public JCheckBoxMenuItem primaryMenuItem = null;
   public JCheckBoxMenuItem secondaryMenuItem = null;
   public boolean editable = true;
   public boolean extendedMode = false;
   public boolean previewMode = false;
   public boolean lockedMode = false;
   public int lastX;
   public int lastY;
   private boolean busy;
   public PixelBitmap selection = null;
   public BitmapObject selectedBitmap;
   public static BitmapObject candidateBitmap;
   public DList tokens = null;
   public DList selection2 = new DList();
   public DList indicators = new DList();
   public CompositePart anchorToken = null;
   public int handleIndex;
   public Path lassoPath;
   public float textMinX;
   public float textMinY;
   public transient RichTextPane canvas2 = null;
   public String fontFamily;
   public int defaultSize;
   public String colorName;
   public CommandHistory commandHistory;
   public static boolean inverted;

   public void recognizeSelection(){
      Bitmap bimap = null;
      DList recog = new DList();
      DList selecs = PageEditorPanel.getClipboard();
      DList items = canvas.getItems();

      int kind = ClipboardHelper.getClipboardKind();

      DList cmds = new DList();

      Logger.log(new StringBuffer(decodeString("")).append(kind).toString());

      if (kind != 2 && kind != 4 && kind != 5){
         // plain token clipboard: copy bitmaps and strokes
         if (selecs == null || selecs.isEmpty()){
            return;
         }
         for (Enumeration enumeration = selecs.elements(); enumeration.hasMoreElements();){
            Token orig = (Token)enumeration.nextElement();

            if (orig instanceof BitmapObject){
               Token origClone = (Token)((BitmapObject)orig).clone();
               origClone.setActive(true);
               recog.add(origClone);
            }else if (orig instanceof PenStroke){
               Token pst = new PenStroke((PenStroke)orig);
               pst.setActive(true);
               recog.add(pst);
            }
         }
      }else{
         final Vector content = ClipboardHelper.getClipboardContents();

         if (content==null){
            Logger.log(decodeString(""));
            return;
         }

         // take the first image and the first text string
         java.awt.Image image      = null;
         String         tokenText  = null;

         for (int i=0; i<content.size(); i++){
            Object cl = content.elementAt(i);

            if ((cl instanceof java.awt.Image) && (image==null)){
               image=(java.awt.Image)cl;
            }else if ((cl instanceof java.lang.String)&&(tokenText==null)){
               tokenText=(String)cl;
            }
         }

         if (image!=null){
            bimap =
               new Bitmap(
                  image,
                  (byte)2,
                  10.0F,  // default minimum size 10
                  10.0F); // default minimum size 10

            if (editable){
               Logger.log(new StringBuffer(decodeString("")).append(bimap.toString()).toString());
               bimap.setShape(1);
            }else{
               Logger.log(new StringBuffer(decodeString("")).append(bimap.toString()).toString());
               bimap.setShape(2);
               bimap.normalize();
            }

            Image imageMask = bimap.getImage();

            if (imageMask instanceof PixelBitmap){
               this.selection=(PixelBitmap)imageMask.copy();
            }else{
               this.selection=null;
            }

            try{
               ObjectVisitor.enable();
               int tid = PdaUtilities.boostThreadPriority();
               try{
                  Bitmap.setBatchMode(true);
                  bimap.segment();
                  Bitmap.setBatchMode(false);
               }finally{
                  PdaUtilities.setThreadPriority(tid);
               }
            }finally{
               ObjectVisitor.disable();
            }
         }

         if (kind==2){
            BitmapObject btm = new BitmapObject(bimap);
            btm.setActive(true);
            recog.add(btm);
            this.selectedBitmap = btm;
         }else if (kind==4){
            prepareTextPane();
            StyledText text = new StyledText(tokenText,canvas2);
            Token btm = new TextStringBitmapObject(bimap, text);
            btm.setActive(true);
            recog.add(btm);
         }else{
            // render the text with the current font, colour and size
            createCanvas();
            StyledText text = new StyledText(tokenText,canvas2);
            canvas2.setStyledDocument(canvas2.createDocument(text));
            canvas2.setFontFamily(fontFamily);
            canvas2.setTextColor(ColorTable.colorForName(colorName));
            canvas2.setFontSize(defaultSize);
            Bitmap textMap = canvas2.renderBitmap();

            canvas2.setVisible(false);

            Token btm = new TextStringBitmapObject(textMap, text);
            btm.setActive(true);
            recog.add(btm);
         }
      }

      deselect(recog);
      resetSelectionTools();
      updateSelectionState();

      canvas.setModified(true);

      setMode(2);

      if (enabled && isSelectionApplicable()){
         cmds.add(new AnchorCommand(this.anchorToken,this));
      }

      InsertTokensCommand action =
         new InsertTokensCommand(
            (DList)recog.clone(),
            cmds,
            this);

      commandHistory.add(action);

      // enclose recognized elements
      Bitmap rbitmap = Bitmap.fromRegion(GeometryUtils.boundingBoxOf(recog));

      ss02_Controller$EncirclingRegionIndicator eri =
         new ss02_Controller$EncirclingRegionIndicator(rbitmap);

      indicators.add(eri);

      canvas.addItem(eri);

      registerTokens(recog);

      items.splice(items.size(),(DList)recog.clone());

      canvas.refresh();
   }

   public void shrinkTokens(DList toShrink){
      DList recog = new DList();
      DList items = canvas.getItems();

      for (Enumeration enumeration=toShrink.elements();enumeration.hasMoreElements();){
         Token orig = (Token)enumeration.nextElement();

         if (orig instanceof BitmapObject){
            Token origClone = (Token)((BitmapObject)orig).clone();
            origClone.setActive(true);
            ((BitmapObject)origClone).translate(30.0F,30.0F);
            recog.add(origClone);
         }else if (orig instanceof PenStroke){
            Token pst = new PenStroke((PenStroke)orig);
            ((PenStroke)pst).translate(30.0F,30.0F);
            pst.setActive(true);
            recog.add(pst);
         }
      }

      deselect(recog);
      resetSelectionTools();
      updateSelectionState();

      setMode(2);

      if (enabled && isSelectionApplicable()){
         AnchorCommand action1 = new AnchorCommand(this.anchorToken,this);
         commandHistory.add(action1);
      }

      InsertTokensCommand action =
         new InsertTokensCommand(
            (DList)recog.clone(),
            new DList(),
            this);

      commandHistory.add(action);

      registerTokens(recog);

      items.splice(items.size(),(DList)recog.clone());

      canvas.refresh();
   }

   public void mergeTokens(DList toMerge){
      DList accumulator=new DList();
      DList repartees = new DList();
      DList nurseryRhyme = new DList();
      DList selFurniture = new DList();
      DList partCommands = new DList();

      Token.gather(toMerge,tokens);

      // collect the bitmaps and the composite parts they belong to
      for (Enumeration enumeration=toMerge.elements();enumeration.hasMoreElements();){
         Token orig = (Token)enumeration.nextElement();

         if (orig instanceof BitmapObject){
            BitmapObject br = (BitmapObject)orig;

            nurseryRhyme.add(br.getBitmap());

            accumulator=(DList)PdaUtilities.union(accumulator,getCompositeParts(br));
         }
      }

      // keep the parts that still hold some of the merged tokens
      for (Enumeration enumeration=accumulator.elements();enumeration.hasMoreElements();){
         CompositePart part=(CompositePart)enumeration.nextElement();

         if (PdaUtilities.intersect(part.getMembers(),toMerge).size()>0){
            repartees.add(part);
         }
      }

      Logger.log(decodeString(""));
      TokenDisplay.displayList(repartees);

      Bitmap bitmap = Bitmap.fromBitmaps(nurseryRhyme);

      Token token = new BitmapObject(bitmap);
      token.setActive(true);

      // move each part's merged members onto the new token
      for (Enumeration enumeration=repartees.elements();enumeration.hasMoreElements();){
         CompositePart part=(CompositePart)enumeration.nextElement();
         DList removed = PdaUtilities.extractShared(part.getMembers(),toMerge);

         for (Enumeration enum2=removed.elements();enum2.hasMoreElements();){
            part.removeMember((Token)enum2.nextElement());
         }

         part.addMember(token);

         DList added = new DList();
         added.add(token);
         partCommands.add(new ReparentCommand(part,removed,added,this));
      }

      MergeCommand action2 =
         new MergeCommand(
            toMerge,
            null,
            partCommands,
            this);

      DList furc = new DList();
      furc.add(token);

      InsertTokensCommand action =
         new InsertTokensCommand(
            furc,
            action2,
            this);

      commandHistory.add(action);

      unregisterTokens(toMerge);

      for (Enumeration enumeration=toMerge.elements();enumeration.hasMoreElements();){
         Token next=(Token)enumeration.nextElement();
         this.canvas.removeItem(next);
      }

      DList created = new DList();
      created.add(token);
      deselect(created);
      resetSelectionTools();

      registerToken(token);
      this.canvas.addItem(token);

      this.canvas.refresh();
   }

   public void explodeBitmaps(){

      Logger.log(decodeString(""));

      flushGroups(selection2);

      Enumeration enumeration = selection2.elements();

      try{
         ObjectVisitor.enable();

         while (enumeration.hasMoreElements()){
            Object next = enumeration.nextElement();
            if (next instanceof BitmapObject){
               BitmapObject origToken = (BitmapObject)next;

               Bitmap br = origToken.getBitmap();

               Logger.log(new StringBuffer(decodeString("")).append(br.toString()).toString());
               if (!br.segmented){
                  br.segment();
               }

               ObjectVisitor.log(decodeString(""));
               enumeration = br.getSegments().elements();

               unregisterToken(origToken);
               canvas.removeItem(origToken);

               ObjectVisitor.log(decodeString(""));

               // replace the bitmap token by one token per segment
               while (enumeration.hasMoreElements()){
                  Bitmap next2 = (Bitmap)enumeration.nextElement();

                  Token b2tok = new BitmapObject(next2);
                  b2tok.setActive(true);

                  registerToken(b2tok);
                  canvas.addItem(b2tok);
               }
            }
         }
      }finally{
         ObjectVisitor.disable();
      }

      this.canvas.refresh();
   }
}
