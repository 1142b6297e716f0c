/*
 * Package-private Strategy subclass with no members; Strategies holds one as lastStrategy.
 */
package routing;

class LastStrategy extends Strategy {
}
