package jp.co.dradelor.gweb.data.common;

import java.io.File;

/**
 * 一括アップロード対象ファイルの情報
 */
public class DataFileList {

	/** ファイル */
	public File FileObj;

	/** ファイル名 */
	public String FileName;

	/** 更新日時（yyyy/MM/dd HH:mm:ss） */
	public String TimeStamp;

	/**
	 * コンストラクタ
	 * @param pFileObj ファイル
	 * @param pFileName ファイル名
	 * @param pTimeStamp 更新日時
	 */
	public DataFileList(File pFileObj, String pFileName, String pTimeStamp) {
		FileObj = pFileObj;
		FileName = pFileName;
		TimeStamp = pTimeStamp;
	}
}
