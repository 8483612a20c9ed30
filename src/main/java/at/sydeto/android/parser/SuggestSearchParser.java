/*
 * Streams the reply token by token with the shared Jackson JsonFactory, looking for every field
 * named suggestions whose value is an array. parseSuggestions reads each object in such an array
 * field by field and reports it to SuggestSearchHandler when the object ends, so entries arrive in
 * reply order. parse owns the JsonParser it creates and closes it in finally, also when reading
 * fails.
 */
package at.sydeto.android.parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a place suggestion reply, {"suggestions":[{"id":1010,"suggestion":"Wien","location_id":900}, ..]}
 * (at any depth, beside the usual "response" header), and hands each entry to the handler in order.
 * "id" is the postal code and may be absent; entries without a name or a location_id are skipped.
 */
public class SuggestSearchParser {

	private static final String SUGGESTIONS = "suggestions";
	private static final String ID = "id";
	private static final String SUGGESTION = "suggestion";
	private static final String LOCATION_ID = "location_id";

	private final InputStream mInputStream;
	private final SuggestSearchHandler mHandler;

	public SuggestSearchParser(InputStream instream, Context context, SuggestSearchHandler handler) {
		mInputStream = instream;
		mHandler = handler;
	}

	public void parse() throws IOException {
		final JsonParser parser = JsonFactory.getInstance().createJsonParser(mInputStream);
		try {
			JsonToken token;
			// A suggestions key is matched at any depth. After its array has been read the outer
			// loop resumes behind it, so several such arrays are all reported.
			while ((token = parser.nextToken()) != null) {
				if (token == JsonToken.FIELD_NAME && SUGGESTIONS.equals(parser.getCurrentName())) {
					// A suggestions value that is not an array is passed over, and if it is an
					// object the outer loop walks into it.
					if (parser.nextToken() == JsonToken.START_ARRAY) {
						parseSuggestions(parser);
					}
				}
			}
		} finally {
			parser.close();
		}
	}

	private void parseSuggestions(JsonParser parser) throws IOException {
		JsonToken token;
		while ((token = parser.nextToken()) != null && token != JsonToken.END_ARRAY) {
			// Entries that are not objects are skipped: skipChildren jumps over a nested array and
			// does nothing for a scalar.
			if (token != JsonToken.START_OBJECT) {
				parser.skipChildren();
				continue;
			}
			// Reset for every entry, so no value carries over to the next one.
			Integer id = null;
			String suggestion = null;
			Integer locationId = null;
			while ((token = parser.nextToken()) != null && token != JsonToken.END_OBJECT) {
				// The current token is a field name, and the nextToken call after it moves to the
				// value.
				final String name = parser.getCurrentName();
				token = parser.nextToken();
				// A null value leaves the field unset, so a null location_id drops the entry.
				if (token == JsonToken.VALUE_NULL) {
					continue;
				} else if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
					// Nested values are skipped whole, even under a known name, so
					// "suggestion":{...} leaves suggestion null.
					parser.skipChildren();
				} else if (ID.equals(name)) {
					// getValueAsInt also converts numeric text, so "id":"1010" gives 1010 as well.
					id = parser.getValueAsInt();
				} else if (SUGGESTION.equals(name)) {
					suggestion = parser.getText();
				} else if (LOCATION_ID.equals(name)) {
					locationId = parser.getValueAsInt();
				}
			}
			// An entry without a name, such as {"id":1010,"location_id":900}, is skipped, while id
			// alone may stay null.
			if (suggestion != null && locationId != null) {
				mHandler.suggestion(id, suggestion, locationId);
			}
		}
	}
}
