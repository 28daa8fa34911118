/*
 * Covers the reorder and output-selection screens reached from the photo list. openFromList shoots
 * the first slot, presses the given list button and follows to the screen it starts. Each save
 * asks for confirmation, which confirmYes accepts before saved looks up the stored image list by
 * picture name.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import jp.co.dradelor.gweb.apps.ctrl.TouchListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 並び替えと報告書出力の選択: 撮影済みの工事で一覧のボタンから開き、保存すると IMAGE.DAT に残る
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PictureEditOrderActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private PictureTestSupport mSupport;

	@After
	public void tearDown() {
		mSupport.stop();
	}

	private Activity openFromList(int pButton) throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		// The first slot is shot before the button is pressed, so the opened screen has a shot
		// photo to work with.
		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);
		list.findViewById(pButton).performClick();
		return AppStart.follow(list);
	}

	private void confirmYes() throws Exception {
		// Accepts the latest confirmation and lets the save finish on the looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);
	}

	private DataImage saved(String pName) {
		for (DataImage di : new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH())) {
			if (pName.equals(di.getIMAGE_NM())) {
				return di;
			}
		}
		// Fails the test when no stored image has the name, rather than returning null.
		throw new AssertionError(pName);
	}

	@Test
	public void reorder_dropAndSave_writesDisplayOrder() throws Exception {
		Activity order = openFromList(R.id.PictureBtnOrder);
		TouchListView tlv = (TouchListView) order.findViewById(R.id.lstPictureEditOrderList);
		assertEquals(3, tlv.getAdapter().getCount());

		// 最後の行を指で先頭へ動かす
		PictureTestSupport.drag(tlv, 2, 0);
		order.findViewById(R.id.btnPictureEditOrderSave).performClick();
		confirmYes();

		// Moving the last row to the top gives the group's first photo order 1, and the second
		// single photo ends at order 4.
		assertEquals("1", saved("配筋状況").getDISP_ORDER());
		assertEquals("4", saved("位置写真").getDISP_ORDER());
	}

	@Test
	public void outputSelection_releaseAllAndSave_writesOutputFlags() throws Exception {
		Activity output = openFromList(R.id.PictureBtnOutput);
		ListView lv = (ListView) output.findViewById(R.id.PictureListViewMain);
		assertEquals(1, lv.getAdapter().getCount());

		output.findViewById(R.id.PictureOutputBtnReleaseAll).performClick();
		output.findViewById(R.id.PictureOutputBtnSave).performClick();
		confirmYes();

		// After releasing every selection and saving, the shot photo's OUTPUT flag reads 0.
		assertEquals(0, saved("着工前全景").getOUTPUT());
	}

	@Test
	public void outputList_photoFileMissing_drawsRowWithoutThumbnail() throws Exception {
		Activity output = openFromList(R.id.PictureBtnOutput);
		ListView lv = (ListView) output.findViewById(R.id.PictureListViewMain);
		// The file is deleted after the screen opened, so only the row that getView builds next
		// sees it missing.
		assertTrue(new File(mSupport.imagePath() + saved("着工前全景").getDATA_FILE()).delete());
		View row = lv.getAdapter().getView(0, null, lv);
		// A missing file still yields a BitmapDrawable, only with a null bitmap; the cast would
		// fail if the row had no drawable at all.
		assertEquals(null, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.PictureOutputDtlImage)).getDrawable()).getBitmap());
	}
}
