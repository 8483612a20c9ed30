/*
 * Loads advertisement meta data on a background thread and returns it to the caller's
 * onPostExecute. It builds a GET request carrying the position, the stored device ID, a fixed
 * version and OS, and an optional object ID, then sends it through the shared client. A 200 reply
 * with a body is parsed as XML into mResult. Any other status returns mResult with its field
 * defaults, and any exception returns null. The private helpers each read the first child node of
 * the first element with a given tag, as text, Integer or Boolean.
 */
package at.sydeto.android.advertising;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import at.sydeto.android.R;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pepper.android.content.SharedPreferences;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class GetAdvertisementMetaAsyncTask extends AsyncTask <Void, Void, AdvertisementMetaData> {

	private final Context mContext;
	private final String mPos;
	/**
	 * Compared against DisplayMetrics.DENSITY_MEDIUM, so it is expected in dpi; the widget passes
	 * densityDpi.
	 */
	private final float mDensity;
	private final String URL = "/api/iphone_werbung.php";
	/**
	 * Returned as-is on a non-200 reply: media and link null, maximum_show_time 0, counter 0. With
	 * those values the widget's counter < maximum_show_time check (0 < 0) fails and no image is
	 * loaded.
	 */
	private final AdvertisementMetaData mResult = new AdvertisementMetaData();
	private final String mObjId;
	
	private final String PARAM_POS 			= "pos";
	private final String PARAM_DEVICE_ID	= "device_id";
	private final String PARAM_VERSION		= "version";
	private final String PARAM_OBJECT_ID	= "oid";
	private final String PARAM_OS			= "os";
	
	/**
	 * does an xml request to retrieve the URL for the ad-farm for a certain position.
	 * 
	 * @param ctx Application Context
	 * @param pos advertisementposition
	 */
	public GetAdvertisementMetaAsyncTask(Context ctx, String objId, String pos, final float densitiy) {
		mPos = pos;
		mContext = ctx;
		mDensity = densitiy;
		mObjId = objId;
	}
	
	/**
	 * does the loading of the meta data.
	 */
	@Override
	protected AdvertisementMetaData doInBackground(Void... params) {
		// set up request
		
		HttpClientResponse httpResponse = null;
		

		
		try {
			
			HttpClientRequest request = new HttpClientRequest();
			request.setUrl(URL);
			request.setMethod(HttpClientRequest.Method.GET);

			// add the position parameter
			request.addGetParam(PARAM_POS, mPos);
			
		    // Both the preferences file name and the key inside it come from string resources. A
		    // missing ID is only logged, and the request is sent without device_id.
		    final String DEVICE_ID_KEY = mContext.getString(R.string.abstract__sett_key);
		    final String DEVICE_ID_VALUE_KEY = mContext.getString(R.string.abstract__deviceid_key);
		    
			final String deviceId = pepper.android.content.SharedPreferences
					.getContextPreferences(mContext, DEVICE_ID_KEY, Context.MODE_PRIVATE)
					.getString(DEVICE_ID_VALUE_KEY, null);
			if (deviceId != null) {
				request.addGetParam(PARAM_DEVICE_ID, deviceId);
			} else {
				Log.w(this, "no device ID !");
			}
			
			request.addGetParam(PARAM_VERSION, "1.1");
			request.addGetParam(PARAM_OS, "android");
			
			if (mObjId != null)
				request.addGetParam(PARAM_OBJECT_ID, mObjId);
			
			httpResponse = SydetoHttpClientManager.instance().startHttpRequest(request);
			InputStream in = httpResponse.getInputStream();
			
			// Both checks are needed before parsing. Otherwise the defaults in mResult are
			// returned instead of null.
			if (httpResponse.getStatusCode() == 200 && in != null) {

				// parse the response.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// no doctypes or external entities from the network
				try {
					// A parser that rejects this feature throws ParserConfigurationException. That
					// is only logged, so parsing goes on with just entity expansion turned off.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					Log.d(this, e);
				}
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(in);
				// Merges adjacent text nodes, so that the first child read by the helpers holds an
				// element's whole text.
				doc.getDocumentElement().normalize();
				
				
				
				// For example, 160 dpi reads the media tag, while 240 dpi reads media_high.
				if (mDensity <= DisplayMetrics.DENSITY_MEDIUM) {
					// retrieve the low density image.
					this.mResult.media = getCdataFromFirstElement(doc, "media");
					
				} else {
					// retrieve the high density image.
					this.mResult.media = getCdataFromFirstElement(doc, "media_high");
				}
				
				this.mResult.link = getCdataFromFirstElement(doc, "link");
				
				// The tag is maximum_show_times, and a missing tag falls back to 10. A non-numeric
				// value throws NumberFormatException. The helpers only catch NullPointerException,
				// so that error reaches the outer catch and the whole result becomes null.
				Integer mst = getIntDataFromFirstElement(doc, "maximum_show_times");
				if (mst != null) {
					this.mResult.maximum_show_time = mst.intValue();
				} else {
					// set the default.
					this.mResult.maximum_show_time = 10;
				}
				
				Integer counter = getIntDataFromFirstElement(doc, "counter");
				if (counter != null) {
					this.mResult.counter = counter.intValue();
				} else {
					this.mResult.counter = 0;
				}
				
				// A missing tag gives null, and so true. The text "false" gives false. Any value
				// other than "true" (ignoring case) also parses to false, and so gives false.
				this.mResult.hide_if_clicked = !Boolean.FALSE.equals(getBooleanDataFromFirstElement(doc, "hide_if_clicked"));
				
				return mResult;

				
			} else {
				return mResult;
			}

				
		} catch (Exception e) {
			// Covers network, XML parse and number format errors alike; the method then falls
			// through to return null.
			Log.w(this, e);
		} finally {
			// Runs on every path, including after the returns above, so the response is always
			// finished.
			if (httpResponse != null) {
				// finish the request;
				try {
					httpResponse.finish();
				} catch (Exception e) {
					Log.d(this, e);
				}
			}
		}
		return null;
	}

	/**
	 * Yields text only when the first child is CharacterData. Leading whitespace or a comment
	 * before a CDATA section would be returned instead of the value.
	 */
	private String getCdataFromFirstElement(Document doc, final String elementTag) {
		String value = null;
		try {
			Node child = getChildFromFirstElement(doc, elementTag);
			if (child != null) {
				if (child instanceof CharacterData) {
					value = ((CharacterData)child).getData();
				}
			}
		} catch (NullPointerException e) {
			Log.w(this, e);
		}
		return value;
	}
	
	private Integer getIntDataFromFirstElement(Document doc, final String elementTag) {
		
		Integer value = null;
		
		try {
			String extractedValue = getChildValueFromFirstElement(doc, elementTag);
			if (extractedValue != null)
				value = new Integer(extractedValue);
		} catch (NullPointerException e) {
			Log.w(this, e);
		}
		
		return value;
	}
	
	private Boolean getBooleanDataFromFirstElement(Document doc, final String elementTag) {
		
		Boolean value = null;
		
		try {
			String extractedValue = getChildValueFromFirstElement(doc, elementTag);
			if (extractedValue != null) 
				value = new Boolean(extractedValue);
			
		} catch (NullPointerException e) {
			Log.w(this, e);
		}
		return value;
	}
	
	/**
	 * getNodeValue gives the text of a text or CDATA node and null for an element node, so nested
	 * markup yields null.
	 */
	private String getChildValueFromFirstElement(Document doc, final String elementTag) {
		String extractedValue = null;
		try {
			Node child = getChildFromFirstElement(doc, elementTag);
			if (child != null) 
				extractedValue = child.getNodeValue();
			
		} catch (NullPointerException e) {
			Log.w(this, e);
		}
		return extractedValue;
	}
	
	/**
	 * Searches the whole document, not just the root's direct children, and returns null when the
	 * tag is absent or the element is empty.
	 */
	private Node getChildFromFirstElement(Document doc, final String elementTag) {
		Node child = null;
		
		try {
			NodeList list = doc.getElementsByTagName(elementTag);
			
			if (list != null && list.getLength() != 0) {
				Element elem = (Element) list.item(0);
				NodeList listChild = elem.getChildNodes();
				
				if (listChild != null && listChild.getLength() != 0) {
					child = listChild.item(0);
				}
			}
		} catch (NullPointerException e) {
			Log.w(this, e);
		}
		return child;
	}
}
