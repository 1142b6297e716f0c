package app.codec;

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
	public synchronized int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (elements[i] == value)
				return i;
		return -1;
	}
}
