package routing;

/**
 * Marks the kind rules registered in RouteRegistry.
 */
interface SpareKind {
}
