package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * Wi-Fi 選択: 杭ナビIF の起動区分付きで起動される（その呼出しは使われないコードにしかない）。
 * 周辺のアクセスポイントを強い順に一覧し、パスワードを入れて接続すると RESULT_OK で閉じる
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSelectActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Builds a scan result with only SSID, level in dBm and capabilities set; every other field
	 * keeps its ScanResult default. A higher (less negative) level means a stronger signal, so -40
	 * ranks above -50.
	 */
	private static ScanResult ap(String pSsid, int pLevel, String pCaps) {
		ScanResult sr = new ScanResult();
		sr.SSID = pSsid;
		sr.level = pLevel;
		sr.capabilities = pCaps;
		return sr;
	}

	@Test
	public void list_connectWithPassword_returnsOk() throws Exception {
		mServer = AppStart.prepareDevice(mTemp.newFolder());
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// Four results are fed: Office twice (-80 and -50), Site-AP at -70 with WPA2, and an empty
		// SSID at -40. The assertions expect two rows, Office then Site-AP. So the weaker Office
		// entry is merged away, and the blank SSID is dropped even though it is the strongest.
		shadowOf(wm).setScanResults(Arrays.asList(ap("Office", -80, "[ESS]"), ap("Site-AP", -70, "[WPA2-PSK-CCMP][ESS]"),
				ap("Office", -50, "[ESS]"), ap("", -40, "[ESS]")));
		// The connection info names Office, which is the row the list must mark as connected.
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Office");
		shadowOf(wm).setConnectionInfo(connected);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSelectActivity.class).putExtra("KIDO_KBN", 1);
		Activity wifi = Robolectric.buildActivity(WifiSelectActivity.class, intent).setup().get();
		AppStart.settle(5000);

		// SSID ごとに最も強い電波で、強い順。接続中の印
		ListView list = (ListView) wifi.findViewById(R.id.WifiSelectListViewMain);
		String screen = AppStart.describe(wifi);
		// Passing screen as the failure message prints the described rows when the check fails.
		assertTrue(screen, screen.contains("row 0: Office | 接続中") && screen.contains("row 1: Site-AP |"));
		assertEquals(screen, 2, list.getAdapter().getCount());
		assertTrue(((ToggleButton) wifi.findViewById(R.id.WifiSelectTbnWifiOn)).isChecked());

		// 暗号化されたアクセスポイントはパスワードを聞いて接続する
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Row 1 is Site-AP. The password dialog its click opens is read as the latest alert
		// dialog.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.edtTextWifiPassword)).setText("secret1");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The last enabled network id leads to the saved configuration. Its SSID and key are
		// wrapped in double quotes, as WifiConfiguration expects for plain-text values, so the
		// checks compare against quoted strings.
		int netId = shadowOf(wm).getLastEnabledNetwork().first;
		assertEquals("\"Site-AP\"", shadowOf(wm).getWifiConfiguration(netId).SSID);
		assertEquals("\"secret1\"", shadowOf(wm).getWifiConfiguration(netId).preSharedKey);

		// つながった知らせで完了の案内、OK で呼出し元へ RESULT_OK
		shadowOf(connected).setSSID("Site-AP");
		// The connection info is first switched to Site-AP. This CONNECTED Wi-Fi NetworkInfo is
		// then sent in a NETWORK_STATE_CHANGED broadcast to stand for the link coming up.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		wifi.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
		ShadowLooper.idleMainLooper();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(wifi.getString(R.string.wifi_select_message_connect_ok), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(wifi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());

		// Wi-Fi を切ると一覧は空
		((ToggleButton) wifi.findViewById(R.id.WifiSelectTbnWifiOn)).setChecked(false);
		// Even after the screen has started finishing, the toggle still drives the list, which
		// then holds zero rows.
		assertEquals(0, list.getAdapter().getCount());
	}
}
