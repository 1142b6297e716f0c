package routing;

/**
 * The objective of a configuration (Configuration.objective).
 */
public interface SceneObject
{
}
