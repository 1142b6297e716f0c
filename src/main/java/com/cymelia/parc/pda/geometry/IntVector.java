package com.cymelia.parc.pda.geometry;

import java.io.Serializable;

/**
 * A basic growable integer vector.
 * <P>
 */

public class IntVector implements Cloneable, Serializable {
	/**
	 * Counts the modifications made to this vector.
	 */
	int modCount;

	/**
	 * The ints stored in this vector.  This is an array the size of the
	 * capacity of the vector, and the elements from index 0 to size are
	 * used.
	 *
	 * @serial
	 */
	protected int[] elements;

	/**
	 * The number of elements actually stored in the vector.
	 *
	 * @serial
	 */
	protected int size;

	/**
	 * The amount the vector's internal storage should be increased when
	 * necessary.  If less than or equal to zero, the capacity is doubled every
	 * time it needs to increase.
	 *
	 * @serial
	 */
	protected int growth;

	private static final long serialVersionUID = -2767605614048989439L;

	/**
	 * Constructs a vector with a given initial capacity and increment.
	 *
	 * @param initialCapacity the initial size of the vector
	 * @param capIncrement amount to increment by, &lt;=0 to double
	 * @throws IllegalArgumentException if initialCapacity is negative
	 */
	public IntVector(int initialCapacity, int capIncrement) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException(
				decodeLiteral("")
					+ initialCapacity);
		}
		elements = new int[initialCapacity];
		growth = capIncrement;
	}

	/**
	 * Constructs a vector with a given initial capacity and a capacity
	 * increment equal to zero, so that the capacity is doubled when needed.
	 *
	 * @param initialCapacity the initial capacity of the vector
	 * @throws IllegalArgumentException if initialCapacity is negative
	 */
	public IntVector(int initialCapacity) {
		this(initialCapacity, 0);
	}

	/**
	 * Constructs a vector with a capacity of 10 and a capacity increment
	 * equal to zero, so the capacity is doubled when needed.
	 */
	public IntVector() {
		this(10);
	}

	/**
	 * Copies the contents of this vector into the supplied array.
	 *
	 * @param anArray which the vector's contents will be written
	 */
	public synchronized void copyInto(int[] anArray) {
		System.arraycopy(elements, 0, anArray, 0, size);
	}

	/**
	 * Ensure that the internal storage has room at least for `minCapacity'
	 * elements. Expands the internal storage array if it needs to in order to
	 * guarantee this.
	 * <P>
	 * This method is not synchronized.
	 *
	 * @param minCapacity minimum capacity desired
	 */
	private void ensureCapacity(int minCapacity) {
		int cap = elements.length;
		if (minCapacity > cap) {
			int[] oldData = elements;
			int newCap =
				(growth > 0) ? (cap + growth) : (cap * 2);
			if (newCap < minCapacity)
				newCap = minCapacity;
			elements = new int[newCap];
			System.arraycopy(oldData, 0, elements, 0, size);
		}
	}


	/**
	 * Returns the number of elements in this vector.
	 *
	 * @return the size of the vector
	 */
	public int size() {
		return size;
	}


	/**
	 * Returns the element at a given index, or throws an
	 * ArrayIndexOutOfBoundsException if the index is negative or not less than
	 * the size of the vector.
	 *
	 * @param index the index of the element to return
	 * @return the element at the specified index
	 * @throws ArrayIndexOutOfBoundsException if index &lt; 0 ||
	 *                                        index &gt;= size()
	 */
	public synchronized int elementAt(int index) {
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(
				"" + index + decodeLiteral("") + size);
		}
		try {
			return elements[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(
				"" + index + decodeLiteral(""));
		}
	}

	/**
	 * Adds an element to the end of this vector.  The vector size is
	 * incremented.
	 *
	 * @param obj the value to add.
	 */
	public synchronized void addElement(int obj) {
		modCount++;

		ensureCapacity(size + 1);
		elements[size++] = obj;
	}

	/**
	 * Clones the vector; the copy's storage holds exactly its elements.
	 *
	 * @return a clone.
	 */
	public synchronized Object clone() {
		try {
			IntVector copy = (IntVector) super.clone();

			copy.elements = new int[size];
			System.arraycopy(elements, 0, copy.elements, 0, size);

			copy.modCount = 0;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Compares by identity, as Object does.
	 *
	 * @return true if obj is this IntVector.
	 */
	public synchronized boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * Returns Object's identity hashcode.
	 *
	 * @return the hashcode.
	 */
	public synchronized int hashCode() {
		return super.hashCode();
	}


	/**
	 * Returns the string representation of this IntVector.
	 *
	 * @return the string representatation.
	 */
	public synchronized String toString() {
		return super.toString();
	}

	private static String decodeLiteral(String encoded) {
		char[] tg = encoded.toCharArray();
		int j = tg.length;
		int i = 0;
		// the first character is decoded before the length is checked
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 107;
					break;
			}
			tg[i] = (char) (tg[i] ^ key);
			i++;
		} while (i < j);
		return new String(tg);
	}
}
