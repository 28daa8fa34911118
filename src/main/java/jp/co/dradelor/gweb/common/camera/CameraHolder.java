/*
 * Keeps one shared Camera for the whole process. instance() creates the holder on first use.
 * open() opens the device only when none is held and returns that same object on later calls.
 * release() stops the preview, releases the device and clears the field, so the next open() opens
 * it again. The instance methods synchronize on the holder, so an open and a release cannot
 * interleave.
 */
package jp.co.dradelor.gweb.common.camera;

import android.hardware.Camera;

/**
 * カメラデバイスを一つだけ持つ (シングルトン)。<br>
 * オープンは作業スレッド、解放はUIスレッドから呼ばれるため同期する。
 */
@SuppressWarnings("deprecation")
public class CameraHolder {

	private static CameraHolder sHolder;

	private Camera mCameraDevice;

	private CameraHolder() {
	}

	/**
	 * インスタンスを取得する。
	 */
	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	/**
	 * カメラを開く。開いている場合はそれを返す。
	 * @return カメラ
	 * @throws Exception 開けない場合 (背面カメラが無い場合を含む)
	 */
	public synchronized Camera open() throws Exception {
		if (mCameraDevice == null) {
			Camera camera = Camera.open();
			if (camera == null) {
				throw new Exception("カメラが見つかりません");
			}
			mCameraDevice = camera;
		}
		return mCameraDevice;
	}

	/**
	 * プレビューを止めてカメラを解放する。
	 */
	public synchronized void release() {
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice = null;
		}
	}
}
