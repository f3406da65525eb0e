/*
 * Hashes a string with MessageDigest and hex-encodes each byte two digits at a time, so the result
 * is always 32 characters.
 */
package asww.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes, as lower-case hex. Used for request signs and passwords.
 */
public class Md5Utils {
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff turns the signed byte into 0..255, so byte -1 gives "ff" rather than
				// "ffffffff".
				String hex = Integer.toHexString(b & 0xff);
				// Without the pad, a byte of 0x0a would give "a" and shift every later digit.
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都有 MD5
			throw new RuntimeException(e);
		}
	}
}
