/*
 * Runs when another app starts this screen to upload project files. It receives a project key,
 * number and name, plus CSV and DXF paths. It loads and refreshes settings, rebuilds a DataInfo
 * from the extras with a timestamp share key, and keeps only file paths that lie inside the work
 * directory. It then starts KuiDataSendFile, first for the CSV and then, in onActivityResult, for
 * the DXF, or only for the DXF when there is no CSV. Every outcome returns RESULT_OK with
 * status_cd "1" and a success message, or "0" and the stored send error message.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.DownLoadSettings;
import jp.co.dradelor.gweb.data.access.KuiDataSendFile;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class KuiNaviOutputIFActivity extends GWebBaseActivity {

	/**
	 * onActivityResult uses these codes to tell which step returned: 30 is the CSV upload and 40
	 * is the DXF upload.
	 */
	public static final int REQUEST_ID_WIFICONNECT = 20;
	public static final int REQUEST_ID_SEND_CSV = 30;
	public static final int REQUEST_ID_SEND_DXF = 40;

    private static final String PROJECT_KEY = "ProjectKey";
    private static final String PROJECT_NO = "ProjectNo";
    private static final String PROJECT_NM = "ProjectNm";
    private static final String CSV_FILE = "csvfile";
    private static final String DXF_FILE = "dxffile";
    /**
     * The caller reads these two extras; STATUS_CD is "1" for success and "0" for failure.
     */
    private static final String STATUS_CD = "status_cd";
    private static final String STATUS_MSG = "status_msg";


    // 送信エラーメッセージ格納用キー
    public static final String SEND_ERROR_MSG				= "SEND_ERROR_MSG";

	private MyCallback mCallback;
	private boolean mFlag = false;
	private boolean mNoLicenseFlag = false;

	private boolean mFinishFlg = false;

	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;

	@SuppressLint("NewApi")
	@Override
	protected void initialize_begin() {


		// 前回の送信のエラーメッセージを解放する
		releaseDeliveryData(KuiDataSendFile.class.getName(), SEND_ERROR_MSG);
		// Settings must be loaded before workFilePath runs, because it reads the work path from
		// mDataSystem.
		mDataSystem = DataSystemAccess.loadSystemSettings(this);
	    setDataSystem( mDataSystem );

		DownLoadSettings		downloadSet = new DownLoadSettings();

		InternetAccess internetAccess = new InternetAccess(mDataSystem, true);

		// A negative result skips all uploads, and initialize_end shows the warning whose button
		// closes the screen without a result.
		int subResult = downloadSet.UpdateSettings(internetAccess, mDataSystem ,1);

		if(subResult < 0) {
			mNoLicenseFlag = true;
		}

		else {

			mDataInfo = new DataInfo();

			// キーは「UNIQUE_ID,LINK_UNIQUE_ID,LINK_USERID」の形式
			String key = (String)getIntent().getStringExtra(PROJECT_KEY);

			// The key needs at least two commas. For "a,b,c", pos1 is 1 and UNIQUE_ID is "a". pos2
			// is 3 and LINK_UNIQUE_ID is "b". LINK_USERID is "c", and any further commas stay in
			// it, so "a,b,c,d" gives "c,d". With fewer commas an index is -1 and substring throws.
			int pos1 = 0;
			pos1 = key.indexOf(",");
			mDataInfo.setUNIQUE_ID(key.substring(0,pos1));
			int pos2 = 0;
			pos2 =key.indexOf(",", pos1 + 1);
			mDataInfo.setLINK_UNIQUE_ID(key.substring(pos1+1,pos2));
			pos1 = pos2;
			mDataInfo.setLINK_USERID(key.substring(pos1+1));

			mDataInfo.setPROJECT_NO((String)getIntent().getStringExtra(PROJECT_NO));
			mDataInfo.setPROJECT_NM((String)getIntent().getStringExtra(PROJECT_NM));

			// The share key is the current local time as 14 digits in yyyyMMddHHmmss form.
			SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
			mDataInfo.setSHARE_KEY(dtFmt.format(new Date()));

			setDataInfo(mDataInfo);

			// workFilePath turns a path outside the work directory into null, which the isEmpty
			// checks below treat like a missing file.
			setDeliveryData(CSV_FILE,workFilePath(this.getIntent().getStringExtra( CSV_FILE )));
			setDeliveryData(DXF_FILE,workFilePath(this.getIntent().getStringExtra( DXF_FILE )));

			// With no CSV, only the DXF is sent. Otherwise the CSV is sent first and the DXF
			// follows it in onActivityResult. An empty CSV path is treated like a missing CSV.
			if (TextUtils.isEmpty((String)getDeliveryData(CSV_FILE))) {
				Intent intent = new Intent(this, KuiDataSendFile.class);

				// Every upload step stores the same six entries for KuiDataSendFile: calling-app
				// flag "0", the file to upload, empty GPS text and a satellite count of 0. Only
				// the file differs.
				setDeliveryData(KuiDataSendFile.class, "CALLAPP_KUI", "0");
				setDeliveryData(KuiDataSendFile.class, "UPLOADFILE_KUI", getDeliveryData(DXF_FILE));
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LATITUDE_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LONGITUDE_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_DATETIME_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_SATELLITECNT_KUI", Integer.valueOf(0));
				startActivityForResult(intent, REQUEST_ID_SEND_DXF);
			}
			else {

				Intent intent = new Intent(this, KuiDataSendFile.class);

				setDeliveryData(KuiDataSendFile.class, "CALLAPP_KUI", "0");
				setDeliveryData(KuiDataSendFile.class, "UPLOADFILE_KUI", getDeliveryData(CSV_FILE));
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LATITUDE_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LONGITUDE_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_DATETIME_KUI", "");
				setDeliveryData(KuiDataSendFile.class, "KEY_GPS_SATELLITECNT_KUI", Integer.valueOf(0));
				startActivityForResult(intent, REQUEST_ID_SEND_CSV);
			}
		}

	}


	@Override
	protected void initialize_end() {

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
	    Intent intent;

	    // When the Wi-Fi screen returns OK, the CSV upload is started. A non-OK result falls
	    // through to the error branch.
	    if ((requestCode == REQUEST_ID_WIFICONNECT) &&
				(resultCode == RESULT_OK)){

			intent = new Intent(this, KuiDataSendFile.class);

			setDeliveryData(KuiDataSendFile.class, "CALLAPP_KUI", "0");
			setDeliveryData(KuiDataSendFile.class, "UPLOADFILE_KUI", getDeliveryData(CSV_FILE));
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LATITUDE_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LONGITUDE_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_DATETIME_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_SATELLITECNT_KUI", Integer.valueOf(0));
			startActivityForResult(intent, REQUEST_ID_SEND_CSV);
		}

		else if ((requestCode == REQUEST_ID_SEND_CSV) &&
				(resultCode == RESULT_OK) && !TextUtils.isEmpty((String)getDeliveryData(DXF_FILE)))  {
			// CSV送信後にDXFを送信
			intent = new Intent(this, KuiDataSendFile.class);

			setDeliveryData(KuiDataSendFile.class, "CALLAPP_KUI", "0");
			setDeliveryData(KuiDataSendFile.class, "UPLOADFILE_KUI", getDeliveryData(DXF_FILE));
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LATITUDE_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_LONGITUDE_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_DATETIME_KUI", "");
			setDeliveryData(KuiDataSendFile.class, "KEY_GPS_SATELLITECNT_KUI", Integer.valueOf(0));
			startActivityForResult(intent, REQUEST_ID_SEND_DXF);
		}
		else if ((requestCode == REQUEST_ID_SEND_DXF || requestCode == REQUEST_ID_SEND_CSV) &&
				(resultCode == RESULT_OK))  {
	    	 // Status "1" is reported after the last step returns OK: the DXF step, or the CSV
	    	 // step when no DXF was given.
	    	 intent = new Intent( Intent.ACTION_MAIN );
	         intent.putExtra(STATUS_CD, "1");
	         intent.putExtra(STATUS_MSG, this.getString(R.string.file_kanri_message_send_result_success3));
	         setResult(RESULT_OK, intent);
	         finish();
		}
		else {
			// エラー処理
			String msg = (String)getDeliveryData( KuiDataSendFile.class.getName(), SEND_ERROR_MSG);
	    	 intent = new Intent( Intent.ACTION_MAIN );
	         intent.putExtra(STATUS_CD, "0");
	         intent.putExtra(STATUS_MSG, msg);
	         setResult(RESULT_OK, intent);
	         finish();

		}

    }

    /**
     * Returns null or empty input unchanged, and returns the original path only if its canonical
     * form lies under the canonical work directory. Otherwise, or on IOException, it returns null.
     */
    private String workFilePath(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }
        try {
            String basePath = new File(mDataSystem.getKuiNaviWorkPath()).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/w/work2/a.csv" from matching the
            // base "/w/work".
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Canonical paths resolve ".." and links, so "/w/work/../x.csv" becomes "/w/x.csv" and
            // is rejected.
            if (new File(path).getCanonicalPath().startsWith(basePath)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** WIFI接続 */
    private void wifiConnectDisp( int pKbn) {

        // Opens the Wi-Fi selection screen. An OK return restarts the CSV upload through
        // onActivityResult.
        Intent wifintent = new Intent(this, WifiSelectActivity.class);
        wifintent.putExtra("KIDO_KBN",pKbn);
        startActivityForResult(wifintent, REQUEST_ID_WIFICONNECT);

    }

	@SuppressLint("NewApi")
	public void setMobileNetwork() {
		// finish only queues the close. mFinishFlg makes MyCallback call finish again on later
		// network events.
		finish();
		mFinishFlg = true;
	}

	@SuppressLint("NewApi")
	// ネットワークを元に戻す
	public void resetDefaultNetwork() {

		// Only on API 21 and later, it releases any process-wide network binding and unregisters
		// mCallback when one is set. An unregistered callback makes unregisterNetworkCallback
		// throw IllegalArgumentException, which is logged.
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
