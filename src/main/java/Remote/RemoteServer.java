package Remote;

import com.cymelia.parc.pda.gui.PageEditorPanel;

/**
 * Stand-in: a server that shares the page with other machines is not rebuilt. This plain
 * replacement keeps the selection tools running: it finds no name service and no peer, so
 * registering, looking up and sending the local image do nothing.
 */
public class RemoteServer {

    public RemoteServer(RemoteDrawAfterListener listener, PageEditorPanel document) {
    }

    /** Would offer this page to other machines through a name service; there is none. */
    public void registerWithNameServiceToHost() {
    }

    /** Would look up a page offered by another machine; there is none. */
    public void findNameServiceToCall() {
    }

    /** Would send the current page image to the connected peer; there is none. */
    public void updateLocalImage() {
    }
}
