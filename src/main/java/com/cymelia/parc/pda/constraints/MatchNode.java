/*
 * Wraps a FeatureNode key together with the Match found for it. Equality depends only on the key
 * and ignores the match, and the hash comes from the key's name. For hash lookups to work, keys
 * that FeatureNode.equals treats as equal must report the same name.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.Match;

import routing.Log;

public class MatchNode
  extends Log
{
  public FeatureNode key;
  public Match match;
  
  public MatchNode(FeatureNode key)
  {
    this.key = key;
  }
  
  public boolean equals(Object object)
  {
    MatchNode other = (MatchNode)object;
    return key.equals(other.key);
  }
  
  public int hashCode()
  {
    return key.getName().hashCode();
  }
  

  public String toString()
  {
    return new StringBuffer(decode("")).append(key.getName()).append("").toString();
  }
  
  // reverses the XOR masking of this class's string constants
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
      case 0:
        key = 67;
        break;
      case 1:
        key = 119;
        break;
      case 2:
        key = 53;
        break;
      case 3:
        key = 101;
        break;
      default:
        key = 62;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
