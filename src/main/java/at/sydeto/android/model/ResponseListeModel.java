/*
 * Read-only view of list data: count, start, query text and rows.
 */
package at.sydeto.android.model;

public interface ResponseListeModel {
	
	
	public long getCount();
	
	public long getStart();
	
	public String getQuestion();
	
	public long getRows();
}
