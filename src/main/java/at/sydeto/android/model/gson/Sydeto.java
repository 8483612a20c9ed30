/*
 * Root Gson target: the keys response, location and result map onto the three fields by name.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Whole reply of the search (and the Merkliste list): the envelope, the map positions and the results.
 * Each part is null when its key is absent, so check before use.
 */
public class Sydeto {

	@Expose
	private Response response;
	/**
	 * An empty JSON array gives an empty list rather than null, so null means the key was missing.
	 */
	@Expose
	private List<Location> location;
	@Expose
	private List<Result> result;

	/**
	 * 
	 * @return
	 *     The response
	 */
	public Response getResponse() {
		return response;
	}

	/**
	 * 
	 * @return
	 *     The location
	 */
	public List<Location> getLocation() {
		return location;
	}

	/**
	 * 
	 * @return
	 *     The result
	 */
	public List<Result> getResult() {
		return result;
	}

}
