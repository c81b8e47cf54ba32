package com.loopeer.android.apps.lreader.utilities;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The scheme the app shares with the library server (stubs/server does the same in reverse):
 * <ul>
 * <li>AES-128 in CBC mode with PKCS5 padding ("AES/CBC/PKCS5Padding");</li>
 * <li>key: the 16 UTF-8 bytes of "LReaderAESKey128"; IV: the 16 UTF-8 bytes of "LReaderAESIv0128";</li>
 * <li>plain text as UTF-8; the cipher text is given as URL-safe Base64 without padding and without
 * line breaks ('-' and '_' for '+' and '/', no '='), so it goes into a query unescaped.</li>
 * </ul>
 * The audio key is encrypt(s + "|" + unixSeconds), s being the link's service id. The app token is
 * encrypt("LReader|" + unixSeconds): the server checks the prefix and that the time is near its own.
 */
public class AESCrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "LReaderAESKey128".getBytes(UTF8);
    private static final byte[] IV = "LReaderAESIv0128".getBytes(UTF8);
    private static final String APP_TOKEN_PREFIX = "LReader";

    private static AESCrypt sInstance;

    private final SecretKeySpec mKey = new SecretKeySpec(KEY, "AES");
    private final IvParameterSpec mIv = new IvParameterSpec(IV);

    private AESCrypt() {
    }

    public static synchronized AESCrypt getInstace() {
        if (sInstance == null) {
            sInstance = new AESCrypt();
        }
        return sInstance;
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String createAppToken() {
        return getInstace().encrypt(APP_TOKEN_PREFIX + "|" + System.currentTimeMillis() / 1000);
    }
}
