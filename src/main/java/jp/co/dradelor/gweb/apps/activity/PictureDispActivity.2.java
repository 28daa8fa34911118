package jp.co.dradelor.gweb.apps.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * Shows one picture of the list at a time and handles navigation, rotation, reshooting and
 * blackboard edits. Long work runs on worker threads and reports back to progressbarHandler as
 * message codes.
 */
public class PictureDispActivity extends GWebBaseActivity{
	
	// 表示タイプ列挙型定義
	private enum DispType
	{
		/**
		 * Targets for confirmNextPic and dispImage. Current redraws the picture at the present
		 * index, as after a rotation or a capture.
		 */
		First,
		Previous,
		Next,
		Last,
		Current,
	};

	/** Dialog Display */
	private boolean bDialogDisp;
	
	/** BLACKBOARD ID */
	private String mBLACKBOARD_ID;
	
	/** BLACKBOARD XMLFILENAME */
	private String mBLACKBOARD_XMLFILE;
	
	/** Context */
	private Context mContext;
	
	/** PICTURE INFO LIST */
	private List<DataImage> mDataImageList;

	/** PICTURE INFO */
	private DataInfo mDataInfo;

	/** SYSTEM INFO */
	private DataSystem mDataSystem;
	
	// メニューID
	private final int MENU_ID_RETURN = 1;
	private final int MENU_ID_SAVE = 2;
	private final int MENU_ID_CAMERA = 3;
	/**
	 * Activity request code. It shares the value 1 with MENU_ID_RETURN, but request codes and menu
	 * IDs are separate ID spaces.
	 */
	private final int REQUEST_ID_CAMERA = 1;

	/** PROGRESS DIALOG */
	private ProgressDialog mProgressDlg;
	
	/** Roatated degree */
	private int mRotateDegree;

	/** 現在表示している写真のindex */
	private int mCurrentDispIndex = -1;
	/** 現在表示している写真の写真通番 */
	private int mCurrentSeqNo = -1;
	/** 現在表示している写真のグループ番号 */
	private int mCurrentGroupNo = -1;
	/** 現在表示している写真のグループユニーク番号 */
	private int mCurrentGroupSeqNo = -1;
	/** 現在表示している写真のパス */
	private String mCurrentDispImagePath = null;

	/**
	 * Message codes for progressbarHandler. They must stay distinct from each other.
	 */
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_FAILED = 1;
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_REFRESH = 2;
	private final int HANDLER_MESSAGE_TYPE_CAPTURE_CLEANUP = 3;
	private final int HANDLER_MESSAGE_TYPE_ROTATE_SUCCEED = 4;
	private final int HANDLER_MESSAGE_TYPE_ROTATE_FAILED = 5;
	private final int HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH = 6;

	private boolean mDialogCommentOnly = false;
	
	/**
	 * Prefix of rotation work files. The success branch strips it from the returned hash.
	 */
	private final String ROTATE_WORK_FILE_PREFIX = "work_";

	/** Boolean for GPS info */
	private boolean mGpsInfoGotten = false;

	/**
	 * Becomes true only after a rotation's data save succeeds.
	 */
	private boolean mHasUpdated = false;

	private boolean mBBColor = false;
	
	
	/* =======================================================
	 * 以下イベントリスナー
	 * ======================================================*/
	/* 写真詳細編集ボタン　用 */
	private View.OnClickListener OnBtnInfoEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnInfoEditClick", "写真情報編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// ダイアログが表示中の場合は何もしない
			if (bDialogDisp==false)
			{
				// Set before show so a second tap is ignored. Only onDismiss clears it again.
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
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnRotateClick", "写真回転ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// Each press rotates by a fixed 90 degrees. The value is added to the stored angle
			// only when the rotation succeeds.
			mRotateDegree = 90;
			mBLACKBOARD_ID = "";
			// 写真回転処理を別スレッドで実行
			rotateImageWithThread();
		}
	};

	/* 写真プレビューボタン　用 */
	private View.OnClickListener OnBtnPreviewClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPreviewClick", "写真プレビューボタン 押下", null, "0", mDataInfo, mDataSystem);
			imagePreview();
		}
	};

	
	/* 再撮影ボタン　用 */
	private View.OnClickListener OnBtnCameraClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "撮影・再撮影ボタン 押下", null, "0", mDataInfo, mDataSystem);
			// Needs a displayed picture. While mCurrentDispIndex is still -1, get throws
			// IndexOutOfBoundsException. The blackboard buttons below rely on the same index.
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);

			// A picture whose GPS_KBN is "1" cannot be reshot while GPS is unavailable. The check
			// runs before the confirmation, so no dialog appears.
			if ("1".equals(dataimage.getGPS_KBN()) && mIsGpsAvailable == false) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnCameraClick", "GPSが補足出来ないため撮影出来ません", null, "0", mDataInfo, mDataSystem);
				Toast.makeText(PictureDispActivity.this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
				return;
			}
			confirmReShot(dataimage);
		}
	};

	/* リターンボタン　用 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmReturn();
		}
	};

	/* 一番前へボタン　用 */
	private View.OnClickListener OnBtnPicFirstClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicFirstClick", "｜←ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.First);
		}
	};

	/* 前へボタン　用 */
	private View.OnClickListener OnBtnPicPrevClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicPrevClick", "←ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.Previous);
		}
	};

	/* 次へボタン　用 */
	private View.OnClickListener OnBtnPicNextClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPicNextClick", "→ボタン 押下", null, "0", mDataInfo, mDataSystem);
			confirmNextPic(DispType.Next);
		}
	};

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
				DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
				String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
				String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
				// "1" means a blackboard is set. Any other value skips the XML read but still
				// opens the full edit dialog. A null flag would throw here.
				if (lBLACKBOARD_DISP.equals("1"))
				{
		            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板設定あり", null, "0", mDataInfo, mDataSystem);
		            // false selects full blackboard editing. The comment button sets it true
		            // before opening the same dialog class.
		            mDialogCommentOnly = false;

		            // 黒板XMLファイル読み込みを行う
					StringBuilder bbXmlPath_Filename = new StringBuilder();
					// DATA_PATH and IMAGEPATH are joined with no separator between them, so
					// DATA_PATH must end in one. For example "/data/" + "img" + "/" + "P01.bbx"
					// gives "/data/img/P01.bbx".
					bbXmlPath_Filename.append(mDataInfo.getDATA_PATH());
					bbXmlPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
					// An empty BLACKBOARD_XMLFILE falls back to the data file name without its
					// extension, plus ".bbx".
					if (lBLACKBOARD_XMLFILE.equals("")) {
						lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
					}
					bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);
					mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

					// Null means the file is missing or unreadable. The edit dialog then opens
					// only after the alert's button is pressed, and bDialogDisp stays false until
					// then.
					DataBlackBoardXml mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);
					if (mRetXmlData == null) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardEditClick", "黒板情報が破損、もしくはファイルが存在しないため初期状態で黒板を作成", null, "0", mDataInfo, mDataSystem);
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
				DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
				String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
				String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
				// Without a blackboard, the comment-only button only logs and opens nothing.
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
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardCommentEditClick", "黒板設定なし", null, "0", mDataInfo, mDataSystem);
				}
			}
		}
	};

	/* 黒板表示位置編集ボタン　用 */
	private View.OnClickListener OnBtnBlackBoardPositionClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBlackBoardPositionClick", "黒板表示位置編集ボタン 押下", null, "0", mDataInfo, mDataSystem);
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
			String lBLACKBOARD_DISP = dataimage.getBLACKBOARD_DISP_FLG();
			String lBLACKBOARD_XMLFILE = dataimage.getBLACKBOARD_XMLFILE();
			// Unlike the two edit buttons, the blackboard flag is checked before the dialog guard.
			// The set/not-set log is therefore written even while a dialog is open.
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

	/* =======================================================
	 * 以下ハンドラ
	 * ======================================================*/
	/**
	 * Handler for ProgressDialog
	 */
	Handler progressbarHandler = new Handler() {

		// The no-argument Handler binds to the looper of the thread that creates the activity.
		// Every branch here runs on that thread and may touch views and dialogs; worker threads
		// only post codes.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This branch leaves the progress dialog as it is. The toast depends on whether GPS
			// information was obtained.
			case HANDLER_MESSAGE_TYPE_CAPTURE_FAILED: // 撮影終了後の処理に失敗した場合
				if (mGpsInfoGotten) {
					Toast.makeText(PictureDispActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PictureDispActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
				}
				break;

			// Same as CLEANUP, except that the current picture is redrawn afterwards.
			case HANDLER_MESSAGE_TYPE_CAPTURE_REFRESH:	// 撮影終了後に、一覧情報を更新する場合
				// ProgressDialogを終了する
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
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
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "回転処理 正常終了", null, "0", mDataInfo, mDataSystem);

    			// ワークファイルを消す
            	cleanTempFile(true);

                DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
             	// The hash comes from the rotated work file, whose name carries the "work_"
             	// prefix. Stripping it keeps only the rest, so "work_abc" becomes "abc", and a
             	// value without the prefix is stored unchanged. A missing "HashValue" key gives
             	// null, and startsWith would then throw.
             	String hashValue = msg.getData().getString("HashValue");	// ワークファイル用のプレフィックスをhashcodeから外す
            	if (hashValue.startsWith(ROTATE_WORK_FILE_PREFIX)){
            		hashValue = hashValue.substring(ROTATE_WORK_FILE_PREFIX.length());
            	}
           	 	dataimage.setHASHCODE(hashValue);
    			// The angle grows in 90-degree steps and wraps at 360, so 270 plus 90 is stored as
    			// 0, not 360.
    			dataimage.setAngle((dataimage.getAngle() + mRotateDegree)%360);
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

			                // Set only after both updates succeed, so it records that stored image
			                // data changed in this screen.
			                mHasUpdated = true;
							progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_ROTATE_AFTER_FINISH);
						}
						catch (Exception e)
						{
			                e.printStackTrace();
							// A failed save goes through the ROTATE_FAILED branch. That branch
							// closes the progress dialog, shows the rotate error and runs
							// cleanTempFile(false), after the success branch has already run
							// cleanTempFile(true).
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
	
}
