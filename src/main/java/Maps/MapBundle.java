/*
 * Groups contour maps with their curve arrays, bitmaps and thumbnails under one settings object
 * and palette, and hands the arrays out as linked lists.
 */
package Maps;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;

import java.io.Serializable;

/**
 * Holds a set of contour maps with their curve arrays and bitmaps.
 */
public class MapBundle implements Serializable
{
    ContourMap[] maps;
    CurveArray[] curveArrays;
    Bitmap[] bitmaps;
    Bitmap[] thumbnails;
    MapParameters settings;
    Map palette;
    static final long serialVersionUID = -5238363413250023753L;
    
    /**
     * Builds a fresh DList in array order on each call, so adding to or removing from the list
     * leaves the array unchanged. A null array fails at .length.
     */
    public DList getCurveArrays() {
        DList list = new DList();
        int length = this.curveArrays.length;
        for (int i = 0; i < length; i++) {
            list.add(this.curveArrays[i]);
        }
        return list;
    }
    
    public DList getBitmaps() {
        DList list = new DList();
        int length = this.bitmaps.length;
        for (int i = 0; i < length; i++) {
            list.add(this.bitmaps[i]);
        }
        return list;
    }
    
    public DList getThumbnails()
    {
        DList list = new DList();
        int length = this.thumbnails.length;
        for (int i = 0; i < length; i++) {
            list.add(this.thumbnails[i]);
        }
        return list;
    }
}
