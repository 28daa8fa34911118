/*
 * Holds the single Version value of a CheckVersion element as a string. It writes that value back
 * through DataXmlBase using the getm/setm accessor prefixes set in the constructor.
 */
package jp.co.dradelor.gweb.data.dedicated;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * チェックリストXMLのCheckVersion要素（読み込んだまま書き戻す）
 */
public class DataCheckListCheckVersion extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** CheckVersionノード名 */
	public static final String XmlElementName = "CheckVersion";

	/** 出力するタグの名前（getm + 名前 のGETメソッドを持つこと） */
	private final String[] PROPERTY_NAMES = {
		"Version"
	};

	/** バージョン */
	private String mVersion = "";

	/**
	 * コンストラクタ
	 */
	public DataCheckListCheckVersion() {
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
		// Writes a CheckVersion element whose only child is Version, the one name in
		// PROPERTY_NAMES.
		return super.toXmlString(XmlElementName, PROPERTY_NAMES);
	}

	/** GET:バージョン */
	public String getmVersion() { return mVersion; }
	/** SET:バージョン */
	public void setmVersion(String pVersion) { this.mVersion = pVersion; }
}
