/*
 * Collects values through chained setters, and build appends each non-null one to the base URL
 * with Uri.Builder, which encodes names and values. Parameters are added in a fixed order, after
 * any query the base URL already has, so a base with a=1 keeps a=1 first. Setters may be called in
 * any order and more than once, the last value counting, and build can run repeatedly.
 */
package de.peltezo.owa.lib.utils;

import android.net.Uri;

import de.peltezo.owa.lib.Constants;

/**
 * Builds the survey URL: the base URL of the sample with the app's and the device's values
 * appended as query parameters. Values left null are not appended.
 */
public class URLBuilder {

    private static final String TIME_STAMP = "ts";
    private static final String BACK_LINK = "backLink";

    private String baseUrl;
    private String libVersion;
    private String appName;
    private String deviceId;
    private String site;
    private String sampleId;
    private String timeStamp;
    private String backLink;

    public URLBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public URLBuilder setLibVersion(String libVersion) {
        this.libVersion = libVersion;
        return this;
    }

    public URLBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public URLBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public URLBuilder setSite(String site) {
        this.site = site;
        return this;
    }

    public URLBuilder setSampleID(String sampleId) {
        this.sampleId = sampleId;
        return this;
    }

    public URLBuilder setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    /**
     * The link the survey page offers to return to the app, for example "myapp://back".
     */
    public URLBuilder setBackLink(String backLink) {
        this.backLink = backLink;
        return this;
    }

    public String build() {
        // A null base URL becomes an empty Uri, so the result is only the query, such as "?ts=1".
        Uri.Builder builder = Uri.parse(baseUrl == null ? "" : baseUrl).buildUpon();
        append(builder, Constants.SAMPLE_ID, sampleId);
        append(builder, Constants.DEVICE_ID, deviceId);
        append(builder, Constants.APP_IDENTIFIER, appName);
        append(builder, Constants.LIB_VERSION, libVersion);
        append(builder, Constants.SITE, site);
        append(builder, TIME_STAMP, timeStamp);
        append(builder, BACK_LINK, backLink);
        return builder.build().toString();
    }

    private static void append(Uri.Builder builder, String name, String value) {
        // Only null skips a parameter; an empty string is still appended, giving for example
        // "site=".
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }
}
