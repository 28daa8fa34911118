/*
 * Builds the schedule search screen, where the user picks an affiliation, a date mode (today,
 * tomorrow, a start/end range or none) and optional project number, name and site address, then
 * fetches matching schedules from the server. The get button validates the inputs on the UI thread
 * and starts a background thread. That thread downloads service settings, sends stored error data
 * and, unless the logged-in user changed, requests a zip of schedule data, unpacks it and parses
 * SCHEDULE.DAT with SAX. On success the finish step hands the parsed list and the search
 * conditions to the selection screen through delivery data, and the same keys restore the form on
 * return. Failures become toasts chosen from mDownloadResult and mChangeUserFlg, which the
 * background steps set and the error step reads.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.xml.ScheduleInfoHandler;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.DownLoadSettings;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSyozokuManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * スケジュール検索画面
 */
public class ScheduleCondActivity extends GWebBaseActivity {

	/** 受け渡しデータキー */
	private static final String DELI_KEY_SCHEDULE_COND_CHECKID = "SCHEDULE_COND_CHECKID";
	/**
	 * Keys under which the search conditions are stored in delivery data before moving to the
	 * selection screen, and read back in initialize_end on return; the check ID is an Integer from
	 * 0 to 3 and the rest are Strings.
	 */
	private static final String DELI_KEY_SCHEDULE_COND_DATE_END = "SCHEDULE_COND_DATE_END";
	private static final String DELI_KEY_SCHEDULE_COND_DATE_START = "SCHEDULE_COND_DATE_START";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS = "SCHEDULE_COND_PROJECT_ADDRESS";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_NM = "SCHEDULE_COND_PROJECT_NM";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_NO = "SCHEDULE_COND_PROJECT_NO";

	/** システムデータ */
	private DataSystem mDataSystem;

	/* 戻るボタン */
	private final int MENU_ID_RETURN = Menu.FIRST;
	/* サーバー取得ボタン */
	private final int MENU_ID_GET = Menu.FIRST + 1;

	/** スケジュール作業フォルダ名 */
	private final String SCHEDULE_WORK_PATH_NAME = "ScheduleWork";

	/** リスト値 */
	private List<String> mListSyozoku;
	/** リストアイテム値（すべて） */
	private String mSpinnerItemAllLiteral;

	/** ボタン */
	private ImageView mButtonDateStart;
	private ImageView mButtonDateEnd;
	/** ダイアログ */
	private DatePickerDialog datePickerDialogDateStart;
	private DatePickerDialog datePickerDialogDateEnd;

	/** 入力項目 */
	private EditText mEditDateStart;
	private EditText mEditDateEnd;
	private EditText mEditProjectNo;
	private EditText mEditProjectNm;
	private EditText mEditProjectAddress;

	/* 所属リストスピナー */
	private Spinner mSpinnerSyozoku;
	/* 日付ラジオグループ */
	private RadioGroup mRadioGroup;
	/* 日付ラジオチェックID */
	private int mRadioCheckId = 0;

	/* スケジュールリストデータ */
	private List<DataInfo> mScheDuleInfoList;
	/** ダウンロード処理結果 */
	private int mDownloadResult;
	/** ユーザー変更フラグ */
	private int mChangeUserFlg;

	/** 入力値（開始期間） */
	private String mDateStart;
	/** 入力値（終了期間） */
	private String mDateEnd;
	/** 入力値（案件番号） */
	private String mProjectNo;
	/** 入力値（案件名） */
	private String mProjectNm;
	/** 入力値（現場住所） */
	private String mProjectAddress;

	/**
	 * The layout is set before the base onCreate runs, so the views exist for any findViewById
	 * call made from there.
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {

		// レイアウトを指定
		setContentView(R.layout.schedule_cond);

		// 親画面表示処理
		super.onCreate(pSavedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 画面表示処理
	 */
	@Override
	protected void initialize_begin() {
		// 自動送信対象外画面とする。
		mIsAutoSendAvailable = false;

		// イベント設定
		((Button)findViewById(R.id.ScheduleCondBtnBack)).setOnClickListener(OnBtnBackClick);
		((Button)findViewById(R.id.ScheduleCondBtnGet)).setOnClickListener(OnBtnGetClick);

		// 画面部品
		mEditDateStart = (EditText)findViewById(R.id.schedule_cond_edittext_date_start);
		// The date fields and their picker buttons are looked up together because the radio
		// listener below enables and disables them as one group.
		mEditDateEnd = (EditText)findViewById(R.id.schedule_cond_edittext_date_end);
		mButtonDateStart = (ImageView)findViewById(R.id.schedule_cond_button_date_start);
		mButtonDateEnd = (ImageView)findViewById(R.id.schedule_cond_button_date_end);

		mButtonDateStart.setOnClickListener(OnButtonDateStartClick);
		mButtonDateEnd.setOnClickListener(OnButtonDateEndClick);

		// 1行制限
		mEditDateStart.setMaxLines(1);
		mEditDateEnd.setMaxLines(1);

		// フォーカス取得時テキスト全選択
		mEditDateStart.setSelectAllOnFocus(true);
		mEditDateEnd.setSelectAllOnFocus(true);

		// 画面部品
		mEditProjectNo = (EditText)findViewById(R.id.schedule_cond_edittext_project_no);
		mEditProjectNm = (EditText)findViewById(R.id.schedule_cond_edittext_project_nm);
		mEditProjectAddress = (EditText)findViewById(R.id.schedule_cond_edittext_project_address);

		// 1行制限
		mEditProjectNo.setMaxLines(1);
		mEditProjectNm.setMaxLines(1);
		mEditProjectAddress.setMaxLines(1);

		// フォーカス取得時テキスト全選択
		mEditProjectNo.setSelectAllOnFocus(true);
		mEditProjectNm.setSelectAllOnFocus(true);
		mEditProjectAddress.setSelectAllOnFocus(true);

		// 日付ラジオ
		mRadioGroup = (RadioGroup)findViewById(R.id.schedule_cond_radiogroup_date);
		// Only the date-range option makes the start/end fields and picker buttons usable; every
		// other option disables them, makes the fields unfocusable and unclickable, and darkens
		// the buttons. The listener also fires when DispListData checks a button, so a restored
		// mode sets the fields' state too.
		mRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId != R.id.schedule_cond_radio_date_select) {
							// 期日指定以外が選択された場合

							mEditDateStart.setEnabled(false);
							mEditDateEnd.setEnabled(false);
							mButtonDateStart.setEnabled(false);
							mButtonDateEnd.setEnabled(false);

							int filterColor = Color.DKGRAY;
							mButtonDateStart.setBackgroundColor(filterColor);
							mButtonDateEnd.setBackgroundColor(filterColor);

							mEditDateStart.setFocusable(false);
							mEditDateEnd.setFocusable(false);
							mEditDateStart.setFocusableInTouchMode(false);
							mEditDateEnd.setFocusableInTouchMode(false);
							mEditDateStart.setClickable(false);
							mEditDateEnd.setClickable(false);

						} else {
							// 期日指定が選択された場合

							mEditDateStart.setEnabled(true);
							mEditDateEnd.setEnabled(true);
							mButtonDateStart.setEnabled(true);
							mButtonDateEnd.setEnabled(true);

							int filterColor = Color.LTGRAY;
							mButtonDateStart.setBackgroundColor(filterColor);
							mButtonDateEnd.setBackgroundColor(filterColor);

							mEditDateStart.setFocusable(true);
							mEditDateEnd.setFocusable(true);
							mEditDateStart.setFocusableInTouchMode(true);
							mEditDateEnd.setFocusableInTouchMode(true);
							mEditDateStart.setClickable(true);
							mEditDateEnd.setClickable(true);
						}
					}
				}
			);

		// システムデータ取得
		mDataSystem = getDataSystem();

		// リストアイテム値
		mSpinnerItemAllLiteral = getText(R.string.schedule_cond_const_all_literal).toString();

		// スケジュール一覧作業フォルダの存在確認
		String workFolder = new File(mDataSystem.getSendWorkPath()).getParent()
				+ File.separator + "Internet" + File.separator;
		// The folder is the "Internet" directory beside the send work path: for a send path P/X it
		// is P/Internet/. Deleting it on entry drops whatever an earlier run left there.
		File tmpFile = new File(workFolder);
		if (tmpFile.exists()) {
			// 存在する場合、削除

    		// スケジュール一覧作業フォルダ削除
    		FileAccess.deleteFile(tmpFile);
		}

		// リストデータ作成
		SetListData();

	}

	/**
	 * 画面表示完了後処理
	 */
	@Override
	protected void initialize_end() {

		// スケジュール検索から来た場合、設定値を復元
		// 画面遷移状態取得
		DataCalledCondition cond = getCalledCondition();
		// Arriving forward resets to today, with today's date preset in the start field and an
		// empty end; any other direction restores the values saved under the DELI_KEY_ keys. On
		// the forward path the project fields stay null, which setText shows as empty.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
			// メイン画面からの画面遷移

			// 期日初期値：本日
			mRadioCheckId = 0;
			
			// 開始期日初期値：システム日付
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			mDateStart = sdf.format(c.getTime());
			
			// 終了期日初期値：初期値無し
			mDateEnd = "";
		}
		else
		{
			mRadioCheckId = (Integer) getDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID);
			mDateStart = (String) getDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START);
			mDateEnd = (String) getDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END);
			mProjectNo = (String) getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO);
			mProjectNm = (String) getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM);
			mProjectAddress = (String) getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS);
		}
		
		/* 日付選択ダイアログにて、初期値に指定する日付を取得 */
		Calendar c = Calendar.getInstance();
		// Both pickers start on the current day; the button handlers re-init them to the field's
		// date when that field holds a valid date.
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		
		/* 日付選択ダイアログ生成 */
		datePickerDialogDateStart = new DatePickerDialog(this, DateSetListenerDateStart, year, monthOfYear, dayOfMonth);
		datePickerDialogDateEnd = new DatePickerDialog(this, DateSetListenerDateEnd, year, monthOfYear, dayOfMonth);

		// リストデータ表示
		DispListData();

	}

	/* (非 Javadoc)
	 * @see jp.co.dradelor.gweb.apps.base.GWebBaseActivity#dispDataRefresh()
	 */
	@Override
	protected void dispDataRefresh() {
    }


	/**
	 * リストデータ作成
	 */
	private void SetListData() {

		// リストデータ作成
		mListSyozoku = new ArrayList<String>();
		// Position 0 holds the all literal, followed by each affiliation name in the order of
		// getListSyozokuManage, so affiliation i sits at spinner position i + 1; DispListData
		// relies on this offset. The list is rebuilt after a settings reload because the
		// affiliations may then differ.
		mListSyozoku.clear();
		mListSyozoku.add(mSpinnerItemAllLiteral);

		List<DataSyozokuManage> listSyozoku = mDataSystem.getListSyozokuManage();
		for (int i = 0; i < listSyozoku.size(); i++) {
			mListSyozoku.add(listSyozoku.get(i).getSYOZOKUNAME());
		}
	}

	/**
	 * リストデータ表示
	 */
	private void DispListData() {

		// 所属リスト
		if (mListSyozoku.size() == 2) {
			// 所属が1件の場合、表示しない。

			((TableRow)findViewById(R.id.schedule_cond_tablerow_syozoku)).setVisibility(View.GONE);
			// A size of 2 means the all entry plus exactly one affiliation, so the row is hidden
			// and the spinner reference cleared; downloadScheduleData then sends no sid and leaves
			// the stored condition unchanged.
			mSpinnerSyozoku = null;
		}
		else {
			// 所属が複数件の場合、表示する。

			((TableRow)findViewById(R.id.schedule_cond_tablerow_syozoku)).setVisibility(View.VISIBLE);

			mSpinnerSyozoku = (Spinner)findViewById(R.id.schedule_cond_spinner_syozoku);

			final ArrayAdapter<String> adapterSyozoku = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item,
							mListSyozoku);

			// ドロップダウン表示時のスタイルを指定
			// （今回は public static final int simple_spinner_dropdown_itemを使っている）
			adapterSyozoku.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 定義したアダプタをセット
			mSpinnerSyozoku.setAdapter(adapterSyozoku);

			// 所属コードの初期値設定
			String defaultSyozokuCd = mDataSystem.getCondSyozokuCd();
			// The last saved search affiliation takes priority; when it is null or empty, the
			// user's default affiliation is used instead.
			if (defaultSyozokuCd == null || defaultSyozokuCd.length() == 0) {
				defaultSyozokuCd = mDataSystem.getSyozokuCd_Default();
			}

			if (defaultSyozokuCd != null) {
				// A code equal to 999999999 selects position 0, the all entry. Any other code is
				// matched by ID, and a match at list index i selects spinner position i + 1; for
				// example, the third affiliation (i = 2) selects position 3. With no match, the
				// spinner keeps its adapter default.
				if (!defaultSyozokuCd.equals("999999999")) {
					List<DataSyozokuManage> listSyozoku = mDataSystem.getListSyozokuManage();
					for (int i = 0; i < listSyozoku.size(); i++) {
						if (defaultSyozokuCd.equals(listSyozoku.get(i).getSYOZOKUID())) {
							// 一致した場合には選択肢にセット
							mSpinnerSyozoku.setSelection(i + 1);
							break;
						}
					}
				}
				else {
					// 「すべて」の場合
					mSpinnerSyozoku.setSelection(0);
				}

			}

		}

		// ラジオボタン
		mRadioGroup.check(R.id.schedule_cond_radio_date_today);
		// Checking today first leaves a button checked even when mRadioCheckId is outside 0 to 3,
		// where the default case changes nothing. The IDs are 0 today, 1 tomorrow, 2 date range
		// and 3 none, the same numbering downloadScheduleData writes back.
		switch (mRadioCheckId) {
		case 0:	// 本日
			mRadioGroup.check(R.id.schedule_cond_radio_date_today);
			break;

		case 1:	// 明日
			mRadioGroup.check(R.id.schedule_cond_radio_date_tomorrow);
			break;

		case 2:	// 期日指定
			mRadioGroup.check(R.id.schedule_cond_radio_date_select);
			break;

		case 3:	// 指定なし
			mRadioGroup.check(R.id.schedule_cond_radio_date_no);
			break;

		default:
			break;
		}

		// 期日等
		mEditDateStart.setText(mDateStart);
		// The fields are filled from the member values, so the forward path shows today's start
		// date and a return shows the conditions saved by the last search that produced a list.
		mEditDateEnd.setText(mDateEnd);
		mEditProjectNo.setText(mProjectNo);
		mEditProjectNm.setText(mProjectNm);
		mEditProjectAddress.setText(mProjectAddress);

	}

	/**
	 * 別スレッド主要処理
	 */
	@Override
	protected void newThreadMainProcess() {

		// インターネットアクセスクラスを使用するための対応
		InternetAccess internetAccess = null;

		// The three steps run in order, and each runs only if the previous one succeeded. A failed
		// settings download sets -4 and a failed error send sets -5. A user change found by the
		// settings step (mChangeUserFlg 1) skips the schedule download entirely.
		try {
			// インターネット接続クラス
			internetAccess = new InternetAccess(mDataSystem, true);

			// サービス設定ファイルダウンロード処理
			if (downloadSettingData(internetAccess) < 0) {
				mDownloadResult = -4;
			}
			else {
				// エラーファイル送信処理
				if (sendErrorData(internetAccess) < 0) {
					mDownloadResult = -5;
				}
				else {
					if (mChangeUserFlg != 1) {
						// スケジュールデータダウンロード処理

						downloadScheduleData(internetAccess);
					}
				}
			}

			// 終了
			mSuperProgressbarHandler.sendEmptyMessage(5);

		} catch (Exception e) {

			// Any exception lands here, including one rethrown from downloadScheduleData after it
			// sets -2. The InternetAccess work folder is removed if it exists, and message 3 is
			// sent instead of the normal message 5.
			e.printStackTrace();

			// インターネット作業フォルダの存在確認
			File tmpFile = (internetAccess != null) ? new File(internetAccess.getWorkFolder()) : null;
			if (tmpFile != null && tmpFile.exists()) {
				// 存在する場合、削除

				// インターネット作業フォルダ削除
				FileAccess.deleteFile(new File(internetAccess.getWorkFolder()));
			}

			// エラー終了
			mSuperProgressbarHandler.sendEmptyMessage(3);

		}
	}

	/**
	 * 別スレッド終了処理
	 */
	@Override
	protected void newThreadFinishProcess() {

		// A null list means no schedule data was parsed, either because a step failed or because a
		// user change cleared it; the Internet work folder is deleted and message 3 is sent.
		// Otherwise the list and the current conditions are stored for the selection screen and
		// the screen moves forward.
		if (mScheDuleInfoList == null) {
			// スケジュールデータが存在しない場合

			// スケジュール一覧作業フォルダの存在確認
			String workFolder = new File(mDataSystem.getSendWorkPath()).getParent()
					+ File.separator + "Internet" + File.separator;
			File tmpFile = new File(workFolder);
			if (tmpFile.exists()) {
				// 存在する場合、削除

	    		// スケジュール一覧作業フォルダ削除
	    		FileAccess.deleteFile(tmpFile);
			}
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
		else
		{
			// スケジュールリスト画面へ遷移

			// 次の画面を指定、表示
			Intent intent = new Intent(this, ScheduleSelectActivity.class);

			// 選択画面に送るデータ設定
			setDeliveryData(ScheduleSelectActivity.class.getName(), "SCHEDULE_LIST",	mScheDuleInfoList);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID, mRadioCheckId);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START, mDateStart);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END, mDateEnd);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO, mProjectNo);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM, mProjectNm);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS, mProjectAddress);

			// 次画面表示
			nextActivity(intent, 1);
		}

	}

	/**
	 * 別スレッドエラー処理
	 */
	@Override
	protected void newThreadProcessError() {

		// Any nonzero flag means downloadSettingData reloaded the system settings, so the
		// affiliation list and spinner are rebuilt from the new data before a message is shown.
		if (mChangeUserFlg != 0) {
			// リストデータ作成
			SetListData();
			DispListData();
		}

		// A user change shows only its own toast; otherwise mDownloadResult picks the message. -4
		// and -5 come from newThreadMainProcess, and -2 is also set when unpacking or parsing
		// fails. -3 and -1 are never assigned in this class and arrive through getDownResultCode.
		if (mChangeUserFlg == 1) {
			// ユーザー変更時のメッセージ

			// Toast表示
			Toast.makeText(this, R.string.schedule_cond_toast_change_user, Toast.LENGTH_SHORT).show();
		}
		else {
			// エラー処理
			switch(mDownloadResult) {

			case -5:	// エラーファイル送信エラー
				Toast.makeText(this, R.string.schedule_cond_toast_errorsend_error, Toast.LENGTH_SHORT).show();
				break;

			case -4:	// サービス設定ファイルダウンロードエラー
				Toast.makeText(this, R.string.schedule_cond_toast_download_settings, Toast.LENGTH_SHORT).show();
				break;

			case -3:	// サーバー処理エラー
				Toast.makeText(this, R.string.schedule_cond_toast_download_httperror, Toast.LENGTH_SHORT).show();
				break;

			case -2:	// ファイル読み込みエラー
				Toast.makeText(this, R.string.schedule_cond_toast_download_nodata, Toast.LENGTH_SHORT).show();
				break;

			case -1:	// 通信エラー
				Toast.makeText(this, R.string.schedule_cond_toast_download_error, Toast.LENGTH_SHORT).show();
				break;

			case 0:	// 正常終了

				break;

			default:
				break;

			}
		}
	}

	/**
	 * サービス設定ファイルダウンロード処理
	 *
	 * @param pInternetAccess	インターネットデータアクセスクラス
	 *
	 * @return	処理結果
	 * @throws Exception
	 */
	private int downloadSettingData(InternetAccess pInternetAccess) throws Exception {

		// Returns -1 only when UpdateSettings reports a negative value, and 0 otherwise. Results 1
		// and 2 both reload DataSystem; 2 also sets mChangeUserFlg to 2 when the user is
		// unchanged. The flag is reset to 0 on every call, so a previous run's value never carries
		// over.
		int result = 0;

		//実行開始メッセージ表示
		changeAlertMessage(R.string.schedule_cond_message_reading);

		// サービス設定ファイルダウンロード処理
		DownLoadSettings downloadSet = new DownLoadSettings();
		int subResult = downloadSet.UpdateSettings(pInternetAccess, mDataSystem, 0);

		// 変数初期化
		mChangeUserFlg = 0;

		if (subResult == 2 || subResult == 1) {
			// 設定が更新された場合

			String userId = mDataSystem.getUserId_Default();
			// The default user and affiliation are captured before the reload so they can be
			// compared with the reloaded values below.
			String syozokuCd = mDataSystem.getSyozokuCd_Default();

            // データベースへロード
            mDataSystem = DataSystemAccess.loadSystemSettings(this);

            // 初期値を設定
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Each of the three flags is read from the default SharedPreferences and copied onto
            // the reloaded DataSystem before it is passed to setDataSystem; a missing key is first
            // written as false.
            boolean bPictureDefaultOrientationFlg;
            if( !sp.contains( getString( R.string.mainlist_setting_picturesend_default_orientation_key ) ) ){
            	sp.edit().putBoolean( getString(R.string.mainlist_setting_picturesend_default_orientation_key ), false).commit(); // 初期設定値：false
            	bPictureDefaultOrientationFlg = true;
            }else{
            	bPictureDefaultOrientationFlg = sp.getBoolean( getString( R.string.mainlist_setting_picturesend_default_orientation_key ), false ); // 初期設定値：false
            }
        	mDataSystem.setPictureDefaultOrientationFlg( bPictureDefaultOrientationFlg ); // 撮影時の写真サイズを固定するか否かを設定値に変更

        	boolean bPictureAddGPSFlg;
        	if( !sp.contains( getString( R.string.mainlist_setting_picturesend_dispgps_key ) ) ){
        		sp.edit().putBoolean( getString( R.string.mainlist_setting_picturesend_dispgps_key ), false).commit(); // 初期設定値：false
        		bPictureAddGPSFlg = true;
            }else{
            	bPictureAddGPSFlg = sp.getBoolean( getString( R.string.mainlist_setting_picturesend_dispgps_key ), false ); // 初期設定値：false
            }
        	mDataSystem.setPictureAddGPSFlg( bPictureAddGPSFlg ); // 撮影時に位置情報を写真へ追加するか否かを設定値に変更

        	boolean bCameraDisplayDirectionFlg;
        	if( !sp.contains( getString( R.string.mainlist_setting_camera_display_direction_key ) ) ){
            	sp.edit().putBoolean( getString(R.string.mainlist_setting_camera_display_direction_key ), false).commit(); // 初期設定値：false
            	bCameraDisplayDirectionFlg = true;
            }else{
            	bCameraDisplayDirectionFlg = sp.getBoolean( getString( R.string.mainlist_setting_camera_display_direction_key ), false ); // 初期設定値：false
            }
        	mDataSystem.setCameraDisplayDirectionFlg( bCameraDisplayDirectionFlg );	// アプリ内カメラで撮影時にカメラの方角を表示 ON/OFF

            // コンテキストに設定
            setDataSystem(mDataSystem);

			// A different default user or affiliation after the reload sets mChangeUserFlg to 1
			// and clears the schedule list. The main process then skips the schedule download, and
			// the finish step takes the null-list path.
			if (userId.equals(mDataSystem.getUserId_Default())
				&& syozokuCd.equals(mDataSystem.getSyozokuCd_Default()) ) {
				// ユーザーに変更なし

				if (subResult == 2) {
					// メッセージ取得状態変更の場合

					mChangeUserFlg = 2;
				}
			}
			else {
				// ユーザーに変更あり

				// ユーザー変更時対応処理
				mScheDuleInfoList = null;

				mChangeUserFlg = 1;
			}

		} else if (subResult < 0) {	// エラー終了

			// 通信に問題
			result = -1;
		}

		return result;
	}

	/**
	 * ErrorData送信処理
	 *
	 * @param pInternetAccess	インターネットデータアクセスクラス
	 *
	 * @return	処理結果
	 * @throws Exception
	 */
	private int sendErrorData(InternetAccess pInternetAccess) throws Exception {

		// Returns -1 when SendData reports a negative value and 0 otherwise; the caller turns -1
		// into mDownloadResult -5.
		int result = 0;

		// 通信アクセス開始メッセージ表示
		changeAlertMessage(R.string.schedule_cond_message_reading);

		// エラー情報送信処理
		ErrorData senderror = new ErrorData();
		int subResult = senderror.SendData(pInternetAccess, mDataSystem);

		if (subResult < 0) {
			// 送信エラー発生

			result = -1;
		}

		return result;
	}

	/**
	 * スケジュールデータダウンロード処理
	 *
	 * @param pInternetAccess インターネットアクセスクラス
	 *
	 * @return 処理結果
	 * @throws Exception
	 */
	private int downloadScheduleData(InternetAccess pInternetAccess) throws Exception {

		//実行開始メッセージ表示
		changeAlertMessage(R.string.schedule_cond_message_reading);

		// リクエストパラメータを設定
		HashMap<String, String> paraMap = new HashMap<String, String>();

		// 処理モード
		paraMap.put("mode", "dschedule");

		// ユーザー設定値取得
		// 所属ID
		String dsid = null;
		// defaultSetFlg becomes true only when this search's affiliation differs from the stored
		// search condition, so system data is written back once per change rather than on every
		// search.
		boolean defaultSetFlg = false;		// 既定値セットフラグ

		// "All" at position 0 gives -1, so no "sid" is sent and "999999999" is stored as the
		// condition. Other positions are matched by the shown name, because the settings update
		// may have reloaded the affiliation list.
		int syozokuIndex = -1;
		if (mSpinnerSyozoku != null
				&& mSpinnerSyozoku.getVisibility() == View.VISIBLE) {
			syozokuIndex = mSpinnerSyozoku.getSelectedItemPosition() - 1;

			// 表示されていた場合に選択されていた Index を選択しているとみなす。
			dsid = "999999999";
		}
		if (syozokuIndex >= 0) {
			// 所属コードセット（設定の更新で一覧が読み直されていることがあるため、表示名で探す）
			String syozokuName = (String)mSpinnerSyozoku.getSelectedItem();
			for (DataSyozokuManage syozokuManage : mDataSystem.getListSyozokuManage()) {
				if (syozokuManage.getSYOZOKUNAME().equals(syozokuName)) {
					paraMap.put("sid", syozokuManage.getSYOZOKUID());
					dsid = syozokuManage.getSYOZOKUID();
					break;
				}
			}
		}

		// 所属IDチェック
		if (dsid != null) {
			if (!dsid.equals(mDataSystem.getCondSyozokuCd())) {
				// 前回値と異なる場合、今回値セット
				mDataSystem.setCondSyozokuCd(dsid);

				defaultSetFlg = true;
			}

		}

		if (defaultSetFlg) {
			// 既定値更新フラグがtrueの場合、更新処理実行

			// システムデータ更新
			DataSystemAccess.UpdateSystemData(mDataSystem);
		}

		// 日付ラジオ
		String dtype = null;
		// The checked button sets both the dtype request value and the mRadioCheckId saved for
		// restoring. Today gives dtype 0 and ID 0, tomorrow 1 and 1, date range 2 and 2, none 9
		// and 3. Only the date range keeps the typed dates; the others blank them so neither
		// datest nor dateed is sent.
		switch (mRadioGroup.getCheckedRadioButtonId()) {

		case R.id.schedule_cond_radio_date_today:	//　本日
			dtype = "0";
			mRadioCheckId = 0;
			mDateStart = "";	// 開始日
			mDateEnd = "";	// 終了日
			break;

		case R.id.schedule_cond_radio_date_tomorrow:	// 明日
			dtype = "1";
			mRadioCheckId = 1;
			mDateStart = "";	// 開始日
			mDateEnd = "";	// 終了日
			break;

		case R.id.schedule_cond_radio_date_select:	//	期日指定
			dtype = "2";
			mRadioCheckId = 2;
			mDateStart = mEditDateStart.getText().toString();
			mDateEnd = mEditDateEnd.getText().toString();
			break;

		case R.id.schedule_cond_radio_date_no:	//　指定なし
			dtype = "9";
			mRadioCheckId = 3;
			mDateStart = "";	// 開始日
			mDateEnd = "";	// 終了日
			break;

		default:
			break;
		}

		paraMap.put("dtype", dtype);
		// date is always sent empty. The range travels in datest and dateed, each only when
		// non-empty, so a start with no end sends datest alone.
		paraMap.put("date", "");

		// 開始日
		if (!mDateStart.equals("")) {
			paraMap.put("datest", mDateStart);
		}

		// 終了日
		if (!mDateEnd.equals("")) {
			paraMap.put("dateed", mDateEnd);
		}

		// 案件コード
		mProjectNo = mEditProjectNo.getText().toString();
		// 案件名
		mProjectNm = mEditProjectNm.getText().toString();
		// 現場住所
		mProjectAddress = mEditProjectAddress.getText().toString();

		// Each project filter is added only when its field is non-empty, so a blank field sends no
		// parameter.
		if (!mProjectNo.equals("")) {
			paraMap.put("pno", mProjectNo);
		}
		if (!mProjectNm.equals("")) {
			paraMap.put("pnm", mProjectNm);
		}
		if (!mProjectAddress.equals("")) {
			paraMap.put("padd", mProjectAddress);
		}

		// サービスよりデータ読み込み
		String downloadFileName = SCHEDULE_WORK_PATH_NAME + ".zip";

		// resultFilepath is the file unpacked below. A nonzero result code from the download is
		// kept in mDownloadResult and returned as -1 before any unpacking.
		String resultFilepath = pInternetAccess.downloadData(downloadFileName, paraMap);

		// 結果コード取得
		mDownloadResult = pInternetAccess.getDownResultCode();
		// 通信エラー・HTTPエラーは解凍せず、その結果コードを知らせる
		if (mDownloadResult != 0) return -1;

		try
		{
			// ダウンロード情報取り扱い
			File unzipFolder = new
					File(pInternetAccess.getWorkFolder() + SCHEDULE_WORK_PATH_NAME + File.separator);

			// Unpacks into ScheduleWork/ under the work folder, passing MS932 as the charset. If
			// that folder is missing afterwards, -2 is recorded and -1 returned without parsing.
			ZipUtil.UnZipFolder(new File(resultFilepath), unzipFolder, "MS932");

			// ダウンロードファイルロード
			if (!unzipFolder.exists())
			{
				mDownloadResult = -2;
				return -1;
			}

			// XMLファイル指定
			File xmlFile =
				new File(unzipFolder.getAbsolutePath() + File.separator + "SCHEDULE.DAT");

			// SAXの初期化
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 外部エンティティを読み込まない（未対応のパーサーでは無視）
			try {
				// External entity loading is turned off where the parser supports it; a parser
				// that rejects either feature throws here, and parsing continues with its
				// defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureException) {
			}
			SAXParser saxParser = spf.newSAXParser();

			// スケジュール取得用ハンドラーの初期化
			ScheduleInfoHandler scheduleHandler = new ScheduleInfoHandler();

			// SAXパーサー実行
			saxParser.parse(xmlFile, scheduleHandler);

			// ハンドラーから結果を取得
			mScheDuleInfoList = scheduleHandler.getMessages();

			// 作業フォルダパス保存
			setDeliveryData(ScheduleSelectActivity.class.getName(), "SCHEDULE_WORK_PATH",
					unzipFolder.getAbsolutePath());

			// 条件保存
			setDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID, mRadioCheckId);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START, mDateStart);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END, mDateEnd);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO, mProjectNo);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM, mProjectNm);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS, mProjectAddress);

		} catch (Exception e) {
			// Any unpack or parse failure records -2 and rethrows, so newThreadMainProcess takes
			// its exception path, deletes the work folder and sends message 3.
			mDownloadResult = -2;

			throw e;
		}

		// Reaching this point means the list was parsed; mDownloadResult is reset to 0 so later
		// steps see success.
		mDownloadResult = 0;
		return 0;
	}

	/**
	 * オプションメニュー生成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {

		super.onCreateOptionsMenu(pMenu);

		// The menu items mirror the two on-screen buttons; order values 0 and 1 place back before
		// get.
		pMenu.add(Menu.NONE, MENU_ID_RETURN, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(Menu.NONE, MENU_ID_GET, 1, getString(R.string.schedule_cond_btn_get)).setIcon(android.R.drawable.ic_menu_set_as);

		return true;
	}

	/**
	 * オプションメニュー選択制御
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {

		super.onPrepareOptionsMenu(pMenu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {

		boolean result = false;

		// Both menu items click the matching on-screen button, so the same validation and
		// navigation run as for a direct tap.
		switch (pMenuItem.getItemId()) {
			case MENU_ID_RETURN: {	// 戻るボタン
				((Button)findViewById(R.id.ScheduleCondBtnBack)).performClick();

				result = true;
				break;
			}
			case MENU_ID_GET: {	// スケジュール検索ボタン
				((Button)findViewById(R.id.ScheduleCondBtnGet)).performClick();

				result = true;
				break;
			}
			default: {
				result = super.onOptionsItemSelected(pMenuItem);
				break;
			}
		}

		return result;
	}

	/**
	 * Previousキー押下時
	 *
	 */
	@Override
	protected void onPreviosKeyPush() {	// 戻るボタン押下と同じ動作

		((Button)findViewById(R.id.ScheduleCondBtnBack)).performClick();
	}

	/**
	 * 戻るボタン制御
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Back builds an intent for MainListActivity and hands it to previousActivity; the
			// back menu item and onPreviosKeyPush both reach this handler through performClick.
			Intent intent = new Intent(ScheduleCondActivity.this, MainListActivity.class);

			// 前の画面へ遷移
			previousActivity(intent, 5);
		}
	};

	/**
	 * 受信ボタン制御
	 */
	private View.OnClickListener OnBtnGetClick = new View.OnClickListener() {

		public void onClick(View v) {

			// The date range needs a valid start and an optional end, and the none option needs at
			// least one project field. Today and tomorrow start the thread without any check. A
			// failed check has already shown its dialog and moved focus, so the click just
			// returns.
			if (mRadioGroup.getCheckedRadioButtonId() == R.id.schedule_cond_radio_date_select)
			{
				// 期日指定が選択された場合

				// 入力値チェック
				if (!ItemCheckDate())
				{
					return;
				}
			}
			else if (mRadioGroup.getCheckedRadioButtonId() == R.id.schedule_cond_radio_date_no)
			{
				// 指定なしが選択された場合

				// 入力値チェック
				if (!ItemCheckInput())
				{
					return;
				}
            }

			// スレッド処理呼び出し
			startNewThread(R.string.message_reading);

		}
	};

	/**
	 * 日付形式チェック
	 */
	public static boolean checkDate(String strDate) {

		// Rejects null and any string shorter than 8 characters, which is a four-digit year, a
		// one-digit month and day, and two slashes. The rest must parse as yyyy/MM/dd with
		// leniency off, so a nonexistent day, such as 31 in a 30-day month, fails instead of
		// rolling over.
		if (strDate == null || strDate.length() < 8) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		// 存在しない日付はエラーとする
		sdf.setLenient(false);

		try {
			sdf.parse(strDate);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 文字列を日付に変換
	 */
	public static Date parseDate(String strDate) {

		// Uses the same non-lenient pattern as checkDate but returns null instead of throwing, so
		// callers run checkDate first; the result is local midnight of that day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		// 存在しない日付はエラーとする
		sdf.setLenient(false);

		Date date = null;

		try {
			date = sdf.parse(strDate);
		} catch (Exception e) {
			date = null;
		}

		return date;
	}

	/**
	 * 必須項目チェック
	 */
	private boolean ItemCheckDate() {

		// Copies both date fields into mDateStart and mDateEnd, then checks in order: start
		// present, start valid, end valid when present, and start not after end. Each failure
		// shows one dialog, focuses the faulty field and returns false; an empty end is accepted.
		boolean result = false;

		// 開始日
		mDateStart = mEditDateStart.getText().toString();
		// 終了日
		mDateEnd = mEditDateEnd.getText().toString();

		// 開始日
		if (!mDateStart.equals("")) {
			// 開始日あり

			// 日付入力チェック
			if (!checkDate(mDateStart)) {
				MessageDialog.showAlertDialog(this,
						getString(R.string.common_message_title_input_error),
						getString(R.string.schedule_cond_message_input_error_date_start1));

				// フォーカスを入力項目へ移動
				mEditDateStart.requestFocus();
			}
			else {
				// 開始日正常

				// 終了日チェック

				// 終了日あり
				if (!mDateEnd.equals("")) {

					// 日付入力チェック
					if (!checkDate(mDateEnd)) {
						MessageDialog.showAlertDialog(this,
								getString(R.string.common_message_title_input_error),
								getString(R.string.schedule_cond_message_input_error_date_end1));

						// フォーカスを入力項目へ移動
						mEditDateEnd.requestFocus();
						return result;
					}
					else {
						// 終了日正常

						// 開始日≦終了日のチェック
						Date dtStart = parseDate(mDateStart);
						Date dtEnd = parseDate(mDateEnd);

						// 差の比較(負の整数は小さい, 正の整数は大きい, 0は同じ)
						int diff = dtStart.compareTo(dtEnd);

						// Both dates come from parseDate at midnight, so the same day gives diff 0
						// and passes; only a start later than the end is rejected.
						if (diff > 0) {
							// 開始日＞終了日
							MessageDialog.showAlertDialog(this,
									getString(R.string.common_message_title_input_error),
									getString(R.string.schedule_cond_message_input_error_date_end2));

							// フォーカスを入力項目へ移動
							mEditDateEnd.requestFocus();
							return result;
						}

					}
				}

				result = true;
			}
		}
		else {
			// 開始日無し

			MessageDialog.showAlertDialog(this,
					getString(R.string.common_message_title_input_error),
					getString(R.string.schedule_cond_message_input_error_date_start2));

			// フォーカスを入力項目へ移動
			mEditDateStart.requestFocus();
		}

		return result;
	}

	/**
	 * 未入力チェック
	 */
	private boolean ItemCheckInput() {

		// With no date filter, at least one of project number, name or address must be filled; the
		// values are also copied into the member fields.
		boolean result = true;

		// 期日指定なし
		// 案件番号、案件名、現場住所全てが未入力ならエラー

		// 案件番号
		mProjectNo = mEditProjectNo.getText().toString();
		// 案件名
		mProjectNm = mEditProjectNm.getText().toString();
		// 現場住所
		mProjectAddress = mEditProjectAddress.getText().toString();

		if (mProjectNo.equals("") && mProjectNm.equals("")
				&& mProjectAddress.equals("")) {

			MessageDialog.showAlertDialog(this,
					getString(R.string.common_message_title_input_error),
					getString(R.string.schedule_cond_message_input_error_date_no1));

			// フォーカスを入力項目へ移動
			mEditProjectNo.requestFocus();
			result = false;
		}

		return result;
	}

	// 日付選択ダイアログ
	/* 日付選択ダイアログ(開始日) 日付選択時 */
	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener DateSetListenerDateStart = new
			DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. The
			// formatted yyyy/MM/dd text updates both mDateStart and the field, in the form
			// checkDate accepts.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");

			mDateStart = dateformat.format(cal.getTime());
			mEditDateStart.setText(mDateStart);

		}
	};

	/* 日付選択ダイアログ(終了日) 日付選択時 */
	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener DateSetListenerDateEnd = new
			DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

			// Same as the start listener, but it writes mDateEnd and the end field.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");

			mDateEnd = dateformat.format(cal.getTime());
			mEditDateEnd.setText(mDateEnd);
		}
	};

	/* 開始日ボタン 日付取得ボタン押下時 */
	@SuppressLint({ "CutPasteId", "NewApi" })
	private View.OnClickListener OnButtonDateStartClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {

			// 日付選択ダイアログに表示する初期値を保持
			mDateStart = mEditDateStart.getText().toString();

			// 取得したDatePickerオブジェクトから日付選択部品を取り出す
			DatePicker datePicker = datePickerDialogDateStart.getDatePicker();

			// The picker moves to the field's date only when the text is a valid date; otherwise
			// it keeps the day it was built with or last set to.
			if (!mDateStart.equals("") && checkDate(mDateStart)) {

				// 文字列を日付形式に変換
				Date dtWork = parseDate(mDateStart);

				Calendar cal = Calendar.getInstance();
				cal.setTime(dtWork);

				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

			}

			// SDK 20 and lower show the spinner style with the calendar hidden, and 21 and up show
			// the calendar view instead; the two branches cover every SDK level, so the dialog is
			// always shown.
			if (Build.VERSION.SDK_INT <= 20) {

				datePicker.setCalendarViewShown(false);
				datePicker.setSpinnersShown(true);

				datePickerDialogDateStart.show();

			} else if(Build.VERSION.SDK_INT >= 21) {

				datePicker.setCalendarViewShown(true);
				datePicker.setSpinnersShown(false);

				datePickerDialogDateStart.show();
			}
		}
	};

	/* 終了日ボタン 日付取得ボタン押下時 */
	@SuppressLint({ "CutPasteId", "NewApi" })
	private View.OnClickListener OnButtonDateEndClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {

			// 日付選択ダイアログに表示する初期値を保持
			mDateEnd = mEditDateEnd.getText().toString();

			// 取得したDatePickerオブジェクトから日付選択部品を取り出す
			DatePicker datePicker = datePickerDialogDateEnd.getDatePicker();

			// Uses the same seeding and SDK-dependent style as the start button, applied to the
			// end picker.
			if (!mDateEnd.equals("")  && checkDate(mDateEnd)) {
				// 文字列を日付形式に変換
				Date dtWork = parseDate(mDateEnd);

				Calendar cal = Calendar.getInstance();
				cal.setTime(dtWork);

				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			}

			if (Build.VERSION.SDK_INT <= 20)
			{

				datePicker.setCalendarViewShown(false);
				datePicker.setSpinnersShown(true);

				datePickerDialogDateEnd.show();

			} else if(Build.VERSION.SDK_INT >= 21) {

				datePicker.setCalendarViewShown(true);
				datePicker.setSpinnersShown(false);

				datePickerDialogDateEnd.show();
			}

		}
	};

}
