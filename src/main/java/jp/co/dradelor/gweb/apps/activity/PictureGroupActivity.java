/*
 * Shows the pictures of one group in a grid, lets the user shoot an unshot slot or open a shot
 * one, and stores each new shot as an encrypted original, a display JPEG, an encrypted hash file
 * and an encrypted send file. initialize_begin takes the shared image list and filter from
 * delivery data kept per screen class, copies this group's matching entries into
 * mDataImageDispList, and initialize_end binds ImageAdapter, which reads that list on every
 * getView. A tap disables the grid and either opens the detail screen or, for an unshot slot,
 * starts the camera or a restore thread. onActivityResult re-enables the grid and hands the shot
 * to a worker thread. The worker writes the files, saves mDataImageList through DataEdit and posts
 * back to progressbarHandler, which redraws on the UI thread. Three inner dialogs edit the board
 * overlay, the display filter and the thumbnail mode.
 */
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
import android.widget.TextView;
import android.widget.Toast;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.MenuItem;
import android.content.pm.ActivityInfo;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Spinner;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.app.Activity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;

/**
 * Screen listing the pictures of one picture group.
 */
public class PictureGroupActivity extends GWebBaseActivity {

	//context
    private Context mContext = null;

	// data use
	/** 基本情報 */
	private DataInfo mDataInfo = null;
	/** システム情報 */
	private DataSystem mDataSystem = null;

    /**
     * Scratch log entry and list that the board dialog rebuilds before each labelled log call;
     * nothing reads them between calls.
     */
    private LogItem mLogItem = null;
    private List<LogItem> mLogItemList = null;

	//BlackBoard
	private String mBLACKBOARD_XMLFILE;
	/**
	 * Board overlay state shared between startCamera, the board edit dialog's OK handler and the
	 * dialog's dismiss listener, which reads these fields back to fill the camera intent.
	 */
	private DataBlackBoardXml mBBXml;
	private String mBLACKBOARD_ID;
	private String mBBDispFlg;
	/**
	 * Scale factor chosen from the dialog's size list (0.7, 1.0, 1.5 or 2.0), or 0 when the user
	 * picks no board.
	 */
	private float mBoardSize;
	/**
	 * One-based board position: the OK handler stores the spinner index plus one, and 0 means no
	 * board.
	 */
	private int mBoardPosition;
	private String mBoardTextSize;
	private int mBoardType;
	private String mBoardColor;

	//pic info
	private int mSEQ_NO;
	/**
	 * Together with mSEQ_NO these select which entries of the full list belong to this screen;
	 * every filter loop keeps only entries whose SEQ_NO and GROUP_NO both match.
	 */
	private int mGROUP_NO;
	/**
	 * Compared with column 4 of each image set line in readImageSetFile to decide which lines
	 * count as this group.
	 */
	private String mGROUP_ID;
	private String mGROUP_NM;
	/**
	 * Full image list across all groups; it is what DataEdit persists and what is handed back to
	 * PictureActivity and the child screens.
	 */
	private List<DataImage> mDataImageList;
	/**
	 * Template entries for the add screen, filled lazily by readImageSetFile the first time the
	 * add button finds this list null or empty.
	 */
	private List<DataImage> mDataImageListAdd;
    /**
     * Filtered clones shown in the grid; a grid position is an index into this list, and
     * ImageAdapter reads it directly.
     */
    private List<DataImage> mDataImageDispList = null;
    /**
     * Capture time returned by the camera, used for the GPS lookup and, in CALS mode, as the
     * embedded original date.
     */
    private long mPictureTime;
    /**
     * Position set by gridviewItemClick; startCamera and the board dialog read the selected entry
     * through it.
     */
    private int mSelectPosition = 0;

	/**
	 * Filter code: "1" keeps only entries with STATUS 0, "2" keeps names containing
	 * mInputEditTextWords, and any other value keeps every entry of the group.
	 */
	private String mDispCondition;
	/**
	 * Search words used only when mDispCondition is "2"; they are carried to and from
	 * PictureActivity with the filter code.
	 */
	private String mInputEditTextWords;
	private EditText mInputEditText;
	/**
	 * 1 shows a single column of names; any other value shows the thumbnail layout with the column
	 * count from the layout.
	 */
	private int mThumbnailFlg;
	/** 暗号化クラス */
	protected static ComCrypt mCrypt = null;
	/**
	 * Default shared preferences holding the display type under KEY_DATA_DISP_TYPE.
	 */
	private SharedPreferences mOutputData;

	/**
	 * Menu.FIRST is 1, so these equal the literal ids 1 to 5 that onCreateOptionsMenu registers
	 * and onOptionsItemSelected switches on.
	 */
	private final int MENU_ID_RETURN = Menu.FIRST;
	private final int MENU_ID_ADD = Menu.FIRST+1;
	private final int MENU_ID_ORDER = Menu.FIRST+2;
	private final int MENU_ID_DISPLAY = Menu.FIRST+3;
	private final int MENU_ID_OUTPUT_TYPE = Menu.FIRST+4;

	/**
	 * Output suffixes; processCameraPicture builds the same names from string literals, so a
	 * rename must change both places.
	 */
	protected static final String WORK_JPEG_FILENAME = "work.jpg";
	/**
	 * Preference key for the display type; dispDataRefresh and CustomOutputTypeDialog use the same
	 * string as a literal.
	 */
	public static final String KEY_DATA_DISP_TYPE = "DATA_DISP_TYPE";
	protected static final String FILE_EXTENSION_DISP = ".jpg";
	protected static final String FILE_EXTENSION_MD5 = ".md5";
	protected static final String FILE_EXTENSION_ORIG = ".jpg.org";
	protected static final String FILE_EXTENSION_SEND = ".jpg.crp";

	// GridViewアダプタ
	private ImageAdapter mgrid_adapter;
	/**
	 * Grid of pictures; it is disabled on each tap and re-enabled by whichever path ends that tap
	 * (camera result, GPS refusal, dialog cancel or restore end).
	 */
	private GridView mgrid_main;

	/**
	 * One progress dialog shared by the restore and save flows; the handlers dismiss it only when
	 * it is still showing.
	 */
	private ProgressDialog mProgressDlg;

	private final int REQUEST_ID_CAMERA = 1;

	//写真GPS取得済みかフラグ
	private boolean mGpsInfoGotten = false;
	//ハンドラ用メッセージ定数 - 失敗
	private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
	//ハンドラ用メッセージ定数 - リストビュー更新
	private final int HANDLER_MESSAGE_TYPE_REFRESH =2;
	//ハンドラ用メッセージ定数 - 並び替えボタンの有効・無効切替
	private final int HANDLER_MESSAGE_TYPE_CLEANUP =3;
	//データ復元終了
	protected final int HANDLER_MESSAGE_TYPE_RESTORE_FINISH = 3;
	
	//データ更新の有無
	private boolean mHasUpdated = false;
	/**
	 * Tapped grid position, or -1 for none; it drives the scroll position after a refresh and is
	 * the display index the save worker replaces.
	 */
	private int mClickedIndex;
	/**
	 * Set by initialize_firstTime when the stored image data cannot be read or is empty;
	 * initialize_end then writes the damage marker and closes the screen.
	 */
	private boolean mHasCrashed = false;

	/**
	 * True only when a restore run actually merged info files and saved; restoreListDataEnd
	 * reloads the grid only in that case.
	 */
	private boolean mRestoreCrashData = false;
	/**
	 * Set true by the board dialog's OK handler; the dismiss listener in startCamera opens the
	 * camera only when it is true.
	 */
	private boolean mOkFlg = false;
	/**
	 * Column count from the layout, captured in initialize_end before any override, so leaving
	 * name-only mode can restore it.
	 */
	private int mDefaultCols = 1;

	/**
	 * Delivery keys; HAS_UPDATE, DATA_IMAGES and DISP_* are also read by the child screens that
	 * this screen opens.
	 */
	public static final String DELI_KEY_HAS_UPDATE = "IMAGE_UPDATED";
	public static final String DELI_KEY_DATA_IMAGES = "DATA_IMAGE_LIST";
	public static final String DELI_KEY_DATA_IMAGES_ADD = "DATA_IMAGE_LIST_ADD";
	public static final String DELI_KEY_DISP_SEQ_NO = "DISP_SEQ_NO";
	public static final String DELI_KEY_DISP_GROUP_NO = "DISP_GROUP_NO";
	public static final String DELI_KEY_DISP_GROUP_ID = "DISP_GROUP_ID";
	public static final String DELI_KEY_HAS_CLICK_POSITION = "CLICK_POSITION";
	
	/**
	 * setContentView runs before super.onCreate, so any view lookup made while the base class sets
	 * up already finds this layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.picture_group);
		super.onCreate(savedInstanceState);

		this.mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Loads shared data, restores the filter and selection passed between screens, and builds the
	 * display list; initialize_end later binds it to the grid.
	 */
	@Override
	protected void initialize_begin() {

		// Inherited flag set on each setup; onActivityResult sets it again after the camera
		// returns.
		this.mIsAutoSendAvailable = true;

		//データ取得
		this.mDataSystem = this.getDataSystem();
		this.mDataInfo = this.getDataInfo();

        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "initialize_begin",
                "\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762 \u8868\u793a", null, "0", this.mDataInfo, this.mDataSystem);

        this.mgrid_main = (GridView) this.findViewById(R.id.picture_group_gridview_pictures);

        Button back = (Button) this.findViewById(R.id.PictureGroupBtnBack);
        Button add = (Button) this.findViewById(R.id.PictureGroupBtnAdd);
        Button order = (Button) this.findViewById(R.id.PictureGroupBtnOrder);

        back.setOnClickListener(this.OnBtnBackClick);
        add.setOnClickListener(this.OnBtnAddClick);
        order.setOnClickListener(this.OnBtnOrderClick);
        
        // グリッドの項目がクリックされた時の処理
        this.mgrid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Disabling the grid blocks a second tap while a camera launch, dialog or restore
            	// is pending; each of those paths re-enables it when it ends.
            	PictureGroupActivity.this.mClickedIndex = position;
            	PictureGroupActivity.this.mgrid_main.setEnabled(false);
				PictureGroupActivity.this.gridviewItemClick(position);
			}
        });
        
        // Reset on every setup, so a crash flag or selection from an earlier pass does not carry
        // over unless delivery data restores it below.
        this.mHasCrashed = false;
        this.mClickedIndex = -1;

        this.mOutputData = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // Defaults to 0 (thumbnails) when the preference was never written.
        this.mThumbnailFlg = this.mOutputData.getInt(PictureGroupActivity.KEY_DATA_DISP_TYPE, 0);
        
        // 直前の画面が何か?
        DataCalledCondition cond = this.getCalledCondition();
        // These are read from PictureActivity's delivery store and unboxed into int fields, so
        // PictureActivity must have stored them; a missing value would throw when unboxed.
        this.mSEQ_NO = (Integer)this.getDeliveryData(PictureActivity.class, "CLICKED_SEQ_NO");
        this.mGROUP_NO = (Integer)this.getDeliveryData(PictureActivity.class, "CLICKED_GROUP_NO");
        this.mGROUP_ID = (String)this.getDeliveryData(PictureActivity.class, "CLICKED_GROUP_ID");
        
        // Forward entry takes the list straight from PictureActivity; backward entry either
        // reloads from disk or takes the list a child screen handed back.
        if(cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
        	// forward
        	this.mDataImageList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, DELI_KEY_DATA_IMAGES);
        	// The filter code and search words travel under PictureActivity's keys in both
        	// directions so the parent screen sees the same filter.
        	this.mDispCondition = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION");
        	this.mInputEditTextWords = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS");
        } else {
        	// backward
        	this.mHasUpdated = (Boolean)this.getDeliveryData(PictureActivity.class, DELI_KEY_HAS_UPDATE);
        	this.mDispCondition = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION");
        	this.mInputEditTextWords = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS");
        	// The backward branch first reads IMAGE_UPDATED as a Boolean that must be present.
        	// Result status 4 is the code this screen itself returns when mHasUpdated is true;
        	// here it forces a reload from disk through initialize_firstTime instead of using a
        	// delivered list.
        	if(cond.getResultStatus() == 4) {
        		// The click position is kept in this screen's own delivery store, not
        		// PictureActivity's, so the grid can scroll back to the tapped item.
        		if(this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null) {
        			this.mClickedIndex = (Integer)this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);
        		}
        		// フラグを上げてやり直し
        		this.mHasUpdated = true;
                // initialize_firstTime may replace mDataImageList and set mHasCrashed; the filter
                // loop below then rebuilds the display list from the reloaded data.
                this.initialize_firstTime();
        	} else {
            	// Any other result status trusts the list the child screen left in
            	// PictureActivity's store.
            	this.mDataImageList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, DELI_KEY_DATA_IMAGES);
            	if(this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null) {
            		this.mClickedIndex = (Integer)this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);
            	}
        	}
        }
        
        // The group name comes from the last matching entry, so it stays empty when no entry
        // matches this SEQ_NO and GROUP_NO.
        this.mGROUP_NM = "";
        this.mDataImageDispList = new ArrayList<DataImage>();
        DataImage di;
        DataImage dataDispImage;
        // The null check lets an absent list yield an empty display list instead of throwing.
        for(int i = 0; this.mDataImageList != null && i <= this.mDataImageList.size() - 1; i++) {
        	di = this.mDataImageList.get(i);
        	// Example: with mSEQ_NO 3 and mGROUP_NO 1, entries (3,1) pass while (3,2) and (4,1)
        	// are skipped.
        	if(di.getSEQ_NO() != this.mSEQ_NO) {
        		continue;
        	}
        	if(di.getGROUP_NO() != this.mGROUP_NO) {
        		continue;
        	}
        	// 表示用にコピーを作成
        	dataDispImage = (DataImage) di.clone();
        	// The matching entry was cloned just above, so the display list holds separate objects
        	// from mDataImageList. Example: with condition "1", clones with STATUS 0 are kept and
        	// those with STATUS 1 are dropped.
        	if(this.mDispCondition.equals("1")) {
        		if(dataDispImage.getSTATUS() == 0) {
        			this.mDataImageDispList.add(dataDispImage);
        		}
        	}else if(this.mDispCondition.equals("2")) {
        		// String.contains returns true for an empty search, so condition "2" with no words
        		// keeps every name.
        		if(dataDispImage.getIMAGE_NM().contains(this.mInputEditTextWords)) {
        			this.mDataImageDispList.add(dataDispImage);
        		}
        	}else {
        		this.mDataImageDispList.add(dataDispImage);
        	}
        	// The name is set even when the filter drops the entry, so the title still shows the
        	// group when nothing is listed.
        	this.mGROUP_NM = di.getGROUP_NM();
        }
	}

	/**
	 * Returns to PictureActivity, passing the current filter and result 4 when any data changed
	 * here, else 5.
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener(){
        @Override
		public void onClick(View v){

            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick",
                    "\u623b\u308b\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

            // Stored under PictureActivity's keys so its own filter matches what the user last
            // chose here.
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", PictureGroupActivity.this.mDispCondition);
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", PictureGroupActivity.this.mInputEditTextWords);

            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick",
                    "\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762",
                    null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

            // 戻り画面を設定
            Intent intent = new Intent(PictureGroupActivity.this, PictureActivity.class);
            // 4 tells the parent to reload from disk (the same code this screen checks in
            // initialize_begin); 5 means nothing changed.
            PictureGroupActivity.this.previousActivity(intent, PictureGroupActivity.this.mHasUpdated ? 4 : 5);
		}
	};
	
	/**
	 * Opens the add screen with the templates from the image set file, or shows a toast when none
	 * could be read.
	 */
	private View.OnClickListener OnBtnAddClick = new View.OnClickListener(){
	@Override
	public void onClick(View v)
	{
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnAddClick",
                "\u8ffd\u52a0\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

	    //ここで追加イメージを読み込む
	    if (PictureGroupActivity.this.mDataImageListAdd == null
	            || PictureGroupActivity.this.mDataImageListAdd.size() == 0) {
	        // Passing false fills only mDataImageListAdd and leaves the full and display lists as
	        // they are.
	        PictureGroupActivity.this.readImageSetFile(false);
	    }
	    // readImageSetFile appends a default blank entry when no line qualifies, so this test
	    // fails only when the read threw before any add entry was stored.
	    if (PictureGroupActivity.this.mDataImageListAdd != null
	            && PictureGroupActivity.this.mDataImageListAdd.size() != 0) {
	        Intent intent = new Intent(PictureGroupActivity.this, PictureGroupAddActivity.class);

            // The group name shown on screen is passed as an extra; the lists themselves travel
            // through delivery data.
            intent.putExtra("groupName", ((TextView) PictureGroupActivity.this.findViewById(R.id.PictureGroupGroupNmText)).getText().toString());
            intent.putExtra("project_no", PictureGroupActivity.this.mDataInfo.getPROJECT_NO());
            intent.setAction("android.intent.action.VIEW");

            // Keys without a class argument go to this screen's own store, where the add screen
            // reads them; HAS_UPDATE and the filter go to PictureActivity's store.
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_DATA_IMAGES, PictureGroupActivity.this.mDataImageList);
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, DELI_KEY_HAS_UPDATE, PictureGroupActivity.this.mHasUpdated);
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_SEQ_NO, PictureGroupActivity.this.mSEQ_NO);
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_GROUP_NO, PictureGroupActivity.this.mGROUP_NO);
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_GROUP_ID, PictureGroupActivity.this.mGROUP_ID);
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_DATA_IMAGES_ADD, PictureGroupActivity.this.mDataImageListAdd);
            PictureGroupActivity.this.setDeliveryData(DELI_KEY_HAS_CLICK_POSITION, PictureGroupActivity.this.mClickedIndex);
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", PictureGroupActivity.this.mDispCondition);
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", PictureGroupActivity.this.mInputEditTextWords);
            
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnAddClick", 
            		"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u8ffd\u52a0\u753b\u9762",
            		null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);
            // Request code 1 matches the code onActivityResult checks; the add screen reports back
            // through delivery data and the result status read in initialize_begin.
            PictureGroupActivity.this.nextActivity(intent, 1);
	    } else {
            // Reached only when no add template is available.
            Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_no_usable_Image_type,Toast.LENGTH_SHORT).show();
	    }
	 }
	};
	
	/**
	 * Opens the reorder screen with the same delivery data as the add button except the add
	 * templates.
	 */
	private View.OnClickListener OnBtnOrderClick = new View.OnClickListener(){
	@Override
	public void onClick(View v)
	{
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnOrderClick",
                "\u4e26\u3073\u66ff\u3048\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

		Intent intent = new Intent(PictureGroupActivity.this, PictureGroupEditOrderActivity.class);
        intent.setAction("android.intent.action.VIEW");
        
        // The full list is handed over, not the display list, so the reorder screen sees every
        // group and not only the filtered rows.
        PictureGroupActivity.this.setDeliveryData(DELI_KEY_DATA_IMAGES, PictureGroupActivity.this.mDataImageList);
        PictureGroupActivity.this.setDeliveryData(PictureActivity.class, DELI_KEY_HAS_UPDATE, PictureGroupActivity.this.mHasUpdated);
        PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_SEQ_NO, PictureGroupActivity.this.mSEQ_NO);
        PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_GROUP_NO, PictureGroupActivity.this.mGROUP_NO);
        PictureGroupActivity.this.setDeliveryData(DELI_KEY_DISP_GROUP_ID, PictureGroupActivity.this.mGROUP_ID);
        PictureGroupActivity.this.setDeliveryData(DELI_KEY_HAS_CLICK_POSITION, PictureGroupActivity.this.mClickedIndex);
        PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", PictureGroupActivity.this.mDispCondition);
        PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", PictureGroupActivity.this.mInputEditTextWords);

        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnOrderClick", 
        		"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e26\u3073\u66ff\u3048\u753b\u9762",
        		null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);
        PictureGroupActivity.this.nextActivity(intent, 1);
	}};

	// データ復元終了時の処理
	protected Handler mCrashDataProgressbarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg){

			switch(msg.what){
			// Message 3 is sent from the restore thread's finally block, so the dialog is
			// dismissed even when the restore fails.
			case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}
				// restoreListDataEnd runs here on the UI thread, since it touches views.
				PictureGroupActivity.this.restoreListDataEnd();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the save worker's results on the UI thread: 1 for failure, 2 for a redraw, 3 for
	 * cleanup.
	 */
	Handler progressbarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// mGpsInfoGotten is false only between the reset in processCameraPicture and the line
			// after its GPS step, so false means the GPS lookup or its required check failed; true
			// means a failure at any other step.
			case HANDLER_MESSAGE_TYPE_FAILED:
				if(!PictureGroupActivity.this.mGpsInfoGotten){
                    Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
				}
				else{
                    Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
                }
				break;

			// Sent after the worker has posted the new display list; both go through the same
			// looper in order, so the list swap runs before this redraw.
			case HANDLER_MESSAGE_TYPE_REFRESH:
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}

				// 表示方法に応じて列数を切り替える
				PictureGroupActivity.this.mThumbnailFlg = PictureGroupActivity.this.mOutputData.getInt(KEY_DATA_DISP_TYPE, 0);
				// The preference is read again here because the display type dialog may have
				// changed it while the worker ran.
				if(PictureGroupActivity.this.mThumbnailFlg == 1){
		            PictureGroupActivity.this.mgrid_main.setNumColumns(1);

		            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "progressbarHandler handleMessage",
		                    "\u8868\u793a\u65b9\u6cd5\u8a2d\u5b9a:\u5199\u771f\u540d\u306e\u307f\u8868\u793a", null, "0",
		                    PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);
				}else{
		            PictureGroupActivity.this.mgrid_main.setNumColumns(PictureGroupActivity.this.mDefaultCols);

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "progressbarHandler handleMessage",
		                    "\u8868\u793a\u65b9\u6cd5\u8a2d\u5b9a:\u5199\u771f\u3068\u6587\u5b57\u3092\u8868\u793a", null, "0",
		                    PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);
				}
				// notifyDataSetChanged makes the grid call getView again, which reads
				// mDataImageDispList, now holding the updated row.
				PictureGroupActivity.this.mgrid_adapter.notifyDataSetChanged();
				// -1 means no saved position, so the scroll is skipped.
				if (PictureGroupActivity.this.mClickedIndex >= 0) {
				    PictureGroupActivity.this.mgrid_main.setSelection(PictureGroupActivity.this.mClickedIndex);
				}
	            break;

			// Sent from the worker's finally block after every save, successful or not.
			case HANDLER_MESSAGE_TYPE_CLEANUP:
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}
				// 写真データが無い場合は並び替えボタンを無効にする
				File imageFile = new File(PictureGroupActivity.this.mDataInfo.getDATA_PATH()
						+ PictureGroupActivity.this.mDataSystem.getIMAGEDATFILE());
				// Same rule as initialize_end: reordering is allowed once an image data file
				// exists or the picture count is non-zero.
				if(!imageFile.exists() && PictureGroupActivity.this.mDataInfo.getSTATUS_PICTURE_CNT() == 0){
	                Button button = (Button) PictureGroupActivity.this.findViewById(R.id.PictureGroupBtnOrder);
	                button.setEnabled(false);
	                break;
				}
                Button button = (Button) PictureGroupActivity.this.findViewById(R.id.PictureGroupBtnOrder);
                button.setEnabled(true);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 初期化終了時の画面表示処理を行います。
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initialize_end() {

		// Finishes setup after initialize_begin: on damaged data it writes a marker file and
		// closes the screen after an alert; otherwise it binds the adapter, applies the display
		// mode and filter label, builds the cipher and enables the order button.
		if (mHasCrashed) {
			//---------------------
			// 破損判定ファイル出力
			//---------------------
			DamagedFileAccess.writeDamagedFile(mDataInfo.getDATA_PATH());

			// Logged before the alert, because the screen finishes as soon as the user confirms.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "破損判定ファイルを出力 破損通知ダイアログ表示", null, "0", mDataInfo, mDataSystem);
			// The OK handler calls finish, so no other part of this screen runs after a damaged
			// load.
			MessageDialog.showAlertDialog(this, getString(R.string.common_alert_title_data_error), getString(R.string.picture_message_crash_data), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			//写真配置GPS有効指定を行う
			mToUseGpsLocating = true;

			// 位置情報取得中インジケータ
			mGpsIndicator = (TextView) findViewById(R.id.PictureGroupTextViewGpsIndicator);

			// Instance of ImageAdapter Class
			mgrid_adapter = new ImageAdapter(this);
			// After the adapter is set, the column count from the layout is stored in mDefaultCols
			// before the name-only mode can override it.
			mgrid_main.setAdapter(mgrid_adapter);

			// 初期設定時の列数を保持
			mDefaultCols = mgrid_main.getNumColumns();
			// Name-only mode uses one column; otherwise the layout's own column count is restored.
			if (mThumbnailFlg == 1) {
				mgrid_main.setNumColumns(1);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
			} else {
				mgrid_main.setNumColumns(mDefaultCols);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
			}
			// Forces getView for every visible row with the display list built in
			// initialize_begin.
			mgrid_adapter.notifyDataSetChanged();

			// クリックされた位置を選択
			if (mClickedIndex >= 0) {
				// Scrolls to the item the user tapped before leaving, as restored from delivery
				// data.
				mgrid_main.setSelection(mClickedIndex);
			}

			// 検索ワード表示
			TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
			// Codes other than "0", "1" and "2" leave the label as the layout set it.
			if (mDispCondition.equals("0")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:すべて表示", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
			} else if (mDispCondition.equals("1")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
			} else if (mDispCondition.equals("2")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:写真名検索「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
			}

			// 暗号化クラスの生成
			try {
				// mCrypt is static and is used by backupOrigFile, makeMd5File and makeSendFile; if
				// construction throws, it keeps whatever value it had before.
				mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
			} catch (Exception e1) {
				e1.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
			}
			// 画像データファイルが存在せず写真実績が0件の場合、写真オーダリングボタンを無効にする
			File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
			// Without a data file and with no shots there is nothing to reorder, so the button is
			// disabled.
			if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
				// 写真オーダリングボタン
				((Button) findViewById(R.id.PictureGroupBtnOrder)).setEnabled(false);
			} else {
				// 写真オーダリングボタン
				((Button) findViewById(R.id.PictureGroupBtnOrder)).setEnabled(true);
			}

			// グループ名
			TextView tv = (TextView) findViewById(R.id.PictureGroupGroupNmText);
			// mGROUP_NM was set by the filter loop in initialize_begin.
			tv.setText(mGROUP_NM);

		}
	}

	/**
	 * 写真画面 条件によるデータの再表示処理を行います。
	 */
	@Override
	protected void dispDataRefresh() {

		// Reloads the full list from disk, re-filters it for this group, rebinds a new adapter and
		// marks the screen updated; restoreListDataEnd calls it after a restore.
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);

		// initialize_firstTime may replace mDataImageList with the on-disk version and also
		// publish it to PictureActivity's store.
		initialize_firstTime();
		mGROUP_NM = "";
		mDataImageDispList = new ArrayList<DataImage>();
		//表示元リストをループ
		for (int i = 0; i <= (mDataImageList.size()-1); i++) {
			DataImage di = mDataImageList.get(i);
			DataImage dataDispImage;
			//実績連番、グループが一致している場合、写真情報をリストに追加
			if (di.getSEQ_NO() == mSEQ_NO && di.getGROUP_NO() == mGROUP_NO) {
				// The reload builds an unfiltered list, so this loop filters again by SEQ_NO,
				// GROUP_NO and the display condition.
				dataDispImage = (DataImage)di.clone();
				if (mDispCondition.equals("1")) {
					//条件に撮影状態で未撮影の場合のみ写真情報をリストに追加
					if (dataDispImage.getSTATUS() == 0) {
						mDataImageDispList.add(dataDispImage);
					}
				} else if (mDispCondition.equals("2")) {
					//条件に写真名検索がされた場合はその検索ワードが含まれる場合のみ写真情報をリストに追加
					if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords)!=-1) {
						mDataImageDispList.add(dataDispImage);
					}
				} else {
					//その他の場合は全て写真情報をリストに追記
					mDataImageDispList.add(dataDispImage);
				}
				// The last matching entry's group name wins.
				mGROUP_NM = di.getGROUP_NM();
			}
		}

		// データ表示形式
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);
		// Instance of ImageAdapter Class
		mgrid_adapter = new ImageAdapter(this);
		// A new adapter is bound on each refresh; it reads mDataImageDispList, which was replaced
		// above.
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1) {
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		} else {
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();
		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}
		// Marks the data changed so the back button returns result 4 and the parent reloads.
		mHasUpdated = true;
		// 検索ワード表示
		TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}

	/**
	 * 写真画面 フィルタリング用の再表示処理を行います。
	 */
	protected void dispDataRefreshForFilter() {

		// Rebuilds the display list from the in-memory list without rereading the disk; both inner
		// dialogs call it after OK.
		mGROUP_NM = "";
		mDataImageDispList = new ArrayList<DataImage>();

		// 実績連番、グループが一致する写真データを表示条件で絞り込む
		for (int i = 0; i <= mDataImageList.size() - 1; i++) {
			DataImage di = mDataImageList.get(i);
			DataImage dataDispImage;
			// 表示条件より表示データ増減する
			if (di.getSEQ_NO() == mSEQ_NO && di.getGROUP_NO() == mGROUP_NO) {
				// Same filter rules as initialize_begin and dispDataRefresh: status 0 for "1", a
				// name substring for "2", everything otherwise.
				dataDispImage = (DataImage) di.clone();
				if (mDispCondition.equals("1")) {
					if (dataDispImage.getSTATUS() == 0) {
						mDataImageDispList.add(dataDispImage);
					}
				} else if (mDispCondition.equals("2")) {
					if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1) {
						mDataImageDispList.add(dataDispImage);
					}
				} else {
					mDataImageDispList.add(dataDispImage);
				}
				mGROUP_NM = di.getGROUP_NM();
			}
		}

		// データ表示形式
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);
		// The display type is read from preferences first, since the output type dialog writes it
		// just before calling this method.
		mgrid_adapter = new ImageAdapter(this);
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1) {
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		} else {
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();
		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}
		// Any refilter sets the updated flag, so the back button then returns result 4.
		mHasUpdated = true;

		// 検索ワード表示
		TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}


	/**
	 * 写真画面 初回表示時の処理を行います。
	 */
	private void initialize_firstTime() {

		// ファイルの存在チェック
		File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
		// The image set file is used only when neither an image data file nor any shot exists;
		// otherwise the saved image data is read.
		if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 無し", null, "0", mDataInfo, mDataSystem);
			// 撮影セットファイル読み込み
			readImageSetFile(true);

		} else {

			// Existing data path: image data is read through DataEdit from the project's data
			// folder.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 有り", null, "0", mDataInfo, mDataSystem);
			// A read failure and an empty result both set mHasCrashed, which initialize_end turns
			// into the damage alert.
			DataEdit de = new DataEdit();
			// 写真データ
			try {
				// Replaces the whole full list with the stored one.
				mDataImageList = de.getImageData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
				// An existing data file or a non-zero picture count with no entries is treated as
				// damaged data.
				if (mDataImageList.size() == 0) {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 写真件数0", null, "0", mDataInfo, mDataSystem);
					// 破損フラグを立てる
					mHasCrashed = true;
				} else {
					// 表示データ生成
					mDataImageDispList = new ArrayList<DataImage>();
					// This list is not filtered by group; callers that need this group's rows
					// filter mDataImageList again afterwards.
					for (int i = 0; i <= mDataImageList.size() - 1; i++) {
						DataImage di = mDataImageList.get(i);
						DataImage dataDispImage;
						// Only entries whose GSEQ_NO is 0 or 1 are kept, the first of each group
						// as readImageSetFile numbers them.
						if (di.getGSEQ_NO() == 1 || di.getGSEQ_NO() == 0) {
							dataDispImage = (DataImage) di.clone();
							mDataImageDispList.add(dataDispImage);
						}
					}
				}
			} catch (Exception e) {
				// Error level "1" marks a failure in the log; the flag below makes initialize_end
				// show the alert.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 読み込みエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
				// 破損フラグを立てる
				mHasCrashed = true;
			}
		}

		// 写真画面へ渡すデータ
		setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", mDispCondition);
		// Publishes the filter and the possibly reloaded list to PictureActivity's store under the
		// same keys that initialize_begin reads.
		setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
		setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList);
	}

	/**
	 * 写真セットファイルを読み込み 写真セット・写真情報クラスにデータを設定する
	 * 
	 * @param pFlgReadAll
	 *            true:表示用データをすべて取得
	 */
	private void readImageSetFile(boolean pFlgReadAll) {

		// 写真セットファイル
		StringBuilder fileJImageSetPath = new StringBuilder(
				mDataInfo.getDATA_PATH());
		// The project's own copy of the image set file is preferred; when it is missing, the
		// settings folder copy named from the system prefix, user id, set id and suffix is read.
		fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());

		// 写真セットファイルが無い場合、設定フォルダの写真セットファイルを読み込む
		if (!fileJImageSet.exists()) {
			// The settings path is built from five parts in order: folder, prefix, user id, set
			// id, suffix.
			StringBuilder sbSettingFilePath = new StringBuilder(
					mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
			fileJImageSet = new File(sbSettingFilePath.toString());
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット情報をSettingから読み込み:" + fileJImageSet.getName(), null,
					"0", mDataInfo, mDataSystem);
		} else {
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット情報を予定取得情報から読み込み:" + fileJImageSet.getName(),
					null, "0", mDataInfo, mDataSystem);
		}

		// 写真セットファイル読み込み
		FileInputStream fis = null;
		try {

			// Opens whichever of the two files was chosen; a missing file throws into the outer
			// catch, which only logs.
			fis = new FileInputStream(fileJImageSet);
			// The file is decoded as Shift_JIS.
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(fis,"shift-jis"));

			// 表示データをすべて取得する場合のみ、表示用グループデータを初期化
			if (pFlgReadAll) {
				// A full read clears both the full and display lists, so the file becomes the only
				// source for them.
				mDataImageList = new ArrayList<DataImage>();
				mDataImageDispList = new ArrayList<DataImage>();
			}
			//追加用データは初期化
			mDataImageListAdd = new ArrayList<DataImage>();

			// Three objects are built per line: one for the add list, one for the full list, and a
			// separate one for the display list.
			DataImage dataImage = null;
			DataImage dataDispImage = null;
			DataImage dataAddImage = null;
			String comment = "";

			// シーケンスNo
			int seqNo = 0;

			// グループ通番
			int gSeqNo = 0;

			// Each non-blank line is one picture record with comma-separated columns.
			String stringLine;
			String[] strItems;
			while ((stringLine = bufferedreader.readLine()) != null) {

				// Blank lines are skipped, since indexing their columns would throw.
				if (stringLine.length() == 0) {
					continue;
				}

				// A limit of -1 keeps trailing empty fields, so a line ending in commas still
				// yields its full column count. Columns 4 to 11 are required; 13 to 16 are
				// optional.
				strItems = stringLine.split(",", -1);

				// ***********************************************************************
				// 【グループ】
				// 表示タイプ=1:写真セット追加,"2":写真セット両方の場合
				// ***********************************************************************
				if (strItems[8].equals("1") || strItems[8].equals("2")) {

					// Column 8 is the display type: "1" or "2" produces an add template, and "0"
					// or "2" produces a picture entry below.
					dataAddImage = new DataImage();
					dataAddImage.setSTATUS(0);
					dataAddImage.setDATA_FILE("");
					dataAddImage.setLOADDATE("");
					dataAddImage.setHASHCODE("");
					dataAddImage.setGROUP_ID(strItems[4]);
					dataAddImage.setGROUP_NM(strItems[5]);
					dataAddImage.setPICTURE_ID(strItems[6]);
					dataAddImage.setPICTURE_NM(strItems[7]);
					dataAddImage.setIMAGE_NM(strItems[7]);
					dataAddImage.setDISP_TYPE(strItems[8]);
					dataAddImage.setGROUP_KBN(strItems[9]);
					dataAddImage.setDISP_ORDER(strItems[10]);
					dataAddImage.setGPS_KBN(strItems[11]);
					dataAddImage.setGPS_LATITUDE("");
					dataAddImage.setGPS_LONGITUDE("");
					dataAddImage.setGPS_SATELLITECNT(0);
					dataAddImage.setAngle(0);
					dataAddImage.setOUTPUT(1);
					dataAddImage.setCOMMENT("");
					// Optional comment columns store line breaks as "--#--", which become newlines
					// here.
					if (strItems.length > 13) {
						comment = strItems[13];
						comment = comment.replace("--#--", "\n");
						dataAddImage.setINFO_COMMENT(comment);
					}else{
						dataAddImage.setINFO_COMMENT("");						
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataAddImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataAddImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataAddImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataAddImage.setSYNCHRONIZE("0");						
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						// Column 16 is applied only when the project's board flag is "1";
						// otherwise the entry keeps DataImage's default board flag.
						if (strItems.length > 16) {
							dataAddImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}
				}

				// ***********************************************************************
				// 【写真】
				// 画面表示用データをすべて取得する場合
				// &&
				// 表示タイプ=0:工事写真,または2:写真セット両方の場合
				// 写真データ作成
				// ***********************************************************************
				if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {
					// 写真
					dataImage = new DataImage();
					// Same fields as the add template; this object goes into mDataImageList.
					dataImage.setSTATUS(0);
					dataImage.setDATA_FILE("");
					dataImage.setLOADDATE("");
					dataImage.setHASHCODE("");
					dataImage.setGROUP_ID(strItems[4]);
					dataImage.setGROUP_NM(strItems[5]);
					dataImage.setPICTURE_ID(strItems[6]);
					dataImage.setPICTURE_NM(strItems[7]);
					dataImage.setIMAGE_NM(strItems[7]);
					dataImage.setDISP_TYPE(strItems[8]);
					dataImage.setGROUP_KBN(strItems[9]);
					dataImage.setDISP_ORDER(strItems[10]);
					dataImage.setGPS_KBN(strItems[11]);
					dataImage.setGPS_LATITUDE("");
					dataImage.setGPS_LONGITUDE("");
					dataImage.setGPS_SATELLITECNT(0);
					dataImage.setAngle(0);
					dataImage.setOUTPUT(1);
					dataImage.setCOMMENT("");
					if (strItems.length > 13) {
						comment = strItems[13];
						comment = comment.replace("--#--", "\n");
						dataImage.setINFO_COMMENT(comment);
					}else{
						dataImage.setINFO_COMMENT("");
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataImage.setSYNCHRONIZE("0");
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						if (strItems.length > 16) {
							dataImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}
					//表示用写真データ
					dataDispImage = new DataImage();
					// A separate object with the same values, so the display list does not share
					// entries with the full list.
					dataDispImage.setSTATUS(0);
					dataDispImage.setDATA_FILE("");
					dataDispImage.setLOADDATE("");
					dataDispImage.setHASHCODE("");
					dataDispImage.setGROUP_ID(strItems[4]);
					dataDispImage.setGROUP_NM(strItems[5]);
					dataDispImage.setPICTURE_ID(strItems[6]);
					dataDispImage.setPICTURE_NM(strItems[7]);
					dataDispImage.setIMAGE_NM(strItems[7]);
					dataDispImage.setDISP_TYPE(strItems[8]);
					dataDispImage.setGROUP_KBN(strItems[9]);
					dataDispImage.setDISP_ORDER(strItems[10]);
					dataDispImage.setGPS_KBN(strItems[11]);
					dataDispImage.setGPS_LATITUDE("");
					dataDispImage.setGPS_LONGITUDE("");
					dataDispImage.setGPS_SATELLITECNT(0);
					dataDispImage.setAngle(0);
					dataDispImage.setOUTPUT(1);
					dataDispImage.setCOMMENT("");
					if (strItems.length > 13) {
						comment = strItems[13];
						comment = comment.replace("--#--", "\n");
						dataDispImage.setINFO_COMMENT(comment);
					}else{
						dataDispImage.setINFO_COMMENT("");
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataDispImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataDispImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataDispImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataDispImage.setSYNCHRONIZE("0");
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						if (strItems.length > 16) {
							dataDispImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}

				}

				// Lines of this group get increasing SEQ_NO and GSEQ_NO 1; every other line keeps
				// the last SEQ_NO with a rising GSEQ_NO. Example with G1,G1,G2,G2 and mGROUP_ID
				// G1: (1,1), (2,1), (2,2), (2,3).
				if (mGROUP_ID.equals(strItems[4])) {

					// グループListに追加
					seqNo++;

					// グループ通番 = 1固定
					gSeqNo = 1;

					// 表示タイプ=1:写真セット追加,"2":写真セット両方の場合
					if (strItems[8].equals("1") || strItems[8].equals("2")) {
						// Add templates are stored only for lines of this group, each with
						// GROUP_NO 1.
						dataAddImage.setSEQ_NO(seqNo);
						dataAddImage.setGROUP_NO(1);
						dataAddImage.setGSEQ_NO(gSeqNo);
						mDataImageListAdd.add(dataAddImage);
					}

					// 画面表示用データをすべて取得する場合
					// && 表示タイプ=0:工事写真,"2":写真セット両方の場合
					if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {

						// 表示用listに追加
						dataDispImage.setSEQ_NO(seqNo);
						// Display entries are added only for this group's lines, so the grid shows
						// the lines whose column 4 equals mGROUP_ID.
						dataDispImage.setGROUP_NO(1);
						dataDispImage.setGSEQ_NO(gSeqNo);
						mDataImageDispList.add(dataDispImage);

						// 写真listに追加
						dataImage.setSEQ_NO(seqNo);
						dataImage.setGROUP_NO(1);
						dataImage.setGSEQ_NO(gSeqNo);
						mDataImageList.add(dataImage);

					}

				} // グループID ブレイク
				else {
					// グループ通番 =+1
					gSeqNo++;

					// 画面表示用データをすべて取得する場合
					// && 表示タイプ=0:工事写真,または2:写真セット両方の場合
					if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {
						// 写真listに追加
						dataImage.setSEQ_NO(seqNo);
						// Lines from other groups still go into the full list, numbered after this
						// group's last SEQ_NO.
						dataImage.setGROUP_NO(1);
						dataImage.setGSEQ_NO(gSeqNo);
						mDataImageList.add(dataImage);
					}
				}
			}

			// 追加用写真セットデータリストが無い場合白紙を追加
			if (mDataImageListAdd == null || mDataImageListAdd.size() == 0) {
				// The blank default entry continues the sequence: after three matching lines it
				// gets SEQ_NO 4 and GSEQ_NO 1.
				seqNo++;
				gSeqNo = 1;

				Resources res = getResources();
				String picName = res.getString(
						R.string.picture_add_default_name);
				dataAddImage = new DataImage();
				dataAddImage.setSTATUS(0);
				dataAddImage.setDATA_FILE("");
				dataAddImage.setLOADDATE("");
				dataAddImage.setHASHCODE("");
				// Group and picture ids 9999 and display order 999 set the default entry apart
				// from the rows read from the file.
				dataAddImage.setGROUP_ID("9999");
				dataAddImage.setGROUP_NM(picName);
				dataAddImage.setPICTURE_ID("9999");
				dataAddImage.setPICTURE_NM(picName);
				dataAddImage.setIMAGE_NM(picName);
				dataAddImage.setDISP_TYPE("1");
				dataAddImage.setGROUP_KBN("0");
				dataAddImage.setDISP_ORDER("999");
				dataAddImage.setGPS_KBN("0");
				dataAddImage.setGPS_LATITUDE("");
				dataAddImage.setGPS_LONGITUDE("");
				dataAddImage.setGPS_SATELLITECNT(0);
				dataAddImage.setAngle(0);
				dataAddImage.setOUTPUT(1);
				dataAddImage.setCOMMENT("");
				dataAddImage.setSEQ_NO(seqNo);
				dataAddImage.setGROUP_NO(1);
				dataAddImage.setGSEQ_NO(gSeqNo);
				mDataImageListAdd.add(dataAddImage);
			}

		} catch (Exception e) {
			// A failed read only logs, leaving the lists as far as they were filled, so callers
			// see partial or empty lists.
			e.printStackTrace();
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット読み込みエラー:" + e.getMessage(), null, "1", mDataInfo,
					mDataSystem);
		} finally {
			// Closing the file stream also releases the reader built on it.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写真セット設定ファイルを写真セット情報フォルダにコピー
	 * 
	 */
	private void copyImageSetFile() {

		// 写真セットファイル
		StringBuilder fileJImageSetPath = new StringBuilder(
				mDataInfo.getDATA_PATH());
		// Copies the settings image set file into the project folder only when the project copy is
		// missing; readImageSetFile then prefers that copy.
		fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());

		// 写真セットファイルが無い場合、写真セットファイルを設定フォルダからコピー
		if (!fileJImageSet.exists()) {
			StringBuilder sbSettingFilePath = new StringBuilder(
					mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());

			// A failed copy is logged and swallowed, so a save that calls this still counts as
			// successful.
			try {
				// ファイルをコピーする
				FileAccess.copyFile(new File(sbSettingFilePath.toString()),
						fileJImageSet);
			} catch (Exception e) {
				e.printStackTrace();
				LogAccess.outputLogThread(LogAccess
						.convertClassNm(getClass().getName()), "copyImageSetFile",
						"撮影セットコピー エラー:" + e.getMessage(), null, "1", mDataInfo,
						mDataSystem);
			}
		}
	}

	/*
	 * ================================================================== 端末側の戻るキーを押した時の処理
	 * ==================================================================
	 */
	@Override
	protected void onPreviosKeyPush() {

		// The hardware back key follows the on-screen back button path, so both return the same
		// result code.
		LogAccess.outputLogThread(
				LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush",
				"端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
		
		((Button) findViewById(R.id.PictureGroupBtnBack)).performClick();

	}

	/*
	 * -------------------------------------------------------------------------
	 * オプションメニュー
	 * -------------------------------------------------------------------------
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		
		// Menu ids 1 to 5 are matched by the switch in onOptionsItemSelected.
		super.onCreateOptionsMenu(pMenu);
		
		// The fourth argument sets the display order; the back item uses Menu.NONE.
		pMenu.add(
				Menu.NONE, 1, Menu.NONE, getString(
						R.string.common_btn_back)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(
				Menu.NONE, 2, 1, getString(
						R.string.picture_btn_add)).setIcon(
				android.R.drawable.ic_menu_camera);
		pMenu.add(
				Menu.NONE, 3, 2, getString(
						R.string.picture_btn_order)).setIcon(
				android.R.drawable.ic_menu_rotate);
		pMenu.add(
				Menu.NONE, 4, 3, getString(
						R.string.picture_btn_dispcondition));
		pMenu.add(
				Menu.NONE, 5, 4, getString(
						R.string.picture_btn_output_type));

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		
		super.onPrepareOptionsMenu(pMenu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = true;
		// Each case repeats a button's action by clicking it, so the menu and the buttons share
		// one path.
		switch (pItem.getItemId()) {
		// 戻るボタン
		case 1:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			((Button) findViewById(R.id.PictureGroupBtnBack)).performClick();
			
			break;

		// 追加ボタン
		case 2:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 追加ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			((Button) findViewById(R.id.PictureGroupBtnAdd)).performClick();
			
			break;

		// 並び替えボタン
		case 3:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 並び替えボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			//データファイル
			StringBuilder fileDataPath = new StringBuilder(
					mDataInfo.getDATA_PATH());
			fileDataPath.append(mDataSystem.getIMAGEDATFILE());
			File fileData = new File(fileDataPath.toString());
	
			// Same condition that enables the order button; without data the menu item does
			// nothing.
			if (fileData.exists() || mDataInfo.getSTATUS_PICTURE_CNT() != 0) {
				
				((Button) findViewById(R.id.PictureGroupBtnOrder)).performClick();
			}
			
			break;
			
		//表示条件設定
		case 4:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 表示条件ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			// Showing the dialog triggers its onCreate, which reads the current filter fields.
			CustomDispConditionDialog mCustomDialog = new CustomDispConditionDialog(
					mContext);
			mCustomDialog.show();
			
			break;

		//表示切替ボタン
		case 5:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 表示切替ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			// The output type dialog writes the preference and refilters on OK.
			CustomOutputTypeDialog mCustomOutputTypeDialog = new CustomOutputTypeDialog(
					mContext);
			mCustomOutputTypeDialog.show();
			break;

		default:
			
			// Unknown ids go to the base class, which decides the result.
			result = super.onOptionsItemSelected(pItem);
			
			break;
		}
		
		return result;
	}

	/**
	 * クラッシュデータの復元を行う
	 * 
	 */
	protected void startRestoreListDataThread() {

		// ダイアログを表示
		mProgressDlg = ProgressDialog
				.show(
						PictureGroupActivity.this,
						"",
						getText(R.string.picture_message_restore_crashdata_message1),
						true, false);
		// The dialog cannot be cancelled, since the restore thread runs to completion.
		mProgressDlg.setCancelable(false);
		// 復元スレッドを開始
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reset before each run; only a restore that saves sets it true again.
					mRestoreCrashData = false;
					// クラッシュデータ復元
					restoreListDataMain(mDataInfo.getDATA_PATH());
				} finally {
					// Sent in finally, so the UI always dismisses the dialog and re-enables the
					// grid.
					mCrashDataProgressbarHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Keeps files whose name contains ".info" after the first character: "1_2_3.info" passes,
	 * ".info" does not, and "a.info.bak" also passes.
	 */
	private static FileFilter getInfoFileFilter()
	{
		return new FileFilter()
		{
			public boolean accept( File file )
			{
				// lastIndexOf is -1 when the text is absent and 0 when the name starts with it;
				// both fail the > 0 test.
				return ( file.getName().lastIndexOf(".info") > 0 );
			}
		};
	};

	/**
	 * 画像情報復元処理をメインで実行する
	 */
	protected void restoreListDataMain( String pDataPath )
	{
		// Merges every info file in the image folder into mDataImageList by SEQ_NO, GROUP_NO and
		// GSEQ_NO, then saves the list when anything changed.
		try {
			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"restoreListDataMain",
					"データ修復処理開始",
					null,
					"0",
					mDataInfo,
					mDataSystem);
			// 画像情報復元
			File fileImage = new File(
					pDataPath +
					mDataSystem.getIMAGEPATH() +
					File.separator);
			// listFiles returns null when the folder does not exist; the resulting exception lands
			// in the outer catch and is logged.
			File[] files = fileImage.listFiles(getInfoFileFilter());
			DataEdit de = new DataEdit();
			// Set when at least one info file was merged, so the image data is saved only when
			// something changed.
			boolean bSetFlg = false;
			if( files.length > 0 )	{
				for ( int i=0; i<files.length; i++ ) {
					// 写真情報(infoファイル)を読む
					DataImage dataImageWork = null;
					try {
						// A file that fails to parse is logged and skipped; the others are still
						// merged.
						dataImageWork = de.getImageDataInfo( mDataSystem, mDataInfo, files[i].toString() );
					} catch( Exception e ) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm( this.getClass().getName() ),
								"restoreListDataMain",
								"写真情報ファイル(infoファイル) 読み込みエラー:" + e.getMessage(),
								null,
								"1",
								mDataInfo,
								mDataSystem);
					}
					// A null result, whether from a failed read or from the reader itself, is
					// skipped.
					if( dataImageWork != null )	{

						// 読み込み情報と合わせて
						boolean bCheck = false;
						// The first entry matching all three numbers is overwritten field by field
						// with the info file's values; with no match the info entry is appended.
						for ( int i2=0; i2<=mDataImageList.size()-1; i2++ ) {
							DataImage diw = mDataImageList.get(i2);
							// グループと枝番が一致するか
							if ( (diw.getSEQ_NO() == dataImageWork.getSEQ_NO())
								& (diw.getGROUP_NO() == dataImageWork.getGROUP_NO())
								& (diw.getGSEQ_NO() == dataImageWork.getGSEQ_NO()) )
							{
								// 新規に登録されている情報で書き換える
								diw.setSEQ_NO( dataImageWork.getSEQ_NO() );
								diw.setGROUP_NO( dataImageWork.getGROUP_NO() );
								diw.setGSEQ_NO( dataImageWork.getGSEQ_NO() );
								diw.setSTATUS( dataImageWork.getSTATUS() );
								diw.setDATA_FILE( dataImageWork.getDATA_FILE() );
								diw.setLOADDATE( dataImageWork.getLOADDATE() );
								diw.setHASHCODE( dataImageWork.getHASHCODE() );
								diw.setGROUP_ID( dataImageWork.getGROUP_ID() );
								diw.setGROUP_NM( dataImageWork.getGROUP_NM() );
								diw.setPICTURE_ID( dataImageWork.getPICTURE_ID() );
								diw.setPICTURE_NM( dataImageWork.getPICTURE_NM() );
								diw.setGROUP_KBN( dataImageWork.getGROUP_KBN() );
								diw.setGPS_LATITUDE( dataImageWork.getGPS_LATITUDE() );
								diw.setGPS_LONGITUDE( dataImageWork.getGPS_LONGITUDE() );
								diw.setGPS_SATELLITECNT( dataImageWork.getGPS_SATELLITECNT() );
								diw.setAngle( dataImageWork.getAngle() );
								diw.setGPS_KBN( dataImageWork.getGPS_KBN() );
								diw.setOUTPUT( dataImageWork.getOUTPUT() );
								diw.setDISP_TYPE( dataImageWork.getDISP_TYPE() );
								diw.setIMAGE_NM( dataImageWork.getIMAGE_NM() );
								diw.setDISP_ORDER( dataImageWork.getDISP_ORDER() );
								diw.setDATA_KBN( dataImageWork.getDATA_KBN() );
								diw.setCOMMENT( dataImageWork.getCOMMENT() );
								diw.setGPS_ADD_FLG( dataImageWork.getGPS_ADD_FLG() );
								diw.setBLACKBOARD_DISP_FLG( dataImageWork.getBLACKBOARD_DISP_FLG() );
								diw.setBLACKBOARD_ID( dataImageWork.getBLACKBOARD_ID() );
								diw.setBLACKBOARD_POSITION( dataImageWork.getBLACKBOARD_POSITION() );
								diw.setBLACKBOARD_SIZE( dataImageWork.getBLACKBOARD_SIZE() );
								diw.setBLACKBOARD_XMLFILE( dataImageWork.getBLACKBOARD_XMLFILE() );
								diw.setBLACKBOARD_COLOR( dataImageWork.getBLACKBOARD_COLOR() );
								diw.setBLACKBOARD_TEXTSIZE( dataImageWork.getBLACKBOARD_TEXTSIZE() );
								mDataImageList.set( i2, diw );
								bCheck = true;
								bSetFlg = true;
								break;
							}
						}
						// An info file with no matching entry becomes a new entry at the end of
						// the list.
						if ( bCheck == false ) {
							mDataImageList.add( dataImageWork );
							bSetFlg = true;
						}
					}
				}

				// ファイルに書き込み
				if ( bSetFlg ) {
					// Passing false to updateImageData here differs from the save worker, which
					// passes true.
					de.updateImageData( mDataSystem, mDataInfo, mDataImageList, false );
					mRestoreCrashData = true;
					mHasUpdated = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"restoreListDataMain",
					"データ修復エラー:" + e.getMessage(),
					null,
					"1",
					mDataInfo,
					mDataSystem);
		} finally {
			// Message 3 also goes to the inherited handler in every outcome.
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 画像情報復元終了時の処理を実行する
	 */
	protected void restoreListDataEnd() {
		// 写真選択で無効にしたグリッドを修復後に有効に戻す（戻さず選択できなくなっていた）
		mgrid_main.setEnabled(true);
		// データの再読み込み
		if ( mRestoreCrashData ) {
			// データの再読み込み
			dispDataRefresh();
			// Toastにて復元処理完了を知らせる
			Toast.makeText(this, R.string.picture_message_restore_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * GridViewアイテムクリック処理
	 * @param pPosition GridViewのポジション
	 */
	private void gridviewItemClick( int pPosition ) {
		// Routes a tap: unshot entries go to the camera, or first offer a restore when the image
		// file already exists; shot entries open the detail screen.
		LogAccess.outputLogThread(
				LogAccess.convertClassNm( this.getClass().getName() ),
				"gridviewItemClick",
				"写真選択 処理開始",
				null,
				"0",
				mDataInfo,
				mDataSystem);
		mSelectPosition = pPosition;
		// The position indexes the filtered display list, not the full list.
		DataImage dataImage = mDataImageDispList.get( pPosition );
		LogAccess.outputLogThread(
				LogAccess.convertClassNm( this.getClass().getName() ),
				"gridviewItemClick",
				"選択された写真情報:",
				dataImage.getImageLog(),
				"0",
				mDataInfo,
				mDataSystem);

		// 未撮影の場合
		if ( dataImage.getSTATUS() == 0 ) {

			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"未撮影写真:" + dataImage.getIMAGE_NM(),
					null,
					"0",
					mDataInfo,
					mDataSystem);

			// データ復元処理
			if ( !mDataInfo.getDATA_PATH().equals("") ) {
				// ファイル情報整備
				// 画像ファイル名設定
				StringBuilder imageSdPath_Filename = new StringBuilder();
				// Same naming as the save path: data folder, image folder, then project, SEQ,
				// GROUP and GSEQ joined by underscores, e.g. P01_3_1_2.jpg for project P01 and
				// entry (3,1,2).
				imageSdPath_Filename.append( mDataInfo.getDATA_PATH());
				imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
				imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getSEQ_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getGROUP_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getGSEQ_NO());
				// 画像ファイルパス設定
				String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
				// A display file for an entry still marked unshot means the file exists but the
				// list does not record it.
				File checkFile = new File( destDispFilePath );

				LogAccess.outputLogThread(
						LogAccess.convertClassNm( this.getClass().getName() ),
						"gridviewItemClick",
						"DATA_PATH情報有り:" + checkFile.getAbsolutePath(),
						null,
						"0",
						mDataInfo,
						mDataSystem);

				// 画像ファイルが既に存在する場合
				if ( checkFile.exists() ) {

					// The user chooses between restoring the list from info files and shooting
					// again, which overwrites the files.
					LogAccess.outputLogThread(
							LogAccess.convertClassNm( this.getClass().getName() ),
							"gridviewItemClick",
							"DATA_PATH情報有り:ファイルが存在するため確認ダイアログ表示",
							null,
							"0",
							mDataInfo,
							mDataSystem);

					// 選択リスト(アラートダイアログ)を表示
					MessageDialog.showConfirmYesDialog(
							this,
							getText(R.string.common_alert_title_attention),
							getText(R.string.picture_toast_already_takepicture),
							new DialogInterface.OnClickListener() {
								// OKボタンイベント
								public void onClick(DialogInterface dialog, int which) {
									LogAccess.outputLogThread(
											LogAccess.convertClassNm( this.getClass().getName() ),
											"gridviewItemClick",
											"DATA_PATH情報有り:データ修復処理実行",
											null,
											"0",
											mDataInfo,
											mDataSystem);
									// The restore thread re-enables the grid when it ends.
									startRestoreListDataThread(); // 修復処理開始
								}
							},
							new DialogInterface.OnClickListener() {
								// キャンセルボタンイベント
								public void onClick(DialogInterface dialog, int which) {
									LogAccess.outputLogThread(
											LogAccess.convertClassNm( this.getClass().getName() ),
											"gridviewItemClick",
											"DATA_PATH情報有り:通常通り撮影処理を実行",
											null,
											"0",
											mDataInfo,
											mDataSystem);
									// Shooting again writes new files over the existing ones for
									// this slot.
									startCamera(); // 通常通りの撮影処理開始
								}
							});

				} else {
					LogAccess.outputLogThread(
							LogAccess.convertClassNm( this.getClass().getName() ),
							"gridviewItemClick",
							"DATA_PATH情報有り:ファイルが存在しないため通常通り撮影処理を実行",
							null,
							"0",
							mDataInfo,
							mDataSystem);
					// No file exists yet, so the camera starts at once.
					startCamera(); // 通常通りの撮影処理開始
				}

			} else {

				// カメラ起動処理を開始する
				startCamera();

			}

		}
		// 撮影済みの場合
		else {

			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"撮影済写真:"
						+ dataImage.getIMAGE_NM()
						+ " ファイル名:"
						+ dataImage.getDATA_FILE(),
					null,
					"0",
					mDataInfo,
					mDataSystem);
			// The detail screen reads the tapped numbers and the full list from PictureActivity's
			// store, and the tap position from this screen's store.
			final Intent intentDisp = new Intent( this, PictureDispActivity.class );
			intentDisp.setAction(Intent.ACTION_VIEW);

				// SEQ_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_SEQ_NO",
						Integer.valueOf(dataImage.getSEQ_NO()) );
				// GROUP_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_GROUP_NO",
						Integer.valueOf(dataImage.getGROUP_NO()) );
				// GSEQ_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_GSEQ_NO",
						Integer.valueOf(dataImage.getGSEQ_NO()) );
				// 画像リスト（詳細画面は PictureActivity のグループから読むため、そのグループに置く）
				setDeliveryData( PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList );
				// 写真更新区分
				setDeliveryData( PictureActivity.class, "IMAGE_UPDATED",  Boolean.valueOf(mHasUpdated) );
				// クリック位置
				setDeliveryData( "CLICK_POSITION", Integer.valueOf(pPosition) );

			// Request code 1 brings the result back to onActivityResult, which re-enables the
			// grid.
			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"画面遷移:写真詳細画面",
					null,
					"0",
					mDataInfo,
					mDataSystem);
			// 写真詳細画面へ遷移する
			nextActivity( intentDisp, 1 );
		}
	}

	/**
	 * 写真撮影処理
	 */
	private void startCamera() {

		// Uses the position stored by gridviewItemClick.
		final DataImage dat_IMAGE = this.mDataImageDispList.get(this.mSelectPosition);

		// Entries with GPS_KBN "1" need a fix; without one the camera does not start and the grid
		// is re-enabled here.
		if ("1".equals(dat_IMAGE.getGPS_KBN()) && (mIsGpsAvailable == false)) {

			// GPSが補足できなくて写真が撮影できない場合
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
					"GPSが補足出来ないため撮影出来ません", null, "0", this.mDataInfo, this.mDataSystem);
			// トースト表示（文言設定）
			Toast.makeText(this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
			// カメラを起動しないので、選択時に無効にしたグリッドを有効に戻す
			this.mgrid_main.setEnabled(true);

		} else {

			String calsFlg;
			// Both flags are read only for the log line; the branch below uses them again.
			if (this.mDataSystem.getCalsModeFlg() == true) {
				calsFlg = "Calsモード:有効 ";
			} else {
				calsFlg = "Calsモード:無効 ";
			}
			String preEditFlg;
			if (this.mDataSystem.getPreEditModeFlg() == true) {
				preEditFlg = "撮影前黒板編集モード:有効";
			} else {
				preEditFlg = "撮影前黒板編集モード:無効";
			}
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
					calsFlg + preEditFlg, null, "0", this.mDataInfo, this.mDataSystem);
			// Plain mode (no CALS, no pre-edit) builds the board image from project settings at
			// once; the other modes either ask through the board dialog first or, when the entry
			// shows no board, open the camera at once.
			if (this.mDataSystem.getCalsModeFlg() == false
					&& this.mDataSystem.getPreEditModeFlg() == false) {
				final Intent intentCamera = new Intent(this, CameraActivity.class);
				// The camera saves to work.jpg in the work folder; the save worker reads it there
				// and deletes it in its finally block.
				final StringBuilder sb = new StringBuilder(this.mDataSystem.getPictureWorkPath());
				sb.append("work.jpg");
				intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
				intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
						this.mDataSystem.getCameraDisplayDirectionFlg());

				intentCamera.putExtra("CAMERA_ORIENTATION",
						this.mDataSystem.getPictureDefaultOrientationFlg());

				// The entry's own board flag decides whether the board is shown, while position
				// and size come from project settings.
				intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dat_IMAGE.getBLACKBOARD_DISP_FLG());
				intentCamera.putExtra("BLACK_BOARD_POSITION", this.mDataInfo.getBLACKBOARD_POSITION());
				intentCamera.putExtra("BLACK_BOARD_SIZE", this.mDataInfo.getBLACKBOARD_SIZE());

				String strBBMImgFilePath = "";
				String strBBMVersion = "";
				final String strBlackBoardDisp = dat_IMAGE.getBLACKBOARD_DISP_FLG();
				final String strBlackBoardColor = this.mDataInfo.getBLACKBOARD_COLOR();
				// Only "1" counts as board on; any other value leaves the image path and version
				// empty.
				if (strBlackBoardDisp.equals("1")) {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定有り", null, "0", this.mDataInfo, this.mDataSystem);

					// データの存在チェック
					for (int i = 0; i < this.mDataSystem.getListBlackBoardManage().size(); i++) {
						// The first managed board whose id matches the project's board id supplies
						// the XML version.
						final DataBlackBoardManage datBBM = (DataBlackBoardManage) this.mDataSystem.getListBlackBoardManage().get(i);

						if (datBBM.getBLACKBOARD_ID().equals(this.mDataInfo.getBLACKBOARD_ID())) {
							// 同じデータがあるとき
							// どの色か判定
							String strImgFile = "";
							// A board without a white image is always green; otherwise color "1"
							// picks white, "2" black, and anything else green.
							if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
								// 色情報がない時
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							} else if (strBlackBoardColor.equals("0")) {
								// 緑
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							} else if (strBlackBoardColor.equals("1")) {
								// 白
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
							} else if (strBlackBoardColor.equals("2")) {
								// 黒
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
							} else {
								// 該当なし時は緑
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							}
							// XMLデータ読み込み
							final DataBlackBoardXml BlackBoardXml = PictureDispActivity.readXmlData(this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML());
							// The version is taken from the first version element of the board
							// XML.
							final DataBlackBoardVersion blackBoardVersion = (DataBlackBoardVersion) BlackBoardXml.getBlackBoardVersion().get(0);
							strBBMVersion = blackBoardVersion.getVersion();
							break;
						}
					}

					// 黒板画像ファイル作成
					DataImage dataimageC = (DataImage) this.mDataImageDispList.get(this.mSelectPosition).clone();
					// The board XML path is temp.bbx in the work folder, the same file the dialog
					// path uses and the cleanup code deletes.
					final StringBuilder bbXmlPath_Filename = new StringBuilder();
					bbXmlPath_Filename.append(this.mDataSystem.getPictureWorkPath())
									  .append("temp")
									  .append(".bbx");

					// These fields are also what the dismiss listener reads, so both camera paths
					// see the same board settings.
					this.mBBDispFlg      = dat_IMAGE.getBLACKBOARD_DISP_FLG();
					this.mBLACKBOARD_ID  = this.mDataInfo.getBLACKBOARD_ID();
					this.mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
					this.mBoardPosition  = this.mDataInfo.getBLACKBOARD_POSITION();
					this.mBoardSize      = this.mDataInfo.getBLACKBOARD_SIZE();
					this.mBoardColor     = this.mDataInfo.getBLACKBOARD_COLOR();
					this.mBoardTextSize  = this.mDataInfo.getBLACKBOARD_TEXTSIZE();

					dataimageC.setBLACKBOARD_DISP_FLG(this.mBBDispFlg);
					dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
					dataimageC.setBLACKBOARD_XMLFILE(this.mBLACKBOARD_XMLFILE);
					dataimageC.setBLACKBOARD_POSITION(this.mBoardPosition);
					dataimageC.setBLACKBOARD_SIZE(this.mBoardSize);
					dataimageC.setBLACKBOARD_COLOR(this.mBoardColor);
					dataimageC.setBLACKBOARD_TEXTSIZE(this.mBoardTextSize);

					final SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板画像作成 開始", null, "0", this.mDataInfo, this.mDataSystem);

					// Builds the board work image for the clone, which carries the project's board
					// settings.
					PictureActivity.makeWorkBB(dataimageC, this.mDataSystem, this.mDataInfo, mBLACKBOARD_XMLFILE,preferences, false);

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板画像作成 終了", null, "0", this.mDataInfo, this.mDataSystem);

					final StringBuilder strBBWorkFile = new StringBuilder();
					strBBWorkFile.append(this.mDataSystem.getPictureWorkPath())
								 .append("bb_work.jpg");

					// The camera receives the fixed bb_work.jpg path in the work folder, the name
					// that onActivityResult and the save worker delete afterwards.
					strBBMImgFilePath = strBBWorkFile.toString();

				} else {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定なし", null, "0", this.mDataInfo, this.mDataSystem);

				}

				//region 黒板情報受け渡し
				intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

				intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

				intentCamera.putExtra("BUKKEN_NM", this.mDataInfo.getPROJECT_NM());
				//endregion 黒板情報受け渡し

				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
						"画面遷移:写真撮影画面", null, "0", this.mDataInfo, this.mDataSystem);

				// Request code 1 is the one onActivityResult handles.
				startActivityForResult(intentCamera, 1);

				// Location tracking starts as the camera opens; processCameraPicture later looks
				// up mGpsLocations by capture time.
				mBeginLocating = true;
				mGpsLocations = new GpsLocations();

			} else {

				// 撮影前黒板編集画面ダイアログ
				if (dat_IMAGE.getBLACKBOARD_DISP_FLG().equals("1")) {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定有り 撮影前黒板編集ダイアログ表示", null, "0", this.mDataInfo, this.mDataSystem);
					// The dialog fills the board fields and mOkFlg on OK; this listener reads them
					// after it closes.
					final CustomBlackBoardEditDialog customdialog = new CustomBlackBoardEditDialog(mContext);

					customdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							// The dialog turned the screen landscape in its onCreate; portrait is
							// restored whatever the outcome.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							// Cancel and a failed XML copy both leave mOkFlg false, so the grid is
							// enabled again and no camera opens.
							if (mOkFlg == false) {
								// キャンセル時は写真撮影しない
								mgrid_main.setEnabled(true);
							} else {

								mBeginLocating = true;
								mGpsLocations = new GpsLocations();

								// The camera intent is built from the dialog's fields rather than
								// project settings.
								final Intent intentCamera = new Intent(PictureGroupActivity.this, CameraActivity.class);
								final StringBuilder sb = new StringBuilder(mDataSystem.getPictureWorkPath());
								sb.append("work.jpg");
								intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
								intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
										mDataSystem.getCameraDisplayDirectionFlg());

								intentCamera.putExtra("CAMERA_ORIENTATION",
										mDataSystem.getPictureDefaultOrientationFlg());

								intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
								intentCamera.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
								intentCamera.putExtra("BLACK_BOARD_SIZE", mBoardSize);

								String strBBMImgFilePath;
								String strBBMVersion = "";
								// The version comes from temp.bbx, which the dialog copied and
								// rewrote.
								if (mBBDispFlg.equals("1")) {
									final DataBlackBoardXml lBBXml = PictureDispActivity
											.readXmlData(mBLACKBOARD_XMLFILE);
									final DataBlackBoardVersion bbVersion = (DataBlackBoardVersion) lBBXml
											.getBlackBoardVersion().get(0);
									strBBMVersion = bbVersion.getVersion();
								}
								intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

								final StringBuilder strBBWorkFile = new StringBuilder();
								strBBWorkFile.append(mDataSystem.getPictureWorkPath())
											 .append("bb_work.jpg");
								strBBMImgFilePath = strBBWorkFile.toString();

								intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

								// CALS_MODE and PREEDIT_MODE are sent only on the dialog and
								// no-board paths; plain mode omits them.
								intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
								intentCamera.putExtra("PREEDIT_MODE",
										mDataSystem.getPreEditModeFlg());

								intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
										"画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);

								startActivityForResult(intentCamera, 1);

								mBeginLocating = true;
								mGpsLocations = new GpsLocations();

							}
						}
					});

					customdialog.show();

				} else {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定なし", null, "0", this.mDataInfo, this.mDataSystem);

					// No board: the camera still gets the bb_work.jpg path, with an empty version.
					mBeginLocating = true;
					mGpsLocations = new GpsLocations();

					final Intent intentCamera = new Intent(PictureGroupActivity.this, CameraActivity.class);
					final StringBuilder sb = new StringBuilder(mDataSystem.getPictureWorkPath());
					sb.append("work.jpg");
					intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
					intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
							mDataSystem.getCameraDisplayDirectionFlg());

					intentCamera.putExtra("CAMERA_ORIENTATION",
							mDataSystem.getPictureDefaultOrientationFlg());

					intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dat_IMAGE.getBLACKBOARD_DISP_FLG());
					intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
					intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());

					final String strBBMImgFilePath;
					String strBBMVersion = "";
					// An empty version marks a shot without a board.
					intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

					final StringBuilder strBBWorkFile = new StringBuilder();
					strBBWorkFile.append(this.mDataSystem.getPictureWorkPath())
								 .append("bb_work.jpg");
					strBBMImgFilePath = strBBWorkFile.toString();

					intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

					intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
					intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());

					intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"画面遷移:写真撮影画面", null, "0", this.mDataInfo, this.mDataSystem);

					startActivityForResult(intentCamera, 1);

				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {

		super.onActivityResult(pRequestCode, pResultCode, pData);

		// Re-enables the grid that the tap disabled, whatever request returned.
		mgrid_main.setEnabled(true);

		// Request code 1 covers the camera and every child screen opened with nextActivity(intent,
		// 1).
		if (1 == pRequestCode) {

			// System data is read again, since another screen may have changed it.
			this.mDataSystem = getDataSystem();

			// Location tracking stops as soon as the camera returns.
			mBeginLocating = false;

			// A shot counts only with RESULT_OK and result data; anything else is treated as a
			// cancel.
			if (pResultCode == RESULT_OK && pData != null) {

				LogAccess.outputLogThread(
						LogAccess.convertClassNm(this.getClass().getName()), "onActivityResult",
						"写真撮影 成功", null, "0", this.mDataInfo, this.mDataSystem);

				// Falls back to the current time when the camera sent no capture time.
				this.mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME",
						System.currentTimeMillis());

				processCameraPictureWithThread();

			} else {

				LogAccess.outputLogThread(
						LogAccess.convertClassNm(this.getClass().getName()), "onActivityResult",
						"写真撮影 失敗(キャンセル)", null, "0", this.mDataInfo, this.mDataSystem);

				// Cancel deletes the board work files so the next shot starts clean.
				final String strBBWorkFile = this.mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
				final String strBBTempFile = this.mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
				final String strBBWorkOrgFile = this.mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";

				File bbFile;

				bbFile = new File(strBBWorkFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}

				bbFile = new File(strBBTempFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}

				bbFile = new File(strBBWorkOrgFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}
				// Drops the dialog's board data so the next shot does not reuse it.
				releaseDeliveryData("CALS_DATA_IMAGE");
			}
		}

		// The base receiver is restarted after every result.
		mIsAutoSendAvailable = true;
		super.startReceiver();
	}
    private void processCameraPictureWithThread() {

        // The dialog cannot be cancelled; the worker's message 3 dismisses it.
        mProgressDlg = ProgressDialog.show(PictureGroupActivity.this, "", getText(R.string.message_processing), true, false);
        mProgressDlg.setCancelable(false);

        final Thread newThread = new Thread(new Runnable() {       // インスタンス生成
            @Override
            public void run() {
                // Failures before the GPS step count as processing errors.
                mGpsInfoGotten = true;
                // Set only when this run created the project folder, so a failure deletes that
                // folder and no older one.
                boolean datafolderInited = false;
                try {
                    // 撮影写真データ保存処理 開始
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始", null, "0", mDataInfo, mDataSystem);

                    DataEdit de = new DataEdit();
                    // An empty data path means the project folder does not exist yet; it is
                    // created on the first shot and published to InfoActivity.
                    if ("".equals(mDataInfo.getDATA_PATH())) {
                        de.makeBukkenDir(mDataSystem, mDataInfo,mContext);
                        setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
                        datafolderInited = true;
                        try {
                            // Rebuilt after the folder is created, using the share key read from
                            // mDataInfo after makeBukkenDir.
                            mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
                        } catch(Exception e) {
                            e.printStackTrace();
                            // 暗号化キーセットエラー
                            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
                        }
                    }

                    //出力写真のフォルダを作成
                    File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH());
                    // Created on demand, since the save helpers write into this folder.
                    if (false == dirout.exists()) {
                        dirout.mkdir();
                    }

                    //CALSモード判定
                    String _strLog ="";
                    if (mDataSystem.getCalsModeFlg()){
                        _strLog = "Calsモード:有効 ";
                    }else{
                        _strLog = "Calsモード:無効 ";
                    }
                    //撮影前黒板編集モード判定
                    if (true == mDataSystem.getPreEditModeFlg()){
                        _strLog += "撮影前黒板編集モード:有効";
                    }else{
                        _strLog += "撮影前黒板編集モード:無効";
                    }

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", _strLog, null, "0", mDataInfo, mDataSystem);

                    //------------------------------------
                    //撮影結果処理の呼び出し
                    //------------------------------------
                    DataImage di=null;
                    // Either flag selects the CALS variant, which also takes board data from the
                    // dialog.
                    if ((mDataSystem.getCalsModeFlg() == true) || (mDataSystem.getPreEditModeFlg() == true)) {
                        di = processCameraPicture_CALS(mPictureTime);
                    }else{
                        di = processCameraPicture(mPictureTime);
                    }

                    // 一時保管処理
                    mDataImageDispList.set(mClickedIndex, (DataImage) di.clone());

                    // 全データリストの該当データを置き換え
                    for (int i = 0; i <= mDataImageList.size()-1; i++){
                        // The saved entry replaces the full-list entry with the same SEQ_NO,
                        // GROUP_NO and GSEQ_NO.
                        DataImage diw=mDataImageList.get(i);
                        if ((diw.getSEQ_NO() == di.getSEQ_NO()) && (diw.getGROUP_NO() == di.getGROUP_NO()) && (diw.getGSEQ_NO() == di.getGSEQ_NO())){
                            mDataImageList.set(i, di);
                            break;
                        }
                    }

                    // DB更新処理
                    de.updateImageOneData(mDataSystem,mDataInfo, di);
                    // The single entry and then the whole list are saved.
                    de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

                    // Keeps a project copy of the image set file after each successful save.
                    copyImageSetFile();     //全データ分へコピー

                    // 一時保管用データに反映
                    final List<DataImage> newDispList = new ArrayList<>();
                    // The new display list is built in a local variable; only the UI thread swaps
                    // it in.
                    for (int i = 0; i <= mDataImageList.size()-1; i++){
                        DataImage data=mDataImageList.get(i);

                        // Same group and filter rules as initialize_begin, applied to the saved
                        // data.
                        if ((data.getSEQ_NO() == mSEQ_NO) && (data.getGROUP_NO() == mGROUP_NO)) {
                            //画面表示中のデータセット
                            DataImage dataDispImage = (DataImage) data.clone();
                            if (mDispCondition.equals("1")) {
                                if (dataDispImage.getSTATUS() == 0) {//0:未撮影
                                    newDispList.add(dataDispImage);
                                }
                            } else if (mDispCondition.equals("2")) {
                                if (dataDispImage.getIMAGE_NM().contains(mInputEditTextWords)) {
                                    newDispList.add(dataDispImage);
                                }
                            } else {
                                // 全てのデータを表示させる
                                newDispList.add(dataDispImage);
                            }
                        }
                    }

                    //UI更新
                    progressbarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The swap runs on the UI thread before message 2, since both are
                            // queued on the same looper in order.
                            mDataImageDispList = newDispList;
                        }
                    });
                    // Message 2 redraws the grid with the new list.
                    progressbarHandler.sendEmptyMessage(2);
                    mHasUpdated=true;
                } catch(Exception e) {
                    e.printStackTrace();
                    // 撮影写真データ保存処理エラー
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                    // On failure, a folder created in this run is deleted and the path and key are
                    // cleared so the next shot recreates them.
                    if (datafolderInited == true){
                        FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
                        mDataInfo.setDATA_PATH("");
                        mDataInfo.setSHARE_KEY("");
                    }
                    releaseDeliveryData("CALS_DATA_IMAGE");

                    // Message 1 shows a GPS or processing toast, chosen by mGpsInfoGotten.
                    progressbarHandler.sendEmptyMessage(1);
                }finally{
                    // 進捗ダイアログを閉じる
                    progressbarHandler.sendEmptyMessage(3);

                    // 作業ファイルがあれば削除
                    final StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                    // work.jpg is removed in every outcome, so the next capture starts without it.
                    workFilePath.append("work.jpg");
                    final File workPicfile = new File(workFilePath.toString());
                    if (workPicfile.exists() == true) {
                        workPicfile.delete();
                    }
                    //BB画像ファイルがあれば削除
                    String strBBWorkFile =  mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
                    // The board work files are removed in every outcome as well.
                    String strBBTempFile =  mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
                    String strBBWorkOrgFile =  mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
                    File ff = new File(strBBWorkFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }
                    ff = new File(strBBTempFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }
                    ff = new File(strBBWorkOrgFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }

                    // 撮影写真データ保存処理 終了
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了", null, "0", mDataInfo, mDataSystem);
                }
            }
        });

        newThread.start();
    }
    /**
     * Turns work.jpg into the entry's files: encrypted original, display JPEG, encrypted hash file
     * and encrypted send file, and returns the updated clone.
     */
    private DataImage processCameraPicture(long pPicureTime) throws Exception {
        StringBuilder imageSdPath_Filename = new StringBuilder();
        // Works on a clone of the tapped display entry.
        DataImage dataImageClone = (DataImage)mDataImageDispList.get(mClickedIndex).clone();

        // 出力画像ファイルのファイル名を生成する
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");

        imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

        // Reads the camera output from work.jpg in the work folder.
        final StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
        workFilePath.append("work.jpg");
        final File workPicfile = new File(workFilePath.toString());

        // False until the GPS step ends, so a throw in between is reported as a GPS failure.
        mGpsInfoGotten=false;
        // A required fix that is missing aborts the save; an optional one stores blank coordinates
        // and the current time as LOADDATE.
        if (mGpsLocations.getLocationInfo(pPicureTime) == false){
            // GPS情報を保存
            if ("1".equals(dataImageClone.getGPS_KBN())) {
                //必須設定の場合は、エラーとする。
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
                // The worker's catch turns this into message 1.
                throw new Exception("GPS情報の取得が失敗しました!");
            }

            // LOADDATE format is year/month/day hours:minutes:seconds.milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
            String loadDate=sdf.format(new Date(System.currentTimeMillis()));
            dataImageClone.setGPS_LATITUDE("");
            dataImageClone.setGPS_LONGITUDE("");
            dataImageClone.setLOADDATE(loadDate);
            dataImageClone.setGPS_SATELLITECNT(0);
        }else{
            // Coordinates, time and satellite count all come from mGpsLocations.
            dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
            dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
            dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
            dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
        }

        // グループNOが1の場合、名称を整形する
        if (dataImageClone.getGROUP_NO() == 1) {
            // Names are formatted only for GROUP_NO 1.
            dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
            dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
            dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
        }

        // 黒板関連情報を保存
        if (dataImageClone.getSTATUS() == 0) {//0:未撮影
            // Board and GPS settings are copied from the project only for an unshot entry; a
            // reshot entry keeps its own.
            if (mDataSystem.getPictureAddGPSFlg() == true) {
                dataImageClone.setGPS_ADD_FLG("1");		//出力画像にGPS情報を書き込む
            } else {
                dataImageClone.setGPS_ADD_FLG("0");		//出力画像にGPS情報を書き込まない
            }

            dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
            dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
            dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
            dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
            dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
            // Cleared here and set again below only when the board is shown.
            dataImageClone.setBLACKBOARD_XMLFILE("");			//写真撮影・選択時は未設定に戻す

            //以下の値が未設定の場合、適切な値をセットする。
            if (mDataInfo.getBLACKBOARD_POSITION()==0){
                // 0 means unset, so position 6 and size 1 are used as defaults.
                dataImageClone.setBLACKBOARD_POSITION(6);
            }
            if (mDataInfo.getBLACKBOARD_SIZE()==0){
                dataImageClone.setBLACKBOARD_SIZE(1);
            }
        }

        // The GPS step is done, so later failures show the processing error toast.
        mGpsInfoGotten = true;

        // 出力画像ファイル(元データ)を作成('.jpg.org')
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
        // The original is stored encrypted under the .jpg.org suffix.
        backupOrigFile(workPicfile.getPath(), destOrigFilePath);

        //表示用画像、Md5、圧縮送信用ファイル作成
        //---------------------------------------------

        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

        // Devices flagged for default orientation get a 90-degree turn, stored as the entry's
        // angle.
        int rotateDegrees = 0;
        if (mDataSystem.getPictureDefaultOrientationFlg() == true) {
            rotateDegrees = 90;
        }
        dataImageClone.setAngle(rotateDegrees);

        // 黒板XMLファイルのパス
        String destBBXmlFilePath=imageSdPath_Filename.toString() + ".bbx";

        boolean bAddGPSFlg = false;
        // Only "1" draws GPS text on the display image.
        if (dataImageClone.getGPS_ADD_FLG().equals("1")){
            bAddGPSFlg = true;

        }

        //表示用画像作成
        if(dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")){
            // The board XML name is stored before the display file is built.
            dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
        }

        // Builds the display JPEG, with the GPS text and the board when the entry shows one.
        PictureActivity.makeDisplayFile2(workPicfile.getPath(),destDispFilePath, dataImageClone.getGpsInfoString(),rotateDegrees,bAddGPSFlg, mDataSystem, mDataInfo, dataImageClone, destBBXmlFilePath, this.getBaseContext(),true);

        // Normalizes the flag, so any value other than "1" is saved as "0".
        if (bAddGPSFlg == true){
            dataImageClone.setGPS_ADD_FLG("1");
        } else {
            dataImageClone.setGPS_ADD_FLG("0");
        }
        
        dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
        // 1 marks the entry shot, which the grid shows with the yellow icon.
        dataImageClone.setSTATUS(1);	//1:撮影済

        // 出力画像ファイル用のMD5を作成('.md5')
        String hashValue = makeMd5File(imageSdPath_Filename.toString() + ".md5", destDispFilePath);
        // makeMd5File returns the hash file's name, and that name is what is stored here.
        dataImageClone.setHASHCODE(hashValue);

        // 送信用ファイル('.jpg.crp')
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
        // The send file is the display file encrypted.
        makeSendFile(destDispFilePath, destSendFilePath);

        return dataImageClone;
    }

	/**
	 * CALS版撮影済み画像処理 写真のタグ付けなど
	 *
	 * @param pPicureTime
	 *            撮影日付
	 * @return 撮影画像データ
	 */
	private DataImage processCameraPicture_CALS(final long pPicureTime) throws Exception {
		// 最後に撮影した情報を取得しておく（無い場合はクリックされた画像の複製）
		DataImage retData = (DataImage)getDeliveryData("CALS_DATA_IMAGE");
		// Uses the board data the dialog stored under CALS_DATA_IMAGE, or a clone of the tapped
		// entry when there is none.
		if (retData == null) {
			retData = (DataImage)mDataImageDispList.get(mClickedIndex).clone();
		}

		// CALS工事チェック
		if (mDataSystem.getCalsModeFlg()) {
			// CALS使用
			retData.setCALS_FLG("1"); // CALS フラグを立てる
		}

		// 撮影したイメージファイルを定型のファイル名に変更
		// ワークディレクトリの画像ファイル
		StringBuilder imageSdPath_Filename = new StringBuilder();
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_"); // 工事番号
		imageSdPath_Filename.append(retData.getSEQ_NO()).append("_"); // 画像SEQNO
		imageSdPath_Filename.append(retData.getGROUP_NO()).append("_"); // グループ番号
		imageSdPath_Filename.append(retData.getGSEQ_NO()); // 枝番

		File workPicfile = new File(new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath())).append("work.jpg").toString());

		mGpsInfoGotten = false;
		// Same GPS rule as processCameraPicture: a missing required fix throws, an optional one
		// stores blanks and the current time.
		if (mGpsLocations.getLocationInfo(pPicureTime) == false) {
			// GPS情報の取得に失敗した
			if ("1".equals(retData.getGPS_KBN())) {
				// GPS必須なので例外スロー
				// GPSの取得に失敗したログを出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName())
						, "processCameraPicture_CALS"
						, "GPS必須:GPS情報の取得に失敗しました"
						, null
						, "1"
						, mDataInfo
						, mDataSystem);

				throw new Exception("GPS情報の取得が失敗しました!");
			} else {
				// GPS必須ではないので、GPS情報を空にして現在日時を設定
				final String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S")
						.format(new Date(System.currentTimeMillis()));

				retData.setGPS_LATITUDE("");
				retData.setGPS_LONGITUDE("");
				retData.setLOADDATE(loadDate);
				retData.setGPS_SATELLITECNT(0);
			}
		} else {
			// 測位成功
			retData.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			retData.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			retData.setLOADDATE(mGpsLocations.getLOADDATE());
			retData.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		if (retData.getGROUP_NO() == 1) {
			// 親クラスの場合は被写体が空かもしれないので、ここで変換
			retData.setGROUP_NM(DataEdit.formatImageName2(retData.getGROUP_NM(), retData.getGROUP_NO()));
			retData.setPICTURE_NM(DataEdit.formatImageName2(retData.getPICTURE_NM(), retData.getGROUP_NO()));
			retData.setIMAGE_NM(DataEdit.formatImageName2(retData.getIMAGE_NM(), retData.getGROUP_NO()));
		}

		// The GPS stamp flag is taken from system settings only in pre-edit mode without CALS; in
		// CALS mode the entry keeps its flag.
		if ((!mDataSystem.getCalsModeFlg()) && (mDataSystem.getPreEditModeFlg())) {
			// GPS付与モードの変更は編集モードでのみ行う
			if (mDataSystem.getPictureAddGPSFlg()) {
				// GPS付与する場合
				retData.setGPS_ADD_FLG("1"); // GPS付与ON
			} else {
				// GPS付与しない場合
				retData.setGPS_ADD_FLG("0"); // GPS付与OFF
			}
		}
		// Past the GPS step, so later failures show the processing error toast.
		mGpsInfoGotten = true;

		// 原本ファイル保存する為、暗号化し、指定フォルダにコピー
		final String destOrigFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg.org")
				.toString();
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		// 表示用画像ファイル作成
		final String destDispFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg").toString();
		int rotateDegrees = 0;

		// Same 90-degree rule as the plain path.
		if (mDataSystem.getPictureDefaultOrientationFlg()) {
			// 撮影時の縦横情報がない端末の場合は、原本も含めて回転させる
			// 表示は、縦横情報がある端末のように横表示させる為に必要なこと
			rotateDegrees = 90;
		}

		retData.setAngle(rotateDegrees);

		final String destBBXmlFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".bbx").toString();
		boolean bAddGPSFlg = false; // GPSを付与するかどうかのフラグ

		// GPS text is drawn only without CALS, in pre-edit mode, with the flag "1"; CALS shots
		// never draw it.
		if (!mDataSystem.getCalsModeFlg()) {
			// 非CALSの場合
			if ((mDataSystem.getPreEditModeFlg()) && (retData.getGPS_ADD_FLG().equals("1"))) {
				// GPS付与モードがON
				bAddGPSFlg = true;
			}
		}

		// The board XML name is set only when the board is shown.
		if (retData.getBLACKBOARD_DISP_FLG().equals("1")) {
			// ブラックボード表示ON
			File bbfile = new File(destBBXmlFilePath);
			retData.setBLACKBOARD_XMLFILE(bbfile.getName());
		}
		PictureActivity.makeDisplayFile2_CALS(workPicfile.getPath()
				, destDispFilePath
				, retData.getGpsInfoString()
				, rotateDegrees
				, bAddGPSFlg
				, mDataSystem
				, mDataInfo
				, retData
				, destBBXmlFilePath
				, getBaseContext()
				, true);

		// 表示用画像ファイルにGPS情報を埋め込んでしまったので、台紙にGPS情報を付与するかどうかのフラグを元に戻す
		if (bAddGPSFlg) {
			// Normalizes the flag to "1" or "0" from the drawing decision.
			retData.setGPS_ADD_FLG("1");
		} else {
			retData.setGPS_ADD_FLG("0");
		}

		// 表示用画像ファイル名を設定
		File dispFile = new File(destDispFilePath);
		retData.setDATA_FILE(dispFile.getName());
		retData.setSTATUS(1); // 新規データ

		// 改竄防止の埋め込み
		Date d = new Date(pPicureTime);
		// The original date uses the colon-separated year:month:day form, built from the capture
		// time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);
		if (mDataSystem.getCalsModeFlg()) {
			// 改竄防止情報埋め込みログを出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName())
					, "processCameraPicture_CALS"
					, "改竄防止情報 埋め込み処理 開始"
					, null
					, "0"
					, mDataInfo
					, mDataSystem);
			// Only CALS mode embeds tamper protection; any non-zero return aborts the save through
			// the worker's catch.
			int ret = PictureActivity.preventFalsification(
					destDispFilePath,
					mDataSystem.getModel(),
					new StringBuilder(getString(R.string.app_nameEXIF)).append(" Ver.")
							.append(mDataSystem.getAssemblyVersion()).toString(),
					retData.getIMAGE_NM(),
					originalDate);
			if (ret != 0) {
				// 改竄防止情報埋め込み失敗ログを出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
						"processCameraPicture_CALS",
						"改竄防止情報の埋め込みに失敗しました 戻り値:" + String.valueOf(ret),
						null,
						"1",
						mDataInfo, mDataSystem);

				// A bare Exception gives the worker's log an empty message.
				throw new Exception();
			}
			// 改竄防止情報埋め込みログを出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"processCameraPicture_CALS",
					"改竄防止情報 埋め込み処理 成功",
					null,
					"0",
					mDataInfo,
					mDataSystem);
		}
		// MD5ファイルの作成
		final String destMd5FilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".md5").toString();
		// The hash is taken after the embedding step, so it covers the final display file.
		final String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		retData.setHASHCODE(hashValue);

		// 送信用画像ファイルの作成
		final String destSendFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg.crp")
				.toString();
		makeSendFile(destDispFilePath, destSendFilePath);
		// Clears the dialog's board data once it has been used.
		releaseDeliveryData("CALS_DATA_IMAGE");
		return retData;
	}

	/**
	 * カメラで撮影した表示ファイルの原本を保存する為に、暗号化して指定のディレクトリに保存する
	 *
	 * @param pSrcFilePath
	 *            コピー元
	 * @param pDestOrigFilePath
	 *            コピー先
	 */
	protected static void backupOrigFile(String pSrcFilePath, String pDestOrigFilePath) throws Exception {
		// An existing original is deleted first, so the encrypted copy replaces it.
		File tmpFile = new File(pDestOrigFilePath);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		// Needs the static mCrypt built in initialize_end or the save worker.
		mCrypt.EncryptFile(pSrcFilePath, pDestOrigFilePath);
	}

	/**
	 * 表示ファイルを作成する為に表示ファイルにGPS情報の表示、角度の変更を行う
	 * 
	 * @param pSrcFilePath
	 *            コピー元
	 * @param pDestDispFilePath
	 *            コピー先
	 * @param pGpsInfoString
	 *            GPS情報
	 * @param pDegreeRotate
	 *            角度をつける角度
	 * @param pAddGPSFlg
	 *            GPS情報を描画するかどうか
	 */
	protected static void makeDisplayFile(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString,
			int pDegreeRotate, boolean pAddGPSFlg) throws Exception {
		// Redraws a source image rotated and with an optional 20-pixel GPS strip on top, or copies
		// it unchanged when neither applies.
		OutputStream os = null;
		Bitmap canvasBitmap = null;

		Bitmap orgBitmap = null; // ファイルから読み込んだビットマップ

		try {
			boolean widthToHeight = false;
			// 90 and 270 (and -90) swap width and height; 0 and 180 keep them. Example: a
			// 4000x3000 source turned 90 degrees gets a 3000-wide, 4000-high picture area.
			if (Math.abs(pDegreeRotate % 180) == 90) {
				widthToHeight = true;
			}

			// GPS情報を埋め込むかどうかの判断
			int gpsInfoHeight = 20; // GPS情報の表示領域(20ピクセル)

			// The strip is drawn only when there is text and the flag is set.
			if (pGpsInfoString.length() == 0) {
				gpsInfoHeight = 0;
			}
			if (pAddGPSFlg == false) {
				gpsInfoHeight = 0;
			}

			// With no rotation and no strip the file is copied, and a copy failure is only
			// printed.
			if ((pDegreeRotate != 0) || (gpsInfoHeight != 0)) {
				int picWidth;
				int picHeight;
				// キャンバスの便宜的なサイズ取得
				BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
				// Reads only the bounds, to size the canvas without decoding pixels.
				scaleOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, scaleOptions);

				// Canvas width and height are the rotated image's dimensions.
				if (widthToHeight) {
					picWidth = scaleOptions.outHeight;
				} else {
					picWidth = scaleOptions.outWidth;
				}
				if (widthToHeight) {
					picHeight = scaleOptions.outWidth;
				} else {
					picHeight = scaleOptions.outHeight;
				}

				// キャンバス生成
				// 幅:上で取得したピクセル、高さ(カメラ付加情報のピクセル+表示画像のピクセル)
				canvasBitmap = Bitmap.createBitmap(
						picWidth
						, (picHeight + gpsInfoHeight)
						, Bitmap.Config.ARGB_8888);

				// The canvas is the picture height plus the strip height.
				Canvas canvas = new Canvas(canvasBitmap);
				if (gpsInfoHeight > 0) {
					// カメラ付加情報埋め込み描画のためにキャンバスが作成されているので、描画
					// 背景色
					Paint textbackPaint = new Paint();
					// A white band 20 pixels high across the full width.
					textbackPaint.setColor(Color.WHITE);
					canvas.drawRect(
							0
							, 0
							, picWidth
							, 20
							, textbackPaint);

					// GPS
					Paint textPaint = new Paint();
					textPaint.setColor(Color.RED);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(24);
					// The text starts at size 24 and shrinks by one until it fits the width.
					while (textPaint.measureText(pGpsInfoString) > picWidth) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
					}

					// Baseline at y=18 keeps the text inside the 20-pixel band.
					canvas.drawText(
							pGpsInfoString
							, 0
							, 18
							, textPaint);
				}

				// 画像全体をビットマップに読み込む
				// Out of memory回避のために画像を縮小して読みこみことを試みる
				BitmapFactory.Options inOpt = new BitmapFactory.Options();
				// Starts at full size and raises the sample size after each OutOfMemoryError until
				// a decode succeeds.
				inOpt.inSampleSize = 1;
				boolean bLoaded = false;
				// Example: a failed decode at size 1 retries at 2, which halves each side; the
				// result is then scaled back up into the full rectangle below.
				while (bLoaded == false) {
					try {
						if (pDegreeRotate == 0) {
							// 角度をつけないので、そのまま読み込み
							orgBitmap = BitmapFactory.decodeFile(pSrcFilePath, inOpt);
						} else {
							// 角度をつけるため、元の大きさで読み込んでから回転させる
							Matrix matrix = new Matrix();
							matrix.setRotate(pDegreeRotate);
							Bitmap srcBitmap = BitmapFactory.decodeFile(pSrcFilePath, inOpt);
							orgBitmap = Bitmap.createBitmap(srcBitmap
									, 0
									, 0
									, srcBitmap.getWidth()
									, srcBitmap.getHeight()
									, matrix
									, true);
						}
						bLoaded = true;
					} catch (OutOfMemoryError oome) {
						// Each failure raises the sample size by one.
						inOpt.inSampleSize += 1;
					}
				}

				// 取得したビットマップをキャンバスに描画（GPS情報を描画した後なのでかぶらないようにそのままy軸にカメラ
				// 付加情報埋め込み用のピクセル分下げて描画
				canvas.drawBitmap(
						orgBitmap
						, null
						, new Rect(0, gpsInfoHeight, picWidth, picHeight + gpsInfoHeight)
						, new Paint());

				// ビットマップを圧縮して、保存
				os = new FileOutputStream(pDestDispFilePath);
				// Saved as JPEG at quality 80.
				canvasBitmap.compress(
						Bitmap.CompressFormat.JPEG
						, 80
						, os);
				os.flush();
				os.close();
			} else {
				// 変更なしの場合はそのままコピー
				try {
					// A copy failure here is printed and not thrown.
					FileAccess.copyFile(
							new File(pSrcFilePath)
							, new File(pDestDispFilePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Bitmaps are recycled in finally, whether or not the save threw.
			if (orgBitmap != null) {
				orgBitmap.recycle();
			}
			if (canvasBitmap != null) {
				canvasBitmap.recycle();
			}
		}
	}

	/**
	 * MD5ファイルの作成する 写真ファイル作成後に呼び出し MD5を取得後、暗号化し、MD5ファイルを作成し、作成したMD5ファイル名を返す。
	 *
	 * @param pDestMd5FilePath
	 *            鍵ファイルの作成するファイルパス
	 * @param pSrcFilepath
	 *            MD5で鍵を取得する写真ファイルのファイルパス
	 * @return 作成したMD5ファイル名
	 */
	protected static String makeMd5File(String pDestMd5FilePath, String pSrcFilepath) throws Exception {
		String hashValue;
		// The hash is taken from the finished display file.
		hashValue = ComputeHash.ComputeFileHashMD5(pSrcFilepath);

		// ↑で取得したハッシュを暗号化
		hashValue = mCrypt.EncryptString(hashValue);

		// Writes the encrypted hash as UTF-8 and returns only the file name.
		FileOutputStream outFile = new FileOutputStream(pDestMd5FilePath);
		OutputStreamWriter outWriter = new OutputStreamWriter(outFile, "UTF-8");
		try {
			outWriter.write(hashValue);
			outWriter.flush();
		} finally {
			outWriter.close();
		}

		File file = new File(pDestMd5FilePath);

		// The name, not the hash, is returned.
		return file.getName();
	}

	/**
	 * 送信用の画像ファイルを作成する
	 * 
	 * @param pSrcFilepath
	 *            コピー元
	 * @param pDestSendFilePath
	 *            コピー先
	 */
	protected static void makeSendFile(String pSrcFilepath, String pDestSendFilePath) throws Exception {
		// An existing send file is deleted before encrypting.
		File tmpFile = new File(pDestSendFilePath);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		// Uses the static mCrypt like backupOrigFile.
		mCrypt.EncryptFile(pSrcFilepath, pDestSendFilePath);
	}

	/** ブラックボードの編集を行うクラス */
	public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

		/**
		 * Edits board type, position, size, color, text size and board text before a shot; OK
		 * writes temp.bbx and the board fields, and the listener in startCamera reads them.
		 */
		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		/**
		 * True during onCreate so spinner setup does not redraw the input fields.
		 */
		private boolean bInitFlg;

		/**
		 * True when any managed board has a white or black image, which adds two color choices.
		 */
		private boolean mBBColor = false;

		// / . Array Lists for the selectable items and their values
		ArrayList<String> mListBBColor;
		/**
		 * Labels and values are parallel lists: the spinner index chosen for a label picks the
		 * value at the same index.
		 */
		ArrayList<String> mListBBColorValue;
		ArrayList<String> mListSize;
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListTextSize;
		ArrayList<String> mListTextSizeValue;

		/**
		 * Not read in the shown code; the OK handler uses the outer mBBXml.
		 */
		DataBlackBoardXml mRetXmlData;

		// / . Spinner Objects
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerTextSize;

		private Spinner mSpinnerPosition;
		private Spinner mSpinnerType;
		private Button mBtnCancel;
		private Button mBtnOk;
		
		/**
		 * Builds the spinners from system data, selects the project's stored settings and shows
		 * the input fields for the selected board.
		 */
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);
			bInitFlg = true;

			// Reset on each open, so only an OK in this dialog allows the camera.
			mOkFlg = false;
			// The dialog layout is inflated without a parent.
			LinearLayout wLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.picture_disp_blackboard_input_dlg, null);
			setContentView(wLayout);
			
			//画面を横向きにする
			PictureGroupActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			mBtnOk = (Button)wLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
			mBtnOk.setOnClickListener(this);
			
			mBtnCancel = (Button)wLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);
			
			//黒板種類スピナー作成
			//先頭は「なし」とする
			mSpinnerType = (Spinner)wLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
			// Position 0 is a "none" entry, so spinner index i+1 is managed board i.
			BlackBoardTypeAdapter wTypeAdapter = new BlackBoardTypeAdapter(mContext);
			ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			// Id "0" marks the "none" entry.
			bbmWork.setBLACKBOARD_ID("0");
			bbmWork.setBLACKBOARD_IMG_G("");
			bbmWork.setBLACKBOARD_IMG_W("");
			bbmWork.setBLACKBOARD_IMG_B("");
			bbmWork.setBLACKBOARD_NM("なし");
			bbmWork.setBLACKBOARD_XML("");
			wBlackBoardManage.add(bbmWork);
			mBBColor = false;
			// Image paths are made absolute with the board folder; empty white or black images
			// stay empty.
			for(int i=0; i< mDataSystem.getListBlackBoardManage().size(); i++){
				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				bbmWork1.setBLACKBOARD_ID(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_ID());
				bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_G());
				if(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_W().equals("")){
					bbmWork1.setBLACKBOARD_IMG_W("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_W());
					// Any board with a white or black image turns on the extra color choices.
					mBBColor = true;
				}
				if(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_B().equals("")){
					bbmWork1.setBLACKBOARD_IMG_B("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_B());
					mBBColor = true;
				}
				bbmWork1.setBLACKBOARD_NM(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_NM());
				bbmWork1.setBLACKBOARD_XML(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_XML());
				wBlackBoardManage.add(bbmWork1);
				
			}
			// The adapter is told the project color before the data is set.
			wTypeAdapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
			wTypeAdapter.setData(wBlackBoardManage);
			// Starting unfocusable lets the first selection event after setup only turn focus on,
			// so later changes alone redraw the fields.
			mSpinnerType.setFocusable(false);
			mSpinnerType.setAdapter(wTypeAdapter);
			mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
																public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId){

																	
																	// Events during onCreate are ignored.
																	if (!bInitFlg){
																		Spinner wSpinner = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
																		// The first event after onCreate only makes the
																		// spinner focusable.
																		if (wSpinner.isFocusable()== false){
																			wSpinner.setFocusable(true);
																		}else{
																			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onItemSelected", "黒板情報入力ダイアログ 黒板タイプ変更", null, "0", mDataInfo, mDataSystem);

																			dispBlackBoardEditData(pPosition);
																		}
																	}
																}

																public void onNothingSelected(AdapterView<?> pParent) {
																}
			});
			
			//黒板位置スピナー作成
			//ドロップダウンリストとする
			mSpinnerPosition = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
			// Position values are the spinner index plus one, as the OK handler stores them.
			BlackBoardPositionAdapter wPositionAdapter = new BlackBoardPositionAdapter(mContext);
			mSpinnerPosition.setAdapter(wPositionAdapter);
			
			//黒板サイズ設定内容リスト作成
			mListSize = new ArrayList<String>();
			mListSize.clear();
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));
			
			//黒板サイズ設定値リスト作成
			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			// Size values in label order: 0.7, 1.0, 1.5, 2.0.
			mListSizeValue.add((float) 0.7);
			mListSizeValue.add((float) 1.0);
			mListSizeValue.add((float) 1.5);
			mListSizeValue.add((float) 2.0);
			
			//黒板サイズスピナー作成
			//ドロップダウンリストとする
			mSpinnerSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardSize);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wSizeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListSize);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerSize.setAdapter(wSizeAdapter);
			
			//黒板カラー設定内容リスト作成
			mListBBColor = new ArrayList<String>();
			mListBBColor.clear();
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
			// Without extra colors only green ("0") is offered.
			if(mBBColor){
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
			}
			
			//黒板カラー設定値リスト作成
			mListBBColorValue = new ArrayList<String>();
			mListBBColorValue.clear();
			// Color value "0" is green, "1" white, "2" black, as in startCamera.
			mListBBColorValue.add("0");
			if(mBBColor){
				mListBBColorValue.add("1");
				mListBBColorValue.add("2");
			}
			
			//黒板カラースピナー作成
			//ドロップダウンリストとする
			mSpinnerBBColor = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardColor);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wBBColorAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListBBColor);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wBBColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerBBColor.setAdapter(wBBColorAdapter);
			
			//文字サイズ設定内容リスト作成
			mListTextSize = new ArrayList<String>();
			mListTextSize.clear();
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_1));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_2));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_3));

			//文字サイズ設定値リスト作成
			mListTextSizeValue = new ArrayList<String>();
			mListTextSizeValue.clear();
			// Text size values "0" to "2" in label order.
			mListTextSizeValue.add("0");
			mListTextSizeValue.add("1");
			mListTextSizeValue.add("2");
			
			//文字サイズスピナー作成
			//ドロップダウンリストとする
			mSpinnerTextSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wTextSizeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListTextSize);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wTextSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerTextSize.setAdapter(wTextSizeAdapter);
			
			//DataInfoの値を画面に入れる
			if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
				
				int iPosition = 0;
				
				mLogItemList = new ArrayList<LogItem>();
				
				// The last board whose id matches the project id is selected; no match leaves the
				// "none" entry.
				for(int i=0; i<mDataSystem.getListBlackBoardManage().size(); i++){
					DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i);
					if(mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())){
						// Plus one skips the "none" entry.
						mSpinnerType.setSelection(i+1);
						iPosition = i+1;
					}			
				}
				
				mLogItem = new LogItem("黒板タイプ");
				mLogItem.setItemVal(String.valueOf(iPosition));
				mLogItemList.add(mLogItem);

				
				mLogItem = new LogItem("表示位置");
				// A stored 0 selects index 6; otherwise the 1-based stored position moves to the
				// 0-based index, e.g. 3 becomes 2.
				if(mDataInfo.getBLACKBOARD_POSITION() == 0){
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				}else{
					mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);
				
				mLogItem = new LogItem("表示サイズ");
				// Index 1 (1.0) is the default when no exact float match is found.
				mSpinnerSize.setSelection(1);
				for(int i=0; i<mListSizeValue.size(); i++){
					float fWork = mListSizeValue.get(i);
					// An exact float comparison: 1.5 matches 1.5, while a stored 1.4 keeps the
					// default.
					if(fWork == mDataInfo.getBLACKBOARD_SIZE()){
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				
				mSpinnerBBColor.setSelection(0);
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				// Colors are matched only when the extra colors exist; otherwise green stays
				// selected.
				if(mBBColor){
					for(int i=0; i<mListBBColorValue.size(); i++){
						String strWork = mListBBColorValue.get(i);
						if(strWork.equals(mDataInfo.getBLACKBOARD_COLOR())){
							mSpinnerBBColor.setSelection(i);
							mLogItem.setItemVal(String.valueOf(i));
							break;
						}
					}
				}
				mLogItemList.add(mLogItem);
				
				mSpinnerTextSize.setSelection(0);
				mLogItem = new LogItem("文字サイズ");
				mLogItem.setItemVal(String.valueOf(0));
				
				for(int i=0; i<mListTextSizeValue.size(); i++){
					String strWorkTextSize = mListTextSizeValue.get(i);
					if(strWorkTextSize.equals(mDataInfo.getBLACKBOARD_TEXTSIZE())){
						mSpinnerTextSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				
				mLogItemList.add(mLogItem);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 黒板初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
                                // Shows the input fields for the selected board; 0 hides them all.
                                dispBlackBoardEditData(iPosition);
			}

			// From here on, type changes redraw the fields.
			bInitFlg = false;
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}

		/**
		 * onClick
		 */
		@Override
		public void onClick(View v) {
			// Cancel only closes the dialog; mOkFlg stays false, so the listener re-enables the
			// grid.
			if(v == mBtnCancel){
				// キャンセルボタン
				String lStrClassName = this.getClass().getName();
				lStrClassName = LogAccess.convertClassNm(lStrClassName);
				LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
						"黒板情報入力ダイアログ キャンセルボタン 押下",
						null, "0", mDataInfo, mDataSystem);
				dismiss();
			} else if(v == mBtnOk){
				// 確定ボタン
				String lStrClassName = this.getClass().getName();
				lStrClassName = LogAccess.convertClassNm(lStrClassName);
				LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
						"黒板情報入力ダイアログ 確定ボタン 押下",
						null, "0", mDataInfo, mDataSystem);
				// 入力チェック実行
				if (itemCheck()){
					//画像の選択状態変更用
					mOkFlg = true;
					// データの設定（画像データ）
					DataImage datImageC = (DataImage) mDataImageDispList.get(mSelectPosition).clone();
					// 黒板スピナー設定値Index取得
					int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
					// All five spinner indices are read before branching, so they reflect what the
					// user chose.
					int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
					int selectIdxBoardSize     = mSpinnerSize.getSelectedItemPosition();
					int selectIdxBoardColor    = mSpinnerBBColor.getSelectedItemPosition();
					int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();
					// 黒板種類が選択されている場合（0は黒板無し）
					if(selectIdxBoardType != 0){
						//黒板種類を保持
						mBoardType = selectIdxBoardType;
						// 黒板表示位置
						mBoardPosition = selectIdxBoardPosition + 1;
						// 黒板サイズ
						mBoardSize     = mListSizeValue.get(selectIdxBoardSize);
						// 黒板カラー
						mBoardColor    = mListBBColorValue.get(selectIdxBoardColor);
						// 黒板文字サイズ
						mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);

						// 黒板マスター情報から黒板定義ファイル取得処理
						DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(mBoardType-1);

						// 機能チェックボックスの選択状態（黒板表示オン）
						mBBDispFlg = "1";

						// 黒板ID
						mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();

						// 選択設定値ログ出力
						mLogItemList = new ArrayList<LogItem>();
						// Logs the chosen board settings.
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
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板設定値:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// 一時格納先の黒板定義ファイル設定値を設定（temp.bbx）
						StringBuilder bbXmlPath_Filename = new StringBuilder();
						// The board XML is copied into temp.bbx in the work folder and edited
						// there.
						bbXmlPath_Filename.append(
								mDataSystem.getPictureWorkPath()).append(
								"temp").append(
								".bbx");
						// startCamera's dismiss listener reads the version from this file.
						mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

						// コピー元の黒板定義ファイル設定値を設定
						String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

						// ログ出力（黒板定義ファイルコピー元／コピー先）
						mLogItemList = new ArrayList<LogItem>();
						mLogItem = new LogItem("コピー元");
						mLogItem.setItemVal(strSettingXml);
						mLogItemList.add(mLogItem);
						mLogItem = new LogItem("コピー先");
						mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
						mLogItemList.add(mLogItem);
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// A failed copy is logged with level "1" and the dialog closes without
						// opening the camera.
						try {
							// 黒板定義ファイルをSettingからコピーして作成
							FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
						} catch (Exception e) {
							// ログ出力（黒板定義ファイルコピーエラー）
							lStrClassName = this.getClass().getName();
							// A failed copy closes the dialog with mOkFlg false, so the camera
							// does not open.
							lStrClassName = LogAccess.convertClassNm(lStrClassName);
							LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
									"黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + e.getMessage(),
									null, "1", mDataInfo, mDataSystem);
							e.printStackTrace();
							// Cleared so the dismiss listener takes the cancel path.
							mOkFlg = false;
							this.dismiss();
							return;
						}
						// データの設定（画像データ）
						datImageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
						datImageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
						datImageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
						datImageC.setBLACKBOARD_POSITION(mBoardPosition);
						datImageC.setBLACKBOARD_SIZE(mBoardSize);
						datImageC.setBLACKBOARD_COLOR(mBoardColor);
						datImageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);

						// ログ出力（黒板定義ファイル読み込み）
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE,
								null, "0", mDataInfo, mDataSystem);

						// 黒板XMLファイル読込処理
						mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
						// 黒板XMLファイル設定値を取得
						DataBlackBoardOutputText lOneOutputText = null;
						// Each output text with flag "1" takes the value from its input field,
						// chosen by text number 1 to 10.
						LinkedList<Object> xmlOutputText = mBBXml.getBlackBoardOutputText();

						// 選択設定値ログ出力
						mLogItemList = new ArrayList<LogItem>();
						// 出力値をXMLへセット
						for(int i = 0; i < xmlOutputText.size(); i++){
							// Entries are updated in place in the same list.
							lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);
							// 入力領域ありの場合
							if(lOneOutputText.getOutputFlg().equals("1")){
								LinearLayout lLLInputTarget = null;
								LinearLayout lLLInputAddTarget = null;
								EditText lETInputTarget = null;

								// Text numbers outside "1" to "10" match no field and keep their
								// XML value.
								if(lOneOutputText.getTextNo().equals("1")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input01);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView01);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
								} else
									if(lOneOutputText.getTextNo().equals("2")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input02);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView02);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
								} else
									if(lOneOutputText.getTextNo().equals("3")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input03);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView03);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
								} else
									if(lOneOutputText.getTextNo().equals("4")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input04);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView04);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
								} else
									if(lOneOutputText.getTextNo().equals("5")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input05);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView05);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
								} else
									if(lOneOutputText.getTextNo().equals("6")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input06);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView06);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
								} else
									if(lOneOutputText.getTextNo().equals("7")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input07);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView07);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
								} else
									if(lOneOutputText.getTextNo().equals("8")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input08);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView08);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
								} else
									if(lOneOutputText.getTextNo().equals("9")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input09);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView09);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
								} else
									if(lOneOutputText.getTextNo().equals("10")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input10);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView10);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
								}

								// 表示中の入力領域のみ入力値を取得

								if(lLLInputTarget != null){
									// Only fields that are shown are read; hidden ones keep their
									// XML value.
									if(lLLInputTarget.getVisibility() == View.VISIBLE){
										// A visible list area means the value is taken from the
										// list selection rather than the plain text.
										if(lLLInputAddTarget.getVisibility() == View.VISIBLE){
											//リスト選択の場合
											String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget, lETInputTarget, lOneOutputText);
											// The value is escaped for XML before it is stored.
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
											lOneOutputText.setDataValue(strDataValueOut);

											// ログ出力（黒板入力値）
											mLogItem = new LogItem(lOneOutputText.getInputTitle());
											mLogItem.setItemVal(strDataValueOut);

										} else{
											// 入力値を設定
											String strInputValue =	lETInputTarget.getText().toString();
											// The text from the edit field is escaped the same
											// way.
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
											lOneOutputText.setDataValue(strDataValueOut);

											// ログ出力（黒板入力値）
											mLogItem = new LogItem(lOneOutputText.getInputTitle());
											mLogItem.setItemVal(strDataValueOut);
										}
										//黒板書き込み設定値ログ出力
										mLogItemList.add(mLogItem);
									}
								}
								// リストへセット
								xmlOutputText.set(i, lOneOutputText);
							}
						}
						// 出力（黒板コメント情報）を書き込み
						mBBXml.setBlackBoardOutputText(xmlOutputText);

						// 黒板内容設定値ログ出力
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板内容設定値:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// 書き出し処理
						PictureDispActivity.writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);

						// 同期対象の場合は、同期する
						if(datImageC.getSYNCHRONIZE().equals("1")){
							// Only the last output text handled by the loop is passed to
							// synchronizeComment.
							PictureDispActivity.synchronizeComment(datImageC, lOneOutputText, 0);
						}

					} else {
						// ログ出力（未選択の場合）
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板設定値:黒板無し",
								null, "0", mDataInfo, mDataSystem);
						//データ初期化
						// 機能チェックボックスの選択状態（黒板表示オフ）
						mBBDispFlg = "0";
						// 黒板ID
						mBLACKBOARD_ID = "";
						// 黒板XMLファイル
						mBLACKBOARD_XMLFILE = "";
						// 黒板表示位置
						mBoardPosition = 0;
						// 黒板サイズ
						mBoardSize     = 0;
						// 黒板カラー
						mBoardColor    ="0";
						// 黒板文字サイズ
						mBoardTextSize = "0";

						// データの設定（画像データ）
						datImageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
						// Choosing "none" clears every board field, with color and text size back
						// to "0".
						datImageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
						datImageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
						datImageC.setBLACKBOARD_POSITION(mBoardPosition);
						datImageC.setBLACKBOARD_SIZE(mBoardSize);
						datImageC.setBLACKBOARD_COLOR(mBoardColor);
						datImageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);

					}

					// 黒板表示ありの場合 黒板設定に係る値を設定
					if(!mBBDispFlg.equals("0")){
						// OK時点の黒板を即時更新するための準備
						SharedPreferences sharedPreferences = getSharedPreferences(PictureGroupActivity.this.getPackageName(), Activity.MODE_PRIVATE);

						// 黒板表示時の黒板処理
						PictureActivity.makeWorkBB(datImageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, sharedPreferences, false);
					}


					// The CALS save path reads this entry, with its board settings.
					setDeliveryData("CALS_DATA_IMAGE", datImageC);
				} // 入力チェック実行
				// OK always closes the dialog; the listener then reads mOkFlg.
				dismiss();
			}
		}

        /**
         * 黒板情報入力処理
         */
        private void dispBlackBoardEditData(int pPosition) {

            /** 黒板情報入力欄設定 **/
            LinearLayout lLLInput01 = findViewById(R.id.ll_input01);
            // Hides all ten input rows and list areas, then shows and fills only those the
            // selected board's XML marks as input.
            LinearLayout lLLInput02 = findViewById(R.id.ll_input02);
            LinearLayout lLLInput03 = findViewById(R.id.ll_input03);
            LinearLayout lLLInput04 = findViewById(R.id.ll_input04);
            LinearLayout lLLInput05 = findViewById(R.id.ll_input05);

            LinearLayout lLLInput06 = findViewById(R.id.ll_input06);
            LinearLayout lLLInput07 = findViewById(R.id.ll_input07);
            LinearLayout lLLInput08 = findViewById(R.id.ll_input08);
            LinearLayout lLLInput09 = findViewById(R.id.ll_input09);
            LinearLayout lLLInput10 = findViewById(R.id.ll_input10);

            LinearLayout lLLInputAddView01 = findViewById(R.id.ll_inputAddView01);
            LinearLayout lLLInputAddView02 = findViewById(R.id.ll_inputAddView02);
            LinearLayout lLLInputAddView03 = findViewById(R.id.ll_inputAddView03);
            LinearLayout lLLInputAddView04 = findViewById(R.id.ll_inputAddView04);
            LinearLayout lLLInputAddView05 = findViewById(R.id.ll_inputAddView05);

            LinearLayout lLLInputAddView06 = findViewById(R.id.ll_inputAddView06);
            LinearLayout lLLInputAddView07 = findViewById(R.id.ll_inputAddView07);
            LinearLayout lLLInputAddView08 = findViewById(R.id.ll_inputAddView08);
            LinearLayout lLLInputAddView09 = findViewById(R.id.ll_inputAddView09);
            LinearLayout lLLInputAddView10 = findViewById(R.id.ll_inputAddView10);

            /** 全て消す **/
            lLLInput01.setVisibility(View.GONE);
            // Everything is hidden first, so fields from an earlier board do not remain.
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

            /** 使用しない場合 **/
            if(pPosition == 0){
                // Position 0 is "none", so no fields are shown.
                return;
            }

            /** 黒板管理情報取得 **/
            DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get((pPosition - 1));

            /** 黒板XMLファイル読み込み **/
            String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
            // The board XML comes from the settings folder; managed board index is position minus
            // one.
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog dispBlackBoardEditData", "黒板情報入力ダイアログ 表示処理 黒板XML読み込み:"+ strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
            DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);

            // Defaults are taken from the selected entry.
            DataImage dataimage = mDataImageDispList.get(mSelectPosition);

            String strDataValueDefault =null;
            String strDataValue = "";

            TextView lTVTitle01 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
            TextView lTVTitle02 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
            TextView lTVTitle03 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
            TextView lTVTitle04 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
            TextView lTVTitle05 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
            TextView lTVTitle06 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
            TextView lTVTitle07 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
            TextView lTVTitle08 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
            TextView lTVTitle09 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
            TextView lTVTitle10 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);

            EditText lETInput01 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
            EditText lETInput02 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
            EditText lETInput03 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
            EditText lETInput04 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
            EditText lETInput05 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
            EditText lETInput06 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
            EditText lETInput07 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
            EditText lETInput08 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
            EditText lETInput09 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
            EditText lETInput10 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

            LinearLayout lLLInputTarget;
            LinearLayout lLLInputAddTarget;
            TextView lTVTitleTarget;
            EditText lETInputTarget;

            mLogItemList = new ArrayList<>();

            // Each output text with flag "1" fills the row for its text number.
            for (int i=0; i< lXmlData.getBlackBoardOutputText().size(); i++) {
                DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lXmlData.getBlackBoardOutputText().get(i);

                /** 項目無効の場合 **/
                if (!bbOutText.getOutputFlg().equals("1")) {
                    // Output texts not marked "1" get no input field.
                    continue;
                }

                lLLInputTarget = null;
                lLLInputAddTarget = null;
                lTVTitleTarget = null;
                lETInputTarget = null;

                // Text numbers "1" to "10" map to the ten fixed rows; others have none.
                if (bbOutText.getTextNo().equals("1")) {
                    lLLInputTarget = lLLInput01;
                    lLLInputAddTarget = lLLInputAddView01;
                    lTVTitleTarget = lTVTitle01;
                    lETInputTarget = lETInput01;
                }else if (bbOutText.getTextNo().equals("2")) {
                    lLLInputTarget = lLLInput02;
                    lLLInputAddTarget = lLLInputAddView02;
                    lTVTitleTarget = lTVTitle02;
                    lETInputTarget = lETInput02;
                }else if (bbOutText.getTextNo().equals("3")) {
                    lLLInputTarget = lLLInput03;
                    lLLInputAddTarget = lLLInputAddView03;
                    lTVTitleTarget = lTVTitle03;
                    lETInputTarget = lETInput03;
                }else if (bbOutText.getTextNo().equals("4")) {
                    lLLInputTarget = lLLInput04;
                    lLLInputAddTarget = lLLInputAddView04;
                    lTVTitleTarget = lTVTitle04;
                    lETInputTarget = lETInput04;
                }else if (bbOutText.getTextNo().equals("5")) {
                    lLLInputTarget = lLLInput05;
                    lLLInputAddTarget = lLLInputAddView05;
                    lTVTitleTarget = lTVTitle05;
                    lETInputTarget = lETInput05;
                }else if (bbOutText.getTextNo().equals("6")) {
                    lLLInputTarget = lLLInput06;
                    lLLInputAddTarget = lLLInputAddView06;
                    lTVTitleTarget = lTVTitle06;
                    lETInputTarget = lETInput06;
                }else if (bbOutText.getTextNo().equals("7")) {
                    lLLInputTarget = lLLInput07;
                    lLLInputAddTarget = lLLInputAddView07;
                    lTVTitleTarget = lTVTitle07;
                    lETInputTarget = lETInput07;
                }else if (bbOutText.getTextNo().equals("8")) {
                    lLLInputTarget = lLLInput08;
                    lLLInputAddTarget = lLLInputAddView08;
                    lTVTitleTarget = lTVTitle08;
                    lETInputTarget = lETInput08;
                }else if (bbOutText.getTextNo().equals("9")) {
                    lLLInputTarget = lLLInput09;
                    lLLInputAddTarget = lLLInputAddView09;
                    lTVTitleTarget = lTVTitle09;
                    lETInputTarget = lETInput09;
                }else if (bbOutText.getTextNo().equals("10")) {
                    lLLInputTarget = lLLInput10;
                    lLLInputAddTarget = lLLInputAddView10;
                    lTVTitleTarget = lTVTitle10;
                    lETInputTarget = lETInput10;
                }

                /** ターゲットテキスト番号取得失敗時 **/
                if (lLLInputTarget == null) {
                    // An unknown text number is skipped.
                    continue;
                }

                /** 項目有効化 **/
                lLLInputTarget.setVisibility(View.VISIBLE);

                /** 入力タイトル設定 **/
                lTVTitleTarget.setText(bbOutText.getInputTitle());

                /** 初期設定 **/
                strDataValueDefault = bbOutText.getDataValueDefault();
                // The value starts empty, so an unknown default placeholder leaves the field
                // blank.
                strDataValue = "";

                /** 入力領域 追加表示領域クリア **/
                lLLInputAddTarget.removeAllViews();

                /** 各初期設定項目に対応する値 **/
                if(strDataValueDefault.equals("##PROJECT_NM")){
                    // Default placeholders starting with "##" are replaced with project, user,
                    // picture or date values.
                    strDataValue = mDataInfo.getPROJECT_NM();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
                    strDataValue = mDataInfo.getPROJECT_ADDRESS();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##USERNAME")){
                    /** 施工管理者名がある場合はそれを優先　**/
                    if(mDataInfo.getCONTRACTOR_USERNAME().equals("")){
                        // The contractor user name is used when set; otherwise the default user
                        // name.
                        strDataValue = mDataSystem.getUserName_Default();
                    }else{
                        strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##SYOZOKU_NM")){
                    /** 設定の所属名 **/
                    strDataValue = mDataSystem.getSyozokuNm_Default();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PICTURE_NM")){
                    // A synchronized entry takes INFO_COMMENT, others BLACKBOARD_COMMENT; the
                    // board format (containing "##01" or "##02") is rendered into the list area.
                    if(dataimage.getSYNCHRONIZE().equals("1")){
                        /** INFO_COMMENTに黒板コメントが保存されているか **/
                        if(dataimage.getINFO_COMMENT().equals("")) {
                            /** なし の場合 **/
                            strDataValue = "";
                        }else{
                            // The board format fills the list area and returns the field text.
                            if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
                                /** 黒板表示形式 の場合 **/
                                strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
                            }else{
                                /** コメント表示 の場合 **/
                                strDataValue = dataimage.getINFO_COMMENT();
                            }
                        }
                    }else{
                        /** 未同期の場合 **/
                        if(dataimage.getBLACKBOARD_COMMENT().equals("")) {
                            /** 黒板コメント未保存の場合 写真名 **/
                            strDataValue = dataimage.getPICTURE_NM();
                        }else{
                            if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
                                /** 黒板表示形式 の場合 **/
                                strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
                            }else{
                                /** コメント表示 の場合 **/
                                strDataValue = dataimage.getBLACKBOARD_COMMENT();
                            }
                        }
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PICTURE_DATE")){
                    /** 現在日付-写真日付初期値 **/
                    Date today = new Date();
                    // Today's date as year/month/day.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
                    strDataValue = f.format(today);

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##IMG_COMMENT")){

                    /** INFO_COMMENTがなければCOMMENT **/
                    if(dataimage.getINFO_COMMENT().equals("")){
                        // INFO_COMMENT is used when set; otherwise COMMENT.
                        strDataValue = dataimage.getCOMMENT();
                    }else{
                        strDataValue = dataimage.getINFO_COMMENT();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PROJECT_NO")){
                    /** 施工業者入力の管理NOを優先 **/
                    if(mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
                        // The contractor's project number is used when set.
                        strDataValue = mDataInfo.getPROJECT_NO();
                    }else{
                        strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##DISP_NAME")){
                    strDataValue = mDataInfo.getDISP_NAME();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##USERNAME_ORG")){
                    /**設定の施工責任者名（在籍者）に置き換え **/
                    strDataValue = mDataSystem.getUserName_Default();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
                    /** 施工管理者名 **/
                    strDataValue = mDataInfo.getCONTRACTOR_USERNAME();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##BUILDER_NAME")){
                    /** 施工会社名 プロジェクト情報-施工会社名優先 **/
                    strDataValue = mDataInfo.getBUILDER_NAME();
                    // An empty builder name falls back to the default user name.
                    if(strDataValue.equals("")){
                        strDataValue = mDataSystem.getUserName_Default();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }

                /** 最高行数、最高行幅 **/
                int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
                // Both limits are parsed as integers from the XML.
                int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
                int iMaxLength;

                // One line allows twice the line length, e.g. a line length of 20 allows 40
                // characters.
                if (iMaxLines == 1) {
                    /** １行の場合 入力数調整 **/
                    iMaxLength = (int)(iMaxLineLength*2);

                    lETInputTarget.setMaxLines(1);
                    lETInputTarget.setSingleLine(true);
                }else {

                    // Multi-line fields allow lines times length plus one per line, e.g. 3 lines
                    // of 20 allow 63.
                    iMaxLength = (iMaxLineLength * iMaxLines) + iMaxLines;

                    lETInputTarget.setMaxLines(iMaxLines);
                    lETInputTarget.setSingleLine(false);
                    lETInputTarget.setGravity(Gravity.TOP);

                    // Multi-line fields start at least 300 pixels tall.
                    lETInputTarget.setMinHeight(300);
                }

                /** 最大入力数 **/
                InputFilter[] inputFilter = new InputFilter[1];
                // The limit is enforced through a single InputFilter.
                inputFilter[0] = new InputFilter.LengthFilter(iMaxLength);
                lETInputTarget.setFilters(inputFilter);

                /** 初期値 **/
                lETInputTarget.setText(strDataValue);

                // The log entry from the last matched default is added for each field.
                mLogItemList.add(mLogItem);
            }

            // Logs the default values shown in the fields.
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 黒板内容初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
        }

        /*
         * 入力チェック
         */
        private boolean itemCheck() {
            return true;
        }
	}

	/**
	 * Lets the user pick all, unshot only or a name search; OK refilters through
	 * dispDataRefreshForFilter.
	 */
	class CustomDispConditionDialog extends Dialog implements View.OnClickListener {

		private Button mBtnOK;
		private Button mBtnCancel;
		private RadioButton mBtnConditionAll;
		private RadioButton mBtnConditionNotShots;
		private RadioButton mBtnConditionFindByName;
		private RadioGroup mBtnConditionGroup;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 *            コンテキスト
		 */
		public CustomDispConditionDialog(final Context context) {
			// The dialog uses the given context and also stores it as the activity's mContext.
			super(context);
			// Callers pass mContext, so the field keeps the same value.
			PictureGroupActivity.this.mContext = context;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.app.Dialog#onCreate(android.os.Bundle)
		 */
		@Override
		protected void onCreate(final Bundle pSavedInstaceState) {
			super.onCreate(pSavedInstaceState);

			// ダイアログ本体を生成
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理開始", null, "0", mDataInfo, mDataSystem);

			// The layout is inflated into this dialog's own view.
			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_picture_disp_condition_dlg,
					(ViewGroup) findViewById(R.id.ll_main));
			setContentView(lLayout);

			// OKボタン
			mBtnOK = (Button) lLayout.findViewById(R.id.PictureDispConditionDlgButtonOK);
			mBtnOK.setOnClickListener(this);

			// キャンセルボタン
			mBtnCancel = (Button) lLayout.findViewById(R.id.PictureDispConditionDlgButtonCancel);
			mBtnCancel.setOnClickListener(this);

			// ラジオボタン;
			mBtnConditionAll = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageAll);
			mBtnConditionNotShots = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageNotShot);
			mBtnConditionFindByName = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageSearch);

			mInputEditText = (EditText) lLayout.findViewById(R.id.PictureDispConditionDlgMessageSearchWords);

			// The group is looked up on the dialog, after setContentView.
			mBtnConditionGroup = (RadioGroup) findViewById(R.id.PictureDispConditionDlgMessageRadioGroup);
			// チェック状態が変更された時に呼び出されるコールバック
			mBtnConditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
					// The search field is enabled only for the search choice.
					if (rg == mBtnConditionGroup) {
						// 選択されたラジオボタンに応じて処理を行う。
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

			// The field shows the last search words even when search is not selected.
			mInputEditText.setText(mInputEditTextWords);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"CustomDispConditionDialog onCreate", "表示条件設定ダイアログ テキスト初期値:「" + mInputEditTextWords + "」", null, "0", mDataInfo,
					mDataSystem);

			// Codes other than "1" and "2" select all.
			if (mDispCondition.equals("1")) {
				mBtnConditionNotShots.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			} else if (mDispCondition.equals("2")) {
				mBtnConditionFindByName.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:写真名称で検索", null, "0", mDataInfo, mDataSystem);
			} else {
				mBtnConditionAll.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:すべて表示", null, "0", mDataInfo, mDataSystem);
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
					"表示条件設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}

		@Override
		public void onClick(final View pView) {
			// キャンセルボタン押下時
			if (pView == mBtnCancel) {
				// Cancel leaves the filter unchanged.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
						"表示条件設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}

			// OKボタン押下時
			if (pView == mBtnOK) {
				// OK turns the selected button into a code and refilters when needed.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
						"表示条件設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

				String strSelect;
				// The buttons are checked in order, with all as the fallback.
				if (mBtnConditionNotShots.isChecked()) {
					strSelect = "1";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
				} else if (mBtnConditionFindByName.isChecked()) {
					// Search words are saved only when search is chosen.
					mInputEditTextWords = mInputEditText.getText().toString();
					strSelect = "2";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:写真名称で検索", null, "0", mDataInfo, mDataSystem);
				} else {
					strSelect = "0";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:すべて表示", null, "0", mDataInfo, mDataSystem);
				}

				// 選択値とは異なる場合更新
				if (!mDispCondition.equals(strSelect)) {
					// A changed code is stored and the list refiltered.
					mDispCondition = strSelect;
					dispDataRefreshForFilter();
				} else {
					// Re-selecting "1" or "2" still refilters, so new data or new words are
					// applied; re-selecting all does nothing.
					if (mDispCondition.equals("1") && strSelect.equals("1")) {
						// 未撮影のみ表示でも再表示
						dispDataRefreshForFilter();
					} else if (mDispCondition.equals("2") && strSelect.equals("2")) {
						// 写真名で検索でも再表示
						dispDataRefreshForFilter();
					}
				}
			}
			// Logged on both buttons before closing.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
					"表示条件設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);
			dismiss();
		}
	}

	/**
	 * Chooses thumbnails or names only; OK saves the choice to preferences and refilters.
	 */
	class CustomOutputTypeDialog extends Dialog implements View.OnClickListener {

		private Button mBtnOK;
		private Button mBtnCancel;
		private RadioButton mBtnOutPutTypeThumnail;
		private RadioButton mBtnOutPutTypeName;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 *            コンテキスト
		 */
		public CustomOutputTypeDialog(final Context context) {
			super(context);
			// Stores the given context as mContext, like the filter dialog.
			PictureGroupActivity.this.mContext = context;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.app.Dialog#onCreate(android.os.Bundle)
		 */
		@Override
		protected void onCreate(final Bundle pSavedInstaceState) {
			super.onCreate(pSavedInstaceState);

			// ダイアログ本体を生成
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
					"表示方法設定ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_picture_output_type_dlg, null);
			setContentView(lLayout);

			// OKボタン
			mBtnOK = (Button) lLayout.findViewById(R.id.PictureOutPutTypeDlgButtonOK);
			mBtnOK.setOnClickListener(this);

			// キャンセルボタン
			mBtnCancel = (Button) lLayout.findViewById(R.id.PictureOutPutTypeDlgButtonCancel);
			mBtnCancel.setOnClickListener(this);

			// ラジオボタン;
			mBtnOutPutTypeThumnail = (RadioButton) lLayout.findViewById(R.id.PictureOutPutTypeThumnail);
			mBtnOutPutTypeName = (RadioButton) lLayout.findViewById(R.id.PictureOutPutTypeName);

			// 0 is thumbnails; any other value checks names only.
			if (mThumbnailFlg == 0) {
				// 写真と写真名
				mBtnOutPutTypeThumnail.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
						"表示方法設定ダイアログ 初期値:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
			} else {
				// 写真名だけ
				mBtnOutPutTypeName.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
						"表示方法設定ダイアログ 初期値:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
					"表示方法設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}

		@Override
		public void onClick(final View pView) {
			// キャンセルボタン押下時
			if (pView == mBtnCancel) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}

			// OKボタン押下時
			if (pView == mBtnOK) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

				SharedPreferences.Editor editor;
				// The value goes to default preferences under DATA_DISP_TYPE.
				editor = mOutputData.edit();
				if (mBtnOutPutTypeThumnail.isChecked()) {
					editor.putInt("DATA_DISP_TYPE", 0);
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
							"表示方法設定ダイアログ:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
				} else {
					editor.putInt("DATA_DISP_TYPE", 1);
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
							"表示方法設定ダイアログ:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
				}
				// commit writes synchronously, so the refilter below reads the new value.
				editor.commit();
				// Rebuilds the adapter and sets the column count for the new mode.
				dispDataRefreshForFilter();

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}
		}
	}

	/**
	 * 画像格納アダプターをオーバーライドするクラス.
	 */
	protected class ImageAdapter extends BaseAdapter {

		/**
		 * コンストラクタ. 使用しない(とりあえずおいてある)
		 *
		 * @param pContext
		 *            使用しない
		 */
		public ImageAdapter(final Context pContext) {

		}

		/*
		 * (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

			// Each position maps to mDataImageDispList, which getCount also sizes.
			final DataImage dataImage = mDataImageDispList.get(pPosition);

			// The reuse tag joins SEQ, GROUP, GSEQ and LOADDATE; e.g. entry (3,1,2) gives "312"
			// followed by its load date.
			final StringBuilder viewTag = new StringBuilder(new StringBuilder(String.valueOf(dataImage.getSEQ_NO()))
					.append(String.valueOf(dataImage.getGROUP_NO())).append(String.valueOf(dataImage.getGSEQ_NO())).toString());
			viewTag.append(dataImage.getLOADDATE());

			// 再利用可能なビューかタグで確認
			final View viewItem;
			// A recycled view is reused only when its tag matches; otherwise a new row is built.
			if (pConvertView != null && pConvertView.getTag().equals(viewTag.toString())) {
				// 再利用できるものであれば何もしない
				viewItem = pConvertView;
			} else {
				final TextView iconText;
				final ImageView iconImage;

				// Name-only mode inflates the smaller row without a thumbnail.
				if (mThumbnailFlg == 1) {
					viewItem = getLayoutInflater().inflate(R.layout.picture_dtl_name, null);
					iconText = (TextView) viewItem.findViewById(R.id.icon_text_not_thumbnail);
					iconImage = (ImageView) viewItem.findViewById(R.id.icon_image_status_not_thumbnail);
				} else {
					viewItem = getLayoutInflater().inflate(R.layout.picture_group_dtl, null);
					iconText = (TextView) viewItem.findViewById(R.id.icon_text_group);
					iconImage = (ImageView) viewItem.findViewById(R.id.icon_image_status_group);
					final ImageView iconImagePictureLib = (ImageView) viewItem.findViewById(R.id.icon_image_group);

					// 画像圧縮処理開始
					if (dataImage.getDATA_FILE().length() == 0) {
						// 画像ファイル無し
						iconImagePictureLib.setBackgroundColor(Color.CYAN);
					} else {
						// 画像ファイル有り
						// 画像ファイルパス生成
						final StringBuilder bitmapDataFileName = new StringBuilder(mDataInfo.getDATA_PATH());
						// The thumbnail path is data folder, image folder and DATA_FILE; entries
						// with no file get a cyan background instead.
						bitmapDataFileName.append(mDataSystem.getIMAGEPATH());
						bitmapDataFileName.append(File.separator);
						bitmapDataFileName.append(dataImage.getDATA_FILE());
						final File bitmapDataFile = new File(bitmapDataFileName.toString());
						// 画像サイズ設定
						final BitmapFactory.Options loadBitmapOptions = new BitmapFactory.Options();
						// A first decode at sample size 10 only measures the image.
						loadBitmapOptions.inSampleSize = 10;

						// ファイルから画像ロード
						Bitmap dispBmp = BitmapFactory.decodeFile(bitmapDataFile.getPath(), loadBitmapOptions);
						// A file that fails to decode leaves the thumbnail empty.
						if (dispBmp != null) {

						// 画像圧縮率取得
						if (dispBmp.getWidth() > dispBmp.getHeight()) {
							// 横長
							if (dispBmp.getWidth() <= 80) {
								// Landscape uses width limits 80 and 128, portrait 60 and 96; e.g.
								// a 400-wide landscape first pass asks for sample size 14.
								loadBitmapOptions.inSampleSize = 8;
							} else if (dispBmp.getWidth() <= 128) {
								loadBitmapOptions.inSampleSize = 12;
							} else {
								loadBitmapOptions.inSampleSize = 14;
							}
						} else {
							// 縦長もしくは変化なし
							if (dispBmp.getWidth() <= 60) {
								// Portrait or square images use the smaller width limits.
								loadBitmapOptions.inSampleSize = 8;
							} else if (dispBmp.getWidth() <= 96) {
								loadBitmapOptions.inSampleSize = 12;
							} else {
								loadBitmapOptions.inSampleSize = 14;
							}
						}
						// The shown thumbnail is a second decode with the chosen sample size.
						iconImagePictureLib.setImageBitmap(BitmapFactory.decodeFile(bitmapDataFile.getPath(), loadBitmapOptions));

						// The measuring bitmap is recycled once the thumbnail is set.
						dispBmp.recycle();
						}
					}
				}

				// 写真名称設定
				String dispPictureName = dataImage.getIMAGE_NM();
				// An empty IMAGE_NM falls back to PICTURE_NM; below, status 1 or 5 shows yellow, 2
				// blue, and any other status white.
				if (dispPictureName.equals("")) {
					dispPictureName = dataImage.getPICTURE_NM();
				}
				iconText.setText(dispPictureName);

				// ステータス設定
				if (1 == dataImage.getSTATUS() || 5 == dataImage.getSTATUS()) {
					// ステータス1,5(黄色)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_yellow));
				} else if (2 == dataImage.getSTATUS()) {
					// ステータス2(青)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_blue));
				} else {
					// その他(白)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_white));
				}

				// タグを設定(再利用用)
				viewItem.setTag(viewTag.toString());
			}
			// The tag set above lets this view be reused for the same entry and load date.
			return viewItem;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list counts as empty.
			return (null == mDataImageDispList) ? 0 : mDataImageDispList.size();
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(final int pPosition) {
			// Returns null when there is no list.
			return (null == mDataImageDispList) ? null : mDataImageDispList.get(pPosition);
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int pPosition) {
			// The position doubles as the id.
			return pPosition;
		}
	}

}
