/*
 * Lets the user pick what to upload (one file, a folder, or the output of an external app that is
 * zipped first) and hands it, together with a GPS fix, to DataSendFile. initialize_end restores
 * the last upload type and path from DataSystem and wires the buttons and radio group. On API 20
 * and below, paths are typed or chosen with FileSelectDialog/FolderSelectDialog; on API 21 and
 * above, they come back from the system document pickers through onActivityResult as DocumentFile
 * objects. For the FlashAir type, the screen creates a UUID work folder, starts the external app
 * for a result, zips what it wrote and finishes through mUpdateProgressbarHandler. The same
 * handler also finishes the download of that app's APK.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.service.UpdateCommon;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSendFile;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * ファイル管理ファイル送信画面.
 */
public class FileKanriUploadActivity extends GWebBaseActivity
	implements					FileSelectDialog.OnFileSelectDialogListener,
								FolderSelectDialog.OnFolderSelectDialogListener
{

	/** 受け渡しキー：結果 */
	public static final String		DELI_KEY_RESULT					= "RESULT";

	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected, which forwards
	 * them to the on-screen Back and Send buttons.
	 */
	private final int				MENU_BACK						= 2;
	private final int				MENU_SEND						= 3;

	/** ANDROID 5.0(API Level 21) 以上で使用するリクエストコード */
	public static final int			OPEN_DOCUMENT_REQUEST			= 21;
	/**
	 * Request codes let onActivityResult tell the file picker, the folder picker and the external
	 * app (REQUEST_ID_FLASHAIR, 23) apart; all three values must stay distinct.
	 */
	public static final int			OPEN_DOCUMENT_TREE_REQUEST		= 22;

	/** データシステム. */
	private DataSystem				mDataSystem						= null;
	/** データ情報. */
	private DataInfo				mDataInfo						= null;

	/** 結果 */
	private boolean mResult = false;
	/** アップロードファイル(ファイルまたはフォルダを指定） */
	private String					mUploadFile			= "";

	/** ファイル選択欄 */
	private LinearLayout					mLlFileSelect1;
	private LinearLayout					mLlFileSelect2;

	/** フォルダ選択欄 */
	private LinearLayout					mLlFolderSelect1;
	private LinearLayout					mLlFolderSelect2;

	/** FLASH AIR選択欄 */
	private LinearLayout					mLlFlashAirSelect1;
	private LinearLayout					mLlFlashAirSelect2;
	private LinearLayout					mLlFlashAirSelect3;

	/**
	 * Set only from picker results on API 21 and above; mDocumentFile must be a file, mDocumentDir
	 * is the picked tree. Send checks them on those API levels instead of the typed text.
	 */
	private DocumentFile mDocumentFile;
	private DocumentFile mDocumentDir;

	/**
	 * Shared by the APK download and the zip step; mUpdateProgressbarHandler dismisses whichever
	 * one is showing.
	 */
	private ProgressDialog		mProgressDlg;

	/**
	 * Matched in onActivityResult: RESULT_OK starts the zip step, anything else removes the work
	 * folder.
	 */
	private final int				REQUEST_ID_FLASHAIR			= 23;							//FlashAirアプリ起動リクエスト用のID

	/**
	 * Message codes for mUpdateProgressbarHandler: 1 ends the APK download, 2 ends the zip step.
	 */
	protected final int				HANDLER_MESSAGE_TYPE_UPDATE_FINISH			= 1;
	protected final int				HANDLER_MESSAGE_TYPE_FLASHAIR_COMPRESS		= 2;

	/**
	 * Local path of the downloaded APK after it is moved into the Update folder, or "" when
	 * nothing usable was obtained, which makes downloadFlashAirEnd skip installation.
	 */
	private String			mUpdateFlashAirApkFileApp;
	/**
	 * Per-selection work folder, built as the work path plus a random UUID plus a separator, or ""
	 * when no selection is active. Each place that deletes the folder also resets this to "".
	 */
	private String			mFlashAirFilePath;
	/**
	 * Full path of the zip inside mFlashAirFilePath; it stays "" until compression succeeds, and
	 * SendFlashAirData refuses to send when the file is missing.
	 */
	private String			mFlashAirZipFile;
	private int				    mZipFileCnt;

	/**
	 * Last GPS fix, refreshed just before each confirm dialog or after zipping; when no fix is
	 * available the strings stay "" and the count 0.
	 */
	private String			mGPS_LATITUDE;
	private String			mGPS_LONGITUDE;
	private String			mGPS_DATETIME;
	private int				mGPS_SATELLITECNT;

	/**
	 * Timestamp passed to mGpsLocations.getLocationInfo to choose the fix that matches the moment
	 * the send or zip happened.
	 */
	private long				mPictureTime;

	/**
	 * 初期処理（前半）.
	 *
	 * 初期処理（前半）を行います。
	 * 画面の構築前に呼ばれます。
	 */
	@Override
	protected void initialize_begin()
	{
		// データ共有オブジェクト
		mDataSystem = getDataSystem();
		// Both objects are kept so the confirm handlers can pass mDataInfo on and write the chosen
		// type and path back into mDataSystem.
		mDataInfo = getDataInfo();

        mIsAutoSendAvailable = false;	// 自動送信は利用しない

        // FlashAir state starts empty so returnForward and the FlashAir button skip deletion until
        // a work folder really exists.
        mFlashAirFilePath = "";
        mFlashAirZipFile = "";
        mGPS_LATITUDE = "";
        mGPS_LONGITUDE = "";
        mGPS_DATETIME = "";
        mGPS_SATELLITECNT = 0;

        //ファイルのワークパスを削除する（指定されたパスがあれば削除する）
        File file_check = new File(mDataSystem.getFlashAirWorkPath());
        // The work root is emptied and recreated on each start, so folders left by earlier runs
        // (for example when the app was closed before sending) do not pile up.
        if(!file_check.exists()){
        	file_check.mkdirs();
        }else{
        	File file_delete = new File(mDataSystem.getFlashAirWorkPath());
        	deleteDir(file_delete);
        	file_check.mkdirs();
        }
	}

	/**
	 * 初期処理（後半）.
	 *
	 * 初期処理（後半）を行います。
	 * 画面の構築後に呼ばれます。
	 */
	@Override
	protected void initialize_end()
	{
		// GPS位置情報を利用する
		mToUseGpsLocating = true;

		//	動作チェックタイプ
		mGpsCheckType = mDataSystem.getGPSCatchEventType();		// GPS位置情報取得タイミング

		// GPSインジケーター
		mGpsIndicator = (TextView)findViewById(R.id.FileKanriUploadTextViewGpsIndicator);

		// GPS実測点更新開始
		mBeginLocating = true;

        // GPS位置情報取得
		mGpsLocations = new GWebBaseActivity.GpsLocations();

		// ----------------------
		// 初期処理
		// ----------------------
		// データシステムより取得
		String fiieType						= mDataSystem.getUPLOAD_FILE_TYPE();
		// Last upload type ("0" file, "1" folder, "2" FlashAir) plus the last file name and folder
		// path, restored to the screen below.
		String uploadFile					= mDataSystem.getUPLOAD_FILE_NAME();
		String uploadPath					= mDataSystem.getUPLOAD_FILE_PATH();


		// ----------------------
		// イベント登録
		// ----------------------
		// 戻るボタン押下
		Button btnBack = (Button) findViewById(R.id.FileKanriUploadBtnBack);
		btnBack.setOnClickListener(OnBtnBackClick);

		// 送信ボタン押下
		Button btnSend = (Button) findViewById(R.id.FileKanriUploadBtnSend);
		btnSend.setOnClickListener(OnBtnSendClick);

		// ファイル選択ダイアログボタン押下
		Button btnFileDlg = (Button) findViewById(R.id.FileKanriUploadBtnFileDlg);
		btnFileDlg.setOnClickListener(OnBtnFileSelectClick);

		//------------------------------------------------------------------------------------------------
		// フォルダ選択ダイアログ起動ボタン
		//------------------------------------------------------------------------------------------------
		Button btnFolderDlg = (Button) findViewById(R.id.FileKanriUploadBtnFolderDlg);
		btnFolderDlg.setOnClickListener(OnBtnFolderSelectClick);

		// Looks up the same folder button again and sets the same listener on it.
		btnFolderDlg = (Button) findViewById(R.id.FileKanriUploadBtnFolderDlg);
		btnFolderDlg.setOnClickListener(OnBtnFolderSelectClick);

		//------------------------------------------------------------------------------------------------
		// FlashAir選択ボタン
		//------------------------------------------------------------------------------------------------
		Button btnFlashAirDlg = (Button) findViewById(R.id.FileKanriUploadBtnFlashAirDlg);
		btnFlashAirDlg.setOnClickListener(OnBtnFlashAirSelectClick);

		// ----------------------
		// 画面非活性
		// ----------------------
		// ファイル
		EditText editFile = (EditText)findViewById(R.id.FileKanriUploadEditFile);
		// Single-line, horizontally scrolling fields keep long paths on one line;
		// select-all-on-focus lets a typed path be replaced in one step.
		editFile.setMaxLines(1);
		editFile.setSelectAllOnFocus(true);
		editFile.setHorizontallyScrolling(true);

		// フォルダ
		EditText editFolder = (EditText)findViewById(R.id.FileKanriUploadEditFolder);
		editFolder.setMaxLines(1);
		editFolder.setSelectAllOnFocus(true);
		editFolder.setHorizontallyScrolling(true);

		// FlashAir
		EditText editFlashAir = (EditText)findViewById(R.id.FileKanriUploadEditFlashAir);
		editFlashAir.setMaxLines(1);
		editFlashAir.setSelectAllOnFocus(true);
		editFlashAir.setHorizontallyScrolling(true);
		// The FlashAir field is display only; it is filled by compressFlashAirFileEnd with the
		// zip's file name.
		editFlashAir.setFocusable(false);
		editFlashAir.setFocusableInTouchMode(false);
		editFlashAir.setEnabled(false);

        //「ANDROID OS VERSION」 ANDROID OS VER.5.0以上の場合、テキストボックスの値を入力不可
    	//                   ANDROID OS VER.5.0未満の場合、テキストボックスの値はシステムデータから設定
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			// API 20 and below: paths are plain File paths, restored from DataSystem and editable.
			// Setting a full selection and then selection 0 leaves the cursor at the start of the
			// text.
			editFile.setText(uploadFile);
			editFolder.setText(uploadPath);
			editFile.setSelection(0, editFile.getText().length());
			editFile.setSelection(0);
			editFolder.setSelection(0, editFolder.getText().length());
			editFolder.setSelection(0);
			editFile.setEnabled(true);
			editFolder.setEnabled(true);
			editFile.setFocusable(true);
			editFolder.setFocusable(true);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// API 21 and above: the fields only show names returned by the document pickers, so
			// they are cleared and locked.
			editFile.setText("");
			editFolder.setText("");
			editFile.setEnabled(false);
			editFolder.setEnabled(false);
			editFile.setFocusable(false);
			editFolder.setFocusable(false);
		}

		// Each upload type owns its own rows; exactly one group is made visible at a time.
		mLlFileSelect1 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFileSelect1);
		mLlFileSelect2 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFileSelect2);
		mLlFolderSelect1 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFolderSelect1);
		mLlFolderSelect2 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFolderSelect2);

		mLlFlashAirSelect1 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFlashAirSelect1);
		mLlFlashAirSelect2 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFlashAirSelect2);
		mLlFlashAirSelect3 = (LinearLayout)findViewById(R.id.FileKanriUploadLLFlashAirSelect3);

		// アップロードファイル種別（ファイル・フォルダ・FlashAir）の変更
		RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.FileKanriUploadRdoFileType);
		// Swaps the visible row groups when the type changes; an unknown id falls back to the file
		// layout, the same as the default case below.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.FileKanriUploadRdoFileTypeFile) {
						mLlFileSelect1.setVisibility(View.VISIBLE);
						mLlFileSelect2.setVisibility(View.VISIBLE);
						mLlFolderSelect1.setVisibility(View.GONE);
						mLlFolderSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect1.setVisibility(View.GONE);
						mLlFlashAirSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect3.setVisibility(View.GONE);
					} else if (checkedId == R.id.FileKanriUploadRdoFileTypeFolder) {
						mLlFileSelect1.setVisibility(View.GONE);
						mLlFileSelect2.setVisibility(View.GONE);
						mLlFolderSelect1.setVisibility(View.VISIBLE);
						mLlFolderSelect2.setVisibility(View.VISIBLE);
						mLlFlashAirSelect1.setVisibility(View.GONE);
						mLlFlashAirSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect3.setVisibility(View.GONE);
					} else if (checkedId == R.id.FileKanriUploadRdoFileTypeFlashAir) {
						mLlFileSelect1.setVisibility(View.GONE);
						mLlFileSelect2.setVisibility(View.GONE);
						mLlFolderSelect1.setVisibility(View.GONE);
						mLlFolderSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect1.setVisibility(View.VISIBLE);
						mLlFlashAirSelect2.setVisibility(View.VISIBLE);
						mLlFlashAirSelect3.setVisibility(View.VISIBLE);
					} else {
						mLlFileSelect1.setVisibility(View.VISIBLE);
						mLlFileSelect2.setVisibility(View.VISIBLE);
						mLlFolderSelect1.setVisibility(View.GONE);
						mLlFolderSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect1.setVisibility(View.GONE);
						mLlFlashAirSelect2.setVisibility(View.GONE);
						mLlFlashAirSelect3.setVisibility(View.GONE);
					}
				}
		});

		// The visibilities are also set directly, because RadioGroup.check does not fire the
		// listener when the button is already checked. Any type other than "0", "1" or "2" is
		// treated as file.
		if(fiieType.equals("0")){
			mRadioGroup.check(R.id.FileKanriUploadRdoFileTypeFile);
			mLlFileSelect1.setVisibility(View.VISIBLE);
			mLlFileSelect2.setVisibility(View.VISIBLE);
			mLlFolderSelect1.setVisibility(View.GONE);
			mLlFolderSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect1.setVisibility(View.GONE);
			mLlFlashAirSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect3.setVisibility(View.GONE);
		} else if(fiieType.equals("1")){
			mRadioGroup.check(R.id.FileKanriUploadRdoFileTypeFolder);
			mLlFileSelect1.setVisibility(View.GONE);
			mLlFileSelect2.setVisibility(View.GONE);
			mLlFolderSelect1.setVisibility(View.VISIBLE);
			mLlFolderSelect2.setVisibility(View.VISIBLE);
			mLlFlashAirSelect1.setVisibility(View.GONE);
			mLlFlashAirSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect3.setVisibility(View.GONE);
		} else if(fiieType.equals("2")){
			mRadioGroup.check(R.id.FileKanriUploadRdoFileTypeFlashAir);
			mLlFileSelect1.setVisibility(View.GONE);
			mLlFileSelect2.setVisibility(View.GONE);
			mLlFolderSelect1.setVisibility(View.GONE);
			mLlFolderSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect1.setVisibility(View.VISIBLE);
			mLlFlashAirSelect2.setVisibility(View.VISIBLE);
			mLlFlashAirSelect3.setVisibility(View.VISIBLE);
		} else {
			mRadioGroup.check(R.id.FileKanriUploadRdoFileTypeFile);
			mLlFileSelect1.setVisibility(View.VISIBLE);
			mLlFileSelect2.setVisibility(View.VISIBLE);
			mLlFolderSelect1.setVisibility(View.GONE);
			mLlFolderSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect1.setVisibility(View.GONE);
			mLlFlashAirSelect2.setVisibility(View.GONE);
			mLlFlashAirSelect3.setVisibility(View.GONE);
		}
	}

	/**
	 * 生成時処理.
	 *
	 * アクティビティ生成時処理を行います。
	 * 画面の構築前に呼ばれます。<br>
	 *
	 * @param	savedInstanceState	画面情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 画面のセット
		setContentView(R.layout.file_kanri_upload);

		// The layout is installed before the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}


	/**
	 * 終了処理.
	 *
	 * アクティビティが完了する前に呼ばれます。
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * データ取得処理.
	 *
	 * 他アクティビティから該当アクティビティに戻ってきた場合に、データの再取得を行う場合に使用します。
	 */
	@Override
	protected void dispDataRefresh()
	{

	}

	// ------------------------------------------------------------------------
	// 各種イベント操作
	// ------------------------------------------------------------------------
	/**
	 * 前画面戻るボタン押下処理.
	 *
	 * 端末の前画面戻るボタンが押された場合の処理を行います。
	 */
    @Override
	protected void onPreviosKeyPush()
	{
		// The hardware Back key takes the same path as the Back button, so the FlashAir work
		// folder is cleaned up either way.
		returnForward();
	}

	/**
	 * Activity別の戻り処理.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Each branch needs both the request code and RESULT_OK; a cancelled picker leaves the
		// previous selection and text untouched.
		super.onActivityResult(requestCode, resultCode, resultData);

	    if(resultCode == RESULT_OK && requestCode == OPEN_DOCUMENT_TREE_REQUEST){
	        // The folder tree is kept as a DocumentFile, and only its display name is shown, so
	        // SendFolderData on API 21 and above validates mDocumentDir rather than the text.
	        Uri treeUri = resultData.getData();

	        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

	        EditText etFile = (EditText)findViewById(R.id.FileKanriUploadEditFolder);
	        etFile.setText(pickedDir.getName());

	        mDocumentDir = pickedDir;
	    }
	    // Only a picked document that reports isFile is accepted; anything else leaves
	    // mDocumentFile and the text unchanged.
	    if(resultCode == RESULT_OK && requestCode == OPEN_DOCUMENT_REQUEST){
	        Uri fileUri = resultData.getData();

	        DocumentFile pickedFile = DocumentFile.fromSingleUri(this, fileUri);

	        if(pickedFile.isFile()){
	        	EditText etFile = (EditText)findViewById(R.id.FileKanriUploadEditFile);
	        	etFile.setText(pickedFile.getName());

	            mDocumentFile = pickedFile;
	        }
	    }

	    // The external app writes into the WorkPath it was given. On success the folder is zipped;
	    // on cancel or failure the whole UUID folder is deleted and both FlashAir paths are
	    // cleared, so stale output cannot be sent.
	    if (requestCode == REQUEST_ID_FLASHAIR) {
	    	//FlashAirアプリ起動からの返り値
	    	if (resultCode == RESULT_OK) {
	    		compressFlashAirFileMain();
			} else {
				//FLASHAIRの処理が完了したので、ワークファイルを削除する。
				File delFile = new File(mFlashAirFilePath);
				deleteDir(delFile);
				mFlashAirFilePath = "";
				mFlashAirZipFile = "";
			}
	    }
	}

	/**
	 * Deletes recursively, depth first: children are removed before their directory, because
	 * File.delete only removes empty directories. A path that does not exist is ignored.
	 */
	private static void deleteDir(File file) {
	    if (file.exists()) { // ディレクトリが存在するか？
	      if (file.isFile()) { // ファイルの場合は削除を行う
	        file.delete();
	      } else if (file.isDirectory()) { // ディレクトリの場合ディレクトリ内に
	                                       // 格納されたファイルの削除を行う
	        File[] files = file.listFiles(); // ディレクトリ内のファイルを配列に格納する
	        // 配列内に格納されているファイル数分メソッドを呼び出す
	        for (int i = 0; i < files.length; i++) {
	          deleteDir(files[i]);
	        }
	        file.delete(); // フォルダの削除を行う
	      }
	    }
	}

	/**
	 * Decides between launching the external app and offering to download its APK.
	 */
	private boolean isApkInstalled()
	{
		return DataSystemAccess.isFlashAirInstalled(this, mDataSystem.getFLASHAIR_PACKGE());
	}

	// ------------------------------------------------------------------------
	// MENU
	// ------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);

	    // Both items only call performClick on the matching buttons, so menu and buttons share one
	    // code path.
	    menu.add(Menu.NONE, MENU_BACK, Menu.NONE, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    menu.add(Menu.FIRST, MENU_SEND, Menu.FIRST, getString(R.string.file_kanri_upload_btn_upload)).setIcon(android.R.drawable.ic_menu_upload);

	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    super.onPrepareOptionsMenu(menu);

	    // The menu is static; nothing is enabled or disabled per state.
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Ids this screen does not own are passed to the base class, and its result is returned.
	    boolean ret = true;

	    switch (item.getItemId())
	    {
	        case MENU_BACK:
	        	((Button)findViewById(R.id.FileKanriUploadBtnBack)).performClick();
	        	break;
	        case MENU_SEND:
	        	((Button)findViewById(R.id.FileKanriUploadBtnSend)).performClick();
	        	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }

	    return ret;
	}

	// ------------------------------------------------------------------------
	// Button Listener
	// ------------------------------------------------------------------------

	// 戻るボタン押下
	private View.OnClickListener OnBtnBackClick			= new View.OnClickListener ()
	{
	    // Clears the FlashAir work folder and returns to FileKanriActivity.
	    public void onClick(View v)
	    {
	    	returnForward();
	    }
	};

	// 送信ボタン押下
	private View.OnClickListener OnBtnSendClick			= new View.OnClickListener ()
	{
	    public void onClick(View v)
	    {
	    	// Dispatch follows the checked type; with no button checked, nothing happens.
	    	RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.FileKanriUploadRdoFileType);
			switch(mRadioGroup.getCheckedRadioButtonId())
			{
			case (R.id.FileKanriUploadRdoFileTypeFile):	//ファイル
				SendFileData();
				break;
			case (R.id.FileKanriUploadRdoFileTypeFolder):	//フォルダ
				SendFolderData();
				break;
			case (R.id.FileKanriUploadRdoFileTypeFlashAir):	//FlashAir
				SendFlashAirData();
				break;
			}
	    }
	};

	// ファイル選択ダイアログボタン押下
	private View.OnClickListener OnBtnFileSelectClick			= new View.OnClickListener ()
	{
	    public void onClick(View v)
	    {
	    	FileDlgDisp();
	    }
	};

	// フォルダ選択ダイアログボタン押下
	private View.OnClickListener OnBtnFolderSelectClick			= new View.OnClickListener ()
	{
	    public void onClick(View v)
	    {
	    	FolderDlgDisp();
	    }
	};

	// FlashAir選択ボタン押下
	private View.OnClickListener OnBtnFlashAirSelectClick			= new View.OnClickListener ()
	{
	    public void onClick(View v)
	    {
	    	// If the external app is installed, any previous work folder and GPS data are
	    	// discarded and a fresh UUID folder is created. The app gets "<uuid folder>/File" as
	    	// WorkPath; compressFlashAirFileMain later zips exactly that subfolder. Otherwise the
	    	// user is asked to download the APK.
	    	boolean isInstall = isApkInstalled();
	    	if (isInstall)
	    	{

	    		//FLASHAIR選択を再度行う場合に既にワークファイルが存在する場合は削除する
	    		if(!mFlashAirFilePath.equals("")){
	    			deleteDir(new File(mFlashAirFilePath));
	    		}

        		mGPS_LATITUDE = "";
        		mGPS_LONGITUDE = "";
        		mGPS_DATETIME = "";
        		mGPS_SATELLITECNT = 0;
        		mFlashAirFilePath = "";
        		mFlashAirZipFile = "";

	    		EditText etExplorer	 = (EditText) findViewById(R.id.FileKanriUploadEditFlashAir);
	            etExplorer.setText("");

	            //FLASHAIRアプリの起動情報をセットする
	            Intent flashairIntent = new Intent();
	            // A random UUID gives each selection its own folder, so output from an earlier run
	            // cannot mix into the new zip.
	            UUID uniqueid = UUID.randomUUID();

	            File filepath = new File(mDataSystem.getFlashAirWorkPath() + uniqueid.toString());
	            if(!filepath.exists()){
	            	// mkdir creates only the UUID level; the work root above it was created in
	            	// initialize_begin.
	            	filepath.mkdir();
	            }

	        	mFlashAirFilePath	= mDataSystem.getFlashAirWorkPath() + uniqueid + File.separator;

	            ComponentName componentName = new ComponentName(mDataSystem.getFLASHAIR_PACKGE(), mDataSystem.getFLASHAIR_ACTIVITY());
	            flashairIntent.setComponent(componentName);
	            flashairIntent.putExtra("WorkPath", mFlashAirFilePath + "File" );

	            startActivityForResult(flashairIntent, REQUEST_ID_FLASHAIR);
	    	} else {
	    		//ダウンロード

	    		downloadFlashAirConfirm();
	    	}
	    }
	};



	// ------------------------------------------------------------------------
	// 各種アクション
	// ------------------------------------------------------------------------
	private boolean SendFileData() {
		// Returns false when validation stops with an alert, and true once the confirm dialog is
		// shown. The actual send happens only when the user confirms; the caller ignores the
		// result.
		boolean bRet	= false;

		// 基本情報
		EditText edittext	= (EditText) findViewById(R.id.FileKanriUploadEditFile);

		// 送信パラメータの取得
		String strFile	= edittext.getText().toString();

	    // Emptiness is checked on the text for both API ranges; on API 21 and above the text holds
	    // the name set from the picker.
	    if(strFile.equals("")){
	    	MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_file1));
			edittext.requestFocus();
			return bRet;
		}

		boolean isExists;

		//OS ANDROID 4.4以下の場合
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			File file = new File(strFile);
			isExists	= file.exists();
			if (!isExists) {
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_file2));
				edittext.requestFocus();
				return bRet;
			}
			// フォルダは許可しない
			if (!file.isFile())
			{
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_file3));
				edittext.requestFocus();
				return bRet;
			}
			mUploadFile	= strFile;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isExists	= mDocumentFile.exists();
			if (!isExists) {
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_file2));
				edittext.requestFocus();
				return bRet;
			}
			// フォルダは許可しない
			if (!mDocumentFile.isFile())
			{
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_file3));
				edittext.requestFocus();
				return bRet;
			}
		}

        //位置情報を取得
		mPictureTime = System.currentTimeMillis();
		mGPS_LATITUDE = "";
		mGPS_LONGITUDE = "";
		mGPS_DATETIME = "";
		mGPS_SATELLITECNT = 0;
		if(mGpsLocations.getLocationInfo(mPictureTime)){
			mGPS_LATITUDE = mGpsLocations.getGPS_LATITUDE();
			mGPS_LONGITUDE = mGpsLocations.getGPS_LONGITUDE();
			mGPS_DATETIME = mGpsLocations.getLOADDATE();
			mGPS_SATELLITECNT = mGpsLocations.getGPS_SATELLITECNT();
		}

		// 確認ダイアログ表示
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_send_confirm_file_send),
                new DialogInterface.OnClickListener()
		{
	        // On confirm: CALLAPP "0" marks a single file for DataSendFile. The type and name are
	        // saved to DataSystem and persisted so the next visit restores them, and then
	        // DataSendFile is started.
	        public void onClick(DialogInterface dialog, int which)
	        {

	        	// 結果
	     		mResult	= true;

	        	// 送信画面へ遷移する
	     		Intent intent = null;
                intent = new Intent(FileKanriUploadActivity.this, DataSendFile.class);

                setDataInfo(mDataInfo);
                setDeliveryData(DELI_KEY_RESULT, mResult);
                setDeliveryData(DataSendFile.class, "CALLAPP", "0");
                setDeliveryData(DataSendFile.class, "UPLOADFILE", mUploadFile);
                setDeliveryData(DataSendFile.class, "DOCUPLOADFILE", mDocumentFile);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LATITUDE", mGPS_LATITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LONGITUDE", mGPS_LONGITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_DATETIME", mGPS_DATETIME);
                setDeliveryData(DataSendFile.class, "KEY_GPS_SATELLITECNT", mGPS_SATELLITECNT);

                //データシステムの更新（次回表示のため）
                mDataSystem.setUPLOAD_FILE_TYPE("0");
                mDataSystem.setUPLOAD_FILE_NAME(mUploadFile);
                DataSystemAccess.UpdateSystemData(mDataSystem);
                setDataSystem(mDataSystem);

                nextActivity(intent, -1);
	        }
	    });

		bRet	= true;
		return bRet;
	}

	/**
	 * Same flow as SendFileData, except that a folder must contain at least one file somewhere
	 * below it. Here the typed or displayed text is stored in mUploadFile for both API ranges.
	 */
	private boolean SendFolderData() {
		boolean bRet	= false;

		// 基本情報
		EditText edittext	= (EditText) findViewById(R.id.FileKanriUploadEditFolder);

		// 送信パラメータの取得
		String strFile	= edittext.getText().toString();

	    if(strFile.equals("")){
	    	MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_folder1));
			edittext.requestFocus();
			return bRet;
		}

		boolean isExists;

		//OS ANDROID 4.4以下の場合
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			File file = new File(strFile);
			isExists	= file.exists();
			if (!isExists) {
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_folder2));
				edittext.requestFocus();
				return bRet;
			}
			// A path that is not a directory counts as 0 files, so a plain file is rejected with
			// the same message as an empty folder.
			Integer intFileCnt = file.isDirectory() ? getFilesCount(file) : 0;
			if(intFileCnt == 0){
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_folder3));
				edittext.requestFocus();
				return bRet;
			}
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isExists	= mDocumentDir.exists();
			if (!isExists) {
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_folder2));
				edittext.requestFocus();
				return bRet;
			}
			// The picked tree is searched through DocumentFile, because on API 21 and above there
			// is no File path to walk.
			Integer intFileCnt = getDocumentFilesCount(mDocumentDir);
			if(intFileCnt == 0){
				MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_folder3));
				edittext.requestFocus();
				return bRet;
			}
		}

		mUploadFile		= strFile;

		//位置情報の取得
		mPictureTime = System.currentTimeMillis();
		mGPS_LATITUDE = "";
		mGPS_LONGITUDE = "";
		mGPS_DATETIME = "";
		mGPS_SATELLITECNT = 0;
		if(mGpsLocations.getLocationInfo(mPictureTime)){
			mGPS_LATITUDE = mGpsLocations.getGPS_LATITUDE();
			mGPS_LONGITUDE = mGpsLocations.getGPS_LONGITUDE();
			mGPS_DATETIME = mGpsLocations.getLOADDATE();
			mGPS_SATELLITECNT = mGpsLocations.getGPS_SATELLITECNT();
		}


		// 確認ダイアログ表示
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_send_confirm_folder_send),
                new DialogInterface.OnClickListener()
		{
	        // CALLAPP "2" marks a folder upload; the type is saved as "1" and the folder path is
	        // stored as UPLOAD_FILE_PATH.
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// 結果
	     		mResult	= true;

	        	// 送信画面へ遷移する
	     		Intent intent = null;
                intent = new Intent(FileKanriUploadActivity.this, DataSendFile.class);

                setDataInfo(mDataInfo);
                setDeliveryData(DELI_KEY_RESULT, mResult);
                setDeliveryData(DataSendFile.class, "CALLAPP", "2");
                setDeliveryData(DataSendFile.class, "UPLOADFILE", mUploadFile);
                setDeliveryData(DataSendFile.class, "DOCUPLOADFILE", mDocumentDir);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LATITUDE", mGPS_LATITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LONGITUDE", mGPS_LONGITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_DATETIME", mGPS_DATETIME);
                setDeliveryData(DataSendFile.class, "KEY_GPS_SATELLITECNT", mGPS_SATELLITECNT);

                //データシステムの更新（次回表示のため）
                mDataSystem.setUPLOAD_FILE_TYPE("1");
                mDataSystem.setUPLOAD_FILE_PATH(mUploadFile);
                DataSystemAccess.UpdateSystemData(mDataSystem);
                setDataSystem(mDataSystem);

                nextActivity(intent, -1);
	        }
	    });

		bRet	= true;
		return bRet;
	}

	/**
	 * Sends the zip made by compressFlashAirFileMain. No GPS is sampled here, because the handler
	 * already took a fix when zipping finished.
	 */
	private boolean SendFlashAirData() {
		boolean bRet	= false;

		// 基本情報
		EditText edittext	= (EditText) findViewById(R.id.FileKanriUploadEditFlashAir);

		// 送信パラメータの取得
		String strFile	= edittext.getText().toString();

	    // The text is empty until a zip succeeds; after a failed zip it shows the name of an empty
	    // path. The file-existence check below therefore stops both cases.
	    if(strFile.equals("")){
	    	MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_flashair1));
			edittext.requestFocus();
			return bRet;
		}

		// When mFlashAirZipFile is "", this File does not exist, so the check below shows the
		// flashair2 error.
		File file = new File(mFlashAirZipFile);

		boolean isExists	= file.exists();
		if (!isExists) {
			MessageDialog.showAlertDialog(this, getString(R.string.common_message_title_input_error), getString(R.string.file_kanri_upload_message_input_error_flashair2));
			edittext.requestFocus();
			return bRet;
		}

		mUploadFile		= mFlashAirZipFile;

		// 確認ダイアログ表示
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), getText(R.string.file_kanri_upload_message_send_confirm_flashair_send),
                new DialogInterface.OnClickListener()
		{
	        // CALLAPP "3" marks the zip upload. DOCUPLOADFILE still carries mDocumentDir, and the
	        // zip path is saved as UPLOAD_FILE_PATH with type "2".
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// 結果
	     		mResult	= true;

	        	// 送信画面へ遷移する
	     		Intent intent = null;
                intent = new Intent(FileKanriUploadActivity.this, DataSendFile.class);

                setDataInfo(mDataInfo);
                setDeliveryData(DELI_KEY_RESULT, mResult);
                setDeliveryData(DataSendFile.class, "CALLAPP", "3");
                setDeliveryData(DataSendFile.class, "UPLOADFILE", mUploadFile);
                setDeliveryData(DataSendFile.class, "DOCUPLOADFILE", mDocumentDir);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LATITUDE", mGPS_LATITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_LONGITUDE", mGPS_LONGITUDE);
                setDeliveryData(DataSendFile.class, "KEY_GPS_DATETIME", mGPS_DATETIME);
                setDeliveryData(DataSendFile.class, "KEY_GPS_SATELLITECNT", mGPS_SATELLITECNT);

                //データシステムの更新（次回表示のため）
                mDataSystem.setUPLOAD_FILE_TYPE("2");
                mDataSystem.setUPLOAD_FILE_PATH(mUploadFile);
                DataSystemAccess.UpdateSystemData(mDataSystem);
                setDataSystem(mDataSystem);

                nextActivity(intent, -1);
	        }
	    });

		bRet	= true;
		return bRet;
	}

	//指定フォルダ内のファイル数をカウントする（1件見つかった時点で打ち切る）
	public static int getFilesCount(File file) {
		// Stops at the first file it finds, so the result is only 0 or 1. For example, an empty
		// subfolder adds 0 and the scan continues; a later file makes count 1 and ends the loop.
		File[] files = file.listFiles();
		int count = 0;

		for (File f : files) {
			if (f.isDirectory()) {
				count += getFilesCount(f);
			} else {
				count++;
			}
			if(count > 0) break;
		}
		return count;
	}

	//指定フォルダ内のファイル数をカウントする（Document File Object、1件見つかった時点で打ち切る）
	public static int getDocumentFilesCount(DocumentFile file) {
		// Same early-exit search as getFilesCount, but over a DocumentFile tree; it also returns 0
		// or 1.
		DocumentFile[] files = file.listFiles();
		int count = 0;

		for (DocumentFile f : files) {
			if (f.isDirectory()) {
				count += getDocumentFilesCount(f);
			} else {
				count++;
			}
			if(count > 0) break;
		}
		return count;
	}

	/**
	 * 前画面戻る処理.
	 *
	 * 前画面に戻る処理を行います。
	 */
	private void returnForward()
	{

		// ワークファイルを削除する
		if(!mFlashAirFilePath.equals("")){
			deleteDir(new File(mFlashAirFilePath));
			mFlashAirFilePath = "";
			mFlashAirZipFile = "";
		}

		Intent intent = null;

		intent = new Intent(this, FileKanriActivity.class);

		// previousActivity receives the FileKanriActivity intent and the value 5.
		previousActivity(intent, 5);
	}

	/**
	 * ファイル選択ダイアログ.
	 */
	public void FileDlgDisp()
	{
		// API 20 and below open the in-app dialog at the parent folder of an existing typed file,
		// and otherwise at the external storage root. API 21 and above open the system picker for
		// any openable document.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			FileSelectDialog dialog = new FileSelectDialog(this);
			dialog.setOnFileSelectDialogListener(this);

			EditText editFilePath	= (EditText)findViewById(R.id.FileKanriUploadEditFile);
			String strPath = editFilePath.getText().toString();

			if (!strPath.equals(""))
			{
				File file = new File(strPath);
				if (!file.exists())
				{
					strPath	= Environment.getExternalStorageDirectory().getPath();
				}
				else
				{
					strPath	= file.getParent();
				}
			}
			else
			{
				strPath	= Environment.getExternalStorageDirectory().getPath();
			}
			dialog.show(strPath);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	Intent intentUsb = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	    	intentUsb.addCategory(Intent.CATEGORY_OPENABLE);
	    	intentUsb.setType("*/*");
	    	startActivityForResult(intentUsb, OPEN_DOCUMENT_REQUEST);
		}
	}

	/**
	 * フォルダ選択ダイアログ.
	 */
	public void FolderDlgDisp()
	{
		// Unlike the file dialog, an existing typed folder is opened directly rather than its
		// parent. Missing or empty text falls back to external storage.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			FolderSelectDialog dialog = new FolderSelectDialog(this);
			dialog.setOnFolderSelectDialogListener(this);

			EditText editFilePath	= (EditText)findViewById(R.id.FileKanriUploadEditFolder);
			String strPath = editFilePath.getText().toString();

			if (!strPath.equals(""))
			{
				File file = new File(strPath);
				if (!file.exists())
				{
					strPath	= Environment.getExternalStorageDirectory().getPath();
				}
			}
			else
			{
				strPath	= Environment.getExternalStorageDirectory().getPath();
			}
			dialog.show(strPath);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	// The tree picker returns a directory URI, which onActivityResult turns into
	    	// mDocumentDir.
	    	Intent intentUsb = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
	    	startActivityForResult(intentUsb, OPEN_DOCUMENT_TREE_REQUEST);
	    }
	}

	@Override
	public void onClickFileSelect(File file) {
		// A null file means the dialog closed without a choice, so the typed path is kept.
		if (file != null)
		{
			EditText etFile	= (EditText)findViewById(R.id.FileKanriUploadEditFile);
			etFile.setText(file.getPath());
		}
	}

	@Override
	public void onClickFolderSelect(File file) {
		if (file != null)
		{
			EditText etFile	= (EditText)findViewById(R.id.FileKanriUploadEditFolder);
			etFile.setText(file.getPath());
		}
	}

	/**
	 * FlashAir apkインストール処理
	 */
	private void downloadFlashAirConfirm()
	{
		// 確認ダイアログ表示
		MessageDialog.showConfirmYesDialog(this
				, getText(R.string.common_alert_title_question)
				, getText(R.string.file_kanri_upload_message_confirm_flashair_download)
				, new DialogInterface.OnClickListener()
		{
            // Download starts only after the user agrees; a negative answer leaves the screen
            // unchanged.
            public void onClick(DialogInterface dialog, int which)
            {
        		// アップデート
        		downloadFlashAirMain();
            }
        });
	}

	protected void downloadFlashAirMain()
	{
		// The progress dialog cannot be cancelled; the finally block always posts UPDATE_FINISH so
		// the handler can dismiss it, even if the download throws.
		mProgressDlg = ProgressDialog.show(this, "", getText(R.string.update_notification_ticker_text_downloading), true, false);
		mProgressDlg.setCancelable(false);							// バックキーを無効にする

		mUpdateFlashAirApkFileApp = "";
		try {
			mUpdateFlashAirApkFileApp = UpdateCommon.getFlashAirApk( this, mDataSystem);
			// getFlashAirApk returning "0" or "" is treated as no APK. Otherwise the file is moved
			// into "Update", a sibling of the BASEPATH folder: a BASEPATH of /a/b/app gives
			// /a/b/Update/. If the move fails, the path is cleared so no install is attempted.
			if (!mUpdateFlashAirApkFileApp.equals("0") && !mUpdateFlashAirApkFileApp.equals("")) {
				// 保存先をアプリフォルダから「Update」フォルダへ変更
				String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + "Update" + File.separator;
		 		File tmpFile = new File(mUpdateFlashAirApkFileApp);
		 		try{
		 			FileAccess.moveFile(mUpdateFlashAirApkFileApp, new StringBuilder(String.valueOf(strUpdateFolder)).append(tmpFile.getName()).toString());
		 			mUpdateFlashAirApkFileApp = new StringBuilder(String.valueOf(strUpdateFolder)).append(tmpFile.getName()).toString();
		 		}catch(Exception e){
		 			e.printStackTrace();
		 			mUpdateFlashAirApkFileApp = "";
		 		}
			} else {
				mUpdateFlashAirApkFileApp = "";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
		}
	}

	/**
	 * Runs from the handler after the progress dialog is dismissed, and starts installation only
	 * when a moved APK path exists; errors are only logged.
	 */
	protected void downloadFlashAirEnd()
	{
		// アプリアップデートの開始処理
		try {

			//Apkファイルが取得できているか確認する
			if(mUpdateFlashAirApkFileApp != null && !mUpdateFlashAirApkFileApp.equals("")){
				UpdateCommon.startInstallation( this, mUpdateFlashAirApkFileApp);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created without an explicit Looper, so messages run on the thread that built the activity.
	 * That thread also owns the views and dialogs touched here.
	 */
	protected Handler				mUpdateProgressbarHandler			= new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    // After the download, the dialog is closed before the install screen is started.
		    case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:			// Apkダウンロード
		    	// プログレスダイアログの停止
				if (mProgressDlg != null && mProgressDlg.isShowing())
					mProgressDlg.dismiss();

		    	// FlashAir アップデート 後続処理
		    	downloadFlashAirEnd();
		    	break;
		    // After zipping, a GPS fix is taken for this FlashAir upload and the zip name is
		    // shown. On failure mFlashAirZipFile is "", so the field ends up showing an empty
		    // name.
		    case HANDLER_MESSAGE_TYPE_FLASHAIR_COMPRESS:		// FlashAir zip ファイルの圧縮
		    	// プログレスダイアログの停止
				if (mProgressDlg != null && mProgressDlg.isShowing())
					mProgressDlg.dismiss();

				//位置情報を取得
				mPictureTime = System.currentTimeMillis();

				mGPS_LATITUDE = "";
				mGPS_LONGITUDE = "";
				mGPS_DATETIME = "";
				mGPS_SATELLITECNT = 0;
				if(mGpsLocations.getLocationInfo(mPictureTime)){
					mGPS_LATITUDE = mGpsLocations.getGPS_LATITUDE();
					mGPS_LONGITUDE = mGpsLocations.getGPS_LONGITUDE();
					mGPS_DATETIME = mGpsLocations.getLOADDATE();
					mGPS_SATELLITECNT = mGpsLocations.getGPS_SATELLITECNT();
				}
				// FlashAir zip ファイルの圧縮 後続処理
		    	compressFlashAirFileEnd();
		    	break;
		    }
		}
	};

	/**
	 * Called from onActivityResult with RESULT_OK. The zip is named from a 14-digit yyyyMMddHHmmss
	 * timestamp and written into the UUID folder beside its "File" subfolder, so the archive is
	 * not inside the folder being zipped.
	 */
	protected void compressFlashAirFileMain()
	{
		mProgressDlg = ProgressDialog.show(this, "", getText(R.string.update_notification_flashair_compressing), true, false);
		mProgressDlg.setCancelable(false);							// バックキーを無効にする

		// zip ファイルを作成する
		try {

			//ファイル名（日時表記に変更）
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String strZipFile = "flashair"  + sdf.format(System.currentTimeMillis()) + ".zip";
			mFlashAirZipFile = mFlashAirFilePath + strZipFile;

			// mFlashAirZipFile is assigned before zipping starts. After a failed compression the
			// partial archive is deleted and the name cleared, so nothing is offered for sending.
			zipFolder(mFlashAirZipFile, mFlashAirFilePath + "File");

		} catch (Exception e)
		{
			e.printStackTrace();
			new File(mFlashAirZipFile).delete();
			mFlashAirZipFile = "";
		} finally
		{
			mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_FLASHAIR_COMPRESS);
		}
	}

	/**
	 * Only the file name is shown; the full path stays in mFlashAirZipFile for SendFlashAirData.
	 */
	protected void compressFlashAirFileEnd()
	{
		// 圧縮ファイル名の表示
		try {
			EditText etFlashAir = (EditText)findViewById(R.id.FileKanriUploadEditFlashAir);
			etFlashAir.setText(new File(mFlashAirZipFile).getName());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Entry names are encoded with MS932. Data is copied in 1024-byte chunks, and folders nested
	 * more than 255 levels deep abort the zip.
	 */
	private static final String	ZIPDEFAULT_CHARSET	= "MS932";	//entry のデフォルトキャラクタセット
	private static final int	BUF_SIZE			= 1024;
	private static final int	MAX_DEPTH			= 255;		//最大ディレクトリ深度

	/**
	 * 指定フォルダを圧縮する
	 *
	 * @param zipFile  出力先
	 * @param targetFolder 出力対象
	 */
	private void zipFolder(String zipFile, String targetFolder) throws IOException
	{
		// The FileOutputStream is owned by deflate, which closes it through zipOut.close in its
		// finally block.
		deflate(new FileOutputStream(zipFile), targetFolder);
	}

	/**
	 * 圧縮処理(データ出力)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param os		出力ストリーム
	 * @param targetFolder 出力対象
	 */
	private void deflate(OutputStream os, String targetFolder) throws IOException
	{
		// A level of -1 asks for the deflater's default compression.
		deflate(os, targetFolder, -1);
	}

	/**
	 *  圧縮処理(データ出力)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param os		出力ストリーム
	 * @param targetFolder 出力対象
	 * @param level		圧縮レベル
	 */
	private void deflate(OutputStream os, String targetFolder, int level)
		throws IOException
	{
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(os));
		zipOut.setLevel(level);
		zipOut.setEncoding(ZIPDEFAULT_CHARSET);
		File file = new File(targetFolder);
		try
		{
			// The folder is passed both as the start point and as the root for relative names, so
			// entries are stored without the work-folder prefix.
			entryFile(zipOut, file, 0, new File(targetFolder));
		}
		finally
		{
			zipOut.close();
		}
	}

	/**
	 *  圧縮処理(ディレクトリ構造の追記)
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param zipOut		ZIP出力ストリーム
	 * @param targetFile	対象ファイル
	 * @param depth		ディレクトリの深さ（番兵）
	 * @param targetFolder	複数ファイルの時の出力対象先
	 */
	private void entryFile(ZipOutputStream zipOut, File targetFile, int depth,
			File targetFolder) throws IOException
	{
		// Depth rises by one per nested level; the root is 0. A level deeper than 255 throws an
		// IOException, which compressFlashAirFileMain catches, deleting the partial zip.
		if (depth > MAX_DEPTH)
		{
			throw new IOException("格納しようとしているディレクトリの構造が深すぎます。");
		}

		if (targetFile.isDirectory())
		{
			File[] targetFiles = targetFile.listFiles();
			// An empty directory still gets its own entry, so empty folders survive in the
			// archive; non-empty ones are stored only through the files inside them.
			if (targetFiles.length == 0)
			{
				// 空のディレクトリ名を追加する場合 最後に / をつけるのがルール
				entry(zipOut, getFilePath(targetFile, targetFolder) + "/", null);
			}
			else
			{
				for (int i = 0; i < targetFiles.length; i++)
				{
					entryFile(zipOut, targetFiles[i], depth + 1, targetFolder);
				}
			}
		}
		else
		{
			// The stream opened here is closed by entry, in its finally block.
			entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
		}
	}

	/**
	 * 圧縮ファイル用エントリー追加
	 * BUF_SIZE byte ずつストリームに追記
	 *
	 * @param zipOut	ZIP出力ストリーム
	 * @param name		作成するエントリ名
	 * @param entryIs	当該エントリ出力データストリーム
	 */
	private void entry(ZipOutputStream zipOut, String name, InputStream entryIs)
		throws IOException
	{
        // For a file, data is copied in BUF_SIZE chunks through a CRC32-checking stream. The CRC
        // and byte count are set on the entry after the copy. A directory entry (null stream) gets
        // size 0 and no CRC.
        ZipEntry entry = new ZipEntry(name);
        try
        {
        zipOut.putNextEntry(entry);
        int totalSize = 0;

        if (entryIs != null)
        {
        	byte buf[] = new byte[BUF_SIZE];
	        int bufSize;
	        CheckedInputStream in = new CheckedInputStream(new BufferedInputStream(entryIs), new CRC32());
	
	        while((bufSize = in.read(buf, 0, BUF_SIZE)) != -1){
	            totalSize += bufSize;
	            zipOut.write(buf, 0, bufSize);
	        }
	        // Closing the CheckedInputStream also closes entryIs; the second close in finally has
	        // no effect on an already closed FileInputStream.
	        in.close();							// 必須
	        entry.setCrc(in.getChecksum().getValue());
        }
        entry.setSize(totalSize);				// 必須
        entry.setCompressedSize(totalSize);		// 必須
        zipOut.closeEntry();
        }
        finally
        {
        	if (entryIs != null)
        	{
        		entryIs.close();
        	}
        }
	}

	/**
	 *  対象ファイルの相対パスを返す
	 *
	 * @param file	対象ファイル
	 * @param root	基準パス
	 */
	private String getFilePath(File file, File root)
	{
		// Removes the root prefix, turns backslashes into slashes and drops a leading slash. For
		// example, root /w/u/File and file /w/u/File/DCIM/a.jpg give DCIM/a.jpg. When the file is
		// the root itself, its plain name is used.
		String rootPath = root.getAbsolutePath();
		String entryPath = file.getAbsolutePath();
		String retPath;
		if (rootPath.equals(entryPath))
		{ // 一つのファイル zip したい単一ファイル
			retPath = file.getName();
		}
		else
		{
			retPath = entryPath.replace(rootPath, "").replaceAll("\\\\", "/");
		}
		if (retPath.charAt(0) == '/')
		{
			retPath = retPath.substring(1);
		}
		return retPath;
	}
}
