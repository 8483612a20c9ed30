/*
 * Gson target for an adresse object. All fields are boxed types, so an absent key stays null
 * instead of becoming 0.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Address of an estate. Lat and long are degrees; geodataid is the place (area) id.
 */
public class Adresse {

	@Expose
	private String strasse;
	@Expose
	private String plz;
	@Expose
	private String ort;
	@Expose
	private Double lat;
	/**
	 * "long" is a Java keyword, so the field is named _long and SerializedName maps it to the JSON
	 * key.
	 */
	@Expose
	@SerializedName("long")
	private Double _long;
	@Expose
	private Float accuracy;
	@Expose
	private Long radius;
	@Expose
	private Integer geodataid;

	/**
	 * 
	 * @return
	 *     The strasse
	 */
	public String getStrasse() {
		return strasse;
	}

	/**
	 * 
	 * @return
	 *     The plz
	 */
	public String getPlz() {
		return plz;
	}

	/**
	 * 
	 * @return
	 *     The ort
	 */
	public String getOrt() {
		return ort;
	}

	/**
	 * 
	 * @return
	 *     The lat
	 */
	public Double getLat() {
		return lat;
	}

	/**
	 * 
	 * @return
	 *     The _long
	 */
	public Double getLong() {
		return _long;
	}

	/**
	 * 
	 * @return
	 *     The accuracy
	 */
	public Float getAccuracy() {
		return accuracy;
	}

	/**
	 * 
	 * @return
	 *     The radius
	 */
	public Long getRadius() {
		return radius;
	}

	/**
	 * 
	 * @return
	 *     The geodataid
	 */
	public Integer getGeodataid() {
		return geodataid;
	}

}
