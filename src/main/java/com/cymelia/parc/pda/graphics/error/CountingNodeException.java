/*
 * Exception for DOM node errors that appends the node's name to its message and, while
 * Node2.toggled is set, raises the shared error count.
 */
package com.cymelia.parc.pda.graphics.error;

import com.cymelia.parc.pda.model.Node2;

import org.w3c.dom.Node;

public class CountingNodeException extends NodeException {

    public CountingNodeException() {
	super();
    }
    
    public CountingNodeException(String s, Node n) {
        super(s + " " + n.getNodeName());
        if (Node2.toggled) errorCount++;
    }
    
    static final long serialVersionUID = 512359683880239598L;
}
