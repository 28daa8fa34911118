/*
 * Checks that EmbedInfo writes model, software, description and original date-time into a JPEG in
 * place, and that its hash check accepts the result but rejects the file once a single byte
 * changes. The picture is drawn with AWT and written by ImageIO; Commons Imaging reads the tags
 * back.
 */
package jp.co.dradelor.gweb.common.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 写真への EXIF 書き込みと真贋ハッシュ(ネイティブ stubs/native/EmbedInfo.c)
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedInfoTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/** writeExif はどのタグも Exif ディレクトリに書くので、タグ番号で探す */
	private static String tagValue(JpegImageMetadata pMeta, TagInfo pTag) throws Exception {
		// Walks every field of the EXIF section and compares numeric tag numbers, so the lookup
		// ignores which directory each tag sits in.
		for (TiffField field : pMeta.getExif().getAllFields()) {
			if (field.getTag() == pTag.tag) {
				return field.getStringValue();
			}
		}
		// Null when the tag is absent, so the assertion shows the expected value against null.
		return null;
	}

	@Test
	public void pictureEmbedInfo_writesExifAndHashThatDetectsChange() throws Exception {
		File jpeg = new File(mTemp.getRoot(), "P0001.jpg");
		// A 64x48 RGB picture with a filled rectangle, so the JPEG has real image data.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(8, 8, 40, 24);
		g.dispose();
		ImageIO.write(image, "jpg", jpeg);

		// The last argument uses EXIF's colon-separated date-time form and is checked back
		// unchanged.
		int result = new EmbedInfo().pictureEmbedInfo(jpeg.getPath(), "TestModel", "GWebPicture", "P0001", "2024:01:02 03:04:05");

		// 0 is the success result of pictureEmbedInfo.
		assertEquals(0, result);
		// The work copy with the _EXIF suffix must not be left behind.
		assertFalse(new File(mTemp.getRoot(), "P0001_EXIF.jpg").exists());
		JpegImageMetadata meta = (JpegImageMetadata) Imaging.getMetadata(jpeg);
		assertEquals("TestModel", tagValue(meta, TiffTagConstants.TIFF_TAG_MODEL));
		assertEquals("GWebPicture", tagValue(meta, TiffTagConstants.TIFF_TAG_SOFTWARE));
		assertEquals("P0001", tagValue(meta, TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION));
		assertEquals("2024:01:02 03:04:05", tagValue(meta, ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL));
		// Width is still 64, so the image data survived the rewrite.
		assertEquals(64, ImageIO.read(jpeg).getWidth());
		// 1 means the hash matches the untouched file.
		assertEquals(1, EmbedInfo.NDKCheckHash(jpeg.getPath()));

		// 1バイト書き換えると真贋チェックは失敗する
		byte[] data = Files.readAllBytes(jpeg.toPath());
		// Flips the lowest bit of the tenth byte from the end; the check must then return 0.
		data[data.length - 10] ^= 0x01;
		Files.write(jpeg.toPath(), data);
		assertEquals(0, EmbedInfo.NDKCheckHash(jpeg.getPath()));
	}
}
