/*
 * Reads and writes a WrapperNode one element level deeper. Reading steps into a required child
 * element and hands it to WrapperNode. Writing adds a new element under the given one and lets
 * WrapperNode write inside it at depth plus one.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class BoxNode extends WrapperNode {
	public BoxNode() {
		super();
	}

	/**
	 * Java first runs WrapperNode's no-argument constructor, which sets a default content. parse
	 * is then dispatched to the runtime class's override, so a subclass instance reaches its own
	 * parse here.
	 */
	public BoxNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		Element m = XmlParsing.getChild(e, decode(""),
				true);
		super.load(m, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
		Element cNeutral = XmlParsing.getChild(e, decode(""),
				true);
		// A null parent marks the top call from a constructor, so the element given here becomes
		// the parent passed up the chain.
		if (parent == null)
			parent = e;
		super.parse(cNeutral, parent, reg);
	}

	protected void write(DocumentImpl doc, Element e, int depth)
			throws PlainNodeException {
		Element origIn = new ElementImpl(doc, decode(""));
		e.appendChild(origIn);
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
				key = 74;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 90;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	static final long serialVersionUID = 8790780686600441252L;
}
