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

/**
 * 写真機能のメイン画面
 */
public class PictureActivity extends GWebBaseActivity 
{

    private int mSelectPosition = 0;  //選択位置
	private GridView mgrid_main;  // グリッドビュー
	
	private List<DataImage> mDataImageDispList;  //表示用画像データ

	private String mBBDispFlg;  //ダイアログのデータ
	private String mBLACKBOARD_ID;
	private String mBLACKBOARD_XMLFILE;
	private int mBoardPosition;
	private float mBoardSize;
	private String mBoardColor;
	private String mBoardTextSize;

	private boolean mOkFlg;  // OKボタン押下フラグ

    private DataSystem mDataSystem = null;
    private DataInfo mDataInfo = null;

    private long mPictureTime;
	private Context mContext;

    /**
     * ＧＰＳを起動し、その後でカメラを起動
     */
    private void startCamera(){

		//		GPSのチェック
        DataImage mDataImage = mDataImageDispList.get(mSelectPosition);
        // GPS type "1" means the shot needs a position, so without a GPS fix no camera is started.
        if("1".equals(mDataImage.getGPS_KBN())) {
            if(!mIsGpsAvailable) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "GPSが補足出来ないため撮影出来ません",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
                
                Toast.makeText(this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
                // The grid is re-enabled on every path that does not launch the camera; after a
                // launch it is re-enabled in onActivityResult.
                mgrid_main.setEnabled(true);
                return;
            }
        }
        //--- ログ出力処理 ------------------------------
        String calsFlg;
        if(mDataSystem.getCalsModeFlg()){
        	calsFlg = "Calsモード:有効 ";
        }else{
        	calsFlg = "Calsモード:無効 ";
        }
        
        String preEditFlg;
        if(mDataSystem.getPreEditModeFlg()){
        	preEditFlg = "撮影前黒板編集モード:有効";
        }else{
        	preEditFlg = "撮影前黒板編集モード:無効";
        }
        
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
				"startCamera", calsFlg+preEditFlg,  null, "0", mDataInfo, mDataSystem);
		//-----------------------------------------------

        //
        // CALSモードまたは撮影前黒板編集モード時、黒板設定が有れば黒板編集ダイアログを表示する
        if( mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg() ) {
        	// In this branch the camera starts only from the dialog's dismiss handler, and only
        	// after OK was pressed.
        	if(mDataImage.getBLACKBOARD_DISP_FLG().equals("1")) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定有り 撮影前黒板編集ダイアログ表示",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

            	final CustomBlackBoardEditDialog customEditDiaLog = new CustomBlackBoardEditDialog(mContext);

            	//  ダイアログを閉じた時
    			customEditDiaLog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				
    				@Override
    				public void onDismiss(DialogInterface dialog) {
                	// The screen is put back to portrait whichever button closed the dialog.
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            			//  [Cancel]ボタン押下時
            			if(!mOkFlg){
            				mgrid_main.setEnabled(true);
            			}else{
            				//  [OK]ボタン押下時
		                	// 写真処理中のステータスを通知
		            		mBeginLocating = true;
		            		// Each shot starts with a fresh location set, and mBeginLocating stays
		            		// true until the camera result comes back.
		            		mGpsLocations = new GpsLocations();
		            		
		            		Intent intent = new Intent(PictureActivity.this, CameraActivity.class);
		            		
		            		StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());  //	撮影用の保存パス
		            		strbWorkFile.append("work.jpg");
		            		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
		                	
		            		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
		            		intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
		                	
		                	// 写真の黒版設定
		            		intent.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
		            		// This branch reads the board settings from the fields, not from
		            		// mDataInfo as the other branches do.
		            		intent.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
		            		intent.putExtra("BLACK_BOARD_SIZE", mBoardSize);
		            		
		            		DataBlackBoardXml dataBlackBoardXml = null;
		            		String strBBMVersion = "";
		            		
		            		// When the board is not shown, no XML is read and an empty version is
		            		// passed.
		            		if(mBBDispFlg.equals("1")) {
		            			// 黒板情報読み込み
		            			dataBlackBoardXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
		                        // The first version entry of the temp board XML is used, so that
		                        // list must not be empty.
		                        DataBlackBoardVersion dataBlackBoardVersion = (DataBlackBoardVersion)dataBlackBoardXml.getBlackBoardVersion().get(0);
		                        strBBMVersion = dataBlackBoardVersion.getVersion();
		            		}
		            		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

		            		//黒板画像は作業用の黒板画像ファイル
		            		String strBBMImgFilePath = mDataSystem.getPictureWorkPath() + "bb_work.jpg";
		            		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
		            		
		            		//CALSモード格納
		            		intent.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
		            		intent.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
		            		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
		            		
		                	//--- ログ出力処理 ------------------------------
		                	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
		            				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
		    				//-----------------------------------------------
		            		
		                	//--- 写真撮影画面遷移 -----------------
		            		final int PICTURE = 1;
		            		// Request code 1 is the only code that onActivityResult handles.
		            		startActivityForResult(intent, PICTURE);
		            		}
    				}
            	});
            	
            	customEditDiaLog.show();

        	}else{
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定なし",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

            	//		カメラ起動
        		mBeginLocating = true;
        		mGpsLocations = new GpsLocations();
            	
        		Intent intent = new Intent(this, CameraActivity.class); 
        		
            	StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());
            	strbWorkFile.append("work.jpg");
        		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
            	
        		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
            	intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
            	
            	// 写真の黒版設定
        		intent.putExtra("BLACK_BOARD_DISP_FLG", mDataImage.getBLACKBOARD_DISP_FLG());
        		intent.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
        		intent.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
        		
        		// With no pre-edit dialog there is no board XML here, so the version is always
        		// empty.
        		String strBBMVersion = "";
        		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
        		// The image path points at the work board file even though this branch does not
        		// create it.
        		String strBBMImgFilePath = mDataSystem.getPictureWorkPath() + "bb_work.jpg";
        		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
        		
        		//CALSモード格納
        		intent.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
        		intent.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
        		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
        		
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
            	
            	//--- 写真撮影画面遷移 -----------------
        		final int PICTURE = 1;
        		startActivityForResult(intent, PICTURE);
        	}

        }else{
        	//		カメラ起動
    		mBeginLocating = true;
    		mGpsLocations = new GpsLocations();
        	
    		Intent intent = new Intent(this, CameraActivity.class); 
    		
        	StringBuilder strbWorkFile = new StringBuilder(mDataSystem.getPictureWorkPath());
        	strbWorkFile.append("work.jpg");
    		intent.putExtra("IMAGE_SAVE_FULL_PATH", strbWorkFile.toString());
    		intent.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
        	intent.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
        	
        	// 写真の黒版設定
    		intent.putExtra("BLACK_BOARD_DISP_FLG", mDataImage.getBLACKBOARD_DISP_FLG());
    		intent.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
    		intent.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
    		
    		// Both values stay empty when no board is shown, and the camera receives empty
    		// strings.
    		String strBBMImgFilePath = "";
    		String strBBMVersion = "";
    		String strBlackBoardDisp = mDataImage.getBLACKBOARD_DISP_FLG();
    		String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();
    		
    		if(strBlackBoardDisp.equals("1")) {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定有り",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

    			//黒板管理から黒板IDが一致する黒板の画像とバージョンを取得
    			for(int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
    				DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i);
    				if(!datBBM.getBLACKBOARD_ID().equals(mDataInfo.getBLACKBOARD_ID())) {
    					continue;
    				}
    				// An empty white image name means the gray image is used whatever the color
    				// setting. Otherwise color "0" selects gray, "1" white, "2" black, and any
    				// other value gray.
    				if(datBBM.getBLACKBOARD_IMG_W().equals("")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				} else if(strBlackBoardColor.equals("0")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				} else if(strBlackBoardColor.equals("1")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
    				} else if(strBlackBoardColor.equals("2")) {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
    				} else {
    					strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
    				}
    				// The version comes from the first version entry of the matching board's XML,
    				// so that list must not be empty.
    				DataBlackBoardXml dataBlackBoardXml = PictureDispActivity.readXmlData(mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML());
    				DataBlackBoardVersion dataBlackBoardVersion = (DataBlackBoardVersion)dataBlackBoardXml.getBlackBoardVersion().get(0);
    				strBBMVersion = dataBlackBoardVersion.getVersion();
    				break;
    			}

    			// 黒板設定を画像データのコピーに反映
    			DataImage dataimageC = (DataImage)mDataImageDispList.get(mSelectPosition).clone();
    			StringBuilder strbTmpFile = new StringBuilder();
    			strbTmpFile.append(mDataSystem.getPictureWorkPath()).append("temp").append(".bbx");
    			// These fields are also what the OK handler of the pre-edit dialog reads when it
    			// builds the camera intent.
    			mBBDispFlg = mDataImage.getBLACKBOARD_DISP_FLG();
    			mBLACKBOARD_ID = mDataInfo.getBLACKBOARD_ID();
    			mBLACKBOARD_XMLFILE = strbTmpFile.toString();
    			mBoardPosition = mDataInfo.getBLACKBOARD_POSITION();
    			mBoardSize = mDataInfo.getBLACKBOARD_SIZE();
    			mBoardColor = mDataInfo.getBLACKBOARD_COLOR();
    			mBoardTextSize = mDataInfo.getBLACKBOARD_TEXTSIZE();
    			dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
    			dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
    			dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
    			dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
    			dataimageC.setBLACKBOARD_SIZE(mBoardSize);
    			dataimageC.setBLACKBOARD_COLOR(mBoardColor);
    			dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
    			// Mode 0 is the private mode for the preferences file named after the package.
    			SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);

            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板画像作成 開始",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
    			makeWorkBB(dataimageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板画像作成 終了",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------

    			//作成した作業用の黒板画像を使用
    			StringBuilder strBBWorkFile = new StringBuilder();
    			// The path chosen in the loop above is replaced here by the generated work board
    			// image, so only the version found in the loop reaches the camera.
    			strBBMImgFilePath = strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg").toString();
    		} else {
            	//--- ログ出力処理 ------------------------------
            	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
        				"startCamera", "黒板設定なし",  null, "0", mDataInfo, mDataSystem);
				//-----------------------------------------------
    		}
    		intent.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
    		intent.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
    		intent.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());
    		
        	//--- ログ出力処理 ------------------------------
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
    				"startCamera", "画面遷移:写真撮影画面",  null, "0", mDataInfo, mDataSystem);
			//-----------------------------------------------
        	
        	//--- 写真撮影画面遷移 -----------------
    		final int PICTURE = 1;
    		startActivityForResult(intent, PICTURE);
        }

	}	
    
    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    	
    	super.onActivityResult(pRequestCode, pResultCode, pData);
    	
    	// The grid is re-enabled for every request code before the code is checked.
    	mgrid_main.setEnabled(true);
    	
    	if(1 == pRequestCode) {
    		
    		// System data is reloaded because the camera screen may have changed it.
    		mDataSystem = getDataSystem();
    		mBeginLocating = false;
    		// -1 is RESULT_OK. A result without data is handled as a cancel.
    		if(pResultCode == -1 && pData != null) {
        			//--- ログ出力処理 ------------------------------
    	        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
    	    				"onActivityResult", "写真撮影 成功",  null, "0", mDataInfo, mDataSystem);
    				//-----------------------------------------------

        		mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());

        		processCameraPictureWithThread();  //スレッドを使用し撮影画像を処理

    		} else {

    			//--- ログ出力処理 ------------------------------
    	        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
	    				"onActivityResult", "写真撮影 失敗(キャンセル)",  null, "0", mDataInfo, mDataSystem);
    			//-----------------------------------------------

    			// 黒板の作業ファイルを削除
    			String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
    			String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
    			String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
    			File bbFile = new File(strBBWorkFile);
	            if(bbFile.exists()) {
	            	bbFile.delete();
	            }
	            File bbFile1 = new File(strBBTempFile);
	            if(bbFile1.exists()) {
	            	bbFile1.delete();
	            }
	            File bbFile2 = new File(strBBWorkOrgFile);
	            if(bbFile2.exists()) {
	            	bbFile2.delete();
	            } 
	           
	            // 受け渡し用の画像データを解放する
	            releaseDeliveryData("CALS_DATA_IMAGE");
    		}
            // Auto send and the receiver are restarted after any camera result, whether it
            // succeeded or not.
            mIsAutoSendAvailable = true;
            
        	super.startReceiver();
        }
        
    }
    
}
