/*
 * Represents one DataList element of the checklist XML: a choice made of a list id (Kbn), a code
 * and a display name, all strings that default to empty. The constructor points DataXmlBase at the
 * getm/setm accessors.
 */
package jp.co.dradelor.gweb.data.dedicated;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * チェックリストXMLのDataList要素（プルダウンの選択肢1件：区分、コード、名称）
 */
public class DataCheckListDataList extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** DataListノード名 */
	public static final String XmlElementName = "DataList";

	/** 出力するタグの名前（getm + 名前 のGETメソッドを持つこと） */
	private final String[] PROPERTY_NAMES = {
		"Kbn",
		"Code",
		"Name"
	};

	/** 区分（リストID） */
	private String mKbn = "";

	/** コード */
	private String mCode = "";

	/** 名称 */
	private String mName = "";

	/**
	 * コンストラクタ
	 */
	public DataCheckListDataList() {
		super();
		// 継承元であるDataXmlBaseのメソッドの接頭文字を設定
		this.mgetMethodProfix = "getm";
		this.msetMethodProfix = "setm";
	}

	/**
	 * XML生成
	 */
	@Override
	public String toXmlString() {
		// Writes Kbn, Code and Name in that order. Entries sharing a Kbn form one option list; in
		// the test XML, two K1 entries with codes 01 and 02 supply the choices for the item whose
		// DataList is K1.
		return super.toXmlString(XmlElementName, PROPERTY_NAMES);
	}

	/** GET:区分 */
	public String getmKbn() { return mKbn; }
	/** SET:区分 */
	public void setmKbn(String pKbn) { this.mKbn = pKbn; }
	/** GET:コード */
	public String getmCode() { return mCode; }
	/** SET:コード */
	public void setmCode(String pCode) { this.mCode = pCode; }
	/** GET:名称 */
	public String getmName() { return mName; }
	/** SET:名称 */
	public void setmName(String pName) { this.mName = pName; }
}
