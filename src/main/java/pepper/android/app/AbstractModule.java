package pepper.android.app;

public abstract class AbstractModule {

    /**
     * These constructors call overridable getters, so a subclass override runs before the
     * subclass's own fields are initialized; a subclass that keeps its hooks in fields registers
     * them itself after super().
     */
    protected AbstractModule(Activity.HookConnector hookConnector) {

        hookConnector.register(getActivityLifecycleHook());

    }

    protected AbstractModule(Fragment.HookConnector hookConnector) {

        hookConnector.register(getFragmentLifecycleHook());

    }

    protected AbstractModule(Service.HookConnector hookConnector) {

        hookConnector.register(getSeriveLifecycleHook());

    }

    protected FragmentLifecycleHook getFragmentLifecycleHook() {
        return new NoopFragmentLifecycleHook();
    }

    protected ActivityLifecycleHook getActivityLifecycleHook() {
        return new NoopActivityLifecycleHook();
    }

    protected ServiceLifecyleHook getSeriveLifecycleHook() {
        return new NoopServiceLifecycleHook();
    }

}
