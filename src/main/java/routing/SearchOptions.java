package routing;

/**
 * Search settings layered over SearchState; by default lookahead, checking all and random tie
 * breaking are on.
 */
public class SearchOptions extends SearchState {
	public boolean useLookahead=true;
	public boolean verbose=false;
	public boolean checkAll=true;
	public boolean randomTies=true;
	public Strategy strategy=Strategies.baseStrategy;
	double upperBound=Double.POSITIVE_INFINITY;
	public int maxDepth=-1;
	int depth=0;

}
