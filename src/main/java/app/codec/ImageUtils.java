/*
 * Static helpers in five groups: timing, randomness, image files, int arrays and Vector lists, and
 * strings. The timers keep start times on two class-wide stacks, so each logElapsed or popElapsed
 * must follow a matching push on the same stack, and calls nest in last-in, first-out order.
 * Images are decoded by a decoder picked from the path's ending. The caller then blocks on a
 * MediaTracker bound to the shared imageObserver until loading ends. Many loops branch on
 * debugMode into a while form and a for form that do the same work. The object sorts are
 * quicksorts that take an ItemOrder.
 */
package app.codec;

import com.iba.imageconversion.BMPDecoder;
import com.iba.imageconversion.GIFDecoder;
import com.iba.imageconversion.JPGDecoder;
import com.iba.imageconversion.PCXDecoder;
import com.iba.imageconversion.PNGDecoder;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;

public class ImageUtils 
{
	
	//
	// Performance counters and timing utilities
	//

	static Stack startStamps = new Stack();
	/**
	 * When true, logElapsed still builds and returns its text but does not pass it to Logger.
	 */
	static boolean silent = false;
	/**
	 * Kept apart from startStamps, so lap timing can interleave with start/log pairs without
	 * popping their stamps.
	 */
	static Stack lapStamps = new Stack();
	static int lastElapsed = 0;
	static int timeoutMillis = 500;
	static int batchSize = 100;
	
	/**
	 * Shared by every MediaTracker built here, including those in loadImageFile and waitForImage.
	 */
	public static ImageUpdateListener imageObserver = new ImageUpdateListener();
	public static final SizeOrder dataHelper = new SizeOrder();
	/**
	 * Only chooses which of two equivalent loop forms a method runs; results are the same either
	 * way.
	 */
	public static boolean debugMode;

	/**
	 * The path is never created itself, only its parent chain, so a file can be opened at that
	 * path afterwards.
	 */
	public static void createParentDirs( String filename ) 
	{
		File lParent = new File(filename);
		
		// Create all missing parent directories.
		
		String lParentPath = lParent.getParent();
		// A bare name such as "out.txt" has no parent, so there is nothing to create.
		if( lParentPath == null ) return;
		File lParentDir = new File(lParentPath);
		
		lParentDir.mkdirs();
		
	}
	
	/**
	 * Each push must be matched by exactly one later logElapsed call, including a null call that
	 * only discards the stamp.
	 */
	public static final synchronized void pushStartTime() 
	{
		startStamps.push( new Long( System.currentTimeMillis()));
	}
	
	/**
	 * factor divides the elapsed milliseconds: 2500 ms with factor 1000 gives 2, since the long
	 * difference is cast to int before the integer division.
	 */
	public static final synchronized String logElapsed( String msg, int factor )
	{
		// A null message still pops the stamp, so the stack stays balanced when a measurement is
		// abandoned.
		if( msg == null ) {
			
			startStamps.pop();
			
			return null;
			
		}
		
		// Pops the most recent stamp, so nested timings report their inner span first; an empty
		// stack throws EmptyStackException.
		int elapsed = 
			(int) (System.currentTimeMillis() - 
				((Long) startStamps.pop()).longValue()) / factor;
		
		String info = 
			new StringBuffer( msg ).append( decode( "" ) ).
				append( elapsed ).
				append( decode( "" ) ).toString();
		
		if( ! silent ) 
		{
			Logger.logMessage( info );
		}
		
		return info;
	}
	
	public static void setSilent( boolean b ) {
		silent = b;
	}
	
	public static boolean getSilent() {
		return silent;
	}
	
	public static final synchronized void pushLapTime() 
	{
		lapStamps.push( new Long( System.currentTimeMillis()));
	}

	/**
	 * The result is also stored in lastElapsed; the same cast-then-divide rule as logElapsed
	 * applies.
	 */
	public static final synchronized int popElapsed( int factor ) 
	{
		lastElapsed = (int) (System.currentTimeMillis() - 
				((Long) lapStamps.pop()).longValue()) / factor;
		return lastElapsed;
	}

	//
	// Random number functions
	//
	
	public static final boolean randomChance( int inverseProb ) {
		
		// The draw is an int in 0..inverseProb-1 and only the value 1 wins, so for inverseProb of
		// 2 or more the chance is 1 in inverseProb.
		return (((int)Math.floor(Math.random() * inverseProb)) == 1);
	}
	
	/**
	 * Returns null for an empty vector; otherwise each index is equally likely.
	 */
	public static Object randomElement( Vector v ) 
	{
		int size = v.size();
		if( size == 0 ) return null;
		return v.elementAt((int) Math.floor(Math.random()*size));
	}
	
	/**
	 * Yields 0..high-1; high must be positive for a meaningful range.
	 */
	public static int randomInt( int high )
	{
		return (int)Math.floor(Math.random()*high);
	}
	
	/**
	 * Builds a random permutation by drawing from a shrinking pool: for {10,20,30}, a draw of
	 * index 1 takes 20, leaving {10,30} for the next draw.
	 */
	public static IntVector shuffledCopy( int[] values )
	{
		IntVector itemsToCopy = wrapInts( values );
			int size = itemsToCopy.size();
			IntVector copyItems = new IntVector( size );
			for( int currIndex = 0; currIndex < size; currIndex += 1) {
				// The bound is the current pool size, which drops by one each pass, so every
				// element is taken exactly once.
				int otherIndex = randomInt( itemsToCopy.size());
				int element = itemsToCopy.elementAt( otherIndex);
					copyItems.addElement( element); 
					itemsToCopy.removeElementAt( otherIndex);
				}
			return (copyItems);
	}
	

	//
	// File and image utilities
	//

	public static boolean writeTextFile( String name, String text ) 
	{
		// Any existing file is overwritten; on IOException the error is logged and false is
		// returned instead of throwing.
		try {
			BufferedWriter w =  
				new BufferedWriter( 
						new FileWriter( new File( name)));
			w.write( text );
			w.close();
			return( true );
		} catch( IOException e ) {
			Logger.logMessage( e.toString());
			Logger.logMessage( decode( "" ) );
			return( false );
		}
	}

	public static Image loadImage(ResourceFile f) 
	{
		return (loadImageFile(f.getPath()));
	}

	/**
	 * The first suffix test that matches wins, in the order BMP, PCX, PNG, GIF, JPG; a path that
	 * matches none returns null without a decoder.
	 */
	public static Image loadImageFile(String filePath)
	{
	try {
		Image i = null;
		if( filePath.endsWith( decode( "" ) ) || 
				filePath.endsWith( decode( "" ) )) 
		{
			BMPDecoder b = new BMPDecoder();
			b.setFilename( filePath);
			b.triggerAction();
			i = b.getImage();
		} 
		else if( filePath.endsWith( decode( "" ) ) || 
				filePath.endsWith( decode( "" ) )) 
		{
			PCXDecoder b = new PCXDecoder();
			b.setFilename( filePath);
			b.triggerAction();
			i = b.getImage();
		} 
		else if( filePath.endsWith( decode( "" ) ) || 
				filePath.endsWith( decode( "" ) )) 
		{
			PNGDecoder b = new PNGDecoder();
			b.setFilename( filePath);
			b.triggerAction();
			i = b.getImage();
		} 
		else if( filePath.endsWith( decode( "" ) ) || 
				filePath.endsWith( decode( "" ) )) 
		{
			GIFDecoder b = new GIFDecoder();
			b.setFilename( filePath);
			b.triggerAction();
			i = b.getImage();
		} 
		else if( filePath.endsWith( decode( "" ) ) || 
				filePath.endsWith( decode( "" ) )) 
		{
			JPGDecoder b = new JPGDecoder();
			b.setFilename( filePath);
			b.triggerAction();
			i = b.getImage();
		} 

		// Decoders can return an image that is still being produced, so this blocks until the
		// tracker reports it finished; an interrupt ends the wait early and the image is returned
		// as is.
		if( i != null ) 
		{
			Image img = i;
			MediaTracker tracker = new MediaTracker(imageObserver);
			tracker.addImage( img, 0);
			try {
				tracker.waitForID(0);
			} catch (java.lang.InterruptedException e) {
			}
		}
		return i;
	} catch( Exception e ) 
	{
		// Any failure in decoding or tracking, including a null path, is logged and turned into a
		// null result.
		Logger.logMessage( decode( "" ) + e + decode( "" ) );
		return null;
	}
	}
	
	/**
	 * Lists the directory through five filters and returns the entries from startFrom up to
	 * fileCount of them, fewer if the list ends first.
	 */
	public static String[] sliceStrings( ResourceFile p, int startFrom, int fileCount ) 
	{
		boolean debug = debugMode;
		String[] allFiles = 
			p.listFiltered( new String[]{ decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" )});

		int endSlice = Math.min( startFrom+fileCount, allFiles.length );
		// startFrom must not exceed the number of listed files, or the slice length is negative
		// and the array allocation throws.
		String[] fileSlice = new String[ endSlice - startFrom];
		int currIndex = startFrom;
		int sliceIndex = 0;
		if( debug ) {
		while( true ) {
			if( ! (currIndex < endSlice)) break;
			String file = allFiles[ currIndex ];
				fileSlice[ sliceIndex ] = file;
				currIndex += 1; sliceIndex += 1;
			}
		}
		else for(; currIndex < endSlice; currIndex += 1, sliceIndex += 1) {
			String file = allFiles[ currIndex ];
				fileSlice[ sliceIndex ] = file;
			}
		
		return fileSlice;
	}

	/**
	 * Blocks until loading of img ends; an interrupt returns early without reporting it.
	 */
	public static void waitForImage( Image img )
	{
			MediaTracker tracker = new MediaTracker(imageObserver);
			tracker.addImage( img, 0);
			try {
				tracker.waitForID(0);
			} catch (java.lang.InterruptedException e) {
			}
	}
	
	/**
	 * data must hold at least width*height ints; pixels land in row-major order, so pixel (x, y)
	 * is at y*width + x.
	 */
	public static void grabPixels( Image i, int[] data ) 
	{
		int width = i.getWidth(null);
		int height = i.getHeight(null);
		// Width or height is -1 while the image is not yet loaded, so call waitForImage first or
		// the else branch throws.
		if( width > 0 && height > 0 ) {
			PixelGrabber pg = new PixelGrabber(i, 0, 0, 
					width, height, data, 0, width);
			try {
				pg.grabPixels();
			} catch (Exception e) {
				// On a grab failure the stack trace is printed and data may be only partly filled.
				e.printStackTrace();
				return;
			}
		} else {
			throw new RuntimeException( decode( "" ) );
		}
	}

	/**
	 * Writes img as JPEG to path s; returns false on IOException instead of throwing.
	 */
	public static boolean saveImage( String s, Image img ) 
	{
		try {
			OutputStream placeholder = 
				new BufferedOutputStream( 
						new FileOutputStream( s));
			
			JpegEncoder encoder = 
				new JpegEncoder( img, 100, placeholder ); 
			encoder.encode();
			
			// The file is only closed after encode returns normally.
			placeholder.close();
			placeholder = null;
			return( true );
		} catch( IOException ioe ) { ioe.printStackTrace();
			return( false );
		}
	}
	
	/**
	 * getScaledInstance produces pixels lazily, so this starts production and then waits, and the
	 * caller gets an image whose size is known.
	 */
	public static Image scaleImage( Image im, int width, int height, int hints )
	{
		ImageUpdateListener updater = new ImageUpdateListener();
		Image scaledImage = im.getScaledInstance( width, height, hints);
		// Passing -1 for both sizes prepares the image at its own, already scaled, dimensions.
		Toolkit.getDefaultToolkit().prepareImage(scaledImage, -1, -1, updater);
		ImageUtils.waitForImage( scaledImage );
		return scaledImage;
	}
	
	// ------------------------
	// Intarray operations 
	//=========================

	//
	// Numeric array initializers
	// 
	
	public static final int[] filledArray( int size, int value )
	{
		// Fills from the last index down; size 0 gives an empty array, and a negative size throws.
		boolean debug = debugMode;
		int[] result = new int[ size ];
		int index = size-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			int i = index;
				result[ i ] = value; index--;
			}
		}
		else for(; index >= 0; index -= 1) {
			int i = index;
				result[ i ] = value;
			}
		return( result );
	}
	
	public static final int[] identityArray( int size )
	{
		boolean debug = debugMode;
		// Each slot holds its own index: size 3 gives {0, 1, 2}.
		int[] result = new int[ size ];
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				result[ i ] = i; index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				result[ i ] = i;
			}
		return( result );
	}
	
	//
	// Numeric array queries and functions
	//

	public static final int maxOf( int[] values )
	{
		boolean debug = debugMode;
		// An empty array yields Integer.MIN_VALUE + 1, since no element replaces the start value.
		int max = Integer.MIN_VALUE + 1, x;
		int index = values.length-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			int i = index;
			{
				x = values[ i ];
				if( x > max ) max = x;
				index--;
			}
		}
		
		}
		else for(; index >= 0; index -= 1) {
			int i = index;
			{
				x = values[ i ];
				if( x > max ) max = x;
			}
		}
		
		return( max );
	}
	
	public static final int minOf( int[] values )
	{
		boolean debug = debugMode;
		// An empty array yields Integer.MAX_VALUE.
		int min = Integer.MAX_VALUE, x;
		int index = values.length-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			int i = index;
			{
				x = values[ i ];
				if( x < min ) min = x;
				index--;
			}
		}
		
		}
		else for(; index >= 0; index -= 1) {
			int i = index;
			{
				x = values[ i ];
				if( x < min ) min = x;
			}
		}
		
		return( min );
	}
	
	public static final int sumOf( int[] values )
	{
		boolean debug = debugMode;
		// The int sum wraps on overflow: MAX_VALUE plus 1 becomes MIN_VALUE without any error.
		int sum = 0;
		int index = values.length-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			int i = index;
			{
				sum += values[ i ];
				index--;
			}
		}
		
		}
		else for(; index >= 0; index -= 1) {
			int i = index;
			{
				sum += values[ i ];
			}
		}
		
		return( sum );
	}

	public static final int indexOfString( String[] s, String val ) 
	{
		return( indexOfStringFrom( s, val, 0 ));
	}
	
	/**
	 * Scans forward from index from and returns the first equal position or -1; a from at or past
	 * the end returns -1 at once.
	 */
	public static final int indexOfStringFrom( String[] s, String val, 
			int from )
	{
		boolean debug = debugMode;
		int size = s.length;
	boolean cont;
		int index = from;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			String s1 = s[ index ];
			// Elements are compared with equals on the array side, so a null element in the
			// scanned range throws, while a null val just never matches.
			cont = s1.equals( val );
						if( cont ) return index;
			index++;
		}
	
	}
	else for(; index < size; index += 1) {
			String s1 = s[ index ];
			cont = s1.equals( val );
						if( cont ) return index;
		}

		return -1;
	}

	public static final int lastIndexOfValue( int[] values, 
			int val )
	{
		boolean debug = debugMode;
		// Scanning from the end means the highest matching index is returned: {5, 3, 5} with val 5
		// gives 2.
		int index = values.length-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			if( values[ index ] == val ) return index;
			index--;
		}
		}
		else for(; index >= 0; index -= 1) {
			if( values[ index ] == val ) return index;
		}

		return -1;
	}
	

	public static int[] unsignedBytes( byte[] src )
	{
		boolean debug = debugMode;
		// Masking with 0xff maps signed bytes to 0..255: the byte -1 becomes 255.
		int[] array = new int[ src.length ];
			int index = src.length-1;
			if( debug ) {
			while( true ) {
				if( ! (index >= 0)) break;
				int i = index;
					array[ i ] = src[ i ] & 0xff; index--;
				}
			
			}
			else for(; index >= 0; index -= 1) {
				int i = index;
					array[ i ] = src[ i ] & 0xff;
				}
			
			return( array );
	}

	//
	// Array copy functions
	//

	public static final double[] copyOf( double[] src )
	{
		double[] dest = new double[ src.length ];
		System.arraycopy( src, 0, dest, 0, src.length );
		return( dest );
	}

	public static final void clearArray( int[] values )
	{
		// Zeroes values in place; nothing is allocated.
		boolean debug = debugMode;
		int index = values.length-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			values[ index ] = 0;
			index--;
		}
	
	}
	else for(; index >= 0; index -= 1) {
			values[ index ] = 0;
		}
}

	//
	// Array print functions 
	//
	
	// Join functions

	public static String formatIntArray( int[] a )
	{
		// Each element is followed by one space, so {1, 2} gives "1 2 " after the leading text.
		boolean debug = debugMode;
		int len = a.length;	
		String s = "";
		String t;
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < len)) break;
			int i = index;
				s = new StringBuffer( s ).append( a[ i ]).append( " " ).toString(); index++;
			}
		t = new StringBuffer( decode( "" ) ).append( s).append( "" ).toString();
			return( t);
		}
		else for(; index < len; index += 1) {
			int i = index;
				s = new StringBuffer( s ).append( a[ i ]).append( " " ).toString(); 
			}
		t = new StringBuffer( decode( "" ) ).append( s).append( "" ).toString();
			return( t);
	}
		
	public static String joinInts( int[] a )
	{
		// Same element text as formatIntArray but with no leading text: {4, 5} gives "4 5 ".
		boolean debug = debugMode;
		String s = "";
		int len = a.length;
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < len)) break;
			int i = index;
				s = new StringBuffer( s ).append( a[ i ]).append( " " ).toString(); index++; 
			}
		
		}
		else for(; index < len; index += 1) {
			int i = index;
				s = new StringBuffer( s ).append( a[ i ]).append( " " ).toString(); 
			}
		
		return( s );
	}
	
	// Sorters
	
	//
	// Quicksort around the middle element of the range.
	// Both scans stay inside sortFrom..sortTo; the
	// subranges left on either side are sorted recursively.
	//

	public static final void sortInts( int[] array )
	{
		quickSortRange( array, 0, array.length-1 );
	}
	
	/**
	 * sortFrom and sortTo are inclusive; the array must be non-null even when the range is empty.
	 */
	public static final void quickSortRange( int[] array, 
			int sortFrom, int sortTo )
	{
		int i = sortFrom;
		int j = sortTo;
		
		// A range of zero or one element is already sorted, which also ends the recursion.
		if( sortTo <= sortFrom ) { /* Bounds check */ }
		else {
			// Trace for {3, 1, 2}: pivot 1; i stops at 0, j moves to 1; swapping gives {1, 3, 2};
			// then only 1..2 recurses, pivot 3, one swap gives {1, 2, 3}.
			int pivot = array[ (sortFrom+sortTo)/2 ];
			int t;

			while( i <= j ) {
				while( i < sortTo && array[ i ] < pivot ) i++;
				while( j > sortFrom && array[ j ] > pivot ) j--;
				if( i <= j ) {
					t = array[ i ];
					array[ i ] = array[ j ];
					array[ j ] = t;
					i++; j--;
				}
			}

			// After the scans cross, everything at or before j is no greater than the pivot and
			// everything at or after i is no smaller, so the two ranges sort independently.
			if( sortFrom < j ) quickSortRange( array, sortFrom, j );
			if( i < sortTo ) quickSortRange( array, i, sortTo );
		}
	}

	// Objects

	public static void sortObjects( Object[] values, 
			ItemOrder order ) 
	{
		// An empty array gives last = -1, which the length guard in partitionObjects turns away
		// before any index is read.
		int last = values.length-1;
		int first = 0;

		ImageUtils.partitionObjects( 
				values, null, first, last,
				true, order );
	}
	
	public static void sortObjectsDescending( Object[] values, 
			ItemOrder order ) 
	{
		int last = values.length-1;
		int first = 0;

		partitionObjects( 
				values, null, first, last,
				false, order );
	}
	
	/**
	 * Returns a new Vector in order; v keeps its original order because only the array filled by
	 * copyInto is sorted.
	 */
	public static Vector sortedVector( Vector v, 
			ItemOrder order ) 
	{
		/* Make a copy ! */
		Object[] values = new Object[ v.size() ];
		v.copyInto( values );
		
		sortObjects( values, order );

		return( toVector( values ));
	}
	
	public static Vector sortedVectorDescending( Vector v, 
			ItemOrder order ) 
	{
		/* Make a copy ! */
		Object[] values = new Object[ v.size() ];
		v.copyInto( values );
		
		sortObjectsDescending( values, order );
		
		return( toVector( values ));
	}

	/**
	 * values2 is an optional parallel array: each swap in values is repeated at the same indices
	 * in values2, so paired data stays aligned. It must be null or cover the sorted range.
	 */
	public static void partitionObjects( Object[] values, 
			Object[] values2, int sortFrom, int sortTo, 
			boolean ascending, ItemOrder order )
	{
		// The guard tests the whole array, not the range; ranges of one element never recurse,
		// because both recursive calls need from < j or i < to.
		if( values == null || values.length < 2 ) 
		{
		    return; // the array has at most one element
		}

		int i = sortFrom;
		int j = sortTo;
		// The pivot is held as a value, not an index, so swaps that move it do not change what the
		// scans compare against.
		Object pivot = values[ (sortFrom+sortTo)/2 ];
		Object t;

		while( true ) {

		/*
		 * Move i right past items ordered before the pivot
		 * and j left past items ordered after it.
		 */
		if( ascending ) {
			while( i < sortTo && order.compare( pivot, values[ i ]) > 0 ) i++;
			while( j > sortFrom && order.compare( pivot, values[ j ]) < 0 ) j--;
		} 
		else 
		{
			while( i < sortTo && order.compare( pivot, values[ i ]) < 0 ) i++;
			while( j > sortFrom && order.compare( pivot, values[ j ]) > 0 ) j--;
		}
		
		// Swapping only when i < j avoids a pointless self-swap when both scans stop on the same
		// slot.
		if( i < j ) 
		{
					t = values[ i ];
					values[ i ] = values[ j ];
					values[ j ] = t;

					// The same two slots are swapped, so both arrays keep one order throughout.
					if( values2 != null ) 
					{
									t = values2[ i ];
									values2[ i ] = values2[ j ];
									values2[ j ] = t;
								}

				}

				// Stepping both indices even when they meet lets the loop exit with i > j, so the
				// middle element is left out of both recursive ranges.
				if( i <= j ) 
				{
				i++; j--;
				}

				if( i > j ) break;
		}
		
		if( sortFrom < j ) {
			partitionObjects( values, values2, sortFrom, j, ascending, order );
			}
				
		if( i < sortTo ) {
			partitionObjects( values, values2, i, sortTo, ascending, order );
			}
	}

	//
	// Int array print utilities
	// 

    public static String formatMatrix( int[] m, 
			int cols, int rows )
	{
		boolean debug = debugMode;
		// fieldwidth is the longer printed form of the extremes: for values -12 and 7, "-12" sets
		// the width to 3.
		int til = maxOf( m );
		int from = minOf( m );
		int fieldwidth = Math.max( 
				Integer.toString( til ).length(), 
				Integer.toString( from ).length());
		String s = "";
		int i = 0;
		if( debug ) {
		for(; i < rows; 
			i += 1) {
		int j = 0;
		for(; j < cols; 
				j += 1) 
			{
						// m is read row-major and must hold at least rows*cols values.
						int v = m[ i*cols+j ];
						s = new StringBuffer( s ).append( ImageUtils.padLeft( v, fieldwidth )).append( " " ).toString(); 
					}
				s = new StringBuffer( s ).append( "\n" ).toString();
			}
		
		}
		else for(; i < rows; 
			i += 1) {
		int j = 0;
		for(; j < cols; 
				j += 1) 
			{
						int v = m[ i*cols+j ];
						s = new StringBuffer( s ).append( ImageUtils.padLeft( v, fieldwidth )).append( " " ).toString(); 
					}
				s = new StringBuffer( s ).append( "\n" ).toString();
			}
		
		return( s );
	}
	
    //
    // Int-based list functions 
    //

	public static final IntVector wrapInts( 
			int[] src )
	{
		// Capacity is preset to the source length, so adding the elements does not grow the list.
		int size = src.length;
		IntVector result = new IntVector( size );
		for( int i = 0; i < size; i += 1 ) 
		{
			result.addElement( src[ i ]);
		}
		return( result );
	}
	
	/**
	 * Keeps element order; null entries are added as they are.
	 */
	public static final Vector toVector( 
			Object[] src )
	{
		boolean debug = debugMode;
		int size = src.length;
		Vector dest = new Vector( size );
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( src[ i ]); index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( src[ i ]);
			}
		return( dest );
	}
	
	public static final IntVector sortedListCopy( IntVector list )
	{
		// The sort runs on a fresh array filled from list, and the result is a new IntVector built
		// from that array.
		int[] array = new int[ list.size()];
		list.toArray( array );
		sortInts( array );
		return( new IntVector( array ));
	}
	
	public static String formatList( IntVector list )
	{
		boolean debug = debugMode;
		// A null list returns early before any element is read.
		if( list == null ) { return( decode( "" ) ); }
		int len = list.size();
		String s = "";
		String t;
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < len)) break;
			int i = index;
				int elem = -1;
				elem = list.elementAt( i );
				s = new StringBuffer( s ).append( elem ).append( " " ).toString(); index++; 
			}
		t = new StringBuffer( decode( "" ) ).append( s).append( "" ).toString();
		return( t);
		}
		else for(; index < len; index += 1) {
			int i = index;
				int elem = -1;
				elem = list.elementAt( i );
				s = new StringBuffer( s ).append( elem ).append( " " ).toString(); 
			}
		t = new StringBuffer( decode( "" ) ).append( s).append( "" ).toString();
		return( t);
	}
	
	public static int[] toIntArray( IntVector list ) 
	{
		int[] array = new int[ list.size()];
		list.copyInto( array );
		return( array );
	}

	public static IntVector sortedListCopyAlt( IntVector list )
	{
		boolean debug = debugMode;
		// Same result as sortedListCopy, but the output is built by appending each sorted value to
		// an empty IntVector.
		int size = list.size();
		int[] array = new int[ size ];
		list.copyInto( array );
		sortInts( array );
		IntVector result = new IntVector();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				result.addElement( array[ i ]); index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				result.addElement( array[ i ]);
			}
		return( result );
	}

	/**
	 * Returns a new list with every element of list1 followed by every element of list2; neither
	 * input is changed.
	 */
	public static IntVector concatLists( IntVector list1, 
			IntVector list2 ) 
	{
		boolean debug = debugMode;
		IntVector dest = new IntVector();
		int size = list1.size();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( list1.elementAt( i ));
				index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( list1.elementAt( i ));
			}
		size = list2.size();
		index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( list2.elementAt( i ));
				index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( list2.elementAt( i ));
			}
		return( dest );
	}

	/**
	 * Appends to dest in place, in source order.
	 */
	public static void appendAll( IntVector dest, IntVector source ) 
	{
		boolean debug = debugMode;
		int size = source.size();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			dest.addElement( source.elementAt( index ));
			index++;
		}
		}
		else for(; index < size; index += 1) {
			dest.addElement( source.elementAt( index ));
		}
	}

	//
	// Generic list functions
	//

	// Vector transformers

	public static String[] toStringArray( Vector v ) 
	{
		// Every element must be a String or null; any other type makes copyInto throw
		// ArrayStoreException.
		String[] params = new String[ v.size()];
		v.copyInto( params );
		return( params );
	}

	/**
	 * Joins the inner vectors one level deep, in order: {{1, 2}, null, {3}} gives {1, 2, 3}.
	 */
	public static Vector flatten( Vector nestedLists ) 
	{
		boolean debug = debugMode;
		Vector result = new Vector();
		int size = nestedLists.size();
		int index = 0;
	if( debug ) 
	{
	while( true ) {
		if( ! (index < size)) break;
			Vector curr = (Vector)nestedLists.elementAt( index );
		int cc = 0;
		// Null inner lists are skipped; any other element that is not a Vector throws
		// ClassCastException at the cast.
		if( curr != null ) {
				int size2 = curr.size();
	while( true ) {
	if( ! (cc < size2)) break;
							result.addElement( 
									curr.elementAt( cc )); cc++;
						}
				}
			index++;
	}

	}
	else for(; index < size; 
										 index += 1) {
			Vector curr = (Vector)nestedLists.elementAt( index );
		int cc = 0;
		if( curr != null ) {
				int size2 = curr.size();
				for(; cc < size2; 
										 cc += 1) {
								result.addElement( 
										curr.elementAt( cc)); }
				}
			}

	
		return( result );
	}

	// Vector operators

	public static Vector concat( Vector a, 
			Vector b ) 
	{
		// Same ordering as concatLists, but for Object vectors.
		boolean debug = debugMode;
		Vector dest = new Vector();
		int size = a.size();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( a.elementAt( i ));
				index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( a.elementAt( i ));
			}
		size = b.size();
		index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( b.elementAt( i ));
				index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( b.elementAt( i ));
			}
		return( dest );
	}
	
	/**
	 * Keeps the elements of a, in a's order and with a's repeats, that equal no element of b; each
	 * test is a linear search of b.
	 */
	public static Vector subtract( Vector a, 
			Vector b ) 
	{
		boolean debug = debugMode;
		Vector dest = new Vector();
		int size = a.size();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
			{
				Object ai = a.elementAt( i );
				if( b.indexOf( ai ) == -1 ) 
				{
						dest.addElement( ai );
					}
				index++;
			}
		}
		}
		else for(; index < size; index += 1) {
			int i = index;
			{
				Object ai = a.elementAt( i );
				if( b.indexOf( ai ) == -1 ) 
				{
						dest.addElement( ai );
					}
			}
		}
		
		return( dest );
	}

	/**
	 * Elements found in both inputs are kept once per occurrence: {1, 2} and {2, 3} give {1, 2, 2,
	 * 3}.
	 */
	public static Vector union( Vector a, 
			Vector b ) 
	{
		boolean debug = debugMode;
		// Cloning a keeps the caller's vector unchanged when b's elements are appended.
		Vector dest = ( Vector )a.clone();
		int size = b.size();
		int index = 0;
		if( debug ) {
		while( true ) {
			if( ! (index < size)) break;
			int i = index;
				dest.addElement( b.elementAt( i ));
				index++;
			}
		}
		else for(; index < size; index += 1) {
			int i = index;
				dest.addElement( b.elementAt( i ));
			}
		return( dest );
	}

	public static void appendElements( Vector dest, Vector source ) 
	{
		int size = source.size();
		for( int index = 0; index < size; index += 1) {
			dest.addElement( source.elementAt( index ));
		}
	}

	// Appends only the elements that dest does not hold yet
	public static void appendMissing( Vector dest, Vector source ) 
	{
		int size = source.size();
		for( int index = 0; index < size; index += 1) {
			// dest is searched as it grows, so an element repeated in source is added only the
			// first time.
			Object elem = source.elementAt( index );
			if( dest.indexOf( elem ) == -1 ) 
			{
				dest.addElement( elem );
			}
		}
	}

	/**
	 * A count of zero or less adds nothing.
	 */
	public static void appendRepeated( Vector dest, Object elem, int count ) 
	{
		for( int index = 0; index < count; index += 1) {
			dest.addElement( elem );
		}
	}
	
	// Keeps the lists that hold more than one element
	public static Vector filterSmall( Vector lists ) 
	{
		return( keepLonger( lists, 1 ));
	}

	// Keeps the lists that hold any element
	public static Vector filterUnmatched( Vector lists ) 
	{
		return( keepLonger( lists, 0 ));
	}

	// Keeps the lists that hold more than size elements
	static Vector keepLonger( Vector lists, int size ) 
	{
		Vector result = new Vector();
		for( int index = 0; index < lists.size(); index += 1) {
			// Every element of lists must be a non-null Vector, or the cast or size call throws.
			Vector list = (Vector)lists.elementAt( index );
			if( list.size() > size ) 
			{
				result.addElement( list );
			}
		}
		return( result );
	}

	/**
	 * Returns a new Vector; v itself is not reordered.
	 */
	public static Vector reversed( Vector v ) 
	{
		boolean debug = debugMode;
		Vector result = new Vector();
		int index = v.size()-1;
		if( debug ) {
		while( true ) {
			if( ! (index >= 0)) break;
			int i = index;
				result.addElement( v.elementAt( i )); index--;
			}
		}
		else for(; index >= 0; index -= 1) {
			int i = index;
				result.addElement( v.elementAt( i ));
			}
		return( result );
	}

	//
	// String utilities
	//

	public static String replaceAll( String s, String a, 
			String b ) 
	{
		String out;
		
		// An empty pattern would match at index 0 forever, and a equal to b would change nothing,
		// so both return s unchanged.
		if( a.equals( b) || a.length() <= 0 ) {
			return( s );
		}
		int found = s.indexOf( a );
		if( found == -1 ) return s;
		// Recursion continues after each match, so matches are replaced left to right without
		// overlap: replacing "aa" with "b" in "aaa" gives "ba". The depth equals the number of
		// matches.
		out = new StringBuffer( s.substring( 0, found) ).append( b).append(
				replaceAll(s.substring( found+a.length(), s.length()), a, b )).toString();
		return( out );
	}
	
	public static int parseIntOrDefault( String s )
	{
		try {
			return( Integer.parseInt( s ));
		} catch( NumberFormatException e ) 
		{
			// -1 is returned for any unparsable text, including null, so it cannot be told apart
			// from a parsed "-1".
			return( -1 );
		}
	}

	/**
	 * A count of zero or less returns the empty string.
	 */
	public static String repeatString( String s, int ntimes )
	{
		boolean debug = debugMode;
		String res = "";
		int i = 0;
		if( debug ) {
		while( true ) {
			if( ! (i < ntimes)) break;
			res = new StringBuffer( res ).append( s).toString();
			i++;
		}
	
		}
		else for(; i < ntimes; i += 1) {
			res = new StringBuffer( res ).append( s).toString();
		}
	
		return( res );
	}
	

	
	//
	// Math utilities
	//
	
	public static final int ceilDiv( int x, int y )
	{
		// For non-negative x and positive y this rounds the quotient up: 7 and 2 give 3, while 6
		// and 2 give 3 exactly; y of 0 throws ArithmeticException.
		if( x%y == 0 ) {
		return( x/y );
		}
		return( x/y+1 );
	}

	//
	// Format and print stuff
	//

	public static final String formatDouble( double a, int cut )
	{
	String bstr = Double.toString( a );
		String bstr2 = "";
		int exp = bstr.indexOf( "" );
		if( exp != -1 ) 
		{
			bstr2 = bstr.substring( exp );
		}
		// The prefix keeps the digits before the point, the point itself, and cut-1 digits after
		// it: for "3.14159" with cut 3 it ends at index 4, giving "3.14".
		bstr = bstr.substring( 0, Math.min( bstr.indexOf( '.' )+cut, bstr.length()));
		bstr = new StringBuffer( bstr ).append( bstr2 ).toString();
		return( bstr );
	}

	/**
	 * Numbers already at least size characters wide come back unpadded.
	 */
	public static String padLeft( int i, int size ) 
	{
		boolean debug = debugMode;
		String res = Integer.toString( i );
		// Width 3 for 7 gives a padlen of 2, so the result is "  7".
		int padlen = (size - res.length());
		int i0 = 0;
		if( debug ) {
		while( true ) {
			if( ! (i0 < padlen)) break;
			res = new StringBuffer( " " ).append( res ).toString();
			i0++;
		}
	
		}
		else for(; i0 < padlen; i0 += 1) {
			res = new StringBuffer( " " ).append( res ).toString();
		}
	
		return( res );
	}

	// XOR-decodes the class's obfuscated string constants
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		// The key for each character depends on its position modulo 5, so the sequence of five
		// keys repeats along the string; XOR with the same key restores a character.
		do {
			int key;
			switch( index % 5 ) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 111;
					break;
			}
			chars[ index ] = (char) (chars[ index ] ^ key);
			index++;
		} while( index < length );
		return new String( chars );
	}

}
