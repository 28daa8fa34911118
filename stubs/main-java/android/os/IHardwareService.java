/*
 * Stand-in for the hidden platform interface android.os.IHardwareService, which old Android
 * releases kept for the flashlight switch and which android-all 15 does not contain.
 * CameraActivity (light button) calls only
 *   IHardwareService.Stub.asInterface(ServiceManager.getService("hardware")).setFlashlightEnabled(on)
 * asInterface always returns an object that switches nothing (the service does not exist on
 * current Android nor under Robolectric, where getService("hardware") returns null).
 */
package android.os;

public interface IHardwareService {

	/**
	 * Turns the flashlight on or off. The stand-in does nothing.
	 */
	void setFlashlightEnabled(boolean on);

	abstract class Stub {

		private Stub() {
		}

		/**
		 * Returns the stand-in service for any binder, including null.
		 */
		public static IHardwareService asInterface(IBinder obj) {
			return new IHardwareService() {
				@Override
				public void setFlashlightEnabled(boolean on) {
					// 何も切り替えない
				}
			};
		}
	}
}
