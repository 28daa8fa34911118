/*
 * Downloads the license and settings files on a background thread while a cancellable progress
 * dialog is shown, then reports the outcome and returns to InfoActivity. initialize_begin caches
 * the system and project info and resets the counters. initialize_end builds the cancel listener,
 * creates the InternetAccess whose work folder onDestroy deletes, shows the dialog and starts
 * sendMain. The worker calls DownLoadProjectData through downloadProjectData. It posts text
 * updates to progressbarHandler as message 1 and the final result as message 2. The handler is
 * created with the activity, so it handles these on the main thread; mCancel, mStrMsg and
 * mStrResultErrorMsg are shared between the two threads.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.MessageFormat;

import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class DataCompared extends GWebBaseActivity {

	protected static final String FILE_EXTENSION_ORIG = ".org";
	protected static final String FILE_EXTENSION_SEND = ".crp";

	/** エラー数 */
	private int mErrorCnt = 0;
	/** 現場採用エラー数 */
	private int mErrorObserveCnt = 0;
	/** 成功数 */
	private int mSendCnt = 0;
	/** 取消フラグ false:継続 true:取消 */
	private boolean mCancel = false;
	/** アラート用メッセージ */
	private String mStrMsg;
	private String mLastFileName;

	/** ダイアログ */
	private ProgressDialog mProgressDlg;
	private DialogInterface.OnCancelListener mCancelListener;

	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;

	/** 結果エラーメッセージ */
	private String mStrResultErrorMsg;

	/** インターネットアクセス */
	private InternetAccess mInternetAccess = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.datacompared);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Only the InternetAccess built in initialize_end is cleaned up here; a null or empty work
		// folder path is skipped rather than passed to deleteFile.
		super.onDestroy();

		/* ﾜｰｸﾌｫﾙﾀﾞ削除 */
		if (mInternetAccess != null &&
			mInternetAccess.getWorkFolder() != null &&
			!mInternetAccess.getWorkFolder().equals("")) {
			FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder()));
			mInternetAccess = null;
		}
	}

	// 共通処理(前) /////////////////////////////////////////////////////////
	@Override
	protected void initialize_begin(){

		mDataSystem = this.getDataSystem();
		mDataInfo = this.getDataInfo();

		// Reset on every initialization so counts from an earlier run cannot change which result
		// dialog message 2 picks.
		mErrorCnt = 0;
		mErrorObserveCnt = 0;
		mSendCnt = 0;
		mCancel = false;
		mIsAutoSendAvailable = false;
	}

	
	/**
	 * 共通処理(後)
	 */
	@Override
	protected void initialize_end() {
		// An empty string means no failure; message 2 treats any other value, null included, as a
		// failure when mSendCnt is 0.
		mStrResultErrorMsg = "";
		final String title = getString(R.string.info_message_send_message1);
		final String message = getString(R.string.info_message_send_message2);

		// ダイアログのキャンセルボタン押下時の処理
		mCancelListener = new DialogInterface.OnCancelListener() {
			// ダイアログキャンセルイベント
			public void onCancel(DialogInterface dialog) {
				//既に取消済みの場合は確認しない
				if (!mCancel) {
					MessageDialog.showConfirmYesDialog(DataCompared.this,
						getText(R.string.common_alert_title_question),
						getText(R.string.info_message_send_stop_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mCancel = true;

								// Cancelling already closed the dialog, so a new one is shown with
								// the same listener so the user can cancel again; Yes shows the
								// stop text.
								mProgressDlg.dismiss();
								mProgressDlg = ProgressDialog.show(
									DataCompared.this,
									title,
									getString(R.string.info_message_send_stop_message),
									false,
									true,
									mCancelListener);
							}
						},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mCancel = false;

								// No clears the stop request and restores the last progress text
								// kept in mStrMsg.
								mProgressDlg.dismiss();
								mProgressDlg = ProgressDialog.show(
									DataCompared.this,
									title,
									mStrMsg,
									false,
									true,
									mCancelListener);
							}
						});
				}
			}
		};

		mInternetAccess = new InternetAccess(mDataSystem, true);

		// Shown as cancelable and not indeterminate; the worker thread is started only after the
		// dialog exists, because its finally block dismisses it.
		mProgressDlg = ProgressDialog.show(this,
				title, message, false, true,
				mCancelListener);

		// スレッド開始
		new Thread(sendMain).start();
	}


	@Override
	protected void dispDataRefresh() {

	}

	@Override
	protected void onPreviosKeyPush() {
		activityClose();
	}

	// 送信/////////////////////////////////////////////////////////
	private Runnable sendMain = new Runnable() {
		public void run() {
			try {
				// The worker uses its own InternetAccess rather than mInternetAccess. A negative
				// download result becomes the generic failure text, and an exception stores its
				// message.
				InternetAccess pInternetAccess = new InternetAccess(mDataSystem, true);
				// 取得失敗（ライセンスなし等）は失敗表示にする
				if (downloadProjectData(pInternetAccess) < 0) mStrResultErrorMsg = getString(R.string.info_message_send_result_failure);

			} catch (Exception e) {
				e.printStackTrace();
				mStrResultErrorMsg = e.getMessage();
			} finally {
				// When not cancelled, the result dialog is left to the main thread through message
				// 2; when cancelled, the activity closes at once without a result dialog.
				mProgressDlg.dismiss();
				if (!mCancel) {
					progressbarHandler.sendEmptyMessage(2);
				} else {
					mProgressDlg.dismiss();
					activityClose();
				}
			}
		}
	};

	/**
	 * 画面メッセージを変更する
	 * @param pMsg
	 */
	protected void changeAlertMessage(String pMsg) {
		// Text changes only while the dialog is visible; the text is stored first and applied by
		// message 1, and the cancel listener's No branch reuses it.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mStrMsg = pMsg;
			progressbarHandler.sendEmptyMessage(1);
		}
	};

	/*
	 * プログレスバーHandler
	 */
	Handler progressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 closes the dialog, 1 refreshes its text from mStrMsg, 2 shows the
			// final result and then closes the activity.
			switch (msg.what) {
				case 0:
					if (mProgressDlg != null)
						mProgressDlg.dismiss();
					break;
				case 1:
					if (mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.setMessage(mStrMsg);
					}
					break;
				case 2:
					// With a failure message and no sends, a warning is shown. Otherwise zero
					// errors give the information text: the observe-check text when exactly one
					// observe error was counted, else the success text with the project number.
					// Any errors give the second success text.
					if (!"".equals(mStrResultErrorMsg) && mSendCnt == 0) {
						String strMsg = getString(R.string.info_message_send_result_failure);
						MessageDialog.showAlertDialog(DataCompared.this,
								getText(R.string.common_alert_title_warning),
								strMsg,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activityClose();
							}
						});
					} else if (mErrorCnt == 0) {
						String strMsg;
						if (mErrorObserveCnt == 1) {
							strMsg = getString(R.string.info_message_send_result_observe_checkerror);
						} else {
							strMsg = MessageFormat.format(
									getString(R.string.info_message_send_result_success),
									mDataInfo.getPROJECT_NO());
						}
						MessageDialog.showInformationDialog(DataCompared.this,
								getText(R.string.common_alert_title_information),
								strMsg,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activityClose();
							}
						});
					} else {
						String strMsg = MessageFormat.format(
								getString(R.string.info_message_send_result_success2),
								mDataInfo.getPROJECT_NO());
						MessageDialog.showAlertDialog(DataCompared.this,
								getText(R.string.common_alert_title_information),
								strMsg,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activityClose();
							}
						});
					}
					break;
			}
		}
	};


	/**
	 * 
	 * @param pInternetAccess
	 * @return
	 * @throws Exception
	 */
	private int downloadProjectData(InternetAccess pInternetAccess) throws Exception {
		// Only a negative DownLoadPictureData result maps to -1; 0 (nothing new), 1 (settings
		// updated) and 2 (affiliation file updated) all return 0.
		int result = 0;
		int downLoadReturn = 0;

		changeAlertMessage(R.string.schedule_cond_message_reading);

		//ダウンロード処理を行う
		DownLoadProjectData downLoadProjectData = new DownLoadProjectData(); 

		downLoadReturn = downLoadProjectData.DownLoadPictureData(pInternetAccess, mDataSystem);
		if (downLoadReturn == 1 || downLoadReturn == 2) {
		} else if (downLoadReturn < 0) {
			result = -1;
		}
		return result;
	}

	/**
	 * アクティビティクローズ処理
	 */
	private void activityClose(){
		// InfoActivity is the target whichever branch is taken below.
		Intent intent = new Intent(this, InfoActivity.class);
		//作成したファイルを削除
		if (mLastFileName != null){
			File lastFile = new File(mLastFileName);
			if (lastFile.exists()){
				FileAccess.deleteFile(lastFile);
			}
		}

		// Result code 4 with the project info stored back when anything was counted as sent,
		// otherwise 5.
		if (mSendCnt != 0) {
			setDataInfo(mDataInfo);
			previousActivity(intent, 4);
		} else {
			previousActivity(intent, 5);
		}
	}
}
