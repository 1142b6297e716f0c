package routing;

/**
 * The bound state of a configuration (Configuration.bound).
 */
public abstract class Bound
{
}
