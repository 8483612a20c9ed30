package pepper.android.http;

import com.zalroto.android.pepper.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builder for an http request, that contains following information: - The
 * type of request, GET, POST or MULTIPART - The url that will be called - The
 * header fields - http parameters to set
 */
public class HttpClientRequest {

	/**
	 * Enum for the method. Will be exposed to the outside.
	 * 
	 */
	public static enum Method {
		GET, POST, MULTIPART
	}

	// R E Q U E S T - L I N E
	/**
	 * Enum indicating which method to use
	 */
	private Method mMethod; // Method, GET, POST or MULTIPART

	/**
	 * URI to retrieve http ressource from
	 */
	private String mUrl; // The URL to be connected to

	// REQUEST - HEADER FIELDS

	/**
	 * Set of name value pairs, representing parameters to be transmitted via
	 * get. Each NameValueParam is one of the parameters.
	 */
	private final Set<NameValuePair> mGetParams = new HashSet<NameValuePair>();

	/**
	 * Form parameters for the body, used only when the method is POST.
	 */
	private final Set<NameValuePair> mPostParams = new HashSet<NameValuePair>();

	/**
	 * Set of name value pairs, representing parameters to be transmitted via
	 * header. Each NameValueParam is one of the parameters.
	 */
	private final Set<NameValuePair> mHeaderParams = new HashSet<NameValuePair>();

	/**
	 * Body for MULTIPART requests. When null, the POST is sent with no body.
	 */
	private MultipartEntity mMultipartEntity;

	/**
	 * Creates a new http request and sets standard values such as default
	 * method = GET default GET Parameter = none default header fields =
	 * Accept-Encoding gzip
	 */
	public HttpClientRequest() {
		mMethod = Method.GET; // default method
		// Every request starts with this header. Sets drop only pairs equal in both name and
		// value, so adding Accept-Encoding with another value leaves both in place.
		mHeaderParams.add(new BasicNameValuePair("Accept-Encoding", "gzip")); 
	}

	/**
	 * Sets which method to use.
	 * 
	 * @param method
	 *            Method that will be used.
	 */
	public void setMethod(Method method) {
		mMethod = method;
	}

	public Method getMethod() {
		return mMethod;
	}

	public void setEtag(String etag) {
		// Replaces an etag set before, so only one If-None-Match line is sent.
		mHeaderParams.remove(new BasicNameValuePair("If-None-Match", getEtag()));
		mHeaderParams.add(new BasicNameValuePair("If-None-Match", etag));
	}

	public String getEtag() {
		Iterator<NameValuePair> i = mHeaderParams.iterator();
		while (i.hasNext()) {
			NameValuePair item = i.next();
			if (item.getName().equals("If-None-Match")) {
				return item.getValue();
			}
		}
		// Returns an empty string, not null, when no etag was set.
		return "";
	}

	/**
	 * Sets the cookie of the request.
	 * @deprecated need to be evaluated
	 * 
	 * @param cookie
	 *            String representing the logged in cookie, the cookie you
	 *            got from the server when you logged in
	 */
	@Deprecated
	public void addCookie(String cookie) {
		mHeaderParams.add(new BasicNameValuePair("Cookie", cookie));
	}

	public void addHeaderLine(String name, String value) {
		mHeaderParams.add(new BasicNameValuePair(name, value));
	}

	// BASIC METHODS TO SET AND GET THE URL

	/**
	 * Sets the url that will be called. The protocoll is to be given.
	 * 
	 * @param url
	 *            The url that will be called
	 */
	public void setUrl(String url) {
		mUrl = url; // URL defined externally, will be set.
	}

	public String getUrl() {
		return mUrl;
	}

	// GET PARAMETER METHODS

	/**
	 * Adds a long parameter to the get parameters to be attached to the url
	 * 
	 * @param key
	 *            Key for the parameter
	 * @param value
	 *            Value for the parameter
	 */
	public void addGetParam(String key, long value) {
		// Adding the same key with two different values keeps both pairs, and both are sent in the
		// query.
		mGetParams
				.add(new BasicNameValuePair(key, Long.toString(value)));
	}

	/**
	 * Adds an integer parameter to the get parameters to be attached to the
	 * url
	 * 
	 * @param key
	 *            Key for the parameter
	 * @param value
	 *            Value for the parameter
	 */
	public void addGetParam(String key, int value) {
		mGetParams.add(new BasicNameValuePair(key, Integer.toString(value)));
	}

	/**
	 * Adds a float parameter to the get parameters to be attached to the url
	 * 
	 * @param key
	 *            Key for the parameter
	 * @param value
	 *            Value for the parameter
	 */
	public void addGetParam(String key, float value) {
		mGetParams.add(new BasicNameValuePair(key, Float.toString(value)));
	}

	/**
	 * Adds a double parameter to the get parameters to be attached to the
	 * url
	 * 
	 * @param key
	 *            Key for the parameter
	 * @param value
	 *            Value for the parameter
	 */
	public void addGetParam(String key, double value) {
		mGetParams.add(new BasicNameValuePair(key, Double.toString(value)));
	}

	/**
	 * Adds a string parameter to the get parameters to be attached to the
	 * url
	 * 
	 * @param key
	 *            Key for the parameter
	 * @param value
	 *            Value for the parameter, url-encoded when attached
	 */
	public void addGetParam(String key, String value) {
		mGetParams.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Adds all parameters from the given Collection to the parameters to be
	 * attached to the get parameters
	 * 
	 * @param params
	 *            The parameter to be added
	 */
	public void addAllGetParam(Collection<NameValuePair> params) {
		Iterator<NameValuePair> i = params.iterator();
		while (i.hasNext()) {
			NameValuePair p = i.next();
			// Each pair is copied into a BasicNameValuePair so the set compares entries by name
			// and value.
			mGetParams.add(new BasicNameValuePair(p.getName(), p.getValue()));
		}
	}
	
	/**
	 * Return the parameters to be attached to the url
	 * 
	 * @return Set of NameValuePairs representing the parameters to be attached to the url
	 */
	public Set<NameValuePair> getGetParams() {
		// Returns the live set, so changes made by the caller alter this request.
		return mGetParams;
	}

	// POST METHODS

	public void addMultiPartEntity(MultipartEntity mEntity) {
		mMultipartEntity = mEntity;
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultipartEntity;
	}

	public void addPostParam(String key, String value) {
		BasicNameValuePair param = new BasicNameValuePair(key, value);
		Log.v(this, "mPostParams("+param+")");
		mPostParams.add(param);
	}

	public Set<NameValuePair> getPostParams() {
		return mPostParams;
	}

	// HEADER METHODS

	public Set<NameValuePair> getHttpHeader() {
		return mHeaderParams;
	}

	// UTILITY METHODS

	/**
	 * Assembles all get params to the url
	 * 
	 * @param url
	 *            URL that will use the get params
	 * @param getParams
	 *            List of params that will be added
	 * @return complete url with query line
	 */
	public static String addGetParamsToUrl(String url,
			List<NameValuePair> getParams) {

		// An empty list returns the url unchanged, without a '?'. Otherwise the query is started
		// with '?', or continued with '&' when the url already holds one: "a?x=1" plus y=2 gives
		// "a?x=1&y=2".
		if (getParams.size() != 0) {
			// WE HAVE SOME KIND OF GET
			if (url.indexOf("?") == -1) {
				// THERE IS NO '?' CHARACTER, START QUERY
				url += "?";
			} else {
				// THERE IS NO NEED TO INIT THE QUERY
				url += "&";
			}
		} else {
			return url;
			// THERE IS NO NEED TO APPEND ANYTHING TO THE URL
		}

		StringBuilder ret = new StringBuilder(url);
		try {
			for (NameValuePair param : getParams) {
				// Names and values are form-encoded as UTF-8. A space becomes '+', so "a b&c"
				// becomes "a+b%26c".
				ret.append(URLEncoder.encode(param.getName(), "UTF-8"));
				ret.append("=");
				ret.append(URLEncoder.encode(param.getValue(),
						"UTF-8"));
				// A separator follows every pair except the last, so "x=1&y=2" has no trailing
				// '&'.
				if (getParams.indexOf(param) < (getParams.size() - 1)) {
					ret.append("&");
				}
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the partly built url is still returned.
			Log.e(HttpClientConnection.class, e);
		}
		// AFTER THIS, REQUEST IS READY TO BE CALLED WITH APPROPRIATE
		// PARAMS
		return ret.toString();
	}
}
