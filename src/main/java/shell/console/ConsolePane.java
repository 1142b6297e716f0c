package shell.console;

import bsh.util.JConsole;

/**
 * The script console of the page editor: a scrolling text pane that
 * takes typed lines as input and shows what is printed to it. The
 * editor redirects the standard streams to it.
 */
public class ConsolePane extends JConsole {

    static final long serialVersionUID = 1L;

    public ConsolePane() {
        super();
    }
}
