package routing;

/**
 * Package-private class implementing SpareTag that declares no members at all.
 */
class SpareG implements SpareTag {

}
