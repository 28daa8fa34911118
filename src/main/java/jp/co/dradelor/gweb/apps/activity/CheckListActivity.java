/*
 * Loads the current project's checklist XML and lists its check groups with a status text,
 * painting groups that are not yet surveyed in red. The file is the project's .OBS inspection
 * data, then the project's checklist file, then the configured template. Tapping a group opens the
 * edit screen and the confirm button opens the display screen; both receive mResult and mXmlData
 * as delivery data, so in-memory edits survive the round trip. Searching quote sources, quoting
 * and saving, and the input check all go through startNewThread, which dispatches on mThreadKbn,
 * so that field must be set before each start. A null mXmlData disables the confirm, quote and
 * input-check buttons and menu items and shows a data-error dialog that leads back to the info
 * screen.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.data.access.CheckListErrorFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDetailItemList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * チェックリスト画面
 * 
 * 物件のチェックリスト（点検データ、無ければ物件の点検リスト、無ければ設定のテンプレート）を読み込み、
 * チェック入力グループと入力状況を一覧表示します。
 * グループを選ぶとチェックリスト編集画面、確認ボタンでチェックリスト表示画面へ遷移します。
 * 他の物件の同じチェックリストからの引用、入力チェック、エラー一覧表示を行います。
 * 
 */
public class CheckListActivity extends GWebBaseActivity {

	/** 受け渡しデータ名：更新有無 */
	public static final String DELI_KEY_RESULT = "RESULT";
	/** 受け渡しデータ名：チェックリストXMLデータ */
	public static final String DELI_KEY_XMLDATA = "XMLDATA";

	/** グループステータス：未調査 */
	private static final String STATUS_NON = "0";
	/** グループステータス：入力済（引用） */
	private static final String STATUS_INYO = "2";

	/** ステータス表示文字（ステータス値に対応） */
	private static final String[][] STATUS_TEXTS = {
		{ "0", "未調査" }, { "1", "調査済" }, { "2", "調査済(引用)" }, { "11", "送信済" }, { "12", "送信済(引用)" } };

	/** 入力チェックで未調査のグループが無い場合のメッセージ */
	private static final String MESSAGE_INPUT_CHECK_OK = "未調査のグループはありません";

	/** 引用しない項目種別（画像ファイル・明細行数に関わるもの） */
	private static final String[] NOT_INYO_TYPES = { "Sign", "LineCnt", "PileOrder" };
	/**
	 * Item types that bracket a block of detail rows; getGroupOfItems uses them to extend a group
	 * past its ItemNoTo range.
	 */
	private static final String TYPE_DETAIL_START = "DetailStart";
	private static final String TYPE_DETAIL_END = "DetailEnd";

	/** スレッド処理区分 */
	private static final int THREAD_INYO_LIST = 1;
	/**
	 * Values for mThreadKbn; the same value selects the branch in newThreadMainProcess,
	 * newThreadFinishProcess and newThreadProcessError.
	 */
	private static final int THREAD_INYO_SAVE = 2;
	private static final int THREAD_INPUT_CHECK = 3;

	/**
	 * Every menu id except the error list forwards to the matching button's click, so menu and
	 * buttons share one code path.
	 */
	private final int MENU_ID_RETURN		= Menu.FIRST;
	private final int MENU_ID_KAKUNIN		= Menu.FIRST + 1;
	private final int MENU_ID_INYO			= Menu.FIRST + 2;
	private final int MENU_ID_INPUT_CHECK	= Menu.FIRST + 3;
	private final int MENU_ID_ERROR_DISP	= Menu.FIRST + 4;

	/**
	 * Both are taken from the base activity in initialize_begin and are null before it runs;
	 * onPrepareOptionsMenu checks mDataInfo for that case.
	 */
	private DataSystem mDataSystem;
	private DataInfo mDataInfo;

	/** 更新有無（true:物件情報画面へステータス4で戻る） */
	private boolean mResult = false;

	/** チェックリストXMLデータ（読み込めない場合 null） */
	private DataCheckListXml mXmlData;

	/** グループ一覧 */
	private ListView mListView;

	/** 実行中のスレッド処理区分 */
	private int mThreadKbn = 0;
	/** 引用元候補の物件 */
	private List<InyoItem> mInyoItems = new ArrayList<InyoItem>();
	/** 選択中の引用元（未選択は -1） */
	private int mInyoSelected = -1;
	/** 未調査のグループ名（入力チェック結果） */
	private List<String> mNotResearchedGroups = new ArrayList<String>();

	/*************************************************
	 * 引用元物件のリストアイテム
	 *************************************************/
	private class InyoItem {
		/**
		 * Path of the source project's .OBS file, which applyInyo parses when this candidate is
		 * chosen.
		 */
		private String mObsPath;
		private String mBukkenNo;
		private String mBukkenNm;
		private String mDate;
		private String mTime;

		/**
		 * A start or scheduled value of at least 16 characters in the form yyyy/MM/dd HH:mm is
		 * split into the first 10 characters as the date and characters 11 to 15 as the time. A
		 * shorter value goes whole into the date, and null becomes an empty date.
		 */
		public InyoItem(String pObsPath, DataInfo pInfo) {
			mObsPath = pObsPath;
			mBukkenNo = pInfo.getPROJECT_NO();
			mBukkenNm = pInfo.getPROJECT_NM();
			// 物件一覧と同じく開始日（無ければ予定日）を表示
			String work = pInfo.getDATE_START();
			if (work == null || work.equals("")) {
				work = pInfo.getDATE_SCHEDULE();
			}
			if (work != null && work.length() >= 16) {
				mDate = work.substring(0, 10);
				mTime = work.substring(11, 16);
			} else {
				mDate = (work == null) ? "" : work;
				mTime = "";
			}
		}

		@Override
		public String toString() {
			return mBukkenNo;
		}
	}

	/**
	 * グループ一覧用アダプター
	 */
	private class GroupAdapter extends ArrayAdapter<Object> {

		/**
		 * Rows use the checklist_dtl layout; getView fills both text fields itself, so each item's
		 * toString is never displayed.
		 */
		public GroupAdapter(Context pContext, List<Object> pGroups) {
			super(pContext, R.layout.checklist_dtl, R.id.check_bunrui_text, pGroups);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// Recycled rows are reused, so every field, including the status colour, is set again
			// on each call.
			if (pConvertView == null) {
				pConvertView = getLayoutInflater().inflate(R.layout.checklist_dtl, pParent, false);
			}
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) getItem(pPosition);
			((TextView) pConvertView.findViewById(R.id.check_bunrui_text)).setText(icg.getmGroupNm());
			TextView txtStatus = (TextView) pConvertView.findViewById(R.id.check_status_text);
			txtStatus.setText(getStatusText(icg.getmStatus()));
			if (isNotResearched(icg)) {
				txtStatus.setTextColor(Color.RED);
			} else {
				// A recycled row may still be red from a not-surveyed group, so the colour is
				// reset to the group name's default colours.
				txtStatus.setTextColor(((TextView) pConvertView.findViewById(R.id.check_bunrui_text)).getTextColors());
			}
			return pConvertView;
		}
	}

	/**
	 * 引用元一覧用アダプター
	 */
	private class InyoAdapter extends ArrayAdapter<InyoItem> {

		public InyoAdapter(Context pContext) {
			// Backed directly by mInyoItems, which searchInyoList fills before this adapter is
			// created.
			super(pContext, R.layout.checklist_inyo_dtl, R.id.checklist_inyo_dtl_bukken_no, mInyoItems);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			if (pConvertView == null) {
				pConvertView = getLayoutInflater().inflate(R.layout.checklist_inyo_dtl, pParent, false);
			}
			InyoItem item = mInyoItems.get(pPosition);
			RadioButton rdoSelect = (RadioButton) pConvertView.findViewById(R.id.checklist_inyo_dtl_select);
			// The checked state comes only from mInyoSelected, so the row click handler just
			// updates that index and calls notifyDataSetChanged.
			rdoSelect.setChecked(pPosition == mInyoSelected);
			// 行のタップで選択するため、ラジオボタン自体はタップを受けない
			rdoSelect.setClickable(false);
			rdoSelect.setFocusable(false);
			((TextView) pConvertView.findViewById(R.id.checklist_inyo_dtl_bukken_no)).setText(item.mBukkenNo);
			((TextView) pConvertView.findViewById(R.id.checklist_inyo_dtl_bukken_nm)).setText(item.mBukkenNm);
			((TextView) pConvertView.findViewById(R.id.checklist_inyo_dtl_date)).setText(item.mDate);
			((TextView) pConvertView.findViewById(R.id.checklist_inyo_dtl_time)).setText(item.mTime);
			return pConvertView;
		}
	}

	/************************************************
	 *  戻るボタン押下時の処理（物件情報画面へ戻る）
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			backToInfo();
		}
	};

	/************************************************
	 *  確認ボタン押下時の処理（チェックリスト表示画面へ）
	 ************************************************/
	private View.OnClickListener OnBtnKakuninClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// The flag and the in-memory XML go with the user, so the display screen and the later
			// return here keep any unsaved quote state.
			setDeliveryData(DELI_KEY_RESULT, mResult);
			setDeliveryData(DELI_KEY_XMLDATA, mXmlData);
			nextActivity(new Intent(CheckListActivity.this, CheckListDispActivity.class), RESULT_OK);
		}
	};

	/************************************************
	 *  引用ボタン押下時の処理（引用元の物件を探す）
	 ************************************************/
	private View.OnClickListener OnBtnInyoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Setting the kind before startNewThread matters: the thread body and its finish
			// handler read mThreadKbn to choose what to do.
			mThreadKbn = THREAD_INYO_LIST;
			startNewThread(R.string.message_reading);
		}
	};

	/************************************************
	 *  入力チェックボタン押下時の処理
	 ************************************************/
	private View.OnClickListener OnBtnInputCheckClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			mThreadKbn = THREAD_INPUT_CHECK;
			startNewThread(R.string.message_inputchecking);
		}
	};

	/************************************************
	 * 画面表示処理
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// 画面をセットする。
		setContentView(R.layout.checklist);
		super.onCreate(pSavedInstanceState);
	}

	/****************************************************
	 * 初期処理(１)
	 * 遷移時はチェックリストを読み込み、戻り時は受け渡しデータを引き継ぐ
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		// 自動送信ボタン待機表示可能
		mIsAutoSendAvailable = true;

		((Button) findViewById(R.id.btnCheckBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.btnCheckKakunin)).setOnClickListener(OnBtnKakuninClick);
		((Button) findViewById(R.id.btnCheckInyo)).setOnClickListener(OnBtnInyoClick);
		((Button) findViewById(R.id.btnCheckInputCheck)).setOnClickListener(OnBtnInputCheckClick);

		// On a forward transition the list is read fresh from disk. On a return the flag and XML
		// are taken over from what the edit or display screen handed back.
		DataCalledCondition cond = getCalledCondition();
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
			mResult = false;
			mXmlData = readXmlData();
		} else {
			// Result status 4 means the returning screen saved, so the info screen must be told of
			// an update.
			if (cond.getResultStatus() == 4) {
				// 編集・表示画面で保存された
				mResult = true;
			} else {
				// Otherwise the flag from before the transition is restored; a missing value
				// counts as false.
				Boolean result = getDeliveryData(DELI_KEY_RESULT);
				mResult = (result != null && result);
			}
			// If no XML was handed back, the file is read again so the screen still has data.
			mXmlData = getDeliveryData(DELI_KEY_XMLDATA);
			if (mXmlData == null) {
				mXmlData = readXmlData();
			}
		}
	}

	/****************************************************
	 * 初期処理(２)
	 * グループ一覧を表示（読み込めない場合はエラー表示）
	 ****************************************************/
	@Override
	protected void initialize_end() {
		// The adapter is built from getmCheckGroupList in order, so a row position is also the
		// group index passed to the edit screen.
		mListView = (ListView) findViewById(R.id.ListViewCheckMain);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				// チェックリスト編集画面へ（選択グループ）
				setDeliveryData(DELI_KEY_RESULT, mResult);
				setDeliveryData(DELI_KEY_XMLDATA, mXmlData);
				// The edit screen's held delivery data is released first, then the selected group
				// index is stored for it.
				releaseDeliveryData(CheckListEditActivity.class, null);
				setDeliveryData(CheckListEditActivity.class, CheckListEditActivity.DELI_KEY_SELECTED_CHECK_GROUD_ID, Integer.valueOf(pPosition));
				nextActivity(new Intent(CheckListActivity.this, CheckListEditActivity.class), RESULT_OK);
			}
		});
		// Runs after the listener is attached; with unreadable data it shows the error dialog
		// instead of a list.
		dispList();
	}

	/**
	 * 自動データ送信終了時、チェックリストを読み直して表示を更新します。
	 */
	@Override
	protected void dispDataRefresh() {
		// After an auto send the info screen is told of an update. The file is re-read only when a
		// data folder exists, and the current data is kept if that read fails.
		mResult = true;
		if (!"".equals(mDataInfo.getDATA_PATH())) {
			DataCheckListXml xmlData = readXmlData();
			if (xmlData != null) {
				mXmlData = xmlData;
			}
		}
		dispList();
	}

	/**
	 * グループ一覧を表示します。
	 */
	private void dispList() {
		// The button states follow mXmlData on every call, so a later successful reload turns them
		// back on.
		boolean loaded = (mXmlData != null);
		((Button) findViewById(R.id.btnCheckKakunin)).setEnabled(loaded);
		((Button) findViewById(R.id.btnCheckInyo)).setEnabled(loaded);
		((Button) findViewById(R.id.btnCheckInputCheck)).setEnabled(loaded);
		if (!loaded) {
			// Clears any earlier list so stale groups are not shown behind the error dialog.
			mListView.setAdapter(null);
			// データ破損：確認後、物件情報画面へ戻る
			MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_data_error), getText(R.string.checklist_message_crash_data),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToInfo();
						}
					});
			return;
		}
		mListView.setAdapter(new GroupAdapter(this, mXmlData.getmCheckGroupList()));
	}

	/**
	 * 物件情報画面へ戻ります（保存があればステータス4）。
	 */
	private void backToInfo() {
		// Result status 4 tells the info screen that something was saved; 5 means nothing changed.
		Intent intent = new Intent(CheckListActivity.this, InfoActivity.class);
		if (mResult) {
			previousActivity(intent, 4);
		} else {
			previousActivity(intent, 5);
		}
	}

	/**
	 * 物件のチェックリストを読み込みます。
	 * 物件の点検データ（.OBS）、無ければ物件の点検リスト、無ければ設定のチェックリストを読みます。
	 * @return 読み込んだXMLデータ、読めない場合 null
	 */
	private DataCheckListXml readXmlData() {
		// With an empty data path the project files are skipped and only the template is read. The
		// template path is CHECKLISTPATH, CHECKLISTFILE_TOP, the checklist user id, the checklist
		// id and CHECKLISTFILE_LAST joined with no separators.
		String dataPath = mDataInfo.getDATA_PATH();
		File xmlFile = null;
		if (!"".equals(dataPath)) {
			xmlFile = new File(getObsFilePath(dataPath, mDataInfo.getPROJECT_NO()));
			if (!xmlFile.exists()) {
				xmlFile = new File(dataPath + mDataSystem.getJCHECKLISTFILE());
			}
		}
		// Also covers the case where neither project file exists.
		if (xmlFile == null || !xmlFile.exists()) {
			xmlFile = new File(mDataSystem.getCHECKLISTPATH() + mDataSystem.getCHECKLISTFILE_TOP()
					+ mDataInfo.getCHECKLIST_USERID() + mDataInfo.getCHECKLIST_ID() + mDataSystem.getCHECKLISTFILE_LAST());
		}
		return parseXml(xmlFile.getPath());
	}

	/**
	 * 点検データファイルのパス
	 */
	private String getObsFilePath(String pDataPath, String pProjectNo) {
		// The data path is expected to end in a separator, as searchInyoList builds it;
		// OBSERVEPATH is appended directly. For project P1 the result is dataPath + OBSERVEPATH +
		// separator + "P1.OBS".
		return pDataPath + mDataSystem.getOBSERVEPATH() + File.separator + pProjectNo + ".OBS";
	}

	/**
	 * チェックリストXMLを解析します。
	 * @return XMLデータ、解析できない場合 null
	 */
	private DataCheckListXml parseXml(String pPath) {
		// Any exception, including a missing file, yields null, which callers treat as unreadable
		// data.
		try {
			SaxFeedParser sfp = new SaxFeedParser(pPath);
			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			// Keys are lower-cased element names mapped to the classes that hold each element.
			elementsToRead.put("CheckList".toLowerCase(), DataCheckListCheckList.class);
			elementsToRead.put("DataList".toLowerCase(), DataCheckListDataList.class);
			elementsToRead.put("CheckVersion".toLowerCase(), DataCheckListCheckVersion.class);
			elementsToRead.put("CheckGroup".toLowerCase(), DataCheckListCheckGroup.class);
			elementsToRead.put("DetailItem".toLowerCase(), DataCheckListDetailItemList.class);
			return new DataCheckListXml(sfp.parse(elementsToRead));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ステータス値の表示文字
	 */
	private String getStatusText(String pStatus) {
		// Null or empty counts as "0" and shows the not-surveyed text. A value missing from
		// STATUS_TEXTS, such as "5", is shown as it is.
		String status = (pStatus == null || pStatus.equals("")) ? STATUS_NON : pStatus;
		for (String[] st : STATUS_TEXTS) {
			if (st[0].equals(status)) {
				return st[1];
			}
		}
		return status;
	}

	/**
	 * 未調査のグループか
	 */
	private boolean isNotResearched(DataCheckListCheckGroup pGroup) {
		return pGroup.getmStatus() == null || pGroup.getmStatus().equals("") || STATUS_NON.equals(pGroup.getmStatus());
	}

	/**************************************************************************
	 * 新スレッドメイン処理
	 * 引用元の検索、引用と保存、入力チェックを行う
	 **************************************************************************/
	@Override
	protected void newThreadMainProcess()
	{
		// Any exception in a branch, including a NumberFormatException from getGroupOfItems, sends
		// the error message instead of the finish message, so newThreadProcessError handles it.
		try {
			switch (mThreadKbn) {
			case THREAD_INYO_LIST:
				searchInyoList();
				break;
			case THREAD_INYO_SAVE:
				// The dialog's OK button only sets THREAD_INYO_SAVE after checking that
				// mInyoSelected is inside mInyoItems.
				applyInyo(mInyoItems.get(mInyoSelected).mObsPath);
				writeOutXml();
				// Set only after writeOutXml returns, so a failed write does not report an update.
				mResult = true;
				break;
			case THREAD_INPUT_CHECK:
				// Cleared first so repeated checks do not add names twice.
				mNotResearchedGroups.clear();
				for (Object grp : mXmlData.getmCheckGroupList()) {
					DataCheckListCheckGroup icg = (DataCheckListCheckGroup) grp;
					if (isNotResearched(icg)) {
						mNotResearchedGroups.add(icg.getmGroupNm());
					}
				}
				break;
			}
			mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR);
		}
	}

	/**************************************************************************
	 * 新スレッドの終了処理
	 **************************************************************************/
	@Override
	protected void newThreadFinishProcess()
	{
		// Runs after the thread's finish message; the branch matches the work just done.
		switch (mThreadKbn) {
		case THREAD_INYO_LIST:
			showInyoDialog();
			break;
		case THREAD_INYO_SAVE:
			dispList();
			break;
		case THREAD_INPUT_CHECK:
			if (mNotResearchedGroups.isEmpty()) {
				Toast.makeText(this, MESSAGE_INPUT_CHECK_OK, Toast.LENGTH_SHORT).show();
			} else {
				StringBuilder msg = new StringBuilder(getText(R.string.checklist_toast_not_researched));
				for (String name : mNotResearchedGroups) {
					msg.append("\n").append(name);
				}
				MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_attention), msg.toString());
			}
			break;
		}
	}

	/**************************************************************************
	 * 新スレッド処理エラー時の処理
	 **************************************************************************/
	@Override
	protected void newThreadProcessError()
	{
		// Only a failed quote save is handled here. applyInyo may already have changed mXmlData in
		// memory, so the saved file is re-read when a data folder exists; otherwise the modified
		// data stays.
		if (mThreadKbn == THREAD_INYO_SAVE) {
			// 引用の途中で失敗した場合は保存済みの内容を読み直す
			if (!"".equals(mDataInfo.getDATA_PATH())) {
				DataCheckListXml xmlData = readXmlData();
				if (xmlData != null) {
					mXmlData = xmlData;
				}
			}
			dispList();
			Toast.makeText(this, R.string.checklist_edit_toast_save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 引用元の候補を探します。
	 * データフォルダ内の他の物件のうち、同じチェックリストの点検データがあるものです。
	 */
	private void searchInyoList() {
		// Resets the selection so an index from an earlier search cannot point into the new list.
		mInyoItems.clear();
		mInyoSelected = -1;
		// Folders are visited in the order GetDirList returns for SORT_DESC, and the dialog keeps
		// that order.
		File[] dirs = FileAccess.GetDirList(mDataSystem.getBASEPATH(), FileAccess.SORT_DESC);
		// The own project is excluded by folder name; with no data folder the name is empty and no
		// folder is excluded.
		String ownDir = "".equals(mDataInfo.getDATA_PATH()) ? "" : new File(mDataInfo.getDATA_PATH()).getName();
		DataEdit de = new DataEdit();
		for (File dir : dirs) {
			if (!dir.isDirectory() || dir.getName().equals(ownDir)) {
				continue;
			}
			try {
				String dataPath = dir.getPath() + File.separator;
				DataInfo info = de.getInfoData(mDataSystem, dataPath);
				// A candidate must share both the checklist id and the checklist user id, and must
				// already have an .OBS file.
				if (info == null
						|| !mDataInfo.getCHECKLIST_ID().equals(info.getCHECKLIST_ID())
						|| !mDataInfo.getCHECKLIST_USERID().equals(info.getCHECKLIST_USERID())) {
					continue;
				}
				String obsPath = getObsFilePath(dataPath, info.getPROJECT_NO());
				if (new File(obsPath).exists()) {
					mInyoItems.add(new InyoItem(obsPath, info));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 引用元一覧ダイアログを表示します。
	 */
	private void showInyoDialog() {
		View dlgView = getLayoutInflater().inflate(R.layout.checklist_inyo, null);
		final ListView lvInyo = (ListView) dlgView.findViewById(R.id.lvCheckListInyo);
		lvInyo.setAdapter(new InyoAdapter(this));
		lvInyo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				mInyoSelected = pPosition;
				((InyoAdapter) lvInyo.getAdapter()).notifyDataSetChanged();
			}
		});
		new AlertDialog.Builder(this)
			.setTitle(R.string.checklist_title_inyo_list)
			.setView(dlgView)
			.setPositiveButton(R.string.checklist_btn_inyolist_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The positive button closes the dialog either way, so with no selection only
					// a toast is shown and nothing is saved.
					if (mInyoSelected < 0 || mInyoSelected >= mInyoItems.size()) {
						Toast.makeText(CheckListActivity.this, R.string.checklist_toast_unselected, Toast.LENGTH_SHORT).show();
						return;
					}
					mThreadKbn = THREAD_INYO_SAVE;
					startNewThread(R.string.message_saveing);
				}
			})
			.setNegativeButton(R.string.checklist_btn_inyolist_cancel, null)
			.show();
	}

	/**
	 * 引用元の点検データの値を、同じデータ番号の項目へ写します。
	 * 値が変わった項目のあるグループはステータスを「入力済（引用）」にします。
	 * @param pObsPath 引用元の点検データ
	 */
	private void applyInyo(String pObsPath) throws Exception {
		// Source items are collected by data number; with duplicate numbers the last one wins. For
		// example, if the source has item A1 = "OK" and the current A1 is empty, the value is
		// copied and A1's group gets status "2". An equal value is skipped and leaves the group
		// status unchanged.
		DataCheckListXml srcXml = parseXml(pObsPath);
		if (srcXml == null) {
			throw new Exception("引用元読込失敗:" + pObsPath);
		}
		HashMap<String, String> srcValues = new HashMap<String, String>();
		for (Object obj : srcXml.getmCheckList()) {
			DataCheckListCheckList icl = (DataCheckListCheckList) obj;
			if (isInyoTarget(icl)) {
				srcValues.put(icl.getmDataNo(), icl.getmDataValue());
			}
		}

		// Group indices are computed before any value changes; they depend only on item order and
		// types, which quoting does not change.
		int[] groupOfItem = getGroupOfItems();
		List<Object> checkList = mXmlData.getmCheckList();
		for (int i = 0; i < checkList.size(); i++) {
			DataCheckListCheckList icl = (DataCheckListCheckList) checkList.get(i);
			if (!isInyoTarget(icl) || !srcValues.containsKey(icl.getmDataNo())) {
				continue;
			}
			String value = srcValues.get(icl.getmDataNo());
			if (value.equals(icl.getmDataValue())) {
				continue;
			}
			icl.setmDataValue(value);
			// Items outside every group (-1) take the value but change no group status.
			if (groupOfItem[i] >= 0) {
				((DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(groupOfItem[i])).setmStatus(STATUS_INYO);
			}
		}
	}

	/**
	 * 引用の対象項目か（データ番号があり、署名・明細行数に関わる種別でない）
	 */
	private boolean isInyoTarget(DataCheckListCheckList pItem) {
		// Items without a data number cannot be matched to the source. Sign, LineCnt and PileOrder
		// are compared case-insensitively.
		if (pItem.getmDataNo() == null || pItem.getmDataNo().equals("")) {
			return false;
		}
		for (String type : NOT_INYO_TYPES) {
			if (type.equalsIgnoreCase(pItem.getmType())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 各項目が属するグループの番号を求めます（編集画面と同じ範囲の取り方）。
	 * グループの範囲は ItemNoFrom～ItemNoTo（1始まり）を前グループの明細行数だけずらしたもので、
	 * 最後の DetailStart に続く明細は DetailEnd までそのグループに含めます。
	 * @return 項目位置ごとのグループ番号（どのグループにも属さない場合 -1）
	 */
	private int[] getGroupOfItems() {
		// ItemNoFrom and ItemNoTo are 1-based. For example, group 0 covers items 1 to 3 with item
		// 2 as DetailStart, and detail rows follow at indices 3 and 4, with DetailEnd at 4.
		// Indices 0 to 4 go to group 0 and skipcnt becomes 2, so a group 1 with items 4 to 5 maps
		// to indices 5 and 6.
		List<Object> checkList = mXmlData.getmCheckList();
		int[] groupOfItem = new int[checkList.size()];
		for (int i = 0; i < groupOfItem.length; i++) {
			groupOfItem[i] = -1;
		}
		int skipcnt = 0;
		for (int g = 0; g < mXmlData.getmCheckGroupList().size(); g++) {
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(g);
			// skipcnt carries the extra detail rows of the previous group into this group's start
			// and end, then is reset for this group's own count. Non-numeric bounds throw
			// NumberFormatException.
			int start = Integer.parseInt(icg.getmItemNoFrom()) - 1 + skipcnt;
			int end = Integer.parseInt(icg.getmItemNoTo()) - 1 + skipcnt;
			skipcnt = 0;
			for (int i = start; i <= end && i < groupOfItem.length; i++) {
				groupOfItem[i] = g;
				if (TYPE_DETAIL_START.equalsIgnoreCase(((DataCheckListCheckList) checkList.get(i)).getmType())) {
					// The scan starts after the group's last regular item and claims rows up to
					// and including the first DetailEnd, or to the end of the list.
					int j = end;
					while (j + 1 < groupOfItem.length) {
						j++;
						skipcnt++;
						groupOfItem[j] = g;
						if (TYPE_DETAIL_END.equalsIgnoreCase(((DataCheckListCheckList) checkList.get(j)).getmType())) {
							break;
						}
					}
				}
			}
		}
		return groupOfItem;
	}

	/**
	 * 点検データ（.OBS）を保存し、点検情報を更新します（編集画面の保存と同じ形式）。
	 */
	private void writeOutXml() throws Exception {
		// データフォルダが未作成の場合は作成し、物件情報画面へパスを渡す
		if ("".equals(mDataInfo.getDATA_PATH())) {
			// When the project has no data folder yet, one is created and its path is handed to
			// the info screen.
			new DataEdit().makeBukkenDir(mDataSystem, mDataInfo, this);
			setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
		}
		File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH());
		if (!dirout.exists()) {
			dirout.mkdir();
		}

		// The existing .OBS file is overwritten, not appended to, and is written as UTF-8.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(getObsFilePath(mDataInfo.getDATA_PATH(), mDataInfo.getPROJECT_NO()), false), "UTF-8");
		try {
			// Elements are written in a fixed order: CheckList, DataList, CheckVersion,
			// DetailItem, then CheckGroup, inside one LocationCheck root.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n" + "<LocationCheck>\n");
			for (Object obj : mXmlData.getmCheckList()) {
				osw.write(((DataCheckListCheckList) obj).toXmlString(false, null));
			}
			for (Object obj : mXmlData.getmDataList()) {
				osw.write(((DataCheckListDataList) obj).toXmlString());
			}
			for (Object obj : mXmlData.getmCheckVersionList()) {
				osw.write(((DataCheckListCheckVersion) obj).toXmlString());
			}
			for (Object obj : mXmlData.getmDetailItemList()) {
				osw.write(((DataCheckListDetailItemList) obj).toXmlString());
			}
			for (Object obj : mXmlData.getmCheckGroupList()) {
				DataCheckListCheckGroup icg = (DataCheckListCheckGroup) obj;
				osw.write(icg.toXmlString(icg.getmStatus()));
			}
			osw.write("</LocationCheck>\n");
			osw.flush();
		} finally {
			osw.close();
		}

		// 点検データを受注データに反映
		DataEdit de = new DataEdit();
		// The record is marked as input, or as modified when the current record is modified or
		// sent-modified. A failure to read the current record leaves the input status.
		DataObserve pDataObserve = new DataObserve();
		pDataObserve.setSEQ_NO(1);
		pDataObserve.setDATA_FILE(mDataInfo.getPROJECT_NO() + ".OBS");
		pDataObserve.setLOADDATE(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		pDataObserve.setAssemblyVersion(mDataInfo.getCHECKLIST_ID());
		pDataObserve.setSTATUS(DataObserve.STATUS_INPUT);
		try {
			DataObserve pObserveCurrent = de.getObserveData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
			if (pObserveCurrent != null && (pObserveCurrent.getSTATUS() == DataObserve.STATUS_MODIFY || pObserveCurrent.getSTATUS() == DataObserve.STATUS_SENDED_MODIFY)) {
				pDataObserve.setSTATUS(DataObserve.STATUS_MODIFY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// グループごとのステータスを設定（該当するsetterがなければ終了）
		for (int i = 1; i < mXmlData.getmCheckGroupList().size(); i++) {
			try {
				DataCheckListCheckGroup dclcg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);
				Method setMethod = pDataObserve.getClass().getMethod("setSTATUS" + String.valueOf(i), int.class);
				setMethod.invoke(pDataObserve, Integer.parseInt(isNotResearched(dclcg) ? STATUS_NON : dclcg.getmStatus()));
			} catch (Exception pe) {
				break;
			}
		}
		de.updateObserveData(mDataSystem, mDataInfo, pDataObserve, true);
	}

	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.btnCheckBack)).performClick();
	}

	/*******************************************************
	 * メニュー作成時の処理
	 *******************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		super.onCreateOptionsMenu(pMenu);
		pMenu.add(0, MENU_ID_RETURN, 0, R.string.common_btn_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ID_KAKUNIN, 1, R.string.checklist_btn_kakunin).setIcon(android.R.drawable.ic_menu_view);
		pMenu.add(0, MENU_ID_INYO, 2, R.string.checklist_btn_inyo).setIcon(android.R.drawable.ic_menu_search);
		pMenu.add(0, MENU_ID_INPUT_CHECK, 3, R.string.checklist_btn_input_check).setIcon(android.R.drawable.ic_menu_agenda);
		pMenu.add(0, MENU_ID_ERROR_DISP, 4, R.string.checklist_menu_error_disp).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	/*******************************************************
	 * メニュー表示前の処理
	 * エラー一覧はエラーファイルがある場合のみ表示
	 *******************************************************/
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu)
	{
		// The menu can be prepared before initialize_begin has set mDataInfo, so a null info is
		// treated like an empty data path.
		super.onPrepareOptionsMenu(pMenu);
		boolean loaded = (mXmlData != null);
		pMenu.findItem(MENU_ID_KAKUNIN).setEnabled(loaded);
		pMenu.findItem(MENU_ID_INYO).setEnabled(loaded);
		pMenu.findItem(MENU_ID_INPUT_CHECK).setEnabled(loaded);
		String dataPath = (mDataInfo == null) ? "" : mDataInfo.getDATA_PATH();
		// The error list entry is shown only when a data folder exists and the error file exists
		// in it.
		pMenu.findItem(MENU_ID_ERROR_DISP).setVisible(!"".equals(dataPath) && CheckListErrorFileAccess.isErrorFileExsits(dataPath));
		return true;
	}

	/*******************************************************
	 * メニュー選択時の処理
	 *******************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		switch (pItem.getItemId()) {
		case MENU_ID_RETURN:
			((Button) findViewById(R.id.btnCheckBack)).performClick();
			return true;
		case MENU_ID_KAKUNIN:
			((Button) findViewById(R.id.btnCheckKakunin)).performClick();
			return true;
		case MENU_ID_INYO:
			((Button) findViewById(R.id.btnCheckInyo)).performClick();
			return true;
		case MENU_ID_INPUT_CHECK:
			((Button) findViewById(R.id.btnCheckInputCheck)).performClick();
			return true;
		case MENU_ID_ERROR_DISP:
			// Opens the error list dialog directly; there is no button for this action.
			new CheckListErrorFileAccess().showErrorMsgListDlg(this, mDataInfo.getDATA_PATH());
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
