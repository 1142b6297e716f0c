/*
 * Adds no members of its own, so it carries only the BoundsHolder contract under another type
 * name.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.geometry.BoundsHolder;

public interface Groupable extends BoundsHolder {

}
