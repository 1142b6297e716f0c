package routing;

import java.util.Map;

public class SearchState {
    public Log              bestSolution   = null;
    public Log              currentSolution= null;
    public int              iterations     = 0;
    public boolean          found          = false;
    public boolean          aborted        = false;
    public int              bestCost       = Integer.MAX_VALUE;
    public int              bestBound      = Integer.MAX_VALUE;
    public double           timeLimit      = 0.0D;
    Map                     cache          = null;
    public FileSource       stats          = null;
    public Link2            root           = null;
}
