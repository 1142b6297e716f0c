/*
 * Replays a setEnabled call on the event dispatch thread, where ProgressCache updates its busy
 * count and the tool bar's progress bar.
 */
package com.cymelia.parc.pda.render;

class ProgressVisibilityTask implements Runnable {
    final ProgressCache owner;
    private boolean visible;
    private ObjectVisitor reporter;

    ProgressVisibilityTask(ProgressCache owner, ObjectVisitor reporter, boolean visible) {
	this.owner = owner;
	this.reporter = reporter;
	this.visible = visible;
    }

    public void run() {
	reporter.setEnabled(visible);
    }
}
