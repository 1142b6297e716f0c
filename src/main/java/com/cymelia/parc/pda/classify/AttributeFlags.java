/*
 * Holds static index tables and a type check in which a type number counts as valid only when it
 * is 0, 1 or 2.
 */
package com.cymelia.parc.pda.classify;

import Maps.ContourMap;

import java.io.Serializable;

public class AttributeFlags implements Serializable {

  public static int[] emptyIndices = new int[] {};
  public static int[] pairIndices = new int[] { 5, 10 };
  public static int[] rangeIndices = new int[] { 12, 14 };

  public static int[] codes = new int[] { 0, 1, 2, 3, 13 };

  static final long serialVersionUID = -7497838555717935960L;

  protected static boolean isValidType(int type) {
    switch (type) {
    case 0:
    case 1:
    case 2:
      return true;
    default:
      return false;
    }
  }

  /**
   * Maps the name to an index through ContourMap and applies the same 0 to 2 rule to that index.
   */
  protected static boolean isValidTypeName(String type) {
    int i = ContourMap.indexOfString(type);
    return isValidType(i);
  }


}
