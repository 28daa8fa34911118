/*
 * Lists nearby Wi-Fi access points, one row per SSID, ranked by signal strength and marked when
 * connected, and connects to the one the user taps. A broadcast receiver rebuilds the list on
 * scan, Wi-Fi state and network state changes, and keeps the on/off toggle in step. Tapping a row
 * asks for a password for WEP or PSK networks, then connect adds and enables a network
 * configuration. The wait lasts until the receiver sees that SSID connected or a 30-second timeout
 * fires. Both outcomes end in connectFinished, and mConnectingSsid marks a wait in progress. With
 * a KIDO_KBN extra of 0 or more, confirming a success returns RESULT_OK and closes.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.picture.R;

/**
 * Wi-Fi選択画面
 * 
 * 周辺のWi-Fiアクセスポイントを電波強度・接続状態とともに一覧表示し、
 * 選択したアクセスポイントへ（必要ならパスワードを入力して）接続します。
 * 起動区分（KIDO_KBN）を指定して呼び出された場合は、接続完了で RESULT_OK を返して終了します。
 * 
 */
public class WifiSelectActivity extends GWebBaseActivity {

	/** インテント付加情報名：起動区分 */
	public static final String EXTRA_KIDO_KBN = "KIDO_KBN";

	/** 電波強度の段階数（wifi_level_0～5） */
	private static final int LEVEL_COUNT = 6;
	/** 接続待ちの最大時間（ミリ秒） */
	private static final long CONNECT_TIMEOUT = 30000;

	/** 電波強度のアイコン */
	private static final int[] LEVEL_ICONS = {
		R.drawable.wifi_level_0, R.drawable.wifi_level_1, R.drawable.wifi_level_2,
		R.drawable.wifi_level_3, R.drawable.wifi_level_4, R.drawable.wifi_level_5 };

	/**
	 * Obtained from the application context in initialize_begin.
	 */
	private WifiManager mWifiManager;
	private ListView mListView;
	private ToggleButton mTbnWifiOn;

	/** 起動区分（指定なしは -1） */
	private int mKidoKbn = -1;

	/** 一覧のアクセスポイント */
	private List<ScanResult> mScanResults = new ArrayList<ScanResult>();

	/** 接続中のSSID（接続待ちでなければ null） */
	private String mConnectingSsid = null;
	/**
	 * Progress dialog shown only while waiting for a connection.
	 */
	private ProgressDialog mConnectDlg;
	/**
	 * Created with the activity, so the timeout runnable runs on that same thread; it is cleared
	 * on finish and on destroy.
	 */
	private Handler mTimeoutHandler = new Handler();

	/**
	 * リストビュー用アダプター
	 */
	private class ListViewAdapter extends ArrayAdapter<ScanResult> {

		public ListViewAdapter(Context pContext) {
			// The adapter holds mScanResults itself, so refreshList edits that list in place and
			// then notifies it.
			super(pContext, R.layout.wifiselect_dtl, R.id.WifiSelectDtlTxtSSID, mScanResults);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			if (pConvertView == null) {
				// The row is inflated here rather than by the base, and every view is then filled
				// by hand.
				pConvertView = getLayoutInflater().inflate(R.layout.wifiselect_dtl, pParent, false);
			}
			ScanResult sr = mScanResults.get(pPosition);
			// calculateSignalLevel maps dBm to 0..LEVEL_COUNT-1, which always indexes one of the
			// six icons.
			int level = WifiManager.calculateSignalLevel(sr.level, LEVEL_COUNT);
			((ImageView) pConvertView.findViewById(R.id.WifiSelectDtlImgLevel)).setImageResource(LEVEL_ICONS[level]);
			((TextView) pConvertView.findViewById(R.id.WifiSelectDtlTxtSSID)).setText(sr.SSID);
			TextView txtStatus = (TextView) pConvertView.findViewById(R.id.WifiSelectDtlTxtWifiStatus);
			// getConnectedSsid strips quotes, so the comparison is against the plain scanned name.
			if (sr.SSID.equals(getConnectedSsid())) {
				txtStatus.setText(R.string.wifi_select_status_connect);
			} else {
				txtStatus.setText("");
			}
			return pConvertView;
		}
	}

	/**
	 * スキャン結果・接続状態の変化を受け取るレシーバ
	 */
	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Scan results and Wi-Fi on/off both rebuild the list and resync the toggle with the
			// real state.
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
					|| WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// This fires the toggle listener, which changes Wi-Fi only when the toggle and the
				// real state differ, so it does not switch back.
				mTbnWifiOn.setChecked(mWifiManager.isWifiEnabled());
				refreshList();
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				// Success needs a wait in progress, a connected state and the connected SSID equal
				// to the one being joined, so joining another network does not count.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (mConnectingSsid != null && info != null && info.isConnected()
						&& mConnectingSsid.equals(getConnectedSsid())) {
					connectFinished(true);
				}
				refreshList();
			}
		}
	};

	/************************************************
	 *  戻るボタン押下時の処理（画面を閉じる）
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Closing with back always reports cancel to the caller.
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/************************************************
	 *  再読込ボタン押下時の処理（スキャンし直す）
	 ************************************************/
	private View.OnClickListener OnBtnReloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Scanning is asynchronous; this refresh shows cached results until the scan broadcast
			// arrives.
			mWifiManager.startScan();
			refreshList();
		}
	};

	/************************************************
	 * 画面表示処理
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// 画面をセットする。
		setContentView(R.layout.wifiselect);
		super.onCreate(pSavedInstanceState);
	}

	/****************************************************
	 * 初期処理(１)
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		mIsAutoSendAvailable = false;
		// -1 means no caller expects a result, so success only shows a message.
		mKidoKbn = getIntent().getIntExtra(EXTRA_KIDO_KBN, -1);
		// The application context avoids tying the service reference to this activity.
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		((Button) findViewById(R.id.WifiSelectBtnBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.WifiSelectBtnReload)).setOnClickListener(OnBtnReloadClick);
		mTbnWifiOn = (ToggleButton) findViewById(R.id.WifiSelectTbnWifiOn);
		mListView = (ListView) findViewById(R.id.WifiSelectListViewMain);
	}

	/****************************************************
	 * 初期処理(２)
	 * 一覧表示とレシーバ登録、スキャン開始
	 ****************************************************/
	@Override
	protected void initialize_end() {
		// The adapter is attached before any refresh or broadcast can notify it.
		mListView.setAdapter(new ListViewAdapter(this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				// pPosition indexes mScanResults because the adapter shows that list in order.
				selectNetwork(mScanResults.get(pPosition));
			}
		});

		// Set before the listener is attached so the initial state does not trigger it.
		mTbnWifiOn.setChecked(mWifiManager.isWifiEnabled());
		mTbnWifiOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Wi-Fi is switched only when the real state differs, which also covers the case
				// where the receiver set the toggle.
				if (isChecked != mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(isChecked);
				}
				if (isChecked) {
					mWifiManager.startScan();
				}
				refreshList();
			}
		});

		// The filter covers the three actions the receiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, filter);

		// A scan is only requested while Wi-Fi is on; otherwise the list shows empty.
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.startScan();
		}
		refreshList();
	}

	@Override
	protected void dispDataRefresh() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout so it cannot run after the screen is gone.
		mTimeoutHandler.removeCallbacksAndMessages(null);
		try {
			// unregisterReceiver throws when the receiver was never registered, and that case is
			// ignored here.
			unregisterReceiver(mWifiReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * スキャン結果から一覧を作り直します（SSIDごとに最も強い電波、強い順）。
	 */
	private void refreshList() {
		// Rebuilt from scratch each time; with Wi-Fi off the list ends up empty.
		mScanResults.clear();
		if (mWifiManager.isWifiEnabled()) {
			List<ScanResult> results = mWifiManager.getScanResults();
			if (results != null) {
				for (ScanResult sr : results) {
					// Entries without a name, such as hidden networks, are left out.
					if (sr.SSID == null || sr.SSID.length() == 0) {
						continue;
					}
					// Linear search for an entry with the same SSID; several access points often
					// share one name.
					int same = -1;
					for (int i = 0; i < mScanResults.size(); i++) {
						if (mScanResults.get(i).SSID.equals(sr.SSID)) {
							same = i;
							break;
						}
					}
					if (same < 0) {
						mScanResults.add(sr);
					} else if (mScanResults.get(same).level < sr.level) {
						mScanResults.set(same, sr);
					}
				}
			}
		}
		// Levels are negative dBm, so o2 minus o1 puts -55 before -70, strongest first.
		Collections.sort(mScanResults, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult o1, ScanResult o2) {
				return o2.level - o1.level;
			}
		});
		// Guards calls that could run before an adapter is set.
		if (mListView != null && mListView.getAdapter() != null) {
			((ListViewAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 接続中のSSID（引用符なし）を取得します。
	 * @return SSID、未接続なら ""
	 */
	private String getConnectedSsid() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		// getSSID wraps names in double quotes, e.g. "\"Office\"" becomes "Office"; unquoted
		// values are kept as they are.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * アクセスポイント選択時の処理
	 * 暗号化されている場合はパスワード入力ダイアログを表示します。
	 */
	private void selectNetwork(final ScanResult pScanResult) {
		// An empty string means open, which connects at once with no password and no dialog.
		final String security = getSecurity(pScanResult);
		if (security.equals("")) {
			connect(pScanResult.SSID, security, null);
			return;
		}
		final View dlgView = getLayoutInflater().inflate(R.layout.wifi_connect_dlg, null);
		new AlertDialog.Builder(this)
			.setTitle(pScanResult.SSID)
			.setView(dlgView)
			.setPositiveButton(R.string.wifi_select_btn_connect, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The password is read when the connect button is pressed.
					String password = ((EditText) dlgView.findViewById(R.id.edtTextWifiPassword)).getText().toString();
					connect(pScanResult.SSID, security, password);
				}
			})
			.setNegativeButton(R.string.wifi_select_btn_cancel, null)
			.show();
	}

	/**
	 * 暗号化方式を取得します。
	 * @return "WEP"、"PSK"、暗号化なしは ""
	 */
	private String getSecurity(ScanResult pScanResult) {
		// WEP is tested first; other capability strings with PSK or WPA, e.g. "[WPA2-PSK-CCMP]",
		// count as PSK.
		String cap = pScanResult.capabilities == null ? "" : pScanResult.capabilities;
		if (cap.contains("WEP")) {
			return "WEP";
		} else if (cap.contains("PSK") || cap.contains("WPA")) {
			return "PSK";
		}
		return "";
	}

	/**
	 * 指定のアクセスポイントへ接続を開始し、接続完了を待ちます。
	 */
	@SuppressWarnings("deprecation")
	private void connect(String pSsid, String pSecurity, String pPassword) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes.
		config.SSID = "\"" + pSsid + "\"";
		if (pSecurity.equals("WEP")) {
			// A quoted WEP key is taken as ASCII text, stored in slot 0 and used for sending.
			config.wepKeys[0] = "\"" + pPassword + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		} else if (pSecurity.equals("PSK")) {
			// A quoted pre-shared key is taken as an ASCII passphrase.
			config.preSharedKey = "\"" + pPassword + "\"";
		} else {
			// An open network uses no key management.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		// addNetwork returns -1 on failure. enableNetwork with true also disables the other saved
		// networks so this one is chosen.
		int networkId = mWifiManager.addNetwork(config);
		if (networkId < 0 || !mWifiManager.enableNetwork(networkId, true)) {
			showMessage(R.string.wifi_select_message_connect_error, null);
			return;
		}
		// Once the network is enabled, this reconnects to it.
		mWifiManager.reconnect();

		// Marks the wait so the receiver and the timeout know which SSID to expect.
		mConnectingSsid = pSsid;
		mConnectDlg = new ProgressDialog(this);
		mConnectDlg.setTitle(getString(R.string.wifi_select_connect_progress_title));
		mConnectDlg.setMessage(getString(R.string.wifi_select_connect_progress_message));
		// Not cancelable, so only connectFinished closes it, on success or on timeout.
		mConnectDlg.setCancelable(false);
		mConnectDlg.show();
		// 一定時間で接続できなければエラー
		mTimeoutHandler.postDelayed(new Runnable() {
			public void run() {
				// If the wait already ended, mConnectingSsid is null and the timeout does nothing.
				if (mConnectingSsid != null) {
					connectFinished(false);
				}
			}
		}, CONNECT_TIMEOUT);
		// 既に接続済みの場合
		if (pSsid.equals(getConnectedSsid())) {
			connectFinished(true);
		}
	}

	/**
	 * 接続待ちを終了し、結果を表示します。
	 * 起動区分の指定がある場合、接続できたら RESULT_OK で画面を閉じます。
	 */
	private void connectFinished(boolean pSuccess) {
		// Cleared first so later broadcasts and the timeout ignore this wait; the pending timeout
		// is also removed.
		mConnectingSsid = null;
		mTimeoutHandler.removeCallbacksAndMessages(null);
		if (mConnectDlg != null && mConnectDlg.isShowing()) {
			mConnectDlg.dismiss();
		}
		if (!pSuccess) {
			showMessage(R.string.wifi_select_message_connect_error, null);
			return;
		}
		DialogInterface.OnClickListener onOk = null;
		// A result is returned only when a KIDO_KBN of 0 or more was given; otherwise OK just
		// closes the message.
		if (mKidoKbn >= 0) {
			onOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			};
		}
		showMessage(R.string.wifi_select_message_connect_ok, onOk);
	}

	/**
	 * メッセージを表示します。
	 */
	private void showMessage(int pMessageId, DialogInterface.OnClickListener pOnOk) {
		// Not cancelable, so the user must press OK; a null pOnOk only closes the dialog.
		new AlertDialog.Builder(this)
			.setTitle(R.string.wifi_select_app_name)
			.setMessage(pMessageId)
			.setCancelable(false)
			.setPositiveButton(R.string.wifi_select_btn_ok, pOnOk)
			.show();
	}

	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.WifiSelectBtnBack)).performClick();
	}
}
