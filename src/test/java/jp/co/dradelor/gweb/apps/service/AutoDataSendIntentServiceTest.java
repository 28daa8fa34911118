/*
 * Runs the screen-off auto-send path end to end. It sets up an info screen with one unsent photo
 * and a checklist in input state, marks the device non-interactive and sends a screen-off
 * broadcast. The test then finds AutoDataSendIntentService among the started services and runs it
 * by hand. Finally it polls the main looper in real time until uploads appear and no dialog is
 * visible, then checks the server folders and the saved statuses.
 */
package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import jp.co.dradelor.gweb.apps.activity.FilesFlow;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 自動送信: 自動送信を許す画面で画面が消えると、60 秒のカウントの後、未送信の写真・チェックリストのある工事を送り、
 * 開始・終了を知らせて画面を更新する（カウントは実時間で約 61 秒かかる）
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDataSendIntentServiceTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@After
	public void tearDown() {
		FilesFlow.sServer.stop();
	}

	@Test
	public void screenOff_countdownThenUnsentPhotoAndCheckListSentAndScreenRefreshed() throws Exception {
		File serverData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(serverData);
		FilesFlow.saveCheckList(info, DataObserve.STATUS_INPUT, "12.5");
		Application app = RuntimeEnvironment.getApplication();
		// The power manager reports non-interactive, so the screen really looks off when the
		// screen-off broadcast is handled.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent started;
		// Started services are drained in order until the auto-send one turns up, skipping any
		// other service the app started. A null result means it was never started.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !AutoDataSendIntentService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue("auto send not started", started != null);
		// Robolectric only records startService calls, so the found intent is used here to create
		// the service and start it.
		Robolectric.buildService(AutoDataSendIntentService.class, started).create().startCommand(0, 1);

		File uploads = new File(serverData, "upload/uimage");
		// The test waits up to 100 seconds of real time, because the countdown alone takes about
		// 61. The loop ends early once the photo upload folder exists and no dialog is showing.
		long end = System.currentTimeMillis() + 100000;
		while (System.currentTimeMillis() < end && !(uploads.exists() && AppStart.visibleDialogs().isEmpty())) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(200);
		}

		// The server's photo folder must hold one sub-folder with exactly one file, and the stored
		// photo's status must read 2.
		assertEquals(1, uploads.listFiles()[0].listFiles().length);
		assertEquals(2, new DataEdit().getImageData(DataSystemAccess.loadSystemSettings(info), FilesFlow.sInfo,
				FilesFlow.sInfo.getDATA_PATH()).get(0).getSTATUS());
		// チェックリストも送られ、送信済になった
		assertEquals(1, new File(serverData, "upload/udobserve").listFiles()[0].listFiles().length);
		assertEquals(DataObserve.STATUS_SENDED, new DataEdit().getObserveData(DataSystemAccess.loadSystemSettings(info), FilesFlow.sInfo,
				FilesFlow.sInfo.getDATA_PATH()).getSTATUS());
		// 終了の知らせ (EndDataSend) が画面に届き、送信中の表示が消えた
		assertTrue(AppStart.visibleDialogs().isEmpty());
	}
}
