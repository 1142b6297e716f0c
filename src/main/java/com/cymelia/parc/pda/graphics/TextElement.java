package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class TextElement extends RufLeafNode {

    private String text3;
    static final long serialVersionUID = 6187085235275750790L;

    public TextElement() {
    }
    
    /**
     * Instantiates an internal element node for given input DOM element.
     *
     * @param e The DOM element to read
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public TextElement(Element e, TypeRegistry r) throws NodeException {
	parse(e, null, r);
    }

    /**
     * Loads the node from the required child element of the given DOM element.
     *
     * @param e The DOM element to read
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public void load(Element e, TypeRegistry r) throws NodeException {
	Element child = XmlParsing.getChild(e, decode8(""), true);
	super.load(child, r);
    }

    /**
     * Parses the optional text of the given DOM element and hands its required
     * child element on to the superclass.
     *
     * @param e The DOM element to read
     * @param i Element passed on to the superclass instead of e, if not null
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public void parse(Element e, Element i, TypeRegistry r) throws NodeException {
	Element child = XmlParsing.getChild(e, decode8(""), true);
	super.parse(child, (i == null) ? e : i, r);

	e = XmlParsing.getChild(e, decode8(""), false);
	if(e != null && XmlParsing.getTextNode(e, 0, false) != null)
	    text3 = XmlParsing.getTextNode(e, 0, false).trim();
    }

    /**
     * Create own element and delegates the output DOM generation using this element
     * on the descendants.
     *
     * @param d Document object used to create new elements
     * @param p Parent element
     */
    protected void write(DocumentImpl d, Element p, int size) throws PlainNodeException {
	Element e = new ElementImpl(d, decode8(""));
	p.appendChild(e);
	super.write(d, e, size+1);
	
	if(text3 != null && text3.length() != 0) {
	    Element textElement = new ElementImpl(d, decode8(""));
	    e.appendChild(textElement); 
	    XmlParsing.appendText(textElement, text3);
	}
    }

    // XOR-decodes the string with a five-value key
    private static String decode8(String s) {
	char[] chars = s.toCharArray();
	int length = chars.length;
	int index = 0;
	do {
	    int key;
	    switch (index % 5) {
	    case 0:
		key = 74;
		break;
	    case 1:
		key = 4;
		break;
	    case 2:
		key = 119;
		break;
	    case 3:
		key = 94;
		break;
	    default:
		key = 96;
		break;
	    }
	    chars[index] ^= key;
	    index++;
	} while (index < length);
	return new String(chars);
    }
}
