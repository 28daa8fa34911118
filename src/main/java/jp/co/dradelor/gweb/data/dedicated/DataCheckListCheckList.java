package jp.co.dradelor.gweb.data.dedicated;

import java.lang.reflect.Method;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

public class DataCheckListCheckList extends DataXmlBase {
	

	/**
	 * シリアルバージョンUID
	 */
	private static final long	serialVersionUID	= 1L;

	/** 開発チェックリスト CheckListノード名 */
	public static final String			XmlElementName = "CheckList";

	private final String[] PROPERTY_NAMES = {
		"ItemNo",
		"TableId",
		"RowCnt",
		"ColCnt",
		"Row",
		"Col",
		"RowSpan",
		"ColSpan",
		"Align",
		"Width",
		"DispName",
		"Type",
		"AddFrom",
		"AddTo",
		"DataNo",
		"DataList",	//番号リスト
		"DataValue",
		"Length",
		"CharType"
	};

	/** Itemごとのユニークキー */
	private String		mItemNo;
	
	/**テーブルID*/
	private String mTableId;
	
	/**行での表示数*/
	private String mRowCnt;
	
	/**列での表示数*/
	private String mColCnt;
	
	/** 行の表示位置*/
	private String mRow;
	
	/** 列の表示位置*/
	private String mCol;
	
	/** 行の拡大数*/
	private String mRowSpan;
	
	/** 列の拡大数*/
	private String mColSpan;
	
	/** 表示位置*/
	private String mAlign;
	
	/** 表示幅*/
	private String mWidth;
	
	/** 表示名*/
	private String mDispName;
	
	/** type[Page]にはページ部を設定しタイプ判断を行う*/
	private String mType;
	
	/** グループ名追加以降
	//[(グループ名から)][)改行[(明示的に改行を設定時のみ使用する)]） **/
	private String mAddFrom;
	
	/** グループ名追加以降
	//[(グループ名から)][)改行[(明示的に改行を設定時のみ使用する)]） **/
	private String mAddTo;
	
	/** 対応DataSetのカラム */
	private String mDataNo;
	
	/** 番号リストの配列 */
	private String mDataList;
	
	/** 対応DataSetのカラム */
	private String mDataValue;

	/** 値の長さ */
	private String mLength;

	/** 文字種判断情報 */
	private String mCharType;

	
	/**
	 * コンストラクタ
	 */
	public DataCheckListCheckList() {
		super();
		
		//属性がないノードをmの頭から始めるため
		mgetMethodProfix = "getm";
		// toXmlString joins this with each PROPERTY_NAMES entry, e.g. "getm" + "RowSpan" gives
		// getmRowSpan.
		msetMethodProfix = "setm";

	}
	
	/**
	 * チェックリスト　セルの項目の出力用XMLデータを生成します
	 * @return
	 */
	public String toXmlString( boolean useNewValue, String argValue ){
		
		// All nineteen children are always emitted in PROPERTY_NAMES order, because a failed
		// lookup or a null value still yields an empty tag through the catch. useNewValue swaps
		// only DataValue for argValue and leaves mDataValue unchanged.
		StringBuilder	sbOutput = new StringBuilder();
		
		// 開始タグを出力
		sbOutput.append("\t<").append(XmlElementName).append(">\n");

		for(int i=0; i<PROPERTY_NAMES.length; i++){
			try{
				String value;
				
				//自動計算値でも値を新しくセットする
				if ( "DataValue".equals( PROPERTY_NAMES[ i ] ) && useNewValue ) {
					
					// argValue bypasses getmDataValue, so it gets only the mode 0 escape below,
					// not mode 1. A null argValue ends in the catch and writes "<DataValue/>".
					value = argValue;

				}else{

					Method method = getClass().getMethod( mgetMethodProfix + PROPERTY_NAMES[ i ] );
					String rtnValue = method.invoke( this ).toString();

					if ( rtnValue instanceof String ){
						value = rtnValue.toString();
					}else if ((Object) rtnValue instanceof Integer){
						value = String.valueOf( rtnValue );
					}else{
						value = rtnValue.toString();
					}
				}
				
				//改行文字の変換
				value = SecurityElementEscape( value.replaceAll( "<br />", "&lt;br /&gt;" ).replaceAll( "<br/>", "&lt;br /&gt;"), 0);
				// Empty values become "<Name/>", without the space the blackboard classes use. A
				// RowSpan of "2" gives "<RowSpan>2</RowSpan>".
				if ( value != null && value.length() > 0 ){
					sbOutput.append("\t\t<").append(PROPERTY_NAMES[i]).append(">");
					sbOutput.append(value).append("</");
					sbOutput.append(PROPERTY_NAMES[i]).append(">\n");
				}else{
					sbOutput.append("\t\t<").append(PROPERTY_NAMES[i]).append("/>\n");
				}
				
			}catch( Exception e ){
				e.printStackTrace();
				// Keeps the element count fixed even when the getter is missing or returns null.
				sbOutput.append("\t\t<").append( PROPERTY_NAMES[ i ] ).append("/>\n");
			}
		}
		
		// 終了タグを出力
		sbOutput.append("\t</").append( XmlElementName ).append(">\n" );
		return sbOutput.toString();
	}

	
	/**
	 * Itemごとのユニークキーの取得
	 * @return
	 */
	public String getmItemNo() {
		return this.mItemNo;
	}

	/**
	 * Itemごとのユニークキーの設定
	 * @param pItemNo
	 */
	public void setmItemNo(String pItemNo) {
		this.mItemNo = pItemNo;
	}

	/**
	 * テーブルIDの取得
	 * @return テーブルID
	 */
	public String getmTableId() {
		return mTableId;
	}

	/**
	 * テーブルIDの設定
	 * @param pTableId テーブルID
	 */
	public void setmTableId(String pTableId) {
		this.mTableId = pTableId;
	}

	/**
	 * 行での表示数の取得
	 * @return 行での表示数
	 */
	public String getmRowCnt() {
		return mRowCnt;
	}
	
	/**
	 * 行での表示数の設定
	 * @param pRowCnt 行での表示数
	 */
	public void setmRowCnt(String pRowCnt) {
		this.mRowCnt = pRowCnt;
	}

	/**
	 * 列での表示数の取得
	 * @return 列での表示数
	 */
	public String getmColCnt() {
		return mColCnt;
	}
	
	/**
	 * 列での表示数の設定
	 * @param pColCnt 列での表示数
	 */
	public void setmColCnt(String pColCnt) {
		this.mColCnt = pColCnt;
	}

	/**
	 * 行の表示位置の取得
	 * @return 行の表示位置
	 */
	public String getmRow() {
		return mRow;
	}
	
	/**
	 * 行の表示位置の設定
	 * @param pRow 行の表示位置
	 */
	public void setmRow(String pRow) {
		this.mRow = pRow;
	}

	/**
	 * 列の表示位置の取得
	 * @return 列の表示位置
	 */
	public String getmCol() {
		return mCol;
	}
	
	/**
	 * 列の表示位置の設定
	 * @param pCol 列の表示位置
	 */
	public void setmCol(String pCol) {
		this.mCol = pCol;
	}

	/**
	 * 行の拡大数の取得
	 * @return 行の拡大数
	 */
	public String getmRowSpan() {
		return mRowSpan;
	}
	
	/**
	 * 行の拡大数の設定
	 * @param pRowSpan 行の拡大数
	 */
	public void setmRowSpan(String pRowSpan) {
		this.mRowSpan = pRowSpan;
	}

	/**
	 * 列の拡大数の取得
	 * @return 列の拡大数
	 */
	public String getmColSpan() {
		return mColSpan;
	}
	
	/**
	 * 列の拡大数の設定
	 * @param pColSpan 列の拡大数
	 */
	public void setmColSpan(String pColSpan) {
		this.mColSpan = pColSpan;
	}

	/**
	 * 表示位置の取得
	 * @return 表示位置
	 */
	public String getmAlign() {
		return mAlign;
	}
	
	/**
	 * 表示位置の設定
	 * @param pAlign 表示位置
	 */
	public void setmAlign(String pAlign) {
		this.mAlign = pAlign;
	}

	/**
	 * 表示幅の取得
	 * @return 表示幅
	 */
	public String getmWidth() {
		return mWidth;
	}
	
	/**
	 * 表示幅の設定
	 * @param pWidth 表示幅
	 */
	public void setmWidth(String pWidth) {
		this.mWidth = pWidth;
	}

	/**
	 * 表示名の取得
	 * @return 表示名
	 */
	public String getmDispName() {

		return SecurityElementEscape( mDispName, 1 );
	}
	
	/**
	 * 表示名の設定
	 * @param pDispName 表示名
	 */
	public void setmDispName(String pDispName) {
		this.mDispName = pDispName;
	}

	
	/**
	 * type[Page]にはページ設定し、ページ部はチェックリストではエンティティとしては表さない
	 * @return type
	 */
	public String getmType() {
		return mType;
	}
	
	/**
	 * type[Page]にはページ設定し、ページ部はチェックリストではエンティティとしては表さない
	 * @param pType type
	 */
	public void setmType(String pType) {
		this.mType = pType;
	}

	/**
	 * グループ名追加以降
	 * @return グループ名から
	 */
	public String getmAddFrom() {

		return SecurityElementEscape( mAddFrom, 1 );
	}
	
	/**
	 * グループ名追加以降
	 * @param pAddFrom グループ名から
	 */
	public void setmAddFrom(String pAddFrom) {
		this.mAddFrom = pAddFrom;
	}

	/**
	 * グループ名追加以降
	 * @return 改行
	 */
	public String getmAddTo() {

		return SecurityElementEscape( mAddTo, 1 );
	}
	
	/**
	 * グループ名追加以降
	 * @param pAddTo 改行
	 */
	public void setmAddTo(String pAddTo) {
		this.mAddTo = pAddTo;
	}

	/**
	 * 対応DataSetのカラム名の取得
	 * @return 対応DataSetのカラム名
	 */
	public String getmDataNo() {
		return mDataNo;
	}
	
	/**
	 * 対応DataSetのカラム名の設定
	 * @param pDataNo 対応DataSetのカラム名
	 */
	public void setmDataNo(String pDataNo) {
		this.mDataNo = pDataNo;
	}

	/**
	 * 番号リストの配列の取得
	 * @return 番号リストの配列
	 */
	public String getmDataList() {
		return mDataList;
	}
	
	/**
	 * 番号リストの配列の設定
	 * @param pDataList 番号リストの配列
	 */
	public void setmDataList(String pDataList) {
		this.mDataList = pDataList;
	}

	/**
	 * 値の取得
	 * @return 値
	 */
	public String getmDataValue() {
		
		return SecurityElementEscape( mDataValue, 1 );
	}
	
	/**
	 * 値の設定
	 * @param pDataValue 値
	 */
	public void setmDataValue(String pDataValue) {
		this.mDataValue = pDataValue;
	}

	/**
	 * mLengthを取得します。
	 * @return mLength
	 */
	public String getmLength() {
		return mLength;
	}

	/**
	 * mLengthを設定します。
	 * @param pLength 設定する　mLength
	 */
	public void setmLength( String pLength ) {
		this.mLength = pLength;
	}
	
	/**
	 * mCharTypeを取得します。
	 * @return mCharType
	 */
	public String getmCharType() {
		return mCharType;
	}

	/**
	 * mCharTypeを設定します。
	 * @param pCharType 設定する　mCharType
	 */
	public void setmCharType( String pCharType ) {
		this.mCharType = pCharType;
	}

}
