package jp.co.dradelor.gweb.apps.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 撮影写真画面(PictureActivity)
 * 		写真を取る画面 <br>
 *
  */
public class PictureActivity extends GWebBaseActivity {

	/** システム情報 **/
	private DataSystem mDataSystem;
	/** 業務管理情報 **/
	private DataInfo mDataInfo;
	/** 工事写真データ一覧 **/
	private List<DataImage> mDataImageList;
	/** 工事写真コピーデータ(表示用) **/
	private List<DataImage> mDataImageDispList;

	private Context mContext;

	/** 選択した項番 **/
	private int mClickedIndex;
	/** プログレスダイアログ **/
	private ProgressDialog mProgressDlg;
	/** 写真撮影基準日時 **/
	private long mPictureTime;
	/** 暗号化クラス **/
	protected static ComCrypt mCrypt;

	/** 進捗ダイアログ用ハンドラ */
	Handler progressbarHandler;

	/** GPS情報を取得したか **/
	private boolean mGpsInfoGotten;

	private boolean mHasUpdated = false;

	/**
	 * Saves the captured photo on a worker thread behind a non-cancelable dialog. The handler
	 * always gets 2 (done) or 1 (error), and then 3 from the finally block.
	 */
	private void processCameraPictureWithThread() {
		mProgressDlg = ProgressDialog.show(PictureActivity.this, "", getText(R.string.message_processing), true, false);
		mProgressDlg.setCancelable(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					// Set only when this run created the data folder, so the error path removes
					// nothing that existed before.
					boolean datafolderInited = false;

					try {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始", null, "0", mDataInfo, mDataSystem);

						DataEdit de = new DataEdit();

						// データフォルダを作成
						if ("".equals(mDataInfo.getDATA_PATH()))
						{
							// The folder is created only while DATA_PATH is empty. The new path is
							// then handed to InfoActivity.
							de.makeBukkenDir(mDataSystem, mDataInfo, mContext);
							setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
							datafolderInited = true;

							// A key failure is logged and swallowed, so the save goes on.
							try {
								mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
							}catch (Exception e) {
								e.printStackTrace();
								LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
							}

						}

						File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH());
						if (!dirout.exists())
						{
							dirout.mkdir();
						}


						String calsFlg = "";
						if(mDataSystem.getCalsModeFlg())
						{
							calsFlg = "Calsモード:有効 ";
						}
						else
						{
							calsFlg = "Calsモード:無効 ";
						}
						String preEditFlg = "";
						if(mDataSystem.getPreEditModeFlg())
						{
							preEditFlg = "撮影前黒板編集モード:有効";
						}
						else
						{
							preEditFlg = "撮影前黒板編集モード:無効";
						}
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", calsFlg + preEditFlg, null, "0", mDataInfo, mDataSystem);

						//実際の処理
						 DataImage di;

						if(mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg())
						{
							di = processCameraPicture_CALS(mPictureTime);
						}
						else
						{
							di = processCameraPicture(mPictureTime);
						}

						// The display list gets a clone and the master list gets di itself, so the
						// two lists do not share the object.
						mDataImageDispList.set(mClickedIndex, (DataImage) di.clone());

						// Matches on the SEQ_NO, GROUP_NO and GSEQ_NO triple and replaces the
						// first hit. With no hit the list is left as it was, but the DB update
						// below still runs.
						for (int i = 0; i <= mDataImageList.size() - 1; i++) {
							DataImage diw = (DataImage) mDataImageList.get(i);
							if ((diw.getSEQ_NO() == di.getSEQ_NO()) && (diw.getGROUP_NO() == di.getGROUP_NO()) && (diw.getGSEQ_NO() == di.getGSEQ_NO())) {
								mDataImageList.set(i, di);
								break;
							}
						}

						// １件分更新対象に保持
						de.updateImageOneData(mDataSystem, mDataInfo, di);
						// 対象の工事写真をＤＢに反映
						de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

						copyImageSetFile();

						initialize_firstTime();

						//完了を通知
						progressbarHandler.sendEmptyMessage(2);
						mHasUpdated = true;
					} catch (Exception e) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
						// Rolls back a folder made by this run and clears DATA_PATH and SHARE_KEY,
						// so the next attempt creates them again. mCrypt keeps the key set above.
						if(datafolderInited)
						{
							FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
							mDataInfo.setDATA_PATH("");
							mDataInfo.setSHARE_KEY("");
						}
						//エラーを通知
						progressbarHandler.sendEmptyMessage(1);
					}

				} finally {
					// Runs after the 1 or 2 message. The work files are deleted on failure too, so
					// a failed save cannot be retried from the same capture.
					progressbarHandler.sendEmptyMessage(3);

					//作業写真を削除
					StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
					workFilePath.append("work.jpg");

					File workPicfile = new File(workFilePath.toString());
					if (workPicfile.exists()) {
						workPicfile.delete();
					}

					//黒板作業写真を削除
					String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
					//黒板一時保存ファイル
					String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
					//黒板コピーファイル
					String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";

					File bbFile;
					bbFile = new File(strBBWorkFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					bbFile = new File(strBBTempFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					bbFile = new File(strBBWorkOrgFile);
					if(bbFile.exists())
					{
						bbFile.delete();
					}

					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了", null, "0", mDataInfo, mDataSystem);

				}

			}
		});

		thread.start();
	}

	/**
	 * 撮影写真の保存処理<br>
	 *
	 * @param pPicureTime　撮影時間
	 * @return DataImage　ファイル名付き画像データ
	 * @exception Exception 処理に失敗した場合
	 */

	private DataImage processCameraPicture(long pPicureTime) throws Exception
	{
		// コントロール編集
		DataImage dataImageClone = (DataImage) mDataImageDispList.get(mClickedIndex).clone();
		// Default の向き
		int rotateDegrees = 0;
		String destDispFilePath;
		String destSendFilePath;
		String destOrigFilePath;
		String destMd5FilePath;

		// Base name for every output file. For example, PROJECT_NO "P1", SEQ 3, GROUP 1, GSEQ 2
		// gives ".../P1_3_1_2", which gets the suffixes .jpg.org, .jpg, .bbx, .md5 and .jpg.crp.
		StringBuilder imageSdPath_Filename = new StringBuilder();
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

		//作業写真のファイルパス
		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");
		File workPicfile = new File(workFilePath.toString());

		// Stays false if the GPS step throws. It is set true once that step passes, before any
		// file is written.
		mGpsInfoGotten = false;
		//位置情報の取得
		if (!mGpsLocations.getLocationInfo(pPicureTime))
		{
			//位置情報取得に失敗
			//必須で位置情報の取得に失敗
			if("1".equals(dataImageClone.getGPS_KBN()))
			{
				// GPS_KBN "1" makes location mandatory, and the exception aborts the whole save.
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				throw new Exception("GPS情報の取得に失敗しました!");
			}

			// Without a fix, LOADDATE takes the current time in slash format with milliseconds,
			// not pPicureTime.
			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));

			//失敗したら空にする
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else
		{
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		// Names are reformatted only for the group's first image (GROUP_NO 1).
		if(dataImageClone.getGROUP_NO() == 1)
		{
			//グループは親のみ反映する
			dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		//新規の物のみ初期化
		if (dataImageClone.getSTATUS() == 0)
		{
			//自動で付加する
			if (mDataSystem.getPictureAddGPSFlg()){
				// Only a new image (STATUS 0) takes GPS and blackboard settings from the current
				// configuration. A retake keeps its stored values.
				dataImageClone.setGPS_ADD_FLG("1");
			} else {
				dataImageClone.setGPS_ADD_FLG("0");
			}

			dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
			dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
			dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
			dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
			dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
			dataImageClone.setBLACKBOARD_XMLFILE("");

			//黒板位置が0だったらデフォルト位置にする
			if(mDataInfo.getBLACKBOARD_POSITION()==0)
			{
				// A stored 0 means unset, so the defaults are position 7 and size 1.
				dataImageClone.setBLACKBOARD_POSITION(7);
			}
			if(mDataInfo.getBLACKBOARD_SIZE()==0)
			{
				dataImageClone.setBLACKBOARD_SIZE(1);
			}

		}

		mGpsInfoGotten = true;

		destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		// The original is copied from work.jpg before the display file is built from it.
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

		//黒板表示ファイルのファイルパス
		String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";

		// The angle is 90 when the default-orientation flag is set, otherwise 0, and it is saved
		// with the image.
		if( mDataSystem.getPictureDefaultOrientationFlg() ) {
			// 回転 90度
			rotateDegrees = 90;
		}

		//回転角度の保存
		dataImageClone.setAngle(rotateDegrees);

		//画像に焼き込むかどうか
		boolean bAddGPSFlg = false;
		if (dataImageClone.getGPS_ADD_FLG().equals("1")){
			bAddGPSFlg = true;
		}

		if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1"))
		{
			dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
		}

		this.makeDisplayFile2(
				workPicfile.getPath(),
				destDispFilePath,
				dataImageClone.getGpsInfoString(),
				rotateDegrees,
				bAddGPSFlg,
				mDataSystem,
				mDataInfo,
				dataImageClone,
				destBBXmlFilePath,
				getBaseContext(), true);

		//位置情報を画像に埋め込んだかどうかのフラグを設定する
		if(bAddGPSFlg){
			dataImageClone.setGPS_ADD_FLG("1");
		} else {
			dataImageClone.setGPS_ADD_FLG("0");
		}

		// STATUS 1 marks the image as taken, so a later retake skips the new-image block.
		dataImageClone.setSTATUS(1);
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());

		// MD5情報の生成
		destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
		// The hash is taken from the display file after all edits to it. Any step that changes the
		// .jpg must come before this, or the stored HASHCODE will not match.
		String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		dataImageClone.setHASHCODE(hashValue);

		// 送信ファイルの生成
		destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		// The send file is derived from the finished display file, after hashing.
		makeSendFile(destDispFilePath, destSendFilePath);

		return dataImageClone;
	}

	/**
	 * 撮影写真の保存処理(CALS対応)<br>
	 *
	 * @param pPicureTime　撮影時間
	 * @return DataImage　ファイル名付き画像データ
	 * @exception Exception 処理に失敗した場合
	 */
	private DataImage processCameraPicture_CALS(long pPicureTime) throws Exception
	{
		// コントロール編集
		DataImage dataImageClone = (DataImage) getDeliveryData("CALS_DATA_IMAGE");
		// Uses the image handed over under "CALS_DATA_IMAGE" when present. Otherwise it clones the
		// clicked row.
		if(dataImageClone == null)
		{
			dataImageClone = (DataImage) mDataImageDispList.get(mClickedIndex).clone();
		}
		// CALS_FLG is set only in CALS mode. Pre-edit-only mode leaves it as it was.
		if (mDataSystem.getCalsModeFlg())
		{
			dataImageClone.setCALS_FLG("1");
		}

		// Default の向き
		int rotateDegrees = 0;
		String destDispFilePath;
		String destSendFilePath;
		String destOrigFilePath;
		String destMd5FilePath;

		StringBuilder imageSdPath_Filename = new StringBuilder();
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

		//作業写真のファイルパス
		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");
		File workPicfile = new File(workFilePath.toString());

		mGpsInfoGotten = false;
		//位置情報の取得
		if (!mGpsLocations.getLocationInfo(pPicureTime))
		{
			//位置情報取得に失敗
			//必須で位置情報の取得に失敗
			if("1".equals(dataImageClone.getGPS_KBN()))
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
				throw new Exception("GPS情報の取得に失敗しました!");
			}

			String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));

			//失敗したら空にする
			dataImageClone.setGPS_LATITUDE("");
			dataImageClone.setGPS_LONGITUDE("");
			dataImageClone.setLOADDATE(loadDate);
			dataImageClone.setGPS_SATELLITECNT(0);
		}
		else
		{
			dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
			dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		if(dataImageClone.getGROUP_NO() == 1)
		{
			//グループは親のみ反映する
			dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
			dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
		}

		//Cals以外でかつ撮影前黒板編集モード
		if(!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()){
			//自動で付加する
			if (mDataSystem.getPictureAddGPSFlg()){
				// Only in pre-edit mode without CALS is GPS_ADD_FLG taken from the setting. In
				// CALS mode bAddGPSFlg stays false, so nothing is burned in and the flag is stored
				// as "0".
				dataImageClone.setGPS_ADD_FLG("1");
			} else {
				dataImageClone.setGPS_ADD_FLG("0");
			}
		}

		mGpsInfoGotten = true;

		destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

		//黒板表示ファイルのファイルパス
		String destBBXmlFilePath  = imageSdPath_Filename.toString() + ".bbx";

		if( mDataSystem.getPictureDefaultOrientationFlg() ) {
			// 回転 90度
			rotateDegrees = 90;
		}

		//回転角度の保存
		dataImageClone.setAngle(rotateDegrees);

		//画像に焼き込むかどうか
		boolean bAddGPSFlg = false;
		//GPS情報を貼り付ける場合はフラグをON
		if(!mDataSystem.getCalsModeFlg() && mDataSystem.getPreEditModeFlg()){
			if (dataImageClone.getGPS_ADD_FLG().equals("1")){
				bAddGPSFlg = true;
			}
		}

		if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1"))
		{
			dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
		}

		this.makeDisplayFile2_CALS(
				workPicfile.getPath(),
				destDispFilePath,
				dataImageClone.getGpsInfoString(),
				rotateDegrees,
				bAddGPSFlg,
				mDataSystem,
				mDataInfo,
				dataImageClone,
				destBBXmlFilePath,
				getBaseContext(), true);

		//位置情報を画像に埋め込んだかどうかのフラグを設定する
		if(bAddGPSFlg){
			dataImageClone.setGPS_ADD_FLG("1");
		} else {
			dataImageClone.setGPS_ADD_FLG("0");
		}

		dataImageClone.setSTATUS(1);
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());

		//改竄防止情報の書き込み
		Date d = new Date(pPicureTime);
		// Capture time in colon-separated form, for example "yyyy:MM:dd HH:mm:ss" as "2000:01:02
		// 03:04:05", unlike the slash format used for LOADDATE.
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);
		if(mDataSystem.getCalsModeFlg())
		{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 開始", null, "0", mDataInfo, mDataSystem);
			int ret = preventFalsification(destDispFilePath,
										 mDataSystem.getModel(),
										 getString(R.string.app_nameEXIF) + " Ver." + mDataSystem.getAssemblyVersion(),
										 dataImageClone.getIMAGE_NM(),
										 originalDate);

			// Any nonzero result aborts the save before the MD5 and send files are made.
			if(ret != 0)
			{
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報の埋め込みに失敗しました 戻り値:" + String.valueOf(ret), null, "1", mDataInfo, mDataSystem);
				throw new Exception();
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture_CALS", "改竄防止情報 埋め込み処理 成功", null, "0", mDataInfo, mDataSystem);
		}

		// MD5情報の生成
		destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
		String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		dataImageClone.setHASHCODE(hashValue);

		// 送信ファイルの生成
		destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		makeSendFile(destDispFilePath, destSendFilePath);

		//受け渡しデータを解放
		releaseDeliveryData("CALS_DATA_IMAGE");

		return dataImageClone;
	}
}
