/*
 * Packs a byte-per-pixel raster into a 1-bit bitmap and unpacks it again: a byte of -1 becomes a
 * clear bit and any other byte becomes a set bit. buildLookup turns a nine-cell 3x3 pattern into
 * tables keyed by a 10-bit window of one row. applyTable uses their backward masks to OR the
 * pattern's three rows into the rows above, at and below every source word. The static initializer
 * builds all tables before any method of the class runs. thin alternates the forward and backward
 * tables between the caller's bitmap and a scratch bitmap, and blurPixels separately smooths ARGB
 * pixels.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.FloatMath;

public class BitmapThinner {

	static double decay = 0.99;
	static double scale = 2.9403;
	static int limit = 120;
	static float smoothing = 0.05f;
	
	static int [] zeroMask = {};
	
	static int [] sidePatterns = {};
	
	static int [] cornerPatterns = {};
	
	static int [] deletePatterns = {};
	
	static int [] keepPatterns = {};
	
	
	public static PatternLookup identityTable;
	public static PatternLookup forwardTable;
	public static PatternLookup backwardTable;
	public static PatternLookup[]rotationTables;
	
	public static PatternLookup cornerTable;
	
	/**
	 * Each row maps output cell k of a row-major 3x3 square to input cell row[k], so in the
	 * rotate-90 row the new top-left takes the old bottom-left.
	 */
	static int [][] rotations = {
			
			{0,1,2,3,4,5,6,7,8}, // identity 
			{6,3,0,7,4,1,8,5,2}, // rotate 90
			{8,7,6,5,4,3,2,1,0}, // rotate 180
			{2,5,8,1,4,7,0,3,6}, // rotate 270
			
		};
	
	
	static  {
		
		int [] square = new int[9];
		identityTable = buildLookup(zeroMask);

		rotationTables = new PatternLookup[4];
		for(int i=0; i<4; i++) {
		  // Every rotation is written into the same square buffer, and buildLookup has copied all
		  // nine cells into its own arrays before the next rotation overwrites them.
		  rotationTables[i] = buildLookup(rotatePattern(sidePatterns, square, i));
		}
		forwardTable = buildLookup(deletePatterns);
		 
		backwardTable = buildLookup(keepPatterns);
		 
		cornerTable = buildLookup(cornerPatterns);
		
	}
	
	
	/**
	 * Reads width*height bytes row by row from the start of rawdata, and each row fills
	 * wordsPerRow words, so a 40-pixel row gives one full word and one word holding 8 pixels in
	 * its top bits.
	 */
	public static PackedBitmap readBitmap(byte[]rawdata, int width, int height) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		PackedBitmap bitmap = new PackedBitmap(width, height);
		
		int[] bmdata = bitmap.words;
		
		int x, y, i_rd, i_wr, sum;
		int v, p;
		
		int bitmapPitch = (width + 31) / 32;
		int tailBits = width % 32;
		
		i_rd = 0;
		i_wr = 0;
		
		y = 0;
		
		LOOP_Y: for(;;) {
			
			if (y < height) {
				
				x = 0;
				for(;;) {
					// A full word is taken only while at least 32 pixels remain: for width 40, x=0
					// passes (0 < 9) and x=32 fails.
					if (x < (width -31)) {
						bmdata[i_wr++] = readWord(rawdata, i_rd);
						x += 32;
						i_rd += 32;
					}
					else break;
					if (return_type) return bitmap;
				}
				
				if (tailBits > 0) {
					
					// remaining pixels of the row, packed left-aligned into one word
					sum = 0;
					for(;;) {
						if (x++ < width) {
							if (rawdata[i_rd++] != -1) p = 1; else p = 0;
							sum = (sum << 1) | p;
						}
						else break;
						if (return_type) return bitmap;
					}

					// Left-aligns the tail: with 8 tail bits the last pixel read lands in bit 24
					// and bits 23..0 stay clear, matching the layout writeBitmap expects.
					v = sum << (32 - tailBits);
					bmdata[i_wr++] = v;	
				}
				y++;
			}
			else break LOOP_Y;
			if (return_type) return bitmap;
		}
		
		return bitmap;
	}
	
	
	/**
	 * Packs 32 consecutive bytes starting at i_rd, the first into bit 31; the caller's index is
	 * not advanced, so callers add 32 themselves.
	 */
	public static int readWord(byte[]rawdata, int i_rd) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		int n, bits, sum;
		
		sum = 0;
		
		n = 32;
		
		LOOP_N: for(;;) {
			
			if (n-- > 0) {
			
			  if (rawdata[i_rd++] != -1) { bits = 1; } else { bits = 0; }
			
			  sum = (sum << 1) | bits;
			}
			else break LOOP_N;
	 		
			if (return_type) return sum;
		}
		
		return sum;
	}
	
	
	/**
	 * Uses the same row layout as readBitmap, but a set bit becomes byte 0 and a clear bit byte
	 * -1, so input bytes other than 0 and -1 come back as 0 after a round trip.
	 */
	public static void writeBitmap(PackedBitmap bitmap, byte[]rawdata, int width, int height) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		int i_rd, i_wr, bits, v, n, x, y;
		
		int[] bmdata = bitmap.words;
		
		int bitmapPitch = (width + 31) / 32;
		int tailBits = width % 32;
		
		i_rd = 0;
		i_wr = 0;
		
		y = 0;
		
		LOOP_Y: for(;;) {
			
			if (y < height) {
				
				x = 0;
				
				for(;;) {
					if (x < (width -31)) {
					
						writeWord(bmdata[i_rd++], rawdata, i_wr);
					
						x += 32;
						i_wr += 32;
					}
					else break;
			 		
					if (return_type) break;
				}
				if (tailBits > 0) {
				
					// write the remaining pixels of the row from right to left
					i_wr += tailBits - 1;
				
					// Shifts the left-aligned tail down so the rightmost pixel sits in bit 0 and
					// is written first while i_wr steps left.
					v = bmdata[i_rd++] >>> (32 - tailBits);
				
					for(n=tailBits; n-- > 0;) {
					
						if ((v & 1) != 0) bits = 0; else bits = -1;
					
						rawdata[i_wr--] = (byte)bits;
					
						v = v >>> 1;
					}
					
					// After the loop i_wr is one before the tail's first byte, so adding
					// tailBits+1 reaches the next row: a tail starting at 32 with 8 bits writes 39
					// down to 32, ends at 31, then moves to 40.
					i_wr += (tailBits + 1);
				}
				
				y++;
			}
			else break LOOP_Y;
			if (return_type) return;
		}
	}
	
	
	/**
	 * Writes bit 31 first so pixel order matches readWord; a set bit gives 0 and a clear bit gives
	 * -1.
	 */
	public static void writeWord(int v, byte[]rawdata, int i_wr) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		int n, bits;
		
		n = 31;
		LOOP_N: for(;;) {
			
			if (n >= 0) {
				
				if (((v >>> n--) & 1) != 0) { bits = 0; } else { bits = -1; }
				
				rawdata[i_wr++] = (byte)bits;
			}
			else break LOOP_N;
	 		
			if (return_type) return;
		}
	}
	
	
	/**
	 * Fills and returns the caller's rotation array instead of allocating; r is taken mod 4, so
	 * r=5 selects the rotate-90 row.
	 */
	static int[] rotatePattern(int [] pattern, int [] rotation, int r) {
		
		int k;
		
		int [][] rot = rotations;
		
		r = r % 4;
		
		for(k=0; k<9; k++) {
			
			rotation[k] = pattern[rot[r][k]];
		}
		
		return rotation;
	}
	
	
	/**
	 * pattern holds three 3-bit row masks with the left cell in bit 2. For every 10-bit window h
	 * and row v, forwardMasks sets bit i when the mask shifted by i lies entirely inside h.
	 * backwardMasks ORs together the mask placed at every set bit of h.
	 */
	static void buildTable(int [] pattern, PatternTable table) {
		
		int vf, count;
		int r, i, j, h, v;
		
		table.centerValue = pattern[1];
		
		for(h=0; h<1024; h++) {
			for(v=0; v<3; v++) {
				
				vf = 0;
				count = 1;
				for(i=0; i<8; i++) {
					r = pattern[v] << i;
					// With row mask 5 (101) and h=23 (0000010111), shifts 0 and 2 fit because 5
					// and 20 both lie inside 23, giving 5; an all-zero mask fits at every shift
					// and gives 255.
					if((r & h) == r) vf = vf | count;
					count = count << 1;
				}
				table.forwardMasks[h][v] = vf;
				
				
				vf = 0;
				count = 1;
				for(j=0; j<10; j++) {
					r = pattern[v] << j;
					// Window bit j is output bit j-1, since bits 0 and 9 are the neighbour bits,
					// so shifting right by 2 centres the 3-bit row on that pixel and covers output
					// bits j-2 to j.
					if((h & count) != 0) vf = vf | (r >>> 2);
					count = count << 1;
				}
				table.backwardMasks[h][v] = vf;
			}
		}
	}
		
		
	/**
	 * Splits nine row-major cells into cells that must be 1 (ltp) and cells that must be 0 (utp);
	 * any other value is in neither, so the row {1,0,2} gives ltp 4 and utp 2.
	 */
	static PatternLookup buildLookup(int[] pattern) {
			
			PatternLookup lookupTable = new PatternLookup();
			
			int [] ltp, utp;
			
			int p[] = pattern;
			
			ltp = new int[3];
			utp = new int[3];
			
			ltp[0] = (p[0] == 1 ? (1<<2) : 0) | (p[1] == 1 ? (1<<1) : 0) | (p[2] == 1 ? (1<<0) : 0);
			ltp[1] = (p[3] == 1 ? (1<<2) : 0) | (p[4] == 1 ? (1<<1) : 0) | (p[5] == 1 ? (1<<0) : 0);
			ltp[2] = (p[6] == 1 ? (1<<2) : 0) | (p[7] == 1 ? (1<<1) : 0) | (p[8] == 1 ? (1<<0) : 0);

			utp[0] = (p[0] == 0 ? (1<<2) : 0) | (p[1] == 0 ? (1<<1) : 0) | (p[2] == 0 ? (1<<0) : 0);
			utp[1] = (p[3] == 0 ? (1<<2) : 0) | (p[4] == 0 ? (1<<1) : 0) | (p[5] == 0 ? (1<<0) : 0);
			utp[2] = (p[6] == 0 ? (1<<2) : 0) | (p[7] == 0 ? (1<<1) : 0) | (p[8] == 0 ? (1<<0) : 0);
			
			lookupTable.hasForeground = ( (ltp[0] | ltp[1] | ltp[2]) != 0) ? true : false ;
			lookupTable.hasBackground = ( (utp[0] | utp[1] | utp[2]) != 0) ? true : false ;
			
			buildTable(ltp, lookupTable.foregroundTable);
			buildTable(utp, lookupTable.backgroundTable);
			
			return lookupTable;
		}
		
	
	/**
	 * Walks the word array as one stream from the first word of row 1 to the start of the last
	 * row, so a row's last word takes its right neighbour bit from the next row's first word. dst
	 * is only ORed into, so callers clear it first. It needs at least two rows, or s[yr] lies past
	 * the array.
	 */
	public static void applyTable(PackedBitmap src, PackedBitmap dst, PatternTable t) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		int [] s, d;
	
		int yr, ci, ei;
		int p0, p1, p2, p3, p5;
		int d0, d1, d2;
		
		s = src.words;
		d = dst.words;
		
		yr = src.wordsPerRow;
		
		ci = yr;
		ei = yr * (src.height - 1);
		
		p0 = s[ci-1];
		p1 = s[ci];
		
		LOOP_Y: for(;;) {
			
			if (ci < ei) {
			
				// The top byte's index is p0 bit 0 as bit 9 followed by p1 bits 31..23; the other
				// bytes use bits 24..15 and 16..7, and the last uses bits 8..0 plus p2 bit 31.
				p2 = s[ci + 1];
				
				p3 = s[ci - yr];
				p5 = s[ci + yr];

				// each byte of the word is looked up together with one neighbouring bit on each side
				d0 = d[ci - yr]
					| t.backwardMasks[((p0 & 0x00000001) << 9) | (p1 & 0xff800000) >>> 23][0] << 24
					| t.backwardMasks[(p1 & 0x01ff8000) >>> 15][0] << 16
					| t.backwardMasks[(p1 & 0x0001ff80) >>> 7][0] << 8
					| t.backwardMasks[((p1 & 0x000001ff) << 1) | (p2 & 0x80000000) >>> 31][0];
				
				// Row 0 of the pattern lands in the row above, row 1 in this row and row 2 in the
				// row below, so each set source pixel stamps its 3x3 pattern centred on itself.
				d[ci - yr] = d0;
				
				d1 = d[ci]
					| t.backwardMasks[((p0 & 0x00000001) << 9) | (p1 & 0xff800000) >>> 23][1] << 24
					| t.backwardMasks[(p1 & 0x01ff8000) >>> 15][1] << 16
					| t.backwardMasks[(p1 & 0x0001ff80) >>> 7][1] << 8
					| t.backwardMasks[((p1 & 0x000001ff) << 1) | (p2 & 0x80000000) >>> 31][1];
				
				d[ci] = d1;
				
				d2 = d[ci + yr]
					| t.backwardMasks[((p0 & 0x00000001) << 9) | (p1 & 0xff800000) >>> 23][2] << 24
					| t.backwardMasks[(p1 & 0x01ff8000) >>> 15][2] << 16
					| t.backwardMasks[(p1 & 0x0001ff80) >>> 7][2] << 8
					| t.backwardMasks[((p1 & 0x000001ff) << 1) | (p2 & 0x80000000) >>> 31][2];
				
				d[ci + yr] = d2;
				
				// Slides the three-word window one word right, so each source word is loaded once.
				p0 = p1;
				p1 = p2;
				ci++;
			}
			else break;
	 		
			if (return_type) return;
		}
	}
	
	
	/**
	 * Clearing dst first is required because applyTable only ORs bits in; only the foreground
	 * table is applied.
	 */
	public static void applyLookup(PackedBitmap src, PackedBitmap dst, PatternLookup l) {
		
		dst.clear();
		
		applyTable(src, dst, l.foregroundTable);
	}
	
	
	/**
	 * Each iteration runs src through forwardTable into the scratch bitmap and back through
	 * backwardTable into src, so the result stays in src; zero or negative iterations leave it
	 * unchanged.
	 */
	public static void thin(PackedBitmap src, int iterations) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		
		PackedBitmap tmpbitmap = new PackedBitmap(src.width, src.height);
		
		int i;
		
		i = 0;
		LOOP_I: for(;;) {
			
			if (i < iterations) {
				
				applyLookup(src, tmpbitmap, forwardTable);
				
				applyLookup(tmpbitmap, src, backwardTable);
				
				i++;
			}
			else break LOOP_I;
	 		
			if (return_type) return;
		}
	}
	
	/**
	 * Applies the recursive filter y = (1-s)*y + s*x forward and backward along each row, then
	 * down and up each column, so a small s smooths strongly. With s=0.25, a value of 100 followed
	 * by a pixel of 200 gives 125. Results overwrite pixels in place.
	 */
	public static void blurPixels(int[]pixels, int width, int height, float s) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
	
		float r, g, b, qq;
		float pr, pg, pb;
		
		int i, ii, j, jj, k, ki, p, c;
		
		r = 0;
		g = 0;
		b = 0;
		
		qq = 1.0f - s;
			
		int size = width * height;
		
		float[]redChannel = new float[size];
		float[]grnChannel = new float[size];
		float[]bluChannel = new float[size];
		
		boolean [] bm_map = new boolean[height];
		
		// horizontal pass, row by row
		i = 0;
		LOOP_I: for(;;) {
			
			if (i < height) {
				
				j = i * width;
				
				p = -1;
				
				// the first opaque pixel without a saturated channel seeds the filter
				k = 0;
				LOOP_X: for(;;) {
					
					if (k < width && p == -1) {
						c = pixels[j + k];
						// Any channel at 255 disqualifies a pixel as seed, so a row whose opaque
						// pixels all have a saturated channel is marked in bm_map and gets no
						// horizontal pass.
						if ((c & 0xff000000) >> 24 != 0 &&
							(c & 0xff0000) >> 16 != 255 &&
							(c & 0xff00) >> 8 != 255 &&
							(c & 0xff) != 255) {
							r = (c & 0xff0000) >> 16;
							g = (c & 0xff00) >> 8;
							b = c & 0xff;
							p = k;
						}
						k++;
					}
					else break LOOP_X;
			 		
					if (return_type) break;
				}
				
				if (p == -1) {
					bm_map[i] = true;
				}
				else {
					
					// transparent pixels continue with the current filter value
					k = 0;
					for(;;) {
						if (k < width) {
							c = pixels[j + k];
							if ((c & 0xff000000) != 0) {
								pr = (c & 0xff0000) >> 16;
								pg = (c & 0xff00) >> 8;
								pb = c & 0xff;
							}
							else {
								pr = r;
								pg = g;
								pb = b;
							}
							r = qq * r + s * pr;
							g = qq * g + s * pg;
							b = qq * b + s * pb;
							
							redChannel[j + k] = r;
							grnChannel[j + k] = g;
							bluChannel[j + k] = b;
							k++;
						}
						else break;
						
						if (return_type) break;
					}
					
					// Seeding with the forward value at the row's end leaves that last pixel
					// unchanged, since qq*r + s*r = r.
					r = redChannel[j + width - 1];
					g = grnChannel[j + width - 1];
					b = bluChannel[j + width - 1];
					
					k = width - 1;
					LOOP_KX: for(;;) {
						
						if (k >=0) {
									redChannel[j + k] = r = qq * r + s * redChannel[j + k];
								    grnChannel[j + k] = g = qq * g + s * grnChannel[j + k];
								    bluChannel[j + k] = b = qq * b + s * bluChannel[j + k];
								
								    k--;
						}
						else break LOOP_KX;
						
						if (return_type) break;
					}
				}
				i++;
			}
			else break LOOP_I;
	 		
			if (return_type) break;
		}
		
		// rows without a usable pixel take the nearest usable row, looking below first
		i = 0;
		for(;;) {
			
			if (i < height) {
				
				// Searches distance 1, 2 and onward, testing the lower row index before the higher
				// one at each distance; if no row is usable, the marked rows keep the zeros the
				// channel arrays started with.
				if(bm_map[i] == true) {
					
					ii = i;
					jj = i;
					j = -1;
					
					k = 0;
					
					LOOP_K: for(;;) {
						
						if (k < height) {
							
							ii--;
							jj++;
							if (ii >= 0 && bm_map[ii] == false) {
								j = ii;
								break LOOP_K;
							}
							if (jj < height && bm_map[jj] == false) {
								j = jj;
								break LOOP_K;
							}
							k++;
						}
						else break LOOP_K;
				 		
						if (return_type) break;
					}
					
					if (j != -1) {
						for(ki=0; ki<width; ki++) {
							redChannel[i * width + ki] = redChannel[j * width + ki];
							grnChannel[i * width + ki] = grnChannel[j * width + ki];
							bluChannel[i * width + ki] = bluChannel[j * width + ki];
						}
					}
				}
				i++;
			}
			else break;
	 		
			if (return_type) break;
		}
		
		// vertical pass, column by column, writing the result back
		k = 0;
		for(;;) {
			
			if (k < width) {
				
				for(i = 0; i < height; i++) {
					ki = k + i * width;
					// The downward pass starts from whatever r, g and b the previous loop left.
					redChannel[ki] = r = qq * r + s * redChannel[ki];
					grnChannel[ki] = g = qq * g + s * grnChannel[ki];
					bluChannel[ki] = b = qq * b + s * bluChannel[ki];
				}
				
				ki = k + width * (height - 1);
				r = redChannel[ki];
				g = grnChannel[ki];
				b = bluChannel[ki];
				
				// The upward pass writes only to pixels and not back to the channels; for
				// r=g=b=100 the luminance weights give 99.9, so alpha becomes 99.
				for(i = height - 1; i >= 0; i--) {
					ki = k + i * width;
					r = qq * r + s * redChannel[ki];
					g = qq * g + s * grnChannel[ki];
					b = qq * b + s * bluChannel[ki];
					
					// alpha holds the luminance, capped at 255
					pixels[ki] = ((int) FloatMath.min(255.0, 0.299 * r + 0.585 * g + 0.115 * b) << 24)
							+ ((int) Math.floor(r) << 16) + ((int) Math.floor(g) << 8) + (int) Math.floor(b);
				}
				k++;
			}
			else break;
	 		
			if (return_type) break;
		}
	}

}
