/*
 * Shows the contents of the trash folder as a checkable list and lets the user move the chosen
 * entries back to the data folder or delete them. initialize_begin wires the buttons, restores the
 * "updated" flag mResult from how the screen was entered, and loads the rows. initialize_end
 * attaches the adapter and row taps. Release and delete go through confirmAndProcess, which
 * requires a selection and a yes answer. It records the kind in mProcKbn before startNewThread.
 * newThreadMainProcess acts on every checked row, collects failures, and reloads the list into
 * mNewListDetailItems. newThreadFinishProcess swaps that into the adapter's list and reports
 * failures. mResult is passed back to the list screen as result status 4 (changed) or 5.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * ゴミ箱画面
 * 
 * ゴミ箱フォルダにある物件を一覧表示し、
 * 選択した物件をデータフォルダへ戻す（解除）、または削除します。
 * 
 */
public class TrashBoxActivity extends GWebBaseActivity {

	/** 受け渡しデータ名：更新有無 */
	public static final String DELI_KEY_RESULT = "RESULT";

	/** 処理区分：解除 */
	private final int PROC_RELEASE = 1;
	/** 処理区分：削除 */
	private final int PROC_DELETE = 2;

	/**
	 * Menu ids, each mapped in onOptionsItemSelected to the on-screen button with the same action.
	 */
	private final int MENU_ID_RETURN		= Menu.FIRST;
	private final int MENU_ID_RELEASE		= Menu.FIRST + 1;
	private final int MENU_ID_DELETE		= Menu.FIRST + 2;
	private final int MENU_ID_SETTING		= Menu.FIRST + 3;
	private final int MENU_ID_SELECT_ALL	= Menu.FIRST + 4;
	private final int MENU_ID_UNSELECT_ALL	= Menu.FIRST + 5;

	/** リストビュー */
	private ListView mListView;

	/** データシステムオブジェクト */
	private DataSystem mDataSystem;

	/** 更新有無（true:解除・削除・設定変更あり） */
	private boolean mResult = false;

	/** 実行中の処理区分 */
	private int mProcKbn = 0;

	/** リストビュー詳細アイテム */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();

	/** 処理後に読み直したリストビュー詳細アイテム */
	private List<ListDetailItem> mNewListDetailItems = null;

	/** 処理に失敗した物件の番号（改行区切り、失敗なしはnull） */
	private String mProcErrorMessage = null;

	/*************************************************
	 * リストビューの明細行を表わすItem
	 *************************************************/
	private class ListDetailItem {
		/** 選択状態 */
		private boolean _isChecked = false;
		/** ゴミ箱内の物件フォルダ */
		private File mDir;
		/** 物件番号 */
		private String mBukkenNo;
		/** 物件名 */
		private String mBukkenNm;

		/**
		 * コンストラクタ
		 */
		public ListDetailItem(File pDir, String pBukkenNo, String pBukkenNm) {
			// mDir is the folder that release moves and delete removes; number and name are only
			// for display and error text.
			this.mDir = pDir;
			this.mBukkenNo = pBukkenNo;
			this.mBukkenNm = pBukkenNm;
		}

		@Override
		public String toString() {
			// The ArrayAdapter base fills the bukken-number text view from toString, so this must
			// return the number.
			return mBukkenNo;
		}
	}

	/**
	 * リストビュー用アダプター
	 */
	private class ListViewAdapter extends ArrayAdapter<ListDetailItem> {

		/** コンストラクタ */
		public ListViewAdapter(Context pContext) {
			// ArrayAdapter keeps this very list, so mListDetailItems must be changed in place,
			// never reassigned, and followed by notifyDataSetChanged.
			super(pContext, R.layout.trashbox_dtl, R.id.trashbox_dtl_bukken_no, mListDetailItems);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			try {
				if (pConvertView == null) {
					// The base inflates trashbox_dtl only for new rows; recycled rows are reused
					// and fully refreshed below.
					pConvertView = super.getView(pPosition, pConvertView, pParent);
				}
				final ListDetailItem item = mListDetailItems.get(pPosition);

				CheckBox chkSelect = (CheckBox) pConvertView.findViewById(R.id.trashbox_dtl_select);
				// Recycled rows keep the previous row's listener, so it is replaced each time to
				// capture the current item.
				chkSelect.setOnClickListener(null);
				chkSelect.setChecked(item._isChecked);
				// チェックボックス自体のタップでも選択状態を切り替える
				chkSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the box after the tap has already toggled it, so the item mirrors
						// what is shown.
						item._isChecked = ((CheckBox) v).isChecked();
					}
				});

				((TextView) pConvertView.findViewById(R.id.trashbox_dtl_bukken_no)).setText(item.mBukkenNo);
				((TextView) pConvertView.findViewById(R.id.trashbox_dtl_bukken_nm)).setText(item.mBukkenNm);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return pConvertView;
		}
	}

	/************************************************
	 *  戻るボタン押下時の処理
	 *  物件一覧画面へ戻る（解除・削除があればステータス4）
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			Intent myIntent = new Intent(TrashBoxActivity.this, MainListActivity.class);
			// Status 4 tells the list screen something changed; 5 means nothing did.
			if (mResult) {
				previousActivity(myIntent, 4);
			} else {
				previousActivity(myIntent, 5);
			}
		}
	};

	/************************************************
	 * 全選択ボタン押下時の処理
	 ************************************************/
	private View.OnClickListener OnBtnSelectAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			setAllChecked(true);
		}
	};

	/************************************************
	 * 全解除ボタン押下時の処理
	 ************************************************/
	private View.OnClickListener OnBtnUnselectAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			setAllChecked(false);
		}
	};

	/************************************************
	 * 解除ボタン押下時の処理
	 * 選択物件をデータフォルダへ戻す
	 ************************************************/
	private View.OnClickListener OnBtnReleaseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			confirmAndProcess(PROC_RELEASE, R.string.trashbox_release_message);
		}
	};

	/************************************************
	 * 削除ボタン押下時の処理
	 * 選択物件を削除する
	 ************************************************/
	private View.OnClickListener OnBtnDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			confirmAndProcess(PROC_DELETE, R.string.trashbox_delete_message);
		}
	};

	/************************************************
	 * 設定ボタン押下時の処理
	 * ゴミ箱設定編集画面へ遷移する
	 ************************************************/
	private View.OnClickListener OnBtnSettingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// The flag is handed to the settings screen so it can be restored when that screen
			// returns with status 5.
			setDeliveryData(DELI_KEY_RESULT, mResult);
			Intent myIntent = new Intent(TrashBoxActivity.this, TrashBoxSettingActivity.class);
			nextActivity(myIntent, 1);
		}
	};

	/************************************************
	 * 画面表示処理
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// 画面をセットする。
		setContentView(R.layout.trashbox);
		super.onCreate(pSavedInstanceState);
	}

	/****************************************************
	 * 初期処理(１)
	 * ボタンにクリックリスナーを設定し、ゴミ箱の物件を読み込む
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		// 自動送信不可
		mIsAutoSendAvailable = false;

		((Button) findViewById(R.id.TrashboxBtnBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.TrashboxBtnAllSelected)).setOnClickListener(OnBtnSelectAllClick);
		((Button) findViewById(R.id.TrashboxBtnAllOnSelected)).setOnClickListener(OnBtnUnselectAllClick);
		((Button) findViewById(R.id.TrashboxBtnRelease)).setOnClickListener(OnBtnReleaseClick);
		((Button) findViewById(R.id.TrashboxBtnDelete)).setOnClickListener(OnBtnDeleteClick);
		((Button) findViewById(R.id.TrashboxBtnSetting)).setOnClickListener(OnBtnSettingClick);

		// Needed before loadTrashList, which reads the trash path from it.
		mDataSystem = getDataSystem();

		// 戻り時は更新有無を引き継ぐ（設定保存時は更新ありとする）
		DataCalledCondition cond = getCalledCondition();
		// Status 4 on return comes from a saved settings change and forces updated. Any other
		// return reads back the flag stored before leaving, and a missing value counts as false.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Previous) {
			if (cond.getResultStatus() == 4) {
				mResult = true;
			} else {
				Boolean result = getDeliveryData(DELI_KEY_RESULT);
				mResult = (result != null && result);
			}
		} else {
			// A fresh entry starts with no changes.
			mResult = false;
		}

		// addAll fills the same list that initialize_end later hands to the adapter.
		mListDetailItems.addAll(loadTrashList());
	}

	/****************************************************
	 * 初期処理(２)
	 * リストビューにアダプタを設定
	 ****************************************************/
	@Override
	protected void initialize_end() {
		mListView = (ListView) findViewById(R.id.trashboxList);
		mListView.setAdapter(new ListViewAdapter(this));

		// 行のタップで選択状態を反転
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				// pPosition indexes mListDetailItems because the adapter shows that list
				// unchanged.
				ListDetailItem item = mListDetailItems.get(pPosition);
				item._isChecked = !item._isChecked;
				((ListViewAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void dispDataRefresh() {}

	/**
	 * ゴミ箱フォルダ内の物件を読み込みます。
	 * 物件情報が読めないフォルダはフォルダ名を物件番号として表示します。
	 * @return 明細アイテムのリスト
	 */
	private List<ListDetailItem> loadTrashList() {
		List<ListDetailItem> items = new ArrayList<ListDetailItem>();
		File[] dirs = null;
		try {
			// Entries come sorted by FileAccess.SORT_DESC. A failure is logged and treated like an
			// empty trash.
			dirs = FileAccess.GetDirList(mDataSystem.getTRASHPATH(), FileAccess.SORT_DESC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dirs == null) {
			return items;
		}
		DataEdit de = new DataEdit();
		for (File dir : dirs) {
			// Plain files in the trash folder are not listed.
			if (!dir.isDirectory()) {
				continue;
			}
			// These defaults remain when the folder's info cannot be read, so the row still
			// appears with the folder name as its number.
			String bukkenNo = dir.getName();
			String bukkenNm = "";
			try {
				// The folder path is passed with a trailing separator.
				DataInfo info = de.getInfoData(mDataSystem, dir.getPath() + File.separator);
				if (info != null) {
					bukkenNo = info.getPROJECT_NO();
					bukkenNm = info.getPROJECT_NM();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			items.add(new ListDetailItem(dir, bukkenNo, bukkenNm));
		}
		return items;
	}

	/**
	 * 全明細の選択状態を設定します。
	 * @param pChecked 選択状態
	 */
	private void setAllChecked(boolean pChecked) {
		for (ListDetailItem item : mListDetailItems) {
			item._isChecked = pChecked;
		}
		// Guards calls that arrive before initialize_end has created the list view.
		if (mListView != null) {
			((ListViewAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 選択の有無を確認し、確認ダイアログの後に処理スレッドを開始します。
	 * @param pProcKbn 処理区分
	 * @param pMessageId 確認メッセージ
	 */
	private void confirmAndProcess(final int pProcKbn, int pMessageId) {
		// Stops at the first checked row, since only whether any exists matters.
		boolean isSelected = false;
		for (ListDetailItem item : mListDetailItems) {
			if (item._isChecked) {
				isSelected = true;
				break;
			}
		}
		if (!isSelected) {
			Toast.makeText(this, R.string.trashbox_select_message, Toast.LENGTH_SHORT).show();
			return;
		}
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(pMessageId),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stored in a field because newThreadMainProcess takes no arguments and
						// reads the kind from here.
						mProcKbn = pProcKbn;
						startNewThread(R.string.message_processing);
					}
				});
	}

	/**************************************************************************
	 * 新スレッドメイン処理
	 * 選択物件の解除（データフォルダへ移動）または削除を行い、一覧を読み直す
	 **************************************************************************/
	@Override
	protected void newThreadMainProcess()
	{
		// Clears errors from an earlier run so only this run's failures are reported.
		mProcErrorMessage = null;
		for (ListDetailItem item : mListDetailItems) {
			if (!item._isChecked) {
				continue;
			}
			try {
				if (mProcKbn == PROC_RELEASE) {
					// The trash folder keeps its own name under BASEPATH, which is joined directly
					// without adding a separator.
					FileAccess.moveDirectory(item.mDir.getPath(), mDataSystem.getBASEPATH() + item.mDir.getName());
				} else if (mProcKbn == PROC_DELETE) {
					FileAccess.deleteFile(item.mDir);
				}
				// Set on any single success, so a partly failed batch still reports a change when
				// leaving.
				mResult = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Failed numbers are joined by newlines; e.g. failures on A then B give "A\nB".
				mProcErrorMessage = (mProcErrorMessage == null) ? item.mBukkenNo : mProcErrorMessage + "\n" + item.mBukkenNo;
			}
		}
		// 失敗した場合も、その時点のゴミ箱の内容を表示する
		mNewListDetailItems = loadTrashList();
		mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH);
	}

	/**************************************************************************
	 * 新スレッドの終了処理
	 * 読み直した一覧を表示する
	 **************************************************************************/
	@Override
	protected void newThreadFinishProcess()
	{
		// Replaces the contents in place so the adapter, which holds this list, sees the reload;
		// the field is cleared so a later finish does not reapply it.
		if (mNewListDetailItems != null) {
			mListDetailItems.clear();
			mListDetailItems.addAll(mNewListDetailItems);
			mNewListDetailItems = null;
		}
		((ListViewAdapter) mListView.getAdapter()).notifyDataSetChanged();
		// Shows the error title followed by one failed number per line, then clears it so it is
		// shown once.
		if (mProcErrorMessage != null) {
			Toast.makeText(this, getString(R.string.common_alert_title_error) + "\n" + mProcErrorMessage, Toast.LENGTH_LONG).show();
			mProcErrorMessage = null;
		}
	}

	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.TrashboxBtnBack)).performClick();
	}

	/*******************************************************
	 * メニュー作成時の処理
	 *******************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		super.onCreateOptionsMenu(pMenu);
		// The order values 0 to 5 fix the menu layout independent of the ids.
		pMenu.add(0, MENU_ID_RETURN, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ID_RELEASE, 1, getString(R.string.trashbox_btn_release)).setIcon(android.R.drawable.ic_menu_revert);
		pMenu.add(0, MENU_ID_DELETE, 2, getString(R.string.trashbox_btn_delete)).setIcon(android.R.drawable.ic_menu_delete);
		pMenu.add(0, MENU_ID_SETTING, 3, getString(R.string.trashbox_btn_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		pMenu.add(0, MENU_ID_SELECT_ALL, 4, getString(R.string.common_btn_allselect)).setIcon(android.R.drawable.ic_menu_agenda);
		pMenu.add(0, MENU_ID_UNSELECT_ALL, 5, getString(R.string.common_btn_allnoselect)).setIcon(android.R.drawable.ic_menu_sort_by_size);
		return true;
	}

	/*******************************************************
	 * メニュー選択時の処理（対応するボタンを押下）
	 *******************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		// Zero means unknown id, since resource ids are never zero, and such items fall to the
		// superclass.
		int btnId = 0;
		switch(pItem.getItemId()){
		case MENU_ID_RETURN:		btnId = R.id.TrashboxBtnBack;			break;
		case MENU_ID_RELEASE:		btnId = R.id.TrashboxBtnRelease;		break;
		case MENU_ID_DELETE:		btnId = R.id.TrashboxBtnDelete;			break;
		case MENU_ID_SETTING:		btnId = R.id.TrashboxBtnSetting;		break;
		case MENU_ID_SELECT_ALL:	btnId = R.id.TrashboxBtnAllSelected;	break;
		case MENU_ID_UNSELECT_ALL:	btnId = R.id.TrashboxBtnAllOnSelected;	break;
		}
		// performClick reuses the button listeners, so menu and button run identical code.
		if (btnId != 0) {
			((Button) findViewById(btnId)).performClick();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
