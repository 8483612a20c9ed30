package pepper.android.http;

import android.os.Message;

import com.zalroto.android.pepper.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Runs one HttpClientRequest on the given HttpClient and wraps the outcome, success or failure, in
 * an HttpClientResponse that carries the finished handler.
 */
class HttpClientConnection implements Runnable {
    private HttpClientResponseHandler mResponseCallback;
    private HttpClientRequest mRequest;
    private HttpClient mHttpClient;

    private HttpResponseFinishedHandler mResponseFinishedCallback;

    /**
     * Given an http request, prepares a connection that retrieves the requested
     * data from the server. The request is not executed until run or
     * runSynchron is called.
     */
    public HttpClientConnection(HttpClient httpClient, HttpClientRequest request, HttpResponseFinishedHandler responseFinished) {
        mResponseCallback = null;
        mResponseFinishedCallback = responseFinished;
        mRequest = request;
        mHttpClient = httpClient;
    }

    /**
     * Only this constructor sets mResponseCallback, which run() posts its message to.
     */
    @Deprecated
    public HttpClientConnection(HttpClient httpClient, HttpClientRequest request, HttpClientResponseHandler responseHandler, HttpResponseFinishedHandler responseFinished) {
        mResponseCallback = responseHandler;
        mResponseFinishedCallback = responseFinished;
        mRequest = request;
        mHttpClient = httpClient;
    }

    /**
     * Executes this request and posts the result to the response handler
     */
    @Override
    public void run() {
        // the message will be delivered to the callback-parent that can cope
        // with the response; -1 marks the error case
        Message msg = mResponseCallback.obtainMessage(-1);
        HttpClientResponse response = runSynchron();
        if (response != null && !response.isGarbage()) {
            msg = mResponseCallback.obtainMessage(200, response);
        }
        mResponseCallback.sendMessage(msg); // Ready, send to ourself (UI) to transport information
    }

    /**
     * Starts the request synchronous
     * 
     * @return HttpClientResponse, a garbage response if the request failed
     */
    public HttpClientResponse runSynchron() {
        // ADD GET PARAMS IN URL
        String url = HttpClientRequest.addGetParamsToUrl(mRequest.getUrl(), new ArrayList<NameValuePair>(mRequest.getGetParams()));

        HttpResponse response;
        try {
            HttpRequestBase req = null;
            Log.d(this, "HttpRequest: url == " + url);

            // If WebClient wants to perform POST, so do so.
            if (mRequest.getMethod() == HttpClientRequest.Method.GET) {
                req = new HttpGet(url);
            } else if (mRequest.getMethod() == HttpClientRequest.Method.POST) {
                HttpPost postReq = new HttpPost(url);
                // POST parameters are form-encoded as UTF-8 into the request body. An encoding
                // error is caught below and turns into a garbage response.
                postReq.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>(mRequest.getPostParams()), "UTF-8"));
                req = postReq;

                Log.d(this, "    with post values: " + mRequest.getPostParams());
            } else if (mRequest.getMethod() == HttpClientRequest.Method.MULTIPART) {
                HttpPost postReq = new HttpPost(url);
                // A multipart request without an entity is still sent, as a POST with no body.
                if (mRequest.getMultiPartEntity() != null) {
                    postReq.setEntity(mRequest.getMultiPartEntity());
                }
                req = postReq;
                Log.d(this, "    with multipart entity: " + mRequest.getMultiPartEntity());
            }

            // Headers are added after the method branch so GET, POST and multipart all get them,
            // including the default Accept-Encoding gzip pair.
            req = addHeaderToRequest(req);
            Log.d(this, "HttpRequest: " + req);
            response = mHttpClient.execute(req);
        } catch (Exception e) {
            Log.e(this, e);
            return new HttpClientResponse(HttpClientResponse.GarbageEnum.GARBAGE, mResponseFinishedCallback);
        }
        // The finished handler travels with the response. For requests started by
        // HttpClientManager, that handler is what releases the semaphore permits.
        return new HttpClientResponse(response, mResponseFinishedCallback);
    }

    /**
     * Helper Method
     * 
     * @param request
     *            Request to add header params
     * 
     * @return request extended with header params
     */
    private HttpRequestBase addHeaderToRequest(HttpRequestBase request) {
        // Pairs are added, not set, so repeated names all go out.
        Iterator<NameValuePair> i = mRequest.getHttpHeader().iterator();

        while (i.hasNext()) {
            NameValuePair item = i.next();
            request.addHeader(item.getName(), item.getValue());
        }
        return request;
    }
}
