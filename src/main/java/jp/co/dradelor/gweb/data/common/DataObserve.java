/*
 * Carries the checklist status record for one project: a sequence number, the checklist data-file
 * name, a load date, a version string, an overall status and nine per-group statuses. XML output
 * is delegated to DataXmlBase, which receives the element name and PROPERTY_NAMES. The order of
 * that array fixes the order of the child elements. PROPERTY_TYPES gives the type of the name at
 * the same index, so the two arrays must stay the same length and stay aligned. Every member has a
 * plain getter and setter with no checks.
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * クラス名 : チェックリスト情報（OBSERVE.DAT）
 *
 * 物件のチェックリストデータファイル（Observe/&lt;工事番号&gt;.OBS）と
 * その状態、チェックグループごとの状態を保持する。
 */
public class DataObserve extends DataXmlBase {

  private static final long serialVersionUID = 1L;

  /**
   * Root element name for a document of these records; toXmlString here passes only XML_ELEMENT,
   * so callers that wrap records use this one.
   */
  public static final String XML_TOP_ELEMENT    = "GWEBDATA";     //< Xmlトップ要素名
  public static final String XML_ELEMENT        = "GWEBOBSERVE";  //< Xml要素名

  /**
   * ステータス 未入力
   */
  public static final int STATUS_NON = 0;
  /**
   * ステータス 入力済（未送信）
   */
  public static final int STATUS_INPUT = 1;
  /**
   * ステータス 修正済（未送信）
   */
  public static final int STATUS_MODIFY = 2;
  /**
   * ステータス 送信済
   */
  public static final int STATUS_SENDED = 11;
  /**
   * ステータス 修正後送信済
   */
  public static final int STATUS_SENDED_MODIFY = 12;

  /**
   * メンバの送信順序
   */
  public static final String[] PROPERTY_NAMES = {"SEQ_NO", "DATA_FILE", "LOADDATE", "AssemblyVersion", "STATUS",
                                                 "STATUS1", "STATUS2", "STATUS3", "STATUS4", "STATUS5",
                                                 "STATUS6", "STATUS7", "STATUS8", "STATUS9"
                                                 };

  /**
   * メンバの型
   */
  public static final Object[] PROPERTY_TYPES = {int.class, String.class, String.class, String.class, int.class,
                                                 int.class, int.class, int.class, int.class, int.class,
                                                 int.class, int.class, int.class, int.class
                                                 };

  /**
   * Defaults are 0 and empty strings, so a new record reads as STATUS_NON with no data file. No
   * field is null unless a setter is given null.
   */
  private int    mSEQ_NO = 0;
  private String mDATA_FILE = "";
  private String mLOADDATE = "";
  private String mAssemblyVersion = "";
  /**
   * Meant to hold one of the STATUS_ constants: 1 and 2 are unsent edits, and 11 and 12 are their
   * sent counterparts. setSTATUS stores any int as given, with no range check.
   */
  private int    mSTATUS = 0;
  /**
   * STATUS1 to STATUS9 are fixed slots, one per check group in list order. The tests read
   * getSTATUS2 after a quotation save to check the second group's slot.
   */
  private int    mSTATUS1 = 0;
  private int    mSTATUS2 = 0;
  private int    mSTATUS3 = 0;
  private int    mSTATUS4 = 0;
  private int    mSTATUS5 = 0;
  private int    mSTATUS6 = 0;
  private int    mSTATUS7 = 0;
  private int    mSTATUS8 = 0;
  private int    mSTATUS9 = 0;

  /**
   * コンストラクタ
   */
  public DataObserve() {
    super();
  }

  /**
   * Xml文字列変換
   */
  public String toXmlString() {
    // Writes the fourteen members listed in PROPERTY_NAMES, in that order, inside a GWEBOBSERVE
    // element. A new member needs an entry at the same index in both PROPERTY_NAMES and
    // PROPERTY_TYPES, plus accessors named like the existing ones.
    return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
  }

  /**
   * get:シーケンス番号
   */
  public int getSEQ_NO() {
    return mSEQ_NO;
  }

  /**
   * set:シーケンス番号
   */
  public void setSEQ_NO(int pSEQ_NO) {
    mSEQ_NO = pSEQ_NO;
  }

  /**
   * get:チェックリストデータファイル名（&lt;工事番号&gt;.OBS）
   */
  public String getDATA_FILE() {
    return mDATA_FILE;
  }

  /**
   * set:チェックリストデータファイル名（&lt;工事番号&gt;.OBS）
   */
  public void setDATA_FILE(String pDATA_FILE) {
    mDATA_FILE = pDATA_FILE;
  }

  /**
   * get:登録日時（yyyy/MM/dd HH:mm:ss）
   */
  public String getLOADDATE() {
    return mLOADDATE;
  }

  /**
   * set:登録日時（yyyy/MM/dd HH:mm:ss）
   */
  public void setLOADDATE(String pLOADDATE) {
    mLOADDATE = pLOADDATE;
  }

  /**
   * get:チェックリストID
   */
  public String getAssemblyVersion() {
    // The member is called AssemblyVersion, but its documented content is the checklist ID. The
    // name in PROPERTY_NAMES must keep matching these accessors.
    return mAssemblyVersion;
  }

  /**
   * set:チェックリストID
   */
  public void setAssemblyVersion(String pAssemblyVersion) {
    mAssemblyVersion = pAssemblyVersion;
  }

  /**
   * get:ステータス
   * 0:未入力 1:入力済 2:修正済 11:送信済 12:修正後送信済
   */
  public int getSTATUS() {
    return mSTATUS;
  }

  /**
   * set:ステータス
   * 0:未入力 1:入力済 2:修正済 11:送信済 12:修正後送信済
   */
  public void setSTATUS(int pSTATUS) {
    mSTATUS = pSTATUS;
  }

  /**
   * get:チェックグループ1のステータス
   */
  public int getSTATUS1() {
    return mSTATUS1;
  }

  /**
   * set:チェックグループ1のステータス
   */
  public void setSTATUS1(int pSTATUS1) {
    mSTATUS1 = pSTATUS1;
  }

  /**
   * get:チェックグループ2のステータス
   */
  public int getSTATUS2() {
    return mSTATUS2;
  }

  /**
   * set:チェックグループ2のステータス
   */
  public void setSTATUS2(int pSTATUS2) {
    mSTATUS2 = pSTATUS2;
  }

  /**
   * get:チェックグループ3のステータス
   */
  public int getSTATUS3() {
    return mSTATUS3;
  }

  /**
   * set:チェックグループ3のステータス
   */
  public void setSTATUS3(int pSTATUS3) {
    mSTATUS3 = pSTATUS3;
  }

  /**
   * get:チェックグループ4のステータス
   */
  public int getSTATUS4() {
    return mSTATUS4;
  }

  /**
   * set:チェックグループ4のステータス
   */
  public void setSTATUS4(int pSTATUS4) {
    mSTATUS4 = pSTATUS4;
  }

  /**
   * get:チェックグループ5のステータス
   */
  public int getSTATUS5() {
    return mSTATUS5;
  }

  /**
   * set:チェックグループ5のステータス
   */
  public void setSTATUS5(int pSTATUS5) {
    mSTATUS5 = pSTATUS5;
  }

  /**
   * get:チェックグループ6のステータス
   */
  public int getSTATUS6() {
    return mSTATUS6;
  }

  /**
   * set:チェックグループ6のステータス
   */
  public void setSTATUS6(int pSTATUS6) {
    mSTATUS6 = pSTATUS6;
  }

  /**
   * get:チェックグループ7のステータス
   */
  public int getSTATUS7() {
    return mSTATUS7;
  }

  /**
   * set:チェックグループ7のステータス
   */
  public void setSTATUS7(int pSTATUS7) {
    mSTATUS7 = pSTATUS7;
  }

  /**
   * get:チェックグループ8のステータス
   */
  public int getSTATUS8() {
    return mSTATUS8;
  }

  /**
   * set:チェックグループ8のステータス
   */
  public void setSTATUS8(int pSTATUS8) {
    mSTATUS8 = pSTATUS8;
  }

  /**
   * get:チェックグループ9のステータス
   */
  public int getSTATUS9() {
    return mSTATUS9;
  }

  /**
   * set:チェックグループ9のステータス
   */
  public void setSTATUS9(int pSTATUS9) {
    mSTATUS9 = pSTATUS9;
  }
}
