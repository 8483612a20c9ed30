/*
 * Support-library fragment base that records its lifecycle stage in a FragmentState field and
 * forwards each callback to registered hooks. Entry callbacks (attach through resume) call super,
 * set the state, then run hooks. Exit callbacks (pause through detach) run hooks first, then
 * super, then set the state. onCreateView threads the view through the hooks so each one can wrap
 * or replace it. inStateWithManipulatableView answers from the recorded state alone.
 */
package pepper.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public abstract class Fragment extends android.support.v4.app.Fragment implements FragmentStateTrackable {

    /**
     * Lets modules register hooks without access to the protected add method.
     */
    public static interface HookConnector {

        public void register(FragmentLifecycleHook hook);

    }

    /**
     * Set to CONSTRUCTED by the constructor and then to each lifecycle stage after the framework
     * call.
     */
    private FragmentState mState = FragmentState.INITIALIZER;

    /**
     * A HashSet, so hooks run in no defined order and one hook object registered twice runs once.
     */
    private Set<FragmentLifecycleHook> mLifecycleHooks = new HashSet<FragmentLifecycleHook>();

    private HookConnector mHookConnector = new HookConnector() {
        public void register(FragmentLifecycleHook hook) {
            addFragmentLifecycleHook(hook);
        }
    };


    public Fragment() {
        super();
        mState = FragmentState.CONSTRUCTED;
    }


    protected HookConnector getHookConnector() {

        return mHookConnector;

    }

    protected void addFragmentLifecycleHook(FragmentLifecycleHook hook) {

        mLifecycleHooks.add(hook);

    }

    @Override
    public FragmentState getState() {
        return mState;
    }

    /**
     * True only for STARTED, RESUMED and PAUSED; every other stage, including VIEW_STATE_RESTORED
     * and STOPPED, gives false.
     */
    @Override
    public boolean inStateWithManipulatableView() {

        boolean result = false;

        switch (mState) {

            case INITIALIZER:
            case CONSTRUCTED:
            case ATTACHED:
            case CREATED:
            case CREATED_VIEW:
            case ACTIVITY_CREATED:
            case VIEW_STATE_RESTORED:
            case STOPPED:
            case DESTROYED_VIEW:
            case DESTROYED:
            case DETACHED:
                result = false;
                break;
            case STARTED:
                result = true;
                break;
            case RESUMED:
                result = true;
                break;
            case PAUSED:
                result = true;
                break;
            // Reached only by a constant not listed above: debuggable builds throw so the gap
            // shows up, other builds return false.
            default:
                if (Application.DEBUG()) throw new IllegalStateException("missing case in switch");
                result = false;
                break;
        }

        return result;

    }

    @Override
    public void onAttach(android.app.Activity activity) {

        super.onAttach(activity);

        mState = FragmentState.ATTACHED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onAttach(activity);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mState = FragmentState.CREATED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onCreate(savedInstanceState);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base Fragment returns null here unless a subclass overrides this, so the first hook
        // may receive null.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mState = FragmentState.CREATED_VIEW;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                // Each hook gets the view returned by the hook before it, e.g. super gives null,
                // one hook returns view V, and the next receives V; the final value is what the
                // framework displays.
                view = hook.onCreateView(inflater, container, savedInstanceState, view);
            }
        }

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mState = FragmentState.ACTIVITY_CREATED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onActivityCreated(savedInstanceState);
            }
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        // Callbacks after this one overwrite the state, so VIEW_STATE_RESTORED lasts only until
        // onStart.
        mState = FragmentState.VIEW_STATE_RESTORED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onViewStateRestored(savedInstanceState);
            }
        }

    }

    @Override
    public void onStart() {

        super.onStart();

        mState = FragmentState.STARTED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onStart();
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        mState = FragmentState.RESUMED;

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onResume();
            }
        }

    }

    @Override
    public void onPause() {

        // Hooks see the fragment before the framework pauses it; the state reads PAUSED only once
        // super returns.
        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onPause();
            }
        }

        super.onPause();

        mState = FragmentState.PAUSED;

    }

    @Override
    public void onStop() {

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onStop();
            }
        }

        super.onStop();

        mState = FragmentState.STOPPED;

    }

    @Override
    public void onDestroyView() {

        // Hooks run while the view still exists; the state becomes DESTROYED_VIEW after super.
        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onDestroyView();
            }
        }

        super.onDestroyView();

        mState = FragmentState.DESTROYED_VIEW;

    }

    @Override
    public void onDestroy() {

        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onDestroy();
            }
        }

        super.onDestroy();

        mState = FragmentState.DESTROYED;

    }

    @Override
    public void onDetach() {

        // Last callback; hooks still see the fragment attached, and the state ends as DETACHED.
        for (FragmentLifecycleHook hook : mLifecycleHooks) {
            if (hook != null) {
                hook.onDetach();
            }
        }

        super.onDetach();

        mState = FragmentState.DETACHED;

    }

}
