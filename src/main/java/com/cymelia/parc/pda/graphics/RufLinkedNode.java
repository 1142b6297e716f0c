package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public abstract class RufLinkedNode
	extends RufObject 
{
    protected Vector inputs;
    protected Vector outputs;

	static final long serialVersionUID = -2592520410797338962L;

	/*
	 * In the loops below, a set strict flag makes the first element be taken
	 * without checking that one exists.
	 */
	public void load(Element node, TypeRegistry type_registry) throws NodeException {
        boolean sv = RufObject.strict;
		Vector v = XmlParsing.getReferenceList(node,unmask2(""), false, type_registry);
		if (v != null) {
			if (inputs == null) {
				inputs = v;
				Enumeration e = inputs.elements();
				for (boolean first = sv; first || e.hasMoreElements(); first = false)
					((RufLinkedNode) e.nextElement()).addOutput(this);
			} else {
				Enumeration e = v.elements();
				for (boolean first = sv; first || e.hasMoreElements(); first = false)
					addInput((RufLinkedNode) e.nextElement());
			}
		}
        if ((v = XmlParsing.getReferenceList(node, unmask2(""),false, type_registry)) != null) {
			if (outputs == null) {
				outputs = v;
				Enumeration e = outputs.elements();
				for (boolean first = sv; first || e.hasMoreElements(); first = false)
					((RufLinkedNode) e.nextElement()).addInput(this);
			} else {
				Enumeration e = v.elements();
				for (boolean first = sv; first || e.hasMoreElements(); first = false)
					addOutput((RufLinkedNode)e.nextElement());
			}
		}
        super.load(XmlParsing.getChild(node,unmask2(""), true), type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
        super.parse(XmlParsing.getChild(node, unmask2(""), true),(realguy != null) ? realguy : node, type_registry);
    }

    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        boolean sv = strict;
		if (inputs != null) {
			String s = "";
			Enumeration e = inputs.elements();
			for (boolean first = sv; first || e.hasMoreElements(); first = false) {
				s = s + ((RufObject) e.nextElement()).serialString() + " ";
			}
			parent.setAttribute(unmask2(""), s.trim());
		}
		if (outputs != null) {
			String s = "";
			Enumeration e = outputs.elements();
			for (boolean first = sv; first || e.hasMoreElements(); first = false) {
				s = s + ((RufObject) e.nextElement()).serialString() + " ";
			}
			parent.setAttribute(unmask2(""), s.trim());
		}
		super.write(doc, parent, depth +1);
	}

	/**
	 * Add another node as input to this one and register this node
	 *  as an output of that node.
	 */		
	public void addInput(RufLinkedNode input) {
		if (input == null) return;
		if (inputs == null) {
			inputs = new Vector(4);
		}
		if (!inputs.contains(input)) inputs.addElement(input);
		if (!input.isOutput(this)) {
		    input.addOutput(this);
		}
	}

	/**
	 * @return the output nodes, or null if there are none
	 */
	public synchronized Vector getOutputs() {
		return outputs;
	}

	/**
	 * Add another node as output to this one and register this node
	 *  as an input of that node.
	 */ 
	public synchronized void addOutput(RufLinkedNode output) {
		if (output == null) return;
		if (outputs == null) {
            outputs = new Vector (4);
		}
		if (!outputs.contains(output)) outputs.addElement(output);
		if (!output.isInput(this)) {
		    output.addInput(this);
		}
	}

	/**
	 * Return true if the given node is listed among the outputs of this object.
	 */
	public synchronized boolean isOutput(RufLinkedNode output) {
		if (outputs == null) return false;
		return outputs.contains(output);
	}

	/**
	 * Return true if the given node is listed among the inputs of this object.
	 */
	public synchronized boolean isInput(RufLinkedNode input) {
		if (inputs == null) return false;
		return inputs.contains(input);
	}

	// XOR-decodes a string with a rotating five-value key.
	private static String unmask2(String s) {
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^50);break;
				case 1: result = (char) ((int)result^84);break;
				case 2: result = (char) ((int)result^110);break;
				case 3: result = (char) ((int)result^63);break;
				default: result = (char) ((int)result^66);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
}
