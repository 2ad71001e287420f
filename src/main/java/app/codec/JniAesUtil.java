/*
 * Wraps the encodeAES and decodeAES calls reached through HelloActivity.getJniApi() and handles
 * Base64 (NO_WRAP) on the text side. encrypt Base64-encodes the returned bytes, and decrypt
 * Base64-decodes its input before the call.
 */
package app.codec;

import com.talrira.activity.HelloActivity;

public class JniAesUtil {

    public static String encrypt(String data, String key, String encode_key) {
        byte[] rsp = HelloActivity.getJniApi().encodeAES(data.getBytes(), encode_key.getBytes(), key.getBytes());
        return android.util.Base64.encodeToString(rsp, android.util.Base64.NO_WRAP);
    }

    public static String decrypt(String encode_key, String content) {
        String decrypted = "";
        try {
        	byte[] decoded = android.util.Base64.decode(content.getBytes(), android.util.Base64.NO_WRAP);
        	byte[] decrypt = HelloActivity.getJniApi().decodeAES(encode_key.getBytes(), decoded);
			decrypted = new String(decrypt);
        } catch (Exception e) {
            // Any failure, including malformed Base64, leaves the empty default as the result.
            e.printStackTrace();
        }
        return decrypted;
    }
}
