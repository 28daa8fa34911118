/*
 * Uploads a project's data to a server while a progress dialog is shown, doing the network work on
 * a background thread. initialize_end builds the cancel listener, the InternetAccess and the
 * dialog, then starts sendMain, which sends changed photos, then the checklist, then error data,
 * then the log file, adding failures and successes to shared counters. Each upload stages files in
 * a UUID-named folder under the send work path, encrypts the generated XML with the project share
 * key, zips the folder and posts the zip with its MD5 hash. The worker reaches the UI only through
 * progressbarHandler messages and the volatile cancel flags. activityClose returns to InfoActivity
 * with a result code that depends on whether anything was sent.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.apps.activity.PictureDispActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.ExternalStorage;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 *
 * <pre>
 * データ送信
 * </pre>
 *
 */
public class DataSend extends GWebBaseActivity
{
	/**
	 * 全写真送信フラグ intent引数
	 */
	static public final String DELI_KEY_ALLFLG  			= "ALLFLG";
	/**
	 * Extension of the stored photo files; they are copied into each photo package unchanged.
	 */
	protected static final String FILE_EXTENSION_SEND	 	= ".crp";
	/**
	 * Suffix for the plaintext XML written before encryption and deleted afterwards, and also for
	 * the photo original copied when a blackboard or GPS overlay flag is "1".
	 */
	protected static final String FILE_EXTENSION_ORIG	 	= ".org";

	/**
	 * Reads and updates the stored photo and checklist records; created in initialize_begin.
	 */
	private DataEdit					mDataEdit;
	private ProgressDialog				mProgressDlg;					//プログレスダイアログ
	/**
	 * When true, every photo with a data file and the checklist are sent whatever their status;
	 * read from the delivery data in initialize_end.
	 */
	private boolean						mAllFlg;						/* 全写真送信フラグ */
	/**
	 * Message of the latest caught exception; "" means no failure. The finish handler shows the
	 * failure alert only when this is non-empty and mSendCnt is 0.
	 */
	private String						mStrResultErrorMsg;				/* 送信結果エラーメッセージ */
	/**
	 * Sum of the failed photo and checklist uploads returned by the send methods; zero selects the
	 * full-success message.
	 */
	private int							mErrorCnt = 0;					/* エラー件数 */
	/**
	 * Set to 1 when the checklist upload succeeds with server code 9 and returns an error file;
	 * this swaps the success message for the checklist-error message.
	 */
	private int							mErrorObserveCnt = 0;			/* エラー件数(チェックリスト)*/
	/**
	 * Count of uploads the server accepted; a non-zero value makes activityClose pass the updated
	 * project info back with result code 4.
	 */
	private int							mSendCnt = 0;					/* 送信件数 */
	/**
	 * Written on the UI thread by the cancel dialog and read by the worker between items, hence
	 * volatile; once it is true, no further photo or checklist is started.
	 */
	private volatile boolean			mCancel = false;
	/**
	 * True while the cancel confirmation is open; the worker polls it every 100 ms, so no new item
	 * starts until the user answers.
	 */
	private volatile boolean			mCancelAlert = false;
	/**
	 * One listener is shared by every cancelable dialog, so a rebuilt dialog still asks for
	 * confirmation on cancel.
	 */
	private DialogInterface.OnCancelListener mCancelListener;			//プログレスダイアログ キャンセルリスナー
	/**
	 * Text currently shown in the progress dialog; set by changeAlertMessage and reused when the
	 * NO answer rebuilds the dialog.
	 */
	private String 						mStrMsg;
	/**
	 * Fetched once in initialize_begin; the worker reads them for paths, the share key and the
	 * statuses.
	 */
	private DataSystem 					mDataSystem = null;			//システム固定データ
	private DataInfo 					mDataInfo = null;				//案件情報データ
	/**
	 * Created in initialize_end and used for every upload; onDestroy removes its work folder.
	 */
	private InternetAccess				mInternetAccess = null;
	/**
	 * Encrypts the generated XML files. It stays null if construction fails in initialize_begin,
	 * and every XML writer then ends in its catch and returns -1.
	 */
	private ComCrypt					mCrypt;
	private String		 			   mLastFileName;

	/*
	 * <pre>
	 * oncreate
	 * </pre>
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//Content View設定
		setContentView(R.layout.datasend);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Removes the InternetAccess work folder on teardown; the reference is cleared only when a
		// folder path was present.
		if(mInternetAccess != null)
		{
			if(mInternetAccess.getWorkFolder() != null && !mInternetAccess.getWorkFolder().equals(""))
			{
				FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder()));
				mInternetAccess = null;
			}
		}
	}

	
	/** {@inheritDoc} */
	@Override
	protected void initialize_begin() 
	{
		//データベースアクセスの初期化
		mDataEdit = new DataEdit();
		
		//全写真送信フラグ
		mAllFlg = false;
		
		//各データの取得
		mDataSystem = getDataSystem();
		mDataInfo			= getDataInfo();
		//各フラグ、カウンターの初期化
		mErrorCnt = 0;
		mErrorObserveCnt = 0;
		mSendCnt = 0;
		mCancel = false;
		//自動送信不可にする
		mIsAutoSendAvailable = false;
		
		String message = "データ送信画面 表示";
		
		// Log calls take the class name, the method, a message, an optional detail and a level;
		// "0" is used for normal steps and "1" inside catch blocks.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"initialize_begin", message, null, "0",mDataInfo,mDataSystem);
		
		try 
		{
			mCrypt = new ComCrypt("GWEB");
		} 
		catch (Exception e) 
		{
			message = "データ送信画面 暗号化キー セットエラー:" + e.getMessage();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"initialize_begin", message, null, "1",mDataInfo,mDataSystem);
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void initialize_end()
	{
		// 送信引数の引き継ぎ
		mAllFlg = (Boolean) getDeliveryData(DataSend.class, DELI_KEY_ALLFLG);
		//エラーメッセージ
		mStrResultErrorMsg = "";

		// Both texts are final so the listener's anonymous classes can capture them when they
		// rebuild the dialog.
		final String title = getString(R.string.info_message_send_message1);
		final String message = getString(R.string.info_message_send_message2);
		//キャンセルリスナーの実装
		mCancelListener = 
			new DialogInterface.OnCancelListener() 
		        {
					/* (非 Javadoc)
					 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
					 */
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						String message;
						// The confirmation is offered only while no cancel has been accepted yet.
						if(!mCancel)
						{
							message = "データ送信画面 キャンセルダイアログ表示";
							LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"onCancel", message, null, "0",mDataInfo,mDataSystem);
							MessageDialog.showConfirmYesDialog(
									DataSend.this,
									getText(R.string.common_alert_title_question),
									getText(R.string.info_message_send_stop_confirm),
		                       new DialogInterface.OnClickListener() 
		                       {
		                           public void onClick(DialogInterface dialog, int id) 
			                       {
		                        	   String message;
		                        	   message = "データ送信画面 キャンセルダイアログ YESボタン押下";
		                        	   LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"onCancel", message, null, "0",mDataInfo,mDataSystem);
		                        	   // YES: the worker sees mCancel at its next check and stops;
		                        	   // clearing mCancelAlert releases it from its wait loop.
		                        	   mCancel=true;
		                        	   mCancelAlert = false;
		                        	   // The cancelable dialog is replaced by a non-cancelable one
		                        	   // that shows the stop message, so another back press cannot
		                        	   // reopen the confirmation while the worker winds down.
		                        	   mProgressDlg.dismiss();

		                        	   //プログレスダイアログの初期化
		       						   mProgressDlg = 
		       							ProgressDialog.show(DataSend.this,
		       								            title,
		       								            getString(R.string.info_message_send_stop_message),
		       								            false,
		       								            false,
		       								            mCancelListener);

		                           }
		                       },
		                       new DialogInterface.OnClickListener() 
		                       {
		                           public void onClick(DialogInterface dialog, int whichButton) 
		                           {
		                        	   String message;
		                        	   message = "データ送信画面 キャンセルダイアログ NOボタン押下";
		                        	   LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"onCancel", message, null, "0",mDataInfo,mDataSystem);
		            				   // NO: sending goes on, and the worker resumes as soon as
		            				   // mCancelAlert is false.
		            				   mCancel=false;
		            				   mCancelAlert = false;
		            				   // Rebuilds the cancelable dialog with the last progress
		            				   // text from mStrMsg and the same listener, so a later
		            				   // cancel asks again.
		            				   mProgressDlg.dismiss();

		            				   //プログレスダイアログの初期化
		            				   mProgressDlg = 
		            					ProgressDialog.show(DataSend.this,
		            								            title,
		            								            mStrMsg,
		            								            false,
		            								            true,
		            								            mCancelListener);

		                           }
		                       });
							// Set after the confirmation is shown; from here the worker's polling
							// loops hold before the next item.
							mCancelAlert = true;
						}
					}
		        };
        //インターネットアクセス制御クラスの初期化
        mInternetAccess = new InternetAccess(mDataSystem, true);

		//プログレスダイアログの初期化
		mProgressDlg = 
			ProgressDialog.show(this,
					            title,
					            message,
					            false,
					            true,
					            mCancelListener);
		//送信処理を別スレッドで実行
		Thread threadMain = new Thread(sendMain);
		// sendMain runs on this worker thread, leaving the UI thread free to show dialogs and
		// apply progress messages.
		threadMain.start();
	}

	/** {@inheritDoc} */
	@Override
	protected void dispDataRefresh() 
	{
	}

	/** {@inheritDoc} */
	@Override
	protected void onPreviosKeyPush() 
	{
		// The back key leaves at once through the same exit the result dialogs use.
		activityClose();
	}
	
	/**
	 * <pre>
	 * 送信処理本線
	 * </pre>
	 */
	private Runnable sendMain = 
		new Runnable() 
		{
			// Runs on the worker thread in this order: photos, the checklist if the project's
			// checklist status is non-zero, error data, then the log file. A cancel skips the
			// photo and checklist steps, but error data and the log file are still considered. Any
			// exception stops the remaining steps and records its message, and the finally always
			// closes the dialog.
			public void run() 
			{
				int errorCntSub;
				String message = "データ送信処理 開始";
				
			    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendMain", message, null, "0",mDataInfo,mDataSystem);
				
				try 
				{
					//写真送信処理
					if(!mCancel)
					{
						// Returns the number of failed photo uploads; successes are counted inside
						// through mSendCnt.
						errorCntSub = sendImageDataAll();
						// Both counters only grow during a run; initialize_begin is the only place
						// that zeroes them.
						mErrorCnt += errorCntSub;
					}
					//チェックリスト送信処理
					if(!mCancel)
					{
						message = "送信対象チェックリスト:";
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendMain", message, mDataInfo.getCheckListLog(), "0",mDataInfo,mDataSystem);
						if(mDataInfo.getSTATUS_CHECKLIST() != 0)
						{
							errorCntSub = sendObserveData();
							mErrorCnt += errorCntSub;
						}
						else
						{
							message = "チェックリスト 送信処理なし";
							LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendMain", message, null, "0",mDataInfo,mDataSystem);
						}
					}
				    // エラー送信処理
				    sendErrorData(mInternetAccess);

				    // The log file goes only when the image data file exists under the data path
				    // or the picture count is non-zero, and then only if a log name is set and
				    // that file exists.
				    if (new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE()).exists() == true || mDataInfo.getSTATUS_PICTURE_CNT()!= 0) //写真データがあるときだけログファイルを送る
					{
					    if(mDataInfo.getLOGFILE_NAME() == null || mDataInfo.getLOGFILE_NAME().equals("") == true)
					    {
					    	message = "ログファイル名がnullもしくは空です";
					    	LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendMain", message, null, "0",mDataInfo,mDataSystem);
					    }
					    else
					    {
						    if (new File(mDataInfo.getDATA_PATH() + File.separator + mDataInfo.getLOGFILE_NAME()).exists() == true )
						    {
						    	sendLogFile();
						    }
					    }
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					message = "データ送信処理 エラー:" + e.getMessage();
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendMain", message, null, "1",mDataInfo,mDataSystem);
					// The stored message makes the finish handler show the failure alert when
					// nothing was sent.
					mStrResultErrorMsg = e.getMessage();
				}
				finally
				{
					//プログレスダイアログを閉じる。
					mProgressDlg.dismiss(); 
					// Without a cancel, the handler is asked for the result dialog with message 2;
					// after a cancel, the screen closes directly without a result dialog.
					if(!mCancel)
					{
						//処理終了メッセージの発行
						progressbarHandler.sendEmptyMessage(2);
					}
					else
					{
						//プログレスダイアログを閉じる。
						mProgressDlg.dismiss(); 
						activityClose();
					}					
				}
			}
		};

		/** プログレスダイアログとの同期 */
		Handler progressbarHandler = new Handler() 
		{ 
			@Override
			public void handleMessage(Message msg) 
			{
				// The handler is created in a field initializer, so it is bound to the looper of
				// the thread that constructs the activity, the main thread. The worker posts
				// codes: 1 applies mStrMsg to the dialog, 2 shows the outcome, and 0 only
				// dismisses.
				switch (msg.what) 
				{
					case 0: 	// 完了
						// Code 0 dismisses without the isShowing check that code 1 applies.
						if (mProgressDlg != null) 
						{
							mProgressDlg.dismiss();
						}
						break;
					case 1:		// メッセージ変更
						if (mProgressDlg != null && mProgressDlg.isShowing() == true) 
						{
							mProgressDlg.setMessage(mStrMsg);
						}
						break;
					case 2:		// 終了
					{
						// The failure alert appears only when an exception message was recorded
						// and nothing was sent. For example, one photo sent and then an exception
						// falls through to the count-based messages below.
						if(!"".equals(mStrResultErrorMsg) && mSendCnt == 0)
						{
							String strMsg = getString(R.string.info_message_send_result_failure);
							MessageDialog.showAlertDialog(DataSend.this, 
										   getText(R.string.common_alert_title_warning), 
										   strMsg, 
										   new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									activityClose();
								}
							});
						}
						else
						{
							// mErrorCnt 0 gives the success text with the project number, or the
							// checklist-error text when mErrorObserveCnt is 1; any failed upload
							// gives the partial-success text. Every dialog closes the screen from
							// its button.
							if(mErrorCnt == 0)
							{
								String strMsg;
								if(mErrorObserveCnt == 1)
								{
									strMsg = getString(R.string.info_message_send_result_observe_checkerror);
								}
								else
								{
									strMsg = 
										MessageFormat.format(getString(R.string.info_message_send_result_success),
												mDataInfo.getPROJECT_NO());
								}
								
								MessageDialog.showInformationDialog(DataSend.this, 
										   getText(R.string.common_alert_title_information), 
										   strMsg, 
										   new DialogInterface.OnClickListener()
					   				{
					   					public void onClick(DialogInterface dialog, int whichButton) 
					   					{
					   						activityClose();
					   					}
				               });
							}
							else
							{
								String strMsg = 
									MessageFormat.format(getString(R.string.info_message_send_result_success2),
											mDataInfo.getPROJECT_NO());
								MessageDialog.showAlertDialog(DataSend.this, 
										   getText(R.string.common_alert_title_information), 
										   strMsg, 
										   new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										activityClose();
									}
								});
							}
						}
						break;
					}
				}
			}
		};
		
    /**
     * Loads the photo list, makes sure the send work folder exists, then sends each photo the
     * status selects and returns how many failed. Before each item it waits while the cancel
     * confirmation is open and stops on a cancel. An exception ends the loop, records its message
     * and returns the failures counted so far.
     */
    private int sendImageDataAll()
    {
    	int						iRes;
    	int						iErrorCnt = 0;
    	DataImage				tempDataImage;
		ArrayList<DataImage>	images;

		String message = "写真データ送信処理 全送信フラグ:" + String.valueOf(mAllFlg);
    	LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageDataAll", message, null, "0",mDataInfo,mDataSystem);
    	
    	try
    	{
    		//写真データの取得
    		images = (ArrayList) mDataEdit.getImageData(mDataSystem,mDataInfo, mDataInfo.getDATA_PATH());
    	    //イメージデータ送信途中保存フォルダの作成
		    File workDir = new File(mDataSystem.getSendWorkPath());
			if(!workDir.exists())
			{
				// mkdir makes only the last path segment, so the parent of the send work path must
				// already exist.
				workDir.mkdir();
			}
			//ループして写真データを送信する。
    		Iterator<DataImage> iterator = images.iterator();
    		while(iterator.hasNext())
    		{
    			//アラートダイアログが表示されていたら処理しない。
    			while(mCancelAlert)
    			{
    				Thread.sleep(100);
    			}
    			if(mCancel)
    			{
    				break;
    			}
    			// hasNext is checked before the wait, so a cancel made during the wait still exits
    			// before the next photo is taken.
    			tempDataImage = (DataImage) iterator.next();
    			
    			message = "送信対象写真:";
    			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageDataAll", message, tempDataImage.getImageLog(), "0",mDataInfo,mDataSystem);
				//送信対象の場合
				if(tempDataImage.getSTATUS() == 1 || tempDataImage.getSTATUS() == 5 || mAllFlg)
				{
					//写真データが有る場合だけ実行
					if(!"".equals(tempDataImage.getDATA_FILE()))
					{
	    				// With the all flag, every photo with a data file goes as a full package,
	    				// status 5 included. Otherwise status 1 sends the full package and status
	    				// 5 sends only the XML through sendImageOrderData. Example: statuses 1, 5
	    				// and 2 send two items without the flag and all three with it.
	    				if(mAllFlg)
	    				{
	    					//写真データの送信
	    					iRes = sendImageData(tempDataImage);
	    					//送信終了
	    					if(iRes > 0)
	    					{
	    						iErrorCnt++;
	    					}
	    					else
	    					{
			    				//送信済みに変更する
			    				tempDataImage.setSTATUS(2);

			    				//写真情報の更新(Status)
			    				mDataEdit.updateImageData(mDataSystem,mDataInfo, images, true);
			    				// On success the status becomes 2 and the whole list is written
			    				// back, so a later run skips this photo unless the all flag is
			    				// set. The same write saves any blackboard XML name that
			    				// sendImageData filled in on this list element.
			    				mSendCnt++;
	    					}
	    				}
	    				else if(tempDataImage.getSTATUS() == 1)
	    				{
	    					//写真データの送信
	    					iRes = sendImageData(tempDataImage);
	    					//送信終了
	    					if(iRes > 0)
	    					{
	    						iErrorCnt++;
	    					}
	    					else
	    					{
			    				//送信済みに変更する
			    				tempDataImage.setSTATUS(2);

			    				//写真情報の更新(Status)
			    				mDataEdit.updateImageData(mDataSystem,mDataInfo, images, true);
			    				mSendCnt++;
	    					}
	    				}
	    				else if(tempDataImage.getSTATUS() == 5)
	    				{
	    					//更新画像データの送信
	    					iRes = sendImageOrderData(tempDataImage);
	    					//送信終了
	    					if(iRes > 0)
	    					{
	    						iErrorCnt++;
	    					}
	    					else
	    					{
			    				//送信済みに変更する
			    				tempDataImage.setSTATUS(2);

			    				//写真情報の更新(Status)
			    				mDataEdit.updateImageData(mDataSystem,mDataInfo, images, true);
			    				mSendCnt++;
	    					}
	    				}
					}
				}
				else
				{
					message = "送信処理なし";
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageDataAll", message, null, "0",mDataInfo,mDataSystem);
				}
    		}
    	}
    	catch(Exception e)
    	{
			e.printStackTrace();
			message = "写真データ送信処理 エラー:" + e.getMessage();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageDataAll", message, null, "1",mDataInfo,mDataSystem);
			// The stored message lets the result handler tell an aborted run apart from ordinary
			// upload failures.
			mStrResultErrorMsg = e.getMessage();
    	}
    	message = "写真データ送信処理 終了";
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageDataAll", message, null, "0",mDataInfo,mDataSystem);
    	return iErrorCnt;
    }
    
    /**
     * Builds and uploads one photo package and returns 0 when the server answers "0", else 1. The
     * UUID folder receives the encrypted project XML, the encrypted photo XML with its comment
     * expanded, the .crp file, the hash file, and the .org original and blackboard XML when
     * flagged. The folder is then zipped to <uuid>.zip and removed. Any exception, including a
     * failed project XML, returns 1 and records its message.
     */
    private int sendImageData(DataImage pDataImage)
    {
		int							iRes=1;

		try
		{
			String message = "写真送信処理 開始";
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageData", message, null, "0",mDataInfo,mDataSystem);
		
			// The dialog text names the photo by passing PICTURE_NM as argument 0 of the format
			// string.
			changeAlertMessage(MessageFormat.format(getString(R.string.info_message_send_message3),
					pDataImage.getPICTURE_NM()));
		   	//データ保存用ディレクトリの作成
			UUID uniqueid = UUID.randomUUID();
		    // A random UUID keeps this package's folder and zip apart from those of other items in
		    // the shared send work path.
		    File workDir = new File(mDataSystem.getSendWorkPath()+ uniqueid.toString());
			if(!workDir.exists())
			{
				workDir.mkdir();
			}
	    	// The staging path ends with a separator, so file names are appended directly.
	    	String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
	    	//案件情報ファイルの出力
	    	if(DataInfoToXml(mDataInfo,strSendFilePath + mDataSystem.getINFODATFILE()) < 0)
	    	{
	    		// DataInfoToXml has already stored the exception message; it is rethrown so the
	    		// catch below logs it and returns 1.
	    		throw new Exception(mStrResultErrorMsg);
	    	}
	    	
			//黒板XMLファイル名の取得
			if(pDataImage.getBLACKBOARD_DISP_FLG().equals("1"))
			{
				String strBlackBoardXML = pDataImage.getBLACKBOARD_XMLFILE();
				if(strBlackBoardXML.equals(""))
				{
					// With no stored blackboard XML name, the name is what removeFileExtension
					// returns for DATA_FILE plus ".bbx". It is set on pDataImage, the caller's
					// list element, so the caller's status update saves it.
					strBlackBoardXML = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE())+ ".bbx";
				}
				
				pDataImage.setBLACKBOARD_XMLFILE(strBlackBoardXML);
			}

			//コメントを展開した写真情報のコピー
			DataImage dataImageC = overlaidItemInfo(pDataImage);
			//写真情報をXMLに出力
			DataImageToXml(strSendFilePath+mDataSystem.getIMAGEDATFILE(),mDataInfo,dataImageC);

	    	//写真データ
	    	FileAccess.copyFile(mDataInfo.getDATA_PATH()+mDataSystem.getIMAGEPATH()+ File.separator +pDataImage.getDATA_FILE()+ FILE_EXTENSION_SEND,strSendFilePath +pDataImage.getDATA_FILE()+ FILE_EXTENSION_SEND);
			//HASH
			FileAccess.copyFile(mDataInfo.getDATA_PATH()+mDataSystem.getIMAGEPATH()+ File.separator + pDataImage.getHASHCODE(), strSendFilePath + pDataImage.getHASHCODE());
			//原本データ
			if(pDataImage.getBLACKBOARD_DISP_FLG().equals("1") || pDataImage.getGPS_ADD_FLG().equals("1") )
				FileAccess.copyFile(mDataInfo.getDATA_PATH()+mDataSystem.getIMAGEPATH()+ File.separator +pDataImage.getDATA_FILE()+ FILE_EXTENSION_ORIG,strSendFilePath +pDataImage.getDATA_FILE()+ FILE_EXTENSION_ORIG);
			//黒板ファイルの合成
			if(pDataImage.getBLACKBOARD_DISP_FLG().equals("1"))
				overlaidItemBB(mDataInfo.getDATA_PATH()+mDataSystem.getIMAGEPATH()+ File.separator + pDataImage.getBLACKBOARD_XMLFILE(),strSendFilePath + pDataImage.getBLACKBOARD_XMLFILE(),pDataImage);
		    // The folder's contents become <uuid>.zip beside it, and the folder is then removed,
		    // leaving only the zip for upload.
		    ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
			FileAccess.deleteFile(new File(strSendFilePath));
			//最後に書き込んだファイルを保持しておく
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

		   	//写真ファイルの送信
			//HASHCODE作成
		   	String underHashtmp = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");
			// The request carries the mode, the zip's MD5 as "hash" and the project share key as
			// "dkey"; CALS_FLG "1" selects mode uimagecals instead of uimage.
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			if(pDataImage.getCALS_FLG().equals("1"))
			{
				paraMapImage.put("mode", "uimagecals");
			}
			else
			{
				paraMapImage.put("mode", "uimage");
			}
			paraMapImage.put("hash", underHashtmp);	
			paraMapImage.put("dkey", mDataInfo.getSHARE_KEY());

			String Result = mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapImage, true);
			// Only the exact reply "0" counts as success; any other reply, null included, leaves
			// iRes at 1.
			if("0".equals(Result))
			{
				message = "写真送信処理 成功";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageData", message, null, "0",mDataInfo,mDataSystem);
				iRes = 0;
			}
			else
			{
				message = "写真送信処理 失敗";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageData", message, null, "0",mDataInfo,mDataSystem);
			}
			//作業ディレクトリの削除
			if(workDir.exists())
			{
				FileAccess.deleteFile(workDir);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String message = "写真送信処理 エラー:" + e.getMessage();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageData", message, null, "1",mDataInfo,mDataSystem);
			mStrResultErrorMsg = e.getMessage();
			iRes = 1;
		}
		return iRes;
    }

    /**
     * <pre>
     * 写真並び順データを送信する。
     * </pre>
     * @return 0:成功 1:失敗
     */
    private int sendImageOrderData(DataImage pDataImage)
    {
		// Starts as failure so every early exit returns 1. Staging and upload follow
		// sendImageData, but the package holds only the encrypted project XML and photo XML, the
		// comment is not expanded, and the mode is uimgorder.
		int							iRes=1;

		try
		{
			String message = "写真並び順送信処理 開始";
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageOrderData", message, null, "0",mDataInfo,mDataSystem);
		
			changeAlertMessage(MessageFormat.format(getString(R.string.info_message_send_message3),
					pDataImage.getPICTURE_NM()));
		   	//データ保存用ディレクトリの作成
			UUID uniqueid = UUID.randomUUID();
		    File workDir = new File(mDataSystem.getSendWorkPath()+ uniqueid.toString());
			if(!workDir.exists())
			{
				workDir.mkdir();
			}
	    	String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
	    	//案件情報ファイルの出力
	    	if(DataInfoToXml(mDataInfo,strSendFilePath + mDataSystem.getINFODATFILE()) < 0)
	    	{
	    		throw new Exception(mStrResultErrorMsg);
	    	}
	    	
			//黒板XMLファイル名の取得
	    	if(pDataImage.getBLACKBOARD_DISP_FLG().equals("1"))
			{
				String strBlackBoardXML = pDataImage.getBLACKBOARD_XMLFILE();
				if(strBlackBoardXML.equals(""))
				{
					strBlackBoardXML = PictureDispActivity.removeFileExtension(pDataImage.getDATA_FILE())+ ".bbx";
				}
				
				pDataImage.setBLACKBOARD_XMLFILE(strBlackBoardXML);
			}
			//写真情報をXMLに出力
			DataImageToXml(strSendFilePath+mDataSystem.getIMAGEDATFILE(),mDataInfo,pDataImage);
	    	
			ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
			FileAccess.deleteFile(new File(strSendFilePath));
			//最後に書き込んだファイルを保持しておく
			mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

		   	//写真ファイルの送信
			//HASHCODE作成
		   	String underHashtmp = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");
			HashMap<String, String> paraMapImage = new HashMap<String, String>();
			paraMapImage.put("mode", "uimgorder");
			paraMapImage.put("hash", underHashtmp);
			paraMapImage.put("dkey", mDataInfo.getSHARE_KEY());
			String Result = mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapImage, true);
			if("0".equals(Result))
			{
				message = "写真送信処理 成功";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageOrderData", message, null, "0",mDataInfo,mDataSystem);
				iRes = 0;
			}
			else
			{
				message = "写真送信処理 失敗";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageOrderData", message, null, "0",mDataInfo,mDataSystem);
			}
			//作業ディレクトリの削除
			if(workDir.exists())
			{
				FileAccess.deleteFile(workDir);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String message = "写真送信処理 エラー:" + e.getMessage();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendImageOrderData", message, null, "1",mDataInfo,mDataSystem);
			mStrResultErrorMsg = e.getMessage();
			iRes = 1;
		}
		return iRes;
    }

    /*
     * <pre>
     * 画面遷移（画面を閉じる）
     * </pre>
     */
    private void activityClose()
    {
		// Result code 4 hands the updated project info back when at least one upload succeeded,
		// and 5 when none did; a cancelled run that had already sent a photo still returns 4.
		Intent intent = new Intent(DataSend.this, InfoActivity.class);
		//送信済み件数に応じて結果コードを切り替える
    	if(mSendCnt != 0)
    	{
    		//案件情報の設定
    		setDataInfo(mDataInfo);
    		previousActivity(intent, 4);
    	}
    	else
    	{
    		previousActivity(intent, 5);
    	}
    }
    
    /**
     * <pre>
     * アラートメッセージの変更
     * </pre>
     * @param pMsg	メッセージテキスト
     * @return void
     */
    protected void changeAlertMessage(String pMsg) 
    {
		// The worker calls this, so it only stores the text in mStrMsg and lets the handler apply
		// it on the UI thread, and only while the dialog is showing.
		if (mProgressDlg != null && mProgressDlg.isShowing() == true) 
		{
    		// メッセージの変更
    		mStrMsg = pMsg;
    		// プログレスダイアログへ通知
    		progressbarHandler.sendEmptyMessage(1);
    	}
    }
    
    /**
     * <pre>
     * 案件情報XMLファイル生成
     * </pre>
     * @param pDataInfo
     * @param pStrDataFile
     * @return int
     */	
    public int DataInfoToXml(DataInfo pDataInfo, String pStrDataFile)
    {
    	// Plaintext goes to a ".org" sibling first and is then encrypted under the share key into
    	// the requested path. The finally removes the plaintext even on failure. Returns 1 or -1.
    	int				rtnResult = -1;
    	FileOutputStream	fos = null;
    	OutputStreamWriter	osw = null;
    	String strOutFile;
        String strOrgFile = null;

        try 
        {
				strOrgFile = pStrDataFile+FILE_EXTENSION_ORIG;
				strOutFile = pStrDataFile;
        	
	        fos = new FileOutputStream(strOrgFile, false);
	        osw = new OutputStreamWriter(fos, "UTF-8");

	        osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
	        osw.write("<GWEBDATA>\n");
	        osw.write(pDataInfo.toXmlString());
	        osw.write("</GWEBDATA>\n");

	        osw.flush();
	        // The writer is closed before encrypting so all plaintext is on disk when EncryptFile
	        // reads the .org file.
	        osw.close();
        	//暗号化キーセット
        	mCrypt.setShareKey(pDataInfo.getSHARE_KEY());
        	File file = new File(strOutFile);
        	if(file.exists())
        	{
				file.delete();
        	}
        	mCrypt.EncryptFile(strOrgFile, strOutFile);
	        rtnResult = 1;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	mStrResultErrorMsg = e.getMessage();
        }
		finally
		{
			if(fos != null)
			{
				try
				{
					// Closing fos again releases the file when writing failed before osw.close was
					// reached.
					fos.close();
				}
				catch(Exception e)
				{
				}
			}
			File tmpFile = new File(strOrgFile);
			if(! tmpFile.delete())
			{
			}
		}
    	return rtnResult;
    }
    
    /**
     * <pre>
     * 写真情報XMLファイル生成
     * </pre>
     * @param pStrFile
     * @param pDataInfo
     * @param pDataImage
     * @return int
     */	
    public int DataImageToXml(String pStrFile, DataInfo pDataInfo, DataImage pDataImage)
    {
    	// Uses the same two-step write as DataInfoToXml: the photo's XML goes to a .org plaintext
    	// inside a GWEBDATA root, is encrypted with the project share key into pStrFile, and the
    	// plaintext is removed. Returns 1 on success, or -1 with mStrResultErrorMsg set.
    	int				rtnResult = -1;
    	FileOutputStream	fos = null;
    	OutputStreamWriter	osw = null;
    	String strOutFile;
        String strOrgFile = null;

        try 
        {
				strOrgFile = pStrFile+FILE_EXTENSION_ORIG;
				strOutFile = pStrFile;

		    	fos = new FileOutputStream(strOrgFile, false);
		        osw = new OutputStreamWriter(fos, "UTF-8");

		        osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		        osw.write("<GWEBDATA>\n");
		        osw.write(pDataImage.toXmlString());
		        osw.write("</GWEBDATA>\n");
		        osw.flush();
		        osw.close();
            	//暗号化キーセット
            	mCrypt.setShareKey(pDataInfo.getSHARE_KEY());
            	File file = new File(strOutFile);
            	if(file.exists())
            	{
    				file.delete();
            	}
            	mCrypt.EncryptFile(strOrgFile, strOutFile);
		        rtnResult = 1;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	mStrResultErrorMsg = e.getMessage();
        }
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e)
				{
				}
			}
			if(!strOrgFile.equals(""))
			{
				File tmpFile = new File(strOrgFile);
				if(! tmpFile.delete())
				{
				}
			}
		}
    	return rtnResult;
    }
    /**
     * エラー情報送信
     *
     * @param pInternetAccess InternetAccessオブジェクト
     * @return int 成功:0 失敗:-1
     * @throws Exception 
     */
	private int sendErrorData(InternetAccess pInternetAccess) throws Exception 
	{
		// Delegates to ErrorData.SendData with the shared InternetAccess; a negative result maps
		// to -1 and anything else to 0, and exceptions propagate to sendMain's catch.
		int iRet = 0;
		changeAlertMessage(R.string.schedule_cond_message_send_error);
		ErrorData senderror = new ErrorData();
		int Result = senderror.SendData(pInternetAccess, mDataSystem);

		if( Result < 0 )
		{
			iRet = -1;
		}
        return iRet;
	}

	/**
	 * Sends the project's single checklist record and returns 1 if the server rejects it, else 0.
	 * Like the photo loop, it first waits out the cancel confirmation and returns 0 on a cancel
	 * before touching any file.
	 */
	private int sendObserveData()
    {
    	int iErrorCnt = 0;
		try
    	{
    		String message = "チェックリスト送信処理 開始 全送信フラグ:" + String.valueOf(mAllFlg);
        	LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
        	
    		//アラートダイアログが表示されていたら処理しない。
			while(mCancelAlert)
			{
				Thread.sleep(100);
			}
			if(mCancel)
			{
				return iErrorCnt;
			}

			//チェックリストの取得
	    	DataObserve tempDataObserve =  mDataEdit.getObserveData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
			// Statuses 1 and 2, or the all flag, make the checklist eligible; any other status is
			// only logged.
			message = "送信対象チェックリスト:" + tempDataObserve.getDATA_FILE();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
			
			//送信対象の場合
			if(tempDataObserve.getSTATUS() == 1 || tempDataObserve.getSTATUS() == 2 || mAllFlg)
			{
				//チェックリストエラーが存在する場合、削除する
				CheckListErrorFileAccess.deleteErrorFile(mDataInfo.getDATA_PATH());

	    		changeAlertMessage(MessageFormat.format(getString(R.string.info_message_send_message3),
	    				tempDataObserve.getDATA_FILE()));
				//イメージデータ送信途中保存フォルダの作成
			    File workDir = new File(mDataSystem.getSendWorkPath());
				// The shared work folder is created first because the UUID folder below is made
				// with mkdir, which needs its parent to exist.
				if(!workDir.exists())
				{
					workDir.mkdir();
				}
				//チェックリストデータ送信用フォルダの作成
		    	UUID uniqueid = UUID.randomUUID();
			    File obDir = new File(mDataSystem.getSendWorkPath()+ uniqueid.toString());
			    if(!obDir.exists())
				{
					obDir.mkdir();
				}
		    	String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
		    	//案件情報ファイルの出力
		    	if(DataInfoToXml(mDataInfo,strSendFilePath + mDataSystem.getINFODATFILE()) < 0)
		    	{
		    		throw new Exception(mStrResultErrorMsg);
		    	}
		    	//チェックリストファイルの出力
		    	ObserveDataToXml(strSendFilePath + mDataSystem.getOBSERVEDATFILE(),mDataInfo, tempDataObserve);
            	//チェックリストデータファイル
        		FileAccess.copyFile(mDataInfo.getDATA_PATH()+
        							mDataSystem.getOBSERVEPATH() + File.separator +
        							tempDataObserve.getDATA_FILE(),
        							strSendFilePath +tempDataObserve.getDATA_FILE());
        		//チェックリストに張付けた写真添付
                File fileSign = new File(mDataInfo.getDATA_PATH()+ mDataSystem.getOBSERVEPATH());
                File[] files = fileSign.listFiles();
                // Attached pictures are the .jpeg files in the checklist folder whose names do not
                // end in _original.jpeg: sign1.jpeg is copied, while sign1_original.jpeg and
                // sign1.jpg are not.
                for(int i = 0; i < files.length; i++)
                {
                	if(files[i].getName().endsWith(".jpeg") && !files[i].getName().endsWith("_original.jpeg"))
                	{
                		FileAccess.copyFile(mDataInfo.getDATA_PATH()+ mDataSystem.getOBSERVEPATH() + File.separator + files[i].getName(),
        											strSendFilePath+files[i].getName());
                	}
                }
                //送信データ圧縮
			    ZipUtil.ZipFolder(strSendFilePath, mDataSystem.getSendWorkPath() + uniqueid + ".zip", false);
				FileAccess.deleteFile(new File(strSendFilePath));
				//最後に書き込んだファイルを保持しておく
				mLastFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zip";

			    //送信データの送信
				//HASHCODE作成
			   	String underHashtmp = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("mode", "udobserve");
				paraMap.put("hash", underHashtmp);
				paraMap.put("dkey", mDataInfo.getSHARE_KEY());
				//HTTPアップロードをする
		    	String strFTPRtn;
				
				// Error files are deleted again just before the upload, so any error file present
				// afterwards comes from this reply.
				CheckListErrorFileAccess.deleteErrorFile(mDataInfo.getDATA_PATH());
				String strDownloadFileName ="CheckError.zip"; // 受信ファイル 
		    	String strFilePath = strDownloadFileName;
				// Unlike the photo uploads, this call can also fetch a reply file named
				// CheckError.zip. The returned string is unzipped later as a path when it is not
				// "0", and the numeric outcome comes separately from getDownResultCode.
				strFTPRtn = mInternetAccess.uploadDownloadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strFilePath, paraMap, true);
				
			   	int iResultCode = mInternetAccess.getDownResultCode();
				//作業ディレクトリの削除
				FileAccess.deleteFile(new File(strSendFilePath));
			   	
				// A code of 0 or less is a failure; any positive code counts as sent.
				if(iResultCode <= 0)
				{
			    	message = "チェックリスト送信処理 失敗";
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
					iErrorCnt++;
				}
				else
				{
					//チェックリストのステータスを更新する
					if(tempDataObserve.getSTATUS() == 2)
					{
						// Status 2 becomes 12 and any other eligible status becomes 11; the
						// project status is set to 2 and the record saved before the send is
						// counted.
						tempDataObserve.setSTATUS(12);
					}
					else
					{
						tempDataObserve.setSTATUS(11);
					}

					mDataInfo.setSTATUS_INFO(2);
					
					//チェックリスト情報の更新(Status)
					mDataEdit.updateObserveData(mDataSystem, mDataInfo, tempDataObserve, true);
					mSendCnt++;
					// Code 9 means sent with errors: the returned error file, if any, is unzipped
					// into the project data path, and mErrorObserveCnt selects the checklist-error
					// message.
					if(iResultCode == 9 )//送信エラーあり
					{
				    	message = "チェックリスト送信処理 成功 一部エラー有り";
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
						//エラーファイルを受け取る
						if(strFTPRtn != null && !strFTPRtn.equals("0"))
						{
							ZipUtil.UnZipFolder(strFTPRtn, mDataInfo.getDATA_PATH());
							mErrorObserveCnt = 1;
						}	    	
					}
					else
					{
				    	message = "チェックリスト送信処理 成功";
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
					}
				}
			}
			else
			{
		    	message = "送信処理なし";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "0",mDataInfo,mDataSystem);
			}
    	}
    	catch(Exception e)
    	{
			e.printStackTrace();
			String message = "チェックリスト送信処理 エラー:";
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendObserveData", message, null, "1",mDataInfo,mDataSystem);
			// An exception returns 0 from here, so the failure reaches the result dialog only
			// through mStrResultErrorMsg.
			mStrResultErrorMsg = e.getMessage();

    	}
    	return iErrorCnt;
    }
	
    /**
     * <pre>
     * DataObserveクラスからObserveDataXMLファイルを生成する。
     * 自身の文字エンコードはUTF-8
     * </pre>
     * @param   String pStrFile      ObserveDataXML出力ファイルのフルパス
     * @param   DataInfo DataInfo
     * @param   DataObserve          チェックリスト情報XML構造体
     * @return  int                  1:成功 -1:失敗
     */
    public int ObserveDataToXml(String pStrFile,DataInfo pDataInfo, DataObserve pDataObserve)
    {
    	 // Uses the same encrypt-and-remove-plaintext pattern as DataInfoToXml, writing the
    	 // checklist record's XML inside a GWEBDATA root. strOrgFile starts empty, so the finally
    	 // deletes only after a path was assigned.
    	 int            rtnResult = -1;
    	 FileOutputStream fos       = null;
    	 OutputStreamWriter osw     = null;
    	 String strOutFile;
    	 String strOrgFile = "";

         try 
         {
        	 strOrgFile = pStrFile+FILE_EXTENSION_ORIG;
        	 strOutFile = pStrFile;

        	 fos = new FileOutputStream(strOrgFile, false);
        	 osw = new OutputStreamWriter(fos, "UTF-8");
     	    
        	 osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
        	 osw.write("<GWEBDATA>\n");
        	 osw.write(pDataObserve.toXmlString());

	        osw.write("</GWEBDATA>\n");
	        osw.flush();
	        osw.close();
            	//暗号化キーセット
            	mCrypt.setShareKey(pDataInfo.getSHARE_KEY());
            	File file =  new File(strOutFile);
            	if(file.exists())
            	{
            		file.delete();
            	}
            	mCrypt.EncryptFile(strOrgFile, strOutFile);
        	 rtnResult = 1;
         }
         catch(Exception e)
         {
        	 e.printStackTrace();
        	 mStrResultErrorMsg = e.getMessage();
         }
 		 finally
 		 {
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e)
				{
				}
			}
			if(!strOrgFile.equals(""))
			{
				File tmpFile = new File(strOrgFile);
				if(! tmpFile.delete())
				{}
 			}
 		 }
         return rtnResult;
    }

	/**
  	* <pre>
  	* 黒板設定合成
  	* </pre>
  	* @param  pSrcFile		読み込み黒板XMLファイル
  	* @param  pDestFile		書き込み黒板XMLファイル
  	* @param  pDataImage	写真情報
  	* @return void
  	*/
  	private void overlaidItemBB(String pSrcFile, String pDestFile, DataImage pDataImage)
  	{
    	//黒板XMLファイル読み込み
  		DataBlackBoardXml xmlData = readXmlData(pSrcFile);
  		//黒板ファイルバージョンの取得
		DataBlackBoardVersion xmlBBVersion;
		// The first BlackBoardVersion entry decides the version. An empty list, or a null from
		// readXmlData, throws here, and sendImageData catches that as a failed photo.
		xmlBBVersion = (DataBlackBoardVersion) xmlData.getBlackBoardVersion().get(0);
		String BBVersion = xmlBBVersion.getVersion();
		
  		//黒板に張り付ける項目の作成
  		LinkedList<Object> xmlOutputText = xmlData.getBlackBoardOutputText();
		// Java precedence reads the test as title その他, or title 写真名称 when the version is "2"; only
		// those items get their DataValue expanded, and the rest are written back unchanged.
		for(int i = 0; i < xmlOutputText.size(); i++)
		{
			DataBlackBoardOutputText lOneOutputText =(DataBlackBoardOutputText)xmlOutputText.get(i);
			//Version 2の場合、「写真名称」も「その他」と同じに扱う。
			if(lOneOutputText.getInputTitle().equals("その他") ||
			   BBVersion.equals("2") && lOneOutputText.getInputTitle().equals("写真名称"))
			{
				lOneOutputText.setDataValue(readCommentBB(lOneOutputText));
				xmlOutputText.set(i, lOneOutputText);
			}
	    }
		//出力項目の設定
		xmlData.setBlackBoardOutputText(xmlOutputText);
		// The result is written as plain XML to the package path, and the stored source file is
		// left as it was.
		writeOutXml(xmlData,pDestFile);
  	}

  	/**
   	* <pre>
   	* コメントを展開した写真情報のコピー作成
   	* </pre>
   	* @param  pDataImage	写真情報
   	* @return 写真情報のコピー
   	*/
  	private DataImage overlaidItemInfo(DataImage pDataImage)
  	{
  		// The expanded comment is set on the object clone returns, not on pDataImage directly, and
  		// that object is what goes into the package XML.
  		DataImage dataImageC = (DataImage)pDataImage.clone();
  		String rtnCommnet = readCommentInfo(dataImageC);
  		dataImageC.setCOMMENT(rtnCommnet);

  		return dataImageC;
  	}
  	/**
  	* <pre>
  	* 黒板出力項目の入力項目を展開する。
  	* </pre>
  	* @param  pOutText	黒板出力項目
  	* @return String
  	*/
  	private String readCommentBB(DataBlackBoardOutputText pOutText)
  	{
  		String		strCommentRes;
  		int			iCnt;
  		boolean		inputFlg = false;
  		StringBuilder	sb = new StringBuilder();
  		StringBuilder	sbTmp = new StringBuilder();
  		
  		sb.setLength(0);
  		sbTmp.setLength(0);
  		
  		// split with an empty pattern gives one string per char; where a runtime adds a leading
  		// empty element, it appends nothing. A '#' starts a 4-char token. "##01" and "##02" take
  		// the next input item in order, and a blank item becomes "____". "##99" becomes a newline,
  		// and any other token, or one cut short by the end of the text, is copied as it is.
  		// Example: "A##01B##99C" with first item "X" gives "AXB\nC".
  		String[] spStr = pOutText.getDataValue().split("", 0);
  	    iCnt = 0;
  		
  		for(String str : spStr)
  		{
  			// A '#' inside a token is just another character: "###01" yields the token "###0",
  			// which is copied unchanged, and then "1".
  			if(str.equals("#") || inputFlg)
  			{
  				sbTmp.append(str);
  				if(sbTmp.length() >= 4)
  				{
  					inputFlg = false;
  					if(sbTmp.toString().equals("##01") || sbTmp.toString().equals("##02"))
  					{
  						// iCnt counts the ##01/##02 tokens replaced so far, so the n-th such token
  						// gets input item n; ##99 and unknown tokens do not advance it.
  						String strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
  						if(strItem.equals(""))
  						{
  							sb.append("____");
						}
  						else
  						{
  							sb.append(strItem);
  						}
  						iCnt++;
  					}
  					else if(sbTmp.toString().equals("##99"))
  					{
  						sb.append("\n");
  					}
					else
					{
						sb.append(sbTmp.toString());
					}
  					sbTmp.setLength(0);
  				}
  				else
  				{
  					inputFlg = true;
  				}
  			}
  			else
  			{
				sb.append(str);
  			}
		}
  		// 末尾に残った文字を追加
  		sb.append(sbTmp.toString());
  		strCommentRes = sb.toString();
  		
  		return strCommentRes;
  	}

  	/**
  	* <pre>
  	* 写真説明項目を設定する。
  	* </pre>
  	* @param  pDataImage	写真情報
  	* @return String
  	*/
  	private String readCommentInfo(DataImage pDataImage)
  	{
  		String		strCommentRes;
  		int			iCnt;
  		boolean		inputFlg = false;
  		
  		StringBuilder	sb = new StringBuilder();
  		StringBuilder	sbTmp = new StringBuilder();
  		
  		sb.setLength(0);
  		sbTmp.setLength(0);

		// Expansion runs only when INFO_COMMENT holds ##01 or ##02; then the expanded text, a
		// newline and a non-empty COMMENT are joined. Example: INFO_COMMENT "Pos##01", item "A"
		// and COMMENT "memo" give "PosA\nmemo", and with COMMENT empty the result is "PosA\n".
		if(pDataImage.getINFO_COMMENT().contains("##01") ||
		   pDataImage.getINFO_COMMENT().contains("##02"))
		{
	  		String[] spStr = pDataImage.getINFO_COMMENT().split("", 0);
	  	    iCnt = 0;
	  		
	  		for(String str : spStr)
	  		{
	  			if(str.equals("#") || inputFlg)
	  			{
	  				sbTmp.append(str);
	  				if(sbTmp.length() >= 4)
	  				{
	  					inputFlg = false;
	  					if(sbTmp.toString().equals("##01") || sbTmp.toString().equals("##02"))
	  					{
	  						// The token rules match readCommentBB, but the items come from the
	  						// photo record.
	  						String strItem = PictureDispActivity.getInputItem(pDataImage, iCnt);
	  						if(strItem.equals(""))
	  						{
	  							sb.append("____");
							}
	  						else
	  						{
	  							sb.append(strItem);
	  						}
	  						iCnt++;
	  					}
	  					else if(sbTmp.toString().equals("##99"))
	  					{
	  						sb.append("\n");
	  					}
						else
						{
							sb.append(sbTmp.toString());
						}
	  					sbTmp.setLength(0);
	  				}
	  				else
	  				{
	  					inputFlg = true;
	  				}
	  			}
	  			else
	  			{
					sb.append(str);
	  			}
			}
	  		// 末尾に残った文字を追加
	  		sb.append(sbTmp.toString());
	  		sb.append("\n");
	  		if(!pDataImage.getCOMMENT().equals(""))
			{
		  		sb.append(pDataImage.getCOMMENT());
			}
		}
	  	else if(pDataImage.getCOMMENT().equals(""))
	  	{
	  		// Without tokens, INFO_COMMENT is used verbatim, any ##99 left as is, only when
	  		// COMMENT is empty; otherwise COMMENT alone replaces it.
	  		sb.append(pDataImage.getINFO_COMMENT());
		}
  		else
		{
	  		sb.append(pDataImage.getCOMMENT());
		}
  		
  		strCommentRes = sb.toString();
  		return strCommentRes;
  	}
	/**
     * <pre>
     * 黒板XMLファイル読み込み
     * </pre>
     *
     * @param pXmlFilePath 黒板XMLファイル名
     * 
     * @return DataBlackBoardXml 黒板XML情報
     */
	private DataBlackBoardXml readXmlData(String pXmlFilePath) 
	{
		// On any exception this returns null, and overlaidItemBB then fails when it reads the
		// version.
		DataBlackBoardXml xml = null;
		SaxFeedParser sfp;
		try 
		{
			sfp = new SaxFeedParser(pXmlFilePath);
			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
			elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);
			HashMap<String, LinkedList<Object>> xmlData = sfp.parse(elementsToRead);
			xml = new DataBlackBoardXml(xmlData);
		}
		catch (Exception e) 
		{
		}
    	
		return xml;
    }
	/**
     * <pre>
     * 黒板XMLファイルの書き込み
     * </pre>
     *
     * @param pXmlData          DataBlackBoardXml
     * @param pXmlFilePath      黒板XMLファイル名
     * @return int				成功:1 失敗:-1
     */
	private int writeOutXml(DataBlackBoardXml pXmlData,String pXmlFilePath)
	{
		// Writes every version entry, then every output text, under a BlackBoardSetting root in
		// UTF-8 without encryption. Returns 1 on success, or -1 after printing the exception.
		int			iRet = -1;
		FileOutputStream	fos = null;
		OutputStreamWriter	osw = null
;
		try 
		{
        	//出力ファイルクリエイト
			fos = new FileOutputStream(pXmlFilePath, false);
	        osw = new OutputStreamWriter(fos, "UTF-8");
	        osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
	        osw.write("<BlackBoardSetting>\n");
	        for(int i = 0;i< pXmlData.getBlackBoardVersion().size();i++)
	        {
		        osw.write(((DataBlackBoardVersion)pXmlData.getBlackBoardVersion().get(i)).toXmlString());
	        }
	        for(int i = 0;i< pXmlData.getBlackBoardOutputText().size();i++)
	        {
		        osw.write(((DataBlackBoardOutputText)pXmlData.getBlackBoardOutputText().get(i)).toXmlString());
	        }
	        osw.write("</BlackBoardSetting>\n");
	        osw.flush();
	        osw.close();
	        iRet = 1;
        }
        catch(Exception e)
        {   
        	e.printStackTrace(); 
        }
        
		return iRet;
	}
   /**
     * <pre>
     * ログファイル送信
     * </pre>
     * @return 0:成功 1:失敗 -1:エラー
     */
	private int sendLogFile() 
	{		
        // Sends the project log file in a zip together with the encrypted project XML, using mode
        // ulogfile. Returns 0 on the reply "0", 1 on any other reply and -1 on an exception. After
        // the upload the zip is deleted whatever the reply.
        int             iRet = 0;
    	String			strLogfile;
		try
		{			
			strLogfile = ExternalStorage.getExternalStorageDirectory() + "GWebCrush.txt"; 
			String message = "送信対象ログファイル:" + mDataInfo.getLOGFILE_NAME();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendLogFile", message, null, "0",mDataInfo,mDataSystem);
			changeAlertMessage(MessageFormat.format(getString(R.string.info_message_send_message3),
					mDataInfo.getLOGFILE_NAME()));
			//イメージデータ送信途中保存フォルダの作成
		    File workDir = new File(mDataSystem.getSendWorkPath());
			if(!workDir.exists())
			{
				workDir.mkdir();
			}
			//ログファイル用フォルダの作成
	    	UUID uniqueid = UUID.randomUUID();
		    // The shared work folder is made first because this UUID folder is created with mkdir,
		    // which needs its parent to exist.
		    File logDir = new File(mDataSystem.getSendWorkPath()+ uniqueid.toString());
		    if(!logDir.exists())
			{
		    	logDir.mkdir();
			}
	    	String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
	    	//案件情報ファイルの出力
	    	if(DataInfoToXml(mDataInfo,strSendFilePath + mDataSystem.getINFODATFILE()) < 0)
	    	{
	    		throw new Exception(mStrResultErrorMsg);
	    	}

			//ログファイルをコピー
	    	FileAccess.copyFile(mDataInfo.getDATA_PATH()+ "/" +
   				mDataInfo.getLOGFILE_NAME(),
   				mDataSystem.getSendWorkPath() + uniqueid +
   				"/" + mDataInfo.getLOGFILE_NAME() );
			
			//送信データ圧縮
	    	String logSendFile = mDataSystem.getSendWorkPath() + uniqueid + ".zip";
		    ZipUtil.ZipFolder(logDir.getAbsolutePath() +File.separator, logSendFile ,false);
			//HASHCODE作成
			String underHashtmp = ComputeHash.ComputeFileHashMD5(logSendFile);
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "ulogfile");
			paraMap.put("hash", underHashtmp);
			paraMap.put("dkey", mDataInfo.getSHARE_KEY());

			String Result = mInternetAccess.uploadFile(logSendFile, paraMap, true);
			//送信された場合
			if("0".equals(Result))
			{
				message = "ログファイル送信処理 成功";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendLogFile", message, null, "0",mDataInfo,mDataSystem);
			}
			else
			{
				message = "ログファイル送信処理 失敗";
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendLogFile", message, null, "0",mDataInfo,mDataSystem);
				iRet = 1;
			}
			
			if((new File(logSendFile)).exists())
			{
				FileAccess.deleteFile(new File(logSendFile));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String message = "ログファイル送信処理 エラー:" + e.getMessage();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"sendLogFile", message, null, "1",mDataInfo,mDataSystem);
			iRet = -1;
		}
		return iRet;
	}
}
