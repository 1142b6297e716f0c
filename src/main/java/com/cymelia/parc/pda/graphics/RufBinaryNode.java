/*
 * Holds a byte payload that is stored in XML as Base64 text inside a child element. parse decodes
 * that text into data and hands the same child to RufObject for id, text and weight, while load
 * passes that child on for the second, reference-resolving phase. write does nothing when data is
 * null. Otherwise it appends a wrapper element, lets RufObject write its own element inside it,
 * then adds a text element holding the encoded lines.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufBinaryNode
	extends RufObject 
{
    byte[] data;   // decoded binary payload

	static final long serialVersionUID = -6857162349500723838L;

    public RufBinaryNode() {};

    /**
     * Passing null for realguy makes parse register the id against this outer element rather than
     * the child.
     */
    public RufBinaryNode(Element node, TypeRegistry type_registry) throws NodeException {
		parse(node, null, type_registry);
	}

	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		super.load(XmlParsing.getChild(node, unmask4(""),true), type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
	    // The payload comes from the first text node of the child, and it is decoded before
	    // super.parse registers the id.
	    this.data = Base64Codec.decode(XmlParsing.getTextNode(XmlParsing.getChild(node, unmask4(""),true), 0, true).getBytes());
		super.parse(XmlParsing.getChild(node, unmask4(""), true), (realguy != null) ? realguy : node, type_registry);
		}

	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
	    // A node without data writes nothing, not even its RufObject element.
	    if (this.data == null)
			return;
		Element here = new ElementImpl(doc, unmask4(""));
		parent.appendChild(here);
		
		super.write(doc, here, depth +1);
		
		Element there = new ElementImpl(doc, unmask4(""));
		here.appendChild(there);
		
		// the encoder reports the used length of the returned buffer in vsize
		Vector vsize = new Vector(1);
        byte[] encoded = Base64Codec.encodeLines(data,vsize);
        // new String takes only bytes 0 to intend-1, so any slack at the end of the returned
        // buffer is not appended.
        int intend = ((Integer)vsize.elementAt(0)).intValue();
		XmlParsing.appendText(there, new String(encoded, 0, intend));
	}
		
	public byte[] getData() {
	    return this.data;
	}
		
	public void setData(byte[] data) {
	    this.data = data;
	}

	// XOR-decodes a string with a rotating five-value key.
	private static String unmask4(String s) {
		// Each character is XORed with the key value picked by its index mod 5, so index 5 reuses
		// the key of index 0, and applying it twice gives back the input.
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^126);break;
				case 1: result = (char) ((int)result^2);break;
				case 2: result = (char) ((int)result^118);break;
				case 3: result = (char) ((int)result^100);break;
				default: result = (char) ((int)result^122);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
	}
