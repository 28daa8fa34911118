/*
 * These tests drive InfoActivity from the main list, with a server and licence prepared for each
 * test. They check what DataEdit finds saved, which message appears, and which Intent leaves the
 * screen. The helpers open the screen through a main-list button, rewrite a project with resave so
 * that a reopened screen sees new fields, and capture Intents handed to partner apps. Most tests
 * create their project with CoreScreens.project before opening the screen. The two damaged-project
 * tests build their own project and server through FilesFlow and stop FilesFlow.sServer in
 * finally, because that server is separate from mServer.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.message;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSend;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 工事情報 (InfoActivity): 一覧の新規・表示から開き、入力の確認、保存、戻る、各画面への移動
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;
	/**
	 * System settings loaded once in setUp; BASEPATH holds one folder per project, and the partner
	 * app names used in the expectations come from here too.
	 */
	private DataSystem mDs;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		// The licence step must run before any screen is launched or any project is created.
		AppStart.behindLicence(mServerData);
		mDs = CoreScreens.dataSystem();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 一覧のボタンから情報画面を開く */
	private InfoActivity open(int pButton) throws Exception {
		Activity main = AppStart.launch();
		main.findViewById(pButton).performClick();
		// Returns the screen the main list started, typed as the caller's variable.
		return follow(main);
	}

	/** 工事の項目を変えて保存し直す */
	private void resave(DataInfo pInfo) {
		// Writes the changed fields straight to disk; a screen that is already open does not see
		// them, so the tests reopen it.
		new DataEdit().updateInfoData(mDs, pInfo, 0, true);
	}

	/** 連携アプリ選択ダイアログを開き、そのボタンを押す */
	private void partner(InfoActivity pInfo, int pButton) throws Exception {
		pInfo.findViewById(R.id.InfoBtnPhotoPlus).performClick();
		// The partner button is looked up inside the chooser dialog that InfoBtnPhotoPlus opened,
		// not inside the activity.
		ShadowDialog.getLatestDialog().findViewById(pButton).performClick();
		AppStart.settle(10000);
	}

	/** 他のアプリに結果待ちで渡した intent */
	private Intent handedOver(Activity pActivity) {
		Intent i = shadowOf(pActivity).getNextStartedActivityForResult().intent;
		// The request is also queued as a plain started activity; consuming it keeps later
		// getNextStartedActivity checks from seeing it.
		shadowOf(pActivity).getNextStartedActivity();
		return i;
	}

	private void type(Activity pActivity, int pId, String pText) {
		((EditText) pActivity.findViewById(pId)).setText(pText);
	}

	@Test
	public void newProject_isSavedAndListedOnReturn() throws Exception {
		InfoActivity info = open(R.id.MainListBtnNew);
		type(info, R.id.InfoEditBukkenNo, "K-200");
		type(info, R.id.InfoEditBukkenNm, "橋梁補修工事");
		type(info, R.id.InfoEditAddress, "東京都千代田区");

		info.findViewById(R.id.InfoBtnSave).performClick();
		// Save asks for confirmation, and the positive button writes the project.
		press(DialogInterface.BUTTON_POSITIVE);
		// Back right after a save returns to the main list.
		info.findViewById(R.id.InfoBtnBack).performClick();
		Activity main = follow(info);

		// Exactly one project folder shows that one save created one project.
		File[] dirs = new File(mDs.getBASEPATH()).listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		assertTrue(new File(dirs[0], "INFO.DAT").exists() && new File(dirs[0], "SCHEDULE.DAT").exists());
		// The separator is appended because DataEdit expects project paths that end with one.
		DataInfo saved = new DataEdit().getInfoData(mDs, dirs[0].getPath() + File.separator);
		assertEquals("橋梁補修工事", saved.getPROJECT_NM());
		assertEquals("東京都千代田区", saved.getPROJECT_ADDRESS());
		String screen = AppStart.describe(main);
		assertEquals(screen, 1, ((ListView) main.findViewById(R.id.MainListBukkenList)).getAdapter().getCount());
		assertTrue(screen, screen.contains("K-200"));
	}

	@Test
	public void inputChecks_refuseWithTheCodesMessages() throws Exception {
		InfoActivity info = open(R.id.MainListBtnNew);
		// A char array starts as all '\0', so the replace gives 175 copies of あ.
		String longText = new String(new char[175]).replace('\0', 'あ');
		// Each row gives the number, the name, the address, and the expected message. An empty
		// number, a full-width number, a 21-character number, a 61-character name, a 175-character
		// address, and an address with an apostrophe are each refused.
		String[][] cases = {
				{ "", "名前", "", info.getString(R.string.info_message_input_error_no1) },
				{ "Ｋ１", "名前", "", info.getString(R.string.info_message_input_error_no2) },
				{ "123456789012345678901", "名前", "", info.getString(R.string.info_message_input_error_no3) },
				{ "K-1", longText.substring(0, 61), "", info.getString(R.string.info_message_input_error_nm1) },
				{ "K-1", "名前", longText, info.getString(R.string.info_message_input_error_address1) },
				{ "K-1", "名前", "O'Hare", info.getString(R.string.info_message_input_error_address2) } };
		for (String[] c : cases) {
			type(info, R.id.InfoEditBukkenNo, c[0]);
			type(info, R.id.InfoEditBukkenNm, c[1]);
			type(info, R.id.InfoEditAddress, c[2]);
			info.findViewById(R.id.InfoBtnSave).performClick();
			// The number is used as the failure message, so the failing row can be identified.
			assertEquals(c[0], c[3], message());
		}
		// None of the refused saves created a project folder.
		assertEquals(0, new File(mDs.getBASEPATH()).listFiles(File::isDirectory).length);
	}

	@Test
	public void existingProject_backAsksToSaveAndSaves() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		assertEquals("県道工事", ((EditText) info.findViewById(R.id.InfoEditBukkenNm)).getText().toString());
		type(info, R.id.InfoEditBukkenNm, "県道改良工事");

		// Back with unsaved edits asks whether to save first.
		info.findViewById(R.id.InfoBtnBack).performClick();
		assertEquals(info.getString(R.string.info_message_return_confirm), message());
		press(DialogInterface.BUTTON_POSITIVE);

		// The positive answer saved the edited name to disk before the screen returned to the
		// list.
		assertEquals("県道改良工事", new DataEdit().getInfoData(mDs, made.getDATA_PATH()).getPROJECT_NM());
		assertTrue(AppStart.describe(follow(info)).contains("県道改良工事"));
	}

	@Test
	public void buttons_handOverToScreensAndMap() throws Exception {
		CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		type(info, R.id.InfoEditAddress, "大阪市北区");
		int[] buttons = { R.id.InfoBtnPicture, R.id.InfoBtnFileKanri, R.id.InfoBtnSeting };
		Class<?>[] screens = { PictureActivity.class, FileKanriActivity.class, InfoPatternActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each click's Intent is consumed in turn, so every assertion sees the Intent from its
			// own button.
			info.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
		info.findViewById(R.id.InfoBtnMap).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo query uses the address typed into the field, which was never saved.
		assertEquals("geo:0,0?q=大阪市北区", map.getData().toString());
	}

	@Test
	public void partnerApps_installedGetTheProjectMissingAreDownloadedAndInstalled() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		// Two partner apps are installed; the YBM one is left out so its download path is
		// exercised.
		for (String pkg : new String[] { "jp.co.dradelor.gweb.crossc", "jp.co.dradelor.gweb.reinforcement.agm" }) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		}
		// The server provides this file for download; its bytes are compared after installation.
		File apk = new File(mServerData, "program/jp.co.dradelor.gweb.reinforcement.ybm/1.2/GWebYbm.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "施工管理アプリ".getBytes("UTF-8"));
		InfoActivity info = open(R.id.MainListBtnDisp);

		partner(info, R.id.InfoBtnPhotoPlus);
		Intent cross = handedOver(info);
		assertEquals(new ComponentName(mDs.getPHOTOPLUS_PACKGE(), mDs.getPHOTOPLUS_ACTIVITY()), cross.getComponent());
		// DataPath is the project folder plus "Crossc" and a separator.
		assertEquals(made.getDATA_PATH() + "Crossc" + File.separator, cross.getStringExtra("DataPath"));
		// The WorkPath folder already exists when the app is handed the project.
		assertTrue(new File(cross.getStringExtra("WorkPath")).isDirectory());
		assertEquals(made.getUNIQUE_ID(), cross.getStringExtra("UniqueId"));
		assertEquals("K-1", cross.getStringExtra("ProjectNo"));

		partner(info, R.id.InfoBtnAgm);
		Intent agm = handedOver(info);
		assertEquals(new ComponentName(mDs.getREINFORCEMENT_AGM_PACKGE(), mDs.getREINFORCEMENT_AGM_ACTIVITY()), agm.getComponent());
		assertEquals(made.getDATA_PATH() + "Agm" + File.separator, agm.getStringExtra("DataPath"));
		assertEquals("県道工事", agm.getStringExtra("ProjectNm"));

		// YBM は入っていない: 確認のうえサーバーから取得 (dprogram) してインストールへ
		partner(info, R.id.InfoBtnYbm);
		assertEquals(info.getString(R.string.file_kanri_upload_message_confirm_ybm_download), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// The install request is an ACTION_VIEW for the downloaded file with the Android package
		// MIME type.
		Intent install = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File got = new File(install.getData().getPath());
		// The package is saved into a folder named Update before it is handed to the installer.
		assertEquals("Update", got.getParentFile().getName());
		assertEquals("施工管理アプリ", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void partnerApps_refusedForAnUnsavedProject() throws Exception {
		InfoActivity info = open(R.id.MainListBtnNew);
		// The project has never been saved, so the partner button only shows a toast.
		info.findViewById(R.id.InfoBtnPhotoPlus).performClick();
		assertEquals(info.getString(R.string.info_toast_message_photoplus_run_error), ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.visibleDialogs().isEmpty());
	}

	@Test
	public void supportMap_shownForLinkedProjectAndOpensItsMap() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		// With a link id and a map URL saved, the support map button is shown.
		made.setLINK_UNIQUE_ID("L-100");
		made.setMAP_URL("https://map.example/site?id=100");
		resave(made);
		InfoActivity info = open(R.id.MainListBtnDisp);

		View map = info.findViewById(R.id.InfoBtnSupportMap);
		assertEquals(View.VISIBLE, map.getVisibility());
		map.performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The saved URL is opened unchanged.
		assertEquals("https://map.example/site?id=100", view.getData().toString());
	}

	@Test
	public void send_handsOverToDataSendOnlyWithSomethingToSend() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		// A project with no photos refuses to send and starts no screen.
		info.findViewById(R.id.InfoBtnSend).performClick();
		assertEquals(info.getString(R.string.info_message_send_error_nodata), message());
		assertNull(shadowOf(info).getNextStartedActivity());

		// 送信済みの写真だけなら再送信 (ALLFLG=true)、未送信があれば通常の送信
		int[][] photos = { { 2, 2 }, { 2, 1 } };
		boolean[] all = { true, false };
		for (int i = 0; i < photos.length; i++) {
			made.setSTATUS_PICTURE_CNT(photos[i][0]);
			made.setSTATUS_PICTURE_SEND(photos[i][1]);
			resave(made);
			// The screen is reopened so that it reads the resaved counts.
			info = open(R.id.MainListBtnDisp);
			info.findViewById(R.id.InfoBtnSend).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(DataSend.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
			GWebApplication app = (GWebApplication) info.getApplication();
			// DataSend receives ALLFLG through the application's delivery data under its class
			// name.
			assertEquals(all[i], app.getDeliveryData(DataSend.class.getName(), "ALLFLG"));
			// The project being sent is also set as the application's current DataInfo.
			assertEquals(made.getDATA_PATH(), app.getDataInfo().getDATA_PATH());
		}
	}

	@Test
	public void checkList_enabledOnlyWithACheckListAndHandsOver() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		// Without a CHECKLIST_ID the checklist button is disabled.
		assertFalse(info.findViewById(R.id.InfoBtnCheckList).isEnabled());

		made.setCHECKLIST_ID("CL01");
		resave(made);
		info = open(R.id.MainListBtnDisp);
		View button = info.findViewById(R.id.InfoBtnCheckList);
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals(CheckListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void damagedProject_isRepairedOnOpenAndTheRestoreListShowsWhatCameBack() throws Exception {
		// This test runs on its own folder and server; infoWithPhoto sets FilesFlow.sInfo and
		// FilesFlow.sServer.
		FilesFlow.infoWithPhoto(mTemp.newFolder());
		try {
			DataInfo made = FilesFlow.sInfo;
			// 工事情報ファイルとその控えが読めない
			for (String dat : new String[] { "INFO.DAT", "INFO.DAT.BACK" }) {
				// Both the info file and its backup are overwritten with three bytes, so neither
				// can be read.
				Files.write(new File(made.getDATA_PATH(), dat).toPath(), new byte[] { 1, 2, 3 });
			}
			Activity main = AppStart.launch();
			// Launching shows a dialog first, which is closed with its neutral button before the
			// list is used.
			press(DialogInterface.BUTTON_NEUTRAL);
			main.findViewById(R.id.MainListBtnDisp).performClick();
			InfoActivity info = follow(main);
			// Opening the damaged project asks whether to restore it.
			assertEquals(info.getString(R.string.info_message_restore_crashdata_confirm1), message());

			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(info.getString(R.string.info_message_restore_complete), message());
			press(DialogInterface.BUTTON_NEUTRAL);

			// No damaged-file marker remains after the restore.
			assertFalse(DamagedFileAccess.isDamagedFileExsits(made.getDATA_PATH()));
			assertEquals(made.getPROJECT_NM(), new DataEdit().getInfoData(mDs, made.getDATA_PATH()).getPROJECT_NM());
			String screen = AppStart.describe(info);
			// After the restore the screen shows the project name together with the restore list's
			// 物件情報 and 写真: entries.
			assertTrue(screen, screen.contains(made.getPROJECT_NM()) && screen.contains("物件情報") && screen.contains("写真:"));

			// 復元一覧はメニューからも開ける
			ShadowDialog.getLatestDialog().dismiss();
			RoboMenu menu = new RoboMenu(info);
			// onCreateOptionsMenu fills the RoboMenu so that findItem can locate the item by its
			// id.
			info.onCreateOptionsMenu(menu);
			info.onOptionsItemSelected(menu.findItem(8));
			AppStart.settle(5000);
			screen = AppStart.describe(info);
			assertTrue(screen, screen.contains("物件情報") && screen.contains("写真:"));
		} finally {
			// Stopped in finally so that the server does not outlive a failed assertion.
			FilesFlow.sServer.stop();
		}
	}

	/** 写真の無い工事 (チェックリストのみ) の修復も完了を知らせ、修復した情報を表示する */
	@Test
	public void damagedProjectWithoutPhotos_isRepairedAndShown() throws Exception {
		// The checklist is saved with input status and the value 12.5, and the project has no
		// photos.
		FilesFlow.infoWithCheckList(mTemp.newFolder(), DataObserve.STATUS_INPUT, "12.5");
		try {
			DataInfo made = FilesFlow.sInfo;
			// The observation data and its backup are damaged too, so the checklist must be
			// restored as well.
			for (String dat : new String[] { "INFO.DAT", "INFO.DAT.BACK", "OBSERVE.DAT", "OBSERVE.DAT.BACK" }) {
				Files.write(new File(made.getDATA_PATH(), dat).toPath(), new byte[] { 1, 2, 3 });
			}
			Activity main = AppStart.launch();
			press(DialogInterface.BUTTON_NEUTRAL);
			main.findViewById(R.id.MainListBtnDisp).performClick();
			InfoActivity info = follow(main);

			// Confirms the restore question; its text is checked in the test above.
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(info.getString(R.string.info_message_restore_complete), message());
			String screen = AppStart.describe(info);
			assertTrue(screen, screen.contains(made.getPROJECT_NM()));
		} finally {
			FilesFlow.sServer.stop();
		}
	}
}
