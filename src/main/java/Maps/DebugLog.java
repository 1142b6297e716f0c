/*
 * Passes diagnostic messages to the shared logger, one caller at a time.
 */
package Maps;

import com.cymelia.parc.pda.util.Logger;

public class DebugLog
{
  public static synchronized void log(String message)
  {
    Logger.log(message);
  }
}
