/*
 * Lets the user set a schedule search condition (a date mode, an optional date range, project
 * number, name and address, and a department when more than one exists), downloads the matching
 * schedules on a background thread and opens KuiScheduleSelectActivity with them. The Get button
 * validates the form and starts the thread. newThreadMainProcess updates settings, sends error
 * data, then fetches a zip, unzips it and parses SCHEDULE.DAT into mScheDuleInfoList.
 * newThreadFinishProcess forwards that list, and newThreadProcessError picks a toast from
 * mChangeUserFlg and mDownloadResult. The chosen condition is stored as delivery data, so a
 * backward transition restores the form in initialize_end.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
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

public class KuiScheduleCondActivity extends GWebBaseActivity {

	private final int MENU_ID_RETURN = Menu.FIRST;
	private final int MENU_ID_GET = Menu.FIRST + 1;

	/**
	 * Base name for both the downloaded zip (ScheduleWork.zip) and the work-folder subfolder it is
	 * unzipped into.
	 */
	private final String SCHEDULE_WORK_PATH_NAME = "ScheduleWork";

	/**
	 * Delivery-data keys for the search condition; written after a successful download and read
	 * back in initialize_end when this screen is returned to.
	 */
	private static final String DELI_KEY_SCHEDULE_COND_CHECKID = "SCHEDULE_COND_CHECKID";
	private static final String DELI_KEY_SCHEDULE_COND_DATE_START = "SCHEDULE_COND_DATE_START";
	private static final String DELI_KEY_SCHEDULE_COND_DATE_END = "SCHEDULE_COND_DATE_END";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_NO = "SCHEDULE_COND_PROJECT_NO";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_NM = "SCHEDULE_COND_PROJECT_NM";
	private static final String DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS = "SCHEDULE_COND_PROJECT_ADDRESS";

	/**
	 * Date mode as stored in delivery data: 0 today, 1 tomorrow, 2 selected range, 3 no date.
	 * DispListData maps it to a radio button, and downloadScheduleData sets it from the checked
	 * button.
	 */
	private int mRadioCheckId = 0;
	private String mDateStart;
	private String mDateEnd;
	private String mProjectNo;
	private String mProjectNm;
	private String mProjectAddress;

	private RadioGroup mRadioGroup;
	private EditText mEditDateStart;
	private EditText mEditDateEnd;
	private ImageView mButtonDateStart;
	private ImageView mButtonDateEnd;

	private EditText mEditProjectNo;
	private EditText mEditProjectNm;
	private EditText mEditProjectAddress;

	/**
	 * Spinner entries: position 0 is the all literal and positions 1..n follow
	 * getListSyozokuManage in order, which setSelection(i+1) and the index decrement in
	 * downloadScheduleData rely on.
	 */
	private List<String> mListSyozoku;
	/**
	 * Null when the department row is hidden; downloadScheduleData then sends no sid.
	 */
	private Spinner mSpinnerSyozoku;
	private String mSpinnerItemAllLiteral;

	/**
	 * Clears the data info before finishing; the options-menu back item and onPreviosKeyPush both
	 * reach this handler through performClick.
	 */
	private OnClickListener OnBtnBackClick = new OnClickListener() {
		public void onClick(View view) {
			setDataInfo(null);
			finish();
		}
	};

	private OnClickListener OnBtnGetClick = new OnClickListener() {
		public void onClick(View view) {

			// Only the selected-range and no-date modes need checks; today and tomorrow start the
			// download directly.
			if(mRadioGroup.getCheckedRadioButtonId() == R.id.schedule_cond_radio_date_select){
				if(ItemCheckDate() == false){
					return;
				}
			}else if(mRadioGroup.getCheckedRadioButtonId() == R.id.schedule_cond_radio_date_no){
				if(ItemCheckInput() == false){
					return;
				}
			}

			startNewThread(R.string.message_reading);
		}
	};

	private DataSystem mDataSystem;
	/**
	 * 0 on success, -2 when the unzip folder is missing or unzip or parsing throws, -4 after a
	 * failed settings update, -5 after failed error sending, otherwise whatever
	 * InternetAccess.getDownResultCode() returned; newThreadProcessError picks its toast from it.
	 */
	private int mDownloadResult;
	/**
	 * 0 no change; 1 the default user or department differed after a settings reload, so the
	 * schedule download is skipped; 2 settings were reloaded without such a difference. Any
	 * nonzero value makes newThreadProcessError rebuild the department list.
	 */
	private int mChangeUserFlg;
	/**
	 * Parsed schedules; null makes newThreadFinishProcess clear the work folder instead of opening
	 * the select screen.
	 */
	private List<DataInfo> mScheDuleInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // The layout is set first because initialize_begin and DispListData look up views from it
	    // with findViewById.
	    setContentView(R.layout.schedule_cond);

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}






	@Override
	protected void initialize_begin() {

		mIsAutoSendAvailable = false;

		((Button)findViewById(R.id.ScheduleCondBtnBack)).
			setOnClickListener(OnBtnBackClick);
		((Button)findViewById(R.id.ScheduleCondBtnGet)).
			setOnClickListener(OnBtnGetClick);

		mEditDateStart = (EditText)findViewById(R.id.schedule_cond_edittext_date_start);
		mEditDateEnd = (EditText)findViewById(R.id.schedule_cond_edittext_date_end);
		mButtonDateStart = (ImageView)findViewById(R.id.schedule_cond_button_date_start);
		mButtonDateEnd = (ImageView)findViewById(R.id.schedule_cond_button_date_end);

		mButtonDateStart.setOnClickListener(OnButtonDateStartClick);
		mButtonDateEnd.setOnClickListener(OnButtonDateEndClick);

		mEditDateStart.setMaxLines(1);
		mEditDateEnd.setMaxLines(1);
		mEditDateStart.setSelectAllOnFocus(true);
		mEditDateEnd.setSelectAllOnFocus(true);

		mEditProjectNo = (EditText)findViewById(R.id.schedule_cond_edittext_project_no);
		mEditProjectNm = (EditText)findViewById(R.id.schedule_cond_edittext_project_nm);
		mEditProjectAddress = (EditText)findViewById(R.id.schedule_cond_edittext_project_address);

		mEditProjectNo.setMaxLines(1);
		mEditProjectNm.setMaxLines(1);
		mEditProjectAddress.setMaxLines(1);
		mEditProjectNo.setSelectAllOnFocus(true);
		mEditProjectNm.setSelectAllOnFocus(true);
		mEditProjectAddress.setSelectAllOnFocus(true);

		mRadioGroup = (RadioGroup)findViewById(R.id.schedule_cond_radiogroup_date);
		// Only the selected-range mode lets the user edit the dates. Other modes disable the
		// fields and picker buttons, grey the buttons and drop focus; downloadScheduleData blanks
		// the dates in those modes anyway.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId != R.id.schedule_cond_radio_date_select){
					mEditDateStart.setEnabled(false);
					mEditDateEnd.setEnabled(false);
					mButtonDateStart.setEnabled(false);
					mButtonDateEnd.setEnabled(false);
					mButtonDateStart.setBackgroundColor(0xFF444444);
					mButtonDateEnd.setBackgroundColor(0xFF444444);
					mEditDateStart.setFocusable(false);
					mEditDateEnd.setFocusable(false);
					mEditDateStart.setFocusableInTouchMode(false);
					mEditDateEnd.setFocusableInTouchMode(false);
					mEditDateStart.setClickable(false);
					mEditDateEnd.setClickable(false);
				}
				else{
					mEditDateStart.setEnabled(true);
					mEditDateEnd.setEnabled(true);
					mButtonDateStart.setEnabled(true);
					mButtonDateEnd.setEnabled(true);
					mButtonDateStart.setBackgroundColor(0xFFCCCCCC);
					mButtonDateEnd.setBackgroundColor(0xFFCCCCCC);
					mEditDateStart.setFocusable(true);
					mEditDateEnd.setFocusable(true);
					mEditDateStart.setFocusableInTouchMode(true);
					mEditDateEnd.setFocusableInTouchMode(true);
					mEditDateStart.setClickable(true);
					mEditDateEnd.setClickable(true);
				}
			}
		});

		mDataSystem = getDataSystem();

		mSpinnerItemAllLiteral = getText(R.string.schedule_cond_const_all_literal).toString();

		// Removes leftover downloads: the Internet folder beside the send work path, the same
		// folder newThreadFinishProcess clears when no schedules were loaded.
		String workFolder = new File(mDataSystem.getSendWorkPath()).getParent()+ File.separator+"Internet"+File.separator;
		File tmpFile = new File(workFolder);
		if( tmpFile.exists() ) FileAccess.deleteFile(tmpFile);
		// Must follow the mSpinnerItemAllLiteral assignment, since that literal becomes spinner
		// position 0.
		SetListData();
	}


	@Override
	protected void initialize_end() {
		DataCalledCondition cond = (DataCalledCondition)getCalledCondition();

		// A forward entry starts from today's date as the start, no end date and today mode, and
		// the project fields keep their current values. Any other direction restores what the last
		// successful download stored.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
			mRadioCheckId = 0;
			Calendar c = Calendar.getInstance();
			mDateStart = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
			mDateEnd = "";
		}
		else {
			mRadioCheckId = (Integer)getDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID);
			mDateStart = (String)getDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START);
			mDateEnd = (String)getDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END);
			mProjectNo = (String)getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO);
			mProjectNm = (String)getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM);
			mProjectAddress = (String)getDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS);
		}

		// Both pickers open on today; the date buttons re-init them to the typed date when it is
		// valid.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

		datePickerDialogDateStart = new DatePickerDialog(
				KuiScheduleCondActivity.this,
				DateSetListenerDateStart,
				year,
				monthOfYear,
				dayOfMonth);
		datePickerDialogDateEnd = new DatePickerDialog(
				KuiScheduleCondActivity.this,
				DateSetListenerDateEnd,
				year,
				monthOfYear,
				dayOfMonth);

		DispListData();
	}

	@Override
	protected void dispDataRefresh() {
	}


	/**
	 * Rebuilds from mDataSystem on each call, so after a settings reload newThreadProcessError can
	 * call it again to pick up changed departments.
	 */
	private void SetListData() {
		mListSyozoku = new ArrayList<String>();
		mListSyozoku.clear();
		mListSyozoku.add(mSpinnerItemAllLiteral);

		List<DataSyozokuManage> listSyozoku = mDataSystem.getListSyozokuManage();
		for (int i = 0; i < listSyozoku.size(); i++ ) {
			mListSyozoku.add(listSyozoku.get(i).getSYOZOKUNAME());
		}
	}

	private void DispListData() {
		// Two entries means the all literal plus a single department, so the row is hidden and no
		// department filter is sent.
		if (mListSyozoku.size() == 2) {
			((TableRow)findViewById(R.id.schedule_cond_tablerow_syozoku)).setVisibility(View.GONE);
			mSpinnerSyozoku = null;
		} else {
			((TableRow)findViewById(R.id.schedule_cond_tablerow_syozoku)).setVisibility(View.VISIBLE);

			mSpinnerSyozoku = (Spinner)findViewById(R.id.schedule_cond_spinner_syozoku);

			ArrayAdapter<String> adapterSyozoku = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, mListSyozoku);
			adapterSyozoku.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSyozoku.setAdapter(adapterSyozoku);

			// Preselects the saved condition department, falling back to the default department.
			// Matching is by id against getListSyozokuManage, so list index i is spinner position
			// i+1; an id with no match leaves the selection unchanged.
			String defaultSyozokuCd = mDataSystem.getCondSyozokuCd();
			if (defaultSyozokuCd == null || defaultSyozokuCd.length() == 0) {
				defaultSyozokuCd = mDataSystem.getSyozokuCd_Default();
			}
			if(defaultSyozokuCd != null){
				// "999999999" is the value downloadScheduleData stores when the all entry is
				// chosen, so it maps back to position 0.
				if(!defaultSyozokuCd.equals("999999999")){
					List<DataSyozokuManage> listSyozoku = mDataSystem.getListSyozokuManage();
					for (int i = 0; i < listSyozoku.size(); i++ ) {
						if(defaultSyozokuCd.equals(listSyozoku.get(i).getSYOZOKUID())){
							mSpinnerSyozoku.setSelection(i+1);
							break;
						}
					}
				}else{
					mSpinnerSyozoku.setSelection(0);
				}
			}
		}
		// Checking today first guarantees one button is checked, with the listener disabling the
		// date fields, even when mRadioCheckId is outside 0 to 3.
		mRadioGroup.check(R.id.schedule_cond_radio_date_today);
		switch(mRadioCheckId){
		case 0:
			mRadioGroup.check(R.id.schedule_cond_radio_date_today);
			break;
		case 1:
			mRadioGroup.check(R.id.schedule_cond_radio_date_tomorrow);
			break;
		case 2:
			mRadioGroup.check(R.id.schedule_cond_radio_date_select);
			break;
		case 3:
			mRadioGroup.check(R.id.schedule_cond_radio_date_no);
			break;
		}

		mEditDateStart.setText(mDateStart);
		mEditDateEnd.setText(mDateEnd);
		mEditProjectNo.setText(mProjectNo);
		mEditProjectNm.setText(mProjectNm);
		mEditProjectAddress.setText(mProjectAddress);
	}

	@Override
	protected void newThreadMainProcess() {
		InternetAccess internetAccess = null;
		try {
			internetAccess = new InternetAccess(mDataSystem, true);

			// Steps run in order and stop at the first failure: settings update (-4), error-data
			// send (-5), then the schedule download, which is skipped when the settings reload
			// changed the user or department.
			if (downloadSettingData(internetAccess) < 0) {
				mDownloadResult = -4;
			}else if (sendErrorData(internetAccess) < 0) {
				mDownloadResult = -5;
			}else if (mChangeUserFlg != 1) {
				downloadScheduleData(internetAccess);
			}

			// Message 5 is posted after every run that did not throw, including ones where the
			// download failed or was skipped.
			mSuperProgressbarHandler.sendEmptyMessage(5);

		} catch(Exception ex) {
			ex.printStackTrace();

			// Any exception, including the rethrow from a failed unzip or parse, discards the work
			// folder before message 3 is posted.
			if (internetAccess != null) {
				File tmpFile = new File(internetAccess.getWorkFolder());
				if(tmpFile.exists()) FileAccess.deleteFile(new File(internetAccess.getWorkFolder()));
			}
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void newThreadFinishProcess() {
		// With no list there is nothing to show: the Internet work folder is cleared and message 3
		// posted instead of moving on.
		if (mScheDuleInfoList == null) {
			String workFolder = new File(mDataSystem.getSendWorkPath()).getParent()+ File.separator+"Internet"+File.separator;
			File tmpFile = new File(workFolder);
			if( tmpFile.exists() ) FileAccess.deleteFile(tmpFile);
			mSuperProgressbarHandler.sendEmptyMessage(3);
		} else {
			Intent intent = new Intent(this, KuiScheduleSelectActivity.class);
			// The list is delivered to the select screen under its class name; the condition keys
			// are stored again so that returning here restores the form.
			setDeliveryData(KuiScheduleSelectActivity.class.getName(), "SCHEDULE_LIST", mScheDuleInfoList);

			setDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID, mRadioCheckId);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START, mDateStart);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END, mDateEnd);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO, mProjectNo);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM, mProjectNm);
			setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS, mProjectAddress);

			nextActivity(intent, 1);
		}
	}
	@Override
	protected void newThreadProcessError() {
		// Both 1 and 2 mean settings were reloaded, so the department spinner is rebuilt from the
		// new data before any message appears.
		if (mChangeUserFlg != 0) {
			SetListData();
			DispListData();
		}
		if (mChangeUserFlg == 1) {
			Toast.makeText(this,
					R.string.schedule_cond_toast_change_user,
					Toast.LENGTH_SHORT).show();
		} else {
			// Codes with no case, including 0, show no toast.
			switch (mDownloadResult) {
			case -2:
				Toast.makeText(this,
						R.string.schedule_cond_toast_download_nodata,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(this,
						R.string.schedule_cond_toast_download_error,
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(this,
						R.string.schedule_cond_toast_download_httperror,
						Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(this,
						R.string.schedule_cond_toast_download_settings,
						Toast.LENGTH_SHORT).show();
				break;
			case -5:
				Toast.makeText(this,
						R.string.schedule_cond_toast_errorsend_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private int downloadSettingData(InternetAccess internetAccess)
	throws Exception
	{
		int result = 0;

		changeAlertMessage(R.string.schedule_cond_message_reading);

		DownLoadSettings downloadSet = new DownLoadSettings();
		// A result of 1 or 2 triggers a reload of the saved settings, and a negative one is a
		// failure; any other value leaves the flag at 0 and returns 0.
		int subResult = downloadSet.UpdateSettings(internetAccess, mDataSystem, 1);

		mChangeUserFlg = 0;
		if (subResult == 1
				|| subResult == 2) {
			// User and department are captured before the reload so they can be compared with the
			// reloaded values; any difference nulls the list and sets flag 1. Later steps in this
			// run use the reloaded mDataSystem.
			String userId = mDataSystem.getUserId_Default();
			String syozokuCd = mDataSystem.getSyozokuCd_Default();
			mDataSystem = DataSystemAccess.loadSystemSettings(this);
			setDataSystem(mDataSystem);
			if (!userId.equals(mDataSystem.getUserId_Default())
					|| !syozokuCd.equals(mDataSystem.getSyozokuCd_Default())) {
				mScheDuleInfoList = null;
				mChangeUserFlg = 1;
			} else {
				if (subResult == 2) {
					mChangeUserFlg = 2;
				} else {
					mChangeUserFlg = 0;
				}
			}
		} else if (subResult < 0) {
			// Mapped to -4 by newThreadMainProcess.
			result = -1;
		}

		return result;
	}

	private int sendErrorData(InternetAccess internetAccess)
	throws Exception
	{
		int result = 0;

		changeAlertMessage(R.string.schedule_cond_message_reading);

		ErrorData senderror = new ErrorData();
		// A negative result becomes -1, which newThreadMainProcess maps to -5; exceptions
		// propagate to its catch.
		int subResult = senderror.SendData(internetAccess, mDataSystem);

		if (subResult < 0) {
			result = -1;
		}

		return result;
	}

	private int downloadScheduleData(InternetAccess internetAccess)
	throws Exception
	{
		changeAlertMessage(R.string.schedule_cond_message_reading);

		HashMap<String, String> paraMap = new HashMap<String, String>();
		// Request parameters: mode, an optional sid, dtype, an always-empty date, and datest,
		// dateed, pno, pnm and padd only when non-empty.
		paraMap.put("mode","dschedule");

		String defaultSyozokuId = null;
		int syozokuIndex = -1;
		boolean defaultSetFlg = false;

		// Spinner position 0 is the "all" entry, so subtracting one makes it -1, which sends no
		// sid and stores "999999999" as the condition. Other positions are matched by the shown
		// name against getListSyozokuManage(), which the settings update may have reloaded.
		if (mSpinnerSyozoku != null && mSpinnerSyozoku.getVisibility() == View.VISIBLE) {
			syozokuIndex = mSpinnerSyozoku.getSelectedItemPosition();
			syozokuIndex--;
			defaultSyozokuId = "999999999";
		}
		// If the selected name no longer matches any department, defaultSyozokuId keeps the all
		// value and no sid is sent.
		if (syozokuIndex >= 0) {
			String syozokuName = (String)mSpinnerSyozoku.getSelectedItem();
			List<DataSyozokuManage> listSyozoku = mDataSystem.getListSyozokuManage();
			for (int i = 0; i < listSyozoku.size(); i++ ) {
				DataSyozokuManage syozokuManage = listSyozoku.get(i);
				if (syozokuName != null && syozokuName.equals(syozokuManage.getSYOZOKUNAME())) {
					paraMap.put("sid", syozokuManage.getSYOZOKUID());
					defaultSyozokuId = syozokuManage.getSYOZOKUID();
					break;
				}
			}
		}
		// The department is saved as the new condition only when it differs from the stored one,
		// so an unchanged choice writes nothing. With the row hidden, defaultSyozokuId stays null
		// and nothing is saved.
		if (defaultSyozokuId != null && !defaultSyozokuId.equals(mDataSystem.getCondSyozokuCd())) {
			mDataSystem.setCondSyozokuCd(defaultSyozokuId);
			defaultSetFlg = true;
		}
		if(defaultSetFlg) {
			DataSystemAccess.UpdateSystemData(mDataSystem);
		}

		String dtype = null;

		// Maps the checked button to dtype and mRadioCheckId: no date 9 and 3, today 0 and 0,
		// tomorrow 1 and 1, selected range 2 and 2. Only the range mode keeps typed dates; the
		// others blank them, so no datest or dateed is sent and the stored condition has none.
		switch (mRadioGroup.getCheckedRadioButtonId()) {
		case R.id.schedule_cond_radio_date_no:
			dtype = "9";
			mRadioCheckId = 3;
			mDateStart = "";
			mDateEnd = "";
			break;
		case R.id.schedule_cond_radio_date_today:
			dtype = "0";
			mRadioCheckId = 0;
			mDateStart = "";
			mDateEnd = "";
			break;
		case R.id.schedule_cond_radio_date_tomorrow:
			dtype = "1";
			mRadioCheckId = 1;
			mDateStart = "";
			mDateEnd = "";
			break;
		case R.id.schedule_cond_radio_date_select:
			dtype = "2";
			mRadioCheckId = 2;
			mDateStart = mEditDateStart.getText().toString();
			mDateEnd = mEditDateEnd.getText().toString();
			break;
		}

		paraMap.put("dtype",dtype);
		paraMap.put("date","");

		if(!mDateStart.equals(""))
			paraMap.put("datest",mDateStart);
		if(!mDateEnd.equals(""))
			paraMap.put("dateed",mDateEnd);

		// Project fields are re-read here because today and tomorrow modes skip ItemCheckInput,
		// which is the other place that sets them.
		mProjectNo = mEditProjectNo.getText().toString();
		mProjectNm = mEditProjectNm.getText().toString();
		mProjectAddress = mEditProjectAddress.getText().toString();

		if(!mProjectNo.equals(""))
			paraMap.put("pno", mProjectNo);
		if(!mProjectNm.equals(""))
			paraMap.put("pnm", mProjectNm);
		if(!mProjectAddress.equals(""))
			paraMap.put("padd", mProjectAddress);

		String downloadFileName = SCHEDULE_WORK_PATH_NAME+".zip";
		// Returns the local zip path; the outcome is read separately from getDownResultCode.
		String resultFilepath = internetAccess.downloadData(downloadFileName, paraMap);
		mDownloadResult = internetAccess.getDownResultCode();
		// 通信エラー・HTTPエラーは解凍せず、その結果コードを知らせる
		if (mDownloadResult != 0) return -1;

		try {
			File unzipFolder = new File(internetAccess.getWorkFolder() +SCHEDULE_WORK_PATH_NAME+ File.separator);
			// Entry names are decoded as MS932 and extracted into the ScheduleWork subfolder of
			// the work folder.
			ZipUtil.UnZipFolder(new File(resultFilepath), unzipFolder, "MS932");

			// A missing folder after unzip counts as no data (-2), and the list keeps its previous
			// value.
			if (unzipFolder.exists()) {
				File xmlFile = new File(unzipFolder.getAbsolutePath() + File.separator +"SCHEDULE.DAT");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Do not resolve external entities in the downloaded data
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception featureEx) {
				}
				SAXParser sp = spf.newSAXParser();
				ScheduleInfoHandler scheduleHandler = new ScheduleInfoHandler();
				sp.parse(xmlFile, scheduleHandler);

				// The unzip folder's absolute path is delivered to the select screen along with
				// the condition.
				mScheDuleInfoList = scheduleHandler.getMessages();

				setDeliveryData(KuiScheduleSelectActivity.class.getName(), "SCHEDULE_WORK_PATH", unzipFolder.getAbsolutePath());
				setDeliveryData(DELI_KEY_SCHEDULE_COND_CHECKID, mRadioCheckId);
				setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_START, mDateStart);
				setDeliveryData(DELI_KEY_SCHEDULE_COND_DATE_END, mDateEnd);
				setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NO, mProjectNo);
				setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_NM, mProjectNm);
				setDeliveryData(DELI_KEY_SCHEDULE_COND_PROJECT_ADDRESS, mProjectAddress);
			} else {
				mDownloadResult = -2;
				return -1;
			}
		} catch(Exception ex) {
			// Unzip or parse failures are reported as -2 but still rethrown, so the catch in
			// newThreadMainProcess removes the work folder.
			mDownloadResult = -2;
			throw ex;
		}
		// The code is reset to 0 only after a list was parsed.
		mDownloadResult = 0;
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Back comes before Get because of the order values Menu.NONE and Menu.FIRST.
		menu.add(Menu.NONE,
				MENU_ID_RETURN,
				Menu.NONE,
				getString(R.string.common_btn_back)).
				setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE,
				MENU_ID_GET,
				Menu.FIRST,
				getString(R.string.schedule_cond_btn_get)).
				setIcon(android.R.drawable.ic_menu_set_as);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;

		// Menu choices click the on-screen buttons, so Get goes through the same validation as the
		// button.
		switch(item.getItemId()) {
			case MENU_ID_RETURN:
				((Button)findViewById(R.id.ScheduleCondBtnBack)).performClick();
				break;
			case MENU_ID_GET:
				((Button)findViewById(R.id.ScheduleCondBtnGet)).performClick();
				break;
			default:
				bResult = super.onOptionsItemSelected(item);
				break;
		}

		return bResult;
	}

	private DatePickerDialog datePickerDialogDateStart;
	private DatePickerDialog datePickerDialogDateEnd;

	/**
	 * Picker months are zero-based like Calendar.MONTH, so they pass straight through; the result
	 * is written in the yyyy/MM/dd form that checkDate accepts.
	 */
	DatePickerDialog.OnDateSetListener DateSetListenerDateStart =
			new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker datePicker,
				int year,
				int monthOfYear,
				int dayOfMonth) {

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH,monthOfYear);
				cal.set(Calendar.DATE, dayOfMonth);

				mDateStart = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
				mEditDateStart.setText(mDateStart);
		}
	};

	DatePickerDialog.OnDateSetListener DateSetListenerDateEnd =
			new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(
				DatePicker datePicker,
				int year,
				int monthOfYear,
				int dayOfMonth) {
			   Calendar cal = Calendar.getInstance();

			   cal.set(Calendar.YEAR, year);
			   cal.set(Calendar.MONTH,monthOfYear);
			   cal.set(Calendar.DATE, dayOfMonth);

			   mDateEnd = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
			   mEditDateEnd.setText(mDateEnd);
		}
	};

	@SuppressLint("NewApi")
	private OnClickListener OnButtonDateStartClick
		= new OnClickListener(){
		public void onClick(View view) {

			// When the typed text is a valid date it becomes the picker's position; otherwise the
			// picker keeps the date it last had.
			mDateStart = mEditDateStart.getText().toString();

			DatePicker datePicker = datePickerDialogDateStart.getDatePicker();
			if (!mDateStart.equals("")) {
				if (checkDate(mDateStart)) {
					Date dtWork = parseDate(mDateStart);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dtWork);
					datePicker.init(
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH),
							null);
				}
			}
			// API 20 and below show spinners only, 21 and up show only the calendar view; the two
			// branches cover every version.
			if(Build.VERSION.SDK_INT <= 20){
				datePicker.setCalendarViewShown(false);
				datePicker.setSpinnersShown(true);
				datePickerDialogDateStart.show();;

			}else if(Build.VERSION.SDK_INT >= 21){
				datePicker.setCalendarViewShown(true);
				datePicker.setSpinnersShown(false);
				datePickerDialogDateStart.show();
			}

		}
	};

	@SuppressLint("NewApi")
	private OnClickListener OnButtonDateEndClick
		= new OnClickListener(){
		public void onClick(View view) {
			// Same flow as the start-date button, for the end date.
			mDateEnd = mEditDateEnd.getText().toString();

			DatePicker datePicker = datePickerDialogDateEnd.getDatePicker();
			if (!mDateEnd.equals("")) {
				if (checkDate(mDateEnd)) {
					Date dtWork = parseDate(mDateEnd);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dtWork);
					datePicker.init(
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH),
							null);
				}
			}

			if(Build.VERSION.SDK_INT <= 20){
				datePicker.setCalendarViewShown(false);
				datePicker.setSpinnersShown(true);
				datePickerDialogDateEnd.show();;

			}else if(Build.VERSION.SDK_INT >= 21){
				datePicker.setCalendarViewShown(true);
				datePicker.setSpinnersShown(false);
				datePickerDialogDateEnd.show();
			}
		}
	};

	/**
	 * The back key behaves like the Back button.
	 */
	@Override
	protected void onPreviosKeyPush() {
		((Button)findViewById(R.id.ScheduleCondBtnBack)).performClick();
	}

    /**
     * Accepts only a real date in yyyy/MM/dd under non-lenient parsing, so an impossible day such
     * as month 02, day 30 fails; null or text shorter than eight characters is rejected before
     * parsing.
     */
    public static boolean checkDate(String strDate) {
    	boolean blnDate = false;
    	if (strDate == null || strDate.length() < 8)
    		return blnDate;

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        df.setLenient(false);
	    try {
	        df.parse(strDate);
	        blnDate = true;
	    } catch (Exception e) {
	    }
	    return blnDate;
    }

    /**
     * Returns null when the text does not parse; callers here only pass text that checkDate
     * accepted.
     */
    public static Date parseDate(String strDate) {
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        df.setLenient(false);
	    Date dt = null;
	    try {
	        dt = df.parse(strDate);
	    } catch (Exception e) {
	    }
	    return dt;
    }

	/**
	 * Reads both date fields into the condition fields. The start date is required and must be
	 * valid. The end date is optional, but when given it must be valid and not earlier than the
	 * start, so equal dates pass (compareTo returns 0). Each failure shows a dialog and focuses
	 * the field at fault.
	 */
	private boolean ItemCheckDate(){
		mDateStart = mEditDateStart.getText().toString();
		mDateEnd = mEditDateEnd.getText().toString();

		boolean blnRet = false;
		if (!"".equals(mDateStart)) {
			if (!checkDate(mDateStart)) {
				MessageDialog.showAlertDialog(
						this,
						getString(R.string.common_message_title_input_error),
						getString(R.string.schedule_cond_message_input_error_date_start1));
				mEditDateStart.requestFocus();
			} else if (!"".equals(mDateEnd)) {
				if (!checkDate(mDateEnd)) {
					MessageDialog.showAlertDialog(
							this,
							getString(R.string.common_message_title_input_error),
							getString(R.string.schedule_cond_message_input_error_date_end1));
					mEditDateEnd.requestFocus();
				} else {
					Date dtStart = parseDate(mDateStart);
					Date dtEnd = parseDate(mDateEnd);
					if (dtStart.compareTo(dtEnd) > 0) {
						MessageDialog.showAlertDialog(
								this,
								getString(R.string.common_message_title_input_error),
								getString(R.string.schedule_cond_message_input_error_date_end2));
						mEditDateEnd.requestFocus();
					} else {
						blnRet = true;
					}
				}
			} else {
				blnRet = true;
			}
		} else {
			MessageDialog.showAlertDialog(
					this,
					getString(R.string.common_message_title_input_error),
					getString(R.string.schedule_cond_message_input_error_date_start2));
			mEditDateStart.requestFocus();
		}

		return blnRet;
	}

	/**
	 * Used for the no-date mode; fails only when project number, name and address are all empty.
	 */
	private boolean ItemCheckInput(){
		mProjectNo = mEditProjectNo.getText().toString();
		mProjectNm = mEditProjectNm.getText().toString();
		mProjectAddress = mEditProjectAddress.getText().toString();

		boolean blnRet = true;
		if ("".equals(mProjectNo)
				&& "".equals(mProjectNm)
				&& "".equals(mProjectAddress)) {
			MessageDialog.showAlertDialog(
					this,
					getString(R.string.common_message_title_input_error),
					getString(R.string.schedule_cond_message_input_error_date_no1));
			mEditProjectNo.requestFocus();
			blnRet = false;
		}

		return blnRet;
	}
}
