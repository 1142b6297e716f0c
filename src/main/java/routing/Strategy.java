package routing;

/**
 * A selection strategy of the search; Strategies holds the standard ones.
 */
public abstract class Strategy {
}
