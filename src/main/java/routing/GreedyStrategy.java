/*
 * Package-private Strategy subclass with no members; Strategies holds one as greedyStrategy.
 */
package routing;

class GreedyStrategy extends Strategy {
}
