package com.cymelia.parc.pda.constraints;

import java.io.Serializable;

/** Name helpers shared by the features and constraints of a model. */
public class NameUtil {

	/** Brings a feature name to the form under which the word graph records it:
		surrounding blanks are dropped.
		@param name Feature name as given.
		@return Normalized name.
	*/
	public static String normalizeName(String name) {
		return name.trim();
	}

	/** A growable list of word indexes, kept in the order they are added. */
	public static class IndexMap implements Serializable {
		/** Stored indexes; only the first count entries are in use. */
		protected int[] items = new int[8];
		/** Number of indexes added. */
		protected int count = 0;

		/** Appends an index.
			@param index Word index to add.
		*/
		public void add(int index) {
			if (count == items.length) {
				int[] larger = new int[items.length * 2];
				System.arraycopy(items, 0, larger, 0, count);
				items = larger;
			}
			items[count++] = index;
		}

		/** Gets the number of indexes added.
			@return Number of indexes.
		*/
		public int size() {
			return count;
		}

		/** Gets the index added at the given position.
			@param position Position in the list, from 0.
			@return Word index at that position.
		*/
		public int indexAt(int position) {
			if (position >= count) throw new ArrayIndexOutOfBoundsException(position);
			return items[position];
		}
	}
}
