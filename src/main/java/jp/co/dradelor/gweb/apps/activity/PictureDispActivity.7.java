package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真情報の表示・編集用Activityクラス
 *
 */
public class PictureDispActivity extends GWebBaseActivity {


	/**
	 * 黒板項目設定XMLファイル読み込み処理
	 *
	 * @param pXmlFilePath
	 * @return
	 */
	protected static DataBlackBoardXml readXmlData (String pXmlFilePath){

		DataBlackBoardXml xml = null;

		try {
			SaxFeedParser sfp = new SaxFeedParser(pXmlFilePath);

			HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
			// The keys are stored in lower case, so any lookup against this map must use lower
			// case too.
			elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
			elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);

			xml = new DataBlackBoardXml(sfp.parse(elementsToRead));


		} catch (Exception e) {
			// Any failure, including a missing or malformed file, gives null, so callers must
			// check for it.
			xml = null;
		}
		return xml;
	}


    /**
     * 黒板項目設定XMLファイル出力処理
     *
     * @param pXmlData
     * @param pXmlFilePath
     * @return
     */
	protected static int writeOutXml(DataBlackBoardXml pXmlData, String pXmlFilePath) {

    	int rtnResult = -1;
    	OutputStreamWriter osw = null;

    	try {

    		// append=false empties the existing file at once, so an exception after this leaves it
    		// only partly written.
    		FileOutputStream fos = new FileOutputStream(pXmlFilePath, false);
    		osw = new OutputStreamWriter(fos, "UTF-8");

    		osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>" + "\n");
    		osw.write("<" + "BlackBoardSetting" + ">" + "\n");

    		//XML内容の出力
    		for (int i=0; i < pXmlData.getBlackBoardVersion().size(); i++) {
    			osw.write(((DataBlackBoardVersion) pXmlData.getBlackBoardVersion().get(i)).toXmlString());
    		}
    		for (int i=0; i < pXmlData.getBlackBoardOutputText().size(); i++) {
    			osw.write(((DataBlackBoardOutputText) pXmlData.getBlackBoardOutputText().get(i)).toXmlString());
    		}

    		osw.write("</" + "BlackBoardSetting" + ">" + "\n");

    		osw.flush();
    		osw.close();
    		// 1 means written and closed; -1 means an exception occurred at any step.
    		rtnResult = 1;

    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return rtnResult;
    }


    /**
     * ファイル拡張子を除いたファイル名の取得
     *
     * @param pFileName
     * @return
     */
	public static String removeFileExtension(String pFileName) {
		int lastDotPos = pFileName.lastIndexOf('.');
		// A dot at position 0 is kept, so ".nomedia" is returned unchanged, while "a.b.jpg" gives
		// "a.b". A null name throws.
		if (lastDotPos != -1 && lastDotPos != 0) {
			return pFileName.substring(0, lastDotPos);
		}
		return pFileName;
	}

	/**
	 * 黒板入力欄の表示
	 *
	 * @param pLayout
	 * @param pComment
	 * @param pOutText
	 * @param pContext
	 */
	protected static String createCommentBB(LinearLayout pLayout, String pComment, DataBlackBoardOutputText pOutText, Context pContext) {

		EditTextBlackBoard textarea = null;
		TextView tView = null;
		int iCnt = 0;
		boolean inputFlg = false;
		String rtnStr = "";

		// Every row gets a fixed height of 70 px, whatever the height of the fields in it.
		ViewGroup.LayoutParams LayoutParamsFW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70);

        // UNSPECIFIED with size 0 lets each view measure at its natural width before it is added.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0 /*any*/,
                    View.MeasureSpec.UNSPECIFIED);


		// pLayout is not cleared here; a second call adds its rows below any already present.
		pLayout.setVisibility(LinearLayout.VISIBLE);

		StringBuilder bldWork = new StringBuilder();
		StringBuilder bldInputType = new StringBuilder();
		bldWork.setLength(0);
		bldInputType.setLength(0);

		// split("") yields one-character strings, so each "#" and each "\n" is seen alone; an
		// empty leading element, where the runtime yields one, only appends nothing to bldWork.
		String[] spStr = pComment.split("",0);

		//1行分のLinearLayoutを生成
		LinearLayout hLayout = new LinearLayout(pContext);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setGravity(Gravity.CENTER_VERTICAL);
		pLayout.addView(hLayout, LayoutParamsFW);

		for (String wkStr : spStr) {

			// A "#" starts a four-character marker and every following character, "\n" included,
			// is taken into it until four are collected. "##01" adds a numeric single-line field,
			// "##02" a multi-line field, and anything else, such as "#ab1", goes back into the
			// text unchanged. A marker still short of four characters when the string ends is
			// dropped, so a trailing "#x" is not shown.
			if (wkStr.equals("#") || inputFlg) {
				bldInputType.append(wkStr);
				if (bldInputType.length() >= 4) {
					inputFlg = false;
					// The text gathered so far is flushed into a TextView before the field, even
					// when empty, so text and fields keep their order within the row.
					if (bldInputType.toString().equals("##01")) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)EditTextBlackBoard.inflate(pContext, R.layout.item_blackboard_edit_edittext, null);
						// These are separate bit flags, so + gives the same value as |.
						textarea.changeInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_CLASS_NUMBER);
			    		textarea.setSingleLine(true);
			    		textarea.setMinimumWidth(150);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		// 5 is Gravity.RIGHT, which right-aligns the number.
			    		textarea.setGravity(5);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	// Fields are numbered in order of appearance across all rows. getInputItem
				    	// covers only 0 to 9, so an eleventh field and later ones start empty.
				    	if (pOutText != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pOutText, iCnt));
				    		iCnt++;
				    	}

					} else if (bldInputType.toString().equals("##02")) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)EditTextBlackBoard.inflate(pContext, R.layout.item_blackboard_edit_edittext, null);
						textarea.setSingleLine(false);
			    		textarea.setMinimumWidth(200);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pOutText != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pOutText, iCnt));
				    		iCnt++;
				    	}
					} else {
						bldWork.append(bldInputType.toString());
					}
					bldInputType.setLength(0);
				} else {
					inputFlg = true;
				}
			} else {


				if (wkStr.equals("\n")) {
					if (bldWork.length() != 0) {
						tView = new TextView(pContext);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);
					}
					//次の行の作成
					hLayout = new LinearLayout(pContext);
					hLayout.setOrientation(LinearLayout.HORIZONTAL);
					hLayout.setGravity(Gravity.CENTER_VERTICAL);
					pLayout.addView(hLayout, LayoutParamsFW);
				} else {
					bldWork.append(wkStr);
				}
			}
		}

		if (bldWork.length() > 0) {
			//表示
			tView = new TextView(pContext);
			tView.setText(bldWork.toString());
			tView.measure(measureSpecWidth, measureSpecWidth);
			hLayout.addView(tView);
        	bldWork.setLength(0);
		}

		if (pOutText != null) {
			// The saved value has the form "<template>##99<free text>", as written by
			// saveCommentBB. Only the part after the first "##99" is returned, and "" comes back
			// when pOutText is null or has no "##99".
			int i = pOutText.getDataValue().indexOf("##99");
			if (i != -1) {
				rtnStr = pOutText.getDataValue().substring(i + 4);
			}
		}
		return rtnStr;

	}

	/**
	 * 黒板入力欄の表示
	 *
	 * @param pLayout
	 * @param pDataImage
	 */
	private void createCommentInfo(LinearLayout pLayout, DataImage pDataImage) {

		EditTextBlackBoard textarea = null;
		TextView tView = null;
		int iCnt = 0;
		boolean inputFlg = false;

		ViewGroup.LayoutParams LayoutParamsFW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70);

        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0 /*any*/,
                    View.MeasureSpec.UNSPECIFIED);


		pLayout.setVisibility(LinearLayout.VISIBLE);

		StringBuilder bldWork = new StringBuilder();
		StringBuilder bldInputType = new StringBuilder();
		bldWork.setLength(0);
		bldInputType.setLength(0);

		// Uses the same marker rules as createCommentBB, with INFO_COMMENT as the template. Field
		// values come from the image's input items in order of appearance.
		String[] spStr = pDataImage.getINFO_COMMENT().split("",0);

		//1行分のLinearLayoutを生成
		LinearLayout hLayout = new LinearLayout(this);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setGravity(Gravity.CENTER_VERTICAL);
		pLayout.addView(hLayout, LayoutParamsFW);

		for (String wkStr : spStr) {

			if (wkStr.equals("#") || inputFlg) {
				bldInputType.append(wkStr);
				if (bldInputType.length() >= 4) {
					inputFlg = false;
					if (bldInputType.toString().equals("##01")) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)getLayoutInflater().inflate(R.layout.item_blackboard_edit_edittext, null);
						textarea.changeInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_CLASS_NUMBER);
			    		textarea.setSingleLine(true);
			    		textarea.setMinimumWidth(150);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setGravity(5);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pDataImage != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pDataImage, iCnt));
				    		iCnt++;
				    	}

					} else if (bldInputType.toString().equals("##02")) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);

						textarea = (EditTextBlackBoard)getLayoutInflater().inflate(R.layout.item_blackboard_edit_edittext, null);
						textarea.setSingleLine(false);
			    		textarea.setMinimumWidth(200);
			    		textarea.setHeight(55);
			    		textarea.setBackgroundColor(Color.WHITE);
			    		textarea.setTextColor(Color.BLACK);
			    		textarea.setTextSize(16);
			    		textarea.setPadding(5, 5, 5, 7);
				    	textarea.measure(measureSpecWidth, measureSpecWidth);
				    	hLayout.addView(textarea);

				    	if (pDataImage != null) {
				    		textarea.setText(PictureDispActivity.getInputItem(pDataImage, iCnt));
				    		iCnt++;
				    	}
					} else {
						bldWork.append(bldInputType.toString());
					}
					bldInputType.setLength(0);
				} else {
					inputFlg = true;
				}
			} else {


				if (wkStr.equals("\n")) {
					if (bldWork.length() != 0) {
						tView = new TextView(this);
						tView.setText(bldWork.toString());
						tView.measure(measureSpecWidth, measureSpecWidth);
						hLayout.addView(tView);
			        	bldWork.setLength(0);
					}
					//次の行の作成
					hLayout = new LinearLayout(this);
					hLayout.setOrientation(LinearLayout.HORIZONTAL);
					hLayout.setGravity(Gravity.CENTER_VERTICAL);
					pLayout.addView(hLayout, LayoutParamsFW);
				} else {
					bldWork.append(wkStr);
				}
			}
		}

		if (bldWork.length() > 0) {
			//表示
			tView = new TextView(this);
			tView.setText(bldWork.toString());
			tView.measure(measureSpecWidth, measureSpecWidth);
			hLayout.addView(tView);
        	bldWork.setLength(0);
		}
	}



	/**
	 * 黒板入力データの保存
	 *
	 * @param pLayout
	 * @param pEditText
	 * @param pOutputText
	 * @return
	 */
	protected static String saveCommentBB(LinearLayout pLayout, EditText pEditText, DataBlackBoardOutputText pOutputText) {
		View layout1;
		View view;
		StringBuilder bldSaveComment = new StringBuilder();

		int itemCnt = 0;

		bldSaveComment.setLength(0);
		// createCommentBB starts with one row and adds a row per "\n", so joining the rows with
		// "\n" restores the template's line breaks. Every child of pLayout must be a ViewGroup row
		// or the cast below throws.
		for (int lCnt = 0; lCnt < pLayout.getChildCount(); lCnt++) {
			layout1 = (View) pLayout.getChildAt(lCnt);
			if (lCnt > 0) {
				bldSaveComment.append("\n");
			}

			for (int vCnt = 0; vCnt < ((ViewGroup) layout1).getChildCount(); vCnt++) {
				view = (View) ((ViewGroup) layout1).getChildAt(vCnt);
				// EditTextBlackBoard's class name does not end in "TextView", so only plain labels
				// take this branch, and empty labels add nothing.
				if (view.getClass().getName().endsWith("TextView")) {
					bldSaveComment.append(((TextView)view).getText().toString());

				} else {
					if (view.getClass().getName().endsWith("EditTextBlackBoard")) {
						String strType = "";
						// A field whose getInputType() returns 0 is written back as "##01", any
						// other as "##02".
						if (((EditTextBlackBoard)view).getInputType() == 0) {
							strType = "##01";
						} else {
							strType = "##02";
						}
						bldSaveComment.append(strType);

			    		//入力項目保持処理
				    	setInputItem(pOutputText, itemCnt, ((EditTextBlackBoard)view).getText().toString());
				    	itemCnt++;

					}
				}
			}
		}
		// The free text always follows "##99", even when it is empty, so readers that split on the
		// first "##99" find it.
		bldSaveComment.append("##99");
		bldSaveComment.append(pEditText.getText().toString());

		return bldSaveComment.toString();
	}

	/**
	 * 黒板入力データの保存
	 *
	 * @param pLayout
	 * @param pEditText
	 * @param pDataImage
	 */
	private void saveCommentInfo(LinearLayout pLayout, EditText pEditText, DataImage pDataImage) {
		View layout1;
		View view;

		int itemCnt = 0;

		for (int lCnt = 0; lCnt < pLayout.getChildCount(); lCnt++) {
			layout1 = (View) pLayout.getChildAt(lCnt);
			for (int vCnt = 0; vCnt < ((ViewGroup) layout1).getChildCount(); vCnt++) {
				view = (View) ((ViewGroup) layout1).getChildAt(vCnt);
				// Only the field values and the free text are stored; INFO_COMMENT is left as it
				// was.
				if (!view.getClass().getName().endsWith("TextView")) {
					if (view.getClass().getName().endsWith("EditTextBlackBoard")) {

			    		//入力項目保持処理
				    	setInputItem(pDataImage, itemCnt, ((EditTextBlackBoard)view).getText().toString());
				    	itemCnt++;

					}
				}
			}
		}
		pDataImage.setCOMMENT(pEditText.getText().toString());
	}


	/**
	 * 入力項目の取得
	 * @param pObject
	 * @param pCnt
	 * @return
	 */
	public static String getInputItem(Object pObject, int pCnt) {

		// An object of any other type, or an index outside 0 to 9, gives "".
		String rtnItem = "";

		if (pObject instanceof DataImage) {

			if (pCnt == 0) {
				rtnItem = ((DataImage)pObject).getInputItem01();
			} else if (pCnt == 1) {
				rtnItem = ((DataImage)pObject).getInputItem02();
			} else if (pCnt == 2) {
				rtnItem = ((DataImage)pObject).getInputItem03();
			} else if (pCnt == 3) {
				rtnItem = ((DataImage)pObject).getInputItem04();
			} else if (pCnt == 4) {
				rtnItem = ((DataImage)pObject).getInputItem05();
			} else if (pCnt == 5) {
				rtnItem = ((DataImage)pObject).getInputItem06();
			} else if (pCnt == 6) {
				rtnItem = ((DataImage)pObject).getInputItem07();
			} else if (pCnt == 7) {
				rtnItem = ((DataImage)pObject).getInputItem08();
			} else if (pCnt == 8) {
				rtnItem = ((DataImage)pObject).getInputItem09();
			} else if (pCnt == 9) {
				rtnItem = ((DataImage)pObject).getInputItem10();
			}

		} else if (pObject instanceof DataBlackBoardOutputText) {
			if (pCnt == 0) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem01();
			} else if (pCnt == 1) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem02();
			} else if (pCnt == 2) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem03();
			} else if (pCnt == 3) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem04();
			} else if (pCnt == 4) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem05();
			} else if (pCnt == 5) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem06();
			} else if (pCnt == 6) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem07();
			} else if (pCnt == 7) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem08();
			} else if (pCnt == 8) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem09();
			} else if (pCnt == 9) {
				rtnItem = ((DataBlackBoardOutputText)pObject).getInputItem10();
			}
		}
		return rtnItem;
	}


	/**
	 * 入力項目の設定
	 * @param pObject
	 * @param pCnt
	 * @param pInputStr
	 */
	protected static void setInputItem(Object pObject, int pCnt, String pInputStr) {

		// An object of any other type, or an index outside 0 to 9, is ignored without an error.
		if (pObject instanceof DataImage) {
			if (pCnt == 0) {
				((DataImage)pObject).setInputItem01(pInputStr);
			} else if (pCnt == 1) {
				((DataImage)pObject).setInputItem02(pInputStr);
			} else if (pCnt == 2) {
				((DataImage)pObject).setInputItem03(pInputStr);
			} else if (pCnt == 3) {
				((DataImage)pObject).setInputItem04(pInputStr);
			} else if (pCnt == 4) {
				((DataImage)pObject).setInputItem05(pInputStr);
			} else if (pCnt == 5) {
				((DataImage)pObject).setInputItem06(pInputStr);
			} else if (pCnt == 6) {
				((DataImage)pObject).setInputItem07(pInputStr);
			} else if (pCnt == 7) {
				((DataImage)pObject).setInputItem08(pInputStr);
			} else if (pCnt == 8) {
				((DataImage)pObject).setInputItem09(pInputStr);
			} else if (pCnt == 9) {
				((DataImage)pObject).setInputItem10(pInputStr);
			}
		} else 	{
			if (pObject instanceof DataBlackBoardOutputText) {
				if (pCnt == 0) {
					((DataBlackBoardOutputText)pObject).setInputItem01(pInputStr);
				} else if (pCnt == 1) {
					((DataBlackBoardOutputText)pObject).setInputItem02(pInputStr);
				} else if (pCnt == 2) {
					((DataBlackBoardOutputText)pObject).setInputItem03(pInputStr);
				} else if (pCnt == 3) {
					((DataBlackBoardOutputText)pObject).setInputItem04(pInputStr);
				} else if (pCnt == 4) {
					((DataBlackBoardOutputText)pObject).setInputItem05(pInputStr);
				} else if (pCnt == 5) {
					((DataBlackBoardOutputText)pObject).setInputItem06(pInputStr);
				} else if (pCnt == 6) {
					((DataBlackBoardOutputText)pObject).setInputItem07(pInputStr);
				} else if (pCnt == 7) {
					((DataBlackBoardOutputText)pObject).setInputItem08(pInputStr);
				} else if (pCnt == 8) {
					((DataBlackBoardOutputText)pObject).setInputItem09(pInputStr);
				} else if (pCnt == 9) {
					((DataBlackBoardOutputText)pObject).setInputItem10(pInputStr);
				}
			}
		}
	}


	/**
	 * 入力内容の同期
	 *
	 * @param pDataImage
	 * @param pOutputText
	 * @param pKbn
	 */
	protected static void synchronizeComment(DataImage pDataImage, DataBlackBoardOutputText pOutputText, int pKbn) {

		// pKbn 0 copies from the output text to the image; any other value copies the other way.
		if (pKbn == 0) {
			//コメント情報へ
			int i = pOutputText.getDataValue().indexOf("##99");
			// With no "##99" the whole value is the free text, which matches the other branch
			// storing COMMENT alone.
			if (i != -1) {
				pDataImage.setCOMMENT(pOutputText.getDataValue().substring(i + 4));
			} else {
				pDataImage.setCOMMENT(pOutputText.getDataValue());
			}
    		pDataImage.setInputItem01(pOutputText.getInputItem01());
    		pDataImage.setInputItem02(pOutputText.getInputItem02());
    		pDataImage.setInputItem03(pOutputText.getInputItem03());
    		pDataImage.setInputItem04(pOutputText.getInputItem04());
    		pDataImage.setInputItem05(pOutputText.getInputItem05());
    		pDataImage.setInputItem06(pOutputText.getInputItem06());
    		pDataImage.setInputItem07(pOutputText.getInputItem07());
    		pDataImage.setInputItem08(pOutputText.getInputItem08());
    		pDataImage.setInputItem09(pOutputText.getInputItem09());
    		pDataImage.setInputItem10(pOutputText.getInputItem10());

		} else {

			StringBuilder bldWork = new StringBuilder();
			bldWork.setLength(0);

			// The template and "##99" are only prefixed when INFO_COMMENT holds a field marker, so
			// a template without fields stores just COMMENT. A null INFO_COMMENT throws here.
			if (pDataImage.getINFO_COMMENT().contains("##01") || pDataImage.getINFO_COMMENT().contains("##02")) {
				bldWork.append(pDataImage.getINFO_COMMENT());
				bldWork.append("##99");
			}
			bldWork.append(pDataImage.getCOMMENT());

			pOutputText.setDataValue(bldWork.toString());
			pOutputText.setInputItem01(pDataImage.getInputItem01());
			pOutputText.setInputItem02(pDataImage.getInputItem02());
			pOutputText.setInputItem03(pDataImage.getInputItem03());
			pOutputText.setInputItem04(pDataImage.getInputItem04());
			pOutputText.setInputItem05(pDataImage.getInputItem05());
			pOutputText.setInputItem06(pDataImage.getInputItem06());
			pOutputText.setInputItem07(pDataImage.getInputItem07());
			pOutputText.setInputItem08(pDataImage.getInputItem08());
			pOutputText.setInputItem09(pDataImage.getInputItem09());
			pOutputText.setInputItem10(pDataImage.getInputItem10());
		}
	}


	//#####################################################
	//黒板設定の編集ダイアログ
	//#####################################################
	class CustomBlackBoardEditDialog extends Dialog implements View.OnClickListener {

		private Button mBtnOk;
		private Button mBtnCancel;
		private Spinner mSpinnerSize;
		private Spinner mSpinnerTextSize;
		private Spinner mSpinnerBBColor;
		private Spinner mSpinnerPosition;
		private Spinner mSpinnerType;
		private int mSelectPosition;
		private boolean bInitFlg;
		DataBlackBoardXml mRetXmlData;

		ArrayList<String> mListSize;
		ArrayList<Float> mListSizeValue;
		ArrayList<String> mListTextSize;
		ArrayList<String> mListTextSizeValue;
		ArrayList<String> mListBBColor;
		ArrayList<String> mListBBColorValue;

		/**
		 * コンストラクタ
		 * @param context
		 */
		public CustomBlackBoardEditDialog(Context context) {
			super(context);
		}

		@Override
		public void onClick(View v) {
		}
	}
}
