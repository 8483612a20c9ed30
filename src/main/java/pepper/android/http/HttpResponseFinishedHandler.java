/*
 * Its single method takes no arguments, so an implementation must itself know which response
 * ended.
 */
package pepper.android.http;

/**
 * Told once when the holder of an HttpClientResponse is done with it, see
 * HttpClientResponse#finish(). HttpClientManager releases its connection permits here.
 */
public interface HttpResponseFinishedHandler {

	public void responseFinished();

}
