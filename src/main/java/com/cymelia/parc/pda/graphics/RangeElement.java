package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RangeElement extends RufLeafNode {

    protected double lowerBound = -1;

    protected double upperBound = -1;
    
    protected int mode = 0;
    
    protected Vector values;
    static final long serialVersionUID = -4407045154053729998L;

    public RangeElement() {
    }

    /**
     * Instantiates an internal element node for given input DOM element.
     *
     * @param e The DOM element to read
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public RangeElement(Element e, TypeRegistry r) throws NodeException {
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
	Element child = XmlParsing.getChild(e, decode7(""), true);
	super.load(child, r);
    }

    /**
     * Parses the bounds, mode and values of the given DOM element and hands its
     * required child element on to the superclass.
     *
     * @param e The DOM element to read
     * @param i Element passed on to the superclass instead of e, if not null
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public void parse(Element e, Element i, TypeRegistry r) throws NodeException {
	boolean strict = RufObject.strict;
	lowerBound = XmlParsing.getDouble(e, decode7(""), true);
	upperBound = XmlParsing.getDouble(e, decode7(""), true);

        String modeText = XmlParsing.getAttribute(e, decode7(""), false);
	Label8 : if (modeText != null && modeText.length() > 0) {
	    if (modeText.equals(decode7(""))) {
		mode = 0;
		if (!strict) {
                    break Label8;
		}
	    }
	    if (modeText.equals(decode7(""))) {
		mode = 1;
		if (!strict) {
                    break Label8;
		}
	    }
	    if (modeText.equals(decode7(""))) {
		mode = 2;
		if (!strict) {
                    break Label8;
		}
	    }
	    if (modeText.equals(decode7(""))) {
		mode = 3;
		if (!strict) {
                    break Label8;
		}
	    }
	    if (modeText.equals(decode7(""))) { //$NON-NLS-1$
		mode = 4;
	    }
	}
        String valuesText = XmlParsing.getAttribute(e, decode7(""), false);
	if(valuesText != null && valuesText.length() > 0) {
	    values = new Vector(valuesText.length()/2+1);
	    StringTokenizer st = new StringTokenizer(valuesText);
	    boolean skipCheck = strict;
	    Label9: while (true) {
		if (!skipCheck && !st.hasMoreTokens())
		    break;
		skipCheck = false;
                values.addElement(new Integer(st.nextToken()));
		if (!strict)
		    continue Label9;
	    }
	}

	Element child = XmlParsing.getChild(e, decode7(""), true);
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
	boolean strict = RufObject.strict;
	Element e = new ElementImpl(d, decode7(""));
	p.appendChild(e);

	e.setAttribute(decode7(""), Double.toString(lowerBound));
	e.setAttribute(decode7(""), Double.toString(upperBound));
	String mode_str = null;
	switch (mode) {
	case 0:
            mode_str = decode7("");
	    break;
	case 1:
            mode_str = decode7("");
	    break;
	case 2:
            mode_str = decode7("");
	    break;
	case 3:
            mode_str = decode7("");
	    break;
	case 4:
            mode_str = decode7("");
	    break;
	}
	if (mode_str != null) {
	    e.setAttribute(decode7(""), mode_str);
	}
	if(values != null) {
	    if(values.size() > 0) {
		String valueText = "";
		Integer value;
		Enumeration list = values.elements();
		boolean skipCheck = strict;
		while (true) {
		    Object next;
		    if (skipCheck || list.hasMoreElements()) {
			next = list.nextElement();
		    } else {
			next = e;
			if (!strict) {
			    e.setAttribute(decode7(""), valueText.trim());
			    break;
			}
		    }
		    skipCheck = false;
		    value = (Integer) next;
		    valueText += value.toString() + " ";
		}
            }
	}
	super.write(d, e, size+1);
    }

    // XOR-decodes the string with a five-value key
    private static String decode7(String s) {
	char[] chars = s.toCharArray();
	int length = chars.length;
	int index = 0;
	do {
	    int key;
	    switch (index % 5) {
	    case 0:
		key = 123;
		break;
	    case 1:
		key = 81;
		break;
	    case 2:
		key = 125;
		break;
	    case 3:
		key = 9;
		break;
	    default:
		key = 39;
		break;
	    }
	    chars[index] ^= key;
	    index++;
	} while (index < length);
	return new String(chars);
    }
}
