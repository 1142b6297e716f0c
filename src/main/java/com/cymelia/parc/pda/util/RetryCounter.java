package com.cymelia.parc.pda.util;

/**
Counts down retries; when none remain, writes a prompt to the log and
reads a new count.
*/

public class RetryCounter {
	private int remaining;
	private String message;
	
	public RetryCounter() {
		remaining = 0;
		message = decodeString("");
	}
	
	public int consumeRetry() {
		if (remaining > 0) {
			remaining--;
		} else {
			Logger.write(message);
			System.out.flush();
			Integer i = PdaUtils.readIntFromStdin();
			if (i != null) {
				remaining = i.intValue() - 1;
				if (Logger.debugMode) remaining = 0;
			} else {
				remaining = 0;
			}
		}
		return remaining;
	}
	
	public void reset() {
		remaining = 0;
	}
	
	// XORs each character with a repeating five-value key
	private static String decodeString(String str) {
		char[] cs = str.toCharArray();
		int i = 0;
		do {
			cs[i] = (char)(cs[i] ^ (i % 5==0?92 :i % 5==1?123 :i % 5==2?109 :i % 5==3?21 :93));
			i++;
		} while (i < cs.length);
		return new String(cs);
	}
}
