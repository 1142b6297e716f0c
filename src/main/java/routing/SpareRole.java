package routing;

/**
 * Marks the role rules registered in RouteRegistry.
 */
interface SpareRole {
}
