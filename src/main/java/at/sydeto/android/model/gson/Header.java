/*
 * Gson target. objid and objtypeid are boxed Longs, so a missing id is null rather than 0 and must
 * be checked before unboxing.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

/**
 * Ids and dates of one result entry. The dates stay Strings; EstateDataImpl parses them.
 */
public class Header {

	/**
	 * GetInserateAsyncTask reads these same four keys from its header object by hand.
	 */
	@Expose
	private Long objid;
	@Expose
	private Long objtypeid;
	@Expose
	private String created;
	@Expose
	private String modified;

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
	 *     The objtypeid
	 */
	public Long getObjtypeid() {
		return objtypeid;
	}

	/**
	 * 
	 * @return
	 *     The created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * 
	 * @return
	 *     The modified
	 */
	public String getModified() {
		return modified;
	}

}
