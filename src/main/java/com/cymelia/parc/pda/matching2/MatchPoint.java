/*
 * A point that also carries a serial number, a kind byte, flagged and hidden states, a name, a
 * description and a boundary; every method shown only reads these fields.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.layout.Appearance;
import com.cymelia.parc.pda.geometry.Point;

import java.io.Serializable;

public class MatchPoint
       extends Point
       implements Serializable,
                  GraphMarker {

  private int index;
  private Line line;
  private Blob blob;

  private byte kind;

  private boolean flagged;

  private boolean hidden;

  private String name;
  private String description;

  public Appearance getBoundary() {
    // The line is preferred; the blob is used only when line is null, and null results when both
    // are.
    return line != null ? (Appearance) line : blob;
  }

  public int getSerialNumber() {
    return index;
  }

  public final boolean isFlagged() {
    return flagged;
  }

  public final String getDescription() {
    return description;
  }

  public final String getName3() {
    return name;
  }

  public final byte getKind() {
    return kind;
  }

  public final boolean isHidden() {
    return hidden;
  }

}
