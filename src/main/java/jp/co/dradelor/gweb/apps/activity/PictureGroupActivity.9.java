package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * Activity that holds the image list and the board settings chosen through the board input dialog
 * nested below.
 */
public class PictureGroupActivity extends GWebBaseActivity{
	// 画像情報データ
	private List<DataImage> mDataImageDispList;
	// 選択された画像Position
	private int mSelectPosition;
	private	 DataSystem mDataSystem;
	private	 DataInfo mDataInfo;

	// 黒板情報
	private String       mBBDispFlg;	// 黒板表示情報
	private String       mBLACKBOARD_ID;	// 黒板ID
	private String       mBLACKBOARD_XMLFILE;	// 黒板XMLファイル
	/**
	 * Spinner index of the board type, where 0 means no board; index N maps to entry N-1 of the
	 * system board master list.
	 */
	private int          mBoardType;	// 黒板種類
	/**
	 * One-based display position, stored as the spinner index plus 1; set to 0 when no board is
	 * chosen.
	 */
	private int          mBoardPosition;	// 黒板表示位置
	private float        mBoardSize;	// 黒板サイズ
	private String       mBoardColor;	// 黒板カラー
	private String       mBoardTextSize;	// 黒板文字サイズ
	private DataBlackBoardXml mBBXml;	// 黒板XMLファイルインスタンス
	// ログ用
	private LogItem        mLogItem;
	/**
	 * The log item list is rebuilt before each log call, and mLogItem is reused as the item being
	 * filled.
	 */
	private List<LogItem>  mLogItemList;

	//画像の選択状態変更用
	private boolean mOkFlg;
	/**
	 * 黒板情報入力ダイアログ
	 */
	public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {
		/**
		 * Dialog that sets the board on a clone of the selected image and delivers that clone.
		 */
		private Button mBtnCancel;
		private Button mBtnOk;
		//スピナー関連
		private Spinner mSpinnerType;
		private Spinner mSpinnerPosition;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerTextSize;
		//スピナー値保持用
		ArrayList<String> mListBBColorValue;
		/**
		 * Value lists run parallel to their spinners, so a spinner position is used directly as
		 * the list index and both must keep the same order.
		 */
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListTextSizeValue;

		/**
		 * onClick
		 */
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity, so only these two view instances trigger the
			// branches.
			if(v == mBtnCancel){
				// キャンセルボタン
				String lStrClassName = this.getClass().getName();
				lStrClassName = LogAccess.convertClassNm(lStrClassName);
				LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
						"黒板情報入力ダイアログ キャンセルボタン 押下",
						null, "0", mDataInfo, mDataSystem);
				dismiss();
			} else if(v == mBtnOk){
				// 確定ボタン
				String lStrClassName = this.getClass().getName();
				lStrClassName = LogAccess.convertClassNm(lStrClassName);
				LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
						"黒板情報入力ダイアログ 確定ボタン 押下",
						null, "0", mDataInfo, mDataSystem);
				// 入力チェック実行
				if (itemCheck()){
					//画像の選択状態変更用
					mOkFlg = true;
					// データの設定（画像データ）
					DataImage datImageC = (DataImage) mDataImageDispList.get(mSelectPosition).clone();
					// 黒板スピナー設定値Index取得
					int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
					// Position index 0 is stored as position 1, keeping 0 free for "no board".
					int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
					int selectIdxBoardSize     = mSpinnerSize.getSelectedItemPosition();
					// Color and text size are stored as strings from the lists, not as spinner
					// indexes.
					int selectIdxBoardColor    = mSpinnerBBColor.getSelectedItemPosition();
					int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();
					// 黒板種類が選択されている場合（0は黒板無し）
					if(selectIdxBoardType != 0){
						//黒板種類を保持
						mBoardType = selectIdxBoardType;
						// 黒板表示位置
						mBoardPosition = selectIdxBoardPosition + 1;
						// 黒板サイズ
						mBoardSize     = mListSizeValue.get(selectIdxBoardSize);
						// 黒板カラー
						mBoardColor    = mListBBColorValue.get(selectIdxBoardColor);
						// 黒板文字サイズ
						mBoardTextSize = mListTextSizeValue.get(selectIdxBoardTextSize);

						// 黒板マスター情報から黒板定義ファイル取得処理
						DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(mBoardType-1);

						// 機能チェックボックスの選択状態（黒板表示オン）
						mBBDispFlg = "1";

						// 黒板ID
						mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();

						// 選択設定値ログ出力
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
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板設定値:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// 一時格納先の黒板定義ファイル設定値を設定（temp.bbx）
						StringBuilder bbXmlPath_Filename = new StringBuilder();
						// Every confirmation writes its working copy to the same temp.bbx file in
						// the picture work path, overwriting the previous copy.
						bbXmlPath_Filename.append(
								mDataSystem.getPictureWorkPath()).append(
								"temp").append(
								".bbx");
						mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

						// コピー元の黒板定義ファイル設定値を設定
						String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

						// ログ出力（黒板定義ファイルコピー元／コピー先）
						mLogItemList = new ArrayList<LogItem>();
						mLogItem = new LogItem("コピー元");
						mLogItem.setItemVal(strSettingXml);
						mLogItemList.add(mLogItem);
						mLogItem = new LogItem("コピー先");
						mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
						mLogItemList.add(mLogItem);
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// A failed copy is logged with level "1" and not rethrown, so the steps
						// below still read and write mBLACKBOARD_XMLFILE.
						try {
							// 黒板定義ファイルをSettingからコピーして作成
							FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
						} catch (Exception e) {
							// ログ出力（黒板定義ファイルコピーエラー）
							lStrClassName = this.getClass().getName();
							lStrClassName = LogAccess.convertClassNm(lStrClassName);
							LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
									"黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + e.getMessage(),
									null, "1", mDataInfo, mDataSystem);
							e.printStackTrace();
						}
						// データの設定（画像データ）
						datImageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
						// The image clone takes its values from the fields just set, so the fields
						// and the delivered image hold the same settings.
						datImageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
						datImageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
						datImageC.setBLACKBOARD_POSITION(mBoardPosition);
						datImageC.setBLACKBOARD_SIZE(mBoardSize);
						datImageC.setBLACKBOARD_COLOR(mBoardColor);
						datImageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);

						// ログ出力（黒板定義ファイル読み込み）
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE,
								null, "0", mDataInfo, mDataSystem);

						// 黒板XMLファイル読込処理
						mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
						// 黒板XMLファイル設定値を取得
						DataBlackBoardOutputText lOneOutputText = null;
						// Entries are cast to DataBlackBoardOutputText; the loop edits this list,
						// and it is written back to mBBXml afterwards.
						LinkedList<Object> xmlOutputText = mBBXml.getBlackBoardOutputText();

						// 選択設定値ログ出力
						mLogItemList = new ArrayList<LogItem>();
						// 出力値をXMLへセット
						for(int i = 0; i < xmlOutputText.size(); i++){
							// Only entries with output flag "1" are touched. Text numbers "1" to
							// "10" map to the ten input rows; any other number leaves the targets
							// null, and no value is read.
							lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);
							// 入力領域ありの場合
							if(lOneOutputText.getOutputFlg().equals("1")){
								LinearLayout lLLInputTarget = null;
								LinearLayout lLLInputAddTarget = null;
								EditText lETInputTarget = null;

								if(lOneOutputText.getTextNo().equals("1")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input01);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView01);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
								} else
									if(lOneOutputText.getTextNo().equals("2")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input02);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView02);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
								} else
									if(lOneOutputText.getTextNo().equals("3")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input03);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView03);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
								} else
									if(lOneOutputText.getTextNo().equals("4")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input04);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView04);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
								} else
									if(lOneOutputText.getTextNo().equals("5")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input05);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView05);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
								} else
									if(lOneOutputText.getTextNo().equals("6")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input06);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView06);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
								} else
									if(lOneOutputText.getTextNo().equals("7")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input07);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView07);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
								} else
									if(lOneOutputText.getTextNo().equals("8")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input08);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView08);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
								} else
									if(lOneOutputText.getTextNo().equals("9")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input09);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView09);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
								} else
									if(lOneOutputText.getTextNo().equals("10")){
									lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input10);
									lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView10);
									lETInputTarget = (EditText)findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
								}

								// 表示中の入力領域のみ入力値を取得

								if(lLLInputTarget != null){
									// Hidden rows are skipped, so their entries keep the value
									// already in the XML file.
									if(lLLInputTarget.getVisibility() == View.VISIBLE){
										// When the add view is visible, the value comes from the
										// list selection through saveCommentBB instead of the edit
										// text.
										if(lLLInputAddTarget.getVisibility() == View.VISIBLE){
											//リスト選択の場合
											String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget, lETInputTarget, lOneOutputText);
											// The value is escaped before it is stored in the XML,
											// and the log records the escaped form.
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
											lOneOutputText.setDataValue(strDataValueOut);

											// ログ出力（黒板入力値）
											mLogItem = new LogItem(lOneOutputText.getInputTitle());
											mLogItem.setItemVal(strDataValueOut);

										} else{
											// 入力値を設定
											String strInputValue =	lETInputTarget.getText().toString();
											String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
											lOneOutputText.setDataValue(strDataValueOut);

											// ログ出力（黒板入力値）
											mLogItem = new LogItem(lOneOutputText.getInputTitle());
											mLogItem.setItemVal(strDataValueOut);
										}
										//黒板書き込み設定値ログ出力
										mLogItemList.add(mLogItem);
									}
								}
								// リストへセット
								xmlOutputText.set(i, lOneOutputText);
							}
						}
						// 出力（黒板コメント情報）を書き込み
						mBBXml.setBlackBoardOutputText(xmlOutputText);

						// 黒板内容設定値ログ出力
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板内容設定値:",
								mLogItemList, "0", mDataInfo, mDataSystem);

						// 書き出し処理
						PictureDispActivity.writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);

						// 同期対象の場合は、同期する
						if(datImageC.getSYNCHRONIZE().equals("1")){
							// Passes the last entry the loop read, whatever its output flag, or
							// null when the XML has no output texts.
							PictureDispActivity.synchronizeComment(datImageC, lOneOutputText, 0);
						}

					} else {
						// ログ出力（未選択の場合）
						lStrClassName = this.getClass().getName();
						lStrClassName = LogAccess.convertClassNm(lStrClassName);
						LogAccess.outputLogThread(lStrClassName, "CustomBlackBoardEditDialog onClick",
								"黒板情報入力ダイアログ 黒板設定値:黒板無し",
								null, "0", mDataInfo, mDataSystem);
						//データ初期化
						// 機能チェックボックスの選択状態（黒板表示オフ）
						mBBDispFlg = "0";
						// 黒板ID
						mBLACKBOARD_ID = "";
						// 黒板XMLファイル
						mBLACKBOARD_XMLFILE = "";
						// 黒板表示位置
						mBoardPosition = 0;
						// 黒板サイズ
						mBoardSize     = 0;
						// 黒板カラー
						mBoardColor    ="0";
						// 黒板文字サイズ
						mBoardTextSize = "0";

						// データの設定（画像データ）
						datImageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
						// No-board branch: empty ID and file, 0 position and size, and "0" color
						// and text size mark the image as having no board.
						datImageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
						datImageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
						datImageC.setBLACKBOARD_POSITION(mBoardPosition);
						datImageC.setBLACKBOARD_SIZE(mBoardSize);
						datImageC.setBLACKBOARD_COLOR(mBoardColor);
						datImageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);

					}

					// 黒板表示ありの場合 黒板設定に係る値を設定
					if(!mBBDispFlg.equals("0")){
						// OK時点の黒板を即時更新するための準備
						SharedPreferences sharedPreferences = getSharedPreferences(PictureGroupActivity.this.getPackageName(), Activity.MODE_PRIVATE);

						// 黒板表示時の黒板処理
						PictureActivity.makeWorkBB(datImageC, mDataSystem, mDataInfo, mBLACKBOARD_XMLFILE, sharedPreferences, false);
					}


					// Only the clone carries the new settings; this method does not change
					// mDataImageDispList.
					setDeliveryData("CALS_DATA_IMAGE", datImageC);
				} // 入力チェック実行
				// Runs whether or not itemCheck passed, so the dialog also closes when the input
				// check fails, and mOkFlg stays unchanged in that case.
				dismiss();
			}
		}
	}  // 黒板情報入力ダイアログ
}
