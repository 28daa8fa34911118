/*
 * Starts AutoDataSendService directly, catches the send screen it opens, and follows two senders
 * working on the same project. The service sends only the unsent photo and then stops itself.
 * After its countdown, the screen sends the remaining checklist without resending the photo, and
 * it finishes with RESULT_OK and no dialog left. waitFor keeps the main looper running while
 * background threads work, so their posted results reach the UI.
 */
package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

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
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 自動送信サービス（アプリからは起動されない。ホストが起動するように起動する）: 自動送信画面を開き、
 * 5 秒後に未送信の写真を送って止まる。画面は 60 秒のカウントの後、残ったチェックリストを送って閉じる
 * （カウントは実時間で約 61 秒かかる）
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDataSendServiceTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@After
	public void tearDown() {
		FilesFlow.sServer.stop();
	}

	/** 裏のスレッドが UI スレッドへ投げた処理を流しながら、条件が満たされるまで待つ */
	private static void waitFor(BooleanSupplier pDone, long pTimeoutMs) throws InterruptedException {
		// Polls every 200 ms until the condition holds or the timeout passes. It does not fail on
		// timeout; the assertions after it do that.
		long end = System.currentTimeMillis() + pTimeoutMs;
		while (System.currentTimeMillis() < end && !pDone.getAsBoolean()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(200);
		}
		// One last idle runs anything that was posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void started_servicePhotoThenScreenCountdownSendsCheckListAndCloses() throws Exception {
		File serverData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(serverData);
		FilesFlow.saveCheckList(info, DataObserve.STATUS_INPUT, "12.5");
		DataSystem ds = DataSystemAccess.loadSystemSettings(info);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

		AutoDataSendService service = Robolectric.buildService(AutoDataSendService.class).create().startCommand(0, 1).get();
		Intent started;
		// Started activities are drained until the send screen appears. It must carry
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
		// non-activity context such as a service.
		do {
			started = shadowOf(app).getNextStartedActivity();
		} while (started != null && !AutoDataSendActivity.class.getName().equals(started.getComponent().getClassName()));
		assertTrue("send screen not opened", started != null && (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Building the screen from the recorded intent is what actually creates it, and one dialog
		// is expected to show at once.
		Activity screen = Robolectric.buildActivity(AutoDataSendActivity.class, started).setup().get();
		assertEquals(1, AppStart.visibleDialogs().size());

		// サービス: 5 秒後に写真だけを送って自分で止まる
		waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000);
		// Once the service has stopped itself, one photo file must be uploaded with status 2, and
		// no checklist folder may exist on the server yet.
		File uimage = new File(serverData, "upload/uimage");
		assertEquals(1, uimage.listFiles()[0].listFiles().length);
		assertEquals(2, new DataEdit().getImageData(ds, FilesFlow.sInfo, FilesFlow.sInfo.getDATA_PATH()).get(0).getSTATUS());
		assertFalse(new File(serverData, "upload/udobserve").exists());

		// 画面: カウントの後、チェックリストを送り（写真は送り直さない）、送った印の結果で閉じる
		waitFor(() -> screen.isFinishing(), 90000);
		// The 90-second limit covers the roughly 61-second countdown. After it, the checklist
		// folder holds one file with sent status, and the photo folder still holds only the one
		// file.
		assertEquals(1, new File(serverData, "upload/udobserve").listFiles()[0].listFiles().length);
		assertEquals(DataObserve.STATUS_SENDED, new DataEdit().getObserveData(ds, FilesFlow.sInfo, FilesFlow.sInfo.getDATA_PATH()).getSTATUS());
		assertEquals(1, uimage.listFiles()[0].listFiles().length);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(AppStart.visibleDialogs().isEmpty());
	}
}
