/*
 * Runs an InterpreterTask on a daemon thread attached to a ConsolePane and types a statement into
 * the console's text pane. It sends Enter through keyPressed, then polls the interpreter's
 * variables until the result appears. The variable base is set before the thread starts.
 */
package shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import shell.console.ConsolePane;

/**
 * The script console as the page editor uses it: the interpreter runs on its own thread on the
 * console.
 */
class InterpreterTaskTest {

    private final ConsolePane console = new ConsolePane();
    private final InterpreterTask interpreter = new InterpreterTask(console);

    @Test
    void lineTypedIntoTheConsoleRunsOnTheInterpreterThread() throws Exception {
        interpreter.setVariable("base", Integer.valueOf(40));
        Thread thread = new Thread(interpreter, "console");
        // A daemon thread does not keep the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();

        JTextPane text = (JTextPane) console.getViewport().getView();
        text.getDocument().insertString(text.getDocument().getLength(), "sum = base + 2;", null);
        // The key event goes straight to the console's keyPressed, not through the AWT event
        // queue.
        console.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));

        Object sum = null;
        // The line runs on the interpreter's thread, so this polls up to 100 times at 50 ms, about
        // 5 seconds in all.
        for (int i = 0; i < 100 && sum == null; i++) {
            Thread.sleep(50);
            sum = interpreter.getVariable("sum");
        }
        // 40 + 2; the expected 42 is boxed, so the value read back must be an Integer.
        assertEquals(42, sum);
    }
}
