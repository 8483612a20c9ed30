/*
 * Gson target. returncode is a boxed Long, so a reply without it gives null, and comparing it to 0
 * needs a null check first. wnn_uid reaches wnnUid through SerializedName.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Return code, user id and API version of a reply.
 */
public class Responseheader {

	@Expose
	private Long returncode;
	@Expose
	@SerializedName("wnn_uid")
	private Long wnnUid;
	@Expose
	private String version;

	/**
	 * 
	 * @return
	 *     The returncode
	 */
	public Long getReturncode() {
		return returncode;
	}

	/**
	 * 
	 * @return
	 *     The wnnUid
	 */
	public Long getWnnUid() {
		return wnnUid;
	}

	/**
	 * 
	 * @return
	 *     The version
	 */
	public String getVersion() {
		return version;
	}

}
