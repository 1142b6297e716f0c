package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class SimpleElement extends RufLeafNode {
    static final long serialVersionUID = -4086808141900813822L;

    public SimpleElement() {
    }

    /**
     * Instantiates an internal element node for given input DOM element.
     *
     * @param e The DOM element to read
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public SimpleElement(Element e, TypeRegistry r) throws NodeException {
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
	Element child = XmlParsing.getChild(e, decode3(""), true);
	super.load(child, r);
    }

    /**
     * Parses the given DOM element by handing its required child element on to
     * the superclass.
     *
     * @param e The DOM element to read
     * @param i Element passed on to the superclass instead of e, if not null
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public void parse(Element e, Element i, TypeRegistry r) throws NodeException {
	Element child = XmlParsing.getChild(e, decode3(""), true);
	super.parse(child, (i == null) ? e : i, r);
    }

    /**
     * Create own element and delegates the output DOM generation using this element
     * on the descendants.
     *
     * @param d Document object used to create new elements
     * @param p Parent element
     */
    protected void write(DocumentImpl d, Element p, int size) throws PlainNodeException {
	Element e = new ElementImpl(d, decode3(""));
	p.appendChild(e);
	super.write(d, e, size+1);
    }

    // XOR-decodes the string with a five-value key
    private static String decode3(String s) {
	char[] chars = s.toCharArray();
	int length = chars.length;
	int index = 0;
	do {
	    int key;
	    switch (index % 5) {
	    case 0:
		key = 57;
		break;
	    case 1:
		key = 8;
		break;
	    case 2:
		key = 86;
		break;
	    case 3:
		key = 18;
		break;
	    default:
		key = 126;
		break;
	    }
	    chars[index] ^= key;
	    index++;
	} while (index < length);
	return new String(chars);
    }
}
