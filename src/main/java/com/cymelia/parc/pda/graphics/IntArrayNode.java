/*
 * A WrapperNode that also holds a flat int array read from the whitespace-separated text of a
 * required child element. parse first lets WrapperNode parse a nested child, then tokenizes the
 * text, checks the count against an optional size attribute, and converts each token. write emits
 * the WrapperNode part first, then a child element carrying the attributes and the values.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class IntArrayNode extends WrapperNode {
	public IntArrayNode() {
		super();
	}

	public IntArrayNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		Element a = XmlParsing.getChild(e, decode(""),
				true);
		super.load(a, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
		boolean skipCheck = RufObject.strict;
		Element cNeutral = XmlParsing.getChild(e, decode(""),
				true);
		if (parent == null)
			parent = e;
		super.parse(cNeutral, parent, reg);
		Element n = XmlParsing.getChild(e, decode(""),
				true);
		String valuestr = XmlParsing.getTextNode(n, 0, true);
		StringTokenizer tok = new StringTokenizer(valuestr);
		int sizeread = tok.countTokens();
		// An empty size string skips the check. Otherwise the token count must equal 2 * (size +
		// 1); for example, size 3 requires exactly 8 tokens.
		String sizestr = XmlParsing.getAttribute(n, decode(""), false);
		if (sizestr.length() != 0) {
			int size = XmlParsing.getInt(n, decode(""), true);
			if (sizeread != 2 * (size + 1))
				throw new NodeException(decode(""), n);
		}
		// The array is sized by the number of tokens read, not by the declared size.
		// Integer.valueOf throws NumberFormatException on any token that is not an integer.
		values = new int[sizeread];
		for (int i = 0; skipCheck || i < sizeread; i++) {
			values[i] = Integer.valueOf(tok.nextToken()).intValue();
			skipCheck = false;
		}
	}

	protected void write(DocumentImpl doc, Element e, int depth)
			throws PlainNodeException {
		boolean skipCheck;
		skipCheck = RufObject.strict;
		Element origIn = new ElementImpl(doc, decode(""));
		e.appendChild(origIn);
		super.write(doc, origIn, depth + 1);
		Element a = new ElementImpl(doc, decode(""));
		origIn.appendChild(a);
		String valuestr = "";
		a.setAttribute(decode(""), decode(""));
		// This inverts the parse rule: 8 values give 8 / 2 - 1 = 3, which reads back as 2 * (3 +
		// 1) = 8 tokens. Integer division rounds an odd length down.
		int size = values.length / 2 - 1;
		a.setAttribute(decode(""), Integer.toString(size));
		// sixteen values per line
		for (int i = 0; skipCheck || i < values.length; i++) {
			if (i % 16 == 0 && i > 0)
				valuestr += "\n";
			valuestr += " " + Integer.toString(values[i]);
			skipCheck = false;
		}
		XmlParsing.appendText(a, valuestr);
	}

	// each character is XORed with a five-value rotating key
	private static String decode(String originalString) {
		char ac[] = originalString.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 6;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 119;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	/**
	 * Holds every parsed token in order; write derives the size attribute from its length.
	 */
	protected int values[];
	static final long serialVersionUID = -9222007452094223351L;
}
