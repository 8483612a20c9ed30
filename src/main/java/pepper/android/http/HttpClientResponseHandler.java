package pepper.android.http;

import android.os.Handler;

/**
 * Receives the outcome of an HttpClientConnection run on another thread: what == 200 with the
 * HttpClientResponse as obj, or what == -1 when no response came back. Subclasses handle the
 * message in handleMessage on the handler's thread.
 */
public abstract class HttpClientResponseHandler extends Handler {

}
