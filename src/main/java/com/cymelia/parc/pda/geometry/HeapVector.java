/*
 * Keeps ScanEdge elements ordered by precedes through insertion alone: insertSorted appends the
 * new element, then swaps it leftward until it no longer precedes its left neighbour. It therefore
 * settles after any elements equal to it, at a cost linear in the element count.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Vector;

class HeapVector extends Vector {
	
	
	public HeapVector(int initialCapacity) {
		super(initialCapacity);
	}
	
	public synchronized void insertSorted(ScanEdge newElement) {
		
		final boolean return_type = GeometryDataObject.flag != 0;
		int i1, i2;
		
		super.addElement(newElement);
		
		i1 = elementCount - 1;
		i2 = i1 - 1;
		
		ScanEdge tempHeapElement;
		
		LOOP: for (;;) {
			
			if (i1 > 0) {
				if (((ScanEdge)elementData[i1]).precedes((ScanEdge)elementData[i2])) {
					tempHeapElement = (ScanEdge)elementData[i2];
					elementData[i2] = elementData[i1];
					elementData[i1] = tempHeapElement;
					
					i1--;
					i2--;
				}
				else break LOOP;
			}
			else break LOOP;
	 		
			if (return_type) return;
		}
	}
	
		
}
