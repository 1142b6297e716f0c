/*
 * Holds a mode, a numeric value and a label, read from attributes of an element whose child
 * carries the RufObject id, text and weight. parse maps the mode attribute's text to 0 or 1, uses
 * 0 when the attribute is absent or empty, and throws NodeException otherwise. write turns the
 * number back into that attribute, then writes the value, the label and the child. The shared
 * strict flag changes which mode names are accepted and replaces a parsed label with the fixed
 * default.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * A node carrying a mode, a value and a label, wrapped around a child element.
 */
public class RufModeNode
	extends RufObject
{

	/**
	 * These defaults are what a node that was never parsed writes.
	 */
	private int mode = 0;
	private double value = 1;
	private String label = unmask5("");

    static final long serialVersionUID = -7785823936818039165L;

	public RufModeNode() {}

	public RufModeNode(Element node, TypeRegistry type_registry) throws NodeException {
		parse(node, null, type_registry);
	}

	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		super.load(XmlParsing.getChild(node,unmask5(""),true),type_registry);
	}

	/** Reads the mode, value and label attributes, then parses the child element.
	 */
	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		final boolean sv = strict;
		String s;
		s = XmlParsing.getAttribute(node,unmask5(""),false);
		if (s != null && s.length() > 0) {
			// a mode name only counts as known while the strict flag is off
			boolean known = false;
			if (s.equals(unmask5(""))) {
                mode = 0;
                known = !sv;
			}
			if (!known && s.equals(unmask5(""))) {
				mode = 1;
				known = !sv;
			}
            // The message is a fixed prefix followed by the rejected text, and mode may already
            // have been changed by a matching branch before the throw.
            if (!known) throw new NodeException(unmask5("")+s,node);
		} else mode = 0;

		value = XmlParsing.getDouble(node,unmask5(""),true);

		s = XmlParsing.getAttribute(node,unmask5(""),false);
		if (s!=null && s.length() >0) {
			label = s;
			// With strict set, a present label is discarded in favour of the same fixed text used
			// when the attribute is missing.
			if (sv) label =unmask5("");
			}
		else {
			label = unmask5("");
		}

		// The id, text and weight come from the child element, but registration uses the outer
		// element when realguy is null.
		super.parse(XmlParsing.getChild(node,unmask5(""), true),(realguy != null) ? realguy : node,type_registry);
		}


	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		Element here = new ElementImpl(doc, unmask5(""));
		parent.appendChild(here);
		
		// Mode 0 without strict writes the first mode name, value, label and child, then returns.
		// With strict it falls through, skips the mode 1 branch and writes value and label the
		// same way.
		if (this.mode == 0) {
			here.setAttribute(unmask5(""), unmask5(""));
			if(! strict){
				here.setAttribute(unmask5(""),Double.toString(this.value));
				here.setAttribute(unmask5(""),this.label);
				super.write(doc, here, depth +1);
				return;
			}
		}
		
		// For example, mode 1 gets the second mode name, then a value of 1 is written as "1.0"
		// along with the label. Any mode other than 0 or 1 writes no mode attribute at all.
		if (this.mode == 1) {
			here.setAttribute(unmask5(""), unmask5(""));
        }

		here.setAttribute(unmask5(""), Double.toString(this.value));
		here.setAttribute(unmask5(""),this.label);
		super.write(doc, here, depth +1);
	}
	
	// XOR-decodes a string with a rotating five-value key.
	private static String unmask5(String s) {
		// The same per-index XOR scheme as the other node classes, but with its own five key
		// values.
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^59);break;
				case 1: result = (char) ((int)result^25);break;
				case 2: result = (char) ((int)result^60);break;
				case 3: result = (char) ((int)result^105);break;
				default: result = (char) ((int)result^41);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
	
}
