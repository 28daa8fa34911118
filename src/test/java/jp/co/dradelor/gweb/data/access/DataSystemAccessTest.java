/*
 * Checks DataSystemAccess.loadSystemSettings on Robolectric external storage. It checks the folder
 * tree made under GWEB/PICTURE, and that GWEB.Setting is stored encrypted yet round-trips a change
 * through UpdateSystemData. When that file cannot be decrypted, the settings are rebuilt and
 * rewritten.
 */
package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.os.Environment;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 設定の読み込み: フォルダ構成と暗号化された GWEB.Setting
 */
@RunWith(RobolectricTestRunner.class)
public class DataSystemAccessTest {

	private Activity mActivity;

	@Before
	public void setUp() {
		// Marks external storage as mounted before the activity is built, so the code under test
		// sees usable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void loadSystemSettings_makesTreeAndKeepsSettingsEncrypted() throws Exception {
		DataSystem ds = DataSystemAccess.loadSystemSettings(mActivity);
		assertNotNull(ds);

		File base = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE");
		for (String dir : new String[] { "Data", "Error", "Crash", "Trash", "Work/Image", "Work/Send", "Work/Sign",
				"Work/Log", "Settings/ImageSet", "Settings/CheckList", "Settings/BlackBoard" }) {
			assertTrue(dir, new File(base, dir).isDirectory());
		}
		// BASEPATH is the Data folder with a trailing separator, so callers can append names to it
		// directly.
		assertEquals(new File(base, "Data").getPath() + File.separator, ds.getBASEPATH());
		File setting = new File(base, "GWEB.Setting");
		assertTrue(setting.isFile());
		// ISO_8859_1 maps every byte to one character, so arbitrary encrypted bytes decode without
		// error; the check is only that the plain text SETTING does not appear.
		String raw = new String(Files.readAllBytes(setting.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse("暗号化されていない", raw.contains("SETTING"));

		// TRASH_DATE 7 must survive a save and a fresh load.
		ds.setTRASH_DATE(7);
		assertTrue(DataSystemAccess.UpdateSystemData(ds));
		assertEquals(7, DataSystemAccess.loadSystemSettings(mActivity).getTRASH_DATE());
	}

	@Test
	public void loadSystemSettings_rebuildsUndecryptableSettings() throws Exception {
		DataSystem ds = DataSystemAccess.loadSystemSettings(mActivity);
		ds.setTRASH_DATE(7);
		DataSystemAccess.UpdateSystemData(ds);

		File setting = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE/GWEB.Setting");
		// Overwrites the encrypted file with six ASCII bytes that cannot be decrypted.
		Files.write(setting.toPath(), "broken".getBytes(StandardCharsets.US_ASCII));

		DataSystem rebuilt = DataSystemAccess.loadSystemSettings(mActivity);
		// The rebuilt settings carry TRASH_DATE 15 instead of the saved 7. The file is rewritten
		// to more than six bytes, and a second load still gives 15.
		assertEquals(15, rebuilt.getTRASH_DATE());
		assertTrue(setting.length() > "broken".length());
		assertEquals(15, DataSystemAccess.loadSystemSettings(mActivity).getTRASH_DATE());
	}
}
