/*
 * Runs the app's self-update as an IntentService: each intent is handled on its worker thread and
 * carries a stage number. The download stage (also the default) checks with the server whether an
 * update exists, sending the MD5 of any APK already in the Update folder. It then downloads the
 * new APK, moves it into that folder and reports each result by broadcast. The downloaded
 * notification's PendingIntent calls this service again in the install stage, passing the APK path
 * that onHandleIntent stored in mDownloadedFilePath. That stage starts installation and clears the
 * notification.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class UpdateAppService extends IntentService {

	private static final String CLASS_TAG = "UpdateAppService";// タグ

	/**
	 * Action of the check-result broadcast: UPDATE_APP_CHECK_EXTRA is "0" for no update or an
	 * error, "1" when a download follows, and "2" when the update is already downloaded.
	 */
	public static final String UPDATE_APP_CHECK = "UpdateAppCheck";
	public static final String UPDATE_APP_CHECK_EXTRA = "UpdateAppCheckExtra";
	/**
	 * Action of the broadcast sent after a download attempt: UPDATE_APP_DOWNLOAD_EXTRA is "0" when
	 * the APK was downloaded and moved, and "1" on any failure.
	 */
	public static final String UPDATE_APP_DOWNLOAD = "UpdateAppDownLoad";
	public static final String UPDATE_APP_DOWNLOAD_EXTRA = "UpdateAppDownLoadExtra";

	/**
	 * Chooses which notification showNotification posts; DownloadError reuses the downloaded
	 * notification's ID.
	 */
	private static enum NotifyType {
		Have_update, Downloading, Downloaded, DownloadError
	};

	// アップデートお知らせのID
	private final int NOTIFICATION_ID_HAVE_UDPATE = 1;

	/*
	 * ダウンロード開始のお知らせのID
	 * ダウンロード時間が少したちますので
	 * 一旦ご案内の意味が達成
	 */
	private final int NOTIFICATION_ID_DOWNLOADING = 2;

	// ダウンロード完了のお知らせのID
	private final int NOTIFICATION_ID_DOWNLOADED = 3;

	/**
	 * Extra key for the stage number read in onHandleIntent; an intent without it is handled as a
	 * download request.
	 */
	private final String INTENT_EXTRA_KEY_IDENTIFIER = "Intent_Start_Stage";

	/**
	 * IntentでダウンロードしたAPKファイルのパスを渡すキー
	 */
	public static final String INTENT_EXTRA_KEY_FILE_NAME = "Intent_FileName";

	/**
	 * アップデートの処理のステージを区別する
	 * 0:バージョンチェック（未使用）
	 * 1:アップデートの確認とダウンロード
	 * 2:インストール
	 */
	private final int SERVICE_START_KBN_VERCHCECKER = 0;
	private final int SERVICE_START_KBN_DOWNLOADING = 1;
	private final int SERVICE_START_KBN_DOWNLOADED = 2;

	/**
	 * インターネットアクセス
	 */
	private InternetAccess mInternetAccess;

	/**
	 * アップデート作業用のフォルダを定義
	 */
	public final String UPDATE_WORK_FOLDER = "Update";

	/**
	 *  データアクセス（システム情報）
	 */
	private DataSystem mDataSystem;

	/**
	 * ダウンロードしたAPKファイルのパス
	 */
	private String mDownloadedFilePath;

	/**
	 * ステータスバーの詳しいお知らせのクラス
	 */
	private NotificationManager mNotificationManager;

	/**
	 * IntentService needs a name for its worker thread, and this string is that name.
	 */
	public UpdateAppService() {
		super("UpdateAppService");
	}

	/**
	 * このサービスの起動処理
	 */
	@Override
	public void onCreate() {
		// Runs before any intent is handled, so the notification manager, system settings and
		// InternetAccess are ready for each onHandleIntent call.
		super.onCreate();
		// 通知のシステムを読み込む
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// データアクセスロード
		mDataSystem = DataSystemAccess.loadSystemSettings(this);
		// InternetAccessのコンストラクト
		mInternetAccess = new InternetAccess(mDataSystem, true);
	}

	/**
	 * このサービスの終了処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent pIntent) {
		/* IntentからServiceの呼び出し目的を読み込む */
		int iIntent = pIntent.getIntExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADING);

		// Starts as "0" so that a failed server check is reported the same way as "no update".
		String strHasUpdate = "0";

		// 呼び出し目的によって処理する
		switch (iIntent) {
		case SERVICE_START_KBN_DOWNLOADING:// ダウンロード処理
		{
			// Shown before the network check. The "0", "1" and "2" branches below later remove it,
			// either by cancelling it or through showNotification, which clears all IDs first.
			showNotification(NotifyType.Downloading);
			Intent intent = new Intent(UPDATE_APP_CHECK);

			String strAPKFile = "";
			// Builds the Update folder beside the base path: a base path of /sdcard/gweb/data
			// gives /sdcard/gweb/Update/GWebPicture.apk.
			strAPKFile = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + UPDATE_WORK_FOLDER + File.separator;
			strAPKFile = strAPKFile + "GWebPicture.apk";

			// If an earlier APK is present, its MD5 goes to the update check. A failed hash leaves
			// the empty string, the same value sent when no file exists.
			File tmpFile1 = new File(strAPKFile);
			// ファイルが存在の場合はハッシュ値を付けて確認する
			if (tmpFile1.exists()) {
				// APKファイルのハッシュ値
				String apkFileHash = "";
				try {
					apkFileHash = ComputeHash.ComputeFileHashMD5(strAPKFile);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Any exception from the check is logged and turned into "0", so errors are
					// broadcast like "no update".
					strHasUpdate = UpdateCommon.checkIfExistUpdate(mDataSystem, getPackageName(), apkFileHash);
				} catch (Exception e) {
					e.printStackTrace();
					strHasUpdate = "0";
				}
			} else {
				// APKファイルのハッシュ値
				String apkFileHash = "";
				try {
					strHasUpdate = UpdateCommon.checkIfExistUpdate(mDataSystem, getPackageName(), apkFileHash);
				} catch (Exception e) {
					e.printStackTrace();
					strHasUpdate = "0";
				}
			}

			// A result other than "0", "1" or "2" sends no broadcast and leaves the downloading
			// notification in place.
			if (strHasUpdate.equals("0")) {
				// アップデートなし、またはエラー

				mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
				intent.putExtra(UPDATE_APP_CHECK_EXTRA, "0");
				sendBroadcast(intent);

			} else if (strHasUpdate.equals("1")) {
				// アップデートあり

				intent.putExtra(UPDATE_APP_CHECK_EXTRA, "1");
				// Receivers hear that an update exists before the download starts; the download
				// outcome follows as a second broadcast with its own action.
				sendBroadcast(intent);

				//ダウンロード完了後のブロードキャスト通知用のIntent
				intent = new Intent(UPDATE_APP_DOWNLOAD);

				// ダウンロード処理開始
				mDownloadedFilePath = UpdateCommon.getLastestApk(this, mInternetAccess);

				// ダウンロード完了ままたはダウンロードを中断の場合
				if (mDownloadedFilePath != null) {

					//エラーの場合
					if (mDownloadedFilePath.equals("0")) {

						// The string "0" from getLastestApk marks a failed download and is handled
						// like the null result below.
						mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);

						intent.putExtra(UPDATE_APP_DOWNLOAD_EXTRA, "1");
						sendBroadcast(intent);

					}
					else {

						/*
						 * パスが正常な場合に、アップデート作業用のフォルダに移動する
						 */
						// アップデート作業用のフォルダのパス
						String strUpdateFolder = "";
						// The same Update folder as strAPKFile; the moved file keeps the name it
						// was downloaded with.
						strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator
								+ UPDATE_WORK_FOLDER + File.separator;

						// ダウンロードしたAPKファイル
						File tmpFile = new File(mDownloadedFilePath);
						try {
							// ダウンロードしたAPKファイルをアップデート作業用の子フォルダを移動する
							FileAccess.moveFile(mDownloadedFilePath, strUpdateFolder + tmpFile.getName());
							// Updated only after the move succeeds, because
							// showNotification(Downloaded) puts this path into the install intent.
							mDownloadedFilePath = strUpdateFolder + tmpFile.getName();
							// ダウンロード完了のお知らせ
							showNotification(NotifyType.Downloaded);
							intent.putExtra(UPDATE_APP_DOWNLOAD_EXTRA, "0");
						} catch (Exception e) {
							// A failed move still reaches the broadcast below, now with "1", and
							// mDownloadedFilePath keeps the original download location.
							e.printStackTrace();
							// 移動できなかった場合はダウンロードエラーと同じ扱い
							mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
							intent.putExtra(UPDATE_APP_DOWNLOAD_EXTRA, "1");
						}
						sendBroadcast(intent);
					}
				} else {
					mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);

					intent.putExtra(UPDATE_APP_DOWNLOAD_EXTRA, "1");
					sendBroadcast(intent);
				}
			} else if (strHasUpdate.equals("2")) {
				// アップデートあり、ダウンロード済みについて

				// ダウンロード完了通知する
				mDownloadedFilePath = strAPKFile;
				// mDownloadedFilePath is set just above because showNotification reads it; nothing
				// is downloaded in this branch.
				showNotification(NotifyType.Downloaded);
				// Only the check broadcast is sent here, and no UPDATE_APP_DOWNLOAD broadcast
				// follows.
				intent.putExtra(UPDATE_APP_CHECK_EXTRA, "2");
				sendBroadcast(intent);
			}

			break;
		}

		case SERVICE_START_KBN_VERCHCECKER:
			// バージョンチェック用のサービスは未使用
			break;
		// Reached through the downloaded notification's PendingIntent, which carries this stage
		// and the APK path.
		case SERVICE_START_KBN_DOWNLOADED: {
			/* インストール */
			try {
				// ダウンロードしたAPKのフルパスを渡す
				String strDownloadedFilePath = pIntent.getStringExtra(INTENT_EXTRA_KEY_FILE_NAME);
				UpdateCommon.startInstallation(this, strDownloadedFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ダウンロード完了のお知らせをクリア
			mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED);

			stopSelf();
			break;
		}
		default:
			stopSelf();
		}
	}

	/*
	 * 通知制御
	 */
	private void showNotification(NotifyType pNotifyType) {

		// Clearing all three IDs first means each call leaves at most one notification from this
		// method visible.
		mNotificationManager.cancel(NOTIFICATION_ID_HAVE_UDPATE);
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED);

		if (pNotifyType == NotifyType.Have_update) {
			// アップデート発見
			Notification notification = new Notification(android.R.drawable.ic_dialog_info,
					getText(R.string.update_notification_ticker_text_have_update),
					System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(), getClass().getName()));
			// Tapping this notification starts this service again in the download stage.
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADING);
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(getApplicationContext(),
					getText(R.string.update_notification_content_title_have_update),
					getText(R.string.update_notification_content_text_have_update), contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID_HAVE_UDPATE, notification);
		} else if (pNotifyType == NotifyType.Downloading) {
			// アップデートダウンロード中
			Notification notification = new Notification(android.R.drawable.stat_sys_download,
					getText(R.string.update_notification_ticker_text_downloading_app),
					System.currentTimeMillis());
			// Carries no component, stage or path, so this notification's intent names no part of
			// this app.
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(getApplicationContext(),
					getText(R.string.update_notification_content_title_downloading_app),
					getText(R.string.update_notification_content_text_downloading_app), contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADING, notification);
		} else if (pNotifyType == NotifyType.Downloaded) {
			// アップデートダウンロード完了
			Notification notification = new Notification(android.R.drawable.ic_dialog_info,
					getText(R.string.update_notification_ticker_text_downloaded_app),
					System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(), getClass().getName()));
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADED);
			// Must already hold the moved or existing APK path; the install stage reads it from
			// this extra.
			intent.putExtra(INTENT_EXTRA_KEY_FILE_NAME, mDownloadedFilePath);
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(getApplicationContext(),
					getText(R.string.update_notification_content_title_downloaded_app),
					getText(R.string.update_notification_content_text_downloaded_app), contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);
		} else if (pNotifyType == NotifyType.DownloadError) {
			// ダウンロード失敗
			Notification notification = new Notification(android.R.drawable.stat_sys_warning,
					getText(R.string.update_notification_ticker_text_download_failed),
					System.currentTimeMillis());
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(getApplicationContext(),
					getText(R.string.update_notification_content_title_download_failed),
					getText(R.string.update_notification_content_text_download_failed), contentIntent);
			// Posted under the downloaded ID, so a failure notice replaces any downloaded notice.
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);
		}
	}

	/**
	 * インストール確認ダイアログ
	 */
	private void showConfirmMsg() {

		// Uses the same path key that InstallStartMessageActivity reads. NEW_TASK is required
		// because a service is not an activity context.
		Intent intent = new Intent(this, InstallStartMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_KEY_FILE_NAME, mDownloadedFilePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

}
