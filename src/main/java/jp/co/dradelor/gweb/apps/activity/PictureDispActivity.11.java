package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity {

	private Context mContext;

	/**
	 * Initial state of the output check box in the info dialog; it is overwritten only when OK
	 * passes both the input checks and the change check.
	 */
	private boolean mBolCheckOutput = false;

	// 写真画像情報を格納変数
	private DataImage mDataimageC = null;

	// ロギング用List
	private List<LogItem> mLogItemList;
	private LogItem mLogItem = null;
	private int mRotateDegree = 0;

	// カスタムダイアログ表示フラグ
	private boolean bDialogDisp = false;

	// 小黒板表示位置
	private int mBoardPosition = 0;

	// 小黒板情報
	private String mBBDispFlg;
	private String mBLACKBOARD_ID;
	private String mBLACKBOARD_XMLFILE;

	// 写真データ一覧と表示中のインデックス
	private List<DataImage> mDataImageList;
	/**
	 * Index into mDataImageList used by both dialogs for get and set, so it must be within the
	 * list's range while either dialog is open.
	 */
	private int mCurrentDispIndex;

	private DataInfo mDataInfo;
	private DataSystem mDataSystem;

	// 写真情報ダイアログ用の保持値
	private String mStrEditTextComment;
	private String mStrEditTextKind;
	private String mStrLoadDate;
	private String mStrTextViewStatus;

	/**
	 * 小黒板編集ダイアログ.
	 */
	class CustomBlackBoardEditDialog extends Dialog implements
			android.view.View.OnClickListener {

		/**
		 * 入力チェック
		 */
		private boolean itemCheck() {
			return true;
		}
	}

	/**
	 * 小黒板位置設定ダイアログ.
	 */
	class CustomBlackBoardPositionDialog extends Dialog implements
			android.view.View.OnClickListener {
		private Button mBtnCancel;
		private ImageView mBtnPosition1;
		private ImageView mBtnPosition2;
		private ImageView mBtnPosition3;
		private ImageView mBtnPosition4;
		private ImageView mBtnPosition5;
		private ImageView mBtnPosition6;
		private ImageView mBtnPosition7;
		private ImageView mBtnPosition8;
		private ImageView mBtnPosition9;

		/*
		 * コンストラクタ
		 */
		public CustomBlackBoardPositionDialog(Context context) {
			super(context);
			// This class has no mContext field of its own, so this assigns the activity's field
			// and replaces the context held there.
			mContext = context;
		}

		/**
		 * ダイアログ初回表示時
		 */
		protected void onCreate(final Bundle pSavedInstanceState) {

			super.onCreate(pSavedInstanceState);

			// Android requires window features to be requested before setContentView, so this must
			// stay ahead of the inflate and set below.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを表示しない

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomBlackBoardPositionDialog onCreate",
					"黒板表示位置設定ダイアログ 表示処理 開始", null,
					"0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_blackboard_position_dlg, null);
			setContentView(lLayout);

			// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

			mBtnCancel = (Button) lLayout
					.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			mBtnPosition1 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition1);
			mBtnPosition1.setOnClickListener(this);

			mBtnPosition2 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition2);
			mBtnPosition2.setOnClickListener(this);

			mBtnPosition3 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition3);
			mBtnPosition3.setOnClickListener(this);

			mBtnPosition4 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition4);
			mBtnPosition4.setOnClickListener(this);

			mBtnPosition5 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition5);
			mBtnPosition5.setOnClickListener(this);

			mBtnPosition6 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition6);
			mBtnPosition6.setOnClickListener(this);

			mBtnPosition7 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition7);
			mBtnPosition7.setOnClickListener(this);

			mBtnPosition8 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition8);
			mBtnPosition8.setOnClickListener(this);

			mBtnPosition9 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition9);
			mBtnPosition9.setOnClickListener(this);

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomBlackBoardPositionDialog onCreate",
					"黒板表示位置設定ダイアログ 表示処理 終了", null,
					"0", mDataInfo, mDataSystem);

		}

		/*
		 * ボタン押下時の処理
		 *
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(final View pView) {

			// Cancel leaves the stored board position and the image data untouched.
			if (pView == mBtnCancel) {

				// ログ出力（ダイアログ：キャンセル）
				LogAccess
						.outputLogThread(
								LogAccess.convertClassNm(this.getClass()
										.getName()),
								"CustomBlackBoardPositionDialog onClick",
								"黒板表示位置設定ダイアログ キャンセルボタン 押下", null,
								"0", mDataInfo, mDataSystem);

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			} else {

				// Cleared first so that a click from a view that is none of the nine buttons
				// leaves it at 0; the check below then saves nothing and keeps the dialog open.
				mBoardPosition = 0;

				if (pView == mBtnPosition1) {

					mBoardPosition = 1;

				} else if (pView == mBtnPosition2) {

					mBoardPosition = 2;

				} else if (pView == mBtnPosition3) {

					mBoardPosition = 3;

				} else if (pView == mBtnPosition4) {

					mBoardPosition = 4;

				} else if (pView == mBtnPosition5) {

					mBoardPosition = 5;

				} else if (pView == mBtnPosition6) {

					mBoardPosition = 6;

				} else if (pView == mBtnPosition7) {

					mBoardPosition = 7;

				} else if (pView == mBtnPosition8) {

					mBoardPosition = 8;

				} else if (pView == mBtnPosition9) {

					mBoardPosition = 9;

				}

				// Only values 1 to 9, one per position button, reach this block.
				if (mBoardPosition != 0) {

					// 画像情報を取得
					DataImage wDatImage = mDataImageList.get(mCurrentDispIndex);

					String prm_BBDispFlg = wDatImage.getBLACKBOARD_DISP_FLG();
					String prm_BBID = wDatImage.getBLACKBOARD_ID();
					String prm_BBXmlName = wDatImage.getBLACKBOARD_XMLFILE();

					mBBDispFlg = prm_BBDispFlg;
					mBLACKBOARD_ID = prm_BBID;
					// No separator is inserted between DATA_PATH and IMAGEPATH. For example "/d/"
					// + "img" + "/" + "bb.xml" gives "/d/img/bb.xml".
					mBLACKBOARD_XMLFILE = mDataInfo.getDATA_PATH()
							+ mDataSystem.getIMAGEPATH() + File.separator
							+ prm_BBXmlName;

					// 小黒板位置を再設定
					wDatImage.setBLACKBOARD_POSITION(mBoardPosition);
					// 写真データを再設定
					mDataImageList.set(mCurrentDispIndex, wDatImage);
					// The rotation angle goes back to 0 whenever a new board position is chosen.
					mRotateDegree = 0;

					// 小黒板位置を反映
					DispBoardPositionIcon(mBoardPosition);

					/* 画像回転 */
					rotateImageWithThread();

					// ログ出力（ダイアログ：位置設定）
					LogAccess
							.outputLogThread(
									LogAccess.convertClassNm(this.getClass()
											.getName()),
									"CustomBlackBoardPositionDialog onClick",
									"黒板表示位置設定ダイアログ 位置設定:"
											+ String.valueOf(mBoardPosition),
									null, "0", mDataInfo,
									mDataSystem);

					// ボタン押下した場合はフラグを元に戻す
					bDialogDisp = false;
					// ダイアログ終了
					dismiss();
				}

			}

		}

	}

	/**
	 * 写真情報編集ダイアログ.
	 */
	class CustomPictureInfoEditDialog extends Dialog implements
			android.view.View.OnClickListener {
		/** OKボタン */
		private Button mBtnOk;
		/** キャンセルボタン */
		private Button mBtnCancel;

		private TextView mTextPictureDate;
		private EditText mEditTextKind;
		private TextView mEditTextStatus;
		private EditText mEditTextComment;
		private CheckBox mCheckOutput;

		/**
		 * Shadows the activity's mContext; the alert dialogs in checkImageNm use this dialog's
		 * context.
		 */
		private Context mContext = null;

		private LinearLayout mAddViewLayout;

		/*
		 * コンストラクタ
		 *
		 * @param context 呼び出し元コンテキスト
		 */
		public CustomPictureInfoEditDialog(final Context context) {

			super(context);

			mContext = context;

		}

		/**
		 * ダイアログ初回表示時
		 */
		protected void onCreate(final Bundle pSavedInstanceState) {

			super.onCreate(pSavedInstanceState);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを表示しない

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 表示処理 開始", null,
					"0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_info_input_dlg, null);
			setContentView(lLayout);

			// OKボタンの生成
			mBtnOk = (Button) lLayout
					.findViewById(R.id.PictureDispInfoInputBtnOK);
			mBtnOk.setOnClickListener(this);

			// キャンセルボタンの生成
			mBtnCancel = (Button) lLayout
					.findViewById(R.id.PictureDispInfoInputBtnCancel);
			mBtnCancel.setOnClickListener(this);

			// 写真名(記号)の生成
			mEditTextKind = (EditText) findViewById(R.id.PictureDispInfoInputPictureNm);

			// 出力の生成
			mCheckOutput = (CheckBox) findViewById(R.id.PictureDispInfoInputOutput);

			// 写真日付の生成
			mTextPictureDate = (TextView) findViewById(R.id.PictureDispInfoInputPictureDate);

			// 状態表示領域の生成
			mEditTextStatus = (TextView) findViewById(R.id.PictureDispInfoInputStatus);

			// 状態表示領域の更新
			mEditTextStatus.setText(mStrTextViewStatus);

			// 追加項目レイアウトの生成
			mAddViewLayout = (LinearLayout) findViewById(R.id.PictureDispInfoInputCommentAddView);
			// Starts hidden; only the ##01/##02 branch below passes it to createCommentInfo.
			mAddViewLayout.setVisibility(View.GONE);

			// getINFO_COMMENT and getCOMMENT must not return null, because equals and contains are
			// called on them directly.
			String lComment = "";
			// コメント情報ハンドリング
			if (mDataimageC.getINFO_COMMENT().equals("")) {
				// コメントにエディターで入力された内容を表示
				lComment = mDataimageC.getCOMMENT();
			} else {
				if ((mDataimageC.getINFO_COMMENT().contains("##01") || mDataimageC
						.getINFO_COMMENT().contains("##02"))) {
					// 入力項目がある場合はComment追加のフラグが立っているので、
					// 追加項目を表示
					createCommentInfo(mAddViewLayout, mDataimageC);
					// Commentにコメント情報を表示
					lComment = mDataimageC.getCOMMENT();
				} else {
					if (mDataimageC.getCOMMENT().equals("")) {
						// Commentが空の場合は、物件写真管理ファイルの値を表示
						lComment = mDataimageC.getINFO_COMMENT();
					} else {
						// もしCommentとINFO_COMMENTに内容が存在する場合は、Commentの値
						// を優先
						lComment = mDataimageC.getCOMMENT();
					}
				}
			}

			// コメント領域の生成
			mEditTextComment = (EditText) findViewById(R.id.PictureDispInfoInputComment);
			// コメント表示
			mEditTextComment.setText(lComment);
			// コメントは最大10行
			mEditTextComment.setMaxLines(10);

			mEditTextComment.setSelectAllOnFocus(true);
			mEditTextComment.setHorizontallyScrolling(true);

			// ダイアログの情報設定
			mTextPictureDate.setText(mStrLoadDate);
			mEditTextKind.setText(mStrEditTextKind);
			// 写真名の入力を1行のみに設定
			mEditTextKind.setMaxLines(1);

			mEditTextKind.setSelectAllOnFocus(true);
			mEditTextKind.setHorizontallyScrolling(true);

			mCheckOutput.setChecked(mBolCheckOutput);

			// A new list is built each time the dialog is created. Items are logged in this order:
			// output flag, date, name, comment.
			mLogItemList = new ArrayList<LogItem>();
			// ロギング用リストへ設定

			// 写真出力区分
			mLogItem = new LogItem("出力区分");
			if (mBolCheckOutput) {
				mLogItem.setItemVal("出力する");
			} else {
				mLogItem.setItemVal("出力しない");
			}
			mLogItemList.add(mLogItem);

			// 写真撮影日
			mLogItem = new LogItem("撮影日付");
			mLogItem.setItemVal(mStrLoadDate);
			mLogItemList.add(mLogItem);

			// 写真名称
			mLogItem = new LogItem("写真名称");
			mLogItem.setItemVal(mStrEditTextKind);
			mLogItemList.add(mLogItem);

			// 写真情報コメント
			mLogItem = new LogItem("写真情報コメント");
			mLogItem.setItemVal(lComment);
			mLogItemList.add(mLogItem);

			// ログ出力（ダイアログ：初期値）
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass()
					.getName()), "CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 写真情報初期値:", mLogItemList,
					"0", mDataInfo, mDataSystem);

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 表示処理 終了", null,
					"0", mDataInfo, mDataSystem);

		}

		/**
		 * ボタン押下時のイベント.
		 */
		public void onClick(final View pView) {

			if (pView == mBtnCancel) {

				// ログ出力（ダイアログ：キャンセル）
				LogAccess
						.outputLogThread(
								LogAccess.convertClassNm(this.getClass()
										.getName()),
								"CustomPictureInfoEditDialog onClick",
								"写真情報入力ダイアログ キャンセルボタン 押下", null,
								"0", mDataInfo, mDataSystem);

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			} else if (pView == mBtnOk) {

				// ログ出力（ダイアログ：確定）
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass()
		                .getName()), "CustomPictureInfoEditDialog onClick",
		                "写真情報入力ダイアログ 確定ボタン 押下", null,
		                "0", mDataInfo, mDataSystem);

				// コメント情報の編集(非表示項目のデータを上書きしないように退避)
				saveCommentInfo(mAddViewLayout, mEditTextComment,
						mDataimageC);

				// 入力チェックと変更確認
				if (itemCheck() && confirmInputChange()) {
					// These are updated only after confirmInputChange, which compares the dialog's
					// values against the values held here.
					mStrEditTextKind = mEditTextKind.getText().toString();
					mBolCheckOutput = mCheckOutput.isChecked();

					// 保持画像データ更新
					saveImageDataConfirm();

					// 写真名称を表示
					dispPictureName();
				}

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			}
		}

		/**
		 * 写真情報入力項目情報変更チェック.
		 */
		private boolean confirmInputChange() {

			// 保持した情報を取得
			DataImage dataFirst = mDataImageList.get(mCurrentDispIndex);

			String lImage_nm = mEditTextKind.getText().toString();
			boolean lOutput = mCheckOutput.isChecked();
			String lComment = mDataimageC.getCOMMENT();

			// 項目情報変更チェック
			boolean lChange = false;
			if (!mStrEditTextKind.equals(lImage_nm)) {
				lChange = true;
			}

			if (lOutput != mBolCheckOutput) {
				lChange = true;
			}

			// mStrEditTextComment must be non-null when OK is pressed.
			if (!mStrEditTextComment.equals(lComment)) {
				lChange = true;
			}

			if (!dataFirst.getInputItem01().equals(
					mDataimageC.getInputItem01())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem02().equals(
					mDataimageC.getInputItem02())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem03().equals(
					mDataimageC.getInputItem03())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem04().equals(
					mDataimageC.getInputItem04())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem05().equals(
					mDataimageC.getInputItem05())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem06().equals(
					mDataimageC.getInputItem06())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem07().equals(
					mDataimageC.getInputItem07())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem08().equals(
					mDataimageC.getInputItem08())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem09().equals(
					mDataimageC.getInputItem09())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem10().equals(
					mDataimageC.getInputItem10())) {

				lChange = true;
			}

			return lChange;

		}

		/**
		 * 入力チェック
		 */
		private boolean itemCheck() {

			// If either check throws, this stays true, so the input is treated as valid.
			boolean lIsExec = true;

			try {
				// 写真名チェック
				if (!checkImageNm()) {
					lIsExec = false;
				}
				// ソート順番号チェック
				else if (!checkDispOrder()) {
					lIsExec = false;
				}
			} catch (Exception e) {
				// 例外時はチェックOKとして扱う
			}

			return lIsExec;

		}

		/**
		 * 写真名チェック
		 */
		private boolean checkImageNm() {

			boolean lIsExec = true;

			String image_nm = mEditTextKind.getText().toString();

			// An empty name passes. Length is counted in Java chars, so 25 chars pass and 26 are
			// rejected.
			if (!image_nm.equals("")) {

				// 文字数チェック
				if (image_nm.length() > 25) {

					// ERROR表示
					MessageDialog
							.showAlertDialog(
									mContext,
									getString(R.string.common_message_title_input_error),
									getString(R.string.picture_disp_message_input_error_nm1));

					mEditTextKind.requestFocus();

					lIsExec = false;
					return lIsExec;
				}

				// シングルクォートが含まれていないかチェック
				if (image_nm.matches(".*['].*")) {

					// ERROR表示
					MessageDialog
							.showAlertDialog(
									mContext,
									getString(R.string.common_message_title_input_error),
									getString(R.string.picture_disp_message_input_error_nm2));

					mEditTextKind.requestFocus();

					lIsExec = false;

					return lIsExec;
				}
			}

			return lIsExec;

		}

		/**
		 * ソート順番号チェック
		 */
		private boolean checkDispOrder() {

			boolean lIsExec = true;

			// Always returns true.
			return lIsExec;
		}
	}
}
