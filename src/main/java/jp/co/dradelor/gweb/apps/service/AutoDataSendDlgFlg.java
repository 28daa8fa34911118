package jp.co.dradelor.gweb.apps.service;

/**
 * 自動送信のダイアログ表示フラグ<br>
 * 自動送信画面(AutoDataSendActivity)の起動時に false に初期化し、
 * 送信サービスが送信を終えた時・チェックリストの送信を始める時に true にする。
 * ハンドラーやサービスのスレッドから設定されるため volatile で持つ。
 */
public class AutoDataSendDlgFlg {

	/** フラグの状態 */
	private volatile boolean mFlagState = false;

	/**
	 * フラグの状態を設定する。
	 * @param pFlagState 状態
	 */
	public void setFlagState(boolean pFlagState) {
		mFlagState = pFlagState;
	}

	/**
	 * フラグの状態を取得する。
	 * @return 状態
	 */
	public boolean getFlagState() {
		return mFlagState;
	}
}
