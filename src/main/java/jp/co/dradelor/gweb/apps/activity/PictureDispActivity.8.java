package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity {

	private Context mContext;

	private DataInfo mDataInfo;

	private DataSystem mDataSystem;

	private List<DataImage> mDataImageList;

	private int mCurrentDispIndex;

	// 黒板XMLファイル
	private String mBLACKBOARD_XMLFILE;

	// 電子小黒板の色パターン判定
	private boolean mBBColor;


	private LogItem mLogItem;

	private List<LogItem> mLogItemList;

	/**
	 * 黒板情報入力ダイアログ
	 */
	class CustomBlackBoardEditDialog extends Dialog
										implements View.OnClickListener  {

		// キャプションデータ
		private Spinner mSpinnerType;			// 黒板種別選択スピナー
		private Spinner mSpinnerPosition;		// 表示位置選択スピナー
		private Spinner mSpinnerSize;			// 表示サイズ選択スピナー
		private Spinner mSpinnerBBColor;		// 黒板カラー選択スピナー
		private Spinner mSpinnerTextSize;		// 文字サイズ選択スピナー

		// ****************************************
		// 選択肢データ
		// ****************************************
		ArrayList<String> mListSize;
		ArrayList<Float> mListSizeValue;

		ArrayList<String> mListBBColor;
		ArrayList<String> mListBBColorValue;

		ArrayList<String> mListTextSize;
		ArrayList<String> mListTextSizeValue;

		// 戻り値(XMLデータ格納)
		DataBlackBoardXml mRetXmlData;

		private Button mBtnOk;
		private Button mBtnCancel;

		private boolean bInitFlg;

		/**
		 * Builds the board-edit dialog. It fills each spinner, selects values from the current
		 * image or the defaults, logs the initial values, and draws the board. The log list is
		 * rebuilt on each call.
		 */
		@Override
		protected void onCreate(Bundle pSavedInstanceState) {
			super.onCreate(pSavedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
										"CustomBlackBoardEditDialog onCreate",
										"黒板情報入力ダイアログ 表示処理 開始",
										null, "0", mDataInfo, mDataSystem);

			// 小黒板初期表示を見せないための処理
			bInitFlg = true;

			// mCurrentDispIndex must be a valid index into mDataImageList, otherwise get throws
			// before the layout is built.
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

			// Index 0 is a placeholder with ID "0" and empty file names. Every real board
			// therefore sits one position higher in the spinner than in getListBlackBoardManage().
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			bbmWork.setBLACKBOARD_ID("0");	// ID           0:無し
			bbmWork.setBLACKBOARD_IMG_G(""); // ピクチャファイル名 カラー パス付き
			bbmWork.setBLACKBOARD_IMG_W(""); // ピクチャファイル名 白黒 パス付き
			bbmWork.setBLACKBOARD_IMG_B(""); // ピクチャファイル名 黒白 パス付き
			bbmWork.setBLACKBOARD_NM("なし"); // 黒板名称
			bbmWork.setBLACKBOARD_XML(""); // XMLファイル名 パス付き
			wBlackBoardManage.add(bbmWork);

			mBBColor = false;

			// DataBlackBoardManage にピクチャファイル、XMLファイル名にパスを追加しメモリに持つ
			for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {

				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				bbmWork1.setBLACKBOARD_ID(
						mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
				bbmWork1.setBLACKBOARD_IMG_G(
						mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
				// An empty name is kept empty rather than prefixed with the path, so an empty
				// string still means "no such variant". The G image is always prefixed.
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")) {
					bbmWork1.setBLACKBOARD_IMG_W("");
				} else {
					bbmWork1.setBLACKBOARD_IMG_W(
							mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
					// If any board has a white or black variant image, the color spinner offers
					// three choices instead of one. mBBColor is reset to false above before this
					// scan.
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
			// Focusable is reused as a one-shot flag: while it is false, the first selection event
			// after bInitFlg is cleared only sets it back to true and does not redraw, so the
			// initial selection set in onCreate cannot overwrite the loaded board data. Only later
			// selections redraw.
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

			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			// These values pair by index with mListSize. For example, index 2 corresponds to scale
			// 1.5f.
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
			// mListBBColor and mListBBColorValue must grow together so that a spinner index maps
			// to the same color code. With mBBColor false both hold a single entry, "0".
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

			// Only "1" loads stored board data. Any other flag value falls through to the defaults
			// in the else branch.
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
				// If no XML name is stored, one is built from the photo file name passed through
				// removeFileExtension, with ".bbx" appended. The full path is DATA_PATH +
				// IMAGEPATH + separator + that name.
				if(lBLACKBOARD_XMLFILE.equals("")) {
					lBLACKBOARD_XMLFILE = removeFileExtension(dataimage.getDATA_FILE()) + ".bbx";
				}
				// XMLファイル
				bbXmlPath_Filename.append(lBLACKBOARD_XMLFILE);

				mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();

				mRetXmlData = readXmlData(mBLACKBOARD_XMLFILE);

				// 黒板種別選択スピナーを特定する
				int iPosition = 0;

				mLogItemList = new ArrayList<LogItem>();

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
				// A stored position of 0 selects index 6. Any other stored value is treated as
				// 1-based, so stored 1 selects index 0.
				if(dataimage.getBLACKBOARD_POSITION()== 0) {
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				} else {
					mSpinnerPosition.setSelection(dataimage.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);

				mLogItem = new LogItem("表示サイズ");
				// Index 1 (1.0f) is the fallback when the stored size equals none of the listed
				// values. In that case the log item gets no value. The match uses exact float
				// equality against the same literals listed in mListSizeValue.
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

				mSpinnerBBColor.setSelection(0);
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				// When only one color choice exists, the selection and logged value stay at 0
				// whatever color the image stores.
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

			bInitFlg = false;

			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
										"CustomBlackBoardEditDialog onCreate",
										"黒板情報入力ダイアログ 表示処理 終了",
										null, "0", mDataInfo, mDataSystem);

		}

	}

}
