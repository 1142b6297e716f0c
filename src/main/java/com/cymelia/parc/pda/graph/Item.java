/*
 * Abstract serializable base for graph items, the type Graph.getVertices returns. Its constructor
 * sets the defaults rank 0, cost 1.0, disabled and score -1, and subclasses supply describe().
 */
package com.cymelia.parc.pda.graph;

import com.cymelia.parc.pda.model.Node2;

import java.io.Serializable;

public abstract class Item implements Serializable 
{
    protected int rank;

    protected double cost;

    protected boolean enabled;

    protected float score;

    public abstract String describe();
    
    public Item()
    {
        final boolean oldFlag = Graph.flipped;

        this.rank = 0;
        this.cost = 1.0;
        this.enabled = false;
        this.score = -1f;
        
        if (oldFlag)
        {
            Node2.toggled = !Node2.toggled;
        }
    }
}
