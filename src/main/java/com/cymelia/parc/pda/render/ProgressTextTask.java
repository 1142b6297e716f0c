/*
 * Replays a logMessage call on the event dispatch thread; ProgressCache.logMessage builds one when
 * called from another thread and waits for it.
 */
package com.cymelia.parc.pda.render;

class ProgressTextTask implements Runnable {
    final ProgressCache owner;
    private int step;
    private ObjectVisitor reporter;
    private String message;

    ProgressTextTask(ProgressCache owner, ObjectVisitor reporter, String message, int step) {
	this.owner = owner;
	this.reporter = reporter;
	this.step = step;
	this.message = message;
    }

    public void run() {
	reporter.logMessage(message, step);
    }
}
