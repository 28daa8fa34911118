/*
 * Builds the camera settings screen from a map of ListPreference objects delivered under
 * DELI_KEY_PREFERENCE_LIST, turning each of five settings into a radio group whose button ids
 * equal entry indices. initialize_begin looks up the groups and buttons, and initialize_end then
 * fills those groups, so initialize_begin must run first. initialize_end also checks the values
 * stored in the package-named SharedPreferences and logs them. The save listener maps each checked
 * id back to an entry value and writes it to the same preferences. It copies orientation into
 * DataSystem and the default preferences, logs the result and finishes with RESULT_OK. Back, the
 * device key and both menu items all go through the two buttons' listeners.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * <p>写真撮影設定画面です。</p>
 *
 */
public class CameraSettingActivity extends GWebBaseActivity {

	/* 引渡しキー */

	/** 引渡しキー：カメラ設定一覧 */
	public static final String DELI_KEY_PREFERENCE_LIST = "PreferenceList";


	/* オプションメニューのアイテム */

	/** オプションメニューのアイテムID：[戻る] ボタン */
	private final int MENU_ID_BACK = Menu.FIRST;

	/** オプションメニューのアイテムID：[保存] ボタン*/
	private final int MENU_ID_SAVE = Menu.FIRST + 1;




	/* 標準入力項目 */
	private RadioGroup mRadioGroupPicSize;							// ラジオグループ：写真サイズ

	/**
	 * Filled in initialize_end with one button per camera_pref_focusmode entry, each button's id
	 * equal to its entry index.
	 */
	private RadioGroup mRadioGroupFocusMode;                        // ラジオグループ：フォーカスモード

	private RadioGroup mRadioGroupJpegQuality;						// ラジオグループ：写真画質

	private RadioGroup mRadioGroupSelfTimer;						// ラジオグループ：セルフタイマー

	/**
	 * Button ids 0 and 1 are read as landscape and portrait by both initialize_end and the save
	 * listener.
	 */
	private RadioGroup mRadioGroupOrientation;                      // ラジオグループ：撮影方向




	/* 内部データ */


	private DataSystem mDataSystem = null;                             // グローバルデータ

	/**
	 * Obtained in initialize_begin and passed to every log call in this class.
	 */
	private DataInfo mDataInfo = null;                                 // 画面データ
	
	/**
	 * Supplied through DELI_KEY_PREFERENCE_LIST. Without it the map is empty, and single keys may be absent.
	 */
	private HashMap<String,ListPreference> mPreferenceMap;             // カメラ設定リスト
	


   /* ---------------------------------------------- *
	* ボタンイベントリスナーの設定                   *
	* ---------------------------------------------- */

	/** リスナーの設定：戻るボタン */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

		// Leaves the screen without writing any preference.
		@Override
		public void onClick(View v) {

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);

			/* 再表示要求(写真撮影画面 再表示) */
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnBackClick", "画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);

			// No setResult is called, so the calling screen gets the default RESULT_CANCELED and
			// does not need to reload settings.
			finish();
		}
	};


	/** リスナーの設定：保存ボタン */
	private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {

		// Writes each setting whose ListPreference was delivered and whose group has a checked
		// button, logs all five, then returns RESULT_OK.
		@Override
		public void onClick(View v) {

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "保存ボタン 押下", null, "0", mDataInfo, mDataSystem);


			// One LogItem per setting is added even when nothing is saved for it, so the after-log
			// always lists five items, and skipped ones carry no value.
			List<LogItem> afterItem = new ArrayList<LogItem>();


			// Preferenceオブジェクトを取得
			SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);



			// The putString calls below are only staged. They reach storage together at
			// editor.commit further down.
			SharedPreferences.Editor editor = preferences.edit();

			// 写真サイズ
			ListPreference picPreference = mPreferenceMap.get("camera_pref_picturesize");
			LogItem picItem = new LogItem("写真サイズ");
			if(picPreference != null && mRadioGroupPicSize.getCheckedRadioButtonId() != -1) {
				// Each button's id was set to its entry index in initialize_end, so the checked id
				// maps straight back to the matching entry value. Keep ids equal to indices. With no
				// button checked (no stored value matched), the stored setting is left as it is.
				String value = picPreference.getEntryValues()[mRadioGroupPicSize.getCheckedRadioButtonId()].toString();
				picItem.setItemVal(value);
				editor.putString("camera_pref_picturesize", value);
			}
			afterItem.add(picItem);


			// フォーカスモード
			ListPreference focusModePreference = mPreferenceMap.get("camera_pref_focusmode");
			LogItem focusModeItem = new LogItem("フォーカスモード");
			// Same rule as picture size: a missing preference or an unchecked group leaves the
			// stored focus mode unchanged.
			if(focusModePreference != null && mRadioGroupFocusMode.getCheckedRadioButtonId() != -1) {
				String value = focusModePreference.getEntryValues()[mRadioGroupFocusMode.getCheckedRadioButtonId()].toString();
				focusModeItem.setItemVal(value);
				editor.putString("camera_pref_focusmode", value);
			}
			afterItem.add(focusModeItem);

			// 写真画質
			ListPreference jQualityPreference = mPreferenceMap.get("camera_pref_jpegquality");
			LogItem jQualityItem = new LogItem("写真画質");
			// Checked id is the index into jpeg quality entry values, e.g. id 2 writes
			// getEntryValues()[2].
			if(jQualityPreference != null && mRadioGroupJpegQuality.getCheckedRadioButtonId() != -1) {
				String value = jQualityPreference.getEntryValues()[mRadioGroupJpegQuality.getCheckedRadioButtonId()].toString();
				jQualityItem.setItemVal(value);
				editor.putString("camera_pref_jpegquality", value);
			}
			afterItem.add(jQualityItem);

			// セルフタイマー
			ListPreference sTimePreference = mPreferenceMap.get("camera_pref_selftimer");
			LogItem sTimeItem = new LogItem("セルフタイマー");
			if(sTimePreference != null && mRadioGroupSelfTimer.getCheckedRadioButtonId() != -1) {
				String value = sTimePreference.getEntryValues()[mRadioGroupSelfTimer.getCheckedRadioButtonId()].toString();
				sTimeItem.setItemVal(value);
				editor.putString("camera_pref_selftimer", value);
			}
			afterItem.add(sTimeItem);

			//撮影方向       [0,1] = [横,縦]
			ListPreference orientationPreferece  = mPreferenceMap.get("camera_pref_orientation");
			LogItem orientationItem = new LogItem("撮影方向");
			// Unlike the other settings, this block does not test for a checked button.
			// initialize_end always checks id 0 or 1 when this preference exists.
			if(orientationPreferece != null){
				String value = orientationPreferece.getEntryValues()[mRadioGroupOrientation.getCheckedRadioButtonId()].toString();
				editor.putString("camera_pref_orientation", value);
				//横撮影か縦撮影かを写真送信設定で確認する場合注意(写真送信設定と本設定でSharedPreferenceのKeyが違う)
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraSettingActivity.this);
				// Example: entry value "0" clears the flag and logs 横撮影. Any other value, such as
				// "1", sets it and logs 縦撮影.
				if (value.equals("0")) {//横撮影
					mDataSystem.setPictureDefaultOrientationFlg(false);
					// This boolean goes to the default SharedPreferences and is committed at once,
					// apart from the editor batch that holds the string setting.
					sp.edit().putBoolean(getString(R.string.mainlist_setting_picturesend_default_orientation_key), false).commit();
					orientationItem.setItemVal("横撮影");
				} else {//縦撮影
					mDataSystem.setPictureDefaultOrientationFlg(true);
					sp.edit().putBoolean(getString(R.string.mainlist_setting_picturesend_default_orientation_key), true).commit();
					orientationItem.setItemVal("縦撮影");
				}
			}
			afterItem.add(orientationItem);


			//各ログを画面終了前にまとめて表示する。
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "写真撮影設定 変更後:",
					afterItem, "0", mDataInfo, mDataSystem);


			// Hands mDataSystem back through setDataSystem so that the orientation flag changed
			// above is kept.
			setDataSystem(mDataSystem);

			// Applies every staged putString at once. If no block staged anything, stored settings
			// stay as they were.
			editor.commit();

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "写真撮影設定 保存成功", null, "0", mDataInfo, mDataSystem);

			/* 再表示要求(写真撮影画面 再表示) */
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);

			// 保存したことを撮影画面に知らせる (撮影画面が設定を反映する)
			setResult(RESULT_OK);
			// RESULT_OK tells the camera screen that settings were saved so it can apply them.
			finish();

		}
	};




   /* ---------------------------------------------- *
	* 初期化処理時のイベントの定義                   *
	* ---------------------------------------------- */


	@Override
	public void onCreate(Bundle pSavedInstanceState) {

		/* 画面レイアウトを設定 */
		setContentView(R.layout.camera_setting);

		// The layout is set before super.onCreate, and every findViewById call in this class
		// depends on it being in place.
		super.onCreate(pSavedInstanceState);

	}


	@Override
	protected void initialize_begin() {

		// mDataSystem is assigned only in initialize_end, so it is still null when this first log
		// call runs.
		mDataInfo = getDataInfo();
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "initialize_begin", "撮影設定編集画面 表示", null, "0", mDataInfo, mDataSystem);


		// These groups start empty. initialize_end adds the buttons, so it must run after these
		// lookups.
		mRadioGroupPicSize 		= (RadioGroup)findViewById(R.id.picturesize_radiogroup);

		mRadioGroupFocusMode 	= (RadioGroup) findViewById(R.id.focusmode_radiogroup);

		mRadioGroupJpegQuality 	= (RadioGroup) findViewById(R.id.jpegquality_radiogroup);

		mRadioGroupSelfTimer = (RadioGroup) findViewById(R.id.selftimer_radiogroup);

		mRadioGroupOrientation = (RadioGroup) findViewById(R.id.orientation_radiogroup);

		((Button)findViewById(R.id.btnCameraSettingBack)).setOnClickListener(OnBtnBackClick);
		((Button)findViewById(R.id.btnCameraSettingSave)).setOnClickListener(OnBtnSaveClick);

		mIsAutoSendAvailable = false;

	}


	@SuppressWarnings("unchecked")
	@Override
	protected void initialize_end() {

		// The delivered object is cast unchecked to HashMap. Any other type would raise
		// ClassCastException here.
		mPreferenceMap = (HashMap<String, ListPreference>) getDeliveryData(DELI_KEY_PREFERENCE_LIST);
		mDataSystem = getDataSystem();

		// Without the delivered map, no buttons are created, only the "no information" log is
		// written and save stores nothing.
		if(mPreferenceMap != null) {

			// Collects the values found in storage before editing, so they can be logged as one
			// entry after all five groups are built.
			List<LogItem> beforeItem = new ArrayList<LogItem>();


			// レイアウト設定用
			ViewGroup.LayoutParams rbparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT
					, ViewGroup.LayoutParams.WRAP_CONTENT
					);


			// Preferenceオブジェクトを取得
			SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);



			//写真サイズ
			ListPreference picPreference = mPreferenceMap.get("camera_pref_picturesize");

			LogItem picItem = new LogItem("写真サイズ");
			// Example: entries [S, M, L] with values [a, b, c] and a stored value of b give
			// buttons with ids 0 to 2, check id 1, and set picItem to b. If no value matches, no
			// button is checked and save skips this setting.
			if(picPreference != null) {

				RadioButton raidoButton = null;
				for(int i = 0; i < picPreference.getEntries().length; i++) {

					// ラジオボタン作成
					raidoButton = new RadioButton(this);

					// ラベルセット
					raidoButton.setText(picPreference.getEntries()[i]);

					// ラジオボタンID
					raidoButton.setId(i);

					// ラジオグループに追加
					mRadioGroupPicSize.addView(raidoButton, i, rbparam);

					// 保存されている設定をチェックする
					if(picPreference.getEntryValues()[i].equals(preferences.getString("camera_pref_picturesize", ""))) {
						mRadioGroupPicSize.check(i);
						picItem.setItemVal(picPreference.getEntryValues()[i].toString());
					}
				}
				// The picture size row stays visible only when getResolutionFlg is true and there
				// is more than one entry. A single entry, or the flag being false, hides it.
				if(mDataSystem.getResolutionFlg()) {

					if(mRadioGroupPicSize.getChildCount() == 1) {
						// 選択項目が1つの場合 非表示とする
						((LinearLayout)findViewById(R.id.ll_picturesize)).setVisibility(View.GONE);
					}

				} else {
					// 解像度選択不可の場合 非表示とする
					((LinearLayout)findViewById(R.id.ll_picturesize)).setVisibility(View.GONE);
				}

			} else {
				((LinearLayout)findViewById(R.id.ll_picturesize)).setVisibility(View.GONE);
			}
			beforeItem.add(picItem);

			// フォーカスモード
			ListPreference focusModePreference = mPreferenceMap.get("camera_pref_focusmode");

			LogItem focusModeItem = new LogItem("フォーカスモード");
			if(focusModePreference != null) {

				RadioButton raidoButton = null;
				for(int i = 0; i < focusModePreference.getEntries().length; i++) {

					// ラジオボタン作成
					raidoButton = new RadioButton(this);

					// ラベルセット
					raidoButton.setText(focusModePreference.getEntries()[i]);

					// ラジオボタンID
					raidoButton.setId(i);

					// ラジオグループに追加
					mRadioGroupFocusMode.addView(raidoButton, i, rbparam);

					// 保存されている設定をチェックする
					if(focusModePreference.getEntryValues()[i].equals(preferences.getString("camera_pref_focusmode", ""))) {
						mRadioGroupFocusMode.check(i);
						focusModeItem.setItemVal(focusModePreference.getEntryValues()[i].toString());
					}
				}

				// Only one choice leaves nothing to pick, so the row is hidden. The single button
				// still exists and may be checked, so save can write it.
				if(mRadioGroupFocusMode.getChildCount() == 1) {
					// 選択項目が1つの場合 非表示とする
					((LinearLayout)findViewById(R.id.ll_focusmode)).setVisibility(View.GONE);
				}

			} else {
				((LinearLayout)findViewById(R.id.ll_focusmode)).setVisibility(View.GONE);
			}
			beforeItem.add(focusModeItem);




			// 写真画質
			ListPreference jQualityPreference = mPreferenceMap.get("camera_pref_jpegquality");

			LogItem jQualityItem = new LogItem("写真画質");
			if(jQualityPreference != null) {

				RadioButton raidoButton = null;
				for(int i = 0; i < jQualityPreference.getEntries().length; i++) {

					// ラジオボタン作成
					raidoButton = new RadioButton(this);

					// ラベルセット
					raidoButton.setText(jQualityPreference.getEntries()[i]);

					// ラジオボタンID
					raidoButton.setId(i);

					// ラジオグループに追加
					mRadioGroupJpegQuality.addView(raidoButton, i, rbparam);

					// 保存されている設定をチェックする
					if(jQualityPreference.getEntryValues()[i].equals(preferences.getString("camera_pref_jpegquality", ""))) {
						mRadioGroupJpegQuality.check(i);
						jQualityItem.setItemVal(jQualityPreference.getEntryValues()[i].toString());
					}
				}

				// Same single-choice hiding rule as focus mode, applied to jpeg quality.
				if(mRadioGroupJpegQuality.getChildCount() == 1) {

					// 選択項目が1つの場合 非表示とする
					((LinearLayout)findViewById(R.id.ll_jpegquality)).setVisibility(View.GONE);
				}

			} else {
				((LinearLayout)findViewById(R.id.ll_jpegquality)).setVisibility(View.GONE);
			}
			beforeItem.add(jQualityItem);


			// セルフタイマー
			ListPreference sTimePreference = mPreferenceMap.get("camera_pref_selftimer");

			LogItem sTimeItem = new LogItem("セルフタイマー");
			if(sTimePreference != null) {

				RadioButton raidoButton = null;
				for(int i = 0; i < sTimePreference.getEntries().length; i++) {

					// ラジオボタン作成
					raidoButton = new RadioButton(this);

					// ラベルセット
					raidoButton.setText(sTimePreference.getEntries()[i]);

					// ラジオボタンID
					raidoButton.setId(i);

					// ラジオグループに追加
					mRadioGroupSelfTimer.addView(raidoButton, i, rbparam);

					// 保存されている設定をチェックする
					if(sTimePreference.getEntryValues()[i].equals(preferences.getString("camera_pref_selftimer", ""))) {
						mRadioGroupSelfTimer.check(i);
						sTimeItem.setItemVal(sTimePreference.getEntryValues()[i].toString());
					}
				}

				// Same single-choice hiding rule, applied to the self-timer row.
				if(mRadioGroupSelfTimer.getChildCount() == 1) {
					// 選択項目が1つの場合 非表示とする
					((LinearLayout)findViewById(R.id.ll_selftimer)).setVisibility(View.GONE);
				}

			} else {
				((LinearLayout)findViewById(R.id.ll_selftimer)).setVisibility(View.GONE);
			}
			beforeItem.add(sTimeItem);

			// 撮影方向
			ListPreference orientaionPreference = mPreferenceMap.get("camera_pref_orientation");

			LogItem orientationItem = new LogItem("撮影方向");
			if(orientaionPreference != null) {

				RadioButton raidoButton = null;
				for(int i = 0; i < orientaionPreference.getEntries().length; i++) {

					// ラジオボタン作成
					raidoButton = new RadioButton(this);

					// ラベルセット
					raidoButton.setText(orientaionPreference.getEntries()[i]);

					// ラジオボタンID
					raidoButton.setId(i);

					// ラジオグループに追加
					mRadioGroupOrientation.addView(raidoButton, i, rbparam);
				}
				// Orientation is preselected from the DataSystem flag, not from the stored
				// camera_pref_orientation string: false checks id 0 (landscape), true checks id 1
				// (portrait).
				if(!mDataSystem.getPictureDefaultOrientationFlg()) {
					mRadioGroupOrientation.check(0);
					orientationItem.setItemVal("横撮影");
				} else {
					mRadioGroupOrientation.check(1);
					orientationItem.setItemVal("縦撮影");
				}
				// A lone orientation entry hides the row. Checking id 1 in that case selects no
				// existing button.
				if(mRadioGroupOrientation.getChildCount() == 1) {
					// 選択項目が1つの場合 非表示とする
					((LinearLayout)findViewById(R.id.ll_orientation)).setVisibility(View.GONE);
				}

			}else{
				((LinearLayout)findViewById(R.id.ll_orientation)).setVisibility(View.GONE);
			}
			beforeItem.add(orientationItem);

			// All five before-values go out in one log call once every group has been built.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "写真撮影設定 変更前:",
					beforeItem, "0", mDataInfo, mDataSystem);

		} else {

			// An empty map lets the save listener's get calls return null, so each of its blocks
			// is skipped and no setting is written.
			mPreferenceMap = new HashMap<String, ListPreference>();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "OnBtnSaveClick", "写真撮影設定 変更前:情報無し", null, "0", mDataInfo, mDataSystem);

		}



	}



   /* ---------------------------------------------- *
	* その他のアクティビティのイベントの定義         *
	* ---------------------------------------------- */


	@Override
	protected void dispDataRefresh() {

		// Only logs. The radio groups are not rebuilt here.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);

	}


	@Override
	protected void onPreviosKeyPush() {

		// Reuses the back button's listener, so the device key logs and finishes exactly as a tap
		// would.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);

		((Button)findViewById(R.id.btnCameraSettingBack)).performClick();

	}




   /* ---------------------------------------------- *
	* メニューのイベントの定義                       *
	* ---------------------------------------------- */


	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {

		// Menu items are added after the base menu, with ids Menu.FIRST and Menu.FIRST + 1 matched
		// in onOptionsItemSelected.
		super.onCreateOptionsMenu(pMenu);

		// 戻るボタン
		MenuItem itemBack = pMenu.add(
				Menu.NONE //グループ指定なし
				, MENU_ID_BACK
				, 0
				, R.string.common_btn_back
				);
		// Order 0 puts back before save, which uses order 1.
		itemBack.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		// 保存ボタン
		MenuItem itemSave = pMenu.add(
				Menu.NONE //グループ指定なし
				, MENU_ID_SAVE
				, 1
				, R.string.common_btn_save
				);
		itemSave.setIcon(android.R.drawable.ic_menu_save);

		// Returning true makes the menu displayable.
		return true;

	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No items are changed per display. The menu built in onCreateOptionsMenu is shown as is.
		super.onPrepareOptionsMenu(menu);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {

		boolean ret = false;


		// Both known ids trigger the matching button's click, so menu, button and device key share
		// one code path.
		switch(pItem.getItemId()) {

		case MENU_ID_BACK:

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button)findViewById(R.id.btnCameraSettingBack)).performClick();
			// Returning true marks the item as handled here.
			ret = true;
			break;

		case MENU_ID_SAVE:

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "onOptionsItemSelected", "オプションメニュー 保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button)findViewById(R.id.btnCameraSettingSave)).performClick();
			ret = true;
			break;

		// Any other id is passed to the base class, whose return value is returned.
		default:
			// 上記以外
			ret = super.onOptionsItemSelected(pItem);
			break;
		}

		return ret;

	}

}
