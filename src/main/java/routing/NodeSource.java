/*
 * Search state whose best and current solutions wrap the start and end GridCells. getNode unwraps
 * a link's KeyWrapper payload back to its cell.
 */
package routing;

import Maps.GridCell;

 public class NodeSource extends SearchState {


    public NodeSource(GridCell from,GridCell to,int values){
        bestSolution = new KeyWrapper(from);
        currentSolution = new KeyWrapper(to);
        bestCost = values;
        bestBound = 200;
    }

    @Override
    public GridCell getNode(Link2 l){
        return ((KeyWrapper)l.payload).key;
    }

}
