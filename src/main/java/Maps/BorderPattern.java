package Maps;

/** Creates a boundary around the border
 **/

class BorderPattern extends PatternGenerator {

  public final int patternAt(int x, int y, int acreage, int width){
  	
  	int lastX = acreage - 1;
  	int lastY = width - 1;
  	
  	if ((x == 0)||(y==0)||(x==lastX)||(y==lastY)) return 1;
  	return 0;  	
  }
}
