/*
 * Runs the same download, notify and install-from-notification flow as UpdateFlashAirServiceTest,
 * for the map app package, reusing that test's static helpers. The server and licence are prepared
 * inside the test instead of in a setUp, and tearDown stops the server.
 */
package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 地図アプリの更新: 地図アプリが入っていればメイン一覧が更新サービスを起動し、新しい版を取得して通知からインストールへ
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateMapServiceTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void newerMapApp_isDownloadedNotifiedAndInstalledFromNotification() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		// Device 3.1 against server 3.10: the test expects 3.10 to count as newer, although the
		// two are equal as decimals, so the versions must not be compared as plain numbers.
		File apk = UpdateFlashAirServiceTest.install(serverData, "jp.co.dradelor.gweb.gmap", "3.1", "3.10", "GWebMap.apk");
		Intent[] started = new Intent[1];
		UpdateMapService service = UpdateFlashAirServiceTest.startedByMainList(UpdateMapService.class, started);

		// The intent the main list used drives the check and the download.
		service.onHandleIntent(started[0]);

		File saved = new File(UpdateFlashAirServiceTest.updateFolder(), "GWebMap.apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		// Takes the first notification without checking the count.
		Notification done = UpdateFlashAirServiceTest.notifications().get(0);
		assertEquals(service.getString(R.string.update_notification_ticker_text_downloaded_map), done.tickerText.toString());
		// Saved intent of the notification, as if tapped, triggers the install stage.
		service.onHandleIntent(shadowOf(done.contentIntent).getSavedIntent());
		Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved.getPath(), install.getData().getPath());
	}
}
