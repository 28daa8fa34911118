/*
 * Runs when another app starts this screen to import project files. On a fresh entry it clears the
 * previous import's delivery data, loads system settings and refreshes them over the network. If
 * the refresh fails, initialize_end shows a warning whose button closes the screen. Otherwise it
 * records who called and opens KuiScheduleCondActivity. When that screen returns, onActivityResult
 * builds the caller's result from the shared DataInfo, a new unique id and the CSV and DXF paths
 * in the downloaded file list, then finishes.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;

import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.DownLoadSettings;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataFileKanri;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class KuiNaviInputIFActivity extends GWebBaseActivity {

	public static final int REQUEST_ID_WIFICONNECT = 20;
	public static final int REQUEST_ID_GET_FILE = 30;

    private static final String PROJECT_KEY = "ProjectKey";
    private static final String PROJECT_NO = "ProjectNo";
    private static final String PROJECT_NM = "ProjectNm";
    private static final String CSV_FILE = "csvfile";
    private static final String DXF_FILE = "dxffile";
    private static final String CALLINGPACKAGE = "CallingPackage";
    private static final String CALLINGACTIVITY = "CallingActivity";


	private MyCallback mCallback;
	private boolean mFlag = false;
	private boolean mNoLicenseFlag = false;

	/**
	 * Set by setMobileNetwork so that a later network callback also finishes the screen.
	 */
	private boolean mFinishFlg = false;

	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	private List<DataFileKanri> mFileKanriList;

	@SuppressLint("NewApi")
	@Override
	protected void initialize_begin() {

		// A Forward direction means a fresh entry that starts the import; any other direction only
		// looks at the result status.
		final DataCalledCondition cond = getCalledCondition();

		if(cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {

			// 前回の取込のエラーとファイル一覧を解放する（残ると以後の取込がすべて失敗する）
			releaseDeliveryData(KuiFileKanriDownLoadActivity.class, null);

			mDataSystem = DataSystemAccess.loadSystemSettings(this);
		    setDataSystem( mDataSystem );

			DownLoadSettings		downloadSet = new DownLoadSettings();

			InternetAccess internetAccess = new InternetAccess(mDataSystem, true);

			// A negative result sets mNoLicenseFlag, so nothing is launched and initialize_end
			// shows the warning instead.
			int subResult = downloadSet.UpdateSettings(internetAccess, mDataSystem ,1);

			if(subResult < 0) {
				mNoLicenseFlag = true;
			}

			else {

				// getCallingPackage and getCallingActivity return null unless this screen was
				// started for a result, so the caller's activity name is stored only when present.
				setDeliveryData( CALLINGPACKAGE , getCallingPackage());

				ComponentName c = getCallingActivity();
		        setDeliveryData(CALLINGACTIVITY, c != null ? c.getClassName() : null);

				Intent intent = new Intent(this, KuiScheduleCondActivity.class);

	            // The result of this screen comes back in onActivityResult under
	            // REQUEST_ID_GET_FILE.
	            startActivityForResult(intent, REQUEST_ID_GET_FILE);

			}

		}

	    else {

	        switch(cond.getResultStatus()) {
	            case 4:
	                break;

	        }
	    }
	}

	@Override
	protected void initialize_end() {

		// The dialog's only button calls finish; no result was set, so the caller receives
		// RESULT_CANCELED.
		if (mNoLicenseFlag) {
			MessageDialog.showAlertDialog(this,
					getText(R.string.common_alert_title_warning),
					MessageFormat.format(
							getString(R.string.mainlist_setting_message_not),
							getString(R.string.mainlist_settingfilename_licence)),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});


		}

	}



    @Override
    protected void dispDataRefresh() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


		setContentView(R.layout.kui_main);

		super.onCreate(savedInstanceState);

    }

	@Override
    protected void onDestroy() {


	   super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// After the Wi-Fi screen, the schedule screen is opened again whatever result code came
		// back.
		if (requestCode == REQUEST_ID_WIFICONNECT) {

			Intent intent = new Intent(this, KuiScheduleCondActivity.class);
			startActivityForResult(intent, REQUEST_ID_GET_FILE);

		}

		else if (requestCode == REQUEST_ID_GET_FILE)  {

			mDataSystem = getDataSystem( );
	        mDataInfo = getDataInfo();

		    boolean csvFlg = false;
		    boolean dxfFlg = false;
		    // A missing error message becomes "" so that equals works; any non-empty message skips
		    // the whole result and leaves the caller with RESULT_CANCELED.
		    String msg =( getDeliveryData( KuiFileKanriDownLoadActivity.class.getName(), "DOWNLOAD_ERROR_MSG") == null ) ? "" :  (String)getDeliveryData( KuiFileKanriDownLoadActivity.class.getName(), "DOWNLOAD_ERROR_MSG");

		    Intent intent = new Intent(Intent.ACTION_MAIN);

			if (mDataInfo != null && msg.equals("")) {
				// Each import replaces UNIQUE_ID with a new random UUID, which becomes the first
				// part of the project key.
				UUID uniqueid = java.util.UUID.randomUUID();

				mDataInfo.setUNIQUE_ID(uniqueid.toString());

				// Produces "UNIQUE_ID,LINK_UNIQUE_ID,LINK_USERID". KuiNaviOutputIFActivity splits
				// this key at its first two commas, so a comma inside either id would shift the
				// parts.
				intent.putExtra(PROJECT_KEY, mDataInfo.getUNIQUE_ID() + "," + mDataInfo.getLINK_UNIQUE_ID() + "," + mDataInfo.getLINK_USERID());
	            intent.putExtra(PROJECT_NO, mDataInfo.getPROJECT_NO());
	            intent.putExtra(PROJECT_NM, mDataInfo.getPROJECT_NM());


	            mFileKanriList = (List<DataFileKanri>)getDeliveryData( KuiFileKanriDownLoadActivity.class.getName() , "FILEKANRI_DOWNLOAD_KUI");

	            if(mFileKanriList != null ) {

	               for(DataFileKanri i : mFileKanriList ){

	                	// The extension check ignores case, so "PLAN.CSV" matches. If several
	                	// files share an extension, the last one overwrites the extra. The work
	                	// path and file name are joined with no separator added.
	                	if( i.getDATA_FILE().toLowerCase().endsWith(".csv")) {

	                     	intent.putExtra(CSV_FILE,mDataSystem.getKuiNaviWorkPath() + i.getDATA_FILE() );
	                     	csvFlg = true;

	                	}
	                	else if( i.getDATA_FILE().toLowerCase().endsWith(".dxf")) {

	                    	intent.putExtra(DXF_FILE,mDataSystem.getKuiNaviWorkPath() + i.getDATA_FILE() );
	                    	dxfFlg = true;
	                	}

	                }

	               // The result is set only when a file list exists; with no list the caller gets
	               // RESULT_CANCELED.
	               setResult(RESULT_OK, intent);


	            }

		    }

		    // Puts empty strings in the keys that no file filled.
		    if ( ! csvFlg )  intent.putExtra(CSV_FILE,"" );
		    if ( ! dxfFlg )  intent.putExtra(DXF_FILE,"" );

		  finish();

		}

		else {

			// Any other request code closes the screen without setting a result.
			finish();

		}

    }

    /** WIFI接続 */
    private void wifiConnectDisp( int pKbn) {

        // Opens the Wi-Fi selection screen with pKbn as "KIDO_KBN". Its return re-enters
        // onActivityResult as REQUEST_ID_WIFICONNECT.
        Intent wifintent = new Intent(this, WifiSelectActivity.class);
        wifintent.putExtra("KIDO_KBN",pKbn);
        startActivityForResult(wifintent, REQUEST_ID_WIFICONNECT);

    }


	@SuppressLint("NewApi")
	public void setMobileNetwork() {
		// finish only queues the close. mFinishFlg makes MyCallback call finish again when the
		// network later becomes available or is lost.
		finish();
		mFinishFlg = true;
	}

	@SuppressLint("NewApi")
	// ネットワークを元に戻す
	public void resetDefaultNetwork() {

		// Only on API 21 and later, it clears any process-wide network binding and unregisters
		// mCallback. unregisterNetworkCallback throws IllegalArgumentException when the callback
		// is not registered, which is caught and logged.
		if (21 <= Build.VERSION.SDK_INT) {
			if (ConnectivityManager.getProcessDefaultNetwork() != null) {
				ConnectivityManager
						.setProcessDefaultNetwork(null);
			}
			if (mCallback != null) {
				try {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					connManager
							.unregisterNetworkCallback(mCallback);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	class MyCallback extends ConnectivityManager.NetworkCallback {

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			// A successful bind clears mFlag; a failed bind leaves it unchanged.
			boolean setNetwork = ConnectivityManager
					.setProcessDefaultNetwork(network);
			if (setNetwork) {
				mFlag = false;
			}

			if (mFinishFlg) {
				finish();
			}

		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			if (mFinishFlg) {
				finish();
			}
		}
	}

}
