package routing;

/**
 * The default selection strategy of the search options.
 */
class MulOp extends Strategy {
}
