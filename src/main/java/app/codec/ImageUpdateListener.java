package app.codec;

import java.awt.Component;

/**
 * The component that image loading is tracked against (MediaTracker) and
 * that observes scaled images while they are prepared.
 */
public class ImageUpdateListener extends Component {

	private static final long serialVersionUID = 4152046339268404431L;
}
