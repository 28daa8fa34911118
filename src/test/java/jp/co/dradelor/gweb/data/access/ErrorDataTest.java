/*
 * Checks ErrorData.SendDataCrash against a server started by ServerTestSupport. Each test sends
 * the same data folder, which holds only a corrupted INFO.DAT. One test runs with the server up,
 * the other with it stopped. Each checks the return code and whether a zip named after the folder
 * is left under the crash path.
 */
package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import jp.co.dradelor.gweb.common.net.ServerTestSupport;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.StandInServer;

/**
 * 破損データ送信（代替サーバー）
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDataTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mData;
	private DataSystem mDataSystem;
	private String mDataPath;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// mData is the server's data folder, so the upload check reads the received file back from
		// upload/ucrash/<folder name> inside it.
		mData = mTemp.newFolder("server");
		mServer = ServerTestSupport.start(activity, mData);
		mDataSystem = DataSystemAccess.loadSystemSettings(activity);
		// The folder name 20240401120000 is reused as the expected zip name and as the upload
		// subfolder, so all three must change together.
		mDataPath = mDataSystem.getBASEPATH() + "20240401120000";
		ServerTestSupport.write(new File(mDataPath, "INFO.DAT"), "壊れたデータ");
	}

	@Test
	public void sendDataCrash_uploadsAndKeepsZip() throws Exception {
		// The finally stops the server even when the call or the assertion fails. The received
		// file is only read after the server has stopped.
		try {
			assertEquals(0, new ErrorData().SendDataCrash(mDataSystem, mDataPath));
		} finally {
			mServer.stop();
		}
		File zip = new File(mDataSystem.getCRASHPATH(), "20240401120000.zip");
		File[] received = new File(mData, "upload/ucrash/20240401120000").listFiles();
		// Exactly one received file is expected. Its bytes must equal the zip kept on the device,
		// so any change between zip and upload fails the test.
		assertEquals(1, received.length);
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(received[0].toPath()));
	}

	@Test
	public void sendDataCrash_serverDown_returnsErrorAndKeepsNoZip() throws Exception {
		// Stopping the server before the call makes the send fail. The test then expects -1 and no
		// zip left in the crash path.
		mServer.stop();

		assertEquals(-1, new ErrorData().SendDataCrash(mDataSystem, mDataPath));
		assertFalse(new File(mDataSystem.getCRASHPATH(), "20240401120000.zip").exists());
	}
}
