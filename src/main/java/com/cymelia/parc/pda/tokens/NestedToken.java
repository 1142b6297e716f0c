package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * NestedToken is an abstract class of tokens that belong to another token (their owner). A nested
 * token also carries a depth and may have a parent nested token.
 * <p>
 * 
 * @see SimpleEndToken, Positioned
 */

public abstract class NestedToken extends RelatedToken implements Positioned {
	static final long serialVersionUID = -6761509388655297714L;
	// Instance data
	protected RelatedToken owner;
	protected int depth;
	protected NestedToken parent;

	// Token interface methods pertaining to NestedToken
	protected void setOwner(final RelatedToken owner) {
		this.owner = owner;
	}

	public RelatedToken getOwner() {
		return owner;
	}

	protected void setDepth2(final int depth) {
		this.depth = depth;
	}

	public int getDepth2() {
		return depth;
	}

	protected void setParent(final NestedToken parent) {
		this.parent = parent;
	}

	public NestedToken getParent() {
		return parent;
	}

	public int countLinksBelow(final float value) {
		int result = 0;
		final OrderedSet links = findRelationsOfType(decodeString(""));
		if (links == null)
			return result;
		final Enumeration enumeration = links.elements();
		while (enumeration.hasMoreElements()) {
			final SimpleEndLink link = (SimpleEndLink) enumeration.nextElement();
			if (link.getPosition() < value)
				result++;
		}
		return result;
	}

	public SimpleEndToken resolve(final Token context) {
		Logger.log(decodeString(""));
		return null;
	}

	// Positioned methods
	public abstract float getX();

	public abstract float getY();

	// ------------------------------
	// Public-Private Methods
	// ------------------------------

	private static String decodeString(String str) {
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch;
			switch (i % 5) {
			case 0:
				ch = 'u';
				break;
			case 1:
				ch = '1';
				break;
			case 2:
				ch = '\u0010';
				break;
			case 3:
				ch = 'F';
				break;
			default:
				ch = '(';
				break;
			}
			chars[i] = (char) (ch ^ chars[i]);
		}
		return new String(chars);
	}

}
