/*
 * Tests bulk upload from a picked folder. setUp creates four one-byte images and an empty
 * subfolder, serves that folder through FolderDocumentsProvider, and walks from the project info
 * screen to bulk upload. It then chooses sort by name descending, answers the folder picker with
 * that tree and moves on to file selection. Each test picks a start file and then an end file with
 * choose. Confirming leads to a sending screen, and the result is read back from the server as a
 * zip.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;
import stubs.documents.FolderDocumentsProvider;

/**
 * 一括アップロード: フォルダと並び順 → 開始・終了ファイル → 確認 → 範囲の zip を ufile に送る
 */
@RunWith(RobolectricTestRunner.class)
public class FileKanriBundleUploadActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;
	/**
	 * The file-selection screen reached in setUp; each test starts from it.
	 */
	private Activity mFileSelect;

	/** 4 枚の写真のフォルダを名前の降順で選び、ファイル選択画面まで進む */
	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		// A card folder separate from the server data, served as the document tree.
		File card = mTemp.newFolder();
		// The empty subfolder lets the test check that folders are not listed.
		new File(card, "写真/下位").mkdirs();
		for (int i = 1; i <= 4; i++) {
			Files.write(new File(card, "写真/0" + i + ".jpg").toPath(), new byte[] { (byte) i });
		}
		FolderDocumentsProvider.serve(card);
		Activity fileKanri = FilesFlow.click(FilesFlow.openInfo(mServerData), R.id.InfoBtnFileKanri);
		Activity bundle = FilesFlow.click(fileKanri, R.id.btnFileKanriBundleUpload);
		assertTrue(bundle instanceof FileKanriBundleUploadActivity);
		((RadioButton) bundle.findViewById(R.id.FileKanriBundleUploadSortFileName)).setChecked(true);
		((RadioButton) bundle.findViewById(R.id.FileKanriBundleUploadSortOrderDes)).setChecked(true);
		bundle.findViewById(R.id.FileKanriBundleUploadBtnFileDlg).performClick();
		// Takes the picker intent so its result can be fed back below.
		Intent asked = shadowOf(bundle).getNextStartedActivityForResult().intent;
		// Clears the same launch from the plain started-activity queue, so later screen lookups
		// see only newer launches.
		shadowOf(bundle).getNextStartedActivity();
		shadowOf(bundle).receiveResult(asked, Activity.RESULT_OK, FolderDocumentsProvider.pickedTree("写真"));
		mFileSelect = FilesFlow.click(bundle, R.id.FileKanriBundleUploadBtnNext);
		assertTrue(mFileSelect instanceof FileKanriBundleUploadFileSelectActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * RadioGroup.check takes a view id, so pRow must match an id the screen gives its radio
	 * buttons. The first call picks the start file and the second picks the end file.
	 */
	private Activity choose(Activity pScreen, int pRow) throws Exception {
		((RadioGroup) pScreen.findViewById(R.id.FileKanriBundleUploadFileSelectFileGroup)).check(pRow);
		return FilesFlow.click(pScreen, R.id.FileKanriBundleUploadFileSelectBtnNext);
	}

	@Test
	public void range_zippedAndUploaded() throws Exception {
		RadioGroup group = (RadioGroup) mFileSelect.findViewById(R.id.FileKanriBundleUploadFileSelectFileGroup);
		// 下位フォルダは並ばず、名前の降順
		assertEquals(4, group.getChildCount());
		// Descending name order puts 04.jpg first.
		assertTrue(((RadioButton) group.getChildAt(0)).getText().toString().contains("04.jpg"));

		// Ids 1 and 2 cover 03.jpg and 02.jpg, which is what the zip check at the end expects.
		choose(mFileSelect, 1);
		Activity confirm = choose(mFileSelect, 2);
		assertTrue(confirm instanceof FileKanriBundleUploadConfirmActivity);
		assertEquals(2, ((android.widget.ListView) confirm.findViewById(R.id.FileKanriBundleUploadConfirmFileList)).getAdapter().getCount());

		confirm.findViewById(R.id.FileKanriBundleUploadConfirmBtnNext).performClick();
		FilesFlow.yes();
		// Confirming with yes moves to the sending screen; OK on its dialog returns to bulk
		// upload.
		Activity sending = FilesFlow.follow(confirm);
		FilesFlow.ok();
		Activity back = FilesFlow.follow(sending);

		assertTrue(back instanceof FileKanriBundleUploadActivity);
		// The server stores uploads under files/<unique id>/1_1; only the first stored file is
		// examined.
		File[] stored = new File(mServerData, "files/" + FilesFlow.sInfo.getUNIQUE_ID() + "/1_1").listFiles();
		// The zip is named with exactly 14 digits.
		assertTrue(stored[0].getName().matches("\\d{14}\\.zip"));
		List<String> names = new ArrayList<String>();
		// Entry names are read as MS932.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(stored[0]), Charset.forName("MS932"))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		// Names are sorted so the check does not depend on entry order.
		java.util.Collections.sort(names);
		assertEquals("[02.jpg, 03.jpg]", names.toString());
	}

	@Test
	public void endBeforeStart_refused() throws Exception {
		// Picking the later id 2 as start and 1 as end must be refused.
		choose(mFileSelect, 2);
		Activity after = choose(mFileSelect, 1);

		// The screen stays put and shows the error dialog.
		assertTrue(after == mFileSelect);
		assertEquals(mFileSelect.getString(R.string.file_kanri_bundle_upload_fileselect_message_error_no2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
