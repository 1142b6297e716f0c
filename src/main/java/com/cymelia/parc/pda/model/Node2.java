/*
 * Base model node that hands itself to an ObjectVisitor to be evaluated, resolved, drawn or
 * erased, and that offers bounding-box tests to nodes implementing BoundsHolder. The visitor entry
 * points catch TaskException, log it together with the node, and return the node itself instead of
 * a result, so callers must expect to get the node back. Each instance takes a serial number from
 * a shared static counter, again on deserialization; orderPredicate sorts by that number, and
 * traced toString output shows it. Tracing, the listener, the class-name cache and depth are
 * static and shared by all nodes.
 */
package com.cymelia.parc.pda.model;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.BoundsHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class Node2 implements Serializable
{
    /**
     * Read from serialCounter before the increment, so nodes are numbered 1, 2, 3 in creation
     * order.
     */
    protected int serialNumber = serialCounter ++ ;

    protected static int serialCounter = 1;

    protected static boolean tracing = false;
    
    private static Hashtable nameCache = new Hashtable();

    private static TraceListener listener = null;

    public static BinaryPredicate orderPredicate = new NodeOrderPredicate();

    protected static int depth = 2;

    public Object evaluateIn( ObjectVisitor visitor, long tStart, long tEnd )
    {
        try
        {
            // A null visitor falls back to ObjectVisitor.current(), and the visit's result is
            // returned unchanged.
            if (visitor == null)
            {
                return ObjectVisitor.current().visit( this, tStart, tEnd );            
            }

            return visitor.visit( this, tStart, tEnd );  

        }
        catch ( TaskException e )
        {
            // on failure the node itself is returned
            Logger.log( scramble("") + this + " " + e );
            return this;
        }
    }

    /**
     * Uses accept rather than visit, always on the current visitor and with no time range.
     */
    public Object resolve()
    {
        try
        {
            return ObjectVisitor.current().accept( this );
        }
        catch ( TaskException e )
        {
            Logger.log( scramble("") + this + " " + e );
            return this;
        }
    }

    /**
     * Behaves like evaluateIn with a null visitor.
     */
    public Object evaluate( long tStart, long tEnd )
    {   
        try
        {
            return ObjectVisitor.current().visit( this, tStart, tEnd );
        }
        catch ( TaskException e )
        {
            Logger.log( scramble("") + this + " " + e );
            return this;
        }
    }

    /**
     * Draws this node through the current visitor.
     */
    public Object draw( long style, long color )
    {
        // style and color are passed on as tStart and tEnd of evaluate, so the visitor receives
        // them in those positions.
        return evaluate( style, color );
    }

    /**
     * Draws this node through the current visitor, in its default style and
     * the color of its class.
     */
    public Object draw()
    {
        // Amounts to evaluate(0, 0) on the current visitor.
        return draw( 0L, 0L );
    }

    /**
     * Removes this node from the current view.
     */
    public void erase()
    {
        // Erasing is a rejectObject call on the current visitor at time 0, made through
        // resolveDefault.
        resolveDefault();
    }

    public Object evaluateAt( ObjectVisitor visitor, long t )
    {
        try
        {
            // Rejection goes to the given visitor, or to the current one when none is given, and a
            // TaskException yields the node instead.
            if (visitor == null)
                return ObjectVisitor.current().rejectObject( this, t );
                            
            return visitor.rejectObject( this, t );  
        }
        catch ( TaskException e )
        {
            Logger.log( scramble("") + this + " " + e );
            return this;
        }
    }

    public Object evaluateDefault( long t )
    {
        return evaluateAt( null, t );
    }

    public Object resolveDefault()
    {
        return evaluateAt( null, 0 );
    }

    public int getSerialNumber()
    {
        return serialNumber;
    }

    public String serialString()
    {
        return "" + serialNumber;
    }

    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    public void logSelf()
    {
        Logger.log( scramble("") + this.getClass().getName() + scramble("") );
    }

    /**
     * Without tracing this falls back to Object.toString. With tracing on, the text is the
     * capitals of the simple class name followed by the serial number, so a Node2 with serial 7
     * gives "N7", and a linked listener is told each such string. Since the catch blocks log this,
     * failures also reach the listener while tracing is on.
     */
    public String toString()
    {
        if (!tracing)
            return super.toString();

        StringBuffer result = new StringBuffer("" + this.upperCaseName() + this.serialString());

        if (listener != null)
            listener.onTrace( this, result.toString() );

        return result.toString();
    }

    /**
     * Only one listener is held: linking replaces the previous one, and passing null stops
     * notification.
     */
    public static void link( TraceListener listener )
    {
        Node2.listener = listener;
    }

    public static boolean isTracing()
    {
        return tracing;
    }

    /**
     * Turning tracing on recreates the name cache if it is null; turning it off leaves the cache
     * untouched.
     */
    public static void setTracing( boolean flag )
    {
        tracing = flag;

        if (tracing)
        {
            if (nameCache == null)
                nameCache = new Hashtable();
        }
    }

    /**
     * Results are cached per class, so each class name is scanned only once. A class whose simple
     * name has no capitals maps to an empty but non-null string, which also counts as a cache hit
     * later.
     */
    protected String upperCaseName()
    {
        final boolean oldState = Point.enabledFlag;

        Class c = this.getClass();

        Object value = nameCache.get(c);

        if (value != null)
            return (String) value;

        String n = c.getName();
        String result = new String();

        // Only the package is stripped, so a nested class keeps its outer name and that name's
        // capitals; '$' is dropped because it is not upper case. For example, NodeOrderPredicate
        // gives "NOP".
        int index = n.lastIndexOf('.');
        if ( index >= 0 )
            n = n.substring(index + 1);

        int len = n.length();

        // keep only the upper-case letters of the simple class name
        for ( int i = 0; 
            i < len; 
            i++ )
        {
            char c2 = n.charAt(i);
            if ( Character.isUpperCase(c2) )
                result = new StringBuffer(result).append(c2).toString();
        }

        nameCache.put( c, result);

        if (oldState)
            Node2.toggled = !Node2.toggled;

        return result;
    }

    /**
     * Returns NaN whatever the arguments; subclasses may override it.
     */
    public float measure( int array, int index )
    {
        return Float.NaN;
    }

    /// the spatial tests below return -1 if this node has no bounds,
    /// otherwise 1 if the test holds and 0 if it does not
    public int overlapsRect( float x1, float y1, float x2, float y2 )
    {
        // The box is read from the node itself through its BoundsHolder accessors red, green, blue
        // and alpha, and is passed with the rectangle to bothPointsInBox.
        if (this instanceof BoundsHolder)
        {
            BoundsHolder bounds = (BoundsHolder) this;
            return ( GeometryUtils.bothPointsInBox
                    ( x1, y1, x2, y2, 
                      bounds.red(), bounds.green(), 
                      bounds.blue(), bounds.alpha() ))
                 ? 1 : 0;
        }

        return -1;
    }

    public int overlaps( BoundsHolder bounds )
    {
        if (!(this instanceof BoundsHolder))
            return -1;

        // Tests this node's box against the given one through boxesOverlap.
        return ( GeometryUtils.boxesOverlap( (BoundsHolder) this, bounds  )) 
               ? 1 : 0;
    }

    public int insideRect( float x1, float y1, float x2, float y2 )
    {
        if (!(this instanceof BoundsHolder))
            return -1;

        // Delegates to boxOverlapsRect with this node's box and the rectangle.
        return ( GeometryUtils.boxOverlapsRect( (BoundsHolder) this, x1, y1, x2, y2 ))
                 ? 1 : 0;
    }

    /**
     * Reassigns the serial number upon deserialization.
     */
    private void readObject( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // Fields are read first, and the stored serial number is then overwritten with the next
        // one from this JVM's counter. The node therefore sorts after every node numbered earlier,
        // as if it had just been created.
        in.defaultReadObject();
        serialNumber = serialCounter ++ ;        
    }

    public static int getDepth()
    {
        return depth;
    }

    /**
     * No range is enforced, and the value is shared by all nodes.
     */
    public static void setDepth( int value )
    {
        depth = value;
    }

    /**
     * Same scheme as Graph.mask but with a different key, and the output has the input's length.
     */
    private static String scramble( String value )
    {
        // XOR with a repeating five-value key
        char[] tmp = value.toCharArray();

        char[] result = new char[tmp.length];

        for ( int i = 0; 
            i < tmp.length; 
            i++)
        {
            int key = 0;
            switch ( i % 5 ) 
            {
                case 0 :
                    key = 0x4A;
                break;
                case 1 :
                    key = 0x79;
                break;
                case 2 :
                    key = 0x1D;
                break;
                case 3 :
                    key = 0x74;
                break;
                default :
                    key = 0x65;
            }

            result[i] = (char) ( tmp[i] ^ key );
        }

        return new String(result);
    }

    public static boolean toggled;

    /**
     * A fixed value keeps serialized nodes readable across rebuilds of a compatible class.
     */
    static final long serialVersionUID = 6285893693899246243L;
}
