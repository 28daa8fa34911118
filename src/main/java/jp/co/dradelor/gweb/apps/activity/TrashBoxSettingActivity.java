/*
 * Edits the trash settings stored in the shared DataSystem: moving to trash on or off, its day
 * count and maximum item count, and auto-delete on or off with its day count. initialize_begin
 * wires the buttons, the plus/minus steppers and the fields. initialize_end fills them from
 * DataSystem and enables inputs according to each checkbox. Saving validates all three numbers,
 * writes them with the flags as "1"/"0", persists through DataSystemAccess, and returns to the
 * trash screen with status 4. The back button returns with status 5 and leaves settings untouched.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * ゴミ箱設定編集画面
 * 
 * ゴミ箱への自動移動（有無・日数・上限件数）と
 * ゴミ箱からの自動削除（有無・日数）を編集し、設定ファイルへ保存します。
 * 
 */
public class TrashBoxSettingActivity extends GWebBaseActivity {

	/** 日数の入力範囲 */
	private static final int MIN_DATE = 1;
	/**
	 * Bounds for both day fields, used by the steppers and by the save validation.
	 */
	private static final int MAX_DATE = 999;
	/** 件数の入力範囲 */
	private static final int MIN_MAX = 1;
	/**
	 * Bounds for the trash maximum item count.
	 */
	private static final int MAX_MAX = 9999;

	/** データシステムオブジェクト */
	private DataSystem mDataSystem;

	private CheckBox mChkTrashFlg;
	private EditText mEditDate;
	private EditText mEditMax;
	private CheckBox mChkAutoDeleteFlg;
	private EditText mEditAutoDeleteDate;

	/************************************************
	 *  戻るボタン押下時の処理（保存せずにゴミ箱画面へ戻る）
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Status 5 makes the trash screen keep its earlier updated flag.
			previousActivity(new Intent(TrashBoxSettingActivity.this, TrashBoxActivity.class), 5);
		}
	};

	/************************************************
	 *  保存ボタン押下時の処理
	 *  入力チェック後、設定ファイルへ保存してゴミ箱画面へ戻る
	 ************************************************/
	private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Fields are checked in screen order and the first bad one stops the save. All three
			// are checked even when their checkbox is off. The -1 sentinel works because every
			// minimum is at least 1.
			int trashDate = parseInput(mEditDate, MIN_DATE, MAX_DATE);
			if (trashDate < 0) {
				showInputError(R.string.trashbox_setting_input_massage_date);
				return;
			}
			int trashMax = parseInput(mEditMax, MIN_MAX, MAX_MAX);
			if (trashMax < 0) {
				showInputError(R.string.trashbox_setting_input_massage_max);
				return;
			}
			int autoDeleteDate = parseInput(mEditAutoDeleteDate, MIN_DATE, MAX_DATE);
			if (autoDeleteDate < 0) {
				showInputError(R.string.trashbox_setting_input_massage_auto_delete);
				return;
			}

			// Flags are stored as the strings "1" and "0"; initialize_end treats only "1" as on.
			mDataSystem.setTRASH_FLG(mChkTrashFlg.isChecked() ? "1" : "0");
			mDataSystem.setTRASH_DATE(trashDate);
			mDataSystem.setTRASH_MAX(trashMax);
			mDataSystem.setAUTO_DELETE_FLG(mChkAutoDeleteFlg.isChecked() ? "1" : "0");
			mDataSystem.setAUTO_DELETE_DATE(autoDeleteDate);

			// On a failed write the screen stays open, and the shared DataSystem is not replaced.
			if (!DataSystemAccess.UpdateSystemData(mDataSystem)) {
				Toast.makeText(TrashBoxSettingActivity.this, R.string.checklist_edit_toast_save_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			// Publishes the saved object so later screens read the new values.
			setDataSystem(mDataSystem);
			// Status 4 makes the trash screen mark itself updated.
			previousActivity(new Intent(TrashBoxSettingActivity.this, TrashBoxActivity.class), 4);
		}
	};

	/************************************************
	 * 画面表示処理
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// 画面をセットする。
		setContentView(R.layout.trashbox_setting);
		super.onCreate(pSavedInstanceState);
	}

	/****************************************************
	 * 初期処理(１)
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		// 自動送信不可
		mIsAutoSendAvailable = false;
		// Taken before the listeners are attached and the fields filled in initialize_end.
		mDataSystem = getDataSystem();

		((Button) findViewById(R.id.btnTrashboxSettingBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.btnTrashboxSettinSetingsave)).setOnClickListener(OnBtnSaveClick);

		mChkTrashFlg = (CheckBox) findViewById(R.id.chkTrashboxTrashflg);
		mEditDate = (EditText) findViewById(R.id.editDate);
		mEditMax = (EditText) findViewById(R.id.editMax);
		mChkAutoDeleteFlg = (CheckBox) findViewById(R.id.chkTrashboxAutoDeleteflg);
		mEditAutoDeleteDate = (EditText) findViewById(R.id.editAutoDeleteDate);

		// Each stepper clamps to the same bounds the save validation uses.
		setUpDown(R.id.imgBtnUpDate, R.id.imgBtnDownDate, mEditDate, MIN_DATE, MAX_DATE);
		setUpDown(R.id.imgBtnUpMax, R.id.imgBtnDownMax, mEditMax, MIN_MAX, MAX_MAX);
		setUpDown(R.id.imgBtnUpAutoDeleteDate, R.id.imgBtnDownAutoDeleteDate, mEditAutoDeleteDate, MIN_DATE, MAX_DATE);
	}

	/****************************************************
	 * 初期処理(２)
	 * 現在の設定値を表示
	 ****************************************************/
	@Override
	protected void initialize_end() {
		// Any stored value other than "1", including null, shows as unchecked.
		mChkTrashFlg.setChecked("1".equals(mDataSystem.getTRASH_FLG()));
		mEditDate.setText(String.valueOf(mDataSystem.getTRASH_DATE()));
		mEditMax.setText(String.valueOf(mDataSystem.getTRASH_MAX()));
		mChkAutoDeleteFlg.setChecked("1".equals(mDataSystem.getAUTO_DELETE_FLG()));
		mEditAutoDeleteDate.setText(String.valueOf(mDataSystem.getAUTO_DELETE_DATE()));

		// チェック状態に合わせて入力可否を切り替える
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setInputEnabled();
			}
		};
		// One listener serves both boxes because setInputEnabled re-evaluates both groups.
		mChkTrashFlg.setOnCheckedChangeListener(listener);
		mChkAutoDeleteFlg.setOnCheckedChangeListener(listener);
		// Called once directly so the enabled state matches the loaded flags before any change
		// event.
		setInputEnabled();
	}

	@Override
	protected void dispDataRefresh() {}

	/**
	 * ゴミ箱移動・自動削除のチェック状態により、各入力の可否を設定します。
	 */
	private void setInputEnabled() {
		// Days, maximum and their steppers follow the trash flag; the auto-delete days field and
		// its stepper follow the auto-delete flag.
		boolean trash = mChkTrashFlg.isChecked();
		mEditDate.setEnabled(trash);
		findViewById(R.id.imgBtnUpDate).setEnabled(trash);
		findViewById(R.id.imgBtnDownDate).setEnabled(trash);
		mEditMax.setEnabled(trash);
		findViewById(R.id.imgBtnUpMax).setEnabled(trash);
		findViewById(R.id.imgBtnDownMax).setEnabled(trash);

		boolean autoDelete = mChkAutoDeleteFlg.isChecked();
		mEditAutoDeleteDate.setEnabled(autoDelete);
		findViewById(R.id.imgBtnUpAutoDeleteDate).setEnabled(autoDelete);
		findViewById(R.id.imgBtnDownAutoDeleteDate).setEnabled(autoDelete);
	}

	/**
	 * 増減ボタンにリスナーを設定します。
	 * @param pUpId 増ボタン
	 * @param pDownId 減ボタン
	 * @param pEdit 対象の入力欄
	 * @param pMin 最小値
	 * @param pMax 最大値
	 */
	private void setUpDown(int pUpId, int pDownId, final EditText pEdit, final int pMin, final int pMax) {
		((ImageButton) findViewById(pUpId)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addValue(pEdit, 1, pMin, pMax);
			}
		});
		((ImageButton) findViewById(pDownId)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addValue(pEdit, -1, pMin, pMax);
			}
		});
	}

	/**
	 * 入力欄の値を増減します（範囲内に収める）。
	 */
	private void addValue(EditText pEdit, int pAdd, int pMin, int pMax) {
		// Text that does not parse resets to pMin in either direction; e.g. empty text with a
		// minus tap gives 1.
		int value;
		try {
			value = Integer.parseInt(pEdit.getText().toString().trim()) + pAdd;
		} catch (NumberFormatException e) {
			value = pMin;
		}
		// Clamps the result; e.g. "999" plus one gives 1000, which is set back to 999, and "1"
		// minus one gives 0, which becomes 1.
		if (value < pMin) {
			value = pMin;
		} else if (value > pMax) {
			value = pMax;
		}
		pEdit.setText(String.valueOf(value));
	}

	/**
	 * 入力値を数値にします。
	 * @return 範囲内の数値、数値でないか範囲外なら -1
	 */
	private int parseInput(EditText pEdit, int pMin, int pMax) {
		try {
			// Surrounding spaces are trimmed, so " 12 " yields 12; text beyond int range throws
			// and falls to -1.
			int value = Integer.parseInt(pEdit.getText().toString().trim());
			// Inclusive range; e.g. 1000 in a day field returns -1.
			if (value >= pMin && value <= pMax) {
				return value;
			}
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * 入力エラーを表示します。
	 */
	private void showInputError(int pMessageId) {
		// Shows the input-error title with the message for the first field that failed.
		MessageDialog.showAlertDialog(this, getText(R.string.common_message_title_input_error), getText(pMessageId));
	}

	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.btnTrashboxSettingBack)).performClick();
	}
}
