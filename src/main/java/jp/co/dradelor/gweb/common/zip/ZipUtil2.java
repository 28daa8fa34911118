package jp.co.dradelor.gweb.common.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * フォルダの圧縮(エントリ名は MS932、フォルダからの相対パス)。
 * FileKanriUploadActivity の zipFolder と同じ処理を static にしたもの。
 */
public class ZipUtil2 {

	private static final String	ZIPDEFAULT_CHARSET	= "MS932";	//entry のデフォルトキャラクタセット
	private static final int	BUF_SIZE			= 1024;
	private static final int	MAX_DEPTH			= 255;		//最大ディレクトリ深度

	/**
	 * 指定フォルダを圧縮する
	 *
	 * @param zipFile  出力先
	 * @param targetFolder 出力対象
	 */
	public static void zipFolder(String zipFile, String targetFolder) throws IOException
	{
		// The file stream opened here is closed by deflate when it closes the zip stream.
		deflate(new FileOutputStream(zipFile), targetFolder);
	}

	/**
	 * 圧縮処理(データ出力)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param os		出力ストリーム
	 * @param targetFolder 出力対象
	 */
	private static void deflate(OutputStream os, String targetFolder) throws IOException
	{
		deflate(os, targetFolder, -1);
	}

	/**
	 *  圧縮処理(データ出力)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param os		出力ストリーム
	 * @param targetFolder 出力対象
	 * @param level		圧縮レベル
	 */
	private static void deflate(OutputStream os, String targetFolder, int level)
		throws IOException
	{
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(os));
		// A level of -1 selects the deflater's default compression level.
		zipOut.setLevel(level);
		// Entry names are written as MS932 bytes, not UTF-8.
		zipOut.setEncoding(ZIPDEFAULT_CHARSET);
		File file = new File(targetFolder);
		try
		{
			entryFile(zipOut, file, 0, new File(targetFolder));
		}
		finally
		{
			zipOut.close();
		}
	}

	/**
	 *  圧縮処理(ディレクトリ構造の追記)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param zipOut		ZIP出力ストリーム
	 * @param targetFile	対象ファイル
	 * @param depth		ディレクトリの深さ（番兵）
	 * @param targetFolder	複数ファイルの時の出力対象先
	 */
	private static void entryFile(ZipOutputStream zipOut, File targetFile, int depth,
			File targetFolder) throws IOException
	{
		// The root is depth 0, so up to 255 nested levels below it are stored. A deeper tree
		// aborts the whole archive with an IOException instead of recursing further.
		if (depth > MAX_DEPTH)
		{
			throw new IOException("格納しようとしているディレクトリの構造が深すぎます。");
		}

		if (targetFile.isDirectory())
		{
			File[] targetFiles = targetFile.listFiles();
			// An empty folder still gets its own entry so that it survives extraction. A non-empty
			// folder is represented only by the paths of its files.
			if (targetFiles.length == 0)
			{
				// 空のディレクトリ名を追加する場合 最後に / をつけるのがルール
				entry(zipOut, getFilePath(targetFile, targetFolder) + "/", null);
			}
			else
			{
				for (int i = 0; i < targetFiles.length; i++)
				{
					entryFile(zipOut, targetFiles[i], depth + 1, targetFolder);
				}
			}
		}
		else
		{
			// The stream opened here is closed inside entry once its bytes have been copied.
			entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
		}
	}

	/**
	 * 圧縮ファイル用エントリー追加
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param zipOut	ZIP出力ストリーム
	 * @param name		作成するエントリ名
	 * @param entryIs	当該エントリ出力データストリーム
	 */
	private static void entry(ZipOutputStream zipOut, String name, InputStream entryIs)
		throws IOException
	{
        ZipEntry entry = new ZipEntry(name);
        try
        {
        zipOut.putNextEntry(entry);
        int totalSize = 0;

        if (entryIs != null)
        {
        	byte buf[] = new byte[BUF_SIZE];
	        int bufSize;
	        CheckedInputStream in = new CheckedInputStream(new BufferedInputStream(entryIs), new CRC32());
	
	        while((bufSize = in.read(buf, 0, BUF_SIZE)) != -1){
	            totalSize += bufSize;
	            zipOut.write(buf, 0, bufSize);
	        }
	        // Closing the CheckedInputStream also closes the FileInputStream opened in entryFile.
	        in.close();							// 必須
	        // The CRC is read after the stream has been drained, so it covers exactly the bytes
	        // written to this entry. Directory entries, which have a null stream, get no CRC and a
	        // size of 0.
	        entry.setCrc(in.getChecksum().getValue());
        }
        entry.setSize(totalSize);				// 必須
        entry.setCompressedSize(totalSize);		// 必須
        zipOut.closeEntry();
        }
        finally
        {
        	if (entryIs != null)
        	{
        		entryIs.close();
        	}
        }
	}

	/**
	 *  対象ファイルの相対パスを返す
	 *
	 * @param file	対象ファイル
	 * @param root	基準パス
	 */
	private static String getFilePath(File file, File root)
	{
		String rootPath = root.getAbsolutePath();
		String entryPath = file.getAbsolutePath();
		String retPath;
		if (rootPath.equals(entryPath))
		{ // 一つのファイル zip したい単一ファイル
			retPath = file.getName();
		}
		else
		{
			// Entry names are the absolute path with the root removed and backslashes turned into
			// slashes, then any leading slash dropped. For example, root /w/u/File and file
			// /w/u/File/DCIM/a.jpg give DCIM/a.jpg, so the root folder's own name never appears
			// for files inside it.
			retPath = entryPath.replace(rootPath, "").replaceAll("\\\\", "/");
		}
		if (retPath.charAt(0) == '/')
		{
			retPath = retPath.substring(1);
		}
		return retPath;
	}
}
