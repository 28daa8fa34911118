/*
 * Checks that DataInfo and DataImage records survive a full round trip. Their toXmlString
 * fragments are wrapped in a GWEBDATA document, encrypted with ComCrypt under a share key,
 * decrypted back to a plain file and parsed by the matching SAX handler. writeEncrypted and
 * parseDecrypted are the two halves and only work together when given the same key. The last step
 * checks that a different key ends in an exception rather than in parsed records.
 */
package jp.co.dradelor.gweb.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;

/**
 * INFO.DAT / IMAGE.DAT と同じ形の &lt;GWEBDATA&gt; XML を暗号化して書き、ハンドラで読み戻す
 */
@RunWith(RobolectricTestRunner.class)
public class DataXmlCryptTest {

	/**
	 * Each test gets a fresh directory that JUnit removes afterwards, so the plain, encrypted and
	 * decrypted files stay inside one test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Writes the body as UTF-8 inside an XML declaration and a GWEBDATA root, then encrypts it to
	 * a sibling named after the plain file plus ".DAT" and returns that file; the plain copy is
	 * left in the temp folder.
	 */
	private File writeEncrypted(String pBody, String pKey) throws Exception {
		File plain = mTemp.newFile();
		Files.write(plain.toPath(), ("<?xml version=\"1.0\" standalone=\"yes\"?>\n<GWEBDATA>\n" + pBody + "</GWEBDATA>\n")
				.getBytes(StandardCharsets.UTF_8));
		File crypt = new File(mTemp.getRoot(), plain.getName() + ".DAT");
		// The "GWEB" argument is the same in parseDecrypted, so the share key is the only thing
		// that differs between a matching and a non-matching decrypt.
		ComCrypt c = new ComCrypt("GWEB");
		c.setShareKey(pKey);
		c.EncryptFile(plain.getPath(), crypt.getPath());
		return crypt;
	}

	/**
	 * Decrypts to the encrypted file's path plus ".org" and hands that file to a new SAX parser,
	 * so the handler sees exactly what decryption produced; any failure in either step propagates
	 * to the caller.
	 */
	private void parseDecrypted(File pCrypt, String pKey, org.xml.sax.helpers.DefaultHandler pHandler) throws Exception {
		File plain = new File(pCrypt.getPath() + ".org");
		ComCrypt c = new ComCrypt("GWEB");
		c.setShareKey(pKey);
		c.DecryptFile(pCrypt.getPath(), plain.getPath());
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		// try-with-resources closes the stream even when parse throws, as it is expected to in the
		// wrong-key case.
		try (InputStream in = new FileInputStream(plain)) {
			parser.parse(in, pHandler);
		}
	}

	@Test
	public void infoAndImages_roundTripThroughCryptAndHandlers() throws Exception {
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("A-001");
		// The name contains <, >, & and double quotes, so the equality below holds only if
		// toXmlString escapes them and the handler restores them.
		info.setPROJECT_NM("橋梁補修 <第1工区> & \"東\"");
		info.setPROJECT_ADDRESS("東京都千代田区1-1");
		info.setSTATUS_PICTURE_ALL(12);
		File infoFile = writeEncrypted(info.toXmlString(), "20240101120000");

		DataInfoHandler infoHandler = new DataInfoHandler();
		parseDecrypted(infoFile, "20240101120000", infoHandler);
		// Only one record was written, so getMessages holds a single DataInfo at index 0.
		DataInfo read = infoHandler.getMessages().get(0);
		assertEquals("A-001", read.getPROJECT_NO());
		assertEquals("橋梁補修 <第1工区> & \"東\"", read.getPROJECT_NM());
		assertEquals("東京都千代田区1-1", read.getPROJECT_ADDRESS());
		assertEquals(12, read.getSTATUS_PICTURE_ALL());

		StringBuilder images = new StringBuilder();
		// Two records with SEQ_NO 1 and 2 go into one body; the asserts read index 1 as SEQ_NO 2
		// with "P2.jpg", so document order must be kept.
		for (int i = 1; i <= 2; i++) {
			DataImage image = new DataImage();
			image.setSEQ_NO(i);
			image.setDATA_FILE("P" + i + ".jpg");
			image.setIMAGE_NM("写真" + i);
			images.append(image.toXmlString());
		}
		File imageFile = writeEncrypted(images.toString(), "20240101120000");
		DataImageHandler imageHandler = new DataImageHandler();
		parseDecrypted(imageFile, "20240101120000", imageHandler);
		List<DataImage> list = imageHandler.getMessages();
		assertEquals(2, list.size());
		assertEquals(2, list.get(1).getSEQ_NO());
		assertEquals("P2.jpg", list.get(1).getDATA_FILE());
		assertEquals("写真1", list.get(0).getIMAGE_NM());

		// fail throws AssertionError, an Error and not an Exception, so the catch below cannot
		// swallow it; the test passes only when decrypting or parsing with the other key throws.
		try {
			parseDecrypted(infoFile, "20991231235959", new DataInfoHandler());
			fail("別の鍵で復号できてしまった");
		} catch (Exception expected) {
			// DataEdit はここで .BACK に切り替える
		}
	}
}
