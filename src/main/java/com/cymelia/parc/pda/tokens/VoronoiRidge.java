/*
 * Ridge linking a start and an end bitmap object, with a kind that marks which end it belongs to.
 * logSelf writes its own description followed by both objects.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.util.Logger;

public class VoronoiRidge extends CurvilinearObject
{
  /**
   * Both ends are dereferenced in logSelf, so they must be set before it is called.
   */
  public BitmapObject startObject;
  public BitmapObject endObject;
  public int kind;
  /**
   * These constants are public static but not final, so they can be reassigned.
   */
  public static int START_KIND = 0;
  public static int END_KIND = 1;

  /**
   * A start-kind ridge logs once, then logs the same line again when RelatedToken.debugEnabled is
   * true. Any other kind logs once.
   */
  public void logSelf() { if (this.kind == START_KIND) {
      Logger.log(new StringBuffer(xorDecode("")).append(toString()).append(xorDecode("")).append(this.startObject.toString()).append(" ").append(this.endObject.toString()).toString());
      if (!RelatedToken.debugEnabled)
        return;
    }
    Logger.log(new StringBuffer(xorDecode("")).append(toString()).append(xorDecode("")).append(this.startObject.toString()).append(" ").append(this.endObject.toString()).toString());
  }

  // Decodes an obfuscated string literal with a repeating five-byte XOR key.
  private static String xorDecode(String s) {
    char[] chars = s.toCharArray();
    int lenc = chars.length;
    // Each char is XORed with one of five keys picked by i mod 5. An empty input comes back
    // unchanged.
    for (int i = 0; i < lenc; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x5F);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x69);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x54);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x13);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x51);
      }
    }
    return new String(chars);
  }
}
