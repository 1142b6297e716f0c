package routing;

/**
 * Package-private class implementing SpareTag with no fields or methods declared.
 */
class SpareI implements SpareTag {

}
