/*
 * Shows a checklist of file-management entries handed over by the calling screen and downloads the
 * checked ones into the app's download folder. initialize_begin reads the delivered list and
 * builds one ListDetailItem per entry, and initialize_end binds the list view to those items. The
 * download button starts a background thread whose main process runs processDownloadedFileKanri,
 * which records an outcome code in mDownloadResult. newThreadFinishProcess then either shows an
 * error dialog before returning to FileKanriActivity or returns directly, handing the list back
 * each time. mFileKanriList and mListDetailItems are matched by index throughout.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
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

public class FileKanriDownLoadActivity extends GWebBaseActivity {

	// 設定・取得用KEY(ファイル管理リスト)
	public static final String DELI_KEY_FILEKANRI_LIST = "FILEKANRI_LIST";
	
	// Common Menu ID
	private final int MENU_ID_RETURN = 1;
	/**
	 * Each menu ID is routed in onOptionsItemSelected to performClick on the matching button, so a
	 * menu choice and a button press run the same listener code.
	 */
	private final int MENU_ID_GET = 2;
	private final int MENU_ID_SELECT_ALL = 3;
	private final int MENU_ID_UNSELECT_ALL = 4;
	
	// ファイルデータリストVIEW
	private ListView mListView = null;
	
	private DataSystem mDataSystem;
	private DataInfo mDataInfo;
	
	private List<DataFileKanri> mFileKanriList;			// ファイル管理リスト
	/**
	 * Holds exactly one item per mFileKanriList entry, at the same index; the download loop reads
	 * the check state here and the download parameters there using one index i, so both lists must
	 * keep the same order and length.
	 */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();
	
	/**
	 * Written on the worker thread and read in newThreadFinishProcess: 0 means success, -1 an
	 * unexpected failure, -4 a failed copy, and other values come from
	 * InternetAccess.getDownResultCode.
	 */
	private int mDownloadResult;
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		setContentView(R.layout.file_kanri_download);
		super.onCreate(pSavedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 作業ディレクトリが存在する場合は作業ディレクトリごと削除
		String workFolder = new StringBuilder(String.valueOf(new File(mDataSystem.getSendWorkPath()).getParent())).append(File.separator).append("Internet").append(File.separator).toString();
		// The work folder is an "Internet" directory beside the send work path; for example, a
		// send work path of /a/b/work gives /a/b/Internet/. It is deleted with its contents on
		// every destroy if it exists, whether or not a download ran.
		File tmpFile = new File(workFolder);
		if( tmpFile.exists() )
			FileAccess.deleteFile(tmpFile);
	}
	
	@Override
	protected void dispDataRefresh() {		
	}

	@Override
	protected void initialize_begin() {
		// 戻るボタン
		((Button) findViewById(R.id.FileKanriDownLoadBtnBack)).setOnClickListener(OnBtnBackClick);
		// ダウンロードボタン
		((Button) findViewById(R.id.FileKanriDownLoadBtnDownLoad)).setOnClickListener(OnBtnDownloadClick);
		// 全選択ボタン
		((Button) findViewById(R.id.FileKanriDownLoadBtnAllSelect)).setOnClickListener(OnBtnSelectAllClick);
		// 全選択解除ボタン
		((Button) findViewById(R.id.FileKanriDownLoadBtnAllNoSelect)).setOnClickListener(OnBtnUnselectAllClick);
		
		// 自動送信時利用不可
		mIsAutoSendAvailable = false;
		
		// 初期データセッティング
		mDataSystem = getDataSystem();
		mDataInfo =  getDataInfo();

		// 渡された情報の取得
		mFileKanriList = (List<DataFileKanri>)getDeliveryData(DELI_KEY_FILEKANRI_LIST);
		
		// The display text of each row is DataFileKanri.toString(). New items start checked, so by
		// default every delivered entry is downloaded.
		for( int i=0; i<mFileKanriList.size(); i++ ) {
			mListDetailItems.add(new ListDetailItem(mFileKanriList.get(i).toString()));
		}
	}
	
	@Override
	protected void initialize_end() {
		// リスト
		mListView = (ListView)findViewById(R.id.FileKanriDownLoadListViewMain);
		mListView.setAdapter(new ListViewAdapter(this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// 選択状態を反転
				ListDetailItem ldi = mListDetailItems.get(pPosition);
				// Toggles only the model item; notifyDataSetInvalidated then makes the adapter
				// redraw, so getView re-reads isChecked for each visible row.
				ldi.setChecked(!ldi.isChecked());
				
				ListViewAdapter adapter = (ListViewAdapter)mListView.getAdapter();
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	protected void newThreadMainProcess() {
		// ダウンロード処理
		try {
			// Download failures are recorded in mDownloadResult rather than thrown, so message 2
			// is also sent for them; message 3 is sent only when an exception escapes.
			processDownloadedFileKanri();
			// 終了処理メッセージの送信
			mSuperProgressbarHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void newThreadFinishProcess() {
		String strErrorMsg = null;
		// Any nonzero code leads to the warning dialog below, and the screen returns only after
		// the user dismisses it; a code of 0 returns at once.
		switch(mDownloadResult) {
		case -1:	// ダウンロード結果エラー
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_error).toString();
			break;
		case -2:	// ダウンロードデータなし
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_nodata).toString();
			break;
		case -3:	// HTTPエラー
			strErrorMsg = getText(R.string.file_kanri_download_toast_download_httperror).toString();
			break;
		case -4:	// 一時格納先ファイルコピー処理エラー
			strErrorMsg = getText(R.string.file_kanri_download_message_error_file_copy).toString();
			break;
		default:
			break;
		}
		
		// エラーメッセージの表示
		if( mDownloadResult != 0 ) {
			
			// ダイアログ表示
			MessageDialog.showAlertDialog(FileKanriDownLoadActivity.this,
					getText(R.string.common_alert_title_warning),
					strErrorMsg,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// ファイル管理アクティビティに戻る
							Intent intent = new Intent(FileKanriDownLoadActivity.this,FileKanriActivity.class);
							
							// The list is delivered back under DELI_KEY_FILEKANRI_LIST with this
							// class as sender. Both finish paths return with code 4, while the
							// back button uses 5 and delivers nothing.
							setDeliveryData(FileKanriDownLoadActivity.class.getName(), DELI_KEY_FILEKANRI_LIST, mFileKanriList);
							
							// サブ画面の終了処理
							previousActivity(intent,4);
						}
					});
			
		} else 	{			
			// ファイル管理アクティビティに戻る
			Intent intent = new Intent(this,FileKanriActivity.class);
			
			setDeliveryData(FileKanriDownLoadActivity.class.getName(), DELI_KEY_FILEKANRI_LIST, mFileKanriList);
			
			// サブ画面の終了処理
			previousActivity(intent,4);
		}
	}

	@Override
	protected void newThreadProcessError() {
		// Only shows a toast; unlike newThreadFinishProcess it does not leave this screen.
		Toast.makeText(this, R.string.file_kanri_download_toast_get_error, Toast.LENGTH_SHORT).show();
	}
	
	// ファイル管理ダウンロード処理
	private void processDownloadedFileKanri() {
		// Declared outside the try so that the catch block can reach its work folder.
		InternetAccess os = null;
		try {
			// Web送信クラスを生成
			os = new InternetAccess(this.mDataSystem,true);
			
			// The path ends with a separator so that file names can be appended directly; for
			// example, DATA_PATH "/sd/data" and DOWNLOADPATH "down" give "/sd/data/down/".
			String strDownLoadPath = new StringBuilder(String.valueOf(this.mDataInfo.getDATA_PATH())).append(File.separator).append(mDataSystem.getDOWNLOADPATH()).append(File.separator).toString();
			// 格納先Directoryの存在チェック
			File file_base = new File(strDownLoadPath);
			if (!file_base.exists())
				file_base.mkdirs();
			
			// Only checked items are fetched, one request per item. Index i selects both the check
			// state and the DataFileKanri record.
			for( int i=0; i<mListDetailItems.size(); i++ ) {
				if( mListDetailItems.get(i).isChecked() ) {
					// URLのパラメータを生成
					HashMap<String, String> paraMap = new HashMap<String, String>();
					// The fixed mode plus the record's key fields go in the query map, while
					// DATA_FILE is passed to downloadData as a separate argument.
					paraMap.put("mode", "dfilekanridata");
					
					// ダウンロード対象のファイル管理リストデータ取得
					DataFileKanri wkDI = mFileKanriList.get(i);
					String strPARA_UNIQUE_ID = wkDI.getUNIQUE_ID();
					String strPARA_USERID = wkDI.getUSERID();
					String strPARA_MAKE_KBN = wkDI.getMAKE_KBN();
					String strPARA_CLIENT_NO = wkDI.getCLIENT_NO();
					String strPARA_SEQNO = wkDI.getSEQNO();
					String strPARA_DATA_FILE = wkDI.getDATA_FILE();
					
					paraMap.put("unid", strPARA_UNIQUE_ID);
					paraMap.put("uid", strPARA_USERID);
					paraMap.put("mkbn", strPARA_MAKE_KBN);
					paraMap.put("cno", strPARA_CLIENT_NO);
					paraMap.put("seq", strPARA_SEQNO);
					
					// ダウンロード
					String resultFilepath = os.downloadData(strPARA_DATA_FILE, paraMap);
					
					// ダウンロード結果を格納
					mDownloadResult = os.getDownResultCode();
					
					// ダウンロード結果チェック
					if( mDownloadResult != 0 ) {
						// The first nonzero result stops the loop and leaves that code for
						// newThreadFinishProcess; files copied by earlier iterations stay in place
						// and later checked items are not fetched.
						break;
					}
					
					// 正常の場合一時フォルダから取得データを指定フォルダにコピー
					try {
						// The target keeps the downloaded file's base name; for example, a temp
						// result "/tmp/x/report.pdf" becomes "/sd/data/down/report.pdf".
						File destFile = new File(new StringBuilder(String.valueOf(strDownLoadPath)).append(new File(resultFilepath).getName()).toString());
						// ファイルが存在する場合は上書きする
						if( destFile.exists() )
							destFile.delete();
						// Any existing target is deleted first, so the copy replaces it. A copy
						// failure becomes code -4 and ends the loop.
						FileAccess.copyFile(resultFilepath, new StringBuilder(String.valueOf(strDownLoadPath)).append(new File(resultFilepath).getName()).toString());
					} catch (Exception e) {
						mDownloadResult = -4;
						break;
					}
				}
			}
		} catch (Exception e) {
			// On an unexpected error the work folder is cleared. mDownloadResult is set to the
			// download error code.
			e.printStackTrace();
			mDownloadResult = -1;
			// 作業ディレクトリが存在する場合は作業ディレクトリごと削除
			if( new File(os.getWorkFolder()).exists() )
				FileAccess.deleteFile(new File(os.getWorkFolder()));
		}
	}
	
	/**
	 * 戻るキー押下処理
	 */
	@Override
	protected void onPreviosKeyPush() {
		// ファイル管理画面へ戻る
		((Button) findViewById(R.id.FileKanriDownLoadBtnBack)).performClick();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		//メニューボタン押下時の　メニュー
		pMenu.add(Menu.NONE, MENU_ID_RETURN, Menu.NONE, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(Menu.NONE, MENU_ID_GET, 1, getString(R.string.file_kanri_download_btn_download)).setIcon(android.R.drawable.ic_menu_set_as);
		pMenu.add(Menu.NONE, MENU_ID_SELECT_ALL, 2, getString(R.string.common_btn_allselect)).setIcon(android.R.drawable.ic_menu_agenda);
		pMenu.add(Menu.NONE, MENU_ID_UNSELECT_ALL, 3, getString(R.string.common_btn_allnoselect)).setIcon(android.R.drawable.ic_menu_sort_by_size);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = true;
		switch (pItem.getItemId()) {
		case MENU_ID_RETURN :
			// 画面戻るボタン押下時の処理
			((Button) findViewById(R.id.FileKanriDownLoadBtnBack)).performClick();
			break;
		case MENU_ID_GET :
			((Button) findViewById(R.id.FileKanriDownLoadBtnDownLoad)).performClick();
			break;
		case MENU_ID_SELECT_ALL :
			((Button) findViewById(R.id.FileKanriDownLoadBtnAllSelect)).performClick();
			break;
		case MENU_ID_UNSELECT_ALL :
			((Button) findViewById(R.id.FileKanriDownLoadBtnAllNoSelect)).performClick();
			break;
		default:
			// IDs other than the four added in onCreateOptionsMenu are passed to the base class,
			// which decides the return value.
			result = super.onOptionsItemSelected(pItem);
			break;
		}
		return result;
	}
	
	// 戻るボタン押下時のイベントリスナー生成
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			//ファイル管理アクティビティに戻る
			Intent intent = new Intent(FileKanriDownLoadActivity.this,FileKanriActivity.class);
			// Leaves without delivering the list, using code 5 so that it differs from the finish
			// paths' code 4.
			previousActivity(intent,5);
		}
	};
	
	// ダウンロードボタン押下時のイベントリスナー生成
	private View.OnClickListener OnBtnDownloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			// At least one item must be checked; otherwise a toast is shown and no thread starts,
			// so processDownloadedFileKanri never runs on an empty selection.
			boolean hasCheckedItems = false;
			for( int i=0; i<mListDetailItems.size(); i++ ) {
				if( mListDetailItems.get(i).isChecked() ) {
					hasCheckedItems = true;
					break;
				}
			}
			if( !hasCheckedItems ) {
				Toast.makeText(FileKanriDownLoadActivity.this, R.string.file_kanri_download_toast_none_selected_item, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 処理中メッセージの表示
			startNewThread(R.string.message_processing);
		}
	};
	
	// 全選択ボタン押下時のイベントリスナー生成
	private View.OnClickListener OnBtnSelectAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			// Sets every item's check state and then invalidates the adapter so that all visible
			// rows redraw.
			for( int i=0; i<mListDetailItems.size(); i++ ) {
				ListDetailItem ldi = mListDetailItems.get(i);
				ldi.setChecked(true);
			}
			ListViewAdapter adapter = (ListViewAdapter)mListView.getAdapter();
			adapter.notifyDataSetInvalidated();
		}
	};
	
	// 全選択解除ボタン押下時のイベントリスナー生成
	private View.OnClickListener OnBtnUnselectAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			// Clears every item's check state and then invalidates the adapter so that all visible
			// rows redraw.
			for( int i=0; i<mListDetailItems.size(); i++ ) {
				ListDetailItem ldi = mListDetailItems.get(i);
				ldi.setChecked(false);
			}
			ListViewAdapter adapter = (ListViewAdapter)mListView.getAdapter();
			adapter.notifyDataSetInvalidated();
		}
	};
	
	/*******************************************************************************************************************
	 * ListViewAdapter
	 * 
	 * 
	 */
	private class ListViewAdapter extends ArrayAdapter<ListDetailItem> {

		public ListViewAdapter(Context pContext) {
			// Backed directly by mListDetailItems, so check changes made elsewhere appear once the
			// adapter is invalidated. Rows use the detail layout, with the file name in the given
			// text view.
			super(pContext, R.layout.file_kanri_download_dtl, R.id.FileKanriDownLoadDtlFileName, mListDetailItems);
		}
		
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// A recycled row still shows its previous item, so the check mark and text are set
			// again on every call. Only new rows are built through super.getView.
			View row = pConvertView;
			try{
				if (row == null) {
					row = super.getView(pPosition, row, pParent);
				}
				
				// 選択状態をセット
				CheckedTextView checkMark = (CheckedTextView)row.findViewById(R.id.FileKanriDownLoadDtlCheck);
				checkMark.setChecked(mListDetailItems.get(pPosition).isChecked());
				
				// ファイル名をセット
				TextView textView = (TextView)row.findViewById(R.id.FileKanriDownLoadDtlFileName);
				textView.setText(mListDetailItems.get(pPosition).toString());
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return row;
		}
	}

	/*******************************************************************************************************************
	 * ListViewに表示データ要素クラス
	 * 
	 * ListViewの要素となるクラスで1行分のデータを構築
	 * 
	 */
	private class ListDetailItem {
		private String mDataFileNm;
		private boolean _isChecked;
		
		public ListDetailItem(String pDataFileNm) {
			// Items start checked, which makes the default action download the whole delivered
			// list.
			this._isChecked = true;
			this.mDataFileNm = pDataFileNm;
		}
		
		@Override
		public String toString() {
			return this.mDataFileNm;
		}
		
		protected boolean isChecked() {
			return this._isChecked;
		}
		
		protected void setChecked(boolean pIsChecked) {
			this._isChecked = pIsChecked;
		}
	}
}
