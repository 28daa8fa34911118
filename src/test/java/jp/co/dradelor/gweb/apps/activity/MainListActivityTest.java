package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.CoreScreens.contextItem;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import android.widget.ListView;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.service.AutoDataSendIntentService;
import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.apps.service.UpdateFlashAirService;
import jp.co.dradelor.gweb.apps.service.UpdateMapService;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 工事一覧 (MainListActivity): ランチャーから起動し、一覧の規則と各操作を画面から行う
 */
@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File mServerData;
	private StandInServer mServer;
	private DataSystem mDs;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
		// mDs supplies BASEPATH, TRASHPATH and TRASH_MAX, and changes to it are saved through
		// DataSystemAccess.
		mDs = CoreScreens.dataSystem();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private ListView list(Activity pActivity) {
		return (ListView) pActivity.findViewById(R.id.MainListBukkenList);
	}

	@Test
	public void buttons_handOverToTheirScreensAndExit() throws Exception {
		DataInfo info = project(mDs, "K-1", "県道工事");
		Activity main = AppStart.launch();
		// buttons, screens and paths are parallel arrays indexed by i. For example, i = 1 (New)
		// must open InfoActivity with an empty DATA_PATH, while a null path skips the delivery
		// check.
		int[] buttons = { R.id.MainListBtnDisp, R.id.MainListBtnNew, R.id.MainListBtnSchedule, R.id.MainListBtnDelete, R.id.MainListBtnMenu };
		Class<?>[] screens = { InfoActivity.class, InfoActivity.class, ScheduleCondActivity.class, TrashBoxActivity.class, MainListSettingActivity.class };
		String[] paths = { info.getDATA_PATH(), "", null, null, null };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen started by the click just made.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (paths[i] != null) {
				// 開く工事 (新規は空) が情報画面へ渡る
				assertEquals(paths[i], ((jp.co.dradelor.gweb.apps.base.GWebApplication) main.getApplication()).getDeliveryData(InfoActivity.class.getName(), "DATA_PATH"));
			}
		}
		// Exit is checked on a new launch, separate from the instance used for the other buttons.
		main = AppStart.launch();
		main.findViewById(R.id.MainListBtnExit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void list_movesOldIdleProjectsToTrashAndMarksDamagedOnes() throws Exception {
		DataInfo old = project(mDs, "K-2", "古い工事");
		// 最終更新日を 2000 年にする (保存は常に今の日時を書くので、暗号を解いて書き換える)
		File dat = new File(old.getDATA_PATH(), "INFO.DAT");
		// The decrypted XML is edited in a temporary file, then encrypted back over INFO.DAT.
		File plain = mTemp.newFile();
		// The cipher is built from the project's folder name, the same key used for both
		// decrypting and encrypting here.
		ComCrypt crypt = new ComCrypt(CoreScreens.folder(old));
		crypt.DecryptFile(dat.getPath(), plain.getPath());
		// ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes in the XML survive
		// the edit unchanged. The pattern replaces only the LASTUPDATE value up to the next '<'.
		String xml = new String(Files.readAllBytes(plain.toPath()), "ISO-8859-1").replaceAll("<LASTUPDATE>[^<]*<", "<LASTUPDATE>2000/01/01 00:00:00<");
		Files.write(plain.toPath(), xml.getBytes("ISO-8859-1"));
		crypt.EncryptFile(plain.getPath(), dat.getPath());
		// Keeps the second project's creation at least one second after the first.
		Thread.sleep(1000);
		project(mDs, "K-1", "新しい工事");
		// The damaged folder sits beside the project folders and holds a three-byte INFO.DAT in
		// place of a real one.
		File damaged = new File(new File(old.getDATA_PATH()).getParentFile(), "20200101000000");
		damaged.mkdirs();
		Files.write(new File(damaged, "INFO.DAT").toPath(), new byte[] { 1, 2, 3 });

		Activity main = AppStart.launch();

		String screen = AppStart.describe(main);
		// Two rows remain: K-1 and the damaged entry. K-2 was moved to trash because of its last
		// update in 2000.
		assertEquals(screen, 2, list(main).getAdapter().getCount());
		assertTrue(screen, screen.contains("K-1") && screen.contains("破損データ") && !screen.contains("K-2"));
		assertTrue(new File(mDs.getTRASHPATH(), CoreScreens.folder(old) + "/INFO.DAT").exists());
		// Loading the list leaves a DATA_DAMAGED marker in the broken folder.
		assertTrue(new File(damaged, "DATA_DAMAGED").exists());
		assertEquals(main.getString(R.string.mainlist_message_sendcrashdata_message2), CoreScreens.message());
	}

	@Test
	public void warnings_trashOverMaxAndLowDiskSpace() throws Exception {
		// With the limit saved as 1, the two trash folders made next exceed it.
		mDs.setTRASH_MAX(1);
		DataSystemAccess.UpdateSystemData(mDs);
		new File(mDs.getTRASHPATH(), "20200101000000").mkdirs();
		new File(mDs.getTRASHPATH(), "20200102000000").mkdirs();
		// The arguments are total, free and available blocks, so only 10 of 100 blocks are free
		// under the data base path.
		ShadowStatFs.registerStats(new File(mDs.getBASEPATH()), 100, 10, 10);

		Activity main = AppStart.launch();

		String screen = AppStart.describe(main);
		assertTrue(screen, screen.contains(main.getString(R.string.trashbox_disp_message)));
		assertTrue(screen, screen.contains(main.getString(R.string.mainlist_message_warning_disk_space)));
		// ゴミ箱の警告の OK で空き容量の警告は繰り返さない
		for (Dialog d : AppStart.visibleDialogs()) {
			// The trash warning is found by its message, and only that dialog gets its neutral
			// button pressed.
			if (main.getString(R.string.trashbox_disp_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			}
		}
		AppStart.settle(2000);
		int diskWarnings = 0;
		// getShownDialogs lists every dialog shown so far, so a count of exactly 1 proves the disk
		// warning was not shown again after the trash warning's OK.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && main.getString(R.string.mainlist_message_warning_disk_space).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				diskWarnings++;
			}
		}
		assertEquals(1, diskWarnings);
		// Registers ample space on external storage again once the check is done.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000);
	}

	/** 自動送信: 起動処理が画面の再開より先に終わっても、画面が消えると送信サービスを一度だけ起動する */
	@Test
	public void screenOff_startsAutoSendOnce() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only create runs here, so the start-up thread can be awaited before the screen resumes.
		ActivityController<MainListActivity> controller = Robolectric.buildActivity(MainListActivity.class, launch).create();
		// mInitThread is read by reflection and joined for up to 20 s, which makes start-up finish
		// before resume, the case this test covers.
		Field init = GWebBaseActivity.class.getDeclaredField("mInitThread");
		init.setAccessible(true);
		((Thread) init.get(controller.get())).join(20000);
		Activity main = controller.start().resume().visible().get();
		AppStart.settle(10000);
		main.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the screen-off broadcast before the started services are
		// counted.
		ShadowLooper.idleMainLooper();

		int sends = 0;
		Intent started;
		// Drains the whole started-service queue and counts only AutoDataSendIntentService, so a
		// second start would fail the check.
		while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
			if (AutoDataSendIntentService.class.getName().equals(started.getComponent().getClassName())) {
				sends++;
			}
		}
		assertEquals(1, sends);
	}

	@Test
	public void delete_removesProjectAfterConfirm() throws Exception {
		DataInfo info = project(mDs, "K-1", "県道工事");
		MainListActivity main = (MainListActivity) AppStart.launch();

		// Context item 9 on row 0 is the delete action, and it only takes effect after the
		// positive button confirms it.
		main.onContextItemSelected(contextItem(9, 0));
		CoreScreens.press(DialogInterface.BUTTON_POSITIVE);

		assertFalse(new File(info.getDATA_PATH()).exists());
		assertEquals(0, list(main).getAdapter().getCount());
		// The toast names the deleted project number.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("K-1"));
	}

	@Test
	public void trash_movesProjectToTrashFolder() throws Exception {
		DataInfo info = project(mDs, "K-1", "県道工事");
		MainListActivity main = (MainListActivity) AppStart.launch();

		// Context item 10 moves the project without a confirmation dialog, and settle waits for
		// the move to finish.
		main.onContextItemSelected(contextItem(10, 0));
		AppStart.settle(10000);

		assertFalse(new File(info.getDATA_PATH()).exists());
		assertTrue(new File(mDs.getTRASHPATH(), CoreScreens.folder(info) + "/INFO.DAT").exists());
		assertEquals(0, list(main).getAdapter().getCount());
	}

	@Test
	public void sendDamagedProject_uploadsItOnce() throws Exception {
		// The damaged folder is placed directly under BASEPATH, so it appears as a list row.
		File damaged = new File(mDs.getBASEPATH(), "20200101000000");
		damaged.mkdirs();
		Files.write(new File(damaged, "INFO.DAT").toPath(), new byte[] { 1, 2, 3 });
		MainListActivity main = (MainListActivity) AppStart.launch();
		// This first positive press answers the dialog shown at launch about the damaged data.
		CoreScreens.press(DialogInterface.BUTTON_POSITIVE);

		// Context item 11 on the damaged row sends it after confirmation.
		main.onContextItemSelected(contextItem(11, 0));
		CoreScreens.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(main.getString(R.string.mainlist_message_crashdata_send_comp), CoreScreens.message());
		// Exactly one file lies in the first folder under upload/ucrash, so the data was sent
		// once.
		assertEquals(1, new File(mServerData, "upload/ucrash").listFiles()[0].list().length);
	}

	@Test
	public void sendLog_uploadsProjectLog() throws Exception {
		DataInfo info = project(mDs, "K-1", "県道工事");
		// A picture count of 1 and the log file name are saved with updateInfoData so the send-log
		// action finds a log to send.
		info.setSTATUS_PICTURE_CNT(1);
		info.setLOGFILE_NAME("K-1.log");
		new jp.co.dradelor.gweb.data.access.DataEdit().updateInfoData(mDs, info, 0, true);
		Files.write(new File(info.getDATA_PATH(), "K-1.log").toPath(), "作業ログ".getBytes("UTF-8"));
		MainListActivity main = (MainListActivity) AppStart.launch();

		// Context item 13 sends the log, and settle waits for the upload before the message is
		// read.
		main.onContextItemSelected(contextItem(13, 0));
		AppStart.settle(10000);

		assertEquals(main.getString(R.string.mainlist_message_sendlogfile_comp), CoreScreens.message());
		assertTrue(new File(mServerData, "upload/ulogfile").list().length > 0);
	}

	@Test
	public void versionCheck_downloadsNewerProgramAndStartsInstall() throws Exception {
		File apk = new File(mServerData, "program/" + RuntimeEnvironment.getApplication().getPackageName() + "/99.0/GWebPicture.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "新しいプログラム".getBytes("UTF-8"));
		MainListActivity main = (MainListActivity) AppStart.launch();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services started at launch, so the later null check sees only starts caused
		// by the version check.
		while (app.getNextStartedService() != null) {
		}

		// Option item 6 runs the version check, and the positive press that follows confirms the
		// download.
		main.onOptionsItemSelected(new RoboMenuItem(6));
		AppStart.settle(10000);
		// 確認の終わりで起動処理が再び走ることはない
		assertNull(app.getNextStartedService());
		CoreScreens.press(DialogInterface.BUTTON_POSITIVE);

		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, saved as Update/GWebPicture.apk.
		assertTrue(new File(install.getData().getPath()).getPath().endsWith("Update/GWebPicture.apk"));
		assertTrue(new File(install.getData().getPath()).exists());
	}

	@Test
	public void forwardStart_handlesFlashAirAndMapUpdateServices() throws Exception {
		// Registering both packages as installed lets the launch start their update services.
		for (String pkg : new String[] { "jp.co.dradelor.gweb.flashair", "jp.co.dradelor.gweb.gmap" }) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		}
		AppStart.launch();

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// nextStopped consumes the stopped-service queue, so the started queue is drained
		// separately afterwards.
		assertEquals(UpdateFlashAirService.class.getName(), nextStopped(app, UpdateFlashAirService.class));
		java.util.Set<String> started = new java.util.HashSet<String>();
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(UpdateAppService.class.getName())
				&& started.contains(UpdateFlashAirService.class.getName()) && started.contains(UpdateMapService.class.getName()));
	}

	/**
	 * Scans and consumes the stopped-service queue up to the first stop of pCls, returning its
	 * class name, or null when none was recorded.
	 */
	private String nextStopped(ShadowApplication pApp, Class<?> pCls) {
		for (Intent i; (i = pApp.getNextStoppedService()) != null;) {
			if (i.getComponent().getClassName().equals(pCls.getName())) {
				return pCls.getName();
			}
		}
		return null;
	}

	@Test
	public void settings_changedPreferenceReachesTheSystemSettingsWhenTheListResumes() throws Exception {
		MainListActivity main = (MainListActivity) AppStart.launch();
		GWebApplication app = (GWebApplication) main.getApplication();
		// CALS mode starts off, so the later true can only come from the row clicked below.
		assertFalse(app.getDataSystem().getCalsModeFlg());
		main.findViewById(R.id.MainListBtnMenu).performClick();
		MainListSettingActivity setting = Robolectric.buildActivity(MainListSettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// 設定画面で CALS モードの行を押す
		ListView rows = setting.getListView();
		// Rows are matched by preference key through the root adapter, and the matching row is
		// clicked the way a tap on the list would click it.
		ListAdapter adapter = setting.getPreferenceScreen().getRootAdapter();
		String key = main.getString(R.string.mainlist_setting_calsmodeflg_key);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				rows.performItemClick(adapter.getView(i, null, rows), i, i);
			}
		}
		// Pausing and resuming the list, as on return from the settings screen, is when the
		// changed preference is copied into the system settings.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

		assertTrue(app.getDataSystem().getCalsModeFlg());
	}
}
