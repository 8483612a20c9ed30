/*
 * Bundles one response: main and extra result lists, header and list data, plus a
 * connection-problem flag that can be set afterwards.
 */
package at.sydeto.android.model;

import java.util.List;

public interface ResponseWrapper {
	
	/**
	 * The wildcard lets callers read elements as ResultModel but not add non-null elements.
	 */
	public List<? extends ResultModel> getResults();
	public List<? extends ResultModel> getExtraResults();
	public ResponseHeaderImpl getResponseHeader();
	public ResponseListeImpl getResponseData();
	public boolean isConnectionProblem();
	public void setConnectionProblem(boolean problem);
	
}
