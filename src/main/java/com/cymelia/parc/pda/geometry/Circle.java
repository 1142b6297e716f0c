package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Logger;

/**
 * A simple circle class.
 */
public class Circle extends GeometryDataObject implements 
		ObjectFilter, Locatable
{
	/**
	 * The circle's center coordinates and radius
	 */
	protected float centerX, centerY, radius;

	static final long serialVersionUID = -24530157022503731L;
	
	
	/**
	 * Constructor with Cartesian coordinates for center and radius value.
	 */
	public Circle(float x, float y, float r)
	{
		super();
		centerX = x;
		centerY = y;
		radius = r;
	}

	/**
	 * Constructor with a point and a radius
	 */
	public Circle(Point p, float r)
	{
		super();
		centerX = p.getX3();
		centerY = p.getY3();
		radius = r;
	}

	/**
	 * A constructor with all coordinates set to zero. 
	 */
	public Circle()
	{
		super();
		centerX = centerY = radius = 0;
	}

	/**
	 * @return The circle's x absolute position.
	 */
	public synchronized float getCenterX()
	{
		return centerX;
	}

	/**
	 * Modifies the circle's center x coordinate.
	 * @param val The new center x coordinate, in pixels
	 */
	public synchronized void setCenterX(float val)
	{
		centerX = val;
	}

	/**
	 * @return The circle's y absolute position.
	 */
	public synchronized float getCenterY()
	{
		return centerY;
	}

	/**
	 * Modifies the circle's center y coordinate.
	 * @param val The new center y coordinate, in pixels
	 */
	public synchronized void setCenterY(float val)
	{
		centerY = val;
	}

	/**
	 * @return The circle's radius in pixels.
	 */
	public synchronized float getRadius()
	{
		return radius;
	}

	/**
	 * Change the circle's radius.
	 * @param val The new radius, in pixels
	 */
	public synchronized void setRadius(float val)
	{
		radius = val;
	}

	/**
	 * @see com.cymelia.parc.pda.geometry.Locatable#getX3()
	 */
	public float getX3()
	{
		return centerX;
	}
	
	/**
	 * @see com.cymelia.parc.pda.geometry.Locatable#getY3()
	 */
	public float getY3()
	{
		return centerY;
	}

	/**
	 * @see com.cymelia.parc.pda.geometry.GeometryDataObject#logSelf()
	 */
	@SuppressWarnings("boxing")
	@Override
	public void logSelf()
	{
		Logger.log(toString() 
			+ decodeString17("")
			+ centerX + decodeString17("") + centerY + decodeString17("") + radius);
	}

	/**
	 * Check parameters equality
	 * @see com.cymelia.parc.pda.geometry.ObjectFilter#accept(java.lang.Object)
	 */
	public boolean accept(Object toAccept)
	{
		if (getClass() != toAccept.getClass())
			return false;
		Circle other = (Circle) toAccept;
		return centerX == other.centerX
			&& centerY == other.centerY
			&& radius == other.radius;
	}
		    
	private static String decodeString17(String arg) {
		char nospill[]=arg.toCharArray();
		int w=nospill.length;
		if (w<=1) {
			nospill[0]=(char) (nospill[0] ^ (char) 38);
			return(new String(nospill));
		}
		for (int nirvana=0; nirvana<w; nirvana++) {
		  switch (nirvana%5) {
		  case 0:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 38);
			  	break;
		  case 1:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 49);
			  	break;
		  case 2:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 79);
			  	break;
		  case 3:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 100);
			  	break;
		  default:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 62);
		  }
		}
		return(new String(nospill));
	}
	}
