/*
 * Lazily creates and returns one shared Jackson JSON factory for the parser package.
 */
package at.sydeto.android.parser;

public class JsonFactory extends org.codehaus.jackson.JsonFactory {
	
	private static JsonFactory mJsonFactory = null;
	
	public static JsonFactory getInstance() {
		if (mJsonFactory == null) {
			mJsonFactory = new JsonFactory();
		}
		
		return mJsonFactory;
	}
}
