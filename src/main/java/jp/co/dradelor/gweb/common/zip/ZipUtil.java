/*
 * Zips a folder tree and unzips an archive using the Apache Ant zip classes, which allow the
 * entry-name charset to be set (MS932 by default). ZipFolder works out how many leading path
 * characters to drop and passes that count to zip. zip recurses through the tree and writes each
 * file's bytes through copy. UnZipFolder walks every entry, checks that the resolved path stays
 * inside the destination, then creates folders and writes files.
 */
package jp.co.dradelor.gweb.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * ZIP の圧縮・解凍(エントリ名は MS932)
 */
public class ZipUtil {

	private static final String	ZIPDEFAULT_CHARSET	= "MS932";	//entry のデフォルトキャラクタセット
	private static final int	BUF_SIZE			= 8192;

	/**
	 * 指定フォルダ配下を圧縮する。エントリ名はフォルダからの相対パス。
	 *
	 * @param pSrcFolder 圧縮するフォルダ(区切り文字で終わる)
	 * @param pZipFile 出力先
	 * @param pAddFolderName true: エントリ名の先頭にフォルダ名を付ける
	 */
	public static void ZipFolder(String pSrcFolder, String pZipFile, boolean pAddFolderName) throws IOException {
		File folder = new File(pSrcFolder);
		// 区切り文字までを除く
		int top = folder.getPath().length() + 1;
		if (pAddFolderName) {
			// top is the folder path length plus one for the separator after it. For "/a/b/" the
			// path is "/a/b", so top is 5 and "/a/b/c.txt" becomes "c.txt". With pAddFolderName,
			// top drops by the length of "b" plus one separator, to 3, giving "b/c.txt".
			top -= folder.getName().length() + 1;
		}

		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pZipFile));
		try {
			out.setEncoding(ZIPDEFAULT_CHARSET);
			for (File file : folder.listFiles()) {
				zip(out, file, top);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * ファイル(フォルダなら配下すべて)をエントリとして追加する。
	 * 空のフォルダは "/" で終わるエントリにする。
	 *
	 * @param pOut ZIP出力ストリーム
	 * @param pFile 対象ファイル
	 * @param pTop パスのうちエントリ名に含めない先頭の文字数
	 */
	public static void zip(ZipOutputStream pOut, File pFile, int pTop) throws IOException {
		// Entry names always use '/', whatever the platform separator is.
		String name = pFile.getPath().substring(pTop).replace(File.separatorChar, '/');
		if (pFile.isDirectory()) {
			File[] files = pFile.listFiles();
			// Only an empty folder gets its own entry; a non-empty folder is implied by the paths
			// of its files.
			if (files.length == 0) {
				pOut.putNextEntry(new ZipEntry(name + "/"));
				pOut.closeEntry();
			}
			for (File file : files) {
				zip(pOut, file, pTop);
			}
			return;
		}

		ZipEntry entry = new ZipEntry(name);
		// The entry keeps the file's last-modified time.
		entry.setTime(pFile.lastModified());
		pOut.putNextEntry(entry);
		InputStream in = new FileInputStream(pFile);
		try {
			copy(in, pOut);
		} finally {
			in.close();
		}
		pOut.closeEntry();
	}

	/**
	 * ZIP をフォルダに解凍する。サブフォルダも作る。
	 *
	 * @param pZipFile ZIPファイル
	 * @param pDestFolder 解凍先
	 * @param pEncoding エントリ名の文字コード
	 */
	public static void UnZipFolder(File pZipFile, File pDestFolder, String pEncoding) throws IOException {
		ZipFile zipFile = new ZipFile(pZipFile, pEncoding);
		try {
			Enumeration<ZipEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(pDestFolder, entry.getName());
				String destPath = pDestFolder.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// An entry name such as "../x" resolves outside the destination, and this check
				// rejects it, stopping the whole extraction with an IOException. Appending the
				// separator keeps a sibling such as "/dest2" from passing as inside "/dest".
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries may arrive without directory entries for their parents, so each file
				// creates its own parent folders first.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * ZIP をフォルダに解凍する(エントリ名は MS932)
	 *
	 * @param pZipFile ZIPファイルパス
	 * @param pDestFolder 解凍先パス
	 */
	public static void UnZipFolder(String pZipFile, String pDestFolder) throws IOException {
		UnZipFolder(new File(pZipFile), new File(pDestFolder), ZIPDEFAULT_CHARSET);
	}

	private static void copy(InputStream pIn, OutputStream pOut) throws IOException {
		byte[] buf = new byte[BUF_SIZE];
		int len;
		// read returns -1 only at end of stream. A read may return fewer bytes than the buffer
		// holds, so only len bytes are written.
		while ((len = pIn.read(buf)) != -1) {
			pOut.write(buf, 0, len);
		}
	}
}
