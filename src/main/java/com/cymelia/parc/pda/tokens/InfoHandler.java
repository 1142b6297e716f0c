/*
 * Reports link costs between two clicked end tokens. Given the list of clicked items as its first
 * argument, it resets the shared command queue and checks that the first two entries are
 * SimpleEndToken instances. It then logs their distance alongside linkCost, linkCostWithLength and
 * linkWeight from TokenCosts. Every path returns null, so the log is its only output.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

final class InfoHandler implements BinaryFunction
{
	/* (non-Javadoc)
	 * @see com.objectspace.jgl.BinaryFunction#execute(java.lang.Object, java.lang.Object)
	 */
	public Object execute(Object a, Object b)
	{
		DList clickedPoints = (DList)a;

		// The reset comes before any validation, so a rejected selection still clears the queue.
		TokenDisplay.commandQueue.reset();

		// At least two entries are needed before at(0) and at(1) are read; with fewer it logs and
		// returns.
		if (clickedPoints.size() < 2)
		{
			Logger.log(decode(""));
			
			return null;
		}
		
		Node2 t0 = (Node2)clickedPoints.at(0);
		Node2 t1 = (Node2)clickedPoints.at(1);
		SimpleEndToken e0 = null;
		SimpleEndToken e1 = null;
		
		if (t0 instanceof SimpleEndToken)
		{
			e0 = (SimpleEndToken)t0;
		}

		if (t1 instanceof SimpleEndToken)
		{
			e1 = (SimpleEndToken)t1;
		}
		
		// If either entry is not an end token, both entries' text is logged and nothing is
		// computed.
		if (e0 == null || e1 == null)
		{
			Logger.log(decode("") + t0.toString() + decode("") + t1.toString() + decode(""));
			
			return null;
		}

		float dist = TokenCosts.distance((Positioned)e0, (Positioned)e1);
		float scale = TokenCosts.baseScale;
		// Both cost calls use depth 0, while linkWeight receives TokenDisplay.depthLimit instead.
		int depth = 0;
	
		float score =
			TokenCosts.linkCost(e0, e1, scale, depth);
		float cost =
			TokenCosts.linkCostWithLength(e0, e1, scale, depth);
		float finalScore =
			TokenCosts.linkWeight(e0, e1, scale, TokenDisplay.depthLimit);

		Logger.log(e0.toString() + "" + e1.toString()
			+ decode("") + dist + decode("") + score + decode("") + cost + decode("") + finalScore + "");
			
		return null;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int n = chars.length;
		int i = 0;
		boolean checkEnd = n > 1;
		
		while (true)
		{
			if (checkEnd)
			{
				if (i >= n)
				{
					return new String(chars);
				}
				
				checkEnd = false;
				continue;
			}
			
			char ch = chars[i];
			switch (i % 5)
			{
			case 0: ch = (char)(ch ^ 0x1d); break;
			case 1: ch = (char)(ch ^ 0x58); break;
			case 2: ch = (char)(ch ^ 0x2a); break;
			case 3: ch = (char)(ch ^ 0x37); break;
			default: ch = (char)(ch ^ 0x66);
			}
			chars[i] = ch;
			i++;
			checkEnd = true;
		}
	}
}
