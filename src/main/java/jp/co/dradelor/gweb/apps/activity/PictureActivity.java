/*
 * Shows a project's photo records in a GridView. The records are loaded from stored image data or,
 * for a project with nothing shot yet, from a comma-separated shooting-set file, and are filtered
 * into one row per single photo or group. Buttons, menu items and taps hand the record lists, the
 * update flag, the clicked position and the display condition to other screens through
 * setDeliveryData, and initialize_begin reads them back on return. After CameraActivity returns, a
 * worker thread encrypts the original, renders the display JPEG, writes encrypted MD5 and send
 * files, and saves the records. That thread reports back only through progressbarHandler, whose
 * messages update views on the main thread.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.crypt.EmbedInfo;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * <b>写真一覧画面</b>
 */
public class PictureActivity extends GWebBaseActivity
{
    /** 写真セット一覧 */
    private List<DataImage> mDataImageList = null;
    /** 写真セット表示一覧 */
    private List<DataImage> mDataImageDispList = null;
    /** 写真セット新規一覧 */
    private List<DataImage> mDataImageListAdd = null;
    /** 写真セット新規一覧　撮影したものも含める */
    private List<DataImage> mDataImageListAddAll = null;
    /** システム情報 */
    private DataSystem mDataSystem = null;
    /** 案件情報 */
    private DataInfo mDataInfo = null;
    /** 黒板情報XML */
    private DataBlackBoardXml mBBXml;
    /** 操作ログ */
    private LogItem mLogItem = null;
    /** 操作ログ */
    private List<LogItem> mLogItemList = null;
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
    private Context mContext = null;
    /** GPS情報取得フラグ */
    private boolean mGpsInfoGotten = false;

    /** ProgressDialog */
    private ProgressDialog   mProgressDlg    = null;                 // プログレスダイアログ
    /**
     * Input tags of the same form that readComment and the blackboard drawing code look for in
     * comments. "##01" and "##02" each take the next entered item in order, and "##99" becomes a
     * line break.
     */
    public static final String EDIT_TEXT = "##99";
    public static final String INPUT_NUMBER = "##01";
    public static final String INPUT_STRING = "##02";
    /** 入力テキスト */
    private EditText mInputEditText;
    /** 入力テキストステータス */
    private String mInputEditTextWords = null;
    /** 表示条件 */
    private String mDispCondition = null;
    /** 撮影時刻 */
    private long mPictureTime;
    /**
     * Set true by the OK button of CustomBlackBoardEditDialog. It is set false when that dialog is
     * created and when its bbx copy fails. The dismiss listener in startCamera reads it to choose
     * between opening the camera and enabling the grid again.
     */
    private boolean mOkFlg = false;

    /************************************************/
    /* 管理情報 */
    /************************************************/
    /** 暗号化クラス */
    protected static ComCrypt mCrypt = null;
    /** EXIFタグ埋め込みクラス */
    protected static EmbedInfo mEmbedInfo = null;
    /** サムネイル一覧GridView */
    private GridView        mgrid_main = null;
    /** GridAdapter アクセス用 */
    private ImageAdapter mgrid_adapter;
    /** 選択位置 */
    private int mSelectPosition = 0;
    /** サムネイル表示フラグ 0:文字・写真表示、1:写真表示 */
    private int mThumbnailFlg = 0;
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
     * Keys for the data handed between this screen and the screens it opens. gridviewItemClick
     * passes the same values as string literals, such as "IMAGE_UPDATED" and "CLICK_POSITION", so
     * a change to a key's value here must be made to those literals as well.
     */
    public static final String DELI_KEY_SEARCH_WORDS = "DELI_KEY_SEARCH_WORDS";

    /**
     * Holds the record edited in CustomBlackBoardEditDialog. processCameraPicture_CALS prefers it
     * to the clicked row. It is released after a save, after a failed save and after a cancelled
     * shot, so an old edit is never applied to the next photo.
     */
    public static final String DELI_KEY_CALS_DATA_IMAGE = "CALS_DATA_IMAGE";
    /**
     * Full record list, holding every row of every sequence and group.
     */
    public static final String DELI_KEY_DATA_IMAGES = "DATA_IMAGE_LIST";
    /**
     * Filtered list, with one row per single photo or group parent; the grid draws this list.
     */
    public static final String DELI_KEY_DATA_DISP_IMAGES = "DATA_IMAGE_DISP_LIST";
    public static final String DELI_KEY_DATA_IMAGES_ADD = "DATA_IMAGE_LIST_ADD";
    public static final String DELI_KEY_DATA_IMAGES_ADD_ALL = "DATA_IMAGE_LIST_ADD_ALL";
    /**
     * initialize_begin casts this value to Boolean on every non-forward return. Every button and
     * tap that leaves through nextActivity stores it first, so the value is present when that
     * screen comes back.
     */
    public static final String DELI_KEY_HAS_UPDATE = "IMAGE_UPDATED";
    /**
     * Sequence number of the tapped row. Together with the group number, group ID and group
     * sequence below, it lets the group screen or detail screen find the record.
     */
    public static final String DELI_KEY_CLICKED_SEQ_NO = "CLICKED_SEQ_NO";
    public static final String DELI_KEY_CLICKED_GSEQ_NO = "CLICKED_GSEQ_NO";
    public static final String DELI_KEY_CLICKED_GROUP_NO = "CLICKED_GROUP_NO";
    public static final String DELI_KEY_CLICKED_GROUP_ID = "CLICKED_GROUP_ID";
    /**
     * Grid position of the tapped row. It is put back into mClickedIndex on return so the grid can
     * scroll to that row again.
     */
    public static final String DELI_KEY_HAS_CLICK_POSITION = "CLICK_POSITION";
    // ▓▓▓ 取り渡しデータ ここまで ▓▓▓

    private String mBLACKBOARD_XMLFILE;
    /**
     * Blackboard ID chosen for the next shot. The OK handler of CustomBlackBoardEditDialog sets
     * it, or startCamera copies it from the project settings when neither CALS nor pre-edit mode
     * is on.
     */
    private String mBLACKBOARD_ID;
    /**
     * Colour code "0", "1" or "2" for the next shot. makeDisplayFile2 and makeWorkBB use it to
     * pick the green, white or black board image and the text colour.
     */
    private String mBoardColor;
    /**
     * Text size code "0", "1" or "2". It scales only the multi-line items, by 1, 1.5 or 2.
     */
    private String mBoardTextSize;
    /**
     * Scale factor taken from the dialog's size list (0.7, 1.0, 1.5 or 2.0), or 0 when the dialog
     * chose no board.
     */
    private float mBoardSize;
    /**
     * One-based board position from 1 to 9. The dialog adds 1 to the spinner index, so spinner
     * index 6 becomes position 7.
     */
    private int mBoardPosition;
    /**
     * Selected index in the dialog's type spinner. Index 0 is the "なし" entry, so master entry
     * mBoardType - 1 is the chosen board.
     */
    private int mBoardType;
    /**
     * "1" when a board was chosen for the next shot and "0" when the dialog chose none.
     * startCamera reads the bbx version only when this is "1".
     */
    private String mBBDispFlg;

    //  Column列数、既定値
    private int mDefaultCols = 1;

    /**
     * Activity作成
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        // The layout is set before the base class's onCreate runs, so the views of
        // R.layout.picture already exist during that call.
        setContentView(R.layout.picture);
        super.onCreate(pSavedInstanceState);
        // コンテキストの保存
        mContext = this;
    }

    /**
     * Adds nothing to the behaviour of the base class.
     */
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
            // mClickedIndex is stored before the tap is handled. processCameraPicture later writes
            // the shot result to this display position, and the return paths use it to scroll the
            // grid back.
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
            // A forward entry always starts with every row shown and an empty search word, then
            // builds the lists from storage or from the set file.
            mDispCondition = "0";
            mInputEditTextWords = "";
            // 写真一覧データの取得
            initialize_firstTime();
        } else {
            // On a return, this screen takes back the update flag, display condition and search
            // word from the other screen. A change made there therefore still makes the back
            // button report an update.
            mHasUpdated = (Boolean) getDeliveryData(DELI_KEY_HAS_UPDATE);
            mDispCondition = (String) getDeliveryData(DELI_KEY_DISP_CONDITION);
            mInputEditTextWords = (String) getDeliveryData(DELI_KEY_SEARCH_WORDS);
            // 更新ありで戻った場合
            if(cond.getResultStatus() == 4) {
                if (getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null){
                    // The clicked position is restored only when the returning screen supplied
                    // one. Otherwise mClickedIndex keeps the -1 set above and the grid does not
                    // scroll.
                    mClickedIndex = (Integer)getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);//set clicked position.
                }
                // Status 4 is the value this class's own back button sends when mHasUpdated is
                // set, so it marks an updated return. The flag stays true and the lists are
                // rebuilt from storage rather than taken from the delivery.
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
                if (getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null){
                    mClickedIndex = (Integer)getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);//set clicked position.
                }
                // Only a return from PictureAddActivity recomputes the display rows, using the
                // delivered full list and the current condition. A return from any other screen
                // keeps the delivered display list unchanged.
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
            // Logs the press, then stores the display condition and search word for the next
            // screen before leaving for InfoActivity.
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
            // Passes result status 4 when anything changed on this screen and 5 otherwise.
            // onPreviosKeyPush and menu item 1 both reach this listener through performClick.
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
                // With pFlgReadAll false, readImageSetFile rebuilds only the two add lists and
                // leaves the full and display lists untouched. If the file gives no addable row,
                // it appends a default entry. So the list stays empty, and the toast below
                // appears, only when reading threw before any addable row was stored.
                readImageSetFile(false);
            }

            // 写真使用可能データ判別できる場合
            if (mDataImageListAdd != null && mDataImageListAdd.size() != 0)
            {
                String strProjNo = mDataInfo.getPROJECT_NO().toString();
                // 次画面設定
                Intent intent = new Intent(PictureActivity.this,
                        PictureAddActivity.class);
                // The project number goes to PictureAddActivity as an intent extra as well as
                // through the delivery data below.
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
                // Opens PictureAddActivity. On return, initialize_begin recognises that caller and
                // rebuilds the display rows from the delivered full list.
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
            // Ordering works on every record. The condition is reset to "0" and the lists are
            // rebuilt from storage before they are handed to PictureEditOrderActivity, and the
            // condition stays "0" after the return.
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
            // If that screen returns with result status 4, initialize_begin rebuilds everything
            // from storage.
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
            // Unlike ordering, the report settings screen receives the current filter and lists as
            // they are, without reloading from storage first.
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
        // Created while the activity is built on the main thread, so the dialog dismissal and
        // restoreListDataEnd run there even though startRestoreListDataThread posts from a worker
        // thread.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // HANDLER_MESSAGE_TYPE_RESTORE_FINISH is 3, the literal that the finally block of
                // startRestoreListDataThread sends. HANDLER_MESSAGE_TYPE_CLEANUP is also 3, but it
                // reaches only progressbarHandler.
                case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
                    // The progress dialog is dismissed only while it is showing.
                    // restoreListDataEnd then runs whether or not the restore saved anything.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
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
        // Main-thread handler for processCameraPictureWithThread. A successful save posts 2 and
        // then 3, a failed one posts 1 and then 3, and they reach this switch in that order.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case HANDLER_MESSAGE_TYPE_FAILED:
                    // GPS情報が取得できていなければGPS失敗、それ以外は写真処理エラー
                    if (!mGpsInfoGotten) {
                        // Both save methods set mGpsInfoGotten false just before the location
                        // lookup and true right after it. A false value here therefore means the
                        // failure came from the GPS step, for example a required fix that could
                        // not be obtained.
                        Toast.makeText(PictureActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // Any later failure ends up here: encryption, rendering, tamper-proof
                    // embedding, MD5, the send file or saving.
                    Toast.makeText(PictureActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case HANDLER_MESSAGE_TYPE_REFRESH:
                    // The preference is read again because CustomOutputTypeDialog can change it
                    // while this screen is open.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // サムネイル表示フラグ 0:文字・写真表示、1:写真名のみ表示
                    mThumbnailFlg = mOutputData.getInt(KEY_DATA_DISP_TYPE, 0);
                    // Type 1 shows name-only rows in a single column. Otherwise the column count
                    // that initialize_end measured from the layout is restored.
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
                    // Before posting, the worker thread rebuilt mDataImageDispList through
                    // initialize_firstTime, so the adapter only needs to redraw.
                    mgrid_adapter.notifyDataSetChanged();
                    // 選択写真位置へスクロール
                    if (mClickedIndex >= 0) {
                        // Scrolls back to the row that was just shot.
                        mgrid_main.setSelection(mClickedIndex);
                    }
                    break;
                // Posted from the worker's finally block after both success and failure. It
                // applies the rule of initialize_end again: ordering and report output stay
                // disabled while the image data file is missing and the picture count is 0.
                case HANDLER_MESSAGE_TYPE_CLEANUP:
                {
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // 写真データが無い場合は並び替え・報告書出力ボタンを無効にする
                    File fileImageDat = new File(String.valueOf(mDataInfo.getDATA_PATH())
                            + mDataSystem.getIMAGEDATFILE());
                    if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
                        ((Button) findViewById(R.id.PictureBtnOrder)).setEnabled(false);
                        ((Button) findViewById(R.id.PictureBtnOutput)).setEnabled(false);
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

	/**
	 * Second stage of setup, run after initialize_begin. If loading marked the data as damaged, it
	 * writes the damage marker, shows an alert and finishes once the alert is acknowledged.
	 * Otherwise it sets up GPS, the grid, the condition label, the encryption key and the button
	 * states.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void initialize_end() {
		// initialize_firstTime sets mHasCrashed when stored data gives no records or cannot be
		// read.
		if(mHasCrashed==true){
			// 破損判定ファイルを出力する
			DamagedFileAccess.writeDamagedFile(mDataInfo.getDATA_PATH());

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"破損判定ファイルを出力 破損通知ダイアログ表示" ,null ,"0" ,mDataInfo ,mDataSystem);

			// The alert's button closes the screen, so none of the grid setup below runs for
			// damaged data.
			MessageDialog.showAlertDialog(this ,getString(R.string.common_alert_title_data_error) ,getString(R.string.picture_message_crash_data) ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog ,int which) {
					PictureActivity.this.finish();
				}
			});
		}else{

			// GPS fields of the base class. Locating is switched on, the event type comes from
			// system settings, and the indicator is this layout's TextView.
			mToUseGpsLocating = true;
			mGpsCheckType = mDataSystem.getGPSCatchEventType();
			mGpsIndicator = (TextView)findViewById(R.id.PictureTextViewGpsIndicator);

			// GridViewの設置
			mgrid_adapter = new ImageAdapter(this);
			mgrid_main.setAdapter(mgrid_adapter);
			// The layout's own column count is recorded before any override, so choosing
			// thumbnails again later restores it. Name-only mode forces one column.
			mDefaultCols = mgrid_main.getNumColumns();
			if(mThumbnailFlg==1){
				mgrid_main.setNumColumns(1);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"表示方法設定:写真名のみ表示" ,null ,"0" ,mDataInfo ,mDataSystem);
			}else{
				mgrid_main.setNumColumns(mDefaultCols);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"表示方法設定:写真と写真名を表示" ,null ,"0" ,mDataInfo ,mDataSystem);
			}
			mgrid_adapter.notifyDataSetChanged();
			if (mClickedIndex >= 0) {	// クリック時に再表示が必要ならば、クリックした箇所へスクローラを移動
				mgrid_main.setSelection(mClickedIndex);
			}
			// 表示条件
			TextView tvCondition = (TextView)findViewById(R.id.PictureSearchConditionsText);
			// Condition "0" shows all rows, "1" shows rows not fully shot, and "2" shows rows
			// whose group or image name contains the search word. The label follows the condition,
			// and any other value leaves it unchanged.
			if(mDispCondition.equals("0")){
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"検索条件:すべて表示" ,null ,"0" ,mDataInfo ,mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
			}else{
				if(mDispCondition.equals("1")){
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"検索条件:未撮影のみ表示" ,null ,"0" ,mDataInfo ,mDataSystem);
					tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
				}else{
					if(mDispCondition.equals("2")){
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,new StringBuilder("検索条件:写真名検索「").append(mInputEditTextWords).append("」").toString() ,null ,"0" ,mDataInfo ,mDataSystem);
						tvCondition.setText(new StringBuilder(String.valueOf(getString(R.string.picture_disp_condition_dlg_radio_search))).append("「").append(mInputEditTextWords).append("」").toString());
					}
				}
			}

			// 暗号化キーの設定
			try {
				// mCrypt is static and shared with backupOrigFile, makeMd5File and makeSendFile. A
				// failure here is only logged. processCameraPictureWithThread creates the key
				// again after it makes a new data folder.
				mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
			} catch (Exception e1) {
				e1.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"撮影写真 保存処理 暗号化キー セットエラー" ,null ,"1" ,mDataInfo ,mDataSystem);
			}

			/**
			 * 以下の条件をともに満たす場合は並び替え/保存ボタンを使用不可にする。<br>
			 * （１）画像セット実績情報ファイルが無い<br>
			 * （２）写真枚数が０<br>
			 */
			File fileImageDat = new File(new StringBuilder(String.valueOf(this.mDataInfo.getDATA_PATH())).append(mDataSystem.getIMAGEDATFILE()).toString());
			// 写真の存在チェック
			if(fileImageDat.exists()==false && this.mDataInfo.getSTATUS_PICTURE_CNT() == 0){
				((Button)findViewById(R.id.PictureBtnOrder)).setEnabled(false);
				((Button)findViewById(R.id.PictureBtnOutput)).setEnabled(false);
			}else{
				((Button)findViewById(R.id.PictureBtnOrder)).setEnabled(true);
				((Button)findViewById(R.id.PictureBtnOutput)).setEnabled(true);
			}
		}
	}

	/**
	 * 初回表示用に画像情報を読み込み、表示条件に合う画像情報をmDataImageDispListに格納する。
	 */
	private void initialize_firstTime() {
		// 画像セット実績情報ファイルが無く写真枚数も0の場合は、画像セットファイルを読み込む
		File fileImageDat = new File(new StringBuilder(String.valueOf(this.mDataInfo.getDATA_PATH())).append(mDataSystem.getIMAGEDATFILE()).toString());
		// A missing image data file together with a picture count of 0 means nothing has been
		// saved yet. In that case the rows come from the shooting-set file, all with status 0.
		// Otherwise the stored records are loaded.
		if(fileImageDat.exists()==false && this.mDataInfo.getSTATUS_PICTURE_CNT() == 0){
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 無し" ,null ,"0" ,mDataInfo ,mDataSystem);
			// The argument true rebuilds the full and display lists as well as the add lists.
			readImageSetFile(true);
		}else{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 有り" ,null ,"0" ,mDataInfo ,mDataSystem);
			DataEdit de = new DataEdit();
			try {
				// 写真・画像セットのデータを取得
				mDataImageList = de.getImageData(mDataSystem ,mDataInfo ,mDataInfo.getDATA_PATH());
				// Stored data that gives no records at all is treated as damaged, and
				// initialize_end then shows the damage alert.
				if(mDataImageList.size() == 0){
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 写真件数0" ,null ,"0" ,mDataInfo ,mDataSystem);
					mHasCrashed = true;
				}else{
					// The display list is rebuilt from scratch on every call, while the full list
					// keeps all rows.
					mDataImageDispList = new ArrayList<DataImage>();
					for(int i=0; i<=mDataImageList.size()-1;i++){
						DataImage di = mDataImageList.get(i);
						// GSEQ_NOが0または1の写真のみ一覧に表示
						if(di.getGSEQ_NO()==1 || di.getGSEQ_NO()==0){
							// Only the first row of a sequence (GSEQ_NO 1, or 0) becomes a display
							// row, so a group is represented by its first row. The clone keeps the
							// count and status changes below out of the full list.
							DataImage dataDispImage = (DataImage)di.clone();

							// 写真集計カウント（写真群）
							if(di.getGROUP_KBN().equals("1")){
								int iPic = 0;					// 写真群内の撮影済写真件数
								int iNon = 0;					// 写真群内の未撮影写真件数
								int iNotSend = 0;				// 写真群内の未送信（送信失敗、撮影済）写真件数
								int iSended = 0;				// 写真群内の送信済写真件数
								int iAll = 0;					// 写真群内レコード総件数
								int iStatus = 0;

								// Counts every row of the full list with the same GROUP_ID and
								// GROUP_NO, the first row included. Status 0 counts as unshot, 1
								// and 5 as shot but not sent, and 2 as sent. Any other status adds
								// to the total only.
								for(int h=0; h<=mDataImageList.size()-1;h++){
									DataImage di2 = mDataImageList.get(h);
									if((di.getGROUP_ID().equals(di2.getGROUP_ID())) &&
									   (di.getGROUP_NO() == di2.getGROUP_NO())){
										// 枚数カウント
										iAll++;
										if(di2.getSTATUS() == 0){
											iNon++;
										}else if(di2.getSTATUS() == 1 || di2.getSTATUS() == 5){
											iNotSend++;
											iPic++;
										}else if(di2.getSTATUS() == 2){
											iSended++;
											iPic++;
										}
									}
								}

								// 撮影済枚数が0の場合
								if(iPic == 0){
									// The group status comes from these counts. Statuses 0,0,0
									// give iPic 0, so 0. Statuses 2,2,2 give iAll 3 equal to
									// iSended, so 3. Statuses 2,0 give iPic 1 equal to iSended, so
									// 1. Statuses 1,0,2 give iNotSend 1, so 1.
									iStatus = 0;

								// 総件数=送信済枚数の場合
								}else if(iAll == iSended){
									iStatus = 3;

								// 撮影済枚数=送信済枚数の場合
								}else if(iPic == iSended){
									iStatus = 1;
								}else if(iNotSend > 0){
									iStatus = 1;
								} else if(iAll == iSended + iNotSend){
									iStatus = 4;
								} else {
									iStatus = 0;
								}

								// ステータス
								dataDispImage.setSTATUS(iStatus);
								// 対象枚数
								dataDispImage.setGROUP_PIC_ALL(iAll);
								// 撮影枚数
								dataDispImage.setGROUP_PIC_CNT(iSended + iNotSend);
							}
							// 表示条件が「未撮影のみ」の場合
							if(mDispCondition.equals("1")){
								// Under condition "1", a group stays while fewer rows are shot
								// than exist, whatever its derived status. For example, 2 shot of
								// 3 gives 2 != 3 and the group is kept. A single photo stays only
								// with status 0.
								if(dataDispImage.getGROUP_KBN().equals("1")){
									// ステータスにかかわらず未撮影枚数があればリストに追加
									if(dataDispImage.getGROUP_PIC_ALL() != dataDispImage.getGROUP_PIC_CNT()){
										mDataImageDispList.add(dataDispImage);
									}
								} else {
									if(dataDispImage.getSTATUS() == 0){
										mDataImageDispList.add(dataDispImage);
									}
								}
							}else if(mDispCondition.equals("2")){
								// 表示条件が検索の場合
								// 画像セットの場合はグループ名を検索
								if(dataDispImage.getGROUP_KBN().equals("1") ){
									// A plain substring match. An empty search word matches every
									// name, because indexOf of "" is 0.
									if(dataDispImage.getGROUP_NM().indexOf(mInputEditTextWords) != -1){
										mDataImageDispList.add(dataDispImage);
									}
								}else{
									// それ以外の場合は写真名を検索
									if(dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1){
										mDataImageDispList.add(dataDispImage);
									}
								}
							}else{
								// すべて表示の場合
								mDataImageDispList.add(dataDispImage);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception while loading or filtering marks the data as damaged, and
				// initialize_end then shows the alert.
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 読み込みエラー:" + e.getMessage() ,null ,"1" ,mDataInfo ,mDataSystem);
				mHasCrashed = true;
			}
		}
	}

	/**
	 * Method
	 * This method reads the image set file for each group.
	 */
	private void readImageSetFile(boolean pFlgReadAll){
		FileInputStream fileIn = null;
		// The project's own copy in the data folder is preferred. copyImageSetFile creates that
		// copy after the first saved photo, and from then on this method reads the copy.
		File fImageSetFile = new File(mDataInfo.getDATA_PATH()
															+ mDataSystem.getJIMAGESETFILE());
		if(fImageSetFile.exists() == false){
			// The fallback name is built from the setting path, a fixed prefix and suffix from
			// system data, and the project's set user ID and set ID.
			fImageSetFile = new File(mDataSystem.getIMAGESETPATH()
											+ mDataSystem.getIMAGESETFILE_TOP()
											+ mDataInfo.getIMAGESET_USERID()
											+ mDataInfo.getIMAGESET_ID()
											+ mDataSystem.getIMAGESETFILE_LAST());
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット情報をSettingから読み込み:"+fImageSetFile.getName(),
					null, "0", mDataInfo, mDataSystem);
		}else{
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット情報を予定取得情報"+"から読み込み:"+fImageSetFile.getName(),
					null, "0", mDataInfo, mDataSystem);
		}
		try {
			// A missing file throws here, before the lists are reset below, so they keep whatever
			// they held before the call.
			fileIn = new FileInputStream(fImageSetFile);
			// BufferedReader object that specifies encoding sjis
			BufferedReader br = new BufferedReader(new InputStreamReader(fileIn, "shift-jis"));
			String stLine;
			String aryValue[];
			// Index just past the most recent display row. Later rows of the same group use it to
			// update that row's group total.
			int iDispCnt = 0;
			// Number of listed rows (display type 0 or 2) seen so far in the current group.
			int iAll = 0;
			// GROUP_ID of the previous line. A change in this value starts a new sequence number.
			String backGROUP_ID = "";
			int iSEQ_NO = 0;
			int iGSEQ_NO = 0;
			DataImage dImage = null;
			DataImage dImageDisp = null;
			DataImage dImageAdd = null;
			// Records whether the current group's first row went into the add lists. Later rows of
			// the group join mDataImageListAddAll only when it did.
			boolean addflg = false;
			// Only a full read replaces the full and display lists. The add lists are always
			// replaced.
			if(pFlgReadAll == true){
				mDataImageList = new ArrayList<DataImage>();
				mDataImageDispList = new ArrayList<DataImage>();
			}
			mDataImageListAdd = new ArrayList<DataImage>();
			mDataImageListAddAll = new ArrayList<DataImage>();
			// 1 If the data is read to the end of the line of the file, the string of one line is set to stLine.
			while ((stLine = br.readLine()) != null) {
				// Blank lines are skipped and do not change the numbering.
				if(stLine.length() == 0){
					// is blank line ?
					continue;
				}
				// A limit of -1 keeps trailing empty fields, so a line ending in commas still has
				// its optional columns 12 to 16. Columns 4 to 11 are required: a shorter line
				// throws ArrayIndexOutOfBoundsException, which ends reading in the catch below
				// with the lists filled up to the previous line. Columns 0 to 3 are not used.
				aryValue = stLine.split(",", -1); 
				String strGROUP_ID = aryValue[4];
				String strGROUP_NM = aryValue[5];
				String strPICTURE_ID = aryValue[6];
				String strPICTURE_NM = aryValue[7];
				String strDISP_TYPE = aryValue[8];
				String strGROUP_KBN = aryValue[9];
				String strDISP_ORDER = aryValue[10];
				String strGPS_KBN = aryValue[11];
				// Display types 0, 1 and 2 build a candidate for the add lists. In the branches
				// below, type 0 rows go only into the listed rows, type 1 rows only into the add
				// lists, and type 2 rows into both.
				if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
						dImageAdd = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImageAdd.setSTATUS(0);
						// データファイル
						dImageAdd.setDATA_FILE("");
						// ロード日時
						dImageAdd.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImageAdd.setHASHCODE("");
						// グループID
						dImageAdd.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImageAdd.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImageAdd.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImageAdd.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImageAdd.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImageAdd.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImageAdd.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImageAdd.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImageAdd.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImageAdd.setGPS_LATITUDE("");
						// GPS経度
						dImageAdd.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImageAdd.setGPS_SATELLITECNT(0);
						// 角度
						dImageAdd.setAngle(0);
						// Output option: column 12 when it is present and non-empty, otherwise 1.
						// A non-numeric value throws NumberFormatException and stops reading.
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImageAdd.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImageAdd.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImageAdd.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							// Comments store line breaks as the marker "--#--", which is turned
							// back into a newline here. For example, "a--#--b" becomes two lines.
							dImageAdd.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImageAdd.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImageAdd.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImageAdd.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							// The synchronize flag defaults to "0" when the column is absent.
							dImageAdd.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImageAdd.setSYNCHRONIZE("0");
						}
						// The blackboard flag column is read only when the project itself shows
						// blackboards. Otherwise the field keeps the value DataImage starts with.
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImageAdd.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImageAdd.setCOMMENT("");
						// Every candidate starts unshot, with an empty file name, load date, hash
						// and GPS values. Only the naming, order, display type, group kind, GPS
						// kind and optional columns come from the file.
						dImageAdd.setGPS_ADD_FLG("0");
				}
				// On a full read, display type 0 or 2 builds two separate objects from the same
				// fields: dImage for the full list and dImageDisp for the display list. Later
				// changes to a display row therefore do not touch the full list.
				if(pFlgReadAll == true){
					if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
						dImage = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImage.setSTATUS(0);
						// データファイル
						dImage.setDATA_FILE("");
						// ロード日時
						dImage.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImage.setHASHCODE("");
						// グループID
						dImage.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImage.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImage.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImage.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImage.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImage.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImage.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImage.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImage.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImage.setGPS_LATITUDE("");
						// GPS経度
						dImage.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImage.setGPS_SATELLITECNT(0);
						// 角度
						dImage.setAngle(0);
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImage.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImage.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImage.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							dImage.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImage.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImage.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImage.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							dImage.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImage.setSYNCHRONIZE("0");
						}
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImage.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImage.setCOMMENT("");
						dImage.setGPS_ADD_FLG("0");
						
						dImageDisp = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImageDisp.setSTATUS(0);
						// データファイル
						dImageDisp.setDATA_FILE("");
						// ロード日時
						dImageDisp.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImageDisp.setHASHCODE("");
						// グループID
						dImageDisp.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImageDisp.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImageDisp.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImageDisp.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImageDisp.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImageDisp.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImageDisp.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImageDisp.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImageDisp.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImageDisp.setGPS_LATITUDE("");
						// GPS経度
						dImageDisp.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImageDisp.setGPS_SATELLITECNT(0);
						// 角度
						dImageDisp.setAngle(0);
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImageDisp.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImageDisp.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImageDisp.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							dImageDisp.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImageDisp.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImageDisp.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImageDisp.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							dImageDisp.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImageDisp.setSYNCHRONIZE("0");
						}
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImageDisp.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImageDisp.setCOMMENT("");
						dImageDisp.setGPS_ADD_FLG("0");
					}
				}

				// A new GROUP_ID starts a new sequence: SEQ_NO goes up by one and GSEQ_NO restarts
				// at 1. For group IDs A, A, B the rows get SEQ/GSEQ 1/1, 1/2 and 2/1. GROUP_NO is
				// always 1 for rows from this file.
				if(strGROUP_ID.equals(backGROUP_ID) == false){
					iSEQ_NO = iSEQ_NO + 1;
					iGSEQ_NO = 1;
					addflg = false;
					// The first row of a sequence goes into both add lists when its display type
					// is 1 or 2. dImageAdd was built above for exactly these types.
					if(strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
						dImageAdd.setSEQ_NO(iSEQ_NO);
						dImageAdd.setGROUP_NO(1);
						dImageAdd.setGSEQ_NO(iGSEQ_NO);
						mDataImageListAdd.add(dImageAdd);
						mDataImageListAddAll.add(dImageAdd);
						addflg = true;
					}
					// The listed-row count of the group restarts. The first row adds 1 below only
					// if it becomes a display row.
					iAll = 0;
					if(pFlgReadAll == true){
						if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
							// Condition "1" keeps every first row, because every row from this
							// file has status 0. Condition "2" keeps a first row whose group name
							// contains the search word, and any other condition keeps them all. A
							// kept row starts with group totals of 0 and sets iDispCnt to its own
							// index plus one.
							if(mDispCondition.equals("1")){
								if(dImageDisp.getSTATUS() == 0){
									dImageDisp.setSEQ_NO(iSEQ_NO);
									dImageDisp.setGROUP_NO(1);
									dImageDisp.setGSEQ_NO(iGSEQ_NO);
									dImageDisp.setGROUP_PIC_ALL(0);
									dImageDisp.setGROUP_PIC_CNT(0);
									mDataImageDispList.add(dImageDisp);
									iDispCnt = mDataImageDispList.size();
									iAll = iAll + 1;
								}
							} else if (mDispCondition.equals("2")){
						    	// contains("") is true, so an empty search word keeps every group.
						    	if(dImageDisp.getGROUP_NM().contains(mInputEditTextWords)){
									dImageDisp.setSEQ_NO(iSEQ_NO);
									dImageDisp.setGROUP_NO(1);
									dImageDisp.setGSEQ_NO(iGSEQ_NO);
									dImageDisp.setGROUP_PIC_ALL(0);
									dImageDisp.setGROUP_PIC_CNT(0);
									mDataImageDispList.add(dImageDisp);
									iDispCnt = mDataImageDispList.size();
									iAll = iAll + 1;
						    	}
							}else{
								dImageDisp.setSEQ_NO(iSEQ_NO);
								dImageDisp.setGROUP_NO(1);
								dImageDisp.setGSEQ_NO(iGSEQ_NO);
								dImageDisp.setGROUP_PIC_ALL(0);
								dImageDisp.setGROUP_PIC_CNT(0);
								mDataImageDispList.add(dImageDisp);
								iDispCnt = mDataImageDispList.size();
								iAll = iAll + 1;
							}
							// The full list receives the row whatever the filter decided.
							dImage.setSEQ_NO(iSEQ_NO);
							dImage.setGROUP_NO(1);
							dImage.setGSEQ_NO(iGSEQ_NO);
							mDataImageList.add(dImage);
						}
					}
				}else{
					// Another line with the same GROUP_ID continues the sequence with the next
					// GSEQ_NO.
					iGSEQ_NO = iGSEQ_NO + 1;
					// Rows of group kind "1" join mDataImageListAddAll only if the group's first
					// row was addable. Later rows of the group therefore follow the first row's
					// decision.
					if(strGROUP_KBN.equals("1")){
						if(addflg == true && (strDISP_TYPE.equals("0") || strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2"))){
							dImageAdd.setSEQ_NO(iSEQ_NO);
							dImageAdd.setGROUP_NO(1);
							dImageAdd.setGSEQ_NO(iGSEQ_NO);
							mDataImageListAddAll.add(dImageAdd);
						}
						// The last display row's group total is set to the number of listed rows
						// so far. A group of three type 0 rows ends with GROUP_PIC_ALL 3. Under
						// condition "2" the update happens only when this group's name matches,
						// because otherwise the group has no display row of its own.
						if(pFlgReadAll == true){
							if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
								iAll = iAll + 1;
							}
							if(mDispCondition.equals("2")){
								if(dImageDisp.getGROUP_NM().contains(mInputEditTextWords)){
									mDataImageDispList.get(iDispCnt - 1).setGROUP_PIC_ALL(iAll);
								}
							}else{
								mDataImageDispList.get(iDispCnt - 1).setGROUP_PIC_ALL(iAll);
							}
						}
					} else {
						// Rows that are not of group kind but share the previous GROUP_ID go only
						// into mDataImageListAddAll when their type is 1 or 2, and never into
						// mDataImageListAdd.
						if(strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
							dImageAdd.setSEQ_NO(iSEQ_NO);
							dImageAdd.setGROUP_NO(1);
							dImageAdd.setGSEQ_NO(iGSEQ_NO);
							mDataImageListAddAll.add(dImageAdd);
						} 
					}
					// Listed rows of a continuing sequence join the full list but not the display
					// list, in line with the GSEQ_NO 0/1 rule of initialize_firstTime.
					if(pFlgReadAll == true){
						if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
							dImage.setSEQ_NO(iSEQ_NO);
							dImage.setGROUP_NO(1);
							dImage.setGSEQ_NO(iGSEQ_NO);
							mDataImageList.add(dImage);
						}
					}
				}
				// Stored for the next line's new-sequence test.
				backGROUP_ID = strGROUP_ID;
			}				
			
			// When the file gave no addable row, a fallback entry is added so the add screen
			// always has an entry. It uses the literal IDs "9999", order "999", display type "1",
			// a non-group kind, a name from resources and the next free SEQ_NO.
			if(mDataImageListAdd == null || mDataImageListAdd.size() == 0){
				iSEQ_NO = iSEQ_NO + 1;
				iGSEQ_NO = 1;
				
				Resources res = getResources();
				String str = res.getString(R.string.picture_add_default_name);

				DataImage dImageAddDumy = null;
				dImageAddDumy = new DataImage();
				// ステータス 0:初期 1:撮影済
				dImageAddDumy.setSTATUS(0);
				// データファイル
				dImageAddDumy.setDATA_FILE("");
				// ロード日時
				dImageAddDumy.setLOADDATE("");
				// IDとロード日時でコードを生成しハッシュ化する
				dImageAddDumy.setHASHCODE("");
				// グループID
				dImageAddDumy.setGROUP_ID("9999");
				// グループ名
				dImageAddDumy.setGROUP_NM(str);
				// 写真ID
				dImageAddDumy.setPICTURE_ID("9999");
				// 写真名
				dImageAddDumy.setPICTURE_NM(str);
				// 写真イメージ名
				dImageAddDumy.setIMAGE_NM(str);
				// 表示タイプ
				dImageAddDumy.setDISP_TYPE("1");
				// グループ区分
				dImageAddDumy.setGROUP_KBN("0");
				// 表示順
				dImageAddDumy.setDISP_ORDER("999");
				// GPS区分
				dImageAddDumy.setGPS_KBN("0");
				// GPS緯度
				dImageAddDumy.setGPS_LATITUDE("");
				// GPS経度
				dImageAddDumy.setGPS_LONGITUDE("");
				// GPS捕足衛星数
				dImageAddDumy.setGPS_SATELLITECNT(0);
				// 角度
				dImageAddDumy.setAngle(0);
				// 写真オプション出力設定
				dImageAddDumy.setOUTPUT(1);
				// '写真設定コメント'
				dImageAddDumy.setCOMMENT("");

				dImageAddDumy.setSEQ_NO(iSEQ_NO);
				dImageAddDumy.setGROUP_NO(1);
				dImageAddDumy.setGSEQ_NO(iGSEQ_NO);
				mDataImageListAdd.add(dImageAddDumy);
				mDataImageListAddAll.add(dImageAddDumy);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Errors are only logged, and the lists keep what was built before the failing line.
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット読み込みエラー:" + e.getMessage(),
					null, "1", mDataInfo, mDataSystem);
		} finally {
			// Closing the FileInputStream also releases the file behind the BufferedReader.
			if(fileIn != null){
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Method
	 * This method copies the image set file of the setting folder when the image set file is not.
	 */
	private void copyImageSetFile(){
			// Copies the setting-folder set file into the project's data folder. An existing copy
			// is never overwritten, and readImageSetFile reads it from then on.
			File fImageSetFile = new File(mDataInfo.getDATA_PATH()
					+ mDataSystem.getJIMAGESETFILE());
			if(fImageSetFile.exists() == false){
				// When the file does not exist
				File fImageOrgSetFile = new File(mDataSystem.getIMAGESETPATH()
						+ mDataSystem.getIMAGESETFILE_TOP()
						+ mDataInfo.getIMAGESET_USERID()
						+ mDataInfo.getIMAGESET_ID()
						+ mDataSystem.getIMAGESETFILE_LAST());
				try {
					// A failed copy is only logged, and readImageSetFile then keeps using the
					// setting-folder file.
					FileAccess.copyFile(fImageOrgSetFile, fImageSetFile);
				} catch (Exception e) {
					e.printStackTrace();
					LogAccess.outputLogThread(
							LogAccess.convertClassNm(getClass().getName()),
							"copyImageSetFile",
							"撮影セットコピー エラー:" + e.getMessage(),
							null, "1", mDataInfo, mDataSystem);
				}
			}
	}

	/**
	 * Method
	 * This method sets the action of the mobile terminal Command key.
	 */
	@Override
	protected void onPreviosKeyPush(){
		String callClassNm = LogAccess.convertClassNm(this.getClass().getName());
		LogAccess.outputLogThread(
				callClassNm,
				"onPreviosKeyPush",
				"端末側戻るボタン 押下",
				null, "0", mDataInfo, mDataSystem);
		// The device back key runs the back button's listener, so it hands over the same delivery
		// data and result status.
		Button btnBack = (Button)findViewById(R.id.PictureBtnBack);
		btnBack.performClick();
	}

	/**
	 * Method
	 * This method generates a menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item IDs 1 to 7 match the MENU_ID_ constants, because Menu.FIRST is 1.
		// onOptionsItemSelected switches on the same numbers. Items 5 and 6 have no icon.
		MenuItem mi;
		// add the menu item
		mi = menu.add(0, 1, 0,
				getString(R.string.common_btn_back));
		mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		// add the menu item
		mi = menu.add(0, 2, 1,
				getString(R.string.picture_btn_add));
		mi.setIcon(android.R.drawable.ic_menu_camera);
		// add the menu item
		mi = menu.add(0, 3, 2,
				getString(R.string.picture_btn_order));
		mi.setIcon(android.R.drawable.ic_menu_rotate);
		// add the menu item
		mi = menu.add(0, 4, 3,
				getString(R.string.picture_btn_output));
		mi.setIcon(android.R.drawable.ic_menu_agenda);
		// add the menu item
		mi = menu.add(0, 5, 4,
				getString(R.string.picture_btn_dispcondition));
		// add the menu item
		mi = menu.add(0, 6, 5,
				getString(R.string.picture_btn_output_type));
		// add the menu item
		mi = menu.add(0, 7, 6,
				getString(R.string.picture_btn_restore));
		mi.setIcon(android.R.drawable.ic_menu_revert);

		// Returning true shows the menu.
		return true;
	}

	/**
	 * Method
	 * This method enables the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Leaves every item enabled; whether an item can act is checked when it is chosen.
	    super.onPrepareOptionsMenu(menu);
	    return true;
	}

    /**
     * メニュー選択イベント
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {

        switch (pItem.getItemId()) {
            // 戻るボタン押下
            case 1:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Menu items reuse the buttons' listeners through performClick, so both paths
                // share one implementation.
                findViewById(R.id.PictureBtnBack).performClick();
                return true;

            // 追加ボタン押下
            case 2:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 追加ボタン 押下", null, "0", mDataInfo, mDataSystem);

                findViewById(R.id.PictureBtnAdd).performClick();
                return true;

            // 並び替えボタン押下
            case 3:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 並び替えボタン 押下", null, "0", mDataInfo, mDataSystem);

                File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
                // The menu does not follow the buttons' disabled state, so it checks the same rule
                // as initialize_end: ordering needs the image data file or a non-zero picture
                // count.
                if (fileImageDat.exists() || (mDataInfo.getSTATUS_PICTURE_CNT() != 0)) {
                    findViewById(R.id.PictureBtnOrder).performClick();
                }
                return true;

            // 報告書出力設定ボタン押下
            case 4:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 報告書出力設定ボタン 押下", null, "0", mDataInfo, mDataSystem);

                File fileImageDat2 = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
                if (fileImageDat2.exists() || (mDataInfo.getSTATUS_PICTURE_CNT() != 0)) {
                    findViewById(R.id.PictureBtnOutput).performClick();
                }
                return true;

            // 表示条件ボタン押下
            case 5:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 表示条件ボタン 押下", null, "0", mDataInfo, mDataSystem);

                // The dialog's OK handler changes mDispCondition and refreshes the grid.
                CustomDispConditionDialog mCustomDialog = new CustomDispConditionDialog(mContext);
                mCustomDialog.show();
                return true;

            // 表示切替ボタン押下
            case 6:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 表示切替ボタン 押下", null, "0", mDataInfo, mDataSystem);

                // The dialog's OK handler saves the display type preference and refreshes the
                // grid.
                CustomOutputTypeDialog mCustomOutputTypeDialog = new CustomOutputTypeDialog(mContext);
                mCustomOutputTypeDialog.show();
                return true;

            // データ修復を指示
            case 7:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー ベリファイボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Asks for confirmation before rebuilding records from the info files.
                confirmRestoreListData();
                return true;

            default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    /**
     * クラッシュリストデータ修復確認ダイアログ表示
     */
    private void confirmRestoreListData() {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "confirmRestoreListData",
                "修復確認ダイアログ表示", null, "0", mDataInfo, mDataSystem);
        // Only Yes starts the restore thread; No only logs.
        MessageDialog.showConfirmYesDialog(PictureActivity.this, this
                .getText(R.string.common_alert_title_question), this
                .getText(R.string.picture_message_restore_crashdata_confirm1),
                new DialogInterface.OnClickListener() {

                    /**
                     * ダイアログボタン押下イベント
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "confirmRestoreListData", "修復確認ダイアログ表示 YESボタン 押下",
                                null, "0", mDataInfo, mDataSystem);
                        startRestoreListDataThread();
                    }
                }, new DialogInterface.OnClickListener() {

                    /**
                     * ダイアログボタン押下イベント
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "confirmRestoreListData", "修復確認ダイアログ表示 NOボタン 押下",
                                null, "0", mDataInfo, mDataSystem);
                        // 押下時処理なし
                    }

                });
    }

    /**
     * 修復スレッド開始
     */
    protected void startRestoreListDataThread() {

        // プログレス開始表示
        mProgressDlg
                = ProgressDialog.show(this, "", this
                        .getText(R.string.picture_message_restore_crashdata_message1), true, false);
        // The progress dialog cannot be cancelled, so the screen stays blocked until the finish
        // message dismisses it.
        mProgressDlg.setCancelable(false);

        // 別スレッドの実行開始
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The restored flag is cleared first, so restoreListDataEnd refreshes and shows
                // its toast only when this run saved something. The finally block always posts 3
                // to mCrashDataProgressbarHandler, even when restoreListDataMain throws, so the
                // dialog is always dismissed.
                try {
                    // 修復完了フラグをクリア
                    mRestoreCrashData = false;
                    restoreListDataMain(mDataInfo.getDATA_PATH());
                } finally {
                    //プログレスバーを非表示にする。
                    mCrashDataProgressbarHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * .infoファイルフィルタ定義
     * @return FileFilterオブジェクト
     */
    private static FileFilter getInfoFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Accepts names that contain ".info" after the first character. "1_1_1.info" and
                // "a.info.bak" pass; ".info" alone does not.
                return file.getName().lastIndexOf(".info") > 0;
            }
        };
    }

    /**
     * リカバリーファイル復旧メイン
     * @param pDataPath リカバリーファイル復旧対象フォルダ
     */
    protected void restoreListDataMain(String pDataPath) {
        try {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "restoreListDataMain", "データ修復処理開始", null, "0", mDataInfo, mDataSystem);

            // 写真フォルダ内の写真情報ファイル(.info)をすべて読み込む。
            File fileImage = new File(pDataPath + mDataSystem.getIMAGEPATH() + File.separator);
            // listFiles returns null when the folder is missing; the length check below then
            // throws, and the catch at the end logs it.
            File[] files = fileImage.listFiles(getInfoFileFilter());

            // データアクセスクラスの作成
            DataEdit de = new DataEdit();

            boolean bSetFlg = false;
            DataImage dataImageWork = null;

            // With no info files nothing is saved. The return still runs the finally block.
            if (files.length > 0) {
                // 写真情報ファイルを1つずつ読み込み
                for (int i = 0; i < files.length; i++) {

                    // An unreadable file is logged and skipped, and the restore goes on with the
                    // next one.
                    try {
                        dataImageWork = de.getImageDataInfo(mDataSystem, mDataInfo, files[i].toString());
                    } catch (Exception e) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "restoreListDataMain", "写真情報ファイル(infoファイル) 読み込みエラー:"
                                        + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                        dataImageWork = null;
                    }

                    // 読み込んだレコードが既に存在しているかをシーケンスデータで比較
                    // 同じものがあったら上書き、なければ追加
                    if (dataImageWork != null) {
                        boolean bCheck = false;
                        // Records are matched on the SEQ_NO, GROUP_NO and GSEQ_NO triple. A
                        // matching record gets every listed field from the file, and a file with
                        // no match is appended as a new record.
                        for (int i2 = 0; i2 <= mDataImageList.size() - 1; i2++) {

                            DataImage diw = mDataImageList.get(i2);

                            if (diw.getSEQ_NO() == dataImageWork.getSEQ_NO()
                                    && diw.getGROUP_NO() == dataImageWork.getGROUP_NO()
                                    && diw.getGSEQ_NO() == dataImageWork.getGSEQ_NO()) {
                                diw.setSEQ_NO(dataImageWork.getSEQ_NO());
                                diw.setGROUP_NO(dataImageWork.getGROUP_NO());
                                diw.setGSEQ_NO(dataImageWork.getGSEQ_NO());
                                diw.setSTATUS(dataImageWork.getSTATUS());
                                diw.setDATA_FILE(dataImageWork.getDATA_FILE());
                                diw.setLOADDATE(dataImageWork.getLOADDATE());
                                diw.setHASHCODE(dataImageWork.getHASHCODE());
                                diw.setGROUP_ID(dataImageWork.getGROUP_ID());
                                diw.setGROUP_NM(dataImageWork.getGROUP_NM());
                                diw.setPICTURE_ID(dataImageWork.getPICTURE_ID());
                                diw.setPICTURE_NM(dataImageWork.getPICTURE_NM());
                                diw.setGROUP_KBN(dataImageWork.getGROUP_KBN());
                                diw.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
                                diw.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
                                diw.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
                                diw.setAngle(dataImageWork.getAngle());
                                diw.setGPS_KBN(dataImageWork.getGPS_KBN());
                                diw.setOUTPUT(dataImageWork.getOUTPUT());
                                diw.setDISP_TYPE(dataImageWork.getDISP_TYPE());
                                diw.setIMAGE_NM(dataImageWork.getIMAGE_NM());
                                diw.setDISP_ORDER(dataImageWork.getDISP_ORDER());
                                diw.setDATA_KBN(dataImageWork.getDATA_KBN());
                                diw.setCOMMENT(dataImageWork.getCOMMENT());
                                diw.setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
                                diw.setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
                                diw.setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
                                diw.setBLACKBOARD_POSITION(dataImageWork.getBLACKBOARD_POSITION());
                                diw.setBLACKBOARD_SIZE(dataImageWork.getBLACKBOARD_SIZE());
                                diw.setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
                                diw.setBLACKBOARD_COLOR(dataImageWork.getBLACKBOARD_COLOR());
                                diw.setBLACKBOARD_TEXTSIZE(dataImageWork.getBLACKBOARD_TEXTSIZE());
                                mDataImageList.set(i2, diw);
                                bCheck = true;
                                bSetFlg = true;
                                break;
                            }
                        }
                        if  (!bCheck) {
                            mDataImageList.add(dataImageWork);
                            bSetFlg = true;
                        }
                    }
                }
            } else {
                // 写真情報ファイルなしの場合
                return;
            }

            // データ更新
            if (bSetFlg) {
                // Everything is saved once, after all files are merged, and only when at least one
                // file was read.
                de.updateImageData(mDataSystem, mDataInfo, mDataImageList, false);

                // 修復完了フラグON
                mRestoreCrashData = true;
                mHasUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "restoreListDataMain", "データ修復エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
        } finally {
            mSuperProgressbarHandler.sendEmptyMessage(3);
        }

    }

    /**
     * 修復結果表示
     */
    protected void restoreListDataEnd() {
        // 写真選択で無効にしたグリッドを修復後に有効に戻す（戻さず選択できなくなっていた）
        mgrid_main.setEnabled(true);
        // データ更新されていたら、一覧表更新
        if (mRestoreCrashData) {
            //グリッドリストを表示する。
            dispDataRefresh();
            //修正完了のメッセージを出す。
            Toast.makeText(this,
                    R.string.picture_message_restore_complete,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * グリッド上のアイテムがクリックされた時の処理
     * @param pPosition クリックされた位置
     */
    private void gridviewItemClick(int pPosition) {
        // 多重クリック防止
        mgrid_main.setEnabled(false);
        // The grid was disabled above so a second tap cannot start a second navigation or camera.
        // onActivityResult, restoreListDataEnd and the early exits of startCamera enable it again.
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                "gridviewItemClick", "写真選択 処理開始", null, "0", mDataInfo, mDataSystem);

        // startCamera and the blackboard dialog read the tapped row through this field.
        mSelectPosition = pPosition;

        // 選択された写真情報取得
        DataImage dataImage = mDataImageDispList.get(pPosition);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                "gridviewItemClick", "選択された写真情報:", dataImage.getImageLog(), "0", mDataInfo, mDataSystem);

        // A group row opens PictureGroupActivity whatever its status. A single row goes to the
        // camera when its status is 0 and to the detail screen otherwise.
        if (dataImage.getGROUP_KBN().equals("1")) {
            // 写真グループの場合
            Intent intentGroup = new Intent(this, PictureGroupActivity.class);
            intentGroup.setAction(Intent.ACTION_VIEW);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "グループ:" + dataImage.getGROUP_NM(), null, "0", mDataInfo, mDataSystem);
            // The literal keys equal the values of the DELI_KEY_ constants, so both spellings
            // reach the same delivery entries.
            setDeliveryData("CLICKED_SEQ_NO", Integer.valueOf(dataImage.getSEQ_NO()));
            setDeliveryData("CLICKED_GROUP_NO", Integer.valueOf(dataImage.getGROUP_NO()));
            setDeliveryData("CLICKED_GROUP_ID", dataImage.getGROUP_ID());
            setDeliveryData("DATA_IMAGE_LIST", mDataImageList);
            setDeliveryData("DATA_IMAGE_DISP_LIST", mDataImageDispList);
            setDeliveryData("DATA_IMAGE_LIST_ADD", mDataImageListAdd);
            setDeliveryData("DATA_IMAGE_LIST_ADD_ALL", mDataImageListAddAll);
            setDeliveryData("IMAGE_UPDATED", Boolean.valueOf(mHasUpdated));
            setDeliveryData("CLICK_POSITION", Integer.valueOf(pPosition));
            setDeliveryData("DELI_KEY_DISP_CONDITION", mDispCondition);
            setDeliveryData("DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "画面遷移:グループ内写真一覧画面", null, "0", mDataInfo, mDataSystem);
            nextActivity(intentGroup, 1);
        } else if (dataImage.getSTATUS() == 0) {
            // 未撮影の場合
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "未撮影写真:" + dataImage.getIMAGE_NM(), null, "0", mDataInfo, mDataSystem);
            // An empty DATA_PATH means no data folder exists yet, so no earlier file can be
            // present and the camera opens directly.
            if (!mDataInfo.getDATA_PATH().equals("")) {
                // 既に写真ファイルが存在するかチェック
                StringBuilder imageSdPath_Filename = new StringBuilder();
                imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
                imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
                imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getSEQ_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getGROUP_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getGSEQ_NO());
                // The same name processCameraPicture writes. For project P with SEQ 3, GROUP 1 and
                // GSEQ 2, the file is P_3_1_2.jpg in the image folder.
                String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
                File checkFile = new File(destDispFilePath);
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                        "gridviewItemClick", "DATA_PATH情報有り:" + checkFile.getAbsolutePath(),
                        null, "0", mDataInfo, mDataSystem);
                // A file on disk for a row listed as unshot means the records and the files
                // disagree. The user chooses between rebuilding records from the info files and
                // shooting again over the file.
                if (checkFile.exists()) {
                    // 既に登録済みの場合は確認ダイアログを表示
                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                            "gridviewItemClick", "DATA_PATH情報有り:ファイルが存在するため確認ダイアログ表示",
                            null, "0", mDataInfo, mDataSystem);
                    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_attention),
                            getText(R.string.picture_toast_already_takepicture),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // はいの場合データ修復処理
                                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                            "gridviewItemClick", "DATA_PATH情報有り:データ修復処理実行",
                                            null, "0", mDataInfo, mDataSystem);
                                    startRestoreListDataThread();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // いいえの場合撮影処理
                                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                            "gridviewItemClick", "DATA_PATH情報有り:通常通り撮影処理を実行",
                                            null, "0", mDataInfo, mDataSystem);
                                    startCamera();
                                }
                            });
                    // Returns so the camera below is not started as well.
                    return;
                }
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                        "gridviewItemClick", "DATA_PATH情報有り:ファイルが存在しないため通常通り撮影処理を実行",
                        null, "0", mDataInfo, mDataSystem);
            }
            startCamera();
        } else {
            // 撮影済の場合
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "撮影済写真:" + dataImage.getIMAGE_NM() + " ファイル名:" + dataImage.getDATA_FILE(),
                    null, "0", mDataInfo, mDataSystem);
            // A shot single photo opens the detail screen, which also receives the group sequence
            // number.
            Intent intentDisp = new Intent(this, PictureDispActivity.class);
            intentDisp.setAction(Intent.ACTION_VIEW);
            setDeliveryData("CLICKED_SEQ_NO", Integer.valueOf(dataImage.getSEQ_NO()));
            setDeliveryData("CLICKED_GROUP_NO", Integer.valueOf(dataImage.getGROUP_NO()));
            setDeliveryData("CLICKED_GROUP_ID", dataImage.getGROUP_ID());
            setDeliveryData("CLICKED_GSEQ_NO", Integer.valueOf(dataImage.getGSEQ_NO()));
            setDeliveryData("DATA_IMAGE_LIST", mDataImageList);
            setDeliveryData("DATA_IMAGE_DISP_LIST", mDataImageDispList);
            setDeliveryData("DATA_IMAGE_LIST_ADD", mDataImageListAdd);
            setDeliveryData("DATA_IMAGE_LIST_ADD_ALL", mDataImageListAddAll);
            setDeliveryData("IMAGE_UPDATED", Boolean.valueOf(mHasUpdated));
            setDeliveryData("CLICK_POSITION", Integer.valueOf(pPosition));
            setDeliveryData("DELI_KEY_DISP_CONDITION", mDispCondition);
            setDeliveryData("DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "画面遷移:写真詳細画面", null, "0", mDataInfo, mDataSystem);
            nextActivity(intentDisp, 1);
        }
    }

    /**
     * ＧＰＳを起動し、その後でカメラを起動
     */
    private void startCamera(){

		//		GPSのチェック
        DataImage mDataImage = mDataImageDispList.get(mSelectPosition);
        // A photo with GPS kind "1" cannot be shot without a GPS fix. The grid is enabled again
        // here because no activity result will arrive.
        if("1".equals(mDataImage.getGPS_KBN())) {
            if(!mIsGpsAvailable) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "GPSが補足出来ないため撮影出来ません",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
                
                Toast.makeText(this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
                mgrid_main.setEnabled(true);
                return;
            }
        }
        //--- ログ出力処理 ------------------------------
        String calsFlg;
        if(mDataSystem.getCalsModeFlg()){
        	calsFlg = "Calsモード:有効 ";
        }else{
        	calsFlg = "Calsモード:無効 ";
        }
        
        String preEditFlg;
        if(mDataSystem.getPreEditModeFlg()){
        	preEditFlg = "撮影前黒板編集モード:有効";
        }else{
        	preEditFlg = "撮影前黒板編集モード:無効";
        }
        
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
				"startCamera", calsFlg+preEditFlg,  null, "0", mDataInfo, mDataSystem);
		//-----------------------------------------------

        //
        // CALSモードまたは撮影前黒板編集モード時、黒板設定が有れば黒板編集ダイアログを表示する
        if( mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg() ) {
        	if(mDataImage.getBLACKBOARD_DISP_FLG().equals("1")) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定有り 撮影前黒板編集ダイアログ表示",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

            	final CustomBlackBoardEditDialog customEditDiaLog = new CustomBlackBoardEditDialog(mContext);

            	//  ダイアログを閉じた時
    			customEditDiaLog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				
    				@Override
    				public void onDismiss(DialogInterface dialog) {
                	// The dialog forces landscape while it is open; portrait is restored whichever
                	// button closed it.
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            			//  [Cancel]ボタン押下時
            			if(!mOkFlg){
            				// Cancel starts nothing, so the grid that the tap disabled is enabled
            				// here.
            				mgrid_main.setEnabled(true);
            			}else{
            				//  [OK]ボタン押下時
		                	// 写真処理中のステータスを通知
		            		mBeginLocating = true;
		            		// A fresh GpsLocations is created for this shot, and the save code
		            		// later queries this instance with the shot time.
		            		mGpsLocations = new GpsLocations();
		            		
		            		Intent intent = new Intent(PictureActivity.this, CameraActivity.class);
		            		
		            		// The camera writes the shot to work.jpg in the work folder. The save
		            		// code reads that file and deletes it at the end.
		            		StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());  //	撮影用の保存パス
		            		strbWorkFile.append("work.jpg");
		            		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
		                	
		            		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
		            		intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
		                	
		                	// 写真の黒版設定
		            		intent.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
		            		intent.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
		            		intent.putExtra("BLACK_BOARD_SIZE", mBoardSize);
		            		
		            		DataBlackBoardXml dataBlackBoardXml = null;
		            		String strBBMVersion = "";
		            		
		            		// The version is read only when the dialog chose a board, from the
		            		// temp.bbx copy that its OK handler wrote.
		            		if(mBBDispFlg.equals("1")) {
		            			// 黒板情報読み込み
		            			dataBlackBoardXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
		                        DataBlackBoardVersion dataBlackBoardVersion = (DataBlackBoardVersion)dataBlackBoardXml.getBlackBoardVersion().get(0);
		                        strBBMVersion = dataBlackBoardVersion.getVersion();
		            		}
		            		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

		            		//黒板画像は作業用の黒板画像ファイル
		            		String strBBMImgFilePath = mDataSystem.getPictureWorkPath() + "bb_work.jpg";
		            		// bb_work.jpg was rendered by makeWorkBB in the dialog's OK handler.
		            		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
		            		
		            		//CALSモード格納
		            		intent.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
		            		intent.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
		            		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
		            		
		                	//--- ログ出力処理 ------------------------------
		                	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
		            				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
		    				//-----------------------------------------------
		            		
		                	//--- 写真撮影画面遷移 -----------------
		            		final int PICTURE = 1;
		            		// Request code 1 is the code onActivityResult handles.
		            		startActivityForResult(intent, PICTURE);
		            		}
    				}
            	});
            	
            	customEditDiaLog.show();

        	}else{
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定なし",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

            	//		カメラ起動
        		mBeginLocating = true;
        		// No blackboard on this photo: the camera gets the photo's own flag, the project's
        		// position and size, and an empty version.
        		mGpsLocations = new GpsLocations();
            	
        		Intent intent = new Intent(this, CameraActivity.class); 
        		
            	StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());
            	strbWorkFile.append("work.jpg");
        		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
            	
        		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
            	intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
            	
            	// 写真の黒版設定
        		intent.putExtra("BLACK_BOARD_DISP_FLG", mDataImage.getBLACKBOARD_DISP_FLG());
        		intent.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
        		intent.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
        		
        		String strBBMVersion = "";
        		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
        		String strBBMImgFilePath = mDataSystem.getPictureWorkPath() + "bb_work.jpg";
        		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
        		
        		//CALSモード格納
        		intent.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
        		intent.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
        		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
        		
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
            	
            	//--- 写真撮影画面遷移 -----------------
        		final int PICTURE = 1;
        		startActivityForResult(intent, PICTURE);
        	}

        }else{
        	//		カメラ起動
    		mBeginLocating = true;
    		// Neither CALS nor pre-edit mode: the blackboard comes straight from the project
    		// settings, without a dialog.
    		mGpsLocations = new GpsLocations();
        	
    		Intent intent = new Intent(this, CameraActivity.class); 
    		
        	StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());
        	strbWorkFile.append("work.jpg");
    		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
    		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
        	intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
        	
        	// 写真の黒版設定
    		intent.putExtra("BLACK_BOARD_DISP_FLG", mDataImage.getBLACKBOARD_DISP_FLG());
    		intent.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
    		intent.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
    		
    		String strBBMImgFilePath = "";
    		String strBBMVersion = "";
    		String strBlackBoardDisp = mDataImage.getBLACKBOARD_DISP_FLG();
    		String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();
    		
    		if(strBlackBoardDisp.equals("1")) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定有り",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

    			//黒板管理から黒板IDが一致する黒板の画像とバージョンを取得
    			for(int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
    				// The master entry with the project's board ID supplies the version. The
    				// colour picks the image: G when there is no white image or the colour is "0",
    				// W for "1", B for "2" and G for anything else.
    				DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i);
    				if(!datBBM.getBLACKBOARD_ID().equals(mDataInfo.getBLACKBOARD_ID())) {
    					continue;
    				}
    				if(datBBM.getBLACKBOARD_IMG_W().equals("")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				} else if(strBlackBoardColor.equals("0")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				} else if(strBlackBoardColor.equals("1")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
    				} else if(strBlackBoardColor.equals("2")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
    				} else {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				}
    				DataBlackBoardXml dataBlackBoardXml = PictureDispActivity.readXmlData(mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML());
    				DataBlackBoardVersion dataBlackBoardVersion = (DataBlackBoardVersion)dataBlackBoardXml.getBlackBoardVersion().get(0);
    				strBBMVersion = dataBlackBoardVersion.getVersion();
    				break;
    			}

    			// 黒板設定を画像データのコピーに反映
    			DataImage dataimageC = (DataImage)mDataImageDispList.get(mSelectPosition).clone();
    			StringBuilder strbTmpFile = new StringBuilder();
    			strbTmpFile.append(mDataSystem.getPictureWorkPath()).append("temp").append(".bbx");
    			mBBDispFlg = mDataImage.getBLACKBOARD_DISP_FLG();
    			mBLACKBOARD_ID = mDataInfo.getBLACKBOARD_ID();
    			mBLACKBOARD_XMLFILE = strbTmpFile.toString();
    			mBoardPosition = mDataInfo.getBLACKBOARD_POSITION();
    			mBoardSize = mDataInfo.getBLACKBOARD_SIZE();
    			mBoardColor = mDataInfo.getBLACKBOARD_COLOR();
    			mBoardTextSize = mDataInfo.getBLACKBOARD_TEXTSIZE();
    			dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
    			dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
    			dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
    			dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
    			dataimageC.setBLACKBOARD_SIZE(mBoardSize);
    			dataimageC.setBLACKBOARD_COLOR(mBoardColor);
    			dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
    			// makeWorkBB reads the preferred picture size from these preferences for a
    			// strip-style board.
    			SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);

            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板画像作成 開始",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
    			makeWorkBB(dataimageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板画像作成 終了",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

    			//作成した作業用の黒板画像を使用
    			StringBuilder strBBWorkFile = new StringBuilder();
    			// The camera receives the board that makeWorkBB rendered into the work folder.
    			strBBMImgFilePath = strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg").toString();
    		} else {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定なし",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
    		}
    		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
    		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
    		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
    		
        	//--- ログ出力処理 ------------------------------
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
    				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
			//-----------------------------------------------
        	
        	//--- 写真撮影画面遷移 -----------------
    		final int PICTURE = 1;
    		startActivityForResult(intent, PICTURE);
        }

	}	
    
    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    	
    	super.onActivityResult(pRequestCode, pResultCode, pData);
    	
    	// Enabled for every result, so the grid can be tapped again after any screen returns here.
    	mgrid_main.setEnabled(true);
    	
    	if(1 == pRequestCode) {
    		
    		mDataSystem = getDataSystem();
    		mBeginLocating = false;
    		// -1 is Activity.RESULT_OK. A shot also needs result data that carries the shot time.
    		if(pResultCode == -1 && pData != null) {
        			//--- ログ出力処理 ------------------------------
    	        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
    	    				"onActivityResult", "写真撮影 成功",  null, "0", mDataInfo, mDataSystem);
    				//-----------------------------------------------

        		mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());

        		// Saving runs on a worker thread behind a progress dialog.
        		processCameraPictureWithThread();  //スレッドを使用し撮影画像を処理

    		} else {

    			//--- ログ出力処理 ------------------------------
    	        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
	    				"onActivityResult", "写真撮影 失敗(キャンセル)",  null, "0", mDataInfo, mDataSystem);
    			//-----------------------------------------------

    			// 黒板の作業ファイルを削除
    			String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
    			// A cancelled shot leaves no board files behind: bb_work.jpg, temp.bbx and
    			// bb_workOrg.jpg are removed from the work folder, and the edited record is
    			// released below.
    			String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
    			String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
    			File bbFile = new File(strBBWorkFile);
	            if(bbFile.exists()) {
	            	bbFile.delete();
	            }
	            File bbFile1 = new File(strBBTempFile);
	            if(bbFile1.exists()) {
	            	bbFile1.delete();
	            }
	            File bbFile2 = new File(strBBWorkOrgFile);
	            if(bbFile2.exists()) {
	            	bbFile2.delete();
	            } 
	           
	            // 受け渡し用の画像データを解放する
	            releaseDeliveryData("CALS_DATA_IMAGE");
    		}
            // Both steps run for request code 1 whatever the result: auto send is allowed again
            // and the base class's startReceiver is called.
            mIsAutoSendAvailable = true;
            
        	super.startReceiver();
        }
        
    }

	private void processCameraPictureWithThread() {
		// The dialog is modal and cannot be cancelled; progressbarHandler dismisses it on message
		// 2 or 3.
		mProgressDlg = ProgressDialog.show(PictureActivity.this, "", getText(R.string.message_processing), true, false);
		mProgressDlg.setCancelable(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Failures before the GPS step count as processing errors.
				mGpsInfoGotten = true;

				try {

					// True only when this call created the data folder, so that a failure removes
					// the folder again.
					boolean datafolderInited = false;

					try {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始", null, "0", mDataInfo, mDataSystem);

						DataEdit de = new DataEdit();

						// データフォルダを作成
						if ("".equals(mDataInfo.getDATA_PATH()))
						{
							// A project without a data folder gets one on its first shot.
							// InfoActivity's delivery is updated with the new path, and mCrypt is
							// rebuilt from the project's share key after that step.
							de.makeBukkenDir(mDataSystem, mDataInfo, mContext);
							setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
							datafolderInited = true;

							try {
								mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
							}catch (Exception e) {
								e.printStackTrace();
								LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
							}

						}

						// mkdir creates only the last folder level; the data folder itself exists
						// by this point.
						File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH());
						if (!dirout.exists())
						{
							dirout.mkdir();
						}


						String calsFlg = "";
						if(mDataSystem.getCalsModeFlg())
						{
							calsFlg = "Calsモード:有効 ";
						}
						else
						{
							calsFlg = "Calsモード:無効 ";
						}
						String preEditFlg = "";
						if(mDataSystem.getPreEditModeFlg())
						{
							preEditFlg = "撮影前黒板編集モード:有効";
						}
						else
						{
							preEditFlg = "撮影前黒板編集モード:無効";
						}
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", calsFlg + preEditFlg, null, "0", mDataInfo, mDataSystem);

						//実際の処理
						 DataImage di;

						// CALS or pre-edit mode uses the variant that takes the dialog-edited
						// record and the board rendered before the shot.
						if(mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg())
						{
							di = processCameraPicture_CALS(mPictureTime);
						}
						else
						{
							di = processCameraPicture(mPictureTime);
						}

						// The clicked display row is replaced first. Then the full-list record
						// with the same SEQ_NO, GROUP_NO and GSEQ_NO is replaced.
						mDataImageDispList.set(mClickedIndex, (DataImage) di.clone());

						for (int i = 0; i <= mDataImageList.size() - 1; i++) {
							DataImage diw = (DataImage) mDataImageList.get(i);
							if ((diw.getSEQ_NO() == di.getSEQ_NO()) && (diw.getGROUP_NO() == di.getGROUP_NO()) && (diw.getGSEQ_NO() == di.getGSEQ_NO())) {
								mDataImageList.set(i, di);
								break;
							}
						}

						// １件分更新対象に保持
						de.updateImageOneData(mDataSystem, mDataInfo, di);
						// 対象の工事写真をＤＢに反映
						de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

						// After the save, the set file is copied into the data folder, so later
						// set reads use the project copy.
						copyImageSetFile();

						// Rebuilds the display list from storage after the save.
						initialize_firstTime();

						//完了を通知
						progressbarHandler.sendEmptyMessage(2);
						mHasUpdated = true;
					} catch (Exception e) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
						// If this call created the data folder, the folder is removed and the path
						// and key are cleared, so the next shot starts over.
						if(datafolderInited)
						{
							FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
							mDataInfo.setDATA_PATH("");
							mDataInfo.setSHARE_KEY("");
						}
						// The edited record is dropped so a retry does not reuse it.
						releaseDeliveryData("CALS_DATA_IMAGE");
						//エラーを通知
						progressbarHandler.sendEmptyMessage(1);
					}

				} finally {
					// Always posted, after either 2 or 1.
					progressbarHandler.sendEmptyMessage(3);

					//作業写真を削除
					StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
					workFilePath.append("work.jpg");

					// The shot and all blackboard work files are deleted whatever happened.
					File workPicfile = new File(workFilePath.toString());
					if (workPicfile.exists()) {
						workPicfile.delete();
					}

					//黒板作業写真を削除
					String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
					//黒板一時保存ファイル
					String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
					//黒板コピーファイル
					String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";

					File bbFile;
					bbFile = new File(strBBWorkFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					bbFile = new File(strBBTempFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					bbFile = new File(strBBWorkOrgFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了", null, "0", mDataInfo, mDataSystem);

				}

			}
		});

		thread.start();
	}

	/**
	 * 撮影写真の保存処理<br>
	 *
	 * @param pPicureTime　撮影時間
	 * @return DataImage　ファイル名付き画像データ
	 * @exception Exception 処理に失敗した場合
	 */

	private DataImage processCameraPicture(long pPicureTime) throws Exception
	{
		// コントロール編集
		DataImage dataImageClone = (DataImage) mDataImageDispList.get(mClickedIndex).clone();
		// Default の向き
		int rotateDegrees = 0;
		String destDispFilePath;
		String destSendFilePath;
		String destOrigFilePath;
		String destMd5FilePath;

		// Base path shared by every file of this photo: the data path, the image folder, then
		// PROJECT_NO_SEQ_NO_GROUP_NO_GSEQ_NO. The suffixes .jpg.org, .jpg, .bbx, .md5 and .jpg.crp
		// are added to it.
		StringBuilder imageSdPath_Filename = new StringBuilder();
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

		//作業写真のファイルパス
		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");
		File workPicfile = new File(workFilePath.toString());

		// Cleared before the lookup, so a throw from it is reported as a GPS failure; it is set
		// again once the lookup is done.
		mGpsInfoGotten = false;
		//位置情報の取得
		if (!mGpsLocations.getLocationInfo(pPicureTime))
		{
			//位置情報取得に失敗
			//必須で位置情報の取得に失敗
			if("1".equals(dataImageClone.getGPS_KBN()))
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				// A required GPS fix (GPS kind "1") that cannot be obtained aborts the save.
				throw new Exception("GPS情報の取得に失敗しました!");
			}

			// Without a fix, the load date is the current time in "yyyy/MM/dd HH:mm:ss.S". The
			// blackboard date later takes its first ten characters, the yyyy/MM/dd part.
			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));

			//失敗したら空にする
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else
		{
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		// Only the names of a row with GROUP_NO 1 pass through DataEdit.formatImageName2.
		if(dataImageClone.getGROUP_NO() == 1)
		{
			//グループは親のみ反映する
			dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		//新規の物のみ初期化
		if (dataImageClone.getSTATUS() == 0)
		{
			//自動で付加する
			if (mDataSystem.getPictureAddGPSFlg()){
				dataImageClone.setGPS_ADD_FLG("1");
			} else {
				dataImageClone.setGPS_ADD_FLG("0");
			}

			dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
			dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
			dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
			dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
			dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
			dataImageClone.setBLACKBOARD_XMLFILE("");

			//黒板位置が0だったらデフォルト位置にする
			if(mDataInfo.getBLACKBOARD_POSITION()==0)
			{
				// Position 0 becomes 7, the lower-left cell of the 1 to 9 grid in
				// makeDisplayFile2, and size 0 becomes 1.
				dataImageClone.setBLACKBOARD_POSITION(7);
			}
			if(mDataInfo.getBLACKBOARD_SIZE()==0)
			{
				dataImageClone.setBLACKBOARD_SIZE(1);
			}

		}

		mGpsInfoGotten = true;

		destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		// The untouched shot is encrypted to .jpg.org before any rendering.
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

		//黒板表示ファイルのファイルパス
		String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";

		// The orientation flag rotates the display image by 90 degrees, and the angle is stored
		// with the record.
		if( mDataSystem.getPictureDefaultOrientationFlg() ) {
			// 回転 90度
			rotateDegrees = 90;
		}

		//回転角度の保存
		dataImageClone.setAngle(rotateDegrees);

		//画像に焼き込むかどうか
		boolean bAddGPSFlg = false;
		// GPS text is stamped only when the record's flag is "1", which is set above for a first
		// shot.
		if (dataImageClone.getGPS_ADD_FLG().equals("1")){
			bAddGPSFlg = true;
		}

		if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1"))
		{
			// Only the file name is stored; makeDisplayFile2 gets the full .bbx path.
			dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
		}

		// A shoot flag of true makes makeDisplayFile2 refresh the blackboard date from LOADDATE.
		this.makeDisplayFile2(
				workPicfile.getPath(),
				destDispFilePath,
				dataImageClone.getGpsInfoString(),
				rotateDegrees,
				bAddGPSFlg,
				mDataSystem,
				mDataInfo,
				dataImageClone,
				destBBXmlFilePath,
				getBaseContext(), true);

		//位置情報を画像に埋め込んだかどうかのフラグを設定する
		if(bAddGPSFlg){
			dataImageClone.setGPS_ADD_FLG("1");
		} else {
			dataImageClone.setGPS_ADD_FLG("0");
		}

		// Status 1 marks the record as shot. DATA_FILE holds only the display file name, which
		// ImageAdapter joins to the image folder.
		dataImageClone.setSTATUS(1);
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());

		// MD5情報の生成
		destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
		// makeMd5File returns the .md5 file's name, so HASHCODE stores that name. The encrypted
		// hash itself is inside the file.
		String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		dataImageClone.setHASHCODE(hashValue);

		// 送信ファイルの生成
		destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		// The encrypted send copy is made from the final display image.
		makeSendFile(destDispFilePath, destSendFilePath);

		return dataImageClone;
	}

	/**
	 * 撮影写真の保存処理(CALS対応)<br>
	 *
	 * @param pPicureTime　撮影時間
	 * @return DataImage　ファイル名付き画像データ
	 * @exception Exception 処理に失敗した場合
	 */
	private DataImage processCameraPicture_CALS(long pPicureTime) throws Exception
	{
		// コントロール編集
		DataImage dataImageClone = (DataImage) getDeliveryData("CALS_DATA_IMAGE");
		// Without a dialog-edited record, the clicked row is cloned as in processCameraPicture.
		if(dataImageClone == null)
		{
			dataImageClone = (DataImage) mDataImageDispList.get(mClickedIndex).clone();
		}
		if (mDataSystem.getCalsModeFlg())
		{
			// CALS mode marks the record with CALS_FLG "1".
			dataImageClone.setCALS_FLG("1");
		}

		// Default の向き
		int rotateDegrees = 0;
		String destDispFilePath;
		String destSendFilePath;
		String destOrigFilePath;
		String destMd5FilePath;

		StringBuilder imageSdPath_Filename = new StringBuilder();
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

		//作業写真のファイルパス
		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");
		File workPicfile = new File(workFilePath.toString());

		mGpsInfoGotten = false;
		//位置情報の取得
		if (!mGpsLocations.getLocationInfo(pPicureTime))
		{
			//位置情報取得に失敗
			//必須で位置情報の取得に失敗
			if("1".equals(dataImageClone.getGPS_KBN()))
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				throw new Exception("GPS情報の取得に失敗しました!");
			}

			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));

			//失敗したら空にする
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else
		{
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		if(dataImageClone.getGROUP_NO() == 1)
		{
			//グループは親のみ反映する
			dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		//Cals以外でかつ撮影前黒板編集モード
		if(!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()){
			//自動で付加する
			if (mDataSystem.getPictureAddGPSFlg()){
				dataImageClone.setGPS_ADD_FLG("1");
			} else {
				dataImageClone.setGPS_ADD_FLG("0");
			}
		}

		mGpsInfoGotten = true;

		destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

		//黒板表示ファイルのファイルパス
		String destBBXmlFilePath  = imageSdPath_Filename.toString() + ".bbx";

		if( mDataSystem.getPictureDefaultOrientationFlg() ) {
			// 回転 90度
			rotateDegrees = 90;
		}

		//回転角度の保存
		dataImageClone.setAngle(rotateDegrees);

		//画像に焼き込むかどうか
		boolean bAddGPSFlg = false;
		//GPS情報を貼り付ける場合はフラグをON
		if(!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()){
			if (dataImageClone.getGPS_ADD_FLG().equals("1")){
				bAddGPSFlg = true;
			}
		}

		if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1"))
		{
			dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
		}

		// Uses the board already rendered into bb_work.jpg and the edited temp.bbx, instead of
		// drawing the board here.
		this.makeDisplayFile2_CALS(
				workPicfile.getPath(),
				destDispFilePath,
				dataImageClone.getGpsInfoString(),
				rotateDegrees,
				bAddGPSFlg,
				mDataSystem,
				mDataInfo,
				dataImageClone,
				destBBXmlFilePath,
				getBaseContext(), true);

		//位置情報を画像に埋め込んだかどうかのフラグを設定する
		if(bAddGPSFlg){
			dataImageClone.setGPS_ADD_FLG("1");
		} else {
			dataImageClone.setGPS_ADD_FLG("0");
		}

		dataImageClone.setSTATUS(1);
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());

		//改竄防止情報の書き込み
		Date d = new Date(pPicureTime);
		// The shot time, in the form "yyyy:MM:dd HH:mm:ss", is embedded as the original date.
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);
		if(mDataSystem.getCalsModeFlg())
		{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 開始", null, "0", mDataInfo, mDataSystem);
			// Embedding runs before the MD5 and send files are made, so both cover the final file
			// with the embedded information. A non-zero result aborts the save.
			int ret = preventFalsification(destDispFilePath,
										 mDataSystem.getModel(),
										 getString(R.string.app_nameEXIF) + " Ver." + mDataSystem.getAssemblyVersion(),
										 dataImageClone.getIMAGE_NM(),
										 originalDate);

			if(ret != 0)
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報の埋め込みに失敗しました 戻り値:" + String.valueOf(ret), null, "1", mDataInfo, mDataSystem);
				throw new Exception();
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 成功", null, "0", mDataInfo, mDataSystem);
		}

		// MD5情報の生成
		destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
		String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		dataImageClone.setHASHCODE(hashValue);

		// 送信ファイルの生成
		destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		makeSendFile(destDispFilePath, destSendFilePath);

		//受け渡しデータを解放
		releaseDeliveryData("CALS_DATA_IMAGE");

		return dataImageClone;
	}

	/**
	 * 原本ファイルの作成
	 * @param pSrcFilePath			   編集元画像ファイルの絶対パス
	 * @param pDestOrigFilePath		   保存先(暗号化)原本ファイルの絶対パス
	 * @throws Exception
	 */
	protected static void backupOrigFile(String pSrcFilePath,String pDestOrigFilePath) throws Exception {
		//指定したファイルが存在した場合削除
		File tmpFile = new File(pDestOrigFilePath);
		// An existing file is deleted first so EncryptFile always writes a fresh one with the
		// static mCrypt.
		if(tmpFile.exists()){
			tmpFile.delete();
		}

		mCrypt.EncryptFile(pSrcFilePath,pDestOrigFilePath);
	}

	/**
	 * 表示用画像の作成
	 * @param pSrcFilePath			   編集元画像ファイルの絶対パス
	 * @param pDestDispFilePath		   保存先表示用画像ファイルの絶対パス
	 * @param pGpsInfoString		   GPS情報
	 * @param pDegreeRotate			   画像回転角度
	 * @param pAddGPSFlg			   GPS情報印字フラグ
	 * @throws Exception
	 */
	protected static void makeDisplayFile(String pSrcFilePath,String pDestDispFilePath,String pGpsInfoString,int pDegreeRotate,boolean pAddGPSFlg) throws Exception {
		//縦横入替要否判断
		boolean tmpWidthHeightRotateFlg = (Math.abs(pDegreeRotate % 180) == 90);
		
		//GPS情報印字フラグ、文字列の有無から貼り込み要否を判断
		int tmpGpsHeight = 20;
		// The 20-pixel GPS line is added only when there is text and stamping is on.
		if(pGpsInfoString.length() == 0){
			tmpGpsHeight = 0;
		}
		if(!pAddGPSFlg){
			tmpGpsHeight = 0;
		}

		//編集必要な場合
		if(pDegreeRotate != 0 || tmpGpsHeight != 0) {
			//編集元の画像ファイルの幅及び高さを取得する
			BitmapFactory.Options tmpBitmapOpts = new BitmapFactory.Options();
			tmpBitmapOpts.inJustDecodeBounds = true;
			// Only the dimensions are read. With a 90 or 270 degree turn, width and height swap: a
			// 640x480 source becomes 480 wide and 640 high.
			BitmapFactory.decodeFile(pSrcFilePath, tmpBitmapOpts);

			//画像サイズを取得
			int tmpOrigWidth = 0;
			if(tmpWidthHeightRotateFlg){
				tmpOrigWidth = tmpBitmapOpts.outHeight;
			}else{
				tmpOrigWidth = tmpBitmapOpts.outWidth;
			}
			int tmpOrigHeight = 0;
			if(tmpWidthHeightRotateFlg){
				tmpOrigHeight = tmpBitmapOpts.outWidth;
			}else{
				tmpOrigHeight = tmpBitmapOpts.outHeight;
			}
			
			Bitmap tmpDispBitmap = null;//表示用画像
			Bitmap tmpRotateBitmap = null;//回転済み画像
			try{
				//GPS値の枠作成サイズ
				tmpDispBitmap = Bitmap.createBitmap(tmpOrigWidth,((tmpOrigHeight + tmpGpsHeight)), Bitmap.Config.ARGB_8888);

				//キャンバスオブジェクトの作成
				Canvas clDisplayFile = new Canvas(tmpDispBitmap);
				//GPS枠描画
				if(tmpGpsHeight > 0){
					//枠を描画(白)
					Paint clBackPaint = new Paint();
					clBackPaint.setColor(Color.WHITE);
					clDisplayFile.drawRect(0,0,tmpOrigWidth,20,clBackPaint);
					//GPS情報を描画(赤)
					Paint clMessagePaint = new Paint();
					clMessagePaint.setColor(Color.RED);
					clMessagePaint.setAntiAlias(true);
					clMessagePaint.setTextSize(24);
					// The text size starts at 24 and drops by 1 until the text fits the image
					// width.
					while((clMessagePaint.measureText(pGpsInfoString)>tmpOrigWidth)){
						clMessagePaint.setTextSize(clMessagePaint.getTextSize()-1);
					}
					// Baseline 18 keeps the text inside the 20-pixel white band.
					clDisplayFile.drawText(pGpsInfoString, 0, 18, clMessagePaint);
				}
				
				//画像の読込及び回転(メモリ不足時は縮小率を上げて再試行)
				BitmapFactory.Options tmpDecodeOpts = new BitmapFactory.Options();
				tmpDecodeOpts.inSampleSize = 1;
				// Each OutOfMemoryError raises the sample size by one and decodes again. The
				// result is still drawn into the full-size rectangle, so a reduced decode is
				// stretched back to full size.
				while(true){
					try{
						if(pDegreeRotate == 0){
							tmpRotateBitmap = BitmapFactory.decodeFile(pSrcFilePath, tmpDecodeOpts);
						}else{
							Matrix tmpMatrix  = new Matrix();
							tmpMatrix.setRotate(pDegreeRotate);
							Bitmap tmpSrcBitmap = BitmapFactory.decodeFile(pSrcFilePath, tmpDecodeOpts);
							tmpRotateBitmap =
							Bitmap.createBitmap(tmpSrcBitmap,0, 0,tmpSrcBitmap.getWidth(),tmpSrcBitmap.getHeight(),tmpMatrix,true);
						}
						break;
					}catch(OutOfMemoryError e){
						tmpDecodeOpts.inSampleSize++;
					}
				}

				//描画用のPaintオブジェクトを作成
		        Paint clPaint = new Paint();

				//画像を枠に対して描画
				clDisplayFile.drawBitmap(tmpRotateBitmap,null,new Rect(0,tmpGpsHeight,tmpOrigWidth,tmpOrigHeight + tmpGpsHeight),clPaint);

				//表示用画像を出力
				OutputStream clOutputStream = new FileOutputStream(pDestDispFilePath);
				// Saved as JPEG at quality 80.
				tmpDispBitmap.compress(Bitmap.CompressFormat.JPEG,80,clOutputStream);
				clOutputStream.flush();

				//ファイルストリームのクローズ
				clOutputStream.close();
			}catch(Exception e){
				throw e;
			}finally{
				if(tmpRotateBitmap != null){
					tmpRotateBitmap.recycle();
				}
				if(tmpDispBitmap != null){
					tmpDispBitmap.recycle();
				}
			}
		}else{
			//編集不要の場合
			try{
				// No rotation and no GPS line: the file is copied unchanged. A failed copy is only
				// printed, not thrown.
				FileAccess.copyFile(new File(pSrcFilePath),new File(pDestDispFilePath));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * <p>Description: 写真管理　表示用画像ファイル作成<BR></p> 
	 */
	protected static void makeDisplayFile2(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString,int pDegreeRotate,boolean pAddGPSFlg,DataSystem pDataSystem,DataInfo pDataInfo,DataImage pDataImage,String pBBXmlFile,Context baseContext,boolean pShootFlg) throws Exception{
		Bitmap bitmap  = null;
		Bitmap resultBitmap = null;

		String strBBWorkFile = "";
		
		try{
			// 90°/270°回転の場合は縦横を入れ替える
			boolean bFourWayRotate = false;
			if (Math.abs(pDegreeRotate % 180) == 90) {
				bFourWayRotate = true;
			}

			int iInfoLIneHeight = 20;
			if(pGpsInfoString.length() == 0){
				iInfoLIneHeight = 0;
			}
			if(pAddGPSFlg == false){
				iInfoLIneHeight = 0;
			}
			

			// 黒板追記画像作成フラグ
			String strAddBBFlg = pDataImage.getBLACKBOARD_DISP_FLG();
			String strBBColor = pDataImage.getBLACKBOARD_COLOR();
			String strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();

			// Any rotation, GPS line or blackboard needs redrawing; otherwise the shot is copied
			// unchanged.
			if (pDegreeRotate != 0 || iInfoLIneHeight != 0 ||strAddBBFlg.equals("1")) {
				// 回転や座標表示ありの場合は再処理
				// 元ファイル読込み
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Only the bounds are decoded here, to size the output canvas.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, option);
				int iWidth;
				int iHeight;
				if (bFourWayRotate) {
					iWidth = option.outHeight;
					iHeight = option.outWidth;
				} else {
					iWidth = option.outWidth;
					iHeight = option.outHeight;
				}
				
				int picWidthOrg;
				int picHeightOrg;
				
				picWidthOrg  =iWidth;
				picHeightOrg =iHeight;
				
				float fChangeRatio = 0;
				// Sizes are scaled against a 480-pixel short side. For a 4000x3000 image the ratio
				// is 3000/480 = 6.25, so the GPS line is 125 pixels high, the text starts at size
				// 150 and its baseline sits at 112.5.
				if(iWidth >= iHeight){
					fChangeRatio = (float)iHeight / 480;
				}
				else{
					fChangeRatio = (float)iWidth / 480;
				}
				
				iInfoLIneHeight = (int)(iInfoLIneHeight * fChangeRatio); 

				// The canvas is the photo plus the GPS line above it.
				resultBitmap = Bitmap.createBitmap(iWidth, iHeight + iInfoLIneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				
				// 座標テキスト
				if (iInfoLIneHeight > 0) {
					// 白背景
					Paint textbackPaint = new Paint();
					textbackPaint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, iWidth, 20*fChangeRatio, textbackPaint);

					// テキスト
					Paint textPaint = new Paint();
					textPaint.setColor(Color.RED);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(24*fChangeRatio);
					while (true) {
						float fTextWidth = textPaint.measureText(pGpsInfoString);
						if (fTextWidth <= iWidth) {
							break;
						}
						textPaint.setTextSize(textPaint.getTextSize() - 1);
					}
					canvas.drawText(pGpsInfoString, 0, 18*fChangeRatio, textPaint);
				}
				
				
				// optionFull is used for the photo only. The blackboard image and the scaled work
				// file are decoded at full size, the size their bounds are read at.
				BitmapFactory.Options optionFull = new BitmapFactory.Options();
				int imageRate;
				imageRate = 1;
				optionFull.inSampleSize = imageRate;
			
				boolean sDecodeEndFlg = false;
				// 高解像度の画像は読込めるまで繰り返す
				while (sDecodeEndFlg == false){
					try{	
						if (pDegreeRotate == 0) {
							bitmap = BitmapFactory.decodeFile(pSrcFilePath, optionFull);
						} else {
							Matrix rotateMatrix = new Matrix();
							rotateMatrix.setRotate(pDegreeRotate);
							Bitmap bitmapSrc = BitmapFactory.decodeFile(pSrcFilePath,optionFull);
							bitmap = Bitmap.createBitmap(bitmapSrc,0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), rotateMatrix, true);
						}
					
						sDecodeEndFlg = true;
					}catch(OutOfMemoryError o){
						// メモリエラーの場合は倍率を上げて再処理
						optionFull.inSampleSize = optionFull.inSampleSize+1;
						LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "画像回転処理 失敗:OutOfMemoryError" + o.getMessage(), null, "1",pDataInfo,pDataSystem);
					}
				}
				
				// The decoded photo, reduced if OutOfMemoryError occurred, is stretched to the
				// full image rectangle below the GPS line.
				canvas.drawBitmap(bitmap, null, new Rect(0, iInfoLIneHeight, iWidth, iHeight + iInfoLIneHeight), new Paint());
				if(strAddBBFlg.equals("1")){
					String strBBId = pDataImage.getBLACKBOARD_ID();
					
					String strBBMImgFilePath = "";
					String strBBMXmlFilePath = "";
					File file = null;
					
					// 写真管理.BLACKBOARD_IDに一致する黒板定義ファイルを使用する。
					for(int i = 0;i < pDataSystem.getListBlackBoardManage().size();i++){
						DataBlackBoardManage datBBM = (DataBlackBoardManage)pDataSystem.getListBlackBoardManage().get(i);
						// The first master entry with the record's board ID supplies the image and
						// XML. The colour selects G, W or B as in startCamera, falling back to G
						// when no white image exists.
						if(datBBM.getBLACKBOARD_ID().equals(strBBId)){
							if(datBBM.getBLACKBOARD_IMG_W().equals("") ){
								// 黒板Ｗが空の場合は黒板Ｇを使用
								strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							}else{
								// 前項以外は黒板色の指定に応じて処理
								if(strBBColor.equals("0")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G(); 
								}
								else if(strBBColor.equals("1")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
								}
								else if(strBBColor.equals("2")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
								}else{
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G(); 
								}
							}
							
							strBBMXmlFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

							break;
						}
					}
					
					boolean bNewFlg = false;
					boolean bDateNewFlg = false;
					String strBLACKBOARD_XMLFILE = pBBXmlFile;
				
					file = new File(strBLACKBOARD_XMLFILE);
					// The photo's .bbx file is created from the master XML on first use, and again
					// when the existing file cannot be read. bNewFlg then fills every item from
					// its default placeholder.
					if(!file.exists()){
						// xmlファイルが存在しない場合は新規とする。
						bNewFlg = true;
						try{
							//xmlファイルをコピー
							FileAccess.copyFile(strBBMXmlFilePath,strBLACKBOARD_XMLFILE);
						}catch (Exception e) {
							e.printStackTrace();
							LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "黒板定義ファイル コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
						}		
					}
					
					DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
					if(lBBXml == null){
						// 読取失敗する場合は新規とする。
						bNewFlg  = true;
						try{
							//xmlファイルをコピー
							FileAccess.copyFile(strBBMXmlFilePath,strBLACKBOARD_XMLFILE);
						}catch (Exception e) {
							e.printStackTrace();
							LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "黒板定義ファイル コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
						}
						lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
					}
					// 黒板定義のバージョン
					String BBVersion = ((DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0)).getVersion();
					
					//バージョンにより黒板出力処理を分岐
					int iBoardPosition = pDataImage.getBLACKBOARD_POSITION();
					float fBoardSize = pDataImage.getBLACKBOARD_SIZE();
					// Version "2" boards are drawn as one text strip; other versions as a board
					// image with positioned items.
					if(BBVersion.equals("2")){
						//-------------------------
						//	帯表示(バージョン2)
						//-------------------------
						String strDataOutputValue = "";
						for(int i = 0;i < lBBXml.getBlackBoardOutputText().size();i++){
							DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
							String strDataValue = bbOutText.getDataValue();
							
							// New file: each item takes its value from the placeholder in
							// DataValueDefault, for example the project name for "##PROJECT_NM".
							// The escaped value is stored back into the XML.
							if(bNewFlg){
								// 初期値の指定に応じてシステムの値を設定する
								String strDataValueDefault = bbOutText.getDataValueDefault();
								strDataValue = "";
								if(strDataValueDefault.equals("##PROJECT_NM")){
									strDataValue = pDataInfo.getPROJECT_NM();
								}
								else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
									strDataValue = pDataInfo.getPROJECT_ADDRESS();
								}
								else if(strDataValueDefault.equals("##USERNAME")){
									// ユーザー名(現場代理人)
									if(pDataInfo.getCONTRACTOR_USERNAME().equals("")){
										strDataValue = pDataSystem.getUserName_Default();
									}else{
										strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
									}
								}
								else if(strDataValueDefault.equals("##SYOZOKU_NM")){
									strDataValue = pDataSystem.getSyozokuNm_Default();
								}
								else if(strDataValueDefault.equals("##PICTURE_NM")){
									// 写真名称を書き出す
									if(pDataImage.getSYNCHRONIZE().equals("1")){
										// Tags in a synchronized comment are shown as "____"
										// placeholders.
										strDataValue =pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									}else{
										if(pDataImage.getBLACKBOARD_COMMENT().equals("")){
											strDataValue =pDataImage.getPICTURE_NM();
										}else{
											strDataValue =pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
										}
									}
								}
								else if(strDataValueDefault.equals("##PICTURE_DATE")){
									// 撮影日付(ファイル取込日時)を書き出す
									strDataValue = pDataImage.getLOADDATE();
									// The first ten characters of LOADDATE, its date part.
									strDataValue = strDataValue.substring(0,10);
								}
								else if(strDataValueDefault.equals("##IMG_COMMENT")){
									//共通コメントを出力
									if(pDataImage.getINFO_COMMENT().equals("")){
										strDataValue = pDataImage.getCOMMENT();
									}else{
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
								else if(strDataValueDefault.equals("##PROJECT_NO")){
									//工事番号の表示
									if(pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
										strDataValue = pDataInfo.getPROJECT_NO();
									}else{
										strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
									}
								}else if(strDataValueDefault.equals("##DISP_NAME")){
									strDataValue = pDataInfo.getDISP_NAME();
								}else if(strDataValueDefault.equals("##USERNAME_ORG")){
									strDataValue = pDataSystem.getUserName_Default();
								}else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
									//請負会社名
									strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
								}else if(strDataValueDefault.equals("##BUILDER_NAME")){
									//施工会社名
									strDataValue = pDataInfo.getBUILDER_NAME();
									if(strDataValue.equals("")){
										strDataValue = pDataSystem.getUserName_Default();
									}
								}
								
								// xml用にエスケープして保持
								String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
								((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
								
							}else{
								// Existing file: the "写真名称" item is expanded again through
								// readComment when the comment has input tags; otherwise its
								// stored value is used.
								if(bbOutText.getInputTitle().equals("写真名称")){
									if(pDataImage.getSYNCHRONIZE().equals("1")){
										// 一括の場合
										if(pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")){
											strDataValue = readComment(bbOutText);
										}
									}else{
										// 個別の場合
										if(pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")){
											strDataValue = readComment(bbOutText);
										}
									}
								}
								else{
									// 撮影時のみ写真日付を撮影日で更新する
									if(pShootFlg){
										String strDataValueDefault = bbOutText.getDataValueDefault();
										if(strDataValueDefault.equals("##PICTURE_DATE")){
											strDataValue = pDataImage.getLOADDATE();
											strDataValue = strDataValue.substring(0,10);
											bDateNewFlg = true;
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
											((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
										}
									}
								}
							}
							
							// 出力値を空白区切りで連結
							if(strDataOutputValue.equals("")){
								// Item values are joined with single spaces into one strip line,
								// so "A", "B" and "C" give "A B C".
								strDataOutputValue = strDataOutputValue + strDataValue;
							}else{
								strDataOutputValue = strDataOutputValue + " " + strDataValue;
							}
						}
					
						int iFontSizeTop = 10;
						float fBoardWidthTop = iHeight - 20;
						float fBoardHeight = 20;
					
						// Strip size by board size: up to 1.0 gives font 15 and height 20, 1.5
						// gives 24 and 30, 2 gives 30 and 40. Other sizes keep font 10 and height
						// 20.
						if(fBoardSize <= 1.0){
							iFontSizeTop = 15;
							fBoardHeight = 20;
							fBoardWidthTop = iHeight - fBoardHeight + iFontSizeTop;
						}else if(fBoardSize == 1.5){
							iFontSizeTop = 24;
							fBoardHeight = 30;
							fBoardWidthTop = iHeight - fBoardHeight + 22;
						}else if(fBoardSize == 2){
							iFontSizeTop = 30;
							fBoardHeight = 40;
							fBoardWidthTop = iHeight - fBoardHeight + 28;
						}
						//高さを４８０基準で最適化 
						if(iWidth >= iHeight){
							fChangeRatio = (float)iHeight / 480;
							iFontSizeTop  = (int)(iFontSizeTop * fChangeRatio);
							fBoardHeight  = fBoardHeight * fChangeRatio;
							fBoardWidthTop= iHeight - fBoardHeight  + iFontSizeTop;
						}
						else{
							fChangeRatio = (float)iWidth / 480;
							iFontSizeTop  = (int)(iFontSizeTop * fChangeRatio);
							fBoardHeight  = fBoardHeight * fChangeRatio;
							fBoardWidthTop= iHeight - fBoardHeight  + iFontSizeTop;
						}
						
						Paint textPaintTop = new Paint();
						int iFontColor = Color.WHITE;
						int iCanvasColor = Color.WHITE;
						// Colour "0" and unknown values give white text on green, "1" gives black
						// on white, and "2" gives white on black.
						if(strBBColor.equals("0")){
							// 字：白　背景：緑
							iFontColor = Color.WHITE;
							iCanvasColor = Color.argb(255, 2, 116, 65);
						}
						else if(strBBColor.equals("1")){
							// 字：黒　背景：白
							iFontColor = Color.BLACK;
							iCanvasColor = Color.WHITE;
						}
						else if(strBBColor.equals("2")){
							// 字：白　背景：黒
							iFontColor = Color.WHITE;
							iCanvasColor = Color.BLACK;
						}else{
							// 字：白　背景：緑
							iFontColor = Color.WHITE;
							iCanvasColor = Color.argb(255, 2, 116, 65);
						}

						textPaintTop.setColor(iFontColor);
						textPaintTop.setAntiAlias(true);
						textPaintTop.setTextSize(iFontSizeTop);
						float fOutPositionTopX = 2;
						
						// Positions 1 to 6 put the strip at the top, right under the GPS line,
						// with the baseline at the scaled offset 15, 22 or 28. Positions 7 and
						// above put it at the bottom.
						if(iBoardPosition <= 6){
							//上段の場合
							if(fBoardSize <= 1.0){
								fBoardWidthTop = 15;
							}else if(fBoardSize == 1.5){
								fBoardWidthTop = 22;
							}else if(fBoardSize == 2){
								fBoardWidthTop = 28;
							}
							if(iWidth >= iHeight){
								fBoardWidthTop = fBoardWidthTop * ((float)iHeight / 480);
							}else{
								fBoardWidthTop = fBoardWidthTop * ((float)iWidth / 480);
							}
							Paint textbackPaint = new Paint();
							textbackPaint.setColor(iCanvasColor);
							canvas.drawRect(0,iInfoLIneHeight,iWidth,iInfoLIneHeight + fBoardHeight,textbackPaint);
						}else{
							//下の場合
							Paint textbackPaint = new Paint();
							textbackPaint.setColor(iCanvasColor);
							canvas.drawRect(0,iHeight-fBoardHeight + iInfoLIneHeight,iWidth,iHeight + iInfoLIneHeight,textbackPaint);
						}
						
						// The text starts two pixels from the left edge and is neither wrapped nor
						// shrunk.
						canvas.drawText(strDataOutputValue, fOutPositionTopX, iInfoLIneHeight + fBoardWidthTop, textPaintTop);
						
						//新規の場合xmlを落とし込む
						if(bNewFlg || bDateNewFlg){
							// The XML is rewritten only when it was freshly filled or a date
							// changed.
							PictureDispActivity.writeOutXml(lBBXml,strBLACKBOARD_XMLFILE);
						}
					}else{
						//-------------------------
						//	黒板画像表示
						//-------------------------
					// 単体画像読込み
					BitmapFactory.Options optionBB = new BitmapFactory.Options();
					// Image mode: the board picture is copied onto its own canvas at its natural
					// size, and item text is drawn on that copy.
					optionBB.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(strBBMImgFilePath, optionBB);
					int iBBWidth = optionBB.outWidth;
					int iBBHeight2 = optionBB.outHeight;
					// リサイズなし→元画像
					Bitmap canvasBitmapBB = Bitmap.createBitmap(iBBWidth, iBBHeight2, Bitmap.Config.ARGB_8888);
					Canvas canvasBB = new Canvas(canvasBitmapBB);

					Bitmap bitmapBB = BitmapFactory.decodeFile(strBBMImgFilePath);
					canvasBB.drawBitmap(bitmapBB, 0, 0, new Paint());
					
					// 黒板色に応じた文字色設定
					int iFontColor = Color.WHITE;
					// Colour "1" gives black text; every other value gives white.
					if(strBBColor.equals("0")){
						iFontColor = Color.WHITE;
					}
					else if(strBBColor.equals("1")){
						// 字：黒　背景：白
						iFontColor = Color.BLACK;
					}
					else if(strBBColor.equals("2")){
						// 字：白　背景：黒
						iFontColor = Color.WHITE;
					}
					else{
						iFontColor = Color.WHITE;
					}
						
					Paint textPaintBB = new Paint();
					textPaintBB.setColor(iFontColor);
					textPaintBB.setAntiAlias(true);
					
					for(int i = 0;i < lBBXml.getBlackBoardOutputText().size();i++){
						DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
						String strDataValue = bbOutText.getDataValue();
						//bbxmlがNewの場合盛り込む
						
						if(bNewFlg){
							
							// 初期値の指定に応じてシステムの値を設定する
							String strDataValueDefault = bbOutText.getDataValueDefault();
							strDataValue = "";
							if(strDataValueDefault.equals("##PROJECT_NM")){
								strDataValue = pDataInfo.getPROJECT_NM();
							}
							else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
								strDataValue = pDataInfo.getPROJECT_ADDRESS();
							}
							else if(strDataValueDefault.equals("##USERNAME")){
								// ユーザー名(現場代理人)
								if(pDataInfo.getCONTRACTOR_USERNAME().equals("")){
									strDataValue = pDataSystem.getUserName_Default();
								}else{
									strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
								}
							}
							else if(strDataValueDefault.equals("##SYOZOKU_NM")){
								strDataValue = pDataSystem.getSyozokuNm_Default();
							}
							else if(strDataValueDefault.equals("##PICTURE_NM")){
								// 写真名称を書き出す
								if(pDataImage.getSYNCHRONIZE().equals("1")){
									strDataValue =pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
								}else{
									if(pDataImage.getBLACKBOARD_COMMENT().equals("")){
										strDataValue =pDataImage.getPICTURE_NM();
									}else{
										strDataValue =pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									}
								}
							}
							else if(strDataValueDefault.equals("##PICTURE_DATE")){
								// 撮影日付(ファイル取込日時)を書き出す
								strDataValue = pDataImage.getLOADDATE();
								strDataValue = strDataValue.substring(0,10);
							}
							else if(strDataValueDefault.equals("##IMG_COMMENT")){
								//共通コメントを出力
								if(pDataImage.getINFO_COMMENT().equals("")){
									strDataValue = pDataImage.getCOMMENT();
								}else{
									strDataValue = pDataImage.getINFO_COMMENT();
								}
							}
							else if(strDataValueDefault.equals("##PROJECT_NO")){
								//工事番号の表示
								if(pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
									strDataValue = pDataInfo.getPROJECT_NO();
								}else{
									strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
								}
							}else if(strDataValueDefault.equals("##DISP_NAME")){
								strDataValue = pDataInfo.getDISP_NAME();
							}else if(strDataValueDefault.equals("##USERNAME_ORG")){
								strDataValue = pDataSystem.getUserName_Default();
							}else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
								//請負会社名
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}else if(strDataValueDefault.equals("##BUILDER_NAME")){
								//施工会社名
								strDataValue = pDataInfo.getBUILDER_NAME();
								if(strDataValue.equals("")){
									strDataValue = pDataSystem.getUserName_Default();
								}
							}
							
							// xml用にエスケープして保持
							String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
							((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
							
						}else{
							// In image mode, the tag expansion applies to the "その他" item.
							if(bbOutText.getInputTitle().equals("その他")){
								if(pDataImage.getSYNCHRONIZE().equals("1")){
									// 一括の場合
									if(pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")){
										strDataValue = readComment(bbOutText);
									}
								}else{
									// 個別の場合
									if(pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")){
										strDataValue = readComment(bbOutText);
									}
								}
							}
							else{
							
								// 撮影時のみ写真日付を撮影日で更新する
								if(pShootFlg){
									
									String strDataValueDefault = bbOutText.getDataValueDefault();
									if(strDataValueDefault.equals("##PICTURE_DATE")){
										strDataValue = pDataImage.getLOADDATE();
										strDataValue = strDataValue.substring(0,10);
										bDateNewFlg = true;
										String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
										((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
									}
								}
							}
						}
						
						// 以下、黒板定義項目・文字枠のpx指定・文字配置に従う。
						int iFontSize = Integer.parseInt(bbOutText.getFontSize());
						// All layout values come from the XML as pixel numbers on the board image.
						// A non-numeric value throws and aborts the render.
						int iFontSizeMin = Integer.parseInt(bbOutText.getFontSizeMin());
						int iLineMaxWidth = Integer.parseInt(bbOutText.getLineMaxWidth());
						int iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
						int iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
						String strTextAlign = bbOutText.getTextAlign();
						int iFontSizeBiko = 0;
						double dBikoYritu = 0;
						// Text size "1" scales the multi-line font by 1.5 and "2" by 2, so font 20
						// becomes 30 or 40. Only char type 4 uses this scaled size.
						if(strBBTextSize.equals("0")){
							iFontSizeBiko = iFontSize;
							dBikoYritu = 1.0;
						}
						else if(strBBTextSize.equals("1")){
							iFontSizeBiko = (int)(iFontSize * 1.5);
							dBikoYritu = 1.5;
						}
						else if(strBBTextSize.equals("2")){
							iFontSizeBiko = iFontSize * 2;
							dBikoYritu = 2.0;
						}
						else{
							iFontSizeBiko = iFontSize;
							dBikoYritu = 1.0;
						}

						// Empty values and items whose output flag is not "1" are skipped.
						if(!strDataValue.equals("") && bbOutText.getOutputFlg().equals("1")){
							
							// 文字毎の指定(1：レイアウト自動,2:1行表示,3:自動縮小,4:複数行対応)
							if(bbOutText.getCharType().equals("1")){ 

								// 初期値にセット
								textPaintBB.setTextSize(iFontSize);
								// 事前に入力されている文章文字数チェック →サイズ自動
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){
									// 文字位置X設定
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}else{
									// 入力文字枠に入るまで縮小
									while (textPaintBB.measureText(strDataValue) > iLineMaxWidth){
										// Type 1: the font shrinks by 1 until the text fits or
										// drops below the minimum. Below the minimum, the text is
										// split at the first character that would pass the maximum
										// width. The two parts are drawn 5 pixels above and 5
										// pixels below the item's Y, at the minimum size.
										textPaintBB.setTextSize(textPaintBB.getTextSize() - 1);
										// 最小文字と比率判定
										if(textPaintBB.getTextSize() < iFontSizeMin){
											break;
										}
									}
									// 最小文字判定
									if(textPaintBB.getTextSize() < iFontSizeMin){
										// 最小文字で2行に分けて出力する
										textPaintBB.setTextSize(iFontSizeMin);
										String strDataOneLine = ""; 
										String strDataTwoLine = ""; 
										for(int iTextCnt = 0;iTextCnt < strDataValue.length();iTextCnt++){
											if(textPaintBB.measureText(strDataOneLine + strDataValue.substring(iTextCnt,iTextCnt + 1)) > iLineMaxWidth){
												// 2行目に
												strDataTwoLine = strDataValue.substring(iTextCnt);
												break;
											}else{
												// 行枠に収まる場合長さを繋げる
												strDataOneLine = strDataOneLine + strDataValue.substring(iTextCnt,iTextCnt + 1);
											}
										}
										
										// 文字位置X設定
										int iOutPositionTopX = iOutPositionX;
										if(strTextAlign.equals("2")){
											// 右寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
										}
										else if(strTextAlign.equals("3")){
											// 中央寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
										}
										canvasBB.drawText(strDataOneLine, iOutPositionTopX, iOutPositionY - 5, textPaintBB);	// 1行目
										// 文字位置X設定
										iOutPositionTopX = iOutPositionX;
										if(strTextAlign.equals("2")){
											// 右寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
										}
										else if(strTextAlign.equals("3")){
											// 中央寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
										}
										canvasBB.drawText(strDataTwoLine, iOutPositionTopX, iOutPositionY + 5, textPaintBB);	// 2行目
									}else{
											// 文字位置X設定
											int iOutPositionTopX = iOutPositionX;
											if(strTextAlign.equals("2")){
												// 右寄せ指定
												iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
											}
											else if(strTextAlign.equals("3")){
												// 中央寄せ指定
												iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
											}
											canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
									}
								}
								
							}else if(bbOutText.getCharType().equals("2")){
								// 枠に収まらない場合は最小文字で1行表示
								textPaintBB.setTextSize(iFontSize);
								// Types 2 and 3 draw one line: at the item's font size when it
								// fits, otherwise at the minimum size even if it is still wider
								// than the frame.
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){ // 文字数が少ない場合
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}else{
									// 縮小処理
									textPaintBB.setTextSize(iFontSizeMin);
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}
							}else if(bbOutText.getCharType().equals("3")){
								// 枠に収まらない場合は最小文字で1行表示
								textPaintBB.setTextSize(iFontSize);
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}else{
									textPaintBB.setTextSize(iFontSizeMin);
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}

							}else if(bbOutText.getCharType().equals("4")){// 複数行対応
					
								Paint textPaint = new Paint();
								textPaint.setColor(iFontColor);
								textPaint.setAntiAlias(true);	
								
								// 初期値にセット
								textPaintBB.setTextSize(iFontSizeBiko);
								textPaint.setTextSize(iFontSize);
								
								
								// Type 4: multi-line text, split at newlines and wrapped character
								// by character at the maximum width.
								String[] strDataValues = strDataValue.split("\n");
								boolean limitFlg = true;

								int iMaxHeight = 188;
								
								int iOutPositionOneX = 0;
								int iOutPositionOneY = 0;
								
								int nextY = 0;
								//当該項目より下にある次のY軸を取得(当該項目の文字が縦に埋まらないように適切な位置に表示するため)
								for(int y = 0;y < lBBXml.getBlackBoardOutputText().size();y++){
									DataBlackBoardOutputText bbOutText2 = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(y);
									
									if(strBBId.equals("00000018") && bbOutText2.getInputTitle().equals("日付")){
										//(この黒板では「日付」を次のY軸の対象にしない)
									}else{
										if(iOutPositionY < Integer.parseInt(bbOutText2.getOutPositionY())){
											if(nextY == 0 ){
												nextY = Integer.parseInt(bbOutText2.getOutPositionY());
											}else{
												if(nextY > Integer.parseInt(bbOutText2.getOutPositionY())){
													nextY = Integer.parseInt(bbOutText2.getOutPositionY());
												}
											}
										}
									}
								}

								List<String[]> drawlist = null;
								while(limitFlg){
									drawlist = new ArrayList<String[]>();
									List<String[]> drawlist2 = new ArrayList<String[]>();
									int fontHeight =(int) (textPaintBB.getFontMetrics().descent - textPaintBB.getFontMetrics().ascent) + 1;
									int totalY = 0;

									int iGyoCnt = 0;
									int limitY = 0;
									// Available height runs from 10 pixels above this item's Y to
									// 8 pixels above the next item, or to 188 when nothing is
									// below. With Y 100 and the next item at 160, this gives 160 -
									// 8 - 90 = 62. With a 21-pixel line height two lines fit (42),
									// and a third (63) overflows.
									if(nextY == 0){
										limitY = iMaxHeight - (iOutPositionY - 10);
									}else{
										limitY = nextY - 8 - (iOutPositionY - 10);
									}
									
									for(int iDataCnt = 0;iDataCnt < strDataValues.length;iDataCnt++){
										// 空行
										if(strDataValues[iDataCnt].equals("")){
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if(limitY - totalY < 0){break;}
										}else{
										
										// 行幅を超える場合は折り返す
										if(textPaintBB.measureText(strDataValues[iDataCnt]) > iLineMaxWidth){
											String strDataOneLine = ""; 
											for(int iTextCnt = 0;iTextCnt < strDataValues[iDataCnt].length();iTextCnt++){
												if(textPaintBB.measureText(strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1)) > iLineMaxWidth){
													// 文字位置X設定
													iOutPositionOneX = iOutPositionX;
													if(strTextAlign.equals("2")){
														// 右寄せ指定
														iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
													}
													else if(strTextAlign.equals("3")){
														// 中央寄せ指定
														iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
													}
												
													// Each line's baseline is Y plus one line height per
													// earlier line plus 15*(scale-1), which adds 7
													// pixels at scale 1.5 and 15 at scale 2.
													iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
												
													iGyoCnt++;
													totalY = totalY + fontHeight;
													if(limitY - totalY < 0){break;}
													drawlist.add(new String[]{strDataOneLine,String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});
													strDataOneLine = strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1);
												}else{
													strDataOneLine = strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1);
												}
											}
											// 文字位置X設定
											if(limitY - totalY < 0){
												break;
											}else{
												if(strDataOneLine.equals("")){
													continue;
												}
												iOutPositionOneX = iOutPositionX;
												if(strTextAlign.equals("2")){
													// 右寄せ指定
													iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
												}
												else if(strTextAlign.equals("3")){
													// 中央寄せ指定
													iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
												}
												iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
												
												
												iGyoCnt++;
												totalY = totalY + fontHeight;
												if(limitY - totalY < 0){break;}
												drawlist.add(new String[]{strDataOneLine,String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});
											}
										}else{
											// 文字位置X設定
											iOutPositionOneX = iOutPositionX;
											if(strTextAlign.equals("2")){
												// 右寄せ指定
												iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValues[iDataCnt]);
											}
											else if(strTextAlign.equals("3")){
												// 中央寄せ指定
												iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValues[iDataCnt])/2;
											}
										
											iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
											
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if(limitY - totalY < 0){break;}
											
											drawlist.add(new String[]{strDataValues[iDataCnt],String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});

										}
										}// endif 文字入力が有る場合
									}

									// On overflow, the text size steps down from "2" to "1" to "0"
									// and the layout is tried again; at "0" only the lines that
									// fitted are drawn. The step is written into pDataImage, so
									// the caller's record keeps the reduced size.
									if(limitY - totalY < 0){
										// 表示範囲を超える場合は文字サイズを一段小さくして再判定
										if(strBBTextSize.equals("2")){
											pDataImage.setBLACKBOARD_TEXTSIZE("1");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = (int) (iFontSize * 1.5);
											dBikoYritu = 1.5;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}else if(strBBTextSize.equals("1")){							
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1.0;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}else if(strBBTextSize.equals("0")){
											//それ以上小さくできない場合は、収まった行のみ表示する。
											limitFlg = false;
											break;
										}else{
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1.0;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}
									}else{
										
										limitFlg = false;
									}
									
								}
								//描画
								for(String[] str : drawlist){
									canvasBB.drawText(str[0], Integer.parseInt(str[1]), Integer.parseInt(str[2]), textPaintBB);
								}
								
							}//1=レイアウト自動調整(デフォルト),2=1行変更無し,3=1行縮小,4=複数行対応
							
						}
					}
					// 拡大・縮小処理
					// 黒板画像を表示画像と同じフォルダに一時保存する
					String workPath = new File(pDestDispFilePath.toString()).getParent();
					// The filled board is saved as bb_work.jpg in the display file's folder and
					// read back for scaling. The finally block deletes it.
					strBBWorkFile = workPath + File.separator + "bb_work.jpg";
					OutputStream osBB = new FileOutputStream(strBBWorkFile);
					canvasBitmapBB.compress(Bitmap.CompressFormat.JPEG, 100, osBB);
					osBB.flush();
					osBB.close();

					// 黒板サイズに応じた拡大率を計算
					if(fBoardSize != 0){
						float mRatioX = 0f;
						float mRatioY = 0f;
						if(picWidthOrg >= picHeightOrg){
							mRatioX = ((float) picWidthOrg * fBoardSize)  / 640.0f;
							mRatioY = ((float) picHeightOrg * fBoardSize)  / 480.0f;
						}else{
							mRatioX = ((float) picHeightOrg * fBoardSize)  / 640.0f;
							mRatioY = ((float) picWidthOrg * fBoardSize)  / 480.0f;
						}
						Matrix rotateMatrix = new Matrix();
						rotateMatrix.postScale(mRatioX, mRatioY);

						bitmapBB = Bitmap.createBitmap(
								BitmapFactory.decodeFile(strBBWorkFile)
								 ,
								0,
								0,
								iBBWidth,
								iBBHeight2,
								rotateMatrix,true);
						
					}else{
						//縮小無しで処理
						bitmapBB = BitmapFactory.decodeFile(strBBWorkFile);
					}
					
					// Placement uses the scaled board size.
					iBBWidth =  bitmapBB.getWidth();
					iBBHeight2 =  bitmapBB.getHeight();
					// 表示位置(1〜9)
					int iOutX = 0;
					int iOutY = 0;
					int picMargin = 5;
					// Positions 1 to 9 form a 3x3 grid, read row by row from the top left, with a
					// 5-pixel edge margin. Position 9 on a 4000x3000 image with a 600x450 board
					// gives (3395, 2545). Any other value leaves the board at (0, 0).
					switch(iBoardPosition){
					case 1:	//左上
						iOutX = 0 + picMargin;
						iOutY = 0 + picMargin;
						break;
					case 2:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = 0 + picMargin;
						break;
					case 3:
						iOutX = picWidthOrg - iBBWidth -  picMargin;	//右上
						iOutY = 0 + picMargin;
						break;
					case 4:
						iOutX = 0 + picMargin;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;
					case 5:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;	//中央
					case 6:
						iOutX = picWidthOrg - iBBWidth -  picMargin;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;
					case 7:
						iOutX = 0 + picMargin;	//左下
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;
						break;
					case 8:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;
						break;
					case 9:
						iOutX = picWidthOrg - iBBWidth -  picMargin;
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;	//右下
						break;
					}
					
					Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// Drawn below the GPS line.
					canvas.drawBitmap(bitmapBB, iOutX , iOutY + iInfoLIneHeight , mpaint);
					
					//新規の場合xmlを落とし込む
					if(bNewFlg || bDateNewFlg){
						PictureDispActivity.writeOutXml(lBBXml,strBLACKBOARD_XMLFILE);
					}
					
					}			
				}

				// 作成画像を保存する
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				// The finished image is saved as JPEG at quality 80.
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
				os.close();
			} else {
				// 加工なしは、単にコピーを作成する
				try{
					// A failed copy is logged but not thrown.
					FileAccess.copyFile(new File(pSrcFilePath), new File( pDestDispFilePath) );
				}catch (Exception e) {
					e.printStackTrace();
					LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "写真 コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
				}
			}

		}
		catch(Exception e){
			LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "画像加工処理 エラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
			// Rendering errors are logged and rethrown, so the save fails.
			throw e;
		}finally{
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (resultBitmap != null) {
				resultBitmap.recycle();
				resultBitmap = null;
			}
			//黒板ワークを削除する。
			if(!strBBWorkFile.equals("")){
				File file = new File(strBBWorkFile.toString());
				file.delete();
			}
		}
	}

	/**
	 * Variant of makeDisplayFile2 for CALS and pre-edit mode. The board is not drawn here but
	 * taken from bb_work.jpg, which makeWorkBB rendered before the shot, and the edited temp.bbx
	 * is moved to the photo's .bbx path. In CALS mode the source EXIF is copied onto the result.
	 */
	protected static void makeDisplayFile2_CALS(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString, int pDegreeRotate,
			boolean pAddGPSFlg, DataSystem pDataSystem , DataInfo pDataInfo, DataImage pDataImage, String pBBXmlFile, Context baseContext, boolean pShootFlg) throws Exception{
		final String METHOD_NM = "makeDisplayFile2_CALS";
		Bitmap work = null;
		Bitmap work2 = null;
		String strBBWorkFile = "";
		String strBBTempFile = "";
		try{
			//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ画像(仮)パス
			strBBWorkFile = pDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";

			strBBTempFile = pDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";

			//画像を回転させるか
			boolean widthToHeight = true;
			if(Math.abs(pDegreeRotate % 180)!= 90){
				widthToHeight = false;
			}
			int gpsInfoHeight = 20;

			// ＧＰＳ情報が指定されない場合はＧＰＳ情報無し
			if(pGpsInfoString.length() == 0){
				gpsInfoHeight = 0;
			}

			// 写真にＧＰＳ情報付加が指定されないのでＧＰＳ情報無し
			if(pAddGPSFlg == false){
				gpsInfoHeight = 0;
			}

			String strAddBBFlg = pDataImage.getBLACKBOARD_DISP_FLG();
            if(pDegreeRotate !=0 || gpsInfoHeight != 0 ||  strAddBBFlg.equals("1")){
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, option);

				int picWidth = (widthToHeight) ? option.outHeight : option.outWidth;
				int picHeight = (widthToHeight) ? option.outWidth : option.outHeight;
				int picWidthOrg = picWidth;
				int picHeightOrg = picHeight;
				float monitorHeightRatioOnOrientaiton;
				// Scales against the short side over 480, as makeDisplayFile2 does.
				if(picWidth >= picHeight){
					//縦の場合の縦に対する比率
					monitorHeightRatioOnOrientaiton = picHeight / 480.0f;
				}
				else{
					//横の場合の横に対する比率
					monitorHeightRatioOnOrientaiton = picWidth / 480.0f;
				}
				//モニタ画面と写真との違いを
				gpsInfoHeight = (int)(gpsInfoHeight * monitorHeightRatioOnOrientaiton);
				// Canvas for the photo plus the GPS line above it.
				work = Bitmap.createBitmap(picWidth, picHeight + gpsInfoHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(work);

				// GPS情報描画処理
				if(gpsInfoHeight > 0){
				    Paint textbackPaint = new Paint();
				    textbackPaint.setColor(Color.WHITE);
				    canvas.drawRect(0, 0, picWidth, 20*monitorHeightRatioOnOrientaiton, textbackPaint);

	                Paint textPaint = new Paint();
	                textPaint.setColor(Color.RED);
	                textPaint.setAntiAlias(true);
	                textPaint.setTextSize(24 * monitorHeightRatioOnOrientaiton);
				    while( textPaint.measureText( pGpsInfoString ) > picWidth ){
				        textPaint.setTextSize(textPaint.getTextSize() - 1);
				    }
				    canvas.drawText(pGpsInfoString, 0, 18 * monitorHeightRatioOnOrientaiton, textPaint );
				}




				BitmapFactory.Options workOpt = new BitmapFactory.Options();
				workOpt.inSampleSize = 1;
				boolean outOfStatus = false;
				// Each OutOfMemoryError raises inSampleSize by one and retries the decode, so the
				// loop ends only once a decode succeeds. The blackboard further down is decoded
				// at its own size.
				while(!outOfStatus){
					try{
						if(pDegreeRotate == 0){
							work2 = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
						}
						else{
							Matrix mat = new Matrix();
							mat.setRotate(pDegreeRotate);
							Bitmap work3 = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
							work2 = Bitmap.createBitmap(work3, 0, 0, work3.getWidth(), work3.getHeight(), mat, true);
						}
						outOfStatus = true;
					}
					catch(OutOfMemoryError E){

			            LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), METHOD_NM, "画像回転処理 失敗:OutOfMemoryError" + E.getMessage(), null, "1", pDataInfo, pDataSystem);
						workOpt.inSampleSize = workOpt.inSampleSize + 1;
					}
				}
				// Drawn below the GPS line, stretched to full size if a reduced decode was needed.
				canvas.drawBitmap(work2, null, new Rect(0, gpsInfoHeight, picWidth, picHeight + gpsInfoHeight), new Paint());

				//黒板追加する場合
				if(strAddBBFlg.equals("1")){
					//黒板を貼り付ける処理
					DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(strBBTempFile);
		        	// The version read from temp.bbx decides between strip placement and grid
		        	// placement.
		        	DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0);
		        	String BBVersion = bbVersion.getVersion();
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ画像サイズ取得
					option = new BitmapFactory.Options();
		            option.inJustDecodeBounds = true;
		            BitmapFactory.decodeFile(strBBWorkFile, option);
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ実サイズ取得
					int picWidthBB = option.outWidth;
					int picHeightBB = option.outHeight;
					int iOutX = 0;
					int iOutY = 0;
					int iBoardPosition = pDataImage.getBLACKBOARD_POSITION();
					Bitmap work4;
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞサイズ変更
					if(pDataImage.getBLACKBOARD_SIZE() != 0f){
						// The board is fitted to the photo relative to 640x480 without the board
						// size factor, which makeWorkBB already applied. A 4000x3000 photo scales
						// it by 4000/640 = 6.25 and 3000/480 = 6.25. Board size 0 keeps it as it
						// is.
						float fOutX;
						float fOutY;
						if(picWidth >= picHeight){
							//縦の場合の縦に対する比率
							fOutX = picWidth / 640.0f;
							fOutY = picHeight / 480.0f;
						}
						else{
							//横の場合の横に対する比率
							fOutX = picHeight / 640.0f;
							fOutY = picWidth / 480.0f;
						}
						Matrix mat2 = new Matrix();
						//拡大・縮小倍率設定
						mat2.postScale( fOutX , fOutY );
						Bitmap work3 = BitmapFactory.decodeFile(strBBWorkFile);
						work4 = Bitmap.createBitmap(work3, 0, 0, picWidthBB , picHeightBB , mat2, true);
					}
					else{
						work4 = BitmapFactory.decodeFile(strBBWorkFile);
					}
					picWidthBB = work4.getWidth();
					//黒板余白
					int iMargin = 5;
					picHeightBB = work4.getHeight();
					// 黒板貼り付け位置設定
					if(BBVersion.equals("2")){
						// Version 2 strips sit at the left edge: at the top for positions up to 6,
						// otherwise at the bottom.
						if(iBoardPosition <=6 ){
							//画像左上
							canvas.drawBitmap(work4, 0, gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
						}
						else{
							//画像左下
							canvas.drawBitmap(work4, 0,  picHeight - picHeightBB + gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
						}
					}
					else{
						// Other versions use the same 3x3 grid with a 5-pixel margin as
						// makeDisplayFile2.
						switch (iBoardPosition){
						case 1: {
							iOutX = iMargin;
							iOutY = iMargin;
							break;
						}
						case 2: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = iMargin;
							break;
						}
						case 3: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = iMargin;
							break;
						}
						case 4: {
							iOutX = iMargin;
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 5: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 6: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 7: {
							iOutX = iMargin;
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						case 8: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						case 9: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						}
						// After placement, the edited temp.bbx becomes the photo's .bbx file.
						canvas.drawBitmap(work4, iOutX, iOutY + gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
					}
					//黒板用一時ファイルを移動
					FileAccess.moveFile(strBBTempFile, pBBXmlFile);
				}
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				work.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
				os.close();

				// CALSモードの場合はＥＸＩＦをコピー
				if(pDataSystem.getCalsModeFlg()){
					// Re-encoding drops the source EXIF, so in CALS mode it is copied back from
					// the shot.
					EmbedInfo.copyExif(pSrcFilePath, pDestDispFilePath);
				}
			}
            else{
			    //画像加工の必要が無い場合はロードするだけ
				BitmapFactory.Options workOpt = new BitmapFactory.Options();
				workOpt.inSampleSize = 1;
				// Even without changes, the shot is decoded and re-encoded at quality 100 rather
				// than copied.
				work = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				work.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();

                // CALSモードの場合はＥＸＩＦをコピー
                if(pDataSystem.getCalsModeFlg()){
                    EmbedInfo.copyExif(pSrcFilePath, pDestDispFilePath);
                }
            }
		}catch(Exception e){
            LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), METHOD_NM, "画像加工処理 エラー:" + e.getMessage(), null, "1", pDataInfo, pDataSystem);
		    throw e;
		}
		finally{
			if(work2 != null){
				work2.recycle();
			}
			if(work != null){
				work.recycle();
			}
            // Work files are deleted on success and failure alike; temp.bbx has usually been moved
            // already.
            if(strBBWorkFile.equals("") == false){
                File lDraw = new File(strBBWorkFile);
                if(lDraw.exists()){
                    lDraw.delete();
                }
            }
            //黒板用コピー元処理
            if(strBBTempFile.equals("") == false){
                File lDraw = new File(strBBTempFile);
                if(lDraw.exists()){
                    lDraw.delete();
                }
            }
		}
	}

	/**
	 * MD5ファイル作成
	 * @param pDestMd5FilePath
	 * @param pSrcFilepath
	 * @return
	 * @throws Exception
	 */
	protected static String makeMd5File(String pDestMd5FilePath, String pSrcFilepath)throws Exception{
		String hashValue ;
		// Hashes the display file, encrypts the hash text with the static mCrypt and writes it as
		// UTF-8. Only the .md5 file's name is returned.
		hashValue = ComputeHash.ComputeFileHashMD5(pSrcFilepath);
		hashValue = mCrypt.EncryptString(hashValue);
		FileOutputStream outFile = new FileOutputStream(pDestMd5FilePath);
		OutputStreamWriter outWriter = new OutputStreamWriter(outFile, "UTF-8");
		try {
			outWriter.write(hashValue);
			outWriter.flush();
		} finally {
			// The writer is closed even when writing fails, which closes the underlying stream
			// too.
			outWriter.close();
		}
		return new File(pDestMd5FilePath).getName();
	}

	protected static void makeSendFile(String pSrcFilepath, String pDestSendFilePath)throws Exception{
		File tmpFile = new File(pDestSendFilePath);
		// Replaces any earlier send file with a freshly encrypted copy of the display image.
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		mCrypt.EncryptFile(pSrcFilepath,pDestSendFilePath);
	}

	/**
	 * 表示用コメント列作成
	 * @param pOutText
	 * @return
	 */
	protected static String readComment(DataBlackBoardOutputText pOutText){
		int iCnt = 0;
		boolean inputFlg = false;
		// tmpStr collects the output, inputTag the characters of the tag being read, and iCnt the
		// index of the next input item.
		StringBuilder tmpStr = new StringBuilder();
		StringBuilder inputTag = new StringBuilder();
		tmpStr.setLength(0);
		inputTag.setLength(0);
		//まず、テキストを一文字ずつ区切る。
		String[] spStr = pOutText.getDataValue().split("", 0);
		//１文字ずつ回す。
		for (String str : spStr) {

			// Splitting on the empty pattern gives the text one character at a time, and an empty
			// element adds nothing. A '#' opens a tag, and while a tag is open every character
			// joins it, '#' or not.
			if(!str.equals("#") && !inputFlg){
				//タグ以外の文字はそのまま追加
				tmpStr.append(str) ;
			}
			else{
				inputTag.append(str);
				// "##01" and "##02" take the next input item in order, and an empty item shows as
				// "____". "##99" becomes a newline. Any other 4-character tag, or one cut short at
				// the end of the text, is copied unchanged. For example, "A##01B" with item "x"
				// gives "AxB".
				if(inputTag.length() >= 4 ){
					inputFlg = false;
					if(inputTag.toString().equals("##01")){
						//テキスト内容
						String strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
						if (strItem.equals("")) {
							tmpStr.append("____");
						} else {
							tmpStr.append(strItem);
						}
						// Each ##01 or ##02 uses up the next input item, so the third tag in the
						// text takes item index 2.
						iCnt = iCnt + 1;
					}
					else if(inputTag.toString().equals("##02")){
						//テキスト内容
						String strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
						if (strItem.equals("")) {
							tmpStr.append("____");
						} else {
							tmpStr.append(strItem);
						}
						iCnt = iCnt + 1;
					}
					else if(inputTag.toString().equals("##99")){
						//改行
						tmpStr.append("\n") ;
					}
					else {
						tmpStr.append(inputTag.toString()) ;
					}
					inputTag.setLength(0);
				}
				else{
					// With fewer than four characters so far, the tag stays open for the next
					// character.
					inputFlg = true;
				}

			}
		}
		// 末尾に残った文字を追加
		tmpStr.append(inputTag.toString());
		return tmpStr.toString();
	}

	//表示更新処理
	@Override
	protected void dispDataRefresh(){
		// Full refresh. It rebuilds the lists from storage, replaces the adapter, applies the
		// display type, scrolls to the clicked row, marks the screen as updated and rewrites the
		// condition label. The restore result and both option dialogs call it.
		final String METHOD_NM = "dispDataRefresh";
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "再表示処理 開始", null, "0", mDataInfo, mDataSystem);


		initialize_firstTime();

		// Same preference key as KEY_DATA_DISP_TYPE.
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);

		// A new adapter gets fresh views for every row, so none of the old cached row views are
		// reused.
		mgrid_adapter = new ImageAdapter(this);
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1){
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		}else{
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();

		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}

		// Any refresh counts as a change, so leaving afterwards reports result status 4.
		mHasUpdated = true;

		TextView tvCondition = (TextView)findViewById(R.id.PictureSearchConditionsText);
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);

		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}

	/**
	 * Rebuilds only the display list, from the in-memory full list, using the first-row rule,
	 * group counts, status derivation and filters of initialize_firstTime. Nothing is read from
	 * storage, and the adapter is not notified here.
	 */
	private void listDataRefresh() {

		mDataImageDispList = new ArrayList<DataImage>();
		for (int i = 0; i <= mDataImageList.size() - 1; i++) {

			DataImage di = (DataImage) mDataImageList.get(i);

			//展開されていて無い親行データは対象外
			if( (di.getGSEQ_NO() == 1) || (di.getGSEQ_NO() == 0) ){
				DataImage dataDispImage = (DataImage)di.clone();

				if (di.getGROUP_KBN().equals("1")) {
					//親行データだったら
					int iPic = 0; //写真あり件数
					int iNon = 0; //未撮影件数
					int iNotSend = 0; //未送信件数
					int iSended = 0; //送信済み件数
					int iAll = 0; // グループ全体枚数

					for (int i2 = 0; i2 <= mDataImageList.size() - 1; i2++) {

						DataImage di2 = (DataImage) mDataImageList.get(i2);
						if ((di.getGROUP_ID().equals(di2.getGROUP_ID()))
								&& (di.getGROUP_NO() == di2.getGROUP_NO())) {
							//同じグループIDと連番だったら
							iAll = iAll + 1;
							//何枚撮影、送信になっているかチェックする
							if (di2.getSTATUS() == 0) {
								iNon = iNon + 1;
							} else if (di2.getSTATUS() == 1 || di2.getSTATUS() == 5) {
								iNotSend = iNotSend + 1;
								iPic = iPic + 1;
							} else if (di2.getSTATUS() == 2) {
								iSended = iSended + 1;
								iPic = iPic + 1;
							}
						}
					}
					int iStatus = 0;
					// Same status derivation as in initialize_firstTime: 0 with nothing shot, 3
					// when every row is sent, and 1 for a mix.
					if (iPic == 0) {
						//写っている写真がなかったら未撮影
						iStatus = 0;
					} else if (iAll == iSended) {
						//すべてが送信済みだったら送信済
						iStatus = 3;
					} else if (iPic == iSended) {
						//写っている全てが送信だったら送信中表示
						iStatus = 1;
					} else if (iNotSend > 0) {
						//0以上の未送信があったら送信中表示
						iStatus = 1;
					} else if (iAll == iSended + iNotSend) {
						//全部撮影されていたら撮影済み
						iStatus = 4;
					} else {
						//何かがおかしな時は未撮影
						iStatus = 0;
					}
					dataDispImage.setSTATUS(iStatus);
					dataDispImage.setGROUP_PIC_ALL(iAll);
					dataDispImage.setGROUP_PIC_CNT(iSended + iNotSend);
				}

				//ここで選択項目によって絞り込みを行う
				if (mDispCondition.equals("1")) {
					//未撮影のみ
					if (dataDispImage.getGROUP_KBN().equals("1")) {
						//グループで全撮影していなければ追加する
						if(dataDispImage.getGROUP_PIC_ALL() != dataDispImage.getGROUP_PIC_CNT()){
							mDataImageDispList.add(dataDispImage);
						}
					} else {
						//単独で写真がなければ
						if (dataDispImage.getSTATUS() == 0) {
							//リスト
							mDataImageDispList.add(dataDispImage);
						}
					}
				} else if (mDispCondition.equals("2")) {
					//写真名検索
					if (dataDispImage.getGROUP_KBN().equals("1")) {
						//グループの場合

						//グループ写真を表示するかどうかは、グループ名による
						if (dataDispImage.getGROUP_NM().indexOf(mInputEditTextWords) != -1) {
							//キーワード検索適合したら
							mDataImageDispList.add(dataDispImage);
						}
					} else {
						//名前によって検索
						if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1) {
							//キーワード検索適合したら
							mDataImageDispList.add(dataDispImage);
						}
					}
				} else {
					mDataImageDispList.add(dataDispImage);
				}
			}
		}
	}


	/**
	 * Creates a new EmbedInfo for each call and stores it in the static field. Its result is
	 * returned unchanged, and the caller treats anything other than 0 as failure.
	 */
	protected static int preventFalsification(String srcPath,String modelName, String appName, String imageName, String originalDate){
		mEmbedInfo = new EmbedInfo();
		return mEmbedInfo.pictureEmbedInfo(srcPath, modelName, appName, imageName, originalDate);
	}

	/**
     * 作業用ブラックボード処理
     * @param pDataImage 画像データ
     * @param pDataSystem システムデータ
     * @param pDataInfo 物件データ
     * @param pBLACKBOARD_XMLFILE ブラックボードXMLファイルパス
     * @param pPreferences プリファレンス
     * @param reShotFlg (false:新規作成 true:再作成)
     */
	public static void makeWorkBB(DataImage pDataImage,
			DataSystem pDataSystem, DataInfo pDataInfo, String pBLACKBOARD_XMLFILE,
			SharedPreferences pPreferences, boolean reShotFlg) {
			//ブラックボードマスタに設定された画像ファイル、ＸＭＬファイルを取得します
			String strBBMImgFilePath = "";
			String strBBMXmlFilePath = "";
			// Renders one photo's board into bb_work.jpg in the work folder before shooting. The
			// master entry with the record's board ID supplies the image and XML paths, and the
			// colour chooses G, W or B.
			String strBBId = pDataImage.getBLACKBOARD_ID();
			String strBBColor = pDataImage.getBLACKBOARD_COLOR();
			String strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
			DataBlackBoardManage datBBM;
			for (int i=0;i<pDataSystem.getListBlackBoardManage().size();i++) {
				datBBM =  pDataSystem.getListBlackBoardManage().get(i);
				if (datBBM.getBLACKBOARD_ID().equals(strBBId)) {
					if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
						strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
					} else {
						if (strBBColor.equals("0")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
						} else if (strBBColor.equals("1")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
						} else if (strBBColor.equals("2")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
						} else {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
						}
					}
					strBBMXmlFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
					break;
				}
			}

			String strBLACKBOARD_XMLFILE = "";
			boolean bNewFlg = false;
			boolean bDateNewFlg = false;

			DataBlackBoardXml lBBXml;
			DataBlackBoardOutputText bbOutText;
			Bitmap bitmapBB; 		// 処理用ビットマップ
			Bitmap canvasBitmap;	// 出力用ビットマップ
			Canvas canvasBB;		// テキスト描画用
			int picWidthBB;        // 出力画像の幅
			int picHeightBB;
			//写真編集画面以外
			if (!pDataSystem.getCalsModeFlg() && !pDataSystem.getPreEditModeFlg()&& !reShotFlg)
			{
				//ブラックボードマスタのＸＭＬをセットする
				strBLACKBOARD_XMLFILE = strBBMXmlFilePath;
			}
			else
			{
				//一時保存したブラックボードＸＭＬ
				strBLACKBOARD_XMLFILE = pBLACKBOARD_XMLFILE;
			}
			// Outside CALS, pre-edit and reshoot, the master XML is read and filled from defaults
			// but never written back, because only bDateNewFlg triggers a write and that path
			// leaves it false. Otherwise the temp copy passed in is used, and it is rewritten when
			// it has a date item.
			lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
			DataBlackBoardVersion bbVersion = (DataBlackBoardVersion) lBBXml.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();
	        //新フォーマット
		    float fBoardSize = pDataImage.getBLACKBOARD_SIZE();
			if (BBVersion.equals("2")) {
	            String strDataOutputValue = "";
				for (int i=0;i<lBBXml.getBlackBoardOutputText().size();i++) {
					bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
					String strDataValue = bbOutText.getDataValue();
					// Edit modes keep the values the user entered. The photo-name item is expanded
					// again through readComment when its comment has input tags.
					if ((pDataSystem.getCalsModeFlg() || pDataSystem.getPreEditModeFlg() || reShotFlg))
					{
						if (bbOutText.getInputTitle().equals("写真名称")) {
							//編集画面の場合
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							}
						} else {
							//その他の項目
							String strDataValueDefault = bbOutText.getDataValueDefault();
							if (strDataValueDefault.equals("##PICTURE_DATE")) {
								strDataValue = bbOutText.getDataValue();
								
								bDateNewFlg = true;
								String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
								((DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
							} else {
								strDataValue = bbOutText.getDataValue();
							}
						}
					} else {
						// Default path: each item is filled from its placeholder, with tags
						// replaced by "____" and the date set to today as "yyyy/MM/dd".
						String strDataValueDefault = bbOutText.getDataValueDefault();
						strDataValue = "";
						if (strDataValueDefault.equals("##PROJECT_NM")) {
							strDataValue = pDataInfo.getPROJECT_NM();
						} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
							strDataValue = pDataInfo.getPROJECT_ADDRESS();
						} else if (strDataValueDefault.equals("##USERNAME")) { //ユーザ名 → 弊社担当者
							if (pDataInfo.getCONTRACTOR_USERNAME().equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}
						} else if (strDataValueDefault.equals("##SYOZOKU_NM")) { //所属名 → 支店名
							strDataValue = pDataSystem.getSyozokuNm_Default();
						} else if (strDataValueDefault.equals("##PICTURE_NM")) {
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT();
									}
								}
							}
						} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
							Date today = new Date();
							SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
							strDataValue = f.format(today);
						} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
							if (pDataImage.getINFO_COMMENT().equals("")) {
								strDataValue = pDataImage.getCOMMENT();
							} else {
								strDataValue = pDataImage.getINFO_COMMENT();
							}
						} else if (strDataValueDefault.equals("##PROJECT_NO")) {
							if (pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
								strDataValue = pDataInfo.getPROJECT_NO();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
							}
						} else if (strDataValueDefault.equals("##DISP_NAME")) {
							strDataValue = pDataInfo.getDISP_NAME();
						} else if (strDataValueDefault.equals("##USERNAME_ORG")) { //ユーザ名 → 弊社担当者
							strDataValue = pDataSystem.getUserName_Default();
						} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
							strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
						} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
							strDataValue = pDataInfo.getBUILDER_NAME();
							if (strDataValue.equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							}
						} 
						String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
						((DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
					}
					if (strDataOutputValue.equals("")) {
						strDataOutputValue = strDataOutputValue + strDataValue;
					} else {
						strDataOutputValue = strDataOutputValue + " " + strDataValue;
					}
				}
		    	// トリミングした写真の幅
				String prefPicSize = pPreferences.getString("camera_pref_picturesize", "640x480");
				int index = prefPicSize.indexOf('x');
				picWidthBB = Integer.parseInt(prefPicSize.substring(0, index));
				int iFontSizeTop = 10;
			    int picHeightTop = 20;
			    float fOutTextX = 2;
			    float fOutTextY = 0;
			    // Strip height and baseline by board size: up to 1 gives height 20, baseline 15
			    // and font 15; 1.5 gives 30, 22 and 24; 2 gives 40, 28 and 30. Other sizes give
			    // height 20, font 10 and baseline 0.
			    if (fBoardSize <= 1) {
			    	iFontSizeTop = 15;
			    	picHeightTop = 20;
			    	fOutTextY = 15;
			    } else if (fBoardSize == (float)1.5) {
			    	iFontSizeTop = 24;
			    	picHeightTop = 30;
			    	fOutTextY = (float)22;
			    } else if (fBoardSize == (float)2) {
			    	iFontSizeTop = 30;
			    	picHeightTop = 40;
			    	fOutTextY = (float)28;
			    }
	 	    	// The strip bitmap is filled with the background colour and one line of text.
	 	    	canvasBitmap = Bitmap.createBitmap(picWidthBB, picHeightTop, Bitmap.Config.ARGB_8888);
		    	canvasBB = new Canvas(canvasBitmap);

		    	BitmapFactory.Options options = new BitmapFactory.Options();
				// Option : 1/N
				options.inSampleSize = 1;

		    	//フォントサイズを設定する
				Paint textPaintTop = new Paint();
				int iTextColorTop = 0;
				int iTextbackColorTop = 0;
				// Same colours as the strip in makeDisplayFile2: green with white text for "0" and
				// unknown values, white with black text for "1", and black with white text for
				// "2".
				if (strBBColor.equals("0")) { //緑
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = Color.argb(255, 2, 116, 65);
				} else if (strBBColor.equals("1")) { //白
					iTextColorTop = 0xFF000000;
					iTextbackColorTop = 0xFFFFFFFF;
				} else if (strBBColor.equals("2")) { //黒
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = 0xFF000000;
				} else {
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = Color.argb(255, 2, 116, 65);
				}
				textPaintTop.setColor(iTextColorTop);
		    	textPaintTop.setAntiAlias(true);//文字のアンチエイリアス
				textPaintTop.setTextSize(iFontSizeTop);
				Paint textbackPaint = new Paint();
				textbackPaint.setColor(iTextbackColorTop);
				canvasBB.drawRect(0,0,picWidthBB,picHeightTop,textbackPaint);
				canvasBB.drawText(strDataOutputValue, fOutTextX, fOutTextY, textPaintTop);
				if (bNewFlg || bDateNewFlg) { //ユーザデフォルトを反映時（もしくは撮影日項目が保存された場合）
					//一時保存ファイルに出力
					PictureDispActivity.writeOutXml(lBBXml, strBLACKBOARD_XMLFILE);
				}
			} else {
				String strBBImgFilePath = strBBMImgFilePath;
				BitmapFactory.Options options_bb = new BitmapFactory.Options();
				// Image mode: the board picture is copied onto a canvas of its natural size, and
				// the item text is drawn over it.
				options_bb.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strBBImgFilePath, options_bb);
				picWidthBB = options_bb.outWidth;
		    	picHeightBB = options_bb.outHeight;

		    	//ブラックボードマスタから取得したブラックボードがＢＰＭの場合テンプレートの値をセット
		    	Bitmap canvasBitmapBB = Bitmap.createBitmap(picWidthBB, picHeightBB, Bitmap.Config.ARGB_8888);
		    	canvasBB = new Canvas(canvasBitmapBB);

		    	BitmapFactory.Options options_read = new BitmapFactory.Options();
				// Option : 1/N
		    	options_read.inSampleSize = 1;
				bitmapBB = BitmapFactory.decodeFile(strBBImgFilePath, options_read);
				canvasBB.drawBitmap(bitmapBB, 0, 0, new Paint());

				int iTextColor = 0;
				if (strBBColor.equals("0")) { //緑
					iTextColor = Color.WHITE;
				} else if (strBBColor.equals("1")) { //白
					iTextColor = 0xFF000000;
				} else if (strBBColor.equals("2")) { //黒
					iTextColor = Color.WHITE;
				} else {
					iTextColor = Color.WHITE;
				}
				Paint textPaintBB = new Paint();
				textPaintBB.setColor(iTextColor);
				textPaintBB.setAntiAlias(true);//文字のアンチエイリアス

				//フォントサイズを設定する
				for (int i=0;i<lBBXml.getBlackBoardOutputText().size();i++) {
					bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
					String strDataValue = bbOutText.getDataValue();
					if ((pDataSystem.getCalsModeFlg() || pDataSystem.getPreEditModeFlg() || reShotFlg))
					{
						// In image mode, the tag expansion applies to the "その他" item.
						if (bbOutText.getInputTitle().equals("その他")) {
							//編集画面の場合
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							}
						} else {
							//その他の項目
							boolean pShootFlg = true;
							
							if (pShootFlg) {
								String strDataValueDefault = bbOutText.getDataValueDefault();
								if (strDataValueDefault.equals("##PICTURE_DATE")) {
									strDataValue = bbOutText.getDataValue();

									String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
									((DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
								} else {
									strDataValue = bbOutText.getDataValue();
								}
							}
						}
					} else {
						String strDataValueDefault = bbOutText.getDataValueDefault();
						strDataValue = "";
						if (strDataValueDefault.equals("##PROJECT_NM")) {
							strDataValue = pDataInfo.getPROJECT_NM();
						} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
							strDataValue = pDataInfo.getPROJECT_ADDRESS();
						} else if (strDataValueDefault.equals("##USERNAME")) { //ユーザ名 → 弊社担当者
							if (pDataInfo.getCONTRACTOR_USERNAME().equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}
						} else if (strDataValueDefault.equals("##SYOZOKU_NM")) { //所属名 → 支店名
							strDataValue = pDataSystem.getSyozokuNm_Default();
						} else if (strDataValueDefault.equals("##PICTURE_NM")) {
							// Unlike the strip mode, a synchronized photo with an empty comment
							// gets an empty name here.
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().equals("")) {
									strDataValue = "";
								} else {
									if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT();
									}
								}
							}
						} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
							Date today = new Date();
							SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
							strDataValue = f.format(today);
						} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
							if (pDataImage.getINFO_COMMENT().equals("")) {
								strDataValue = pDataImage.getCOMMENT();
							} else {
								strDataValue = pDataImage.getINFO_COMMENT();
							}
						} else if (strDataValueDefault.equals("##PROJECT_NO")) {
							if (pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
								strDataValue = pDataInfo.getPROJECT_NO();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
							}
						} else if (strDataValueDefault.equals("##DISP_NAME")) {
							strDataValue = pDataInfo.getDISP_NAME();
						} else if (strDataValueDefault.equals("##USERNAME_ORG")) { //ユーザ名 → 弊社担当者
							strDataValue = pDataSystem.getUserName_Default();
						} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
							strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
						} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
							strDataValue = pDataInfo.getBUILDER_NAME();
							if (strDataValue.equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							}
						}  
						String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
						((DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
					}
					int iFontSize = Integer.parseInt(bbOutText.getFontSize());
					int iFontSizeMin = Integer.parseInt(bbOutText.getFontSizeMin());
					int iLineMaxWidth = Integer.parseInt(bbOutText.getLineMaxWidth());
					int iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
					int iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
					String strTextAlign = bbOutText.getTextAlign();
					int iFontSizeBiko = 0;
					double dBikoYritu = 0;
					if (strBBTextSize.equals("0")) { //標準
						iFontSizeBiko = iFontSize;
						dBikoYritu = 1;
					} else if (strBBTextSize.equals("1")) { //大
						iFontSizeBiko = (int)(iFontSize * 1.5);
						dBikoYritu = 1.5;
					} else if (strBBTextSize.equals("2")) { //特大
						iFontSizeBiko = iFontSize * 2;
						dBikoYritu = 2;
					} else {
						iFontSizeBiko = iFontSize;
						dBikoYritu = 1;
					}
					if (!strDataValue.equals("")) { //項目値が空以外
						if (bbOutText.getOutputFlg().equals("1")) { //出力ありの場合
							// Every char type starts from the item's own font size; type 4
							// switches to the text-size-scaled font below.
							textPaintBB.setTextSize(iFontSize);
							if (bbOutText.getCharType().equals("1")) { //テキストタイプ
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									while (textPaintBB.measureText(strDataValue) > iLineMaxWidth) {
										textPaintBB.setTextSize(textPaintBB.getTextSize()-1);
										if (textPaintBB.getTextSize() < iFontSizeMin) {
											break;
										}
									}
									if (textPaintBB.getTextSize() < iFontSizeMin) {
										//文字数を変更せず2行表示の場合
										//左詰め
										//センター
										//右詰め
										textPaintBB.setTextSize(iFontSizeMin);
										String strDataOneLine = "";
										String strDataTwoLine = "";
										for (int iTextCnt=0;iTextCnt<strDataValue.length();iTextCnt++) {
											if (textPaintBB.measureText(strDataOneLine + strDataValue.substring(iTextCnt, iTextCnt+1)) > iLineMaxWidth) {
												strDataTwoLine = strDataValue.substring(iTextCnt);
												break;
											} else {
												strDataOneLine = strDataOneLine + strDataValue.substring(iTextCnt, iTextCnt+1);
											}
										}
										//1行目
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataOneLine, iOutPositionX, iOutPositionY-5, textPaintBB);
										//2行目
										iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
										iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataTwoLine, iOutPositionX, iOutPositionY+5, textPaintBB);
									} else {
										//文字数を調整して1行表示の場合
										//左詰め
										//センター
										//右詰め
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
									}
								}
							} else if (bbOutText.getCharType().equals("2")) { //テキストの自動調整
								textPaintBB.setTextSize(iFontSize);
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									//文字数に合わせて自動調整
									//左詰め
									//センター
									//右詰め
									textPaintBB.setTextSize(iFontSizeMin);
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}
							} else if (bbOutText.getCharType().equals("3")) { //文字数自動調整
								textPaintBB.setTextSize(iFontSize);
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									//文字数に合わせて自動調整
									//左詰め
									//センター
									//右詰め
									textPaintBB.setTextSize(iFontSizeMin);
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}
							} else if (bbOutText.getCharType().equals("4")) { //複数行文章
								Paint textPaintBase = new Paint();
								textPaintBase.setColor(iTextColor);
								textPaintBase.setAntiAlias(true);//文字のアンチエイリアス
								
								textPaintBB.setTextSize(iFontSizeBiko);
								textPaintBase.setTextSize(iFontSize);
								
								String[] strDataValues = strDataValue.split("\n");
								boolean limitFlg = true;
								int iMaxHeight = 188; //複数行文章の出力上限の高さ
								//下に次の項目がある場合はそこまでがリミット
								int nextY = 0;
								for (int i2=0;i2<lBBXml.getBlackBoardOutputText().size();i2++) {
									DataBlackBoardOutputText bbOutTextY = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i2);
									boolean ngFlg = false;
									if (strBBId.equals("00000018")) {
										if (bbOutTextY.getInputTitle().equals("日付")) {
											ngFlg = true;
										}
									}
									if (!ngFlg) {
										if (iOutPositionY < Integer.parseInt(bbOutTextY.getOutPositionY())) {
											if (nextY == 0) {
												nextY = Integer.parseInt(bbOutTextY.getOutPositionY());
											} else {
												if (nextY > Integer.parseInt(bbOutTextY.getOutPositionY())) {
													nextY =  Integer.parseInt(bbOutTextY.getOutPositionY());
												}
											}
										}
									}
								}
								List<String[]> drawlist = null;
								// Same fit loop as makeDisplayFile2. Lines are laid out against
								// the height available above the next item, and on overflow the
								// text size steps down through pDataImage until the lines fit or
								// the size reaches "0".
								while (limitFlg) {
									drawlist = new ArrayList<String[]>();
									List<String> outlist = new ArrayList<String>();
									int fontHeight = ((int)(textPaintBB.getFontMetrics().descent - textPaintBB.getFontMetrics().ascent)+1);
									int iGyoCnt = 0;
									int totalY = 0;
									int limitY = 0;
									if (nextY == 0) {
										limitY = iMaxHeight - (iOutPositionY-10);
									} else {
										limitY = nextY - 8 - (iOutPositionY-10);
									}
									for (int iDataCnt=0;iDataCnt<strDataValues.length;iDataCnt++) {
										if (strDataValues[iDataCnt].equals("")) {
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if (limitY - totalY < 0) {
												break;
											}
										} else {
											if (textPaintBB.measureText(strDataValues[iDataCnt]) > iLineMaxWidth) {
												String strDataOneLine = "";
												for (int iTextCnt=0;iTextCnt<strDataValues[iDataCnt].length();iTextCnt++) {
													if (textPaintBB.measureText(strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1)) > iLineMaxWidth) {
														int iOutPositionX_one = iOutPositionX;
														if (strTextAlign.equals("2")) {
															//右詰めの場合
															int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
															iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
														} else if (strTextAlign.equals("3")) {
															//センター寄せの場合
															int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
															iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
														}
														int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
														iGyoCnt++;
														totalY = totalY + fontHeight;
														if (limitY - totalY < 0) {
															//指定した最大解像度を超えた場合は終了
															break;
														}
														String[] strs = {strDataOneLine,String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
														drawlist.add(strs);
														strDataOneLine = strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1);
													} else {
														strDataOneLine = strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1);
													}
												}
												if (limitY - totalY < 0) {
													//指定した最大解像度を超えた場合は終了
													break;
												}
												if (strDataOneLine.equals("")) {
													//最後の行がなし
												} else {
													int iOutPositionX_one = iOutPositionX;
													if (strTextAlign.equals("2")) {
														//右詰めの場合
														int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
														iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
													} else if (strTextAlign.equals("3")) {
														//センター寄せの場合
														int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
														iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
													}
													int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
													iGyoCnt++;
													totalY = totalY + fontHeight;
													if (limitY - totalY < 0) {
														//指定した最大解像度を超えた場合は終了
														break;
													}
													String[] strs = {strDataOneLine,String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
													drawlist.add(strs);
												}
											} else {
												int iOutPositionX_one = iOutPositionX;
												if (strTextAlign.equals("2")) {
													//右詰めの場合
													int iMeasureTextLength = (int)textPaintBB.measureText(strDataValues[iDataCnt]);
													iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
												} else if (strTextAlign.equals("3")) {
													//センター寄せの場合
													int iMeasureTextLength = (int)textPaintBB.measureText(strDataValues[iDataCnt]);
													iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
												}
												int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
												iGyoCnt++;
												totalY = totalY + fontHeight;
												if (limitY - totalY < 0) {
													//指定した最大解像度を超えた場合は終了
													break;
												}
												String[] strs = {strDataValues[iDataCnt],String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
												drawlist.add(strs);
											}
										}
									}
									if (limitY - totalY < 0) {
										//指定した最大解像度を超えた場合
										if (strBBTextSize.equals("2")) {
											pDataImage.setBLACKBOARD_TEXTSIZE("1");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = (int)(iFontSize * 1.5);
											dBikoYritu = 1.5;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										} else if (strBBTextSize.equals("1")) {
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										} else if (strBBTextSize.equals("0")) {
											limitFlg = false;
										} else {
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										}
									} else {
										limitFlg = false;
									}
								}
								//黒板作成
								for (String[] str : drawlist) {
									canvasBB.drawText(str[0], Integer.parseInt(str[1]), Integer.parseInt(str[2]), textPaintBB);
								}
							}
						}
					}
				}

				//加工後の画像に変換するために張り付けたブラックボードの画像を一時保存
				StringBuilder strBBWorkOrgFile = new StringBuilder();
				// The unscaled board is saved to bb_workOrg.jpg and decoded again for scaling.
				// Cancelled shots and the save thread delete it.
				strBBWorkOrgFile.append(pDataSystem.getPictureWorkPath()).append("bb_workOrg.jpg");
				OutputStream osOrgBB = null;
				try {
					osOrgBB = new FileOutputStream(strBBWorkOrgFile.toString());
					canvasBitmapBB.compress(Bitmap.CompressFormat.JPEG, 100, osOrgBB);
					osOrgBB.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (osOrgBB != null) {
						try {
							osOrgBB.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// ブラックボードの拡大・縮小
				if (fBoardSize != 0) {
					float fOutX = fBoardSize;
					float fOutY = fBoardSize;
					// 画像の回転・反転・拡大・縮小を比率を指定して行う場合
					Matrix mtxBBScale = new Matrix();

			    	// 画像の幅、高さ、ブラックボード幅の高さをスケーリングする
					mtxBBScale.postScale(fOutX, fOutY);

					bitmapBB = Bitmap.createBitmap(
						BitmapFactory.decodeFile(strBBWorkOrgFile.toString(), options_read),
						0,
						0,
						picWidthBB,
						picHeightBB,
						mtxBBScale,
						true);
				} else {
					bitmapBB = BitmapFactory.decodeFile(strBBWorkOrgFile.toString(), options_read);
				}

				picWidthBB = bitmapBB.getWidth();
				picHeightBB = bitmapBB.getHeight();
				// Copies the scaled board into the bitmap that is written below.
				canvasBitmap = Bitmap.createBitmap(picWidthBB, picHeightBB, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(canvasBitmap);
				canvas.drawBitmap(bitmapBB, 0,  0, new Paint(Paint.ANTI_ALIAS_FLAG));
			}

			//加工後の画像に変換するために張り付けたブラックボードの画像を一時保存
			StringBuilder strBBWorkFile = new StringBuilder();
			// Both modes finish by saving the board to bb_work.jpg at JPEG quality 100.
			// startCamera passes that file to the camera, and makeDisplayFile2_CALS places it on
			// the photo. Write errors are only printed.
			strBBWorkFile.append(pDataSystem.getPictureWorkPath()).append("bb_work.jpg");
			OutputStream osBB = null;
			try {
				osBB = new FileOutputStream(strBBWorkFile.toString());
				canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, osBB);
				osBB.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (osBB != null) {
					try {
						osBB.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * <pre>
	 * 黒板情報変更ダイアログクラス
	 * </pre>
	*/
    public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener{
    	/** OKボタン */
    	private Button mBtnOk;
    	/** キャンセルボタン */
    	private Button mBtnCancel;
    	/** 黒板種別選択スピナー */
    	private Spinner mSpinnerType;
    	/** 表示位置選択スピナー */
    	private Spinner mSpinnerPosition;
    	/** 大きさ選択スピナー */
		private Spinner mSpinnerSize;
		/** 文字サイズ選択スピナー */
		private Spinner mSpinnerTextSize;
		/** 黒板色選択スピナー */
		private Spinner mSpinnerBBColor;
		/** 表示大きさリスト */
		ArrayList<String> mListSize;
		/** 表示大きさリスト値 */
		ArrayList<Float> mListSizeValue;
		/** 黒板色リスト */
		ArrayList<String> mListBBColor;
		/** 黒板色リスト値 */
		ArrayList<String> mListBBColorValue;
		/** 初期化フラグ */
		private boolean bInitFlg;
		/** 文字サイズリスト */
		ArrayList<String> mListTextSize;
		/** 文字サイズリスト値 */
		ArrayList<String> mListTextSizeValue;
		/** 黒板xmlデータクラスへ */
		DataBlackBoardXml mRetXmlData;
		/** 白/黒背景画像を持つ黒板の有無フラグ */
		private boolean mBBColor = false;

	    /** コンストラクタ
	     * @param context 親コンテキスト
	    */
		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 開始",
					null, "0", mDataInfo, mDataSystem);

			// bInitFlg stops the type spinner's listener from reloading rows while the selections
			// below are set. It is cleared at the end of onCreate.
			bInitFlg = true;
			// Starts false, so closing the dialog in any way other than OK opens no camera.
			mOkFlg = false;

			LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_blackboard_input_dlg, null);

			// The dialog switches the activity to landscape; the dismiss listener in startCamera
			// restores portrait.
			setContentView(dialogLayout);

			//画面回転を横にする
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			//確認ボタン
			mBtnOk = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
			mBtnOk.setOnClickListener(this);
			//キャンセルボタン
			mBtnCancel = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			//黒板種別
			mSpinnerType = (Spinner)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
			// The adapter receives the project's colour code before its data.
			BlackBoardTypeAdapter Adapter = new BlackBoardTypeAdapter(mContext);
			//黒板管理データリスト
			ArrayList<DataBlackBoardManage> wBlackBoardManage= new ArrayList<DataBlackBoardManage>();
			//データ格納
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			// Index 0 of the type list is a "なし" entry with ID "0", so spinner index i+1 stands
			// for master entry i.
			bbmWork.setBLACKBOARD_ID("0");
			bbmWork.setBLACKBOARD_IMG_G("");
			bbmWork.setBLACKBOARD_IMG_W("");
			bbmWork.setBLACKBOARD_IMG_B("");
			bbmWork.setBLACKBOARD_NM("なし");
			bbmWork.setBLACKBOARD_XML("");
			wBlackBoardManage.add(bbmWork);

			// Becomes true once any master board has a white or black image; only then are colours
			// 1 and 2 offered.
			mBBColor = false;

			//なし以外を設定
			for (int i=0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
				//作成データ管理
				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				//ID
				bbmWork1.setBLACKBOARD_ID(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
				//緑背景
				bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
				//白背景
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")){
					bbmWork1.setBLACKBOARD_IMG_W("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
					//白データが空でないとき
					mBBColor = true;
				}
				//黒背景
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals("")){
					bbmWork1.setBLACKBOARD_IMG_B("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
					//黒データが空でないとき
					mBBColor = true;
				}
				//名前
				bbmWork1.setBLACKBOARD_NM(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
				//黒板XML
				bbmWork1.setBLACKBOARD_XML(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());
				wBlackBoardManage.add(bbmWork1);
			}

			//黒板の色を伝える
			Adapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
			Adapter.setData(wBlackBoardManage);
			// The spinner starts unfocusable; the listener below depends on this.
			mSpinnerType.setFocusable(false);
			mSpinnerType.setAdapter(Adapter);

			mSpinnerType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(
						AdapterView<?> spinner,
						View view,
						int position,
						long id
					)
				{
					// The first callback after setup only makes the spinner focusable, because
					// onCreate has already loaded the rows. Later selections reload the input rows
					// for the chosen board.
					if (!bInitFlg) {
						Spinner list = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
						if (!list.isFocusable()) {
							list.setFocusable(true);
						} else {
							LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onItemSelected",
									"黒板情報入力ダイアログ 黒板タイプ変更", null, "0", mDataInfo, mDataSystem);
							dispBlackBoardEditData(position);
						}
					}
				}

		        public void onNothingSelected(AdapterView<?> spinner) {
		        }
			});

			//表示位置
			mSpinnerPosition = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
			BlackBoardPositionAdapter adapterPosition = new BlackBoardPositionAdapter(mContext);
			mSpinnerPosition.setAdapter(adapterPosition);

			/**
			 * 黒板の大きさ
			 */
			mListSize = new ArrayList<String>();
			mListSize.clear();
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));
			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			// Size values in the same order as the labels: index 0 is 0.7, 1 is 1.0, 2 is 1.5 and
			// 3 is 2.0.
			mListSizeValue.add(0.7f);
			mListSizeValue.add(1.0f);
			mListSizeValue.add(1.5f);
			mListSizeValue.add(2.0f);
			mSpinnerSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardSize);
			ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListSize);
			adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSize.setAdapter(adapterSize);

			/**
			 * 黒板の色
			 */
			mListBBColor= new ArrayList<String>();
			mListBBColor.clear();
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
			//黒板リストの中で白／黒データが存在する場合のみ色を切り替えれるようにする
			if(mBBColor){
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
			}
			mListBBColorValue= new ArrayList<String>();
			mListBBColorValue.clear();
			// Colour values in the same order as the labels: "0" always, and "1" and "2" only when
			// such images exist.
			mListBBColorValue.add("0");
			if(mBBColor){
				mListBBColorValue.add("1");
				mListBBColorValue.add("2");
			}
			mSpinnerBBColor =  (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardColor);
			ArrayAdapter<String> adapterBBColor = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListBBColor);
			adapterBBColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerBBColor.setAdapter(adapterBBColor);

			/**
			 * 黒板の文字サイズ
			 */
			mListTextSize = new ArrayList<String>();
			mListTextSize.clear();
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_1));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_2));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_3));
			mListTextSizeValue= new ArrayList<String>();
			mListTextSizeValue.clear();
			// Text size values "0", "1" and "2", in the same order as the labels.
			mListTextSizeValue.add("0");
			mListTextSizeValue.add("1");
			mListTextSizeValue.add("2");
			mSpinnerTextSize =  (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
			ArrayAdapter<String> adapterTextSize = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListTextSize);
			adapterTextSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTextSize.setAdapter(adapterTextSize);

			// 黒板表示する場合
			if (mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")) {
				// When the project shows a blackboard, the spinners start at its settings.
				// Otherwise they keep their first entries and the input rows stay hidden.
				int iPosition = 0;

				//------ログアクセス-----
				mLogItemList = new ArrayList<LogItem>();
				//---------------------

				for (int i=0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
					//黒板データ
					DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(i);

					//選択データを取得
					if (mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())) {
						mSpinnerType.setSelection(i+1); // 「なし」を考慮して+1とする
						iPosition = i + 1;
					}
				}
				mLogItem = new LogItem("黒板タイプ");
				mLogItem.setItemVal(String.valueOf(iPosition));
				mLogItemList.add(mLogItem);
				// 表示位置
				mLogItem = new LogItem("表示位置");
				if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
					// Position 0 selects index 6, which the OK handler turns into position 7, the
					// same default that processCameraPicture uses.
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				} else {
					mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);
				//表示サイズ
				mLogItem = new LogItem("表示サイズ");
				// Index 1 (1.0) is the fallback when the project size matches no listed value
				// exactly.
				mSpinnerSize.setSelection(1); //とりあえずデフォルト100%選択
				for (int i=0; i< mListSizeValue.size(); i++) {
					float fWork = mListSizeValue.get(i);
					if (fWork == mDataInfo.getBLACKBOARD_SIZE()) {
						//選択
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				//黒板カラー
				mSpinnerBBColor.setSelection(0); //とりあえず先頭選択
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				//白／黒のデータが存在するとき
				if(mBBColor){
					for (int i=0; i< mListBBColorValue.size(); i++) {
						String strWork = mListBBColorValue.get(i);
						if (strWork.equals(mDataInfo.getBLACKBOARD_COLOR())) {
							//選択
							mSpinnerBBColor.setSelection(i);
							mLogItem.setItemVal(String.valueOf(i));
							break;
						}
					}
				}
				mLogItemList.add(mLogItem);
				//文字サイズ
				mSpinnerTextSize.setSelection(0); //とりあえず先頭選択
				mLogItem = new LogItem("文字サイズ");
				mLogItem.setItemVal(String.valueOf(0));
				for (int i=0; i< mListTextSizeValue.size(); i++) {
					String strWork = mListTextSizeValue.get(i);
					if (strWork.equals(mDataInfo.getBLACKBOARD_TEXTSIZE())) {
						//選択
						mSpinnerTextSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				//ログだし
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
						"黒板情報入力ダイアログ 黒板初期値:",
						mLogItemList, "0", mDataInfo, mDataSystem);

				//黒板編集データを表示
				dispBlackBoardEditData(iPosition);

			} //if display blackboard onView
			bInitFlg = false;
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}


        @Override
        public void onClick(View pView) {
            // Cancel only closes the dialog, and mOkFlg stays false.
            if ( pView == mBtnCancel ) {
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                        "黒板情報入力ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
                dismiss();
            } else if ( pView == mBtnOk ) {
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                        "黒板情報入力ダイアログ 確定ボタン 押下", null, "0", mDataInfo, mDataSystem);
                // itemCheck always returns true, so OK always applies the choices.
                if ( itemCheck() ) {
                    mOkFlg = true;

                    // 対象画像データを複製
                    DataImage dataimageC = (DataImage) mDataImageDispList.get(mSelectPosition).clone();
                    // 設定値を保存
                    //　黒板種別を取得
                    int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
                    int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
                    int selectIdxBoardSize = mSpinnerSize.getSelectedItemPosition();
                    int selectIdxBoardColor = mSpinnerBBColor.getSelectedItemPosition();
                    int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();

                    if (selectIdxBoardType != 0) {//黒板無し以外の選択時
                        mBoardType = selectIdxBoardType;
                        //　黒板種別を取得 XML情報設定
                        //　黒板を表示する場合
                        mBoardPosition = selectIdxBoardPosition + 1;
                        // Spinner indexes are mapped through the value lists, and the position
                        // becomes 1-based.
                        mBoardSize = (float) mListSizeValue.get(selectIdxBoardSize);
                        mBoardColor = mListBBColorValue.get(selectIdxBoardColor);
                        mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);

                        // Subtracting one from the type index skips the "なし" entry.
                        DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(mBoardType - 1);
                        mBBDispFlg = "1"; // 黒板表示フラグ
                        mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID(); // 黒板ID

                        mLogItemList = new ArrayList<LogItem>();
                        mLogItem = new LogItem("黒板タイプ");
                        mLogItem.setItemVal(mBLACKBOARD_ID);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("表示位置");
                        mLogItem.setItemVal(String.valueOf(mBoardPosition));
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("表示サイズ");
                        mLogItem.setItemVal(String.valueOf(mBoardSize));
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("黒板カラー");
                        mLogItem.setItemVal(mBoardColor);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("文字サイズ");
                        mLogItem.setItemVal(mBoardTextSize);
                        mLogItemList.add(mLogItem);
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板設定値:", mLogItemList, "0", mDataInfo, mDataSystem);

                        // 黒板定義ファイル（bbx）をSettingから作業フォルダにコピーする
                        StringBuilder bbXmlPath_Filename = new StringBuilder();
                        bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp")
                                .append(".bbx");
                        // The master XML is copied to temp.bbx in the work folder and edited
                        // there. makeWorkBB and makeDisplayFile2_CALS read this copy, and the save
                        // moves it to the photo's .bbx name.
                        mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString(); // 黒板定義ファイルのフルパス
                        String strSettingXml = new StringBuilder(String.valueOf(mDataSystem.getBLACKBOARDPATH())).append(datBBM.getBLACKBOARD_XML()).toString();
                        mLogItemList = new ArrayList<LogItem>();
                        mLogItem = new LogItem("コピー元");
                        mLogItem.setItemVal(strSettingXml);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("コピー先");
                        mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
                        mLogItemList.add(mLogItem);
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:", mLogItemList, "0", mDataInfo, mDataSystem);
                        // A failed copy is logged at level "1" and the dialog closes without
                        // opening the camera.
                        try {
                            FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogAccess.outputLogThread(
                                    LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                    "黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                            mOkFlg = false;
                            this.dismiss();
                            return;
                        }
                        // 画像データに値を設定する
                        dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg); // 黒板表示フラグ
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID); // 黒板ID
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE); // 黒板定義ファイル
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition); // 表示位置
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize); // 表示サイズ
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor); // 黒板カラー
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize); // 文字サイズ

                        //黒板定義ファイルの編集と保存
                        //黒板定義ファイルを読み込む
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE, null, "0", mDataInfo, mDataSystem);
                        // Reads back the copy made just above.
                        mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);

                        //黒板定義ファイルから使用するコメントタグの取得【タグの順番保持用】
                        DataBlackBoardOutputText lOneOutputText = null;
                        LinkedList<Object> xmlOutputText = (LinkedList<Object>) mBBXml.getBlackBoardOutputText();
                        mLogItemList = new ArrayList<LogItem>();
                        for (int i = 0; i < xmlOutputText.size(); i++) {
                            lOneOutputText = (DataBlackBoardOutputText) xmlOutputText.get(i);

                            if (lOneOutputText.getOutputFlg().equals("1")) { //要素別の出力フラグ(0出力しない/1出力)
                                //編集xmlの1つ分の要素draw状態が表示かを確認する
                                LinearLayout lLLInputTarget = null;//対象の要素の入力欄（LinearLayout）
                                LinearLayout lLLInputAddTarget = null;//対象の要素の追加入力欄（LinearLayout）
                                EditText lETInputTarget = null;//対象の要素の値取得EditText

                                // TextNo "1" to "10" selects one of ten fixed input rows. Any
                                // other number has no row and keeps its XML value.
                                if (lOneOutputText.getTextNo().equals("1")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input01);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView01);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
                                } else if (lOneOutputText.getTextNo().equals("2")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input02);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView02);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
                                } else if (lOneOutputText.getTextNo().equals("3")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input03);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView03);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
                                } else if (lOneOutputText.getTextNo().equals("4")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input04);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView04);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
                                } else if (lOneOutputText.getTextNo().equals("5")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input05);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView05);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
                                } else if (lOneOutputText.getTextNo().equals("6")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input06);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView06);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
                                } else if (lOneOutputText.getTextNo().equals("7")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input07);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView07);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
                                } else if (lOneOutputText.getTextNo().equals("8")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input08);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView08);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
                                } else if (lOneOutputText.getTextNo().equals("9")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input09);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView09);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
                                } else if (lOneOutputText.getTextNo().equals("10")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input10);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView10);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
                                }

                                // Only visible rows are read. When the extra input area is
                                // showing, PictureDispActivity.saveCommentBB builds the value from
                                // it; otherwise the plain text field is used. The value is escaped
                                // before it goes into the XML.
                                if (lLLInputTarget != null && lLLInputTarget.getVisibility() == View.VISIBLE) {
                                    if (lLLInputAddTarget.getVisibility() == View.VISIBLE) { //追加入力欄が表示されている
                                        //編集xmlの1つ分の要素の値の編集
                                        String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget, lETInputTarget, lOneOutputText);
                                        String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
                                        lOneOutputText.setDataValue(strDataValueOut); // XMLのデータ値を追加

                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
                                    } else {
                                        //編集xmlの1つ分の要素の値の編集
                                        String strInputValue = lETInputTarget.getText().toString();
                                        String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
                                        lOneOutputText.setDataValue(strDataValueOut); // XMLのデータ値を追加

                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
                                    }
                                    mLogItemList.add(mLogItem);
                                }
                                xmlOutputText.set(i, lOneOutputText);
                            }
                        }
                        // The edited items go back into the XML object before it is written to
                        // temp.bbx.
                        mBBXml.setBlackBoardOutputText(xmlOutputText);

                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板内容設定値:", mLogItemList, "0", mDataInfo, mDataSystem);

                        //黒板定義ファイルを保存する
                        PictureDispActivity.writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);

                        //黒板情報を同期         //同期設定有りか確認する
                        if (dataimageC.getSYNCHRONIZE().equals("1")) { //同期設定有り
                            // A synchronized photo passes the last output item to
                            // PictureDispActivity.synchronizeComment.
                            PictureDispActivity.synchronizeComment(dataimageC, lOneOutputText, 0);
                        }

                    } else { // 黒板無しの場合
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板設定値:黒板無し", null, "0", mDataInfo, mDataSystem);

                        // 画像データに値を設定する
                        mBBDispFlg = "0"; // 黒板表示フラグ
                        mBLACKBOARD_ID = ""; // 黒板ID
                        mBLACKBOARD_XMLFILE = ""; // 黒板定義ファイル
                        // No board: the position and size are cleared, and the colour and text
                        // size are reset to "0".
                        mBoardPosition = 0; // 表示位置
                        mBoardSize = 0; // 表示サイズ
                        mBoardColor = "0"; // 黒板カラー
                        mBoardTextSize = "0"; // 文字サイズ
                        dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg); // 黒板表示フラグ
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID); // 黒板ID
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE); // 黒板定義ファイル
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition); // 表示位置
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize); // 表示サイズ
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor); // 黒板カラー
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize); // 文字サイズ
                    }

                    //黒板有りの場合に、黒板の作業データを作成する
                    if (!mBBDispFlg.equals("0")) {
                        // Only a chosen board is rendered. makeWorkBB reads temp.bbx here, because
                        // CALS or pre-edit mode is on.
                        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                        makeWorkBB(dataimageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
                    }

                    // 編集結果を受け渡しデータに設定
                    setDeliveryData("CALS_DATA_IMAGE", dataimageC);
                }
                // Closing runs the dismiss listener in startCamera, which opens the camera only
                // when mOkFlg is true.
                dismiss();
            }
        }

		private boolean itemCheck() {
			return true;
		}

		private void dispBlackBoardEditData(int pPosition) {

			// 全て非表示にして初期化
			LinearLayout lLLInput01 = (LinearLayout) findViewById(R.id.ll_input01);
			LinearLayout lLLInput02 = (LinearLayout) findViewById(R.id.ll_input02);
			LinearLayout lLLInput03 = (LinearLayout) findViewById(R.id.ll_input03);
			LinearLayout lLLInput04 = (LinearLayout) findViewById(R.id.ll_input04);
			LinearLayout lLLInput05 = (LinearLayout) findViewById(R.id.ll_input05);
			LinearLayout lLLInput06 = (LinearLayout) findViewById(R.id.ll_input06);
			LinearLayout lLLInput07 = (LinearLayout) findViewById(R.id.ll_input07);
			LinearLayout lLLInput08 = (LinearLayout) findViewById(R.id.ll_input08);
			LinearLayout lLLInput09 = (LinearLayout) findViewById(R.id.ll_input09);
			LinearLayout lLLInput10 = (LinearLayout) findViewById(R.id.ll_input10);
			LinearLayout lLLInputAddView01 = (LinearLayout) findViewById(R.id.ll_inputAddView01);
			LinearLayout lLLInputAddView02 = (LinearLayout) findViewById(R.id.ll_inputAddView02);
			LinearLayout lLLInputAddView03 = (LinearLayout) findViewById(R.id.ll_inputAddView03);
			LinearLayout lLLInputAddView04 = (LinearLayout) findViewById(R.id.ll_inputAddView04);
			LinearLayout lLLInputAddView05 = (LinearLayout) findViewById(R.id.ll_inputAddView05);
			LinearLayout lLLInputAddView06 = (LinearLayout) findViewById(R.id.ll_inputAddView06);
			LinearLayout lLLInputAddView07 = (LinearLayout) findViewById(R.id.ll_inputAddView07);
			LinearLayout lLLInputAddView08 = (LinearLayout) findViewById(R.id.ll_inputAddView08);
			LinearLayout lLLInputAddView09 = (LinearLayout) findViewById(R.id.ll_inputAddView09);
			LinearLayout lLLInputAddView10 = (LinearLayout) findViewById(R.id.ll_inputAddView10);
			// All ten rows and their extra areas are hidden first, so switching boards leaves no
			// rows from the previous board.
			lLLInput01.setVisibility(View.GONE);
			lLLInput02.setVisibility(View.GONE);
			lLLInput03.setVisibility(View.GONE);
			lLLInput04.setVisibility(View.GONE);
			lLLInput05.setVisibility(View.GONE);
			lLLInput06.setVisibility(View.GONE);
			lLLInput07.setVisibility(View.GONE);
			lLLInput08.setVisibility(View.GONE);
			lLLInput09.setVisibility(View.GONE);
			lLLInput10.setVisibility(View.GONE);
			lLLInputAddView01.setVisibility(View.GONE);
			lLLInputAddView02.setVisibility(View.GONE);
			lLLInputAddView03.setVisibility(View.GONE);
			lLLInputAddView04.setVisibility(View.GONE);
			lLLInputAddView05.setVisibility(View.GONE);
			lLLInputAddView06.setVisibility(View.GONE);
			lLLInputAddView07.setVisibility(View.GONE);
			lLLInputAddView08.setVisibility(View.GONE);
			lLLInputAddView09.setVisibility(View.GONE);
			lLLInputAddView10.setVisibility(View.GONE);

			// 黒板種類選択未選択の場合
			if (pPosition == 0) {
				// Position 0 is "なし", so no rows are shown.
				return;
			}

			// システム管理情報.黒板XMLに基づくXMLファイルから黒板情報を読み込む
			DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(pPosition-1);

			// Rows are filled from the master XML, not from temp.bbx, so each opening of the
			// dialog starts from the default values.
			String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
			// ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog dispBlackBoardEditData",
					"黒板情報入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
			// 黒板XMLファイルを読み込み
			DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);

			// 写真リストから現在表示している写真の位置を取得し、写真種別情報を取得する。
			DataImage dataimage = (DataImage) mDataImageDispList.get(mSelectPosition);

			// View取得してセット
			TextView lTVTitle01 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
			TextView lTVTitle02 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
			TextView lTVTitle03 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
			TextView lTVTitle04 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
			TextView lTVTitle05 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
			TextView lTVTitle06 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
			TextView lTVTitle07 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
			TextView lTVTitle08 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
			TextView lTVTitle09 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
			TextView lTVTitle10 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);
			EditText lETInput01 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
			EditText lETInput02 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
			EditText lETInput03 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
			EditText lETInput04 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
			EditText lETInput05 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
			EditText lETInput06 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
			EditText lETInput07 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
			EditText lETInput08 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
			EditText lETInput09 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
			EditText lETInput10 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

			// 項目の数だけループ
			mLogItemList = new ArrayList<LogItem>();
			for (int i = 0; i < lXmlData.getBlackBoardOutputText().size(); i++) {
				DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lXmlData.getBlackBoardOutputText().get(i);
				// 出力対象チェック
				if (!bbOutText.getOutputFlg().equals("1")) {
					continue;
				}
				// 対象項目セット
				LinearLayout lLLInputTarget = null;
				LinearLayout lLLInputAddTarget = null;
				TextView lTVTitleTarget = null;
				EditText lETInputTarget = null;
				if (bbOutText.getTextNo().equals("1")) {
					lLLInputTarget = lLLInput01;
					lLLInputAddTarget = lLLInputAddView01;
					lTVTitleTarget = lTVTitle01;
					lETInputTarget = lETInput01;
				} else if (bbOutText.getTextNo().equals("2")) {
					lLLInputTarget = lLLInput02;
					lLLInputAddTarget = lLLInputAddView02;
					lTVTitleTarget = lTVTitle02;
					lETInputTarget = lETInput02;
				} else if (bbOutText.getTextNo().equals("3")) {
					lLLInputTarget = lLLInput03;
					lLLInputAddTarget = lLLInputAddView03;
					lTVTitleTarget = lTVTitle03;
					lETInputTarget = lETInput03;
				} else if (bbOutText.getTextNo().equals("4")) {
					lLLInputTarget = lLLInput04;
					lLLInputAddTarget = lLLInputAddView04;
					lTVTitleTarget = lTVTitle04;
					lETInputTarget = lETInput04;
				} else if (bbOutText.getTextNo().equals("5")) {
					lLLInputTarget = lLLInput05;
					lLLInputAddTarget = lLLInputAddView05;
					lTVTitleTarget = lTVTitle05;
					lETInputTarget = lETInput05;
				} else if (bbOutText.getTextNo().equals("6")) {
					lLLInputTarget = lLLInput06;
					lLLInputAddTarget = lLLInputAddView06;
					lTVTitleTarget = lTVTitle06;
					lETInputTarget = lETInput06;
				} else if (bbOutText.getTextNo().equals("7")) {
					lLLInputTarget = lLLInput07;
					lLLInputAddTarget = lLLInputAddView07;
					lTVTitleTarget = lTVTitle07;
					lETInputTarget = lETInput07;
				} else if (bbOutText.getTextNo().equals("8")) {
					lLLInputTarget = lLLInput08;
					lLLInputAddTarget = lLLInputAddView08;
					lTVTitleTarget = lTVTitle08;
					lETInputTarget = lETInput08;
				} else if (bbOutText.getTextNo().equals("9")) {
					lLLInputTarget = lLLInput09;
					lLLInputAddTarget = lLLInputAddView09;
					lTVTitleTarget = lTVTitle09;
					lETInputTarget = lETInput09;
				} else if (bbOutText.getTextNo().equals("10")) {
					lLLInputTarget = lLLInput10;
					lLLInputAddTarget = lLLInputAddView10;
					lTVTitleTarget = lTVTitle10;
					lETInputTarget = lETInput10;
				}
				// Items with a TextNo outside 1 to 10 get no row.
				if (lLLInputTarget == null) {
					continue;
				}
				lLLInputTarget.setVisibility(View.VISIBLE);
				lTVTitleTarget.setText(bbOutText.getInputTitle());

				// 表示する内容を取得
				String strDataValueDefault = bbOutText.getDataValueDefault();
				String strDataValue = "";
				// 追加表示用レイアウトのViewを削除する。
				lLLInputAddTarget.removeAllViews();
				// 案件名
				if (strDataValueDefault.equals("##PROJECT_NM")) {
					strDataValue = mDataInfo.getPROJECT_NM();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 施工場所
				} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
					strDataValue = mDataInfo.getPROJECT_ADDRESS();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 施工者
				} else if (strDataValueDefault.equals("##USERNAME")) {
					if (mDataInfo.getCONTRACTOR_USERNAME().equals("")) {
						strDataValue = mDataSystem.getUserName_Default();
					} else {
						strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 所属
				} else if (strDataValueDefault.equals("##SYOZOKU_NM")) {
					strDataValue = mDataSystem.getSyozokuNm_Default();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 写真名
				} else if (strDataValueDefault.equals("##PICTURE_NM")) {
					// A synchronized photo uses the info comment, otherwise the blackboard
					// comment, and an empty one falls back to the picture name. A comment with
					// input tags builds extra input fields through
					// PictureDispActivity.createCommentBB.
					if (dataimage.getSYNCHRONIZE().equals("1")) {
						if (dataimage.getINFO_COMMENT().equals("")) {
							strDataValue = dataimage.getPICTURE_NM();
						} else if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
						} else {
							strDataValue = dataimage.getINFO_COMMENT();
						}
					} else {
						if (dataimage.getBLACKBOARD_COMMENT().equals("")) {
							strDataValue = dataimage.getPICTURE_NM();
						} else if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
						} else {
							strDataValue = dataimage.getBLACKBOARD_COMMENT();
						}
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 写真年月日
				} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
					Date today = new Date();
					SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
					// Date items show today's date as "yyyy/MM/dd".
					strDataValue = f.format(today);
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 画像コメント
				} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
					if (dataimage.getINFO_COMMENT().equals("")) {
						strDataValue = dataimage.getCOMMENT();
					} else {
						strDataValue = dataimage.getINFO_COMMENT();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 請負者工事番号
				} else if (strDataValueDefault.equals("##PROJECT_NO")) {
					if (mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
						strDataValue = mDataInfo.getPROJECT_NO();
					} else {
						strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 表示名称
				} else if (strDataValueDefault.equals("##DISP_NAME")) {
					strDataValue = mDataInfo.getDISP_NAME();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// ユーザー名称（元からあったやつ）
				} else if (strDataValueDefault.equals("##USERNAME_ORG")) {
					strDataValue = mDataSystem.getUserName_Default();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 請負者ユーザー名称
				} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
					strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 元請者ユーザー名称
				} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
					strDataValue = mDataInfo.getBUILDER_NAME();
					if (strDataValue.equals("")) {
						strDataValue = mDataSystem.getUserName_Default();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
				}

				// 最大行数計算、フィルター設定
				int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
				int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
				// Character limit: a single-line item allows twice LineMaxLength, so 20 gives 40.
				// A multi-line item allows length times lines plus one per line for line breaks,
				// so 20 with 3 lines gives 63.
				int iMaxLength = 0;
				// 改行数が1の場合は改行なしなのでこちらの計算
				if (iMaxLines == 1) {
					iMaxLength = iMaxLineLength * 2;
					lETInputTarget.setMaxLines(1);
					lETInputTarget.setSingleLine(true);
				} else {
					iMaxLength = (iMaxLineLength * iMaxLines) + iMaxLines;
					lETInputTarget.setMaxLines(iMaxLines);
					lETInputTarget.setSingleLine(false);
					lETInputTarget.setGravity(Gravity.TOP);
					// Multi-line fields are aligned to the top and have a minimum height of 300.
					lETInputTarget.setMinHeight(300);
				}
				InputFilter[] inputFilter = {new InputFilter.LengthFilter(iMaxLength)};
				lETInputTarget.setFilters(inputFilter);
				// The filter is set before the text, so a default value longer than the limit is
				// cut to the limit.
				lETInputTarget.setText(strDataValue);
				// ログアクセス用に設定したログアイテムを追加。
				mLogItemList.add(mLogItem);
			}
			// ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 黒板内容初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
		}
    }

    /**
     * カスタムダイアログクラス
     */
    class CustomDispConditionDialog extends Dialog implements View.OnClickListener {
        /** OKボタン */
        private Button mBtnOK;
        /** キャンセルボタン */
        private Button mBtnCancel;
        /** 未撮影のみ表示 */
        private RadioButton mBtnConditionNotShots;
        /** 写真名称での検索 */
        private RadioButton mBtnConditionFindByName;
        /** すべて */
        private RadioButton mBtnConditionAll;
        /** ラジオボタングループ */
        private RadioGroup mBtnConditionGroup;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public CustomDispConditionDialog(Context context) {
            super(context);

            // Also assigns the context argument to the activity's mContext; the menu passes
            // mContext itself.
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle pSavedInstaceState) {
            super.onCreate(pSavedInstaceState);

            // タイトルの削除
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理開始", null, "0", mDataInfo, mDataSystem);

            // ダイアログのレイアウト指定
            LinearLayout oDlgView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_picture_disp_condition_dlg, null);
            setContentView(oDlgView);

            // OKボタン
            mBtnOK = (Button) oDlgView.findViewById(R.id.PictureDispConditionDlgButtonOK);
            mBtnOK.setOnClickListener(this);

            // キャンセルボタン
            mBtnCancel = (Button) oDlgView.findViewById(R.id.PictureDispConditionDlgButtonCancel);
            mBtnCancel.setOnClickListener(this);

            // すべてラジオボタン
            mBtnConditionAll = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageAll);

            // 未撮影のみ表示
            mBtnConditionNotShots = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageNotShot);

            // 写真名称での検索
            mBtnConditionFindByName = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageSearch);

            // 検索文字列の入力欄
            mInputEditText = (EditText) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageSearchWords);
            // ラジオボタングループ
            mBtnConditionGroup = (RadioGroup) findViewById(R.id.PictureDispConditionDlgMessageRadioGroup);

            // The search field can be edited only while the search option is checked. The listener
            // is installed before the initial check below, so it also sets the starting state.
            mBtnConditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    if (rg == mBtnConditionGroup) {
                        switch (checkedId) {
                            case R.id.PictureDispConditionDlgMessageAll:
                                mInputEditText.setEnabled(false);

                                break;

                            case R.id.PictureDispConditionDlgMessageNotShot:
                                mInputEditText.setEnabled(false);

                                break;

                            case R.id.PictureDispConditionDlgMessageSearch:
                                mInputEditText.setEnabled(true);

                                break;

                            default:
                                break;
                        }
                    }
                }
            });

            // テキスト領域の初期値設定
            mInputEditText.setText(mInputEditTextWords);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ テキスト初期値:「" + mInputEditTextWords + "」", null, "0",
                    mDataInfo, mDataSystem);

            // ラジオボタンの初期値設定
            if (mDispCondition.equals("1")) {
                // The starting option follows mDispCondition; any value other than "1" or "2"
                // checks "all".
                mBtnConditionNotShots.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:未撮影のみ表示", null, "0", mDataInfo,
                        mDataSystem);
            } else if (mDispCondition.equals("2")) {
                mBtnConditionFindByName.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:写真名称で検索", null, "0", mDataInfo,
                        mDataSystem);
            } else {
                mBtnConditionAll.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:すべて表示", null, "0", mDataInfo, mDataSystem);
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
        }

        /**
         * Cancel closes at once. Both buttons then reach the closing log and the dismiss at the
         * end.
         */
        @Override
        public void onClick(View pView) {
            // キャンセルボタン操作
            if (pView == mBtnCancel) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onClick", "表示条件設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo,
                        mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }

            // OKボタン操作
            if (pView == mBtnOK) {
                // The search word is stored only when search is chosen; the other choices keep the
                // old word for the next opening of the dialog.
                String cSelect;
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onClick", "表示条件設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

                // ラジオボタンの選択更新
                if (mBtnConditionNotShots.isChecked()) {
                    cSelect = "1";
                    // 未撮影のみ表示を選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:未撮影のみ表示", null, "0", mDataInfo,
                            mDataSystem);
                } else if (mBtnConditionFindByName.isChecked()) {
                    // テキスト内容の退避
                    mInputEditTextWords = mInputEditText.getText().toString();

                    cSelect = "2";
                    // 写真名称での検索を選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:写真名称で検索", null, "0", mDataInfo,
                            mDataSystem);
                } else {
                    cSelect = "0";
                    // すべてを選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:すべて表示", null, "0", mDataInfo, mDataSystem);
                }

                // A changed condition always refreshes. An unchanged "1" or "2" refreshes too,
                // because the search word or the shot states may differ. An unchanged "0" does
                // nothing.
                if (!mDispCondition.equals(cSelect)) {
                    mDispCondition = cSelect;

                    // データの再読込
                    dispDataRefresh();
                } else {
                    if (mDispCondition.equals("1") && cSelect.equals("1")) {
                        dispDataRefresh();
                    } else if (mDispCondition.equals("2") && cSelect.equals("2")) {
                        dispDataRefresh();
                    }
                }
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onClick", "表示条件設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);

            // ダイアログを閉じる
            dismiss();
        }
    }

    /**
     * カスタムダイアログクラス
     */
    class CustomOutputTypeDialog extends Dialog implements View.OnClickListener {
        /** OKボタン */
        private Button mBtnOK;
        /** キャンセルボタン */
        private Button mBtnCancel;
        /** 写真と写真名を表示 */
        private RadioButton mBtnOutPutTypeThumnail;
        /** 写真名のみ表示 */
        private RadioButton mBtnOutPutTypeName;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public CustomOutputTypeDialog(Context context) {
            super(context);

            // Also assigns the context argument to the activity's mContext, as
            // CustomDispConditionDialog does.
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle pSavedInstaceState) {
            super.onCreate(pSavedInstaceState);

            // タイトルの削除
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);

            // ダイアログのレイアウト指定
            LinearLayout oDlgView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_picture_output_type_dlg, null);
            setContentView(oDlgView);

            // OKボタン
            mBtnOK = (Button) oDlgView.findViewById(R.id.PictureOutPutTypeDlgButtonOK);
            mBtnOK.setOnClickListener(this);

            // キャンセルボタン
            mBtnCancel = (Button) oDlgView.findViewById(R.id.PictureOutPutTypeDlgButtonCancel);
            mBtnCancel.setOnClickListener(this);

            // サムネイルラジオボタン
            mBtnOutPutTypeThumnail = (RadioButton) oDlgView.findViewById(R.id.PictureOutPutTypeThumnail);

            // 写真名ボタン
            mBtnOutPutTypeName = (RadioButton) oDlgView.findViewById(R.id.PictureOutPutTypeName);

            // ラジオボタンの初期値設定
            if (mThumbnailFlg == 0) {
                // Any value other than 0 checks the name-only option.
                mBtnOutPutTypeThumnail.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 初期値:写真と写真名を表示", null, "0", mDataInfo,
                        mDataSystem);
            } else {
                mBtnOutPutTypeName.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 初期値:写真名のみ表示", null, "0", mDataInfo,
                        mDataSystem);
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
        }

        @Override
        public void onClick(View pView) {
            // キャンセルボタン操作
            if (pView == mBtnCancel) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo,
                        mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }

            // OKボタン操作
            if (pView == mBtnOK) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Stores 0 for thumbnail with name and 1 for name only, under the key that
                // initialize_begin, progressbarHandler and dispDataRefresh read.
                SharedPreferences.Editor oSaveData = mOutputData.edit();

                if (mBtnOutPutTypeThumnail.isChecked()) {
                    // サムネイルと写真名を出す
                    oSaveData.putInt("DATA_DISP_TYPE", 0);

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ:写真と写真名を表示", null, "0", mDataInfo,
                            mDataSystem);
                } else {
                    // 写真名のみ出す場合
                    oSaveData.putInt("DATA_DISP_TYPE", 1);

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
                }

                // commit writes synchronously, so dispDataRefresh below already reads the new
                // value.
                oSaveData.commit();

                // データの再読込
                dispDataRefresh();

                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }
        }
    }

    /**
     * Builds grid rows from mDataImageDispList, which the activity replaces on every rebuild; the
     * adapter keeps no copy of it.
     */
    protected class ImageAdapter extends BaseAdapter {
        /**
         * The context argument is not kept; inflation and resources come from the activity.
         */
        public ImageAdapter(Context context) {
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            View ReturnView = null;
            ImageView iv;
            TextView  tv;
            ImageView  iv_arch;
            DataImage mDataImageDisp;

            mDataImageDisp = (DataImage)mDataImageDispList.get(pPosition);

            // The tag is SEQ_NO followed by LOADDATE, so SEQ 3 with an empty load date gives "3".
            // A recycled view is reused only when it was built for the same tag, so a row whose
            // load date changes after shooting is rebuilt.
            StringBuilder TagList = new StringBuilder(String.valueOf(mDataImageDisp.getSEQ_NO()));
            TagList.append(mDataImageDisp.getLOADDATE());
            if (pConvertView != null && pConvertView.getTag().equals(TagList.toString())) {
                ReturnView = pConvertView;
            } else {
                // mThumbnailFlg == 1: name-only row without thumbnail
                if (mThumbnailFlg == 1) {
                    LayoutInflater inflater = getLayoutInflater();
                    ReturnView = inflater.inflate(R.layout.picture_dtl_name, null);

                    tv = (TextView)ReturnView.findViewById(R.id.icon_text_not_thumbnail);
                    iv = (ImageView)ReturnView.findViewById(R.id.icon_image_status_not_thumbnail);
                    TextView piccnt = (TextView)ReturnView.findViewById(R.id.group_text_not_thumbnail);
                    String strPicCnt = "";
                    // Group rows show the archive icon and "( shot / total )", built from
                    // GROUP_PIC_CNT and GROUP_PIC_ALL, for example "( 2 / 3 )".
                    if (mDataImageDisp.getGROUP_KBN().equals("1")) {
                        iv_arch = (ImageView)ReturnView.findViewById(R.id.group_image_status_not_thumbnail);
                        iv_arch.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_menu_archive));
                        strPicCnt = "( " + String.valueOf(mDataImageDisp.getGROUP_PIC_CNT()) +
                                        " / " + String.valueOf(mDataImageDisp.getGROUP_PIC_ALL()) + " )";
                        piccnt.setText(strPicCnt);
                    }
                } else {

                    LayoutInflater inflater = getLayoutInflater();
                    ReturnView = inflater.inflate(R.layout.picture_dtl, null);

                    tv = (TextView)ReturnView.findViewById(R.id.icon_text);
                    iv = (ImageView)ReturnView.findViewById(R.id.icon_image_status);
                    ImageView dv = (ImageView)ReturnView.findViewById(R.id.icon_image);
                    TextView piccnt = (TextView)ReturnView.findViewById(R.id.picture_cnt);
                    String strPicCnt = "";
                    if (mDataImageDisp.getGROUP_KBN().equals("1")) {
                        piccnt.setVisibility(View.VISIBLE);
                        strPicCnt = "( " + String.valueOf(mDataImageDisp.getGROUP_PIC_CNT()) +
                                        " / " + String.valueOf(mDataImageDisp.getGROUP_PIC_ALL()) + " )";
                        piccnt.setText(strPicCnt);

                        // Group status 1 uses pic_group2 with a red count, 3 or 4 use pic_group3
                        // with green, and anything else uses pic_group with red.
                        if (1 == mDataImageDisp.getSTATUS()) {
                            dv.setImageResource(R.drawable.pic_group2);
                            piccnt.setTextColor(Color.RED);
                        } else if (3 == mDataImageDisp.getSTATUS() || 4 == mDataImageDisp.getSTATUS()) {
                            dv.setImageResource(R.drawable.pic_group3);
                            piccnt.setTextColor(Color.GREEN);
                        } else {
                            dv.setImageResource(R.drawable.pic_group);
                            piccnt.setTextColor(Color.RED);
                        }
                    } else {
                        piccnt.setVisibility(View.GONE);
                        piccnt.setText("");
                        // An unshot single photo has no file and is shown as a cyan box.
                        if (mDataImageDisp.getDATA_FILE().length() == 0) {
                            dv.setBackgroundColor(Color.CYAN);
                        } else {
                            StringBuilder ImageFilePass;
                            File ImageFile;
                            ImageFilePass = new StringBuilder(mDataInfo.getDATA_PATH());
                            ImageFilePass.append( mDataSystem.getIMAGEPATH());
                            ImageFilePass.append( File.separator );
                            ImageFilePass.append( mDataImageDisp.getDATA_FILE() );
                            ImageFile = new File(ImageFilePass.toString());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first decode, at sample size 10, only measures the image; its
                            // width then chooses the final sample size.
                            options.inSampleSize = 10;

                            // Decode once to measure, then pick the thumbnail sample size from the width
                            Bitmap BitMap = BitmapFactory.decodeFile(ImageFile.getPath(), options);
                            if (BitMap == null) {
                                // The file could not be read; the sample size stays at 10.
                            } else if (BitMap.getWidth() > BitMap.getHeight()) {
                                // Landscape images: a measured width up to 80 gives 8, up to 128
                                // gives 12, and wider gives 14. Portrait images use the thresholds
                                // 60 and 96. A measured width of 300 therefore decodes again at
                                // 14.
                                if (BitMap.getWidth() <= 80) {
                                    options.inSampleSize = 8;
                                } else if (BitMap.getWidth() <= 128) {
                                    options.inSampleSize = 12;
                                } else {
                                    options.inSampleSize = 14;
                                }
                            } else {
                                if (BitMap.getWidth() <= 60) {
                                    options.inSampleSize = 8;
                                } else if (BitMap.getWidth() <= 96) {
                                    options.inSampleSize = 12;
                                } else {
                                    options.inSampleSize = 14;
                                }
                            }
                            // The second decode, at the chosen size, becomes the thumbnail, and
                            // the measuring bitmap is recycled.
                            dv.setImageBitmap(BitmapFactory.decodeFile(ImageFile.getPath(),options));
                            if (BitMap != null) {
                                BitMap.recycle();
                            }
                        }
                    }
                }
                String disp = "";
                // Groups show the group name; single photos show the image name or, when that is
                // empty, the picture name.
                if ( mDataImageDisp.getGROUP_KBN().equals("1") ){
                    disp = mDataImageDisp.getGROUP_NM();
                } else {
                    disp = mDataImageDisp.getIMAGE_NM();
                    if ( disp.equals("") ) {
                        disp = mDataImageDisp.getPICTURE_NM();
                    }
                }
                tv.setText(disp);
                // Status 1, 4 and 5 show a yellow icon, 2 and 3 a blue one, and every other status
                // a white one.
                if (    1 == mDataImageDisp.getSTATUS() ||
                        5 == mDataImageDisp.getSTATUS() ||
                        4 == mDataImageDisp.getSTATUS() ){
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_yellow));
                } else if ( 2 == mDataImageDisp.getSTATUS() ||
                            3 == mDataImageDisp.getSTATUS() ){
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_blue));
                } else {
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_white));
                }
                // The tag is stored so the reuse test above can match this view later.
                ReturnView.setTag(TagList.toString());
            }

            return ReturnView;
        }

        @Override
        public int getCount() {
            int Ret = 0;
            // A null list counts as zero rows.
            if ( mDataImageDispList != null ) {
                Ret = mDataImageDispList.size();
            }
            return Ret;
        }
        @Override
        public Object getItem(int pPosition) {
            Object Ret = null;
            if ( mDataImageDispList != null ) {
                Ret = mDataImageDispList.get(pPosition);
            }
            return Ret;
        }
        @Override
        public long getItemId(int pPosition) {
            // The position doubles as the row ID.
            return pPosition;
        }
    }

}
