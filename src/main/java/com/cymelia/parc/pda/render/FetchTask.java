/*
 * Runs one ProgressCache.rejectObject call on the event dispatch thread; the caller blocked in
 * invokeAndWait then rethrows error if set, otherwise returns result.
 */
package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.errors.TaskException;

class FetchTask implements Runnable {
    final ProgressCache owner;
    TaskException error;
    Object result;
    ProgressCache cache;
    Node2 element;
    long position;

    FetchTask(ProgressCache owner, ProgressCache _cache, Node2 element, long position) {
	this.owner = owner;
	cache = _cache;
	this.element = element;
	this.position = position;
    }

    public void run() {
	try {
	    result = cache.rejectObject(element, position);
	}
	catch (TaskException e) {
	    // Stored for the caller, which checks error before reading result.
	    error = e;
	    result = null;
	}
    }
}
