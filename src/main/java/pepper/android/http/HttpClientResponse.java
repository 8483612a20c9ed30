/*
 * Wraps one HTTP response for the caller that made the request and ties its cleanup to a callback.
 * getInputStream opens the body once, unzips it when it is marked gzip, and keeps that stream.
 * finish closes that stream, reads away what is left of the body so the connection can be reused,
 * and then calls the handler. A null response marks a garbage outcome: the getters then return -1
 * or null, and finish only calls the handler.
 */
package pepper.android.http;

import com.zalroto.android.pepper.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * The outcome of one request: either the server's response or a garbage response when the request
 * could not be sent or answered. Whoever holds it must call finish() once when done, which frees
 * the connection and tells the finished handler (for HttpClientManager: releases the permits).
 */
public class HttpClientResponse {

	/**
	 * Marks a response that stands for a failed request.
	 */
	public static enum GarbageEnum {
		GARBAGE
	}

	/**
	 * Null for a garbage response; every getter checks this through isGarbage first.
	 */
	private final HttpResponse mResponse;
	private final HttpResponseFinishedHandler mFinishedHandler;
	/**
	 * Set lazily by getInputStream under the lock; finish closes it when it is set.
	 */
	private InputStream mInputStream;
	/**
	 * Flipped under the lock before any cleanup, so concurrent finish calls run the cleanup and
	 * the handler only once.
	 */
	private boolean mFinished = false;

	public HttpClientResponse(HttpResponse response, HttpResponseFinishedHandler finishedHandler) {
		mResponse = response;
		mFinishedHandler = finishedHandler;
	}

	public HttpClientResponse(GarbageEnum garbage, HttpResponseFinishedHandler finishedHandler) {
		this((HttpResponse) null, finishedHandler);
	}

	/**
	 * True when the request failed and there is no server response.
	 */
	public boolean isGarbage() {
		return mResponse == null;
	}

	/**
	 * @return the http status code, or -1 for a garbage response
	 */
	public int getStatusCode() {
		if (isGarbage() || mResponse.getStatusLine() == null) {
			return -1;
		}
		return mResponse.getStatusLine().getStatusCode();
	}

	/**
	 * @return the raw body as sent by the server (still compressed when it was sent gzipped), or
	 *         null when there is none
	 */
	public HttpEntity getEntity() {
		return isGarbage() ? null : mResponse.getEntity();
	}

	/**
	 * The body as a stream, unzipped when the server sent it with Content-Encoding gzip. Later
	 * calls return the same stream.
	 * 
	 * @return the body, or null for a garbage response, a response without body or a body that
	 *         cannot be read
	 */
	public synchronized InputStream getInputStream() {
		if (mInputStream == null) {
			HttpEntity entity = getEntity();
			if (entity != null) {
				try {
					InputStream in = entity.getContent();
					Header encoding = entity.getContentEncoding();
					// The check is a case-insensitive substring test, so an encoding of 'x-gzip'
					// is unzipped too.
					if (in != null && encoding != null && encoding.getValue() != null
							&& encoding.getValue().toLowerCase().contains("gzip")) {
						in = new GZIPInputStream(in);
					}
					mInputStream = in;
				} catch (IOException e) {
					// The field stays null, so the next call tries again.
					Log.e(this, e);
				}
			}
		}
		return mInputStream;
	}

	/**
	 * Frees the connection and tells the finished handler. Only the first call does so; later
	 * calls do nothing. The handler is told even when freeing the connection fails.
	 * 
	 * @throws IOException when the rest of the body cannot be read away
	 */
	public void finish() throws IOException {
		synchronized (this) {
			if (mFinished) {
				return;
			}
			mFinished = true;
		}
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			HttpEntity entity = getEntity();
			if (entity != null) {
				entity.consumeContent();
			}
		} finally {
			// Any exception from close or consumeContent still reaches the caller, after the
			// handler has run.
			if (mFinishedHandler != null) {
				mFinishedHandler.responseFinished();
			}
		}
	}

}
