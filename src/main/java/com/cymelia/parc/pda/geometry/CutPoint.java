package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Logger;

import java.util.Vector;

/**
 * A CutPoint is a point that can be a place to cut a curve potentially.
 * It is mostly a corner point, but one where other segments can be attached.
 */
@SuppressWarnings("hiding")
public class CutPoint extends Point
{
	/**
	 * The containing curve
	 */
	public CurveArray curve;
	/**
	 * The index of this CutPoint within its containing curve
	 */
	public int index;
	/**
	 * The offset position of this cut, if not packaged on an actual unit
	 */
	public float offset;
	/**
	 * The CutSegments attached to this cut point, created on the first attachment.
	 */
	public Vector attachments;

	/**
	 * A name for this cut point, shown in the log.
	 */
	public String label;

	/**
	 * Creates a CutPoint from its data.
	 * @param pos The position of the point.
	 * @param c The stroke that it belongs to
	 * @param i The index on the stroke in conjunction with offset
	 * @param o The offset of the point from the closest index.
	 */
	public CutPoint(Point pos, CurveArray c, int i, float o)
	{
		super(pos);
		curve = c;
		index = i;
		offset = o;
	}
	
	/**
	 * Creates a CutPoint from its data. It is a special copy constructor for
	 * use with corner points; the corner's turn is used as the offset.
	 * @param p The corner point to copy.
	 */
	public CutPoint(CornerPoint p)
	{
		this(p, p.curve, p.index, p.turn);
	}
	
	/**
	 * Tells whether there is an offset over the local piece boundary
	 * @return True if the offset is positive.
	 */		
	public boolean hasOffset()
	{
	 if (offset > 0) return true;
	 else return false;	
	}

	@SuppressWarnings("boxing")
	@Override
	public void logSelf()
	{
		Logger.log(	decodeString19("")
			+ label + decodeString19("") 
			+ posX + decodeString19("") + posY + decodeString19("") 
			+ curve + decodeString19("") + index + decodeString19("") 
			+ offset + " " 
			+ (attachments == null ? 0 : attachments.size()) + decodeString19(""));
	}
	
	/**
	 * Add a CutSegment attachment to this CutPoint.
	 * @param segment The segment to attach.
	 */
	public void addAttachment (CutSegment segment)
	{
		if (attachments == null) attachments = new Vector();
		attachments.addElement (segment);
	}
	
		private static String decodeString19(String arg) {
		char nospill[]=arg.toCharArray();
		int w=nospill.length;
		if (w<=1) {
			nospill[0]=(char) (nospill[0] ^ (char) 55);
			return(new String(nospill));
		}
		for (int nirvana=0; nirvana<w; nirvana++) {
		  switch (nirvana%5) {
		  case 0:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 55);
			  	break;
		  case 1:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 112);
			  	break;
		  case 2:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 47);
			  	break;
		  case 3:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 87);
			  	break;
		  default:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 93);
		  }
		}
		return(new String(nospill));
	}

	}
