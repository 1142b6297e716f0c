package com.cymelia.parc.pda.tokens;

/**
* Token covering a range from a start index to an end index.
*/
public class RangedToken extends Token {

	public int getStartIndex() {
		return this.startIndex;
	}

    public void setStartIndex(int v) {
        this.startIndex = v;
    }

    public int getEndIndex() {
		return this.endIndex;
	}

    public void setEndIndex(int v) {
        this.endIndex = v;
    }


	int startIndex;
	int endIndex;
	
	static final long serialVersionUID = 7231661642724753077L;
}
