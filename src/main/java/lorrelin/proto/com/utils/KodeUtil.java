/*
 * Two string helpers: an MD5 hex digest and a reversible per-character XOR transform.
 */
package lorrelin.proto.com.utils;

import java.security.MessageDigest;

public class KodeUtil {

	/**
	 * 加密
	 * 
	 * @param pwd
	 * @return
	 */
	public static String string2MD5(String pwd) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cut to its low 8 bits, so 'A' gives byte 0x41 but U+4E2D gives only 0x2D; a
		// null pwd throws here.
		char[] charArray = pwd.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = messageDigest.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads single-digit values so byte 0x0A becomes "0a" and the result is always 32 hex
			// characters.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * 加密算法
	 * 
	 * @param stringForm
	 *            加密字符串
	 * @return
	 */
	public static String convertMD5(String stringForm) {

		// XOR with 't' (0x74) maps 'a' (0x61) to 0x15; applying the method twice restores the
		// input.
		char[] chars = stringForm.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 't');
		}
		String s = new String(chars);

		return s;
	}

}
