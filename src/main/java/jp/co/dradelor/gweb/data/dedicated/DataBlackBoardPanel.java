/*
 * Holds three panel display settings as strings and turns them into an XML fragment. toXmlString
 * walks PROPERTY_NAMES in order and finds each getter by reflection from the get prefix plus the
 * property name. It writes one child element per property inside a BlackBoardPanel element. The
 * prefix fields belong to DataXmlBase, so the constructor must set them before toXmlString can
 * resolve any getter.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 開発黒板表示領域タグデータクラス
 */
public class DataBlackBoardPanel extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long	serialVersionUID	= 1L;

	/** 開発黒板 黒板Panelノード名 */
	public static final String			XmlElementName = "BlackBoardPanel";

	/** 開発黒板　タグの属性名リスト */
	private final String[] PROPERTY_NAMES = {
			"DispPosition",
			"DispSize",
			"Transparent"
	};

	/** 表示位置 */
	private String		mDispPosition;

	/** 表示サイズ */
	private String		mDispSize;

	/** 透過率 */
	private String		mTransparent;


	/**
	 * コンストラクタ
	 */
	public	DataBlackBoardPanel() {

		super();

		// "get" plus "DispPosition" resolves to getDispPosition. A different prefix would make
		// each lookup throw, which the catch turns into a printed trace and a missing element.
		mgetMethodProfix = "get";
		msetMethodProfix = "set";

	}

	/**
	 * XML生成
	 * @return
	 */
	public String toXmlString() {
		
		StringBuilder sb = new StringBuilder( MessageFormat.format("\t<{0}>\n", XmlElementName) );
		
		for(int i=0; i<PROPERTY_NAMES.length; i++) {
			
			try {
				
				Method method = getClass().getMethod(mgetMethodProfix + PROPERTY_NAMES[i]);
				
				// An unset property makes its getter return null, so toString throws here. The
				// catch prints the trace and appends nothing, so that property produces no tag at
				// all, not even an empty one.
				String rtnValue = method.invoke(this).toString();
				String value;
				
				if (rtnValue instanceof String){
					value = rtnValue.toString();
				}else if ((Object) rtnValue instanceof Integer){
					value = String.valueOf(rtnValue);
				}else{
					value = rtnValue.toString();
				}
				
				// An empty string gives a self-closing tag such as "<Transparent />", while "50"
				// gives "<Transparent>50</Transparent>". The value is inserted exactly as the
				// getter returned it.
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
	 * GET:表示位置
	 * @return
	 */
	public String getDispPosition() {
		return this.mDispPosition;
	}

	/**
	 * SET:表示位置
	 * @param pDispPosition
	 */
	public void setDispPosition(String pDispPosition) {
		this.mDispPosition = pDispPosition;
	}

	/**
	 * GET:表示サイズ
	 * @return
	 */
	public String getDispSize() {
		return this.mDispSize;
	}

	/**
	 * SET:表示サイズ
	 * @param pDispSize
	 */
	public void setDispSize(String pDispSize) {
		this.mDispSize = pDispSize;
	}

	/**
	 * GET:透過率
	 * @return
	 */
	public String getTransparent() {
		return this.mTransparent;
	}

	/**
	 * SET:透過率
	 * @param pTransparent
	 */
	public void setTransparent(String pTransparent) {
		this.mTransparent = pTransparent;
	}

}
