/*
 * Background service that shows AutoDataSendActivity and, five seconds later, runs one upload pass
 * on a new thread while the screen stays off. The pass walks folders under the base path and picks
 * those with no damaged files whose picture count differs from the sent count. For each pending
 * image, sendImageData builds a temporary folder holding the encrypted info and image XML, the
 * encrypted photo and its checksum file. It zips the folder and uploads the zip with the zip's
 * MD5. sendImageDataAll then marks that image sent and saves the list. After each folder, stored
 * error data is sent; when the pass ends, a handler sets the activity's flag and stops the
 * service.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

public class AutoDataSendService extends Service
{
	/**
	 * Daemon timer for the one delayed start; cancelled in onDestroy.
	 */
	private Timer timerSend;

	/**
	 * Created in onStartCommand. If construction throws, this stays null, and both XML writers
	 * then fail inside their try blocks and return -1.
	 */
	private ComCrypt mCrypt;

	/**
	 * Used by sendImageDataAll to load and save image lists; the folder scan uses its own local
	 * DataEdit.
	 */
	private DataEdit mDataEdit;

	private DataSystem mDataSystem;

	private InternetAccess   mInternetAccess;
	
	/**
	 * Suffix for the plaintext XML written before encryption; it is deleted afterwards.
	 */
	protected static final String FILE_EXTENSION_ORIG = ".org";

	/**
	 * Appended to DATA_FILE, which already ends in ".jpg", giving e.g. "123_5.jpg.crp", the name
	 * PictureUtil gives its send file.
	 */
	protected static final String FILE_EXTENSION_SEND = ".crp";

	/**
	 * Each sendImageData call removes the zip held here and then overwrites this. SendData removes
	 * the zip path held when it finishes.
	 */
	private String mLastFileName;




	//#region /* Override Methods */

	@Override
	public IBinder onBind(Intent arg0) {
		// Started only, never bound.
		return null;
	}

	/* (非 Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();


		// システム環境設定を取得する
		mDataSystem = DataSystemAccess.loadSystemSettings(this);
		// Settings are loaded once per service instance and shared by every later step.
		mInternetAccess = new InternetAccess(mDataSystem, true);
	}

	/* (非 Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		mDataEdit = new DataEdit();

		try
		{
			mCrypt = new ComCrypt("GWEB");
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		//タイマー前にActivityを起動する
		//Activityが自己メモリの状態を変更し処理を終了する。
		Intent intentDlg = new Intent(getApplicationContext(), AutoDataSendActivity.class);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intentDlg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AutoDataSendService.this.startActivity(intentDlg);


		// Created on the thread running onStartCommand, so the timer callback posts back there,
		// and that post only starts a worker thread for the file and network work.
		Handler handler = new Handler();

		//５秒後に一度だけ送信スレッドを起動する
		timerSend = new Timer(true);
		// Fires once after 5000 ms.
		timerSend.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						new Thread(threadDataSendMain).start();
					}
				});
			}
		}, 5000);

		// The intent is not read, so a sticky restart with a null intent runs the same pass.
		return START_STICKY;
	}

	/* (非 Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// Cancelling prevents a send that has not fired yet; a thread already started keeps
		// running.
		super.onDestroy();

		//timerが生きていたら止める。
		if (timerSend != null) { timerSend.cancel(); }

	}

	//#endregion

	/**
	 *
	 * <PRE>
	 *  本体のSDカードから自動送信をするメインスレッド。
	 * </pre>
	 */
	private Runnable threadDataSendMain = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// 画面がOFFのときだけ処理する
				PowerManager pm = (PowerManager) (getSystemService(Context.POWER_SERVICE));
				// Checked before the scan and again before each folder, so turning the screen on
				// stops before the next folder but not in the middle of one.
				if (!pm.isScreenOn()) 
				{

					DataEdit de = new DataEdit();
					File[] subFile;

					//本体のSDカードのファイルを取得
					subFile = FileAccess.GetDirList(mDataSystem.getBASEPATH(), FileAccess.SORT_DESC);

					DataInfo dataInfo = null;
					// Entries come in descending order; only directories are considered.
					for (int n=0; n < subFile.length; n++)
					{
						//画面がONになったら中断する。
						if(pm.isScreenOn()){
							break;
						}

						if(subFile[n].isDirectory())
						{
							boolean addflg = false;
							try
							{
								//破損ファイルがあるときは送信対象から外す
								if ( DamagedFileAccess.isDamagedFileExsits(subFile[n].getPath() + File.separator) )
								{
									addflg = false;
								}
								else
								{
									//GWebInfo.datからDataInfoを取得する
									dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator);
									//dataInfoがnullの場合はcatchでエラーにしたくないので、ここではnullの判定は行わない

									if(dataInfo != null)
									{
										// A folder is pending when its picture count is nonzero
										// and differs from its sent count: 5 taken and 3 sent is
										// pending, while 0 taken or 5 of 5 sent is not.
										if (dataInfo.getSTATUS_PICTURE_CNT() != 0  && (dataInfo.getSTATUS_PICTURE_CNT() != dataInfo.getSTATUS_PICTURE_SEND())){
											addflg = true;
										}
									} 
								}
							}
							catch (java.lang.IllegalArgumentException exp2)
							{
								// Every exception branch does the same thing: the folder is
								// skipped and the scan moves on.
								exp2 = null;//初期化すると、手放したことになる
								addflg = false;
							}
							catch (java.lang.NullPointerException exp2)
							{
								exp2 = null;//初期化すると、手放したことになる
								addflg = false;
							}
							catch (java.lang.IndexOutOfBoundsException exp2)
							{
								exp2 = null;//初期化すると、手放したことになる
								addflg = false;
							}
							catch (Exception exp2)
							{
								exp2 = null;//初期化すると、手放したことになる
								addflg = false;
							}

							// dataInfo was set in this same iteration whenever addflg is true.
							// SendData catches its own errors, so one bad folder does not end the
							// loop.
							if (addflg)
							{
								//データファイルを圧縮して送信
								SendData(dataInfo);
							}
						}
					}
				}
			}
			catch (Exception exp)
			{
				exp = null;//初期化すると、手放したことになる
			}
			finally
			{
				// Always posted, even after an exception, a screen-on break or when nothing was
				// sent, so the service always stops at the end of the pass.
				progressbarHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 *
	 * <PRE>
	 *  プログレスバーを停止させるためのHandler
	 * </pre>
	 */
	Handler progressbarHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				default:
					break;

				case 0:
					// Sets the activity's static flag before the service stops itself; stopSelf
					// then leads to onDestroy.
					AutoDataSendActivity.mDispflag.setFlagState(true);
					AutoDataSendService.this.stopSelf();
					break;

			}
		}
	};

	/**
	 *
	 * <PRE>
	 * 写真データとエラーデータを送信する。
	 * 終了時に送信用のZIPファイルを削除する。
	 * </PRE>
	 * @see
	 * @param pDataInfo
	 * @return 常にtrue
	 * @exception
	 */
	private boolean SendData(DataInfo pDataInfo)
	{
		boolean bReturn = true;

		// Images go first, then error data. sendImageDataAll catches its own errors, so error data
		// is still sent after an image failure.
		try
		{
			//画像データ送信
			sendImageDataAll(pDataInfo);

			//エラーデータ送信
			sendErrorData(mInternetAccess);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			//送信用のZIPファイルが残っていたら消す
			if (mLastFileName != null)
			{
				// Removes the last zip of this folder. mLastFileName is not cleared, so later
				// checks find no file and skip the deletion.
				File todeleteFile = new File(mLastFileName);
				if(todeleteFile.exists())
				{
					FileAccess.deleteFile(todeleteFile);
				}
			}

		}

		return bReturn;
	}

	/**
	 *
	 * <PRE>
	 * 本体のSDカードの写真を送信。
	 * </PRE>
	 * @see
	 * @param pDataInfo
	 * @return エラー件数
	 * @exception
	 */
	private int sendImageDataAll(DataInfo pDataInfo)
	{
		int errorCnt = 0;

		try
		{
			//データ読み込み
			ArrayList<DataImage> dataImage=(ArrayList<DataImage>)mDataEdit.getImageData(mDataSystem, pDataInfo,pDataInfo.getDATA_PATH());

			//送信用ワークフォルダを作成
			File file = new File(mDataSystem.getSendWorkPath());
			// mkdir creates one level only, so the parent of the send work path must already
			// exist.
			if (!file.exists()){ file.mkdir(); }

			// Only status 1 entries with a non-empty DATA_FILE are sent; status 1 is what
			// PictureUtil sets after building the files.
			for(DataImage item : dataImage)
			{
				//未送信の写真のみ送信する
				if(1 == item.getSTATUS() && !"".equals(item.getDATA_FILE()))
				{
					if (sendImageData(pDataInfo,item) > 0) 
					{
						// A failed image keeps status 1, so it is retried on a later pass.
						errorCnt++;
						continue;
					}
					
					//送信済みのデータの送信フラグを立てる
					item.setSTATUS(2);
					// The whole list is saved after each success, so images already marked 2 stay
					// marked even if a later image fails.
					mDataEdit.updateImageData(mDataSystem, pDataInfo, dataImage, true);
				}
			}
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}

		return errorCnt;
	}

	/**
	 *
	 * <PRE>
	 * 本体SDカード上の送信用ファイルを送信する
	 * </PRE>
	 * @see
	 * @param pDataInfo
	 * @param pDataImage
	 * @return 失敗時は1
	 * @exception
	 */
	private int sendImageData(DataInfo pDataInfo, DataImage pDataImage)
	{
		int iReturn = 0;

		String strSendFilePath;

		UUID uniqueid;
		File file;
		try
		{

			//前回の送信用ZIPファイルが残っていたら消す
			if (mLastFileName != null)
			{
				File prevZipFile = new File(mLastFileName);
				// Only the most recent zip is tracked, so this clears the previous image's zip
				// before a new one is made.
				if (prevZipFile.exists()) { FileAccess.deleteFile(prevZipFile); }
			}

			//ランダム文字列を作成
			uniqueid = UUID.randomUUID();

			//一時フォルダを作成
			file = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			// A random UUID gives every image a fresh folder and zip name under the send work
			// path.
			if (!file.exists()){ file.mkdir(); }
				// Ends in a separator so file names can be appended directly.
				strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

				// データファイル作成（infoをxml化して暗号化）
				if (DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0)
				{
					FileAccess.deleteFile(file);
					// On XML failure the temporary folder is removed and 1 marks this image as
					// failed.
					return 1;
				}

				//データファイル作成（imageをxml化して暗号化）
				if (DataImageToXml(strSendFilePath + mDataSystem.getIMAGEDATFILE(), pDataInfo, pDataImage) < 0)
				{
					FileAccess.deleteFile(file);
					return 1;
				}

				//暗号化された写真をコピー(データ送信用)
				FileAccess.copyFile(
						pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND, 
						strSendFilePath + pDataImage.getDATA_FILE() + FILE_EXTENSION_SEND);
				//md5コピー
				FileAccess.copyFile(
						pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getHASHCODE(), 
						strSendFilePath + pDataImage.getHASHCODE());

				//ZIP化して別フォルダにコピー
				ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);

				//ワークファイル
				FileAccess.deleteFile(new File(strSendFilePath));

				//終了時に残骸を消す
				mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

				// md5生成
				String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");
				// The folder held infodat, imagedat, the encrypted photo and the file named by
				// HASHCODE; it was zipped to "<uuid>.zip" beside the folder and then deleted. This
				// hash covers that zip.
				HashMap<String, String> paraMapImage = new HashMap<String, String>();

				paraMapImage.put("mode", "uimage");
				// Form fields sent with the upload: mode "uimage", the zip's hash and the folder's
				// share key.
				paraMapImage.put("hash", hashValue);
				//衍生キーを置いておく
				paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());

				// Only the reply "0" counts as success; any other value, including null, marks
				// this image as failed.
				if (!"0".equals(mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip",
						paraMapImage, true)))
				{
					iReturn = 1;
				}

				//ワークフォルダごと削除
				FileAccess.deleteFile(file);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			// Any exception along the way also reports 1.
			iReturn = 1;
		}
		return iReturn;
	}

	/**
	 * <PRE>
	 * DataInfoのデータをxml形式で保存する
	 * </PRE>
	 * @see
	 * @param pDataInfo
	 * @param pStrDataFile
	 * @return
	 * @exception
	 */
	public int DataInfoToXml(DataInfo pDataInfo, String pStrDataFile)
	{
		int rtnResult = -1;
		String strOrgDataFile = "";
		OutputStreamWriter osw = null;

		try
		{
			//暗号化前のデータを書き込む
			strOrgDataFile = pStrDataFile + FILE_EXTENSION_ORIG;
			// false truncates any earlier plaintext file.
			FileOutputStream fos = new FileOutputStream(strOrgDataFile, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			osw.write(pDataInfo.toXmlString());
			osw.write("</GWEBDATA>\n");

			//クローズ
			osw.flush();
			osw.close();
			osw = null;

			//暗号化を行う
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());
			//ファイル(infodat)が存在する場合はその場で暗号化できないので削除する
			File tmpFile = new File(pStrDataFile);
			// The existing target is removed before encryption writes to it.
			if(tmpFile.exists())
			{
				tmpFile.delete();
			}
			mCrypt.EncryptFile(strOrgDataFile, pStrDataFile);

			//正常終了
			rtnResult = 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			rtnResult = -1;
		}
		finally
		{
			//暗号化前ファイルを削除する
			File pPath = new File(strOrgDataFile);
			// Both branches return the same value, so a failed deletion never changes the result.
			if (!pPath.delete())
			{
				return rtnResult;
			}

		}
		return rtnResult;

	}

	/**
	 * <PRE>
	 * DataImageのデータをxml形式で保存する
	 * </PRE>
	 * @see
	 * @param pStrFile
	 * @param pDataInfo
	 * @param pDataImage
	 * @return
	 * @exception
	 */
	public int DataImageToXml(String pStrFile, DataInfo pDataInfo, DataImage pDataImage)
	{
		// Same sequence and return codes as DataInfoToXml, but for the image record.
		int rtnResult = -1;
		String strOrgDataFile = "";
		OutputStreamWriter osw = null;

		try
		{
			//暗号化前のデータを書き込む
			strOrgDataFile = pStrFile + FILE_EXTENSION_ORIG;
			FileOutputStream fos = new FileOutputStream(strOrgDataFile, false);

			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			osw.write(pDataImage.toXmlString());
			osw.write("</GWEBDATA>\n");

			//クローズ
			osw.flush();
			osw.close();
			osw = null;

			//暗号化を行う
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			//ファイル(Imagedat)が存在する場合はその場で暗号化できないので削除する
			File tmpFile = new File(pStrFile);
			if(tmpFile.exists()){
				tmpFile.delete();
			}
				mCrypt.EncryptFile(strOrgDataFile, pStrFile);

			//正常終了
			rtnResult = 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			rtnResult = -1;
		}
		finally
		{

			//暗号化前ファイルを削除する
			if (!strOrgDataFile.equals(""))
			{
				// Skipped when no plaintext path was set.
				File pPath = new File(strOrgDataFile);
				if (!pPath.delete())
				{
					return rtnResult;
				}
			}
		}
		return rtnResult;
	}

	/**
	 *
	 * <PRE>
	 * 端末に残っているエラーデータを送信。
	 * </PRE>
	 * @see
	 * @param pInternetAccess
	 * @return
	 * @exception
	 */
	private int sendErrorData(InternetAccess pInternetAccess) throws Exception
	{
		// Returns -1 when ErrorData reports a negative result, otherwise 0.
		int result = 0;

		ErrorData senderror = new ErrorData();

		int subResult =  senderror.SendData(pInternetAccess, mDataSystem);
		if(subResult < 0){
			result = -1;
		}

		return result;
	}
}
