/*
 * Sends each pjsua2 log entry's message text to standard output.
 */
package com.dalvinix.utils;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class VLogWriter extends LogWriter{
	@Override
	public void write(LogEntry entry){
		System.out.println(entry.getMsg());
	}
}
