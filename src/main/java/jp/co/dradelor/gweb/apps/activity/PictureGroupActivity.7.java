package jp.co.dradelor.gweb.apps.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * 親画像(グループ#1)と子画像(グループ#2~#6)のサムネイル一覧画面
 */
public class PictureGroupActivity extends GWebBaseActivity {
	/** 暗号化クラス */
	protected static ComCrypt mCrypt = null;

	/** 表示する画像一覧 */
	private List<DataImage> mDataImageDispList;
	/** クリックされたイメージのインデックス */
	private int mClickedIndex;

	/** 測位完了フラグ ： イメージ加工時に使用 */
	private boolean mGpsInfoGotten = false;

	/** システム情報 */
	private DataSystem mDataSystem = null;

	/** 基本情報 */
	private DataInfo mDataInfo = null;

	/**
	 * CALS版撮影済み画像処理 写真のタグ付けなど
	 *
	 * @param pPicureTime
	 *            撮影日付
	 * @return 撮影画像データ
	 */
	private DataImage processCameraPicture_CALS(final long pPicureTime) throws Exception {
		// 最後に撮影した情報を取得しておく（無い場合はクリックされた画像の複製）
		DataImage retData = (DataImage)getDeliveryData("CALS_DATA_IMAGE");
		if (retData == null) {
			// A clone is used so that edits to the new image do not change the entry shown in the
			// list.
			retData = (DataImage)mDataImageDispList.get(mClickedIndex).clone();
		}

		// CALS工事チェック
		if (mDataSystem.getCalsModeFlg()) {
			// CALS使用
			retData.setCALS_FLG("1"); // CALS フラグを立てる
		}

		// 撮影したイメージファイルを定型のファイル名に変更
		// ワークディレクトリの画像ファイル
		StringBuilder imageSdPath_Filename = new StringBuilder();
		// Base name, e.g. project P1, SEQ 3, group 1, branch 0 gives P1_3_1_0. The .jpg, .jpg.org,
		// .jpg.crp, .md5 and .bbx files all share it.
		imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_"); // 工事番号
		imageSdPath_Filename.append(retData.getSEQ_NO()).append("_"); // 画像SEQNO
		imageSdPath_Filename.append(retData.getGROUP_NO()).append("_"); // グループ番号
		imageSdPath_Filename.append(retData.getGSEQ_NO()); // 枝番

		File workPicfile = new File(new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath())).append("work.jpg").toString());

		// This stays false until GPS and name handling has succeeded, so it remains false when a
		// required GPS fix is missing.
		mGpsInfoGotten = false;
		if (mGpsLocations.getLocationInfo(pPicureTime) == false) {
			// GPS情報の取得に失敗した
			if ("1".equals(retData.getGPS_KBN())) {
				// GPS必須なので例外スロー
				// GPSの取得に失敗したログを出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName())
						, "processCameraPicture_CALS"
						, "GPS必須:GPS情報の取得に失敗しました"
						, null
						, "1"
						, mDataInfo
						, mDataSystem);

				// Thrown before any output file is created, so a failed required fix leaves no
				// partial files.
				throw new Exception("GPS情報の取得が失敗しました!");
			} else {
				// GPS必須ではないので、GPS情報を空にして現在日時を設定
				final String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S")
						.format(new Date(System.currentTimeMillis()));

				retData.setGPS_LATITUDE("");
				retData.setGPS_LONGITUDE("");
				retData.setLOADDATE(loadDate);
				retData.setGPS_SATELLITECNT(0);
			}
		} else {
			// 測位成功
			retData.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
			retData.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
			retData.setLOADDATE(mGpsLocations.getLOADDATE());
			retData.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
		}

		// Group 1 is the parent image. Its names are normalised here because the subject may be
		// empty.
		if (retData.getGROUP_NO() == 1) {
			// 親クラスの場合は被写体が空かもしれないので、ここで変換
			retData.setGROUP_NM(DataEdit.formatImageName2(retData.getGROUP_NM(), retData.getGROUP_NO()));
			retData.setPICTURE_NM(DataEdit.formatImageName2(retData.getPICTURE_NM(), retData.getGROUP_NO()));
			retData.setIMAGE_NM(DataEdit.formatImageName2(retData.getIMAGE_NM(), retData.getGROUP_NO()));
		}

		if ((!mDataSystem.getCalsModeFlg()) && (mDataSystem.getPreEditModeFlg())) {
			// GPS付与モードの変更は編集モードでのみ行う
			if (mDataSystem.getPictureAddGPSFlg()) {
				// GPS付与する場合
				retData.setGPS_ADD_FLG("1"); // GPS付与ON
			} else {
				// GPS付与しない場合
				retData.setGPS_ADD_FLG("0"); // GPS付与OFF
			}
		}
		mGpsInfoGotten = true;

		// 原本ファイル保存する為、暗号化し、指定フォルダにコピー
		final String destOrigFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg.org")
				.toString();
		// The original is encrypted from the untouched work file before the display file is built
		// from that same source.
		backupOrigFile(workPicfile.getPath(), destOrigFilePath);

		// 表示用画像ファイル作成
		final String destDispFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg").toString();
		int rotateDegrees = 0;

		// Devices that record no orientation get a fixed 90 degree turn, which is also stored as
		// the image angle.
		if (mDataSystem.getPictureDefaultOrientationFlg()) {
			// 撮影時の縦横情報がない端末の場合は、原本も含めて回転させる
			// 表示は、縦横情報がある端末のように横表示させる為に必要なこと
			rotateDegrees = 90;
		}

		retData.setAngle(rotateDegrees);

		final String destBBXmlFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".bbx").toString();
		boolean bAddGPSFlg = false; // GPSを付与するかどうかのフラグ

		if (!mDataSystem.getCalsModeFlg()) {
			// 非CALSの場合
			if ((mDataSystem.getPreEditModeFlg()) && (retData.getGPS_ADD_FLG().equals("1"))) {
				// GPS付与モードがON
				bAddGPSFlg = true;
			}
		}

		if (retData.getBLACKBOARD_DISP_FLG().equals("1")) {
			// ブラックボード表示ON
			File bbfile = new File(destBBXmlFilePath);
			// Only the file name is stored; the XML sits beside the image files.
			retData.setBLACKBOARD_XMLFILE(bbfile.getName());
		}
		PictureActivity.makeDisplayFile2_CALS(workPicfile.getPath()
				, destDispFilePath
				, retData.getGpsInfoString()
				, rotateDegrees
				, bAddGPSFlg
				, mDataSystem
				, mDataInfo
				, retData
				, destBBXmlFilePath
				, getBaseContext()
				, true);

		// 表示用画像ファイルにGPS情報を埋め込んでしまったので、台紙にGPS情報を付与するかどうかのフラグを元に戻す
		if (bAddGPSFlg) {
			retData.setGPS_ADD_FLG("1");
		} else {
			retData.setGPS_ADD_FLG("0");
		}

		// 表示用画像ファイル名を設定
		File dispFile = new File(destDispFilePath);
		retData.setDATA_FILE(dispFile.getName());
		retData.setSTATUS(1); // 新規データ

		// 改竄防止の埋め込み
		Date d = new Date(pPicureTime);
		// The colon-separated date follows the EXIF date-time layout. It is taken from the capture
		// time, not from the current time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);
		if (mDataSystem.getCalsModeFlg()) {
			// 改竄防止情報埋め込みログを出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName())
					, "processCameraPicture_CALS"
					, "改竄防止情報 埋め込み処理 開始"
					, null
					, "0"
					, mDataInfo
					, mDataSystem);
			int ret = PictureActivity.preventFalsification(
					destDispFilePath,
					mDataSystem.getModel(),
					new StringBuilder(getString(R.string.app_nameEXIF)).append(" Ver.")
							.append(mDataSystem.getAssemblyVersion()).toString(),
					retData.getIMAGE_NM(),
					originalDate);
			// A nonzero return means embedding failed. The display file already written stays on
			// disk, and the exception aborts the remaining steps.
			if (ret != 0) {
				// 改竄防止情報埋め込み失敗ログを出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
						"processCameraPicture_CALS",
						"改竄防止情報の埋め込みに失敗しました 戻り値:" + String.valueOf(ret),
						null,
						"1",
						mDataInfo, mDataSystem);

				throw new Exception();
			}
			// 改竄防止情報埋め込みログを出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
					"processCameraPicture_CALS",
					"改竄防止情報 埋め込み処理 成功",
					null,
					"0",
					mDataInfo,
					mDataSystem);
		}
		// MD5ファイルの作成
		final String destMd5FilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".md5").toString();
		// The hash is taken from the display file after the tamper-prevention data has been
		// embedded. Any later change to that file will no longer match it.
		final String hashValue = makeMd5File(destMd5FilePath, destDispFilePath);
		retData.setHASHCODE(hashValue);

		// 送信用画像ファイルの作成
		final String destSendFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(".jpg.crp")
				.toString();
		makeSendFile(destDispFilePath, destSendFilePath);
		// The delivery data is released only on success. An exception leaves it in place for the
		// next attempt.
		releaseDeliveryData("CALS_DATA_IMAGE");
		return retData;
	}

	/**
	 * カメラで撮影した表示ファイルの原本を保存する為に、暗号化して指定のディレクトリに保存する
	 *
	 * @param pSrcFilePath
	 *            コピー元
	 * @param pDestOrigFilePath
	 *            コピー先
	 */
	protected static void backupOrigFile(String pSrcFilePath, String pDestOrigFilePath) throws Exception {
		File tmpFile = new File(pDestOrigFilePath);
		// An existing file is removed first, so the encrypted output replaces it instead of being
		// mixed with old content.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		mCrypt.EncryptFile(pSrcFilePath, pDestOrigFilePath);
	}

	/**
	 * 表示ファイルを作成する為に表示ファイルにGPS情報の表示、角度の変更を行う
	 * 
	 * @param pSrcFilePath
	 *            コピー元
	 * @param pDestDispFilePath
	 *            コピー先
	 * @param pGpsInfoString
	 *            GPS情報
	 * @param pDegreeRotate
	 *            角度をつける角度
	 * @param pAddGPSFlg
	 *            GPS情報を描画するかどうか
	 */
	protected static void makeDisplayFile(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString,
			int pDegreeRotate, boolean pAddGPSFlg) throws Exception {
		OutputStream os = null;
		Bitmap canvasBitmap = null;

		Bitmap orgBitmap = null; // ファイルから読み込んだビットマップ

		try {
			boolean widthToHeight = false;
			// Only quarter turns swap the sides: 90, 270 and -90 give 90 here, while 0 and 180
			// give 0 and keep the original width and height.
			if (Math.abs(pDegreeRotate % 180) == 90) {
				widthToHeight = true;
			}

			// GPS情報を埋め込むかどうかの判断
			int gpsInfoHeight = 20; // GPS情報の表示領域(20ピクセル)

			// Either an empty GPS string or a cleared flag removes the band, so the canvas height
			// stays equal to the picture height.
			if (pGpsInfoString.length() == 0) {
				gpsInfoHeight = 0;
			}
			if (pAddGPSFlg == false) {
				gpsInfoHeight = 0;
			}

			// The image is only decoded and redrawn when it must be rotated or get a GPS band;
			// otherwise the file is copied byte for byte.
			if ((pDegreeRotate != 0) || (gpsInfoHeight != 0)) {
				int picWidth;
				int picHeight;
				// キャンバスの便宜的なサイズ取得
				BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
				scaleOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, scaleOptions);

				if (widthToHeight) {
					picWidth = scaleOptions.outHeight;
				} else {
					picWidth = scaleOptions.outWidth;
				}
				if (widthToHeight) {
					picHeight = scaleOptions.outWidth;
				} else {
					picHeight = scaleOptions.outHeight;
				}

				// キャンバス生成
				// 幅:上で取得したピクセル、高さ(カメラ付加情報のピクセル+表示画像のピクセル)
				canvasBitmap = Bitmap.createBitmap(
						picWidth
						, (picHeight + gpsInfoHeight)
						, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(canvasBitmap);
				if (gpsInfoHeight > 0) {
					// カメラ付加情報埋め込み描画のためにキャンバスが作成されているので、描画
					// 背景色
					Paint textbackPaint = new Paint();
					textbackPaint.setColor(Color.WHITE);
					// The white band is 20 pixels high to match gpsInfoHeight, and the text
					// baseline at y=18 keeps the text inside it.
					canvas.drawRect(
							0
							, 0
							, picWidth
							, 20
							, textbackPaint);

					// GPS
					Paint textPaint = new Paint();
					textPaint.setColor(Color.RED);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(24);
					// Shrinks the font one step at a time from 24 until the GPS text fits the
					// canvas width.
					while (textPaint.measureText(pGpsInfoString) > picWidth) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
					}

					canvas.drawText(
							pGpsInfoString
							, 0
							, 18
							, textPaint);
				}

				// 画像全体をビットマップに読み込む
				// Out of memory回避のために画像を縮小して読みこみことを試みる
				BitmapFactory.Options inOpt = new BitmapFactory.Options();
				inOpt.inSampleSize = 1;
				boolean bLoaded = false;
				// Retries the decode with a coarser sample size after each OutOfMemoryError: 1,
				// then 2, then 3, and so on, until a decode fits in memory.
				while (bLoaded == false) {
					try {
						if (pDegreeRotate == 0) {
							// 角度をつけないので、そのまま読み込み
							orgBitmap = BitmapFactory.decodeFile(pSrcFilePath, inOpt);
						} else {
							// 角度をつけるため、元の大きさで読み込んでから回転させる
							Matrix matrix = new Matrix();
							matrix.setRotate(pDegreeRotate);
							orgBitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(pSrcFilePath, inOpt)
									, 0
									, 0
									, scaleOptions.outWidth
									, scaleOptions.outHeight
									, matrix
									, true);
						}
						bLoaded = true;
					} catch (OutOfMemoryError oome) {
						inOpt.inSampleSize += 1;
					}
				}

				// 取得したビットマップをキャンバスに描画（GPS情報を描画した後なのでかぶらないようにそのままy軸にカメラ
				// 付加情報埋め込み用のピクセル分下げて描画
				canvas.drawBitmap(
						orgBitmap
						, 0
						, gpsInfoHeight
						, new Paint());

				// ビットマップを圧縮して、保存
				os = new FileOutputStream(pDestDispFilePath);
				// JPEG at quality 80; the output is always JPEG whatever the source format.
				canvasBitmap.compress(
						Bitmap.CompressFormat.JPEG
						, 80
						, os);
				os.flush();
				os.close();
			} else {
				// 変更なしの場合はそのままコピー
				try {
					FileAccess.copyFile(
							new File(pSrcFilePath)
							, new File(pDestDispFilePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Bitmaps are recycled in finally so their native memory is freed even when decoding
			// or writing fails.
			if (orgBitmap != null) {
				orgBitmap.recycle();
			}
			if (canvasBitmap != null) {
				canvasBitmap.recycle();
			}
		}
	}

	/**
	 * MD5ファイルの作成する 写真ファイル作成後に呼び出し MD5を取得後、暗号化し、MD5ファイルを作成し、作成したMD5ファイル名を返す。
	 *
	 * @param pDestMd5FilePath
	 *            鍵ファイルの作成するファイルパス
	 * @param pSrcFilepath
	 *            MD5で鍵を取得する写真ファイルのファイルパス
	 * @return 作成したMD5ファイル名
	 */
	protected static String makeMd5File(String pDestMd5FilePath, String pSrcFilepath) throws Exception {
		String hashValue;
		hashValue = ComputeHash.ComputeFileHashMD5(pSrcFilepath);

		// ↑で取得したハッシュを暗号化
		hashValue = mCrypt.EncryptString(hashValue);

		FileOutputStream outFile = new FileOutputStream(pDestMd5FilePath);
		OutputStreamWriter outWriter = new OutputStreamWriter(outFile, "UTF-8");
		outWriter.write(hashValue);
		outWriter.flush();
		outWriter.close();

		File file = new File(pDestMd5FilePath);

		// Returns only the file name, for example P1_3_1_0.md5, not the hash and not the full
		// path.
		return file.getName();
	}

	/**
	 * 送信用の画像ファイルを作成する
	 * 
	 * @param pSrcFilepath
	 *            コピー元
	 * @param pDestSendFilePath
	 *            コピー先
	 */
	protected static void makeSendFile(String pSrcFilepath, String pDestSendFilePath) throws Exception {
		File tmpFile = new File(pDestSendFilePath);
		// Same replace-before-encrypt rule as the original backup.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		mCrypt.EncryptFile(pSrcFilepath, pDestSendFilePath);
	}

	/** ブラックボードの編集を行うクラス */
	public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		private boolean bInitFlg;

		private boolean mBBColor = false;

		// / . Variable for the Ok/Cancel Button
		private Button mBtnOk, mBtnCancel;

		// / . Array Lists for the selectable items and their values
		ArrayList<String> mListBBColor;
		ArrayList<String> mListBBColorValue;
		ArrayList<String> mListSize;
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListTextSize;
		ArrayList<String> mListTextSizeValue;

		DataBlackBoardXml mRetXmlData;

		// / . Spinner Objects
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerTextSize;

		private Spinner mSpinnerPosition;
		private Spinner mSpinnerType;
	}
}
