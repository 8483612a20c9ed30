package at.sydeto.android.model;

import java.util.List;

/**
 * Plain holder pairing the suggested places with the outcome of the lookup.
 */
public class SuggestSearchResult {

    public enum ResultCode {
        OK, CONNECTION_PROBLEM, GENERAL_ERROR
    }

    /** list of result items: */
    public List<SydetoSuggestedPlace> mResultList;

    /** status code of the operation: */
    public ResultCode mResultCode;
}
