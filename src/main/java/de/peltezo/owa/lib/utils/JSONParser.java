/*
 * Turns the sample payload into a SampleConfiguration with org.json. Required fields are read with
 * getString and optional ones with opt methods and defaults. The sample id and role are then
 * recorded in DataStorage.
 */
package de.peltezo.owa.lib.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import de.peltezo.owa.lib.Constants;
import de.peltezo.owa.lib.model.SampleConfiguration;

/**
 * Reads the invitation payload QSI hands out for a sample, a JSON object such as
 * {"title":"..","text":"..","url":"https://..","participateButton":"..",
 * "doNotParticipateButton":"..","nc":86400,"sid":"..","type":".."}.
 */
public class JSONParser {

    private JSONParser() {}

    /**
     * Title, text, url and both button texts are required; nc, sid and type may be left out. The
     * sample id and role are also stored in DataStorage.
     *
     * @throws JSONException when the payload is no JSON object or a required key is missing
     */
    public static SampleConfiguration parseSamplePayload(Context context, String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        SampleConfiguration sample = SampleConfiguration.createInstance();
        sample.setInvitationTitle(json.getString(Constants.INVITATION_TITLE));
        sample.setInvitationText(json.getString(Constants.INVITATION_TEXT));
        sample.setSurveyUrl(json.getString(Constants.SURVEY_URL));
        sample.setParticipateButtonText(json.getString(Constants.PARTICIPATE_BUTTON_TEXT));
        sample.setDoNotParticipateButtonText(json.getString(Constants.DO_NOT_PARTICIPATE_BUTTON_TEXT));
        // A missing or non-numeric nc gives 0, and optLong also converts numeric text, so "86400"
        // gives 86400.
        sample.setNc(json.optLong(Constants.NEXTCHECK_VALUE, 0));
        // A missing sid stays null, and storing that null below clears any earlier sample id.
        sample.setSampleId(json.optString(Constants.SAMPLE_ID, null));
        // A missing role becomes the empty string, so the role is never null here.
        sample.setRole(json.optString(Constants.ROLE, ""));

        // Reached only after every required key was read, so a payload that throws never reaches
        // DataStorage.
        DataStorage.setValue(context, Constants.SAMPLE_ID, sample.getSampleId());
        DataStorage.setValue(context, Constants.ROLE, sample.getRole());
        return sample;
    }
}
