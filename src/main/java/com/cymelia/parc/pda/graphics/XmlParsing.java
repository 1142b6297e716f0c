/*
 * Static helpers that read attributes, child elements, text and id references from DOM elements,
 * plus two helpers that append text. The typed getters go through getAttribute, which treats a
 * missing attribute and an empty one alike. It throws CountingNodeException when required is set
 * and otherwise returns an empty string. Reference helpers resolve ids through a TypeRegistry, so
 * they succeed only for ids registered before the call. The append helpers cast to Xerces
 * implementation classes.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.CountingNodeException;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.TextImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// ****************************************************************************
// *                                                                          *
// *                            XMLPARSING                                    *
// *                                                                          *
// * Provides XML-specific utilites, mostly for parsing.                      *
// * Methods allow for easy extraction of common DOM configurations           *
// * for later processing                                                     *
// *                                                                          *
// ****************************************************************************


public abstract class XmlParsing {

    // ========================================================================
    // =                                Methods                               =
    // ========================================================================
    
    
    // ----------------------------- Extraction -------------------------------

    protected static boolean hasAttribute(Element node, String key)
        throws CountingNodeException
    {
        // DOM getAttribute gives an empty string for an absent attribute, so absent and empty both
        // count as missing.
        String value = node.getAttribute(key);
        if (value == null || value.length() == 0)
            return false;
        return true;
    }
    
    protected static String getAttribute(Element node, String key, boolean required) 
        throws CountingNodeException
    {
        String value = node.getAttribute(key);
        if (value == null || value.length() == 0) {
            if (required)
                throw new CountingNodeException(key,node);
            return "";
        } 
        else 
            return value;
    }
    
    protected static double getDouble(Element node, String key, boolean required) 
        throws NodeException,CountingNodeException
    {
        try {
            // An absent optional attribute yields "", which Double.valueOf rejects, so that case
            // also ends in the NodeException below rather than returning a value.
            return Double.valueOf(getAttribute(node,key,required)).doubleValue();
        }
        catch (NumberFormatException e) {
            throw new NodeException(
                        key + decryptString(""),
                        node);
        }
    }
    
    protected static int getInt(Element node, String key, boolean required)
        throws NodeException,CountingNodeException
    {
        try {
            // Integer.valueOf accepts only a plain decimal integer with optional sign, so a value
            // like "2.5", or an absent optional attribute, ends in the CountingNodeException
            // below.
            return Integer.valueOf(getAttribute(node,key,required)).intValue();
        }
        catch (NumberFormatException e) {
            throw new CountingNodeException(
                        key + decryptString(""),
                        node);
        }
    }
    

    // ------------------------- Element Extraction ---------------------------
   
    protected static Element getChild(Element node, String childTag, boolean required) 
        throws NodeException
    {
        // Only direct children are searched, through getChildElements.
        Vector v = getChildElements(node,childTag);
        // Zero matches give null, or CountingNodeException when required; exactly one is returned;
        // more than one throws whatever required says.
        switch (v.size()) {
            case 0: {
                if (required) throw new CountingNodeException(childTag,node);
                    return null;
            }
            case 1: {
                return (Element) v.elementAt(0);
            }
            default: {
                throw new NodeException(decryptString(""),
                                        node);
            }
        }
    }
    
    protected static Vector getChildElements(Node parent, String childTag) 
        throws NodeException
    {
        // Keeps only element children whose tag equals childTag exactly, in document order; the
        // Vector is sized to the total child count.
        NodeList l = parent.getChildNodes();
        int childCount = l.getLength();
        Vector result = new Vector(childCount);
        for (int i=0; i<childCount; i ++) {
            Node n = l.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && 
                ((Element) n).getTagName().equals(childTag)) {
                result.addElement((Element) n);
            }
        }
        return result;
    }
   
    protected static String getTextNode(Element elem, int i, boolean required) 
        throws NodeException
    {
        boolean strict = RufObject.strict;
        NodeList children = elem.getChildNodes();
        int childCount = children.getLength();
        // j walks all children and k counts only text nodes, so the method returns the text node
        // numbered i among them; e.g. for children text, element, text and i = 1, it returns the
        // one at j = 2.
        for (int j=0, k=0; ; j ++) {
        if (strict) {}
        else {
            // Running out of children means there are fewer than i + 1 text nodes: null when
            // optional, otherwise an exception.
            if (j >= childCount) {
                if (!required) return null;
                throw new CountingNodeException(i + decryptString(""),elem);
            }
        }
            Node child = children.item(j);
            if (child.getNodeType() == Node.TEXT_NODE) {
                if (k == i) return ((Text) child).getData();
                k++;
            }
        }
    }
    
    
    // ---------------------------- References --------------------------------
    
    protected static Vector getReferenceList(Element elem, String attr, boolean required,
                                                           TypeRegistry reg) 
        throws CountingNodeException,NodeException
    {
        boolean strict = RufObject.strict;
        // get value
        String value = getAttribute(elem,attr,required);
        // getAttribute never returns null here, but an empty value means an optional attribute was
        // absent, which is reported as null rather than an empty Vector.
        if (value == null || value.length() <= 0)
            return null;
        
        // process pointer list
        Vector result = new Vector((value.length()+3)/4);
        // The value is split on whitespace and each token is an id; the capacity assumes about one
        // id per four characters.
        for (StringTokenizer tok = new StringTokenizer(value); ; ) {
        if (strict) {}
        else {
            if (!tok.hasMoreTokens()) 
                return result;
        }
            String id = tok.nextToken();
            RufObject obj = reg.lookup(id);
            // A single unregistered id aborts the whole list with NodeException.
            if (obj == null)
                throw new NodeException(decryptString("") + id +
                                        decryptString(""),
                                        elem);
            // An object already in the list is not added again, so repeated ids collapse and the
            // first occurrence fixes the order.
            if (!result.contains(obj))
                result.addElement(obj);
        }
    }
    
    protected static RufObject getReference(Element elem, String attr, boolean required,
                                                      TypeRegistry reg) 
        throws CountingNodeException,NodeException
    {
        // get value
        String value = getAttribute(elem,attr,required);
        // The whole attribute value is used as one id, with no splitting on whitespace.
        if (value == null || value.length() == 0)
            return null;
        
        // process pointer
        RufObject obj = reg.lookup(value);
        if (obj == null)
            throw new NodeException(decryptString("") + value +
                                    decryptString(""),
                                    elem);
        return obj;
    }
    

    // ----------------------------- Assembly ---------------------------------

    public static void appendText(Element elem, String value) {
        // construct unattached node
        DocumentImpl doc = (DocumentImpl) elem.getOwnerDocument();
        // The owner document is cast to DocumentImpl, so elem must come from a Xerces document or
        // a ClassCastException follows.
        TextImpl node = new TextImpl(doc,value);
        
        // append text node to element
        elem.appendChild(node);
    }
    
    public static void appendEmptyText(Element elem) {
        // Delegates to appendText with a fixed string produced by decryptString.
        appendText(elem,decryptString(""));
    }
    
    private static String decryptString(String str) {
        char[] chr = str.toCharArray();
        int k = chr.length;
        int i = 0;
        // XOR-decodes an embedded constant; the first character is always processed
        do {
            int key;
            // Same five-position cycling XOR as the other helpers, with its own keys.
            switch (i % 5) {
                case 0: key = 16; break;
                case 1: key = 117; break;
                case 2: key = 29; break;
                case 3: key = 108; break;
                default: key = 80; break;
            }
            chr[i] ^= key;
            i++;
        } while (i < k);
        return new String(chr);
    }
}
