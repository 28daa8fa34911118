/*
 * Models one CheckGroup element of the checklist XML: a page that covers a range of item
 * positions, with a heading, an edit status and quotation settings, all kept as strings. The
 * constructor switches DataXmlBase's accessor prefixes to getm and setm. PROPERTY_NAMES lists
 * which members are written and in what order. toXmlString(String) writes the group with a
 * caller-chosen status while the stored status stays as it was.
 */
package jp.co.dradelor.gweb.data.dedicated;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * チェックリストXMLのCheckGroup要素（ページ単位の項目グループ）
 */
public class DataCheckListCheckGroup extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/** CheckGroupノード名 */
	public static final String XmlElementName = "CheckGroup";

	/** 出力するタグの名前（getm + 名前 のGETメソッドを持つこと） */
	private final String[] PROPERTY_NAMES = {
		"ItemNoFrom",
		"ItemNoTo",
		"Status",
		"GroupNm",
		"Quotatio",
		"QuotatioNm",
		"QuotatioId"
	};

	/** 開始項目番号（CheckListの1から数えた位置） */
	private String mItemNoFrom = "";

	/** 終了項目番号（CheckListの1から数えた位置） */
	private String mItemNoTo = "";

	/** 編集ステータス（0:未編集 1:編集 2:引用編集 11,12:送信済） */
	private String mStatus = "";

	/** グループ名（ページ見出し） */
	private String mGroupNm = "";

	/** 引用区分（0:引用なし、同じ値のグループ間で引用する） */
	private String mQuotatio = "";

	/** 引用元一覧の表示名 */
	private String mQuotatioNm = "";

	/** 引用ID（DataNoの1文字目と置き換える文字） */
	private String mQuotatioId = "";

	/**
	 * コンストラクタ
	 */
	public DataCheckListCheckGroup() {
		super();
		// 継承元であるDataXmlBaseのメソッドの接頭文字を設定
		this.mgetMethodProfix = "getm";
		// Both prefixes must match the accessor names below. For example, the name Status resolves
		// to getmStatus and setmStatus, so renaming an accessor without renaming its
		// PROPERTY_NAMES entry breaks that pairing.
		this.msetMethodProfix = "setm";
	}

	/**
	 * XML生成（ステータスは引数の値で出力する）
	 * @param pStatus 出力するステータス
	 * @return
	 */
	public String toXmlString(String pStatus) {
		// The stored status is saved, pStatus is swapped in only for the serialization call, and
		// then the old value is restored. The returned XML carries pStatus, but later calls to
		// getmStatus still see the previous value, so producing the XML does not mark the group as
		// changed.
		String status = mStatus;
		mStatus = pStatus;
		String xml = super.toXmlString(XmlElementName, PROPERTY_NAMES);
		mStatus = status;
		return xml;
	}

	/** GET:開始項目番号 */
	public String getmItemNoFrom() { return mItemNoFrom; }
	/** SET:開始項目番号 */
	public void setmItemNoFrom(String pItemNoFrom) { this.mItemNoFrom = pItemNoFrom; }
	/** GET:終了項目番号 */
	public String getmItemNoTo() { return mItemNoTo; }
	/** SET:終了項目番号 */
	public void setmItemNoTo(String pItemNoTo) { this.mItemNoTo = pItemNoTo; }
	/** GET:編集ステータス */
	public String getmStatus() { return mStatus; }
	/** SET:編集ステータス */
	public void setmStatus(String pStatus) { this.mStatus = pStatus; }
	/** GET:グループ名 */
	public String getmGroupNm() { return mGroupNm; }
	/** SET:グループ名 */
	public void setmGroupNm(String pGroupNm) { this.mGroupNm = pGroupNm; }
	/** GET:引用区分 */
	public String getmQuotatio() { return mQuotatio; }
	/** SET:引用区分 */
	public void setmQuotatio(String pQuotatio) { this.mQuotatio = pQuotatio; }
	/** GET:引用元一覧の表示名 */
	public String getmQuotatioNm() { return mQuotatioNm; }
	/** SET:引用元一覧の表示名 */
	public void setmQuotatioNm(String pQuotatioNm) { this.mQuotatioNm = pQuotatioNm; }
	/** GET:引用ID */
	public String getmQuotatioId() { return mQuotatioId; }
	/** SET:引用ID */
	public void setmQuotatioId(String pQuotatioId) { this.mQuotatioId = pQuotatioId; }
}
