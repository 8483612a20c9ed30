/*
 * Walks every token of the given JsonParser once, and for each field name looks at the value that
 * follows it. Scalar values under known keys go to the ReturncodeHandler, and the profile keys go
 * to it only when the handler is also a LoginHandler, which is checked once at the start of parse.
 * No path is tracked, so a key counts wherever it appears, and a key met twice is reported twice.
 */
package at.sydeto.android.parser;

import android.content.Context;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a return code reply, {"response":{"responseheader":{"returncode":N,"wnn_uid":U,"version":"13"}}},
 * and hands its values to the handler. The keys are found at any depth, so extra parts of a reply are
 * skipped. A LoginHandler also gets the user's name, title and phone number ("vorname", "nachname",
 * "anrede", "telefon"). Keys that are absent or null are not reported, so the handler keeps its
 * defaults. The caller closes the JsonParser.
 */
public class SydetoReturncodeParser {

	private static final String RETURNCODE = "returncode";
	private static final String WNN_UID = "wnn_uid";
	private static final String FIRST_NAME = "vorname";
	private static final String LAST_NAME = "nachname";
	private static final String TITLE = "anrede";
	private static final String PHONE = "telefon";

	private final JsonParser mParser;
	private final ReturncodeHandler mHandler;

	public SydetoReturncodeParser(JsonParser parser, Context context, ReturncodeHandler handler) {
		mParser = parser;
		mHandler = handler;
	}

	public void parse() throws IOException {
		// Checked once so that the loop needs no cast per field; null means the profile keys are
		// ignored.
		final LoginHandler loginHandler = (mHandler instanceof LoginHandler) ? (LoginHandler) mHandler : null;
		JsonToken token;
		while ((token = mParser.nextToken()) != null) {
			// Only field names matter here, since values are consumed right after their name below
			// and other tokens just pass through.
			if (token != JsonToken.FIELD_NAME) {
				continue;
			}
			final String name = mParser.getCurrentName();
			token = mParser.nextToken();
			// A name with no token after it means the input ended early, so the loop stops instead
			// of reading a missing value.
			if (token == null) {
				break;
			}
			if (token == JsonToken.VALUE_NULL || token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
				// Objects are walked into by the loop; arrays and nulls carry none of our values.
				if (token == JsonToken.START_ARRAY) {
					mParser.skipChildren();
				}
				continue;
			}
			// getValueAsLong accepts numbers and numeric text alike, so "returncode":"1" gives 1,
			// which LoginTask counts as a successful login.
			if (RETURNCODE.equals(name)) {
				mHandler.setReturncode(mParser.getValueAsLong());
			} else if (WNN_UID.equals(name)) {
				mHandler.setWnnUID(mParser.getValueAsLong());
			} else if (loginHandler != null) {
				if (FIRST_NAME.equals(name)) {
					// getText returns the text of any scalar, so a numeric value such as 4312345
					// reaches the handler as "4312345".
					loginHandler.setFirstName(mParser.getText());
				} else if (LAST_NAME.equals(name)) {
					loginHandler.setLastName(mParser.getText());
				} else if (TITLE.equals(name)) {
					loginHandler.setTitle(mParser.getText());
				} else if (PHONE.equals(name)) {
					loginHandler.setPhoneNumber(mParser.getText());
				}
			}
		}
	}
}
