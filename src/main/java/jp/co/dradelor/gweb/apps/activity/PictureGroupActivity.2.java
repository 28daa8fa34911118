package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * This screen shows a grid of the photos for one sequence and group, narrowed by the display
 * condition and the search word.
 */
public class PictureGroupActivity extends GWebBaseActivity {

	/** 暗号化クラス */
	protected static ComCrypt mCrypt;

	/** 写真グリッド */
	private GridView mgrid_main;
	/** アダプタ */
	private ImageAdapter mgrid_adapter;
	/** クリックされたインデックスを保存します。 */
	private int mClickedIndex;
	/** 破損判定例外発生フラグ */
	private boolean mHasCrashed;
	/** サイトデータ */
	private DataInfo mDataInfo;
	/** システムデータ */
	private DataSystem mDataSystem;
	/** データ表示形式(1:写真名のみ表示) */
	private int mThumbnailFlg;
	/** 出力用共有設定 */
	private SharedPreferences mOutputData;
	/** データ表示構成の文字列 */
	private String mDispCondition;
	/** 検索ワード */
	private String mInputEditTextWords;
	/** グループ連番 */
	private int mGROUP_NO;
	/** 実績連番 */
	private int mSEQ_NO;
	/** 表示元データ(イメージ)リスト */
	private List<DataImage> mDataImageList;
	/** 表示データ(イメージ)リスト */
	private List<DataImage> mDataImageDispList;
	/** グループ名称 */
	private String mGROUP_NM;
	/** 更新フラグ */
	private boolean mHasUpdated;
	/** 初期設定時の列数 */
	private int mDefaultCols;
	/**
	 * 初期化終了時の画面表示処理を行います。
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initialize_end() {

		// mHasCrashed is set by initialize_firstTime when reading the image data throws or yields
		// no entries. In that case none of the grid setup below runs, the damage file is written
		// and the screen closes once the dialog is acknowledged.
		if (mHasCrashed) {
			//---------------------
			// 破損判定ファイル出力
			//---------------------
			DamagedFileAccess.writeDamagedFile(mDataInfo.getDATA_PATH());

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "破損判定ファイルを出力 破損通知ダイアログ表示", null, "0", mDataInfo, mDataSystem);
			MessageDialog.showAlertDialog(this, getString(R.string.common_alert_title_data_error), getString(R.string.picture_message_crash_data), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing is the only action offered on damaged data.
					finish();
				}
			});
		} else {
			//写真配置GPS有効指定を行う
			mToUseGpsLocating = true;

			// 位置情報取得中インジケータ
			mGpsIndicator = (TextView) findViewById(R.id.PictureGroupTextViewGpsIndicator);

			// Instance of ImageAdapter Class
			mgrid_adapter = new ImageAdapter(this);
			mgrid_main.setAdapter(mgrid_adapter);

			// 初期設定時の列数を保持
			mDefaultCols = mgrid_main.getNumColumns();
			// A value of 1 means names only, shown in a single column. Any other value restores
			// the column count read from the layout just above.
			if (mThumbnailFlg == 1) {
				mgrid_main.setNumColumns(1);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
			} else {
				mgrid_main.setNumColumns(mDefaultCols);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
			}
			mgrid_adapter.notifyDataSetChanged();

			// クリックされた位置を選択
			if (mClickedIndex >= 0) {
				// A negative mClickedIndex means no item is selected.
				mgrid_main.setSelection(mClickedIndex);
			}

			// 検索ワード表示
			TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
			// mDispCondition must be non-null. "0" shows all, "1" shows only unshot images (STATUS
			// 0), and "2" shows a name search. Any other value leaves the label text unchanged.
			if (mDispCondition.equals("0")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:すべて表示", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
			} else if (mDispCondition.equals("1")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
			} else if (mDispCondition.equals("2")) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "検索条件:写真名検索「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
				tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
			}

			// 暗号化クラスの生成
			try {
				// mCrypt is static, so it is shared by every instance of this screen. If
				// construction fails, the error is only logged and mCrypt keeps whatever it held
				// before.
				mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
			} catch (Exception e1) {
				e1.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
			}
			// 画像データファイルが存在せず写真実績が0件の場合、写真オーダリングボタンを無効にする
			File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
			// This uses the same test as initialize_firstTime: if there is no image data file and
			// the picture count is zero, there is nothing to order.
			if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
				// 写真オーダリングボタン
				((Button) findViewById(R.id.PictureGroupBtnOrder)).setEnabled(false);
			} else {
				// 写真オーダリングボタン
				((Button) findViewById(R.id.PictureGroupBtnOrder)).setEnabled(true);
			}

			// グループ名
			TextView tv = (TextView) findViewById(R.id.PictureGroupGroupNmText);
			tv.setText(mGROUP_NM);

		}
	}

	/**
	 * 写真画面 条件によるデータの再表示処理を行います。
	 */
	@Override
	protected void dispDataRefresh() {

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);

		// This reloads mDataImageList from storage and may set mHasCrashed. The display list it
		// builds is replaced by the filtered list built below.
		initialize_firstTime();
		mGROUP_NM = "";
		mDataImageDispList = new ArrayList<DataImage>();
		//表示元リストをループ
		for (int i = 0; i <= (mDataImageList.size()-1); i++) {
			DataImage di = mDataImageList.get(i);
			DataImage dataDispImage;
			//実績連番、グループが一致している場合、写真情報をリストに追加
			if (di.getSEQ_NO() == mSEQ_NO && di.getGROUP_NO() == mGROUP_NO) {
				dataDispImage = (DataImage)di.clone();
				if (mDispCondition.equals("1")) {
					//条件に撮影状態で未撮影の場合のみ写真情報をリストに追加
					if (dataDispImage.getSTATUS() == 0) {
						mDataImageDispList.add(dataDispImage);
					}
				} else if (mDispCondition.equals("2")) {
					//条件に写真名検索がされた場合はその検索ワードが含まれる場合のみ写真情報をリストに追加
					if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords)!=-1) {
						mDataImageDispList.add(dataDispImage);
					}
				} else {
					//その他の場合は全て写真情報をリストに追記
					mDataImageDispList.add(dataDispImage);
				}
				// The group name is taken from the last entry that matches the sequence and group,
				// even if the display filter excluded that entry. It stays empty when nothing
				// matches.
				mGROUP_NM = di.getGROUP_NM();
			}
		}

		// データ表示形式
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);
		// Instance of ImageAdapter Class
		mgrid_adapter = new ImageAdapter(this);
		// A new adapter is attached on every refresh so the grid reads the rebuilt
		// mDataImageDispList.
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1) {
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		} else {
			// mDefaultCols is captured only in initialize_end, so this restores the layout's
			// column count after a names-only display.
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();
		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}
		// This marks that the display has been rebuilt since the screen opened.
		mHasUpdated = true;
		// 検索ワード表示
		TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}

	/**
	 * 写真画面 フィルタリング用の再表示処理を行います。
	 */
	protected void dispDataRefreshForFilter() {

		// This filters the already loaded mDataImageList and does not reread storage, unlike
		// dispDataRefresh.
		mGROUP_NM = "";
		mDataImageDispList = new ArrayList<DataImage>();

		// 実績連番、グループが一致する写真データを表示条件で絞り込む
		for (int i = 0; i <= mDataImageList.size() - 1; i++) {
			DataImage di = mDataImageList.get(i);
			DataImage dataDispImage;
			// 表示条件より表示データ増減する
			if (di.getSEQ_NO() == mSEQ_NO && di.getGROUP_NO() == mGROUP_NO) {
				dataDispImage = (DataImage) di.clone();
				if (mDispCondition.equals("1")) {
					if (dataDispImage.getSTATUS() == 0) {
						mDataImageDispList.add(dataDispImage);
					}
				} else if (mDispCondition.equals("2")) {
					if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1) {
						mDataImageDispList.add(dataDispImage);
					}
				} else {
					mDataImageDispList.add(dataDispImage);
				}
				mGROUP_NM = di.getGROUP_NM();
			}
		}

		// データ表示形式
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);
		mgrid_adapter = new ImageAdapter(this);
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1) {
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		} else {
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();
		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}
		mHasUpdated = true;

		// 検索ワード表示
		TextView tvCondition = (TextView) findViewById(R.id.PictureGroupSearchConditionsText);
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefreshForFilter", "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}


	/**
	 * 写真画面 初回表示時の処理を行います。
	 */
	private void initialize_firstTime() {

		// ファイルの存在チェック
		File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
		// When there is no data file and no recorded pictures, the image set file is read instead
		// of the image data.
		if (!fileImageDat.exists() && mDataInfo.getSTATUS_PICTURE_CNT() == 0) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 無し", null, "0", mDataInfo, mDataSystem);
			// 撮影セットファイル読み込み
			readImageSetFile(true);

		} else {

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 有り", null, "0", mDataInfo, mDataSystem);
			DataEdit de = new DataEdit();
			// 写真データ
			try {
				mDataImageList = de.getImageData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
				// An empty image list is treated as damaged data, the same as a read error.
				if (mDataImageList.size() == 0) {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 写真件数0", null, "0", mDataInfo, mDataSystem);
					// 破損フラグを立てる
					mHasCrashed = true;
				} else {
					// 表示データ生成
					mDataImageDispList = new ArrayList<DataImage>();
					for (int i = 0; i <= mDataImageList.size() - 1; i++) {
						DataImage di = mDataImageList.get(i);
						DataImage dataDispImage;
						// The first-time display list keeps only entries whose GSEQ_NO is 0 or 1.
						// Every other entry stays in mDataImageList alone.
						if (di.getGSEQ_NO() == 1 || di.getGSEQ_NO() == 0) {
							dataDispImage = (DataImage) di.clone();
							mDataImageDispList.add(dataDispImage);
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the read is logged at level "1" and flags the data as
				// damaged.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_firstTime", "撮影セット実績情報 読み込みエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
				// 破損フラグを立てる
				mHasCrashed = true;
			}
		}

		// 写真画面へ渡すデータ
		setDeliveryData(PictureActivity.class, "DELI_KEY_DISP_CONDITION", mDispCondition);
		setDeliveryData(PictureActivity.class, "DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
		// PictureActivity receives the full source list, not the filtered display list.
		setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList);
	}
}
