/*
 * Edits the photo settings held in a DataInfo: image set, check list, blackboard type, position,
 * size, color and text size, plus four text fields. initialize_begin fetches DataSystem, DataInfo
 * and the image-set and check-list lists, and initialize_end must run after it, since it builds
 * every spinner from those fields. Each spinner is filled from parallel label and value lists, and
 * the entry matching the stored DataInfo value is selected. Picking another image set after setup
 * calls setDispItem, which copies that set's defaults onto the controls. The settings button maps
 * positions back through the same value lists, writes DataInfo, flags SETTINGS_EDIT when something
 * changed and returns to InfoActivity, while the back button returns without calling setDataInfo.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardPositionAdapter;
import jp.co.dradelor.gweb.apps.ctrl.BlackBoardTypeAdapter;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class InfoPatternActivity extends GWebBaseActivity {

	// Option menu IDs
	private final int MENU_ID_BACK = 1;
	/**
	 * Added to the options menu in onCreateOptionsMenu; onOptionsItemSelected turns each into a
	 * click on the matching button.
	 */
	private final int MENU_ID_SETING = 2;

	private Button mBtnSeting;

	private EditText mEditTextContractorProjectNo, mEditTextContractorUserName, mEditTextDispName, mEditTextBuilderName;
	
	// Spinner
	private Spinner mSpinnerSyasin, mSpinnerCheckList, mSpinnerBoardType, mSpinnerBoardPosition, mSpinnerBoardSize, mSpinnerBBColor, mSpinnerTextSize;
	
	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	
	/**
	 * Source lists from DataSystem; spinner positions index directly into them.
	 */
	private List<DataImageSetManage> mlistDataImageSetManage = null;
	/**
	 * Image set whose user ID and ID match DataInfo, or the one picked later; it stays null when
	 * nothing matches and the user never reselects, and the settings click then falls back to the
	 * spinner's selected item.
	 */
	private DataImageSetManage mDataImageSetManage = null;
	private List<DataCheckListManage> mlistDataCheckListManage = null;
	/**
	 * Assigned only by the check-list spinner listener.
	 */
	private DataCheckListManage mDataCheckListManage = null;
	
	/**
	 * Makes the image-set listener ignore its first call, so values restored from DataInfo are not
	 * overwritten by the image set's defaults when the spinner reports its initial selection.
	 */
	private Boolean mInitializeFlg = false;
	
    /**
     * Labels shown in the size, color and text-size spinners; each is index-aligned with the
     * matching Value list below, so get(position) turns a spinner position into a stored value.
     */
    ArrayList<String> mListBoardSize;
    ArrayList<String> mListBBColor;
    ArrayList<String> mListTextSize;

    ArrayList<Float> mListBoardSizeValue;
    ArrayList<String> mListBBColorValue;
    ArrayList<String> mListTextSizeValue;
	
    // true when any blackboard offers white/black images
    private boolean mBBColor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, because initialize_begin and initialize_end
		// look up views with findViewById.
		setContentView(R.layout.info_pattern);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void initialize_begin() {
		mIsAutoSendAvailable = false;
		
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		
		((Button)findViewById(R.id.btnInfoPatternBack)).setOnClickListener(OnBtnBackClick);
		
		mBtnSeting = (Button)findViewById(R.id.btnInfoPatternSetting);
		mBtnSeting.setOnClickListener(OnBtnSetingClick);
		
		mSpinnerSyasin = (Spinner)findViewById(R.id.spinnerInfoPatternSyasin);
		mSpinnerCheckList = (Spinner)findViewById(R.id.spinnerInfoPatternCheckList);
		
		mlistDataImageSetManage = mDataSystem.getListImageSetManage();
		mlistDataCheckListManage = mDataSystem.getListCheckListManage();
		
	}
	
	@Override
	protected void initialize_end() {
		
		ArrayAdapter<DataImageSetManage> adapterSyasin =
			new ArrayAdapter<DataImageSetManage>(this, android.R.layout.simple_spinner_item, mlistDataImageSetManage);
		adapterSyasin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSyasin.setAdapter(adapterSyasin);
		
		// No listener is attached while the stored image set is restored; setSelection(i, false)
		// selects without animation, and the real listener is attached near the end of
		// initialize_end.
		mSpinnerSyasin.setOnItemSelectedListener(null);
		// Matches on both user ID and image set ID; the first match also becomes
		// mDataImageSetManage. With no match the spinner stays at position 0 and the field stays
		// null.
		for(int i = 0; i < mlistDataImageSetManage.size(); i++){
			if(mlistDataImageSetManage.get(i).getUSERID().equals(mDataInfo.getIMAGESET_USERID()) &&
					mlistDataImageSetManage.get(i).getIMAGESET_ID().equals(mDataInfo.getIMAGESET_ID())){
				mDataImageSetManage = mlistDataImageSetManage.get(i);
				mSpinnerSyasin.setSelection(i, false);
				break;
			}
		}
		
		ArrayAdapter<DataCheckListManage> adapterCheckList =
			new ArrayAdapter<DataCheckListManage>(this, android.R.layout.simple_spinner_item, mlistDataCheckListManage);
		adapterCheckList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCheckList.setAdapter(adapterCheckList);
		
		// This listener assigns mDataCheckListManage, and the settings click reads it (or the
		// spinner's selection when it was never called). It is installed before the stored selection is restored so that this
		// selection reaches the field.
		mSpinnerCheckList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				mDataCheckListManage = mlistDataCheckListManage.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// With no match the spinner keeps position 0, which the listener or the click fallback
		// then uses.
		for(int i = 0; i < mlistDataCheckListManage.size(); i++){
			if(mlistDataCheckListManage.get(i).getUSERID().equals(mDataInfo.getCHECKLIST_USERID()) &&
					mlistDataCheckListManage.get(i).getCHECKLIST_ID().equals(mDataInfo.getCHECKLIST_ID())){
				mSpinnerCheckList.setSelection(i);
				break;
			}
		}

		mSpinnerBoardType = (Spinner)findViewById(R.id.spinnerInfoPatternBoardType);

		BlackBoardTypeAdapter adapter = new BlackBoardTypeAdapter(this);
		
		// Index into wBlackBoardManage, which is the DataSystem list shifted by one. Example: a
		// stored ID equal to DataSystem entry 2 gives 3; no match leaves 0, the no-blackboard
		// entry. The loop has no break, so with duplicate IDs the last match wins.
		int iSelectBB = 0;
		ArrayList<DataBlackBoardManage> wBlackBoardManage = new ArrayList<DataBlackBoardManage>();
		
		// First entry: no blackboard
		DataBlackBoardManage bbmWork = new DataBlackBoardManage();
		bbmWork.setBLACKBOARD_ID("0");
		bbmWork.setBLACKBOARD_IMG_G("");
		bbmWork.setBLACKBOARD_IMG_W("");
		bbmWork.setBLACKBOARD_IMG_B("");
		bbmWork.setBLACKBOARD_NM("\u306a\u3057");
		bbmWork.setBLACKBOARD_XML("");
		
		wBlackBoardManage.add(bbmWork);

		// Each DataSystem blackboard is copied with BLACKBOARDPATH prefixed to its image names; an
		// empty white or black image name stays empty instead of becoming a bare path, and any
		// non-empty one sets mBBColor.
		for(int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++)
		{
			DataBlackBoardManage bbmWork1 = new DataBlackBoardManage();
			bbmWork1.setBLACKBOARD_ID(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID());
			bbmWork1.setBLACKBOARD_IMG_G(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_G());
			if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W().equals(""))
			{
				bbmWork1.setBLACKBOARD_IMG_W("");
			}
			else
			{
				bbmWork1.setBLACKBOARD_IMG_W(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_W());
				mBBColor = true;
			}
			
			if(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B().equals(""))
			{
				bbmWork1.setBLACKBOARD_IMG_B("");
			}
			else
			{
				bbmWork1.setBLACKBOARD_IMG_B(mDataSystem.getBLACKBOARDPATH() + mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_IMG_B());
				mBBColor = true;
			}
			bbmWork1.setBLACKBOARD_NM(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_NM());
			bbmWork1.setBLACKBOARD_XML(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_XML());
			
			wBlackBoardManage.add(bbmWork1);

			if(mDataInfo.getBLACKBOARD_ID().equals(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID()))
			{
				iSelectBB = i + 1;
			}
		}
		// The type adapter gets the stored color as well as the board list.
		adapter.setBlackBoardColor(mDataInfo.getBLACKBOARD_COLOR());
		adapter.setData(wBlackBoardManage);
		mSpinnerBoardType.setFocusable(false);
		mSpinnerBoardType.setAdapter(adapter);
		mSpinnerBoardType.setSelection(iSelectBB);
		
		// Example: stored position 3 selects index 2; unset 0 selects index 6, which the settings
		// click saves back as 7.
		int iSelectPosi = mDataInfo.getBLACKBOARD_POSITION();
		mSpinnerBoardPosition = (Spinner)findViewById(R.id.spinnerInfoPatternBoardPosition);

		BlackBoardPositionAdapter adapterPosition = new BlackBoardPositionAdapter(this);
		mSpinnerBoardPosition.setAdapter(adapterPosition);
		// Position is 1-based; 0 means unset and selects the default entry
		if(iSelectPosi == 0)
		{
			mSpinnerBoardPosition.setSelection(6);
		}
		else
		{
			mSpinnerBoardPosition.setSelection(iSelectPosi - 1);
		}
		
		mListBoardSize = new ArrayList<String>();
		mListBoardSize.clear();
		mListBoardSize.add(getString(R.string.blackboard_disp_blackboard_input_size_1));
		mListBoardSize.add(getString(R.string.blackboard_disp_blackboard_input_size_2));
		mListBoardSize.add(getString(R.string.blackboard_disp_blackboard_input_size_3));
		mListBoardSize.add(getString(R.string.blackboard_disp_blackboard_input_size_4));

		mListBoardSizeValue = new ArrayList<Float>();
		mListBoardSizeValue.clear();
		mListBoardSizeValue.add(0.7f);
		mListBoardSizeValue.add(1.0f);
		mListBoardSizeValue.add(1.5f);
		mListBoardSizeValue.add(2.0f);

		// Index 1 (1.0) is the default when the stored size equals none of the four values; the
		// test is exact, so a stored 1.2 shows as 1.0 and is saved as 1.0 on the next settings
		// click.
		int iSelectSize = 1;
		for(int i = 0; i < mListBoardSizeValue.size(); i++)
		{
			if(mListBoardSizeValue.get(i) == mDataInfo.getBLACKBOARD_SIZE())
			{
				iSelectSize = i;
				break;
			}
		}
		
		mSpinnerBoardSize = (Spinner)findViewById(R.id.spinnerInfoPatternBoardSize);
		ArrayAdapter<String> adapterSize =
			new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListBoardSize);
		adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBoardSize.setAdapter(adapterSize);
		mSpinnerBoardSize.setSelection(iSelectSize);

		// Only the first color is offered unless some blackboard has a white or black image;
		// labels and values grow together, so positions stay aligned.
		mListBBColor = new ArrayList<String>();
		mListBBColor.clear();
		mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_1));
		if(mBBColor) 
		{
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_2));
			mListBBColor.add(getString(R.string.blackboard_disp_blackboard_input_bbcolor_3));
		}

		mListBBColorValue = new ArrayList<String>();
		mListBBColorValue.clear();
		mListBBColorValue.add("0");
		// Stays 0 when mBBColor is false, whatever color is stored, so the settings click then
		// saves "0".
		int iSelectColor = 0;
		
		if(mBBColor)
		{
			mListBBColorValue.add("1");
			mListBBColorValue.add("2");
			
			for(int i = 0; i < mListBBColorValue.size(); i++)
			{
				if(mListBBColorValue.get(i).equals(mDataInfo.getBLACKBOARD_COLOR()))
				{
					iSelectColor = i;
					break;
				}
			}
		}
		mSpinnerBBColor = (Spinner)findViewById(R.id.spinnerInfoPatternBoardColor);
		ArrayAdapter<String> adapterBBColor =
			new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListBBColor);
		adapterBBColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBBColor.setAdapter(adapterBBColor);
		mSpinnerBBColor.setSelection(iSelectColor);
		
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
		
		// Index 0 is the default when the stored text size is not "0", "1" or "2".
		int iSelectTextSize = 0;
		for(int i = 0; i < mListTextSizeValue.size(); i++)
		{
			if(mListTextSizeValue.get(i).equals(mDataInfo.getBLACKBOARD_TEXTSIZE()))
			{
				iSelectTextSize = i;
				break;
			}
		}
		mSpinnerTextSize = (Spinner)findViewById(R.id.spinnerInfoPatternBoardTextSize);
		ArrayAdapter<String> adapterTextSize =
			new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListTextSize);
		adapterTextSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerTextSize.setAdapter(adapterTextSize);
		mSpinnerTextSize.setSelection(iSelectTextSize);
		
		mEditTextContractorProjectNo = (EditText)findViewById(R.id.etInfoPatternContractorProjectNo);
		mEditTextContractorUserName = (EditText)findViewById(R.id.etInfoPatternContractorUserName);
		mEditTextDispName = (EditText)findViewById(R.id.etInfoPatternDispName);
		mEditTextBuilderName = (EditText)findViewById(R.id.etInfoPatternBuilderName);
		
		mEditTextContractorProjectNo.setText(mDataInfo.getCONTRACTOR_PROJECT_NO());
		mEditTextContractorUserName.setText(mDataInfo.getCONTRACTOR_USERNAME());

		// An empty stored display name falls back to the matched image set's name, or to empty
		// text when no image set matched.
		if(mDataInfo.getDISP_NAME().equals(""))
		{
            if(mDataImageSetManage != null){
                mEditTextDispName.setText(mDataImageSetManage.getDISP_NAME());
            }else {
                mEditTextDispName.setText("");
            }
		}
		else
		{
			mEditTextDispName.setText(mDataInfo.getDISP_NAME());
		}
		mEditTextBuilderName.setText(mDataInfo.getBUILDER_NAME());
		
		// From here on a new image-set choice reloads all board settings, the display and builder
		// names and the check list from that set via setDispItem.
		mSpinnerSyasin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(mInitializeFlg == false){
					mInitializeFlg = true;
				}else{
					mDataImageSetManage = mlistDataImageSetManage.get(position);
					
					setDispItem();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// If a selection callback already set the flag during setup, it is reset so the next
		// callback is skipped again.
		if(mInitializeFlg == true){
			mInitializeFlg = false;
		}
		
		// Once scheduled, image set and check list are shown as fixed text
		if(!"".equals(mDataInfo.getDATE_SCHEDULE())){

			// The read-only text views show the names saved in DataInfo, so they display even when
			// the saved set is no longer in the lists.
			mSpinnerCheckList.setEnabled(false);
			mSpinnerCheckList.setVisibility(View.GONE);
			findViewById(R.id.tvInfoPatternCheckListName).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvInfoPatternCheckListName)).setText(mDataInfo.getCHECKLIST_NM());
			
			mSpinnerSyasin.setEnabled(false);
			mSpinnerSyasin.setVisibility(View.GONE);
			findViewById(R.id.tvInfoPatternSyasinSetName).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvInfoPatternSyasinSetName)).setText(mDataInfo.getIMAGESET_NM());
			
		}else{
			mSpinnerCheckList.setEnabled(true);
			mSpinnerCheckList.setVisibility(View.VISIBLE);
			findViewById(R.id.tvInfoPatternCheckListName).setVisibility(View.GONE);
			
			mSpinnerSyasin.setEnabled(true);
			mSpinnerSyasin.setVisibility(View.VISIBLE);
			findViewById(R.id.tvInfoPatternSyasinSetName).setVisibility(View.GONE);
		}
		
		// A start date also locks both spinners but, unlike a schedule date, leaves them visible;
		// the settings click writes image set and check list only when both dates are empty.
		if(!"".equals(mDataInfo.getDATE_START()) || !"".equals(mDataInfo.getDATE_SCHEDULE())){
			mSpinnerSyasin.setEnabled(false);
			mSpinnerCheckList.setEnabled(false);
		}
		
	}

	@Override
	protected void dispDataRefresh() {
	}
	
	/**
	 * The previous-key push takes the same path as the back button.
	 */
	@Override
	protected void onPreviosKeyPush(){
		((Button)findViewById(R.id.btnInfoPatternBack)).performClick();
	}
	
	/**
	 * Applies the settings of the selected image set to the screen items.
	 */
	private void setDispItem(){
		// Uses the same index mappings as initialize_end: blackboard ID to DataSystem position
		// plus one, board position minus one with 0 mapped to index 6, exact size match defaulting
		// to index 1, and color, text size and check list defaulting to index 0.
		int iBoardPosition;
		float fBoardSize;
		
		String strBLACKBOARD_ID = "";
		String strBLACKBOARD_COLOR = "";
		String strBLACKBOARD_TEXTSIZE = "";
		
		String strDISP_NAME = "";
		String strBUILDER_NAME = "";
		String strCHECKLIST_USERID = "";
		String strCHECKLIST_ID = "";

		iBoardPosition = mDataImageSetManage.getBLACKBOARD_POSITION();
		fBoardSize = mDataImageSetManage.getBLACKBOARD_SIZE();
		strBLACKBOARD_ID = mDataImageSetManage.getBLACKBOARD_ID();
		strBLACKBOARD_COLOR = mDataImageSetManage.getBLACKBOARD_COLOR();
		strBLACKBOARD_TEXTSIZE = mDataImageSetManage.getBLACKBOARD_TEXTSIZE();
		strDISP_NAME = mDataImageSetManage.getDISP_NAME();
		strCHECKLIST_USERID = mDataImageSetManage.getCHECKLIST_USERID();
		strCHECKLIST_ID = mDataImageSetManage.getCHECKLIST_ID();
		strBUILDER_NAME = mDataImageSetManage.getBUILDER_NM();
		
		int iSelect = 0;
		// An empty or "0" ID means no blackboard; an ID missing from DataSystem also leaves 0, and
		// without a break duplicate IDs select the last match.
		if(strBLACKBOARD_ID.equals("") || strBLACKBOARD_ID.equals("0") )
		{
			iSelect = 0;
		}
		else
		{
			for(int i = 0; i < mDataSystem.getListBlackBoardManage().size(); i++)
			{
				if(strBLACKBOARD_ID.equals(mDataSystem.getListBlackBoardManage().get(i).getBLACKBOARD_ID()))
				{
					iSelect = i + 1;
				}
			}
		}
		
		mSpinnerBoardType.setSelection(iSelect);
		
		if(iBoardPosition == 0)
		{
			mSpinnerBoardPosition.setSelection(6);
		}
		else
		{
			mSpinnerBoardPosition.setSelection(iBoardPosition - 1);
		}

		iSelect = 1;
		for(int i = 0; i < mListBoardSizeValue.size(); i++)
		{
			if(mListBoardSizeValue.get(i) == fBoardSize)
			{
				iSelect = i;
				break;
			}
		}
		mSpinnerBoardSize.setSelection(iSelect);

		iSelect = 0;
		// A color the spinner does not offer, such as "1" when only "0" exists, selects index 0.
		for(int i = 0; i < mListBBColorValue.size(); i++)
		{
			if(mListBBColorValue.get(i).equals(strBLACKBOARD_COLOR))
			{
				iSelect = i;
				break;
			}
		}
		mSpinnerBBColor.setSelection(iSelect);

		iSelect = 0;
		for(int i = 0; i < mListTextSizeValue.size(); i++)
		{
			if(mListTextSizeValue.get(i).equals(strBLACKBOARD_TEXTSIZE))
			{
				iSelect = i;
				break;
			}
		}
		mSpinnerTextSize.setSelection(iSelect);

		// The image set's values replace the display and builder names even when empty; the
		// contractor fields are left as they are.
		mEditTextDispName.setText(strDISP_NAME);
		
		mEditTextBuilderName.setText(strBUILDER_NAME);
		
		iSelect = 0;
		for(int i = 0; i < mlistDataCheckListManage.size(); i++){
			if(mlistDataCheckListManage.get(i).getUSERID().equals(strCHECKLIST_USERID) &&
					mlistDataCheckListManage.get(i).getCHECKLIST_ID().equals(strCHECKLIST_ID)){
				iSelect = i;
				break;
			}
		}
		// This selection reaches the check-list listener, which updates mDataCheckListManage for
		// the settings click.
		mSpinnerCheckList.setSelection(iSelect);
		
	}

	/**
	 * Returns to InfoActivity without calling setDataInfo.
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(InfoPatternActivity.this, InfoActivity.class);
			previousActivity(intent, 5);
		}
	};
	
	// Edit
	private View.OnClickListener OnBtnSetingClick = new View.OnClickListener() {
		// Reads every control, writes the results into mDataInfo, compares them with the values
		// held before, then stores DataInfo and returns to InfoActivity.
		public void onClick(View v) {
			
			// Keep the previous values to detect changes
			String oldIMAGESET_ID = mDataInfo.getIMAGESET_ID();
			String oldIMAGESET_USERID = mDataInfo.getIMAGESET_USERID();
			String oldBLACKBOARD_DISP = mDataInfo.getBLACKBOARD_DISP_FLG();
			String oldBLACKBOARD_ID = mDataInfo.getBLACKBOARD_ID();
			int oldBoardPosition = mDataInfo.getBLACKBOARD_POSITION();
			float oldBoardSize = mDataInfo.getBLACKBOARD_SIZE();
			String oldBLACKBOARD_COLOR = mDataInfo.getBLACKBOARD_COLOR();
			String oldBLACKBOARD_TEXTSIZE = mDataInfo.getBLACKBOARD_TEXTSIZE();
			String oldCONTRACTOR_PROJECT_NO = mDataInfo.getCONTRACTOR_PROJECT_NO();
			String oldCONTRACTOR_USERNAME = mDataInfo.getCONTRACTOR_USERNAME();
			String oldDISP_NAME = mDataInfo.getDISP_NAME();
			String oldBUILDER_NAME = mDataInfo.getBUILDER_NAME();
			String oldCHECKLIST_USERID = mDataInfo.getCHECKLIST_USERID();
			String oldCHECKLIST_ID = mDataInfo.getCHECKLIST_ID();
			
			// Image set and check list can only change before start and schedule
			if("".equals(mDataInfo.getDATE_START()) && "".equals(mDataInfo.getDATE_SCHEDULE())){
				// 一致する写真設定が無く選び直しも無い場合は、画面に選ばれている項目を使う
				if(mDataImageSetManage == null) mDataImageSetManage = (DataImageSetManage)mSpinnerSyasin.getSelectedItem();
				if(mDataCheckListManage == null) mDataCheckListManage = (DataCheckListManage)mSpinnerCheckList.getSelectedItem();
				// User IDs are saved along with the IDs because the restore loops in
				// initialize_end match on both.
				mDataInfo.setIMAGESET_ID(mDataImageSetManage.getIMAGESET_ID());
				mDataInfo.setIMAGESET_NM(mDataImageSetManage.getIMAGESET_NM());
				mDataInfo.setIMAGESET_USERID(mDataImageSetManage.getUSERID());
				mDataInfo.setIMAGESET_USERNM(mDataImageSetManage.getUSERNAME());
				mDataInfo.setCHECKLIST_ID(mDataCheckListManage.getCHECKLIST_ID());
				mDataInfo.setCHECKLIST_NM(mDataCheckListManage.getCHECKLIST_NAME());
				mDataInfo.setCHECKLIST_USERID(mDataCheckListManage.getUSERID());
				
			}
			
			// Spinner positions are turned back into values through the same mappings used to
			// select them.
			int iSelectBoardType = mSpinnerBoardType.getSelectedItemPosition();
			int iSelectBoardPosition = mSpinnerBoardPosition.getSelectedItemPosition();
			int iSelectBoardSize = mSpinnerBoardSize.getSelectedItemPosition();
			int iSelectBoardColor = mSpinnerBBColor.getSelectedItemPosition();
			int iSelectBoardTextSize = mSpinnerTextSize.getSelectedItemPosition();
			
			int iSelectCheckList = mSpinnerCheckList.getSelectedItemPosition();
			
			String strContractorProjectNo = mEditTextContractorProjectNo.getText().toString();
			String strContractorUserName = mEditTextContractorUserName.getText().toString();
			String strDispName = mEditTextDispName.getText().toString();
			String strBuilderName = mEditTextBuilderName.getText().toString();
			
			String strBLACKBOARD_DISP = "";
			String strBLACKBOARD_ID = "";
			
			// Entry 0 of the board type spinner is "no blackboard"
			if(iSelectBoardType != 0)
			{
				strBLACKBOARD_DISP = "1";
				// Board type index k maps to DataSystem entry k-1, undoing the offset of the first
				// entry; e.g. index 3 saves the ID of entry 2.
				DataBlackBoardManage datBBM = (DataBlackBoardManage)mDataSystem.getListBlackBoardManage().get(iSelectBoardType - 1);
				strBLACKBOARD_ID = datBBM.getBLACKBOARD_ID();
			}
			else
			{
				// No blackboard is stored as display flag "0" and ID "0", which setDispItem also
				// reads as entry 0.
				strBLACKBOARD_DISP = "0";
				strBLACKBOARD_ID = "0";
			}

			// Back to the 1-based position: index 2 saves 3, index 6 saves 7.
			int iBoardPosition = iSelectBoardPosition + 1;
			
			float fBoardSize = mListBoardSizeValue.get(iSelectBoardSize);
			String strBLACKBOARD_COLOR = mListBBColorValue.get(iSelectBoardColor);
			String strBLACKBOARD_TEXTSIZE = mListTextSizeValue.get(iSelectBoardTextSize);

			// These read back the check-list IDs just written, or the stored ones when the dates
			// lock the choice, so the setters below store them unchanged.
			String strCHECKLIST_USERID = mDataInfo.getCHECKLIST_USERID();
			String strCHECKLIST_ID = mDataInfo.getCHECKLIST_ID();
			
			mDataInfo.setBLACKBOARD_DISP_FLG(strBLACKBOARD_DISP);
			mDataInfo.setBLACKBOARD_ID(strBLACKBOARD_ID);
			mDataInfo.setBLACKBOARD_POSITION(iBoardPosition);
			mDataInfo.setBLACKBOARD_SIZE(fBoardSize);
			mDataInfo.setBLACKBOARD_COLOR(strBLACKBOARD_COLOR);
			mDataInfo.setBLACKBOARD_TEXTSIZE(strBLACKBOARD_TEXTSIZE);
			mDataInfo.setCONTRACTOR_PROJECT_NO(strContractorProjectNo);
			mDataInfo.setCONTRACTOR_USERNAME(strContractorUserName);
			mDataInfo.setDISP_NAME(strDispName);
			mDataInfo.setBUILDER_NAME(strBuilderName);
			mDataInfo.setCHECKLIST_USERID(strCHECKLIST_USERID);
			mDataInfo.setCHECKLIST_ID(strCHECKLIST_ID);
			
			// Cleared first and set to true below only when a compared value differs, so each save
			// reports whether this visit changed anything.
			setDeliveryData(InfoActivity.class, "SETTINGS_EDIT", false);

			// Flag the settings as edited when any value changed
			if(!oldIMAGESET_ID.equals(mDataInfo.getIMAGESET_ID()) ||
					!oldIMAGESET_USERID.equals(mDataInfo.getIMAGESET_USERID()) ||
					!oldBLACKBOARD_DISP.equals(mDataInfo.getBLACKBOARD_DISP_FLG()) ||
					!oldBLACKBOARD_ID.equals(mDataInfo.getBLACKBOARD_ID()) ||
					oldBoardPosition != mDataInfo.getBLACKBOARD_POSITION() ||
					oldBoardSize != mDataInfo.getBLACKBOARD_SIZE() ||
					!oldBLACKBOARD_COLOR.equals(mDataInfo.getBLACKBOARD_COLOR()) ||
					!oldBLACKBOARD_TEXTSIZE.equals(mDataInfo.getBLACKBOARD_TEXTSIZE()) ||
					!oldCONTRACTOR_PROJECT_NO.equals(mDataInfo.getCONTRACTOR_PROJECT_NO()) ||
					!oldCONTRACTOR_USERNAME.equals(mDataInfo.getCONTRACTOR_USERNAME()) ||
					!oldDISP_NAME.equals(mDataInfo.getDISP_NAME()) ||
					!oldCHECKLIST_USERID.equals(mDataInfo.getCHECKLIST_USERID()) ||
					!oldCHECKLIST_ID.equals(mDataInfo.getCHECKLIST_ID()) ||
					!oldBUILDER_NAME.equals(mDataInfo.getBUILDER_NAME())){
				
				setDeliveryData(InfoActivity.class, "SETTINGS_EDIT", true);
			}
			
			Intent intent = new Intent(InfoPatternActivity.this, InfoActivity.class);
			// DataInfo is stored through the base class before leaving; the back button skips this
			// step.
			setDataInfo(mDataInfo);
			previousActivity(intent, 4);

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
	    super.onCreateOptionsMenu(pMenu);

	    MenuItem item;

	    // Each menu item clicks the matching on-screen button, so menu and buttons share one code
	    // path.
	    item = pMenu.add(0, MENU_ID_BACK, 0, R.string.common_btn_back);
	    item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    item = pMenu.add(0, MENU_ID_SETING, 1, R.string.info_pattern_setting);
	    item.setIcon(android.R.drawable.ic_menu_manage);

	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
	    super.onPrepareOptionsMenu(pMenu);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
	    boolean ret = true;
	    switch (pItem.getItemId()) {
	    case MENU_ID_BACK:
			((Button)findViewById(R.id.btnInfoPatternBack)).performClick();
			break;
	    case MENU_ID_SETING:
			((Button)findViewById(R.id.btnInfoPatternSetting)).performClick();
			break;
	    default:
	    	// Unknown IDs go to the base class; the two known ones return true.
	    	ret = super.onOptionsItemSelected(pItem);
	    	break;
	    }
	    return ret;
	}

}
