/*
 * Checks LicenceDataAccess.getLicence on one file in three states: missing, empty, and holding one
 * Shift_JIS CSV line. For that line, the five comma fields must come back through the user,
 * section and client getters in file order.
 */
package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradelor.gweb.data.common.DataLicence;
import jp.co.dradelor.gweb.data.common.DataSystem;

@RunWith(RobolectricTestRunner.class)
public class LicenceDataAccessTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void getLicenceReadsFirstLineOrGivesNull() throws Exception {
		DataSystem ds = new DataSystem();
		File file = new File(mTemp.getRoot(), "GWLicenseP.id");
		ds.setLicenseFile(file.getPath());
		assertNull(LicenceDataAccess.getLicence(ds));	// ファイル無し

		file.createNewFile();
		assertNull(LicenceDataAccess.getLicence(ds));	// 空ファイル

		FileOutputStream fos = new FileOutputStream(file);
		// The line is written in Shift_JIS and ends with CRLF, so the reader must decode that
		// charset and must not leave the line ending in the last field. The five fields are joined
		// with | so one assertion compares them all.
		fos.write("U001,山田太郎,S01,本社,顧客A\r\n".getBytes("Shift_JIS"));
		fos.close();
		DataLicence licence = LicenceDataAccess.getLicence(ds);
		assertEquals("U001|山田太郎|S01|本社|顧客A", licence.getUSERID() + "|" + licence.getUSERNAME() + "|"
				+ licence.getSYOZOKU_CD() + "|" + licence.getSYOZOKU_NM() + "|" + licence.getCLIENT_NM());
	}
}
