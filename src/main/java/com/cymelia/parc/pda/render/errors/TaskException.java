/*
 * Checked exception thrown by ProgressCache visits, including wrapped interruptions and failures
 * from invokeAndWait.
 */
package com.cymelia.parc.pda.render.errors;

public class TaskException extends java.lang.Exception {
    static final long serialVersionUID = 2163844343026903838L;

    public static int errorCount = 0;
    public TaskException() {
	super();
    }

    public TaskException(String msg) {
	super(msg);
    }
}
