/*
 * Downloads a FlashAir update package, moves it into an "Update" folder and installs it when the
 * user asks, in steps chosen by an integer stage extra on each intent. The download stage gets a
 * file path from UpdateCommon.getFlashAirApk, moves the file, and stores the new path in
 * mDownloadedFlashAirFilePath. showNotification reads that field when it builds the completion
 * notification. Tapping that notification sends an intent back to this service with the install
 * stage and the path. The path is checked by isInUpdateFolder before
 * UpdateCommon.startInstallation is called.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * アプリ更新チェック、インストールサービス
 *
 *
 */
public class UpdateFlashAirService extends IntentService {

	// ---- クラス変数  --------------------------------------------------------------------------

	/** ログ出力用:クラス表示ラベル */
	private final static String CLASS_TAG = "UpdateFlashAirService";

	// ---- 内部定数 -----------------------------------------------------------------------------

	/**type of notify */
	private enum NotifyType{
		/**
		 * Its branch in showNotification builds a notification whose tap restarts this service at
		 * the download stage.
		 */
		Have_update,	///<アップデートを検出
		Downloading_flashair,	///<FlashAirのダウンロード中
		Downloaded_flashair,	///<FlashAirのダウンロード完了
		/**
		 * Has no notification ID of its own: showNotification posts it under
		 * NOTIFICATION_ID_DOWNLOADED_FLASHAIR (6), so it replaces a completion notice.
		 */
		DownloadError,	///<ダウンロードエラー
	}

	/** notification id:update found message */
	private final int NOTIFICATION_ID_HAVE_UDPATE = 4;
	/** notification id:downloading update flashair */
	private final int NOTIFICATION_ID_DOWNLOADING_FLASHAIR = 5;
	/** notification id:downloaded update flashair */
	private final int NOTIFICATION_ID_DOWNLOADED_FLASHAIR = 6;

	/** intentextra,check identifier */
	private final String INTENT_EXTRA_KEY_IDENTIFIER_FLASHAIR = "Intent_Start_Stage_flashair";
	/** intentextra,bundleflashair key */
	private final String INTENT_EXTRA_KEY_FILE_NAME_FLASHAIR = "Intent_FlashAirFileName";

	/** service starting stage description:version checking*/
	private final int SERVICE_START_KBN_VERCHCECKER = 0;
	/** service starting stage description:downloding update*/
	private final int SERVICE_START_KBN_DOWNLOADING_FLASHAIR = 2;
	/** service starting stage description:downloded update*/
	private final int SERVICE_START_KBN_DOWNLOADED_FLASHAIR = 4;

	/** 更新ファイル作業フォルダ */
	public final String UPDATE_WORK_FOLDER = "Update";

	// ---- インスタンス変数 ---------------------------------------------------------------------


	//システム設定データ
	private DataSystem mDataSystem;

	//フラッシュファイルパス
	private String mDownloadedFlashAirFilePath;

	//通知
	private NotificationManager mNotificationManager;

	//ネットワークアクセスクラス
	private InternetAccess mInternetAccess;
	/**
	 * Constructor
	 *
	 */
	public UpdateFlashAirService() {
		// IntentService uses this name for its worker thread, on which onHandleIntent handles
		// queued intents one at a time.
		super("UpdateFlashAirService");
	}

	/**
	 * Runs before any intent is handled, so every stage in onHandleIntent can use the settings,
	 * the notification manager and the InternetAccess built here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		//通知マネージャー
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		//システム設定読み込み
		mDataSystem = DataSystemAccess.loadSystemSettings(this);

		//インターネットアクセスクラス
		mInternetAccess = new InternetAccess(mDataSystem,true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An intent without the stage extra falls back to SERVICE_START_KBN_DOWNLOADING_FLASHAIR (2),
	 * so a bare start begins a download.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		//開始ステージで分岐
		int wStartStage = intent.getIntExtra(INTENT_EXTRA_KEY_IDENTIFIER_FLASHAIR
				, SERVICE_START_KBN_DOWNLOADING_FLASHAIR);
		switch(wStartStage){
		// Stage 0 does nothing in this method.
		case SERVICE_START_KBN_VERCHCECKER://FlashAir最新チェック
			break;
		case SERVICE_START_KBN_DOWNLOADING_FLASHAIR://FlashAirダウンロード
			showNotification(NotifyType.Downloading_flashair);
			// The result is kept in the field because showNotification(Downloaded_flashair) puts
			// it into the install intent.
			mDownloadedFlashAirFilePath
			     = UpdateCommon.getFlashAirApk(this,mDataSystem.getFLASHAIR_PACKGE(),mInternetAccess);
			//ダウンロード完了
			if(mDownloadedFlashAirFilePath != null){
				// A result of "0" takes the same path as null: the in-progress notification is
				// removed and no move is attempted.
				if(!mDownloadedFlashAirFilePath.equals("0") && !mDownloadedFlashAirFilePath.equals("0")){
					// The work folder sits beside the base path, e.g. BASEPATH "/a/b/data" gives
					// "/a/b/Update/". The trailing separator lets the file name be appended
					// directly. isInUpdateFolder builds the same folder.
					String strUpdateFolder  = new File(mDataSystem.getBASEPATH()).getParent()
							+ File.separator
							+ UPDATE_WORK_FOLDER
							+ File.separator;
					File tmpFile = new File(mDownloadedFlashAirFilePath);
					try {
						// A failed move shows the download error notification instead of the
						// completion one.
						FileAccess.moveFile(mDownloadedFlashAirFilePath, strUpdateFolder+tmpFile.getName());
						// Reassigned only after a successful move, so the completion intent
						// carries the moved location, which isInUpdateFolder accepts.
						mDownloadedFlashAirFilePath = strUpdateFolder+tmpFile.getName();
						showNotification(NotifyType.Downloaded_flashair);
					} catch (Exception e) {
						e.printStackTrace();
						// showNotification first cancels the downloading notification, so only the
						// error remains.
						showNotification(NotifyType.DownloadError);
					}
				}else{
					//キャンセルされた場合通知消す
					mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_FLASHAIR);
				}
			}else{
				//キャンセルされた場合通知消す
				mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_FLASHAIR);
			}
			break;
		case SERVICE_START_KBN_DOWNLOADED_FLASHAIR://FlashAirインストール
			try {
				// The path comes from the extra because the field is set only in the download
				// stage of a service instance and may be null here.
				String wInstallFilePath = intent.getStringExtra(INTENT_EXTRA_KEY_FILE_NAME_FLASHAIR);
				// A path outside the work folder installs nothing, but the notification below is
				// still removed.
				if(isInUpdateFolder(wInstallFilePath)){
					UpdateCommon.startInstallation(this,wInstallFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removes the completion notification whether installation started, was skipped or
			// threw.
			mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED_FLASHAIR);
			stopSelf();
			break;
		default:
			// Any other stage value, e.g. 1 or 3, just stops the service.
			stopSelf();
			break;
		}
	}

	/**
	 * 指定ファイルが更新ファイル作業フォルダ内にあるか判定
	 * @param pFilePath ファイルパス
	 * @return 作業フォルダ内の場合true
	 */
	private boolean isInUpdateFolder(String pFilePath) {
		// A missing file-name extra gives null and is rejected.
		if(pFilePath == null){
			return false;
		}
		try {
			// Canonical paths resolve "." and ".." segments. For example, "/a/b/Update/../x.apk"
			// becomes "/a/b/x.apk" and fails the prefix test. The trailing separator keeps
			// "/a/b/UpdateOld/x.apk" from matching "/a/b/Update".
			String wFolder = new File(new File(mDataSystem.getBASEPATH()).getParent()
					+ File.separator
					+ UPDATE_WORK_FOLDER).getCanonicalPath() + File.separator;
			return new File(pFilePath).getCanonicalPath().startsWith(wFolder);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the folder.
			return false;
		}
	}

	/**
	 * set notification view
	 * @param pNotifyType type of notification
	 */
	private void showNotification(NotifyType pNotifyType ) {
		//すべての通知消去
		mNotificationManager.cancel(NOTIFICATION_ID_HAVE_UDPATE);
		// Clearing all three IDs before posting leaves one notification from this method.
		// UpdateMapService uses the same IDs 4 to 6 in the same app, so these calls clear its
		// notifications too.
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_FLASHAIR);
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED_FLASHAIR);

		//種別で分岐
		if(pNotifyType == NotifyType.Have_update){
			//新しいバージョンの発見通知
			Notification notification
			= new Notification(
					android.R.drawable.ic_dialog_info,
					getText(R.string.update_notification_ticker_text_have_update),
					System.currentTimeMillis());

			//クリックで起動するintent生成
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this.getPackageName(), this.getClass().getName()));
			// Stage 2 makes the tap start the download.
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER_FLASHAIR, SERVICE_START_KBN_DOWNLOADING_FLASHAIR);

			// FLAG_CANCEL_CURRENT replaces an earlier PendingIntent for an equal intent, so the
			// tap gets the extras set here.
			PendingIntent contentIntent
			       = PendingIntent.getService(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_have_update),
					getText(R.string.update_notification_content_text_have_update),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_HAVE_UDPATE, notification);

		}else if(pNotifyType == NotifyType.Downloading_flashair){
			//apkダウンロード中
			Notification notification
			= new Notification(
					android.R.drawable.stat_sys_download,
					getText(R.string.update_notification_ticker_text_downloading_flashair),
					System.currentTimeMillis());

			// An intent with no component or extras.
			Intent intent = new Intent();
			// Tapping the notification starts nothing.
			PendingIntent contentIntent
			       = PendingIntent.getService(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_downloading_flashair),
					getText(R.string.update_notification_content_text_downloading_flashair),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADING_FLASHAIR, notification);

		}else if(pNotifyType ==NotifyType.Downloaded_flashair){
			//新しいバージョンのダウンロード完了通知
			Notification notification
			= new Notification(
					android.R.drawable.ic_dialog_info,
					getText(R.string.update_notification_ticker_text_downloaded_flashair),
					System.currentTimeMillis());

			//クリックで起動するintent生成
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this.getPackageName(), this.getClass().getName()));
			// Stage 4 and the moved path are read back by onHandleIntent's install case.
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER_FLASHAIR,  SERVICE_START_KBN_DOWNLOADED_FLASHAIR);
			intent.putExtra(INTENT_EXTRA_KEY_FILE_NAME_FLASHAIR, mDownloadedFlashAirFilePath);
			PendingIntent contentIntent
			       = PendingIntent.getService(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_downloaded_flashair),
					getText(R.string.update_notification_content_text_downloaded_flashair),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED_FLASHAIR, notification);

		}else if(pNotifyType ==NotifyType.DownloadError){
			Notification notification
			= new Notification(
					android.R.drawable.stat_sys_warning,
					getText(R.string.update_notification_ticker_text_download_failed),
					System.currentTimeMillis());

			Intent intent = new Intent();
			PendingIntent contentIntent
			     = PendingIntent.getService(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_download_failed),
					getText(R.string.update_notification_content_text_download_failed),
					contentIntent);

			// Posted under the completion ID, so a later completion or cancel of ID 6 replaces or
			// removes it.
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED_FLASHAIR, notification);
		}
	}
}
