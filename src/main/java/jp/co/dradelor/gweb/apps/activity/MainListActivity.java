/*
 * Shows the project data folders found under the configured base path as a selectable list and
 * acts as the hub screen of the app. On a forward start it checks airplane mode, refreshes the
 * settings, checks the required settings files, scans the folders into mDataMainListItem and moves
 * or deletes aged items. When a child screen returns, the list comes back through delivery data
 * and is patched in place. Menus and buttons open the info, schedule, trash and settings screens,
 * or run the version check, install, crash-data send and log send on worker threads. Each worker
 * ends by posting a message to a Handler on the UI thread, which closes the shared mProgressDlg
 * and shows the result. initialize_end relies on mSettingFlg, mDataSystem and the list that
 * initialize_begin fills.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.apps.service.UpdateCommon;
import jp.co.dradelor.gweb.apps.service.UpdateFlashAirService;
import jp.co.dradelor.gweb.apps.service.UpdateMapService;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.DownLoadSettings;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataCalledCondition.TransitionDirection;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;
import jp.co.dradelor.gweb.picture.R;

/**
 * The DELI_KEY_* constants below are the keys used with setDeliveryData and getDeliveryData. They
 * hand the list, the selected row and the edit mode to InfoActivity, ScheduleCondActivity and
 * TrashBoxActivity, and they are read back in initialize_begin when the screen is re-entered.
 */
public class MainListActivity extends GWebBaseActivity {

	// データ受け渡しキー
	public static final String DELI_KEY_LIST_DATA = "DATA_LIST";	// リストデータ
	public static final String DELI_KEY_SELECTED_IDX = "SELECTED_IDX";	// 選択行
	public static final String DELI_KEY_EDIT_MODE = "EDIT_MODE";	// 遷移モード

	// 遷移モード
	public static final int EDIT_MODE_ADD = 1;			// 追加モード
	/**
	 * On return from InfoActivity, ADD builds a new item and inserts it at index 0. UPD replaces
	 * the item at the delivered selected index.
	 */
	public static final int EDIT_MODE_UPD = 2;			// 更新モード
	public static final int EDIT_MODE_DEL = 3;			// 削除モード
	
	// ステータス
	public static final int STATUS_NO_WORK = 0;	// 未作業
	/**
	 * StatusCheck produces these values. ListAdapter draws them as a triangle for working, a round
	 * mark for complete and a hyphen for anything else.
	 */
	public static final int STATUS_WORKING = 1;	// 作業中
	public static final int STATUS_COMPLETE = 2;	// 完了

	/**
	 * Path of the package to install. updateCheckMain and updateProgramMain set it and
	 * updateProgramEnd reads it. An empty string means there is nothing to install.
	 */
	private String mUpdateApkFileApp;
	private String mUpdateApkFlashAir;
	
	private ListView mList_main;
	private ListAdapter mList_adapter;
	
	private ProgressDialog mProgressDlg;
	/**
	 * Update state code. "0" means no update; any other non-empty value triggers a prompt. "1"
	 * makes updateProgramMain download the package, and "2" makes it use the file already in the
	 * update folder. The background threads and mReceiver both write it.
	 */
	private String mHasNewVersion;

	/**
	 * Project number, name and data path of the row being acted on. DeleteData and DeleteDataEnd
	 * use them for the confirm and done texts and the folder to delete. The crash send of a single
	 * row reads mSelectedDatapath.
	 */
	private String mSelectedBukkenno;
	private String mSelectedBukkennm;
	private String mSelectedDatapath;
	/**
	 * Index of the highlighted row. It is passed to the child screens and moved back one row after
	 * a removal.
	 */
	private int mSelectedIdx;

	/**
	 * 0 when the settings check passed. systemSettingsCheck sets 1 to 4 for the first missing file
	 * in its check order, and initialize_end turns the value into an error text.
	 */
	private int mSettingFlg;
	/**
	 * Results written by the worker threads and read by sendCrashDataEnd and sendLogFileEnd on the
	 * UI thread after the finish message arrives.
	 */
	private boolean mSendCrashData;
	private boolean mSendLogFile;
	
	/**
	 * Options-menu and context-menu ids come from one consecutive range starting at Menu.FIRST, so
	 * every id is distinct and both switch statements can share them.
	 */
	private final int MENU_DISP = Menu.FIRST;
	private final int MENU_NEW = Menu.FIRST + 1;
	private final int MENU_SCHEDULE = Menu.FIRST + 2;
	private final int MENU_DEL = Menu.FIRST + 3;
	private final int MENU_EXIT = Menu.FIRST + 4;
	private final int MENU_VERSION_CHECK = Menu.FIRST + 5;
	private final int MENU_SETTING = Menu.FIRST + 6;
	private final int SUB_MENU_DISP = Menu.FIRST + 7;
	private final int SUB_MENU_DEL = Menu.FIRST + 8;
	private final int SUB_MENU_TRASH = Menu.FIRST + 9;
	private final int SUB_MENU_CRASH = Menu.FIRST + 10;
	private final int MENU_SENDLOGFILE = Menu.FIRST + 11;
	private final int SUB_MENU_SENDLOGFILE = Menu.FIRST + 12;
	
	private DataSystem mDataSystem = null;
	private ArrayList<DataMainListItem> mDataMainListItem = null;
	private int mEditMode;
	
	/**
	 * onActivityResult reloads data only for REQUEST_SCHEDULE or REQUEST_INFO combined with
	 * RESULT_OK.
	 */
	private final int REQUEST_INFO = 1;
	private final int REQUEST_SCHEDULE = 2;
	private final int REQUEST_TRASH = 3;
	
	/**
	 * loadData sets this when a damaged folder has no restore file. On a forward start,
	 * initialize_end then shows the crash warning instead of the trash-size check.
	 */
	private boolean mCrashflg = false;

	/**
	 * Message codes for the progress Handlers. Each worker sends its code from a finally block, so
	 * the dialog is closed even when the work throws. mSendCrashDataProgressbarHandler listens for
	 * UPDATE_FINISH as well.
	 */
	protected final int HANDLER_MESSAGE_TYPE_CHECK_FINISH = 0;
	protected final int HANDLER_MESSAGE_TYPE_UPDATE_FINISH = 1;
	protected final int HANDLER_MESSAGE_TYPE_THREAD_FINISH = 2;
	protected final int HANDLER_MESSAGE_TYPE_UpdateAppService_FINISH = 3;
	protected final int HANDLER_MESSAGE_TYPE_SENDLOGFILE_FINISH = 4;
	protected final int HANDLER_MESSAGE_TYPE_TRASHSEND_FINISH = 5;
	
	/**
	 * Bottom padding applied while the demo-mode hint is visible. It is 60 until
	 * onWindowFocusChanged measures the real height of the hint.
	 */
	private int mHintHeight=0;
	/**
	 * Copy of the system airplane-mode setting. Any non-zero value skips all loading in
	 * initialize_begin, makes initialize_end show an error that closes the app, and skips the
	 * folder cleanup in onDestroy.
	 */
	private int mAirplane_mode = 0;
	/**
	 * Prepares data before the views are set up. A forward start reloads the settings and scans
	 * the disk. Coming back from another screen restores the list from delivery data and, for
	 * result status 4 from InfoActivity, merges the edited record into it.
	 */
	@Override
	protected void initialize_begin() {
		mIsAutoSendAvailable = true;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("UpdateAppCheck");
		filter.addAction("UpdateAppDownLoad");
		// The receiver stays registered until onDestroy or app_finish, both of which wrap
		// unregisterReceiver in try blocks. Unregistering twice throws IllegalArgumentException.
		registerReceiver(mReceiver, filter);

		DataCalledCondition cond = getCalledCondition();

		mSettingFlg = 0;
		mHasNewVersion = "0";
		mCrashflg = false;
		// A height already measured by onWindowFocusChanged is kept; 60 is only the first guess.
		if( mHintHeight == 0 ){
			mHintHeight = 60;
		}
		mAirplane_mode = 0;
		try{
			// If the setting does not exist the exception is printed and mAirplane_mode stays 0,
			// so startup continues normally.
			mAirplane_mode = Settings.System.getInt(getContentResolver(), "airplane_mode_on");
		}catch (Settings.SettingNotFoundException e){
			e.printStackTrace();
		}
		
		if( mAirplane_mode == 0 ){
			// メインリストからの遷移でない場合のみ処理
			if ( cond.getDirection() == TransitionDirection.Forward ) {
				// 設定情報を読込む (FlashAir の確認が mDataSystem を参照するので先に読む)
				mDataSystem = DataSystemAccess.loadSystemSettings(MainListActivity.this);
				// アップデートサービスを停止する
				try{
					// The update services are stopped while the settings are rewritten;
					// initialize_end starts them again on a forward start. Any failure here is
					// swallowed so that startup goes on.
					Intent updateService = new Intent(MainListActivity.this, UpdateAppService.class);
					stopService(updateService);
					if (UpdateCommon.isApkInstalled(this, mDataSystem.getFLASHAIR_PACKGE()) == true) {
						Intent updateFlashAirService = new Intent(MainListActivity.this, UpdateFlashAirService.class);
						stopService(updateFlashAirService);
					}
				}catch(Exception e){
				}
				// Preferences must be copied into mDataSystem before setDataSystem, so that the
				// stored object carries the user's current choices.
				setPreferencesData();
				setDataSystem(mDataSystem);
				
				NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears every notification this app has posted.
				notifManager.cancelAll();
				
		        
				InternetAccess internetAccess = new InternetAccess(mDataSystem, true);
		        File workFolder = new File(internetAccess.getWorkFolder());
		        // Deletes the InternetAccess work folder and everything in it, so leftovers from
		        // an earlier run are gone before anything new is downloaded.
		        FileAccess.deleteFile( workFolder );
		        
				// 設定を更新する
				int currentMsgId = this.getCurrentProcessMessageId();
				this.changeAlertMessage(currentMsgId);
				this.changeAlertMessage(R.string.mainlist_setting_update_check_message);
				
				DownLoadSettings downloadSet = new DownLoadSettings();
				// UpdateSettings returns 1 or 2 when the settings were changed, and only then is
				// mDataSystem read again with the preferences reapplied. Any other result keeps
				// the object already loaded.
				int result = downloadSet.UpdateSettings(mDataSystem);
				// SETTINGSの更新があった場合は、読み直す
				if( result == 1 || result == 2 ){
					mDataSystem = DataSystemAccess.loadSystemSettings(MainListActivity.this);
					setPreferencesData();
					setDataSystem(mDataSystem);
				}
				
				//一度設定ファイルチェック
				if( systemSettingsCheck() ){
					loadData();
				}
				
				// A fresh start always opens in add mode with the first row selected.
				mEditMode = EDIT_MODE_ADD;
				mSelectedIdx = 0;
			} else {
				// データ更新するか
				boolean blnReload = false;

				// The DataSystem stored by the base class is reused, so settings changed in the
				// child screen stay in effect.
				mDataSystem = getDataSystem();
				
				// チェックリストステータス更新
				if ( cond.getResultStatus() == 4 ) {
					if ( cond.isCallerClass(InfoActivity.class) ) {
						mDataMainListItem = (ArrayList<DataMainListItem>)getDeliveryData(DELI_KEY_LIST_DATA);
						mEditMode = (Integer)getDeliveryData(DELI_KEY_EDIT_MODE);

						DataInfo dataInfo = getDataInfo();
						DataMainListItem dataMainItem = null;
						// In ADD mode a fresh item is created. In UPD mode the item at the
						// delivered index is reused. Its fields are then overwritten from DataInfo
						// exactly as loadData fills a row.
						if ( mEditMode == EDIT_MODE_ADD ) {
							dataMainItem = new DataMainListItem();
						} else if ( mEditMode == EDIT_MODE_UPD ) {
							mSelectedIdx = (Integer)getDeliveryData(DELI_KEY_SELECTED_IDX);
							dataMainItem = (DataMainListItem)mDataMainListItem.get(mSelectedIdx);
						}
						dataMainItem.setProjectNo(dataInfo.getPROJECT_NO());
						dataMainItem.setProjectNm(dataInfo.getPROJECT_NM());
						// The start date is preferred and the schedule date is the fallback.
						// Characters 0 to 9 become the date and characters 11 to 15 become the
						// time; the character at position 10 is dropped.
						String work = dataInfo.getDATE_START();
						if ( work.equals("") ) {
							work = dataInfo.getDATE_SCHEDULE();
						}
						if ( work.equals("") ) {
							dataMainItem.setDate("");
							dataMainItem.setTime("");
						} else {
							dataMainItem.setDate(work.substring(0, 10));
							dataMainItem.setTime(work.substring(11, 16));
						}
						dataMainItem.setTanto(dataInfo.getTANTONAME());
						dataMainItem.setStatus(StatusCheck(dataInfo));
						dataMainItem.setDataPath(dataInfo.getDATA_PATH());
						// List更新
						if ( mEditMode == EDIT_MODE_ADD ) {
							// Inserting at 0 puts a newly added project at the top of the list.
							mDataMainListItem.add(0, dataMainItem);
						} else if ( mEditMode == EDIT_MODE_UPD ) {
							mDataMainListItem.set(mSelectedIdx, dataMainItem);
						}
					} else {
						blnReload = true;
					}
				} else {
					// Any other result restores the list, mode and selection exactly as they were
					// handed over, without touching the disk.
					mDataMainListItem = (ArrayList<DataMainListItem>)getDeliveryData(DELI_KEY_LIST_DATA);
					mEditMode = (Integer)getDeliveryData(DELI_KEY_EDIT_MODE);
					mSelectedIdx = (Integer)getDeliveryData(DELI_KEY_SELECTED_IDX);
				}
				
				// Full reload: settings are read again from disk, the folders are rescanned, and
				// the screen resets to add mode with row 0 selected.
				if( blnReload ){
					mDataSystem = DataSystemAccess.loadSystemSettings(MainListActivity.this);
					setPreferencesData();
					setDataSystem(mDataSystem);
					loadData();
					mEditMode = EDIT_MODE_ADD;
					mSelectedIdx = 0;
				}
			}
		}
	}

	/**
	 * Runs after initialize_begin and stops at the first blocking error: airplane mode, then no
	 * storage card, then a missing settings file. Each of these shows a dialog whose OK closes the
	 * app. Otherwise it binds the list and buttons, restarts the update services on a forward
	 * start, sets the demo hint and title, and runs the startup warnings.
	 */
	@Override
	protected void initialize_end() {
		if ( mAirplane_mode != 0 ) {
			// 異常エラー
			MessageDialog.showAlertDialog( this,
											getText(R.string.common_alert_title_warning),
											getString(R.string.common_airplane_mode_error),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													app_finish();
												}
			});
			return;
		}
		// メモリーカードチェック
		if ( FileAccess.checkStorageCard() == false ) {
			// 異常エラー
			MessageDialog.showAlertDialog( this,
											getText(R.string.common_alert_title_warning),
											getString(R.string.common_storage_card_error),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													app_finish();
												}
			});
			return;
		}
		// データチェック
		if ( mSettingFlg != 0 ) {
			// 異常エラー
			String strMsg = "";
			// Flag 1 is a missing license file. When the device reports no line number,
			// Settings.Secure.ANDROID_ID and a fixed contact text are appended to the message, so
			// the user can quote the device id.
			if ( mSettingFlg == 1 ) {
				String strDeviceId = null;
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String telNumber = telephonyManager.getLine1Number();
				if ((telNumber == null) || telNumber.equals("")) {
					Log.d("InternetAccess", "電話番号がnull");
					strDeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				// ライセンスファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_licence)));
				if( strDeviceId != null ){
					strMsg = 	strMsg + 
								"\n端末ID：" + strDeviceId + "\n\n" +
								"お手数ではございますが、\n" +
								"上記の端末IDをお控えいただき、\n" + 
								"下記窓口にお問い合わせください。\n\n" +
								"GeoWebお問い合わせ窓口\n" +
								"TEL：000-0000-0000";
				}
			} else if ( mSettingFlg == 2 ) {
				// 所属ファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_syozoku)));
			} else if ( mSettingFlg == 3 ) {
				// 画像設定ファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_imageset)));
			} else if ( mSettingFlg == 4 ) {
				// 電子小黒板ファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_blackboard)));
			} else if ( mSettingFlg == 5 ) {
				// パターン認識パラメータファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_pattern)));
			} else if ( mSettingFlg == 6 ) {
				// チェックリスト一覧ファイル無し
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
											  (getString(R.string.mainlist_settingfilename_checklist)));
			} else {
				// 不明なエラー
				strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not), String.valueOf(mSettingFlg));
			}
			// Whatever the flag, OK closes the app through app_finish.
			MessageDialog.showAlertDialog( this,
											getText(R.string.common_alert_title_warning),
											strMsg,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													app_finish();
												}
			});
			return;
		}

		// リスト設定
        mList_main = (ListView)findViewById(R.id.MainListBukkenList);
    	// The adapter is backed by the current mDataMainListItem object itself. Edits to that list
    	// followed by notifyDataSetChanged redraw the view, but a replaced list needs a new
    	// adapter, as dispDataRefresh shows.
    	mList_adapter = new ListAdapter(this);
        mList_main.setAdapter(mList_adapter);
        mList_main.setItemsCanFocus(true);
        mList_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap only moves the selection. The info screen opens through the display button, the
        // menu or the context menu.
        mList_main.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ( mSelectedIdx != position ) {
					mSelectedIdx = position;
					mList_adapter.notifyDataSetChanged();
				}
			}
        });

		// ContextMenuの登録
		this.registerForContextMenu(mList_main);
		
		// ボタンの設定
		Button button = (Button)findViewById(R.id.MainListBtnDisp);
		button.setOnClickListener(OnBtnDispClick);
		button = (Button)findViewById(R.id.MainListBtnNew);
		button.setOnClickListener(OnBtnNewClick);
		button = (Button)findViewById(R.id.MainListBtnSchedule);
		button.setOnClickListener(OnBtnScheduleClick);
		button = (Button)findViewById(R.id.MainListBtnDelete);
		button.setOnClickListener(OnBtnDeleteClick);
		button = (Button)findViewById(R.id.MainListBtnExit);
		button.setOnClickListener(OnBtnExitClick);
		button = (Button)findViewById(R.id.MainListBtnMenu);
		button.setOnClickListener(OnBtnMenuClick);

		mList_adapter.notifyDataSetChanged();
		// The checked row is restored only when rows exist; mSelectedIdx is expected to lie within
		// the list.
		if ( mList_main.getCount() > 0 ) {
        	//選択状態を表示させる
			mList_main.setItemChecked(mSelectedIdx,true);
		}

		// メインリストからの遷移なら自動ダウンロード処理実施
		if ( this.getCalledCondition().getDirection() == TransitionDirection.Forward ) {
			// Restarts the services stopped in initialize_begin. The FlashAir and map update
			// services start only when their packages are installed.
			Intent updateAppService = new Intent(MainListActivity.this, UpdateAppService.class);
			startService(updateAppService);

			if (UpdateCommon.isApkInstalled(this, mDataSystem.getFLASHAIR_PACKGE()) == true) {
			    Intent updateFlashAirService = new Intent(MainListActivity.this, UpdateFlashAirService.class);
			    startService(updateFlashAirService);
			}
			// 地図アプリがあれば地図の更新サービスも同様に起動する
			if (UpdateCommon.isApkInstalled(this, mDataSystem.getMAP_PACKGE()) == true) {
			    startService(new Intent(MainListActivity.this, UpdateMapService.class));
			}
		}

		// DemoMODE表記切替
		if( mDataSystem != null && mDataSystem.getDemoModeFlg() ){
			((LinearLayout)findViewById(R.id.MainListLLModeHint)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.MainList_main)).setPadding( 0, 0, 0, mHintHeight);
		}else{
			((LinearLayout)findViewById(R.id.MainListLLModeHint)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.MainList_main)).setPadding( 0, 0, 0, 0);
		}			
		
		// The title shows the app name followed by the assembly version in brackets.
		setTitle(getString(R.string.app_name)+"[Ver."+mDataSystem.getAssemblyVersion()+"]");

		Button btnDisp = (Button)findViewById(R.id.MainListBtnDisp);
		btnDisp.setEnabled(true);

		// メインリストからの遷移でない場合のみ処理
		if ( this.getCalledCondition().getDirection() == TransitionDirection.Forward ) {
			// On a forward start at most one startup warning appears. The crash warning wins;
			// otherwise, with the trash option on, a notice is shown when the trash folder holds
			// more entries than getTRASH_MAX. Both dialogs only inform the user.
			if(mCrashflg){
				confirmSendCrashData();
			}else{
				// 掃除してもゴミ箱のファイル数が多すぎたらゴミ箱チェック
				if (mDataSystem.getTRASH_FLG().equals("1")){
					File[] fileTrashData = FileAccess.GetDirList( mDataSystem.getTRASHPATH(), 1);
					if (fileTrashData.length > mDataSystem.getTRASH_MAX()){
						MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
						getText(R.string.trashbox_disp_message), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								}
							});
					}
				}
			}
			// The free-space warning is checked on a forward start whichever of the two warnings
			// above was shown.
			checkDiskSpace();
		}
	}

	/**
	 * loadData assigns a brand-new list object, and the old adapter would keep pointing at the
	 * previous one. A new adapter is therefore created and set before notifying.
	 */
	@Override
	protected void dispDataRefresh() {
		loadData();
		mList_adapter = new ListAdapter(this);
		mList_main.setAdapter(mList_adapter);
		mList_adapter.notifyDataSetChanged();
	}

	/**
	 * Reacts to the two broadcasts registered in initialize_begin. UpdateAppCheck records the
	 * update code and, for anything but "" or "0", asks the user to confirm; for "2" a yes starts
	 * the install thread at once, otherwise a yes waits for the download through waitDownLoad.
	 * UpdateAppDownLoad marks the download finished and sets the code to "2" when its extra is
	 * "0", else to "1".
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent.getAction().equals("UpdateAppCheck") == true ){
				// A broadcast without the extra keeps the previous code instead of clearing it.
				if( intent.getStringExtra("UpdateAppCheckExtra") != null ){
					mHasNewVersion = intent.getStringExtra("UpdateAppCheckExtra");
				}
				if( !mHasNewVersion.equals("")&&!mHasNewVersion.equals("0") ){
						MessageDialog.showConfirmYesDialog( MainListActivity.this,
															getText(R.string.common_alert_title_question),
															getText(R.string.update_dialog_message_confirm_download),
															new DialogInterface.OnClickListener() {
											                    @Override
											                    public void onClick(DialogInterface dialog, int which) {
											                        if(mHasNewVersion.equals( "2" )){
											                        	startUpdateThread();
											                        }else{
											                        	waitDownLoad();
											                        }
											                    }
						});
				}
			} else if( intent.getAction().equals("UpdateAppDownLoad") == true ){
				mDLFinish = true;
				if( intent.getStringExtra("UpdateAppDownLoadExtra").equals("0") ){
					mHasNewVersion = "2";	//アップグレードファイル
				}else{
					mHasNewVersion = "1";	//APKファイル
				}
			}
		}
	};
	
	// 所持容量チェック
	private void checkDiskSpace(){
		// Available blocks times block size, divided by 1024, gives free space in KiB. The float
		// multiply avoids int overflow on large volumes. Example: 20000 blocks of 4096 bytes is
		// 81,920,000 bytes, or 80000 KiB, which is below 100000 and shows the warning.
		StatFs sf = new StatFs(mDataSystem.getBASEPATH());
		
		int DiskSpace = (int)((float)sf.getAvailableBlocks() * sf.getBlockSize()/1024);
		if(DiskSpace < 100000){
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_attention),
			getText(R.string.mainlist_message_warning_disk_space));
		}
	}
	
	// アップデート確認ダイアログ
	private void confirmUpdateProgram() {

		// Reached from updateCheckEnd when a manual check finds code "1" or "2". A yes starts
		// updateProgramMain on a worker thread.
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), 
										   getText(R.string.update_dialog_message_confirm_download), 
										   new DialogInterface.OnClickListener() {
											   @Override
											   public void onClick(DialogInterface dialog, int which) {
												   startUpdateThread();
											   }
										 }); 

	}
	
	// クラッシュログ送信実行確認ダイアログ
	private void confirmSendCrashData() {
		
		// The OK handler is empty, so this dialog only tells the user about damaged data. Sending
		// happens from the context menu of a damaged row.
		MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
									   getText(R.string.mainlist_message_sendcrashdata_message2),
								       new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
									   });
	}


	// 最新バージョンチェック確認スレッド開始
	protected void startUpdateCheckThread() {
		// The modal, non-cancelable dialog blocks the UI while updateCheckMain runs on a plain
		// thread. The finally block posts CHECK_FINISH, so mUpdateProgressbarHandler closes the
		// dialog and calls updateCheckEnd on the UI thread.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.message_verchecking), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		updateCheckMain();
		    	} finally {
			    	mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CHECK_FINISH);
		    	}
		    }
		}).start();
	}

	// アップデート実行処理スレッド開始
	protected void startUpdateThread() {
		// Same pattern as the check thread. UPDATE_FINISH makes the handler close the dialog and
		// call updateProgramEnd to start the install.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.update_notification_content_text_downloading), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		updateProgramMain();
		    	} finally {
			    	mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
		    	}
		    }
		}).start();
	}

	// クラッシュログ一括送信実行スレッド開始
	protected void startSendCrashDataThreadAll() {
		// The flag is cleared before sending starts, so a failure reads as false. The finish code
		// goes to mSendCrashDataProgressbarHandler, which calls sendCrashDataEnd.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.mainlist_message_sendcrashdata_message1), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		mSendCrashData = false;
		    		sendCrashDataMain(true);
		    	} finally {
		    		mSendCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
		    	}
		    }
		}).start();
	}

	// クラッシュログ選択案件送信実行スレッド開始
	protected void startSendCrashDataThread() {
		// Single-row variant; sendCrashDataMain(false) sends only the folder in mSelectedDatapath.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.mainlist_message_sendcrashdata_message1), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		mSendCrashData = false;
		    		sendCrashDataMain(false);
		    	} finally {
		    		mSendCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
		    	}
		    }
		}).start();
	}

	// 実行ログ一括送信実行スレッド開始
	protected void startSendLogFileThreadAll() {
		// Log-send thread for all folders; the finish message leads to sendLogFileEnd.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.mainlist_message_sendlogfile_message), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		sendLogFileMain(true);
		    	} finally {
		    		mSendLogFileProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_SENDLOGFILE_FINISH);
		    	}
		    }
		}).start();
	}

	// 実行ログ選択案件送信実行スレッド開始
	protected void startSendLogFileThread() {
		// Log send for the row at mSelectedIdx, used by the options menu and the context menu.
		mProgressDlg = ProgressDialog.show(this, "",
									getText(R.string.mainlist_message_sendlogfile_message), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		sendLogFileMain(false);
		    	} finally {
		    		mSendLogFileProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_SENDLOGFILE_FINISH);
		    	}
		    }
		}).start();
	}

	// 最新バージョンチェック確認処理
	protected void updateCheckMain() {
		// Looks in the "Update" folder next to the base folder: a base path of <root>/data gives
		// <root>/Update/GWebPicture.apk. When that file exists, its MD5 is passed to
		// UpdateCommon.checkIfExistUpdate together with the package name. Because the code is
		// reset to "0" first, an exception leaves "no update".
		String apkFileHash = "";
		mHasNewVersion = "0";
		
		try {
			String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + "Update" + File.separator;
			mUpdateApkFileApp = strUpdateFolder + "GWebPicture.apk";
			File tmpFile = new File(mUpdateApkFileApp);
			if( tmpFile.exists() == true ){
				apkFileHash = ComputeHash.ComputeFileHashMD5(mUpdateApkFileApp);
			}
			// アップデート有無チェック
			mHasNewVersion = UpdateCommon.checkIfExistUpdate(mDataSystem, getPackageName(), apkFileHash);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// アップデート実行処理
	protected void updateProgramMain() {
		// Sets mUpdateApkFileApp, which updateProgramEnd installs. For code "1" it downloads the
		// latest package and moves it into the update folder; a result of "0" or "", or a failed
		// move, leaves an empty path. For code "2" it points at the file already there. Any other
		// code leaves the path empty, so nothing is installed.
		mUpdateApkFileApp = "";
		mUpdateApkFlashAir = "";
		
		try {

			// ファイルダウンロード
			if ( mHasNewVersion.equals("1") ) {
				// APK
				// 最新APKをダウンロード
				mUpdateApkFileApp = UpdateCommon.getLastestApk(this, mDataSystem);
				if ( !mUpdateApkFileApp.equals("0") && !mUpdateApkFileApp .equals("") ) {
					String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + "Update" + File.separator;

					File tmpFile = new File(mUpdateApkFileApp);
					try {
						FileAccess.moveFile(mUpdateApkFileApp, strUpdateFolder + tmpFile.getName());
						// The path is switched to the moved copy only after moveFile returns, so
						// it never names a file that failed to move.
						mUpdateApkFileApp = strUpdateFolder + tmpFile.getName();
					} catch (Exception e) {
						e.printStackTrace();
						mUpdateApkFileApp = "";
					}
				} else {
					mUpdateApkFileApp = "";
				}
			} else if ( mHasNewVersion.equals("2") ) {
				//アップグレードファイル
				String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + "Update" + File.separator;
				mUpdateApkFileApp = strUpdateFolder + "GWebPicture.apk";
			}
		} catch (Exception e) {
			// ダウンロードエラー
			e.printStackTrace();
		}
	}

	// アップデート実行処理終了
	protected void updateProgramEnd() {

		// Runs on the UI thread after the worker finishes and starts the install only for a
		// non-empty path.
		try {
			// ダウンロード完了
			if ( mUpdateApkFileApp != null && !mUpdateApkFileApp.equals("") ) {
				UpdateCommon.startInstallation(this, mUpdateApkFileApp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 最新バージョンチェック確認処理終了
	protected void updateCheckEnd() {
		
		// Code "0" shows a short toast, while codes "1" and "2" ask before updating. Any other
		// code, such as "", shows nothing.
		if ( mHasNewVersion.equals("0") ) {
			// 最新バージョンです
			Toast.makeText(this, R.string.update_dialog_message_no_update, Toast.LENGTH_SHORT).show();
		} else if ( mHasNewVersion.equals("1") || mHasNewVersion.equals("2")) {
			// アップデートあり
			confirmUpdateProgram();
		}
	}

	/**
	 * With pAllFlg set, every folder under the base path counts as crashed when its info cannot be
	 * read or reading throws. A folder is skipped when CRASHPATH holds <folder name>.zip. Each
	 * remaining folder is sent, and any negative result turns mSendCrashData false; with nothing
	 * to send it stays true. Without the flag only mSelectedDatapath is sent, and success needs a
	 * result of 0 or more.
	 */
	protected void sendCrashDataMain(boolean pAllFlg) {


		try {
			if( pAllFlg ){
				// 全クラッシュデータ送信
				InternetAccess internetAccess = new InternetAccess( mDataSystem, false );
				DataEdit de = new DataEdit();
				File[] subFile = FileAccess.GetDirList( mDataSystem.getBASEPATH(), FileAccess.SORT_DESC );
				mSendCrashData = true;
				for( int n=0; n<subFile.length; n++ ) {
					if( !subFile[n].isDirectory() ){
						// ディレクトリのみ処理する
						continue;
					}
					boolean  crashflg = false;
					try{
						if(de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator ) == null){
							//データが読み込めない場合
							crashflg = true;
						}
					}catch(Exception e){
						crashflg = true;
					}
					// クラッシュデータか否か再判定
					if(crashflg){
						// 再送信zipがあるならクラッシュデータ送信しない
						File crashFile = new File(mDataSystem.getCRASHPATH() + subFile[n].getName() + ".zip");
						if(crashFile.exists()){
							crashflg = false;
						}
					}
					if(crashflg){
						ErrorData senderror = new ErrorData();
						int rtns = senderror.SendDataCrash( internetAccess, mDataSystem, subFile[n].getPath());
						// 送信結果判定
						if( rtns < 0 ){
							// データ送信エラー
							mSendCrashData = false;
						}
					}
				}
			}else{
				// １案件クラッシュデータ送信
				ErrorData senderror = new ErrorData();
				int rtns = senderror.SendDataCrash( mDataSystem, mSelectedDatapath);
				// 送信結果判定
				if( rtns >= 0 ){
					mSendCrashData = true;
				}
			}
		} catch (Exception e) {
			// 送信エラー
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the UI thread once the worker is done. The list is redrawn on success so the status
	 * icons can reflect a new crash zip.
	 */
	protected void sendCrashDataEnd() {
		
		if ( mSendCrashData ) {
			// Listビューを更新する
			mList_adapter.notifyDataSetChanged();

			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_information),
					getString(R.string.mainlist_message_crashdata_send_comp),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});	
		} else {
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
					getString(R.string.mainlist_message_crashdata_send_error),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});	
		}
	}

	/**
	 * Starts from false so that an exception means failure. For all folders it skips those with
	 * neither an image data file nor pictures, or with no log file name. It sends each log file
	 * that exists, and any non-zero return makes the result false. If no log is sent at all, the
	 * result stays true.
	 */
	protected void sendLogFileMain(boolean pAllFlg) {


		try {
			mSendLogFile = false;
			DataEdit de = new DataEdit();
			if( pAllFlg ){
				// 実行ログファイル一括送信 (全案件実行ログファイル)
				File[] subFile = FileAccess.GetDirList( mDataSystem.getBASEPATH(), FileAccess.SORT_DESC );
				mSendLogFile = true;
				
				for( int n=0; n<subFile.length; n++ ) {
					if( !subFile[n].isDirectory() ){
						// ディレクトリのみ処理する
						continue;
					}
						// A null DataInfo makes the next line throw. The outer catch then reports
						// the whole send as failed.
						DataInfo dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator );
						File file = new File(dataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE() );
						if ( ( file.exists() == false && dataInfo.getSTATUS_PICTURE_CNT() == 0 ) ||
								dataInfo.getLOGFILE_NAME() == null ||
								dataInfo.getLOGFILE_NAME().equals("") )   {
							// PictureDataもログファイルもなかったら処理中止
							continue;
						}
						String logPath = dataInfo.getDATA_PATH() + "/" + dataInfo.getLOGFILE_NAME();
						// ログファイルが存在しているか
						File logFileObj = new File( logPath );
						if( logFileObj.exists() ){
							int rtn = LogAccess.SendLogFile(mDataSystem, dataInfo, getClass().getName());
							if( rtn != 0 ){
								// ログ送信エラー
								mSendLogFile = false;
							}
						}
				}
			}else{
				// 実行ログファイル送信 (選択案件の実行ログファイル)
		        DataMainListItem itemList = (DataMainListItem)mList_adapter.getItem(mSelectedIdx);
				// The single-row branch reads the row at mSelectedIdx and reports success only
				// when a log was actually sent with result 0.
				DataInfo dataInfo = de.getInfoData(mDataSystem, itemList.getDataPath() + File.separator );
				File file = new File(dataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE() );
				if ( ( file.exists() || dataInfo.getSTATUS_PICTURE_CNT() != 0 ) &&
						dataInfo.getLOGFILE_NAME() != null &&
						dataInfo.getLOGFILE_NAME().equals("") == false )   {
					// PictureData or ログファイル保存している
					String logPath = dataInfo.getDATA_PATH() + "/" + dataInfo.getLOGFILE_NAME();
					// ログファイルが存在しているか
					File logFileObj = new File( logPath );
					if( logFileObj.exists() ){
						int rtn = LogAccess.SendLogFile( mDataSystem, dataInfo, getClass().getName());
						if( rtn == 0 ){
							// 送信成功
							mSendLogFile = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// 送信エラー
			e.printStackTrace();
			mSendLogFile = false;
		}

	}

	/**
	 * Shows the information or the warning dialog depending on the flag the worker left.
	 */
	protected void sendLogFileEnd() {
		
		if ( mSendLogFile ) {
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_information),
					getString(R.string.mainlist_message_sendlogfile_comp),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});	
		} else {
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
					getString(R.string.mainlist_message_sendlogfile_error),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});	
		}
	}

	/**
	 * The layout is set before super.onCreate, so the views already exist for any code the base
	 * onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mainlist);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs again after returning from the settings screen, so the demo hint and the preferences
	 * are reapplied. When airplane mode prevented loading, mDataSystem is null and this part is
	 * skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// DemoMODE表記切替
		if( mDataSystem != null && mDataSystem.getDemoModeFlg() ){
			((LinearLayout)findViewById(R.id.MainListLLModeHint)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.MainList_main)).setPadding( 0, 0, 0, mHintHeight);
		}else{
			((LinearLayout)findViewById(R.id.MainListLLModeHint)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.MainList_main)).setPadding( 0, 0, 0, 0);
		}			
		
		if( mDataSystem != null){
			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			startReceiver();
		}
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ){
		super.onWindowFocusChanged(hasFocus);
		
		// The hint's real height is known only after layout. A zero height, as when the hint is
		// hidden, keeps the previous value.
		if( hasFocus ){
			TextView ModeHint = (TextView)findViewById(R.id.MainListModeHint);
			if( ModeHint.getHeight() != 0 ){
				mHintHeight = ModeHint.getHeight();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		File tmpFile;
		// Deletes the "Internet" folder that sits beside the parent of the send work path.
		// Example: a send work path of <root>/Send/Work gives <root>/Send/Internet/. In airplane
		// mode mDataSystem was never loaded, so the cleanup is skipped.
		if(mAirplane_mode == 0){
			String workFolder = new File(mDataSystem.getSendWorkPath()).getParent() + File.separator + "Internet" + File.separator;
			tmpFile = new File(workFolder);
			if( tmpFile.exists() == true ){
				FileAccess.deleteFile(tmpFile);
			}
		}
		try {
			// Failure is ignored because app_finish may already have unregistered the receiver.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPreviosKeyPush() {
		app_finish();
	}
	
	// 設定画面に遷移
	private void DispSettings(){
		Intent i = new Intent(MainListActivity.this, MainListSettingActivity.class);
		startActivity(i);
	}
	
	/**
	 * Display and New sit in a sub-menu; the other items are top-level and ordered by the third
	 * argument.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // 業務メニューの作成
        SubMenu mnuBukken = menu.addSubMenu(getString(R.string.mainlist_menu_bukken));
        mnuBukken.setIcon(android.R.drawable.ic_menu_edit);
        MenuItem mnuItemDisp = mnuBukken.add(Menu.NONE, MENU_DISP, 0, getString(R.string.mainlist_btn_disp));
        mnuItemDisp.setIcon(android.R.drawable.ic_menu_edit);
        MenuItem mnuItemNew = mnuBukken.add(Menu.NONE, MENU_NEW, 1, getString(R.string.mainlist_btn_new));
        mnuItemNew.setIcon(android.R.drawable.ic_menu_add);
		MenuItem mnuItemSchedule = menu.add(Menu.NONE, MENU_SCHEDULE, 2, getString(R.string.mainlist_btn_schedule));
		mnuItemSchedule.setIcon(android.R.drawable.ic_menu_agenda);
		MenuItem mnuItemDelete = menu.add(Menu.NONE, MENU_DEL, 3, getString(R.string.mainlist_btn_trash));
		mnuItemDelete.setIcon(android.R.drawable.ic_menu_delete);
		MenuItem mnuItemSetting = menu.add(Menu.NONE, MENU_SETTING, 4, getString(R.string.mainlist_menu_setting));
		mnuItemSetting.setIcon(android.R.drawable.ic_menu_preferences);
		MenuItem mnuItemCheck = menu.add(Menu.NONE, MENU_VERSION_CHECK, 5, getString(R.string.mainlist_menu_ver_check));
		mnuItemCheck.setIcon(android.R.drawable.ic_menu_recent_history);
        MenuItem mnuItemExit = menu.add(Menu.NONE, MENU_EXIT, 6, getString(R.string.common_btn_exit));
		mnuItemExit.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		MenuItem mnuItemSendLogFile = menu.add(Menu.NONE, MENU_SENDLOGFILE, 7, getString(R.string.mainlist_menu_sendlogfile));
		mnuItemSendLogFile.setIcon(android.R.drawable.ic_menu_manage);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Most items call performClick on the matching button, so they pass the same checks as the
	 * buttons. The log-send item sends the log of the currently selected row. Unknown ids go to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_DISP:
			// 業務参照
	        ((Button)findViewById(R.id.MainListBtnDisp)).performClick();
			result = true;
			break;
		case MENU_NEW:
	        // 業務登録
			((Button)findViewById(R.id.MainListBtnNew)).performClick();
			result = true;
			break;
		case MENU_SCHEDULE:
	        // スケジュール設定
			((Button)findViewById(R.id.MainListBtnSchedule)).performClick();
			result = true;
			break;
		case MENU_DEL:
	        // ゴミ箱
			((Button)findViewById(R.id.MainListBtnDelete)).performClick();
			result = true;
			break;
		case MENU_EXIT:
	        // 終了
	        app_finish();
			result = true;
			break;
		case MENU_VERSION_CHECK:
			// 最新バージョンの確認
			startUpdateCheckThread();
			result = true;
			break;
		case MENU_SETTING:
			// 設定画面に遷移
			Intent i = new Intent(MainListActivity.this, MainListSettingActivity.class);
			startActivity(i);
			result = true;
			break;
		case MENU_SENDLOGFILE:
			//実行ログ送信
			startSendLogFileThread();
			result = true;
			break;
		}
		return result || super.onOptionsItemSelected(item);
	}
	
	/**
	 * The long-pressed row decides the menu. Rows whose folder has a damaged-file marker get a
	 * crash-data item instead of the move-to-trash item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;	
		ListView lsv = (ListView) v;
		DataMainListItem selectedItem = (DataMainListItem)lsv.getItemAtPosition(acmi.position);

		if(!DamagedFileAccess.isDamagedFileExsits(selectedItem.getDataPath())){
			menu.setHeaderTitle(getString(R.string.mainlist_contextmenu_title));
			menu.add(Menu.NONE, SUB_MENU_DISP, Menu.NONE, getString(R.string.mainlist_btn_disp));
			menu.add(Menu.NONE, SUB_MENU_DEL, Menu.NONE, getString(R.string.mainlist_btn_delete));
			menu.add(Menu.NONE, SUB_MENU_TRASH, Menu.NONE, getString(R.string.mainlist_context_menu_trash));
			menu.add(Menu.NONE, SUB_MENU_SENDLOGFILE, Menu.NONE, getString(R.string.mainlist_context_menu_sendlogfile));
		} else {
			menu.setHeaderTitle(getString(R.string.mainlist_contextmenu_title));
			menu.add(Menu.NONE, SUB_MENU_DISP, Menu.NONE, getString(R.string.mainlist_btn_disp));
			menu.add(Menu.NONE, SUB_MENU_DEL, Menu.NONE, getString(R.string.mainlist_btn_delete));
			menu.add(Menu.NONE, SUB_MENU_CRASH, Menu.NONE, getString(R.string.mainlist_context_menu_crash));
			menu.add(Menu.NONE, SUB_MENU_SENDLOGFILE, Menu.NONE, getString(R.string.mainlist_context_menu_sendlogfile));
		}

	}

	/**
	 * Acts on the long-pressed row given by AdapterContextMenuInfo, not on mSelectedIdx.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		final AdapterView.AdapterContextMenuInfo info;
		Intent i;

		DataMainListItem itemList;
     
		info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
		switch (item.getItemId()) {
		case SUB_MENU_DISP:
	        //業務参照
			if ( item != null ) {
		        itemList = (DataMainListItem)mList_adapter.getItem(info.position);

				// The long-pressed row becomes the selection, so the index handed to InfoActivity
				// matches the row being opened.
				mSelectedIdx = info.position;

				setPreferencesData();	// preferences情報をmDataSystemに反映
				setDataSystem(mDataSystem);

				i = new Intent(MainListActivity.this, InfoActivity.class); 
				setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
				setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
				setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
				setDeliveryData(InfoActivity.class, "DATA_PATH", itemList.getDataPath() );
				nextActivity(i,-1);
			}
			break;
			
		case SUB_MENU_DEL:
			if ( item != null ) {
				DeleteData(info.position);
			}
			break;
			
		case SUB_MENU_TRASH:
			// The move to trash runs on a worker thread. The row removal is posted to the UI
			// thread, and the final message only closes the dialog.
			mProgressDlg = ProgressDialog.show(MainListActivity.this, "", 
                        getText(R.string.message_processing), true, false);
			mProgressDlg.setCancelable(false);
			final Handler mHandler = new Handler();
		    new Thread(new Runnable() {
		        public void run() {
		        	try {
				        DataMainListItem itemList = (DataMainListItem)mList_adapter.getItem(info.position);
				        if(itemList.getProjectNo() != ""){
				        	mSelectedBukkenno = itemList.getProjectNo();
				        	mSelectedDatapath = itemList.getDataPath();
			    			mHandler.post(new Runnable() {
			    				public void run() {
			    		        	// The selection moves to the previous row: removing row 3
			    		        	// selects 2, and removing row 0 gives -1, which is clamped to
			    		        	// 0.
			    		        	mSelectedIdx = info.position;
			    		        	mDataMainListItem.remove(mSelectedIdx);
			    		   	    	// リスト表示を更新する
			    		        	mList_adapter.notifyDataSetChanged();
			    		        	if ( mList_main.getCount() > 0 ) {
			    		        		mSelectedIdx--;
			    		        		if ( mSelectedIdx < 0 ) {
			    		        			mSelectedIdx = 0;
			    		        		}
			    		        		mList_main.setItemChecked(mSelectedIdx,true);
			    		        	}
			    				}
			    			});
		    				// The folder moves into the trash path under its own name.
		    				FileAccess.moveDirectory(mSelectedDatapath, mDataSystem.getTRASHPATH() + File.separator + new File(mSelectedDatapath).getName());
				        }
		        	} finally {
				    	mSendTrashFileProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_TRASHSEND_FINISH);
		        	}
		        }
		    }).start();
			break;

		case SUB_MENU_CRASH:
			itemList = (DataMainListItem)mList_adapter.getItem(info.position);
			// Only damaged rows, which have an empty project number, can send crash data.
			if(itemList.getProjectNo() == ""){
				mSelectedDatapath = itemList.getDataPath();
				MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question),
												   getText(R.string.mainlist_message_sendcrashdata_confirm2),
												   new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														startSendCrashDataThread();
													}
												   });
			}

			break;
			
		case SUB_MENU_SENDLOGFILE:
			//実行ログ選択案件送信
			itemList = (DataMainListItem)mList_adapter.getItem(info.position);
	        // Log sending is offered only for readable rows, which have a project number.
	        if(itemList.getProjectNo() != ""){
	        	mSelectedIdx = info.position;
	        	startSendLogFileThread();
	        }
			break;

		default:
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**	システム設定のデータチェック 
	 */
	private boolean systemSettingsCheck() {
		
		// Returns true only when all four files exist. An old license file is deleted first, and
		// the settings are reloaded with the extra true argument. The files are then checked in
		// order, license, affiliation, image settings and blackboard, and the first one missing
		// sets mSettingFlg to 1, 2, 3 or 4. An exception returns false with whatever flag was
		// already set.
		boolean result = false;
		
		try {
			mSettingFlg = 0;
			// 旧ライセンスファイルがあれば削除して設定を読み直す
			if (new File(mDataSystem.getLicenseFileOld()).exists()) {
				File pPath = new File(mDataSystem.getLicenseFileOld());
				pPath.delete();
				mDataSystem = DataSystemAccess.loadSystemSettings(MainListActivity.this, true);
				setPreferencesData();
				setDataSystem(mDataSystem);
			}
			// システム設定のデータチェック
			if (new File(mDataSystem.getLicenseFile()).exists() == false) {
				mSettingFlg = 1;
			} else if (new File(mDataSystem.getSettingsPath() + mDataSystem.getSYOZOKUFILE()).exists() == false) {
				mSettingFlg = 2;
			} else if (new File(mDataSystem.getSettingsPath() + mDataSystem.getIMAGESETFILE()).exists() == false) {
				mSettingFlg = 3;
			} else if (new File(mDataSystem.getSettingsPath() + mDataSystem.getBLACKBOARDFILE()).exists() == false) {
				mSettingFlg = 4;
			} else {
				result = true;
			}

		} catch (Exception e) {
			// 例外エラー
		}

		return result;
	}

	/** 表示データを読み込む 
	 * @return 0-正常終了、0以外-異常終了
	 */
	private int loadData() {

		// Rebuilds mDataMainListItem as a new list from the sub-folders of the base path, read in
		// descending order. A folder with a damaged marker, unreadable info or a read exception
		// becomes a crash row and is marked damaged. Readable folders may be moved to trash by age
		// when the trash option is on; the rest are listed. With auto delete on, aged trash
		// folders are then deleted. Returns 0, or -1 when the outer loop throws.
		try{

			mDataMainListItem = new ArrayList<DataMainListItem>();
			DataEdit de = new DataEdit();
			DataInfo dataInfo = null;
			mCrashflg = false;

			File[] subFile = FileAccess.GetDirList( mDataSystem.getBASEPATH(), FileAccess.SORT_DESC );
			for( int n=0; n<subFile.length; n++ ) {
				// dirのみ処理する
				if( !subFile[n].isDirectory() ){
					continue;
				}
				boolean crashflg = false;
				boolean addflg = true;
				String DataPath = subFile[n].getPath() + File.separator; 
				try{
					if(DamagedFileAccess.isDamagedFileExsits(DataPath)){
						// 破損ファイルあるならクラッシュチェックのみここで行う
						crashflg = true;
					}else{
						// データ情報を読み込む
						dataInfo = de.getInfoData(mDataSystem, DataPath);
						if(dataInfo != null){
							// データが読み込めた場合
							if (mDataSystem.getTRASH_FLG().equals("1")){
								addflg = true;
								// ゴミ箱指定あり
								Calendar calendar = Calendar.getInstance();
								// The cutoff is now minus TRASH_DATE days, formatted as
								// yyyyMMddHHmmss. With TRASH_DATE 30, anything dated before the
								// same moment 30 days ago is old.
								calendar.add(Calendar.DATE, mDataSystem.getTRASH_DATE() * -1);
								SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
								try{
									//ゴミ箱指定の案件チェック
									if(dataInfo.getSTATUS_CHECKLIST() == 0 && dataInfo.getSTATUS_PICTURE_CNT() == 0 ){
										// CheckList 0 ,Picture 0 ならば
										String strDate = null;
										//判断用の日付取得
										if ( dataInfo.getDATE_SCHEDULE().equals("") == false) {
											// スケジュール登録されているなら
											strDate = dataInfo.getDATE_SCHEDULE();
											//最終更新日があるなら
											if ( dataInfo.getLASTUPDATE().equals("") == false) {
												String strDate2 = dataInfo.getLASTUPDATE();
												// Schedule date and last update are compared after
												// removing '/', ':' and spaces. The later one is
												// kept, so a recently touched item is not trashed
												// because of an old schedule date.
												String strDateA = strDate.replace("/","").replace(":","").replace(" ","");
												String strDateB = strDate2.replace("/","").replace(":","").replace(" ","");
												if( strDateA.compareTo(strDateB) < 0 ){
													//新しいほうを採用する
													strDate = strDate2;
												}
											}
										} else if ( dataInfo.getLASTUPDATE().equals("") == false) {
											// スケジュール登録されてないなら最終更新日
											strDate =  dataInfo.getLASTUPDATE();
										}

										// With no usable date, the folder name is compared
										// instead.
										if ( strDate == null) {
											strDate = subFile[n].getName();
										}
										// After the separators are stripped, a plain string
										// compare orders the values by time when both have the
										// digit layout of the cutoff. A smaller string is older,
										// and the folder is then moved to trash and left out of
										// the list.
										strDate = strDate.replace("/","").replace(":","").replace(" ","");
										//日付チェック
										if( strDate.compareTo(dtFmt.format(calendar.getTime())) < 0 ){
											// ゴミ箱へ移動
											FileAccess.moveDirectory(subFile[n].getPath(), mDataSystem.getTRASHPATH()+ File.separator+subFile[n].getName());
											addflg = false;
										}
									}else if( dataInfo.getSTATUS_CHECKLIST() != 1 &&
											dataInfo.getSTATUS_CHECKLIST() != 2 &&
											dataInfo.getSTATUS_PICTURE_CNT() ==  dataInfo.getSTATUS_PICTURE_SEND() ){
										// CheckList 1,2以外, PictureDataが全部送信してあれば
										String strDate = null;
										//判断用の日付取得
										if ( dataInfo.getDATE_SCHEDULE().equals("") == false) {
											// スケジュール登録されているなら
											strDate = dataInfo.getDATE_SCHEDULE();
											//最終更新日があるなら
											if ( dataInfo.getLASTUPDATE().equals("") == false) {
												String strDate2 = dataInfo.getLASTUPDATE();
												String strDateA = strDate.replace("/","").replace(":","").replace(" ","");
												String strDateB = strDate2.replace("/","").replace(":","").replace(" ","");
												if( strDateA.compareTo(strDateB) < 0 ){
													//新しいほうを採用する
													strDate = strDate2;
												}
											}
										} else if ( dataInfo.getLASTUPDATE().equals("") == false) {
											// スケジュール登録されてないなら最終更新日
											strDate =  dataInfo.getLASTUPDATE();
										} else if ( dataInfo.getDATE_END().equals("") == false) {
											// 終了日があるなら
											strDate = dataInfo.getDATE_END();
										}

										if ( strDate == null) {
											strDate = subFile[n].getName();
										}
										strDate = strDate.replace("/","").replace(":","").replace(" ","");
										//日付チェック
										if( strDate.compareTo(dtFmt.format(calendar.getTime())) < 0 ){
											// ゴミ箱へ移動
											FileAccess.moveDirectory(subFile[n].getPath(), mDataSystem.getTRASHPATH()+ File.separator+subFile[n].getName());
											addflg = false;
										}
									}
								
								}catch(Exception ex){
									ex.printStackTrace();
									// If the age check throws, the folder stays where it is but is
									// not shown in this scan.
									addflg = false;
								}
							}
						}else{
							// データが読み込めない場合
							crashflg = true;
							addflg = true;
							// The damaged marker is written, so later scans take the quick crash
							// path at the top of the loop.
							DamagedFileAccess.writeDamagedFile( DataPath );
						}
					}
				}catch(Exception e){
					// 読み込み時の例外は破損データとして扱う
					crashflg = true;
					addflg = true;
					DamagedFileAccess.writeDamagedFile( DataPath );
				}

				//addflgは表示したいならTrue ゴミ箱に移動した場合はFalse
				if( addflg ){
					if( !crashflg ){
						// データが読み込めた場合 リスト追加				
						DataMainListItem dataMainItem = new DataMainListItem();
						dataMainItem.setProjectNo( dataInfo.getPROJECT_NO() );
						dataMainItem.setProjectNm( dataInfo.getPROJECT_NM() );
						String work = dataInfo.getDATE_START();
						if ( work.equals("") ) {
							work = dataInfo.getDATE_SCHEDULE();
						}
						if ( work.equals("") ) {
							dataMainItem.setDate("");
							dataMainItem.setTime("");
						} else {
							dataMainItem.setDate(work.substring(0, 10));
							dataMainItem.setTime(work.substring(11, 16));
						}
						dataMainItem.setTanto(dataInfo.getTANTONAME());
						dataMainItem.setStatus(StatusCheck(dataInfo));
						// Rows keep the folder path with a trailing separator; crash handling and
						// deletion use it as the folder path.
						dataMainItem.setDataPath(subFile[n].getPath()+File.separator);
						mDataMainListItem.add(dataMainItem);	
					}else{
						// クラッシュデータ
						DataMainListItem dataMainItem = new DataMainListItem();
						// An empty project number is what marks a crash row throughout the class:
						// the context menu, the adapter and the delete texts all test it.
						dataMainItem.setProjectNo("");
						dataMainItem.setProjectNm("破損データ");
						dataMainItem.setDate("");
						dataMainItem.setTime("");
						dataMainItem.setTanto("");
						dataMainItem.setStatus(STATUS_NO_WORK);
						dataMainItem.setDataPath(subFile[n].getPath()+File.separator);
						mDataMainListItem.add(dataMainItem);
						// One crash row without a restore file is enough to set mCrashflg.
						if(!mCrashflg){
							// クラッシュチェックフラグ
							if(!DamagedFileAccess.isRestoreFileExsits(subFile[n].getPath()+File.separator)){
								// 復旧チェックナシはクラッシュ
								mCrashflg = true;
							}
						}
					}
				}

			}
			
			//自動削除指定されていたら
			if (mDataSystem.getAUTO_DELETE_FLG().equals("1")){
				//ごみ箱の中身を見てdat等も読んで日付を確認
				File[] subFileTrash = FileAccess.GetDirList( mDataSystem.getTRASHPATH(), FileAccess.SORT_DESC );
				for( int n=0; n<subFileTrash.length; n++ ) {
					// dirのみ処理する
					if( !subFileTrash[n].isDirectory() ){
						continue;
					}
						String DataPathTrash = subFileTrash[n].getPath() + File.separator; 
						DataInfo dataInfoTrash= de.getInfoData(mDataSystem, DataPathTrash);
						if(dataInfoTrash != null){
							Calendar calendar = Calendar.getInstance();
							// Auto delete uses its own period, AUTO_DELETE_DATE days, and prefers
							// the last update, then the end date, then the schedule date, then the
							// folder name. Trash folders whose info cannot be read are left
							// untouched.
							calendar.add(Calendar.DATE, mDataSystem.getAUTO_DELETE_DATE() * -1);
							SimpleDateFormat dtFmtAutoDel = new SimpleDateFormat("yyyyMMddHHmmss");
							String strDate = null;
							//案件の最終更新日を使う
							try{
								// 削除するか判断する
								if ( dataInfoTrash.getLASTUPDATE().equals("") == false) {
									// 最終更新日があるなら
									strDate = dataInfoTrash.getLASTUPDATE();
								} else if ( dataInfoTrash.getDATE_END().equals("") == false) {
									// 終了日があるなら
									strDate = dataInfoTrash.getDATE_END();
								} else if ( dataInfoTrash.getDATE_SCHEDULE().equals("") == false) {
									// スケジュール登録されているなら
									strDate = dataInfoTrash.getDATE_SCHEDULE();
								}
								if ( strDate == null) {
									strDate = subFileTrash[n].getName();
								}
								strDate = strDate.replace("/","").replace(":","").replace(" ","");
								if( strDate.compareTo(dtFmtAutoDel.format(calendar.getTime())) < 0 ){
									// 指定期間以上前の案件は消す
									FileAccess.deleteFile(new File(subFileTrash[n].getPath()));
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * A successful return from the schedule or info screen rereads the settings and rescans the
	 * folders on a worker thread. progressbarHandler then closes the reading dialog and redraws
	 * the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		
	    super.onActivityResult(requestCode, resultCode, resultData);

	    if ( resultCode == RESULT_OK &&
	    		( requestCode == REQUEST_SCHEDULE || requestCode == REQUEST_INFO ) ) {
			mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_reading));
			mDataSystem = DataSystemAccess.loadSystemSettings(this);
			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			new Thread(new Runnable() {
			    public void run() {
			    	try {
						loadData();
			    	} catch (Exception e) {
			    		// バックグラウンド処理中に発生した例外を捕捉
			    		e.printStackTrace();
			    	} finally {
				    	progressbarHandler.sendEmptyMessage(0);
			    	}
			    }
			}).start();

	    }
	}
	/**
	 * Closes the reading dialog and notifies the adapter; both steps happen only while a dialog
	 * object exists.
	 */
	private Handler progressbarHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        if ( mProgressDlg != null ) {
	            mProgressDlg.dismiss();
	            mList_adapter.notifyDataSetChanged();
	        }
	    }
	};
	/**
	 * Handles the version-check, install and download-wait finishes. Each case closes the shared
	 * dialog if it is still showing and then continues on the UI thread. The download-wait case
	 * starts the install thread, which opens its own dialog.
	 */
	protected Handler mUpdateProgressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_CHECK_FINISH:
				if ( mProgressDlg != null ) {
                    if (mProgressDlg.isShowing()){
                    	mProgressDlg.dismiss();
                    }
				}
				updateCheckEnd();
				break;
			case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:
				if ( mProgressDlg != null ) {
                    if (mProgressDlg.isShowing()){
                    	mProgressDlg.dismiss();
                    }
				}
				updateProgramEnd();
				break;
			case HANDLER_MESSAGE_TYPE_UpdateAppService_FINISH:
				if ( mProgressDlg != null ) {
                    if (mProgressDlg.isShowing()){
                    	mProgressDlg.dismiss();
                    }
				}
				startUpdateThread();
				break;
			}
		}
	};	
	/**
	 * Finish handler for both crash-send threads. It reuses the UPDATE_FINISH code, which is
	 * harmless because the code is only read here.
	 */
	protected Handler mSendCrashDataProgressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:
				if ( mProgressDlg != null ) {
					if (mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
				}
	            sendCrashDataEnd();
				break;
			}
		}
	};	
	/**
	 * Finish handler for the log-send threads.
	 */
	protected Handler mSendLogFileProgressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_SENDLOGFILE_FINISH:
				if ( mProgressDlg != null ) {
					if (mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
				}
	            sendLogFileEnd();
				break;
			}
		}
	};	
	/**
	 * Finish handler for the move-to-trash thread; the list was already updated by the posted
	 * runnable, so it only closes the dialog.
	 */
	protected Handler mSendTrashFileProgressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_TRASHSEND_FINISH:
				if ( mProgressDlg != null )
				{
					if (mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
				}
				break;
			}
		}
	};	
	
	/**
	 * Records the row, then asks for confirmation, naming the project number or, for crash rows,
	 * the name label. On yes it deletes the folder and its crash zip, removes the row and calls
	 * DeleteDataEnd. It always returns true; a no answer changes nothing.
	 */
	private boolean DeleteData(int pPosition) {
		boolean result = true;
		
        DataMainListItem itemList = (DataMainListItem)mList_adapter.getItem(pPosition);

        mSelectedBukkenno = itemList.getProjectNo();
        mSelectedBukkennm = itemList.getProjectNm();
        mSelectedDatapath = itemList.getDataPath();
		mSelectedIdx = pPosition;
		StringBuilder msg = new StringBuilder();
		msg.setLength(0);
		if(mSelectedBukkenno != ""){
			msg.append(mSelectedBukkenno);			
		}else{
			msg.append(mSelectedBukkennm);
		}
		msg.append(getText(R.string.mainlist_message_delete_confirm));
		MessageDialog.showConfirmYesDialog( MainListActivity.this,
											getText(R.string.common_alert_title_question),
											msg.toString(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													File targetFile = new File(mSelectedDatapath);
													FileAccess.deleteFile(targetFile);
													File crashFile = new File(mDataSystem.getCRASHPATH() + targetFile.getName() + ".zip");
													if ( crashFile.exists() ) {
														FileAccess.deleteFile(crashFile);
													}
													// Listビューを更新する
													mDataMainListItem.remove(mSelectedIdx);
													mList_adapter.notifyDataSetChanged();
													DeleteDataEnd();
												}
		});
		
		return result;
	}

	/**
	 * Shows a toast naming the deleted item, then moves the selection up one row, clamped at 0, as
	 * the trash path does.
	 */
	private void DeleteDataEnd() {
		
		// メッセージ表示
		StringBuilder msg = new StringBuilder();
		msg.setLength(0);
		msg.append(getText(R.string.mainlist_toast_delete_comp));
		if ( mSelectedBukkenno != "" ) {
			msg.append(mSelectedBukkenno);			
		} else {
			msg.append(mSelectedBukkennm);
		}
		msg.append(getText(R.string.mainlist_toast_delete_comp_end));
		Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
		
		if ( mList_main.getCount() > 0 ) {
			mSelectedIdx--;
			if ( mSelectedIdx < 0 ) {
				mSelectedIdx = 0;
			}
			mList_main.setItemChecked(mSelectedIdx,true);
		}
	}

	
	/**
	 * Opens the selected project in update mode. It returns quietly when the list is empty or the
	 * stored index lies past the end.
	 */
	private View.OnClickListener OnBtnDispClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        // 一覧選択チェック
	        ListView lsv = (ListView)findViewById(R.id.MainListBukkenList);
	        if ( lsv.getCount() <= 0 || mSelectedIdx >= lsv.getCount() ) {
	        	return;
	        }
	        DataMainListItem selectedItem = (DataMainListItem)lsv.getItemAtPosition(mSelectedIdx);
	        if(selectedItem == null){
	            return;
	        }

			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			// 遷移
			Intent i = new Intent(MainListActivity.this, InfoActivity.class); 
			setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
			setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
			setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
			setDeliveryData(InfoActivity.class, "DATA_PATH", selectedItem.getDataPath() );
			nextActivity(i,-1);
		}
	};
	
	/**
	 * New project: add mode, index 0 and an empty data path, so InfoActivity starts from a blank
	 * record.
	 */
	private View.OnClickListener OnBtnNewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			
			// 遷移
			Intent i = new Intent(MainListActivity.this, InfoActivity.class); 
			setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
			setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_ADD);
			setDeliveryData(DELI_KEY_SELECTED_IDX, 0);
			setDeliveryData(InfoActivity.class, "DATA_PATH", "" );
			nextActivity(i,-1);
		}
	};
	/**
	 * The schedule screen receives the whole list and the current selection in update mode.
	 */
	private View.OnClickListener OnBtnScheduleClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			
			// 遷移
			Intent i = new Intent(MainListActivity.this, ScheduleCondActivity.class);
			setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
			setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
			setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
			nextActivity(i,-1);
		}
	};
	
	/**
	 * The trash screen receives the current mode and selection rather than a fixed mode.
	 */
	private View.OnClickListener OnBtnDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setPreferencesData();	// preferences情報をmDataSystemに反映
			setDataSystem(mDataSystem);
			// 遷移

			Intent i = new Intent(MainListActivity.this, TrashBoxActivity.class); 
			setDeliveryData(DELI_KEY_EDIT_MODE, mEditMode);
			setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
			setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
			nextActivity(i,-1);
			
		}
	};
	/**
	 * Before closing, each delivery entry whose key is listed in the photo screen's "positionList"
	 * is released, so no photo data stays held after exit.
	 */
	private View.OnClickListener OnBtnExitClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// 撮影画面の受け渡しデータを解放する
			if(getDeliveryData(PictureAddActivity.class.getName(), "positionList")  != null){
				ArrayList<String> positionList = new ArrayList<String>();
				positionList = (ArrayList<String>)getDeliveryData(PictureAddActivity.class.getName(), "positionList");
				for (String position :positionList ){
					releaseDeliveryData(PictureAddActivity.class.getName(), position);
				}
			}

			app_finish();
		}
	};
	/**
	 * The menu button opens the settings screen, the same as the Settings item of the options
	 * menu.
	 */
	private View.OnClickListener OnBtnMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DispSettings();
		}
	};
	/**
	 * Copies the user's preferences into mDataSystem. A missing key is first written with its
	 * default via commit, which saves synchronously, and the default is used. The defaults are
	 * false for every boolean flag except automatic sending, which is true, and "1" for the GPS
	 * timing and checklist move settings.
	 */
	private void setPreferencesData(){
		
		boolean bPictureDefaultOrientationFlg;
		boolean bPictureAddGPSFlg;
		boolean bCameraDisplayDirectionFlg;
		String strGPSCatchEventType;
		boolean bAutoDataSendFlg;
		String strCheckListMoveOperationType;
		boolean bCalsModeFlg;
		boolean bPreEditModeFlg;
		boolean bNotAddNumberFlg;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// 撮影向き
		if (!sp.contains(getString(R.string.mainlist_setting_picturesend_default_orientation_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_picturesend_default_orientation_key),
					false
				).commit();
			bPictureDefaultOrientationFlg = false;
		} else {
			bPictureDefaultOrientationFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_picturesend_default_orientation_key),false);
		}
		mDataSystem.setPictureDefaultOrientationFlg(bPictureDefaultOrientationFlg);
		// GPS情報埋め込み
		if (!sp.contains(getString(R.string.mainlist_setting_picturesend_dispgps_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_picturesend_dispgps_key),
					false
				).commit();
			bPictureAddGPSFlg = false;
		} else {
			bPictureAddGPSFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_picturesend_dispgps_key),false);
		}
		mDataSystem.setPictureAddGPSFlg(bPictureAddGPSFlg);
		// カメラ起動時の表示向き選択
		if (!sp.contains(getString(R.string.mainlist_setting_camera_display_direction_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_camera_display_direction_key),
					false
				).commit();
			bCameraDisplayDirectionFlg = false;
		} else {
			bCameraDisplayDirectionFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_camera_display_direction_key),false);
		}
		mDataSystem.setCameraDisplayDirectionFlg(bCameraDisplayDirectionFlg);
		// GPS情報タイミング
		if (!sp.contains(getString(R.string.mainlist_setting_gps_catch_event_type_key)) == true){
			sp.edit().putString(
					getString(R.string.mainlist_setting_gps_catch_event_type_key),
					"1"
				).commit();
			strGPSCatchEventType = "1";
		} else {
			strGPSCatchEventType = sp.getString(getString(
					R.string.mainlist_setting_gps_catch_event_type_key),"1");
		}
		mDataSystem.setGPSCatchEventType(strGPSCatchEventType);
		// 画像の自動送信
		if (!sp.contains(getString(R.string.mainlist_setting_autosend_sendflg_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_autosend_sendflg_key),
					true
				).commit();
			bAutoDataSendFlg = true;
		} else {
			bAutoDataSendFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_autosend_sendflg_key),true);
		}
		mDataSystem.setAutoDataSendFlg(bAutoDataSendFlg);

		// チェックリストの移動方法
		try{
			if( !sp.contains(getString(R.string.mainlist_setting_checkList_move_operation_type_key)) ){
				sp.edit().putString(
						getString(R.string.mainlist_setting_checkList_move_operation_type_key), 
						"1"
						).commit();
				strCheckListMoveOperationType = "1";
			} else {
				strCheckListMoveOperationType = sp.getString(
						getString(R.string.mainlist_setting_checkList_move_operation_type_key),
						"1");
			}
			mDataSystem.setCheckListMoveOperationType(strCheckListMoveOperationType);
		}catch(Exception e){
			// 読込に失敗した場合は既定値を設定する
			sp.edit().putString(
					getString(R.string.mainlist_setting_checkList_move_operation_type_key), 
					"1"
					).commit();
			strCheckListMoveOperationType = "1";
			mDataSystem.setCheckListMoveOperationType(strCheckListMoveOperationType);
		}
		// CALS出力
		if (!sp.contains(getString(R.string.mainlist_setting_calsmodeflg_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_calsmodeflg_key),
					false
				).commit();
			bCalsModeFlg = false;
		} else {
			bCalsModeFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_calsmodeflg_key),false);
		}
		mDataSystem.setCalsModeFlg(bCalsModeFlg);

		// 撮影時に詳細へのセットを行う
		if (!sp.contains(getString(R.string.mainlist_setting_preeditmodeflg_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_preeditmodeflg_key),
					false
				).commit();
			bPreEditModeFlg = false;
		} else {
			bPreEditModeFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_preeditmodeflg_key),false);
		}
		mDataSystem.setPreEditModeFlg(bPreEditModeFlg);

		// 撮影ファイル名を日付処理番号処理しない
		if (!sp.contains(getString(R.string.mainlist_setting_not_addnumber_key)) == true){
			sp.edit().putBoolean(
					getString(R.string.mainlist_setting_not_addnumber_key),
					false
				).commit();
			bNotAddNumberFlg = false;
		} else {
			bNotAddNumberFlg = sp.getBoolean(getString(
					R.string.mainlist_setting_not_addnumber_key),false);
		}
		mDataSystem.setNotAddNumberFlg(bNotAddNumberFlg);
	}
	
	/**
	 * Stops only the app update service and unregisters the receiver before finishing; either step
	 * may throw, which is ignored. onDestroy tries to unregister again and also ignores the
	 * failure.
	 */
	private void app_finish(){
		try{
			Intent updateService = new Intent(MainListActivity.this, UpdateAppService.class);
			stopService(updateService);
			unregisterReceiver(mReceiver);
		}catch(Exception e){
		}

		finish();
	}
	
	/**
	 * ArrayAdapter over the list object that mDataMainListItem held when it was built. Each row
	 * shows project number, name, date, time, the person's name in two 3-character cells and a
	 * status icon.
	 */
	public class ListAdapter extends ArrayAdapter<DataMainListItem> 
	{
		public ListAdapter(Context context) {
	        super(context, R.layout.mainlist_dtl, R.id.mainlist_dtl_bukken_nm , mDataMainListItem);
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        if (null == convertView) {  
	            // The superclass inflates the row layout only when there is no view to reuse;
	            // fields are then set on every call.
	            convertView = super.getView(position, convertView, parent);
	        }  
	        // Rows read from the field mDataMainListItem, not from the adapter's own copy of the
	        // reference.
	        DataMainListItem listdata = mDataMainListItem.get(position);  
	        String bukkenno = listdata.getProjectNo();
	        String bukkennm = listdata.getProjectNm();
	        String bukkendate = listdata.getDate();
	        String bukkentime = listdata.getTime();
	        String tanto = listdata.getTanto();
	        int status = listdata.getStatus();
	        String tag = bukkenno + bukkennm + bukkendate + bukkentime + tanto + status;
	        convertView.setTag(tag);
	   
	        TextView tvBukkenNo = (TextView) convertView.findViewById(R.id.mainlist_dtl_bukken_no);
	        TextView tvBukkenNm = (TextView) convertView.findViewById(R.id.mainlist_dtl_bukken_nm);
	        TextView tvDate = (TextView) convertView.findViewById(R.id.mainlist_dtl_date);
	        TextView tvTime = (TextView) convertView.findViewById(R.id.mainlist_dtl_time);
	        TextView tvTantoNm = (TextView) convertView.findViewById(R.id.mainlist_dtl_tanto_nm);
	        TextView tvTantoNm2 = (TextView) convertView.findViewById(R.id.mainlist_dtl_tanto_nm2);
	        TextView tvStatus = (TextView) convertView.findViewById(R.id.mainlist_dtl_status);
	        
	        tvBukkenNo.setText(bukkenno);
	        tvBukkenNm.setText(bukkennm);
			tvDate.setText(bukkendate);
			tvTime.setText(bukkentime);
			// Padding with six spaces makes both substrings safe for short names. "ABCDEFG" shows
			// "ABC" and "DEF", while "AB" shows "AB " and a blank cell. Characters after the sixth
			// are not shown.
			tanto = tanto + "      ";
			tvTantoNm.setText(tanto.substring(0, 3));
			tvTantoNm2.setText(tanto.substring(3, 6));

			// Crash rows show a red label and no name. The icon is the round mark when a restore
			// file or a crash zip exists, otherwise the hyphen.
			if(bukkenno == ""){
				tvBukkenNo.setText("破損データ");
				tvBukkenNo.setTextColor(Color.RED);
				tvBukkenNm.setText("");
				
				if(!DamagedFileAccess.isRestoreFileExsits(listdata.getDataPath()+File.separator)){
					// 復旧ファイルが無い場合は再送信zipの有無で表示を切り替える
					File dataFilePath = new File(listdata.getDataPath());
					File crashFile = new File(mDataSystem.getCRASHPATH() + dataFilePath.getName() + ".zip");
					if ( crashFile.exists() ) {
						tvStatus.setBackgroundResource(R.drawable.status_round2);//送信済
					}else{
						tvStatus.setBackgroundResource(R.drawable.status_hyphen);//未作業
					}
				}else{
					tvStatus.setBackgroundResource(R.drawable.status_round2);//送信済
				}
			} else {
				tvBukkenNo.setTextColor(Color.WHITE);
				// Readable rows map status 1 to the triangle, 2 to the round mark and any other
				// value to the hyphen.
				if(status == STATUS_WORKING){
					tvStatus.setBackgroundResource(R.drawable.status_triangle);
				}else if(status == STATUS_COMPLETE){
					tvStatus.setBackgroundResource(R.drawable.status_round2);
				}else{
					tvStatus.setBackgroundResource(R.drawable.status_hyphen);
				}
			}
	        
	        return convertView;   
	     }  
	}

	
	/**
	 * Returns 0, 1 or 2 from the picture counts and, when a checklist id is set, the checklist
	 * status. For an empty id or the literal id tested here, it returns 0 with no pictures, 2 when
	 * all pictures are sent and 1 otherwise. Example: 5 taken and 5 sent gives 2, 5 and 3 gives 1.
	 * Otherwise it returns 0 with checklist status 0 and no pictures, and 2 only for status 11 or
	 * 12 with all pictures sent; status 11 with no pictures gives 1.
	 */
	private int StatusCheck(DataInfo pDataInfo) {
		
		// 0:未、1：作業中、2:完了
		int Stat = 0;
		
		if(pDataInfo.getCHECKLIST_ID().equals( "00000000" ) || pDataInfo.getCHECKLIST_ID().equals( "" ) ){
			if( pDataInfo.getSTATUS_PICTURE_CNT() == 0 && pDataInfo.getSTATUS_PICTURE_CNT()  == 0 ){
				Stat = 0;
			}
			else{
			if( pDataInfo.getSTATUS_PICTURE_CNT() != 0 && pDataInfo.getSTATUS_PICTURE_CNT() ==  pDataInfo.getSTATUS_PICTURE_SEND() ){
				Stat = 2;
			}else{
				Stat = 1;
			}
		}
		} else {
			if( pDataInfo.getSTATUS_CHECKLIST() == 0  &&  pDataInfo.getSTATUS_PICTURE_CNT()==0 ){
					Stat = 0;
			} else {
				if ( (pDataInfo.getSTATUS_CHECKLIST() == 11  || pDataInfo.getSTATUS_CHECKLIST() == 12) && pDataInfo.getSTATUS_PICTURE_CNT() !=0 && pDataInfo.getSTATUS_PICTURE_CNT() ==  pDataInfo.getSTATUS_PICTURE_SEND() ){
				Stat = 2;
			} else {
				Stat = 1;
			}
		}
		}
		
		return Stat;
	}
	/**
	 * Polls mDLFinish once a second until the download broadcast sets it. After more than 10
	 * seconds it sets the flag itself, so the loop ends about a second later. The finally block
	 * then asks the handler to start the install thread with whatever code mHasNewVersion holds.
	 */
	private void waitDownLoad() {
		mProgressDlg = ProgressDialog.show(MainListActivity.this, "", getText(R.string.update_notification_content_text_downloading), true, false);
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable() {
			private final long start = System.currentTimeMillis();
			private long end;

		    public void run() {
		    	try {
					while(true){
						if( mDLFinish ){
							break;
						}
						end = System.currentTimeMillis();
						// 10秒でタイムアウト
						if(end - start > (10 * 1000)){
							mDLFinish = true;
						}
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally {
					mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UpdateAppService_FINISH);
				}
		    }
		}).start();
	}
	
	/**
	 * Download-finished flag. mReceiver sets it on the UI thread and waitDownLoad reads it, or
	 * sets it on timeout, from its polling thread.
	 */
	private boolean mDLFinish = false;
}
