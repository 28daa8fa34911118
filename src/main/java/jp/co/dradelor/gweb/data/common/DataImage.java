/*
 * Holds one photo record: sequence and group numbers, a status code, file and capture data, GPS
 * values, blackboard overlay settings, comments, ten free input items and several flag strings,
 * each in a private field with a plain getter and setter. PROPERTY_NAMES and PROPERTY_TYPES are
 * parallel 46-entry arrays that list those fields and their Java types in send order. toXmlString
 * hands the names and the element name GWEBIMAGE to the inherited DataXmlBase conversion.
 * getGpsInfoString builds a one-line capture-date and position text, and getImageLog turns a fixed
 * subset of fields into LogItem name/value pairs.
 */
package jp.co.dradelor.gweb.data.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * クラス名 : 写真情報
 *
 */
public class DataImage extends DataXmlBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Not used by toXmlString in this class, which passes only XML_ELEMENT as the element name for
	 * each record.
	 */
	public static final String XML_TOP_ELEMENT    = "GWEBDATA"; //< Xmlトップ要素名
  public static final String XML_ELEMENT        = "GWEBIMAGE";  //< Xml要素名

  /**
   * Values meant for the String field GROUP_KBN. That field defaults to "" rather than to either
   * constant, so a fresh record matches neither.
   */
  public static final String GROUP_KBN_NON = "0";
  public static final String GROUP_KBN_YES = "1";

  /**
   * ステータス 未撮影
   */
  public static final int STATUS_NON = 0;
  /**
   * ステータス 未送信
   */
  public static final int STATUS_NOTSEND = 1;
  /**
   * ステータス 送信済
   */
  public static final int STATUS_SENDED = 2;
  /**
   * ステータス 全て送信済
   */
  public static final int STATUS_SENDED_ALL = 3;
  /**
   * ステータス 全て未送信あり
   */
  public static final int STATUS_NOTSEND_ALL = 4;
  /**
   * ステータス 送信後の並び順変更
   */
  public static final int STATUS_SENDED_EDITORDER = 5;

  /**
   * メンバの送信順序
   */
  public static final String[] PROPERTY_NAMES = {"SEQ_NO", "GROUP_NO", "GSEQ_NO", "STATUS",
		                                         "DATA_FILE", "LOADDATE", "HASHCODE",
		                                         "GROUP_ID", "GROUP_NM", "PICTURE_ID", "PICTURE_NM",
            		                             "GROUP_KBN",
		                                         "GPS_LATITUDE","GPS_LONGITUDE", "GPS_SATELLITECNT",
		                                         "Angle", "GPS_KBN", "OUTPUT", "DISP_TYPE",
		                                         "IMAGE_NM", "DISP_ORDER", "DATA_KBN", "COMMENT",
		                                         "GPS_ADD_FLG", "BLACKBOARD_DISP_FLG","BLACKBOARD_ID", "BLACKBOARD_POSITION",
		                                         "BLACKBOARD_SIZE", "BLACKBOARD_XMLFILE", "BLACKBOARD_COLOR","BLACKBOARD_TEXTSIZE",
		                                         "BLACKBOARD_COMMENT","INFO_COMMENT","SYNCHRONIZE",
                                                 "InputItem01", "InputItem02", "InputItem03", "InputItem04", "InputItem05",
                                                 "InputItem06", "InputItem07", "InputItem08", "InputItem09", "InputItem10",
                                                 "CALS_FLG","PREEDIT_FLG"
		                                         };

  /**
   * メンバの型
   */
  public static final Object[] PROPERTY_TYPES = {int.class, int.class, int.class, int.class,
	                                           String.class, String.class, String.class,
	                                           String.class, String.class, String.class, String.class,
	                                           String.class,
	                                           String.class, String.class, int.class,
	                                           int.class, String.class, int.class, String.class,
	                                           String.class, String.class, String.class, String.class,
	                                           String.class, String.class, String.class, int.class,  float.class,
	                                           String.class, String.class, String.class, String.class,
	                                           String.class,String.class,String.class,
                                                   String.class, String.class, String.class, String.class, String.class,
                                                   String.class, String.class, String.class, String.class, String.class,
                                                   String.class
	                                           };
  /**
   * Fields are declared in the same order as PROPERTY_NAMES. Each name there matches a field
   * without its m prefix, and PROPERTY_TYPES at the same index gives that field's type: index 26
   * BLACKBOARD_POSITION is int.class and index 27 BLACKBOARD_SIZE is float.class. Both arrays must
   * stay in step, at the same length and the same positions, whenever a field is added or moved.
   */
  private int    mSEQ_NO = 0;
  private int    mGROUP_NO = 0;
  private int    mGSEQ_NO = 0;
  /**
   * Holds one of the STATUS_ constants 0 to 5. The setter does not check the range, and
   * getImageLog leaves the status entry without a value for any other number.
   */
  private int    mSTATUS = 0;
  private String mDATA_FILE = "";
  private String mLOADDATE = "";
  private String mHASHCODE = "";
  private String mGROUP_ID= "";
  private String mGROUP_NM= "";
  private String mPICTURE_ID = "";
  private String mPICTURE_NM = "";
  private String mGROUP_KBN = "";
  private String mGPS_LATITUDE = "";
  private String mGPS_LONGITUDE = "";
  private int    mGPS_SATELLITECNT = 0;
  private int    mAngle = 0;
  private String mGPS_KBN = "";
  private int    mOUTPUT = 0;
  private String mDISP_TYPE = "";
  private String mIMAGE_NM = "";
  private String mDISP_ORDER = "";
  /**
   * Unlike most String fields, which start empty, this one and the other flag-like strings
   * (GPS_ADD_FLG, BLACKBOARD_DISP_FLG, BLACKBOARD_ID, BLACKBOARD_COLOR, BLACKBOARD_TEXTSIZE,
   * SYNCHRONIZE, CALS_FLG, PREEDIT_FLG) default to "0". A new record therefore already carries "0"
   * for these when it is converted or logged.
   */
  private String mDATA_KBN = "0";
  private String mCOMMENT = "";
  private String mGPS_ADD_FLG = "0";
  private String mBLACKBOARD_DISP_FLG = "0";
  private String mBLACKBOARD_ID       = "0";
  private int    mBLACKBOARD_POSITION = 0;
  /**
   * This is the only float field, and it matches the single float.class entry in PROPERTY_TYPES.
   */
  private float  mBLACKBOARD_SIZE     = 0;
  private String mBLACKBOARD_XMLFILE  = "";
  private String mBLACKBOARD_COLOR    = "0";
  private String mBLACKBOARD_TEXTSIZE = "0";
  private String mBLACKBOARD_COMMENT  = "";
  private String mINFO_COMMENT        = "";
  private String mSYNCHRONIZE         = "0";
  private String mInputItem01         = "";
  private String mInputItem02         = "";
  private String mInputItem03         = "";
  private String mInputItem04         = "";
  private String mInputItem05         = "";
  private String mInputItem06         = "";
  private String mInputItem07         = "";
  private String mInputItem08         = "";
  private String mInputItem09         = "";
  private String mInputItem10         = "";

	    //写真のグループ枚数/グループ枚数
	    private int mGROUP_PIC_CNT = 0;
	    /**
	     * These two counts are not listed in PROPERTY_NAMES, so toXmlString does not pass them to
	     * the base conversion. They are set and read only through their own accessors.
	     */
	    private int mGROUP_PIC_ALL = 0;
	    private String mCALS_FLG = "0";

  private String mPREEDIT_FLG = "0";

  /**
   * コンストラクタ
   */
  public DataImage() {
    // The base constructor runs first, then the fields take their declared defaults.
    super();
  }

  /**
   * toString
   */
  @Override
  public String toString() {
    // Returns the picture name, which is "" for a new record and becomes null after
    // setPICTURE_NM(null).
    return mPICTURE_NM;
  }

  /**
   * Xml文字列変換
   */
  public String toXmlString() {
    // Which fields go out, and in what order, is decided by the PROPERTY_NAMES array, not by the
    // order of the field declarations. Fields left out of that array are never passed to the
    // conversion.
    return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
  }

  /// Getter ///
  /**
   * get:シーケンス番号
   */
  public int getSEQ_NO() {
    return mSEQ_NO;
  }

  /**
   * get:グループ番号
   */
  public int getGROUP_NO() {
    return mGROUP_NO;
  }

  /**
   * get:グループ内順列
   */
  public int getGSEQ_NO() {
    return mGSEQ_NO;
  }

  /**
   * get:ステータス
   * 0:未撮影 1:未送信 2:既送信
   */
  public int getSTATUS() {
    return mSTATUS;
  }

  /**
   * get:画像データファイル名
   */
  public String getDATA_FILE() {
    return mDATA_FILE;
  }

  /**
   * get:撮影日時
   */
  public String getLOADDATE() {
    return mLOADDATE;
  }

  /**
   * get:ハッシュコード
   */
  public String getHASHCODE() {
    return mHASHCODE;
  }

  /**
   * get:写真ID
   */
  public String getPICTURE_ID() {
    return mPICTURE_ID;
  }

  /**
   * get:写真名
   */
  public String getPICTURE_NM() {
    return mPICTURE_NM;
  }

  /**
   * get:写真グループ区分
   */
  public String getGROUP_KBN() {
    return mGROUP_KBN;
  }

  /**
   * get:グループID
   */
  public String getGROUP_ID() {
    return mGROUP_ID;
  }

  /**
   * get:グループ名
   */
  public String getGROUP_NM() {
    return mGROUP_NM;
  }

  /**
   * get:GPS緯度
   */
  public String getGPS_LATITUDE() {
    return mGPS_LATITUDE;
  }

  /**
   * get:GPS経度
   */
  public String getGPS_LONGITUDE() {
    return mGPS_LONGITUDE;
  }

  /**
   * get:GPS捕捉衛星数
   */
  public int getGPS_SATELLITECNT() {
    return mGPS_SATELLITECNT;
  }

  /**
   * get:写真取得時撮影方向
   */
  public int getAngle() {
    return mAngle;
  }

  /**
   * get:GPS補正区分
   */
  public String getGPS_KBN() {
    return mGPS_KBN;
  }

  /**
   * get:CALS出力区分
   */
  public int getOUTPUT() {
    return mOUTPUT;
  }

  /**
   * get:表示方式
   */
  public String getDISP_TYPE() {
    return mDISP_TYPE;
  }

  /**
   * get:画像名
   */
  public String getIMAGE_NM() {
    return mIMAGE_NM;
  }

  /**
   * get:表示順
   */
  public String getDISP_ORDER() {
    return mDISP_ORDER;
  }

  /**
   * get:データ区分
   */
  public String getDATA_KBN() {
    return mDATA_KBN;
  }

  /**
   * get:写真情報コメント
   */
  public String getCOMMENT() {
    return mCOMMENT;
  }

  /**
   * get:GPS補正フラグ
   */
  public String getGPS_ADD_FLG() {
    return mGPS_ADD_FLG;
  }

  /**
   * get:黒板出力区分
   */
  public String getBLACKBOARD_DISP_FLG() {
    return mBLACKBOARD_DISP_FLG;
  }

  /**
   * get:黒板ID
   */
  public String getBLACKBOARD_ID() {
    return mBLACKBOARD_ID;
  }

  /**
   * get:黒板位置
   */
  public int getBLACKBOARD_POSITION() {
    return mBLACKBOARD_POSITION;
  }

  /**
   * get:黒板画像倍率
   */
  public float getBLACKBOARD_SIZE() {
    return mBLACKBOARD_SIZE;
  }

  /**
   * get:黒板XMLパス
   */
  public String getBLACKBOARD_XMLFILE() {
    return mBLACKBOARD_XMLFILE;
  }

  /**
   * get:黒板色
   */
  public String getBLACKBOARD_COLOR() {
    return mBLACKBOARD_COLOR;
  }

  /**
   * get:黒板文字サイズ
   */
  public String getBLACKBOARD_TEXTSIZE() {
    return mBLACKBOARD_TEXTSIZE;
  }

  /**
   * get:写真のグループ枚数
   */
  public int getGROUP_PIC_CNT() {
    return mGROUP_PIC_CNT;
  }

  /**
   * get:グループ枚数
   */
  public int getGROUP_PIC_ALL() {
    return mGROUP_PIC_ALL;
  }

  /**
   * get:黒板コメント
   */
  public String getBLACKBOARD_COMMENT() {
    return mBLACKBOARD_COMMENT;
  }

  /**
   * get:写真情報コメント
   */
  public String getINFO_COMMENT() {
      return mINFO_COMMENT;
  }

  /**
   * get:連携フラグ
   */
  public String getSYNCHRONIZE() {
      return mSYNCHRONIZE;
  }

  /**
   * get:入力項目1～10
   * InputItem01～InputItem10
   */
  public String getInputItem01() {
    // The shared Javadoc above covers all ten getters, InputItem01 to InputItem10. They match
    // PROPERTY_NAMES entries 34 to 43, all typed String.class.
    return mInputItem01;
  }
  public String getInputItem02() {
      return mInputItem02;
  }
  public String getInputItem03() {
      return mInputItem03;
  }
  public String getInputItem04() {
      return mInputItem04;
  }
  public String getInputItem05() {
      return mInputItem05;
  }
  public String getInputItem06() {
      return mInputItem06;
  }
  public String getInputItem07() {
      return mInputItem07;
  }
  public String getInputItem08() {
      return mInputItem08;
  }
  public String getInputItem09() {
      return mInputItem09;
  }
  public String getInputItem10() {
      return mInputItem10;
  }

  /**
   * get:CALS出力時区分
   */
  public String getCALS_FLG() {
      return mCALS_FLG;
  }

  /**
   * get:事前編集フラグ
   */
  public String getPREEDIT_FLG() {
      return mPREEDIT_FLG;
  }

  /// Setter ///
  /**
   * set:シーケンス番号
   */
  public void setSEQ_NO(int pSEQ_NO) {
    mSEQ_NO = pSEQ_NO;
  }

  /**
   * set:グループ番号
   */
  public void setGROUP_NO(int pGROUP_NO) {
    mGROUP_NO = pGROUP_NO;
  }

  /**
   * set:グループ内順列
   */
  public void setGSEQ_NO(int pGSEQ_NO) {
    mGSEQ_NO = pGSEQ_NO;
  }

  /**
   * set:ステータス
   * 0:未撮影 1:未送信 2:既送信
   */
  public void setSTATUS(int pSTATUS) {
    mSTATUS = pSTATUS;
  }

  /**
   * set:画像データファイル名
   */
  public void setDATA_FILE(String pDATA_FILE) {
    mDATA_FILE = pDATA_FILE;
  }

  /**
   * set:撮影日時
   */
  public void setLOADDATE(String pLOADDATE) {
    mLOADDATE = pLOADDATE;
  }

  /**
   * set:ハッシュコード
   */
  public void setHASHCODE(String pHASHCODE) {
    mHASHCODE = pHASHCODE;
  }

  /**
   * set:写真ID
   */
  public void setPICTURE_ID(String pPICTURE_ID) {
    mPICTURE_ID = pPICTURE_ID;
  }

  /**
   * set:写真名
   */
  public void setPICTURE_NM(String pPICTURE_NM) {
    mPICTURE_NM = pPICTURE_NM;
  }

  /**
   * set:写真グループ区分
   */
  public void setGROUP_KBN(String pGROUP_KBN) {
    mGROUP_KBN = pGROUP_KBN;
  }

  /**
   * set:グループID
   */
  public void setGROUP_ID(String pGROUP_ID) {
    mGROUP_ID = pGROUP_ID;
  }

  /**
   * set:グループ名
   */
  public void setGROUP_NM(String pGROUP_NM) {
    mGROUP_NM = pGROUP_NM;
  }

  /**
   * set:GPS緯度
   */
  public void setGPS_LATITUDE(String pGPS_LATITUDE) {
    mGPS_LATITUDE = pGPS_LATITUDE;
  }

  /**
   * set:GPS経度
   */
  public void setGPS_LONGITUDE(String pGPS_LONGITUDE) {
    mGPS_LONGITUDE = pGPS_LONGITUDE;
  }

  /**
   * set:GPS捕捉衛星数
   */
  public void setGPS_SATELLITECNT(int pGPS_SATELLITECNT) {
    mGPS_SATELLITECNT = pGPS_SATELLITECNT;
  }

  /**
   * set:写真取得時撮影方向
   */
  public void setAngle(int pAngle) {
    mAngle = pAngle;
  }

  /**
   * set:GPS補正区分
   */
  public void setGPS_KBN(String pGPS_KBN) {
    mGPS_KBN = pGPS_KBN;
  }

  /**
   * set:CALS出力区分
   */
  public void setOUTPUT(int pOUTPUT) {
    mOUTPUT = pOUTPUT;
  }

  /**
   * set:表示方式
   */
  public void setDISP_TYPE(String pDISP_TYPE) {
    mDISP_TYPE = pDISP_TYPE;
  }

  /**
   * set:画像名
   */
  public void setIMAGE_NM(String pIMAGE_NM) {
    mIMAGE_NM = pIMAGE_NM;
  }

  /**
   * set:表示順
   */
  public void setDISP_ORDER(String pDISP_ORDER) {
    mDISP_ORDER = pDISP_ORDER;
  }

  /**
   * set:データ区分
   */
  public void setDATA_KBN(String pDATA_KBN) {
    mDATA_KBN = pDATA_KBN;
  }

  /**
   * set:写真情報コメント
   */
  public void setCOMMENT(String pCOMMENT) {
    mCOMMENT = pCOMMENT;
  }

  /**
   * set:GPS補正フラグ
   */
  public void setGPS_ADD_FLG(String pGPS_ADD_FLG) {
    mGPS_ADD_FLG = pGPS_ADD_FLG;
  }

  /**
   * set:黒板出力区分
   */
  public void setBLACKBOARD_DISP_FLG(String pBLACKBOARD_DISP_FLG) {
    mBLACKBOARD_DISP_FLG = pBLACKBOARD_DISP_FLG;
  }

  /**
   * set:黒板ID
   */
  public void setBLACKBOARD_ID(String pBLACKBOARD_ID) {
    mBLACKBOARD_ID = pBLACKBOARD_ID;
  }

  /**
   * set:黒板位置
   */
  public void setBLACKBOARD_POSITION(int pBLACKBOARD_POSITION) {
    mBLACKBOARD_POSITION = pBLACKBOARD_POSITION;
  }

  /**
   * set:黒板画像倍率
   */
  public void setBLACKBOARD_SIZE(float pBLACKBOARD_SIZE) {
    mBLACKBOARD_SIZE = pBLACKBOARD_SIZE;
  }

  /**
   * set:黒板XMLパス
   */
  public void setBLACKBOARD_XMLFILE(String pBLACKBOARD_XMLFILE) {
    mBLACKBOARD_XMLFILE = pBLACKBOARD_XMLFILE;
  }

  /**
   * set:黒板色
   */
  public void setBLACKBOARD_COLOR(String pBLACKBOARD_COLOR) {
    mBLACKBOARD_COLOR = pBLACKBOARD_COLOR;
  }

  /**
   * set:黒板文字サイズ
   */
  public void setBLACKBOARD_TEXTSIZE(String pBLACKBOARD_TEXTSIZE) {
    mBLACKBOARD_TEXTSIZE = pBLACKBOARD_TEXTSIZE;
  }

  /**
   * set:写真のグループ枚数
   */
  public void setGROUP_PIC_CNT(int pGROUP_PIC_CNT) {
    mGROUP_PIC_CNT = pGROUP_PIC_CNT;
  }

  /**
   * set:グループ枚数
   */
  public void setGROUP_PIC_ALL(int pGROUP_PIC_ALL) {
    mGROUP_PIC_ALL = pGROUP_PIC_ALL;
  }

  /**
   * set:黒板コメント
   */
  public void setBLACKBOARD_COMMENT(String pBLACKBOARD_COMMENT) {
    mBLACKBOARD_COMMENT = pBLACKBOARD_COMMENT;
  }

  /**
   * set:写真情報コメント
   */
  public void setINFO_COMMENT(String pINFO_COMMENT) {
      mINFO_COMMENT = pINFO_COMMENT;
  }

  /**
   * set:連携フラグ
   */
  public void setSYNCHRONIZE(String pSYNCHRONIZE) {
      mSYNCHRONIZE = pSYNCHRONIZE;
  }

  /**
   * set:入力項目1～10
   * InputItem01～InputItem10
   */
  public void setInputItem01(String pInputItem01) {
    // Like the getters, the ten input-item setters share one Javadoc. Each stores its value as
    // given, null included.
    mInputItem01 = pInputItem01;
  }
  public void setInputItem02(String pInputItem02) {
      mInputItem02 = pInputItem02;
  }
  public void setInputItem03(String pInputItem03) {
      mInputItem03 = pInputItem03;
  }
  public void setInputItem04(String pInputItem04) {
      mInputItem04 = pInputItem04;
  }
  public void setInputItem05(String pInputItem05) {
      mInputItem05 = pInputItem05;
  }
  public void setInputItem06(String pInputItem06) {
      mInputItem06 = pInputItem06;
  }
  public void setInputItem07(String pInputItem07) {
      mInputItem07 = pInputItem07;
  }
  public void setInputItem08(String pInputItem08) {
      mInputItem08 = pInputItem08;
  }
  public void setInputItem09(String pInputItem09) {
      mInputItem09 = pInputItem09;
  }
  public void setInputItem10(String pInputItem10) {
      mInputItem10 = pInputItem10;
  }

  /**
   * set:CALS出力時区分
   */
  public void setCALS_FLG(String pCALS_FLG) {
      mCALS_FLG = pCALS_FLG;
  }

  /**
   * set:事前編集フラグ
   */
  public void setPREEDIT_FLG(String pPREEDIT_FLG) {
    mPREEDIT_FLG = pPREEDIT_FLG;
  }


  /**
   * GPS、撮影日時を一行にまとめて返します。
   *
   * @return 情報
   */
  public String getGpsInfoString() {
    // An empty capture date yields "" even when coordinates are set. A null date, which
    // setLOADDATE(null) allows, throws NullPointerException here.
    if (mLOADDATE.length() == 0) {
      return "";
    }
    StringBuilder sbRtn = new StringBuilder();
    sbRtn.append(mLOADDATE);
    // The position is appended only when both latitude and longitude are non-empty. For example,
    // latitude "35.6" and longitude "139.7" give the date followed by " N(35.6) E(139.7)", while
    // an empty longitude leaves the date alone. The N and E letters are fixed whatever the sign of
    // the stored text.
    if (mGPS_LATITUDE.length() != 0 && mGPS_LONGITUDE.length() != 0) {
      sbRtn.append(" N(" + mGPS_LATITUDE + ")");
      sbRtn.append(" E(" + mGPS_LONGITUDE + ")");
    }
    return sbRtn.toString();
  }

  /**
   * 写真ログ出力用リスト取得
   */
  public List<LogItem> getImageLog() {

    LogItem item;
    // A new list is built on every call, so changes made by a caller do not affect later calls.
    List<LogItem> log = new ArrayList<LogItem>();
    // Entries are added in a fixed order. If any step throws, the entries added so far are kept
    // and one error entry holding the exception message is appended. The list is then returned
    // instead of the exception being passed on.
    try {
    // This entry takes IMAGE_NM, not the PICTURE_NM that toString returns.
    item = new LogItem("写真名");
    item.setItemVal(getIMAGE_NM());
    log.add(item);
    item = new LogItem("写真ID");
    item.setItemVal(getPICTURE_ID());
    log.add(item);
    item = new LogItem("グループ名");
    item.setItemVal(getGROUP_NM());
    log.add(item);
    item = new LogItem("グループ区分");
    item.setItemVal(getGROUP_KBN());
    log.add(item);
    item = new LogItem("並び順");
    item.setItemVal(getDISP_ORDER());
    log.add(item);
    item = new LogItem("ステータス");
    // Maps each STATUS_ constant to a display label. A value outside 0 to 5 matches no case, so
    // setItemVal is never called and the entry keeps whatever value LogItem was built with.
    switch (getSTATUS()) {
      case STATUS_NON:  item.setItemVal("未撮影"); break;
      case STATUS_NOTSEND:  item.setItemVal("未送信"); break;
      case STATUS_SENDED: item.setItemVal("送信済"); break;
      case STATUS_SENDED_ALL: item.setItemVal("全て撮影済み(送信済)"); break;
      case STATUS_NOTSEND_ALL:  item.setItemVal("全て撮影済み(未送信有り)"); break;
      case STATUS_SENDED_EDITORDER:  item.setItemVal("送信後 並び順変更"); break;
    }
    // The status entry is added whether or not a label was set above.
    log.add(item);
    item = new LogItem("ファイル名");
    item.setItemVal(getDATA_FILE());
    log.add(item);
    item = new LogItem("CALSモード");
    // The int is turned into text, so an OUTPUT of 1 is logged as "1".
    item.setItemVal(String.valueOf(getOUTPUT()));
    log.add(item);
    item = new LogItem("黒板出力区分");
    item.setItemVal(getBLACKBOARD_DISP_FLG());
    log.add(item);
    item = new LogItem("黒板定義ファイル");
    item.setItemVal(getBLACKBOARD_XMLFILE());
    log.add(item);
    item = new LogItem("黒板ID");
    item.setItemVal(getBLACKBOARD_ID());
    log.add(item);
    item = new LogItem("黒板カラー");
    item.setItemVal(getBLACKBOARD_COLOR());
    log.add(item);
    item = new LogItem("黒板サイズ");
    // The float is logged through String.valueOf, so 1.5f appears as "1.5" and the default 0
    // appears as "0.0".
    item.setItemVal(String.valueOf(getBLACKBOARD_SIZE()));
    log.add(item);
    item = new LogItem("表示位置");
    item.setItemVal(String.valueOf(getBLACKBOARD_POSITION()));
    log.add(item);
    item = new LogItem("黒板文字サイズ");
    // TEXTSIZE is already a String. String.valueOf turns a null field into the text "null" instead
    // of passing null on.
    item.setItemVal(String.valueOf(getBLACKBOARD_TEXTSIZE()));
    log.add(item);
    item = new LogItem("黒板コメント");
    item.setItemVal(getBLACKBOARD_COMMENT());
    log.add(item);
    item = new LogItem("写真情報コメント");
    // This entry logs COMMENT; INFO_COMMENT does not appear in this list.
    item.setItemVal(getCOMMENT());
    log.add(item);
    // This entry reuses the label of the earlier OUTPUT entry. Here it carries the CALS_FLG
    // string, while the first one carries the OUTPUT number.
    item = new LogItem("CALSモード");
    item.setItemVal(getCALS_FLG());
    log.add(item);
    }
    catch(Exception e) {
      // getMessage can return null for some exceptions, and that null is passed to setItemVal as
      // it is.
      item = new LogItem("黒板情報取得中 エラー発生");
      item.setItemVal(e.getMessage());
      log.add(item);
    }
    return log;
  }

}
