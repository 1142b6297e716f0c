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

public class RangeNode extends BoxNode {
	public RangeNode() {
		super();
		// -1 marks bounds that have not been parsed yet.
		lowerBound = -1D;
		upperBound = -1D;
	}

	/**
	 * The bounds are set to -1 before parse runs, so parse then overwrites them.
	 */
	public RangeNode(Element e, TypeRegistry reg) throws NodeException {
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
		// Both bounds come from e itself, before stepping into the child element. No order between
		// lower and upper is checked.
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
		// Double.toString writes forms such as 2.5 or -1.0.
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
				key = 32;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 83;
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
	static final long serialVersionUID = 7424148762174142619L;
}
