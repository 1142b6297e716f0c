package Maps;

class SumAccumulator implements Accumulator {
  
  /**
   * Combines two maps through Ops.accumSum at the given trapLevel, then gives the result a label
   * and sets its marked flag before returning it.
   */
  public final Map accumulate (Map m1, Map m2, int trapLevel) {
    // trapLevel is passed through unchanged, and the summing itself happens in Ops.
    Map newMap = Ops.accumSum(m1, m2, trapLevel);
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
          pad = 50;
          break;
        case 1:
          pad = 99;
          break;
        case 2:
          pad = 61;
          break;
        case 3:
          pad = 53;
          break;
        default:
          pad = 89; }
      // The key value is picked by the character's position modulo 5, so position 7 uses the third
      // value.
      text[index] ^= pad;
      index++; }
    while (index < length);
    return new String(text);
  }
  
}
