package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * FlashAir 連携アプリの更新: そのアプリが入っていればメイン一覧が更新サービスを起動し、
 * サーバーの新しい版 (dprogram) を Update/ に取得して通知し、通知のタップでインストールへ
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlashAirServiceTest {

	static final String FLASHAIR = "jp.co.dradelor.gweb.flashair";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	/**
	 * Server data root; install writes APKs under it, so it must be the folder handed to
	 * prepareDevice.
	 */
	private File mServerData;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
	}

	@After
	public void tearDown() {
		// Stops the server from setUp so it does not outlive the test.
		mServer.stop();
	}

	/** 端末に他アプリを入れ、サーバーにその版を置く */
	static File install(File pServerData, String pPkg, String pVersion, String pServerVersion, String pApk) throws Exception {
		// Fake installed package whose versionName is the device side of the comparison, e.g.
		// "1.0" against server "1.2" in the first test.
		PackageInfo pi = new PackageInfo();
		pi.packageName = pPkg;
		pi.versionName = pVersion;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		// Server layout is program/<package>/<server version>/<apk>, e.g.
		// program/<package>/1.2/GWebFlashAir.apk; parents are created first.
		File apk = new File(pServerData, "program/" + pPkg + "/" + pServerVersion + "/" + pApk);
		apk.getParentFile().mkdirs();
		// The APK body is just the package and server version in UTF-8, so a byte-for-byte match
		// of the saved copy proves that exact server build was fetched; the written file is
		// returned for that check.
		return Files.write(apk.toPath(), (pPkg + " " + pServerVersion).getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** メイン一覧を起動し、一覧が起動した指定のサービスを作る */
	@SuppressWarnings("unchecked")
	static <T extends Service> T startedByMainList(Class<T> pClass, Intent[] pIntent) throws Exception {
		// Opens the main list, which is expected to start the update service when the package is
		// installed.
		AppStart.launch();
		// Each getNextStartedService call removes one intent from the queue, so other services the
		// list started are skipped and consumed; calling this twice for one class would not find
		// it again.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(pClass.getName())) {
				// The matching intent goes back through the one-element array because the method
				// can only return the service; callers pass it to onHandleIntent.
				pIntent[0] = i;
				// Only creates the service; onHandleIntent is not run here, so the test calls it
				// directly and the work runs synchronously.
				return Robolectric.buildService(pClass, i).create().get();
			}
		}
		// Reached when the queue empties without a match, e.g. when the package was never
		// installed.
		throw new AssertionError(pClass.getName() + " not started");
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Lists notifications still posted, so a cancelled one no longer appears.
		return shadowOf(nm).getAllNotifications();
	}

	static File updateFolder() {
		// Folder where downloads are expected; both the saved file and the install intent's data
		// are checked against it.
		return new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE/Update");
	}

	@Test
	public void newerFlashAirApp_isDownloadedNotifiedAndInstalledFromNotification() throws Exception {
		// Device 1.0 and server 1.2, so the server build is newer and a download is expected.
		File apk = install(mServerData, FLASHAIR, "1.0", "1.2", "GWebFlashAir.apk");
		Intent[] started = new Intent[1];
		UpdateFlashAirService service = startedByMainList(UpdateFlashAirService.class, started);

		// First stage: the intent from the main list makes the service check the version and
		// download.
		service.onHandleIntent(started[0]);

		File saved = new File(updateFolder(), "GWebFlashAir.apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		// Exactly one notification is left once the download is done.
		assertEquals(1, notifications().size());
		Notification done = notifications().get(0);
		assertEquals(service.getString(R.string.update_notification_ticker_text_downloaded_flashair), done.tickerText.toString());
		// Feeding the notification's saved intent back to onHandleIntent stands in for the user
		// tapping it.
		service.onHandleIntent(shadowOf(done.contentIntent).getSavedIntent());
		Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install view must point at the saved APK, not at the server copy.
		assertEquals(saved.getPath(), install.getData().getPath());
		// Once the install is started, no notification remains.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void noNewerVersion_leavesNothing_andPathOutsideUpdateFolderIsNotInstalled() throws Exception {
		// Same version on both sides, so nothing should be fetched.
		install(mServerData, FLASHAIR, "1.2", "1.2", "GWebFlashAir.apk");
		// Built directly rather than through the main list, with a plain intent carrying no stage
		// extras.
		UpdateFlashAirService service = Robolectric.buildService(UpdateFlashAirService.class,
				new Intent(RuntimeEnvironment.getApplication(), UpdateFlashAirService.class)).create().get();

		// サーバーの版が端末と同じ: dprogram は "0"、ダウンロード中の通知は消える
		service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), UpdateFlashAirService.class));
		assertTrue(notifications().isEmpty());
		assertFalse(new File(updateFolder(), "GWebFlashAir.apk").exists());

		// 通知以外から Update/ の外のファイルを渡されてもインストールしない
		Intent tap = new Intent().putExtra("Intent_Start_Stage_flashair", 4).putExtra("Intent_FlashAirFileName",
				new File(updateFolder(), "../GWebFlashAir.apk").getPath());
		service.onHandleIntent(tap);
		// Null means the shadow application recorded no started activity.
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
