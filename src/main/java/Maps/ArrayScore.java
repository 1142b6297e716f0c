package Maps;

/**
 * Performs an arbitrary computation that returns an integer over an array of data.
 * @see NeighborhoodScore
 */
interface ArrayScore
{
  int arrayScore(int[] a);
}
