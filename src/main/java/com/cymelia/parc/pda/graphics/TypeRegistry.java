/*
 * Maps string ids to RufObjects and the elements they come from, for use in two passes. register
 * fills the table. resolveAll then loads each object from its element and passes the registry
 * along, so load code can look up any id registered before that pass.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

// ****************************************************************************
// *                                                                          *
// *                            TYPEREGISTRY                                  *
// *                                                                          *
// * A map for naming RufObjects.                                             *
// * (Much like an environment for Scheme)                                    *
// *                                                                          *
// ****************************************************************************

public class TypeRegistry {

    // ========================================================================
    // =                            Attributes                                =
    // ========================================================================
    
    private Hashtable bindings = new Hashtable(256);


    // ========================================================================
    // =                              Methods                                 =
    // ========================================================================
    
    public void register(String id, RufObject mapper, Element elem) {
        // A repeated id replaces the earlier binding, so only the last object registered under it
        // is loaded or found.
        bindings.put(id,new ElementBinding(mapper,elem));
    }
    
    public void resolveAll() throws NodeException {
        // Hashtable enumeration order is unspecified, so loads must not depend on which objects
        // were loaded first; a NodeException from one load stops the loop and leaves the rest
        // unloaded.
        for (Enumeration e = bindings.elements(); ; ) {
        if (RufObject.strict) {}
        else {
            if (!e.hasMoreElements())
                return;
        }
            ElementBinding b = (ElementBinding) e.nextElement();
            (b.target).load(b.element,this);
        }
    }
    
    public RufObject lookup(String id) {
        // Returns the registered object whether or not resolveAll has loaded it yet; an unknown id
        // gives null.
        ElementBinding b = (ElementBinding) bindings.get(id);
        if (b == null)
            return null;
        return b.target;
    }
}
