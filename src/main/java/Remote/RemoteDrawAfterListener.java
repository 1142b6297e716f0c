package Remote;

import com.cymelia.parc.pda.gui.listeners.MouseHandler;

/**
 * Stand-in: the remote drawing link is not rebuilt. This handler is what the selection tools
 * hang on the canvas's mouse chain for the remote link; it leaves every event unconsumed.
 */
public class RemoteDrawAfterListener extends MouseHandler {

    public RemoteDrawAfterListener() {
    }
}
