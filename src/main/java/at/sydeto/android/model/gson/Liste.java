/*
 * Gson target whose four fields are null when absent. With count 45, start 20 and rows 10, this
 * page covers hits 20 to 29, and 15 more follow it.
 */
package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;

/**
 * Paging data of a result list: hit count, offset, page size and the query sent.
 */
public class Liste {

	@Expose
	private Long count;
	@Expose
	private Long start;
	@Expose
	private Long rows;
	@Expose
	private String q;

	/**
	 * 
	 * @return
	 *     The count
	 */
	public Long getCount() {
		return count;
	}

	/**
	 * 
	 * @return
	 *     The start
	 */
	public Long getStart() {
		return start;
	}

	/**
	 * 
	 * @return
	 *     The rows
	 */
	public Long getRows() {
		return rows;
	}

	/**
	 * 
	 * @return
	 *     The q
	 */
	public String getQ() {
		return q;
	}

}
