/*
 * Comparison contract whose int result orders two arbitrary objects, as SizeOrder implements.
 */
package app.codec;

public interface ItemOrder {
  abstract int compare(Object obj1, Object obj2);
}
