package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;

/**
 * チェックリストのプルダウン項目（コードと名称）
 */
public class DataCheckListSpinnerItem implements Serializable {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** コード */
	private String mCode;

	/** 名称 */
	private String mName;

	/**
	 * コンストラクタ
	 * @param pCode コード
	 * @param pName 名称
	 */
	public DataCheckListSpinnerItem(String pCode, String pName) {
		mCode = pCode;
		mName = pName;
	}

	/**
	 * スピナー表示文字列（名称）
	 */
	@Override
	public String toString() {
		return mName;
	}

	/** GET:コード */
	public String getCode() { return mCode; }
	/** GET:名称 */
	public String getName() { return mName; }
}
