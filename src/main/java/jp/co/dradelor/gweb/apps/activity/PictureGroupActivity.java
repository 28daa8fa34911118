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
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Screen listing the pictures of one picture group.
 */
public class PictureGroupActivity extends GWebBaseActivity {

	//context
	private Context mContext;

	// data use
	private DataInfo mDataInfo;
	private DataSystem mDataSystem;

	private LogItem mLogItem;
	private List<LogItem> mLogItemList;

	//BlackBoard
	private String mBLACKBOARD_XMLFILE;
	private DataBlackBoardXml mBBXml;
	private String mBLACKBOARD_ID;
	private String mBBDispFlg;
	private float mBoardSize;
	private int mBoardPosition;
	private String mBoardTextSize;
	private int mBoardType;
	private String mBoardColor;

	//pic info
	private int mSEQ_NO;
	private int mGROUP_NO;
	private String mGROUP_ID;
	private String mGROUP_NM;
	private List<DataImage> mDataImageList;
	private List<DataImage> mDataImageListAdd;
    private List<DataImage> mDataImageDispList;
    private long mPictureTime;
    private int mSelectPosition;

	private String mDispCondition;
	private String mInputEditTextWords;
	private EditText mInputEditText;
	private int mThumbnailFlg;
	static protected ComCrypt mCrypt;
	private SharedPreferences mOutputData;

	/**
	 * Consecutive ids from Menu.FIRST keep each menu item distinct.
	 */
	private final int MENU_ID_RETURN = Menu.FIRST;
	private final int MENU_ID_ADD = Menu.FIRST+1;
	private final int MENU_ID_ORDER = Menu.FIRST+2;
	private final int MENU_ID_DISPLAY = Menu.FIRST+3;
	private final int MENU_ID_OUTPUT_TYPE = Menu.FIRST+4;

	protected static final String WORK_JPEG_FILENAME = "work.jpg";
	public static final String KEY_DATA_DISP_TYPE = "DATA_DISP_TYPE";
	protected static final String FILE_EXTENSION_DISP = ".jpg";
	protected static final String FILE_EXTENSION_MD5 = ".md5";
	protected static final String FILE_EXTENSION_ORIG = ".jpg.org";
	protected static final String FILE_EXTENSION_SEND = ".jpg.crp";

	// GridViewアダプタ
	private ImageAdapter mgrid_adapter;
	private GridView mgrid_main;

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
	private int mClickedIndex;
	private boolean mHasCrashed = false;

	private boolean mRestoreCrashData = false;
	private boolean mOkFlg = false;
	private int mDefaultCols = 1;

	public static final String DELI_KEY_HAS_UPDATE = "IMAGE_UPDATED";
	public static final String DELI_KEY_DATA_IMAGES = "DATA_IMAGE_LIST";
	public static final String DELI_KEY_DATA_IMAGES_ADD = "DATA_IMAGE_LIST_ADD";
	public static final String DELI_KEY_DISP_SEQ_NO = "DISP_SEQ_NO";
	public static final String DELI_KEY_DISP_GROUP_NO = "DISP_GROUP_NO";
	public static final String DELI_KEY_DISP_GROUP_ID = "DISP_GROUP_ID";
	public static final String DELI_KEY_HAS_CLICK_POSITION = "CLICK_POSITION";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so findViewById in initialize_begin finds these
		// views if the base class calls it during creation.
		setContentView(R.layout.picture_group);
		super.onCreate(savedInstanceState);

		this.mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void initialize_begin() {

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
            	PictureGroupActivity.this.mClickedIndex = position;
            	// The grid is disabled so repeated taps cannot start a second transition while
            	// gridviewItemClick runs. The index is kept so the selection can be restored after
            	// a refresh.
            	PictureGroupActivity.this.mgrid_main.setEnabled(false);
				PictureGroupActivity.this.gridviewItemClick(position);
			}
        });
        
        this.mHasCrashed = false;
        // -1 means no item has been clicked. The refresh handler only restores a selection when
        // this is 0 or more.
        this.mClickedIndex = -1;

        this.mOutputData = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // Returns 0 when the display type has never been saved.
        this.mThumbnailFlg = this.mOutputData.getInt(PictureGroupActivity.KEY_DATA_DISP_TYPE, 0);
        
        // 直前の画面が何か?
        DataCalledCondition cond = this.getCalledCondition();
        // The delivery data must hold these values. Unboxing a missing Integer throws
        // NullPointerException.
        this.mSEQ_NO = (Integer)this.getDeliveryData(PictureActivity.class, "CLICKED_SEQ_NO");
        this.mGROUP_NO = (Integer)this.getDeliveryData(PictureActivity.class, "CLICKED_GROUP_NO");
        this.mGROUP_ID = (String)this.getDeliveryData(PictureActivity.class, "CLICKED_GROUP_ID");
        
        if(cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
        	// forward
        	this.mDataImageList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, DELI_KEY_DATA_IMAGES);
        	this.mDispCondition = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION");
        	this.mInputEditTextWords = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS");
        } else {
        	// backward
        	this.mHasUpdated = (Boolean)this.getDeliveryData(PictureActivity.class, DELI_KEY_HAS_UPDATE);
        	this.mDispCondition = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION");
        	this.mInputEditTextWords = (String)this.getDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS");
        	// Result status 4 is the code this screen's back button sends when data has changed
        	// (see OnBtnBackClick). In that case the image list is rebuilt through
        	// initialize_firstTime instead of being taken from the delivery data.
        	if(cond.getResultStatus() == 4) {
        		if(this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null) {
        			this.mClickedIndex = (Integer)this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);
        		}
        		// フラグを上げてやり直し
        		this.mHasUpdated = true;
                this.initialize_firstTime();
        	} else {
            	this.mDataImageList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, DELI_KEY_DATA_IMAGES);
            	if(this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION) != null) {
            		this.mClickedIndex = (Integer)this.getDeliveryData(DELI_KEY_HAS_CLICK_POSITION);
            	}
        	}
        }
        
        this.mGROUP_NM = "";
        this.mDataImageDispList = new ArrayList<DataImage>();
        DataImage di;
        DataImage dataDispImage;
        // Keeps only the images whose SEQ_NO and GROUP_NO both match the clicked group. Display
        // condition "1" keeps only STATUS 0, "2" keeps names containing the search words, and any
        // other value keeps all. mDispCondition must not be null, and under "2" neither may the
        // search words.
        for(int i = 0; i <= this.mDataImageList.size() - 1; i++) {
        	di = this.mDataImageList.get(i);
        	if(di.getSEQ_NO() != this.mSEQ_NO) {
        		continue;
        	}
        	if(di.getGROUP_NO() != this.mGROUP_NO) {
        		continue;
        	}
        	// 表示用にコピーを作成
        	dataDispImage = (DataImage) di.clone();
        	if(this.mDispCondition.equals("1")) {
        		if(dataDispImage.getSTATUS() == 0) {
        			this.mDataImageDispList.add(dataDispImage);
        		}
        	}else if(this.mDispCondition.equals("2")) {
        		if(dataDispImage.getIMAGE_NM().contains(this.mInputEditTextWords)) {
        			this.mDataImageDispList.add(dataDispImage);
        		}
        	}else {
        		this.mDataImageDispList.add(dataDispImage);
        	}
        	// Ends as the group name of the last matching image, even one filtered out of display.
        	// Stays "" when nothing matches.
        	this.mGROUP_NM = di.getGROUP_NM();
        }
	}

	private View.OnClickListener OnBtnBackClick = new View.OnClickListener(){
        @Override
		public void onClick(View v){

            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick",
                    "\u623b\u308b\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", PictureGroupActivity.this.mDispCondition);
            PictureGroupActivity.this.setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", PictureGroupActivity.this.mInputEditTextWords);

            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick",
                    "\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762",
                    null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

            // 戻り画面を設定
            Intent intent = new Intent(PictureGroupActivity.this, PictureActivity.class);
            // 4 tells the previous screen that images changed and 5 that they did not. The same
            // codes are checked on return at result status 4.
            PictureGroupActivity.this.previousActivity(intent, PictureGroupActivity.this.mHasUpdated ? 4 : 5);
		}
	};
	
	private View.OnClickListener OnBtnAddClick = new View.OnClickListener(){
	@Override
	public void onClick(View v)
	{
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnAddClick",
                "\u8ffd\u52a0\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

	    //ここで追加イメージを読み込む
	    if (PictureGroupActivity.this.mDataImageListAdd == null
	            || PictureGroupActivity.this.mDataImageListAdd.size() == 0) {
	        PictureGroupActivity.this.readImageSetFile(false);
	    }
	    if (PictureGroupActivity.this.mDataImageListAdd != null
	            && PictureGroupActivity.this.mDataImageListAdd.size() != 0) {
	        Intent intent = new Intent(PictureGroupActivity.this, PictureGroupAddActivity.class);

            intent.putExtra("groupName", ((TextView) PictureGroupActivity.this.findViewById(R.id.PictureGroupGroupNmText)).getText().toString());
            intent.putExtra("project_no", PictureGroupActivity.this.mDataInfo.getPROJECT_NO());
            intent.setAction("android.intent.action.VIEW");

            // Unscoped keys here, such as the click position, are read back unscoped in
            // initialize_begin. The PictureActivity-scoped keys are read under that same scope, so
            // keep each key's scope matched on both sides.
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
            PictureGroupActivity.this.nextActivity(intent, 1);
	    } else {
            Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_no_usable_Image_type,Toast.LENGTH_SHORT).show();
	    }
	 }
	};
	
	private View.OnClickListener OnBtnOrderClick = new View.OnClickListener(){
	@Override
	public void onClick(View v)
	{
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnOrderClick",
                "\u4e26\u3073\u66ff\u3048\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0", PictureGroupActivity.this.mDataInfo, PictureGroupActivity.this.mDataSystem);

		Intent intent = new Intent(PictureGroupActivity.this, PictureGroupEditOrderActivity.class);
        intent.setAction("android.intent.action.VIEW");
        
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
			// HANDLER_MESSAGE_TYPE_RESTORE_FINISH and HANDLER_MESSAGE_TYPE_CLEANUP both equal 3.
			// They do not clash only because each is sent to a different Handler. Keep that
			// separation, or give them distinct values before routing both through one handler.
			case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
				// The dialog is dismissed only if it exists and is showing, since a message can
				// arrive when no dialog was opened.
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}
				PictureGroupActivity.this.restoreListDataEnd();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A Handler created without a Looper binds to the thread that creates the activity. Messages
	 * therefore run on the UI thread, where views and toasts may be touched.
	 */
	Handler progressbarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_FAILED:
				// If GPS for the picture has not been obtained, the failure is reported as a GPS
				// error. Otherwise it is reported as a picture processing error.
				if(!PictureGroupActivity.this.mGpsInfoGotten){
                    Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
				}
				else{
                    Toast.makeText(PictureGroupActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
                }
				break;

			case HANDLER_MESSAGE_TYPE_REFRESH:
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}

				// 表示方法に応じて列数を切り替える
				PictureGroupActivity.this.mThumbnailFlg = PictureGroupActivity.this.mOutputData.getInt(KEY_DATA_DISP_TYPE, 0);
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
				// The selection is restored only after the adapter is told the data changed, so
				// the saved position refers to the current list.
				PictureGroupActivity.this.mgrid_adapter.notifyDataSetChanged();
				if (PictureGroupActivity.this.mClickedIndex >= 0) {
				    PictureGroupActivity.this.mgrid_main.setSelection(PictureGroupActivity.this.mClickedIndex);
				}
	            break;

			case HANDLER_MESSAGE_TYPE_CLEANUP:
				if (PictureGroupActivity.this.mProgressDlg != null
						&& PictureGroupActivity.this.mProgressDlg.isShowing()) {
					PictureGroupActivity.this.mProgressDlg.dismiss();
				}
				// 写真データが無い場合は並び替えボタンを無効にする
				File imageFile = new File(PictureGroupActivity.this.mDataInfo.getDATA_PATH()
						+ PictureGroupActivity.this.mDataSystem.getIMAGEDATFILE());
				// The order button is disabled only when the image data file is missing and the
				// picture count is 0. The inner break skips the enable below.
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

}
