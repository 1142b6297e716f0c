/*
 * Checked exception for DOM node problems whose two-argument form appends the node's name to the
 * message and changes no shared state.
 */
package com.cymelia.parc.pda.graphics.error;

import org.w3c.dom.Node;

public class PlainNodeException extends Exception {
    
    public PlainNodeException() {
	super();
    }
    
    public PlainNodeException(String s) {
	super(s);
    }

    public PlainNodeException(String s, Node n) {
        super(s + " " + n.getNodeName());
    }
    
    static final long serialVersionUID = -7794930022871220693L;
}
