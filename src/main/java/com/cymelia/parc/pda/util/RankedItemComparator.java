/*
 * Orders `Node2` objects by ascending serial number, comparing explicitly rather than subtracting,
 * so large values cannot overflow.
 */
package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.model.Node2;

import java.util.Comparator;

/**
 * Orders nodes by their serial numbers.
 */
final class RankedItemComparator implements Comparator {
  public int compare(Object a, Object b) {
    int sa = ((Node2)a).getSerialNumber();
    int sb = ((Node2)b).getSerialNumber();
    return (sa == sb) ? 0 : (sa < sb) ? (- 1) : 1;
  }
}
