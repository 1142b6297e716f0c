package app.codec;

/**
 * Thrown where a data structure is found in a state it should never reach.
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = -3340170611346725203L;

	public AppException(String message) {
		super(message);
	}
}
