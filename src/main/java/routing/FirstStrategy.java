/*
 * Strategy subclass with no members; Strategies holds one as firstStrategy.
 */
package routing;

public class FirstStrategy extends Strategy {
}
