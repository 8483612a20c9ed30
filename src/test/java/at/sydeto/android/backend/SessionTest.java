/*
 * Tests the session logic of SydetoHttpClientManager and the return-code parser against the
 * replacement backend. sessionUser sends a request and reads the user id the server answers with.
 * store changes the saved login data, and expire moves the last-login time back by the timeout.
 * Together they show when the manager logs in, pings or sends nothing before a request.
 */
package at.sydeto.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.model.task.CommonReturncodeHandlerImpl;
import at.sydeto.android.parser.JsonFactory;
import at.sydeto.android.parser.LoginHandler;
import at.sydeto.android.parser.SydetoReturncodeParser;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static long parse(String json, CommonReturncodeHandlerImpl handler) throws Exception {
		JsonParser lexer = JsonFactory.getInstance().createJsonParser(new ByteArrayInputStream(json.getBytes("UTF-8")));
		// The handler collects what the parser finds; the code is read from it after parsing.
		new SydetoReturncodeParser(lexer, RuntimeEnvironment.getApplication(), handler).parse();
		lexer.close();
		return handler.getReturnCode();
	}

	/** The user the server holds the app's session for, asked through the app's http manager. */
	private long sessionUser() throws Exception {
		HttpClientRequest request = new HttpClientRequest();
		request.setUrl("/api/ping.php");
		// The manager may log in or ping before sending this request, depending on the saved data
		// and the time since the last login.
		HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
		CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
		JsonParser lexer = JsonFactory.getInstance().createJsonParser(response.getInputStream());
		new SydetoReturncodeParser(lexer, context, handler).parse();
		lexer.close();
		// finish gives the manager its permits back; the body has been parsed by then.
		response.finish();
		return handler.getWnnUID();
	}

	private void store(String email, String password) {
		context.getSharedPreferences(context.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.abstract__email_key), email)
				.putString(context.getString(R.string.abstract__password_key), password).commit();
		// Idles the main looper so anything posted because of the change has run before the next
		// request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the session timeout pass since the last login or ping. */
	private void expire() throws Exception {
		Field last = SydetoHttpClientManager.class.getDeclaredField("mLastLogin");
		last.setAccessible(true);
		// With a timeout of T ms the field becomes now minus T, so the next request finds the
		// timeout has passed.
		last.setLong(SydetoHttpClientManager.instance(),
				System.currentTimeMillis() - context.getResources().getInteger(R.integer.abstract__core__session_timeout_milliseconds));
	}

	@Test
	public void loginOrPingOncePerTimeoutAndTheCookieCarriesTheSession() throws Exception {
		assertEquals(0, sessionUser()); // no login data: a ping opens an anonymous session
		store("demo@example.at", "demo123");
		assertEquals(0, sessionUser()); // within the timeout nothing is sent again
		expire();
		long demo = sessionUser();
		assertTrue(demo > 0); // logged in before the request, in the same session
		store("", "");
		expire();
		assertEquals(demo, sessionUser()); // both empty: only a ping, the session stays
		store("demo@example.at", "");
		expire();
		assertEquals(0, sessionUser()); // one of them set: a login, which fails
	}

	@Test
	public void returnCodesAreFoundAtAnyDepthButNotInListsOrNulls() throws Exception {
		final String[] user = new String[4];
		// A local class, so the setters can fill the array captured from the test.
		class Login extends CommonReturncodeHandlerImpl implements LoginHandler {
			public void setFirstName(String s) { user[0] = s; }
			public void setLastName(String s) { user[1] = s; }
			public void setTitle(String s) { user[2] = s; }
			public void setPhoneNumber(String s) { user[3] = s; }
		}
		Login login = new Login();
		// The 7 inside the result list is ignored and the -2 from responseheader is returned. A
		// null wnn_uid gives 0, and only the user object's fields reach the setters, with missing
		// or null fields left null.
		assertEquals(-2, parse("{\"response\":{\"result\":[{\"returncode\":7,\"vorname\":\"X\"}],\"responseheader\":{\"returncode\":-2,"
				+ "\"wnn_uid\":null,\"version\":\"13\"},\"user\":{\"vorname\":\"Anna\",\"anrede\":\"Frau\",\"telefon\":null}}}", login));
		assertEquals(0, login.getWnnUID());
		assertEquals("Anna", user[0]);
		assertNull(user[1]);
		assertEquals("Frau", user[2]);
		assertNull(user[3]);
		// no code at all stays "none parsed", which no task counts as success
		assertEquals(-1, parse("{\"response\":{\"responseheader\":{\"version\":\"13\"}}}", new CommonReturncodeHandlerImpl()));
	}
}
