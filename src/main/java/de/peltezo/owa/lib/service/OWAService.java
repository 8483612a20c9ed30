/*
 * Contract for the survey service: checkUserInvitation starts a check, clear wipes temporary data,
 * and sendMeasurePoint reports one of four events, each of which MeasurePointType renders as a
 * fixed text record.
 */
package de.peltezo.owa.lib.service;

public interface OWAService {

    public enum MeasurePointType {
        INVITATION, SHOW, DOES_NOT_PARTICIPATE, PARTICIPATE;

        /**
         * An overload, not an override of toString(); every constant has a case, so the
         * super.toString() value is always replaced. Example: SHOW with "12", "ab", "1.0", "x"
         * gives "{Show : 3, ts : 12, id : ab, lib : 1.0, site :x}".
         */
        public String toString(String timestamp, String deviceId, String version, String site) {
            String result = super.toString();
            switch (this) {
                case INVITATION:
                    result = "{Deliver : 1, ts : " + timestamp + ", id : " + deviceId + ", lib : " + version + ", site :" + site + "}";
                    break;
                case SHOW:
                    result = "{Show : 3, ts : " + timestamp + ", id : " + deviceId + ", lib : " + version + ", site :" + site + "}";
                    break;
                case DOES_NOT_PARTICIPATE:
                    result = "{Close : 4, ts : " + timestamp + ", id : " + deviceId + ", lib : " + version + ", site :" + site + "}";
                    break;
                case PARTICIPATE:
                    result = "{Participate : 5, ts : " + timestamp + ", id : " + deviceId + ", lib : " + version + ", site :" + site + "}";
                    break;
            }
            return result;
        }

    }

    /**
     * checks with QSI if user is part of a sample and should receive an invitation
     * to participate in a survey
     */
    void checkUserInvitation();

    /**
     * clears all temporary data
     */
    void clear();

    void sendMeasurePoint(MeasurePointType whichPoint);
}
