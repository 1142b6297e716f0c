package Maps;

import java.io.Serializable;

/** A PatternGenerator generates patterns for a
 * region.  Subclass this
 * to provide new patterns.*/



 public abstract class PatternGenerator implements Serializable {

  	static final long serialVersionUID = -174047580302669246L;

  /** Fill the entire array with patterns,
   * passing each index as x, from the last index down. */
  public final void fillInts(int []out, int w, int h){
  	
  	for (int x=out.length-1;x>=0;x--)
  		out[x] = patternAt(x,w,out.length,h);  		
  }

  /** Create the pattern for the specific location x,y.
   * The acreage passed is the length of the array
   * being filled. */

  abstract public int patternAt(int x, int y, int acreage, int width); 

  /** Fill the entire array with patterns,
   * passing each index as x, from the last index down. */
  public final void fillBytes(byte []out, int w, int h){
  	  	
  	for (int x=out.length-1;x>=0;x--)
  		out[x] = (byte)(patternAt(x,w,out.length,h)&0xff);
  }
  
}
