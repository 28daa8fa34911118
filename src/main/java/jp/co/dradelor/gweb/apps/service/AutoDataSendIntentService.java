/*
 * Runs as an IntentService that, after about a minute with the screen off, uploads pending photos,
 * photo order, checklists and device logs from each data folder under the base path.
 * onHandleIntent loads settings and takes a partial wake lock. It then starts a worker thread and
 * joins it. The thread polls the screen once a second and calls threadDataSendMain only if the
 * screen stayed off, broadcasting StartDataSend before sending and EndDataSend at the end through
 * the handler. threadDataSendMain selects folders from their info data and passes each to
 * SendData, which runs the photo, checklist and log senders in that order; each sender writes
 * encrypted XML into a fresh UUID work folder, zips it and uploads it with an MD5 of the zip and
 * the share key. Screen checks between steps end the run as soon as the screen comes on.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.activity.PictureDispActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.CheckListErrorFileAccess;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;

/**
 * GWEB
 * ﾃﾞｰﾀ転送(自動)サービス
 */
public class AutoDataSendIntentService extends IntentService {
	// インテントサービス : 複数回呼び出しを行った場合、処理は並列化されず、順番に実行される
	// Main（UIスレット）からは離れる

	/** 送信用(暗号化済み)ファイルの拡張子 */
	protected static final String FILE_EXTENSION_SEND = ".crp";
	/** オリジナルファイルの拡張子 */
	protected static final String FILE_EXTENSION_ORIG = ".org";

	// 送信はこのスレッドで行う
	private Thread mThread = null;

	// 送信開始・終了をブロードキャストで通知するためのハンドラークラス
	protected Handler mSendDataProgressbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 broadcasts StartDataSend and message 0 broadcasts EndDataSend; other
			// values are ignored. The Handler is built without a Looper argument, so it binds to
			// the thread that creates the service, and the broadcasts are sent from there rather
			// than from the send thread.
			switch (msg.what) {
			case 0:
				Log.i("mSendDataProgressbarHandler", "handleMessage = 0");
				Intent intent = new Intent();
				intent.setAction("EndDataSend");
				getBaseContext().sendBroadcast(intent);
				break;
			case 1:
				Log.i("mSendDataProgressbarHandler", "handleMessage = 1");
				Intent intent2 = new Intent();
				intent2.setAction("StartDataSend");
				getBaseContext().sendBroadcast(intent2);
				break;
			}
		}
	};

	/**
	 * Set by the countdown loop when it sees the screen on, and read by threadDataSendMain between
	 * folders to stop early; it is reset to false at the start of each intent.
	 */
	private boolean mACTION_SCREEN_ON;

	/**
	 * Public and static, so one flag object is shared by every instance; sendObserveData sets it
	 * to true when a checklist with status 1 or 2 is about to be sent.
	 */
	public static AutoDataSendDlgFlg mDispflag = new AutoDataSendDlgFlg();

	/** システム設定ﾃﾞｰﾀ */
	private DataSystem mDataSystem;

	/** インターネットアクセスクラス */
	private InternetAccess mInternetAccess;
	/** ﾃﾞｰﾀ共通処理ｸﾗｽ */
	private DataEdit mDataEdit;
	/** 暗号化クラス */
	private ComCrypt mCrypt;
	/** 送信したファイル名 */
	private String mLastFileName;

	/** WakeLock */
	PowerManager.WakeLock mPmwl;

	/**
	 * コンストラクタ
	 */
	public AutoDataSendIntentService() {
		// The platform creates services through the no-argument constructor; null is passed as the
		// IntentService worker thread name.
		super(null);
	}

	/**
	 * Lets a caller supply the name IntentService gives its worker thread.
	 */
	public AutoDataSendIntentService(String name) {
		super(name);
	}

	/**
	 * 自動送信処理の開始
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// ﾃﾞｰﾀ転送設定処理
		mDataSystem = DataSystemAccess.loadSystemSettings(this);

		// インターネットアクセスクラス
		mInternetAccess = new InternetAccess(mDataSystem, true);

		// 共通処理クラス
		mDataEdit = new DataEdit();

		// 暗号化クラス
		try {
			// If construction throws, the exception is only printed and mCrypt keeps its previous
			// value, so the XML writers below can fail at setShareKey and return -1.
			mCrypt = new ComCrypt("GWEB");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared for every intent so that a screen-on seen during an earlier run doesn't cancel
		// this one.
		mACTION_SCREEN_ON = false;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);

		// Registered on every intent and unregistered once in onDestroy.
		registerReceiver(mReceiver, filter);

		// WakeLock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// A partial wake lock keeps the CPU running while the screen is off, so the sleeps and
		// uploads continue; the thread's finally block releases it.
		mPmwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoSend");
		mPmwl.acquire();

		// 自動転送を行うスレッドの生成
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

					// カウントダウンとスクリーンオンの判断
					// スクリーンオンとなってるか？を1秒おきに60秒間チェック

					int MaxWait = 60;

					Log.i("threadDataSendMain", "自動送信カウント開始");

					// "自動送信カウント開始" から "自動送信カウント終了"
					// の間に "mACTION_SCREEN_ON" がtrueになれば、送信しない
					for (int i = MaxWait; i >= 0; i--) {
						Log.i("threadDataSendMain", "自動送信カウント: " + String.valueOf(i));
						Thread.sleep(1000);

						// The screen is polled directly on each pass; finding it on records that
						// in mACTION_SCREEN_ON so that no sending starts.
						if (pm.isScreenOn()) {
							mACTION_SCREEN_ON = true;
							break;
						}
						if (mACTION_SCREEN_ON) {
							break;
						}
					}

					Log.i("threadDataSendMain", "自動送信カウント終了");
					// Sending runs only when the whole countdown passed with the screen off.
					// StartDataSend goes out before threadDataSendMain, so listeners see it before
					// any upload begins.
					if (mACTION_SCREEN_ON == false) {
						// 送信中の表示
						mSendDataProgressbarHandler.sendEmptyMessage(1);

						// 送信処理
						threadDataSendMain();
					}

				} catch (InterruptedException e) {
					// An interrupt during a sleep skips sending, but the finally block still
					// releases the lock and sends EndDataSend.
					e.printStackTrace();
				} finally {
					try {
						// The wake lock is released here, on the send thread, once the countdown
						// or the upload ends. The empty catch keeps a release
						// error from skipping the end broadcast below.
						mPmwl.release();
					} catch (Exception e) {
					}

					// EndDataSend is sent whether or not sending happened, so a listener may
					// receive it without a StartDataSend before it.
					mSendDataProgressbarHandler.sendEmptyMessage(0);
				}
			}
		});

		// The countdown and the upload run on mThread; onHandleIntent waits for it so that each
		// intent finishes before the next one starts.
		mThread.start();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// サービス終了時のログ出力
		Log.i("onDestroy", "onDestroy");

		// Pairs with the registerReceiver call in onHandleIntent.
		unregisterReceiver(mReceiver);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			}
		}
	};

	/**
	 * スレッドメイン処理
	 * 
	 * @param なし
	 * 
	 */
	private boolean threadDataSendMain() {
		// Returns true only if at least one folder's SendData reported a positive count; any
		// exception ends the scan and returns the value reached so far.
		boolean bResult = false;

		try {

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();

			// Checked again here because the screen may have come on between the countdown and
			// this call.
			if (isScreenOn) {
				// スクリーンオンならば、 送信作業行わない
				return bResult;
			}
			if (mACTION_SCREEN_ON) {
				// スクリーンオンならば、 送信作業行わない
				return bResult;
			}

			DataEdit de = new DataEdit();
			File[] subFile = null;
			DataInfo dataInfo = null;
			int iRet;
			boolean addflg;

			// 送信するﾃﾞｰﾀの存在ﾎﾙﾀﾞを取得
			subFile = FileAccess.GetDirList(mDataSystem.getBASEPATH(), FileAccess.SORT_DESC);

			// Folders are visited in the order GetDirList returns for SORT_DESC, and the screen is
			// checked before and after each folder so that at most one folder's upload is in
			// progress when the screen comes on.
			for (int n = 0; n < subFile.length; n++) {

				if (pm.isScreenOn()) {
					return bResult;
				}
				if (mACTION_SCREEN_ON) {
					return bResult;
				}

				// ﾃﾞｨﾚｸﾄﾘか?
				if (!subFile[n].isDirectory())
					continue;

				// Reset for each entry so that a folder skipped by the damaged check or by an
				// exception never inherits the previous folder's decision.
				addflg = false;

				// エラーファイル存在チェック
				try {
					// A folder with a damaged-file marker is never sent. An exception while
					// reading its info data is swallowed, leaving addflg false.
					if (DamagedFileAccess.isDamagedFileExsits(subFile[n].getPath() + File.separator) == false) {
						// info.datﾃﾞｰﾀの取得
						dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator);

						// Only folders with photos or a checklist are candidates. Without a
						// checklist (ID "00000000" or empty), a folder is sent while sent photos
						// lag the photo count, e.g. CNT 5 and SEND 3. With a checklist, a folder
						// is skipped only when the checklist status is 11 or 12 and every photo is
						// sent, e.g. status 11 with CNT 4 and SEND 4; status 1 with the same
						// counts is sent.
						if (dataInfo != null) {

							// 写真またはチェックリストがある場合
							if (dataInfo.getSTATUS_PICTURE_CNT() != 0 || dataInfo.getSTATUS_CHECKLIST() != 0) {
								// ﾁｪｯｸﾘｽﾄﾃﾞｰﾀのﾁｪｯｸ
								if (dataInfo.getCHECKLIST_ID().equals("00000000")
										|| dataInfo.getCHECKLIST_ID().equals("")) {
									// ﾁｪｯｸﾘｽﾄ無しの場合
									// 送信ﾁｪｯｸ
									if (dataInfo.getSTATUS_PICTURE_CNT() != dataInfo.getSTATUS_PICTURE_SEND()) {
										addflg = true;
									}
								} else {
									// ﾁｪｯｸﾘｽﾄ有りの場合
									// 送信ﾁｪｯｸ
									if ((dataInfo.getSTATUS_CHECKLIST() == 11 || dataInfo.getSTATUS_CHECKLIST() == 12)
											&& dataInfo.getSTATUS_PICTURE_CNT() == dataInfo.getSTATUS_PICTURE_SEND()) {
										// 11 and 12 are the statuses sendObserveData writes after
										// a successful checklist upload, so a folder drops out of
										// selection once both its checklist and its photos are up.
										addflg = false;
									} else {
										addflg = true;
									}
								}
							}
						} else {
							addflg = false;
						}
					}
				} catch (Exception ex) {
				}

				if (addflg == true) {
					// 現場の送信処理
					iRet = SendData(dataInfo);
					// SendData returns the number of photo and checklist uploads that succeeded;
					// log uploads are not counted.
					if (iRet > 0) {
						bResult = true; // 送信有り
					}
				}

				// Checked after the folder's upload as well, so the next folder is not started
				// once the screen is on.
				if (pm.isScreenOn()) {
					return bResult;
				}

				if (mACTION_SCREEN_ON) {
					return bResult;
				}
			}
		} catch (Exception ex) {
		}

		return bResult;
	}

	// ----------------------------------------------
	/**
	 * 送信ﾌﾟﾛｸﾞﾗﾑ
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀｸﾗｽ
	 * @return 送信件数
	 * 
	 */
	// ----------------------------------------------
	private int SendData(DataInfo pDataInfo) {

		// Log Start
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "データ自動送信処理 開始", null, "0", pDataInfo, mDataSystem);

		// iSendCnt holds each sender's count in turn, and allSendCnt accumulates them into the
		// return value.
		int iSendCnt = 0;
		int allSendCnt = 0;

		try {
			// -----------------------------
			// 写真ﾃﾞｰﾀの送信
			// -----------------------------
			iSendCnt = sendImageDataAll(pDataInfo);
			// Photos are sent before the checklist. A failure inside sendImageDataAll is caught
			// there, so the checklist step still runs.
			allSendCnt = allSendCnt + iSendCnt;

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "送信対象チェックリスト:", pDataInfo.getCheckListLog(), "0",
					pDataInfo, mDataSystem);

			// -----------------------------
			// ﾁｪｯｸﾘｽﾄﾃﾞｰﾀの送信
			// -----------------------------
			if ((pDataInfo.getSTATUS_CHECKLIST() != 0)) {
				// Only a folder whose info data records a checklist status tries the checklist
				// upload; sendObserveData then decides from the checklist's own status.
				iSendCnt = sendObserveData(pDataInfo);
				allSendCnt = allSendCnt + iSendCnt;
			} else {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "チェックリスト 送信処理なし", null, "0", pDataInfo, mDataSystem);
			}

			// -----------------------------
			// 端末ログの送信
			// -----------------------------
			if (new File(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE()).exists() || pDataInfo.getSTATUS_PICTURE_CNT() != 0) {
				// The log is sent only if the folder has image data or photos, a log file name is
				// set and that file exists. The result of sendLogFile is not checked.
				if (pDataInfo.getLOGFILE_NAME() != null && !pDataInfo.getLOGFILE_NAME().equals("")) {
					if (new File(pDataInfo.getDATA_PATH() + File.separator + pDataInfo.getLOGFILE_NAME()).exists()) {
						this.sendLogFile(pDataInfo);

					}
				} else {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "ログファイル名がnullもしくは空です", null, "0", pDataInfo,
							mDataSystem);

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "データ自動送信処理 エラー:" + ex.getMessage(), null, "1", pDataInfo,
					mDataSystem);

		} finally {
			// Removes the last zip built by any sender for this folder, including when an
			// exception cut the run short. The field is not cleared, so a later call just finds
			// the file already gone.
			if (mLastFileName != null) {
				File file = new File(mLastFileName);
				if (file.exists()) {
					// ごみファイルの削除
					FileAccess.deleteFile(file);
				}
			}
		}

		return allSendCnt;
	}

	// ----------------------------------------------
	/**
	 * 写真ﾃﾞｰﾀの送信
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀｸﾗｽ
	 * @return 送信件数
	 * 
	 */
	// ----------------------------------------------
	private int sendImageDataAll(DataInfo pDataInfo) {

		int iSendCnt = 0;

		// Log Start
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageDataAll", "写真データ送信処理", null, "0", pDataInfo, mDataSystem);

		try {
			// ﾃﾞｰﾀの取得
			ArrayList<DataImage> dataImage = (ArrayList<DataImage>) mDataEdit.getImageData(mDataSystem, pDataInfo, pDataInfo.getDATA_PATH());

			// The same DataInfo is passed to every per-photo send; only the DataImage changes.
			DataInfo xDataInfo = pDataInfo;
			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			File filePath = new File(mDataSystem.getSendWorkPath());
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			// 送信
			int cnt = 0;

			// The screen is checked before each photo, and the count of photos sent so far is
			// returned as soon as it is on.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			for (DataImage xDataImage : dataImage) {

				if (pm.isScreenOn()) {
					return iSendCnt;
				}

				// 前回の送信用ZIPﾌｧｲﾙの削除
				if (mLastFileName != null && new File(mLastFileName).exists()) {
					// Each send leaves its zip in the work folder and records its path in
					// mLastFileName, so the previous photo's zip is removed before the next one is
					// built.
					FileAccess.deleteFile(new File(mLastFileName));
				}

				cnt++;

				Log.i("sendCnt = ", String.valueOf(cnt));

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageDataAll", "送信対象写真:", xDataImage.getImageLog(), "0", pDataInfo,
						mDataSystem);

				// Status 1 triggers a full photo upload and status 5 an order-only upload; photos
				// with any other status, or with an empty data file name, are passed over.
				if (xDataImage.getSTATUS() == 1) {
					// 写真送信処理
					if (!"".equals(xDataImage.getDATA_FILE())) {
						// The send methods return 0 on success and 1 on failure, so this branch
						// runs only after a successful upload.
						if (0 >= this.sendImageData(xDataInfo, xDataImage)) {

							// Marking the photo 2 takes it out of both branches on later runs; a
							// failed photo keeps its status and is tried again on the next intent.
							xDataImage.setSTATUS(2);

							// The whole list is written back after each success, so the statuses
							// already updated survive if a later photo stops the loop.
							mDataEdit.updateImageData(mDataSystem, pDataInfo, dataImage, true);

							iSendCnt = iSendCnt + 1;
						}
					}
				} else if (xDataImage.getSTATUS() == 5) {
					// 写真並び順データのみ送信
					if (!"".equals(xDataImage.getDATA_FILE())) {
						if (0 >= this.sendImageOrderData(xDataInfo, xDataImage)) {

							xDataImage.setSTATUS(2);

							mDataEdit.updateImageData(mDataSystem, pDataInfo, dataImage, true);

							iSendCnt = iSendCnt + 1;
						}
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return iSendCnt;
	}

	// ----------------------------------------------
	/**
	 * 写真ﾃﾞｰﾀ送信処理
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀ
	 * @param pDataImage :写真ﾃﾞｰﾀ
	 * @return 0:正常 1:異常
	 * 
	 */
	// ----------------------------------------------
	private int sendImageData(DataInfo pDataInfo, DataImage pDataImage) {

		String strFile;
		// Starts as failure and becomes 0 only when the server answers "0"; every early return and
		// caught exception reports 1.
		int retCode = 1;// 0:正常 1:異常(default)

		File filePath = null;
		try {

			// Log Start
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageData", "写真送信処理 開始", null, "0", pDataInfo, mDataSystem);

			// UUIDの生成
			UUID uniqueid = UUID.randomUUID();

			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			filePath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			// Every file for this upload goes into a folder named after a random UUID, so uploads
			// never share work files; the zip later takes the same UUID name.
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			// info.datのXML生成
			strFile = strSendFilePath + mDataSystem.getINFODATFILE();
			// If info.dat can't be written, the work folder is removed and the photo is reported
			// as failed without any upload.
			if (DataInfoToXml(pDataInfo, strFile) < 0) {
				FileAccess.deleteFile(filePath);
				return retCode;
			}

			// blackboard.xml を取得
			if (pDataImage.getBLACKBOARD_DISP_FLG().equals("1")) {
				// With the blackboard flag "1", an empty XML name defaults to the photo's data
				// file name passed through removeFileExtension plus ".bbx".
				String strBlackBoardXml = pDataImage.getBLACKBOARD_XMLFILE();
				if (strBlackBoardXml.equals("")) {
					String strXml = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE());
					strBlackBoardXml = strXml + ".bbx";
				}
				// The name is set on the caller's list element itself, so the caller's later
				// updateImageData call stores it along with the new status.
				pDataImage.setBLACKBOARD_XMLFILE(strBlackBoardXml);
			}

			// image.datの取得(画面にｺﾒﾝﾄを表示させている為、ｺﾒﾝﾄを追記する)
			DataImage dataImageC = overlaidItemInfo(pDataImage);

			// image.datのXML生成
			strFile = strSendFilePath + mDataSystem.getIMAGEDATFILE();
			// image.dat is written from the object returned by overlaidItemInfo, which carries the
			// comment with its input tags expanded, instead of from pDataImage.
			if (DataImageToXml(strFile, pDataInfo, dataImageC) < 0) {
				FileAccess.deleteFile(filePath);
				return retCode;
			}

			// 写真ﾃﾞｰﾀｺﾋﾟｰ(暗号化されたもの)
			FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND,
					strSendFilePath + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND);

			// ﾊｯｼｭﾃﾞｰﾀｺﾋﾟｰ
			FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getHASHCODE(),
					strSendFilePath + pDataImage.getHASHCODE());

			// 黒板情報・GPS情報が有るときはオリジナル状態で保存されている写真のﾃﾞｰﾀをコピー
			if (pDataImage.getBLACKBOARD_DISP_FLG().equals("1")
					|| pDataImage.getGPS_ADD_FLG().equals("1")) {
				// The stored photo is the encrypted .crp file; the ".org" copy is added only when
				// blackboard or GPS data is attached to it.
				FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE() + ".org", strSendFilePath
						+ pDataImage.getDATA_FILE() + ".org");
			}

			// 黒板情報XMLにデータを書き込み
			if (pDataImage.getBLACKBOARD_DISP_FLG().equals("1")) {
				// The blackboard XML is read from the photo folder, has its text fields expanded,
				// and is written into the work folder; the stored file is left unchanged.
				String srcBBFile = pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getBLACKBOARD_XMLFILE();
				String dstBBFile = strSendFilePath + pDataImage.getBLACKBOARD_XMLFILE();
				overlaidItemBB(srcBBFile, dstBBFile, pDataImage);

			}

			// 送信用ﾌｫﾙﾀﾞをZIPする
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);

			// 送信用ﾌｫｰﾙﾀﾞの削除
			FileAccess.deleteFile(new File(strSendFilePath));

			// Kept so the callers can remove the zip, since this method leaves it in place after
			// upload.
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

			// ファイルのハッシュ値を計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			// HTTPパラメータの生成
			HashMap<String, String> paraMapImage = new HashMap<String, String>();

			// CalsﾌﾗｸﾞがONの場合
			if (pDataImage.getCALS_FLG().equals("1")) {
				// The upload mode depends on the photo's CALS flag: "uimagecals" when it is "1",
				// "uimage" otherwise.
				paraMapImage.put("mode", "uimagecals");
			} else {
				paraMapImage.put("mode", "uimage");
			}
			// The hash is the MD5 of the zip computed just above, and dkey is the folder's share
			// key, which is also the key used to encrypt the XML files.
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());

			// ﾌｧｲﾙを送信します。
			String result = mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapImage, true);

			// Only a server result of exactly "0" counts as success; a null or any other string is
			// a failure.
			if ("0".equals(result)) {
				retCode = 0;

				// Log Start
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageData", "写真送信処理 成功", null, "0", pDataInfo, mDataSystem);
			} else {
				retCode = 1;

				// Log Start
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageData", "写真送信処理 失敗", null, "0", pDataInfo, mDataSystem);
			}

			// 一時ﾌｫﾙﾀﾞのごみﾌｧｲﾙ削除
			if (filePath.exists()) {
				// The zip itself is left for the caller to delete through mLastFileName.
				FileAccess.deleteFile(filePath);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageData", "写真送信処理 エラー:" + ex.getMessage(), null, "1", pDataInfo,
					mDataSystem);
			retCode = 1;
		}
		return retCode;
	}

	// ----------------------------------------------
	/**
	 * 写真ﾃﾞｰﾀ送信(並び順のみ)処理
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀ
	 * @param pDataImage :写真ﾃﾞｰﾀ
	 * @return 0:正常 1:異常
	 * 
	 */
	// ----------------------------------------------
	private int sendImageOrderData(DataInfo pDataInfo, DataImage pDataImage) {

		String strFile;
		int retCode = 1;// 0:正常 1:異常(default)

		File filePath = null;
		try {

			// Log Start
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageData", "写真並び順送信処理 開始", null, "0", pDataInfo, mDataSystem);

			// UUIDの生成
			UUID uniqueid = UUID.randomUUID();

			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			filePath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			// info.datのXML生成
			strFile = strSendFilePath + mDataSystem.getINFODATFILE();
			DataInfoToXml(pDataInfo, strFile);

			// blackboard.xml を取得
			if (pDataImage.getBLACKBOARD_DISP_FLG().equals("1")) {
				String strBlackBoardXml = pDataImage.getBLACKBOARD_XMLFILE();
				if (strBlackBoardXml.equals("")) {
					String strXml = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE());
					strBlackBoardXml = strXml + ".bbx";
				}
				pDataImage.setBLACKBOARD_XMLFILE(strBlackBoardXml);
			}

			// image.datのXML生成
			strFile = strSendFilePath + mDataSystem.getIMAGEDATFILE();
			// Unlike sendImageData, no comment expansion or photo files are added; the zip holds
			// only info.dat and image.dat.
			DataImageToXml(strFile, pDataInfo, pDataImage);

			// 送信用ﾌｫﾙﾀﾞをZIPする
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);

			// 送信用ﾌｫｰﾙﾀﾞの削除
			FileAccess.deleteFile(new File(strSendFilePath));

			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

			// ファイルのハッシュ値を計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			// HTTPパラメータの生成
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			// "uimgorder" tells the server that this zip carries only the image record.
			paraMapImage.put("mode", "uimgorder");
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());

			// ﾌｧｲﾙを送信します。
			String result = mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapImage, true);

			// Same success rule as sendImageData: only a result of "0" returns 0.
			if ("0".equals(result)) {
				retCode = 0;

				// Log Start
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageOrderData", "写真送信処理 成功", null, "0", pDataInfo, mDataSystem);
			} else {
				retCode = 1;

				// Log Start
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageOrderData", "写真送信処理 失敗", null, "0", pDataInfo, mDataSystem);
			}

			// 一時ﾌｫﾙﾀﾞのごみﾌｧｲﾙ削除
			if (filePath.exists()) {
				FileAccess.deleteFile(filePath);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendImageOrderData", "写真送信処理 エラー:" + ex.getMessage(), null, "1",
					pDataInfo, mDataSystem);
			retCode = 1;
		}
		return retCode;
	}

	// ----------------------------------------------
	/**
	 * 写真ﾃﾞｰﾀ送信処理(旧)
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀ
	 * @param pDataImage :写真ﾃﾞｰﾀ
	 * @return 0:正常 1:異常
	 */
	// ----------------------------------------------
	private int sendImageData_old(DataInfo pDataInfo, DataImage pDataImage) {

		String strFile;
		int retCode = 1;

		try {

			// UUIDの生成
			UUID uniqueid = UUID.randomUUID();

			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			File filePath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			// info.datのXML生成
			strFile = strSendFilePath + mDataSystem.getINFODATFILE();
			DataInfoToXml(pDataInfo, strFile);

			// image.datのXML生成
			strFile = strSendFilePath + mDataSystem.getIMAGEDATFILE();
			DataImageToXml(strFile, pDataInfo, pDataImage);

			// 写真ﾃﾞｰﾀｺﾋﾟｰ(暗号化されたもの)
			FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND,
					strSendFilePath + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND);

			// ﾊｯｼｭﾃﾞｰﾀｺﾋﾟｰ
			FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getHASHCODE(), strSendFilePath
					+ pDataImage.getHASHCODE());

			// 送信用ﾌｫﾙﾀﾞをZIPする
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);

			// 送信用ﾌｫｰﾙﾀﾞの削除
			FileAccess.deleteFile(new File(strSendFilePath));

			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

			// ファイルのハッシュ値を計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			// HTTPパラメータの生成
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			paraMapImage.put("mode", "uimage");
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());

			// ﾌｧｲﾙを送信します。
			String result = mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapImage, true);

			// 通信ﾁｪｯｸ
			if (!"0".equals(result)) {
				// httpｴﾗｰ
				retCode = 1;
			} else {
				retCode = 0;
			}

			// 送信用ﾌｫｰﾙﾀﾞの削除
			if (filePath.exists())
				FileAccess.deleteFile(filePath);

		} catch (Exception ex) {
			ex.printStackTrace();
			retCode = 1;
		}
		return retCode;
	}

	// ----------------------------------------------
	/**
	 * infoﾃﾞｰﾀの暗号化XML出力
	 * 
	 * @param pDataInfo :現場ﾃｰﾌﾞﾙ
	 * @param pStrDataFile :ﾌｧｲﾙﾊﾟｽ
	 * 
	 * @return 1:成功 -1:失敗
	 */
	// ----------------------------------------------
	public int DataInfoToXml(DataInfo pDataInfo, String pStrDataFile) {

		// Returns 1 only after encryption completes; any exception leaves -1. sendImageData checks
		// this value, while the other callers ignore it.
		int rtnResult = -1;
		OutputStreamWriter osw = null;

		String strFile = null;

		try {
			// 暗号化前の平文ﾌｧｲﾙ
			strFile = pStrDataFile + FILE_EXTENSION_ORIG;
			// The plain XML goes to a sibling file with ".org" appended, e.g. ".../info.dat" is
			// written as ".../info.dat.org" and encrypted back into ".../info.dat".
			osw = new OutputStreamWriter(new FileOutputStream(strFile, false), "UTF-8");

			// XML宣言
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			// Root開始
			osw.write("<GWEBDATA>\n");

			// 各現場ﾃﾞｰﾀをｾｯﾄ
			osw.write(pDataInfo.toXmlString());

			// Root終了
			osw.write("</GWEBDATA>\n");

			// The writer is flushed and closed before encryption so that EncryptFile reads the
			// complete XML.
			osw.flush();

			// ﾌｧｲﾙClose
			osw.close();
			osw = null;

			// 共有キーを設定
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			// Any existing target file is deleted first so that the encrypted output starts from
			// an empty file.
			File fWrite = new File(pStrDataFile);
			if (fWrite.exists())
				fWrite.delete();

			// 暗号化処理
			mCrypt.EncryptFile(strFile, pStrDataFile);

			// The share key set just before EncryptFile means each folder's files are encrypted
			// with that folder's own key.
			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The plain ".org" file is deleted whether encryption succeeded or not, so only the
			// encrypted file stays in the work folder.
			File fCheck = new File(strFile);
			if (fCheck.delete()) {
			}
		}

		return rtnResult;
	}

	// ----------------------------------------------
	/**
	 * imageﾃﾞｰﾀを暗号化しXMLで出力する
	 * 
	 * @param pStrFile :ﾌｧｲﾙﾊﾟｽ
	 * @param pDataInfo :現場ﾃｰﾌﾞﾙ
	 * @param pDataImage :画像ﾃｰﾌﾞﾙ
	 * 
	 * @return 1:成功 -1:失敗
	 */
	// ----------------------------------------------
	public int DataImageToXml(String pStrFile, DataInfo pDataInfo, DataImage pDataImage) {

		int rtnResult = -1;
		OutputStreamWriter osw = null;

		// Starts empty so that the finally block deletes nothing if the failure came before the
		// plain file name was set.
		String strFile = "";

		try {
			// 暗号化前の平文ﾌｧｲﾙ
			strFile = pStrFile + FILE_EXTENSION_ORIG;

			// Same write, encrypt and delete sequence as DataInfoToXml, but with the image record
			// inside the GWEBDATA root.
			osw = new OutputStreamWriter(new FileOutputStream(strFile, false), "UTF-8");

			// XML宣言
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			// Root開始
			osw.write("<GWEBDATA>\n");

			// 写真ﾃﾞｰﾀをｾｯﾄ
			osw.write(pDataImage.toXmlString());

			// Root終了
			osw.write("</GWEBDATA>\n");

			osw.flush();

			// ﾌｧｲﾙClose
			osw.close();
			osw = null;

			// 共有キーを設定
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			File fWrite = new File(pStrFile);
			if (fWrite.exists())
				fWrite.delete();

			// 暗号化処理
			mCrypt.EncryptFile(strFile, pStrFile);

			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!strFile.equals("")) {
				File fCheck = new File(strFile);
				if (fCheck.delete()) {
				}
			}
		}

		return rtnResult;
	}

	// ----------------------------------------------
	/**
	 * ﾁｪｯｸﾘｽﾄﾃﾞｰﾀの送信処理
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀｸﾗｽ
	 * @return 送信件数
	 * 
	 */
	// ----------------------------------------------
	private int sendObserveData(DataInfo pDataInfo) {
		String strFile;
		String strURL;
		int iSendCnt = 0;

		try {

			// Returns 0 without sending when the screen is already on.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();

			if (isScreenOn) {
				return iSendCnt;
			}

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "チェックリスト送信処理 開始", null, "0", pDataInfo, mDataSystem);

			DataObserve dataObserve = mDataEdit.getObserveData(mDataSystem, pDataInfo, pDataInfo.getDATA_PATH());

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "送信対象チェックリスト:" + dataObserve.getDATA_FILE(), null, "0",
					pDataInfo, mDataSystem);

			// Only statuses 1 and 2 are sent; a successful upload moves them to 11 and 12, which
			// SendData's caller treats as done.
			if (dataObserve.getSTATUS() == 1 || dataObserve.getSTATUS() == 2) {
				// Set before the upload starts, so it is set even if the upload later fails.
				mDispflag.setFlagState(true);

				// エラーファイルのクリーン
				CheckListErrorFileAccess.deleteErrorFile(pDataInfo.getDATA_PATH());

				// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
				File filePath = new File(mDataSystem.getSendWorkPath());
				// ﾌｫﾙﾀﾞが無い場合は生成する
				if (!filePath.exists())
					filePath.mkdir();

				// UUIDの生成
				UUID uniqueid = UUID.randomUUID();

				// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
				filePath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
				// ﾌｫﾙﾀﾞが無い場合は生成する
				if (!filePath.exists())
					filePath.mkdir();

				// The zip holds info.dat, observe.dat, the checklist data file and the signature
				// JPEGs.
				String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

				// info.datのXML生成
				strFile = strSendFilePath + mDataSystem.getINFODATFILE();
				DataInfoToXml(pDataInfo, strFile);

				// observe.datのXML生成
				strFile = strSendFilePath + mDataSystem.getOBSERVEDATFILE();
				ObserveDataToXml(strFile, pDataInfo, dataObserve);

				// ﾁｪｯｸﾘｽﾄﾃﾞｰﾀコピー
				FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + dataObserve.getDATA_FILE(), strSendFilePath
						+ dataObserve.getDATA_FILE());

				// 署名データ(オリジナルを除く)をコピー
				File fileSign = new File(pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH());
				File temp[] = fileSign.listFiles();

				// Every ".jpeg" in the checklist folder is copied except names ending in
				// "_original.jpeg", so only the final signature images are sent.
				for (int cNum = 0; cNum < temp.length; cNum++) {
					if (temp[cNum].getName().endsWith(".jpeg")) {
						if (!temp[cNum].getName().endsWith("_original.jpeg"))
							FileAccess.copyFile(pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + temp[cNum].getName(), strSendFilePath
									+ temp[cNum].getName());
					}
				}

				// UUIDから生成されるファイルをZIPで圧縮する
				ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);

				// 送信用ﾌｫｰﾙﾀﾞの削除
				FileAccess.deleteFile(new File(strSendFilePath));

				mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

				// ファイルのハッシュ値を計算
				String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

				// HTTPパラメータの生成
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("mode", "udobserve");
				paraMap.put("hash", hashValue);
				paraMap.put("dkey", pDataInfo.getSHARE_KEY());

				// 送信エラーファイルのクリーン
				CheckListErrorFileAccess.deleteErrorFile(pDataInfo.getDATA_PATH());

				// ﾌｧｲﾙを送信します。
				strURL = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

				// 送信エラーファイルのダウンロード名
				String strDownloadFileName = "CheckError" + ".zip";

				// Unlike the photo senders, this call can also receive a file: result is either
				// "0" or a path to the downloaded "CheckError.zip".
				String result = mInternetAccess.uploadDownloadFile(strURL, strDownloadFileName, paraMap, true);

				// The outcome is decided by the download result code rather than by the result
				// string.
				int resultCode = mInternetAccess.getDownResultCode();

				// 送信用ﾌｫｰﾙﾀﾞの削除
				if (filePath.exists())
					FileAccess.deleteFile(new File(strSendFilePath));

				// Any positive code counts as sent: status 2 becomes 12, any other sent status (1)
				// becomes 11, the folder's info status becomes 2, and both are saved together.
				if (resultCode > 0) {
					// 送信完了
					if (dataObserve.getSTATUS() == 2) {
						// 修正有り送信
						dataObserve.setSTATUS(12); // 送信済みに更新
					} else {
						// 通常送信
						dataObserve.setSTATUS(11); // 送信済みに更新
					}

					// 現場フラグも送信済みに変更
					pDataInfo.setSTATUS_INFO(2);

					mDataEdit.updateObserveData(mDataSystem, pDataInfo, dataObserve, true);

					// 送信件数加算
					iSendCnt = iSendCnt + 1;

					// Code 9 means the upload was accepted with errors. The status is still
					// updated above, but the method returns 0, so SendData doesn't count this
					// upload.
					if (resultCode == 9) {
						// 部分エラー有り
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "チェックリスト送信処理 成功 一部エラー有り", null,
								"0", pDataInfo, mDataSystem);

						// ｴﾗｰﾌｧｲﾙが返ってきている場合
						if (result != null && !result.equals("0")) {
							// The returned error zip is unpacked into the folder's data path,
							// where CheckListErrorFileAccess.deleteErrorFile clears it before the
							// next checklist send.
							String strToPath = pDataInfo.getDATA_PATH();
							// ﾛｰｶﾙにZipﾌｧｲﾙを解凍します。
							ZipUtil.UnZipFolder(result, strToPath);
						}

						return 0;

					} else {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "チェックリスト送信処理 成功", null, "0",
								pDataInfo, mDataSystem);
					}
				} else {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "チェックリスト送信処理 失敗", null, "0", pDataInfo,
							mDataSystem);

				}
			} else {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "送信処理なし", null, "0", pDataInfo, mDataSystem);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendObserveData", "チェックリスト送信処理 エラー:", null, "1", pDataInfo, mDataSystem);
		}

		return iSendCnt;
	}

	// ----------------------------------------------
	/**
	 * obsreveﾃﾞｰﾀを暗号化しXMLで出力する
	 * 
	 * @param pStrFile :ﾌｧｲﾙﾊﾟｽ
	 * @param pDataInfo :現場ﾃｰﾌﾞﾙ
	 * @param pDataObserve :ﾁｪｯｸﾘｽﾄﾃｰﾌﾞﾙ
	 * 
	 * @return 1:成功 -1:失敗
	 */
	// ----------------------------------------------
	public int ObserveDataToXml(String pStrFile, DataInfo pDataInfo, DataObserve pDataObserve) {

		// Same write, encrypt and delete sequence as DataInfoToXml, with the checklist record
		// inside the GWEBDATA root.
		OutputStreamWriter osw = null;

		int rtnResult = -1;

		String strFile = "";

		try {
			// 暗号化前の平文ﾌｧｲﾙ
			strFile = pStrFile + FILE_EXTENSION_ORIG;

			osw = new OutputStreamWriter(new FileOutputStream(strFile, false), "UTF-8");

			// XML宣言
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			// Root開始
			osw.write("<GWEBDATA>\n");

			// ﾁｪｯｸﾘｽﾄﾃﾞｰﾀをｾｯﾄ
			osw.write(pDataObserve.toXmlString());

			// Root終了
			osw.write("</GWEBDATA>\n");

			osw.flush();

			// ﾌｧｲﾙClose
			osw.close();
			osw = null;

			// 共有キーを設定
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			File fWrite = new File(pStrFile);
			if (fWrite.exists())
				fWrite.delete();

			// 暗号化処理
			mCrypt.EncryptFile(strFile, pStrFile);

			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!strFile.equals("")) {
				File fCheck = new File(strFile);
				if (fCheck.delete()) {
				}
			}
		}

		return rtnResult;
	}

	// ----------------------------------------------
	/**
	 * blackboard.bbxに書き込みする。
	 * 
	 * @param pSrcFile,pDstFile,pDataImage
	 * @return なし
	 * 
	 */
	// ----------------------------------------------
	private void overlaidItemBB(String pSrcFile, String pDstFile, DataImage pDataImage) {

		// A parse failure gives null here, and the calls below then throw; sendImageData catches
		// that and reports the photo as failed.
		DataBlackBoardXml xmlData = readXmlData(pSrcFile);
		// Only the first version entry is read; its value decides whether the "写真名称" field is
		// expanded.
		DataBlackBoardVersion lBlackBoardVersion = (DataBlackBoardVersion) (xmlData.getBlackBoardVersion().get(0));
		String BBVersion = lBlackBoardVersion.getVersion();

		LinkedList xmlOutputText;
		DataBlackBoardOutputText lOneOutputText;

		xmlOutputText = xmlData.getBlackBoardOutputText();

		for (int i = 0; i < xmlOutputText.size(); i++) {
			lOneOutputText = (DataBlackBoardOutputText) xmlOutputText.get(i);

			// "その他" fields are expanded for every version, and "写真名称" fields only when the version
			// is "2"; all other fields are written back unchanged.
			if ((lOneOutputText.getInputTitle().equals("その他"))
					|| (BBVersion.equals("2") && (lOneOutputText.getInputTitle().equals("写真名称")))) {
				// 欄の" ##01##～" を入力項目の文字列に変換
				String str1 = readCommentBB(lOneOutputText);
				lOneOutputText.setDataValue(str1);
				xmlOutputText.set(i, lOneOutputText);
			}
		}

		xmlData.setBlackBoardOutputText(xmlOutputText);

		// The return value of writeOutXml is not checked; the zip is built with whatever file
		// exists at pDstFile.
		writeOutXml(xmlData, pDstFile);

	}

	// ----------------------------------------------
	/**
	 * DataImageをクローンしてコメントを埋める。
	 * 
	 * @param pDataImage
	 * @return コメントを設定したDataImage
	 * 
	 */
	// ----------------------------------------------
	private DataImage overlaidItemInfo(DataImage pDataImage) {

		// The expanded comment is set on the object returned by clone, which is what goes into
		// image.dat.
		DataImage dataImageC = (DataImage) pDataImage.clone();

		// コメント欄の" ##01##～" を入力項目の文字列に変換
		String str1 = readCommentInfo(dataImageC);
		dataImageC.setCOMMENT(str1);

		return dataImageC;
	}

	// ##01/##02/##99 を置き換え
	private String readCommentBB(DataBlackBoardOutputText pOutText) {

		// Expands the tags in a blackboard field's value. "##01" and "##02" become the next input
		// item ("____" if it is empty), "##99" becomes a newline, and any other text is kept as
		// written.
		StringBuilder buffer = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		String temp2;
		String[] spStr;
		String strItem;
		boolean inputFlg = false;
		int iCnt = 0;

		buffer.setLength(0);
		temp.setLength(0);

		// 1文字ずつに分割
		spStr = pOutText.getDataValue().split("", 0);

		// Each "#" starts a four-character window. For example, "A##01B##99C" with input item 0
		// "X" becomes "AXB\nC", while "#abc" is appended unchanged once its four characters are
		// collected.
		for (String str : spStr) {

			if (str.equals("#") || inputFlg == true) {

				temp.append(str);

				if (temp.length() >= 4) {
					inputFlg = false;

					if (temp.toString().equals("##01") || temp.toString().equals("##02")) {
						// Items are taken by position, not by the tag's digits: in "##02 ##01" the
						// first tag gets item 0 and the second gets item 1.
						strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
						if (strItem.equals("")) {
							buffer.append("____");
						} else {
							buffer.append(strItem);
						}
						iCnt++;
					} else {

						// 欄外改行(入力欄エンター)の場合
						if (temp.toString().equals("##99")) {
							buffer.append("\n");
						} else {
							// inputTagではない場合はそのまま
							temp2 = temp.toString();
							buffer.append(temp2);
						}
					}
					temp.setLength(0);

				} else {
					// inputTagかもしれないの場合
					inputFlg = true;
				}

			} else {
				// 通常文字の場合
				buffer.append(str);
			}
		}

		// 末尾に残った文字を追加
		buffer.append(temp.toString());

		// A window still open at the end of the text, such as a trailing "##0", was appended as it
		// stood just above.
		return buffer.toString();

	}

	// ##01/##02/##99 を置き換え
	private String readCommentInfo(DataImage pDataImage) {

		StringBuilder buffer = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		String temp2;
		String[] spStr;
		String strItem;
		boolean inputFlg = false;
		int iCnt = 0;

		buffer.setLength(0);
		temp.setLength(0);

		// Expansion runs only when the info comment has an input tag; the tag rules are the same
		// as in readCommentBB, except items come from the DataImage.
		if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
			// inputTagがある場合
			spStr = pDataImage.getINFO_COMMENT().split("", 0);

			for (String str : spStr) {

				if (str.equals("#") || inputFlg == true) {

					temp.append(str);

					if (temp.length() >= 4) {
						inputFlg = false;

						if (temp.toString().equals("##01") || temp.toString().equals("##02")) {
							strItem = PictureDispActivity.getInputItem(pDataImage, iCnt);
							if (strItem.equals("")) {
								buffer.append("____");
							} else {
								buffer.append(strItem);
							}
							iCnt++;
						} else {

							// 欄外改行(入力欄エンター)の場合
							if (temp.toString().equals("##99")) {
								buffer.append("\n");
							} else {
								// inputTagではない場合はそのまま
								temp2 = temp.toString();
								buffer.append(temp2);
							}
						}
						temp.setLength(0);

					} else {
						// inputTagかもしれないの場合
						inputFlg = true;
					}

				} else {
					// 通常文字の場合
					buffer.append(str);
				}
			}

			// 末尾に残った文字を追加
			buffer.append(temp.toString());

			// The user's own comment follows the expanded info comment on a new line. For example,
			// info "Floor ##01" with item "3F" and comment "ok" gives "Floor 3F\nok"; an empty
			// comment leaves "Floor 3F\n".
			buffer.append("\n");

			if (!pDataImage.getCOMMENT().equals("")) {
				buffer.append(pDataImage.getCOMMENT());
			}

		} else {
			// Without tags, the user comment replaces the info comment whenever it is non-empty;
			// e.g. info "abc" and comment "" gives "abc", while comment "xyz" gives "xyz".
			if (pDataImage.getCOMMENT().equals("")) {
				buffer.append(pDataImage.getINFO_COMMENT());
			} else {
				buffer.append(pDataImage.getCOMMENT());
			}
		}

		return buffer.toString();

	}

	// ----------------------------------------------
	/**
	 * DataBlackBoardXmlを読み込む。
	 * 
	 * @param pXmlFilePath
	 * @return DataBlackBoardXml
	 * 
	 */
	// ----------------------------------------------
	private DataBlackBoardXml readXmlData(String pXmlFilePath) {

		DataBlackBoardXml lDataResultXml = null;
		try {
			// パーサの生成
			SaxFeedParser sfp = new SaxFeedParser(pXmlFilePath);
			// Element names are registered in lower case, and each matching element is read into
			// the mapped class; any parse exception is swallowed and the method returns null.
			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
			elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);

			lDataResultXml = new DataBlackBoardXml(sfp.parse(elementsToRead));

		} catch (Exception exception) {

		}

		return lDataResultXml;
	}

	// ----------------------------------------------
	/**
	 * blackboard.bbxのXML生成
	 * 
	 * @param pXmlData :ﾃﾞｰﾀ
	 * @param pXmlFilePath :ﾌｧｲﾙﾊﾟｽ
	 * 
	 * @return 1:成功 -1:失敗
	 */
	// ----------------------------------------------
	private int writeOutXml(DataBlackBoardXml pXmlData, String pXmlFilePath) {

		int rtnResult = -1;
		OutputStreamWriter osw = null;

		try {
			// Writes all version entries and then all output-text entries inside a
			// BlackBoardSetting root, overwriting pXmlFilePath; any exception leaves the result at
			// -1.
			osw = new OutputStreamWriter(new FileOutputStream(pXmlFilePath, false), "UTF-8");

			// XML宣言
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			// Root開始
			osw.write("<BlackBoardSetting>\n");

			// バージョンをｾｯﾄ
			for (int i = 0; i < pXmlData.getBlackBoardVersion().size(); i++) {
				osw.write(((DataBlackBoardVersion) (pXmlData.getBlackBoardVersion().get(i))).toXmlString());
			}
			// 出力文字をｾｯﾄ
			for (int i = 0; i < pXmlData.getBlackBoardOutputText().size(); i++) {
				osw.write(((DataBlackBoardOutputText) (pXmlData.getBlackBoardOutputText().get(i))).toXmlString());
			}

			// Root終了
			osw.write("</BlackBoardSetting>\n");

			osw.flush();

			// ﾌｧｲﾙClose
			osw.close();
			osw = null;

			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnResult;
	}

	// ----------------------------------------------
	/**
	 * 送信ﾌﾟﾛｸﾞﾗﾑ(ﾛｸﾞﾌｧｲﾙ送信用)
	 * 
	 * @param pDataInfo :現場ﾃﾞｰﾀ
	 * @return 0:正常 1:送信失敗 -1:異常
	 * 
	 */
	// ----------------------------------------------
	private int sendLogFile(DataInfo pDataInfo) {

		String strFile;
		// 0 is also returned when the screen is on and nothing is sent, so 0 alone doesn't show
		// that the log was uploaded.
		int retCode = 0;
		String logSendFile = "";

		try {

			String hashValue = "";

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();

			// Returns before any work folder is created when the screen is already on.
			if (isScreenOn) {
				return retCode;
			}

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendLogFile", "送信対象ログファイル:" + pDataInfo.getLOGFILE_NAME(), null, "0",
					pDataInfo, mDataSystem);

			File filePath = null;

			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			filePath = new File(mDataSystem.getSendWorkPath());
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			// UUIDの生成
			UUID uniqueid = UUID.randomUUID();

			// ﾜｰｸﾌｫﾙﾀﾞのﾁｪｯｸ
			filePath = new File(mDataSystem.getSendWorkPath() + uniqueid);
			// ﾌｫﾙﾀﾞが無い場合は生成する
			if (!filePath.exists())
				filePath.mkdir();

			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			// info.datのXML生成
			strFile = strSendFilePath + mDataSystem.getINFODATFILE();

			DataInfoToXml(pDataInfo, strFile);

			// ログファイルをコピー
			FileAccess.copyFile(pDataInfo.getDATA_PATH() + "/" + pDataInfo.getLOGFILE_NAME(), mDataSystem.getSendWorkPath() + uniqueid + "/"
					+ pDataInfo.getLOGFILE_NAME());

			// This zip path is kept in a local variable rather than mLastFileName, and this method
			// deletes the zip itself below.
			logSendFile = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

			// ﾌｧｲﾙを送信前にzip圧縮します。
			ZipUtil.ZipFolder(filePath.getAbsolutePath() + File.separator, logSendFile, false);

			// ファイルのハッシュ値を計算
			hashValue = ComputeHash.ComputeFileHashMD5(logSendFile);

			// HTTPパラメータの生成
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "ulogfile");
			paraMap.put("hash", hashValue);
			paraMap.put("dkey", pDataInfo.getSHARE_KEY());

			// ﾌｧｲﾙを送信します。
			String result = mInternetAccess.uploadFile(logSendFile, paraMap, true);

			// Only a result of "0" is success; the method returns 1 on any other answer and -1
			// when an exception was caught.
			if (!"0".equals(result)) {
				// httpｴﾗｰ
				retCode = 1;

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendLogFile", "ログファイル送信処理 失敗", null, "0", pDataInfo,
						mDataSystem);
			} else {
				retCode = 0;

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendLogFile", "ログファイル送信処理 成功", null, "0", pDataInfo,
						mDataSystem);
			}

			// 送信用ZIPﾌｧｲﾙの削除
			File file = new File(logSendFile);
			// The zip and the UUID work folder are removed after the upload whatever its result;
			// an exception before this point leaves them in place.
			if (file.exists())
				FileAccess.deleteFile(file);
			// 送信用ﾌｫﾙﾀﾞの削除
			if (filePath.exists())
				FileAccess.deleteFile(filePath);

		} catch (Exception ex) {
			ex.printStackTrace();
			retCode = -1;

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendLogFile", "ログファイル送信処理 エラー:" + ex.getMessage(), null, "1",
					pDataInfo, mDataSystem);
		}

		return retCode;
	}

}
