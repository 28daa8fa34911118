package jp.co.dradelor.gweb.apps.activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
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
 * The blackboard fields mirror the current image's settings. The edit dialog updates them together
 * with the matching DataImage entry.
 */
public class PictureDispActivity extends GWebBaseActivity {

	//----------------------------------------------------------------------------------
	//	変数定義
	//----------------------------------------------------------------------------------
	/* ダイアログ表示中 */
	private boolean bDialogDisp;

	/* 黒板情報 */
	private String mBBDispFlg;
	private DataBlackBoardXml mBBXml;
	private String mBLACKBOARD_ID;
	private String mBLACKBOARD_XMLFILE;
	private String mBoardColor;
	private int mBoardPosition;
	private float mBoardSize;
	private String mBoardTextSize;
	private int mBoardType;

	/* 画像・システム情報 */
	private List<DataImage> mDataImageList;
	private DataInfo mDataInfo;
	private DataSystem mDataSystem;

	/* ログ項目 */
	private LogItem mLogItem;
	private List<LogItem> mLogItemList;

	/* 表示状態 */
	private int mRotateDegree;
	private int mCurrentDispIndex;

	/**------------------------------------------------------
	 * 黒板編集ダイアログインナークラス
	 *-------------------------------------------------------*/
	class CustomBlackBoardEditDialog extends Dialog implements android.view.View.OnClickListener {

		//----------------------------------------------------------------------------------
		//	変数定義
		//----------------------------------------------------------------------------------
		/* 黒板設定 */
		private Spinner mSpinnerType;
		private Spinner mSpinnerPosition;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerTextSize;

		/* 設定値 */
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListBBColorValue;
		ArrayList<String> mListTextSizeValue;

		/* ボタン */
		private Button mBtnCancel;
		private Button mBtnOk;

		/**
		 * Cancel only logs and closes the dialog. OK applies the chosen blackboard type, position,
		 * size, color and text size to the current image, rewrites its blackboard XML from the
		 * input rows, and redraws.
		 */
		@Override
		public void onClick(final View pView) {

			// Buttons are told apart by reference identity, so clicks from any other view do
			// nothing.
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
						// Spinner positions are 0-based, but stored positions start at 1 because 0
						// means "no blackboard" (see the none branch below). For example, picking
						// the first position item stores 1.
						mBoardPosition = selectIdxBoardPosition + 1;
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
							// If the image has no XML name yet, the name is removeFileExtension of
							// the image data file plus ".bbx". This derived name is used only for
							// the path; the image's BLACKBOARD_XMLFILE field is left as it was in
							// this branch.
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
							String strXmlFileName = removeFileExtension(dataimage.getDATA_FILE());
							strXmlFileName = strXmlFileName + ".bbx";									// 拡張子を付けたXMLファイル名
							bbXmlPath_Filename.append(strXmlFileName);
							//	Activity変数に保持
							mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

							/** 黒板情報定義ファイルを黒板用ファイルにコピー */
							String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

							// This replaces the log list. mLogItem is reused as a scratch holder
							// for each entry.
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

							// A copy failure is only logged and processing continues. readXmlData
							// below then reads whatever file is at the target path.
							try {
								FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
							} 
							catch(Exception e) {
								e.printStackTrace();
								LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), 
										"CustomBlackBoardEditDialog onClick", 
										"黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:"+e.getMessage(),
										null, "1", mDataInfo, mDataSystem);
							}

							/*** 画像の黒板情報の状況を設定 画像情報のメンバデータ ***/
							//	Activity変数単位のmBBDispFlg, mBLACKBOARD_ID, mBLACKBOARD_XMLFILEも
							//	変更後の新しい値と同じ値に上書きしている
							dataimage.setBLACKBOARD_DISP_FLG("1");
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
						// The XML is read after the keep-or-copy decision, so the fields start
						// from either the previous input or the template's defaults.
						mBBXml = readXmlData(mBLACKBOARD_XMLFILE);
						DataBlackBoardOutputText lOneOutputText = null;

						//	入力項目数分処理
						LinkedList<Object> xmlOutputText = mBBXml.getBlackBoardOutputText();
						mLogItemList = new ArrayList<LogItem>();

						// Only entries with output flag "1" and TextNo "1" to "10" are bound to
						// input rows. Any other TextNo leaves the targets null, and that entry is
						// put back unchanged.
						for (int i = 0; i < xmlOutputText.size(); i++) {
							lOneOutputText = (DataBlackBoardOutputText)xmlOutputText.get(i);

							//	入力可能な項目のみ処理
							if (lOneOutputText.getOutputFlg().equals("1"))	{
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
								// The entry is written back at the same index so the list order,
								// and so the output order, is preserved.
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
						// Position and size 0 mark "no blackboard", and the ID becomes "0".
						// mBoardColor and mBoardTextSize keep their previous values in these
						// fields.
						mBoardPosition = 0;
						mBoardSize = 0;
						mBLACKBOARD_ID = "0"; // 黒板なしの場合は"0"

						/** 既存の黒板XMLファイルを削除 */
						DataImage dataimage	= mDataImageList.get(mCurrentDispIndex);
						// The file is deleted only if the image was showing a blackboard and has a
						// stored name. The result of delete is not checked.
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
				this.dismiss();
			}
		}
	}

}
