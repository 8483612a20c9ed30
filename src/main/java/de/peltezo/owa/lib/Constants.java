/*
 * Shared string keys. The first group matches the fields of SampleConfiguration, the later group
 * names values that OWAServiceImpl keeps in DataStorage during an invitation check, and
 * INTERNAL_VERSION_NUMBER is logged by OWASurveySession.initSession.
 */
package de.peltezo.owa.lib;

public class Constants {

    public static final String INVITATION_TITLE = "title";
    public static final String INVITATION_TEXT = "text";
    public static final String SURVEY_URL = "url";
    public static final String PARTICIPATE_BUTTON_TEXT = "participateButton";
    public static final String DO_NOT_PARTICIPATE_BUTTON_TEXT = "doNotParticipateButton";
    public static final String NEXTCHECK_VALUE = "nc";

    public static final String SESSION_PREFERENCE = "OWA_DATA";
    public static final String DO_NOT_ASK_UNTIL = "doNotAskUntil";
    /**
     * Holds the start time of each invitation check, reused as the ts value of every measure point
     * and as the survey URL timestamp.
     */
    public static final String PROCESS_TIME_STAMP = "processTimeStamp";

    public static final String DEVICE_ID = "deviceId";
    public static final String LIB_VERSION = "libVersion";
    public static final String APP_IDENTIFIER = "appIdentifier";
    public static final String APP_VERSION = "appVersion";
    public static final String SITE = "site";
    public static final String SAMPLE_ID = "sid";
    public static final String ROLE = "type";
    public static final String IS_BLOCKED = "isBlocked";
    public static final String INTERNAL_VERSION_NUMBER = "0.2.0";

}
