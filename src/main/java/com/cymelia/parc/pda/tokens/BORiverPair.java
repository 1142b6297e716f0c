/*
 * Holds two rivers and the distance between them, and writes all three to the log on one line.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

/**
 * Stores a pair of rivers and the distance between them.
 */
public class BORiverPair extends Node2 {

  BORiver first;

  BORiver second;

  float distance;

  BORiverPair(BORiver i, BORiver j, float d) {
    first = i;
    second = j;
    distance = d;
  }

  public void logSelf() {
    Logger.log(toString() + decodeString("")+first.toString()+decodeString("")+second.toString()+" "+distance);
  }


  private static String decodeString(String s) {
    char[] c = s.toCharArray();
		int pad = c.length;
		for (int i=0; i<pad; i++) {
			// Each character is XORed with the key chosen by its position modulo 5, so the key
			// repeats every five characters; applying the same XOR again restores the text.
			switch(i%5) {
				case 0: c[i]^= 'r';
				break;
				case 1: c[i]^= '=';
				break;
				case 2: c[i]^= 'x';
				break;
        case 3: c[i]^= '*';
				break;
				default: c[i]^= 'C';
			}
		}
    return new String(c);
  }
}
