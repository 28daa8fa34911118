/*
 * Drives the data-compare screen end to end under Robolectric against a StandInServer. setUp
 * starts the server over a temp data folder, calls AppStart.behindLicence, loads settings and
 * saves project K-1 on the device. compare opens that project from the main list and checks the
 * compare button is hidden. It then rewrites the server's SYOZOKU.LIST, clicks the button,
 * confirms and follows into DataCompared. The two tests differ only in whether the device licence
 * file is deleted first: with it, the new list is fetched and success is shown; without it,
 * failure is shown and the local list keeps its old content. Both close the result and check that
 * InfoActivity is started next.
 */
package jp.co.dradelor.gweb.data.access;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * データ比較: 工事情報から起動され（ボタンは隠れたまま）、dcompared と dsettings で設定を取り直して情報画面へ戻る
 */
@RunWith(RobolectricTestRunner.class)
public class DataComparedTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * The server list is written in Shift_JIS and syozokuList decodes with the same charset, so
	 * the Japanese names compare correctly.
	 */
	private static final Charset SJIS = Charset.forName("Shift_JIS");

	private StandInServer mServer;
	private File mServerData;
	private DataSystem mDs;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		// prepareDevice returns the server that tearDown stops after each test.
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		mDs = DataSystemAccess.loadSystemSettings(any);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-1");
		info.setPROJECT_NM("県道工事");
		// makeBukkenDir returns the DataInfo to keep, which is assigned back before updateInfoData
		// saves it, so the project exists on the device before the app is launched.
		info = new DataEdit().makeBukkenDir(mDs, info, any);
		new DataEdit().updateInfoData(mDs, info, 0, true);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 一覧から工事情報を開き、隠れた比較ボタンの処理で確認に「はい」と答え、比較画面を終えるまで進める */
	private Activity compare(boolean pDropLicence) throws Exception {
		Activity main = AppStart.launch();
		main.findViewById(R.id.MainListBtnDisp).performClick();
		Activity info = follow(main, InfoActivity.class);
		// The button is GONE, yet performClick below still runs its listener, which is how the
		// test reaches the compare path.
		assertEquals(View.GONE, info.findViewById(R.id.InfoBtnCompared).getVisibility());
		if (pDropLicence) {
			// 端末のライセンスが消えた: 代替サーバーは dcompared にライセンスを返さない
			new File(mDs.getLicenseFile()).delete();
		}
		// サーバーの所属一覧が変わった
		File syozoku = new File(mServerData, "settings/SYOZOKU.LIST");
		Files.write(syozoku.toPath(), Arrays.asList("S01,第一工事部", "S02,第二工事部"), SJIS);
		// The modification time is pushed a minute ahead of the clock, so the changed list is
		// dated after anything written during setUp.
		syozoku.setLastModified(System.currentTimeMillis() + 60000);

		info.findViewById(R.id.InfoBtnCompared).performClick();
		assertEquals(info.getString(R.string.info_message_compared_confirm), message());
		// The positive button answers the confirmation; AppStart.settle then lets queued work run
		// before follow collects the started DataCompared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(2000);
		return follow(info, DataCompared.class);
	}
	/**
	 * String.valueOf turns a null dialog message into "null" instead of throwing, so a missing
	 * message fails as an assert mismatch.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** 結果のダイアログを閉じると工事情報へ戻る */
	private static void closeResult(Activity pCompared) throws Exception {
		// The neutral button closes the result; the compare screen must then be finishing and its
		// next started activity must be InfoActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppStart.settle(2000);
		assertTrue(pCompared.isFinishing());
		assertEquals(InfoActivity.class.getName(), shadowOf(pCompared).getNextStartedActivity().getComponent().getClassName());
	}

	private String syozokuList() throws Exception {
		// Reads the device-side list from the settings path plus the configured file name, decoded
		// as Shift_JIS like the server copy.
		return new String(Files.readAllBytes(new File(mDs.getSettingsPath() + mDs.getSYOZOKUFILE()).toPath()), SJIS);
	}

	@Test
	public void compare_fetchesChangedSettingsAndReturnsToInfo() throws Exception {
		Activity compared = compare(false);

		// The success text is the template with "{0}" replaced by the project number, K-1.
		assertEquals(compared.getString(R.string.info_message_send_result_success).replace("{0}", "K-1"), message());
		assertTrue(syozokuList(), syozokuList().contains("S02,第二工事部"));
		closeResult(compared);
	}

	@Test
	public void licenceGoneFromDevice_standInIssuesNone_failsWithoutFetching() throws Exception {
		Activity compared = compare(true);

		assertEquals(compared.getString(R.string.info_message_send_result_failure), message());
		// The list content is passed as the assert message, so a failure shows what was actually
		// written.
		assertTrue(syozokuList(), !syozokuList().contains("S02"));
		closeResult(compared);
	}
}
