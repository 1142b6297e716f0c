package app.codec;

/**
 * Message log of the codec helpers; the lines go to the application log,
 * com.cymelia.parc.pda.util.Logger.
 */
public class Logger {

	/**
	 * Writes the text as one line.
	 */
	public static void logMessage(String message) {
		com.cymelia.parc.pda.util.Logger.log(message);
	}

	/**
	 * Writes the text without ending the line; a later logMessage ends it.
	 */
	public static void logError(String message) {
		com.cymelia.parc.pda.util.Logger.write(message);
	}
}
