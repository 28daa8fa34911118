/*
 * Runs the property information screen. It loads or creates one property's record, shows it in
 * editable fields with status lines for photos, checklist and downloaded files, and validates
 * edits. From here the user moves to the photo, file, checklist, pattern, send and compare
 * screens, or to the external Cross, AGM and YBM apps. Each outgoing screen gets mDataInfo and the
 * DELI_KEY_* values, which initialize_begin reads back on return. Slow work runs on plain threads
 * that post a message type to one of two handlers; the handlers close mProgressDlg and continue on
 * the main thread. Going back to the list goes through returnForward, which cleans work folders
 * and sends status 4 or 5.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.service.UpdateCommon;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.CheckListErrorFileAccess;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataCompared;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSend;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 物件情報画面
 */
public class InfoActivity extends GWebBaseActivity
{
  //---------- 定数 宣言 ----------
  /** 設定の編集：通知キー */
  public static final String DELI_KEY_SETTINGS_EDIT = "SETTINGS_EDIT";
  /** 案件No初期値：通知キー */
  public static final String DELI_KEY_DEFAULT_BUKKEN_NO = "DEFAULTBUKKENNO";
  /** データパス：通知キー */
  public static final String DELI_KEY_DATA_PATH = "DATA_PATH";
  /** 画面結果：通知キー */
  public static final String DELI_KEY_RESULT = "RESULT";

  //メニュー アイテム
  private final int MENU_PICTURE   = 2;
  /**
   * Item IDs passed to menu.add in onCreateOptionsMenu and matched in onOptionsItemSelected; they
   * only need to differ from one another.
   */
  private final int MENU_BACK      = 4;
  private final int MENU_SETING    = 5;
  private final int MENU_SAVE      = 6;
  private final int MENU_SEND      = 7;
  private final int MENU_RESTORE   = 8;

  //---------- メンバー変数 ----------
  /** システムデータ */
  private DataSystem mDataSystem = null;
  /** 物件情報データ */
  private DataInfo   mDataInfo = null;
  /** 物件データパス */
  private String mDataPath = "";
  /** 画面結果OKキャンセルフラグ */
  private boolean mResult = false;
  /** 設定編集フラグ */
  private boolean mSettingEdit = false;
  /** 物件No初期値 */
  private String mDefaultBukkenNo;
  /** In画面Activity結果：位置情報 */
  private final int REQUEST_POINT = 1;
  /** In画面Activity結果：写真一覧 */
  private final int REQUEST_PICTURE = 2;
  /** In画面Activity結果：チェックリスト */
  private final int REQUEST_CHECKLIST = 3;
  /** In画面Activity結果：撮影パターン設定 */
  private final int REQUEST_SETTING = 4;
  /** In画面Activity結果：音声入力 */
  private final int REQUEST_ID_VOICE = 5;
  /** In画面Activity結果：クロス */
  private final int REQUEST_ID_PHOTOPLUS = 6;
  /** In画面Activity結果：施工管理アプリ(AGM) */
  private final int REQUEST_ID_REINFORCEMENT_AGM = 7;
  /** In画面Activity結果：施工管理アプリ(YBM) */
  private final int REQUEST_ID_REINFORCEMENT_YBM = 8;
  /** 撮影パターン情報データ */
  private List<DataImage> mDataImageList;
  /** Cross作業フォルダパス */
  private String            mCrosscFilePath;
  /** Crossc アップデートファイルパス */
  private String            mUpdateCrosscApkFileApp;
  /** 画面サイズ */
  private int mScreenWidth;
  /** 処理中ダイアログ */
  private ProgressDialog mProgressDlg;
  /** 報告書作成結果 */
  private String mMakePdfResult;
  /** 報告書取得結果 */
  private String mDispPdfResult;

  /** 情報画面更新ハンドラ メッセージ種別：読込み終了 */
  protected final int HANDLER_MESSAGE_TYPE_LOAD_FINISH = 0;
  /** 情報画面更新ハンドラ メッセージ種別：報告書作成終了 */
  protected final int HANDLER_MESSAGE_TYPE_MAKEPDF_FINISH = 1;
  /** 情報画面更新ハンドラ メッセージ種別：報告書作成中断 */
  protected final int HANDLER_MESSAGE_TYPE_MAKEPDF_STOP = 2;
  /** 情報画面更新ハンドラ メッセージ種別：報告書確認終了 */
  protected final int HANDLER_MESSAGE_TYPE_DISPPDF_FINISH = 3;
  /** 情報画面更新ハンドラ メッセージ種別：報告書確認中断 */
  protected final int HANDLER_MESSAGE_TYPE_DISPPDF_STOP = 4;
  /** 情報画面更新ハンドラ メッセージ種別：クラッシュデータ修復終了 */
  protected final int HANDLER_MESSAGE_TYPE_RESTORE_FINISH = 5;
  /** 情報画面更新ハンドラ メッセージ種別：クラッシュデータ送信終了 */
  protected final int HANDLER_MESSAGE_TYPE_SENDCRASH_FINISH = 6;
  /** 情報画面更新ハンドラ メッセージ種別：E土連連携終了 */
  protected final int HANDLER_MESSAGE_TYPE_ESOILRENKEI_FINISH = 7;
  /** 情報画面更新ハンドラ メッセージ種別：E土連連携中断 */
  protected final int HANDLER_MESSAGE_TYPE_ESOILRENKEI_STOP = 8;
  /** 情報画面更新ハンドラ メッセージ種別：証明書終了 */
  protected final int HANDLER_MESSAGE_TYPE_CERT_FINISH = 9;
  /** 情報画面更新ハンドラ メッセージ種別：証明書中断 */
  protected final int HANDLER_MESSAGE_TYPE_CERT_STOP = 10;
  /** 情報画面更新ハンドラ メッセージ種別：更新終了 */
  protected final int HANDLER_MESSAGE_TYPE_UPDATE_FINISH = 11;
  /** 情報画面更新ハンドラ メッセージ種別：認証終了 */
  protected final int HANDLER_MESSAGE_TYPE_VERIFY_FINISH = 12;
  /** 情報画面更新ハンドラ メッセージ種別：Cross更新処理終了 */
  protected final int HANDLER_MESSAGE_TYPE_CROSS_UPDATE_FINISH = 13;
  /** 情報画面更新ハンドラ メッセージ種別：施工管理アプリ(AGM)更新処理終了 */
  protected final int HANDLER_MESSAGE_TYPE_AGM_UPDATE_FINISH = 14;
  /** 情報画面更新ハンドラ メッセージ種別：施工管理アプリ(YBM)更新処理終了 */
  protected final int HANDLER_MESSAGE_TYPE_YBM_UPDATE_FINISH = 15;

  /** クラッシュデータフラグ（復元あり） */
  private boolean mCrashflg = false;
  /** クラッシュデータ修復結果フラグ */
  private boolean mRestoreCrashData;
  /** 送信結果フラグ */
  private boolean mSendCrashData;
  /** 物件名 画像ボタン クリック */
  private View.OnClickListener OnImageBukkenNmClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Shows the whole name in a plain dialog. The text comes from the field, not mDataInfo, so
      // unsaved edits are what appears. dispData shows this icon only when the name is longer than
      // 11 characters, because the field is a single horizontally scrolling line.
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnImageBukkenNmClick", "物件名表示ボタン 押下", null, "0", mDataInfo, mDataSystem);

      EditText editBukkenNm  = (EditText) findViewById(R.id.InfoEditBukkenNm);
      String bukken_nm = editBukkenNm.getText().toString();

      DispTextItem(bukken_nm);

    } // onClick

  }; // OnImageBukkenNmClick

  /** 物件住所 画像ボタン クリック */
  private View.OnClickListener OnImageAddressClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Same as the name icon but for the address, which dispData exposes once the address is
      // longer than 8 characters.
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnImageAddressClick", "住所表示ボタン 押下", null, "0", mDataInfo, mDataSystem);

      EditText editAddress  = (EditText) findViewById(R.id.InfoEditAddress);
      String bukken_address = editAddress.getText().toString();

      DispTextItem(bukken_address);

    } // onClick

  }; // OnImageAddressClick

  /** マップボタン クリック */
  private View.OnClickListener OnBtnMapClick = new View.OnClickListener() {
    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnMapClick", "マップボタン 押下", null, "0", mDataInfo, mDataSystem);

      EditText edittext = (EditText) findViewById(R.id.InfoEditAddress);
      String Position = edittext.getText().toString();

      // Builds a geo: URI with a dummy 0,0 centre and the address as a search query; an empty
      // address opens the bare geo:0,0 URI. Only the four listed characters are escaped, so an
      // address like A&B #1 becomes geo:0,0?q=A%26B %231, with the space left as is.
      String UriTest = "geo:0,0";
      if (!Position.equals("")) {
        // リンクの区切りになる文字（% # & +）だけを符号化する
        UriTest = UriTest + "?q=" + Position.replace("%", "%25").replace("#", "%23").replace("&", "%26").replace("+", "%2B");
      }
      Uri uri = Uri.parse(UriTest);

      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnMapClick", "GoogleMap呼び出し", null, "0", mDataInfo, mDataSystem);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);

    } // onClick

  }; // OnBtnMapClick

  /** サポートマップボタン クリック */
  private View.OnClickListener OnBtnSupportMapClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      try
      {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSupportMapClick", "サポートマップボタン 押下", null, "0", mDataInfo, mDataSystem);

        // An empty MAP_URL does nothing. Any exception, such as no app being able to open the URL,
        // is logged with level "1" instead of the usual "0" and reported by a toast.
        String mapUrl = mDataInfo.getMAP_URL();

        if (!mapUrl.equals(""))
        {
          Uri uri = Uri.parse(mapUrl);
          LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSupportMapClick", "SupportMap呼び出し", null, "0", mDataInfo, mDataSystem);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        }
      }
      catch (Exception e)
     {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSupportMapClick", "SupportMap呼び出し エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
        Toast.makeText(InfoActivity.this, R.string.info_toast_message_supportmap_run_error, Toast.LENGTH_SHORT).show();
      }
    } // onClick

  }; // OnBtnSupportMapClick

  /** 戻るボタン クリック */
  private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      //保存済みの場合のみログ出力
      if(!(mDataInfo.getDATA_PATH().equals("")))
      {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
      }
      // Logging is limited to saved properties (non-empty DATA_PATH). confirmReturn then decides
      // whether to ask about saving before going back to the list.
      confirmReturn();

    } // onClick

  }; // OnBtnBackClick

  /** 保存ボタン クリック */
  private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSaveClick", "保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
      // SaveData validates the fields first and saves only after the user confirms in a dialog.
      SaveData();

    } // onClick

  }; // OnBtnSaveClick

  /** 送信ボタン クリック */
  private View.OnClickListener OnBtnSendClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSendClick", "送信ボタン 押下", null, "0", mDataInfo, mDataSystem);
      // itemCheck shows its own alert and returns false on invalid input. When it passes, it has
      // already copied the number, name and address from the fields into mDataInfo, which SendData
      // then reads.
      if (itemCheck()) {
        SendData();
      }

    } // onClick

  }; // OnBtnSendClick

  /** 撮影ボタン クリック */
  private View.OnClickListener OnBtnPictureClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPictureClick", "撮影ボタン 押下", null, "0", mDataInfo, mDataSystem);
      if (itemCheck()) {
        // 写真一覧画面へ遷移
        Intent intent = new Intent(InfoActivity.this, PictureActivity.class);
        // The record and flags are stored under the same DELI_KEY_* keys that initialize_begin
        // reads on the way back. This keeps mResult, mSettingEdit and the default number through
        // the round trip.
        setDataInfo(mDataInfo);
        setDeliveryData(DELI_KEY_RESULT, mResult);
        setDeliveryData(DELI_KEY_SETTINGS_EDIT, mSettingEdit);
        setDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
        setDeliveryData(DELI_KEY_DATA_PATH, mDataPath);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPictureClick", "画面遷移:写真一覧画面", null, "0", mDataInfo, mDataSystem);
        nextActivity(intent, Activity.RESULT_OK);
      }

    } // onClick

  }; // OnBtnPictureClick

  /** ファイル管理ボタン クリック */
  private View.OnClickListener OnBtnFileKanriClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnFileKanriClick", "ファイル管理ボタン 押下", null, "0", mDataInfo, mDataSystem);
      if (itemCheck()) {

        // ファイル管理画面へ遷移
        Intent intent = new Intent(InfoActivity.this, FileKanriActivity.class);
        // Same hand-off as the photo button, aimed at the file management screen after validation.
        setDataInfo(mDataInfo);
        setDeliveryData(DELI_KEY_RESULT, mResult);
        setDeliveryData(DELI_KEY_SETTINGS_EDIT, mSettingEdit);
        setDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
        setDeliveryData(DELI_KEY_DATA_PATH, mDataPath);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnFileKanriClick", "画面遷移:ファイル管理画面", null, "0", mDataInfo, mDataSystem);
        nextActivity(intent, Activity.RESULT_OK);
      }

    } // onClick

  }; // OnBtnFileKanriClick

  /** 設定ボタン クリック */
  private View.OnClickListener OnBtnSetingClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSetingClick", "設定ボタン 押下", null, "0", mDataInfo, mDataSystem);
      if (itemCheck()) {
        // 物件パターン設定画面へ遷移
        Intent intent = new Intent(InfoActivity.this, InfoPatternActivity.class);
        // When the pattern screen returns with status 4, initialize_begin restores the flags and
        // the handed-back record instead of reloading from disk. Pattern choices made there are
        // therefore kept without a save.
        setDataInfo(mDataInfo);
        setDeliveryData(DELI_KEY_RESULT, mResult);
        setDeliveryData(DELI_KEY_SETTINGS_EDIT, mSettingEdit);
        setDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
        setDeliveryData(DELI_KEY_DATA_PATH, mDataPath);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSetingClick", "画面遷移:物件パターン設定画面", null, "0", mDataInfo, mDataSystem);
        nextActivity(intent, Activity.RESULT_OK);
      }

    } // onClick

  }; // OnBtnSetingClick

  /** 比較ボタン クリック */
  private View.OnClickListener OnBtnComparedClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      // Unlike the other buttons, compare skips logging and itemCheck and goes straight to a
      // confirmation dialog.
      ComparedData();

    } // onClick

  }; // OnBtnComparedClick

  /** チェックリストボタン クリック */
  private View.OnClickListener OnBtnCheckListClick = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCheckListClick", "チェックリストボタン 押下", null, "0", mDataInfo, mDataSystem);
      if (itemCheck()) {

        Intent intent2 = new Intent(InfoActivity.this, CheckListActivity.class);
        // The button is enabled only when the checklist ID is neither empty nor "00000000" (see
        // initialize_end). The delivery keys are set in a different order from the other buttons;
        // each is independent, so the order has no effect.
        setDataInfo(mDataInfo);
        setDeliveryData(DELI_KEY_RESULT, mResult);
        setDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
        setDeliveryData(DELI_KEY_DATA_PATH, mDataPath);
        setDeliveryData(DELI_KEY_SETTINGS_EDIT, mSettingEdit);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCheckListClick", "画面遷移:チェックリスト画面", null, "0", mDataInfo, mDataSystem);
        nextActivity(intent2, Activity.RESULT_OK);
      }

    } // onClick

  }; // OnBtnCheckListClick

  /** Crossボタン クリック */
  private View.OnClickListener OnBtnPhotoPlusClick = new View.OnClickListener() {

    // Stops a second selection dialog from stacking on rapid taps. It is set when the dialog is
    // shown and cleared by the dismiss listener, which also runs when a touch outside cancels the
    // dialog.
    private boolean bDialogDisp = false;

    @Override
    public void onClick(View v)
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPhotoPlusClick", "Crossボタン 押下", null, "0", mDataInfo, mDataSystem);

      // The external apps receive paths built from DATA_PATH, so an unsaved property (empty
      // DATA_PATH) only gets a toast. CallCross, CallAgm and CallYbm repeat this check.
      if( mDataInfo.getDATA_PATH().equals("") )
      {
        //物件情報が保存されていないのでPhotoPlus起動出来ない。
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPhotoPlusClick", "物件が保存されていないためGeoWeb Crossアプリを起動できませんでした", null, "0", mDataInfo, mDataSystem);
        Toast.makeText(InfoActivity.this, R.string.info_toast_message_photoplus_run_error, Toast.LENGTH_SHORT).show();
      }
      else
      {
        if( !bDialogDisp)
        {
          bDialogDisp = true;

          CustomSelectAppDialog mCustomDialog = new CustomSelectAppDialog(InfoActivity.this);
          mCustomDialog.setCanceledOnTouchOutside(true);
          mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              bDialogDisp = false;
            }
          });
          mCustomDialog.show();
        }

      }

    } // onClick

  }; // OnBtnPhotoPlusClick

  /** 更新処理結果通知用ハンドラ */
  protected Handler mUpdateProgressbarHandler = new Handler()
  {
    // Created in a field initializer, so it is bound to the main thread's looper. Worker threads
    // post message types here; each case closes mProgressDlg before continuing on the UI thread.
    // ESOILRENKEI_FINISH, CERT_FINISH and UPDATE_FINISH have no case in either handler and are
    // ignored.
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      // A declined report confirmation sends this so the progress dialog shown before the question
      // is closed.
      case HANDLER_MESSAGE_TYPE_MAKEPDF_STOP:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }
        break;

      // Posted from the report worker's finally block, so it arrives even if report creation
      // threw; mMakePdfResult has been written by then.
      case HANDLER_MESSAGE_TYPE_MAKEPDF_FINISH:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }

        // 報告書作成終了処理
        makeReportIndicateEnd();
        break;

      case HANDLER_MESSAGE_TYPE_DISPPDF_STOP:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }
        break;

      // Same for the report download: dispReportEnd parses the mDispPdfResult written by the
      // worker.
      case HANDLER_MESSAGE_TYPE_DISPPDF_FINISH:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }
        // 報告書確認終了処理
        dispReportEnd();
        break;

      // Posted only by onActivityResult's reload thread, which sets mProgressDlg just before
      // starting, so no null check is made. dispData then redraws from the mDataInfo that loadData
      // replaced on the worker.
      case HANDLER_MESSAGE_TYPE_LOAD_FINISH:
        mProgressDlg.dismiss();
        dispData();
        break;

      case HANDLER_MESSAGE_TYPE_ESOILRENKEI_STOP:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }
        break;

      case HANDLER_MESSAGE_TYPE_CERT_STOP:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }
        break;

      // All three download completions arrive here from downloadPhotoPlusMain's finally block.
      // Each updateProgram method installs from the shared mUpdateCrosscApkFileApp, or only logs
      // when the download left it empty.
      case HANDLER_MESSAGE_TYPE_CROSS_UPDATE_FINISH:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }

        // Cross更新続行
        updateProgramCross();
        break;

      case HANDLER_MESSAGE_TYPE_AGM_UPDATE_FINISH:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }

        // 施工管理アプリ(AGM)更新続行
        updateProgramAgm();
        break;

      case HANDLER_MESSAGE_TYPE_YBM_UPDATE_FINISH:
        if( mProgressDlg != null && mProgressDlg.isShowing())
        {
          mProgressDlg.dismiss();
        }

        // 施工管理アプリ(YBM)更新続行
        updateProgramYbm();
        break;
      }
    } // handleMessage

  }; // mUpdateProgressbarHandler

  /** クラッシュデータ処理通知用ハンドラ */
  protected Handler mCrashDataProgressbarHandler = new Handler()
  {
    // Drives the crash-repair chain: restore finished, crash data sent, and list repair finished.
    // The result flags it reads were written on the worker thread before the message was posted.
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case HANDLER_MESSAGE_TYPE_RESTORE_FINISH:
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
          mProgressDlg.dismiss();
        }
        restoreCrashDataEnd();
        break;

      case HANDLER_MESSAGE_TYPE_SENDCRASH_FINISH:
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
          mProgressDlg.dismiss();
        }
        sendCrashDataEnd();
        break;

      // Posted by startRestoreListDataThread, the second repair stage.
      case HANDLER_MESSAGE_TYPE_VERIFY_FINISH: // 一覧データ修復終了
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
          mProgressDlg.dismiss();
        }
        restoreListDataEnd();
        break;
      }
    } // handleMessage

  }; // mCrashDataProgressbarHandler

  /**
   * Decides where mDataInfo comes from. Entering forward gives a fresh load; returning gives
   * either a reload or the handed-back record. loadData may set mCrashflg here, and initialize_end
   * reads it to choose between repair and display.
   */
  @Override
  protected void initialize_begin()
  {
    DataCalledCondition cond;

    // システムデータ
    mDataSystem = getDataSystem();
    // Resets per-entry state. The app work path and downloaded APK path start empty, so
    // returnForward and the updateProgram methods have nothing to delete or install.
    mCrashflg = false;
    mIsAutoSendAvailable = true;
    mCrosscFilePath = "";
    mUpdateCrosscApkFileApp = "";

    // ログファイル用フォルダ削除：作成
    File log = new File(mDataSystem.getLogWorkPath());
    // The log work folder is emptied and recreated each time this runs. A failed delete is
    // ignored, and mkdirs then keeps whatever remained.
    if (log.exists()) {
      try {
        FileAccess.deleteDir(log);
      } catch (Exception e) {
      }
    }
    log.mkdirs();

    cond = getCalledCondition();
    // Read before the direction check because loadData uses mDataPath in the forward branch; an
    // empty path makes loadData build a new property.
    mDataPath = (String) getDeliveryData(DELI_KEY_DATA_PATH);
    if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
      // 物件情報データ
      mResult = false;
      mSettingEdit = false;
      loadData();
    } else {
      // Status 4 is the same value returnForward passes when mResult is true. From the pattern
      // screen, the handed-back record and flags are taken as they are, keeping unsaved pattern
      // edits. From any other screen, the property is reloaded from disk.
      if (cond.getResultStatus() == 4)
      {
        mResult = true;
        mSettingEdit = false;
        if (cond.isCallerClass(InfoPatternActivity.class)) {
          mResult = (Boolean) getDeliveryData(DELI_KEY_RESULT);
          mSettingEdit = (Boolean) getDeliveryData(DELI_KEY_SETTINGS_EDIT);
          mDefaultBukkenNo = (String) getDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO);
          mDataInfo = getDataInfo();
        } else {
          // Takes the path from the handed-back record, so loadData reads the property that record
          // belongs to.
          mDataPath = getDataInfo().getDATA_PATH();
          loadData();
        }
      } else {
        // Any other return status keeps the handed-back record without reloading.
        // DELI_KEY_SETTINGS_EDIT is applied only when present, so a missing key leaves
        // mSettingEdit unchanged.
        mResult = (Boolean) getDeliveryData(DELI_KEY_RESULT);
        if (getDeliveryData(DELI_KEY_SETTINGS_EDIT) != null) {
          mSettingEdit = (Boolean) getDeliveryData(DELI_KEY_SETTINGS_EDIT);
        }
        mDefaultBukkenNo = (String) getDeliveryData(DELI_KEY_DEFAULT_BUKKEN_NO);
        mDataInfo = getDataInfo();
      }
    }

    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin", "物件情報画面 表示", null, "0", mDataInfo, mDataSystem);

  } // initialize_begin()

    /**
     * Connects each button to its listener and sets the checklist button state. It then starts the
     * crash-repair question if loadData flagged damage, or fills the fields through dispData.
     */
    @Override

    protected void initialize_end()
    {

        // Screen width in pixels from the default display; dispData subtracts the title label
        // width from it to size the value fields.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
      // 戻るボタン
      Button button = (Button) findViewById(R.id.InfoBtnBack);
      button.setOnClickListener(OnBtnBackClick);

      // 保存ボタン
      Button button1 = (Button) findViewById(R.id.InfoBtnSave);
      button1.setOnClickListener(OnBtnSaveClick);

      // 送信ボタン
      Button button2 = (Button) findViewById(R.id.InfoBtnSend);
      button2.setOnClickListener(OnBtnSendClick);

      // 撮影ボタン
      Button button3 = (Button) findViewById(R.id.InfoBtnPicture);
      button3.setOnClickListener(OnBtnPictureClick);

      // ファイル管理
      Button button4 = (Button) findViewById(R.id.InfoBtnFileKanri);
      button4.setOnClickListener(OnBtnFileKanriClick);

      // チェックリスト
      Button button5 = (Button) findViewById(R.id.InfoBtnCheckList);
      button5.setOnClickListener(OnBtnCheckListClick);

      // Cross連携
      Button button6 = (Button) findViewById(R.id.InfoBtnPhotoPlus);
      button6.setOnClickListener(OnBtnPhotoPlusClick);

      // 設定ボタン
      Button button7 = (Button) findViewById(R.id.InfoBtnSeting);
      button7.setOnClickListener(OnBtnSetingClick);

      // マップボタン
      ImageView mapButton = (ImageView) findViewById(R.id.InfoBtnMap);
      mapButton.setOnClickListener(OnBtnMapClick);

      // サポートマップボタン
      ImageButton supportMapButton = (ImageButton) findViewById(R.id.InfoBtnSupportMap);
      supportMapButton.setOnClickListener(OnBtnSupportMapClick);

      // 比較ボタン
      Button button8 = (Button) findViewById(R.id.InfoBtnCompared);
      button8.setOnClickListener(OnBtnComparedClick);

      // チェックリストIDが"00000000"以外かつ空以外の場合、ボタン有効
      if (mDataInfo.getCHECKLIST_ID().equals("00000000") || mDataInfo.getCHECKLIST_ID().equals("")) {
        findViewById(R.id.InfoBtnCheckList).setEnabled(false);
      } else {
        findViewById(R.id.InfoBtnCheckList).setEnabled(true);
      }

      // With damage flagged, mDataInfo is an empty DataInfo and dispData is not called. The fields
      // are filled later, by dispDataRefresh after a successful repair, or the screen is left.
      if (mCrashflg) {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_end", "物件破損のため修復処理開始", null, "0", mDataInfo, mDataSystem);
        confirmRestoreCrashData();
      } else {
        dispData();
      }

    } // initialize_end()


    /**
     * Reloads and redraws on the calling thread and sets mResult so the list screen receives the
     * record on return. restoreListDataEnd calls it after a repair.
     */
    @Override
    protected void dispDataRefresh()
    {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);

      mResult = true;
      // データ読み込み処理
      loadData();
      dispData();

    } // dispDataRefresh()

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The layout is set before super.onCreate, so it is in place for any view lookups made
        // during the superclass's setup.
        setContentView(R.layout.info);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPreviosKeyPush()
    {
      //保存済みの場合のみログ出力
      if(!(mDataInfo.getDATA_PATH().equals("")))
      {
        // Logging is limited to saved properties, as in the back button listener.
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
      }

      // 戻るボタンを押した時と同じ動作
      confirmReturn();

    } // onPreviosKeyPush()

    /**
  * 文字列をダイアログで表示
  *
  * @param msg
  *            String
  */
  private void DispTextItem(String msg)
  {
    // MessageDialog gets an empty title, so only the text appears.
    MessageDialog.showMessageDialog(this, "", msg);
  } // DispTextItem(String msg)

   /**
     * オプションメニュー(画面下部)作成
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restore entry depends on whether DamagedFileAccess finds a restore file for
        // mDataPath when the menu is built, such as the one sendCrashDataMain writes.
        super.onCreateOptionsMenu(menu);

        menu.add(0, this.MENU_PICTURE, 1, this.getString(R.string.info_btn_picture))
        .setIcon(android.R.drawable.ic_menu_gallery);
        menu.add(1, this.MENU_SAVE, 1, this.getString(R.string.common_btn_save))
        .setIcon(android.R.drawable.ic_menu_save);
        menu.add(2, this.MENU_BACK, 2, this.getString(R.string.common_btn_back))
        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        if (DamagedFileAccess.isRestoreFileExsits(mDataPath)) {
          menu.add(3, this.MENU_RESTORE, 3, this.getString(R.string.info_menu_restore))
          .setIcon(android.R.drawable.ic_menu_rotate);
        }
        menu.add(6, this.MENU_SEND, 6, this.getString(R.string.info_btn_send))
        .setIcon(android.R.drawable.ic_menu_upload);
        menu.add(7, this.MENU_SETING, 7, this.getString(R.string.info_btn_seting))
        .setIcon(android.R.drawable.ic_menu_manage);

        return true;
    }


  /**
   * オプションメニュー(画面下部)表示設定
   *
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      return true;
  }


/**
   * オプションメニュー(画面下部)押下
   *
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret_flg;

      // MenuHandler method
      switch (item.getItemId()) {

      case MENU_PICTURE:
        // Menu entries press the matching on-screen button with performClick, so they run the same
        // validation and logging as a tap; the button's own log line follows this one.
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 撮影ボタン 押下", null, "0", mDataInfo, mDataSystem);

        Button btnPicture = (Button) InfoActivity.this.findViewById(R.id.InfoBtnPicture);
        btnPicture.performClick();
        ret_flg = true;
        break;

      case MENU_BACK:
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);

        Button btnBack = (Button) InfoActivity.this.findViewById(R.id.InfoBtnBack);
        btnBack.performClick();
        ret_flg = true;
        break;

      case MENU_SAVE:
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 保存ボタン 押下", null, "0", mDataInfo, mDataSystem);

        Button btnSave = (Button) InfoActivity.this.findViewById(R.id.InfoBtnSave);
        btnSave.performClick();
        ret_flg = true;
        break;

      case MENU_SEND:
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 送信ボタン 押下", null, "0", mDataInfo, mDataSystem);

        Button btnSend = (Button) InfoActivity.this.findViewById(R.id.InfoBtnSend);
        btnSend.performClick();
        ret_flg = true;
        break;

      case MENU_SETING:
         LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 設定ボタン 押下", null, "0", mDataInfo, mDataSystem);

        Button btnSeting = (Button) InfoActivity.this.findViewById(R.id.InfoBtnSeting);
        btnSeting.performClick();
        ret_flg = true;
        break;

      case MENU_RESTORE:
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー ベリファイボタン 押下", null, "0", mDataInfo, mDataSystem);

        // 復元一覧画面表示
        dispRestoreData();
        ret_flg = true;
        break;

      default:
        // Unknown IDs go to the superclass so its own menu handling still applies.
        ret_flg = super.onOptionsItemSelected(item);
        break;
      }

    return ret_flg;
  }

  /**
   * <PRE>
   * データ読込み処理
   * </PRE>
   *
   * @return int 常に1
   */
  private int loadData() {

    //物件情報データ
    try {
      // 物件データ 動的領域確保
      mDataInfo = new DataInfo();
      // Each call replaces mDataInfo with a new DataInfo, so field edits not yet copied by
      // itemCheck are not kept in the record. The default number is cleared and refilled only for
      // a new or successfully read property.
      mDefaultBukkenNo = "";

      // An empty path means the property has never been saved; each field is seeded from the
      // system defaults.
      if (mDataPath.equals("")) {
        // 新規入力時

        if (Build.MODEL.equals("FZ-N1")||Build.MODEL.equals("FZ-X1"))
        {
          // 端末がFZ-N1/FZ-X1の場合は端末のUUIDを登録する
          DataEdit de = new DataEdit();
          // On the two listed device models the ID comes from DataEdit.getVer3UUID with this
          // activity as context; all other models get a random UUID string.
          mDataInfo.setUNIQUE_ID(de.getVer3UUID(this));

        }
        else
        {
         //通常のＵＵＩＤ作成方法
         UUID uniqueid = UUID.randomUUID();
         mDataInfo.setUNIQUE_ID(uniqueid.toString());
        }

        mDataInfo.setUSERID(mDataSystem.getUserId_Default());
        mDataInfo.setLINK_UNIQUE_ID("");
        mDataInfo.setLINK_USERID("");

        // 物件NO→年月日時分秒-電話番号下4桁
        SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
        // The default number is the current time as 14 digits (yyyyMMddHHmmss), a hyphen and the
        // last four characters of the phone number. A number ending in 5678 gives the 14 digits
        // followed by -5678. A phone number shorter than four characters makes substring throw,
        // and the outer catch ends the load.
        int phoneNumberLen = mDataSystem.getPhoneNumber().length();
        String default_no = dtFmt.format(new Date()) + "-"
              + mDataSystem.getPhoneNumber().substring(phoneNumberLen - 4);
        mDefaultBukkenNo = default_no;
        mDataInfo.setPROJECT_NO(default_no);

        mDataInfo.setDATE_SCHEDULE("");
        mDataInfo.setDATE_START("");
        mDataInfo.setDATE_END("");
        // The person-in-charge name and the client name both come from getClientNm_Default; the
        // person-in-charge ID is the phone number.
        mDataInfo.setTANTONAME(mDataSystem.getClientNm_Default());
        mDataInfo.setTANTOID(mDataSystem.getPhoneNumber());
        mDataInfo.setSYOZOKUNAME(mDataSystem.getSyozokuNm_Default());
        mDataInfo.setSYOZOKUID(mDataSystem.getSyozokuCd_Default());
        mDataInfo.setCLIENTNAME(mDataSystem.getClientNm_Default());
        mDataInfo.setHASHTYPE(mDataSystem.getHashType());
        mDataInfo.setDATA_PATH("");
        mDataInfo.setPROJECT_NM("");
        mDataInfo.setPROJECT_ADDRESS("");
        mDataInfo.setLASTUPDATE("");
        mDataInfo.setMAP_URL("");  //サポートマップのＵＲＬを格納

        // The first configured image set seeds the pattern. An empty list throws here, and the
        // catch leaves a partly filled record while loadData still returns 1.
        DataImageSetManage dism = (DataImageSetManage) mDataSystem.getListImageSetManage().get(0);
        mDataInfo.setIMAGESET_ID(dism.getIMAGESET_ID());
        mDataInfo.setIMAGESET_NM(dism.getIMAGESET_NM());
        mDataInfo.setIMAGESET_USERID(dism.getUSERID());
        mDataInfo.setIMAGESET_USERNM(dism.getUSERNAME());
        mDataInfo.setBUILDER_NAME(dism.getBUILDER_NM());

        //チェックリスト
        DataCheckListManage dclm = (DataCheckListManage) mDataSystem.getListCheckListManage().get(0);
        // Checklist name and owner name come from the first checklist entry. CHECKLIST_ID and
        // CHECKLIST_USERID are overwritten below from the image set, so the ID finally stored is
        // the image set's.
        mDataInfo.setCHECKLIST_ID(dclm.getCHECKLIST_ID());
        mDataInfo.setCHECKLIST_NM(dclm.getCHECKLIST_NAME());
        mDataInfo.setCHECKLIST_USERID(dclm.getUSERID());
        mDataInfo.setCHECKLIST_USERNM(dclm.getUSERNAME());

        // 更新後の変数は領域へ入れとく
        DataImageSetManage dism1 = (DataImageSetManage) mDataSystem.getListImageSetManage().get(0);
        // dism1 is the same first element as dism, so these four values are written again
        // unchanged before the blackboard settings are copied from it.
        mDataInfo.setIMAGESET_ID(dism1.getIMAGESET_ID());
        mDataInfo.setIMAGESET_NM(dism1.getIMAGESET_NM());
        mDataInfo.setIMAGESET_USERID(dism1.getUSERID());
        mDataInfo.setIMAGESET_USERNM(dism1.getUSERNAME());

        // 電子小黒板起動フラグ
        mDataInfo.setBLACKBOARD_DISP_FLG(dism1.getBLACKBOARD_DISP_FLG());
        mDataInfo.setBLACKBOARD_ID(dism1.getBLACKBOARD_ID());
        mDataInfo.setBLACKBOARD_POSITION(dism1.getBLACKBOARD_POSITION());
        mDataInfo.setBLACKBOARD_SIZE(dism1.getBLACKBOARD_SIZE());
        mDataInfo.setBLACKBOARD_COLOR(dism1.getBLACKBOARD_COLOR());
        mDataInfo.setBLACKBOARD_TEXTSIZE(dism1.getBLACKBOARD_TEXTSIZE());

        // 電子小黒板選択時フラグ＆Friends時の情報
        mDataInfo.setDISP_NAME(dism1.getDISP_NAME());
        mDataInfo.setCHECKLIST_USERID(dism1.getCHECKLIST_USERID());
        mDataInfo.setCHECKLIST_ID(dism1.getCHECKLIST_ID());

        // ＊ログファイル
        mDataInfo.setLOGFILE_NAME(default_no + ".log");

      } else {

        //整合性チェック(クラッシュデータ処理対応)
        if (DamagedFileAccess.isDamagedFileExsits(mDataPath)) {
          // A damaged-file marker takes precedence over reading: mDataInfo stays the empty
          // DataInfo created above, and mCrashflg makes initialize_end start the repair question.
          mCrashflg = true;

        } else {
          DataEdit de = new DataEdit();
          // Reads the stored record; a null result is also treated as damage.
          mDataInfo = de.getInfoData(mDataSystem, mDataPath);
          if (mDataInfo != null) {
            mDefaultBukkenNo = mDataInfo.getPROJECT_NO();

            // ＊ログファイル
            if (mDataInfo.getLOGFILE_NAME().equals("")) {
              // A record saved without a log file name gets PROJECT_NO plus .log and is written
              // back at once. Because the name is only set when empty, later edits to the number
              // do not change it.
              mDataInfo.setLOGFILE_NAME(mDataInfo.getPROJECT_NO() + ".log");

              // ログファイル情報を保存(既存ファイルの更新)
              de.updateInfoData(mDataSystem, mDataInfo, 0, true);
            }

          } else {
            mDataInfo = new DataInfo();
            mCrashflg = true;

          }
        }
      }
    } catch (Exception e)
    {

    }

    // private int loadData()
    return 1;
  }

  /**
   * 情報画面表示
   */
  private void dispData()
  {
    // Copies mDataInfo into the fields and status lines and sets which controls can be edited.
    // File counts and checklist error markers are read from the property folder on disk.
    StringBuilder msg = new StringBuilder();

    /** 物件情報アイテム タイトルの長さを取得 */
    String temptext;
    TextView titleitem = (TextView) findViewById(R.id.InfoTitleBukkenNo);
    // Value fields are sized to the screen width minus the title label's measured width, for
    // example 1080 - 240 = 840 pixels. Before the label is measured its width is 0, and the fields
    // take the full screen width.
    int itemwidth = mScreenWidth - titleitem.getMeasuredWidth();

    // 物件NO
    EditText editBukkenNo = (EditText) findViewById(R.id.InfoEditBukkenNo);
    editBukkenNo.setText(mDataInfo.getPROJECT_NO());
    editBukkenNo.setMaxLines(1);
    editBukkenNo.setSelectAllOnFocus(true);
    editBukkenNo.setHorizontallyScrolling(true);

    // 物件名称
    EditText editBukkenNm  = (EditText) findViewById(R.id.InfoEditBukkenNm);
    editBukkenNm.setText(mDataInfo.getPROJECT_NM());
    editBukkenNm.setMaxLines(1);
    editBukkenNm.setWidth(itemwidth);
    editBukkenNm.setSelectAllOnFocus(true);
    editBukkenNm.setHorizontallyScrolling(true);

    // 物件名表示ボタンの表示／非表示
    editBukkenNm.setSelection( 0 , editBukkenNm.getText().length() );
    // Selecting the whole text and then moving the cursor to 0 leaves the field showing the start
    // of the name.
    editBukkenNm.setSelection(0);
    int txtLength = editBukkenNm.getText().length();
    ImageView mImageView = (ImageView)findViewById(R.id.InfoImageBukkenNm);
    // Names over 11 characters get the blinking tap icon that opens the full name. Shorter names
    // hide the icon with INVISIBLE, which keeps its space in the layout, unlike GONE.
    if( txtLength > 11 )
    {
      mImageView.setVisibility(View.VISIBLE);
      mImageView.setImageResource(R.drawable.finger_touch);
      mImageView.setOnClickListener(OnImageBukkenNmClick);

      // Fades from opaque to transparent over 2000 ms and restarts without end (a repeat count of
      // -1 is Animation.INFINITE).
      AlphaAnimation animation1 = new AlphaAnimation(1, 0);
      animation1.setDuration(2000);
      animation1.setRepeatCount(-1);
      animation1.setRepeatMode(Animation.RESTART);
      mImageView.startAnimation(animation1);
    }
    else
    {
      mImageView.setVisibility(View.INVISIBLE);
    }

    // 住所
    EditText editAddress = (EditText) findViewById(R.id.InfoEditAddress);
    editAddress.setText(mDataInfo.getPROJECT_ADDRESS());
    editAddress.setWidth(itemwidth);
    editAddress.setSelectAllOnFocus(true);
    editAddress.setSelection(0);

    //Enterキー対策(Enterキーの入力をキャンセル)
    editAddress.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Enterキーの場合
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
          // Returning true consumes every Enter event, down and up, so no line break can be typed
          // into the address.
          return true;
        }
        return false;
      }
    });

    // 物件住所表示ボタンの表示／非表示
    EditText editAddress1  = (EditText) findViewById(R.id.InfoEditAddress);
    // Same rule for the address with a threshold of 8 characters; editAddress1 is the same view as
    // editAddress.
    txtLength = editAddress1.getText().length();
    mImageView = (ImageView)findViewById(R.id.InfoImageAddress);
    if( txtLength > 8 )
    {
      mImageView.setVisibility(View.VISIBLE);
      mImageView.setImageResource(R.drawable.finger_touch);
      mImageView.setOnClickListener(OnImageAddressClick);

      AlphaAnimation animation2 = new AlphaAnimation(1, 0);
      animation2.setDuration(2000);
      animation2.setRepeatCount(-1);
      animation2.setRepeatMode(Animation.RESTART);
      mImageView.startAnimation(animation2);
    }
    else
    {
      mImageView.setVisibility(View.INVISIBLE);
    }

    // 主担当名
    EditText editTanto  = (EditText) findViewById(R.id.InfoEditTanto);
    editTanto.setText(mDataInfo.getTANTONAME());
    editTanto.setMaxLines(1);
    editTanto.setWidth(itemwidth);

    // 撮影パターン
    EditText editPattern  = (EditText) findViewById(R.id.InfoEditPattern);
    editPattern.setText(mDataInfo.getIMAGESET_NM());
    editPattern.setMaxLines(1);
    editPattern.setWidth(itemwidth);
    // The pattern changes only through the settings screen, so its field stays read-only here.
    setEnable(editPattern, false);

    // 期間
    TextView texttext = (TextView) findViewById(R.id.InfoLabelDateFrom);
    temptext = mDataInfo.getDATE_START();
    // Without a start date, the scheduled date is shown alone and the To label is left unchanged.
    // With one, the From label gets the start date followed by a space and a fullwidth tilde, and
    // the To label gets the end date.
    if (temptext.equals("")) {
      texttext.setText(mDataInfo.getDATE_SCHEDULE());
      texttext.setWidth(itemwidth);
    } else {
      temptext = temptext + " \uff5e";
      texttext.setText(temptext);
      texttext.setWidth(itemwidth);
      TextView texttext1 = (TextView) findViewById(R.id.InfoLabelDateTo);
      texttext1.setText(mDataInfo.getDATE_END());
      texttext1.setWidth(itemwidth);
    }
    TextView status_picture = (TextView) findViewById(R.id.InfoStatusPicture);
    TextView status_filekanri = (TextView) findViewById(R.id.InfoStatusFileKanri);
    TextView status_checklist = (TextView) findViewById(R.id.InfoStatusCheckList);

    // status_picture
    if( mDataInfo.getSTATUS_PICTURE_CNT() == 0 )
    {//未撮影
      temptext = this.getString(R.string.info_status_image_no);
      status_picture.setTextColor(Color.RED);
    }
    else
    {// 最新データ　/　全体　写真　/　未送信
      // The unsent count is taken pictures minus sent ones. With CNT 5, ALL 10 and SEND 3 the line
      // reads 5/10, the unit, the unsent label, 2, the unit and the closing text.
      int notsend = mDataInfo.getSTATUS_PICTURE_CNT() - mDataInfo.getSTATUS_PICTURE_SEND() ;


      msg.setLength(0);
      msg.append(mDataInfo.getSTATUS_PICTURE_CNT());
      msg.append("/");
      msg.append(mDataInfo.getSTATUS_PICTURE_ALL());
      msg.append(getText(R.string.info_status_image_unit));
      msg.append(getText(R.string.info_status_image_notsend));
      msg.append(notsend);
      msg.append(getText(R.string.info_status_image_unit));
      msg.append(getText(R.string.info_status_image_notsend_end));
      temptext = msg.toString();
    }
    status_picture.setText(temptext);

    // Applies only when a checklist is assigned. Status 11 or 12 picks info_status_observe_sended
    // and 1 or 2 picks info_status_observe_nosend. Either becomes its red _error variant when
    // CheckListErrorFileAccess finds an error file in the property folder. Any other status shows
    // info_status_observe_no in red.
    if (!mDataInfo.getCHECKLIST_ID().equals("00000000") && !mDataInfo.getCHECKLIST_ID().equals("")) {
      if (mDataInfo.getSTATUS_CHECKLIST() == 11
          || mDataInfo.getSTATUS_CHECKLIST() == 12) {
        temptext = this.getString(R.string.info_status_observe_sended);
        //エラーファイルの存在チェック
        if (CheckListErrorFileAccess.isErrorFileExsits(mDataInfo.getDATA_PATH())){
          temptext = this.getString(R.string.info_status_observe_sended_error);
          status_checklist.setTextColor(Color.RED);
        }
      } else if (mDataInfo.getSTATUS_CHECKLIST() == 1
              || mDataInfo.getSTATUS_CHECKLIST() == 2) {
        temptext = this.getString(R.string.info_status_observe_nosend);
        //エラーファイルの存在チェック
        if (CheckListErrorFileAccess.isErrorFileExsits(mDataInfo.getDATA_PATH())){
          temptext = this.getString(R.string.info_status_observe_nosend_error);
          status_checklist.setTextColor(Color.RED);
        }
      } else {
        temptext = this.getString(R.string.info_status_observe_no);
        status_checklist.setTextColor(Color.RED);
      }
    } else {
      temptext = this.getString(R.string.info_status_observe_not);
    }
    status_checklist.setText(temptext);

    //　ファイル管理
    String strDownLoadPath = mDataInfo.getDATA_PATH() + mDataSystem.getDOWNLOADPATH() + File.separator;
    // Counts only regular files in the property's download folder. A missing folder or an empty
    // listing shows 0 in red. A folder holding only subfolders shows 0 in the normal colour, since
    // the red branch depends on the listing being empty.
    if (new File(strDownLoadPath).exists()) {
      int iFileCnt = 0;
      int n;
      File subFile[] = FileAccess.GetFileList(strDownLoadPath, FileAccess.SORT_DESC);
      if (subFile.length != 0) {
        for (n = 0; n < subFile.length; n++) {
          if (subFile[n].isFile()) {
            iFileCnt++;
          }
        }

        msg.setLength(0);
        msg.append(this.getText(R.string.info_status_file_kanri));
        msg.append(iFileCnt);
        temptext = msg.toString();
        status_filekanri.setText(temptext);
      } else {
        msg.setLength(0);
        msg.append(this.getText(R.string.info_status_file_kanri));
        msg.append("0");
        temptext = msg.toString();
        status_filekanri.setTextColor(Color.RED);
        status_filekanri.setText(temptext);
      }
    } else {
      msg.setLength(0);
      msg.append(this.getText(R.string.info_status_file_kanri));
      msg.append("0");
      temptext = msg.toString();
      status_filekanri.setTextColor(Color.RED);
      status_filekanri.setText(temptext);
    }

    Button fileKanriBtn = (Button) findViewById(R.id.InfoBtnFileKanri);
    Button button;
    // 管理計画ＩＤが設定されてない場合、物件情報の入力項目を有効化
    if (mDataInfo.getLINK_UNIQUE_ID().equals("")) {

      // Local properties (no plan link) can edit name and address. The number stays editable only
      // until a start date exists, and the person-in-charge field is read-only in both branches.
      if (mDataInfo.getDATE_START().equals("")) {
        setEnable(editBukkenNo, true);

      } else {
        setEnable(editBukkenNo, false);

      }
      setEnable(editBukkenNm, true);
      setEnable(editAddress1, true);
      setEnable(editTanto, false);
      button = (Button) findViewById(R.id.InfoBtnCompared);
      button.setEnabled(false);
      fileKanriBtn.setEnabled(true);
      ImageButton imgbtn = (ImageButton) findViewById(R.id.InfoBtnSupportMap);
      imgbtn.setVisibility(ImageButton.GONE);
    } else {
      // Plan-linked properties lock every field, enable compare, focus the photo button, and show
      // the support map only when MAP_URL is not empty.
      setEnable(editBukkenNo, false);
      setEnable(editBukkenNm, false);
      setEnable(editAddress1, false);
      setEnable(editTanto, false);
      button = (Button) findViewById(R.id.InfoBtnCompared);

      // 管理計画連携物件の場合は撮影ボタンにフォーカスを設定
      button.setEnabled(true);
      Button btnPicture = (Button) findViewById(R.id.InfoBtnPicture);
      btnPicture.requestFocus();

      // ファイル管理ボタン有効化
      fileKanriBtn.setEnabled(true);

      // サポートマップの制御
      if (mDataInfo.getMAP_URL().equals("")) {
        //空白の場合は非表示
        ImageButton imgbtn = (ImageButton) findViewById(R.id.InfoBtnSupportMap);
        imgbtn.setVisibility(ImageButton.GONE);
      }
      else
      {
        //空白以外(ＵＲＬが存在)は表示
        ImageButton imgbtn = (ImageButton) findViewById(R.id.InfoBtnSupportMap);
        imgbtn.setVisibility(ImageButton.VISIBLE);
      }

    }


    //比較ボタン非表示
    Button button1 = (Button) findViewById(R.id.InfoBtnCompared);
    // 8 is View.GONE: the compare button ends up hidden whatever the branches above set, so its
    // enabled state is not visible.
    button1.setVisibility(8);

  }

  /**
   * 無効・有効状態の設定
   *
   * @param pControl
   *            コントロール
   * @param pEnabled
   *            有効・無効状態(true/false)
   */
  private void setEnable(EditText pControl, boolean pEnabled) {
    // All four flags are set together, so a disabled field can neither take focus by key or touch
    // nor receive clicks, and enabling restores all of them.
    pControl.setEnabled(pEnabled);
    pControl.setFocusable(pEnabled);
    pControl.setFocusableInTouchMode(pEnabled);
    pControl.setClickable(pEnabled);
  }

  /**
   * 入力データチェック処理
   *
   */
  private boolean itemCheck()
  {
    // チェックフラグ
    boolean resultFlg = true;
    // チェック①
    try
    {
      {
        // The three checks run in order and stop at the first failure, each showing its own alert
        // and focusing its field. Each passing check copies its field into mDataInfo, so after a
        // failure the earlier fields are updated and the later ones are not. An exception anywhere
        // makes the method return true.
        resultFlg = false;
        // 物件チェック
        if (checkBukkenNo()) {
          if (checkBukkenNm()) {
            if (checkBukkenAddress()) {
              resultFlg = true;
              return resultFlg;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      resultFlg = true;
      return resultFlg;

    }

    return resultFlg;

  }

    /**
     * Checks the number in this order: empty, then any character other than a hyphen, ASCII
     * letters and digits, or halfwidth katakana U+FF61 to U+FF9F, then a length above 20. AB-12
     * passes, AB_12 fails on the underscore, and a 21-character value fails on length. Only a
     * passing value is written to PROJECT_NO.
     */
    private boolean checkBukkenNo() {
        boolean resultFlg = false;

        // 物件No
        EditText ediText;
        ediText = (EditText) findViewById(R.id.InfoEditBukkenNo);
        String bukken_no = ediText.getText().toString();

        if (bukken_no.equals(""))
        {//無入力エラー
          MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_no1));
          ediText.requestFocus();
        }
        else if (bukken_no.matches(".*[^-0-9a-zA-Z\uff61-\uff9f].*"))
        {//全角入力エラー
          MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_no2));
          ediText.requestFocus();
        }
        else if (bukken_no.length() > 20)
        {//最大桁数チェック
          MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_no3));
          ediText.requestFocus();
        }
        else
        {
            mDataInfo.setPROJECT_NO(bukken_no);
            resultFlg = true;
        }

        return resultFlg;
    }

    /**
     * The name may be empty; otherwise more than 60 characters or any apostrophe is rejected. On
     * success the value, empty or not, is written to PROJECT_NM.
     */
    private boolean checkBukkenNm() {
        boolean resultFlg = false;

        // 物件名称
        EditText ediText;
        ediText = (EditText) findViewById(R.id.InfoEditBukkenNm);
        String bukken_nm = ediText.getText().toString();


        if(!bukken_nm.equals(""))
        {
        //最大桁数チェック
             if(bukken_nm.length()>60)
             {
                MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_nm1));
                ediText.requestFocus();
                return resultFlg;
             }

          //「'」は使用できない。
          if(bukken_nm.matches(".*['].*"))
          {
            MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_nm2));
            ediText.requestFocus();
            return resultFlg;
          }

        }

        mDataInfo.setPROJECT_NM(bukken_nm);  //物件名
        resultFlg = true;

        return resultFlg;
    }

    /**
     * Same rules as the name with a limit of 174 characters; a passing value goes to
     * PROJECT_ADDRESS.
     */
    private boolean checkBukkenAddress() {
        boolean resultFlg = false;

        // 物件住所
        EditText ediText;
        ediText = (EditText) findViewById(R.id.InfoEditAddress);
        String bukken_address = ediText.getText().toString();


        if(!bukken_address.equals(""))
        {
        //最大桁数チェック
             if(bukken_address.length()>174)
             {
                MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_address1));
                ediText.requestFocus();
                return resultFlg;
             }

          //「'」は使用できない。
          if(bukken_address.matches(".*['].*"))
          {
            MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.info_message_input_error_address2));
            ediText.requestFocus();
            return resultFlg;
          }

        }

        mDataInfo.setPROJECT_ADDRESS(bukken_address);
        resultFlg = true;

        return resultFlg;
    }



  /**
   * <PRE>
   * 別画面からの戻り受け取りメソッド
   * (写真一覧から戻った場合リロード処理)
   * </PRE>
   *
   * @param pRequestCode
   * @param pResultCode
   * @param pData
   *            Intent
   */
  @Override
  protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    super.onActivityResult(pRequestCode, pResultCode, pData);

    // Only these result paths are handled. The request codes used for the external apps
    // (PHOTOPLUS, AGM, YBM) and any non-OK result leave the screen unchanged.
    if ((pResultCode == Activity.RESULT_OK)
        && (pRequestCode == REQUEST_POINT || pRequestCode == REQUEST_PICTURE
            || pRequestCode == REQUEST_CHECKLIST)) {

      // A successful return from the point, photo or checklist screen may have changed the stored
      // record, so it is reloaded on a worker thread behind a progress dialog. mResult lets the
      // list screen receive the record later.
      mResult = true;
      // データ読み込み処理
      mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_reading));
      new Thread(new Runnable() {
        public void run() {
          try {
            loadData();
          } catch (Exception e) {
            e.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "物件情報 読み込みエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
          } finally {
            // loadData catches its own exceptions, so this finally is what ensures LOAD_FINISH is
            // posted and the dialog closed.
            mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_LOAD_FINISH);
          }
        }
      }).start();

    } else if ((pResultCode == Activity.RESULT_OK) && (pRequestCode == REQUEST_SETTING)) {

      // Copies the chosen pattern's four extras into mDataInfo only, without saving. confirmReturn
      // then sees the changed IMAGESET_ID and asks before leaving.
      if (pData != null) {
        // 撮影パターン戻りデータ
        mDataInfo.setIMAGESET_USERID(pData.getStringExtra("IMAGESET_USERID"));
        mDataInfo.setIMAGESET_ID(pData.getStringExtra("IMAGESET_ID"));
        mDataInfo.setIMAGESET_USERNM(pData.getStringExtra("IMAGESET_USERNM"));
        mDataInfo.setIMAGESET_NM(pData.getStringExtra("IMAGESET_NM"));
      }

    }
    else if ((pResultCode == Activity.RESULT_OK) && (pRequestCode == REQUEST_ID_VOICE)) {

      // ボイスメモ変換文字表示
      ArrayList<String> results = pData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      EditText editAddress = (EditText) findViewById(R.id.InfoEditAddress);
      // The first candidate in the recognizer's result list replaces the whole address text.
      editAddress.setText( results.get(0));

    }

  }

  /**
   * Crossアプリ インストール処理
   */
  protected void updateProgramCross() {

    // Installs the APK that downloadPhotoPlusMain stored in mUpdateCrosscApkFileApp. A null or
    // empty path means the download produced nothing, and only a log line is written.
    try {
      if (mUpdateCrosscApkFileApp != null && !mUpdateCrosscApkFileApp.equals("")) {
        UpdateCommon.startInstallation(this, mUpdateCrosscApkFileApp);
      }
      else
      {
          LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramCross", "apkファイルが存在しません", null, "0", mDataInfo, mDataSystem);
      }

    } catch (Exception e) {
      e.printStackTrace();

      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramCross", "Crossアプリ インストールエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  }

  /**
   * 施工管理アプリ(AGM) インストール処理
   */
  protected void updateProgramAgm() {

    // All three download kinds share one path field, so this installs whatever the last download
    // stored.
    try {
      if (mUpdateCrosscApkFileApp != null && !mUpdateCrosscApkFileApp.equals("")) {
        UpdateCommon.startInstallation(this, mUpdateCrosscApkFileApp);
      }
      else
      {
         LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramAgm", "apkファイルが存在しません", null, "0", mDataInfo, mDataSystem);
      }

    } catch (Exception e) {
      e.printStackTrace();

      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramAgm", "施工管理アプリ(AGM) インストールエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  }

  /**
   * 施工管理アプリ(YBM) インストール処理
   */
  protected void updateProgramYbm() {

    // Same as the AGM variant except for the log text.
    try {
      if (mUpdateCrosscApkFileApp != null && !mUpdateCrosscApkFileApp.equals("")) {
        UpdateCommon.startInstallation(this, mUpdateCrosscApkFileApp);
      }
      else
      {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramYbm", "apkファイルが存在しません", null, "0", mDataInfo, mDataSystem);
      }

    } catch (Exception e) {
      e.printStackTrace();

     LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "updateProgramYbm", "施工管理アプリ(YBM) インストールエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  }

  /**
   * <PRE>
   * データ送信処理
   * </PRE>
   */
  private boolean SendData()
  {
    int intSyoriFlg;
    int resIdTitle;
    int resIdMessage;

    // Sorts the send into three cases. Nothing to send: checklist status 0 and no pictures.
    // Resend: checklist status neither 1 nor 2 and every taken picture sent, e.g. status 11 with
    // CNT 4 and SEND 4, or status 0 with CNT 3 and SEND 3. Anything else, e.g. status 1 with CNT 4
    // and SEND 4, is a normal send.
    if (mDataInfo.getSTATUS_CHECKLIST() == 0 && mDataInfo.getSTATUS_PICTURE_CNT() == 0)
    {// 送信データなし
      intSyoriFlg = 0;
      resIdTitle = R.string.common_alert_title_warning;
      resIdMessage = R.string.info_message_send_error_nodata;

    }
    else if (!(mDataInfo.getSTATUS_CHECKLIST() == 1)
          && !(mDataInfo.getSTATUS_CHECKLIST() == 2)
          && mDataInfo.getSTATUS_PICTURE_CNT() == mDataInfo.getSTATUS_PICTURE_SEND())
    {// 送信済みデータを再送信
      intSyoriFlg = 1;
      resIdTitle = R.string.common_alert_title_question;
      resIdMessage = R.string.info_message_send_confirm_resend;

    }
    else
    {
      intSyoriFlg = 2;
      resIdTitle = R.string.common_alert_title_question;
      resIdMessage = R.string.info_message_send_confirm_send;

    }

    // The chosen message text itself is logged.
    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", getText(resIdMessage).toString() , null, "0", mDataInfo, mDataSystem);

    if (intSyoriFlg==0)
    {//処理不可能
      MessageDialog.showAlertDialog(this, getText(resIdTitle), getText(resIdMessage));
    }
    else
    {
      // Copied into a final local so the dialog callback can read it. The resend case (1) asks
      // DataSend for ALLFLG true, the normal case for false.
      final int i = intSyoriFlg;
      MessageDialog.showConfirmYesDialog(this, getText(resIdTitle), getText(resIdMessage),
          new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "データ送信確認ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);
              mResult = true;

              // 送信処理(Intent呼出し)
              Intent intent = new Intent(InfoActivity.this, DataSend.class);
              setDataInfo(mDataInfo);
              setDeliveryData(InfoActivity.DELI_KEY_RESULT, mResult);
              setDeliveryData(InfoActivity.DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
              setDeliveryData(InfoActivity.DELI_KEY_DATA_PATH, mDataPath);
              if (i == 1) {
                setDeliveryData(DataSend.class, "ALLFLG", true);
              } else {
                setDeliveryData(DataSend.class, "ALLFLG", false);
              }
              LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SendData", "画面遷移:データ送信画面", null, "0", mDataInfo, mDataSystem);
              nextActivity(intent, Activity.RESULT_OK);
            }
          }
        );
    }

    // Returns true whatever the outcome.
    return true;
  }

  /**
   * <PRE>
   * データ比較処理
   * </PRE>
   */
  private boolean ComparedData() {

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.info_message_compared_confirm),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            // On confirmation, the record is marked changed and handed to DataCompared with the
            // same delivery keys as the other screens.
            mResult = true;

            // 比較処理(Intent呼出し)
            Intent intent = new Intent(InfoActivity.this, DataCompared.class);
            setDataInfo(mDataInfo);
            setDeliveryData(InfoActivity.DELI_KEY_RESULT, mResult);
            setDeliveryData(InfoActivity.DELI_KEY_DEFAULT_BUKKEN_NO, mDefaultBukkenNo);
            setDeliveryData(InfoActivity.DELI_KEY_DATA_PATH, mDataPath);
            nextActivity(intent, Activity.RESULT_OK);
          }
        });

    return true;
  }

  /**
   * 報告書作成処理
   */
  protected void startMakePdfIndicateThread() {

    // The progress dialog is shown before the confirmation question and cannot be cancelled. Both
    // answers post a message that closes it.
    mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
    mProgressDlg.setCancelable(false);
    mMakePdfResult = "";

    int resIdTitle;
    int resIdMessage;

    // No pictures, and pictures not all sent, get warning titles with different texts; all sent
    // gets a plain question.
    if (mDataInfo.getSTATUS_PICTURE_CNT() == 0)
    {// 写真未撮影
      resIdTitle = R.string.common_alert_title_warning;
      resIdMessage = R.string.info_message_makepdf_nodata_confirm;

    }
    else if (mDataInfo.getSTATUS_PICTURE_CNT() == mDataInfo.getSTATUS_PICTURE_SEND())
    {// 送信済み
      resIdTitle = R.string.common_alert_title_question;
      resIdMessage = R.string.info_message_makepdf_confirm;

    }
    else
    {
      resIdTitle = R.string.common_alert_title_warning;
      resIdMessage = R.string.info_message_makepdf_nosend_confirm;
    }

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(resIdTitle), getText(resIdMessage),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            // 報告書作成処理
            Thread thread = new Thread(new Runnable() {

              public void run() {

                // Report creation runs on a worker thread, and MAKEPDF_FINISH is posted from
                // finally even if makeReportIndicate throws an unchecked exception.
                try {
                  makeReportIndicate();
                } finally {
                  mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_MAKEPDF_FINISH);
                }
              }
            });
            thread.start(); // スレッド開始

          }
        },
        new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

                // 報告書作成中断
                mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_MAKEPDF_STOP);
              }
        });

  }

  /**
   * 報告書作成終了処理
   */
  protected void makeReportIndicateEnd() {

    // An empty mMakePdfResult means success; any other text is shown as the warning itself.
    if (mMakePdfResult.equals("")) {
      Toast.makeText(this, R.string.info_message_makepdf_finish, Toast.LENGTH_SHORT).show();
    } else {
      MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning), mMakePdfResult,
          new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }

        });
    }
  }

  /**
   * 報告書表示：確認処理
   */
  protected void startDispPdfIndicateThread() {

    // Same pattern as report creation: a non-cancelable progress dialog, a confirmation, a worker
    // thread, and DISPPDF_FINISH or DISPPDF_STOP to close the dialog.
    mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
    mProgressDlg.setCancelable(false);
    mDispPdfResult = "";

    int resIdTitle = R.string.common_alert_title_question;
    int resIdMessage = R.string.info_message_disppdf_confirm;

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(resIdTitle), getText(resIdMessage),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            // 報告書取得処理
            Thread thread = new Thread(new Runnable() {

              public void run() {

                try {
                  dispReport();
                } finally {
                  mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_DISPPDF_FINISH);
                }
              }
            });
            thread.start(); // スレッド開始

          }
        },
        new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

                // 報告書表示中断
                mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_DISPPDF_STOP);
              }
        });

  }

  /**
   * 報告書表示：処理終了
   */
  protected void dispReportEnd() {

    // [0]処理結果コード
    // [1]DownLoadファイルのフルパス
    String pdfFileName = "";
    // mDispPdfResult holds a code and, on success, a downloaded file path after a colon, as in
    // 1:<path>.
    String[] resultArray = mDispPdfResult.split(":");
    String message = "";
    String pdfFilePath;

    // Code 1 clears and recreates the property's report folder, then copies the downloaded file
    // into it, so only the newest report remains. If the copy fails, only the stack trace is
    // printed; the viewer step then finds no file and shows the raw result.
    if (resultArray[0].equals("1")) {
      //成功時の処理
      pdfFilePath = mDataInfo.getDATA_PATH() + "report" + File.separator;

      // これまでdownloadしたReportをDeleteする。
      File fileReport = new File(pdfFilePath);
      if (fileReport.exists()) {
        FileAccess.deleteFile(fileReport, true);
      }
      fileReport.mkdir();

      // downloadしたReportを物件フォルダにコピーする。
      File downloadedFile = new File(resultArray[1]);
      pdfFileName = pdfFilePath + downloadedFile.getName();

      try {
        FileAccess.copyFile(resultArray[1], pdfFileName);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (resultArray[0].equals("9")) {
      // 物件フォルダ内の既存の報告書を表示する
      pdfFilePath = mDataInfo.getDATA_PATH() + "report" + File.separator;

      // Code 9 shows the first regular file already in the report folder instead of a downloaded
      // one.
      File fileReport = new File(pdfFilePath);
      File files[] = fileReport.listFiles();

      for (int n = 0; n < files.length; n++) {
        if (files[n].isDirectory() == false) {
          pdfFileName = files[n].getAbsolutePath();
          break;
        }
      }

    } else {

      // 異常終了時のメッセージ取得
      if (resultArray[0].equals("2")) {
        // Codes 2 to 8 each map to a fixed message. Any other code leaves the message empty, and
        // the warning dialog shows no text.
        message = "予定情報が存在しない為、報告書を取得出来ませんでした。";
      } else if (resultArray[0].equals("3")) {
        message = "報告書作成中の為、ダウンロードできませんでした。少し時間をおき再度実行して下さい。";
      } else if (resultArray[0].equals("4")) {
        message = "報告書作成が実行されていないため、報告書を取得出来ませんでした。";
      } else if (resultArray[0].equals("5")) {
        message = "報告書ファイルが存在しませんでした。";
      } else if (resultArray[0].equals("6")) {
        message = "報告書の取得に失敗しました。";
      } else if (resultArray[0].equals("7")) {
        message = "通信にてエラーが発生しました。結果情報を正しく取得できませんでした。";
      } else if (resultArray[0].equals("8")) {
        message = "通信にてエラーが発生しました。電波状態等を確認して下さい。";
      }

      MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning), message, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

      });
    }

    // PDF表示処理
    if (!(pdfFileName.equals(""))) {
      // The file is opened with an app registered for application/pdf. A missing viewer gives a
      // toast; a missing file shows the raw result string.
      final Intent intent = new Intent();
      File file = new File(pdfFileName);
      if (file.exists()) {
        Uri path = Uri.fromFile(file);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(this, R.string.info_toast_message_pdfapp_not_installed, Toast.LENGTH_SHORT).show();
        }
      } else {
        MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning), mDispPdfResult, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

          });
      }

    }

  }

  /**
   * 報告書作成処理
   */
  private void makeReportIndicate() {

    mMakePdfResult = "";

    try {
      // Runs on the worker thread; the text UpdateCommon returns is what makeReportIndicateEnd
      // shows afterwards.
      mMakePdfResult = UpdateCommon.makeReportIndicate(mDataSystem, mDataInfo.getLINK_UNIQUE_ID(), mDataInfo.getLINK_USERID(), mDataInfo.getTANTOID(), mDataInfo.getUNIQUE_ID());

    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      // This notification goes to mSuperProgressbarHandler. The caller separately posts
      // MAKEPDF_FINISH to mUpdateProgressbarHandler, which drives makeReportIndicateEnd.
      mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_MAKEPDF_FINISH);
    }

  }

   /**
   * 報告書ダウンロード処理
   */
  private void dispReport() {

    mDispPdfResult = "";
    String pdfFileFuleName="";
    String strReportno="";


    try {

      // The report number sent to the server comes from the first regular file in the report
      // folder: the name is lowercased and _a.pdf removed, so R123_A.pdf gives r123. With no
      // folder or file it stays empty.
      String pdfFilePath = mDataInfo.getDATA_PATH() + "report" + File.separator;
      File fileReport = new File(pdfFilePath);
      if (fileReport.exists())
      {
        File files[] = fileReport.listFiles();
        for (int n = 0; n < files.length; n++) {
          if (files[n].isDirectory() == false)
          {
            pdfFileFuleName = files[n].getAbsolutePath();
            break;
          }
        }

        if (!(pdfFileFuleName.equals(""))) {
          File file1 = new File(pdfFileFuleName);
          strReportno = file1.getName().toLowerCase().replace("_a.pdf", "");
        }
      }
      mDispPdfResult = UpdateCommon.dispReportIndicate(mDataSystem, mDataInfo.getLINK_UNIQUE_ID(), mDataInfo.getLINK_USERID(), mDataInfo.getUNIQUE_ID(), strReportno);

    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_DISPPDF_FINISH);
    }
  }



  /**
   * <PRE>
   * データ保存処理
   * </PRE>
   */
  private boolean SaveData() {

    // itemCheck runs before the question, so the field values are already in mDataInfo when the
    // user confirms.
    if(itemCheck())
    {
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question),getText(R.string.info_message_save_confirm1), //処理確認メッセージ：保存しますか？
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which)
          {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "SaveData", "物件情報保存確認ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);
            DataEdit de = new DataEdit();
            // A never-saved property first gets its folder from makeBukkenDir. The path then read
            // from mDataInfo is kept in mDataPath and in delivery data for later reloads and the
            // external apps. A save result other than 1 leaves the screen open.
            if( "".equals(mDataPath) )
            {
              // 物件パス作成
              de.makeBukkenDir(mDataSystem, mDataInfo, InfoActivity.this);
              mDataPath = mDataInfo.getDATA_PATH();

              // ＊登録されたデータパスを属性領域に入れ込む
              setDeliveryData(DELI_KEY_DATA_PATH, mDataPath);

            }

            // データ保存
            if (de.updateInfoData(mDataSystem, mDataInfo, 0, true) == 1) {
              // 保存成功
              mResult = true;

              // ダイアログ表示後処理
              returnForward();
            }
          }
        });
    }
    return true;
  }

  /**
   * <PRE>
   * 前画面遷移処理
   * </PRE>
   */
  private void confirmReturn()
  {
    boolean bChanged;

    // Decides whether to ask about unsaved changes before going back to the list.
    if (mDataPath != null && mDataPath.length() != 0) {
      DataEdit de = new DataEdit();
      // For a saved property, the stored record is read again and compared with the current field
      // text and with mDataInfo's IMAGESET_ID, which a return from the pattern screen can change.
      // An unreadable record counts as changed.
      DataInfo newDataInfo = de.getInfoData(mDataSystem, mDataPath);

      if (newDataInfo != null) {

        String bukkenNo =((EditText)findViewById(R.id.InfoEditBukkenNo)).getText().toString();
        String bukkenNm =((EditText)findViewById(R.id.InfoEditBukkenNm)).getText().toString();
        String address = ((EditText)findViewById(R.id.InfoEditAddress)).getText().toString();

        bChanged = false;
        if( !bukkenNo.equals(newDataInfo.getPROJECT_NO()) ||
            !bukkenNm.equals(newDataInfo.getPROJECT_NM()) ||
            !address.equals(newDataInfo.getPROJECT_ADDRESS()) ||
            !newDataInfo.getIMAGESET_ID().equals(mDataInfo.getIMAGESET_ID()) )
        {
          bChanged = true;
        }
      }
      else
      {
        bChanged = true;
      }
    }
    else
    {
      // For a new property nothing counts as changed while the number still equals the generated
      // default and the name and address are empty.
      if( mDefaultBukkenNo.equals(((EditText)findViewById(R.id.InfoEditBukkenNo)).getText().toString() ) &&
          (("").equals(((EditText)findViewById(R.id.InfoEditBukkenNm)).getText().toString()) )    &&
          (("").equals(((EditText)findViewById(R.id.InfoEditAddress)).getText().toString()) ))
      {
        bChanged = false;
      }
      else
      {
        bChanged = true;
      }
    }

    // mSettingEdit forces the question even when no field differs.
    if (!bChanged && !mSettingEdit)
    {
      returnForward();
    }
    else
    {
      MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question),
          getText(R.string.info_message_return_confirm),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Yes validates and saves like SaveData, then returns; a validation or save failure
              // keeps the screen open. No returns without saving.
              if(itemCheck())
              {
                // データ保存処理
                DataEdit de = new DataEdit();
                if( "".equals(mDataPath) )
                {
                  // 物件パス作成
                  de.makeBukkenDir(mDataSystem, mDataInfo, InfoActivity.this);
                  mDataPath = mDataInfo.getDATA_PATH();
                }

                // データ保存
                if (de.updateInfoData(mDataSystem, mDataInfo, 0, true) == 1) {
                  // 保存成功
                  mResult = true;
                  mSettingEdit = false;

                  returnForward();
                }

              }
            }
          },
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              returnForward();
            }
          });

    }

  } // private void confirmReturn()

  /**
   * 前画面への遷移
   */
  private void returnForward()
  {
    //アプリ連携用作業フォルダの削除
    if(!(mCrosscFilePath.equals("")))
    {
      // Deletes the work folder made for the last Cross or YBM launch before leaving.
      FileAccess.deleteDir(new File(mCrosscFilePath));
      mCrosscFilePath = "";
    }


    // 前画面への遷移
    Intent intent = new Intent(this, MainListActivity.class);

    // ログファイル用フォルダ削除
    if (mDataInfo.getDATA_PATH().equals("")) {

      //保存していない場合は削除
      File log = new File(mDataSystem.getLogWorkPath());
      // An unsaved property's log work path is removed; a saved property keeps it and logs the
      // transition instead.
      if (log.exists()) {
        try {
          FileAccess.deleteFile(log);
        } catch (Exception e) {
        }
      }
    } else {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "returnForward", "画面遷移:物件一覧画面", null, "0", mDataInfo, mDataSystem);
    }

    // The list screen gets status 4 with the record when mResult is true (after a save, reload,
    // repair, send or compare confirmation), otherwise status 5 with no record.
    if (mResult) {
      setDataInfo(mDataInfo);
      previousActivity(intent, 4);
    } else {
      previousActivity(intent, 5);
    }

  } // private void returnForward()

  /**
   * クラッシュデータ修復を行うかどうかの判定メッセージ表示
   */
  private void confirmRestoreCrashData() {

    // No skips the repair and leaves the screen, since the damaged record is never displayed.
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_warning),
        getText(R.string.info_message_restore_crashdata_confirm1),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "confirmRestoreCrashData", "破損データ修復確認ダイアログ YESボタン 押下", null, "0", mDataInfo, mDataSystem);
            startRestoreCrashDataThread();
          }
        },
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "confirmRestoreCrashData", "破損データ修復確認ダイアログ NOボタン 押下", null, "0", mDataInfo, mDataSystem);
            returnForward();
          }
        });
  } // private void confirmRestoreCrashData()

  /**
   * クラッシュデータ修復処理開始
   */
  protected void startRestoreCrashDataThread() {

    // The progress dialog cannot be cancelled. mRestoreCrashData is cleared on the worker before
    // repairing, and RESTORE_FINISH is posted from finally either way.
    mProgressDlg = ProgressDialog.show(this, "", getText(R.string.info_message_restore_crashdata_message1), true, false);
    mProgressDlg.setCancelable(false);

    // クラッシュデータ修復処理
    Thread thread = new Thread(new Runnable() {

      public void run() {

        try {
          mRestoreCrashData = false;
          restoreCrashDataMain();
        } finally {
          mCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RESTORE_FINISH);
        }
      }
    });
    thread.start(); // スレッド開始

  } // protected void startRestoreCrashDataThread()

  /**
   * クラッシュデータの１次修復処理
   */
  protected void restoreCrashDataMain() {

    try {

      // クラッシュデータの修復処理
      if (DamagedFileAccess.restoreDataFile(mDataSystem, mDataPath, this)) {
        // Success also sets mResult, so the list screen gets the repaired record on return.
        mRestoreCrashData = true;
        mResult = true;

      }
    } catch (Exception e) {
      e.printStackTrace();
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreCrashDataMain", "破損データ修復 エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  } // protected void restoreCrashDataMain()

  /**
   * クラッシュデータの修復処理の結果判定
   */
  protected void restoreCrashDataEnd() {
    // First-stage success reloads the record and starts the second stage, which rebuilds the photo
    // list. Failure offers to send the damaged data instead, and declining leaves the screen.
    if (mRestoreCrashData) {
      // 破損データ修復後の処理結果メッセージ
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreCrashDataEnd", "破損データ修復成功", null, "0", mDataInfo, mDataSystem);

      DataEdit de = new DataEdit();
      mDataInfo = de.getInfoData(mDataSystem, mDataPath); // 物件情報データを取得

      // 一覧データの修復処理開始
      startRestoreListDataThread();

    } else {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreCrashDataEnd", "破損データ修復失敗", null, "0", mDataInfo, mDataSystem);

      MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_warning),
          getText(R.string.info_message_sendcrashdata_confirm1),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreCrashDataEnd", "破損データ送信確認ダイアログ YESボタン 押下", null, "0", mDataInfo, mDataSystem);

              startSendCrashDataThread();
            }
          },
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreCrashDataEnd", "破損データ送信確認ダイアログ NOボタン 押下", null, "0", mDataInfo, mDataSystem);

              returnForward();
            }
          });
    }
  } // protected void restoreCrashDataEnd()

  /**
   * クラッシュデータ送信処理開始
   */
  protected void startSendCrashDataThread() {

    // Same structure as the restore thread: the flag is cleared, the work is done, and
    // SENDCRASH_FINISH is posted from finally.
    mProgressDlg = ProgressDialog.show(this, "", getText(R.string.mainlist_message_sendcrashdata_message1), true, false);
    mProgressDlg.setCancelable(false);

    // クラッシュデータ送信処理
    Thread thread = new Thread(new Runnable() {

      public void run() {

        try {
          mSendCrashData = false;
          sendCrashDataMain();
        } finally {
          mCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_SENDCRASH_FINISH);
        }
      }
    });
    thread.start(); // スレッド開始

  } // protected void startSendCrashDataThread()

  /**
   * クラッシュデータ送信処理
   */
  protected void sendCrashDataMain() {

    try {
      ErrorData senderror = new ErrorData();
      // A negative result means the send failed. The thread wrapper still reports to the handler,
      // with mSendCrashData false.
      int subResult = senderror.SendDataCrash(mDataSystem, mDataPath);
      if (subResult < 0) {
        // 送信失敗
        return;
      }

      // 送信済みフラグを残す為、送信成功ファイルを書き込む
      List<String> restoreFileList = new ArrayList<String>();
      // A restore file with the single line OKデータを送信 records the send. The restore list dialog
      // splits it into status OK and the name データを送信, so it appears without the damage label.
      restoreFileList.add("OKデータを送信");
      DamagedFileAccess.writeRestoreFile(mDataPath, restoreFileList);

      mResult = true;
      mSendCrashData = true; // 送信結果True

    } catch (Exception e) {
      e.printStackTrace();
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendCrashDataMain", "破損データ送信 エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  } // protected void sendCrashDataMain()

  /**
   * クラッシュデータ送信処理結果
   */
  protected void sendCrashDataEnd() {
    // Either outcome ends with an alert whose button leaves the screen through returnForward.
    if (mSendCrashData) {
      // 送信成功
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendCrashDataEnd", "破損データ送信成功", null, "0", mDataInfo, mDataSystem);
      MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_information),
          getString(R.string.info_message_crashdata_send_comp), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
              returnForward();
            }
          });
    } else {
      // 送信失敗
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "sendCrashDataEnd", "破損データ送信失敗", null, "0", mDataInfo, mDataSystem);
      MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
          getString(R.string.info_message_crashdata_send_error),
          new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
              returnForward();
            }
          });
    }
  } // protected void sendCrashDataEnd()

  /**
   *
   * <PRE>
   * クラッシュデータの復元一覧を表示する。
   * </PRE>
   *
   */
  private void dispRestoreData(){
    // Each call builds a new dialog, which reads the restore file again when it is created.
    CustomDetailDialog mCustomDialog = new CustomDetailDialog(InfoActivity.this);
    mCustomDialog.show();

  }// private void dispRestoreData() {


  /**
   * クラッシュデータの２次修復処理
   */
  protected void restoreListDataEnd() {
      // In this flow mRestoreCrashData is already true from the first stage, and the list stage
      // never clears it, so this branch runs after each successful repair. The record is refreshed
      // and a toast shown while the alert is open; the alert's button then opens the restore list.
      if (mRestoreCrashData) {
        MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_question), getString(R.string.info_message_restore_complete),
            new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

              //復元ファイル一覧表示
              dispRestoreData();

              }
            });
        dispDataRefresh();
        Toast.makeText(this, R.string.picture_message_restore_complete, Toast.LENGTH_SHORT).show();
    }

  } // protected void restoreListDataEnd()

  /**
   * <PRE>
   * 撮影セット情報ファイル読み込み処理
   * </PRE>
   *
   * @param : pFlgReadAll
   *            boolean
   */
  private void readImageSetFile(boolean pFlgReadAll) {

    // Builds the photo template list from the image-set CSV. The property's own copy is used when
    // present; otherwise the shared file is named from the settings path, file prefix, pattern
    // user ID, pattern ID and file suffix. With pFlgReadAll false the file is read but no list is
    // built.
    BufferedReader bufferedreader = null;
    StringBuilder sbSettingFilePath = null;
    StringBuilder fileJImageSetPath = new StringBuilder(mDataInfo.getDATA_PATH());
    fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
    File fileJImageSet;

    // 物件フォルダ内の撮影セットファイルが無い場合は設定フォルダのファイルを使用する。
    fileJImageSet = new File(fileJImageSetPath.toString());
    if (!(fileJImageSet.exists())) {
      sbSettingFilePath = new StringBuilder(mDataSystem.getIMAGESETPATH());
      sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
      sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
      sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
      sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
      fileJImageSet = new File(sbSettingFilePath.toString());
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "readImageSetFile", "撮影セット情報をSettingから読み込み:" + fileJImageSet.getName(), null, "0", mDataInfo, mDataSystem);
    } else {
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "readImageSetFile", "撮影セット情報を予定取得情報から読み込み:" + fileJImageSet.getName(), null, "0", mDataInfo, mDataSystem);
    }

    try {
      FileInputStream fis = new FileInputStream(fileJImageSet);

      try {
        // 文字コードはSJISとする。
        bufferedreader = new BufferedReader(new InputStreamReader(fis, "shift-jis"));

        String strWorkLine = "";
        String[] strWork;
        DataImage dataImageTmp = null;
        String backGROUP_ID = "";
        // seqno numbers groups and gseqno numbers the rows inside a group; GROUP_NO is fixed at 1
        // for every template row.
        int seqno = 0; // コンテンツ一覧通し番号
        int gseqno = 0; // グループ一覧通し番号

        // 写真情報格納領域
        if (pFlgReadAll) {
          // 動的領域確保
          mDataImageList = new ArrayList<DataImage>();
        }

        while (true) {
          strWorkLine = bufferedreader.readLine();
          if (strWorkLine == null) {
            break;
          }

          if (strWorkLine.length() == 0) {// 空行は読み飛ばす
            continue;
          }

          // 区切り文字で分割(末尾の空項目を無視しない)
          strWork = strWorkLine.split(",", -1);
          // Every non-empty line needs at least 10 columns, and photo rows need at least 12. A
          // shorter line throws, the inner catch logs it, and rows read before it are kept. split
          // with -1 keeps trailing empty columns, so optional columns are counted correctly.
          String disp_type = strWork[8];
          String group_kbn = strWork[9];

          // 「0」「2」写真情報
          if (pFlgReadAll && (disp_type.equals("0") || disp_type.equals("2"))) {
            // Only display types 0 and 2 become DataImage rows, and only when pFlgReadAll is true;
            // other rows still advance the numbering.
            dataImageTmp = new DataImage();
            dataImageTmp.setSTATUS(0);
            dataImageTmp.setDATA_FILE("");
            dataImageTmp.setLOADDATE("");
            dataImageTmp.setHASHCODE("");

            dataImageTmp.setGROUP_ID(strWork[4]); // グループID
            dataImageTmp.setGROUP_NM(strWork[5]); // グループ名
            dataImageTmp.setPICTURE_ID(strWork[6]); // コンテントID
            dataImageTmp.setPICTURE_NM(strWork[7]); // コンテント名称
            dataImageTmp.setIMAGE_NM(strWork[7]);

            dataImageTmp.setDISP_TYPE(strWork[8]); // 表示種別

            dataImageTmp.setGROUP_KBN(strWork[9]); // グループ区分
            dataImageTmp.setDISP_ORDER(strWork[10]); // 表示順

            dataImageTmp.setGPS_KBN(strWork[11]); // GPS区分

            // 追加データ
            dataImageTmp.setGPS_LATITUDE("");
            dataImageTmp.setGPS_LONGITUDE("");
            dataImageTmp.setGPS_SATELLITECNT(0);
            dataImageTmp.setAngle(0);

            // 出力区分(未指定時は出力)
            if (strWork.length > 12) {
              // Output defaults to 1 when column 12 is missing or empty. A non-numeric value
              // throws and ends the read like a short line.
              if (strWork[12].equals("")) {
                dataImageTmp.setOUTPUT(1);  //出力
              } else {
                dataImageTmp.setOUTPUT(Integer.parseInt(strWork[12]));
              }
            } else {
              dataImageTmp.setOUTPUT(1);  //出力
            }

            // 情報パネルコメント
            if (strWork.length > 13) {
              // --#-- in the file stands for a line break in both comment columns.
              dataImageTmp.setINFO_COMMENT((strWork[13]).replace("--#--", "\n"));
            } else {
              dataImageTmp.setINFO_COMMENT("");
            }

            // 電子小黒板コメント
            if (strWork.length > 14) {
              dataImageTmp.setBLACKBOARD_COMMENT((strWork[14]).replace("--#--", "\n"));
            } else {
              dataImageTmp.setBLACKBOARD_COMMENT("");
            }

            // 同期区分
            if (strWork.length > 15) {
              dataImageTmp.setSYNCHRONIZE(strWork[15]);
            } else {
              dataImageTmp.setSYNCHRONIZE("0");
            }

            // 電子小黒板表示フラグ
            if (mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")) {
              // Column 16 is applied only when the property itself has the blackboard flag "1";
              // otherwise the row keeps the value DataImage starts with.
              if (strWork.length > 16) {
                dataImageTmp.setBLACKBOARD_DISP_FLG(strWork[16]);
              }

            }

            dataImageTmp.setCOMMENT("");

            // GPS付加フラグ初期値
            dataImageTmp.setGPS_ADD_FLG("0");

          } // if (pFlgReadAll)

          // 通し番号の更新
          if (!backGROUP_ID.equals(strWork[4])) {// 前行グループIDと異なる場合、先頭行とみなす。
            // A group ID that differs from the previous line's starts a new group, so groups A, A,
            // B give (seq, gseq) = (1,1), (1,2), (2,1). The comparison uses every line, photo or
            // not, and a group that reappears after another group gets a new seqno.
            seqno++;
            gseqno = 1;

            // 「0」「2」写真情報
            if (pFlgReadAll && (disp_type.equals("0") || disp_type.equals("2"))) {
              dataImageTmp.setSEQ_NO(seqno);
              dataImageTmp.setGROUP_NO(1);
              dataImageTmp.setGSEQ_NO(gseqno);

              // 行追加
              mDataImageList.add(dataImageTmp);

            }
          } else {// 前行グループIDと同じなら通し番号を更新しない。

            gseqno++;

            // 「0」「2」写真情報
            if (pFlgReadAll && (disp_type.equals("0") || disp_type.equals("2"))) {
              dataImageTmp.setSEQ_NO(seqno);
              dataImageTmp.setGROUP_NO(1);
              dataImageTmp.setGSEQ_NO(gseqno);

              // 行追加
              mDataImageList.add(dataImageTmp);

            }
          } // if(!backGROUP_ID.equals(strWork[4]))

          // 前行のグループID更新
          backGROUP_ID = strWork[4];

        } // while(true)

      } catch (Exception e) {
        e.printStackTrace();
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "readImageSetFile", "撮影セット読み込みエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
      } finally {
        try {
          if (fis != null) {
            fis.close();
            fis = null;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "readImageSetFile", "撮影セット読み込みエラー:"+ e.getMessage(), null, "1", mDataInfo, mDataSystem);
    }

  }

    /**
     * 一覧データの修復処理開始
     */
    protected void startRestoreListDataThread() {

        // Second repair stage, started from restoreCrashDataEnd after the first stage succeeded;
        // VERIFY_FINISH is posted from finally.
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.picture_message_restore_crashdata_message1), true, false);
        mProgressDlg.setCancelable(false);

        // 一覧データの修復処理
        Thread thread = new Thread(new Runnable() {

            public void run() {

                try {
                    // The path comes from the record reloaded in restoreCrashDataEnd.
                    String pDataPath = mDataInfo.getDATA_PATH();
                    restoreListDataMain(pDataPath);
                } finally {
                    mCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_VERIFY_FINISH);
                }
            }
        });
        thread.start(); // スレッド開始

    } // protected void startRestoreListDataThread()

    /**
     * 一覧データの修復処理
     */
    protected void restoreListDataMain(String pDataPath) {

        // Rebuilds the photo list from the template and the per-photo .info files. Each file's
        // (SEQ_NO, GROUP_NO, GSEQ_NO) picks the template row it overwrites, and a file with no
        // matching row is appended. The list is written back, and mRestoreCrashData set, only when
        // at least one file was used.
        try {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreListDataMain", "データ修復処理開始", null, "0", mDataInfo, mDataSystem);

            // 撮影セットファイル読み込み
            readImageSetFile(true);

            // 写真情報ファイル読み込み
            // → 写真情報(info) 対象ファイル一覧を取得
            File fileImage = new File(pDataPath + this.mDataSystem.getIMAGEPATH() + File.separator);
            File[] files = fileImage.listFiles(getInfoFileFilter());

            DataEdit de = new DataEdit();
            DataImage dataImageWork;
            boolean bCheck;
            boolean bSetFlg = false;

            if (files.length > 0) {

                // →　写真情報(info)読み込み
                for (int i = 0; i < files.length; i++) {

                    dataImageWork = null;
                    // A file that fails to parse is logged and skipped; the remaining files are
                    // still applied.
                    try {
                        // → 写真情報(info)読み込み
                        dataImageWork = de.getImageDataInfo(mDataSystem, mDataInfo, files[i].toString());
                    } catch (Exception e) {
                        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreListDataMain", "写真情報ファイル(infoファイル) 読み込みエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
                        dataImageWork = null;
                    }

                    // 写真情報(info)が存在するかチェック
                    if (dataImageWork != null) {

                        bCheck = false;
                        // Template rows all carry GROUP_NO 1, so an info file with another
                        // GROUP_NO matches no template row and is appended.
                        for (int i2 = 0; i2 <= mDataImageList.size() - 1; i2++) {

                            // → 写真詳細の通番
                            DataImage diw = mDataImageList.get(i2);
                            if (!(diw.getSEQ_NO() == dataImageWork.getSEQ_NO()
                                    && diw.getGROUP_NO() == dataImageWork.getGROUP_NO() && diw.getGSEQ_NO() == dataImageWork.getGSEQ_NO())) {
                                continue;
                            }

                            // 写真詳細情報の復元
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

                            // 復元した情報項目を写真情報テーブルの項目の存在場所へセット
                            mDataImageList.set(i2, diw);

                            bCheck = true;
                            bSetFlg = true;
                            break;
                        }
                        // 上記の復元処理が実行されていない場合(通番が一覧内に存在しない場合)
                        if (!bCheck) {
                            mDataImageList.add(dataImageWork);
                            bSetFlg = true;
                        }
                    }

                } // for (int i = 0; i < files.length; i++)

                // 復元作業実行の場合、データ更新となる。
                if (bSetFlg) {
                    // 写真情報(管理)更新
                    de.updateImageData(mDataSystem, mDataInfo, mDataImageList, false);
                    mRestoreCrashData = true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "restoreListDataMain", "データ修復エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
        }

    } // protected void restoreListDataMain()

    /**
     * 写真情報ファイル(.info)のフィルタ
     *
     * @return FileFilter
     */
    private static FileFilter getInfoFileFilter() {

        return new FileFilter() {
            // Accepts names where .info occurs after the first character: a.info and a.info.bak
            // pass, while .info alone does not.
            public boolean accept(File file) {
                // 情報ファイルのみ取得
                return ((file.getName().lastIndexOf(".info") > 0));
            }
        };

    } // private static FileFilter getInfoFileFilter()

    /**
   * Crossアプリ存在チェック
   *
   * @return インストール:true/無効:false
   */
  private boolean isApkInstalledPhotoPlus() {
    // Calls the installed-app check with the Cross package name from system settings; the AGM and
    // YBM checks below differ only in the package.
    return DataSystemAccess.isFlashAirInstalled(this, mDataSystem.getPHOTOPLUS_PACKGE());
  }

  /**
   * Crossダウンロード確認
   */
  private void downloadPhotoPlusConfirm() {

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_confirm_photoplus_download),
        new DialogInterface.OnClickListener() {
          // Only the Yes button is handled; kind 1 selects the Cross download and its completion
          // message.
          public void onClick(DialogInterface dialog, int which) {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "downloadPhotoPlusConfirm", "Crossアプリダウンロード確認ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

            // Cross ダウンロード処理
            downloadPhotoPlusMain(1);
          }
        });
  }

  /**
   * 施工アプリ(Agm)存在チェック
   *
   * @return インストール:true/無効:false
   */
  private boolean isApkInstalledReinforcementAgm() {
    return DataSystemAccess.isFlashAirInstalled(this, mDataSystem.getREINFORCEMENT_AGM_PACKGE());
  }

  /**
   * 施工アプリ(Agm)ダウンロード確認
   */
  private void downloadReinforcementAgmConfirm() {

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_confirm_agm_download),
        new DialogInterface.OnClickListener() {
          // Kind 2 selects the AGM completion message, which leads to updateProgramAgm.
          public void onClick(DialogInterface dialog, int which) {
          LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "downloadReinforcementAgmConfirm", "施工管理アプリ(AGM)ダウンロード確認ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

            // 施工管理アプリ(AGM) ダウンロード処理
            downloadPhotoPlusMain(2);
          }
        });
  }

  /**
   * 施工アプリ(Ybm)存在チェック
   *
   * @return インストール:true/無効:false
   */
  private boolean isApkInstalledReinforcementYbm() {
    return DataSystemAccess.isFlashAirInstalled(this, mDataSystem.getREINFORCEMENT_YBM_PACKGE());
  }

  /**
   * 施工アプリ(Ybm)ダウンロード確認
   */
  private void downloadReinforcementYbmConfirm() {

    //確認ダイアログ
    MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_confirm_ybm_download),
        new DialogInterface.OnClickListener() {
          // Kind 3 selects the YBM completion message, which leads to updateProgramYbm.
          public void onClick(DialogInterface dialog, int which) {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "downloadReinforcementYbmConfirm", "施工管理アプリ(YBM)ダウンロード確認ダイアログ OKボタン 押下", null, "0", mDataInfo, mDataSystem);

            // 施工管理アプリ(YBM) ダウンロード処理
            downloadPhotoPlusMain(3);
          }
        });
  }

  /**
   * 更新アプリダウンロード処理
   */
  protected void downloadPhotoPlusMain(final int pKbn) {

    // The progress dialog cannot be cancelled while downloading. The shared APK path is cleared
    // first, so a failure leaves it empty rather than pointing at an earlier file.
    mProgressDlg = ProgressDialog.show(this, "", getText(R.string.update_notification_ticker_text_downloading), true, false);
    mProgressDlg.setCancelable(false);
    mUpdateCrosscApkFileApp = "";

    // ダウンロードは裏のスレッドで行い、終了をハンドラへ通知する (端末では UI スレッドでの通信は NetworkOnMainThreadException になる)
    new Thread(new Runnable() { public void run() {
    try {

      mUpdateCrosscApkFileApp = UpdateCommon.getCrosscApk(InfoActivity.this, mDataSystem, pKbn);

      // UpdateCommon returns a file path, or 0 or empty when nothing was downloaded. The file
      // moves into an Update folder beside BASEPATH: with BASEPATH /a/b/base the target is
      // /a/b/Update/<name>. A failed move clears the path.
      if (!mUpdateCrosscApkFileApp.equals("0") && !mUpdateCrosscApkFileApp.equals("")) {

        // ダウンロードしたファイルをUpdateフォルダへ移動
        String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + "Update" + File.separator;
        File tmpFile = new File(mUpdateCrosscApkFileApp);
        try {
          FileAccess.moveFile(mUpdateCrosscApkFileApp, strUpdateFolder + tmpFile.getName());

          mUpdateCrosscApkFileApp = strUpdateFolder + tmpFile.getName();
        } catch (Exception e) {
          e.printStackTrace();
          mUpdateCrosscApkFileApp = "";
        }

      } else {
        mUpdateCrosscApkFileApp = "";
      }

    } catch (Exception e) {
      e.printStackTrace();

      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "downloadPhotoPlusMain", "Crossアプリ ダウンロードエラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);

    } finally {

      // The completion message selects the install method: 1 is Cross, 2 is AGM, and any other
      // value is YBM.
      if (pKbn == 1) {
        mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CROSS_UPDATE_FINISH);
      } else if (pKbn == 2) {
        mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_AGM_UPDATE_FINISH);
      } else {
        mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_YBM_UPDATE_FINISH);
      }
    }
    } }).start();
  }

    /*CustomDetailDialog*/
  class CustomDetailDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Dialog listing the restore file entries, read from mDataPath when the dialog is created; its
     * only button closes it.
     */
    private Button mBtnCancel;
    private ListView mlist_main;
    private ListAdapter mlist_adapter;
    private List<String> mDataFileList = null;

    public CustomDetailDialog(Context context) {
      super(context);

    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
      super.onCreate(pSavedInstanceState);

      // ウインドウの表示
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.info_restore_filelist_dlg, null);
      setContentView(dialogLayout);

      // キャンセルボタン
      mBtnCancel = (Button) findViewById(R.id.InfoRestoreDlgBtnCancel);
      mBtnCancel.setOnClickListener(this);

      //修復ファイル一覧のリストを取得
      mDataFileList = DamagedFileAccess.readRestoreFile(mDataPath);
      mlist_main = (ListView) findViewById(R.id.InfoRestoreDlgListView);
      mlist_adapter = new ListAdapter(this.getContext());
      mlist_main.setAdapter(mlist_adapter);
    }

    public void onClick(View pView) {

      // キャンセルボタンが押下された場合
      if (pView == mBtnCancel) {
        this.dismiss();
      }

    } // public void onClick(View pView)

    /*ListAdapter*/
    public class ListAdapter extends BaseAdapter {
      /**
       * Each entry's first two characters are a status and the rest a file name. OK shows an empty
       * status; anything else shows 破損 in red.
       */
      private final String RESTORE_OK = "OK";
      private final String RESTORE_OK_TXT = "";
      private final String RESTORE_NG_TXT = "破損";
      Context mContext = null;

      public ListAdapter(Context context) {
        mContext = context;

      }// public ListAdapter(Context context)

      public View getView(int position, View convertView, ViewGroup parent) {

        // For example, OKimg001.jpg gives name img001.jpg with status OK, and NGimg002.jpg gives
        // img002.jpg with the red label.
        String file_nm = (String) mDataFileList.get(position);
        file_nm = file_nm.substring(2);

        String ide_No = (String) mDataFileList.get(position);
        String check_txt = ide_No.substring(0, 2);

        String tag = file_nm + check_txt;

        // A recycled view is reused only when its tag (name plus status) matches. Red colouring is
        // set only in the damage branch, so reusing another row's view could carry it over.
        if (convertView == null || !tag.equals(convertView.getTag())) {
          View v = getLayoutInflater().inflate(R.layout.info_restore_filelist_dlg_dtl, null);
          v.setTag(tag);

          TextView tvFileName = (TextView)v.findViewById(R.id.InfoRestoreFileNameText);
          tvFileName.setText(file_nm);

          TextView tvStatus = (TextView)v.findViewById(R.id.InfoRestoreStatusText);
          if (RESTORE_OK.equals(check_txt)) {
            tvStatus.setText(RESTORE_OK_TXT);

          } else {
            tvStatus.setText(RESTORE_NG_TXT);
            tvStatus.setTextColor(Color.RED);
            tvFileName.setTextColor(Color.RED);
          }

          convertView = v;
        }
        return convertView;
      }// public View getView(int position,View convertView, ViewGroup parent)

          /*一覧行数取得*/
      @Override
      public int getCount() {
        // A null list counts as empty.
        return (mDataFileList != null && mDataFileList != null) ? mDataFileList.size() : 0;
      }

      /*一覧行内容取得*/
      @Override
      public Object getItem(int position) {
        return (mDataFileList != null && mDataFileList != null) ? mDataFileList.get(position) : null;
      }

      /*項目ID取得*/
      @Override
      public long getItemId(int position) {
        return position;
      }

    } // class ListAdapter extends BaseAdapter

  }

  /*CustomSelectAppDialog*/
  class CustomSelectAppDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Lets the user pick one of the three external apps; each button runs its launcher and then
     * closes the dialog.
     */
    private Button mBtnCross;
    private Button mBtnYbm;
    private Button mBtnAgm;

    public CustomSelectAppDialog(Context context) {
      super(context);

    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
      super.onCreate(pSavedInstanceState);

      // ウインドウの表示
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomSelectAppDialog onCreate", "Cross・施工アプリ選択ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);

      LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.info_call_sekou_dtl, null);
      setContentView(dialogLayout);

      // Cross呼び出しボタン
      mBtnCross = (Button) dialogLayout.findViewById(R.id.InfoBtnPhotoPlus);
      mBtnCross.setOnClickListener(this);

      // Agm呼び出しボタン
      mBtnAgm = (Button) dialogLayout.findViewById(R.id.InfoBtnAgm);
      mBtnAgm.setOnClickListener(this);

      // Ybm呼び出しボタン
      mBtnYbm = (Button) dialogLayout.findViewById(R.id.InfoBtnYbm);
      mBtnYbm.setOnClickListener(this);
    }

    @Override
    public void onClick(View pView) {


      if (pView == mBtnCross) {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "mBtnCross onClick", "Cross呼び出しボタン 押下", null, "0", mDataInfo, mDataSystem);
        CallCross();
        this.dismiss();
      }

      if (pView == mBtnAgm) {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "mBtnAgm onClick", "Agm呼び出しボタン 押下", null, "0", mDataInfo, mDataSystem);
        CallAgm();
        this.dismiss();
      }

      if (pView == mBtnYbm) {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "mBtnYbm onClick", "Ybm呼び出しボタン 押下", null, "0", mDataInfo, mDataSystem);
        CallYbm();
        this.dismiss();
      }

    } // public void onClick(View pView)

    /*CallCross*/
    private void CallCross()
    {
      //物件未保存チェック
      if( mDataInfo.getDATA_PATH().equals("") )
      {
        //物件が保存されていないのでPhotoPlus起動出来ない。
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPhotoPlusClick", "物件が保存されていないためG-Web Crossアプリを起動できませんでした", null, "0", mDataInfo, mDataSystem);
        Toast.makeText(InfoActivity.this, R.string.info_toast_message_photoplus_run_error, Toast.LENGTH_SHORT).show();
      }
      else
      {
    // An app that is not installed leads to the download question; an installed one starts only
    // after itemCheck passes.
    if (isApkInstalledPhotoPlus())
    {
      // PhotoPlus起動前処理
      if (itemCheck()) {

        // 作業フォルダがあればリセット
        if(!(mCrosscFilePath.equals("")))
        {
          // The previous Cross work folder is deleted before a new one is made; the new one is
          // removed by returnForward or by the next launch.
          FileAccess.deleteDir(new File(mCrosscFilePath));
        }
        mCrosscFilePath = "";

        // UUIDで作業フォルダを作成する
        Intent photoplusIntent = new Intent();
        // Each launch gets a fresh folder named by a random UUID under the FlashAir work path.
        UUID uniqueid = UUID.randomUUID();
        File filepath = new File(mDataSystem.getFlashAirWorkPath() + uniqueid.toString());
        if(!(filepath.exists()))
        {
          filepath.mkdir();
        }

        mCrosscFilePath = mDataSystem.getFlashAirWorkPath() + uniqueid + File.separator;
         ComponentName componentName = new ComponentName(mDataSystem.getPHOTOPLUS_PACKGE(), mDataSystem.getPHOTOPLUS_ACTIVITY());
         photoplusIntent.setComponent(componentName);
         photoplusIntent.putExtra("WorkPath", mCrosscFilePath);                            // アプリの作業領域
         photoplusIntent.putExtra("DataPath", mDataInfo.getDATA_PATH() + "Crossc" + File.separator);  // 物件フォルダ
         // Plan-linked properties identify themselves to the app by the plan's unique and user
         // IDs, local ones by their own.
         if (mDataInfo.getLINK_UNIQUE_ID().equals("")) {
           photoplusIntent.putExtra("UniqueId", mDataInfo.getUNIQUE_ID());                 // G-Web共通 UniqueID
           photoplusIntent.putExtra("UserId", mDataInfo.getUSERID());                      // G-Web共通 UserID
         } else {
           photoplusIntent.putExtra("UniqueId", mDataInfo.getLINK_UNIQUE_ID());            // G-Web共通 管理計画UniqueID
           photoplusIntent.putExtra("UserId", mDataInfo.getLINK_USERID());                 // G-Web共通 管理計画UserID
         }
         photoplusIntent.putExtra("ProjectNo", mDataInfo.getPROJECT_NO());                 // 物件情報 物件No
         photoplusIntent.putExtra("ProjectNm", mDataInfo.getPROJECT_NM());                 // 物件情報 物件名称
         photoplusIntent.putExtra("ProjectAddress", mDataInfo.getPROJECT_ADDRESS());       // 物件情報 物件住所
         LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPhotoPlusClick", "Crossアプリ 起動", null, "0", mDataInfo, mDataSystem);
         // onActivityResult has no branch for REQUEST_ID_PHOTOPLUS, so coming back from the app
         // does not reload the screen.
         startActivityForResult(photoplusIntent, REQUEST_ID_PHOTOPLUS);
      }
    }
    else
    {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPhotoPlusClick", "Crossアプリ 未インストール", null, "0", mDataInfo, mDataSystem);
        downloadPhotoPlusConfirm();
    } // if (isApkInstalledPhotoPlus())...else
      }

    }

    /*CallAgm*/
    private void CallAgm()
    {
      //物件未保存チェック
      if( mDataInfo.getDATA_PATH().equals("") )
      {
        //物件が保存されていないのでAgm起動出来ない。
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementAgmClick", "物件が保存されていないためGeoWeb 施工版アプリ(AGM)を起動できませんでした", null, "0", mDataInfo, mDataSystem);
        Toast.makeText(InfoActivity.this, R.string.info_toast_message_agm_run_error, Toast.LENGTH_SHORT).show();
      }
      else
      {
    // AGM gets the picture work path directly and an Agm subfolder of the property, with no
    // per-launch folder; the person-in-charge name is passed as well.
    if (isApkInstalledReinforcementAgm())
    {
      // AGM起動前処理
      if (itemCheck()) {

        // AGM起動(Intent呼出し)
         Intent reinforcementagmIntent = new Intent();
         ComponentName componentName = new ComponentName(mDataSystem.getREINFORCEMENT_AGM_PACKGE(), mDataSystem.getREINFORCEMENT_AGM_ACTIVITY());
         reinforcementagmIntent.setComponent(componentName);
         reinforcementagmIntent.putExtra("WorkPath", mDataSystem.getPictureWorkPath()); // アプリの作業領域
         reinforcementagmIntent.putExtra("DataPath", mDataInfo.getDATA_PATH() + "Agm" + File.separator); // 物件フォルダ
         if (mDataInfo.getLINK_UNIQUE_ID().equals("")) {
           reinforcementagmIntent.putExtra("UniqueId", mDataInfo.getUNIQUE_ID());             // G-Web共通 UniqueID
           reinforcementagmIntent.putExtra("UserId", mDataInfo.getUSERID());                   // G-Web共通 UserID
         } else {
           reinforcementagmIntent.putExtra("UniqueId", mDataInfo.getLINK_UNIQUE_ID());          // G-Web共通 管理計画UniqueID
           reinforcementagmIntent.putExtra("UserId", mDataInfo.getLINK_USERID());               // G-Web共通 管理計画UserID
         }
         reinforcementagmIntent.putExtra("ProjectNo", mDataInfo.getPROJECT_NO());              //物件情報 物件No
         reinforcementagmIntent.putExtra("ProjectNm", mDataInfo.getPROJECT_NM());            // 物件情報 物件名称
         reinforcementagmIntent.putExtra("ProjectAddress", mDataInfo.getPROJECT_ADDRESS()); // 物件情報 物件住所
         reinforcementagmIntent.putExtra("TantoName", mDataInfo.getTANTONAME());  // 物件情報 主担当者名

         LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementAgmClick", "施工管理アプリ(AGM) 起動", null, "0", mDataInfo, mDataSystem);
         startActivityForResult(reinforcementagmIntent, REQUEST_ID_REINFORCEMENT_AGM);
      }
    }
    else
    {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementAgmClick", "施工管理アプリ(YBM) 未インストール", null, "0", mDataInfo, mDataSystem);
        downloadReinforcementAgmConfirm();
    } // if (isApkInstalledReinforcementAgm())...else
      }
    }

    /*CallYbm*/
    private void CallYbm()
    {
      //物件未保存チェック
      if( mDataInfo.getDATA_PATH().equals("") )
      {
        //物件が保存されていないのでYbm起動出来ない。
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementYbmClick", "物件が保存されていないためG-Web 施工管理アプリ(YBM)を起動できませんでした", null, "0", mDataInfo, mDataSystem);
        Toast.makeText(InfoActivity.this, R.string.info_toast_message_ybm_run_error, Toast.LENGTH_SHORT).show();
      }
      else
      {
        // YBM gets a fresh UUID work folder like Cross, with a Ybm subfolder of the property and
        // the person-in-charge name.
        if (isApkInstalledReinforcementYbm())
        {
          // ybm起動前処理
          if (itemCheck()) {

            // 作業フォルダパスをリセット
            mCrosscFilePath = "";

            // YBM起動(Intent呼出し)
            Intent reinforcementybmIntent = new Intent();
            ComponentName componentName = new ComponentName(mDataSystem.getREINFORCEMENT_YBM_PACKGE(), mDataSystem.getREINFORCEMENT_YBM_ACTIVITY());
            reinforcementybmIntent.setComponent(componentName);

            // UUIDで作業フォルダを作成する
            UUID uniqueid = UUID.randomUUID();
            File filepath = new File(mDataSystem.getFlashAirWorkPath() + uniqueid.toString());
            if (!(filepath.exists())) {
              filepath.mkdir();
            }
            // mCrosscFilePath now tracks the new YBM folder, so returnForward deletes this one
            // when leaving.
            mCrosscFilePath = mDataSystem.getFlashAirWorkPath() + uniqueid + File.separator;

            reinforcementybmIntent.putExtra("WorkPath", mCrosscFilePath);
            reinforcementybmIntent.putExtra("DataPath", mDataInfo.getDATA_PATH() + "Ybm" + File.separator); // 物件フォルダ
            if (mDataInfo.getLINK_UNIQUE_ID().equals("")) {
              reinforcementybmIntent.putExtra("UniqueId", mDataInfo.getUNIQUE_ID());             // G-Web共通 UniqueID
              reinforcementybmIntent.putExtra("UserId", mDataInfo.getUSERID());                   // G-Web共通 UserID
            } else {
              reinforcementybmIntent.putExtra("UniqueId", mDataInfo.getLINK_UNIQUE_ID());          // G-Web共通 管理計画UniqueID
              reinforcementybmIntent.putExtra("UserId", mDataInfo.getLINK_USERID());               // G-Web共通 管理計画UserID
            }
            reinforcementybmIntent.putExtra("ProjectNo", mDataInfo.getPROJECT_NO());           //物件情報 物件No
            reinforcementybmIntent.putExtra("ProjectNm", mDataInfo.getPROJECT_NM());           // 物件情報 物件名称
            reinforcementybmIntent.putExtra("ProjectAddress", mDataInfo.getPROJECT_ADDRESS()); // 物件情報 物件住所
            reinforcementybmIntent.putExtra("TantoName", mDataInfo.getTANTONAME());  // 物件情報 主担当者名

            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementYbmClick", "施工管理アプリ(YBM) 起動", null, "0", mDataInfo, mDataSystem);
            startActivityForResult(reinforcementybmIntent, REQUEST_ID_REINFORCEMENT_YBM);
          }
        }
        else
        {
          LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReinforcementYbmClick", "施工管理アプリ(YBM)アプリ 未インストール", null, "0", mDataInfo, mDataSystem);
          downloadReinforcementYbmConfirm();
        } // if (isApkInstalledReinforcementYbm())...else
      }
    }
  } // class CustomSelectAppDialog

}
