package jp.co.dradelor.gweb.data.common;

import android.support.v4.provider.DocumentFile;

/**
 * 一括アップロード対象ファイルの情報（DocumentFile版）
 */
public class DataDocumentFileList {

	/** ファイル */
	public DocumentFile FileObj;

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
	public DataDocumentFileList(DocumentFile pFileObj, String pFileName, String pTimeStamp) {
		FileObj = pFileObj;
		FileName = pFileName;
		TimeStamp = pTimeStamp;
	}
}
