package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * Holds the project data, system data and displayed image list that the blackboard edit dialog
 * reads.
 */
public class PictureActivity extends GWebBaseActivity {

	/** 選択位置 */
	private int mSelectPosition = 0;
	private List<DataImage> mDataImageDispList = null;
	/** ログアクセス */
	private List<LogItem> mLogItemList = null;
	private LogItem mLogItem = null;
	/** 案件管理情報データ */
	private DataInfo mDataInfo = null;
	/** システム管理情報データ */
	private DataSystem mDataSystem = null;
	private Context mContext = null;

	/**
	 * Dialog for entering blackboard text. The layout has ten fixed input rows, each with a title,
	 * an input field and an extra view area. The blackboard XML decides which rows are shown.
	 */
	public class CustomBlackBoardEditDialog extends Dialog implements android.view.View.OnClickListener {

		private boolean itemCheck() {
			return true;
		}

		/**
		 * Fills the rows for the blackboard type at pPosition, using the image at mSelectPosition
		 * in mDataImageDispList. Each shown item's initial value is logged in one call at the end.
		 */
		private void dispBlackBoardEditData(int pPosition) {

			// 全て非表示にして初期化
			LinearLayout lLLInput01 = (LinearLayout) findViewById(R.id.ll_input01);
			LinearLayout lLLInput02 = (LinearLayout) findViewById(R.id.ll_input02);
			LinearLayout lLLInput03 = (LinearLayout) findViewById(R.id.ll_input03);
			LinearLayout lLLInput04 = (LinearLayout) findViewById(R.id.ll_input04);
			LinearLayout lLLInput05 = (LinearLayout) findViewById(R.id.ll_input05);
			LinearLayout lLLInput06 = (LinearLayout) findViewById(R.id.ll_input06);
			LinearLayout lLLInput07 = (LinearLayout) findViewById(R.id.ll_input07);
			LinearLayout lLLInput08 = (LinearLayout) findViewById(R.id.ll_input08);
			LinearLayout lLLInput09 = (LinearLayout) findViewById(R.id.ll_input09);
			LinearLayout lLLInput10 = (LinearLayout) findViewById(R.id.ll_input10);
			LinearLayout lLLInputAddView01 = (LinearLayout) findViewById(R.id.ll_inputAddView01);
			LinearLayout lLLInputAddView02 = (LinearLayout) findViewById(R.id.ll_inputAddView02);
			LinearLayout lLLInputAddView03 = (LinearLayout) findViewById(R.id.ll_inputAddView03);
			LinearLayout lLLInputAddView04 = (LinearLayout) findViewById(R.id.ll_inputAddView04);
			LinearLayout lLLInputAddView05 = (LinearLayout) findViewById(R.id.ll_inputAddView05);
			LinearLayout lLLInputAddView06 = (LinearLayout) findViewById(R.id.ll_inputAddView06);
			LinearLayout lLLInputAddView07 = (LinearLayout) findViewById(R.id.ll_inputAddView07);
			LinearLayout lLLInputAddView08 = (LinearLayout) findViewById(R.id.ll_inputAddView08);
			LinearLayout lLLInputAddView09 = (LinearLayout) findViewById(R.id.ll_inputAddView09);
			LinearLayout lLLInputAddView10 = (LinearLayout) findViewById(R.id.ll_inputAddView10);
			// Every row is hidden first, so rows shown for a previously selected blackboard do not
			// stay visible when the new one uses fewer items.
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

			// 黒板種類選択未選択の場合
			if (pPosition == 0) {
				// Position 0 is the "not selected" entry, so every row stays hidden. Any other
				// position maps to blackboard list index pPosition-1; for example, position 3
				// reads entry 2.
				return;
			}

			// システム管理情報.黒板XMLに基づくXMLファイルから黒板情報を読み込む
			DataBlackBoardManage datBBM = (DataBlackBoardManage) mDataSystem.getListBlackBoardManage().get(pPosition-1);

			// The path is plain string concatenation, so the separator must already end
			// BLACKBOARDPATH or begin BLACKBOARD_XML.
			String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();
			// ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog dispBlackBoardEditData",
					"黒板情報入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML, null, "0", mDataInfo, mDataSystem);
			// 黒板XMLファイルを読み込み
			DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);

			// 写真リストから現在表示している写真の位置を取得し、写真種別情報を取得する。
			DataImage dataimage = (DataImage) mDataImageDispList.get(mSelectPosition);

			// View取得してセット
			TextView lTVTitle01 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle01);
			TextView lTVTitle02 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle02);
			TextView lTVTitle03 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle03);
			TextView lTVTitle04 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle04);
			TextView lTVTitle05 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle05);
			TextView lTVTitle06 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle06);
			TextView lTVTitle07 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle07);
			TextView lTVTitle08 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle08);
			TextView lTVTitle09 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle09);
			TextView lTVTitle10 = (TextView) findViewById(R.id.PictureDispBlackBoardInputDlgInputItemTitle10);
			EditText lETInput01 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
			EditText lETInput02 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
			EditText lETInput03 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
			EditText lETInput04 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
			EditText lETInput05 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
			EditText lETInput06 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
			EditText lETInput07 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
			EditText lETInput08 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
			EditText lETInput09 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
			EditText lETInput10 = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);

			// 項目の数だけループ
			mLogItemList = new ArrayList<LogItem>();
			// The log list is rebuilt on each call, so it holds only the rows of the blackboard
			// now selected.
			for (int i = 0; i < lXmlData.getBlackBoardOutputText().size(); i++) {
				DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lXmlData.getBlackBoardOutputText().get(i);
				// 出力対象チェック
				if (!bbOutText.getOutputFlg().equals("1")) {
					continue;
				}
				// 対象項目セット
				LinearLayout lLLInputTarget = null;
				LinearLayout lLLInputAddTarget = null;
				TextView lTVTitleTarget = null;
				EditText lETInputTarget = null;
				if (bbOutText.getTextNo().equals("1")) {
					lLLInputTarget = lLLInput01;
					lLLInputAddTarget = lLLInputAddView01;
					lTVTitleTarget = lTVTitle01;
					lETInputTarget = lETInput01;
				} else if (bbOutText.getTextNo().equals("2")) {
					lLLInputTarget = lLLInput02;
					lLLInputAddTarget = lLLInputAddView02;
					lTVTitleTarget = lTVTitle02;
					lETInputTarget = lETInput02;
				} else if (bbOutText.getTextNo().equals("3")) {
					lLLInputTarget = lLLInput03;
					lLLInputAddTarget = lLLInputAddView03;
					lTVTitleTarget = lTVTitle03;
					lETInputTarget = lETInput03;
				} else if (bbOutText.getTextNo().equals("4")) {
					lLLInputTarget = lLLInput04;
					lLLInputAddTarget = lLLInputAddView04;
					lTVTitleTarget = lTVTitle04;
					lETInputTarget = lETInput04;
				} else if (bbOutText.getTextNo().equals("5")) {
					lLLInputTarget = lLLInput05;
					lLLInputAddTarget = lLLInputAddView05;
					lTVTitleTarget = lTVTitle05;
					lETInputTarget = lETInput05;
				} else if (bbOutText.getTextNo().equals("6")) {
					lLLInputTarget = lLLInput06;
					lLLInputAddTarget = lLLInputAddView06;
					lTVTitleTarget = lTVTitle06;
					lETInputTarget = lETInput06;
				} else if (bbOutText.getTextNo().equals("7")) {
					lLLInputTarget = lLLInput07;
					lLLInputAddTarget = lLLInputAddView07;
					lTVTitleTarget = lTVTitle07;
					lETInputTarget = lETInput07;
				} else if (bbOutText.getTextNo().equals("8")) {
					lLLInputTarget = lLLInput08;
					lLLInputAddTarget = lLLInputAddView08;
					lTVTitleTarget = lTVTitle08;
					lETInputTarget = lETInput08;
				} else if (bbOutText.getTextNo().equals("9")) {
					lLLInputTarget = lLLInput09;
					lLLInputAddTarget = lLLInputAddView09;
					lTVTitleTarget = lTVTitle09;
					lETInputTarget = lETInput09;
				} else if (bbOutText.getTextNo().equals("10")) {
					lLLInputTarget = lLLInput10;
					lLLInputAddTarget = lLLInputAddView10;
					lTVTitleTarget = lTVTitle10;
					lETInputTarget = lETInput10;
				}
				// Only TextNo "1" to "10" have a row. Any other number is skipped and nothing is
				// shown for it.
				if (lLLInputTarget == null) {
					continue;
				}
				lLLInputTarget.setVisibility(View.VISIBLE);
				lTVTitleTarget.setText(bbOutText.getInputTitle());

				// 表示する内容を取得
				String strDataValueDefault = bbOutText.getDataValueDefault();
				// A default that matches none of the ## tags below leaves the field empty. The
				// add-view layout is cleared here because createCommentBB adds views into it, and
				// they would otherwise pile up across calls.
				String strDataValue = "";
				// 追加表示用レイアウトのViewを削除する。
				lLLInputAddTarget.removeAllViews();
				// 案件名
				if (strDataValueDefault.equals("##PROJECT_NM")) {
					strDataValue = mDataInfo.getPROJECT_NM();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 施工場所
				} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
					strDataValue = mDataInfo.getPROJECT_ADDRESS();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 施工者
				} else if (strDataValueDefault.equals("##USERNAME")) {
					// An empty contractor user name falls back to the system default user name.
					if (mDataInfo.getCONTRACTOR_USERNAME().equals("")) {
						strDataValue = mDataSystem.getUserName_Default();
					} else {
						strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 所属
				} else if (strDataValueDefault.equals("##SYOZOKU_NM")) {
					strDataValue = mDataSystem.getSyozokuNm_Default();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 写真名
				} else if (strDataValueDefault.equals("##PICTURE_NM")) {
					// Synchronized images ("1") take their name from INFO_COMMENT, others from
					// BLACKBOARD_COMMENT. An empty comment falls back to PICTURE_NM. A comment
					// containing ##01 or ##02 is passed to createCommentBB together with this
					// row's add-view layout.
					if (dataimage.getSYNCHRONIZE().equals("1")) {
						if (dataimage.getINFO_COMMENT().equals("")) {
							strDataValue = dataimage.getPICTURE_NM();
						} else if (dataimage.getINFO_COMMENT().contains("##01") || dataimage.getINFO_COMMENT().contains("##02")) {
							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
						} else {
							strDataValue = dataimage.getINFO_COMMENT();
						}
					} else {
						if (dataimage.getBLACKBOARD_COMMENT().equals("")) {
							strDataValue = dataimage.getPICTURE_NM();
						} else if (dataimage.getBLACKBOARD_COMMENT().contains("##01") || dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
							strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
						} else {
							strDataValue = dataimage.getBLACKBOARD_COMMENT();
						}
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 写真年月日
				} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
					// This is the current device date when the dialog is filled, not a date read
					// from the image. It uses the default locale.
					Date today = new Date();
					SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
					strDataValue = f.format(today);
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 画像コメント
				} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
					// An empty INFO_COMMENT falls back to the image's COMMENT.
					if (dataimage.getINFO_COMMENT().equals("")) {
						strDataValue = dataimage.getCOMMENT();
					} else {
						strDataValue = dataimage.getINFO_COMMENT();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 請負者工事番号
				} else if (strDataValueDefault.equals("##PROJECT_NO")) {
					// An empty contractor project number falls back to the project number.
					if (mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
						strDataValue = mDataInfo.getPROJECT_NO();
					} else {
						strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 表示名称
				} else if (strDataValueDefault.equals("##DISP_NAME")) {
					strDataValue = mDataInfo.getDISP_NAME();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// ユーザー名称（元からあったやつ）
				} else if (strDataValueDefault.equals("##USERNAME_ORG")) {
					strDataValue = mDataSystem.getUserName_Default();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 請負者ユーザー名称
				} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
					strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
					// 元請者ユーザー名称
				} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
					strDataValue = mDataInfo.getBUILDER_NAME();
					// An empty builder name falls back to the system default user name.
					if (strDataValue.equals("")) {
						strDataValue = mDataSystem.getUserName_Default();
					}
					mLogItem = new LogItem(bbOutText.getInputTitle());
					mLogItem.setItemVal(strDataValue);
				}

				// 最大行数計算、フィルター設定
				int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
				// LineMaxCnt and LineMaxLength must be integer strings. parseInt throws
				// NumberFormatException otherwise, and the rows after this one are not filled.
				int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
				int iMaxLength = 0;
				// 改行数が1の場合は改行なしなのでこちらの計算
				if (iMaxLines == 1) {
					// A single-line field allows twice the configured line length, so a line
					// length of 20 gives a 40-character limit.
					iMaxLength = iMaxLineLength * 2;
					lETInputTarget.setMaxLines(1);
					lETInputTarget.setSingleLine(true);
				} else {
					// A multi-line field allows one extra character per line on top of lines times
					// length, so 3 lines of 20 give 63.
					iMaxLength = (iMaxLineLength * iMaxLines) + iMaxLines;
					// Multi-line fields align text to the top and get a minimum height of 300
					// pixels, so several lines are visible at once.
					lETInputTarget.setMaxLines(iMaxLines);
					lETInputTarget.setSingleLine(false);
					lETInputTarget.setGravity(Gravity.TOP);
					lETInputTarget.setMinHeight(300);
				}
				// setFilters replaces any filter already on the field. Setting it before setText
				// means a default value longer than iMaxLength is cut to the limit when it is
				// shown.
				InputFilter[] inputFilter = {new InputFilter.LengthFilter(iMaxLength)};
				lETInputTarget.setFilters(inputFilter);
				lETInputTarget.setText(strDataValue);
				// ログアクセス用に設定したログアイテムを追加。
				mLogItemList.add(mLogItem);
			}
			// ログ出力
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 黒板内容初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
		}
	}
}
