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
import jp.co.dradelor.gweb.picture.R;

public class PictureGroupActivity extends GWebBaseActivity{
	
	private DataInfo mDataInfo;
	private DataSystem mDataSystem;
	
	private List<LogItem> mLogItemList;
	private LogItem mLogItem;
	
	private Context mContext;
	
	/** OKボタン押下フラグ */
	private boolean mOkFlg;

	/**
	 * 黒板情報入力ダイアログ
	 *
	 */
	public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener{
		private Button mBtnCancel;
		private Button mBtnOk;
		
		/** 黒板種類スピナー */
		private Spinner mSpinnerType;
		
		/** 黒板位置スピナー */
		private Spinner mSpinnerPosition;
		
		/** 黒板大きさスピナー */
		private Spinner mSpinnerSize;
		
		/** 黒板カラースピナー */
		private Spinner mSpinnerBBColor;
		
		/** 文字サイズスピナー */
		private Spinner mSpinnerTextSize;
		
		/** 初期化フラグ */
		private boolean bInitFlg;
		
		/** リスト：大きさ名称 */
		ArrayList<String> mListSize;
		
		/** リスト：大きさ設定値 */
		ArrayList<Float> mListSizeValue;
		
		/** リスト：黒板カラー名称 */
		ArrayList<String> mListBBColor;
		
		/** リスト：黒板カラー設定値 */
		ArrayList<String> mListBBColorValue;
		
		/** 色付き黒板存在有無*/
		private boolean mBBColor = false;
		
		/** リスト：文字サイズ名称 */
		ArrayList<String> mListTextSize;
		
		/** リスト：文字サイズ設定値 */
		ArrayList<String> mListTextSizeValue;
		
		/**
		 * Builds the dialog and fills it from mDataInfo. mDataSystem, mDataInfo and mContext must
		 * already be set.
		 */
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// This must be called before setContentView, because Android rejects window features
			// requested after the content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 開始", null, "0", mDataInfo, mDataSystem);
			// Stays true until the end of onCreate, so the setSelection calls below are not
			// treated as user changes.
			bInitFlg = true;

			// Cleared each time the dialog is built, so an earlier OK press does not carry over.
			mOkFlg = false;
			LinearLayout wLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.picture_disp_blackboard_input_dlg, null);
			setContentView(wLayout);
			
			//画面を横向きにする
			PictureGroupActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			mBtnOk = (Button)wLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
			mBtnOk.setOnClickListener(this);
			
			mBtnCancel = (Button)wLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);
			
			//黒板種類スピナー作成
			//先頭は「なし」とする
			mSpinnerType = (Spinner)wLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
			BlackBoardTypeAdapter wTypeAdapter = new BlackBoardTypeAdapter(mContext);
			ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();
			DataBlackBoardManage bbmWork = new DataBlackBoardManage();
			bbmWork.setBLACKBOARD_ID("0");
			bbmWork.setBLACKBOARD_IMG_G("");
			bbmWork.setBLACKBOARD_IMG_W("");
			bbmWork.setBLACKBOARD_IMG_B("");
			bbmWork.setBLACKBOARD_NM("なし");
			bbmWork.setBLACKBOARD_XML("");
			wBlackBoardManage.add(bbmWork);
			// Reset before scanning so the colour choices depend only on the current board list.
			// It becomes true if any board has a non-empty W or B image.
			mBBColor = false;
			for(int i=0; i< mDataSystem.getListBlackBoardManage().size(); i++){
				DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
				bbmWork1.setBLACKBOARD_ID(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_ID());
				bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_G());
				// An empty image name stays empty rather than becoming the bare path prefix, so
				// later emptiness checks still mean "no such variant".
				if(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_W().equals("")){
					bbmWork1.setBLACKBOARD_IMG_W("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_W());
					mBBColor = true;
				}
				if(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_B().equals("")){
					bbmWork1.setBLACKBOARD_IMG_B("");
				}else{
					bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH() + ((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_IMG_B());
					mBBColor = true;
				}
				bbmWork1.setBLACKBOARD_NM(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_NM());
				bbmWork1.setBLACKBOARD_XML(((DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i)).getBLACKBOARD_XML());
				wBlackBoardManage.add(bbmWork1);
				
			}
			// The adapter gets the current colour before its data, presumably to choose which
			// image variant to show.
			wTypeAdapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
			wTypeAdapter.setData(wBlackBoardManage);
			// Non-focusable at first, so the listener can tell the first callback apart (see
			// onItemSelected).
			mSpinnerType.setFocusable(false);
			mSpinnerType.setAdapter(wTypeAdapter);
			mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
																public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId){

																	
																	// Selections made while onCreate runs are ignored
																	// here, and dispBlackBoardEditData is called once at
																	// the end instead.
																	if (!bInitFlg){
																		Spinner wSpinner = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardType);
																		// The spinner starts non-focusable, so the first
																		// selection callback after setup only makes it
																		// focusable. Only later selections log the change
																		// and refresh the edit data.
																		if (wSpinner.isFocusable()== false){
																			wSpinner.setFocusable(true);
																		}else{
																			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onItemSelected", "黒板情報入力ダイアログ 黒板タイプ変更", null, "0", mDataInfo, mDataSystem);

																			dispBlackBoardEditData(pPosition);
																		}
																	}
																}

																public void onNothingSelected(AdapterView<?> pParent) {
																}
			});
			
			//黒板位置スピナー作成
			//ドロップダウンリストとする
			mSpinnerPosition = (Spinner)findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
			BlackBoardPositionAdapter wPositionAdapter = new BlackBoardPositionAdapter(mContext);
			mSpinnerPosition.setAdapter(wPositionAdapter);
			
			//黒板サイズ設定内容リスト作成
			mListSize = new ArrayList<String>();
			mListSize.clear();
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
			mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));
			
			//黒板サイズ設定値リスト作成
			mListSizeValue = new ArrayList<Float>();
			mListSizeValue.clear();
			// Each value pairs with the size name at the same index: index 0 is 0.7 and index 3 is
			// 2.0.
			mListSizeValue.add((float) 0.7);
			mListSizeValue.add((float) 1.0);
			mListSizeValue.add((float) 1.5);
			mListSizeValue.add((float) 2.0);
			
			//黒板サイズスピナー作成
			//ドロップダウンリストとする
			mSpinnerSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardSize);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wSizeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListSize);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerSize.setAdapter(wSizeAdapter);
			
			//黒板カラー設定内容リスト作成
			mListBBColor = new ArrayList<String>();
			mListBBColor.clear();
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
			// Names and values are paired by index with mListBBColorValue, so both lists must grow
			// under the same condition and in the same order.
			if(mBBColor){
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
				mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
			}
			
			//黒板カラー設定値リスト作成
			mListBBColorValue = new ArrayList<String>();
			mListBBColorValue.clear();
			mListBBColorValue.add("0");
			if(mBBColor){
				mListBBColorValue.add("1");
				mListBBColorValue.add("2");
			}
			
			//黒板カラースピナー作成
			//ドロップダウンリストとする
			mSpinnerBBColor = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardColor);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wBBColorAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListBBColor);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wBBColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerBBColor.setAdapter(wBBColorAdapter);
			
			//文字サイズ設定内容リスト作成
			mListTextSize = new ArrayList<String>();
			mListTextSize.clear();
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_1));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_2));
			mListTextSize.add(getString(R.string.blackboard_disp_blackboard_input_textsize_3));

			//文字サイズ設定値リスト作成
			mListTextSizeValue = new ArrayList<String>();
			mListTextSizeValue.clear();
			// These codes pair by index with the three text size names.
			mListTextSizeValue.add("0");
			mListTextSizeValue.add("1");
			mListTextSizeValue.add("2");
			
			//文字サイズスピナー作成
			//ドロップダウンリストとする
			mSpinnerTextSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
			
			//ArrayAdapterを作成
			ArrayAdapter<String> wTextSizeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mListTextSize);
		    // スピナーのドロップダウンリストのレイアウトを設定
			wTextSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// スピナーに ArrayAdapter を設定
			mSpinnerTextSize.setAdapter(wTextSizeAdapter);
			
			//DataInfoの値を画面に入れる
			if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
				
				int iPosition = 0;
				
				// Rebuilt on every creation, so only this dialog's initial values are logged.
				mLogItemList = new ArrayList<LogItem>();
				
				for(int i=0; i<mDataSystem.getListBlackBoardManage().size(); i++){
					DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i);
					if(mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())){
						// Index 0 of the type adapter is the "なし" entry added above, so board i of
						// the system list sits at spinner index i+1. If no ID matches, iPosition
						// stays 0 and the board type shows as none.
						mSpinnerType.setSelection(i+1);
						iPosition = i+1;
					}			
				}
				
				mLogItem = new LogItem("黒板タイプ");
				mLogItem.setItemVal(String.valueOf(iPosition));
				mLogItemList.add(mLogItem);

				
				mLogItem = new LogItem("表示位置");
				// A stored position of 0 maps to spinner index 6. Any other stored value is
				// 1-based, so 1 selects index 0.
				if(mDataInfo.getBLACKBOARD_POSITION() == 0){
					mSpinnerPosition.setSelection(6);
					mLogItem.setItemVal(String.valueOf(6));
				}else{
					mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1);
					mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
				}
				mLogItemList.add(mLogItem);
				
				mLogItem = new LogItem("表示サイズ");
				// Index 1 (size 1.0) is the default when no listed value matches. Only a match
				// sets the logged index.
				mSpinnerSize.setSelection(1);
				for(int i=0; i<mListSizeValue.size(); i++){
					float fWork = mListSizeValue.get(i);
					// This is an exact comparison, so the stored size must equal one of the float
					// values listed, for example 1.5f.
					if(fWork == mDataInfo.getBLACKBOARD_SIZE()){
						mSpinnerSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				mLogItemList.add(mLogItem);
				
				mSpinnerBBColor.setSelection(0);
				mLogItem = new LogItem("黒板カラー");
				mLogItem.setItemVal(String.valueOf(0));
				// Without coloured boards the list holds only "0", so the selection stays at index
				// 0.
				if(mBBColor){
					for(int i=0; i<mListBBColorValue.size(); i++){
						String strWork = mListBBColorValue.get(i);
						if(strWork.equals(mDataInfo.getBLACKBOARD_COLOR())){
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
				
				for(int i=0; i<mListTextSizeValue.size(); i++){
					String strWorkTextSize = mListTextSizeValue.get(i);
					if(strWorkTextSize.equals(mDataInfo.getBLACKBOARD_TEXTSIZE())){
						mSpinnerTextSize.setSelection(i);
						mLogItem.setItemVal(String.valueOf(i));
						break;
					}
				}
				
				mLogItemList.add(mLogItem);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 黒板初期値:", mLogItemList, "0", mDataInfo, mDataSystem);
                                // The listener skips the setup selections, so the edit data is
                                // shown explicitly for the resolved type position, which is 0 when
                                // nothing matched.
                                dispBlackBoardEditData(iPosition);
			}

			bInitFlg = false;
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()), "CustomBlackBoardEditDialog onCreate", "黒板情報入力ダイアログ 表示処理 終了", null, "0", mDataInfo, mDataSystem);
		}
	}
	

}
