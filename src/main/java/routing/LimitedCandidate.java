/*
 * Candidate holding an integer limit, Integer.MAX_VALUE unless a constructor sets it.
 */
package routing;

class LimitedCandidate extends AbstractCandidate
{
    int limit = Integer.MAX_VALUE;

    public LimitedCandidate()
    {
    }

    public LimitedCandidate(int limit)
    {
        this.limit = limit;
    }
}
