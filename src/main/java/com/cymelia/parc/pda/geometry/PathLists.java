package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

/** Gives access to a path's edge and vertex lists.
 */

public interface PathLists  {

    public DList getEdges();
    
    public DList getVertices();
}
