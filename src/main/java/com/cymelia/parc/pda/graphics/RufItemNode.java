/*
 * An item inside a group that carries nothing beyond the linked-node fields, so its load and parse
 * defer entirely to RufLinkedNode. write emits an item element only while the item has inputs,
 * which the group-taking constructor sets up before parsing.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufItemNode
	extends RufLinkedNode
{
	static final long serialVersionUID = -4457034807775686908L;

	public RufItemNode() {}

	public RufItemNode(Element node, TypeRegistry type_registry, com.cymelia.parc.pda.graphics.RufGroupNode group) throws NodeException {
		// the owning group becomes this item's input
		this.addInput(group);
		 parse(node, null, type_registry);
	}

	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		super.load(node, type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		// realguy is passed on unchanged, and when it is null RufLinkedNode substitutes node.
		super.parse(node, realguy, type_registry);
	}

	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		// An item made with the no-argument constructor and never linked has null inputs and
		// writes nothing.
		if (inputs == null) return;

		Element here = new ElementImpl(doc, unmask7(""));
		parent.appendChild(here);
		// RufLinkedNode.write puts the serial strings of the inputs, such as the owning group, as
		// attributes on this element.
		super.write(doc, here, depth +1);
	 	}
	
	// XOR-decodes a string with a rotating five-value key.
	private static String unmask7(String s) {
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^16);break;
				case 1: result = (char) ((int)result^40);break;
				case 2: result = (char) ((int)result^122);break;
				case 3: result = (char) ((int)result^97);break;
				default: result = (char) ((int)result^118);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
	
}
