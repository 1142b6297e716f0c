/*
 * Holds ten integer counters, set directly through package-private fields, and toString renders
 * them as one string that places each value, in a fixed order from _width to _loopCount, after
 * text produced by the private decode helper.
 */
package app.codec;

class Stats {

  int _width;

  int _height;

  int _maxDepth = 0;

  int _avgDepth;

  int _classCount;

  int _classBytesCount;

  int _fieldCount;

  int _methodCount;

  int _linesOfCode;

  int _loopCount;

  public String toString() 
  {
  	StringBuffer sb = new StringBuffer();
		sb.append(decode(""));
		sb.append(_width);
		sb.append(decode(""));
		sb.append(_height);
		sb.append(decode(""));
		sb.append(_maxDepth);
		sb.append(decode(""));
		sb.append(_avgDepth);
		sb.append(decode(""));
		sb.append(_classCount);
		sb.append(decode(""));
		sb.append(_classBytesCount);
		sb.append(decode(""));
		sb.append(_fieldCount);
		sb.append(decode(""));
		sb.append(_methodCount);
		sb.append(decode(""));
		sb.append(_linesOfCode);
		sb.append(decode(""));
		sb.append(_loopCount);
		return sb.toString();
  }

  // XORs each character with a key that repeats every five positions
  private static String decode(String s) {
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;
      do {
          int key;
          // The key depends only on position modulo 5: positions 0, 5 and 10 use 46, and position
          // 7 uses 82. Because XOR undoes itself, running decode twice over the same text restores
          // the original characters.
          switch (i % 5) {
              case 0:
                  key = 46;
                  break;
              case 1:
                  key = 9;
                  break;
              case 2:
                  key = 82;
                  break;
              case 3:
                  key = 56;
                  break;
              default:
                  key = 110;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
          i++;
      } while (i < length);
      return new String(chars);
  }
}
