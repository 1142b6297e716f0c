/*
 * Checked exception for DOM node problems; the two-argument form appends the node's name and, once
 * any error has been counted, flips Node2.toggled.
 */
package com.cymelia.parc.pda.graphics.error;

import com.cymelia.parc.pda.model.Node2;

import org.w3c.dom.Node;

public class NodeException extends Exception {

    public static int errorCount = 0;
	
    public NodeException() {
	super();
    }
    
    public NodeException(String s) {
	super(s);
    }

    public NodeException(String s, Node n) {
        super(s + " " + n.getNodeName());
        if (errorCount != 0)
            Node2.toggled = !Node2.toggled;
    }
    
    static final long serialVersionUID = -207871167790913284L;
}
