/*
 * Keeps the inherited outputs Vector of linked nodes, resolved from a reference list in load and
 * written back as one space-separated attribute. On the first load, the resolved Vector becomes
 * outputs and each branch registers this node through addInput. Later loads feed each node through
 * addOutput instead. A missing list is only logged. write sets outputs to null while the
 * superclass writes and puts it back afterwards.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class GroupNode extends RufBoxNode {
	public GroupNode() {
		super();
	}

	public GroupNode(Element e, TypeRegistry reg) throws NodeException {
		parse(e, null, reg);
	}

	public void load(Element e, TypeRegistry reg) throws NodeException {
		boolean skipCheck = RufObject.strict;
		Vector v = XmlParsing.getReferenceList(e,
				decode(""), false, reg);
		if (v != null) {
			// The resolved Vector itself is adopted as outputs, so outputs and v are the same
			// object. Each branch is linked back to this node through addInput.
			if (outputs == null) {
				outputs = v;
				for (Enumeration it = outputs.elements(); skipCheck || it
						.hasMoreElements();) {
					RufLinkedNode branch = (RufLinkedNode) it.nextElement();
					branch.addInput(this);
					skipCheck = false;
				}
			} else {
				// outputs already exists, so each resolved node is added through addOutput rather
				// than replacing the Vector.
				for (Enumeration it = v.elements(); skipCheck || it.hasMoreElements();) {
					((GroupNode) this).addOutput((RufLinkedNode) it
							.nextElement());
					skipCheck = false;
				}

			}
		} else {
			// An absent list does not stop loading: it is logged and the required child element is
			// still processed.
			Logger
					.log(decode(""));
		}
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
		if (outputs != null) {
			String s = "";
			boolean skipCheck = RufObject.strict;
			for (Enumeration parms = outputs.elements(); skipCheck
					|| parms.hasMoreElements();) {
				RufObject member = (RufObject) parms.nextElement();
				s += member.serialString() + " ";
				skipCheck = false;
			}

			origIn.setAttribute(decode(""),
					s.trim());
			// members are cleared while the superclass writes, then restored
			synchronized (this) {
				Vector tempMembers = outputs;
				outputs = null;
				super.write(doc, origIn, depth + 1);
				outputs = tempMembers;
			}
		} else {
			super.write(doc, origIn, depth + 1);
		}
	}

	// each character is XORed with a five-value rotating key
	private static String decode(String originalString) {
		char ac[] = originalString.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 58;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 31;
				break;
			}
			ac[i] = (char) (ac[i] ^ key);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}

	static final long serialVersionUID = -4975906961765689560L;
}
