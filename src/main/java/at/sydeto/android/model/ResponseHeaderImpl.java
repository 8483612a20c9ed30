/*
 * Copies the uid, version and return code from a Gson-parsed Responseheader into a plain header
 * object that is read through ResponseHeaderModel.
 */
package at.sydeto.android.model;

import at.sydeto.android.model.gson.Responseheader;

public class ResponseHeaderImpl implements ResponseHeaderModel{
	
	
	public static final String WNN_UID="wnn_uid";
	public static final String VERSION="version";
	public static final String RETURNCODE="returncode";
	
	private long mWnn_uid;
	private String mVersion;
	private long mReturncode;
	
	public static ResponseHeaderImpl fromApiGsonHeader(Responseheader header) {
		ResponseHeaderImpl re = new ResponseHeaderImpl();
		re.setWnn_uid(header.getWnnUid());
		re.setVerseion(header.getVersion());
		// intValue unboxes the return code, so a missing one throws NullPointerException; the int
		// is then widened to long by the setter.
		re.setReturncode(header.getReturncode().intValue());	
		return re;
	}
	
	@Override
	public long getWnn_uid() {
		return mWnn_uid;
	}
	public void setWnn_uid(long wnn_uid) {
		mWnn_uid = wnn_uid;
	}
	@Override
	public String getVerseion() {
		return mVersion;
	}
	public void setVerseion(String verseion) {
		mVersion = verseion;
	}
	@Override
	public long getReturncode() {
		return mReturncode;
	}
	public void setReturncode(long returncode) {
		mReturncode = returncode;
	}
	
}
