/*
 * Fetches from the server the list of file-management entries for the schedule passed in from
 * KuiScheduleSelectActivity, and hands them to KuiFileKanriDownLoadActivity. initialize_begin
 * loads the system data and the delivered DataInfo, and initialize_end starts the background
 * thread. That thread's main process calls downloadFileListData, which stores the parsed list in
 * mFileKanriList and a status in mDownloadResult; newThreadFinishProcess and newThreadProcessError
 * read both afterwards. readSettingFile parses the response as Shift_JIS comma-separated rows, and
 * only entries whose data file ends in .csv or .dxf are kept. When no list was built, the Internet
 * work folder is deleted and no next screen opens.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataFileKanri;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class KuiFileKanriActivity extends GWebBaseActivity{
	//**************************************************************
	//*Constant
	//**************************************************************
	// 前画面へ帰るメニューID
	private final int MENU_ID_BACK = Menu.FIRST;
	// データダウンロードメニューId
	private final int MENU_ID_DOWNLOAD = Menu.FIRST + 1;
	// データアップロードメニューId
	private final int MENU_ID_UPLOAD = Menu.FIRST + 2;
	//一括アップロードメニュー
	private final int MENU_ID_BUNDLE_UPLOAD = Menu.FIRST + 3;
	
	//**************************************************************
	//*Variables
	//**************************************************************
	/** ファイル管理情報のリスト */
	private List<DataFileKanri> mFileKanriList;
	/** システムデータ */
	private DataSystem mDataSystem = null;
	//画面表示データ
	private DataInfo mDataInfo = null;
	/** メインリスト(端末) */
	private ArrayList<String> mDataMainListLocal = null;	
	private String mDeleteFileName = null;
	// リストView
	private ListView mList_local;
	
	/**
	 * Status of the last server call, written by downloadFileListData; newThreadProcessError shows
	 * the HTTP-error, no-data or general-error toast for -3, -2 and -1.
	 */
	private int mDownloadResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initialize_begin() {
		// データアクセスクラスを取得する
		mDataSystem = getDataSystem();
		// Must be set before the thread starts, since downloadFileListData reads the link unique
		// ID, unique ID and link user ID from this object.
		mDataInfo = (DataInfo)getDeliveryData(KuiScheduleSelectActivity.class.getName(), "SCHEDULE_DATA");
		//自動送信しない。
		mIsAutoSendAvailable = false;
	}
	
	@Override
	protected void initialize_end() {
		startNewThread(R.string.message_reading);
	}
	
	//以下　この画面独自の処理
	@Override
	protected void newThreadMainProcess(){
		InternetAccess internetAccess = null;
		// Any exception lands in the catch below, including the one rethrown by
		// downloadFileListData on a parse failure; that catch removes the InternetAccess work
		// folder before reporting failure.
		try {
			// インターネットアクセスクラス作成
			internetAccess = new InternetAccess(mDataSystem, true);
			//ダウンロードデータ送信
			downloadFileListData(internetAccess);
			mSuperProgressbarHandler.sendEmptyMessage(5);
		} catch (Exception ex) {
			ex.printStackTrace();
			// ワークフォルダのクリア
			if (internetAccess != null && new File(internetAccess.getWorkFolder()).exists()) {
				FileAccess.deleteFile(new File(internetAccess.getWorkFolder()));
			}
			
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}
	
	@Override
	protected void newThreadFinishProcess() {
		// mFileKanriList stays null when the download code was nonzero or the response had no
		// rows; it is non-null but may be empty when rows existed yet none named a .csv or .dxf
		// file.
		if (mFileKanriList == null) {
			// The Internet folder sits beside the folder of the send work path, e.g. a send path
			// /x/Send gives /x/Internet/.
			String workFolder = new File(mDataSystem.getSendWorkPath()).getParent() + File.separator + "Internet" + File.separator;
			File delPath = new File(workFolder);
			if (delPath.exists() == true) {
				FileAccess.deleteFile(delPath);
			}
			mSuperProgressbarHandler.sendEmptyMessage(3);
		} else {
			Intent newIntent = new Intent(this,KuiFileKanriDownLoadActivity.class);
			// The list goes through the base class's delivery store under the key that the
			// download screen reads in its initialize_begin.
			setDeliveryData(KuiFileKanriDownLoadActivity.class, "FILEKANRI_LIST_KUI", mFileKanriList);
			nextActivity(newIntent, 1);
		}
	}
	
	@Override
	protected void newThreadProcessError() {
		// Codes other than -3, -2 and -1, including 0, leave the screen open without a message.
		switch (mDownloadResult) {
		case -3:
			Toast.makeText(this, R.string.file_kanri_toast_download_httperror, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -2:
			Toast.makeText(this, R.string.file_kanri_toast_download_nodata, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -1:
			Toast.makeText(this, R.string.file_kanri_toast_download_error, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}		
		return;
	}

	/**
	 * サーバーに接続しファイル管理情報のリストを取得するのサービスを呼び出す。 <br>
	 *
	 * @param pInternetAccess インターネットアクセスクラス
	 * @return Error:-1, Success:0
	 * @throws Exception 
	 */
	private int downloadFileListData(final InternetAccess pInternetAccess) throws Exception {
		changeAlertMessage(R.string.file_kanri_message_reading);
		String resultFilepath = null;		//ダウンロードしたファイル名
		// GETメソッドでサーバー情報取得する。
		HashMap<String,String> paraMap = new HashMap<String,String>();
		// Unlike the per-file download, no file name is passed; the mode value and the three IDs
		// identify the list request.
		paraMap.put("mode", "dfilekanrilistkui");
		String strUNIQUE_ID = mDataInfo.getLINK_UNIQUE_ID();	//ユニークID
		String strUNIQUE_ID_J = mDataInfo.getUNIQUE_ID();
		String strUSERID = mDataInfo.getLINK_USERID();
		
		paraMap.put("unid", strUNIQUE_ID);
		paraMap.put("junid", strUNIQUE_ID_J);
		paraMap.put("uid", strUSERID);
		resultFilepath = pInternetAccess.downloadData("", paraMap);
		mDownloadResult = pInternetAccess.getDownResultCode();
		// Only a zero code is parsed; any other code leaves mFileKanriList untouched and still
		// returns 0, so callers must read mDownloadResult rather than the return value.
		if (mDownloadResult == 0) {
			try {
				List<String[]> listFile = readSettingFile(resultFilepath);
				if (listFile.size() > 0) {
					mFileKanriList = new ArrayList<DataFileKanri>();
					mFileKanriList.clear();
					for (int i = 0 ;i < listFile.size(); i++) {
						DataFileKanri data = new DataFileKanri(listFile.get(i));
						// The filter is case-insensitive, so PLAN.DXF and data.csv are kept while
						// report.pdf is dropped.
						if (data.getDATA_FILE().toLowerCase().endsWith(".csv")
								|| data.getDATA_FILE().toLowerCase().endsWith(".dxf")) {
							mFileKanriList.add(data);
						}
					}
				} else {
					mFileKanriList = null;
					mDownloadResult = -2;
					return -1;
				}
			} catch (Exception e) {
				// A parse failure is recorded as no data before the exception propagates to
				// newThreadMainProcess.
				mDownloadResult = -2;
				throw e;
			}
			// Resets the status after a successful parse so the finish step sees success.
			mDownloadResult = 0;
		}
		return 0;
	}

	/**
	 * 設定ファイルを読み込みます。
	 *
	 * @param argFilePath 設定ファイルのパス
	 * @return 各行をカンマで分割したリスト
	 */
	public static List<String[]> readSettingFile(String argFilePath) {
		List<String[]> rtnList = new ArrayList<String[]>();
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(argFilePath);
			BufferedReader bufferedReader;
			bufferedReader = new BufferedReader(new InputStreamReader(fileInput, "shift-jis"));
			String temp = "";
			while ((temp = bufferedReader.readLine()) != null) {
				// Blank lines are skipped; split with limit -1 keeps trailing empty fields, e.g.
				// "A,B," yields A, B and an empty string, so column positions stay fixed for
				// DataFileKanri.
				if (temp.length() != 0) {
					//カンマを項目の区切りとして
					rtnList.add(temp.split(",",-1));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any read or decode failure discards the rows read so far and returns an empty list,
			// which downloadFileListData treats as no data.
			rtnList.clear();
		} finally {
			if (fileInput != null) {
			try {
				fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}
		
		return rtnList;
	}

	@Override
	protected void dispDataRefresh() {

	}
}
