package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Screen that hosts two settings dialogs: the display condition and the output type. Both dialogs
 * read and write this activity's fields, so the chosen condition, search words and context are
 * kept here rather than in the dialogs.
 */
public class PictureActivity extends GWebBaseActivity {

    /** アプリケーションとしてのグローバル処理保持用クラス */
    private DataInfo mDataInfo;
    /** システムとしてのグローバル処理保持用クラス */
    private DataSystem mDataSystem;

    /**
     * コンテキスト保持クラス
     */
    private Context mContext;

    /** 出力方法の型情報 */
    private int mThumbnailFlg;

    /** データ読み込み条件保持 */
    private String mDispCondition;
    /** 入力領域のテキスト保持用 */
    private String mInputEditTextWords;
    /** 入力用エディットテキスト */
    private EditText mInputEditText;

    /** 共有データ保持処理 */
    private SharedPreferences mOutputData;

    /**
     * カスタムダイアログクラス
     */
    class CustomDispConditionDialog extends Dialog implements View.OnClickListener {
        /** OKボタン */
        private Button mBtnOK;
        /** キャンセルボタン */
        private Button mBtnCancel;
        /** 未撮影のみ表示 */
        private RadioButton mBtnConditionNotShots;
        /** 写真名称での検索 */
        private RadioButton mBtnConditionFindByName;
        /** すべて */
        private RadioButton mBtnConditionAll;
        /** ラジオボタングループ */
        private RadioGroup mBtnConditionGroup;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public CustomDispConditionDialog(Context context) {
            super(context);

            // Overwrites the activity's mContext with the context given to the dialog.
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle pSavedInstaceState) {
            // requestWindowFeature must run before setContentView, so the title removal comes
            // before the layout is set.
            super.onCreate(pSavedInstaceState);

            // タイトルの削除
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理開始", null, "0", mDataInfo, mDataSystem);

            // ダイアログのレイアウト指定
            LinearLayout oDlgView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_picture_disp_condition_dlg, null);
            // The content must be set before any findViewById call. The radio group below is
            // looked up on the dialog itself, which only works after this line.
            setContentView(oDlgView);

            // OKボタン
            mBtnOK = (Button) oDlgView.findViewById(R.id.PictureDispConditionDlgButtonOK);
            mBtnOK.setOnClickListener(this);

            // キャンセルボタン
            mBtnCancel = (Button) oDlgView.findViewById(R.id.PictureDispConditionDlgButtonCancel);
            mBtnCancel.setOnClickListener(this);

            // すべてラジオボタン
            mBtnConditionAll = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageAll);

            // 未撮影のみ表示
            mBtnConditionNotShots = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageNotShot);

            // 写真名称での検索
            mBtnConditionFindByName = (RadioButton) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageSearch);

            // 検索文字列の入力欄
            mInputEditText = (EditText) oDlgView.findViewById(R.id.PictureDispConditionDlgMessageSearchWords);
            // ラジオボタングループ
            mBtnConditionGroup = (RadioGroup) findViewById(R.id.PictureDispConditionDlgMessageRadioGroup);

            // The search field is editable only while the name search option is checked. The other
            // two options disable it.
            mBtnConditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    // Only changes from this dialog's own group are handled. Unknown ids leave the
                    // field's enabled state as it was.
                    if (rg == mBtnConditionGroup) {
                        switch (checkedId) {
                            case R.id.PictureDispConditionDlgMessageAll:
                                mInputEditText.setEnabled(false);

                                break;

                            case R.id.PictureDispConditionDlgMessageNotShot:
                                mInputEditText.setEnabled(false);

                                break;

                            case R.id.PictureDispConditionDlgMessageSearch:
                                mInputEditText.setEnabled(true);

                                break;

                            default:
                                break;
                        }
                    }
                }
            });

            // テキスト領域の初期値設定
            mInputEditText.setText(mInputEditTextWords);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ テキスト初期値:「" + mInputEditTextWords + "」", null, "0",
                    mDataInfo, mDataSystem);

            // ラジオボタンの初期値設定
            if (mDispCondition.equals("1")) {
                // mDispCondition must be non-null here. The codes are "1" for not shot only, "2"
                // for name search, and anything else for all.
                mBtnConditionNotShots.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:未撮影のみ表示", null, "0", mDataInfo,
                        mDataSystem);
            } else if (mDispCondition.equals("2")) {
                mBtnConditionFindByName.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:写真名称で検索", null, "0", mDataInfo,
                        mDataSystem);
            } else {
                // "0" and any unrecognised code both start on the all option.
                mBtnConditionAll.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ初期値:すべて表示", null, "0", mDataInfo, mDataSystem);
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onCreate", "表示条件設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
        }

        /**
         * Cancel keeps the condition and the search words unchanged. The closing log and dismiss
         * at the end of this method run for either button.
         */
        @Override
        public void onClick(View pView) {
            // キャンセルボタン操作
            if (pView == mBtnCancel) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onClick", "表示条件設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo,
                        mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }

            // OKボタン操作
            if (pView == mBtnOK) {
                // The same codes as read in onCreate: "0" for all, "1" for not shot only, "2" for
                // name search.
                String cSelect;
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomDispConditionDialog onClick", "表示条件設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

                // ラジオボタンの選択更新
                if (mBtnConditionNotShots.isChecked()) {
                    cSelect = "1";
                    // 未撮影のみ表示を選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:未撮影のみ表示", null, "0", mDataInfo,
                            mDataSystem);
                } else if (mBtnConditionFindByName.isChecked()) {
                    // テキスト内容の退避
                    mInputEditTextWords = mInputEditText.getText().toString();

                    // The typed words are saved only on this branch. Picking another option keeps
                    // the previous words, and they prefill the field the next time the dialog
                    // opens.
                    cSelect = "2";
                    // 写真名称での検索を選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:写真名称で検索", null, "0", mDataInfo,
                            mDataSystem);
                } else {
                    // Reached when neither of the other two options is checked, including when all
                    // is checked.
                    cSelect = "0";
                    // すべてを選択した場合
                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomDispConditionDialog onClick", "表示条件設定ダイアログ:すべて表示", null, "0", mDataInfo, mDataSystem);
                }

                // The field is set before the reload call, so the new code is already in place
                // during that call.
                if (!mDispCondition.equals(cSelect)) {
                    mDispCondition = cSelect;

                    // データの再読込
                    dispDataRefresh();
                } else {
                    // With an unchanged code, "0" does not reload, while "1" and "2" still reload.
                    // For "2" this lets new search words take effect under the same code. Example:
                    // searching again with different words while "2" stays selected still
                    // refreshes.
                    if (mDispCondition.equals("1") && cSelect.equals("1")) {
                        dispDataRefresh();
                    } else if (mDispCondition.equals("2") && cSelect.equals("2")) {
                        dispDataRefresh();
                    }
                }
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomDispConditionDialog onClick", "表示条件設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);

            // ダイアログを閉じる
            dismiss();
        }
    }

    /**
     * カスタムダイアログクラス
     */
    class CustomOutputTypeDialog extends Dialog implements View.OnClickListener {
        /** OKボタン */
        private Button mBtnOK;
        /** キャンセルボタン */
        private Button mBtnCancel;
        /** 写真と写真名を表示 */
        private RadioButton mBtnOutPutTypeThumnail;
        /** 写真名のみ表示 */
        private RadioButton mBtnOutPutTypeName;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public CustomOutputTypeDialog(Context context) {
            super(context);

            // Overwrites the activity's mContext, as the condition dialog does.
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle pSavedInstaceState) {
            super.onCreate(pSavedInstaceState);

            // タイトルの削除
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);

            // ダイアログのレイアウト指定
            LinearLayout oDlgView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_picture_output_type_dlg, null);
            setContentView(oDlgView);

            // OKボタン
            mBtnOK = (Button) oDlgView.findViewById(R.id.PictureOutPutTypeDlgButtonOK);
            mBtnOK.setOnClickListener(this);

            // キャンセルボタン
            mBtnCancel = (Button) oDlgView.findViewById(R.id.PictureOutPutTypeDlgButtonCancel);
            mBtnCancel.setOnClickListener(this);

            // サムネイルラジオボタン
            mBtnOutPutTypeThumnail = (RadioButton) oDlgView.findViewById(R.id.PictureOutPutTypeThumnail);

            // 写真名ボタン
            mBtnOutPutTypeName = (RadioButton) oDlgView.findViewById(R.id.PictureOutPutTypeName);

            // ラジオボタンの初期値設定
            if (mThumbnailFlg == 0) {
                // 0 means thumbnail with name. Any other value starts on name only.
                mBtnOutPutTypeThumnail.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 初期値:写真と写真名を表示", null, "0", mDataInfo,
                        mDataSystem);
            } else {
                mBtnOutPutTypeName.setChecked(true);
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 初期値:写真名のみ表示", null, "0", mDataInfo,
                        mDataSystem);
            }

            // ログ出力
            LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                    "CustomOutputTypeDialog onCreate", "表示方法設定ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
        }

        /**
         * Unlike the condition dialog, this method closes the dialog separately inside each
         * button's branch.
         */
        @Override
        public void onClick(View pView) {
            // キャンセルボタン操作
            if (pView == mBtnCancel) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ キャンセルボタン 押下", null, "0", mDataInfo,
                        mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }

            // OKボタン操作
            if (pView == mBtnOK) {
                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

                // Only the DATA_DISP_TYPE preference is written: 0 for thumbnail and name, 1 for
                // name only. These match the values read from mThumbnailFlg in onCreate.
                // mThumbnailFlg itself is not changed here.
                SharedPreferences.Editor oSaveData = mOutputData.edit();

                if (mBtnOutPutTypeThumnail.isChecked()) {
                    // サムネイルと写真名を出す
                    oSaveData.putInt("DATA_DISP_TYPE", 0);

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ:写真と写真名を表示", null, "0", mDataInfo,
                            mDataSystem);
                } else {
                    // 写真名のみ出す場合
                    oSaveData.putInt("DATA_DISP_TYPE", 1);

                    LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                            "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ:写真名のみ表示", null, "0", mDataInfo, mDataSystem);
                }

                // commit writes synchronously, so the stored value is in place before
                // dispDataRefresh is called.
                oSaveData.commit();

                // データの再読込
                dispDataRefresh();

                // ログ出力
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomOutputTypeDialog onClick", "表示方法設定ダイアログ 終了", null, "0", mDataInfo, mDataSystem);

                // ダイアログを閉じる
                dismiss();
            }
        }
    }
}
