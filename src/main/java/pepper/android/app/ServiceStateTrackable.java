/*
 * Service lifecycle positions that the base service records.
 */
package pepper.android.app;

public interface ServiceStateTrackable
{
	public enum ServiceState
	{
		INITIALIZER,
		CONSTRUCTED,
		CREATED,
		STARTED,
		BOUND,
		UNBOUND,
		DESTROYED
	}
	
	public ServiceState getState();
}
