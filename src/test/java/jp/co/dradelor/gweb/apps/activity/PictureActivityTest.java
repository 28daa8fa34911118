/*
 * Robolectric tests of the photo list screen. Native graphics and a fixed screen size let bitmaps
 * be drawn and decoded for real. PictureTestSupport.open prepares a server and a project with a
 * photo set, startList opens the list, clickRow selects a slot and shoot takes the photo, and
 * tearDown stops the support. Results are checked through the grid adapter and dialogs, the files
 * under imagePath, and IMAGE.DAT read back with DataEdit.getImageData.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import jp.co.dradelor.gweb.common.crypt.EmbedInfo;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 写真一覧: 撮影セットからの一覧、表示条件、表示切替、撮影と保存 (黒板、CALS)、.info からの復元
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PictureActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Each test creates this with PictureTestSupport.open, and tearDown stops it.
	 */
	private PictureTestSupport mSupport;

	@After
	public void tearDown() {
		mSupport.stop();
	}

	@Test
	public void listFromImageSet_filterDialogAndDisplaySwitch() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);
		String screen = AppStart.describe(list);
		// 単写真2枚と写真群1つ (撮影 0 / 2)
		assertEquals(screen, 3, grid.getAdapter().getCount());
		assertTrue(screen, screen.contains("着工前全景") && screen.contains("配筋 | ( 0 / 2 )"));

		// 表示条件: 写真名検索「位置」
		shadowOf(list).clickMenuItem(5);
		Dialog cond = ShadowDialog.getLatestDialog();
		((RadioButton) cond.findViewById(R.id.PictureDispConditionDlgMessageSearch)).setChecked(true);
		((EditText) cond.findViewById(R.id.PictureDispConditionDlgMessageSearchWords)).setText("位置");
		cond.findViewById(R.id.PictureDispConditionDlgButtonOK).performClick();
		AppStart.settle(5000);
		// Only one of the three rows matches "位置", and the applied condition is shown on screen.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(AppStart.describe(list).contains("写真名検索「位置」"));

		// 表示切替: 写真名のみ → 1列、設定に保存
		shadowOf(list).clickMenuItem(6);
		Dialog type = ShadowDialog.getLatestDialog();
		((RadioButton) type.findViewById(R.id.PictureOutPutTypeName)).setChecked(true);
		type.findViewById(R.id.PictureOutPutTypeDlgButtonOK).performClick();
		AppStart.settle(5000);
		// The "name only" choice is saved as type 1 under KEY_DATA_DISP_TYPE, and the grid drops
		// to one column.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(list).getInt(PictureActivity.KEY_DATA_DISP_TYPE, 0));
		assertEquals(1, grid.getNumColumns());
	}

	@Test
	public void shootSlot_savesPhotoFilesAndImageDat() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);

		PictureTestSupport.clickRow(grid, 0);
		PictureTestSupport.shoot(list);

		// Files for the first slot share the base name K-200_1_1_1 under the project's image
		// folder.
		String base = mSupport.imagePath() + "K-200_1_1_1";
		// Each of the five companion files must exist and be non-empty, because File.length gives
		// 0 for a missing file.
		for (String ext : new String[] { ".jpg", ".jpg.org", ".jpg.crp", ".md5", ".info" }) {
			assertTrue(base + ext, new File(base + ext).length() > 0);
		}
		// 表示用は読める JPEG、原本は暗号化されている
		assertTrue(BitmapFactory.decodeFile(base + ".jpg") != null);
		assertTrue(BitmapFactory.decodeFile(base + ".jpg.org") == null);
		List<DataImage> saved = new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH());
		// Only the shot slot has status 1 in IMAGE.DAT, while the second slot stays at 0.
		assertEquals(1, saved.get(0).getSTATUS());
		assertEquals(0, saved.get(1).getSTATUS());
		// The grid is usable again after the shot.
		assertTrue(grid.isEnabled());
	}

	@Test
	public void gpsRequiredSlotWithoutFix_refusedAndGridUsable() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);

		// Slot 1 needs a GPS fix, and without one the list refuses with a toast and opens no
		// camera.
		PictureTestSupport.clickRow(grid, 1);

		assertEquals(list.getString(R.string.picture_toast_gps_unavailable), ShadowToast.getTextOfLatestToast());
		PictureTestSupport.assertNoCamera(list);
		assertTrue(grid.isEnabled());
	}

	@Test
	public void photoOnDiskButListedUnshot_restoredFromInfoFiles() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);
		// IMAGE.DAT が撮影前の状態に戻った (更新が失われた) 工事
		DataEdit de = new DataEdit();
		List<DataImage> images = de.getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH());
		// IMAGE.DAT is written back with status 0 while the photo files stay on disk.
		images.get(0).setSTATUS(0);
		de.updateImageData(mSupport.mDataSystem, mSupport.mDataInfo, images, false);
		// Leaving for the info screen and opening the list again makes it read the changed
		// IMAGE.DAT.
		list.findViewById(R.id.PictureBtnBack).performClick();
		Activity info = AppStart.follow(list);
		info.findViewById(R.id.InfoBtnPicture).performClick();
		list = (PictureActivity) AppStart.follow(info);
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);

		// 未撮影の枠に写真があると、撮影か修復かを尋ねる: 修復
		PictureTestSupport.clickRow(grid, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.picture_toast_already_takepicture), shadowOf(ask).getMessage().toString());
		// The positive button chooses restore over shooting again.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);

		assertEquals(list.getString(R.string.picture_message_restore_complete), ShadowToast.getTextOfLatestToast());
		// The slot's status is back to 1, rebuilt from the saved .info file without opening the
		// camera.
		assertEquals(1, de.getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH()).get(0).getSTATUS());
		PictureTestSupport.assertNoCamera(list);
		assertTrue(grid.isEnabled());
	}

	@Test
	public void shootWithBlackBoard_drawsBoardAtItsPositionAndWritesBbx() throws Exception {
		File serverData = mTemp.newFolder();
		mSupport = PictureTestSupport.open(serverData);
		// blackBoard gives the server a board definition that the shot then draws.
		mSupport.blackBoard(serverData);
		PictureActivity list = mSupport.startList();

		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);

		String base = mSupport.imagePath() + "K-200_1_1_1";
		// 800x600 の写真: 黒板 (赤 160x120 が 1.25 倍) は右上、写真 (灰色) の他の所はそのまま
		Bitmap disp = BitmapFactory.decodeFile(base + ".jpg");
		assertTrue(PictureTestSupport.isBoard(disp.getPixel(780, 140)));
		assertTrue(!PictureTestSupport.isBoard(disp.getPixel(20, 580)));
		// 写真ごとの黒板定義: 初期値 (工事名) が入る
		assertTrue(new String(Files.readAllBytes(new File(base + ".bbx").toPath()), "UTF-8").contains("橋梁補修工事"));
		DataImage saved = new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH()).get(0);
		assertEquals("K-200_1_1_1.bbx", saved.getBLACKBOARD_XMLFILE());
		// The board's stored position is recorded with the photo in IMAGE.DAT.
		assertEquals(3, saved.getBLACKBOARD_POSITION());
	}

	@Test
	public void calsMode_savedPhotoCarriesExifTagsAndEmbeddedHash() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		// The CALS flag is committed before startList, so the list and the save read it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.mainlist_setting_calsmodeflg_key), true).commit();
		PictureActivity list = mSupport.startList();

		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);

		File disp = new File(mSupport.imagePath() + "K-200_1_1_1.jpg");
		// NDKCheckHash returning 1 is taken as the embedded hash being present and valid in the
		// display JPEG.
		assertEquals(1, EmbedInfo.NDKCheckHash(disp.getPath()));
		JpegImageMetadata exif = (JpegImageMetadata) Imaging.getMetadata(disp);
		// The Software tag begins with the app's EXIF name followed by " Ver.".
		assertTrue(exifText(exif, TiffTagConstants.TIFF_TAG_SOFTWARE).startsWith(list.getString(R.string.app_nameEXIF) + " Ver."));
		DataImage saved = new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH()).get(0);
		// The image description tag carries the photo name stored in IMAGE.DAT.
		assertEquals(saved.getIMAGE_NM(), exifText(exif, TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION));
		assertEquals("1", saved.getCALS_FLG());
		assertEquals(1, saved.getSTATUS());
	}

	/** EXIF のディレクトリにあるタグの文字列 (EmbedInfo は IFD0 のタグも EXIF のディレクトリに書く) */
	private static String exifText(JpegImageMetadata pExif, TagInfo pTag) throws Exception {
		for (TiffField f : pExif.getExif().getAllFields()) {
			if (f.getTag() == pTag.tag) {
				return f.getStringValue();
			}
		}
		return null;
	}
}
