/*
 * Writes log text to a PrintWriter or, when none is set, to standard error, flushing after each
 * write. The static methods forward to one shared instance that setInstance can replace, and they
 * write nothing while that instance is null. A masked line is written only when its mask shares a
 * bit with the logger's mask.
 */
package com.cymelia.parc.pda.util;

import java.io.PrintWriter;

public class Logger {	
	
	protected boolean showTimestamp;
	protected boolean showThreadName;
	protected PrintWriter writer;
	/**
	 * -1 has every bit set, so by default a masked line is dropped only when its own mask is 0.
	 */
	protected long mask = -1;
	
	protected static Logger instance = new Logger();
	public static boolean debugMode;
	
	public synchronized void logLine(String str) {
		writeText(str + "\n");
	}
	
	public synchronized void logLineMasked(long lmask, String str) {
		// Example: with mask 0b0110, lmask 0b0100 is written and lmask 0b1001 is skipped.
		if ((lmask & mask) == 0) return;
		writeText(str + "\n");
	}
	
	public synchronized void writeText(String str) {
		String timestamp = (showTimestamp)	? Long.toString(System.currentTimeMillis()) + decodeString("") : "";
		String threadName = (showThreadName) ? Thread.currentThread().getName() + decodeString("") : "";
		// Either target is flushed at once, so no text waits in a buffer.
		if (writer != null) {
			writer.print(timestamp + threadName + str);
			writer.flush();
		} else {
			System.err.print(timestamp + threadName + str);
			System.err.flush();
		}
	}
	
	/**
	 * Closes the writer when the logger is collected; a logger that only wrote to standard error
	 * has nothing to close.
	 */
	protected void finalize() {
		if (writer != null) writer.close();
	}
	
	/**
	 * The static entry points lock the class, while the instance methods lock the instance they
	 * write through.
	 */
	public synchronized static void log(String s) {
		if (instance != null) instance.logLine(s);
	}
	
	public synchronized static void logMasked(long mask, String s) {
		if (instance != null) instance.logLineMasked(mask, s);
	}
	
	public synchronized static void write(String s) {
		if (instance != null) instance.writeText(s);
	}

	/** Same as log(s). */
	public static void println(String s) {
		log(s);
	}

	/** Same as write(s). */
	public static void print(String s) {
		write(s);
	}

	/** Same as log(s). */
	public static void myLog(String s) {
		log(s);
	}

	/** Logs a step of a job; same as log(s). */
	public static void tick(String s) {
		log(s);
	}
	
	/**
	 * Passing null silences every static call until another instance is set.
	 */
	public static synchronized void setInstance(Logger inst) {
		instance = inst;
	}
	
	// XORs each character with a repeating five-value key
	private static String decodeString(String str) {
		char[] cs = str.toCharArray();
		int i = 0;
		do {
			cs[i] = (char)(cs[i] ^ (i % 5==0?56 :i % 5==1?53 :i % 5==2?20 :i % 5==3?95 :85));
			i++;
		} while (i < cs.length);
		return new String(cs);
	}	
}
