package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.TextInputDialog;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.InterpretedToken;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TextToken;
import com.cymelia.parc.pda.util.Logger;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

public class ScanScribeController extends ListHandler implements Adjustable
{
	PageEditorPanel canvas;
	public int mode5 = 0;
	public boolean enabled = true;
	public JCheckBoxMenuItem checkItem=null;
	DrawingCanvas view;
    public ScribbleCustomizer customizer;
    
    public boolean dirty=false;
    public BitmapObject bitmap;
    
	public DList selection2 = new DList();
	public DList indicators = new DList();

	public int anchorIndex;
	public Point cursorPoint;

	public static boolean inverted;
	
	// Reports which formality types occur in the selection:
	// index 0 is set for type 1, index 1 for type 0.
	public boolean[] checkFormality() {
		boolean inv=ScanScribeController.inverted;
		
		boolean[] x = new boolean[2];
		
		RelatedToken t=findGroup(selection2);
		if(t!=null) {
			RelatedToken a=t.getAlternativeFormality();
			if(a!=null) {
				int ti=typeOf(a);
				if(ti==1)
				{
					x[0]=true;
					if(!inv) {
						return x;
					}
				}
				
				if(ti==0)
				{
					x[1]=true;
				}
				
				return x;
			}
		}
		
		boolean skipCheck = inv;
		for (Enumeration x2 = selection2.elements(); skipCheck || x2.hasMoreElements(); skipCheck = false) {
			Object t2 = x2.nextElement();
			
			while (true) {
				OrderedSet a = ((InterpretedToken) t2).getRelations(decode(""));
				if (a == null) {
					break;
				}
				
				Enumeration y = a.elements();
				t2 = y;
				if (!inv) {
					// only the first interpretation of each token is considered
					if (y.hasMoreElements()) {
						AlternativeFormalityRelatedInterpretation interp = (AlternativeFormalityRelatedInterpretation) y.nextElement();
						int ti=typeOf(interp.getSecond());
						if(ti==1)
						{
							x[0]=true;
						}
						
						if(ti==0)
						{
							x[1]=true;
						}
					}
					break;
				}
			}
		}
		
		return x;
	}

	  public void addTextMetadata(RelatedToken selectedScribeToken)
	  {
		  boolean inv=ScanScribeController.inverted;
		  
	         String note=null; 
	         String caption = null;
	         String message = null;
	         
	         getCanvas().update();
	         
	         selectedScribeToken.getRelations(decode(""));
	         	       	         
	         TextToken txtToken = TextToken.findMetadata(selectedScribeToken, 0);
	         note = TextToken.getTextValue(selectedScribeToken);
	         TextInputDialog dlg;
	         if (note != null) {
	        	 Logger.log(new StringBuffer(decode("")).append(note).toString());
	        	 
		         dlg=new TextInputDialog(decode(""), true,note);
		         if (inv) {
		        	 dlg=new TextInputDialog(decode(""),true);
		         }
	         }else {
	        	 dlg=new TextInputDialog(decode(""),true);
	         }
		
	         dlg.setVisible(true);
	         
	         if(!dlg.isConfirmed()) return;
	         			
	         note = dlg.getText();
	         clearSelection2();
 	 						
	         Logger.log(new StringBuffer(decode("")).append(dlg.toString()).append(decode("")).append(note).toString());
	         if (txtToken != null) {
	        	 txtToken.setText(note);
	        	 if (!inv) return;
	         }
	         
	         TextToken textToken = new TextToken(0, note);
	         selectedScribeToken.addLink(new MetadataLink(selectedScribeToken, textToken));
	     }
    
	  public void addLabelMetadata(RelatedToken selectedScribeToken)  {
		  boolean inv=ScanScribeController.inverted;
		    	 
		     String note=null;
		     String caption = null;
		     String message = null;
		     
		     getCanvas().update();
		     
		     selectedScribeToken.getRelations(decode(""));

		   	 TextToken textToken = TextToken.findMetadata(selectedScribeToken, 1);
		   	 note = TextToken.getLabelValue(selectedScribeToken);
		   	 TextInputDialog dlg;
		   	 if (note != null)
		   	 {
		   		 Logger.log(new StringBuffer(decode("")).append(note).toString());
		   		 
		   		 dlg=new TextInputDialog(decode(""),true,note);
		   		 if (inv) {
		   			 dlg=new TextInputDialog(decode(""),true);
		   		 }
		   	 }else{
		   		 dlg=new TextInputDialog(decode(""),true);
		   	 }
		   	 dlg.setVisible(true);
		   	 if(!dlg.isConfirmed()) return;
		   	 
		   	 note = dlg.getText().trim();
		   	 clearSelection2();
		   	 
		   	 Logger.log(new StringBuffer(decode("")).append(dlg.toString()).append(decode("")).append(note).toString());
		   	 
		   	 if (textToken != null) {
		   		 textToken.setText(note);
		   		 if (!inv) return;
		   	 }
		   	 
		   	 TextToken labelToken = new TextToken(1, note);
		   	 selectedScribeToken.addLink(new MetadataLink(selectedScribeToken, labelToken));
	     }
     

    // XORs each character with a key that repeats every five characters;
    // the first character is always processed.
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int len = ac.length;
        int i = 0;
        do
        {
            int j;
            switch(i % 5)
            {
            case 0:
                j = 7;
                break;

            case 1:
                j = 29;
                break;

            case 2:
                j = 115;
                break;

            case 3:
                j = 79;
                break;

            default:
                j = 28;
                break;
            }
            ac[i] = (char)(ac[i] ^ j);
            i++;
        } while(i < len);

        return new String(ac);
    }

}
