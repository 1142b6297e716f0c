/*
 * Token holding a text string and a kind, PRIMARY or SECONDARY. The static lookups scan the
 * metadata relations of a given token and stop at the first related TextToken whose kind matches,
 * returning either its text or the token itself.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.relations.MetadataLink;

import java.util.Enumeration;

public class TextToken extends RelatedToken {
	// Constant data, static
	// TextToken kinds. findPrimaryText() and findSecondaryText() look up text relations of each kind.
	public static final int SECONDARY = 0;
	public static final int PRIMARY = 1;

	public String text;
	/**
	 * The lookups compare this by exact value; the constructor accepts any int, not only the two
	 * constants.
	 */
	public int kind;

	public TextToken(final int kind, final String text) {
		this.kind = kind;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public int getKind() {
		return kind;
	}

	public static String findPrimaryText(final RelatedToken token) {
		return findTextOfKind(token, PRIMARY);
	}

	public static String findSecondaryText(final RelatedToken token) {
		return findTextOfKind(token, SECONDARY);
	}

	/**
	 * Each relation of the type must be a MetadataLink whose target is a TextToken. The first
	 * match in enumeration order wins; null comes back when there are no such relations, when no
	 * target has the kind, or when the matching token's text is null.
	 */
	public static String findTextOfKind(final RelatedToken token, final int kind) {
		MetadataLink link;
		TextToken target;
		Enumeration enumeration;

		final OrderedSet links = token.findRelationsOfType(decodeString(""));
		if (links != null) {
			enumeration = links.elements();
			while (enumeration.hasMoreElements()) {
				link = (MetadataLink) enumeration.nextElement();
				target = (TextToken) link.getTarget();
				if (target.getKind() == kind)
					return target.getText();
			}
			return null;
		} else
			return null;
	}

	/**
	 * Same scan as findTextOfKind but returns the token itself, so a caller can tell a missing
	 * token from one whose text is null.
	 */
	public static TextToken findTokenOfKind(final RelatedToken token, final int kind) {
		MetadataLink link;
		TextToken target;
		Enumeration enumeration;

		final OrderedSet links = token.findRelationsOfType(decodeString(""));
		if (links != null) {
			enumeration = links.elements();
			while (enumeration.hasMoreElements()) {
				link = (MetadataLink) enumeration.nextElement();
				target = (TextToken) link.getTarget();
				if (target.getKind() == kind)
					return target;
			}
			return null;
		} else
			return null;
	}

	// ------------------------------
	// Public-Private Methods
	// ------------------------------

	private static String decodeString(String str) {
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch;
			switch (i % 5) {
			case 0:
				ch = 'P';
				break;
			case 1:
				ch = '^';
				break;
			case 2:
				ch = '\021';
				break;
			case 3:
				ch = 'F';
				break;
			default:
				ch = '\f';
				break;
			}
			chars[i] = (char) (ch ^ chars[i]);
		}
		return new String(chars);
	}

}
