package routing;

/**
 * Marks the tag rules registered in RouteRegistry.
 */
interface SpareTag {
}
