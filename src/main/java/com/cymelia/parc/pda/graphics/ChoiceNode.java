/*
 * Extends GroupNode with one RufBoxNode reference and an optional list of references, both
 * resolved through the TypeRegistry in load. load resolves the references and then descends into a
 * required child element for GroupNode; parse only steps into a child and delegates. write creates
 * its own element, stores each present reference's serialString as an attribute, then lets
 * GroupNode write beneath it at depth plus one.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class ChoiceNode extends GroupNode {
	public ChoiceNode() {
		super();
	}

	public ChoiceNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		// The single reference is looked up with true and cast to RufBoxNode. The list is looked
		// up with false, so children may stay null.
		child = (RufBoxNode) XmlParsing.getReference(e,
				decode(""), true, reg);
		children = XmlParsing.getReferenceList(e,
				decode(""), false, reg);
		Element md = XmlParsing.getChild(e, decode(""),
				true);
		super.load(md, reg);
	}

	public void parse(Element e, Element parent, TypeRegistry reg)
			throws NodeException {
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
		// Attributes are set only for references that are present, which matches the required and
		// optional split in load.
		if (child != null)
			origIn.setAttribute(decode(""), child.serialString());
		if (children != null) {
			String s = "";
			boolean skipCheck = RufObject.strict;
			// Serial strings are joined with a trailing space each and then trimmed, so members a
			// and b give "a b". When RufObject.strict is set, the first pass skips the
			// hasMoreElements test.
			for (Enumeration it = children.elements(); skipCheck
					|| it.hasMoreElements();) {
				RufObject ch = (RufObject) it.nextElement();
				s += ch.serialString() + " ";
				skipCheck = false;
			}

			origIn.setAttribute(decode(""), s.trim());
		}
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
				key = 31;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 74;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	/**
	 * Resolved in load from a required reference; it is null on a node built with the no-argument
	 * constructor.
	 */
	protected RufBoxNode child;
	/**
	 * Elements are RufObjects resolved from an optional reference list; null when that list is
	 * absent.
	 */
	protected Vector children;
	static final long serialVersionUID = -3124435585321194123L;
}
