/*
 * Turns a captured photo held in a fixed work JPEG into the set of files kept for each image: an
 * encrypted copy of the raw shot, a display JPEG with a GPS text band on top, an encrypted MD5
 * checksum file, and an encrypted copy of the display JPEG for sending. processCameraPicture runs
 * these steps in that order. It builds every output path from one common base plus an extension
 * constant, and returns an updated clone of the selected DataImage. The checksum and send files
 * are both derived from the display file, so the display file must be written first.
 * copyImageSetFile separately copies an image-set file into the data folder when it is absent.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

//#region 写真関係プロシージャ
/*
 *******************************************************************************
 写真関係に使用するプロシージャを集めた感じのクラス
 *******************************************************************************
 */
public class PictureUtil
{
	/**
	 * <PRE>
	 * 拡張子　暗号化写真ファイル
	 * </PRE>
	 */
	public static final String FILE_EXTENSION_SEND = ".jpg.crp";
	/**
	 * <PRE>
	 * 拡張子　暗号化前写真ファイル
	 * </PRE>
	 */
	public static final String FILE_EXTENSION_ORIG = ".jpg.org";
	/**
	 * <PRE>
	 * 拡張子　表示用写真ファイル
	 * </PRE>
	 */
	public static final String FILE_EXTENSION_DISP = ".jpg";
	/**
	 * <PRE>
	 * 拡張子　MD5ファイル
	 * </PRE>
	 */
	public static final String FILE_EXTENSION_MD5 = ".md5";
	/**
	 * <PRE>
	 * 表示用写真ファイル格納時に使用するGPS情報の文字列の高さ
	 * </PRE>
	 */
	private static final int GPS_INFO_HEIGHT = 20;
	/**
	 * <PRE>
	 * 写真回転時に使用するワークファイルの先頭文字列
	 * </PRE>
	 */
	public static final String ROTATE_WORK_FILE_PREFIX = "work_";
	/**
	 * <PRE>
	 * 写真処理に使用するワークファイル名
	 * </PRE>
	 */
	public static final String WORK_JPEG_FILENAME = "work.jpg";


	/**
	 * <PRE>
	 * JPG画像の各処理を行う
	 * 
	 * 1.SDカード上に暗号化ファイルの保存
	 * 2.SDカード上に表示用ファイルの作成
	 * 3.SDカード上にMD5ファイルの作成
	 * 4.SDカード上に送信用ファイルの作成
	 * </PRE>
	 * @see
	 * @param pDataSystem
	 * @param pDataInfo
	 * @param pDataImageList
	 * @param pSelectedIndex
	 * @param pCrypt
	 * @param pGPS_KBN
	 * @param pGPS_LATITUDE
	 * @param pGPS_LONGITUDE
	 * @param pLOADDATE
	 * @param pGPS_SATELLITECNT
	 * @return
	 * @exception 
	 */
	public static DataImage processCameraPicture(
		DataSystem pDataSystem, 
		DataInfo pDataInfo, 
		List<DataImage> pDataImageList, 
		int pSelectedIndex,
		ComCrypt pCrypt,
		boolean pGPS_KBN,
		String pGPS_LATITUDE,
		String pGPS_LONGITUDE,
		String pLOADDATE,
		int pGPS_SATELLITECNT
		) throws Exception
	{
		// Every setter below acts on this clone, which is what the method returns.
		DataImage dataImageClone;

		//SDカード上に写真を暗号化して保存する
		/*****************************/
		dataImageClone = (DataImage) pDataImageList.get(pSelectedIndex).clone();

		//処理に使用するファイル名の共通部分を作成 (※拡張子なし)
		StringBuilder imageSdPath_Filename = new StringBuilder();
		// Base path without extension, e.g. project "123" and sequence 5 give ".../123_5", which
		// later gets ".jpg.org", ".jpg", ".md5" or ".jpg.crp" appended.
		imageSdPath_Filename.append(pDataInfo.getDATA_PATH());
		imageSdPath_Filename.append(pDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_Filename.append(pDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename.append(dataImageClone.getSEQ_NO());

		//ワークファイルのポインタ
		File workPicfile;

		//本体のSDカードにあるジャーナル更新用の写真
		StringBuilder workFilePath = new StringBuilder(pDataSystem.getPictureWorkPath());
		workFilePath.append(WORK_JPEG_FILENAME);

		// Every step reads the photo from this one fixed work file, so the capture must already be
		// written there before the call.
		workPicfile = new File(workFilePath.toString());

		//GPSをOFFにしていた場合の処理
		if(!pGPS_KBN)
		{
			// With GPS off, a record flagged GPS "1" makes the whole call fail with an exception;
			// any other record has its location fields blanked and its satellite count set to 0.
			if("1".equals(dataImageClone.getGPS_KBN())){
				throw new Exception("GPS\u60c5\u5831\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f!");
			}else{
				dataImageClone.setGPS_LATITUDE("");
				dataImageClone.setGPS_LONGITUDE("");
				dataImageClone.setLOADDATE("");
				dataImageClone.setGPS_SATELLITECNT(0);
			}
		}
		else
		{
			// With GPS on, the caller's values are copied as given, with no checks.
			dataImageClone.setGPS_LATITUDE(pGPS_LATITUDE);
			dataImageClone.setGPS_LONGITUDE(pGPS_LONGITUDE);
			dataImageClone.setLOADDATE(pLOADDATE);
			dataImageClone.setGPS_SATELLITECNT(pGPS_SATELLITECNT);
		}

		//暗号化前ファイル(.jpg.org)を暗号化して出力する
		/*****************************/
		String destOrigFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(FILE_EXTENSION_ORIG).toString();
		// The raw work file is encrypted before the display copy is made, so the stored original
		// has no GPS band.
		backupOrigFile(
				workPicfile.getPath(), 
				destOrigFilePath, 
				pCrypt);

		//表示用写真ファイルを作成する
		/*****************************/
		String destDispFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(FILE_EXTENSION_DISP).toString();
		// Zero keeps the photo's own orientation; makeDisplayFile also handles other angles.
		int rotateDegrees = 0;
		makeDisplayFile(
				workPicfile.getPath(), 
				destDispFilePath, 
				dataImageClone.getGpsInfoString(), 
				rotateDegrees);

		//アップデート用項目を作成
		dataImageClone.setSTATUS(1);
		// Only the file name is stored, e.g. "123_5.jpg", not the full path.
		dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());

		//MD5チェックサムファイルを作成する
		/*****************************/
		String destMd5FilePath = new StringBuilder(imageSdPath_Filename.toString()).append(FILE_EXTENSION_MD5).toString();
		// The hash covers the display file. The return value is the checksum file's name (e.g.
		// "123_5.md5"), so HASHCODE ends up holding that name rather than the hash itself.
		String hashValue = makeMd5File(
				destMd5FilePath,
				destDispFilePath,
				pCrypt);

		//アップデート用項目を作成
		dataImageClone.setHASHCODE(hashValue);

		//送信用ファイルを作成する
		/*****************************/
		String destSendFilePath = new StringBuilder(imageSdPath_Filename.toString()).append(FILE_EXTENSION_SEND).toString();
		// The send file encrypts the display file, so it must come after makeDisplayFile.
		makeSendFile(
				destDispFilePath, 
				destSendFilePath,
				pCrypt);

		return dataImageClone;
	}

	/**
	 * <PRE>
	 * 暗号化前写真ファイルを暗号化して出力する
	 * </PRE>
	 * @see
	 * @param pSrcFilePath
	 * @param pDestOrigFilePath
	 * @param pCrypt
	 * @exception 
	 */
	public static void backupOrigFile(
			String pSrcFilePath, 
			String pDestOrigFilePath,
			ComCrypt pCrypt) throws Exception
	{
		//ファイルが存在する場合はその場で暗号化できないので削除する
		File tmpFile = new File(pDestOrigFilePath);
		// The result of delete is not checked before encryption runs.
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		pCrypt.EncryptFile(pSrcFilePath, pDestOrigFilePath);
	}

	/**
	 * <PRE>
	 * 表示用写真ファイルを作成する
	 * </PRE>
	 * @see
	 * @param pSrcFilePath
	 * @param pDestDispFilePath
	 * @param pGpsInfoString
	 * @param pDegreeRotate
	 * @exception 
	 */
	public static void makeDisplayFile(
			String pSrcFilePath, 
			String pDestDispFilePath, 
			String pGpsInfoString,
			int pDegreeRotate) throws Exception
	{

		// Declared outside the try so that the finally block can recycle both bitmaps whether or
		// not the write succeeds.
		Bitmap textbackBitmap 		= null;
		Bitmap bitmapForOutput	= null;
		try
		{
			//90度または270度回転?
			boolean widthToHeight = Math.abs(pDegreeRotate % 180) == (180 / 2);

			//GPS情報の文字列が空か否かで高さを決める
			int gpsInfoHeight = (pGpsInfoString.length() == 0 ? 0 : GPS_INFO_HEIGHT);

			//写真情報の取得
			BitmapFactory.Options pictureInfo = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without loading pixels. Any angle
			// whose remainder by 180 is ±90 swaps them: a 4000x3000 shot at 90 or -90 gives a
			// canvas 3000 wide and 4000+20 high.
			pictureInfo.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pSrcFilePath, pictureInfo);

			//写真の幅
			int picWidth  = widthToHeight ? pictureInfo.outHeight : pictureInfo.outWidth;

			//写真の高さ＋GPS情報の高さ
			int picHeight = (widthToHeight ? pictureInfo.outWidth : pictureInfo.outHeight) + gpsInfoHeight;

			//マップ展開用の領域を作成
			textbackBitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
			// Layout: the GPS band fills rows 0 to gpsInfoHeight, and the photo is drawn below it,
			// filling the rest of the canvas.
			Canvas canvas = new Canvas(textbackBitmap);
			//GPS情報の背景を白で塗りつぶす
			if(gpsInfoHeight > 0)
			{
				Paint textbackPaint = new Paint();
				textbackPaint.setColor(Color.WHITE);
				// The band is exactly GPS_INFO_HEIGHT (20 px) tall and spans the full width.
				canvas.drawRect(0, 0, picWidth, GPS_INFO_HEIGHT, textbackPaint);
				//GPS情報を写真へ書き込む

				//GPS情報の内容
				Paint textPaint = new Paint();
				textPaint.setColor(Color.RED);
				textPaint.setAntiAlias(true);
				// The text starts at 24 px, which is taller than the 20 px band; the loop below
				// shrinks it only to fit the width.
				textPaint.setTextSize(24);//テキストサイズを指定。単位はピクセル

				//文字列が幅に収まるまでサイズを小さくする
				while(textPaint.measureText(pGpsInfoString) > picWidth)
				{
					// Shrinks by 1 px per pass, e.g. 24 to 19 if the text first measures wider
					// than the canvas at 24 through 20.
					textPaint.setTextSize(textPaint.getTextSize() - 1);
				}

				// The baseline sits at y=18, inside the band.
				canvas.drawText(pGpsInfoString, 0, GPS_INFO_HEIGHT - 2, textPaint);//余白解消のため、"2"を引く
			}

			////////////////////////////////////////////
			//写真ファイルを展開して合成する

			// メモリ不足の場合は縮小率を上げて再度展開する
			BitmapFactory.Options thumbnailThum = new BitmapFactory.Options();
			thumbnailThum.inJustDecodeBounds = false;
			// Decoding starts at full resolution. Each OutOfMemoryError raises the sample size by
			// one (1, 2, 3…), and the smaller bitmap is stretched back to the canvas rectangle, so
			// the output size never changes.
			thumbnailThum.inSampleSize = 1;

			boolean decodeSucceeded = false;

			// The loop ends only after decode and rotation both complete without running out of
			// memory; any other error leaves the method.
			while (!decodeSucceeded)
			{
				try
				{
					if (pDegreeRotate == 0){
						// 回転が無い場合
						bitmapForOutput = BitmapFactory.decodeFile(pSrcFilePath, thumbnailThum);
					}else{
						// 回転が有る場合
						Matrix rotateMatrix = new Matrix();
						// Rotating through a matrix with filtering yields a bitmap whose width and
						// height are swapped for 90/270, matching the canvas set up above.
						rotateMatrix.setRotate(pDegreeRotate);
						Bitmap decodedBitmap = BitmapFactory.decodeFile(pSrcFilePath, thumbnailThum);
						bitmapForOutput = Bitmap.createBitmap(decodedBitmap, 
							0, 
							0,
							decodedBitmap.getWidth(),
							decodedBitmap.getHeight(),
							rotateMatrix,
							true);
					}
					decodeSucceeded = true;

				}
				catch (OutOfMemoryError e)
				{
					thumbnailThum.inSampleSize++;
				}
			}

			// GPS情報の下に写真を描画する
			canvas.drawBitmap(bitmapForOutput, null, new Rect(0, gpsInfoHeight, picWidth, picHeight), new Paint());

			////////////////////////////////////////////

			// 書き込みファイル作成
			OutputStream os = new FileOutputStream(pDestDispFilePath);
			try
			{
				// The composed canvas is written, not the decoded photo, as JPEG at quality 80; an
				// existing file at the destination is overwritten.
				textbackBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
			}
			finally
			{
				os.close();
			}

		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			//リソースのクローズ処理
			if(bitmapForOutput != null){
				// recycle releases pixel memory immediately rather than waiting for garbage
				// collection.
				bitmapForOutput.recycle();
				bitmapForOutput = null;
			}
			if(textbackBitmap != null){
				textbackBitmap.recycle();
				textbackBitmap = null;
			}

		}
	}

	/**
	 * <PRE>
	 * MD5ファイルを作成する
	 * </PRE>
	 * @see
	 * @param pDestMd5FilePath
	 * @param pSrcFilepath
	 * @param pCrypt
	 * @return 作成したファイルの名称
	 * @exception 
	 */
	public static String makeMd5File(
			String pDestMd5FilePath, 
			String pSrcFilepath,
			ComCrypt pCrypt) throws Exception
	{
		// MD5 of the source file, which is then encrypted with pCrypt's current key before being
		// written as UTF-8 text.
		String hashValue = ComputeHash.ComputeFileHashMD5(pSrcFilepath);

		hashValue = pCrypt.EncryptString(hashValue);

		FileOutputStream outFile = new FileOutputStream(pDestMd5FilePath);
		OutputStreamWriter outWriter = null;
		try
		{
			outWriter = new OutputStreamWriter(outFile, "UTF-8");
			outWriter.write(hashValue);
			outWriter.flush();
		}
		finally
		{
			// Closing the writer also closes outFile; the stream is closed directly only when the
			// writer was never created.
			if(outWriter != null){
				outWriter.close();
			}else{
				outFile.close();
			}
		}

		// Returns just the name, e.g. "123_5.md5"; the hash itself is not returned.
		return new File(pDestMd5FilePath).getName();
	}

	/**
	 * <PRE>
	 * 送信用写真ファイルを作成する
	 * </PRE>
	 * @see
	 * @param pSrcFilepath
	 * @param pDestSendFilePath
	 * @param pCrypt
	 * @exception 
	 */
	public static void makeSendFile(
			String pSrcFilepath, 
			String pDestSendFilePath,
			ComCrypt pCrypt) throws Exception
	{
		//ファイルが存在する場合はその場で暗号化できないので削除する
		File tmpFile = new File(pDestSendFilePath);
		// Same delete-then-encrypt sequence as backupOrigFile.
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		pCrypt.EncryptFile(pSrcFilepath, pDestSendFilePath);
	}

	/**
	 * 
	 * <PRE>
	 *  写真を一括取得するため、写真集ファイルをコピーする
	 * </PRE>
	 * @param pDataSystem
	 * @param pDataInfo
	 */
	public static void copyImageSetFile(DataSystem pDataSystem, DataInfo pDataInfo)
	{
		//データフォルダ配下に写真集ファイルがあるか調べる
		StringBuilder fileJImageSetPath = new StringBuilder(pDataInfo.getDATA_PATH());
		fileJImageSetPath.append(pDataSystem.getJIMAGESETFILE());
		File fileJImageSet = new File(fileJImageSetPath.toString());
		// An existing image-set file in the data folder is never replaced.
		if(!fileJImageSet.exists()){
			// Source name is prefix + user ID + image-set number + suffix under IMAGESETPATH.
			StringBuilder sbSettingFilePath = new StringBuilder(pDataSystem.getIMAGESETPATH());

			sbSettingFilePath.append(pDataSystem.getIMAGESETFILE_TOP());
			sbSettingFilePath.append(pDataInfo.getIMAGESET_USERID()); //ユーザーＩＤ
			sbSettingFilePath.append(pDataInfo.getIMAGESET_ID()); //写真集Ｎｏ
			sbSettingFilePath.append(pDataSystem.getIMAGESETFILE_LAST());

			try
			{
				FileAccess.copyFile(new File(sbSettingFilePath.toString()), fileJImageSet);
			}
			catch (Exception e)
			{
				// Copy failures are only printed, and the caller gets no signal.
				e.printStackTrace();
			}
		}
	}
}
//#endregion 写真関係プロシージャ
