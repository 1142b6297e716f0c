/*
 * Holds a group of word nodes in a SupportL container together with a bounding box, and reports
 * the group's center, word count and words to clustering code. logSelf writes a summary line and
 * then each word through Logger, and updateWords evaluates every word node at a given time. Both
 * loops read the static ClusterMerge.strictMode flag, which changes how they step through the
 * enumeration. The public static fields are class-wide settings that every instance shares.
 */
package com.cymelia.parc.pda.clustering;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class BitmapObjectWordCluster extends Node2
  implements Clusterable
{
  /**
   * Only logSelf reads this within the class, where it is printed after the word count.
   */
  float weight;
  /**
   * getWordCount and getWords both delegate to this container, so its size and enumeration order
   * are what callers see.
   */
  SupportL support;
  BoundingBoxDelegate bounds;
  public static Polygon clipRegion = null;
  public static float minDistance = 4.0F;
  public static float maxDistance = 10.0F;
  public static float threshold = 0.1F;
  public static int MODE_NONE = 0;
  public static int MODE_SINGLE = 1;
  public static int MODE_PAIR = 2;

  public BoundingBoxDelegate getBounds()
  {
    return this.bounds;
  }

  /**
   * Writes the node's toString, decoded labels, the word count and the weight as one log entry,
   * then streams the words after it on the same output line.
   */
  public void logSelf()
  {
    boolean strict = ClusterMerge.strictMode;

    Logger.log(new StringBuffer(String.valueOf(toString())).append(decodeLabel("")).append(getWordCount()).append(decodeLabel("")).append(this.weight).toString());

    Enumeration words = getWords();

    // When strictMode is false, checkNext starts true, so hasMoreElements is tested before each
    // nextElement. Each word is written with a leading space, and once the enumeration is
    // exhausted a newline ends the line and the method returns.
    boolean checkNext = !strict;

    while (true)
    {
      String text;
      if (checkNext)
      {
        if (words.hasMoreElements())
        {
          checkNext = false;
          continue;
        }
        text = "\n";

        if (!strict)
        {
          Logger.write(text);
          return;
        }
      }
      else
      {
        text = new StringBuffer(" ").append(words.nextElement().toString()).toString();
      }
      Logger.write(text);

      checkNext = true;
    }
  }

  /**
   * This is the midpoint of the bounds' red() and blue() values, for example red 2 and blue 8 give
   * 5.0.
   */
  public float getCenterX()
  {
    return (this.bounds.red() + this.bounds.blue()) / 2.0F;
  }

  /**
   * This is the midpoint of green() and alpha(), for example 1 and 4 give 2.5.
   */
  public float getCenterY()
  {
    return (this.bounds.green() + this.bounds.alpha()) / 2.0F;
  }

  public int getWordCount()
  {
    return this.support.size();
  }

  public Enumeration getWords()
  {
    return this.support.elements();
  }

  /**
   * Calls evaluate(0L, time) on each word, casting every element to Node2. With strictMode false,
   * the loop checks hasMoreElements before taking each element and returns when none remain.
   */
  public void updateWords(long time)
  {
    Enumeration words = getWords();

    boolean strict = ClusterMerge.strictMode;

    boolean checkNext = !strict;

    while (true)
    {
      if (checkNext)
      {
        if (!words.hasMoreElements()) return;
        checkNext = false;
        continue;
      }

      ((Node2)words.nextElement()).evaluate(0L, time);

      checkNext = true;
    }
  }

  // Decodes an obfuscated string literal.
  private static String decodeLabel(String text)
  {
    char[] chars = text.toCharArray();
    int index = 0;

    do
    {
      int key;
      // The key repeats with period five by character position, so characters 0 and 5 share key
      // 63. Because XOR undoes itself, decoding an encoded text gives the input back.
      switch (index % 5)
      {
      case 0:
        key = 63;
        break;
      case 1:
        key = 64;
        break;
      case 2:
        key = 73;
        break;
      case 3:
        key = 33;
        break;
      default:
        key = 47;
      }

      chars[index] = ((char)(chars[index] ^ key));
      index++;
    }
    while (index < chars.length);

    return new String(chars);
  }
}
