package com.cymelia.parc.pda.tokens;

import java.io.Serializable;

/**
 * The styling of one substring (from start up to end) of a StyledText.
 * A plain-text run carries no styling of its own and takes the default style
 * of the text; otherwise a null font family, a font size of -1 and a color of 0
 * leave that attribute unset.
 */
public class RunFormat implements Serializable {

	public RunFormat(boolean plainText, int start, int end, String fontFamily, int fontSize,
			boolean bold, boolean italic, boolean underline, int color) {
		this.plainText = plainText;
		this.start = start;
		this.end = end;
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.color = color;
	}

	public boolean plainText;
	public int start;
	public int end;
	public String fontFamily;
	public int fontSize;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public int color; // RGB

	static final long serialVersionUID = 1L;
}
