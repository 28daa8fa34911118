/*
 * Shows the schedule entries passed in as delivery data and lets the user pick one, then passes
 * the chosen entry on to the next screen. initialize_begin wraps each delivered DataInfo in a
 * ListDetailItem, and initialize_end binds those wrappers to the ListView through ListViewAdapter.
 * The get button, or its menu item, refuses to go on while no row is checked; otherwise it starts
 * the base class background work. newThreadMainProcess stores the checked entry and sends message
 * 2 to the progress handler on success, or 3 if an exception is thrown; newThreadFinishProcess
 * opens KuiFileKanriActivity.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class KuiScheduleSelectActivity extends GWebBaseActivity
{
	/**
	 * Keys into the delivery-data store, always used with this class's name: SCHEDULE_LIST is read
	 * in initialize_begin and SCHEDULE_DATA is written for the chosen entry.
	 */
	public static final String DELI_KEY_SCHEDULE = "SCHEDULE_DATA";
	public static final String DELI_KEY_SCHEDULE_LIST = "SCHEDULE_LIST";
	public static final String DELI_KEY_SCHEDULE_WORK_PATH = "SCHEDULE_WORK_PATH";

    /**
     * Menu item ids 1 and 2, matched in onOptionsItemSelected.
     */
    private final int MENU_ID_RETURN = Menu.FIRST;
    private final int MENU_ID_GET = Menu.FIRST + 1;

	private ListView mListView;
	/**
	 * Backing list of the adapter and also the only record of which row is selected.
	 */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();

	private List<DataInfo> mScheDuleInfoList;
	private DataSystem mDataSystem;
	private DataInfo mDatainfo;

	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// The layout is set first because initialize_begin and initialize_end look up its views
		// with findViewById.
		setContentView(R.layout.schedule_list_kui);

		super.onCreate(pSavedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void initialize_begin()
	{
		this.mIsAutoSendAvailable = false;

		((Button)findViewById(R.id.ScheduleListBtnBack)).setOnClickListener(OnBtnBackClick);
		((Button)findViewById(R.id.ScheduleListBtnGet)).setOnClickListener(OnBtnScheduleGetClick);

		// システム情報を取得
		mDataSystem = getDataSystem();
		
		// Precondition: the previous screen must have delivered this list, because size() is
		// called on it with no null check.
		mScheDuleInfoList = (List<DataInfo>)getDeliveryData(KuiScheduleSelectActivity.class.getName(), DELI_KEY_SCHEDULE_LIST);
		for (int i = 0; i < mScheDuleInfoList.size(); i++)
		{
			// The wrappers keep the order of the delivered list, so a ListView position indexes
			// both lists.
			mListDetailItems.add(new ListDetailItem(mScheDuleInfoList.get(i)));
		}
	}

	@Override
	protected void initialize_end()
	{

		((LinearLayout)findViewById(R.id.ll_ScheduleListBtnAll)).setVisibility(View.GONE);

	   	mListView = (ListView)findViewById(R.id.ScheduleListListViewMain);
		// The adapter shares mListDetailItems itself, so changes to the check flags appear once
		// the adapter is notified.
		ListViewAdapter lva = new ListViewAdapter(this);
	    mListView.setAdapter(lva);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View vew, int position, long id)
			{
				// Single selection: every row is cleared before the tapped one is set, so at most
				// one row is ever checked.
				for (int i=0; i < mListDetailItems.size() ; i++) {
					mListDetailItems.get(i).setChecked(false);
				}
				ListDetailItem ldi = mListDetailItems.get(position);
				// The row was just cleared, so this toggle always leaves it checked; tapping a row
				// that is already checked keeps it checked rather than unchecking it.
				ldi.setChecked(!ldi.isChecked());

				// リストを再描画
				ListViewAdapter lva = (ListViewAdapter)mListView.getAdapter();
				// Invalidating redraws every visible row, so the check mark disappears from the
				// row that was cleared.
				lva.notifyDataSetInvalidated();
			}
		});
	}

	protected void dispDataRefresh()
	{
	}

	/**********************************
	* 別スレッドの処理
	***********************************/
	protected void newThreadMainProcess()
	{
		// Any exception thrown while storing the selection is turned into message 3 instead of
		// message 2.
		try
		{
			//選択しているスケジュールを設定
			processDownloadedSchedule();

			// 別スレッド終了、UIスレッドで処理する内容
			mSuperProgressbarHandler.sendEmptyMessage(2);
		}
		catch (Exception ex)
		{
			// エラー
			ex.printStackTrace();
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}
	protected void newThreadFinishProcess()
	{
		Intent lNextIntent = new Intent(this, KuiFileKanriActivity.class);
		nextActivity(lNextIntent, 2);
	}
	protected void newThreadProcessError()
	{
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(KuiScheduleSelectActivity.this, R.string.schedule_list_toast_get_error, 0).show();
	}

	
	/**
	 * Stores each checked entry with setDataInfo and under the DELI_KEY_SCHEDULE key; since the
	 * click handler allows only one checked row, this writes at most once, and if several were
	 * checked the last one would win.
	 */
	private void processDownloadedSchedule() {
		for (int i = 0; i < mListDetailItems.size() ; i++)
		{
			if ((mListDetailItems.get(i)).isChecked())
			{
				DataInfo dataInfo = mListDetailItems.get(i).getDataInfo();

				setDataInfo(dataInfo);
		        setDeliveryData(KuiScheduleSelectActivity.class.getName(), DELI_KEY_SCHEDULE, dataInfo);
			}
		}
	}
	
	
    /****************************************
     * on PreviosKey Push
    ***************************************/
    protected void onPreviosKeyPush()
    {
        ((Button)findViewById(R.id.ScheduleListBtnBack)).performClick();
    }

    /****************************************
     * onCreateOptionsMenu
    ***************************************/
    public boolean onCreateOptionsMenu(Menu pMenu)
    {
        super.onCreateOptionsMenu(pMenu);

        MenuItem lMenuItem;
        // Order values 0 and 1 put Back ahead of Get in the menu.
        lMenuItem = pMenu.add(Menu.NONE, this.MENU_ID_RETURN, Menu.NONE, getString(R.string.common_btn_back));
        lMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        lMenuItem = pMenu.add(Menu.NONE, this.MENU_ID_GET, Menu.NONE + 1, getString(R.string.schedule_list_btn_get));
        lMenuItem.setIcon(android.R.drawable.ic_menu_set_as);

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu pMenu)
    {
        super.onPrepareOptionsMenu(pMenu);

        boolean lResult = true;
        return lResult;
    }

    public boolean onOptionsItemSelected(MenuItem pItem)
    {
        boolean lResult = false;

        switch (pItem.getItemId()) {
        // Menu items reuse the buttons through performClick, so they run the same checks as a tap,
        // including the empty-selection toast.
        case MENU_ID_RETURN:
            ((Button)findViewById(R.id.ScheduleListBtnBack)).performClick();
            lResult = true;
            break;

        case MENU_ID_GET:
            ((Button)findViewById(R.id.ScheduleListBtnGet)).performClick();
            lResult = true;
            break;

        default:
            lResult = super.onOptionsItemSelected(pItem);
            break;
        }

        return lResult;
    }

	/**********************************
	* リストビューアダプタークラス
	***********************************/
	private class ListViewAdapter extends ArrayAdapter <ListDetailItem> {
	    public ListViewAdapter(Context context)  {
	        // The row layout's ScheduleDtlText view is the text target, so ArrayAdapter's default
	        // binding shows toString(), which is the project name.
	        super(context, R.layout.schedule_list_dtl, R.id.ScheduleDtlText, mListDetailItems);
	    }

	    @Override
	    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	    {
	        View ldView = pConvertView;
	        try
	        {
	            // ビューを生成する
	            if (null == ldView)
	            {
	                // A new row is built only when no recycled view is offered; the check mark,
	                // name and address are set afterwards in both cases, so a recycled row never
	                // keeps another entry's values.
	                ldView = super.getView(pPosition, ldView, pParent);
	            }

	            // リストアイテムのカスタマイズを行う
	            CheckedTextView ctvChec = (CheckedTextView)ldView.findViewById(R.id.ScheduleDtlCheck);
	            ctvChec.setChecked(mListDetailItems.get(pPosition).isChecked());

	            TextView tvText = (TextView)ldView.findViewById(R.id.ScheduleDtlText);
	            tvText.setText(mListDetailItems.get(pPosition).toString());
	            
	            TextView tvAddress = (TextView)ldView.findViewById(R.id.ScheduleDtlAddress);
	            tvAddress.setText(mListDetailItems.get(pPosition).PROJECT_ADDRESS());
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }

	        return ldView;
	    }

	}

	/**********************************
	 * リストビューアイテムクラス
	 ***********************************/
	private class ListDetailItem {
		private boolean _isChecked = false;
		private DataInfo mDataInfo;

		public ListDetailItem(DataInfo pDataInfo)
		{
			mDataInfo = pDataInfo;
		}

		/**
		 * Supplies the project name for ArrayAdapter's default text and for getView.
		 */
		public String toString() {
			return mDataInfo.getPROJECT_NM();
		}

		protected boolean isChecked() {
			return _isChecked;
		}

		protected void setChecked(boolean pIsChecked) {
			_isChecked = pIsChecked;

		}
		protected DataInfo getDataInfo(){
			return mDataInfo;
		}
		public String PROJECT_ADDRESS() {
			return mDataInfo.getPROJECT_ADDRESS();
		}

	}

	/**********************************
	* 戻るボタンイベントリスナ
	***********************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Back leads to KuiScheduleCondActivity, the screen passed to previousActivity.
            Intent lNextIntent = new Intent(KuiScheduleSelectActivity.this, KuiScheduleCondActivity.class);        
            
			previousActivity(lNextIntent, 5);
        }
    };

    /**********************************
    * スケジュールGETボタンイベントリスナ
    ***********************************/
    private View.OnClickListener OnBtnScheduleGetClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Scans for a checked row and stops at the first one; with an empty list this stays
        	// false and only the toast is shown.
        	boolean hasCheckedItems = false;
        	for (int i=0; i < mListDetailItems.size() ; i++)
    		{
    			if ((mListDetailItems.get(i)).isChecked())
    			{
    				hasCheckedItems = true;
    				break;
    			}
    		}
        	if(!hasCheckedItems){
        		//スケジュールを選択してください。
        		Toast.makeText(KuiScheduleSelectActivity.this, R.string.schedule_list_toast_none_selected_item, 0).show();
        	}else{
        		// Starts the base class background work, passing the string resource for the
        		// processing message.
        		startNewThread(R.string.message_processing);
        	}
        	
        }
    };
}
