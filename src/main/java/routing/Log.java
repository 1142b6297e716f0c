package routing;

/**
 * A state of the solution space search (the payload of a Link2): a
 * configuration, a key or a match. Subclasses tell equal states apart
 * through equals and hashCode.
 */
public abstract class Log
{
}
