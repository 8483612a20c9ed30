/*
 * Forwards each log call to the matching static method of pepper.android.util.Log, always adding
 * the shared LOG_TAG and CALLER_IDX, so callers pass only their own tag object and a message or
 * Throwable. The i, w and e variants always write, while v and d check Defines.pepper_debug()
 * again on every call.
 */
package com.zalroto.android.pepper;

/**
 * Logging helper that writes everything under the fixed "PEPPER" tag.
 * Verbose and debug output is only written when Defines.pepper_debug() is on.
 */
public class Log extends pepper.android.util.Log {

	/**
	 * Passed unchanged as the second argument of every forwarded call; the parent class defines
	 * how it is used.
	 */
	private static final int CALLER_IDX = 5;
	public static final String LOG_TAG = "PEPPER";
	
	public static void v(Object tag, String msg) {
		if (Defines.pepper_debug()) {
		  pepper.android.util.Log.v(LOG_TAG, CALLER_IDX, tag, msg);
		}
	}
	
	public static void d(Object tag, String msg) {
		if (Defines.pepper_debug()) {
		  pepper.android.util.Log.d(LOG_TAG, CALLER_IDX, tag, msg);
		}		
	}
	
	public static void i(Object tag, String msg) {
		pepper.android.util.Log.i(LOG_TAG, CALLER_IDX, tag, msg);
	}
	
	public static void w(Object tag, String msg) {
		pepper.android.util.Log.w(LOG_TAG, CALLER_IDX, tag, msg);
	}
	
	public static void e(Object tag, String msg) {
		pepper.android.util.Log.e(LOG_TAG, CALLER_IDX, tag, msg);
	}
	
	
	
	
	/**
	 * The Throwable overloads mirror the String ones, with the same debug check on v and d.
	 */
	public static void v(Object tag, Throwable t) {
		if (Defines.pepper_debug()) {
		  pepper.android.util.Log.v(LOG_TAG, CALLER_IDX, tag, t);
		}
	}
	
	public static void d(Object tag, Throwable t) {
		if (Defines.pepper_debug()) {
		  pepper.android.util.Log.d(LOG_TAG, CALLER_IDX, tag, t);
		}		
	}
	
	public static void i(Object tag, Throwable t) {
		pepper.android.util.Log.i(LOG_TAG, CALLER_IDX, tag, t);
	}
	
	public static void w(Object tag, Throwable t) {
		pepper.android.util.Log.w(LOG_TAG, CALLER_IDX, tag, t);
	}
	
	public static void e(Object tag, Throwable t) {
		pepper.android.util.Log.e(LOG_TAG, CALLER_IDX, tag, t);
	}	
	

}
