package jp.co.dradelor.gweb.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.HashMap;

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
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.StandInServer;

/**
 * 通信の異常系: 呼び出し側が判定する結果コード
 */
@RunWith(RobolectricTestRunner.class)
public class InternetAccessTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private DataSystem mDataSystem;

	@Before
	public void setUp() throws Exception {
		// Used only as the Context for the server setup and settings.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mServer = ServerTestSupport.start(activity, mTemp.newFolder("server"));
		mDataSystem = DataSystemAccess.loadSystemSettings(activity);
	}

	@After
	public void tearDown() {
		// Stops the server so it does not outlive the test.
		mServer.stop();
	}

	@Test
	public void downloadData_emptyFileList_isNoData() throws Exception {
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mode", "dfilekanrilist");
		paraMap.put("unid", "L0001");
		paraMap.put("junid", "J0001");
		paraMap.put("uid", "U1");

		InternetAccess ia = new InternetAccess(mDataSystem, true);
		// No data is returned, and the reason is left in the result code.
		assertNull(ia.downloadData("", paraMap));
		assertEquals(-2, ia.getDownResultCode());
	}

	@Test
	public void upload_rejectedCredentials_isHttpError() throws Exception {
		// The zip's content is arbitrary; its MD5 goes in the "hash" parameter.
		File zip = ServerTestSupport.write(new File(mDataSystem.getSendWorkPath(), "send.zip"), "データ");
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mode", "udobserve");
		paraMap.put("hash", ComputeHash.ComputeFileHashMD5(zip.getPath()));
		paraMap.put("dkey", "20240401120000");
		// Only the password changes, so the -3 follows from rejected credentials.
		mDataSystem.setServerPassword("wrong");

		InternetAccess ia = new InternetAccess(mDataSystem, true);
		assertEquals("0", ia.uploadDownloadFile(zip.getPath(), "CheckError.zip", paraMap, true));
		assertEquals(-3, ia.getDownResultCode());
		// The same instance's plain upload yields null for the same rejection.
		assertNull(ia.uploadFile(zip.getPath(), paraMap, true));
	}
}
