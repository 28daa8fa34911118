/*
 * Lets the user reorder a job's photo list by dragging rows in a TouchListView, save the new
 * order, or rebuild the list from the job's data files. initialize_begin takes the full and the
 * display lists handed over from PictureActivity and copies the display rows into
 * mDataImageListEdit, which directly backs ListAdapter, so drops reorder that list in place.
 * Saving runs on a worker thread: it walks the edited order, renumbers DISP_ORDER on matching
 * full-list entries and persists them, then progressbarHandler returns to PictureActivity on the
 * UI thread. The restore path also goes confirm dialog, worker thread, then a Handler; there
 * restoreListDataEnd reloads the job info, rebuilds both lists and rebinds a fresh adapter.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.TouchListView;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Shared state: mDataImageList holds every photo entry, mDataImageDispList one row per group, and
 * mDataImageListEdit holds copies of the display rows in the order the user sees; worker threads
 * and Handlers read and write these fields and the flags below.
 */
public class PictureEditOrderActivity extends GWebBaseActivity {

	/**
	 * 表示リスト
	 */
	private List<DataImage> mDataImageDispList;	

	/**
	 * 写真リスト
	 */
	private List<DataImage> mDataImageList;

	/**
	 * 編集リスト
	 */
	private List<DataImage> mDataImageListEdit;

	/**
	 * 追加リスト
	 */
	private List<DataImage> mDataImageListAdd;

	/**
	 * 削除されてない全追加リスト　リスト復旧に使用
	 */
	private List<DataImage> mDataImageListAddAll;
	
	/**
	 * ログアイテム
	 */
	private LogItem mLogItem = null;

	/**
	 * ログアイテムリスト
	 */
	private List<LogItem> mLogItemList = null;

	/**
	 * プログレスダイアログ
	 */
	private ProgressDialog mProgressDlg = null;

	/**
	 * メニューID
	 */
	private final int MENU_ID1 = Menu.FIRST;

	/**
	 * メニューID
	 */
	private final int MENU_ID2 = Menu.FIRST + 1;

	/**
	 * メニューID(再構築)
	 */
	private final int MENU_ID_REBUILD = Menu.FIRST + 2;

	/**
	 * システムデータ
	 */
	private DataSystem mDataSystem = null;

	/**
	 * 案件情報データ
	 */
	private DataInfo mDataInfo = null;

	/**
	 * Handlerからのメッセージパラメータ:失敗
	 */
	private final int HANDLER_MESSAGE_TYPE_FAILED = 1;

	/**
	 * Handlerからのメッセージパラメータ:戻る
	 */
	private final int HANDLER_MESSAGE_TYPE_RETURN = 2;

	/**
	 * ハンドリング処理結果メッセージパラメータ:復元処理終了
	 */
	protected final int HANDLER_MESSAGE_TYPE_RESTORE_FINISH = 3;

	/**
	 * 破壊データ復旧フラグ
	 */
	private boolean mRestoreCrashData = false;

	/**
	 * パス
	 */
	private String mDataPath = "";

	/**
	 * クラッシュフラグ
	 */
	private boolean mHasCrashed = false;

	/**
	 * Set by dispDataRefresh, by a finished save and by any restore; the back and save paths pass
	 * 4 to previousActivity while it is true and 5 otherwise.
	 */
	private boolean mHasUpdated = false;

	/**
	 * リストアダプター
	 */
	private ListAdapter mListAdapter = null;
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		setContentView(R.layout.picture_edit_order);
		super.onCreate(pSavedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reads the lists that PictureActivity stored under the two delivery keys and wires the three
	 * buttons; the edit list built here must exist before initialize_end creates the adapter over
	 * it.
	 */
	@Override
	protected void initialize_begin() {
		
		// 自動送信サービスの有効化フラグを設定
		mIsAutoSendAvailable = true;

		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "initialize_begin", "写真並び順編集画面 表示", null, "0", mDataInfo, mDataSystem);
		
		Button tmpBtnBack = (Button)this.findViewById(R.id.btnPictureEditOrderBack);
		tmpBtnBack.setOnClickListener(OnBtnPictureEditOrderBackClick);
		
		Button tmpBtnSave = (Button)this.findViewById(R.id.btnPictureEditOrderSave);
		tmpBtnSave.setOnClickListener(OnBtnPictureEditOrderClick);
		
		Button tmpBtnReBuild = (Button)this.findViewById(R.id.btnPictureEditOrderReBuild);
		tmpBtnReBuild.setOnClickListener(OnBtnPictureEditOrderReBuildClick);
		
		//写真リスト
		mDataImageList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST");
		
		//表示リスト
		mDataImageDispList = (List<DataImage>)this.getDeliveryData(PictureActivity.class, "DATA_IMAGE_DISP_LIST");
		
		// The edit list gets new DataImage objects filled field by field, so dragging rows changes
		// neither the order nor the contents of mDataImageDispList.
		mDataImageListEdit = new ArrayList<DataImage>();
		mLogItemList = new ArrayList<LogItem>();
		for (int iCnt = 0; iCnt < mDataImageDispList.size(); iCnt++){
			//画像情報取得
			DataImage dataImage = mDataImageDispList.get(iCnt);
			//データのコピーを作成
			DataImage dataDispImage = new DataImage();
				dataDispImage.setAngle(dataImage.getAngle());
				
				dataDispImage.setBLACKBOARD_DISP_FLG(dataImage.getBLACKBOARD_DISP_FLG());
				
				dataDispImage.setBLACKBOARD_ID(dataImage.getBLACKBOARD_ID());
				dataDispImage.setBLACKBOARD_XMLFILE(dataImage.getBLACKBOARD_XMLFILE());
				dataDispImage.setCOMMENT(dataImage.getCOMMENT());
				dataDispImage.setGPS_ADD_FLG(dataImage.getGPS_ADD_FLG());
				dataDispImage.setDATA_FILE(dataImage.getDATA_FILE());
				dataDispImage.setDATA_KBN(dataImage.getDATA_KBN());
				dataDispImage.setDISP_ORDER(dataImage.getDISP_ORDER());
				dataDispImage.setDISP_TYPE(dataImage.getDISP_TYPE());
				dataDispImage.setGPS_KBN(dataImage.getGPS_KBN());
				dataDispImage.setGPS_LATITUDE(dataImage.getGPS_LATITUDE());
				dataDispImage.setGPS_LONGITUDE(dataImage.getGPS_LONGITUDE());
				dataDispImage.setGPS_SATELLITECNT(dataImage.getGPS_SATELLITECNT());
				dataDispImage.setGROUP_ID(dataImage.getGROUP_ID());
				dataDispImage.setGROUP_KBN(dataImage.getGROUP_KBN());
				dataDispImage.setGROUP_NM(dataImage.getGROUP_NM());
				dataDispImage.setGROUP_NO(dataImage.getGROUP_NO());
				dataDispImage.setGSEQ_NO(dataImage.getGSEQ_NO());
				dataDispImage.setHASHCODE(dataImage.getHASHCODE());
				dataDispImage.setIMAGE_NM(dataImage.getIMAGE_NM());
				dataDispImage.setLOADDATE(dataImage.getLOADDATE());
				dataDispImage.setOUTPUT(dataImage.getOUTPUT());
				dataDispImage.setPICTURE_ID(dataImage.getPICTURE_ID());
				dataDispImage.setPICTURE_NM(dataImage.getPICTURE_NM());
				dataDispImage.setSEQ_NO(dataImage.getSEQ_NO());
				dataDispImage.setSTATUS(dataImage.getSTATUS());
				mDataImageListEdit.add(dataDispImage);
				// One log entry per row, labelled with its 1-based position, e.g. the third row
				// gets "3番目" with that row's image name as its value.
				mLogItem = new LogItem(String.valueOf(iCnt+ 1) + "番目");
				mLogItem.setItemVal(dataDispImage.getIMAGE_NM());
				mLogItemList.add(mLogItem);
		}
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "initialize_begin", "初期並び順:", mLogItemList, "0", mDataInfo, mDataSystem);

    }
	
	/**
	 * 表示リスト作成
	 */
	private void MakeDispListData() {

		// Clearing empties the list an existing ListAdapter still holds, and the new list is not
		// attached to any adapter, so every caller must bind a new ListAdapter afterwards, as
		// restoreListDataEnd does.
		mDataImageListEdit.clear();
		mDataImageListEdit = new ArrayList<DataImage>();
		for (int iCnt = 0; iCnt < mDataImageDispList.size(); iCnt++){
			//画像情報取得
			DataImage dataImage = mDataImageDispList.get(iCnt);
			//データのコピーを作成
			DataImage dataDispImage = new DataImage();
			dataDispImage.setAngle(dataImage.getAngle());
			dataDispImage.setBLACKBOARD_DISP_FLG(dataImage.getBLACKBOARD_DISP_FLG());
			dataDispImage.setBLACKBOARD_ID(dataImage.getBLACKBOARD_ID());
			dataDispImage.setBLACKBOARD_XMLFILE(dataImage.getBLACKBOARD_XMLFILE());
			dataDispImage.setCOMMENT(dataImage.getCOMMENT());
			dataDispImage.setGPS_ADD_FLG(dataImage.getGPS_ADD_FLG());
			dataDispImage.setDATA_FILE(dataImage.getDATA_FILE());
			dataDispImage.setDATA_KBN(dataImage.getDATA_KBN());
			dataDispImage.setDISP_ORDER(dataImage.getDISP_ORDER());
			dataDispImage.setDISP_TYPE(dataImage.getDISP_TYPE());
			dataDispImage.setGPS_KBN(dataImage.getGPS_KBN());
			dataDispImage.setGPS_LATITUDE(dataImage.getGPS_LATITUDE());
			dataDispImage.setGPS_LONGITUDE(dataImage.getGPS_LONGITUDE());
			dataDispImage.setGPS_SATELLITECNT(dataImage.getGPS_SATELLITECNT());
			dataDispImage.setGROUP_ID(dataImage.getGROUP_ID());
			dataDispImage.setGROUP_KBN(dataImage.getGROUP_KBN());
			dataDispImage.setGROUP_NM(dataImage.getGROUP_NM());
			dataDispImage.setGROUP_NO(dataImage.getGROUP_NO());
			dataDispImage.setGSEQ_NO(dataImage.getGSEQ_NO());
			dataDispImage.setHASHCODE(dataImage.getHASHCODE());
			dataDispImage.setIMAGE_NM(dataImage.getIMAGE_NM());
			dataDispImage.setLOADDATE(dataImage.getLOADDATE());
			dataDispImage.setOUTPUT(dataImage.getOUTPUT());
			dataDispImage.setPICTURE_ID(dataImage.getPICTURE_ID());
			dataDispImage.setPICTURE_NM(dataImage.getPICTURE_NM());
			dataDispImage.setSEQ_NO(dataImage.getSEQ_NO());
			dataDispImage.setSTATUS(dataImage.getSTATUS());

			mDataImageListEdit.add(dataDispImage);
		}
	}
	
	@Override
	protected void dispDataRefresh() {
		// Only marks the screen as changed, so leaving it asks PictureActivity for the
		// redisplaying transition (code 4).
		mHasUpdated = true;
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);
	}
	
	@Override
	protected void initialize_end() {
		//リスト表示
		TouchListView tlv = (TouchListView) this.findViewById(R.id.lstPictureEditOrderList);
		// ListAdapter passes mDataImageListEdit itself to ArrayAdapter, so adapter remove and
		// insert calls reorder that same list and saveImageData sees the dragged order.
		mListAdapter = new ListAdapter(this);
		tlv.setAdapter(mListAdapter);
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);			
	}
	
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Moves one row: for [A,B,C,D] and drop(0,2), removing A gives [B,C,D] and
				// inserting at 2 gives [B,C,A,D]; the target index is applied after the removal
				// shifts later rows.
				DataImage item = mListAdapter.getItem(from);
		
				mListAdapter.remove(item);

				mListAdapter.insert(item, to);
			}
		};
		
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
			@Override
			public void remove(int which) {
			}
		};
	
	@Override
	protected void onPreviosKeyPush() {
		// The hardware back key goes through the on-screen back button so both share the same
		// logging and transition choice.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
		((Button)this.findViewById(R.id.btnPictureEditOrderBack)).performClick();
	}

	/**
	 * 戻るボタン イベント
	 */
	private View.OnClickListener OnBtnPictureEditOrderBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnPictureEditOrderBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			
			//写真一覧画面へ切り替え
			Intent intent = new Intent(PictureEditOrderActivity.this, PictureActivity.class);
			// mHasUpdated decides the return code: 4 after a save, a restore or a refresh, 5 when
			// nothing changed.
			if (mHasUpdated){
				//再表示させる遷移
				previousActivity(intent,  4);
				}
			else{
				previousActivity(intent,  5);
			}
		}
	};

	/**
	 * 保存ボタン イベント
	 */
	private View.OnClickListener OnBtnPictureEditOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnPictureEditOrderClick", "保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			ConfirmSaveImageData();
		}
	};
	
	/**
	 * 初期並び順ボタン イベント
	 */
	private View.OnClickListener OnBtnPictureEditOrderReBuildClick = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnPictureEditOrderReBuildClick", "初期値ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmRestoreListData();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		
		// 戻るボタン
		pMenu.add(Menu.NONE, MENU_ID1, 0, this.getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		// 保存ボタン
		pMenu.add(Menu.NONE, MENU_ID2, 1, this.getString(R.string.common_btn_save)).setIcon(android.R.drawable.ic_menu_save);

		return(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		
		return(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean tmpReturn = false;
		
		// Back and save menu items call performClick on the matching buttons, so menu and button
		// presses run the same listeners.
		switch (pItem.getItemId()) {
		case MENU_ID1:
			((Button)this.findViewById(R.id.btnPictureEditOrderBack)).performClick();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			tmpReturn = true;
			break;

		case MENU_ID2:
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onOptionsItemSelected", "オプションメニュー 保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button)this.findViewById(R.id.btnPictureEditOrderSave)).performClick();
			tmpReturn = true;
			break;

		case MENU_ID_REBUILD:
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onOptionsItemSelected", "オプションメニュー 初期値ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmRestoreListData();
			tmpReturn = true;
			break;	
			
		default:
			tmpReturn = super.onOptionsItemSelected(pItem);
			break;
		}
		
		return(tmpReturn);
	}

	/**
	 * 画像データ保存確認ダイアログ表示
	 */
	private void ConfirmSaveImageData(){
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "ConfirmSaveImageData", "保存確認ダイアログ表示", null, "0", mDataInfo, mDataSystem);
		
		// Nothing is written until the user answers yes; the no branch only logs and leaves the
		// edited order on screen.
		MessageDialog.showConfirmYesDialog(
				PictureEditOrderActivity.this, 
				this.getText(R.string.common_alert_title_question),
				this.getText(R.string.picture_edit_order_message_return_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "ConfirmSaveImageData", "保存確認ダイアログ YESボタン 押下", null, "0", mDataInfo, mDataSystem);
						processSaveImageWithThread();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "ConfirmSaveImageData", "保存確認ダイアログ NOボタン 押下", null, "0", mDataInfo, mDataSystem);
					}
				}
			);
	}
	
    /**
     * 画像保存処理(別スレッド)
     */
    private void processSaveImageWithThread(){
    	// The progress dialog is shown on the UI thread before the worker starts and cannot be
    	// cancelled, which keeps the list from being dragged while saveImageData iterates it.
    	mProgressDlg = ProgressDialog.show(
				PictureEditOrderActivity.this,
				"",
				this.getText(R.string.message_saveing),
				true, false);

    	mProgressDlg.setCancelable(false);

		// 新しいスレッドを作成
		Thread tmpSaveImageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processSaveImageWithThread", "保存処理 開始", null, "0", mDataInfo, mDataSystem);

					// saveImageData runs off the UI thread; any exception it throws skips the
					// success message and sends HANDLER_MESSAGE_TYPE_FAILED instead, so exactly
					// one result message is posted.
					saveImageData();
					
					progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RETURN);
				} catch (Exception ex) {
					ex.printStackTrace();

					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processSaveImageWithThread", "保存処理 エラー:" + ex.getMessage(), null, "1", mDataInfo, mDataSystem);
					
					progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_FAILED);
				}

			}
		});
		tmpSaveImageThread.start();
    }

    /**
     *  Handler 保存処理の結果メッセージ
     *  保存スレッドから送られてきて、
     *  結果に応じてエラー表示または写真一覧画面への遷移を行う
     */
    Handler progressbarHandler = new Handler() {
    	// The no-argument Handler binds to the looper of the thread that creates the activity, the
    	// main thread, so dialogs and navigation here run on the UI thread.
    	public void handleMessage(Message msg) {
    		switch (msg.what){
    		case HANDLER_MESSAGE_TYPE_FAILED:
				// Both branches dismiss the progress dialog only when it exists and is still
				// showing, before any further UI is raised.
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
    			
    			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "progressbarHandler", "保存処理 エラー発生により終了", null, "0", mDataInfo, mDataSystem);
    			showAlertDialog();
    			break;
    			
    		case HANDLER_MESSAGE_TYPE_RETURN:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}

    			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "progressbarHandler", "保存処理 正常終了", null, "0", mDataInfo, mDataSystem);
    			
    			//写真一覧画面へ切り替え
    			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "progressbarHandler", "画面遷移:写真一覧画面", null, "0", mDataInfo, mDataSystem);
    			Intent intent = new Intent(PictureEditOrderActivity.this, PictureActivity.class);
    			// saveImageData sets mHasUpdated just before the success message is sent, so after
    			// a successful save this branch always passes 4.
    			if (mHasUpdated){
    				//再表示させる遷移
    				previousActivity(intent,  4);
    				}
    			else{
    				previousActivity(intent,  5);
    			}
    			break;
    		}
    	}
    };

    /**
     * 異常終了メッセージダイアログ表示
     */
    private void showAlertDialog(){

		MessageDialog.showAlertDialog(
			PictureEditOrderActivity.this, 
			this.getText(R.string.common_alert_title_error),
			this.getText(R.string.picture_edit_order_message_save_failure));
    }

    /**
     * 画像データ保存
     */
    private void saveImageData() {

    	// Renumbers display order in the edited sequence. For each edited row, every full-list
    	// entry with the same SEQ_NO, GROUP_ID and GROUP_NO gets the next number, so all members
    	// of a group stay together. Example: edit order [G2 with one member, G1 with two] gives
    	// the G2 entry 1 and the G1 entries 2 and 3. Only full-list entries are changed; the edit
    	// copies are left as they were.
    	DataEdit dataEdit = new DataEdit();
    	int iOrder = 0;
    	List<DataImage> updateImageList = new ArrayList<DataImage>();
		mLogItemList = new ArrayList<LogItem>();
    	for (int iEnum1 = 0;iEnum1 < mDataImageListEdit.size();iEnum1 ++){
    		DataImage objImageEnum1 = mDataImageListEdit.get(iEnum1);
    		for (int iEnum2 = 0;iEnum2 < mDataImageList.size();iEnum2 ++){
    			DataImage objImageEnum2 = mDataImageList.get(iEnum2);
    			if(objImageEnum1.getSEQ_NO() == objImageEnum2.getSEQ_NO() 
    					&& objImageEnum1.getGROUP_ID().equals(objImageEnum2.getGROUP_ID()) 
    					&& objImageEnum1.getGROUP_NO() == objImageEnum2.getGROUP_NO()){
        			iOrder ++;
    				objImageEnum2.setDISP_ORDER(String.valueOf(iOrder));

    				// Status 2 becomes 5, which initialize_firstTime counts with 1 as not yet
    				// sent, so a reordered photo that had been sent is treated as pending again.
    				if (objImageEnum2.getSTATUS()==2){
    					objImageEnum2.setSTATUS(5);
    				}
    				updateImageList.add(objImageEnum2);

    				// Each matched entry is written through updateImageOneData as it is
    				// renumbered, then the whole collected list is passed once more to
    				// updateImageData after the loops.
    				dataEdit.updateImageOneData(mDataSystem, mDataInfo, objImageEnum2);
    				mLogItem = new LogItem(String.valueOf(iOrder) + "番目");
    				mLogItem.setItemVal(objImageEnum2.getIMAGE_NM());
    				mLogItemList.add(mLogItem);
    			}
    		}
    	}
		dataEdit.updateImageData(mDataSystem, mDataInfo, updateImageList, true);
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "saveImageData", "変更後並び順:", mLogItemList, "0", mDataInfo, mDataSystem);
		mHasUpdated = true;

    }
    	
	/**
	 * リスト復旧確認
	 */
	private void confirmRestoreListData(){

		// The confirm dialog appears only when the image data file exists or the job reports a
		// non-zero picture count; otherwise the button does nothing. initialize_firstTime uses the
		// opposite test to fall back to the image-set file.
		File tmpImageDatFile = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());

		if (tmpImageDatFile.exists() 
				|| 0 != mDataInfo.getSTATUS_PICTURE_CNT()){
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "confirmRestoreListData", "修復確認ダイアログ表示", null, "0", mDataInfo, mDataSystem);
			
			MessageDialog.showConfirmYesDialog(
				PictureEditOrderActivity.this, 
				this.getText(R.string.common_alert_title_question),
				this.getText(R.string.picture_edit_order_message_restore_crashdata_confirm1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "confirmRestoreListData", "修復確認ダイアログ YESボタン 押下", null, "0", mDataInfo, mDataSystem);
						startRestoreListDataThread();
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "confirmRestoreListData", "修復確認ダイアログ NOボタン 押下", null, "0", mDataInfo, mDataSystem);
					}
				});
		}
		
	}

	/**
	 * リスト復旧(別スレッド)
	 */
	protected void startRestoreListDataThread(){
		// Shows a non-cancellable progress dialog, then runs the restore on a worker thread; the
		// dialog is closed by mCrashDataProgressbarHandler.
		mProgressDlg = ProgressDialog.show(
				PictureEditOrderActivity.this,
				"",
				this.getText(R.string.picture_edit_order_message_restore_crashdata_message1),
				true, false);
		mProgressDlg.setCancelable(false);
		
		Thread restoreListDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "startRestoreListDataThread", "修復処理 開始", null, "0", mDataInfo, mDataSystem);
				
					// The data path is saved before restoring so restoreListDataEnd can reload the
					// job info from it even though it replaces mDataInfo.
					mDataPath = mDataInfo.getDATA_PATH();

					// Cleared before each run so a success flag from an earlier restore cannot
					// carry over; only a true result from restoreImageListFile sets it again.
					mRestoreCrashData = false;
					restoreListDataMain();
				} finally {
					// Sent from finally so the dialog is dismissed and restoreListDataEnd runs
					// even if restoreListDataMain throws something it does not catch.
					mCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RESTORE_FINISH);
				}
			}
		});

		restoreListDataThread.start();
	}

	/**
	 * リスト復旧処理
	 */
	protected void restoreListDataMain(){

		try {
			// copyImageSetFile logs and swallows its own errors, so a failed copy does not stop
			// the restore call that follows.
			copyImageSetFile();
			
			// A true result marks both the restore and the screen as changed; a false result or an
			// exception leaves mRestoreCrashData false, and restoreListDataEnd then shows the
			// restore-error notice.
			if(DamagedFileAccess.restoreImageListFile(mDataSystem, mDataInfo)){
				mRestoreCrashData = true;
				mHasUpdated = true;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "restoreListDataMain", "修復処理 エラー:" + ex.getMessage(), null, "1", mDataInfo, mDataSystem);
		} finally {
			// Posts the finish message to mSuperProgressbarHandler whether or not the restore
			// succeeded; the caller's thread separately posts its own finish message to
			// mCrashDataProgressbarHandler.
			mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RESTORE_FINISH);
		}
	}

    /**
     *  Handler 復元処理の進捗状態メッセージ
     *  復旧スレッドから送られてきて
     *  復旧完了処理を実行する
     */
    protected Handler mCrashDataProgressbarHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what){
    		// Dismisses the progress dialog before restoreListDataEnd raises its own alert or
    		// toast.
    		case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "mCrashDataProgressbarHandler", "修復処理 終了", null, "0", mDataInfo, mDataSystem);
				
				restoreListDataEnd();
				
				break;
    		}
    	}
    };
    
	/**
	 * リストデータ復元後処理
	 */
	protected void restoreListDataEnd(){
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "restoreListDataEnd", "修復後処理 開始", null, "0", mDataInfo, mDataSystem);

		//最新の案件情報を取得
		DataEdit dataEdit = new DataEdit();
		// Reloads the job info from the path captured before the restore and pushes it back
		// through setDataInfo, so the checks below see the restored state.
		mDataInfo = dataEdit.getInfoData(mDataSystem, mDataPath);
		setDataInfo(mDataInfo);

		// Rebuilds mDataImageList and mDataImageDispList from disk; it may set mHasCrashed, and a
		// failed image-set read clears mRestoreCrashData.
		initialize_firstTime();
		
		MakeDispListData();
		
		//リスト表示
		TouchListView tlv = (TouchListView) this.findViewById(R.id.lstPictureEditOrderList);
		// A new adapter is needed because MakeDispListData replaced the edit list that the old
		// adapter was built over.
		mListAdapter = new ListAdapter(this);
		tlv.setAdapter(mListAdapter);
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);			
		mListAdapter.notifyDataSetChanged();
		
		mHasUpdated = true;

		// An empty or unreadable image list writes the damaged-file marker and closes the screen
		// once the user dismisses the alert, skipping the success and error messages below.
		if(mHasCrashed){
			// 警告ポップアップを表示し、画面を閉じる
			DamagedFileAccess.writeDamagedFile(mDataInfo.getDATA_PATH());
			
			MessageDialog.showAlertDialog(
					PictureEditOrderActivity.this,
					this.getString(R.string.common_alert_title_data_error),
					this.getString(R.string.picture_edit_order_message_crash_data),
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PictureEditOrderActivity.this.finish();
					}
				});

		} else {
			
			// A short toast confirms success; otherwise an attention dialog reports that the
			// restore did not complete.
			if(mRestoreCrashData){
				Toast.makeText(this, R.string.picture_edit_order_message_restore_complete, Toast.LENGTH_SHORT).show();
			} else {
				MessageDialog.showAlertDialog(
						PictureEditOrderActivity.this,
						this.getText(R.string.common_alert_title_attention),
						this.getString(R.string.picture_edit_order_message_restore_error));
			}
		
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "restoreListDataEnd", "修復後処理 終了", null, "0", mDataInfo, mDataSystem);
		}
	}

	/**
	 * 撮影セットファイルコピー
	 */
	private void copyImageSetFile(){
		//-----------------------------------------------------------
		//ローカル配下に撮影セットファイルがなければ、コピーする
		//-----------------------------------------------------------

		StringBuilder sbLocalSettingFilePath = new StringBuilder(mDataInfo.getDATA_PATH());
		// The local copy lives at data path plus JIMAGESETFILE; the source path is built from
		// IMAGESETPATH, the file prefix, the image-set user ID and set ID, and the file suffix,
		// and is copied only when the local file is missing.
		sbLocalSettingFilePath.append(mDataSystem.getJIMAGESETFILE());
		File fileTSet = new File(sbLocalSettingFilePath.toString());
		
		if(!fileTSet.exists()){

			StringBuilder sbSettingFilePath = new StringBuilder(mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());

			try{
				FileAccess.copyFile(new File(sbSettingFilePath.toString()), fileTSet);
			} catch (Exception ex){
				ex.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "copyImageSetFile", "撮影セットコピー エラー:" + ex.getMessage(), null, "1", mDataInfo, mDataSystem);
			}
		}
	}

	/**
	 * 初回表示処理
	 */
	private void initialize_firstTime(){
		
		// With no image data file and a zero picture count the list comes from the image-set file;
		// otherwise it is read from saved image data.
		File tmpImageDatFile = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
		if(!tmpImageDatFile.exists() 
				&& 0 == mDataInfo.getSTATUS_PICTURE_CNT()){
			//-----------------------------------------------------------
			//案件データ配下に画像データファイルがなく、かつ、写真枚数情報が0の場合
			//-----------------------------------------------------------

			//撮影セットファイル読み込み
			readImageSetFile(true);
			
		} else{

			DataEdit dataEdit = new DataEdit();
			try{

				//写真情報取得
				mDataImageList = dataEdit.getImageData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());

				// An empty result is treated like a read failure: mHasCrashed is set and the
				// display list keeps its previous value.
				if(0 == mDataImageList.size()){
					mHasCrashed = true;
				} else {
					//表示用写真情報取得＋フラグセット
					mDataImageDispList = new ArrayList<DataImage>();

					for(int ii = 0; ii <= mDataImageList.size() - 1; ii++){
						
						DataImage dataImage = mDataImageList.get(ii);
						
						// Only the first member of each group (GSEQ_NO 1) becomes a display row,
						// giving one row per group.
						if (1 != dataImage.getGSEQ_NO()){
							continue;
						}

						// The aggregated status below is set on the clone, dataDispImage, not on
						// dataImage.
						DataImage dataDispImage  = (DataImage)dataImage.clone();
						
						// For a group parent, counts every entry with the same GROUP_ID and
						// GROUP_NO: status 0 is not shot, 1 or 5 is shot but not sent, 2 is shot
						// and sent; any other status counts only toward allPic.
						if(dataImage.getGROUP_KBN().equals("1")){
							int cntPic = 0;
							int cntNon = 0;
							int cntNotSend = 0;
							int cntSended = 0;
							int iStatus = 0;
							int allPic = 0;

							for(int jj = 0;jj <= mDataImageList.size() - 1;jj ++){
								DataImage dataImage2 = mDataImageList.get(jj);
								
								if(dataImage.getGROUP_ID().equals(dataImage2.getGROUP_ID()) 
										&& dataImage.getGROUP_NO() == dataImage2.getGROUP_NO()){
									allPic ++;
									
									if(dataImage2.getSTATUS() == 0){
										cntNon ++;
									} else if((dataImage2.getSTATUS() == 1 || dataImage2.getSTATUS() == 5)){
										cntNotSend ++;
										cntPic ++;
									} else if((dataImage2.getSTATUS() == 2)){
										cntSended ++;
										cntPic ++;
									}									
								}
							}

							// Examples for a three-member group: statuses 0,0,0 give 0; 2,2,2 give
							// 3; 2,2,0 give 1 because every shot photo was sent; 1,2,2 give 1
							// because one photo is still unsent.
							if(cntPic == 0){
								//全て未撮影
								iStatus = 0;
							} else if(allPic == cntSended){
								//全て送信済
								iStatus = 3;
							} else if( cntPic == cntSended){
								//未撮影以外、全て送信済
								iStatus = 1;
							} else if(cntNotSend > 0){
								//送信したものと未送信のものがある
								iStatus = 1;
							} else if(allPic == (cntSended + cntNotSend)){
								//未送信のみ
								iStatus = 4;
							} else {
								//それ以外
								iStatus = 0;
							}
							dataDispImage.setSTATUS(iStatus);
						}

						mDataImageDispList.add(dataDispImage);
						
					}
				}

			}catch(Exception ex){
				mHasCrashed = true;
			}
		}

		// Stores both rebuilt lists under the same keys that initialize_begin reads from.
		this.setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList);
		this.setDeliveryData(PictureActivity.class, "DATA_IMAGE_DISP_LIST", mDataImageDispList);
	}

    /**
     *  撮影セットファイル読み込み
     *  @param pFlgReadAll true:全てのデータを読み込む。false:追記する。（すでにmDataImageDispList、mDataImageListは読み込み済み）
     */
    private void readImageSetFile(boolean pFlgReadAll){
    	
    	//先に、撮影セットファイルがこの案件にあるか否か確認
    	File fileJSet;
    	// Prefers the job's local copy of the image-set file and falls back to the shared
    	// image-set path when that copy is missing.
    	StringBuilder sbLocalSettingFilePath = new StringBuilder(mDataInfo.getDATA_PATH());
		sbLocalSettingFilePath.append(mDataSystem.getJIMAGESETFILE());
		fileJSet = new File(sbLocalSettingFilePath.toString());
    	
    	FileInputStream fis = null;
    	if(!fileJSet.exists())
    	{
    		StringBuilder settingFilePath = new StringBuilder(mDataSystem.getIMAGESETPATH());
    		settingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
    		settingFilePath.append(mDataInfo.getIMAGESET_USERID());
    		settingFilePath.append(mDataInfo.getIMAGESET_ID());
    		settingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
        	
    		fileJSet = new File(settingFilePath.toString());
    	}
    	
    	String line; 
    	String[] data;
    	
    	int SEQ_NO = 0;
    	int GSEQ_NO = 0;
    	String backGROUP_ID = "";

    	DataImage dataImage = null;
    	DataImage dataDispImage = null;
    	DataImage dataAddImage = null;

    	try{
    		fis = new FileInputStream(fileJSet);
    		
    		// The file is read as Shift_JIS text, one comma-separated record per line; blank lines
    		// are skipped.
    		BufferedReader br = new BufferedReader(new InputStreamReader(fis, "shift-jis"));

    		if(pFlgReadAll){
    			mDataImageList = new ArrayList<DataImage>();
    			mDataImageDispList = new ArrayList<DataImage>();
    		}

    		mDataImageListAdd = new ArrayList<DataImage>();
    		mDataImageListAddAll = new ArrayList<DataImage>();
    		
    		while ((line = br.readLine()) != null) {

    			if(line.length() == 0){
    				continue;
    			}

    			// The -1 limit keeps trailing empty fields, so column positions stay fixed when
    			// the last columns are blank; columns 4 to 11 must exist or the read fails.
    			data = line.split(",", -1);

    			String DISP_TYPE = data[8];

    			// DISP_TYPE "1" builds only an add-list entry, "0" only full-list and display
    			// entries, and "2" builds both; any other value builds neither for that line.
    			if(DISP_TYPE.equals("1") || DISP_TYPE.equals("2")){

    				dataAddImage = new DataImage();

    				dataAddImage.setSTATUS(0);								//ステータス
    				dataAddImage.setDATA_FILE("");							//データファイル
    				dataAddImage.setLOADDATE("");							//ロード日時
    				dataAddImage.setHASHCODE("");							//ハッシュコード
    				dataAddImage.setGROUP_ID(data[4]);						//グループID
    				dataAddImage.setGROUP_NM(data[5]);						//グループ名
    				dataAddImage.setPICTURE_ID(data[6]);					//写真ID
    				dataAddImage.setPICTURE_NM(data[7]);					//写真名
    				dataAddImage.setIMAGE_NM(data[7]);						//画像名
    				dataAddImage.setDISP_TYPE(data[8]);						//表示区分
    				dataAddImage.setGROUP_KBN(data[9]);						//グループ区分
    				dataAddImage.setDISP_ORDER(data[10]);					//表示順
    				dataAddImage.setGPS_KBN(data[11]);						//GPS区分
    				dataAddImage.setGPS_LATITUDE("");						//GPS緯度
    				dataAddImage.setGPS_LONGITUDE("");						//GPS経度
    				dataAddImage.setGPS_SATELLITECNT(0);					//GPS衛星数
    				dataAddImage.setAngle(0);								//回転角度
    				dataAddImage.setOUTPUT(1);								//出力区分
    				dataAddImage.setCOMMENT("");							//コメント
    				dataAddImage.setGPS_ADD_FLG("0");						//GPS追記フラグ
    				// Columns 13 and 14 are optional text in which "--#--" stands for a line
    				// break; column 15 defaults to "0" when absent.
    				if(data.length > 13){
    					dataAddImage.setINFO_COMMENT(data[13].replace("--#--", "\n"));	//黒板情報データ
    				} else {
    					dataAddImage.setINFO_COMMENT("");
    				}
    				if(data.length > 14){
    					dataAddImage.setBLACKBOARD_COMMENT(data[14].replace("--#--", "\n"));	//黒板文字データ
    				} else {
    					dataAddImage.setBLACKBOARD_COMMENT("");
    				}
    				if(data.length > 15){
    					dataAddImage.setSYNCHRONIZE(data[15]);	//同期フラグ
    				} else {
    					dataAddImage.setSYNCHRONIZE("0");
    				}
    				
    				// Column 16 is applied only when the job's blackboard display flag is "1";
    				// otherwise the entry keeps the value DataImage starts with.
    				if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
    					if(data.length > 16){
    						dataAddImage.setBLACKBOARD_DISP_FLG(data[16]);		//黒板表示フラグ
    					}
    				}
    			}

    			// The full and display lists are filled only on a full read (pFlgReadAll true); an
    			// append read refreshes just the add lists.
    			if(pFlgReadAll && (DISP_TYPE.equals("0") || DISP_TYPE.equals("2"))){

    				dataImage = new DataImage();

    				dataImage.setSTATUS(0);								//ステータス
    				dataImage.setDATA_FILE("");							//データファイル
    				dataImage.setLOADDATE("");							//ロード日時
    				dataImage.setHASHCODE("");							//ハッシュコード
    				dataImage.setGROUP_ID(data[4]);						//グループID
    				dataImage.setGROUP_NM(data[5]);						//グループ名
    				dataImage.setPICTURE_ID(data[6]);					//写真ID
    				dataImage.setPICTURE_NM(data[7]);					//写真名
    				dataImage.setIMAGE_NM(data[7]);						//画像名
    				dataImage.setDISP_TYPE(data[8]);					//表示区分
    				dataImage.setGROUP_KBN(data[9]);					//グループ区分
    				dataImage.setDISP_ORDER(data[10]);					//表示順
    				dataImage.setGPS_KBN(data[11]);						//GPS区分
    				dataImage.setGPS_LATITUDE("");						//GPS緯度
    				dataImage.setGPS_LONGITUDE("");						//GPS経度
    				dataImage.setGPS_SATELLITECNT(0);					//GPS衛星数
    				dataImage.setAngle(0);								//回転角度
    				dataImage.setOUTPUT(1);								//出力区分
    				dataImage.setCOMMENT("");							//コメント
    				dataImage.setGPS_ADD_FLG("0");						//GPS追記フラグ
    				if(data.length > 13){
    					dataImage.setINFO_COMMENT(data[13].replace("--#--", "\n"));	//黒板情報データ
    				} else {
    					dataImage.setINFO_COMMENT("");
    				}
    				if(data.length > 14){
    					dataImage.setBLACKBOARD_COMMENT(data[14].replace("--#--", "\n"));	//黒板文字データ
    				} else {
    					dataImage.setBLACKBOARD_COMMENT("");
    				}
    				if(data.length > 15){
    					dataImage.setSYNCHRONIZE(data[15]);	//同期フラグ
    				} else {
    					dataImage.setSYNCHRONIZE("0");
    				}
    				
    				if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
    					if(data.length > 16){
    						dataImage.setBLACKBOARD_DISP_FLG(data[16]);		//黒板表示フラグ
    					}
    				}

    				dataDispImage = new DataImage();

    				dataDispImage.setSTATUS(0);								//ステータス
    				dataDispImage.setDATA_FILE("");							//データファイル
    				dataDispImage.setLOADDATE("");							//ロード日時
    				dataDispImage.setHASHCODE("");							//ハッシュコード
    				dataDispImage.setGROUP_ID(data[4]);						//グループID
    				dataDispImage.setGROUP_NM(data[5]);						//グループ名
    				dataDispImage.setPICTURE_ID(data[6]);					//写真ID
    				dataDispImage.setPICTURE_NM(data[7]);					//写真名
    				dataDispImage.setIMAGE_NM(data[7]);						//画像名
    				dataDispImage.setDISP_TYPE(data[8]);					//表示区分
    				dataDispImage.setGROUP_KBN(data[9]);					//グループ区分
    				dataDispImage.setDISP_ORDER(data[10]);					//表示順
    				dataDispImage.setGPS_KBN(data[11]);						//GPS区分
    				dataDispImage.setGPS_LATITUDE("");						//GPS緯度
    				dataDispImage.setGPS_LONGITUDE("");						//GPS経度
    				dataDispImage.setGPS_SATELLITECNT(0);					//GPS衛星数
    				dataDispImage.setAngle(0);								//回転角度
    				dataDispImage.setOUTPUT(1);								//出力区分
    				dataDispImage.setCOMMENT("");							//コメント
    				dataDispImage.setGPS_ADD_FLG("0");						//GPS追記フラグ
    				if(data.length > 13){
    					dataDispImage.setINFO_COMMENT(data[13].replace("--#--", "\n"));	//黒板情報データ
    				} else {
    					dataDispImage.setINFO_COMMENT("");
    				}
    				if(data.length > 14){
    					dataDispImage.setBLACKBOARD_COMMENT(data[14].replace("--#--", "\n"));	//黒板文字データ
    				} else {
    					dataDispImage.setBLACKBOARD_COMMENT("");
    				}
    				if(data.length > 15){
    					dataDispImage.setSYNCHRONIZE(data[15]);	//同期フラグ
    				} else {
    					dataDispImage.setSYNCHRONIZE("0");
    				}
    				
    				if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
    					if(data.length > 16){
    						dataDispImage.setBLACKBOARD_DISP_FLG(data[16]);		//黒板表示フラグ
    					}
    				}
    			}

    			// Consecutive lines with the same GROUP_ID form one group: a change starts a new
    			// SEQ_NO with GSEQ_NO 1, a repeat bumps GSEQ_NO. For groups A,A,B the lines get
    			// SEQ/GSEQ 1/1, 1/2 and 2/1, and only the first line of each group enters the
    			// display and add lists.
    			if(backGROUP_ID.equals(data[4]) == false){

    				SEQ_NO ++;
    				GSEQ_NO = 1;
    				
    				if(DISP_TYPE.equals("1") || DISP_TYPE.equals("2")){
    					dataAddImage.setSEQ_NO(SEQ_NO);							//SEQ_NO
    					dataAddImage.setGROUP_NO(1);							//枝番（使用しない）
    					dataAddImage.setGSEQ_NO(GSEQ_NO);						//枝番SEQ_NO
    					mDataImageListAdd.add(dataAddImage);
    					mDataImageListAddAll.add(dataAddImage);					//リスト復旧用
    				}
    				
    				if(pFlgReadAll && (DISP_TYPE.equals("0") || DISP_TYPE.equals("2"))){
    					dataDispImage.setSEQ_NO(SEQ_NO);						//SEQ_NO
    					dataDispImage.setGROUP_NO(1);							//枝番（使用しない）
    					dataDispImage.setGSEQ_NO(GSEQ_NO);						//枝番SEQ_NO
    					mDataImageDispList.add(dataDispImage);
    					dataImage.setSEQ_NO(SEQ_NO);							//SEQ_NO
    					dataImage.setGROUP_NO(1);								//枝番（使用しない）
    					dataImage.setGSEQ_NO(GSEQ_NO);							//枝番SEQ_NO
    					mDataImageList.add(dataImage);
    				}

    			} else {

    				GSEQ_NO ++;
    				
    				if(DISP_TYPE.equals("1") || DISP_TYPE.equals("2")){
    					dataAddImage.setSEQ_NO(SEQ_NO);							//SEQ_NO
    					dataAddImage.setGROUP_NO(1);							//枝番（使用しない）
    					dataAddImage.setGSEQ_NO(GSEQ_NO);						//枝番SEQ_NO
    					mDataImageListAddAll.add(dataAddImage);					//リスト復旧用(追加のみ)
    				}

    				if(pFlgReadAll && (DISP_TYPE.equals("0") || DISP_TYPE.equals("2"))){
    					dataImage.setSEQ_NO(SEQ_NO);							//SEQ_NO
    					dataImage.setGROUP_NO(1);								//枝番（使用しない）
    					dataImage.setGSEQ_NO(GSEQ_NO);							//枝番SEQ_NO
    					mDataImageList.add(dataImage);
    				}
    			}
    			
    			backGROUP_ID = data[4];
    		}
    		
			// 追加写真がない場合はデフォルトの追加写真を作成
	    	if(mDataImageListAdd == null || mDataImageListAdd.size() == 0){
	    		
	    		SEQ_NO ++;
				GSEQ_NO = 1;

	    		Resources res = this.getResources();
	    		String mDefaultPictureName = res.getString(R.string.picture_add_default_name);

	    		DataImage dataAddImage1 = new DataImage();
				dataAddImage1.setSTATUS(0);						//ステータス
				dataAddImage1.setDATA_FILE("");					//データファイル
				dataAddImage1.setLOADDATE("");					//ロード日時
				dataAddImage1.setHASHCODE("");					//ハッシュコード
				dataAddImage1.setGROUP_ID("9999");				//グループID
				dataAddImage1.setGROUP_NM(mDefaultPictureName);	//グループ名
				dataAddImage1.setPICTURE_ID("9999");			//写真ID
				dataAddImage1.setPICTURE_NM(mDefaultPictureName);//写真名
				dataAddImage1.setIMAGE_NM(mDefaultPictureName);	//画像名
				dataAddImage1.setDISP_TYPE("1");				//表示区分
				dataAddImage1.setGROUP_KBN("0");				//グループ区分
				dataAddImage1.setDISP_ORDER("999");				//表示順
				dataAddImage1.setGPS_KBN("0");					//GPS区分
				dataAddImage1.setGPS_LATITUDE("");				//GPS緯度
				dataAddImage1.setGPS_LONGITUDE("");				//GPS経度
				dataAddImage1.setGPS_SATELLITECNT(0);			//GPS衛星数
				dataAddImage1.setAngle(0);						//回転角度
				dataAddImage1.setOUTPUT(1);						//出力区分
				dataAddImage1.setCOMMENT("");					//コメント
				dataAddImage1.setSEQ_NO(SEQ_NO);				//SEQ_NO
				dataAddImage1.setGROUP_NO(1);					//枝番（使用しない）
				dataAddImage1.setGSEQ_NO(GSEQ_NO);				//枝番SEQ_NO

				mDataImageListAdd.add(dataAddImage1);
				
				mDataImageListAddAll.add(dataAddImage1);		//リスト復旧用
	    	}
    	} catch (Exception ex) {
    		// Any failure, such as a line with too few columns, keeps whatever entries were built
    		// so far and clears mRestoreCrashData, so a restore that reaches this read reports
    		// failure.
    		ex.printStackTrace();
    		// 撮影セットが読めなければ修復は完了していない
    		mRestoreCrashData = false;
    	} finally {
    		// Closing the underlying stream here also covers the reader built on top of it.
    		if (fis != null){
    			try {
    				fis.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

    public class OrderArrayLayerComparator implements Comparator<DataImage>{
    	@Override
    	public int compare(DataImage o1, DataImage o2)
    	{
    		// Orders ascending by DISP_ORDER parsed as an int; a non-numeric order string makes
    		// parseInt throw NumberFormatException.
    		return(Integer.parseInt(o1.getDISP_ORDER()) - Integer.parseInt(o2.getDISP_ORDER()));
    	}
    }

	public class ListAdapter extends ArrayAdapter<DataImage> {
		public ListAdapter(Context context) {
			// The adapter reads rows from mDataImageListEdit at construction time, so it must be
			// created after that list is built and rebuilt whenever the field is reassigned.
			super(context, R.layout.picture_edit_order_row2, R.id.label, mDataImageListEdit);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			View tmpReturn = null;

			DataImage tmpDataImage = mDataImageListEdit.get(pPosition);
			StringBuilder sbViewTag = new StringBuilder(String.valueOf(tmpDataImage.getSEQ_NO()));
	    	sbViewTag.append(tmpDataImage.getLOADDATE());

			// A recycled view is reused only when its tag, SEQ_NO followed by LOADDATE (e.g. "3"
			// for SEQ_NO 3 with an empty load date), matches this row; otherwise a new row is
			// inflated and its thumbnail decoded again.
			if (pConvertView != null && pConvertView.getTag().equals(sbViewTag.toString())) {
				tmpReturn = pConvertView;
			}
			else {
				tmpReturn = getLayoutInflater().inflate(R.layout.picture_edit_order_row2, null);

				TextView tv = (TextView)tmpReturn.findViewById(R.id.label);
				// The label falls back from group name to image name to picture name, taking the
				// first non-empty one.
				String strImageName = tmpDataImage.getGROUP_NM();
				if(strImageName.equals("")){
					strImageName = tmpDataImage.getIMAGE_NM();
					if(strImageName.equals("")){
						strImageName = tmpDataImage.getPICTURE_NM();
					}
				}
				tv.setText(strImageName);

				TextView tvout = (TextView)tmpReturn.findViewById(R.id.output_kbn);
				//1:親グループ
				RelativeLayout rlRow = (RelativeLayout)tmpReturn.findViewById(R.id.rlOrderRow);
				// Group parents are drawn on black with no output mark; other rows are black with
				// the output label when OUTPUT is 1 and dark gray otherwise.
				if (tmpDataImage.getGROUP_KBN().equals("1")){
					tv.setTextColor(Color.WHITE);
					tvout.setText("");
					rlRow.setBackgroundColor(Color.BLACK);
				} else {
				    //0:未出力
					//1:出力
					if (tmpDataImage.getOUTPUT() == 1){
						tv.setTextColor(Color.WHITE);
						tvout.setText(PictureEditOrderActivity.this.getString(R.string.picture_edit_order_output));
						rlRow.setBackgroundColor(Color.BLACK);
					} else {
						tv.setTextColor(Color.WHITE);
						tvout.setText("");
						rlRow.setBackgroundColor(Color.DKGRAY);
					}
				}

			    ImageView iv = (ImageView)tmpReturn.findViewById(R.id.icon_image);
			    if (tmpDataImage.getGROUP_KBN().equals("1")){
					// Group parents with status 1 or 2 get the pic_group2 icon, any other status
					// the plain group icon; an ungrouped row with no data file shows a cyan box
					// instead of a thumbnail.
					if (1 == tmpDataImage.getSTATUS()){
						iv.setImageResource(R.drawable.pic_group2);
					} else if (2 == tmpDataImage.getSTATUS()){
						iv.setImageResource(R.drawable.pic_group2);
					} else {
						iv.setImageResource(R.drawable.pic_group);
					}
				} else {
				    //写真の状態を表示
				    if (0 == tmpDataImage.getDATA_FILE().length()){
				    	//未撮影
						iv.setBackgroundColor(Color.CYAN);
					} else {
						
						//サムネイル画像取得
						StringBuilder sbPicturePath = new StringBuilder(mDataInfo.getDATA_PATH());
						sbPicturePath.append(mDataSystem.getIMAGEPATH());
						sbPicturePath.append(File.separator);
						sbPicturePath.append(tmpDataImage.getDATA_FILE());
						File imgFile = new File(sbPicturePath.toString());
						BitmapFactory.Options tmpOptions =  new BitmapFactory.Options();
						// BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as
						// 8, e.g. a 4000x3000 photo decodes to about 500x375.
						tmpOptions.inSampleSize = 10;
						iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath(), tmpOptions));
					}
				}
			    
				// The tag is set only on newly inflated rows, which is what the reuse check above
				// compares against.
				tmpReturn.setTag(sbViewTag.toString());
			}

			return(tmpReturn);
		}
	}
}
