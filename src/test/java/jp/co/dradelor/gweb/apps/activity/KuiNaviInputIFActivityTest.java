/*
 * These tests cover KuiNaviInputIFActivity, the entry screen another app starts for a result. It
 * leads through schedule selection and file download, and it finishes with the project details and
 * the paths of the fetched CSV and DXF. Start-up halts at a licence warning, so the tests build
 * KuiScheduleSelectActivity directly with a one-schedule list in delivery data and continue from
 * there. The final result is produced by calling onActivityResult on the waiting entry screen by
 * hand. setUp places server files under files/L1 in folders 2_1, 2_2 and 1_3, and only the two 2_
 * folders are expected to arrive.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 杭ナビ入力IF: 他アプリから結果を求めて起動され、スケジュールを一件選び、その CSV/DXF を Work/KuiNavi/ に取得して返す
 */
@RunWith(RobolectricTestRunner.class)
public class KuiNaviInputIFActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
		// The folder name L1 matches the LINK_UNIQUE_ID of the schedule that chooseSchedule
		// selects.
		File files = new File(mServerData, "files/L1");
		write(new File(files, "2_1/pile.csv"), "No,X,Y");
		write(new File(files, "2_2/site.dxf"), "0\nEOF");
		// This file lies in a 1_ folder and must not be downloaded.
		write(new File(files, "1_3/photo.txt"), "対象外");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static File write(File pFile, String pText) throws Exception {
		pFile.getParentFile().mkdirs();
		// Creates the parent folders first and returns the written file.
		return Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** 他アプリから結果を求めて起動する: 代替サーバーはライセンスを出さないので警告で止まる */
	private KuiNaviInputIFActivity startFromOtherApp() throws Exception {
		// The screen is built without an Intent, as though started for a result by another app.
		KuiNaviInputIFActivity inputIF = Robolectric.buildActivity(KuiNaviInputIFActivity.class).setup().get();
		AppStart.settle(10000);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("ライセンスファイル"));
		// While the warning is showing, no further screen has been started.
		assertNull(shadowOf(inputIF).getNextStartedActivity());
		return inputIF;
	}

	/** ライセンス確認の先: スケジュール一覧で一件選び、ファイル一覧の取得からダウンロードまで進める */
	private Activity chooseSchedule() throws Exception {
		// These fields return later in the result: ProjectNo and ProjectNm, and a ProjectKey that
		// ends with ,L1,U001.
		DataInfo schedule = new DataInfo();
		schedule.setUNIQUE_ID("J1");
		schedule.setLINK_UNIQUE_ID("L1");
		schedule.setLINK_USERID("U001");
		schedule.setPROJECT_NO("K-301");
		schedule.setPROJECT_NM("杭打設工事");
		((GWebApplication) RuntimeEnvironment.getApplication()).setDeliveryData(
				KuiScheduleSelectActivity.class.getName(), KuiScheduleSelectActivity.DELI_KEY_SCHEDULE_LIST, Arrays.asList(schedule));
		KuiScheduleSelectActivity select = Robolectric.buildActivity(KuiScheduleSelectActivity.class).setup().get();
		AppStart.settle(10000);
		android.widget.ListView list = (android.widget.ListView) select.findViewById(jp.co.dradelor.gweb.picture.R.id.ScheduleListListViewMain);
		// Clicks the view of row 0 so the list records that schedule as chosen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		select.findViewById(jp.co.dradelor.gweb.picture.R.id.ScheduleListBtnGet).performClick();
		AppStart.settle(10000);
		// After the file list is fetched, the select screen starts the file list screen, and the
		// test follows to it.
		KuiFileKanriActivity fileList = AppStart.follow(select, KuiFileKanriActivity.class);
		return fileList;
	}

	private static Intent resultOf(KuiNaviInputIFActivity pInputIF) {
		// 杭ナビ画面群が閉じると、結果を求めた最初の画面の結果が届く
		pInputIF.onActivityResult(KuiNaviInputIFActivity.REQUEST_ID_GET_FILE, Activity.RESULT_CANCELED, null);
		assertTrue(pInputIF.isFinishing());
		// getResultIntent is null when the screen finished without setting data.
		return shadowOf(pInputIF).getResultIntent();
	}

	@Test
	public void choosingSchedule_returnsCsvAndDxfFromKuiNaviFolder() throws Exception {
		KuiNaviInputIFActivity inputIF = startFromOtherApp();

		// Following the file list leads to the download screen, which finishes once the files are
		// saved.
		Activity download = AppStart.follow(chooseSchedule(), KuiFileKanriDownLoadActivity.class);
		assertTrue(download.isFinishing());

		Intent result = resultOf(inputIF);
		assertEquals(Activity.RESULT_OK, shadowOf(inputIF).getResultCode());
		assertEquals("K-301", result.getStringExtra("ProjectNo"));
		assertEquals("杭打設工事", result.getStringExtra("ProjectNm"));
		// The key is 36 characters of lowercase hex and hyphens, followed by the schedule's link
		// id and user id.
		assertTrue(result.getStringExtra("ProjectKey"), result.getStringExtra("ProjectKey").matches("[0-9a-f-]{36},L1,U001"));
		File csv = new File(result.getStringExtra("csvfile"));
		File dxf = new File(result.getStringExtra("dxffile"));
		assertEquals("No,X,Y", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
		assertEquals("site.dxf", dxf.getName());
		assertEquals(csv.getParentFile(), dxf.getParentFile());
		// Files are saved under GWEB/PICTURE/Work/KuiNavi with their server names.
		assertTrue(csv.getPath().endsWith("GWEB/PICTURE/Work/KuiNavi/pile.csv"));
		// Files from 1_ folders are not fetched.
		assertFalse(new File(csv.getParentFile(), "photo.txt").exists());
	}

	@Test
	public void failedDownload_returnsNoProject_andDoesNotFailTheNextRun() throws Exception {
		KuiNaviInputIFActivity inputIF = startFromOtherApp();
		Activity fileList = chooseSchedule();
		// 一覧の取得後にサーバーからファイルが消えた: ダウンロードは HTTP エラー
		new File(mServerData, "files/L1/2_2/site.dxf").delete();
		Activity download = AppStart.follow(fileList, KuiFileKanriDownLoadActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(download.getString(jp.co.dradelor.gweb.picture.R.string.file_kanri_download_toast_download_httperror),
				shadowOf(alert).getMessage().toString());
		// Closing the error dialog with its neutral button finishes the download screen.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppStart.settle(2000);
		assertTrue(download.isFinishing());
		// 工事の無い取消し結果
		assertNull(resultOf(inputIF));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(inputIF).getResultCode());

		// 次の連携: 前回のエラーは残らない
		write(new File(mServerData, "files/L1/2_2/site.dxf"), "0\nEOF");
		inputIF = startFromOtherApp();
		AppStart.follow(chooseSchedule(), KuiFileKanriDownLoadActivity.class);
		// The second run returns the project, so the earlier failure left nothing behind that
		// blocks it.
		assertEquals("K-301", resultOf(inputIF).getStringExtra("ProjectNo"));
	}
}
