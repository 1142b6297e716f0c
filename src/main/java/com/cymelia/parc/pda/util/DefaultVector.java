package com.cymelia.parc.pda.util;

import java.util.Collection;
import java.util.Vector;

/**
 * The Vector extension that can specify a default vector element when when no element can be found at a
 * given position in the Vector. It also improves on the toString() method of the parent class by pretty printing String arrays.
 */

public class DefaultVector extends Vector{

	protected Object defaultValue=null;


	/**
	 * Returns the component at the specified index. If the index is at or
	 * beyond the end of this Vector, then the <code><b><font face='Times New Roman'>defaultValue</font></b></code>
	 * is returned.
	 * 
	 * @param index
	 *            the index of the desired element.
	 * @return the component at the specified index.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is negative.
	 */

	public Object elementAt(int index){
		if (index<size()){
			return super.elementAt(index);
		}else{
			return defaultValue;
		}
	}


	/**
	 * Sets the component at the specified <code>index</code> of this
	 * vector to be the specified <code>object</code>. The previous
	 * component at that position is discarded. Any slot prior to the target
	 * position that has not be assigned is populated with the
	 * {@link defaultValue}.
	 * @param object
	 *            what the component is to be set to.
	 * @param index
	 *            the specified index at which to insert the object.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is out of range.
	 * @see java.util.Vector
	 */

	public void setElementAt(Object object,int index){
		//automatically populate Vector elements up to index with default
		if (index<size()){
			super.setElementAt(object,index);
		}else{
			for (int i=size();i<index;i++){
				addElement(defaultValue);
			}
			addElement(object);
		}
	}


	/**
	 * Inserts the specified object as a component in this Vector at the
	 * specified <code>index</code> position. Each component in this vector
	 * with an index greater or equal to the specified <code>index</code> is
	 * shifted upward to have an index one greater than the value it had
	 * previously. Any slot prior to <code>index</code> that has not been
	 * already populated is filled with the {@link defaultValue}.
	 * 
	 * @param object
	 *            what the component is inserted at the designated index.
	 * @param index
	 *            where the object is to be inserted.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index was invalid.
	 * @see java.util.Vector
	 */
	public void insertElementAt(Object object,int index){
		//automatically populate Vector elements up to index with default
		if (index>=size()){
			for (int i=size();i<index;i++){
				addElement(defaultValue);
			}
		}
		super.insertElementAt(object,index);
	}


	/**
	 * Returns the component at the specified <code>index</code> position in
	 * this Vector.
	 * 
	 * @param index
	 *            the index of the desired element.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is out of range.
	 * @see java.util.Vector
	 */
	public Object get(int index){
		if (index<size()){
			return super.get(index);
		}else{
			return defaultValue;
		}
	}


	/**
	 * Replaces the component at the specified position in this list with the
	 * specified object. Any slot prior to <code>index</code> that has not been
	 * already populated is filled with the {@link defaultValue}.
	 * 
	 * @param index
	 *            the specified index at which to insert the object.
	 * @param object
	 *            object to be added to this vector at the specified position.
	 * @return the object previously at the specified position.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is out of range
	 * @see java.util.Vector
	 */
	public Object set(int index,Object object){
		//automatically populate Vector elements up to index with default
		if (index<size()){
			return super.set(index,object);
		}else{
			for (int i=size();i<index;i++){
				addElement(defaultValue);
			}
			addElement(object);
			return defaultValue;
		}
	}


	/**
	 * Inserts the specified element into this vector at the specified position.
	 * 
	 * @param index
	 *            the specified index at which to insert the object.
	 * @param object
	 *            object to be added to this vector at the specified position.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is out of range
	 * @see java.util.Vector
	 */
	public void add(int index,Object object){
		//automatically populate Vector elements up to index with default
		if (index>=size()){
			for (int i=size();i<index;i++){
				addElement(defaultValue);
			}
		}
		super.add(index,object);
	}
	
	/**
	 * Inserts all the elements of the specified collection into this vector at the specified position.
	 * 
	 * @param index
	 *            the specified index at which to insert the object.
	 * @param c
	 *            the collection object to be added to this vector at the specified position.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the index is out of range
	 * @see java.util.Vector
	 */
	public boolean addAll(int index, Collection c){
		//automatically populate Vector elements up to index with default
		if (index>=size()){
			for (int i=size();i<index;i++){
				addElement(defaultValue);
			}
		}
		return super.addAll(index,c);
	}

	/**
	 * Pretty print the content of the vector as a comma separated list. This toString()
	 * method supports the print of String arrays.
	 * 
	 * @return the vectored content printed as a comma separated list.
	 */
	public String toString(){
		StringBuffer s=new StringBuffer();
		s.append("{");
		for (int i=0,length=size();i<length;i++){
			Object o=elementAt(i);
			if (o instanceof String[]){
				String[] row=(String[])o;
				s.append("[");
				for (int j=0;j<row.length;j++){
					s.append(row[j]);
					if (j<row.length-1)
						s.append(",");
				}
				s.append("]");
			}else{
				s.append(o);
				if (i<length-1)
					s.append(",");
			}
		}
		s.append("}");
		return s.toString();
	}
}
