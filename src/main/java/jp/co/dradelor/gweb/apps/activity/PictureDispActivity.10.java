package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * Picture display screen; the inner dialog edits the board fields of the image at
 * mCurrentDispIndex.
 */
public class PictureDispActivity extends GWebBaseActivity{

	//******************************************************************
	// メンバ変数
	//******************************************************************
	private DataSystem mDataSystem;				// システムデータ
	private DataInfo mDataInfo;					// 写真Info
	private Context mContext;
	private List<DataImage> mDataImageList;		// 画像データリスト
	private int mCurrentDispIndex;
	/**
	 * When true the dialog runs as comment input: board type, position and colour rows are hidden,
	 * input rows get a fixed minimum width, and they are not made visible in the default-value
	 * path.
	 */
	private boolean mDialogCommentOnly;
	/**
	 * Rebuilt on every display of the board fields and passed to the log as the initial board
	 * contents.
	 */
	private List<LogItem> mLogItemList;
	private LogItem mLogItem;

	/**
	 * 黒板情報入力のダイアログ
	 */
	class CustomBlackBoardEditDialog extends Dialog implements android.view.View.OnClickListener{
		
		/**
		 * 黒板情報編集データの表示を行う
		 * @param pPosition	選択したリスト
		 * @param pBBXml	黒板設定ＸＭＬ（nullの場合は選択した黒板のＸＭＬを読み込む）
		 */
		private void DispBlackBoardEditData(int pPosition,DataBlackBoardXml pBBXml) {

			//黒板情報コメント追加機能の場合は「黒板種類」「黒板位置」「黒板色」は表示しない
			if(mDialogCommentOnly){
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
			
			// Every call starts with all ten rows and their extra-view containers hidden, so rows
			// from a previously shown board do not stay on screen.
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
				// Position 0 is the non-board entry, so it shows no fields and logs nothing.
				return;
			}
			
			String strBLACKBOARD_XML = "";			//選択した黒板ＩＤのＸＭＬファイル名
			DataBlackBoardXml lXmlData = null;		//黒板設定ＸＭＬ

			// With no XML given, the board comes from manage list entry pPosition - 1, because
			// position 0 is the non-board entry; for example, position 3 reads entry 2.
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

			// mCurrentDispIndex must be a valid index into mDataImageList.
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

			// Only the first version entry is read; the list must not be empty. Version "2"
			// changes which rows are rebuilt from image comments below.
			DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lXmlData.getBlackBoardVersion().get(0);
			String BBVersion = bbVersion.getVersion();

			// A new list on each call, so the log holds only the rows of this display.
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

					// TextNo "1" to "10" selects one of the ten fixed rows; any other value leaves
					// the targets null and the entry is skipped.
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
							// In comment mode visibility is left as set above, so a row shows only
							// where a later branch makes it visible.
							lLLInputTarget.setMinimumWidth(900);
						}else{
							lLLInputTarget.setVisibility(View.VISIBLE);
						}

						lTVTitleTarget.setText(bbOutText.getInputTitle());

						// With no XML given, fields are filled from the "##" default tokens.
						// Otherwise the values stored in the given XML are shown.
						if (pBBXml == null) {
							// 初期値を設定
							String strDataValueDefault = bbOutText.getDataValueDefault();
							strDataValue = "";
							// Extra views are cleared only in this path, before createCommentBB
							// may add new ones.
							lLLInputAddTarget.removeAllViews();
							// A default that matches none of the tokens below leaves the field
							// empty.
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
								// An empty contractor user name falls back to the system default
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
								strDataValue = dataimage.getLOADDATE();

								// 時刻情報が入っているので、日付部分のみ抜き出し
								strDataValue = strDataValue.substring(0, 10);
								
								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
								//写真コメント
								if (dataimage.getINFO_COMMENT().equals("")) {
									strDataValue = dataimage.getCOMMENT();
								} else {
									strDataValue = dataimage.getINFO_COMMENT();
								}

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);

							} else if (strDataValueDefault.equals("##PROJECT_NO")) {
								// The contractor project number, when present, takes priority over
								// PROJECT_NO.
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
								strDataValue = mDataInfo.getBUILDER_NAME();
								// An empty builder name falls back to the system default user
								// name.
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
								strDataValue = bbOutText.getDataValue();

								//ログ出力用
								mLogItem = new LogItem(bbOutText.getInputTitle());
								mLogItem.setItemVal(strDataValue);
							}
						}

						// Both limits come from the XML as text; a non-numeric value throws
						// NumberFormatException.
						int LineMaxCnt = Integer.parseInt(bbOutText.getLineMaxCnt());
						int LineMaxLength = Integer.parseInt(bbOutText.getLineMaxLength());

						int maxlength = 0;
						// Single line allows twice the line length, for example 20 gives 40.
						// Multi-line allows length times lines plus one per line, for example 20 ×
						// 3 + 3 = 63.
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
						// setFilters replaces any filters already on the field. The filter is set
						// before setText, so the initial value is also cut to maxlength.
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

			// Logs the initial values of every row shown, with a message that tells the two dialog
			// modes apart.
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
	}
}
