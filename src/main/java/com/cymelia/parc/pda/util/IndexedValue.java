/*
 * Pairs an arbitrary object with an int index in public mutable fields.
 */
package com.cymelia.parc.pda.util;

public class IndexedValue {
	
	public Object value;
	public int index;
	
	public IndexedValue(Object o, int i) { value = o; index = i;  }
}
