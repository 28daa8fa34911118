package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * 所属管理情報（SYOZOKU.LIST の1行：SYOZOKUID,SYOZOKUNAME）
 */
public class DataSyozokuManage implements Serializable {

	private static final long serialVersionUID = 1L;

	//所属管理情報
	private String	mUSERID;					//< ユーザID
	private String	mSYOZOKUID;					//< 所属ID
	private String	mSYOZOKUNAME;				//< 所属名称

	/**
	 * コンストラクタ
	 * @param pItems 所属ID, 所属名称 の順（足りない項目は""）
	 * @param pUserId ユーザID
	 */
	public DataSyozokuManage(String[] pItems, String pUserId) {
		mUSERID = pUserId;
		mSYOZOKUID = pItems.length > 0 ? pItems[0] : "";
		mSYOZOKUNAME = pItems.length > 1 ? pItems[1] : "";
	}

	/** GET:所属ID */
	public String getSYOZOKUID() { return mSYOZOKUID; }
	/** GET:所属名称 */
	public String getSYOZOKUNAME() { return mSYOZOKUNAME; }
}
