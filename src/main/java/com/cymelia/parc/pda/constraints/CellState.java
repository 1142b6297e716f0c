/*
 * A routing.Bound that holds one byte value and one lock flag per cell and per hint. The arrays
 * are sized by cellCount and hintCount and start as zeros and false.
 */
package com.cymelia.parc.pda.constraints;

class CellState extends routing.Bound
{
  byte[] cellValues = null;
  byte[] hintValues = null;
  boolean[] cellLocked = null;
  boolean[] hintLocked = null;

  final MatchSearch search;

  public CellState(MatchSearch search, int cellCount, int valueCount, int hintCount)
  {
    this.search = search;

    this.cellValues = new byte[cellCount];
    this.hintValues = new byte[hintCount];
    this.cellLocked = new boolean[cellCount];
    this.hintLocked = new boolean[hintCount];
  }
}
