/*
 * Runs one invitation check as a chain of asynchronous QSIClient calls. checkUserInvitation stores
 * a start timestamp, requestAppInfo stores app details, requestDeviceInfo stores the device ID,
 * and requestNextCheck decides whether to invite. Each step starts the next one only from its
 * success callback, so any error is logged and ends the chain. Steps share values through
 * DataStorage under Constants keys, and the ncBusy flag guards the next-check update. When a
 * sample is accepted, events are committed to SpringMobile and a dialog is posted to the UI
 * thread.
 */
package de.peltezo.owa.lib.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.peltezo.owa.lib.Constants;
import de.peltezo.owa.lib.model.SampleConfiguration;
import de.peltezo.owa.lib.service.adapter.OWAServiceVendorAdapter;
import de.peltezo.owa.lib.utils.DataStorage;
import de.peltezo.owa.lib.utils.JSONParser;
import de.peltezo.owa.lib.utils.OWALogger;
import de.peltezo.owa.lib.utils.URLBuilder;
import de.peltezo.owa.lib.view.DialogBuilder;
import de.ixravan.mobile.SpringMobile;
import de.ixravan.mobile.qsi.QSIClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OWAServiceImpl implements OWAService, OWAServiceVendorAdapter {

    private final QSIClient qsiClient;
    private final Context context;
    private final SpringMobile springMobile;
    private final DialogBuilder dialogBuilder;
    /**
     * Set before setNextCheck and reset in both of its callbacks. While it is true, a newly
     * accepted sample still sends INVITATION but skips the next-check call, the URL, the SHOW
     * event and the dialog.
     */
    private boolean ncBusy;
    private final static String TAG = OWAServiceImpl.class.getCanonicalName();

    public OWAServiceImpl(Context context, QSIClient qsiClient, SpringMobile springMobile) {
        this.context = context;
        this.qsiClient = qsiClient;
        this.springMobile = springMobile;
        // The builder receives this object as its OWAServiceVendorAdapter, and the getters at the
        // end expose the context and both clients through it.
        this.dialogBuilder = DialogBuilder.createInstance(context, this);
        this.ncBusy=false;
    }

    @Override
    public void clear() {
        DataStorage.clearData(context);
    }

    @Override
    public void checkUserInvitation() {
        // set process time stamp
        DataStorage.setValue(context, Constants.PROCESS_TIME_STAMP, Long.toString(System.currentTimeMillis()));
        // start by gathering information from QSI
        requestAppInfo();
    }

    private void requestNextCheck() {
        qsiClient.getNextCheck(new QSIClient.Callback<QSIClient.Nextcheck>() {
            @Override
            public void success(QSIClient.Nextcheck result) {
                String payload = result.getPayLoad();
                SampleConfiguration sample = null;
                OWALogger.logDebugMessage(TAG, "Response: " + payload);


                // A null or empty payload, or a positive delta, falls through to the else branch,
                // which only logs; nothing is sent.
                if (payload != null && !payload.equals("") && isAllowedToAsk(result)) {

                    try {
                        // A parse failure leaves sample null, so no event, next-check call or
                        // dialog follows.
                        sample = JSONParser.parseSamplePayload(context, payload);
                    } catch (Exception e) {
                        OWALogger.logErrorMessage(TAG, e.getMessage());
                        // Parsing API response failed - no dialog is shown
                    }

                    if (sample != null) {

                        // Send invitation event
                        sendMeasurePoint(MeasurePointType.INVITATION);
                        // set next check without waiting for the response
                        if (ncBusy) {
                            OWALogger.logDebugMessage(TAG, "SetNextcheck is currently busy");
                        } else {
                            ncBusy = true;
                            // The sample's nc is sent without waiting for the result; the
                            // callbacks only reset ncBusy and log.
                            qsiClient.setNextCheck(sample.getNc(), new QSIClient.Callback<Void>() {
                                @Override
                                public void success(Void result) {
                                    ncBusy = false;
                                    OWALogger.logDebugMessage(TAG, "Success setNextcheck");
                                }

                                @Override
                                public void error(Throwable e) {
                                    ncBusy = false;
                                    OWALogger.logErrorMessage(TAG, "Failed setNextcheck");
                                }
                            });
                            // send show message
                            sample.setSurveyUrl(buildSurveyURL(sample));
                            sendMeasurePoint(MeasurePointType.SHOW);
                            // show dialog, wait for user action
                            final SampleConfiguration uiSample = sample;
                            try {
                                // Throws ClassCastException when the stored context is not an
                                // Activity, for example an application context. The catch below
                                // logs it and no dialog appears, even though SHOW was already
                                // sent.
                                Activity activity = (Activity)getContext();
                                // Posts dialog creation and display to the Activity's main thread,
                                // whichever thread delivers this callback.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        OWALogger.logDebugMessage(TAG, "Showing dialog...");
                                        Dialog dialog = dialogBuilder.createAlertDialog(uiSample);
                                        dialog.show();
                                    }

                                });
                            } catch (Exception e) { // cast exception
                                OWALogger.logErrorMessage(TAG, e.getMessage());
                            }
                        }
                    }
                } else {
                    OWALogger.logDebugMessage(TAG, "User is locked or not in the sample.");
                }
            }

            @Override
            public void error(Throwable t) {
                OWALogger.logErrorMessage(TAG, "An error occurred while connecting to QSI: " + t.getMessage());

            }

        });
    }

    private void requestAppInfo() {
        qsiClient.getAppInfo(new QSIClient.Callback<QSIClient.AppInfo>() {
            @Override
            public void success(QSIClient.AppInfo result) {
                OWALogger.logDebugMessage(TAG, "Successfully retrieved app info with identifier: " + result.getAppName() +
                        " - library version: " + result.getLibraryVersion() +
                        " - site: " + result.getSiteName());
                // These values are read back by buildSurveyURL and sendMeasurePoint later in the
                // chain.
                DataStorage.setValue(context, Constants.APP_IDENTIFIER, result.getAppName());
                DataStorage.setValue(context, Constants.LIB_VERSION, result.getLibraryVersion());
                DataStorage.setValue(context, Constants.APP_VERSION, result.getAppVersion());
                DataStorage.setValue(context, Constants.SITE, result.getSiteName());
                requestDeviceInfo();
            }

            @Override
            public void error(Throwable t) {
                OWALogger.logErrorMessage(TAG, "An error occured while retrieving application name: " + t.getMessage());

            }
        });
    }

    private void requestDeviceInfo() {
        qsiClient.getDeviceIdentifier(new QSIClient.Callback<String>() {
            @Override
            public void success(String result) {
                OWALogger.logDebugMessage(TAG, "save device identifier: " + result);
                DataStorage.setValue(context, Constants.DEVICE_ID, result);
                // Reached only on success, so the next-check query runs after the device ID has
                // been stored.
                requestNextCheck();
            }

            @Override
            public void error(Throwable t) {
                OWALogger.logErrorMessage(TAG, "An error occured while retrieving device id: " + t.getMessage());
            }
        });
    }

    private String buildSurveyURL(SampleConfiguration sample) {
        String appName = DataStorage.getStringValue(context, Constants.APP_IDENTIFIER);
        String deviceId = DataStorage.getStringValue(context, Constants.DEVICE_ID);
        String libVersion = DataStorage.getStringValue(context, Constants.LIB_VERSION);
        String site = DataStorage.getStringValue(context, Constants.SITE);

        final URLBuilder urlBuilder = new URLBuilder()
                .setLibVersion(libVersion)
                .setAppName(appName)
                .setDeviceId(deviceId)
                .setSite(site)
                .setSampleID(sample.getSampleId())
                .setTimeStamp(DataStorage.getStringValue(context, Constants.PROCESS_TIME_STAMP))
                .setBaseUrl(sample.getSurveyUrl());

        final String backLink = appName.toLowerCase() + "://back";
        // The link is added only when at least one installed activity resolves a VIEW intent for
        // it.
        if (backLinkIntentAvailable(backLink)) {
            urlBuilder.setBackLink(backLink);
        }

        return urlBuilder.build();
    }

    private boolean backLinkIntentAvailable(String backLink) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                Uri.parse(backLink)), 0);

        return activities.size() > 0;
    }

    private boolean isAllowedToAsk(QSIClient.Nextcheck nextcheck) {
        // Asking is allowed once the delta is zero or below: a delta of 0 or -5 returns true, and
        // 10 returns false.
        return nextcheck.getDelta() <= 0;
    }

    @Override
    public void sendMeasurePoint(MeasurePointType whichPoint) {
        String deviceId = DataStorage.getStringValue(context, Constants.DEVICE_ID);
        String processTimeStamp = DataStorage.getStringValue(context, Constants.PROCESS_TIME_STAMP);
        String version = DataStorage.getStringValue(context, Constants.LIB_VERSION);
        String site = DataStorage.getStringValue(context, Constants.SITE);

        // A missing timestamp or device ID becomes an empty string, but version and site have no
        // default, so a missing one appears as the text "null".
        if (processTimeStamp == null)
            processTimeStamp = "";

        if (deviceId == null) {
            deviceId = "";
        }

        OWALogger.logInfoMessage(TAG, "Measure Event: " + whichPoint.toString(processTimeStamp, deviceId, version, site));
        Map<String, Object> message = new HashMap<String, Object>();
        // The record goes under the "cp" key, the same key OEWAWrapper.trackPage uses for page
        // names.
        message.put("cp", whichPoint.toString(processTimeStamp, deviceId, version, site));
        springMobile.commit(message);

    }

    /**
     * Adapter accessors that return the objects given to the constructor.
     */
    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public QSIClient getQsiClient() {
        return this.qsiClient;
    }

    @Override
    public SpringMobile getSpringMobile() {
        return this.springMobile;
    }

}
