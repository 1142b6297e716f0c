/*
 * A BoxNode that adds a lower and an upper double bound. parse reads both bounds from required
 * attributes of the outer element before descending, and write sets them as attributes. load only
 * steps one child level deeper.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class SpanNode extends BoxNode {
	public SpanNode() {
		super();
		// -1 marks bounds that have not been parsed yet.
		lowerBound = -1D;
		upperBound = -1D;
	}

	/**
	 * The bounds are set to -1 first; parse then dispatches to this class's override and replaces
	 * them.
	 */
	public SpanNode(Element e, TypeRegistry reg) throws NodeException {
		lowerBound = -1D;
		upperBound = -1D;
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		Element b = XmlParsing.getChild(e, decode(""),
				true);
		super.load(b, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
		// Both values are read from e itself, before the child element is entered. Nothing checks
		// that lower does not exceed upper.
		lowerBound = XmlParsing.getDouble(e,
				decode(""), true);
		upperBound = XmlParsing.getDouble(e,
				decode(""), true);
		Element cNeutral = XmlParsing.getChild(e, decode(""),
				true);
		if (parent == null)
			parent = e;
		super.parse(cNeutral, parent, reg);
	}

	protected void write(DocumentImpl doc, Element e, int depth)
			throws PlainNodeException {
		Element origIn = new ElementImpl(doc, decode(""));
		e.appendChild(origIn);
		// Double.toString gives forms such as 2.5 or -1.0.
		origIn.setAttribute(decode(""),
				Double.toString(lowerBound));
		origIn.setAttribute(decode(""),
				Double.toString(upperBound));
		super.write(doc, origIn, depth + 1);
	}

	// each character is XORed with a five-value rotating key
	private static String decode(String originalString) {
		char ac[] = originalString.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 72;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 33;
				break;
			default:
				key = 33;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	/**
	 * Stays -1 until parse reads it.
	 */
	protected double lowerBound;
	/**
	 * Stays -1 until parse reads it.
	 */
	protected double upperBound;
	static final long serialVersionUID = 7743632578652364217L;
}
