/*
 * Extends Token with a template offset and an alignment-tracing flag. It overrides the
 * qualified-partners dispatch to choose one of two SimpleEndToken lookups by the inherited
 * function name.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.util.Logger;

/**
* Token whose qualified-partners dispatch looks up link partners of a
* SimpleEndToken, chosen by the name of its qualified-partners function.
*/

public class QualifiedToken extends Token
{
	
	public void setOffsetX(float offsetX) { this.offsetX = offsetX; }
	public float getOffsetX() { return this.offsetX; }
	public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
	public float getOffsetY() { return this.offsetY; }

	public void setAlignmentTracing(boolean flag) {
		alignmentTracing = flag;
	}

	public RelatedToken dispatchQualifiedPartners(RelatedToken t) {
		boolean debug = ChainBuilder.debug;

		// == compares references, so only a String identical to this literal, such as an interned
		// constant, matches.
		if (qualifiedPartnersFunction == "UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction") {
			// t must be a SimpleEndToken, or the cast throws ClassCastException.
			return ((SimpleEndToken)t).findLinkToken(this, alignmentTracing, debug);
		}
		else if (qualifiedPartnersFunction == "SingleUnambiguousLink_ReturnQualifiedPartnersFunction") {
			return ((SimpleEndToken)t).findFirstLink(this, debug);
		}
		else { 
			// An unrecognised name is only logged and falls through to null.
			Logger.log(
				"unknown qualified_partners_function " + qualifiedPartnersFunction +
				" in GroupSpec dispatchSingleResultQualifiedPartnersFunction");
		}
		return null;
	}
	
	
	float offsetX, offsetY; // template offset
	boolean alignmentTracing = false;

}
