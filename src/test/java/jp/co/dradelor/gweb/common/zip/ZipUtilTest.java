/*
 * Builds a folder holding Japanese file names, a nested subfolder and an empty folder. It zips the
 * folder with ZipUtil.ZipFolder or ZipUtil2.zipFolder and unzips it with ZipUtil.UnZipFolder,
 * checking file contents and that the empty folder is restored. Entry names are read back with
 * Ant's ZipFile decoding MS932, so any mismatch in name encoding shows up as a failed name
 * comparison.
 */
package jp.co.dradelor.gweb.common.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 日本語名のファイルとサブフォルダを持つフォルダの圧縮・解凍(エントリ名 MS932)
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Creates 送信 with a file at the top, one in 写真, one in 写真/黒板 and an empty 空フォルダ; contents are
	 * UTF-8 text so assertUnzipped can compare them exactly.
	 */
	private File makeFolder() throws Exception {
		File src = mTemp.newFolder("送信");
		new File(src, "写真/黒板").mkdirs();
		new File(src, "空フォルダ").mkdirs();
		write(new File(src, "工事情報.DAT"), "情報");
		write(new File(src, "写真/現場１.jpg"), "写真データ");
		write(new File(src, "写真/黒板/黒板１.xml"), "<黒板/>");
		return src;
	}

	private static void write(File pFile, String pText) throws Exception {
		Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File pFile) throws Exception {
		return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Sorting makes the result independent of the order in which the zipper walked the folder. In
	 * the expected list, directory entries end in "/" (e.g. "空フォルダ/"), while non-empty folders
	 * such as 写真 appear only through their files.
	 */
	private static List<String> entryNames(File pZip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(pZip, "MS932");
		for (Enumeration<ZipEntry> e = zip.getEntries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		zip.close();
		Collections.sort(names);
		return names;
	}

	/**
	 * 空フォルダ holds no file, so isDirectory is the only proof that its entry was turned back into a
	 * folder.
	 */
	private static void assertUnzipped(File pDest) throws Exception {
		assertEquals("情報", read(new File(pDest, "工事情報.DAT")));
		assertEquals("写真データ", read(new File(pDest, "写真/現場１.jpg")));
		assertEquals("<黒板/>", read(new File(pDest, "写真/黒板/黒板１.xml")));
		assertTrue(new File(pDest, "空フォルダ").isDirectory());
	}

	@Test
	public void zipFolder_andUnZip_keepJapaneseNamesAndSubFolders() throws Exception {
		File src = makeFolder();
		File zip = new File(mTemp.getRoot(), "send.zip");

		// The source is passed with a trailing separator, and the expected names carry no 送信/
		// prefix, so entries must be relative to the folder.
		ZipUtil.ZipFolder(src.getPath() + File.separator, zip.getPath(), false);

		List<String> expected = new ArrayList<String>();
		Collections.addAll(expected, "写真/黒板/黒板１.xml", "写真/現場１.jpg", "工事情報.DAT", "空フォルダ/");
		Collections.sort(expected);
		assertEquals(expected, entryNames(zip));

		File dest = mTemp.newFolder("解凍");
		// The explicit MS932 matches the charset entryNames used to read the same names.
		ZipUtil.UnZipFolder(zip, dest, "MS932");
		assertUnzipped(dest);
	}

	@Test
	public void zipUtil2_zipFolder_unzipsWithStringForm() throws Exception {
		File src = makeFolder();
		File zip = new File(mTemp.getRoot(), "file.zip");

		// ZipUtil2 takes the destination first and the source second, the reverse of
		// ZipUtil.ZipFolder, and here the source has no trailing separator.
		ZipUtil2.zipFolder(zip.getPath(), src.getPath());

		File dest = mTemp.newFolder("解凍2");
		// This overload takes no charset, so the test passes only if it decodes names the way
		// ZipUtil2 wrote them.
		ZipUtil.UnZipFolder(zip.getPath(), dest.getPath());
		assertUnzipped(dest);
	}
}
