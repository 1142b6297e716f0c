/*
 * Orders Node2 objects by ascending serial number, which lets MatchKey sort end-pair vectors for
 * position-by-position comparison.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.model.Node2;

import java.util.Comparator;

final class NodeComparator
  implements Comparator
{
  public int compare(Object first, Object second)
  {
    int firstSerial = ((Node2)first).getSerialNumber();
    int secondSerial = ((Node2)second).getSerialNumber();
    return firstSerial == secondSerial ? 0 : firstSerial < secondSerial ? -1 : 1;
  }
}
