/*
 * Reads an XML file with SAX and builds one object for each occurrence of each requested element.
 * Each object is filled from the text of its direct children through String setters. parse
 * pre-fills the result map with an empty list per lowercased key, then hands that same map to
 * FeedHandler, which appends each object as its element closes. FeedHandler tracks element depth
 * so that only one target object is open at a time. A target element met inside another target is
 * read as a plain value, and elements nested deeper than direct children are ignored.
 */
package jp.co.dradelor.gweb.common.xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 汎用XML読み込みクラス（黒板XML、チェックリストXML用）
 * <p>
 * 指定された要素名（小文字）ごとに指定クラスのインスタンスを生成し、
 * その子要素の値を msetMethodProfix + 子要素名 のSETメソッドで設定する。
 * 結果は要素名（小文字）をキーとしたリストで返す。
 * </p>
 * 例：
 * <pre>
 * &lt;BlackBoardSetting&gt;
 * 	&lt;OutputText&gt;
 * 		&lt;TextNo&gt;1&lt;/TextNo&gt;   → DataBlackBoardOutputText.setTextNo("1")
 * 	&lt;/OutputText&gt;
 * &lt;/BlackBoardSetting&gt;
 * </pre>
 */
public class SaxFeedParser {

	/** 読み込むXMLファイルのパス */
	private final String mFilePath;

	/**
	 * コンストラクタ
	 * @param pFilePath XMLファイルパス
	 */
	public SaxFeedParser(String pFilePath) {
		mFilePath = pFilePath;
	}

	/**
	 * XMLファイルを読み込む
	 * @param pElementsToRead 読み込む要素名（小文字）と生成するクラスの表
	 * @return 要素名（小文字）ごとの生成オブジェクトのリスト（要素が無くても空リストを設定）
	 * @throws Exception ファイルが読めない、XMLが不正な場合
	 */
	public HashMap<String, LinkedList<Object>> parse(HashMap<String, Class<?>> pElementsToRead) throws Exception {

		HashMap<String, LinkedList<Object>> result = new HashMap<String, LinkedList<Object>>();

		// 要求された要素はファイルに無くても空リストを返す
		for (String key : pElementsToRead.keySet()) {
			// Keys are lowercased both here and in FeedHandler, so the handler can add to any list
			// by its lowercased key without a null check.
			result.put(key.toLowerCase(), new LinkedList<Object>());
		}

		InputStream ios = null;
		try {
			// Any exception from opening or parsing propagates out of parse, and finally still
			// closes the stream.
			ios = new BufferedInputStream(new FileInputStream(mFilePath));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			FeedHandler handler = new FeedHandler(pElementsToRead, result);
			parser.parse(ios, handler);
		} finally {
			if (ios != null) {
				ios.close();
			}
		}

		return result;
	}

	/**
	 * SAXハンドラ
	 */
	private static class FeedHandler extends DefaultHandler {

		/** 読み込み要素（小文字）と生成クラス */
		private final HashMap<String, Class<?>> mClasses = new HashMap<String, Class<?>>();

		/** 読み込み結果 */
		private final HashMap<String, LinkedList<Object>> mResult;

		/** 現在読み込み中のオブジェクト（対象要素の外では null） */
		private DataXmlBase mCurrentData;

		/** 現在読み込み中のオブジェクトの要素名（小文字） */
		private String mCurrentKey;

		/** 現在読み込み中のオブジェクトの要素の深さ */
		private int mCurrentDepth;

		/** 要素の深さ */
		private int mDepth;

		/** 要素の文字列 */
		private final StringBuilder mElementContent = new StringBuilder();

		/**
		 * コンストラクタ
		 * @param pElementsToRead 読み込む要素名と生成するクラスの表
		 * @param pResult 読み込み結果の格納先
		 */
		FeedHandler(HashMap<String, Class<?>> pElementsToRead, HashMap<String, LinkedList<Object>> pResult) {
			for (Map.Entry<String, Class<?>> entry : pElementsToRead.entrySet()) {
				mClasses.put(entry.getKey().toLowerCase(), entry.getValue());
			}
			mResult = pResult;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// 文字列は分割して通知されることがあるため連結する
			mElementContent.append(ch, start, length);
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// Depth counts open elements, with the root at 1. In the class example, OutputText is
			// at depth 2 and is stored as mCurrentDepth. TextNo at depth 3 is one level deeper, so
			// its end tag sets a property.
			mDepth++;

			// 対象要素の外で対象要素が始まったらオブジェクトを生成する
			// （対象要素の中にある同名の子要素、例えば CheckList の DataList は値として扱う）
			if (mCurrentData == null) {
				String key = localName.toLowerCase();
				Class<?> cls = mClasses.get(key);
				if (cls != null) {
					try {
						// Each class in the table needs a no-argument constructor and must be a
						// DataXmlBase. Otherwise the failure, including a failed cast, is wrapped
						// in a SAXException that stops the parse.
						mCurrentData = (DataXmlBase) cls.getDeclaredConstructor().newInstance();
					} catch (Exception e) {
						throw new SAXException("インスタンス生成エラー:" + cls.getName(), e);
					}
					mCurrentKey = key;
					mCurrentDepth = mDepth;
				}
			}
			// 開始タグごとにクリアして、タグ間の空白を含めない
			mElementContent.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			// mDepth still counts the closing element here and is lowered only afterwards.
			// Grandchildren of the target match neither branch and are dropped. Because every end
			// tag clears the buffer, a child that has child elements of its own receives only the
			// text after the last of them.
			if (mCurrentData != null) {
				if (mDepth == mCurrentDepth) {
					// 対象要素の終了
					mResult.get(mCurrentKey).add(mCurrentData);
					mCurrentData = null;
					mCurrentKey = null;
				} else if (mDepth == mCurrentDepth + 1) {
					// 子要素の値を設定する
					setProperty(localName, mElementContent.toString());
				}
			}
			mDepth--;
			mElementContent.setLength(0);
		}

		/**
		 * 子要素の値をSETメソッドで設定する（SETメソッドが無い子要素は読み飛ばす）
		 * @param pName 子要素名
		 * @param pValue 値
		 */
		private void setProperty(String pName, String pValue) {
			String methodName = mCurrentData.msetMethodProfix + pName;
			Method target = null;
			// Matching ignores case and needs exactly one String parameter. The loop stops at an
			// exact-case match; without one, the last case-insensitive match in getMethods order
			// is used.
			for (Method method : mCurrentData.getClass().getMethods()) {
				if (method.getName().equalsIgnoreCase(methodName)
						&& method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0] == String.class) {
					target = method;
					// 大文字小文字まで一致するものを優先
					if (method.getName().equals(methodName)) {
						break;
					}
				}
			}
			if (target == null) {
				// A child element with no matching setter is skipped silently.
				return;
			}
			try {
				// Mode 1 reverses the escaping done by toXmlString, so for example &lt; in the
				// collected text becomes <. A setter exception is printed and parsing continues.
				target.invoke(mCurrentData, DataXmlBase.SecurityElementEscape(pValue, 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
