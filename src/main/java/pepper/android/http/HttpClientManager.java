package pepper.android.http;

import com.zalroto.android.pepper.Log;

import java.util.concurrent.Semaphore;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Manages access to the internet.
 * It supports X concurrent requests to the internet and starts requests synchronously.
 */
public abstract class HttpClientManager {
	
	/**
	 * Permit count for the semaphore. startMutexHttpRequest acquires and releases exactly this
	 * many, so both must stay in step.
	 */
	private static int sMaxHttpClientCount = 5;
	
	/**
	 * Shared by all requests. Each request copies these cookies into its own client before running
	 * and copies the client's cookies back afterwards, so session cookies carry over between
	 * requests.
	 */
	private CookieStore mCookieStore = new BasicCookieStore();
	
	private AuthScope mAuthScope;
	private Credentials mCredentials;
	
	protected HttpClientManager() {}
	
	public void setCredentials(AuthScope authScope, Credentials credentials) {
		Log.d(this, "setting credentials");
		mAuthScope = authScope;
		mCredentials = credentials;
	}
	
	/**
     * Semaphore to limit concurrent http requests from within the application 
     */
    private final Semaphore httpClientsAvailable = new Semaphore(sMaxHttpClientCount, true);
    
    /**
     * Starts a new http request. Blocks until there is any http client available
     * 
     * @param request the request to start
     * @return HTTP Response
     */
    public HttpClientResponse startHttpRequest(HttpClientRequest request){  
    	// The permit is released only by the finished handler, not when this method returns.
    	// Whoever holds the response has to trigger it, or later requests block. The semaphore is
    	// fair, so waiters are served in arrival order.
    	httpClientsAvailable.acquireUninterruptibly();
    	HttpResponseFinishedHandler finishedHandler = new HttpResponseFinishedHandler() {
	        @Override
	        public void responseFinished() {
	            // allow another http-request 
	            HttpClientManager.this.httpClientsAvailable.release();
	        }
		};
    	return connectSynchron(request, finishedHandler);
    }
    
	protected AuthScope getAuthScope() {
		return mAuthScope;
	}

	protected Credentials getCredentials() {
		return mCredentials;
	}
    
    /**
     * This method does the same as startHttpRequest(HttpClientRequest) but 
     * blocks AS LONG AS THERE IS ANY OTHER REQUEST RUNNING !!!. 
     * Please only use this request if there is a good reason.
     * @see startHttpRequest(HttpClientRequest)
     */
    public HttpClientResponse startMutexHttpRequest(HttpClientRequest request){
    	// Takes all permits at once, so it waits until every running request has finished. Because
    	// the semaphore is fair, new requests queue behind it.
    	httpClientsAvailable.acquireUninterruptibly(sMaxHttpClientCount);
    	HttpResponseFinishedHandler finishedHandler = new HttpResponseFinishedHandler() {
    		@Override
    		public void responseFinished() {
    			HttpClientManager.this.httpClientsAvailable.release(sMaxHttpClientCount);
    		}
		};
		return connectSynchron(request, finishedHandler);
    }
    
    private HttpClientResponse connectSynchron(HttpClientRequest request,  HttpResponseFinishedHandler finishedHandler){
    	// A new client for each request. The only state shared with other requests is the
    	// credentials and the cookies copied in here.
    	DefaultHttpClient client = new DefaultHttpClient();
    	// Credentials are applied only when both the scope and the credentials are set.
    	if(mCredentials!= null && mAuthScope!=null){
    		client.getCredentialsProvider().setCredentials(mAuthScope, mCredentials);	
    	}
        
        CookieStore clientCookieStore = client.getCookieStore();
    	// Locked because concurrent requests read and write the shared store.
    	synchronized(mCookieStore){
    		for (Cookie c : mCookieStore.getCookies()) {
    			clientCookieStore.addCookie(c);
    		}
    	}
    	
    	HttpClientResponse response = new HttpClientConnection(client, request, finishedHandler).runSynchron(); 	
    	
    	// BasicCookieStore.addCookie replaces a stored cookie with the same name, domain and path,
    	// so updated cookies overwrite old ones.
    	synchronized(mCookieStore){
    		for (Cookie c : clientCookieStore.getCookies()) {
    			mCookieStore.addCookie(c);
    		}
    	}
    	return response;
    }
}
