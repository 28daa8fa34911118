/*
 * Builds an editable inspection form from the DataCheckListXml handed over by CheckListActivity
 * and writes the edits back to the project's .OBS XML file. makeLayout turns each check group's
 * slice of entries into a scrolling page in a ViewFlipper and tags each input view with its
 * entry's ItemNo; getValueByViewtag later reads values back by that tag for saving and change
 * checks. A group switch sets mSelectedGrpId on a worker thread, and progressbarFlipHandler then
 * flips the page on the main thread. Detail rows added by the row-count or pile-order buttons
 * change mXmlData, are saved by writeOutXml, and are then rebuilt through reload.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.CheckListEditSpinner;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.CheckListErrorFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataPileOrder;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDetailItemList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;
import jp.co.dradelor.gweb.picture.R;

/**
 * 点検入力画面
 * 
 */
public class CheckListEditActivity extends GWebBaseActivity implements View.OnTouchListener, View.OnClickListener {

	// 画像ファイルのサフィックスを定義
	public static final String IMAGE_FILE_ORIGINAL_KAKUTYOSI = "_original.jpeg";
	/**
	 * Work-folder copy of the original signature image. The sign click handler seeds it from the
	 * data folder's _original.jpeg, writeOutXml moves it back there under
	 * IMAGE_FILE_ORIGINAL_KAKUTYOSI, and delSignJpegWorkFile deletes it when the user leaves
	 * without saving.
	 */
	public static final String IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI = "_original_temp.jpeg";
	/**
	 * Suffix of the displayed signature image in the data folder; once an image file is found, a
	 * signature entry's value becomes its DataNo plus this suffix.
	 */
	public static final String IMAGE_FILE_KAKUTYOSI = ".jpeg";
	/**
	 * Suffix of the displayed signature in the sign work folder. makeLayout prefers this file over
	 * the data folder copy, so a signature drawn since the last save is the one shown.
	 */
	public static final String IMAGE_FILE_WORK_KAKUTYOSI = "_temp.jpeg";

	// 署名画像の作業フォルダ名を定義
	public static final String IMAGE_FILE_WORK_SIGN_PATH = "Sign";

	// 受け渡しデータのキー
	public static final String DELI_KEY_ITEMNOSINGING = "ITEMNOSINGING";
	/**
	 * The sign click handler and initialize_end pass the same text as literal strings rather than
	 * through these constants.
	 */
	public static final String DELI_KEY_SELECTED_CHECK_GROUD_ID = "SELECTED_CHECK_GROUD_ID";
	public static final String DELI_KEY_VIEW_CHANGED = "VIEW_CHANGED";

	/**
	 * Escaped form of the line break tag. makeLayout deletes it from AddFrom, AddTo and DispName
	 * instead of turning it into a line break.
	 */
	private static final String HTML_NEW_LINE_CHAR_ENCODED = "&lt;br /&gt;";
	/**
	 * makeLayout removes this tag from AddFrom and turns it into CRLF in AddTo. The back and save
	 * paths turn CRLF in DispName and AddTo back into this tag, so AddFrom does not get its tags
	 * back.
	 */
	private static final String HTML_NEW_LINE_CHAR1 = "<br />";
	/**
	 * Same text as HTML_NEW_LINE_CHAR1; makeLayout uses this one for DispName.
	 */
	private static final String HTML_NEW_LINE_CHAR2 = "<br />";

	// メニュー項目ID
	private final int MENU_ID_BACK = Menu.FIRST;
	/**
	 * The ids follow Menu.FIRST in order. onOptionsItemSelected maps each one to the matching
	 * on-screen button, and onPrepareOptionsMenu enables MENU_ID_INYO only for groups whose
	 * quotation flag is not "0".
	 */
	private final int MENU_ID_SAVE = Menu.FIRST + 1;
	private final int MENU_ID_INYO = Menu.FIRST + 2;
	private final int MENU_ID_ERROR = Menu.FIRST + 3;

	// タイプ（タイトル）
	private final String TYPE_TITLE = "Title";
	// タイプ（ItemTitle)
	private final String TYPE_ITEMTILE = "ItemTitle";
	// タイプ（ItemTitle2)
	private final String TYPE_ITEMTILE2 = "ItemTitle2";
	// タイプ（ItemTitle3)
	private final String TYPE_ITEMTILE3 = "ItemTitle3";
	// タイプ（ラベル）
	private final String TYPE_LABEL = "Label";
	// タイプ（ラジオボタン）
	private final String TYPE_RADIO = "Radio";
	// タイプ（チェックボックス）
	private final String TYPE_CHECK = "Check";
	// タイプ（リストボックス）
	private final String TYPE_LIST = "List";
	// タイプ（テキスト）
	private final String TYPE_TEXT = "Text";
	// タイプ（テキストエリア）
	private final String TYPE_TEXTAREA = "TextArea";
	// タイプ（サイン）
	private final String TYPE_SIGN = "Sign";
	// タイプ（TitleM）
	private final String TYPE_TITLE_M = "TitleM";
	// タイプ（ItemTitleM）
	private final String TYPE_ITEMTILE_M = "ItemTitleM";
	// タイプ（ItemTitleM2）
	private final String TYPE_ITEMTILE_M2 = "ItemTitleM2";
	// タイプ（ItemTitleM3）
	private final String TYPE_ITEMTILE_M3 = "ItemTitleM3";
	// タイプ（LabelM）
	private final String TYPE_LABEL_M = "LabelM";
	// タイプ（TitleW：画面には表示しない）
	private final String TYPE_TITLE_W = "TitleW";
	// タイプ（ItemTitleW：画面には表示しない）
	private final String TYPE_ITEMTILE_W = "ItemTitleW";
	// タイプ（LabelW：画面には表示しない）
	private final String TYPE_LABEL_W = "LabelW";
	// タイプ（日付）
	private final String TYPE_DATE = "Date";
	// タイプ（行数）
	private final String TYPE_LINE_COUNT = "LineCnt";
	// タイプ（明細行行頭)
	private final String TYPE_LINE_ITEM_START = "LineItemStart";
	// タイプ（明細行終了)
	private final String TYPE_LINE_ITEM_END = "LineItemEnd";
	// タイプ（明細行見出し行頭)
	private final String TYPE_LINE_TITLE_START = "LineTitleStart";
	// タイプ（明細行見出し終了)
	private final String TYPE_LINE_TITLE_END = "LineTitleEnd";
	// タイプ（明細開始)
	private final String TYPE_DETAIL_START = "DetailStart";
	/**
	 * Detail type codes compared with DataCheckListDetailItemList.getmDetailType(). Only entries
	 * with DETAIL_TYPE_ITEM become cells when setDetailItem or getPileOrder add rows.
	 */
	private final String DETAIL_TYPE_TITLE = "1";
	private final String DETAIL_TYPE_ITEM = "2";
	// タイプ（明細終了)
	private final String TYPE_DETAIL_END = "DetailEnd";
	// タイプ（明細自動採番テキスト）
	private final String TYPE_TEXT_INC = "TextInc";
	// タイプ（杭番号）
	private final String TYPE_PILE_ORDER = "PileOrder";
	// タイプ（明細自動採番ラベル）
	private final String TYPE_LABEL_INC = "LabelInc";
	// タイプ（日付テキスト）
	private final String TYPE_DATETEXT = "DateText";
	// 文字種(数字符号付)
	private static final String CHAR_TYPE_SIGNED_CODE = "1";
	// 文字種(整数のみ)
	private static final String CHAR_TYPE_INTEGER_CODE = "2";
	// 文字種(半角英数)
	private static final String CHAR_TYPE_HALF_ALPHANUMERIC_CODE = "3";
	// 文字種(数値(杭番号))
	private static final String CHAR_TYPE_NUMBER_CODE = "4";
	// スクロールバー幅
	private final int ScrollBarSize = 20;
	// ラジオボタン未選択時の値
	private final String RadioUncheckedValue = "0";
	// ラジオボタン選択時の値
	private final String RadioCheckedValue = "1";
	// チェックボックスオフ時の値
	private final String CheckOffValue = "0";
	// チェックボックスオン時の値
	private final String CheckOnValue = "1";
	// チェック入力グループのViewタグの、プレフィックス文字列
	private final String CheckGroupViewTagPreffix = "CKG";
	// スクロールビューのViewタグの、プレフィックス文字列
	private final String ScrollViewTagPreffix = "SCV";

	// XMLデータ
	private DataCheckListXml mXmlData = null;
	// チェック入力グループ数
	private int mCheckGroupCount;
	// 明細項目数
	private int mDetailItemCount;
	// チェック入力グループごとのレイアウト
	private LinearLayout[] mLl_groups;
	// タッチスクリーンのX座標を保持
	private float touchStartX;
	// タッチスクリーンのY座標を保持
	private float touchStartY;
	// タッチ押下中の離れたX座標を保持
	private float touchEndX;
	// フリック判定の最小移動距離
	private final float touchTolerance = 250;
	// チェック入力グループを表示するViewFlipper
	private ViewFlipper mvf_groupsRoot;
	// 引用値なし時の値
	private final String VALUE_OF_NOT_USE_QUOTATION = "0";
	// 遷移時の移動方向
	private int mMoveDirection;
	// 現在表示中のチェック入力グループのID（実際のIDは、0始まり）
	private int mSelectedGrpId;
	// 引用を適用したグループ（1:適用済）
	private int[] mInyoGrpIndexs;
	// 現在グループの引用フラグ
	private String mGrpQuotatioFlg;
	// プログレスダイアログ
	private ProgressDialog mprogressDlg;
	// 引用元グループ名一覧
	private String[] mGrpQuotatioNms;
	// 引用元グループのindex配列
	private Object[] mGrpQuotatioIndexs;
	// 引用ボタン
	private Button mBtnReference;
	// XML保存結果
	private int mXmlSaveResult;
	// 点検一覧画面から受け取った結果
	private boolean mResult;

	/**
	 * Maps each radio button's ItemNo to its DataList value. The radios are not in a RadioGroup,
	 * so onClick uses this map to uncheck the others that share the value. The map is filled
	 * across all groups, not per group.
	 */
	private HashMap<String, String> mHMRadioButtonGroupInfo;

	// レイアウトパラメータ（WRAP_CONTENT, WRAP_CONTENT）
	private LayoutParams LayoutParamsWW;
	// レイアウトパラメータ（FILL_PARENT, WRAP_CONTENT）
	private LayoutParams LayoutParamsFW;
	/**
	 * FILL_PARENT in both directions; used for the group root and its scroll view so that a group
	 * fills its flipper page.
	 */
	private LayoutParams LayoutParamsFF;
	/**
	 * Spec passed to measure() on views before they are attached, so that their natural widths can
	 * be summed against mScreenWidth in makeLayout.
	 */
	private int measureSpec;
	/**
	 * Row width limit in pixels; makeLayout uses it to decide when a control goes onto a new
	 * horizontal row.
	 */
	private int mScreenWidth;

	// 署名時の選択アイテムNo
	private String mItemNoSigning;
	// 署名画像の作業フォルダのパス
	private String mSignSavePath;
	// 署名画像ファイルのパス
	private String mSignFileName;
	// 署名画像変更フラグ
	private boolean mSignImageChangeFlg;
	// 署名画像の幅
	private final int signWidth = 360;
	// 署名画像の高さ
	private final int signHeight = 120;
	// システムの設定情報
	private DataSystem mDataSystem = null;
	// 受注情報
	private DataInfo mDataInfo = null;

	/**
	 * ItemNo prefixes read from the error file; makeLayout paints matching controls red. It stays
	 * null when the data path is empty or no error file exists, and makeLayout checks for null
	 * before using it.
	 */
	private List<String> mDataErrorItemList;
	/**
	 * Set by getPileOrder. While it is true, writeOutXml saves every detail input of the value
	 * types and marks the group as edited. A new instance started by reload begins with false.
	 */
	private boolean initialize_pileorder = false;

	// XMLファイルのパス
	private String mXmlFilePath;

	// 署名項目のデータNo、署名結果、日付項目のHashMap
	private HashMap<Object, String> mHmSignDataNos;
	/**
	 * ItemNo to signature value (the image file name or the stored value). getValueByViewtag
	 * returns this for ImageView tags, because the image itself holds no text.
	 */
	private HashMap<Object, String> mHmSignResults;
	/**
	 * ItemNo to the EditText of a Date or DateText item. The calendar button carries the same tag
	 * and uses this map to find the field to fill.
	 */
	private HashMap<Object, Object> mHmDateItem;

	// 自身
	private Context mContext;

	/**
	 * EditText used for text, text area, row count and detail cells. For numeric input types it
	 * hides the soft keyboard and opens its own keypad dialog on touch. It is inflated from a
	 * layout, which is why it has the two-argument constructor.
	 */
	public static class EditTextCheckList extends EditText implements View.OnTouchListener {
		/**
		 * Holds the DataNo of a pile-order cell. The keypad looks for "X", "Y" or "Z" in it to
		 * pick the allowed value range.
		 */
		public String mInputType;
		/**
		 * Turns on the keypad's digit-count and range limits; it is set for detail cells with char
		 * type "4".
		 */
		public boolean mPileOrder;
		/**
		 * Makes the sign key toggle a leading "-" instead of cycling through "+", "-" and "±".
		 */
		public boolean mHyphonOnly;
		/**
		 * Both flags are derived in changeInputType. They only enable or disable the keypad's sign
		 * and dot keys.
		 */
		private boolean mHyphonEnabled;
		private boolean mDotEnabled;
		private Context mContext;

		public EditTextCheckList(Context pContext, AttributeSet pAttrs) {
			super(pContext, pAttrs);
			mContext = pContext;
		}

		/**
		 * Any type that contains the number class bits is routed to the keypad. The signed and
		 * decimal flags are remembered, and the view is set to TYPE_NULL so no soft keyboard
		 * opens. Other types are applied as given. Extra flags such as TYPE_TEXT_FLAG_MULTI_LINE
		 * are not applied in the number branch.
		 */
		public void changeInputType(int pInputType) {
			if ((pInputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
				// Long-click is turned off so that no text selection action mode starts on a
				// keypad-driven field.
				setLongClickable(false);
				setOnTouchListener(this);

				mHyphonEnabled = ((pInputType & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED);
				mDotEnabled = ((pInputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL);

				setInputType(InputType.TYPE_NULL);
			} else {
				setInputType(pInputType);
			}
		}

		@Override
		protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
			super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		}

		@Override
		protected void onDraw(Canvas pCanvas) {
			super.onDraw(pCanvas);
		}

		@Override
		protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each press opens a new keypad dialog. Returning false lets the EditText still handle
			// the touch itself.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_DOWN:
				CustomDialog customDialog = new CustomDialog(mContext);
				customDialog.show();
				break;
			}
			return false;
		}

		/**
		 * Keypad that edits a private copy of the text in mEdittextInputted. The outer field
		 * changes only when OK is pressed; Cancel drops the edits.
		 */
		class CustomDialog extends Dialog implements View.OnClickListener {
			private Button[] mBtnNumbers;
			private Button mBtnHyphen;
			private Button mBtnDot;
			private ImageButton mImgBtnDelete;
			private ImageButton mImgBtnBack;
			private ImageButton mImgBtnForward;
			private ImageButton mImgBtnClearAll;
			private Button mBtnOk;
			private Button mBtnCancel;
			private EditText mEdittextInputted;

			public CustomDialog(Context context) {
				super(context);
			}

			@Override
			protected void onCreate(Bundle pSavedInstanceState) {
				super.onCreate(pSavedInstanceState);

				// requestWindowFeature must come before setContentView, so the title bar is
				// removed first.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_checklist_edit_number_inputter, null);
				setContentView(dialogLayout);

				// The array index equals the digit, so onClick can insert String.valueOf(i) for
				// the button found at position i.
				mBtnNumbers = new Button[10];
				mBtnNumbers[0] = (Button) findViewById(R.id.button_0);
				mBtnNumbers[1] = (Button) findViewById(R.id.button_1);
				mBtnNumbers[2] = (Button) findViewById(R.id.button_2);
				mBtnNumbers[3] = (Button) findViewById(R.id.button_3);
				mBtnNumbers[4] = (Button) findViewById(R.id.button_4);
				mBtnNumbers[5] = (Button) findViewById(R.id.button_5);
				mBtnNumbers[6] = (Button) findViewById(R.id.button_6);
				mBtnNumbers[7] = (Button) findViewById(R.id.button_7);
				mBtnNumbers[8] = (Button) findViewById(R.id.button_8);
				mBtnNumbers[9] = (Button) findViewById(R.id.button_9);
				for (int i = 0; i < mBtnNumbers.length; i++) {
					mBtnNumbers[i].setOnClickListener(this);
				}

				mBtnHyphen = (Button) findViewById(R.id.button_hyphen);
				mBtnHyphen.setOnClickListener(this);

				mBtnDot = (Button) findViewById(R.id.button_dot);
				mBtnDot.setOnClickListener(this);

				mImgBtnDelete = (ImageButton) findViewById(R.id.imagebutton_delete);
				mImgBtnDelete.setOnClickListener(this);

				mImgBtnBack = (ImageButton) findViewById(R.id.imagebutton_back);
				mImgBtnBack.setOnClickListener(this);

				mImgBtnForward = (ImageButton) findViewById(R.id.imagebutton_forward);
				mImgBtnForward.setOnClickListener(this);

				mImgBtnClearAll = (ImageButton) findViewById(R.id.imagebutton_clear_all);
				mImgBtnClearAll.setOnClickListener(this);

				mBtnOk = (Button) findViewById(R.id.button_ok);
				mBtnOk.setOnClickListener(this);
				mBtnCancel = (Button) findViewById(R.id.button_cancel);
				mBtnCancel.setOnClickListener(this);

				mEdittextInputted = (EditText) findViewById(R.id.edittext_inputted);
				mEdittextInputted.setLongClickable(false);

				// The sign and dot keys follow the flags remembered in changeInputType. For
				// example, a Text item with char type "2" gets the dot key but not the sign key.
				mBtnHyphen.setEnabled(mHyphonEnabled);
				mBtnDot.setEnabled(mDotEnabled);

				if (mHyphonOnly)
					mBtnHyphen.setText("-");

				// getFilters(), length() and getText() resolve to the outer EditTextCheckList
				// because Dialog has no such methods, so the outer length limit and current text
				// are copied in. setSelection here is the dialog's own clamped helper, and it puts
				// the cursor at the end.
				mEdittextInputted.setFilters(getFilters());
				if (length() > 0) {
					mEdittextInputted.setText(getText().toString());
					setSelection(mEdittextInputted.length());
				}
			}

			@Override
			public void onClick(View pView) {
				boolean exitFlg = false;
				for (int i = 0; i < mBtnNumbers.length; i++) {
					mBtnNumbers[i].setOnClickListener(this);
					if (pView == mBtnNumbers[i]) {
						String oldText = mEdittextInputted.getText().toString();
						if (mPileOrder) {
							// Pile-order entry: without a minus sign, at most three digits are
							// accepted, because old text longer than 2 is refused. The candidate
							// value is the old text with the digit appended at its end. For X or Y
							// DataNos it must stay within -50..50; for Z it must not go below -30.
							// Example: "5" then "1" gives 51, which is refused for X.
							if (oldText.indexOf("-") == -1 && oldText.length() > 2) {
								return;
							}
							String inputText = oldText + String.valueOf(i);
							if (mInputType.indexOf("X") > -1 || mInputType.indexOf("Y") > -1) {
								if (Integer.parseInt(inputText) > 50 || Integer.parseInt(inputText) < -50) {
									return;
								}
							} else
							if (mInputType.indexOf("Z") > -1){
								if (Integer.parseInt(inputText) < -30 ) {
									return;
								}
							}
						}
						// Passing false keeps the leading-zero replacement in insertText active.
						insertText(String.valueOf(i), false);
						exitFlg = true;
						break;
					}
				}

				if (exitFlg) {
					// 数字ボタンは処理済み
				} else if (pView == mBtnHyphen) {
					// Hyphen-only mode toggles a leading minus: "12" becomes "-12" and back, and
					// empty text becomes "-". Adding the sign is silently refused when the result
					// would leave the X/Y or Z range; for example, "60" for X stays "60".
					if (mHyphonOnly) {
						String oldText = mEdittextInputted.getText().toString();
						int selectIdx = mEdittextInputted.getSelectionStart();
						if (mEdittextInputted.length() > 0) {
							if (oldText.startsWith("-")) {
								mEdittextInputted.setText(oldText.substring(1));
								setSelection(selectIdx - 1);
							} else {
								StringBuilder sbNewText = new StringBuilder("-");
								sbNewText.append(oldText);
								if (mInputType.indexOf("X") > -1 || mInputType.indexOf("Y") > -1) {
									if (Integer.parseInt(sbNewText.toString()) > 50 || Integer.parseInt(sbNewText.toString()) < -50) {
									} else {
										mEdittextInputted.setText(sbNewText.toString());
										setSelection(selectIdx + 1);
									}
								} else
								if (mInputType.indexOf("Z") > -1){
									if (Integer.parseInt(sbNewText.toString()) < -30 ) {
									} else {
										mEdittextInputted.setText(sbNewText.toString());
										setSelection(selectIdx + 1);
									}
								} else {
									mEdittextInputted.setText(sbNewText.toString());
									setSelection(selectIdx + 1);
								}
							}
						} else {
							mEdittextInputted.setText("-");
							setSelection(selectIdx + 1);
						}
					} else {
						// Otherwise the key cycles the leading sign: "5" becomes "+5", then "-5",
						// then "±5", then "5" again. The cursor shifts only when the text length
						// changes.
						String oldText = mEdittextInputted.getText().toString();
						int selectIdx = mEdittextInputted.getSelectionStart();
						if (mEdittextInputted.length() > 0) {
							if (oldText.startsWith("±")) {
								mEdittextInputted.setText(oldText.substring(1));
								setSelection(selectIdx - 1);
							} else if (oldText.startsWith("+")) {
								String s = oldText.substring(1);
								mEdittextInputted.setText("-" + s);
								setSelection(selectIdx);
							} else if (oldText.startsWith("-")) {
								String s = oldText.substring(1);
								mEdittextInputted.setText("±" + s);
								setSelection(selectIdx);
							} else {
								mEdittextInputted.setText("+" + oldText);
								setSelection(selectIdx + 1);
							}
						} else {
							mEdittextInputted.setText("+");
							setSelection(selectIdx + 1);
						}
					}
				} else if (pView == mBtnDot) {
					// A dot is inserted only after at least one character and only when none is
					// present yet. The result is at most one dot, never at the start.
					if (mEdittextInputted.length() > 0) {
						String oldText = mEdittextInputted.getText().toString();
						if (mEdittextInputted.getSelectionStart() > 0 && oldText.indexOf(".") < 0) {
							insertText(".", true);
						}
					}
				} else if (pView == mImgBtnDelete) {
					// Deletes the character before the cursor. When text is selected, the
					// selection and the character before it are removed together.
					if (mEdittextInputted.length() > 0) {
						String oldText = mEdittextInputted.getText().toString();
						int selectIdx = mEdittextInputted.getSelectionStart();
						if (selectIdx > 0) {
							StringBuilder sbNewText = new StringBuilder(oldText.substring(0, mEdittextInputted.getSelectionStart() - 1));
							sbNewText.append(oldText.substring(mEdittextInputted.getSelectionEnd()));

							mEdittextInputted.setText(sbNewText.toString());

							setSelection(selectIdx - 1);
						}
					}
				} else if (pView == mImgBtnBack) {
					if (mEdittextInputted.length() > 0) {
						if (mEdittextInputted.getSelectionStart() > 0) {
							setSelection(mEdittextInputted.getSelectionStart() - 1);
						}
					}
				} else if (pView == mImgBtnForward) {
					if (mEdittextInputted.length() > 0) {
						if (mEdittextInputted.getSelectionStart() < mEdittextInputted.length()) {
							setSelection(mEdittextInputted.getSelectionStart() + 1);
						}
					}
				} else if (pView == mImgBtnClearAll) {
					mEdittextInputted.setText("");
				} else {
					if (pView == mBtnCancel) {
						dismiss();
					}
					// OK copies the keypad text into the outer field, where the outer field's own
					// filters apply again.
					if (pView == mBtnOk) {
						EditTextCheckList.this.setText(mEdittextInputted.getText().toString());
						dismiss();
					}
				}
			}

			/**
			 * Replaces the current selection with pValue. A lone "0" is replaced by the digit
			 * rather than prefixed, so "0" then "7" gives "7", while a dot after "0" gives "0.".
			 * When the new text equals the old one the cursor stays; otherwise it moves one past
			 * the insertion point.
			 */
			private void insertText(String pValue, boolean pDot) {
				if (mEdittextInputted.length() == 0) {
					mEdittextInputted.setText(pValue);
					setSelection(1);
				} else {
					int selectIdxFrom = mEdittextInputted.getSelectionStart();
					int selectIdxTo = mEdittextInputted.getSelectionEnd();
					// A negative selection index means there is no cursor, so the key is ignored.
					if (selectIdxFrom < 0 || selectIdxTo < 0) {
					} else {
						String oldText = mEdittextInputted.getText().toString();

						StringBuilder sbNewText = new StringBuilder(oldText.substring(0, selectIdxFrom));
						sbNewText.append(pValue).append(oldText.substring(selectIdxTo));

						mEdittextInputted.setText(sbNewText.toString());

						if (!pDot && oldText.length() == 1 && oldText.equals("0")) {
							mEdittextInputted.setText(pValue);
							setSelection(1);
						} else {
							if (!oldText.equals(mEdittextInputted.getText().toString())) {
								setSelection(selectIdxFrom + 1);
							} else {
								setSelection(selectIdxFrom);
							}
						}
					}
				}
			}

			/**
			 * Positions outside 0..length are ignored instead of being passed to
			 * EditText.setSelection.
			 */
			private void setSelection(int pPosition) {
				if (pPosition <= mEdittextInputted.length()) {
					if (pPosition >= 0) {
						mEdittextInputted.setSelection(pPosition);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout設定（継承元）
		mContext = this;
		// The layout is set before super.onCreate, so the checklist views are in place before the
		// inherited initialization runs.
		setContentView(R.layout.checklist_edit);

		// Title設定及びActivity初期化（継承元）
		super.onCreate(savedInstanceState);
	}

	/**
	 * Collects what makeLayout and the save path need: system and order data, button wiring,
	 * shared layout parameters, the XML and signature work paths, the delivered checklist XML and
	 * result flag, the error item list, and per-group arrays sized from the group count.
	 */
	@Override
	protected void initialize_begin() {
		// システム情報の取得
		mDataSystem = getDataSystem();
		// 受注情報の取得
		mDataInfo = getDataInfo();

		mIsAutoSendAvailable = true;

		// インフレートした画面内のコンポーネントを取得する
		mvf_groupsRoot = (ViewFlipper) findViewById(R.id.layoutswitcher);
		((Button) findViewById(R.id.btnCheckEditBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.btnCheckEditSave)).setOnClickListener(OnBtnSaveClick);
		mBtnReference = (Button) findViewById(R.id.btnCheckEditInyo);
		mBtnReference.setOnClickListener(OnBtnInyoClick);
		((Button) findViewById(R.id.btnCheckEditPrev)).setOnClickListener(OnBtnPrevClick);
		((Button) findViewById(R.id.btnCheckEditNext)).setOnClickListener(OnBtnNextClick);

		// Shared parameter objects reused by many addView calls; no code changes them after this.
		LayoutParamsWW = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParamsFW = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParamsFF = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// MeasureSpec.UNSPECIFIED is 0, so both terms are 0 and the spec means unspecified mode
		// with size 0. measure() then reports each view's natural size.
		measureSpec = View.MeasureSpec.getSize(View.MeasureSpec.UNSPECIFIED) + View.MeasureSpec.getMode(View.MeasureSpec.UNSPECIFIED);
		// Display width less 20 pixels; for example, a width of 720 gives 700. makeLayout starts a
		// new row once a row's measured content would pass this limit.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth() - 20;

		// XMLファイルのパス
		mXmlFilePath = mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + mDataInfo.getPROJECT_NO() + ".OBS";

		// 署名画像作業フォルダのパス
		mSignSavePath = mDataSystem.getSignWorkPath() + CheckListEditActivity.IMAGE_FILE_WORK_SIGN_PATH + File.separator;

		// 点検リスト画面から受け取った値を取り出す
		DataCalledCondition cond = getCalledCondition();
		// A forward arrival takes RESULT from the list screen. A return with status 4 sets the
		// result flag and marks the signature as changed, so getDataChkChange reports a change and
		// leaving asks whether to save.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
			// 遷移時
			mResult = (boolean) getDeliveryData(CheckListActivity.class, "RESULT");
		} else {
			if (cond.getResultStatus() == 4) {
				// 戻り時の結果ステータスが4の場合
				mResult = true;
				// 署名画像の変更ありとする
				mSignImageChangeFlg = true;
			} else {
				// 遷移時以外
				mResult = (boolean) getDeliveryData(CheckListActivity.class, "RESULT");
			}
		}
		// XMLDATA is read in both directions. The sign click handler stores the current mXmlData
		// under this key before leaving, so that object is what is read here on return.
		mXmlData = (DataCheckListXml) getDeliveryData(CheckListActivity.class, "XMLDATA");

		if (!mDataInfo.getDATA_PATH().equals("")) {
			if (CheckListErrorFileAccess.isErrorFileExsits(mDataInfo.getDATA_PATH())) {
				mDataErrorItemList = CheckListErrorFileAccess.readErrorItemListFile(mDataInfo.getDATA_PATH());
			}
		}

		mHMRadioButtonGroupInfo = new HashMap<String, String>();

		// チェック入力グループ数
		mCheckGroupCount = mXmlData.getmCheckGroupList().size();
		// チェック入力グループごとのレイアウト
		mLl_groups = new LinearLayout[mCheckGroupCount];
		// Starts as all zeros. applyInyoInfo sets a group's slot to 1, which makes writeOutXml
		// save an edited group with status 2 instead of 1.
		mInyoGrpIndexs = new int[mCheckGroupCount];
	}

	/**
	 * True when the text has at least 8 characters and parses strictly as yyyy/MM/dd. Non-lenient
	 * parsing rejects a month of 13 instead of rolling it into the next year. DateFormat.parse
	 * reads from the start, so trailing text after a valid date is still accepted.
	 */
	public static boolean checkDate(String strDate) {
		boolean rtnisdate = false;
		if (strDate != null && strDate.length() >= 8) {
			try {
				DateFormat fmtYMD = new SimpleDateFormat("yyyy/MM/dd");
				fmtYMD.setLenient(false);
				fmtYMD.parse(strDate);
				rtnisdate = true;
			} catch (Exception pe) {
			}
		}
		return rtnisdate;
	}

	/**
	 * Returns null when parsing fails. The date button calls it only after checkDate succeeds.
	 */
	public static Date parseDate(String strDate) {
		DateFormat fmtYMD = new SimpleDateFormat("yyyy/MM/dd");
		fmtYMD.setLenient(false);
		Date date = null;
		try {
			date = fmtYMD.parse(strDate);
		} catch (Exception pe) {

		}
		return date;
	}

	/**
	 * 受け取ったXMLの情報からGroupごとにレイアウトを設定
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void makeLayout() {
		// 明細行の件数（次グループの開始位置をずらす）
		int skipcnt = 0;
		// Values the user had on screen before opening the sign screen (stored from
		// getDataChkChange2) take precedence over stored values, so unsaved edits survive the
		// round trip. If the lookup yields null, containsKey below throws, and the
		// NullPointerException catches fall back to the stored value.
		HashMap<String, String> hmItemIdValuesChanged = new HashMap<String, String>();
		try {
			hmItemIdValuesChanged = (HashMap<String, String>) getDeliveryData(CheckListEditActivity.class, "VIEW_CHANGED");
		} catch (Exception pe) {
			hmItemIdValuesChanged = new HashMap<String, String>();
		}

		// チェック入力グループ数分繰り返す
		for (int i = 0; i < mCheckGroupCount; i++) {

			// チェック入力グループのXMLデータを取得
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);

			// Tagged CKG plus the group index. There is one page per group, and initialize_end
			// adds the pages to the flipper in index order.
			LinearLayout ll_newGroup = new LinearLayout(this);
			ll_newGroup.setTag(CheckGroupViewTagPreffix + String.valueOf(i));
			mLl_groups[i] = ll_newGroup;

			LinearLayout ll_groupRoot = new LinearLayout(this);
			ll_groupRoot.setOrientation(LinearLayout.VERTICAL);
			ll_newGroup.addView(ll_groupRoot, LayoutParamsFF);

			// グループ名をヘッダーとして表示
			TextView tv_newGroupTitle = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_grouptitle, null);
			tv_newGroupTitle.setText(icg.getmGroupNm());
			ll_groupRoot.addView(tv_newGroupTitle);

			// スクロールビューを作成
			ScrollView sv_newGroupScroll = (ScrollView) getLayoutInflater().inflate(R.layout.item_checklist_edit_scrollview, null);
			// Tagged SCV plus the group index so that progressbarFlipHandler can find this group's
			// scroll view and reset it to the top. The touch listeners here and on the inner
			// containers feed onTouch for flick detection.
			sv_newGroupScroll.setTag(ScrollViewTagPreffix + String.valueOf(i));
			sv_newGroupScroll.setOnTouchListener(this);
			ll_groupRoot.addView(sv_newGroupScroll, LayoutParamsFF);

			LinearLayout ll_newcheckgroup = new LinearLayout(this);
			ll_newcheckgroup.setOrientation(LinearLayout.VERTICAL);
			ll_newcheckgroup.setOnTouchListener(this);
			sv_newGroupScroll.addView(ll_newcheckgroup, LayoutParamsFF);

			LinearLayout ll_newsubgroup;
			ll_newsubgroup = new LinearLayout(this);
			ll_newsubgroup.setOrientation(LinearLayout.VERTICAL);
			ll_newsubgroup.setLayoutParams(LayoutParamsFW);
			ll_newsubgroup.setOnTouchListener(this);
			ll_newcheckgroup.addView(ll_newsubgroup);

			TextView tv_newSubTitle;
			LinearLayout ll_newgroupSubTitle = null;
			LinearLayout ll_newChecklistItem = null;
			LinearLayout ll_newItemContent = null;
			LinearLayout ll_newItemContentDetail = null;

			// チェック項目のXMLの開始と終了NOの取得
			int startItemNo = Integer.parseInt(icg.getmItemNoFrom()) - 1;
			int endItemNo = Integer.parseInt(icg.getmItemNoTo()) - 1;
			int checkItemNo = endItemNo + skipcnt;

			int outputItemCount = 0;

			int curProcessNo = startItemNo + skipcnt;

			skipcnt = 0;

			// Records, per DataList key, whether that key's radios share rows (true) or each get
			// their own row. The decision is made once, at the key's first radio in this group.
			HashMap<String, Boolean> _hmRGIsLandscape = new HashMap<String, Boolean>();

			try {
				while (curProcessNo <= checkItemNo) {

					// チェック項目のXMLデータを取得
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(curProcessNo);
					String type = icl.getmType();
					// Detail cells carry ItemNos like base_row_col. The part before the first
					// underscore is compared with the error list and drives the detail walk below.
					String itemNo = icl.getmItemNo().split("_")[0];
					if (type.equalsIgnoreCase(TYPE_TITLE_W) || type.equalsIgnoreCase(TYPE_ITEMTILE_W) || type.equalsIgnoreCase(TYPE_LABEL_W)) {
						curProcessNo++;
						continue;
					}
					// 改行タグを変換
					icl.setmAddFrom(icl.getmAddFrom().replaceAll(HTML_NEW_LINE_CHAR1, ""));
					icl.setmAddTo(icl.getmAddTo().replaceAll(HTML_NEW_LINE_CHAR1, "\r\n"));
					icl.setmDispName(icl.getmDispName().replaceAll(HTML_NEW_LINE_CHAR2, "\r\n"));
					icl.setmAddFrom(icl.getmAddFrom().replaceAll(HTML_NEW_LINE_CHAR1, ""));
					icl.setmAddTo(icl.getmAddTo().replaceAll(HTML_NEW_LINE_CHAR1, "\r\n"));
					icl.setmDispName(icl.getmDispName().replaceAll(HTML_NEW_LINE_CHAR2, "\r\n"));
					icl.setmAddFrom(icl.getmAddFrom().replaceAll(HTML_NEW_LINE_CHAR_ENCODED, ""));
					icl.setmAddTo(icl.getmAddTo().replaceAll(HTML_NEW_LINE_CHAR_ENCODED, ""));
					icl.setmDispName(icl.getmDispName().replaceAll(HTML_NEW_LINE_CHAR_ENCODED, ""));

					// Linear scan; a match paints this entry's control red. For a DetailStart
					// entry, the flag is applied to every text cell drawn for the block.
					boolean errorFlg = false;
					if (!itemNo.equals("")) {
						if (mDataErrorItemList != null) {
							for (int iItem = 0; iItem < mDataErrorItemList.size(); iItem++) {
								String errorItemNo = (String) mDataErrorItemList.get(iItem);
								if (itemNo.equals(errorItemNo)) {
									errorFlg = true;
									break;
								}
							}
						}
					}

					// A title opens a new subgroup only after some non-title entry has been
					// output, so consecutive titles stack in one subtitle layout. Trace: Title,
					// Title, Text, Title puts the first two titles in one subtitle block and
					// starts a new subgroup for the third.
					if (type.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TITLE) || type.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TITLE_M)) {

						if (outputItemCount > 0) {
							ll_newsubgroup = new LinearLayout(this);
							ll_newsubgroup.setOrientation(LinearLayout.VERTICAL);
							ll_newsubgroup.setLayoutParams(LayoutParamsFW);
							ll_newsubgroup.setOnTouchListener(this);
							ll_newcheckgroup.addView(ll_newsubgroup);

							ll_newgroupSubTitle = new LinearLayout(this);
							ll_newgroupSubTitle.setOrientation(LinearLayout.VERTICAL);
							ll_newgroupSubTitle.setLayoutParams(LayoutParamsFW);
							ll_newgroupSubTitle.setOnTouchListener(this);
							ll_newsubgroup.addView(ll_newgroupSubTitle);

							// Cleared so that the next entry builds a fresh item layout inside the
							// new subgroup.
							ll_newChecklistItem = null;
							ll_newItemContent = null;

							outputItemCount = 0;
						}

						if (outputItemCount == 0) {
							// サブタイトル用レイアウトが未作成の場合は作成
							if (ll_newgroupSubTitle == null) {
								ll_newgroupSubTitle = new LinearLayout(this);
								ll_newgroupSubTitle.setOrientation(LinearLayout.VERTICAL);
								ll_newgroupSubTitle.setLayoutParams(LayoutParamsFW);
								ll_newgroupSubTitle.setOnTouchListener(this);
								ll_newsubgroup.addView(ll_newgroupSubTitle);
							}

							// サブグループの要素タイトルを作成
							tv_newSubTitle = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_subtitle, null);
							tv_newSubTitle.setText(icl.getmDispName());
							tv_newSubTitle.setOnTouchListener(this);
							ll_newgroupSubTitle.addView(tv_newSubTitle, LayoutParamsFW);
						}
						curProcessNo++;
						continue;
					}

					// Counts every non-title entry that reaches here, labels and buttons included,
					// so the next title starts a new subgroup.
					outputItemCount++;

					// Item titles at levels 1, 2 and 3 differ only in the inflated layout. Each
					// one opens a new item block and clears ll_newItemContent, so a new content
					// row is created for the item's controls.
					if (type.equalsIgnoreCase(TYPE_ITEMTILE) || type.equalsIgnoreCase(TYPE_ITEMTILE_M)) {
						// ItemTitleがある場合、確実に一つ前のチェック項目は終了しているので、
						// 想定外のデータフォーマットの可能性を否定できないが、強制的にviewのインスタンスを初期化する。

						// チェック項目の要素タイトルがあるのでチェック項目部分を作成
						ll_newChecklistItem = new LinearLayout(this);
						ll_newChecklistItem.setLayoutParams(LayoutParamsFW);
						ll_newChecklistItem.setOrientation(LinearLayout.VERTICAL);
						ll_newChecklistItem.setOnTouchListener(this);
						ll_newsubgroup.addView(ll_newChecklistItem);

						// チェック項目のアイテムタイトルを作成
						TextView tv_itemtitle = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_itemtitle, null);
						tv_itemtitle.setText(icl.getmDispName());
						tv_itemtitle.setOnTouchListener(this);
						ll_newChecklistItem.addView(tv_itemtitle, LayoutParamsFW);
						ll_newItemContent = null;
					}

					if (type.equalsIgnoreCase(TYPE_ITEMTILE2) || type.equalsIgnoreCase(TYPE_ITEMTILE_M2)) {

						ll_newChecklistItem = new LinearLayout(this);
						ll_newChecklistItem.setLayoutParams(LayoutParamsFW);
						ll_newChecklistItem.setOrientation(LinearLayout.VERTICAL);
						ll_newChecklistItem.setOnTouchListener(this);
						ll_newsubgroup.addView(ll_newChecklistItem);

						// チェック項目のアイテムタイトルを作成
						TextView tv_itemtitle = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_itemtitle2, null);
						tv_itemtitle.setText(icl.getmDispName());
						tv_itemtitle.setOnTouchListener(this);
						ll_newChecklistItem.addView(tv_itemtitle, LayoutParamsFW);
						ll_newItemContent = null;
					}

					if (type.equalsIgnoreCase(TYPE_ITEMTILE3) || type.equalsIgnoreCase(TYPE_ITEMTILE_M3)) {

						ll_newChecklistItem = new LinearLayout(this);
						ll_newChecklistItem.setLayoutParams(LayoutParamsFW);
						ll_newChecklistItem.setOrientation(LinearLayout.VERTICAL);
						ll_newChecklistItem.setOnTouchListener(this);
						ll_newsubgroup.addView(ll_newChecklistItem);

						// チェック項目のアイテムタイトルを作成
						TextView tv_itemtitle = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_itemtitle3, null);
						tv_itemtitle.setText(icl.getmDispName());
						tv_itemtitle.setOnTouchListener(this);
						ll_newChecklistItem.addView(tv_itemtitle, LayoutParamsFW);
						ll_newItemContent = null;
					}

					// チェック項目のレイアウトを作成
					if (ll_newChecklistItem == null) {
						ll_newChecklistItem = new LinearLayout(this);
						ll_newChecklistItem.setOrientation(LinearLayout.VERTICAL);
						ll_newChecklistItem.setOnTouchListener(this);
						ll_newsubgroup.addView(ll_newChecklistItem, LayoutParamsFW);
					}
					// An entry without a preceding item title gets an item block just above. This
					// step adds its first horizontal row, and controls are appended to the current
					// row until the width test moves one onto a new row.
					if (ll_newItemContent == null) {
						ll_newItemContent = new LinearLayout(this);
						ll_newItemContent.setOrientation(LinearLayout.VERTICAL);
						ll_newItemContent.setOnTouchListener(this);
						ll_newChecklistItem.addView(ll_newItemContent, LayoutParamsFW);

						ll_newItemContentDetail = new LinearLayout(this);
						ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
						ll_newItemContentDetail.setOnTouchListener(this);
						ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
					}

					// 前付け、後付けテキストのレイアウト幅を計算
					// TextViewを作成
					TextView PrevText = null;
					// The prefix (AddFrom) and suffix (AddTo) texts are measured first because
					// their widths count in the row-wrap test of the control that follows.
					int PrevFromLength = 0;
					if (icl.getmAddFrom().length() > 0) {
						PrevText = new TextView(this);
						PrevText.setText(icl.getmAddFrom());
						PrevText.measure(measureSpec, measureSpec);
						PrevFromLength = PrevText.getMeasuredWidth();
					}
					TextView SuffText = null;
					int SuffToLength = 0;
					if (icl.getmAddTo().length() > 0) {
						SuffText = new TextView(this);
						SuffText.setText(icl.getmAddTo());
						SuffText.measure(measureSpec, measureSpec);
						SuffToLength = SuffText.getMeasuredWidth();
					}

					// Radios that share a DataList value act as one choice. If a different
					// DataList value appears between two radios of the same value later in the
					// group, that value is laid out vertically. Trace: values A, A, B keep A on
					// one row; A, B, A put each A radio on its own row.
					if (type.equalsIgnoreCase(TYPE_RADIO)) {
						// 同じ区分のラジオボタンが他の項目で途切れる場合は縦に並べる
						String radioKbn = icl.getmDataList();
						mHMRadioButtonGroupInfo.put(icl.getmItemNo(), radioKbn);
						if (!_hmRGIsLandscape.containsKey(radioKbn)) {
							boolean landscape = true;

							boolean beInterupted = false;
							for (int itemIdx = curProcessNo + 1; itemIdx <= checkItemNo; itemIdx++) {
								DataCheckListCheckList chklst = (DataCheckListCheckList) mXmlData.getmCheckList().get(itemIdx);
								if (radioKbn.equals(chklst.getmDataList())) {
									if (beInterupted) {
										landscape = false;
										break;
									}
								} else {
									beInterupted = true;
								}
							}
							_hmRGIsLandscape.put(radioKbn, landscape);
						}
						if (!_hmRGIsLandscape.get(radioKbn)) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}

						// ラジオボタンを作成
						RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_checklist_edit_radiobutton, null);
						rb.setTag(icl.getmItemNo());
						rb.setText(icl.getmDispName());
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								rb.setChecked(CheckListEditActivity.this.RadioCheckedValue.equals(hmItemIdValuesChanged.get(icl.getmItemNo())));
							} else {
								rb.setChecked(CheckListEditActivity.this.RadioCheckedValue.equals(icl.getmDataValue()));
							}
						} catch (NullPointerException pe) {
							rb.setChecked(CheckListEditActivity.this.RadioCheckedValue.equals(icl.getmDataValue()));
						}
						rb.setOnClickListener(this);
						if (errorFlg) {
							rb.setTextColor(Color.RED);
						}

						rb.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						// Wrap test: the current row's width plus the control, prefix and suffix
						// widths, against mScreenWidth. Example: a row of 500, a radio of 250 and
						// no prefix or suffix, against a limit of 700, gives 750, so the radio
						// starts a new row. The other control types repeat this test.
						if (ll_newItemContentDetail.getMeasuredWidth() + rb.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(rb, LayoutParamsWW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// A Label with an empty DispName only adds an empty row, which acts as a line
					// break. A non-empty label starts its own row when the current one already
					// holds controls.
					if (type.equalsIgnoreCase(TYPE_LABEL) || type.equalsIgnoreCase(TYPE_LABEL_M)) {
						if (icl.getmDispName().length() == 0) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
							curProcessNo++;
							continue;
						}

						// ラベルを作成
						if (ll_newItemContentDetail.getChildCount() > 0) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}

						TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_label, null);
						tv.setTag(icl.getmItemNo());
						tv.setText(icl.getmDispName());

						tv.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + tv.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}

						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}

						ll_newItemContentDetail.addView(tv, LayoutParamsWW);

						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// The checkbox state comes from VIEW_CHANGED or the stored value, compared
					// with "1". getValueByViewtag reads it back as "1" or "0".
					if (type.equalsIgnoreCase(TYPE_CHECK)) {
						// チェックボックスを作成
						CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_checklist_edit_checkbox, null);
						cb.setTag(icl.getmItemNo());
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								cb.setChecked(CheckListEditActivity.this.CheckOnValue.equals(hmItemIdValuesChanged.get(icl.getmItemNo())));
							} else {
								cb.setChecked(CheckListEditActivity.this.CheckOnValue.equals(icl.getmDataValue()));
							}
						} catch (NullPointerException pe) {
							cb.setChecked(CheckListEditActivity.this.CheckOnValue.equals(icl.getmDataValue()));
						}
						cb.setText(icl.getmDispName());

						if (errorFlg) {
							cb.setTextColor(Color.RED);
						}

						cb.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + cb.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(cb, LayoutParamsWW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// A CheckListEditSpinner fed with the sub data list named by DataList.
					// Selection is by code, and the selected code is what getValueByViewtag
					// returns.
					if (type.equalsIgnoreCase(TYPE_LIST)) {
						CheckListEditSpinner list = new CheckListEditSpinner(this);
						list.setTag(icl.getmItemNo());
						list.setmList(mXmlData.getmSubDataList(icl.getmDataList()));
						list.setmKbn(icl.getmDataList());
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								list.setSelectionByCode(hmItemIdValuesChanged.get(icl.getmItemNo()));
							} else {
								list.setSelectionByCode(icl.getmDataValue());
							}
						} catch (NullPointerException pe) {
							list.setSelectionByCode(icl.getmDataValue());
						}

						if (errorFlg) {
							list.setBackgroundColor(Color.RED);
						}

						list.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + list.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(list, LayoutParamsWW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// The char type picks the input mode: "2" gives numbers with a decimal point,
					// "1" adds the sign key, and "3" gives visible-password text. Only "1" and "2"
					// open the keypad instead of the soft keyboard. Other codes keep the layout's
					// own input type.
					if (type.equalsIgnoreCase(TYPE_TEXT)) {
						EditTextCheckList text = (EditTextCheckList) getLayoutInflater().inflate(R.layout.item_checklist_edit_edittext, null);
						text.setTag(icl.getmItemNo());
						text.setSingleLine(true);
						if (errorFlg) {
							text.setBackgroundColor(Color.RED);
						}
						if (CHAR_TYPE_INTEGER_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} else if (CHAR_TYPE_SIGNED_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						} else if (CHAR_TYPE_HALF_ALPHANUMERIC_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								text.setText(hmItemIdValuesChanged.get(icl.getmItemNo()));
							} else {
								text.setText(icl.getmDataValue());
							}
						} catch (NullPointerException pe) {
							text.setText(icl.getmDataValue());
						}

						int lenth = 0;
						// Prefixing "0" makes "12" parse as 12. Text that is not a number gives 0,
						// which means no length limit.
						if (!icl.getmLength().equals("")) {
							try {
								lenth = Integer.parseInt("0" + icl.getmLength());
							} catch (Exception pe) {
								lenth = 0;
							}
						}

						if (lenth > 0) {
							text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenth) });
						}

						// When the stored value is empty, the hint is made of spaces: one per
						// allowed character, or 8 without a limit. An empty wrap-content field is
						// measured by its hint, so this sets the field's width.
						if (icl.getmDataValue().length() == 0) {
							try {
								StringBuilder sb = new StringBuilder();
								if (lenth != 0) {
									for (int sLengthCount = 0; sLengthCount < lenth; sLengthCount++) {
										sb.append(' ');
									}
								} else {
									sb.append("        ");
								}

								if (sb.length() > 0) {
									text.setHint(sb.toString());
								}
							} catch (Exception pe) {
							}
						}

						text.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + text.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(text, LayoutParamsWW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// Same rules as Text, but multi-line. With no suffix it is added with
					// FILL_PARENT width, so it takes the rest of its row.
					if (type.equalsIgnoreCase(TYPE_TEXTAREA)) {
						EditTextCheckList textarea = (EditTextCheckList) getLayoutInflater().inflate(R.layout.item_checklist_edit_edittext, null);
						textarea.setTag(icl.getmItemNo());
						textarea.setSingleLine(false);
						if (errorFlg) {
							textarea.setBackgroundColor(Color.RED);
						}
						if (CHAR_TYPE_INTEGER_CODE.equals(icl.getmCharType())) {
							textarea.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						} else if (CHAR_TYPE_SIGNED_CODE.equals(icl.getmCharType())) {
							textarea.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						} else if (CHAR_TYPE_HALF_ALPHANUMERIC_CODE.equals(icl.getmCharType())) {
							textarea.changeInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						}

						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								textarea.setText(hmItemIdValuesChanged.get(icl.getmItemNo()));
							} else {
								textarea.setText(icl.getmDataValue());
							}
						} catch (NullPointerException pe) {
							textarea.setText(icl.getmDataValue());
						}

						int lenth = 0;
						if (!icl.getmLength().equals("")) {
							try {
								lenth = Integer.parseInt("0" + icl.getmLength());
							} catch (Exception pe) {
								lenth = 0;
							}
						}

						if (lenth > 0) {
							textarea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenth) });
						}

						if (icl.getmDataValue().length() == 0) {
							try {
								StringBuilder sb = new StringBuilder();
								if (lenth != 0) {
									for (int sLengthCount = 0; sLengthCount < lenth; sLengthCount++) {
										sb.append(' ');
									}
								} else {
									sb.append("        ");
								}

								if (sb.length() > 0) {
									textarea.setHint(sb.toString());
								}
							} catch (Exception pe) {
							}
						}

						textarea.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + textarea.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(textarea, SuffToLength > 0 ? LayoutParamsWW : LayoutParamsFW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// Date and DateText share one inflated layout holding two EditTexts, and the
					// unused one is hidden. The shown field and the calendar image get the same
					// ItemNo tag, and mHmDateItem links the tag to the field.
					if (type.equalsIgnoreCase(TYPE_DATE) || type.equalsIgnoreCase(TYPE_DATETEXT)) {
						LinearLayout ll_dateiew = (LinearLayout) getLayoutInflater().inflate(R.layout.item_checklist_edit_date, null);
						EditText btntext;

						if (type.equalsIgnoreCase(TYPE_DATE)) {
							btntext = (EditText) ll_dateiew.findViewById(R.id.edittext_date);
							EditText btntext2 = (EditText) ll_dateiew.findViewById(R.id.edittext_datetext);
							btntext2.setVisibility(View.GONE);
						} else {
							btntext = (EditText) ll_dateiew.findViewById(R.id.edittext_datetext);
							EditText btntext2 = (EditText) ll_dateiew.findViewById(R.id.edittext_date);
							btntext2.setVisibility(View.GONE);
						}
						btntext.setTag(icl.getmItemNo());
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								btntext.setText(hmItemIdValuesChanged.get(icl.getmItemNo()));
							} else {
								btntext.setText(icl.getmDataValue());
							}
						} catch (NullPointerException pe) {
							btntext.setText(icl.getmDataValue());
						}

						ImageView btndate = (ImageView) ll_dateiew.findViewById(R.id.button_date);
						btndate.setTag(icl.getmItemNo());
						if (mHmDateItem == null) {
							mHmDateItem = new HashMap<Object, Object>();
						}
						mHmDateItem.put(icl.getmItemNo(), btntext);
						// Clicking the calendar stores the target field in mEditInput and presets
						// the picker to the field's date when checkDate accepts it; otherwise the
						// picker keeps its last date. datePickerDialog is created in
						// initialize_end after makeLayout, which works because it is only read at
						// click time. Spinners are used up to API 20 and the calendar view from
						// 21.
						btndate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// ItemNoの情報を保存
									mItemNoSigning = v.getTag().toString();
									EditText textDate = (EditText) mHmDateItem.get(mItemNoSigning);
									mEditInput = textDate;
									String dateInput = textDate.getText().toString();

									DatePicker datePicker = datePickerDialog.getDatePicker();
									if (!dateInput.equals("")) {
										if (checkDate(dateInput)) {
											Date dtWork = parseDate(dateInput);
											Calendar cal = Calendar.getInstance();
											cal.setTime(dtWork);

											datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
										}
									}

									if (Build.VERSION.SDK_INT<=20) {
										datePicker.setCalendarViewShown(false);
										datePicker.setSpinnersShown(true);
										datePickerDialog.show();
									} else if (Build.VERSION.SDK_INT>=21) {
										datePicker.setCalendarViewShown(true);
										datePicker.setSpinnersShown(false);
										datePickerDialog.show();
									}
								} catch (Exception pe) {
									pe.printStackTrace();
								}
							}
						});

						ll_dateiew.measure(measureSpec, measureSpec);
						ll_newItemContentDetail.measure(measureSpec, measureSpec);
						if (ll_newItemContentDetail.getMeasuredWidth() + ll_dateiew.getMeasuredWidth() + PrevFromLength + SuffToLength > mScreenWidth) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						if (PrevFromLength > 0) {
							ll_newItemContentDetail.addView(PrevText, LayoutParamsWW);
						}
						ll_newItemContentDetail.addView(ll_dateiew, LayoutParamsWW);
						if (SuffToLength > 0) {
							ll_newItemContentDetail.addView(SuffText, LayoutParamsWW);
						}
					}

					// A signature gets its own centered row. The image comes from the work
					// folder's _temp.jpeg, or else the data folder's .jpeg, or else a white
					// 360x120 placeholder.
					if (type.equalsIgnoreCase(TYPE_SIGN)) {

						if (ll_newItemContentDetail.getChildCount() > 0) {
							ll_newItemContentDetail = new LinearLayout(this);
							ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
							ll_newItemContentDetail.setOnTouchListener(this);
							ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);
						}
						ll_newItemContentDetail.setGravity(Gravity.CENTER_HORIZONTAL);

						LinearLayout ll_imageview = (LinearLayout) getLayoutInflater().inflate(R.layout.item_checklist_edit_imageview_sign, null);
						ImageView imageview = (ImageView) ll_imageview.findViewById(R.id.imageview_sign);

						imageview.setTag(icl.getmItemNo());
						if (mHmSignDataNos == null) {
							mHmSignDataNos = new HashMap<Object, String>();
						}
						mHmSignDataNos.put(icl.getmItemNo(), icl.getmDataNo());
						ll_newItemContentDetail.addView(ll_imageview, LayoutParamsWW);

						File jpgDispSignFile = new File(mSignSavePath + icl.getmDataNo() + CheckListEditActivity.IMAGE_FILE_WORK_KAKUTYOSI);
						boolean isDispSignFileExist = false;
						if (jpgDispSignFile.exists()) {
							isDispSignFileExist = true;
						} else {
							if (!"".equals(mDataInfo.getDATA_PATH())) {
								jpgDispSignFile = new File(mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + icl.getmDataNo() + CheckListEditActivity.IMAGE_FILE_KAKUTYOSI);
								if (jpgDispSignFile.exists()) {
									isDispSignFileExist = true;
								}
							}
						}

						if (isDispSignFileExist) {
							if (mHmSignResults == null) {
								mHmSignResults = new HashMap<Object, String>();
							}
							Bitmap bmpTmp = null;
							try {
								bmpTmp = BitmapFactory.decodeFile(jpgDispSignFile.getAbsolutePath());
								imageview.setImageBitmap(bmpTmp);

								// When an image is found, the value becomes the DataNo plus .jpeg,
								// and DispName is reused to hold the file's last-modified time. A
								// time that differs from the stored one sets CharType to
								// "changed", which the save and change checks treat as an edit.
								// Example: stored time 1000 and file time 2000 give "changed".
								// When DispName is empty, only the time is recorded.
								icl.setmDataValue(icl.getmDataNo() + CheckListEditActivity.IMAGE_FILE_KAKUTYOSI);
								mHmSignResults.put(icl.getmItemNo(), icl.getmDataValue());

								// 署名画像の更新日時で変更有無を判定
								String lSignChangedTime = String.valueOf(jpgDispSignFile.lastModified());
								if (!"".equals(icl.getmDispName())) {
									if (!lSignChangedTime.equals(icl.getmDispName())) {
										// 署名画像が変更された場合
										icl.setmCharType("changed");
									} else {
										// 署名画像が変更されていない場合
										icl.setmCharType("");
									}
								}
								icl.setmDispName(lSignChangedTime);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							if (mHmSignResults == null) {
								mHmSignResults = new HashMap<Object, String>();
							}
							try {
								mHmSignResults.put(icl.getmItemNo(), icl.getmDataValue());
							} catch (Exception pe) {
							}
							// Without an image file, the stored value is kept as the result and a
							// blank white bitmap of the signature size is shown.
							Bitmap bmpTmp = Bitmap.createBitmap(signWidth, signHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bmpTmp);
							canvas.drawColor(Color.WHITE);

							imageview.setImageBitmap(bmpTmp);
						}

						// Before CheckListSignActivity opens, this stores the checklist, the
						// current on-screen changes, the item and group ids, the output path and
						// the image size in the delivery store; initialize_begin, makeLayout and
						// initialize_end read the first three back. It also copies the data
						// folder's original image into the work folder when no work copy exists
						// yet.
						imageview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// 署名対象ファイルのパス
									mItemNoSigning = v.getTag().toString();
									// Path without a suffix. The sign screen gets it as
									// JPEG_OUTPUT_PATH, and the work file names are this path plus
									// the suffix constants.
									mSignFileName = mSignSavePath + mHmSignDataNos.get(mItemNoSigning);

									// インテントを呼ぶ
									Intent intent = new Intent(CheckListEditActivity.this, CheckListSignActivity.class);
									// 他画面で使いそうな変数は先にいれておく。
									setDeliveryData(CheckListActivity.class, "XMLDATA", mXmlData);
									setDeliveryData(CheckListEditActivity.class, "VIEW_CHANGED", getDataChkChange2());
									setDeliveryData("ITEMNOSINGING", mItemNoSigning);
									setDeliveryData("SELECTED_CHECK_GROUD_ID", mSelectedGrpId);
									setDeliveryData("JPEG_OUTPUT_PATH", mSignFileName);
									setDeliveryData(CheckListSignActivity.class, "JPEG_WIDTH", signWidth);
									setDeliveryData(CheckListSignActivity.class, "JPEG_HEIGHT", signHeight);

									File signWorkCheckFile = new File(mSignFileName + CheckListEditActivity.IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI);
									if (!signWorkCheckFile.exists()) {
										if (!"".equals(mDataInfo.getDATA_PATH())) {
											File signOrgCheckFile = new File(mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator + mHmSignDataNos.get(mItemNoSigning) + CheckListEditActivity.IMAGE_FILE_ORIGINAL_KAKUTYOSI);
											if (signOrgCheckFile.exists()) {
												try {
													FileAccess.copyFile(signOrgCheckFile.getAbsolutePath(), signWorkCheckFile.getAbsolutePath());
												} catch (Exception pe) {
													pe.printStackTrace();
												}
											}
										}
									}

									nextActivity(intent, 1);

								} catch (Exception pe) {
									pe.printStackTrace();
								}
							}
						});

					}

					// Row count: a 150-pixel number field plus a button. The button passes the
					// typed count and this entry's index to setDetailItem, which adds or removes
					// rows in the detail block after it.
					if (type.equalsIgnoreCase(TYPE_LINE_COUNT)) {

						EditTextCheckList text = (EditTextCheckList) getLayoutInflater().inflate(R.layout.item_checklist_edit_edittext, null);
						text.setTag(icl.getmItemNo());
						text.setSingleLine(true);
						if (errorFlg) {
							text.setBackgroundColor(Color.RED);
						}
						if (CHAR_TYPE_INTEGER_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} else if (CHAR_TYPE_SIGNED_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						} else if (CHAR_TYPE_HALF_ALPHANUMERIC_CODE.equals(icl.getmCharType())) {
							text.changeInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
						try {
							if (hmItemIdValuesChanged.containsKey(icl.getmItemNo())) {
								text.setText(hmItemIdValuesChanged.get(icl.getmItemNo()));
							} else {
								text.setText(icl.getmDataValue());
							}
						} catch (NullPointerException pe) {
							text.setText(icl.getmDataValue());
						}

						int lenth = 0;
						if (!icl.getmLength().equals("")) {
							try {
								lenth = Integer.parseInt("0" + icl.getmLength());
							} catch (Exception pe) {
								lenth = 0;
							}
						}

						if (lenth > 0) {
							text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenth) });
						}

						if (icl.getmDataValue().length() == 0) {
							try {
								StringBuilder sb = new StringBuilder();
								if (lenth != 0) {
									for (int sLengthCount = 0; sLengthCount < lenth; sLengthCount++) {
										sb.append(' ');
									}
								} else {
									sb.append("        ");
								}

								if (sb.length() > 0) {
									text.setHint(sb.toString());
								}
							} catch (Exception pe) {
							}
						}

						final String dataList = icl.getmDataList();
						// Index captured at build time; setDetailItem searches forward from it for
						// the detail block.
						final int processNo = curProcessNo;

						// 設定ボタンを作成
						Button button = new Button(this);
						button.setText("設定");
						// クリックリスナーを設定(クリック時は行の追加、削除処理）
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String detailCnt = text.getText().toString();
								setDetailItem(detailCnt, processNo, dataList);

							}
						});
						ll_newItemContentDetail.addView(text, new LinearLayout.LayoutParams(150, LayoutParams.WRAP_CONTENT));
						ll_newItemContentDetail.addView(button, LayoutParamsWW);
					}

					// The pile-order button fetches the pile list over the network on a worker
					// thread behind a progress dialog. getPileOrder then adds rows and reloads the
					// screen.
					if (type.equalsIgnoreCase(TYPE_PILE_ORDER)) {

						final String dataList = icl.getmDataList();
						final int processNo = curProcessNo;

						// 採番ボタンを作成
						Button button = new Button(this);
						button.setText(icl.getmDispName());
						// クリックリスナーを設定(クリック時は杭順を取得して行を追加）
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 杭順の取得は通信を伴うため、保存と同じく別スレッドで行う
								mprogressDlg = ProgressDialog.show(CheckListEditActivity.this, "", getText(R.string.message_reading));
								new Thread(new Runnable() {
									@Override
									public void run() {
										getPileOrder(processNo, dataList);
										mprogressDlg.dismiss();
									}
								}).start();
							}
						});
						ll_newItemContentDetail.addView(button, LayoutParamsWW);
						
					}

					// Draws the detail table. Each LineTitleStart or LineItemStart opens a new
					// row. Cells between the start and end markers go side by side, each a fifth
					// of the display width and 120 pixels high. The matching end marker attaches
					// the row, and the walk stops at DetailEnd.
					if (type.equalsIgnoreCase(TYPE_DETAIL_START)) {
						LinearLayout ll_DetailItem = new LinearLayout(this);
						ll_DetailItem.setOrientation(LinearLayout.HORIZONTAL);
						ll_DetailItem.setGravity(Gravity.CENTER_VERTICAL);
						boolean LineFlg = false;
						int width = Integer.valueOf(this.getWindowManager().getDefaultDisplay().getWidth()) / 5;
						int position = curProcessNo;
						// Runs only while the last entry read has an ItemNo prefix equal to
						// endItemNo (ItemNoTo minus 1). The block is therefore drawn only when the
						// DetailStart's ItemNo equals that value, and drawing stops once an entry
						// with another prefix appears. skipcnt counts the entries read, DetailEnd
						// included.
						while (Integer.parseInt(itemNo) == endItemNo) {
							position++;
							skipcnt++;
							DataCheckListCheckList icl2 = (DataCheckListCheckList) mXmlData.getmCheckList().get(position);
							if (icl2.getmType().equalsIgnoreCase(TYPE_LINE_TITLE_START)) {
								LineFlg = true;
								// 明細行の表示用レイアウトを作成する。
								ll_newItemContentDetail = new LinearLayout(this);
								ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
								ll_newItemContentDetail.setOnTouchListener(this);
								ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);

								ll_DetailItem = new LinearLayout(this);
								ll_DetailItem.setOrientation(LinearLayout.HORIZONTAL);
								ll_DetailItem.setGravity(Gravity.CENTER_VERTICAL);
							} else if (icl2.getmType().equalsIgnoreCase(TYPE_LINE_ITEM_START)) {
								LineFlg = true;
								// 明細行の表示用レイアウトを作成する。
								ll_newItemContentDetail = new LinearLayout(this);
								ll_newItemContentDetail.setOrientation(LinearLayout.HORIZONTAL);
								ll_newItemContentDetail.setOnTouchListener(this);
								ll_newItemContent.addView(ll_newItemContentDetail, LayoutParamsFW);

								ll_DetailItem = new LinearLayout(this);
								ll_DetailItem.setOrientation(LinearLayout.HORIZONTAL);
								ll_DetailItem.setGravity(Gravity.CENTER_VERTICAL);
							} else if (icl2.getmType().equalsIgnoreCase(TYPE_LINE_TITLE_END)) {
								LineFlg = false;
								ll_newItemContentDetail.addView(ll_DetailItem);
							} else if (icl2.getmType().equalsIgnoreCase(TYPE_LINE_ITEM_END)) {
								LineFlg = false;
								ll_newItemContentDetail.addView(ll_DetailItem);
							} else if (icl2.getmType().equalsIgnoreCase(TYPE_DETAIL_END)) {
								break;
							} else if (LineFlg == true) {
								if (icl2.getmType().equalsIgnoreCase(TYPE_TEXT) || icl2.getmType().equalsIgnoreCase(TYPE_TEXT_INC)) {
									EditTextCheckList text = (EditTextCheckList) getLayoutInflater().inflate(R.layout.item_checklist_edit_edittext, null);
									text.setTag(icl2.getmItemNo());
									text.setSingleLine(true);
									if (errorFlg) {
										text.setBackgroundColor(Color.RED);
									}
									// 自動採番テキストは編集不可
									if (icl2.getmType().equalsIgnoreCase(TYPE_TEXT_INC)) {
										text.setEnabled(false);
									}
									if (CHAR_TYPE_INTEGER_CODE.equals(icl2.getmCharType())) {
										text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
									} else if (CHAR_TYPE_SIGNED_CODE.equals(icl2.getmCharType())) {
										text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
									} else if (CHAR_TYPE_HALF_ALPHANUMERIC_CODE.equals(icl2.getmCharType())) {
										text.changeInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
									} else if (CHAR_TYPE_NUMBER_CODE.equals(icl2.getmCharType())) {
										text.mHyphonOnly = true;
										text.mPileOrder  = true;
										text.mInputType = icl2.getmDataNo();
										text.changeInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
									}
									try {
										if (hmItemIdValuesChanged.containsKey(icl2.getmItemNo())) {
											text.setText(hmItemIdValuesChanged.get(icl2.getmItemNo()));
										} else {
											text.setText(icl2.getmDataValue());
										}
									} catch (NullPointerException pe) {
										text.setText(icl2.getmDataValue());
									}

									int lenth = 0;
									if (!icl2.getmLength().equals("")) {
										try {
											lenth = Integer.parseInt("0" + icl2.getmLength());
										} catch (Exception pe) {
											lenth = 0;
										}
									}

									if (lenth > 0) {
										text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenth) });
									}

									if (icl2.getmDataValue().length() == 0) {
										try {
											StringBuilder sb = new StringBuilder();
											if (lenth != 0) {
												for (int sLengthCount = 0; sLengthCount < lenth; sLengthCount++) {
													sb.append(' ');
												}
											} else {
												sb.append("        ");
											}

											if (sb.length() > 0) {
												text.setHint(sb.toString());
											}
										} catch (Exception pe) {
										}
									}
									
									ll_DetailItem.setGravity(Gravity.BOTTOM);
									ll_DetailItem.addView(text, new LinearLayout.LayoutParams(width, 120));
								} else if (icl2.getmType().equalsIgnoreCase(TYPE_LABEL) || icl2.getmType().equalsIgnoreCase(TYPE_LABEL_INC)) {

									// ラベルを作成
									TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_checklist_edit_textview_label, null);
									tv.setTag(icl2.getmItemNo());
									if (icl2.getmType().equalsIgnoreCase(TYPE_LABEL_INC)) {
										// 自動採番ラベルはデータ値を表示
										tv.setText(icl2.getmDataValue());
									} else {
										tv.setText(icl2.getmDispName());
									}

									tv.setGravity(Gravity.BOTTOM);
									ll_DetailItem.addView(tv, new LinearLayout.LayoutParams(width, 120));
								}
							}
							itemNo = icl2.getmItemNo().split("_")[0];
						}
						// Moves past the entries drawn here. skipcnt keeps its value, so the next
						// group's range is shifted by the same amount.
						curProcessNo += skipcnt;
					}
					curProcessNo++;
				}

			} catch (Exception pe) {
				pe.printStackTrace();
			}

		}
	}

	/**
	 * Resizes the detail block that follows the row-count entry at processNo to detailCnt rows,
	 * then saves the XML and reloads the screen. The forward scan counts existing LineItemStart
	 * rows, takes the DetailStart ItemNo, and stops at DetailEnd, whose index is where new entries
	 * go.
	 */
	private void setDetailItem(String detailCnt, int processNo, String dataList) {
		try {
			int lineCnt = 0;
			int addPoint = 0;
			int detailItemCount = 0;
			String itemNo = "";
			int lineTitleStartRow = 0;

			for (int i = processNo; i < mXmlData.getmCheckList().size(); i++) {
				DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
				if (icl.getmType().equalsIgnoreCase(TYPE_LINE_ITEM_START)) {
					lineCnt++;
				} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_START)) {
					itemNo = icl.getmItemNo();
				} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_END)) {
					addPoint = i;
					break;
				}
			}

			// difCnt is the requested row count minus the existing one. A count that is not a
			// number throws and is caught below, so nothing changes or saves. An equal count
			// changes nothing but still saves and reloads.
			int difCnt = 0;
			if (lineCnt != 0) {
				difCnt = Integer.parseInt(detailCnt) - lineCnt;
			} else {
				difCnt = Integer.parseInt(detailCnt);
			}
			// 行を追加する場合
			if (difCnt > 0) {
				// Templates for this block: detail items of type "2" with the same DataList. Their
				// number sets how many cells each row has.
				List<DataCheckListDetailItemList> dilList = new ArrayList<DataCheckListDetailItemList>(); 
				for (int k = 0; k < mXmlData.getmDetailItemList().size(); k++) {
					DataCheckListDetailItemList dil = (DataCheckListDetailItemList) mXmlData.getmDetailItemList().get(k);
					if (dil.getmDetailId().equals(dataList) && dil.getmDetailType().equals(DETAIL_TYPE_ITEM)) {
						detailItemCount++;
						dilList.add(dil);

					}
				}
				// The DetailStart ItemNo is used as a list index here. The last LineTitleStart
				// between that index and DetailEnd gives the Row number that new rows count from.
				for (int i = Integer.parseInt(itemNo); i < addPoint; i++) {
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
					if (icl.getmType().equals(TYPE_LINE_TITLE_START)) {
						lineTitleStartRow = Integer.parseInt(icl.getmRow());
					}
				}
				// Each new row is detailItemCount+2 entries: LineItemStart, one cell per template,
				// then LineItemEnd, inserted in order at addPoint before DetailEnd. Example: 2
				// existing rows, a request for 4, 3 templates and title row 5 give 10 entries,
				// ItemNos X_3_0..X_3_4 and X_4_0..X_4_4, and Row values 8 and 9.
				for (int i = 0; i < difCnt; i++) {
					// Common fields (table id, counts, spans, align, names, data list) are copied
					// from the entry at the index equal to the DetailStart ItemNo.
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(Integer.parseInt(itemNo));
					for (int j = 0; j < detailItemCount + 2; j++) {
						DataCheckListCheckList icl2 = new DataCheckListCheckList();
						icl2.setmItemNo(itemNo + "_" + String.valueOf(lineCnt + i + 1) + "_" + String.valueOf(j));
						icl2.setmTableId(icl.getmTableId());
						icl2.setmRowCnt(icl.getmRowCnt());
						icl2.setmColCnt(icl.getmColCnt());
						int row = lineTitleStartRow + (lineCnt + i) + 1;
						icl2.setmRow(String.valueOf(row));
						icl2.setmCol(String.valueOf(j + 1));
						icl2.setmRowSpan(icl.getmRowSpan());
						icl2.setmColSpan(icl.getmColSpan());
						if (icl.getmAlign() != null) {
							icl2.setmAlign(icl.getmAlign());
						}
						if (icl.getmDispName() != null) {
							icl2.setmDispName(icl.getmDispName());
						}
						icl2.setmType(icl.getmType());
						if (icl.getmAddFrom() != null) {
							icl2.setmAddFrom(icl.getmAddFrom());
						}
						if (icl.getmAddTo() != null) {
							icl2.setmAddTo(icl.getmAddTo());
						}
						if (icl.getmDataList() != null) {
							icl2.setmDataList(icl.getmDataList());
						}
						if (j == 0) {
							icl2.setmType(TYPE_LINE_ITEM_START);
						} else if (j == detailItemCount + 1) {
							icl2.setmType(TYPE_LINE_ITEM_END);
						} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_END)){
							break;
						} else {
							for (int k = 0; k < dilList.size(); k++) {
								DataCheckListDetailItemList dil = dilList.get(k);
								// Cell j takes template j-1. Its DataNo is the template's DataNo
								// plus the row number, and its value starts empty.
								if (dil.getmDetailId().equals(dataList) && dil.getmDetailType().equals(DETAIL_TYPE_ITEM) && j - 1 == k) {
									icl2.setmType(dil.getmType());
									icl2.setmDataNo(dil.getmDataNo() + String.valueOf(lineCnt + i + 1));
									icl2.setmDataValue("");
									icl2.setmLength(dil.getmLength());
									icl2.setmCharType(dil.getmCharType());
									icl2.setmWidth(dil.getmWidth());
									break;
								}
							}
						}
						mXmlData.getmCheckList().add(addPoint, icl2);
						addPoint++;
					}
				}
			} else if (difCnt <0) {
				// 行を削除する場合
				difCnt = lineCnt - Integer.parseInt(detailCnt);
				// Rows are removed from the highest numbers down to resultCnt + 1. Example: 5 rows
				// and a new count of 3 remove rows 4 and 5. Every entry between this count's
				// DetailStart and its DetailEnd whose middle ItemNo part matches is removed. The
				// j-- keeps the scan on the entry that moved into the freed slot.
				int resultCnt = lineCnt - difCnt;
				boolean delFlg = false;
				for (int i = 0; i < lineCnt - Integer.parseInt(detailCnt); i++) {
					for (int j = 0; j < mXmlData.getmCheckList().size(); j++) {
						DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(j);
						if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_START)) {
							delFlg = icl.getmItemNo().equals(itemNo);
						} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_END)) {
							delFlg = false;
						} else if (delFlg) {
							// ItemNoを"_"で分解
							String[] list = icl.getmItemNo().split("_");
							if (String.valueOf(resultCnt + i + 1).equals(list[1])) {
								mXmlData.getmCheckList().remove(j);
								j--;
							}
						}
					}
				}	
			}
			// The screen reloads only after a successful save. On failure it stays as it is, while
			// mXmlData already holds the changed rows.
			mXmlSaveResult = writeOutXml();
			if (mXmlSaveResult == 1) {
				// 登録成功の場合、画面を再表示
				reload();
			}
		} catch (Exception pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. It downloads the pile list, drops piles whose number already
	 * appears in an existing detail row, and appends one row per remaining pile with the pile
	 * number in its PointNo_ cell. It then saves and reloads.
	 */
	private void getPileOrder(int processNo, String dataList) {
		try {
			int lineCnt = 0;
			int addPoint = 0;
			int detailItemCount = 0;
			String itemNo = "";
			boolean itemstart = false;

			// Set before the download, so the save at the end treats every detail input as edited
			// whatever the download result.
			initialize_pileorder = true;
			ArrayList<DataPileOrder> PileOrder = new ArrayList<DataPileOrder>();

			InternetAccess pInternetAccess = new InternetAccess(mDataSystem, true);
			int result  = downloadPileOrder(pInternetAccess);

			// Only results 1 and 2 read the list. With 1 the zip held no list file, so the file
			// read is the PILEORDER.LIST already in the data folder.
			if (result > 0) {
				
				List<String[]> listpileorder = DataSystemAccess.readSettingFile(mDataInfo.getDATA_PATH() + "PILEORDER.LIST");

				for (int i = 0;i < listpileorder.size(); i++) {
					PileOrder.add(new DataPileOrder(listpileorder.get(i)));
				}
				int pilecnt = PileOrder.size();

				List<DataCheckListDetailItemList> dilList = new ArrayList<DataCheckListDetailItemList>(); 
				for (int k = 0; k < mXmlData.getmDetailItemList().size(); k++) {
					DataCheckListDetailItemList dil = (DataCheckListDetailItemList) mXmlData.getmDetailItemList().get(k);
					if (dil.getmDetailId().equals(dataList) && dil.getmDetailType().equals(DETAIL_TYPE_ITEM)) {
						detailItemCount++;
						dilList.add(dil);

					}
				}

				// 既に登録済みの杭番号は追加対象から除く
				for (int i = processNo; i < mXmlData.getmCheckList().size(); i++) {
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
					if (icl.getmType().equalsIgnoreCase(TYPE_LINE_ITEM_START)) {
						lineCnt++;
						itemstart = true; 
					} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_START)) {
						itemNo = icl.getmItemNo();
					} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_END)) {
						addPoint = i;
						break;
					} else if (itemstart) {
						// Entries after the first LineItemStart are compared with the pile
						// numbers. The first matching pile is removed so it is not added twice.
						// Example: piles 1, 2 and 3, with a row already holding 2, leave 1 and 3,
						// which gives two new rows.
						for (int j = 0; j < pilecnt; j++) {
							if ((icl.getmDataNo() != null) && icl.getmDataValue().equals(PileOrder.get(j).getKuiban())) {
								PileOrder.remove(j);
								j--;
								pilecnt--;
								break;
							}
						}
					}
				}

				// 行番号は「設定」と同じく、DetailStart から DetailEnd までの見出し行の後から振る
				int lineTitleStartRow = 0;
				for (int i = Integer.parseInt(itemNo); i < addPoint; i++) {
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
					if (icl.getmType().equals(TYPE_LINE_TITLE_START)) {
						lineTitleStartRow = Integer.parseInt(icl.getmRow());
					}
				}

				for (int i = 0; i < PileOrder.size(); i++) {
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(Integer.parseInt(itemNo));
					for (int j = 0; j < detailItemCount + 2; j++) {
						DataCheckListCheckList icl2 = new DataCheckListCheckList();
						icl2.setmItemNo(itemNo + "_" + String.valueOf(lineCnt + i + 1) + "_" + String.valueOf(j));
						icl2.setmTableId(icl.getmTableId());
						icl2.setmRowCnt(icl.getmRowCnt());
						icl2.setmColCnt(icl.getmColCnt());
						int row = lineTitleStartRow + (lineCnt + i) + 1;
						icl2.setmRow(String.valueOf(row));
						icl2.setmCol(String.valueOf(j + 1));
						icl2.setmRowSpan(icl.getmRowSpan());
						icl2.setmColSpan(icl.getmColSpan());
						if (icl.getmAlign() != null) {
							icl2.setmAlign(icl.getmAlign());
						}
						if (icl.getmDispName() != null) {
							icl2.setmDispName(icl.getmDispName());
						}
						icl2.setmType(icl.getmType());
						if (icl.getmAddFrom() != null) {
							icl2.setmAddFrom(icl.getmAddFrom());
						}
						if (icl.getmAddTo() != null) {
							icl2.setmAddTo(icl.getmAddTo());
						}
						if (icl.getmDataList() != null) {
							icl2.setmDataList(icl.getmDataList());
						}
						if (j == 0) {
							icl2.setmType(TYPE_LINE_ITEM_START);
						} else if (j == detailItemCount + 1) {
							icl2.setmType(TYPE_LINE_ITEM_END);
						} else if (icl.getmType().equalsIgnoreCase(TYPE_DETAIL_END)){
							break;
						} else {
							for (int k = 0; k < dilList.size(); k++) {
								DataCheckListDetailItemList dil = dilList.get(k);
								if (dil.getmDetailId().equals(dataList) && dil.getmDetailType().equals(DETAIL_TYPE_ITEM) && j - 1 == k) {
									icl2.setmType(dil.getmType());
									icl2.setmDataNo(dil.getmDataNo() + String.valueOf(lineCnt + i + 1));
									// The cell whose template DataNo is "PointNo_" receives the
									// pile number; other cells take the template's value, or
									// empty.
									if (dil.getmDataNo().equals("PointNo_")) {
										icl2.setmDataValue(PileOrder.get(i).getKuiban());
									} else {
										icl2.setmDataValue(dil.getmDataValue() != null ? dil.getmDataValue() : "");

									}
									icl2.setmLength(dil.getmLength());
									icl2.setmCharType(dil.getmCharType());
									icl2.setmWidth(dil.getmWidth());
									break;
								}
							}
						}
						mXmlData.getmCheckList().add(addPoint, icl2);
						addPoint++;
					}
				}
			}
			// The save runs even when nothing was downloaded.
			mXmlSaveResult = writeOutXml();
			if (mXmlSaveResult == 1) {
				// 登録成功の場合、画面を再表示
				reload();
			}
		} catch (Exception pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * Requests pileorder.zip with mode dpileorder and the ids from mDataInfo, unzips it into a
	 * fresh UUID folder under the send work path, and copies PILEORDER.LIST into the data folder.
	 * Returns -1 on a communication error or exception, 0 when there is nothing to download, 1
	 * when the zip held no list, and 2 when the list was copied.
	 */
	private int downloadPileOrder(InternetAccess pInternetAccess) {
		
		int returnCode = -1;
		try {

			HashMap<String, String> paraMap = new HashMap<String, String>();
			String strUNIQUE_ID = mDataInfo.getLINK_UNIQUE_ID();
			String strUNIQUE_ID_J = mDataInfo.getUNIQUE_ID();
			String strUSERID = mDataInfo.getLINK_USERID();
			String strDownloadFileName = "";
			paraMap.put("mode", "dpileorder");
			paraMap.put("unid", strUNIQUE_ID);
			paraMap.put("junid", strUNIQUE_ID_J);
			paraMap.put("uid", strUSERID);

			strDownloadFileName = "pileorder.zip";

			File file = new File(mDataSystem.getSendWorkPath());
			if (!file.exists()) {
				file.mkdir();
			}
			// A positive result code from getDownResultCode matches no branch and leaves the
			// return value at -1.
			int resultCode = -1;
			String downLoadedPath;
			UUID uniqueid = UUID.randomUUID(); // uniqueidの生成
			String strWorkPath = mDataSystem.getSendWorkPath() + uniqueid;

			File file2 = new File(strWorkPath);
			if (!file2.exists()) {
				file2.mkdir();
			}

			// 対象データダウンロード
			downLoadedPath = pInternetAccess.downloadData(strDownloadFileName, paraMap);
			resultCode = pInternetAccess.getDownResultCode();

			boolean copiedFlg = false;
			if (resultCode < 0) {
				// 通信エラー
				returnCode = -1;
			} else if (resultCode == 0) {
				// 正常終了時
				if (!(downLoadedPath == null || downLoadedPath.equals("0"))) {
					// 作業フォルダに解凍
					File downloadFile = new File(downLoadedPath);
					File unzippedFolder = new File(strWorkPath);
					// Entry names in the zip are decoded as MS932.
					ZipUtil.UnZipFolder(downloadFile, unzippedFolder, "MS932");

					// 杭順リストファイルの存在チェック
					File previewFile = new File(strWorkPath + File.separator + "PILEORDER.LIST");

					if (previewFile.exists()) {
						// データフォルダへコピー
						FileAccess.FileCopy(strWorkPath + File.separator + "PILEORDER.LIST", mDataInfo.getDATA_PATH() + "PILEORDER.LIST");
						copiedFlg = true;
					}

					// zipファイルの削除
					FileAccess.deleteFile(downloadFile);
					if (copiedFlg) {
						returnCode = 2;
					} else {
						returnCode = 1;
					}
				} else {
					// ダウンロード対象なし
					returnCode = 0;
				}
			}
		} catch (Exception pe) {
			pe.printStackTrace();
		}

		return returnCode;
	}

	/**
	 * Restarts this activity with its own intent: finish, then startActivity, with transitions
	 * suppressed on both sides. A new instance then runs the initialization and rebuilds every
	 * view.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Needs the fields set in initialize_begin (mXmlData, mLl_groups, mDataSystem). It picks
	 * button or flick navigation, builds the group pages, shows the delivered group, sets the
	 * quotation button, and creates the date picker used by the date fields.
	 */
	@Override
	protected void initialize_end() {

		// Move type "1" shows the previous/next buttons; onTouch handles flicks only when the type
		// is "0".
		if (mDataSystem.getCheckListMoveOperationType().equals("1")) {
			((LinearLayout) findViewById(R.id.llCheckEditMoveBtn)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) findViewById(R.id.llCheckEditMoveBtn)).setVisibility(View.GONE);
		}

		// 受け取ったXML点検リストを元にViewを作成する
		makeLayout();

		// 受け取ったXML点検リストのチェック入力グループ作成したViewを作成分だけViewFlipperに追加
		for (int i = 0; i < mLl_groups.length; i++) {
			mvf_groupsRoot.addView(mLl_groups[i], LayoutParamsFW);
		}

		// ViewFlipper上の表示グループIDを決定
		mSelectedGrpId = (int) getDeliveryData("SELECTED_CHECK_GROUD_ID");

		// The flipper starts at page 0, so calling showNext mSelectedGrpId times shows the
		// delivered group; for example, 2 shows the third page.
		for (int i = 0; i < mSelectedGrpId; i++) {
			mvf_groupsRoot.showNext();
		}

		// フリックイベント発行時に呼び出されるリスナをセット
		if (mLl_groups.length > 1) {
			// With a single group there is nothing to flick to, so the flipper gets no touch
			// listener.
			mvf_groupsRoot.setOnTouchListener(this);
		}

		DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(mSelectedGrpId);
		mGrpQuotatioFlg = icg.getmQuotatio();
		if (!VALUE_OF_NOT_USE_QUOTATION.equals(mGrpQuotatioFlg)) {
			mBtnReference.setVisibility(View.VISIBLE);
		} else {
			mBtnReference.setVisibility(View.INVISIBLE);
		}

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		// Initialized to today. Each calendar button click re-initializes the picker from its
		// field when the field holds a valid date.
		datePickerDialog = new DatePickerDialog(this, DateSetListenerDateInput, year, monthOfYear, dayOfMonth);

		mvf_groupsRoot.invalidate();
	}

	@Override
	protected void dispDataRefresh() {
	}

	/**
	 * The back key goes through the same back-button logic, including the unsaved-changes prompt.
	 */
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.btnCheckEditBack)).performClick();
	}

	/**
	 * The error list entry is added only when a data folder exists and holds an error file; the
	 * other three entries are added in every case.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);

		// メニューを作成する
		pMenu.add(0, MENU_ID_BACK, Menu.NONE, R.string.common_btn_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ID_SAVE, Menu.NONE + 1, R.string.common_btn_save).setIcon(android.R.drawable.ic_menu_save);
		pMenu.add(0, MENU_ID_INYO, Menu.NONE + 2, R.string.checklist_edit_btn_inyo).setIcon(android.R.drawable.ic_menu_search);

		if (!mDataInfo.getDATA_PATH().equals("")) {
			if (CheckListErrorFileAccess.isErrorFileExsits(mDataInfo.getDATA_PATH())) {
				pMenu.add(0, MENU_ID_ERROR, Menu.NONE + 3, getString(R.string.checklist_edit_menu_error_disp)).setIcon(android.R.drawable.ic_menu_agenda);

			}
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);

		pMenu.findItem(MENU_ID_INYO).setEnabled(!VALUE_OF_NOT_USE_QUOTATION.equals(mGrpQuotatioFlg));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		switch (pItem.getItemId()) {
		case MENU_ID_BACK:
			((Button) findViewById(R.id.btnCheckEditBack)).performClick();
			return true;
		case MENU_ID_SAVE:
			((Button) findViewById(R.id.btnCheckEditSave)).performClick();
			return true;
		case MENU_ID_INYO:
			mBtnReference.performClick();
			return true;
		case MENU_ID_ERROR:
			dispErrorListData();
			return true;

		default:
			return super.onOptionsItemSelected(pItem);
		}
	}

	// 戻るボタンが押された場合の処理
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Without changes, DispName and AddTo get their tags back, the checklist is handed to
			// the list screen, and the signature work files are deleted; the screen then returns
			// with code 4 when mResult is set, else 5. With changes, Yes saves (progressbarHandler
			// then returns with 4), and No discards the edits and leaves as in the unchanged case.
			if (!getDataChkChange()) {
				for (int i = 0; i < mXmlData.getmCheckList().size(); i++) {
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
					icl.setmDispName(icl.getmDispName().replace("\r\n", "<br />"));
					icl.setmAddTo(icl.getmAddTo().replace("\r\n", "<br />"));
				}
				Intent intent = new Intent(CheckListEditActivity.this, CheckListActivity.class);
				setDeliveryData(CheckListActivity.class, "XMLDATA", mXmlData);

				// 署名画像の作業ファイルを削除
				delSignJpegWorkFile();
				if (mResult) {
					previousActivity(intent, 4);
				} else {
					previousActivity(intent, 5);
				}

			} else {
				MessageDialog.showConfirmYesDialog(CheckListEditActivity.this, getText(R.string.common_alert_title_question), getText(R.string.checklist_edit_return_message), new DialogInterface.OnClickListener() {
					// 「はい」押下時
					@Override
					public void onClick(DialogInterface dialog, int which) {
						outputXmlWithThread();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < mXmlData.getmCheckList().size(); i++) {
							DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
							icl.setmDispName(icl.getmDispName().replace("\r\n", "<br />"));
							icl.setmAddTo(icl.getmAddTo().replace("\r\n", "<br />"));
						}
						Intent intent = new Intent(CheckListEditActivity.this, CheckListActivity.class);
						setDeliveryData(CheckListActivity.class, "XMLDATA", mXmlData);
						// 署名画像の作業ファイルを削除
						delSignJpegWorkFile();
						if (mResult) {
							previousActivity(intent, 4);
						} else {
							previousActivity(intent, 5);
						}
					}
				});
			}

		}
	};

	// 保存ボタンが押された場合の処理
	private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {
		public void onClick(View v) {
			outputXmlWithThread();
		}
	};

	/**
	 * 0 moves to the previous group and 1 to the next.
	 */
	private View.OnClickListener OnBtnPrevClick = new View.OnClickListener() {
		public void onClick(View v) {
			moveNextPageBtn(0);
		}
	};

	private View.OnClickListener OnBtnNextClick = new View.OnClickListener() {
		public void onClick(View v) {
			moveNextPageBtn(1);
		}
	};

	// 引用ボタンが押された場合の処理
	private View.OnClickListener OnBtnInyoClick = new View.OnClickListener() {
		public void onClick(View v) {
			showInyoList();
		}
	};

	// グループ切り替え用のハンドラを定義
	Handler progressbarFlipHandler = new Handler() {
		// Created on the main thread together with the activity, so its messages run there. It
		// flips the page in the direction the worker used, scrolls the new page to the top,
		// updates the quotation button, re-enables the move buttons and closes the dialog.
		// ViewFlipper wraps from the last page to the first, which matches the index wrap in the
		// workers.
		public void handleMessage(Message msg) {
			if (mprogressDlg != null) {
				// 表示グループを切り替える
				if (mMoveDirection == 0) {
					mvf_groupsRoot.showPrevious();
				} else {
					mvf_groupsRoot.showNext();
				}

				// スクロール位置を先頭に戻す
				ScrollView sv = (ScrollView) mvf_groupsRoot.findViewWithTag(ScrollViewTagPreffix + String.valueOf(mSelectedGrpId));
				if (sv.getScrollY() != 0) {
					sv.scrollTo(sv.getScrollX(), 0);
				}

				// 引用ボタンの表示を設定
				DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(mSelectedGrpId);
				mGrpQuotatioFlg = icg.getmQuotatio();
				if (!VALUE_OF_NOT_USE_QUOTATION.equals(mGrpQuotatioFlg)) {
					mBtnReference.setVisibility(View.VISIBLE);
				} else {
					mBtnReference.setVisibility(View.INVISIBLE);
				}

				((Button) findViewById(R.id.btnCheckEditNext)).setEnabled(true);
				((Button) findViewById(R.id.btnCheckEditPrev)).setEnabled(true);

				// プログレスダイアログを閉じる
				mprogressDlg.dismiss();
			}

		}

	};

	/**
	 * 画面の左右方向フリックイベント発行時に呼び出されるリスナ
	 * @param v
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Flick detection for move type "0". ACTION_DOWN records the start and returns true.
		// ACTION_UP switches groups when the horizontal distance is at least 250 pixels and larger
		// than the vertical one. Example: start x 800, end x 400 and a y change of 50 give 400, so
		// the flick counts; a leftward move goes to the previous group.
		boolean result = false;
		if (mDataSystem.getCheckListMoveOperationType().equals("0")) {

			touchEndX = event.getRawX();
			float touchEndY = event.getRawY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// スクリーンのタッチ位置を保持
				touchStartX = touchEndX;
				touchStartY = touchEndY;
				result = true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				float distanceXdiff = Math.abs(touchStartX - touchEndX);
				float distanceYdiff = Math.abs(touchStartY - touchEndY);
				if (distanceXdiff < distanceYdiff) {
					// 縦方向の移動の方が大きい場合は切り替えない
					return result;

				}
				if (distanceXdiff < touchTolerance) {
					// 横方向の移動距離がフリック判定の最小値より小さい場合は切り替えない
					return result;
				}
				// プログレスダイアログ表示中は切り替えない
				if (mprogressDlg != null) {
					if (mprogressDlg.isShowing())
						return true;
				}
				moveNextPageFlix();

				result = true;

			}
		}
		return result;
	}

	/**
	 * ボタン移動バージョンのイベント
	 * @param pDirection
	 */
	private void moveNextPageBtn(int pDirection) {
		// プログレスダイアログを表示
		mprogressDlg = ProgressDialog.show(this, "", getText(R.string.message_reading));
		// The buttons stay disabled until progressbarFlipHandler re-enables them, so a second
		// press cannot start another switch. The worker wraps the index: previous from 0 goes to
		// the last group, and next from the last goes to 0.
		mMoveDirection = pDirection;
		((Button) findViewById(R.id.btnCheckEditNext)).setEnabled(false);
		((Button) findViewById(R.id.btnCheckEditPrev)).setEnabled(false);
		// 別スレッドの中でスレッド処理を実装する。
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mMoveDirection == 0) {
						if (mSelectedGrpId - 1 >= 0) {
							mSelectedGrpId--;
						} else {
							mSelectedGrpId = mCheckGroupCount - 1;
						}
					} else {
						if (mSelectedGrpId + 1 < mCheckGroupCount) {
							mSelectedGrpId++;
						} else {
							mSelectedGrpId = 0;
						}
					}

				} catch (Exception pe) {
					pe.printStackTrace();
				} finally {
					progressbarFlipHandler.sendEmptyMessage(0);
				}
			}

		}).start();

	}

	/**
	 * フリックバージョンのイベント
	 */
	private void moveNextPageFlix() {
		// The worker reads touchStartX and touchEndX again to move the index in the same direction
		// as mMoveDirection. With 4 groups, a leftward flick on group 0 selects group 3.
		mprogressDlg = ProgressDialog.show(this, "", getText(R.string.message_reading));
		// ハンドラがフリッパーを同じ向きに切り替えるよう、移動方向（0:前、1:次）を設定する
		mMoveDirection = touchStartX - touchEndX > 0 ? 0 : 1;

		// 別スレッドの中でスレッド処理を実装する。
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (touchStartX - touchEndX > 0) {
						if (mSelectedGrpId - 1 >= 0) {
							mSelectedGrpId--;
						} else {
							mSelectedGrpId = mCheckGroupCount - 1;
						}
					} else {
						if (mSelectedGrpId + 1 < mCheckGroupCount) {
							mSelectedGrpId++;
						} else {
							mSelectedGrpId = 0;
						}
					}
				} catch (Exception pe) {
					pe.printStackTrace();
				} finally {
					progressbarFlipHandler.sendEmptyMessage(0);
				}
			}

		}).start();
	}

	/**
	 * XMLの保存するイベント
	 */
	private void outputXmlWithThread() {
		// The request is skipped while any progress dialog is showing, so two saves cannot
		// overlap. writeOutXml runs on a worker, and progressbarHandler reports the result on the
		// main thread.
		if (mprogressDlg == null || !mprogressDlg.isShowing()) {
			mprogressDlg = ProgressDialog.show(this, "", getText(R.string.message_saveing));
			// 別スレッドの中でスレッド処理を実装する。
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mXmlSaveResult = writeOutXml();
					} catch (Exception pe) {
						pe.printStackTrace();
					} finally {
						progressbarHandler.sendEmptyMessage(0);
					}
				}

			}).start();
		}
	}

	/**
	 * XMLを保存する
	 */
	private int writeOutXml() {

		// Saves in four steps. It gathers changed values per group from the views and marks edited
		// groups, creates the data folder if needed, moves signature work images into it, then
		// rewrites the XML and updates the observe record. Returns 1 on success and -1 when
		// anything throws.
		OutputStreamWriter osw = null;
		int rtnResult = -1;
		FileOutputStream fos = null;
		String encode = "UTF-8";

		HashMap<String, String> hmItemIdValues = new HashMap<String, String>();
		try {
			int skipcnt = 0;
			int[] iStatus = new int[mXmlData.getmCheckGroupList().size()];
			for (int iSelect = 0; iSelect < mXmlData.getmCheckGroupList().size(); iSelect++) {
				DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(iSelect);
				// Group ranges are shifted by the previous group's detail entry count, as in
				// makeLayout.
				int startItemNo = Integer.parseInt(icg.getmItemNoFrom()) - 1 + skipcnt;
				int endItemNo = Integer.parseInt(icg.getmItemNoTo()) - 1;
				int checkItemNo = endItemNo + skipcnt;
				skipcnt = 0;
				boolean pileorder = false;
				// 点検項目でループ
				for (int i = startItemNo; i <= checkItemNo; i++) {
					// チェック項目のXMLデータを取得
					DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
					// タイプ別に処理を変更
					String checklistType = icl.getmType();

					if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_PILE_ORDER)) {
						pileorder = true;
					}

					// Values of these types are read from their views. A view that is not on
					// screen reads as "", which counts as a change when the stored value is not
					// empty.
					if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_RADIO) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_CHECK) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_LIST) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXTAREA) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DATE) || checklistType.equalsIgnoreCase(TYPE_DATETEXT) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_LINE_COUNT)) {
						// 点検項目の値をViewから取得
						String newValue = getValueByViewtag(icl.getmItemNo());
						if (!newValue.equals(icl.getmDataValue())) {
							hmItemIdValues.put(icl.getmItemNo(), newValue);
							// 編集ステータスの変更
							iStatus[iSelect] = 1;
						}
					}
					// 署名画像の変更情報を取得
					try {
						if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_SIGN) && "changed".equals(icl.getmCharType()) ) {
							hmItemIdValues.put(icl.getmItemNo(), getValueByViewtag(icl.getmItemNo()));
							// 編集ステータスの変更
							iStatus[iSelect] = 1;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// 明細部分の処理
					if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_START)) {
						DataCheckListCheckList icl2;
						String pType = checklistType;
						String dataNo = "";
						boolean dataNoFlg = false;
						// The detail walk starts just after checkItemNo and runs to DetailEnd
						// inclusive. It counts the entries in skipcnt for the next group.
						int chkLstCnt2 = checkItemNo;
						while (!pType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_END)) {
							skipcnt++;
							chkLstCnt2++;
							icl2 = (DataCheckListCheckList) mXmlData.getmCheckList().get(chkLstCnt2);
							pType = icl2.getmType();
							if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_RADIO) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_CHECK) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LIST) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXTAREA) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_DATE) || icl2.getmType().equalsIgnoreCase(TYPE_DATETEXT) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LINE_COUNT)) {
								// 点検項目の値をViewから取得
								String newValue = getValueByViewtag(icl2.getmItemNo());
								// Inside a detail block an empty value is saved as "0". The
								// exception is a group that showed a PileOrder entry before this
								// point, where the value stays empty.
								if (pileorder && newValue.equals("")) {
								} else {
									if (newValue.equals("")) {
										newValue = "0";
									}
								}
								// After a pile order fetch, every detail input is saved, and the
								// group is marked edited even if nothing differs. Rows just added
								// have no view yet and keep their stored value; the others take
								// the on-screen value.
								if (initialize_pileorder) {
									hmItemIdValues.put(icl2.getmItemNo(), mvf_groupsRoot.findViewWithTag(icl2.getmItemNo()) != null ? newValue : icl2.getmDataValue());
									// 編集ステータスの変更
									iStatus[iSelect] = 1;
							        
								} else {
									if (!newValue.equals(icl2.getmDataValue())) {
										hmItemIdValues.put(icl2.getmItemNo(), newValue);
										// 編集ステータスの変更
										iStatus[iSelect] = 1;
									}
								}
								// After a TextInc or LabelInc in the same row, the DataNo of each
								// later cell becomes its prefix plus that number; for example,
								// "A_3" with number 5 becomes "A_5". LineItemEnd turns this off
								// for the next row.
								if (dataNoFlg) {
									// DataNoを"_"で分解し、採番値を付け直す
									String[] lDataNo = icl2.getmDataNo().split("_");
									icl2.setmDataNo(lDataNo[0] + "_" + dataNo);
								}
							} 
							// 署名画像の変更情報を取得
							try {
								if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_SIGN) && "changed".equals(icl2.getmCharType()) ) {
									hmItemIdValues.put(icl2.getmItemNo(), getValueByViewtag(icl2.getmItemNo()));
									// 編集ステータスの変更
									iStatus[iSelect] = 1;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
									
							// An empty Inc value takes the stored value in a pile-order group;
							// otherwise it takes the part of the DataNo after the first
							// underscore, so "No_4" gives "4". The entry's own DataNo is then
							// rebuilt from that number.
							if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT_INC) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LABEL_INC)) {
								String newValue = getValueByViewtag(icl2.getmItemNo());
								if (newValue.equals("")) {
									if (pileorder) {
										newValue = icl2.getmDataValue();
									} else {
										newValue = icl2.getmDataNo().split("_")[1];
									}
								}
								if (!newValue.equals(icl2.getmDataValue())) {
									hmItemIdValues.put(icl2.getmItemNo(), newValue);

									// 編集ステータスの変更
									iStatus[iSelect] = 1;

								}
								dataNoFlg = true;
								dataNo = newValue;
								// DataNoを"_"で分解し、採番値を付け直す
								String[] lDataNo = icl2.getmDataNo().split("_");
								icl2.setmDataNo(lDataNo[0] + "_" + dataNo);
							}
							if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LINE_ITEM_END)) {
								dataNoFlg = false;
							}
						}
					}
				}
			}

			// データフォルダが未作成の場合は作成する
			if ("".equals(mDataInfo.getDATA_PATH())) {
				new DataEdit().makeBukkenDir(mDataSystem, mDataInfo, mContext);
				mXmlFilePath = mDataInfo.getDATA_PATH() + mXmlFilePath;
				setDeliveryData(InfoActivity.class, "DATA_PATH", mDataInfo.getDATA_PATH());
			}
			File dirout = new File(mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH());
			if (!dirout.exists()) {
				dirout.mkdir();
			}

			// 署名画像の作業ファイルをデータフォルダへ移動
			String signPath = mDataInfo.getDATA_PATH() + mDataSystem.getOBSERVEPATH() + File.separator;
			// Each signature's work images, when present, replace the data folder copies. Later
			// builds then find no work file and show the saved image.
			if (mHmSignDataNos != null) {
				for (Object signHmKey : mHmSignDataNos.keySet()) {
					String SignFileDataNo = mHmSignDataNos.get(signHmKey);

					File originalJpgFile =  new File(signPath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_ORIGINAL_KAKUTYOSI);
					File dispJpgFile =  new File(signPath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_KAKUTYOSI);
					File originalWorkJpgFile =  new File(mSignSavePath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI);
					File dispWorkJpgFile =  new File(mSignSavePath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_WORK_KAKUTYOSI);

					if (originalWorkJpgFile.exists()) {
						FileAccess.moveFile(originalWorkJpgFile.getAbsolutePath(), originalJpgFile.getAbsolutePath());
					}
					
					if (dispWorkJpgFile.exists()) {
						FileAccess.moveFile(dispWorkJpgFile.getAbsolutePath(), dispJpgFile.getAbsolutePath());
					}
				}
			}

			// XMLファイルに書き出す
			fos = new FileOutputStream(mXmlFilePath, false);
			osw = new OutputStreamWriter(fos, encode);
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n" + "<LocationCheck>\n");
			for (int i = 0; i < mXmlData.getmCheckList().size(); i++) {
				DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
				// 改行を改行タグに戻す
				icl.setmDispName(icl.getmDispName().replace("\r\n", "<br />"));
				icl.setmAddTo(icl.getmAddTo().replace("\r\n", "<br />"));
				// 変更された値がある項目は新しい値で書き出す
				if (hmItemIdValues.containsKey(icl.getmItemNo())) {
					// Changed entries are written with the new value, and mXmlData takes that
					// value too, so later comparisons see no difference.
					osw.write(icl.toXmlString(true, hmItemIdValues.get(icl.getmItemNo())));
					icl.setmDataValue(hmItemIdValues.get(icl.getmItemNo()));
				} else {
					osw.write(icl.toXmlString(false, null));
				}
			}

			for (int i = 0; i < mXmlData.getmDataList().size(); i++) {
				osw.write(((DataCheckListDataList) mXmlData.getmDataList().get(i)).toXmlString());
			}
			for (int i = 0; i < mXmlData.getmCheckVersionList().size(); i++) {
				osw.write(((DataCheckListCheckVersion) mXmlData.getmCheckVersionList().get(i)).toXmlString());
			}

			for (int i = 0; i < mXmlData.getmDetailItemList().size(); i++) {
				osw.write(((DataCheckListDetailItemList) mXmlData.getmDetailItemList().get(i)).toXmlString());
			}

			for (int i = 0; i < mXmlData.getmCheckGroupList().size(); i++) {
				DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);
				String argStatus;
				// An edited group is saved with status 2 when quotation was applied to it in this
				// session, and with 1 otherwise; an unedited group keeps its status. The result is
				// also kept in mXmlData.
				if (iStatus[i] == 1) {
					// 編集ステータス変更時は、引用適用の有無でステータスを設定する。
					if (mInyoGrpIndexs[i] == 1) {
						argStatus = String.valueOf(2);
					} else {
						argStatus = String.valueOf(1);
					}
				} else {
					argStatus = icg.getmStatus();
				}
				// タグを書き込み、編集ステータス変更時は、引数のステータス値を使う。
				osw.write(icg.toXmlString(argStatus));
				// 一度変更したステータスをXML再読み込みせずにセットしておく
				icg.setmStatus(argStatus);
			}

			osw.write("</LocationCheck>\n");
			osw.flush();
			osw.close();
			osw = null;

			// 点検データを受注データに反映
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			DataEdit de = new DataEdit();
			DataObserve pDataObserve = new DataObserve();
			pDataObserve.setSEQ_NO(1);
			pDataObserve.setDATA_FILE(mDataInfo.getPROJECT_NO() + ".OBS");
			pDataObserve.setLOADDATE(sdf.format(new Date()));
			pDataObserve.setAssemblyVersion(mDataInfo.getCHECKLIST_ID());
			DataObserve pObserveCurrent = de.getObserveData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
			pDataObserve.setSTATUS(1);
			// 現在のステータスが2または12の場合はステータス2とする
			if (pObserveCurrent.getSTATUS() == 2 || pObserveCurrent.getSTATUS() == 12) {
				pDataObserve.setSTATUS(2);
			}

			// グループごとのステータスを設定（該当するsetterがなければ終了）
			for (int i = 1; i < mCheckGroupCount; i++) {
				try {
					DataCheckListCheckGroup dclcg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);
					int status = "".equals(dclcg.getmStatus()) ? 0 : Integer.parseInt(dclcg.getmStatus());
					Method setMethod = pDataObserve.getClass().getMethod("setSTATUS" + String.valueOf(i), int.class);
					setMethod.invoke(pDataObserve, status);
				} catch (Exception pe) {
					break;
				}
			}

			// 点検データを更新
			de.updateObserveData(mDataSystem, mDataInfo, pDataObserve, true);

			rtnResult = 1;
		} catch (Exception pe) {
			pe.printStackTrace();
		}
		return rtnResult;
	}

	private void delSignJpegWorkFile() {
		// Deletes both work images of every signature item, so unsaved signatures are dropped.
		// With no signature items the map is null, and the resulting exception is caught.
		try {
			// 署名画像の作業ファイルを削除
			for (Object signHmKey : mHmSignDataNos.keySet()) {
				String SignFileDataNo = mHmSignDataNos.get(signHmKey);
				File originalWorkJpgFile =  new File(mSignSavePath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI);
				File dispWorkJpgFile =  new File(mSignSavePath + SignFileDataNo + CheckListEditActivity.IMAGE_FILE_WORK_KAKUTYOSI);

				if (originalWorkJpgFile.exists()) {
					originalWorkJpgFile.delete();
				
				}
				
				if (dispWorkJpgFile.exists()) {
					dispWorkJpgFile.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Reports whether any group has an on-screen value that differs from mXmlData, or whether a
	 * signature change was flagged on return from the sign screen. It returns at the first group
	 * that shows either; with zero groups it returns false.
	 */
	private boolean getDataChkChange() {
		int skipcnt = 0;
		for (int iSelect = 0; iSelect < mXmlData.getmCheckGroupList().size(); iSelect++) {
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(iSelect);

			int startItemNo = Integer.parseInt(icg.getmItemNoFrom()) - 1 + skipcnt;
			int endItemNo = Integer.parseInt(icg.getmItemNoTo()) - 1;
			int checkItemNo = endItemNo + skipcnt;
			skipcnt = 0;
			boolean pileorder = false;

			HashMap<String, String> hmItemIdValues = new HashMap<String, String>();

			for (int i = startItemNo; i <= checkItemNo; i++) {
				// チェック項目のXMLデータを取得
				DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
				// タイプ別に処理を変更
				String checklistType = icl.getmType();

				// A detail block is walked from its DetailStart to DetailEnd. i then jumps to the
				// DetailEnd index, and skipcnt shifts the next group's range.
				if (icl.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_START)) {
					int chkLstCnt2 = i;

					DataCheckListCheckList icl2;
					String pType = icl.getmType();
					if (pType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_PILE_ORDER)) {
						pileorder = true;
					}
					while (!pType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_END)) {
						skipcnt++;
						chkLstCnt2++;
						icl2 = (DataCheckListCheckList) mXmlData.getmCheckList().get(chkLstCnt2);
						if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LIST)) {
							hmItemIdValues.put(icl2.getmDataNo(), "");
						}

						if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_RADIO) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_CHECK) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXTAREA) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_DATE) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LINE_COUNT)) {
							// 点検項目の値をViewから取得
							String newValue = getValueByViewtag(icl2.getmItemNo());
							// Empty detail values count as "0" before the comparison, which
							// matches how writeOutXml saves them.
							if (newValue.equals("")) {
								newValue = "0";
							}
							if (!newValue.equals(icl2.getmDataValue())) {
								hmItemIdValues.put(icl2.getmItemNo(), newValue);
							}
						} 
						try {
							// 署名画像の変更情報を取得
							if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_SIGN) && "changed".equals(icl2.getmCharType()) ) {
								hmItemIdValues.put(icl2.getmItemNo(), getValueByViewtag(icl2.getmItemNo()));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT_INC) || icl2.getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_LABEL_INC)) {
							String newValue = getValueByViewtag(icl2.getmItemNo());
							if (newValue.equals("")) {
								if (pileorder) {
									newValue = icl2.getmDataValue();
								} else {
									newValue = icl2.getmDataNo().split("_")[1];
								}
							}
							if (!newValue.equals(icl2.getmDataValue())) {
								hmItemIdValues.put(icl2.getmItemNo(), newValue);

							}
						}
						pType = icl2.getmType();
					}
					i = chkLstCnt2;
				} else if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_RADIO) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_CHECK) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_LIST) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXTAREA) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DATE) || checklistType.equalsIgnoreCase(TYPE_DATETEXT)) {
					// 点検項目の値をViewから取得
					String newValue = getValueByViewtag(icl.getmItemNo());
					if (!newValue.equals(icl.getmDataValue())) {
						hmItemIdValues.put(icl.getmItemNo(), newValue);
					}
					try {
						// 署名画像の変更情報を取得
						if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_SIGN) && "changed".equals(icl.getmCharType()) ) {
							hmItemIdValues.put(icl.getmItemNo(), getValueByViewtag(icl.getmItemNo()));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			if (!hmItemIdValues.isEmpty() || mSignImageChangeFlg) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects on-screen values that differ from mXmlData, keyed by ItemNo, for VIEW_CHANGED.
	 * Ranges take the same detail shift as writeOutXml, and detail cells are included.
	 */
	private HashMap<String, String> getDataChkChange2() {

		// 画面遷移時の変更値を取得
		HashMap<String, String> hmItemIdValues = new HashMap<String, String>();

		int skipcnt = 0;
		for (int iSelect = 0; iSelect < mXmlData.getmCheckGroupList().size(); iSelect++) {
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(iSelect);

			int startItemNo = Integer.parseInt(icg.getmItemNoFrom()) - 1 + skipcnt;
			int endItemNo = Integer.parseInt(icg.getmItemNoTo()) - 1;
			int checkItemNo = endItemNo + skipcnt;
			skipcnt = 0;

			for (int i = startItemNo; i <= checkItemNo; i++) {

				// チェック項目のXMLデータを取得
				DataCheckListCheckList icl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
				// タイプ別に処理を変更
				String checklistType = icl.getmType();
				// 明細部分は DetailEnd までを範囲に含め、その件数だけ次グループの開始位置をずらす
				if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_START)) {
					// Example: a DetailStart at index 40 and a DetailEnd at 52 give skipcnt 12.
					// checkItemNo grows by 12, so the loop also visits the cells, which carry
					// their own ItemNos.
					while (!((DataCheckListCheckList) mXmlData.getmCheckList().get(i + skipcnt)).getmType().equalsIgnoreCase(CheckListEditActivity.this.TYPE_DETAIL_END)) {
						skipcnt++;
					}
					checkItemNo += skipcnt;
				}
				if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_RADIO) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_CHECK) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_LIST) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXT) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_TEXTAREA) || checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_DATE) || checklistType.equalsIgnoreCase(TYPE_DATETEXT)) {
					// 点検項目の値をViewから取得
					String newValue = getValueByViewtag(icl.getmItemNo());
					if (!newValue.equals(icl.getmDataValue())) {
						hmItemIdValues.put(icl.getmItemNo(), newValue);
					} 
				}

				try {
					// 署名画像の変更情報を取得
					if (checklistType.equalsIgnoreCase(CheckListEditActivity.this.TYPE_SIGN) && "changed".equals(icl.getmCharType()) ) {
						hmItemIdValues.put(icl.getmItemNo(), getValueByViewtag(icl.getmItemNo()));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
		return hmItemIdValues;
	}

	/**
	 * タグIDからViewを取得、その値を返却する（チェック入力項目ID毎に一意）
	 * @param viewTag
	 */
	private String getValueByViewtag(String viewTag) {
		// findViewWithTag searches the whole flipper and returns the first view whose tag equals
		// viewTag. Returns "" when no view has the tag, for example for entries added to mXmlData
		// but not yet drawn. Radios and checkboxes read as "1" or "0", spinners as their selected
		// code, EditTexts as their text, and signature ImageViews as their mHmSignResults entry.
		String rtnStr = "";

		View view = mvf_groupsRoot.findViewWithTag(viewTag);

		if (view != null) {
			if (view instanceof RadioButton) {
				if (((RadioButton) view).isChecked()) {
					rtnStr = RadioCheckedValue;
				} else {
					rtnStr = RadioUncheckedValue;
				}
			} else if (view instanceof CheckBox) {
				if (((CheckBox) view).isChecked()) {
					rtnStr = CheckOnValue;
				} else {
					rtnStr = CheckOffValue;
				}
			} else if (view instanceof CheckListEditSpinner) {
				rtnStr = ((CheckListEditSpinner) view).getSelectedCode();
			} else if (view instanceof EditText) {
				rtnStr = ((EditText) view).getText().toString();
			} else if (view instanceof ImageView) {
				if (view.getTag() != null && mHmSignResults != null) {
					rtnStr = mHmSignResults.get(view.getTag());
				}
			}
		}

		return rtnStr;
	}

	// 引用元リストを表示
	private void showInyoList() {
		// リスト用変数定義
		ArrayList<String> alQuoatioNms = new ArrayList<String>();
		// Offers every other group with the same quotation flag as a source, plus a cancel item at
		// the end. The index list's last element is a placeholder for that cancel item, and
		// applyInyoInfo treats the last position as cancel.
		ArrayList<Integer> alQuoatioIndexs = new ArrayList<Integer>();
		// 引用フラグが同じで、かつ現在表示中でないグループをリストに格納
		for (int i = 0; i < mXmlData.getmCheckGroupList().size(); i++) {
			DataCheckListCheckGroup icg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(i);
			if (mGrpQuotatioFlg.equals(icg.getmQuotatio()) && mSelectedGrpId != i) {
				alQuoatioNms.add(icg.getmQuotatioNm());
				alQuoatioIndexs.add(i);
			}
		}
		// 最後にキャンセル項目を追加
		alQuoatioNms.add(getText(R.string.checklist_edit_list_item_cancel).toString());
		alQuoatioIndexs.add(alQuoatioIndexs.size());

		// 描画用に配列に再格納
		mGrpQuotatioNms = new String[0];
		mGrpQuotatioNms = (String[]) alQuoatioNms.toArray(mGrpQuotatioNms);

		// An Object[] of Integers; applyInyoInfo turns the chosen element back into an int through
		// toString.
		mGrpQuotatioIndexs = (Object[]) alQuoatioIndexs.toArray();

		AlertDialog.Builder builder = new AlertDialog.Builder(CheckListEditActivity.this);
		builder.setTitle(R.string.checklist_title_inyo_list);
		builder.setItems(mGrpQuotatioNms, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				applyInyoInfo(item);
			}
		});
		builder.show();

	}

	// 選択された引用元のValueを現在のViewに挿入、再描画
	private void applyInyoInfo(int selectedIndex) {

		// リスト最終値はキャンセルが選択された場合は非処理
		if (selectedIndex == mGrpQuotatioIndexs.length - 1) {
			return;
		}

		// 選択された要素のIndexを用いて、引用元グループ情報を取得
		DataCheckListCheckGroup srcIcg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(Integer.parseInt((String) mGrpQuotatioIndexs[selectedIndex].toString()));
		// Copies stored values, not on-screen edits, from the source group into matching views of
		// the current group. A target is found by DataNo: the source DataNo with its first
		// character replaced by the current group's quotation id, so source "A012" with id "B"
		// targets "B012". Only the first match in the destination range is set, and only radio,
		// check, list, text, text area and date are handled.
		int srcItemNoStart = Integer.parseInt(srcIcg.getmItemNoFrom()) - 1;
		int srcItemNoEnd = Integer.parseInt(srcIcg.getmItemNoTo()) - 1;

		// 選択されている(ViewFlipperで表示中の)カテゴリグループのXML内ArrayIndex値を取得
		DataCheckListCheckGroup dstIcg = (DataCheckListCheckGroup) mXmlData.getmCheckGroupList().get(mSelectedGrpId);

		// 引用先グループに引用済みフラグを設定
		mInyoGrpIndexs[mSelectedGrpId] = 1;
		int dstItemNoStart = Integer.parseInt(dstIcg.getmItemNoFrom()) - 1;
		int dstItemNoEnd = Integer.parseInt(dstIcg.getmItemNoTo()) - 1;

		// その画面上のグループの引用関係IDを保持
		String dstGrpQuotationId = dstIcg.getmQuotatioId();

		// 引用元の評価ループ
		for (int i = srcItemNoStart; i <= srcItemNoEnd; i++) {

			// 引用元の項目を取得
			DataCheckListCheckList srcIcl = (DataCheckListCheckList) mXmlData.getmCheckList().get(i);
			// データNoが"無し"の項目はスキップ
			if (srcIcl.getmDataNo().length() == 0) {
				continue;
			}
			// データNoの先頭1文字を引用先グループの引用IDに置き換える
			String srcValue = srcIcl.getmDataValue();
			String dstDataNo = dstGrpQuotationId + srcIcl.getmDataNo().substring(1);

			// 引用先の評価ループ
			for (int j = dstItemNoStart; j <= dstItemNoEnd; j++) {
				DataCheckListCheckList dstIcl = (DataCheckListCheckList) mXmlData.getmCheckList().get(j);
				if (dstDataNo.equals(dstIcl.getmDataNo())) {
					// 適用する画面項目のViewを特定し、値を変更
					// タイプ別に処理を変更
					String type = dstIcl.getmType();
					if (type.equalsIgnoreCase(TYPE_RADIO)) {
						RadioButton rb = (RadioButton) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						rb.setChecked(RadioCheckedValue.equals(srcValue));
						break;
					}
					if (type.equalsIgnoreCase(TYPE_CHECK)) {
						CheckBox cb = (CheckBox) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						cb.setChecked(CheckOnValue.equals(srcValue));
						break;
					}
					if (type.equalsIgnoreCase(TYPE_LIST)) {
						CheckListEditSpinner list = (CheckListEditSpinner) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						list.setSelectionByCode(srcValue);
						break;
					}
					if (type.equalsIgnoreCase(TYPE_TEXT)) {
						EditText text = (EditText) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						text.setText(srcValue);
						break;
					}
					if (type.equalsIgnoreCase(TYPE_TEXTAREA)) {
						EditText textarea = (EditText) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						textarea.setText(srcValue);
						break;
					}
					if (type.equalsIgnoreCase(TYPE_DATE)) {
						EditText text = (EditText) mvf_groupsRoot.findViewWithTag(dstIcl.getmItemNo());
						text.setText(srcValue);
					}
					break;
				}
			}
		}

		((ViewGroup) mvf_groupsRoot).invalidate();
	}

	@Override
	public void onClick(View v) {
		// Radio click handler. The radios are not grouped by the framework, so this unchecks the
		// other radios whose DataList value matches, across all groups, because the map is not
		// kept per group.
		if (v instanceof RadioButton) {
			RadioButton rb = (RadioButton) mvf_groupsRoot.findViewWithTag(v.getTag());
			if (rb != null) {

				// 同じ区分の他のラジオボタンを未選択にする
				String radioKbn = mHMRadioButtonGroupInfo.get(v.getTag());
				for (Map.Entry<String, String> entry : mHMRadioButtonGroupInfo.entrySet()) {
					if (radioKbn.equals(entry.getValue()) && !entry.getKey().equals(v.getTag())) {
						((RadioButton) mvf_groupsRoot.findViewWithTag(entry.getKey())).setChecked(false);
					}
				}
			}
		}
	}

	// 保存完了時のハンドラを定義
	Handler progressbarHandler = new Handler() {
		// On failure it shows a toast and stays on this screen. On success it hands the saved
		// checklist to the list screen and returns with code 4. Other results do nothing beyond
		// closing the dialog.
		public void handleMessage(Message msg) {
			if (mprogressDlg != null) {

				mprogressDlg.dismiss();

				switch (mXmlSaveResult) {
				// ファイル保存エラーの場合
				case -1:
					Toast.makeText(CheckListEditActivity.this, getText(R.string.checklist_edit_toast_save_failed), Toast.LENGTH_SHORT).show();
					break;

				// 完了時
				case 1:
					Intent resultIntent = new Intent(CheckListEditActivity.this, CheckListActivity.class);
					setDeliveryData(CheckListActivity.class, "XMLDATA", mXmlData);
					previousActivity(resultIntent, 4);
					break;
				}
			}
		}

	};

	//DatePickerDialogデフォルト設定
	DatePickerDialog datePickerDialog;
	/**
	 * Set by the calendar click before the picker opens; onDateSet writes into this field.
	 */
	EditText mEditInput = null;

	/**
	 * Shows the messages of the data folder's error file in a dialog.
	 */
	private void dispErrorListData() {

		CheckListErrorFileAccess checkError = new CheckListErrorFileAccess();
		checkError.showErrorMsgListDlg(mContext, mDataInfo.getDATA_PATH());
	}

	//日付選択処理
	DatePickerDialog.OnDateSetListener DateSetListenerDateInput = new DatePickerDialog.OnDateSetListener() {
		// The picker's month is 0-based like Calendar.MONTH, so it is passed on unchanged; month
		// index 0 is formatted as "01". The output uses yyyy/MM/dd, the form checkDate accepts, so
		// the next calendar click can preset the picker from it.
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dateInput = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
			mEditInput.setText(dateInput);
		}
	};

}
