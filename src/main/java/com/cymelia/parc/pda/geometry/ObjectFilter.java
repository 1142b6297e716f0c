/*
 * Single test method that says whether a given object is accepted.
 */
package com.cymelia.parc.pda.geometry;

public interface ObjectFilter {

	public boolean accept(Object object);

}
