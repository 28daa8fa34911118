/*
 * These tests cover the upload screen that is reached from file management. Each test feeds the
 * screen the result a picker or the partner app would return, sends the upload, and then looks at
 * what the server wrote under its data folder. setUp walks FilesFlow from project info to file
 * management, so every test begins on that screen with FilesFlow.sInfo set. The helpers work
 * together: pick answers the screen's startActivityForResult, send confirms and closes the result
 * dialog, stored finds the one file saved for a sequence number, and entries lists a zip's names.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;
import stubs.documents.FolderDocumentsProvider;

/**
 * ファイルのアップロード: ファイル管理画面の「アップロード」から。システムの選択画面・FlashAir アプリの結果を
 * Android が渡すとおりに渡し、DataSendFile で ufile に送る
 */
@RunWith(RobolectricTestRunner.class)
public class FileKanriUploadActivityTest {

	/**
	 * Each test gets its own server data folder and card folder, and both are deleted after the
	 * test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Started by AppStart.prepareDevice in setUp and stopped in tearDown.
	 */
	private StandInServer mServer;
	private File mServerData;
	/**
	 * Folder served by FolderDocumentsProvider; a test writes its files here before it opens a
	 * picker.
	 */
	private File mCard;
	/**
	 * File management screen that setUp ends on; each test presses its upload button from here.
	 */
	private Activity mFileKanri;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		// The server must already be running on mServerData before openInfo creates the project
		// behind the licence for the same folder.
		mServer = AppStart.prepareDevice(mServerData);
		mCard = mTemp.newFolder();
		// Lets FolderDocumentsProvider.pickedFile and pickedTree name entries inside mCard.
		FolderDocumentsProvider.serve(mCard);
		// Besides returning the screen, this also leaves FilesFlow.sInfo holding the created
		// project, and stored() reads its unique id.
		mFileKanri = FilesFlow.click(FilesFlow.openInfo(mServerData), R.id.InfoBtnFileKanri);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 選択ボタンで開いた選択画面（や他のアプリ）が結果を返す */
	private void pick(Activity pScreen, int pButton, int pResult, Intent pData) {
		pScreen.findViewById(pButton).performClick();
		// The button click makes the screen call startActivityForResult, and this line takes that
		// request.
		Intent asked = shadowOf(pScreen).getNextStartedActivityForResult().intent;
		// The same request is also queued as a plain started activity; consuming it here keeps a
		// later FilesFlow.follow from opening the picker as if it were the next screen.
		shadowOf(pScreen).getNextStartedActivity();
		// Delivers pResult and pData to the screen's onActivityResult for the request that was
		// taken.
		shadowOf(pScreen).receiveResult(asked, pResult, pData);
	}

	/** 送信 → 確認で「はい」→ 送信画面の結果ダイアログを閉じてアップロード画面に戻る */
	private Activity send(Activity pScreen, String pSentName) throws Exception {
		pScreen.findViewById(R.id.FileKanriUploadBtnSend).performClick();
		// Answers the send confirmation with its positive button.
		FilesFlow.yes();
		// Moves to the sending screen that the upload screen started.
		Activity sending = FilesFlow.follow(pScreen);
		String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The success message names what the user chose: a folder upload reports "現場", not the
		// generated zip name.
		assertEquals(MessageFormat.format(pScreen.getString(R.string.file_kanri_message_send_result_success), pSentName), result);
		FilesFlow.ok();
		// After the result dialog closes, the sending screen starts the next screen, and follow
		// returns it.
		return FilesFlow.follow(sending);
	}

	/** サーバーが ufile で受けた工事のファイル */
	private File stored(int pSeq) {
		// Builds the path files/<UNIQUE_ID>/1_<pSeq>; for example, pSeq 1 gives files/<id>/1_1.
		// Requiring exactly one file means a second upload into the same folder would fail this
		// check.
		File[] files = new File(mServerData, "files/" + FilesFlow.sInfo.getUNIQUE_ID() + "/1_" + pSeq).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	private static List<String> entries(File pZip) throws Exception {
		List<String> names = new ArrayList<String>();
		// Entry names are decoded as MS932, so the Japanese names compared in the tests must have
		// been written in that encoding.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(pZip), Charset.forName("MS932"))) {
			// The loop stops when getNextEntry returns null. Directory entries would be listed as
			// well, so the size check in the folder test also shows that none were written.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void file_pickedDocumentIsUploadedThenListedByDownload() throws Exception {
		Files.write(new File(mCard, "写真台帳.xlsx").toPath(), "台帳".getBytes(StandardCharsets.UTF_8));
		Activity upload = FilesFlow.click(mFileKanri, R.id.btnFileKanriUpload);
		assertTrue(upload instanceof FileKanriUploadActivity);

		// pickedFile builds the Intent a document picker returns for that card file.
		pick(upload, R.id.FileKanriUploadBtnFileDlg, Activity.RESULT_OK, FolderDocumentsProvider.pickedFile("写真台帳.xlsx"));
		Activity back = send(upload, "写真台帳.xlsx");

		// The class name is used as the failure message, so a wrong landing screen shows which
		// screen it was.
		assertTrue(back.getClass().getName(), back instanceof FileKanriUploadActivity);
		// The server keeps the picked document's own name and bytes.
		assertEquals("写真台帳.xlsx", stored(1).getName());
		assertArrayEquals("台帳".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(stored(1).toPath()));
		Activity fileKanri = FilesFlow.click(back, R.id.FileKanriUploadBtnBack);
		Activity download = FilesFlow.click(fileKanri, R.id.btnFileKanriDownLoad);
		// Round trip: the download list of the same project now shows the uploaded name.
		assertTrue(AppStart.describe(download), AppStart.describe(download).contains("写真台帳.xlsx"));
	}

	@Test
	public void folder_pickedTreeIsZippedWithItsSubfoldersAndUploaded() throws Exception {
		// A single mkdirs call creates both 現場 and its nested 配筋 folder.
		new File(mCard, "現場/配筋").mkdirs();
		Files.write(new File(mCard, "現場/a.txt").toPath(), new byte[] { 1 });
		Files.write(new File(mCard, "現場/配筋/b.txt").toPath(), new byte[] { 2 });
		Activity upload = FilesFlow.click(mFileKanri, R.id.btnFileKanriUpload);
		// Switches to folder mode so that the folder picker button is the one used.
		upload.findViewById(R.id.FileKanriUploadRdoFileTypeFolder).performClick();

		pick(upload, R.id.FileKanriUploadBtnFolderDlg, Activity.RESULT_OK, FolderDocumentsProvider.pickedTree("現場"));
		send(upload, "現場");

		// The folder is sent as a zip whose name is fourteen digits followed by .zip.
		assertTrue(stored(1).getName().matches("\\d{14}\\.zip"));
		List<String> names = entries(stored(1));
		// Entry paths are relative to the picked folder: 現場 itself does not appear, and the
		// subfolder is kept as 配筋/b.txt.
		assertTrue(names.toString(), names.contains("a.txt") && names.contains("配筋/b.txt") && names.size() == 2);
	}

	@Test
	public void flashAir_cardFilesFromTheAppAreZippedAndUploaded() throws Exception {
		PackageInfo flashAir = new PackageInfo();
		flashAir.packageName = "jp.co.dradelor.gweb.flashair";
		// Registers the package with the shadow package manager, so the upload screen finds the
		// app installed and starts it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flashAir);
		Activity upload = FilesFlow.click(mFileKanri, R.id.btnFileKanriUpload);
		upload.findViewById(R.id.FileKanriUploadRdoFileTypeFlashAir).performClick();

		upload.findViewById(R.id.FileKanriUploadBtnFlashAirDlg).performClick();
		// This uses the same two-queue handling as pick; it is written out here because the test
		// needs the request's extras.
		Intent asked = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).getNextStartedActivity();
		assertEquals("jp.co.dradelor.gweb.flashair", asked.getComponent().getPackageName());
		// FlashAir アプリがカードの写真を WorkPath に落として RESULT_OK で戻る
		File work = new File(asked.getStringExtra("WorkPath"));
		work.mkdirs();
		Files.write(new File(work, "IMG_0001.JPG").toPath(), new byte[] { 9 });
		// The result Intent is empty, so the screen must build the zip from WorkPath and not from
		// result extras.
		shadowOf(upload).receiveResult(asked, Activity.RESULT_OK, new Intent());
		// Lets the zip step finish before the field is read.
		AppStart.settle(5000);
		String zip = ((EditText) upload.findViewById(R.id.FileKanriUploadEditFlashAir)).getText().toString();
		// For this mode, the name shown in the edit field is also the name the success message
		// reports.
		send(upload, zip);

		assertTrue(zip, zip.matches("flashair\\d{14}\\.zip"));
		assertEquals(zip, stored(1).getName());
		// Only the one photo is zipped, stored at the top level of the archive.
		assertEquals("[IMG_0001.JPG]", entries(stored(1)).toString());
	}

	@Test
	public void refused_emptyPathAndFolderWithoutFiles() throws Exception {
		new File(mCard, "空").mkdirs();
		Activity upload = FilesFlow.click(mFileKanri, R.id.btnFileKanriUpload);

		// With nothing chosen, pressing send shows the file error directly, with no confirmation
		// dialog.
		upload.findViewById(R.id.FileKanriUploadBtnSend).performClick();
		assertEquals(upload.getString(R.string.file_kanri_upload_message_input_error_file1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		upload.findViewById(R.id.FileKanriUploadRdoFileTypeFolder).performClick();
		// Picks a folder that exists but holds no files.
		pick(upload, R.id.FileKanriUploadBtnFolderDlg, Activity.RESULT_OK, FolderDocumentsProvider.pickedTree("空"));
		upload.findViewById(R.id.FileKanriUploadBtnSend).performClick();
		assertEquals(upload.getString(R.string.file_kanri_upload_message_input_error_folder3),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// File.list returns null when the directory does not exist, so this proves the server
		// never created a files folder and nothing was uploaded.
		assertEquals(null, new File(mServerData, "files").list());
	}
}
