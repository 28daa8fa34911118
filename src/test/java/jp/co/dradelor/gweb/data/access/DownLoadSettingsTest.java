package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Environment;
import jp.co.dradelor.gweb.common.net.ServerTestSupport;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.StandInServer;

/**
 * 起動時の設定ファイル群ダウンロード（代替サーバー）
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadSettingsTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Activity mActivity;
	private StandInServer mServer;
	private File mBase;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		File data = mTemp.newFolder("server");
		// ServerTestSupport.start serves the temp "server" folder; its settings subfolder is what
		// UpdateSettings downloads from.
		mServer = ServerTestSupport.start(mActivity, data);
		mBase = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE");

		File settings = new File(data, "settings");
		// Rows are comma separated and end in CRLF. IMAGESET.LIST, BLACKBOARD.LIST and
		// CHECKLIST.LIST name IS1, BB1 and CL1, each with its own file in a subfolder; the U1 rows
		// match the user in the licence line written by the tests.
		ServerTestSupport.write(new File(settings, "SYOZOKU.LIST"), "100,本社\r\n200,支店\r\n");
		ServerTestSupport.write(new File(settings, "IMAGESET.LIST"), "U1,利用者,IS1,基本セット\r\n");
		ServerTestSupport.write(new File(settings, "ImageSet/ImageSetIS1.LIST"), "1,全景\r\n");
		ServerTestSupport.write(new File(settings, "BLACKBOARD.LIST"), "BB1,標準黒板\r\n");
		ServerTestSupport.write(new File(settings, "BlackBoard/BB1.xml"), "<BlackBoard/>");
		ServerTestSupport.write(new File(settings, "CHECKLIST.LIST"), "U1,利用者,CL1,検査表,検査表,\r\n");
		ServerTestSupport.write(new File(settings, "CheckList/CheckListCL1.xml"), "<LocationCheck/>");
		// 前回取得より前に更新されたことにする
		for (File f : mTemp.getRoot().listFiles()) {
			touchOld(f);
		}
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void updateSettings_withLicence_writesSettingLists() throws Exception {
		// The licence is written before loadSystemSettings, so ds is loaded with user U1 in place.
		ServerTestSupport.write(new File(mBase, "GWLicenseP.id"), "U1,利用者,100,本社,顧客\r\n");
		DataSystem ds = DataSystemAccess.loadSystemSettings(mActivity);

		assertEquals(2, new DownLoadSettings().UpdateSettings(ds));

		File settings = new File(mBase, "Settings");
		for (String name : new String[] { "SYOZOKU.LIST", "IMAGESET.LIST", "ImageSet/ImageSetIS1.LIST",
				"BLACKBOARD.LIST", "BlackBoard/BB1.xml", "CHECKLIST.LIST", "CheckList/CheckListCL1.xml" }) {
			assertTrue(name, new File(settings, name).isFile());
		}
		DataSystem reloaded = DataSystemAccess.loadSystemSettings(mActivity);
		// Index 1 holds the second downloaded row (200, 支店); for the check list, index 1 rather
		// than 0 holds the downloaded CL1 row.
		assertEquals("支店", reloaded.getListSyozokuManage().get(1).getSYOZOKUNAME());
		assertEquals("CL1", reloaded.getListCheckListManage().get(1).getCHECKLIST_ID());
		// 前回取得日時以降の更新なし
		assertEquals(0, new DownLoadSettings().UpdateSettings(reloaded));
	}

	@Test
	public void updateSettings_withoutLicence_writesNothing() throws Exception {
		DataSystem ds = DataSystemAccess.loadSystemSettings(mActivity);

		assertEquals(-1, new DownLoadSettings().UpdateSettings(ds));

		// Without a licence, not even a licence file is created, and no settings list is written.
		assertFalse(new File(mBase, "GWLicenseP.id").exists());
		assertFalse(new File(mBase, "Settings/SYOZOKU.LIST").exists());
		assertFalse(new File(mBase, "Settings/IMAGESET.LIST").exists());
		assertFalse(new File(mBase, "Settings/CHECKLIST.LIST").exists());
	}

	@Test
	public void updateSettings_userChanged_serverHasNoSettings_reportsUpdate() throws Exception {
		ServerTestSupport.write(new File(mBase, "GWLicenseP.id"), "U1,利用者,100,本社,顧客\r\n");
		DataSystem ds = DataSystemAccess.loadSystemSettings(mActivity);
		// 端末のライセンスが別の利用者に替わった。サーバーにはその利用者向けの設定がない
		ServerTestSupport.write(new File(mBase, "GWLicenseP.id"), "U2,別利用者,200,支店,顧客\r\n");
		FileAccess.deleteFile(new File(mTemp.getRoot(), "server/settings"));

		assertEquals(1, new DownLoadSettings().UpdateSettings(ds));
	}

	/**
	 * Recurses into children before setting the folder's own time; 3600 * 1000L is one hour in
	 * milliseconds, computed as long.
	 */
	private static void touchOld(File pFile) {
		File[] children = pFile.listFiles();
		if (children != null) {
			for (File c : children) {
				touchOld(c);
			}
		}
		pFile.setLastModified(System.currentTimeMillis() - 3600 * 1000L);
	}
}
