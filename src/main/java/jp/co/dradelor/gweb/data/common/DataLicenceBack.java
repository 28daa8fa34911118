/*
 * Holds one user record as four strings (user ID, TANTO code, TANTO name and SYOZOKU code) in a
 * Serializable bean. It can be built empty, from four separate values, or from a string array read
 * by position. toString returns only the TANTO name, so any list or widget that renders these
 * objects through toString shows the name.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

public class DataLicenceBack implements Serializable  {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** ユーザID */
	private String		mUSERID;
	
	/** 担当者コード */
	private String		mTANTO_CD;

	/** 担当者名 */
	private String		mTANTO_NM;
	
	/** 所属コード */
	private String		mSYOZOKU_CD;

	/**
	 * コンストラクタ
	 */
	public DataLicenceBack() {

		// Every field starts as an empty string, so getters and toString return non-null values
		// until a setter stores null.
		this.mUSERID = "";
		this.mTANTO_CD = "";
		this.mTANTO_NM = "";
		this.mSYOZOKU_CD = "";
	}

	/**
	 * コンストラクタ
	 */
	public DataLicenceBack( String USERID, String TANTO_CD, String TANTO_NM, String SYOZOKU_CD ) {

		// Values are stored as given, and a null argument stays null.
		this.mUSERID = USERID;
		this.mTANTO_CD = TANTO_CD;
		this.mTANTO_NM = TANTO_NM;
		this.mSYOZOKU_CD = SYOZOKU_CD;
	}

	/**
	 * コンストラクタ
	 */
	public DataLicenceBack( String[] InText ) {

		// Elements map by position: index 0 to user ID, 1 to TANTO code, 2 to TANTO name and 3 to
		// SYOZOKU code. Missing trailing elements become empty strings, so {"u1","T01"} leaves the
		// name and SYOZOKU code empty. Elements past index 3 are ignored, and a null array throws
		// NullPointerException.
		this.mUSERID = ( InText.length > 0 ? InText[0] : "" );
		this.mTANTO_CD = ( InText.length > 1 ? InText[1] : "" );
		this.mTANTO_NM = ( InText.length > 2 ? InText[2] : "" );
		this.mSYOZOKU_CD = ( InText.length > 3 ? InText[3] : "" );

	}


	/**
	 * スピナー表示文字列をセットする
	 * @return	スピナー表示文字列
	 */
	public	String	toString() {

		// The result can be null if null was passed to the four-argument constructor or to
		// setTANTO_NM.
		return this.mTANTO_NM;
	}


	/**
	 * GET:USERID
	 * @return
	 */
	public String getUSERID() {
		return mUSERID;
	}

	/**
	 * SET:USERID
	 * @param pUSERID
	 */
	public void setUSERID(String pUSERID) {
		this.mUSERID = pUSERID;
	}

	
	/**
	 * GET:TANTO_CD
	 * @return
	 */
	public String getTANTO_CD() {
		return mTANTO_CD;
	}

	/**
	 * SET:TANTO_CD
	 * @param pTANTO_CD
	 */
	public void setTANTO_CD(String pTANTO_CD) {
		this.mTANTO_CD = pTANTO_CD;
	}
	
	/**
	 * GET:TANTO_NM
	 * @return
	 */
	public String getTANTO_NM() {
		return mTANTO_NM;
	}

	/**
	 * SET:TANTO_NM
	 * @param pTANTO_NM
	 */
	public void setTANTO_NM(String pTANTO_NM) {
		this.mTANTO_NM = pTANTO_NM;
	}

	/**
	 * GET:SYOZOKU_CD
	 * @return
	 */
	public String getSYOZOKU_CD() {
		return mSYOZOKU_CD;
	}

	/**
	 * SET:SYOZOKU_CD
	 * @param pSYOZOKU_CD
	 */
	public void setSYOZOKU_CD(String pSYOZOKU_CD) {
		this.mSYOZOKU_CD = pSYOZOKU_CD;
	}

}
