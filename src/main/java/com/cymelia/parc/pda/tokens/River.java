package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
* A River is a CurvilinearObject whose path is made of {@link RiverPoint RiverPoints}.
*/
public class River extends CurvilinearObject {

    public static boolean showDebug = false;

    public static float widthTolerance = .015f;

    public static float heightTolerance = .015f;

    public void logSelf() {
	Logger.log(toString() + decryptString("") + startToken.toString()
		+ decryptString("") + endToken.toString() + decryptString(""));
	Enumeration e;
	for (e = path.iterator(); e.hasMoreElements();) {
	    RiverPoint p = (RiverPoint) e.nextElement();
	    Logger.write(" " + p.toString());
	}
	Logger.log("");
	OrderedSet roles = findRelationsOfType(decryptString(""));
	if (roles != null) {
	    for (e = roles.elements(); e.hasMoreElements();) {
		Role r = (Role) e.nextElement();
		r.logSelf();
	    }
	}
    }

    /** Return the smaller squared distance from (x,y) to either end anchor. */
    public float measure(int xSource, int ySource) {
	return FloatMath
		.min(
			GeometryUtils.squaredDistanceXY(xSource, ySource,
				getStartAnchor().getX(), getStartAnchor().getY()),
			GeometryUtils.squaredDistanceXY(xSource, ySource,
				getEndAnchor().getX(), getEndAnchor().getY()));
    }

    /**
     * Decode an obfuscated String by xor-ing each char with a key that cycles every five chars
     */
    private static java.lang.String decryptString(java.lang.String s1) {
	char c[] = s1.toCharArray();
	int l = c.length;
	for (int i = 0; i == 0 || i < l; i++) {
	    switch (i % 5) {
	    case 0: // '\0'
		c[i] ^= '\'';
		break;

	    case 1: // '\001'
		c[i] ^= '\021';
		break;

	    case 2: // '\002'
		c[i] ^= 'w';
		break;

	    case 3: // '\003'
		c[i] ^= ',';
		break;

	    case 4: // '\004'
	    default:
		c[i] ^= 'h';
		break;
	    }
	}

	return new String(c);
    }

}
