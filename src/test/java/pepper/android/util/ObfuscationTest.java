/*
 * Checks that encryptString gives a non-empty result that differs from the input. A fresh instance
 * on the same application context must decrypt it back, and text that was never encrypted must
 * decrypt to an empty string.
 */
package pepper.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObfuscationTest {

	@Test
	public void encryptedTextDecryptsBackAndBrokenInputGivesEmpty() {
		Obfuscation obfuscation = new Obfuscation(RuntimeEnvironment.getApplication());
		String secret = "Passwört 123 with a text long enough to need more than one line of Base64 output";

		String encrypted = obfuscation.encryptString(secret);

		assertNotEquals("", encrypted);
		assertNotEquals(secret, encrypted);
		assertEquals(secret, new Obfuscation(RuntimeEnvironment.getApplication()).decryptString(encrypted));
		assertEquals("", obfuscation.decryptString("not encrypted"));
	}
}
