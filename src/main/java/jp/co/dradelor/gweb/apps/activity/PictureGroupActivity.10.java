package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureGroupActivity extends GWebBaseActivity {

    private Context mContext = null;
    private DataSystem mDataSystem = null;
    private DataInfo mDataInfo = null;
    private int mSelectPosition = 0;
    private List<DataImage> mDataImageDispList = null;
    private List<LogItem> mLogItemList = null;
    private LogItem mLogItem = null;

    /**
     * Inner dialog that builds the blackboard input rows. Because it is not static it reads the
     * outer activity's mDataSystem, mDataInfo, mDataImageDispList, mSelectPosition and mContext,
     * and it rewrites mLogItemList and mLogItem.
     */
    public class CustomBlackBoardEditDialog extends Dialog implements
            View.OnClickListener {

        /**
         * 黒板情報入力処理
         */
        private void dispBlackBoardEditData(int pPosition) {

            /** 黒板情報入力欄設定 **/
            LinearLayout lLLInput01 = findViewById(R.id.ll_input01);
            // The layout provides ten fixed rows (01 to 10), each with an input row, an extra
            // display area, a title and an edit field. The text number of a blackboard item picks
            // which row it fills.
            LinearLayout lLLInput02 = findViewById(R.id.ll_input02);
            LinearLayout lLLInput03 = findViewById(R.id.ll_input03);
            LinearLayout lLLInput04 = findViewById(R.id.ll_input04);
            LinearLayout lLLInput05 = findViewById(R.id.ll_input05);

            LinearLayout lLLInput06 = findViewById(R.id.ll_input06);
            LinearLayout lLLInput07 = findViewById(R.id.ll_input07);
            LinearLayout lLLInput08 = findViewById(R.id.ll_input08);
            LinearLayout lLLInput09 = findViewById(R.id.ll_input09);
            LinearLayout lLLInput10 = findViewById(R.id.ll_input10);

            LinearLayout lLLInputAddView01 = findViewById(R.id.ll_inputAddView01);
            LinearLayout lLLInputAddView02 = findViewById(R.id.ll_inputAddView02);
            LinearLayout lLLInputAddView03 = findViewById(R.id.ll_inputAddView03);
            LinearLayout lLLInputAddView04 = findViewById(R.id.ll_inputAddView04);
            LinearLayout lLLInputAddView05 = findViewById(R.id.ll_inputAddView05);

            LinearLayout lLLInputAddView06 = findViewById(R.id.ll_inputAddView06);
            LinearLayout lLLInputAddView07 = findViewById(R.id.ll_inputAddView07);
            LinearLayout lLLInputAddView08 = findViewById(R.id.ll_inputAddView08);
            LinearLayout lLLInputAddView09 = findViewById(R.id.ll_inputAddView09);
            LinearLayout lLLInputAddView10 = findViewById(R.id.ll_inputAddView10);

            /** 全て消す **/
            lLLInput01.setVisibility(View.GONE);
            // Every row and its extra area is hidden first, so rows shown for a previously chosen
            // blackboard do not stay visible when this one defines fewer items.
            lLLInput02.setVisibility(View.GONE);
            lLLInput03.setVisibility(View.GONE);
            lLLInput04.setVisibility(View.GONE);
            lLLInput05.setVisibility(View.GONE);
            lLLInput06.setVisibility(View.GONE);
            lLLInput07.setVisibility(View.GONE);
            lLLInput08.setVisibility(View.GONE);
            lLLInput09.setVisibility(View.GONE);
            lLLInput10.setVisibility(View.GONE);

            lLLInputAddView01.setVisibility(View.GONE);
            lLLInputAddView02.setVisibility(View.GONE);
            lLLInputAddView03.setVisibility(View.GONE);
            lLLInputAddView04.setVisibility(View.GONE);
            lLLInputAddView05.setVisibility(View.GONE);
            lLLInputAddView06.setVisibility(View.GONE);
            lLLInputAddView07.setVisibility(View.GONE);
            lLLInputAddView08.setVisibility(View.GONE);
            lLLInputAddView09.setVisibility(View.GONE);
            lLLInputAddView10.setVisibility(View.GONE);

            /** 使用しない場合 **/
            if(pPosition == 0){
                // Position 0 means no blackboard is used, so every row stays hidden. Positions
                // from 1 map to blackboard list index pPosition - 1.
                return;
            }

            /** 黒板管理情報取得 **/
            DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get((pPosition - 1));

            /** 黒板XMLファイル読み込み **/
            String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog dispBlackBoardEditData", "黒板情報入力ダイアログ 表示処理 黒板XML読み込み:"+ strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
            // The blackboard XML path is the system blackboard folder joined with the file name
            // from the management entry.
            DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);

            // The image comes from the outer mSelectPosition, not from pPosition; pPosition only
            // selects the blackboard definition.
            DataImage dataimage = mDataImageDispList.get(mSelectPosition);

            String strDataValueDefault =null;
            String strDataValue = "";

            TextView lTVTitle01 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
            TextView lTVTitle02 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
            TextView lTVTitle03 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
            TextView lTVTitle04 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
            TextView lTVTitle05 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
            TextView lTVTitle06 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
            TextView lTVTitle07 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
            TextView lTVTitle08 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
            TextView lTVTitle09 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
            TextView lTVTitle10 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);

            EditText lETInput01 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
            EditText lETInput02 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
            EditText lETInput03 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
            EditText lETInput04 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
            EditText lETInput05 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
            EditText lETInput06 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
            EditText lETInput07 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
            EditText lETInput08 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
            EditText lETInput09 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
            EditText lETInput10 = findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

            LinearLayout lLLInputTarget;
            LinearLayout lLLInputAddTarget;
            TextView lTVTitleTarget;
            EditText lETInputTarget;

            // The log list is rebuilt on every call, so it only holds the initial values of the
            // current blackboard.
            mLogItemList = new ArrayList<>();

            for (int i=0; i< lXmlData.getBlackBoardOutputText().size(); i++) {
                DataBlackBoardOutputText bbOutText = lXmlData.getBlackBoardOutputText().get(i);

                /** 項目無効の場合 **/
                if (!bbOutText.getOutputFlg().equals("1")) {
                    // Only items whose output flag is exactly "1" get an input row.
                    continue;
                }

                // Targets are cleared on each pass, so a text number that matches no row leaves
                // them null and the check below skips the item.
                lLLInputTarget = null;
                lLLInputAddTarget = null;
                lTVTitleTarget = null;
                lETInputTarget = null;

                if (bbOutText.getTextNo().equals("1")) {
                    lLLInputTarget = lLLInput01;
                    lLLInputAddTarget = lLLInputAddView01;
                    lTVTitleTarget = lTVTitle01;
                    lETInputTarget = lETInput01;
                }else if (bbOutText.getTextNo().equals("2")) {
                    lLLInputTarget = lLLInput02;
                    lLLInputAddTarget = lLLInputAddView02;
                    lTVTitleTarget = lTVTitle02;
                    lETInputTarget = lETInput02;
                }else if (bbOutText.getTextNo().equals("3")) {
                    lLLInputTarget = lLLInput03;
                    lLLInputAddTarget = lLLInputAddView03;
                    lTVTitleTarget = lTVTitle03;
                    lETInputTarget = lETInput03;
                }else if (bbOutText.getTextNo().equals("4")) {
                    lLLInputTarget = lLLInput04;
                    lLLInputAddTarget = lLLInputAddView04;
                    lTVTitleTarget = lTVTitle04;
                    lETInputTarget = lETInput04;
                }else if (bbOutText.getTextNo().equals("5")) {
                    lLLInputTarget = lLLInput05;
                    lLLInputAddTarget = lLLInputAddView05;
                    lTVTitleTarget = lTVTitle05;
                    lETInputTarget = lETInput05;
                }else if (bbOutText.getTextNo().equals("6")) {
                    lLLInputTarget = lLLInput06;
                    lLLInputAddTarget = lLLInputAddView06;
                    lTVTitleTarget = lTVTitle06;
                    lETInputTarget = lETInput06;
                }else if (bbOutText.getTextNo().equals("7")) {
                    lLLInputTarget = lLLInput07;
                    lLLInputAddTarget = lLLInputAddView07;
                    lTVTitleTarget = lTVTitle07;
                    lETInputTarget = lETInput07;
                }else if (bbOutText.getTextNo().equals("8")) {
                    lLLInputTarget = lLLInput08;
                    lLLInputAddTarget = lLLInputAddView08;
                    lTVTitleTarget = lTVTitle08;
                    lETInputTarget = lETInput08;
                }else if (bbOutText.getTextNo().equals("9")) {
                    lLLInputTarget = lLLInput09;
                    lLLInputAddTarget = lLLInputAddView09;
                    lTVTitleTarget = lTVTitle09;
                    lETInputTarget = lETInput09;
                }else if (bbOutText.getTextNo().equals("10")) {
                    lLLInputTarget = lLLInput10;
                    lLLInputAddTarget = lLLInputAddView10;
                    lTVTitleTarget = lTVTitle10;
                    lETInputTarget = lETInput10;
                }

                /** ターゲットテキスト番号取得失敗時 **/
                if (lLLInputTarget == null) {
                    // Only text numbers "1" to "10" have a row; any other number is ignored.
                    continue;
                }

                /** 項目有効化 **/
                lLLInputTarget.setVisibility(View.VISIBLE);

                /** 入力タイトル設定 **/
                lTVTitleTarget.setText(bbOutText.getInputTitle());

                /** 初期設定 **/
                strDataValueDefault = bbOutText.getDataValueDefault();
                // Reset per row. A default keyword matching none of the branches below leaves the
                // field empty; the keyword text itself is never shown.
                strDataValue = "";

                /** 入力領域 追加表示領域クリア **/
                lLLInputAddTarget.removeAllViews();

                /** 各初期設定項目に対応する値 **/
                if(strDataValueDefault.equals("##PROJECT_NM")){
                    strDataValue = mDataInfo.getPROJECT_NM();

                    // Each recognised keyword records its title and resulting value for the log
                    // list built below.
                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PROJECT_ADDRESS")){
                    strDataValue = mDataInfo.getPROJECT_ADDRESS();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##USERNAME")){
                    /** 施工管理者名がある場合はそれを優先　**/
                    if(mDataInfo.getCONTRACTOR_USERNAME().equals("")){
                        strDataValue = mDataSystem.getUserName_Default();
                    }else{
                        strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##SYOZOKU_NM")){
                    /** 設定の所属名 **/
                    strDataValue = mDataSystem.getSyozokuNm_Default();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PICTURE_NM")){
                    // Synchronised images ("1") take their text from INFO_COMMENT, and an empty
                    // one leaves the field empty. Other images use BLACKBOARD_COMMENT and fall
                    // back to the picture name only when it is empty.
                    if(dataimage.getSYNCHRONIZE().equals("1")){
                        /** INFO_COMMENTに黒板コメントが保存されているか **/
                        if(dataimage.getINFO_COMMENT().equals("")) {
                            /** なし の場合 **/
                            strDataValue = "";
                        }else{
                            // A comment containing "##01" or "##02" is built by createCommentBB,
                            // which is given this row's extra area; its return value becomes the
                            // field text.
                            if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
                                /** 黒板表示形式 の場合 **/
                                strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
                            }else{
                                /** コメント表示 の場合 **/
                                strDataValue = dataimage.getINFO_COMMENT();
                            }
                        }
                    }else{
                        /** 未同期の場合 **/
                        if(dataimage.getBLACKBOARD_COMMENT().equals("")) {
                            /** 黒板コメント未保存の場合 写真名 **/
                            strDataValue = dataimage.getPICTURE_NM();
                        }else{
                            if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
                                /** 黒板表示形式 の場合 **/
                                strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
                            }else{
                                /** コメント表示 の場合 **/
                                strDataValue = dataimage.getBLACKBOARD_COMMENT();
                            }
                        }
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PICTURE_DATE")){
                    /** 現在日付-写真日付初期値 **/
                    Date today = new Date();
                    // Formats today's date as zero-padded year/month/day in the device's default
                    // time zone.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
                    strDataValue = f.format(today);

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##IMG_COMMENT")){

                    /** INFO_COMMENTがなければCOMMENT **/
                    if(dataimage.getINFO_COMMENT().equals("")){
                        strDataValue = dataimage.getCOMMENT();
                    }else{
                        strDataValue = dataimage.getINFO_COMMENT();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##PROJECT_NO")){
                    /** 施工業者入力の管理NOを優先 **/
                    if(mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")){
                        strDataValue = mDataInfo.getPROJECT_NO();
                    }else{
                        strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##DISP_NAME")){
                    strDataValue = mDataInfo.getDISP_NAME();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##USERNAME_ORG")){
                    /**設定の施工責任者名（在籍者）に置き換え **/
                    strDataValue = mDataSystem.getUserName_Default();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##CONTRACTOR_USERNAME")){
                    /** 施工管理者名 **/
                    strDataValue = mDataInfo.getCONTRACTOR_USERNAME();

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }else if(strDataValueDefault.equals("##BUILDER_NAME")){
                    /** 施工会社名 プロジェクト情報-施工会社名優先 **/
                    strDataValue = mDataInfo.getBUILDER_NAME();
                    // An empty builder name falls back to the default user name from the settings.
                    if(strDataValue.equals("")){
                        strDataValue = mDataSystem.getUserName_Default();
                    }

                    mLogItem = new LogItem(bbOutText.getInputTitle());
                    mLogItem.setItemVal(strDataValue);
                }

                /** 最高行数、最高行幅 **/
                int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
                int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
                int iMaxLength;

                if (iMaxLines == 1) {
                    /** １行の場合 入力数調整 **/
                    iMaxLength = (int)(iMaxLineLength*2);

                    lETInputTarget.setMaxLines(1);
                    lETInputTarget.setSingleLine(true);
                }else {

                    // Multi-line limit is width times lines plus one character per line, leaving
                    // room for a line break on each line; width 20 over 3 lines gives 20*3+3 = 63.
                    iMaxLength = (iMaxLineLength * iMaxLines) + iMaxLines;

                    lETInputTarget.setMaxLines(iMaxLines);
                    lETInputTarget.setSingleLine(false);
                    lETInputTarget.setGravity(Gravity.TOP);

                    // Gives a multi-line field a minimum height of 300 pixels.
                    lETInputTarget.setMinHeight(300);
                }

                /** 最大入力数 **/
                InputFilter[] inputFilter = new InputFilter[1];
                inputFilter[0] = new InputFilter.LengthFilter(iMaxLength);
                // setFilters replaces any filters already set on the field with just this length
                // limit.
                lETInputTarget.setFilters(inputFilter);

                /** 初期値 **/
                lETInputTarget.setText(strDataValue);

                mLogItemList.add(mLogItem);
            }

            // Logs the initial values of all shown rows in one entry after the loop.
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 黒板内容初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
        }

        /*
         * 入力チェック
         */
        private boolean itemCheck() {
            return true;
        }
    }
}
