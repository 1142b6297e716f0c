// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A doubly linked list. The nodes form a ring through one sentinel node (the end position),
 * so iterators keep their node across inserts and removes elsewhere in the list.
 */
public class DList implements Sequence, Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /** One link of the ring; the sentinel holds null. */
  static final class Node {
    Object value;
    Node prev;
    Node next;

    Node(Object value) {
      this.value = value;
    }
  }

  transient Node head;
  private transient int length;

  public DList() {
    head = new Node(null);
    head.prev = head;
    head.next = head;
  }

  /** The node at the index; index == size() gives the end (sentinel). */
  private Node nodeAt(int index, boolean endAllowed) {
    if (index < 0 || index > length || (index == length && !endAllowed)) {
      throw new IndexOutOfBoundsException("index " + index + ", size " + length);
    }
    Node n = head;
    if (index < length / 2) {
      for (int i = 0; i <= index; i++) n = n.next;
    } else {
      for (int i = length; i > index; i--) n = n.prev;
    }
    return n;
  }

  private Node linkBefore(Node at, Object value) {
    Node n = new Node(value);
    n.prev = at.prev;
    n.next = at;
    at.prev.next = n;
    at.prev = n;
    length++;
    return n;
  }

  /** Unlinks a node; the node keeps its own links, so an iterator standing on it can still move on. */
  private Object unlink(Node n) {
    if (n == head) {
      throw new NoSuchElementException("DList is empty or the position is at its end");
    }
    n.prev.next = n.next;
    n.next.prev = n.prev;
    length--;
    return n.value;
  }

  private static Node position(Enumeration pos, DList owner) {
    DListIterator it = (DListIterator) pos;
    if (it.a != owner) {
      throw new IllegalArgumentException("iterator belongs to another list");
    }
    return it.b;
  }

  /** Appends the object; answers null, since nothing is replaced. */
  public Object add(Object object) {
    linkBefore(head, object);
    return null;
  }

  public void pushBack(Object object) {
    linkBefore(head, object);
  }

  public void pushFront(Object object) {
    linkBefore(head.next, object);
  }

  public Object popBack() {
    return unlink(head.prev);
  }

  public Object popFront() {
    return unlink(head.next);
  }

  /** The first element, or null when empty. */
  public Object front() {
    return head.next.value;
  }

  /** The last element, or null when empty. */
  public Object back() {
    return head.prev.value;
  }

  public Object at(int index) {
    return nodeAt(index, false).value;
  }

  public int size() {
    return length;
  }

  public boolean isEmpty() {
    return length == 0;
  }

  public void clear() {
    head.prev = head;
    head.next = head;
    length = 0;
  }

  public DListIterator elements() {
    return new DListIterator(this, head.next);
  }

  public boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  /** Index of the first element equal to the object, or -1. */
  public int indexOf(Object object) {
    int i = 0;
    for (Node n = head.next; n != head; n = n.next, i++) {
      if (Objects.equals(object, n.value)) return i;
    }
    return -1;
  }

  /** An iterator at the first element equal to the object, or at the end when there is none. */
  public DListIterator find(Object object) {
    Node n = head.next;
    while (n != head && !Objects.equals(object, n.value)) n = n.next;
    return new DListIterator(this, n);
  }

  /** Replaces every element equal to the old object by the new one; answers how many. */
  public int replace(Object oldObject, Object newObject) {
    int count = 0;
    for (Node n = head.next; n != head; n = n.next) {
      if (Objects.equals(oldObject, n.value)) {
        n.value = newObject;
        count++;
      }
    }
    return count;
  }

  /** Removes every element equal to the object and answers how many went. */
  public int remove(Object object) {
    int count = 0;
    for (Node n = head.next; n != head; n = n.next) {
      if (Objects.equals(object, n.value)) {
        unlink(n);
        count++;
      }
    }
    return count;
  }

  /** Removes the element at the index and answers it. */
  public Object remove(int index) {
    return unlink(nodeAt(index, false));
  }

  /** Removes the element at the iterator's position and answers it. */
  public Object remove(Enumeration position) {
    return unlink(position(position, this));
  }

  /** Inserts before the element at the index (index == size() appends). */
  public void insert(int index, Object object) {
    linkBefore(nodeAt(index, true), object);
  }

  /** Inserts before the iterator's position; answers an iterator at the new element. */
  public DListIterator insert(DListIterator position, Object object) {
    return new DListIterator(this, linkBefore(position(position, this), object));
  }

  /** Moves all elements of the other list before the element at the index; the other list is left empty. */
  public void splice(int index, DList other) {
    spliceBefore(nodeAt(index, true), other);
  }

  /** Moves all elements of the other list before the iterator's position; the other list is left empty. */
  public void splice(DListIterator position, DList other) {
    spliceBefore(position(position, this), other);
  }

  private void spliceBefore(Node at, DList other) {
    if (other == this || other.length == 0) return;
    Node first = other.head.next;
    Node last = other.head.prev;
    first.prev = at.prev;
    last.next = at;
    at.prev.next = first;
    at.prev = last;
    length += other.length;
    other.clear();
  }

  /** Reverses the order in place; iterators stay on their elements. */
  public void reverse() {
    Node n = head;
    do {
      Node next = n.next;
      n.next = n.prev;
      n.prev = next;
      n = next;
    } while (n != head);
  }

  /** A shallow copy: a new list holding the same elements. */
  public Object clone() {
    DList copy = new DList();
    for (Node n = head.next; n != head; n = n.next) copy.linkBefore(copy.head, n.value);
    return copy;
  }

  /** Equal to another DList holding equal elements in the same order. */
  public boolean equals(Object object) {
    if (!(object instanceof DList) || ((DList) object).length != length) return false;
    for (Node a = head.next, b = ((DList) object).head.next; a != head; a = a.next, b = b.next) {
      if (!Objects.equals(a.value, b.value)) return false;
    }
    return true;
  }

  public int hashCode() {
    int hash = 1;
    for (Node n = head.next; n != head; n = n.next) hash = 31 * hash + Objects.hashCode(n.value);
    return hash;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    out.writeInt(length);
    for (Node n = head.next; n != head; n = n.next) out.writeObject(n.value);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    head = new Node(null);
    head.prev = head;
    head.next = head;
    for (int i = in.readInt(); i > 0; i--) linkBefore(head, in.readObject());
  }
}
