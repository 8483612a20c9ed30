/*
 * Runs a task body synchronously on the calling thread while keeping a pre/run/post callback
 * lifecycle. execute moves the status from PENDING to RUNNING to FINISHED. It calls onPreExecute,
 * then doInForeground, then onCancelled or onPostExecute depending on the cancel flag. The
 * volatile fields let another thread cancel the task or read its status and result. A task can run
 * only once.
 */
package pepper.android.os;

import java.util.concurrent.TimeUnit;

public abstract class SyncTask<Params, Progress, Result> {
	
	private volatile Status mStatus;
	private volatile boolean mCancelled;
	private volatile Result mResult;
	
	public SyncTask() {
		mStatus = Status.PENDING;
		mCancelled = false;
		mResult = null;
	}
	
	/**
	 * Refuses once the task is finished, or while it runs unless interruption is allowed.
	 * Otherwise it only sets the flag, which execute reads after doInForeground returns to choose
	 * onCancelled over onPostExecute.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if ((!mayInterruptIfRunning && mStatus == Status.RUNNING) || mStatus == Status.FINISHED)
			return false;
		else {
			mCancelled = true;
			return true;
		}
	}
	
	/**
	 * Runs the task synchronously on the calling thread.
	 */
	public final SyncTask<Params, Progress, Result> execute(Params... pParams) {
		switch (mStatus) {
			case  RUNNING: throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED: throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
		}
		
		mStatus = Status.RUNNING;
		onPreExecute();
		mResult = doInForeground(pParams);
		if (mCancelled)
			onCancelled(mResult);
		else
			onPostExecute(mResult);
		// If doInForeground or a callback throws, this line is skipped and the status stays
		// RUNNING, so any later execute throws.
		mStatus = Status.FINISHED;
		
		return this;
	}
	
	public final Result get(long timeout, TimeUnit unit) {
		return (mResult != null) ? mResult : null;
	}
	
	public final Result get() {
		return (mResult != null) ? mResult : null;
	}
	
	public final Status getStatus() {
		return mStatus;
	}
	
	public final boolean isCancelled() {
		return mCancelled;
	}
	
	
	
	protected void onPreExecute() {}
	
	protected void onProgressUpdate(Progress... pValues) {}
	
	protected void onCancelled(Result pResult) {}
	
	protected void onPostExecute(Result pResult) {}
	
	protected abstract Result doInForeground(Params... pParams);
	
	protected final void publishProgress(Progress... pValues) {
		onProgressUpdate(pValues);
	}
	
	public enum Status {
		FINISHED,
		 PENDING,
		 RUNNING;
	}
	
}
