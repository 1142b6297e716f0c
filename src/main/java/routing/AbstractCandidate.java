/*
 * Abstract base class with no members, extended by the candidate classes here.
 */
package routing;

public abstract class AbstractCandidate {
}
