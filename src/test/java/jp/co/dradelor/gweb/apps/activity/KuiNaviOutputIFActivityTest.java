package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.data.access.KuiDataSendFile;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 杭ナビ出力IF: 他アプリが Work/KuiNavi/ の CSV (と DXF) を渡し、ufilekui で送信して結果を受け取る
 */
@RunWith(RobolectricTestRunner.class)
public class KuiNaviOutputIFActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;
	private File mCsv;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server folder, so uploads from one test are never seen by
		// another.
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
		// The CSV is placed under Work/KuiNavi on external storage, and its parent folders are
		// made first because Files.write does not create them.
		mCsv = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE/Work/KuiNavi/result.csv");
		mCsv.getParentFile().mkdirs();
		// The content "No,X,Y,Z" is what the success test later expects to find on the server byte
		// for byte.
		Files.write(mCsv.toPath(), "No,X,Y,Z".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		// Stopping the server here lets the next setUp start a fresh one.
		mServer.stop();
	}

	/** 他アプリから CSV だけを渡して起動する: 代替サーバーはライセンスを出さないので警告で止まる */
	private KuiNaviOutputIFActivity startFromOtherApp() throws Exception {
		// The three comma-separated parts of ProjectKey match the UNIQUE_ID, LINK_UNIQUE_ID and
		// LINK_USERID that send stores in the DataInfo.
		Intent intent = new Intent().putExtra("ProjectKey", "J1,L1,U001").putExtra("ProjectNo", "K-301")
				.putExtra("ProjectNm", "杭打設工事").putExtra("csvfile", mCsv.getPath());
		KuiNaviOutputIFActivity outputIF = Robolectric.buildActivity(KuiNaviOutputIFActivity.class, intent).setup().get();
		// Waits up to 10000 ms for background work, so the licence dialog exists before its
		// message is checked.
		AppStart.settle(10000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ライセンスファイル"));
		return outputIF;
	}

	/** ライセンス確認の先: 出力IFが渡す受け渡しデータで送信画面を開く */
	private KuiDataSendFile send(String pFile) throws Exception {
		GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
		DataInfo info = new DataInfo();
		// J1, L1 and U001 repeat the ProjectKey passed in startFromOtherApp, so the sender works
		// on the same project the output activity was started for.
		info.setUNIQUE_ID("J1");
		info.setLINK_UNIQUE_ID("L1");
		info.setLINK_USERID("U001");
		info.setSHARE_KEY("20300110090000");
		app.setDataInfo(info);
		String group = KuiDataSendFile.class.getName();
		// All keys go into the delivery group named after KuiDataSendFile, which is the group the
		// sender is opened under below.
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_CALLAPP_KUI, "0");
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_UPLOADFILE_KUI, pFile);
		// Empty GPS fields and a satellite count of 0 send no position with the file; the count is
		// passed as an Integer, not as a string.
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_GPS_LATITUDE_KUI, "");
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_GPS_LONGITUDE_KUI, "");
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_GPS_DATETIME_KUI, "");
		app.setDeliveryData(group, KuiDataSendFile.DELI_KEY_GPS_SATELLITECNT_KUI, Integer.valueOf(0));
		KuiDataSendFile sender = Robolectric.buildActivity(KuiDataSendFile.class).setup().get();
		AppStart.settle(10000);
		// The sender closes itself on both paths these tests use, a successful upload and a
		// missing file, so the result code can be read from its shadow.
		assertTrue(sender.isFinishing());
		return sender;
	}

	@Test
	public void csvWithoutDxf_isUploadedAndStatusOneReturned() throws Exception {
		KuiNaviOutputIFActivity outputIF = startFromOtherApp();
		// 設定の読み直しで受け渡しフォルダは消えない
		assertTrue(mCsv.exists());

		KuiDataSendFile sender = send(mCsv.getPath());
		assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());
		// The server stores the upload under a folder named after the LINK_UNIQUE_ID "L1" set in
		// send.
		assertEquals("No,X,Y,Z", new String(Files.readAllBytes(new File(mServerData, "files/L1/2_1/result.csv").toPath()),
				StandardCharsets.UTF_8));

		// DXF の無い連携は CSV の送信で終わる
		outputIF.onActivityResult(KuiNaviOutputIFActivity.REQUEST_ID_SEND_CSV, Activity.RESULT_OK, null);
		// With RESULT_OK and no DXF, the output activity finishes right away and reports status_cd
		// "1" with the success message.
		assertTrue(outputIF.isFinishing());
		Intent result = shadowOf(outputIF).getResultIntent();
		assertEquals("1", result.getStringExtra("status_cd"));
		assertEquals(outputIF.getString(R.string.file_kanri_message_send_result_success3), result.getStringExtra("status_msg"));
	}

	@Test
	public void missingFile_returnsStatusZeroWithFailureMessage() throws Exception {
		KuiNaviOutputIFActivity outputIF = startFromOtherApp();

		// missing.csv is never created, so the sender ends with RESULT_CANCELED.
		KuiDataSendFile sender = send(new File(mCsv.getParentFile(), "missing.csv").getPath());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sender).getResultCode());

		// The canceled code is passed on unchanged, and the output activity turns it into
		// status_cd "0" with the failure message.
		outputIF.onActivityResult(KuiNaviOutputIFActivity.REQUEST_ID_SEND_CSV, Activity.RESULT_CANCELED, null);
		Intent result = shadowOf(outputIF).getResultIntent();
		assertEquals("0", result.getStringExtra("status_cd"));
		assertEquals(outputIF.getString(R.string.file_kanri_message_send_result_failure), result.getStringExtra("status_msg"));
		// File.list returns null when the upload folder does not exist, which shows that nothing
		// reached the server.
		assertTrue(new File(mServerData, "upload").list() == null);
	}
}
