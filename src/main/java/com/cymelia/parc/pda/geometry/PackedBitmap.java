/*
 * Holds a 1-bit image as ints, with each row padded to whole words, so width 40 takes two words
 * per row.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Arrays;

public class PackedBitmap {
	
	int width;
	int height;
	int wordsPerRow;
	int wordCount;
	
	int[] words;
	
	PackedBitmap(int width, int height) {
		
		this.width = width;
		this.height = height;
		
		// data stored in big-endian form, msb on left
		//
		wordsPerRow = (width + 31) / 32;
		wordCount = wordsPerRow * height;
		
		words = new int[wordCount];
	}
	
	void clear() {
		
		Arrays.fill(words, 0);
	}
}
