/*
 * Keeps items in insertion order and, when keepsSorted is set, a second list of the same items in
 * Node2.orderPredicate order. Each mutator keeps both lists holding the same items; the sorted
 * list lets containsItem stop early and sameItems walk two sets in step. Without it, sortedItems
 * stays null and sortedElements returns null.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

public class SupportL
       extends Relation {

  public DList items;

  /**
   * Same items as items, ordered by Node2.orderPredicate; null whenever keepsSorted is false.
   */
  public DList sortedItems;

  public boolean keepsSorted;

  static final long serialVersionUID = 4808257532090195429L;

  public SupportL ( boolean aWillKeep ) {
    items = new DList ( );
    keepsSorted = aWillKeep;
    if ( keepsSorted == true ) {
      sortedItems = new DList ( );
    } ;
  }

  public SupportL ( Object anItem, boolean aWillKeep ) {
    items = new DList ( );
    items.add ( anItem );
    keepsSorted = aWillKeep ;
    if ( keepsSorted == true ) {
      sortedItems = new DList ( );
      sortedItems.add ( anItem );
    } ;
  }

  public SupportL ( DList aList, boolean aWillKeep ) {
    // Both lists are clones, so the caller's list is not shared; the sorted copy is sorted once
    // here.
    items = (DList) aList.clone ( ) ;
    keepsSorted = aWillKeep ;
    if ( keepsSorted == true ) {
      sortedItems = (DList) aList.clone ( ) ;
      Sorting.sort ( sortedItems, Node2.orderPredicate ) ;
    } ;
  }

  public SupportL ( DList aList, boolean aWillKeep, DList theSortedItems ) {
    // Takes both lists as they are; theSortedItems is only kept when aWillKeep.
    items = aList ;
    keepsSorted = aWillKeep ;
    if ( keepsSorted == true ) {
      sortedItems = theSortedItems ;
    } ;
  }

  public void print ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( )  + items.toString ( ) );
  }

  public void logSelf ( ) {
    TokenDisplay.displayList ( items ) ;
  }

  // Basic Container Protocol

  public int size() {
    return items.size();
  }

  public void add(Object anObject)
  {
    // items gets the object at the end while the sorted list gets it at its ordered place, so the
    // two orders differ.
    items.add(anObject);
    if ( keepsSorted == true ) {
      insertSorted ( anObject ) ;
    } ;
  }

  public void remove(Object anObject) {
    items.remove ( anObject ) ;
    if ( keepsSorted == true ) {
      sortedItems.remove ( anObject) ;
    } ;
  }

  public void removeAll ( DList argList ) {
    Enumeration e = argList.elements ( ) ;
    while ( e.hasMoreElements ( ) ) {
      remove ( e.nextElement ( ) ) ;
    } ;
  }

  /** Insertion sort of a single item into the sorted list. */
  protected void insertSorted ( Object anObject ) {
    DListIterator et = (DListIterator) sortedItems.elements ( ) ;
    while ( true ) {
      Object ohoh = et.get ( ) ;
      // A null from get is taken as the end of the list, so an item that orders before none goes
      // at the back.
      if ( ohoh == null ) {
        sortedItems.add ( anObject ) ;
        break ;
      } ;
      // True means the new item orders before the current one, so it goes in front of it. Example:
      // sorted [a, c] with b ordering before c but not a gives [a, b, c].
      boolean test = Node2.orderPredicate.execute ( anObject, ohoh ) ;
      if ( test == true ) {
        sortedItems.insert ( et, anObject ) ;
        break ;
      } ;
      et.advance ( ) ;
    };
  }

  public void mergeFrom ( DList incomingList ) {
    DList aList = (DList) incomingList.clone ( );
    items = PdaUtils.appendList ( items, aList ) ;
    // for a few incoming items, insert them one by one instead of sorting from scratch
    if ( keepsSorted == true ) {
      // Example: three incoming items are inserted one at a time; five or more rebuild the sorted
      // list by cloning items, which already includes them, and sorting it.
      if ( incomingList.size ( ) < 5 ) {
        Enumeration e = incomingList.elements ( ) ;
        while ( e.hasMoreElements ( ) ) {
          insertSorted ( e.nextElement ( ) ) ;
        } ;
      } else {
        sortedItems = (DList) items.clone ( ) ;
        Sorting.sort ( sortedItems, Node2.orderPredicate ) ;
      } ;
    } ;
  }

  public Object getFirst ( ) { return items.front ( ) ; } ;
  public Object getLast ( ) { return items.back ( ) ; } ;
  public Object itemAt ( int index ) { return items.at ( index ) ; } ;

  /** Puts an item at the front of the sequence (and into the sorted list when kept). */
  public void addFirst ( Object anObject ) {
    items.pushFront ( anObject ) ;
    // The sorted position comes from the order alone, so pushing to the front of items doesn't put
    // the item first there.
    if ( keepsSorted == true ) {
      insertSorted ( anObject ) ;
    } ;
  }

  /** Puts an item at the end of the sequence; same as add. */
  public void addLast ( Object anObject ) {
    add ( anObject ) ;
  }

  public Enumeration elements() {
    return items.elements();
  }

  public DList getItems     ( ) { return items       ; } ;
  public DList getSortedItems ( ) { return sortedItems ; } ;

  public Enumeration sortedElements ( ) {
    if ( keepsSorted == false ) {
      com.cymelia.parc.pda.util.Logger.log ( "asking for a lexigraphic enumeration of a SupportL that does not keep one" ) ;
      return null ;
    } ;
    return sortedItems.elements ( ) ;
  }

  /** Whether the item is held; walks the sorted list when one is kept. */
  public boolean containsItem(Object anObject) {
    boolean v = Relation.verbose ;
    if (keepsSorted == false) {
      return items.contains(anObject);
    };
    DListIterator et = (DListIterator) sortedItems.elements();
    Object ohoh = et.get();
    // Advances while the current element orders before anObject and stops at the first that
    // doesn't; only that element is checked, by identity. Example: sorted [a, b, d] searched for c
    // stops at d, and d is not c, so false.
    do {
      boolean test;
      // At the end of the list a non-null item is never found: with verbose off this returns at
      // once, with it on the loop breaks and the identity test fails.
      if (ohoh == null) {
        test = false;
        if (v == false) {
          return false;
        };
      } else {
        test = Node2.orderPredicate.execute(ohoh, anObject);
      };
      if (test == false) {
        break;
      };
      et.advance();
      ohoh = et.get();
    } while (true);
    if (ohoh == anObject) return true;
    return false;
  }

  public static boolean sameItems(SupportL one, SupportL other) {
    boolean v = Relation.verbose ;
    DListIterator me = (DListIterator) one.sortedElements();
    DListIterator other_iterator = (DListIterator) other.sortedElements();
    Object last = null;
    Object o    = me . get();
    Object other_o = other_iterator . get();
    // For each item of one, skips the items of other that order before it, then requires the same
    // object there; extra items in other are passed over, so true means every item of one is in
    // other. Example: one [a, c], other [a, b, c, d]: a matches, b is skipped, c matches, one
    // ends, true.
    while (true) {
      boolean test;
      if (o == null) {
        if (v == false) {
          return true;
        };
        test = true;
      } else {
        if (other_o == null) {
          return false;
        };
        test = Node2.orderPredicate.execute(other_o, o);
      };
      // skip the other items that sort before o
      while (test == true) {
        other_iterator . advance ( ) ;
        other_o = other_iterator . get ( ) ;
        if (other_o == null) {
          return false;
        };
        test = Node2.orderPredicate.execute(other_o, o);
      };
      if ( other_o != o ) {
        return false ;
      } ;
      me . advance ( ) ;
      other_iterator . advance ( ) ;
      o    = me . get ( ) ;
      other_o = other_iterator . get ( ) ;
    }
  }

}
