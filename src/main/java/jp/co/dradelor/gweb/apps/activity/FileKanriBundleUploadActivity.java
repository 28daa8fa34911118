/*
 * Implements the bulk upload screen, where the user picks a source folder and a sort order before
 * moving to the file selection screen. Next first validates the folder on the UI thread: on API 20
 * and below it uses a typed `File` path, and on API 21 and above a `DocumentFile` tree chosen in
 * the system picker. Validation then starts a worker thread that lists the folder's files and
 * sorts them. The worker saves the path and sort choices to the system settings. It reports
 * progress and completion to `progressbarHandler` as message codes 0, 1 and 2, and the handler
 * forwards the list to `FileKanriBundleUploadFileSelectActivity`. The worker and the cancel dialog
 * share `mCancel`, `mStrMsg` and `mProgressDlg`.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.provider.DocumentFile;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataDocumentFileList;
import jp.co.dradelor.gweb.data.common.DataFileList;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.comparator.DataDocumentFileNameComparator;
import jp.co.dradelor.gweb.data.comparator.DataDocumentFileTimeStampComparator;
import jp.co.dradelor.gweb.data.comparator.DataFileNameComparator;
import jp.co.dradelor.gweb.data.comparator.DataFileTimeStampComparator;
import jp.co.dradelor.gweb.picture.R;

/**
 * ファイル管理-一括アップロードの画面
 */
public class FileKanriBundleUploadActivity extends GWebBaseActivity implements FolderSelectDialog.OnFolderSelectDialogListener {

    //オプションメニュー用定数
    private final int MENU_BACK = 2;
    /**
     * Option menu item ids; `onOptionsItemSelected` maps them onto clicks of the on-screen Back
     * and Next buttons.
     */
    private final int MENU_NEXT = 3;

    /**
     * システム設定データ
     */
    private DataSystem mDataSystem = null;

    /**
     * 操作キャンセルされたかどうか
     */
    private boolean mResult = false;

    /**
     * ファイルパスのエディットボックス
     */
    private EditText mEditFilePath;

    /**
     * ファイル並び順の選択ボタン
     */
    private RadioGroup mRadioGroupSortType;

    /**
     * 昇順/降順ボタン
     */
    private RadioGroup mRadioGroupSortOrder;

    /**
     * ファイル情報格納用
     */
    ArrayList<DataFileList> mArrFileList = null;

    /**
     * ファイル情報格納用docFile
     */
    ArrayList<DataDocumentFileList> mArrDocumentFileList = null;

    /**
     * ファイル抽出中キャンセルボタン押下時
     */
    private volatile boolean mCancel = false;

    /**
     * プログレス表示処理用
     */
    private ProgressDialog mProgressDlg;

    /**
     * プログレスメッセージ用
     */
    private String mStrMsg;

    /**
     * プログレス表示処理キャンセル通知受信用
     */
    private DialogInterface.OnCancelListener mCancelListener;

    /**
     * 対象のベースディレクトリのdocf
     */
    private DocumentFile mDocumentDir;

    // region Event Handler Methods

    @Override
    protected void initialize_begin() {

        // システム設定データの取得
        mDataSystem = getDataSystem();
        // 自動送信は利用不可とする
        mIsAutoSendAvailable = false;

    }

    /**
     * Wires the three buttons, sets up the path box for the running API level and restores the
     * saved sort choices into the two radio groups.
     */
    @Override
    protected void initialize_end() {
        // 戻るボタンのイベント処理を設定
        Button btnBack = (Button) findViewById(R.id.FileKanriBundleUploadBtnBack);
        btnBack.setOnClickListener(OnBtnBackClick);

        // 次へボタンのイベント処理を設定
        Button btnNext = (Button) findViewById(R.id.FileKanriBundleUploadBtnNext);
        btnNext.setOnClickListener(OnBtnNextClick);

        // ファイル選択ダイアログ起動ボタンのイベント処理を設定
        Button btnFileDlg = (Button) findViewById(R.id.FileKanriBundleUploadBtnFileDlg);
        btnFileDlg.setOnClickListener(OnBtnFileSelectClick);

        // ファイルパス
        mEditFilePath = (EditText) findViewById(R.id.FileKanriBundleUploadPath);

        // On API 20 and below the box is an editable single-line path, prefilled with the last
        // saved upload path, which the legacy search reads directly.
        if  (android.os.Build.VERSION.SDK_INT <= 20) {
            mEditFilePath.setText(mDataSystem.getFILE_UPLOAD_PATH());
            mEditFilePath.setMaxLines(1);
            mEditFilePath.setSelectAllOnFocus(true);
            mEditFilePath.setHorizontallyScrolling(true);

            // Selects the whole text and then collapses the selection to offset 0, leaving the
            // cursor at the start of the path.
            mEditFilePath.setSelection(0, mEditFilePath.getText().length());
            mEditFilePath.setSelection(0);

            mEditFilePath.setEnabled(true);
            mEditFilePath.setFocusable(true);
        } else {
            // On API 21 and above the box is cleared and disabled, so its text only changes
            // through code, such as the tree picker result in `onActivityResult`.
            if(android.os.Build.VERSION.SDK_INT >= 21) {
                mEditFilePath.setText("");
                mEditFilePath.setEnabled(false);
                mEditFilePath.setFocusable(false);
            }
        }
        // 保存されたソート条件と並び順を画面に反映する
        mRadioGroupSortType = (RadioGroup)findViewById(R.id.FileKanriBundleUploadSort);
        mRadioGroupSortOrder = (RadioGroup)findViewById(R.id.FileKanriBundleUploadSortOrder);
        // Saved values are compared against "0" only: a sort type of "0" selects file name and
        // anything else selects date; a sort order of "0" selects ascending and anything else
        // selects descending.
        String strSortType = mDataSystem.getFILE_SORT_TYPE();;
        String strSortOrder = mDataSystem.getFILE_SORT_ORDER();;
        if (strSortType.equals("0")) {
            mRadioGroupSortType.check(R.id.FileKanriBundleUploadSortFileName);
        } else {
            mRadioGroupSortType.check(R.id.FileKanriBundleUploadSortDate);
        }
        if (strSortOrder.equals("0")) {
            mRadioGroupSortOrder.check(R.id.FileKanriBundleUploadSortOrderAsc);
        } else {
            mRadioGroupSortOrder.check(R.id.FileKanriBundleUploadSortOrderDes);
        }

    }

    /**
     * The layout is attached before `super.onCreate` runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.file_kanri_bundle_upload);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // endregion

    // region Abstract Method Implement

    @Override
    protected void dispDataRefresh() {
        // ここでは、何もしない
    }

    /**
     * The hardware back key takes the same path as the Back button and returns to
     * `FileKanriActivity`.
     */
    @Override
    protected void onPreviosKeyPush() {
        // 前の画面へ戻る
        returnForward();
    }

    // endregion

    // region Option Menu

    /**
     * メニュー作成時のイベント
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Back and Next are added in separate groups (0 and 1) with orders 0 and 1, so Back is
        // listed first.
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_BACK, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(1, MENU_NEXT, 1, getString(R.string.file_kanri_bundle_upload_fileselect_btn_next)).setIcon(android.R.drawable.ic_menu_upload);

        return true;
    }

    /**
     * メニュー表示準備時のイベント
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * メニュー選択時のイベント
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        // Menu items click the real buttons, so menu and button presses run the same listeners,
        // including the SDK check behind Next.
        switch (item.getItemId()) {
        case MENU_BACK:
            ((Button)findViewById(R.id.FileKanriBundleUploadBtnBack)).performClick();
            ret = true;
            break;
        case MENU_NEXT:
            ((Button)findViewById(R.id.FileKanriBundleUploadBtnNext)).performClick();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }

    // endregion

    // region SystemSetting Delivery Key Strings

    /**
     * 戻り値を格納するキー(〜Dialog実行時)
     */
    public static final String DELI_KEY_RESULT = "RESULT";

    // endregion

    // region Open Document Request Params

    /**
     * Open Document request parameter<br>
     * OPEN_DOCUMENT_REQUEST
     */
    public static final int OPEN_DOCUMENT_REQUEST = 21;

    /**
     * Open Document Tree(for Android 5.0 or later Removable Storage Access) request parameter<br>
     * OPEN_DOCUMENT_TREE_REQUEST
     */
    public static final int OPEN_DOCUMENT_TREE_REQUEST = 22;

    // endregion

    // region onActivityResult

    /**
     * Open Document Tree(for Android 5.0 or later Removable Storage Access) Activity result listener.<br>
     * onActivityResult
     *
     * @param requestCode プロセスに渡されたリクエストコードです<br>
     * @param resultCode 応答(子)プロセスに設定された結果コードです<br>
     * @param resultData 引数 data はインテントオブジェクトとして渡ってきます<br>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Any non-OK result, such as a cancelled picker, returns here, and `mDocumentDir` and the
        // box keep their previous values.
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case OPEN_DOCUMENT_TREE_REQUEST:

                // `fromTreeUri` wraps the chosen folder tree; `SearchFileData21Check` and
                // `SearchFileData21Main` list files through this `DocumentFile`, not through the
                // text.
                Uri treeUri = resultData.getData();

                DocumentFile pickedDir = DocumentFile.fromTreeUri(FileKanriBundleUploadActivity.this, treeUri);

                EditText etFile = (EditText) findViewById(R.id.FileKanriBundleUploadPath);

                // The box shows only the folder's display name; on API 21+ this text is used for
                // the empty-path check and is saved as `FILE_UPLOAD_PATH`.
                etFile.setText(pickedDir.getName());
                mDocumentDir = pickedDir;

                break;
            default:
                break;
        }
    }

    // endregion

    // region Control Event Handler
    /**
     * 戻るボタン押下時のイベント
     */
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // 一つ前の画面(ファイル管理画面)へ戻る
            returnForward();
        }
    };

    /**
     * 次へボタン押下時の処理
     */
    private View.OnClickListener OnBtnNextClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // API 20 and below validate and search a `File` path; API 21 and above use the
            // `DocumentFile` from the tree picker.
            if(android.os.Build.VERSION.SDK_INT <= 20) {
                SearchFileDataCheck();
            } else {
                if(android.os.Build.VERSION.SDK_INT >= 21) {
                    SearchFileData21Check();
                }
            }

        }
    };

    /**
     * ファイルダイアログ起動のイベント
     */
    private View.OnClickListener OnBtnFileSelectClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            FileDlgDisp();

        }
    };

    /**
     * ファイル抽出処理メイン
     */
    private Runnable SearchFileDataMain = new Runnable() {

        // Runs on the worker thread started by `SearchFileDataCheck`, after the folder has been
        // validated and the progress dialog shown. It fills `mArrFileList`, and every exit goes
        // through the finally block, which either opens the next screen or dismisses and returns.
        @Override
        public void run() {
            try {
                File[] fileList;

                // ファイル情報格納用
                mArrFileList = new ArrayList<DataFileList>();

                //ファイルパスを取得
                EditText editPath = (EditText) findViewById(R.id.FileKanriBundleUploadPath);
                // The path is read again from the box rather than passed in, so it is the same
                // text `SearchFileDataCheck` just validated unless the box changed in between.
                String strFilepath = editPath.getText().toString();

                File filePath = new File(strFilepath);

                //指定フォルダ内のファイル一覧を取得
                String fileName;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                long lngModified;
                String strModified;
                // Any exception in this block, including one from a missing listing, is caught,
                // logged and treated as finished, so the next screen still opens with whatever was
                // collected.
                fileList = filePath.listFiles();

                String message = getString(R.string.file_kanri_bundle_upload_proc_message1);
                long lngAllCnt = fileList.length;

                // `cnt` counts all entries, directories included, and the total is the entry
                // count. Example: 10 entries with files at indexes 1, 4 and 8 show "(2/10)",
                // "(5/10)" and "(9/10)", and directories never update the message.
                for (int cnt = 0; cnt < fileList.length; cnt++){
                    //ファイルかを判定
                    if (fileList[cnt].isFile()) {
                        fileName = fileList[cnt].getName();    //ファイル名を取得
                        lngModified = fileList[cnt].lastModified();
                        strModified = sdf.format(lngModified);
                        //ファイル情報格納用に追加
                        mArrFileList.add(new DataFileList(fileList[cnt], fileName, strModified));

                        // Cancellation is checked only after each file is added. The return still
                        // runs the finally block, which sees `mCancel` set and returns to the
                        // previous screen.
                        if (!mCancel) {
                            mStrMsg = message + "(" + String.valueOf(cnt + 1) + "/" + String.valueOf(lngAllCnt) + ")";
                            progressbarHandler.sendEmptyMessage(0);
                        } else {
                            return;
                        }

                    }
                }

                if (!mCancel) {

                    // Both default to "0" (file name, ascending) if neither radio group has a
                    // checked button.
                    String strSortType = "0";
                    String strSortOrder = "0";

                    //画面側のソート条件をデータベースに反映する
                    switch (mRadioGroupSortType.getCheckedRadioButtonId()) {
                        case R.id.FileKanriBundleUploadSortFileName:
                            //ファイル名
                            strSortType = "0";
                            break;
                        case R.id.FileKanriBundleUploadSortDate:
                            //日付
                            strSortType = "1";
                            break;
                        default:
                            break;
                    }
                    //画面側の並び順をデータベースに反映する
                    switch (mRadioGroupSortOrder.getCheckedRadioButtonId()) {
                        case R.id.FileKanriBundleUploadSortOrderAsc:
                            //昇順
                            strSortOrder = "0";
                            break;
                        case R.id.FileKanriBundleUploadSortOrderDes:
                            //降順
                            strSortOrder = "1";
                            break;
                        //デフォルトは昇順
                        default:
                            break;
                    }

                    // Descending is made by sorting ascending and then reversing. Example: names
                    // b, a, c sort to a, b, c and reverse to c, b, a.
                    if (strSortType.equals("0")) {
                        //ファイル名順
                        Collections.sort(mArrFileList, new DataFileNameComparator());
                    } else {
                        //更新日時順
                        Collections.sort(mArrFileList, new DataFileTimeStampComparator());
                    }
                    if (strSortOrder.equals("1")) {
                        //逆順
                        Collections.reverse(mArrFileList);
                    }

                    //ファイルパスのシステム設定を更新
                    mDataSystem.setFILE_UPLOAD_PATH(strFilepath);

                    //ファイルソートタイプのシステム設定を更新
                    mDataSystem.setFILE_SORT_TYPE(strSortType);

                    //ファイルソート順のシステム設定を更新
                    mDataSystem.setFILE_SORT_ORDER(strSortOrder);

                    //システム設定をデータベースに保存
                    DataSystemAccess.UpdateSystemData(mDataSystem);

                    // Hands the updated settings object back to the base activity.
                    setDataSystem(mDataSystem);

                } else {
                    return;
                }

            }catch (Exception ex) {
                //エラーが発生した場合は無視してファイル選択画面へ遷移
                ex.printStackTrace();
            } finally {
                //正常終了の場合と例外発生時にも処理を通す
                //ファイル選択画面へ遷移
                if (!mCancel) {
                    // Code 1 makes the handler dismiss the progress dialog and pass `mArrFileList`
                    // to the next screen under the key "FILE_LIST".
                    progressbarHandler.sendEmptyMessage(1);
                } else {
                    // Posted to the handler so the dialog dismissal and screen change run on the
                    // handler's thread rather than this worker.
                    progressbarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDlg.dismiss();
                            returnForward();
                        }
                    });
                }
            }

        }


    };

    /**
     * ファイル抽出処理メイン(Android 5.0以上用)
     */
    private Runnable SearchFileData21Main = new Runnable() {

        // Worker for API 21 and above, started by `SearchFileData21Check`. It works like
        // `SearchFileDataMain` but lists `mDocumentDir` into `mArrDocumentFileList` and finishes
        // with handler code 2.
        @Override
        public void run() {
            try {
                DocumentFile[] fileList;

                // ファイル情報格納用
                mArrDocumentFileList = new ArrayList<DataDocumentFileList>();

                //ファイルパスを取得
                EditText editPath = (EditText) findViewById(R.id.FileKanriBundleUploadPath);
                // On this path the text is the picked folder's display name, and that name is what
                // gets saved as `FILE_UPLOAD_PATH`.
                String strFilepath = editPath.getText().toString();

                //指定フォルダ内のファイル一覧を取得
                DocumentFile docfWork;
                String strFileName;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                long lngModified;
                String strModified;
                // The listing comes from the `DocumentFile` chosen in the picker, not from the
                // text in the box.
                fileList = mDocumentDir.listFiles();

                String message = getString(R.string.file_kanri_bundle_upload_proc_message1);
                long lngAllCnt = fileList.length;

                for (int cnt = 0; cnt < fileList.length; cnt++){
                    //ファイルかを判定
                    if (fileList[cnt].isFile()) {
                        docfWork = fileList[cnt];
                        strFileName = docfWork.getName();
                        lngModified = docfWork.lastModified();
                        strModified = sdf.format(lngModified);
                        //ファイル情報格納用に追加
                        mArrDocumentFileList.add(new DataDocumentFileList(docfWork, strFileName, strModified));

                        if (!mCancel) {
                            // Same entry-based progress as the legacy worker: directories count
                            // toward the total but never update the message.
                            mStrMsg = message + "(" + String.valueOf(cnt + 1) + "/" + String.valueOf(lngAllCnt) + ")";
                            progressbarHandler.sendEmptyMessage(0);
                        } else {
                            return;
                        }

                    }
                }

                if (!mCancel) {

                    String strSortType = "0";
                    String strSortOrder = "0";

                    //画面側のソート条件をデータベースに反映する
                    switch (mRadioGroupSortType.getCheckedRadioButtonId()) {
                        case R.id.FileKanriBundleUploadSortFileName:
                            //ファイル名
                            strSortType = "0";
                            break;
                        case R.id.FileKanriBundleUploadSortDate:
                            //日付
                            strSortType = "1";
                            break;
                        default:
                            break;
                    }
                    //画面側の並び順をデータベースに反映する
                    switch (mRadioGroupSortOrder.getCheckedRadioButtonId()) {
                        case R.id.FileKanriBundleUploadSortOrderAsc:
                            //昇順
                            strSortOrder = "0";
                            break;
                        case R.id.FileKanriBundleUploadSortOrderDes:
                            //降順
                            strSortOrder = "1";
                            break;
                        //デフォルトは昇順
                        default:
                            break;
                    }

                    // Same sort-then-reverse scheme as the legacy worker, using the `DocumentFile`
                    // comparators.
                    if (strSortType.equals("0")) {
                        //ファイル名順
                        Collections.sort(mArrDocumentFileList, new DataDocumentFileNameComparator());
                    } else {
                        //更新日時順
                        Collections.sort(mArrDocumentFileList, new DataDocumentFileTimeStampComparator());
                    }
                    if (strSortOrder.equals("1")) {
                        //逆順
                        Collections.reverse(mArrDocumentFileList);
                    }

                    //ファイルパスのシステム設定を更新
                    mDataSystem.setFILE_UPLOAD_PATH(strFilepath);

                    //ファイルソートタイプのシステム設定を更新
                    mDataSystem.setFILE_SORT_TYPE(strSortType);

                    //ファイルソート順のシステム設定を更新
                    mDataSystem.setFILE_SORT_ORDER(strSortOrder);

                    //システム設定をデータベースに保存
                    DataSystemAccess.UpdateSystemData(mDataSystem);

                    setDataSystem(mDataSystem);

                } else {
                    return;
                }

            }catch (Exception ex) {
                //エラーが発生した場合は無視してファイル選択画面へ遷移
                ex.printStackTrace();
            } finally {
                //正常終了の場合と例外発生時にも処理を通す
                //ファイル選択画面へ遷移
                if (!mCancel) {
                    // Code 2 makes the handler pass both the document list and `mDocumentDir` to
                    // the next screen.
                    progressbarHandler.sendEmptyMessage(2);
                } else {
                    progressbarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDlg.dismiss();
                            returnForward();
                        }
                    });
                }
            }

        }


    };

    /**
     * Created with the no-argument `Handler` constructor while the activity is constructed, so
     * messages from the workers are handled on that thread's looper. Code 0 updates progress text,
     * 1 finishes the `File` search and 2 finishes the `DocumentFile` search.
     */
    Handler progressbarHandler = new Handler() {
        public void handleMessage(Message msg) {


            // Code 0 is sent once per file found, and the handler reads the shared `mStrMsg` at
            // handling time, so a burst of messages can all show the latest count.
            switch (msg.what) {
            case 0:
                //ファイルを抽出中
                if (mProgressDlg != null){
                    // Progress text is applied only while the dialog is showing, so updates that
                    // arrive after a cancel or dismissal are dropped.
                    if (mProgressDlg.isShowing()) {
                        //プログレスバーのメッセージを変更する
                        mProgressDlg.setMessage(mStrMsg);
                    }
                };
                break;
            case 1:
                //ファイルを抽出が完了したためプログレスバーを消す
                if (mProgressDlg != null){
                    mProgressDlg.dismiss();
                };
                //次画面に遷移
                Intent intent = new Intent(FileKanriBundleUploadActivity.this, FileKanriBundleUploadFileSelectActivity.class);
                // The list is handed over under this screen's class name and the key "FILE_LIST";
                // the next screen must read the same key.
                setDeliveryData(FileKanriBundleUploadFileSelectActivity.class.getName(), "FILE_LIST", mArrFileList);
                nextActivity(intent, 1);
                break;
            case 2:
                //ファイルを抽出が完了したためプログレスバーを消す
                if (mProgressDlg != null){
                    mProgressDlg.dismiss();
                };
                //次画面に遷移
                Intent intent21 = new Intent(FileKanriBundleUploadActivity.this, FileKanriBundleUploadFileSelectActivity.class);
                // The `DocumentFile` path passes both the sorted list and the folder itself, under
                // "DOCUMENT_FILE_LIST" and "DOCUMENT_FILE_DIR".
                setDeliveryData(FileKanriBundleUploadFileSelectActivity.class.getName(), "DOCUMENT_FILE_LIST", mArrDocumentFileList);
                setDeliveryData(FileKanriBundleUploadFileSelectActivity.class.getName(), "DOCUMENT_FILE_DIR", mDocumentDir);
                // Both completion codes open the next screen with request code 1.
                nextActivity(intent21, 1);
                break;
            default:
                break;
            }

        }

    };

    // endregion

    // region Private Methods

    /**
     * 一つ前の画面(ファイル管理画面)へ戻る
     */
    private void returnForward() {

        // ファイル管理画面へ戻る
        Intent intent = new Intent(FileKanriBundleUploadActivity.this, FileKanriActivity.class);
        // Goes back to the file management screen through the base class helper, passing the value
        // 5.
        previousActivity(intent, 5);
    }

    // endregion

    // region FolderDialog(Android 4.4 and before Android 4.4 External Storage Access)

    /**
     * ファイル選択ボタンタップ時の処理
     *
     * @param	view	タップされたビュー
     */
    public void onClickFileSelect(View view) {

        // ダイアログ表示
        FolderSelectDialog dialog = new FolderSelectDialog(this);
        // This handler always starts the folder dialog at the external storage root, whatever the
        // path box holds; the selection comes back through `onClickFolderSelect`.
        dialog.setOnFolderSelectDialogListener(this);
        dialog.show(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Next to the path box, this opens the folder chooser for the running API level. On API 20 and
     * below it is `FolderSelectDialog`; on API 21 and above it is the system tree picker, whose
     * result arrives in `onActivityResult`.
     */
    public void FileDlgDisp() {
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            // ダイアログ表示
            FolderSelectDialog dialog = new FolderSelectDialog(this);
            dialog.setOnFolderSelectDialogListener(this);

            String strPath = mEditFilePath.getText().toString();
            // The dialog opens at the typed path only if it exists. An empty or missing path, for
            // example one on a removed card, falls back to the external storage root.
            if (!strPath.equals("")) {
                File file = new File(strPath);
                if (!file.exists()) {
                    strPath = Environment.getExternalStorageDirectory().getPath();
                }
            } else {
                strPath = Environment.getExternalStorageDirectory().getPath();
            }
            dialog.show(strPath);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // The request code marks the result, so `onActivityResult` can recognise it as a
                // tree pick.
                Intent intentUsb = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intentUsb, OPEN_DOCUMENT_TREE_REQUEST);
            }
        }
    }

    /**
     * フォルダの選択イベントリスナー(フォルダ選択ダイアログからのコールバック)。
     *
     * @param	file	選択フォルダ
     */
    @Override
    public void onClickFolderSelect(File file) {

        // A null selection leaves the current text unchanged.
        if (file != null) {
            EditText etFile = (EditText) findViewById(R.id.FileKanriBundleUploadPath);
            etFile.setText(file.getPath());
        }

        return;
    }

    // endregion

    // region FileData Search

    private boolean SearchFileDataCheck() {
        // Validation for API 20 and below, run on the UI thread before any worker starts. It
        // checks that the path is non-empty, exists, is a directory and holds at least one file,
        // showing error 1 to 4 in that order. Any exception shows error 5, and every failure
        // refocuses the path box and returns false.
        EditText editPath = (EditText) findViewById(R.id.FileKanriBundleUploadPath);

        try {
            //ファイルパスを取得
            String strFilepath = editPath.getText().toString();

            //ファイルパスがなければエラー
            if (strFilepath.equals("")) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no1));
                editPath.requestFocus();
                return false;
            }

            File filePath = new File(strFilepath);

            //指定はfile.exits()で存在するか確認
            if (!filePath.exists()) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no2));
                editPath.requestFocus();
                return false;
            }

            //指定はfile.isDirectory()でフォルダかを判定
            if (!filePath.isDirectory()) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no3));
                editPath.requestFocus();
                return false;
            }

            int iFileCnt = 0;

            //指定フォルダ内のファイル一覧を取得
            File[] fileList;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            fileList = filePath.listFiles();

            // Stops at the first regular file, so `iFileCnt` ends as 0 or 1; it only records
            // whether a file exists.
            for (int cnt = 0; cnt < fileList.length; cnt++){
                //ファイルかを判定(ファイルが0件の場合はチェックしない)
                if (fileList[cnt].isFile()) {
                    iFileCnt++;
                    break;
                }
            }

            //指定フォルダにファイルが無いんならエラー
            if (iFileCnt == 0){
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no4));
                editPath.requestFocus();
                return false;

            }

        } catch (Exception ex) {
            //エラーが発生した場合はエラーメッセージ出力
            MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                    , getString(R.string.common_message_title_input_error)
                    , getString(R.string.file_kanri_bundle_upload_message_input_error_no5));
            editPath.requestFocus();
            return false;
        }

        final String title = getString(R.string.file_kanri_bundle_upload_proc_message_title);
        final String message = getString(R.string.file_kanri_bundle_upload_proc_message1);

        //キャンセルされていない状態に設定
        mCancel = false;

        // The progress text starts without a count, and the cancel dialog's No button reuses
        // `mStrMsg` when it reopens the progress dialog.
        mStrMsg = message;


        // The progress dialog is cancelable, so a back press calls this listener. If no cancel is
        // pending it asks for confirmation. Yes sets `mCancel` and reopens the dialog with the
        // stop message, and the worker then returns to the previous screen at its next check. No
        // clears `mCancel` and reopens the dialog with the latest progress text. Every reopened
        // dialog gets the same listener.
        mCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 抽出中止の確認ダイアログを表示
                if (!mCancel) {
                    MessageDialog.showConfirmYesDialog(FileKanriBundleUploadActivity.this
                            , getText(R.string.common_alert_title_question)
                            , getText(R.string.file_kanri_upload_message_send_stop_confirm)
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //キャンセル時の状態に設定
                                    mCancel = true;

                                    //処理中ダイアログを一旦止める
                                    mProgressDlg.dismiss();

                                    //処理中ダイアログを開き直す
                                    mProgressDlg = ProgressDialog.show(
                                            FileKanriBundleUploadActivity.this, title, getString(R.string.file_kanri_message_send_stop_message), false, true, mCancelListener);

                                }
                            }
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Declining the stop resets the flag, so the worker carries on
                                    // and a later back press asks again.
                                    mCancel = false;

                                    //処理中ダイアログを一旦止める
                                    mProgressDlg.dismiss();

                                    //処理中ダイアログを開き直す
                                    mProgressDlg = ProgressDialog.show(
                                            FileKanriBundleUploadActivity.this, title, mStrMsg, false, true, mCancelListener);


                                }
                            });

                }
            }

        };

        // `false` marks the progress as not indeterminate and `true` makes the dialog cancelable,
        // which is what routes a back press to `mCancelListener`.
        mProgressDlg = ProgressDialog.show(FileKanriBundleUploadActivity.this, title, message, false, true, mCancelListener);

        // The search runs off the UI thread, and this method returns true as soon as the thread
        // starts; completion is signalled only through `progressbarHandler`.
        Thread transitionExecute = new Thread(SearchFileDataMain);
        transitionExecute.start();

        try {

        } catch (Exception ex) {
            MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                    , getString(R.string.common_message_title_input_error)
                    , getString(R.string.file_kanri_bundle_upload_message_input_error_no5));
            editPath.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validation for API 21 and above. It uses the box text only for the empty check and runs the
     * existence, directory and has-a-file checks on `mDocumentDir`, with the same error messages 1
     * to 5 as the legacy check. An exception, such as one raised while `mDocumentDir` is unset,
     * shows error 5 and returns false.
     */
    private boolean SearchFileData21Check() {
        EditText editPath = (EditText) findViewById(R.id.FileKanriBundleUploadPath);

        try {
            //ファイルパスを取得
            String strFilepath = editPath.getText().toString();
            int iFileCnt = 0;

            //ファイルパスがなければ
            if (strFilepath.equals("")) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no1));
                editPath.requestFocus();
                return false;
            }

            File filePath = new File(strFilepath);

            //選択フォルダが存在するか確認
            if(!mDocumentDir.exists()) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no2));
                editPath.requestFocus();
                return false;
            }

            //選択したものがフォルダかを判定
            if (!mDocumentDir.isDirectory()) {
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no3));
                editPath.requestFocus();
                return false;
            }

            //指定フォルダ内のファイル一覧を取得
            DocumentFile[] fileList;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            fileList = mDocumentDir.listFiles();
            // As in the legacy check, the loop stops at the first regular file found in the picked
            // tree.
            for (int cnt = 0; cnt < fileList.length; cnt++){
                //ファイルかを判定(ファイルが0件の場合はチェックしない)
                if (fileList[cnt].isFile()) {
                    iFileCnt++;
                    break;
                }
            }

            //指定フォルダにファイルが無いんならエラー
            if (iFileCnt == 0){
                MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                        , getString(R.string.common_message_title_input_error)
                        , getString(R.string.file_kanri_bundle_upload_message_input_error_no4));
                editPath.requestFocus();
                return false;

            }

        } catch (Exception ex) {
            //エラーが発生した場合はエラーメッセージ出力
            MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                    , getString(R.string.common_message_title_input_error)
                    , getString(R.string.file_kanri_bundle_upload_message_input_error_no5));
            editPath.requestFocus();
            return false;
        }

        final String title = getString(R.string.file_kanri_bundle_upload_proc_message_title);
        final String message = getString(R.string.file_kanri_bundle_upload_proc_message1);

        //キャンセルされていない状態に設定
        mCancel = false;

        mStrMsg = message;


        // Same confirm-to-stop behaviour as the legacy search: the listener sets or clears
        // `mCancel` for `SearchFileData21Main` and reopens the progress dialog.
        mCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 抽出中止の確認ダイアログを表示
                if (!mCancel) {
                    MessageDialog.showConfirmYesDialog(FileKanriBundleUploadActivity.this
                            , getText(R.string.common_alert_title_question)
                            , getText(R.string.file_kanri_upload_message_send_stop_confirm)
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //キャンセル時の状態に設定
                                    mCancel = true;

                                    //処理中ダイアログを一旦止める
                                    mProgressDlg.dismiss();

                                    //処理中ダイアログを開き直す
                                    mProgressDlg = ProgressDialog.show(
                                            FileKanriBundleUploadActivity.this, title, getString(R.string.file_kanri_message_send_stop_message), false, true, mCancelListener);

                                }
                            }
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    mCancel = false;

                                    //処理中ダイアログを一旦止める
                                    mProgressDlg.dismiss();

                                    //処理中ダイアログを開き直す
                                    mProgressDlg = ProgressDialog.show(
                                            FileKanriBundleUploadActivity.this, title, mStrMsg, false, true, mCancelListener);


                                }
                            });

                }
            }

        };

        // Shown before the worker starts, so `mProgressDlg` is already set when the worker's
        // completion or cancel path dismisses it.
        mProgressDlg = ProgressDialog.show(FileKanriBundleUploadActivity.this, title, message, false, true, mCancelListener);

        // Starts the `DocumentFile` search; like the legacy check, this returns true before the
        // search finishes.
        Thread transitionExecute = new Thread(SearchFileData21Main);
        transitionExecute.start();

        try {

        } catch (Exception ex) {
            MessageDialog.showAlertDialog(FileKanriBundleUploadActivity.this
                    , getString(R.string.common_message_title_input_error)
                    , getString(R.string.file_kanri_bundle_upload_message_input_error_no5));
            editPath.requestFocus();
            return false;
        }
        return true;
    }
    // endregion
}
