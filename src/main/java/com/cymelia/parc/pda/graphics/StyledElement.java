package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class StyledElement extends RufLeafNode {

    private String text2;

    private boolean bold = false;
    private boolean italic = false;
    static final long serialVersionUID = 2157822408433404524L;

    public StyledElement() {
    }

    /**
     * Instantiates an internal element node for given input DOM element.
     *
     * @param e The DOM element to read
     * @param r The type registry
     * @exception NodeException on unexpected DOM structure
     */
    public StyledElement(Element e, TypeRegistry r) throws NodeException {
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
	Element child = XmlParsing.getChild(e, decode5(""), true);
	super.load(child, r);
    }

    /**
     * Parses the style attribute and optional text of the given DOM element and
     * hands its required child element on to the superclass.
     *
     * @param e The DOM element to read
     * @param i Element passed on to the superclass instead of e, if not null
     * @param r The type registry
     * @exception NodeException on an unknown style token or unexpected DOM structure
     */
    public void parse(Element e, Element i, TypeRegistry r) throws NodeException {
	boolean strict = RufObject.strict;
	String styleValue = XmlParsing.getAttribute(e, decode5(""), false);
	if (styleValue != null && styleValue.length() > 0) {
	    StringTokenizer st = new StringTokenizer(styleValue);
	    boolean skipCheck = strict;
	    Label8 : while (skipCheck || st.hasMoreTokens()) {
		skipCheck = false;
		String token = st.nextToken();
		if (token.equalsIgnoreCase(decode5(""))) {
		    italic = true;
		    if (!strict) {
			continue Label8;
		    }
		}
		if (token.equalsIgnoreCase(decode5(""))) {
		    bold = true;
		    if (!strict) {
			continue Label8;
		    }
		}
		throw new NodeException((decode5("")) + token, e);
	    }
	}

	Element child = XmlParsing.getChild(e, decode5(""), true);
	super.parse(child, (i == null) ? e : i, r);

	e = XmlParsing.getChild(e, decode5(""), false);
	if (e != null && XmlParsing.getTextNode(e, 0, false) != null)
	    text2 = XmlParsing.getTextNode(e, 0, false).trim();
    }

    /**
     * Create own element and delegates the output DOM generation using this element
     * on the descendants.
     *
     * @param d Document object used to create new elements
     * @param p Parent element
     */
    protected void write(DocumentImpl d, Element p, int size) throws PlainNodeException {
	Element e = new ElementImpl(d, decode5(""));
	p.appendChild(e);

	if (bold | italic) {
	    String styleText = "";
	    if (bold == true)
		styleText = decode5("");
	    if (italic == true)
		styleText += decode5("");
	    e.setAttribute(decode5(""), styleText.trim());
	}

	super.write(d, e, size+1);

	if (text2 != null && text2.length() != 0) {
	    Element textElement = new ElementImpl(d, decode5(""));
	    e.appendChild(textElement);
	    XmlParsing.appendText(textElement, text2);
	}
    }

    // XOR-decodes the string with a five-value key
    private static String decode5(String s) {
	char[] chars = s.toCharArray();
	int length = chars.length;
	int index = 0;
	do {
	    int key;
	    switch (index % 5) {
	    case 0:
		key = 107;
		break;
	    case 1:
		key = 83;
		break;
	    case 2:
		key = 39;
		break;
	    case 3:
		key = 46;
		break;
	    default:
		key = 50;
		break;
	    }
	    chars[index] ^= key;
	    index++;
	} while (index < length);
	return new String(chars);
    }
}
