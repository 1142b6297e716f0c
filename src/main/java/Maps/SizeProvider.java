package Maps;

/**
 * Follows the maps derived from an image map: it is told of each map as it
 * is made, and gives the side length the image is shown at.
 */
interface SizeProvider {

	/** The side length to scale the image to, or a negative value to keep its size. */
	int getSize();

	/** Called with each map derived from the image map. */
	void setMap(Map map);
}
