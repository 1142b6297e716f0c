package shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import shell.console.ConsolePane;

/**
 * The script console as the page editor uses it: the interpreter runs on its own thread on the
 * console, and the editor sets, reads and resets its variables.
 */
class InterpreterTaskTest {

    private final ConsolePane console = new ConsolePane();
    private final InterpreterTask interpreter = new InterpreterTask(console);

    @Test
    void lineTypedIntoTheConsoleRunsOnTheInterpreterThread() throws Exception {
        interpreter.setVariable("base", Integer.valueOf(40));
        Thread thread = new Thread(interpreter, "console");
        thread.setDaemon(true);
        thread.start();

        JTextPane text = (JTextPane) console.getViewport().getView();
        text.getDocument().insertString(text.getDocument().getLength(), "sum = base + 2;", null);
        console.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));

        Object sum = null;
        for (int i = 0; i < 100 && sum == null; i++) {
            Thread.sleep(50);
            sum = interpreter.getVariable("sum");
        }
        assertEquals(42, sum);
    }

    @Test
    void variablesAreReadBackAndUnsetOnesReadAsNull() {
        Object items = new Object();
        interpreter.setVariable("items", items);

        assertSame(items, interpreter.getVariable("items"));
        assertNull(interpreter.getVariable("missing"));
    }

    @Test
    void resetForgetsScriptStateAndTakesNewVariables() throws Exception {
        interpreter.setVariable("items", "old");
        interpreter.eval("int count = 3;");

        interpreter.reset();
        assertNull(interpreter.getVariable("items"));
        assertNull(interpreter.getVariable("count"));

        interpreter.setVariable("items", "new");
        assertEquals("new!", interpreter.eval("items + \"!\""));
    }
}
