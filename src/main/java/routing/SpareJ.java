package routing;

/**
 * Package-private class implementing SpareRole that declares no members at all.
 */
class SpareJ implements SpareRole {

}
