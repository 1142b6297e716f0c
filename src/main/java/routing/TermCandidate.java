/*
 * Package-private AbstractCandidate subclass with no fields or methods of its own.
 */
package routing;

class TermCandidate extends AbstractCandidate
{
}
