/*
 * Callbacks that receive a reply's return code and user id.
 */
package at.sydeto.android.parser;

public interface ReturncodeHandler {
	public void setReturncode(long returncode);
	public void setWnnUID(long wnnUID);
}
