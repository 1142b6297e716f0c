/*
 * A GroupNode that also owns a RufModeNode content. parse builds the content from one required
 * child and hands a second child element to GroupNode. write places both under one new element at
 * depth plus one, with the GroupNode part first.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class WrapperNode extends GroupNode {
	public WrapperNode() {
		super();
		// Gives a default RufModeNode so that write can call content.write on a node that was
		// never parsed.
		content = new RufModeNode();
	}

	public WrapperNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		Element b = XmlParsing.getChild(e, decode(""),
				true);
		super.load(b, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
		Element inline = XmlParsing.getChild(e, decode(""), true);
		// content is replaced on every parse and is built before super.parse runs.
		content = new RufModeNode(inline, reg);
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
		super.write(doc, origIn, depth + 1);
		// The content is written after the GroupNode output inside the same element.
		content.write(doc, origIn, depth + 1);
	}

	// each character is XORed with a five-value rotating key
	private static String decode(String originalString) {
		char ac[] = originalString.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 65;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	/**
	 * Set by the no-argument constructor or by parse.
	 */
	protected RufModeNode content;
	static final long serialVersionUID = -5544222759545312530L;
}
