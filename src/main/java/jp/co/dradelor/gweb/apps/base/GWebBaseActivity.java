/*
 * Base activity for the app's screens. It runs each screen's start-up work on a background thread
 * behind a progress dialog, then finishes that work on the UI thread through
 * mSuperProgressbarHandler, optionally starts GPS, and registers screen-off receivers for
 * automatic data sending. Static fields carry GPS state (indicator view, last fix, its time,
 * recording flag) across all subclasses, and the status listener and onLocationChanged share them
 * to colour the indicator and record fixes into mGpsLocations. Screen changes go through
 * nextActivity and previousActivity, which attach a DataCalledCondition that the next screen's
 * onCreate reads back, plus group-keyed delivery data held by GWebApplication.
 */
package jp.co.dradelor.gweb.apps.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.apps.service.AutoDataSendIntentService;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Subclasses implement initialize_begin (worker thread), initialize_end (UI thread, only after
 * success) and dispDataRefresh; the location callbacks arrive because this activity passes itself
 * to requestLocationUpdates.
 */
public abstract class GWebBaseActivity extends Activity implements LocationListener
{
	/**
	 * Static, so shared by every screen: while true, fixes judged usable are appended to
	 * mGpsLocations.
	 */
	protected static boolean mBeginLocating = false;
    /**
     * Static indicator view shared by all screens; every GPS display path is skipped while it is
     * null, and it shows the number of satellites used in the fix, or "0", on a green or red
     * background.
     */
    protected static TextView mGpsIndicator;
    private static boolean mIsNewLocation;
    /**
     * Most recent fix and its receipt time; the time is taken from SystemClock.elapsedRealtime, so
     * it is compared only against that clock when judging freshness.
     */
    private static Location mLastLocation;
    private static long mLastLocationMillis;
    
    protected static boolean mIsGpsAvailable = false;
    /**
     * Read after initialization to start GPS even on screens that do not use it; cleared on a
     * forward move into MainListActivity and set in onDestroy from the finish-off preference.
     */
    protected static boolean mHaveCameraStarted = false;
    /**
     * Checked together with the DataSystem auto-send flag before the screen receiver is registered
     * or the send service is started.
     */
    protected static boolean mIsAutoSendAvailable = true;
    
	private LocationManager mLocationManager;
    private GpsStatus.Listener GpsListener;
    private final String GPS_PROVIDER_NAME = LocationManager.GPS_PROVIDER;
    public static final String GPS_KBN_MUST_VALUE = "1";
    public static final String GPS_CHECK_NORMAL = "0";
    public static final String GPS_CHECK_T1     = "1";
    /**
     * When false, GPS may still be started from preferences, but the indicator and recording paths
     * are all skipped because they test this flag.
     */
    protected boolean mToUseGpsLocating = false;
    /**
     * GPS_CHECK_T1 makes onLocationChanged count satellites and record fixes directly; any other
     * value leaves counting and recording to the satellite-status event.
     */
    protected String mGpsCheckType      = GPS_CHECK_NORMAL;
    /**
     * Written only on the T1 path of onLocationChanged and read only by the T1 satellite-status
     * check.
     */
    private int mSatelliteCount = 0;

	/**
	 * メソッド処理結果(情報なし)
	 */
	public static final int RESULT_NONE = 1;
	/**
	 * メソッド処理結果(正常)
	 */
	public static final int RESULT_NORMAL = 2;
	/**
	 * メソッド処理結果(処理中断)
	 */
	public static final int RESULT_ABORT = 3;
	/**
	 * メソッド処理結果(処理後データ更新有)
	 */
	public static final int RESULT_DATA_UPDATE = 4;
	/**
	 * メソッド処理結果(処理後データ更新無)
	 */
	public static final int RESULT_DATA_NO_UPDATE = 5;
	/**
	 * メソッド処理結果(処理後データ無し)
	 */
	public static final int RESULT_NO_DATA = 6;	
	/**
	 * メソッド処理結果(初回起動)
	 */
	public static final int RESULT_FIRST_USER_GWEB = 7;
		
    /**
     * Message codes for mSuperProgressbarHandler; subclasses can post the protected ones, while
     * NEW_THREAD_CLEAN is posted only by startNewThread.
     */
    protected final int HANDLER_MESSAGE_TYPE_INIT_FINISH = 0;
    protected final int HANDLER_MESSAGE_TYPE_CHANGE_HINT = 1;
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH = 2;
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR = 3;
    private final int HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN = 4;
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH_AND_CLEAN = 5;

    /**
     * Shared by initialization, startNewThread and the auto-send dialog; each of them replaces the
     * reference, so a dismiss acts on whichever dialog was created last.
     */
    private ProgressDialog mProgressDlg;
    private Thread mInitThread;
    private boolean mInitSuccess = false;
    
    private GWebApplication mApplication = null;
    
    private static final String INTEN_KEY_GWEB_ACTIVITY_CONDITION = "gwebActivityCondition";
    
	private DataCalledCondition mCalledCondition = null;

	/**
	 * 非同期処理で表示するダイアログに
	 * 表示するメッセージのリソースＩＤを保持します。
	 */
	private int mCurrentProcessMessageId;

	private boolean isImputMethodClose = false;

	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply with this code triggers
	 * dispDataRefresh.
	 */
	private final int REQUEST_AUTODATASEND = 10;
	/**
	 * Static store that both recording paths call directly, so it must be assigned before
	 * mBeginLocating becomes true.
	 */
	public static GpsLocations mGpsLocations;
	
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {

        super.onCreate(pSavedInstanceState);
        
        mApplication = (GWebApplication)getApplication();
        // The condition is attached by nextActivity or previousActivity under
        // INTEN_KEY_GWEB_ACTIVITY_CONDITION; a launch without it gets a default
        // DataCalledCondition, so later code never sees null.
        mCalledCondition =  (DataCalledCondition) this.getIntent().getSerializableExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION);
        if(mCalledCondition == null){
        	mCalledCondition = new DataCalledCondition();
        }
        
        Context context = this.getApplicationContext();

		//例外ハンドラを設定
		Thread.UncaughtExceptionHandler newHandler = new GWebUncaughtExceptionHandler(context);
		// Installed as the process-wide default for all threads, and replaced again by each
		// activity that is created.
		Thread.setDefaultUncaughtExceptionHandler(newHandler);
        
        // A forward move into the main list clears the camera flag, so GPS starts there only if
        // that screen's own settings ask for it.
        if((mCalledCondition.getDirection() == DataCalledCondition.TransitionDirection.Forward)
        		&& this instanceof MainListActivity){//メインなら
        	mHaveCameraStarted = false;
        }
        // Runs last so the application and call condition are ready before initialize_begin
        // starts.
        this.doInitialize();
    }
    
    /**
     * 初期化処理を行います
     */
    protected void doInitialize(){
        // Remembered so getCurrentProcessMessageId can report the message currently displayed.
        mCurrentProcessMessageId = R.string.message_reading;
    	// This indeterminate, non-cancelable dialog covers the screen until INIT_FINISH dismisses
    	// it.
    	mProgressDlg = ProgressDialog.show(this, "", getText(mCurrentProcessMessageId) , true , false);
    	mProgressDlg.setCancelable(false);
    	mInitThread = new Thread(new Runnable(){
    		public void run(){
    			try{
    		    	// Stays false when initialize_begin throws, because the assignment after it is
    		    	// skipped while the finally block still posts INIT_FINISH; initialize_end and
    		    	// startReceiver are then not run.
    		    	mInitSuccess = false;
    		    	initialize_begin();
    		    	mInitSuccess = true;
    			}finally{
    				// Posted from finally so the dialog is dismissed even on failure; the handler
    				// delivers the message on the UI thread.
    				mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_INIT_FINISH);
    			}
    		}
    	
    	});
    	mInitThread.start();
    }

    /**
     * 新しくスレッドを開始させます。
     */
    protected void startNewThread(int pMsgId) {
        // The CLEAN message posted after newThreadMainProcess only dismisses this dialog, so a
        // subclass that needs newThreadFinishProcess or newThreadProcessError must post
        // NEW_THREAD_FINISH or NEW_THREAD_ERROR itself.
        mProgressDlg = ProgressDialog.show(this, "", getText(pMsgId) , true , false);
        mProgressDlg.setCancelable(false);
        
    	Thread newThread = new Thread(new Runnable(){
    		public void run(){
    			try{
    				newThreadMainProcess();
    			}finally{
    				mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN);
    			}
    		}
    	});
    	newThread.start();
    }

    /**
     * 新規スレッド上の主処理です。
     * このメソッドをオーバーライドする事で、startNewThread にて
     * 自動的にスレッドを開始できます。
     */
    protected void newThreadMainProcess() {
    }

    /**
     * 新規スレッド上での処理終了後に呼び出されます。
     * 必要に応じてオーバーライドしてください。
     */
    protected void newThreadFinishProcess() {
    }
    
    /**
     * 新規スレッド上での処理でエラーが発生した時に呼び出されます。
     * 必要に応じてオーバーライドしてください。
     */
    protected void newThreadProcessError() {
    }

    /**
     * 現在表示しているメッセージを変更します。
     * @param resId 表示するメッセージのリソースＩＤ
     */
    protected void changeAlertMessage(int resId) {
    	// Can be called from a worker thread: the text change is posted to the handler and applied
    	// on the UI thread, and nothing is posted when no dialog is showing.
    	if (mProgressDlg != null && mProgressDlg.isShowing()) {
    		Message newMsg = mSuperProgressbarHandler.obtainMessage(HANDLER_MESSAGE_TYPE_CHANGE_HINT);
    		newMsg.arg1 = resId;
    	   	mSuperProgressbarHandler.sendMessage(newMsg);
    	}
    }

    /**
     * Created during activity construction with the default constructor, so handleMessage runs on
     * the UI thread and may touch dialogs and views.
     */
    protected Handler mSuperProgressbarHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case HANDLER_MESSAGE_TYPE_INIT_FINISH:
					// If the dialog is no longer showing, the init finish, receiver setup and GPS
					// start are all skipped.
					if(mProgressDlg != null && mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
						if(mInitSuccess){
							initialize_end();
							startReceiver();
						}

						// Example: a screen with mToUseGpsLocating false finds no start-on key on
						// first run, writes start-on true and finish-off false, and starts GPS;
						// later runs follow the stored start-on value.
						boolean shouldStartGps = mToUseGpsLocating;

						if(!shouldStartGps){// gps利用しないActivity
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GWebBaseActivity.this);
							if(!sp.contains(getString(R.string.mainlist_setting_gps_start_on_key))){
								sp.edit()
								.putBoolean(getString(R.string.mainlist_setting_gps_start_on_key), true)
								.putBoolean(getString(R.string.mainlist_setting_gps_finish_off_key), false)
								.commit();
								shouldStartGps = true;
							}
							else{
								shouldStartGps = sp.getBoolean(getString(R.string.mainlist_setting_gps_start_on_key), false);
							}
						}

						if(shouldStartGps || mHaveCameraStarted)//各アクティビティgps利用するかまたはカメラを利用して起動している
						{
							startRequestLocationUpdates();
							// The indicator starts red until a satellite-status event or provider
							// status reports a usable fix.
							setGpsStatus(false);
						}
					}
				break;
				case HANDLER_MESSAGE_TYPE_CHANGE_HINT:
					if(mProgressDlg != null && mProgressDlg.isShowing()){
						mCurrentProcessMessageId = msg.arg1;
						mProgressDlg.setMessage(getText(mCurrentProcessMessageId));
					}
				break;
				// Unlike NEW_THREAD_CLEAN, these finishing codes call the subclass hooks on the UI
				// thread.
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH_AND_CLEAN:
					if(mProgressDlg != null && mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
					
					/** 新スレッド終了時の処理 */
					newThreadFinishProcess();
					break;
					
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH:
					/** 新スレッド終了時の処理 */
					newThreadFinishProcess();
					break;
					
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR:
					/** 新スレッド処理でエラー発生時の処理 */
					newThreadProcessError();
					break;
					
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN:
					if(mProgressDlg != null && mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
					break;
			}
		}
	};
    
    /**
     * アプリケーションの初期化開始時に呼び出されます。
     * アプリケーションの開始に必要な処理があれば、実装してください。
     */
    protected abstract void initialize_begin();
    
    /**
     * アプリケーションの初期化処理終了時に呼び出されます。
     * アプリケーションの開始に必要な処理があれば、実装してください。
     */
    protected abstract void initialize_end();

    /**
     * 自動データ送信終了時などに画面表示の更新のため呼び出されます。
     */
    protected abstract void dispDataRefresh();
    

    @Override
    protected void onResume(){
    	super.onResume();
    	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates and the status listener are always removed here, so the next screen registers
        // its own during its initialization.
        stopRequestLocationUpdates();

		// Only GPS-using screens decide whether GPS continues on the next screen: finish-off true
		// clears mHaveCameraStarted, otherwise it is set so the next screen's INIT_FINISH starts
		// GPS.
		if (mToUseGpsLocating) {
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if(sp.getBoolean(getString(R.string.mainlist_setting_gps_finish_off_key), false)){
		        mHaveCameraStarted = false;	//終了時位置情報取得停止
			}
			else{
		        mHaveCameraStarted = true;	//終了時位置情報取得停止しない
			}
		}
		
		DataSystem dataSystem = mApplication.getDataSystem();
		if (dataSystem != null && dataSystem.getAutoDataSendFlg() && mIsAutoSendAvailable) {
			try {
				// unregisterReceiver throws when the receiver is not registered, so failures here
				// and below are ignored.
				unregisterReceiver(mReceiver);
			} catch(Exception e) {
			}
		}
		try {
			unregisterReceiver(autoSendDataReceiver);
		} catch(Exception e) {
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	if(resultCode == RESULT_OK && requestCode == REQUEST_AUTODATASEND){
        	dispDataRefresh();
        }
        // Re-registers the screen receiver after any returning activity; startReceiver removes any
        // earlier registration first.
        startReceiver();
    }

	/**
	 * Records availability and colours the indicator only on GPS-using screens with an indicator;
	 * otherwise the call changes nothing.
	 */
	private void setGpsStatus(boolean pAvailable) {
		if (mToUseGpsLocating && mGpsIndicator != null) {
			mIsGpsAvailable = pAvailable;
			if (pAvailable) {
				mGpsIndicator.setBackgroundColor(Color.GREEN);
			} else {
				mGpsIndicator.setBackgroundColor(Color.RED);
			}
		}
	}

	/**
	 * Offers the system location settings screen when the GPS provider is turned off.
	 */
	private void alermNoGpsService() {
		MessageDialog.showInformationDialog(this,
				getText(R.string.common_alert_title_information),
				getText(R.string.picture_alert_text_gps_off),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(intent);
					}
				});
	}

	private void startRequestLocationUpdates() {
		// The status listener is built and added only when no manager is held;
		// stopRequestLocationUpdates clears the manager, so the next call builds a fresh one.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        GpsListener = new GpsStatus.Listener() {
	            @Override
	            public void onGpsStatusChanged(int event) {
	            	switch (event) {
	                case GpsStatus.GPS_EVENT_FIRST_FIX:
	                    mIsGpsAvailable = true;
	                    break;
	                // Example: with the last fix received at elapsedRealtime 10000, an event at
	                // 12500 counts as fresh (2500 < 3000), while one at 13200 does not and the
	                // indicator shows "0" in red.
	                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
	            		if(mToUseGpsLocating && mLocationManager != null && mGpsIndicator != null){
		            		// T1 judges availability from a fresh fix plus the satellite count
		            		// saved by onLocationChanged; recording was already done there.
		            		if(mGpsCheckType.equals(GWebBaseActivity.GPS_CHECK_T1)){
		            			boolean fixIn3Seconds;
		            			if(mLastLocation == null) {
		            				fixIn3Seconds = false;
		            			} else {
		            				fixIn3Seconds = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
		            			}
		
		            			if(fixIn3Seconds && mSatelliteCount != 0)
		            			{
		            				mIsGpsAvailable = true;
		            			}
		            			else
		            			{
		            				mIsGpsAvailable = false;
		            			}
		            			if(mIsGpsAvailable)
		            			{
		            				mGpsIndicator.setText(String.valueOf(mSatelliteCount));
		            			}
		            			else
		            			{
		            				mGpsIndicator.setText("0");
		            			}
		            			setGpsStatus(mIsGpsAvailable);
		            		}

							else{
		                        // The normal check counts satellites used in the fix from the
		                        // current status and requires both a fresh fix and at least one
		                        // such satellite.
		                        boolean fixIn3Seconds;
		                        if(mLastLocation == null) {
		                            fixIn3Seconds = false;
		                        } else {
		                            fixIn3Seconds = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
		                        }
		
								GpsStatus status = mLocationManager.getGpsStatus(null);
								Iterable<GpsSatellite> sats = status.getSatellites();
								int satelliteCount = 0;
								boolean satelliteUseInFix = false;
								// An exception while walking the satellites is printed, and the
								// count reached so far is kept.
								try{
									Iterator<GpsSatellite> iterator = sats.iterator();
									while(iterator.hasNext())
									{
										GpsSatellite gs = iterator.next();
		                                if (gs.usedInFix()) {
											satelliteCount++;
											satelliteUseInFix = true;
										}
									}
								} catch(Exception e){
									e.printStackTrace();
								}
								if((fixIn3Seconds) && satelliteUseInFix){
									mIsGpsAvailable = true;
								} else{
									mIsGpsAvailable = false;
								}
								if(mIsGpsAvailable){
									mGpsIndicator.setText(String.valueOf(satelliteCount));
								} else{
									mGpsIndicator.setText("0");
								}

		                        // mIsNewLocation makes each fix from onLocationChanged recorded at
		                        // most once, on the first status event that judges GPS usable.
		                        if(mLastLocation != null && mIsGpsAvailable && mIsNewLocation){
		                            if(mBeginLocating){
		                            	mGpsLocations.addLocationInfo(mLastLocation, satelliteCount);
		                            }
		                            mIsNewLocation = false;
		                        }

								setGpsStatus(mIsGpsAvailable);
							}
					    }
				    break;
	            }
	        }};
	        mLocationManager.addGpsStatusListener(GpsListener);
		}
		try {
			// Zero minimum time and distance request every GPS update; a missing permission or
			// provider is printed instead of thrown.
			mLocationManager.requestLocationUpdates(GPS_PROVIDER_NAME, 0, 0, this);
		}catch(SecurityException ex){
			ex.printStackTrace();
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
	}

	private void stopRequestLocationUpdates() {
	    // Acts only while a manager is held, so a second call does nothing.
	    if(mLocationManager != null){
	    	mLocationManager.removeGpsStatusListener(GpsListener);
	        mLocationManager.removeUpdates(this);
	        mLocationManager = null;
	    }
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes are ignored unless this screen uses GPS, has an indicator and still holds a
		// manager, so a stopped screen no longer updates the shared state.
		if (location != null && mToUseGpsLocating && mGpsIndicator != null
				&& this.mLocationManager != null) {
			mLastLocationMillis = SystemClock.elapsedRealtime();
			mLastLocation = location;

        	// T1 records the fix at once when at least one satellite was used in it; the normal
        	// mode only flags it for the next satellite-status event.
        	if(mGpsCheckType.equals(GWebBaseActivity.GPS_CHECK_T1) ){

    			GpsStatus status = mLocationManager.getGpsStatus(null);
				Iterable<GpsSatellite> sats = status.getSatellites();

        		int satelliteCount = 0;
        		boolean satelliteUseInFix = false;
				try {
					Iterator<GpsSatellite> iterator = sats.iterator();
					while(iterator.hasNext())
					{
						GpsSatellite gs = iterator.next();
                        if (gs.usedInFix()) {
							satelliteCount++;
							satelliteUseInFix = true;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				mSatelliteCount = satelliteCount;

				if (mLastLocation != null && satelliteUseInFix && mBeginLocating){
					mGpsLocations.addLocationInfo(mLastLocation, satelliteCount);
				}

			}
			else{
				mIsNewLocation = true;
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Other providers are ignored.
		if(GPS_PROVIDER_NAME.equals(provider))
		{
			setGpsStatus(false);
			// GPS設定画面への誘導ダイアログを表示
			alermNoGpsService();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Provider status changes only recolour the indicator; they neither count satellites nor
		// record fixes.
		if(GPS_PROVIDER_NAME.equals(provider) && mToUseGpsLocating && mGpsIndicator != null)
		{
			switch(status)
			{
				case LocationProvider.AVAILABLE:
					setGpsStatus(true);
					break;
				case LocationProvider.OUT_OF_SERVICE:
					setGpsStatus(false);
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					setGpsStatus(false);
					break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (e.getAction() == KeyEvent.ACTION_UP) {

				// The UP event is returned unconsumed without reaching super.dispatchKeyEvent, so
				// the default back handling never sees it; back behaviour is left to
				// onPreviosKeyPush.
				if (isImputMethodClose) {
					onPreviosKeyPush();
				}
				isImputMethodClose = false;
				return false;

			} else if (e.getAction() == KeyEvent.ACTION_DOWN) {

				isImputMethodClose = true;
			}
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * 戻るボタン押下時の処理です。
	 * このメソッド内で戻る処理をオーバーライドしてください。
	 */
	protected void onPreviosKeyPush() {
	}

	/**
	 * フレームワーク共有可能な情報を保持したインスタンスを取得します。
	 * @return 共有可能情報内容
	 */
	protected DataSystem getDataSystem()
	{
		// Delegates to GWebApplication, so the value is shared by every screen of the application.
		return mApplication.getDataSystem();
	}
	
	/**
	 * フレームワーク共有可能な情報を保持したインスタンスを設定します。
	 * @param pDataSystem 共有可能情報内容
	 */
	protected void setDataSystem(DataSystem pDataSystem)
	{
		mApplication.setDataSystem(pDataSystem);
	}
	
	/**
	 * フレームワーク共有可能な情報を保持したインスタンス（ユーザー影響下）を取得します。
	 * @return 共有可能情報内容
	 */
	protected DataInfo getDataInfo()
	{
		return mApplication.getDataInfo();
	}
	
	/**
	 * フレームワーク共有可能な情報を保持したインスタンス（ユーザー影響下）を設定します。
	 * @param pDataInfo 共有可能情報内容
	 */
	protected void setDataInfo(DataInfo pDataInfo)
	{
		mApplication.setDataInfo(pDataInfo);
	}
	
	/**
	 * 画面遷移時の呼び出し状態を取得します。
	 * @return 呼び出し状態
	 */
	protected DataCalledCondition getCalledCondition(){
		return mCalledCondition;
	}
	
	/**
	 * 画面間の受け渡しにするデータを、このクラス名をグループとして設置します。
	 * 受け渡されたアクティビティから releaseDeliveryData を呼び出すと、データは解放されます。
	 * @param pKey 保存のキー
	 * @param pData 受け渡しデータ
	 */
	protected void setDeliveryData(String pKey, Object pData)
	{
		// The group defaults to the runtime class name, so a subclass stores data under its own
		// fully qualified name, not under GWebBaseActivity's.
		String groupName = this.getClass().getName();
		this.setDeliveryData(groupName, pKey, pData);
	}
	
	/**
	 * 指定クラス名をグループとして、アクティビティ間を受け渡しするデータを設置します。
	 * @param pGroup グループとするクラス
	 * @param pKey 保存のキー
	 * @param pData 受け渡しデータ
	 */
	protected void setDeliveryData(Class<?> pGroup, String pKey, Object pData)
	{
		// Passing the receiving screen's class stores data under that screen's group, which its
		// one-argument getDeliveryData then reads.
		String groupName = pGroup.getName();
		this.setDeliveryData(groupName, pKey, pData);
	}	
	
	/**
	 * グループを指定して、アクティビティ間を受け渡しするデータを設置します。
	 * @param pGroup グループ名
	 * @param pKey 保存のキー
	 * @param pData 受け渡しデータ
	 */
	protected void setDeliveryData(String pGroup, String pKey, Object pData)
	{
		mApplication.setDeliveryData(pGroup, pKey, pData);
	}
	
	/**
	 * このクラス名をグループとして、アクティビティの受け渡しデータを取得します。
	 * @param pKey 保存のキー
	 * @return 受け渡しデータ
	 */
	@SuppressWarnings("unchecked")
	protected<T> T getDeliveryData(String pKey)
	{
		String groupName = this.getClass().getName();
		// The cast is unchecked; a wrong T fails with ClassCastException where the caller assigns
		// the result.
		return (T)this.getDeliveryData(groupName, pKey);
	}
	
	/**
	 * 指定クラス名をグループとして、アクティビティの受け渡しデータを取得します。
	 * @param pGroup グループとするクラス
	 * @param pKey 保存のキー
	 * @return 受け渡しデータ
	 */	
	@SuppressWarnings("unchecked")
	protected<T> T getDeliveryData(Class<?> pGroup, String pKey)
	{
		String groupName = pGroup.getName();
		return (T)this.getDeliveryData(groupName, pKey);
	}
	
	/**
	 * グループを指定して、アクティビティの受け渡しデータを取得します。
	 * @param pGroup グループ名
	 * @param pKey 保存のキー
	 * @return 受け渡しデータ
	 */	
	@SuppressWarnings("unchecked")
	protected<T> T getDeliveryData(String pGroup, String pKey)
	{
		return (T)mApplication.getDeliveryData(pGroup, pKey);
	}

	/**
	 * このクラス名をグループとして、受け渡しデータをアプリケーション要素から開放します。
	 * @param pKey 保存のキー
	 */
	protected void releaseDeliveryData(String pKey)
	{
		String groupName = this.getClass().getName();
		this.releaseDeliveryData(groupName, pKey);
	}	
	
	/**
	 * 指定クラス名をグループとして、受け渡しデータを開放します。
	 * @param pGroup グループとするクラス
	 * @param pKey 保存のキー
	 */
	protected void releaseDeliveryData(Class<?> pGroup, String pKey)
	{
		String groupName = pGroup.getName();
		this.releaseDeliveryData(groupName, pKey);
	}
	
	/**
	 * グループを指定して、受け渡しデータを開放します。
	 * @param pGroup グループ名
	 * @param pKey 保存のキー
	 */	
	protected void releaseDeliveryData(String pGroup, String pKey)
	{
		mApplication.releaseDeliveryData(pGroup, pKey);
	}	
	
	
	/**
	 * 次画面へ遷移します。
	 * 遷移方向(Forward)の呼び出し状態をインテントに付加して起動し、現画面を終了します。
	 * @param pIntent 次画面のインテント
	 * @param pOwnerStatus 呼び出し元の状態
	 */
	protected void nextActivity(Intent pIntent, int pOwnerStatus){
		// The receiving screen reads this in onCreate; a Forward direction into MainListActivity
		// also resets mHaveCameraStarted.
		DataCalledCondition result = new DataCalledCondition(DataCalledCondition.TransitionDirection.Forward, pOwnerStatus, this.getClass());
		pIntent.putExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION, result);
    	startActivity(pIntent);
    	finish();
	}
	
	/**
	 * 前画面へ遷移します。
	 * 遷移方向(Previous)の呼び出し状態をインテントに付加して起動し、現画面を終了します。
	 * @param pIntent 前画面のインテント
	 * @param pOwnerStatus 呼び出し元の状態
	 */
	protected void previousActivity(Intent pIntent, int pOwnerStatus){
		
		releaseDeliveryData( getClass(), null );// このクラスのグループの受け渡しデータを解放（キー指定なし）

		// The Previous direction lets the receiving screen tell a return apart from a forward
		// launch.
		DataCalledCondition result = new DataCalledCondition(DataCalledCondition.TransitionDirection.Previous, pOwnerStatus, this.getClass());
		pIntent.putExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION, result);
        startActivity(pIntent);        
        finish();
	}
	
	protected int getCurrentProcessMessageId() {
		return mCurrentProcessMessageId;
	}
	

	/**
	 * スリープ・復帰を受け取るレシーバを登録し直します。
	 * 自動データ送信が無効の場合はレシーバを解除します。
	 */
	protected void startReceiver() {
		// Without a DataSystem, nothing is registered or removed.
		DataSystem dataSystem = mApplication.getDataSystem();
		if (dataSystem != null) {
			try {
				// Removing first keeps a repeated call from registering mReceiver twice; the
				// exception when it is not registered is ignored.
				unregisterReceiver(mReceiver);
			} catch(Exception e) {
			}
			try{
				if (dataSystem.getAutoDataSendFlg() && mIsAutoSendAvailable) {
					IntentFilter filter = new IntentFilter();
					
	            	//スリープ・復帰をOSから受け取るレシーバを登録します。
					filter.addAction(Intent.ACTION_SCREEN_ON);
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					registerReceiver(mReceiver, filter);
				} else {
					unregisterReceiver(mReceiver);
					unregisterReceiver(autoSendDataReceiver);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * スリープ・復帰を取得するレシーバです。
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		// Each screen-off while auto send is allowed starts one send cycle: this receiver removes
		// itself, starts AutoDataSendIntentService, shows the send dialog and listens for
		// "StartDataSend" and "EndDataSend".
		public void onReceive(Context context, Intent intent) {
		    //インテントよりアクションを取得
		    String action = intent.getAction();
		    if( action.equals(Intent.ACTION_SCREEN_ON) ){
		        //復帰時は何もしない
	        } else if( action.equals(Intent.ACTION_SCREEN_OFF) ){
	        	if (mIsAutoSendAvailable) {
		        	//まずレシーバを無効化します
		        	unregisterReceiver(mReceiver);

		        	//自動データ送信サービスを起動します
		        	Intent intentService = new Intent(getBaseContext(), AutoDataSendIntentService.class);
		        	startService(intentService);
		        	//プログレスダイアログを表示します
		        	dialog();
		        	
	        		//送信開始・完了の通知を受け取るレシーバを登録します
	    			IntentFilter filter = new IntentFilter();
	    			filter.addAction("EndDataSend");
	    			filter.addAction("StartDataSend");
	    			registerReceiver(autoSendDataReceiver, filter);
	        		
	        	}
	        }
		}
	};
	
	/**
	 * 自動データ送信の開始・終了を取得するレシーバです。
	 */
	BroadcastReceiver autoSendDataReceiver = new BroadcastReceiver(){
		// "EndDataSend" closes the dialog, refreshes the screen, puts the screen receiver back and
		// stops listening for send notices; "StartDataSend" switches the dialog text and
		// re-registers with the same filter.
		public void onReceive(Context context, Intent intent) {
		    //インテントよりアクションを取得
		    String action = intent.getAction();
		    if( action.equals("EndDataSend") ){

		    	if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				dispDataRefresh();
				startReceiver();
				unregisterReceiver(autoSendDataReceiver);

		    } else if( action.equals("StartDataSend") ){
		        //送信開始
		    	unregisterReceiver(autoSendDataReceiver);
		    	
       			mProgressDlg.setTitle(getString(R.string.auto_data_send_message_send_title1));
       			mProgressDlg.setMessage(getString(R.string.auto_data_send_message_send_message1));
       			
		    	//完了・送信開始レシーバを登録する
    			IntentFilter filter = new IntentFilter();
    			filter.addAction("EndDataSend");
    			filter.addAction("StartDataSend");
    			registerReceiver(autoSendDataReceiver, filter);	

	        } 
		}
	};
	
	/**
	 * 自動送信のプログレスダイアログを表示します。
	 */
	public void dialog(){
		// Replaces any earlier dialog reference; the cancel button only closes the dialog and
		// leaves the started service running.
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setTitle(getString(R.string.auto_data_send_message_send_title2));
		mProgressDlg.setMessage(getString(R.string.auto_data_send_message_send_message3));
		mProgressDlg.setCancelable(false);
		mProgressDlg.setIndeterminate(false);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.common_alert_btn_cancel), new DialogInterface.OnClickListener() {
	        	@Override
		        public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
				//キャンセルをタップされた場合はこのcancel()で完了とします。
				 
			}
		});

		mProgressDlg.show();
	}
	
	/**
	 * 取得した位置情報を保持し、指定時刻に最も近い位置情報を検索します。
	 */
	public class GpsLocations
	{
		/**
		 * Capacity of the ring; keys run from 1 up to this value.
		 */
		private final int MAX_LOCATION_COUNT = 1000;
		private final String SATELLITE_COUNT_KEY = "SatelliteCount";
		private final String LOCALTIME_KEY = "LocalTime";

		/**
		 * Keyed 1 to N without gaps, which lets getLocationInfo walk keys 1 to size().
		 */
		private HashMap<Integer, Location> _locations;
		private int _curCount;

		public GpsLocations() {
			_locations = new HashMap<Integer, Location>();
			_curCount = 0;

		}

		protected void addLocationInfo(Location argLocation, int satellites) {
			// 上限を超えたら先頭から上書きする
			if ((_curCount +1) > MAX_LOCATION_COUNT) {
				_curCount = 1;
			} else {
				_curCount++;
			}
			Bundle bundle = new Bundle();
			bundle.putInt(SATELLITE_COUNT_KEY, satellites);
			// This wall-clock stamp is what getLocationInfo matches against; the fix's own getTime
			// is used only for mLOADDATE.
			bundle.putLong(LOCALTIME_KEY, System.currentTimeMillis());
			// setExtras replaces any extras the Location already carried.
			argLocation.setExtras(bundle);
			_locations.put(_curCount, argLocation);
		}

		/**
		 * 渡されたミリ秒との差が最少の時刻の位置情報を取得する
		 * @param argPicTime Location情報を取得したい時刻(ミリ秒)
		 * @return 時間差３０秒以内の位置情報がある場合true、ない場合false
		 */
		public boolean getLocationInfo(long argPicTime) {
			// The default tolerance is 30000 ms.
			return getLocationInfo(argPicTime, 30000); // デフォルトは３０秒
		}

		/**
		 * 渡されたミリ秒との差が最少の時刻の位置情報を取得する
		 * @param argPicTime Location情報を取得したい時刻(ミリ秒)
		 * @param argSuccessTime 許容時間差ミリ秒(0の場合に時間差の制限は無し)
		 * @return 許容時間差以内の位置情報がある場合true、ない場合false
		 */
		public boolean getLocationInfo(long argPicTime, long argSuccessTime) {
			if (_locations == null || _locations.size() == 0) {
				return false;
			}
			int targetIndex = -1;
			long min = Long.MAX_VALUE;	// long型の最大値を初期値に設定
			long locationTime = 0;
			// Example: stamps 1000, 5000 and 9000 with argPicTime 6000 give differences 5000, 1000
			// and 3000, so key 2 is chosen; with a tolerance of 500 none qualifies and false is
			// returned.
			for (int i = 1; i <= _locations.size(); i++) {
				Location location = _locations.get(Integer.valueOf(i));
				long localTime = 0;
				Bundle bundle = location.getExtras();
				if (bundle != null) {
					localTime = bundle.getLong(LOCALTIME_KEY, 0);
				}
				long curDiff = Math.abs(localTime - argPicTime);
				// The strict comparison keeps the lower key when two differences are equal.
				if (curDiff < min) {
					// 最小時差として位置情報を採用したが、パラメータ許容時間差を指定した場合は
					// さらに許容判定をする。
					if (argSuccessTime == 0) {
						// 時間差制限なし
						min = curDiff;
						targetIndex = i;
						locationTime = location.getTime();
					} else if ( (curDiff <= argSuccessTime ) ) {
						// 差の値が許容範囲内の場合のみ採用
						min = curDiff;
						targetIndex = i;
						locationTime = location.getTime();
					} else {
						// 許容範囲外なので位置情報とはみなさない
					}

				}
			}

			// On false, the result fields keep the values from the previous successful call.
			if (targetIndex < 0) {
				// 候補となる位置情報がない
				return false;
			}

			Location selectedLoc = _locations.get(targetIndex);
			Bundle bundle = selectedLoc.getExtras();
			if (bundle != null) {
				mGPS_SATELLITECNT = bundle.getInt(SATELLITE_COUNT_KEY, 0);
			}
			mLOADDATE = new SimpleDateFormat(LOCATION_TIME_FORMAT).format(new Date(
					locationTime));
			mGPS_LONGITUDE = Location.convert(selectedLoc.getLongitude(),
					Location.FORMAT_MINUTES);
			// Location.convert gives "degrees:minutes.fraction"; the first replace pads a
			// one-digit minute and then the colons are dropped, e.g. "35:4.5" becomes "3504.5" and
			// "139:12.5" becomes "13912.5".
			mGPS_LONGITUDE = mGPS_LONGITUDE.replaceAll("(:)(\\d)(\\.)", "0$2$3")
					.replaceAll(":", "");
			mGPS_LATITUDE = Location.convert(selectedLoc.getLatitude(),
					Location.FORMAT_MINUTES);
			mGPS_LATITUDE = mGPS_LATITUDE.replaceAll("(:)(\\d)(\\.)", "0$2$3")
					.replaceAll(":", "");
	return true;
		}

		private String mGPS_LATITUDE; // 緯度
		private String mGPS_LONGITUDE; // 経度
		private String mLOADDATE; // 位置情報の取得日時（yyyy/MM/dd HH:mm:ss.S）
		private int mGPS_SATELLITECNT; // 捕捉衛星数
		/**
		 * Pattern for mLOADDATE; SimpleDateFormat formats in the device's default time zone.
		 */
		public final static String LOCATION_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss.S";

		public String getLOADDATE() {
			return mLOADDATE;
		}

		public String getGPS_LATITUDE() {
			return mGPS_LATITUDE;
		}

		public String getGPS_LONGITUDE() {
			return mGPS_LONGITUDE;
		}

		public int getGPS_SATELLITECNT() {
			return mGPS_SATELLITECNT;
		}

	}
}
