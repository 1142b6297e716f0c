package com.cymelia.parc.pda.constraints;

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
	public static class IndexMap extends com.cymelia.parc.pda.geometry.IntVector {
		/** Appends an index.
			@param index Word index to add.
		*/
		public void add(int index) {
			addElement(index);
		}

		/** Gets the index added at the given position.
			@param position Position in the list, from 0.
			@return Word index at that position.
		*/
		public int indexAt(int position) {
			return elementAt(position);
		}
	}
}
