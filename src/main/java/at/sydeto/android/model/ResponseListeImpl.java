/*
 * Holds a list response's count, start, query text and rows, copied from a Gson Liste by
 * fromApiGsonResponseListe.
 */
package at.sydeto.android.model;

import at.sydeto.android.model.gson.Liste;

public class ResponseListeImpl implements ResponseListeModel {
	
	public static final String COUNT="count";
	public static final String START="start";
	public static final String QUESTION="q";
	public static final String ROWS="rows";
	
	
	private long mCount;
	private long mStart;
	private String mQuestion;
	private long mRows;
	
	public static ResponseListeImpl fromApiGsonResponseListe(Liste list) {
		ResponseListeImpl re = new ResponseListeImpl();
		re.setCount(list.getCount());
		re.setStart(list.getStart());
		re.setQuestion(list.getQ());
		re.setRows(list.getRows());
		return re;
	}

	
	@Override
	public long getCount() {
		return mCount;
	}
	public void setCount(long count) {
		this.mCount = count;
	}
	@Override
	public long getStart() {
		return mStart;
	}
	public void setStart(long start) {
		this.mStart = start;
	}
	@Override
	public String getQuestion() {
		return mQuestion;
	}
	public void setQuestion(String question) {
		this.mQuestion = question;
	}
	@Override
	public long getRows() {
		return mRows;
	}
	public void setRows(long rows) {
		this.mRows = rows;
	}
	
	
	/**
	 * These String overloads parse decimal text with Long.parseLong. Null, empty or non-numeric
	 * text throws NumberFormatException before the field is assigned, so the old value stays.
	 */
	public void setRows(String row) {
		mRows=Long.parseLong(row);
	}
	public void setStart(String start) {
		mStart=Long.parseLong(start);
	}
	
	
	
}
