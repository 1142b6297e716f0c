package com.cymelia.parc.pda.util;

import Maps.ConnectedFigure;
import Maps.CurveStructure;
import Maps.Easy;

import app.codec.IntVector;

import com.iba.imageconversion.BMPDecoder;
import com.iba.imageconversion.BMPEncoder;
import com.iba.imageconversion.GIFDecoder;
import com.iba.imageconversion.JPGDecoder;
import com.iba.imageconversion.JPGEncoder;
import com.iba.imageconversion.PCXDecoder;
import com.iba.imageconversion.PCXEncoder;
import com.iba.imageconversion.PNGDecoder;
import com.iba.imageconversion.PNGEncoder;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.EdgeLinkMCCCCurveArray;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.StyledText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.TextToken;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.render.ProgressCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import jchecktree.BasicTreeCellRenderer;
import jchecktree.BasicTreeNode;
import jchecktree.CheckTreeNode;
import jchecktree.JCheckTree;

import lizard.tiff.Tiff;

import net.jmge.gif.Gif89EncoderPPD;

/**
 * This is a collection of static utility methods
 **/

public abstract class Util
{


/**
 * Returns obj unchanged; a hook for debugging.
 **/

public static Object debugAccess( Object obj) {
  return obj;
} 



/**
 * This take input from in System.in directly and only returns it when it is an integer.
 * Used when debugging.
 * @return Integer
 **/

public static Integer readSystemInInt() {
  try {
    BufferedReader input = new BufferedReader(new InputStreamReader (System.in));
    String str_token;
    StringTokenizer tokenizer = new StringTokenizer(input.readLine());
    if (!tokenizer.hasMoreElements()) return null;
    str_token = tokenizer.nextToken();
    if (str_token.equalsIgnoreCase("i")) {
      throw new RuntimeException("Pauser Interrupt");
    }
    return new Integer(str_token);
  } catch(IOException e) {
    return null;
  } catch(NumberFormatException e) {
    return null;
  }
}


/**
 * Return format "(x, y)"
 * @return String
 **/

public static String formatPoint( Point point) {

    return new String ("(" + point.getX() + " ," + point.getY() + ")");

}


/**
 * Acts like a truncate to zero with radius.
 * @return float
 **/

public static float slopVariable( float f_value, float slop) {
    return  (f_value < -slop) ? f_value + slop :
	 (( f_value > slop)? f_value - slop: 0.0f);
}



/**
 * Print out the array (0's and 1's)
 * @param array boolean[]
 **/

public static void printBooleanArray(boolean[] array) {

    int size = array.length;

    for (int i = 0; i <  size; i++) {
	if(array[i]) {
	    Logger.write(" 1");
	} else {
	    Logger.write(" 0");
	}
    }
    Logger.log("");
}


/**
 * Print out the array (0's and 1's) in range [start_i, to_i).
 * @param array boolean[]
 * @param start_i int
 * @param to_i int
 **/

public static void printBooleanArray(boolean[] array, 
				     int start_i, int to_i) {

  to_i = FloatMath.min( to_i, array.length );

  for (int i = start_i; i < to_i; i++) {
    if(array[i]) {
      Logger.write(" 1");
    } else {
      Logger.write(" 0");
    }
  }

  Logger.log("");
}


/**
 * Clones a com.cymelia.parc.pda.ppd.PPDRoot via serialization using the
 * Util.cloneBySerialization() method
 * @see cloneBySerialization
 * @param aRoot com.cymelia.parc.pda.ppd.PPDRoot
 * @return Object
 **/

public static Object cloneBySerialization(Node2 aRoot) {
  Node2 aCopy = (Node2) cloneBySerialization( (Object) aRoot );
  return aCopy;
}

/**
 * Returns true if in is the stream currently used by cloneBySerialization
 * or byteArrayToObject.
 * @see cloneBySerialization
 * @param in ObjectInputStream
 * @return boolean
 **/

public static boolean isCloningStream( ObjectInputStream in ) {
  return (in == m_cloneStream);
}


private static ObjectInputStream m_cloneStream = null; // see comment in cloneBySerialization below
private static final Object m_cloneStreamLock  = new Object();


/**
 * Clones an object via serialization - this means that contained objects, etc. are 
 * deep copied as well. The object must be serializable
 * @param anObject Object
 * @return Object
 **/

public static Object cloneBySerialization(Object anObject) {
	
  ByteArrayOutputStream bostream = null;
  ObjectOutputStream    objoutstream = null;
  ByteArrayInputStream  bistream = null;
  ObjectInputStream     objinstream = null;
  Object                obj_return = null;

	
  try
    {
      bostream = new ByteArrayOutputStream( 256 );
      objoutstream = new ObjectOutputStream( bostream );
      objoutstream.writeObject( anObject );
      objoutstream.flush();
      bistream = new ByteArrayInputStream( bostream.toByteArray() );
      objinstream = new ObjectInputStream( bistream );
		
      synchronized ( m_cloneStreamLock )
	{
	  // publish the stream so that readObject implementations can
	  // detect cloning through isCloningStream()

	  m_cloneStream = objinstream;

	  try
	    {
	      obj_return = objinstream.readObject();
	    }
	  finally // make sure we always reset the class variable
	    {
	      m_cloneStream = null;
	    }
	}
    }
  catch( Exception e )
    {
      Logger.log( "cloneObjectBySerialization exception: " + e );
      e.printStackTrace( System.err );
    }
  finally
    {
      try
	{
	  if ( bostream != null )
	    {
	      bostream.close();
	    }
			
	  if ( bistream != null )
	    {
	      bistream.close();
	    }
	}
      catch( IOException e )
	{
	  Logger.log( "cloneObjectBySerialization exception: " + e );
	  e.printStackTrace( System.err );
	}
    }
	
  return obj_return;
}



/**
 * Take object and return a byte array 
 * @param anObject Object
 * @returns byte[]
 **/

public static byte[] objectToByteArray(Object anObject) {
	
  ByteArrayOutputStream bostream = null;
  ObjectOutputStream    objoutstream = null;
  byte[]                byteArray = null;
	
  try {
    bostream = new ByteArrayOutputStream( 256 );
    objoutstream = new ObjectOutputStream( bostream );
    objoutstream.writeObject( anObject );
    objoutstream.flush();

    byteArray = bostream.toByteArray();

  } catch( Exception e ) {
    Logger.log( "cloneObjectBySerialization exception: " + e );
    e.printStackTrace( System.err );
  }

  finally {
    try {
      if ( bostream != null )        bostream.close();
    }
    catch( IOException e ) {
      Logger.log( "cloneObjectBySerialization exception: " + e );
      e.printStackTrace( System.err );
    }
  }
	
  return byteArray;
}



/**
 * Take byte-array and return object. Primary use in back-ends.
 * @param byteArray byte[]
 * @returns Object
 **/

public static Object byteArrayToObject(byte[] byteArray) {

  ByteArrayInputStream  bistream = null;
  ObjectInputStream     objinstream = null;
  Object                obj_return = null;

	
  try
    {
      bistream     = new ByteArrayInputStream( byteArray );
      objinstream  = new ObjectInputStream   ( bistream );

      synchronized ( m_cloneStreamLock )
	{
	  // publish the stream so that readObject implementations can
	  // detect cloning through isCloningStream()
	  m_cloneStream = objinstream;
			
	  try
	    {
	      obj_return = objinstream.readObject();
	    }
	  finally // make sure we always reset the class variable
	    {
	      m_cloneStream = null;
	    }
	}
    }
  catch( Exception e )
    {
      Logger.log( "cloneObjectBySerialization exception: " + e );
      e.printStackTrace( System.err );
    }
  finally
    {
      try
	{
	  if ( bistream != null )        bistream.close();
	}
      catch( IOException e )
	{
	  Logger.log( "cloneObjectBySerialization exception: " + e );
	  e.printStackTrace( System.err );
	}
    }
	
  return obj_return;
}



/**
 * Serializes object into a file
 * @param anObject Object
 * @param str_filename String
 **/

public static void SerializeObject(Object anObject, String str_filename) {


  FileOutputStream      fostream     = null;
  BufferedOutputStream  bufoutstream = null;
  ObjectOutputStream    objoutstream = null;


  try {

    fostream      = new FileOutputStream( str_filename );
    bufoutstream  = new BufferedOutputStream( fostream, 2048 );
    objoutstream  = new ObjectOutputStream( bufoutstream );
    objoutstream.writeObject( anObject );
    objoutstream.flush();

  } catch( Exception e ) {
    Logger.log("SerializeObject exception: " + e);
    e.printStackTrace( System.err );
    throw new RuntimeException( "SerializeObject exception: " + e );
  } finally {
    try {
      if ( objoutstream != null )  
	objoutstream.close();
    } catch( IOException e ) {
      Logger.log("SerializeObject exception: " + e);
      e.printStackTrace( System.err );
    }
  }



}  // SerializeObject





/**
 * Unserialize object from file str_filename
 * @param str_filename String
 * @return Object
 **/

public static Object UnSerializeObject(String str_filename) {




  FileInputStream      fistream     = null;
  BufferedInputStream  bufinstream  = null;
  ObjectInputStream    objstream    = null;
  Object               obj_return   = null;


  try
    {
      fistream     = new FileInputStream   (str_filename);
      bufinstream  = new BufferedInputStream (fistream, 2048);
      objstream    = new ObjectInputStream  (bufinstream);


      obj_return = objstream.readObject();




    } catch( Exception e ) {
      Logger.log("UnSerializeObject exception: " + e);
      e.printStackTrace( System.err );
    } finally {

      try {
	if ( objstream != null )        objstream.close();
	else if ( fistream != null )    fistream.close();
      } catch( IOException e ) {
	Logger.log("UnSerializeObject exception: " + e);
	e.printStackTrace( System.err );
      }

    }

  return obj_return;
}  // UnSerializeObject


/**
 * Serialize this RufObject
 * post: the relations in each RufObject will be saved aside.
 * The object passed need not be a RufObject.
 **/

public static void SerializeObjectRelationsAside(Object anObject,
						 String  str_filename) 
  throws IOException, ClassNotFoundException
{
  FileOutputStream      fostream     = null;
  BufferedOutputStream  bufoutstream = null;
  ObjectOutputStream    objoutstream = null;

  synchronized(RelatedToken.lock) {

    try {
      fostream      = new FileOutputStream    (str_filename);
      bufoutstream  = new BufferedOutputStream(fostream, 2048);
      objoutstream  = new ObjectOutputStream  (bufoutstream);

      // ORDER in serialization is important!!
      // Write the version number first. Then the object. 
      // Then write the RufObjectRelationsArray and TypeMaps.

      // Write the version number.

      objoutstream.writeObject(new Integer(Node2.getDepth()));

      // Write the object.

      RelatedToken.deferredWrites = new Array();
      objoutstream.writeObject(anObject);

      // Write the RufObjectRelationsArray.

      RelatedToken.deferredWrites.trimToSize();
      objoutstream.writeObject(RelatedToken.deferredWrites);

      objoutstream.flush();
    }

    finally {
      RelatedToken.deferredWrites = null;

      if (objoutstream != null) 
	objoutstream.close();
    }
  }
}  


/**
 * Unserialize a RufObject with its Relations.
 * Files are read in phases:
 * <PRE>
 * 1. Read JOS version number object,
 * 2. If no JOS version number, then the JOS version is taken as 0
 *         and the object read first is the object itself
 * 3. Read the array of RufObjects and their TypeMaps and restore the relations.
 * </PRE>
 * post: The table of relations in each RufObject loaded will be populated.
 * The object passed need not be a RufObject.
 **/

public static Object UnSerializeObjectRelationsAside(String str_filename)
  throws IOException, ClassNotFoundException
{
  FileInputStream      fistream     = null;
  BufferedInputStream  bufinstream  = null;
  ObjectInputStream    objstream    = null;
  Object               obj_return   = null;
  int i_currentJosVersion           =  Node2.getDepth();

  try {
    fistream     = new FileInputStream    (str_filename);
    bufinstream  = new BufferedInputStream(fistream, 2048);
    objstream    = new ObjectInputStream  (bufinstream);

    // Read the header (version number or first RufObject).

    obj_return = objstream.readObject();
  
    // See if the version number is there.

    try {
      Integer i_SavedJosVersion = (Integer) obj_return;
      Node2.setDepth(i_SavedJosVersion);
      obj_return = objstream.readObject();
    } 
    catch (ClassCastException e) {
      Node2.setDepth(0);
    }

    // Now we will resolve object relations.

    Array ObjRelationsArray = (Array) objstream.readObject();

    int i_size = ObjRelationsArray.size();
    for (int i = 0; i < i_size; i += 2) {
      ((RelatedToken)ObjRelationsArray.at(i)).setRelations((TypeIndex)ObjRelationsArray.at(i+1));
    }

    return obj_return;
  }

  finally {
    Node2.setDepth(i_currentJosVersion);

    if (objstream != null) 
      objstream.close();
    else if (fistream != null)
      fistream.close();
  }
}  // UnSerializeObjectRelationsAside



/**
 * Get the model and pixels of an Awt image
 **/

public static boolean getAwtPixelsAndModel ( java.awt.Image img, 
					     PixelData holder ) 
{
	
  PixelGrabber grabber = new PixelGrabber ( img, 0, 0, -1, -1, false );
  try {
    grabber.grabPixels();	
  }
  catch ( InterruptedException e ) {
    Logger.log("getAwtPixelsAndModel interrupted");
    return false;
  }
	
  int i_status = grabber.getStatus();
  if ( ( i_status & ImageObserver.ALLBITS ) == 0 ) {
    Logger.log( "Warning: getAwtPixelsAndModel not ALLBITS" );
  }
	
  holder.colorModel = grabber.getColorModel();
  if ( holder.colorModel == null ) 
    return false;

  Object obj = grabber.getPixels();
  int    i_pixelSize = holder.colorModel.getPixelSize();
  switch ( i_pixelSize ) {
  case 1: holder.alphas = (byte[]) obj; 
    break;
  case 8: holder.alphas = (byte[]) obj; 
    break;
  default: holder.pixels   = (int[])  obj;
    break;
  }
  return true;
}




/**
 * Serializes the pixels of img to out, converted to the default RGB model if needed
 **/

public static void Serialize( java.awt.Image img, 
			      ObjectOutputStream out )
  throws IOException
{

  PixelData holder = new PixelData();
  ColorModel rgbModel        = ColorModel.getRGBdefault();

  if ( ! getAwtPixelsAndModel(img, holder) )
    throw new NotSerializableException("Image - no pixels and/or model");

  ColorModel holderModel   = holder.colorModel;
  boolean    b_convert     = ! holderModel.equals( rgbModel );

  if ( holder.alphas != null ) 
    {
      int i_length        = holder.alphas.length;
      byte[] by_pixels    = holder.alphas;
      out.writeInt( holder.alphas.length );
      if ( b_convert ) 
	{
	  for (int i = 0; i < i_length; i++)  
	    out.writeInt( holderModel.getRGB(by_pixels[i]) );
	} 
      else 
	{
	  for (int i = 0; i < i_length; i++) 
	    out.writeInt( by_pixels[i] );
	}
    } 
  else 
    {
      int i_length       = holder.pixels.length;
      int[] i_pixels     = holder.pixels;
      out.writeInt( holder.pixels.length );
      if (b_convert) 
	{
	  for ( int i = 0; i < i_length; i++) 
	    out.writeInt( holderModel.getRGB(i_pixels[i]) );
	} 
      else 
	{
	  for (int i = 0; i < i_length; i++)
	    out.writeInt( i_pixels[i] );
	}
    }
}



/**
 * Unserialize awt image
 **/

public static java.awt.Image UnSerializeAwtImage ( ObjectInputStream in,
						   int i_width, int i_height ) 
  throws IOException, ClassNotFoundException
{

  // the pixel data was written out as a count followed by RGB ints
	
  int       i_length     = in.readInt();
  int[]     i_Pixels     = new int [i_length];
  for ( int i = 0; i < i_length; i++)
    {
      i_Pixels[i]= in.readInt();
    }
	
  java.awt.image.MemoryImageSource miSource =
    new java.awt.image.MemoryImageSource
    (
     i_width, i_height, java.awt.image.ColorModel.getRGBdefault(),
     i_Pixels, 0, i_width
     );
	
  java.awt.Image awtImage = java.awt.Toolkit.getDefaultToolkit().createImage  ( miSource );

  return awtImage;

}




/**
 * Creates and returns a single dimension integer array from a 2D byte array
 * @param by_data byte[][]
 * @return int[]
 **/

public static int[] toSingleDimIntArray( byte[][] by_data)
{
  int i_height = by_data.length;
  int i_width  = by_data[0].length;
  int[] i_return = new int[i_width*i_height];
  int i_index = 0;

  for (int i_y = 0; i_y < i_height; i_y++) {
    for (int i_x = 0; i_x < i_width; i_x++) {
      i_return[i_index++] = by_data[i_y][i_x];
    }
  }

  return i_return;
}

/**
 * Creates and returns a single dimension integer array from a 2D integer array
 * @param i_data int[][]
 * @return int[]
 **/

public static int[] toSingleDimIntArray( int[][] i_data)
{
  int i_height = i_data.length;
  int i_width  = i_data[0].length;
  int[] i_return = new int[i_width*i_height];
  int i_index = 0;

  for (int i_y = 0; i_y < i_height; i_y++) {
    for (int i_x = 0; i_x < i_width; i_x++) {
      i_return[i_index++] = i_data[i_y][i_x];
    }
  }

  return i_return;
}

/**
 * Creates and returns a single dimension integer array from a 2D short array
 * @param s_data short[][]
 * @return int[]
 **/

public static int[] toSingleDimIntArray( short[][] s_data)
{
  int i_height = s_data.length;
  int i_width  = s_data[0].length;
  int[] i_return = new int[i_width*i_height];
  int i_index = 0;

  for (int i_y = 0; i_y < i_height; i_y++) {
    for (int i_x = 0; i_x < i_width; i_x++) {
      i_return[i_index++] = s_data[i_y][i_x];
    }
  }

  return i_return;
}

///////////////
// Lists
////


/**
 * Destructively appends the second list onto the first, returning the first.
 * We assume that the lists are not circular.
 */
public static DList nappend( DList list1, DList list2 )
{
  if( list1 == null )       return list2;
  else if( list2 == null )  return list1;

  list1.splice( list1.size(), list2 );
  return list1;
}

/**
 * Returns a new list consisting of the two given lists spliced
 * together.
 */
public static DList append( DList l1, DList l2 )
{
  return Util.nappend( (DList)l1.clone(), (DList)l2.clone() );
}

/**
 * Destructively prepends the second list onto the first, returning the first.
 */
public static DList nprepend( DList list1, DList list2 )
{
  if( list1 == null )          return list2;
  else if( list2 == null )     return list1;

  list1.splice( 0, list2 );
  return list1;
}

/**
 * Returns a new list consisting of the two given lists (first one on top).
 */
public static DList prepend( DList l1, DList l2 )
{
  return nprepend( (DList)l1.clone(), (DList)l2.clone() );
}


/**
 * Returns a list containing those elements of <p l1> that are not in <p l2>.
 */
public static DList setDifference( DList l1, DList l2 )
{
    DList result = new DList();
    for(Enumeration iterator = l1.elements(); iterator.hasMoreElements(); ) {
        Object obj = iterator.nextElement();
        if( !l2.contains( obj ) ) result.add( obj );
    }
    return result;
}

/**
 * Returns a list containing intersection of elements of l1 and l2.
 */
public static DList setIntersection( DList l1, DList l2 )
{
    DList result = new DList();
    for(Enumeration iterator = l1.elements(); iterator.hasMoreElements(); ) {
        Object obj = iterator.nextElement();
        if (l2.contains(obj)) result.add( obj );
    }
    return result;
}

/**
 * Returns a list containing union of elements of l1 and l2.
 */
public static DList setUnion( DList l1, DList l2 )
{
    DList result = (DList)l2.clone();
    for(Enumeration iterator = l1.elements(); iterator.hasMoreElements(); ) {
        Object obj = iterator.nextElement();
        if (!l2.contains(obj)) result.add( obj );
    }
    return result;
}

/** Return list of the first n elements of list */
public static DList firstn( int n, DList list )
{
    if( list.size() < n) return (DList)list.clone();
    DList result = new DList();
    Enumeration iterator = list.elements();
    for(int count=0; count < n; ++count)
        result.add(iterator.nextElement());
    return result;
}

/**
 * Prints the given list to the standard output device.
 */
public static void printRawList( DList list )
{
  int cnt=1;
  if(list==null) {
    Logger.log(" ( list is null )");
    return;
  }
  Enumeration iterator = list.elements();
  Logger.log(" " + list.size() + " elements:");

  System.out.flush();
  while( iterator.hasMoreElements() ) {
    Logger.write(" " + iterator.nextElement().toString());
    if (cnt++ % 10 == 0) {Logger.write("\n");}
  }
  Logger.write("\n");
}

/**
 * Prints the given stack to the standard output device.
 */
public static void printRawStack(Stack stack)
{
  int cnt=1;
  if(stack==null) {
    Logger.log(" ( stack is null )");
    return;
  }
  Enumeration iterator = stack.elements();
  Logger.log(" " + stack.size() + " elements:");

  System.out.flush();
  while( iterator.hasMoreElements() ) {
    Logger.write(" " + iterator.nextElement().toString());
    if (cnt++ % 20 == 0) {Logger.write("\n");}
  }
  Logger.write("\n");
}

/**
 * Adds all elements to lst
 */
public static void add( DList lst, DList elems )
{
  for (Enumeration enumeration = elems.elements(); enumeration.hasMoreElements();)
    lst.add( enumeration.nextElement() );
}

/**
 * Adds all elements to lst
 */
public static void add( DList lst, Object[] elems )
{
  int n=elems.length;
  for(int i=0;i<n;++i) lst.add(elems[i]);
}

public static void add( Vector lst, DList elems )
{
  for (Enumeration enumeration = elems.elements(); enumeration.hasMoreElements();)
    lst.addElement( enumeration.nextElement() );
}

/**
 * Adds all elements to lst
 */
public static void add( Vector lst, Object[] elems )
{
  int n=elems.length;
  for(int i=0;i<n;++i) lst.addElement(elems[i]);
}

/** Convert Vector v to a DList
 */
public static DList vectorToList( Vector v ){ return vectorToDList(v); }
  
public static DList vectorToDList( Vector v )
{
    DList l = new DList();
    for( int i=0; i < v.size(); i++ ) {
        l.add( v.elementAt(i) );
    }
    return l;
}

/**
 * Translates the elements of lst into a Vector.
 */
public static Vector dlistToVector( DList lst )
{
    Vector vec = new Vector();
    int len = lst.size();
    for( int i = 0; i < len; i++ ) {
        vec.addElement( lst.at(i) );
    }
    return vec;
}

/**
 * Translates the elements of lst into a Vector.
 */
public static Vector dlist2vector( DList lst )
{
    Vector vec = new Vector();
    int len = lst.size();
    for( int i = 0; i < len; i++ ) {
        vec.addElement( lst.at(i) );
    }
    return vec;
}

/**
 * returns d_radians as angle in degrees in [0, 360).
 * @param d_radians double
 * @return double
 **/

public static double radiansToDegrees(double d_radians)
{
  double d_degrees = Math.IEEEremainder(Math.toDegrees(d_radians), 360.);
  return d_degrees < 0 ? d_degrees + 360. : d_degrees;
}


//////////
// Testing functions - not for real applications
////////


/**
 * Computes and shows the connected components of the image in str_filename.
 * This must be called from a thread in which the Viewer already resides. 
 * @param str_filename String
 * @param b_pause boolean
 * @return list of the objects displayed last
 **/
public static DList showConnectedComponents(String str_filename,
                                              boolean b_pause)
{
  return showConnectedComponents(getConnectedFigures(str_filename), b_pause);
}

/**
 * returns array of connected figures.
 * @param str_filename String
 * @return ConnectedFigure[]
 **/

public static ConnectedFigure[] getConnectedFigures(String str_filename) 
{
  CurveStructure.FigureClasses figclasses = Easy.easyFiguresST(str_filename);

  return figclasses.getFigures();
}

/**
 * The current Viewer must be some kind of GraphicsViewer.
 * @param figures ConnectedFigure[]
 * @param b_pause boolean
 * @return DList
 **/

public static DList showConnectedComponents( ConnectedFigure[] figures, boolean b_pause )
{
  return showConnectedComponents(figures, b_pause, -1);
}

public static DList showConnectedComponents( ConnectedFigure[] figures, boolean b_pause,
                                             int i_imageWidth)
{
  DList                     dl_viewed = null;
  RetryCounter              aPauser = new RetryCounter();
  PageEditorPanel           pane = ((ProgressCache)ObjectVisitor.current()).getPanel();

  // put up counts of figures

  int i_numberFigures = 0;

  for ( int i = 0; i < figures.length; i++ )
    {
      if ( figures[i] != null )
	{
	  i_numberFigures++;
	}
    }

  Logger.log( "" + i_numberFigures + " Figures" );

  // display

  for ( int i = 0; i < figures.length; i++ )
    {
      if ( figures[i] != null )
	{
	  dl_viewed = showConnectedComponent(figures[i], pane, false,
                                             i_imageWidth );
	  if ( b_pause )
	    {
	      ( (Component) pane).repaint();
	      aPauser.consumeRetry();
	      // put up the next component...
	      CurveArray aCurve;
	      while ( dl_viewed != null && ( ! dl_viewed.isEmpty() )
                      && ( aCurve = (CurveArray)dl_viewed.popFront() ) != null )
		{
		  pane.deselectItem( aCurve );
		}
	      ( (Component) pane ).repaint();
	    }
	}
    }
  if ( ! b_pause )
    {
      ( (Component) pane ).repaint();
    }
  return dl_viewed;
}


/**
 * The current Viewer must be some kind of GraphicsViewer.
 * This must be run in a thread associated with some GraphicsViewer.
 * @param figures ConnectedFigure2[]
 * @param b_pause boolean
 * @return DList
 **/

public static DList showConnectedFigure2s( ConnectedFigure2[] figures, 
					   boolean b_pause )
{
  return showConnectedFigure2s( figures, b_pause, 
				false, true, false );
}


/**
 * The current Viewer must be some kind of GraphicsViewer.
 * This must be run in a thread associated with some GraphicsViewer.
 * @param b_links boolean
 * @param b_inspect boolean
 * @param figures ConnectedFigure2[]
 * @param b_pause boolean
 * @param b_showCorners
 * @return DList
 **/

public static DList showConnectedFigure2s( ConnectedFigure2[] figures, 
					   boolean b_pause,
                                           boolean b_links,
                                           boolean b_inspect,
					   boolean b_showCorners)
{
  DList                     dl_viewed = null;
  RetryCounter              aPauser = new RetryCounter();
  PageEditorPanel           pane = ((ProgressCache)ObjectVisitor.current()).getPanel();

  // put up counts of figures

  int i_numberFigures = 0;

  for ( int i = 0; i < figures.length; i++ )
    {
      if ( figures[i] != null )
	{
	  i_numberFigures++;
	}
    }

  Logger.log( "" + i_numberFigures + " Figures" );

  // display

  for ( int i = 0; i < figures.length; i++ )
    {
      if ( figures[i] != null )
	{
	  dl_viewed = showConnectedFigure2( figures[i], pane, false, 
                                            b_links, b_inspect, b_showCorners );
	  if ( b_pause )
	    {
	      ( ( Component ) pane ).repaint();
	      aPauser.consumeRetry();
	      // put up the next component...
	      CurveArray aCurve;
	      while ( dl_viewed != null && ( ! dl_viewed.isEmpty() )
                      && ( aCurve = (CurveArray)dl_viewed.popFront() ) != null )
		{
		  pane.deselectItem( aCurve );
		}
	      ( (Component) pane ).repaint();
	    }
	}
    }
  if ( ! b_pause )
    {
      ( (Component) pane ).repaint();
    }
  return dl_viewed;
}


/**
 * The current Viewer must be some kind of GraphicsViewer.
 * @param figure ConnectedFigure
 * @param pane InteractionPane
 * @param b_repaint boolean
 * @return DList
 **/

public static DList showConnectedComponent( ConnectedFigure figure, 
					    PageEditorPanel pane,
                                            boolean b_repaint)
{
  return showConnectedComponent(figure, pane, b_repaint, -1 );
}

public static DList showConnectedComponent( ConnectedFigure figure, 
					    PageEditorPanel pane,
                                            boolean b_repaint, 
                                            int i_imageWidth)
{

  if ( figure == null ) return null;

  DList dl_viewed = new DList();

  if ( pane == null ) pane = ((ProgressCache)ObjectVisitor.current()).getPanel();

  Vector contours = figure.getContours();
  if ( contours != null )
    {
      for ( Enumeration enumeration = contours.elements(); enumeration.hasMoreElements(); )
	{
	  MCCCCurveArray mcccca = (MCCCCurveArray) enumeration.nextElement();
	  CurveArray curve = mcccca.toCurveArray();
	  dl_viewed.add( curve );
	  pane.addItemMaybeSelect( curve, false );
	  pane.replaceFlags( curve,
					       0L, Color.red.getRGB() & 0x0FFFFFF );
	}
    }

  Vector spines = figure.getSpines();
  if ( spines != null )
    {
      for ( Enumeration enumeration = spines.elements(); enumeration.hasMoreElements(); )
	{
	  CurveArray aCurveArray = (CurveArray) enumeration.nextElement();
	  dl_viewed.add( aCurveArray );
	  pane.addItemMaybeSelect( aCurveArray, false );
	  pane.replaceFlags( aCurveArray,
					     64L, Color.green.getRGB() & 0x0FFFFFF );
	}
    }

  IntVector junctions = figure.getJunctions();
  if ( ( i_imageWidth > 0 ) && ( junctions != null ) )
    {
      for ( Enumeration enumeration = junctions.elements(); enumeration.hasMoreElements(); )
	{
	  int i_junction = ( (Integer) enumeration.nextElement() ).intValue();
	  Point aJunctionPoint = new Point( i_junction%i_imageWidth, i_junction/i_imageWidth);
	  dl_viewed.add( aJunctionPoint );
	  pane.addItemMaybeSelect( aJunctionPoint, false );
	  pane.replaceFlags( aJunctionPoint,
					     512L, Color.blue.getRGB() & 0x0FFFFFF );
	}
    }

  IntVector ends = figure.getEnds();
  if ( ( i_imageWidth > 0 ) && ( ends != null ) )
    {
      for ( Enumeration enumeration = ends.elements(); enumeration.hasMoreElements(); )
	{
	  int i_end = ( (Integer) enumeration.nextElement() ).intValue();
	  Point aEndPoint = new Point( i_end%i_imageWidth, i_end/i_imageWidth);
	  dl_viewed.add( aEndPoint );
	  pane.addItemMaybeSelect( aEndPoint, false );
	  pane.replaceFlags( aEndPoint,
					     512L, Color.cyan.getRGB() & 0x0FFFFFF );
	}
    }

  pane.showObject(figure);

  if ( b_repaint )
    {
      ( ( Component ) pane ).repaint();
    }

  return dl_viewed;
}

/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_red     = Color.red.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_green   = Color.green.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_blue    = Color.blue.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_cyan    = Color.cyan.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_yellow  = Color.yellow.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_pink    = Color.pink.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_orange  = Color.orange.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_magenta = Color.magenta.getRGB() & 0x0FFFFFF;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_black   = 0x000000;
/**
 * for use by showConnectedFigure2
 **/

public static long sm_l_white   = 0x0FFFFFF;



/**
 * The current Viewer must be some kind of GraphicsViewer.
 * This must be called from a thread in which the Viewer already resides.
 * @param b_repaint boolean
 * @param figure ConnectedFigure2
 * @param pane InteractionPane
 * @return DList
 **/

public static DList showConnectedFigure2( ConnectedFigure2 figure, PageEditorPanel pane,
                                          boolean b_repaint)
{
  return showConnectedFigure2( figure, pane, b_repaint, false, true, false );
}

/**
 * The current Viewer must be some kind of GraphicsViewer.
 * This must be called from a thread in which the Viewer already resides.
 * @param b_links boolean
 * @param b_inspect boolean
 * @param figure ConnectedFigure2
 * @param pane InteractionPane
 * @param b_repaint boolean
 * @return DList
 **/

public static DList showConnectedFigure2( ConnectedFigure2 figure, 
					  PageEditorPanel pane,
                                          boolean b_repaint,
                                          boolean b_links,
                                          boolean b_inspect,
					  boolean b_showCorners )
{

  if ( figure == null ) return null;

  DList dl_viewed = new DList();

  if ( pane == null )
    pane = ((ProgressCache)ObjectVisitor.current()).getPanel();

  Vector contours = figure.getContours();
  if ( contours != null )
    {
      for ( Enumeration enumeration = contours.elements(); enumeration.hasMoreElements(); )
	{
	  EdgeLinkMCCCCurveArray elmcccca  = (EdgeLinkMCCCCurveArray) enumeration.nextElement();
	  CurveArray curve = ((MCCCCurveArray)elmcccca).toCurveArray();
	  dl_viewed.add( curve );
	  pane.addItemMaybeSelect( curve, false );
	  pane.replaceFlags( curve,
					       0L,
					       sm_l_red );
	}
    }

  contours = figure.getThinnedContours();
  if ( contours != null )
    {
      for ( Enumeration enumeration = contours.elements(); enumeration.hasMoreElements(); )
	{
	  EdgeLinkMCCCCurveArray elcurve  = (EdgeLinkMCCCCurveArray) enumeration.nextElement();
	  CurveArray curve = ((MCCCCurveArray)elcurve).toCurveArray();
	  dl_viewed.add( curve );
	  pane.addItemMaybeSelect( curve, false );
	  pane.replaceFlags( curve,
					     0L,
					     sm_l_yellow );
	  if ( b_links )
	    {

//// Show Links in Edge Linked MCCC Curve Arrays

	      int i_width = elcurve.stride;

// assemble all junction and end points into vector theLinks

	      Vector theLinks = new Vector( 2 );
	      Vector source = figure.getJunctions();
	      if ( source != null ) for ( int i = 0; i < source.size(); i++ ) theLinks.addElement( source.elementAt( i ) );
	      source = figure.getEndJunctions();
	      for ( int i = 0; i < source.size(); i++ ) theLinks.addElement( source.elementAt( i ) );

	      for ( Enumeration enumLink = theLinks.elements(); enumLink.hasMoreElements(); )
		{
		  Point aPoint =  ( (Junction) enumLink.nextElement() ).getPoint();

		// obtain all contour locations that cover this point on the contours

		  Vector contourIntPairs = figure.getCoveringContourLocations( aPoint, 4 );

		// make a line segment from aPoint to each location in contourIntPairs

                  if (contourIntPairs.isEmpty()) {
                    Logger.log( "Warning: Point at " + aPoint.getX() 
                                         + "," + aPoint.getY() + " has no covers on a contour" );
                  } else {
                    EdgeLinkMCCCCurveArray lastcurve = null;
                    DList pointlist = null;
                    for ( Enumeration enumCI = contourIntPairs.elements(); enumCI.hasMoreElements(); )
                      {
                        IndexedValue oipair = (IndexedValue) enumCI.nextElement();
                        EdgeLinkMCCCCurveArray covercurve = (EdgeLinkMCCCCurveArray) oipair.value;

                        // fetch the point list only when the covering contour changes

                        if ( covercurve != lastcurve ) {
                          pointlist = ((MCCCCurveArray)covercurve).toPointList();
                          lastcurve = covercurve;
                        }

                        // extract the other point as defined by the integer in the pair

                        int i_otherIndex = oipair.index;
                        Point endPoint = (Point) pointlist.at(i_otherIndex);

                        // construct and add the line to the system so we can see it

                        LineSegment aLine =
                          new LineSegment( aPoint.getX(),aPoint.getY(), endPoint.getX(), endPoint.getY() );
                        dl_viewed.add( aLine );
                        pane.addItemMaybeSelect( aLine, false );
                        pane.replaceFlags( aLine,
                                                           0L,
                                                           sm_l_pink );
                      }

                  }



		}
	    }
	}
    }

  if ( b_showCorners )
    {
      contours = figure.getContours();
      for ( Enumeration enumeration = contours.elements(); enumeration.hasMoreElements(); )
	{
	  MCCCCurveArray mcccca = (MCCCCurveArray) enumeration.nextElement();
	  IntVector indices = CurveStructure.Corners( mcccca, true );
	  CurveArray curve = mcccca.toCurveArray();

	  for ( int i = 0; i < indices.size(); i++ )
	    {
	      int i_index = indices.elementAt( i );
	      Point point = curve.getIthPoint( i_index );
	      dl_viewed.add( point );
	      pane.addItemMaybeSelect( point, false );
	      pane.replaceFlags( point, 512L, sm_l_magenta );
	    }

	}
    }

  Vector spines = figure.getSpines();
  if ( spines != null )
    {
      for ( Enumeration enumeration = spines.elements(); enumeration.hasMoreElements(); )
	{
	  CurveArray aCurveArray = (CurveArray) enumeration.nextElement();
	  dl_viewed.add( aCurveArray );
	  pane.addItemMaybeSelect( aCurveArray, false );
	  pane.replaceFlags( aCurveArray,
					     64L, sm_l_green );
	}
    }

  Vector junctions = figure.getJunctions();
  if ( junctions != null )
    {
      for ( Enumeration enumeration = junctions.elements(); enumeration.hasMoreElements(); )
	{
	  Junction aJunction = (Junction) enumeration.nextElement();
	  Point aJunctionPoint = aJunction.getPoint();
	  dl_viewed.add( aJunctionPoint );
	  pane.addItemMaybeSelect( aJunctionPoint, false );
	  pane.replaceFlags( aJunctionPoint,
					     512L, sm_l_blue );
	}
    }

  Vector ends = figure.getEndJunctions();
  if ( ends != null )
    {
      for ( Enumeration enumeration = ends.elements(); enumeration.hasMoreElements(); )
	{
	  Junction aEnd = (Junction )enumeration.nextElement();
	  Point aEndPoint = aEnd.getPoint();
	  dl_viewed.add( aEndPoint );
	  pane.addItemMaybeSelect( aEndPoint, false );
	  pane.replaceFlags( aEndPoint,
					     512L, sm_l_cyan );
	}
    }

  if ( b_inspect ) pane.showObject(figure);

  if ( b_repaint )
    {
      ( ( Component ) pane ).repaint();
    }

  return dl_viewed;
}

/**
 * Simple temporary stopper , useful for debugging. usage:
 * To stop 300 milliseconds:
 * <PRE>
 *   Util.sleep(300);
 * </PRE>
 **/

public static void sleep( long l_msec )
{
  try {
    Thread.sleep(l_msec);
  } catch ( InterruptedException e ) {
    // ignored
  }
}


/**
 * Copy image from ulx = 0, uly = 0, width, height
 * @param img java.awt.Image
 * @param i_width int
 * @param i_height int
 * @return java.awt.Image
 **/

public static java.awt.Image CopyAwtImage(java.awt.Image img,
					  int i_width, int i_height)
{
  return CopyAwtImage(img, 0, 0, i_width, i_height);
}

/**
 * Copy image from ulx, uly, width, height
 * @param img java.awt.Image
 * @param i_ulx int
 * @param i_uly int
 * @param i_width int
 * @param i_height int
 * @return java.awt.Image
 **/

public static java.awt.Image CopyAwtImage(java.awt.Image img,
                                          int i_ulx, int i_uly,
                                          int i_width, int i_height)
{

  int[] i_pixels = new int[i_width*i_height];
  PixelGrabber grabber = new PixelGrabber(img, i_ulx, i_uly, i_width, i_height, 
					  i_pixels, 0, i_width);
  try {
    grabber.grabPixels();
  }
  catch(InterruptedException e) {
    Logger.log("interrupted waiting for pixels!");
    return null;
  }
  if ((grabber.status() & ImageObserver.ABORT) != 0) {
    Logger.log("image fetch aborted or errored");
    return null;
  }

  MemoryImageSource miSource = new MemoryImageSource(i_width, i_height, 
		ColorModel.getRGBdefault(), i_pixels, 0, i_width);
  Image imgReturn = Toolkit.getDefaultToolkit().createImage(miSource);

  MediaTracker tracker = new MediaTracker(Bitmap.getComponent());
  tracker.addImage(imgReturn,0);
  try { tracker.waitForID(0); }
  catch (InterruptedException e){}

  return imgReturn;
}

/**
 * Load, return and exit tracker on image at filename
 *
 * @return java.awt.Image - may be null
 * @param filename String 
 **/
public static java.awt.Image loadAwtImage(String filename)
{
  Image image = null;
  if (haveJAI()) {
    image = ImageFiles.readImage( filename );
    if (image != null)
      return image;
  }

  try {
    if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
      BMPDecoder bmp = new BMPDecoder();
      bmp.setFilename( filename );
      bmp.triggerAction();
      image = bmp.getImage();
    } else if (filename.endsWith(".pcx") || filename.endsWith(".PCX")) {
      PCXDecoder pcx = new PCXDecoder();
      pcx.setFilename( filename );
      pcx.triggerAction();
      image = pcx.getImage();
    } else if (filename.endsWith(".png") || filename.endsWith(".PNG")) {
      PNGDecoder png = new PNGDecoder();
      png.setFilename( filename );
      png.triggerAction();
      image = png.getImage();
    } else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
      GIFDecoder gif = new GIFDecoder();
      gif.setFilename( filename );
      gif.triggerAction();
      image = gif.getImage();
    } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) {
      JPGDecoder jpg = new JPGDecoder();
      jpg.setFilename( filename );
      jpg.triggerAction();
      image = jpg.getImage();
    } else if (filename.endsWith(".tif") || filename.endsWith(".TIF")) {
      image = readTiffImageFromFile( filename );
    }
    if( image != null ){

      /* wait for entire image to load */
      MediaTracker tracker = new MediaTracker(Bitmap.getComponent());

      tracker.addImage(image,0);
      try { tracker.waitForID(0); }
      catch (InterruptedException e) {}
    }
  }
  catch ( Exception e ) {
    Logger.log("Warning: Got " + e + "During Util.loadAwtImage");
    return null;
  }

  return image;

} // Util.loadAwtImage


/**
 * Write out image to filename
 *
 * @param filename String 
 * @param image java.awt.Image
 **/

public static void saveAwtImage(String filename, java.awt.Image image)
{
  if ( image == null )
    throw new RuntimeException("null image passed to Util.saveAwtImage"); 

  // attempt to use JAI if it is present

  if (haveJAI() && ImageFiles.writeImage(image, filename))
      return;

  if (filename.endsWith(".png") || filename.endsWith(".PNG")) {
    PNGEncoder png = new PNGEncoder();
    png.setImage(image);
    png.setFilename( filename );
    png.triggerAction();
  } else if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
    BMPEncoder bmp = new BMPEncoder();
    bmp.setImage(image);
    bmp.setFilename( filename );
    bmp.triggerAction();
  } else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
    PixelBitmap aci2_image = new PixelBitmap(image);
    aci2_image.restoreWhitePixels();
    aci2_image.getRow(256);
    ImageProducer producer = aci2_image.getJavaImage();
    Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);
    writeNormalGIF(awt_image,  filename);
  } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) {
    JPGEncoder jpg = new JPGEncoder();
    jpg.setImage(image);
    jpg.setFilename( filename );
    jpg.setQuality( 75 );
    jpg.triggerAction();
  } else if (filename.endsWith(".pcx") || filename.endsWith(".PCX")) {
    PCXEncoder pcx = new PCXEncoder();
    pcx.setImage(image);
    pcx.setMode( 2 );
    pcx.setFilename( filename );
    pcx.triggerAction();
  } else {
    throw new RuntimeException("Unknown file type in Util.saveAwtImage");
  }

} // Util.saveAwtImage


/**
 * Scans l_mask field and extracts elements in associated String array
 * Computes if up to 64 values
 **/

public static String[] extractNames(long l_mask, String[] strings) {

  // 1. Loop through bits of integer and count number of nonzero bits
  int i_size = 0;

  long l_walker = 1L;
  for ( int i = 0; ( i < strings.length) && ( i < 64); i++ ) {
    if ( ( l_walker & l_mask ) != 0L ) {
      i_size++;
    }
    l_walker <<= 1;
  }

  // 2. Make array of that size
  String[] str_return = new String[i_size];

  // 3. Assign non-zero bits to resultant array by looking up index in string list containing all possibilities
  int i_returnIndex = 0;
  l_walker = 1L;
  for ( int i = 0; ( i < strings.length ) && ( i < 64 ) ; i++ ) {
    if ( ( l_walker & l_mask ) != 0L ) {
      str_return[i_returnIndex] = strings[i];
      i_returnIndex++;
    }
    l_walker <<= 1;
  }

  return str_return;
} // extractNames


/**
 * Check that file exists to read.
 * @return true if file name exists and is readable.
 * @param str_filename String
 */

public static boolean readableFileExists(String str_filename)
{
  File aFile = new File( str_filename );
  return   aFile.exists() 
           && aFile.isFile()
           && aFile.canRead();
}


/**
 * Check that dir exists to write to.
 * @return true if dir exists and is writeable.
 * @param str_filename String
 */

public static boolean writeableDirExists(String str_filename)
{
  File aFile = new File( str_filename );
  return   aFile.exists() 
           && (! aFile.isFile())
           && aFile.canWrite();
}


/**
 * Check that dir exists to read.
 * @return true if dir exists and is readable.
 * @param str_filename String
 */

public static boolean readableDirExists(String str_filename)
{
  File aFile = new File( str_filename );
  return   aFile.exists() 
           && (! aFile.isFile())
           && aFile.canRead();
}


//////
//
//	ScanScribe web page output methods
//
/////


public static int scanscribe_html_output_version_number = 1;

/**
 * Writes objects as html
 * The resulting index.html should be kept in the same
 * file directory that is created to store it.
 */

public static boolean writeObjectsAsHTML(String str_dir_pathname, DList object_list)
{
  int image_count = 1;	// image files are named img1, img2, ...

			// make directory with index.html in it

  File dir_pathname_file = new File(str_dir_pathname);
  boolean b_made_dir;
  try {
    b_made_dir = dir_pathname_file.mkdir();

    if (!b_made_dir) {
      Logger.log("unable to create subdirectory " + str_dir_pathname);
      return false;
    }
  }
  catch (Exception e) {
    Logger.log("Exception 1: " + e.getMessage());
    return false;
  }

			// open a file called index.html in that directory
  String index_html_filename = new String(str_dir_pathname + "/" + "index.html");
  File html_file = new File(index_html_filename);
  FileWriter html_file_writer;
  BufferedWriter html_buffered_file_writer;
  PrintWriter html_pw;
  try {
    html_file_writer = new FileWriter(html_file);
    html_buffered_file_writer = new BufferedWriter(html_file_writer);
    html_pw = new PrintWriter(html_buffered_file_writer);
  }
  catch (Exception e) {
    Logger.log("unable to open html file writer for " + index_html_filename + " : " + e.getMessage());
    return false;
  }

			// write out header line for document
  html_pw.println("<HTML>");
  html_pw.println(new String ("<!-- PARC ScanScribe HTML Output Version " + scanscribe_html_output_version_number
                              + "-->"));
  html_pw.println(new String("<!-- This index.html file represents the layout of the document image,"
                             + str_dir_pathname + "."));
  html_pw.println(new String("This index.html file and the accompanying image files should be kept"));
  html_pw.println(new String("together in the same file directory."));
  html_pw.println("-->");
  html_pw.println("<BODY bgcolor=\"ffffff\" text= \"000000\" link= \"0000ff\" vlink= \"800080\" alink=\"ff0000\">");

			// write out the remaining lines related to individual objects


  for (Enumeration iterator = object_list.elements(); iterator.hasMoreElements();) {
    Node2 ppdroot = (Node2) iterator.nextElement();
    if (ppdroot instanceof TextStringBitmapObject) {
      TextStringBitmapObject tsbo = (TextStringBitmapObject) ppdroot;

      Bitmap bitmap = tsbo.getBitmap();
      int x_loc = (int) FloatMath.round(bitmap.getX());
      int y_loc = (int) FloatMath.round(bitmap.getY());
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      StyledText attxt = tsbo.getStyle();
      String font_family= mapFontNameForHtml(attxt.getFontFamily());
      int font_size = attxt.getFontSize();
      String font_color = ColorTable.nameForRgb( attxt.getColor() );

      String text_string = attxt.text;
      String hyperlink_text_string = TextToken.findPrimaryText(tsbo);
      String text_tag_string = TextToken.findSecondaryText(tsbo);

      String image_html_ref_string;

      if (text_tag_string != null) {	// designed for scanscribe remote browsing
        image_html_ref_string = new String ("<SCANSCRIBE_TEXT_TAG value = \"" + text_tag_string + "\">");
        html_pw.println(image_html_ref_string);
      }

			// write out block of text

      image_html_ref_string = new String("<div STYLE=\"position:absolute;TOP:" + y_loc + "px;LEFT:"
                                         + x_loc + "px;WIDTH:" + ((int)(width*1.5f)) + "px;");
      html_pw.println(image_html_ref_string);
      image_html_ref_string = new String(" font-family: " + font_family
                                         + "; font-size: " + font_size
                                         + "; color: " + font_color + ";\">");
      html_pw.println(image_html_ref_string);

			// write out hyperlink (if any)

      if (hyperlink_text_string != null) {
        image_html_ref_string = new String("<A HREF =\"" + hyperlink_text_string + "\">");
        html_pw.println(image_html_ref_string);
      }

			// write out text

      pourStringIntoPrintWriterAsHtml(text_string, html_pw);

			// close any previous hyperlink

      if (hyperlink_text_string != null) {
        image_html_ref_string = new String("</A>");
        html_pw.println(image_html_ref_string);
      }

			// end of text block

      image_html_ref_string = new String("</div>");
      html_pw.println(image_html_ref_string);
    } else if (ppdroot instanceof BitmapObject) {

      BitmapObject bo = (BitmapObject) ppdroot;
      Bitmap bitmap = bo.getBitmap();
      int x_loc = (int) FloatMath.round(bitmap.getX());
      int y_loc = (int) FloatMath.round(bitmap.getY());
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      String hyperlink_text_string = TextToken.findPrimaryText(bo);
      String text_tag_string = TextToken.findSecondaryText(bo);

      if (bitmap.getMode() == 2) {	// output as jpg

        java.awt.Image awt_image = bitmap.getAwtImage();
        String image_filename = new String("img" + image_count + ".jpg");
        String image_pathname = new String(str_dir_pathname + "/" + image_filename);
        image_count++;

				// write out image as jpg

        JPGEncoder jpg = new JPGEncoder();
        jpg.setImage(awt_image);
        jpg.setFilename( image_pathname );
        jpg.triggerAction();

				// text tag if any

        if (text_tag_string != null) {	// designed for scanscribe remote browsing
          String image_html_ref_string = new String ("<SCANSCRIBE_TEXT_TAG value = \"" + text_tag_string + "\">");
          html_pw.println(image_html_ref_string);
        }

				// hyperlink if any

        if (hyperlink_text_string != null) {
          String image_html_ref_string = new String("<A HREF =\"" + hyperlink_text_string + "\">");
          html_pw.println(image_html_ref_string);
        }

				// output image link

        String image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:" + y_loc
                                                  + "px;LEFT:" + x_loc + "px;WIDTH:" + width + "px;HEIGHT:" + height
                                                  + "px\" src = \""
                                                  + image_filename + "\" border=\"0\">");
        html_pw.println(image_html_ref_string);

				// close any hyperlink if needed

        if (hyperlink_text_string != null) {
          image_html_ref_string= new String("</A>");
          html_pw.println(image_html_ref_string);
        }
      } else {				// only color images are written out as gif
        jigl.image.Image jigl_image = bitmap.getJiglImage();
        if (!(jigl_image instanceof PixelBitmap)) {
          Logger.log("Cannot write out non-color images at this time");
          continue;
        }

				// write out image as gif

        PixelBitmap aci2_image = (PixelBitmap) jigl_image;
        aci2_image.getRow(256);
        ImageProducer producer = aci2_image.getJavaImage();
        Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);

        String image_filename = new String("img" + image_count + ".gif");
        String image_pathname = new String(str_dir_pathname + "/" + image_filename);
        image_count++;
        writeNormalGIF(awt_image,  image_pathname);

				// hyperlink if any

        if (hyperlink_text_string != null) {
          String image_html_ref_string = new String("<A HREF =\"" + hyperlink_text_string + "\">");
          html_pw.println(image_html_ref_string);
        }

				// output image link

        String image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:" + y_loc
                                                  + "px;LEFT:" + x_loc + "px;WIDTH:" + width + "px;HEIGHT:" + height
                                                  + "px\" src = \""
                                                  + image_filename + "\" border=\"0\">");
        html_pw.println(image_html_ref_string);

				// close any hyperlink if needed

        if (hyperlink_text_string != null) {
          image_html_ref_string= new String("</A>");
          html_pw.println(image_html_ref_string);
        }
      }


    } else if (ppdroot instanceof PenStroke) {
      PenStroke ps = (PenStroke) ppdroot;

      Bitmap bitmap = Bitmap.createAndRenderPathIntoColorBitmap(ps.getPath(), ps.getColor().getRGB());
      int x_loc = (int) FloatMath.round(bitmap.getX());
      int y_loc = (int) FloatMath.round(bitmap.getY());
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      String hyperlink_text_string = TextToken.findPrimaryText(ps);
      String text_tag_string = TextToken.findSecondaryText(ps);

      PixelBitmap aci2_image = (PixelBitmap) bitmap.getJiglImage();
      ImageProducer producer = aci2_image.getJavaImage();
      Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);

      String image_filename = new String("img" + image_count + ".gif");
      String image_pathname = new String(str_dir_pathname + "/" + image_filename);
      image_count++;
      writeNormalGIF(awt_image,  image_pathname);

			// hyperlink if any

      if (hyperlink_text_string != null) {
        String image_html_ref_string = new String("<A HREF =\"" + hyperlink_text_string + "\">");
        html_pw.println(image_html_ref_string);
      }

			// output image link

      String image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:" + y_loc
                                                + "px;LEFT:" + x_loc + "px;WIDTH:" + width + "px;HEIGHT:" + height
                                                + "px\" src = \""
                                                + image_filename + "\" border=\"0\">");
      html_pw.println(image_html_ref_string);

			// close any hyperlink if needed

      if (hyperlink_text_string != null) {
        image_html_ref_string= new String("</A>");
        html_pw.println(image_html_ref_string);
      }


    }
  }

			// close and release file

  html_pw.println("</BODY>");
  html_pw.println("</HTML>");
  html_pw.flush();
  try {
    html_pw.close();
    html_buffered_file_writer.close();
    html_file_writer.close();
  }
  catch (Exception e) {
    Logger.log("Exception 2 in closing files: " + e.getMessage());
    return false;
  }

  
  return true;

}

public static final int smf_i_USER_OTHER        = 0;
public static final int smf_i_USER_FLEET        = 1;
public static final int smf_i_USER_LARNER       = 2;
public static final int smf_i_USER_MAHONEY      = 3;
public static final int smf_i_USER_SAUND        = 4;
public static final int smf_i_USER_LANK         = 5;

/**
 * Writes text_string line by line, each line followed by a <br> tag.
 **/

public static void pourStringIntoPrintWriterAsHtml(String text_string, PrintWriter html_pw)
{
  int from_index;
  int to_index;
  int string_length = text_string.length();
  for (from_index = 0; from_index < string_length; from_index = to_index+1) {
    to_index = text_string.indexOf('\n', from_index);
    if (to_index < 0) {
      to_index = string_length;
    }

    String substring = text_string.substring(from_index, to_index);
    String html_string = new String(escapeHtml(substring) + "<br>");
    html_pw.println(html_string);
  }
}

/**
 * Escapes the characters that have a meaning in html text.
 **/

private static String escapeHtml(String str)
{
  StringBuffer buffer = new StringBuffer(str.length());
  for (int i = 0; i < str.length(); i++) {
    char c = str.charAt(i);
    switch (c) {
    case '&': buffer.append("&amp;");
      break;
    case '<': buffer.append("&lt;");
      break;
    case '>': buffer.append("&gt;");
      break;
    default: buffer.append(c);
      break;
    }
  }
  return buffer.toString();
}

public static String mapFontNameForHtml(String scanscribe_font_name)
{
  if (scanscribe_font_name.equals("Dialog")) {
    return "Helvetica";
  } else if (scanscribe_font_name.equals("SansSerif")) {
    return "Helvetica";
  } else if (scanscribe_font_name.equals("Helvetica")) {
    return "Helvetica";
  } else if (scanscribe_font_name.equals("Serif")) {
    return "TimesRoman";
  } else if (scanscribe_font_name.equals("TimesRoman")) {
    return "TimesRoman";
  } else if (scanscribe_font_name.equals("DialogInput")) {
    return "Courier";
  } else if (scanscribe_font_name.equals("Monospaced")) {
    return "Courier";
  } else if (scanscribe_font_name.equals("Courier")) {
    return "Courier";
  }

  return "TimesRoman";				// default is times
}


public static void writeNormalGIF(java.awt.Image img,  String pathname )
{
  try {
    // create a File specification to associate with the file system
    File   output_file = new File(pathname);

    // create a file writer
    FileOutputStream file_output_stream = new FileOutputStream(output_file);
    try {
      // create the encoder and write out the image
      Gif89EncoderPPD gifenc = new Gif89EncoderPPD(img);
      gifenc.setComments("ScanScribe gif output");
      gifenc.getFrameAt(0).setInterlaced(false);
      gifenc.encode(file_output_stream);
    } finally {
      // close the file stream
      file_output_stream.close();
    }
  }
  catch (Exception e) {
    Logger.log("Unable to write gif file to " + pathname + ":  " + e.getMessage());
  }
}


public static Image readTiffImageFromFile(String filename)
{

  Image image = null;
  Tiff tiff = new Tiff();
  FileInputStream file_input_stream;
  try {
    file_input_stream = new FileInputStream(filename);
  }
  catch (Exception e) {
    Logger.log("Unable to open file " + filename + " exception: " +  e.getMessage());
    return null;
  }

  try {
    tiff.readInputStream( file_input_stream);
  }
  catch (Exception e) {
    Logger.log("error reading FileInputStream for filename: " + filename + " exception: " + e.getMessage());
  }

  try {
    file_input_stream.close();
  }
  catch (IOException e) {
    Logger.log("error closing FileInputStream for filename: " + filename + " exception: " + e.getMessage());
  }

  int page_count = tiff.getPageCount();
  if (page_count < 1) {
    Logger.log("opened tiff image " + filename + " but found page count " + page_count);
  } else {
    image = tiff.getImage(0);
  }

  return image;

}

public void intToColor(int int_value) {

  int a = (int_value & ~0x0FFFFFF) >>> 24;
  int r = (int_value & 0x0FF0000) >> 16;
  int g = (int_value & 0x0000FF00) >> 8;
  int b = int_value & 0x0000000FF;

  Logger.log("a: " + a + " r: " + r + " g: " + g + " b: " + b);
}


////////////////
//
// Determination of user
//
//////////////

public static int sm_i_user = getUserNumber(); //< determined at class load

public static int getUserNumber() {
  String str_userName = System.getProperty("user.name");

  return
    str_userName.equalsIgnoreCase("Ashford")   ? smf_i_USER_FLEET
    : str_userName.equalsIgnoreCase("Brightwell")  ? smf_i_USER_LARNER
    : str_userName.equalsIgnoreCase("Corbin")   ? smf_i_USER_LANK
    : str_userName.equalsIgnoreCase("Dunmore") ? smf_i_USER_MAHONEY
    : str_userName.equalsIgnoreCase("Everly")   ? smf_i_USER_SAUND : smf_i_USER_OTHER;
}

public static boolean isUserFleet()   { return  sm_i_user == smf_i_USER_FLEET  ; }
public static boolean isUserLank()    { return  sm_i_user == smf_i_USER_LANK   ; }
public static boolean isUserLarner()  { return  sm_i_user == smf_i_USER_LARNER ; }
public static boolean isUserMahoney() { return  sm_i_user == smf_i_USER_MAHONEY ; }
public static boolean isUserSaund()   { return  sm_i_user == smf_i_USER_SAUND  ; }
public static boolean isUserOther()   { return  sm_i_user == smf_i_USER_OTHER  ; }


public static String  sm_str_javaVersion      = System.getProperty("java.version");
public static int     sm_i_javaMajorVersion   = getJavaMajorVersion();
public static int     sm_i_javaMinorVersion   = getJavaMinorVersion();
public static Object  sm_tempObject;

protected static Frame             sm_createImageFrame;
protected static boolean           sm_b_haveJAI;
private   static GregorianCalendar sm_start;
protected static FileFilter        sm_directoryTreeFilter;

static {
  // JAI is used only if both of its classes can be found
  sm_b_haveJAI = true;
  try {
    Class.forName("javax.media.jai.JAI");
    Class.forName("com.sun.media.jai.codec.ImageCodec");
  } catch (ClassNotFoundException e) {
    sm_b_haveJAI = false;
  }
  sm_start = new GregorianCalendar();
  sm_directoryTreeFilter = new ExtensionFileFilter();
}

/**
 * Get the complete version string
 **/

public static String getJavaVersion() {
  return sm_str_javaVersion;
}

/**
 * Returns true if s is the first portion of the java version string
 **/

public static boolean isJavaVersion( String str_version ) {
  return  sm_str_javaVersion.startsWith( str_version );
}

/**
 * Returns true if java version is 1.4 or greater.
 * Useful to control behvior depending on the 1.3/1.4 features.
 **/

public static boolean isJavaVersionAtLeast14() {
  return sm_i_javaMajorVersion > 1 || (sm_i_javaMajorVersion == 1 && sm_i_javaMinorVersion >= 4);
}

/**
 * Get the major version number.
 **/

public static int getJavaMajorVersion() {
  String str_javaVersion = System.getProperty("java.version");
  int i_firstPeriod = str_javaVersion.indexOf('.');
  return Integer.decode( i_firstPeriod < 0 ? str_javaVersion : str_javaVersion.substring( 0, i_firstPeriod ) );
}

/**
 * Get the minor version number
 **/

public static int getJavaMinorVersion() {
  String str_javaVersion = System.getProperty("java.version");
  int i_firstPeriodPlusOne = str_javaVersion.indexOf('.') + 1;
  if ( i_firstPeriodPlusOne == 0 ) return 0;
  return Integer.decode( str_javaVersion.substring( i_firstPeriodPlusOne, 
						    str_javaVersion.indexOf('.',i_firstPeriodPlusOne) ) );
}


//////////////////
//
// Thread priority. 
//
////////////

/**
 * Max out with current thread priority with its thread group. Return initial priority
 * so that it can be reset when done.
 * @return int
 **/

public static int maxOutThisThreadPriority() {
  Thread thisThread = Thread.currentThread();
  int i_currentPriority = thisThread.getPriority();
  int i_maxPriority = thisThread.getThreadGroup().getMaxPriority();
  thisThread.setPriority(i_maxPriority);

  return i_currentPriority;
}

/**
 * Sets priority for current thread. 
 * @param i_priority int
 **/

public static void setThisThreadPriority( int i_priority ) {
  Thread.currentThread().setPriority(i_priority);
}

/**
 * get distinct array of colors
 * @param i_n int
 * @return Color[]
 **/

public static Color[] getDistinctColors(int i_n) {

  float f_hue = 0.0f;
  float f_hueInc = 1.0f/i_n;

  Color[] col_return = new Color[i_n];
  for ( int i = 0; i < i_n; i++) {
    col_return[i] = Color.getHSBColor( f_hue, 1.0f, 1.0f);
    f_hue += f_hueInc;
  }
  return col_return;
}

/**
 * Returns true if i_value is within i_epsilon of i_target.
 **/

public static boolean withinEpsilon(int i_value, int i_target, int i_epsilon) {
  return Math.abs(i_value-i_target) <= i_epsilon;
}


/**
 * @return The Static Object
 **/

public static Object getStaticObject() {
  return sm_tempObject;
}

/**
 * @param obj the object
 **/

public static void setStaticObject( Object obj ) {
  sm_tempObject = obj;
}


/**
 * Starts the file given by str_filename in a Windows Application
 * @param str_filename String
 * @return 0 for completion, -1 for not found, -2 for exception
 **/

public static int showFileInWindowsApp( String str_filename ) {
  try {
     URL url = ClassLoader.getSystemResource(str_filename);
     if (url==null) {
        Logger.log("URL NULL");

        return -1;
     }
     String urlstr=url.toString();
     Logger.log(urlstr);

     String path;
     if (urlstr.startsWith("systemresource:")) {
        path = urlstr.substring(15, urlstr.length());
     } else {
        path = urlstr;
     }

     if (path.startsWith("file:/")) {
        path = path.substring(6);
     } else if (path.startsWith("/FILE")) {
       path = path.substring(5);
     }

     int i_plusloc = path.indexOf("/+/");
     if (i_plusloc != -1)
       path = path.substring(0, i_plusloc) + path.substring(i_plusloc+3);

     path = path.replace('\\', '/');

     // decode encoded spaces
     path = Util.stringReplaceAll(path, "%20", " ");

     Logger.log(path);

     // open the file with its associated application
     Runtime.getRuntime().exec("cmd /c \"" + path + "\"");

     return 0;
  } catch( Exception e ) {
     Logger.log("Could not exec help command.");
     Logger.log(e.toString());

     return -2;
  }
} // showFileInWindowsApp



/**
 * Starts the file given by str_filename in Windows or Mac Application
 * @param str_filename String
 * @return 0 for completion, -1 for not found, -2 for exception
 **/

public static int showFileInWindowsOrMacApp( String str_filename ) {
  try {
     URL url = ClassLoader.getSystemResource(str_filename);
     if (url==null) {
        Logger.log("URL NULL");

        return -1;
     }
     String urlstr=url.toString();
     Logger.log(urlstr);

     String path;
     if (urlstr.startsWith("systemresource:")) {
        path = urlstr.substring(15, urlstr.length());
     } else {
        path = urlstr;
     }

     if (path.startsWith("file:/")) {
        path = path.substring(6);
     } else if (path.startsWith("/FILE")) {
       path = path.substring(5);
     }

     int i_plusloc = path.indexOf("/+/");
     if (i_plusloc != -1)
       path = path.substring(0, i_plusloc) + path.substring(i_plusloc+3);

     path = path.replace('\\', '/');

     // decode encoded spaces
     path = Util.stringReplaceAll(path, "%20", " ");

     Logger.log("path is: " + path);

     String os_name = System.getProperty("os.name");
     if (os_name.startsWith("Windows")) {
       Logger.log("execing for Windows");
       Runtime.getRuntime().exec("cmd /c \"" + path + "\"");
     } else if (os_name.startsWith("Mac")) {
       Logger.log("execing for Mac");
       Runtime.getRuntime().exec(new String[] { "open", path.startsWith("/") ? path : "/" + path });
     } else {
       Logger.log("Don't know how to launch application for " + path + " on OS " + os_name);
     }

     return 0;
  } catch( Exception e ) {
     Logger.log("Could not exec help command.");
     Logger.log(e.toString());

     return -2;
  }
} // showFileInWindowsOrMacApp




/**
 * Replace substrings
 **/

public static String stringReplaceAll(String origString, String subString, String replacement) {
  int subLength    = subString.length();
  int i_index      = 0;
  int i_origLength = origString.length();
  int i_nextIndex; 
  String strReturn = new String();

  while ( i_index < i_origLength ) {
    i_nextIndex = origString.indexOf(subString, i_index);
    if ( i_nextIndex == -1 ) {
      strReturn += origString.substring(i_index);
      return strReturn;
    }
    strReturn += origString.substring(i_index,i_nextIndex) + replacement;
    i_index = i_nextIndex + subLength;
  }
  return strReturn;
}


/**
 * invokes the appropriate java compiler, jvc for a Microsoft VM and javac otherwise
 * @param str_srcFile String
 * @param b_debug boolean
 * @param str_destDir String - may be null
 * @return return value from exec of compilation (0 for success)
 **/

public static int compile(String str_srcFile, boolean b_debug, String str_destDir) {

  String str_debug = "";
  String str_dest  = "";
  String str_compiler;
  
  if ( System.getProperty("java.vendor").startsWith("Microsoft") ) {
    str_compiler = "jvc";

    if ( b_debug ) str_debug = "/g";
    if ( str_destDir != null ) str_dest = "/d \"" + str_destDir + "\"";
  } else{
    str_compiler = "javac";

    if ( b_debug ) str_debug = "-g";
    if ( str_destDir != null ) str_dest = System.getProperty("os.name").startsWith("Windows") ? "-d \"" + str_destDir + "\"" : "-d " + str_destDir;
  }

  try {
    // run the compile process seated in a runtime
    String str_command = str_compiler + " " + str_debug + " " + str_dest + " " + str_srcFile;
    Logger.log(str_command);

    Process theProcess = Runtime.getRuntime().exec(str_command);
      
    InputStream compilerErrorOutput = theProcess.getErrorStream();

    byte[] by_buffer = new byte[128];
    byte[] by_clearer = new byte[128];

    // read and parrot the error messages
    while ( compilerErrorOutput.read(by_buffer) != -1 ) {
      Logger.write( new String(by_buffer) );

				    // write zeros into by_buffer - the
				    // clearer has all zeros
      System.arraycopy( by_clearer, 0, by_buffer, 0, 128 );
    }

    int i_exitValue = theProcess.waitFor();

    return i_exitValue;

  } catch (SecurityException e ) {
    Logger.log("exec compiler SecurityException");
    Logger.log(e.toString());

    return -111;
  } catch (IOException e ) {
    Logger.log("exec compiler IOException");
    Logger.log(e.toString());

    return -222;
  } catch (InterruptedException e ) {
    Logger.log("exec compiler InterruptedException");
    Logger.log(e.toString());

    return -333;
  }
}


/**
 * Given a String className, resolved in the system class loader, returns
 * a default constructed instance, or null on failure.
 * @param str_className String
 * @return Object
 **/

public static Object getDefaultConstructedInstanceOf( String str_className ) {

  try {
    // acquire the class from the system class loader

    Class theClass = ClassLoader.getSystemClassLoader().loadClass( str_className );

    // acquire a constructor that takes no arguments for that class

    Constructor construct = theClass.getConstructor(new Class[] {});

    // construct a default instance using that constructor

    Object newInstance = construct.newInstance(new Object[] {});

    return newInstance;
  } catch (ClassNotFoundException e) {
    Logger.log("getDefaultConstructedInstanceOf got a ClassNotFoundException");
    Logger.log(e.toString());
  } catch (NoSuchMethodException e) {
    Logger.log("getDefaultConstructedInstanceOf got a NoSuchMethodException");
    Logger.log(e.toString());
  } catch (InstantiationException e) {
    Logger.log("getDefaultConstructedInstanceOf got an InstantiationException");
    Logger.log(e.toString());
  } catch (IllegalAccessException e) {
    Logger.log("getDefaultConstructedInstanceOf got an IllegalAccessException");
    Logger.log(e.toString());
  } catch (InvocationTargetException e) {
    Logger.log("getDefaultConstructedInstanceOf got an InvocationTargetException");
    Logger.log(e.toString());
    Logger.log(e.getTargetException().toString());
  }

  return null;
}


/**
 * Creates an offscreen image using a hidden frame created on first use.
 * @param i_width int
 * @param i_height int
 * @return java.awt.Image
 **/

public static java.awt.Image createOffscreenImage( int i_width, int i_height ) {
  if ( sm_createImageFrame == null ) {
    sm_createImageFrame = new Frame();
    sm_createImageFrame.addNotify();
  }
  return sm_createImageFrame.createImage( i_width, i_height );
}

/**
 * Requests the focus for comp later on the event dispatch thread.
 * @param comp JComponent
 **/

public static void requestFocusDeferred( JComponent comp ) {
  SwingUtilities.invokeLater( new FocusRequester( comp ) );
}

/**
 * @return true if the JAI classes are available
 **/

public static boolean haveJAI() {
  return sm_b_haveJAI;
}

/**
 * @return the time this class was loaded
 **/

public static GregorianCalendar getStart() {
  return sm_start;
}

public static FileFilter getDirectoryTreeFilter() {
  return sm_directoryTreeFilter;
}

public static void setDirectoryTreeFilter( FileFilter filter ) {
  sm_directoryTreeFilter = filter;
}


//////////////////
//
// Directory trees
//
////////////

/**
 * Describes the directory tree at str_root as nested vectors: the first element
 * is the directory, followed by vectors for subdirectories and then the files.
 * @param str_root String
 * @return Vector - null if not a readable directory or nothing was found
 **/

public static Vector directoryTreeAsVectors( String str_root ) {
  File aFile = new File( str_root );
  if ( aFile.canRead() && aFile.isDirectory() )
    return directoryTreeAsVectors( aFile );

  return null;
}

protected static Vector directoryTreeAsVectors( File aDirectory ) {
  File[] files = aDirectory.listFiles( sm_directoryTreeFilter );
  if ( files.length < 1 )
    return null;

  Vector v_returnFiles = new Vector( files.length + 1 );
  Vector v_returnDirs  = new Vector( files.length + 1 );
  v_returnDirs.add( aDirectory );

  int i_numFiles = files.length;
  for ( int i = 0; i < i_numFiles; i++ ) {
    File aFile = files[i];
    if ( aFile.canRead() ) {
      if ( aFile.isFile() ) {
        v_returnFiles.add( aFile );
      } else if ( aFile.isDirectory() ) {
        Vector v_toAdd = directoryTreeAsVectors( aFile );
        if ( v_toAdd != null )
          v_returnDirs.add( v_toAdd );
      }
    }
  }

  // subdirectories first, then files
  v_returnDirs.addAll( v_returnFiles );
  if ( v_returnDirs.size() > 1 )
    return v_returnDirs;

  return null;
}

/**
 * Builds a check tree for the directories named by the Strings in roots.
 * @param roots Vector
 * @return JCheckTree
 **/

public static JCheckTree directoryCheckTree( Vector roots ) {
  Vector v_roots = new Vector();
  v_roots.addElement( new File( "Root" ) );
  int i_numRoots = roots.size();
  for ( int i = 0; i < i_numRoots; i++ ) {
    Vector v_root = directoryTreeAsVectors( (String) roots.elementAt( i ) );
    if ( v_root != null ) v_roots.addElement( v_root );
  }

  CheckTreeNode root = directoryCheckTreeNodes( v_roots, null );
  JCheckTree tree = new JCheckTree( root );
  tree.setCellRenderer( new BasicTreeCellRenderer() );
  tree.setEditorRenderer( new BasicTreeCellRenderer() );
  ( (JTree) tree ).setRootVisible( true );
  ( (JTree) tree ).setShowsRootHandles( true );
  return tree;
}

/**
 * Builds a check tree for the directories named by the Strings in roots.
 * Files whose paths are keys in htcheckedFilenames are checked.
 * @param roots Vector
 * @param htcheckedFilenames Hashtable
 * @return JCheckTree
 **/

public static JCheckTree directoryCheckTree( Vector roots, Hashtable htcheckedFilenames ) {
  Vector v_roots = new Vector();
  v_roots.addElement( new File( "Root" ) );
  int i_numRoots = roots.size();
  for ( int i = 0; i < i_numRoots; i++ ) {
    Vector v_root = directoryTreeAsVectors( (String) roots.elementAt( i ) );
    if ( v_root != null ) v_roots.addElement( v_root );
  }

  CheckTreeNode root = directoryCheckTreeNodes( v_roots, htcheckedFilenames );
  JCheckTree tree = new JCheckTree( root );
  tree.setCellRenderer( new BasicTreeCellRenderer() );
  tree.setEditorRenderer( new BasicTreeCellRenderer() );
  ( (JTree) tree ).setRootVisible( true );
  ( (JTree) tree ).setShowsRootHandles( true );
  return tree;
}

/**
 * Builds a check tree for the directory str_root.
 * @param str_root String
 * @return JCheckTree
 **/

public static JCheckTree directoryCheckTree( String str_root ) {
  Vector v_description = directoryTreeAsVectors( str_root );
  if ( v_description == null ) {
    v_description = new Vector();
    v_description.addElement( new File( str_root ) );
  }
  CheckTreeNode root = directoryCheckTreeNodes( v_description, null );
  JCheckTree tree = new JCheckTree( root );
  tree.setCellRenderer( new BasicTreeCellRenderer() );
  tree.setEditorRenderer( new BasicTreeCellRenderer() );
  ( (JTree) tree ).setRootVisible( true );
  ( (JTree) tree ).setShowsRootHandles( true );
  return tree;
}

protected static CheckTreeNode directoryCheckTreeNodes( Vector v_description, Hashtable htcheckedFilenames ) {
  File aFile = (File) v_description.elementAt( 0 );
  BasicTreeNode tnode = BasicTreeNode.createFolder( aFile.getName() );
  tnode.setUserObject( aFile );
  CheckTreeNode node = new CheckTreeNode( tnode );

  int i_size = v_description.size();
  for ( int i = 1; i < i_size; i++ ) {
    Object obj = v_description.elementAt( i );
    CheckTreeNode childNode;
    if ( obj instanceof Vector ) {
      childNode = directoryCheckTreeNodes( (Vector) obj, htcheckedFilenames );
    } else {
      aFile = (File) obj;
      tnode = BasicTreeNode.createFile( aFile.getName() );
      childNode = new CheckTreeNode( tnode );
      if ( htcheckedFilenames != null && htcheckedFilenames.get( aFile.getPath() ) != null )
        childNode.setSelected( true );
      tnode.setUserObject( aFile );
    }
    ( (DefaultMutableTreeNode) node ).add( childNode );
  }
  return node;
}

/**
 * Shows a modal dialog with a check tree of str_root and returns the checked files.
 * @param str_title String
 * @param str_root String
 * @return Vector of File
 **/

public static Vector showDirectoryCheckTree( String str_title, String str_root ) {
  JDialog dialog = new JDialog( (Frame) null, str_title, true );
  Container cont = dialog.getContentPane();
  JCheckTree tree = directoryCheckTree( str_root );
  cont.setLayout( new GridLayout( 1, 1 ) );
  cont.add( new JScrollPane( tree ) );
  dialog.setSize( 200, 400 );
  dialog.show();
  return selectionsInDirectoryCheckTree( tree );
}

/**
 * Shows a modal dialog with a check tree of roots and returns the checked files.
 * @param str_title String
 * @param roots Vector
 * @return Vector of File
 **/

public static Vector showDirectoryCheckTree( String str_title, Vector roots ) {
  JDialog dialog = new JDialog( (Frame) null, str_title, true );
  Container cont = dialog.getContentPane();
  JCheckTree tree = directoryCheckTree( roots );
  cont.setLayout( new GridLayout( 1, 1 ) );
  cont.add( new JScrollPane( tree ) );
  dialog.setSize( 200, 400 );
  dialog.show();
  return selectionsInDirectoryCheckTree( tree );
}

/**
 * Shows a modal dialog with tree and returns the checked files.
 * @param str_title String
 * @param tree JCheckTree
 * @return Vector of File
 **/

public static Vector showDirectoryCheckTree( String str_title, JCheckTree tree ) {
  JDialog dialog = new JDialog( (Frame) null, str_title, true );
  Container cont = dialog.getContentPane();
  cont.setLayout( new GridLayout( 1, 1 ) );
  cont.add( new JScrollPane( tree ) );
  int i_height = Math.min( 700, ( (JComponent) tree ).getHeight() );
  int i_width  = Math.min( 1000, ( (JComponent) tree ).getWidth() );
  dialog.setSize( i_width, i_height );
  dialog.show();
  return selectionsInDirectoryCheckTree( tree );
}

/**
 * Returns the files of the checked leaves in tree.
 * @param tree JCheckTree
 * @return Vector of File
 **/

public static Vector selectionsInDirectoryCheckTree( JCheckTree tree ) {
  Vector v_selections = new Vector();
  collectSelectionsInDirectoryCheckTreeNode( (CheckTreeNode) tree.getRoot(), v_selections );
  return v_selections;
}

protected static void collectSelectionsInDirectoryCheckTreeNode( CheckTreeNode node, Vector v_selections ) {
  int i_childCount = ( (DefaultMutableTreeNode) node ).getChildCount();
  if ( i_childCount == 0 ) {
    if ( node.isSelected() ) {
      File aFile = (File) ( (BasicTreeNode) ( (DefaultMutableTreeNode) node ).getUserObject() ).getUserObject();
      v_selections.add( aFile );
    }
    return;
  }
  for ( int i = 0; i < i_childCount; i++ )
    collectSelectionsInDirectoryCheckTreeNode( (CheckTreeNode) ( (DefaultMutableTreeNode) node ).getChildAt( i ),
                                               v_selections );
}

}
