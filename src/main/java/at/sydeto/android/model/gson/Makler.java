/*
 * Gson target for the agent. Plain keys belong to the firm; ma_-prefixed keys belong to its
 * contact person and are mapped to camelCase fields by SerializedName. So telefon and maTelefon
 * are two separate numbers.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Agent of an estate: the company and its contact person. Logo and image are file names
 * appended to the image prefix.
 */
public class Makler {

	/**
	 * maid and objid are boxed Longs; a missing key leaves null, and unboxing that without a check
	 * throws NullPointerException.
	 */
	@Expose
	private Long maid;
	@Expose
	private Long objid;
	/**
	 * firma, strasse, plz and ort make up the firm's address, using the same key names as Adresse.
	 */
	@Expose
	private String firma;
	@Expose
	private String logo;
	@Expose
	private String strasse;
	@Expose
	private String plz;
	@Expose
	private String ort;
	@Expose
	private String telefon;
	@Expose
	@SerializedName("ma_vorname")
	private String maVorname;
	@Expose
	@SerializedName("ma_nachname")
	private String maNachname;
	@Expose
	@SerializedName("ma_telefon")
	private String maTelefon;
	/**
	 * The annotation value, not the field name, ties each field to its JSON key. Renaming the
	 * field keeps parsing working; changing the annotation value does not.
	 */
	@Expose
	@SerializedName("ma_imageurl")
	private String maImageurl;

	/**
	 * 
	 * @return
	 *     The maid
	 */
	public Long getMaid() {
		return maid;
	}

	/**
	 * 
	 * @return
	 *     The objid
	 */
	public Long getObjid() {
		return objid;
	}

	/**
	 * 
	 * @return
	 *     The firma
	 */
	public String getFirma() {
		return firma;
	}

	/**
	 * 
	 * @return
	 *     The logo
	 */
	public String getLogo() {
		return logo;
	}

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
	 *     The telefon
	 */
	public String getTelefon() {
		return telefon;
	}

	/**
	 * 
	 * @return
	 *     The maVorname
	 */
	public String getMaVorname() {
		return maVorname;
	}

	/**
	 * 
	 * @return
	 *     The maNachname
	 */
	public String getMaNachname() {
		return maNachname;
	}

	/**
	 * 
	 * @return
	 *     The maTelefon
	 */
	public String getMaTelefon() {
		return maTelefon;
	}

	/**
	 * 
	 * @return
	 *     The maImageurl
	 */
	public String getMaImageurl() {
		return maImageurl;
	}

}
