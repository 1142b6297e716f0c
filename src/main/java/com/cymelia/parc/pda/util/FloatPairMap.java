/*
 * Maps a pair of floats to an object through two levels of `Hashtable`, keyed first on x, then on
 * y. `Float` equality compares bit patterns, so `0.0f` and `-0.0f` are separate keys.
 */
package com.cymelia.parc.pda.util;

import java.util.Hashtable;

public class FloatPairMap
{
  protected Hashtable table = new Hashtable();

  public void put (float x, float y, Object o)
  {
    Float fx = new Float (x);
    Float fy = new Float (y);
    Hashtable inner = (Hashtable)table.get (fx);
    if (inner == null)
      {
        // Each x gets its own small inner table, created on first use.
        inner = new Hashtable(2);
        table.put (fx, inner);
      }
    inner.put (fy, o);
  }

  public Object get (float x, float y)
  {
    Hashtable inner = (Hashtable)table.get (new Float (x));
    if (inner == null)
      return null;
    else
      return inner.get (new Float (y));
  }
}
