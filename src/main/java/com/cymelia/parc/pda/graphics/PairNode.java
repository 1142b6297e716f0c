/*
 * A GroupNode with a Polyline header and up to two Callout children, all resolved as references in
 * load and written back as attributes in write. load resolves required and optional references,
 * rejects a node with neither callout, and then descends into a required child element for
 * GroupNode. write sets an attribute only for each reference that is not null.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class PairNode extends GroupNode {
	public PairNode() {
		super();
	}

	public PairNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		// The object returned by this lookup is discarded; only header, leftChild and rightChild
		// keep resolved values.
		XmlParsing.getReference(e, decode(""), true,
				reg);
		header = (Polyline) XmlParsing.getReference(e,
				decode(""), true, reg);
		XmlParsing.getReference(e, decode(""),
				false, reg);
		leftChild = (Callout) XmlParsing.getReference(e,
				decode(""), false, reg);
		XmlParsing.getReference(e, decode(""),
				false, reg);
		rightChild = (Callout) XmlParsing.getReference(e,
				decode(""), false, reg);
		// At least one callout must resolve. If both optional lookups come back null, a
		// NodeException is thrown on e; one callout alone is accepted.
		if (leftChild == null && rightChild == null)
			throw new NodeException(decode(""), e);

		Element md = XmlParsing.getChild(e, decode(""),
				true);
		super.load(md, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
		Element cNeutral = XmlParsing.getChild(e, decode(""), true);
		if (parent == null)
			parent = e;
		super.parse(cNeutral, parent, reg);
	}

	protected void write(DocumentImpl doc, Element e, int depth)
			throws PlainNodeException {
		Element origIn = new ElementImpl(doc, decode(""));
		e.appendChild(origIn);
		// Each absent reference's attribute is left out, so the written element records which side
		// is set.
		if (header != null)
			origIn.setAttribute(decode(""), header.serialString());
		if (leftChild != null)
			origIn.setAttribute(decode(""), leftChild.serialString());
		if (rightChild != null)
			origIn.setAttribute(decode(""), rightChild.serialString());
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
				key = 92;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 104;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	/**
	 * Required in load and cast to Polyline.
	 */
	protected Polyline header;
	/**
	 * Optional callout; it may be null only if rightChild is not.
	 */
	protected Callout leftChild;
	/**
	 * Optional callout; it may be null only if leftChild is not.
	 */
	protected Callout rightChild;
	static final long serialVersionUID = 260745721015932724L;
}
