package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * An image blob of a RUF document: encoded image data (kept as binary data)
 * placed on the page by its center and size.
 */
public class RufBlob extends RufBinaryNode {

	protected float centerX;
	protected float centerY;
	protected float width;
	protected float height;

	static final long serialVersionUID = 1L;

	public RufBlob(Element node, TypeRegistry type_registry) throws NodeException {
		parse(node, null, type_registry);
	}

	public void parse(Element node, Element realguy, TypeRegistry type_registry) throws NodeException {
		centerX = (float) XmlParsing.getDouble(node, "centerX", true);
		centerY = (float) XmlParsing.getDouble(node, "centerY", true);
		width = (float) XmlParsing.getDouble(node, "width", true);
		height = (float) XmlParsing.getDouble(node, "height", true);
		super.parse(node, (realguy != null) ? realguy : node, type_registry);
	}

	/** Writes the blob's placement with its data. */
	protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		Element here = new ElementImpl(doc, "blob");
		parent.appendChild(here);
		here.setAttribute("centerX", Float.toString(centerX));
		here.setAttribute("centerY", Float.toString(centerY));
		here.setAttribute("width", Float.toString(width));
		here.setAttribute("height", Float.toString(height));
		super.write(doc, here, depth + 1);
	}

	/** Writes the blob's data alone. */
	protected void writeData(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
		super.write(doc, parent, depth);
	}

	/** The encoded image (for example PNG, GIF or JPEG bytes). */
	public byte[] getImageData() {
		return getData();
	}

	public float getCenterX() { return centerX; }
	public float getCenterY() { return centerY; }
	public float getWidth() { return width; }
	public float getHeight() { return height; }
}
