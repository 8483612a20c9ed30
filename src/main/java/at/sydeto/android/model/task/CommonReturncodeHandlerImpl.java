/*
 * Collects the return code and user id that SydetoReturncodeParser reports while it parses a JSON
 * reply, so the calling task can read them after parse() returns.
 */
package at.sydeto.android.model.task;

import at.sydeto.android.parser.ReturncodeHandler;
import at.sydeto.android.util.Log;

public class CommonReturncodeHandlerImpl implements ReturncodeHandler{


	private long mReturnCode;
	private long mWnnUID;
	
	public CommonReturncodeHandlerImpl() {
		// -1 marks that no code was reported. Each task compares against its own success value (0
		// or 1), so this default never counts as success.
		mReturnCode = -1;
		mWnnUID = 0l;
	}
	
	@Override
	public void setReturncode(long returncode) {
		mReturnCode = returncode;
		Log.v(this, "Returned with: "+ returncode);
	}

	public long getReturnCode() {
		return mReturnCode;
	}
	
	public long getWnnUID() {
		return mWnnUID;
	}
	
	@Override
	public void setWnnUID(long wnnUID) {
		this.mWnnUID = wnnUID;
	}
}
