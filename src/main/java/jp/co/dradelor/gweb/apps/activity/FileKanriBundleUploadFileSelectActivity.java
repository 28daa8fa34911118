/*
 * Lets the user mark a range of files for a bulk upload by picking a start file and then an end
 * file from one radio list, and hands the list and the two indices to
 * FileKanriBundleUploadConfirmActivity. The Next button (or the Next menu item) runs in two steps
 * tracked by mSelectFlg: the first tap records the start index and the second records the end
 * index and checks it. Below Android 5.0 the list comes from mArrFileList; from 5.0 on it comes
 * from mArrDocumentFileList together with the DocumentFile directory mTargetDir. The Back button
 * undoes the start choice if one is held, and otherwise leaves for FileKanriBundleUploadActivity.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataDocumentFileList;
import jp.co.dradelor.gweb.data.common.DataFileList;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 一括アップロードファイル選択Activity
 *
 */
public class FileKanriBundleUploadFileSelectActivity extends GWebBaseActivity {

    /**
     * Keys for the delivery data shared with FileKanriBundleUploadConfirmActivity; the same keys
     * are used to send the list and indices forward and to read the indices back when that screen
     * returns.
     */
    public static final String DELI_KEY_FILE_LIST = "FILE_LIST";
    public static final String DELI_KEY_START_INDEX = "START_INDEX";
    public static final String DELI_KEY_END_INDEX = "END_INDEX";

    /**
     * Delivery keys used only on Android 5.0 and above, where files are handled as DocumentFile
     * entries in a directory.
     */
    public static final String DELI_KEY_DOCUMENT_FILE_LIST = "DOCUMENT_FILE_LIST";
    public static final String DELI_KEY_DOCUMENT_FILE_DIR = "DOCUMENT_FILE_DIR";


    //本体システムデータ
    private DataSystem mDataSystem = null;
    private DataInfo mDataInfo = null;

    //メニューのID(戻る)
    private final int MENU_BACK = 2;
    //メニューのID(次へ)
    private final int MENU_NEXT = 3;

    private TextView mTvMessage;
    private TextView mTvFileName;

    /**
     * Selection step: 0 means the next Next tap picks the start file, 1 means it picks the end
     * file.
     */
    private int mSelectFlg = 0;

    /**
     * Index into the active file list of the chosen start file; -1 means none is chosen yet.
     */
    private int mStartIndex = 0;

    private int mEndIndex = 0;

    //ファイルリスト
    ArrayList<DataFileList> mArrFileList = new ArrayList<DataFileList>();
    /**
     * Android 5.0+ counterpart of mArrFileList, used with mTargetDir, which is passed on to the
     * confirm screen unchanged.
     */
    ArrayList<DataDocumentFileList> mArrDocumentFileList = new ArrayList<DataDocumentFileList>();
    DocumentFile mTargetDir;

   /**
     * 初期化処理  処理開始前
     */
    @Override
    protected void initialize_begin() {
        //本体システムデータの取得
        mDataSystem = getDataSystem();
        mDataInfo = getDataInfo();

        //固有設定
        mIsAutoSendAvailable = false;

        // All three values are read on every start, but only the list matching the running API
        // level is later shown and used.
        mArrFileList = (ArrayList<DataFileList>) getDeliveryData(DELI_KEY_FILE_LIST);
        mArrDocumentFileList = (ArrayList<DataDocumentFileList>) getDeliveryData(DELI_KEY_DOCUMENT_FILE_LIST);
        mTargetDir = (DocumentFile) getDeliveryData(DELI_KEY_DOCUMENT_FILE_DIR);

        //起動時・復帰時判定処理
        DataCalledCondition cond = this.getCalledCondition();
        // On a fresh start nothing is selected; when coming back from the confirm screen the
        // previous range is restored so the user stays in the end-selection step.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
            //起動時
            mSelectFlg = 0;
            mStartIndex = -1;
            mEndIndex = -1;
        } else {
            //復帰時
            if (cond.isCallerClass(FileKanriBundleUploadConfirmActivity.class)) {
                mSelectFlg = 1;
                // The unboxing casts need both index entries to be present in the delivery data
                // when returning from the confirm screen.
                mStartIndex = (Integer) getDeliveryData(DELI_KEY_START_INDEX);
                mEndIndex = (Integer) getDeliveryData(DELI_KEY_END_INDEX);
            }
        }
    }

    /**
     * 初期化処理 処理終了前
     */
    @Override
    protected void initialize_end() {
        //戻るボタンイベント設定
        Button btnBack = (Button) this.findViewById(R.id.FileKanriBundleUploadFileSelectBtnBack);
        btnBack.setOnClickListener(OnBtnBackClick);

        //次へボタンイベント設定
        Button btnNext = (Button) this.findViewById(R.id.FileKanriBundleUploadFileSelectBtnNext);
        btnNext.setOnClickListener(OnBtnNextClick);

        //メッセージ表示欄
        mTvMessage = (TextView) findViewById(R.id.FileKanriBundleUploadFileSelectTvMessage);
        // The message reflects the step restored in initialize_begin, so a return from the confirm
        // screen shows the end-selection prompt.
        if (mSelectFlg == 0) {
            mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message1));
        } else {
            mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message2));
        }

        // ファイル名
        mTvFileName = (TextView) findViewById(R.id.FileKanriBundleUploadFileSelectTvFileName);
        mTvFileName.setText("");

        //ファイルグループを取得
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.FileKanriBundleUploadFileSelectFileGroup);
        radioGroup.removeAllViews();
        RadioButton radio;

        // Android 4.4W以下の処理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int id=0;
            for (DataFileList item : mArrFileList) {
                radio = new RadioButton(this);

                String strDisp;
                String strTimeDisp;

                // Each row shows the file name, three spaces and the timestamp without its first
                // two characters; a TimeStamp shorter than two characters makes substring throw
                // here.
                strTimeDisp = item.TimeStamp.substring(2);

                strDisp = item.FileName + "   " + strTimeDisp;

                radio.setText(strDisp);
                radio.setChecked(false);
                // Radio IDs are 0, 1, 2... in list order, so the checked ID read in the Next
                // handlers is directly the list index.
                radio.setId(id);

                radioGroup.addView(radio);

                id++;
            }

            String selectFile;
            // After a return from the confirm screen, the start file is shown again by its stored
            // index; on a fresh start the index is -1 and the label stays empty.
            if (mStartIndex >= 0) {
                DataFileList dfl = mArrFileList.get(mStartIndex);
                selectFile = dfl.FileName;

                mTvFileName.setText(selectFile);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0以上の処理
            int id=0;
            // Same list building as above, but over the DocumentFile-based entries.
            for (DataDocumentFileList item : mArrDocumentFileList) {
                radio = new RadioButton(this);

                String strDisp;
                String strTimeDisp;

                strTimeDisp = item.TimeStamp.substring(2);

                strDisp = item.FileName + "   " + strTimeDisp;

                radio.setText(strDisp);
                radio.setChecked(false);
                radio.setId(id);

                radioGroup.addView(radio);

                id++;
            }

            String selectFile;
            if (mStartIndex >= 0) {
                DataDocumentFileList dfl = mArrDocumentFileList.get(mStartIndex);
                selectFile = dfl.FileName;

                mTvFileName.setText(selectFile);
            }
        }
   }

    /**
     * アクティビティ生成時にコールされます。
     *
     * 実装では画面のレイアウト定義をこのアクティビティに適応します。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views looked up by ID in initialize_end
        // exist when that method runs.
        setContentView(R.layout.file_kanri_bundle_upload_fileselect);

        super.onCreate(savedInstanceState);
    }

    /**
     * アクティビティ開始時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * アクティビティ再開時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * アクティビティ中断時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * アクティビティ停止時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * アクティビティを再スタート時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * アクティビティ消滅時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * アクティビティの「戻る」操作時にコールされます。
     *
     * 実装では戻る処理を行います。
     */
    @Override
    protected void onPreviosKeyPush() {
        // The back key follows the same path as the Back button, so a held start selection is
        // cleared before the screen is left.
        this.returnForward();
    }

    /**
     * 呼び出したActivityから結果を受け取る時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     */
    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    }

    /**
     * オプションメニューの生成時にコールされます。
     *
     * 実装では「戻る」「次へ」オプションメニューを生成します。
     *
     * @param pMenu オプションメニュー
     */
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // グループ、ID、順序、タイトル
        pMenu.add(Menu.NONE, MENU_BACK,   Menu.NONE, this.getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // The Next item is in group 1 with order 1, which places it after the Back item added with
        // Menu.NONE.
        pMenu.add(1, MENU_NEXT,   1, this.getString(R.string.file_kanri_bundle_upload_btn_next)).setIcon(android.R.drawable.ic_menu_upload);

        return super.onCreateOptionsMenu(pMenu);
    }

    /**
     * オプションメニューの表示時にコールされます。
     *
     * 実装では特に何も処理は行いません。
     *
     * @param pMenu OptionsMenuインスタンス
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        super.onPrepareOptionsMenu(pMenu);

        // Returning true keeps the options menu shown every time it is opened.
        return true;
    }

    /**
     * オプションメニューの選択時にコールされます。
     *
     * 実装では選択メニューに応じた対応処理を呼び出します。
     *
     * @param pItem 選択されたMenUItemのインスタンス
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        boolean ret = true;
        switch (pItem.getItemId()) {
        // Both menu items simulate a click on the matching on-screen button, so menu and button
        // share one handler each.
        case MENU_BACK:
            //戻るボタン
            Button btnBack = (Button) this.findViewById(R.id.FileKanriBundleUploadFileSelectBtnBack);
            btnBack.performClick();
            break;
        case MENU_NEXT:
            //次へボタン
            Button btnNext = (Button)this.findViewById(R.id.FileKanriBundleUploadFileSelectBtnNext);
            btnNext.performClick();
            break;
        default: ret = super.onOptionsItemSelected(pItem);
        }
        return ret;
    }

    /**
     * 一覧リスト再表示
     */
    @Override
    protected void dispDataRefresh() {
    }

    //-------------------------------------------------------------------
    //
    // イベントメソッド
    //
    //-------------------------------------------------------------------

    //戻るボタンイベント
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            returnForward();
        }
    };

    //次へボタンイベント
    private View.OnClickListener OnBtnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {

            // Android 4.4W以下の処理
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The handler is chosen by API level, matching the list that initialize_end put on
                // screen.
                NextSelectData();
            }
            // Android 5.0以上の処理
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                NextSelectData21();
            }
        }
    };

    //-------------------------------------------------------------------
    //
    // 処理メソッド
    //
    //-------------------------------------------------------------------
    //次へボタンtap処理(Android 4.4W以下)
    private boolean NextSelectData() {
        boolean ret = false;

        try {
            //ファイルグループを取得
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.FileKanriBundleUploadFileSelectFileGroup);
            // -1 means no radio button is checked, which leads to the "no selection" warning
            // below.
            int selid = radioGroup.getCheckedRadioButtonId();

            if (selid != -1) {
                // 選択されている場合は
                String selectFile;
                DataFileList dfl = mArrFileList.get(selid);
                selectFile = dfl.FileName;

                // First step: store the chosen index as the start, switch to end selection, show
                // the chosen file name and prompt for the end file.
                if (mSelectFlg == 0) {
                    mSelectFlg = 1;
                    mStartIndex = selid;
                    if (mSelectFlg == 0) {
                        mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message1));
                    } else {
                        mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message2));
                    }

                    mTvFileName.setText(selectFile);

                    Toast.makeText(this, R.string.file_kanri_bundle_upload_fileselect_message_next, Toast.LENGTH_LONG).show();
                } else {
                    // Second step: e.g. with five files, start 1 and a tap on 3 gives the range 1
                    // to 3 and moves on; a tap on 0 makes start 1 greater than end 0, shows a
                    // warning and stays in end selection so another file can be picked.
                    mEndIndex = selid;

                    // Start equal to end passes, so a range of a single file is allowed.
                    if (mStartIndex > mEndIndex) {
                        MessageDialog.showAlertDialog(this,
                                getText(R.string.common_alert_title_warning),
                                getText(R.string.file_kanri_bundle_upload_fileselect_message_error_no2));
                        return ret;
                    }

                    Intent intent = new Intent(this, FileKanriBundleUploadConfirmActivity.class);

                    // The whole list plus both indices are handed over; the confirm screen works
                    // out the range from them.
                    setDeliveryData(DELI_KEY_FILE_LIST, mArrFileList);
                    setDeliveryData(DELI_KEY_START_INDEX, mStartIndex);
                    setDeliveryData(DELI_KEY_END_INDEX, mEndIndex);

                    this.nextActivity(intent, 1);
                }

                ret = true;
            } else {
                MessageDialog.showAlertDialog(this,
                        getText(R.string.common_alert_title_warning),
                        getText(R.string.file_kanri_bundle_upload_fileselect_message_error_no1));
            }
        } catch (Exception ex) {
            // Any exception inside the selection steps shows an input-error dialog and the method
            // returns false.
            MessageDialog.showAlertDialog(this, this.getString(R.string.common_message_title_input_error),
                    this.getString(R.string.file_kanri_bundle_upload_fileselect_message_error_no3));
        }

        return ret;
    }


    //次へボタンtap処理(Android 5.0以上)
    private boolean NextSelectData21() {
        boolean ret = false;

        try {
            //ファイルグループを取得
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.FileKanriBundleUploadFileSelectFileGroup);
            int selid = radioGroup.getCheckedRadioButtonId();

            if (selid != -1) {
                // 選択されている場合は
                String selectFile;
                // Same two-step logic as NextSelectData, indexing the DocumentFile-based list.
                DataDocumentFileList dfl = mArrDocumentFileList.get(selid);
                selectFile = dfl.FileName;

                if (mSelectFlg == 0) {
                    mSelectFlg = 1;
                    mStartIndex = selid;
                    if (mSelectFlg == 0) {
                        mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message1));
                    } else {
                        mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message2));
                    }

                    mTvFileName.setText(selectFile);

                    Toast.makeText(this, R.string.file_kanri_bundle_upload_fileselect_message_next, Toast.LENGTH_LONG).show();
                } else {
                    mEndIndex = selid;

                    if (mStartIndex > mEndIndex) {
                        MessageDialog.showAlertDialog(this,
                                getText(R.string.common_alert_title_warning),
                                getText(R.string.file_kanri_bundle_upload_fileselect_message_error_no2));
                        return ret;
                    }

                    Intent intent = new Intent(this, FileKanriBundleUploadConfirmActivity.class);

                    // The directory is passed along with the list so the confirm screen can reach
                    // the files on Android 5.0 and above.
                    setDeliveryData(DELI_KEY_DOCUMENT_FILE_LIST, mArrDocumentFileList);
                    setDeliveryData(DELI_KEY_DOCUMENT_FILE_DIR, mTargetDir);
                    setDeliveryData(DELI_KEY_START_INDEX, mStartIndex);
                    setDeliveryData(DELI_KEY_END_INDEX, mEndIndex);

                    this.nextActivity(intent, 1);
                }

                ret = true;
            } else {
                MessageDialog.showAlertDialog(this,
                        getText(R.string.common_alert_title_warning),
                        getText(R.string.file_kanri_bundle_upload_fileselect_message_error_no1));
            }
        } catch (Exception ex) {
            MessageDialog.showAlertDialog(this, this.getString(R.string.common_message_title_input_error),
                    this.getString(R.string.file_kanri_bundle_upload_fileselect_message_error_no3));
        }

        return ret;
    }

    /**
     * 画面を閉じる処理
     */
    private void returnForward() {
        // With no start selected, the screen goes back to the bulk upload list; otherwise only the
        // selection is undone and the screen stays open.
        if (mSelectFlg == 0) {
            //一覧画面へ
            Intent intent = new Intent(this, FileKanriBundleUploadActivity.class);
            this.previousActivity(intent, 5);
        } else {
            // Resets to the same state as a fresh start: start-selection prompt, no stored indices
            // and an empty file name label.
            mSelectFlg = 0;
            mStartIndex = -1;
            mEndIndex = -1;
            mTvMessage.setText(getText(R.string.file_kanri_bundle_upload_fileselect_title_message1));
            mTvFileName.setText("");
        }

    }
}
