package routing;

/**
 * Package-private class implementing SpareRole that declares no members at all.
 */
class SpareE implements SpareRole {

}
