/*
 * Lists the files in the local download folder and lets the user open one in a viewer app, delete
 * one after a confirmation, open the upload and bundle-upload screens, or fetch a file list from
 * the server. The download folder path is the data path plus the download path. initialize_begin
 * fills mDataMainListLocal, and initialize_end binds BtnListAdapter to that same list object, so
 * reloads must change the list in place and then notify the adapter. The download button calls
 * startNewThread; the overridden newThreadMainProcess, newThreadFinishProcess and
 * newThreadProcessError hooks then share mFileKanriList and mDownloadResult to decide between
 * moving to FileKanriDownLoadActivity and showing an error toast.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataFileKanri;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
  * <b>機能名</b>：ファイル管理<br>
  *
  */
public class FileKanriActivity extends GWebBaseActivity {

	//メニューID
	private final int MENU_ID_BACK = Menu.FIRST;
	/**
	 * The IDs are consecutive from Menu.FIRST, so each case in onOptionsItemSelected maps to
	 * exactly one screen button.
	 */
	private final int MENU_ID_DOWNLOAD = Menu.FIRST + 1;
	private final int MENU_ID_UPLOAD = Menu.FIRST + 2;
	private final int MENU_ID_BUNDLE_UPLOAD = Menu.FIRST + 3;

	/**
	 * The adapter is built over mDataMainListLocal itself, so that list is cleared and refilled
	 * rather than replaced.
	 */
	private BtnListAdapter mList_adapter_local;
	private ListView mList_local;

	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	private ArrayList<String> mDataMainListLocal = null;

	/**
	 * Holds the file name picked in confirmDeleteFile until the dialog's Yes callback runs,
	 * because that callback fires later and no longer has the row position.
	 */
	private String mDeleteFileName = null;

    /**
     * Set from the server result code: 0 is success, and -1, -2 and -3 select the toast in
     * newThreadProcessError. downloadFileListData also forces -2 when the returned file yields no
     * rows or fails to parse.
     */
    private int mDownloadResult;
    /** ファイル管理一覧 */
    private List<DataFileKanri> mFileKanriList;

    /**
     * The hardware back key and the Back menu item both reach this handler through performClick,
     * so all three leave with result code 5.
     */
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(FileKanriActivity.this, InfoActivity.class);
			previousActivity(intent, 5);
		}
	};

    private View.OnClickListener OnBtnDownLoadDataClick = new View.OnClickListener() {
		public void onClick(View v) {
			// 通信開始処理
			startNewThread(R.string.message_reading);
		}
	};

    private View.OnClickListener OnBtnUploadDataClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(FileKanriActivity.this, FileKanriUploadActivity.class);
			nextActivity(intent, Activity.RESULT_FIRST_USER);
		}
	};

    private View.OnClickListener OnBtnBundleUploadDataClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(FileKanriActivity.this, FileKanriBundleUploadActivity.class);
			nextActivity(intent, Activity.RESULT_FIRST_USER);
		}
	};

	/**
     * onCreate.
     * @param savedInstanceState savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 起動中の画面
       setContentView(R.layout.file_kanri);
       //その他の初期化
       super.onCreate(savedInstanceState);
	}

	/**
     * 前準備のinitialize
     */
	@Override
	protected void initialize_begin() {

		// mDataSystem and mDataInfo must be set before loadListData, which builds the folder path
		// from them.
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
	    mIsAutoSendAvailable = false;

	    //----------------------------
        // 画面初期化
        //----------------------------
	    Button btnBack = (Button) findViewById(R.id.btnFileKanriBack);
		btnBack.setOnClickListener(OnBtnBackClick);
	    Button btnDownLoad = (Button) findViewById(R.id.btnFileKanriDownLoad);
		btnDownLoad.setOnClickListener(OnBtnDownLoadDataClick);

		Button btnUpload = (Button) findViewById(R.id.btnFileKanriUpload);
		btnUpload.setOnClickListener(OnBtnUploadDataClick);

		Button btnBundleUpload = (Button) findViewById(R.id.btnFileKanriBundleUpload);
		btnBundleUpload.setOnClickListener(OnBtnBundleUploadDataClick);

		//最新データ取得
		mDataMainListLocal = new ArrayList<String>();
		// The list is created and filled here because initialize_end passes it to the adapter
		// constructor; the order of the two initialize steps matters.
		loadListData();

	}

	/**
     * 後処理のinitialize
     */
	@Override
	protected void initialize_end() {
	    //----------------------------
        // 格納ファイル一覧
        //----------------------------
		mList_local = (ListView) findViewById(R.id.lstFileKanriLocalList);
		mList_adapter_local = new BtnListAdapter(this);
		mList_local.setAdapter(mList_adapter_local);

		// An empty data path means there is no folder to work with, so download, upload and bundle
		// upload are all disabled. The menu handlers check isEnabled, so the menu items are
		// blocked as well.
		String strDataPath = mDataInfo.getDATA_PATH();
		Button btnDaown = (Button) findViewById(R.id.btnFileKanriDownLoad);
		Button btnUp = (Button) findViewById(R.id.btnFileKanriUpload);
		Button btnUBundlep = (Button) findViewById(R.id.btnFileKanriBundleUpload);
		if (strDataPath.equals("")) {
			btnDaown.setEnabled(false);
			btnUp.setEnabled(false);
			btnUBundlep.setEnabled(false);
		} else {
			btnDaown.setEnabled(true);
			btnUp.setEnabled(true);
			btnUBundlep.setEnabled(true);
		}

	}

	/**
     * 前画面キー押下時の処理を実施する。
     */
	@Override
	protected void onPreviosKeyPush(){
		((Button) findViewById(R.id.btnFileKanriBack)).performClick();
  	}

	/**
     * オプションメニュー作成メソッド
     * @param pMenu
     * @return
     */
	@Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
    	super.onCreateOptionsMenu(pMenu);
    	
    	// The order arguments 0 to 3 fix the display order: Back, Download, Upload, Bundle Upload.
    	pMenu.add(0, MENU_ID_BACK, 0, R.string.common_btn_back)
    	        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	
    	pMenu.add(0, MENU_ID_DOWNLOAD, 1, R.string.file_kanri_btn_download)
    	        .setIcon(android.R.drawable.ic_menu_share);
    	
        pMenu.add(0, MENU_ID_UPLOAD, 2, R.string.file_kanri_btn_upload)
                .setIcon(android.R.drawable.ic_menu_upload);

        pMenu.add(0, MENU_ID_BUNDLE_UPLOAD, 3, R.string.file_kanri_btn_bundle_upload)
                .setIcon(android.R.drawable.ic_menu_upload);

    	return true;
    }

	/**
     * オプションメニュー表示メソッド
     * @param pMenu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
    	super.onPrepareOptionsMenu(pMenu);
    	return true;
    }

	/**
     * オプションメニュー選択イベント
     * @param pItem
     * @return
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		switch (pItem.getItemId()) {
		case MENU_ID_BACK:
			((Button) findViewById(R.id.btnFileKanriBack)).performClick();
			return true;
		case MENU_ID_DOWNLOAD:
			Button btnMenuDown = (Button) findViewById(R.id.btnFileKanriDownLoad);
			// A click happens only if the button is enabled, which keeps the menu consistent with
			// the empty-data-path rule set in initialize_end.
			if (btnMenuDown.isEnabled()) btnMenuDown.performClick();
			return true;
		case MENU_ID_UPLOAD:
			Button btnMenuUp = (Button) findViewById(R.id.btnFileKanriUpload);
			if (btnMenuUp.isEnabled()) btnMenuUp.performClick();
			return true;
		case MENU_ID_BUNDLE_UPLOAD:
			Button btnMenuBundleUp = (Button) findViewById(R.id.btnFileKanriBundleUpload);
			if (btnMenuBundleUp.isEnabled()) btnMenuBundleUp.performClick();
			return true;
		}
		// IDs not added here fall through to the base class.
		return super.onOptionsItemSelected(pItem);
	}

	/**
     * データファイル一覧を再表示する。
     */
	private int loadListData() {
		try {

			String strDownLoadPath = "";
			// For example, data path "/x/gweb" and download path "down" give "/x/gweb/down/"; the
			// trailing separator lets file names be appended directly.
			strDownLoadPath = mDataInfo.getDATA_PATH() + File.separator + mDataSystem.getDOWNLOADPATH() + File.separator;

			// The list is sorted in descending order. Entries that are not plain files, such as
			// subfolders, are skipped in the loop below.
			File[] subFile = FileAccess.GetFileList(strDownLoadPath
					, FileAccess.SORT_DESC);

			// The list is cleared in place so the adapter, which holds this same list, sees the
			// new contents after notifyDataSetChanged.
			mDataMainListLocal.clear();

			for (int n = 0; n < subFile.length; n++) {
				if (subFile[n].isFile() == true) {
					mDataMainListLocal.add(subFile[n].getName());
				}
			}

		} catch (Exception ex) {

		}

		// Returns 0 whatever happens. Any exception is swallowed, and the list keeps the names
		// added before the failure.
		return 0;
	}

	/**
	 * ファイル情報を表示する。
	 */
	public class BtnListAdapter extends ArrayAdapter<String> {
		Context mContext;

		/**
		 * コンストラクタ
		 *
		 * @param pContext
		 */
		public BtnListAdapter(Context pContext) {
			// Each row uses the file_kanri_dtl layout. Its name text is filled from the shared
			// mDataMainListLocal.
			super(pContext, R.layout.file_kanri_dtl, R.id.txtFileKanriFileName, mDataMainListLocal);
			mContext = pContext;
		}

		/**
		 * アクティビティに表示する内容をセットする
		 *
		 * @param position
		 *            行位置
		 * @param convertView
		 *            View
		 * @param parent
		 *            ViewGroup
		 * @return View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated only when none is recycled. A reused view still gets a
			// fresh tag, text and button listeners below, so nothing from its old row carries
			// over.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}

			String dispFileName = mDataMainListLocal.get(position);
			String pTag = dispFileName;
			convertView.setTag(pTag);

			TextView tvFileName = (TextView)convertView.findViewById(R.id.txtFileKanriFileName);
			tvFileName.setText(dispFileName);
			//--ボタン
			Button btDisp = (Button)convertView.findViewById(R.id.BtnFileKanriDisp);
			// The row position is stored as the tag and parsed back on click, so the listener
			// reads whatever file name is at that index when the click happens.
			btDisp.setTag(position);
			btDisp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int position = Integer.parseInt(arg0.getTag().toString());
					String dispFileName = mDataMainListLocal.get(position);
					String strDownLoadPath = mDataInfo.getDATA_PATH() + File.separator
											+ mDataSystem.getDOWNLOADPATH() + File.separator;
					Intent intent = new Intent();
					File file = new File(strDownLoadPath + dispFileName);
					if (file.exists()) {
						Uri path = Uri.fromFile(file);
						// MimeTypeMap keys are lower case, so the extension is lowered first. For
						// example, "Report.PDF" gives "pdf", which maps to "application/pdf".
						String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
						extension = extension.toLowerCase();
						String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						try {
							// There are three cases. A known MIME type opens with that type. No
							// extension shows the not-installed toast. An unknown extension such
							// as "xyz" is sent as "application/xyz".
							if (!extension.equalsIgnoreCase("") && mimetype != null) {
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(path, mimetype);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else if(extension.equalsIgnoreCase("")){
								Toast.makeText(mContext,
										R.string.file_kanri_toast_message_app_not_installed,
										Toast.LENGTH_SHORT).show();
							} else {
								// 任意の拡張子をヘッダ情報に記述する場合
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(path, "application/" + extension);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

						} catch (ActivityNotFoundException e) {
							// Thrown when no installed app accepts the view intent; it shows the
							// same toast as the no-extension case.
							Toast.makeText(mContext,
									R.string.file_kanri_toast_message_app_not_installed,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						//ファイルが見つからないエラー
						final DialogInterface.OnClickListener errMsgClickDialog = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						};
						// A file that is listed but gone from disk gets a warning dialog whose OK
						// does nothing. The list is not reloaded here.
						MessageDialog.showAlertDialog(mContext, getText(
								R.string.common_alert_title_warning), getText(
								R.string.file_kanri_message_error_file_not_found),
								errMsgClickDialog);
					}
				}
			});
			//-- ボタン
			Button btDel = (Button)convertView.findViewById(R.id.BtnFileKanriDel);
			btDel.setTag(position);
			btDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Deletion goes through confirmDeleteFile, so nothing is removed without the
					// Yes dialog.
					int position = Integer.parseInt(arg0.getTag().toString());
					confirmDeleteFile(position);
				}
			});

			return convertView;
		}
	}

	private void confirmDeleteFile(int position) {
		mDeleteFileName = mDataMainListLocal.get(position);
		StringBuilder msg = new StringBuilder();
		msg.setLength(0);
		msg.append(getText(R.string.file_kanri_message_delete_file_confirm_addtop));
		msg.append(mDeleteFileName);
		msg.append(getText(R.string.file_kanri_message_delete_file_confirm_addend));
		// The message is the top text, then the file name, then the end text, then the
		// confirmation question.
		msg.append(getText(R.string.file_kanri_message_delete_file_confirm));
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question)
				, msg.toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strDownLoadPath = mDataInfo.getDATA_PATH() + File.separator
												+ mDataSystem.getDOWNLOADPATH() + File.separator;
						File file = new File(strDownLoadPath + mDeleteFileName);
						// The result of delete is not checked; reloading from disk afterwards
						// makes the list show whatever actually remains.
						if (file.exists()) file.delete();
						loadListData();
						// Needed because loadListData changes the adapter's list without telling
						// the adapter.
						mList_adapter_local.notifyDataSetChanged();
					}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

	}


	/**
     * 新スレッド処理（メイン処理）。
     */
	@Override
	protected void newThreadMainProcess() {

		InternetAccess internetAccess = null;
		try {
			// インターネット通信クラスのインスタンス生成
			internetAccess = new InternetAccess(mDataSystem, true);
			downloadFileListData(internetAccess);

			// The code sent to the base progress handler is 5 after a normal return and 3 after an
			// exception.
			mSuperProgressbarHandler.sendEmptyMessage(5);
		} catch (Exception e) {
			e.printStackTrace();
			if (internetAccess != null) {
				// On failure, the InternetAccess work folder is removed if it exists, so partial
				// downloads are not left behind.
				File tmpFile = new File(internetAccess.getWorkFolder());
				if(tmpFile.exists()) FileAccess.deleteFile(new File(internetAccess.getWorkFolder()));
			}
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}

	}

	/**
     * 新スレッド終了後処理。
     */
	@Override
	protected void newThreadFinishProcess() {
		// A null list means no usable list was parsed. In that case the "Internet" folder beside
		// the send work path is removed and code 3 is sent. Otherwise the list is handed to
		// FileKanriDownLoadActivity under "FILEKANRI_LIST" before moving there.
		if(mFileKanriList == null) {
			// For example, a send work path of "/a/b/send" has the parent "/a/b", giving
			// "/a/b/Internet/".
			String workFolder = new File(mDataSystem.getSendWorkPath()).getParent() + File.separator + "Internet" + File.separator;
			File tmpFile = new File(workFolder);
			if(tmpFile.exists()) FileAccess.deleteFile(tmpFile);
			mSuperProgressbarHandler.sendEmptyMessage(3);
		} else {
			Intent intent = new Intent(this, FileKanriDownLoadActivity.class);
			//ここにシェアドデータの設定が入る
			setDeliveryData(FileKanriDownLoadActivity.class, "FILEKANRI_LIST", mFileKanriList);
			//現在の画面の非表示、次画面のインテントへ
			nextActivity(intent, Activity.RESULT_FIRST_USER);
		}
	}

	/** 新スレッド処理エラー時の処理 */
	@Override
	protected void newThreadProcessError() {
		// Codes without a case, including 0, show nothing.
		switch (mDownloadResult) {
		case -1:
			Toast.makeText(this, R.string.file_kanri_toast_download_error, Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(this, R.string.file_kanri_toast_download_nodata, Toast.LENGTH_SHORT).show();
			break;
		case -3:
			Toast.makeText(this, R.string.file_kanri_toast_download_httperror, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void dispDataRefresh() {
	}

    /**
     * ダウンロード処理。<br>
     * 　ファイル管理ダウンロード要求を送信する。
     * @param pInternetAccess インターネット通信クラス
     * @return  0:成功、-1:失敗
     * @throws Exception
     */
    private int downloadFileListData(InternetAccess pInternetAccess)
            throws Exception {

    	// Changes the progress message before the request is sent.
    	changeAlertMessage(R.string.file_kanri_message_reading);

        // ダウンロード先ファイルパス（設定ファイル）
     	String resultFilepath = "";
    	//--パラメータ設定
    	HashMap<String, String> paraMap = new HashMap<String, String>();
    	// The request names the mode "dfilekanrilist" and identifies the device and user by the
    	// link unique ID, the unique ID and the link user ID.
    	paraMap.put("mode", "dfilekanrilist");
    	String strUNIQUE_ID = mDataInfo.getLINK_UNIQUE_ID();
    	String strUNIQUE_ID_J = mDataInfo.getUNIQUE_ID();
    	String strUSERID = mDataInfo.getLINK_USERID();
    	paraMap.put("unid", strUNIQUE_ID);
    	paraMap.put("junid", strUNIQUE_ID_J);
    	paraMap.put("uid", strUSERID);

    	// ダウンロード
        resultFilepath = pInternetAccess.downloadData("", paraMap);

        // ダウンロードレスポンスコードを取得
    	mDownloadResult = pInternetAccess.getDownResultCode();

    	// Only result code 0 is parsed. Any other code stays in mDownloadResult for
    	// newThreadProcessError, and the method still returns 0.
    	if (mDownloadResult == 0) {
    		// ダウンロード成功時処理
            // データファイルの分析処理
		        try {

					List<String[]> listFile = readSettingFile(resultFilepath);

					// readSettingFile returns an empty list both for an empty file and for a read
					// failure, so either case becomes -2, "no data".
					if (listFile.size() <= 0) {
						mFileKanriList = null;
						mDownloadResult = -2;
						return -1;
					} else {
						mFileKanriList = new ArrayList<DataFileKanri>();
				        //ここで設定値を書き込んでおく。
						mFileKanriList.clear();
						for(int i=0; i<listFile.size(); i++) {
							// Each CSV row becomes one DataFileKanri, in file order.
							mFileKanriList.add(new DataFileKanri(listFile.get(i)));
						}
					}
		        } catch (Exception ex) {
		        	// Only a DataFileKanri constructor failure reaches here. The exception is
		        	// rethrown, so newThreadMainProcess removes the work folder and sends 3.
		        	mDownloadResult = -2;
		        	throw ex;
		        }

		        // Resets the code to 0 after a successful parse.
		        mDownloadResult = 0;

    	}

        return 0;
    }

	/**
	 * Reads the file as Shift_JIS and skips empty lines. Each line is split on commas with limit
	 * -1 so trailing empty fields stay: "a,b,," gives ["a","b","",""]. Any exception clears the
	 * list, so callers see either every row or none.
	 */
	public static List<String[]> readSettingFile(String argFilePath) {
		List<String[]> rtnList = new ArrayList<String[]>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(argFilePath);
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(fis, "shift-jis"));
			String line;
			while ((line = bufferedreader.readLine()) != null) {
				if (line.length() != 0) {
					String[] items = line.split(",", -1);
					rtnList.add(items);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnList.clear();
		} finally {
			// Closing the file stream releases the file. The reader wraps this stream and is not
			// closed separately.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtnList;
	}


}
