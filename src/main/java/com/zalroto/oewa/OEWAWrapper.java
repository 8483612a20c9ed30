/*
 * Holds one SpringMobile tracker behind a lazily created singleton and turns page views, actions
 * and app start or close into single-entry maps committed to it. initialize must run before any
 * track call; until then commit only logs a warning and drops the event. Calling initialize again
 * replaces the tracker. Each commit catches both Error and Exception, so a tracking failure is
 * logged and never reaches the caller.
 */
package com.zalroto.oewa;

import android.content.Context;
import android.util.Log;

import de.ixravan.mobile.SpringMobile;

import java.util.HashMap;

/**
 * This class is a wrapper for OEWA-Service - Tracking
 */
public class OEWAWrapper {

    /**
     * Null until the first initialize; each later initialize swaps in a new tracker.
     */
    private SpringMobile mSpringTracker;
    private final static String TAG = OEWAWrapper.class.getSimpleName() ;
    
    public static OEWAWrapper instance() {
        return InstanceHolder.instance ;
    }
    
    private OEWAWrapper() {
    }

    public synchronized void initialize(String projectKey, String groupKey, Context context) {
        mSpringTracker = new SpringMobile(projectKey, groupKey, context.getApplicationContext()) ;
        mSpringTracker.setDebug(false) ;

    }

    /**
     * Works like the String overload, but the two keys are string resource ids, resolved through
     * context.getString first.
     */
    public synchronized void initialize(int projectKey, int groupKey, Context context) {
        mSpringTracker = new SpringMobile( context.getString(projectKey),
                context.getString(groupKey), context.getApplicationContext()) ;
        mSpringTracker.setDebug(false);
    }



    public void trackPage(String pageName) {
        HashMap<String, Object> message = new HashMap<String, Object>();
        // "cp" carries page names and "ac" carries actions; trackAppStart and trackAppClose reuse
        // "ac" with fixed values.
        message.put("cp", pageName);
        commit(message);
    }
    
    public void trackAction(String action) {
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put("ac", action);
        commit(message);
    }

    public void trackAppStart() {
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put("ac", "spring.STARTED");
        commit(message);
    }


    public void trackAppClose() {
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put("ac", "spring.CLOSED");
        commit(message);
    }

    private void commit(HashMap<String, Object> messgae) {
        try {
            if (mSpringTracker != null) {
                mSpringTracker.commit(messgae);
            }
            else {
                Log.w(TAG, "OEWAWrapper has not been initialized");
            }
        }
        catch(Error e ) {
            Log.w(OEWAWrapper.class.getName(), "spring mobile library crashed: " + e);
        }catch(Exception e ) {
            Log.w(OEWAWrapper.class.getName(), "spring mobile library crashed: " + e);
        }
    }

    /**
     * The JVM initializes this holder class only when instance is first accessed, so the singleton
     * is created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        public static final OEWAWrapper instance = new OEWAWrapper();
    }

}
