package app.codec;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void aesUtilDecryptsEcbBase64AndGivesEmptyUnderWrongKey() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        String text = Base64.encodeBase64String(cipher.doFinal("store answer".getBytes()));
        assertEquals("store answer", AesUtil.decrypt(text, "0123456789abcdef"));
        assertEquals("", AesUtil.decrypt(text, "fedcba9876543210"));
    }

    @Test
    public void assetReaderReadsAssetOrGivesEmpty() {
        String font = AssetReader.readAsset(RuntimeEnvironment.getApplication(), "iconfont.ttf");
        assertTrue(font.startsWith("\u0000\u0001\u0000\u0000"));
        assertEquals("", AssetReader.readAsset(RuntimeEnvironment.getApplication(), "missing.txt"));
    }
}
