/*
 * Decrypts a Base64 string with AES in ECB mode with PKCS5 padding. The key string's
 * default-charset bytes are used directly as the raw key, and any failure returns an empty string.
 */
package app.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesUtil {

	public static String decrypt(String content, String key) {
        byte[] raw;
		try {
			raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			raw = cipher.doFinal(Base64.decodeBase64(content.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			raw = "".getBytes();
		}
		return new String(raw);
	}
}
