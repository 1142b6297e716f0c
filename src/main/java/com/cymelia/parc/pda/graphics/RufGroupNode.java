/*
 * Reads a group element and turns each matching child element into a RufItemNode whose input is
 * this group, so each item also becomes one of the group's outputs through the linked-node
 * bookkeeping. write skips a group with no outputs. Otherwise it appends a group element, writes
 * the link attributes and object data into it, then writes each item inside it.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufGroupNode
	extends RufLinkedNode
{
	static final long serialVersionUID = 8584958228779982195L;

	public RufGroupNode() {}

	/**
	 * A null realguy makes this element the one registered with the id.
	 */
	public RufGroupNode(Element node, TypeRegistry type_registry) throws NodeException {
		parse(node, null, type_registry);
	}

	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		super.load(node, type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		// super.parse runs first, so the group's id is registered before any of its items are
		// built.
		super.parse(node,(realguy != null) ? realguy : node,type_registry);

		Vector v;
		v = XmlParsing.getChildElements(node, unmask6(""));
		Enumeration e = v.elements();
		// a set strict flag takes the first element without checking that one exists
		for (boolean first = RufObject.strict; first || e.hasMoreElements(); first = false) {
			RufItemNode fmi = new RufItemNode((Element) e.nextElement(), type_registry, this);
			// The item constructor has already added the item through addInput, and the contains
			// checks in addOutput keep it from being listed twice.
			addOutput(fmi);
		}
	}

	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		// outputs stays null until the first item is added, so a group parsed with no items writes
		// nothing.
		if (getOutputs() == null) return;

		Element here = new ElementImpl(doc, unmask6(""));
		parent.appendChild(here);
        super.write(doc, here, depth +1);

		// Each output is cast to RufItemNode, so outputs must hold only items when the group is
		// written.
		Enumeration e = getOutputs().elements();
		for (boolean first = RufObject.strict; first || e.hasMoreElements(); first = false) {
			((RufItemNode) e.nextElement()).write(doc, here, depth+1);
		}
		}
	
	// XOR-decodes a string with a rotating five-value key.
	private static String unmask6(String s) {
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^32);break;
				case 1: result = (char) ((int)result^10);break;
				case 2: result = (char) ((int)result^109);break;
				case 3: result = (char) ((int)result^28);break;
				default: result = (char) ((int)result^99);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
	
}
