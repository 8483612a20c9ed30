/*
 * Read-only view of a response header: uid, version text and return code.
 */
package at.sydeto.android.model;

public interface ResponseHeaderModel {

	
	public long getWnn_uid();
	
	public String getVerseion();
	
	public long getReturncode();
}
