package shell;

import bsh.EvalError;
import bsh.Interpreter;

import shell.console.ConsolePane;

/**
 * The BeanShell interpreter of the script console. It reads the lines
 * typed into its console when run on a thread of its own, and holds the
 * variables that the page editor hands to the scripts.
 */
public class InterpreterTask extends Interpreter {

    static final long serialVersionUID = 1L;

    public InterpreterTask(ConsolePane console) {
        super(console);
    }

    /**
     * Returns the value of a script variable, or null if it is not set
     * or cannot be read.
     */
    public Object getVariable(String name) {
        try {
            return get(name);
        } catch (EvalError ex) {
            return null;
        }
    }

    /**
     * Sets a script variable; a failure is reported on the console.
     */
    public void setVariable(String name, Object value) {
        try {
            set(name, value);
        } catch (EvalError ex) {
            error(ex);
        }
    }

    /**
     * Forgets all variables, methods and imports of the scripts.
     */
    public void reset() {
        getNameSpace().clear();
    }
}
