/*
 * Callback that receives one suggestion with its id and location id.
 */
package at.sydeto.android.parser;

public interface SuggestSearchHandler {
	public void suggestion(Integer id, String suggestion, int location_id);
}
