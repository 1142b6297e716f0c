package routing;

/**
 * Package-private class implementing SpareKind that declares no members at all.
 */
class SpareC implements SpareKind {

}
