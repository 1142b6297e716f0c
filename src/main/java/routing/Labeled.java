/*
 * Marker interface with no methods; Configuration keeps one in its tag field.
 */
package routing;

public interface Labeled {
}
