package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Screen for one picture group. Its lists come from the job's image set file, or from the settings
 * folder when the job's file is missing.
 */
public class PictureGroupActivity extends GWebBaseActivity {

	private Context mContext;
	
	/** グループID */
	private String mGROUP_ID;
	
	/** 写真セット・写真情報 ＊通常表示用 */
	private List<DataImage> mDataImageDispList;

	private List<DataImage> mDataImageList;

	/** 写真セット・写真情報 ＊追加用 */
	private List<DataImage> mDataImageListAdd;

	/** 工事情報 */
	private DataInfo mDataInfo;

	/** システム情報 */
	private DataSystem mDataSystem;

	/** クラッシュデータ復元フラグ */
	private boolean mRestoreCrashData;

	/** プログレスダイアログ */
	private ProgressDialog mProgressDlg;

	/** クラッシュデータ復元完了通知用ハンドラ */
	protected Handler mCrashDataProgressbarHandler;

	/**
	 * 写真セットファイルを読み込み 写真セット・写真情報クラスにデータを設定する
	 * 
	 * @param pFlgReadAll
	 *            true:表示用データをすべて取得
	 */
	private void readImageSetFile(boolean pFlgReadAll) {

		// 写真セットファイル
		StringBuilder fileJImageSetPath = new StringBuilder(
				mDataInfo.getDATA_PATH());
		// Reads the image set file from the job's data folder, or from the settings folder when
		// that file is missing, and fills the add list and, when pFlgReadAll is true, the display
		// and photo lists.
		fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());

		// 写真セットファイルが無い場合、設定フォルダの写真セットファイルを読み込む
		if (!fileJImageSet.exists()) {
			// Fallback path is settings folder, file prefix, user ID, image set ID and suffix. The
			// fallback is read in place, not copied; copyImageSetFile does the copy.
			StringBuilder sbSettingFilePath = new StringBuilder(
					mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
			fileJImageSet = new File(sbSettingFilePath.toString());
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット情報をSettingから読み込み:" + fileJImageSet.getName(), null,
					"0", mDataInfo, mDataSystem);
		} else {
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット情報を予定取得情報から読み込み:" + fileJImageSet.getName(),
					null, "0", mDataInfo, mDataSystem);
		}

		// 写真セットファイル読み込み
		FileInputStream fis = null;
		try {

			// The file is decoded as Shift_JIS; another charset would garble the Japanese names.
			fis = new FileInputStream(fileJImageSet);
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(fis,"shift-jis"));

			// 表示データをすべて取得する場合のみ、表示用グループデータを初期化
			if (pFlgReadAll) {
				// When pFlgReadAll is false, these two lists keep their earlier contents and only
				// the add list is rebuilt.
				mDataImageList = new ArrayList<DataImage>();
				mDataImageDispList = new ArrayList<DataImage>();
			}
			//追加用データは初期化
			mDataImageListAdd = new ArrayList<DataImage>();

			DataImage dataImage = null;
			DataImage dataDispImage = null;
			DataImage dataAddImage = null;
			String comment = "";

			// シーケンスNo
			int seqNo = 0;

			// グループ通番
			int gSeqNo = 0;

			String stringLine;
			String[] strItems;
			while ((stringLine = bufferedreader.readLine()) != null) {

				if (stringLine.length() == 0) {
					continue;
				}

				// The -1 limit keeps trailing empty fields, so the length checks below count a
				// column that is present but empty. Columns 4 to 11 must exist on every non-blank
				// row. A shorter row throws, the catch below logs it, the lists keep only the rows
				// read so far, and no default add entry is created.
				strItems = stringLine.split(",", -1);

				// ***********************************************************************
				// 【グループ】
				// 表示タイプ=1:写真セット追加,"2":写真セット両方の場合
				// ***********************************************************************
				if (strItems[8].equals("1") || strItems[8].equals("2")) {

					// Each row gets separate objects for the add, display and photo lists, so
					// changing an entry in one list leaves the others unchanged.
					dataAddImage = new DataImage();
					dataAddImage.setSTATUS(0);
					dataAddImage.setDATA_FILE("");
					dataAddImage.setLOADDATE("");
					dataAddImage.setHASHCODE("");
					dataAddImage.setGROUP_ID(strItems[4]);
					dataAddImage.setGROUP_NM(strItems[5]);
					dataAddImage.setPICTURE_ID(strItems[6]);
					dataAddImage.setPICTURE_NM(strItems[7]);
					dataAddImage.setIMAGE_NM(strItems[7]);
					dataAddImage.setDISP_TYPE(strItems[8]);
					dataAddImage.setGROUP_KBN(strItems[9]);
					dataAddImage.setDISP_ORDER(strItems[10]);
					dataAddImage.setGPS_KBN(strItems[11]);
					dataAddImage.setGPS_LATITUDE("");
					dataAddImage.setGPS_LONGITUDE("");
					dataAddImage.setGPS_SATELLITECNT(0);
					dataAddImage.setAngle(0);
					dataAddImage.setOUTPUT(1);
					dataAddImage.setCOMMENT("");
					if (strItems.length > 13) {
						comment = strItems[13];
						// Line breaks in comments are stored as "--#--" because the file is read
						// line by line and a raw break would split the record.
						comment = comment.replace("--#--", "\n");
						dataAddImage.setINFO_COMMENT(comment);
					}else{
						dataAddImage.setINFO_COMMENT("");						
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataAddImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataAddImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataAddImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataAddImage.setSYNCHRONIZE("0");						
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						if (strItems.length > 16) {
							dataAddImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}
				}

				// ***********************************************************************
				// 【写真】
				// 画面表示用データをすべて取得する場合
				// &&
				// 表示タイプ=0:工事写真,または2:写真セット両方の場合
				// 写真データ作成
				// ***********************************************************************
				if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {
					// 写真
					dataImage = new DataImage();
					dataImage.setSTATUS(0);
					dataImage.setDATA_FILE("");
					dataImage.setLOADDATE("");
					dataImage.setHASHCODE("");
					dataImage.setGROUP_ID(strItems[4]);
					dataImage.setGROUP_NM(strItems[5]);
					dataImage.setPICTURE_ID(strItems[6]);
					dataImage.setPICTURE_NM(strItems[7]);
					dataImage.setIMAGE_NM(strItems[7]);
					dataImage.setDISP_TYPE(strItems[8]);
					dataImage.setGROUP_KBN(strItems[9]);
					dataImage.setDISP_ORDER(strItems[10]);
					dataImage.setGPS_KBN(strItems[11]);
					dataImage.setGPS_LATITUDE("");
					dataImage.setGPS_LONGITUDE("");
					dataImage.setGPS_SATELLITECNT(0);
					dataImage.setAngle(0);
					dataImage.setOUTPUT(1);
					dataImage.setCOMMENT("");
					if (strItems.length > 13) {
						comment = strItems[13];
						comment = comment.replace("--#--", "\n");
						dataImage.setINFO_COMMENT(comment);
					}else{
						dataImage.setINFO_COMMENT("");
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataImage.setSYNCHRONIZE("0");
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						if (strItems.length > 16) {
							dataImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}
					//表示用写真データ
					dataDispImage = new DataImage();
					dataDispImage.setSTATUS(0);
					dataDispImage.setDATA_FILE("");
					dataDispImage.setLOADDATE("");
					dataDispImage.setHASHCODE("");
					dataDispImage.setGROUP_ID(strItems[4]);
					dataDispImage.setGROUP_NM(strItems[5]);
					dataDispImage.setPICTURE_ID(strItems[6]);
					dataDispImage.setPICTURE_NM(strItems[7]);
					dataDispImage.setIMAGE_NM(strItems[7]);
					dataDispImage.setDISP_TYPE(strItems[8]);
					dataDispImage.setGROUP_KBN(strItems[9]);
					dataDispImage.setDISP_ORDER(strItems[10]);
					dataDispImage.setGPS_KBN(strItems[11]);
					dataDispImage.setGPS_LATITUDE("");
					dataDispImage.setGPS_LONGITUDE("");
					dataDispImage.setGPS_SATELLITECNT(0);
					dataDispImage.setAngle(0);
					dataDispImage.setOUTPUT(1);
					dataDispImage.setCOMMENT("");
					if (strItems.length > 13) {
						comment = strItems[13];
						comment = comment.replace("--#--", "\n");
						dataDispImage.setINFO_COMMENT(comment);
					}else{
						dataDispImage.setINFO_COMMENT("");
					}
					// 黒板アプリコメント
					if (strItems.length > 14) {
						comment = strItems[14];
						comment = comment.replace("--#--", "\n");
						dataDispImage.setBLACKBOARD_COMMENT(comment);
					}else{
						dataDispImage.setBLACKBOARD_COMMENT("");
					}
					// 地図同期表示フラグ
					if (strItems.length > 15) {
						dataDispImage.setSYNCHRONIZE(strItems[15]);
					}else{
						dataDispImage.setSYNCHRONIZE("0");
					}
					//黒板アプリ表示フラグ
					if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
						if (strItems.length > 16) {
							dataDispImage.setBLACKBOARD_DISP_FLG(strItems[16]);
						}
					}

				}

				// Only rows of mGROUP_ID advance seqNo and go into the add and display lists. Rows
				// of other groups go only into mDataImageList, keeping the current seqNo and a
				// gSeqNo that counts up from the last matching row. Example: rows A, B, C with
				// mGROUP_ID A give seqNo 1, 1, 1 and gSeqNo 1, 2, 3.
				if (mGROUP_ID.equals(strItems[4])) {

					// グループListに追加
					seqNo++;

					// グループ通番 = 1固定
					gSeqNo = 1;

					// 表示タイプ=1:写真セット追加,"2":写真セット両方の場合
					if (strItems[8].equals("1") || strItems[8].equals("2")) {
						dataAddImage.setSEQ_NO(seqNo);
						dataAddImage.setGROUP_NO(1);
						dataAddImage.setGSEQ_NO(gSeqNo);
						mDataImageListAdd.add(dataAddImage);
					}

					// 画面表示用データをすべて取得する場合
					// && 表示タイプ=0:工事写真,"2":写真セット両方の場合
					if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {

						// 表示用listに追加
						dataDispImage.setSEQ_NO(seqNo);
						dataDispImage.setGROUP_NO(1);
						dataDispImage.setGSEQ_NO(gSeqNo);
						mDataImageDispList.add(dataDispImage);

						// 写真listに追加
						dataImage.setSEQ_NO(seqNo);
						dataImage.setGROUP_NO(1);
						dataImage.setGSEQ_NO(gSeqNo);
						mDataImageList.add(dataImage);

					}

				} // グループID ブレイク
				else {
					// グループ通番 =+1
					gSeqNo++;

					// 画面表示用データをすべて取得する場合
					// && 表示タイプ=0:工事写真,または2:写真セット両方の場合
					if (pFlgReadAll && (strItems[8].equals("0") || strItems[8].equals("2"))) {
						// 写真listに追加
						dataImage.setSEQ_NO(seqNo);
						dataImage.setGROUP_NO(1);
						dataImage.setGSEQ_NO(gSeqNo);
						mDataImageList.add(dataImage);
					}
				}
			}

			// 追加用写真セットデータリストが無い場合白紙を追加
			if (mDataImageListAdd == null || mDataImageListAdd.size() == 0) {
				seqNo++;
				gSeqNo = 1;

				Resources res = getResources();
				String picName = res.getString(
						R.string.picture_add_default_name);
				dataAddImage = new DataImage();
				dataAddImage.setSTATUS(0);
				dataAddImage.setDATA_FILE("");
				dataAddImage.setLOADDATE("");
				dataAddImage.setHASHCODE("");
				dataAddImage.setGROUP_ID("9999");
				dataAddImage.setGROUP_NM(picName);
				dataAddImage.setPICTURE_ID("9999");
				dataAddImage.setPICTURE_NM(picName);
				dataAddImage.setIMAGE_NM(picName);
				dataAddImage.setDISP_TYPE("1");
				dataAddImage.setGROUP_KBN("0");
				dataAddImage.setDISP_ORDER("999");
				dataAddImage.setGPS_KBN("0");
				dataAddImage.setGPS_LATITUDE("");
				dataAddImage.setGPS_LONGITUDE("");
				dataAddImage.setGPS_SATELLITECNT(0);
				dataAddImage.setAngle(0);
				dataAddImage.setOUTPUT(1);
				dataAddImage.setCOMMENT("");
				dataAddImage.setSEQ_NO(seqNo);
				dataAddImage.setGROUP_NO(1);
				dataAddImage.setGSEQ_NO(gSeqNo);
				mDataImageListAdd.add(dataAddImage);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogAccess.outputLogThread(LogAccess
					.convertClassNm(getClass().getName()), "readImageSetFile",
					"撮影セット読み込みエラー:" + e.getMessage(), null, "1", mDataInfo,
					mDataSystem);
		} finally {
			// Closing the underlying stream here releases the file even when parsing throws.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写真セット設定ファイルを写真セット情報フォルダにコピー
	 * 
	 */
	private void copyImageSetFile() {

		// 写真セットファイル
		StringBuilder fileJImageSetPath = new StringBuilder(
				mDataInfo.getDATA_PATH());
		// Copies only when the job's file is missing, so an existing one is never overwritten. A
		// failed copy is only logged, and readImageSetFile then keeps falling back to the settings
		// file.
		fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());

		// 写真セットファイルが無い場合、写真セットファイルを設定フォルダからコピー
		if (!fileJImageSet.exists()) {
			StringBuilder sbSettingFilePath = new StringBuilder(
					mDataSystem.getIMAGESETPATH());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
			sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
			sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());

			try {
				// ファイルをコピーする
				FileAccess.copyFile(new File(sbSettingFilePath.toString()),
						fileJImageSet);
			} catch (Exception e) {
				e.printStackTrace();
				LogAccess.outputLogThread(LogAccess
						.convertClassNm(getClass().getName()), "copyImageSetFile",
						"撮影セットコピー エラー:" + e.getMessage(), null, "1", mDataInfo,
						mDataSystem);
			}
		}
	}

	/*
	 * ================================================================== 端末側の戻るキーを押した時の処理
	 * ==================================================================
	 */
	@Override
	protected void onPreviosKeyPush() {

		// The back key goes through the back button's click, so both run the same handler.
		LogAccess.outputLogThread(
				LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush",
				"端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
		
		((Button) findViewById(R.id.PictureGroupBtnBack)).performClick();

	}

	/*
	 * -------------------------------------------------------------------------
	 * オプションメニュー
	 * -------------------------------------------------------------------------
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		
		super.onCreateOptionsMenu(pMenu);
		
		// Item IDs 1 to 5 must match the cases in onOptionsItemSelected. Back has order Menu.NONE
		// (0), so it sorts before the others.
		pMenu.add(
				Menu.NONE, 1, Menu.NONE, getString(
						R.string.common_btn_back)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(
				Menu.NONE, 2, 1, getString(
						R.string.picture_btn_add)).setIcon(
				android.R.drawable.ic_menu_camera);
		pMenu.add(
				Menu.NONE, 3, 2, getString(
						R.string.picture_btn_order)).setIcon(
				android.R.drawable.ic_menu_rotate);
		pMenu.add(
				Menu.NONE, 4, 3, getString(
						R.string.picture_btn_dispcondition));
		pMenu.add(
				Menu.NONE, 5, 4, getString(
						R.string.picture_btn_output_type));

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		
		super.onPrepareOptionsMenu(pMenu);

		// Returning true keeps the menu shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = true;
		switch (pItem.getItemId()) {
		// 戻るボタン
		case 1:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			((Button) findViewById(R.id.PictureGroupBtnBack)).performClick();
			
			break;

		// 追加ボタン
		case 2:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 追加ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			((Button) findViewById(R.id.PictureGroupBtnAdd)).performClick();
			
			break;

		// 並び替えボタン
		case 3:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 並び替えボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			//データファイル
			StringBuilder fileDataPath = new StringBuilder(
					mDataInfo.getDATA_PATH());
			fileDataPath.append(mDataSystem.getIMAGEDATFILE());
			File fileData = new File(fileDataPath.toString());
	
			// Reordering opens only when the picture data file exists or the job's picture count
			// is not zero; otherwise this item does nothing.
			if (fileData.exists() || mDataInfo.getSTATUS_PICTURE_CNT() != 0) {
				
				((Button) findViewById(R.id.PictureGroupBtnOrder)).performClick();
			}
			
			break;
			
		//表示条件設定
		case 4:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 表示条件ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			CustomDispConditionDialog mCustomDialog = new CustomDispConditionDialog(
					mContext);
			mCustomDialog.show();
			
			break;

		//表示切替ボタン
		case 5:
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"onOptionsItemSelected", "オプションメニュー 表示切替ボタン 押下", null, "0",
					mDataInfo, mDataSystem);
			
			CustomOutputTypeDialog mCustomOutputTypeDialog = new CustomOutputTypeDialog(
					mContext);
			mCustomOutputTypeDialog.show();
			break;

		default:
			
			// IDs not added in onCreateOptionsMenu go to the base class.
			result = super.onOptionsItemSelected(pItem);
			
			break;
		}
		
		return result;
	}

	/**
	 * クラッシュデータの復元を行う
	 * 
	 */
	protected void startRestoreListDataThread() {

		// ダイアログを表示
		mProgressDlg = ProgressDialog
				.show(
						PictureGroupActivity.this,
						"",
						getText(R.string.picture_message_restore_crashdata_message1),
						true, false);
		// The user cannot cancel the dialog while the restore runs.
		mProgressDlg.setCancelable(false);
		// 復元スレッドを開始
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag is cleared on the worker thread before the restore starts.
					mRestoreCrashData = false;
					// クラッシュデータ復元
					restoreListDataMain(mDataInfo.getDATA_PATH());
				} finally {
					// Message 3 is sent in finally, so the handler is notified even when the
					// restore throws. mCrashDataProgressbarHandler must be set before this method
					// runs, or this line throws on the worker thread.
					mCrashDataProgressbarHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
}
