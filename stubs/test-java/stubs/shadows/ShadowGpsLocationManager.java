/*
 * STAND-IN for host behaviour: on Android an app whose targetSdkVersion is 30 or less may still use the
 * GpsStatus API (addGpsStatusListener / getGpsStatus); Robolectric refuses it above API 30. This shadow
 * accepts it, as the device would, and keeps the registered listeners. Registered in robolectric.properties.
 */
package stubs.shadows;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import android.location.GpsStatus;
import android.location.LocationManager;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> mListeners = new ArrayList<GpsStatus.Listener>();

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
		return pStatus != null ? pStatus : ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<GpsStatus.Listener>(mListeners);
	}
}
