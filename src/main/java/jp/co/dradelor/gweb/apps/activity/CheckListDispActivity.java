/*
 * Renders a checklist, handed over by the previous screen, as an HTML form in a WebView and saves
 * the edited values back to the checklist's .OBS XML file. initialize_begin reads the delivered
 * data and builds the page with makeHtmlWithXml, and initialize_end loads that page. The back and
 * save buttons both call GetWebViewData, which runs the page's getValues function and returns its
 * joined result through a JavaScript alert. onJsAlert splits that result into mHtmlValues, then
 * either saves on a worker thread or, for back, checks for changes and asks the user first.
 * outputXml merges the values into the list items, rewrites the file and the observe record, and
 * progressbarHandler then returns to CheckListActivity.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDetailItemList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListSpinnerItem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * Holds the checklist model for one screen visit; the HTML page, the value map and the save result
 * are all rebuilt from or written back into mXmlData.
 */
public class CheckListDispActivity extends GWebBaseActivity
{
	/**
	 * Option menu item ids; each item only performs a click on the matching on-screen button.
	 */
	private final int MENU_ID1 = 1;
	private final int MENU_ID2 = 2;

	/**
	 * Checklist model delivered by CheckListActivity as XMLDATA; outputXml updates its items and
	 * group statuses in place before it is handed back.
	 */
	private DataCheckListXml mXmlData = null;

	/**
	 * Joins data numbers in Java and values in the generated JavaScript. Both sides split on it
	 * and pair entries by position, so it must not appear inside a data number or an entered
	 * value.
	 */
	private final String Item_Seperator = "@_@";
	/**
	 * Code of the blank option that makeHtmlWithXml adds to a select with no matching stored
	 * value; the change check and the save turn it back into an empty string.
	 */
	private final String Empty_Item_Code = "FF";

	private final String TYPE_LIST = "List";          //リスト（スピナー）
	private final String TYPE_RADIO = "Radio";         //ラジオボタン
	private final String TYPE_CHECK = "Check";         //チェックボックス
	private final String TYPE_TEXT = "Text";          //テキストボックス
	private final String TYPE_DATE = "Date";          //日付
	private final String TYPE_LINE_COUNT = "LineCnt";      //カウント表示
	private final String TYPE_TEXTAREA = "TextArea";      //複数行テキストボックス
	private final String TYPE_SIGN = "Sign";          //サイン
	private final String TYPE_DETAIL_START = "DetailStart"; //明細パターン開始
	private final String TYPE_DETAIL_END = "DetailEnd";    //明細パターン終了
	private final String TYPE_TEXT_INC = "TextInc";     //繰り返し枝番

	// LineItem明細終了
	private final String TYPE_LINE_ITEM_END = "LineItemEnd";


	/**
	 * WebView that shows the generated form; it is assigned in initialize_end, and GetWebViewData
	 * needs it.
	 */
	private WebView mWebview;
	/**
	 * Full path of the .OBS file that is read for display and overwritten by outputXml.
	 */
	private String mXmlFilePath;
	/**
	 * HTML built once in initialize_begin and loaded in initialize_end.
	 */
	private String mMadenHtml;
	/**
	 * Data number to entered value, rebuilt from scratch on every alert from the page.
	 */
	private HashMap<String, String> mHtmlValues;
	/**
	 * Directory of the .OBS file with a trailing slash; it serves as the WebView base URL and as
	 * the prefix of sign image paths.
	 */
	private String mRootDirectory;
	/**
	 * Data numbers sent to getValues by the latest GetWebViewData call; onJsAlert pairs the
	 * returned values with them by index.
	 */
	private String mCurDataNo;
	//データシステム
	private DataSystem mDataSystem = null;
	//データ情報
	private DataInfo mDataInfo = null;

	/**
	 * Picks the status passed back on leaving without saving: 4 when true, 5 when false.
	 */
	private boolean mResult = false;

	/**
	 * Set only by the back button so that onJsAlert knows the values were requested for leaving,
	 * not for saving; onJsAlert clears it again.
	 */
	private boolean mBlDownFlg = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//画面部品の設定
		setContentView(R.layout.checklist_disp);

		super.onCreate(savedInstanceState);
	}

	/*
	 * 画面の初期化処理を行う。
	 */
	@Override
	protected void initialize_begin()
	{
		//データ加工
		mDataSystem = this.getDataSystem();
		// Both objects must be set here, before the .OBS path below is built from their fields.
		mDataInfo = this.getDataInfo();
		//自動送信ボタン待機表示可能
		mIsAutoSendAvailable = true;

		//「戻る」ボタンクリック
		final Button btnCheckDispBack = ((Button) (this.findViewById(R.id.btnCheckDispBack)));
		//「戻る」クリックリスナー設定
		btnCheckDispBack.setOnClickListener(OnBtnnCheckDispBackClick);
		//「保存」ボタンクリック
		final Button btnCheckDispSave = ((Button) (this.findViewById(R.id.btnCheckDispSave)));
		//「保存」クリックリスナー設定
		btnCheckDispSave.setOnClickListener(OnBtnCheckDispSaveClick);

		//ＯＢＳファイルパスを生成
		mXmlFilePath = mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + mDataInfo.getPROJECT_NO() + ".OBS";

		// Example: a path of /data/P1.OBS gives /data/, so sign file names stored as relative
		// names resolve against it.
		mRootDirectory = new File(mXmlFilePath).getParent() + "/";
		
		//呼び出し条件設定を取得する。
		DataCalledCondition cond = this.getCalledCondition();
		// Moving forward, the flag always comes from CheckListActivity's delivery data.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward)
		{
			mResult = (Boolean) this.getDeliveryData(CheckListActivity.class, "RESULT");
		}
		else
		{
			// Returning with status 4 forces the flag on, matching the 4 that this screen itself
			// passes back when the flag is true.
			if (cond.getResultStatus() == 4)
			{
				mResult = true;
			}
			else
			{
				mResult = (Boolean) this.getDeliveryData(CheckListActivity.class, "RESULT");
			}
		}
		// The model must be loaded before makeHtmlWithXml, which reads every item from it.
		mXmlData = (DataCheckListXml) this.getDeliveryData(CheckListActivity.class, "XMLDATA");
		mMadenHtml = makeHtmlWithXml();

	}

	@Override
	protected void initialize_end()
	{
		try
		{
			// The HTML was built in initialize_begin; here it is only attached to the view.
			mWebview = (WebView) findViewById(R.id.wv_checklist_confirm);

			mWebview.getSettings().setBuiltInZoomControls(true);
			// JavaScript is needed because values are read back only by running getValues and
			// receiving its alert.
			mWebview.getSettings().setJavaScriptEnabled(true);
			// The alert is the only channel from the page to Java: getValues' return value arrives
			// here as the alert message.
			mWebview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

					mHtmlValues = new HashMap<>();

					// The -1 limit keeps trailing empty fields, so "a@_@" gives two entries and an
					// empty last field still gets a value. Values are paired with data numbers by
					// position.
					String[] arrayDataValue = message.split(Item_Seperator,-1);
					String[] arrayDataNo = mCurDataNo.split(Item_Seperator,-1);

					for (int i = 0; i < arrayDataNo.length; i++)
					{
						mHtmlValues.put(arrayDataNo[i],arrayDataValue[i]);
					}

					// The back path clears the flag first, so a later save alert is not mistaken
					// for a back request.
					if (mBlDownFlg)
					{
						mBlDownFlg = false;
						// getDataChkChange compares mHtmlValues, just filled, with the values
						// loaded from the file.
						if (getDataChkChange())
						{
							// 保存の確認ダイアログを表示
							MessageDialog.showConfirmYesDialog(CheckListDispActivity.this
									, getText(R.string.common_alert_title_question)
									, getText(R.string.checklist_edit_return_message)
									, new android.content.DialogInterface.OnClickListener() {		//はい
										public void onClick(DialogInterface dialog, int id) {
											// Answering yes saves the data; the save-complete
											// handler then returns with status 4.
											outputXmlWithThread();
										}
									}
									, new android.content.DialogInterface.OnClickListener() {		//いいえ
										public void onClick(DialogInterface dialog, int id) {
											// Answering no leaves without saving, passing 4 or 5
											// according to mResult.
											Intent intent = new Intent(CheckListDispActivity.this, CheckListActivity.class);
											if(mResult)
											{
												CheckListDispActivity.this.previousActivity(intent, 4);
											}
											else
											{
												CheckListDispActivity.this.previousActivity(intent, 5);
											}
										}
									});
						}
						else
						{
							Intent intent = new Intent(CheckListDispActivity.this, CheckListActivity.class);
							if(mResult)
							{
								CheckListDispActivity.this.previousActivity(intent, 4);
							}
							else
							{
								CheckListDispActivity.this.previousActivity(intent, 5);
							}
						}
					}
					else
					{
						// Without the back flag the alert came from the save button, so the data
						// is written right away.
						outputXmlWithThread();
					}

					// make sure to handle the alert or the page
					// will be unresponsive to user input
					result.confirm();
					// Returning true means the client has handled the alert, so the WebView shows
					// no alert box of its own.
					return true;
				}
			});
			// The cache is cleared before the page is loaded so that sign images are read from
			// disk again.
			mWebview.clearCache(true);

			mWebview.loadDataWithBaseURL("file://" + mRootDirectory, mMadenHtml, "text/html", "utf-8", null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	 * 画面を再表示する。
	 */
	@Override
	protected void dispDataRefresh()
	{

	}

	/*
	 * 端末の「戻る」ボタンが押下された場合に呼び出される。
	 * (オーバーライドして挙動を変えること)
	 * (画面表示の切替遷移は発生させても発生させなくてもよい)
	 */
	@Override
	protected void onPreviosKeyPush()
	{
		((Button) (this.findViewById(R.id.btnCheckDispBack))).performClick();
	}

	/*
	 * メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		// Two items are added, both of which delegate to buttons; any other item falls through to
		// the superclass in onOptionsItemSelected.
		super.onCreateOptionsMenu(pMenu);

		//戻る
		MenuItem menSave = pMenu.add(Menu.NONE, MENU_ID1, Menu.NONE, this.getString(R.string.common_btn_back));
		menSave.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		//保存
		MenuItem menDispSave = pMenu.add(Menu.NONE, MENU_ID2, Menu.NONE + 1, this.getString(R.string.common_btn_save));
		// The order value Menu.NONE + 1 places save after back.
		menDispSave.setIcon(android.R.drawable.ic_menu_save);

		return true;
	}

	//メニュー表示前処理
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu)
	{
		super.onPrepareOptionsMenu(pMenu);

		return true;
	}

	/*
	 * オプションメニューを選択した時
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		// Stays true for the two items handled here; other ids take the superclass result.
		boolean result = true;

		//ユーザ処理
		switch (pItem.getItemId())
		{
		//戻る
			case MENU_ID1:
				((Button) (this.findViewById(R.id.btnCheckDispBack))).performClick();
				break;

			//保存
			case MENU_ID2:
				((Button) (this.findViewById(R.id.btnCheckDispSave))).performClick();
				break;

			default:
				// Ids other than the two added in onCreateOptionsMenu are handled by the base
				// activity.
				result = super.onOptionsItemSelected(pItem);
				break;
		}

		return result;
	}

	//戻るボタンクリック
	private View.OnClickListener OnBtnnCheckDispBackClick = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			//戻るフラグ
			mBlDownFlg = true;

			GetWebViewData();
		}
	};

   //保存ボタンクリック
	private View.OnClickListener OnBtnCheckDispSaveClick = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// Without the back flag, onJsAlert saves as soon as the values arrive.
			GetWebViewData();
		}
	};

	/**
	 * Starts the asynchronous read of form values: it builds the list of data numbers, stores it
	 * in mCurDataNo and asks the page to alert getValues' result. Nothing is read here; onJsAlert
	 * receives the values later.
	 */
	private void GetWebViewData()
	{

		StringBuilder sbDataNo = new StringBuilder();
		for (int i = 0; i < mXmlData.getmCheckList().size(); i++)
		{
			DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);

			if (icl.getmDataNo() != null && icl.getmDataNo().length() > 0)
			{
				// Items with no data number are skipped. Example: data numbers A1, empty and B2
				// give "A1@_@B2".
				sbDataNo.append((sbDataNo.length() > 0) ? Item_Seperator : "").append(icl.getmDataNo());
			}
		}

		mCurDataNo = sbDataNo.toString();

		// 画面の入力値はonJsAlertで受け取る
		String searchtext = "javascript:alert(getValues(\"" + mCurDataNo +"\"));";
		mWebview.loadUrl(searchtext);
	}

	//html生成
	private String makeHtmlWithXml()
	{
		// getValues returns one value per data number: '1' or '0' for radio buttons and
		// checkboxes, the value property otherwise. For a select this is the chosen option's code,
		// and for a sign it is the hidden input's file name.
		StringBuilder sbJs = new StringBuilder("<script type=\"text/javascript\">");
		sbJs.append("function getValues(dataNos){");
		sbJs.append(" var rtnVal = \"\";");
		sbJs.append(" var arrayDataNos = dataNos.split(\"" + Item_Seperator + "\");");
		sbJs.append(" for( var i=0;i<arrayDataNos.length;i++){");
		sbJs.append("   if (i != 0) { rtnVal = rtnVal + \"" + Item_Seperator + "\";}");
		sbJs.append("   var type = document.getElementById(arrayDataNos[i]).type;");
		sbJs.append("   if (type == 'radio') {");
		sbJs.append("     if (document.getElementById(arrayDataNos[i]).checked) {");
		sbJs.append("       rtnVal = rtnVal + '1';");
		sbJs.append("     } else{");
		sbJs.append("       rtnVal = rtnVal + '0';");
		sbJs.append("     }");
		sbJs.append("   } else if (type == 'checkbox') {");
		sbJs.append("     if (document.getElementById(arrayDataNos[i]).checked) {");
		sbJs.append("       rtnVal = rtnVal + '1';");
		sbJs.append("     } else{");
		sbJs.append("       rtnVal = rtnVal + '0';");
		sbJs.append("     }");
		sbJs.append("   } else {");
		sbJs.append("     rtnVal = rtnVal + document.getElementById(arrayDataNos[i]).value;");
		sbJs.append("   } ");
		sbJs.append(" } ");
		sbJs.append("  return rtnVal ;");
		sbJs.append("}");
		sbJs.append("</script>");

		StringBuilder sbHtml = new StringBuilder();
		sbHtml.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		sbHtml.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sbHtml.append("<head><title></title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		sbHtml.append (sbJs.toString());
		sbHtml.append("<style type=\"text/css\">");
		sbHtml.append("td0 { border: 1px; padding: 0px 0px; table-layout: fixed;}");
		sbHtml.append("</style>");
		sbHtml.append("</head><body >");
		// Outer table; the checklist tables are wrapped in a single row and cell of it at the end.
		sbHtml.append("<table cellSpacing='0' cellPadding='1' align='left' bgColor='#ffffff' border='0'>");

		StringBuilder sbTable = new StringBuilder();
		StringBuilder sbTextareaDataNos = new StringBuilder();

		String strDataValue = "";
		String strNowTableId = "";
		String strNowRow = "";
		String strNowCol = "";

		for (int i = 0; i < mXmlData.getmCheckList().size(); i++)
		{
			DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
			String strType = icl.getmType();

			// Layout marker and "M" title types produce no HTML, so they never advance the current
			// row or column.
			if (strType.equalsIgnoreCase("TitleM")
					|| strType.equalsIgnoreCase("ItemTitleM")
					|| strType.equalsIgnoreCase("LabelM")
					|| strType.equalsIgnoreCase(TYPE_DETAIL_START)
					|| strType.equalsIgnoreCase(TYPE_DETAIL_END)
					|| strType.equalsIgnoreCase("LineTitleStart")
					|| strType.equalsIgnoreCase("LineTitleEnd")
					|| strType.equalsIgnoreCase("LineItemStart")
					|| strType.equalsIgnoreCase(TYPE_LINE_ITEM_END)
					)
			{
				continue;
			}

			String strTableId = icl.getmTableId();
			String strRow = icl.getmRow();
			String strCol = icl.getmCol();
			String strRowSpan = icl.getmRowSpan();
			String strColSpan = icl.getmColSpan();

			String strAlign = icl.getmAlign();
			String strWidth = icl.getmWidth();
			String strDispName = icl.getmDispName();
			String strAddStringFrom = icl.getmAddFrom();
			String strAddStringTo = icl.getmAddTo();

			String strDataNo = icl.getmDataNo();
			String strLength = icl.getmLength();
			// The value is only refreshed for items that have a data number; an item without one
			// keeps the previous item's value.
			if (strDataNo.length() > 0)
			{
				strDataValue = icl.getmDataValue();
			}
			String strDataList = icl.getmDataList().trim();

			// Row 0 with column 0 opens a new table and closes the cell, row and table still open,
			// if any. Row and column are reset so the next item always opens a fresh row and cell.
			if (strRow.equals("0") && strCol.equals("0"))
			{
				if (strNowTableId.length() > 0)
				{
					sbTable.append("</td></tr></table>");
					sbTable.append("<br />");
				}
				sbTable.append("<table style='TABLE-LAYOUT: fixed' border='1'>");

				strNowTableId = strTableId;
				strNowRow = "";
				strNowCol = "";
			}
			else if(strNowRow.equals(strRow) && strNowCol.equals(strCol))
			{
				// AddFrom and AddTo are text put around the item's content.
				if (strAddStringFrom.length() > 0)
				{
					sbTable.append(strAddStringFrom);
				}
				// Title and label types show only their display name and have no input element.
				if (strType.equalsIgnoreCase("Title") || strType.equalsIgnoreCase("ItemTitle")
						|| strType.equalsIgnoreCase("Label") || strType.equalsIgnoreCase("TitleW")
						|| strType.equalsIgnoreCase("ItemTitleW") || strType.equalsIgnoreCase("LabelW"))
				{
					sbTable.append(strDispName);
				}
				else
				{
					if (strType.equalsIgnoreCase(TYPE_CHECK))
					{
						sbTable.append(" <input id='").append(strDataNo).append("' type='checkbox' ");
						sbTable.append("name='").append(strDataNo).append("' ");

						if (strDataValue.equals("1"))
						{
							sbTable.append("checked='CHECKED' ");
						}

						sbTable.append(" />");
						sbTable.append(strDispName);
					}
					else if (strType.equalsIgnoreCase(TYPE_RADIO))
					{
						sbTable.append(" <input id='").append(strDataNo).append("' type='radio' ");
						// Radio buttons are grouped by their DataList value, so ones sharing it
						// exclude each other; getValues still reads each one's checked state by
						// its own id.
						sbTable.append("name='").append(strDataList).append("' ");
						sbTable.append("value=\"").append(strDataNo).append("\" ");

						if (strDataValue.equals("1"))
						{
							sbTable.append("checked='CHECKED' ");
						}

						sbTable.append(" />");

						sbTable.append(strDispName);
					}
					else if (strType.equalsIgnoreCase(TYPE_TEXT) || strType.equalsIgnoreCase(TYPE_TEXT_INC))
					{
						sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
						sbTable.append("value=\"");
						// Only Text and TextInc values are escaped before going into the value
						// attribute.
						sbTable.append(escapeHtml(strDataValue));
						if (strLength.length() == 0)
						{
							sbTable.append("\" size='3").append("'/>");
						}
						else
						{
							// In a shared cell the box is one wider than the length and has no
							// maxlength; for example, length "10" gives size 11. A non-numeric
							// length throws NumberFormatException here.
							sbTable.append("\" size='").append(String.valueOf(Integer.parseInt(strLength) + 1)).append("'/>");
						}
					}
					else if (strType.equalsIgnoreCase(TYPE_LINE_COUNT))
					{
						// 項目追加
						sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
						sbTable.append("value=\"");
						sbTable.append(strDataValue);
						//入力可否
						if (strLength.length() == 0)
						{
							// LineCnt boxes are disabled and shown only as output.
							sbTable.append("\" size='3").append("' disabled='true").append("'/>");
						}
						else
						{
							sbTable.append("\" size='").append(strLength).append("' disabled='true").append("'/>");
						}
					}
					else if (strType.equalsIgnoreCase(TYPE_DATE))
					{
						// 項目追加
						sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
						sbTable.append("value=\"");
						sbTable.append(strDataValue);
						if (strLength.length() == 0)
						{
							sbTable.append("\" size='3'/>");
						}
						else
						{
							sbTable.append("\" size='").append(String.valueOf(Integer.parseInt(strLength) + 1)).append("'/>");
						}
					}
					else if (strType.equalsIgnoreCase(TYPE_TEXTAREA))
					{
						sbTable.append("<textarea id='").append(strDataNo).append("' cols='100' rows='5' name='").append(strDataNo).append("' >");
						sbTable.append(strDataValue);
						sbTable.append("</textarea>");
						sbTextareaDataNos.append((sbTextareaDataNos.length() == 0) ? "" : Item_Seperator).append(strDataNo);
					}
					else if (strType.equalsIgnoreCase(TYPE_LIST))
					{
						if (strDataList.length() > 0)
						{
							sbTable.append("<select id='").append(strDataNo).append("' ");
							sbTable.append("name='").append(strDataNo).append("'>");
							// The options come from the sub data list that the item's DataList
							// names.
							ArrayList<DataCheckListSpinnerItem> alDatalist = mXmlData.getmSubDataList(strDataList);
							if (alDatalist.size() > 0)
							{
								boolean hasSelected = false;
								StringBuilder sbList = new StringBuilder();
								for (int listIndex = 0; listIndex < alDatalist.size(); listIndex++)
								{
									sbList.append("<option value='").append(alDatalist.get(listIndex).getCode()).append("' ");
									if (alDatalist.get(listIndex).getCode().equals(strDataValue))
									{
										sbList.append("selected='selected'");
										hasSelected = true;
									}
									sbList.append(">");
									sbList.append(alDatalist.get(listIndex).getName());
									sbList.append("</option>");
								}

								if (!hasSelected)
								{
									// When no option code equals the stored value, a leading blank
									// option with code FF is written so the select shows nothing
									// selected, for example with an empty value.
									sbTable.append("<option value='FF'></option>");
								}

								sbTable.append(sbList.toString());
							}
							else
							{
								// With no options, the raw value is written as text inside the
								// select element.
								sbTable.append(strDataValue);
							}
							sbTable.append("</select>");
						}
						else
						{
							sbTable.append(strDataValue);
						}
					}
					else if (strType.equalsIgnoreCase(TYPE_SIGN))
					{
						if(strDataValue.length()>0)
						{
							sbTable.append("<img alt='' src='");
							sbTable.append(mRootDirectory + strDataValue);
							sbTable.append("'/>");
						}
						// The hidden input carries the sign's file name under the data number, so
						// getValues returns it unchanged.
						sbTable.append("<input type='hidden' id='").append(strDataNo).append("'").append(" value = '").append(strDataValue).append("'").append("/>");

					}
				}

				if (strAddStringTo.length() > 0)
				{
					sbTable.append(strAddStringTo);
				}
			}
			// HTMLパターン
			else
			{
				// A row change closes the open cell and row first. strNowCol is set to "99999" so
				// the column check below skips closing the cell a second time but still sees a
				// column change and opens a new td.
				if (!strNowRow.equals(strRow))
				{
					if(strNowRow.length() > 0)
					{
						sbTable.append("<br />");
						sbTable.append("</td>");
						sbTable.append("</tr>");

						strNowCol = "99999";
					}
					sbTable.append("<tr>");
					strNowRow = strRow;
				}

				if (!strNowCol.equals(strCol))
				{
					if (strNowCol.length() > 0 && !strNowCol.equals("99999"))
					{
						sbTable.append("<br />");
						sbTable.append("</td>");
					}

					sbTable.append("<td");

					StringBuilder sbCellStyle = new StringBuilder();

					// An empty width or "0" adds no width style.
					if (strWidth.length() > 0 && !"0".equals(strWidth))
					{
						sbCellStyle.append("width: ").append(strWidth).append("px;");
					}

					if (strAlign.length() > 0)
					{
						sbCellStyle.append(" text-align: ").append(strAlign).append(";");
					}

					if (sbCellStyle.length() > 0)
					{
						sbTable.append(" style='");
						sbTable.append(sbCellStyle.toString());
						sbTable.append("'");
					}

					// Spans of "0" or empty are left out, so the browser uses its default of 1.
					if (strRowSpan.length() > 0 && !strRowSpan.equals("0"))
					{
						sbTable.append(" rowspan='").append(strRowSpan).append("'");
					}

					if (strColSpan.length() > 0 && !strColSpan.equals("0"))
					{
						sbTable.append(" colspan='").append(strColSpan).append("'");
					}

					if (strType.equalsIgnoreCase("Title") || strType.equalsIgnoreCase("ItemTitle")
							|| strType.equalsIgnoreCase("Label") || strType.equalsIgnoreCase("TitleW")
							|| strType.equalsIgnoreCase("ItemTitleW") || strType.equalsIgnoreCase("LabelW"))
					{
						// Title types get the td0 class and nowrap, so their text stays on one
						// line.
						sbTable.append("class =\"td0\" nowrap>");
					}
					else
					{
						sbTable.append(">");
					}

					if (strAddStringFrom.length() > 0)
					{
						sbTable.append(strAddStringFrom);
					}
					if (strType.equalsIgnoreCase("Title") || strType.equalsIgnoreCase("ItemTitle")
							|| strType.equalsIgnoreCase("Label") || strType.equalsIgnoreCase("TitleW")
							|| strType.equalsIgnoreCase("ItemTitleW") || strType.equalsIgnoreCase("LabelW"))
					{
						sbTable.append(strDispName);
					}
					else
					{
						if (strType.equalsIgnoreCase(TYPE_CHECK))
						{
							sbTable.append(" <input id='").append(strDataNo).append("' type='checkbox' ");
							sbTable.append("name='").append(strDataNo).append("' ");

							if (strDataValue.equals("1"))
							{
								sbTable.append("checked='CHECKED' ");
							}

							sbTable.append(" />");
							sbTable.append(strDispName);
						}
						else if (strType.equalsIgnoreCase(TYPE_RADIO))
						{
							sbTable.append(" <input id='").append(strDataNo).append("' type='radio' ");
							sbTable.append("name='").append(strDataList).append("' ");
							sbTable.append("value=\"").append(strDataNo).append("\" ");

							if (strDataValue.equals("1"))
							{
								sbTable.append("checked='CHECKED' ");
							}

							sbTable.append(" />");

							sbTable.append(strDispName);
						}
						else if (strType.equalsIgnoreCase(TYPE_TEXT) || strType.equalsIgnoreCase(TYPE_TEXT_INC))
						{
							sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
							sbTable.append("value=\"");
							sbTable.append(escapeHtml(strDataValue));
							if (strLength.length() == 0)
							{
								sbTable.append("\" size='3'/>");
							}
							else
							{
								// In a new cell the length is used for both size and maxlength,
								// unlike the shared-cell branch, which adds one and sets no
								// maxlength.
								sbTable.append("\" size='").append(strLength).append("' maxlength='").append(strLength).append("'/>");
							}
						}
						else if (strType.equalsIgnoreCase(TYPE_LINE_COUNT))
						{
							// 項目追加
							sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
							sbTable.append("value=\"");
							sbTable.append(strDataValue);
							//入力可否
							if (strLength.length() == 0)
							{
								sbTable.append("\" size='3").append("' disabled='true").append("'/>");
							}
							else
							{
								sbTable.append("\" size='").append(strLength).append("' maxlength='").append(strLength).append("' disabled='true").append("'/>");
							}
						}
						else if (strType.equalsIgnoreCase(TYPE_DATE))
						{
							// 項目追加
							sbTable.append("<input id='").append(strDataNo).append("' type='text' name='").append(strDataNo).append("' ");
							sbTable.append("value=\"");
							sbTable.append(strDataValue);
							if (strLength.length() == 0)
							{
								sbTable.append("\" size='3'/>");
							}
							else
							{
								sbTable.append("\" size='").append(strLength).append("' maxlength='").append(strLength).append("'/>");
							}
						}
						else if (strType.equalsIgnoreCase(TYPE_TEXTAREA))
						{
							sbTable.append("<textarea id='").append(strDataNo).append("' cols='100' rows='5' name='").append(strDataNo).append("'>");
							sbTable.append(strDataValue);
							sbTable.append("</textarea>");
							sbTextareaDataNos.append((sbTextareaDataNos.length() == 0) ? "" : Item_Seperator).append(strDataNo);
						}
						else if (strType.equalsIgnoreCase(TYPE_LIST))
						{
							if (strDataList.length() > 0)
							{
								sbTable.append("<select id='").append(strDataNo).append("' ");
								sbTable.append("name='").append(strDataNo).append("'>");
								ArrayList<DataCheckListSpinnerItem> alDatalist = mXmlData.getmSubDataList(strDataList);
								if (alDatalist.size() > 0)
								{
									boolean hasSelected = false;
									StringBuilder sbList = new StringBuilder();
									for (int listIndex = 0; listIndex < alDatalist.size(); listIndex++)
									{
										sbList.append("<option value='").append(alDatalist.get(listIndex).getCode()).append("' ");
										if (alDatalist.get(listIndex).getCode().equals(strDataValue))
										{
											sbList.append("selected='selected'");
											hasSelected = true;
										}
										sbList.append(">");
										sbList.append(alDatalist.get(listIndex).getName());
										sbList.append("</option>");
									}

									if (!hasSelected)
									{
										sbTable.append("<option value='FF'></option>");
									}

									sbTable.append(sbList.toString());
								}
								else
								{
									sbTable.append(strDataValue);
								}
								sbTable.append("</select>");
							}
							else
							{
								sbTable.append(strDataValue);
							}
						}
						else if (strType.equalsIgnoreCase(TYPE_SIGN))
						{
							if(strDataValue.length()>0)
							{
								sbTable.append("<img alt='' src='");
								sbTable.append(mRootDirectory + strDataValue);
								// Signs in a new cell are drawn at 180 by 60 pixels; in a shared
								// cell the image keeps its own size.
								sbTable.append("' width='180' height='60'/>");
							}
							sbTable.append("<input type='hidden' id='").append(strDataNo).append("'").append(" value = '").append(strDataValue).append("'").append("/>");

						}
					}

					if (strAddStringTo.length() > 0)
					{
						sbTable.append(strAddStringTo);
					}
					// Recording the column makes the following items with the same row and column
					// take the shared-cell branch.
					strNowCol = strCol;
				}

			}
		}
		// Closes the last open cell, row and table after the loop. If no item ever opened a table,
		// nothing is written into the outer table.
		if (strNowCol.length() > 0)
		{
			sbTable.append("<br />");
			sbTable.append("</td>");
		}
		if (strNowRow.length() > 0)
		{
			sbTable.append("</tr>");
		}

		if (strNowTableId.length() > 0)
		{
			sbTable.append("</table>");
			sbHtml.append("<tr><td>");
			sbHtml.append(sbTable);
			sbHtml.append("</td></tr>");

			sbTable.delete(0, sbTable.length() - 1);
		}

		sbHtml.append("</table>");
		sbHtml.append("</body></html>");

		return sbHtml.toString();
	}

	private ProgressDialog mprogressDlg;
	private int mXmlSaveResult;
	private void outputXmlWithThread()
	{

		// While the progress dialog is showing, a second save request is ignored, so only one
		// worker writes the file at a time.
		if (mprogressDlg == null || !mprogressDlg.isShowing())
		{
			mprogressDlg = ProgressDialog.show(CheckListDispActivity.this, "", getText(R.string.message_saveing));
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// outputXml runs off the main thread; its result is read by
						// progressbarHandler after the message below is sent.
						mXmlSaveResult = outputXml();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The message is sent in finally, so the dialog is dismissed whichever way
						// the worker ends.
						progressbarHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on that thread's Looper, where the dialog and navigation calls are made.
	 */
	Handler progressbarHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			if (mprogressDlg != null)
			{
				mprogressDlg.dismiss();

				switch (mXmlSaveResult)
				{
					// 1 means the save succeeded: the updated model goes back to CheckListActivity
					// as XMLDATA and the screen returns with status 4. -1 only shows a toast and
					// stays on the screen; other values do nothing.
					case 1:
						Intent resultIntent = new Intent(CheckListDispActivity.this, CheckListActivity.class);
						CheckListDispActivity.this.setDeliveryData(CheckListActivity.class, "XMLDATA", mXmlData);
						previousActivity(resultIntent, 4);
						break;
					case -1:     //出来ませんでした
						Toast.makeText(CheckListDispActivity.this, getText(R.string.checklist_edit_toast_save_failed), Toast.LENGTH_SHORT).show();
						break;
				}

			}
		}
	};

	//データ変更チェック
	private boolean getDataChkChange() {
		int groupTotal = mXmlData.getmCheckGroupList().size();
		boolean haschanged = false;

		for (int grpCnt = 0; grpCnt < groupTotal; grpCnt++) {
			DataCheckListCheckGroup checkGroup = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(grpCnt);
			// Group item numbers are 1-based and inclusive; From "1" and To "5" cover list indexes
			// 0 to 4.
			int startItemNo = Integer.parseInt(checkGroup.getmItemNoFrom()) - 1;
			int endItemNo = Integer.parseInt(checkGroup.getmItemNoTo()) - 1;

			for (int chkLstCnt = startItemNo; chkLstCnt <= endItemNo; chkLstCnt++) {

				DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(chkLstCnt);
				if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_START)) {

					String pType = icl.getmType();
					// Items from DetailStart up to and including DetailEnd are read by this inner
					// loop, which advances chkLstCnt, so the outer loop resumes after the block.
					while (!pType.equalsIgnoreCase(TYPE_DETAIL_END)) {
						DataCheckListCheckList icl2 = (DataCheckListCheckList) mXmlData.getmCheckList().get(++chkLstCnt); //チェック内容リスト
						if (mHtmlValues.containsKey(icl2.getmDataNo())) {
							if (icl2.getmType().equalsIgnoreCase(TYPE_LIST)) {
								if (Empty_Item_Code.equals(mHtmlValues.get(icl2.getmDataNo()))) {
									mHtmlValues.put(icl2.getmDataNo(), "");
								}
							}
							if (icl2.getmType().equalsIgnoreCase(TYPE_RADIO) || icl2.getmType().equalsIgnoreCase(TYPE_CHECK)
									|| icl2.getmType().equalsIgnoreCase(TYPE_TEXT) || icl2.getmType().equalsIgnoreCase(TYPE_TEXTAREA)
									|| icl2.getmType().equalsIgnoreCase(TYPE_DATE) || icl2.getmType().equalsIgnoreCase(TYPE_SIGN)
									|| icl2.getmType().equalsIgnoreCase(TYPE_LINE_COUNT) || icl2.getmType().equalsIgnoreCase(TYPE_TEXT_INC)
									) {
								if (!icl2.getmDataValue().equals(mHtmlValues.get(icl2.getmDataNo()))) {
									haschanged = true;
									// break leaves only the inner loop; later items and groups are
									// still scanned, but the result stays true.
									break;
								}
							}
						}
						pType = icl2.getmType();
					}

				} else {

					if (mHtmlValues.containsKey(icl.getmDataNo())) {

						if (icl.getmType().equalsIgnoreCase(TYPE_LIST)) {
							if (Empty_Item_Code.equals(mHtmlValues.get(icl.getmDataNo()))) {
								mHtmlValues.put(icl.getmDataNo(), "");
							}
						}
						// For ordinary items of any type that has a page value, a different string
						// counts as a change; values are compared as strings.
						if (!icl.getmDataValue().equals(mHtmlValues.get(icl.getmDataNo()))) {
							haschanged = true;
							break;
						}
					}
				}
			}
		}
		return haschanged;
	}

	//xmlファイルを出力する。
	private int outputXml()
	{
		int rtnResult=-1;
		OutputStreamWriter osw = null;

		try
		{
			int groupTotal = mXmlData.getmCheckGroupList().size();
			// One flag per group, used further down to choose the status written for that group.
			boolean[] groupsChanged = new boolean[groupTotal];

			for (int grpCnt = 0; grpCnt < groupTotal; grpCnt++) {
				DataCheckListCheckGroup checkGroup = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(grpCnt);
				int startItemNo = Integer.parseInt(checkGroup.getmItemNoFrom()) - 1;
				int endItemNo = Integer.parseInt(checkGroup.getmItemNoTo()) - 1;

				groupsChanged[grpCnt] = false;
				for (int chkLstCnt = startItemNo; chkLstCnt <= endItemNo; chkLstCnt++) {

					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(chkLstCnt);
					if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_START)) {

						String pType = icl.getmType();
						String dataNo = "";
						boolean dataNoFlg = false;

						while (!pType.equalsIgnoreCase(TYPE_DETAIL_END)) {
							DataCheckListCheckList icl2 = (DataCheckListCheckList) mXmlData.getmCheckList().get(++chkLstCnt); //チェック内容リスト
							if (icl2.getmType().equalsIgnoreCase(TYPE_LIST)) {
								if (Empty_Item_Code.equals(mHtmlValues.get(icl2.getmDataNo()))) {
									mHtmlValues.put(icl2.getmDataNo(), "");
								}
							}

							if (icl2.getmType().equalsIgnoreCase(TYPE_RADIO) || icl2.getmType().equalsIgnoreCase(TYPE_CHECK)
									|| icl2.getmType().equalsIgnoreCase(TYPE_TEXT) || icl2.getmType().equalsIgnoreCase(TYPE_TEXTAREA)
									|| icl2.getmType().equalsIgnoreCase(TYPE_DATE) || icl2.getmType().equalsIgnoreCase(TYPE_SIGN)
									|| icl2.getmType().equalsIgnoreCase(TYPE_LINE_COUNT)) {

								if (!icl2.getmDataValue().equals(mHtmlValues.get(icl2.getmDataNo()))) {
									groupsChanged[grpCnt] = true;
									// The value is looked up with the data number the HTML used,
									// before any renaming below; the order matters because
									// renaming changes the key.
									icl2.setmDataValue(mHtmlValues.get(icl2.getmDataNo()));
								}

								if (dataNoFlg) {
									// Inside a line item after a TextInc, the part before the
									// first underscore is kept and the TextInc value is appended;
									// for example D6_1 with TextInc value 3 becomes D6_3.
									String[] lDataNo = icl2.getmDataNo().split("_");
									icl2.setmDataNo(lDataNo[0] + "_" + dataNo);
								}
							}

							if (icl2.getmType().equalsIgnoreCase(TYPE_TEXT_INC)) {

								if (!icl2.getmDataValue().equals(mHtmlValues.get(icl2.getmDataNo()))){
									groupsChanged[grpCnt] = true;
									icl2.setmDataValue(mHtmlValues.get(icl2.getmDataNo()));
								}

								// The TextInc value becomes the suffix for itself and for the
								// following fields, until LineItemEnd clears the flag.
								dataNoFlg = true;
								dataNo = icl2.getmDataValue();
								String[] lDataNo = icl2.getmDataNo().split("_");
								icl2.setmDataNo(lDataNo[0] + "_" + dataNo);
							}

							if (icl2.getmType().equalsIgnoreCase(TYPE_LINE_ITEM_END)) {
								dataNoFlg = false;
							}

							pType = icl2.getmType();
						}

					}else{

						// Outside detail blocks, only items with a page value are touched; other
						// items keep their loaded value.
						if (mHtmlValues.containsKey(icl.getmDataNo())) {

							if (icl.getmType().equalsIgnoreCase(TYPE_LIST)) {
								if (Empty_Item_Code.equals(mHtmlValues.get(icl.getmDataNo()))) {
									mHtmlValues.put(icl.getmDataNo(), "");
								}
							}

							if (!icl.getmDataValue().equals(mHtmlValues.get(icl.getmDataNo()))){
								groupsChanged[grpCnt] = true;
								icl.setmDataValue(mHtmlValues.get(icl.getmDataNo()));
							}

						}
					}

				}

			}


			// With no data path yet, the directory is created first. mXmlFilePath was built with
			// an empty data path in initialize_begin, so the new data path is prefixed to complete
			// it and is also delivered to InfoActivity.
			if ("".equals(mDataInfo.getDATA_PATH())) {
				DataEdit dataEdit = new DataEdit();
				dataEdit.makeBukkenDir(mDataSystem, mDataInfo, this);

				mXmlFilePath = mDataInfo.getDATA_PATH() + mXmlFilePath;
				setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
			}

			File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH());
			// mkdir creates only the last directory level, so the data path itself must already
			// exist.
			if(!dirout.exists()) dirout.mkdir();
			// false truncates, so the file is fully rewritten from the model on each save.
			FileOutputStream fos = new FileOutputStream(mXmlFilePath, false);
			osw = new OutputStreamWriter(fos, "UTF-8");

			// Sections are written in a fixed order inside the LocationCheck root: check items,
			// data lists, versions, detail items and groups.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n<LocationCheck>\n");

			for (int i = 0; i < mXmlData.getmCheckList().size(); i++){
				osw.write(((DataCheckListCheckList) mXmlData.getmCheckList().get(i)).toXmlString(false,null));
			}
			for (int i = 0; i < mXmlData.getmDataList().size(); i++){
				osw.write(((DataCheckListDataList) mXmlData.getmDataList().get(i)).toXmlString());
			}

			for (int i = 0; i < mXmlData.getmCheckVersionList().size(); i++){
				osw.write(((DataCheckListCheckVersion) mXmlData.getmCheckVersionList().get(i)).toXmlString());
			}

			for (int i = 0; i < mXmlData.getmDetailItemList().size(); i++){
				osw.write(((DataCheckListDetailItemList) mXmlData.getmDetailItemList().get(i)).toXmlString());
			}

			for (int i = 0; i < mXmlData.getmCheckGroupList().size(); i++){
				DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);
				// A changed group gets status "1", or "2" when its current status is "2" or "12";
				// an unchanged group keeps its status. The chosen value is both written and stored
				// back in the model.
				String argStatus = String.valueOf(1);
				if (groupsChanged[i])
				{
					if (String.valueOf(2).equals(icg.getmStatus()) || String.valueOf(12)
							.equals(icg.getmStatus())) {
						argStatus = String.valueOf(2);
					}
				}
				else
				{
					argStatus = icg.getmStatus();
				}
				osw.write(icg.toXmlString(argStatus));
				icg.setmStatus(argStatus);
			}

			osw.write("</LocationCheck>\n");

			osw.flush();
			// The file is closed before the observe record is updated, so the record is written
			// only after the XML is complete.
			osw.close();

			// ＯＢＳ登録チェックテーブルに登録
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			DataEdit de = new DataEdit();
			DataObserve pDataObserve = new DataObserve();
			pDataObserve.setSEQ_NO(1);
			pDataObserve.setDATA_FILE(mDataInfo.getPROJECT_NO() + ".OBS");
			pDataObserve.setLOADDATE(sdf.format(new Date()));
			pDataObserve.setAssemblyVersion(mDataInfo.getCHECKLIST_ID());

			boolean blUpdate = true;

			// The overall observe status follows the same rule as the groups: 2 when the current
			// record is 2 or 12, otherwise 1.
			DataObserve pObserveCurrent = de.getObserveData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
			pDataObserve.setSTATUS(1);
			if (pObserveCurrent.getSTATUS() == 2
					|| pObserveCurrent.getSTATUS() == 12)
			{
				pDataObserve.setSTATUS(2);
			}

			// グループごとの状態を setSTATUS<番号> に反映（失敗した時点で打ち切る）
			try {
				for (int i = 1; i < mXmlData.getmCheckGroupList().size(); i++){
					String strStatus = ((DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i)).getmStatus();
					// An empty group status is stored as 0. The group at index i goes to the
					// setter named setSTATUS plus i; for example, index 3 calls setSTATUS3 with an
					// int.
					int status = "".equals(strStatus) ? 0 : Integer.parseInt(strStatus);
					Method setMethod = pDataObserve.getClass().getMethod("setSTATUS" + String.valueOf(i),int.class);
					setMethod.invoke(pDataObserve, status);
				}
			}catch (Exception e){
			}

			de.updateObserveData(mDataSystem, mDataInfo, pDataObserve, blUpdate);

			// Reached only after the file and the observe record have both been written.
			rtnResult=1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (osw != null)
			{
				try
				{
					// Also closes the writer on the error path; the earlier close already ran on
					// success.
					osw.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return rtnResult;

	}

	//HTML特殊文字をエスケープする。
	private String escapeHtml(String value)
	{
		// A null value gives an empty attribute value instead of the text "null".
		if (value == null)
		{
			return "";
		}
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; for example, a<"b" becomes a&lt;&quot;b&quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


}
