package com.cymelia.parc.pda.render;

import Maps.Edge;
import Maps.Map;

import app.codec.ColorPalette;
import app.codec.ImageUtils;
import codec.Link;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.graph.Item;
import com.cymelia.parc.pda.matching2.Blob;
import com.cymelia.parc.pda.matching2.Line;
import com.cymelia.parc.pda.matching2.Match;
import com.cymelia.parc.pda.matching2.MatchElement;
import com.cymelia.parc.pda.matching2.refs.SegmentRef;
import com.cymelia.parc.pda.tokens.Positioned;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
* Implements rendering of figure classes.
*/

public class FigureRenderer extends ObjectVisitor {
	
	public static long blueRgb = Color.blue.getRGB() & 0xFFFFFF;
	public static long orangeRgb = Color.orange.getRGB() & 0xFFFFFF;
	public static long grayRgb = Color.gray.getRGB() & 0xFFFFFF;
	public static long lightGrayRgb = Color.lightGray.getRGB() & 0xFFFFFF;

	/** Map layer colors */
	static Color[] layerColors = new Color[] {
		ColorPalette.primary,
		ColorPalette.slateBlue,
		ColorPalette.turquoise,
		ColorPalette.darkOliveGreen,
		ColorPalette.rosyBrown,
		ColorPalette.darkKhaki,
		ColorPalette.darkGoldenrod,
		ColorPalette.indianRed,
		ColorPalette.tan,
		ColorPalette.oliveDrab,
		ColorPalette.purple,
		ColorPalette.brown,
		ColorPalette.gold,
		ColorPalette.deepSkyBlue,
		ColorPalette.olive,
		ColorPalette.darkSeaGreen,
		ColorPalette.darkViolet,
		ColorPalette.steelBlue		
	};

	public synchronized Object visit(Match el, long flags, long rgb) throws TaskException {
		try {
			Graphics gr =acquireGraphics();
			if (el.scores != null && (flags & 0x8000000L) != 0) {
				String str = unscramble("") + ImageUtils.formatDouble(el.weight,2) + unscramble("");
				for (int i=0; i<el.scores.length; i++) {
					switch (i) {
						case 0: str+=unscramble(""); break;
						case 1: str+=unscramble(""); break; 
						case 2: str+=unscramble(""); break;
						default: 
							Item item = el.lexicon.getItems()[i-3];
							str += item.describe();
					}	
					str+=":"+ImageUtils.formatDouble(el.scores[i],2);
					if (i!=el.scores.length-1 && i!=2)
						str+=unscramble("");
					if (i == 2) {  // the first three scores get a line of their own
						gr.drawString(str, scaleFloat(el.getX()), scaleFloat(el.getY())+ 30);
						str = new String();
					}
				}
				gr.drawString(str, scaleFloat(el.getX()), scaleFloat(el.getY()) + 45);
				return el;
			}

			if ((flags & 0x20000L) != 0) {
				if (el.getInsertions()!=null)
					for (int i=0; i<el.getInsertions().size(); i++) {
						visit((MatchElement)el.getInsertions().elementAt(i), 0L, rgb | grayRgb);
					}
				if (el.getDeletions()!=null)
					for (int i=0; i<el.getDeletions().size(); i++)
						visit((MatchElement)el.getDeletions().elementAt(i), 0L, rgb | lightGrayRgb);
			}
			for (int i=0; el.getMatched()!=null && i<el.getMatched().size(); i++) 
				visit((MatchElement)el.getMatched().elementAt(i), 0L, rgb | blueRgb);
			
			for (int i=0; el.getCandidates()!=null && i<el.getCandidates().size(); i++) {
				MatchElement me = (MatchElement)el.getCandidates().elementAt(i);
				if (!me.isUnset())
					continue;
				
				int code = el.lookupCode(me); 
				if (code==0) {
					visit(me, 0L, rgb | grayRgb);
				}
				else {
					visit(me, 0L, rgb | orangeRgb);
					if (ObjectVisitor.detachBranches != 0)
						visit(me, 0L, rgb | grayRgb);
				}
			}
			Color color = gr.getColor();
			gr.setColor(Color.blue);
			gr.drawString(""+ImageUtils.formatDouble(el.score,3)+" "+el.lexicon.getName(), scaleFloat(el.getX()), scaleFloat(el.getY())+15);
			gr.setColor(color);
			
			return el;
		}
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object visit(MatchElement el, long flags, long color) throws TaskException {
		try {
			String label = null;
			Point lp = null;
			boolean isUnknown = false;
			boolean segmentOnly = false;
			if (el.isUnset()) {
				visit(((SegmentRef)el.getSource()).getSegment(), 0L, color);
				segmentOnly = ObjectVisitor.detachBranches == 0;
			}
			if (!segmentOnly) {
				if (el.isLine()) {
					Line line = (Line)el.getShape();
					visit(line, 0L, color);
					label = el.getWord();
					isUnknown = el.isUnknown();
					lp = line.getLabelPoint();
				} 
				else if (el.isBlob()) {
					Blob blob = (Blob)el.getShape();
					visit(blob, 0L, color);
					label = el.getWord();
					isUnknown = el.isUnknown();
					lp = blob.getCenter();
				}
			}
			Graphics gr =acquireGraphics();
			Color c = gr.getColor();
			if (label!=null) {
				int k = label.indexOf('.');
				if (k>0) label = label.substring(k+1);
				gr.setColor(isUnknown ? Color.red : Color.orange);
				gr.drawString(label, scaleFloat(lp.getX3()), scaleFloat(lp.getY3()));
			}

			gr.setColor(c);
			return el;
		}
		finally {
			releaseGraphics();
		}
	}
	
	/**
	 * Draws a bitmap representation of the Map on the
	 * <code>Graphics</code> provided: its description, the text of
	 * its nodes and, when present, its edges and links.
	 */
	public void drawBitmap(Bitmap b, Graphics gr, long flags, long color) throws TaskException {
		Map map = b.getMap();	
		if (map.pendingSplits==null)
			visit(b, flags & ~0x8000000L, color);
		
		Color origColor = gr.getColor();
				
		try {
			int sx = scaleFloat(b.getX());
			int sy = scaleFloat(b.getY());
			int cols = b.getColumns();
			int rows = b.getRows();
			int sw = scaleFloat(cols);
			int sh = scaleFloat(rows);

			map.getImage();

			// render title in a legible manner (if there's space)
			String str = map.describe();
			if (str != null) {
				FontMetrics fm = gr.getFontMetrics();
				int strHeight = fm.getHeight();
				int x = (sw - fm.stringWidth(str)) / 2;
				if (x < 0) {
					x = 5;
				}
				gr.drawString(str, sx + x, sy + sh - strHeight - fm.getDescent());
			}

			// render text
			// only when actually drawing the text of the map
			if (map.pendingSplits==null && map.nodes!=null && map.tags!=null) {
				for (int k=0; k<map.nodes.size(); k++) {
					int[] row = (int[])map.nodes.elementAt(k);
					for (int i=0; i<map.tags.length; i++) {
						int pos = row[i];
						if (pos!=0) {
							int x = pos % cols;
							int y = pos / cols;
							gr.drawString(map.tags[i], scaleFloat(x) + sx, scaleFloat(y) + sy);
						}
					}
				}
			}
			if (map.pendingSplits!=null && map.nodes!=null && map.tags!=null) {
				gr.setColor(Color.white);
				gr.fillRect(sx, sy, sw, sh);

				if (map.shadows!=null) {
					gr.setColor(Color.lightGray);
					for (int l=0; l<map.shadows.size(); l++) {
						Edge shadow = (Edge)map.shadows.elementAt(l);
						for (int k=0; k<shadow.points.size(); k++) {
							int pos = shadow.points.get(k);
							gr.drawRect(sx+ scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
						}
					}
				}
				
				gr.setColor(Color.gray);
				for (int l=0; l<map.edges.size(); l++) {
					Edge edge = (Edge)map.edges.elementAt(l);
					for (int k=0; k<edge.points.size(); k++) {
						int pos = edge.points.get(k);
						gr.drawRect(sx + scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
					}
				}
				// each node row: first its split edges, then its text
				for (int k=0; k<map.nodes.size(); k++) {
					Edge[] splits = (Edge[])map.pendingSplits.elementAt(k);
					for (int i=0; i<map.tags.length; i++) {
						Edge ie = splits[i];
						if (ie==null || ie.derived)
							continue;
						gr.setColor(layerColors[ie.flag % layerColors.length]);
						for (int p=0; p<ie.points.size(); p++) {
							int pos = ie.points.get(p);
							gr.drawRect(sx + scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
						}
					}
					int[] row = (int[])map.nodes.elementAt(k);
					gr.setColor(Color.black);
					for (int i=0; i<map.tags.length; i++) {
						int el = row[i];
						if (el == 0)
							continue;
						gr.drawString(map.tags[i], scaleFloat(el % cols) + sx, scaleFloat(el / cols) + sy);
					}
				}
			}
			
			if (map.nodeLists!=null) {
				Vector v = map.nodeLists[1];
				gr.setColor(Color.lightGray);
				
				for (int i=0; i<v.size(); i++) {
					Link e = (Link)v.elementAt(i);
					gr.drawLine(scaleFloat(e.start % cols) + sx, scaleFloat(e.start / cols) + sy,
								scaleFloat(e.end % cols) + sx, scaleFloat(e.end / cols) + sy);
				}
				
				v = map.nodeLists[0];
				gr.setColor(Color.cyan);
				for (int i=0; i<v.size(); i++) {
					Link e = (Link)v.elementAt(i);
					gr.drawLine(scaleFloat(e.start % cols) + sx, scaleFloat(e.start / cols) + sy,
								scaleFloat(e.end % cols) + sx, scaleFloat(e.end / cols) + sy);
				}
				
			}
			
		} finally {
			gr.setColor(origColor);
		}
	}
	

	/**
	 * Plots a line segment with the x,y parameters specified using
	 * the given flags and color.
	 * @param x1,y1, x2,y2 coordinates of the line segment to plot
	 */
	public void drawLineSegment(
		float x1, float y1,
		float x2, float y2,
		long color, long rgb) {
		LineSegment segment = new LineSegment(x1,y1,x2,y2);
		segment.draw(color, rgb);
	}

	/*
	 * Plots a line segment joining the positions of the
	 * <code>from</code> and <code>to</code> arguments.
	 */
	public void drawSegmentBetween(Positioned from, Positioned to, long flags, long color) {
		LineSegment segment = new LineSegment(from.getX(), from.getY(), to.getX(), to.getY());
		segment.draw(flags, color);
	}
	
	/**
	 * Plots a circle.
	 * @param xc, yc coordinates of point at center of the circle
	 * @param radius 
	 * @param color color of the circle
	 */
	public void drawCircle(float xc, float yc, float radius, long color) {
		Circle c = new Circle(xc, yc, radius);
		c.draw(0L, color);
	}
	

	private static String unscramble(String s) {
	  char[] t = s.toCharArray();
	  int i = 0, n = t.length;
	  do {
	    t[i] = (char) (t[i] ^ (i % 5 ==
	    	0 ?
 123 : (i % 5 == 1 ? 48
	    		: (i % 5 == 2 ? 96 : (i % 5 == 3
                              ? 8 : 91)))));
	    i++;
	  } while (i < n);
	  return new String(t);
	}

}
