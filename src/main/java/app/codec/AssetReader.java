/*
 * Reads one file from the app's assets into a string. It copies the file through a 1 KB buffer
 * into memory and decodes the bytes with the platform default charset.
 */
package app.codec;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AssetReader {
	
	public static String readAsset(Context context, String fileName) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			BufferedInputStream inputStream = new BufferedInputStream(
					                    context.getAssets().open(fileName));
			byte[] buffer = new byte[1024];
			while (true) {
				int len = inputStream.read(buffer);
				if (len == -1) {
					break;
				}
				output.write(buffer, 0, len);
			}
			inputStream.close();
			
		} catch (IOException e) {
			// On a read error the bytes copied so far are still returned, so a short or empty
			// string is the only sign of failure.
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output.toString();
	}
}
