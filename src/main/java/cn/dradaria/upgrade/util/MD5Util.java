/*
 * Computes MD5 digests as lowercase hex strings, either of a file's contents or of a string's
 * bytes. getFileMD5 streams the file through the digest in 1024-byte chunks and formats the result
 * with toHexString. encode pads each byte itself instead. getFileMD5 returns null when the file is
 * missing or reading fails; encode returns an empty string if MD5 is unavailable.
 */
package cn.dradaria.upgrade.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Returns 32 hex characters for an existing readable file, because MD5 yields 16 bytes.
	 */
	public static String getFileMD5(String filePath) {
		String md5 = null;
		File file = new File(filePath);
		if (!file.exists()) {
			NuLog.e("MD5", "md5 null");
			return md5;
		}

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			md5 = toHexString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	public static String encode(String source) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on that encoding.
			md.update(source.getBytes());
			byte[] d = md.digest();
			for (int i = 0; i < d.length; ++i) {
				// Masking with 0xff turns a negative byte such as -1 into 255 rather than a
				// sign-extended int; a byte of 10 gives "a", which is then padded to "0a".
				String st = Integer.toHexString(0xff & d[i]);
				sb.append((st.length() == 1 ? "0" : "") + st);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String toHexString(byte[] b) { // bytes to lowercase hex string
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte item : b) {
			// For byte -1 the high nibble is 15 and the low nibble is 15, so "ff" is appended.
			sb.append(HEX_DIGITS[(item & 0xf0) >>> 4]); // 高4位
			sb.append(HEX_DIGITS[item & 0x0f]); // 低4位
		}
		return sb.toString();
	}
}
