package jp.valdefen.common;

/**
 * Base64 のデコード。Base64 でない入力には IllegalArgumentException を投げる。
 */
public class Base64 {

	/**
	 * Uses the DEFAULT flags; bad input surfaces as IllegalArgumentException, which callers must
	 * catch.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
