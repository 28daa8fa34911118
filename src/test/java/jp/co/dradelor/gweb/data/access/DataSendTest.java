package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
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
import jp.co.dradelor.gweb.apps.activity.FilesFlow;
import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * データ送信: 工事情報画面の「送信」から。未送信の写真・並び順だけの変更・全再送
 */
@RunWith(RobolectricTestRunner.class)
public class DataSendTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File mServerData;

	@After
	public void tearDown() {
		FilesFlow.sServer.stop();
	}

	/** 送信 → 確認で「はい」→ 送信画面の結果を閉じて工事情報画面に戻る */
	private Activity send(Activity pInfo, String pExpectedQuestion) throws Exception {
		pInfo.findViewById(R.id.InfoBtnSend).performClick();
		assertEquals(pInfo.getString(pExpectedQuestion.equals("resend") ? R.string.info_message_send_confirm_resend
				: R.string.info_message_send_confirm_send), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		FilesFlow.yes();
		Activity sending = FilesFlow.follow(pInfo);
		assertTrue(sending instanceof DataSend);
		String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(result, result.contains("K-200"));
		FilesFlow.ok();
		return FilesFlow.follow(sending);
	}

	/** サーバーが受けたアップロード（モードごと） */
	private File[] uploads(String pMode) {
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
		assertEquals(2, images(back).get(0).getSTATUS());
	}

	@Test
	public void orderOnlyChangeSendsListsOnly_thenAllSentAsksResendAll() throws Exception {
		mServerData = mTemp.newFolder();
		Activity info = FilesFlow.infoWithPhoto(mServerData);
		DataSystem ds = DataSystemAccess.loadSystemSettings(info);
		List<DataImage> images = images(info);
		images.get(0).setSTATUS(5);
		new DataEdit().updateImageData(ds, FilesFlow.sInfo, images, true);

		Activity back = send(info, "send");

		assertEquals(0, uploads("uimage").length);
		assertEquals("[IMAGE.DAT, INFO.DAT]", entries(uploads("uimgorder")[0]).toString());
		assertEquals(2, images(back).get(0).getSTATUS());

		send(back, "resend");
		assertEquals(1, uploads("uimage").length);
	}
}
