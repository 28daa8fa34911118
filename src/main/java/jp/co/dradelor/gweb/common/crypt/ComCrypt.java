/*
 * All file and string operations go through one streaming routine, crypt. It runs the input
 * through a fresh Cipher in 8 KB chunks and hands each output piece to write. When decrypting,
 * write compares the leading plaintext bytes with the check block before passing any data through.
 * It carries the match position across chunks in the returned count. setShareKey may be called
 * again at any time, and the next operation uses the new key.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 共有キーによるファイル・文字列の暗号化と復号。
 * <PRE>
 * 形式: AES/CBC/PKCS5Padding。共有キー(UTF-8)の SHA-256 の前半16バイトを鍵、後半16バイトを IV とする。
 * 平文の前に確認ブロック(CHECK_BLOCK 16バイト)を付けて暗号化し、復号時にそれが一致しなければ
 * (共有キーが違えば) BadPaddingException を投げる。
 * 文字列は UTF-8 で暗号化し、暗号文を改行なしの Base64 (java.util.Base64) で表す。
 * </PRE>
 */
public class ComCrypt {

	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	/** 確認ブロック(16バイト) */
	private static final byte[] CHECK_BLOCK = "GWEB-CRYPT-CHECK".getBytes(StandardCharsets.US_ASCII);
	private static final int BUF_SIZE = 8192;

	private SecretKeySpec mKey;
	private IvParameterSpec mIv;

	/**
	 * @param pKey 共有キー
	 */
	public ComCrypt(String pKey) throws NoSuchAlgorithmException {
		setShareKey(pKey);
	}

	/**
	 * 共有キーを設定する。鍵と IV は共有キーの SHA-256 から作る。
	 * @param pKey 共有キー
	 */
	public void setShareKey(String pKey) throws NoSuchAlgorithmException {
		// SHA-256 always yields 32 bytes, so both 16-byte ranges below are always in bounds.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(pKey.getBytes(StandardCharsets.UTF_8));
		mKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
		mIv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
	}

	/**
	 * ファイルを暗号化する
	 * @param pInFile 平文ファイル
	 * @param pOutFile 暗号化ファイル(上書き)
	 */
	public void EncryptFile(String pInFile, String pOutFile) throws IOException, GeneralSecurityException {
		cryptFile(Cipher.ENCRYPT_MODE, pInFile, pOutFile);
	}

	/**
	 * ファイルを復号する。共有キーが違えば例外。
	 * @param pInFile 暗号化ファイル
	 * @param pOutFile 平文ファイル(上書き)
	 */
	public void DecryptFile(String pInFile, String pOutFile) throws IOException, GeneralSecurityException {
		cryptFile(Cipher.DECRYPT_MODE, pInFile, pOutFile);
	}

	/**
	 * 文字列を暗号化する
	 * @param pText 平文
	 * @return 暗号文の Base64 (1行)
	 */
	public String EncryptString(String pText) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		crypt(Cipher.ENCRYPT_MODE, new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8)), out);
		// The ciphertext is built fully in memory before being encoded, so the string methods suit
		// small texts only.
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * 文字列を復号する。共有キーが違えば例外。
	 * @param pText 暗号文の Base64
	 * @return 平文
	 */
	public String DecryptString(String pText) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The Base64 text is decoded before decrypting. Invalid Base64 throws
		// IllegalArgumentException, not a crypto exception.
		crypt(Cipher.DECRYPT_MODE, new ByteArrayInputStream(Base64.getDecoder().decode(pText)), out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private void cryptFile(int pMode, String pInFile, String pOutFile) throws IOException, GeneralSecurityException {
		InputStream in = new FileInputStream(pInFile);
		try {
			// The nested finally blocks close the output before the input and still close the
			// input if opening the output fails.
			OutputStream out = new FileOutputStream(pOutFile);
			try {
				crypt(pMode, in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 暗号化: 確認ブロック + 入力を暗号化して出力する。
	 * 復号: 入力を復号し、先頭の確認ブロックを照合して残りを出力する。
	 */
	private void crypt(int pMode, InputStream pIn, OutputStream pOut) throws IOException, GeneralSecurityException {
		// A new Cipher is created and initialised on every call, so calls do not share cipher
		// state.
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(pMode, mKey, mIv);

		// 照合済みの確認ブロックのバイト数(暗号化では照合しない)
		int checkPos = 0;
		if (pMode == Cipher.ENCRYPT_MODE) {
			// In encryption, checkPos starts at the full block length, so write passes every byte
			// straight through.
			checkPos = CHECK_BLOCK.length;
			// The check block is fed first, so its encrypted bytes lead the ciphertext.
			checkPos = write(pOut, cipher.update(CHECK_BLOCK), checkPos);
		}
		byte[] buf = new byte[BUF_SIZE];
		int len;
		while ((len = pIn.read(buf)) != -1) {
			// update may return null or nothing while the cipher holds a partial block. write
			// treats null as no output.
			checkPos = write(pOut, cipher.update(buf, 0, len), checkPos);
		}
		// doFinal emits the last block with the padding removed. With a wrong key it may throw
		// here, unless the check-block comparison has already thrown.
		checkPos = write(pOut, cipher.doFinal(), checkPos);
		// Decrypted data shorter than 16 bytes never completed the check. For example, a truncated
		// input that yields only 10 plaintext bytes ends with checkPos 10 and is rejected.
		if (checkPos < CHECK_BLOCK.length) {
			throw new BadPaddingException("暗号データが不正です。");
		}
	}

	/**
	 * 出力する。確認ブロックの照合が済んでいない分は照合して読み捨てる。
	 * @return 照合済みの確認ブロックのバイト数
	 */
	private static int write(OutputStream pOut, byte[] pData, int pCheckPos) throws IOException, BadPaddingException {
		if (pData == null) {
			return pCheckPos;
		}
		int off = 0;
		// Compares one byte at a time and advances both positions. A check block split across
		// chunks, e.g. 10 bytes in one update and 6 in the next, is therefore still matched in
		// order. Only bytes after the block are written.
		while (pCheckPos < CHECK_BLOCK.length && off < pData.length) {
			if (pData[off++] != CHECK_BLOCK[pCheckPos++]) {
				throw new BadPaddingException("共有キーが一致しません。");
			}
		}
		pOut.write(pData, off, pData.length - off);
		return pCheckPos;
	}
}
