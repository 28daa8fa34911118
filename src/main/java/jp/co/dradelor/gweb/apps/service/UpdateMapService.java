/*
 * Downloads a map update package, moves it into an "Update" work folder and installs it when the
 * user asks. The steps are chosen by an integer stage extra read in onHandleIntent. The download
 * stage gets a path from UpdateCommon.getMapApk, moves the file, and stores the new path in
 * mDownloadedMapFilePath. showNotification embeds that path in the completion notification's tap
 * intent. The tap returns to this service at the install stage, where isInUpdateFolder must accept
 * the path before UpdateCommon.startInstallation runs.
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
public class UpdateMapService extends IntentService {

	// ---- クラス変数  --------------------------------------------------------------------------

	/** ログ出力用:クラス表示ラベル */
	private final static String CLASS_TAG = "UpdateMapService";

	// ---- 内部定数 -----------------------------------------------------------------------------

	/**type of notify */
	private enum NotifyType{
		/**
		 * Its branch builds a notification whose tap restarts this service at the map download
		 * stage.
		 */
		Have_update,	///<アップデートを検出
		Downloading_map,	///<地図のダウンロード中
		Downloaded_map,	///<地図のダウンロード完了
		/**
		 * Shares NOTIFICATION_ID_DOWNLOADED_MAP (6) with the completion notification.
		 */
		DownloadError,	///<ダウンロードエラー
	}

	/** notification id:update found message */
	private final int NOTIFICATION_ID_HAVE_UDPATE = 4;
	/** notification id:downloading update map */
	private final int NOTIFICATION_ID_DOWNLOADING_MAP = 5;
	/** notification id:downloaded update map */
	private final int NOTIFICATION_ID_DOWNLOADED_MAP = 6;

	/** intentextra,check identifier */
	private final String INTENT_EXTRA_KEY_IDENTIFIER_MAP = "Intent_Start_Stage_map";
	/** intentextra,bundle key map */
	private final String INTENT_EXTRA_KEY_FILE_NAME_MAP = "Intent_MapFileName";;

	/** service starting stage description:version checking*/
	private final int SERVICE_START_KBN_VERCHCECKER = 0;
	/** service starting stage description:downloding update*/
	private final int SERVICE_START_KBN_DOWNLOADING_MAP = 2;
	/** service starting stage description:downloded update*/
	private final int SERVICE_START_KBN_DOWNLOADED_MAP = 4;

	/** 更新ファイル作業フォルダ */
	public final String UPDATE_WORK_FOLDER = "Update";

	// ---- インスタンス変数 ---------------------------------------------------------------------


	//システム設定データ
	private DataSystem mDataSystem;

	//マップファイルパス
	private String mDownloadedMapFilePath;

	//通知
	private NotificationManager mNotificationManager;

	//ネットワークアクセスクラス
	private InternetAccess mInternetAccess;
	/**
	 * Constructor
	 *
	 */
	public UpdateMapService() {
		// Names the IntentService worker thread on which onHandleIntent processes intents in
		// order.
		super("UpdateMapService");
	}

	/**
	 * Prepares the settings, the notification manager and the network access that every stage
	 * below relies on.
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
	 * With no stage extra the default is SERVICE_START_KBN_DOWNLOADING_MAP (2), so a plain start
	 * downloads.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		//開始ステージで分岐
		int wStartStage = intent.getIntExtra(INTENT_EXTRA_KEY_IDENTIFIER_MAP
				, SERVICE_START_KBN_DOWNLOADING_MAP);
		switch(wStartStage){
		// Stage 0 is accepted but does no work here.
		case SERVICE_START_KBN_VERCHCECKER:// map最新チェック
			break;
		case SERVICE_START_KBN_DOWNLOADING_MAP:// mapダウンロード
			//通知表示
			showNotification(NotifyType.Downloading_map);
			//ダウンロード
			mDownloadedMapFilePath
			   = UpdateCommon.getMapApk(this,mDataSystem.getMAP_PACKGE(),mInternetAccess);
			//ダウンロード完了
			if(mDownloadedMapFilePath != null){
				// Both a "0" result and null end by only removing the in-progress notification.
				if(!mDownloadedMapFilePath.equals("0") && !mDownloadedMapFilePath.equals("0")){
					// Derived like the folder in isInUpdateFolder: the parent of BASEPATH plus
					// "Update", e.g. "/a/b/data" gives "/a/b/Update/".
					String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent()
							+ File.separator
							+ UPDATE_WORK_FOLDER
							+ File.separator;
					File tmpFile = new File(mDownloadedMapFilePath);
					try {
						// A move failure shows the error notification instead of the
						// completion notification.
						FileAccess.moveFile(mDownloadedMapFilePath, strUpdateFolder+tmpFile.getName());
						// Updated after the move succeeds so the install intent points at the
						// file's new place.
						mDownloadedMapFilePath = strUpdateFolder+tmpFile.getName();
						showNotification(NotifyType.Downloaded_map);
					} catch (Exception e) {
						e.printStackTrace();
						// The downloading notification has already been cancelled inside
						// showNotification before the error is posted.
						showNotification(NotifyType.DownloadError);
					}
				}else{
					//キャンセルされた場合通知消す
					mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_MAP);
				}
			}else{
				//キャンセルされた場合通知消す
				mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_MAP);
			}
			break;
		case SERVICE_START_KBN_DOWNLOADED_MAP:// mapインストール
			try {
				// Read from the extra because this instance's field is set only by the download
				// stage.
				String wInstallFilePath = intent.getStringExtra(INTENT_EXTRA_KEY_FILE_NAME_MAP);
				// Installation runs only for a path under the work folder. Otherwise the intent is
				// ignored apart from the cleanup below.
				if(isInUpdateFolder(wInstallFilePath)){
					UpdateCommon.startInstallation(this,wInstallFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancelled after the try block so it clears even when installation throws.
			mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED_MAP);
			stopSelf();
			break;
		default:
			// Unrecognised stages such as 1 or 3 stop the service without work.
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
		// No file-name extra means no install.
		if(pFilePath == null){
			return false;
		}
		try {
			// Comparing canonical forms makes "/a/b/Update/../x.apk" resolve to "/a/b/x.apk" and
			// fail. The appended separator stops a sibling such as "/a/b/UpdateOld" from passing.
			String wFolder = new File(new File(mDataSystem.getBASEPATH()).getParent()
					+ File.separator
					+ UPDATE_WORK_FOLDER).getCanonicalPath() + File.separator;
			return new File(pFilePath).getCanonicalPath().startsWith(wFolder);
		} catch (IOException e) {
			// Failure to resolve a path counts as not in the folder.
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
		// Cancelling IDs 4 to 6 first leaves only the notification posted below.
		// UpdateFlashAirService uses the same IDs in this app, so its notifications are cleared as
		// well.
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING_MAP);
		mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED_MAP);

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
			// Stage 2 makes a tap begin the map download.
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER_MAP, SERVICE_START_KBN_DOWNLOADING_MAP);

			// FLAG_CANCEL_CURRENT discards an earlier matching PendingIntent so the current extras
			// are used.
			PendingIntent contentIntent
			     = PendingIntent.getService(this.getApplicationContext(), 0, intent
			    		 , PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_have_update),
					getText(R.string.update_notification_content_text_have_update),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_HAVE_UDPATE, notification);

		}else if(pNotifyType == NotifyType.Downloading_map){
			//地図ダウンロード中
			Notification notification
			= new Notification(
					android.R.drawable.stat_sys_download,
					getText(R.string.update_notification_ticker_text_downloading_map),
					System.currentTimeMillis());
			// An empty intent with no target and no extras.
			Intent intent = new Intent();
			// Do not go anywhere by clicking the notification.
			PendingIntent contentIntent
			     = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_downloading_map),
					getText(R.string.update_notification_content_text_downloading_map),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADING_MAP, notification);

		}else if(pNotifyType ==NotifyType.Downloaded_map){
			//新しいバージョンのダウンロード完了通知
			Notification notification
			= new Notification(
					android.R.drawable.ic_dialog_info,
					getText(R.string.update_notification_ticker_text_downloaded_map),
					System.currentTimeMillis());

			//クリックで起動するintent生成
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this.getPackageName(), this.getClass().getName()));
			// Stage 4 plus the moved path feed the install case of onHandleIntent.
			intent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER_MAP,  SERVICE_START_KBN_DOWNLOADED_MAP);
			intent.putExtra(INTENT_EXTRA_KEY_FILE_NAME_MAP, mDownloadedMapFilePath);
			PendingIntent contentIntent
			     = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_downloaded_map),
					getText(R.string.update_notification_content_text_downloaded_map),
					contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED_MAP, notification);

		}else if(pNotifyType ==NotifyType.DownloadError){
			Notification notification
			= new Notification(
					android.R.drawable.stat_sys_warning,
					getText(R.string.update_notification_ticker_text_download_failed),
					System.currentTimeMillis());

			Intent intent = new Intent();
			PendingIntent contentIntent
			     = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(this.getApplicationContext(),
					getText(R.string.update_notification_content_title_download_failed),
					getText(R.string.update_notification_content_text_download_failed),
					contentIntent);

			// Uses the completion ID, so the install case's cancel of ID 6 also removes an error
			// notice.
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED_MAP, notification);
		}
	}
}
