/*
 * Groups an array of maps under one label and a grid, which comes either from an ImageMap or from
 * another map's grid. size and get index straight into the array, and toString joins the members'
 * strings in order.
 */
package Maps;

import java.io.Serializable;

public class LabelledMapSet extends Map implements Serializable
{
	Map [] maps;
	static final long serialVersionUID = -4826905567691153458L;

	LabelledMapSet(ImageMap grid, String label, Map [] maps) {
		super(grid, label, true);
		this.maps = maps;
	}

	/**
	 * Uses grid.grid, so the set shares the given map's grid rather than using that map as its
	 * grid.
	 */
	LabelledMapSet(Map grid, String label, Map [] maps) {
		super(grid.grid, label, true);
		this.maps = maps;
	}

	int size() { return maps.length; }

	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	Map get(int i) { return maps[i]; }

	void failUnsupported() { throw new RuntimeException(xorDecode("")); }

	/**
	 * Always throws through failUnsupported; the -1 is never returned.
	 */
	int highestRowIndex() { failUnsupported(); return -1; }

	public String toString() {
		String str = "";
		// with the control flag set, the first pass skips the bound check
		boolean completed = Ops.controlFlag != 0;
		for(int i=0;completed || i < maps.length;i++, completed=false)
			str += maps[i].toString();
		return str;
	}

	// position-dependent XOR; the first character is read even for an empty string
	private static String xorDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 123;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}
