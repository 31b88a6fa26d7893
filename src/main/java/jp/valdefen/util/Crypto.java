/*
 * Turns text into hex strings in three ways: an MD5 digest, or AES encryption under the fixed KEY,
 * both repeatable for the same input, plus a random 8-byte seed. All three pass through toHex.
 */
package jp.valdefen.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ユニークID用の暗号化ユーティリティ。同じ入力からは常に同じ結果を返す。
 */
public class Crypto {

	// 16バイトのAES鍵
	private static final String KEY = "YOUR_CRYPTO_KEY_";

	public static String encryptMD5(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return toHex(md.digest(text.getBytes("UTF-8")));
	}

	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input yields 16 bytes, that
		// is 32 hex characters.
		return toHex(cipher.doFinal(text.getBytes("UTF-8")));
	}

	// 端末IDに付け足すランダムな種
	public static String getGuestSeed() {
		byte[] seed = new byte[8];
		new SecureRandom().nextBytes(seed);
		return toHex(seed);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
