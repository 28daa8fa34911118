package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;

/**
 * Activity for photo management. The static helper below builds the display copy of a photo. That
 * copy can carry a rotation, a GPS text line and a blackboard overlay.
 */
public class PictureActivity extends GWebBaseActivity {

	/**
	 * 
	 * <p>Description: 写真管理　表示用画像ファイル作成<BR></p> 
	 */
	protected static void makeDisplayFile2(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString,int pDegreeRotate,boolean pAddGPSFlg,DataSystem pDataSystem,DataInfo pDataInfo,DataImage pDataImage,String pBBXmlFile,Context baseContext,boolean pShootFlg) throws Exception{
		Bitmap bitmap  = null;
		Bitmap resultBitmap = null;

		String strBBWorkFile = "";
		
		// Any Exception raised inside this block is logged and rethrown. The finally block always
		// runs, so the bitmaps are recycled and the blackboard work file is deleted even when a
		// step fails.
		try{
			// 90°/270°回転の場合は縦横を入れ替える
			boolean bFourWayRotate = false;
			// Java's % keeps the sign of the left operand. So 90, 270, -90 and 450 all give an
			// absolute value of 90, and each of them swaps width and height.
			if (Math.abs(pDegreeRotate % 180) == 90) {
				bFourWayRotate = true;
			}

			// The GPS line is 20 units high on a 480-unit base. It is dropped (0) when the GPS
			// string is empty or when pAddGPSFlg is false.
			int iInfoLIneHeight = 20;
			if(pGpsInfoString.length() == 0){
				iInfoLIneHeight = 0;
			}
			if(pAddGPSFlg == false){
				iInfoLIneHeight = 0;
			}
			

			// 黒板追記画像作成フラグ
			String strAddBBFlg = pDataImage.getBLACKBOARD_DISP_FLG();
			String strBBColor = pDataImage.getBLACKBOARD_COLOR();
			String strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();

			// The image is re-encoded only for a rotation, a GPS line, or blackboard flag "1". In
			// every other case the source file is copied unchanged in the else branch below.
			if (pDegreeRotate != 0 || iInfoLIneHeight != 0 ||strAddBBFlg.equals("1")) {
				// 回転や座標表示ありの場合は再処理
				// 元ファイル読込み
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A bounds-only decode reads the dimensions without allocating pixels. That lets
				// the canvas be sized before the full decode.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, option);
				int iWidth;
				int iHeight;
				if (bFourWayRotate) {
					iWidth = option.outHeight;
					iHeight = option.outWidth;
				} else {
					iWidth = option.outWidth;
					iHeight = option.outHeight;
				}
				
				int picWidthOrg;
				int picHeightOrg;
				
				picWidthOrg  =iWidth;
				picHeightOrg =iHeight;
				
				// Sizes designed for a 480 px short side are scaled by the real short side. For
				// example, with a 4000x3000 image the ratio is 3000/480 = 6.25, so the 20-unit
				// line becomes 125 px and the 24-unit text becomes 150.
				float fChangeRatio = 0;
				if(iWidth >= iHeight){
					fChangeRatio = (float)iHeight / 480;
				}
				else{
					fChangeRatio = (float)iWidth / 480;
				}
				
				iInfoLIneHeight = (int)(iInfoLIneHeight * fChangeRatio); 

				// The canvas is the image height plus the GPS line, because the photo is drawn
				// below that line at the step further down.
				resultBitmap = Bitmap.createBitmap(iWidth, iHeight + iInfoLIneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				
				// 座標テキスト
				if (iInfoLIneHeight > 0) {
					// 白背景
					Paint textbackPaint = new Paint();
					textbackPaint.setColor(Color.WHITE);
					// This band is 20*ratio tall. It matches iInfoLIneHeight except for the int
					// truncation applied to that value.
					canvas.drawRect(0, 0, iWidth, 20*fChangeRatio, textbackPaint);

					// テキスト
					Paint textPaint = new Paint();
					textPaint.setColor(Color.RED);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(24*fChangeRatio);
					// The text size drops by one at a time until the GPS string fits within the
					// image width.
					while (true) {
						float fTextWidth = textPaint.measureText(pGpsInfoString);
						if (fTextWidth <= iWidth) {
							break;
						}
						textPaint.setTextSize(textPaint.getTextSize() - 1);
					}
					canvas.drawText(pGpsInfoString, 0, 18*fChangeRatio, textPaint);
				}
				
				
				// optionFull is also used to decode the blackboard image and the scaled work file.
				// Any sample size raised by the retry loop below applies to those decodes too.
				BitmapFactory.Options optionFull = new BitmapFactory.Options();
				int imageRate;
				imageRate = 1;
				optionFull.inSampleSize = imageRate;
			
				boolean sDecodeEndFlg = false;
				// 高解像度の画像は読込めるまで繰り返す
				while (sDecodeEndFlg == false){
					try{	
						if (pDegreeRotate == 0) {
							bitmap = BitmapFactory.decodeFile(pSrcFilePath, optionFull);
						} else {
							Matrix rotateMatrix = new Matrix();
							rotateMatrix.setRotate(pDegreeRotate);
							Bitmap bitmapSrc = BitmapFactory.decodeFile(pSrcFilePath,optionFull);
							bitmap = Bitmap.createBitmap(bitmapSrc,0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), rotateMatrix, true);
						}
					
						sDecodeEndFlg = true;
					}catch(OutOfMemoryError o){
						// メモリエラーの場合は倍率を上げて再処理
						optionFull.inSampleSize = optionFull.inSampleSize+1;
						LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "画像回転処理 失敗:OutOfMemoryError" + o.getMessage(), null, "1",pDataInfo,pDataSystem);
					}
				}
				
				// The photo is drawn below the GPS line, at y = iInfoLIneHeight.
				canvas.drawBitmap(bitmap, 0, iInfoLIneHeight, new Paint());
				if(strAddBBFlg.equals("1")){
					String strBBId = pDataImage.getBLACKBOARD_ID();
					
					String strBBMImgFilePath = "";
					String strBBMXmlFilePath = "";
					File file = null;
					
					// 写真管理.BLACKBOARD_IDに一致する黒板定義ファイルを使用する。
					for(int i = 0;i < pDataSystem.getListBlackBoardManage().size();i++){
						DataBlackBoardManage datBBM = (DataBlackBoardManage)pDataSystem.getListBlackBoardManage().get(i);
						if(datBBM.getBLACKBOARD_ID().equals(strBBId)){
							// When the white image is empty, the G image is used whatever the
							// colour. Otherwise colour "1" selects W, "2" selects B, and "0" or
							// any other value selects G.
							if(datBBM.getBLACKBOARD_IMG_W().equals("") ){
								// 黒板Ｗが空の場合は黒板Ｇを使用
								strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
							}else{
								// 前項以外は黒板色の指定に応じて処理
								if(strBBColor.equals("0")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G(); 
								}
								else if(strBBColor.equals("1")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
								}
								else if(strBBColor.equals("2")){
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
								}else{
									strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G(); 
								}
							}
							
							strBBMXmlFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

							break;
						}
					}
					
					boolean bNewFlg = false;
					boolean bDateNewFlg = false;
					String strBLACKBOARD_XMLFILE = pBBXmlFile;
				
					// pBBXml is this photo's own copy of the blackboard definition. It is seeded
					// from the master XML the first time, and bNewFlg then makes every field value
					// get filled from project and image data.
					file = new File(strBLACKBOARD_XMLFILE);
					if(!file.exists()){
						// xmlファイルが存在しない場合は新規とする。
						bNewFlg = true;
						try{
							//xmlファイルをコピー
							FileAccess.copyFile(strBBMXmlFilePath,strBLACKBOARD_XMLFILE);
						}catch (Exception e) {
							e.printStackTrace();
							LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "黒板定義ファイル コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
						}		
					}
					
					// If the read fails, the master is copied over the file and the file is read
					// again. If that second read still returns null, the version lookup below
					// throws, and the outer handler logs the exception and rethrows it.
					DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
					if(lBBXml == null){
						// 読取失敗する場合は新規とする。
						bNewFlg  = true;
						try{
							//xmlファイルをコピー
							FileAccess.copyFile(strBBMXmlFilePath,strBLACKBOARD_XMLFILE);
						}catch (Exception e) {
							e.printStackTrace();
							LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "黒板定義ファイル コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
						}
						lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
					}
					// 黒板定義のバージョン
					String BBVersion = ((DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0)).getVersion();
					
					//バージョンにより黒板出力処理を分岐
					int iBoardPosition = pDataImage.getBLACKBOARD_POSITION();
					// The board size is compared exactly. Only values up to 1.0, exactly 1.5 and
					// exactly 2 select the sizes below; other values keep the defaults.
					float fBoardSize = pDataImage.getBLACKBOARD_SIZE();
					if(BBVersion.equals("2")){
						//-------------------------
						//	帯表示(バージョン2)
						//-------------------------
						String strDataOutputValue = "";
						for(int i = 0;i < lBBXml.getBlackBoardOutputText().size();i++){
							DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
							String strDataValue = bbOutText.getDataValue();
							
							// For a new definition, every field is replaced by the value its
							// default token names, and a token that matches no branch yields an
							// empty string. The XML stores the escaped form, while the unescaped
							// value is drawn.
							if(bNewFlg){
								// 初期値の指定に応じてシステムの値を設定する
								String strDataValueDefault = bbOutText.getDataValueDefault();
								strDataValue = "";
								if(strDataValueDefault.equals("##PROJECT_NM")){
									strDataValue = pDataInfo.getPROJECT_NM();
								}
								else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
									strDataValue = pDataInfo.getPROJECT_ADDRESS();
								}
								else if(strDataValueDefault.equals("##USERNAME")){
									// ユーザー名(現場代理人)
									if(pDataInfo.getCONTRACTOR_USERNAME().equals("")){
										strDataValue = pDataSystem.getUserName_Default();
									}else{
										strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
									}
								}
								else if(strDataValueDefault.equals("##SYOZOKU_NM")){
									strDataValue = pDataSystem.getSyozokuNm_Default();
								}
								else if(strDataValueDefault.equals("##PICTURE_NM")){
									// 写真名称を書き出す
									if(pDataImage.getSYNCHRONIZE().equals("1")){
										// For a new definition, the ##01 and ##02 placeholders are
										// shown as underscores.
										strDataValue =pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									}else{
										if(pDataImage.getBLACKBOARD_COMMENT().equals("")){
											strDataValue =pDataImage.getPICTURE_NM();
										}else{
											strDataValue =pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
										}
									}
								}
								else if(strDataValueDefault.equals("##PICTURE_DATE")){
									// 撮影日付(ファイル取込日時)を書き出す
									strDataValue = pDataImage.getLOADDATE();
									// This keeps the first 10 characters of LOADDATE. A LOADDATE
									// shorter than 10 characters throws
									// StringIndexOutOfBoundsException.
									strDataValue = strDataValue.substring(0,10);
								}
								else if(strDataValueDefault.equals("##IMG_COMMENT")){
									//共通コメントを出力
									if(pDataImage.getINFO_COMMENT().equals("")){
										strDataValue = pDataImage.getCOMMENT();
									}else{
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
								else if(strDataValueDefault.equals("##PROJECT_NO")){
									//工事番号の表示
									if(pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
										strDataValue = pDataInfo.getPROJECT_NO();
									}else{
										strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
									}
								}else if(strDataValueDefault.equals("##DISP_NAME")){
									strDataValue = pDataInfo.getDISP_NAME();
								}else if(strDataValueDefault.equals("##USERNAME_ORG")){
									strDataValue = pDataSystem.getUserName_Default();
								}else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
									//請負会社名
									strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
								}else if(strDataValueDefault.equals("##BUILDER_NAME")){
									//施工会社名
									strDataValue = pDataInfo.getBUILDER_NAME();
									if(strDataValue.equals("")){
										strDataValue = pDataSystem.getUserName_Default();
									}
								}
								
								// xml用にエスケープして保持
								String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
								((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
								
							}else{
								// For an existing definition, the field titled 写真名称 is re-read
								// through readComment only while the relevant comment still holds
								// ##01 or ##02. INFO_COMMENT is checked when SYNCHRONIZE is "1";
								// otherwise BLACKBOARD_COMMENT is checked.
								if(bbOutText.getInputTitle().equals("写真名称")){
									if(pDataImage.getSYNCHRONIZE().equals("1")){
										// 一括の場合
										if(pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")){
											strDataValue = readComment(bbOutText);
										}
									}else{
										// 個別の場合
										if(pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")){
											strDataValue = readComment(bbOutText);
										}
									}
								}
								else{
									// 撮影時のみ写真日付を撮影日で更新する
									if(pShootFlg){
										// Only a shoot refreshes the date field. bDateNewFlg then
										// forces the definition to be written back even though it
										// is not new.
										String strDataValueDefault = bbOutText.getDataValueDefault();
										if(strDataValueDefault.equals("##PICTURE_DATE")){
											strDataValue = pDataImage.getLOADDATE();
											strDataValue = strDataValue.substring(0,10);
											bDateNewFlg = true;
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
											((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
										}
									}
								}
							}
							
							// 出力値を空白区切りで連結
							if(strDataOutputValue.equals("")){
								strDataOutputValue = strDataOutputValue + strDataValue;
							}else{
								strDataOutputValue = strDataOutputValue + " " + strDataValue;
							}
						}
					
						// Board size sets the base font and band height: up to 1.0 gives 15/20,
						// 1.5 gives 24/30, and 2 gives 30/40. Any other size keeps 10/20.
						int iFontSizeTop = 10;
						float fBoardWidthTop = iHeight - 20;
						float fBoardHeight = 20;
					
						if(fBoardSize <= 1.0){
							iFontSizeTop = 15;
							fBoardHeight = 20;
							fBoardWidthTop = iHeight - fBoardHeight + iFontSizeTop;
						}else if(fBoardSize == 1.5){
							iFontSizeTop = 24;
							fBoardHeight = 30;
							fBoardWidthTop = iHeight - fBoardHeight + 22;
						}else if(fBoardSize == 2){
							iFontSizeTop = 30;
							fBoardHeight = 40;
							fBoardWidthTop = iHeight - fBoardHeight + 28;
						}
						//高さを４８０基準で最適化 
						if(iWidth >= iHeight){
							fChangeRatio = (float)iHeight / 480;
							iFontSizeTop  = (int)(iFontSizeTop * fChangeRatio);
							fBoardHeight  = fBoardHeight * fChangeRatio;
							fBoardWidthTop= iHeight - fBoardHeight  + iFontSizeTop;
						}
						else{
							fChangeRatio = (float)iWidth / 480;
							iFontSizeTop  = (int)(iFontSizeTop * fChangeRatio);
							fBoardHeight  = fBoardHeight * fChangeRatio;
							fBoardWidthTop= iHeight - fBoardHeight  + iFontSizeTop;
						}
						
						Paint textPaintTop = new Paint();
						int iFontColor = Color.WHITE;
						int iCanvasColor = Color.WHITE;
						if(strBBColor.equals("0")){
							// 字：白　背景：緑
							iFontColor = Color.WHITE;
							iCanvasColor = Color.argb(255, 2, 116, 65);
						}
						else if(strBBColor.equals("1")){
							// 字：黒　背景：白
							iFontColor = Color.BLACK;
							iCanvasColor = Color.WHITE;
						}
						else if(strBBColor.equals("2")){
							// 字：白　背景：黒
							iFontColor = Color.WHITE;
							iCanvasColor = Color.BLACK;
						}else{
							// 字：白　背景：緑
							iFontColor = Color.WHITE;
							iCanvasColor = Color.argb(255, 2, 116, 65);
						}

						textPaintTop.setColor(iFontColor);
						textPaintTop.setAntiAlias(true);
						textPaintTop.setTextSize(iFontSizeTop);
						float fOutPositionTopX = 2;
						
						// Positions up to 6 put the band at the top, with the baseline at the
						// scaled 15/22/28 offset. Positions above 6 use the bottom band computed
						// above.
						if(iBoardPosition <= 6){
							//上段の場合
							if(fBoardSize <= 1.0){
								fBoardWidthTop = 15;
							}else if(fBoardSize == 1.5){
								fBoardWidthTop = 22;
							}else if(fBoardSize == 2){
								fBoardWidthTop = 28;
							}
							if(iWidth >= iHeight){
								fBoardWidthTop = fBoardWidthTop * ((float)iHeight / 480);
							}else{
								fBoardWidthTop = fBoardWidthTop * ((float)iWidth / 480);
							}
							Paint textbackPaint = new Paint();
							textbackPaint.setColor(iCanvasColor);
							canvas.drawRect(0,iInfoLIneHeight,iWidth,iInfoLIneHeight + fBoardHeight,textbackPaint);
						}else{
							//下の場合
							Paint textbackPaint = new Paint();
							textbackPaint.setColor(iCanvasColor);
							canvas.drawRect(0,iHeight-fBoardHeight + iInfoLIneHeight,iWidth,iHeight + iInfoLIneHeight,textbackPaint);
						}
						
						// The band text is not shrunk to fit. It starts 2 px from the left edge
						// and is offset by the GPS line.
						canvas.drawText(strDataOutputValue, fOutPositionTopX, iInfoLIneHeight + fBoardWidthTop, textPaintTop);
						
						//新規の場合xmlを落とし込む
						if(bNewFlg || bDateNewFlg){
							PictureDispActivity.writeOutXml(lBBXml,strBLACKBOARD_XMLFILE);
						}
					}else{
						//-------------------------
						//	黒板画像表示
						//-------------------------
					// 単体画像読込み
					BitmapFactory.Options optionBB = new BitmapFactory.Options();
					optionBB.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(strBBMImgFilePath, optionBB);
					int iBBWidth = optionBB.outWidth;
					int iBBHeight2 = optionBB.outHeight;
					// リサイズなし→元画像
					Bitmap canvasBitmapBB = Bitmap.createBitmap(iBBWidth, iBBHeight2, Bitmap.Config.ARGB_8888);
					Canvas canvasBB = new Canvas(canvasBitmapBB);

					Bitmap bitmapBB = BitmapFactory.decodeFile(strBBMImgFilePath, optionFull);
					canvasBB.drawBitmap(bitmapBB, 0, 0, new Paint());
					
					// 黒板色に応じた文字色設定
					int iFontColor = Color.WHITE;
					if(strBBColor.equals("0")){
						iFontColor = Color.WHITE;
					}
					else if(strBBColor.equals("1")){
						// 字：黒　背景：白
						iFontColor = Color.BLACK;
					}
					else if(strBBColor.equals("2")){
						// 字：白　背景：黒
						iFontColor = Color.WHITE;
					}
					else{
						iFontColor = Color.WHITE;
					}
						
					Paint textPaintBB = new Paint();
					textPaintBB.setColor(iFontColor);
					textPaintBB.setAntiAlias(true);
					
					for(int i = 0;i < lBBXml.getBlackBoardOutputText().size();i++){
						DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(i);
						String strDataValue = bbOutText.getDataValue();
						//bbxmlがNewの場合盛り込む
						
						if(bNewFlg){
							
							// 初期値の指定に応じてシステムの値を設定する
							String strDataValueDefault = bbOutText.getDataValueDefault();
							strDataValue = "";
							if(strDataValueDefault.equals("##PROJECT_NM")){
								strDataValue = pDataInfo.getPROJECT_NM();
							}
							else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
								strDataValue = pDataInfo.getPROJECT_ADDRESS();
							}
							else if(strDataValueDefault.equals("##USERNAME")){
								// ユーザー名(現場代理人)
								if(pDataInfo.getCONTRACTOR_USERNAME().equals("")){
									strDataValue = pDataSystem.getUserName_Default();
								}else{
									strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
								}
							}
							else if(strDataValueDefault.equals("##SYOZOKU_NM")){
								strDataValue = pDataSystem.getSyozokuNm_Default();
							}
							else if(strDataValueDefault.equals("##PICTURE_NM")){
								// 写真名称を書き出す
								if(pDataImage.getSYNCHRONIZE().equals("1")){
									strDataValue =pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
								}else{
									if(pDataImage.getBLACKBOARD_COMMENT().equals("")){
										strDataValue =pDataImage.getPICTURE_NM();
									}else{
										strDataValue =pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									}
								}
							}
							else if(strDataValueDefault.equals("##PICTURE_DATE")){
								// 撮影日付(ファイル取込日時)を書き出す
								strDataValue = pDataImage.getLOADDATE();
								strDataValue = strDataValue.substring(0,10);
							}
							else if(strDataValueDefault.equals("##IMG_COMMENT")){
								//共通コメントを出力
								if(pDataImage.getINFO_COMMENT().equals("")){
									strDataValue = pDataImage.getCOMMENT();
								}else{
									strDataValue = pDataImage.getINFO_COMMENT();
								}
							}
							else if(strDataValueDefault.equals("##PROJECT_NO")){
								//工事番号の表示
								if(pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
									strDataValue = pDataInfo.getPROJECT_NO();
								}else{
									strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
								}
							}else if(strDataValueDefault.equals("##DISP_NAME")){
								strDataValue = pDataInfo.getDISP_NAME();
							}else if(strDataValueDefault.equals("##USERNAME_ORG")){
								strDataValue = pDataSystem.getUserName_Default();
							}else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
								//請負会社名
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}else if(strDataValueDefault.equals("##BUILDER_NAME")){
								//施工会社名
								strDataValue = pDataInfo.getBUILDER_NAME();
								if(strDataValue.equals("")){
									strDataValue = pDataSystem.getUserName_Default();
								}
							}
							
							// xml用にエスケープして保持
							String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
							((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
							
						}else{
							if(bbOutText.getInputTitle().equals("その他")){
								if(pDataImage.getSYNCHRONIZE().equals("1")){
									// 一括の場合
									if(pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")){
										strDataValue = readComment(bbOutText);
									}
								}else{
									// 個別の場合
									if(pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")){
										strDataValue = readComment(bbOutText);
									}
								}
							}
							else{
							
								// 撮影時のみ写真日付を撮影日で更新する
								if(pShootFlg){
									
									String strDataValueDefault = bbOutText.getDataValueDefault();
									if(strDataValueDefault.equals("##PICTURE_DATE")){
										strDataValue = pDataImage.getLOADDATE();
										strDataValue = strDataValue.substring(0,10);
										bDateNewFlg = true;
										String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue,0);
										((DataBlackBoardOutputText)lBBXml.getBlackBoardOutputText().get(i)).setDataValue(strDataValueOut);
									}
								}
							}
						}
						
						// 以下、黒板定義項目・文字枠のpx指定・文字配置に従う。
						int iFontSize = Integer.parseInt(bbOutText.getFontSize());
						int iFontSizeMin = Integer.parseInt(bbOutText.getFontSizeMin());
						int iLineMaxWidth = Integer.parseInt(bbOutText.getLineMaxWidth());
						int iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
						int iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
						String strTextAlign = bbOutText.getTextAlign();
						int iFontSizeBiko = 0;
						double dBikoYritu = 0;
						// The text size choice affects only multi-line fields (type 4). Its ratio
						// shifts the first line down by int(15*(ratio-1)), which is 7 px at 1.5
						// and 15 px at 2.0.
						if(strBBTextSize.equals("0")){
							iFontSizeBiko = iFontSize;
							dBikoYritu = 1.0;
						}
						else if(strBBTextSize.equals("1")){
							iFontSizeBiko = (int)(iFontSize * 1.5);
							dBikoYritu = 1.5;
						}
						else if(strBBTextSize.equals("2")){
							iFontSizeBiko = iFontSize * 2;
							dBikoYritu = 2.0;
						}
						else{
							iFontSizeBiko = iFontSize;
							dBikoYritu = 1.0;
						}

						// A field is drawn only when its value is non-empty and its output flag is
						// "1".
						if(!strDataValue.equals("") && bbOutText.getOutputFlg().equals("1")){
							
							// 文字毎の指定(1：レイアウト自動,2:1行表示,3:自動縮小,4:複数行対応)
							if(bbOutText.getCharType().equals("1")){ 

								// 初期値にセット
								textPaintBB.setTextSize(iFontSize);
								// 事前に入力されている文章文字数チェック →サイズ自動
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){
									// 文字位置X設定
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}else{
									// 入力文字枠に入るまで縮小
									while (textPaintBB.measureText(strDataValue) > iLineMaxWidth){
										textPaintBB.setTextSize(textPaintBB.getTextSize() - 1);
										// 最小文字と比率判定
										if(textPaintBB.getTextSize() < iFontSizeMin){
											break;
										}
									}
									// 最小文字判定
									if(textPaintBB.getTextSize() < iFontSizeMin){
										// 最小文字で2行に分けて出力する
										textPaintBB.setTextSize(iFontSizeMin);
										String strDataOneLine = ""; 
										String strDataTwoLine = ""; 
										for(int iTextCnt = 0;iTextCnt < strDataValue.length();iTextCnt++){
											if(textPaintBB.measureText(strDataOneLine + strDataValue.substring(iTextCnt,iTextCnt + 1)) > iLineMaxWidth){
												// 2行目に
												strDataTwoLine = strDataValue.substring(iTextCnt);
												break;
											}else{
												// 行枠に収まる場合長さを繋げる
												strDataOneLine = strDataOneLine + strDataValue.substring(iTextCnt,iTextCnt + 1);
											}
										}
										
										// 文字位置X設定
										int iOutPositionTopX = iOutPositionX;
										if(strTextAlign.equals("2")){
											// 右寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
										}
										else if(strTextAlign.equals("3")){
											// 中央寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
										}
										canvasBB.drawText(strDataOneLine, iOutPositionTopX, iOutPositionY - 5, textPaintBB);	// 1行目
										// 文字位置X設定
										iOutPositionTopX = iOutPositionX;
										if(strTextAlign.equals("2")){
											// 右寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
										}
										else if(strTextAlign.equals("3")){
											// 中央寄せ指定
											iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
										}
										canvasBB.drawText(strDataTwoLine, iOutPositionTopX, iOutPositionY + 5, textPaintBB);	// 2行目
									}else{
											// 文字位置X設定
											int iOutPositionTopX = iOutPositionX;
											if(strTextAlign.equals("2")){
												// 右寄せ指定
												iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
											}
											else if(strTextAlign.equals("3")){
												// 中央寄せ指定
												iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
											}
											canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
									}
								}
								
							}else if(bbOutText.getCharType().equals("2")){
								// 枠に収まらない場合は最小文字で1行表示
								textPaintBB.setTextSize(iFontSize);
								// Types 2 and 3 take identical steps here: the text is drawn at
								// the field size if it fits, otherwise at the minimum size on one
								// line, even if it still overflows.
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){ // 文字数が少ない場合
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}else{
									// 縮小処理
									textPaintBB.setTextSize(iFontSizeMin);
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}
							}else if(bbOutText.getCharType().equals("3")){
								// 枠に収まらない場合は最小文字で1行表示
								textPaintBB.setTextSize(iFontSize);
								if(textPaintBB.measureText(strDataValue) <= iLineMaxWidth){
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}else{
									textPaintBB.setTextSize(iFontSizeMin);
									int iOutPositionTopX = iOutPositionX;
									if(strTextAlign.equals("2")){
										// 右寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValue);
									}
									else if(strTextAlign.equals("3")){
										// 中央寄せ指定
										iOutPositionTopX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValue)/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionTopX, iOutPositionY, textPaintBB);
								}

							}else if(bbOutText.getCharType().equals("4")){// 複数行対応
					
								Paint textPaint = new Paint();
								textPaint.setColor(iFontColor);
								textPaint.setAntiAlias(true);	
								
								// 初期値にセット
								textPaintBB.setTextSize(iFontSizeBiko);
								textPaint.setTextSize(iFontSize);
								
								
								String[] strDataValues = strDataValue.split("\n");
								boolean limitFlg = true;

								// 188 is the bottom limit in template pixels used when no field
								// lies below this one.
								int iMaxHeight = 188;
								
								int iOutPositionOneX = 0;
								int iOutPositionOneY = 0;
								
								int nextY = 0;
								//当該項目より下にある次のY軸を取得(当該項目の文字が縦に埋まらないように適切な位置に表示するため)
								for(int y = 0;y < lBBXml.getBlackBoardOutputText().size();y++){
									DataBlackBoardOutputText bbOutText2 = (DataBlackBoardOutputText) lBBXml.getBlackBoardOutputText().get(y);
									
									if(strBBId.equals("00000018") && bbOutText2.getInputTitle().equals("日付")){
										//(この黒板では「日付」を次のY軸の対象にしない)
									}else{
										if(iOutPositionY < Integer.parseInt(bbOutText2.getOutPositionY())){
											if(nextY == 0 ){
												nextY = Integer.parseInt(bbOutText2.getOutPositionY());
											}else{
												if(nextY > Integer.parseInt(bbOutText2.getOutPositionY())){
													nextY = Integer.parseInt(bbOutText2.getOutPositionY());
												}
											}
										}
									}
								}

								List<String[]> drawlist = null;
								while(limitFlg){
									drawlist = new ArrayList<String[]>();
									List<String[]> drawlist2 = new ArrayList<String[]>();
									int fontHeight =(int) (textPaintBB.getFontMetrics().descent - textPaintBB.getFontMetrics().ascent) + 1;
									int totalY = 0;

									int iGyoCnt = 0;
									int limitY = 0;
									if(nextY == 0){
										// limitY is the usable height, counted from 10 px above
										// the field's baseline down to 8 px above the next field
										// (or down to 188). For example, y=100 with nextY=150
										// gives 150 - 8 - 90 = 52; with a 17 px line height, three
										// lines fit and the fourth overflows.
										limitY = iMaxHeight - (iOutPositionY - 10);
									}else{
										limitY = nextY - 8 - (iOutPositionY - 10);
									}
									
									// Each "\n" line is wrapped character by character at
									// iLineMaxWidth. A line's height is counted before it is
									// added, so the line that first overflows is never queued.
									for(int iDataCnt = 0;iDataCnt < strDataValues.length;iDataCnt++){
										// 空行
										if(strDataValues[iDataCnt].equals("")){
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if(limitY - totalY < 0){break;}
										}else{
										
										// 行幅を超える場合は折り返す
										if(textPaintBB.measureText(strDataValues[iDataCnt]) > iLineMaxWidth){
											String strDataOneLine = ""; 
											for(int iTextCnt = 0;iTextCnt < strDataValues[iDataCnt].length();iTextCnt++){
												if(textPaintBB.measureText(strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1)) > iLineMaxWidth){
													// 文字位置X設定
													iOutPositionOneX = iOutPositionX;
													if(strTextAlign.equals("2")){
														// 右寄せ指定
														iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
													}
													else if(strTextAlign.equals("3")){
														// 中央寄せ指定
														iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
													}
												
													iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
												
													iGyoCnt++;
													totalY = totalY + fontHeight;
													if(limitY - totalY < 0){break;}
													drawlist.add(new String[]{strDataOneLine,String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});
													strDataOneLine = strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1);
												}else{
													strDataOneLine = strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt,iTextCnt + 1);
												}
											}
											// 文字位置X設定
											if(limitY - totalY < 0){
												break;
											}else{
												if(strDataOneLine.equals("")){
													continue;
												}
												iOutPositionOneX = iOutPositionX;
												if(strTextAlign.equals("2")){
													// 右寄せ指定
													iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataOneLine);
												}
												else if(strTextAlign.equals("3")){
													// 中央寄せ指定
													iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataOneLine)/2;
												}
												iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
												
												
												iGyoCnt++;
												totalY = totalY + fontHeight;
												if(limitY - totalY < 0){break;}
												drawlist.add(new String[]{strDataOneLine,String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});
											}
										}else{
											// 文字位置X設定
											iOutPositionOneX = iOutPositionX;
											if(strTextAlign.equals("2")){
												// 右寄せ指定
												iOutPositionOneX = iOutPositionX + iLineMaxWidth - (int)textPaintBB.measureText(strDataValues[iDataCnt]);
											}
											else if(strTextAlign.equals("3")){
												// 中央寄せ指定
												iOutPositionOneX = iOutPositionX + iLineMaxWidth/2 - (int)textPaintBB.measureText(strDataValues[iDataCnt])/2;
											}
										
											iOutPositionOneY = (fontHeight * iGyoCnt) + iOutPositionY + (int)(15 * (dBikoYritu - 1));
											
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if(limitY - totalY < 0){break;}
											
											drawlist.add(new String[]{strDataValues[iDataCnt],String.valueOf(iOutPositionOneX),String.valueOf(iOutPositionOneY)});

										}
										}// endif 文字入力が有る場合
									}

									// On overflow, the size steps down: "2" goes to "1", "1" goes
									// to "0", and any unknown value goes to "0". The layout is
									// then retried from scratch. At "0", only the lines that fit
									// are kept, so the loop ends within two retries.
									if(limitY - totalY < 0){
										// 表示範囲を超える場合は文字サイズを一段小さくして再判定
										if(strBBTextSize.equals("2")){
											// This writes back to pDataImage and to strBBTextSize.
											// The reduced size therefore persists for later fields
											// and for the caller.
											pDataImage.setBLACKBOARD_TEXTSIZE("1");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = (int) (iFontSize * 1.5);
											dBikoYritu = 1.5;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}else if(strBBTextSize.equals("1")){							
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1.0;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}else if(strBBTextSize.equals("0")){
											//それ以上小さくできない場合は、収まった行のみ表示する。
											limitFlg = false;
											break;
										}else{
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1.0;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
											break;
										}
									}else{
										
										limitFlg = false;
									}
									
								}
								//描画
								for(String[] str : drawlist){
									canvasBB.drawText(str[0], Integer.parseInt(str[1]), Integer.parseInt(str[2]), textPaintBB);
								}
								
							}//1=レイアウト自動調整(デフォルト),2=1行変更無し,3=1行縮小,4=複数行対応
							
						}
					}
					// 拡大・縮小処理
					// 黒板画像を表示画像と同じフォルダに一時保存する
					String workPath = new File(pDestDispFilePath.toString()).getParent();
					strBBWorkFile = workPath + File.separator + "bb_work.jpg";
					OutputStream osBB = new FileOutputStream(strBBWorkFile);
					canvasBitmapBB.compress(Bitmap.CompressFormat.JPEG, 100, osBB);
					osBB.flush();
					osBB.close();

					// 黒板サイズに応じた拡大率を計算
					if(fBoardSize != 0){
						float mRatioX = 0f;
						float mRatioY = 0f;
						if(picWidthOrg >= picHeightOrg){
							mRatioX = ((float) picWidthOrg * fBoardSize)  / 640.0f;
							mRatioY = ((float) picHeightOrg * fBoardSize)  / 480.0f;
						}else{
							mRatioX = ((float) picHeightOrg * fBoardSize)  / 640.0f;
							mRatioY = ((float) picWidthOrg * fBoardSize)  / 480.0f;
						}
						Matrix rotateMatrix = new Matrix();
						rotateMatrix.postScale(mRatioX, mRatioY);

						bitmapBB = Bitmap.createBitmap(
								BitmapFactory.decodeFile(strBBWorkFile,optionFull)
								 ,
								0,
								0,
								iBBWidth,
								iBBHeight2,
								rotateMatrix,true);
						
					}else{
						//縮小無しで処理
						bitmapBB = BitmapFactory.decodeFile(strBBWorkFile,optionFull);
					}
					
					// Placement uses the dimensions after scaling.
					iBBWidth =  bitmapBB.getWidth();
					iBBHeight2 =  bitmapBB.getHeight();
					// 表示位置(1〜9)
					int iOutX = 0;
					int iOutY = 0;
					// The margin is 5 px whatever the scale. Positions 1 to 9 form a 3x3 grid read
					// row by row from the top-left. Any other value leaves the board at 0,0 with
					// no margin.
					int picMargin = 5;
					switch(iBoardPosition){
					case 1:	//左上
						iOutX = 0 + picMargin;
						iOutY = 0 + picMargin;
						break;
					case 2:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = 0 + picMargin;
						break;
					case 3:
						iOutX = picWidthOrg - iBBWidth -  picMargin;	//右上
						iOutY = 0 + picMargin;
						break;
					case 4:
						iOutX = 0 + picMargin;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;
					case 5:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;	//中央
					case 6:
						iOutX = picWidthOrg - iBBWidth -  picMargin;
						iOutY = picHeightOrg / 2 - iBBHeight2 / 2;
						break;
					case 7:
						iOutX = 0 + picMargin;	//左下
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;
						break;
					case 8:
						iOutX = picWidthOrg / 2 - iBBWidth / 2;
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;
						break;
					case 9:
						iOutX = picWidthOrg - iBBWidth -  picMargin;
						iOutY = picHeightOrg - iBBHeight2 -  picMargin;	//右下
						break;
					}
					
					Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// The board is shifted down by the GPS line so that it stays on the photo
					// area.
					canvas.drawBitmap(bitmapBB, iOutX , iOutY + iInfoLIneHeight , mpaint);
					
					//新規の場合xmlを落とし込む
					if(bNewFlg || bDateNewFlg){
						PictureDispActivity.writeOutXml(lBBXml,strBLACKBOARD_XMLFILE);
					}
					
					}			
				}

				// 作成画像を保存する
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				// The display image is always saved as a JPEG at quality 80, whatever the source
				// format.
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
				os.close();
			} else {
				// 加工なしは、単にコピーを作成する
				try{
					// A copy failure is only logged. The exception is not passed to the caller.
					FileAccess.copyFile(new File(pSrcFilePath), new File( pDestDispFilePath) );
				}catch (Exception e) {
					e.printStackTrace();
					LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "写真 コピーエラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
				}
			}

		}
		catch(Exception e){
			LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), "makeDisplayFile2", "画像加工処理 エラー:" + e.getMessage(), null, "1",pDataInfo,pDataSystem);
			throw e;
		}finally{
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (resultBitmap != null) {
				resultBitmap.recycle();
				resultBitmap = null;
			}
			//黒板ワークを削除する。
			if(!strBBWorkFile.equals("")){
				File file = new File(strBBWorkFile.toString());
				file.delete();
			}
		}
	}
}
