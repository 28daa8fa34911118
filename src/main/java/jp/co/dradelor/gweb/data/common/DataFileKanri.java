/*
 * Holds one row of the server file list as six strings taken by position from a line that has
 * already been split. The fields are set once in the constructor and are only read afterwards.
 * toString returns the data-file value, so a list adapter shows that value for each row.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * ファイル管理情報（サーバのファイル一覧の1行：UNIQUE_ID,USERID,MAKE_KBN,CLIENT_NO,SEQNO,DATA_FILE）
 */
public class DataFileKanri implements Serializable {

	private static final long serialVersionUID = 1L;

	//ファイル管理情報
	private String	mUNIQUE_ID;					//< ユニークID
	private String	mUSERID;					//< ユーザID
	private String	mMAKE_KBN;					//< 申請区分コード
	private String	mCLIENT_NO;					//< 顧客番号
	private String	mSEQNO;						//< 申請番号
	private String	mDATA_FILE;					//< データファイル

	/**
	 * コンストラクタ
	 * @param pItems ユニークID, ユーザID, 申請区分コード, 顧客番号, 申請番号, データファイル の順（足りない項目は""）
	 */
	public DataFileKanri(String[] pItems) {
		// Every field is guarded by a length check. A three-element array fills the unique id,
		// user id and make code, and leaves customer number, sequence number and data file as
		// empty strings. Elements past the sixth are ignored.
		mUNIQUE_ID = pItems.length > 0 ? pItems[0] : "";
		mUSERID = pItems.length > 1 ? pItems[1] : "";
		mMAKE_KBN = pItems.length > 2 ? pItems[2] : "";
		mCLIENT_NO = pItems.length > 3 ? pItems[3] : "";
		mSEQNO = pItems.length > 4 ? pItems[4] : "";
		mDATA_FILE = pItems.length > 5 ? pItems[5] : "";
	}

	/**
	 * リスト表示文字列（データファイル名）
	 */
	@Override
	public String toString() {
		return mDATA_FILE;
	}

	/** GET:ユニークID */
	public String getUNIQUE_ID() { return mUNIQUE_ID; }
	/** GET:ユーザID */
	public String getUSERID() { return mUSERID; }
	/** GET:申請区分コード */
	public String getMAKE_KBN() { return mMAKE_KBN; }
	/** GET:顧客番号 */
	public String getCLIENT_NO() { return mCLIENT_NO; }
	/** GET:申請番号 */
	public String getSEQNO() { return mSEQNO; }
	/** GET:データファイル */
	public String getDATA_FILE() { return mDATA_FILE; }
}
