/*
 * A support-library Loader subclass plus a Result holder that carries the loaded data together
 * with any exception raised while loading.
 */
package pepper.android.content;

import android.content.Context;

public class Loader<D> extends android.support.v4.content.Loader<D> {
	public Loader(Context context) {
		super(context);
	}
	
	/**
	 * Either field may be null, and the no-argument constructor leaves both null.
	 */
	public static class Result<D> {
		protected D mData;

		protected Exception mErrorCondition;

		protected Result() {
			mErrorCondition = null;
		}
		protected Result(D data, Exception error) {
			mData = data;
			mErrorCondition = error;
		}

		public D getData() {
			return mData;
		}
		public Exception getErrorCondition() {
			return mErrorCondition;
		}
		
		@Override
		public String toString() {
			return this.getClass().getName().substring(17)+"@" + System.identityHashCode(this) + ": { error? "  + mErrorCondition + ", data=" + mData + " }";
		}
	}
}
