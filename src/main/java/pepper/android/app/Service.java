/*
 * Base service that tracks its lifecycle state and passes each callback on to a set of registered
 * hooks, which may also be added from outside through the connector. On create and start the
 * platform call runs first, then the state is set, then the hooks run. On unbind and destroy the
 * hooks run first. Hooks return nothing, so they cannot change a platform return value.
 */
package pepper.android.app;

import android.content.Intent;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public abstract class Service extends android.app.Service 
	implements ServiceStateTrackable
{
		
	private ServiceState mState = ServiceState.INITIALIZER;
	
	private Set<ServiceLifecyleHook> mLifecycleHooks = new HashSet<ServiceLifecyleHook>();
	
	private HookConnector mHookConnector = new HookConnector()
	{
		@Override
		public void register(ServiceLifecyleHook lifecycleHook)
		{
			addServiceLifecycleHook(lifecycleHook);
		}
	};
	
	public Service()
	{
		super();
		mState = ServiceState.CONSTRUCTED;
	}
	
	@Override
	public ServiceState getState()
	{
		return mState;
	}
	
	protected HookConnector getHookConnector()
	{
		return mHookConnector;
	}
	
	protected void addServiceLifecycleHook(ServiceLifecyleHook lifecycleHook)
	{
		mLifecycleHooks.add(lifecycleHook);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mState = ServiceState.CREATED;
		for (ServiceLifecyleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onCreate();
			}
		}			
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The platform's restart mode is returned unchanged; each start command notifies the hooks
		// again.
		int returnState = super.onStartCommand(intent, flags, startId);
		
		mState = ServiceState.STARTED;
		for (ServiceLifecyleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onStartCommand(intent, flags, startId);
			}
		}
		
		return returnState;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// BOUND is set before the hooks run, and the platform method is not called here.
		mState = ServiceState.BOUND;
		for (ServiceLifecyleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onBind(intent);
			}
		}
		
		// since we don't allow binding
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		for (ServiceLifecyleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onUnbind(intent);
			}
		}
		boolean returnBool = super.onUnbind(intent);
		
		mState = ServiceState.UNBOUND;
		
		return returnBool;
	}
	
	@Override
	public void onDestroy()
	{
		for (ServiceLifecyleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onDestroy();
			}
		}
		// DESTROYED is set before super.onDestroy, unlike the activity classes.
		mState = ServiceState.DESTROYED;
		
		super.onDestroy();
	}
	
	public interface HookConnector
	{
		public void register(ServiceLifecyleHook lifecycleHook);
	}
}
