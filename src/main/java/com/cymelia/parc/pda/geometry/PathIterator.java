/*
 * Steps through the points of a Path as a CurveCursor, reusing the list iterator it extends to
 * hold the position. The start, middle and end point queries and the count read the Path directly,
 * so they do not depend on where the iterator stands. The remaining methods move, step back or
 * copy the position inherited from the superclass.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;

import java.util.NoSuchElementException;

public class PathIterator extends DListIterator_pda implements CurveCursor {
	Path path;

	public PathIterator(Path path) {
		super(path.points);
		this.path = path;
	}

	public PathIterator(DList list) {
		super(list);
		// Builds a Path over the given list so the point queries below have a Path to read.
		path = new Path(list);
	}

	public Locatable getStartPoint() {
		return (Locatable) path.frontObject();
	}

	public Locatable getMiddlePoint() {
		// Integer division picks the upper middle for an even count, so 4 points give index 2 and
		// 5 points also give index 2.
		return (Locatable) path.elementAt(path.size() / 2);
	}

	public Locatable getEndPoint() {
		return (Locatable) path.backObject();
	}

	public int getCount() {
		return path.size();
	}

	public Object clone() {
		// The clone walks the same Path, and the inherited field b is copied so that both
		// iterators start at the same place.
		DListIterator_pda tmp = new PathIterator(path);
		tmp.b = b;
		return tmp;
	}

	public Locatable takePreviousPoint() {
		if (b == i()) {
			throw new NoSuchElementException(decrypt(""));
		}
		Locatable tl = (Locatable) k();
		b = j();
		return tl;
	}

	public boolean isPastEnd() {
		return (b != h());
	}

	public void moveToBegin() {
		b = l();
	}

	public void moveToLast() {
		b = m();
	}

	public void moveToEnd() {
		b = h();
	}

	public void copyFrom(PathIterator i) {
		// A position may only be copied between iterators whose inherited field a is the same; any
		// other pair throws an Error.
		if (a != i.a)
			throw new Error(decrypt(""));
		b = i.b;
	}
	
	// Each character is XORed with a repeating five-character key
	private static String decrypt(String str) {
		char[] carr = str.toCharArray();
		int len = carr.length;
		int i = 0;
		do {
			char k;
			switch (i % 5) {
			default: k = 's'; break;
			case 0: k = 'c'; break;
			case 1: k = '.'; break;
			case 2: k = '['; break;
			case 3: k = '\b'; break;
			}
			carr[i] = (char) (carr[i] ^ k);
			i++;
		} while (i < len);
		return new String(carr);
	}

}
