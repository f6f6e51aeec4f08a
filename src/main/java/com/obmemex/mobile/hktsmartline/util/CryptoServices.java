package com.obmemex.mobile.hktsmartline.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's built-in master key, for the passwords kept in preferences and the tokens
 * sent to the platform. The cipher text is Base64 text. Null or empty input gives "", and so does
 * text that does not decrypt.
 */
public class CryptoServices {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final SecretKeySpec MASTER_KEY = new SecretKeySpec(
			"OnTheGoMasterKey".getBytes(StandardCharsets.UTF_8), "AES");

	public static String aesEncryptedByMasterKey(String plainText) {
		if (plainText == null || plainText.isEmpty()) return "";
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, MASTER_KEY);
			return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			if (!Constants.release) Log.d("On-the-go", "aesEncryptedByMasterKey failed: " + e);
			return "";
		}
	}

	public static String aesDecryptByMasterKey(String cipherText) {
		if (cipherText == null || cipherText.isEmpty()) return "";
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, MASTER_KEY);
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			if (!Constants.release) Log.d("On-the-go", "aesDecryptByMasterKey failed: " + e);
			return "";
		}
	}
}
