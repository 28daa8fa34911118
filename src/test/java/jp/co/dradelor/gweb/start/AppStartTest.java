/*
 * Launches the app through AppStart in two device states. Without a licence, MainListActivity must
 * show an alert naming the licence file and the device ID. Behind the licence, one project created
 * through the app's data layer must appear in the main list, and the setting lists must be fetched
 * from StandInServer. Each test starts its own server through prepareDevice, and tearDown stops
 * it.
 */
package jp.co.dradelor.gweb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.StandInServer;

/**
 * 起動: ランチャーの画面から。ライセンスが無ければ警告で止まり、その先ではメイン一覧に工事が並ぶ
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void freshDevice_stopsAtLicenceAlertWithDeviceId() throws Exception {
		mServer = AppStart.prepareDevice(mTemp.newFolder());
		// 電話番号の無い端末: 警告に端末ID (ANDROID_ID) が出る
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

		Activity activity = AppStart.launch();

		assertTrue(activity instanceof MainListActivity);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		String message = shadowOf(alert).getMessage().toString();
		assertTrue(message, message.contains("ライセンスファイル"));
		assertTrue(message, message.contains("端末ID：a1b2c3d4"));
		// Checks that no licence file appeared in the app's external files folder.
		assertFalse(new File(activity.getExternalFilesDir(null), "GWLicenseP.id").exists());
	}

	@Test
	public void behindLicence_mainListShowsProjects() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		// 工事を一件、アプリのデータ層で作る
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		DataSystem ds = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-100");
		info.setPROJECT_NM("市道改良工事");
		// makeBukkenDir returns the info that updateInfoData then writes, so whatever it fills in
		// is kept by the reassignment.
		info = new DataEdit().makeBukkenDir(ds, info, plain);
		assertEquals(1, new DataEdit().updateInfoData(ds, info, 0, true));

		Activity activity = AppStart.launch();

		String screen = AppStart.describe(activity);
		// The described screen is the failure message, so a failing assertion shows what was on
		// screen.
		assertTrue(screen, AppStart.visibleDialogs().isEmpty());
		ListView list = (ListView) activity.findViewById(jp.co.dradelor.gweb.picture.R.id.MainListBukkenList);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(screen, screen.contains("K-100") && screen.contains("市道改良工事"));
		// 設定一覧はサーバーから取得された
		assertTrue(new File(ds.getSettingsPath() + "SYOZOKU.LIST").exists());
	}
}
