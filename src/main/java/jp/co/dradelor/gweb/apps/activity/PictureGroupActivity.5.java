package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.Toast;
import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureGroupActivity extends GWebBaseActivity {

	private long mPictureTime;

	private String mBBDispFlg;
	private String mBLACKBOARD_ID;
	private String mBLACKBOARD_XMLFILE;

	private int mBoardPosition;
	private float mBoardSize;
	private String mBoardColor;
	private String mBoardTextSize;

	private Context mContext;

	private boolean mOkFlg;

	private List<DataImage> mDataImageDispList;
	private DataInfo mDataInfo;
	private DataSystem mDataSystem;

	private int mSelectPosition;

	private GridView mgrid_main;

	/**
	 * 写真撮影処理
	 */
	private void startCamera() {

		// The selected entry is read from the display list, so mSelectPosition must be a valid
		// index into mDataImageDispList before the camera is started.
		final DataImage dat_IMAGE = this.mDataImageDispList.get(this.mSelectPosition);

		// An entry with GPS_KBN "1" can only be shot while a GPS fix is held; otherwise only a
		// toast is shown and no camera screen is opened.
		if ("1".equals(dat_IMAGE.getGPS_KBN()) && (mIsGpsAvailable == false)) {

			// GPSが補足できなくて写真が撮影できない場合
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
					"GPSが補足出来ないため撮影出来ません", null, "0", this.mDataInfo, this.mDataSystem);
			// トースト表示（文言設定）
			Toast.makeText(this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();

		} else {

			String calsFlg;
			if (this.mDataSystem.getCalsModeFlg() == true) {
				calsFlg = "Calsモード:有効 ";
			} else {
				calsFlg = "Calsモード:無効 ";
			}
			String preEditFlg;
			if (this.mDataSystem.getPreEditModeFlg() == true) {
				preEditFlg = "撮影前黒板編集モード:有効";
			} else {
				preEditFlg = "撮影前黒板編集モード:無効";
			}
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
					calsFlg + preEditFlg, null, "0", this.mDataInfo, this.mDataSystem);
			// The camera opens straight away only when both Cals mode and pre-shoot board editing
			// are off. Either mode being on goes through the edit dialog below instead.
			if (this.mDataSystem.getCalsModeFlg() == false
					&& this.mDataSystem.getPreEditModeFlg() == false) {
				final Intent intentCamera = new Intent(this, CameraActivity.class);
				final StringBuilder sb = new StringBuilder(this.mDataSystem.getPictureWorkPath());
				sb.append("work.jpg");
				intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
				intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
						this.mDataSystem.getCameraDisplayDirectionFlg());

				intentCamera.putExtra("CAMERA_ORIENTATION",
						this.mDataSystem.getPictureDefaultOrientationFlg());

				intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dat_IMAGE.getBLACKBOARD_DISP_FLG());
				intentCamera.putExtra("BLACK_BOARD_POSITION", this.mDataInfo.getBLACKBOARD_POSITION());
				intentCamera.putExtra("BLACK_BOARD_SIZE", this.mDataInfo.getBLACKBOARD_SIZE());

				String strBBMImgFilePath = "";
				String strBBMVersion = "";
				final String strBlackBoardDisp = dat_IMAGE.getBLACKBOARD_DISP_FLG();
				final String strBlackBoardColor = this.mDataInfo.getBLACKBOARD_COLOR();
				// A board is built only when the entry's display flag is exactly "1"; any other
				// value is treated as no board.
				if (strBlackBoardDisp.equals("1")) {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定有り", null, "0", this.mDataInfo, this.mDataSystem);

					// データの存在チェック
					for (int i = 0; i < this.mDataSystem.getListBlackBoardManage().size(); i++) {
						final DataBlackBoardManage datBBM = (DataBlackBoardManage) this.mDataSystem.getListBlackBoardManage().get(i);

						// Only the first management entry whose BLACKBOARD_ID matches is used. If
						// none matches, the board version stays an empty string.
						if (datBBM.getBLACKBOARD_ID().equals(this.mDataInfo.getBLACKBOARD_ID())) {
							// 同じデータがあるとき
							// どの色か判定
							String strImgFile = "";
							// An empty white image name means the board has no colour variants, so
							// the green image is used whatever colour is set.
							if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
								// 色情報がない時
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							} else if (strBlackBoardColor.equals("0")) {
								// 緑
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							} else if (strBlackBoardColor.equals("1")) {
								// 白
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
							} else if (strBlackBoardColor.equals("2")) {
								// 黒
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
							} else {
								// 該当なし時は緑
								strImgFile = this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							}
							// XMLデータ読み込み
							final DataBlackBoardXml BlackBoardXml = PictureDispActivity.readXmlData(this.mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML());
							// The board version always comes from the first entry of the version
							// list read from the board's XML.
							final DataBlackBoardVersion blackBoardVersion = (DataBlackBoardVersion) BlackBoardXml.getBlackBoardVersion().get(0);
							strBBMVersion = blackBoardVersion.getVersion();
							break;
						}
					}

					// 黒板画像ファイル作成
					DataImage dataimageC = (DataImage) this.mDataImageDispList.get(this.mSelectPosition).clone();
					final StringBuilder bbXmlPath_Filename = new StringBuilder();
					bbXmlPath_Filename.append(this.mDataSystem.getPictureWorkPath())
									  .append("temp")
									  .append(".bbx");

					// These fields are also read later by the edit dialog's dismiss listener to
					// fill the camera intent.
					this.mBBDispFlg      = dat_IMAGE.getBLACKBOARD_DISP_FLG();
					this.mBLACKBOARD_ID  = this.mDataInfo.getBLACKBOARD_ID();
					this.mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
					this.mBoardPosition  = this.mDataInfo.getBLACKBOARD_POSITION();
					this.mBoardSize      = this.mDataInfo.getBLACKBOARD_SIZE();
					this.mBoardColor     = this.mDataInfo.getBLACKBOARD_COLOR();
					this.mBoardTextSize  = this.mDataInfo.getBLACKBOARD_TEXTSIZE();

					dataimageC.setBLACKBOARD_DISP_FLG(this.mBBDispFlg);
					dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
					dataimageC.setBLACKBOARD_XMLFILE(this.mBLACKBOARD_XMLFILE);
					dataimageC.setBLACKBOARD_POSITION(this.mBoardPosition);
					dataimageC.setBLACKBOARD_SIZE(this.mBoardSize);
					dataimageC.setBLACKBOARD_COLOR(this.mBoardColor);
					dataimageC.setBLACKBOARD_TEXTSIZE(this.mBoardTextSize);

					// Preferences are opened under the package name in private mode and passed to
					// the board builder.
					final SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板画像作成 開始", null, "0", this.mDataInfo, this.mDataSystem);

					// This builds the board work files from temp.bbx. The camera is then handed
					// bb_work.jpg from the same work folder.
					PictureActivity.makeWorkBB(dataimageC, this.mDataSystem, this.mDataInfo, mBLACKBOARD_XMLFILE,preferences, false);

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板画像作成 終了", null, "0", this.mDataInfo, this.mDataSystem);

					final StringBuilder strBBWorkFile = new StringBuilder();
					strBBWorkFile.append(this.mDataSystem.getPictureWorkPath())
								 .append("bb_work.jpg");

					strBBMImgFilePath = strBBWorkFile.toString();

				} else {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定なし", null, "0", this.mDataInfo, this.mDataSystem);

				}

				//region 黒板情報受け渡し
				intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

				intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

				intentCamera.putExtra("BUKKEN_NM", this.mDataInfo.getPROJECT_NM());
				//endregion 黒板情報受け渡し

				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
						"画面遷移:写真撮影画面", null, "0", this.mDataInfo, this.mDataSystem);

				// Request code 1 is the one onActivityResult treats as a camera result.
				startActivityForResult(intentCamera, 1);

				// GPS collection starts with a fresh location set for this shot.
				mBeginLocating = true;
				mGpsLocations = new GpsLocations();

			} else {

				// 撮影前黒板編集画面ダイアログ
				if (dat_IMAGE.getBLACKBOARD_DISP_FLG().equals("1")) {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定有り 撮影前黒板編集ダイアログ表示", null, "0", this.mDataInfo, this.mDataSystem);
					final CustomBlackBoardEditDialog customdialog = new CustomBlackBoardEditDialog(mContext);

					customdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							// Closing the dialog, by OK or cancel, always puts the screen back to
							// portrait.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							// mOkFlg false means the dialog was cancelled. The grid is re-enabled
							// and no photo is taken.
							if (mOkFlg == false) {
								// キャンセル時は写真撮影しない
								mgrid_main.setEnabled(true);
							} else {

								mBeginLocating = true;
								mGpsLocations = new GpsLocations();

								final Intent intentCamera = new Intent(PictureGroupActivity.this, CameraActivity.class);
								final StringBuilder sb = new StringBuilder(mDataSystem.getPictureWorkPath());
								sb.append("work.jpg");
								intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
								intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
										mDataSystem.getCameraDisplayDirectionFlg());

								intentCamera.putExtra("CAMERA_ORIENTATION",
										mDataSystem.getPictureDefaultOrientationFlg());

								intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
								intentCamera.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
								intentCamera.putExtra("BLACK_BOARD_SIZE", mBoardSize);

								String strBBMImgFilePath;
								String strBBMVersion = "";
								// In this path the version is read back from the temp work XML
								// file, not from the management XML.
								if (mBBDispFlg.equals("1")) {
									final DataBlackBoardXml lBBXml = PictureDispActivity
											.readXmlData(mBLACKBOARD_XMLFILE);
									final DataBlackBoardVersion bbVersion = (DataBlackBoardVersion) lBBXml
											.getBlackBoardVersion().get(0);
									strBBMVersion = bbVersion.getVersion();
								}
								intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

								final StringBuilder strBBWorkFile = new StringBuilder();
								strBBWorkFile.append(mDataSystem.getPictureWorkPath())
											 .append("bb_work.jpg");
								strBBMImgFilePath = strBBWorkFile.toString();

								intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

								// Only the mode-dialog paths pass the Cals and pre-edit flags to
								// the camera.
								intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
								intentCamera.putExtra("PREEDIT_MODE",
										mDataSystem.getPreEditModeFlg());

								intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
										"画面遷移:写真撮影画面", null, "0", mDataInfo, mDataSystem);

								startActivityForResult(intentCamera, 1);

								mBeginLocating = true;
								mGpsLocations = new GpsLocations();

							}
						}
					});

					customdialog.show();

				} else {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"黒板設定なし", null, "0", this.mDataInfo, this.mDataSystem);

					mBeginLocating = true;
					mGpsLocations = new GpsLocations();

					final Intent intentCamera = new Intent(PictureGroupActivity.this, CameraActivity.class);
					final StringBuilder sb = new StringBuilder(mDataSystem.getPictureWorkPath());
					sb.append("work.jpg");
					intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", sb.toString());
					intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION",
							mDataSystem.getCameraDisplayDirectionFlg());

					intentCamera.putExtra("CAMERA_ORIENTATION",
							mDataSystem.getPictureDefaultOrientationFlg());

					intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dat_IMAGE.getBLACKBOARD_DISP_FLG());
					intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
					intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());

					final String strBBMImgFilePath;
					String strBBMVersion = "";
					// With no board, the version is sent as an empty string, but the bb_work.jpg
					// path is still passed.
					intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

					final StringBuilder strBBWorkFile = new StringBuilder();
					strBBWorkFile.append(this.mDataSystem.getPictureWorkPath())
								 .append("bb_work.jpg");
					strBBMImgFilePath = strBBWorkFile.toString();

					intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);

					intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
					intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());

					intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "startCamera",
							"画面遷移:写真撮影画面", null, "0", this.mDataInfo, this.mDataSystem);

					startActivityForResult(intentCamera, 1);

				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {

		super.onActivityResult(pRequestCode, pResultCode, pData);

		// The grid is re-enabled for every result, whatever the request code.
		mgrid_main.setEnabled(true);

		if (1 == pRequestCode) {

			// The system data is reloaded after returning from the camera screen.
			this.mDataSystem = getDataSystem();

			mBeginLocating = false;

			if (pResultCode == RESULT_OK && pData != null) {

				LogAccess.outputLogThread(
						LogAccess.convertClassNm(this.getClass().getName()), "onActivityResult",
						"写真撮影 成功", null, "0", this.mDataInfo, this.mDataSystem);

				// If the camera did not report a capture time, the time the result arrived is
				// used.
				this.mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME",
						System.currentTimeMillis());

				processCameraPictureWithThread();

			} else {

				LogAccess.outputLogThread(
						LogAccess.convertClassNm(this.getClass().getName()), "onActivityResult",
						"写真撮影 失敗(キャンセル)", null, "0", this.mDataInfo, this.mDataSystem);

				// On cancel or failure the board work files and temp.bbx are removed, so the next
				// shot starts without leftovers.
				final String strBBWorkFile = this.mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
				final String strBBTempFile = this.mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
				final String strBBWorkOrgFile = this.mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";

				File bbFile;

				bbFile = new File(strBBWorkFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}

				bbFile = new File(strBBTempFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}

				bbFile = new File(strBBWorkOrgFile);
				if (bbFile.exists()) {
					bbFile.delete();
				}
				// The delivery data held under CALS_DATA_IMAGE is released on the cancel path.
				releaseDeliveryData("CALS_DATA_IMAGE");
			}
		}

		// Auto-send is turned back on and the receiver is restarted after any result, not only
		// camera results.
		mIsAutoSendAvailable = true;
		super.startReceiver();
	}

}
