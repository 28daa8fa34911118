package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity {

	private DataSystem mDataSystem;
	private DataInfo mDataInfo;

	/** 写真情報 */
	private List<DataImage> mDataImageList;
	/**
	 * The comment and input item fields copied into the saved record come from here, so it must be
	 * set before any save.
	 */
	private DataImage mDataimageC;
	private int mCurrentDispIndex; // 現在表示している写真のインデックス
	private String mCurrentDispImagePath; // 現在表示している写真のパス

	/** 編集データ */
	private String mStrEditTextKind;
	private boolean mBolCheckOutput;
	private String mStrTextDispOrder;

	/** 黒板表示フラグ */
	private String mBBDispFlg;

	/** 黒板情報 */
	private String mBLACKBOARD_ID;
	private String mBLACKBOARD_XMLFILE;
	private String mBoardColor;
	private int mBoardPosition;
	private String mBoardTextSize;
	private float mBoardSize;

	/**
	 * Extra rotation in degrees that is added to the record's stored angle.
	 */
	private int mRotateDegree;

	private ProgressDialog mProgressDlg;

	private TextView mTextViewStatus;

	private boolean mHasUpdated;

	/** ログ出力用 */
	private LogItem mLogItem;
	private List<LogItem> mLogItemList;

	Handler progressbarHandler;

	/**
	 * 写真を回転する worker thread を起動する。
	 */
	private void rotateImageWithThread()
	{
		// Only one rotation runs at a time: while the non-cancelable progress dialog is showing, a
		// second call does nothing. saveImageDataConfirm checks the same dialog, so saving is also
		// blocked until the handler dismisses it.
		if (mProgressDlg == null || !mProgressDlg.isShowing()) {
			mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
			Thread rotateThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImageWithThread", "\u56de\u8ee2\u51e6\u7406 \u958b\u59cb", null, "0", mDataInfo, mDataSystem);

						// This runs off the UI thread. Success posts message 4 with the hash under
						// "HashValue", and any exception posts message 5, so progressbarHandler
						// must handle both codes.
						String hashValue = rotateImage(mRotateDegree, mBLACKBOARD_ID);

						Message msg = progressbarHandler.obtainMessage(4);
						Bundle data = new Bundle();
						data.putString("HashValue", hashValue);
						msg.setData(data);
						progressbarHandler.sendMessage(msg);
					}
					catch (Exception e) {
						e.printStackTrace();
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImageWithThread", "\u56de\u8ee2\u51e6\u7406 \u30a8\u30e9\u30fc:"+e.getMessage(), null, "1", mDataInfo, mDataSystem);
						progressbarHandler.sendEmptyMessage(5);
					}
				}
			});
			rotateThread.start();
		}
	}

	/**
	 * 黒板位置(1～9)に応じたアイコンを表示する。
	 */
	private void DispBoardPositionIcon(int pPosition) {
		Resources res = this.getResources();
		Drawable drawable;

		ImageView objPosition = (ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition);

		drawable = res.getDrawable(R.drawable.blackboard_position_icon);

		// Any position outside 1 to 9, including 0 used when no blackboard is shown, keeps the
		// generic icon.
		if (pPosition == 1) {
			drawable = res.getDrawable(R.drawable.blackboard_position_1);
		}
		else if (pPosition == 2) {
			drawable = res.getDrawable(R.drawable.blackboard_position_2);
		}
		else if (pPosition == 3) {
			drawable = res.getDrawable(R.drawable.blackboard_position_3);
		}
		else if (pPosition == 4) {
			drawable = res.getDrawable(R.drawable.blackboard_position_4);
		}
		else if (pPosition == 5) {
			drawable = res.getDrawable(R.drawable.blackboard_position_5);
		}
		else if (pPosition == 6) {
			drawable = res.getDrawable(R.drawable.blackboard_position_6);
		}
		else if (pPosition == 7) {
			drawable = res.getDrawable(R.drawable.blackboard_position_7);
		}
		else if (pPosition == 8) {
			drawable = res.getDrawable(R.drawable.blackboard_position_8);
		}
		else if (pPosition == 9) {
			drawable = res.getDrawable(R.drawable.blackboard_position_9);
		}
		objPosition.setImageDrawable(drawable);
	}

	private void imagePreview() {
		Intent viewIntent;

		if (mCurrentDispImagePath != null) {
			viewIntent = new Intent(this, PictureViewActivity.class);
			// The path is handed over before startActivity so that PictureViewActivity can read
			// "IMAGEFILE".
			setDeliveryData(PictureViewActivity.class, "IMAGEFILE", mCurrentDispImagePath);

			// 画面遷移ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"imagePreview", "\u753b\u9762\u9077\u79fb:\u5199\u771f\u30d7\u30ec\u30d3\u30e5\u30fc\u753b\u9762", null, "0", mDataInfo, mDataSystem);

			startActivity(viewIntent);
		}
	}

	/**
	 * 写真データを保存し、保存完了を通知する
	 */
	private void saveImageDataConfirm() {
		// Saving is skipped while a rotation is in progress, so no confirmation or toast appears
		// in that case.
		if (mProgressDlg == null || !mProgressDlg.isShowing()) {
			saveImageData();
			mTextViewStatus.setText(getText(R.string.picture_disp_text_picture_taken));
			Toast.makeText(PictureDispActivity.this, R.string.picture_disp_toast_save_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 写真データ保存処理
	 */
	private void saveImageData() {

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406 \u958b\u59cb", null, "0", mDataInfo, mDataSystem);

		DataEdit dataEdit = new DataEdit();

		// The list entry is changed in place, so updateImageData below writes these edits along
		// with the rest of the list.
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		dataimage.setIMAGE_NM(mStrEditTextKind);

		if (mBolCheckOutput == true) {
			dataimage.setOUTPUT(1);
		} else {
			dataimage.setOUTPUT(0);
		}

		dataimage.setDISP_ORDER(mStrTextDispOrder);

		// コメント項目を引き継ぎ
		dataimage.setCOMMENT(mDataimageC.getCOMMENT());
		dataimage.setINFO_COMMENT(mDataimageC.getINFO_COMMENT());

		dataimage.setInputItem01(mDataimageC.getInputItem01());
		dataimage.setInputItem02(mDataimageC.getInputItem02());
		dataimage.setInputItem03(mDataimageC.getInputItem03());
		dataimage.setInputItem04(mDataimageC.getInputItem04());
		dataimage.setInputItem05(mDataimageC.getInputItem05());
		dataimage.setInputItem06(mDataimageC.getInputItem06());
		dataimage.setInputItem07(mDataimageC.getInputItem07());
		dataimage.setInputItem08(mDataimageC.getInputItem08());
		dataimage.setInputItem09(mDataimageC.getInputItem09());
		dataimage.setInputItem10(mDataimageC.getInputItem10());

		// 同期対象の場合、黒板定義ファイルを写真情報のコメントと同期する
		if (dataimage.getSYNCHRONIZE().equals("1") &&
				!dataimage.getCALS_FLG().equals("1") &&
				dataimage.getBLACKBOARD_DISP_FLG().equals("1")) {

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u30b3\u30e1\u30f3\u30c8\u3068\u9ed2\u677f\u30b3\u30e1\u30f3\u30c8\u306e\u540c\u671f\u51e6\u7406", null, "0", mDataInfo, mDataSystem);

			// 黒板定義XMLファイル読み込み
			String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			StringBuilder bbXmlPath_Filename = new StringBuilder();
			bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
			bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);

			// An empty XML name falls back to the data file name passed through
			// removeFileExtension, with ".bbx" appended.
			if (lBLACKBOARD_XMLFILE.equals("")) {
				lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
			}
			bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
			// Here mBLACKBOARD_XMLFILE holds a full path, while rotateImage stores only the bare
			// file name from the record in it. Code reading the field must not assume either form.
			mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
			DataBlackBoardXml xmlData = readXmlData(mBLACKBOARD_XMLFILE);

			LinkedList<Object> xmlOutputText = xmlData.getBlackBoardOutputText();

			// The version comes from the first entry, so the definition must contain at least one
			// version element.
			DataBlackBoardVersion bbVersion = (DataBlackBoardVersion) xmlData.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();

			for(int i = 0; i< xmlOutputText.size(); i++) {
				DataBlackBoardOutputText lOneOutputText =(DataBlackBoardOutputText)xmlOutputText.get(i);

				// Every blackboard version syncs the first title, and version "2" syncs a second
				// title as well.
				if (lOneOutputText.getInputTitle().equals("\u305d\u306e\u4ed6") ||
						(BBVersion.equals("2") && lOneOutputText.getInputTitle().equals("\u5199\u771f\u540d\u79f0"))) {

					synchronizeComment(dataimage, lOneOutputText, 1);
					xmlOutputText.set(i, lOneOutputText);
				}
			}
			xmlData.setBlackBoardOutputText(xmlOutputText);
			// The XML is written before the rotation starts because rotateImage redraws the
			// display file from the .bbx at destBBXmlFilePath. If this order is reversed, the
			// image shows the old blackboard text.
			writeOutXml(xmlData, mBLACKBOARD_XMLFILE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u9ed2\u677f\u5b9a\u7fa9\u30d5\u30a1\u30a4\u30eb\u66f4\u65b0 \u5b8c\u4e86", null, "0", mDataInfo, mDataSystem);

			// A zero added angle keeps the stored angle and only regenerates the display, hash and
			// send files with the synced comments. It runs asynchronously, so the table updates
			// below may finish before those files are rewritten.
			mRotateDegree = 0;
			rotateImageWithThread();

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u30b3\u30e1\u30f3\u30c8\u3068\u9ed2\u677f\u30b3\u30e1\u30f3\u30c8\u306e\u540c\u671f\u51e6\u7406 \u7d42\u4e86", null, "0", mDataInfo, mDataSystem);
		}

		// ステータスを設定
		dataimage.setSTATUS(1);

		// ログ出力用
		mLogItemList = new ArrayList<LogItem>();
		mLogItem = new LogItem("\u5199\u771f\u540d\u79f0"); mLogItem.setItemVal(dataimage.getIMAGE_NM());  mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u51fa\u529b\u533a\u5206"); mLogItem.setItemVal(String.valueOf(dataimage.getOUTPUT()));   mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u51fa\u529b\u9806"); mLogItem.setItemVal(dataimage.getDISP_ORDER());  mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30d5\u30ea\u30fc\u5165\u529b\u30b3\u30e1\u30f3\u30c8"); mLogItem.setItemVal(dataimage.getCOMMENT()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u64ae\u5f71\u30bb\u30c3\u30c8\u30b3\u30e1\u30f3\u30c8"); mLogItem.setItemVal(dataimage.getINFO_COMMENT()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50241"); mLogItem.setItemVal(dataimage.getInputItem01()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50242"); mLogItem.setItemVal(dataimage.getInputItem02()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50243"); mLogItem.setItemVal(dataimage.getInputItem03()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50244"); mLogItem.setItemVal(dataimage.getInputItem04()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50245"); mLogItem.setItemVal(dataimage.getInputItem05()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50246"); mLogItem.setItemVal(dataimage.getInputItem06()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50247"); mLogItem.setItemVal(dataimage.getInputItem07()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50248"); mLogItem.setItemVal(dataimage.getInputItem08()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50249"); mLogItem.setItemVal(dataimage.getInputItem09()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u502410"); mLogItem.setItemVal(dataimage.getInputItem10()); mLogItemList.add(mLogItem);

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406:", mLogItemList, "0", mDataInfo, mDataSystem);

		// 画像テーブル更新
		dataEdit.updateImageOneData(mDataSystem, mDataInfo, mDataImageList.get(mCurrentDispIndex));

		dataEdit.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

		// This records that at least one save happened in this screen.
		mHasUpdated = true;

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406 \u7d42\u4e86", null, "0", mDataInfo, mDataSystem);
	} // saveImageData

	/**
	 * 回転処理
	 * 
	 * @param pAngle 追加する回転角度
	 * @param pBLACKBOARD_ID 黒板ID
	 * @return 表示用ファイルのハッシュ値
	 * @throws Exception
	 */
	private String rotateImage(int pAngle, String pBLACKBOARD_ID) throws Exception {
		// With project P, SEQ 3, GROUP 2 and GSEQ 1, the source is
		// "<DATA_PATH><IMAGEPATH>/P_3_2_1.jpg.org" and the work stem is ".../work_P_3_2_1".
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		StringBuilder imageSdPath_OrigFilename = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath_OrigFilename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_OrigFilename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getSEQ_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getGROUP_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getGSEQ_NO());
		imageSdPath_OrigFilename.append(".jpg.org");

		StringBuilder imageSdPath_Filename_Work = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath_Filename_Work.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename_Work.append("work_");
		imageSdPath_Filename_Work.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getSEQ_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getGROUP_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getGSEQ_NO());

		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");

		File workPicfile = new File(workFilePath.toString());
		// The previous decrypted copy is removed so that a stale work.jpg is never used if
		// decryption writes nothing.
		if (workPicfile.exists() == true) {
			workPicfile.delete();
		}
		
		DataCalledCondition cond = getCalledCondition();
		try {
			// The decryptor and file helpers come from whichever activity opened this screen. Any
			// caller that is not PictureActivity uses the PictureGroupActivity ones.
			if (cond.isCallerClass(PictureActivity.class)) {
				PictureActivity.mCrypt.DecryptFile(imageSdPath_OrigFilename.toString(), workPicfile.getAbsolutePath());
			} else {
				PictureGroupActivity.mCrypt.DecryptFile(imageSdPath_OrigFilename.toString(), workPicfile.getAbsolutePath());
			}
		} catch (Exception e) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImage", "\u30aa\u30ea\u30b8\u30ca\u30eb\u5199\u771f\u306e\u8907\u5408\u5316\u306b\u5931\u6557\u3057\u307e\u3057\u305f", null, "1", mDataInfo, mDataSystem);
			throw e;
		}

		boolean bAddGPSFlg = false;
		if (dataimage.getGPS_ADD_FLG().equals("1") == true) {
			bAddGPSFlg = true;
		}

		// 表示用ファイルの更新
		String destDispFilePath = imageSdPath_Filename_Work.toString() + ".jpg";
		
		// Total rotation angle.
		int degrees = (dataimage.getAngle() + pAngle) % 360;

		// The blackboard fields are reloaded from the record on every rotation. When the record's
		// flag is not "1", they are reset along with the record, and no .bbx path is passed.
		mBBDispFlg = dataimage.getBLACKBOARD_DISP_FLG();
		String destBBXmlFilePath;
		if (mBBDispFlg.equals("1") == true) {
			mBLACKBOARD_ID = dataimage.getBLACKBOARD_ID();
			mBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			mBoardPosition = dataimage.getBLACKBOARD_POSITION();
			mBoardSize = dataimage.getBLACKBOARD_SIZE();
			mBoardColor = dataimage.getBLACKBOARD_COLOR();
			mBoardTextSize = dataimage.getBLACKBOARD_TEXTSIZE();

			StringBuilder imageSdPath = new StringBuilder(mDataInfo.getDATA_PATH());
			imageSdPath.append(mDataSystem.getIMAGEPATH()).append(File.separator);

			// An empty XML name falls back to a name built from the same project and sequence
			// numbers as the original, with a ".bbx" extension.
			if (mBLACKBOARD_XMLFILE.equals("")) {
				imageSdPath.append(mDataInfo.getPROJECT_NO()).append("_");
				imageSdPath.append(dataimage.getSEQ_NO()).append("_");
				imageSdPath.append(dataimage.getGROUP_NO()).append("_");
				imageSdPath.append(dataimage.getGSEQ_NO());
				imageSdPath.append(".bbx");
			} else {
				imageSdPath.append(mBLACKBOARD_XMLFILE);
			}
			destBBXmlFilePath = imageSdPath.toString();
		} else {
			mBLACKBOARD_ID = "0";
			mBLACKBOARD_XMLFILE = "";
			mBoardPosition = 0;
			mBoardSize = (float) 0;

			dataimage.setBLACKBOARD_ID("0");
			dataimage.setBLACKBOARD_POSITION(0);
			dataimage.setBLACKBOARD_SIZE((float) 0);
			dataimage.setBLACKBOARD_XMLFILE("");
			dataimage.setBLACKBOARD_COLOR("0");
			dataimage.setBLACKBOARD_TEXTSIZE("0");

			destBBXmlFilePath = "";
		}

		// The display file is built from the decrypted work copy, never from the .jpg.org file
		// directly.
		PictureActivity.makeDisplayFile2(workPicfile.getPath(), destDispFilePath, dataimage.getGpsInfoString(), degrees, bAddGPSFlg, mDataSystem, mDataInfo, dataimage, destBBXmlFilePath, getBaseContext(), false);
		
		String hashValue = null;
		// make hash file
		if (cond.isCallerClass(PictureActivity.class)) {
			// The hash file and send file share the work stem, using ".md5" and ".jpg.crp"
			// respectively. The returned hash is passed on to the handler.
			hashValue = PictureActivity.makeMd5File(imageSdPath_Filename_Work.toString() +
					".md5", destDispFilePath);
			// 送信用ファイルの更新
			String destSendFilePath = imageSdPath_Filename_Work.toString() + ".jpg.crp";
			PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
		} else {
			hashValue = PictureGroupActivity.makeMd5File(imageSdPath_Filename_Work.toString() +
					".md5", destDispFilePath);
			// 送信用ファイルの更新
			String destSendFilePath = imageSdPath_Filename_Work.toString() + ".jpg.crp";
			PictureGroupActivity.makeSendFile(destDispFilePath, destSendFilePath);
		}
		return hashValue;
	}
}
