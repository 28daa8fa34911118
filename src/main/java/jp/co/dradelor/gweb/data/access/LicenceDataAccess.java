/*
 * Loads licence data from the licence file named in DataSystem and builds a DataLicence from its
 * first line. A missing file, an empty file or any exception gives null.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataLicence;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * ライセンスファイル読み込み
 */
public class LicenceDataAccess {

	/**
	 * ライセンス情報の取得
	 * ライセンスファイル（Shift_JIS、1行目：USERID,USERNAME,SYOZOKU_CD,SYOZOKU_NM,CLIENT_NM）を読み込む
	 * @param pDataSystem システム情報
	 * @return ライセンス情報（ファイルが無い、読めない場合はnull）
	 */
	public static DataLicence getLicence(DataSystem pDataSystem) {

		try {
			String licenseFile = pDataSystem.getLicenseFile();
			// A null name, or a path that is not a plain file, returns null before anything is
			// read.
			if (licenseFile == null || !new File(licenseFile).isFile()) {
				return null;
			}

			List<String[]> listLicence = DataSystemAccess.readSettingFile(licenseFile);
			if (listLicence.size() <= 0) {
				return null;
			}

			// Only the first line's columns are passed on; any later lines are ignored.
			return new DataLicence(listLicence.get(0));

		} catch (Exception e) {
			// 読み込めない場合はライセンス無しとする
			e.printStackTrace();
			return null;
		}
	}
}
