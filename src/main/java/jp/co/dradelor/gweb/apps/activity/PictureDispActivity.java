package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;

public class PictureDispActivity extends GWebBaseActivity {
    /**
     * Which image to show next: the four buttons map to First, Previous, Next and Last, and
     * Current stays on the same image.
     */
    private enum DispType{
        First,
        Previous,
        Next,
        Last,
        Current,
    }
	
	// ブラックボードの置換タグ
	public static final String BB_DEFAULT_01	= "##PROJECT_NM"; 		// 工事名.工事名称
    public static final String BB_DEFAULT_02	= "##PROJECT_ADDRESS"; 	// 住所.工事住所
    public static final String BB_DEFAULT_03	= "##USERNAME"; 		// 氏名.ユーザー名
    public static final String BB_DEFAULT_04	= "##SYOZOKU_NM";	 	// 所属.会社名/所属
    public static final String BB_DEFAULT_05	= "##PICTURE_NM";	 	// 工種・カット.工種・カットNo.
    public static final String BB_DEFAULT_06	= "##PICTURE_DATE";		// 日時.アプリ日時
    public static final String BB_DEFAULT_07	= "##IMG_COMMENT"; 		// ｺﾒﾝﾄ.アプリコメント
    public static final String BB_DEFAULT_08	= "##PROJECT_NO";		// 工事番号
    public static final String BB_DEFAULT_09	= "##DISP_NAME";		// 表示名
    /**
     * ##USERNAME is a prefix of ##USERNAME_ORG, so a plain substring replacement has to substitute
     * this longer tag first, or it would leave "_ORG" behind.
     */
    public static final String BB_DEFAULT_10	= "##USERNAME_ORG";		// 氏名(所属・氏名) 
	public static final String BB_DEFAULT_11	= "##CONTRACTOR_USERNAME"; // 受注者（会社・氏名）
	public static final String BB_DEFAULT_12	= "##BUILDER_NAME";	// 立会人（氏名） 
	
	private ProgressDialog mProgressDlg;
	private LogItem mLogItem;
	
	private Context mContext;
	private boolean bDialogDisp;
	private DataSystem mDataSystem;
	private String mStrTextDispOrder;
	private String mStrTextViewStatus;
	private TextView mTextViewStatus;
	private String mStrEditTextKind;
	private String mStrEditTextComment;
	private int mBoardType;
	private int mBoardPosition;
	private float mBoardSize;
	private String mBoardTextSize;
	private DataInfo mDataInfo;
	private DataBlackBoardXml mBBXml;
	private String mBoardColor;
	private String mBBDispFlg;
	
	// 表示中画像情報
	private DataImage mDataimageC;
	private DataImage mSelectDataImage;
	private ImageView viewPic;									// 画像ビュー
	private Button mBtnPrev;									// 戻るボタン
	private Button mBtnNext;									// 進むボタン
	private Button mBtnFirst;									// 最初ボタン
	private Button mBtnLast;									// 最後ボタン
	// 画像リスト
	private List<DataImage> mDataImageList;
	private List<LogItem> mLogItemList;
	
	// メニューID
	private final int MENU_ID_RETURN;
	/**
	 * MENU_ID_RETURN and the IDs below are final with no initializer, so every constructor must
	 * assign each of them exactly once.
	 */
	private final int MENU_ID_SAVE;
	private final int MENU_ID_CAMERA;
	private final int REQUEST_ID_CAMERA;                      //アクティビティID：カメラ起動
	
    private DispType mDispType;
	
	private int mCurrentDispIndex;		// 現在表示している画像のインデックス
	private int mCurrentSeqNo;			// 現在表示している画像の連番
	private int mCurrentGroupNo;		// 現在表示している画像のグループ番号
	private int mCurrentGroupSeqNo;		// 現在表示している画像のグループ直番
	private String mCurrentDispImagePath;		// 現在表示しているメイン画像ファイルのフルパス
	private long mPictureTime;                      //画像撮影日時
	private String mBLACKBOARD_XMLFILE;
	private String mBLACKBOARD_ID;
	private String mStrLoadDate; 
    /**
     * Includes the leading dot, so it is appended directly to a base name, e.g. "abc" + ".bbx"
     * gives "abc.bbx".
     */
    public static final String FILE_EXTENSION_BBXML = ".bbx";      //ﾌﾞﾗｯｸﾎﾞｰﾄﾞﾃﾞｰﾀﾌｧｲﾙ拡張子

    // ハンドラのメッセージ種別
    private final int HANDLER_MESSAGE_TYPE_CAPTURE_FAILED;
    /**
     * These message types are also final without an initializer and must be set in every
     * constructor before the handler reads them.
     */
    private final int HANDLER_MESSAGE_TYPE_CAPTURE_REFRESH;
    private final int HANDLER_MESSAGE_TYPE_CAPTURE_CLEANUP;
    private final int HANDLER_MESSAGE_TYPE_ROTATE_SUCCEED;     //回転処理成功の場合
    private final int HANDLER_MESSAGE_TYPE_ROTATE_FAILED;
    private final int HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH;
    private int mRotateDegree;                          //画像回転角度
    private boolean mDialogCommentOnly;
    /**
     * Final with no initializer as well, so it is fixed per instance once the constructor has run.
     */
    private final String ROTATE_WORK_FILE_PREFIX;

    private boolean mBolCheckOutput;
    //処理完了後もGPS情報をゲット出来ない場合フラグ
    private boolean mGpsInfoGotten;
    //画像を閲覧した後ＤＢが更新された場合に画像使用数の復元処理が行われないための処理済フラグ
    private boolean mHasUpdated;
	
	private boolean mBBColor;

	// =============================================
	// リスナー定義
	// =============================================
	
	private View.OnClickListener OnBtnInfoEditClick;

	/**
	 * The listener fields start as null until assigned, so they must be set before being attached
	 * to a view.
	 */
	private View.OnClickListener OnBtnRotateClick;

	private View.OnClickListener OnBtnPreviewClick;
	
	private View.OnClickListener OnBtnCameraClick;
	
	/**
	 * アプリ終了イベント処理
	 */
	private View.OnClickListener OnBtnBackClick;
	
    // 最初ボタン
    private View.OnClickListener OnBtnPicFirstClick;

    /* 画像を戻す */
    private View.OnClickListener OnBtnPicPrevClick;

    /* 画像を進める */
    private View.OnClickListener OnBtnPicNextClick;

    // 最終ボタン
    private View.OnClickListener OnBtnPicLastClick;

    private View.OnClickListener OnBtnBlackBoardEditClick;

	private View.OnClickListener OnBtnBlackBoardCommentEditClick;

	private View.OnClickListener OnBtnBlackBoardPositionClick;

	// 表示更新用ハンドラ
	Handler progressbarHandler;

}
