/*
 * Formats Android log lines with a millisecond timestamp, the thread id, the caller's file and
 * line, and the identity of the logging object. It then hands each line to android.util.Log at the
 * matching level. The Throwable overloads render the exception chain as text and forward to the
 * String overloads. Subclasses supply pCallerIndex so that getCaller picks the right stack frame.
 */
package pepper.android.util;

import java.util.Date;

public class Log {
	
	/**
	 * Forwarding adds one frame to the stack, so the caller index is raised by one to point at the
	 * same caller.
	 */
	protected static void v(String cTag, int pCallerIndex, Object obj, Throwable t) { v(cTag, pCallerIndex+1, obj, throwable_to_string(t)); }
	protected static void d(String pTag, int pCallerIndex, Object obj, Throwable t) { d(pTag, pCallerIndex+1, obj, throwable_to_string(t)); }
	protected static void i(String pTag, int pCallerIndex, Object obj, Throwable t) { i(pTag, pCallerIndex+1, obj, throwable_to_string(t)); }
	protected static void w(String pTag, int pCallerIndex, Object obj, Throwable t) { w(pTag, pCallerIndex+1, obj, throwable_to_string(t)); }
	protected static void e(String pTag, int pCallerIndex, Object obj, Throwable t) { e(pTag, pCallerIndex+1, obj, throwable_to_string(t)); }
	
	/**
	 * Each line reads [millis][ id], two spaces, File.java:line, a tab, Name@hexhash, a tab, then
	 * the message or the word null.
	 */
	protected static void v(String pTag, int pCallerIndex, Object obj, String message) { android.util.Log.v(pTag, "[" + getTime() + "][" + getThread() + "]  " + getCaller(pCallerIndex) + "\t" + getObj(obj) + "\t" + (message == null ? "null" : message)); }
	protected static void d(String pTag, int pCallerIndex, Object obj, String message) { android.util.Log.d(pTag, "[" + getTime() + "][" + getThread() + "]  " + getCaller(pCallerIndex) + "\t" + getObj(obj) + "\t" + (message == null ? "null" : message)); }
	protected static void i(String pTag, int pCallerIndex, Object obj, String message) { android.util.Log.i(pTag, "[" + getTime() + "][" + getThread() + "]  " + getCaller(pCallerIndex) + "\t" + getObj(obj) + "\t" + (message == null ? "null" : message)); }
	protected static void w(String pTag, int pCallerIndex, Object obj, String message) { android.util.Log.w(pTag, "[" + getTime() + "][" + getThread() + "]  " + getCaller(pCallerIndex) + "\t" + getObj(obj) + "\t" + (message == null ? "null" : message)); }
	protected static void e(String pTag, int pCallerIndex, Object obj, String message) { android.util.Log.e(pTag, "[" + getTime() + "][" + getThread() + "]  " + getCaller(pCallerIndex) + "\t" + getObj(obj) + "\t" + (message == null ? "null" : message)); }
	
	
	
	private static String getTime() {
		return Long.toString(new Date().getTime());
	}
	
	private static String getThread() {
		String s_thread = Long.toString(Thread.currentThread().getId());
		// Pads ids to two characters: thread 7 gives " 7", while 123 stays as it is.
		while (s_thread.length() < 2)
			s_thread = " " + s_thread;
		return s_thread;
	}
	
	private static String getObj(Object obj) {
		return obj == null ? "null" : obj.getClass().getSimpleName() + "@" + Integer.toHexString(obj.hashCode());
	}
	
	private static String getCaller(int pCallerIndex) {
		String s_trace = "";
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// pCallerIndex counts frames from the top of the array returned by getStackTrace. An index
		// past the end yields an empty string and no exception.
		if (trace.length >= pCallerIndex+1) {
			StackTraceElement line = trace[pCallerIndex];
			s_trace = line.getFileName() + ":" + Integer.toString(line.getLineNumber());
		}
		return s_trace;
	}
	
	/**
	 * Formats a throwable and its chain of causes like a stack trace.
	 */
	private static String throwable_to_string(Throwable t) {
		StringBuilder out = new StringBuilder("");
		String caused_by = "";
		// Follows getCause until it reaches null. The first throwable gets no prefix, and each
		// cause after it gets "Caused by: ". A null throwable gives an empty string.
		for (; t != null; t = t.getCause()) {
			out.append(caused_by);
			out.append(t.toString());
			out.append('\n');
			for (StackTraceElement elem : t.getStackTrace()) {
				out.append("\tat ");
				out.append(elem.toString());
				out.append('\n');
			}
			
			caused_by = "Caused by: ";
		}
		return out.toString();
	}
	
}
