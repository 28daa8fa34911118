/*
 * Turns press-state changes into focus callbacks and clicks into capture callbacks on a single
 * listener. drawableStateChanged compares the pressed state with the last value seen, so each
 * press and each release is reported once. On release, the focus callback is posted to run later,
 * after the click has been handled.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * カメラのシャッターボタン<br>
 * 押した時・離した時にフォーカス(半押し)を、クリックで撮影をリスナーに知らせる。
 */
public class CameraShutterButton extends ImageView {

	/**
	 * シャッターボタンのリスナー
	 */
	public interface OnShutterButtonListener {
		/**
		 * 押した(pressed=true)・離した(pressed=false)時に呼ばれる。
		 */
		void onShutterButtonFocus(CameraShutterButton b, boolean pressed);

		/**
		 * クリックされた時に呼ばれる。
		 */
		void onShutterButtonClick(CameraShutterButton b);
	}

	private OnShutterButtonListener mListener;
	/** 前回の押下状態 */
	private boolean mOldPressed;

	public CameraShutterButton(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/**
	 * リスナーを設定する。
	 * @param pListener OnShutterButtonListener
	 */
	public void setOnShutterButtonListener(OnShutterButtonListener pListener) {
		mListener = pListener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Acts only on a change in the pressed state, since drawable state also changes for other
		// reasons.
		final boolean pressed = isPressed();
		if (pressed != mOldPressed) {
			if (!pressed) {
				// 離した時は、先にクリック(撮影要求)を処理させてからフォーカス解除を知らせる。
				// 逆順だとフォーカス解除が撮影待ちを取り消してしまう。
				post(new Runnable() {
					@Override
					public void run() {
						callShutterButtonFocus(pressed);
					}
				});
			} else {
				callShutterButtonFocus(pressed);
			}
			mOldPressed = pressed;
		}
	}

	private void callShutterButtonFocus(boolean pPressed) {
		if (mListener != null) {
			mListener.onShutterButtonFocus(this, pPressed);
		}
	}

	@Override
	public boolean performClick() {
		// The listener is told after the standard click handling, and the superclass result is
		// returned unchanged.
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
