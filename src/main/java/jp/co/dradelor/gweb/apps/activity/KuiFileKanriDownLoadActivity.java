/*
 * Downloads each checked file-management entry received from KuiFileKanriActivity into the Kui
 * navigation work folder, then returns the outcome to the calling screen. initialize_begin builds
 * one ListDetailItem per delivered DataFileKanri in the same order, so index i in both lists
 * refers to the same entry; initialize_end then starts the background thread.
 * processDownloadedFileKanri requests each checked file, copies it out of the download location
 * and records a status in mDownloadResult. newThreadFinishProcess turns that status into an error
 * message or the delivered list before finishing. onDestroy removes the Internet work folder
 * whatever the outcome.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataFileKanri;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class KuiFileKanriDownLoadActivity extends GWebBaseActivity {
	//**************************************************************
	//*Constant
	//**************************************************************
	// 前画面へ帰るメニューID
	private final int MENU_ID_RETURN = Menu.FIRST;
	// 選択CheckBoxのリストを取得するメニューID
	private final int MENU_ID_GET = Menu.FIRST + 1;
	// 全チェックするメニューID
	private final int MENU_ID_SELECT_ALL = Menu.FIRST + 2;
	// 全選択解除するメニューID
	private final int MENU_ID_UNSELECT_ALL = Menu.FIRST + 3;

	/**
	 * ダウンロードからの結果、エラーメッセージを本ActivityへReturnする時に使うKey
	 */
	public static final String DOWNLOAD_ERROR_MSG = "DOWNLOAD_ERROR_MSG";
	public static final String DELI_KEY_FILEKANRI_LIST_KUI = "FILEKANRI_LIST_KUI";
	public static final String DELI_KEY_FILEKANRI_DOWNLOAD_KUI = "FILEKANRI_DOWNLOAD_KUI";

	/** 画面に表示するファイル管理情報のリスト */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();
	/** ファイル管理情報のリスト */
	private List<DataFileKanri> mFileKanriList = null;
	/** システムデータ */
	private DataSystem mDataSystem = null;
	//画面表示データ
	private DataInfo mDataInfo = null;
	// ListView
	private ListView mListView;
	/**
	 * Starts at 0, so when no request is made the run counts as success; -4 marks a copy failure
	 * and -1 an exception, while other values come from InternetAccess.
	 */
	private int mDownloadResult;

	//**************************************************************
	//*Common Methods
	//**************************************************************
	/**
	 * onCreate <br>
	 *
	 * @param pSavedInstanceState 保存された状態
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
	}

	/**
	 * Activity destroy時に呼ばれる
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ダウンロードワークフォルダの削除
		String workFolder = new File(mDataSystem.getSendWorkPath()).getParent() + File.separator + "Internet" + File.separator;
		File delPath = new File(workFolder);
		if (delPath.exists() == true) {
			FileAccess.deleteFile(delPath);
		}
	}

	/*** サブクラスOverrideメソッド群 ***/
	/**
	 * 初期Bind処理
	 */
	@Override
	protected void initialize_begin(){
		//自動送信しない。
		mIsAutoSendAvailable = false;
		// データアクセスクラスを取得する
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		// The list must have been delivered under this key before this screen starts, since its
		// size is read at once.
		mFileKanriList  = (List<DataFileKanri>)getDeliveryData(KuiFileKanriDownLoadActivity.class, DELI_KEY_FILEKANRI_LIST_KUI);
		for (int i = 0; i < mFileKanriList.size(); i++) {
			// Labels come from DataFileKanri.toString(), and each new item starts checked.
			mListDetailItems.add(new ListDetailItem(mFileKanriList.get(i).toString()));
		}
	}

	@Override
	protected void initialize_end(){
		startNewThread(R.string.message_processing);
	}

	/**
	 * サブスレットのメイン処理
	 */
	@Override
	protected void newThreadMainProcess(){
		try {
			// processDownloadedFileKanri catches its own exceptions, so its failures reach
			// newThreadFinishProcess through mDownloadResult rather than through the catch here.
			processDownloadedFileKanri();
			mSuperProgressbarHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void newThreadFinishProcess() {
		String strErrorMsg = null;
		switch (mDownloadResult) {
		case -4:
			strErrorMsg = getText(R.string.file_kanri_download_message_error_file_copy).toString();
			break;
		case -3:
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_httperror).toString();
			break;
		case -2:
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_nodata).toString();
			break;
		case -1:
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_error).toString();
			break;
		default:
			break;
		}
		// Any nonzero status stores the message for the caller under DOWNLOAD_ERROR_MSG and also
		// shows it, finishing only when the dialog button is pressed.
		if (mDownloadResult != 0) {
			setDeliveryData(KuiFileKanriDownLoadActivity.class.getName(), DOWNLOAD_ERROR_MSG, strErrorMsg);
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning), strErrorMsg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			// On success the whole delivered list is passed back, including entries that were not
			// checked.
			setDeliveryData(KuiFileKanriDownLoadActivity.class.getName(), DELI_KEY_FILEKANRI_DOWNLOAD_KUI, mFileKanriList);
			finish();
		}
	}

	@Override
	protected void newThreadProcessError() {
		Toast.makeText(this, R.string.file_kanri_download_toast_get_error, Toast.LENGTH_SHORT).show();
		return;
	}

	/**
	 * サーバーから指定されたファイルをスマートホンにダウンロード <br>
	 */
	private void processDownloadedFileKanri() {
		InternetAccess internetAccess = null;
		try {
			// インターネットアクセスクラス作成
			internetAccess = new InternetAccess(mDataSystem, true);

			String resultFilepath = null;		//ダウンロードしたファイル名

			String strDownLoadPath;	//展開するパスのベース
			strDownLoadPath = mDataSystem.getKuiNaviWorkPath();
			// フォルダの作成
			File file_base = new File(strDownLoadPath);
			// Created before any download so the copy destination folder exists.
			if (file_base.exists() == false) {
				// 存在しないのであれば、ベースフォルダを作成する
				file_base.mkdirs();
			}
			for (int i = 0 ;i < mListDetailItems.size(); i++) {
				// The items and mFileKanriList were filled in the same order, so i selects the
				// matching DataFileKanri for a checked row.
				if (mListDetailItems.get(i).isChecked() == true) {
					// GETメソッドでサーバー情報取得する。
					HashMap<String,String> paraMap = new HashMap<String,String>();
					paraMap.put("mode", "dfilekanridata");
					
					DataFileKanri wkDI = mFileKanriList.get(i);
					String strPARA_UNIQUE_ID	= wkDI.getUNIQUE_ID();	//ユニークID
					String strPARA_USERID	= wkDI.getUSERID();	//UserID
					String strPARA_MAKE_KBN	= wkDI.getMAKE_KBN();	//申請区分コード
					String strPARA_CLIENT_NO	= wkDI.getCLIENT_NO();	//顧客番号
					String strPARA_SEQNO	= wkDI.getSEQNO();	//申請番号
					String strPARA_DATA_FILE	= wkDI.getDATA_FILE();	//データファイル
					
					paraMap.put("unid", strPARA_UNIQUE_ID);
					paraMap.put("uid", strPARA_USERID);
					paraMap.put("mkbn", strPARA_MAKE_KBN);
					paraMap.put("cno", strPARA_CLIENT_NO);
					paraMap.put("seq", strPARA_SEQNO);
					// Unlike the list request, the entry's data file name is passed as the first
					// argument, alongside the keys that identify the entry.
					resultFilepath = internetAccess.downloadData(strPARA_DATA_FILE, paraMap);
					mDownloadResult = internetAccess.getDownResultCode();
					if (mDownloadResult == 0) {
						try {
							// The destination keeps the downloaded file's own name and is joined
							// to strDownLoadPath with no separator, so that path must end with
							// one; e.g. a base /k/ and a download /w/plan.dxf give /k/plan.dxf.
							File destFile = new File(strDownLoadPath +  new File(resultFilepath).getName());
							// An older copy with the same name is removed first so the new
							// download replaces it.
							if (destFile.exists()) {
								destFile.delete();
							}
							FileAccess.copyFile(resultFilepath, strDownLoadPath + new File(resultFilepath).getName());
						} catch (Exception ex) {
							// A copy failure stops the loop at once; files copied earlier in the
							// loop stay in place.
							mDownloadResult = -4;
							return;
						}
					} else {
						// A nonzero download code ends processing and is kept for
						// newThreadFinishProcess; later checked items are not requested.
						return;
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures outside the per-file copy, such as creating InternetAccess or a download
			// that throws, are reported as -1.
			mDownloadResult = -1;
			// ワークフォルダのクリア
			if (internetAccess != null && new File(internetAccess.getWorkFolder()).exists()) {
				FileAccess.deleteFile(new File(internetAccess.getWorkFolder()));
			}
		}
	}	

	@Override
	protected void dispDataRefresh() {

	}

	/**
	 * 画面に表示するリスト詳細クラス。 <br>
	 * 詳細クラスの照会のみ
	 *
	 */
	private class ListDetailItem {
		/** チェックBox 選択済：true 未選択:false **/
		private boolean _isChecked = true;
		/** ファイル名 **/
		private String mDataFileNm;
		/**
		 * コンストラクタ <br>
		 *
		 * @param pDataFileNm ファイル名
		 */
		public ListDetailItem(String pDataFileNm) {
			// Nothing in this code writes _isChecked after construction, so every row counts as
			// checked and processDownloadedFileKanri requests each entry.
			mDataFileNm = pDataFileNm;
		}

		/**
		 * ファイル名を戻します。 <br>
		 *
		 */
		@Override
		public String toString() {
			return mDataFileNm;
		}

		/**
		 * チェックステータスを戻します。 <br>
		 *
		 */
		protected boolean isChecked() {
			return _isChecked;
		}
	}
}
