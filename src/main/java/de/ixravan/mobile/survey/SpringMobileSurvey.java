/*
 * Extends the SpringMobile metrics client with survey support. The constructor builds a QSI client
 * and a second SpringMobile instance for the fixed in-app site, fills in app info from the package
 * manager, and hands both to OWASurveySession. A background thread later picks the advert id from
 * the inherited id fields. setTracking and setDebug fan each change out to the parent, the in-app
 * instance, the QSI client and the survey session, in that order.
 */
package de.ixravan.mobile.survey;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.peltezo.owa.lib.OWASurveySession;
import de.ixravan.mobile.SpringMobile;
import de.ixravan.mobile.qsi.QSIClient;
import de.ixravan.mobile.qsi.QSIClientImpl;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SpringMobileSurvey extends SpringMobile {

    private static final String SITE = "in-app";
    
    private final QSIClientImpl qsiClient;
    private final SpringMobile springMobile;
    
    /**
     * The activity is used only for its application context, except in initSession, which receives
     * the activity itself.
     */
    public SpringMobileSurvey(String site, String application, Activity mainActivity) {

        super(site, application, mainActivity.getApplicationContext());

        // setup qsi client
        Context context = mainActivity.getApplicationContext();
        // userAgentString is an inherited field, read after super(...) has run.
        qsiClient = new QSIClientImpl(context, application, userAgentString);

        // set qsi advert id
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls at most 30 times. Each pass where gidDoneFlag is still false sleeps 100
                // milliseconds, so the total sleep before giving up is about 3 s. If neither id
                // is ready by then, no advert id is set.
                for (int i = 0; i < 30; i++) {
                    // The Android id wins as soon as it is non-empty, even before gidDoneFlag
                    // turns true, and in this branch it is passed through encrypt.
                    if (androidId != null && androidId.length() > 0) {
                        debug("androidId set=" + androidId);
                        qsiClient.setAdvertId(SpringMobile.encrypt(androidId));
                        break;
                    }

                    if (!gidDoneFlag) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        continue;
                    }

                    // Both fields are copied to locals once, so the emptiness test and the value
                    // handed over come from the same read.
                    String gid = advertisingId;
                    String aid = androidId;

                    debug("gid = " + gid + ", aid = " + aid);
                    // In this branch aid is passed as read, without encrypt; gid is used only when
                    // aid is null or empty, and gid itself may still be null.
                    if (aid != null && aid.length() > 0) {
                        qsiClient.setAdvertId(aid);
                    } else {
                        qsiClient.setAdvertId(gid);
                    }
                    break;
                }
            }
        })).start();

        // setup spring mobile for in-app metrics
        springMobile = new SpringMobile(SITE, application, context);
        
        // set application info
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            // Turns the int versionCode into text, e.g. 42 becomes "42".
            appVersion = "" + pi.versionCode;
            appName = application;
            
            // The getters read appVersion and appName each time they are called, so they return
            // the current field values rather than a copy taken here.
            QSIClient.AppInfo qsiAppInfo = new QSIClient.AppInfo() {
                
                @Override
                public String getLibraryVersion() {
                    // The library version comes from the in-app instance, not from this object.
                    return springMobile.getVersion();
                }
                
                @Override
                public String getAppVersion() {
                    return appVersion;
                }
                
                @Override
                public String getAppName() {
                    return appName;
                }
                
                @Override
                public String getSiteName() {
                    // site is the constructor parameter captured by the anonymous class, not the
                    // SITE constant.
                    return site;
                }
            };
                
            qsiClient.setAppInfo(qsiAppInfo);

        } catch (Exception ignore) {
            // Any failure here, such as a missing package entry, leaves the QSI client without app
            // info; construction still goes on.
            debug("setAppInfo failed" + ignore);
        }

        // setup survey session
        OWASurveySession.setDebuggingEnabled(false); // switch off debugging
        // The session gets the in-app instance as its metrics client, not this object.
        OWASurveySession.initSession(mainActivity, qsiClient, springMobile);
        if (isTracking()) {
            OWASurveySession.startSession();
        }

    }

    @Override
    public void setTracking(boolean tracking) {
        super.setTracking(tracking);
        springMobile.setTracking(tracking);
        qsiClient.setTracking(tracking);
        if (tracking){
            OWASurveySession.startSession();
        } else {
            OWASurveySession.terminateSession();
        }
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
        springMobile.setDebug(debug);
        qsiClient.setDebug(debug);
        OWASurveySession.setDebuggingEnabled(debug);
    }

    /**
     * Only the parent's commit runs; the in-app instance is not given these metrics.
     */
    @Override
    public void commit(Map<String, Object> metrics) {
        super.commit(metrics);
    }
    
    /**
     * Starts the survey session again; does nothing while tracking is off.
     */
    public void checkSurvey(){
        if (isTracking()) {
            OWASurveySession.startSession();
        }
    }
}
