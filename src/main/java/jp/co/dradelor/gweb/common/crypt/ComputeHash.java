/*
 * Streams a file through an MD5 digest in 8 KB chunks and formats the 16-byte result as lowercase
 * hex.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ファイルのハッシュ値を求める
 */
public class ComputeHash {

	private static final int BUF_SIZE = 8192;

	/**
	 * ファイルの MD5 を求める
	 * @param pFilePath ファイルパス
	 * @return MD5 の16進文字列(小文字32桁)
	 */
	public static String ComputeFileHashMD5(String pFilePath) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(pFilePath);
		try {
			byte[] buf = new byte[BUF_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		} finally {
			// The stream is closed in finally, even when a read throws.
			in.close();
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking with 0xff turns negative bytes into 0 to 255. For example, (byte)0xAB prints
			// as "ab", so each byte gives exactly two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
