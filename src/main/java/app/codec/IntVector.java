package app.codec;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The growable int vector of the codec helpers: the vector of
 * com.cymelia.parc.pda.geometry with the list operations its callers use.
 */
public class IntVector extends com.cymelia.parc.pda.geometry.IntVector {

	private static final long serialVersionUID = 4413049211739712131L;

	public IntVector() {
		super();
	}

	public IntVector(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Constructs a vector holding a copy of the given values.
	 */
	public IntVector(int[] values) {
		super(values.length);
		System.arraycopy(values, 0, elements, 0, values.length);
		size = values.length;
	}

	/**
	 * Copies the contents of this vector into the supplied array.
	 */
	public void toArray(int[] anArray) {
		copyInto(anArray);
	}

	/**
	 * Removes the element at the given index; the later elements move down.
	 */
	public synchronized void removeElementAt(int index) {
		if (index < 0 || index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		System.arraycopy(elements, index + 1, elements, index, size - index - 1);
		size--;
	}

	/**
	 * Returns the index of the first occurrence of the value, or -1.
	 */
	public int indexOf(int value) {
		return indexOf(value, 0);
	}

	/**
	 * Returns the index of the first occurrence of the value at or after
	 * the given index, or -1.
	 */
	public synchronized int indexOf(int value, int from) {
		for (int i = Math.max(from, 0); i < size; i++)
			if (elements[i] == value)
				return i;
		return -1;
	}

	/**
	 * Tells whether the vector holds the value.
	 */
	public boolean isSet(int value) {
		return indexOf(value) >= 0;
	}

	/**
	 * Sets the element at the given index to the value.
	 */
	public synchronized void setElementAt(int value, int index) {
		if (index < 0 || index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		elements[index] = value;
	}

	/**
	 * Replaces the element at the given index with the value, returning
	 * the element it held.
	 */
	public int replaceElement(int index, int value) {
		int former = elementAt(index);
		setElementAt(value, index);
		return former;
	}

	/**
	 * Enumerates the elements, as Integer objects.
	 */
	public Enumeration elements() {
		return new Enumeration() {
			int next = 0;

			public boolean hasMoreElements() {
				return next < size;
			}

			public Object nextElement() {
				if (next >= size)
					throw new NoSuchElementException();
				return Integer.valueOf(elements[next++]);
			}
		};
	}
}
