package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.model.Node2;

import java.io.Serializable;
import java.util.Hashtable;

public class PageRangeMap implements Serializable 
{
	/**
	 * For each block we store an array of pairs.  The first entry of each pair is a
	 * page type flag (a single binary power: 1, 2, 4, etc.), the second entry is the
	 * value stored for that flag.
	 */
	protected Hashtable table = new Hashtable();

	static final long serialVersionUID = -1423407278962127964L;
	
	public PageRangeMap()
	{
	}

	public boolean containsKey(Node2 pageBlock)
	{
		return table.get(pageBlock) != null;
	}

	public boolean containsValue(Node2 pageBlock, long pageExemplar)
	{
		long[] ranges = (long[])table.get(pageBlock);
		if (ranges == null) return false;

		int rangesLen = 0;
		int rangesIdx = 0;
		for (rangesLen = ranges.length, rangesIdx = 0; rangesIdx < rangesLen; rangesIdx += 2)
		{
			long comparison = ranges[rangesIdx];
			if (comparison == pageExemplar) return true;
		}
		return false;
	}

	public long[] getRange(Node2 pageBlock)
	{
		return (long[])table.get(pageBlock);
	}

	public void addFlags(Node2 pageBlock, long flags, long exemplar)
	{
		for (long flagBit = 0x1; flagBit != Long.MIN_VALUE; flagBit <<= 1)
		{
			if ((flags & flagBit) != 0) putValue(pageBlock, flagBit, exemplar);
		}			
	}
	
	public void putValue(Node2 pageBlock, long pageType, long pageNumber)
	{
		long[] ranges = (long[])table.get(pageBlock);
		
		if (ranges == null)
		{
			ranges = new long[2];
			ranges[0] = pageType;
			ranges[1] = pageNumber;
			table.put(pageBlock, ranges);
			return;
		}
		
		int rangesLen = 0;
		int rangesIdx = 0;
		for (rangesLen = ranges.length, rangesIdx = 0; rangesIdx < rangesLen; rangesIdx += 2)
		{
			if (ranges[rangesIdx] == pageType) 
			{
				ranges[rangesIdx + 1] = pageNumber;
				return;
			}
		}
		
		/* In the case of the rangesIdx >= rangesLen, allocate a new array of page types and ranges
		   and put it in the table. */
		long[] newRanges = new long[rangesLen + 2];
		System.arraycopy(ranges, 0, newRanges, 0, rangesLen);
		newRanges[newRanges.length - 2] = pageType;
		newRanges[newRanges.length - 1] = pageNumber;
		table.put(pageBlock, newRanges);
	}

	/**
	 * This method is the 'undo' version of addFlags(), which removes the entry for
	 * each flag set in flags.
	 */
	public void removeFlags(Node2 pageBlock, long flags)
	{
		for (long flagBit = 0x1; flagBit != Long.MIN_VALUE; flagBit <<= 1)
		{
			if ((flags & flagBit) != 0) removeValue(pageBlock, flagBit);
		}			
	}
	
	public void removeValue(Node2 pageBlock, long pageType)
	{
		long[] ranges = (long[])table.get(pageBlock);
		if (ranges == null) return;

		int rangesLen;
		int rangesIdx;
		for (rangesLen = ranges.length, rangesIdx = 0; rangesIdx < rangesLen; rangesIdx += 2)
		{
			if (ranges[rangesIdx] == pageType)
			{
				if (rangesLen == 2) table.remove(pageBlock);
				else
				{
					long newRanges[] = new long[rangesLen - 2];
					System.arraycopy(ranges, 0, newRanges, 0, rangesIdx);
					if (rangesIdx != newRanges.length)
					{
						// copy in the remaining array elements.
						System.arraycopy(ranges, rangesIdx + 2, newRanges, rangesIdx, 
							newRanges.length - rangesIdx);
					}
					table.put(pageBlock, newRanges);
				}
				return;
			}
		}
	}

	public void clear()
	{
		table = new Hashtable();
	}
	
	public void remove(Node2 pageBlock)
	{
		table.remove(pageBlock);
	}
}
