/*
 * Builds a chain from the first clicked item and makes it the current solution; that item must be
 * a RelatedToken that is also Pathed. It resets the command queue, indexes
 * TokenDisplay.fixedTokens, and builds the chain with a new alignment rule and a boolean array
 * with one slot per fixed token, then logs the chain and its support size. Next it calls
 * resolveDefault on any previous solution. Last, it evaluates the new chain at level 0 in blue and
 * stores it in TokenDisplay.lastSolution.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

final class SolveHandler implements BinaryFunction
{
	/* (non-Javadoc)
	 * @see com.objectspace.jgl.BinaryFunction#execute(java.lang.Object, java.lang.Object)
	 */
	public Object execute(Object a, Object b)
	{
		DList clickedPoints = (DList)a;

		RelatedToken supportToken = (RelatedToken)clickedPoints.at(0);

		// The count is read before indexing, so the array is sized to fixedTokens as it was on
		// entry; fixedTokens starts null and must already be set.
		int count = TokenDisplay.fixedTokens.size();

		TokenDisplay.commandQueue.reset();		

		RelatedToken.indexAll(TokenDisplay.fixedTokens);

		boolean[] localFrame = new boolean[count];
		
		QualifiedToken alignmentRule = ChainBuilder.createAlignmentRule();
		ChainBuilder chain0 =
			ChainBuilder.buildChain((Pathed)supportToken, alignmentRule, localFrame);

		Logger.log(decode("") + chain0.toString() + decode("") + chain0.getSupport().size());

		if (TokenDisplay.lastSolution != null)
		{
			Logger.log(decode("") + TokenDisplay.lastSolution.toString());
			
			TokenDisplay.lastSolution.resolveDefault();
		}

		chain0.evaluate(0, TokenDisplay.colorBlue);

		TokenDisplay.lastSolution = chain0;
		
		return clickedPoints;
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
			case 0: ch = (char)(ch ^ 0x45); break;
			case 1: ch = (char)(ch ^ 0x26); break;
			case 2: ch = (char)(ch ^ 0x39); break;
			case 3: ch = (char)(ch ^ 0x2e); break;
			default: ch = (char)(ch ^ 0x4c);
			}
			chars[i] = ch;
			i++;
			checkEnd = true;
		}
	}
}
