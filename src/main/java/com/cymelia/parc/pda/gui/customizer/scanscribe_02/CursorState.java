/*
 * Groups two DListIterator cursors with a DList so that all three can be passed and stored
 * together as one object.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

class CursorState
{
  DListIterator startCursor;
  DListIterator endCursor;
  DList list;

  CursorState(DListIterator startCursor, DListIterator endCursor, DList list)
  {
    this.startCursor = startCursor;
    this.endCursor = endCursor;
    this.list = list;
  }
}
