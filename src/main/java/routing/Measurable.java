package routing;

/**
 * A rule registered in RouteRegistry.
 */
class Measurable
{
}
