package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureActivity extends GWebBaseActivity {

    private DataInfo mDataInfo;
    private DataSystem mDataSystem;
    private List<DataImage> mDataImageDispList; //撮影データのリスト

    /**
     * Index into mDataImageDispList of the image being edited. The dialog edits a clone of it, so
     * the list entry itself is not changed here.
     */
    private int mSelectPosition;

    /**
     * Becomes true only when OK is pressed and itemCheck passes.
     */
    private boolean mOkFlg;

    private DataBlackBoardXml mBBXml;

    private String mBBDispFlg; // 黒板表示フラグ "0":非表示 "1":表示
    private String mBLACKBOARD_ID; // 黒板ID
    private String mBLACKBOARD_XMLFILE; // 黒板定義ファイル
    private int mBoardType; // 固定黒板タイプ(1,2...)
    private int mBoardPosition; // 表示位置
    private float mBoardSize; // 表示サイズ
    private String mBoardColor; // 黒板カラー
    private String mBoardTextSize; // 文字サイズ

    private List<LogItem> mLogItemList;
    private LogItem mLogItem;


    /**
     * Blackboard settings dialog for the image at mSelectPosition. OK validates the input, edits a
     * clone of that image, writes the blackboard definition to the working folder and hands the
     * clone on as "CALS_DATA_IMAGE". Cancel only logs and closes.
     */
    public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

        ArrayList<String> mListBBColorValue; //黒板色選択の選択値
        ArrayList<Float> mListSizeValue; //黒板サイズ選択の選択値
        ArrayList<String> mListTextSizeValue; //黒板文字サイズ選択の選択値

        private Spinner mSpinnerType;
        private Spinner mSpinnerPosition;
        private Spinner mSpinnerSize;
        private Spinner mSpinnerBBColor;
        private Spinner mSpinnerTextSize;

        private Button mBtnCancel;
        private Button mBtnOk;


        @Override
        public void onClick(View pView) {
            // Buttons are matched by identity, so only these two views trigger an action.
            if ( pView == mBtnCancel ) {
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                        "黒板情報入力ダイアログ キャンセルボタン 押下", null, "0", mDataInfo, mDataSystem);
                dismiss();
            } else if ( pView == mBtnOk ) {
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                        "黒板情報入力ダイアログ 確定ボタン 押下", null, "0", mDataInfo, mDataSystem);
                if ( itemCheck() ) {
                    // Set as soon as validation passes, before the copy and XML steps, so it stays
                    // true even if those steps fail.
                    mOkFlg = true;

                    // 対象画像データを複製
                    DataImage dataimageC = (DataImage) mDataImageDispList.get(mSelectPosition).clone();
                    // 設定値を保存
                    //　黒板種別を取得
                    int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
                    // All indexes are read before branching, but position, size, colour and text
                    // size are used only when a board type is chosen.
                    int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
                    int selectIdxBoardSize = mSpinnerSize.getSelectedItemPosition();
                    int selectIdxBoardColor = mSpinnerBBColor.getSelectedItemPosition();
                    int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();

                    if (selectIdxBoardType != 0) {//黒板無し以外の選択時
                        // The spinner index is kept as the board type. Position is stored
                        // one-based, so spinner index 0 becomes position 1.
                        mBoardType = selectIdxBoardType;
                        //　黒板種別を取得 XML情報設定
                        //　黒板を表示する場合
                        mBoardPosition = selectIdxBoardPosition + 1;
                        // The three value lists run parallel to their spinners, so each spinner's
                        // adapter must match its list in order and length.
                        mBoardSize = (float) mListSizeValue.get(selectIdxBoardSize);
                        mBoardColor = mListBBColorValue.get(selectIdxBoardColor);
                        mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);

                        // Type spinner index 0 means no blackboard, so index n maps to list entry
                        // n - 1. For example, index 2 reads entry 1.
                        DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(mBoardType - 1);
                        mBBDispFlg = "1"; // 黒板表示フラグ
                        mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID(); // 黒板ID

                        // A new list is built for each log call, and mLogItem is reused as a
                        // scratch holder.
                        mLogItemList = new ArrayList<LogItem>();
                        mLogItem = new LogItem("黒板タイプ");
                        mLogItem.setItemVal(mBLACKBOARD_ID);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("表示位置");
                        mLogItem.setItemVal(String.valueOf(mBoardPosition));
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("表示サイズ");
                        mLogItem.setItemVal(String.valueOf(mBoardSize));
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("黒板カラー");
                        mLogItem.setItemVal(mBoardColor);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("文字サイズ");
                        mLogItem.setItemVal(mBoardTextSize);
                        mLogItemList.add(mLogItem);
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板設定値:", mLogItemList, "0", mDataInfo, mDataSystem);

                        // 黒板定義ファイル（bbx）をSettingから作業フォルダにコピーする
                        StringBuilder bbXmlPath_Filename = new StringBuilder();
                        // The working definition always goes to the same name, "temp.bbx", so each
                        // confirmed edit overwrites the previous working copy. No separator is
                        // added: a work path of "/work/" gives "/work/temp.bbx".
                        bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp")
                                .append(".bbx");
                        mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString(); // 黒板定義ファイルのフルパス
                        // Source path is the blackboard folder joined directly to the file name
                        // from the selected board entry, so the folder value must end with a
                        // separator.
                        String strSettingXml = new StringBuilder(String.valueOf(mDataSystem.getBLACKBOARDPATH())).append(datBBM.getBLACKBOARD_XML()).toString();
                        mLogItemList = new ArrayList<LogItem>();
                        mLogItem = new LogItem("コピー元");
                        mLogItem.setItemVal(strSettingXml);
                        mLogItemList.add(mLogItem);
                        mLogItem = new LogItem("コピー先");
                        mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
                        mLogItemList.add(mLogItem);
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:", mLogItemList, "0", mDataInfo, mDataSystem);
                        // A failed copy is logged at level "1" and does not stop the steps below.
                        // The read that follows uses whatever file is then at the working path.
                        try {
                            FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogAccess.outputLogThread(
                                    LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                    "黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                        }
                        // 画像データに値を設定する
                        dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg); // 黒板表示フラグ
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID); // 黒板ID
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE); // 黒板定義ファイル
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition); // 表示位置
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize); // 表示サイズ
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor); // 黒板カラー
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize); // 文字サイズ

                        //黒板定義ファイルの編集と保存
                        //黒板定義ファイルを読み込む
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE, null, "0", mDataInfo, mDataSystem);
                        // Read only after the copy, so the entered values are applied to a fresh
                        // copy of the setting file rather than to an earlier edit.
                        mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);

                        //黒板定義ファイルから使用するコメントタグの取得【タグの順番保持用】
                        DataBlackBoardOutputText lOneOutputText = null;
                        // The list keeps the file's tag order. Entries are written back at the
                        // same index so that order survives the save.
                        LinkedList<Object> xmlOutputText = (LinkedList<Object>) mBBXml.getBlackBoardOutputText();
                        // Replaces the settings log list, so the next log holds only the content
                        // values.
                        mLogItemList = new ArrayList<LogItem>();
                        for (int i = 0; i < xmlOutputText.size(); i++) {
                            lOneOutputText = (DataBlackBoardOutputText) xmlOutputText.get(i);

                            // Entries whose output flag is not "1" are left exactly as read from
                            // the file.
                            if (lOneOutputText.getOutputFlg().equals("1")) { //要素別の出力フラグ(0出力しない/1出力)
                                //編集xmlの1つ分の要素draw状態が表示かを確認する
                                LinearLayout lLLInputTarget = null;//対象の要素の入力欄（LinearLayout）
                                LinearLayout lLLInputAddTarget = null;//対象の要素の追加入力欄（LinearLayout）
                                EditText lETInputTarget = null;//対象の要素の値取得EditText

                                // Only text numbers "1" to "10" have input rows. Any other number
                                // leaves the targets null and the entry is skipped at the
                                // visibility check.
                                if (lOneOutputText.getTextNo().equals("1")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input01);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView01);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
                                } else if (lOneOutputText.getTextNo().equals("2")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input02);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView02);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
                                } else if (lOneOutputText.getTextNo().equals("3")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input03);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView03);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
                                } else if (lOneOutputText.getTextNo().equals("4")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input04);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView04);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
                                } else if (lOneOutputText.getTextNo().equals("5")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input05);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView05);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
                                } else if (lOneOutputText.getTextNo().equals("6")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input06);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView06);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
                                } else if (lOneOutputText.getTextNo().equals("7")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input07);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView07);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
                                } else if (lOneOutputText.getTextNo().equals("8")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input08);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView08);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
                                } else if (lOneOutputText.getTextNo().equals("9")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input09);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView09);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
                                } else if (lOneOutputText.getTextNo().equals("10")) {
                                    lLLInputTarget = (LinearLayout) findViewById(R.id.ll_input10);
                                    lLLInputAddTarget = (LinearLayout) findViewById(R.id.ll_inputAddView10);
                                    lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
                                }

                                // Rows that are hidden or unmatched keep the value already in the
                                // file and add nothing to the log.
                                if (lLLInputTarget != null && lLLInputTarget.getVisibility() == View.VISIBLE) {
                                    // When the additional input row is shown, saveCommentBB builds
                                    // the value from both rows. Otherwise the single EditText text
                                    // is used as is.
                                    if (lLLInputAddTarget.getVisibility() == View.VISIBLE) { //追加入力欄が表示されている
                                        //編集xmlの1つ分の要素の値の編集
                                        String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget, lETInputTarget, lOneOutputText);
                                        // Escaped before storing because the value is written into
                                        // the XML file.
                                        String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
                                        lOneOutputText.setDataValue(strDataValueOut); // XMLのデータ値を追加

                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
                                    } else {
                                        //編集xmlの1つ分の要素の値の編集
                                        String strInputValue = lETInputTarget.getText().toString();
                                        String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
                                        lOneOutputText.setDataValue(strDataValueOut); // XMLのデータ値を追加

                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
                                    }
                                    mLogItemList.add(mLogItem);
                                }
                                xmlOutputText.set(i, lOneOutputText);
                            }
                        }
                        mBBXml.setBlackBoardOutputText(xmlOutputText);

                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板内容設定値:", mLogItemList, "0", mDataInfo, mDataSystem);

                        //黒板定義ファイルを保存する
                        PictureDispActivity.writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);

                        //黒板情報を同期         //同期設定有りか確認する
                        if (dataimageC.getSYNCHRONIZE().equals("1")) { //同期設定有り
                            // lOneOutputText is the last entry the loop visited, whatever its
                            // output flag, or null when the output text list is empty.
                            PictureDispActivity.synchronizeComment(dataimageC, lOneOutputText, 0);
                        }

                    } else { // 黒板無しの場合
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onClick",
                                "黒板情報入力ダイアログ 黒板設定値:黒板無し", null, "0", mDataInfo, mDataSystem);

                        // 画像データに値を設定する
                        mBBDispFlg = "0"; // 黒板表示フラグ
                        // No blackboard: the ID and file are cleared, position and size become 0,
                        // and colour and text size become the string "0".
                        mBLACKBOARD_ID = ""; // 黒板ID
                        mBLACKBOARD_XMLFILE = ""; // 黒板定義ファイル
                        mBoardPosition = 0; // 表示位置
                        mBoardSize = 0; // 表示サイズ
                        mBoardColor = "0"; // 黒板カラー
                        mBoardTextSize = "0"; // 文字サイズ
                        dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg); // 黒板表示フラグ
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID); // 黒板ID
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE); // 黒板定義ファイル
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition); // 表示位置
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize); // 表示サイズ
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor); // 黒板カラー
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize); // 文字サイズ
                    }

                    //黒板有りの場合に、黒板の作業データを作成する
                    if (!mBBDispFlg.equals("0")) {
                        // Reached only from the blackboard branch, since that is the only place
                        // mBBDispFlg becomes "1". Preferences are the app-private file named after
                        // the package.
                        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                        makeWorkBB(dataimageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, preferences, false);
                    }

                    // 編集結果を受け渡しデータに設定
                    setDeliveryData("CALS_DATA_IMAGE", dataimageC);
                }
                // Runs whether or not itemCheck passed, so a failed check closes the dialog with
                // nothing delivered and mOkFlg left as it was.
                dismiss();
            }
        }
    }


}
