/*
 * Callback interface that is handed each parsed response wrapper.
 */
package at.sydeto.android.parser;

import at.sydeto.android.model.ResponseWrapperImpl;

public interface ResponseHandler {
	public void newResponse(ResponseWrapperImpl responseWrapper);
}
