/*
 * Base activity that records its lifecycle state and forwards each callback to registered hooks.
 * Hooks run after super in onCreate, onStart, onRestart and onResume, and before super in onPause,
 * onStop and onDestroy. State fields are updated after super, but before the hooks in the entry
 * callbacks. executeWhenResumed either runs work at once or queues it for a built-in hook that
 * flushes on the next onResume. Optional pieces are a Google Analytics keep-alive hook and
 * ViewServer registration in debuggable builds.
 */
package pepper.android.app;

import android.os.Bundle;

import com.android.debug.hv.ViewServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pepper.google.analytics.GoogleAnalyticsWrapper;

public abstract class Activity extends android.app.Activity implements ActivityStateTrackable {

    /**
     * Stays null until activateGAKeepAlive runs.
     */
    private GoogleAnalyticsWrapper mGAWrapper;

    private ActivityState mState = ActivityStateTrackable.ActivityState.INITIALIZER;

    /**
     * A HashSet, so hooks run in no defined order and one hook object registered twice runs once.
     */
    private Set<ActivityLifecycleHook> mLifecycleHooks = new HashSet<ActivityLifecycleHook>();

    /**
     * Lets modules register hooks without access to the protected add method.
     */
    private HookConnector mHookConnector = new HookConnector() {
        public void register(ActivityLifecycleHook hook) {
            addActivityLifecycleHook(hook);
        }
    };

    private List<Runnable> mExecuteWhenResumedQueue = new ArrayList<Runnable>();
    /**
     * By the time hooks see onResume the state is already RESUMED, so executeWhenResumed called
     * from a queued runnable runs directly instead of adding to the list being iterated.
     */
    private ActivityLifecycleHook mExecuteWhenResumedHook = new NoopActivityLifecycleHook() {
        @Override
        public void onResume() {
            for (Runnable runnable : mExecuteWhenResumedQueue) {
                runnable.run();
            }
            mExecuteWhenResumedQueue.clear();
        };
    };


    public Activity() {
        super();
        // Registered in the constructor, so the flush hook is present before the first onResume.
        addActivityLifecycleHook(mExecuteWhenResumedHook);
        mState = ActivityState.CONSTRUCTED;
    }

    @Override
    public ActivityState getState() {
        return mState;
    }

    public static interface HookConnector {

        public void register(ActivityLifecycleHook hook);

    }

    protected HookConnector getHookConnector() {

        return mHookConnector;

    }

    protected void addActivityLifecycleHook(ActivityLifecycleHook hook) {

        mLifecycleHooks.add(hook);

    }

    /**
     * The anonymous hook object itself is the holder key, so each onStop releases the entry its
     * onStart added. Call this before onStart so the first onStop matches an earlier onStart; each
     * call adds one more hook.
     */
    protected void activateGAKeepAlive() {

        mGAWrapper = GoogleAnalyticsWrapper.instance();

        addActivityLifecycleHook(new NoopActivityLifecycleHook() {

            @Override
            public void onStart() {

                mGAWrapper.keepSessionAlive(this);

            }

            @Override
            public void onStop() {

                mGAWrapper.giveSessionLeaveToStop(this);

            }

        });

    }

    /**
     * Outside RESUMED (even PAUSED), the runnable waits for the next onResume; queued runnables
     * run once and are then dropped.
     */
    protected void executeWhenResumed(Runnable runnable) {

        if (getState() == ActivityState.RESUMED) {
            runnable.run();
        } else {
            mExecuteWhenResumedQueue.add(runnable);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mState = ActivityState.CREATED;

        for (ActivityLifecycleHook hook : mLifecycleHooks) {

            if (hook != null) {
                hook.onCreate(savedInstanceState);
            }

        }

        // ViewServer windows are added, focused and removed only when the app is debuggable.
        if (Application.DEBUG()) ViewServer.get(this).addWindow(this);

    }

    @Override
    protected void onStart() {

        super.onStart();

        mState = ActivityState.STARTED;

        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) { hook.onStart(); }
        }

    }

    @Override
    protected void onRestart() {

        // onRestart leaves mState unchanged; the following onStart sets STARTED.
        super.onRestart();

        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onRestart();
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        mState = ActivityState.RESUMED;

        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) { hook.onResume(); }
        }

        if (Application.DEBUG()) ViewServer.get(this).setFocusedWindow(this);

    }

    @Override
    protected void onPause() {

        // Hooks see the activity before the framework pauses it; mState reads PAUSED only once
        // super returns.
        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onPause();
            }
        }

        super.onPause();

        mState = ActivityState.PAUSED;

    }

    @Override
    protected void onStop() {

        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onStop();
            }
        }

        super.onStop();

        mState = ActivityState.STOPPED;
    }

    @Override
    protected void onDestroy() {

        for (ActivityLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onDestroy();
            }
        }

        super.onDestroy();

        mState = ActivityState.DESTROYED;

        if (Application.DEBUG()) ViewServer.get(this).removeWindow(this);

    }

}
