/*
 * Holds one parsed search response. fromApiGsonResult converts the Gson tree into a header, the
 * list data, localisation entries as extra results and estate entries as results, using each
 * target class's own static converter. The connection-problem flag is separate state that the
 * converter never touches, so it stays false unless setConnectionProblem is called.
 */
package at.sydeto.android.model;

import at.sydeto.android.model.gson.Sydeto;

import java.util.List;

public class ResponseWrapperImpl implements ResponseWrapper {

    /**
     * Filled from the Gson location list; the wildcard type lets these lists be read as
     * ResultImpl, but nothing can be added to them through this field.
     */
    private List<? extends ResultImpl> mExtraResults;
    private List<? extends ResultImpl> mResults;
    private ResponseListeImpl mResponseData;
    private ResponseHeaderImpl mResponseHeader;
    /**
     * Defaults to false, so a freshly converted response reports no connection problem.
     */
    private boolean mIsConnectionProblem = false;

    /**
     * Dereferences gsonResult and its response without checks, so a null input or a null response
     * fails with NullPointerException here.
     */
    public static ResponseWrapperImpl fromApiGsonResult(Sydeto gsonResult) {
        ResponseWrapperImpl model = new ResponseWrapperImpl();
        model.setResponseHeader(ResponseHeaderImpl.fromApiGsonHeader(gsonResult.getResponse().getResponseheader()));
        model.setResponseData(ResponseListeImpl.fromApiGsonResponseListe(gsonResult.getResponse().getListe()));
        model.setExtraResults(SydetoLocalisationImpl.localisationListFromGsonResult(gsonResult.getLocation()));
        model.setResults(EstateDataImpl.estateListFromGsonResult(gsonResult.getResult()));

        return model;
    }

    @Override
    public ResponseHeaderImpl getResponseHeader() {
        return mResponseHeader;
    }

    public void setResponseHeader(ResponseHeaderImpl responseHeader) {
        this.mResponseHeader = responseHeader;
    }

    @Override
    public ResponseListeImpl getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseListeImpl responseData) {
        this.mResponseData = responseData;
    }

    @Override
    public List<? extends ResultImpl> getResults() {
        return mResults;
    }

    public void setResults(List<? extends ResultImpl> results) {
        mResults = results;
    }

    @Override
    public List<? extends ResultImpl> getExtraResults() {
        return mExtraResults;
    }

    public void setExtraResults(List<? extends ResultImpl> results) {
        mExtraResults = results;
    }

    @Override
    public void setConnectionProblem(boolean isConnectionProblem) {
        mIsConnectionProblem = isConnectionProblem;
    }

    @Override
    public boolean isConnectionProblem() {
        return mIsConnectionProblem;
    }
}
