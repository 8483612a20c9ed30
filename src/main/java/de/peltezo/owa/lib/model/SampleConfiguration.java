/*
 * Mutable holder for one survey sample, created through createInstance and filled in by its
 * setters. Text fields start as empty strings and nc starts as 0, but sampleId starts as null, so
 * readers must allow for a missing sample ID. OWAServiceImpl passes nc to the next-check call and
 * uses the sample ID and survey URL to build the link it writes back.
 */
package de.peltezo.owa.lib.model;

public class SampleConfiguration {

    private String surveyUrl = "";
    private String invitationTitle = "";
    private String invitationText = "";
    private String participateButtonText = "";
    private String doNotParticipateButtonText = "";
    private String role = "";
    /**
     * Passed unchanged to QSIClient.setNextCheck when an accepted invitation goes ahead.
     */
    private long nc = 0;
    private String sampleId;

    private SampleConfiguration() {}

    public static SampleConfiguration createInstance() {
        return new SampleConfiguration();
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    /**
     * Holds the base URL at first; OWAServiceImpl then replaces it with the full URL built from
     * that base.
     */
    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }

    public void setInvitationTitle(String invitationTitle) {
        this.invitationTitle = invitationTitle;
    }

    public String getInvitationText() {
        return invitationText;
    }

    public void setInvitationText(String invitationText) {
        this.invitationText = invitationText;
    }

    public String getParticipateButtonText() {
        return participateButtonText;
    }

    public void setParticipateButtonText(String participateButtonText) {
        this.participateButtonText = participateButtonText;
    }

    public String getDoNotParticipateButtonText() {
        return doNotParticipateButtonText;
    }

    public void setDoNotParticipateButtonText(String doNotParticipateButtonText) {
        this.doNotParticipateButtonText = doNotParticipateButtonText;
    }

    public long getNc() {
        return nc;
    }

    public void setNc(long nc) {
        this.nc = nc;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getSampleId() {
        return sampleId;
    }
}
