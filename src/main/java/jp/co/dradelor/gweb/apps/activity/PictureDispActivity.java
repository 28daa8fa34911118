/*
 * Shows one photo record from the list handed over by the photo list screen, with paging, editing
 * of name, comment and output flag, rotation, small-blackboard changes and retaking.
 * initialize_begin finds the tapped photo by its three numbers, and dispImage redraws everything
 * for mCurrentDispIndex and refreshes the cached fields and the edit copy mDataimageC. Edits are
 * compared by confirmSaveChange and written by saveImageData through DataEdit. Rotation, board
 * changes and camera results rebuild files on worker threads that report to progressbarHandler,
 * which swaps work files in and redraws. The inner dialogs share bDialogDisp so that only one
 * opens at a time.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.text.InputFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import java.util.List;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.LinkedList;
import java.io.FilenameFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 写真情報の表示・編集用Activityクラス
 *
 */
public class PictureDispActivity extends GWebBaseActivity {
    /**
     * Tells dispImage how to move mCurrentDispIndex: First and Last jump to the ends, Previous and
     * Next step by one, and Current keeps the index. Only the four moving values delete the stale
     * camera work image before drawing.
     */
    private enum DispType{
        First,
        Previous,
        Next,
        Last,
        Current,
    }
	
	// ブラックボードの置換タグ
	public static final String BB_DEFAULT_01	= "##PROJECT_NM"; 		// 工事名.工事名称
    /**
     * Placeholder tokens that a blackboard definition can carry as an item's default value.
     * DispBlackBoardEditData compares against the same text written as literals and replaces each
     * with project, user or photo data, so a token changed here must also be changed there.
     */
    public static final String BB_DEFAULT_02	= "##PROJECT_ADDRESS"; 	// 住所.工事住所
    public static final String BB_DEFAULT_03	= "##USERNAME"; 		// 氏名.ユーザー名
    public static final String BB_DEFAULT_04	= "##SYOZOKU_NM";	 	// 所属.会社名/所属
    public static final String BB_DEFAULT_05	= "##PICTURE_NM";	 	// 工種・カット.工種・カットNo.
    public static final String BB_DEFAULT_06	= "##PICTURE_DATE";		// 日時.アプリ日時
    public static final String BB_DEFAULT_07	= "##IMG_COMMENT"; 		// ｺﾒﾝﾄ.アプリコメント
    public static final String BB_DEFAULT_08	= "##PROJECT_NO";		// 工事番号
    public static final String BB_DEFAULT_09	= "##DISP_NAME";		// 表示名
    public static final String BB_DEFAULT_10	= "##USERNAME_ORG";		// 氏名(所属・氏名) 
	public static final String BB_DEFAULT_11	= "##CONTRACTOR_USERNAME"; // 受注者（会社・氏名）
	public static final String BB_DEFAULT_12	= "##BUILDER_NAME";	// 立会人（氏名） 
	
	/**
	 * Single progress dialog shared by camera processing and rotation. rotateImageWithThread and
	 * saveImageDataConfirm do nothing while it is showing, which keeps two rebuilds of the same
	 * files from running together; the handler cases dismiss it when the work ends.
	 */
	private ProgressDialog mProgressDlg;
	/**
	 * Scratch item reused while filling mLogItemList; each structured log call builds a fresh
	 * list, so its value matters only between its creation and the add.
	 */
	private LogItem mLogItem = null;
	
	/**
	 * Context for dialogs and adapters, set in onCreate. CustomBlackBoardPositionDialog's
	 * constructor assigns it again with the context it receives, because that class has no field
	 * of its own by this name.
	 */
	private Context mContext;
	// カスタムダイアログ表示フラグ
	private boolean bDialogDisp = false;
	/**
	 * System-wide settings such as paths, GPS options and the list of configured blackboards,
	 * taken from the base class; it is read again when the camera returns in onActivityResult.
	 */
	private DataSystem mDataSystem;
	/**
	 * Output order shown for the photo: DISP_ORDER, or the sequence number as text when that is
	 * empty (SEQ_NO 12 gives "12"); saveImageData writes it back as DISP_ORDER.
	 */
	private String mStrTextDispOrder;
	/**
	 * Status label text cached by dispImage so the info dialog can show the same wording without
	 * deriving it again from STATUS.
	 */
	private String mStrTextViewStatus;
	private TextView mTextViewStatus;
	/**
	 * Photo name shown on screen: IMAGE_NM, falling back to PICTURE_NM when that is empty. The
	 * info dialog edits it and saveImageData stores it as IMAGE_NM.
	 */
	private String mStrEditTextKind;
	/**
	 * COMMENT of the record as it was at the last dispImage; confirmInputChange compares the edit
	 * copy's comment with it to decide whether the info dialog changed anything.
	 */
	private String mStrEditTextComment;
	/**
	 * Selected blackboard type as a spinner index: 0 is the added "none" row, and a value k above
	 * 0 means entry k-1 of the system blackboard list.
	 */
	private int mBoardType;
	// 小黒板表示位置
	private int mBoardPosition = 0;
	/**
	 * Board scale factor taken from the size spinner values 0.7, 1.0, 1.5 or 2.0, or 0 when there
	 * is no board; a new shot whose project gives 0 is stored as 1.0.
	 */
	private float mBoardSize;
	/**
	 * Text size code "0", "1" or "2" from the text-size spinner, copied into BLACKBOARD_TEXTSIZE
	 * by the board dialog.
	 */
	private String mBoardTextSize;
	/**
	 * Current project record: data path, project number, names and the project-level board
	 * defaults used for first shots of a slot.
	 */
	private DataInfo mDataInfo;
	/**
	 * Parsed board XML being edited by the board dialog's OK handler; it is read again from
	 * mBLACKBOARD_XMLFILE just before the entry loop and written back with writeOutXml.
	 */
	private DataBlackBoardXml mBBXml;
	/**
	 * Board colour code "0", "1" or "2"; "1" and "2" are offered only when some configured board
	 * has white or black image variants (see mBBColor).
	 */
	private String mBoardColor;
	/**
	 * Board display flag of the current image; "1" means a board is drawn and its XML file is used
	 * for the board contents.
	 */
	private String mBBDispFlg;
	
	// 表示中画像情報
	// 写真画像情報を格納変数
	private DataImage mDataimageC = null;
	/**
	 * Record whose board settings are sent to the camera; for an untaken slot it is a clone
	 * carrying the project's board settings, so the list element stays unchanged until the capture
	 * is saved.
	 */
	private DataImage mSelectDataImage;
	/**
	 * Main photo view; dispImage sets its background and bitmap for every record it draws.
	 */
	private ImageView viewPic;									// 画像ビュー
	/**
	 * Paging buttons are kept as fields because dispImage enables and disables them on every
	 * redraw.
	 */
	private Button mBtnPrev;									// 戻るボタン
	private Button mBtnNext;									// 進むボタン
	private Button mBtnFirst;									// 最初ボタン
	private Button mBtnLast;									// 最後ボタン
	// 画像リスト
	private List<DataImage> mDataImageList;
	/**
	 * Items of the most recent structured log entry; rebuilt before each such log call.
	 */
	private List<LogItem> mLogItemList;
	
	// メニューID
	private final int MENU_ID_RETURN = 1;
	private final int MENU_ID_SAVE = 2;
	private final int MENU_ID_CAMERA = 3;
	/**
	 * The camera request code passed to startActivityForResult and tested in onActivityResult is
	 * written there as the literal 1, the same value as this one.
	 */
	private final int REQUEST_ID_CAMERA = 1;                      //アクティビティID：カメラ起動
	
    /**
     * Target of the pending move; confirmNextPic stores it here because the Yes and No callbacks
     * run after that method has returned.
     */
    private DispType mDispType;
	
	/** 現在表示している写真のindex */
	private int mCurrentDispIndex = -1;		// 現在表示している画像のインデックス
	/** 現在表示している写真の写真通番 */
	private int mCurrentSeqNo = -1;			// 現在表示している画像の連番
	/** 現在表示している写真のグループ番号 */
	private int mCurrentGroupNo = -1;		// 現在表示している画像のグループ番号
	/** 現在表示している写真のグループユニーク番号 */
	private int mCurrentGroupSeqNo = -1;		// 現在表示している画像のグループ直番
	/** 現在表示している写真のパス */
	private String mCurrentDispImagePath = null;		// 現在表示しているメイン画像ファイルのフルパス
	/**
	 * Capture time reported by the camera, or the current time when the extra is absent;
	 * processCameraPicture passes it to the GPS lookup.
	 */
	private long mPictureTime;                      //画像撮影日時
	/**
	 * Board XML path of the current image. Most steps build a full path from DATA_PATH and
	 * IMAGEPATH, while rotateImage stores only the file name from the record, so read it only
	 * right after the step that sets it.
	 */
	private String mBLACKBOARD_XMLFILE;
	/**
	 * Board ID of the current image; "0" when no board is shown. rotateImage and the dialogs
	 * refresh it from the record before use.
	 */
	private String mBLACKBOARD_ID;
	/**
	 * LOADDATE of the displayed record, shown as the photo date in the info dialog.
	 */
	private String mStrLoadDate; 
    /**
     * Board XML extension; other code here writes the same ".bbx" as a literal.
     */
    public static final String FILE_EXTENSION_BBXML = ".bbx";      //ﾌﾞﾗｯｸﾎﾞｰﾄﾞﾃﾞｰﾀﾌｧｲﾙ拡張子

    // ハンドラのメッセージ種別
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_FAILED = 1;
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_REFRESH = 2;
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_CLEANUP = 3;
	private final int HANDLER_MESSAGE_TYPE_ROTATE_SUCCEED = 4;     //回転処理成功の場合
	private final int HANDLER_MESSAGE_TYPE_ROTATE_FAILED = 5;
	private final int HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH = 6;
	/**
	 * Degrees added to the stored angle by the next rotateImage: 90 from the rotate button, 0 when
	 * a board change or comment sync only needs the display file drawn again.
	 */
	private int mRotateDegree = 0;                          //画像回転角度
	/**
	 * True while the board dialog is opened from the comment button; DispBlackBoardEditData then
	 * hides the type, position and colour rows and does not make the field rows visible itself.
	 */
	private boolean mDialogCommentOnly = false;
	/**
	 * Prefix of the files rotateImage writes; the success handler strips it from the hash, and
	 * cleanTempFile matches the same text written as a literal.
	 */
	private final String ROTATE_WORK_FILE_PREFIX = "work_";

	/**
	 * Output flag shown in the info dialog; saveImageData stores it as OUTPUT 1 or 0, and
	 * confirmSaveChange compares it the same way.
	 */
	private boolean mBolCheckOutput = false;
    //処理完了後もGPS情報をゲット出来ない場合フラグ
	/** Boolean for GPS info */
	private boolean mGpsInfoGotten = false;
    //画像を閲覧した後ＤＢが更新された場合に画像使用数の復元処理が行われないための処理済フラグ
	private boolean mHasUpdated = false;
	
	/**
	 * Set by the board dialog when any configured board has a white or black image; only then are
	 * the second and third colour choices with values "1" and "2" offered.
	 */
	private boolean mBBColor = false;

	// =============================================
	// リスナー定義
	// =============================================
	
	/* =======================================================
	 * 以下イベントリスナー
	 * ======================================================*/
	/* 写真詳細編集ボタン　用 */
	private View.OnClickListener OnBtnInfoEditClick = new View.OnClickListener() {
		// Opens the photo info dialog unless another dialog is up. bDialogDisp is set before show
		// and cleared by the dismiss listener, which also runs when the dialog closes by the back
		// key.
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnInfoEditClick", "写真情報編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// ダイアログが表示中の場合は何もしない
			if (bDialogDisp==false)
			{
				bDialogDisp = true;
				// ダイアログ表示
				CustomPictureInfoEditDialog mCustomDialog = new CustomPictureInfoEditDialog(mContext);
				// ダイアログクローズ時に呼び出されるリスナー
				mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						bDialogDisp = false;
					}
				});
				mCustomDialog.show();
			}
		}
	};

	/* 写真回転ボタン　用 */
	private View.OnClickListener OnBtnRotateClick = new View.OnClickListener() {
		// Rotates by a further 90 degrees on a worker thread; the stored angle is updated by the
		// handler only after the new files exist.
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnRotateClick", "写真回転ボタン 押下", null, "0", mDataInfo, mDataSystem);
			mRotateDegree = 90;
			// Cleared here, but rotateImage reloads the board ID from the image record before
			// drawing.
			mBLACKBOARD_ID = "";
			// 写真回転処理を別スレッドで実行
			rotateImageWithThread();
		}
	};

	/* 写真プレビューボタン　用 */
	private View.OnClickListener OnBtnPreviewClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPreviewClick", "写真プレビューボタン 押下", null, "0", mDataInfo, mDataSystem);
			// Opens the full-screen preview only when dispImage set a display path; untaken photos
			// (STATUS 0) leave the path null, so nothing happens for them.
			imagePreview();
		}
	};
	
	/* 再撮影ボタン　用 */
	private View.OnClickListener OnBtnCameraClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "撮影・再撮影ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// The GPS rule is checked before any confirmation: GPS_KBN "1" marks GPS as required,
			// and mIsGpsAvailable from the base class being false blocks the shot with a toast.
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);

			if ("1".equals(dataimage.getGPS_KBN()) && mIsGpsAvailable == false) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "GPSが補足出来ないため撮影出来ません", null, "0", mDataInfo, mDataSystem);
				Toast.makeText(PictureDispActivity.this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
				return;
			}
			// confirmReShot asks for confirmation and only then starts the camera.
			confirmReShot(dataimage);
		}
	};
	
	/**
	 * アプリ終了イベント処理
	 */
	/* リターンボタン　用 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			// confirmReturn offers to save unsaved edits and then goes back to the group list or
			// the plain photo list.
			confirmReturn();
		}
	};
	
    // 最初ボタン
	/* 一番前へボタン　用 */
	private View.OnClickListener OnBtnPicFirstClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicFirstClick", "｜←ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// All four paging buttons go through confirmNextPic, which offers to save unsaved
			// edits before dispImage moves the index.
			confirmNextPic(DispType.First);
		}
	};

    /* 画像を戻す */
	/* 前へボタン　用 */
	private View.OnClickListener OnBtnPicPrevClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicPrevClick", "←ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.Previous);
		}
	};

    /* 画像を進める */
	/* 次へボタン　用 */
	private View.OnClickListener OnBtnPicNextClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicNextClick", "→ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.Next);
		}
	};

    // 最終ボタン
	/* 一番後へボタン　用 */
	private View.OnClickListener OnBtnPicLastClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicLastClick", "→｜ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.Last);
		}
	};

	/* 黒板編集ボタン　用 */
	private View.OnClickListener OnBtnBlackBoardEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板情報編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// ダイアログが表示中の場合は何もしない
			if (bDialogDisp==false)
			{
				// false selects full blackboard editing. The comment button sets it true before
				// opening the same dialog class; reset on every path so that it does not stick.
				mDialogCommentOnly = false;
				// With a board (flag "1") the image's XML is read first only to check it. When it
				// is missing or unreadable an alert is shown and the dialog opens from the alert's
				// button instead; without a board the dialog opens directly with "none" selected.
				DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
				String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
				String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
				if (lBLACKBOARD_DISP.equals("1"))
				{
		            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板設定あり", null, "0", mDataInfo, mDataSystem);

		            // 黒板XMLファイル読み込みを行う
					StringBuilder bbXmlPath_Filename = new StringBuilder();
					bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
					bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
					// When the record has no XML name, the name is derived from the display file,
					// e.g. "A_1_0_2.jpg" gives "A_1_0_2.bbx"; the board dialog and saveImageData
					// use the same rule, so all of them agree on the file.
					if (lBLACKBOARD_XMLFILE.equals("")) {
						lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
					}
					bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
					mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

					// readXmlData turns any open or parse error into null, so null covers both a
					// missing and a damaged file.
					DataBlackBoardXml mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);
					if (mRetXmlData == null) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板情報が破損、もしくはファイルが存在しないため初期状態で黒板を作成", null, "0", mDataInfo, mDataSystem);
						// bDialogDisp stays false while the alert is up and is set only when the
						// alert's button opens the dialog.
						MessageDialog.showAlertDialog(
									mContext,
									getText(R.string.common_alert_title_attention),
									getText(R.string.picture_disp_message_error_bbxml),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											bDialogDisp = true;
											// ダイアログ表示
											CustomBlackBoardEditDialog mCustomDialog = new CustomBlackBoardEditDialog(mContext);
											// ダイアログクローズ時に呼び出されるリスナー
											mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												public void onDismiss(DialogInterface dialog) {
													bDialogDisp = false;
												}
											});
											mCustomDialog.show();
										}
									});
					} else {
						bDialogDisp = true;
						// ダイアログ表示
						CustomBlackBoardEditDialog mCustomDialog = new CustomBlackBoardEditDialog(mContext);
						// ダイアログクローズ時に呼び出されるリスナー
						mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								bDialogDisp = false;
							}
						});
						mCustomDialog.show();
					}
				}
				else
	            {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
					// Without a board the dialog opens with type "none", which lets the user add a
					// board to a photo that has none.
					bDialogDisp = true;
					// ダイアログ表示
					CustomBlackBoardEditDialog mCustomDialog = new CustomBlackBoardEditDialog(mContext);
					// ダイアログクローズ時に呼び出されるリスナー
					mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							bDialogDisp = false;
						}
					});
					mCustomDialog.show();
	            }
			}
		}
	};

	/* 黒板コメント情報編集ボタン　用 */
	private View.OnClickListener OnBtnBlackBoardCommentEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardCommentEditClick", "黒板コメント情報編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// ダイアログが表示中の場合は何もしない
			if (bDialogDisp==false)
			{
				// Comment-only board editing: it works only for an image with a board, sets
				// mDialogCommentOnly before opening the same dialog class, and takes the same
				// check-then-alert path for a damaged XML.
				DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
				String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
				String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
				if (lBLACKBOARD_DISP.equals("1"))
				{
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardCommentEditClick", "黒板設定あり", null, "0", mDataInfo, mDataSystem);
					mDialogCommentOnly = true;

					// 黒板XMLファイル読み込みを行う
					StringBuilder bbXmlPath_Filename = new StringBuilder();
					bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
					bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
					if (lBLACKBOARD_XMLFILE.equals("")) {
						lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
					}
					bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
					mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

					DataBlackBoardXml mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);
					if (mRetXmlData == null) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardCommentEditClick", "黒板情報が破損、もしくはファイルが存在しないため初期状態で黒板を作成", null, "0", mDataInfo, mDataSystem);
						MessageDialog.showAlertDialog(
								mContext,
								getText(R.string.common_alert_title_attention),
								getText(R.string.picture_disp_message_error_bbxml),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										bDialogDisp = true;
										// ダイアログ表示
										CustomBlackBoardEditDialog mCustomDialog = new CustomBlackBoardEditDialog(mContext);
										// ダイアログクローズ時に呼び出されるリスナー
										mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											public void onDismiss(DialogInterface dialog) {
												bDialogDisp = false;
											}
										});
										mCustomDialog.show();
									}
								});
					} else {
						bDialogDisp = true;
						// ダイアログ表示
						CustomBlackBoardEditDialog mCustomDialog = new CustomBlackBoardEditDialog(mContext);
						// ダイアログクローズ時に呼び出されるリスナー
						mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								bDialogDisp = false;
							}
						});
						mCustomDialog.show();
					}
				} else {
					// Without a board the comment button only logs; no dialog opens.
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardCommentEditClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
				}
			}
		}
	};

	/* 黒板表示位置編集ボタン　用 */
	private View.OnClickListener OnBtnBlackBoardPositionClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardPositionClick", "黒板表示位置編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// Position picker: unlike the other board buttons it checks the board flag before the
			// dialog guard, and reads the XML only to decide whether to warn first.
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
			String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
			String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			if (lBLACKBOARD_DISP.equals("1"))
			{
	            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardPositionClick", "黒板設定あり", null, "0", mDataInfo, mDataSystem);
				if (bDialogDisp == false) {
					// 黒板情報取得
					StringBuilder bbXmlPath_Filename = new StringBuilder();
					bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
					bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
					if (lBLACKBOARD_XMLFILE.equals("")) {
						lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
					}
					bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
					mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

					DataBlackBoardXml mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);
					if (mRetXmlData == null) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardPositionClick", "黒板情報が破損、もしくはファイルが存在しないため初期状態で黒板を作成", null, "0", mDataInfo, mDataSystem);
						MessageDialog.showAlertDialog(
								mContext,
								getText(R.string.common_alert_title_attention),
								getText(R.string.picture_disp_message_error_bbxml),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										bDialogDisp = true;
										// ダイアログ表示
										CustomBlackBoardPositionDialog mCustomDialog = new CustomBlackBoardPositionDialog(mContext);
										// ダイアログクローズ時に呼び出されるリスナー
										mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											public void onDismiss(DialogInterface dialog) {
												bDialogDisp = false;
											}
										});
										mCustomDialog.show();
									}
								});
					} else {
						bDialogDisp = true;
						// ダイアログ表示
						CustomBlackBoardPositionDialog mCustomDialog = new CustomBlackBoardPositionDialog(mContext);
						// ダイアログクローズ時に呼び出されるリスナー
						mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								bDialogDisp = false;
							}
						});
						mCustomDialog.show();
					}
				}
			} else {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardPositionClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
			}
		}
	};

	// 表示更新用ハンドラ
	/* =======================================================
	 * 以下ハンドラ
	 * ======================================================*/
	/**
	 * Handler for ProgressDialog
	 */
	Handler progressbarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the thread that created the activity, so worker threads post
			// here to touch views, toasts and the progress dialog.
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_CAPTURE_FAILED: // 撮影終了後の処理に失敗した場合
				// processCameraPicture clears mGpsInfoGotten before the GPS lookup and sets it
				// after the board setup, so false means the failure happened before those steps
				// finished, as with the required-GPS exception, and the GPS toast is chosen. The
				// progress dialog is closed by the cleanup message that the worker's finally block
				// sends.
				if (mGpsInfoGotten) {
					Toast.makeText(PictureDispActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PictureDispActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
				}
				break;

			case HANDLER_MESSAGE_TYPE_CAPTURE_REFRESH:	// 撮影終了後に、一覧情報を更新する場合
				// ProgressDialogを終了する
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					// A successful capture sends refresh and then cleanup; both dismiss, and the
					// isShowing check makes the second dismissal do nothing.
					mProgressDlg.dismiss();
				}	
				// 画像を再描画する
				dispImage(DispType.Current);
				break;

			case HANDLER_MESSAGE_TYPE_CAPTURE_CLEANUP:	// 撮影終了後に、一覧情報を更新しない場合
				// ProgressDialogを終了する
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				break;

			case HANDLER_MESSAGE_TYPE_ROTATE_SUCCEED:	// 回転が正常終了した場合
            {
                // Rotation or board re-render succeeded. The work files are renamed over the live
                // files first, then the record takes the new hash, angle and status and the screen
                // is drawn from the new files; the database writes follow on another thread while
                // the progress dialog stays up.
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "回転処理 正常終了", null, "0", mDataInfo, mDataSystem);

    			// ワークファイルを消す
            	cleanTempFile(true);

                DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
             	String hashValue = msg.getData().getString("HashValue");	// ワークファイル用のプレフィックスをhashcodeから外す
            	// When the value carries the work-file prefix it is removed, so the stored
            	// HASHCODE never includes it.
            	if (hashValue.startsWith(ROTATE_WORK_FILE_PREFIX)){
            		hashValue = hashValue.substring(ROTATE_WORK_FILE_PREFIX.length());
            	}
           	 	dataimage.setHASHCODE(hashValue);
    			// The angle accumulates modulo 360: a stored 270 with mRotateDegree 90 gives 0,
    			// and a board re-render passes 0, which leaves the angle as it was.
    			dataimage.setAngle((dataimage.getAngle() + mRotateDegree)%360);
                // STATUS 1 makes dispImage show the taken label, also for a photo that was
                // previously sent (STATUS 2).
                dataimage.setSTATUS(1);
                dispImage(DispType.Current);
                // スレッドを起こして非同期で画像情報を更新
                Thread finishThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
			                DataEdit de = new DataEdit();
			                // 画像情報を更新(回転後のhashcodeも含める)
			                de.updateImageOneData(mDataSystem, mDataInfo, mDataImageList.get(mCurrentDispIndex));
			                // 画像一覧情報を更新する
			                de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

			                // Makes confirmReturn hand back result code 4 instead of 5.
			                mHasUpdated = true;
							progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH);
						}
						catch (Exception e)
						{
			                e.printStackTrace();
							LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "回転後処理 エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
			                //戻り値に失敗を示す値をセットして終了
							progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_ROTATE_FAILED);
						}
					}
				});
                finishThread.start();
            }
				break;

			case HANDLER_MESSAGE_TYPE_ROTATE_FAILED:	// 回転が異常終了した場合
				// ProgressDialogを終了する
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				// On failure the work files are deleted, so the previous display, hash and send
				// files stay in place and the stored angle is not advanced.
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "回転処理 エラー発生により終了", null, "0", mDataInfo, mDataSystem);
				Toast.makeText(PictureDispActivity.this, R.string.picture_disp_toast_rotate_error, Toast.LENGTH_SHORT).show();
				// ワークファイルを消す
				cleanTempFile(false);
				break;

			case HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH:	// 回転後処理が完了した場合
            {
                // ProgressDialogを終了する
                if (mProgressDlg != null && mProgressDlg.isShowing()) {
                    mProgressDlg.dismiss();
                }
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "回転処理 正常終了", null, "0", mDataInfo, mDataSystem);
            }
            break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
        // The layout is in place before the base onCreate runs, so any view lookups it triggers
        // find the views; mContext is assigned afterwards.
        setContentView(R.layout.picture_disp);
		super.onCreate(pSavedInstanceState);
		
        mContext = this;
	}

	@Override
	protected void onDestroy() {
		// 撮影写真の作業画像を削除
		File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
		if (workPicfile.exists()) {
			workPicfile.delete();
		}
		super.onDestroy();
	}

	@Override
	protected void initialize_begin() {
		// 自動送信制御の値を予めセット
		mIsAutoSendAvailable = true;
	
        // Settings from the base class are used by every later step, including every log call.
        mDataSystem = getDataSystem();
        mDataInfo = getDataInfo();
        
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin", "写真詳細画面 表示",
                null, "0", mDataInfo, mDataSystem);
        
		// A fresh screen starts with no dialog open.
		bDialogDisp = false;
				
        /* 情報編集ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setOnClickListener(OnBtnInfoEditClick);
        
        /* 戻るボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBack)).setOnClickListener(OnBtnBackClick);
        
        /* カメラボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnCamera)).setOnClickListener(OnBtnCameraClick);

        /* プレビューボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setOnClickListener(OnBtnPreviewClick);
        
        /* 回転ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setOnClickListener(OnBtnRotateClick);
        
        /* 黒板編集ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setOnClickListener(OnBtnBlackBoardEditClick);
        
        /* 黒板位置変更ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setOnClickListener(OnBtnBlackBoardPositionClick);
        
        /* コメント（黒板編集）ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setOnClickListener(OnBtnBlackBoardCommentEditClick);
        
        /* 最初ボタン */
        mBtnFirst =  (Button) findViewById(R.id.btnPicFirst);
        mBtnFirst.setOnClickListener(OnBtnPicFirstClick);
        
        /* 前(戻る)ボタン */
        mBtnPrev =  (Button) findViewById(R.id.btnPicPrev);
        mBtnPrev.setOnClickListener(OnBtnPicPrevClick);
        
        /* 次(進む)ボタン */
        mBtnNext =  (Button) findViewById(R.id.btnPicNext);
        mBtnNext.setOnClickListener(OnBtnPicNextClick);
        
        /* 最後ボタン */
        mBtnLast =  (Button) findViewById(R.id.btnPicLast);
        mBtnLast.setOnClickListener(OnBtnPicLastClick);
        
        /* 送信状態表示 */
        mTextViewStatus = (TextView)findViewById(R.id.PictureDispSendStatus);
        
        /** 写真表示ImageView */
        viewPic = (ImageView) findViewById(R.id.PictureDispImageDisp);
             
        // 写真一覧画面から受け取ったデータ退避 
        mCurrentSeqNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_SEQ_NO");
        // The three numbers identify the tapped photo, and the list is the one the photo list
        // screen published under DATA_IMAGE_LIST; dispDataRefresh publishes its reloaded list
        // under the same key.
        mCurrentGroupNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_GROUP_NO");
        mCurrentGroupSeqNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_GSEQ_NO");
        mDataImageList = (List<DataImage>) getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST");  // 写真一覧表示と共有する
                
        // 指定写真をリストから調べる
        for(int i=0; i<=mDataImageList.size()-1; i++){
        	// Linear search on all three numbers; the first match wins, and without a match
        	// mCurrentDispIndex stays -1, which makes both menu methods return false.
        	DataImage di = mDataImageList.get(i);
        	
        	// 指定写真発見
        	if(di.getSEQ_NO() == mCurrentSeqNo
        			&& di.getGROUP_NO() == mCurrentGroupNo
        			&& di.getGSEQ_NO() == mCurrentGroupSeqNo){
        		mCurrentDispIndex = i;
        		break;
        	}
        }
        
	}
	
	/**
	 * Runs after initialize_begin: GPS tracking settings for the base class are set, the photo is
	 * drawn, and the menu is built again now that mCurrentDispIndex is known.
	 */
	@Override
	protected void initialize_end() {
		// GPS位置取得の設定
		mToUseGpsLocating = true;
		
		// GPS位置取得のチェック
		mGpsCheckType = mDataSystem.getGPSCatchEventType();
	
        // GPS位置取得のインジケータ設定
        mGpsIndicator = (TextView) findViewById(R.id.PictureDispGpsIndicator);
        
        // 写真表示
        dispImage(DispType.Current);
        // 一覧の読み込み後にメニューを作り直す
        invalidateOptionsMenu();
	}

	@Override
	protected void dispDataRefresh() {
		// Reloads the whole list from storage, publishes it for the list screen, finds the photo
		// again by its saved numbers so the index follows it if the order changed, and redraws;
		// mHasUpdated makes the return hand back result code 4.
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始",
				null, "0", mDataInfo, mDataSystem);

        // データ再取得
		DataEdit de = new DataEdit();
		mDataImageList = de.getImageData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
		setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList); // 写真一覧表示と共有する

        // データから今の表示位置を再検索
        for(int i=0; i<=mDataImageList.size()-1; i++){
        	DataImage di = mDataImageList.get(i);
        	if(di.getSEQ_NO() == mCurrentSeqNo
        			&& di.getGROUP_NO() == mCurrentGroupNo
        			&& di.getGSEQ_NO() == mCurrentGroupSeqNo){
        		mCurrentDispIndex = i;
        		break;
        	}
        }
        
        // 再表示
        dispImage(DispType.Current);
        
        mHasUpdated = true;
	}

	/**
	 * オプションメニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Back is Menu.FIRST and shoot or retake is Menu.FIRST + 2; onOptionsItemSelected matches
		// these ids.
		super.onCreateOptionsMenu(pMenu);
		// 一覧の読み込み前（アクションバーのテーマでは表示直後に作られる）は作らず、initialize_end で作り直す
		if (mCurrentDispIndex < 0) return false;

        // 戻る
		pMenu.add(Menu.NONE, Menu.FIRST + 0, Menu.NONE, getString(R.string.common_btn_back))
			.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		// 再撮影ボタン
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		// CALS photos get no camera item, matching dispImage hiding the camera button for them.
		if(!dataimage.getCALS_FLG().equals("1")){
			pMenu.add(Menu.NONE, Menu.FIRST + 2, 2, getString(R.string.picture_disp_btn_reshoot))
				.setIcon(android.R.drawable.ic_menu_camera);
		}
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		// Sets the camera item's title from the photo's status each time the menu is prepared;
		// dispImage calls invalidateOptionsMenu, so the title follows paging.
		super.onPrepareOptionsMenu(pMenu);
		if (mCurrentDispIndex < 0) return false;
		
		// 未撮影の場合は撮影、撮影済みの場合は再撮影
		if(mDataImageList.get(mCurrentDispIndex).getSTATUS() == 0){
			// STATUS 0 (not yet taken) shows the shoot title; other statuses show retake.
			pMenu.findItem(Menu.FIRST + 2).setTitle(R.string.picture_disp_btn_shoot);
		}
		else{
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
			if(!dataimage.getCALS_FLG().equals("1")){
				pMenu.findItem(Menu.FIRST + 2).setTitle(R.string.picture_disp_btn_reshoot);
			}
		}
		
		return true;
	}

	/**
	 * オプションメニュー押下
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		// Menu items press the on-screen buttons with performClick, so menu and buttons share one
		// code path, including the GPS check and the unsaved-change prompt.
		boolean result = false;

		switch(pItem.getItemId()) {
		case Menu.FIRST + 0:
			// 戻るボタン
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下",
        			null, "0", mDataInfo, mDataSystem);
			((ImageView)findViewById(R.id.PictureDispBtnBack)).performClick();
			result = true;
			break;
		case Menu.FIRST + 2:
			// 再撮影ボタン
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー カメラボタン 押下",
        			null, "0", mDataInfo, mDataSystem);
			((ImageView)findViewById(R.id.PictureDispBtnCamera)).performClick();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(pItem);
			break;
		}

		return result;
	}

	/**
	 * 端末の戻るボタン押下処理
	 */
	@Override
	protected void onPreviosKeyPush() {
    	// The hardware back key takes the same route as the on-screen back button, so unsaved
    	// edits are offered for saving here too.
    	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下",
    			null, "0", mDataInfo, mDataSystem);
		((ImageView)findViewById(R.id.PictureDispBtnBack)).performClick();
	}
	
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    	super.onActivityResult(pRequestCode, pResultCode, pData);

    	// 写真撮影からの呼び出し
    	if (1 == pRequestCode) {
			// Request code 1 is the camera. Settings are read again and mBeginLocating from the
			// base class is cleared whatever the result.
			mDataSystem = getDataSystem();
        	mBeginLocating = false;
        	
            // A capture counts only with RESULT_OK and result data; the data supplies the capture
            // time used for the GPS lookup.
            if (pResultCode == RESULT_OK && pData != null) {
        		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "写真撮影 成功",
    					null, "0", mDataInfo, mDataSystem);

            	// 写真撮影時刻の保存
                mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());
                
                // 撮影写真の作業画像の存在確認
                StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
        		// The camera was told to save into work.jpg in the work folder (see
        		// confirmReShot); without that file nothing is processed and a toast is shown.
        		workFilePath.append("work.jpg");
                File workPicfile = new File(workFilePath.toString());
                if(!workPicfile.exists()){
                	Toast.makeText(this, R.string.picture_toast_pic_process_error,  Toast.LENGTH_SHORT).show();
                    return;
                }

                // 写真処理（保存）を別スレッドで行う
                processCameraPictureWithThread();
                
            }
            else {
        		// Cancelled or failed capture: the board work files bb_work.jpg, temp.bbx and
        		// bb_workOrg.jpg are deleted and the CALS_DATA_IMAGE handover is released, so the
        		// next shot starts without them.
        		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "写真撮影 失敗(キャンセル)",
    					null, "0", mDataInfo, mDataSystem);
            			
                //BB処理が中止された場合にはtempファイルを削除
                
                //Work画像ファイル名
        		String strBBWorkFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("bb_work.jpg")
        		.toString()
        		;
        		//一時ファイル名
        		String strBBTempFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("temp.bbx")
        		.toString()
        		;
        		//Workオリジナル画像ファイル名
        		String strBBWorkOrgFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("bb_workOrg.jpg")
        		.toString()
        		;
        		
        		File bbFile;
        		
        		//bb_work.jpg
        		bbFile = new File(strBBWorkFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		
        		//temp.bbx
        		bbFile = new File(strBBTempFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		//bb_workOrg.jpg
        		bbFile = new File(strBBWorkOrgFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		
            	releaseDeliveryData("CALS_DATA_IMAGE");
            }
            
			// After the camera, auto sending is allowed again and the base class receiver is
			// restarted.
			mIsAutoSendAvailable = true;
			super.startReceiver();
        }
    }

	/**
	 * カメラ撮影後の処理
	 * <p>
	 * スレッドで保存処理を行う
	 * </p>
	 */
	private void processCameraPictureWithThread(){
    	// Modal, non-cancellable progress dialog; the refresh or cleanup message from the worker
    	// closes it.
    	mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
    	mProgressDlg.setCancelable(false);
    
        // スレッドで処理
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始",
                            null, "0", mDataInfo, mDataSystem);
					// processCameraPicture works on a clone and returns it, so the list element is
					// replaced only after all files were written.
					DataImage di = processCameraPicture(mPictureTime);

					// リストの再構築
					mDataImageList.set(mCurrentDispIndex, di);

					// 画面に通知
					progressbarHandler.sendEmptyMessage(2);

					// データ更新(１件のみ）
					DataEdit de = new DataEdit();
					// The list is updated and the screen told to redraw before the database
					// writes; a write failure after that still shows the new photo but also sends
					// the failure toast.
					de.updateImageOneData(mDataSystem, mDataInfo, di);
					
					// データ更新(リスト全体）
					de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);
					
		        	// Makes the return to the list hand back result code 4.
		        	mHasUpdated = true;
		        	
				} catch (Exception e) {
					// Any exception, including the required-GPS one, ends here and sends message 1
					// (capture failed).
					e.printStackTrace();
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:"+ e.getMessage(),
                            null, "1", mDataInfo, mDataSystem);
         
					// 写真保存に失敗
					progressbarHandler.sendEmptyMessage(1);
					
				} finally {
					// 写真処理完了を画面に通知.
					progressbarHandler.sendEmptyMessage(3);
                    
					// 撮影写真の作業画像を削除
					StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
					// The finally block sends message 3 (cleanup) and deletes work.jpg and the
					// board work files on success and failure alike.
					workFilePath.append("work.jpg");
	        		File workPicfile = new File(workFilePath.toString());
	        		if (workPicfile.exists()) {
	        			workPicfile.delete();
	        		}
	        		
					// The same board work files that the cancel path in onActivityResult deletes.
					StringBuilder strBBWorkFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("bb_work.jpg")
					;

					StringBuilder strBBTempFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("temp.bbx")
					;

					StringBuilder strBBWorkOrgFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("bb_workOrg.jpg")
					;

					File bbFile;

					//bb_work.jpg
					bbFile = new File(strBBWorkFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}

					//temp.bbx
					bbFile = new File(strBBTempFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}

					//bb_workOrg.jpg
					bbFile = new File(strBBWorkOrgFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}
					
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了",
                            null, "0", mDataInfo, mDataSystem);
				}
			}
		});
		newThread.start();
	}

   	/**
   	 * Turns the camera's work.jpg into the stored files for the current slot and returns an
   	 * updated clone of its record. The base name is DATA_PATH + IMAGEPATH + separator +
   	 * PROJECT_NO_SEQ_GROUP_GSEQ, e.g. project "P1", 3, 0, 2 gives ".../P1_3_0_2"; from it come
   	 * .jpg.org (original), .jpg (display), .bbx, .md5 and .jpg.crp (send file). GPS data, board
   	 * settings and the angle are set first because the display file is drawn from them. Throws
   	 * when GPS is required and missing.
   	 */
   	private DataImage processCameraPicture(long pPicureTime) throws Exception{

   		//カメラから呼ばれた場合
        StringBuilder imageSdPath_Filename  = new StringBuilder();



   		//写真１件のデータ
   		DataImage dataImageClone = (DataImage) mDataImageList.get(mCurrentDispIndex).clone();

        //画像SDカードフォルダパス
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getSEQ_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO() + "_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());

        //ワークファイルパス
        File   workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");

        // Stays false until the GPS and board setup are done; the handler uses it to choose
        // between the GPS toast and the generic error toast.
        mGpsInfoGotten = false;
        //端末から位置情報を取得する
		if (mGpsLocations.getLocationInfo(pPicureTime) == false) {
			
			//失敗した場合
			if ("1".equals(dataImageClone.getGPS_KBN())) {
                // GPS_KBN "1" means coordinates are required, so the whole capture fails instead
                // of saving a photo without them.
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "processCameraPicture", "GPS必須:GPS情報の取得に失敗しました", null, "1", mDataInfo, mDataSystem);
                throw new Exception( "GPS情報の取得が失敗しました!");
			} else {
				
	 		    @SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");

	 		    // Optional GPS: coordinates are blanked, satellites set to 0, and LOADDATE takes
	 		    // the current time in the pattern "yyyy/MM/dd HH:mm:ss.S", whose first ten
	 		    // characters the board dialog later uses as the date.
	 		    dataImageClone.setGPS_LATITUDE("");
	 		    dataImageClone.setGPS_LONGITUDE("");
	 		    dataImageClone.setLOADDATE(sdf.format(new Date(System.currentTimeMillis())) );
	 		    dataImageClone.setGPS_SATELLITECNT(0);
						
			}
			
		} else {
			
	 		// On success the position, capture time and satellite count come from the lookup keyed
	 		// by mPictureTime.
	 		dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
	 		dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
	 		dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
	 		dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
			
		}
		
        //写真マスタ.ステータスが未確定の場合、新規取り込みＳＤカードパス
        if (dataImageClone.getSTATUS() == 0 ) {

        	//GPS付加フラグ
        	if (mDataSystem.getPictureAddGPSFlg()) {
        		// First shot of the slot (STATUS 0): the GPS overlay flag comes from the system
        		// settings and all board settings from the project, with no XML name yet.
        		dataImageClone.setGPS_ADD_FLG("1");
        	} else {
        		dataImageClone.setGPS_ADD_FLG("0");
        	}
        	//プロジェクト.黒板表示フラグ
        	dataImageClone.setBLACKBOARD_DISP_FLG(mDataInfo.getBLACKBOARD_DISP_FLG());
        	//プロジェクト.黒板ID
        	dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
        	//プロジェクト.黒板サイズ
        	dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
        	//プロジェクト.黒板配置   
        	dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
        	//プロジェクト.黒板色
        	dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
        	//プロジェクト.黒板文字サイズ
        	dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
        	//プロジェクト.黒板用ＸＭＬファイル  
        	dataImageClone.setBLACKBOARD_XMLFILE("");

        	mBLACKBOARD_ID  	= dataImageClone.getBLACKBOARD_ID();
        	mBLACKBOARD_XMLFILE = "";
        	mBoardPosition 		= mDataInfo.getBLACKBOARD_POSITION();
        	
        	// Project defaults of 0 are replaced: position 0 becomes 6 and size 0.0 becomes 1.0,
        	// both in the record and in the fields.
        	if (mBoardPosition == 0) {
        		dataImageClone.setBLACKBOARD_POSITION(6);
        		mBoardPosition = 6;
        	}

        	mBoardSize 			= mDataInfo.getBLACKBOARD_SIZE();

        	if (mBoardSize == 0.0f) {
        		dataImageClone.setBLACKBOARD_SIZE(1.0f);
        		mBoardSize = (float) 1.0;
        	}
        	
        } else {

        	// A retake of a photo with a board keeps its own board settings and XML file.
        	if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1") ) {

           		//黒板用ＸＭＬファイル名
               	StringBuilder bbXmlPath_Filename = new StringBuilder();
               	bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
               	bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
               	bbXmlPath_Filename.append(dataImageClone.getBLACKBOARD_XMLFILE());

            	mBLACKBOARD_ID  	= dataImageClone.getBLACKBOARD_ID();
            	mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
            	mBoardPosition 		= dataImageClone.getBLACKBOARD_POSITION();
            	mBoardSize 			= dataImageClone.getBLACKBOARD_SIZE();
        		
        	}
        	
        }


        mGpsInfoGotten = true;



        //オリジナルファイル保存する
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";
        // The untouched camera image is kept as .jpg.org; rotateImage later reads this file
        // through DecryptFile, so every rotation starts from the original.
        PictureActivity.backupOrigFile(workPicfile.getPath() , destOrigFilePath);
    
        //表示ファイルパス
        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";

        int pictureRotate = 0;

        // The angle restarts on each shot: 90 when the default-orientation setting is on,
        // otherwise 0, replacing whatever angle the earlier photo had.
        if ( mDataSystem.getPictureDefaultOrientationFlg() ) {
        	pictureRotate = 90;
        }

        dataImageClone.setAngle(pictureRotate);

        //黒板用ＸＭＬファイル名
        String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";

        boolean bAddGPSFlg= false;

        // The overlay choice is passed to makeDisplayFile2 as a boolean, together with the board
        // XML path.
        if (dataImageClone.getGPS_ADD_FLG().equals("1")) {
        	bAddGPSFlg = true;
        }
        
        //表示ファイルの作成
        PictureActivity.makeDisplayFile2( workPicfile.getPath(),
        					   destDispFilePath,
        					   dataImageClone.getGpsInfoString(),
        					   pictureRotate,
        					   bAddGPSFlg,
        					   mDataSystem,
        					   mDataInfo,
        					   dataImageClone,
        					   destBBXmlFilePath,
        					   getBaseContext(),
        					   true);

        if ( bAddGPSFlg ) {
        	dataImageClone.setGPS_ADD_FLG("1");
        } else {
        	dataImageClone.setGPS_ADD_FLG("0");
        }

        // Only the file name is stored; readers prefix DATA_PATH and IMAGEPATH.
        if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
        	dataImageClone.setBLACKBOARD_XMLFILE(new File(destBBXmlFilePath).getName());
        }

        // The shot is done: the display file name is recorded and STATUS becomes 1 (taken).
        dataImageClone.setDATA_FILE(new File(destDispFilePath).getName());
        dataImageClone.setSTATUS(1);

        //hashcodeファイル保存
        String hashValue =  PictureActivity.makeMd5File(imageSdPath_Filename.toString() + ".md5",destDispFilePath);

        //ハッシュコード
        dataImageClone.setHASHCODE(hashValue);

        // The send copy is made from the display file after its hash was recorded.
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
		//送信ファイル作成
		PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);

        // The caller stores this clone in the list and persists it.
        return dataImageClone;

   	}


   	/** 写真項目を画面に表示する */
   	@SuppressLint("NewApi") 
   	private void dispImage( DispType pDispType ) {

        // Draws the record at mCurrentDispIndex after moving the index as pDispType says: sets the
        // buttons by status, loads the bitmap, refreshes every cached field (name, status label,
        // output, order, board settings, comment) and makes a fresh edit clone, so any unsaved
        // edit buffer is dropped.
        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 開始", null, "0", mDataInfo, mDataSystem );


        // Null disables the preview until a taken photo's path is set below.
        mCurrentDispImagePath = null;

        if (pDispType != DispType.Current) {

            StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
            workFilePath.append("work.jpg");

            File workPicfile = new File(workFilePath.toString());

            // Paging removes a leftover camera work image; Current does not.
            if (workPicfile.exists() == true) {
            	workPicfile.delete();
            }


            // First always goes to index 0.
            if (pDispType == DispType.First) {
                mCurrentDispIndex = 0;


            } else if (pDispType == DispType.Previous) {


                // No bounds check here: Previous and Next are disabled at the ends (see below), so
                // the index stays in range as long as only enabled buttons call this.
                mCurrentDispIndex--;

            } else if (pDispType == DispType.Next) {

                mCurrentDispIndex++;

            } else if (pDispType == DispType.Last) {

                // Last is the final index, size minus one.
                mCurrentDispIndex = mDataImageList.size() - 1;

            } 


        }

        // Button state for paging, e.g. 5 photos at index 0: First and Previous off, Next and Last
        // on; at index 4 the reverse; with one photo all four are off.
        mBtnFirst.setEnabled(mCurrentDispIndex != 0);
        mBtnPrev.setEnabled(mCurrentDispIndex > 0);
        mBtnNext.setEnabled(mCurrentDispIndex < mDataImageList.size() - 1);
        mBtnLast.setEnabled(mCurrentDispIndex != mDataImageList.size() - 1);



        DataImage dataimage = mDataImageList.get(mCurrentDispIndex);

        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 表示する写真情報:" , dataimage.getImageLog(), "0", mDataInfo, mDataSystem );


        //カレントのシーケンスNo等の保存
        mCurrentSeqNo=dataimage.getSEQ_NO();
        // The numbers are saved so dispDataRefresh and confirmReturn can find the same photo after
        // the list is reloaded or handed back.
        mCurrentGroupNo=dataimage.getGROUP_NO();
        // The buttons are then set in three modes: not taken (STATUS 0) shows everything and
        // disables all but the camera, whose state is left as it was; CALS photos (CALS_FLG "1")
        // keep only preview and info edit, hiding rotate, board and camera; other photos enable
        // everything.
        mCurrentGroupSeqNo=dataimage.getGSEQ_NO();

        //受信ステータスからボタンの制御
        if ( dataimage.getSTATUS() == 0 ) {

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(false);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(false);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.VISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.VISIBLE);




        } else if (dataimage.getCALS_FLG().equals("1")) {

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(false);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(false);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setEnabled(false);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.INVISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.INVISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.INVISIBLE);

        } else {


            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setEnabled(true);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setEnabled(true);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setEnabled(true);

            ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setVisibility(ImageView.VISIBLE);
            ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setVisibility(ImageView.VISIBLE);
			((ImageView) findViewById(R.id.PictureDispBtnCamera)).setVisibility(ImageView.VISIBLE);


        }

        //未添付は表示できるものがない
        if (dataimage.getSTATUS() == 0 ) {

            //背景はシアン色
            viewPic.setBackgroundColor(Color.CYAN);
            // An untaken slot has no file: a cyan, empty view.
            viewPic.setImageBitmap(null);


        } else {

            viewPic.setBackgroundColor(Color.BLACK);

            // Full path is DATA_PATH + IMAGEPATH + separator + DATA_FILE; it becomes
            // mCurrentDispImagePath even when the file is missing.
            StringBuilder imagePath = new StringBuilder( mDataInfo.getDATA_PATH() );
            imagePath.append( mDataSystem.getIMAGEPATH() + File.separator );
            imagePath.append(dataimage.getDATA_FILE());

            File imageFile = new File( imagePath.toString());

            if (imageFile.exists() == true) {

                // Two decodes: the first at half size only to measure, the second the shown
                // bitmap. If the longer side after halving is at most 320 the image is decoded at
                // full size, otherwise at half. E.g. 3000x2000 measures 1500x1000, so half size is
                // shown; 600x400 measures 300x200, so full size.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;

                Bitmap dispBmp = BitmapFactory.decodeFile(imageFile.getPath(), opt );

                // Landscape compares the width, portrait and square compare the height, so the
                // longer side decides.
                if (dispBmp.getWidth() > dispBmp.getHeight() ) {
                    if ( dispBmp.getWidth() <= 320 ) {
                        opt.inSampleSize = 1;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    } else  {
                        opt.inSampleSize = 2;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    }
                } else {
                    if ( dispBmp.getHeight() <= 320 ) {
                        opt.inSampleSize = 1;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    } else  {
                        opt.inSampleSize = 2;
                        viewPic.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(), opt));
                    }    
                }

                // The measuring bitmap is released once its size was read.
                dispBmp.recycle();

            } else {
                // A missing file is only logged; no new bitmap is set on the view.
                LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "ファイルが存在しません:" + imageFile.toString(), null, "0", mDataInfo, mDataSystem );
            }

            // Set for every taken photo, so the preview button works even when the check above
            // failed.
            mCurrentDispImagePath = imagePath.toString();

        }



        mStrLoadDate            = dataimage.getLOADDATE();

        // Same name fallback that confirmSaveChange treats as unchanged.
        mStrEditTextKind        = dataimage.getIMAGE_NM();
        if ( "".equals(mStrEditTextKind) ) 
            mStrEditTextKind    = dataimage.getPICTURE_NM();

        TextView mPictureNm     = (TextView) findViewById( R.id.PictureDispPictureNm );
        mPictureNm.setText( mStrEditTextKind );

        // Status labels: 2 is sent, 1 or 5 is taken, anything else is none.
        if ( 2 == dataimage.getSTATUS() ) {
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_send).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_send) );

       } else if ( 1 == dataimage.getSTATUS()  || 5 == dataimage.getSTATUS()  ) { 
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_taken).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_taken) );

        } else {
            mStrTextViewStatus = getText(R.string.picture_disp_text_picture_none).toString();
            mTextViewStatus.setText( getText(R.string.picture_disp_text_picture_none) );

        }

        // OUTPUT 1 checks the output box; any other value leaves it unchecked.
        if( dataimage.getOUTPUT() ==1 ) mBolCheckOutput=true;
        else                            mBolCheckOutput=false;


        // An empty DISP_ORDER shows the sequence number, e.g. SEQ_NO 12 gives "12";
        // confirmSaveChange treats that fallback as no change.
        mStrTextDispOrder = dataimage.getDISP_ORDER();
        if(mStrTextDispOrder.equals("")) {
            mStrTextDispOrder = String.valueOf(dataimage.getSEQ_NO());
        }

        // The board flag decides whether the board fields below come from the record or are reset.
        mBBDispFlg        = dataimage.getBLACKBOARD_DISP_FLG();

        // With a board the fields come from the record; without one they become ID "0", position
        // 0, size 0 and no XML.
        if ( mBBDispFlg.equals("1") ) {
            mBLACKBOARD_ID  = dataimage.getBLACKBOARD_ID();
            mBoardPosition = dataimage.getBLACKBOARD_POSITION();
            mBoardSize     = dataimage.getBLACKBOARD_SIZE();

            StringBuilder  bbXmlPath_Filename  = new StringBuilder();
            //黒板用ＸＭＬファイル名
            bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
            bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH() + File.separator);
            bbXmlPath_Filename.append(dataimage.getBLACKBOARD_XMLFILE());


            mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
        } else {
            mBLACKBOARD_ID      = "0";
            mBoardPosition      = 0;
            mBoardSize          = 0.0f;
            mBLACKBOARD_XMLFILE = "";
        }

        // Icon for the board position, the generic one for 0.
        DispBoardPositionIcon(mBoardPosition);


        // Kept so confirmInputChange can tell whether the info dialog changed the comment.
        mStrEditTextComment	= dataimage.getCOMMENT();


        // Fresh edit buffer; anything left in the previous clone is dropped here.
        mDataimageC = (DataImage)dataimage.clone();

        viewPic.invalidate();
        mTextViewStatus.invalidate();
        // The menu title follows the new photo's status.
        invalidateOptionsMenu();


        LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "dispImage", "写真表示処理 終了", null, "0", mDataInfo, mDataSystem );


	}/* dispImage */


   	/** 写真名を画面に表示する */
   	private void dispPictureName( ) {
        // Refreshes only the name label, used after the info dialog saved a new name without a
        // full redraw.
        TextView mPictureNm     = (TextView) findViewById( R.id.PictureDispPictureNm );
        mPictureNm.setText( mStrEditTextKind );
   	}	

	/**
	 * 写真を回転する worker thread を起動する。
	 */
	private void rotateImageWithThread()
	{
		// Starts a rotation or board re-render unless the progress dialog is showing, in which
		// case the request is dropped. The worker calls rotateImage with mRotateDegree, then posts
		// message 4 with the new hash under "HashValue", or message 5 on any exception.
		if (mProgressDlg == null || !mProgressDlg.isShowing()) {
			mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
			Thread rotateThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImageWithThread", "\u56de\u8ee2\u51e6\u7406 \u958b\u59cb", null, "0", mDataInfo, mDataSystem);

						String hashValue = rotateImage(mRotateDegree, mBLACKBOARD_ID);

						Message msg = progressbarHandler.obtainMessage(4);
						Bundle data = new Bundle();
						data.putString("HashValue", hashValue);
						msg.setData(data);
						progressbarHandler.sendMessage(msg);
					}
					catch (Exception e) {
						e.printStackTrace();
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImageWithThread", "\u56de\u8ee2\u51e6\u7406 \u30a8\u30e9\u30fc:"+e.getMessage(), null, "1", mDataInfo, mDataSystem);
						progressbarHandler.sendEmptyMessage(5);
					}
				}
			});
			rotateThread.start();
		}
	}

	/**
	 * 黒板位置(1～9)に応じたアイコンを表示する。
	 */
	private void DispBoardPositionIcon(int pPosition) {
		// Positions 1 to 9 map to their grid icons; any other value, including 0, keeps the
		// generic icon.
		Resources res = this.getResources();
		Drawable drawable;

		ImageView objPosition = (ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition);

		drawable = res.getDrawable(R.drawable.blackboard_position_icon);

		if (pPosition == 1) {
			drawable = res.getDrawable(R.drawable.blackboard_position_1);
		}
		else if (pPosition == 2) {
			drawable = res.getDrawable(R.drawable.blackboard_position_2);
		}
		else if (pPosition == 3) {
			drawable = res.getDrawable(R.drawable.blackboard_position_3);
		}
		else if (pPosition == 4) {
			drawable = res.getDrawable(R.drawable.blackboard_position_4);
		}
		else if (pPosition == 5) {
			drawable = res.getDrawable(R.drawable.blackboard_position_5);
		}
		else if (pPosition == 6) {
			drawable = res.getDrawable(R.drawable.blackboard_position_6);
		}
		else if (pPosition == 7) {
			drawable = res.getDrawable(R.drawable.blackboard_position_7);
		}
		else if (pPosition == 8) {
			drawable = res.getDrawable(R.drawable.blackboard_position_8);
		}
		else if (pPosition == 9) {
			drawable = res.getDrawable(R.drawable.blackboard_position_9);
		}
		objPosition.setImageDrawable(drawable);
	}

	private void imagePreview() {
		Intent viewIntent;

		// Nothing happens without a path, which is the case for untaken photos.
		if (mCurrentDispImagePath != null) {
			viewIntent = new Intent(this, PictureViewActivity.class);
			// The path is handed over as delivery data under "IMAGEFILE" rather than as an intent
			// extra.
			setDeliveryData(PictureViewActivity.class, "IMAGEFILE", mCurrentDispImagePath);

			// 画面遷移ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"imagePreview", "\u753b\u9762\u9077\u79fb:\u5199\u771f\u30d7\u30ec\u30d3\u30e5\u30fc\u753b\u9762", null, "0", mDataInfo, mDataSystem);

			startActivity(viewIntent);
		}
	}

	/**
	 * 写真データを保存し、保存完了を通知する
	 */
	private void saveImageDataConfirm() {
		// Saves only when no rebuild is running, then shows the taken label and a toast; the label
		// is set directly, without a redraw.
		if (mProgressDlg == null || !mProgressDlg.isShowing()) {
			saveImageData();
			mTextViewStatus.setText(getText(R.string.picture_disp_text_picture_taken));
			Toast.makeText(PictureDispActivity.this, R.string.picture_disp_toast_save_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 写真データ保存処理
	 */
	private void saveImageData() {

		// Writes the screen fields and the edit copy into the list element, optionally syncs the
		// comment into the board XML and re-renders, sets STATUS 1, then persists the record and
		// the whole list on the calling thread.
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406 \u958b\u59cb", null, "0", mDataInfo, mDataSystem);

		DataEdit dataEdit = new DataEdit();

		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		// The list element itself is changed here, not a copy.
		dataimage.setIMAGE_NM(mStrEditTextKind);

		if (mBolCheckOutput == true) {
			dataimage.setOUTPUT(1);
		} else {
			dataimage.setOUTPUT(0);
		}

		dataimage.setDISP_ORDER(mStrTextDispOrder);

		// コメント項目を引き継ぎ
		dataimage.setCOMMENT(mDataimageC.getCOMMENT());
		// Comment and the ten input items come from mDataimageC, where the info dialog's
		// saveCommentInfo put them.
		dataimage.setINFO_COMMENT(mDataimageC.getINFO_COMMENT());

		dataimage.setInputItem01(mDataimageC.getInputItem01());
		dataimage.setInputItem02(mDataimageC.getInputItem02());
		dataimage.setInputItem03(mDataimageC.getInputItem03());
		dataimage.setInputItem04(mDataimageC.getInputItem04());
		dataimage.setInputItem05(mDataimageC.getInputItem05());
		dataimage.setInputItem06(mDataimageC.getInputItem06());
		dataimage.setInputItem07(mDataimageC.getInputItem07());
		dataimage.setInputItem08(mDataimageC.getInputItem08());
		dataimage.setInputItem09(mDataimageC.getInputItem09());
		dataimage.setInputItem10(mDataimageC.getInputItem10());

		// 同期対象の場合、黒板定義ファイルを写真情報のコメントと同期する
		if (dataimage.getSYNCHRONIZE().equals("1") &&
				!dataimage.getCALS_FLG().equals("1") &&
				dataimage.getBLACKBOARD_DISP_FLG().equals("1")) {

			// Sync applies only when SYNCHRONIZE is "1", the photo is not CALS and it has a board.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u30b3\u30e1\u30f3\u30c8\u3068\u9ed2\u677f\u30b3\u30e1\u30f3\u30c8\u306e\u540c\u671f\u51e6\u7406", null, "0", mDataInfo, mDataSystem);

			// 黒板定義XMLファイル読み込み
			String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			StringBuilder bbXmlPath_Filename = new StringBuilder();
			bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
			bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);

			// Same XML name fallback as the board buttons: the display file name with ".bbx".
			if (lBLACKBOARD_XMLFILE.equals("")) {
				lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
			}
			bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
			mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
			DataBlackBoardXml xmlData = readXmlData(mBLACKBOARD_XMLFILE);
			// An unreadable XML skips the sync and the re-render; the record is still saved below.
			if (xmlData != null) {

			LinkedList<Object> xmlOutputText = xmlData.getBlackBoardOutputText();

			// The version comes from the first BlackBoardVersion element; it decides whether a
			// second title also takes the comment.
			DataBlackBoardVersion bbVersion = (DataBlackBoardVersion) xmlData.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();

			for(int i = 0; i< xmlOutputText.size(); i++) {
				DataBlackBoardOutputText lOneOutputText =(DataBlackBoardOutputText)xmlOutputText.get(i);

				// Entries whose title equals the first fixed title, or the second one when the
				// version is "2", receive the image's comment through synchronizeComment direction
				// 1 (image to board).
				if (lOneOutputText.getInputTitle().equals("\u305d\u306e\u4ed6") ||
						(BBVersion.equals("2") && lOneOutputText.getInputTitle().equals("\u5199\u771f\u540d\u79f0"))) {

					synchronizeComment(dataimage, lOneOutputText, 1);
					xmlOutputText.set(i, lOneOutputText);
				}
			}
			xmlData.setBlackBoardOutputText(xmlOutputText);
			// Written back before the re-render so the new text is drawn.
			writeOutXml(xmlData, mBLACKBOARD_XMLFILE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u9ed2\u677f\u5b9a\u7fa9\u30d5\u30a1\u30a4\u30eb\u66f4\u65b0 \u5b8c\u4e86", null, "0", mDataInfo, mDataSystem);

			mRotateDegree = 0;
			// Re-render with 0 extra degrees to draw the board text on the display image again; it
			// starts only if no progress dialog is showing.
			rotateImageWithThread();
			}

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u30b3\u30e1\u30f3\u30c8\u3068\u9ed2\u677f\u30b3\u30e1\u30f3\u30c8\u306e\u540c\u671f\u51e6\u7406 \u7d42\u4e86", null, "0", mDataInfo, mDataSystem);
		}

		// ステータスを設定
		dataimage.setSTATUS(1);

		// ログ出力用
		mLogItemList = new ArrayList<LogItem>();
		// Structured log of every saved field.
		mLogItem = new LogItem("\u5199\u771f\u540d\u79f0"); mLogItem.setItemVal(dataimage.getIMAGE_NM());  mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u51fa\u529b\u533a\u5206"); mLogItem.setItemVal(String.valueOf(dataimage.getOUTPUT()));   mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u51fa\u529b\u9806"); mLogItem.setItemVal(dataimage.getDISP_ORDER());  mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30d5\u30ea\u30fc\u5165\u529b\u30b3\u30e1\u30f3\u30c8"); mLogItem.setItemVal(dataimage.getCOMMENT()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u64ae\u5f71\u30bb\u30c3\u30c8\u30b3\u30e1\u30f3\u30c8"); mLogItem.setItemVal(dataimage.getINFO_COMMENT()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50241"); mLogItem.setItemVal(dataimage.getInputItem01()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50242"); mLogItem.setItemVal(dataimage.getInputItem02()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50243"); mLogItem.setItemVal(dataimage.getInputItem03()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50244"); mLogItem.setItemVal(dataimage.getInputItem04()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50245"); mLogItem.setItemVal(dataimage.getInputItem05()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50246"); mLogItem.setItemVal(dataimage.getInputItem06()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50247"); mLogItem.setItemVal(dataimage.getInputItem07()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50248"); mLogItem.setItemVal(dataimage.getInputItem08()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u50249"); mLogItem.setItemVal(dataimage.getInputItem09()); mLogItemList.add(mLogItem);
		mLogItem = new LogItem("\u30b3\u30e1\u30f3\u30c8\u5165\u529b\u6b04\u306e\u502410"); mLogItem.setItemVal(dataimage.getInputItem10()); mLogItemList.add(mLogItem);

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406:", mLogItemList, "0", mDataInfo, mDataSystem);

		// 画像テーブル更新
		dataEdit.updateImageOneData(mDataSystem, mDataInfo, mDataImageList.get(mCurrentDispIndex));

		// Runs on the calling thread, normally the main one; the whole list is saved after the
		// single record.
		dataEdit.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);

		// Makes the return to the list hand back result code 4.
		mHasUpdated = true;

		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"saveImageData", "\u5199\u771f\u60c5\u5831\u4fdd\u5b58\u51e6\u7406 \u7d42\u4e86", null, "0", mDataInfo, mDataSystem);
	} // saveImageData

	/**
	 * 回転処理
	 * 
	 * @param pAngle 追加する回転角度
	 * @param pBLACKBOARD_ID 黒板ID
	 * @return 表示用ファイルのハッシュ値
	 * @throws Exception
	 */
	private String rotateImage(int pAngle, String pBLACKBOARD_ID) throws Exception {
		// Rebuilds the display, hash and send files of the current photo at its total angle into
		// work_ files and returns the hash. It decrypts the kept original .jpg.org into work.jpg
		// with the cipher of the calling screen, then draws from it with GPS text and board, so
		// each rotation starts from the unrotated original. The work_ files replace the live ones
		// only when the handler's success case calls cleanTempFile(true).
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		StringBuilder imageSdPath_OrigFilename = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath_OrigFilename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		imageSdPath_OrigFilename.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getSEQ_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getGROUP_NO()).append("_");
		imageSdPath_OrigFilename.append(dataimage.getGSEQ_NO());
		// E.g. project "P1", 3, 0, 2 gives ".../P1_3_0_2.jpg.org".
		imageSdPath_OrigFilename.append(".jpg.org");

		StringBuilder imageSdPath_Filename_Work = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath_Filename_Work.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		// Work files share the live base name with the "work_" prefix, e.g. ".../work_P1_3_0_2".
		imageSdPath_Filename_Work.append("work_");
		imageSdPath_Filename_Work.append(mDataInfo.getPROJECT_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getSEQ_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getGROUP_NO()).append("_");
		imageSdPath_Filename_Work.append(dataimage.getGSEQ_NO());

		StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		workFilePath.append("work.jpg");

		File workPicfile = new File(workFilePath.toString());
		// Any old work image is removed before decrypting into it.
		if (workPicfile.exists() == true) {
			workPicfile.delete();
		}
		
		DataCalledCondition cond = getCalledCondition();
		try {
			// PictureActivity and PictureGroupActivity each hold their own mCrypt and file
			// helpers; the screen that opened this one decides which set is used here and for the
			// hash and send files.
			if (cond.isCallerClass(PictureActivity.class)) {
				PictureActivity.mCrypt.DecryptFile(imageSdPath_OrigFilename.toString(), workPicfile.getAbsolutePath());
			} else {
				PictureGroupActivity.mCrypt.DecryptFile(imageSdPath_OrigFilename.toString(), workPicfile.getAbsolutePath());
			}
		} catch (Exception e) {
			// A decryption failure is logged and rethrown, so the worker posts the failure
			// message.
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),"rotateImage", "\u30aa\u30ea\u30b8\u30ca\u30eb\u5199\u771f\u306e\u8907\u5408\u5316\u306b\u5931\u6557\u3057\u307e\u3057\u305f", null, "1", mDataInfo, mDataSystem);
			throw e;
		}

		boolean bAddGPSFlg = false;
		if (dataimage.getGPS_ADD_FLG().equals("1") == true) {
			bAddGPSFlg = true;
		}

		// 表示用ファイルの更新
		String destDispFilePath = imageSdPath_Filename_Work.toString() + ".jpg";
		
		// Total rotation angle.
		int degrees = (dataimage.getAngle() + pAngle) % 360;

		// The total angle computed just above is the stored angle plus pAngle modulo 360, e.g. 90
		// + 90 = 180 or 270 + 90 = 0; the handler stores the same sum after success. Board fields
		// are refreshed from the record here, and mBLACKBOARD_XMLFILE receives only the file name.
		mBBDispFlg = dataimage.getBLACKBOARD_DISP_FLG();
		String destBBXmlFilePath;
		if (mBBDispFlg.equals("1") == true) {
			mBLACKBOARD_ID = dataimage.getBLACKBOARD_ID();
			mBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			mBoardPosition = dataimage.getBLACKBOARD_POSITION();
			mBoardSize = dataimage.getBLACKBOARD_SIZE();
			mBoardColor = dataimage.getBLACKBOARD_COLOR();
			mBoardTextSize = dataimage.getBLACKBOARD_TEXTSIZE();

			StringBuilder imageSdPath = new StringBuilder(mDataInfo.getDATA_PATH());
			imageSdPath.append(mDataSystem.getIMAGEPATH()).append(File.separator);

			// Without an XML name on the record the path uses the base name, e.g. "P1_3_0_2.bbx".
			if (mBLACKBOARD_XMLFILE.equals("")) {
				imageSdPath.append(mDataInfo.getPROJECT_NO()).append("_");
				imageSdPath.append(dataimage.getSEQ_NO()).append("_");
				imageSdPath.append(dataimage.getGROUP_NO()).append("_");
				imageSdPath.append(dataimage.getGSEQ_NO());
				imageSdPath.append(".bbx");
			} else {
				imageSdPath.append(mBLACKBOARD_XMLFILE);
			}
			destBBXmlFilePath = imageSdPath.toString();
		} else {
			// Without a board the record's board fields are reset here too: ID "0", position and
			// size 0, colour and text size "0".
			mBLACKBOARD_ID = "0";
			mBLACKBOARD_XMLFILE = "";
			mBoardPosition = 0;
			mBoardSize = (float) 0;

			dataimage.setBLACKBOARD_ID("0");
			dataimage.setBLACKBOARD_POSITION(0);
			dataimage.setBLACKBOARD_SIZE((float) 0);
			dataimage.setBLACKBOARD_XMLFILE("");
			dataimage.setBLACKBOARD_COLOR("0");
			dataimage.setBLACKBOARD_TEXTSIZE("0");

			destBBXmlFilePath = "";
		}

		// The display file goes to the work_ path while the board XML path is the live one.
		PictureActivity.makeDisplayFile2(workPicfile.getPath(), destDispFilePath, dataimage.getGpsInfoString(), degrees, bAddGPSFlg, mDataSystem, mDataInfo, dataimage, destBBXmlFilePath, getBaseContext(), false);
		
		String hashValue = null;
		// make hash file
		if (cond.isCallerClass(PictureActivity.class)) {
			hashValue = PictureActivity.makeMd5File(imageSdPath_Filename_Work.toString() +
					".md5", destDispFilePath);
			// 送信用ファイルの更新
			String destSendFilePath = imageSdPath_Filename_Work.toString() + ".jpg.crp";
			PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
		} else {
			hashValue = PictureGroupActivity.makeMd5File(imageSdPath_Filename_Work.toString() +
					".md5", destDispFilePath);
			// 送信用ファイルの更新
			String destSendFilePath = imageSdPath_Filename_Work.toString() + ".jpg.crp";
			PictureGroupActivity.makeSendFile(destDispFilePath, destSendFilePath);
		}
		return hashValue;
	}

	/** 作業用ファイルを本ファイルに戻す、または削除する */
	private void cleanTempFile(boolean pReplaceOriginal) {
		// Finds files starting with "work_" in the image folder. With pReplaceOriginal each one
		// replaces the file named without the prefix, e.g. "work_P1_3_0_2.jpg" becomes
		// "P1_3_0_2.jpg", and likewise for .md5 and .jpg.crp; otherwise they are deleted. A
		// missing folder gives a null listing and nothing happens.
		StringBuilder imageSdPath = new StringBuilder(mDataInfo.getDATA_PATH());
		imageSdPath.append(mDataSystem.getIMAGEPATH()).append(File.separator);
		File[] tempFiles = new File(imageSdPath.toString())
			.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("work_");
				}
			});

		// フォルダが存在しない場合は何もしない
		if (tempFiles == null) {
			return;
		}

		for (int i = 0; i < tempFiles.length; i++) {
			// 本ファイルに戻すか
			if (pReplaceOriginal) {
				File orignalFile = new File(imageSdPath.toString()
						+ tempFiles[i].getName().substring(
								"work_".length()));
				// 元ファイルが存在するなら削除
				if (orignalFile.exists()) {
					// The live file is deleted first so the rename has a free target.
					orignalFile.delete();
				}
				// 本ファイルに戻す
				tempFiles[i].renameTo(orignalFile);
			} else {
				// ただ削除
				tempFiles[i].delete();
			}
		}
	}

	/*
	 * 写真表示DB更新確認(画面のデータ入力値と保存済みデータを比較する)
	 * 
	 * true、変更あり、 false、変更なし
	 */
	private boolean confirmSaveChange() {
		// Reports whether screen values or the edit copy differ from the stored record. Fallbacks
		// count as equal: an empty IMAGE_NM matches when the shown name equals PICTURE_NM, and an
		// empty DISP_ORDER matches the sequence number as text. E.g. IMAGE_NM "", PICTURE_NM
		// "Wall" and shown name "Wall" give no change.
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		String imageName = mStrEditTextKind;
		int iOUTPUT = mBolCheckOutput ? 1 : 0;
		String dispOrder = mStrTextDispOrder;
		String textComment = mDataimageC.getCOMMENT();
		boolean hasNotSavedChanges = false;

		// テキストデータ比較( 画像名/OUTPUT/表示順/コメント/入力項目)

		if (!dataimage.getIMAGE_NM().equals(imageName)) {
			if (!dataimage.getIMAGE_NM().equals("")) {
				hasNotSavedChanges = true;
			} else if (!dataimage.getPICTURE_NM().equals(imageName)) {
				hasNotSavedChanges = true;
			}
		}
		// OUTPUT is stored as 1 or 0, the same encoding as the checkbox flag.
		if (iOUTPUT != dataimage.getOUTPUT()) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getDISP_ORDER().equals(dispOrder)) {
			if (!dataimage.getDISP_ORDER().equals("")) {
				hasNotSavedChanges = true;
			} else if (!String.valueOf((dataimage.getSEQ_NO()))
					.equals(dispOrder)) {
				hasNotSavedChanges = true;
			}
		}
		// The comment and the ten input items compare the record with the edit copy that the info
		// dialog fills.
		if (!dataimage.getCOMMENT().equals(textComment)) {
			hasNotSavedChanges = true;
		}

		if (!dataimage.getInputItem01().equals(mDataimageC.getInputItem01())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem02().equals(mDataimageC.getInputItem02())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem03().equals(mDataimageC.getInputItem03())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem04().equals(mDataimageC.getInputItem04())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem05().equals(mDataimageC.getInputItem05())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem06().equals(mDataimageC.getInputItem06())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem07().equals(mDataimageC.getInputItem07())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem08().equals(mDataimageC.getInputItem08())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem09().equals(mDataimageC.getInputItem09())) {
			hasNotSavedChanges = true;
		}
		if (!dataimage.getInputItem10().equals(mDataimageC.getInputItem10())) {
			hasNotSavedChanges = true;
		}

		return hasNotSavedChanges;
	}

	/**
	 * 次、前画像の処理
	 * 
	 * @param pDispType
	 *            表示種別
	 */
	private void confirmNextPic(DispType pDispType) {
		// Checks unsaved edits first; with none the move happens at once.
		boolean hasNotSavedChanges = confirmSaveChange();

		// Kept for the dialog callbacks, which run after this method returns.
		mDispType = pDispType;

		// 変更ありの場合
		if (hasNotSavedChanges) {
			MessageDialog.showConfirmYesDialog(this,
					getText(R.string.common_alert_title_question),
					getText(R.string.info_message_return_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogAccess.outputLogThread(
									LogAccess.convertClassNm(getClass()
											.getName()), "confirmNextPic",
									"OK\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0",
									mDataInfo, mDataSystem);
							// Yes saves, which may start a board re-render, and then moves; No
							// moves without saving, and dispImage replaces the edit copy, so the
							// edits are dropped.
							saveImageData();

							dispImage(mDispType);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogAccess.outputLogThread(
									LogAccess.convertClassNm(getClass()
											.getName()), "confirmNextPic",
									"NO\u30dc\u30bf\u30f3 \u62bc\u4e0b", null, "0",
									mDataInfo, mDataSystem);

							dispImage(mDispType);
						}
					});
		} else {
			// 変更なしの場合
			dispImage(pDispType);
		}
	}

	/**
	 * 再撮影チェック
	 * 
	 * @param pDataimage
	 *            選択した画像データ
	 */
	private void confirmReShot(DataImage pDataimage) {
		// Asks before shooting. On Yes it starts GPS tracking, prepares the board work image when
		// the photo has a board, and opens the camera with save path, orientation and board
		// settings as extras.
		mSelectDataImage = pDataimage;
		// 未撮影の枠は一覧の撮影と同じく工事の黒板設定で撮る (保存時も工事の設定が入る)
		if (pDataimage.getSTATUS() == 0) {
			// Untaken slot: a clone receives the project's board ID, position, size, colour and
			// text size so the camera shows the project's board.
			mSelectDataImage = (DataImage) pDataimage.clone();
			mSelectDataImage.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
			mSelectDataImage.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
			mSelectDataImage.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
			mSelectDataImage.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
			mSelectDataImage.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
		}

		// 再撮影確認ダイアログを表示する
		MessageDialog.showConfirmYesDialog(this,
				getText(R.string.common_alert_title_question),
				getText(R.string.picture_disp_message_confirm_reshot),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u64ae\u5f71\u30fb\u518d\u64ae\u5f71\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0 YES\u30dc\u30bf\u30f3 \u62bc\u4e0b",
								null, "0", mDataInfo, mDataSystem);

						// GPS tracking starts with a fresh GpsLocations for each shot;
						// processCameraPicture later asks it for the position at the capture time.
						PictureDispActivity.mBeginLocating = true;
						PictureDispActivity.mGpsLocations = PictureDispActivity.this.new GpsLocations();

						// カメラ画面に遷移
						Intent intentCamera = new Intent(
								PictureDispActivity.this, CameraActivity.class);

						StringBuilder savePath = new StringBuilder(mDataSystem
								.getPictureWorkPath());
						// The camera saves into work.jpg in the work folder, the file
						// onActivityResult checks for.
						savePath.append("work.jpg");

						intentCamera.putExtra("IMAGE_SAVE_FULL_PATH",
								savePath.toString());
						intentCamera.putExtra(
								"CAMERA_DISPLAY_DIRECTION",
								mDataSystem.getCameraDisplayDirectionFlg());
						intentCamera.putExtra(
								"CAMERA_ORIENTATION", mDataSystem
										.getPictureDefaultOrientationFlg());

						// 黒板の設定
						intentCamera.putExtra("BLACK_BOARD_DISP_FLG",
								mSelectDataImage.getBLACKBOARD_DISP_FLG());
						intentCamera.putExtra(
								"BLACK_BOARD_POSITION",
								mSelectDataImage.getBLACKBOARD_POSITION());
						intentCamera.putExtra("BLACK_BOARD_SIZE",
								mSelectDataImage.getBLACKBOARD_SIZE());

						// 黒板情報設定画面のバージョン情報と画像ファイルパスを初期化
						String strBBMVersion = "";
						String strBBMImgFilePath = "";

						// The display flag comes from the selected record, but the colour from the
						// project settings.
						String strBlackBoardDisp = mSelectDataImage
								.getBLACKBOARD_DISP_FLG();
						String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();

						// 黒板の設定有効ならば
						if (strBlackBoardDisp.equals("1")) {
							LogAccess.outputLogThread(LogAccess
									.convertClassNm(getClass().getName()),
									"confirmReShot",
									"\u9ed2\u677f\u8a2d\u5b9a\u3042\u308a", null,
									"0", mDataInfo, mDataSystem);

							// Looks up the board definition with the record's board ID. The image
							// variant follows the colour: no white image or "0" gives IMG_G, "1"
							// IMG_W, "2" IMG_B, anything else IMG_G.
							for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
								DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem
										.getListBlackBoardManage().get(i);

								if (datBBM.getBLACKBOARD_ID().equals(
										mSelectDataImage.getBLACKBOARD_ID())) {

									if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
										strBBMImgFilePath = mDataSystem
												.getBLACKBOARDPATH()
												+ datBBM.getBLACKBOARD_IMG_G();
									} else {
										// 黒板の文字色により画像を選択する
										if (strBlackBoardColor.equals("0")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_G();
										} else if (strBlackBoardColor.equals("1")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_W();
										} else if (strBlackBoardColor.equals("2")) {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_B();
										} else {
											strBBMImgFilePath = mDataSystem
													.getBLACKBOARDPATH()
													+ datBBM.getBLACKBOARD_IMG_G();
										}
									}

									DataBlackBoardVersion dataBlackBoardVersion;
									// The version of the definition file, from its first
									// BlackBoardVersion element, is passed to the camera.
									dataBlackBoardVersion = (DataBlackBoardVersion) readXmlData(mDataSystem
											.getBLACKBOARDPATH()
											+ datBBM.getBLACKBOARD_XML())
											.getBlackBoardVersion().get(0);

									// 黒板設定画面のバージョン情報を設定する
									strBBMVersion = dataBlackBoardVersion
											.getVersion();

									// The first matching ID wins.
									break;
								}
							}

							// XML path from the slot's numbers, e.g. ".../P1_3_0_2.bbx",
							// remembered in mBLACKBOARD_XMLFILE.
							StringBuilder imageSdPath_Filename = new StringBuilder();
							// 黒板ファイル名の作成(ﾌｧｲﾙ名＝工事No_連番_ｸﾞﾙｰﾌﾟ番号_ｸﾞﾙｰﾌﾟ内連番.bbx)
							imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
							imageSdPath_Filename.append(mDataSystem.getIMAGEPATH())
									.append(File.separator);
							imageSdPath_Filename.append(mDataInfo.getPROJECT_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getSEQ_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getGROUP_NO())
									.append("_");
							imageSdPath_Filename.append(mSelectDataImage.getGSEQ_NO());
							imageSdPath_Filename.append(".bbx");

							mBLACKBOARD_XMLFILE = imageSdPath_Filename.toString();

							// 写真Dataを使用して黒板に情報を出力した作業用画像ファイルを作成する
							SharedPreferences preferences = PictureDispActivity.this
									.getSharedPreferences(
											PictureDispActivity.this.getPackageName(),
											MODE_PRIVATE);
							// makeWorkBB writes a board image filled from the record into the work
							// folder; the last argument is true when the slot was already taken.
							PictureActivity.makeWorkBB(mSelectDataImage,
									mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE,
									preferences, mSelectDataImage.getSTATUS() != 0);

							StringBuilder strBBWorkFile = new StringBuilder();
							// The camera then gets this filled work image, bb_work.jpg, instead of
							// the blank definition image chosen above.
							strBBMImgFilePath = strBBWorkFile.append(
									mDataSystem.getPictureWorkPath()).append(
									"bb_work.jpg").toString();
						}
						// 黒板設定無効ならば
						else {
							LogAccess.outputLogThread(LogAccess
									.convertClassNm(getClass().getName()),
									"confirmReShot",
									"\u9ed2\u677f\u8a2d\u5b9a\u306a\u3057", null,
									"0", mDataInfo, mDataSystem);
						}

						// 黒板情報設定画面のバージョン情報を設定する
						intentCamera.putExtra("BLACK_BOARD_VERSION",
								strBBMVersion);
						// 黒板画像パスを設定する
						intentCamera
								.putExtra("BLACK_BOARD_IMG",
										strBBMImgFilePath);

						// 工事名称もBlackBoard画面に渡す
						intentCamera
								.putExtra("BUKKEN_NM",
										mDataInfo.getPROJECT_NM());

						// カメラ画面に遷移する
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u753b\u9762\u9077\u79fb:\u5199\u771f\u64ae\u5f71\u753b\u9762", null, "0",
								mDataInfo, mDataSystem);
						// Request code 1 routes the result to the camera branch of
						// onActivityResult.
						startActivityForResult(intentCamera, 1);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm(getClass().getName()),
								"confirmReShot",
								"\u64ae\u5f71\u30fb\u518d\u64ae\u5f71\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0 NO\u30dc\u30bf\u30f3 \u62bc\u4e0b",
								null, "0", mDataInfo, mDataSystem);
					}
				});

	}

	/**
	 * 一覧に戻る時の処理
	 */
	private void confirmReturn() {
		// グループ区分の場合
		if (mDataImageList.get(mCurrentDispIndex).getGROUP_KBN().equals("1")) {
			// 入力データの変更が有る場合
			if (confirmSaveChange()) {
				// Group photos (GROUP_KBN "1") go back to the group list with their three numbers
				// published again so that screen can find them; others go back to the plain photo
				// list. With unsaved edits Yes saves first and No returns without saving.
				// previousActivity gets 4 when anything was saved during this visit, otherwise 5.
				MessageDialog.showConfirmYesDialog(this,
						getText(R.string.common_alert_title_question),
						getText(R.string.info_message_return_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveImageData();

								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureGroupActivity.class);

								// Same keys that initialize_begin read, so the group list can
								// select the photo shown last.
								setDeliveryData(PictureActivity.class,
										"CLICKED_SEQ_NO",
										mCurrentSeqNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GROUP_NO",
										mCurrentGroupNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GSEQ_NO",
										mCurrentGroupSeqNo);

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
										null, "0",
										mDataInfo, mDataSystem);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureGroupActivity.class);

								setDeliveryData(PictureActivity.class,
										"CLICKED_SEQ_NO",
										mCurrentSeqNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GROUP_NO",
										mCurrentGroupNo);
								setDeliveryData(PictureActivity.class,
										"CLICKED_GSEQ_NO",
										mCurrentGroupSeqNo);

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
										null, "0",
										mDataInfo, mDataSystem);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						});
			} else {
				// 入力データの変更が無い場合
				Intent intent = new Intent(this, PictureGroupActivity.class);

				// Same handover as the dialog paths, without a prompt.
				setDeliveryData(PictureActivity.class,
						"CLICKED_SEQ_NO", mCurrentSeqNo);
				setDeliveryData(PictureActivity.class,
						"CLICKED_GROUP_NO", mCurrentGroupNo);
				setDeliveryData(PictureActivity.class,
						"CLICKED_GSEQ_NO", mCurrentGroupSeqNo);

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass()
						.getName()), "confirmReturn",
						"\u753b\u9762\u9077\u79fb:\u30b0\u30eb\u30fc\u30d7\u5185\u5199\u771f\u4e00\u89a7\u753b\u9762",
						null, "0", mDataInfo,
						mDataSystem);
				previousActivity(intent, mHasUpdated ? 4
						: 5);
			}
		} else {
			// 入力データの変更が有る場合
			if (confirmSaveChange()) {
				MessageDialog.showConfirmYesDialog(this,
						getText(R.string.common_alert_title_question),
						getText(R.string.info_message_return_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveImageData();

								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762", null, "0",
										mDataInfo, mDataSystem);
								// The plain list needs no keys; only the result code tells it
								// whether to reload.
								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureActivity.class);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogAccess.outputLogThread(
										LogAccess.convertClassNm(getClass()
												.getName()), "confirmReturn",
										"\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762", null, "0",
										mDataInfo, mDataSystem);
								Intent intent = new Intent(
										PictureDispActivity.this,
										PictureActivity.class);
								previousActivity(
										intent,
										mHasUpdated ? 4
												: 5);
							}
						});
			} else {
				// 入力データの変更が無い場合
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass()
						.getName()), "confirmReturn", "\u753b\u9762\u9077\u79fb:\u5199\u771f\u4e00\u89a7\u753b\u9762",
						null, "0", mDataInfo, mDataSystem);
				Intent intent = new Intent(this, PictureActivity.class);
				previousActivity(intent, mHasUpdated ? 4
						: 5);
			}
		}

	}


	/**
	 * 黒板項目設定XMLファイル読み込み処理
	 *
	 * @param pXmlFilePath
	 * @return
	 */
	protected static DataBlackBoardXml readXmlData (String pXmlFilePath){

		// Parses a board XML file into version and output-text entries. Element names are given
		// lower-cased, each with the class to build; any exception from opening or parsing gives
		// null, which callers treat as a missing or damaged file.
		DataBlackBoardXml xml = null;

		try {
			SaxFeedParser sfp = new SaxFeedParser(pXmlFilePath);

			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
			elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);

			// DataBlackBoardXml wraps what the parser returns for the two element kinds.
			xml = new DataBlackBoardXml(sfp.parse(elementsToRead));


		} catch (Exception e) {
			xml = null;
		}
		return xml;
	}


    /**
     * 黒板項目設定XMLファイル出力処理
     *
     * @param pXmlData
     * @param pXmlFilePath
     * @return
     */
	protected static int writeOutXml(DataBlackBoardXml pXmlData, String pXmlFilePath) {

    	// Rewrites the whole file in UTF-8: the declaration, root element BlackBoardSetting, the
    	// version entries, then the output-text entries, each from its own toXmlString. Returns 1
    	// on success and -1 on any error, which is only printed.
    	int rtnResult = -1;
    	OutputStreamWriter osw = null;
    	FileOutputStream fos = null;

    	try {

    		// append false: existing content is replaced.
    		fos = new FileOutputStream(pXmlFilePath, false);
    		osw = new OutputStreamWriter(fos, "UTF-8");

    		osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>" + "\n");
    		osw.write("<" + "BlackBoardSetting" + ">" + "\n");

    		//XML内容の出力
    		for (int i=0; i < pXmlData.getBlackBoardVersion().size(); i++) {
    			// Versions are written before output texts, the order readXmlData expects nothing
    			// of but all readers here take index 0 of the versions.
    			osw.write(((DataBlackBoardVersion) pXmlData.getBlackBoardVersion().get(i)).toXmlString());
    		}
    		for (int i=0; i < pXmlData.getBlackBoardOutputText().size(); i++) {
    			osw.write(((DataBlackBoardOutputText) pXmlData.getBlackBoardOutputText().get(i)).toXmlString());
    		}

    		osw.write("</" + "BlackBoardSetting" + ">" + "\n");

    		osw.flush();
    		osw.close();
    		rtnResult = 1;

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			// Closing the writer also closes the stream under it, so the stream is closed
    			// directly only when the writer was never created.
    			if (osw != null) {
    				osw.close();
    			} else if (fos != null) {
    				fos.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

    	return rtnResult;
    }


    /**
     * ファイル拡張子を除いたファイル名の取得
     *
     * @param pFileName
     * @return
     */
	public static String removeFileExtension(String pFileName) {
		// Cuts at the last dot unless there is none or it is the first character: "a.jpg" gives
		// "a", "a.b.jpg" gives "a.b", ".bbx" and "name" stay unchanged.
		int lastDotPos = pFileName.lastIndexOf('.');
		if (lastDotPos != -1 && lastDotPos != 0) {
			return pFileName.substring(0, lastDotPos);
		}
		return pFileName;
	}

	/**
	 * 黒板入力欄の表示
	 *
	 * @param pLayout
	 * @param pComment
	 * @param pOutText
	 * @param pContext
	 */
	protected static String createCommentBB(LinearLayout pLayout, String pComment, DataBlackBoardOutputText pOutText, Context pContext) {

		// Builds input rows into pLayout from a comment template and returns the free text after
		// "##99" in pOutText's value ("" when pOutText is null or has no marker). Text is read one
		// character at a time: "#" starts a four-character token, "##01" adds a numeric field,
		// "##02" a text field, any other token stays as text, and a line break starts a new row.
		// E.g. "L=##01m" then "Note ##02" on the next line gives row one "L=", numeric field, "m"
		// and row two "Note ", text field.
		EditTextBlackBoard textarea = null;
		TextView tView = null;
		int iCnt = 0;
		boolean inputFlg = false;
		String rtnStr = "";

		// Each row is full width and 70 pixels high.
		ViewGroup.LayoutParams LayoutParamsFW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70);

        // An unspecified measure spec lets each child take its natural size.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0 /*any*/,
                    View.MeasureSpec.UNSPECIFIED);


		pLayout.setVisibility(LinearLayout.VISIBLE);

		StringBuilder bldWork = new StringBuilder();
		StringBuilder bldInputType = new StringBuilder();
		bldWork.setLength(0);
		bldInputType.setLength(0);

		// split("") yields one string per character; an empty leading element, where produced,
		// adds nothing.
		String[] spStr = pComment.split("",0);

		//1行分のLinearLayoutを生成
		LinearLayout hLayout = new LinearLayout(pContext);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setGravity(Gravity.CENTER_VERTICAL);
		pLayout.addView(hLayout, LayoutParamsFW);

		for (String wkStr : spStr) {

			// While inputFlg is set every character joins the token until it has four; a token cut
			// off by the end of the text is not added.
			if (wkStr.equals("#") || inputFlg) {
				bldInputType.append(wkStr);
				if (bldInputType.length() >= 4) {
					inputFlg = false;
					// Text gathered so far is flushed as a label before the field, keeping the
					// order within the row.
					if (bldInputType.toString().equals("##01")) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)EditTextBlackBoard.inflate(pContext, R.layout.item_blackboard_edit_edittext, null);
						// The numeric flags make changeInputType switch to the keypad dialog with
						// the sign and decimal keys enabled.
						textarea.changeInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_CLASS_NUMBER);
			    		textarea.setSingleLine(true);
			    		textarea.setMinimumWidth(150);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		// 5 is the value of Gravity.RIGHT, so numbers are right-aligned.
			    		textarea.setGravity(5);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	// Fields take input items in order of appearance: the first field gets
				    	// item 01, the second 02 and so on; getInputItem returns "" beyond the
				    	// tenth.
				    	if (pOutText != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pOutText, iCnt));
				    		iCnt++;
				    	}

					} else if (bldInputType.toString().equals("##02")) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)EditTextBlackBoard.inflate(pContext, R.layout.item_blackboard_edit_edittext, null);
						textarea.setSingleLine(false);
			    		textarea.setMinimumWidth(200);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pOutText != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pOutText, iCnt));
				    		iCnt++;
				    	}
					} else {
						// Not a field token: kept as literal text, e.g. "#abc" stays "#abc".
						bldWork.append(bldInputType.toString());
					}
					bldInputType.setLength(0);
				} else {
					inputFlg = true;
				}
			} else {


				// A line break closes the row's pending text and opens the next row.
				if (wkStr.equals("\n")) {
					if (bldWork.length() != 0) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);
					}
					//次の行の作成
					hLayout = new LinearLayout(pContext);
					hLayout.setOrientation(LinearLayout.HORIZONTAL);
					hLayout.setGravity(Gravity.CENTER_VERTICAL);
					pLayout.addView(hLayout, LayoutParamsFW);
				} else {
					bldWork.append(wkStr);
				}
			}
		}

		// Text after the last token or break becomes the final label.
		if (bldWork.length() > 0) {
			//表示
			tView = new TextView(pContext);
			tView.setText(bldWork.toString());
			tView.measure(measureSpecWidth, measureSpecWidth);
			hLayout.addView(tView);
        	bldWork.setLength(0);
		}

		if (pOutText != null) {
			// The marker position plus 4 skips "##99" itself, e.g. "L=##01m##99ok" returns "ok".
			int i = pOutText.getDataValue().indexOf("##99");
			if (i != -1) {
				rtnStr = pOutText.getDataValue().substring(i + 4);
			}
		}
		return rtnStr;

	}

	/**
	 * 黒板入力欄の表示
	 *
	 * @param pLayout
	 * @param pDataImage
	 */
	private void createCommentInfo(LinearLayout pLayout, DataImage pDataImage) {

		// Same template parser as createCommentBB, reading INFO_COMMENT and filling fields from
		// the record's input items; used by the info dialog and returns nothing.
		EditTextBlackBoard textarea = null;
		TextView tView = null;
		int iCnt = 0;
		boolean inputFlg = false;

		ViewGroup.LayoutParams LayoutParamsFW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70);

        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0 /*any*/,
                    View.MeasureSpec.UNSPECIFIED);


		pLayout.setVisibility(LinearLayout.VISIBLE);

		StringBuilder bldWork = new StringBuilder();
		StringBuilder bldInputType = new StringBuilder();
		bldWork.setLength(0);
		bldInputType.setLength(0);

		String[] spStr = pDataImage.getINFO_COMMENT().split("",0);

		//1行分のLinearLayoutを生成
		LinearLayout hLayout = new LinearLayout(this);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setGravity(Gravity.CENTER_VERTICAL);
		pLayout.addView(hLayout, LayoutParamsFW);

		for (String wkStr : spStr) {

			if (wkStr.equals("#") || inputFlg) {
				bldInputType.append(wkStr);
				if (bldInputType.length() >= 4) {
					inputFlg = false;
					if (bldInputType.toString().equals("##01")) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						// Inflated with the activity's inflater.
						textarea = (EditTextBlackBoard)getLayoutInflater().inflate(R.layout.item_blackboard_edit_edittext, null);
						textarea.changeInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_CLASS_NUMBER);
			    		textarea.setSingleLine(true);
			    		textarea.setMinimumWidth(150);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setGravity(5);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pDataImage != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pDataImage, iCnt));
				    		iCnt++;
				    	}

					} else if (bldInputType.toString().equals("##02")) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)getLayoutInflater().inflate(R.layout.item_blackboard_edit_edittext, null);
						textarea.setSingleLine(false);
			    		textarea.setMinimumWidth(200);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pDataImage != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pDataImage, iCnt));
				    		iCnt++;
				    	}
					} else {
						bldWork.append(bldInputType.toString());
					}
					bldInputType.setLength(0);
				} else {
					inputFlg = true;
				}
			} else {


				if (wkStr.equals("\n")) {
					if (bldWork.length() != 0) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);
					}
					//次の行の作成
					hLayout = new LinearLayout(this);
					hLayout.setOrientation(LinearLayout.HORIZONTAL);
					hLayout.setGravity(Gravity.CENTER_VERTICAL);
					pLayout.addView(hLayout, LayoutParamsFW);
				} else {
					bldWork.append(wkStr);
				}
			}
		}

		if (bldWork.length() > 0) {
			//表示
			tView = new TextView(this);
			tView.setText(bldWork.toString());
			tView.measure(measureSpecWidth, measureSpecWidth);
			hLayout.addView(tView);
        	bldWork.setLength(0);
		}
	}



	/**
	 * 黒板入力データの保存
	 *
	 * @param pLayout
	 * @param pEditText
	 * @param pOutputText
	 * @return
	 */
	protected static String saveCommentBB(LinearLayout pLayout, EditText pEditText, DataBlackBoardOutputText pOutputText) {
		// Reverse of createCommentBB: walks the rows and rebuilds the template, joining rows with
		// a line break. Labels give their text, a numeric field (input type 0) gives "##01" and
		// any other field "##02", and each field value goes into pOutputText's next input item;
		// "##99" and the free text close it. E.g. "L=", numeric "12", "m" then "Note ", text "x",
		// with free text "ok", gives "L=##01m", break, "Note ##02##99ok" and items "12", "x".
		View layout1;
		View view;
		StringBuilder bldSaveComment = new StringBuilder();

		int itemCnt = 0;

		bldSaveComment.setLength(0);
		for (int lCnt = 0; lCnt < pLayout.getChildCount(); lCnt++) {
			layout1 = (View) pLayout.getChildAt(lCnt);
			if (lCnt > 0) {
				bldSaveComment.append("\n");
			}

			for (int vCnt = 0; vCnt < ((ViewGroup) layout1).getChildCount(); vCnt++) {
				view = (View) ((ViewGroup) layout1).getChildAt(vCnt);
				// Class name suffixes tell the views apart; EditTextBlackBoard's name does not end
				// in "TextView", so fields reach the else branch.
				if (view.getClass().getName().endsWith("TextView")) {
					bldSaveComment.append(((TextView)view).getText().toString());

				} else {
					if (view.getClass().getName().endsWith("EditTextBlackBoard")) {
						String strType = "";
						// changeInputType leaves numeric fields with TYPE_NULL, which is 0.
						if (((EditTextBlackBoard)view).getInputType() == 0) {
							strType = "##01";
						} else {
							strType = "##02";
						}
						bldSaveComment.append(strType);

			    		//入力項目保持処理
				    	setInputItem(pOutputText, itemCnt, ((EditTextBlackBoard)view).getText().toString());
				    	itemCnt++;

					}
				}
			}
		}
		// The marker is always added, so createCommentBB and synchronizeComment can split the free
		// text off again.
		bldSaveComment.append("##99");
		bldSaveComment.append(pEditText.getText().toString());

		return bldSaveComment.toString();
	}

	/**
	 * 黒板入力データの保存
	 *
	 * @param pLayout
	 * @param pEditText
	 * @param pDataImage
	 */
	private void saveCommentInfo(LinearLayout pLayout, EditText pEditText, DataImage pDataImage) {
		// Stores only the field values into pDataImage's input items in row order, and COMMENT
		// from the free-text box; the template in INFO_COMMENT stays as it was.
		View layout1;
		View view;

		int itemCnt = 0;

		for (int lCnt = 0; lCnt < pLayout.getChildCount(); lCnt++) {
			layout1 = (View) pLayout.getChildAt(lCnt);
			for (int vCnt = 0; vCnt < ((ViewGroup) layout1).getChildCount(); vCnt++) {
				view = (View) ((ViewGroup) layout1).getChildAt(vCnt);
				if (!view.getClass().getName().endsWith("TextView")) {
					if (view.getClass().getName().endsWith("EditTextBlackBoard")) {

			    		//入力項目保持処理
				    	setInputItem(pDataImage, itemCnt, ((EditTextBlackBoard)view).getText().toString());
				    	itemCnt++;

					}
				}
			}
		}
		pDataImage.setCOMMENT(pEditText.getText().toString());
	}


	/**
	 * 入力項目の取得
	 * @param pObject
	 * @param pCnt
	 * @return
	 */
	public static String getInputItem(Object pObject, int pCnt) {

		// Index 0 to 9 reads input item 01 to 10 of a DataImage or DataBlackBoardOutputText; any
		// other index or type gives "".
		String rtnItem = "";

		if (pObject instanceof DataImage) {

			if (pCnt == 0) {
				rtnItem = ((DataImage)pObject).getInputItem01();
			} else if (pCnt == 1) {
				rtnItem = ((DataImage)pObject).getInputItem02();
			} else if (pCnt == 2) {
				rtnItem = ((DataImage)pObject).getInputItem03();
			} else if (pCnt == 3) {
				rtnItem = ((DataImage)pObject).getInputItem04();
			} else if (pCnt == 4) {
				rtnItem = ((DataImage)pObject).getInputItem05();
			} else if (pCnt == 5) {
				rtnItem = ((DataImage)pObject).getInputItem06();
			} else if (pCnt == 6) {
				rtnItem = ((DataImage)pObject).getInputItem07();
			} else if (pCnt == 7) {
				rtnItem = ((DataImage)pObject).getInputItem08();
			} else if (pCnt == 8) {
				rtnItem = ((DataImage)pObject).getInputItem09();
			} else if (pCnt == 9) {
				rtnItem = ((DataImage)pObject).getInputItem10();
			}

		} else if (pObject instanceof DataBlackBoardOutputText) {
			if (pCnt == 0) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem01();
			} else if (pCnt == 1) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem02();
			} else if (pCnt == 2) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem03();
			} else if (pCnt == 3) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem04();
			} else if (pCnt == 4) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem05();
			} else if (pCnt == 5) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem06();
			} else if (pCnt == 6) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem07();
			} else if (pCnt == 7) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem08();
			} else if (pCnt == 8) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem09();
			} else if (pCnt == 9) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem10();
			}
		}
		return rtnItem;
	}


	/**
	 * 入力項目の設定
	 * @param pObject
	 * @param pCnt
	 * @param pInputStr
	 */
	protected static void setInputItem(Object pObject, int pCnt, String pInputStr) {

		// Index 0 to 9 writes input item 01 to 10; other indices and types are ignored.
		if (pObject instanceof DataImage) {
			if (pCnt == 0) {
				((DataImage)pObject).setInputItem01(pInputStr);
			} else if (pCnt == 1) {
				((DataImage)pObject).setInputItem02(pInputStr);
			} else if (pCnt == 2) {
				((DataImage)pObject).setInputItem03(pInputStr);
			} else if (pCnt == 3) {
				((DataImage)pObject).setInputItem04(pInputStr);
			} else if (pCnt == 4) {
				((DataImage)pObject).setInputItem05(pInputStr);
			} else if (pCnt == 5) {
				((DataImage)pObject).setInputItem06(pInputStr);
			} else if (pCnt == 6) {
				((DataImage)pObject).setInputItem07(pInputStr);
			} else if (pCnt == 7) {
				((DataImage)pObject).setInputItem08(pInputStr);
			} else if (pCnt == 8) {
				((DataImage)pObject).setInputItem09(pInputStr);
			} else if (pCnt == 9) {
				((DataImage)pObject).setInputItem10(pInputStr);
			}
		} else 	{
			if (pObject instanceof DataBlackBoardOutputText) {
				if (pCnt == 0) {
					((DataBlackBoardOutputText)pObject).setInputItem01(pInputStr);
				} else if (pCnt == 1) {
					((DataBlackBoardOutputText)pObject).setInputItem02(pInputStr);
				} else if (pCnt == 2) {
					((DataBlackBoardOutputText)pObject).setInputItem03(pInputStr);
				} else if (pCnt == 3) {
					((DataBlackBoardOutputText)pObject).setInputItem04(pInputStr);
				} else if (pCnt == 4) {
					((DataBlackBoardOutputText)pObject).setInputItem05(pInputStr);
				} else if (pCnt == 5) {
					((DataBlackBoardOutputText)pObject).setInputItem06(pInputStr);
				} else if (pCnt == 6) {
					((DataBlackBoardOutputText)pObject).setInputItem07(pInputStr);
				} else if (pCnt == 7) {
					((DataBlackBoardOutputText)pObject).setInputItem08(pInputStr);
				} else if (pCnt == 8) {
					((DataBlackBoardOutputText)pObject).setInputItem09(pInputStr);
				} else if (pCnt == 9) {
					((DataBlackBoardOutputText)pObject).setInputItem10(pInputStr);
				}
			}
		}
	}


	/**
	 * 入力内容の同期
	 *
	 * @param pDataImage
	 * @param pOutputText
	 * @param pKbn
	 */
	protected static void synchronizeComment(DataImage pDataImage, DataBlackBoardOutputText pOutputText, int pKbn) {

		// pKbn 0 copies board to image: COMMENT takes the text after "##99", or the whole value
		// without a marker, and the ten items are copied. Any other pKbn copies image to board:
		// the value becomes INFO_COMMENT + "##99" + COMMENT when INFO_COMMENT holds a field token,
		// otherwise COMMENT alone, e.g. "L=##01m" and "ok" give "L=##01m##99ok".
		if (pKbn == 0) {
			//コメント情報へ
			int i = pOutputText.getDataValue().indexOf("##99");
			if (i != -1) {
				pDataImage.setCOMMENT(pOutputText.getDataValue().substring(i + 4));
			} else {
				pDataImage.setCOMMENT(pOutputText.getDataValue());
			}
    		pDataImage.setInputItem01(pOutputText.getInputItem01());
    		pDataImage.setInputItem02(pOutputText.getInputItem02());
    		pDataImage.setInputItem03(pOutputText.getInputItem03());
    		pDataImage.setInputItem04(pOutputText.getInputItem04());
    		pDataImage.setInputItem05(pOutputText.getInputItem05());
    		pDataImage.setInputItem06(pOutputText.getInputItem06());
    		pDataImage.setInputItem07(pOutputText.getInputItem07());
    		pDataImage.setInputItem08(pOutputText.getInputItem08());
    		pDataImage.setInputItem09(pOutputText.getInputItem09());
    		pDataImage.setInputItem10(pOutputText.getInputItem10());

		} else {

			StringBuilder bldWork = new StringBuilder();
			bldWork.setLength(0);

			if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
				bldWork.append(pDataImage.getINFO_COMMENT());
				bldWork.append("##99");
			}
			bldWork.append(pDataImage.getCOMMENT());

			pOutputText.setDataValue(bldWork.toString());
			pOutputText.setInputItem01(pDataImage.getInputItem01());
			pOutputText.setInputItem02(pDataImage.getInputItem02());
			pOutputText.setInputItem03(pDataImage.getInputItem03());
			pOutputText.setInputItem04(pDataImage.getInputItem04());
			pOutputText.setInputItem05(pDataImage.getInputItem05());
			pOutputText.setInputItem06(pDataImage.getInputItem06());
			pOutputText.setInputItem07(pDataImage.getInputItem07());
			pOutputText.setInputItem08(pDataImage.getInputItem08());
			pOutputText.setInputItem09(pDataImage.getInputItem09());
			pOutputText.setInputItem10(pDataImage.getInputItem10());
		}
	}


	//#####################################################
	//黒板設定の編集ダイアログ
	//#####################################################
	class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

		/**
		 * Board settings dialog: spinners for type (with "none" first), position, size, colour and
		 * text size, plus up to ten input rows for the chosen board's items. OK writes the
		 * settings into the current record and the board XML and starts a re-render; cancel
		 * changes nothing.
		 */
		private Button mBtnOk;
		private Button mBtnCancel;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerTextSize;
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerPosition;
		private Spinner mSpinnerType;
		private int mSelectPosition;
		/**
		 * True while onCreate sets the spinners, so their selection events do not rebuild the
		 * rows.
		 */
		private boolean bInitFlg;
		/**
		 * Saved XML of the image, passed to DispBlackBoardEditData so its entered values are
		 * shown.
		 */
		DataBlackBoardXml mRetXmlData;

		/**
		 * Label lists and value lists run in parallel: the spinner index picks the value at the
		 * same index of the value list.
		 */
		ArrayList<String> mListSize;
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListTextSize;
		ArrayList<String> mListTextSizeValue;
		ArrayList<String> mListBBColor;
		ArrayList<String> mListBBColorValue;

		/**
		 * コンストラクタ
		 * @param context
		 */
		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		@Override
		public void onClick(final View pView) {

			if(pView == mBtnCancel) {

				/* 黒板入力ダイアログログ Cancelボタン押下 */
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
						"CustomBlackBoardEditDialog onClick", 
						"黒板情報入力ダイアログ キャンセルボタン 押下", 
						null, "0", mDataInfo, mDataSystem); 

				/* ダイアログを閉じる */
				bDialogDisp = false;
				this.dismiss();
			}
			else if(pView == mBtnOk) {

				/* 黒板入力ダイアログログ OKボタン押下 */
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
						"CustomBlackBoardEditDialog onClick", 
						"黒板情報入力ダイアログ 確定ボタン 押下", 
						null, "0", mDataInfo, mDataSystem); 

				/** 入力チェック */
				if(itemCheck()){
					//----------------------------------------------------------------------------------
					//	変数
					//----------------------------------------------------------------------------------
					/* 選択位置 */
					final int selectIdxBoardType		= mSpinnerType.getSelectedItemPosition();
					// Type index 0 is the "none" row; position index 0 to 8 is stored as 1 to 9,
					// e.g. index 5 gives 6.
					final int selectIdxBoardPosition	= mSpinnerPosition.getSelectedItemPosition();
					final int selectIdxBoardSize		= mSpinnerSize.getSelectedItemPosition();
					final int selectIdxBoardColor		= mSpinnerBBColor.getSelectedItemPosition();
					final int selectIdxBoardTextSize	= mSpinnerTextSize.getSelectedItemPosition();

					/* 選択位置 = 0以外の場合の処理（0：「なし」の処理 */
					if(selectIdxBoardType != 0)
					{
						//----------------------------------------------------------------------------------
						//	黒板表示情報を取得
						//----------------------------------------------------------------------------------
						/** 選択値を項目変数へ設定 */
						mBoardType = selectIdxBoardType;
						mBoardPosition = selectIdxBoardPosition + 1;
						// E.g. size index 2 gives 1.5 and text size index 1 gives "1".
						mBoardSize = mListSizeValue.get(selectIdxBoardSize);
						mBoardColor = mListBBColorValue.get(selectIdxBoardColor);
						mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);

						//----------------------------------------------------------------------------------
						//	黒板情報を変更
						//----------------------------------------------------------------------------------
						DataBlackBoardManage	datBBM		= mDataSystem.getListBlackBoardManage().get(mBoardType - 1);
						DataImage				dataimage	= mDataImageList.get(mCurrentDispIndex);

						/** 黒板情報変更前の黒板パラメータ値保持 */
						String lOldBBDispFlg = dataimage.getBLACKBOARD_DISP_FLG();
						// Same board ID as before with a board already shown: the existing XML and
						// its entered values are kept and only position, size, colour and text
						// size change. A different ID, or no board yet: the definition XML is
						// copied to a .bbx named after the display file and all board fields are
						// set.
						String lOldBLACKBOARD_ID = dataimage.getBLACKBOARD_ID();
						String lOldBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();

						/** 黒板内容を設定（変更タイプがImageInfo.BBDispFlgが1(表示あり状態を維持) かつ BLACKBOARD_IDが同じ **/
						if(lOldBLACKBOARD_ID.equals(datBBM.getBLACKBOARD_ID()) == true && lOldBBDispFlg.equals("1") == true){
							/** 変更前の値をActivity変数に保持 */
							mBBDispFlg = lOldBBDispFlg;
							mBLACKBOARD_ID = lOldBLACKBOARD_ID;
							
							StringBuilder bbXmlPath_Filename = new StringBuilder();
							bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());							// ファイルパスのセット
							bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
							if(lOldBLACKBOARD_XMLFILE.equals("")) {
								String xmlFileName = removeFileExtension(dataimage.getDATA_FILE());
								xmlFileName = xmlFileName + ".bbx";									// 拡張子を付けたXMLファイル名
								lOldBLACKBOARD_XMLFILE = xmlFileName;
							}
							bbXmlPath_Filename.append(lOldBLACKBOARD_XMLFILE);
							/** Activity変数に保持 */
							mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

							/** 画像情報の黒板表示設定を更新 */
							dataimage.setBLACKBOARD_POSITION(mBoardPosition);						// 変更
							dataimage.setBLACKBOARD_SIZE(mBoardSize);								// 変更
							dataimage.setBLACKBOARD_COLOR(mBoardColor);								// 変更
							dataimage.setBLACKBOARD_TEXTSIZE(mBoardTextSize);						// 変更
						}
						else{
							/** ImageInfo.BLACKBOARD_DISP_FLG=1 */
							/**	Activity変数に設定 mBLACKBOARD_ID, mBLACKBOARD_XMLFILE */
							/**	ImageInfo.BLACKBOARD_ID, BLACKBOARD_DISP_FLG, BLACKBOARD_XMLFILEも変更 */
							/****** 黒板XMLファイルをコピー＆セット ******/

							/** 変更後の黒板ID,黒板XMLファイル名をメンバ変数に設定 */
							//	Activity変数に保持
							mBBDispFlg = "1";
							mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();
							
							StringBuilder bbXmlPath_Filename = new StringBuilder();
							bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());							// ファイルパスのセット
							bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
							// E.g. "P1_3_0_2.jpg" gives "P1_3_0_2.bbx".
							String strXmlFileName = removeFileExtension(dataimage.getDATA_FILE());
							strXmlFileName = strXmlFileName + ".bbx";									// 拡張子を付けたXMLファイル名
							bbXmlPath_Filename.append(strXmlFileName);
							//	Activity変数に保持
							mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

							/** 黒板情報定義ファイルを黒板用ファイルにコピー */
							String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

							mLogItemList = new ArrayList<LogItem>();
							mLogItem = new LogItem("コピー元");
							mLogItem.setItemVal(strSettingXml);
							mLogItemList.add(mLogItem);
							mLogItem = new LogItem("コピー先");
							mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
							mLogItemList.add(mLogItem);

							LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
									"CustomBlackBoardEditDialog onClick", 
									"黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:", 
									mLogItemList, "0", mDataInfo, mDataSystem);

							// A copy failure is logged and the dialog closes without changing the
							// image.
							try {
								// The image's XML starts from the chosen board's definition.
								FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
							} 
							catch(Exception e) {
								e.printStackTrace();
								LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
										"CustomBlackBoardEditDialog onClick", 
										"黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:"+e.getMessage(),
										null, "1", mDataInfo, mDataSystem);
								bDialogDisp = false;
								this.dismiss();
								return;
							}

							/*** 画像の黒板情報の状況を設定 画像情報のメンバデータ ***/
							//	Activity変数単位のmBBDispFlg, mBLACKBOARD_ID, mBLACKBOARD_XMLFILEも
							//	変更後の新しい値と同じ値に上書きしている
							dataimage.setBLACKBOARD_DISP_FLG("1");
							// Only the file name is stored in the record; readers add the folder
							// again.
							dataimage.setBLACKBOARD_ID(mBLACKBOARD_ID);
							dataimage.setBLACKBOARD_XMLFILE(strXmlFileName);
							dataimage.setBLACKBOARD_POSITION(mBoardPosition);
							dataimage.setBLACKBOARD_SIZE(mBoardSize);
							dataimage.setBLACKBOARD_COLOR(mBoardColor);
							dataimage.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
						}

						/***** 変更で見込んだ新しい設定値 黒板定義情報 ******/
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

						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
								"CustomBlackBoardEditDialog onClick", 
								"黒板情報入力ダイアログ 黒板設定値:", 
								mLogItemList, "0", mDataInfo, mDataSystem);

						/***** 黒板XML情報以外の画像情報メンバデータ 変更設定 *****/
						dataimage.setSTATUS(1);
						// STATUS 1 is set for any board change.
						mDataImageList.set(mCurrentDispIndex, dataimage);

						/*******************************************************************/
						// ◇◇処理説明◇◇
						// (1) 既存のセットされている黒板定義が黒板XMLから読み込んだ既存黒板定義IDと同じ場合は、
						//		既存黒板定義を初期値とした変更処理（既存の黒板定義の個数の変更、黒板定義で個別定義されている項目の変更の可能性がある
						// (2) 既存の黒板XMLと選択された新しい黒板定義の黒板IDが異なる場合は、
						//		黒板XMLの黒板定義が選択した黒板定義と同じ内容となるようにファイルをコピーして初期化して変更処理をすすめる
						// (3) Activityのメンバ変数などの画像情報、黒板XMLファイルのみ変更が発生するように制御する（XMLファイルの内容以外は基本的に更新されない
						/*******************************************************************/

						//----------------------------------------------------------------------------------
						//	黒板入力内容の編集
						//----------------------------------------------------------------------------------
						//	黒板XMLファイルを読み込み
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
								"CustomBlackBoardEditDialog onClick", 
								"黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:"+mBLACKBOARD_XMLFILE, 
								null, "0", mDataInfo, mDataSystem);
						// Reads the kept or freshly copied XML, whose entries are then overwritten
						// from the visible rows.
						mBBXml = readXmlData(mBLACKBOARD_XMLFILE);
						DataBlackBoardOutputText lOneOutputText = null;

						//	入力項目数分処理
						LinkedList<Object> xmlOutputText = mBBXml.getBlackBoardOutputText();
						mLogItemList = new ArrayList<LogItem>();

						for (int i = 0; i < xmlOutputText.size(); i++) {
							lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);

							//	入力可能な項目のみ処理
							if (lOneOutputText.getOutputFlg().equals("1"))	{
								// An entry with OutputFlg "1" and text number 1 to 10 maps to the
								// row, add-view and edit box with the same number, and only
								// visible rows are read. A visible add-view means the row holds a
								// template, rebuilt by saveCommentBB with field values and free
								// text; otherwise the edit box text is used. Either way the value
								// is XML-escaped before it is stored.
								LinearLayout lLLInputTarget = null;
								LinearLayout lLLInputAddTarget = null;
								EditText lETInputTarget = null;

								if (lOneOutputText.getTextNo().equals("1")) {
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input01);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView01);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
								}
								else if (lOneOutputText.getTextNo().equals("2")) {
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input02);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView02);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
								}
								else if (lOneOutputText.getTextNo().equals("3")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input03);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView03);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
								}
								else if (lOneOutputText.getTextNo().equals("4")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input04);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView04);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
								}
								else if (lOneOutputText.getTextNo().equals("5")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input05);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView05);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
								}
								else if (lOneOutputText.getTextNo().equals("6")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input06);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView06);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
								}
								else if (lOneOutputText.getTextNo().equals("7")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input07);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView07);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
								}
								else if (lOneOutputText.getTextNo().equals("8")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input08);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView08);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
								}
								else if (lOneOutputText.getTextNo().equals("9")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input09);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView09);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
								}
								else if (lOneOutputText.getTextNo().equals("10")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input10);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView10);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
								}

								//	入力可能な項目の場合のみ処理
								if (lLLInputTarget != null && lLLInputTarget.getVisibility() == View.VISIBLE)	{
									/*** 入力項目 ***/
									//	付加コメントの場合
									if (lLLInputAddTarget.getVisibility() == View.VISIBLE) {
										/*** 選択した入力内容とマージして入力項目値を更新 ***/
										String strInputValue = saveCommentBB(lLLInputAddTarget,lETInputTarget, lOneOutputText);
										//	XML要素の特殊文字をEscapeしたコメント文字を取得
										String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
										//	再取得文字列を設定
										lOneOutputText.setDataValue(strDataValueOut);
										/** 項目ごとの設定値をログ項目に設定 */
										mLogItem = new LogItem(lOneOutputText.getInputTitle());
										mLogItem.setItemVal(strDataValueOut);
									}
									//	その他の内容（自由入力など）の場合
									else
									{
										/*** 通常入力タイプ ***/
										/***** 入力画面から入力文字列を取得 *****/
										String strInputValue = lETInputTarget.getText().toString();
										//	XML要素の特殊文字をEscapeしたコメント文字を取得
										String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
										//	黒板XML用DataValueに再取得文字列を設定
										lOneOutputText.setDataValue(strDataValueOut);
										/** 項目ごとの設定値をログ項目に設定 */
										mLogItem = new LogItem(lOneOutputText.getInputTitle());
										mLogItem.setItemVal(strDataValueOut);
									}
									//	入力項目値のログ出力
									mLogItemList.add(mLogItem);
								}
								// Each entry is written back; after the loop the list is saved
								// with writeOutXml and, when SYNCHRONIZE is "1",
								// synchronizeComment copies board values into the record.
								xmlOutputText.set(i, lOneOutputText);
							}
						}

						//	設定されたXMLデータを黒板XMLへセット
						mBBXml.setBlackBoardOutputText(xmlOutputText);

						//	設定値ログ（全項目分の出力）
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
								"CustomBlackBoardEditDialog onClick", 
								"黒板情報入力ダイアログ 黒板内容設定値:", 
								mLogItemList, "0", mDataInfo, mDataSystem);

						//	黒板XMLファイルを出力
						writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);

						/* 設定値同期の場合 */
						if(dataimage.getSYNCHRONIZE().equals("1")){
							/* 入力項目値を連携先画像に反映する */
							synchronizeComment(dataimage, lOneOutputText, 0);
						}
					}
					else {
						/* 黒板設定値ログ「0」設定時のログ出力 */
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
								"CustomBlackBoardEditDialog onClick", 
								"黒板情報入力ダイアログ 黒板設定値:黒板無し", 
								null, "0", mDataInfo, mDataSystem); 

						/** 黒板に定義値を初期化 */
						mBoardType = 0;
						// "None" chosen: the fields are reset, the image's XML file is deleted
						// when it had a board and a name, and the record's board fields are
						// cleared with STATUS 1.
						mBoardPosition = 0;
						mBoardSize = 0;
						mBLACKBOARD_ID = "0"; // 黒板なしの場合は"0"

						/** 既存の黒板XMLファイルを削除 */
						DataImage dataimage	= mDataImageList.get(mCurrentDispIndex);
						if(dataimage.getBLACKBOARD_DISP_FLG().equals("1")){
							if(dataimage.getBLACKBOARD_XMLFILE().equals("") == false){
								StringBuilder bbXmlPath_Filename = new StringBuilder();
								bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());							// ファイルパスのセット
								bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
								bbXmlPath_Filename.append(dataimage.getBLACKBOARD_XMLFILE());
								File bbFile = new File(bbXmlPath_Filename.toString());
								bbFile.delete();
							}
						}

						/*** 画像の黒板情報の状況を設定 ***/
						//	画像情報のメンバデータを初期化
						dataimage.setBLACKBOARD_DISP_FLG("0");
						dataimage.setBLACKBOARD_ID("");
						dataimage.setBLACKBOARD_XMLFILE("");
						dataimage.setBLACKBOARD_POSITION(0);
						dataimage.setBLACKBOARD_SIZE(0);
						dataimage.setBLACKBOARD_COLOR("0");
						dataimage.setBLACKBOARD_TEXTSIZE("0");

						/** ステータスの変更 */
						dataimage.setSTATUS(1);

						mDataImageList.set(mCurrentDispIndex, dataimage);
					}

					//----------------------------------------------------------------------------------
					//	画像の再表示
					//----------------------------------------------------------------------------------
					//	回転角をセット（0°へ変更のため）
					mRotateDegree = 0;
					//	表示を切替えて黒板位置を表示
					DispBoardPositionIcon(mBoardPosition);
					//	画像を回転:回転スレッドでの回転処理ダイアログの非表示も同時に処理する
					rotateImageWithThread();
				}
				/* ダイアログを閉じる */
				bDialogDisp = false;
				// Both paths above end with a re-render through rotateImageWithThread at 0 extra
				// degrees so the display image shows the new board or none; the dialog closes
				// without waiting for it.
				this.dismiss();
			}
		}

		@Override
		protected void onCreate(Bundle pSavedInstanceState) {
			super.onCreate(pSavedInstanceState);

			// The title feature is requested before setContentView below, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
										"CustomBlackBoardEditDialog onCreate",
										"黒板情報入力ダイアログ 表示処理 開始",
										null, "0", mDataInfo, mDataSystem);

			// 小黒板初期表示を見せないための処理
			bInitFlg = true;

			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);

			// レイアウトのインフレート
			LayoutInflater layoutInflater = getLayoutInflater();
			LinearLayout editLayout = (LinearLayout)layoutInflater.inflate(
					R.layout.picture_disp_blackboard_input_dlg,
					null);

			// 画面の設定
			this.setContentView(editLayout);

			// OKボタンのリスナを追加
			mBtnOk =
					(Button)editLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
			mBtnOk.setOnClickListener(this);

			// CANCELボタンのリスナを追加
			mBtnCancel =
					(Button)editLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			// 黒板種別選択スピナー
			mSpinnerType =
					(Spinner)editLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
			BlackBoardTypeAdapter spinnertype =
					new BlackBoardTypeAdapter(mContext);

			ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();

			// Row 0 is a synthetic "none" board with ID "0", which shifts every configured board
			// to its list index plus one.
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			bbmWork.setBLACKBOARD_ID("0");	// ID           0:無し
			bbmWork.setBLACKBOARD_IMG_G(""); // ピクチャファイル名 カラー パス付き
			bbmWork.setBLACKBOARD_IMG_W(""); // ピクチャファイル名 白黒 パス付き
			bbmWork.setBLACKBOARD_IMG_B(""); // ピクチャファイル名 黒白 パス付き
			bbmWork.setBLACKBOARD_NM("なし"); // 黒板名称
			bbmWork.setBLACKBOARD_XML(""); // XMLファイル名 パス付き
			wBlackBoardManage.add(bbmWork);

			// Reset each time the dialog opens.
			mBBColor = false;

			// DataBlackBoardManage にピクチャファイル、XMLファイル名にパスを追加しメモリに持つ
			for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {

				// Image paths get the BLACKBOARDPATH prefix; the XML name stays bare because
				// DispBlackBoardEditData adds the prefix itself.
				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				bbmWork1.setBLACKBOARD_ID(
						mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
				bbmWork1.setBLACKBOARD_IMG_G(
						mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")) {
					bbmWork1.setBLACKBOARD_IMG_W("");
				} else {
					bbmWork1.setBLACKBOARD_IMG_W(
							mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
					mBBColor = true;
				}
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals("")) {
					bbmWork1.setBLACKBOARD_IMG_B("");
				} else {
					bbmWork1.setBLACKBOARD_IMG_B(
						mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
					mBBColor = true;
				}
				bbmWork1.setBLACKBOARD_NM(
						mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
				bbmWork1.setBLACKBOARD_XML(
						mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());

				wBlackBoardManage.add(bbmWork1);
			}

			// 黒板カラー変数を保存
			spinnertype.setBlackBoardColor(dataimage.getBLACKBOARD_COLOR());
			spinnertype.setData(wBlackBoardManage);
			// Not focusable at first: after bInitFlg is cleared, the first selection event, which
			// Android sends for the initial selection after layout, only makes the spinner
			// focusable; later choices rebuild the rows from the definition's defaults.
			mSpinnerType.setFocusable(false);
			mSpinnerType.setAdapter(spinnertype);
			mSpinnerType.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								                AdapterView<?> parent,
									            View view,
									            int position,
									            long id) {

							// 黒板スピナが更新されたイベントを拾う
							// 画面表示中には小黒板の初期設定をさせないため
							if (!bInitFlg) {
								Spinner spinnerType =
										(Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
								if (spinnerType.isFocusable()) {
									// 画面を書き換え
									DispBlackBoardEditData(position, null);
								} else {
									// 画面非表示の制御を解除
									spinnerType.setFocusable(true);
								}
							}
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> parent) {
							// 無選択
						}
					} );

			// 表示位置選択スピナー
			mSpinnerPosition =
					(Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
			// Nine positions, index 0 to 8 for 1 to 9.
			BlackBoardPositionAdapter spinacp =
					new BlackBoardPositionAdapter(mContext);
			mSpinnerPosition.setAdapter(spinacp);

			// 表示サイズ選択スピナー
			mListSize = new ArrayList<String>();
			mListSize.clear();
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));

			// Default index 1 is 1.0.
			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			mListSizeValue.add(0.7f);
			mListSizeValue.add(1.0f);
			mListSizeValue.add(1.5f);
			mListSizeValue.add(2.0f);

			mSpinnerSize =
					(Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardSize);
			ArrayAdapter<String> adapsize =
						new ArrayAdapter<String>(mContext,
								 android.R.layout.simple_spinner_item,
								 mListSize);
			adapsize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSize.setAdapter(adapsize);

			// 黒板カラー選択スピナー
			mListBBColor = new ArrayList<String>();
			mListBBColor.clear();
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
			// Without coloured variants only "0" is offered.
			if (mBBColor) {
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
			}
			mListBBColorValue = new ArrayList<String>();
			mListBBColorValue.clear();
			mListBBColorValue.add("0");
			if (mBBColor) {
				mListBBColorValue.add("1");
				mListBBColorValue.add("2");
			}

			mSpinnerBBColor =
					(Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardColor);
			ArrayAdapter<String> adapbbcol =
					new ArrayAdapter<String>(mContext,
							   android.R.layout.simple_spinner_item,
							   mListBBColor);
			adapbbcol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerBBColor.setAdapter(adapbbcol);

			// 文字サイズ選択スピナー
			mListTextSize = new ArrayList<String>();
			mListTextSize.clear();
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_1));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_2));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_3));

			mListTextSizeValue = new ArrayList<String>();
			mListTextSizeValue.clear();
			mListTextSizeValue.add("0");
			mListTextSizeValue.add("1");
			mListTextSizeValue.add("2");

			mSpinnerTextSize =
					(Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
			ArrayAdapter<String> adaptxtsize =
					new ArrayAdapter<String>(mContext,
							   android.R.layout.simple_spinner_item,
							   mListTextSize);
			adaptxtsize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTextSize.setAdapter(adaptxtsize);

			// 対象画像に小黒板が設定されていたら小黒板情報を画面表示用に持つ
			String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();

			// With a board the spinners are set from the record and the rows come from the image's
			// own XML.
			if (lBLACKBOARD_DISP.equals("1")) {
				// 小黒板[あり]の場合

				// xmlファイルパスを生成
				StringBuilder bbXmlPath_Filename = new StringBuilder();
				String lBLACKBOARD_ID = dataimage.getBLACKBOARD_ID();
				bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
				bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH());
				bbXmlPath_Filename.append(File.separator);
				// XMLファイル名が未設定の場合は写真ファイル名から生成
				String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
				if(lBLACKBOARD_XMLFILE.equals("")) {
					lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
				}
				// XMLファイル
				bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);

				mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

				// May be null for a missing or damaged file; null makes DispBlackBoardEditData
				// fall back to the definition XML.
				mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);

				// 黒板種別選択スピナーを特定する
				int iPosition = 0;

				mLogItemList = new ArrayList<LogItem>();

				// No break: the last matching ID wins; an ID not in the list leaves type "none"
				// and no rows.
				for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
					DataBlackBoardManage datBBM =
							mDataSystem.getListBlackBoardManage().get(i);
					if (lBLACKBOARD_ID.equals(datBBM.getBLACKBOARD_ID())) {
						// 見つかった
						mSpinnerType.setSelection(i + 1);
						iPosition = i + 1;
					}
				}

				// 黒板情報を画面表示
				mLogItem = new LogItem("黒板タイプ");
				mLogItem.setItemVal(String.valueOf(iPosition));
				mLogItemList.add(mLogItem);

				mLogItem = new LogItem("表示位置");
				// A stored position 0 selects index 6, which OK stores as 7; otherwise the index
				// is the position minus one.
				if(dataimage.getBLACKBOARD_POSITION()== 0) {
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				} else {
					mSpinnerPosition.setSelection(dataimage.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);

				mLogItem = new LogItem("表示サイズ");
				// Index 1 (1.0) unless a list value equals the stored size exactly.
				mSpinnerSize.setSelection(1);
				for (int i = 0; i < mListSizeValue.size(); i++) {
					float fWork = mListSizeValue.get(i);
					if (fWork == dataimage.getBLACKBOARD_SIZE()) {
						// 見つかった
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);

				// Colour and text size default to index 0 unless the stored code is found; the
				// colour is searched only when coloured variants exist.
				mSpinnerBBColor.setSelection(0);
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				if (mBBColor) {
					for (int i = 0; i < mListBBColorValue.size(); i++) {
						String strWork = mListBBColorValue.get(i);
						if (strWork.equals(dataimage.getBLACKBOARD_COLOR())) {
							// 見つかったら
							mSpinnerBBColor.setSelection(i);
							mLogItem.setItemVal(String.valueOf(i));
							break;
						}
					}
				}
				mLogItemList.add(mLogItem);

				mSpinnerTextSize.setSelection(0);
				mLogItem = new LogItem("文字サイズ");
				mLogItem.setItemVal(String.valueOf(0));
				for (int i = 0; i < mListTextSizeValue.size(); i++) {
					String strWorkTextSize = mListTextSizeValue.get(i);
					if (strWorkTextSize.equals(dataimage.getBLACKBOARD_TEXTSIZE())) {
						// 見つかったら
						mSpinnerTextSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);

				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
											"CustomBlackBoardEditDialog onCreate",
											"黒板情報入力ダイアログ 黒板初期値:",
											mLogItemList, "0", mDataInfo, mDataSystem);

				// 画面を書き換え
				DispBlackBoardEditData(iPosition, mRetXmlData);

			} else {
				// 小黒板[無し]の場合

				mLogItemList = new ArrayList<LogItem>();

				// 黒板タイプ
				mLogItem = new LogItem("黒板タイプ");
				// No board: type "none", position index 6, size 1.0, colour and text size index 0,
				// and all rows hidden.
				mLogItem.setItemVal("なし");
				mLogItemList.add(mLogItem);

				// 表示位置
				mLogItem = new LogItem("表示位置");
				mLogItem.setItemVal(String.valueOf(6));
				mLogItemList.add(mLogItem);

				mSpinnerType.setSelection(0);
				mSpinnerPosition.setSelection(6);

				// 表示サイズ
				mSpinnerSize.setSelection(1);
				mLogItem = new LogItem("表示サイズ");
				for (int i = 0; i < mListSizeValue.size(); i++) {
					float fWork = mListSizeValue.get(i);
					if (fWork == 1.0f) {
						// 見つかった
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);

				// 表示黒板カラー
				mSpinnerBBColor.setSelection(0);
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				mLogItemList.add(mLogItem);

				// 文字サイズ
				mSpinnerTextSize.setSelection(0);
				mLogItem = new LogItem("文字サイズ");
				mLogItem.setItemVal(String.valueOf(0));
				mLogItemList.add(mLogItem);

				// 画面を書き換え
				DispBlackBoardEditData(0, null);

			}

			// From here on, spinner changes by the user rebuild the rows.
			bInitFlg = false;

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
										"CustomBlackBoardEditDialog onCreate",
										"黒板情報入力ダイアログ 表示処理 終了",
										null, "0", mDataInfo, mDataSystem);

		}
		
		/**
		 * 黒板情報編集データの表示を行う
		 * @param pPosition	選択したリスト
		 * @param pBBXml	黒板設定ＸＭＬ（nullの場合は選択した黒板のＸＭＬを読み込む）
		 */
		private void DispBlackBoardEditData(int pPosition,DataBlackBoardXml pBBXml) {

			//黒板情報コメント追加機能の場合は「黒板種類」「黒板位置」「黒板色」は表示しない
			if(mDialogCommentOnly){
				// Comment-only mode hides the type, position and colour rows.
				findViewById(R.id.ll_PictureDispBlackBoardInputTitleBoardType).setVisibility(View.GONE);
				findViewById(R.id.ll_PictureDispBlackBoardInputTitleBoardPosition).setVisibility(View.GONE);
				findViewById(R.id.ll_PictureDispBlackBoardInputTitleBoardColor).setVisibility(View.GONE);
			}

			LinearLayout lLLInput01		= (LinearLayout)findViewById(R.id.ll_input01);
			LinearLayout lLLInput02		= (LinearLayout)findViewById(R.id.ll_input02);
			LinearLayout lLLInput03		= (LinearLayout)findViewById(R.id.ll_input03);
			LinearLayout lLLInput04		= (LinearLayout)findViewById(R.id.ll_input04);
			LinearLayout lLLInput05		= (LinearLayout)findViewById(R.id.ll_input05);
			LinearLayout lLLInput06		= (LinearLayout)findViewById(R.id.ll_input06);
			LinearLayout lLLInput07		= (LinearLayout)findViewById(R.id.ll_input07);
			LinearLayout lLLInput08		= (LinearLayout)findViewById(R.id.ll_input08);
			LinearLayout lLLInput09		= (LinearLayout)findViewById(R.id.ll_input09);
			LinearLayout lLLInput10		= (LinearLayout)findViewById(R.id.ll_input10);
			LinearLayout lLLInputAddView01		= (LinearLayout)findViewById(R.id.ll_inputAddView01);
			LinearLayout lLLInputAddView02		= (LinearLayout)findViewById(R.id.ll_inputAddView02);
			LinearLayout lLLInputAddView03		= (LinearLayout)findViewById(R.id.ll_inputAddView03);
			LinearLayout lLLInputAddView04		= (LinearLayout)findViewById(R.id.ll_inputAddView04);
			LinearLayout lLLInputAddView05		= (LinearLayout)findViewById(R.id.ll_inputAddView05);
			LinearLayout lLLInputAddView06		= (LinearLayout)findViewById(R.id.ll_inputAddView06);
			LinearLayout lLLInputAddView07		= (LinearLayout)findViewById(R.id.ll_inputAddView07);
			LinearLayout lLLInputAddView08		= (LinearLayout)findViewById(R.id.ll_inputAddView08);
			LinearLayout lLLInputAddView09		= (LinearLayout)findViewById(R.id.ll_inputAddView09);
			LinearLayout lLLInputAddView10		= (LinearLayout)findViewById(R.id.ll_inputAddView10);
			
			// All rows and add-views are hidden first so nothing from a previous board type stays
			// visible.
			lLLInput01.setVisibility(View.GONE);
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

			//非黒板用の場合一旦処理終了
			if(pPosition==0){
				// Position 0 ("none") stops here with every row hidden.
				return;
			}
			
			String strBLACKBOARD_XML = "";			//選択した黒板ＩＤのＸＭＬファイル名
			DataBlackBoardXml lXmlData = null;		//黒板設定ＸＭＬ

			// Without saved XML the chosen definition is read from BLACKBOARDPATH (type index
			// minus one in the system list) and its default tokens are resolved; with saved XML
			// the stored values are shown.
			if(pBBXml==null){
				// 選択した黒板情報のデータを取得
				DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(pPosition - 1);
				//黒板ＸＭＬファイルのフルパスを取得
				strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
				if(mDialogCommentOnly){
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
							"CustomBlackBoardEditDialog dispBlackBoardEditData", "黒板情報コメント入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
				} else {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
							"CustomBlackBoardEditDialog dispBlackBoardEditData", "黒板情報入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
				}
				//黒板XMLデータを取得
				lXmlData = readXmlData(strBLACKBOARD_XML);
			} else{
				//XMLデータを設定
				lXmlData = pBBXml;
			}

			// The current record supplies the photo-related defaults and comments.
			DataImage dataimage = (DataImage)mDataImageList.get(mCurrentDispIndex);

			//黒板タイトル設定
			TextView lTVTitle01 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
			TextView lTVTitle02 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
			TextView lTVTitle03 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
			TextView lTVTitle04 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
			TextView lTVTitle05 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
			TextView lTVTitle06 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
			TextView lTVTitle07 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
			TextView lTVTitle08 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
			TextView lTVTitle09 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
			TextView lTVTitle10 = (TextView)findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);
			
			EditText lETInput01 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
			EditText lETInput02 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
			EditText lETInput03 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
			EditText lETInput04 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
			EditText lETInput05 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
			EditText lETInput06 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
			EditText lETInput07 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
			EditText lETInput08 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
			EditText lETInput09 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
			EditText lETInput10 = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

			String strDataValue;

			// First BlackBoardVersion element; version "2" lets a second title take the photo
			// comment.
			DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lXmlData.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();

			mLogItemList = new ArrayList<LogItem>();

			for (int i = 0; i < lXmlData.getBlackBoardOutputText().size(); i++) {
				//該当の黒板項目設定を取得
				DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText)lXmlData.getBlackBoardOutputText().get(i);
				// 出力フラグがON のみ表示
				if(bbOutText.getOutputFlg().equals("1")){
					LinearLayout lLLInputTarget = null;
					LinearLayout lLLInputAddTarget = null;
					TextView lTVTitleTarget = null;
					EditText lETInputTarget = null;

					// Text numbers "1" to "10" select the row controls; other numbers are skipped.
					if(bbOutText.getTextNo().equals("1")){
						lLLInputTarget = lLLInput01;
						lLLInputAddTarget = lLLInputAddView01;
						lTVTitleTarget = lTVTitle01;
						lETInputTarget = lETInput01;
					} else if(bbOutText.getTextNo().equals("2")){
						lLLInputTarget = lLLInput02;
						lLLInputAddTarget = lLLInputAddView02;
						lTVTitleTarget = lTVTitle02;
						lETInputTarget = lETInput02;
					} else if(bbOutText.getTextNo().equals("3")){
						lLLInputTarget = lLLInput03;
						lLLInputAddTarget = lLLInputAddView03;
						lTVTitleTarget = lTVTitle03;
						lETInputTarget = lETInput03;
					} else if(bbOutText.getTextNo().equals("4")){
						lLLInputTarget = lLLInput04;
						lLLInputAddTarget = lLLInputAddView04;
						lTVTitleTarget = lTVTitle04;
						lETInputTarget = lETInput04;
					} else if(bbOutText.getTextNo().equals("5")){
						lLLInputTarget = lLLInput05;
						lLLInputAddTarget = lLLInputAddView05;
						lTVTitleTarget = lTVTitle05;
						lETInputTarget = lETInput05;
					} else if(bbOutText.getTextNo().equals("6")){
						lLLInputTarget = lLLInput06;
						lLLInputAddTarget = lLLInputAddView06;
						lTVTitleTarget = lTVTitle06;
						lETInputTarget = lETInput06;
					} else if(bbOutText.getTextNo().equals("7")){
						lLLInputTarget = lLLInput07;
						lLLInputAddTarget = lLLInputAddView07;
						lTVTitleTarget = lTVTitle07;
						lETInputTarget = lETInput07;
					} else if(bbOutText.getTextNo().equals("8")){
						lLLInputTarget = lLLInput08;
						lLLInputAddTarget = lLLInputAddView08;
						lTVTitleTarget = lTVTitle08;
						lETInputTarget = lETInput08;
					} else if(bbOutText.getTextNo().equals("9")){
						lLLInputTarget = lLLInput09;
						lLLInputAddTarget = lLLInputAddView09;
						lTVTitleTarget = lTVTitle09;
						lETInputTarget = lETInput09;
					} else if(bbOutText.getTextNo().equals("10")){
						lLLInputTarget = lLLInput10;
						lLLInputAddTarget = lLLInputAddView10;
						lTVTitleTarget = lTVTitle10;
						lETInputTarget = lETInput10;
					}
					if(lLLInputTarget!=null){
						//黒板情報コメント入力機能の場合、幅を固定
						if(mDialogCommentOnly){
							// In comment-only mode rows are only widened here; just those made
							// visible by the saved-XML branch below appear.
							lLLInputTarget.setMinimumWidth(900);
						}else{
							lLLInputTarget.setVisibility(View.VISIBLE);
						}

						// The item title comes from the XML entry.
						lTVTitleTarget.setText(bbOutText.getInputTitle());

						// Defaults: tokens from the definition are replaced by project, user or
						// photo data; the add-view is emptied first so fields from an earlier
						// build do not remain.
						if (pBBXml == null) {
							// 初期値を設定
							String strDataValueDefault = bbOutText.getDataValueDefault();
							strDataValue = "";
							lLLInputAddTarget.removeAllViews();
							if (strDataValueDefault.equals("##PROJECT_NM")) {
								strDataValue = mDataInfo.getPROJECT_NM();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
								strDataValue = mDataInfo.getPROJECT_ADDRESS();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##USERNAME")) {
								// The contractor user name when set, otherwise the system default
								// user name.
								if (mDataInfo.getCONTRACTOR_USERNAME().equals("")) {
									strDataValue = mDataSystem.getUserName_Default();
								} else {
									strDataValue = mDataInfo.getCONTRACTOR_USERNAME();

								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##SYOZOKU_NM")) {
								strDataValue = mDataSystem.getSyozokuNm_Default();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##PICTURE_NM")) {
								//写真コメントがあれば設定
								if(dataimage.getSYNCHRONIZE().equals("1")){
									// Synchronized photos use INFO_COMMENT, others
									// BLACKBOARD_COMMENT. Empty falls back to PICTURE_NM, and a
									// template builds its fields in the add-view while the edit
									// box gets "", since createCommentBB with null returns "".
									if (dataimage.getINFO_COMMENT().equals("")) {
										strDataValue = dataimage.getPICTURE_NM();
									} else {
										// 黒板情報用コメントに埋め込まれたＩＤを確認し、あればそれに対応する文字列を表示
										if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
											//埋め込みＩＤから表示用コメントを作成
											strDataValue = createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
										} else {
											strDataValue = dataimage.getINFO_COMMENT();
										}
									}
								} else {
									if (dataimage.getBLACKBOARD_COMMENT().equals("")) {
										strDataValue = dataimage.getPICTURE_NM();
									} else {
										// 黒板情報用コメントに埋め込まれたＩＤを確認し、あればそれに対応する文字列を表示
										if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
											//埋め込みＩＤから表示用コメントを作成
											strDataValue = createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
										} else {
											strDataValue = dataimage.getBLACKBOARD_COMMENT();
										}
									}
								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
								// The first ten characters are the "yyyy/MM/dd" part of the
								// pattern processCameraPicture writes.
								strDataValue = dataimage.getLOADDATE();

								// 時刻情報が入っているので、日付部分のみ抜き出し
								strDataValue = strDataValue.substring(0, 10);
								
								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
								//写真コメント
								if (dataimage.getINFO_COMMENT().equals("")) {
									// INFO_COMMENT wins over COMMENT when set.
									strDataValue = dataimage.getCOMMENT();
								} else {
									strDataValue = dataimage.getINFO_COMMENT();
								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##PROJECT_NO")) {
								// The contractor project number when set, otherwise the project
								// number.
								if (mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
									strDataValue = mDataInfo.getPROJECT_NO();
								} else {
									strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
								}
								//ログ出力に使用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##DISP_NAME")) {
								strDataValue = mDataInfo.getDISP_NAME();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##USERNAME_ORG")) {
								strDataValue = mDataSystem.getUserName_Default();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
								strDataValue = mDataInfo.getCONTRACTOR_USERNAME();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
								// The builder name, or the default user name when empty.
								strDataValue = mDataInfo.getBUILDER_NAME();
								if (strDataValue.equals("")) {
									strDataValue = mDataSystem.getUserName_Default();
								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							}
						} else {
							// 黒板情報からコメント情報を表示
							if (bbOutText.getInputTitle().equals("その他")
									|| (BBVersion.equals("2") && bbOutText.getInputTitle().equals("写真名称"))) {
								// Entries titled "その他", or "写真名称" for version "2", are always made
								// visible; with a template the fields are built from the saved
								// values and the edit box gets the text after "##99".
								lLLInputTarget.setVisibility(View.VISIBLE);
								if(dataimage.getSYNCHRONIZE().equals("1")){
									if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
										//埋め込みＩＤから表示用コメントを作成
										strDataValue = createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), bbOutText, mContext);
									} else {
										strDataValue = bbOutText.getDataValue();
									}
								} else {
									// 黒板情報用コメントに埋め込まれたＩＤを確認し、あればそれに対応する文字列を表示
									if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
										//埋め込みＩＤから表示用コメントを作成
										strDataValue = createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), bbOutText, mContext);
									} else {
										strDataValue = bbOutText.getDataValue();
									}
								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							} else {
								// Other entries show their saved value.
								strDataValue = bbOutText.getDataValue();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							}
						}

						// Length limit from the definition: one line allows LineMaxLength * 2
						// characters, several lines LineMaxLength * LineMaxCnt + LineMaxCnt, one
						// extra per line. E.g. 20 and 1 gives 40; 20 and 3 gives 63.
						int LineMaxCnt = Integer.parseInt(bbOutText.getLineMaxCnt());
						int LineMaxLength = Integer.parseInt(bbOutText.getLineMaxLength());

						int maxlength = 0;
						if(LineMaxCnt == 1){
							maxlength = (LineMaxLength * 2);
							lETInputTarget.setMaxLines(LineMaxCnt);
							lETInputTarget.setSingleLine(true);
						} else {
							maxlength = ((LineMaxLength * LineMaxCnt) + LineMaxCnt);
							lETInputTarget.setMaxLines(LineMaxCnt);
							lETInputTarget.setSingleLine(false);
							lETInputTarget.setGravity(Gravity.TOP);
							// 最小高さを300pxとする
							lETInputTarget.setMinHeight(300);
						}
						InputFilter[] inputFilter = new InputFilter[1];
						inputFilter[0] = new InputFilter.LengthFilter(maxlength);

						// 最大文字数の設定
						lETInputTarget.setFilters(inputFilter);
						//文字設定
						lETInputTarget.setText(strDataValue);

						//ログ出力用
						mLogItemList.add(mLogItem);
					}
				}
			}

			if(mDialogCommentOnly){
				// ログ出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
						"CustomBlackBoardEditDialog onCreate", "黒板情報コメント入力ダイアログ 表示処理 黒板内容初期値:" , mLogItemList, "0", mDataInfo, mDataSystem);
			} else {
				// ログ出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
						"CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 黒板内容初期値:" , mLogItemList, "0", mDataInfo, mDataSystem);
			}
		}

		/**
		 * 入力チェック
		 */
		private boolean itemCheck() {
			return true;
		}
	}

	/**
	 * 小黒板位置設定ダイアログ.
	 */
	class CustomBlackBoardPositionDialog extends Dialog implements
			android.view.View.OnClickListener {
		/**
		 * Nine-cell picker: a cell sets the position on the current record and starts a re-render;
		 * cancel leaves everything unchanged.
		 */
		private Button mBtnCancel;
		private ImageView mBtnPosition1;
		private ImageView mBtnPosition2;
		private ImageView mBtnPosition3;
		private ImageView mBtnPosition4;
		private ImageView mBtnPosition5;
		private ImageView mBtnPosition6;
		private ImageView mBtnPosition7;
		private ImageView mBtnPosition8;
		private ImageView mBtnPosition9;

		/*
		 * コンストラクタ
		 */
		public CustomBlackBoardPositionDialog(Context context) {
			super(context);
			// Assigns the activity's mContext, since this class has none of its own.
			mContext = context;
		}

		/**
		 * ダイアログ初回表示時
		 */
		protected void onCreate(final Bundle pSavedInstanceState) {

			super.onCreate(pSavedInstanceState);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを表示しない

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomBlackBoardPositionDialog onCreate",
					"黒板表示位置設定ダイアログ 表示処理 開始", null,
					"0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_blackboard_position_dlg, null);
			setContentView(lLayout);

			// Transparent window background, so only the inflated layout is drawn.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

			mBtnCancel = (Button) lLayout
					.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			mBtnPosition1 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition1);
			mBtnPosition1.setOnClickListener(this);

			mBtnPosition2 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition2);
			mBtnPosition2.setOnClickListener(this);

			mBtnPosition3 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition3);
			mBtnPosition3.setOnClickListener(this);

			mBtnPosition4 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition4);
			mBtnPosition4.setOnClickListener(this);

			mBtnPosition5 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition5);
			mBtnPosition5.setOnClickListener(this);

			mBtnPosition6 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition6);
			mBtnPosition6.setOnClickListener(this);

			mBtnPosition7 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition7);
			mBtnPosition7.setOnClickListener(this);

			mBtnPosition8 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition8);
			mBtnPosition8.setOnClickListener(this);

			mBtnPosition9 = (ImageView) lLayout
					.findViewById(R.id.PictureDispPositionBtnPosition9);
			mBtnPosition9.setOnClickListener(this);

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomBlackBoardPositionDialog onCreate",
					"黒板表示位置設定ダイアログ 表示処理 終了", null,
					"0", mDataInfo, mDataSystem);

		}

		/*
		 * ボタン押下時の処理
		 *
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(final View pView) {

			if (pView == mBtnCancel) {

				// ログ出力（ダイアログ：キャンセル）
				LogAccess
						.outputLogThread(
								LogAccess.convertClassNm(this.getClass()
										.getName()),
								"CustomBlackBoardPositionDialog onClick",
								"黒板表示位置設定ダイアログ キャンセルボタン 押下", null,
								"0", mDataInfo, mDataSystem);

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			} else {

				// Views other than the nine cells leave the dialog open.
				mBoardPosition = 0;

				if (pView == mBtnPosition1) {

					mBoardPosition = 1;

				} else if (pView == mBtnPosition2) {

					mBoardPosition = 2;

				} else if (pView == mBtnPosition3) {

					mBoardPosition = 3;

				} else if (pView == mBtnPosition4) {

					mBoardPosition = 4;

				} else if (pView == mBtnPosition5) {

					mBoardPosition = 5;

				} else if (pView == mBtnPosition6) {

					mBoardPosition = 6;

				} else if (pView == mBtnPosition7) {

					mBoardPosition = 7;

				} else if (pView == mBtnPosition8) {

					mBoardPosition = 8;

				} else if (pView == mBtnPosition9) {

					mBoardPosition = 9;

				}

				if (mBoardPosition != 0) {

					// 画像情報を取得
					DataImage wDatImage = mDataImageList.get(mCurrentDispIndex);

					// The board fields are refreshed from the record, which rotateImage reads
					// again.
					String prm_BBDispFlg = wDatImage.getBLACKBOARD_DISP_FLG();
					String prm_BBID = wDatImage.getBLACKBOARD_ID();
					String prm_BBXmlName = wDatImage.getBLACKBOARD_XMLFILE();

					mBBDispFlg = prm_BBDispFlg;
					mBLACKBOARD_ID = prm_BBID;
					mBLACKBOARD_XMLFILE = mDataInfo.getDATA_PATH()
							+ mDataSystem.getIMAGEPATH() + File.separator
							+ prm_BBXmlName;

					// 小黒板位置を再設定
					wDatImage.setBLACKBOARD_POSITION(mBoardPosition);
					// 写真データを再設定
					mDataImageList.set(mCurrentDispIndex, wDatImage);
					// 0 extra degrees: only the board is drawn again at its new place.
					mRotateDegree = 0;

					// 小黒板位置を反映
					DispBoardPositionIcon(mBoardPosition);

					/* 画像回転 */
					rotateImageWithThread();

					// ログ出力（ダイアログ：位置設定）
					LogAccess
							.outputLogThread(
									LogAccess.convertClassNm(this.getClass()
											.getName()),
									"CustomBlackBoardPositionDialog onClick",
									"黒板表示位置設定ダイアログ 位置設定:"
											+ String.valueOf(mBoardPosition),
									null, "0", mDataInfo,
									mDataSystem);

					// ボタン押下した場合はフラグを元に戻す
					bDialogDisp = false;
					// ダイアログ終了
					dismiss();
				}

			}

		}

	}

	/**
	 * 写真情報編集ダイアログ.
	 */
	class CustomPictureInfoEditDialog extends Dialog implements
			android.view.View.OnClickListener {
		/** OKボタン */
		private Button mBtnOk;
		/** キャンセルボタン */
		private Button mBtnCancel;

		private TextView mTextPictureDate;
		private EditText mEditTextKind;
		private TextView mEditTextStatus;
		private EditText mEditTextComment;
		private CheckBox mCheckOutput;

		/**
		 * Own context field, shadowing the activity's mContext inside this class.
		 */
		private Context mContext = null;

		/**
		 * Holds the template fields when INFO_COMMENT contains "##01" or "##02"; hidden otherwise.
		 */
		private LinearLayout mAddViewLayout;

		/*
		 * コンストラクタ
		 *
		 * @param context 呼び出し元コンテキスト
		 */
		public CustomPictureInfoEditDialog(final Context context) {

			super(context);

			mContext = context;

		}

		/**
		 * ダイアログ初回表示時
		 */
		protected void onCreate(final Bundle pSavedInstanceState) {

			super.onCreate(pSavedInstanceState);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを表示しない

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 表示処理 開始", null,
					"0", mDataInfo, mDataSystem);

			LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_info_input_dlg, null);
			setContentView(lLayout);

			// OKボタンの生成
			mBtnOk = (Button) lLayout
					.findViewById(R.id.PictureDispInfoInputBtnOK);
			mBtnOk.setOnClickListener(this);

			// キャンセルボタンの生成
			mBtnCancel = (Button) lLayout
					.findViewById(R.id.PictureDispInfoInputBtnCancel);
			mBtnCancel.setOnClickListener(this);

			// 写真名(記号)の生成
			mEditTextKind = (EditText) findViewById(R.id.PictureDispInfoInputPictureNm);

			// 出力の生成
			mCheckOutput = (CheckBox) findViewById(R.id.PictureDispInfoInputOutput);

			// 写真日付の生成
			mTextPictureDate = (TextView) findViewById(R.id.PictureDispInfoInputPictureDate);

			// 状態表示領域の生成
			mEditTextStatus = (TextView) findViewById(R.id.PictureDispInfoInputStatus);

			// 状態表示領域の更新
			mEditTextStatus.setText(mStrTextViewStatus);

			// 追加項目レイアウトの生成
			mAddViewLayout = (LinearLayout) findViewById(R.id.PictureDispInfoInputCommentAddView);
			mAddViewLayout.setVisibility(View.GONE);

			// Comment shown: COMMENT when INFO_COMMENT is empty or is a template, whose fields go
			// to the add-view; otherwise COMMENT if set, else INFO_COMMENT.
			String lComment = "";
			// コメント情報ハンドリング
			if (mDataimageC.getINFO_COMMENT().equals("")) {
				// コメントにエディターで入力された内容を表示
				lComment = mDataimageC.getCOMMENT();
			} else {
				if ((mDataimageC.getINFO_COMMENT().contains("##01") || mDataimageC
						.getINFO_COMMENT().contains("##02"))) {
					// 入力項目がある場合はComment追加のフラグが立っているので、
					// 追加項目を表示
					createCommentInfo(mAddViewLayout, mDataimageC);
					// Commentにコメント情報を表示
					lComment = mDataimageC.getCOMMENT();
				} else {
					if (mDataimageC.getCOMMENT().equals("")) {
						// Commentが空の場合は、物件写真管理ファイルの値を表示
						lComment = mDataimageC.getINFO_COMMENT();
					} else {
						// もしCommentとINFO_COMMENTに内容が存在する場合は、Commentの値
						// を優先
						lComment = mDataimageC.getCOMMENT();
					}
				}
			}

			// コメント領域の生成
			mEditTextComment = (EditText) findViewById(R.id.PictureDispInfoInputComment);
			// コメント表示
			mEditTextComment.setText(lComment);
			// コメントは最大10行
			mEditTextComment.setMaxLines(10);

			mEditTextComment.setSelectAllOnFocus(true);
			mEditTextComment.setHorizontallyScrolling(true);

			// ダイアログの情報設定
			mTextPictureDate.setText(mStrLoadDate);
			mEditTextKind.setText(mStrEditTextKind);
			// 写真名の入力を1行のみに設定
			mEditTextKind.setMaxLines(1);

			mEditTextKind.setSelectAllOnFocus(true);
			mEditTextKind.setHorizontallyScrolling(true);

			// The checkbox starts from the screen's output flag, not from the record.
			mCheckOutput.setChecked(mBolCheckOutput);

			mLogItemList = new ArrayList<LogItem>();
			// ロギング用リストへ設定

			// 写真出力区分
			mLogItem = new LogItem("出力区分");
			if (mBolCheckOutput) {
				mLogItem.setItemVal("出力する");
			} else {
				mLogItem.setItemVal("出力しない");
			}
			mLogItemList.add(mLogItem);

			// 写真撮影日
			mLogItem = new LogItem("撮影日付");
			mLogItem.setItemVal(mStrLoadDate);
			mLogItemList.add(mLogItem);

			// 写真名称
			mLogItem = new LogItem("写真名称");
			mLogItem.setItemVal(mStrEditTextKind);
			mLogItemList.add(mLogItem);

			// 写真情報コメント
			mLogItem = new LogItem("写真情報コメント");
			mLogItem.setItemVal(lComment);
			mLogItemList.add(mLogItem);

			// ログ出力（ダイアログ：初期値）
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass()
					.getName()), "CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 写真情報初期値:", mLogItemList,
					"0", mDataInfo, mDataSystem);

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"CustomPictureInfoEditDialog onCreate",
					"写真情報入力ダイアログ 表示処理 終了", null,
					"0", mDataInfo, mDataSystem);

		}

		/**
		 * ボタン押下時のイベント.
		 */
		public void onClick(final View pView) {

			if (pView == mBtnCancel) {

				// ログ出力（ダイアログ：キャンセル）
				LogAccess
						.outputLogThread(
								LogAccess.convertClassNm(this.getClass()
										.getName()),
								"CustomPictureInfoEditDialog onClick",
								"写真情報入力ダイアログ キャンセルボタン 押下", null,
								"0", mDataInfo, mDataSystem);

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			} else if (pView == mBtnOk) {

				// ログ出力（ダイアログ：確定）
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass()
		                .getName()), "CustomPictureInfoEditDialog onClick",
		                "写真情報入力ダイアログ 確定ボタン 押下", null,
		                "0", mDataInfo, mDataSystem);

				// コメント情報の編集(非表示項目のデータを上書きしないように退避)
				saveCommentInfo(mAddViewLayout, mEditTextComment,
						mDataimageC);

				// 入力チェックと変更確認
				if (itemCheck() && confirmInputChange()) {
					// saveCommentInfo, just above, has already written the dialog's comment and
					// field values into mDataimageC; only when the checks pass and something
					// changed are name and output taken and the record saved. Either way the edit
					// copy keeps the new comment until the next dispImage.
					mStrEditTextKind = mEditTextKind.getText().toString();
					mBolCheckOutput = mCheckOutput.isChecked();

					// 保持画像データ更新
					saveImageDataConfirm();

					// 写真名称を表示
					dispPictureName();
				}

				// ボタン押下した場合はフラグを元に戻す
				bDialogDisp = false;
				// ダイアログ終了
				dismiss();
			}
		}

		/**
		 * 写真情報入力項目情報変更チェック.
		 */
		private boolean confirmInputChange() {

			// 保持した情報を取得
			DataImage dataFirst = mDataImageList.get(mCurrentDispIndex);

			// The dialog's name and output are compared with the screen fields, the edit copy's
			// comment with the comment at the last redraw, and the edit copy's input items with
			// the stored record.
			String lImage_nm = mEditTextKind.getText().toString();
			boolean lOutput = mCheckOutput.isChecked();
			String lComment = mDataimageC.getCOMMENT();

			// 項目情報変更チェック
			boolean lChange = false;
			if (!mStrEditTextKind.equals(lImage_nm)) {
				lChange = true;
			}

			if (lOutput != mBolCheckOutput) {
				lChange = true;
			}

			if (!mStrEditTextComment.equals(lComment)) {
				lChange = true;
			}

			if (!dataFirst.getInputItem01().equals(
					mDataimageC.getInputItem01())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem02().equals(
					mDataimageC.getInputItem02())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem03().equals(
					mDataimageC.getInputItem03())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem04().equals(
					mDataimageC.getInputItem04())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem05().equals(
					mDataimageC.getInputItem05())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem06().equals(
					mDataimageC.getInputItem06())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem07().equals(
					mDataimageC.getInputItem07())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem08().equals(
					mDataimageC.getInputItem08())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem09().equals(
					mDataimageC.getInputItem09())) {

				lChange = true;
			}

			if (!dataFirst.getInputItem10().equals(
					mDataimageC.getInputItem10())) {

				lChange = true;
			}

			return lChange;

		}

		/**
		 * 入力チェック
		 */
		private boolean itemCheck() {

			// An exception during the checks counts as passed.
			boolean lIsExec = true;

			try {
				// 写真名チェック
				if (!checkImageNm()) {
					lIsExec = false;
				}
				// ソート順番号チェック
				else if (!checkDispOrder()) {
					lIsExec = false;
				}
			} catch (Exception e) {
				// 例外時はチェックOKとして扱う
			}

			return lIsExec;

		}

		/**
		 * 写真名チェック
		 */
		private boolean checkImageNm() {

			// Empty names pass; more than 25 characters or any single quote shows an error and
			// puts focus back on the name.
			boolean lIsExec = true;

			String image_nm = mEditTextKind.getText().toString();

			if (!image_nm.equals("")) {

				// 文字数チェック
				if (image_nm.length() > 25) {

					// ERROR表示
					MessageDialog
							.showAlertDialog(
									mContext,
									getString(R.string.common_message_title_input_error),
									getString(R.string.picture_disp_message_input_error_nm1));

					mEditTextKind.requestFocus();

					lIsExec = false;
					return lIsExec;
				}

				// シングルクォートが含まれていないかチェック
				if (image_nm.matches(".*['].*")) {

					// ERROR表示
					MessageDialog
							.showAlertDialog(
									mContext,
									getString(R.string.common_message_title_input_error),
									getString(R.string.picture_disp_message_input_error_nm2));

					mEditTextKind.requestFocus();

					lIsExec = false;

					return lIsExec;
				}
			}

			return lIsExec;

		}

		/**
		 * ソート順番号チェック
		 */
		private boolean checkDispOrder() {

			boolean lIsExec = true;

			return lIsExec;
		}
	}

	
	/*********************************************自定义电子键盘***************************************************/
	
	public static class EditTextBlackBoard extends EditText implements View.OnTouchListener
	{
		/**
		 * Set by changeInputType from the signed and decimal flags; they enable the keypad's sign
		 * and dot keys.
		 */
		private	boolean	mDotEnabled;
		private	boolean	mHyphonEnabled;
		private	Context	mContext;
		
		public EditTextBlackBoard(Context pContext, AttributeSet pAttrs)
		{
			// Two-argument constructor, the one used when the field is inflated from layout XML.
			super(pContext, pAttrs);
			mContext = pContext;
		}
				
		/**
		 * InputType를 변경한다
		 * @param pInputType
		 */
		public	void	changeInputType(int pInputType)
		{
			// Numeric class: the input type becomes TYPE_NULL so the soft keyboard does not edit
			// it, long-press is off, and touches open the keypad dialog; saveCommentBB recognises
			// numeric fields by this type 0. Any other type is set as given.
			if ((pInputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER)
			{
				setLongClickable(false);
				setOnTouchListener(this);
				mHyphonEnabled = (pInputType & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED;
				mDotEnabled = (pInputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL;
				setInputType(InputType.TYPE_NULL);
			}
			else
			{
				setInputType(pInputType);
			}
		}
		
		@Override
		protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight,
		        int pBottom)
		{
		    super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		}
		
		
		@Override
		protected void onDraw(Canvas pCanvas)
		{
		    super.onDraw(pCanvas);
		}
		
		@Override
		protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
		{
		    super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		}
		
		
		/* (非 Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each touch-down opens a new keypad dialog; returning false lets normal touch
			// handling continue.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				CustomDialog customDialog = new CustomDialog(mContext);
				customDialog.show();
			}
			return false;
		}
		
		class CustomDialog extends Dialog implements View.OnClickListener
		{
			private Button[]	mBtnNumbers;
			private Button		mBtnHyphen;
			private Button		mBtnOk;
			private Button		mBtnCancel;
			private Button		mBtnDot;
			private ImageButton mImgBtnDelete;
			private ImageButton	mImgBtnBack;
			private ImageButton	mImgBtnForward;
			private ImageButton mImgBtnClearAll;
			private EditText	mEdittextInputted;
		    public CustomDialog(Context context)
		    {
		        super(context);
		    }
		    
		    @Override
		    protected void onCreate(Bundle pSavedInstanceState)
		    {
		    	super.onCreate(pSavedInstanceState);
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        LinearLayout dialogLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.item_blackboard_edit_number_inputter, null);

		        this.setContentView(dialogLayout);
		        // The array index equals the digit, so onClick can insert the index as text.
		        mBtnNumbers			= new Button[10];
		        mBtnNumbers[0]		= (Button)findViewById(R.id.button_0);
		        mBtnNumbers[1]		= (Button)findViewById(R.id.button_1);
		        mBtnNumbers[2]		= (Button)findViewById(R.id.button_2);
		        mBtnNumbers[3]		= (Button)findViewById(R.id.button_3);
		        mBtnNumbers[4]		= (Button)findViewById(R.id.button_4);
		        mBtnNumbers[5]		= (Button)findViewById(R.id.button_5);
		        mBtnNumbers[6]		= (Button)findViewById(R.id.button_6);
		        mBtnNumbers[7]		= (Button)findViewById(R.id.button_7);
		        mBtnNumbers[8]		= (Button)findViewById(R.id.button_8);
		        mBtnNumbers[9]		= (Button)findViewById(R.id.button_9);
		        for (int iLoop = 0; iLoop < mBtnNumbers.length; ++iLoop)
		        {
		        	 mBtnNumbers[iLoop].setOnClickListener(this);
		        }
		        mBtnHyphen			= (Button)findViewById(R.id.button_hyphen);
		        mBtnHyphen.setOnClickListener(this);
		        
		        mBtnDot				= (Button)findViewById(R.id.button_dot);
		        mBtnDot.setOnClickListener(this);
		        
		        mImgBtnDelete		= (ImageButton)findViewById(R.id.imagebutton_delete);
		        mImgBtnDelete.setOnClickListener(this);
		        
		        mImgBtnBack			= (ImageButton)findViewById(R.id.imagebutton_back);
		        mImgBtnBack.setOnClickListener(this);
		        
		        mImgBtnForward		= (ImageButton)findViewById(R.id.imagebutton_forward);
		        mImgBtnForward.setOnClickListener(this);
		        
		        mImgBtnClearAll		= (ImageButton)findViewById(R.id.imagebutton_clear_all);
		        mImgBtnClearAll.setOnClickListener(this);

		        mBtnOk				= (Button)findViewById(R.id.button_ok);
		        mBtnOk.setOnClickListener(this);
		        
		        mBtnCancel			= (Button)findViewById(R.id.button_cancel);
		        mBtnCancel.setOnClickListener(this);
		        
		        mEdittextInputted	= (EditText)findViewById(R.id.edittext_inputted);
		        mEdittextInputted.setLongClickable(false);
		        
		        // Sign and dot keys follow the flags; the entry box takes the field's filters, so
		        // its length limit applies here too.
		        mBtnHyphen.setEnabled(mHyphonEnabled);
		        mBtnDot.setEnabled(mDotEnabled);

		        mEdittextInputted.setFilters(getFilters());
		        // Existing text is copied in with the cursor at the end.
		        if (EditTextBlackBoard.this.length() > 0)
		        {
			        mEdittextInputted.setText(EditTextBlackBoard.this.getText().toString());
		        	setSelection(mEdittextInputted.length());
		        }
		    }

		    
			/* (非 Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View pView) {
				// Digit keys insert their index at the cursor and return at once.
				for (int iLoop = 0; iLoop < mBtnNumbers.length; ++iLoop)
				{
		        	 mBtnNumbers[iLoop].setOnClickListener(this);
		        	 if (pView == mBtnNumbers[iLoop])
		        	 {
		        		 insertText(String.valueOf(iLoop));
		        		 return;
		        	 }
				}
				if (pView == mBtnHyphen)
				{
					// Cycles the leading sign: none -> "+" -> "-" -> "±" -> none
					String oldText	= mEdittextInputted.getText().toString();
					// The cursor moves with the text: adding "+" shifts it right by one, swapping
					// signs keeps it, removing "±" shifts it left. E.g. "12" with cursor 2 becomes
					// "+12" with cursor 3, then "-12", "±12" and "12" with cursor 2; an empty box
					// becomes "+".
					int selectIdx	= mEdittextInputted.getSelectionStart();
					if (0 < mEdittextInputted.length())
					{
						if (oldText.startsWith("±"))
						{
							mEdittextInputted.setText(oldText.substring(1));
							setSelection(selectIdx - 1);
						}
						else if (oldText.startsWith("+"))
						{
							String s = oldText.substring(1);
							mEdittextInputted.setText("-" + s);
							setSelection(selectIdx);
						}
						else if (oldText.startsWith("-"))
						{
							String s = oldText.substring(1);
							mEdittextInputted.setText("±" + s);
							setSelection(selectIdx);
						}
						else
						{
							mEdittextInputted.setText("+" + oldText);
							setSelection(selectIdx + 1);
						}
					}
					else
					{
						mEdittextInputted.setText("+");
						setSelection(selectIdx + 1);
					}
				}
				else if (pView == mBtnDot)
				{
					// A dot is added only after at least one character, not at the start and only
					// once, e.g. "3" becomes "3.".
					if (mEdittextInputted.length() > 0)
					{
						String oldText = mEdittextInputted.getText().toString();
						if ((mEdittextInputted.getSelectionStart() > 0) &&
								(oldText.indexOf(".") < 0))
						{
							insertText(".");
						}
					}
				}
				else if (pView == mImgBtnDelete)
				{
					// Deletes the character before the cursor together with any selection, e.g.
					// "123" with cursor 3 gives "12".
					if (0 < mEdittextInputted.length())
					{
						String oldText	= mEdittextInputted.getText().toString();
						int selectIdx	= mEdittextInputted.getSelectionStart();
						if (selectIdx > 0)
						{
							StringBuilder sbNewText = new StringBuilder(oldText.substring(0, mEdittextInputted.getSelectionStart() - 1));
							sbNewText.append(oldText.substring(mEdittextInputted.getSelectionEnd()));
							mEdittextInputted.setText(sbNewText.toString());
							setSelection(selectIdx - 1);
						}
					}
				}
				else if (pView == mImgBtnBack)
				{
					// Cursor moves stay between 0 and the text length.
					if ((mEdittextInputted.length() > 0) && (mEdittextInputted.getSelectionStart() > 0))
					{
						setSelection(mEdittextInputted.getSelectionStart() - 1);
					}
				}
				else if (pView == mImgBtnForward)
				{
					if ((mEdittextInputted.length() > 0) && (mEdittextInputted.getSelectionStart() < mEdittextInputted.length()))
					{
						setSelection(mEdittextInputted.getSelectionStart() + 1);
					}
				}
				else if (pView == mImgBtnClearAll)
				{
					mEdittextInputted.setText("");
				}
				else if (pView == mBtnCancel)
				{
					this.dismiss();
				}

				// OK copies the entry to the owning field and closes; cancel closes without
				// copying.
				if (pView == mBtnOk)
				{
					EditTextBlackBoard.this.setText(mEdittextInputted.getText().toString());
			        this.dismiss();
				}
			}


			/**
			 * An empty box takes the value as its text with the cursor after it. Otherwise the
			 * selection is replaced; if the length filter refused the change the text stays the
			 * same and the cursor does not move. E.g. "15" with cursor 1 and "0" gives "105" with
			 * cursor 2.
			 */
			private void insertText(String pValue)
			{
				if (mEdittextInputted.length() == 0)
				{
					mEdittextInputted.setText(pValue);
					setSelection(1);
				}
				else
				{
					int selectIdxFrom = mEdittextInputted.getSelectionStart();
					int selectIdxTo = mEdittextInputted.getSelectionEnd();
					
					if ((selectIdxFrom >= 0) && 
							(selectIdxTo >= 0))
					{
						String oldText = mEdittextInputted.getText().toString();
						StringBuilder sbNewText = new StringBuilder(oldText.substring(0, selectIdxFrom));
						sbNewText.append(pValue).append(oldText.substring(selectIdxTo));
						mEdittextInputted.setText(sbNewText.toString());
						if (!oldText.equals(mEdittextInputted.getText().toString()))
						{
							setSelection(selectIdxFrom + 1);
						}
						else
						{
							setSelection(selectIdxFrom);
						}
					}
				}
			}
			
			private	void	setSelection(int pPosition)
			{
				// Positions outside 0 to length are ignored instead of being passed to
				// setSelection.
				if ((pPosition <= mEdittextInputted.length()) &&
						(pPosition >= 0))
				{
					mEdittextInputted.setSelection(pPosition);
				}
				
			}
		}
	}

}
