package routing;

/**
 * Package-private class implementing SpareRole with no fields or methods declared.
 */
class SpareB implements SpareRole {

}
