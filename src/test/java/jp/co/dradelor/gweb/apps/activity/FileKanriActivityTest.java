/*
 * Tests the file-management screen reached from the project info screen. It covers local files in
 * the project's DownLoad folder being listed, opened and deleted, server files being downloaded,
 * an empty server list, and a project not yet saved. Every test starts the server itself before
 * FilesFlow.openInfo, because tearDown stops it without a check. FilesFlow.sInfo holds the project
 * that openInfo created, and both the DownLoad path and the server paths come from it.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * ファイル管理: 工事情報画面の「ファイル管理」から。手元のファイルの表示・削除、サーバーのファイルのダウンロード
 */
@RunWith(RobolectricTestRunner.class)
public class FileKanriActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The server must be running before the info screen is opened.
	 */
	private Activity openFileKanri() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		Activity info = FilesFlow.openInfo(mServerData);
		return FilesFlow.click(info, R.id.InfoBtnFileKanri);
	}

	private File downLoadDir() {
		// Only valid after FilesFlow.openInfo has set sInfo.
		return new File(FilesFlow.sInfo.getDATA_PATH(), "DownLoad");
	}

	@Test
	public void localFiles_openInViewerThenDeleteAfterConfirm() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		Activity info = FilesFlow.openInfo(mServerData);
		// Files are written before the screen opens so that its list includes them.
		downLoadDir().mkdirs();
		Files.write(new File(downLoadDir(), "a.pdf").toPath(), new byte[] { 1 });
		Files.write(new File(downLoadDir(), "b.txt").toPath(), new byte[] { 2 });
		Activity screen = FilesFlow.click(info, R.id.InfoBtnFileKanri);
		assertTrue(screen instanceof FileKanriActivity);

		ListView list = (ListView) screen.findViewById(R.id.lstFileKanriLocalList);
		assertEquals(2, list.getAdapter().getCount());
		// 名前の降順
		assertEquals("b.txt", list.getAdapter().getItem(0));
		// With names in descending order, row 1 is a.pdf.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.BtnFileKanriDisp).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The MIME type comes from the .pdf extension.
		assertEquals("application/pdf", viewer.getType());
		assertEquals(new File(downLoadDir(), "a.pdf").getAbsolutePath(), viewer.getData().getPath());

		// A fresh view for row 1 is taken so the delete button is bound to a.pdf.
		list.getAdapter().getView(1, null, list).findViewById(R.id.BtnFileKanriDel).performClick();
		FilesFlow.yes();
		assertFalse(new File(downLoadDir(), "a.pdf").exists());
		// The adapter drops the row after the confirmed delete.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void download_checkedServerFileLandsInDownLoadFolder() throws Exception {
		Activity screen = openFileKanri();
		// The server serves files from files/<unique id>/1_1.
		File stored = new File(mServerData, "files/" + FilesFlow.sInfo.getUNIQUE_ID() + "/1_1/図面.txt");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), "平面図".getBytes(StandardCharsets.UTF_8));

		Activity download = FilesFlow.click(screen, R.id.btnFileKanriDownLoad);
		assertTrue(download instanceof FileKanriDownLoadActivity);
		ListView list = (ListView) download.findViewById(R.id.FileKanriDownLoadListViewMain);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(AppStart.describe(download).contains("図面.txt"));

		// Downloading the checked files returns to the file-management screen.
		Activity back = FilesFlow.click(download, R.id.FileKanriDownLoadBtnDownLoad);
		assertTrue(back instanceof FileKanriActivity);
		assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(new File(downLoadDir(), "図面.txt").toPath()));
		// The downloaded file shows up in the local list right away.
		assertEquals(1, ((ListView) back.findViewById(R.id.lstFileKanriLocalList)).getAdapter().getCount());
	}

	@Test
	public void download_emptyServerListStaysWithNoDataToast() throws Exception {
		Activity screen = openFileKanri();

		Activity after = FilesFlow.click(screen, R.id.btnFileKanriDownLoad);

		// The same instance means no new screen was started.
		assertTrue(after == screen);
		assertEquals(screen.getString(R.string.file_kanri_toast_download_nodata), ShadowToast.getTextOfLatestToast());
	}

	/** 保存前の工事（データフォルダ無し）: 使えないボタンの処理はメニューからも始まらない */
	@Test
	public void unsavedProject_menuStartsNoUpload() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		// No project is created here; the new-project screen is opened from the main list and
		// never saved.
		AppStart.behindLicence(mServerData);
		Activity info = FilesFlow.click(AppStart.launch(), R.id.MainListBtnNew);
		((android.widget.EditText) info.findViewById(R.id.InfoEditBukkenNo)).setText("K-300");
		((android.widget.EditText) info.findViewById(R.id.InfoEditBukkenNm)).setText("港湾工事");
		Activity screen = FilesFlow.click(info, R.id.InfoBtnFileKanri);
		// The upload button is disabled when the project has no data folder.
		assertFalse(screen.findViewById(R.id.btnFileKanriUpload).isEnabled());

		// The test expects the menu item with id Menu.FIRST + 2 to start no activity either.
		shadowOf(screen).clickMenuItem(android.view.Menu.FIRST + 2);

		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
