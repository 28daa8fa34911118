package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.crypt.EmbedInfo;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureActivity extends GWebBaseActivity {

	protected static ComCrypt mCrypt = null;
	protected static EmbedInfo mEmbedInfo = null;

	// member
	private List<DataImage> mDataImageList;
	private List<DataImage> mDataImageDispList;
	private DataSystem mDataSystem;
	private DataInfo mDataInfo;

	private int mClickedIndex;

	//データ
	private ImageAdapter mgrid_adapter;
	private GridView mgrid_main;
	private SharedPreferences mOutputData;
	private int mThumbnailFlg;

	private boolean mHasUpdated;

	private String mDispCondition;
	private String mInputEditTextWords;

	private int mDefaultCols;

	protected static void makeDisplayFile2_CALS(String pSrcFilePath, String pDestDispFilePath, String pGpsInfoString, int pDegreeRotate,
			boolean pAddGPSFlg, DataSystem pDataSystem , DataInfo pDataInfo, DataImage pDataImage, String pBBXmlFile, Context baseContext, boolean pShootFlg) throws Exception{
		final String METHOD_NM = "makeDisplayFile2_CALS";
		Bitmap work = null;
		Bitmap work2 = null;
		String strBBWorkFile = "";
		String strBBTempFile = "";
		try{
			//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ画像(仮)パス
			strBBWorkFile = pDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";

			strBBTempFile = pDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";

			//画像を回転させるか
			boolean widthToHeight = true;
			// Only a quarter turn swaps width and height. For example, 270 % 180 = 90 and -90 %
			// 180 = -90 (abs 90), while 0 and 180 keep the orientation.
			if(Math.abs(pDegreeRotate % 180)!= 90){
				widthToHeight = false;
			}
			int gpsInfoHeight = 20;

			// ＧＰＳ情報が指定されない場合はＧＰＳ情報無し
			if(pGpsInfoString.length() == 0){
				gpsInfoHeight = 0;
			}

			// 写真にＧＰＳ情報付加が指定されないのでＧＰＳ情報無し
			if(pAddGPSFlg == false){
				gpsInfoHeight = 0;
			}

			String strAddBBFlg = pDataImage.getBLACKBOARD_DISP_FLG();
            // Re-rendering happens only for rotation, a GPS band or a board. Otherwise the photo
            // is just re-encoded at quality 100.
            if(pDegreeRotate !=0 || gpsInfoHeight != 0 ||  strAddBBFlg.equals("1")){
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pSrcFilePath, option);

				// The size comes from a bounds-only decode and is swapped for a quarter turn, so
				// the canvas has the rotated shape before any pixels are loaded.
				int picWidth = (widthToHeight) ? option.outHeight : option.outWidth;
				int picHeight = (widthToHeight) ? option.outWidth : option.outHeight;
				int picWidthOrg = picWidth;
				int picHeightOrg = picHeight;
				float monitorHeightRatioOnOrientaiton;
				// The scale is the shorter side over 480, because the GPS band is laid out for a
				// 480-line screen. For example, a 1920x1080 photo gives 1080/480 = 2.25, so the
				// band becomes 45 px, the text size about 54 and the baseline 40.5.
				if(picWidth >= picHeight){
					//縦の場合の縦に対する比率
					monitorHeightRatioOnOrientaiton = picHeight / 480.0f;
				}
				else{
					//横の場合の横に対する比率
					monitorHeightRatioOnOrientaiton = picWidth / 480.0f;
				}
				//モニタ画面と写真との違いを
				gpsInfoHeight = (int)(gpsInfoHeight * monitorHeightRatioOnOrientaiton);
				// The canvas is taller than the photo by the band height; the band sits at the top
				// and the photo is drawn below it.
				work = Bitmap.createBitmap(picWidth, picHeight + gpsInfoHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(work);

				// GPS情報描画処理
				if(gpsInfoHeight > 0){
				    Paint textbackPaint = new Paint();
				    textbackPaint.setColor(Color.WHITE);
				    canvas.drawRect(0, 0, picWidth, 20*monitorHeightRatioOnOrientaiton, textbackPaint);

	                Paint textPaint = new Paint();
	                textPaint.setColor(Color.RED);
	                textPaint.setAntiAlias(true);
	                textPaint.setTextSize(24 * monitorHeightRatioOnOrientaiton);
				    // The font shrinks one unit at a time until the whole GPS string fits the
				    // picture width.
				    while( textPaint.measureText( pGpsInfoString ) > picWidth ){
				        textPaint.setTextSize(textPaint.getTextSize() - 1);
				    }
				    canvas.drawText(pGpsInfoString, 0, 18 * monitorHeightRatioOnOrientaiton, textPaint );
				}




				BitmapFactory.Options workOpt = new BitmapFactory.Options();
				workOpt.inSampleSize = 1;
				boolean outOfStatus = false;
				// Each OutOfMemoryError raises inSampleSize by one and retries the decode, so the
				// loop ends only once a decode succeeds. The same workOpt is reused for the
				// blackboard decodes further down.
				while(!outOfStatus){
					try{
						if(pDegreeRotate == 0){
							work2 = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
						}
						else{
							Matrix mat = new Matrix();
							mat.setRotate(pDegreeRotate);
							Bitmap work3 = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
							work2 = Bitmap.createBitmap(work3, 0, 0, option.outWidth, option.outHeight, mat, true);
						}
						outOfStatus = true;
					}
					catch(OutOfMemoryError E){

			            LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), METHOD_NM, "画像回転処理 失敗:OutOfMemoryError" + E.getMessage(), null, "1", pDataInfo, pDataSystem);
						workOpt.inSampleSize = workOpt.inSampleSize + 1;
					}
				}
				canvas.drawBitmap(work2, 0, gpsInfoHeight, new Paint());

				//黒板追加する場合
				if(strAddBBFlg.equals("1")){
					//黒板を貼り付ける処理
					DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(strBBTempFile);
		        	DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0);
		        	String BBVersion = bbVersion.getVersion();
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ画像サイズ取得
					option = new BitmapFactory.Options();
		            option.inJustDecodeBounds = true;
		            BitmapFactory.decodeFile(strBBWorkFile, option);
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞ実サイズ取得
					int picWidthBB = option.outWidth;
					int picHeightBB = option.outHeight;
					int iOutX = 0;
					int iOutY = 0;
					int iBoardPosition = pDataImage.getBLACKBOARD_POSITION();
					Bitmap work4;
					//ﾌﾞﾗｯｸﾎﾞｰﾄﾞサイズ変更
					if(pDataImage.getBLACKBOARD_SIZE() != 0f){
						float fOutX;
						float fOutY;
						// The board is scaled from a 640x480 base, using the long side for x and
						// the short side for y. For example, 3264x2448 gives 3264/640 = 5.1 and
						// 2448/480 = 5.1.
						if(picWidth >= picHeight){
							//縦の場合の縦に対する比率
							fOutX = picWidth / 640.0f;
							fOutY = picHeight / 480.0f;
						}
						else{
							//横の場合の横に対する比率
							fOutX = picHeight / 640.0f;
							fOutY = picWidth / 480.0f;
						}
						Matrix mat2 = new Matrix();
						//拡大・縮小倍率設定
						mat2.postScale( fOutX , fOutY );
						Bitmap work3 = BitmapFactory.decodeFile(strBBWorkFile, workOpt);
						work4 = Bitmap.createBitmap(work3, 0, 0, picWidthBB , picHeightBB , mat2, true);
					}
					else{
						work4 = BitmapFactory.decodeFile(strBBWorkFile, workOpt);
					}
					picWidthBB = work4.getWidth();
					//黒板余白
					int iMargin = 5;
					picHeightBB = work4.getHeight();
					// 黒板貼り付け位置設定
					if(BBVersion.equals("2")){
						// Version "2" boards have only two places: positions up to 6 go top-left
						// and all others go bottom-left, with no margin.
						if(iBoardPosition <=6 ){
							//画像左上
							canvas.drawBitmap(work4, 0, gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
						}
						else{
							//画像左下
							canvas.drawBitmap(work4, 0,  picHeight - picHeightBB + gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
						}
					}
					else{
						// Positions 1-9 form a 3x3 grid, read row by row from top-left, with a 5
						// px margin at the edges. Any other value leaves the board at 0,0.
						switch (iBoardPosition){
						case 1: {
							iOutX = iMargin;
							iOutY = iMargin;
							break;
						}
						case 2: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = iMargin;
							break;
						}
						case 3: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = iMargin;
							break;
						}
						case 4: {
							iOutX = iMargin;
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 5: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 6: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = (picHeightOrg/2) - (picHeightBB / 2);
							break;
						}
						case 7: {
							iOutX = iMargin;
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						case 8: {
							iOutX =  (picWidthOrg/2) - (picWidthBB / 2);
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						case 9: {
							iOutX = picWidthOrg - picWidthBB - iMargin;
							iOutY = picHeightOrg - picHeightBB - iMargin;
							break;
						}
						}
						// Every position is shifted down by the GPS band so the board stays on the
						// photo.
						canvas.drawBitmap(work4, iOutX, iOutY + gpsInfoHeight, new Paint(Paint.ANTI_ALIAS_FLAG));
					}
					//黒板用一時ファイルを移動
					FileAccess.moveFile(strBBTempFile, pBBXmlFile);
				}
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				work.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
				os.close();

				// CALSモードの場合はＥＸＩＦをコピー
				if(pDataSystem.getCalsModeFlg()){
					// EXIF is copied after the JPEG is written, since Bitmap.compress writes none.
					EmbedInfo.copyExif(pSrcFilePath, pDestDispFilePath);
				}
			}
            else{
			    //画像加工の必要が無い場合はロードするだけ
				BitmapFactory.Options workOpt = new BitmapFactory.Options();
				workOpt.inSampleSize = 1;
				work = BitmapFactory.decodeFile(pSrcFilePath, workOpt);
				OutputStream os = new FileOutputStream(pDestDispFilePath);
				work.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();

                // CALSモードの場合はＥＸＩＦをコピー
                if(pDataSystem.getCalsModeFlg()){
                    EmbedInfo.copyExif(pSrcFilePath, pDestDispFilePath);
                }
            }
		}catch(Exception e){
            LogAccess.outputLogThread(LogAccess.convertClassNm(baseContext.getClass().getName()), METHOD_NM, "画像加工処理 エラー:" + e.getMessage(), null, "1", pDataInfo, pDataSystem);
		    // The error is rethrown after logging; the finally block still recycles the bitmaps
		    // and removes the work files.
		    throw e;
		}
		finally{
			if(work2 != null){
				work2.recycle();
			}
			if(work != null){
				work.recycle();
			}
            // The path is empty only if building it threw.
            if(strBBWorkFile.equals("") == false){
                File lDraw = new File(strBBWorkFile);
                if(lDraw.exists()){
                    lDraw.delete();
                }
            }
            //黒板用コピー元処理
            if(strBBTempFile.equals("") == false){
                File lDraw = new File(strBBTempFile);
                if(lDraw.exists()){
                    lDraw.delete();
                }
            }
		}
	}
	/**
	 * MD5ファイル作成
	 * @param pDestMd5FilePath
	 * @param pSrcFilepath
	 * @return
	 * @throws Exception
	 */
	protected static String makeMd5File(String pDestMd5FilePath, String pSrcFilepath)throws Exception{
		String hashValue ;
		// mCrypt must already be set, since it starts as null. The MD5 is stored encrypted, and
		// only the file name is returned.
		hashValue = ComputeHash.ComputeFileHashMD5(pSrcFilepath);
		hashValue = mCrypt.EncryptString(hashValue);
		FileOutputStream outFile = new FileOutputStream(pDestMd5FilePath);
		OutputStreamWriter outWriter = new OutputStreamWriter(outFile, "UTF-8");
		outWriter.write(hashValue);
		outWriter.flush();
		outWriter.close();
		return new File(pDestMd5FilePath).getName();
	}
	protected static void makeSendFile(String pSrcFilepath, String pDestSendFilePath)throws Exception{
		File tmpFile = new File(pDestSendFilePath);
		// Any old output is removed first so the encrypted file is written fresh.
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		mCrypt.EncryptFile(pSrcFilepath,pDestSendFilePath);
	}

	/**
	 * 表示用コメント列作成
	 * @param pOutText
	 * @return
	 */
	protected static String readComment(DataBlackBoardOutputText pOutText){
		int iCnt = 0;
		boolean inputFlg = false;
		StringBuilder tmpStr = new StringBuilder();
		StringBuilder inputTag = new StringBuilder();
		tmpStr.setLength(0);
		inputTag.setLength(0);
		//まず、テキストを一文字ずつ区切る。
		String[] spStr = pOutText.getDataValue().split("", 0);
		//１文字ずつ回す。
		for (String str : spStr) {

			// A '#' starts a tag, and the next three characters are always taken into it, whatever
			// they are.
			if(!str.equals("#") && !inputFlg){
				//タグ以外の文字はそのまま追加
				tmpStr.append(str) ;
			}
			else{
				inputTag.append(str);
				// "##01" and "##02" take the next input item in order, and an empty item shows as
				// "____". "##99" becomes a newline. Any other 4-character tag is copied unchanged,
				// and a tag cut short at the end of the text is dropped. For example, "A##01B"
				// with item "x" gives "AxB".
				if(inputTag.length() >= 4 ){
					inputFlg = false;
					if(inputTag.toString().equals("##01")){
						//テキスト内容
						String strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
						if (strItem.equals("")) {
							tmpStr.append("____");
						} else {
							tmpStr.append(strItem);
						}
						iCnt = iCnt + 1;
					}
					else if(inputTag.toString().equals("##02")){
						//テキスト内容
						String strItem = PictureDispActivity.getInputItem(pOutText, iCnt);
						if (strItem.equals("")) {
							tmpStr.append("____");
						} else {
							tmpStr.append(strItem);
						}
						iCnt = iCnt + 1;
					}
					else if(inputTag.toString().equals("##99")){
						//改行
						tmpStr.append("\n") ;
					}
					else {
						tmpStr.append(inputTag.toString()) ;
					}
					inputTag.setLength(0);
				}
				else{
					inputFlg = true;
				}

			}
		}
		return tmpStr.toString();
	}

	//表示更新処理
	@Override
	protected void dispDataRefresh(){
		final String METHOD_NM = "dispDataRefresh";
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "再表示処理 開始", null, "0", mDataInfo, mDataSystem);


		initialize_firstTime();

		// DATA_DISP_TYPE 1 shows names only in one column; any other value uses mDefaultCols.
		mThumbnailFlg = mOutputData.getInt("DATA_DISP_TYPE", 0);

		mgrid_adapter = new ImageAdapter(this);
		mgrid_main.setAdapter(mgrid_adapter);

		if (mThumbnailFlg == 1){
			mgrid_main.setNumColumns(1);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "表示方法設定:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
		}else{
			mgrid_main.setNumColumns(mDefaultCols);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "表示方法設定:写真と写真名を表示", null, "0", mDataInfo, mDataSystem);
		}
		mgrid_adapter.notifyDataSetChanged();

		// A negative index means no earlier selection to restore.
		if (mClickedIndex >= 0) {
			mgrid_main.setSelection(mClickedIndex);
		}

		mHasUpdated = true;

		TextView tvCondition = (TextView)findViewById(R.id.PictureSearchConditionsText);
		// Conditions other than "0", "1" and "2" leave the label unchanged.
		if (mDispCondition.equals("0")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "すべて表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);

		} else if (mDispCondition.equals("1")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "未撮影のみ表示", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
		} else if (mDispCondition.equals("2")) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), METHOD_NM, "写真名検索:「" + mInputEditTextWords + "」", null, "0", mDataInfo, mDataSystem);
			tvCondition.setText(getString(R.string.picture_disp_condition_dlg_radio_search) + "「" + mInputEditTextWords + "」");
		}
	}

	private void listDataRefresh() {

		mDataImageDispList = new ArrayList<DataImage>();
		for (int i = 0; i <= mDataImageList.size() - 1; i++) {

			DataImage di = (DataImage) mDataImageList.get(i);

			//展開されていて無い親行データは対象外
			if( (di.getGSEQ_NO() == 1) || (di.getGSEQ_NO() == 0) ){
				// A clone is used so the group totals set below do not alter mDataImageList.
				DataImage dataDispImage = (DataImage)di.clone();

				if (di.getGROUP_KBN().equals("1")) {
					//親行データだったら
					int iPic = 0; //写真あり件数
					int iNon = 0; //未撮影件数
					int iNotSend = 0; //未送信件数
					int iSended = 0; //送信済み件数
					int iAll = 0; // グループ全体枚数

					// This loop counts every row with the same GROUP_ID and GROUP_NO, including
					// the parent itself. STATUS 0 is not shot, 1 or 5 is shot but not sent, and 2
					// is sent; any other status adds only to iAll.
					for (int i2 = 0; i2 <= mDataImageList.size() - 1; i2++) {

						DataImage di2 = (DataImage) mDataImageList.get(i2);
						if ((di.getGROUP_ID().equals(di2.getGROUP_ID()))
								&& (di.getGROUP_NO() == di2.getGROUP_NO())) {
							//同じグループIDと連番だったら
							iAll = iAll + 1;
							//何枚撮影、送信になっているかチェックする
							if (di2.getSTATUS() == 0) {
								iNon = iNon + 1;
							} else if (di2.getSTATUS() == 1 || di2.getSTATUS() == 5) {
								iNotSend = iNotSend + 1;
								iPic = iPic + 1;
							} else if (di2.getSTATUS() == 2) {
								iSended = iSended + 1;
								iPic = iPic + 1;
							}
						}
					}
					int iStatus = 0;
					// Status comes from the counts. For example, 3 of 3 sent gives 3, 2 sent with
					// 1 not shot gives 1, any unsent shot gives 1, and no shots gives 0.
					if (iPic == 0) {
						//写っている写真がなかったら未撮影
						iStatus = 0;
					} else if (iAll == iSended) {
						//すべてが送信済みだったら送信済
						iStatus = 3;
					} else if (iPic == iSended) {
						//写っている全てが送信だったら送信中表示
						iStatus = 1;
					} else if (iNotSend > 0) {
						//0以上の未送信があったら送信中表示
						iStatus = 1;
					} else if (iAll == iSended + iNotSend) {
						//全部撮影されていたら撮影済み
						iStatus = 4;
					} else {
						//何かがおかしな時は未撮影
						iStatus = 0;
					}
					dataDispImage.setSTATUS(iStatus);
					dataDispImage.setGROUP_PIC_ALL(iAll);
					// GROUP_PIC_CNT holds the number of shots, which filter "1" compares with the
					// total.
					dataDispImage.setGROUP_PIC_CNT(iSended + iNotSend);
				}

				//ここで選択項目によって絞り込みを行う
				if (mDispCondition.equals("1")) {
					//未撮影のみ
					if (dataDispImage.getGROUP_KBN().equals("1")) {
						//グループで全撮影していなければ追加する
						if(dataDispImage.getGROUP_PIC_ALL() != dataDispImage.getGROUP_PIC_CNT()){
							mDataImageDispList.add(dataDispImage);
						}
					} else {
						//単独で写真がなければ
						if (dataDispImage.getSTATUS() == 0) {
							//リスト
							mDataImageDispList.add(dataDispImage);
						}
					}
				} else if (mDispCondition.equals("2")) {
					//写真名検索
					if (dataDispImage.getGROUP_KBN().equals("1")) {
						//グループの場合

						//グループ写真を表示するかどうかは、グループ名による
						if (dataDispImage.getGROUP_NM().indexOf(mInputEditTextWords) != -1) {
							//キーワード検索適合したら
							mDataImageDispList.add(dataDispImage);
						}
					} else {
						//名前によって検索
						if (dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1) {
							//キーワード検索適合したら
							mDataImageDispList.add(dataDispImage);
						}
					}
				} else {
					mDataImageDispList.add(dataDispImage);
				}
			}
		}
	}


	protected static int preventFalsification(String srcPath,String modelName, String appName, String imageName, String originalDate){
		// A new EmbedInfo replaces the shared instance on every call.
		mEmbedInfo = new EmbedInfo();
		return mEmbedInfo.pictureEmbedInfo(srcPath, modelName, appName, imageName, originalDate);
	}


}
