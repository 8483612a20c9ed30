/*
 * Maps this class's option flag onto android.util.Base64 flags, so callers keep one small API for
 * encoding and decoding.
 */
package pepper.android.util;

/**
 * Base64 coding of byte arrays, on top of android.util.Base64.
 */
public class Base64 {

	/**
	 * Option for encodeBytes: breaks the output into lines of 76 characters.
	 */
	private static final int DO_BREAK_LINES = 8;

	private Base64() {}

	public static String encodeBytes(byte[] source) {
		return encodeBytes(source, 0);
	}

	/**
	 * @param options 0, or DO_BREAK_LINES
	 */
	public static String encodeBytes(byte[] source, int options) {
		// DEFAULT wraps at 76 characters and ends with a newline, which trim removes. NO_WRAP
		// yields a single line; for example, bytes {1,2,3} give 'AQID'.
		int flags = ((options & DO_BREAK_LINES) != 0) ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP;
		return android.util.Base64.encodeToString(source, flags).trim();
	}

	/**
	 * Line breaks in the input are skipped.
	 * 
	 * @param options 0 (no options are known for decoding)
	 * @throws IllegalArgumentException when the input is not Base64
	 */
	public static byte[] decode(String s, int options) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

}
