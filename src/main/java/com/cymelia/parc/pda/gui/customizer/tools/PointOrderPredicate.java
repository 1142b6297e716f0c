package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.model.Node2;

// ---------------------------------------------------------
// Orders items by their measure relative to a reference point
// ---------------------------------------------------------

public class PointOrderPredicate implements BinaryPredicate
{
  int refX, refY;
  final SelectionTool canvas;

  public PointOrderPredicate(SelectionTool canvas, int x, int y) 
  {
    this.canvas = canvas;
    refX = x;
    refY = y;
  }
  
  public boolean execute(Object t1, Object t2)
  {
    // uses closed-in refX and refY to determine nearness of points in the list  
    return ((Node2)t1).measure(refX, refY) < ((Node2)t2).measure(refX, refY);
  }
}
