package routing;

/**
 * Package-private class implementing SpareKind with no fields or methods declared.
 */
class SpareK implements SpareKind {

}
