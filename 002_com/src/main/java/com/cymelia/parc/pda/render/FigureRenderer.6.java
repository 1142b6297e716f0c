package com.cymelia.parc.pda.render;

import common.Formats;
import common.Palette;
import com.cymelia.parc.pda.features.ColorMap;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching.Arc;
import com.cymelia.parc.pda.matching.Blob;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.EndPair;
import com.cymelia.parc.pda.matching.Line;
import com.cymelia.parc.pda.matching.LineEnd;
import com.cymelia.parc.pda.matching.LockableArc;
import com.cymelia.parc.pda.matching.Match;
import com.cymelia.parc.pda.matching.MatchElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.RectangularShape;
import java.util.Vector;

/**
 * Draws DataGraphs, Matches and MatchElements on the Graphics object
 * obtained from acquireGraphics().
 */
public class FigureRenderer extends ObjectVisitor {

	public static long redRgb = Color.red.getRGB() & 0xFFFFFF;
	public static long blueRgb = Color.blue.getRGB() & 0xFFFFFF;
	public static long cyanRgb = Color.cyan.getRGB() & 0xFFFFFF;
	public static long yellowRgb = Color.yellow.getRGB() & 0xFFFFFF;
	public static long pinkRgb = Color.pink.getRGB() & 0xFFFFFF;
	public static long orangeRgb = Color.orange.getRGB() & 0xFFFFFF;
	public static long grayRgb = Color.gray.getRGB() & 0xFFFFFF;
	public static long lightGrayRgb = Color.lightGray.getRGB() & 0xFFFFFF;

	/**
	 * Draws a DataGraph.
	 */
	public synchronized Object visit(DataGraph dataGraph, long renderFlags,
			long optionFlags) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			Color savedColor = g.getColor();
			FontMetrics fm = g.getFontMetrics();
			// draw arcs first
			if ((renderFlags & 0x20000L) != 0) {
				Vector endCurves;
				// stroke arcs
				if ((endCurves = dataGraph.getArcs()) != null) {
					g.setColor(Palette.arcColor);
					int n1 = endCurves.size();
					int counter1 = 0;
					while (counter1 < n1) {
						Arc arc = (LockableArc) endCurves
								.elementAt(counter1);
						g.drawLine(scaleFloat(arc.getStartX()), scaleFloat(arc
								.getStartY()), scaleFloat(arc.getEndX()),
								scaleFloat(arc.getEndY()));
						counter1++;
					} // loop
				} // cond
				// color arcs by their lock state
				if ((endCurves = dataGraph.getLockableArcs()) != null) {
					int n1 = endCurves.size();
					int counter1 = 0;
					while (counter1 < n1) {
						LockableArc lockableArc = (LockableArc) endCurves
								.elementAt(counter1);
						if (lockableArc.locked) {
							g.setColor(Palette.lockedArcColor);
						} else {
							g.setColor(Palette.unlockedArcColor);
						} // cond
						g.drawLine(scaleFloat(lockableArc.getStartX()), scaleFloat(lockableArc
								.getStartY()), scaleFloat(lockableArc.getEndX()),
								scaleFloat(lockableArc.getEndY()));
						counter1++;
					} // loop
				} // cond
			} // cond
			// draw line segments
			Vector lines = dataGraph.getLines();
			int n1 = lines.size();
			int counter1 = 0;
			while (counter1 < n1) {
				Line line = (Line) lines.elementAt(counter1);
				if (line.count == 1) {
					if (line.flagged) {
						visit(line, 0L, redRgb);
					} else {
						visit(line, 0L, blueRgb);
					} // cond
				} else if (line.count == 2) {
					visit(line, 0L, pinkRgb);
				} else if (line.count == 3) {
					visit(line, 0L, orangeRgb);
				} else {
					visit(line, 0L, yellowRgb);
				} // cond
				if ((renderFlags & 0x4000L) != 0) {
					Vector ends = line.getSegments();
					int nEnd = ends.size();
					int iEnd = 0;
					while (iEnd < nEnd) {
						LineEnd end = (LineEnd) ends
								.elementAt(iEnd);
						String l = Integer.toString(end.getId());
						RectangularShape bounds = fm.getStringBounds(l, g);
						int w = (int) bounds.getWidth();
						int h = (int) bounds.getHeight();
						Point lineCenter = line.getMidpoint();
						float factor = 2f;
						int x = scaleFloat((lineCenter.getX() + factor * end
								.getX())
								/ (factor + 1));
						int y = scaleFloat((lineCenter.getY() + factor * end
								.getY())
								/ (factor + 1));
						int offset = w / 2;
						switch (line.count) {
						case 1:
							g.setColor(line.flagged ? Palette.flaggedColor
									: Palette.lineLabelColor);
							break;
						case 2:
							g.setColor(Palette.pinkLineLabelColor);
							break;
						case 3:
							g.setColor(Palette.orangeLineLabelColor);
							break;
						case 4:
							g.setColor(Palette.otherLineLabelColor);
							break;
						default:
							g.setColor(Palette.otherLineLabelColor);
						} // switch
						g.drawString(l, (x - offset), y);
						g.setColor(savedColor);
						iEnd++;
					} // loop
				} // cond
				// draw line endpoints on top
				Vector ends = line.getSegments();
				int nEnd = ends.size();
				int endSize = 5;
				int iEnd = 0;
				while (iEnd < nEnd) {
					LineEnd end = (LineEnd) ends
							.elementAt(iEnd);
					Color endColor = Palette.defaultEndColor;
					if (end.type == 2) {
						endColor = Palette.flaggedColor;
					} else if (end.type == 3) {
						if (end.tag.equals(unscramble(""))) {
							endColor = Palette.blankNodeEndColor;
						} else {
							endColor = Palette.nodeEndColor;
						} // cond
					} else if (end.type == 1) {
						endColor = Palette.boundaryEndColor;
					} // cond
					g.setColor(endColor);
					g.drawOval(scaleFloat(end.getX() - endSize),
							scaleFloat(end.getY() - endSize),
							scaleFloat(2 * endSize), scaleFloat(2 * endSize));
					if (end.label != null) {
						g.drawString(end.label, scaleFloat(end
								.getX()), scaleFloat(end.getY()));
					} // cond
					iEnd++;
				} // loop
				g.setColor(savedColor);
				counter1++;
			} // loop
			// draw blobs and their ends
			Vector blobs = dataGraph.getBlobs();
			if (blobs != null) {
				n1 = blobs.size();
				counter1 = 0;
				while (counter1 < n1) {
					Blob blob = (Blob) blobs
							.elementAt(counter1);
					visit(blob, 0L, optionFlags);
					int endSize = 5;
					Vector ends = blob.getEnds();
					int iEnd = 0;
					int nEnd = ends.size();
					while (iEnd < nEnd) {
						LineEnd end = (LineEnd) ends
								.elementAt(iEnd);
						Color endColor = Palette.defaultEndColor;
						if (end.type == 2) {
							endColor = Palette.flaggedColor;
						} else if (end.type == 3) {
							if (end.tag.equals(unscramble(""))) {
								endColor = Palette.blankNodeEndColor;
							} else {
								endColor = Palette.nodeEndColor;
							} // cond
						} else if (end.type == 1) {
							endColor = Palette.boundaryEndColor;
						} // cond
						g.setColor(endColor);
						g.drawOval(scaleFloat(end.getX() - endSize),
								scaleFloat(end.getY() - endSize),
								scaleFloat(2 * endSize), scaleFloat(2 * endSize));
						if (end.label != null) {
							g.drawString(end.label,
									scaleFloat(end.getX()),
									scaleFloat(end.getY()));
						} // cond
						iEnd++;
					} // loop
					g.setColor(savedColor);
					counter1++;
				} // loop
			} // cond
			// draw in matching endpairs
			Vector endPairs = dataGraph.getMatchedPairs();
			if (endPairs != null) {
				n1 = endPairs.size();
				counter1 = 0;
				while (counter1 < n1) {
					EndPair endPair = (EndPair) endPairs
							.elementAt(counter1);
					visit(endPair, 0L, cyanRgb);
					counter1++;
				} // loop
			} // cond
			// draw candidate endpairs as plain lines
			g.setColor(Palette.candidatePairColor);
			endPairs = dataGraph.getCandidatePairs();
			if (endPairs != null) {
				n1 = endPairs.size();
				counter1 = 0;
				while (counter1 < n1) {
					EndPair endPair = (EndPair) endPairs
							.elementAt(counter1);
					g.drawLine(scaleFloat(endPair.getMinX()), scaleFloat(endPair
							.getMinY()), scaleFloat(endPair.getMaxX()),
							scaleFloat(endPair.getMaxY()));
					counter1++;
				} // loop
			} // cond

			drawWithColor(dataGraph, optionFlags);
			if ((optionFlags & 0x8000000000000000L) != 0) {
				g.drawRect(scaleFloat(dataGraph.getMinX()) - 1,
						scaleFloat(dataGraph.getMinY()) - 1,
						scaleFloat(dataGraph.getCenterX()) + 1,
						scaleFloat(dataGraph.getCenterY()) + 1);
			} // cond
			useColor(optionFlags);
			g.setColor(savedColor);
			return dataGraph;
		} finally {
			releaseGraphics();
		} // try
	}

	/**
	 * Draws a Match.
	 */
	public synchronized Object visit(Match match, long currentTransform,
			long optionFlags) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			if (((match.featureScores) != null)
					&& ((currentTransform & 0x8000000L) != 0)) {
				String text = new StringBuffer(unscramble(""))
						.append(Formats.formatDouble(match.baseScore, 2))
						.append(unscramble("")).toString();
				int counter = 0, max = (match.featureScores).length;
				for (; counter < max; counter++) {
					switch (counter) {
					case 0:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 1:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 2:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 3:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					default: {
						ColorMap featureExtractor = match.labeling
								.getColorMap()[counter - 4];
						text = new StringBuffer(String.valueOf(text)).append(
								featureExtractor.countCategories()).toString();
					}
					} // switch
					text = new StringBuffer(String.valueOf(text)).append("")
							.append(Formats.formatDouble((match.featureScores)[counter], 2))
							.toString();
					if (counter == ((match.featureScores).length - 1) || counter == 3) {
					} else
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
					if (counter == 3) {
						g.drawString(text, scaleFloat(match.red()),
								scaleFloat(match.alpha()) + 30);
						text = new String();
					} // if
				} // loop
				g.drawString(text, scaleFloat(match.red()),
						scaleFloat(match.alpha()) + 45);
				return match;
			} // if
			if ((currentTransform & 0x20000L) != 0) {
				Vector removedGroups;
				if ((removedGroups = match.getUnmatched()) != null) {
					int count = removedGroups.size();
					int index = 0;
					while (index < count) {
						MatchElement arc = (MatchElement) removedGroups
								.elementAt(index);
						visit(arc, 0L, optionFlags | grayRgb);
						++index;
					} // loop
				} // cond
				if ((removedGroups = match.getExtraUnmatched()) != null) {
					int count = removedGroups.size();
					int index = 0;
					while (index < count) {
						MatchElement arc = (MatchElement) removedGroups
								.elementAt(index);
						visit(arc, 0L, optionFlags | lightGrayRgb);
						++index;
					} // loop
				} // cond
			} // cond
			Vector matchingGroups;
			if ((matchingGroups = match.getMatched()) != null) {
				int count = matchingGroups.size();
				int index = 0;
				while (index < count) {
					visit(
							(MatchElement) matchingGroups.elementAt(index),
							0L, optionFlags | blueRgb);
					++index;
				} // loop
			} // cond
			if ((matchingGroups = match.getExtraMatched()) != null) {
				int count = matchingGroups.size();
				int index = 0;
				while (index < count) {
					MatchElement element = (MatchElement) matchingGroups
							.elementAt(index);
					visit(element, 0L, optionFlags | cyanRgb);
					++index;
				} // loop
			} // cond
			// draw the score and the labeling name
			Color savedColor = g.getColor();
			g.setColor(Color.blue);
			String s = Formats.formatDouble(match.score, 3);
			s += " " + match.labeling.getName();
			g.drawString(s, scaleFloat(match.red()),
					scaleFloat(match.alpha()) + 15);
			g.setColor(savedColor);
			return match;
		} finally {
			releaseGraphics();
		} // try
	}

	/**
	 * Draws a MatchElement and, where it has one, its label.
	 */
	public synchronized Object visit(MatchElement matchElement,
			long currentTransform, long optionFlags) throws TaskException {
		try {
			String label = null;
			Point end1 = null;
			boolean optional = false;
			if (matchElement.isPairEnd()) {
				// draw the pair end
				visit(matchElement.endPair, 0L, optionFlags);
			} else if (matchElement.isOtherType()) {
				Line segment = matchElement.endPair.getLine();
				visit(segment, 0L, optionFlags);
				label = matchElement.match.getLabelOf(segment.rootLabel);
				optional = matchElement.match.isMarked(segment.rootLabel);
				end1 = segment.getMidpoint();
			} else if (matchElement.isTypeSix()) {
				Line segment = matchElement.endPair.getLine();
				visit(segment, 0L, optionFlags);
				label = matchElement.match.getLabelOf(segment.rootLabel);
				optional = matchElement.match.isMarked(segment.rootLabel);
				end1 = segment.getMidpoint();
			} else if (matchElement.isTypeEight()) {
				// draw the blob
				Blob blob = matchElement.endPair.getBlob();
				visit(blob, 0L, optionFlags);
				label = matchElement.match.getLabelOf(blob.index);
				optional = matchElement.match
						.isMarked(blob.index);
				end1 = blob.getOrigin();
			} // cond
			Graphics g = acquireGraphics();
			Color savedColor = g.getColor();
			if (label != null) {
				// show only the part after the first dot
				int dotIndex = label.indexOf('.');
				if (dotIndex > 0) {
					label = label.substring(dotIndex + 1);
				} // cond
				g.setColor(optional ? (Color.red) : (Color.orange));
				g.drawString(label, scaleFloat(end1.getX()),
						scaleFloat(end1.getY()));
			} // cond
			g.setColor(savedColor);
			return matchElement;
		} finally {
			releaseGraphics();
		} // try
	}
}
