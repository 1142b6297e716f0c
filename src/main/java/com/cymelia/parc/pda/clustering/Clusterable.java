/*
 * Marker interface with no methods, used to tag objects that can take part in clustering.
 */
package com.cymelia.parc.pda.clustering;

public abstract interface Clusterable
{
}
