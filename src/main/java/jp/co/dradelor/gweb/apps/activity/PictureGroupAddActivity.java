/*
 * Lets the user pick one picture kind from a list handed over by the group screen, shoot it with
 * CameraActivity, and save the shot as the next branch of the current group. initialize_begin
 * reads the group's SEQ_NO, GROUP_NO and GROUP_ID and two DataImage lists from delivery data, and
 * initialize_end binds the candidate list to a radio-style ListView. The camera button finds the
 * highest branch number in the group. In CALS or pre-edit mode with a board on the selected kind,
 * it first opens a blackboard edit dialog whose OK stores a configured DataImage under
 * "CALS_DATA_IMAGE"; otherwise it launches the camera directly. onActivityResult hands work.jpg to
 * a background thread that builds the image files, inserts the record, renumbers display order and
 * writes the data. The thread then posts handler messages that close the progress dialog and go
 * back to the group list. Files in the picture work folder are deleted on cancel, after processing
 * and in onDestroy.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.xml.DataXmlBase;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

public class PictureGroupAddActivity extends GWebBaseActivity {
/**
 * Draws each entry of mDataImageListAdd as a row with a CheckedTextView. The check mark comes from
 * mSelectedPosition rather than from the ListView's choice mode, so changing the selection means
 * changing that field and redrawing the list.
 */
private class RadioListAdapter extends ArrayAdapter<DataImage> {

/**
 * The adapter is backed by mDataImageListAdd itself, so that list must already be loaded from
 * delivery data (initialize_begin) before initialize_end builds the adapter.
 */
public RadioListAdapter(Context pContext) {
            // The text view id given here is the one ArrayAdapter fills with each item's
            // toString(); getView then overwrites it with PICTURE_NM.
            super(pContext, R.layout.picture_add_select_dtl, R.id.picture_add_textview_picture_kind, mDataImageListAdd);
        }
        
        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        	// super.getView is called only when there is no recycled view. A recycled row keeps
        	// its old check state and text, which is why both are set again below for every
        	// position.
        	if (pConvertView == null) {
        		pConvertView = super.getView(pPosition, pConvertView, pParent);
        	}
        	CheckedTextView chktvSelect = (CheckedTextView)pConvertView.findViewById(R.id.picture_add_radio_picture_kind);
            // Drawing the selected row has side effects: it records typePosition and rewrites the
            // header text as the prefix resource plus that kind's GROUP_NM. The header therefore
            // changes only when the selected row is actually drawn.
            if (pPosition == mSelectedPosition) {
            	chktvSelect.setChecked(true);
            	typePosition = pPosition;
                mTextViewPicType.setText(mTextViewPicTypePrefix + mDataImageListAdd.get(pPosition).getGROUP_NM());
            } else {
            	chktvSelect.setChecked(false);
            }
            
            TextView textviewName = (TextView)pConvertView.findViewById(R.id.picture_add_textview_picture_kind);
            // This overwrites the toString() text that super placed, and it also clears the name a
            // recycled row showed for its previous position.
            textviewName.setText(mDataImageListAdd.get(pPosition).getPICTURE_NM());

        	return pConvertView;
        }
    }

    //メニュー識別子/////////////////////////////////////////////////////////
    // グルーピング/////////////////////////////////////////
    private final int MENU_ID_RETURN = Menu.FIRST;
    /**
     * Both menu ids are translated in onOptionsItemSelected into clicks on the on-screen buttons,
     * so the menu and the buttons share one code path.
     */
    private final int MENU_ID_CAMERA = Menu.FIRST + 1;

    //リクエスト識別子///////////////////////////////////////////////////////
    // startActivityForResult用/////////////////////////////////
    private final int REQUEST_ID_CAMERA = 1;
    
    //　引数と今回他のメンバ変数で使う共通のもの
    private DataSystem mDataSystem;
    /**
     * Project information from the base class. It supplies the data folder, project number and
     * blackboard defaults, and its DATA_PATH and SHARE_KEY may be set or cleared by the save
     * thread.
     */
    private DataInfo mDataInfo;
    
    // 引数で使う変数
    private TextView mTextViewPicType;
    private ListView mListViewPicType;
    /**
     * Written by RadioListAdapter.getView with the position of the selected row each time that row
     * is drawn.
     */
    private int typePosition;
    private CharSequence mTextViewPicTypePrefix;
    /**
     * mSEQ_NO and mGROUP_NO stay -1 until initialize_begin replaces them with delivery data.
     * Together they identify the current group inside mDataImageList and form part of every saved
     * file name.
     */
    private int mSEQ_NO = -1;
    private int mGROUP_NO = -1;
    /**
     * Copied onto the new record as its GROUP_ID.
     */
    private String mGROUP_ID = "";
    /**
     * Index into mDataImageListAdd of the chosen kind. It starts at 0, onCreate may restore it
     * from delivery data, and list clicks change it. Every clone made for a shot is taken from
     * this index, so it must stay within the list's size.
     */
    private int mSelectedPosition = 0;
    /**
     * List of saved image records as the group screen delivered it, rows of several groups
     * included. The save thread inserts the new record into it, renumbers DISP_ORDER over the
     * whole list and rewrites it through DataEdit.
     */
    private List<DataImage> mDataImageList;
    /**
     * Candidate picture kinds shown in the list; entries are cloned when shooting, so the list
     * entries themselves are not edited.
     */
    private List<DataImage> mDataImageListAdd;
    
    // 画面系で使う変数
    private int mMaxGrpSeqNo;
    /**
     * Highest GSEQ_NO found in the current group by the camera button scan. As an int field it
     * starts at 0, and the saved shot takes this value plus one.
     */
    private ProgressDialog mProgressDlg;

    // 再表示等で使う変数
    private long mPictureTime;
    /**
     * The activity itself, kept so inner listeners, the dialog and the adapters can pass it as a
     * Context.
     */
    private Context mContext;
    /**
     * Message codes for progressbarHandler. The save thread sends RETURN or FAILED from its try or
     * catch block, then CLEANUP from finally.
     */
    private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
    private final int HANDLER_MESSAGE_TYPE_RETURN = 2;
    private final int HANDLER_MESSAGE_TYPE_CLEANUP = 3;
    
    /**
     * Read by the FAILED handler case: false selects the GPS failure toast, true the general
     * processing error toast. The processing methods clear it just before the GPS lookup and set
     * it again right after.
     */
    private boolean mGpsInfoGotten = false; // ＧＰＳ情報を取得したことがあるかどうかのフラグ
    /**
     * Chooses the result code, 4 when set and 5 otherwise, that the back button passes to
     * previousActivity.
     */
    private boolean mHasUpdated = false;    // データの更新有無
    
    /**
     * Blackboard settings for the next shot. The edit dialog's OK fills them in CALS or pre-edit
     * mode, and the normal camera path copies them from mDataInfo; the dismiss listener reads them
     * into the camera intent.
     */
    private String mBBDispFlg;
    private String mBLACKBOARD_ID;
    private String mBLACKBOARD_XMLFILE;
    private int mBoardPosition;
    private float mBoardSize;
    private String mBoardColor;
    private String mBoardTextSize;
    private int mBoardType;
    
    /**
     * Board definition read from the temp.bbx copy on dialog OK. The input values are written into
     * it and it is saved back to the same file.
     */
    private DataBlackBoardXml mBBXml;
    
    private SharedPreferences data;
    
    /**
     * Set false when the dialog opens and true when OK is pressed; reset to false if copying the
     * board definition fails. The dismiss listener uses it to choose between launching the camera
     * and re-enabling the camera button.
     */
    private boolean mOkFlg = false;
    /**
     * project_no and groupName come from intent extras and are concatenated into the key under
     * which the selected row is remembered.
     */
    private String project_no;
    
    private String groupName ="";
    
    /**
     * Scratch log entries shared by the dialog methods; each logging step creates a new list
     * before filling it.
     */
    private LogItem mLogItem;
    private List<LogItem> mLogItemList;
    
   /* (非 Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        //画面の生成(順序重要 ベース画面→後続画面の順)
        setContentView(R.layout.picture_add);
        
        super.onCreate(pSavedInstanceState);
        // Kept for the inner classes, which need the activity as Context (dialog, adapters,
        // createCommentBB).
        mContext = this;
        
        // A missing extra gives null, and string concatenation turns it into the text "null". With
        // project_no "P1" and no group name, the key becomes "P1null".
        groupName = getIntent().getStringExtra("groupName");
        project_no = getIntent().getStringExtra("project_no");
        
        // Restores the row chosen the last time a shot was taken in this group. The camera button
        // stores it under the same key before each shot.
        if(getDeliveryData(PictureAddActivity.class.getName(),(project_no + groupName))!=null){
        	mSelectedPosition = (Integer) getDeliveryData(PictureAddActivity.class.getName(), (project_no + groupName));
        }
        
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Removes any captured work.jpg that was never processed, so it cannot be picked up by a
        // later screen. mDataSystem is set in initialize_begin.
        File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
        if (workPicfile.exists()) {
            workPicfile.delete();
        }
        
        super.onDestroy();
    }

    /**
     * 初期処理 Begin<BR>
     */
    protected void initialize_begin() {
    	
    	//送信可能にとりあえずする。
    	mIsAutoSendAvailable = true;
    	
        // Both objects come from the base activity and are used for paths, settings and every log
        // call on this screen.
        mDataSystem = getDataSystem();
        mDataInfo = getDataInfo();

        //ログ(開始)
        LogAccess.outputLogThread(
                LogAccess.convertClassNm(this.getClass().getName()),
                "initialize_begin",
                "グループ内写真追加画面 表示",
                null,
                "0",
                mDataInfo,
                mDataSystem);

        //戻るボタン押下処理
        ((Button)findViewById(R.id.PictureAddBtnBack)).setOnClickListener(OnBtnBackClick);

        //撮影ボタン押下処理
        ((Button)findViewById(R.id.PictureAddBtnCamera)).setOnClickListener(OnBtnCameraClick);

        // View lookups happen here, after the content view set in onCreate exists. The prefix
        // resource is prepended to the selected kind's group name by the adapter.
        mTextViewPicType = (TextView)findViewById(R.id.picture_add_kind_selected);
        mListViewPicType = (ListView)findViewById(R.id.picture_add_data_list);
        mTextViewPicTypePrefix = getText(R.string.picture_add_picture_kind_prefix);
        
        // 登録系の各情報
        mSEQ_NO = (Integer) getDeliveryData(PictureGroupActivity.class, "DISP_SEQ_NO");
        mGROUP_NO = (Integer) getDeliveryData(PictureGroupActivity.class, "DISP_GROUP_NO");
        mGROUP_ID = (String) getDeliveryData(PictureGroupActivity.class, "DISP_GROUP_ID");
        
        // 追加登録系の情報
        mDataImageList = (List<DataImage>) getDeliveryData(PictureGroupActivity.class, "DATA_IMAGE_LIST");
        mDataImageListAdd = (List<DataImage>) getDeliveryData(PictureGroupActivity.class, "DATA_IMAGE_LIST_ADD");
        
    }
    
    /**
     * データ再表示処理
     */
    protected void dispDataRefresh() {
        // Any refresh marks the data as changed, so the back button then returns code 4.
        mHasUpdated = true;
        
        //ログ
        LogAccess.outputLogThread(
                LogAccess.convertClassNm(this.getClass().getName()),
                "dispDataRefresh",
                "再表示処理 開始",
                null,
                "0",
                mDataInfo,
                mDataSystem);
    }
    
	/**
	 * Runs after initialize_begin, so mDataSystem and the two DataImage lists are already loaded
	 * when GPS settings are read and the adapter is built.
	 */
	@Override
	protected void initialize_end() {
		
		//GPS測位を使用する。
        mToUseGpsLocating = true;
    	//ＧＰＳチェック方式
        mGpsCheckType = mDataSystem.getGPSCatchEventType();
		
        mGpsIndicator = (TextView)findViewById(R.id.PictureAddTxtViewGpsIndicator);

        // Built only now because its constructor binds mDataImageListAdd, which initialize_begin
        // loads.
        final RadioListAdapter radioListAdapter = new RadioListAdapter(this);
        mListViewPicType.setAdapter(radioListAdapter);
        
        // setSelection only scrolls the ListView so a row is visible; the checked row still comes
        // from mSelectedPosition. With SEQ_NO 0 the list scrolls to the top.
        if(mSEQ_NO == 0){
        	mListViewPicType.setSelection(0);
        }else{
        	// The loop does not break, so the last matching row wins. With row SEQ_NOs [3,5,5] and
        	// mSEQ_NO 5, the list scrolls to index 2.
        	for(int i=0;i<=mDataImageListAdd.size()-1;i++){
        		DataImage di = mDataImageListAdd.get(i);
        		if(di.getSEQ_NO() == mSEQ_NO){
        			mListViewPicType.setSelection(i);
        		}
        	}
        }

		// Clicking a row moves the radio check to it. Inside this anonymous class, this.getClass()
		// names the listener class, so the log entry records that class name rather than the
		// activity's.
		mListViewPicType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "onItemClick",
                        "写真一覧 選択処理:" + String.valueOf(pPosition) + " 番目を選択",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

				// Redraws only when the choice changes. notifyDataSetInvalidated makes every
				// visible row call getView again, clearing the old check, setting the new one and
				// refreshing the header text.
				if (mSelectedPosition != pPosition) {
					mSelectedPosition = pPosition;
					radioListAdapter.notifyDataSetInvalidated();
				}
			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The base class adds its items first, then the two items for back (order 0) and shoot
        // (order 1) are appended.
        super.onCreateOptionsMenu(pMenu);

        pMenu.add(0, MENU_ID_RETURN, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        pMenu.add(0, MENU_ID_CAMERA, 1, getString(R.string.picture_add_btn_shoot)).setIcon(android.R.drawable.ic_menu_camera);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        // Returning true keeps the options menu showable every time.
        super.onPrepareOptionsMenu(pMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // Both items click the matching on-screen button, so logging, button disabling and
        // navigation go through the same listeners.
        switch (pItem.getItemId()) {
            case MENU_ID_RETURN:
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "onOptionsItemSelected",
                        "オプションメニュー 戻るボタン 押下",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                ((Button)findViewById(R.id.PictureAddBtnBack)).performClick();
                return true;
                
            case MENU_ID_CAMERA:
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "onOptionsItemSelected",
                        "オプションメニュー 撮影ボタン 押下",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                ((Button)findViewById(R.id.PictureAddBtnCamera)).performClick();
                return true;
            default:
                // Any other item, such as one the base class added, is left to the base class.
                return super.onOptionsItemSelected(pItem);
        }
    }

    /**
     * The device back key is routed to the on-screen back button, so all three ways of leaving
     * pass the same result code.
     */
    @Override
    protected void onPreviosKeyPush() {
        //ログ
        LogAccess.outputLogThread(
                LogAccess.convertClassNm(this.getClass().getName()),
                "onPreviosKeyPush",
                "端末側戻るボタン 押下",
                null,
                "0",
                mDataInfo,
                mDataSystem);

        ((Button)findViewById(R.id.PictureAddBtnBack)).performClick();
    }
    
    /**
     * 戻るボタン
     */
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            //ログ
            LogAccess.outputLogThread(
                    LogAccess.convertClassNm(this.getClass().getName()),
                    "OnBtnBackClick",
                    "戻るボタン 押下",
                    null,
                    "0",
                    mDataInfo,
                    mDataSystem);

            // Returns to the group list with code 4 after a save or refresh (mHasUpdated) and 5
            // otherwise.
            Intent intent = new Intent(PictureGroupAddActivity.this, PictureGroupActivity.class);
            previousActivity(intent, mHasUpdated ? 4 : 5);
        }
    };

    /**
     * 撮影ボタン
     */
    private View.OnClickListener OnBtnCameraClick = new View.OnClickListener() {
        // Prepares and launches a shot. The camera button is disabled first so repeated taps
        // cannot start a second flow. It is enabled again when GPS refuses the shot, when the
        // blackboard dialog closes without OK, or in onActivityResult.
        @Override
        public void onClick(View pView) {
            //ログ
            ((Button)findViewById(R.id.PictureAddBtnCamera)).setEnabled(false);
            LogAccess.outputLogThread(
                    LogAccess.convertClassNm(this.getClass().getName()),
                    "OnBtnCameraClick",
                    "撮影ボタン 押下",
                    null,
                    "0",
                    mDataInfo,
                    mDataSystem);
            
            // Stores the selected row under the project number joined with the group name.
            // onCreate restores the same row from this key the next time this group is opened.
            setDeliveryData(PictureAddActivity.class.getName(), (project_no+groupName), mSelectedPosition);
            // Keeps a list of the keys (project number plus group name) that have a remembered
            // selection, stored under "positionList". The new key is appended, then any earlier
            // equal entry removes the appended one. For example, ["Pa","Pb"] plus "Pa" becomes
            // ["Pa","Pb","Pa"], and the match at index 0 removes the last entry, leaving
            // ["Pa","Pb"].
            ArrayList<String> positionList =new ArrayList<String>();
            if(getDeliveryData(PictureAddActivity.class.getName(), "positionList")!=null){
            	positionList = (ArrayList<String>) getDeliveryData(PictureAddActivity.class.getName(), "positionList") ;
            	 positionList.add(project_no+groupName);
            	 for(int i=0;i<positionList.size()-1;i++){
            		if(positionList.get(i).equals(project_no+groupName)){
            			positionList.remove(positionList.size()-1);
            		}
            	}
            }else{
            	// The first key ever stored starts a new list.
            	positionList.add(project_no+groupName);
            }
            setDeliveryData(PictureAddActivity.class.getName(), "positionList" ,positionList);
            // The kind chosen for this shot; its GPS and blackboard flags decide the branch taken
            // below.
            final DataImage dataimage = mDataImageListAdd.get(mSelectedPosition);
            
            //ログ
            LogAccess.outputLogThread(
                    LogAccess.convertClassNm(this.getClass().getName()),
                    "OnBtnCameraClick",
                    "選択された写真情報:",
                    dataimage.getImageLog(),
                    "0",
                    mDataInfo,
                    mDataSystem);

            // Finds the highest branch number among rows of the current folder and group. With
            // branches 1, 2 and 4, mMaxGrpSeqNo becomes 4 and the saved shot gets branch 5. With
            // no rows in the group it stays 0, so the shot gets branch 1.
            int c = 0;
            int loop = mDataImageList.size();
            while (c < loop) {
                DataImage di = (DataImage)mDataImageList.get(c);
                
                //フォルダ番号一致＆現在の登録グループ内
                if (di.getSEQ_NO() == mSEQ_NO
                    && di.getGROUP_NO() == mGROUP_NO) {
                    // The field is never lowered, so within one screen the value only grows. The
                    // >= and > tests give the same result here.
                    if (di.getGSEQ_NO() >= mMaxGrpSeqNo) {
                        //現時点の最大枝番を保持
                        mMaxGrpSeqNo = di.getGSEQ_NO();
                    }
                }
                c += 1;
            }

            // GPS情報必須で、GPSが利用できない場合は撮影不可
            if ("1".equals(dataimage.getGPS_KBN())
                && !mIsGpsAvailable) {

                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "OnBtnCameraClick",
                        "GPSが補足出来ないため撮影出来ません",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                //GPS情報が取得出来ません
                Toast.makeText(PictureGroupAddActivity.this, R.string.picture_toast_gps_unavailable, Toast.LENGTH_SHORT).show();
                // カメラを起動しないので、押下時に無効にした撮影ボタンを有効に戻す
                pView.setEnabled(true);
            } else {
                //ログ
                String calsFlg = "";
                // The mode flags are logged once here and tested again at the branch below.
                if(mDataSystem.getCalsModeFlg()){
                	calsFlg = "Calsモード:有効 ";
                }else{
                	calsFlg = "Calsモード:無効 ";
                }
                String preEditFlg = "";
                if(mDataSystem.getPreEditModeFlg()){
                	preEditFlg = "撮影前黒板編集モード:有効";
                }else{
                	preEditFlg = "撮影前黒板編集モード:無効";
                }
                LogAccess.outputLogThread(
                		LogAccess.convertClassNm(this.getClass().getName()),
                		"OnBtnCameraClick",
                		calsFlg + preEditFlg,
                		null,
                		"0",
                		mDataInfo,
                		mDataSystem);
                
                // CALS mode and pre-edit mode share the dialog path, but the dialog opens only
                // when the selected kind has its board display flag set to "1".
                if(mDataSystem.getCalsModeFlg() || mDataSystem.getPreEditModeFlg()){
                	//CalsモードまたはPreEditモードの場合
                	if(dataimage.getBLACKBOARD_DISP_FLG().equals("1")){
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                "OnBtnCameraClick",
                                "黒板設定有り 撮影前黒板編集ダイアログ表示",
                                null,
                                "0",
                                mDataInfo,
                                mDataSystem);
                		
                		// The activity context is used because the dialog calls activity methods
                		// such as setRequestedOrientation and getString.
                		CustomBlackBoardEditDialog customDialog = new CustomBlackBoardEditDialog(PictureGroupAddActivity.this.mContext);
                		// dismiss() is reached on OK, on Cancel and on a board-definition copy
                		// error, so this listener runs after each of them and is the only place
                		// the camera is launched in this mode.
                		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                			@Override
                			public void onDismiss(DialogInterface dialog) {
                				// 縦画面固定に戻す。
                				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                				
                				// mOkFlg is false after Cancel or a failed copy. In that case only
                				// the button is re-enabled and the stored dialog result is left as
                				// is.
                				if(mOkFlg == false){
                	        		//撮影ボタン使用可能とする。
                	        		((Button)findViewById(R.id.PictureAddBtnCamera)).setEnabled(true);
                				}else{
                					// GPSの補足を開始する
                			        mBeginLocating = true;
                			        // A fresh GpsLocations is created so fixes from an earlier
                			        // shot are not reused. The processing step later asks it for a
                			        // fix at the picture time, and mBeginLocating switches
                			        // collection on.
                			        mGpsLocations = new GpsLocations();

                			        // 撮影画面へ遷移
                			        Intent intentCamera = new Intent(PictureGroupAddActivity.this, CameraActivity.class);

                			        // The camera writes its capture to work.jpg in the picture
                			        // work folder; onActivityResult and the save thread expect
                			        // that exact file name.
                			        StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                	                savePath.append("work.jpg");
                	                intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
                	                intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
                	                intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
                	                // The board settings come from the fields the dialog's OK
                	                // filled. With no board chosen they are flag "0", position 0
                	                // and size 0.0.
                	                intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mBBDispFlg);
                	                intentCamera.putExtra("BLACK_BOARD_POSITION", mBoardPosition);
                	                intentCamera.putExtra("BLACK_BOARD_SIZE", mBoardSize);

                	                String strBBMVersion = "";
                	                // Only when a board was chosen: reads the temp.bbx copy the
                	                // dialog wrote and takes the first version entry, which must
                	                // exist.
                	                if (mBBDispFlg.equals("1")) {
                		                DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);
                		                DataBlackBoardVersion bbVersion = (DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0);
                		                strBBMVersion = bbVersion.getVersion();
                	                }
                	                // Without a board the version is sent as an empty string.
                	                intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
                	                
                	                // The bb_work.jpg path is sent in every case; the dialog
                	                // creates that file through makeWorkBB only when a board was
                	                // chosen.
                	                StringBuilder strBBWorkFile = new StringBuilder();
                	                strBBWorkFile.append(mDataSystem.getPictureWorkPath());
                	                strBBWorkFile.append("bb_work.jpg");
                	                String strBBMImgFilePath = strBBWorkFile.toString();
                	                
                	                intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
                	                // Both mode flags go to the camera, along with the project
                	                // name.
                	                intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
                	                intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
                	                intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

                	                //ログ
                	                LogAccess.outputLogThread(
                	                		LogAccess.convertClassNm(this.getClass().getName()),
                	                		"OnBtnCameraClick",
                	                		"画面遷移:写真撮影画面",
                	                		null,
                	                		"0",
                	                		mDataInfo,
                	                		mDataSystem);

                	                // The result comes back to onActivityResult under
                	                // REQUEST_ID_CAMERA.
                	                startActivityForResult(intentCamera, REQUEST_ID_CAMERA);
                				}
                			}
                		});
                		// Showing the dialog runs its onCreate, which fills the spinners and
                		// forces landscape orientation.
                		customDialog.show();

                	}else{
                        // CALS or pre-edit mode with no board on the selected kind: the dialog is
                        // skipped and the camera opens at once.
                        LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            "OnBtnCameraClick",
                            "黒板設定なし",
                            null,
                            "0",
                            mDataInfo,
                            mDataSystem);

	                    // Drops any DataImage left by an earlier dialog OK, so
	                    // processCameraPicture_CALS clones the selected kind instead.
	                    releaseDeliveryData("CALS_DATA_IMAGE");
	                   	// GPSの補足を開始する
	                    mBeginLocating = true;
	                    mGpsLocations = new GpsLocations();
	                    
	                    // 撮影画面へ遷移
	                    Intent intentCamera = new Intent(PictureGroupAddActivity.this, CameraActivity.class);

	                    StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
		                savePath.append("work.jpg");
		                intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
		                intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
		                intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
	                    // The board flag comes from the selected kind, while position and size
	                    // come from project information.
	                    intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dataimage.getBLACKBOARD_DISP_FLG());
	                    intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
		                intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());

			                // No board version and no board work image are prepared on this path,
			                // but the keys are still sent.
			                String strBBMVersion = "";
			                intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);

	                        // Same work-image path as the dialog path, sent even though nothing
	                        // here creates that file.
	                        StringBuilder strBBWorkFile = new StringBuilder();
	                        strBBWorkFile.append(mDataSystem.getPictureWorkPath());
	                        strBBWorkFile.append("bb_work.jpg");
	                        String strBBMImgFilePath = strBBWorkFile.toString();
	                        
	                        intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
	                        intentCamera.putExtra("CALS_MODE", mDataSystem.getCalsModeFlg());
	                        intentCamera.putExtra("PREEDIT_MODE", mDataSystem.getPreEditModeFlg());
			                intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

                            LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                "OnBtnCameraClick",
                                "画面遷移:写真撮影画面",
                                null,
                                "0",
                                mDataInfo,
                                mDataSystem);

	                        startActivityForResult(intentCamera, REQUEST_ID_CAMERA);
                	}

                }else{
                	// GPSの補足を開始する
                    mBeginLocating = true;
                    mGpsLocations = new GpsLocations();
                    
                    // 撮影画面へ遷移
                    Intent intentCamera = new Intent(PictureGroupAddActivity.this, CameraActivity.class);

                    StringBuilder savePath = new StringBuilder(mDataSystem.getPictureWorkPath());
    	            savePath.append("work.jpg");
    	            intentCamera.putExtra("IMAGE_SAVE_FULL_PATH", savePath.toString());
    	            intentCamera.putExtra("CAMERA_DISPLAY_DIRECTION", mDataSystem.getCameraDisplayDirectionFlg());
    	            intentCamera.putExtra("CAMERA_ORIENTATION", mDataSystem.getPictureDefaultOrientationFlg());
                    // Sent from project information here; when the project's board is on, the key
                    // is overwritten further down with the selected kind's flag, because putExtra
                    // with an existing key replaces the value.
                    intentCamera.putExtra("BLACK_BOARD_DISP_FLG", mDataInfo.getBLACKBOARD_DISP_FLG());
                    intentCamera.putExtra("BLACK_BOARD_POSITION", mDataInfo.getBLACKBOARD_POSITION());
	                intentCamera.putExtra("BLACK_BOARD_SIZE", mDataInfo.getBLACKBOARD_SIZE());
	                
	                String strBBMImgFilePath = "";
	                String strBBMVersion = "";
	                // Project settings decide whether a board work image is prepared; equals
	                // requires a non-null flag.
	                String strBlackBoardDisp = mDataInfo.getBLACKBOARD_DISP_FLG();
	                String strBlackBoardColor = mDataInfo.getBLACKBOARD_COLOR();
	                if (strBlackBoardDisp.equals("1")) {
	                    LogAccess.outputLogThread(
	                            LogAccess.convertClassNm(this.getClass().getName()),
	                            "OnBtnCameraClick",
	                            "黒板設定あり",
	                            null,
	                            "0",
	                            mDataInfo,
	                            mDataSystem);

	                    // Finds the board entry whose id matches the project's. The image is
	                    // chosen by colour: "0" gives G, "1" gives W, "2" gives B, and anything
	                    // else gives G. If the entry has no W image, G is used whatever the
	                    // colour, so colour "2" with an empty W still yields G. The loop stops at
	                    // the first match.
	                    for (int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++) {
	                        DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(i);
	                        if (datBBM.getBLACKBOARD_ID().equals(mDataInfo.getBLACKBOARD_ID())) {
	                            // 黒板カラーに応じた黒板画像
	                            if (datBBM.getBLACKBOARD_IMG_W().equals("")) {
	                                strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
	                            } else if (strBlackBoardColor.equals("0")) {
	                                strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
	                            } else if (strBlackBoardColor.equals("1")) {
	                                strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_W();
	                            } else if (strBlackBoardColor.equals("2")) {
	                                strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_B();
	                            } else {
	                                strBBMImgFilePath = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_IMG_G();
	                            }
	                            // 黒板定義ファイルのバージョン
	                            DataBlackBoardXml lBBXml = PictureDispActivity.readXmlData(mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML());
	                            // The board version is the first version entry in that board's
	                            // XML; if no entry matched, the version stays empty.
	                            strBBMVersion = ((DataBlackBoardVersion)lBBXml.getBlackBoardVersion().get(0)).getVersion();
	                            break;
	                        }
	                    }

	                    // A clone of the selected kind receives the project's board settings, so
	                    // the list entry is left unchanged.
	                    DataImage dataimageC = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();

	                    // The board definition for this shot is written to temp.bbx in the work
	                    // folder; the save thread deletes it afterwards.
	                    StringBuilder bbXmlPath_Filename = new StringBuilder();
	                    bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp");
	                    bbXmlPath_Filename.append(".bbx");

	                    // Project settings are copied into the same fields the dialog path fills,
	                    // then onto the clone.
	                    mBBDispFlg = mDataInfo.getBLACKBOARD_DISP_FLG();
	                    mBLACKBOARD_ID = mDataInfo.getBLACKBOARD_ID();
	                    mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
	                    mBoardPosition = mDataInfo.getBLACKBOARD_POSITION();
	                    mBoardSize = mDataInfo.getBLACKBOARD_SIZE();
	                    mBoardColor = mDataInfo.getBLACKBOARD_COLOR();
	                    mBoardTextSize = mDataInfo.getBLACKBOARD_TEXTSIZE();

	                    dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
	                    dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
	                    dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
	                    dataimageC.setBLACKBOARD_SIZE(mBoardSize);
	                    dataimageC.setBLACKBOARD_COLOR(mBoardColor);
	                    dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);

	                    // Replaces the flag sent above with the selected kind's own board flag.
	                    intentCamera.putExtra("BLACK_BOARD_DISP_FLG", dataimageC.getBLACKBOARD_DISP_FLG());

	                    // 黒板のワーク画像を作成
	                    SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	                    // Composes the board work image from the clone's settings and the temp.bbx
	                    // path; SharedPreferences are taken from the package-named private file.
	                    PictureActivity.makeWorkBB(
	                            dataimageC,
	                            mDataSystem,
	                            mDataInfo,
	                            mBLACKBOARD_XMLFILE,
	                            preferences,
	                            false);

	                    StringBuilder strBBWorkFile = new StringBuilder();
	                    // The image path sent to the camera is the bb_work.jpg that makeWorkBB
	                    // produces, replacing the path picked in the loop.
	                    strBBMImgFilePath = strBBWorkFile.append(mDataSystem.getPictureWorkPath()).append("bb_work.jpg").toString();
	                } else {
	                    LogAccess.outputLogThread(
	                            LogAccess.convertClassNm(this.getClass().getName()),
	                            "OnBtnCameraClick",
	                            "黒板設定なし",
	                            null,
	                            "0",
	                            mDataInfo,
	                            mDataSystem);
	                }

                    // On the no-board branch both values stay empty strings.
                    intentCamera.putExtra("BLACK_BOARD_VERSION", strBBMVersion);
                    intentCamera.putExtra("BLACK_BOARD_IMG", strBBMImgFilePath);
	                intentCamera.putExtra("BUKKEN_NM", mDataInfo.getPROJECT_NM());

	                //ログ
	                LogAccess.outputLogThread(
	                		LogAccess.convertClassNm(this.getClass().getName()),
	                		"OnBtnCameraClick",
	                		"画面遷移:写真撮影画面",
	                		null,
	                		"0",
	                		mDataInfo,
	                		mDataSystem);

	                // This path and the two in CALS or pre-edit mode all report back under
	                // REQUEST_ID_CAMERA.
	                startActivityForResult(intentCamera, REQUEST_ID_CAMERA);
                }

            }
        }
    };

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
        // super runs first so the base class sees every result. Only the camera request is handled
        // here.
        super.onActivityResult(pRequestCode, pResultCode, pData);
        
        if (REQUEST_ID_CAMERA == pRequestCode) {
        	
        	((Button)findViewById(R.id.PictureAddBtnCamera)).setEnabled(true);
        	
            // Work-folder paths are built below, so system data is reread from the base class
            // first.
            mDataSystem = getDataSystem();

            // 既にカメラ終了しているので、GPSの補足を終了する
            mBeginLocating = false;
            
            // A capture counts only with RESULT_OK and a returned Intent; anything else is treated
            // as a cancel.
            if (pResultCode == RESULT_OK
                && pData != null ) {
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "onActivityResult",
                        "写真撮影 成功",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                // The camera reports when the shot was taken; if the extra is missing, the current
                // time is used. That time selects the GPS fix and, in CALS mode, the embedded
                // date.
                mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());
                File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
                
                // Without work.jpg nothing can be processed. Returning here also skips the
                // auto-send re-enable and startReceiver at the end of this method.
                if (!workPicfile.exists()) {
                    //写真処理に失敗しました
                    Toast.makeText(this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //スレッドで写真保存
                    processCameraPictureWithThread();
                }
            } else {
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "onActivityResult",
                        "写真撮影 失敗(キャンセル)",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                // 黒板処理分のキャンセル処理
                String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
                String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
                String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";

                File bbFile = new File(strBBWorkFile);
                if (bbFile.exists()) {
                    bbFile.delete();
                }
               	bbFile = new File(strBBTempFile);
                if (bbFile.exists()) {
                    bbFile.delete();
                }
                bbFile = new File(strBBWorkOrgFile);
                if (bbFile.exists()) {
                    bbFile.delete();
                }
                
                // Drops the dialog result as well, so a later shot cannot reuse board settings
                // from this cancelled one.
                releaseDeliveryData("CALS_DATA_IMAGE");
                
            }
            //自動発信を許可する。
            mIsAutoSendAvailable = true;
            super.startReceiver();
        }
    }

    /** 
     * スレッドで撮影された画像の編集
     */
    private void processCameraPictureWithThread() {
        
        // A modal, non-cancelable progress dialog covers the save. Only the handler's CLEANUP or
        // RETURN case dismisses it.
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
        mProgressDlg.setCancelable(false);

        // The save runs off the main thread. All UI work, including toasts, navigation and
        // dismissing the dialog, is sent as messages to progressbarHandler, which was created with
        // the activity and so handles them on the main thread.
        Thread newThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Failures before the GPS step count as processing errors.
                mGpsInfoGotten = true;
                // Records whether this run created the project data folder, so a failure deletes
                // only a folder made here.
                boolean datafolderInited = false;
                try {
                    //ログ
                    LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            "processCameraPictureWithThread",
                            "撮影写真 保存処理 開始",
                            null,
                            "0",
                            mDataInfo,
                            mDataSystem);

                    // DataEdit is used for the folder creation and both data writes in this block.
                    DataEdit de = new DataEdit();
                    //物件データフォルダが未作成の場合は作成処理を行う
                    if ("".equals(mDataInfo.getDATA_PATH())) {
                    	//フォルダ生成
                        de.makeBukkenDir(mDataSystem, mDataInfo, mContext);
                        //次の画面に連携するデータに物件フォルダ名を保存する
                        setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
                        PictureActivity.mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
                        datafolderInited = true;
                    }

                    // The image folder sits under the data folder. mkdir creates only this last
                    // level, which works because the data folder exists at this point.
                    String imgPath = mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH();
                    File dirout = new File(imgPath);
                    
                    if (!dirout.exists()) {
                        dirout.mkdir();
                    }
                    
                    //ログ
                    String calsFlg = "";
                    if(mDataSystem.getCalsModeFlg()){
                    	calsFlg = "Calsモード:有効 ";
                    }else{
                    	calsFlg = "Calsモード:無効 ";
                    }
                    String preEditFlg = "";
                    if(mDataSystem.getPreEditModeFlg()){
                    	preEditFlg = "撮影前黒板編集モード:有効";
                    }else{
                    	preEditFlg = "撮影前黒板編集モード:無効";
                    }
                    LogAccess.outputLogThread(
                    		LogAccess.convertClassNm(this.getClass().getName()),
                    		"processCameraPictureWithThread",
                    		calsFlg + preEditFlg,
                    		null,
                    		"0",
                    		mDataInfo,
                    		mDataSystem);


                    DataImage di;
                    // Same mode test as the camera button: the CALS variant runs when either CALS
                    // or pre-edit mode is on.
                    if(!mDataSystem.getCalsModeFlg() && !mDataSystem.getPreEditModeFlg()){
                    	di = processCameraPicture(mPictureTime);
                    }else{
                    	di = processCameraPicture_CALS(mPictureTime);
                    }
                    
                    //保存された写真情報をリストに登録
                    int diLoop = mDataImageList.size();
                    while (diLoop > 0) {
                        DataImage di2 = (DataImage)mDataImageList.get(diLoop - 1);
                        
                        //フォルダ番号一致＆現在の登録グループ内
                        if (di2.getSEQ_NO() == mSEQ_NO
                            && di2.getGROUP_NO() == mGROUP_NO) {
                            mDataImageList.add(diLoop, di);
                            break;
                        }
                        diLoop -= 1;
                    }
                    
                    //表示順番号の補正を行う。
                    for (int iw=0; iw <= mDataImageList.size()-1; iw++) {
                        DataImage diw = (DataImage)mDataImageList.get(iw);

                        int iSTATUS = diw.getSTATUS();
                        String strOldDispOrder = diw.getDISP_ORDER();
                        int iOldDispOrder;
                        if (strOldDispOrder.equals("")) {
                            iOldDispOrder = 0;
                        } else {
                            iOldDispOrder = Integer.parseInt(strOldDispOrder);
                        }
                        int iNewDispOrder = iw + 1;
                        if (iNewDispOrder != iOldDispOrder) {
                            diw.setDISP_ORDER(String.valueOf(iNewDispOrder));
                            if (2 == iSTATUS) {
                                //同期済みの場合で、表示順が変わった場合は更新済みにする。
                                diw.setSTATUS(5);
                            }
                            mDataImageList.set(iw, diw);
                        }
                    }

                    //写真データ情報をXMLファイルに書き込む
                    de.updateImageOneData(mDataSystem, mDataInfo, di);
                    de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);
                    
                    // Its failures are only logged, so a missing image-set file does not fail the
                    // save.
                    copyImageSetFile();
                    
                    //データ更新有り
                    mHasUpdated = true;
                    progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RETURN);
                } catch (Exception pE) {
                    //ログ
                    pE.printStackTrace();
                    LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            "processCameraPictureWithThread",
                            "撮影写真 保存処理エラー:" + pE.getMessage(),
                            null,
                            "1",
                            mDataInfo,
                            mDataSystem);

                    //処理中途に失敗した際に、新規作ったデータフォルダを削除
                    if (datafolderInited) {
                        // Deletes the data folder this run created and clears DATA_PATH and
                        // SHARE_KEY, so the next attempt creates them again.
                        FileAccess.deleteFile(new File(mDataInfo.getDATA_PATH()));
                        mDataInfo.setDATA_PATH("");
                    	mDataInfo.setSHARE_KEY("");
                    }
                    //写真処理に失敗しました
                    progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_FAILED);
                } finally {
                    // Sent after RETURN or FAILED. Messages to one Handler are handled in send
                    // order, so the isShowing check in CLEANUP covers the dialog already being
                    // dismissed by RETURN.
                    progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CLEANUP);

                    // The captured work.jpg and the board work files are deleted on this thread
                    // after success and failure alike.
                    StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
                    workFilePath.append("work.jpg");
                    File workPicfile = new File(workFilePath.toString());
                    if (workPicfile.exists()) {
                        workPicfile.delete();
                    }

                    // 黒板のワークファイル処理
                    String strBBWorkFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_work.jpg";
                    String strBBTempFile = mDataSystem.getPictureWorkPath() + File.separator + "temp.bbx";
                    String strBBWorkOrgFile = mDataSystem.getPictureWorkPath() + File.separator + "bb_workOrg.jpg";
                    
                    File bbFile = new File(strBBWorkFile);
                    if (bbFile.exists()) {
                        bbFile.delete();
                    }
                    bbFile = new File(strBBTempFile);
                    if (bbFile.exists()) {
                        bbFile.delete();
                    }
                    bbFile = new File(strBBWorkOrgFile);
                    if (bbFile.exists()) {
                        bbFile.delete();
                    }
                    
                    //ログ
                    LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            "processCameraPictureWithThread",
                            "撮影写真 保存処理 終了",
                            null,
                            "0",
                            mDataInfo,
                            mDataSystem);
                }
            }
        });
        //スレッドを開始する
        newThread.start();
        
    }

    /**
     * 撮影セットファイルが物件フォルダに無い場合、設定フォルダからコピーする
     */
    private void copyImageSetFile() {
    	// Copies the image-set file into the project folder only if it is not already there. The
    	// source path is IMAGESETPATH followed by IMAGESETFILE_TOP, the set's user id, the set id
    	// and IMAGESETFILE_LAST.
    	StringBuilder fileJImageSetPath = new StringBuilder(mDataInfo.getDATA_PATH());
    	fileJImageSetPath.append(mDataSystem.getJIMAGESETFILE());
        File fileJImageSet = new File(fileJImageSetPath.toString());
        if (!fileJImageSet.exists()) {
            //発注者セットの現在版ファイル名の組み立て
        	StringBuilder sbSettingFilePath = new StringBuilder(mDataSystem.getIMAGESETPATH());
            sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_TOP());
            sbSettingFilePath.append(mDataInfo.getIMAGESET_USERID());
            sbSettingFilePath.append(mDataInfo.getIMAGESET_ID());
            sbSettingFilePath.append(mDataSystem.getIMAGESETFILE_LAST());
            File fileImageSet = new File(sbSettingFilePath.toString());
            
            try {
            	// An exception is logged and swallowed, so the calling save still completes.
            	FileAccess.copyFile(fileImageSet, fileJImageSet);
			} catch (Exception pE) {
                //ログ
                pE.printStackTrace();
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "copyImageSetFile",
                        "撮影セットコピー エラー:" + pE.getMessage(),
                        null,
                        "1",
                        mDataInfo,
                        mDataSystem);
                
                //エラーが発生してもToastは出力しない。
			}
        }
    }
    
    
    /**
     * 撮影写真の編集処理 <BR>
     * @param pPicureTime 撮影日時
     * @return 保存した写真情報
     * @throws Exception 処理に失敗した場合
     */
    private DataImage processCameraPicture(final long pPicureTime) throws Exception {
        
        // Normal-mode save of one shot. A clone of the selected kind becomes the new record and is
        // returned for the caller to insert and write.
        DataImage dataImageClone = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
        
        // The record joins the current folder and group as branch mMaxGrpSeqNo + 1.
        dataImageClone.setSEQ_NO(mSEQ_NO);
        dataImageClone.setGROUP_NO(mGROUP_NO);
        dataImageClone.setGSEQ_NO(mMaxGrpSeqNo + 1);
        dataImageClone.setGROUP_ID(mGROUP_ID);

        // Base path for every file of this shot: data folder + image folder + separator +
        // PROJECT_NO_SEQ_GROUP_GSEQ. Project "P01", folder 3, group 2 and branch 5 give
        // ".../P01_3_2_5". The suffixes .jpg.org, .jpg, .bbx, .md5 and .jpg.crp are appended
        // below.
        StringBuilder imageSdPath_Filename = new StringBuilder();
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());
        
        // 項目名の改変
        if (dataImageClone.getGROUP_NO() != 1
             && !mDataSystem.getNotAddNumberFlg()) {
        	dataImageClone.setGROUP_NM(DataEdit.formatImageName(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
        	dataImageClone.setPICTURE_NM(DataEdit.formatImageName(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
        	dataImageClone.setIMAGE_NM(DataEdit.formatImageName(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
        }
        
        // The capture written by the camera; it is the source for both the backup and the display
        // file.
        File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");

        //GPS情報の取得
        mGpsInfoGotten = false;
        // Asks for a fix matching the picture time. If there is none and the kind requires GPS, an
        // exception ends the save. Otherwise latitude and longitude are blanked, the satellite
        // count is set to 0, and the current time is stored as LOADDATE.
        if(mGpsLocations.getLocationInfo(pPicureTime) == false){
        	
        	if("1".equals(dataImageClone.getGPS_KBN())){
        		// GPS情報必須のエラー処理
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "processCameraPicture",
                        "GPS必須:GPS情報の取得に失敗しました",
                        null,
                        "1",
                        mDataInfo,
                        mDataSystem);
                throw new Exception("GPS情報の取得が失敗しました!");
        	
        	}else{
        		// GPS情報未取得の場合
        		String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));
        		dataImageClone.setGPS_LATITUDE("");
        		dataImageClone.setGPS_LONGITUDE("");
        		dataImageClone.setLOADDATE(loadDate);
        		dataImageClone.setGPS_SATELLITECNT(0);
        	}
        }else{
        	// With a fix, coordinates, time and satellite count are copied from the GpsLocations
        	// object.
        	dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
        	dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
        	dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
    		dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
        }

        // Only records with STATUS 0 take the GPS add flag from system settings and the board
        // settings from the project. A position of 0 becomes 6, and a size of exactly 0.0 becomes
        // 1.0.
        if (dataImageClone.getSTATUS() == 0) {
            //GPS文字列付加処理
            if (mDataSystem.getPictureAddGPSFlg()) {
            	dataImageClone.setGPS_ADD_FLG("1");
            }else{
            	dataImageClone.setGPS_ADD_FLG("0");
            }
            dataImageClone.setBLACKBOARD_ID(mDataInfo.getBLACKBOARD_ID());
            dataImageClone.setBLACKBOARD_SIZE(mDataInfo.getBLACKBOARD_SIZE());
            dataImageClone.setBLACKBOARD_POSITION(mDataInfo.getBLACKBOARD_POSITION());
            dataImageClone.setBLACKBOARD_COLOR(mDataInfo.getBLACKBOARD_COLOR());
            dataImageClone.setBLACKBOARD_TEXTSIZE(mDataInfo.getBLACKBOARD_TEXTSIZE());
            // Cleared here; it is filled below with the .bbx name when the board is shown.
            dataImageClone.setBLACKBOARD_XMLFILE("");
            if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
            	dataImageClone.setBLACKBOARD_POSITION(6);
            }
            if (mDataInfo.getBLACKBOARD_SIZE() == (float)0.0) {
            	dataImageClone.setBLACKBOARD_SIZE((float)1.0);
            }
        }

        mGpsInfoGotten = true;
        
        // 黒板をつける前にオリジナルを退避する。
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";

        PictureActivity.backupOrigFile(workPicfile.getPath(), destOrigFilePath);
        
        //保存先の写真の設定(アプリ独自の保存フォルダからのパス＆拡張子(表示用.jpg))
        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
        
        //端末設定値により写真の出力向きを切替する
        int CAMERA_ORIENTATION = 90;
        // 90 degrees when the default-orientation setting is on, else 0.
        int rotateDegrees = mDataSystem.getPictureDefaultOrientationFlg() ? CAMERA_ORIENTATION : 0;

        String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";
        // 写真情報と保存先設定値を元に、コメント文字列付加処理＆リサイズ＆保存
        boolean bAddGPSFlg = false;
        // The GPS text is added only for a flag of exactly "1"; equals requires the flag to be
        // non-null, which matters for records whose STATUS was not 0.
        if(dataImageClone.getGPS_ADD_FLG().equals("1")){
        	bAddGPSFlg = true;
        }
        
        if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
            // Only the file name is stored, not the full path.
            dataImageClone.setBLACKBOARD_XMLFILE((new File(destBBXmlFilePath)).getName());
        }

        // Writes the display JPEG from the capture, applying rotation, the GPS text and the
        // clone's board settings. The .bbx path is passed for the board definition.
        PictureActivity.makeDisplayFile2(
        		workPicfile.getPath(),
		        destDispFilePath,
				dataImageClone.getGpsInfoString(),
		        rotateDegrees,
		        bAddGPSFlg,
		        mDataSystem,
		        mDataInfo,
		        dataImageClone,
		        destBBXmlFilePath,
		        getBaseContext(),
		        true);

        // bAddGPSFlg is a local boolean, so this writes back the same decision made above: "1"
        // stays "1" and any other value becomes "0".
        if(bAddGPSFlg){
        	dataImageClone.setGPS_ADD_FLG("1");
        }else{
        	dataImageClone.setGPS_ADD_FLG("0");
        }
		dataImageClone.setDATA_FILE((new File(destDispFilePath)).getName());
		// STATUS 1 marks the new record; only the display file's name is stored in DATA_FILE.
		dataImageClone.setSTATUS(1);
        //データ整合チェック用のMD5ファイル/コードの作成
        String destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
        // The MD5 of the finished display file is written next to it and kept on the record for
        // later integrity checks.
        String hashValue = PictureActivity.makeMd5File(destMd5FilePath, destDispFilePath);
        
        //MD5ハッシュコードの保持
        dataImageClone.setHASHCODE(hashValue);

        //写真画像の暗号化ファイルの生成
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
        // The send copy (.jpg.crp) is made from the display file, so it must come after all edits
        // to that file.
        PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
        
        return dataImageClone;
    }

    /**
     * 撮影写真の編集処理(Calsモード/撮影前黒板編集モード) <BR>
     * @param pPicureTime 撮影日時
     * @return 保存した写真情報
     * @throws Exception 処理に失敗した場合
     */
    private DataImage processCameraPicture_CALS(final long pPicureTime) throws Exception {
        
    	// CALS or pre-edit save. It prefers the DataImage stored by the dialog's OK, which carries
    	// the edited board settings, and clones the selected kind only when nothing is stored.
    	DataImage dataImageClone = (DataImage) getDeliveryData("CALS_DATA_IMAGE");
    	if (dataImageClone == null) {
    		dataImageClone = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
    	}

    	// CALS_FLG is set to "1" only in CALS mode; in pre-edit mode it is left as it came.
    	if(mDataSystem.getCalsModeFlg()){
    		dataImageClone.setCALS_FLG("1");
    	}
        
        dataImageClone.setSEQ_NO(mSEQ_NO);
        dataImageClone.setGROUP_NO(mGROUP_NO);
        dataImageClone.setGSEQ_NO(mMaxGrpSeqNo + 1);
        dataImageClone.setGROUP_ID(mGROUP_ID);

        StringBuilder imageSdPath_Filename = new StringBuilder();
        imageSdPath_Filename.append(mDataInfo.getDATA_PATH());
        imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
        imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getSEQ_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGROUP_NO()).append("_");
        imageSdPath_Filename.append(dataImageClone.getGSEQ_NO());
        
        // 項目名の改変
        if (dataImageClone.getGROUP_NO() != 1
             && !mDataSystem.getNotAddNumberFlg()) {
        	dataImageClone.setGROUP_NM(DataEdit.formatImageName(dataImageClone.getGROUP_NM(), dataImageClone.getGROUP_NO()));
        	dataImageClone.setPICTURE_NM(DataEdit.formatImageName(dataImageClone.getPICTURE_NM(), dataImageClone.getGROUP_NO()));
        	dataImageClone.setIMAGE_NM(DataEdit.formatImageName(dataImageClone.getIMAGE_NM(), dataImageClone.getGROUP_NO()));
        }

        File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");

        //GPS情報の取得
        mGpsInfoGotten = false;
        // Same GPS rule as the normal save: no fix throws when the kind requires GPS, else the GPS
        // fields are blanked and the current time is recorded.
        if(!mGpsLocations.getLocationInfo(pPicureTime)){
        	
        	if("1".equals(dataImageClone.getGPS_KBN())){
        		// GPS情報必須のエラー処理
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "processCameraPicture_CALS",
                        "GPS必須:GPS情報の取得に失敗しました",
                        null,
                        "1",
                        mDataInfo,
                        mDataSystem);
                throw new Exception("GPS情報の取得が失敗しました!");
        	
        	}else{
        		// GPS情報未取得の場合
        		String loadDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S").format(new Date(System.currentTimeMillis()));
        		dataImageClone.setGPS_LATITUDE("");
        		dataImageClone.setGPS_LONGITUDE("");
        		dataImageClone.setLOADDATE(loadDate);
        		dataImageClone.setGPS_SATELLITECNT(0);
        	}
        }else{
        	dataImageClone.setGPS_LATITUDE(mGpsLocations.getGPS_LATITUDE());
        	dataImageClone.setGPS_LONGITUDE(mGpsLocations.getGPS_LONGITUDE());
        	dataImageClone.setLOADDATE(mGpsLocations.getLOADDATE());
    		dataImageClone.setGPS_SATELLITECNT(mGpsLocations.getGPS_SATELLITECNT());
        }

        // Only pre-edit mode without CALS takes the GPS add flag from system settings. In CALS
        // mode the flag is left unchanged here, but bAddGPSFlg stays false, so it is written as
        // "0" below.
        if(!mDataSystem.getCalsModeFlg()){
        	if(mDataSystem.getPreEditModeFlg()){
        		
        		//GPS文字列付加処理
        		if (mDataSystem.getPictureAddGPSFlg()) {
        			dataImageClone.setGPS_ADD_FLG("1");
        		}else{
        			dataImageClone.setGPS_ADD_FLG("0");
        		}
        	}
        }

        mGpsInfoGotten = true;
        
        // 黒板をつける前にオリジナルを退避する。
        String destOrigFilePath = imageSdPath_Filename.toString() + ".jpg.org";

        PictureActivity.backupOrigFile(workPicfile.getPath(), destOrigFilePath);
        
        //保存先の写真の設定(アプリ独自の保存フォルダからのパス＆拡張子(表示用.jpg))
        String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
        
        //回転は行わない
        int rotateDegrees = 0;

        String destBBXmlFilePath = imageSdPath_Filename.toString() + ".bbx";
        // 写真情報と保存先設定値を元に、コメント文字列付加処理＆リサイズ＆保存
        boolean bAddGPSFlg = false;
        // The GPS text can be enabled only in pre-edit mode without CALS, and only when the flag
        // is "1".
        if(!mDataSystem.getCalsModeFlg()){
        	if(mDataSystem.getPreEditModeFlg()){
        		
        		if(dataImageClone.getGPS_ADD_FLG().equals("1")){
        			bAddGPSFlg = true;
        		}
        	}
        }
        
        // Only the .bbx file name is stored, and only when the board is shown.
        if (dataImageClone.getBLACKBOARD_DISP_FLG().equals("1")) {
            dataImageClone.setBLACKBOARD_XMLFILE((new File(destBBXmlFilePath)).getName());
        }

        // The CALS variant of the display-file writer, given the same arguments as in the normal
        // save.
        PictureActivity.makeDisplayFile2_CALS(
        		workPicfile.getPath(),
		        destDispFilePath,
				dataImageClone.getGpsInfoString(),
		        rotateDegrees,
		        bAddGPSFlg,
		        mDataSystem,
		        mDataInfo,
		        dataImageClone,
		        destBBXmlFilePath,
		        getBaseContext(),
		        true);

        // In CALS mode this always stores "0", since bAddGPSFlg was never set.
        if(bAddGPSFlg){
        	dataImageClone.setGPS_ADD_FLG("1");
        }else{
        	dataImageClone.setGPS_ADD_FLG("0");
        }

		dataImageClone.setDATA_FILE((new File(destDispFilePath)).getName());
		dataImageClone.setSTATUS(1);

		//改ざん防止情報を埋め込む
		Date d = new Date(pPicureTime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String originalDate = df.format(d);

		// CALS mode only: embeds model, app name with version, image name and picture date into
		// the display file. Any non-zero return is logged and thrown, and the thread then shows
		// the processing error toast because mGpsInfoGotten is already true.
		if(mDataSystem.getCalsModeFlg()) {

			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"processCameraPicture_CALS",
					"改竄防止情報 埋め込み処理 開始",
					null,
					"0",
					mDataInfo,
					mDataSystem);

			int ret = -1;
			ret = PictureActivity.preventFalsification(
					destDispFilePath,
					mDataSystem.getModel(),
					getString(R.string.app_nameEXIF) + " Ver." 
					+ mDataSystem.getAssemblyVersion(),
					dataImageClone.getIMAGE_NM(),
					originalDate);
			if( ret != 0 ) {
				// 改竄防止情報埋め込み失敗のエラー処理
				LogAccess.outputLogThread(
						LogAccess.convertClassNm(this.getClass().getName()),
						"processCameraPicture_CALS",
						"改竄防止情報の埋め込みに失敗しました 戻り値:"
								+ String.valueOf(ret),
								null,
								"1",
								mDataInfo,
								mDataSystem);
				throw new Exception();
			}
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(this.getClass().getName()),
					"processCameraPicture_CALS",
					"改竄防止情報 埋め込み処理 成功",
					null,
					"0",
					mDataInfo,
					mDataSystem);
		}


        //データ整合チェック用のMD5ファイル/コードの作成
        String destMd5FilePath = imageSdPath_Filename.toString() + ".md5";
        // The hash is computed after the embedding, so it covers the final display file.
        String hashValue = PictureActivity.makeMd5File(destMd5FilePath, destDispFilePath);
        
        //MD5ハッシュコードの保持
        dataImageClone.setHASHCODE(hashValue);

        //写真画像の暗号化ファイルの生成
        String destSendFilePath = imageSdPath_Filename.toString() + ".jpg.crp";
        // The encrypted send copy is built from the finished display file.
        PictureActivity.makeSendFile(destDispFilePath, destSendFilePath);
        
        // Released only after a successful save. A thrown exception skips this line, so the stored
        // DataImage stays until a cancel releases it, a later successful save releases it, a shot
        // without a board releases it, or the next dialog OK replaces it.
        releaseDeliveryData("CALS_DATA_IMAGE");
        
        // The caller inserts this record into mDataImageList and writes it.
        return dataImageClone;
    }

    /**
     * ProgressBar処理停止 <BR>
     */
    Handler progressbarHandler = new Handler() {
        /**
         * ハンドラメッセージ処理<BR>
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for messages from the save thread.
            switch (msg.what) {
            
                // Dismisses the progress dialog if RETURN has not already done so.
                case HANDLER_MESSAGE_TYPE_CLEANUP:
	                if (mProgressDlg != null
	                    && mProgressDlg.isShowing()) {
	                    //プログレス表示停止
	                    mProgressDlg.dismiss();
	                }
                    break;
                    
                // After a successful save: dismisses the progress dialog and clicks back.
                // mHasUpdated is true, so the group list receives code 4.
                case HANDLER_MESSAGE_TYPE_RETURN:

                    if (mProgressDlg != null
	                    && mProgressDlg.isShowing()) {
	                    //プログレス表示停止
	                    mProgressDlg.dismiss();
	                }

                    //ログ
                    LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            "progressbarHandler",
                            "画面遷移:グループ内写真一覧画面",
                            null,
                            "0",
                            mDataInfo,
                            mDataSystem);

                    //一覧画面に遷移
                    ((Button)findViewById(R.id.PictureAddBtnBack)).performClick();
                    break;

                // mGpsInfoGotten is false only when the GPS lookup itself failed; any other
                // failure shows the processing error toast.
                case HANDLER_MESSAGE_TYPE_FAILED:
                    if (!mGpsInfoGotten) {
                        //GPS情報の取得失敗
                        Toast.makeText(PictureGroupAddActivity.this, R.string.picture_toast_gps_failure, Toast.LENGTH_SHORT).show();
                    } else {
                        //写真保存処理エラー
                        Toast.makeText(PictureGroupAddActivity.this, R.string.picture_toast_pic_process_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * 黒板編集ダイアログ
     */
    public class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

        /**
         * Dialog buttons and the five spinners for board type, position, size, colour and text
         * size.
         */
        private Button mBtnOk;
        private Button mBtnCancel;
        private Spinner mSpinnerType;
        private Spinner mSpinnerPosition;
        private Spinner mSpinnerSize;
        private Spinner mSpinnerBBColor;
        private Spinner mSpinnerTextSize;
        
        /**
         * Labels shown in the size spinner, with a parallel value list: the label at index i maps
         * to the value at index i, namely 0.7, 1.0, 1.5 and 2.0.
         */
        ArrayList<String> mListSize;
        ArrayList<Float> mListSizeValue;
        
        /**
         * Text size labels map to "0", "1" and "2" by index.
         */
        ArrayList<String> mListTextSize;
        ArrayList<String> mListTextSizeValue;
        
        /**
         * Colour labels map by index to "0", plus "1" and "2" only when some board has a W or B
         * image.
         */
        ArrayList<String> mListBBColor;
        ArrayList<String> mListBBColorValue;
        
        DataBlackBoardXml mRetXmlData;
        
    	/**
    	 * True while onCreate sets default selections, so the type spinner listener ignores them.
    	 */
    	private boolean bInitFlg;
    	
    	/**
    	 * Set when any board in the system list has a W or B image; it decides whether the colour
    	 * spinner offers more than one choice.
    	 */
    	private boolean mBBColor = false;
    	
        /**
         * Lets the user pick a board and its position, size, colour, text size and text values
         * before shooting. OK writes the result to temp.bbx and stores a configured DataImage
         * under "CALS_DATA_IMAGE".
         */
        public CustomBlackBoardEditDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            // requestWindowFeature must come before the content view is set, which happens just
            // below.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final String dialogLogID = "CustomBlackBoardEditDialog onCreate";
            
            //ログ
            LogAccess.outputLogThread(
                    LogAccess.convertClassNm(this.getClass().getName()),
                    dialogLogID,
                    "黒板情報入力ダイアログ 表示処理 開始",
                    null,
                    "0",
                    mDataInfo,
                    mDataSystem);

            // Both flags are reset on every showing, so a previous OK cannot leak into this one.
            bInitFlg = true;
            mOkFlg = false;
            
            // 黒板設定中は画面を横画面に固定する。
            LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.picture_disp_blackboard_input_dlg, null);
            
            setContentView(dialogLayout);
        	
        	// setRequestedOrientation belongs to the enclosing activity. The dismiss listener sets
        	// portrait again.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mBtnOk = (Button) dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK);
            mBtnOk.setOnClickListener(this);

            mBtnCancel = (Button) dialogLayout.findViewById(R.id.PictureDispBlackBoardInputDlgBtnCancel);
            mBtnCancel.setOnClickListener(this);

            mSpinnerType = (Spinner) dialogLayout.findViewById(R.id.PictureDispBlackBoardInputBoardType);
            
            BlackBoardTypeAdapter adapter = new BlackBoardTypeAdapter(PictureGroupAddActivity.this.mContext);
            
            // Index 0 of the type spinner is a placeholder "none" entry with id "0". The system
            // board at list index i therefore appears at spinner index i + 1, and every lookup
            // from a spinner index subtracts 1.
            ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();
            DataBlackBoardManage bbmWork = new DataBlackBoardManage();
            bbmWork.setBLACKBOARD_ID("0");
            bbmWork.setBLACKBOARD_IMG_G("");
            bbmWork.setBLACKBOARD_IMG_W("");
            bbmWork.setBLACKBOARD_IMG_B("");
            bbmWork.setBLACKBOARD_NM("なし");
            bbmWork.setBLACKBOARD_XML("");
            wBlackBoardManage.add(bbmWork);
            
            mBBColor = false;
            // Each board is copied with full image paths. An empty W or B name stays empty, and
            // any non-empty W or B sets mBBColor.
            for (int i=0;i<mDataSystem.getListBlackBoardManage().size(); i++) {
                DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
                bbmWork1.setBLACKBOARD_ID(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
                bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
                
                if (mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals("")) {
                    bbmWork1.setBLACKBOARD_IMG_W("");
                } else {
                    bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
                    mBBColor = true;
                }
                if (mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals("")) {
                    bbmWork1.setBLACKBOARD_IMG_B("");
                } else {
                    bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
                    mBBColor = true;
                }

                bbmWork1.setBLACKBOARD_NM(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
                bbmWork1.setBLACKBOARD_XML(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());
                
                wBlackBoardManage.add(bbmWork1);
            }
            // The adapter receives the project's colour code along with the board list.
            adapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
            adapter.setData(wBlackBoardManage);
            
            // フォーカスが発生した時点で、再描画をかけてしまうので、その場合は処理をしないようにする。
            mSpinnerType.setFocusable(false);
            mSpinnerType.setAdapter(adapter);
            mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                
            	@Override
            	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            		if(!bInitFlg){
                        // Inside the dialog, findViewById resolves to the Dialog's own method, so
                        // it looks up views in the dialog layout.
                        Spinner spinner = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardType);
                        if(!spinner.isFocusable()){
	                    	spinner.setFocusable(true);
                        }else{
                            //ログ
                            LogAccess.outputLogThread(
                                    LogAccess.convertClassNm(this.getClass().getName()),
                                    "CustomBlackBoardEditDialog onItemSelected",
                                    "黒板情報入力ダイアログ 黒板タイプ変更",
                                    null,
                                    "0",
                                    mDataInfo,
                                    mDataSystem);
                        	
                        	// The spinner position is passed as is; dispBlackBoardEditData treats
                        	// 0 as no board and subtracts 1 for the others.
                        	dispBlackBoardEditData(position);
                        }
            		}
                }
            	@Override
            	public void onNothingSelected(AdapterView<?> parent) {
                }
            });

                    // These lookups also go to the Dialog's findViewById, while getString resolves
                    // to the enclosing activity.
                    mSpinnerPosition = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardPosition);
                    BlackBoardPositionAdapter adapterPosition = new BlackBoardPositionAdapter(PictureGroupAddActivity.this.mContext);
                    mSpinnerPosition.setAdapter(adapterPosition);

                    // The lists are new for each showing, so the clear calls leave them empty, as
                    // they already are.
                    mListSize = new ArrayList<String>();
                    mListSize.clear();
                    mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
                    mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
                    mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
                    mListSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));
                    
                    mListSizeValue = new ArrayList<Float>();
                    mListSizeValue.clear();
                    mListSizeValue.add((float)0.7);
                	mListSizeValue.add((float)1.0);
                	mListSizeValue.add((float)1.5);
                	mListSizeValue.add((float)2.0);
                	
                    mSpinnerSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardSize);
                    ArrayAdapter<String> adapterSize =
		                    new ArrayAdapter<String>(
		                    		PictureGroupAddActivity.this.mContext , 
		                            android.R.layout.simple_spinner_item, 
		                            mListSize);

                    adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerSize.setAdapter(adapterSize);

                    mListBBColor = new ArrayList<String>();
                    mListBBColor.clear();
                    mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
                    // White and black choices appear only when some board offers those images,
                    // keeping label and value lists the same length.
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

                    mSpinnerBBColor = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardColor);
                    ArrayAdapter<String> adapterBBColor =
		                    new ArrayAdapter<String>(
		                    		PictureGroupAddActivity.this.mContext , 
		                            android.R.layout.simple_spinner_item, 
		                            mListBBColor);

                    adapterBBColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerBBColor.setAdapter(adapterBBColor);
                    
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

                    mSpinnerTextSize = (Spinner) findViewById(R.id.PictureDispBlackBoardInputBoardTextSize);
                    ArrayAdapter<String> adapterTextSize =
		                    new ArrayAdapter<String>(
		                    		PictureGroupAddActivity.this.mContext , 
		                            android.R.layout.simple_spinner_item, 
		                            mListTextSize);

                    adapterTextSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerTextSize.setAdapter(adapterTextSize);
                    
                    // Defaults are loaded only when the project's board is on. Otherwise each
                    // spinner keeps its first item and no fields are loaded here.
                    if (mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")) {
	                    int iPosition = 0;

                        //ログ
                        mLogItemList = new ArrayList<LogItem>();

	                    // Selects the project's board in the type spinner at index i + 1 because
	                    // of the placeholder. The loop does not break, so the last matching entry
	                    // wins.
	                    for (int i=0;i<mDataSystem.getListBlackBoardManage().size(); i++) {
	                        DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(i);
	                        if (mDataInfo.getBLACKBOARD_ID().equals(datBBM.getBLACKBOARD_ID())) {
	                            mSpinnerType.setSelection(i + 1);
	                            iPosition = i + 1;
	                        }
	                    }

                        mLogItem = new LogItem("黒板タイプ");
                        mLogItem.setItemVal(String.valueOf(iPosition));

                        mLogItemList.add(mLogItem);

                        mLogItem = new LogItem("表示位置");
                        // Stored positions are 1-based, so position 3 selects index 2. A position
                        // of 0 selects index 6.
                        if (mDataInfo.getBLACKBOARD_POSITION() == 0) {
                    		mSpinnerPosition.setSelection(6);
                            mLogItem.setItemVal(String.valueOf(6));
                        } else {
	                        mSpinnerPosition.setSelection(mDataInfo.getBLACKBOARD_POSITION() - 1);
                            mLogItem.setItemVal(String.valueOf(mDataInfo.getBLACKBOARD_POSITION() - 1));
                        }

                        mLogItemList.add(mLogItem);
    
                        mLogItem = new LogItem("表示サイズ");

                	    // Defaults to index 1 (1.0) and then looks for an exact float match. A
                	    // size of 1.5 selects index 2.
                	    mSpinnerSize.setSelection(1);
                        for(int i=0; i < mListSizeValue.size(); i++){
                    	    float fWork = mListSizeValue.get(i);
                    	    if (fWork == mDataInfo.getBLACKBOARD_SIZE()) {
	                            mSpinnerSize.setSelection(i);
                                mLogItem.setItemVal(String.valueOf(i));
	                            break;
                    	    }
                        }

                        mLogItemList.add(mLogItem);

                        // Colour defaults to index 0 and is searched only when more than one
                        // colour is offered.
                        mSpinnerBBColor.setSelection(0);
                    	mLogItem = new LogItem("黒板カラー");
                    	mLogItem.setItemVal(String.valueOf(0));
                    	
                    	if(mBBColor){
	                        for(int i=0; i<mListBBColorValue.size(); i++){
	                        	String strWork = mListBBColorValue.get(i);
	                        	if(strWork.equals(mDataInfo.getBLACKBOARD_COLOR()) ){
	                                mSpinnerBBColor.setSelection(i);
                                    mLogItem.setItemVal(String.valueOf(i));
	                                break;
	                        	}
                    	    }
                    	}

                        mLogItemList.add(mLogItem);

                        // Text size defaults to index 0 and then matches the project's code.
                        mSpinnerTextSize.setSelection(0);
                        mLogItem = new LogItem("文字サイズ");
                    	mLogItem.setItemVal(String.valueOf(0));

                    	for(int i=0; i<mListTextSizeValue.size(); i++){
                        	String strWorkTextSize = mListTextSizeValue.get(i);
                        	if (strWorkTextSize.equals(mDataInfo.getBLACKBOARD_TEXTSIZE()) ) {
                                mSpinnerTextSize.setSelection(i);
                                mLogItem.setItemVal(String.valueOf(i));
                                break;
                        	}
                    	}

                        mLogItemList.add(mLogItem);

                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板初期値:",
                                mLogItemList,
                                "0",
                                mDataInfo,
                                mDataSystem);

		                // Shows the fields for the board found above; a position of 0 hides them
		                // all.
		                dispBlackBoardEditData(iPosition);
                    }

                    // From here on, type spinner callbacks may reload fields, subject to the focus
                    // gate.
                    bInitFlg = false;
                    
                    //ログ
                    LogAccess.outputLogThread(
                            LogAccess.convertClassNm(this.getClass().getName()),
                            dialogLogID,
                            "黒板情報入力ダイアログ 表示処理 終了",
                            null,
                            "0",
                            mDataInfo,
                            mDataSystem);
        }

        /**
         * Cancel only dismisses, leaving mOkFlg false. OK builds the board result, stores it and
         * then dismisses; the activity's dismiss listener takes over in both cases.
         */
        @Override
        public void onClick(View pView) {

            final String dialogLogID = "CustomBlackBoardEditDialog onClick";
            
            if (pView == mBtnCancel) {
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        dialogLogID,
                        "黒板情報入力ダイアログ キャンセルボタン 押下",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                dismiss();

            } else if (pView == mBtnOk) {
                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        dialogLogID,
                        "黒板情報入力ダイアログ 確定ボタン 押下",
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                if (itemCheck()) {
                	
                	// Set before the work, so the dismiss listener launches the camera unless the
                	// copy below fails and clears it.
                	mOkFlg = true;

	                // A clone of the selected kind carries this dialog's board settings and is
	                // stored for processCameraPicture_CALS.
	                DataImage dataimageC = (DataImage)mDataImageListAdd.get(mSelectedPosition).clone();
                    
                    int selectIdxBoardType = mSpinnerType.getSelectedItemPosition();
                    int selectIdxBoardPosition = mSpinnerPosition.getSelectedItemPosition();
                    int selectIdxBoardSize = mSpinnerSize.getSelectedItemPosition();
                    int selectIdxBoardColor = mSpinnerBBColor.getSelectedItemPosition();
                    int selectIdxBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();

                    // Index 0 is the placeholder, so any other index means a board was chosen.
                    if (selectIdxBoardType != 0) {
	                    // Spinner indexes become stored values: position index 2 gives 3, size
	                    // index 3 gives 2.0, colour index 1 gives "1".
	                    mBoardType = selectIdxBoardType;
	                    mBoardPosition = selectIdxBoardPosition + 1;
	                    mBoardSize = (Float)mListSizeValue.get(selectIdxBoardSize);
	                	mBoardColor = (String)mListBBColorValue.get(selectIdxBoardColor);
	                	mBoardTextSize = (String)mListTextSizeValue.get(selectIdxBoardTextSize);

	                    // The type index is one ahead of the system list because of the
	                    // placeholder.
	                    DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(mBoardType - 1);
	                    
	                    mBBDispFlg = "1";
	                    mBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();

                        //ログ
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

                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板設定値:",
                                mLogItemList,
                                "0",
                                mDataInfo,
                                mDataSystem);

	                    // The chosen board's definition is copied to temp.bbx in the work folder,
	                    // and the text values are written into that copy, not into the settings
	                    // file.
	                    StringBuilder bbXmlPath_Filename = new StringBuilder();
	                    bbXmlPath_Filename.append(mDataSystem.getPictureWorkPath()).append("temp");
	                    bbXmlPath_Filename.append(".bbx");
	                    mBLACKBOARD_XMLFILE = bbXmlPath_Filename.toString();
	                    
	                    String strSettingXml = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

                        //ログ
                        mLogItemList = new ArrayList<LogItem>();
                        mLogItem = new LogItem("コピー元");
                        mLogItem.setItemVal(strSettingXml);
                        mLogItemList.add(mLogItem);

                        mLogItem = new LogItem("コピー先");
                        mLogItem.setItemVal(mBLACKBOARD_XMLFILE);
                        mLogItemList.add(mLogItem);

                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板定義ファイルをSettingからコピーして作成:",
                                mLogItemList,
                                "0",
                                mDataInfo,
                                mDataSystem);

	                    // A copy failure is logged, and the dialog closes without opening the
	                    // camera.
	                    try {
	                        // A copy failure is logged and the dialog closes without opening the
	                        // camera.
	                        FileAccess.copyFile(strSettingXml, mBLACKBOARD_XMLFILE);
                        } catch (Exception pE) {
                            //ログ
                            LogAccess.outputLogThread(
                                    LogAccess.convertClassNm(this.getClass().getName()),
                                    dialogLogID,
                                    "黒板情報入力ダイアログ 黒板内容設定中 黒板定義ファイルコピーエラー:" + pE.getMessage(),
                                    null,
                                    "1",
                                    mDataInfo,
                                    mDataSystem);

                            pE.printStackTrace();
                            mOkFlg = false;
                            dismiss();
                            return;
	                    }
                        
                        // The clone gets the same settings that the dismiss listener sends to the
                        // camera.
                        dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize);
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor);
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
                        
                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板内容設定 黒板定義ファイル読み込み:" + mBLACKBOARD_XMLFILE,
                                null,
                                "0",
                                mDataInfo,
                                mDataSystem);

	            	    // Reads back the copied definition so its output texts can receive the
	            	    // entered values.
	            	    mBBXml = PictureDispActivity.readXmlData(mBLACKBOARD_XMLFILE);

                        // Declared outside the loop, so after it finishes this holds the last
                        // output text of the list, or null if the list is empty. That value goes
                        // to synchronizeComment below.
                        DataBlackBoardOutputText lOneOutputText = null;
                	    
                	    @SuppressWarnings("unchecked")
                        LinkedList<Object> xmlOutputText = mBBXml.getBlackBoardOutputText();

                        //ログ
                        mLogItemList = new ArrayList<LogItem>();

						// Each output text flagged "1" is matched by TextNo "1" to "10" to its
						// input row; any other TextNo leaves the targets null and is skipped. A
						// value is read only from a visible row. If the row's extra view is
						// visible, saveCommentBB builds the value from it; otherwise the EditText
						// text is used. The value is escaped with SecurityElementEscape before
						// being stored as DataValue.
						for(int i=0; i < xmlOutputText.size(); i++){
	                        lOneOutputText = (DataBlackBoardOutputText) xmlOutputText.get(i);
	
	                        if (lOneOutputText.getOutputFlg().equals("1")) {
	                        	// テキスト情報表示
		                        LinearLayout lLLInputTarget = null;
		                        LinearLayout lLLInputAddTarget = null;
		                        EditText lETInputTarget = null;
		                        if (lOneOutputText.getTextNo().equals("1")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input01);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView01);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem01);
		                        } else if (lOneOutputText.getTextNo().equals("2")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input02);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView02);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02);
		            			} else if (lOneOutputText.getTextNo().equals("3")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input03);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView03);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem03);
		            			} else if (lOneOutputText.getTextNo().equals("4")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input04);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView04);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem04);
		            			} else if (lOneOutputText.getTextNo().equals("5")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input05);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView05);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem05);
		            			} else if (lOneOutputText.getTextNo().equals("6")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input06);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView06);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem06);
		            			} else if (lOneOutputText.getTextNo().equals("7")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input07);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView07);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem07);
		            			} else if (lOneOutputText.getTextNo().equals("8")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input08);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView08);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem08);
		            			} else if (lOneOutputText.getTextNo().equals("9")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input09);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView09);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem09);
		            			} else if (lOneOutputText.getTextNo().equals("10")) {
		                        	lLLInputTarget = (LinearLayout)findViewById(R.id.ll_input10);
		                        	lLLInputAddTarget = (LinearLayout)findViewById(R.id.ll_inputAddView10);
		                        	lETInputTarget = (EditText) findViewById(R.id.PictureDispBlackBoardInputDlgInputItem10);
		            			}

		            			if (lLLInputTarget != null
                                    && lLLInputTarget.getVisibility() == View.VISIBLE) {
		            				
                                    // The row and its extra view are assigned together, so the
                                    // extra view is non-null whenever the row is.
                                    if (lLLInputAddTarget.getVisibility() == View.VISIBLE) {
		            					String strInputValue = PictureDispActivity.saveCommentBB(lLLInputAddTarget, lETInputTarget, lOneOutputText);
		            					
		            					String strDataValueOut;
		            					strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
		            					lOneOutputText.setDataValue(strDataValueOut);

                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
		            				} else {
		            					String strInputValue = lETInputTarget.getText().toString();
		            					String strDataValueOut = DataXmlBase.SecurityElementEscape(strInputValue, 0);
		            					lOneOutputText.setDataValue(strDataValueOut);
                                        mLogItem = new LogItem(lOneOutputText.getInputTitle());
                                        mLogItem.setItemVal(strDataValueOut);
                                    }

                                    mLogItemList.add(mLogItem);
		            			}
                                xmlOutputText.set(i, lOneOutputText);
	                        }
						}
					    // The edited list is set back on the XML object, which is then written
					    // over the temp.bbx copy.
					    mBBXml.setBlackBoardOutputText(xmlOutputText);

                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板内容設定値:",
                                mLogItemList,
                                "0",
                                mDataInfo,
                                mDataSystem);

						PictureDispActivity.writeOutXml(mBBXml, mBLACKBOARD_XMLFILE);
						
		                // 作図データの同期を行う場合
		                if (dataimageC.getSYNCHRONIZE().equals("1")) {
			                PictureDispActivity.synchronizeComment(dataimageC, lOneOutputText, 0);
		                }

	                } else {
                        //ログ
                        LogAccess.outputLogThread(
                                LogAccess.convertClassNm(this.getClass().getName()),
                                dialogLogID,
                                "黒板情報入力ダイアログ 黒板設定値:黒板無し",
                                null,
                                "0",
                                mDataInfo,
                                mDataSystem);

	                    // No board: the fields are reset to flag "0", empty id and file, position
	                    // 0, size 0.0, colour "0" and text size "0", and the clone receives the
	                    // same values.
	                    mBBDispFlg = "0";
	                    mBLACKBOARD_ID = "";
	                    mBLACKBOARD_XMLFILE = "";
	                    mBoardPosition = (int)0;
	                    mBoardSize = (float)0.0;
	                	mBoardColor = "0";
	                	mBoardTextSize = "0";

                    	dataimageC.setBLACKBOARD_DISP_FLG(mBBDispFlg);
                        dataimageC.setBLACKBOARD_ID(mBLACKBOARD_ID);
                        dataimageC.setBLACKBOARD_XMLFILE(mBLACKBOARD_XMLFILE);
                        dataimageC.setBLACKBOARD_POSITION(mBoardPosition);
                        dataimageC.setBLACKBOARD_SIZE(mBoardSize);
                        dataimageC.setBLACKBOARD_COLOR(mBoardColor);
                        dataimageC.setBLACKBOARD_TEXTSIZE(mBoardTextSize);
                    }

                    // The board work image is composed only when a board is shown, from the clone
                    // and the edited temp.bbx.
                    if (!mBBDispFlg.equals("0")) {
                        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                        
	                    PictureActivity.makeWorkBB(
	                            dataimageC,
	                            mDataSystem,
	                            mDataInfo,
	                            mBLACKBOARD_XMLFILE,
	                            preferences,
	                            false);
                    }

                    // processCameraPicture_CALS reads this clone; cancelling the shot, a later
                    // shot without a board, or a successful save releases it.
                    setDeliveryData("CALS_DATA_IMAGE", dataimageC);
                    
                }
                // Also reached when OK is pressed, so the dismiss listener runs after either
                // button.
                dismiss();
            }
        }

        /**
         * 黒板情報内容編集 <BR>
         * @param pPosition 表示する黒板のポジション指定
         */
        private void dispBlackBoardEditData(int pPosition) {

            final String dialogLogID = "CustomBlackBoardEditDialog dispBlackBoardEditData";
            
            LinearLayout lLLInput01 = (LinearLayout)findViewById(R.id.ll_input01);
            LinearLayout lLLInput02 = (LinearLayout)findViewById(R.id.ll_input02);
            LinearLayout lLLInput03 = (LinearLayout)findViewById(R.id.ll_input03);
            LinearLayout lLLInput04 = (LinearLayout)findViewById(R.id.ll_input04);
            LinearLayout lLLInput05 = (LinearLayout)findViewById(R.id.ll_input05);
            LinearLayout lLLInput06 = (LinearLayout)findViewById(R.id.ll_input06);
            LinearLayout lLLInput07 = (LinearLayout)findViewById(R.id.ll_input07);
            LinearLayout lLLInput08 = (LinearLayout)findViewById(R.id.ll_input08);
            LinearLayout lLLInput09 = (LinearLayout)findViewById(R.id.ll_input09);
            LinearLayout lLLInput10 = (LinearLayout)findViewById(R.id.ll_input10);

            LinearLayout lLLInputAddView01 = (LinearLayout)findViewById(R.id.ll_inputAddView01);
            LinearLayout lLLInputAddView02 = (LinearLayout)findViewById(R.id.ll_inputAddView02);
            LinearLayout lLLInputAddView03 = (LinearLayout)findViewById(R.id.ll_inputAddView03);
            LinearLayout lLLInputAddView04 = (LinearLayout)findViewById(R.id.ll_inputAddView04);
            LinearLayout lLLInputAddView05 = (LinearLayout)findViewById(R.id.ll_inputAddView05);
            LinearLayout lLLInputAddView06 = (LinearLayout)findViewById(R.id.ll_inputAddView06);
            LinearLayout lLLInputAddView07 = (LinearLayout)findViewById(R.id.ll_inputAddView07);
            LinearLayout lLLInputAddView08 = (LinearLayout)findViewById(R.id.ll_inputAddView08);
            LinearLayout lLLInputAddView09 = (LinearLayout)findViewById(R.id.ll_inputAddView09);
            LinearLayout lLLInputAddView10 = (LinearLayout)findViewById(R.id.ll_inputAddView10);

            // All rows are hidden first, so fields of a previously chosen board do not stay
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
            
            if (pPosition != 0) {
                // Subtracts 1 because spinner index 0 is the placeholder.
                DataBlackBoardManage datBBM = mDataSystem.getListBlackBoardManage().get(pPosition - 1);
                
                String strBLACKBOARD_XML = mDataSystem.getBLACKBOARDPATH() + datBBM.getBLACKBOARD_XML();

                //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        dialogLogID,
                        "黒板情報入力ダイアログ 表示処理 黒板XML読み込み:" + strBLACKBOARD_XML,
                        null,
                        "0",
                        mDataInfo,
                        mDataSystem);

                DataBlackBoardXml lXmlData = PictureDispActivity.readXmlData(strBLACKBOARD_XML);
                // The list entry is only read here; no clone is needed.
                DataImage dataimage = (DataImage)mDataImageListAdd.get(mSelectedPosition);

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
                
                mLogItemList = new ArrayList<LogItem>();

        	    // Each output text flagged "1" is mapped by TextNo "1" to "10" to its title, input
        	    // and extra view; other TextNo values are skipped.
        	    for(int i=0; i<lXmlData.getBlackBoardOutputText().size(); i++){
                    DataBlackBoardOutputText bbOutText = (DataBlackBoardOutputText) lXmlData.getBlackBoardOutputText().get(i);
                    
                    if (bbOutText.getOutputFlg().equals("1")) {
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

	                    if (lLLInputTarget != null) {
		                	lLLInputTarget.setVisibility(View.VISIBLE);
		                	lTVTitleTarget.setText(bbOutText.getInputTitle());

		                	String strDataValueDefault = bbOutText.getDataValueDefault();
		                	String strDataValue = "";
		                	// Removes views a previous board may have added, before
		                	// createCommentBB can add new ones.
		                	lLLInputAddTarget.removeAllViews();
		                	// The definition's default value is a token naming where the text
		                	// comes from: project fields, user or affiliation defaults, picture
		                	// name or comment, today's date, or the builder name. A default that
		                	// is none of these tokens leaves the field empty.
		                	if (strDataValueDefault.equals("##PROJECT_NM")) {
		                		strDataValue = mDataInfo.getPROJECT_NM();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##PROJECT_ADDRESS")) {
		                		strDataValue = mDataInfo.getPROJECT_ADDRESS();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##USERNAME")) {
		                		// An empty contractor user name falls back to the system default
		                		// user name.
		                		if (true == mDataInfo.getCONTRACTOR_USERNAME().equals("")) {
			                		strDataValue = mDataSystem.getUserName_Default();
		                		} else {
			                		strDataValue = mDataInfo.getCONTRACTOR_USERNAME();
		                		}
                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##SYOZOKU_NM")) {
		                		strDataValue = mDataSystem.getSyozokuNm_Default();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##PICTURE_NM")) {
		                		// With SYNCHRONIZE "1" the source is INFO_COMMENT, otherwise
		                		// BLACKBOARD_COMMENT. An empty source gives PICTURE_NM. A source
		                		// containing "##01" or "##02" is expanded by createCommentBB,
		                		// which adds views to the extra view and returns the text. Any
		                		// other source is used as is.
		                		if (dataimage.getSYNCHRONIZE().equals("1")) {
		                			// 同期
		                			if (dataimage.getINFO_COMMENT().equals("")) {
			                			strDataValue = dataimage.getPICTURE_NM();
		                			} else {
		                				if (dataimage.getINFO_COMMENT().contains("##01")
		                					|| dataimage.getINFO_COMMENT().contains("##02")) {
		                					
		                					strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getINFO_COMMENT(), null, mContext);
		                				} else {
		                					strDataValue = dataimage.getINFO_COMMENT();
		                				}
		                			}
		                		} else {
		                			// 未同期
		                			if (dataimage.getBLACKBOARD_COMMENT().equals("")) {
			                			strDataValue = dataimage.getPICTURE_NM();
		                			} else {
		                				if (dataimage.getBLACKBOARD_COMMENT().contains("##01")
		                					|| dataimage.getBLACKBOARD_COMMENT().contains("##02")) {
		                					
		                					strDataValue = PictureDispActivity.createCommentBB(lLLInputAddTarget, dataimage.getBLACKBOARD_COMMENT(), null, mContext);
		                				} else {
		                					strDataValue = dataimage.getBLACKBOARD_COMMENT();
		                				}
		                			}
		                		}

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##PICTURE_DATE")) {
		                		// Today's date, formatted yyyy/MM/dd.
		                		Date today = new Date();
		                		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		                		strDataValue = f.format(today);

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##IMG_COMMENT")) {
		                		// INFO_COMMENT takes precedence, and COMMENT is used when it is
		                		// empty.
		                		if (dataimage.getINFO_COMMENT().equals("")) {
                                    strDataValue = dataimage.getCOMMENT();
		                		} else {
									strDataValue = dataimage.getINFO_COMMENT();
		                		}

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##PROJECT_NO")) {
		                		// The contractor project number takes precedence, and the project
		                		// number is used when it is empty.
		                		if (mDataInfo.getCONTRACTOR_PROJECT_NO().equals("")) {
									strDataValue = mDataInfo.getPROJECT_NO();
		                		} else {
									strDataValue = mDataInfo.getCONTRACTOR_PROJECT_NO();
		                		}

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##DISP_NAME")) {
		                		strDataValue = mDataInfo.getDISP_NAME();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##USERNAME_ORG")) {
		                		strDataValue = mDataSystem.getUserName_Default();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##CONTRACTOR_USERNAME")) {
		                		strDataValue = mDataInfo.getCONTRACTOR_USERNAME();

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	} else if (strDataValueDefault.equals("##BUILDER_NAME")) {
		                		// An empty builder name falls back to the system default user
		                		// name.
		                		strDataValue = mDataInfo.getBUILDER_NAME();
		                		if (strDataValue.equals("")) {
		                			strDataValue = mDataSystem.getUserName_Default();
		                		}

                                mLogItem = new LogItem(bbOutText.getInputTitle());
                                mLogItem.setItemVal(strDataValue);
		                	}

		                	// Both limits are parsed as integers, so a non-numeric value throws. A
		                	// single line allows twice the line length: 20 characters give 40.
		                	// Several lines allow lines × length plus one character per line: 3
		                	// lines of 20 give 63.
		                	int iMaxLines = Integer.parseInt(bbOutText.getLineMaxCnt());
		                	int iMaxLineLength = Integer.parseInt(bbOutText.getLineMaxLength());
		                	int iMaxLength;
	                		if (iMaxLines == 1) {
	                			iMaxLength = iMaxLineLength * 2;
	                			lETInputTarget.setMaxLines(1);
	                			lETInputTarget.setSingleLine(true);
	                		} else {
			                	iMaxLength = (iMaxLineLength * iMaxLines) + iMaxLines;
		            			lETInputTarget.setMaxLines(iMaxLines);
	                			lETInputTarget.setSingleLine(false);
	                			lETInputTarget.setGravity(Gravity.TOP);
		            			// Multi-line fields start at the top and get a minimum height of
		            			// 300 pixels.
		            			lETInputTarget.setMinHeight(300);
	                		}
		                	InputFilter[] inputFilter = new InputFilter[1];
			        	    inputFilter[0] = new InputFilter.LengthFilter(iMaxLength);
			        	    lETInputTarget.setFilters(inputFilter);

		                	// The length filter is set before the text, so a default longer than
		                	// iMaxLength is cut to that length.
		                	lETInputTarget.setText(strDataValue);
		                	
                            mLogItemList.add(mLogItem);
	        	    	}
                    }
                }
        	    //ログ
                LogAccess.outputLogThread(
                        LogAccess.convertClassNm(this.getClass().getName()),
                        "CustomBlackBoardEditDialog onCreate",
                        "黒板情報入力ダイアログ 表示処理 黒板内容初期値:",
                        mLogItemList,
                        "0",
                        mDataInfo,
                        mDataSystem);
            }
        }

        /**
         * 入力項目チェック
         * @return チェック結果（true=OK)
         */
        private boolean itemCheck() {
        	
            //TODO 入力チェック要確認
            
            return true;
            
        }
    }

}
