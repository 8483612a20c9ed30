/*
 * Forwards app log calls to the pepper logger with one shared tag and a fixed caller index.
 * Verbose and debug calls have empty bodies and emit nothing, while info, warning and error pass
 * the caller and the message or throwable through unchanged.
 */
package at.sydeto.android.util;

/**
 * Simple debug logger util
 * 
 */
public class Log extends pepper.android.util.Log {

	private final static int CALLER_IDX = 5;

	/**
	 * Static and shared by all callers, so setLogTag changes the tag for every later call; it
	 * stays "INIT" until set.
	 */
	private static String LOG_TAG = "INIT";

	public static void setLogTag(String pTag) {
		LOG_TAG = pTag;
	}

	public static void v(Object pCaller, String pMessage) {
	}

	public static void d(Object pCaller, String pMessage) {
	}

	public static void i(Object pCaller, String pMessage) {
		pepper.android.util.Log.i(LOG_TAG, CALLER_IDX, pCaller, pMessage);
	}

	public static void w(Object pCaller, String pMessage) {
		pepper.android.util.Log.w(LOG_TAG, CALLER_IDX, pCaller, pMessage);
	}

	public static void e(Object pCaller, String pMessage) {
		pepper.android.util.Log.e(LOG_TAG, CALLER_IDX, pCaller, pMessage);
	}

	public static void v(Object pCaller, Throwable pException) {
	}

	public static void d(Object pCaller, Throwable pException) {
	}

	public static void i(Object pCaller, Throwable pException) {
		pepper.android.util.Log.i(LOG_TAG, CALLER_IDX, pCaller, pException);
	}

	public static void w(Object pCaller, Throwable pException) {
		pepper.android.util.Log.w(LOG_TAG, CALLER_IDX, pCaller, pException);
	}

	public static void e(Object pCaller, Throwable pException) {
		pepper.android.util.Log.e(LOG_TAG, CALLER_IDX, pCaller, pException);
	}
}
