package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;
import com.cymelia.parc.pda.model.Node2;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * This RufObject class is a class for all RUF data graph objects to inherit from.
 * They provide an id string for reference resolution from serial forms, and carry
 * an optional blob reference, a text and a weight value.
 */
public abstract class RufObject extends Node2 {

	/**
	 * Global flag consulted while parsing and writing nodes.
	 */
	public static boolean strict;

	protected RufBlob blob;
	protected String text;
	protected double weight = 1.0;

    static final long serialVersionUID = 4777514451448103705L;

	/**
	 * Second deserialization phase: resolves the blob reference through the
	 * type registry.
	 */
	public void load(Element node, TypeRegistry type_registry) throws NodeException {
		this.blob = (RufBlob) XmlParsing.getReference(node, unmask(""), false, type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		type_registry.register(XmlParsing.getAttribute(node, unmask(""), true), this,(realguy != null) ? realguy : node );
		String t = XmlParsing.getAttribute(node, unmask(""),false);
		if (t != null && t.length() != 0) text = t;
		weight = XmlParsing.getDouble(node, unmask(""), true);
	}

	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		Element here = new ElementImpl(doc, unmask(""));
		parent.appendChild(here);
		here.setAttribute(unmask(""), serialString());

		if (this.blob != null)
			here.setAttribute( unmask(""), this.blob.serialString());
		if(text!=null) here.setAttribute(unmask(""), text);
		here.setAttribute(unmask(""), Double.toString(weight));
	 	}

	// XOR-decodes a string with a rotating five-value key.
	private static String unmask(String s) {
		char[] chars = s.toCharArray();
		int cl = chars.length;
		int x = 0;
		do {
			char result = chars[x];
			switch (x % 5) {
				case 0: result = (char) ((int)result^63);break;
				case 1: result = (char) ((int)result^89);break;
				case 2: result = (char) ((int)result^85);break;
				case 3: result = (char) ((int)result^103);break;
				default: result = (char) ((int)result^8);
			}
			chars[x] = result;
			x++;
		} while (x < cl);
		return new String(chars);
	}
	}
