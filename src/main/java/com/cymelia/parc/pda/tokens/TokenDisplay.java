/*
 * Static hub for an interactive token tool, holding drawing helpers, canvas flag updates, a
 * token-processing pipeline, and the handlers, lists, colors and command queue those handlers
 * share. The draw* methods paint through the current ObjectVisitor when it is a ProgressCache,
 * while paintSegment, paintLineSegment, highlightSegment and eraseLine go through a new
 * LineSegment. Many fields start null. Nothing in this class assigns clickedPoints or fixedTokens,
 * so they must be set before the handlers that read them run.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.render.ProgressCache;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.util.RetryCounter;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class TokenDisplay
{
	/**
	 * Both arrays have eleven entries; every enabledFlags entry starts true, and in activeFlags
	 * only index 0 does.
	 */
	public static boolean[] enabledFlags = {true, true, true, true, true, true, true, true, true, true, true};
	public static boolean[] activeFlags = {true, false, false, false, false, false, false, false, false, false, false};
	
	/**
	 * Consumes a retry on the shared queue, whereas the handlers call reset on it.
	 */
	public static void clearCommands()
	{
		commandQueue.consumeRetry();		
	}

	/**
	 * With a ProgressCache visitor this draws between the points' X3/Y3 positions and returns,
	 * unless RelatedToken.debugEnabled is set. The log line runs when no ProgressCache is current,
	 * and also after drawing when debugging is on.
	 */
	public static void drawSegment(Locatable p1, Locatable p2, long color)
	{
		ObjectVisitor v = ObjectVisitor.current();
		
		if(v instanceof ProgressCache)
		{
			ProgressCache pc = (ProgressCache)v;
			
			pc.drawLineSegment(p1.getX3(), p1.getY3(), p2.getX3(), p2.getY3(), 0, color);
			
			if (!RelatedToken.debugEnabled) return;
		}
				
		Logger.log(decode(""));
	}

	/**
	 * Ignores the current visitor: it builds a LineSegment from the X3/Y3 positions and evaluates
	 * it at level 0 in the given color.
	 */
	public static void paintSegment(Locatable p1, Locatable p2, long color)
	{
		LineSegment ls =
			new LineSegment(p1.getX3(), p1.getY3(), p2.getX3(), p2.getY3());
			
		ls.evaluate(0, color);
	}

	public static void highlightSegment(Locatable p1, Locatable p2)
	{
		 LineSegment ls =
			new LineSegment(p1.getX3(), p1.getY3(), p2.getX3(), p2.getY3());
		
			ls.highlight();
	}

	public static void eraseLine(Locatable p1, Locatable p2)
	{
		LineSegment ls =
			new LineSegment(p1.getX3(), p1.getY3(), p2.getX3(), p2.getY3());

		ls.erase();
	}

	/**
	 * Follows the same draw-or-log rule as drawSegment, but on raw coordinates.
	 */
	public static void drawLineSegment(float x0, float y0, float x1, float y1, long color)
	{
		ObjectVisitor v = ObjectVisitor.current();
		
		if(v instanceof ProgressCache)
		{
			ProgressCache pc = (ProgressCache)v;
			
			pc.drawLineSegment(x0, y0, x1, y1, 0, color);
			
			if (!RelatedToken.debugEnabled) return;
		}
				
		Logger.log(decode(""));
	}

	public static void paintLineSegment(float x0, float y0, float x1, float y1, long color)
	{
		LineSegment ls =
			new LineSegment(x0, y0, x1, y1);
			
		ls.evaluate(0, color);
	}

	/**
	 * Follows the same draw-or-log rule, for a circle.
	 */
	public static void drawCircle(float x, float y, float radius, long color)
	{
		ObjectVisitor v = ObjectVisitor.current();
		
		if(v instanceof ProgressCache)
		{
			ProgressCache pc = (ProgressCache)v;
			
			pc.drawCircle(x, y, radius, color);
			
			if (!RelatedToken.debugEnabled) return;
		}
				
		Logger.log(decode(""));
	}

	/**
	 * The requesting flag alternates between a hasMoreElements test and handling one token. Each
	 * token has both masks passed to setFlags and is added to the canvas if absent, and one
	 * repaint follows only when debugging is off. With debugging on, the first token is taken
	 * before any test, so the list must be non-empty; getCanvas must also return a panel.
	 */
	public static void repaintTokens(DList pendingTokens, long clearFlags, long setFlags)
	{
		boolean doLogging = RelatedToken.debugEnabled;
		
		PageEditorPanel canvas = getCanvas();
		Enumeration i = pendingTokens.elements();
		boolean requesting;
		{
			requesting = !doLogging;
		}
		
		while (true)
		{
			if (requesting)
			{
				if (!i.hasMoreElements())
				{
					break;
				}
				
				requesting = false;
			}
			else
			{
				Node2 token = (Node2)i.nextElement();
				
				canvas.setFlags(token, clearFlags, setFlags);
				canvas.addItemIfAbsent(token, false);			
				requesting = true;
			}
		}
		
		if (!doLogging) canvas.repaint();
	}

	/**
	 * Uses the same loop, but each token only has the clearFlags bits cleared and nothing is added
	 * to the canvas.
	 */
	public static void repaintTokensMode(DList pendingTokens, long clearFlags)
	{
		boolean doLogging = RelatedToken.debugEnabled;
		
		PageEditorPanel canvas = getCanvas();
		Enumeration i = pendingTokens.elements();
		boolean requesting;
		{
			requesting = !doLogging;
		}
		
		while (true)
		{
			if (requesting)
			{
				if (!i.hasMoreElements())
				{
					break;
				}
				
				requesting = false;
			}
			else
			{
				Node2 token = (Node2)i.nextElement();

				canvas.clearFlags(token, clearFlags);
				
				requesting = true;
			}
		}

		if (!doLogging) canvas.repaint();
	}

	public static DList linkedTokens = null;

	public static DList closedPaths = null;

	public static DList openCurves = null;

	public static DList groups = null;
	
	/**
	 * Written by SolveHandler; the next solve calls resolveDefault on the old value before
	 * evaluating the new chain.
	 */
	public static TokenSet lastSolution;
	
	public static DList sortByCurve(DList pendingTokens)
	{
		DList orderedTokens = CurvilinearObject.sortByCurve(pendingTokens);
		
		return orderedTokens;
	}
	
	public static DList tokenList1 = null;
	
	public static DList tokenList2 = null;
	
	public static DList tokenList3 = null;
	
	public static DList tokenList4 = null;
	
	public static DList tokenList5;
	
	public static void linkEnds(DList pendingTokens)
	{
		SimpleEndLink.linkEnds(pendingTokens);
	}
	
	public static void applyFrames(DList orderedTokens)
	{
		RelatedToken.clearAllRelations(orderedTokens);
	}

	public static void applyFramesSorted(DList pendingTokens)
	{
		DList orderedTokens = sortByCurve(pendingTokens);
		
		RelatedToken.clearAllRelations(orderedTokens);
	}

	/**
	 * Order matters here. Relations are cleared on the curve-sorted list and on the input order,
	 * ends are linked, and objects are built with the alignment rule. That result is then cleared,
	 * linked and pruned in curve order before a second build with the extended path rule gives the
	 * returned list. The local linkedTokens hides the static field, which stays untouched.
	 */
	public static DList processTokens(DList pendingTokens)
	{
		applyFramesSorted(pendingTokens);
		applyFrames(pendingTokens);
		
		linkEnds(pendingTokens);
		
		DList linkedTokens = CurvilinearObject.buildCurvilinearObjects(pendingTokens, ChainBuilder.alignmentRule);

		applyFramesSorted(linkedTokens);
		linkEnds(linkedTokens);
		
		SimpleEndLink.pruneLinks(sortByCurve(linkedTokens));
		
		return CurvilinearObject.buildCurvilinearObjects(linkedTokens, ChainBuilder.extendedPathRule);		
	}

	public static DList fixedTokens;
	
	/**
	 * Installs refreshHandler as the canvas combiner and gives the canvas a clone of the list,
	 * then logs and consumes a pending command retry.
	 */
	public static void showTokenTool(DList pendingTokens)
	{
		PageEditorPanel canvas = getCanvas();
		canvas.setCombiner(refreshHandler);
		
		canvas.replaceItems((DList)pendingTokens.clone());
		
		Logger.log(decode(""));
		clearCommands();
	}
	
	public static Maps.ContourMap tokenMap;
	
	/**
	 * Returns null unless a ProgressCache is the current visitor; the callers in this class use
	 * the result directly.
	 */
	public static PageEditorPanel getCanvas()
	{
		ObjectVisitor v = ObjectVisitor.current();
		
		if(!(v instanceof ProgressCache))
		{
			return null;
		}
		
		ProgressCache pc = (ProgressCache)v;
		
		return pc.getPanel();
	}

	public static DList clickedPoints;
	
	public static void displayList(DList list)
	{
		PdaUtils.printList(list);		
	}
	
	/**
	 * Each handler is created once when the class loads and shared by every caller. PointCreator
	 * appends to clickedPoints, and the other three read a DList of clicked items from their first
	 * argument.
	 */
	public static BinaryFunction clickHandler = new PointCreator();
	
	public static BinaryFunction infoHandler = new InfoHandler();
	
	public static BinaryFunction refreshHandler = new RefreshHandler();
	
	public static BinaryFunction solveHandler = new SolveHandler();
	
	public static PageEditorPanel canvas;
	
	/**
	 * Also stores the panel in the static canvas field; getHeight does the same.
	 */
	public static int getWidth()
	{
		canvas = getCanvas();
		
		return canvas.getCanvas().getWidth();
	}
	
	public static int getHeight()
	{
		canvas = getCanvas();
		
		return canvas.getCanvas().getHeight();
	}

	/**
	 * getRGB puts alpha in the top byte, and the 0xffffff mask keeps the 24-bit RGB, so
	 * Color.blue's 0xff0000ff becomes 0x0000ff.
	 */
	public static final long colorWhite = Color.white.getRGB() & 0xffffffL;
	public static final long colorLightGray = Color.lightGray.getRGB() & 0xffffffL;
	public static final long colorGray = Color.gray.getRGB() & 0xffffffL;
	public static final long colorDarkGray = Color.darkGray.getRGB() & 0xffffffL;
	public static final long colorBlack = Color.black.getRGB() & 0xffffffL;
	public static final long colorRed = Color.red.getRGB() & 0xffffffL;
	public static final long colorPink = Color.pink.getRGB() & 0xffffffL;
	public static final long colorOrange = Color.orange.getRGB() & 0xffffffL;
	public static final long colorYellow = Color.yellow.getRGB() & 0xffffffL;
	public static final long colorGreen = Color.green.getRGB() & 0xffffffL;
	public static final long colorMagenta = Color.magenta.getRGB() & 0xffffffL;
	public static final long colorCyan = Color.cyan.getRGB() & 0xffffffL;
	public static final long colorBlue = Color.blue.getRGB() & 0xffffffL;

	/**
	 * Holds nine colors; white, black, light gray and dark gray are left out.
	 */
	public static final long[] palette = {colorRed, colorPink, colorOrange, colorYellow,
							colorGreen, colorMagenta, colorCyan, colorBlue, colorGray};
							
	public static RelatedToken activeNode;
	
	public static BinaryFunction attachHandler = new StartupFunction();
	
	public static BinaryFunction detachHandler = new AltStartupFunction();
	
	public static int[] indexMap = null;
	
	public static DList sortedTokens;
	
	public static DList endTokens;

	public static DList workList;

	public static DList deletedTokens;
	
	public static MouseEvent lastMouseEvent;
	
	public static BinaryFunction removeHandler = new com.cymelia.parc.pda.tokens.BitmapPixelInspector();
	
	public static Bitmap lastBitmap;
	
	public static int stepCount = 0;
	
	/**
	 * The depth InfoHandler passes to linkWeight; it starts at 0.
	 */
	public static int depthLimit = 0;

	/**
	 * InfoHandler, RefreshHandler and SolveHandler reset it at the start of each command, while
	 * clearCommands consumes a retry instead.
	 */
	public static RetryCounter commandQueue = new RetryCounter();
	
	// XOR-decodes an obfuscated string literal
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int n = chars.length;
		int i = 0;
		boolean checkEnd = n > 1;
		
		while (true)
		{
			if (checkEnd)
			{
				if (i >= n)
				{
					return new String(chars);
				}
				
				checkEnd = false;
				continue;
			}
			
			char ch = chars[i];
			switch (i % 5)
			{
			case 0: ch = (char)(ch ^ 0x41); break;
			case 1: ch = (char)(ch ^ 0x3f); break;
			case 2: ch = (char)(ch ^ 0x47); break;
			case 3: ch = (char)(ch ^ 0x3a); break;
			default: ch = (char)(ch ^ 0x5a);
			}
			chars[i] = ch;
			i++;
			checkEnd = true;
		}
	}
}
