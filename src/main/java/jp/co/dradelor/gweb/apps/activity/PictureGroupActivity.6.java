package jp.co.dradelor.gweb.apps.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 撮影結果処理
 */
public class PictureGroupActivity extends GWebBaseActivity
{
    private DataSystem mDataSystem;             // システムデータ
    private DataInfo mDataInfo;                 // 案件情報
    private ProgressDialog mProgressDlg;        // 進捗ダイアログ
    private List<DataImage> mDataImageList;     // 画像写真リスト(グループ)
    private List<DataImage> mDataImageDispList;      // 一時保管用(Clone)
    private String mDispCondition;
    private String mInputEditTextWords;

    private int mGROUP_NO;                      // グループNO
    private Context mContext;                   // コンテキスト
    private long mPictureTime;
    private boolean mGpsInfoGotten;
    private boolean mHasUpdated;
    private int mClickedIndex;          // 処理を行うための行Index;
    private int mSEQ_NO;
    protected static ComCrypt mCrypt;
    /**
     * Saves the picture just taken for the clicked row on a worker thread behind a dialog that
     * cannot be cancelled. The handler gets message 2 on success and 1 on failure, and always gets
     * 3 to close the dialog.
     */
    private void processCameraPictureWithThread() {

        mProgressDlg = ProgressDialog.show(PictureGroupActivity.this, "", getText(R.string.message_processing), true, false);
        mProgressDlg.setCancelable(false);

        final Thread newThread = new Thread(new Runnable() {       // インスタンス生成
            @Override
            public void run() {
                boolean datafolderInited = false;
                try {
                    // 撮影写真データ保存処理 開始
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始", null, "0", mDataInfo, mDataSystem);

                    DataEdit de = new DataEdit();
                    // An empty DATA_PATH means the project folder does not exist yet. It is
                    // created here and the flag is set, so a later failure can remove the folder
                    // again.
                    if ("".equals(mDataInfo.getDATA_PATH())) {
                        de.makeBukkenDir(mDataSystem, mDataInfo,mContext);
                        setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
                        datafolderInited = true;
                        try {
                            // The key is only set up when the folder is newly made. A failure is
                            // logged but not rethrown, so saving goes on.
                            mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
                        } catch(Exception e) {
                            e.printStackTrace();
                            // 暗号化キーセットエラー
                            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 暗号化キー セットエラー", null, "1", mDataInfo, mDataSystem);
                        }
                    }

                    //出力写真のフォルダを作成
                    File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH());
                    // mkdir makes only the last level of the path and its result is ignored, so
                    // the DATA_PATH folder must already exist.
                    if (false == dirout.exists()) {
                        dirout.mkdir();
                    }

                    //CALSモード判定
                    String _strLog ="";
                    if (mDataSystem.getCalsModeFlg()){
                        _strLog = "Calsモード:有効 ";
                    }else{
                        _strLog = "Calsモード:無効 ";
                    }
                    //撮影前黒板編集モード判定
                    if (true == mDataSystem.getPreEditModeFlg()){
                        _strLog += "撮影前黒板編集モード:有効";
                    }else{
                        _strLog += "撮影前黒板編集モード:無効";
                    }

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", _strLog, null, "0", mDataInfo, mDataSystem);

                    //------------------------------------
                    //撮影結果処理の呼び出し
                    //------------------------------------
                    DataImage di=null;
                    // Either CALS mode or pre-edit blackboard mode sends the picture to the CALS
                    // variant.
                    if ((mDataSystem.getCalsModeFlg() == true) || (mDataSystem.getPreEditModeFlg() == true)) {
                        di = processCameraPicture_CALS(mPictureTime);
                    }else{
                        di = processCameraPicture(mPictureTime);
                    }

                    // 一時保管処理
                    mDataImageDispList.set(mClickedIndex, (DataImage) di.clone());

                    // 全データリストの該当データを置き換え
                    for (int i = 0; i <= mDataImageList.size()-1; i++){
                        DataImage diw=mDataImageList.get(i);
                        // A row is matched on all three of SEQ_NO, GROUP_NO and GSEQ_NO, and only
                        // the first match is replaced. With no match the full list is left
                        // unchanged.
                        if ((diw.getSEQ_NO() == di.getSEQ_NO()) && (diw.getGROUP_NO() == di.getGROUP_NO()) && (diw.getGSEQ_NO() == di.getGSEQ_NO())){
                            // The full list holds di itself, while the display list was given a
                            // clone, so later edits to one do not reach the other.
                            mDataImageList.set(i, di);
                            break;
                        }
                    }

                    // DB更新処理
                    de.updateImageOneData(mDataSystem,mDataInfo, di);
                    // The single row is written first, then the whole list.
                    de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

                    copyImageSetFile();     //全データ分へコピー

                    // 一時保管用データに反映
                    mDataImageDispList = new ArrayList<>();
                    // The display list is rebuilt from the full list for the current SEQ_NO and
                    // group. Condition "1" keeps only rows with status 0, so the row just shot
                    // (now status 1) drops out. Condition "2" keeps rows whose IMAGE_NM contains
                    // the input words. Any other value keeps every row.
                    for (int i = 0; i <= mDataImageList.size()-1; i++){
                        DataImage data=mDataImageList.get(i);

                        if ((data.getSEQ_NO() == mSEQ_NO) && (data.getGROUP_NO() == mGROUP_NO)) {
                            //画面表示中のデータセット
                            DataImage dataDispImage = (DataImage) data.clone();
                            if (mDispCondition.equals("1")) {
                                if (dataDispImage.getSTATUS() == 0) {//0:未撮影
                                    mDataImageDispList.add(dataDispImage);
                                }
                            } else if (mDispCondition.equals("2")) {
                                if (dataDispImage.getIMAGE_NM().contains(mInputEditTextWords)) {
                                    mDataImageDispList.add(dataDispImage);
                                }
                            } else {
                                // 全てのデータを表示させる
                                mDataImageDispList.add(dataDispImage);
                            }
                        }
                    }

                    //UI更新
                    progressbarHandler.sendEmptyMessage(2);
                    // Set only when every step above has succeeded.
                    mHasUpdated=true;
                } catch(Exception e) {
                    e.printStackTrace();
                    // 撮影写真データ保存処理エラー
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                    // Rolls back a folder created in this run. DATA_PATH and SHARE_KEY are cleared
                    // so the next attempt creates them again.
                    if (datafolderInited == true){
                        FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
                        mDataInfo.setDATA_PATH("");
                        mDataInfo.setSHARE_KEY("");
                    }

                    progressbarHandler.sendEmptyMessage(1);
                }finally{
                    // 進捗ダイアログを閉じる
                    progressbarHandler.sendEmptyMessage(3);

                    // 作業ファイルがあれば削除
                    final StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                    // The camera work file is deleted whether or not saving succeeded, together
                    // with the blackboard work files below.
                    workFilePath.append("work.jpg");
                    final File workPicfile = new File(workFilePath.toString());
                    if (workPicfile.exists() == true) {
                        workPicfile.delete();
                    }
                    //BB画像ファイルがあれば削除
                    String strBBWorkFile =  mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
                    String strBBTempFile =  mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
                    String strBBWorkOrgFile =  mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
                    File ff = new File(strBBWorkFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }
                    ff = new File(strBBTempFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }
                    ff = new File(strBBWorkOrgFile);
                    if (ff.exists() == true) {
                        ff.delete();
                    }

                    // 撮影写真データ保存処理 終了
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了", null, "0", mDataInfo, mDataSystem);
                }
            }
        });

        newThread.start();
    }
    /**
     * Builds every output file on a clone of the clicked display row, so the list is untouched if
     * this throws. All files share one base name, DATA_PATH + IMAGEPATH/PROJECT_NO_SEQ_GROUP_GSEQ.
     * For example, project P1 with SEQ 3, GROUP 1 and GSEQ 2 gives P1_3_1_2 with the endings
     * .jpg.org, .jpg, .bbx, .md5 and .jpg.crp.
     */
    private DataImage processCameraPicture(long pPicureTime) throws Exception {
        StringBuilder imageSdPath_Filename = new StringBuilder();
        DataImage dataImageClone = (DataImage)mDataImageDispList.get(mClickedIndex).clone();

        // 出力画像ファイルのファイル名を生成する
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");

        imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

        final StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
        workFilePath.append("work.jpg");
        final File workPicfile = new File(workFilePath.toString());

        // Stays false until the GPS and blackboard fields are filled in.
        mGpsInfoGotten=false;
        // If no location is found for the picture time and GPS_KBN is "1" (required), this throws,
        // which makes the caller roll back. Otherwise the coordinates are left blank, the
        // satellite count is 0, and the load date is the current time to the millisecond.
        if (mGpsLocations.getLocationInfo(pPicureTime) == false){
            // GPS情報を保存
            if ("1".equals(dataImageClone.getGPS_KBN())) {
                //必須設定の場合は、エラーとする。
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
                throw new Exception("GPS情報の取得が失敗しました!");
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
            String loadDate=sdf.format(new Date(System.currentTimeMillis()));
            dataImageClone.setGPS_LATITUDE("");
            dataImageClone.setGPS_LONGITUDE("");
            dataImageClone.setLOADDATE(loadDate);
            dataImageClone.setGPS_SATELLITECNT(0);
        }else{
            dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
            dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
            dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
            dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
        }

        // グループNOが1の場合、名称を整形する
        if (dataImageClone.getGROUP_NO() == 1) {
            dataImageClone.setGROUP_NM(DataEdit.formatImageName2(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
            dataImageClone.setPICTURE_NM(DataEdit.formatImageName2(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
            dataImageClone.setIMAGE_NM(DataEdit.formatImageName2(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
        }

        // 黒板関連情報を保存
        if (dataImageClone.getSTATUS() == 0) {//0:未撮影
            // Blackboard settings are copied from the project only for rows not yet shot (status
            // 0). A retake keeps the row's existing settings.
            if (mDataSystem.getPictureAddGPSFlg() == true) {
                dataImageClone.setGPS_ADD_FLG("1");		//出力画像にGPS情報を書き込む
            } else {
                dataImageClone.setGPS_ADD_FLG("0");		//出力画像にGPS情報を書き込まない
            }

            dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
            dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
            dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
            dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
            dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
            dataImageClone.setBLACKBOARD_XMLFILE("");			//写真撮影・選択時は未設定に戻す

            //以下の値が未設定の場合、適切な値をセットする。
            if (mDataInfo.getBLACKBOARD_POSITION()==0){
                // A value of 0 means unset. Position falls back to 6 and size to 1.
                dataImageClone.setBLACKBOARD_POSITION(6);
            }
            if (mDataInfo.getBLACKBOARD_SIZE()==0){
                dataImageClone.setBLACKBOARD_SIZE(1);
            }
        }

        mGpsInfoGotten = true;

        // 出力画像ファイル(元データ)を作成('.jpg.org')
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
        // The original is copied before the display file is made from the same work file.
        backupOrigFile(workPicfile.getPath(), destOrigFilePath);

        //表示用画像、Md5、圧縮送信用ファイル作成
        //---------------------------------------------

        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

        int rotateDegrees = 0;
        // The angle is 90 when the default-orientation flag is on, otherwise 0.
        if (mDataSystem.getPictureDefaultOrientationFlg() == true) {
            rotateDegrees = 90;
        }
        dataImageClone.setAngle(rotateDegrees);

        // 黒板XMLファイルのパス
        String destBBXmlFilePath=imageSdPath_Filename.toString() + ".bbx";

        boolean bAddGPSFlg = false;
        if (dataImageClone.getGPS_ADD_FLG().equals("1")){
            bAddGPSFlg = true;

        }

        //表示用画像作成
        if(dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")){
            // The XML file name is recorded only when the blackboard is shown.
            dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
        }

        PictureActivity.makeDisplayFile2(workPicfile.getPath(),destDispFilePath, dataImageClone.getGpsInfoString(),rotateDegrees,bAddGPSFlg, mDataSystem, mDataInfo, dataImageClone, destBBXmlFilePath, this.getBaseContext(),true);

        // bAddGPSFlg is passed by value, so this puts back the value read before makeDisplayFile2,
        // whatever that call did to the object.
        if (bAddGPSFlg == true){
            dataImageClone.setGPS_ADD_FLG("1");
        } else {
            dataImageClone.setGPS_ADD_FLG("0");
        }
        
        // Only the file name is stored, not its folder.
        dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
        dataImageClone.setSTATUS(1);	//1:撮影済

        // 出力画像ファイル用のMD5を作成('.md5')
        String hashValue = makeMd5File(imageSdPath_Filename.toString() + ".md5", destDispFilePath);
        // The hash is taken from the finished display .jpg, so it must come after
        // makeDisplayFile2.
        dataImageClone.setHASHCODE(hashValue);

        // 送信用ファイル('.jpg.crp')
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
        makeSendFile(destDispFilePath, destSendFilePath);

        return dataImageClone;
    }

    /**
     * Message 1 reports an error, 2 refreshes the UI after success, and 3 closes the progress
     * dialog.
     */
    Handler progressbarHandler;


}
