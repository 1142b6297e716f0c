/*
 * Combines two maps through Ops.accumMax at the given trapLevel, then gives the result a label and
 * sets its marked flag before returning it.
 */
package Maps;

class MaxAccumulator implements Accumulator {
  
  public final Map accumulate (Map m1, Map m2, int trapLevel) {
    // trapLevel is passed through unchanged, and the combining itself happens in Ops.
    Map newMap = Ops.accumMax(m1, m2, trapLevel);
    newMap.label = unscramble("");
    newMap.marked = true;
    return newMap; }
  
  // XORs each character with a repeating five-value key
  private static String unscramble(String string) {
    char pad, text[] = string.toCharArray();
    int index = 0, length = text.length;
    do {
      switch (index % 5) {
        case 0:
          pad = 96;
          break;
        case 1:
          pad = 26;
          break;
        case 2:
          pad = 19;
          break;
        case 3:
          pad = 26;
          break;
        default:
          pad = 42; }
      // The key value is picked by the character's position modulo 5, so position 7 uses the third
      // value.
      text[index] ^= pad;
      index++; }
    while (index < length);
    return new String(text);
  }
  
}
