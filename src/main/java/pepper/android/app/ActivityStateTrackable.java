/*
 * Exposes a single read-only getState call, whose value is one of the ActivityState constants
 * below.
 */
package pepper.android.app;

/**
 * Lets callers ask an activity where it is in its lifecycle.
 */
public interface ActivityStateTrackable
{
	/**
	 * Declared in the order the callbacks set these values.
	 */
	public enum ActivityState
	{
		INITIALIZER,
		CONSTRUCTED,
		CREATED,
		STARTED,
		RESUMED,
		PAUSED,
		STOPPED,
		DESTROYED
	}
	
	public ActivityState getState();
}
