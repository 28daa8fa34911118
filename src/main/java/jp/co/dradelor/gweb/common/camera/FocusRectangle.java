/*
 * Shows focus state only through the view's background. Each show method swaps in the drawable for
 * focusing, focused or failed, and clear removes the background so nothing is drawn.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.dradelor.gweb.picture.R;

/**
 * フォーカス枠<br>
 * フォーカス中・合焦・失敗を背景の画像で示す。
 */
public class FocusRectangle extends View {

	public FocusRectangle(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/** フォーカス中 */
	public void showStart() {
		setBackgroundResource(R.drawable.camera_focusing);
	}

	/** 合焦 */
	public void showSuccess() {
		setBackgroundResource(R.drawable.camera_focused);
	}

	/** フォーカス失敗 */
	public void showFail() {
		setBackgroundResource(R.drawable.camera_focus_failed);
	}

	/** 表示を消す */
	public void clear() {
		setBackgroundDrawable(null);
	}
}
