/*
 * Gson target pairing a Header with its Data; either is null when the entry lacks that key.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

/**
 * One result entry: its header and its data.
 */
public class Result {

	@Expose
	private Header header;
	@Expose
	private Data data;

	/**
	 * 
	 * @return
	 *     The header
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * 
	 * @return
	 *     The data
	 */
	public Data getData() {
		return data;
	}

}
