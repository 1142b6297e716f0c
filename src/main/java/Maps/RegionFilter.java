package Maps;

/*
 * Builds the region graph of a Map together with its edges
 */
public class RegionFilter extends Ops{
	static int lowLimit = 10;
	static int highLimit = 150;
	static RegionGraph buildFilter(Map map){
		RegionGraph rg = RegionBuilder.buildRegions(map);
		rg.updateEdges(map.width, map.height);
		rg.buildEdges(map.width, map.height);
		return rg;
	}
	
}
