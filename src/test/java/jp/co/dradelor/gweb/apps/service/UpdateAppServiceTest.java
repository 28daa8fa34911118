package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * アプリの更新: メイン一覧が起動する更新サービスが新しい版を取得し、通知し、一覧に知らせる。通知からインストールへ
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiceTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void newerVersion_isDownloadedNotifiedAndInstalledFromNotification() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		Application app = RuntimeEnvironment.getApplication();
		// The server layout is program/<package>/<version>/GWebPicture.apk, and 9.0 is the version
		// offered.
		File apk = new File(serverData, "program/" + app.getPackageName() + "/9.0/GWebPicture.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "新しい版".getBytes(StandardCharsets.UTF_8));

		Activity main = AppStart.launch();
		// Launching the main list must have started this service first among the recorded
		// services.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), started.getComponent().getClassName());
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, started).create().get();
		// Calling onHandleIntent directly runs the check and download synchronously on the test
		// thread, instead of on the IntentService worker thread.
		service.onHandleIntent(started);
		AppStart.settle(2000);

		File saved = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE/Update/GWebPicture.apk");
		// The saved file must match the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		// メイン一覧は知らせを受けてダウンロードの確認を出す
		assertEquals(main.getString(R.string.update_dialog_message_confirm_download),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 通知のタップでインストール画面へ
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last notification posted is the finished one. Its content intent's saved intent is
		// replayed into the service to act as a tap.
		Notification done = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		service.onHandleIntent(tap);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("Update/GWebPicture.apk"));
	}

	@Test
	public void currentLocalApk_isNotDownloadedAgainAndInstallsFromMainList() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(serverData, "program/" + app.getPackageName() + "/9.0/GWebPicture.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "新しい版".getBytes(StandardCharsets.UTF_8));
		// 前回ダウンロード済みの同じ版が端末にある: dpgvercheck は "2"
		File local = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE/Update/GWebPicture.apk");
		local.getParentFile().mkdirs();
		// Copying the served file byte for byte gives the local copy identical content, so the
		// check sees the same version already present.
		Files.copy(apk.toPath(), local.toPath());

		Activity main = AppStart.launch();
		Intent started = shadowOf(app).getNextStartedService();
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, started).create().get();
		service.onHandleIntent(started);
		AppStart.settle(2000);

		// ダウンロードはせず、確認結果 "2" だけを一覧に知らせる
		java.util.List<String> sent = new java.util.ArrayList<String>();
		// Only broadcasts whose action starts with UpdateApp are collected, each as an
		// action=check-extra pair. Exactly one check broadcast carrying 2 is expected, and nothing
		// else from the update flow.
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if (b.getAction().startsWith("UpdateApp")) {
				sent.add(b.getAction() + "=" + b.getStringExtra(UpdateAppService.UPDATE_APP_CHECK_EXTRA));
			}
		}
		assertEquals(java.util.Arrays.asList(UpdateAppService.UPDATE_APP_CHECK + "=2"), sent);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		// There must be exactly one notification, and its saved intent must name the local file.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(local.getPath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra(UpdateAppService.INTENT_EXTRA_KEY_FILE_NAME));
		// 一覧の確認に「はい」: 端末にある版のインストールへ
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After yes in the main list's confirm, the main activity itself starts the installer on
		// the local path.
		AppStart.settle(5000);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(local.getPath(), install.getData().getPath());
	}
}
