package routing;

import java.util.Map;

public class SearchState {
    /** Set to trace the search; the table building loops of the routers are written for it off. */
    public static boolean trace = false;

    public Log              bestSolution   = null;
    public Log              currentSolution= null;
    public int              iterations     = 0;
    public boolean          found          = false;
    public boolean          aborted        = false;
    public int              bestCost       = Integer.MAX_VALUE;
    public int              bestBound      = Integer.MAX_VALUE;
    public double           timeLimit      = 0.0D;
    Map                     cache          = null;
    public app.codec.ResourceFile stats    = null;
    public Link2            root           = null;

    /**
     * The node that a state of the search tree stands for: its payload.
     */
    public Object getNode(Link2 l) {
        return l.payload;
    }
}
