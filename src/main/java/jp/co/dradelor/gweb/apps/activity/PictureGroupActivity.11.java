package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureGroupActivity extends GWebBaseActivity {

	// 表示条件（0:すべて表示、1:未撮影のみ表示、2:写真名称で検索）
	private String mDispCondition;
	// 表示方法フラグ （0:写真と写真名を表示、1:写真名のみ表示）
	private int mThumbnailFlg;
	// 検索入力文字列
	private String mInputEditTextWords;
	// システムデータ格納部
	private DataSystem mDataSystem;
	// 入力情報格納部
	private DataInfo mDataInfo;
	// 表示用画像データ一覧
	private List<DataImage> mDataImageDispList;
	// 共有情報
	private SharedPreferences mOutputData;
	// コンテキスト
	private Context mContext;
	// 入力エリア
	private EditText mInputEditText;

	class CustomDispConditionDialog extends Dialog implements View.OnClickListener {

		private Button mBtnOK;
		private Button mBtnCancel;
		private RadioButton mBtnConditionAll;
		private RadioButton mBtnConditionNotShots;
		private RadioButton mBtnConditionFindByName;
		private RadioGroup mBtnConditionGroup;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 *            コンテキスト
		 */
		public CustomDispConditionDialog(final Context context) {
			super(context);
			// This replaces the activity's mContext with the context passed to the dialog.
			PictureGroupActivity.this.mContext = context;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.app.Dialog#onCreate(android.os.Bundle)
		 */
		@Override
		protected void onCreate(final Bundle pSavedInstaceState) {
			super.onCreate(pSavedInstaceState);

			// ダイアログ本体を生成
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理開始", null, "0", mDataInfo, mDataSystem);

			// The content view is set after the no-title request above. Requesting a window
			// feature after setContentView throws.
			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_picture_disp_condition_dlg,
					(ViewGroup) findViewById(R.id.ll_main));
			setContentView(lLayout);

			// OKボタン
			mBtnOK = (Button) lLayout.findViewById(R.id.PictureDispConditionDlgButtonOK);
			mBtnOK.setOnClickListener(this);

			// キャンセルボタン
			mBtnCancel = (Button) lLayout.findViewById(R.id.PictureDispConditionDlgButtonCancel);
			mBtnCancel.setOnClickListener(this);

			// ラジオボタン;
			mBtnConditionAll = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageAll);
			mBtnConditionNotShots = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageNotShot);
			mBtnConditionFindByName = (RadioButton) lLayout.findViewById(R.id.PictureDispConditionDlgMessageSearch);

			mInputEditText = (EditText) lLayout.findViewById(R.id.PictureDispConditionDlgMessageSearchWords);

			// This lookup uses the dialog window rather than lLayout, so it must stay after
			// setContentView.
			mBtnConditionGroup = (RadioGroup) findViewById(R.id.PictureDispConditionDlgMessageRadioGroup);
			// チェック状態が変更された時に呼び出されるコールバック
			mBtnConditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
					if (rg == mBtnConditionGroup) {
						// 選択されたラジオボタンに応じて処理を行う。
						switch (checkedId) {
						case R.id.PictureDispConditionDlgMessageAll:
							mInputEditText.setEnabled(false);
							break;
						case R.id.PictureDispConditionDlgMessageNotShot:
							mInputEditText.setEnabled(false);
							break;
						case R.id.PictureDispConditionDlgMessageSearch:
							mInputEditText.setEnabled(true);
							break;
						default:
							break;
						}
					}
				}
			});

			// The field shows the words from the last search that was confirmed with OK.
			mInputEditText.setText(mInputEditTextWords);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"CustomDispConditionDialog onCreate", "表示条件設定ダイアログ テキスト初期値:「" + mInputEditTextWords + "」", null, "0", mDataInfo,
					mDataSystem);

			// The radio listener is already attached, so checking a button here also sets whether
			// the search field is enabled.
			if (mDispCondition.equals("1")) {
				mBtnConditionNotShots.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			} else if (mDispCondition.equals("2")) {
				mBtnConditionFindByName.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:写真名称で検索", null, "0", mDataInfo, mDataSystem);
			} else {
				mBtnConditionAll.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
						"表示条件設定ダイアログ初期値:すべて表示", null, "0", mDataInfo, mDataSystem);
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onCreate",
					"表示条件設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}

		@Override
		public void onClick(final View pView) {
			// キャンセルボタン押下時
			if (pView == mBtnCancel) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
						"表示条件設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}

			// OKボタン押下時
			if (pView == mBtnOK) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
						"表示条件設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

				String strSelect;
				if (mBtnConditionNotShots.isChecked()) {
					strSelect = "1";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
				} else if (mBtnConditionFindByName.isChecked()) {
					// Search words are saved only when name search is chosen. Other choices keep
					// the previous words for the next time the dialog opens.
					mInputEditTextWords = mInputEditText.getText().toString();
					strSelect = "2";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:写真名称で検索", null, "0", mDataInfo, mDataSystem);
				} else {
					strSelect = "0";
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
							"表示条件設定ダイアログ:すべて表示", null, "0", mDataInfo, mDataSystem);
				}

				// 選択値とは異なる場合更新
				if (!mDispCondition.equals(strSelect)) {
					mDispCondition = strSelect;
					dispDataRefreshForFilter();
				} else {
					// Re-selecting "1" or "2" still refreshes, so new search words take effect.
					// Re-selecting "0" does not refresh.
					if (mDispCondition.equals("1") && strSelect.equals("1")) {
						// 未撮影のみ表示でも再表示
						dispDataRefreshForFilter();
					} else if (mDispCondition.equals("2") && strSelect.equals("2")) {
						// 写真名で検索でも再表示
						dispDataRefreshForFilter();
					}
				}
			}
			// This runs for both buttons, so Cancel reaches this point after its own dismiss.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomDispConditionDialog onClick",
					"表示条件設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);
			dismiss();
		}
	}

	class CustomOutputTypeDialog extends Dialog implements View.OnClickListener {

		private Button mBtnOK;
		private Button mBtnCancel;
		private RadioButton mBtnOutPutTypeThumnail;
		private RadioButton mBtnOutPutTypeName;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 *            コンテキスト
		 */
		public CustomOutputTypeDialog(final Context context) {
			super(context);
			// This replaces the activity's mContext with the context passed to the dialog.
			PictureGroupActivity.this.mContext = context;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.app.Dialog#onCreate(android.os.Bundle)
		 */
		@Override
		protected void onCreate(final Bundle pSavedInstaceState) {
			super.onCreate(pSavedInstaceState);

			// ダイアログ本体を生成
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
					"表示方法設定ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_picture_output_type_dlg, null);
			setContentView(lLayout);

			// OKボタン
			mBtnOK = (Button) lLayout.findViewById(R.id.PictureOutPutTypeDlgButtonOK);
			mBtnOK.setOnClickListener(this);

			// キャンセルボタン
			mBtnCancel = (Button) lLayout.findViewById(R.id.PictureOutPutTypeDlgButtonCancel);
			mBtnCancel.setOnClickListener(this);

			// ラジオボタン;
			mBtnOutPutTypeThumnail = (RadioButton) lLayout.findViewById(R.id.PictureOutPutTypeThumnail);
			mBtnOutPutTypeName = (RadioButton) lLayout.findViewById(R.id.PictureOutPutTypeName);

			// Any nonzero flag preselects the name-only option.
			if (mThumbnailFlg == 0) {
				// 写真と写真名
				mBtnOutPutTypeThumnail.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
						"表示方法設定ダイアログ 初期値:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
			} else {
				// 写真名だけ
				mBtnOutPutTypeName.setChecked(true);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
						"表示方法設定ダイアログ 初期値:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onCreate",
					"表示方法設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}

		@Override
		public void onClick(final View pView) {
			// キャンセルボタン押下時
			if (pView == mBtnCancel) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}

			// OKボタン押下時
			if (pView == mBtnOK) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

				SharedPreferences.Editor editor;
				editor = mOutputData.edit();
				if (mBtnOutPutTypeThumnail.isChecked()) {
					editor.putInt("DATA_DISP_TYPE", 0);
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
							"表示方法設定ダイアログ:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
				} else {
					editor.putInt("DATA_DISP_TYPE", 1);
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
							"表示方法設定ダイアログ:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
				}
				// commit() writes synchronously, so DATA_DISP_TYPE is stored before the refresh
				// below runs.
				editor.commit();
				dispDataRefreshForFilter();

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomOutputTypeDialog onClick",
						"表示方法設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);
				dismiss();
			}
		}
	}

	/**
	 * 画像格納アダプターをオーバーライドするクラス.
	 */
	protected class ImageAdapter extends BaseAdapter {

		/**
		 * コンストラクタ. 使用しない(とりあえずおいてある)
		 *
		 * @param pContext
		 *            使用しない
		 */
		public ImageAdapter(final Context pContext) {

		}

		/*
		 * (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

			// getView runs only for positions below getCount, so a null list, which counts as 0,
			// never reaches this get.
			final DataImage dataImage = mDataImageDispList.get(pPosition);

			// The reuse tag joins SEQ_NO, GROUP_NO and GSEQ_NO with no separator, then appends
			// LOADDATE. For example, 1, 23 and 4 give "1234" followed by the load date.
			final StringBuilder viewTag = new StringBuilder(new StringBuilder(String.valueOf(dataImage.getSEQ_NO()))
					.append(String.valueOf(dataImage.getGROUP_NO())).append(String.valueOf(dataImage.getGSEQ_NO())).toString());
			viewTag.append(dataImage.getLOADDATE());

			// 再利用可能なビューかタグで確認
			final View viewItem;
			// Reuse depends only on the fields in the tag. A recycled view with a matching tag is
			// returned unchanged, so its name, status icon and thumbnail are not rebuilt and the
			// file is not read again. Every view built below gets a tag before it is returned.
			if (pConvertView != null && pConvertView.getTag().equals(viewTag.toString())) {
				// 再利用できるものであれば何もしない
				viewItem = pConvertView;
			} else {
				final TextView iconText;
				final ImageView iconImage;

				// Only flag 1 uses the name-only layout and skips bitmap loading. Any other value
				// builds a thumbnail.
				if (mThumbnailFlg == 1) {
					viewItem = getLayoutInflater().inflate(R.layout.picture_dtl_name, null);
					iconText = (TextView) viewItem.findViewById(R.id.icon_text_not_thumbnail);
					iconImage = (ImageView) viewItem.findViewById(R.id.icon_image_status_not_thumbnail);
				} else {
					viewItem = getLayoutInflater().inflate(R.layout.picture_group_dtl, null);
					iconText = (TextView) viewItem.findViewById(R.id.icon_text_group);
					iconImage = (ImageView) viewItem.findViewById(R.id.icon_image_status_group);
					// An empty DATA_FILE means no picture, so the cell shows a cyan background and
					// no file is opened.
					final ImageView iconImagePictureLib = (ImageView) viewItem.findViewById(R.id.icon_image_group);

					// 画像圧縮処理開始
					if (dataImage.getDATA_FILE().length() == 0) {
						// 画像ファイル無し
						iconImagePictureLib.setBackgroundColor(Color.CYAN);
					} else {
						// 画像ファイル有り
						// 画像ファイルパス生成
						final StringBuilder bitmapDataFileName = new StringBuilder(mDataInfo.getDATA_PATH());
						// DATA_PATH and IMAGEPATH are joined directly, so one of them must supply
						// the separator between them. For example, "/d/" + "img" + "/" + "a.jpg"
						// gives "/d/img/a.jpg".
						bitmapDataFileName.append(mDataSystem.getIMAGEPATH());
						bitmapDataFileName.append(File.separator);
						bitmapDataFileName.append(dataImage.getDATA_FILE());
						final File bitmapDataFile = new File(bitmapDataFileName.toString());
						// 画像サイズ設定
						final BitmapFactory.Options loadBitmapOptions = new BitmapFactory.Options();
						// The first decode is a probe. Its width, measured after this reduction,
						// picks the sample size for the second decode. For example, a landscape
						// probe 100 px wide falls under 128 and gets 12.
						loadBitmapOptions.inSampleSize = 10;

						// ファイルから画像ロード
						Bitmap dispBmp = BitmapFactory.decodeFile(bitmapDataFile.getPath(), loadBitmapOptions);

						// 画像圧縮率取得
						if (dispBmp.getWidth() > dispBmp.getHeight()) {
							// 横長
							if (dispBmp.getWidth() <= 80) {
								// Landscape images use width limits of 80 and 128. Portrait and
								// square images use 60 and 96.
								loadBitmapOptions.inSampleSize = 8;
							} else if (dispBmp.getWidth() <= 128) {
								loadBitmapOptions.inSampleSize = 12;
							} else {
								loadBitmapOptions.inSampleSize = 14;
							}
						} else {
							// 縦長もしくは変化なし
							if (dispBmp.getWidth() <= 60) {
								loadBitmapOptions.inSampleSize = 8;
							} else if (dispBmp.getWidth() <= 96) {
								loadBitmapOptions.inSampleSize = 12;
							} else {
								loadBitmapOptions.inSampleSize = 14;
							}
						}
						// The shown thumbnail comes from a second decode of the same file with the
						// chosen sample size, not from the probe bitmap.
						iconImagePictureLib.setImageBitmap(BitmapFactory.decodeFile(bitmapDataFile.getPath(), loadBitmapOptions));

						// The probe is recycled only after both its size checks and the second
						// decode, because its dimensions are read up to that point.
						dispBmp.recycle();
					}
				}

				// 写真名称設定
				String dispPictureName = dataImage.getIMAGE_NM();
				// An empty IMAGE_NM falls back to PICTURE_NM.
				if (dispPictureName.equals("")) {
					dispPictureName = dataImage.getPICTURE_NM();
				}
				iconText.setText(dispPictureName);

				// ステータス設定
				if (1 == dataImage.getSTATUS() || 5 == dataImage.getSTATUS()) {
					// ステータス1,5(黄色)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_yellow));
				} else if (2 == dataImage.getSTATUS()) {
					// ステータス2(青)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_blue));
				} else {
					// その他(白)
					iconImage.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_white));
				}

				// タグを設定(再利用用)
				viewItem.setTag(viewTag.toString());
			}
			return viewItem;
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null display list counts as empty.
			return (null == mDataImageDispList) ? 0 : mDataImageDispList.size();
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(final int pPosition) {
			return (null == mDataImageDispList) ? null : mDataImageDispList.get(pPosition);
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int pPosition) {
			// The id is the position, so it changes whenever the display list changes.
			return pPosition;
		}
	}
}
