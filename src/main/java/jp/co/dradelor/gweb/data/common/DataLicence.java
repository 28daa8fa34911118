/*
 * Turns one licence line, already split into strings, into five fields read by position. Nothing
 * changes the fields after construction, and the class implements Serializable.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * ライセンス情報（GWLicenseP.id の1行：USERID,USERNAME,SYOZOKU_CD,SYOZOKU_NM,CLIENT_NM）
 */
public class DataLicence implements Serializable {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** ユーザID */
	private String		mUSERID;

	/** ユーザ名 */
	private String		mUSERNAME;

	/** 所属コード */
	private String		mSYOZOKU_CD;

	/** 所属名 */
	private String		mSYOZOKU_NM;

	/** 顧客名 */
	private String		mCLIENT_NM;

	/**
	 * コンストラクタ
	 * @param InText ユーザID, ユーザ名, 所属コード, 所属名, 顧客名 の順（足りない項目は""）
	 */
	public DataLicence( String[] InText ) {

		// Missing trailing items become empty strings rather than null. For example, a length-2
		// array yields a user id and user name, with empty affiliation code, affiliation name and
		// client name.
		this.mUSERID = ( InText.length > 0 ? InText[0] : "" );
		this.mUSERNAME = ( InText.length > 1 ? InText[1] : "" );
		this.mSYOZOKU_CD = ( InText.length > 2 ? InText[2] : "" );
		this.mSYOZOKU_NM = ( InText.length > 3 ? InText[3] : "" );
		this.mCLIENT_NM = ( InText.length > 4 ? InText[4] : "" );
	}

	/** GET:ユーザID */
	public String getUSERID() { return mUSERID; }
	/** GET:ユーザ名 */
	public String getUSERNAME() { return mUSERNAME; }
	/** GET:所属コード */
	public String getSYOZOKU_CD() { return mSYOZOKU_CD; }
	/** GET:所属名 */
	public String getSYOZOKU_NM() { return mSYOZOKU_NM; }
	/** GET:顧客名 */
	public String getCLIENT_NM() { return mCLIENT_NM; }
}
