/*
 * Holds a single form version string and writes it as a BlackBoardVersion XML element with one
 * Version child. getVersion is found by reflection from the prefix set in the constructor plus the
 * one name in PROPERTY_NAMES.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 黒板バージョンタグデータクラス
 */
public class DataBlackBoardVersion extends DataXmlBase {

	/**
	 * シリアルバージョンUID
	 */
	private static final long	serialVersionUID	= 1L;

	/** 開発黒板 黒板Versionノード名 */
	public static final String			XmlElementName = "BlackBoardVersion";

	/** 開発黒板　タグの属性名リスト */
	private final String[] PROPERTY_NAMES = {
			"Version"
	};

	/** フォームのバージョン */
	private String		mVersion;

	/**
	 * コンストラクタ
	 */
	public	DataBlackBoardVersion() {

		super();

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
				
				// If the version was never set, the getter returns null and toString throws. The
				// catch prints the trace, so the output is only the opening and closing
				// BlackBoardVersion tags, with no Version child.
				String rtnValue = method.invoke(this).toString();
				String value;
				
				if (rtnValue instanceof String){
					value = rtnValue.toString();
				}else if ((Object) rtnValue instanceof Integer){
					value = String.valueOf(rtnValue);
				}else{
					value = rtnValue.toString();
				}
				
				// A version of "2" becomes "<Version>2</Version>", and an empty string becomes
				// "<Version />".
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
	 * GET:フォームのバージョン
	 * @return
	 */
	public String getVersion() {
		return this.mVersion;
	}

	/**
	 * SET:フォームのバージョン
	 * @param pVersion
	 */
	public void setVersion(String pVersion) {
		this.mVersion = pVersion;
	}

}
