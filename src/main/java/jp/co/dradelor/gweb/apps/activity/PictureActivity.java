package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;
import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.EmbedInfo;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * <b>写真一覧画面</b>
 */
public class PictureActivity extends GWebBaseActivity
{
    /** 写真セット一覧 */
    private List<DataImage> mDataImageList;
    /** 写真セット表示一覧 */
    private List<DataImage> mDataImageDispList;
    /** 写真セット新規一覧 */
    private List<DataImage> mDataImageListAdd;
    /** 写真セット新規一覧　撮影したものも含める */
    private List<DataImage> mDataImageListAddAll;
    /** システム情報 */
    private DataSystem mDataSystem;
    /** 案件情報 */
    private DataInfo mDataInfo;
    /** 黒板情報XML */
    private DataBlackBoardXml mBBXml;
    /** 操作ログ */
    private LogItem mLogItem;
    /** 操作ログ */
    private List<LogItem> mLogItemList;
    /** 戻るのアイテム */
    private final int MENU_ID_RETURN = Menu.FIRST;
    /** 追加のアイテム */
    private final int MENU_ID_ADD = Menu.FIRST + 1;
    /** 並び順のアイテム */
    private final int MENU_ID_ORDER = Menu.FIRST + 2;
    /** 報告書出力のアイテム */
    private final int MENU_ID_OUTPUT = Menu.FIRST + 3;
    /** メニュー表示のアイテム */
    private final int MENU_ID_DISPLAY = Menu.FIRST + 4;
    /** 出力種別のアイテム */
    private final int MENU_ID_OUTPUT_TYPE = Menu.FIRST + 5;

    /** 復元のアイテム */
    private final int MENU_ID_RESTORE = Menu.FIRST + 6;

    /** 写真追加画面カメラの呼び出し */
    private final int REQUEST_ID_CAMERA = 1;

    /** コンテキスト */
    private Context mContext;
    /** GPS情報取得フラグ */
    private boolean mGpsInfoGotten = false;

    /** ProgressDialog */
    private ProgressDialog mProgressDlg;
    public static final String EDIT_TEXT = "##99";
    public static final String INPUT_NUMBER = "##01";
    public static final String INPUT_STRING = "##02";
    /** 入力テキスト */
    private EditText mInputEditText;
    /** 入力テキストステータス */
    private String mInputEditTextWords;
    /** 表示条件 */
    private String mDispCondition;
    /** 撮影時刻 */
    private long mPictureTime;
    private boolean mOkFlg = false;

    /************************************************/
    /* 管理情報 */
    /************************************************/
    /** 暗号化クラス */
    protected static ComCrypt mCrypt;
    /** EXIFタグ埋め込みクラス */
    protected static EmbedInfo mEmbedInfo;
    /** サムネイル一覧GridView */
    private GridView mgrid_main;
    /** GridAdapter アクセス用 */
    private ImageAdapter mgrid_adapter;
    /** 選択位置 */
    private int mSelectPosition;
    /** サムネイル表示フラグ 0:文字・写真表示、1:写真表示 */
    private int mThumbnailFlg;
    /** SharedPreferences(保存) */
    private SharedPreferences mOutputData;
    /** オリジナル写真用拡張子 */
    protected static final String FILE_EXTENSION_ORIG = ".jpg.org";
    /** 表示用写真用拡張子 */
    protected static final String FILE_EXTENSION_DISP = ".jpg";
    /** md5ファイルの拡張子 */
    protected static final String FILE_EXTENSION_MD5 = ".md5";
    /** 送信ファイルの拡張子 */
    protected static final String FILE_EXTENSION_SEND = ".jpg.crp";
    /** 作業用JPEGファイル名 */
    protected static final String WORK_JPEG_FILENAME = "work.jpg";
    /** GPS情報行の高さ(1行分) */
    protected static final int GPS_INFO_HEIGHT = 20;
    /** 復元したデータ */
    private boolean mRestoreCrashData = false;

    /** 終了時のハンドラー：失敗 */
    private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
    /** 画面更新のハンドラー */
    private final int HANDLER_MESSAGE_TYPE_REFRESH = 2;
    /** クリーンアップのハンドラー */
    private final int HANDLER_MESSAGE_TYPE_CLEANUP = 3;
    /** 復元データの読み込みが終了 */
    protected final int HANDLER_MESSAGE_TYPE_RESTORE_FINISH = 3;

    /** 更新のフラグ ボタンによる並びかえ等で true となる*/
    private boolean mHasUpdated = false;

    /** クラッシュ発生フラグ */
    private boolean mHasCrashed = false;

    /** 選択写真状態 */
    private int mClickedIndex;

    // ▓▓▓ 表示方法関連 ここから ▓▓▓
    /** 表示方法 */
    public static final String KEY_DATA_DISP_TYPE = "DATA_DISP_TYPE";
    // ▓▓▓ 表示方法関連 ここまで ▓▓▓

    // ▓▓▓ 取り渡しデータ ここから ▓▓▓
    public static final String DELI_KEY_DISP_CONDITION = "DELI_KEY_DISP_CONDITION";
    /**
     * Returned screens hand this back with DELI_KEY_DISP_CONDITION, and initialize_begin reads
     * both back on every non-forward return.
     */
    public static final String DELI_KEY_SEARCH_WORDS = "DELI_KEY_SEARCH_WORDS";

    /**
     * These strings are the keys under which lists and state are handed between screens; the
     * sender and the reader must use the same value, so renaming one breaks the handoff silently.
     */
    public static final String DELI_KEY_CALS_DATA_IMAGE = "CALS_DATA_IMAGE";
    public static final String DELI_KEY_DATA_IMAGES = "DATA_IMAGE_LIST";
    public static final String DELI_KEY_DATA_DISP_IMAGES = "DATA_IMAGE_DISP_LIST";
    public static final String DELI_KEY_DATA_IMAGES_ADD = "DATA_IMAGE_LIST_ADD";
    public static final String DELI_KEY_DATA_IMAGES_ADD_ALL = "DATA_IMAGE_LIST_ADD_ALL";
    public static final String DELI_KEY_HAS_UPDATE = "IMAGE_UPDATED";
    public static final String DELI_KEY_CLICKED_SEQ_NO = "CLICKED_SEQ_NO";
    public static final String DELI_KEY_CLICKED_GSEQ_NO = "CLICKED_GSEQ_NO";
    public static final String DELI_KEY_CLICKED_GROUP_NO = "CLICKED_GROUP_NO";
    public static final String DELI_KEY_CLICKED_GROUP_ID = "CLICKED_GROUP_ID";
    public static final String DELI_KEY_HAS_CLICK_POSITION = "CLICK_POSITION";
    // ▓▓▓ 取り渡しデータ ここまで ▓▓▓

    private String mBLACKBOARD_XMLFILE;
    private String mBLACKBOARD_ID;
    private String mBoardColor;
    private String mBoardTextSize;
    private float mBoardSize;
    private int mBoardPosition;
    private int mBoardType;
    private String mBBDispFlg;

    //  Column列数、既定値
    private int mDefaultCols = 1;

    /**
     * Activity作成
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        // The layout is set before super.onCreate so that the views initialize_begin looks up by
        // id are already inflated whenever the base class runs it.
        setContentView(R.layout.picture);
        super.onCreate(pSavedInstanceState);
        // コンテキストの保存
        mContext = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * ・処理初期化（開始直後の処理、初回・画面戻ってきたタイミング共通）
     */
    @Override
    protected void initialize_begin()
    {
        // オートSENDの使用可否
        mIsAutoSendAvailable = true;
        // システム情報DATロード
        mDataSystem = getDataSystem();
        // 案件情報DATロード
        mDataInfo = getDataInfo();
        /** 操作ログを出力 */
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                "initialize_begin", "写真一覧画面 表示", null, "0", mDataInfo,
                mDataSystem);
        // ＧｒｉｄＶｉｅｗの設定
        mgrid_main = (GridView) findViewById(R.id.gridview_pictures);
        //戻るボタン
        Button btnBack = (Button) findViewById(R.id.PictureBtnBack);
        //戻るボタン押下時
        btnBack.setOnClickListener(OnBtnBackClick);
        //追加ボタン
        Button btnAdd = (Button) findViewById(R.id.PictureBtnAdd);
        //追加ボタン押下時
        btnAdd.setOnClickListener(OnBtnAddClick);
        //並び替えボタン
        Button btnOrder = (Button) findViewById(R.id.PictureBtnOrder);
        //並び替えボタン押下時
        btnOrder.setOnClickListener(OnBtnOrderClick);
        //報告書出力ボタン
        Button btnOutput = (Button) findViewById(R.id.PictureBtnOutput);
        //報告書出力ボタン押下時
        btnOutput.setOnClickListener(OnBtnOutputClick);
        //クリック時
        mgrid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position is stored before handling the click so that a later refresh can scroll
            // back to it through setSelection.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 選択状況を保持
                mClickedIndex = position;
                // クリック時の処理
                gridviewItemClick(position);
            }
        });
        // 復元失敗フラグ判定
        mHasCrashed = false;
        // 初期化
        mClickedIndex = -1;
        // SharedPreferences(保存)
        mOutputData = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // サムネイル表示フラグ 0:文字・写真表示、1:写真表示
        mThumbnailFlg = mOutputData.getInt(KEY_DATA_DISP_TYPE, 0);
        // 呼出条件を取得する
        DataCalledCondition cond = getCalledCondition();
        /** 「進む」での遷移の場合*/
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
            // A forward entry always starts from the full display ("0") with no search words,
            // whatever was used last time.
            mDispCondition = "0";
            mInputEditTextWords = "";
            // 写真一覧データの取得
            initialize_firstTime();
        } else {
            // Every screen returning here must have set DELI_KEY_HAS_UPDATE; a missing value is
            // null and unboxing it throws NullPointerException.
            mHasUpdated = (Boolean) getDeliveryData(DELI_KEY_HAS_UPDATE);
            mDispCondition = (String) getDeliveryData(DELI_KEY_DISP_CONDITION);
            mInputEditTextWords = (String) getDeliveryData(DELI_KEY_SEARCH_WORDS);
            // 更新ありで戻った場合
            if(cond.getResultStatus() == 4) {
                // The position is read only when present, because unboxing a null Integer would
                // throw; otherwise mClickedIndex keeps -1 and no scroll happens.
                if (getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null){
                    mClickedIndex = (Integer)getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);//set clicked position.
                }
                mHasUpdated = true;
                // 画面再表示
                initialize_firstTime();
            } else {
                // 写真追加の画面から戻るか、他メニューから戻る場合
                // 各画面から取り渡しされた写真一覧データ
                mDataImageList = (List<DataImage>) getDeliveryData(DELI_KEY_DATA_IMAGES);
                // 各画面から取り渡しされたサムネイル用写真一覧データ
                mDataImageDispList = (List<DataImage>) getDeliveryData(DELI_KEY_DATA_DISP_IMAGES);
                // 各画面から取り渡しされた写真一覧データ（新規）
                mDataImageListAdd = (List<DataImage>) getDeliveryData(DELI_KEY_DATA_IMAGES_ADD);
                // 各画面から取り渡しされた写真一覧データ（新規、撮影したものも含める）
                mDataImageListAddAll = (List<DataImage>) getDeliveryData(DELI_KEY_DATA_IMAGES_ADD_ALL);
                // Same guard as the updated path: an absent position leaves -1.
                if (getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null){
                    mClickedIndex = (Integer)getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);//set clicked position.
                }
                // Only a return from the add screen rebuilds the display; other callers'
                // handed-back lists are kept as they are.
                if(cond.isCallerClass(PictureAddActivity.class)){//coming from PictureAddActivity?
                    // 画面再表示
                    listDataRefresh();
                }
            }
        }
    }

    /**
     * 「戻る」ボタン押下時の処理
     */
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo,
                    mDataSystem);

            // 表示条件を各画面に引き渡し
            setDeliveryData(DELI_KEY_DISP_CONDITION, mDispCondition);
            setDeliveryData(DELI_KEY_SEARCH_WORDS, mInputEditTextWords);

            // 次画面設定
            /** 操作ログを出力 */
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnBackClick", "画面遷移:物件情報画面", null, "0", mDataInfo,
                    mDataSystem);
            Intent intent = new Intent(PictureActivity.this,
                    InfoActivity.class);
            // Reports 4 when anything changed on this screen or a child screen, otherwise 5; the
            // caller distinguishes a reload from a plain return by this code.
            previousActivity(intent,
                    mHasUpdated ? 4
                            : 5);
        }
    };

    /**
     * 「追加」ボタン押下時の処理
     */
    private View.OnClickListener OnBtnAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnAddClick", "追加ボタン 押下", null, "0", mDataInfo,
                    mDataSystem);

            // 新規写真一覧が未取得の場合は読み込む
            if (mDataImageListAdd == null || mDataImageListAdd.size() == 0)
            {
                // The set file is read only when the list is missing or empty; the check below is
                // repeated because the read may still leave it empty.
                readImageSetFile(false);
            }

            // 写真使用可能データ判別できる場合
            if (mDataImageListAdd != null && mDataImageListAdd.size() != 0)
            {
                String strProjNo = mDataInfo.getPROJECT_NO().toString();
                // 次画面設定
                Intent intent = new Intent(PictureActivity.this,
                        PictureAddActivity.class);
                intent.putExtra("project_no", mDataInfo.getPROJECT_NO());
                intent.setAction(Intent.ACTION_VIEW);
                // 有効写真一覧取り渡し
                setDeliveryData(DELI_KEY_DATA_IMAGES, mDataImageList);
                // 有効写真一覧（サムネイル用）取り渡し
                setDeliveryData(DELI_KEY_DATA_DISP_IMAGES, mDataImageDispList);
                // 新規写真追加有効写真一覧取り渡し
                setDeliveryData(DELI_KEY_DATA_IMAGES_ADD, mDataImageListAdd);
                // 新規写真追加有効写真一覧取り渡し　撮影したものも含める
                setDeliveryData(DELI_KEY_DATA_IMAGES_ADD_ALL, mDataImageListAddAll);
                // 更新状態　取り渡し
                setDeliveryData(DELI_KEY_HAS_UPDATE, mHasUpdated);
                // 選択写真状態 to reset sequence number.
                setDeliveryData(DELI_KEY_CLICKED_SEQ_NO, 0);
                // 選択写真状態
                setDeliveryData(DELI_KEY_HAS_CLICK_POSITION, mClickedIndex);
                // 表示条件を各画面に引き渡し
                setDeliveryData(DELI_KEY_DISP_CONDITION, mDispCondition);
                setDeliveryData(DELI_KEY_SEARCH_WORDS, mInputEditTextWords);

                // 次画面設定
                /** 操作ログを出力 */
                LogAccess.outputLogThread(LogAccess
                        .convertClassNm(getClass().getName()),
                        "OnBtnAddClick", "画面遷移:写真追加画面", null, "0", mDataInfo,
                        mDataSystem);
                // Request code 1 is shared by all forward transitions from this screen.
                nextActivity(intent, 1);
            } else {
                // ＴＯＡＳＴ表示
                Toast.makeText(PictureActivity.this, R.string.picture_toast_no_usable_Image_type, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * 「並び替え」ボタン押下時の処理
     */
    private View.OnClickListener OnBtnOrderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnOrderClick", "並び替えボタン 押下", null, "0",
                    mDataInfo, mDataSystem);

            // 表示条件を全表示として、各画面に引き渡し
            mDispCondition = "0";

            // 画像セットファイル読込
            initialize_firstTime();

            // 次画面設定
            Intent intent = new Intent(PictureActivity.this,
                    PictureEditOrderActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // 写真一覧取り渡し
            setDeliveryData(DELI_KEY_DATA_IMAGES, mDataImageList);
            // 有効写真一覧（サムネイル用）取り渡し
            setDeliveryData(DELI_KEY_DATA_DISP_IMAGES, mDataImageDispList);
            // 更新状態　取り渡し
            setDeliveryData(DELI_KEY_HAS_UPDATE, mHasUpdated);
            // 選択写真状態
            setDeliveryData(DELI_KEY_HAS_CLICK_POSITION, mClickedIndex);
            // 表示条件を各画面に引き渡し
            setDeliveryData(DELI_KEY_DISP_CONDITION, mDispCondition);
            setDeliveryData(DELI_KEY_SEARCH_WORDS, mInputEditTextWords);

            // 次画面設定
            /** 操作ログを出力 */
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnOrderClick", "画面遷移:写真並び替え画面", null, "0", mDataInfo,
                    mDataSystem);
            // Same request code as the add and output transitions.
            nextActivity(intent, 1);

        }
    };


    /**
     * 「報告書出力」ボタン押下時の処理
     */
    private View.OnClickListener OnBtnOutputClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnOutputClick", "報告書出力ボタン 押下", null, "0",
                    mDataInfo, mDataSystem);
            Intent intent = new Intent(PictureActivity.this,
                    PictureEditOutputActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // 写真一覧取り渡し
            setDeliveryData(DELI_KEY_DATA_IMAGES, mDataImageList);
            // 有効写真一覧（サムネイル用）取り渡し
            setDeliveryData(DELI_KEY_DATA_DISP_IMAGES, mDataImageDispList);
            // 更新状態　取り渡し
            setDeliveryData(DELI_KEY_HAS_UPDATE, mHasUpdated);
            // 選択写真状態
            setDeliveryData(DELI_KEY_HAS_CLICK_POSITION, mClickedIndex);
            // 表示条件を各画面に引き渡し
            setDeliveryData(DELI_KEY_DISP_CONDITION, mDispCondition);
            setDeliveryData(DELI_KEY_SEARCH_WORDS, mInputEditTextWords);

            // 次画面設定
            /** 操作ログを出力 */
            LogAccess.outputLogThread(LogAccess
                    .convertClassNm(getClass().getName()),
                    "OnBtnOutputClick", "画面遷移:報告書出力写真設定画面", null, "0",
                    mDataInfo, mDataSystem);
            nextActivity(intent, 1);
        }
    };

    /**
     * 復元データ読み込み終了時のハンドラー
     */
    protected Handler mCrashDataProgressbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // This handler shares the value 3 with the cleanup code of progressbarHandler;
                // messages are dispatched per handler, so the two never meet in one switch.
                case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
                    // The dialog may never have been created or may already be closed; dismiss
                    // only when it is showing.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // The restore is finished only after the dialog is gone, so the screen is not
                    // updated behind an open dialog.
                    restoreListDataEnd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 処理結果を画面に反映するハンドラー
     */
    Handler progressbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case HANDLER_MESSAGE_TYPE_FAILED:
                    // GPS情報が取得できていなければGPS失敗、それ以外は写真処理エラー
                    if (!mGpsInfoGotten) {
                        Toast.makeText(PictureActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT)
                                .show();
                        // The break skips the processing-error toast so only one message is shown.
                        break;
                    }
                    Toast.makeText(PictureActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case HANDLER_MESSAGE_TYPE_REFRESH:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // サムネイル表示フラグ 0:文字・写真表示、1:写真名のみ表示
                    mThumbnailFlg = mOutputData.getInt(KEY_DATA_DISP_TYPE, 0);
                    // Type 1 always forces one column; any other value, including the default 0,
                    // uses mDefaultCols.
                    if (mThumbnailFlg == 1) {
                        mgrid_main.setNumColumns(1);
                        LogAccess.outputLogThread(LogAccess
                                .convertClassNm(getClass().getName()),
                                "progressbarHandler handleMessage", "表示方法設定:写真名のみ表示",
                                null, "0", mDataInfo, mDataSystem);
                    } else {
                        mgrid_main.setNumColumns(mDefaultCols);
                        LogAccess.outputLogThread(LogAccess
                                .convertClassNm(getClass().getName()),
                                "progressbarHandler handleMessage", "表示方法設定:写真と文字を表示",
                                null, "0", mDataInfo, mDataSystem);
                    }
                    // mgrid_adapter must already be assigned before a refresh message is sent; the
                    // grid redraws with the new column count only after this notification.
                    mgrid_adapter.notifyDataSetChanged();
                    // 選択写真位置へスクロール
                    if (mClickedIndex >= 0) {
                        mgrid_main.setSelection(mClickedIndex);
                    }
                    break;
                case HANDLER_MESSAGE_TYPE_CLEANUP:
                {
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // 写真データが無い場合は並び替え・報告書出力ボタンを無効にする
                    File fileImageDat = new File(String.valueOf(mDataInfo.getDATA_PATH())
                            + mDataSystem.getIMAGEDATFILE());
                    // The buttons are disabled only when both the data file is missing and the
                    // picture count is zero; either one alone keeps them enabled.
                    if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
                        ((Button) findViewById(R.id.PictureBtnOrder)).setEnabled(false);
                        ((Button) findViewById(R.id.PictureBtnOutput)).setEnabled(false);
                        // The break skips the re-enable below.
                        break;
                    }
                    ((Button) findViewById(R.id.PictureBtnOrder)).setEnabled(true);
                    ((Button) findViewById(R.id.PictureBtnOutput)).setEnabled(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
