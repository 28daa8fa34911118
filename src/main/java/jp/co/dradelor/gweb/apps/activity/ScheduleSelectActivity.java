/*
 * Lets the user choose which delivered schedules to register as new sites, then registers them.
 * initialize_begin wraps each DataInfo from SCHEDULE_LIST in a ListDetailItem, checked by default,
 * and initialize_end binds mListDetailItems to the ListView through ListViewAdapter. Row taps,
 * select-all and unselect-all only flip these flags and invalidate the adapter. The get button
 * requires at least one checked item before calling startNewThread. The newThreadMainProcess
 * override then registers each checked item and moves its files out of the work path.
 * newThreadFinishProcess hands the whole schedule list on to MainListActivity, and onDestroy
 * deletes the Internet work folder. Menu items and the back key forward to the matching buttons'
 * performClick.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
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
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * スケジュール取込・選択画面
 * 
 * スケジュール(工事案件)を取り込み、登録します
 * 登録なので、現場を新規登録します。
 * 
 */
public class ScheduleSelectActivity extends GWebBaseActivity{
	
	/** 受け渡しデータ名：スケジュールデータリスト */
	public static final String DELI_KEY_SCHEDULE_LIST = "SCHEDULE_LIST";
	/** 受け渡しデータ名：スケジュールファイル作業パス */
	public static final String DELI_KEY_SCHEDULE_WORK_PATH = "SCHEDULE_WORK_PATH";

	/**
	 * Compile-time constants counting up from Menu.FIRST, usable as case labels in
	 * onOptionsItemSelected, where each one maps to one of the four buttons.
	 */
	private final int MENU_ID_RETURN		= Menu.FIRST;
	private final int MENU_ID_GET			= Menu.FIRST + 1;
	private final int MENU_ID_SELECT_ALL  = Menu.FIRST + 2; 
	private final int MENU_ID_UNSELECT_ALL = Menu.FIRST + 3;

	/** リストビュー */
	private ListView mListView;
	
	/** データシステムオブジェクト */
	private DataSystem mDataSystem;
	
	/** スケジュール情報リスト */
	private List<DataInfo> mScheDuleInfoList;
	
	/** リストビュー詳細アイテム */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();
	
	/*************************************************
	 * リストビューの明細行を表わすItem
	 *
	 *
	 * スケジュールのリストビューの明細行を表わすアイテムクラス
	 * 定義場所：ListDetailItem
	 * 
	 *************************************************/
	private class ListDetailItem {
		/**
		 * Items start checked, so without any user action every delivered schedule is selected for
		 * import.
		 */
		private boolean _isChecked = true;
		
		// データインフォ
		private DataInfo mDataInfo;
		
		/**
		 * コンストラクタ
		 */
		public ListDetailItem(DataInfo pDataInfo) {
			// Holds the same DataInfo reference as mScheDuleInfoList, so the setters applied in
			// processDownloadedSchedule change the very objects that newThreadFinishProcess later
			// passes on.
			this.mDataInfo = pDataInfo;
		}
		
		@Override
		public String toString() {
			// ArrayAdapter fills its text view from toString, so the project name is what the base
			// getView shows. The override below also sets it explicitly.
			return mDataInfo.getPROJECT_NM();
		}

		/** チェックしているかを調べます */
		protected boolean isChecked() {
			return _isChecked;
		}

		/** チェックをセットします */
		protected void setChecked(boolean isChecked) {
			this._isChecked = isChecked;
		}
	
		/** データインフォを返します */
		protected DataInfo getDataInfo() {
			return this.mDataInfo;
		}
		
		/** アドレスを返します */
		public String PROJECT_ADDRESS(){
			return mDataInfo.getPROJECT_ADDRESS();
		}
		

	}

	/**
	 * リストビュー用アダプター
	 *
	 *
	 * スケジュールのリストビュー用のアダプタ
	 * 
	 */
	private class ListViewAdapter extends ArrayAdapter<ListDetailItem> {

		/** コンストラクタ */
		public ListViewAdapter(Context pContext) {
			// The adapter is built over mListDetailItems itself, so it sees the flags the click
			// handlers change. That list must be filled before initialize_end creates this
			// adapter.
			super(pContext, R.layout.schedule_list_dtl, R.id.ScheduleDtlText, mListDetailItems);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			try {
				if (pConvertView == null) {
					// Only a new row goes through the base class, which inflates
					// schedule_list_dtl; a recycled row is reused. Every field is then rewritten
					// below, so a recycled row never keeps the previous item's values.
					pConvertView = super.getView(pPosition, pConvertView, pParent);
				}
				CheckedTextView makeCheckMark = (CheckedTextView) pConvertView
				.findViewById(R.id.ScheduleDtlCheck);
				
				// The check mark follows the item's own flag, not the ListView's choice state,
				// which is why each toggle calls notifyDataSetInvalidated to redraw.
				makeCheckMark.setChecked(mListDetailItems.get(pPosition).isChecked());
			
				((TextView) pConvertView
						.findViewById(R.id.ScheduleDtlText))
						.setText(mListDetailItems.get(pPosition).toString());
				
				((TextView) pConvertView
						.findViewById(R.id.ScheduleDtlAddress))
						.setText(mListDetailItems.get(pPosition).PROJECT_ADDRESS());
				
			}
			catch (Exception ex) {
				// A failure while filling the row is printed, and the row is still returned,
				// possibly only partly filled.
				ex.printStackTrace();
			}
			return pConvertView;
		}
	}

	/************************************************
	 *  戻るボタン押下時の処理
	 *  
	 *  Intentを生成し、スケジュール条件画面へ遷移する
	 *	
	 *@param(View v) 使用せず
	 *
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

		/**
		 * スケジュール条件画面へ遷移する
		 */
		@Override
		public void onClick(View v){
			
			Intent myIntent = new Intent(ScheduleSelectActivity.this, ScheduleCondActivity.class);
			previousActivity(myIntent, 5);
		}
	};
	
	/************************************************
	 * 取込ボタン押下時の処理
	 *  
	 *@param(View v) 使用せず
	 *
	 ************************************************/
	private View.OnClickListener OnBtnScheduleGetClick = new View.OnClickListener() {

		/**
		 *スケジュールを取り込む
		 */
		@Override
		public void onClick(View v){

			// The scan stops at the first checked item. An empty list counts as nothing selected
			// and gets the toast.
			boolean isCkSel = false;
			
			// 選択しているものがあるかチェック
			for (int j = 0; j < mListDetailItems.size(); j++) {
				if (mListDetailItems.get(j).isChecked()) {
					isCkSel = true;
					break;
				}
			}
			
			//選択しているものが無い場合に処理を中断
			if (isCkSel == false) {
				Toast.makeText(ScheduleSelectActivity.this, R.string.schedule_list_toast_none_selected_item,
						Toast.LENGTH_SHORT).show();
				// Returning here means no thread starts and nothing is registered.
				return;
			}
			// スレッドの開始
			startNewThread(R.string.message_processing);
		}
	};
	
	/************************************************
	 * 全選択ボタン押下時の処理
	 *  
	 *@param(View v) 使用せず
	 *
	 ************************************************/
	private View.OnClickListener OnBtnSelectAllClick = new View.OnClickListener() {

		/**
		 * 全てのアイテムを選択する
		 */
		@Override
		public void onClick(View v){

			// 全てをチェックで
			for (int i = 0; i < mListDetailItems.size(); i++) {
				mListDetailItems.get(i).setChecked(true);
			}
			
			//リストをリセット
			((ListViewAdapter) mListView.getAdapter()).notifyDataSetInvalidated();
		}
		
	};
	
	/************************************************
	 * 全非選択ボタン押下時の処理
	 *  
	 *@param(View v) 使用せず
	 *
	 ************************************************/
	private View.OnClickListener OnBtnUnselectAllClick = new View.OnClickListener() {

		/**
		 * 全てのアイテムの選択を解除する
		 */
		@Override
		public void onClick(View v){

			// 全てのチェックを外す
			for (int i = 0; i < mListDetailItems.size(); i++) {
				mListDetailItems.get(i).setChecked(false);
			}
			
			//リストをリセット
			((ListViewAdapter) mListView.getAdapter()).notifyDataSetInvalidated();
		}
	};
	
	/************************************************
	 * 画面表示処理
	 *
	 *
	 * 画面表示を行います
	 *
	 * 処理詳細
	 * ・ContentViewのセット
	 *
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState) 
	{
		// 画面をセットする。
		setContentView(R.layout.schedule_list);
		// setContentView comes before super.onCreate, so the schedule_list views already exist
		// during the base class's creation work.
		super.onCreate(pSavedInstanceState);
		
	}
	
	/*************************************************************************************
	 * onDestroy
	 * 
	 * onDestroyイベント
	 * (戻る処理・メニュー操作以外の方法でActivityが破棄された場合)
	 * 
	 ************************************************************************************/
	@Override
	protected void onDestroy() {
 		// Uses mDataSystem, which initialize_begin sets. The folder removed is a sibling named
 		// Internet of the send work path: a send work path of /data/app/send deletes
 		// /data/app/Internet/.
 		super.onDestroy();
 		
 		
 		// 作業フォルダを削除
 		String delWorkFolder = new File(mDataSystem.getSendWorkPath()).getParent() + File.separator
		+ "Internet" + File.separator;
 		File delFolder = new File( delWorkFolder );
 		if( delFolder.exists()){
 			FileAccess.deleteFile(delFolder);
 		}
	}
	
	/****************************************************
	 * 初期処理(１)
	 * 前画面から引き渡されたObjectを取得、
	 * 表示中のデータを取得する.
	 * ボタンにクリックリスナーを設定
	 *　
	 *
	 * 前画面から引き渡されたObjectを取得し、
	 * 表示中のデータを取得する.
	 * ボタンにクリックリスナーを設定
	 *
	 *処理詳細 
	 *　１．自動送信不可に設定
	 *  ２．ボタンの動作を管理するクリックリスナーを設定
	 * 　３．スケジュールリスト表示データの取得
	 *  ４．取得したデータをリストに格納
	 *
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		// 自動送信不可
		mIsAutoSendAvailable = false;
		
		// 戻るボタン
		Button BtnBack = (Button) findViewById(R.id.ScheduleListBtnBack);
		BtnBack.setOnClickListener(OnBtnBackClick);	
		
		//取込ボタン
		Button BtnGet = (Button) findViewById(R.id.ScheduleListBtnGet);
		BtnGet.setOnClickListener(OnBtnScheduleGetClick);	
	
		// 全選択
		Button BtnSelAll = (Button) findViewById(R.id.ScheduleListBtnAllSelect);
		BtnSelAll.setOnClickListener(OnBtnSelectAllClick);
		
		// 全未選択
		Button BtnUnAll = (Button) findViewById(R.id.ScheduleListBtnAllNoSelect);
		BtnUnAll.setOnClickListener(OnBtnUnselectAllClick);	
		
		// データシステムを取得
		mDataSystem = this.getDataSystem();

		// スケジュールリストを取得
		mScheDuleInfoList = (List<DataInfo>) this.getDeliveryData(ScheduleSelectActivity.DELI_KEY_SCHEDULE_LIST);
		
		// データを格納
		for(int i = 0; i < mScheDuleInfoList.size(); i++){ 
			// One ListDetailItem per delivered DataInfo in the same order, so ListView positions
			// match indexes in mScheDuleInfoList.
			mListDetailItems.add( new ListDetailItem(mScheDuleInfoList.get(i)));
		}
		
	}
	
	/****************************************************
	 * 初期処理(２)
	 * 画面データ取得とリストビューにアダプタを設定
	 *
	 * 画面データ取得とリストビューにアダプタを設定
	 *
	 *処理詳細 
	 *　１．リストビューを取得・アダプタセット
	 *　２．スケジュールリスト　クリックリスナー設定
	 *
	 ****************************************************/
	@Override
	protected void initialize_end() {
		
		// スケジュール現場リスト取得
		this.mListView = (ListView) findViewById(R.id.ScheduleListListViewMain);
		this.mListView.setAdapter(new ListViewAdapter(this));

		// スケジュール現場リスト　コールリスナーセット
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView,
					int pPosition, long pId) {
				// チェック状態の反転
				ListDetailItem ldi = mListDetailItems.get(pPosition);
				// Tapping a row flips its flag, so a checked row becomes unchecked and a second
				// tap checks it again. The adapter is then invalidated so the check mark redraws.
				ldi.setChecked(!ldi.isChecked());
				// リストを再表示
				((ListViewAdapter) mListView.getAdapter())
					.notifyDataSetInvalidated();
			}
		});
	}
	
	/**************************************************************************
	 * 初期処理(３)
	 * 
	 **************************************************************************/
	@Override
	protected void dispDataRefresh() {}

	/**************************************************************************
	 * 新スレッドメイン処理
	 *
	 * 処理詳細
	 * ・選択されたスケジュールデータを登録し、結果をハンドラへ通知する
	 *
	 **************************************************************************/
	@Override
	protected void newThreadMainProcess() 
	{
		// The outcome is reported only through mSuperProgressbarHandler: 2 when
		// processDownloadedSchedule completes, 3 when it throws. An exception partway through
		// leaves the items handled before it already registered and moved.
		try
		{
			// スケジュールデータを処理
			this.processDownloadedSchedule();
			
			// 処理が終わったことをスレッドに伝えます
			mSuperProgressbarHandler.sendEmptyMessage(2);
		}
		catch (Exception e) {
			e.printStackTrace();

			// 処理が失敗したことをスレッドに伝えます
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	/**************************************************************************
	 * newThreadFinishProcess
	 *
	 * 新スレッドの終了処理
	 * 
	 * 処理詳細
	 * スケジュールリストを受け渡し、MainListActivityへ遷移
	 * 
	 **************************************************************************/
	@Override
	protected void newThreadFinishProcess()
	{		
		
		// 遷移先MainListActivityオブジェクトを生成
		Intent myIntent = new Intent(ScheduleSelectActivity.this, MainListActivity.class);
		
		// スケジュール(工事案件)リストデータをセット
		setDeliveryData(ScheduleSelectActivity.class.getName(), ScheduleSelectActivity.DELI_KEY_SCHEDULE_LIST, mScheDuleInfoList);
		// 画面を遷移
		previousActivity(myIntent, 4);
	}
	
	/***************************************************
	 * newThreadProcessError
	 * 
	 * 新スレッド処理エラー時の共通処理
	 * (処理キャンセル時以外は呼び出し元主導で処理が行われる).
	 * 
	 * 処理詳細
	 * ・スケジュールの取得が出来てないのでトーストメッセージで知らせる
	 *
	 ***************************************************/
	@Override
	protected void newThreadProcessError()
	{
		Toast.makeText(ScheduleSelectActivity.this, R.string.schedule_list_toast_get_error,
				Toast.LENGTH_SHORT).show();
	}
	
	/***************************************************
	 * スケジュールデータを初期化する.
	 *
	 * スケジュールデータを初期化し、作業フォルダから移す。
	 * 
	 *処理詳細 
	 *　１．スケジュールリストを繰り返しで取得し、データエディットに
	 *　　　＊選択されているリストのみ＊登録する
	 *  ２．作業フォルダのファイルを案件フォルダへ移動する
	 *
	 ***************************************************/
	private void processDownloadedSchedule() 
	{
		DataInfo dataInfo; 				// 工事案件データ
		String scheDir; 			// 工事案件ディレクトリ
		File[] copyFiles;				// コピー元フォルダ配下のファイルリスト
		DataEdit dataedit = new DataEdit();
		// 更新フラグ
		int updateflgNo = 0;
		
		// 工事案件データを繰り返しで更新
		for(int i=0; i < this.mListDetailItems.size(); i++) {
			
			// 選択されていなければ飛ばし次へ
			if( mListDetailItems.get(i).isChecked()==false ){
				continue;
			}
			
			// 案件データに初期値を設定
			dataInfo = mListDetailItems.get(i).getDataInfo();
			// scheDir is read before makeBukkenDir and updateInfoData run and names the source
			// subfolder under the work path. The destination calls getDATA_PATH() again after
			// those calls, so source and destination can come from different values.
			scheDir = dataInfo.getDATA_PATH();
			
			if(i>0){
				try {
					// The pause depends on the list index, not on how many items were handled. If
					// item 0 is unchecked and items 1 and 2 are checked, it waits one second
					// before item 1 and again before item 2. Only an item at index 0 starts
					// without a wait, and an interrupt just ends the pause early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			// データインフォに情報を設定
			dataInfo.setTANTONAME(mDataSystem.getClientNm_Default());
			// TANTOID is filled from the phone number, while TANTONAME and CLIENTNAME both come
			// from getClientNm_Default.
			dataInfo.setTANTOID(mDataSystem.getPhoneNumber());
			dataInfo.setSYOZOKUNAME(mDataSystem.getSyozokuNm_Default());
			dataInfo.setSYOZOKUID(mDataSystem.getSyozokuCd_Default());
			dataInfo.setCLIENTNAME(mDataSystem.getClientNm_Default());
			
			// ログファイル名セット
			String projectNo = dataInfo.getPROJECT_NO();
			// The log file name is the project number plus .log, so project number A001 gives
			// A001.log.
			dataInfo.setLOGFILE_NAME(projectNo + ".log");
						
			// フォルダーを作成して、データを登録する。
			dataedit.makeBukkenDir(mDataSystem, dataInfo, this);
			// The project folder is made before the data is written and before files are moved
			// into it. updateflgNo stays 0 for every item.
			dataedit.updateInfoData(mDataSystem, dataInfo, updateflgNo, true);
			
			// コピー
			File copyFolder = new File(this.getDeliveryData(ScheduleSelectActivity.DELI_KEY_SCHEDULE_WORK_PATH) + File
					.separator + scheDir);
			
			// listFiles returns null when the folder is absent or not a directory, so a schedule
			// without downloaded files passes the check below with nothing moved.
			copyFiles = copyFolder.listFiles();	
			
			// Files are moved with renameTo, not copied, so the work folder empties as they go.
			// The boolean result is not checked, so a file that cannot be moved stays where it
			// was.
			if(copyFiles!=null && copyFiles.length>0){		
				for(int n = 0; n < copyFiles.length ; n++){
					// 写真は観測フォルダにリネーム
					if( copyFiles[n].getName().endsWith(".jpeg") ){
						
						// endsWith is case-sensitive, so only names ending exactly in .jpeg go
						// under OBSERVEPATH. For example, P1/a.jpeg lands in
						// DATA_PATH/OBSERVEPATH/a.jpeg, while P1/b.jpg lands in DATA_PATH/b.jpg.
						copyFiles[n].renameTo( 
								new File(dataInfo.getDATA_PATH() + File.separator
										+ mDataSystem.getOBSERVEPATH() 
										+ File.separator + copyFiles[n].getName()) );

					}
					else{
						// 写真以外は案件フォルダにリネーム
						copyFiles[n].renameTo( 
									new File(dataInfo.getDATA_PATH() + 
										File.separator + copyFiles[n].getName()) );
					}
				}
			}
		}
	}
	
	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *
	 * 処理詳細
	 * ・戻るボタンのクリックを呼び出し
	 *
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		
		// 戻るボタンキャッチ
		Button BtnBack = (Button) findViewById(R.id.ScheduleListBtnBack);
		// The device back key clicks the back button, so it runs OnBtnBackClick exactly as a tap
		// would.
		BtnBack.performClick();
	}
	
	/*******************************************************
	 * メニュー表示
	 *
	 * メニュー作成時の処理
	 *******************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) 
	{
		// メニューを作成して、作成したメニューを基底クラスに渡す。
		super.onCreateOptionsMenu(pMenu);
		
		//------------------------------------- 戻るボタンメニュー設定
		
		MenuItem itemOut = pMenu.add(0,
				MENU_ID_RETURN, 0, getString(R.string.common_btn_back));
		itemOut.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		//------------------------------------- スケジュール取込メニュー
		
		MenuItem itemEdit = pMenu.add(0, 
				MENU_ID_GET, 1, getString(R.string.schedule_list_btn_get));
		itemEdit.setIcon(android.R.drawable.ic_menu_set_as);
		
		//------------------------------------- 全選択ボタンメニュー
		MenuItem itemAllSelect = pMenu.add(0, 
				MENU_ID_SELECT_ALL, 2, getString(R.string.schedule_list_btn_select_all));
		itemAllSelect.setIcon(android.R.drawable.ic_menu_agenda);
	
		//------------------------------------- 全非選択ボタンメニュー
		MenuItem itemAllUnselect = pMenu.add(0, 
				MENU_ID_UNSELECT_ALL, 3, getString(R.string.schedule_list_btn_unselect_all));
		itemAllUnselect.setIcon(android.R.drawable.ic_menu_sort_by_size);
		
		// The order arguments 0 to 3 fix the menu order: back, get, select all, unselect all.
		return true;
	}

	/*******************************************************
	 * onPrepareOptionsMenu
	 *
	 * メニュー表示前に呼ばれるメソッド
	 *******************************************************/
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu)
	{
		super.onPrepareOptionsMenu(pMenu);
		
		return true;
	}
	
	/*******************************************************
	 * onOptionsItemSelected
	 *
	 * メニュー選択時の処理
	 * 
	 *処理詳細 
	 *　１．戻るボタン
	 *　２．取込ボタン
	 *　３．全選択ボタン
	 *　４．全非選択ボタン
	 *
	 *******************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) 
	{
		// Each case looks up the matching button and clicks it, so the menu reuses the button
		// listeners, including the get button's empty-selection check.
		switch(pItem.getItemId()){
		case MENU_ID_RETURN:	// 戻る
			Button BtnBack = (Button) findViewById(R.id.ScheduleListBtnBack);
			BtnBack.performClick();
			return true;
		case MENU_ID_GET:
			// 取込ボタンキャッチ
			Button BtnGet = (Button) findViewById(R.id.ScheduleListBtnGet);
			BtnGet.performClick();
			return true;
		case MENU_ID_SELECT_ALL:
			// 全選択ボタンキャッチ
			Button BtnSelAll = (Button) findViewById(R.id.ScheduleListBtnAllSelect);
			BtnSelAll.performClick();
			return true;
		case MENU_ID_UNSELECT_ALL:
			// 全非選択ボタンキャッチ
			Button BtnSUnAll = (Button) findViewById(R.id.ScheduleListBtnAllNoSelect);
			BtnSUnAll.performClick();
			return true;
		}
		// 基底クラスにメニューを渡す。
		return super.onOptionsItemSelected(pItem);
	}
	
}
