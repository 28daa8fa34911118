/*
 * Opens the install prompt with a file path in the extra keyed by the update service's constant.
 * The test checks the dialog message, then checks that the neutral button starts an ACTION_VIEW
 * for that exact path with the Android package MIME type. The APK file itself is never created;
 * only its path travels through.
 */
package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * インストール開始の案内: 起動されると案内を出し、OK でダウンロード済みの版のインストールへ（起動する箇所はコードに無い）
 */
@RunWith(RobolectricTestRunner.class)
public class InstallStartMessageActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void prompt_startsInstallationOfGivenApk() throws Exception {
		mServer = AppStart.prepareDevice(mTemp.newFolder());
		File apk = new File(mTemp.getRoot(), "Update/GWebPicture.apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallStartMessageActivity.class)
				.putExtra(UpdateAppService.INTENT_EXTRA_KEY_FILE_NAME, apk.getPath());
		InstallStartMessageActivity prompt = Robolectric.buildActivity(InstallStartMessageActivity.class, intent).setup().get();
		// Gives the prompt time to put up its dialog before the latest alert is read.
		AppStart.settle(5000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prompt.getString(R.string.update_notification_update_install_start), shadowOf(dialog).getMessage().toString());
		// The neutral button is the one that accepts the prompt here.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppStart.settle(2000);

		Intent install = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent's data must point at exactly the path given in the extra.
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
