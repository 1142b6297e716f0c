package routing;

/**
 * Package-private class implementing SpareKind that declares no members at all.
 */
class SpareL implements SpareKind {

}
