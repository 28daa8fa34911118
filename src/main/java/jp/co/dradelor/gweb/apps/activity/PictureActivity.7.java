package jp.co.dradelor.gweb.apps.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;

public class PictureActivity extends GWebBaseActivity {
	/**
	 * 暗号化処理
	 */
	protected static ComCrypt mCrypt;

	/**
	 * 原本ファイルの作成
	 * @param pSrcFilePath			   編集元画像ファイルの絶対パス
	 * @param pDestOrigFilePath		   保存先(暗号化)原本ファイルの絶対パス
	 * @throws Exception
	 */
	protected static void backupOrigFile(String pSrcFilePath,String pDestOrigFilePath) throws Exception {
		//指定したファイルが存在した場合削除
		File tmpFile = new File(pDestOrigFilePath);
		if(tmpFile.exists()){
			tmpFile.delete();
		}

		// mCrypt must be set before this is called.
		mCrypt.EncryptFile(pSrcFilePath,pDestOrigFilePath);
	}

	/**
	 * 表示用画像の作成
	 * @param pSrcFilePath			   編集元画像ファイルの絶対パス
	 * @param pDestDispFilePath		   保存先表示用画像ファイルの絶対パス
	 * @param pGpsInfoString		   GPS情報
	 * @param pDegreeRotate			   画像回転角度
	 * @param pAddGPSFlg			   GPS情報印字フラグ
	 * @throws Exception
	 */
	protected static void makeDisplayFile(String pSrcFilePath,String pDestDispFilePath,String pGpsInfoString,int pDegreeRotate,boolean pAddGPSFlg) throws Exception {
		//縦横入替要否判断
		boolean tmpWidthHeightRotateFlg = (Math.abs(pDegreeRotate % 180) == 90);
		
		//GPS情報印字フラグ、文字列の有無から貼り込み要否を判断
		int tmpGpsHeight = 20;
		// The band is added only when the string is non-empty and the flag is set; pGpsInfoString
		// must not be null.
		if(pGpsInfoString.length() == 0){
			tmpGpsHeight = 0;
		}
		if(!pAddGPSFlg){
			tmpGpsHeight = 0;
		}

		//編集必要な場合
		if(pDegreeRotate != 0 || tmpGpsHeight != 0) {
			//編集元の画像ファイルの幅及び高さを取得する
			BitmapFactory.Options tmpBitmapOpts = new BitmapFactory.Options();
			// Reads only the source's width and height, without loading pixels, so the output
			// canvas can be sized before the full decode.
			tmpBitmapOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pSrcFilePath, tmpBitmapOpts);

			//画像サイズを取得
			int tmpOrigWidth = 0;
			// For 90 or 270 degrees the axes swap: a 4000x3000 source rotated 90 gives a
			// 3000-wide, 4000-high image, and with the GPS band a 3000x4020 canvas.
			if(tmpWidthHeightRotateFlg){
				tmpOrigWidth = tmpBitmapOpts.outHeight;
			}else{
				tmpOrigWidth = tmpBitmapOpts.outWidth;
			}
			int tmpOrigHeight = 0;
			if(tmpWidthHeightRotateFlg){
				tmpOrigHeight = tmpBitmapOpts.outWidth;
			}else{
				tmpOrigHeight = tmpBitmapOpts.outHeight;
			}
			
			Bitmap tmpDispBitmap = null;//表示用画像
			Bitmap tmpRotateBitmap = null;//回転済み画像
			try{
				//GPS値の枠作成サイズ
				tmpDispBitmap = Bitmap.createBitmap(tmpOrigWidth,((tmpOrigHeight + tmpGpsHeight)), Bitmap.Config.ARGB_8888);

				//キャンバスオブジェクトの作成
				Canvas clDisplayFile = new Canvas(tmpDispBitmap);
				//GPS枠描画
				if(tmpGpsHeight > 0){
					//枠を描画(白)
					Paint clBackPaint = new Paint();
					clBackPaint.setColor(Color.WHITE);
					clDisplayFile.drawRect(0,0,tmpOrigWidth,20,clBackPaint);
					//GPS情報を描画(赤)
					Paint clMessagePaint = new Paint();
					clMessagePaint.setColor(Color.RED);
					clMessagePaint.setAntiAlias(true);
					clMessagePaint.setTextSize(24);
					// Shrinks the text one unit at a time from 24 until the string fits the image
					// width.
					while((clMessagePaint.measureText(pGpsInfoString)>tmpOrigWidth)){
						clMessagePaint.setTextSize(clMessagePaint.getTextSize()-1);
					}
					clDisplayFile.drawText(pGpsInfoString, 0, 18, clMessagePaint);
				}
				
				//画像の読込及び回転(メモリ不足時は縮小率を上げて再試行)
				BitmapFactory.Options tmpDecodeOpts = new BitmapFactory.Options();
				tmpDecodeOpts.inSampleSize = 1;
				// On OutOfMemoryError the decode is retried with inSampleSize raised by one each
				// time (1, 2, 3...) until it succeeds.
				while(true){
					try{
						if(pDegreeRotate == 0){
							tmpRotateBitmap = BitmapFactory.decodeFile(pSrcFilePath, tmpDecodeOpts);
						}else{
							Matrix tmpMatrix  = new Matrix();
							tmpMatrix.setRotate(pDegreeRotate);
							tmpRotateBitmap =
							Bitmap.createBitmap(BitmapFactory.decodeFile(pSrcFilePath, tmpDecodeOpts),0, 0,tmpBitmapOpts.outWidth,tmpBitmapOpts.outHeight,tmpMatrix,true);
						}
						break;
					}catch(OutOfMemoryError e){
						tmpDecodeOpts.inSampleSize++;
					}
				}

				//描画用のPaintオブジェクトを作成
		        Paint clPaint = new Paint();

				//画像を枠に対して描画
				clDisplayFile.drawBitmap(tmpRotateBitmap,0,tmpGpsHeight,clPaint);

				//表示用画像を出力
				OutputStream clOutputStream = new FileOutputStream(pDestDispFilePath);
				tmpDispBitmap.compress(Bitmap.CompressFormat.JPEG,80,clOutputStream);
				clOutputStream.flush();

				//ファイルストリームのクローズ
				clOutputStream.close();
			}catch(Exception e){
				throw e;
			}finally{
				if(tmpRotateBitmap != null){
					tmpRotateBitmap.recycle();
				}
				if(tmpDispBitmap != null){
					tmpDispBitmap.recycle();
				}
			}
		}else{
			//編集不要の場合
			try{
				// Copy errors are printed and not rethrown.
				FileAccess.copyFile(new File(pSrcFilePath),new File(pDestDispFilePath));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
