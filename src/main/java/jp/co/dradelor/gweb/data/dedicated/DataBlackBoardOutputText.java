package jp.co.dradelor.gweb.data.dedicated;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 黒板記入タグデータクラス
 */
public class DataBlackBoardOutputText extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long	serialVersionUID	= 1L;

	/** 開発黒板 黒板OutputTextノード名 */
	public static final String			XmlElementName = "OutputText";

	/** 開発黒板　タグの属性名リスト */
	private final String[] PROPERTY_NAMES = {
			"TextNo",
			"InputTitle",
			"LineMaxLength",
			"LineMaxWidth",
			"LineMaxCnt",
			"CharType",
			"TextAlign",
			"OutPositionX",
			"OutPositionY",
			"FontSize",
			"FontSizeMin",
			"DataValue",
			"DataValueDefault",
			"OutputFlg",
			"InputItem01",
			"InputItem02",
			"InputItem03",
			"InputItem04",
			"InputItem05",
			"InputItem06",
			"InputItem07",
			"InputItem08",
			"InputItem09",
			"InputItem10"
	};

	/** タグ項番 */
	private String mTextNo;

	/** 記入項目タイトル */
	private String mInputTitle;

	/** 記入項目最大文字数 */
	private String mLineMaxLength;
	/** 記入項目最大長さ */
	private String mLineMaxWidth;
	/** 記入項目最大行数 */
	private String mLineMaxCnt;

	/** 記入項目文字種 */
	private String mCharType;
	/** 記入項目位置 */
	private String mTextAlign;
	/** 記入X座標 */
	private String mOutPositionX;
	/** 記入Y座標 */
	private String mOutPositionY;

	/** 文字サイズ */
	private String mFontSize;

	/** 文字サイズ最小値 */
	private String mFontSizeMin;

	/** 初期値 */
	private String mDataValue;

	/** 当コード値 */
	private String mDataValueDefault;

	/** 出力フラグ */
	private String mOutputFlg;

	/** 固定値（出力時に使う）1 */
	private String	mInputItem01;

	/** 固定値（出力時に使う）2 */
	private String	mInputItem02;

	/** 固定値（出力時に使う）3 */
	private String	mInputItem03;

	/** 固定値（出力時に使う）4 */
	private String	mInputItem04;

	/** 固定値（出力時に使う）5 */
	private String	mInputItem05;

	/** 固定値（出力時に使う）6 */
	private String	mInputItem06;

	/** 固定値（出力時に使う）7 */
	private String	mInputItem07;

	/** 固定値（出力時に使う）8 */
	private String	mInputItem08;

	/** 固定値（出力時に使う）9 */
	private String	mInputItem09;

	/** 固定値（出力時に使う）10 */
	private String	mInputItem10;


	/**
	 * コンストラクタ
	 */
	public	DataBlackBoardOutputText() {

		super();

		// toXmlString finds each getter by joining this prefix with a PROPERTY_NAMES entry, e.g.
		// "get" + "FontSize" gives getFontSize. Every listed name therefore needs a public getter
		// spelled exactly that way.
		mgetMethodProfix = "get";
		msetMethodProfix = "set";

		// Only the ten InputItem fields start as "". The rest stay null until a setter runs, and
		// that decides whether they appear in the XML.
		mInputItem01 = "";
		mInputItem02 = "";
		mInputItem03 = "";
		mInputItem04 = "";
		mInputItem05 = "";
		mInputItem06 = "";
		mInputItem07 = "";
		mInputItem08 = "";
		mInputItem09 = "";
		mInputItem10 = "";

	}

	/**
	 * XML生成
	 * @return
	 */
	public String toXmlString() {
		
		// The output is one OutputText element with one child per PROPERTY_NAMES entry, in list
		// order, each on its own tab-indented line.
		StringBuilder sb = new StringBuilder( MessageFormat.format("\t<{0}>\n", XmlElementName) );
		
		for(int i=0; i<PROPERTY_NAMES.length; i++) {
			
			try {
				
				// A missing getter throws NoSuchMethodException. The catch only prints it, so that
				// child element is left out and the loop carries on.
				Method method = getClass().getMethod(mgetMethodProfix + PROPERTY_NAMES[i]);
				
				// A getter returning null makes toString throw NullPointerException. This is
				// handled the same way: the element is dropped rather than written empty.
				String rtnValue = method.invoke(this).toString();
				String value;
				
				if (rtnValue instanceof String){
					value = rtnValue.toString();
				}else if ((Object) rtnValue instanceof Integer){
					value = String.valueOf(rtnValue);
				}else{
					value = rtnValue.toString();
				}
				
				//改行文字の変換
				value = SecurityElementEscape( value.replaceAll("<br />", "&lt;br /&gt;").replaceAll("<br/>", "&lt;br /&gt;"), 0);
				// By this point "<br />" and "<br/>" have become "&lt;br /&gt;", and the whole
				// string has passed through SecurityElementEscape with mode 0. An empty result is
				// written as a self-closing tag, e.g. "<OutputFlg />". A TextNo of "3" gives
				// "<TextNo>3</TextNo>".
				if ( value != null && value.length() > 0){
					sb.append( MessageFormat.format("\t\t<{0}>{1}</{2}>\n", PROPERTY_NAMES[i], value, PROPERTY_NAMES[i]) );
				}else{
					sb.append( MessageFormat.format("\t\t<{0} />\n", PROPERTY_NAMES[i]) );
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		sb.append( MessageFormat.format("\t</{0}>\n", XmlElementName) );
		return sb.toString();
	}

	/**
	 * GET:タグ項番
	 * @return
	 */
	public String getTextNo() {
		return this.mTextNo;
	}

	/**
	 * SET:タグ項番
	 * @param pTextNo
	 */
	public void setTextNo(String pTextNo) {
		this.mTextNo = pTextNo;
	}

	/**
	 * GET:記入項目タイトル
	 * @return
	 */
	public String getInputTitle() {
		// toXmlString applies mode 0 on top of the mode 1 result.
		return SecurityElementEscape( mInputTitle, 1);
	}

	/**
	 * SET:記入項目タイトル
	 * @param pInputTitle
	 */
	public void setInputTitle(String pInputTitle) {
		this.mInputTitle = pInputTitle;
	}

	/**
	 * GET:記入項目最大文字数
	 * @return
	 */
	public String getLineMaxLength() {
		return this.mLineMaxLength;
	}

	/**
	 * SET:記入項目最大文字数
	 * @param pLineMaxLength
	 */
	public void setLineMaxLength(String pLineMaxLength) {
		this.mLineMaxLength = pLineMaxLength;
	}

	/**
	 * GET:記入項目最大長さ
	 * @return
	 */
	public String getLineMaxWidth() {
		return this.mLineMaxWidth;
	}

	/**
	 * SET:記入項目最大長さ
	 * @param pLineMaxWidth
	 */
	public void setLineMaxWidth(String pLineMaxWidth) {
		this.mLineMaxWidth = pLineMaxWidth;
	}

	/**
	 * GET:記入項目最大行数
	 * @return
	 */
	public String getLineMaxCnt() {
		return this.mLineMaxCnt;
	}

	/**
	 * SET:記入項目最大行数
	 * @param pLineMaxCnt
	 */
	public void setLineMaxCnt(String pLineMaxCnt) {
		this.mLineMaxCnt = pLineMaxCnt;
	}

	/**
	 * GET:記入項目文字種
	 * @return
	 */
	public String getCharType() {
		return this.mCharType;
	}

	/**
	 * SET:記入項目文字種
	 * @param pCharType
	 */
	public void setCharType(String pCharType) {
		this.mCharType = pCharType;
	}

	/**
	 * GET:記入項目位置
	 * @return
	 */
	public String getTextAlign() {
		return this.mTextAlign;
	}

	/**
	 * SET:記入項目位置
	 * @param pTextAlign
	 */
	public void setTextAlign(String pTextAlign) {
		this.mTextAlign = pTextAlign;
	}

	/**
	 * GET:記入X座標
	 * @return
	 */
	public String getOutPositionX() {
		return this.mOutPositionX;
	}

	/**
	 * SET:記入X座標
	 * @param pOutPositionX
	 */
	public void setOutPositionX(String pOutPositionX) {
		this.mOutPositionX = pOutPositionX;
	}

	/**
	 * GET:記入Y座標
	 * @return
	 */
	public String getOutPositionY() {
		return this.mOutPositionY;
	}

	/**
	 * SET:記入Y座標
	 * @param pOutPositionY
	 */
	public void setOutPositionY(String pOutPositionY) {
		this.mOutPositionY = pOutPositionY;
	}

	/**
	 * GET:文字サイズ
	 * @return
	 */
	public String getFontSize() {
		return this.mFontSize;
	}

	/**
	 * SET:文字サイズ
	 * @param pFontSize
	 */
	public void setFontSize(String pFontSize) {
		this.mFontSize = pFontSize;
	}

	/**
	 * GET:文字サイズ最小値
	 * @return
	 */
	public String getFontSizeMin() {
		return this.mFontSizeMin;
	}

	/**
	 * SET:文字サイズ最小値
	 * @param pFontSizeMin
	 */
	public void setFontSizeMin(String pFontSizeMin) {
		this.mFontSizeMin = pFontSizeMin;
	}

	/**
	 * GET:初期値
	 * @return
	 */
	public String getDataValue() {
		return SecurityElementEscape( mDataValue, 1);
	}

	/**
	 * SET:初期値
	 * @param pDataValue
	 */
	public void setDataValue(String pDataValue) {
		this.mDataValue = pDataValue;
	}

	/**
	 * GET:当コード値
	 * @return
	 */
	public String getDataValueDefault() {
		return this.mDataValueDefault;
	}

	/**
	 * SET:当コード値
	 * @param pDataValueDefault
	 */
	public void setDataValueDefault(String pDataValueDefault) {
		this.mDataValueDefault = pDataValueDefault;
	}

	/**
	 * GET:出力フラグ
	 * @return
	 */
	public String getOutputFlg() {
		return this.mOutputFlg;
	}

	/**
	 * SET:出力フラグ
	 * @param pOutputFlg
	 */
	public void setOutputFlg(String pOutputFlg) {
		this.mOutputFlg = pOutputFlg;
	}

	/**
	 * GET:固定値（出力時に使う）1
	 * @return
	 */
	public String getInputItem01() {
		return this.mInputItem01;
	}

	/**
	 * SET:固定値（出力時に使う）1
	 * @param pInputItem01
	 */
	public void setInputItem01(String pInputItem01) {
		this.mInputItem01 = pInputItem01;
	}

	/**
	 * GET:固定値（出力時に使う）2
	 * @return
	 */
	public String getInputItem02() {
		return this.mInputItem02;
	}

	/**
	 * SET:固定値（出力時に使う）2
	 * @param pInputItem02
	 */
	public void setInputItem02(String pInputItem02) {
		this.mInputItem02 = pInputItem02;
	}

	/**
	 * GET:固定値（出力時に使う）3
	 * @return
	 */
	public String getInputItem03() {
		return this.mInputItem03;
	}

	/**
	 * SET:固定値（出力時に使う）3
	 * @param pInputItem03
	 */
	public void setInputItem03(String pInputItem03) {
		this.mInputItem03 = pInputItem03;
	}

	/**
	 * GET:固定値（出力時に使う）4
	 * @return
	 */
	public String getInputItem04() {
		return this.mInputItem04;
	}

	/**
	 * SET:固定値（出力時に使う）4
	 * @param pInputItem04
	 */
	public void setInputItem04(String pInputItem04) {
		this.mInputItem04 = pInputItem04;
	}

	/**
	 * GET:固定値（出力時に使う）5
	 * @return
	 */
	public String getInputItem05() {
		return this.mInputItem05;
	}

	/**
	 * SET:固定値（出力時に使う）5
	 * @param pInputItem05
	 */
	public void setInputItem05(String pInputItem05) {
		this.mInputItem05 = pInputItem05;
	}

	/**
	 * GET:固定値（出力時に使う）6
	 * @return
	 */
	public String getInputItem06() {
		return this.mInputItem06;
	}

	/**
	 * SET:固定値（出力時に使う）6
	 * @param pInputItem06
	 */
	public void setInputItem06(String pInputItem06) {
		this.mInputItem06 = pInputItem06;
	}

	/**
	 * GET:固定値（出力時に使う）7
	 * @return
	 */
	public String getInputItem07() {
		return this.mInputItem07;
	}

	/**
	 * SET:固定値（出力時に使う）7
	 * @param pInputItem07
	 */
	public void setInputItem07(String pInputItem07) {
		this.mInputItem07 = pInputItem07;
	}

	/**
	 * GET:固定値（出力時に使う）8
	 * @return
	 */
	public String getInputItem08() {
		return this.mInputItem08;
	}

	/**
	 * SET:固定値（出力時に使う）8
	 * @param pInputItem08
	 */
	public void setInputItem08(String pInputItem08) {
		this.mInputItem08 = pInputItem08;
	}

	/**
	 * GET:固定値（出力時に使う）9
	 * @return
	 */
	public String getInputItem09() {
		return this.mInputItem09;
	}

	/**
	 * SET:固定値（出力時に使う）9
	 * @param pInputItem09
	 */
	public void setInputItem09(String pInputItem09) {
		this.mInputItem09 = pInputItem09;
	}

	/**
	 * GET:固定値（出力時に使う）10
	 * @return
	 */
	public String getInputItem10() {
		return this.mInputItem10;
	}

	/**
	 * SET:固定値（出力時に使う）10
	 * @param pInputItem10
	 */
	public void setInputItem10(String pInputItem10) {
		this.mInputItem10 = pInputItem10;
	}

}
