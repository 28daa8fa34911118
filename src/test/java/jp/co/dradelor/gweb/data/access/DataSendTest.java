package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.widget.TextView;
import jp.co.dradelor.gweb.apps.activity.FilesFlow;
import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * データ送信: 工事情報画面の「送信」から。未送信の写真・並び順だけの変更・全再送
 */
@RunWith(RobolectricTestRunner.class)
public class DataSendTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Set by each test before the project is built, and read by uploads to find what the server
	 * received.
	 */
	private File mServerData;

	@After
	public void tearDown() {
		// The server lives in a static field of FilesFlow, so it must be stopped after every test.
		FilesFlow.sServer.stop();
	}

	/** 送信 → 確認で「はい」→ 送信画面の結果を閉じて工事情報画面に戻る */
	private Activity send(Activity pInfo, String pExpectedQuestion) throws Exception {
		// With no expected result given, the result text must contain the project number K-200.
		return send(pInfo, pExpectedQuestion, "K-200");
	}

	/** 送信して、結果の文に pResult が含まれることを確かめて戻る */
	private Activity send(Activity pInfo, String pExpectedQuestion, String pResult) throws Exception {
		pInfo.findViewById(R.id.InfoBtnSend).performClick();
		// "resend" selects the resend prompt; any other value expects the normal send prompt.
		assertEquals(pInfo.getString(pExpectedQuestion.equals("resend") ? R.string.info_message_send_confirm_resend
				: R.string.info_message_send_confirm_send), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// yes answers the confirmation, and follow returns the activity started from pInfo, which
		// must be the DataSend screen.
		FilesFlow.yes();
		Activity sending = FilesFlow.follow(pInfo);
		assertTrue(sending instanceof DataSend);
		String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(result, result.contains(pResult));
		FilesFlow.ok();
		return FilesFlow.follow(sending);
	}

	/** サーバーが受けたアップロード（モードごと） */
	private File[] uploads(String pMode) {
		// A missing mode folder means nothing was sent in that mode, so an empty array is
		// returned. Otherwise only owners[0] is listed, with files sorted by name for stable
		// indexes.
		File[] owners = new File(mServerData, "upload/" + pMode).listFiles();
		if (owners == null) {
			return new File[0];
		}
		File[] files = owners[0].listFiles();
		Arrays.sort(files);
		return files;
	}

	private static List<String> entries(File pZip) throws Exception {
		List<String> names = new ArrayList<String>();
		// Entry names are decoded as MS932 and sorted, so the toString comparisons below do not
		// depend on zip order.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(pZip), Charset.forName("MS932"))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	private List<DataImage> images(Activity pActivity) {
		DataSystem ds = DataSystemAccess.loadSystemSettings(pActivity);
		// Reads the image list from the project's data path held in FilesFlow.sInfo, so it sees
		// whatever the last send saved.
		return new DataEdit().getImageData(ds, FilesFlow.sInfo, FilesFlow.sInfo.getDATA_PATH());
	}

	@Test
	public void send_unsentPhotoUploadedAndMarkedSent() throws Exception {
		mServerData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(mServerData);

		Activity back = send(info, "send");

		assertTrue(back instanceof InfoActivity);
		assertEquals(1, uploads("uimage").length);
		List<String> names = entries(uploads("uimage")[0]);
		assertTrue(names.toString(), names.containsAll(Arrays.asList("IMAGE.DAT", "INFO.DAT", "K-200_1_1_1.jpg.crp")));
		// After a successful send the photo's STATUS is saved as 2.
		assertEquals(2, images(back).get(0).getSTATUS());
	}

	@Test
	public void orderOnlyChangeSendsListsOnly_thenAllSentAsksResendAll() throws Exception {
		mServerData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(mServerData);
		DataSystem ds = DataSystemAccess.loadSystemSettings(info);
		List<DataImage> images = images(info);
		// STATUS 5 is saved as the order-only case this test names. The send that follows must
		// upload no uimage and only IMAGE.DAT and INFO.DAT under uimgorder, and must leave the
		// status at 2.
		images.get(0).setSTATUS(5);
		new DataEdit().updateImageData(ds, FilesFlow.sInfo, images, true);

		Activity back = send(info, "send");

		assertEquals(0, uploads("uimage").length);
		assertEquals("[IMAGE.DAT, INFO.DAT]", entries(uploads("uimgorder")[0]).toString());
		assertEquals(2, images(back).get(0).getSTATUS());

		// With every photo already sent, the prompt switches to resend, and confirming uploads the
		// photo under uimage once more.
		send(back, "resend");
		assertEquals(1, uploads("uimage").length);
	}

	private String checkListStatus(Activity pInfo) {
		return ((TextView) pInfo.findViewById(R.id.InfoStatusCheckList)).getText().toString();
	}

	private DataObserve observe(Activity pActivity) {
		DataSystem ds = DataSystemAccess.loadSystemSettings(pActivity);
		return new DataEdit().getObserveData(ds, FilesFlow.sInfo, FilesFlow.sInfo.getDATA_PATH());
	}

	/** 保存済みのチェックリスト: .OBS・点検情報・署名画像（原本は除く）を送り、送信済になる */
	@Test
	public void savedCheckList_sentWithSignAndMarkedSent() throws Exception {
		mServerData = mTemp.newFolder();
		// A check list in STATUS_INPUT with the value "12.5" shows the not-sent status text before
		// sending.
		Activity info = FilesFlow.infoWithCheckList(mServerData, DataObserve.STATUS_INPUT, "12.5");
		assertEquals(info.getString(R.string.info_status_observe_nosend), checkListStatus(info));

		Activity back = send(info, "send");

		// The sorted zip holds exactly these four names and no other files.
		assertEquals("[INFO.DAT, K-200.OBS, OBSERVE.DAT, S01.jpeg]", entries(uploads("udobserve")[0]).toString());
		assertEquals(DataObserve.STATUS_SENDED, observe(back).getSTATUS());
		assertEquals(back.getString(R.string.info_status_observe_sended), checkListStatus(back));
	}

	/** サーバーが入力漏れを返す（コード 9 と CheckError.zip）: PERRCHECK.LIST が工事に展開され、結果と工事情報に出る */
	@Test
	public void modifiedCheckListWithEmptyItem_serverErrorsUnzippedIntoProject() throws Exception {
		mServerData = mTemp.newFolder();
		// STATUS_MODIFY with an empty value. Passing the check-error text as pResult makes send
		// assert that the result dialog contains it.
		Activity info = FilesFlow.infoWithCheckList(mServerData, DataObserve.STATUS_MODIFY, "");

		Activity back = send(info, "send", info.getString(R.string.info_message_send_result_observe_checkerror));

		// The error list is unzipped into the project folder and read as MS932; it must hold
		// exactly this one line.
		assertEquals(Arrays.asList("1,寸法が未入力です"),
				Files.readAllLines(new File(FilesFlow.sInfo.getDATA_PATH(), "PERRCHECK.LIST").toPath(), Charset.forName("MS932")));
		assertEquals(DataObserve.STATUS_SENDED_MODIFY, observe(back).getSTATUS());
		assertEquals(back.getString(R.string.info_status_observe_sended_error), checkListStatus(back));
	}

	/** CALS の写真は uimagecals、エラーフォルダのファイルは uerror（送れたら消す）、工事のログは ulogfile で送る */
	@Test
	public void calsPhotoErrorFileAndLog_sentUnderTheirModes() throws Exception {
		mServerData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(mServerData);
		DataSystem ds = DataSystemAccess.loadSystemSettings(info);
		List<DataImage> images = images(info);
		// CALS_FLG "1" moves the photo from uimage to uimagecals, as the asserts below show.
		images.get(0).setCALS_FLG("1");
		new DataEdit().updateImageData(ds, FilesFlow.sInfo, images, true);
		// The error file is uploaded as is under uerror (its bytes are read directly, not as a
		// zip) and must be gone from ERRORPATH afterwards.
		File error = new File(ds.getERRORPATH(), "error1.txt");
		Files.write(error.toPath(), "エラー".getBytes(StandardCharsets.UTF_8));

		send(info, "send");

		assertEquals(0, uploads("uimage").length);
		assertTrue(entries(uploads("uimagecals")[0]).contains("K-200_1_1_1.jpg.crp"));
		assertEquals("エラー", new String(Files.readAllBytes(uploads("uerror")[0].toPath()), StandardCharsets.UTF_8));
		assertFalse(error.exists());
		// The log goes out zipped together with INFO.DAT under ulogfile.
		assertEquals("[INFO.DAT, K-200.log]", entries(uploads("ulogfile")[0]).toString());
	}
}
