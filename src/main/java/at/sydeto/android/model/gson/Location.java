package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Map position read by Gson. Lat and long stay Strings, so callers parse them and must handle null
 * or text that does not parse.
 */
public class Location {

	@Expose
	private String lat;
	@Expose
	@SerializedName("long")
	private String _long;
	@Expose
	private Integer radius;
	@Expose
	private String maptitle;
	@Expose
	private String mapsubtitle;
	/**
	 * Empty when the key is absent, but an explicit JSON null leaves null here.
	 */
	@Expose
	private List<Long> objids = new ArrayList<Long>();

	/**
	 * 
	 * @return
	 *     The lat
	 */
	public String getLat() {
		return lat;
	}

	/**
	 * 
	 * @param lat
	 *     The lat
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * 
	 * @return
	 *     The _long
	 */
	public String getLong() {
		return _long;
	}

	/**
	 * 
	 * @param _long
	 *     The long
	 */
	public void setLong(String _long) {
		this._long = _long;
	}

	/**
	 * 
	 * @return
	 *     The radius
	 */
	public Integer getRadius() {
		return radius;
	}

	/**
	 * 
	 * @param radius
	 *     The radius
	 */
	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	/**
	 * 
	 * @return
	 *     The maptitle
	 */
	public String getMaptitle() {
		return maptitle;
	}

	/**
	 * 
	 * @param maptitle
	 *     The maptitle
	 */
	public void setMaptitle(String maptitle) {
		this.maptitle = maptitle;
	}

	/**
	 * 
	 * @return
	 *     The mapsubtitle
	 */
	public String getMapsubtitle() {
		return mapsubtitle;
	}

	/**
	 * 
	 * @param mapsubtitle
	 *     The mapsubtitle
	 */
	public void setMapsubtitle(String mapsubtitle) {
		this.mapsubtitle = mapsubtitle;
	}

	/**
	 * 
	 * @return
	 *     The objids
	 */
	public List<Long> getObjids() {
		// Returns the held list itself, not a copy.
		return objids;
	}

	/**
	 * 
	 * @param objids
	 *     The objids
	 */
	public void setObjids(List<Long> objids) {
		this.objids = objids;
	}

}
