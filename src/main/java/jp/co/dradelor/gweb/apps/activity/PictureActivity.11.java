package jp.co.dradelor.gweb.apps.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * <pre>
 * 写真画面クラスです
 * </pre>
*/
public class PictureActivity extends GWebBaseActivity {

	//ログ用品目リスト
	private List<LogItem> mLogItemList;
	//ログ用アイテム
	private LogItem mLogItem;

	// Activityのコンテキスト
	private Context mContext;

	//OKフラグ
	private boolean mOkFlg;

	// メンバ変数-------------------------------------------------------------------------
	// 情報データ
	private DataInfo mDataInfo;
	// システムデータ
	private DataSystem mDataSystem;
	// ----- メンバ変数ここまで

	/**
	 * <pre>
	 * 黒板情報変更ダイアログクラス
	 * </pre>
	*/
    public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener{
    	/** OKボタン */
    	private Button mBtnOk;
    	/** キャンセルボタン */
    	private Button mBtnCancel;
    	/** 黒板種別選択スピナー */
    	private Spinner mSpinnerType;
    	/** 表示位置選択スピナー */
    	private Spinner mSpinnerPosition;
    	/** 大きさ選択スピナー */
		private Spinner mSpinnerSize;
		/** 文字サイズ選択スピナー */
		private Spinner mSpinnerTextSize;
		/** 黒板色選択スピナー */
		private Spinner mSpinnerBBColor;
		/** 表示大きさリスト */
		ArrayList<String> mListSize;
		/** 表示大きさリスト値 */
		ArrayList<Float> mListSizeValue;
		/** 黒板色リスト */
		ArrayList<String> mListBBColor;
		/** 黒板色リスト値 */
		ArrayList<String> mListBBColorValue;
		/** 初期化フラグ */
		private boolean bInitFlg;
		/** 文字サイズリスト */
		ArrayList<String> mListTextSize;
		/** 文字サイズリスト値 */
		ArrayList<String> mListTextSizeValue;
		/** 黒板xmlデータクラスへ */
		DataBlackBoardXml mRetXmlData;
		/** 白/黒背景画像を持つ黒板の有無フラグ */
		private boolean mBBColor = false;

	    /** コンストラクタ
	     * @param context 親コンテキスト
	    */
		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 開始",
					null, "0", mDataInfo, mDataSystem);

			bInitFlg = true;
			// Reset on every show, so an earlier OK does not carry over into this dialog.
			mOkFlg = false;

			LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.picture_disp_blackboard_input_dlg, null);

			setContentView(dialogLayout);

			//画面回転を横にする
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			//確認ボタン
			mBtnOk = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
			mBtnOk.setOnClickListener(this);
			//キャンセルボタン
			mBtnCancel = (Button)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			//黒板種別
			mSpinnerType = (Spinner)dialogLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
			BlackBoardTypeAdapter Adapter = new BlackBoardTypeAdapter(mContext);
			//黒板管理データリスト
			ArrayList<DataBlackBoardManage> wBlackBoardManage= new ArrayList<DataBlackBoardManage>();
			//データ格納
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			// This placeholder with ID "0" always takes adapter index 0. Every index mapping below
			// relies on that offset of one.
			bbmWork.setBLACKBOARD_ID("0");
			bbmWork.setBLACKBOARD_IMG_G("");
			bbmWork.setBLACKBOARD_IMG_W("");
			bbmWork.setBLACKBOARD_IMG_B("");
			bbmWork.setBLACKBOARD_NM("なし");
			bbmWork.setBLACKBOARD_XML("");
			wBlackBoardManage.add(bbmWork);

			// This becomes true if at least one board has a non-empty white or black image. It
			// decides whether the color spinner offers more than one choice.
			mBBColor = false;

			//なし以外を設定
			for (int i=0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
				//作成データ管理
				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				//ID
				bbmWork1.setBLACKBOARD_ID(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
				//緑背景
				bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
				//白背景
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")){
					bbmWork1.setBLACKBOARD_IMG_W("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
					//白データが空でないとき
					mBBColor = true;
				}
				//黒背景
				if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals("")){
					bbmWork1.setBLACKBOARD_IMG_B("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH()+mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
					//黒データが空でないとき
					mBBColor = true;
				}
				//名前
				bbmWork1.setBLACKBOARD_NM(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
				//黒板XML
				bbmWork1.setBLACKBOARD_XML(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());
				wBlackBoardManage.add(bbmWork1);
			}

			//黒板の色を伝える
			Adapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
			Adapter.setData(wBlackBoardManage);
			mSpinnerType.setFocusable(false);
			mSpinnerType.setAdapter(Adapter);

			mSpinnerType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(
						AdapterView<?> spinner,
						View view,
						int position,
						long id
					)
				{
					// While bInitFlg is true, selection events from the setSelection calls below
					// are ignored. The spinner starts non-focusable, so the first event after
					// setup only makes it focusable and is skipped too. Only later selections
					// reload the edit data.
					if (!bInitFlg) {
						Spinner list = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
						if (!list.isFocusable()) {
							list.setFocusable(true);
						} else {
							LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onItemSelected",
									"黒板情報入力ダイアログ 黒板タイプ変更", null, "0", mDataInfo, mDataSystem);
							dispBlackBoardEditData(position);
						}
					}
				}

		        public void onNothingSelected(AdapterView<?> spinner) {
		        }
			});

			//表示位置
			mSpinnerPosition = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
			BlackBoardPositionAdapter adapterPosition = new BlackBoardPositionAdapter(mContext);
			mSpinnerPosition.setAdapter(adapterPosition);

			/**
			 * 黒板の大きさ
			 */
			mListSize = new ArrayList<String>();
			mListSize.clear();
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));
			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			// These scale factors follow the same order as the size labels above. A selected
			// spinner index is read as mListSizeValue.get(index).
			mListSizeValue.add(0.7f);
			mListSizeValue.add(1.0f);
			mListSizeValue.add(1.5f);
			mListSizeValue.add(2.0f);
			mSpinnerSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardSize);
			ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListSize);
			adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSize.setAdapter(adapterSize);

			/**
			 * 黒板の色
			 */
			mListBBColor= new ArrayList<String>();
			mListBBColor.clear();
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
			//黒板リストの中で白／黒データが存在する場合のみ色を切り替えれるようにする
			if(mBBColor){
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
			}
			mListBBColorValue= new ArrayList<String>();
			mListBBColorValue.clear();
			mListBBColorValue.add("0");
			if(mBBColor){
				mListBBColorValue.add("1");
				mListBBColorValue.add("2");
			}
			mSpinnerBBColor =  (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardColor);
			ArrayAdapter<String> adapterBBColor = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListBBColor);
			adapterBBColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerBBColor.setAdapter(adapterBBColor);

			/**
			 * 黒板の文字サイズ
			 */
			mListTextSize = new ArrayList<String>();
			mListTextSize.clear();
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_1));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_2));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_3));
			mListTextSizeValue= new ArrayList<String>();
			mListTextSizeValue.clear();
			// Codes are compared as strings with BLACKBOARD_TEXTSIZE. A value outside "0" to "2"
			// keeps index 0.
			mListTextSizeValue.add("0");
			mListTextSizeValue.add("1");
			mListTextSizeValue.add("2");
			mSpinnerTextSize =  (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
			ArrayAdapter<String> adapterTextSize = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListTextSize);
			adapterTextSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTextSize.setAdapter(adapterTextSize);

			// 黒板表示する場合
			if (mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")) {
				int iPosition = 0;

				//------ログアクセス-----
				mLogItemList = new ArrayList<LogItem>();
				//---------------------

				for (int i=0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
					//黒板データ
					DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(i);

					//選択データを取得
					if (mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())) {
						// Adapter index 0 is the "なし" entry, so board i in the system list is at
						// adapter index i+1; for example, the third board (i=2) is item 3.
						mSpinnerType.setSelection(i+1); // 「なし」を考慮して+1とする
						iPosition = i + 1;
					}
				}
				mLogItem = new LogItem("黒板タイプ");
				mLogItem.setItemVal(String.valueOf(iPosition));
				mLogItemList.add(mLogItem);
				// 表示位置
				mLogItem = new LogItem("表示位置");
				// A stored position of 0 selects item 6. Other stored positions are 1-based, so
				// stored 3 selects spinner index 2.
				if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				} else {
					mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);
				//表示サイズ
				mLogItem = new LogItem("表示サイズ");
				// Index 1 is the 1.0f entry. The stored size must equal a list value exactly as a
				// float, or this default stays and the log item gets no value.
				mSpinnerSize.setSelection(1); //とりあえずデフォルト100%選択
				for (int i=0; i< mListSizeValue.size(); i++) {
					float fWork = mListSizeValue.get(i);
					if (fWork == mDataInfo.getBLACKBOARD_SIZE()) {
						//選択
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				//黒板カラー
				mSpinnerBBColor.setSelection(0); //とりあえず先頭選択
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				//白／黒のデータが存在するとき
				if(mBBColor){
					for (int i=0; i< mListBBColorValue.size(); i++) {
						String strWork = mListBBColorValue.get(i);
						if (strWork.equals(mDataInfo.getBLACKBOARD_COLOR())) {
							//選択
							mSpinnerBBColor.setSelection(i);
							mLogItem.setItemVal(String.valueOf(i));
							break;
						}
					}
				}
				mLogItemList.add(mLogItem);
				//文字サイズ
				mSpinnerTextSize.setSelection(0); //とりあえず先頭選択
				mLogItem = new LogItem("文字サイズ");
				mLogItem.setItemVal(String.valueOf(0));
				for (int i=0; i< mListTextSizeValue.size(); i++) {
					String strWork = mListTextSizeValue.get(i);
					if (strWork.equals(mDataInfo.getBLACKBOARD_TEXTSIZE())) {
						//選択
						mSpinnerTextSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				//ログだし
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
						"黒板情報入力ダイアログ 黒板初期値:",
						mLogItemList, "0", mDataInfo, mDataSystem);

				//黒板編集データを表示
				dispBlackBoardEditData(iPosition);

			} //if display blackboard onView
			// This is cleared only after every initial setSelection, so user changes from here on
			// reach the type listener.
			bInitFlg = false;
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate",
					"黒板情報入力ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}
    }
}
