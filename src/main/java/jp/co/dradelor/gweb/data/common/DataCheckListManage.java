/*
 * Holds one row of the checklist list as four strings taken by position from a line that has
 * already been split. The fields are set once in the constructor and are only read afterwards.
 * toString returns the checklist name, so a spinner or list adapter holding these objects shows
 * that name.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * チェックリスト管理情報
 * （CHECKLIST.LIST の1行：USERID,USERNAME,CHECKLIST_ID,CHECKLIST_NAME,DISPNAME,）
 */
public class DataCheckListManage implements Serializable {

	private static final long serialVersionUID = 1L;

	//チェックリスト管理情報
	private String	mUSERID;					//< ユーザID
	private String	mUSERNAME;					//< ユーザ名
	private String	mCHECKLIST_ID;				//< チェックリストID
	private String	mCHECKLIST_NAME;			//< チェックリスト名称

	/**
	 * コンストラクタ
	 * @param pItems ユーザID, ユーザ名, チェックリストID, チェックリスト名称 の順（足りない項目は""、以降の項目は使わない）
	 */
	public DataCheckListManage(String[] pItems) {
		// Each index is guarded by a length check, so a short array never throws. A two-element
		// array sets the user id and name and leaves the checklist id and name as empty strings. A
		// null array throws NullPointerException on length.
		mUSERID = pItems.length > 0 ? pItems[0] : "";
		mUSERNAME = pItems.length > 1 ? pItems[1] : "";
		mCHECKLIST_ID = pItems.length > 2 ? pItems[2] : "";
		mCHECKLIST_NAME = pItems.length > 3 ? pItems[3] : "";
	}

	/**
	 * スピナー表示文字列
	 */
	@Override
	public String toString() {
		return mCHECKLIST_NAME;
	}

	/** GET:ユーザID */
	public String getUSERID() { return mUSERID; }
	/** GET:ユーザ名 */
	public String getUSERNAME() { return mUSERNAME; }
	/** GET:チェックリストID */
	public String getCHECKLIST_ID() { return mCHECKLIST_ID; }
	/** GET:チェックリスト名称 */
	public String getCHECKLIST_NAME() { return mCHECKLIST_NAME; }
}
