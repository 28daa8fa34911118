package jp.co.dradelor.gweb.apps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity {

	/** 写真画像表示 種別 */
	private enum DispType {
		First,		// 先頭画像
		Previous,	// 前画像
		Next,		// 次画像
		Last,		// 最終画像
		Current		// 現在画像
	}

	/** 画像データリスト */
	private List<DataImage> mDataImageList;

	/** ブラックボードXMLファイル */
	private String mBLACKBOARD_XMLFILE;

	/** テキストデータ(画像名) */
	private String mStrEditTextKind;

	/** テキストデータ(OUTPUT) */
	private boolean mBolCheckOutput;

	/** テキストデータ(表示順) */
	private String mStrTextDispOrder;

	/** 現在の表示インデックス */
	private int mCurrentDispIndex;

	/** 連番 */
	private int mCurrentSeqNo;

	/** グループ番号 */
	private int mCurrentGroupNo;

	/** グループ内連番 */
	private int mCurrentGroupSeqNo;

	/** データが更新かどうか */
	private boolean mHasUpdated;

	/** 入力中の画像データ */
	private DataImage mDataimageC;

	/** 写真画像表示 種別 */
	private DispType mDispType;

	/** DataSystemデータ */
	private DataSystem mDataSystem;

	/** DataInfoデータ */
	private DataInfo mDataInfo;

	/** 選択した画像データ */
	private DataImage mSelectDataImage;

	/** 作業用ファイルを本ファイルに戻す、または削除する */
	private void cleanTempFile(boolean pReplaceOriginal) {
		// Only files named with the "work_" prefix inside DATA_PATH + IMAGEPATH + separator are
		// touched; other files in that folder are left as they are.
		StringBuilder imageSdPath = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		File[] tempFiles = new File(imageSdPath.toString())
			.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("work_");
				}
			});

		// フォルダが存在しない場合は何もしない
		if (tempFiles == null) {
			// listFiles also returns null on an I/O error, so that case also leaves every file
			// untouched.
			return;
		}

		for (int i = 0; i < tempFiles.length; i++) {
			// 本ファイルに戻すか
			if (pReplaceOriginal) {
				// The original name is the work name without its prefix, e.g. "work_12.jpg" is
				// restored as "12.jpg" in the same folder.
				File orignalFile = new File(imageSdPath.toString()
						+ tempFiles[i].getName().substring(
								"work_".length()));
				// 元ファイルが存在するなら削除
				if (orignalFile.exists()) {
					orignalFile.delete();
				}
				// 本ファイルに戻す
				tempFiles[i].renameTo(orignalFile);
			} else {
				// ただ削除
				tempFiles[i].delete();
			}
		}
	}

	/*
	 * 写真表示DB更新確認(画面のデータ入力値と保存済みデータを比較する)
	 * 
	 * true、変更あり、 false、変更なし
	 */
	private boolean confirmSaveChange() {
		// mCurrentDispIndex must be a valid index into mDataImageList. Every field is compared
		// even after a difference is found, and true means at least one field differs.
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		String imageName = mStrEditTextKind;
		int iOUTPUT = mBolCheckOutput ? 1 : 0;
		String dispOrder = mStrTextDispOrder;
		String textComment = mDataimageC.getCOMMENT();
		boolean hasNotSavedChanges = false;

		// テキストデータ比較( 画像名/OUTPUT/表示順/コメント/入力項目)

		if (!dataimage.getIMAGE_NM().equals(imageName)) {
			if (!dataimage.getIMAGE_NM().equals("")) {
				hasNotSavedChanges = true;
			} else if (!dataimage.getPICTURE_NM().equals(imageName)) {
				hasNotSavedChanges = true;
			}
		}
		if (iOUTPUT != dataimage.getOUTPUT()) {
			hasNotSavedChanges = true;
		}
		// When the stored DISP_ORDER is empty, the entered order is compared with SEQ_NO as text,
		// e.g. SEQ_NO 7 and entry "7" count as no change.
		if (!dataimage.getDISP_ORDER().equals(dispOrder)) {
			if (!dataimage.getDISP_ORDER().equals("")) {
				hasNotSavedChanges = true;
			} else if (!String.valueOf((dataimage.getSEQ_NO()))
					.equals(dispOrder)) {
				hasNotSavedChanges = true;
			}
		}
		if (!dataimage.getCOMMENT().equals(textComment)) {
			hasNotSavedChanges = true;
		}

		// The ten input items are compared with mDataimageC, the entry being edited; a null stored
		// item would throw here, because equals is called on it.
		if (!dataimage.getInputItem01().equals(mDataimageC.getInputItem01())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem02().equals(mDataimageC.getInputItem02())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem03().equals(mDataimageC.getInputItem03())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem04().equals(mDataimageC.getInputItem04())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem05().equals(mDataimageC.getInputItem05())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem06().equals(mDataimageC.getInputItem06())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem07().equals(mDataimageC.getInputItem07())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem08().equals(mDataimageC.getInputItem08())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem09().equals(mDataimageC.getInputItem09())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem10().equals(mDataimageC.getInputItem10())) {
			hasNotSavedChanges = true;
		}

		return hasNotSavedChanges;
	}

	/**
	 * 次、前画像の処理
	 * 
	 * @param pDispType
	 *            表示種別
	 */
	private void confirmNextPic(DispType pDispType) {
		boolean hasNotSavedChanges = confirmSaveChange();

		// The type is kept in a field because the dialog handlers run later and read mDispType.
		// Both buttons end in dispImage, and only the YES button saves first.
		mDispType = pDispType;

		// 変更ありの場合
		if (hasNotSavedChanges) {
			MessageDialog.showConfirmYesDialog(this,
					getText(R.string.common_alert_title_question),
					getText(R.string.info_message_return_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogAccess.outputLogThread(
									LogAccess.convertClassNm(getClass()
											.getName()), "confirmNextPic",
									"OK\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0",
									mDataInfo, mDataSystem);
							saveImageData();

							dispImage(mDispType);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogAccess.outputLogThread(
									LogAccess.convertClassNm(getClass()
											.getName()), "confirmNextPic",
									"NO\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0",
									mDataInfo, mDataSystem);

							dispImage(mDispType);
						}
					});
		} else {
			// 変更なしの場合
			dispImage(pDispType);
		}
	}

	/**
	 * 再撮影チェック
	 * 
	 * @param pDataimage
	 *            選択した画像データ
	 */
	private void confirmReShot(DataImage pDataimage) {
		// Kept in a field because the YES handler runs after this method returns and reads the
		// selected image from mSelectDataImage.
		mSelectDataImage = pDataimage;

		// 再撮影確認ダイアログを表示する
		MessageDialog.showConfirmYesDialog(this,
				getText(R.string.common_alert_title_question),
				getText(R.string.picture_disp_message_confirm_reshot),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u64ae\u5f71\u30fb\u518d\u64ae\u5f71\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0 YES\u30dc\u30bf\u30f3 \u62bc\u4e0b",
								null, "0", mDataInfo, mDataSystem);

						// Each YES press replaces any earlier GpsLocations with a new one before
						// the camera starts.
						PictureDispActivity.mBeginLocating = true;
						PictureDispActivity.mGpsLocations = PictureDispActivity.this.new GpsLocations();

						// カメラ画面に遷移
						Intent intentCamera = new Intent(
								PictureDispActivity.this, CameraActivity.class);

						StringBuilder savePath = new StringBuilder(mDataSystem
								.getPictureWorkPath());
						// The camera is told to write its shot to "work.jpg" under the picture
						// work path.
						savePath.append("work.jpg");

						intentCamera.putExtra("IMAGE_SAVE_FULL_PATH",
								savePath.toString());
						intentCamera.putExtra(
								"CAMERA_DISPLAY_DIRECTION",
								mDataSystem.getCameraDisplayDirectionFlg());
						intentCamera.putExtra(
								"CAMERA_ORIENTATION", mDataSystem
										.getPictureDefaultOrientationFlg());

						// 黒板の設定
						intentCamera.putExtra("BLACK_BOARD_DISP_FLG",
								mSelectDataImage.getBLACKBOARD_DISP_FLG());
						intentCamera.putExtra(
								"BLACK_BOARD_POSITION",
								mSelectDataImage.getBLACKBOARD_POSITION());
						intentCamera.putExtra("BLACK_BOARD_SIZE",
								mSelectDataImage.getBLACKBOARD_SIZE());

						// 黒板情報設定画面のバージョン情報と画像ファイルパスを初期化
						String strBBMVersion = "";
						String strBBMImgFilePath = "";

						String strBlackBoardDisp = mSelectDataImage
								.getBLACKBOARD_DISP_FLG();
						String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();

						// 黒板の設定有効ならば
						if (strBlackBoardDisp.equals("1")) {
							LogAccess.outputLogThread(LogAccess
									.convertClassNm(getClass().getName()),
									"confirmReShot",
									"\u9ed2\u677f\u8a2d\u5b9a\u3042\u308a", null,
									"0", mDataInfo, mDataSystem);

							// The first entry whose BLACKBOARD_ID matches is used; if none
							// matches, the version and image path stay empty.
							for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
								DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem
										.getListBlackBoardManage().get(i);

								if (datBBM.getBLACKBOARD_ID().equals(
										mSelectDataImage.getBLACKBOARD_ID())) {

									// With no IMG_W set, the G image is used whatever the color
									// is. Otherwise color "1" picks W, "2" picks B, and "0" or any
									// other value picks G.
									if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
										strBBMImgFilePath = mDataSystem
												.getBLACKBOARDPATH()
												+ datBBM.getBLACKBOARD_IMG_G();
									} else {
										// 黒板の文字色により画像を選択する
										if (strBlackBoardColor.equals("0")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_G();
										} else if (strBlackBoardColor.equals("1")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_W();
										} else if (strBlackBoardColor.equals("2")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_B();
										} else {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_G();
										}
									}

									DataBlackBoardVersion dataBlackBoardVersion;
									// The version comes from the first entry in the version list
									// read from the board's XML.
									dataBlackBoardVersion = (DataBlackBoardVersion) readXmlData(mDataSystem
											.getBLACKBOARDPATH()
											+ datBBM.getBLACKBOARD_XML())
											.getBlackBoardVersion().get(0);

									// 黒板設定画面のバージョン情報を設定する
									strBBMVersion = dataBlackBoardVersion
											.getVersion();

									break;
								}
							}

							// Example: PROJECT_NO "P1", SEQ_NO 3, GROUP_NO 0 and GSEQ_NO 2 give
							// "P1_3_0_2.bbx" in the image folder.
							StringBuilder imageSdPath_Filename = new StringBuilder();
							// 黒板ファイル名の作成(ﾌｧｲﾙ名＝工事No_連番_ｸﾞﾙｰﾌﾟ番号_ｸﾞﾙｰﾌﾟ内連番.bbx)
							imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
							imageSdPath_Filename.append(mDataSystem.getIMAGEPATH())
									.append(File.separator);
							imageSdPath_Filename.append(mDataInfo.getPROJECT_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getSEQ_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getGROUP_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getGSEQ_NO());
							imageSdPath_Filename.append(".bbx");

							mBLACKBOARD_XMLFILE = imageSdPath_Filename.toString();

							// 写真Dataを使用して黒板に情報を出力した作業用画像ファイルを作成する
							SharedPreferences preferences = PictureDispActivity.this
									.getSharedPreferences(
											PictureDispActivity.this.getPackageName(),
											MODE_PRIVATE);
							PictureActivity.makeWorkBB(mSelectDataImage,
									mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE,
									preferences, true);

							StringBuilder strBBWorkFile = new StringBuilder();
							// When the board is on, the image passed to the camera is bb_work.jpg
							// under the picture work path, which replaces the path chosen in the
							// loop.
							strBBMImgFilePath = strBBWorkFile.append(
									mDataSystem.getPictureWorkPath()).append(
									"bb_work.jpg").toString();
						}
						// 黒板設定無効ならば
						else {
							LogAccess.outputLogThread(LogAccess
									.convertClassNm(getClass().getName()),
									"confirmReShot",
									"\u9ed2\u677f\u8a2d\u5b9a\u306a\u3057", null,
									"0", mDataInfo, mDataSystem);
						}

						// 黒板情報設定画面のバージョン情報を設定する
						intentCamera.putExtra("BLACK_BOARD_VERSION",
								strBBMVersion);
						// 黒板画像パスを設定する
						intentCamera
								.putExtra("BLACK_BOARD_IMG",
										strBBMImgFilePath);

						// 工事名称もBlackBoard画面に渡す
						intentCamera
								.putExtra("BUKKEN_NM",
										mDataInfo.getPROJECT_NM());

						// カメラ画面に遷移する
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u753b\u9762\u9077\u79fb:\u5199\u771f\u64ae\u5f71\u753b\u9762", null, "0",
								mDataInfo, mDataSystem);
						// The request code 1 identifies this camera launch when its result comes
						// back.
						startActivityForResult(intentCamera, 1);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u64ae\u5f71\u30fb\u518d\u64ae\u5f71\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0 NO\u30dc\u30bf\u30f3 \u62bc\u4e0b",
								null, "0", mDataInfo, mDataSystem);
					}
				});

	}

	/**
	 * 一覧に戻る時の処理
	 */
	private void confirmReturn() {
		// グループ区分の場合
		if (mDataImageList.get(mCurrentDispIndex).getGROUP_KBN().equals("1")) {
			// 入力データの変更が有る場合
			if (confirmSaveChange()) {
				// In the group case, YES saves and NO discards, and both buttons then return to
				// PictureGroupActivity. The no-change branch below returns the same way without
				// asking.
				MessageDialog.showConfirmYesDialog(this,
						getText(R.string.common_alert_title_question),
						getText(R.string.info_message_return_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveImageData();

								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureGroupActivity.class);

								// The clicked seq, group and group-seq numbers are registered
								// under PictureActivity.class, not under the intent's target
								// class.
								setDeliveryData(PictureActivity.class,
										"CLICKED_SEQ_NO",
										mCurrentSeqNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GROUP_NO",
										mCurrentGroupNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GSEQ_NO",
										mCurrentGroupSeqNo);

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
										null, "0",
										mDataInfo, mDataSystem);
								// Every exit from this method passes 4 when mHasUpdated is set and
								// 5 otherwise.
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureGroupActivity.class);

								setDeliveryData(PictureActivity.class,
										"CLICKED_SEQ_NO",
										mCurrentSeqNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GROUP_NO",
										mCurrentGroupNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GSEQ_NO",
										mCurrentGroupSeqNo);

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
										null, "0",
										mDataInfo, mDataSystem);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						});
			} else {
				// 入力データの変更が無い場合
				Intent intent = new Intent(this, PictureGroupActivity.class);

				setDeliveryData(PictureActivity.class,
						"CLICKED_SEQ_NO", mCurrentSeqNo);
				setDeliveryData(PictureActivity.class,
						"CLICKED_GROUP_NO", mCurrentGroupNo);
				setDeliveryData(PictureActivity.class,
						"CLICKED_GSEQ_NO", mCurrentGroupSeqNo);

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass()
						.getName()), "confirmReturn",
						"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
						null, "0", mDataInfo,
						mDataSystem);
				previousActivity(intent, mHasUpdated ? 4
						: 5);
			}
		} else {
			// 入力データの変更が有る場合
			if (confirmSaveChange()) {
				// Outside the group case, the return goes to PictureActivity and no clicked
				// numbers are delivered.
				MessageDialog.showConfirmYesDialog(this,
						getText(R.string.common_alert_title_question),
						getText(R.string.info_message_return_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveImageData();

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762", null, "0",
										mDataInfo, mDataSystem);
								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureActivity.class);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762", null, "0",
										mDataInfo, mDataSystem);
								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureActivity.class);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						});
			} else {
				// 入力データの変更が無い場合
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass()
						.getName()), "confirmReturn", "\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762",
						null, "0", mDataInfo, mDataSystem);
				Intent intent = new Intent(this, PictureActivity.class);
				previousActivity(intent, mHasUpdated ? 4
						: 5);
			}
		}

	}

}
