/*
 * Fragment lifecycle positions, listed in the order their callbacks fire, plus a test for whether
 * the view may be touched.
 */
package pepper.android.app;

public interface FragmentStateTrackable
{
	public enum FragmentState
	{
		INITIALIZER,
		CONSTRUCTED,
		ATTACHED,
		CREATED,
		CREATED_VIEW,
		ACTIVITY_CREATED,
		VIEW_STATE_RESTORED,
		STARTED,
		RESUMED,
		PAUSED,
		STOPPED,
		DESTROYED_VIEW,
		DESTROYED,
		DETACHED
	}
	
	public FragmentState getState();
	
	/**
	 * True only for states in which the view exists and is live.
	 */
	public boolean inStateWithManipulatableView();
}
