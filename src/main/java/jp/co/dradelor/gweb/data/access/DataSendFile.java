/*
 * Uploads one picked file or a whole folder: the code packs it into a zip together with an
 * encrypted data-info file, takes the zip's MD5 and posts it with the GPS values, while a
 * cancellable progress dialog runs. initialize_end reads the caller's arguments, shows the dialog
 * and starts a worker thread. That thread is sendMain for SDK 20 and below, or sendMain21 from 21
 * on, and it dispatches on mCallApp to a file or folder send method. The worker reports back only
 * through shared fields (mStrMsg, mErrorCnt, the two error messages and the volatile mCancel) and
 * Handler messages, so dialogs are built on the UI thread. The result dialog closes through
 * activityClose, and onDestroy empties the work folders.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;

import jp.co.dradelor.gweb.apps.activity.FileKanriBundleUploadActivity;
import jp.co.dradelor.gweb.apps.activity.FileKanriUploadActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil2;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * The UI thread writes the fields below in initialize_begin, initialize_end and the dialog
 * listeners, and the worker thread reads them; only mCancel is volatile.
 */
public class DataSendFile extends GWebBaseActivity {
	/**
	 * Keys under which the calling screen hands over its arguments; initialize_end reads each one
	 * back with getDeliveryData, keyed by this class.
	 */
	public static final String DELI_KEY_UPLOADFILE = "UPLOADFILE";
	public static final String DELI_KEY_DOC_UPLOADFILE = "DOCUPLOADFILE";
	/**
	 * The value under this key is compared with "0" to "3": "2" sends a folder, and the others
	 * send one file. It also picks the screen activityClose returns to.
	 */
	public static final String DELI_KEY_CALLAPP     = "CALLAPP";

	/**
	 * The four GPS values are forwarded unchanged as the gpslan, gpslon, gpsdate and gpscnt upload
	 * parameters.
	 */
	public static final String DELI_KEY_GPS_LATITUDE = "KEY_GPS_LATITUDE";
	public static final String DELI_KEY_GPS_LONGITUDE = "KEY_GPS_LONGITUDE";
	public static final String DELI_KEY_GPS_DATETIME = "KEY_GPS_DATETIME";
	public static final String DELI_KEY_GPS_SATELLITECNT = "KEY_GPS_SATELLITECNT";

	/**
	 * Chunk size in bytes for copyDocumentFile and for each zip entry written by entry.
	 */
	private static final int BUF_SIZE = 1024;
	/**
	 * The zip walks throw once depth exceeds this, so the root (depth 0) plus 255 nested levels
	 * are accepted and an item at depth 256 fails.
	 */
	private static final int MAX_DEPTH = 255;
	/**
	 * 100*1024*1024 = 104,857,600 bytes, which still fits in int arithmetic before widening; the
	 * zip walks stop when free space on the base path falls below it.
	 */
	private static final long MIN_FREE_DISKSIZE = 100*1024*1024;
	/**
	 * Charset handed to ZipOutputStream.setEncoding for the names of entries written by the folder
	 * walks.
	 */
	private static final String ZIPDEFAULT_CHARSET = "MS932";

	private String mUploadFile;
	private DocumentFile mDocumentFile;
	private String mCallApp;
	private String mGPS_LATITUDE;
	private String mGPS_LONGITUDE;
	private String mGPS_DATETIME;
	private int mGPS_SATELLITECNT;

	/**
	 * Set to 0 when the chosen send method returns 0 and to 1 when it returns more than 0; handler
	 * case 2 uses it to pick the success or the second result message.
	 */
	private int mErrorCnt = 0;
	/**
	 * activityClose reads it: when nonzero it stores mDataInfo and uses request code 4, otherwise
	 * 5.
	 */
	private int mSendCnt = 0;
	/**
	 * Written from the cancel dialog on the UI thread and polled by the worker between zip
	 * entries, hence volatile.
	 */
	private volatile boolean	mCancel = false;
	private boolean   mCancelAlert = false;
	private DataSystem		mDataSystem = null;
	private DataInfo		mDataInfo = null;
	private ProgressDialog mProgressDlg;
	private InternetAccess mInternetAccess = null;
	private DialogInterface.OnCancelListener mCancelListener;
	private ComCrypt mCrypt;
	/**
	 * Current progress text. changeAlertMessage sets it from the worker and handler case 1 applies
	 * it; the "No" button of the cancel dialog also reuses it when it rebuilds the dialog.
	 */
	private String  mStrMsg;
	/**
	 * Last exception message from a send. A non-empty value, or null from an exception without a
	 * message, makes handler case 2 show the generic failure.
	 */
	private String  mStrResultErrorMsg;
	/**
	 * Set only by the depth and free-space checks of the zip walks; handler case 2 shows it ahead
	 * of any other result.
	 */
	private String  mStrResultErrorMsg2;
	/**
	 * UUID of the folder send's work folder. While non-empty, the zip walks skip any file whose
	 * path contains both it and mZipFileName; empty means nothing is skipped.
	 */
	private String  mZipUniqueId = "";
	private String  mZipFileName = "";
	/**
	 * Number of files added to the inner zip, shown in the progress text after each entry.
	 */
	private int     mZipFileCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.datasend);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Clears temporary data. InternetAccess's work folder is deleted when it is non-empty, and the
	 * send work path and the second work path are wiped and then recreated empty, so the next send
	 * starts from empty folders.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();

		// mInternetAccess is released only when its work folder was set and non-empty.
		if (mInternetAccess != null) {
			if (mInternetAccess.getWorkFolder() != null) {
				if (!mInternetAccess.getWorkFolder().equals("")) {
					FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder()));
					mInternetAccess = null;
				}
			}
		}
		File file_send = new File(mDataSystem.getSendWorkPath());
		if (file_send.exists()) {
			File file_delete = new File(mDataSystem.getSendWorkPath());
			// deleteDir removes the directory itself as well, which is why mkdirs follows.
			deleteDir(file_delete);

			file_send.mkdirs();
		}

		File file_check = new File(mDataSystem.getFlashAirWorkPath());
		if (file_check.exists()) {
			File file_delete = new File(mDataSystem.getFlashAirWorkPath());
			deleteDir(file_delete);
			file_check.mkdirs();
		}
	}

	/**
	 * Depth-first delete: children go first because File.delete does not remove a non-empty
	 * directory, then the directory itself is deleted.
	 */
	private static void deleteDir(File f) {
		if(f.exists()) {
			if(f.isFile()) {
				f.delete();
			} else if(f.isDirectory()) {
				File[] files = f.listFiles();
				for(int i = 0; i < files.length; i++) {
					deleteDir(files[i]);
				}
				f.delete();
			}
		}
	}

	/**
	 * Resets the per-send state before initialize_end reads the arguments. If the ComCrypt
	 * constructor throws, the exception is only printed and mCrypt keeps its previous value.
	 */
	@Override
	protected void initialize_begin() {
		// データメンバ初期化
		mUploadFile = "";
		mDocumentFile = null;
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		mErrorCnt = 0;
		mSendCnt = 0;
		mCancel = false;
		mIsAutoSendAvailable = false;

		mGPS_LATITUDE = "";
		mGPS_LONGITUDE = "";
		mGPS_DATETIME = "";
		mGPS_SATELLITECNT = 0;

		try {
			mCrypt = new ComCrypt("GWEB");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the arguments, builds the cancel confirmation, creates InternetAccess with the data
	 * system and shows the progress dialog. Only then does it start the worker, so mProgressDlg
	 * exists before the worker first touches it.
	 */
	@Override
	protected void initialize_end() {
		// 画面引数を取得
		mUploadFile = (String) getDeliveryData(DataSendFile.class, DELI_KEY_UPLOADFILE);
		mDocumentFile = (DocumentFile) getDeliveryData(DataSendFile.class, DELI_KEY_DOC_UPLOADFILE);
		mCallApp = (String) getDeliveryData(DataSendFile.class, DELI_KEY_CALLAPP);
		mGPS_LATITUDE = (String) getDeliveryData(DataSendFile.class, DELI_KEY_GPS_LATITUDE);
		mGPS_LONGITUDE = (String) getDeliveryData(DataSendFile.class, DELI_KEY_GPS_LONGITUDE);
		mGPS_DATETIME = (String) getDeliveryData(DataSendFile.class, DELI_KEY_GPS_DATETIME);
		// The Integer stored under the satellite key is unboxed into the int field.
		mGPS_SATELLITECNT = (Integer) getDeliveryData(DataSendFile.class, DELI_KEY_GPS_SATELLITECNT);

		mStrResultErrorMsg = "";
		mStrResultErrorMsg2 = "";
		// プログレスに表示する文字列の設定、設定
		final String title = getString(R.string.file_kanri_message_send_message1);
		final String message = getString(R.string.file_kanri_message_send_message2);
		mStrMsg = message;

		// Runs when the user cancels the progress dialog, which dismisses it. Both buttons
		// therefore open a fresh dialog with this same listener: "Yes" shows the stop message
		// after setting mCancel, and "No" shows the current mStrMsg and lets the send continue.
		mCancelListener = new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				// After a confirmed cancel, further cancels of the stop-message dialog ask
				// nothing.
				if (!mCancel) {
				    // 送信処理中止して良いか問い合わせ
				    MessageDialog.showConfirmYesDialog(
							DataSendFile.this,
							getText(R.string.common_alert_title_question),
							getText(R.string.file_kanri_upload_message_send_stop_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 中断
									mCancel = true;
									mCancelAlert = false;
									mProgressDlg.dismiss();
									// The new dialog is stored back in mProgressDlg so the
									// worker's finally block dismisses this one and not the old
									// one.
									DataSendFile.this.mProgressDlg = ProgressDialog.show(DataSendFile.this, title, getString(R.string.file_kanri_message_send_stop_message), false, true, mCancelListener);
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									mCancel = false;
									mCancelAlert = false;
									mProgressDlg.dismiss();
									DataSendFile.this.mProgressDlg = ProgressDialog.show(DataSendFile.this, title, mStrMsg, false, true, mCancelListener);
								}
							});
				    mCancelAlert = true;
				}
			}
		};

		mInternetAccess = new InternetAccess(mDataSystem, true);
		// 送信開始
		mProgressDlg = ProgressDialog.show(this, title, message, false, true, mCancelListener);
		// The two version tests cover every level. The 21+ runnable reads mDocumentFile for values
		// "0" and "2".
		if(Build.VERSION.SDK_INT <= 20){
			new Thread(sendMain).start();
		}else if(Build.VERSION.SDK_INT >= 21) {
			new Thread(sendMain21).start();
		}
	}

	@Override
	protected void dispDataRefresh() {

	}

	@Override
	protected void onPreviosKeyPush() {
		// The back key leaves through the same activityClose route as the result dialogs.
		activityClose();
	}

	// ファイル送信処理
	private Runnable sendMain = new Runnable() {
		@Override
		public void run() {
			try {
				if (mCallApp.equals("0")) {
					if (sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("1")) {
					if( sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("2")) {
					if (sendFolderData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("3")){
					if( sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mStrResultErrorMsg = e.getMessage();
			}finally {
				// ダイアログを閉じる
				mProgressDlg.dismiss();
				if(!mCancel) {
					progressbarHandler.sendEmptyMessage(2);
				} else {
					mProgressDlg.dismiss();
					activityClose();
				}
			}
		}
	};

	// ファイル送信処理
	private Runnable sendMain21 = new Runnable() {
		@Override
		public void run() {
			try {
				if (mCallApp.equals("0")) {
					if (sendFileData21() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("1")) {
					if( sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("2")) {
					if (sendFolderData21() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}else if(mCallApp.equals("3")){
					if(sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mStrResultErrorMsg = e.getMessage();
			}finally {
				// ダイアログを閉じる
				mProgressDlg.dismiss();
				if(!mCancel) {
					progressbarHandler.sendEmptyMessage(2);
				} else {
					mProgressDlg.dismiss();
					activityClose();
				}
			}
		}
	};

	/**
	 * Created with the activity, so its messages run on the UI thread. 0 dismisses the dialog, 1
	 * copies mStrMsg into it, and 2 shows the final result and closes the screen when it is
	 * acknowledged.
	 */
	Handler progressbarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (mProgressDlg != null) {
						mProgressDlg.dismiss();
					}
					break;
				case 1:
					if (mProgressDlg == null) {
					} else {
						if (mProgressDlg.isShowing()) {
							mProgressDlg.setMessage(mStrMsg);
						}
					}
					break;
				case 2:
				    // Priority of results: a zip-walk error in mStrResultErrorMsg2 is appended to
				    // the second failure text; otherwise any non-empty or null mStrResultErrorMsg
				    // gives the generic failure; only when both are empty is the send outcome
				    // shown.
				    if (! "".equals(mStrResultErrorMsg2)) {
				        String strMsg = DataSendFile.this.getString(R.string.file_kanri_message_send_result_failure2);
				        strMsg = strMsg + mStrResultErrorMsg2;
						MessageDialog.showAlertDialog(
							DataSendFile.this,
							getText(R.string.common_alert_title_warning),
							strMsg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activityClose();
								}
							}
						);
				    } else if (! "".equals(mStrResultErrorMsg)) {
				        String strMsg = DataSendFile.this.getString(R.string.file_kanri_message_send_result_failure);
						MessageDialog.showAlertDialog(
							DataSendFile.this,
							getText(R.string.common_alert_title_warning),
							strMsg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activityClose();
								}
							}
						);
				    } else {
						File ufile;
						String sendFileName = "";

						// The displayed name comes from the same source the worker sent: the
						// path's last segment below SDK 21, and for 21+ either the DocumentFile
						// name or the path name, by mCallApp.
						if(Build.VERSION.SDK_INT <= 20)
						{
							ufile = new File(mUploadFile);
							sendFileName = ufile.getName();
						}
						else if(Build.VERSION.SDK_INT >= 21) {
							if (mCallApp.equals("0")) {
								sendFileName = mDocumentFile.getName();
							}else if(mCallApp.equals("1")) {
								ufile = new File(mUploadFile);
								sendFileName = ufile.getName();
							}else if(mCallApp.equals("2")) {
								sendFileName = mDocumentFile.getName();
							}else if(mCallApp.equals("3")){
								ufile = new File(mUploadFile);
								sendFileName = ufile.getName();
							}
						}

						// The chosen name fills argument {0} of the format string; mErrorCnt 1
						// means the upload ran but the server reply was not "0".
						if (mErrorCnt == 0) {
    						String strMsg = MessageFormat.format(DataSendFile.this.getString(R.string.file_kanri_message_send_result_success), sendFileName);
							MessageDialog.showInformationDialog(
								DataSendFile.this,
								getText(R.string.common_alert_title_information),
								strMsg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										activityClose();
									}
								}
										);
						} else {
							String strMsg = MessageFormat.format(DataSendFile.this.getString(R.string.file_kanri_message_send_result_success2), sendFileName);
							MessageDialog.showAlertDialog(
									DataSendFile.this,
									getText(R.string.common_alert_title_information),
									strMsg,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activityClose();
										}
									}
							);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	// ファイルアップロード処理
	private int sendFileData() {
		int result = 0;
		File filepath = null;

		try {
			File ufile = new File(mUploadFile);
			changeAlertMessage(MessageFormat.format(
					getString(R.string.file_kanri_message_send_message3),
					ufile.getName()));

			//アップロードデータ保管フォルダ
			UUID uniqueid = UUID.randomUUID();
			// Paths are joined by plain string concatenation, so the send work path string must
			// already end with a separator.
			filepath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			if (!filepath.exists()) {
				filepath.mkdir();
			}
			// assembleフォルダ
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			// DataInfoToXml returns -1 after storing its exception message; rethrowing that
			// message sends control to the catch block, which removes the work folder.
			if (DataInfoToXml(mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0) {
				throw new IOException(mStrResultErrorMsg);
			}

			// The copy keeps its own name, so the zip holds the info file and the upload side by
			// side at its top level.
			FileAccess.copyFile(mUploadFile, strSendFilePath + ufile.getName());

			// zip圧縮
			ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);

			// 共有フォルダ情報の削除
			FileAccess.deleteFile(new File(strSendFilePath));

			// ファイルのハッシュ値を算出
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			HashMap<String, String> paraMapFile = new HashMap<String, String>();

			paraMapFile.put("mode", "ufile");
			paraMapFile.put("hash",hashValue);
			paraMapFile.put("dkey", mDataInfo.getSHARE_KEY());
			paraMapFile.put("upfilenm",  ufile.getName());

			paraMapFile.put("gpslan",  mGPS_LATITUDE);
			paraMapFile.put("gpslon",  mGPS_LONGITUDE);
			paraMapFile.put("gpsdate",  mGPS_DATETIME);
			paraMapFile.put("gpscnt",  String.valueOf(mGPS_SATELLITECNT));

			// The zip is uploaded under the form fields in paraMapFile; "0".equals also yields
			// false for a null reply, so a null reply counts as a failure.
			if ("0".equals(mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true))) {
				result = 0;
			} else {
				result = 1;
			}

			FileAccess.deleteFile(filepath);

		} catch (Exception e) {
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
			if (filepath != null) {
				FileAccess.deleteFile(filepath);
			}
			result = 1;
		}
		return result;
	}

	// ファイルアップロード処理(DocumentFile)
	private int sendFileData21() {
		int result = 0;
		File filepath = null;

		try {
			changeAlertMessage(MessageFormat.format(
					getString(R.string.file_kanri_message_send_message3),
					mDocumentFile.getName()));

			//アップロードデータ保管フォルダ
			UUID uniqueid = UUID.randomUUID();
			filepath = new File(mDataSystem.getSendWorkPath() + uniqueid.toString());
			if (!filepath.exists()) {
				filepath.mkdir();
			}
			// assembleフォルダ
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			if (DataInfoToXml(mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0) {
				throw new IOException(mStrResultErrorMsg);
			}

			copyDocumentFile(mDocumentFile,new File(strSendFilePath + mDocumentFile.getName()));

			// zip圧縮
			ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);

			// 共有フォルダ情報の削除
			FileAccess.deleteFile(new File(strSendFilePath));

			// ファイルのハッシュ値を算出
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			HashMap<String, String> paraMapFile = new HashMap<String, String>();

			paraMapFile.put("mode", "ufile");
			paraMapFile.put("hash",hashValue);
			paraMapFile.put("dkey", mDataInfo.getSHARE_KEY());
			paraMapFile.put("upfilenm", mDocumentFile.getName());

			paraMapFile.put("gpslan",  mGPS_LATITUDE);
			paraMapFile.put("gpslon",  mGPS_LONGITUDE);
			paraMapFile.put("gpsdate",  mGPS_DATETIME);
			paraMapFile.put("gpscnt",  String.valueOf(mGPS_SATELLITECNT));

			if ("0".equals(mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true))) {
				result = 0;
			} else {
				result = 1;
			}

			FileAccess.deleteFile(filepath);

		} catch (Exception e) {
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
			if (filepath != null) {
				FileAccess.deleteFile(filepath);
			}
			result = 1;
		}
		return result;
	}

	// フォルダアップロード処理
	private int sendFolderData() {
		int result = 0;
		File filepath = null;

		try {
			File ufile = new File(mUploadFile);
			changeAlertMessage(MessageFormat.format(
					getString(R.string.file_kanri_message_send_message3),
					ufile.getName()));

			//アップロードデータ保管フォルダ
			UUID uniqueid = UUID.randomUUID();
			// Stored so that entryFile can recognise the inner zip if the tree being zipped
			// happens to contain this work folder.
			mZipUniqueId = uniqueid.toString();
			filepath = new File(mDataSystem.getSendWorkPath() + mZipUniqueId);
			if (!filepath.exists()) {
				filepath.mkdir();
			}
			// assembleフォルダ
			String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
			if (DataInfoToXml(mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0) {
				throw new IOException(mStrResultErrorMsg);
			}

			//zipファイル名を作成(yyyyMMddHHmmss.zip)
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());

			// The progress text gets a count and a closing ")" appended: first 0, then entryFile
			// appends each new count.
			changeAlertMessage(getString(R.string.file_kanri_message_send_message4) +"0)");
			mZipFileCnt = 0;
			// The pattern yields a 14-digit name running from year down to seconds, and upfilenm
			// later carries this name, not the folder's name.
			mZipFileName = sdf.format(date) + ".zip";
			String strZipFile = strSendFilePath + mZipFileName;

			// 共有フォルダ配下のzip圧縮
			zipFolder(strZipFile, mUploadFile);

			// A cancel stops here before any upload, and the 1 leads to the cancelled branch of
			// the worker.
			if (mCancel) {
				return 1;
			}

			changeAlertMessage(MessageFormat.format(
					getString(R.string.file_kanri_message_send_message3),
					ufile.getName()));

			// assembleフォルダをzip圧縮
			ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);

			// assembleフォルダのハッシュ値を算出
			String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

			HashMap<String, String> paraMapFile = new HashMap<String, String>();
			paraMapFile.put("mode", "ufile");
			paraMapFile.put("hash",hashValue);
			paraMapFile.put("dkey", mDataInfo.getSHARE_KEY());
			File tempFile = new File(strZipFile);
			// The server gets the inner zip's timestamp name as upfilenm, while the uploaded file
			// is the outer <uuid>.zip.
			paraMapFile.put("upfilenm",  tempFile.getName());

			paraMapFile.put("gpslan",  mGPS_LATITUDE);
			paraMapFile.put("gpslon",  mGPS_LONGITUDE);
			paraMapFile.put("gpsdate",  mGPS_DATETIME);
			paraMapFile.put("gpscnt",  String.valueOf(mGPS_SATELLITECNT));

			if ("0".equals(mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true))) {
				result = 0;
			} else {
				result = 1;
			}

			FileAccess.deleteFile(filepath);

		} catch (Exception e) {
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
			if (filepath != null) {
				FileAccess.deleteFile(filepath);
			}
			result = 1;
		}
		return result;
	}

	// フォルダアップロード処理
    private int sendFolderData21() {
        int result = 0;
        File filepath = null;

	    try {
		    changeAlertMessage(MessageFormat.format(
				    getString(R.string.file_kanri_message_send_message3),
				    mDocumentFile.getName()));

		    //アップロードデータ保管フォルダ
		    UUID uniqueid = UUID.randomUUID();
		    mZipUniqueId = uniqueid.toString();
		    filepath = new File(mDataSystem.getSendWorkPath() + mZipUniqueId);
		    if (!filepath.exists()) {
			    filepath.mkdir();
		    }
		    // assembleフォルダ
		    String strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;
		    if (DataInfoToXml(mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE()) < 0) {
			    throw new IOException(mStrResultErrorMsg);
		    }

		    //zipファイル名を作成(yyyyMMddHHmmss.zip)
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    Date date = new Date(System.currentTimeMillis());

		    changeAlertMessage(getString(R.string.file_kanri_message_send_message4) +"0)");
		    mZipFileCnt = 0;
		    mZipFileName = sdf.format(date) + ".zip";
		    String strZipFile = strSendFilePath + mZipFileName;

		    // 共有フォルダ配下のzip圧縮
		    zipUSBFolder(strZipFile, mDocumentFile);

		    if (mCancel) {
			    return 1;
		    }

		    changeAlertMessage(MessageFormat.format(
				    getString(R.string.file_kanri_message_send_message3),
				    mDocumentFile.getName()));

		    // assembleフォルダをzip圧縮
		    ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);

		    // assembleフォルダのハッシュ値を算出
		    String hashValue = ComputeHash.ComputeFileHashMD5(mDataSystem.getSendWorkPath() + uniqueid + ".zip");

		    HashMap<String, String> paraMapFile = new HashMap<String, String>();
		    paraMapFile.put("mode", "ufile");
		    paraMapFile.put("hash",hashValue);
		    paraMapFile.put("dkey", mDataInfo.getSHARE_KEY());
		    File tempFile = new File(strZipFile);
		    paraMapFile.put("upfilenm",  tempFile.getName());

		    paraMapFile.put("gpslan",  mGPS_LATITUDE);
		    paraMapFile.put("gpslon",  mGPS_LONGITUDE);
		    paraMapFile.put("gpsdate",  mGPS_DATETIME);
		    paraMapFile.put("gpscnt",  String.valueOf(mGPS_SATELLITECNT));

		    if ("0".equals(mInternetAccess.uploadFile(mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true))) {
			    result = 0;
		    } else {
			    result = 1;
		    }

		    FileAccess.deleteFile(filepath);

	    } catch (Exception e) {
		    e.printStackTrace();
		    mStrResultErrorMsg = e.getMessage();
		    if (filepath != null) {
			    FileAccess.deleteFile(filepath);
		    }
		    result = 1;
	    }
        return result;
    }

	/**
	 * Value "1" returns to the bundle upload screen; every other value, including "0", "2" and
	 * "3", returns to the single upload screen. Request code 4 also stores mDataInfo back, and 5
	 * does not.
	 */
	private void activityClose() {
		if (mCallApp.equals("0")) {
			Intent intent = new Intent(this, FileKanriUploadActivity.class);
			if (mSendCnt != 0) {
				setDataInfo(mDataInfo);
				previousActivity(intent, 4);
			} else {
				previousActivity(intent, 5);
			}
		}else if(mCallApp.equals("1")){
			Intent intent = new Intent(this, FileKanriBundleUploadActivity.class);
			if (mSendCnt != 0) {
				setDataInfo(mDataInfo);
				previousActivity(intent, 4);
			} else {
				previousActivity(intent, 5);
			}
		}else{
			Intent intent = new Intent(this, FileKanriUploadActivity.class);
			if (mSendCnt != 0) {
				setDataInfo(mDataInfo);
				previousActivity(intent, 4);
			} else {
				previousActivity(intent, 5);
			}
		}
	}

	public int DataInfoToXml(DataInfo pDataInfo, String pStrDataFile) {
		int rtnResult = -1;

		String writeFile = pStrDataFile;
		File pPath;
		String orgFile = null;
		OutputStreamWriter osw = null;

		try {
			orgFile = pStrDataFile + ".org";
			// Append is false, so a leftover .org file from an earlier run is truncated.
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>" + "\n");
			osw.write("<GWEBDATA>" + "\n");
			osw.write(pDataInfo.toXmlString());
			osw.write("</GWEBDATA>" + "\n");
			osw.flush();
			osw.close();

			// The key must be set before EncryptFile, which reads the plaintext copy just closed.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

			File file = new File(writeFile);
			// Any earlier target file is removed first, so the encrypted output is written fresh.
			if (file.exists()) {
				file.delete();
			}
			mCrypt.EncryptFile(orgFile, writeFile);
			rtnResult = 1;
		} catch (Exception e) {
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// orgFile is assigned before anything can throw, so the delete always has its path.
			pPath = new File(orgFile);
			pPath.delete();
		}
		return rtnResult;
	}

	/**
	 * Called from the worker thread. It stores the text and posts message 1 so that setMessage
	 * runs on the UI thread. While no dialog is showing, for example during the cancel
	 * confirmation, the update is dropped and mStrMsg keeps its older text.
	 */
	protected void changeAlertMessage(String pMsg) {
		if (mProgressDlg != null) {
			if (mProgressDlg.isShowing()) {
				// アラートメッセージの変更
				mStrMsg = pMsg;
				progressbarHandler.sendEmptyMessage(1);
			}
		}
	}

	// DocumentFile src、File dest
	private void copyDocumentFile(DocumentFile pSrcFile, File pDestFile) throws Exception{

		OutputStream os = null;
		InputStream fis = null;

		fis = getContentResolver().openInputStream(pSrcFile.getUri());
		try{
			if (!pDestFile.getParentFile().exists()) {
				pDestFile.getParentFile().mkdirs();
			}
			os = new FileOutputStream(pDestFile);
			byte[] buffer = new byte[BUF_SIZE];
			int length = fis.read(buffer);
			while (length > 0) {
				os.write(buffer, 0, length);
				length = fis.read(buffer);
			}
			os.flush();
			os.close();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
	}

	/**
	 * ZIP圧縮。<br/>
	 * targetFolderで指定したフォルダをzipFileにZIP圧縮する。
	 * @param zipFile 作成するZIPファイルのフルパス
	 * @param targetFolder 圧縮するフォルダのフルパス
	 * @throws IOException 入出力例外
	 */
	private void zipFolder(String zipFile, String targetFolder) throws IOException {
		// ZIPファイルに出力する出力ストリームを作成する。
		FileOutputStream zipfos = new FileOutputStream(zipFile);
		try {
			deflate(zipfos, targetFolder);
		} finally {
			zipfos.close();
		}
	}

	/**
	 * ZIP圧縮。
	 * targetFolderで指定したフォルダ配下の全ファイルをZIPOutputStreamに追加する。
	 * @param os ZIP出力ストリーム先
	 * @param targetFolder 圧縮するフォルダのフルパス
	 * @throws IOException 入出力例外
	 */
	private void deflate(OutputStream os, String targetFolder) throws IOException {
		// Uses Deflater.DEFAULT_COMPRESSION as the level.
		deflate(os, targetFolder, Deflater.DEFAULT_COMPRESSION);
	}

	/**
	 * ZIP圧縮。
	 * targetFolderで指定したフォルダ配下の全ファイルをZIPOutputStreamに追加する。<br/>
	 * 全てのファイルストリームを読込ボタッファに分けて書き出すことで実現している。
	 *
	 * @param os ZIP出力ストリーム先
	 * @param targetFolder 圧縮するフォルダのフルパス
	 * @param level 圧縮の指定レベル
	 * @throws IOException 入出力例外
	 */
	private void deflate(OutputStream os, String targetFolder, int level) throws IOException {
		// org.apache.tools.zip's ZipOutputStream is used here because it offers setEncoding for
		// entry names.
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(os));
		zipOut.setLevel(level); // 圧縮レベルを指定
		zipOut.setEncoding(ZIPDEFAULT_CHARSET);
		File file  = new File(targetFolder);
		// The root is passed both as the item and as the base for names, at depth 0, so entry
		// names are relative to the root folder itself.
		entryFile(zipOut, file, 0, new File(targetFolder));
		// Closing finishes the archive and also closes the file stream handed in by zipFolder.
		zipOut.close();
	}

	/**
	 * ZIPOutputStreamにアイテムをエンティりして書き込む。
	 * @param zipOut ZIP出力ストリーム
	 * @param targetFile 対象アイテム
	 * @param depth 階層の深さ
	 * @param targetFolder 圧縮するフォルダ
	 * @throws IOException 入出力例外
	 */
	private void entryFile(ZipOutputStream zipOut, File targetFile, int depth, File targetFolder) throws IOException {
		// Adds one item, recursing into folders. Before each item it checks depth and the free
		// space on the base path; either check fills mStrResultErrorMsg2 and throws out of the
		// whole walk to the send method's catch block.
		if (depth > MAX_DEPTH) {
			mStrResultErrorMsg2 = "格納しようとしているディレクトリの構造が深すぎます。";
			throw new IOException("格納しようとしているディレクトリの構造が深すぎます。");
		}

		//zip処理中に100MB未満になったら処理を中断
		// /データ保存領域の空き容量を取得
		File baseDir = new File(mDataSystem.getBASEPATH());
		// File.getFreeSpace returns 0 when the path names no partition, which also stops the walk
		// here.
		if (baseDir.getFreeSpace() < MIN_FREE_DISKSIZE) {
			mStrResultErrorMsg2 = "空き容量が少ない為、処理を続行出来ません。";
			throw new IOException("空き容量が少ない為、処理を続行出来ません。");
		}

		if (targetFile.isDirectory()) {
			// ディレクトリ
	    	File[] targetFiles = targetFile.listFiles();
	    	// An empty folder becomes a name ending in "/" with no data, so it still appears in
	    	// the archive.
	    	if (targetFiles.length != 0) {
	    		for (int i=0; i < targetFiles.length; i++) {
	    			entryFile(zipOut, targetFiles[i], depth + 1, targetFolder);
		    		// Cancel is checked after each child and returns without an exception, so
		    		// deflate closes the zip normally and the send method then sees mCancel.
		    		if(mCancel){
		    			return;
		    		}
				}
	    	} else {
				// 空フォルダ
	    		entry(zipOut, getFilePath(targetFile, targetFolder) + "/", null);
	    	}
		} else {
			// ファイル
			if(mZipUniqueId.equals("") ){
				entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
				if(!mCancel) {
					mZipFileCnt++;
					changeAlertMessage(getString(R.string.file_kanri_message_send_message4) + String.valueOf(mZipFileCnt) + ")");
				}
			} else {
				// 送信用一時ZIPファイルの名前以外かチェック
				//（実処理の送信時点で作成されていない場合があるので、再帰ループ内で除外対象のファイル指定）
				String targetfile = targetFile.toString();
				// Skips the inner zip being written if it lies inside the tree, for example
				// <sendWork>/<uuid>/<timestamp>.zip when the chosen folder contains the send work
				// path.
				if(targetfile.indexOf(mZipUniqueId) >= 0 && targetfile.indexOf(mZipFileName) >= 0){
					if(mCancel){
						return;
					}
				} else {
					// The FileInputStream is closed by entry when it closes its
					// CheckedInputStream.
					entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
					if(!mCancel) {
						mZipFileCnt++;
						changeAlertMessage(getString(R.string.file_kanri_message_send_message4) + String.valueOf(mZipFileCnt) + ")");
					}
				}
			}
		}
	}

	/**
	 * ZIPOutputStreamにアイテムをエンティティして書き込む。
	 * @param zipOut ZIP出力ストリーム
	 * @param name ファイル名(例 : foo/foo.txt、目印：最後が"/"のものはフォルダ)
	 * @param entryIs ZIP化するアイテムの入力ストリーム
	 * @throws IOException 入出力例外
	 */
	private void entry(ZipOutputStream zipOut, String name, InputStream entryIs) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		zipOut.putNextEntry(entry);

		int totalSize = 0;

		if(entryIs != null) {
			byte[] buf = new byte[BUF_SIZE];
			CheckedInputStream in = new CheckedInputStream(new BufferedInputStream(entryIs), new CRC32());
			try {
				while (true) {
					int readSize = in.read(buf, 0, buf.length);
					if (readSize == -1) {
						break;
					}
					totalSize += readSize;
					zipOut.write(buf, 0, readSize);
				}
			} finally {
				in.close();
			}

			entry.setCrc(in.getChecksum().getValue());
		}

		entry.setSize(totalSize);
		entry.setCompressedSize(totalSize);
		zipOut.closeEntry();

	}

	/**
	 * 複数のファイルから構成される場合にエントリする際のファイル名を取得。<br/>
	 * rootで指定されたパスを除外した名前を返却する。<br/>
	 * 【パスは「/」で区切られる】<br/>
	 * 指定されたファイルがそのままエントリ名の場合はファイル名を返す。<br/>
	 * (例) C:\Temp 配下、C:\Temp\foo.txt をターゲットにした場合<br/>
	 * root = "C:\\Temp" file = "C:\\Temp" → Temp<br/>
	 * root = "C:\\Temp" file = "C:\\Temp\\foo.txt" → foo.txt<br/>
	 * root = "C:\\Temp" file = "C:\\Temp\\foo.txt\\fop.txt" → foo.txt/fop.txt<br/>
	 * @param file ターゲット
	 * @param root エントリパス
	 * @return ファイル名
	 */
	private String getFilePath(File file, File root) {
		String rootPath = root.getAbsolutePath();
		String entryPath = file.getAbsolutePath();

		String retPath;

		if (rootPath.equals(entryPath)) {
			retPath = file.getName();
		} else {
			// Backslashes become "/" because names inside a zip use forward slashes.
			retPath = entryPath.replace(rootPath, "").replaceAll("\\\\", "/");
		}

		// 先頭が/の場合は[/] を剥がす
		if (retPath.charAt(0) == '/') {
			retPath = retPath.substring(1);
		}

		return retPath;
	}


	// USB共有フォルダアップロード処理
	/**
	 * ZIP圧縮。<br/>
	 * targetFolderで指定したフォルダをzipFileにZIP圧縮する。
	 * @param zipFile 作成するZIPファイルのフルパス
	 * @param targetFolder 圧縮するフォルダ
	 * @throws IOException 入出力例外
	 */
	private void zipUSBFolder(String zipFile, DocumentFile targetFolder) throws IOException {
		// ZIPファイルに出力する出力ストリームを作成する。
		FileOutputStream zipfos = new FileOutputStream(zipFile);
		try {
			deflateUSB(zipfos, targetFolder);
		} finally {
			zipfos.close();
		}
	}

	/**
	 * ZIP圧縮。
	 * targetFolderで指定したフォルダ配下の全ファイルをZIPOutputStreamに追加する。
	 * @param os ZIP出力ストリーム先
	 * @param targetFolder 圧縮するフォルダ
	 * @throws IOException 入出力例外
	 */
	private void deflateUSB(OutputStream os, DocumentFile targetFolder) throws IOException {
		deflateUSB(os, targetFolder, Deflater.DEFAULT_COMPRESSION);
	}

	/**
	 * ZIP圧縮。
	 * targetFolderで指定したフォルダ配下の全ファイルをZIPOutputStreamに追加する。<br/>
	 * 全てのファイルストリームを読込ボタッファに分けて書き出すことで実現している。
	 *
	 * @param os ZIP出力ストリーム先
	 * @param targetFolder 圧縮するフォルダ
	 * @param level 圧縮の指定レベル
	 * @throws IOException 入出力例外
	 */
	private void deflateUSB(OutputStream os, DocumentFile targetFolder, int level) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(os));
		zipOut.setLevel(level); // 圧縮レベルを指定
		zipOut.setEncoding(ZIPDEFAULT_CHARSET);
		DocumentFile file  = targetFolder;
		Uri fileUri = targetFolder.getUri();
		// The tree root's URI path becomes the prefix that getFilePathUSB cuts from each child's
		// URI path to form entry names.
		String  rootPath = fileUri.getPath();
		entryFileUSB(zipOut, file, 0, rootPath);
		zipOut.close();
	}

	/**
	 * ZIPOutputStreamにアイテムをエンティりして書き込む。
	 * @param zipOut ZIP出力ストリーム
	 * @param targetFile 対象アイテム
	 * @param depth 階層の深さ
	 * @param targetFolder 圧縮するフォルダのパス
	 * @throws IOException 入出力例外
	 */
	private void entryFileUSB(ZipOutputStream zipOut, DocumentFile targetFile, int depth, String targetFolder) throws IOException {
		// Same depth and free-space checks as entryFile, done before each document.
		if (depth > MAX_DEPTH) {
			mStrResultErrorMsg2 = "格納しようとしているディレクトリの構造が深すぎます。";
			throw new IOException("格納しようとしているディレクトリの構造が深すぎます。");
		}

		//zip処理中に100MB未満になったら処理を中断
		// /データ保存領域の空き容量を取得
		File baseDir = new File(mDataSystem.getBASEPATH());
		if (baseDir.getFreeSpace() < MIN_FREE_DISKSIZE) {
			mStrResultErrorMsg2 = "空き容量が少ない為、処理を続行出来ません。";
			throw new IOException("空き容量が少ない為、処理を続行出来ません。");
		}

		if (targetFile.isDirectory()) {
			// ディレクトリ
			DocumentFile[] targetFiles = targetFile.listFiles();
			// Empty folders get an entry name ending in "/" with no data; non-empty ones recurse,
			// checking mCancel after each child.
			if (targetFiles.length != 0) {
				for (int i=0; i < targetFiles.length; i++) {
					entryFileUSB(zipOut, targetFiles[i], depth + 1, targetFolder);
					if(mCancel){
						return;
					}
				}
			} else {
				// 空フォルダ
				Uri fileUri = targetFile.getUri();
				String  targetFilePath = fileUri.getPath();
				String  targetFileName = targetFile.getName();
				entryUSB(zipOut, getFilePathUSB(targetFileName, targetFilePath, targetFolder) + "/", null);
			}
		} else {
			// ファイル
			Uri fileUri = targetFile.getUri();
			// The exclusion test uses the whole URI string; the entry name uses the URI path.
			String targetfile = fileUri.toString();

			if(mZipUniqueId.equals("") ){
				String  targetFilePath = fileUri.getPath();
				String  targetFileName = targetFile.getName();
				// The stream opened from the document URI is closed by entry once the data has
				// been copied.
				InputStream fromInputStream  = getContentResolver().openInputStream(fileUri);
				entryUSB(zipOut, getFilePathUSB(targetFileName, targetFilePath, targetFolder), fromInputStream);
				if(!mCancel) {
					mZipFileCnt++;
					changeAlertMessage(getString(R.string.file_kanri_message_send_message4) + String.valueOf(mZipFileCnt) + ")");
				}
			} else {
				// 送信用一時ZIPファイルの名前以外かチェック
				//（実処理の送信時点で作成されていない場合があるので、再帰ループ内で除外対象のファイル指定）
				if(targetfile.indexOf(mZipUniqueId) >= 0 && targetfile.indexOf(mZipFileName) >= 0){
					if(mCancel){
						return;
					}
				} else {
					String  targetFilePath = fileUri.getPath();
					String  targetFileName = targetFile.getName();
					InputStream fromInputStream  = getContentResolver().openInputStream(fileUri);
					entryUSB(zipOut, getFilePathUSB(targetFileName, targetFilePath, targetFolder), fromInputStream);
					if(!mCancel) {
						mZipFileCnt++;
						changeAlertMessage(getString(R.string.file_kanri_message_send_message4) + String.valueOf(mZipFileCnt) + ")");
					}
				}
			}
		}
	}

	/**
	 * ZIPOutputStreamにアイテムをエンティティして書き込む。
	 * @param zipOut ZIP出力ストリーム
	 * @param name ファイル名(例 : foo/foo.txt、目印：最後が"/"のものはフォルダ)
	 * @param entryIs ZIP化するアイテムの入力ストリーム
	 * @throws IOException 入出力例外
	 */
	private void entryUSB(ZipOutputStream zipOut, String name, InputStream entryIs) throws IOException {
		// The document-tree walk writes its entries exactly as entry does.
		entry(zipOut, name, entryIs);
	}

	/**
	 * 複数のファイルから構成される場合にエントリする際のファイル名を取得。<br/>
	 * rootPathで指定されたパスを除外した名前を返却する。<br/>
	 * 【パスは「/」で区切られる】<br/>
	 * 指定されたパスがそのままエントリ名の場合はファイル名を返す。<br/>
	 * @param fileName ターゲットのファイル名
	 * @param entryPath ターゲットのパス
	 * @param rootPath エントリパス
	 * @return ファイル名
	 */
	private String getFilePathUSB(String fileName, String entryPath, String rootPath) {
		String retPath;

		if (rootPath.equals(entryPath)) {
			retPath = fileName;
		} else {
			retPath = entryPath.replace(rootPath, "").replaceAll("\\\\", "/");
		}

		// 先頭が/の場合は[/] を剥がす
		if (retPath.charAt(0) == '/') {
			retPath = retPath.substring(1);
		}

		return retPath;
	}

}
