/*
 * Same shape as Bild, a url and text pair; Gson leaves either one null when its key is missing.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

/**
 * One floor plan of an estate: the file name appended to the image prefix, and its caption.
 */
public class Grundris {

	@Expose
	private String url;
	@Expose
	private String text;

	/**
	 * 
	 * @return
	 *     The url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 
	 * @return
	 *     The text
	 */
	public String getText() {
		return text;
	}

}
