/*
 * Thins a flat row-major binary pixel grid to a skeleton by repeated rounds of template removal,
 * optionally recording each pixel's removal round, and labels skeleton paths by tracing them from
 * end and branch points. Each thinning pass builds a 9-bit 3x3 neighbourhood code per pixel from
 * rolling bit windows and looks it up in patternTable, clearing pixels in place. Rounds repeat
 * until one removes nothing, or until eleven rounds in a row remove the same count. The path
 * labelling classifies pixels by their runs of set neighbours, using bitCountTable in ringOffsets
 * order, then calls traceContour from each start pixel.
 */
package Maps;

public class MapSkeletonizer extends Ops
{
	// 1 marks a 3x3 neighbourhood code whose centre pixel may be removed while thinning
	static final int[] patternTable = new int[]
	{
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,1,0,0,1,1, 0,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,1,1,1,0,1,1, 0,0,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,1,1,1,0,1,1, 1,1,1,1,1,1,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,0,0,0,0,0,0, 1,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,1,1,1,0,1,1, 1,1,1,1,1,1,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,1,1,1,0,1,1, 0,0,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,0,0,0,0,0,0, 1,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,1,1,1,0,1,1, 1,1,1,1,1,1,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,0,0,0,0,0,0, 1,1,1,1,0,0,1,1,
		0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1,0,1,1,1,0,1,1, 1,1,1,1,1,1,1,1
	};

	final static int[] emptyInts = new int[]{};

	/**
	 * Entry i is the number of runs of set bits in the 8-bit cyclic pattern i, not its popcount:
	 * 0b101 gives 2, 0b10000001 gives 1 because the runs wrap, and 0xFF gives 0.
	 */
	public static int[] bitCountTable = buildBitCountTable();

	/**
	 * Thins the first row's pixel data in place via thinPass and wraps the resulting array in a
	 * new Map with the same grid and width.
	 */
	public static Map thin(Map map)
	{
		int[] bi = map.firstRow().toIntArray();
		
		thinPass(bi,map.width,map.height);
		return new Map(map.grid,decodeString14(""),new DataGrid(bi,map.width,1));
	}

	static void thinPass(int[] bi,int width,int height)
	{
		// bsum is the index where the last row starts; wsum is the index of the last column.
		int
			bsum = (width*height)-width,
			wsum = width-1;

		// ters[x] keeps the previous row's code for column x, so each pixel is read from bi only
		// once per sweep.
		int[] ters = new int[width];

		int count = 1;
		// number of consecutive rounds that removed the same number of pixels
		int stable = 0;

		while(count > 0)
		{
			int vl = count;
			count = 0;

			for(int y = 0; y < 4; y++)
			{
				int mask = emptyInts[y];

				// prime the neighbourhood codes with the first row
				int v = bi[0] != 0 ? 1:0;
				for(int x = 0; x < wsum; x++)
				{
					// Builds 3-bit windows of columns x-1, x, x+1 for the first row; for x=0 the
					// left column is zero, so with pixels 1,1 ters[0] is 0b011.
					ters[x] = v = ((v<<1)&0x6) | (bi[x+1] != 0 ? 1:0);
				}

				for(int row = 0; row < bsum; row += width)
				{
					// Seeds the code with bits 3 and 6 of the column-0 code shifted up one row,
					// plus the pixel below column 0.
					int w = ((ters[0]<<3)&0x48) | (bi[row+width] != 0 ? 1:0);

					for(int x = 0; x < wsum; x++)
					{
						// The 9-bit code holds the row above in bits 6-8, the current row in bits
						// 3-5 and the row below in bits 0-2, left column highest, so the centre is
						// bit 4; shifting left and masking with 0x1b6 drops the old left column.
						w = ((w<<1)&0x1b6) | ((ters[x]<<3)&0x48) | (bi[row+width+x+1] != 0 ? 1:0);
						// The code is saved before the pixel is cleared, so later decisions in
						// this sweep see the image as it was when the sweep started.
						ters[x] = w;
						if((w & mask) == 0 && patternTable[w] == 1)
						{
							count++;
							bi[row+x] = 0;
						}
					}

					// The right-most pixel is scored with an all-zero column shifted in beyond the
					// edge.
					v = (w<<1)&0x1b6;
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[row+wsum] = 0;
					}
				}

				// last row
				for(int x = 0; x < width; x++)
				{
					// There is no row below, so only the shifted-up bits of the saved codes enter.
					v = ((v<<1)&0x1b6) | ((ters[x]<<3)&0x48);
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[bsum+x] = 0;
					}
				}
			}

			// A positive count that repeats stops the loop; without this a round count stuck at,
			// say, 3 would loop forever.
			if(count == vl)
			{
				stable++;
			}
			else
			{
				stable = 0;
			}
			if(stable > 10)
			{
				return;
			}
		}
	}

	public static Map thinReverse(Map map)
	{// thins the map, then gives every remaining pixel the latest
	 // removal round among its neighbours plus one
		int[] bi = map.firstRow().toIntArray();
		
		thinReversePass(bi,map.width,map.height);
		return new Map(map.grid,decodeString14(""),new DataGrid(bi,map.width,1));
	}

	static void thinReversePass(int[] bi,int width, int height)
	{
		int
			iter=0,
			bsum = (width*height)-width,
			wsum = width-1;
		// oids[i] records the round in which pixel i was removed; it stays 0 for pixels that
		// survive.
		int[] oids = new int[width*height],
			ters = new int[width];

		int count = 1;
		// number of consecutive rounds that removed the same number of pixels
		int stable = 0;

		while(count > 0)
		{
			iter++;
			int vl = count;
			count = 0;

			for(int y = 0; y < 4; y++)
			{
				int mask = emptyInts[y];

				// prime the neighbourhood codes with the first row
				int v = bi[0] != 0 ? 1:0;
				for(int x = 0; x < wsum; x++)
				{
					ters[x] = v = ((v<<1)&0x6) | (bi[x+1] != 0 ? 1:0);
				}

				for(int row = 0; row < bsum; row += width)
				{
					int w = ((ters[0]<<3)&0x48) | (bi[row+width] != 0 ? 1:0);

					for(int x = 0; x < wsum; x++)
					{
						w = ((w<<1)&0x1b6) | ((ters[x]<<3)&0x48) | (bi[row+width+x+1] != 0 ? 1:0);
						ters[x] = w;
						if((w & mask) == 0 && patternTable[w] == 1)
						{
							count++;
							bi[row+x] = 0;
							oids[row+x] = iter;
						}
					}

					v = (w<<1)&0x1b6;
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[row+wsum] = 0;
						oids[row+wsum] = iter;
					}
				}

				// last row
				for(int x = 0; x < width; x++)
				{
					v = ((v<<1)&0x1b6) | ((ters[x]<<3)&0x48);
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[bsum+x] = 0;
						oids[bsum+x] = iter;
					}
				}
			}

			if(count == vl)
			{
				stable++;
			}
			else
			{
				stable = 0;
			}
			if(stable > 10)
			{
				break;
			}
		}

		int[] off = neighborhoodOffsets(width);

		// Only interior rows and columns are visited, so every 3x3 offset stays inside the array.
		for(int i = width;i < bsum;i += width)
		{
			for(int j = 1;j < wsum;j++)
			{
				int sum = i + j;
				if(bi[sum] != 0)
				{
					int q = maxNeighbor(oids,sum,off);
					// If neighbours were removed in rounds 2 and 5, the pixel becomes 6; with no
					// removed neighbour it becomes 1.
					bi[sum] = q+1;
				}
			}
		}
	}

	/**
	 * Offsets of the 3x3 block in row-major order, including the centre at offset 0.
	 */
	static final int[] neighborhoodOffsets(int width)
	{
		return new int[]{-width-1,-width,-width+1,-1,0,1,width-1,width,width+1};
	}

	/**
	 * Starting from 0 means surviving neighbours, whose round is 0, never raise the result.
	 */
	static final int maxNeighbor(int[] oids,int x,int[] off)
	{
		int max = 0;

		for(int i = 0;i < 9;i++)
		{
			int q = oids[x+off[i]];
			if(q > max)max = q;
		}

		return max;
	}

	public static Map thinBytes(Map map)
	{
		byte[] bi = map.firstRow().toByteArray();
		
		thinBytePass(bi,map.width,map.height);
		return new Map(map.grid,decodeString14(""),new DataGrid(app.codec.ImageUtils.unsignedBytes(bi),map.width,1));
	}

	static void thinBytePass(byte[] bi,int width, int height)
	{
		int
			iter=0,
			bsum = (width*height)-width,
			wsum = width-1;

		byte[] oids = new byte[width*height];
		int[] ters = new int[width];

		int count = 1;
		// number of consecutive rounds that removed the same number of pixels
		int stable = 0;

		while(count > 0)
		{
			int vl = count;
			count = 0;
			// iter stops at 255 so it fits in the byte stored in oids.
			if(iter<255)
			{
				iter++;
			}

			for(int y = 0; y < 4; y++)
			{
				int mask = emptyInts[y];

				// prime the neighbourhood codes with the first row
				int v = bi[0] != 0 ? 1:0;
				for(int x = 0; x < wsum; x++)
				{
					v = ((v<<1)&0x6) | (bi[x+1] != 0 ? 1:0);
					ters[x] = v;
				}

				for(int row = 0; row < bsum; row += width)
				{
					int w = ((ters[0]<<3)&0x48) | (bi[row+width] != 0 ? 1:0);

					for(int x = 0; x < wsum; x++)
					{
						w = ((w<<1)&0x1b6) | ((ters[x]<<3)&0x48) | (bi[row+width+x+1] != 0 ? 1:0);
						// Truncating to a byte keeps bits 0 and 3, the only ones read back through
						// (ters[x]<<3)&0x48.
						ters[x] = (byte)w;
						if((w & mask) == 0 && patternTable[w] == 1)
						{
							count++;
							bi[row+x] = 0;
							oids[row+x] = (byte)iter;
						}
					}

					v = (w<<1)&0x1b6;
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[row+wsum] = 0;
						oids[row+wsum] = (byte)iter;
					}
				}

				// last row
				for(int x = 0; x < width; x++)
				{
					v = ((v<<1)&0x1b6) | ((ters[x]<<3)&0x48);
					if((v & mask) == 0 && patternTable[v] == 1)
					{
						count++;
						bi[bsum+x] = 0;
						oids[bsum+x] = (byte)iter;
					}
				}
			}

			if(count == vl)
			{
				stable++;
			}
			else
			{
				stable = 0;
			}
			if(stable > 10)
			{
				break;
			}
		}

		int[] off = neighborhoodOffsets(width);

		for(int i = width;i < bsum;i += width)
		{
			for(int j = 1;j < wsum;j++)
			{
				int sum = i + j;
				if(bi[sum] != 0)
				{
					int q = maxNeighborByte(oids,sum,off);
					bi[sum] = (byte)(q+1);
				}
			}
		}
	}

	static final byte maxNeighborByte(byte[] oids,int x,int[] off)
	{
		byte max = 0;

		for(int i = 0;i < 9;i++)
		{
			byte q = oids[x+off[i]];
			if(q > max)max = q;
		}

		return max;
	}

	/**
	 * The local arrays go into floodFill shifted by one parameter: local anrow receives the path
	 * labels, dst the classification, showFill the forward links and oids the backward links.
	 */
	public static Map floodFillMap(Map map)
	{
		int[] anrow = new int[map.width*map.height];
		int[] dst = new int[map.width*map.height];
		int[] showFill = new int[map.width*map.height];
		int[] oids = new int[map.width*map.height];

		floodFill(map.firstRow().toIntArray(),
			anrow,
			dst,
			showFill,
			oids,
			map.width,
			map.height,
			10000,
			8,
			bitCountTable);

		enmap(map,new Map(map.grid,decodeString14(""),new DataGrid(dst,map.width,1)),decodeString14(""));
		enmap(map,new Map(map.grid,decodeString14(""),new DataGrid(showFill,map.width,1)),decodeString14(""));
		enmap(map,new Map(map.grid,decodeString14(""),new DataGrid(oids,map.width,1)),decodeString14(""));

		// The returned map carries the path labels; the other three grids are passed to enmap with
		// the source map.
		return new Map(map.grid,decodeString14(""),new DataGrid(anrow,map.width,1));
	}

	/// Classifies the set pixels of anrow by the number of set runs around them:
	/// end points (1 run) are marked 1 in showFill, branch points (more than 2 runs)
	/// get their run count and mark neighbours with 2 runs as 2. Paths are then traced
	/// from the end points first, then from the remaining pixels, labelling them in dst
	/// and linking the steps forwards in oids and backwards in anrow0.
	static void floodFill(int[] anrow,int[] dst,int[] showFill,int[] oids,int[] anrow0,int wid,int h,int lim,int bfc,int[] btab)
	{
		int[] off = ringOffsets(wid);

		int limit = anrow.length;

		// End points and neighbours of branch points go into a0Stack, which holds at most lim
		// entries; every other path pixel goes into aStack, sized to the whole grid.
		int[] a0Stack = new int[lim];
		int j = 0,
			a0Pos = 0;

		int[] aStack = new int[limit];
		int s = 0,
			aPos = 0;

		for(int i = 0;i < limit;i++)
		{
			if(anrow[i] != 0)
			{
				int set = 0,
					bset = 1;

				for(int ofc = 0;ofc < bfc;ofc++)
				{
					int nb = i + off[ofc];
					int col = nb % wid;
					int pos = nb / wid;

					// A negative index gives a negative column and fails here; the column-distance
					// test rejects offsets that wrap to the other side of the row.
					if(col >= 0 && pos >= 0 && col < wid && pos < h && Math.abs(col - i % wid) <= 1 && anrow[nb] != 0)
					{
						set |= bset;
					}
					bset = bset<<1;
				}

				set = bitCountTable[set];

				if(set == 1)
				{
					a0Stack[j++] = i;
					showFill[i] = 1;
					continue;
				}

				// Pixels with 0 or 2 runs fall through to aStack; pixels with 3 or more are branch
				// points.
				if(set > 2)
				{
					for(int ofc = 0;ofc < bfc;ofc++)
					{
						int nb = i + off[ofc];
						int col = nb % wid;
						int pos = nb / wid;

						if(col >= 0 && pos >= 0 && col < wid && pos < h && Math.abs(col - i % wid) <= 1 && anrow[nb] != 0)
						{
							int nset = 0,
								pix = 1;

							for(int acol = 0;acol < bfc;acol++)
							{
								int nn = nb + off[acol];
								int ncol = nn % wid;
								int npos = nn / wid;

								// The bit position advances only for in-bounds neighbours, so near
								// an edge the bits of nset pack together.
								if(ncol >= 0 && npos >= 0 && ncol < wid && npos < h && Math.abs(ncol - col) <= 1)
								{
									if(anrow[nn] != 0) nset = nset | pix;
									pix = pix<<1;
								}
							}

							if(bitCountTable[nset] == 2)
							{
								a0Stack[j++] = nb;
								showFill[nb] = 2;
							}
						}
					}

					showFill[i] = (byte)set;
					continue;
				}

				aStack[s++] = i;
			}
		}

		int index = 0;

		// End points and branch neighbours are traced first, so each path begins at an end; the
		// second loop only starts tracing from pixels that are not yet labelled.
		while(a0Pos < j)
		{
			int pix = a0Stack[a0Pos++];
			if(dst[pix] == 0)
			{
				index++;
				traceContour(pix,index,anrow,dst,oids,anrow0,showFill,wid,h);
			}
		}

		while(aPos < s)
		{
			int pix = aStack[aPos++];
			if(dst[pix] == 0)
			{
				index++;
				traceContour(pix,index,anrow,dst,oids,anrow0,showFill,wid,h);
			}
		}
	}

	/**
	 * Here oids receives the labels, written the forward links, wri0 the backward links and weas
	 * the classification. Returns the stop pixel, or -1 when pix is unset or already labelled, or
	 * when a walk dead-ends.
	 */
	static int traceContour(int pix,int index,int[] anrow,int[] oids,int[] written,int[] wri0,int[] weas,int wid,int h)
	{
		if (0 == (anrow[pix] ) 
			|| 0 != (oids[pix]) )
		{
			return -1;
		}

		oids[pix] = index;

		NeighborTable ring = new NeighborTable(wid);

		// ring provides each direction's dx, dy and index offset.
		int seth = findDirection(anrow,weas,pix,wid,h,ring);

		int dx = pix % wid,
			dy = pix / wid,
			ri0 = pix;

		for(;;)
		{
			// try the eight neighbours, starting opposite the direction of the last step
			int i0 = (4+seth) % 8;

			int next = ri0;

			for(int ri1 = 0;ri1 < 8;ri1++)
			{
				int i = (i0+ri1)%8;

				int nx = dx + ring.dx[i];
				int ny = dy + ring.dy[i];
				int ri = ri0 + ring.offsets[i];

				// The coordinate tests run first, so anrow and oids are indexed only for in-bounds
				// neighbours.
				if(nx < 0 || nx >= wid || ny < 0 || ny >= h || anrow[ri] == 0 || oids[ri] != 0)
				{
					continue;
				}

				oids[ri] = index;
				written[ri0] = ri;
				wri0[ri] = ri0;

				// A classified pixel (an end, a branch or a branch neighbour) is labelled and then
				// ends the walk.
				if (0 != (weas[ri]))
				{
					return ri;
				}

				ri0 = ri;
				seth = i;
				dx = nx;
				dy = ny;
				break;
			}

			// No neighbour qualified, so the walk ends at a dead end.
			if (ri0 == next)return -1;
		}
	}

	/**
	 * Returns the first direction whose neighbour is in bounds and is unclassified or a branch
	 * point; whether that neighbour is set is not checked.
	 */
	static int findDirection(int[] anrow,int[] weas,int pos,int wid,int h,NeighborTable ring)
	{
		int i = 0,
			dx = pos % wid,
			dy = pos/wid,
			off=0,
			ri1 = anrow[pos];

		while(i < 8)
		{
			int nx = ring.dx[i];
			int ny = ring.dy[i];
			off = ring.offsets[i];

			nx = nx + dx;
			ny = ny + dy;

			int ri = off + pos;

			if(nx >= 0 && nx < wid && ny >= 0 && ny < h &&
				(weas[ri] == 0 || weas[ri] > 2))
			{
				return i;
			}

			i++;
		}

		// Thrown when every in-bounds neighbour is marked 1 or 2, or when no neighbour is in
		// bounds.
		throw new RuntimeException(decodeString14(""));
	}

	/**
	 * East, north-east, north, north-west, west, south-west, south, south-east: consecutive
	 * entries are adjacent neighbours, so runs of set bits follow the ring.
	 */
	public static int[] ringOffsets(int wid)
	{
		return new int[]
			{  
				1, 
				-wid+1,
				-wid,
				-wid-1,
				-1, 
				wid-1, 
				wid, 
				wid+1,
			};
	}

	static int countBitRuns(int value, int bits)
	{
		int count = 0, mask = 1;
		// `1 << bits - 1` is `1 << (bits-1)`, the top bit, so a run that wraps from the top bit to
		// bit 0 is counted once.
		int prev = value & (1 << bits - 1);

		for (int n = 0; n < bits; n++)
		{
			int val = value & mask;

			if (val != 0 && prev == 0)
			{
				count++;
			}

			mask = mask << 1;
			prev = val;
		}

		return count;
	}

	static int[] buildBitCountTable()
	{
		int bfc = 8;
		int bcl = 1 << bfc;
		int[] btab = new int[bcl];
		for (int i = 0; i < bcl; i++)
		{
			btab[i] = countBitRuns(i, bfc);
		}
		return btab;
	}


	/**
	 * XORs each character with a key that repeats every five positions; toCharArray yields a copy,
	 * so the argument string is unchanged.
	 */
	private static String decodeString14(String s)
	{
		char[] carr = s.toCharArray();
		char[] arr = carr;
		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			arr[i] ^= i % 5 == 0 ? (char) 127 :
					i % 5 == 1 ? (char) 74 :
							i % 5 == 2 ? (char) 93 :
									i % 5 == 3 ? (char) 19 : (char) 72;
		}
		return new String(carr);
	}
}
