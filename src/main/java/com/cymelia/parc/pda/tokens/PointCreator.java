/*
 * Mouse-click handler whose second argument is a MouseEvent. It builds a Point at the event's x
 * and y, logs it with its X3 and Y3 values, calls resolve on it and appends it to
 * TokenDisplay.clickedPoints. The first argument is not read, and null is returned.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

final class PointCreator implements BinaryFunction
{
	/* (non-Javadoc)
	 * @see com.objectspace.jgl.BinaryFunction#execute(java.lang.Object, java.lang.Object)
	 */
	public Object execute(Object a, Object b)
	{
		MouseEvent m = (MouseEvent)b;
		Point p = new Point(m.getX(), m.getY());
		
		Logger.log(decode("") + p.toString() + "" + p.getX3() + decode("") + p.getY3() + "");
		
		p.resolve();
		
		// TokenDisplay.clickedPoints starts null and only receives additions here, so it must be
		// set to a list before the first click.
		TokenDisplay.clickedPoints.add(p);
		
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
			case 0: ch = (char)(ch ^ 0x47); break;
			case 1: ch = (char)(ch ^ 0x18); break;
			case 2: ch = (char)(ch ^ 0x6b); break;
			case 3: ch = (char)(ch ^ 0x2b); break;
			default: ch = (char)(ch ^ 0x65);
			}
			chars[i] = ch;
			i++;
			checkEnd = true;
		}
	}
}
