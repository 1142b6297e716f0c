/*
 * A node of the search tree that points to its parent. It carries a payload, its depth, and a cost
 * with lower and upper bounds, and toString prints these fields.
 */
package routing;

/**
 * Class representing a state in the solution space search tree
 */
public class Link2{
	static int count = 0;
	public Log payload;
	public Link2 parent;
	double lower, upper, cost;
	int depth;

	public String toString() {
		return decode("")+this.depth+decode("")+this.cost+decode("")+this.lower+decode("")+this.upper+decode("")+this.payload;
	}

	// Decodes an XOR-masked string literal
	private static String decode(String text) {
		char[] chars=text.toCharArray();
		int i=0;
		do {
			int key;
			// Keys repeat every five characters: position i uses the key for i % 5.
			switch (i%5) {
				case 0:
					key=82;
					break;
				case 1:
					key=75;
					break;
				case 2:
					key=51;
					break;
				case 3:
					key=24;
					break;
				default:
					key=108;
					break;
			}
			chars[i]=(char)(chars[i]^key);
			i++;
		} while (i<chars.length);
		return new String(chars);
	}
}
