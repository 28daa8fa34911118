/*
 * Holds the nine string properties of one detail item and writes them out as a DetailItem XML
 * fragment. The constructor sets the getter prefix. toXmlString joins that prefix to each
 * PROPERTY_NAMES entry and finds the getter by reflection, so every name in that array needs a
 * matching public getm getter. Elements come out in the array's order, and a null or empty value
 * becomes a self-closing tag.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

public class DataCheckListDetailItemList extends DataXmlBase {
	/**
	 *  シリアルバージョン（初期値）  
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * DetailItem用 XMLに埋め込む直前のタグ文字　XMLタグ
	 */
	public static final String XmlElementName = "DetailItem";
	private String mDetailId;
	private String mDetailType;
	private String mDispName;
	private String mType;
	private String mDataNo;
	private String mDataValue;
	private String mLength;
	private String mCharType;
	private String mWidth;
	/**
	 * The order here is the element order in the XML. An entry with no matching getm getter makes
	 * getMethod throw, and that element is left out of the output.
	 */
	private final String[] PROPERTY_NAMES = { "DetailId", 
		                                      "DetailType",
		                                      "DispName",
		                                      "Type", // 拡張項目で項目の属性が入る
		                                      "DataNo", // 拡張項目でプルダウンリストのコードが入る
		                                      "DataValue",
		                                      "Length",
		                                  	  "CharType",
		                                      "Width" // 拡張リスト幅
	};
	
	public DataCheckListDetailItemList(){
		// The prefixes are assigned only after super() returns, so anything the base constructor
		// does runs before these values are in place.
		super();
		// 継承元であるDataXmlBaseのメソッドの接頭文字を設定
		this.mgetMethodProfix = "getm";
		this.msetMethodProfix = "setm";
	}
	
	@Override
	public String toXmlString() {
		int i;
		String rtnValue;
		Method method;

		// The wrapper tag gets one tab and each child tag two, each followed by a newline, e.g.
		// "\t<DetailItem>\n".
		StringBuilder sb = new StringBuilder(
				MessageFormat.format("	<{0}>\n", XmlElementName)); // XMLタグ
		for (i = 0; i < PROPERTY_NAMES.length; i++) {
			try {
				// メンバー変数からXMLタグを取り出し、メソッドの接頭語とくっつける
				method = this.getClass().getMethod(
						this.mgetMethodProfix + this.PROPERTY_NAMES[i]); 
				Object result = method.invoke(this);
				// A null getter result stays null here and ends up as an empty element below.
				rtnValue = (result != null) ? result.toString() : null;
				
				// 文字列に変更
				String value = null;
				// rtnValue is declared as String, so any non-null result takes this first branch
				// and the later branches are never reached; null leaves value null.
				if (rtnValue instanceof String) {
					value = rtnValue.toString();
				} else if ((Object) rtnValue instanceof Integer) {
					value = String.valueOf(rtnValue);
				} else if (rtnValue != null) {
					value = rtnValue.toString();
				}
				// 値があれば値付きのタグ、なければ空タグを追加
				if (value != null && value.length() > 0) {
					sb.append(MessageFormat
							.format("		<{0}>{1}</{2}>\n", this.PROPERTY_NAMES[i],
									SecurityElementEscape(value, 0), this.PROPERTY_NAMES[i]));
				} else {
					sb.append(MessageFormat.format("		<{0} />\n",
							this.PROPERTY_NAMES[i]));
				}
			} catch (Exception e) {
				// A failed lookup or call is only printed. The loop goes on, so that one property
				// is missing from the output while the others are still written.
				e.printStackTrace();
			}
		}
		sb.append(MessageFormat.format("	</{0}>\n", XmlElementName));
		return sb.toString();
	}
	
	/**
	 * @return the 明細IDに表示されている、項目名
	 */
	public String getmDispName() {
		return mDispName;
	}
	/**
	 * @param  明細IDに表示されている、項目名 
	 */
	public void setmDispName(String mDispName) {
		this.mDispName = mDispName;
	}
	
	/**
	 * @return the 目玉チェックID
	 */
	public String getmDetailId() {
		return mDetailId;
	}
	/**
	 * @param  目玉チェックID 
	 */
	public void setmDetailId(String mDetailId) {
		this.mDetailId = mDetailId;
	}
	
	/**
	 * @return the 明細ITEMの包括フォルダを
	 */
	public String getmDetailType() {
		return mDetailType;
	}
	/**
	 * @param  明細ITEMの包括フォルダを 
	 */
	public void setmDetailType(String mDetailType) {
		this.mDetailType = mDetailType;
	}
	
	/**
	 * @return the 結果データの並び順
	 */
	public String getmDataNo() {
		return mDataNo;
	}
	/**
	 * @param  結果データの並び順
	 */
	public void setmDataNo(String mDataNo) {
		this.mDataNo = mDataNo;
	}
	
	/**
	 * @return the 明細項目に表示されている、項目値
	 */
	public String getmDataValue() {
		return mDataValue;
	}
	/**
	 * @param  明細項目に表示されている、項目値
	 */
	public void setmDataValue(String mDataValue) {
		this.mDataValue = mDataValue;
	}
	
	/**
	 * @return the 明細項目の桁数
	 */
	public String getmLength() {
		return mLength;
	}
	/**
	 * @param  明細項目の桁数 
	 */
	public void setmLength(String mLength) {
		this.mLength = mLength;
	}
	
	/**
	 * @return the 明細項目のタイプを判別するもの＝＞項目の属性
	 */
	public String getmType() {
		return mType;
	}
	/**
	 * @param  明細項目のタイプを判別するもの 
	 */
	public void setmType(String mType) {
		this.mType = mType;
	}
	
	/**
	 * @return the 明細項目のDate型を判別するもの
	 */
	public String getmCharType() {
		return mCharType;
	}
	/**
	 * @param  明細項目のDate型を判別するもの 
	 */
	public void setmCharType(String mCharType) {
		this.mCharType = mCharType;
	}
	
	/**
	 * @return the 拡張用リスト幅
	 */
	public String getmWidth() {
		return mWidth;
	}
	/**
	 * @param  拡張用リスト幅
	 */
	public void setmWidth(String mWidth) {
		this.mWidth = mWidth;
	}
	
}
