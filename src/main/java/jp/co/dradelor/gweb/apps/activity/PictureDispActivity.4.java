package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity {

    private String mBBDispFlg;
    private String mBLACKBOARD_ID;
    private String mBLACKBOARD_XMLFILE;
    private int mBoardPosition;
    private float mBoardSize;
    private boolean mBolCheckOutput;
    private Button mBtnFirst;
    private Button mBtnLast;
    private Button mBtnNext;
    private Button mBtnPrev;
    private List<DataImage> mDataImageList;
    private DataInfo mDataInfo;
    private DataSystem mDataSystem;
    private DataImage mDataimageC;
    private String mStrEditTextComment;
    private String mStrEditTextKind;
    private String mStrLoadDate;
    private String mStrTextDispOrder;
    private String mStrTextViewStatus;
    private TextView mTextViewStatus;
    private ImageView viewPic;
    private int mCurrentDispIndex;
    private int mCurrentSeqNo;
    private int mCurrentGroupNo;
    private int mCurrentGroupSeqNo;
    private String mCurrentDispImagePath;
    private boolean mGpsInfoGotten;

   	/**
   	 * Builds the captured record for the photo at mCurrentDispIndex from work.jpg. It fills GPS
   	 * and blackboard fields on a clone, writes the derived files, and returns the clone with
   	 * STATUS 1. The list entry itself is not replaced here.
   	 */
   	private DataImage processCameraPicture(long pPicureTime) throws Exception{

   		//カメラから呼ばれた場合
        StringBuilder imageSdPath_Filename  = new StringBuilder();



   		//写真１件のデータ
   		DataImage dataImageClone = (DataImage) mDataImageList.get(mCurrentDispIndex).clone();

        //画像SDカードフォルダパス
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        // Base path is DATA_PATH, IMAGEPATH, a separator, then PROJECT_NO_SEQ_NO_GROUP_NO_GSEQ_NO.
        // For example, project P1, seq 3, group 2, gseq 1 gives P1_3_2_1, and each output file
        // adds its own suffix (.jpg.org, .jpg, .bbx, .md5, .jpg.crp).
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getSEQ_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

        //ワークファイルパス
        File   workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");

        // Stays false if the required-GPS check throws below, so no location data is treated as
        // gotten for this capture.
        mGpsInfoGotten = false;
        //端末から位置情報を取得する
		if (mGpsLocations.getLocationInfo(pPicureTime) == false) {
			
			//失敗した場合
			if ("1".equals(dataImageClone.getGPS_KBN())) {
                // GPS_KBN "1" means location is mandatory, so a failed lookup aborts the capture
                // before any file is written.
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
                throw new Exception( "GPS情報の取得が失敗しました!");
			} else {
				
	 		    // The ".S" field prints milliseconds without padding, so 5 ms becomes ".5" and 123
	 		    // ms becomes ".123".
	 		    @SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");

	 		    // With optional GPS, a failed lookup still saves the photo, with blank
	 		    // coordinates, zero satellites and the device clock as load date.
	 		    dataImageClone.setGPS_LATITUDE("");
	 		    dataImageClone.setGPS_LONGITUDE("");
	 		    dataImageClone.setLOADDATE(sdf.format(new Date(System.currentTimeMillis())) );
	 		    dataImageClone.setGPS_SATELLITECNT(0);
						
			}
			
		} else {
			
	 		dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
	 		dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
	 		dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
	 		dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
			
		}
		
        //写真マスタ.ステータスが未確定の場合、新規取り込みＳＤカードパス
        if (dataImageClone.getSTATUS() == 0 ) {

        	//GPS付加フラグ
        	if (mDataSystem.getPictureAddGPSFlg()) {
        		// Only a photo not yet taken (STATUS 0) takes the GPS flag and blackboard settings
        		// from the current system and project settings. Already taken photos keep their
        		// stored values.
        		dataImageClone.setGPS_ADD_FLG("1");
        	} else {
        		dataImageClone.setGPS_ADD_FLG("0");
        	}
        	//プロジェクト.黒板表示フラグ
        	dataImageClone.setBLACKBOARD_DISP_FLG(mDataInfo.getBLACKBOARD_DISP_FLG());
        	//プロジェクト.黒板ID
        	dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
        	//プロジェクト.黒板サイズ
        	dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
        	//プロジェクト.黒板配置   
        	dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
        	//プロジェクト.黒板色
        	dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
        	//プロジェクト.黒板文字サイズ
        	dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
        	//プロジェクト.黒板用ＸＭＬファイル  
        	dataImageClone.setBLACKBOARD_XMLFILE("");

        	// These fields mirror the clone so later blackboard drawing uses the settings just
        	// applied. The XML path is empty because no blackboard file exists yet.
        	mBLACKBOARD_ID  	= dataImageClone.getBLACKBOARD_ID();
        	mBLACKBOARD_XMLFILE = "";
        	mBoardPosition 		= mDataInfo.getBLACKBOARD_POSITION();
        	
        	// A position of 0 is replaced by 6 in both the record and the field.
        	if (mBoardPosition == 0) {
        		dataImageClone.setBLACKBOARD_POSITION(6);
        		mBoardPosition = 6;
        	}

        	mBoardSize 			= mDataInfo.getBLACKBOARD_SIZE();

        	if (mBoardSize == 0.0f) {
        		dataImageClone.setBLACKBOARD_SIZE(0.1f);
        		mBoardSize = (float) 1.0;
        	}
        	
        } else {

        	// A retake reuses the stored blackboard settings, with the XML name resolved against
        	// the image folder. If the flag is not "1", the fields keep whatever the previous
        	// photo left.
        	if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1") ) {

           		//黒板用ＸＭＬファイル名
               	StringBuilder bbXmlPath_Filename = new StringBuilder();
               	bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
               	bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
               	bbXmlPath_Filename.append(dataImageClone.getBLACKBOARD_XMLFILE());

            	mBLACKBOARD_ID  	= dataImageClone.getBLACKBOARD_ID();
            	mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
            	mBoardPosition 		= dataImageClone.getBLACKBOARD_POSITION();
            	mBoardSize 			= dataImageClone.getBLACKBOARD_SIZE();
        		
        	}
        	
        }


        mGpsInfoGotten = true;



        //オリジナルファイル保存する
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
        // The original is copied before the display file is made from the same work file.
        PictureActivity.backupOrigFile(workPicfile.getPath() , destOrigFilePath);
    
        //表示ファイルパス
        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

        // The angle is 0, or 90 when the default-orientation setting is on. It is stored on the
        // record and passed to the display-file step.
        int pictureRotate = 0;

        if ( mDataSystem.getPictureDefaultOrientationFlg() ) {
        	pictureRotate = 90;
        }

        dataImageClone.setAngle(pictureRotate);

        //黒板用ＸＭＬファイル名
        String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";

        boolean bAddGPSFlg= false;

        if (dataImageClone.getGPS_ADD_FLG().equals("1")) {
        	bAddGPSFlg = true;
        }
        
        //表示ファイルの作成
        PictureActivity.makeDisplayFile2( workPicfile.getPath(),
        					   destDispFilePath,
        					   dataImageClone.getGpsInfoString(),
        					   pictureRotate,
        					   bAddGPSFlg,
        					   mDataSystem,
        					   mDataInfo,
        					   dataImageClone,
        					   destBBXmlFilePath,
        					   getBaseContext(),
        					   true);

        if ( bAddGPSFlg ) {
        	dataImageClone.setGPS_ADD_FLG("1");
        } else {
        	dataImageClone.setGPS_ADD_FLG("0");
        }

        // Only the bare file name is stored; readers rebuild the full path from DATA_PATH and
        // IMAGEPATH.
        if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
        	dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
        }

        dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
        // STATUS 1 is the "taken" state that dispImage shows as picture_taken and that unlocks the
        // edit buttons.
        dataImageClone.setSTATUS(1);

        //hashcodeファイル保存
        String hashValue =  PictureActivity.makeMd5File(imageSdPath_Filename.toString() + ".md5",destDispFilePath);

        //ハッシュコード
        dataImageClone.setHASHCODE(hashValue);

        // The send file is made from the display .jpg after its MD5 is written, so the stored hash
        // is of the .jpg.
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		//送信ファイル作成
		PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);

        // The caller must put this clone back into the list for the capture to show.
        return dataImageClone;

   	}


   	/** 写真項目を画面に表示する */
   	@SuppressLint("NewApi") 
   	private void dispImage( DispType pDispType ) {

        // Current re-renders the same index and keeps work.jpg. Every other type discards work.jpg
        // and moves the index. The index is not range-checked here; Previous and Next rely on the
        // button states set below, and an empty list fails at get().
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 開始", null, "0", mDataInfo, mDataSystem );


        // Stays null only for a photo not yet taken; otherwise it is set even when the file is
        // missing.
        mCurrentDispImagePath = null;

        if (pDispType != DispType.Current) {

            StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
            workFilePath.append("work.jpg");

            File workPicfile = new File(workFilePath.toString());

            // Deletes the pending capture so it is not applied to the photo being moved to.
            if (workPicfile.exists() == true) {
            	workPicfile.delete();
            }


            if (pDispType == DispType.First) {
                mCurrentDispIndex = 0;


            } else if (pDispType == DispType.Previous) {


                mCurrentDispIndex--;

            } else if (pDispType == DispType.Next) {

                mCurrentDispIndex++;

            } else if (pDispType == DispType.Last) {

                mCurrentDispIndex = mDataImageList.size() - 1;

            } 


        }

        // With a single photo, all four navigation buttons end up disabled.
        mBtnFirst.setEnabled(mCurrentDispIndex != 0);
        mBtnPrev.setEnabled(mCurrentDispIndex > 0);
        mBtnNext.setEnabled(mCurrentDispIndex < mDataImageList.size() - 1);
        mBtnLast.setEnabled(mCurrentDispIndex != mDataImageList.size() - 1);



        DataImage dataimage = mDataImageList.get(mCurrentDispIndex);

        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 表示する写真情報:" , dataimage.getImageLog(), "0", mDataInfo, mDataSystem );


        //カレントのシーケンスNo等の保存
        mCurrentSeqNo=dataimage.getSEQ_NO();
        mCurrentGroupNo=dataimage.getGROUP_NO();
        mCurrentGroupSeqNo=dataimage.getGSEQ_NO();

        //受信ステータスからボタンの制御
        if ( dataimage.getSTATUS() == 0 ) {

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(false);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(false);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.VISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.VISIBLE);




        } else if (dataimage.getCALS_FLG().equals("1")) {

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(false);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setEnabled(false);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.INVISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.INVISIBLE);

        } else {


            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(true);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(true);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.VISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.VISIBLE);


        }

        //未添付は表示できるものがない
        if (dataimage.getSTATUS() == 0 ) {

            //背景はシアン色
            viewPic.setBackgroundColor(Color.CYAN);
            viewPic.setImageBitmap(null);


        } else {

            viewPic.setBackgroundColor(Color.BLACK);

            StringBuilder imagePath = new StringBuilder( mDataInfo.getDATA_PATH() );
            imagePath.append( mDataSystem.getIMAGEPATH() + File.separator );
            imagePath.append(dataimage.getDATA_FILE());

            File imageFile = new File( imagePath.toString());

            if (imageFile.exists() == true) {

                // The first decode at half size only measures the image. The visible decode uses
                // full size when the longer side of that half-size bitmap is at most 320,
                // otherwise half size. For example, a 1280x960 file decodes to 640x480, and 640 >
                // 320, so it is shown at 640x480. A 600x400 file decodes to 300x200, so it is
                // shown at full 600x400.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;

                Bitmap dispBmp = BitmapFactory.decodeFile(imageFile.getPath(), opt );

                if (dispBmp.getWidth() > dispBmp.getHeight() ) {
                    if ( dispBmp.getWidth() <= 320 ) {
                        opt.inSampleSize = 1;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    } else  {
                        opt.inSampleSize = 2;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    }
                } else {
                    if ( dispBmp.getHeight() <= 320 ) {
                        opt.inSampleSize = 1;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    } else  {
                        opt.inSampleSize = 2;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    }    
                }

                dispBmp.recycle();

            } else {
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "ファイルが存在しません:" + imageFile.toString(), null, "0", mDataInfo, mDataSystem );
            }

            mCurrentDispImagePath = imagePath.toString();

        }



        mStrLoadDate            = dataimage.getLOADDATE();

        mStrEditTextKind        = dataimage.getIMAGE_NM();
        // An empty IMAGE_NM falls back to PICTURE_NM.
        if ( "".equals(mStrEditTextKind) ) 
            mStrEditTextKind    = dataimage.getPICTURE_NM();

        TextView mPictureNm     = (TextView) findViewById( R.id.PictureDispPictureNm );
        mPictureNm.setText( mStrEditTextKind );

        // STATUS 2 shows "sent", 1 or 5 shows "taken", and any other value shows "none".
        if ( 2 == dataimage.getSTATUS() ) {
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_send).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_send) );

       } else if ( 1 == dataimage.getSTATUS()  || 5 == dataimage.getSTATUS()  ) { 
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_taken).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_taken) );

        } else {
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_none).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_none) );

        }

        if( dataimage.getOUTPUT() ==1 ) mBolCheckOutput=true;
        else                            mBolCheckOutput=false;


        mStrTextDispOrder = dataimage.getDISP_ORDER();
        // An empty DISP_ORDER shows the SEQ_NO instead.
        if(mStrTextDispOrder.equals("")) {
            mStrTextDispOrder = String.valueOf(dataimage.getSEQ_NO());
        }

        mBBDispFlg        = dataimage.getBLACKBOARD_DISP_FLG();

        if ( mBBDispFlg.equals("1") ) {
            mBLACKBOARD_ID  = dataimage.getBLACKBOARD_ID();
            mBoardPosition = dataimage.getBLACKBOARD_POSITION();
            mBoardSize     = dataimage.getBLACKBOARD_SIZE();

            StringBuilder  bbXmlPath_Filename  = new StringBuilder();
            //黒板用ＸＭＬファイル名
            bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
            bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
            bbXmlPath_Filename.append(dataimage.getBLACKBOARD_XMLFILE());


            mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
        } else {
            // These are reset so a hidden blackboard does not inherit the previous photo's id,
            // position, size or XML path.
            mBLACKBOARD_ID      = "0";
            mBoardPosition      = 0;
            mBoardSize          = 0.0f;
            mBLACKBOARD_XMLFILE = "";
        }

        // The icon shows position 0 when no blackboard is displayed.
        DispBoardPositionIcon(mBoardPosition);


        mStrEditTextComment	= dataimage.getCOMMENT();


        // A separate copy of the displayed entry, so edits work on it rather than on the list
        // entry.
        mDataimageC = (DataImage)dataimage.clone();

        viewPic.invalidate();
        mTextViewStatus.invalidate();
        // The options menu is rebuilt so its items follow the new photo's state.
        invalidateOptionsMenu();


        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 終了", null, "0", mDataInfo, mDataSystem );


	}/* dispImage */


   	/** 写真名を画面に表示する */
   	private void dispPictureName( ) {
        // Redraws from the cached name without reading the list again.
        TextView mPictureNm     = (TextView) findViewById( R.id.PictureDispPictureNm );
        mPictureNm.setText( mStrEditTextKind );
   	}	

   	/**
   	 * Navigation requests for dispImage. Only Current leaves the index and work.jpg untouched.
   	 */
   	private enum DispType  {

   		First,
   		Previous,
   		Next,
   		Last,
   		Current

   	}

}/* class PictureDispActivity */
