package routing;

/**
 * The metrics of a configuration (Configuration.metrics).
 */
public interface CurveBase
{
}
