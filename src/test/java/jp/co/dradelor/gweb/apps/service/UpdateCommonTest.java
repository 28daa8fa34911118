package jp.co.dradelor.gweb.apps.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.ServerTestSupport;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.StandInServer;

/**
 * プログラム更新確認と取得（代替サーバー）
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCommonTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Activity mActivity;
	private StandInServer mServer;
	private File mProgram;
	private DataSystem mDataSystem;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		File data = mTemp.newFolder("server");
		mServer = ServerTestSupport.start(mActivity, data);
		// Versions are folders under program/<package>, each holding GWebPicture.apk.
		mProgram = new File(data, "program/" + mActivity.getPackageName());
		mDataSystem = DataSystemAccess.loadSystemSettings(mActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void newerProgram_isReportedAndDownloaded() throws Exception {
		File apk = ServerTestSupport.write(new File(mProgram, "2.0/GWebPicture.apk"), "新しいプログラム");
		ServerTestSupport.write(new File(mProgram, "0.9/GWebPicture.apk"), "古いプログラム");

		// With an empty hash the result is "1". With the MD5 of the 2.0 file, meaning a local copy
		// equal to the newest, the result is "2".
		assertEquals("1", UpdateCommon.checkIfExistUpdate(mDataSystem, mActivity.getPackageName(), ""));
		assertEquals("2", UpdateCommon.checkIfExistUpdate(mDataSystem, mActivity.getPackageName(),
				ComputeHash.ComputeFileHashMD5(apk.getPath())));

		// The download must return a path named GWebPicture.apk whose bytes equal the 2.0 file,
		// not the 0.9 one.
		String path = UpdateCommon.getLastestApk(mActivity, mDataSystem);
		assertEquals("GWebPicture.apk", new File(path).getName());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void noNewerProgram_isNoUpdate() throws Exception {
		// Only a folder named after the installed assembly version is served, so nothing newer is
		// available.
		ServerTestSupport.write(new File(mProgram, mDataSystem.getAssemblyVersion() + "/GWebPicture.apk"), "同じ版");

		assertEquals(UpdateCommon.CHECK_RESULT_HAVE_NO_UPDATE0,
				UpdateCommon.checkIfExistUpdate(mDataSystem, mActivity.getPackageName(), ""));
		// With no update, the download call returns the string "0" instead of a path.
		assertEquals("0", UpdateCommon.getLastestApk(mActivity, mDataSystem));
	}
}
