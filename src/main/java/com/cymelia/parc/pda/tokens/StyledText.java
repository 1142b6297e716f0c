package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.RichTextPane;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Contains a string of plain text, and a list of RunFormats which describe the
 * styling of each substring of the text, plus the RunFormat inherited by
 * newly typed text.
 */

public class StyledText implements Serializable , Cloneable {

	public StyledText() {
	}


	/**
	* constructor for populating a new StyledText with default styling from
	* the RichTextPane.
	* no references to the RichTextPane are maintained in the StyledText.
	*/
	public StyledText(String text, RichTextPane rtp) { 
		Style s = rtp.getCurrentStyle();
		int fontSize = StyleConstants.getFontSize(s);
		String fontFamily = StyleConstants.getFontFamily(s);
		int rgb = StyleConstants.getForeground(s).getRGB();

		RunFormat f;
		this.text = text;
		runs = new DList();

		f = new RunFormat(true, 0, 0, fontFamily, fontSize, false, false, false, rgb);
		typingStyle = f;
		// set up a single RunFormat describing the entire string, initially.
		f = new RunFormat(true, 0, text.length(), fontFamily, fontSize, false, false, false, rgb);
		runs.add(f);

	}
	
	public Object clone() {
		StyledText st = new StyledText();
		RunFormat f = typingStyle;
		RunFormat fc = new RunFormat(f.plainText, f.start, f.end, f.fontFamily, f.fontSize, f.bold, f.italic, f.underline, f.color);
		st.runs = copyRuns(runs);
		st.text = new String(text);
		st.typingStyle = fc;
		return st;	
	}
	
	public DList copyRuns(DList runs) {
		DList rc = new DList();
		Enumeration runEnum = runs.elements();
		
		while (runEnum.hasMoreElements()) {
			RunFormat run = (RunFormat) runEnum.nextElement();
			RunFormat rc_run = new RunFormat(run.plainText, run.start, run.end, run.fontFamily, run.fontSize, run.bold, run.italic, run.underline, run.color);
			rc.add(rc_run);
		}
		return rc;
	}

	public String getFontFamily() { return typingStyle.fontFamily; }
	public void setFontFamily(String fontFamily) { typingStyle.fontFamily = fontFamily; }
	public int getFontSize() { return typingStyle.fontSize; }
	public void setFontSize(int fontSize) { typingStyle.fontSize = fontSize; }
	public int getColor() { return typingStyle.color; }
	public void setColor(int rgb) {typingStyle.color = rgb; }

	/**
	 * Removes the trailing newline from the text and ends the last run
	 * at the new length; a text without one is left as it is.
	 */
	public void removeTrailingNewline() {
		int len = text.length() - 1;
		if (len < 0 || text.charAt(len) != '\n') {
			return;
		}
		text = text.substring(0, len);
		RunFormat lastRun = (RunFormat) runs.at(runs.size() - 1);
		lastRun.end = len; // Finalize last run's end position.
	}

	public DList runs; // ordered list of RunFormat structs
	public String text;
	public RunFormat typingStyle; // RunFormat to be inherited by new text

	static final long serialVersionUID = -5776251697569312613L;
}
