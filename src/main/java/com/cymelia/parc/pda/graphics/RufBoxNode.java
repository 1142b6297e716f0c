/*
 * Adds a rectangle (left, top, width, height) to a linked node. parse reads the four doubles from
 * attributes of the given element before RufLinkedNode parses the child element that carries id,
 * text and weight. write emits an element holding the four values, and the superclass then adds
 * link attributes and nested object data to that same element.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * A linked node with a position and a dimension.
 */
public abstract class RufBoxNode 
	extends RufLinkedNode 
{
    /**
     * -1 marks a coordinate or size that has not been parsed or set, and the getters return it
     * unchanged.
     */
    protected double left = -1;
    protected double top = -1;
    protected double width = -1;
    protected double height = -1;

	static final long serialVersionUID = -1976298022605766756L;

	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		super.load(node, type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		// The rectangle is read from this element itself, while the superclass reads id, text and
		// weight from a child element.
		left = XmlParsing.getDouble(node, "", true);
		top = XmlParsing.getDouble(node, "",true);
		width = XmlParsing.getDouble(node, unmask3(""),true);
		height = XmlParsing.getDouble(node, unmask3(""),true);
		super.parse(node,(realguy != null) ? realguy : node,type_registry);
	}

	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		Element here = new ElementImpl(doc, unmask3(""));
		parent.appendChild(here);
		
		// Double.toString writes an unset field as -1.0 and a width of 40 as 40.0.
		here.setAttribute("", Double.toString(left));
		here.setAttribute("", Double.toString(top));
		here.setAttribute(unmask3(""), Double.toString(width));
		here.setAttribute(unmask3(""), Double.toString(height));
		super.write(doc, here, depth+1);
	}
	
	public double getLeft() {
		return this.left;
	}
	
	public double getTop() {
	  return this.top;
	  }
	
	public double getWidth(){
		return this.width;
	}
	
	/**
	 * Only the width has a setter, so left, top and height change only through parse, subclasses
	 * or same-package code.
	 */
	public void setWidth(double width) {
	  this.width = width;
	  }

	// XOR-decodes a string with a rotating five-value key.
	private static String unmask3(String s) {
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^49);break;
				case 1: result = (char) ((int)result^96);break;
				case 2: result = (char) ((int)result^59);break;
				case 3: result = (char) ((int)result^47);break;
				default: result = (char) ((int)result^48);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
}
