package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;
import java.io.File;
import java.io.FileFilter;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真一覧アクティビティ<br>
 * 写真情報をグリッドビューで一覧表示する<br>
 */
public class PictureActivity extends GWebBaseActivity {
    // 共有メンバ以外で利用するデータオブジェクト
    private DataSystem      mDataSystem     = null;                 // システムデータ
    private DataInfo        mDataInfo       = null;                 // 設定データ
    private ProgressDialog   mProgressDlg    = null;                 // プログレスダイアログ

    // メンバ変数
    private Context         mContext    = null;

    /** クラッシュデータチェック用プログレスバーハンドラ */
    protected Handler          mCrashDataProgressbarHandler = null;

    private GridView        mgrid_main = null;

    // 写真一覧情報
    private List<DataImage>    mDataImageList      = null;
    /**
     * These lists are handed to the group and detail screens together with mDataImageList.
     */
    private List<DataImage>    mDataImageListAdd   = null;
    private List<DataImage>    mDataImageListAddAll= null;
    private List<DataImage>    mDataImageDispList  = null;
    /**
     * Passed on as DELI_KEY_DISP_CONDITION so the next screen keeps the same filter.
     */
    private String          mDispCondition;
    /**
     * Passed on as DELI_KEY_SEARCH_WORDS.
     */
    private String          mInputEditTextWords;

    /**
     * Becomes true once a restore has written data. It is passed to later screens as
     * IMAGE_UPDATED.
     */
    private boolean         mHasUpdated = false;

    /** 修復完了フラグ */
    private boolean         mRestoreCrashData = false;

    /**
     * Index into mDataImageDispList of the last tapped item.
     */
    private int             mSelectPosition     = 0;

    /**
     * メニュー選択イベント
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {

        switch (pItem.getItemId()) {
            // 戻るボタン押下
            case 1:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Menu items reuse the on-screen buttons through performClick, so each action is
                // handled in one place.
                findViewById(R.id.PictureBtnBack).performClick();
                return true;

            // 追加ボタン押下
            case 2:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 追加ボタン 押下", null, "0", mDataInfo, mDataSystem);

                findViewById(R.id.PictureBtnAdd).performClick();
                return true;

            // 並び替えボタン押下
            case 3:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 並び替えボタン 押下", null, "0", mDataInfo, mDataSystem);

                File fileImageDat = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
                // Sort and report-output only proceed when the image dat file exists or the
                // picture count is non-zero. Otherwise the menu item is consumed without any
                // action.
                if (fileImageDat.exists() || (mDataInfo.getSTATUS_PICTURE_CNT() != 0)) {
                    findViewById(R.id.PictureBtnOrder).performClick();
                }
                return true;

            // 報告書出力設定ボタン押下
            case 4:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 報告書出力設定ボタン 押下", null, "0", mDataInfo, mDataSystem);

                File fileImageDat2 = new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEDATFILE());
                // Same precondition as the sort item: an image dat file or a non-zero picture
                // count.
                if (fileImageDat2.exists() || (mDataInfo.getSTATUS_PICTURE_CNT() != 0)) {
                    findViewById(R.id.PictureBtnOutput).performClick();
                }
                return true;

            // 表示条件ボタン押下
            case 5:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 表示条件ボタン 押下", null, "0", mDataInfo, mDataSystem);

                // A new dialog is created on every selection.
                CustomDispConditionDialog mCustomDialog = new CustomDispConditionDialog(mContext);
                mCustomDialog.show();
                return true;

            // 表示切替ボタン押下
            case 6:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 表示切替ボタン 押下", null, "0", mDataInfo, mDataSystem);

                // A new dialog is created on every selection.
                CustomOutputTypeDialog mCustomOutputTypeDialog = new CustomOutputTypeDialog(mContext);
                mCustomOutputTypeDialog.show();
                return true;

            // データ修復を指示
            case 7:
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー ベリファイボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Restoring only starts after the user confirms in the dialog.
                confirmRestoreListData();
                return true;

            // Any item id other than 1 to 7 is left to the base class.
            default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    /**
     * クラッシュリストデータ修復確認ダイアログ表示
     */
    private void confirmRestoreListData() {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "confirmRestoreListData",
                "修復確認ダイアログ表示", null, "0", mDataInfo, mDataSystem);
        MessageDialog.showConfirmYesDialog(PictureActivity.this, this
                .getText(R.string.common_alert_title_question), this
                .getText(R.string.picture_message_restore_crashdata_confirm1),
                new DialogInterface.OnClickListener() {

                    /**
                     * ダイアログボタン押下イベント
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "confirmRestoreListData", "修復確認ダイアログ表示 YESボタン 押下",
                                null, "0", mDataInfo, mDataSystem);
                        // The restore runs on a worker thread, so the UI thread is not blocked
                        // while .info files are read.
                        startRestoreListDataThread();
                    }
                }, new DialogInterface.OnClickListener() {

                    /**
                     * ダイアログボタン押下イベント
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "confirmRestoreListData", "修復確認ダイアログ表示 NOボタン 押下",
                                null, "0", mDataInfo, mDataSystem);
                        // 押下時処理なし
                    }

                });
    }

    /**
     * 修復スレッド開始
     */
    protected void startRestoreListDataThread() {

        // プログレス開始表示
        mProgressDlg
                = ProgressDialog.show(this, "", this
                        .getText(R.string.picture_message_restore_crashdata_message1), true, false);
        mProgressDlg.setCancelable(false);

        // 別スレッドの実行開始
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The completion flag is cleared before each run, so restoreListDataEnd only
                // refreshes the grid and shows the toast when this run actually wrote data. The
                // finally below signals the handler even if the restore throws, so the progress
                // dialog is not left open.
                try {
                    // 修復完了フラグをクリア
                    mRestoreCrashData = false;
                    restoreListDataMain(mDataInfo.getDATA_PATH());
                } finally {
                    //プログレスバーを非表示にする。
                    mCrashDataProgressbarHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * .infoファイルフィルタ定義
     * @return FileFilterオブジェクト
     */
    private static FileFilter getInfoFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Accepts any name containing ".info" after its first character, not only names
                // ending in it. "12.info" and "12.info.bak" both pass, while a file named just
                // ".info" (index 0) is rejected.
                return file.getName().lastIndexOf(".info") > 0;
            }
        };
    }

    /**
     * リカバリーファイル復旧メイン
     * @param pDataPath リカバリーファイル復旧対象フォルダ
     */
    protected void restoreListDataMain(String pDataPath) {
        try {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "restoreListDataMain", "データ修復処理開始", null, "0", mDataInfo, mDataSystem);

            // 写真フォルダ内の写真情報ファイル(.info)をすべて読み込む。
            File fileImage = new File(pDataPath + mDataSystem.getIMAGEPATH() + File.separator);
            // listFiles returns null when the folder is missing or unreadable. The length check
            // below then throws, and the outer catch logs it as a restore error, so nothing is
            // written.
            File[] files = fileImage.listFiles(getInfoFileFilter());

            // データアクセスクラスの作成
            DataEdit de = new DataEdit();

            boolean bSetFlg = false;
            DataImage dataImageWork = null;

            // With no .info files the method returns without writing. mRestoreCrashData stays
            // false, so no refresh or toast follows.
            if (files.length > 0) {
                // 写真情報ファイルを1つずつ読み込み
                for (int i = 0; i < files.length; i++) {

                    try {
                        // An unreadable .info file is logged at level "1" and skipped. The
                        // remaining files are still processed.
                        dataImageWork = de.getImageDataInfo(mDataSystem, mDataInfo, files[i].toString());
                    } catch (Exception e) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                "restoreListDataMain", "写真情報ファイル(infoファイル) 読み込みエラー:"
                                        + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                        dataImageWork = null;
                    }

                    // 読み込んだレコードが既に存在しているかをシーケンスデータで比較
                    // 同じものがあったら上書き、なければ追加
                    if (dataImageWork != null) {
                        boolean bCheck = false;
                        // Records match on the triple SEQ_NO, GROUP_NO and GSEQ_NO. Only the first
                        // match is overwritten in place. If two .info files carry the same triple,
                        // whichever listFiles returns later wins, and listFiles gives no ordering
                        // guarantee.
                        for (int i2 = 0; i2 <= mDataImageList.size() - 1; i2++) {

                            DataImage diw = mDataImageList.get(i2);

                            if (diw.getSEQ_NO() == dataImageWork.getSEQ_NO()
                                    && diw.getGROUP_NO() == dataImageWork.getGROUP_NO()
                                    && diw.getGSEQ_NO() == dataImageWork.getGSEQ_NO()) {
                                diw.setSEQ_NO(dataImageWork.getSEQ_NO());
                                diw.setGROUP_NO(dataImageWork.getGROUP_NO());
                                diw.setGSEQ_NO(dataImageWork.getGSEQ_NO());
                                diw.setSTATUS(dataImageWork.getSTATUS());
                                diw.setDATA_FILE(dataImageWork.getDATA_FILE());
                                diw.setLOADDATE(dataImageWork.getLOADDATE());
                                diw.setHASHCODE(dataImageWork.getHASHCODE());
                                diw.setGROUP_ID(dataImageWork.getGROUP_ID());
                                diw.setGROUP_NM(dataImageWork.getGROUP_NM());
                                diw.setPICTURE_ID(dataImageWork.getPICTURE_ID());
                                diw.setPICTURE_NM(dataImageWork.getPICTURE_NM());
                                diw.setGROUP_KBN(dataImageWork.getGROUP_KBN());
                                diw.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
                                diw.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
                                diw.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
                                diw.setAngle(dataImageWork.getAngle());
                                diw.setGPS_KBN(dataImageWork.getGPS_KBN());
                                diw.setOUTPUT(dataImageWork.getOUTPUT());
                                diw.setDISP_TYPE(dataImageWork.getDISP_TYPE());
                                diw.setIMAGE_NM(dataImageWork.getIMAGE_NM());
                                diw.setDISP_ORDER(dataImageWork.getDISP_ORDER());
                                diw.setDATA_KBN(dataImageWork.getDATA_KBN());
                                diw.setCOMMENT(dataImageWork.getCOMMENT());
                                diw.setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
                                diw.setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
                                diw.setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
                                diw.setBLACKBOARD_POSITION(dataImageWork.getBLACKBOARD_POSITION());
                                diw.setBLACKBOARD_SIZE(dataImageWork.getBLACKBOARD_SIZE());
                                diw.setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
                                diw.setBLACKBOARD_COLOR(dataImageWork.getBLACKBOARD_COLOR());
                                diw.setBLACKBOARD_TEXTSIZE(dataImageWork.getBLACKBOARD_TEXTSIZE());
                                mDataImageList.set(i2, diw);
                                bCheck = true;
                                bSetFlg = true;
                                break;
                            }
                        }
                        if  (!bCheck) {
                            mDataImageList.add(dataImageWork);
                            bSetFlg = true;
                        }
                    }
                }
            } else {
                // 写真情報ファイルなしの場合
                return;
            }

            // データ更新
            if (bSetFlg) {
                // The whole in-memory list is written once, after all files are merged, and only
                // if at least one record was updated or added.
                de.updateImageData(mDataSystem, mDataInfo, mDataImageList, false);

                // 修復完了フラグON
                mRestoreCrashData = true;
                // Marks the list as changed. The flag is handed to the next screen as
                // IMAGE_UPDATED.
                mHasUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "restoreListDataMain", "データ修復エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
        } finally {
            // This also runs on the early return when no .info files exist. On every path the
            // super handler receives message 3, in addition to the message the restore thread
            // sends to mCrashDataProgressbarHandler.
            mSuperProgressbarHandler.sendEmptyMessage(3);
        }

    }

    /**
     * 修復結果表示
     */
    protected void restoreListDataEnd() {
        // データ更新されていたら、一覧表更新
        if (mRestoreCrashData) {
            //グリッドリストを表示する。
            dispDataRefresh();
            //修正完了のメッセージを出す。
            Toast.makeText(this,
                    R.string.picture_message_restore_complete,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * グリッド上のアイテムがクリックされた時の処理
     * @param pPosition クリックされた位置
     */
    private void gridviewItemClick(int pPosition) {
        // 多重クリック防止
        mgrid_main.setEnabled(false);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                "gridviewItemClick", "写真選択 処理開始", null, "0", mDataInfo, mDataSystem);

        // The tapped position is kept so it is known when control comes back from the next screen.
        mSelectPosition = pPosition;

        // 選択された写真情報取得
        DataImage dataImage = mDataImageDispList.get(pPosition);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                "gridviewItemClick", "選択された写真情報:", dataImage.getImageLog(), "0", mDataInfo, mDataSystem);

        // A GROUP_KBN of "1" opens the group's photo list. Otherwise STATUS 0 means not taken, and
        // any other STATUS opens the detail screen.
        if (dataImage.getGROUP_KBN().equals("1")) {
            // 写真グループの場合
            Intent intentGroup = new Intent(this, PictureGroupActivity.class);
            intentGroup.setAction(Intent.ACTION_VIEW);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "グループ:" + dataImage.getGROUP_NM(), null, "0", mDataInfo, mDataSystem);
            // The group screen gets SEQ, GROUP and GROUP_ID but no GSEQ_NO. The whole group is
            // opened, not a single photo.
            setDeliveryData("CLICKED_SEQ_NO", Integer.valueOf(dataImage.getSEQ_NO()));
            setDeliveryData("CLICKED_GROUP_NO", Integer.valueOf(dataImage.getGROUP_NO()));
            setDeliveryData("CLICKED_GROUP_ID", dataImage.getGROUP_ID());
            // The same list objects held by this screen are handed over, together with the current
            // display condition and search words.
            setDeliveryData("DATA_IMAGE_LIST", mDataImageList);
            setDeliveryData("DATA_IMAGE_DISP_LIST", mDataImageDispList);
            setDeliveryData("DATA_IMAGE_LIST_ADD", mDataImageListAdd);
            setDeliveryData("DATA_IMAGE_LIST_ADD_ALL", mDataImageListAddAll);
            setDeliveryData("IMAGE_UPDATED", Boolean.valueOf(mHasUpdated));
            setDeliveryData("CLICK_POSITION", Integer.valueOf(pPosition));
            setDeliveryData("DELI_KEY_DISP_CONDITION", mDispCondition);
            setDeliveryData("DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "画面遷移:グループ内写真一覧画面", null, "0", mDataInfo, mDataSystem);
            // Both transitions use request code 1.
            nextActivity(intentGroup, 1);
        } else if (dataImage.getSTATUS() == 0) {
            // 未撮影の場合
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "未撮影写真:" + dataImage.getIMAGE_NM(), null, "0", mDataInfo, mDataSystem);
            // An empty DATA_PATH skips the on-disk check and goes straight to the camera.
            if (!mDataInfo.getDATA_PATH().equals("")) {
                // 既に写真ファイルが存在するかチェック
                StringBuilder imageSdPath_Filename = new StringBuilder();
                imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
                imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
                // The path is DATA_PATH + IMAGEPATH + separator + PROJECT_NO_SEQ_GROUP_GSEQ.jpg.
                // For example, project "P01", SEQ 3, GROUP 0, GSEQ 2 gives "P01_3_0_2.jpg".
                // DATA_PATH and IMAGEPATH are joined with no separator, so DATA_PATH must already
                // end with one.
                imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getSEQ_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getGROUP_NO()).append("_");
                imageSdPath_Filename.append(dataImage.getGSEQ_NO());
                String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
                File checkFile = new File(destDispFilePath);
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                        "gridviewItemClick", "DATA_PATH情報有り:" + checkFile.getAbsolutePath(),
                        null, "0", mDataInfo, mDataSystem);
                // The photo is listed as not taken (STATUS 0), but its file is already on disk.
                // The user chooses between restoring the list from the .info files and shooting
                // again.
                if (checkFile.exists()) {
                    // 既に登録済みの場合は確認ダイアログを表示
                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                            "gridviewItemClick", "DATA_PATH情報有り:ファイルが存在するため確認ダイアログ表示",
                            null, "0", mDataInfo, mDataSystem);
                    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_attention),
                            getText(R.string.picture_toast_already_takepicture),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // はいの場合データ修復処理
                                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                            "gridviewItemClick", "DATA_PATH情報有り:データ修復処理実行",
                                            null, "0", mDataInfo, mDataSystem);
                                    startRestoreListDataThread();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // いいえの場合撮影処理
                                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                                            "gridviewItemClick", "DATA_PATH情報有り:通常通り撮影処理を実行",
                                            null, "0", mDataInfo, mDataSystem);
                                    startCamera();
                                }
                            });
                    // The dialog does not block, so return here. Otherwise the camera would start
                    // before the user answers.
                    return;
                }
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                        "gridviewItemClick", "DATA_PATH情報有り:ファイルが存在しないため通常通り撮影処理を実行",
                        null, "0", mDataInfo, mDataSystem);
            }
            startCamera();
        } else {
            // 撮影済の場合
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "撮影済写真:" + dataImage.getIMAGE_NM() + " ファイル名:" + dataImage.getDATA_FILE(),
                    null, "0", mDataInfo, mDataSystem);
            Intent intentDisp = new Intent(this, PictureDispActivity.class);
            intentDisp.setAction(Intent.ACTION_VIEW);
            // The detail screen additionally receives CLICKED_GSEQ_NO to identify the single photo
            // within its group.
            setDeliveryData("CLICKED_SEQ_NO", Integer.valueOf(dataImage.getSEQ_NO()));
            setDeliveryData("CLICKED_GROUP_NO", Integer.valueOf(dataImage.getGROUP_NO()));
            setDeliveryData("CLICKED_GROUP_ID", dataImage.getGROUP_ID());
            setDeliveryData("CLICKED_GSEQ_NO", Integer.valueOf(dataImage.getGSEQ_NO()));
            setDeliveryData("DATA_IMAGE_LIST", mDataImageList);
            setDeliveryData("DATA_IMAGE_DISP_LIST", mDataImageDispList);
            setDeliveryData("DATA_IMAGE_LIST_ADD", mDataImageListAdd);
            setDeliveryData("DATA_IMAGE_LIST_ADD_ALL", mDataImageListAddAll);
            setDeliveryData("IMAGE_UPDATED", Boolean.valueOf(mHasUpdated));
            setDeliveryData("CLICK_POSITION", Integer.valueOf(pPosition));
            setDeliveryData("DELI_KEY_DISP_CONDITION", mDispCondition);
            setDeliveryData("DELI_KEY_SEARCH_WORDS", mInputEditTextWords);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "gridviewItemClick", "画面遷移:写真詳細画面", null, "0", mDataInfo, mDataSystem);
            nextActivity(intentDisp, 1);
        }
    }

}
