/*
 * Holds one project record (project, person in charge, image set, upload progress, blackboard,
 * checklist and log details) and renders it as XML through the inherited DataXmlBase.toXmlString.
 * The static PROPERTY_NAMES and PROPERTY_TYPES arrays list 43 properties in a shared order.
 * toXmlString hands the element name GWEBINFO plus those names to the base class, so the names
 * passed come from that array rather than from the field list. Fields start with declared defaults
 * and change only through the setters, none of which validate. getCheckListLog and getDataInfoLog
 * turn selected fields into LogItem lists, translating the numeric checklist status into a label.
 */
package jp.co.dradelor.gweb.data.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * @brief 対象物情報を保持するデータクラス
 *
 * 親クラスはDataXmlBaseのため、toXmlString()によってXMLの一部を生成することができる<br>
 */

public class DataInfo extends DataXmlBase {
    /**
     * Java serialization checks this against the stored value when an instance is read back, so
     * changing it stops older serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;

	/** 送信対象外 */
    public static final int STATUS_NON              = 0;
    /** 未送信 */
    public static final int STATUS_NOTSEND          = 1;
    /** 送信済 */
    public static final int STATUS_SENDED           = 2;
    
	/** クラスと対になるXML変換時の最上位要素名 */
    public static final String XML_TOP_ELEMENT  = "GWEBDATA";
    
	/** クラスと対になるXML変換時に使用する要素名 */
    public static final String XML_ELEMENT  = "GWEBINFO";
    /** クラスと対になるXML要素とするプロパティ名を格納 */
    public static final String[] PROPERTY_NAMES = {
            "UNIQUE_ID"             ,
            "USERID"                ,
            "LINK_UNIQUE_ID"        ,
            "LINK_USERID"           ,
            "PROJECT_NO"            ,
            "PROJECT_NM"            ,
            "PROJECT_ADDRESS"       ,
            "DATE_SCHEDULE"         ,
            "DATE_START"            ,
            "DATE_END"              ,
            "TANTOID"               ,
            "TANTONAME"             ,
            "SYOZOKUID"             ,
            "SYOZOKUNAME"           ,
            "CLIENTNAME"            ,
            "IMAGESET_USERID"       ,
            "IMAGESET_ID"           ,
            "IMAGESET_USERNM"       ,
            "IMAGESET_NM"           ,
            "DATA_PATH"             ,
            "HASHTYPE"              ,
            "SHARE_KEY"             ,
            "LASTUPDATE"            ,
            "STATUS_PICTURE_ALL"    ,
            "STATUS_PICTURE_CNT"    ,
            "STATUS_PICTURE_SEND"   ,
            "BLACKBOARD_DISP_FLG"   ,
            "BLACKBOARD_ID"         ,
            "BLACKBOARD_POSITION"   ,
            "BLACKBOARD_SIZE"       ,
            "CONTRACTOR_PROJECT_NO" ,
            "CONTRACTOR_USERNAME"   ,
            "MAP_URL"               ,
            "BLACKBOARD_COLOR"      ,
            "BLACKBOARD_TEXTSIZE"   ,
            "DISP_NAME"             ,
            "CHECKLIST_USERID"      ,
            "CHECKLIST_USERNM"      ,
            "CHECKLIST_ID"          ,
            "CHECKLIST_NM"          ,
            "STATUS_CHECKLIST"      ,
            "LOGFILE_NAME"          ,
            "BUILDER_NAME"          ,
    };
    /** クラスと対になるXML要素とするプロパティ型を格納 */
    public static final Object[] PROPERTY_TYPES = {
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            int.class ,
            String.class ,
            String.class ,
            int.class ,
            int.class ,
            int.class ,
            String.class ,
            String.class ,
            int.class ,
            float.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            String.class ,
            int.class ,
            String.class ,
            String.class ,
    };
    
	/** 一意のID */
    private String  mUNIQUE_ID                      = "";
	/** 施主コード */
    private String  mUSERID                         = "";
	/** 施主単位の対象物をユニークにするID */
    private String  mLINK_UNIQUE_ID                 = "";
	/** 連携ユーザID */
    private String  mLINK_USERID                    = "";
	/** 工事番号 */
    private String  mPROJECT_NO                     = "";
	/** 工事名 */
    private String  mPROJECT_NM                     = "";
	/** 工事住所 */
    private String  mPROJECT_ADDRESS                = "";
	/** 工期 */
    private String  mDATE_SCHEDULE                  = "";
	/** 工事開始日 */
    private String  mDATE_START                     = "";
	/** 完了予定日 */
    private String  mDATE_END                       = "";
	/** 担当者コード */
    private String  mTANTOID                        = "";
	/** 担当者名 */
    private String  mTANTONAME                      = "";
	/** 所属コード */
    private String  mSYOZOKUID                      = "";
	/** 所属名 */
    private String  mSYOZOKUNAME                    = "";
	/** 元請け名 */
    private String  mCLIENTNAME                     = "";
	/** イメージセット作成者コード */
    private String  mIMAGESET_USERID                = "";
	/** イメージセットコード */
    private String  mIMAGESET_ID                    = "";
	/** イメージセット作成担当者氏名 */
    private String  mIMAGESET_USERNM                = "";
	/** 写真整理名 */
    private String  mIMAGESET_NM                    = "";
	/** WEBの写真保存場所 */
    private String  mDATA_PATH                      = "";
	/** ハッシュ種別 */
    private int     mHASHTYPE                       = 0;
	/** プロジェクト共有キー */
    private String  mSHARE_KEY                      = "";
	/** 最終更新日 */
    private String  mLASTUPDATE                     = "";
    
    /** 送信対象ファイル数　総数 */
    private int     mSTATUS_PICTURE_ALL             = 0;
    /** 送信済みファイル数 */
    private int     mSTATUS_PICTURE_CNT             = 0;
    /** 送信状態 */
    private int     mSTATUS_PICTURE_SEND            = 0;
    /** 黒板表示フラグ */
    private String  mBLACKBOARD_DISP_FLG            = "0";
    /** 黒板ID */
    private String  mBLACKBOARD_ID                  = "0";
    
    /** 黒板表示位置 */
    private int     mBLACKBOARD_POSITION            = 0;
    /** 黒板サイズ */
    private float   mBLACKBOARD_SIZE                = 0;

    /** 請負コード */
    private String  mCONTRACTOR_PROJECT_NO          = "";
    /** 請負事業者名 */
    private String  mCONTRACTOR_USERNAME            = "";

    /** 地図URL */
    private String  mMAP_URL                        = "";
    /** 黒板背景色 */
    private String  mBLACKBOARD_COLOR               = "0";
    /** 黒板表示文字サイズ */
    private String  mBLACKBOARD_TEXTSIZE            = "";
    /** 表示名 */
    private String  mDISP_NAME                      = "";
    
    /** チェックリストユーザID */
    private String  mCHECKLIST_USERID               = "";
    /** チェックリストユーザ名 */
    private String  mCHECKLIST_USERNM               = "";
    /** チェックリストID */
    private String  mCHECKLIST_ID                   = "";
    /** チェックリスト名 */
    private String  mCHECKLIST_NM                   = "";
    /** チェックリストの状態 */
    private int     mSTATUS_CHECKLIST               = 0;
    
    /** 情報の状態 */
    private int     mSTATUS_INFO               = 0;
    /** ログファイル名 */
    private String  mLOGFILE_NAME               = "";
    /** ビルダー名 */
    private String  mBUILDER_NAME               = "";

    /**
     * コンストラクタ
     * ポイントとなる箇所は【PROPERTY_NAMES】 【PROPERTY_TYPES】を静的宣言していること。
     */
    public DataInfo() {
    	// Only delegates to DataXmlBase, so every field keeps its declared initial value. A new
    	// instance has empty strings and zero numbers, except the blackboard display flag,
    	// blackboard id and blackboard colour, which start as "0"; blackboard text size starts as
    	// an empty string.
    	super();
    }

    /**
     * toStringをオーバーライドして、工事名を返すようにする
     */
    @Override
    public String toString() {
    	// Returns the project name field as is, so a fresh instance prints as an empty string and
    	// a null passed to setPROJECT_NM comes back as null. Anything that shows a DataInfo
    	// through toString displays the project name, not an id.
    	return this.mPROJECT_NM;
    }
    
    /**
     * 親クラスのtoXmlStringを使用し、本クラスに設定された内容をXML形式にて返す
     */
    public String toXmlString() {
    	// Passes XML_ELEMENT ("GWEBINFO") and the 43 entries of PROPERTY_NAMES to the base class;
    	// XML_TOP_ELEMENT and PROPERTY_TYPES are not passed here. Each name matches the suffix of
    	// a getter in this class, and PROPERTY_TYPES holds that field's type at the same index:
    	// index 20 is HASHTYPE with int.class, and index 29 is BLACKBOARD_SIZE with float.class.
    	// STATUS_INFO has no entry, so it is not among the names handed over. A new property needs
    	// a field, a getter and setter, and an entry at the same position in both arrays.
    	return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
    }


    /**
     * PROPERTY:一意のID　を参照する。
     * @return 割り当てられたUNIQUE_ID値
     */
    public String getUNIQUE_ID() { return mUNIQUE_ID; }
    /**
     * PROPERTY:施主コード　を参照する。
     * @return 割り当てられたUSERID値
     */
    public String getUSERID() { return mUSERID; }
    /**
     * PROPERTY:施主単位の対象物をユニークにするID　を参照する。
     * @return 割り当てられたLINK_UNIQUE_ID値
     */
    public String getLINK_UNIQUE_ID() { return mLINK_UNIQUE_ID; }
    /**
     * PROPERTY:連携ユーザID　を参照する。
     * @return 割り当てられたLINK_USERID値
     */
    public String getLINK_USERID() { return mLINK_USERID; }
    /**
     * PROPERTY:工事番号　を参照する。
     * @return 割り当てられたPROJECT_NO値
     */
    public String getPROJECT_NO() { return mPROJECT_NO; }
    /**
     * PROPERTY:工事名　を参照する。
     * @return 割り当てられたPROJECT_NM値
     */
    public String getPROJECT_NM() { return mPROJECT_NM; }
    /**
     * PROPERTY:工事住所　を参照する。
     * @return 割り当てられたPROJECT_ADDRESS値
     */
    public String getPROJECT_ADDRESS() { return mPROJECT_ADDRESS; }
    /**
     * PROPERTY:工期　を参照する。
     * @return 割り当てられたDATE_SCHEDULE値
     */
    public String getDATE_SCHEDULE() { return mDATE_SCHEDULE; }
    /**
     * PROPERTY:工事開始日　を参照する。
     * @return 割り当てられたDATE_START値
     */
    public String getDATE_START() { return mDATE_START; }
    /**
     * PROPERTY:完了予定日　を参照する。
     * @return 割り当てられたDATE_END値
     */
    public String getDATE_END() { return mDATE_END; }
    /**
     * PROPERTY:担当者コード　を参照する。
     * @return 割り当てられたTANTOID値
     */
    public String getTANTOID() { return mTANTOID; }
    /**
     * PROPERTY:担当者名　を参照する。
     * @return 割り当てられたTANTONAME値
     */
    public String getTANTONAME() { return mTANTONAME; }
    /**
     * PROPERTY:所属コード　を参照する。
     * @return 割り当てられたSYOZOKUID値
     */
    public String getSYOZOKUID() { return mSYOZOKUID; }
    /**
     * PROPERTY:所属名　を参照する。
     * @return 割り当てられたSYOZOKUNAME値
     */
    public String getSYOZOKUNAME() { return mSYOZOKUNAME; }
    /**
     * PROPERTY:元請け名　を参照する。
     * @return 割り当てられたCLIENTNAME値
     */
    public String getCLIENTNAME() { return mCLIENTNAME; }
    /**
     * PROPERTY:イメージセット作成者コード　を参照する。
     * @return 割り当てられたIMAGESET_USERID値
     */
    public String getIMAGESET_USERID() { return mIMAGESET_USERID; }
    /**
     * PROPERTY:イメージセットコード　を参照する。
     * @return 割り当てられたIMAGESET_ID値
     */
    public String getIMAGESET_ID() { return mIMAGESET_ID; }
    /**
     * PROPERTY:イメージセット作成担当者氏名　を参照する。
     * @return 割り当てられたIMAGESET_USERNM値
     */
    public String getIMAGESET_USERNM() { 
    	return mIMAGESET_USERNM; 
    }
    /**
     * PROPERTY:写真整理名　を参照する。
     * @return 割り当てられたIMAGESET_NM値
     */
    public String getIMAGESET_NM() { return mIMAGESET_NM; }
    /**
     * PROPERTY:WEBの写真保存場所　を参照する。
     * @return 割り当てられたDATA_PATH値
     */
    public String getDATA_PATH() { return mDATA_PATH; }
    /**
     * PROPERTY:ハッシュ種別　を参照する。
     * @return 割り当てられたHASHTYPE値
     */
    public int getHASHTYPE() { return mHASHTYPE; }
    /**
     * PROPERTY:プロジェクト共有キー　を参照する。
     * @return 割り当てられたSHARE_KEY値
     */
    public String getSHARE_KEY() { return mSHARE_KEY; }
    /**
     * PROPERTY:最終更新日　を参照する。
     * @return 割り当てられたLASTUPDATE値
     */
    public String getLASTUPDATE() { return mLASTUPDATE; }
    /**
     * PROPERTY:送信対象ファイル数　総数　を参照する。
     * @return 割り当てられたSTATUS_PICTURE_ALL値
     */
    public int getSTATUS_PICTURE_ALL() { return mSTATUS_PICTURE_ALL; }
    /**
     * PROPERTY:送信済みファイル数　を参照する。
     * @return 割り当てられたSTATUS_PICTURE_CNT値
     */
    public int getSTATUS_PICTURE_CNT() { return mSTATUS_PICTURE_CNT; }
    /**
     * PROPERTY:送信状態　を参照する。
     * @return 割り当てられたSTATUS_PICTURE_SEND値
     */
    public int getSTATUS_PICTURE_SEND() { return mSTATUS_PICTURE_SEND; }
    
    /**
     * PROPERTY:黒板表示フラグ　を參照する
     * @return 割り当てられたBLACKBOARD_DISP_FLG値
     */ 
    public String getBLACKBOARD_DISP_FLG() { return mBLACKBOARD_DISP_FLG; }
    /**
     * PROPERTY:黒板ID　を參照する
     * @return 割り当てられたBLACKBOARD_ID値
     */ 
    public String getBLACKBOARD_ID() { return mBLACKBOARD_ID; }
    /**
     * PROPERTY:黒板表示位置　を參照する
     * @return 割り当てられたBLACKBOARD_POSITION値
     */ 
    public int getBLACKBOARD_POSITION() { return mBLACKBOARD_POSITION; }
    /**
     * PROPERTY:黒板サイズ　を參照する
     * @return 割り当てられたBLACKBOARD_SIZE値
     */ 
    public float getBLACKBOARD_SIZE() { return mBLACKBOARD_SIZE; }
    /**
     * PROPERTY:請負コード　を參照する
     * @return 割り当てられたCONTRACTOR_PROJECT_NO値
     */ 
    public String getCONTRACTOR_PROJECT_NO() { return mCONTRACTOR_PROJECT_NO; }
    /**
     * PROPERTY:請負事業者名　を參照する
     * @return 割り当てられたCONTRACTOR_USERNAME値
     */ 
    public String getCONTRACTOR_USERNAME() { return mCONTRACTOR_USERNAME; }
    /**
     * PROPERTY:地図URL　を參照する
     * @return 割り当てられたMAP_URL値
     */ 
    public String getMAP_URL() { return mMAP_URL; }
    /**
     * PROPERTY:黒板背景色　を參照する
     * @return 割り当てられたBLACKBOARD_COLOR値
     */ 
    public String getBLACKBOARD_COLOR() { return mBLACKBOARD_COLOR; }
    /**
     * PROPERTY:黒板表示文字サイズ　を參照する
     * @return 割り当てられたBLACKBOARD_TEXTSIZE値
     */ 
    public String getBLACKBOARD_TEXTSIZE() { return mBLACKBOARD_TEXTSIZE; }
    /**
     * PROPERTY:表示名　を參照する
     * @return 割り当てられたDISP_NAME値
     */     
    public String getDISP_NAME() { 
    	return mDISP_NAME; 
    }
    /**
     * PROPERTY:チェックリストユーザID　を参照する。
     * @return 割り当てられたCHECKLIST_USERID値
     */
    public String getCHECKLIST_USERID() { return mCHECKLIST_USERID; }
    /**
     * PROPERTY:チェックリストユーザ名　を参照する。
     * @return 割り当てられたCHECKLIST_USERNM値
     */
    public String getCHECKLIST_USERNM() { 
    	return mCHECKLIST_USERNM; 
    }
    /**
     * PROPERTY:チェックリストイメージセットID　を参照する。
     * @return 割り当てられたCHECKLIST_ID値
     */
    public String getCHECKLIST_ID() { return mCHECKLIST_ID; }
    /**
     * PROPERTY:チェックリスト名　を参照する。
     * @return 割り当てられたCHECKLIST_NM値
     */
    public String getCHECKLIST_NM() { 
    	return mCHECKLIST_NM; 
    }
    /**
     * PROPERTY:送信状態　を参照する。
     * @return 割り当てられたSTATUS_CHECKLIST値
     */
    public int getSTATUS_CHECKLIST() { return mSTATUS_CHECKLIST; }

    /**
     * PROPERTY:送信状態　を参照する。
     * @return 割り当てられたSTATUS_INFO値
     */
    public int getSTATUS_INFO() { return mSTATUS_INFO; }
    /**
     * LOGFILE_NAME is listed at index 41 of PROPERTY_NAMES as a String, so it is among the names
     * passed to toXmlString.
     */
    public String getLOGFILE_NAME() { return mLOGFILE_NAME; }
    
    /**
     * BUILDER_NAME is the last entry of both PROPERTY_NAMES and PROPERTY_TYPES (index 42, String),
     * so a property appended after it goes at index 43 in both arrays.
     */
    public String getBUILDER_NAME() { return mBUILDER_NAME; }
    
    
    /**
     * PROPERTY:一意のID　を設定する。
     * @param 設定する参照値
     */
    public void setUNIQUE_ID(String pUNIQUE_ID) {
    	// Stored as given without checks; getDataInfoLog reports this value as its first entry.
    	this.mUNIQUE_ID = pUNIQUE_ID;
    }
    /**
     * PROPERTY:施主コード　を設定する。
     * @param 設定する参照値
     */
    public void setUSERID(String pUSERID) {
    	this.mUSERID = pUSERID;
    }
    /**
     * PROPERTY:施主単位の対象物をユニークにするID　を設定する。
     * @param 設定する参照値
     */
    public void setLINK_UNIQUE_ID(String pLINK_UNIQUE_ID) {
    	// getDataInfoLog reports this value as its second entry.
    	this.mLINK_UNIQUE_ID = pLINK_UNIQUE_ID;
    }
    /**
     * PROPERTY:連携ユーザID　を設定する。
     * @param 設定する参照値
     */
    public void setLINK_USERID(String pLINK_USERID) {
    	this.mLINK_USERID = pLINK_USERID;
    }
    /**
     * PROPERTY:工事番号　を設定する。
     * @param 設定する参照値
     */
    public void setPROJECT_NO(String pPROJECT_NO) {
    	this.mPROJECT_NO = pPROJECT_NO;
    }
    /**
     * PROPERTY:工事名　を設定する。
     * @param 設定する参照値
     */
    public void setPROJECT_NM(String pPROJECT_NM) {
    	// This is also the value toString returns.
    	this.mPROJECT_NM = pPROJECT_NM;
    }
    /**
     * PROPERTY:工事住所　を設定する。
     * @param 設定する参照値
     */
    public void setPROJECT_ADDRESS(String pPROJECT_ADDRESS) {
    	this.mPROJECT_ADDRESS = pPROJECT_ADDRESS;
    }
    /**
     * PROPERTY:工期　を設定する。
     * @param 設定する参照値
     */
    public void setDATE_SCHEDULE(String pDATE_SCHEDULE) {
    	this.mDATE_SCHEDULE = pDATE_SCHEDULE;
    }
    /**
     * PROPERTY:工事開始日　を設定する。
     * @param 設定する参照値
     */
    public void setDATE_START(String pDATE_START) {
    	this.mDATE_START = pDATE_START;
    }
    /**
     * PROPERTY:完了予定日　を設定する。
     * @param 設定する参照値
     */
    public void setDATE_END(String pDATE_END) {
    	this.mDATE_END = pDATE_END;
    }
    /**
     * PROPERTY:担当者コード　を設定する。
     * @param 設定する参照値
     */
    public void setTANTOID(String pTANTOID) {
    	this.mTANTOID = pTANTOID;
    }
    /**
     * PROPERTY:担当者名　を設定する。
     * @param 設定する参照値
     */
    public void setTANTONAME(String pTANTONAME) {
    	this.mTANTONAME = pTANTONAME;
    }
    /**
     * PROPERTY:所属コード　を設定する。
     * @param 設定する参照値
     */
    public void setSYOZOKUID(String pSYOZOKUID) {
    	this.mSYOZOKUID = pSYOZOKUID;
    }
    /**
     * PROPERTY:所属名　を設定する。
     * @param 設定する参照値
     */
    public void setSYOZOKUNAME(String pSYOZOKUNAME) {
    	this.mSYOZOKUNAME = pSYOZOKUNAME;
    }
    /**
     * PROPERTY:元請け名　を設定する。
     * @param 設定する参照値
     */
    public void setCLIENTNAME(String pCLIENTNAME) {
    	this.mCLIENTNAME = pCLIENTNAME;
    }
    /**
     * PROPERTY:イメージセット作成者コード　を設定する。
     * @param 設定する参照値
     */
    public void setIMAGESET_USERID(String pIMAGESET_USERID) {
    	this.mIMAGESET_USERID = pIMAGESET_USERID;
    }
    /**
     * PROPERTY:イメージセットコード　を設定する。
     * @param 設定する参照値
     */
    public void setIMAGESET_ID(String pIMAGESET_ID) {
    	this.mIMAGESET_ID = pIMAGESET_ID;
    }
    /**
     * PROPERTY:イメージセット作成担当者氏名　を設定する。
     * @param 設定する参照値
     */
    public void setIMAGESET_USERNM(String pIMAGESET_USERNM) {
    	this.mIMAGESET_USERNM = pIMAGESET_USERNM;
    }
    /**
     * PROPERTY:写真整理名　を設定する。
     * @param 設定する参照値
     */
    public void setIMAGESET_NM(String pIMAGESET_NM) {
    	this.mIMAGESET_NM = pIMAGESET_NM;
    }
    /**
     * PROPERTY:WEBの写真保存場所　を設定する。
     * @param 設定する参照値
     */
    public void setDATA_PATH(String pDATA_PATH) {
    	this.mDATA_PATH = pDATA_PATH;
    }
    /**
     * PROPERTY:ハッシュ種別　を設定する。
     * @param 設定する参照値
     */
    public void setHASHTYPE(int pHASHTYPE) {
    	// Any int is stored. HASHTYPE is the only numeric property listed before the picture
    	// counters, at index 20 with int.class.
    	this.mHASHTYPE = pHASHTYPE;
    }
    /**
     * PROPERTY:プロジェクト共有キー　を設定する。
     * @param 設定する参照値
     */
    public void setSHARE_KEY(String pSHARE_KEY) {
    	this.mSHARE_KEY = pSHARE_KEY;
    }
    /**
     * PROPERTY:最終更新日　を設定する。
     * @param 設定する参照値
     */
    public void setLASTUPDATE(String pLASTUPDATE) {
    	this.mLASTUPDATE = pLASTUPDATE;
    }
    /**
     * PROPERTY:送信対象ファイル数　総数　を設定する。
     * @param 設定する参照値
     */
    public void setSTATUS_PICTURE_ALL(int pSTATUS_PICTURE_ALL) {
    	// Nothing ties the three picture counters together, so a sent count above the total, for
    	// example CNT 7 with ALL 5, is stored unchanged.
    	this.mSTATUS_PICTURE_ALL = pSTATUS_PICTURE_ALL;
    }
    /**
     * PROPERTY:送信済みファイル数　を設定する。
     * @param 設定する参照値
     */
    public void setSTATUS_PICTURE_CNT(int pSTATUS_PICTURE_CNT) {
    	this.mSTATUS_PICTURE_CNT = pSTATUS_PICTURE_CNT;
    }
    /**
     * PROPERTY:送信状態　を設定する。
     * @param 設定する参照値
     */
    public void setSTATUS_PICTURE_SEND(int pSTATUS_PICTURE_SEND) {
    	// Starts at 0, the value of STATUS_NON. No range check applies, so values outside 0 to 2
    	// are stored as well.
    	this.mSTATUS_PICTURE_SEND = pSTATUS_PICTURE_SEND;
    }
    /**
     * PROPERTY:黒板表示フラグ　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_DISP_FLG(String pBLACKBOARD_DISP_FLG) {
    	// The flag is a string rather than a boolean, with a declared default of "0"; any string,
    	// including null, is stored.
    	this.mBLACKBOARD_DISP_FLG = pBLACKBOARD_DISP_FLG;
    }
    /**
     * PROPERTY:黒板ID　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_ID(String pBLACKBOARD_ID) {
    	this.mBLACKBOARD_ID = pBLACKBOARD_ID;
    }
    /**
     * PROPERTY:黒板表示位置　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_POSITION(int pBLACKBOARD_POSITION) {
    	// Any int is accepted here, including negative values; the property sits at index 28 with
    	// int.class.
    	this.mBLACKBOARD_POSITION = pBLACKBOARD_POSITION;
    }
    /**
     * PROPERTY:黒板サイズ　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_SIZE(float pBLACKBOARD_SIZE) {
    	// Takes a float, matching float.class at index 29, so fractional sizes such as 0.75 are
    	// kept as passed.
    	this.mBLACKBOARD_SIZE = pBLACKBOARD_SIZE;
    }
    /**
     * PROPERTY:請負コード　を設定する。
     * @param 設定する参照値
     */
    public void setCONTRACTOR_PROJECT_NO(String pCONTRACTOR_PROJECT_NO) {
    	this.mCONTRACTOR_PROJECT_NO = pCONTRACTOR_PROJECT_NO;
    }
    /**
     * PROPERTY:請負事業者名　を設定する。
     * @param 設定する参照値
     */
    public void setCONTRACTOR_USERNAME(String pCONTRACTOR_USERNAME) {
    	this.mCONTRACTOR_USERNAME = pCONTRACTOR_USERNAME;
    }
    /**
     * PROPERTY:地図URL　を設定する。
     * @param 設定する参照値
     */
    public void setMAP_URL(String pMAP_URL) {
    	this.mMAP_URL = pMAP_URL;
    }
    /**
     * PROPERTY:黒板背景色 　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_COLOR(String pBLACKBOARD_COLOR) {
    	// Replaces the "0" default; no format is checked on the colour string.
    	this.mBLACKBOARD_COLOR = pBLACKBOARD_COLOR;
    }
    /**
     * PROPERTY: 黒板表示文字サイズ　を設定する。
     * @param 設定する参照値
     */
    public void setBLACKBOARD_TEXTSIZE(String pBLACKBOARD_TEXTSIZE) {
    	// Text size starts as an empty string in this class, whereas DataImageSetManage gives "0"
    	// when built from an array too short to hold it.
    	this.mBLACKBOARD_TEXTSIZE = pBLACKBOARD_TEXTSIZE;
    }
    /**
     * PROPERTY: 表示名　を設定する。
     * @param 設定する参照値
     */
    public void setDISP_NAME(String pINPUT) {
    	this.mDISP_NAME = pINPUT;
    }
    
    /**
     * PROPERTY:チェックリストユーザID　を設定する。
     * @param 設定する参照値
     */
    public void setCHECKLIST_USERID(String pCHECKLIST_USERID) {
    	this.mCHECKLIST_USERID = pCHECKLIST_USERID;
    }
    /**
     * PROPERTY:チェックリストユーザ名　を設定する。
     * @param 設定する参照値
     */
    public void setCHECKLIST_USERNM(String pCHECKLIST_USERNM) {
    	this.mCHECKLIST_USERNM = pCHECKLIST_USERNM;
    }
    /**
     * PROPERTY:チェックリストイメージセットID　を設定する。
     * @param 設定する参照値
     */
    public void setCHECKLIST_ID(String pCHECKLIST_ID) {
    	this.mCHECKLIST_ID = pCHECKLIST_ID;
    }
    /**
     * PROPERTY:チェックリスト名　を設定する。
     * @param 設定する参照値
     */
    public void setCHECKLIST_NM(String pCHECKLIST_NM) {
    	this.mCHECKLIST_NM = pCHECKLIST_NM;
    }
    /**
     * PROPERTY:送信状態　を設定する。
     * @param 設定する参照値
     */
    public void setSTATUS_CHECKLIST(int pSTATUS_CHECKLIST) {
    	// getCheckListLog labels the codes 0, 1, 2, 11 and 12; any other value is stored but
    	// logged without a label.
    	this.mSTATUS_CHECKLIST = pSTATUS_CHECKLIST;
    }
    /**
     * PROPERTY:送信状態　を設定する。
     * @param 設定する参照値
     */
    public void setSTATUS_INFO(int pSTATUS_INFO) {
    	// STATUS_INFO has no entry in PROPERTY_NAMES, so unlike STATUS_CHECKLIST it is not among
    	// the names passed by toXmlString; it starts at 0.
    	this.mSTATUS_INFO = pSTATUS_INFO;
    }
    /**
     * PROPERTY:ログファイル名　を設定する。
     * @param 設定する参照値
     * @return 設定した値
     */
    public String setLOGFILE_NAME(String pLOGFILE_NAME) {
    	this.mLOGFILE_NAME = pLOGFILE_NAME;
    	// Returns the argument itself, so one expression can both store and pass on the file name;
    	// null passes through unchanged.
    	return pLOGFILE_NAME;
    }	
    /**
     * PROPERTY:ビルダー名　を設定する。
     * @param 設定する参照値
     * @return 設定した値
     */
    public String setBUILDER_NAME(String pBUILDER_NAME) {
    	this.mBUILDER_NAME = pBUILDER_NAME;
    	// Returns the argument, in the same way as setLOGFILE_NAME.
    	return pBUILDER_NAME;
    }	
    
    

    /**
     * チェックリストのログを作成する。
     * @return 作成されたログ項目のリスト
     */
    public List<LogItem> getCheckListLog() {
        // A new list is made on every call, so callers can add to it or keep it without affecting
        // later calls. Entries appear in the order added: id, name, status.
        List<LogItem> vReturn = new ArrayList<LogItem>();
        
        // The try covers the whole build, so if LogItem throws, the entries already added stay in
        // the list and an error entry is appended instead of the exception propagating.
        try {
            LogItem vLOGITEM;

            vLOGITEM = new LogItem("チェックリストID");
            vLOGITEM.setItemVal(getCHECKLIST_ID());
            vReturn.add(vLOGITEM);
            
            vLOGITEM = new LogItem("チェックリスト名");
            vLOGITEM.setItemVal(getCHECKLIST_NM());
            vReturn.add(vLOGITEM);
            
            vLOGITEM = new LogItem("チェックリストステータス");
            // Maps the stored checklist status to a label. For example, a status of 0 (STATUS_NON)
            // logs 未撮影, and a status of 12 logs 送信済(引用有).
            switch (getSTATUS_CHECKLIST()) {
            case STATUS_NON: 
                vLOGITEM.setItemVal("未撮影");
                break;
            case STATUS_NOTSEND: 
                vLOGITEM.setItemVal("未送信");
                break;
            case STATUS_SENDED: 
                vLOGITEM.setItemVal("未送信(引用有)");
                break;
            // Codes 11 and 12 are written as literals; they lie outside the 0 to 2 range covered
            // by the STATUS_ constants.
            case 11:
                vLOGITEM.setItemVal("送信済");
                break;
            case 12:
                vLOGITEM.setItemVal("送信済(引用有)");
                break;
            // Any other code, for example 5, leaves setItemVal uncalled, yet the item is still
            // added below with whatever value LogItem starts with.
            default:
                break;
            }
            
            // Added after the switch, so the status entry appears whenever no exception occurs,
            // whether labelled or not.
            vReturn.add(vLOGITEM);
        } catch (Exception e) {
            // The error entry's value is the exception message, which can be null for exceptions
            // created without one.
            LogItem vLOGITEM = new LogItem("チェックリスト情報取得中 エラー発生");
            vLOGITEM.setItemVal(e.getMessage());
            vReturn.add(vLOGITEM);
        }
        
        // Always returns normally: three entries on success, or the entries made before a failure
        // followed by one error entry.
        return vReturn;
    }

    /**
     * 物件情報のログを作成する。
     * @return 作成されたログ項目のリスト
     */
    public List<LogItem> getDataInfoLog() {
        // Builds a fresh list holding only the two identifiers, labelled with their property names
        // rather than Japanese captions.
        List<LogItem> vReturn = new ArrayList<LogItem>();
        
        // Same pattern as getCheckListLog: a failure keeps earlier entries and appends an error
        // entry instead of throwing.
        try {
            LogItem vLOGITEM;
            
            vLOGITEM = new LogItem("UNIQUE_ID");
            vLOGITEM.setItemVal(getUNIQUE_ID());
            vReturn.add(vLOGITEM);
            
            vLOGITEM = new LogItem("LINK_UNIQUE_ID");
            vLOGITEM.setItemVal(getLINK_UNIQUE_ID());
            vReturn.add(vLOGITEM);
            
        } catch (Exception e) {
            // This label distinguishes a failure here from one in getCheckListLog when both lists
            // are logged together.
            LogItem vLOGITEM = new LogItem("物件情報取得中 エラー発生");
            vLOGITEM.setItemVal(e.getMessage());
            vReturn.add(vLOGITEM);
        }
        // Two entries on success; on failure, those made so far plus the error entry.
        return vReturn;
    }
}
