/*
 * Package-private Strategy subclass with no members; Strategies holds one as randomStrategy.
 */
package routing;

class RandomStrategy extends Strategy {
}
