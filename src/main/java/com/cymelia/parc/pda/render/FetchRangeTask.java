/*
 * Runs one ProgressCache.visit call on the event dispatch thread for a caller blocked in
 * invokeAndWait, which then reads error and result.
 */
package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.errors.TaskException;

class FetchRangeTask implements Runnable {
    final ProgressCache owner;
    TaskException error;
    Object result;
    ProgressCache cache;
    Node2 element;
    long start;
    long end;

    FetchRangeTask(ProgressCache owner, ProgressCache _cache, Node2 element, long start, long end) {
	this.owner = owner;
	cache = _cache;
	this.element = element;
	this.start = start;
	this.end = end;
    }

    public void run() {
	try {
	    result = cache.visit(element, start, end);
	}
	catch (TaskException e) {
	    // Kept rather than thrown, so the waiting caller can rethrow it itself.
	    error = e;
	    result = null;
	}
    }
}
