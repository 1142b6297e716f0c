package routing;

/**
 * Provides standard implementations of common selection strategies,
 * as static constants.
 */
public class Strategies {
	public static final MulOp baseStrategy = new MulOp();
	public static final FirstStrategy firstStrategy=new FirstStrategy();
	public static final LastStrategy lastStrategy=new LastStrategy();
	public static final RandomStrategy randomStrategy=new RandomStrategy();
	public static final GreedyStrategy greedyStrategy=new GreedyStrategy();
}
