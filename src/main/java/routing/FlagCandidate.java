/*
 * Package-private AbstractCandidate subclass that adds no fields or methods.
 */
package routing;

class FlagCandidate extends AbstractCandidate
{
}
