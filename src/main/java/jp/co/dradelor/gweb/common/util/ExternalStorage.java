/*
 * Both methods return the external storage root with a trailing separator. The overload that takes
 * a model ignores its argument and delegates to the other.
 */
package jp.co.dradelor.gweb.common.util;

import java.io.File;

import android.os.Environment;

/**
 * 外部ストレージのパスを返す
 */
public class ExternalStorage {

	/**
	 * 外部ストレージのルートパス
	 * @return 区切り文字で終わるパス
	 */
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	/**
	 * 機種ごとの外部ストレージのルートパス(機種による違いは無く、どの機種も同じパス)
	 * @param pModel 機種名(android.os.Build.MODEL)
	 * @return 区切り文字で終わるパス
	 */
	public static String getExternalStorageDirectory(String pModel) {
		return getExternalStorageDirectory();
	}
}
