package jp.co.dradelor.gweb.apps.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;

/**
 * 写真撮影画面
 */

public class PictureActivity extends GWebBaseActivity {

	/**
     * 作業用ブラックボード処理
     * @param pDataImage 画像データ
     * @param pDataSystem システムデータ
     * @param pDataInfo 物件データ
     * @param pBLACKBOARD_XMLFILE ブラックボードXMLファイルパス
     * @param pPreferences プリファレンス
     * @param reShotFlg (false:新規作成 true:再作成)
     */
	public static void makeWorkBB(DataImage pDataImage,
			DataSystem pDataSystem, DataInfo pDataInfo, String pBLACKBOARD_XMLFILE,
			SharedPreferences pPreferences, boolean reShotFlg) {
		try {
			//ブラックボードマスタに設定された画像ファイル、ＸＭＬファイルを取得します
			String strBBMImgFilePath = "";
			String strBBMXmlFilePath = "";
			String strBBId = pDataImage.getBLACKBOARD_ID();
			String strBBColor = pDataImage.getBLACKBOARD_COLOR();
			String strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
			DataBlackBoardManage datBBM;
			// If no master entry matches the id, both paths stay empty and only the temporary XML
			// path can still be used.
			for (int i=0;i<pDataSystem.getListBlackBoardManage().size();i++) {
				datBBM =  pDataSystem.getListBlackBoardManage().get(i);
				if (datBBM.getBLACKBOARD_ID().equals(strBBId)) {
					// When the white image name is empty, IMG_G is used whatever the color.
					// Otherwise "0", "1" and "2" select G, W and B, and unknown codes fall back to
					// G.
					if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
						strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
					} else {
						if (strBBColor.equals("0")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
						} else if (strBBColor.equals("1")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
						} else if (strBBColor.equals("2")) {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
						} else {
							strBBMImgFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
						}
					}
					strBBMXmlFilePath = pDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
					break;
				}
			}

			String strBLACKBOARD_XMLFILE = "";
			boolean bNewFlg = false;
			boolean bDateNewFlg = false;

			DataBlackBoardXml lBBXml;
			DataBlackBoardOutputText bbOutText;
			Bitmap bitmapBB; 		// 処理用ビットマップ
			Bitmap canvasBitmap;	// 出力用ビットマップ
			Canvas canvasBB;		// テキスト描画用
			int picWidthBB;        // 出力画像の幅
			int picHeightBB;
			//写真編集画面以外
			if (!pDataSystem.getCalsModeFlg() && !pDataSystem.getPreEditModeFlg()&& !reShotFlg)
			{
				//ブラックボードマスタのＸＭＬをセットする
				strBLACKBOARD_XMLFILE = strBBMXmlFilePath;
			}
			else
			{
				//一時保存したブラックボードＸＭＬ
				strBLACKBOARD_XMLFILE = pBLACKBOARD_XMLFILE;
			}
			lBBXml = PictureDispActivity.readXmlData(strBLACKBOARD_XMLFILE);
			DataBlackBoardVersion bbVersion = lBBXml.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();
	        //新フォーマット
		    float fBoardSize = pDataImage.getBLACKBOARD_SIZE();
			// Version "2" renders a one-line text strip across the picture width. Any other
			// version draws each item onto the master template image.
			if (BBVersion.equals("2")) {
	            String strDataOutputValue = "";
				for (int i=0;i<lBBXml.getBlackBoardOutputText().size();i++) {
					bbOutText = lBBXml.getBlackBoardOutputText().get(i);
					String strDataValue = bbOutText.getDataValue();
					// When editing or reshooting, values come from the saved XML as they are. A
					// comment containing ##01 or ##02 is rebuilt through readComment.
					if ((pDataSystem.getCalsModeFlg() || pDataSystem.getPreEditModeFlg() || reShotFlg))
					{
						if (bbOutText.getInputTitle().equals("写真名称")) {
							//編集画面の場合
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							}
						} else {
							//その他の項目
							String strDataValueDefault = bbOutText.getDataValueDefault();
							if (strDataValueDefault.equals("##PICTURE_DATE")) {
								strDataValue = bbOutText.getDataValue();
								
								// Escaping the date item sets bDateNewFlg, which makes the
								// modified XML be written back to the same file below.
								bDateNewFlg = true;
								String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
								lBBXml.getBlackBoardOutputText().get(i).setDataValue(strDataValueOut);
							} else {
								strDataValue = bbOutText.getDataValue();
							}
						}
					} else {
						String strDataValueDefault = bbOutText.getDataValueDefault();
						strDataValue = "";
						if (strDataValueDefault.equals("##PROJECT_NM")) {
							strDataValue = pDataInfo.getPROJECT_NM();
						} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
							strDataValue = pDataInfo.getPROJECT_ADDRESS();
						} else if (strDataValueDefault.equals("##USERNAME")) { //ユーザ名 → 弊社担当者
							if (pDataInfo.getCONTRACTOR_USERNAME().equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}
						} else if (strDataValueDefault.equals("##SYOZOKU_NM")) { //所属名 → 支店名
							strDataValue = pDataSystem.getSyozokuNm_Default();
						} else if (strDataValueDefault.equals("##PICTURE_NM")) {
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
										// The ##01 and ##02 markers are shown as four-underscore
										// blanks.
										strDataValue = pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT();
									}
								}
							}
						} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
							Date today = new Date();
							SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
							strDataValue = f.format(today);
						} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
							if (pDataImage.getINFO_COMMENT().equals("")) {
								strDataValue = pDataImage.getCOMMENT();
							} else {
								strDataValue = pDataImage.getINFO_COMMENT();
							}
						} else if (strDataValueDefault.equals("##PROJECT_NO")) {
							if (pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
								strDataValue = pDataInfo.getPROJECT_NO();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
							}
						} else if (strDataValueDefault.equals("##DISP_NAME")) {
							strDataValue = pDataInfo.getDISP_NAME();
						} else if (strDataValueDefault.equals("##USERNAME_ORG")) { //ユーザ名 → 弊社担当者
							strDataValue = pDataSystem.getUserName_Default();
						} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
							strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
						} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
							strDataValue = pDataInfo.getBUILDER_NAME();
							if (strDataValue.equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							}
						} 
						// Only values built in new-shot mode are escaped and stored back into the
						// XML item.
						String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
						lBBXml.getBlackBoardOutputText().get(i).setDataValue(strDataValueOut);
					}
					// Values are joined with single spaces, and empty values still add their
					// space. For example, "A", "" and "B" give "A  B".
					if (strDataOutputValue.equals("")) {
						strDataOutputValue = strDataOutputValue + strDataValue;
					} else {
						strDataOutputValue = strDataOutputValue + " " + strDataValue;
					}
				}
		    	// トリミングした写真の幅
				String prefPicSize = pPreferences.getString("camera_pref_picturesize", "640x480");
				int index = prefPicSize.indexOf('x');
				picWidthBB = Integer.parseInt(prefPicSize.substring(0, index));
				int iFontSizeTop = 10;
			    int picHeightTop = 20;
			    float fOutTextX = 2;
			    float fOutTextY = 0;
			    // Board size at most 1, exactly 1.5 or exactly 2 select the font and strip sizes.
			    // Any other value keeps font 10 and height 20 with baseline 0, which puts the text
			    // above the strip.
			    if (fBoardSize <= 1) {
			    	iFontSizeTop = 15;
			    	picHeightTop = 20;
			    	fOutTextY = 15;
			    } else if (fBoardSize == (float)1.5) {
			    	iFontSizeTop = 24;
			    	picHeightTop = 30;
			    	fOutTextY = (float)22;
			    } else if (fBoardSize == (float)2) {
			    	iFontSizeTop = 30;
			    	picHeightTop = 40;
			    	fOutTextY = (float)28;
			    }
	 	    	canvasBitmap = Bitmap.createBitmap(picWidthBB, picHeightTop, Bitmap.Config.ARGB_8888);
		    	canvasBB = new Canvas(canvasBitmap);

		    	BitmapFactory.Options options = new BitmapFactory.Options();
				// Option : 1/N
				options.inSampleSize = 1;

		    	//フォントサイズを設定する
				Paint textPaintTop = new Paint();
				int iTextColorTop = 0;
				int iTextbackColorTop = 0;
				if (strBBColor.equals("0")) { //緑
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = Color.argb(255, 2, 116, 65);
				} else if (strBBColor.equals("1")) { //白
					iTextColorTop = 0xFF000000;
					iTextbackColorTop = 0xFFFFFFFF;
				} else if (strBBColor.equals("2")) { //黒
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = 0xFF000000;
				} else {
					iTextColorTop = Color.WHITE;
					iTextbackColorTop = Color.argb(255, 2, 116, 65);
				}
				textPaintTop.setColor(iTextColorTop);
		    	textPaintTop.setAntiAlias(true);//文字のアンチエイリアス
				textPaintTop.setTextSize(iFontSizeTop);
				Paint textbackPaint = new Paint();
				textbackPaint.setColor(iTextbackColorTop);
				canvasBB.drawRect(0,0,picWidthBB,picHeightTop,textbackPaint);
				canvasBB.drawText(strDataOutputValue, fOutTextX, fOutTextY, textPaintTop);
				// The XML file is written only from the banner branch, and only when a date item
				// was escaped.
				if (bNewFlg || bDateNewFlg) { //ユーザデフォルトを反映時（もしくは撮影日項目が保存された場合）
					//一時保存ファイルに出力
					PictureDispActivity.writeOutXml(lBBXml, strBLACKBOARD_XMLFILE);
				}
			} else {
				String strBBImgFilePath = strBBMImgFilePath;
				BitmapFactory.Options options_bb = new BitmapFactory.Options();
				// A bounds-only decode sizes the canvas before the full decode. If the file cannot
				// be read, the width is not positive and createBitmap throws.
				options_bb.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strBBImgFilePath, options_bb);
				picWidthBB = options_bb.outWidth;
		    	picHeightBB = options_bb.outHeight;

		    	//ブラックボードマスタから取得したブラックボードがＢＰＭの場合テンプレートの値をセット
		    	Bitmap canvasBitmapBB = Bitmap.createBitmap(picWidthBB, picHeightBB, Bitmap.Config.ARGB_8888);
		    	canvasBB = new Canvas(canvasBitmapBB);

		    	BitmapFactory.Options options_read = new BitmapFactory.Options();
				// Option : 1/N
		    	options_read.inSampleSize = 1;
				bitmapBB = BitmapFactory.decodeFile(strBBImgFilePath, options_read);
				// The template is drawn at its own size, so all item coordinates are in template
				// pixels before any scaling.
				canvasBB.drawBitmap(bitmapBB, 0, 0, new Paint());

				int iTextColor = 0;
				if (strBBColor.equals("0")) { //緑
					iTextColor = Color.WHITE;
				} else if (strBBColor.equals("1")) { //白
					iTextColor = 0xFF000000;
				} else if (strBBColor.equals("2")) { //黒
					iTextColor = Color.WHITE;
				} else {
					iTextColor = Color.WHITE;
				}
				Paint textPaintBB = new Paint();
				textPaintBB.setColor(iTextColor);
				textPaintBB.setAntiAlias(true);//文字のアンチエイリアス

				//フォントサイズを設定する
				for (int i=0;i<lBBXml.getBlackBoardOutputText().size();i++) {
					bbOutText = lBBXml.getBlackBoardOutputText().get(i);
					String strDataValue = bbOutText.getDataValue();
					if ((pDataSystem.getCalsModeFlg() || pDataSystem.getPreEditModeFlg() || reShotFlg))
					{
						// In the template branch, the item titled その他 is the one rebuilt from a
						// comment. In the banner branch, it is the one titled 写真名称.
						if (bbOutText.getInputTitle().equals("その他")) {
							//編集画面の場合
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
									//自動編集の場合
									strDataValue = readComment(bbOutText);
								} else {
									//黒板上の内容を出力
									strDataValue = bbOutText.getDataValue();
								}
							}
						} else {
							//その他の項目
							boolean pShootFlg = true;
							
							if (pShootFlg) {
								String strDataValueDefault = bbOutText.getDataValueDefault();
								if (strDataValueDefault.equals("##PICTURE_DATE")) {
									strDataValue = bbOutText.getDataValue();

									String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
									lBBXml.getBlackBoardOutputText().get(i).setDataValue(strDataValueOut);
								} else {
									strDataValue = bbOutText.getDataValue();
								}
							}
						}
					} else {
						String strDataValueDefault = bbOutText.getDataValueDefault();
						strDataValue = "";
						if (strDataValueDefault.equals("##PROJECT_NM")) {
							strDataValue = pDataInfo.getPROJECT_NM();
						} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
							strDataValue = pDataInfo.getPROJECT_ADDRESS();
						} else if (strDataValueDefault.equals("##USERNAME")) { //ユーザ名 → 弊社担当者
							if (pDataInfo.getCONTRACTOR_USERNAME().equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
							}
						} else if (strDataValueDefault.equals("##SYOZOKU_NM")) { //所属名 → 支店名
							strDataValue = pDataSystem.getSyozokuNm_Default();
						} else if (strDataValueDefault.equals("##PICTURE_NM")) {
							if (pDataImage.getSYNCHRONIZE().equals("1")) {
								// Here a synchronized image with an empty INFO_COMMENT yields an
								// empty value, so the item is not drawn. The banner branch falls
								// back to PICTURE_NM instead.
								if (pDataImage.getINFO_COMMENT().equals("")) {
									strDataValue = "";
								} else {
									if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getINFO_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getINFO_COMMENT();
									}
								}
							} else {
								if (pDataImage.getBLACKBOARD_COMMENT().equals("")) {
									strDataValue = pDataImage.getPICTURE_NM();
								} else {
									if (pDataImage.getBLACKBOARD_COMMENT().contains("##01") || pDataImage.getBLACKBOARD_COMMENT().contains("##02")) {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT().replace("##01", "____").replace("##02", "____");
									} else {
										strDataValue = pDataImage.getBLACKBOARD_COMMENT();
									}
								}
							}
						} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
							Date today = new Date();
							SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
							strDataValue = f.format(today);
						} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
							if (pDataImage.getINFO_COMMENT().equals("")) {
								strDataValue = pDataImage.getCOMMENT();
							} else {
								strDataValue = pDataImage.getINFO_COMMENT();
							}
						} else if (strDataValueDefault.equals("##PROJECT_NO")) {
							if (pDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
								strDataValue = pDataInfo.getPROJECT_NO();
							} else {
								strDataValue = pDataInfo.getCONTRACTOR_PROJECT_NO();
							}
						} else if (strDataValueDefault.equals("##DISP_NAME")) {
							strDataValue = pDataInfo.getDISP_NAME();
						} else if (strDataValueDefault.equals("##USERNAME_ORG")) { //ユーザ名 → 弊社担当者
							strDataValue = pDataSystem.getUserName_Default();
						} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
							strDataValue = pDataInfo.getCONTRACTOR_USERNAME();
						} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
							strDataValue = pDataInfo.getBUILDER_NAME();
							if (strDataValue.equals("")) {
								strDataValue = pDataSystem.getUserName_Default();
							}
						}  
						String strDataValueOut = DataXmlBase.SecurityElementEscape(strDataValue, 0);
						lBBXml.getBlackBoardOutputText().get(i).setDataValue(strDataValueOut);
					}
					// These values are parsed from the XML as integers. Non-numeric text throws
					// NumberFormatException, which leaves through the outer catch.
					int iFontSize = Integer.parseInt(bbOutText.getFontSize());
					int iFontSizeMin = Integer.parseInt(bbOutText.getFontSizeMin());
					int iLineMaxWidth = Integer.parseInt(bbOutText.getLineMaxWidth());
					int iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
					int iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
					String strTextAlign = bbOutText.getTextAlign();
					int iFontSizeBiko = 0;
					double dBikoYritu = 0;
					// The size multiplier is only applied by character type "4". Other types use
					// the XML font size as is. Unknown settings count as standard.
					if (strBBTextSize.equals("0")) { //標準
						iFontSizeBiko = iFontSize;
						dBikoYritu = 1;
					} else if (strBBTextSize.equals("1")) { //大
						iFontSizeBiko = (int)(iFontSize * 1.5);
						dBikoYritu = 1.5;
					} else if (strBBTextSize.equals("2")) { //特大
						iFontSizeBiko = iFontSize * 2;
						dBikoYritu = 2;
					} else {
						iFontSizeBiko = iFontSize;
						dBikoYritu = 1;
					}
					// Empty values, items whose output flag is not "1", and unknown character
					// types draw nothing.
					if (!strDataValue.equals("")) { //項目値が空以外
						if (bbOutText.getOutputFlg().equals("1")) { //出力ありの場合
							textPaintBB.setTextSize(iFontSize);
							if (bbOutText.getCharType().equals("1")) { //テキストタイプ
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										// Right alignment shifts x by the unused width. For
										// example, x 100, width 200 and text 150 give 150.
										// Centering gives 100 + 100 - 75 = 125, with integer
										// division on both halves.
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									while (textPaintBB.measureText(strDataValue) > iLineMaxWidth) {
										textPaintBB.setTextSize(textPaintBB.getTextSize()-1);
										if (textPaintBB.getTextSize() < iFontSizeMin) {
											break;
										}
									}
									if (textPaintBB.getTextSize() < iFontSizeMin) {
										//文字数を変更せず2行表示の場合
										//左詰め
										//センター
										//右詰め
										textPaintBB.setTextSize(iFontSizeMin);
										// At the minimum size, line one takes characters until the
										// next would overflow. Everything left goes to line two
										// with no further width check. The lines are drawn 5 px
										// above and 5 px below the item Y.
										String strDataOneLine = "";
										String strDataTwoLine = "";
										for (int iTextCnt=0;iTextCnt<strDataValue.length();iTextCnt++) {
											if (textPaintBB.measureText(strDataOneLine + strDataValue.substring(iTextCnt, iTextCnt+1)) > iLineMaxWidth) {
												strDataTwoLine = strDataValue.substring(iTextCnt);
												break;
											} else {
												strDataOneLine = strDataOneLine + strDataValue.substring(iTextCnt, iTextCnt+1);
											}
										}
										//1行目
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataOneLine, iOutPositionX, iOutPositionY-5, textPaintBB);
										//2行目
										iOutPositionX = Integer.parseInt(bbOutText.getOutPositionX());
										iOutPositionY = Integer.parseInt(bbOutText.getOutPositionY());
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataTwoLine, iOutPositionX, iOutPositionY+5, textPaintBB);
									} else {
										//文字数を調整して1行表示の場合
										//左詰め
										//センター
										//右詰め
										if (strTextAlign.equals("2")) {
											//右詰めの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
											iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
										} else if (strTextAlign.equals("3")) {
											//センター寄せの場合
											int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
											iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
										}
										canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
									}
								}
							} else if (bbOutText.getCharType().equals("2")) { //テキストの自動調整
								// Text that does not fit is drawn once at the minimum size. The
								// width is not checked again, so it may still exceed
								// iLineMaxWidth.
								textPaintBB.setTextSize(iFontSize);
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									//文字数に合わせて自動調整
									//左詰め
									//センター
									//右詰め
									textPaintBB.setTextSize(iFontSizeMin);
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}
							} else if (bbOutText.getCharType().equals("3")) { //文字数自動調整
								textPaintBB.setTextSize(iFontSize);
								if (textPaintBB.measureText(strDataValue) <= iLineMaxWidth) {
									//出力する文字列が表示横幅より狭い場合
									//左詰め
									//センター
									//右詰め
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								} else {
									//出力する文字列が表示横幅より広い場合
									//文字数に合わせて自動調整
									//左詰め
									//センター
									//右詰め
									textPaintBB.setTextSize(iFontSizeMin);
									if (strTextAlign.equals("2")) {
										//右詰めの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
									} else if (strTextAlign.equals("3")) {
										//センター寄せの場合
										int iMeasureTextLength = (int)textPaintBB.measureText(strDataValue);
										iOutPositionX = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
									}
									canvasBB.drawText(strDataValue, iOutPositionX, iOutPositionY, textPaintBB);
								}
							} else if (bbOutText.getCharType().equals("4")) { //複数行文章
								Paint textPaintBase = new Paint();
								textPaintBase.setColor(iTextColor);
								textPaintBase.setAntiAlias(true);//文字のアンチエイリアス
								
								textPaintBB.setTextSize(iFontSizeBiko);
								textPaintBase.setTextSize(iFontSize);
								
								String[] strDataValues = strDataValue.split("\n");
								boolean limitFlg = true;
								int iMaxHeight = 188; //複数行文章の出力上限の高さ
								//下に次の項目がある場合はそこまでがリミット
								int nextY = 0;
								// This finds the smallest Y strictly below this item among all
								// items. For board id "00000018", items titled 日付 are ignored.
								// nextY staying 0 means nothing lies below.
								for (int i2=0;i2<lBBXml.getBlackBoardOutputText().size();i2++) {
									DataBlackBoardOutputText bbOutTextY = lBBXml.getBlackBoardOutputText().get(i2);
									boolean ngFlg = false;
									if (strBBId.equals("00000018")) {
										if (bbOutTextY.getInputTitle().equals("日付")) {
											ngFlg = true;
										}
									}
									if (!ngFlg) {
										if (iOutPositionY < Integer.parseInt(bbOutTextY.getOutPositionY())) {
											if (nextY == 0) {
												nextY = Integer.parseInt(bbOutTextY.getOutPositionY());
											} else {
												if (nextY > Integer.parseInt(bbOutTextY.getOutPositionY())) {
													nextY =  Integer.parseInt(bbOutTextY.getOutPositionY());
												}
											}
										}
									}
								}
								List<String[]> drawlist = null;
								// Each pass lays out every line into drawlist without drawing. If
								// the text overruns limitY, the text size setting steps down ("2"
								// to "1", "1" to "0", any other value to "0") and layout repeats.
								// At "0" the loop stops with whatever lines fitted. Only the last
								// pass is drawn.
								while (limitFlg) {
									drawlist = new ArrayList<String[]>();
									List<String> outlist = new ArrayList<String>();
									// Line height is descent minus ascent (ascent is negative),
									// truncated, plus 1. For example, ascent -20.5 and descent 5.2
									// give 25 + 1 = 26 px.
									int fontHeight = ((int)(textPaintBB.getFontMetrics().descent - textPaintBB.getFontMetrics().ascent)+1);
									int iGyoCnt = 0;
									int totalY = 0;
									int limitY = 0;
									// Available height is measured from 10 px above this item's
									// baseline. With no item below, it runs to the 188 px cap;
									// otherwise it stops 8 px above the next item. For example, Y
									// 100 gives 188 - 90 = 98, and next Y 150 gives 150 - 8 - 90 =
									// 52.
									if (nextY == 0) {
										limitY = iMaxHeight - (iOutPositionY-10);
									} else {
										limitY = nextY - 8 - (iOutPositionY-10);
									}
									for (int iDataCnt=0;iDataCnt<strDataValues.length;iDataCnt++) {
										// An empty line from the split takes one line height but
										// adds nothing to drawlist.
										if (strDataValues[iDataCnt].equals("")) {
											iGyoCnt++;
											totalY = totalY + fontHeight;
											if (limitY - totalY < 0) {
												break;
											}
										} else {
											// Wrapping goes one character at a time. The character
											// that would overflow starts the next line, so a
											// single character wider than the line still gets its
											// own line.
											if (textPaintBB.measureText(strDataValues[iDataCnt]) > iLineMaxWidth) {
												String strDataOneLine = "";
												for (int iTextCnt=0;iTextCnt<strDataValues[iDataCnt].length();iTextCnt++) {
													if (textPaintBB.measureText(strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1)) > iLineMaxWidth) {
														int iOutPositionX_one = iOutPositionX;
														if (strTextAlign.equals("2")) {
															//右詰めの場合
															int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
															iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
														} else if (strTextAlign.equals("3")) {
															//センター寄せの場合
															int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
															iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
														}
														// The baseline is the item Y plus the line index
														// times the line height, plus 15 × (ratio - 1): 0 px
														// at ratio 1, 7 px at 1.5, 15 px at 2.
														int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
														iGyoCnt++;
														totalY = totalY + fontHeight;
														// This break only leaves the character loop. The
														// same check after the loop ends the paragraph loop.
														if (limitY - totalY < 0) {
															//指定した最大解像度を超えた場合は終了
															break;
														}
														String[] strs = {strDataOneLine,String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
														drawlist.add(strs);
														strDataOneLine = strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1);
													} else {
														strDataOneLine = strDataOneLine + strDataValues[iDataCnt].substring(iTextCnt, iTextCnt+1);
													}
												}
												if (limitY - totalY < 0) {
													//指定した最大解像度を超えた場合は終了
													break;
												}
												// After wrapping, the leftover characters become a
												// final line unless nothing is left.
												if (strDataOneLine.equals("")) {
													//最後の行がなし
												} else {
													int iOutPositionX_one = iOutPositionX;
													if (strTextAlign.equals("2")) {
														//右詰めの場合
														int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
														iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
													} else if (strTextAlign.equals("3")) {
														//センター寄せの場合
														int iMeasureTextLength = (int)textPaintBB.measureText(strDataOneLine);
														iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
													}
													int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
													iGyoCnt++;
													totalY = totalY + fontHeight;
													if (limitY - totalY < 0) {
														//指定した最大解像度を超えた場合は終了
														break;
													}
													String[] strs = {strDataOneLine,String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
													drawlist.add(strs);
												}
											} else {
												int iOutPositionX_one = iOutPositionX;
												if (strTextAlign.equals("2")) {
													//右詰めの場合
													int iMeasureTextLength = (int)textPaintBB.measureText(strDataValues[iDataCnt]);
													iOutPositionX_one = iOutPositionX + iLineMaxWidth - iMeasureTextLength;
												} else if (strTextAlign.equals("3")) {
													//センター寄せの場合
													int iMeasureTextLength = (int)textPaintBB.measureText(strDataValues[iDataCnt]);
													iOutPositionX_one = iOutPositionX + iLineMaxWidth/2 - iMeasureTextLength/2;
												}
												int iOutPositionY_one = iOutPositionY + fontHeight * iGyoCnt + (int)(15*(dBikoYritu-1));
												iGyoCnt++;
												totalY = totalY + fontHeight;
												if (limitY - totalY < 0) {
													//指定した最大解像度を超えた場合は終了
													break;
												}
												String[] strs = {strDataValues[iDataCnt],String.valueOf(iOutPositionX_one),String.valueOf(iOutPositionY_one)};
												drawlist.add(strs);
											}
										}
									}
									if (limitY - totalY < 0) {
										//指定した最大解像度を超えた場合
										if (strBBTextSize.equals("2")) {
											// This writes the reduced size back into pDataImage,
											// so the caller sees the smaller setting after this
											// call returns.
											pDataImage.setBLACKBOARD_TEXTSIZE("1");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = (int)(iFontSize * 1.5);
											dBikoYritu = 1.5;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										} else if (strBBTextSize.equals("1")) {
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										} else if (strBBTextSize.equals("0")) {
											limitFlg = false;
										} else {
											pDataImage.setBLACKBOARD_TEXTSIZE("0");
											strBBTextSize = pDataImage.getBLACKBOARD_TEXTSIZE();
											iFontSizeBiko = iFontSize;
											dBikoYritu = 1;
											textPaintBB.setTextSize(iFontSizeBiko);
											limitFlg = true;
										}
									} else {
										limitFlg = false;
									}
								}
								//黒板作成
								for (String[] str : drawlist) {
									canvasBB.drawText(str[0], Integer.parseInt(str[1]), Integer.parseInt(str[2]), textPaintBB);
								}
							}
						}
					}
				}

				//加工後の画像に変換するために張り付けたブラックボードの画像を一時保存
				StringBuilder strBBWorkOrgFile = new StringBuilder();
				// The unscaled board is saved as JPEG at quality 100 and decoded again for
				// scaling, so the scaled board is made from the compressed copy.
				strBBWorkOrgFile.append(pDataSystem.getPictureWorkPath()).append("bb_workOrg.jpg");
				OutputStream osOrgBB = null;
				try {
					osOrgBB = new FileOutputStream(strBBWorkOrgFile.toString());
					canvasBitmapBB.compress(Bitmap.CompressFormat.JPEG, 100, osOrgBB);
					osOrgBB.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (osOrgBB != null) {
						try {
							osOrgBB.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// ブラックボードの拡大・縮小
				if (fBoardSize != 0) {
					float fOutX = fBoardSize;
					float fOutY = fBoardSize;
					// 画像の回転・反転・拡大・縮小を比率を指定して行う場合
					Matrix mtxBBScale = new Matrix();

			    	// 画像の幅、高さ、ブラックボード幅の高さをスケーリングする
					mtxBBScale.postScale(fOutX, fOutY);

					bitmapBB = Bitmap.createBitmap(
						BitmapFactory.decodeFile(strBBWorkOrgFile.toString(), options_read),
						0,
						0,
						picWidthBB,
						picHeightBB,
						mtxBBScale,
						true);
				} else {
					bitmapBB = BitmapFactory.decodeFile(strBBWorkOrgFile.toString(), options_read);
				}

				// The output canvas takes the scaled size, not the template size.
				picWidthBB = bitmapBB.getWidth();
				picHeightBB = bitmapBB.getHeight();
				canvasBitmap = Bitmap.createBitmap(picWidthBB, picHeightBB, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(canvasBitmap);
				canvas.drawBitmap(bitmapBB, 0,  0, new Paint(Paint.ANTI_ALIAS_FLAG));
			}

			//加工後の画像に変換するために張り付けたブラックボードの画像を一時保存
			StringBuilder strBBWorkFile = new StringBuilder();
			// bb_work.jpg is overwritten on every call. Write errors are only printed, so the
			// caller is not told when the file is missing or stale.
			strBBWorkFile.append(pDataSystem.getPictureWorkPath()).append("bb_work.jpg");
			OutputStream osBB = null;
			try {
				osBB = new FileOutputStream(strBBWorkFile.toString());
				canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, osBB);
				osBB.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (osBB != null) {
					try {
						osBB.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
