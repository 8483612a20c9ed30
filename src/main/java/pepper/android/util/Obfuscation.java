/*
 * Encrypts and decrypts strings with password-based PBEWithMD5AndDES and exchanges the ciphertext
 * as Base64 text. The password is the Base64 form of the installation id's bytes, fixed at
 * construction. The salt is read from a device setting on every call. Decrypting therefore needs
 * the same installation id and device value that were used to encrypt. Both methods rebuild the
 * key and cipher on each call, and both return an empty string on null input or any failure.
 */
package pepper.android.util;

import android.content.Context;
import android.provider.Settings;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Obfuscation {
	
	public static final String UTF8 = "UTF-8";
	
	private Context mContext;
	private String mSecretKey;
	
	public Obfuscation(Context context) {
		mContext = context; 
		mSecretKey = Base64.encodeBytes(InstallationId.getId(context).getBytes());
	}
	
	public String encryptString(String str) {
		String s;
		if(str == null)
			s = "";
		else {
			try { 
				byte[] bytes = str.getBytes("UTF-8");
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			    SecretKey key = keyFactory.generateSecret(new PBEKeySpec(mSecretKey.toCharArray()));
			    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			    // the device's Android ID serves as salt
			    String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			    // With no ANDROID_ID, a fixed fallback salt is used. decryptString applies the
			    // same fallback, so the two methods stay symmetric.
			    if(android_id == null)
			    	android_id = "12345678";
			    byte[] salt = android_id.getBytes("UTF-8");
			    // The iteration count of 20 must match the one in decryptString, or decryption
			    // fails and returns an empty string.
			    PBEParameterSpec pbeParam = new PBEParameterSpec(salt, 20);
			    pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParam);
			    s = Base64.encodeBytes(pbeCipher.doFinal(bytes), 8);
			    com.zalroto.android.pepper.Log.d(this, "=> " + s);
			}
			catch(Exception e) { 
				com.zalroto.android.pepper.Log.d(this, "Can not encrypt String.");
				com.zalroto.android.pepper.Log.d(this, e);
				s = ""; 
			}
		}
		return s;
	}
	
	public String decryptString(String str) {
		String s;
		if(str == null)
			s = "";
		else {
			try { 
				// A failure in Base64 decoding, key derivation, padding or UTF-8 conversion lands
				// in the catch and gives an empty string, the same result as null input.
				byte[] bytes = Base64.decode(str, 0);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			    SecretKey key = keyFactory.generateSecret(new PBEKeySpec(mSecretKey.toCharArray()));
			    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			    String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			    if(android_id == null)
			    	android_id = "12345678";
			    byte[] salt = android_id.getBytes("UTF-8");
			    PBEParameterSpec pbeParam = new PBEParameterSpec(salt, 20);
			    pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParam);
			    s = new String(pbeCipher.doFinal(bytes), "UTF-8");
			    com.zalroto.android.pepper.Log.d(this, "<= " + str);
			}
			catch(Exception e) { 
				com.zalroto.android.pepper.Log.d(this, "Can not decrypt String.");
				com.zalroto.android.pepper.Log.d(this, e);
				s = ""; 
			}
		}
		return s;
			
	}
}
