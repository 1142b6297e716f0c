/*
 * Pairs one RufObject with the DOM element it is to be loaded from, as stored by TypeRegistry
 * under an id until resolveAll hands the element to the object's load method.
 */
package com.cymelia.parc.pda.graphics;

import org.w3c.dom.Element;

// ****************************************************************************
// *                                                                          *
// *                            ELEMENTBINDING                                *
// *                                                                          *
// * Basic relational object used for pairing an RufObject with an element.   *
// *                                                                          *
// ****************************************************************************

class ElementBinding {

    // ========================================================================
    // =                            Attributes                                =
    // ========================================================================
    
    // pairing
    RufObject target;
    Element element;
    
    
    // ========================================================================
    // =                            Constructor                               =
    // ========================================================================
    
    ElementBinding(RufObject mapper, Element elem) {
        // Both references are stored as given, with no null check; TypeRegistry reads the
        // package-private fields directly.
        target = mapper;
        element = elem;
    }

}
