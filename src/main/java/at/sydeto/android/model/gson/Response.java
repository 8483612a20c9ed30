package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

/**
 * Top-level envelope of a reply. Each part is null when its key is absent, so check before use.
 */
public class Response {

	@Expose
	private Responseheader responseheader;
	@Expose
	private Liste liste;

	/**
	 * 
	 * @return
	 *     The responseheader
	 */
	public Responseheader getResponseheader() {
		return responseheader;
	}

	/**
	 * 
	 * @param responseheader
	 *     The responseheader
	 */
	public void setResponseheader(Responseheader responseheader) {
		this.responseheader = responseheader;
	}

	/**
	 * 
	 * @return
	 *     The liste
	 */
	public Liste getListe() {
		return liste;
	}

	/**
	 * 
	 * @param liste
	 *     The liste
	 */
	public void setListe(Liste liste) {
		this.liste = liste;
	}

}
