/*
 * Holds scale parameters in which ratio is scaleNumerator divided by squaredScale, set at
 * construction and recomputed by setScale, which squares its argument. The defaults give 10000
 * over 225, about 44.4; setScale(10) gives 10000 over 100, a ratio of 100.
 */
package com.cymelia.parc.pda.constraints;

import java.io.Serializable;

public class ScaleSettings implements Tunable, Serializable {

	public void setScale(double d) {
		squaredScale = d * d;
		ratio = scaleNumerator / squaredScale;
	}

	public void setEnabled(boolean v) {
		enabled  = v;
	}

	protected double scaleNumerator;
	protected double squaredScale;
	protected int mode;
	protected double ratio;
	protected boolean enabled = false;
	protected boolean normalized = true;
	protected double maxValue = 1000000;
	
	public ScaleSettings() {
		this(1);
	}

	public ScaleSettings(int m) {
		// Only modes 0, 1 and 2 are accepted; the no-argument constructor picks 1.
		if (m < 0 || m > 2)
			throw new RuntimeException(decodeText(""));
		mode = m;
		scaleNumerator = 10000d;
		squaredScale = 225.0d;
		ratio = scaleNumerator / squaredScale;
	}

	// Removes the XOR mask of a string constant; the key repeats every five characters.
	private static String decodeText(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 32;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
