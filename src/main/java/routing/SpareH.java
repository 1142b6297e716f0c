package routing;

/**
 * Package-private class implementing SpareRole with no fields or methods declared.
 */
class SpareH implements SpareRole {

}
