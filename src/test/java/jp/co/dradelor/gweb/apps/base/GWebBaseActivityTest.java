/*
 * Exercises the base activity's GPS indicator on the file upload screen, reached from the info
 * screen through file management. A custom location-manager shadow injects GNSS status, while
 * Robolectric's own shadow injects a fix and switches the provider off. The indicator starts red,
 * turns green and shows the satellite count once a fix and status arrive, and turns red again when
 * GPS is switched off. At that point an alert appears, and its neutral button opens the location
 * settings.
 */
package jp.co.dradelor.gweb.apps.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;
import jp.co.dradelor.gweb.apps.activity.FilesFlow;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;
import stubs.shadows.ShadowGpsLocationManager;

/**
 * GPS の表示 (GWebBaseActivity): 位置を使う画面 (ファイルの送信画面) で、測位と衛星の状態が表示に届き、
 * GPS が切られると設定画面へ誘う
 */
@RunWith(RobolectricTestRunner.class)
public class GWebBaseActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Reads the indicator colour. This assumes the background is a ColorDrawable; any other
	 * drawable makes the cast throw.
	 */
	private static int colour(TextView pView) {
		return ((ColorDrawable) pView.getBackground()).getColor();
	}

	@Test
	public void gpsIndicator_turnsGreenWithAFixAndAsksForGpsWhenItIsSwitchedOff() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		Activity fileKanri = FilesFlow.click(FilesFlow.openInfo(serverData), R.id.InfoBtnFileKanri);
		Activity upload = FilesFlow.click(fileKanri, R.id.btnFileKanriUpload);
		TextView indicator = (TextView) upload.findViewById(R.id.FileKanriUploadTextViewGpsIndicator);
		assertEquals(Color.RED, colour(indicator));

		// 3 個の衛星で測位し、衛星の状態が届く
		GnssStatus.Builder gnss = new GnssStatus.Builder();
		// Adds three GPS satellites, numbered 1 to 3, at 35 dB-Hz, elevation 45 and azimuth 90.
		// Each has ephemeris, almanac and the used-in-fix flag set, so the count shown later is 3.
		for (int sv = 1; sv <= 3; sv++) {
			gnss.addSatellite(GnssStatus.CONSTELLATION_GPS, sv, 35f, 45f, 90f, true, true, true, false, 0f, false, 0f);
		}
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowGpsLocationManager shadow = Shadow.extract(lm);
		GnssStatus satellites = gnss.build();
		shadow.simulateGpsStatus(satellites);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681);
		fix.setLongitude(139.767);
		// Setting both the wall-clock time and the elapsed-realtime time to now gives the fix a
		// current timestamp on both clocks.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		AppStart.settle(2000);
		// 受信機は衛星の状態を繰り返し知らせる
		shadow.simulateGpsStatus(satellites);
		// The status is sent a second time after the fix, and the green colour and the text "3"
		// are checked only after that second report.
		assertEquals(Color.GREEN, colour(indicator));
		assertEquals("3", indicator.getText().toString());

		// GPS が切られた
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// After GPS is disabled, the indicator must go red and the gps-off alert must be the
		// latest dialog shown.
		AppStart.settle(2000);
		assertEquals(Color.RED, colour(indicator));
		assertEquals(upload.getString(R.string.picture_alert_text_gps_off),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The neutral button is the one expected to start the system location-source settings
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppStart.settle(1000);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(upload).getNextStartedActivity().getAction());
	}
}
