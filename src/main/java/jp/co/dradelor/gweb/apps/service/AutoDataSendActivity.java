/*
 * Uploads unsent field data (photos, photo order, checklists and log files) in the background
 * while the screen stays off. onCreate takes a partial wake lock, shows a progress dialog and
 * starts a worker thread that counts down about 61 seconds, then calls threadDataSendMain if the
 * screen never turned on. threadDataSendMain picks the qualifying data folders under the base path
 * and passes each to SendData, which sends photos, then the checklist, then the log file. Each
 * send helper writes encrypted XML into a UUID-named work folder, zips it, MD5-hashes the zip and
 * uploads it with mode, hash and dkey parameters. The worker reports to the UI only through
 * mSendDataProgressbarHandler, and the shared mACTION_SCREEN_ON flag, set by the cancel button or
 * the screen check, stops the loops.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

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
import jp.co.dradelor.gweb.picture.R;

/**
 * Needs no extras; the result is RESULT_OK only when at least one folder sent at least one item,
 * otherwise RESULT_CANCELED.
 */
public class AutoDataSendActivity extends Activity {

	/**
	 * Settings loaded once in onCreate; supplies the base data path, the send work path and the
	 * fixed names of the info, image and observe data files used to build every zip.
	 */
	private DataSystem mDataSystem;
	private InternetAccess mInternetAccess;
	/**
	 * Reads and rewrites the stored image and checklist records, so status changes made after a
	 * successful upload persist between runs.
	 */
	private DataEdit mDataEdit; 
	private ProgressDialog mProgressDlg;
	private String mLastFileName;
	/**
	 * If construction in onCreate throws, this stays null, and every *ToXml call then ends in its
	 * catch and returns -1.
	 */
	private ComCrypt mCrypt;
	
	/**
	 * Static, so one instance is shared by every activity instance; onCreate replaces it and sets
	 * it to false each time this activity starts.
	 */
	public static AutoDataSendDlgFlg mDispflag;	//ダイアログ表示フラグ
	
	/**
	 * ファイル拡張子（暗号化ファイル送信用）
	 */
	protected static final String FILE_EXTENSION_SEND       = ".crp";

	/**
	 * ファイル拡張子（元ファイル）
	 */
	protected static final String FILE_EXTENSION_ORIG       = ".org";

	
	/**
	 * WakeLock
	 */
	PowerManager.WakeLock mPmwl;
	
	/**
	 * Created during construction on the main thread, so its messages run there; the worker thread
	 * uses it because it must not touch the dialog itself. what 0 dismisses the dialog, what 1
	 * copies mStrTitle and mStrMsg into it while it is showing.
	 */
	protected Handler mSendDataProgressbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				break;
			case 1:
				if (mProgressDlg != null) {
					if (mProgressDlg.isShowing()) {
						// mStrTitle and mStrMsg are written by the worker just before it posts
						// what 1, so the dialog shows the latest countdown text.
						mProgressDlg.setTitle(mStrTitle);
						mProgressDlg.setMessage(mStrMsg);
					}
				}
				break;
			}
		}
	};
	
	 /**
	  * Order matters: settings, network and cipher objects must exist before the worker thread
	  * starts, and the wake lock must be held before the dialog and thread so the device cannot
	  * sleep during the countdown.
	  */
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // システム設定を取得
 		 mDataSystem = DataSystemAccess.loadSystemSettings(this);
		 // インターネットアクセスクラスの初期化
		 mInternetAccess = new InternetAccess(mDataSystem, true);

		 // データ入出力クラスの初期化
		 mDataEdit = new DataEdit();
		 
		// 暗号クラスの初期化
			try {
				// A failure here is only printed; sending still proceeds, but the encrypted data
				// files cannot be produced.
				mCrypt = new ComCrypt("GWEB");
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		    //画面スリープ監視用受信機
		    mACTION_SCREEN_ON = false;
	        // Registered here and unregistered in onDestroy; the two calls must stay paired or
	        // unregisterReceiver throws.
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        registerReceiver(mReceiver, filter);
		 
		 final String title = getString(R.string.auto_data_send_message_send_title1);
		 final String message = getString(R.string.auto_data_send_message_send_message1);
		 
		 //起動ダイアログフラグ初期化
		 mDispflag = new AutoDataSendDlgFlg();
		 mDispflag.setFlagState(false);
		 
		 PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		 // A partial wake lock keeps the CPU running with the screen off; it is released either by
		 // the cancel button or by the worker's finally block.
		 mPmwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"AutoSend");
		 mPmwl.acquire();		// スリープに入れないように先にロック
		 
			// 送信ダイアログ表示
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setTitle(title);
			mProgressDlg.setMessage(message);
			// Back cannot dismiss the dialog, so the negative button is the only user cancel path
			// and it always sets the stop flag.
			mProgressDlg.setCancelable(false);
			mProgressDlg.setIndeterminate(false);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.common_alert_btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Setting the flag first lets the worker's countdown and send loops
							// see the cancel at their next check.
							mACTION_SCREEN_ON = true;
							dialog.cancel();
							mSendDataProgressbarHandler.sendEmptyMessage(0);
							// The worker's finally also releases the lock; a reference-counted
							// WakeLock throws when released twice, which is why that later release
							// is wrapped in try/catch.
							mPmwl.release();	// ロック解除。通常動作に戻す。
							finish();
						}
					});
			mProgressDlg.show();
			
			// 送信処理
			new Thread(new Runnable() {
				public void run() {
					try 
					{
						PowerManager pm = (PowerManager) AutoDataSendActivity.this.getSystemService(Context.POWER_SERVICE);
						// Counts i from 60 down to 0, 61 one-second steps; the message is prefixed
						// with i, e.g. "60" then "59" in front of the second message text.
						final int MaxWait=60;
						for (int i = MaxWait; i>=0; i--)
						{
							mStrTitle = getString(R.string.auto_data_send_message_send_title2);
							mStrMsg = getString(R.string.auto_data_send_message_send_message2);
							mStrMsg = String.valueOf(i) + mStrMsg; 
							
							mSendDataProgressbarHandler.sendEmptyMessage(1);
							Thread.sleep(1000);
							
							// Screen state is polled after each sleep, so turning the screen on
							// stops the countdown within about one second and blocks sending.
							if (pm.isScreenOn()==true)	// 画面ＯＮの場合はキャンセル
							{
								mACTION_SCREEN_ON = true;
								break;
							}
							
							// Catches a cancel from the dialog button, which sets the flag on the
							// UI thread.
							if (mACTION_SCREEN_ON==true)	// 画面ＯＮの場合はキャンセル
							{
								break;
							}
						}
						
						// Reached with the flag still false only when the full countdown passed
						// with the screen off.
						if (mACTION_SCREEN_ON==false)
						{
						
							mStrTitle = getString(R.string.auto_data_send_message_send_title1);
							mStrMsg = getString(R.string.auto_data_send_message_send_message1);
							// Titleを再設定
							mSendDataProgressbarHandler.sendEmptyMessage(1);
						
						
							// Preset to CANCELED so that a send with nothing uploaded still
							// reports CANCELED.
							setResult(Activity.RESULT_CANCELED);
							if (threadDataSendMain() == true)
							{
								setResult(Activity.RESULT_OK);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally {
							
						// Release may throw if the cancel button already released the lock; any
						// such exception is ignored.
						try
						{
							mPmwl.release();	//wakelock解除
							
						}
						catch (Exception e)	// 何もしない
						{
							
						}
						// Runs whatever the outcome (sent, cancelled or interrupted), so the
						// dialog always closes and the activity always finishes.
						mSendDataProgressbarHandler.sendEmptyMessage(0);	// terminate progress dialog
						finish();	// 本クラスの終了
					}
				}
			}).start();
	 }
	 
 
	 //画面スリープ監視用受信機
	 private volatile boolean mACTION_SCREEN_ON;
	 /**
	  * Unregisters the receiver from onCreate and dismisses the dialog so it does not outlive its
	  * window.
	  */
	 @Override
	 public void onDestroy() {
	   super.onDestroy();

	   unregisterReceiver(mReceiver);
	   if (mProgressDlg!=null)
	   {
	        mProgressDlg.dismiss();
	   }
	 }

	 /**
	  * Written by the worker thread and read by the handler's what 1 case; the pair holds the next
	  * dialog title and message.
	  */
	 private String mStrTitle;
	 private String mStrMsg;
	 
	 BroadcastReceiver mReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // 画面点灯の通知を受けるのみ（状態は更新しない）
	        intent.getAction().equals(Intent.ACTION_SCREEN_ON);
	    }

	 };
	 

    
	/**
	 * 自動送信処理メイン
	 * 
	 * @return 処理結果
	 */
	private boolean threadDataSendMain() {
		// Becomes true as soon as any folder's SendData reports more than zero items sent, and is
		// never reset.
		boolean bResult = false;
		try{
			PowerManager pm = (PowerManager) this.getSystemService( Context.POWER_SERVICE );
			// Checked again because the screen may have turned on between the countdown's last
			// check and this call.
			if (pm.isScreenOn()==true)	// 画面ＯＮの場合はキャンセル
			{
				return bResult;
			}
			else if (mACTION_SCREEN_ON==true)	// 画面ＯＮの場合はキャンセル
			{
				return bResult;
			}
			
			boolean addflg = false;
			 
			DataEdit de = new DataEdit();
			DataInfo dataInfo = null;
			// Entries come in the order FileAccess.GetDirList gives for SORT_DESC; non-directory
			// entries are skipped.
			File subFile[] = FileAccess.GetDirList(mDataSystem.getBASEPATH(),FileAccess.SORT_DESC);
			for (int n=0; n<subFile.length; n++) {
				// Checked before each folder, so a cancel stops between folders; a folder already
				// in SendData finishes apart from the per-image flag check.
				if ((pm.isScreenOn()==true) || (mACTION_SCREEN_ON==true))	// 画面ＯＮの場合はキャンセル
				{
					break;
				}
				if (subFile[n].isDirectory()){
					//フォルダだった場合
					//処理中停止ファイルの存在チェック
					 addflg = false;
					try{
						// A folder holding the damaged-file marker is never sent, whatever its
						// info data says.
						if (DamagedFileAccess.isDamagedFileExsits(subFile[n].getPath() + File.separator)==true){
							//処理中停止ファイル有りのフォルダは除外
							addflg = false;
						}else{
							//info.datからDataInfoの読み込み
							dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator);
							// A folder qualifies when its picture count or checklist status is
							// nonzero. With checklist id "00000000" or empty, it needs pictures
							// still unsent, e.g. 5 taken and 3 sent. Otherwise it is skipped only
							// when checklist status is 11 or 12 and all pictures are sent: status
							// 11 with 4 of 4 sent is skipped, status 1 with 4 of 4 is sent.
							if (dataInfo!=null){
								//自動送信処理を行うデータ
								if (dataInfo.getSTATUS_PICTURE_CNT()!=0 || dataInfo.getSTATUS_CHECKLIST()!=0){
									//緊急用チェックリストの場合
									if (dataInfo.getCHECKLIST_ID().equals("00000000") || dataInfo.getCHECKLIST_ID().equals("")) {
										//写真掛け数と送信数が等しい場合は対象なし
										if (dataInfo.getSTATUS_PICTURE_CNT() != dataInfo.getSTATUS_PICTURE_SEND()) {
											//写真対象有り→自動送信処理対象
											addflg = true;
										}
									} else{
										//通常チェックリストの場合
										//チェックリストを送信済みかつ写真の掛け数と送信数が等しい場合は送信済み
										if ((dataInfo.getSTATUS_CHECKLIST()==11 || dataInfo.getSTATUS_CHECKLIST()==12 )
													&& dataInfo.getSTATUS_PICTURE_CNT() == dataInfo.getSTATUS_PICTURE_SEND()) {
										}else{
											//未送信データ有り→自動送信処理対象
											addflg = true;
										}
									}
								}
							}else{
								//info.datデータ取得にnull→送信対象データなし
								addflg = false;
							}
						}
					}catch (Exception e){
						// Any error reading the folder's info leaves it unsent for this run.
						addflg = false;
					}
					//-------------------------------------------------------------------
					if(addflg){
						//送信処理を行う。
						if (SendData(dataInfo)>0){
							// Only SendData's count is used here, so a log-file-only upload does
							// not make the run succeed.
							bResult = true;
						}
					}
				}//フォルダのみループ
			}
		}catch(Exception e){
		}
		return bResult;
	}
	/**
	 * データ送信処理
	 * @param pDataInfo 送信対象データクラス


	 * @return 送信件数（写真件数＋チェックリスト件数）
	 */
	private int SendData(DataInfo pDataInfo)
	{
		// Logs the start with level "0"; errors below log with "1".
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				"SendData","データ自動送信処理 開始",null,"0",pDataInfo,
				mDataSystem);
		
		// Adds up photo and order uploads that succeeded plus one for a fully accepted checklist;
		// a checklist answered with code 9 adds nothing.
		int iSendCnt = 0;
		try {
			// Photos go first, so the checklist is sent even when some photos failed.
			iSendCnt += sendImageDataAll(pDataInfo);
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"SendData","送信対象チェックリスト:",pDataInfo.getCheckListLog(),"0",pDataInfo,
					mDataSystem);
			// Status 0 means no checklist was entered, so only photos and the log are sent.
			if (pDataInfo.getSTATUS_CHECKLIST() != 0) {
				iSendCnt += sendObserveData(pDataInfo);
			}else{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"SendData","チェックリスト 送信処理なし",null,"0",pDataInfo,
						mDataSystem);
			}
			
				//写真データファイルがあるか写真件数が0でない場合にログファイルを送信
				if( (new File(pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE()).exists()!=false) || (pDataInfo.getSTATUS_PICTURE_CNT()!=0) )
				{
					// The log is sent only when the folder has the image data file or a nonzero
					// picture count, a non-empty log file name, and that log file on disk. Its
					// result is not counted.
					if( pDataInfo.getLOGFILE_NAME()==null || pDataInfo.getLOGFILE_NAME().equals("") )	//記録すべきファイル名が設定されているかチェック
					{			
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								"SendData","ログファイル名がnullもしくは空です",null,"0",pDataInfo,
								mDataSystem);
					}
					else
					{
						//ログ書き出されていれば送信
						if( (new File(pDataInfo.getDATA_PATH() + File.separator + pDataInfo.getLOGFILE_NAME()).exists()!=false) )
						{
							// The return code is ignored; a failed log upload does not change this
							// folder's count.
							sendLogFile(pDataInfo);
						}
					}
				}

			// Returns the count even if some items failed, so a partial run still counts toward
			// RESULT_OK.
			return iSendCnt;
		} catch (Exception e) {
			e.printStackTrace();
			// エラーメッセージを設定
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"SendData","データ自動送信処理 エラー:" + e.getMessage(),null,"1",pDataInfo,
					mDataSystem);
			return iSendCnt;
		}
		finally{
			// Deletes the last zip built if it is still on disk; sendObserveData does not delete
			// its own zip, so this is where that file is removed.
			if(mLastFileName!=null){
				File file = new File(mLastFileName);
				if (file.exists()){
					FileAccess.deleteFile(file);
				}
			}
		}
		
	}
	//********************************************************************************
	// 写真関連
	
	/**
	 * 写真送信処理
	 * @param pDataInfo 送信対象データクラス
	 * @return 送信成功件数
	 */
	private int sendImageDataAll(DataInfo pDataInfo)
	{
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				"sendImageDataAll","写真データ送信処理",null,"0",pDataInfo,
				mDataSystem);

		// Counts only items whose upload returned success and whose status was then stored as 2.
		int iSendCnt = 0;
		try {
			ArrayList<DataImage> dataImage = 
				(ArrayList<DataImage>) mDataEdit.getImageData(mDataSystem, pDataInfo, pDataInfo.getDATA_PATH());
			// Creates the work root if needed; each item later makes its own UUID subfolder inside
			// it.
			File file = new File(mDataSystem.getSendWorkPath());
			if(!file.exists()) {
				file.mkdir();
			}
			
			for (DataImage item : dataImage) {
				// キャンセルチェック
				if (mACTION_SCREEN_ON) {
					break;
				}
				
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendImageDataAll","送信対象写真:",item.getImageLog(),"0",pDataInfo,
						mDataSystem);
				// Status 1 gets a full photo upload, status 5 an order-only upload; other statuses
				// are skipped.
				if (item.getSTATUS()==1){
					if (!"".equals(item.getDATA_FILE())){
						// イメージを送信します。
						if (sendImageData(pDataInfo, item) <=0 ){
							item.setSTATUS(2);		// 2は送信済み
							// The whole list is saved after each success, so progress survives if
							// a later image fails or the run is cancelled.
							mDataEdit.updateImageData(mDataSystem, pDataInfo, dataImage, true);
							iSendCnt++;
						}
					}
				}
				else if (item.getSTATUS()==5){	//写真並び順送信
					if (!"".equals(item.getDATA_FILE())){
						// 並び順を送信します。
						if (sendImageOrderData(pDataInfo, item) <=0 ){
							item.setSTATUS(2);		// 2は送信済み
							mDataEdit.updateImageData(mDataSystem, pDataInfo, dataImage, true);
							iSendCnt++;
						}
					}
				}
			}
			return iSendCnt;
		} catch (Exception e) {
			// On an error the count so far is returned; images already saved as 2 stay sent.
			e.printStackTrace();
		}
		return iSendCnt;
	}

	/**
	 * 写真送信処理
	 * @param pDataInfo 送信対象データクラス
	 * @param pDataImage 送信対象写真データクラス
	 * @return 処理結果（0:成功　1:失敗）
	 */
	private int sendImageData(DataInfo pDataInfo, DataImage pDataImage)
	{
		try
		{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendImageData","写真送信処理 開始",null,"0",pDataInfo,
					mDataSystem);
			
			// 送信データzip化作業用のフォルダを作成
			UUID uniqueid = UUID.randomUUID();
			// A random UUID folder per upload keeps work files from separate items apart inside
			// the shared work path.
			File file = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			if(!file.exists()) {
				file.mkdir();
			}
			// 送信データzip化作業用のフォルダ配下のフォルダ名を作成
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			// 掛け図情報をdat書き出し
			if( DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0 )
			{
				// Removes the work folder before failing, so no half-built zip content remains.
				FileAccess.deleteFile(file);
				return 1;
			}
			
			//黒板データがあるときはリンク先ファイル名を組み立てる
			if( pDataImage.getBLACKBOARD_DISP_FLG().equals("1") )
			{
				String strBLACKBOARD_XMLFILE = pDataImage.getBLACKBOARD_XMLFILE();
				// An empty link name is replaced by the data file name passed through
				// PictureDispActivity.removeFileExtension with ".bbx" appended. Setting it back on
				// pDataImage means the caller's list stores the name when it is saved.
				if( strBLACKBOARD_XMLFILE.equals("") )
				{
					strBLACKBOARD_XMLFILE = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE()) + ".bbx";
				}
				
				pDataImage.setBLACKBOARD_XMLFILE(strBLACKBOARD_XMLFILE);
			}
			
			// コメントを再生成。(送信時に送るxmlの値だけを更新)
			DataImage dataImageC = overlaidItemInfo(pDataImage);			
			
			// 写真データをdat化
			if( DataImageToXml(strSendFilePath + mDataSystem.getIMAGEDATFILE(), pDataInfo, dataImageC) < 0 )		// コメント付きイメージデータ
			{
				// If the image data file cannot be encrypted, the item fails and keeps status 1,
				// so it qualifies again on a later run.
				FileAccess.deleteFile(file);
				return 1;
			}
			// The stored photo is already the encrypted .crp copy, so it is zipped as it is.
			FileAccess.copyFile(//encrypted
					pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE()+FILE_EXTENSION_SEND,
					strSendFilePath + pDataImage.getDATA_FILE()+FILE_EXTENSION_SEND);
			
			// The hash file is stored under the name held in the record's HASHCODE field.
			FileAccess.copyFile(
					pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getHASHCODE(),
					strSendFilePath + pDataImage.getHASHCODE());		// hashデータ
			
			//黒板データもしくは場所説明図で位置情報付与があれば
			//その元データも送信する
			if( pDataImage.getBLACKBOARD_DISP_FLG().equals("1") || pDataImage.getGPS_ADD_FLG().equals("1") )
			{
				// The .org original is included only when the uploaded image was altered by a
				// blackboard overlay or location stamp.
				FileAccess.copyFile(
						pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE() + FILE_EXTENSION_ORIG,
						strSendFilePath + pDataImage.getDATA_FILE() + FILE_EXTENSION_ORIG);		// 元データ	
			}
			
			//黒板データのテキストを置換して書き出す
			if( pDataImage.getBLACKBOARD_DISP_FLG().equals("1")  )
			{
				//リンクファイルのテキストを更新してコンテンツパスに書き出し.
				String strSrcXml  = pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH()  +  File.separator + pDataImage.getBLACKBOARD_XMLFILE();
				// The blackboard XML is rewritten, not copied, so its text items carry the
				// expanded comment and inputs.
				String strDestXml = strSendFilePath + pDataImage.getBLACKBOARD_XMLFILE();
				
				// If the source XML cannot be read, readXmlData returns null and the resulting
				// exception reaches this method's catch, so the photo counts as failed.
				overlaidItemBB( strSrcXml, strDestXml, pDataImage );
			}
			
			
			// zip化
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
			
			// zip化ファイルフォルダは削除（ZIPの作成で、不要ファイルも含まれるので一旦削除）
			FileAccess.deleteFile(new File(strSendFilePath));
			// Only the latest zip path is kept. The zip is deleted after upload, and SendData's
			// finally deletes it if it still remains.
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			
			// hash値計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mLastFileName);
			
			// The mode is "uimagecals" when the CALS flag is "1" and "uimage" otherwise; hash is
			// the MD5 of the zip and dkey the folder's share key.
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			if( pDataImage.getCALS_FLG().equals("1") )
				paraMapImage.put("mode", "uimagecals");
			else
				paraMapImage.put("mode", "uimage");
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());
			// 撮ったままデータを送信します。
			String strSendPath = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			
			// A reply of "0" means success; any other reply, including null, gives 1.
			String res = mInternetAccess.uploadFile(strSendPath, paraMapImage, true);
			// The zip is deleted whatever the reply, so SendData's finally later finds no file at
			// mLastFileName.
			FileAccess.deleteFile(new File(strSendPath));
			int iRet = 0;
			if(!"0".equals(res))
			{
				iRet = 1;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendImageData","写真送信処理 失敗",null,"0",pDataInfo,
						mDataSystem);
			}
			else
			{
				iRet = 0;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendImageData","写真送信処理 成功",null,"0",pDataInfo,
						mDataSystem);
			}
			
			//作ったフォルダを削除
			if( file.exists()!=false )
				FileAccess.deleteFile(file);
				
			return iRet;

		} catch (Exception e) {
			e.printStackTrace();
			// エラーメッセージを設定
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
 
					"sendImageData","写真送信処理 エラー:" + e.getMessage(),null,"1",pDataInfo,
					mDataSystem);
 
			// A failure leaves the record's status unchanged, so the photo is tried again on a
			// later run.
			return 1;	// 送信失敗
		}
	}
	
	
	/**
	 * 写真順送信処理
	 * @param pDataInfo 送信対象データクラス
	 * @param pDataImage 送信対象写真データクラス
	 * @return 処理結果（0:成功　1:失敗）
	 */
	private int sendImageOrderData(DataInfo pDataInfo, DataImage pDataImage)
	{
		try
		{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendImageData","写真並び順送信処理 開始",null,"0",pDataInfo,
					mDataSystem);

			// 送信データzip化作業用のフォルダを作成
			UUID uniqueid = UUID.randomUUID();
			// Same zip, hash and upload steps as sendImageData, but only the info and image data
			// files go in; no photo, hash or original files.
			File file = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			if(!file.exists()) {
				file.mkdir();
			}
			// 送信データzip化作業用のフォルダ配下のフォルダ名を作成
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			// 掛け図情報をdat書き出し
			DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE());
			
			//黒板データがあるときはリンク先ファイル名を組み立てる
			if( pDataImage.getBLACKBOARD_DISP_FLG().equals("1") )
			{
				String strBLACKBOARD_XMLFILE = pDataImage.getBLACKBOARD_XMLFILE();
				if( strBLACKBOARD_XMLFILE.equals("") )
				{
					strBLACKBOARD_XMLFILE = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE()) + ".bbx";
				}
				
				pDataImage.setBLACKBOARD_XMLFILE(strBLACKBOARD_XMLFILE);
			}
			
			// 写真データをdat化
			DataImageToXml(strSendFilePath + mDataSystem.getIMAGEDATFILE(), pDataInfo, pDataImage);
 
			// zip化
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
			
			// zip化ファイルフォルダは削除（ZIPの作成で、不要ファイルも含まれるので一旦削除）
			FileAccess.deleteFile(new File(strSendFilePath));
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			
			// hash値計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mLastFileName);
			
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			// Order-only uploads always use mode "uimgorder", whatever the CALS flag.
			paraMapImage.put("mode", "uimgorder");
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());
			// 並び順データを送信します。
			String strSendPath = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			
			String res = mInternetAccess.uploadFile(strSendPath, paraMapImage, true);
			FileAccess.deleteFile(new File(strSendPath));
			int iRet = 0;
			if(!"0".equals(res))
			{
				iRet = 1;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendImageOrderData","写真送信処理 失敗",null,"0",pDataInfo,
						mDataSystem);
			}
			else
			{
				iRet = 0;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendImageOrderData","写真送信処理 成功",null,"0",pDataInfo,
						mDataSystem);
			}
			
			//作ったフォルダを削除
			if( file.exists()!=false )
				FileAccess.deleteFile(file);
				
			return iRet;

		} catch (Exception e) {
			e.printStackTrace();
			// エラーメッセージを設定
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
 
					"sendImageOrderData","写真送信処理 エラー:" + e.getMessage(),null,"1",pDataInfo,
					mDataSystem);
 
			// Returns 1 so sendImageDataAll leaves the status at 5.
			return 1;	// 送信失敗
		}
	}
	
	
	/**
	 * 写真送信処理（旧版）
	 * @param pDataInfo 送信対象データクラス
	 * @param pDataImage 送信対象写真データクラス
	 * @return 処理結果（0:成功　1:失敗）
	 */
	@SuppressWarnings("unused")
	private int sendImageData_old(DataInfo pDataInfo, DataImage pDataImage)
	{
		try
		{
			// 送信データzip化作業用のフォルダを作成
			UUID uniqueid = UUID.randomUUID();
			File file = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			if(!file.exists()) {
				file.mkdir();
			}
			// 送信データzip化作業用のフォルダ配下のフォルダ名を作成
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			// 掛け図情報をdat書き出し
			DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE());
			// 写真データをdat化
			DataImageToXml(strSendFilePath + mDataSystem.getIMAGEDATFILE(), pDataInfo, pDataImage);
			FileAccess.copyFile(
					pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getDATA_FILE()+FILE_EXTENSION_SEND,
					strSendFilePath + pDataImage.getDATA_FILE()+FILE_EXTENSION_SEND);
			FileAccess.copyFile(
					pDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator + pDataImage.getHASHCODE(),
					strSendFilePath + pDataImage.getHASHCODE());		// hashデータ
			// zip化
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
			// zip化ファイルフォルダは削除（ZIPの作成で、不要ファイルも含まれるので一旦削除）
			FileAccess.deleteFile(new File(strSendFilePath));
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			// hash値計算
			String hashValue = ComputeHash.ComputeFileHashMD5(mLastFileName);
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			paraMapImage.put("mode", "uimage");
			paraMapImage.put("hash", hashValue);
			paraMapImage.put("dkey", pDataInfo.getSHARE_KEY());
			// 撮ったままデータを送信します。
			String strSendPath = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			String res = mInternetAccess.uploadFile(strSendPath, paraMapImage, true);
			int iRet = 0;
			if(!"0".equals(res))
			{
				iRet = 1;
			}
			//作ったフォルダを削除
			if( file.exists() )
				FileAccess.deleteFile(file);
			return iRet;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 掛け図データ情報を暗号化ファイルに保存
	 * @param pDataInfo 保存対象DataInfoインスタンス
	 * @param pStrDataFile 保存ファイルのフルパス
	 * @return 処理結果（1:成功　-1:失敗）
	 */
	public int DataInfoToXml(DataInfo pDataInfo, String pStrDataFile) {
		// 変数の初期化
		int rtnResult = -1;
		// Writes the info as XML to a plaintext file first, then encrypts it into pStrDataFile
		// with the folder's share key.
		OutputStreamWriter osw = null;
		String strOrgWriteXmlFile = "";

		try {
			// 暗号化前ファイルを作成
			strOrgWriteXmlFile = pStrDataFile + FILE_EXTENSION_ORIG;
			// The plaintext goes to the target path plus ".org"; false truncates any file left
			// from an earlier run.
			FileOutputStream fos = new FileOutputStream(strOrgWriteXmlFile,
					false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			// The info XML is wrapped in a GWEBDATA root element; the other data writers use the
			// same wrapper.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// 掛け図データ情報をXML形式に出力
			osw.write(pDataInfo.toXmlString());
			osw.write("</GWEBDATA>\n");

			osw.flush();
			osw.close();
			// The writer is closed before encryption so the whole plaintext is on disk when
			// EncryptFile reads it.
			osw = null;
			
			// システム情報の検証キーをセットします。
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			// Xmlファイルを削除
			File file = new File(pStrDataFile);
			// Any old encrypted file at the target is removed before a new one is written.
			if (file.exists() == true) {
				file.delete();
			}
			// 暗号化して実ファイルを作成
			mCrypt.EncryptFile(strOrgWriteXmlFile, pStrDataFile);
			// Reached only after EncryptFile returned; any exception before this leaves -1.
			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
			rtnResult = -1;
		} finally {
			// The plaintext .org file is always deleted, on success or failure, so only the
			// encrypted file is zipped; a failed delete is ignored.
			File file = new File(strOrgWriteXmlFile);
			if (!file.delete()){
				
			}
		}

		return rtnResult;

	}
	/**
	 * 写真データを暗号化ファイルに保存
	 * @param pStrFile 保存対象ファイル名
	 * @param pDataInfo 送信対象データクラス
	 * @param pDataImage 保存対象DataImageインスタンス
	 * @return 処理結果（1:成功　-1:失敗）
	 */
	public int DataImageToXml(String pStrFile, DataInfo pDataInfo, DataImage pDataImage) {
		// Same write, encrypt and delete steps as DataInfoToXml, but writes the image record's XML
		// and takes the key from pDataInfo.
		int rtnResult = -1;

		OutputStreamWriter osw = null;
		
		String strOrgWriteXmlFile = "";
		
		try {
			// 暗号化前ファイルを作成
			strOrgWriteXmlFile = pStrFile + FILE_EXTENSION_ORIG;
			FileOutputStream fos = new FileOutputStream(strOrgWriteXmlFile,
					false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// 写真情報をXML形式に出力
			osw.write(pDataImage.toXmlString());
			osw.write("</GWEBDATA>\n");
			osw.flush();
			osw.close();
			osw = null;

			// システム情報の検証キーをセットします。
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			// Xmlファイルを削除
			File file = new File(pStrFile);
			if (file.exists()) {
				file.delete();
			}
			// 暗号化して実ファイルを作成
			mCrypt.EncryptFile(strOrgWriteXmlFile, pStrFile);
			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
			rtnResult = -1;
		} finally {

			// The guard skips deletion when no plaintext path was set.
			if (!strOrgWriteXmlFile.equals("")) {
				File file = new File(strOrgWriteXmlFile);
				if (!file.delete()){
					
				}
			}
		}

		return rtnResult;

	}
	//********************************************************************************
	// チェックリスト関連
	/**
	 * チェックリスト送信処理
	 * @param pDataInfo 送信対象データクラス
	 * @return 送信件数（1件）
	 */
	private int sendObserveData(DataInfo pDataInfo)
	{
		// Stays 0 unless the server accepts the checklist without the partial-error code 9.
		int iSendCnt = 0;
		try {
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendObserveData","チェックリスト送信処理 開始",null,"0",pDataInfo,
					mDataSystem);
			// The checklist record for this folder supplies its status and data file name.
			DataObserve dataObserve = mDataEdit.getObserveData(mDataSystem, pDataInfo, pDataInfo.getDATA_PATH());
			
			
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendObserveData","送信対象チェックリスト:"+dataObserve.getDATA_FILE(),null,"0",pDataInfo,
					mDataSystem);
			
			// Only status 1 or 2 is sent; on success they become 11 and 12, which
			// threadDataSendMain treats as sent.
			if (dataObserve.getSTATUS()==1 || dataObserve.getSTATUS()==2){
				// エラーチェックデータを削除します。
				CheckListErrorFileAccess.deleteErrorFile(pDataInfo.getDATA_PATH());
				// 送信用ワークパスの存在をチェックして、なければ作成してやる
				File file = new File(mDataSystem.getSendWorkPath());
				// The work root is created here as well, since the checklist can be sent when no
				// photo step created it.
				if(!file.exists())
				{
					 file.mkdir();
				}
				// 送信データzip化作業用のフォルダを作成
				UUID uniqueid = UUID.randomUUID();
				file = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
				if(!file.exists())
				{
					 file.mkdir();
				}
				// 送信データzip化作業用のフォルダ配下のフォルダ名を作成
				String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
				// 掛け図情報をdat書き出し
				
				DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE());
				// データをdat化
				
				ObserveDataToXml(strSendFilePath + mDataSystem.getOBSERVEDATFILE(), pDataInfo, dataObserve);
				// The checklist data file is copied unencrypted from the observe folder, next to
				// the encrypted info and observe files.
				FileAccess.copyFile(
						pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + dataObserve.getDATA_FILE(),		// チェックリストデータ
						strSendFilePath + dataObserve.getDATA_FILE());		// チェックリストデータ	
				
				File fileSign = new File(pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH());
				File[] children = fileSign.listFiles();
				for (int i=0; i<children.length; i++) {
					// Every .jpeg in the observe folder is included except names ending
					// "_original.jpeg", e.g. "sign1.jpeg" is sent and "sign1_original.jpeg" is
					// not.
					if (children[i].getName().endsWith(".jpeg") && !children[i].getName().endsWith("_original.jpeg")) {
						FileAccess.copyFile(
								pDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + children[i].getName(),		// 電子署名図形データ 
								strSendFilePath + children[i].getName());		// 電子署名図形データ 
					}
				}
				
				// zip化
				ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
				// zip化ファイルフォルダは削除（ZIPの作成で、不要ファイルも含まれるので一旦削除）
				
				FileAccess.deleteFile(new File(strSendFilePath));
				// This zip is not deleted in this method; SendData's finally removes it, since no
				// later step in SendData changes mLastFileName.
				mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
				// hash値計算
				
				String hashValue = ComputeHash.ComputeFileHashMD5(mLastFileName);
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("mode", "udobserve");
				paraMap.put("hash", hashValue);
				paraMap.put("dkey", pDataInfo.getSHARE_KEY());
				// エラーチェックデータを削除します。
				CheckListErrorFileAccess.deleteErrorFile(pDataInfo.getDATA_PATH());
				// 送信実行します。
				
				String strDownloadFileName = "CheckError.zip";

				// Uploads the zip and may receive a reply file saved as CheckError.zip; the
				// returned path points to it, or is "0" or null when nothing came back.
				String strDownloadPath = mInternetAccess.uploadDownloadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip",
												strDownloadFileName,
												paraMap,
												true);

	            // A code above 0 means the checklist was accepted, and 9 means accepted with
	            // errors reported in the reply file.
	            int downResultCd = mInternetAccess.getDownResultCode();
	            
				
				
	            if (file.exists()){
	            	FileAccess.deleteFile(new File(strSendFilePath));
	            }
				// On acceptance, status 2 becomes 12 and any other sent status becomes 11, and the
				// info status is set to 2 before both are saved.
				if (downResultCd > 0)
				{
					// ステータスを更新します。
					if (dataObserve.getSTATUS()==2){
						dataObserve.setSTATUS(12);
					}
					else{
						dataObserve.setSTATUS(11);
					}
					
					pDataInfo.setSTATUS_INFO(2);
					mDataEdit.updateObserveData(mDataSystem, pDataInfo, dataObserve, true);
					iSendCnt ++;
					// With code 9 the status is still saved as sent, but the count stays 0, so
					// this folder alone does not make the run succeed.
					if(downResultCd == 9)
					{
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								"sendObserveData","チェックリスト送信処理 成功 一部エラー有り",null,"0",pDataInfo,
								mDataSystem);
					
					
						if ((strDownloadPath != null) && (!strDownloadPath.equals("0")))
						{
							// The error file is unpacked into the data folder for the app to show.
							ZipUtil.UnZipFolder(strDownloadPath, pDataInfo.getDATA_PATH());
						}
						// 一部エラー有りの場合は送信件数に含めない
						return 0;
					}
					else
					{
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								"sendObserveData","チェックリスト送信処理 成功",null,"0",pDataInfo,
								mDataSystem);
					}
				}
				else
				{
					// On failure the status stays 1 or 2, so a later run sends the checklist
					// again.
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							"sendObserveData","チェックリスト送信処理 失敗",null,"0",pDataInfo,
							mDataSystem);
				}
			}
			else
			{
			    // 本来は送信実行されるステータスではない場合は異常ログ
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendObserveData","送信処理なし",null,"0",pDataInfo,
						mDataSystem);
			}
		
		} catch (Exception e) {
			// Any exception is logged at level "1"; the count is returned as it stands.
			e.printStackTrace();
			// エラーメッセージを設定
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendObserveData","チェックリスト送信処理 エラー:",null,"1",pDataInfo,
					mDataSystem);
		}
		return iSendCnt;
		
	}
	
	/**
	 * チェックリストデータを暗号化ファイルに保存
	 * @param pStrFile 保存対象ファイル名
	 * @param pDataInfo 送信対象データクラス
	 * @param pDataObserve 保存対象DataObserveインスタンス
	 * @return 処理結果（1:成功　-1:失敗）
	 */
	public int ObserveDataToXml(String pStrFile, DataInfo pDataInfo, DataObserve pDataObserve) {
		// Same write, encrypt and delete steps as DataInfoToXml, applied to the checklist record.
		int rtnResult = -1;

		OutputStreamWriter osw = null;
		String strOrgWriteXmlFile = "";
		try {
			strOrgWriteXmlFile = pStrFile + FILE_EXTENSION_ORIG;
			FileOutputStream fos = new FileOutputStream(strOrgWriteXmlFile,
					false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			osw.write(pDataObserve.toXmlString());
			osw.write("</GWEBDATA>\n");
			osw.flush();
			osw.close();
			osw = null;

			// システム情報の検証キーをセットします。
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			// Xmlファイルを削除
			File file = new File(pStrFile);
			if (file.exists()) {
				file.delete();
			}
			// 暗号化して実ファイルを作成
			mCrypt.EncryptFile(strOrgWriteXmlFile, pStrFile);
			rtnResult = 1;

		} catch (Exception e) {
			e.printStackTrace();
			rtnResult = -1;
		} finally {

			if (!strOrgWriteXmlFile.equals("")) {
				File file = new File(strOrgWriteXmlFile);
				if (!file.delete()){
					
				}
			}
		}

		return rtnResult;

	}
	
	//********************************************************************************
	// その他の送信処理
	
	/**
	 * 黒板XMLのテキスト項目を置換して書き出す
	 * @param pSrcFile 読み込み元XMLファイル
	 * @param pDestFile 書き出し先XMLファイル
	 * @param pDataImage 対象写真データクラス
	 */
	private void overlaidItemBB( String pSrcFile, String pDestFile, DataImage pDataImage )
	{
		// Reads the blackboard XML, expands the text of its "その他" items and, for version "2", its
		// "写真名称" items too, then writes the whole structure to pDestFile.
		DataBlackBoardXml xmlData;
		DataBlackBoardOutputText lOneOutputText;//テキスト箇所のデータクラス
		LinkedList<Object> xmlOutputText;//上記lOneOutputTextのリスト

		//指定xmlからテキスト箇所のデータを読み込み
		xmlData = readXmlData( pSrcFile );
		
		// The version comes from the first BlackBoardVersion entry; a file without one throws here
		// and the photo upload fails.
		DataBlackBoardVersion bbVersion =  (DataBlackBoardVersion)xmlData.getBlackBoardVersion().get(0);
		String BBVersion = bbVersion.getVersion();

		xmlOutputText = xmlData.getBlackBoardOutputText();

		//写真名称、その他をデータに従って置き換え
		for( int i = 0; i < xmlOutputText.size() ; i++ )
		{
			lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);

			// "その他" is expanded for every version, while "写真名称" is expanded only for version "2".
			if( lOneOutputText.getInputTitle().equals( "その他" ) )
			{
				//その他項目を置換
				lOneOutputText.setDataValue( readCommentBB( lOneOutputText ) );
				xmlOutputText.set( i, lOneOutputText );
			}
			else if( BBVersion.equals("2") )
			{
				//Ver2の場合写真名称も置換
				if( lOneOutputText.getInputTitle().equals( "写真名称" ) )
				{
					lOneOutputText.setDataValue( readCommentBB( lOneOutputText ) );
					xmlOutputText.set( i, lOneOutputText );
				}
			}
		}

		//読み込んだxmlデータそのものを変更。
		xmlData.setBlackBoardOutputText( xmlOutputText );

		//xmlデータの出力
		writeOutXml( xmlData, pDestFile );
	}
	
	/**
	 * Works on a clone so the expanded comment goes only into the uploaded XML, while the stored
	 * record that updateImageData later saves keeps its own comment.
	 */
	private DataImage overlaidItemInfo(DataImage pDataImage){
		String rtnCommnet = "";
		DataImage dataImageC= (DataImage)pDataImage.clone();

		rtnCommnet = readCommentInfo(dataImageC);
		dataImageC.setCOMMENT(rtnCommnet);
		
		return dataImageC;
	}

	/**
	 * 黒板コメントを取得する。
	 * データ仕様による需要があるので置き換えを行う。
	 *
	 *	# #＋フラグ  # # は独自記号
	 * ０１　この位置は入力された内容
	 * ０２　この位置は数値入力項目
	 * ９９　この位置は改行
	 * 他は＃転換
	 *
	**/
	private String readCommentBB( DataBlackBoardOutputText pOutText )
	{
		// Counts ##01 and ##02 tokens so each one takes the next input item in order: the first
		// uses index 0, the second index 1.
		int iCnt = 0;	//独自文字置換用カウンタ
		boolean inputFlg = false;		//読み込むフラグ

		StringBuilder sb1= new StringBuilder();		//通常使用する文字用。一文字ずつ取得し基本表示は文字デモ位置
		StringBuilder sb2 = new StringBuilder();		//独自文字を読むための配列。

		String[] spStr;

		sb1.setLength(0);
		sb2.setLength(0);

		// split("") gives one-character strings; an empty data value gives an empty result.
		spStr = pOutText.getDataValue().split("",0);

		for( String str : spStr )
		{
			// A '#' opens a four-character token, and the next three characters are collected into
			// it whatever they are. A token still short of four characters when the string ends is
			// copied as it is after the loop.
			if( str.equals("#") || inputFlg )
			{
				sb2.append( str );

				if( sb2.length() >= 4 )
				{
					//独自文字読み込み完了時の処理
					inputFlg = false;

					// ##01 and ##02 are treated alike: both take the next input item. For
					// "A##01B##99C" with first item "x", the result is "AxB\nC".
					if( sb2.toString().equals("##01")  || sb2.toString().equals("##02") )
					{
						//独自文字01　入力項目
						String strItem = PictureDispActivity.getInputItem( pOutText, iCnt );

						// An empty input item shows as four underscores, so the blank stays
						// visible on the board.
						if( strItem.equals("") )
							sb1.append("____");
						else
							sb1.append(strItem);

						iCnt++;
					}
					else if( sb2.toString().equals("##99") )
					{
						//独自文字99 改行
						sb1.append("\n");
					}
					else
					{
						//上記以外 文字そのまま
						sb1.append( sb2.toString() );
					}

					// Cleared after each full token so the next '#' starts a new one.
					sb2.setLength(0);
				}
				else
				{
					inputFlg = true;
				}

				continue;
			}
			else
			{
				//通常文字読み込み時の処理
				sb1.append( str );
			}
		}
		// 末尾に残った文字を追加
		sb1.append( sb2.toString() );

		return sb1.toString();
	}



	/**

	 * 写真コメントを取得する。
	 * データ仕様による需要があるので置き換えを行う。
	 *
	 *	# #＋フラグ  # # は独自記号
	 * ０１　この位置は入力された内容
	 * ０２　この位置は数値入力項目
	 * ９９　この位置は改行
	 * 他は＃転換
	 *
	**/
	private String readCommentInfo( DataImage pDataImage )
	{
		// For "Wall ##01" with first input "3m" and COMMENT "ok", the result is "Wall 3m\nok";
		// with COMMENT empty it is "Wall 3m\n".
		int iCnt = 0;	//独自文字置換用カウンタ
		boolean inputFlg = false;		//読み込むフラグ

		StringBuilder sb1= new StringBuilder();		//通常使用する文字用。一文字ずつ取得し基本表示は文字デモ位置
		StringBuilder sb2 = new StringBuilder();		//独自文字を読むための配列。

		String[] spStr;


		//sbにセット　sb2 使い回し　初期化
		sb1.setLength(0);
		sb2.setLength(0);

		//写真コメント欄 （Infoから取得）の内容で変換
		//まずは独自文字による置換をすべて行う
		//文字内に独自文字が含まれていない場合はInfoの入力文字列は使わない。Imageのコメントを使う
		if( pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02") )
		{
			// Expansion runs only when INFO_COMMENT contains ##01 or ##02; a string holding only
			// ##99 takes the else branch unchanged.
			spStr = pDataImage.getINFO_COMMENT().split("",0);

			//per-char read loop
			for( String str : spStr )
			{
				if( str.equals("#")  || inputFlg )
				{
					//独自文字関係のチェック＆読み込み
					sb2.append( str );

					if( sb2.length() >= 4 )
					{
						//独自文字読み込み完了決定時の処理
						inputFlg = false;

						if( sb2.toString().equals("##01") || sb2.toString().equals("##02"))
						{
							//独自文字01,02　入力項目
							String strItem = PictureDispActivity.getInputItem( pDataImage, iCnt );

							if( strItem.equals("") )
								sb1.append("____");
							else
								sb1.append(strItem);

							iCnt++;
						}
						else if( sb2.toString().equals("##99") )
						{
							//独自文字99 改行
							sb1.append("\n");
						}
						else
						{
							//上記以外 文字そのまま
							sb1.append( sb2.toString() );
						}

						sb2.setLength(0);
					}
					else
					{
						inputFlg = true;
					}

					//独自文字の場合の分岐はここまで。続行
					continue;
				}


				sb1.append( str );

			}//forぶんend
			// 末尾に残った文字を追加
			sb1.append( sb2.toString() );

			// The newline is always added after expansion, even when no image comment follows.
			sb1.append("\n");
			if(  pDataImage.getCOMMENT().equals("") == false )
				sb1.append(  pDataImage.getCOMMENT() );

		}
		else
		{
			//既定文字列がない場合。
			//Image自身のコメントがあればそれをそのまま使う　なければInfo自身を使う
			if( pDataImage.getCOMMENT().equals("") )
				sb1.append( pDataImage.getINFO_COMMENT() );
			else
				sb1.append( pDataImage.getCOMMENT() );

		}

		return sb1.toString();
	}

	/**
	 * XMLデータを読み込み
	 * @param pXmlFilePath XMLファイルパス
	 * @return 読み込み成功時黒板XMLデータクラス（失敗時null）
	 */
	private DataBlackBoardXml readXmlData(String pXmlFilePath) {
		// Any parse error is swallowed and null is returned, so callers must handle a missing
		// result.
		DataBlackBoardXml xml = null;
		try {
			SaxFeedParser sfp = new SaxFeedParser(pXmlFilePath);
			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			// 読み込み対象クラス指定
			elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
			// Element names are registered in lower case, and only these two element types are
			// collected into the result lists.
			elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);

			HashMap<String, LinkedList<Object>> rtn = sfp.parse(elementsToRead);

			// 処理結果から各リスト取得
			xml = new DataBlackBoardXml(rtn);
		} catch (Exception e) {
			// 何もしない
		}
		// データ返却
		return xml;
	}

	/**
	 * ＸＭＬ書き出し
	 * @return 処理結果（1:成功　-1:失敗）
	 */
	private int writeOutXml(DataBlackBoardXml pXmlData, String pXmlFilePath) {
		// Writes all version entries, then all output text entries, inside a BlackBoardSetting
		// root, unencrypted; overlaidItemBB ignores the return value.
		int rtnResult = -1;

		OutputStreamWriter osw = null;

		try {
			FileOutputStream fos = new FileOutputStream(pXmlFilePath,
					false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n<BlackBoardSetting>\n");


			for (int i = 0; i < pXmlData.getBlackBoardVersion().size(); i++) {
				osw.write(((DataBlackBoardVersion) pXmlData.getBlackBoardVersion().get(i)).toXmlString());		
			}

			for (int i = 0; i < pXmlData.getBlackBoardOutputText().size(); i++) {
				osw.write(((DataBlackBoardOutputText) pXmlData.getBlackBoardOutputText().get(i)).toXmlString());
			}

			osw.write("</BlackBoardSetting>\n");

			osw.flush();
			osw.close();
			osw = null;

			rtnResult = 1;

		} catch (Exception e) {
			// On an error the file may be left partly written at pXmlFilePath.
			e.printStackTrace();
			rtnResult = -1;
		}

		return rtnResult;
	}

	//********************************************************************************

	/**
	 * ログファイル送信処理
	 * @param pDataInfo 送信対象データクラス
	 * @return 処理結果（0:成功　1:失敗　-1:エラー）
	 */
	private int sendLogFile( DataInfo pDataInfo )
	{
		// Returns 0 on success, 1 when the server answers anything but "0", and -1 on an
		// exception; SendData ignores the value.
		try
		{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendLogFile","送信対象ログファイル:"+pDataInfo.getLOGFILE_NAME(),null,"0",pDataInfo,
					mDataSystem);

			// 送信データzip化作業用のフォルダを作成
			File folder = new File(mDataSystem.getSendWorkPath());
			// The work root is created if needed, since the earlier steps may not have run for
			// this folder.
			if( folder.exists()==false )
			{
				//存在しなければ作成
				folder.mkdir();
			}

			UUID uniqueid = UUID.randomUUID();
			folder = new File(mDataSystem.getSendWorkPath() + uniqueid);
			if(folder.exists()==false)
				folder.mkdir();

			// 送信データzip化作業用のフォルダ配下のフォルダ名を作成
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			// 掛け図情報をdat書き出し
			DataInfoToXml(pDataInfo, strSendFilePath + mDataSystem.getINFODATFILE());

			// The log file is copied unencrypted next to the encrypted info file.
			FileAccess.copyFile(
				pDataInfo.getDATA_PATH() + "/" + pDataInfo.getLOGFILE_NAME(),
				mDataSystem.getSendWorkPath() + uniqueid + "/" + pDataInfo.getLOGFILE_NAME() );

			String logSendFile = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			// zip化
			ZipUtil.ZipFolder(
						folder.getAbsolutePath() + File.separator,
						logSendFile,
						false );

			// hash値計算
			String hashValue = ComputeHash.ComputeFileHashMD5( logSendFile );

			HashMap<String, String> paraMap = new HashMap<String, String>();
			// Uses mode "ulogfile" with the same hash and dkey parameters as the other uploads.
			paraMap.put("mode", "ulogfile");
			paraMap.put("hash", hashValue);
			paraMap.put("dkey", pDataInfo.getSHARE_KEY());

			String res = mInternetAccess.uploadFile(logSendFile, paraMap, true);
			int iRet = 0;
			if(!"0".equals(res))
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendLogFile","ログファイル送信処理 失敗",null,"0",pDataInfo,
						mDataSystem);
				iRet = 1;
			}
			else
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						"sendLogFile","ログファイル送信処理 成功",null,"0",pDataInfo,
						mDataSystem);
			}

			//zipファイルを削除
			File logZip = new File( logSendFile );
			// Unlike the other helpers, this one deletes its own zip and folder and never sets
			// mLastFileName.
			if( logZip.exists() )
				FileAccess.deleteFile( logZip );
			//作業フォルダを削除
			if( folder.exists() )
				FileAccess.deleteFile( folder );

			return iRet;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			// エラーメッセージを設定
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"sendLogFile","ログファイル送信処理 エラー:" + e.getMessage(),null,"1",pDataInfo,
					mDataSystem);

			return -1;
		}
	}
}
