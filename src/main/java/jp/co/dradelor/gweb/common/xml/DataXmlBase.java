/*
 * Base class for the XML data objects. It holds the get/set name prefixes used by reflection,
 * writes named properties as XML through their getters, escapes XML characters, and makes a
 * shallow clone. toXmlString escapes each getter's value with SecurityElementEscape mode 0, and
 * the readers in this package unescape text with mode 1 before calling setters.
 */
package jp.co.dradelor.gweb.common.xml;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * XMLデータクラスの基底クラス
 */
public class DataXmlBase implements Serializable, Cloneable {

	/**
	 * シリアルバージョンUID
	 */
	private static final long	serialVersionUID	= 1L;

	/** GETメソッドの接頭辞 */
	protected String mgetMethodProfix = "get";

	/** SETメソッドの接頭辞 */
	protected String msetMethodProfix = "set";

	/**
	 * XML生成
	 * @return
	 */
	public String toXmlString() {
		return "";
	}

	/**
	 * XML生成
	 * @param pElement 要素名
	 * @param pPropertyNames 属性名リスト
	 * @return
	 */
	public String toXmlString(String pElement, String[] pPropertyNames) {

		StringBuilder sb = new StringBuilder( MessageFormat.format("\t<{0}>\n", pElement) );

		for (int i = 0; i < pPropertyNames.length; i++) {
			try {
				// GETメソッドの無い属性、値が null の属性は出力しない
				Method method = getClass().getMethod(mgetMethodProfix + pPropertyNames[i]);
				// A getter that returns null makes toString throw. The catch below swallows that,
				// so the property gets no element at all.
				String value = SecurityElementEscape(method.invoke(this).toString(), 0);

				if (value != null && value.length() > 0) {
					sb.append( MessageFormat.format("\t\t<{0}>{1}</{2}>\n", pPropertyNames[i], value, pPropertyNames[i]) );
				} else {
					// An empty string produces a self-closing element instead of an open/close
					// pair.
					sb.append( MessageFormat.format("\t\t<{0} />\n", pPropertyNames[i]) );
				}
			} catch (Exception e) {
				// 出力対象外
			}
		}

		sb.append( MessageFormat.format("\t</{0}>\n", pElement) );
		return sb.toString();
	}

	/**
	 * XML特殊文字の変換
	 * @param pValue 対象文字列
	 * @param pMode 0:エスケープ 1:エスケープ解除
	 * @return
	 */
	public static String SecurityElementEscape(String pValue, int pMode) {

		if (pValue == null) {
			return null;
		}

		if (pMode == 0) {
			// & is replaced first so that the & in the entities added after it is not escaped
			// again. For example, a<b becomes a&lt;b, not a&amp;lt;b.
			return pValue.replace("&", "&amp;")
					.replace("<", "&lt;")
					.replace(">", "&gt;")
					.replace("\"", "&quot;")
					.replace("'", "&apos;");
		}

		// & is restored last for the same reason, so &amp;lt; becomes &lt; and not <.
		return pValue.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * 複製
	 * @return
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// super.clone throws this only for classes that do not implement Cloneable. This class
			// does implement it, so the exception is rethrown as an unchecked error.
			throw new InternalError(e);
		}
	}
}
