package Maps;

/**
 * Mutable int holder.
 */
class IntHolder
{
  int value = 0;
}
