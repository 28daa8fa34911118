/*
 * Holds the GWEB settings in memory as plain fields with get/set pairs, and builds their XML text
 * through the DataXmlBase base class. toXmlString hands the SETTING element name and the
 * PROPERTY_NAMES key list to the base serializer, so a setting is passed on only if its key is in
 * that list. PROPERTY_TYPES gives each key's Java type at the same index. Four list fields hold
 * DataSyozokuManage, DataImageSetManage, DataBlackBoardManage and DataCheckListManage entries;
 * they are stored and returned by reference. No setter checks or copies its argument, and nothing
 * here calls a setter, so each value keeps its Java default (0, false or null) until a caller
 * assigns it.
 */
package jp.co.dradelor.gweb.data.common;

import java.util.List;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 設定ファイルクラス
 */
public class DataSystem extends DataXmlBase {
	/**
	 * The class is serialized through its base class, and Java serialization checks
	 * serialVersionUID when reading. Keeping it at 1L lets earlier serialized copies still load
	 * after fields are added or removed.
	 */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = 1L;
	
	/** XML TOP 要素 */
	public static final String XML_TOP_ELEMENT = "GWEB";
	/** XML SYSTEM 要素 */
	public static final String XML_ELEMENT = "SETTING";
	/** XML ファイル 共有キー */
	public static final String SYSTEM_SHAREKEY = "SHARED_KEY_PLACEHOLDER";
	/** XML ファイル 例外時バックアップ・ファイル名 */
	public static final String EXCEPTION_BACKUP_FILENAME = ".EXCEPTION";
	/** XML ファイル バックアップ・ファイル名 */
	public static final String BACKUP_FILENAME = ".BACK";
	
	/////////////////////////////////////////////////////////////////////////////
	// フィールドのリストへ追加してください（表示順）
	////////////////////////////////////////////////////////////////////////////
	private int mMAX_PIC; // 写真添付最大枚数
	/**
	 * PROPERTY_TYPES lists int.class at HashType's index, the second entry, just as it does at
	 * MAX_PIC's index, the first. The two arrays are paired only by position, so a key moved in
	 * one array but not the other would be given the wrong type.
	 */
	private int mHashType; // ハッシュタイプ
	private String mBASEPATH; // 作業データ ベースパス
	private String mIMAGEPATH; // 作業データ 画像パス
	/**
	 * DOWNLOADPATH has no key in PROPERTY_NAMES, so toXmlString never passes it to the base
	 * serializer. The same is true of SCHEDULEDATFILE and of the five *_Default fields below.
	 */
	private String mDOWNLOADPATH; // ダウンロードパス
	private String mINFODATFILE; // ヘッダ＋明細ファイル
	private String mSCHEDULEDATFILE; // スケジュール情報ファイル
	private String mIMAGEDATFILE; // ヘッダ＋明細ファイル+画像ファイルのパス
	private String mSYOZOKUFILE; // 区分:所属者マスタ
	/**
	 * Held as a plain int. setGPSInterval accepts any value, so a 0 or a negative interval is
	 * stored as given and must be handled by whoever reads it.
	 */
	private int mGPSInterval; // GPSポーリング間隔(秒)
	/**
	 * Like GPSInterval, this is int in both the field and PROPERTY_TYPES, and it is not
	 * range-checked here.
	 */
	private int mGPSTimeOut; // GPSタイムアウト秒(秒)
	private String mPictureWorkPath; // カメラデフォルト保存ﾊﾟｽ
	private String mServerUser; // サーバ間用ﾕｰｻﾞ
	/**
	 * ServerUser, ServerPassword and ServerURL all have keys in PROPERTY_NAMES. toXmlString
	 * therefore passes the password to the base serializer along with the other listed settings.
	 */
	private String mServerPassword; // サーバ間用ﾊﾟｽﾜｰﾄﾞ
	private String mServerURL; // サーバ間URL
	/**
	 * This field and the other *_Default fields up to mClientNm_Default are absent from
	 * PROPERTY_NAMES. They can change only through their setters, not through toXmlString's key
	 * list.
	 */
	private String mUserId_Default;
	private String mUserName_Default;
	private String mSyozokuCd_Default; //所属コード（システムまで）
	private String mSyozokuNm_Default; //所属名称（システムまで）
	private String mClientNm_Default; //システム名称（システムまで）
	private String mSettingsPath; 
	/**
	 * Held as text, not a date type, so any format given to setLAST_DATADOWNLOAD is kept
	 * unchanged.
	 */
	private String mLAST_DATADOWNLOAD; 
	private String mIMAGESETPATH; 
	/**
	 * The BLACKBOARD path and file have no PROPERTY_NAMES keys, unlike their IMAGESET counterparts
	 * IMAGESETPATH and IMAGESETFILE, which do.
	 */
	private String mBLACKBOARDPATH; 
	private String mIMAGESETFILE;
	private String mBLACKBOARDFILE;
	/**
	 * AssemblyVersion and VERSION_Type have no PROPERTY_NAMES key, so toXmlString leaves them out
	 * of what it hands to the base class.
	 */
	private String mAssemblyVersion;
	private String mVERSION_Type; 
	private String mTRASHPATH; 
	/**
	 * TRASH_FLG and AUTO_DELETE_FLG are Strings, and PROPERTY_TYPES gives String.class at their
	 * indexes. Whatever text is set is kept as is; nothing here turns it into true or false.
	 */
	private String mTRASH_FLG;
	private String mAUTO_DELETE_FLG;
	/**
	 * TRASH_DATE and AUTO_DELETE_DATE are the int.class entries in PROPERTY_TYPES at those keys'
	 * indexes. Changing either field to a String would need the type entry changed at the same
	 * position.
	 */
	private int mTRASH_DATE; 
	private int mAUTO_DELETE_DATE; 
	private String mJIMAGESETFILE; 
	private String mJIMAGESETGFILE; 
	/**
	 * TRASH_MAX is also int in PROPERTY_TYPES. Together with MAX_PIC, HashType, GPSInterval,
	 * GPSTimeOut, TRASH_DATE and AUTO_DELETE_DATE, it is one of the int-typed keys.
	 */
	private int mTRASH_MAX; 
	private String mIMAGESETFILE_TOP;
	private String mIMAGESETFILE_LAST;
	/**
	 * Of the package and activity fields, only MAP_PACKGE and MAP_ACTIVITY have keys in
	 * PROPERTY_NAMES. The FlashAir, PhotoPlus and REINFORCEMENT fields below are not among the
	 * keys toXmlString passes.
	 */
	private String mMAP_PACKGE;
	private String mMAP_ACTIVITY; 
	private String mFLASHAIR_PACKGE;
	private String mPHOTOPLUS_PACKGE;
	private String mREINFORCEMENT_AGM_PACKGE;
	private String mREINFORCEMENT_YBM_PACKGE; 
	private String mFLASHAIR_ACTIVITY;
	private String mPHOTOPLUS_ACTIVITY;
	private String mREINFORCEMENT_AGM_ACTIVITY; 
	private String mREINFORCEMENT_YBM_ACTIVITY; 
	/**
	 * SendWorkPath has a PROPERTY_NAMES key. FlashAirWorkPath on the next line does not.
	 */
	private String mSendWorkPath;
	private String mFlashAirWorkPath;
	/**
	 * CondSyozokuCd and CondTantoCd are both listed in PROPERTY_NAMES. They are separate from the
	 * *_Default fields above, which are not listed.
	 */
	private String mCondSyozokuCd; 
	private String mCondTantoCd; 
	
	/**
	 * None of the boolean flags in this class has a key in PROPERTY_NAMES. Each starts as false
	 * from the constructor and changes only through its setter.
	 */
	private boolean mResolutionFlg;
	private boolean mDemoModeFlg;
	/**
	 * Model, ERRORPATH and CRASHPATH are Strings absent from PROPERTY_NAMES, so they stay null
	 * until set.
	 */
	private String mModel; 
	private String mERRORPATH; 
	private String mCRASHPATH; 
	
	private boolean mPictureSendNoGpsFlg;
	private boolean mPictureDefaultOrientationFlg;
	private boolean mCameraDisplayDirectionFlg;
	private boolean mPictureAddGPSFlg;
	/**
	 * GPSCatchEventType is free text with no check here, and it has no PROPERTY_NAMES key.
	 */
	private String mGPSCatchEventType;
	private boolean mAutoDataSendFlg; 
	/**
	 * The six file upload and sort fields are all listed in PROPERTY_NAMES as String.class, in the
	 * same order as declared here.
	 */
	private String mFILE_UPLOAD_PATH;
	private String mFILE_SORT_TYPE;
	private String mFILE_SORT_ORDER;
	private String mUPLOAD_FILE_TYPE;
	private String mUPLOAD_FILE_PATH;
	private String mUPLOAD_FILE_NAME;
	
	/**
	 * OBSERVEPATH and CHECKLISTPATH have no PROPERTY_NAMES keys. OBSERVEDATFILE,
	 * CHECKLISTFILE_TOP, CHECKLISTFILE_LAST and CHECKLISTFILE do.
	 */
	private String mOBSERVEPATH;
	private String mCHECKLISTPATH;
	private String mOBSERVEDATFILE; //CL イメージファイルの主要情報定義ファイル
	/**
	 * JERRORCHECKFILE, JCHECKLISTFILE and CheckListMoveOperationType are absent from
	 * PROPERTY_NAMES. JIMAGESETFILE and JIMAGESETGFILE, by contrast, are listed.
	 */
	private String mJERRORCHECKFILE;
	private String mJCHECKLISTFILE;
	private String mCHECKLISTFILE_TOP;
	private String mCHECKLISTFILE_LAST;
	private String mCheckListMoveOperationType;
	private String mCHECKLISTFILE;

	private boolean mCalsModeFlg; //CALSモードフラグ
	/**
	 * PhoneNumber has no PROPERTY_NAMES key and stays null until setPhoneNumber is called.
	 */
	private String mPhoneNumber;
	/**
	 * KuiNaviWorkPath is listed in PROPERTY_NAMES near the end, just before SIGN_PATH and
	 * LogWorkPath.
	 */
	private String mKuiNaviWorkPath;
	private boolean mPreEditModeFlg;
	private boolean mNotAddNumberFlg;
	private String mSignWorkPath;
	/**
	 * LogWorkPath is the last PROPERTY_NAMES entry. Its String.class is the last PROPERTY_TYPES
	 * entry.
	 */
	private String mLogWorkPath;
	// 起動時ライセンスチェック済み ファイル
	private String mLicenseFile;
	// 起動時ライセンスチェック済み ファイル(旧)
	private String mLicenseFileOld;
	
	/**
	 * 所属管理TBL設定ファイル一覧
	 */
	private List<DataSyozokuManage> mListSyozokuManage = null;
	/**
	 * IMAGESETF管理ファイル一覧
	 */
	private List<DataImageSetManage> mListImageSetManage = null;
	/**
	 * BlackBoard管理ファイル一覧
	 */
	private List<DataBlackBoardManage> mListBlackBoardManage = null;
	
	/**
	 * CheckList管理ファイル一覧
	 */
	private List<DataCheckListManage> mListCheckListManage = null;

	/** XML Property定義リスト */
	public static final String[] PROPERTY_NAMES = new String[] {
	"MAX_PIC", "HashType", "BASEPATH", "IMAGEPATH", "INFODATFILE", "IMAGEDATFILE",
	"TANTOFILE", "SYOZOKUFILE", "GPSInterval", "GPSTimeOut",
	"PictureWorkPath", "PointLoadPath",
	"ServerUser", "ServerPassword", "ServerURL", "SettingsPath", "LAST_DATADOWNLOAD", 
	"IMAGESETPATH", "IMAGESETFILE", "TRASHPATH", "TRASH_FLG", "TRASH_DATE", "TRASH_MAX", 
	"JIMAGESETFILE", "JIMAGESETGFILE", "IMAGESETFILE_TOP", "IMAGESETFILE_LAST",
	"MAP_PACKGE", "MAP_ACTIVITY", 
	"SendWorkPath", 
	"CondSyozokuCd", "CondTantoCd", 
	"AUTO_DELETE_FLG", "AUTO_DELETE_DATE", "FILE_UPLOAD_PATH", "FILE_SORT_TYPE", "FILE_SORT_ORDER", "UPLOAD_FILE_TYPE", "UPLOAD_FILE_PATH", "UPLOAD_FILE_NAME",
	"OBSERVEDATFILE", "CHECKLISTFILE_TOP", "CHECKLISTFILE_LAST",
	"CHECKLISTFILE", 
	"KuiNaviWorkPath",
	"SIGN_PATH",
	"LogWorkPath"	};
	/** XML Property型リスト */
	public static final Object[] PROPERTY_TYPES = new Object[] {
	 int.class,  int.class,  String.class, String.class,  String.class,  String.class, 
     String.class, String.class, int.class, int.class, 
     String.class, String.class,
     String.class, String.class, String.class, String.class, String.class, 
     String.class, String.class, String.class, String.class, int.class, int.class,
     String.class, String.class, String.class, String.class,
     String.class, String.class,
     String.class,
     String.class, String.class, 
     String.class, int.class, String.class, String.class, String.class, String.class, String.class, String.class,
     String.class, String.class, String.class,
     String.class,
     String.class,
     String.class, String.class };
	/**
	 * コンストラクタ
	 */
	public DataSystem() {
		// Only the base constructor runs. Ints stay 0, booleans false, and Strings and the four
		// lists null.
		super();
	}
	//////////////////////////////////////////////////////////////////////
	// プロパティ
	/////////////////////////////////////////////////////////////////////
	/**
	 * XML用文字列取得
	 * @return XML用文字列
	 */
	public String toXmlString() {

		// The base method receives only the SETTING element name and PROPERTY_NAMES, never
		// XML_TOP_ELEMENT or PROPERTY_TYPES. A field reaches the base serializer through this call
		// only if its key is in the name list; for example, MAX_PIC pairs with getMAX_PIC and
		// setMAX_PIC.
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}
	/**
	 * 所属管理TBL設定ファイル一覧を取得します。
	 * 
	 * @return 所属管理TBL設定ファイル一覧
	 */
	public List<DataSyozokuManage> getListSyozokuManage() {
		// Returns the stored reference itself, which is null until setListSyozokuManage is called.
		// A caller that loops over the result must check for null first.
		return mListSyozokuManage;
	}

	/**
	 * IMAGESETF管理ファイル一覧を取得します。
	 * 
	 * @return IMAGESETF管理ファイル一覧
	 */
	public List<DataImageSetManage> getListImageSetManage() {
		// No copy is made here, so adding to or removing from the returned list changes the list
		// this object holds.
		return mListImageSetManage;
	}
	/**
	 * BlackBoard管理ファイル一覧を取得します。
	 * 
	 * @return BlackBoard管理ファイル一覧
	 */
	public List<DataBlackBoardManage> getListBlackBoardManage() {
		// Null until setListBlackBoardManage is called, because the field starts as null.
		return mListBlackBoardManage;
	}
	/**
	 * phoneNumberを取得します。
	 * 
	 * @return phoneNumber
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * 写真添付最大枚数を取得します。
	 * 
	 * @return 写真添付最大枚数
	 */
	public int getMAX_PIC() {
		// Returns 0 until set, since no default count is given in this class.
		return mMAX_PIC;
	}

	/**
	 * デジタル署名ハッシュタイプを取得します。
	 * 
	 * @return デジタル署名ハッシュタイプ
	 */
	public int getHashType() {
		// The int is returned as stored. This class gives no meaning to particular values; whoever
		// reads it decides that.
		return mHashType;
	}

	/**
	 * 作業データベースパスを取得します。
	 * 
	 * @return 作業データベースパス
	 */
	public String getBASEPATH() {
		return mBASEPATH;
	}

	/**
	 * 作業データ画像パスを取得します。
	 * 
	 * @return 作業データ画像パス
	 */
	public String getIMAGEPATH() {
		return mIMAGEPATH;
	}

	/**
	 * ダウンロードパスを取得します。
	 * 
	 * @return ダウンロードパス
	 */
	public String getDOWNLOADPATH() {
		return mDOWNLOADPATH;
	}

	/**
	 * タブレット情報設定ファイルを取得します。
	 * 
	 * @return タブレット情報設定ファイル
	 */
	public String getINFODATFILE() {
		// Null until setINFODATFILE runs. This key is in PROPERTY_NAMES, but the value still comes
		// only from the setter.
		return mINFODATFILE;
	}
	/**
	 * スケジュール情報ファイルを取得します。
	 * 
	 * @return スケジュール情報ファイル
	 */
	public String getSCHEDULEDATFILE() {
		return mSCHEDULEDATFILE;
	}
	/**
	 * 画像管理設定ファイルを取得します。
	 * 
	 * @return 画像管理設定ファイル
	 */
	public String getIMAGEDATFILE() {
		return mIMAGEDATFILE;
	}

	/**
	 * 所属マスタを取得します。
	 * 
	 * @return 所属マスタ
	 */
	public String getSYOZOKUFILE() {
		return mSYOZOKUFILE;
	}

	/**
	 * GPS動作間隔を取得します。
	 * 
	 * @return GPS動作間隔
	 */
	public int getGPSInterval() {
		// The value is in seconds according to the field's note. It is 0 if never set, and
		// setGPSInterval does not stop 0 from being stored explicitly.
		return mGPSInterval;
	}

	/**
	 * GPS検証タイムアウト時間を取得します。
	 * 
	 * @return GPS検証タイムアウト時間
	 */
	public int getGPSTimeOut() {
		return mGPSTimeOut;
	}

	/**
	 * 写真保存パスを取得します。
	 * 
	 * @return 写真保存パス
	 */
	public String getPictureWorkPath() {
		return mPictureWorkPath;
	}

	/**
	 * サーバーユーザを取得します。
	 * 
	 * @return サーバーユーザ
	 */
	public String getServerUser() {
		return mServerUser;
	}

	/**
	 * サーバーパスワードを取得します。
	 * 
	 * @return サーバーパスワード
	 */
	public String getServerPassword() {
		// Returns the text exactly as stored, with no encoding or decoding in this class.
		return mServerPassword;
	}

	/**
	 * サーバーURLを取得します。
	 * 
	 * @return サーバーURL
	 */
	public String getServerURL() {
		return mServerURL;
	}

	/**
	 * 起動ユーザを取得します。
	 * 
	 * @return 起動ユーザ
	 */
	public String getUserId_Default() {
		// The *_Default getters return null until their setters run, because the constructor
		// assigns nothing.
		return mUserId_Default;
	}

	/**
	 * 起動ユーザー名を取得します。
	 * 
	 * @return 起動ユーザー名
	 */
	public String getUserName_Default() {
		return mUserName_Default;
	}

	/**
	 * 起動所属コードを取得します。
	 * 
	 * @return 起動所属コード
	 */
	public String getSyozokuCd_Default() {
		return mSyozokuCd_Default;
	}

	/**
	 * 起動所属名を取得します。
	 * 
	 * @return 起動所属名
	 */
	public String getSyozokuNm_Default() {
		return mSyozokuNm_Default;
	}

	/**
	 * 起動クライアント名を取得します。
	 * 
	 * @return 起動クライアント名
	 */
	public String getClientNm_Default() {
		return mClientNm_Default;
	}

	/**
	 * 設定保存パスを取得します。
	 * 
	 * @return 設定保存パス
	 */
	public String getSettingsPath() {
		return mSettingsPath;
	}
	/**
	 * 最終データダウンロード日時を取得します。
	 * 
	 * @return 最終データダウンロード日時
	 */
	public String getLAST_DATADOWNLOAD() {
		// Returned as the raw String from setLAST_DATADOWNLOAD. No date parsing or format check
		// happens here.
		return mLAST_DATADOWNLOAD;
	}
	/**
	 * IMAGESET保存ﾊﾟｽを取得します。
	 * 
	 * @return IMAGESET保存ﾊﾟｽ
	 */
	public String getIMAGESETPATH() {
		return mIMAGESETPATH;
	}
	/**
	 * BlackBoard保存ﾊﾟｽを取得します。
	 * 
	 * @return BlackBoard保存ﾊﾟｽ
	 */
	public String getBLACKBOARDPATH() {
		return mBLACKBOARDPATH;
	}
	/**
	 * IMAGESETF業務情報ﾌｧｲﾙを取得します。
	 * 
	 * @return IMAGESETF業務情報ﾌｧｲﾙ
	 */
	public String getIMAGESETFILE() {
		return mIMAGESETFILE;
	}
	/**
	 * BlackBoard業務情報ﾌｧｲﾙを取得します。
	 * 
	 * @return BlackBoard業務情報ﾌｧｲﾙ
	 */
	public String getBLACKBOARDFILE() {
		return mBLACKBOARDFILE;
	}
	/**
	 * GWebバージョンを取得します。
	 * 
	 * @return GWebバージョン
	 */
	public String getAssemblyVersion() {
		return mAssemblyVersion;
	}
	/**
	 * VERSION Typeを取得します。
	 * 
	 * @return VERSION Type
	 */
	public String getVERSION_Type() {
		return mVERSION_Type;
	}
	/**
	 * ゴミ箱の設定を取得します。
	 * 
	 * @return ゴミ箱設定
	 */
	public String getTRASHPATH() {
		return mTRASHPATH;
	}
	/**
	 * ゴミ箱フラグを取得します。
	 * 
	 * @return ゴミ箱フラグ
	 */
	public String getTRASH_FLG() {
		// This flag is a String, so a caller must compare text rather than test a boolean.
		return mTRASH_FLG;
	}
	/**
	 * Same String form as TRASH_FLG; an unset value comes back as null, not as an empty string or
	 * "false".
	 */
	public String getAUTO_DELETE_FLG() {
		return mAUTO_DELETE_FLG;
	}
	/**
	 * ゴミ箱日付を取得します。
	 * 
	 * @return ゴミ箱日付
	 */
	public int getTRASH_DATE() {
		// An int that is 0 until set; setTRASH_DATE accepts any value, including negative ones.
		return mTRASH_DATE;
	}
	public int getTRASH_MAX() {
		return mTRASH_MAX;
	}
	public int getAUTO_DELETE_DATE() {
		// An int that is 0 if never set. Note that the matching flag, AUTO_DELETE_FLG, is a
		// String.
		return mAUTO_DELETE_DATE;
	}
	public String getJIMAGESETFILE() {
		return mJIMAGESETFILE;
	}
	public String getJIMAGESETGFILE() {
		return mJIMAGESETGFILE;
	}
	public String getIMAGESETFILE_TOP() {
		return mIMAGESETFILE_TOP;
	}
	public String getIMAGESETFILE_LAST() {
		return mIMAGESETFILE_LAST;
	}
	/**
    * MAP Packageを取得します。
    * 
    * @return MAP Package
    */
	public String getMAP_PACKGE() {
		// The package and the activity are stored and returned separately. Nothing here checks
		// that the two form a matching pair.
		return mMAP_PACKGE;
	}
	/**
	 * MAP Activityを取得します。
	 * 
	 * @return MAP Activity
	 */
	public String getMAP_ACTIVITY() {
		return mMAP_ACTIVITY;
	}
	/**
	 * FlashAir Packageを取得します。
	 * 
	 * @return FlashAir Package
	 */
	public String getFLASHAIR_PACKGE() {
		return mFLASHAIR_PACKGE;
	}
	/**
	 * PhotoPlus Packageを取得します。
	 * 
	 * @return PhotoPlus Package
	 */
	public String getPHOTOPLUS_PACKGE() {
		return mPHOTOPLUS_PACKGE;
	}
	/**
	 * REINFORCEMENT_AGM Packageを取得します。
	 * 
	 * @return REINFORCEMENT_AGM Package
	 */
	public String getREINFORCEMENT_AGM_PACKGE() {
		return mREINFORCEMENT_AGM_PACKGE;
	}
	/**
	 * REINFORCEMENT_YBM_Packageを取得します。
	 * 
	 * @return REINFORCEMENT_YBM_Package
	 */
	public String getREINFORCEMENT_YBM_PACKGE() {
		return mREINFORCEMENT_YBM_PACKGE;
	}
	/**
	 * FlashAir Activityを取得します。
	 * 
	 * @return FlashAir Activity
	 */
	public String getFLASHAIR_ACTIVITY() {
		return mFLASHAIR_ACTIVITY;
	}
	/**
	 * PhotoPlus Activityを取得します。
	 * 
	 * @return PhotoPlus Activity
	 */
	public String getPHOTOPLUS_ACTIVITY() {
		return mPHOTOPLUS_ACTIVITY;
	}
	/**
	 * REINFORCEMENT_AGM Activityを取得します。
	 * 
	 * @return REINFORCEMENT_AGM Activity
	 */
	public String getREINFORCEMENT_AGM_ACTIVITY() {
		return mREINFORCEMENT_AGM_ACTIVITY;
	}
	/**
	 * REINFORCEMENT_YBM Activityを取得します。
	 * 
	 * @return REINFORCEMENT_YBM Activity
	 */
	public String getREINFORCEMENT_YBM_ACTIVITY() {
		return mREINFORCEMENT_YBM_ACTIVITY;
	}
	/**
	 * 送信フォルダのパスを取得する。
	 * 
	 * @return 送信フォルダパス
	 */
	public String getSendWorkPath() {
		return mSendWorkPath;
	}
	/**
	 * FlashAir 一時保存パスを取得する。
	 * 
	 * @return 一時保存パス
	 */
	public String getFlashAirWorkPath() {
		return mFlashAirWorkPath;
	}
	/**
	 * 初期表示時の所属を取得します。
	 * 
	 * @return 所属コード
	 */
	public String getCondSyozokuCd() {
		return mCondSyozokuCd;
	}
	/**
	 * 初期表示時のユーザーを取得します。
	 * 
	 * @return ユーザーコード
	 */
	public String getCondTantoCd() {
		return mCondTantoCd;
	}
	/**
	 * 機種名を取得する。
	 * 
	 * @return 機種名
	 */
	public String getModel() {
		return mModel;
	}
	/**
	 * 起動時ライセンスチェック済み ファイル を取得します。
	 * 
	 * @return ライセンスファイル
	 */
	public String getLicenseFile() {
		return mLicenseFile;
	}
	/**
	 * 起動時ライセンスチェック済み ファイル(旧)を取得します。
	 * 
	 * @return ライセンスファイル(旧)
	 */
	public String getLicenseFileOld() {
		return mLicenseFileOld;
	}
	/**
	 * デモモード起動フラグ
	 * @return デモモード起動フラグ
	 */
	public boolean getDemoModeFlg() {
		// False unless setDemoModeFlg(true) was called, since the constructor leaves Java's
		// default.
		return mDemoModeFlg;
	}
	/**
	 * デモ・地図処理等の解像度対応フラグ
	 * @return 解像度対応フラグ : true(解像度対応機種)
	 */
	public boolean getResolutionFlg() {
		return mResolutionFlg;
	}
	/**
	 * エラー処理MLログ出力パスの取得
	 * 
	 * @return エラー処理MLログ出力パス
	 */
	public String getERRORPATH() {
		return mERRORPATH;
	}
	/**
	 * 死活監視ログ出力パスの取得
	 * @return 死活監視ログ出力パス
	 */
	public String getCRASHPATH() {
		return mCRASHPATH;
	}
	/**
	 * GPSの無い写真も送信するか(独自設定)を取得します。 true:送信する
	 * 
	 * @return GPSの無い写真も送信するか true:送信する
	 */
	public boolean getPictureSendNoGpsFlg() {
		// Defaults to false, so before the setter runs this getter reports the false case
		// described in its doc.
		return mPictureSendNoGpsFlg;
	}
	/**
	 * デフォルトの写真の向き
	 * 
	 * @return デフォルトの写真の向き
	 * true:縦固定
	 * false:適用しない
	 */
	public boolean getPictureDefaultOrientationFlg() {
		// Starts false, which by its doc is the "not applied" case until
		// setPictureDefaultOrientationFlg(true) is called.
		return mPictureDefaultOrientationFlg;
	}
	/**
	 * ウィジェットカメラの表示方向修正を行うかを取得します。
	 * 
	 * @return ウィジェットカメラの表示方向修正を行うか true:修正する
	 */
	public boolean getCameraDisplayDirectionFlg() {
		return mCameraDisplayDirectionFlg;
	}
	public boolean getPictureAddGPSFlg() {
		// False by default. It is not tied to PictureSendNoGpsFlg; each flag has its own setter.
		return mPictureAddGPSFlg;
	}
	public String getGPSCatchEventType() {
		return mGPSCatchEventType;
	}
	public boolean getAutoDataSendFlg() {
		// False unless setAutoDataSendFlg(true) was called.
		return mAutoDataSendFlg;
	}
	/**
	 * ファイルアップロード対象パスの取得
	 * 
	 * @return ファイルアップロード対象パス
	 */
	public String getFILE_UPLOAD_PATH() {
		return mFILE_UPLOAD_PATH;
	}
	/**
	 * ファイル一覧生成時のソート順の種類の取得
	 * 
	 * @return ファイル一覧生成時のソート順の種類
	 */
	public String getFILE_SORT_TYPE() {
		return mFILE_SORT_TYPE;
	}
	/**
	 * ファイル一覧生成時のソートのASC, DESC種類の取得
	 * 
	 * @return ファイル一覧生成時のソートのASC, DESC種類
	 */
	public String getFILE_SORT_ORDER() {
		return mFILE_SORT_ORDER;
	}
	public String getUPLOAD_FILE_TYPE() {
		return mUPLOAD_FILE_TYPE;
	}
	public String getUPLOAD_FILE_PATH() {
		return mUPLOAD_FILE_PATH;
	}
	public String getUPLOAD_FILE_NAME() {
		return mUPLOAD_FILE_NAME;
	}
	public String getOBSERVEPATH() {
		return mOBSERVEPATH;
	}
	/**
	 * CheckList管理ファイル一覧を取得します。
	 * 
	 * @return CheckList管理ファイル一覧
	 */	
	public List<DataCheckListManage> getListCheckListManage() {
		// Returns the stored list reference, which is null before setListCheckListManage.
		return mListCheckListManage;
	}
	public String getCHECKLISTPATH() {
		return mCHECKLISTPATH;
	}
	public String getJERRORCHECKFILE() {
		return mJERRORCHECKFILE;
	}
	public String getJCHECKLISTFILE() {
		return mJCHECKLISTFILE;
	}
	public String getCHECKLISTFILE_TOP() {
		return mCHECKLISTFILE_TOP;
	}
	public String getCHECKLISTFILE_LAST() {
		return mCHECKLISTFILE_LAST;
	}
	public String getCheckListMoveOperationType() {
		// Returned as free text. This class does not check it against any set of allowed values.
		return mCheckListMoveOperationType;
	}
	public String getOBSERVEDATFILE() {
		return mOBSERVEDATFILE;
	}
	public String getCHECKLISTFILE() {
		return mCHECKLISTFILE;
	}
	/**
	 * CALSモードフラグを取得します。
	 * 
	 * @return CALSモードフラグ
	 */
	public boolean getCalsModeFlg() {
		return mCalsModeFlg;
	}
	/**
	 * KuiNavi一時保存パスを取得する。
	 * 
	 * @return 一時保存パス
	 */
	public String getKuiNaviWorkPath() {
		return mKuiNaviWorkPath;
	}
	/**
	 * プレ編集モード
	 * 
	 * @return 
	 * true
	 * ・編集ボタンを表示
	 * ・画像ボタンを表示
	 * 
	 * false
	 * ・編集ボタン処理をしない
	 * ・画像ボタン非表示
	 * 
	 */
	public boolean getPreEditModeFlg() {
		// Starts false, so the behaviour documented for false applies until
		// setPreEditModeFlg(true) is called.
		return mPreEditModeFlg;
	}
	/**
	 * プレ編集モード時に写真へ番号付与するかどうか。
	 * @return true:附番しない
	 */
	public boolean getNotAddNumberFlg() {
		// The sense is inverted, since true means no numbering. The default false therefore means
		// numbering is added.
		return mNotAddNumberFlg;
	}
	/**
	 * 電子署名保存パスを取得する。
	 * 
	 * @return 電子署名保存パス
	 */
	public String getSignWorkPath() {
		return mSignWorkPath;
	}
	/**
	 * Log保存パスを取得する。
	 * 
	 * @return Log保存パス
	 */
	public String getLogWorkPath() {
		return mLogWorkPath;
	}

	//////////////////////////////////////////////////////////////////////
	// プロパティ
	/////////////////////////////////////////////////////////////////////

	/**
	 * 所属管理TBL設定ファイル一覧を設定します。
	 * 
	 * @param 所属管理TBL設定ファイル一覧
	 */
	public void setListSyozokuManage(List<DataSyozokuManage> pListSyozokuManage) {
		// Keeps the caller's list object without copying it, so later changes the caller makes are
		// visible through getListSyozokuManage. Passing null puts the field back to its initial
		// state.
		this.mListSyozokuManage = pListSyozokuManage;
	}
	/**
	 * IMAGESETF管理ファイル一覧を設定します。
	 * 
	 * @param IMAGESETF管理ファイル一覧
	 */
	public void setListImageSetManage(List<DataImageSetManage> pListImageSetManage) {
		// Same reference storage as the other list setters. Passing null here makes
		// getListImageSetManage return null again.
		this.mListImageSetManage = pListImageSetManage;
	}
	/**
	 * BlackBoard管理ファイル一覧を設定します。
	 * 
	 * @param BlackBoard管理ファイル一覧
	 */
	public void setListBlackBoardManage(List<DataBlackBoardManage> pListBlackBoardManage) {
		this.mListBlackBoardManage = pListBlackBoardManage;
	}
	/**
	 * phoneNumberを設定します。
	 * 
	 * @param pPhoneNumber
	 */
	public void setPhoneNumber(String pPhoneNumber) {
		mPhoneNumber = pPhoneNumber;
	}

	/**
	 * 写真添付最大枚数を設定します。
	 * 
	 * @param 写真添付最大枚数
	 */
	public void setMAX_PIC(int pMAX_PIC) {
		// Any int is accepted without clamping; for example, setMAX_PIC(-1) stores -1 and
		// getMAX_PIC then returns -1.
		mMAX_PIC = pMAX_PIC;
	}

	/**
	 * デジタル署名ハッシュタイプを設定します。
	 * 
	 * @param デジタル署名ハッシュタイプ
	 */
	public void setHashType(int pHashType) {
		mHashType = pHashType;
	}

	/**
	 * 作業データベースパスを設定します。
	 * 
	 * @param 作業データベースパス
	 */
	public void setBASEPATH(String pBASEPATH) {
		mBASEPATH = pBASEPATH;
	}

	/**
	 * 作業データ画像パスを設定します。
	 * 
	 * @param 作業データ画像パス
	 */
	public void setIMAGEPATH(String pIMAGEPATH) {
		mIMAGEPATH = pIMAGEPATH;
	}

	/**
	 * ダウンロードパスを設定します。
	 * 
	 * @param ダウンロードパス
	 */
	public void setDOWNLOADPATH(String pDOWNLOADPATH) {
		mDOWNLOADPATH = pDOWNLOADPATH;
	}

	/**
	 * タブレット情報設定ファイルを設定します。
	 * 
	 * @param タブレット情報設定ファイル
	 */
	public void setINFODATFILE(String pINFODATFILE) {
		mINFODATFILE = pINFODATFILE;
	}
	/**
	 * スケジュール情報ファイルを設定します。
	 * 
	 * @param pSCHEDULEDATFILE
	 */
	public void setSCHEDULEDATFILE(String pSCHEDULEDATFILE) {
		mSCHEDULEDATFILE = pSCHEDULEDATFILE;
	}
	/**
	 * 画像管理設定ファイルを設定します。
	 * 
	 * @param 画像管理設定ファイル
	 */
	public void setIMAGEDATFILE(String pIMAGEDATFILE) {
		mIMAGEDATFILE = pIMAGEDATFILE;
	}

	/**
	 * 所属マスタを設定します。
	 * 
	 * @param 所属マスタ
	 */
	public void setSYOZOKUFILE(String pSYOZOKUFILE) {
		mSYOZOKUFILE = pSYOZOKUFILE;
	}

	/**
	 * GPS動作間隔を設定します。
	 * 
	 * @param GPS動作間隔
	 */
	public void setGPSInterval(int pGPSInterval) {
		// The value is not checked against GPSTimeOut or any minimum, so an interval longer than
		// the timeout is stored unchanged.
		mGPSInterval = pGPSInterval;
	}

	/**
	 * GPS検証タイムアウト時間を設定します。
	 * 
	 * @param GPS検証タイムアウト時間
	 */
	public void setGPSTimeOut(int pGPSTimeOut) {
		mGPSTimeOut = pGPSTimeOut;
	}

	/**
	 * 写真保存パスを設定します。
	 * 
	 * @param 写真保存パス
	 */
	public void setPictureWorkPath(String pPictureWorkPath) {
		mPictureWorkPath = pPictureWorkPath;
	}

	/**
	 * サーバーユーザを設定します。
	 * 
	 * @param サーバーユーザ
	 */
	public void setServerUser(String pServerUser) {
		mServerUser = pServerUser;
	}

	/**
	 * サーバーパスワードを設定します。
	 * 
	 * @param サーバーパスワード
	 */
	public void setServerPassword(String pServerPassword) {
		// Overwrites the previous value; null is stored as is and returned later by
		// getServerPassword.
		mServerPassword = pServerPassword;
	}

	/**
	 * サーバーURLを設定します。
	 * 
	 * @param サーバーURL
	 */
	public void setServerURL(String pServerURL) {
		mServerURL = pServerURL;
	}

	/**
	 * 起動ユーザを設定します。
	 * 
	 * @param 起動ユーザ
	 */
	public void setUserId_Default(String pUserId_Default) {
		mUserId_Default = pUserId_Default;
	}

	/**
	 * 起動ユーザー名を設定します。
	 * 
	 * @param 起動ユーザー名
	 */
	public void setUserName_Default(String pUserName_Default) {
		mUserName_Default = pUserName_Default;
	}

	/**
	 * 起動所属コードを設定します。
	 * 
	 * @param 起動所属コード
	 */
	public void setSyozokuCd_Default(String pSyozokuCd_Default) {
		mSyozokuCd_Default = pSyozokuCd_Default;
	}

	/**
	 * 起動所属名を設定します。
	 * 
	 * @param 起動所属名
	 */
	public void setSyozokuNm_Default(String pSyozokuNm_Default) {
		mSyozokuNm_Default = pSyozokuNm_Default;
	}

	/**
	 * 起動クライアント名を設定します。
	 * 
	 * @param 起動クライアント名
	 */
	public void setClientNm_Default(String pClientNm_Default) {
		mClientNm_Default = pClientNm_Default;
	}

	/**
	 * 設定保存パスを設定します。
	 * 
	 * @param 設定保存パス
	 */
	public void setSettingsPath(String pSettingsPath) {
		mSettingsPath = pSettingsPath;
	}
	/**
	 * 最終データダウンロード日時を設定します。
	 * 
	 * @param 最終データダウンロード日時
	 */
	public void setLAST_DATADOWNLOAD(String pLAST_DATADOWNLOAD) {
		// The text is stored without parsing, so callers that compare download times must agree on
		// the format themselves.
		mLAST_DATADOWNLOAD = pLAST_DATADOWNLOAD;
	}
	/**
	 * IMAGESET保存ﾊﾟｽを設定します。
	 * 
	 * @param IMAGESET保存ﾊﾟｽ
	 */
	public void setIMAGESETPATH(String pIMAGESETPATH) {
		mIMAGESETPATH = pIMAGESETPATH;
	}
	/**
	 * BlackBoard保存ﾊﾟｽを設定します。
	 * 
	 * @param BlackBoard保存ﾊﾟｽ
	 */
	public void setBLACKBOARDPATH(String pBLACKBOARDPATH) {
		mBLACKBOARDPATH = pBLACKBOARDPATH;
	}
	/**
	 * IMAGESETF業務情報ﾌｧｲﾙを設定します。
	 * 
	 * @param IMAGESETF業務情報ﾌｧｲﾙ
	 */
	public void setIMAGESETFILE(String pIMAGESETFILE) {
		mIMAGESETFILE = pIMAGESETFILE;
	}
	/**
	 * BlackBoard業務情報ﾌｧｲﾙを設定します。
	 * 
	 * @param BlackBoard業務情報ﾌｧｲﾙ
	 */
	public void setBLACKBOARDFILE(String pBLACKBOARDFILE) {
		mBLACKBOARDFILE = pBLACKBOARDFILE;
	}
	/**
	 * GWebバージョンを設定します。
	 * 
	 * @param GWebバージョン
	 */
	public void setAssemblyVersion(String pAssemblyVersion) {
		mAssemblyVersion = pAssemblyVersion;
	}
	/**
	 * VERSION Type 設定します。
	 * 
	 * @param VERSION Type
	 */
	public void setVERSION_Type(String pVERSION_Type) {
		mVERSION_Type = pVERSION_Type;
	}
	/**
	 * ゴミ箱の設定を設定します。
	 * 
	 * @param ゴミ箱設定
	 */
	public void setTRASHPATH(String pTRASHPATH) {
		mTRASHPATH = pTRASHPATH;
	}
	/**
	 * ゴミ箱フラグを設定します。
	 * 
	 * @param ゴミ箱フラグ
	 */
	public void setTRASH_FLG(String pTRASH_FLG) {
		// Stores the text as given, so "1", "true" or an empty string are all kept as distinct
		// values.
		mTRASH_FLG = pTRASH_FLG;
	}
	public void setAUTO_DELETE_FLG(String pAUTO_DELETE_FLG) {
		mAUTO_DELETE_FLG = pAUTO_DELETE_FLG;
	}
	/**
	 * ゴミ箱日付を設定します。
	 * 
	 * @param ゴミ箱日付
	 */
	public void setTRASH_DATE(int pTRASH_DATE) {
		// No range check, so 0 or a negative number of days is stored.
		mTRASH_DATE = pTRASH_DATE;
	}
	/**
	 * 自動削除日付を設定します。
	 * @param pAUTO_DELETE_DATE
	 */
	public void setAUTO_DELETE_DATE(int pAUTO_DELETE_DATE) {
		mAUTO_DELETE_DATE = pAUTO_DELETE_DATE;
	}
	public void setJIMAGESETFILE(String pJIMAGESETFILE) {
		mJIMAGESETFILE = pJIMAGESETFILE;
	}
	public void setJIMAGESETGFILE(String pJIMAGESETGFILE) {
		mJIMAGESETGFILE = pJIMAGESETGFILE;
	}
	public void setTRASH_MAX(int pTRASH_MAX) {
		// Stored without any upper or lower limit.
		mTRASH_MAX = pTRASH_MAX;
	}
	public void setIMAGESETFILE_TOP(String pIMAGESETFILE_TOP) {
		mIMAGESETFILE_TOP = pIMAGESETFILE_TOP;
	}
	public void setIMAGESETFILE_LAST(String pIMAGESETFILE_LAST) {
		mIMAGESETFILE_LAST = pIMAGESETFILE_LAST;
	}
	/**
	 * MAP Packageを設定します。
	 * 
	 * @param MAP Package
	 */
	public void setMAP_PACKGE(String pMAP_PACKGE) {
		mMAP_PACKGE = pMAP_PACKGE;
	}
	/**
	 * MAP Activityを設定します。
	 * 
	 * @param MAP Activity
	 */
	public void setMAP_ACTIVITY(String pMAP_ACTIVITY) {
		mMAP_ACTIVITY = pMAP_ACTIVITY;
	}
	/**
	 * FlashAir Packageを設定します。
	 * 
	 * @param FlashAir Package
	 */
	public void setFLASHAIR_PACKGE(String pFLASHAIR_PACKGE) {
		mFLASHAIR_PACKGE = pFLASHAIR_PACKGE;
	}
	/**
	 * PhotoPlus Packageを設定します。
	 * 
	 * @param PhotoPlus Package
	 */
	public void setPHOTOPLUS_PACKGE(String pPHOTOPLUS_PACKGE) {
		mPHOTOPLUS_PACKGE = pPHOTOPLUS_PACKGE;
	}
	/**
	 * REINFORCEMENT_AGM Packageを設定します。
	 * 
	 * @param REINFORCEMENT_AGM Package
	 */
	public void setREINFORCEMENT_AGM_PACKGE(String pREINFORCEMENT_AGM_PACKGE) {
		mREINFORCEMENT_AGM_PACKGE = pREINFORCEMENT_AGM_PACKGE;
	}
	/**
	 * REINFORCEMENT_YBM Packageを設定します。
	 * 
	 * @param REINFORCEMENT_YBM Package
	 */
	public void setREINFORCEMENT_YBM_PACKGE(String pREINFORCEMENT_YBM_PACKGE) {
		mREINFORCEMENT_YBM_PACKGE = pREINFORCEMENT_YBM_PACKGE;
	}
	/**
	 * FlashAir Activityを設定します。
	 * 
	 * @param FlashAir Activity
	 */
	public void setFLASHAIR_ACTIVITY(String pFLASHAIR_ACTIVITY) {
		mFLASHAIR_ACTIVITY = pFLASHAIR_ACTIVITY;
	}
	/**
	 * PhotoPlus Activityを設定します。
	 * 
	 * @param PhotoPlus Activity
	 */
	public void setPHOTOPLUS_ACTIVITY(String pPHOTOPLUS_ACTIVITY) {
		mPHOTOPLUS_ACTIVITY = pPHOTOPLUS_ACTIVITY;
	}
	/**
	 * REINFORCEMENT_AGM Activityを設定します。
	 * 
	 * @param REINFORCEMENT_AGM Activity
	 */
	public void setREINFORCEMENT_AGM_ACTIVITY(String pREINFORCEMENT_AGM_ACTIVITY) {
		mREINFORCEMENT_AGM_ACTIVITY = pREINFORCEMENT_AGM_ACTIVITY;
	}
	/**
	 * REINFORCEMENT_YBM Activityを設定します。
	 * 
	 * @param REINFORCEMENT_YBM Activity
	 */
	public void setREINFORCEMENT_YBM_ACTIVITY(String pREINFORCEMENT_YBM_ACTIVITY) {
		mREINFORCEMENT_YBM_ACTIVITY = pREINFORCEMENT_YBM_ACTIVITY;
	}
	/**
	 * 送信フォルダのパスを設定する。
	 * 
	 * @param 送信フォルダパス
	 */
	public void setSendWorkPath(String pSendWorkPath) {
		mSendWorkPath = pSendWorkPath;
	}
	/**
	 * FlashAir 一時保存パスを設定する。
	 * 
	 * @param 一時保存パス
	 */
	public void setFlashAirWorkPath(String pFlashAirWorkPath) {
		mFlashAirWorkPath = pFlashAirWorkPath;
	}
	/**
	 * 初期表示時の所属を設定します。
	 * 
	 * @param pCondSyozokuCd
	 */
	public void setCondSyozokuCd(String pCondSyozokuCd) {
		mCondSyozokuCd = pCondSyozokuCd;
	}
	/**
	 * 初期表示時のユーザーを設定します。
	 * 
	 * @param pCondTantoCd
	 */
	public void setCondTantoCd(String pCondTantoCd) {
		mCondTantoCd = pCondTantoCd;
	}
	/**
	 * 機種名を設定する。
	 * 
	 * @param pModel 機種名
	 */
	public void setModel(String pModel) {
		mModel = pModel;
	}
	/**
	 * 起動時ライセンスチェック済み ファイル を設定する。
	 * 
	 * @param pLicenseFile ライセンスファイル
	 */
	public void setLicenseFile(String pLicenseFile) {
		mLicenseFile = pLicenseFile;
	}
	/**
	 * 起動時ライセンスチェック済み ファイル(旧)を設定する。
	 * 
	 * @param pLicenseFileOld ライセンスファイル(旧)
	 */
	public void setLicenseFileOld(String pLicenseFileOld) {
		mLicenseFileOld = pLicenseFileOld;
	}
	/**
	 * デモモード起動フラグ
	 * @param pDemoModeFlg
	 */
	public void setDemoModeFlg(boolean pDemoModeFlg){
		// This only changes the field. Nothing in this class reacts to the change or saves it.
		this.mDemoModeFlg = pDemoModeFlg;
	}
	/**
	 * デモ・地図処理等の解像度対応フラグ
	 * @param pResolutionFlg
	 */
	public void setResolutionFlg(boolean pResolutionFlg){
		this.mResolutionFlg = pResolutionFlg;
	}
	/**
	 * エラー処理ML出力パス
	 * 
	 * @param エラー処理MLログ出力パス
	 */
	public void setERRORPATH(String pERRORPATH) {
		mERRORPATH = pERRORPATH;
	}
	/**
	 * 死活監視ログ出力パスの設定
	 * @param pCRASHPATH
	 */
	public void setCRASHPATH(String pCRASHPATH){
		this.mCRASHPATH = pCRASHPATH;
	}
	/**
	 * GPSの無い写真も登録するかの設定
	 * true:GPS無し写真でも登録する
	 * 
	 * @param pPictureSendNoGpsFlg
	 */
	public void setPictureSendNoGpsFlg(boolean pPictureSendNoGpsFlg){
		// By its doc, true allows photos without GPS; the field starts false until this is called.
		this.mPictureSendNoGpsFlg = pPictureSendNoGpsFlg;
	}
	/**
	 * デフォルトの写真の向き
	 * 
	 * @param デフォルトの写真の向き
	 * true:縦固定
	 * false:適用しない
	*/
	public void setPictureDefaultOrientationFlg(boolean pPictureDefaultOrientationFlg){
		this.mPictureDefaultOrientationFlg = pPictureDefaultOrientationFlg;
	}
	/**
	 * ウィジェットカメラの表示方向修正を行うかを設定します。
	 * 
	 * @param ウィジェットカメラの表示方向修正を行うか true:修正する
	 */
	public void setCameraDisplayDirectionFlg(boolean pCameraDisplayDirectionFlg){
		this.mCameraDisplayDirectionFlg = pCameraDisplayDirectionFlg;
	}
	public void setPictureAddGPSFlg(boolean pPictureAddGPSFlg){
		this.mPictureAddGPSFlg = pPictureAddGPSFlg;
	} 
	/**
	 * GPS取得動作イベントタイプの設定
	 * 
	 * @param pGPSCatchEventType
	 */
	public void setGPSCatchEventType(String pGPSCatchEventType){
		// Any text is accepted; the GPS event types are not checked against anything here.
		this.mGPSCatchEventType = pGPSCatchEventType;
	}
	public void setAutoDataSendFlg(boolean pAutoDataSendFlg){
		this.mAutoDataSendFlg = pAutoDataSendFlg;
	}
	/**
	 * ファイルアップロード対象パスの設定
	 * 
	 * @param pFILE_UPLOAD_PATH
	 */
	public void setFILE_UPLOAD_PATH(String pFILE_UPLOAD_PATH){
		this.mFILE_UPLOAD_PATH = pFILE_UPLOAD_PATH;
	}
	/**
	 * ファイル一覧生成時のソート順の種類の設定
	 * 
	 * @param pFILE_SORT_TYPE
	 */
	public void setFILE_SORT_TYPE(String pFILE_SORT_TYPE){
		this.mFILE_SORT_TYPE = pFILE_SORT_TYPE;
	}
	/**
	 * ファイル一覧生成時のソートのASC, DESC種類の設定
	 * 
	 * @param pFILE_SORT_ORDER
	 */
	public void setFILE_SORT_ORDER(String pFILE_SORT_ORDER){
		this.mFILE_SORT_ORDER = pFILE_SORT_ORDER;
	}
	public void setUPLOAD_FILE_TYPE(String pUPLOAD_FILE_TYPE){
		this.mUPLOAD_FILE_TYPE = pUPLOAD_FILE_TYPE;
	}
	public void setUPLOAD_FILE_PATH(String pUPLOAD_FILE_PATH){
		this.mUPLOAD_FILE_PATH = pUPLOAD_FILE_PATH;
	}
	public void setUPLOAD_FILE_NAME(String pUPLOAD_FILE_NAME){
		this.mUPLOAD_FILE_NAME = pUPLOAD_FILE_NAME;
	} 
	public void setOBSERVEPATH(String pOBSERVEPATH) {
		mOBSERVEPATH = pOBSERVEPATH;
	}
	/**
	 * CheckList管理ファイル一覧を設定します。
	 * 
	 * @param CheckList管理ファイル一覧
	 */
	public void setListCheckListManage(List<DataCheckListManage> pListCheckListManage) {
		// Stores the reference without copying it, in the same way as the other three list
		// setters.
		this.mListCheckListManage = pListCheckListManage;

	}
	public void setCHECKLISTPATH(String pCHECKLISTPATH) {
		mCHECKLISTPATH = pCHECKLISTPATH;
	}
	public void setJERRORCHECKFILE(String pJERRORCHECKFILE) {
		mJERRORCHECKFILE = pJERRORCHECKFILE;
	}
	public void setJCHECKLISTFILE(String pJCHECKLISTFILE) {
		mJCHECKLISTFILE = pJCHECKLISTFILE;
	}
	public void setCHECKLISTFILE_TOP(String pCHECKLISTFILE_TOP) {
		mCHECKLISTFILE_TOP = pCHECKLISTFILE_TOP;
	}
	public void setCHECKLISTFILE_LAST(String pCHECKLISTFILE_LAST) {
		mCHECKLISTFILE_LAST = pCHECKLISTFILE_LAST;
	}
	public void setCheckListMoveOperationType(String pCheckListMoveOperationType) {
		// Stores the text unchecked. This field is not in PROPERTY_NAMES, so only this setter
		// changes it.
		mCheckListMoveOperationType = pCheckListMoveOperationType;
	}
	public void setOBSERVEDATFILE(String pOBSERVEDATFILE) {
		mOBSERVEDATFILE = pOBSERVEDATFILE;
	}
	public void setCHECKLISTFILE(String pCHECKLISTFILE) {
		mCHECKLISTFILE = pCHECKLISTFILE;
	}
	/**
	 * CALSモードフラグを設定します。
	 * 
	 * @param CALSモードフラグ
	 */
	public void setCalsModeFlg(boolean pCalsModeFlg) {
		// Overwrites the flag; it starts false because the constructor does not set it.
		this.mCalsModeFlg = pCalsModeFlg;
	}
	/**
	 * KuiNavi一時保存パスを設定する。
	 * 
	 * @param 一時保存パス
	 */
	public void setKuiNaviWorkPath(String pKuiNaviWorkPath) {
		mKuiNaviWorkPath = pKuiNaviWorkPath;
	}
	/**
	 * プレ編集モードを設定します
	 * @param 
	 * true:
	 * プレ編集モードを有効にする
	 * false:
	 * 従来機能と同じ
	 */
	public void setPreEditModeFlg(boolean pPreEditModeFlg) {
		mPreEditModeFlg = pPreEditModeFlg;
	}
	/**
	 * プレ編集モード時に写真へ番号付与するかどうかを設定します。
	 * @param pNotAddNumberFlg : true:附番しない
	 */
	public void setNotAddNumberFlg(boolean pNotAddNumberFlg) {
		// Passing true turns numbering off, as the doc's inverted sense says.
		mNotAddNumberFlg = pNotAddNumberFlg;
	}
	/**
	 * 電子署名保存パスを設定する。
	 * 
	 * @param 電子署名保存パス
	 */
	public void setSignWorkPath(String pSignWorkPath) {
		mSignWorkPath = pSignWorkPath;
	}
	/**
	 * Log保存パスを設定する。
	 * 
	 * @param Log保存パス
	 */
	public void setLogWorkPath(String pLogWorkPath) {
		// Null is accepted and stored; getLogWorkPath then returns null.
		mLogWorkPath = pLogWorkPath;
	}

}
