package com.cymelia.parc.pda.timing;

import com.cymelia.parc.pda.util.Logger;

/**
 * Times the stages of a long job: start() begins, each lap(name) logs the
 * time of the stage that just ended and the time since the start, and
 * stop() logs the total.
 */
public class StageTimer {
	private static long startTime;

	private static long lapTime;

	public static synchronized void start() {
		startTime = System.currentTimeMillis();
		lapTime = startTime;
	}

	public static synchronized void lap(String stage) {
		long now = System.currentTimeMillis();
		Logger.log(stage + " " + (now - lapTime) + " ms (" + (now - startTime) + " ms)");
		lapTime = now;
	}

	public static synchronized void stop() {
		Logger.log("total " + (System.currentTimeMillis() - startTime) + " ms");
	}
}
