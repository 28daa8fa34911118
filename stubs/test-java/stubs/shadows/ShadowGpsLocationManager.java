/*
 * STAND-IN for host behaviour: on Android an app whose targetSdkVersion is 30 or less may still use the
 * GpsStatus API (addGpsStatusListener / getGpsStatus); Robolectric refuses it above API 30. This shadow
 * accepts it, as the device would, keeps the registered listeners, and reports the satellites that the GPS
 * receiver would (simulateGpsStatus). Registered in robolectric.properties.
 */
package stubs.shadows;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> mListeners = new ArrayList<GpsStatus.Listener>();

	/** 端末の受信機は一つ: どの LocationManager からも同じ状態が見える */
	private static GnssStatus sStatus;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener pListener) {
		if (!mListeners.contains(pListener)) {
			mListeners.add(pListener);
		}
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener pListener) {
		mListeners.remove(pListener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus pStatus) {
		if (sStatus != null) {
			return GpsStatus.create(sStatus, 0);
		}
		return pStatus != null ? pStatus : ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
	}

	/** 受信機が衛星の状態を知らせる: 以後 getGpsStatus が返し、登録された GpsStatus.Listener に届く */
	public void simulateGpsStatus(GnssStatus pStatus) {
		sStatus = pStatus;
		for (GpsStatus.Listener listener : getGpsStatusListeners()) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}

	@Resetter
	public static void resetGpsStatus() {
		sStatus = null;
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<GpsStatus.Listener>(mListeners);
	}
}
