/*
 * Lets the user pick a picture kind from a radio list, photograph it and store it as a new picture
 * record. The camera button takes one of three routes: kinds whose group flag is "1" only clone
 * template rows into the shared list and go back; others open the camera directly, or first
 * through CustomBlackBoardEditDialog when CALS or pre-edit mode is on and the kind shows a
 * blackboard. The click fills mDISP_TYPE and the mMaxSeqNo, mMaxGrpNo and mMaxGrpIdx counters that
 * processing reads later. onActivityResult starts a worker thread that writes the picture files,
 * renumbers DISP_ORDER, saves to the database and messages progressbarHandler to close the dialog
 * and go back.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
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
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真一覧画面からの"追加"ボタン押下による写真新規追加処理を行う画面。<br>
 * 
 */
public class PictureAddActivity extends GWebBaseActivity {
	/**
	 * 戻るメニュー項目の識別用ＩＤ。
	 */
	private final int MENU_ID_RETURN = Menu.FIRST;
	/**
	 * 撮影メニュー項目の識別用ＩＤ。
	 */
	private final int MENU_ID_CAMERA = Menu.FIRST + 1;
	/**
	 * カメラ起動処理終了時の受信用ＩＤ。
	 */
	private final int REQUEST_ID_CAMERA = 1;
	/**
	 * 写真種選択ラジオボタン一覧項目クリック時に移動される写真一覧の画像のシーケンス番号。
	 */
	private int mSEQ_NO = -1;
	/**
	 * システム情報。
	 */
	private DataSystem mDataSystem;
	/**
	 * 案件情報。
	 */
	private DataInfo mDataInfo;
	/**
	 * 写真種選択項目一覧。
	 */
	private List<DataImage> mDataImageList;
	/**
	 * Picture kinds shown as radio rows; RadioListAdapter draws this list and mSelectedPosition
	 * indexes it, so the camera click, the dialog and both processing methods clone their starting
	 * record from the entry at that index.
	 */
	private List<DataImage> mDataImageListAdd;
	/**
	 * Template rows searched by SEQ_NO when a kind with group flag "1" is clicked; matching rows
	 * are cloned into mDataImageList as new, unshot rows rather than photographed.
	 */
	private List<DataImage> mDataImageListAddAll;
	/**
	 * Rows shown on the picture list screen; rebuilt in the group-flag branch of the camera click
	 * from every mDataImageList row whose GSEQ_NO is 1, then handed back to PictureActivity.
	 */
	private List<DataImage> mDataImageDispList;
	/**
	 * 写真種選択ラジオボタン一覧の選択位置。
	 */
	private int mSelectedPosition = 0;
	/**
	 * 写真種選択ラジオボタン一覧。
	 */
	private ListView mListViewPicType;
	/**
	 * 選択済み写真種表示エリアテキスト。
	 */
	private TextView mTextViewPicType;
	/**
	 * 選択済み写真種表示エリアテキストのプレフィクス文字列。
	 */
	private CharSequence mTextViewPicTypePrefix;
	/**
	 * 処理中を表すダイアログボックス。
	 */
	private ProgressDialog mProgressDlg;
	/**
	 * 終了処理ＩＤ（正常処理失敗時）。
	 */
	private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
	/**
	 * 終了処理ＩＤ（画面の遷移）。 
	 */
	private final int HANDLER_MESSAGE_TYPE_RETURN = 2;
	/**
	 * 終了処理ＩＤ（ダイアログ終了処理）。
	 */
	private final int HANDLER_MESSAGE_TYPE_CLEANUP = 3;
	/**
	 * GPS情報取得済みフラグ。
	 */
	private boolean mGpsInfoGotten = false;
	/**
	 * 画像更新済みフラグ。
	 */
	private boolean mHasUpdated = false;
	/**
	 * Set true only when the blackboard dialog's OK path finishes; reset to false when the dialog
	 * is created and when the template copy fails, and read in the dismiss listener to decide
	 * whether the camera is launched.
	 */
	private boolean mOkFlg = false;
	//シーケンス番号を作成・取得する
	private int mMaxSeqNo;
	/**
	 * Highest GROUP_NO found by the camera click for the clicked kind; for DISP_TYPE "2" the
	 * processing methods increment it once more to give the new picture the next group number.
	 */
	private int mMaxGrpNo;
	/**
	 * List index of the last mDataImageList row sharing the clicked SEQ_NO; new parent-type rows
	 * are inserted right after it so a group's rows stay contiguous.
	 */
	private int mMaxGrpIdx;
	//黒板情報
	private DataBlackBoardXml mBBXml;
	/**
	 * "1" when a blackboard is to be drawn, "0" when the dialog chose none; set by the dialog OK
	 * path or the direct camera path and read by the dismiss listener.
	 */
	private String mBBDispFlg;
	private String mBLACKBOARD_ID;
	/**
	 * Full path of temp.bbx in the picture work folder, the editable copy of the chosen board's
	 * XML template; empty when no board is chosen.
	 */
	private String mBLACKBOARD_XMLFILE;
	private String mDISP_TYPE;
	/**
	 * Board type spinner index; 0 is the synthetic "なし" entry, so the managed board list is read
	 * at mBoardType - 1.
	 */
	private int mBoardType;
	/**
	 * Board position stored one-based, as spinner index + 1; 0 when no board is chosen.
	 */
	private int mBoardPosition;
	/**
	 * Board scale taken from mListSizeValue (0.7, 1, 1.5 or 2); 0 when no board is chosen.
	 */
	private float mBoardSize;
	private String mBoardColor;
	private String mBoardTextSize;
	/**
	 * Scratch log entries; each log call builds a fresh list before passing it to LogAccess, so
	 * values from earlier calls do not leak into later ones.
	 */
	private LogItem mLogItem;
	private List<LogItem> mLogItemList;
	private Context mContext;
	private SharedPreferences data;
	/**
	 * Capture time from the camera result extra IMAGE_TAKEN_TIME, falling back to the current
	 * time; used to look up GPS fixes and, in CALS mode, as the embedded original date.
	 */
	private long mPictureTime;
	/**
	 * Project number from the launching intent; used as the delivery key under which the selected
	 * radio position is remembered between visits to this screen.
	 */
	private String project_no;
	/**
	 * Row last drawn as checked.
	 */
	private int typePosition;

	/**
	 * コンストラクタ。
	 */
	public PictureAddActivity() {
		super();
	}

	/**
	 * setContentView runs before super.onCreate so the layout exists before the base activity
	 * continues its own setup.
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		setContentView(R.layout.picture_add);
		super.onCreate(pSavedInstanceState);
		mContext = this;
		project_no = (String) getIntent().getStringExtra("project_no");
        // Restores the radio position saved by the camera click under this project's key, so
        // reopening the screen for the same project preselects the last used kind.
        if (getDeliveryData(project_no) != null) {
            mSelectedPosition = (Integer) getDeliveryData(project_no);
        }
	}

	/**
	 * The capture file work.jpg lives in the shared work folder; deleting it here keeps a stale
	 * capture from remaining there after the screen closes.
	 */
	@Override
	protected void onDestroy() {
		// 作業ファイル削除
		File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
		if (workPicfile.exists()) {
			workPicfile.delete();
		}
		super.onDestroy();
	}

	/**
	 * Wires both buttons, finds the radio list and header views, and takes the lists and clicked
	 * SEQ_NO delivered by PictureActivity; these must be loaded before initialize_end builds the
	 * adapter over mDataImageListAdd.
	 */
	@Override
	protected void initialize_begin() {
		//自動送信を有効にする
		mIsAutoSendAvailable = true;
		// Cached once here; every later step, including the worker thread and the dialog, reads
		// these two objects.
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin", "写真追加画面 表示", null, "0", this.mDataInfo, this.mDataSystem);
		((Button)this.findViewById(R.id.PictureAddBtnBack)).setOnClickListener(OnBtnBackClick);
		((Button)this.findViewById(R.id.PictureAddBtnCamera)).setOnClickListener(OnBtnCameraClick);
		mTextViewPicType = (TextView)this.findViewById(R.id.picture_add_kind_selected);
		mListViewPicType = (ListView)this.findViewById(R.id.picture_add_data_list);
		mTextViewPicTypePrefix = this.getText(R.string.picture_add_picture_kind_prefix);
		//写真情報画面から画像Noを受けとる
		mSEQ_NO = (Integer)super.getDeliveryData(PictureActivity.class, "CLICKED_SEQ_NO");
		// The four lists are later modified in place by the camera click and the worker thread and
		// handed back to PictureActivity.
		mDataImageList = (List<DataImage>)super.getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST");
		mDataImageListAdd = (List<DataImage>)super.getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST_ADD");
		mDataImageListAddAll = (List<DataImage>)super.getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST_ADD_ALL");
		mDataImageDispList = (List<DataImage>)super.getDeliveryData(PictureActivity.class, "DATA_IMAGE_DISP_LIST");

	}

	@Override
	protected void initialize_end() {
		// Turns GPS locating on with the event type from the system settings; the indicator view
		// is the text that shows fix state.
		mToUseGpsLocating = true;
		mGpsCheckType = mDataSystem.getGPSCatchEventType();
		mGpsIndicator = (TextView)this.findViewById(R.id.PictureAddTxtViewGpsIndicator);
		// The adapter draws mDataImageListAdd and reads mSelectedPosition in getView, so the check
		// mark follows that field rather than the ListView's own selection.
		RadioListAdapter radioListAdapter = new RadioListAdapter(this);
		mListViewPicType.setAdapter(radioListAdapter);
		//写真情報画面からの遷移時
		if (mSEQ_NO == 0) {
			mListViewPicType.setSelection(0);
		}
		else {
			// No break: when several rows share mSEQ_NO the last one wins the scroll position.
			for (int i=0;i<=mDataImageListAdd.size()-1;i++) {
				DataImage di = mDataImageListAdd.get(i);
				if (di.getSEQ_NO() == mSEQ_NO){
					mListViewPicType.setSelection(i);
				}
			}
		}
		//写真種選択リスト項目クリック時の処理
		mListViewPicType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onItemClick", "写真一覧 選択処理:" + String.valueOf(pPosition) + " 番目を選択", null, "0", mDataInfo, mDataSystem);
				// Redraws only on a real change; notifyDataSetInvalidated makes every visible row
				// run getView again so check marks and the header text follow the new position.
				if (mSelectedPosition != pPosition) {
					mSelectedPosition = pPosition;
					radioListAdapter.notifyDataSetInvalidated();
				}
			}
		});
	}

	/**
	 * Marks the screen as updated so both back paths pass 4 rather than 5 to previousActivity.
	 */
	@Override
	protected void dispDataRefresh() {
		mHasUpdated = true;
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", this.mDataInfo, this.mDataSystem);
	}

	/**
	 * The two menu items reuse the button click handlers through performClick, so menu and button
	 * take the same code path.
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		pMenu.add(0, MENU_ID_RETURN, 0, this.getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ID_CAMERA, 1, this.getString(R.string.picture_add_btn_shoot)).setIcon(android.R.drawable.ic_menu_camera);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		return true;
	}

	/**
	 * Unknown menu ids fall through to the base class so its own items keep working.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result;
		switch (pItem.getItemId()) {
			case MENU_ID_RETURN:
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", this.mDataInfo, this.mDataSystem);
				((Button)this.findViewById(R.id.PictureAddBtnBack)).performClick();
				result = true;
				break;
			case MENU_ID_CAMERA:
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 撮影ボタン 押下", null, "0", this.mDataInfo, this.mDataSystem);
				((Button)this.findViewById(R.id.PictureAddBtnCamera)).performClick();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(pItem);
				break;
		}
		return result;
	}

	/**
	 * The device back key is routed through the back button's handler, which returns to the
	 * picture list.
	 */
	@Override
	protected void onPreviosKeyPush() {
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下", null, "0", this.mDataInfo, this.mDataSystem);
		((Button)this.findViewById(R.id.PictureAddBtnBack)).performClick();
	}

	/**
	 * Only REQUEST_ID_CAMERA results are handled; the camera button, disabled at click time, is
	 * enabled again here for both success and cancel.
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (REQUEST_ID_CAMERA == pRequestCode) {
			//終了時の戻り
			((Button)this.findViewById(R.id.PictureAddBtnCamera)).setEnabled(true);
			// System data is read again after the camera returns, before its work path is used to
			// find the capture.
			mDataSystem = this.getDataSystem();
			mBeginLocating = false;
			// A capture counts only when the result is OK and an intent came back; everything else
			// takes the cancel path below.
			if (pResultCode == RESULT_OK && pData != null) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "写真撮影 成功", null, "0", this.mDataInfo, this.mDataSystem);
				//撮影時刻を取り出す。
				mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());

				// 画像ファイル存在チェック
				File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
				// OK result but no work.jpg: a toast is shown and the dialog-edited record is
				// dropped so a later shot does not pick it up. The early return skips re-enabling
				// auto send and startReceiver further down.
				if (!workPicfile.exists()) {
					// 存在しない場合は終了
					Toast.makeText(this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
					releaseDeliveryData("CALS_DATA_IMAGE");
					return;
				}

				//撮影された画像ファイルの加工処理を行う
				processCameraPictureWithThread();
			}
			else {
				//キャンセル
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
										  "onActivityResult", "写真撮影 失敗(キャンセル)", 
										  null, "0", this.mDataInfo, this.mDataSystem);
				
				//黒板の作業ファイルを残さない
				String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
				// The cancel path removes the blackboard work image, its original and the temp.bbx
				// copy so the next shot starts without them.
				String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
				String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
			    File bbFile = new File(strBBWorkFile);
			    if (bbFile.exists()) {
			    	bbFile.delete();
			    }
			    File bbFile1 = new File(strBBTempFile);
			    if (bbFile1.exists()) {
			    	bbFile1.delete();
			    }
			    File bbFile2 = new File(strBBWorkOrgFile);
			    if (bbFile2.exists()) {
			    	bbFile2.delete();
			    }			    

		        // Drops the record stored by the blackboard dialog; processCameraPicture_CALS
		        // falls back to cloning the selected kind when it is absent.
		        releaseDeliveryData("CALS_DATA_IMAGE");
			}
			//自動送信を有効にする
			mIsAutoSendAvailable = true;
			// Reached on success and cancel; on success this runs while the worker thread is still
			// processing.
			super.startReceiver();
		}
	}
	
	/**
	 * 撮影した写真に対する加工処理を、作業スレッドで実行する。<br>
	 */
	private void processCameraPictureWithThread() {
		// The dialog cannot be cancelled, which keeps the user on this screen until the handler
		// dismisses it through the RETURN or CLEANUP message.
		this.mProgressDlg = ProgressDialog.show(this, "", this.getText(R.string.message_processing), true, false);
		this.mProgressDlg.setCancelable(false);
		//作業スレッドの開始。
		Thread newThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Failures before the GPS step count as processing errors.
				mGpsInfoGotten = true;
				// Records whether this run created the project folder, so the catch block deletes
				// only a folder it made.
				boolean datafolderInited = false;
				try {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始", null, "0", mDataInfo, mDataSystem);
					//1.データフォルダーの存在チェック。
					DataEdit de = new DataEdit();
					// An empty DATA_PATH means the project's first shot: the folder is created,
					// its path handed to InfoActivity and the shared ComCrypt rebuilt from the
					// project's share key.
					if ("".equals(mDataInfo.getDATA_PATH())) {
						//案件初撮影時
						de.makeBukkenDir(mDataSystem, mDataInfo, mContext);
						setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
						PictureActivity.mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
						datafolderInited = true;
					}
					//2.写真出力フォルダーの存在チェック。
					File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH());
					// mkdir creates one level only, so DATA_PATH must already exist here.
					if (!dirout.exists()) {
						dirout.mkdir();
					}
					String calsFlg = "";
					if (mDataSystem.getCalsModeFlg()) {
						calsFlg = "Calsモード:有効 ";
					}
					else {
						calsFlg = "Calsモード:無効 ";
					}
					String preEditFlg = "";
					if (mDataSystem.getPreEditModeFlg()) {
						preEditFlg = "撮影前黒板編集モード:有効";
					}
					else {
						preEditFlg = "撮影前黒板編集モード:無効";
					}
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", calsFlg + preEditFlg, null, "0", mDataInfo, mDataSystem);
	        		
	        		// CALS mode or pre-edit mode each take the CALS path; both branches then do
	        		// the same list update, renumbering and database writes.
	        		if (mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg()) {
	        			//CALSの場合  
	        			DataImage di = processCameraPicture_CALS(mPictureTime);
	        			//写真一覧画面で使用するデータに追加
						if (mDISP_TYPE.equals("1")) {
							//枝写真の場合
							mDataImageList.add(di);
						}
						else if (mDISP_TYPE.equals("2")){
							//親写真の場合
							mMaxGrpIdx = mMaxGrpIdx + 1;
							// DISP_TYPE "1" appends the new row at the end; "2" inserts it after
							// the group's last row. Example: the click found the last row of SEQ 7
							// at index 4, so mMaxGrpIdx becomes 5 and the row goes there. Other
							// types add no row but are still written to the database.
							mDataImageList.add(mMaxGrpIdx, di);
						}
	
						//DISP_ORDER順に表示順を更新する
						for (int i=0;i<=mDataImageList.size()-1;i++) {
							DataImage diw = mDataImageList.get(i);
			            	//DISP_ORDERを更新。
			            	int iSTATUS = diw.getSTATUS();
			            	String strOldDispOrder = diw.getDISP_ORDER();
			            	int iOldDispOrder;
			            	// An empty DISP_ORDER counts as 0, so it is always rewritten; any
			            	// other non-numeric text makes parseInt throw into the catch block.
			            	if (strOldDispOrder.equals("")) {
			            		iOldDispOrder = 0;
			            	}
			            	else {
			            		iOldDispOrder = Integer.parseInt(strOldDispOrder);
			            	}
			            	int iNewDispOrder = i + 1;
			            	//順番に違いがある場合のみ更新する
			            	if (iNewDispOrder != iOldDispOrder) {
				            	diw.setDISP_ORDER(String.valueOf(iNewDispOrder));
				            	//送信済の場合状態を更新する
				            	if (2 == (Integer)iSTATUS) {
				            		diw.setSTATUS(5);
				            	}
				            	mDataImageList.set(i, diw);
			            	}
		            	}

	        			//ＤＢに追加
						de.updateImageOneData(mDataSystem, mDataInfo, di);
						// The new record is written on its own, then the whole renumbered list is
						// written with the flag true.
						de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

	        		}
	        		else {
	        			// Normal mode: settings come from the project and the selected kind rather
	        			// than a dialog-edited record.
	        			DataImage di = processCameraPicture(mPictureTime);
						//写真一覧画面で使用するデータに追加
						if (mDISP_TYPE.equals("1")) {
							//枝写真の場合
							mDataImageList.add(di);
						}
						else if (mDISP_TYPE.equals("2")){
							//親写真の場合
							mMaxGrpIdx = mMaxGrpIdx + 1;
							mDataImageList.add(mMaxGrpIdx, di);
						}

						//DISP_ORDER順に表示順を更新する
						for (int i=0;i<=mDataImageList.size()-1;i++) {
							DataImage diw = mDataImageList.get(i);
			            	//DISP_ORDERを更新。
			            	int iSTATUS = diw.getSTATUS();
			            	String strOldDispOrder = diw.getDISP_ORDER();
			            	int iOldDispOrder;
			            	if (strOldDispOrder.equals("")) {
			            		iOldDispOrder = 0;
			            	}
			            	else {
			            		iOldDispOrder = Integer.parseInt(strOldDispOrder);
			            	}
			            	int iNewDispOrder = i + 1;
			            	//順番に違いがある場合のみ更新する
			            	if (iNewDispOrder != iOldDispOrder) {
				            	diw.setDISP_ORDER(String.valueOf(iNewDispOrder));
				            	//送信済の場合状態を更新する
				            	if (2 == (Integer)iSTATUS) {
				            		diw.setSTATUS(5);
				            	}
				            	mDataImageList.set(i, diw);
			            	}
		            	}
	        			//ＤＢに追加 
		            	de.updateImageOneData(mDataSystem, mDataInfo, di);
	                	de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);
	        		}
					//撮影セットファイルがなければコピーする
					copyImageSetFile();
					// Set before the RETURN message; the handler then clicks the back button,
					// whose handler passes 4 to previousActivity because this flag is true.
					mHasUpdated = true;
					//画面遷移処理を実行する
					progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RETURN);
					//終了。
				}
				catch (Exception e) {
					// Any exception from the steps above lands here, including the GPS-required
					// exception and a failed CALS embedding.
					e.printStackTrace();
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);

					//エラーが発生した場合は、データフォルダー及びデータ化されたファイルを削除する。
					if (datafolderInited) {
						// Removes the whole project folder only when this run created it, and
						// clears path and share key so the next attempt recreates them.
						FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
						mDataInfo.setDATA_PATH("");
						mDataInfo.setSHARE_KEY("");
					}
					// Also drops the dialog-edited record on failure, so a retry does not reuse
					// it.
					releaseDeliveryData("CALS_DATA_IMAGE");
					//エラーを発生する。
					progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_FAILED);
				}
				finally {
					//ダイアログのクローズ、作業用ファイルの削除を行う。
					progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CLEANUP);

					// 作業ファイル削除
					StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
					workFilePath.append("work.jpg");
					File workPicfile = new File(workFilePath.toString());
					if (workPicfile.exists()) {
						workPicfile.delete();
					}

					//作業データが残らないようにする
					String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
					// The blackboard work files are removed on success and failure alike, matching
					// the cancel path in onActivityResult.
					String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
					String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
				    File bbFile = new File(strBBWorkFile);
				    if (bbFile.exists()) {
				    	bbFile.delete();
				    }
				    File bbFile1 = new File(strBBTempFile);
				    if (bbFile1.exists()) {
				    	bbFile1.delete();
				    }
				    File bbFile2 = new File(strBBWorkOrgFile);
				    if (bbFile2.exists()) {
				    	bbFile2.delete();
				    }	    
				    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了", null, "0", mDataInfo, mDataSystem);
				}
			}
		});	
		// The thread is not joined; the screen stays responsive and learns the outcome only
		// through progressbarHandler messages.
		newThread.start();
	}
	
	/**
	 * 画面遷移処理及びエラー発生処理のための、ユーザーインターフェース上の処理を実行する。<br>
	 */
	Handler progressbarHandler = new Handler() {
		// Created with the no-argument Handler constructor while the activity is built, so
		// messages from the worker thread are handled on that thread's looper, where views can be
		// touched.
		@Override
		public void handleMessage(Message pMsg)
		{
			switch(pMsg.what) {
				case HANDLER_MESSAGE_TYPE_RETURN:
					// Success path: dismisses the progress dialog and clicks the back button,
					// which returns to PictureActivity.
					if (mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}
					
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "画面遷移:写真一覧画面", null, "0", mDataInfo, mDataSystem);
					((Button)PictureAddActivity.this.findViewById(R.id.PictureAddBtnBack)).performClick();
					break;
				case HANDLER_MESSAGE_TYPE_FAILED:
					// mGpsInfoGotten is false only when the failure happened between the start and
					// end of the GPS step in the processing methods, so the GPS toast is shown;
					// otherwise the generic processing error toast.
					if (!mGpsInfoGotten) {
						Toast.makeText(PictureAddActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(PictureAddActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case HANDLER_MESSAGE_TYPE_CLEANUP:
					// Sent last by the worker's finally block; the dialog may already be closed by
					// RETURN.
					if (mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}
					break;
			}
		}
	};
	
	/**
	 * 端末フォルダー配下の画像ＵＰＬＯＡＤ時の設定ファイルコピー処理を実行する。<br>
	 */
	private void copyImageSetFile() {
		// Target is DATA_PATH + JIMAGESETFILE; the source name is IMAGESETPATH + file prefix +
		// IMAGESET_USERID + IMAGESET_ID + file suffix. The copy happens only when the target is
		// missing, and a copy failure is logged but not rethrown, so the picture save still
		// succeeds.
		StringBuilder fileJImageSetPath = new StringBuilder(mDataInfo.getDATA_PATH());
		fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());
		if (!fileJImageSet.exists()) {
			StringBuilder sbSettingFilePath = new StringBuilder(mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
			try {
                FileAccess.copyFile(new File(sbSettingFilePath.toString()), fileJImageSet);
			} catch (Exception e) {
				e.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "copyImageSetFile", "撮影セットコピー エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
			}
		}
	}

	/**
	 * 写真に対するコピー処理を実行する。<br>
	 * @param pPicureTime 写真の撮影時刻
	 * @return 写真ファイルの表示に必要な情報を含むDataImage。
	 * @throws Exception
	 */
	private DataImage processCameraPicture(long pPicureTime) throws Exception {
		//写真の情報を取り出して、セットする。
		DataImage dataImageClone = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
		//画像名
		if (mDISP_TYPE.equals("1")){
			//枝写真の場合
			dataImageClone.setSEQ_NO(mMaxSeqNo);
			// Branch picture: gets the new SEQ computed by the camera click and group number 1.
			// Other DISP_TYPE values keep the clone's own numbers.
			dataImageClone.setGROUP_NO(1);
		}
		else if (mDISP_TYPE.equals("2")){
			//親写真の場合
	    	mMaxGrpNo ++;
			// Parent picture: keeps the clicked SEQ_NO and takes the next group number from
			// mMaxGrpNo, incremented just above.
			dataImageClone.setSEQ_NO(mMaxSeqNo);
			dataImageClone.setGROUP_NO(mMaxGrpNo);
		}
		//画像ターゲットパス
		StringBuilder imageSdPath_Filename = new StringBuilder();
		// Base path for every output file: DATA_PATH + IMAGEPATH + separator +
		// PROJECT_NO_SEQ_GROUP_GSEQ. Example: project P1, SEQ 12, group 3, GSEQ 1 gives P1_12_3_1,
		// to which .jpg.org, .jpg, .bbx, .md5 and .jpg.crp are appended below.
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		//画像名
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());
		//連番に対応する
		if (dataImageClone.getGROUP_NO() != 1 && !mDataSystem.getNotAddNumberFlg()) {
			// Names get the group number through formatImageName unless the group is 1 or the
			// no-numbering setting is on.
			dataImageClone.setGROUP_NM(DataEdit.formatImageName(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		// 作業ファイル
		File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
		// Cleared just before the GPS lookup and set again after it, so an exception in between is
		// reported as a GPS failure by the handler.
		mGpsInfoGotten = false;
		// Looks up a fix for the capture time. Without one, GPS_KBN "1" aborts the save; otherwise
		// coordinates are blanked, satellites set to 0 and the current time is stored as LOADDATE.
		if (!mGpsLocations.getLocationInfo(pPicureTime)) {
			if ("1".equals(dataImageClone.getGPS_KBN())) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				throw new Exception("GPS情報の取得が失敗しました!");
			}
			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else {
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}
		// Status 0 marks a kind never shot: its GPS add flag comes from the settings and its
		// blackboard settings from the project. A project position of 0 becomes 6 and a size of 0
		// becomes 1.0.
		if (dataImageClone.getSTATUS() == 0) {
			if (mDataSystem.getPictureAddGPSFlg()) {
				dataImageClone.setGPS_ADD_FLG("1");
			}
			else {
				dataImageClone.setGPS_ADD_FLG("0");
			}
			
			//黒板情報をコピー
			dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
			dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
			dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
			dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
			dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
			dataImageClone.setBLACKBOARD_XMLFILE("");
			if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
				dataImageClone.setBLACKBOARD_POSITION(6);
			}
			if (mDataInfo.getBLACKBOARD_SIZE() == 0) {
				dataImageClone.setBLACKBOARD_SIZE((float)1);
			}
		}
		// Past the GPS step, so a later failure is reported as a processing error.
		mGpsInfoGotten = true;
		//原本ファイルへのコピー。
		String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		// The untouched capture is backed up as .jpg.org before the display file is built from the
		// same work file.
		PictureActivity.backupOrigFile(workPicfile.getPath(), destOrigFilePath);
		//表示用ファイルへのコピー。
		//縦横判断の下準備を行う。
		//表示用ファイルパス
		String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
		// Display files are rotated 90 degrees when the default orientation setting is on,
		// otherwise left as shot.
		int rotateDegrees = 0;
		if (mDataSystem.getPictureDefaultOrientationFlg()) {
			rotateDegrees = 90;
		}
		//写真へ黒板を書き込む
        String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";
        boolean bAddGPSFlg = false;
        // GPS_ADD_FLG is compared with equals, so it must not be null here; for status-0 rows it
        // was just set from the settings.
        if (dataImageClone.getGPS_ADD_FLG().equals("1")) {
            bAddGPSFlg = true;
		}
        // Only the XML file name, not its folder, is stored on the record when the kind shows a
        // blackboard.
        if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
        	//黒板ＸＭＬ名を保存
        	File xmlFile = new File(destBBXmlFilePath);
        	dataImageClone.setBLACKBOARD_XMLFILE(xmlFile.getName());
        }
		// Builds the display .jpg from work.jpg with GPS text, rotation and blackboard, and writes
		// the board XML to destBBXmlFilePath.
		PictureActivity.makeDisplayFile2(workPicfile.getPath(), destDispFilePath, dataImageClone.getGpsInfoString(), rotateDegrees, bAddGPSFlg, mDataSystem, mDataInfo, dataImageClone, destBBXmlFilePath, getBaseContext(), true);
		//GPS付加処理
		if (bAddGPSFlg) {
			dataImageClone.setGPS_ADD_FLG("1");
		}
		else {
			dataImageClone.setGPS_ADD_FLG("0");
		}
		//各種データセット
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
		//送信待機状態にする
		dataImageClone.setSTATUS(1);
		//Md5のファイルへの出力。
		String hashValue = PictureActivity.makeMd5File(imageSdPath_Filename.toString() + ".md5", destDispFilePath);
		// The record is marked as waiting to send (status 1); the MD5 is taken from the display
		// file and stored as HASHCODE.
		dataImageClone.setHASHCODE(hashValue);
		//暗号化のファイルへの出力。
		String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		// The encrypted .jpg.crp send file is produced from the same display file after hashing.
		PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
		return dataImageClone;
	}
	
	/**
	 * CALSモードまたは撮影前黒板編集モードでの写真に対するコピー処理を実行する。<br>
	 */
	private DataImage processCameraPicture_CALS(long pPicureTime) throws Exception {
		//黒板編集ダイアログで設定された写真の情報を取り出す。
		DataImage dataImageClone = (DataImage)getDeliveryData("CALS_DATA_IMAGE");
		
		// Prefers the record the blackboard dialog stored; when no dialog ran or it was cancelled
		// the key is empty and the selected kind is cloned instead.
		if (dataImageClone == null) {
			//写真の情報を取り出して、セットする。
			dataImageClone = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
		}
		
		// CALS_FLG is set only in CALS mode; pre-edit mode alone leaves the clone's value.
		if (mDataSystem.getCalsModeFlg()) {
    		//Cals対応
    		dataImageClone.setCALS_FLG("1");
		}
	
		//画像名
		if (mDISP_TYPE.equals("1")){	
			//枝写真の場合
			dataImageClone.setSEQ_NO(mMaxSeqNo);
			// Same numbering as processCameraPicture: branch pictures take the new SEQ with group
			// 1.
			dataImageClone.setGROUP_NO(1);
		}
		else if (mDISP_TYPE.equals("2")){	
			//親写真の場合
			mMaxGrpNo ++;
			// Parent pictures keep the clicked SEQ with the incremented group number.
			dataImageClone.setSEQ_NO(mMaxSeqNo);	
			dataImageClone.setGROUP_NO(mMaxGrpNo);
		}
		//画像ターゲットパス
		StringBuilder imageSdPath_Filename = new StringBuilder();
		// Same naming scheme as processCameraPicture, DATA_PATH + IMAGEPATH +
		// PROJECT_NO_SEQ_GROUP_GSEQ, so files from either path sit side by side.
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		//画像名
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());
		//連番に対応する	
		if (dataImageClone.getGROUP_NO() != 1 && !mDataSystem.getNotAddNumberFlg()) {  
			//枝選択時かつ連番追加設定がOFFの場合
			dataImageClone.setGROUP_NM(DataEdit.formatImageName(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		// 作業ファイル
		File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
		// Same GPS handling as processCameraPicture, including the GPS-required abort that the
		// handler reports with the GPS toast.
		mGpsInfoGotten = false;
		if (!mGpsLocations.getLocationInfo(pPicureTime)) {
			if ("1".equals(dataImageClone.getGPS_KBN())) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPicture_CALS", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				throw new Exception("GPS情報の取得が失敗しました!");
			}
			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else {
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}
		
		// The settings' GPS add flag is applied only in pre-edit mode without CALS; in CALS mode
		// the record keeps its own value until it is forced to "0" below.
		if (!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()) {
			if (mDataSystem.getPictureAddGPSFlg()) {
				dataImageClone.setGPS_ADD_FLG("1");
			}
			else {
				dataImageClone.setGPS_ADD_FLG("0");
			}
		}
		
		mGpsInfoGotten = true;
		//原本ファイルへのコピー。
		String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		PictureActivity.backupOrigFile(workPicfile.getPath(), destOrigFilePath);
		//表示用ファイルへのコピー。
		//表示用ファイルパス
		String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
		// This path never rotates, whatever the default orientation setting.
		int rotateDegrees = 0;
		
		String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";
		boolean bAddGPSFlg = false;
		
		// In CALS mode bAddGPSFlg stays false, so no GPS text is drawn and GPS_ADD_FLG ends as
		// "0".
		if (!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()) {			
			if (dataImageClone.getGPS_ADD_FLG().equals("1")) {
				bAddGPSFlg = true;
			}
		}
		//Cals時も黒板情報付加対応
		if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
        	//黒板ＸＭＬ名を保存
        	File xmlFile = new File(destBBXmlFilePath);
        	// Stores just the .bbx file name when the record shows a blackboard, also in CALS
        	// mode.
        	dataImageClone.setBLACKBOARD_XMLFILE(xmlFile.getName());
        }
		// CALS variant of the display builder, given the same paths and the dialog-edited record.
		PictureActivity.makeDisplayFile2_CALS(workPicfile.getPath(), destDispFilePath, dataImageClone.getGpsInfoString(), rotateDegrees, bAddGPSFlg, mDataSystem, mDataInfo, dataImageClone, destBBXmlFilePath, getBaseContext(), true);

		//GPS付加処理（写真確認画面で使用）
		if (bAddGPSFlg) {
			// GPS_ADD_FLG is normalised to "1" or "0" from the local flag for later display.
			dataImageClone.setGPS_ADD_FLG("1");
		}
		else {
			dataImageClone.setGPS_ADD_FLG("0");
		}		

		
		//各種データセット
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
		//送信待機状態にする
		dataImageClone.setSTATUS(1);
		//改竄防止情報の埋め込み
		
		Date d = new Date(pPicureTime);
		// EXIF-style date text, year:month:day hour:minute:second, built from the capture time
		// rather than the processing time.
		SimpleDateFormat df= new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);
		// In CALS mode the display file gets tamper-proof data: device model, app name with
		// version, image name and original date. A nonzero return throws, sending the worker to
		// its failure path; this happens before hashing so the MD5 covers the embedded data.
		if (mDataSystem.getCalsModeFlg()) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 開始", null, "0", mDataInfo, mDataSystem);

			int ret = PictureActivity.preventFalsification(destDispFilePath
					, mDataSystem.getModel(), this.getString(R.string.app_nameEXIF) + " Ver." + mDataSystem.getAssemblyVersion()
					, dataImageClone.getIMAGE_NM(), originalDate);
			if (ret != 0){
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPicture_CALS", "改竄防止情報の埋め込みに失敗しました 戻り値:" + String.valueOf(ret), null, "1", mDataInfo, mDataSystem);
				throw new Exception();
			}
			else {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 成功", null, "0", mDataInfo, mDataSystem);
			}
		}
		//Md5のファイルへの出力。
		String destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
		// MD5 of the final display file, written to .md5 and kept as HASHCODE.
		String hashValue = PictureActivity.makeMd5File(destMd5FilePath, destDispFilePath);
		dataImageClone.setHASHCODE(hashValue);
		
		//暗号化のファイルへの出力。
		String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		// Encrypted send copy made last, from the display file as finally written.
		PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
		
        // Reached only on success. If an exception is thrown, the worker thread's failure handling
        // clears the delivered record.
        releaseDeliveryData("CALS_DATA_IMAGE");

		// The caller adds this record to mDataImageList and writes it to the database.
		return dataImageClone;
	}
	
	/**
	 * 撮影前の黒板情報入力ダイアログ。<br>
	 */
    public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

        /**
         * OK and Cancel are matched by reference in onClick.
         */
        private Button mBtnOk;
        private Button mBtnCancel;
        /**
         * True while onCreate fills the spinners, so the type spinner's listener ignores
         * selections made by setup.
         */
        private boolean bInitFlg;
    	private Spinner mSpinnerType;
    	private Spinner mSpinnerPosition;
    	private Spinner mSpinnerSize;
    	private Spinner mSpinnerBBColor;
    	private Spinner mSpinnerTextSize;
    	/**
    	 * Labels and values are parallel lists: index i of the label list pairs with index i of
    	 * the value list, which is what OK reads.
    	 */
    	ArrayList<String> mListSize;
    	ArrayList<Float> mListSizeValue;
    	ArrayList<String> mListBBColor;
    	ArrayList<String> mListBBColorValue;
    	ArrayList<String> mListTextSize;
    	ArrayList<String> mListTextSizeValue;
    	/**
    	 * Not assigned in the shown code; the edited XML is kept in mBBXml instead.
    	 */
    	DataBlackBoardXml mRetXmlData;
        /**
         * True when any managed board has a white or black image, which adds two color choices.
         */
        private boolean mBBColor = false;

        /**
         * Built with the activity context; show() runs onCreate, and the dismiss listener set by
         * the camera click acts on the result.
         */
        public CustomBlackBoardEditDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
             // The window feature is requested before setContentView, as Android requires.
             super.onCreate(savedInstanceState);
             requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);
             bInitFlg = true;
             // Cleared on every opening so a cancel or back press leaves the camera closed.
             mOkFlg = false;
             LinearLayout dialogLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.picture_disp_blackboard_input_dlg, null);
             this.setContentView(dialogLayout);
             // Forces landscape while the dialog is open; the dismiss listener restores portrait.
             PictureAddActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             mBtnOk = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
             mBtnOk.setOnClickListener(this);
             mBtnCancel = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
             mBtnCancel.setOnClickListener(this);
             
             mSpinnerType = (Spinner)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
             // Entry 0 is a synthetic "なし" board with ID "0", so spinner index i + 1 maps to
             // managed board i.
             BlackBoardTypeAdapter adapter = new BlackBoardTypeAdapter(mContext);

             ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();
             DataBlackBoardManage bbmWork = new DataBlackBoardManage();
             bbmWork.setBLACKBOARD_ID("0");
             bbmWork.setBLACKBOARD_IMG_G("");
             bbmWork.setBLACKBOARD_IMG_W("");
             bbmWork.setBLACKBOARD_IMG_B("");
             bbmWork.setBLACKBOARD_NM("なし");
             bbmWork.setBLACKBOARD_XML("");
             wBlackBoardManage.add(bbmWork);
             //黒板カラー有無初期化
             mBBColor = false;
             // Copies each managed board with image names prefixed by BLACKBOARDPATH; empty white
             // or black image names stay empty.
             for (int i=0;i < mDataSystem.getListBlackBoardManage().size();i++) {
            	 bbmWork = new DataBlackBoardManage();
            	 bbmWork.setBLACKBOARD_ID(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
            	 bbmWork.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
            	 if (mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")) {
            		 bbmWork.setBLACKBOARD_IMG_W("");
            	 }
            	 else {
            		 bbmWork.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
            		 //黒板カラー有無設定
            		 mBBColor = true;
            	 }
            	 if (mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals("")) {
            		 bbmWork.setBLACKBOARD_IMG_B("");
            	 }
            	 else {
            		 bbmWork.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
            		 //黒板カラー有無設定
            		 mBBColor = true;
            	 }
            	 bbmWork.setBLACKBOARD_NM(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
            	 bbmWork.setBLACKBOARD_XML(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());
            	 wBlackBoardManage.add(bbmWork);

             }
             adapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
             adapter.setData(wBlackBoardManage);
             // Non-focusable marks the first selection event after setup as one to skip; the
             // listener makes the spinner focusable when it sees it.
             mSpinnerType.setFocusable(false);
             mSpinnerType.setAdapter(adapter);
             mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 			@Override
		 			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		 				//選択処理
		 				if (!bInitFlg) {
		 	               Spinner spinner = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
		 				   if (!spinner.isFocusable()) {
		 					   //初回の選択イベントは無視する
		 					   spinner.setFocusable(true);
		 				   }
		 				   else {
		 					  LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onItemSelected", "黒板情報入力ダイアログ 黒板タイプ変更", null, "0", mDataInfo, mDataSystem);
		 					  dispBlackBoardEditData(position);
		 				   }
		 				}
		 			}
		 			@Override
		 			public void onNothingSelected(AdapterView<?> parent) {
		 				//何もしない
		 				
		 			}
             });
        	 // Position spinner uses its own adapter; OK stores the chosen index + 1.
        	 mSpinnerPosition = (Spinner)this.findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
             BlackBoardPositionAdapter adapterPosition = new BlackBoardPositionAdapter(mContext);
             mSpinnerPosition.setAdapter(adapterPosition);
             
             //黒板サイズ設定
        	 mListSize = new ArrayList<String>();
        	 mListSize.clear();
        	 mListSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_size_1));
        	 mListSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_size_2));
        	 mListSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_size_3));
        	 mListSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_size_4));

        	 mListSizeValue = new ArrayList<Float>();
        	 mListSizeValue.clear();
        	 mListSizeValue.add((float)0.7);
        	 mListSizeValue.add((float)1);
        	 mListSizeValue.add((float)1.5);
        	 mListSizeValue.add((float)2);

        	 mSpinnerSize = (Spinner)this.findViewById(R.id.PictureDispBlackBoardInputBoardSize);
             ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(
            		 mContext,android.R.layout.simple_spinner_item,mListSize );
             adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             mSpinnerSize.setAdapter(adapterSize);
             
             //黒板カラー設定
        	 mListBBColor = new ArrayList<String>();
        	 mListBBColor.clear();
        	 mListBBColor.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
        	 if (mBBColor) {
        		 mListBBColor.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
        		 mListBBColor.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
        	 }
        	 mListBBColorValue = new ArrayList<String>();
        	 mListBBColorValue.clear();
        	 mListBBColorValue.add("0");
        	 if (mBBColor) {
        		 mListBBColorValue.add("1");
        		 mListBBColorValue.add("2");
        	 }
        	 mSpinnerBBColor = (Spinner)this.findViewById(R.id.PictureDispBlackBoardInputBoardColor);
             ArrayAdapter<String> adapterBBColor = new ArrayAdapter<String>(
            		 mContext,android.R.layout.simple_spinner_item,mListBBColor );
             adapterBBColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             mSpinnerBBColor.setAdapter(adapterBBColor);

             //文字表示サイズ設定
        	 mListTextSize = new ArrayList<String>();
        	 mListTextSize.clear();
        	 mListTextSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_textsize_1));
        	 mListTextSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_textsize_2));
        	 mListTextSize.add(PictureAddActivity.this.getString(R.string.blackboard_disp_blackboard_input_textsize_3));

        	 mListTextSizeValue = new ArrayList<String>();
        	 mListTextSizeValue.clear();
        	 mListTextSizeValue.add("0");
        	 mListTextSizeValue.add("1");
        	 mListTextSizeValue.add("2");

        	 mSpinnerTextSize = (Spinner)this.findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
             ArrayAdapter<String> adapterTextSize = new ArrayAdapter<String>(
            		 mContext,android.R.layout.simple_spinner_item,mListTextSize );
             adapterTextSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             mSpinnerTextSize.setAdapter(adapterTextSize);
             
             // Spinner index of the project's board; stays 0, the none entry, when no managed
             // board has the project's ID.
             int iPosition = 0;
             //現在選択されている黒板情報を画面に展開する
             if (mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")) {
            	 //ログ出力
            	 mLogItemList = new ArrayList<LogItem>();
            	//黒板情報がある場合
            	 for (int i=0;i < mDataSystem.getListBlackBoardManage().size();i++) {
            		 DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(i);
		       		// No break, so if several managed boards share the ID the last one is
		       		// selected.
		       		if (mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())) {
		    			mSpinnerType.setSelection(i + 1);
		    			//現在選択されている黒板のインデックス保持
		    			iPosition = i + 1;
		    		}
            	 }
	        	 //ログ出力
	        	 mLogItem = new LogItem("黒板タイプ");
	        	 mLogItem.setItemVal(String.valueOf(iPosition));
	        	 mLogItemList.add(mLogItem);
            	 //黒板表示位置
            	 mLogItem = new LogItem("表示位置");
            	 // Stored positions are one-based. Example: stored 3 selects index 2; a stored 0
            	 // selects index 6.
            	 if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
            		mSpinnerPosition.setSelection(6);
            		//ログ出力
            		mLogItem.setItemVal(String.valueOf(6));
            	 }
            	 else {
            		mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1); 
            		//ログ出力
            		mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
            	 }
            	 mLogItemList.add(mLogItem);
                 mLogItem = new LogItem("表示サイズ"); 
            	 // Defaults to index 1, value 1.0, unless a listed value equals the project's size
            	 // exactly.
            	 mSpinnerSize.setSelection(1);  
            	 for (int i=0;i< mListSizeValue.size(); i++) {
            		 float fWork = mListSizeValue.get(i);
            		 if (fWork == mDataInfo.getBLACKBOARD_SIZE()) {
            			 mSpinnerSize.setSelection(i);
                		//ログ出力
                		mLogItem.setItemVal(String.valueOf(i));
            			 break;
            		 }
            	 }
            	 mLogItemList.add(mLogItem);
            	 //黒板カラーが選択できる場合のみ
            	 mSpinnerBBColor.setSelection(0); 
            	//ログ出力
            	 mLogItem = new LogItem("黒板カラー");
        		mLogItem.setItemVal(String.valueOf(0));
                 // Color is matched only when colored boards exist; otherwise index 0, value "0",
                 // stays selected.
                 if (mBBColor) {
	            	 for (int i=0;i< mListBBColorValue.size(); i++) {
	            		 String strWork = (String)mListBBColorValue.get(i);
	            		 if (strWork.equals(mDataInfo.getBLACKBOARD_COLOR())) {
	            			 mSpinnerBBColor.setSelection(i);
	            			//ログ出力
		            		mLogItem.setItemVal(String.valueOf(i));
	            			 break;
	            		 }
	            	 }
                 }
            	 //文字表示サイズ
            	 mLogItemList.add(mLogItem);
            	 // Text size defaults to index 0 unless a value matches the project's setting.
            	 mSpinnerTextSize.setSelection(0); 
             	 mLogItem = new LogItem("文字サイズ");
         		 mLogItem.setItemVal(String.valueOf(0));
	             for (int i=0;i< mListTextSizeValue.size(); i++) {
	            	 String strWorkTextSize = (String)mListTextSizeValue.get(i);
	            	 if (strWorkTextSize.equals(mDataInfo.getBLACKBOARD_TEXTSIZE())) {
	            		 mSpinnerTextSize.setSelection(i);
                		//ログ出力
                		mLogItem.setItemVal(String.valueOf(i));
	            		 break;
	            	 }
            	 }

            	 mLogItemList.add(mLogItem);
            	//ログ出力             	
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 黒板初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
        		
            	 // Builds the input rows for the preselected board, filled with default values.
            	 dispBlackBoardEditData(iPosition);
             }
             // From here on, type spinner changes rebuild the input rows.
             bInitFlg = false;
             LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
        }

        @Override
        public void onClick(View pView) {
        	// Cancel only dismisses; mOkFlg stays false, so the dismiss listener enables the
        	// camera button again and opens no camera.
        	if (pView == mBtnCancel) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
        		this.dismiss();
        	} else if (pView == mBtnOk) {
        		//入力チェックを実施する
        		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 確定ボタン 押下", null, "0", mDataInfo, mDataSystem);
        		if (itemCheck()) {
        			mOkFlg = true;
        			// The clone of the selected kind collects the dialog's settings and is stored
        			// as CALS_DATA_IMAGE for processCameraPicture_CALS.
        			DataImage dataimageC = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
        			int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
        			int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
        			int selectIdxBoardSize = mSpinnerSize.getSelectedItemPosition();
        			int selectIdxBoardColor = mSpinnerBBColor.getSelectedItemPosition();
        			int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();
        			//選択なし以外が選択された場合
        			if (selectIdxBoardType != 0) {
        				mBoardType = selectIdxBoardType;
        				mBoardPosition = selectIdxBoardPosition + 1;
        				mBoardSize = mListSizeValue.get(selectIdxBoardSize);
        				mBoardColor = mListBBColorValue.get(selectIdxBoardColor); 
        				mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);
        				// Spinner index minus one because of the synthetic none entry. Example:
        				// spinner index 2 reads managed board 1.
        				DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(mBoardType - 1 );
        				mBBDispFlg = "1";
        		        mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();
                   	 	//ログ出力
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
	          			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板設定値:", mLogItemList, "0", mDataInfo, mDataSystem);
        				 //作業用ＸＭＬファイルを作成
            		     StringBuilder bbXmlPath_Filename = new StringBuilder();
            		     // The board's XML template is copied to temp.bbx in the work folder, and
            		     // that copy is what gets edited.
            		     bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp").append(".bbx");
            		     mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

            		     //設定コピー元ＸＭＬ名を取得
            		     String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
                    	 //ログ出力
	        			mLogItemList = new ArrayList<LogItem>();
	        	        mLogItem = new LogItem("コピー元");
	          	    	mLogItem.setItemVal(strSettingXml);
	          		   	mLogItemList.add(mLogItem);
	        	        mLogItem = new LogItem("コピー先");
	          	    	mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
	          		   	mLogItemList.add(mLogItem);
	                	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:", mLogItemList, "0", mDataInfo, mDataSystem);
            		     // A failed copy is logged and the dialog closes without opening the camera.
            		     try {
	            		     FileAccess.copyFile(strSettingXml,mBLACKBOARD_XMLFILE);
	            		 } catch (Exception e) {
	                 		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
	            			e.printStackTrace();
	            			mOkFlg = false;
	            			this.dismiss();
	            			return;
	            		 }

        		         dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
        		         dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
        		         dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
        		         dataimageC.setBLACKBOARD_SIZE(mBoardSize);
        		         dataimageC.setBLACKBOARD_COLOR(mBoardColor); 
        		         dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize); 
            		     
        		        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE, null, "0", mDataInfo, mDataSystem);
     	                // Reads the copied XML and writes each output item flagged "1" from the
     	                // dialog row whose number matches its TextNo, escaping the text before
     	                // storing it.
     	                mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
     	                DataBlackBoardOutputText lOneOutputText = null;
     	                LinkedList<Object> xmlOutputText= mBBXml.getBlackBoardOutputText();
     	                //ログ出力
	        			mLogItemList = new ArrayList<LogItem>();
     	                
     	                //ＸＭＬに編集内容を閉じ込める
     	                for (int i=0;i < xmlOutputText.size();i++) {
     	             	   lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);
     	             	   //出力ありの場合のみ処理
     	             	if (lOneOutputText.getOutputFlg().equals("1")) {
     	             	   //画面上の入力エリアに置き換え
     	             	   LinearLayout lLLInputTarget = null;
     	             	   LinearLayout lLLInputAddTarget = null;
     	             	   EditText lETInputTarget = null;
     	             	   // TextNo "1" to "10" select the matching row, add-view and edit box;
     	             	   // other numbers leave the targets null and the item unchanged.
     	             	   if (lOneOutputText.getTextNo().equals("1")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input01);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView01);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
     	             	   } else if (lOneOutputText.getTextNo().equals("2")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input02);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView02);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
     	             	   } else if (lOneOutputText.getTextNo().equals("3")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input03);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView03);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
     	             	   } else if (lOneOutputText.getTextNo().equals("4")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input04);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView04);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
     	             	   } else if (lOneOutputText.getTextNo().equals("5")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input05);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView05);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
     	             	   } else if (lOneOutputText.getTextNo().equals("6")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input06);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView06);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
     	             	   } else if (lOneOutputText.getTextNo().equals("7")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input07);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView07);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
     	             	   } else if (lOneOutputText.getTextNo().equals("8")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input08);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView08);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
     	             	   } else if (lOneOutputText.getTextNo().equals("9")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input09);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView09);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
     	             	   } else if (lOneOutputText.getTextNo().equals("10")) {
     	             		   lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input10);
     	             		   lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView10);
     	             		   lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
     	             	   }
     	             	   // Only visible rows are read; a visible add-view means saveCommentBB
     	             	   // combines it with the edit box, otherwise the edit box text is used
     	             	   // alone.
     	             	   if(lLLInputTarget != null) {
	     	         		//コメント編集可能な場合のみ
	     	         		if (lLLInputTarget.getVisibility() == View.VISIBLE) {
	     	         			//追加ボタン付きの場合と、ＥｄｉｔＴｅｘｔのみの場合に適切な入力値を設定
	     	         			if (lLLInputAddTarget.getVisibility() == View.VISIBLE) {
	     	         				String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget,lETInputTarget,lOneOutputText);   
	     	         				// Input is escaped for XML before it becomes the item's data
	     	         				// value.
	     	         				String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
	     	        	       		 	lOneOutputText.setDataValue(strDataValueOut);
		     	         				//ログ出力
			     	         			mLogItem = new LogItem(lOneOutputText.getInputTitle());
			     	          	    	mLogItem.setItemVal(strDataValueOut);
		     	         			}
	     	         			else {
		     	     				String strInputValue = lETInputTarget.getText().toString();
		     	        	       	 	String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
		     	        	       		 	lOneOutputText.setDataValue(strDataValueOut);
		     	         				//ログ出力
		     	         				mLogItem = new LogItem(lOneOutputText.getInputTitle());
		     	          	    		mLogItem.setItemVal(strDataValueOut);
	     	         			}
	     		          	   	mLogItemList.add(mLogItem);
	     	         			
	     	         		}
     	             	}
        	       		 	// Each item is stored back at its own index, edited or not.
        	       		 	xmlOutputText.set(i, lOneOutputText);
     	             	}
     	            }
     	                mBBXml.setBlackBoardOutputText(xmlOutputText);
     	               //ログ出力
           	          	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板内容設定値:", mLogItemList, "0", mDataInfo, mDataSystem);
        		        //ＸＭＬに出力する
        		        PictureDispActivity.writeOutXml(mBBXml,mBLACKBOARD_XMLFILE);
            		    if (dataimageC.getSYNCHRONIZE().equals("1")) {
            		    //同期設定時は同期処理を行う
            		    	PictureDispActivity.synchronizeComment(dataimageC,lOneOutputText,0);
        		        }
                	} else {
       				    //選択なしが選択された場合
               		   LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onClick", "黒板情報入力ダイアログ 黒板設定値:黒板無し", null, "0", mDataInfo, mDataSystem);
                       // None chosen: board fields are reset to empty strings and zeros, and the
                       // record is stored with them.
                       mBBDispFlg = "0";
                       mBLACKBOARD_ID = "";
               	       mBLACKBOARD_XMLFILE = "";
                       mBoardPosition = 0;
                       mBoardSize = 0;
                       mBoardColor = "0";
                       mBoardTextSize = "0";
        		       dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
        		       dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
        		       dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
        		       dataimageC.setBLACKBOARD_SIZE(mBoardSize);
        		       dataimageC.setBLACKBOARD_COLOR(mBoardColor); 
        		       dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
        	        }
        			// Work blackboard data is prepared from the edited XML only when a board was
        			// chosen; the record is stored as CALS_DATA_IMAGE in both cases.
        			if (!mBBDispFlg.equals("0")) {
	        			//work用画像作成
	        			SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	        			PictureActivity.makeWorkBB(dataimageC,mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
	        		
        			}
    				//画面上の設定値を格納する    			
                    setDeliveryData("CALS_DATA_IMAGE", dataimageC);
        		}
        		// Dismissing after OK lets the dismiss listener see mOkFlg and open the camera.
        		dismiss();
        	}
        }
        
        /**
         * 黒板情報編集画面の表示をおこなう<br>
         */
        private void dispBlackBoardEditData(int pPosition) {
    		// All ten rows and their add-views are hidden first, so switching types leaves no rows
    		// from the previous board; position 0 leaves everything hidden.
    		LinearLayout lLLInput01 = (LinearLayout)findViewById(R.id.ll_input01);
    		LinearLayout lLLInput02 = (LinearLayout)findViewById(R.id.ll_input02);
    		LinearLayout lLLInput03 = (LinearLayout)findViewById(R.id.ll_input03);
    		LinearLayout lLLInput04 = (LinearLayout)findViewById(R.id.ll_input04);
    		LinearLayout lLLInput05 = (LinearLayout)findViewById(R.id.ll_input05);
    		LinearLayout lLLInput06 = (LinearLayout)findViewById(R.id.ll_input06);
    		LinearLayout lLLInput07 = (LinearLayout)findViewById(R.id.ll_input07);
    		LinearLayout lLLInput08 = (LinearLayout)findViewById(R.id.ll_input08);
    		LinearLayout lLLInput09 = (LinearLayout)findViewById(R.id.ll_input09);
    		LinearLayout lLLInput10 = (LinearLayout)findViewById(R.id.ll_input10);
     		LinearLayout lLLInputAddView01 = (LinearLayout)findViewById(R.id.ll_inputAddView01);
    		LinearLayout lLLInputAddView02 = (LinearLayout)findViewById(R.id.ll_inputAddView02);
    		LinearLayout lLLInputAddView03 = (LinearLayout)findViewById(R.id.ll_inputAddView03);
    		LinearLayout lLLInputAddView04 = (LinearLayout)findViewById(R.id.ll_inputAddView04);
    		LinearLayout lLLInputAddView05 = (LinearLayout)findViewById(R.id.ll_inputAddView05);
    		LinearLayout lLLInputAddView06 = (LinearLayout)findViewById(R.id.ll_inputAddView06);
    		LinearLayout lLLInputAddView07 = (LinearLayout)findViewById(R.id.ll_inputAddView07);
    		LinearLayout lLLInputAddView08 = (LinearLayout)findViewById(R.id.ll_inputAddView08);
    		LinearLayout lLLInputAddView09 = (LinearLayout)findViewById(R.id.ll_inputAddView09);
    		LinearLayout lLLInputAddView10 = (LinearLayout)findViewById(R.id.ll_inputAddView10);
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
			if (pPosition != 0) {
				// Reads the original template from BLACKBOARDPATH, not the temp copy, so defaults
				// come fresh from the template.
				DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(pPosition - 1);
	            String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
	            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog dispBlackBoardEditData", "黒板情報入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
        	   	 	
	            DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);

	            // The selected kind supplies picture name and comment defaults.
	            DataImage dataimage = (DataImage)mDataImageListAdd.get(mSelectedPosition);
    		    //---基本情報の設定
    		    TextView lTVTitle01 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
    		    TextView lTVTitle02 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
    		    TextView lTVTitle03 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
    		    TextView lTVTitle04 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
    		    TextView lTVTitle05 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
    		    TextView lTVTitle06 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
    		    TextView lTVTitle07 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
    		    TextView lTVTitle08 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
    		    TextView lTVTitle09 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
    		    TextView lTVTitle10 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);
    		    
    		    EditText lETInput01 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
    		    EditText lETInput02 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
    		    EditText lETInput03 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
    		    EditText lETInput04 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
    		    EditText lETInput05 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
    		    EditText lETInput06 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
    		    EditText lETInput07 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
    		    EditText lETInput08 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
    		    EditText lETInput09 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
    		    EditText lETInput10 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

    		    //ログ出力
           	 	mLogItemList = new ArrayList<LogItem>();
	            // Each output item flagged "1" shows the row that matches its TextNo, with its
	            // title, default value and length limit.
	            for (int i=0;i<lXmlData.getBlackBoardOutputText().size();i++) {
	         	   //定義分繰り返す
	         	   DataBlackBoardOutputText bbOutText  = (DataBlackBoardOutputText)lXmlData.getBlackBoardOutputText().get(i);
	         	   //出力ありの場合のみ処理
	         	   if (bbOutText.getOutputFlg().equals("1")) {
	         		   //黒板定義から、入力枠設定
	         		   LinearLayout lLLInputTarget = null;
	         		   LinearLayout lLLInputAddTarget = null;
	         		   TextView lTVTitleTarget = null;
	         		   EditText lETInputTarget = null;
 	         		   // Maps TextNo "1" to "10" onto the ten prepared rows; other values leave
 	         		   // the targets null and the item is skipped.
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
	         	    	 
	         		   	if (lLLInputTarget != null) {
	         	    	 	lLLInputTarget.setVisibility(View.VISIBLE);
	        	    	 	//タイトル設定
	        				lTVTitleTarget.setText(bbOutText.getInputTitle());
	        				//表示値設定
	        	    	 	String strDataValueDefault = bbOutText.getDataValueDefault();
	        	    	 	String strDataValue = "";
	        	    	   	//選択用のボタンが表示される場合は用意する
	        	    	 	lLLInputAddTarget.removeAllViews();
	        				// Defaults starting with "##" are replaced with project or system
	        				// values; any other default leaves the box empty.
	        				if (strDataValueDefault.equals("##PROJECT_NM")) {
	        				   	//案件名
	        					strDataValue = mDataInfo.getPROJECT_NM();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
	        				   	//所在地
	        					strDataValue = mDataInfo.getPROJECT_ADDRESS();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##USERNAME")) {
	        				   	//建築会社名
	        					if (mDataInfo.getCONTRACTOR_USERNAME().equals("")) {
	        						// Falls back to the system's default user name when the
	        						// project has no contractor user name.
	        						strDataValue = mDataSystem.getUserName_Default();
	        					}
	        					else {
	        						strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
	        					}
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);

	        				}
	        				else if (strDataValueDefault.equals("##SYOZOKU_NM")) {
	        				   	//カメラユーザー所属名
	        					strDataValue = mDataSystem.getSyozokuNm_Default();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##PICTURE_NM")) {
	        				   	//撮影部位
	        					if(dataimage.getSYNCHRONIZE().equals("1")){
	        						if (dataimage.getINFO_COMMENT().equals("")) {
		        						strDataValue = dataimage.getPICTURE_NM();
		        					}
		        					else {
		        						//日付変換項目（##01 ##02）に対応する
		        						if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
		        							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget,dataimage.getINFO_COMMENT(),null, mContext);
		        						}
		        						else {
		        							strDataValue = dataimage.getINFO_COMMENT();
		        						}
		        					}
	        					}
	        					else {
	        						if (dataimage.getBLACKBOARD_COMMENT().equals("")) {
	        							strDataValue = dataimage.getPICTURE_NM();
	        						}
	        						else {
			        					//日付変換項目（##01 ##02）に対応する
		        						if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
		        							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget,dataimage.getBLACKBOARD_COMMENT(),null, mContext);
		        						}
		        						else {
		        							strDataValue = dataimage.getBLACKBOARD_COMMENT();
		        						}
	        						}
	        					}
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##PICTURE_DATE")) {
	        					// Today's date, yyyy/MM/dd, since the picture has not been taken
	        					// yet.
	        					Date today = new Date();
	        					SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
	        					strDataValue = f.format(today);
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##IMG_COMMENT")) {
	        				   	//コメント
	        					if (dataimage.getINFO_COMMENT().equals("")) {
	        						strDataValue = dataimage.getCOMMENT();
	        					}
	        					else {
	        						strDataValue = dataimage.getINFO_COMMENT();
	        					}
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##PROJECT_NO")) {
	        				   	//案件番号
	        					if (mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
	        						strDataValue = mDataInfo.getPROJECT_NO();
	        					}
	        					else {
	        						strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
	        					}
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##DISP_NAME")) {
	        				   	//表示名
	        					strDataValue = mDataInfo.getDISP_NAME();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);
	        				}
	        				else if (strDataValueDefault.equals("##USERNAME_ORG")) {
	        				   	//建築会社名
	        					strDataValue = mDataSystem.getUserName_Default();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);

	        				}
	        				else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
	        				   	//建築会社名
	        					strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);

	        				}
	        				else if (strDataValueDefault.equals("##BUILDER_NAME")) {
	        				   	//施工会社名
	        					strDataValue = mDataInfo.getBUILDER_NAME();
	        					// An unregistered builder falls back to the system's default user
	        					// name.
	        					if (strDataValue.equals("")) {
	        						//施工会社が未登録の場合はユーザ所属名を設定する
	        						strDataValue = mDataSystem.getUserName_Default();
	        					}
			        			//ログ出力
			        			mLogItem = new LogItem(bbOutText.getInputTitle());
	         					mLogItem.setItemVal(strDataValue);

	        				}
	        				
	        	    	   	// Both limits are parsed from the template; non-numeric text throws
	        	    	   	// NumberFormatException.
	        	    	   	int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
	        	    	   	int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
	        	    	   	//入力枠設定
	        	    	   	//１行の場合は、setSingleLineを設定
	        	    	   	int iMaxLength;
	        	    	   	// One line allows twice the line length; several lines allow length
	        	    	   	// times lines plus one per line. Example: 3 lines of 20 gives 63; one
	        	    	   	// line of 20 gives 40.
	        	    	   	if (iMaxLines == 1) {
		        	    	   	//１行の場合は、最大長を2倍とする
	        	    	   		iMaxLength = iMaxLineLength * 2;
	        	    	   		lETInputTarget.setMaxLines(1);
	        	    	   		lETInputTarget.setSingleLine(true);
	        	    	   	}
	        	    	   	else {
		        	    	   	iMaxLength = iMaxLineLength * iMaxLines + iMaxLines;
	        	    	   		lETInputTarget.setMaxLines(iMaxLines);
	        	    	   		lETInputTarget.setSingleLine(false);
	        	    	   		lETInputTarget.setGravity(Gravity.TOP);
	        	    	   		lETInputTarget.setMinHeight(300);
	                    	}
	        	    	   	// The filter replaces any earlier filters on the box, so a row reused
	        	    	   	// for a new board type gets its new limit.
	        	    	   	InputFilter[] inputFilter = new InputFilter[1];
	        	    	   	inputFilter[0] = new InputFilter.LengthFilter(iMaxLength);
	        	    	   	lETInputTarget.setFilters(inputFilter);
	        	    	   	// The default text is set after the filter, so a longer default is cut
	        	    	   	// to the limit.
	        	    	   	lETInputTarget.setText(strDataValue);
		                	mLogItemList.add(mLogItem);

	        		   	}
	        		}
	        	}
	            //ログ出力
	          	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 黒板内容初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
			}
         }
        
        private boolean itemCheck() {
        	
			return true;
         }

     }
	
	/**
	 * Radio list over mDataImageListAdd; the check mark follows mSelectedPosition rather than the
	 * ListView's own choice state.
	 */
	private class RadioListAdapter extends ArrayAdapter<DataImage> {
		public RadioListAdapter(Context pContext){
			super(pContext, R.layout.picture_add_select_dtl, R.id.picture_add_textview_picture_kind, mDataImageListAdd);
		}
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			View result;
			// A recycled row is reused as is; its check mark and text are reset below.
			if (pConvertView != null) {
				result = pConvertView;
			}
			else {
				result = super.getView(pPosition, pConvertView, pParent);
			}
			
			//写真の選択状態
			CheckedTextView chktvSelect = (CheckedTextView)result.findViewById(R.id.picture_add_radio_picture_kind);
			// typePosition is set only when the checked row is drawn.
			if (pPosition == mSelectedPosition) {
				chktvSelect.setChecked(true);
				typePosition = pPosition;
				mTextViewPicType.setText(mTextViewPicTypePrefix + mDataImageListAdd.get(pPosition).getGROUP_NM());
			}
			else {
				chktvSelect.setChecked(false);
			}
			
			//写真名の設定
			TextView textviewName = (TextView)result.findViewById(R.id.picture_add_textview_picture_kind);
			// GROUP_NM is written on every draw, so recycled rows never show an earlier kind's
			// name.
			textviewName.setText(mDataImageListAdd.get(pPosition).getGROUP_NM());
			return result;
		}

	}
	
	/**
	 * Disables the button at once; it is enabled again in onActivityResult, when the dialog closes
	 * without OK, or when GPS is required but unavailable.
	 */
	private View.OnClickListener OnBtnCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			//再クリック時のトラブルを防ぐために、とりあえず無効化。
			((Button)PictureAddActivity.this.findViewById(R.id.PictureAddBtnCamera)).setEnabled(false);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "撮影ボタン 押下", null, "0", mDataInfo, mDataSystem);

			//選択位置を保存する
			setDeliveryData(project_no, mSelectedPosition);
            // positionList records project numbers with a saved position. The new number is
            // appended, and if an earlier entry equals it the last one is removed again. Example:
            // [A, B] with project A becomes [A, B, A], then [A, B].
            ArrayList<String> positionList = new ArrayList<String>();
            if (getDeliveryData(PictureAddActivity.class.getName(), "positionList") != null) {
                positionList = (ArrayList<String>)getDeliveryData(PictureAddActivity.class.getName(), "positionList");
                positionList.add(project_no);
                for (int i = 0; i < positionList.size()-1; i++) {
                    if (positionList.get(i).equals(project_no)) {
                        positionList.remove(positionList.size()-1);
                    }
                }
            } else {
                positionList.add(project_no);
            }
            // Written back under this class's name so later visits can find which projects have a
            // saved position.
            setDeliveryData(PictureAddActivity.class.getName(), "positionList", positionList);
        	
			//写真詳細情報の取出し。
			DataImage dataimage = (DataImage)mDataImageListAdd.get(mSelectedPosition);
			// The selected kind's DISP_TYPE decides how SEQ and group numbers are derived below.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "選択された写真情報:", dataimage.getImageLog(), "0", mDataInfo, mDataSystem);
			//表示区分を取り出して、最大通番を取り出す
			mDISP_TYPE = dataimage.getDISP_TYPE();
			// Branch kind: mMaxSeqNo becomes one more than the larger of its current value and
			// every SEQ_NO in the list. Example: SEQ_NOs 1, 2, 5 with the field at 0 gives 6.
			// mMaxGrpNo is the highest group number within the same GROUP_ID, at least 1.
			if (mDISP_TYPE.equals("1")) {
				//枝表示の場合：最大通番＋１を枝選択の通番とする
				for (int j = 0;j <= mDataImageList.size()-1;j++){
					DataImage di = (DataImage)mDataImageList.get(j);
					if(di.getSEQ_NO() >= mMaxSeqNo ) {
					 mMaxSeqNo = di.getSEQ_NO();
					}
				}
	        	mMaxSeqNo = mMaxSeqNo + 1;
	        	mMaxGrpNo =  1;
	        	for (int j = 0;j <= mDataImageList.size()-1;j++){
					DataImage di = (DataImage)mDataImageList.get(j);
	        		//同一グループで最大の枝番を取得
	        		if (di.getGROUP_ID().equals(dataimage.getGROUP_ID()) && di.getGROUP_NO() >= mMaxGrpNo) {
	        					mMaxGrpNo = di.getGROUP_NO();
	        		}
	        	}
			}
			else if (mDISP_TYPE.equals("2")) {
				// Parent kind: highest GROUP_NO among rows with the clicked SEQ_NO and the index
				// of the last such row. Example: SEQ 7 rows at indexes 3 and 4 with groups 1 and 2
				// give mMaxGrpNo 2 and mMaxGrpIdx 4.
				mMaxGrpNo = 1;
				//親表示の場合：同一通番の最大値を取り出す
				for (int j = 0;j <= mDataImageList.size()-1;j++){
					DataImage di = (DataImage)mDataImageList.get(j);
					//同一通番で最大の枝通番を取得
					if (di.getSEQ_NO() == dataimage.getSEQ_NO() && di.getGROUP_NO() >= mMaxGrpNo) {
						mMaxGrpNo = di.getGROUP_NO();
						mMaxGrpIdx = j;
					}
				}
				mMaxSeqNo = dataimage.getSEQ_NO();
			}
			// Group flag "1": no camera; template rows are cloned into the list as unshot rows,
			// the display list is rebuilt and the screen goes back.
			if (dataimage.getGROUP_KBN().equals("1")){
				if (mDISP_TYPE.equals("1")) {
					//枝をクリックした場合
					for (int i = 0;i <= mDataImageListAddAll.size()-1;i++){
						DataImage di = (DataImage)mDataImageListAddAll.get(i);
						if (di.getSEQ_NO() == dataimage.getSEQ_NO() && 
							(di.getDISP_TYPE().equals("0") ||
							 di.getDISP_TYPE().equals("1") || 
							 di.getDISP_TYPE().equals("2") ) ) {
							//複製を作成
							DataImage dataImageClone = (DataImage)mDataImageListAddAll.get(i).clone();
							//更新しなければならない情報を補正
							dataImageClone.setSEQ_NO(mMaxSeqNo);
							dataImageClone.setGROUP_NO(mMaxGrpNo +1);
							//撮影情報を初期化
							dataImageClone.setDATA_FILE("");
							dataImageClone.setHASHCODE("");
							dataImageClone.setGPS_SATELLITECNT(0);
							dataImageClone.setGPS_LATITUDE("");
							dataImageClone.setGPS_LONGITUDE("");
			            	dataImageClone.setLOADDATE("");
							dataImageClone.setSTATUS(0);
							dataImageClone.setDISP_ORDER(String.valueOf(mDataImageList.size()+1));
							//末尾に追加
							mDataImageList.add(dataImageClone);
						}
					}
				}
				else {
					//親をクリックした場合：同一通番の最大値を取り出す
					if (mDISP_TYPE.equals("2")) {
						// DISP_TYPE 0 and 2 template rows are inserted one after another after the
						// group's last row. Example: mMaxGrpIdx 4 puts the first clone at 5 and
						// the next at 6.
						for (int i = 0;i <= mDataImageListAddAll.size()-1;i++){
							DataImage di = (DataImage)mDataImageListAddAll.get(i);
							if (di.getSEQ_NO() == dataimage.getSEQ_NO() && 
							    (di.getDISP_TYPE().equals("0") || 
							    	di.getDISP_TYPE().equals("2")) ) {
								//複製を作成
								DataImage dataImageClone = (DataImage)mDataImageListAddAll.get(i).clone();
								dataImageClone.setSEQ_NO(mMaxSeqNo);
								dataImageClone.setGROUP_NO(mMaxGrpNo +1);
		
								//連番を付加する
								if (!mDataSystem.getNotAddNumberFlg()) {
									dataImageClone.setGROUP_NM(DataEdit.formatImageName(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
									dataImageClone.setPICTURE_NM(DataEdit.formatImageName(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
									dataImageClone.setIMAGE_NM(DataEdit.formatImageName(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
								}
								//撮影情報を初期化
								dataImageClone.setDATA_FILE("");
								dataImageClone.setHASHCODE("");
								dataImageClone.setGPS_SATELLITECNT(0);
								dataImageClone.setGPS_LATITUDE("");
								dataImageClone.setGPS_LONGITUDE("");
				            	dataImageClone.setLOADDATE("");
								dataImageClone.setSTATUS(0);
								
								//DISP_ORDERを更新。
								mMaxGrpIdx = mMaxGrpIdx + 1;
			                	dataImageClone.setDISP_ORDER(String.valueOf(mMaxGrpIdx+1));
		
								//同一位置に追加
								mDataImageList.add(mMaxGrpIdx,dataImageClone);
							}
						}
					
					}
				}
				//一覧データを再度作り直す
				mDataImageDispList = new ArrayList<DataImage>();
				// Renumbers DISP_ORDER as the worker thread does, then builds a display row for
				// each row whose GSEQ_NO is 1.
				for (int i = 0;i <= mDataImageList.size()-1;i++){
					DataImage di = (DataImage)mDataImageList.get(i);
	            	//DISP_ORDERを更新。
	            	int iSTATUS = di.getSTATUS();
	            	String strOldDispOrder = di.getDISP_ORDER();
	            	int iOldDispOrder;
	            	if (strOldDispOrder.equals("")) {
	            		iOldDispOrder = 0;
	            	}
	            	else {
	            		iOldDispOrder = Integer.parseInt(strOldDispOrder);
	            	}
	            	//順番に違いがある場合のみ更新する
	            	int iNewDispOrder = i + 1;
	            	if (iNewDispOrder != iOldDispOrder) {
		            	di.setDISP_ORDER(String.valueOf(iNewDispOrder));
		            	//送信済の場合状態を更新する
		            	if (2 == (Integer)iSTATUS) {
		            		di.setSTATUS(5);
		            	}
		            	mDataImageList.set(i, di);
	            	}
	            	
					// A display row copies only the listed fields; group parents also get a status
					// and counts derived from their members.
					if (di.getGSEQ_NO() == 1) {
						DataImage dataDispImage = new DataImage();
						dataDispImage.setSEQ_NO(di.getSEQ_NO());
						dataDispImage.setGROUP_NO(di.getGROUP_NO());
						dataDispImage.setGSEQ_NO(di.getGSEQ_NO());
						dataDispImage.setSTATUS(di.getSTATUS());
						dataDispImage.setDATA_FILE(di.getDATA_FILE());
						dataDispImage.setLOADDATE(di.getLOADDATE());
						dataDispImage.setHASHCODE(di.getHASHCODE());
						dataDispImage.setGROUP_ID(di.getGROUP_ID());
						dataDispImage.setGROUP_NM(di.getGROUP_NM());
						dataDispImage.setPICTURE_ID(di.getPICTURE_ID());
						dataDispImage.setPICTURE_NM(di.getPICTURE_NM());
						dataDispImage.setGROUP_KBN(di.getGROUP_KBN());
						dataDispImage.setGPS_LATITUDE(di.getGPS_LATITUDE());
						dataDispImage.setGPS_LONGITUDE(di.getGPS_LONGITUDE());
						dataDispImage.setGPS_SATELLITECNT(di.getGPS_SATELLITECNT());
						dataDispImage.setAngle(di.getAngle());
						dataDispImage.setGPS_KBN(di.getGPS_KBN());
						dataDispImage.setOUTPUT(di.getOUTPUT());
						dataDispImage.setIMAGE_NM(di.getIMAGE_NM());
						dataDispImage.setDISP_ORDER(di.getDISP_ORDER());
						dataDispImage.setBLACKBOARD_DISP_FLG(di.getBLACKBOARD_DISP_FLG());
						//親の場合、子の状態から親の状態を設定する
						if (di.getGROUP_KBN().equals("1")) {
							//子を確認して、STATUSを設定する
							int iSTATUS_NOTSEND = 0;
							int iSTATUS_SENDED = 0;
							int iPICTURE = 0;
							int iPICTURE_ALL = 0;		        			
							// Scans forward from the parent's own index while GROUP_ID and
							// GROUP_NO match, so members must sit contiguously after it. Status 1
							// or 5 counts as unsent, 2 as sent, and both count as shot.
							for (int j = i;j <= mDataImageList.size()-1;j++){
								DataImage di2 = (DataImage)mDataImageList.get(j);
									if(di.getGROUP_ID().equals(di2.getGROUP_ID()) && di.getGROUP_NO() == di2.getGROUP_NO()) {
										iPICTURE_ALL = iPICTURE_ALL + 1;
										if ( 1 == (Integer)di2.getSTATUS() || 5 == (Integer)di2.getSTATUS()) {
											iSTATUS_NOTSEND = iSTATUS_NOTSEND + 1;
											iPICTURE = iPICTURE + 1;
										}
										else if (2 == (Integer)di2.getSTATUS()) {
											iSTATUS_SENDED = iSTATUS_SENDED + 1;
											iPICTURE = iPICTURE + 1;
										}
									}
									else {
										//別のグループになった時点で抜ける
										break;
									}
							}
							// Example: four members, two with status 2 and two with 0, give shot 2
							// equal to sent 2, so status 1; none shot gives 0; all four sent gives
							// 3.
							if (iPICTURE == 0) {
								dataDispImage.setSTATUS(0);
							}
							else if (iPICTURE_ALL==iSTATUS_SENDED) {
								//全て送信済の場合
								dataDispImage.setSTATUS(3);
							}
							else if (iPICTURE == iSTATUS_SENDED) {
								//撮影済みが全て送信済の場合は送信一部済状態とする
								dataDispImage.setSTATUS(1);
							}
							else if (iSTATUS_NOTSEND > 0) {
								//未送信がある場合
								dataDispImage.setSTATUS(1);
							}
							else if (iPICTURE_ALL == iSTATUS_SENDED + iSTATUS_NOTSEND) {
								//全て再送済みとする
								dataDispImage.setSTATUS(4);
							}
							else {
								//あとは混合状態のため、０
								dataDispImage.setSTATUS(0);
							}
							// GROUP_PIC_ALL is the member count; GROUP_PIC_CNT counts sent plus
							// unsent members.
							dataDispImage.setGROUP_PIC_ALL(iPICTURE_ALL);
							dataDispImage.setGROUP_PIC_CNT(iSTATUS_SENDED + iSTATUS_NOTSEND);
						}
						mDataImageDispList.add(dataDispImage);
					}
				}
				//一覧データを写真一覧画面に戻す
		        setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList);
		        // Both lists go back to PictureActivity, which is opened with 4 when this screen
		        // updated data and 5 otherwise.
		        setDeliveryData(PictureActivity.class, "DATA_IMAGE_DISP_LIST", mDataImageDispList);

		        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "画面遷移:写真一覧画面", null, "0", mDataInfo, mDataSystem);
		    	Intent intent = new Intent(PictureAddActivity.this, PictureActivity.class);
		      	PictureAddActivity.this.previousActivity(intent, mHasUpdated ? 4 : 5);
				
			}
			//GPS必須の場合、GPSが補足出来ていなければ撮影しない
			else if ("1".equals(dataimage.getGPS_KBN()) && !mIsGpsAvailable) {
				// GPS is required for this kind and the base activity reports no fix, so the
				// camera is not opened.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "GPSが補足出来ないため撮影出来ません", null, "0", mDataInfo, mDataSystem);
				Toast.makeText(PictureAddActivity.this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
				// カメラを起動しないので、押下時に無効にした撮影ボタンを有効に戻す
				pView.setEnabled(true);
			}
			else {
				// Mode flags are logged before the route is chosen, matching the log in the worker
				// thread.
				String calsFlg = "";
				if (mDataSystem.getCalsModeFlg()) {
					calsFlg = "Calsモード:有効 ";
				}
				else {
					calsFlg = "Calsモード:無効 ";
				}
				String preEditFlg = "";
				if (mDataSystem.getPreEditModeFlg()) {
					preEditFlg = "撮影前黒板編集モード:有効";
				}
				else {
					preEditFlg = "撮影前黒板編集モード:無効";
				}
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", calsFlg + preEditFlg, null, "0", mDataInfo, mDataSystem);
				// Neither mode: the shot uses the project's blackboard settings without a dialog.
				if (mDataSystem.getCalsModeFlg() == false && mDataSystem.getPreEditModeFlg() == false) {
		        	//CALS設定なし、かつ、撮影前編集なし：案件の黒板設定で撮影する
				    //位置情報の取得を開始する
				    mBeginLocating = true;
				    // A fresh GpsLocations collects fixes for this shot; onActivityResult clears
				    // mBeginLocating again.
				    mGpsLocations = new GpsLocations();
				    Intent intentCamera = new Intent(PictureAddActivity.this, CameraActivity.class);
				    // カメラ呼び出しからの出力先
				    StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                    savePath.append("work.jpg");
                    //撮影画像ファイルの保存    
				    intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
				    // Camera orientation settings and the project's blackboard settings are passed
				    // as extras.
				    intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
				    intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
				    intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mDataInfo.getBLACKBOARD_DISP_FLG());
				    intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
				    intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
				    String strBBMImgFilePath = "";
				    String strBBMVersion = "";
				    String strBlackBoardDisp = mDataInfo.getBLACKBOARD_DISP_FLG();
				    String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();
				    // For a project blackboard, the managed board with the project's ID is found;
				    // its image follows the color, "1" white and "2" black, with the gray image
				    // for "0", unknown values or boards without a white image. Its version is the
				    // first version entry of its XML.
				    if (strBlackBoardDisp.equals("1")) {
				    	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "黒板設定あり", null, "0", mDataInfo, mDataSystem);
				    	//案件の黒板に対応する黒板画像とバージョンを取得
				    	for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
				    		DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(i);
				    		if (!datBBM.getBLACKBOARD_ID().equals(mDataInfo.getBLACKBOARD_ID())) {
				    			continue;
				    		}
				    		if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
				    			strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
				    		}
				    		else if (strBlackBoardColor.equals("0")) {
				    			strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
				    		}
				    		else if (strBlackBoardColor.equals("1")) {
				    			strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
				    		}
				    		else if (strBlackBoardColor.equals("2")) {
				    			strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
				    		}
				    		else {
				    			strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
				    		}
				    		strBBMVersion = ((DataBlackBoardVersion)PictureDispActivity.readXmlData(mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML()).getBlackBoardVersion().get(0)).getVersion();
				    		break;
				    	}
				    	// The clone carries the project's board settings into makeWorkBB.
				    	DataImage dataimageC = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
				    	//作業用ＸＭＬファイル名
				    	StringBuilder bbXmlPath_Filename = new StringBuilder();
				    	bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp").append(".bbx");
				    	mBBDispFlg = mDataInfo.getBLACKBOARD_DISP_FLG();
				    	mBLACKBOARD_ID = mDataInfo.getBLACKBOARD_ID();
				    	mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
				    	mBoardPosition = mDataInfo.getBLACKBOARD_POSITION();
				    	mBoardSize = mDataInfo.getBLACKBOARD_SIZE();
				    	mBoardColor = mDataInfo.getBLACKBOARD_COLOR();
				    	mBoardTextSize = mDataInfo.getBLACKBOARD_TEXTSIZE();
				    	dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
				    	dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
				    	dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
				    	dataimageC.setBLACKBOARD_SIZE(mBoardSize);
				    	dataimageC.setBLACKBOARD_COLOR(mBoardColor);
				    	dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
				    	// Overwrites the display flag extra with the clone's own flag.
				    	intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dataimageC.getBLACKBOARD_DISP_FLG());
				    	//work用画像作成
				    	SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				    	// After the work blackboard data is prepared, the image extra points at
				    	// bb_work.jpg instead of the managed board's image.
				    	PictureActivity.makeWorkBB(dataimageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
				    	StringBuilder strBBWorkFile = new StringBuilder();
				    	strBBMImgFilePath = strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg").toString();
				    }
				    else {
				    	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
				    }
				    // Version and image stay empty when the project shows no blackboard.
				    intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
				    intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
				    intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

				    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);
				    //写真撮影画面のアクティビティを起動。
				    startActivityForResult(intentCamera, REQUEST_ID_CAMERA);
				}
				else if (dataimage.getBLACKBOARD_DISP_FLG().equals("1") ) {
					// A mode is on and the kind shows a blackboard: the dialog runs first and its
					// dismiss listener decides whether the camera opens.
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "黒板設定有り 撮影前黒板編集ダイアログ表示", null, "0", mDataInfo, mDataSystem);
					CustomBlackBoardEditDialog customDialog = new CustomBlackBoardEditDialog(mContext);
				    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				        public void onDismiss(DialogInterface arg0) {
			        		// Portrait is restored on every dismiss, OK or not.
			        		PictureAddActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				        	// Cancel, back press or a failed template copy leave mOkFlg false: the
				        	// button is enabled and no camera opens.
				        	if (mOkFlg == false) {
					        	//カメラを表示しない
					        	((Button)PictureAddActivity.this.findViewById(R.id.PictureAddBtnCamera)).setEnabled(true);
				        	}
				        	else {
				        		//カメラを表示する
						        //位置情報の取得を開始する
						        mBeginLocating = true;
						        // A fresh GpsLocations collects fixes for this shot.
						        mGpsLocations = new GpsLocations();
						        Intent intentCamera = new Intent(PictureAddActivity.this, CameraActivity.class);
						        // カメラ呼び出しからの出力先
						        StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
						        savePath.append("work.jpg");
						        //撮影画像ファイルの保存
						        intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
						        intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
						        intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
			
						        // Board settings come from the dialog fields; the version is read
						        // from the edited temp.bbx only when a board was chosen.
						        intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
						        intentCamera.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
						        intentCamera.putExtra("BLACK_BOARD_SIZE", mBoardSize);
						        String strBBMVersion = "";
						        if (mBBDispFlg.equals("1")) {
						        	DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
						        	DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0);
							        strBBMVersion = bbVersion.getVersion();
						        }
						        intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
						        StringBuilder strBBWorkFile = new StringBuilder();
								strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg");
								String strBBMImgFilePath = strBBWorkFile.toString();
						        intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
						        // CALS and pre-edit flags are passed only on the mode routes.
						        intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
						        intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());

						        intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

						        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);
						        //写真撮影画面のアクティビティを起動。
						        startActivityForResult(intentCamera, REQUEST_ID_CAMERA);
				        	}
				        }});
				    // show() runs the dialog's onCreate; the rest happens in its click and dismiss
				    // handlers.
				    customDialog.show(); 

        		}
        		else {
        			// A mode is on but the kind shows no blackboard: no dialog runs and no record
        			// is stored, so processing clones the selected kind; the version stays empty.
        			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
				    //位置情報の取得を開始する
				    mBeginLocating = true;
				    mGpsLocations = new GpsLocations();
				    Intent intentCamera = new Intent(PictureAddActivity.this, CameraActivity.class);
				    // カメラ呼び出しからの出力先
				    StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                    savePath.append("work.jpg");
                    //撮影画像ファイルの保存    
				    intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
				    intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
				    intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
				    intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dataimage.getBLACKBOARD_DISP_FLG());
				    intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
				    intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
				    String strBBMVersion = "";
			        intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
			        StringBuilder strBBWorkFile = new StringBuilder();
					strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg");
					String strBBMImgFilePath = strBBWorkFile.toString();
			        intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
				    intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
			        intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());

			        intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

			        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);
				    //写真撮影画面のアクティビティを起動。
				    startActivityForResult(intentCamera, REQUEST_ID_CAMERA);	
        		}
			}

		}	 
	};
	
	/**
	 * Returns to PictureActivity with 4 when data was updated on this screen and 5 otherwise; the
	 * menu item, the back key and the success handler all arrive here.
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
        	Intent intent = new Intent(PictureAddActivity.this, PictureActivity.class);
        	PictureAddActivity.this.previousActivity(intent, mHasUpdated ? 4 : 5);

		}
	};

}
