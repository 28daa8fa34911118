/*
 * Robolectric tests that drive the checklist screens end to end, starting from the project info
 * screen. They cover the group list, per-group editing, the HTML confirmation view, signature
 * capture, error messages, the input check, and quotation from another project. setUp prepares a
 * device and licence in a temporary folder, creates project K-100 with checklist CL01, and writes
 * a checklist XML of eleven items in three groups. Each test then navigates with openInfo,
 * openList and openGroup. It asserts on views, on the K-100.OBS file under the observe folder, or
 * on the status record read back through DataEdit. tearDown stops the server object that
 * prepareDevice returned.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;
import jp.co.dradelor.gweb.apps.ctrl.CheckListEditSpinner;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * チェックリスト: 物件情報のチェックリストボタンから、一覧・グループ編集・確認・引用・入力チェック・エラー一覧
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class CheckListActivityTest {

	/**
	 * JUnit creates a new temporary folder for each test and deletes it afterwards; setUp passes a
	 * subfolder of it to prepareDevice and behindLicence.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	/**
	 * System settings loaded in setUp. They supply the checklist file name, the observe folder and
	 * the sign work path that the tests use to build file paths.
	 */
	private DataSystem mDs;
	/**
	 * Project K-100 created in setUp. Its DATA_PATH is the base of every checklist and .OBS path
	 * checked below.
	 */
	private DataInfo mInfo;

	/** 項目: ItemNo, Type, DispName, DataNo, DataList, DataValue, CharType */
	static final String[][] ITEMS = {
		{ "0", "Title", "基礎検査", "", "", "", "" },
		{ "1", "Radio", "良", "A01", "R1", "0", "" },
		{ "2", "Radio", "否", "A02", "R1", "0", "" },
		{ "3", "Check", "確認", "A03", "", "0", "" },
		{ "4", "List", "判定", "A04", "K1", "", "" },
		{ "5", "TextArea", "備考", "A06", "", "", "" },
		{ "6", "Date", "検査日", "A07", "", "", "" },
		{ "7", "Text", "寸法", "A05", "", "", "1" },
		{ "8", "Title", "配筋検査", "", "", "", "" },
		{ "9", "Text", "寸法", "B05", "", "", "1" },
		{ "10", "Sign", "検査者", "S01", "", "", "" },
	};
	/** グループ: ItemNoFrom, ItemNoTo, GroupNm, Quotatio, QuotatioNm, QuotatioId */
	static final String[][] GROUPS = {
		{ "1", "8", "基礎", "1", "基礎", "A" },
		{ "9", "10", "配筋", "1", "配筋", "B" },
		{ "11", "11", "署名", "0", "", "" },
	};

	@Before
	public void setUp() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		// A bare Activity serves only as the Context for loading settings and creating the project
		// folder.
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		mDs = DataSystemAccess.loadSystemSettings(plain);
		mInfo = makeProject(mDs, "K-100", "市道改良工事", plain);
		// Writes the checklist XML at the project's JCHECKLISTFILE path with every group status
		// set to 0, so all three groups start unfilled. Tests that need other values or statuses
		// overwrite this file before opening the list.
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), ITEMS, GROUPS, null);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Fills a DataInfo with a fixed checklist user, id and name. DataEdit.makeBukkenDir then
	 * creates the project folder and returns the info object, and updateInfoData stores it. The
	 * assertion requires updateInfoData to return 1.
	 */
	static DataInfo makeProject(DataSystem pDs, String pNo, String pNm, Activity pContext) throws Exception {
		DataInfo info = new DataInfo();
		info.setPROJECT_NO(pNo);
		info.setPROJECT_NM(pNm);
		info.setPROJECT_ADDRESS("東京都千代田区");
		info.setCHECKLIST_USERID("U001");
		info.setCHECKLIST_ID("CL01");
		info.setCHECKLIST_NM("配筋検査");
		// info is replaced by the object makeBukkenDir returns; callers then read DATA_PATH from
		// it.
		info = new DataEdit().makeBukkenDir(pDs, info, pContext);
		assertEquals(1, new DataEdit().updateInfoData(pDs, info, 0, true));
		return info;
	}

	/** チェックリストXML（.OBS・PCHECK.LIST の形式）を書く。pStatus はグループのステータス（null は "0"） */
	static void writeXml(String pPath, String[][] pItems, String[][] pGroups, String[] pStatus) throws Exception {
		// Values are appended without escaping. The quoted-value test relies on a raw double quote
		// being legal inside element text.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" standalone=\"yes\"?>\n<LocationCheck>\n");
		for (int i = 0; i < pItems.length; i++) {
			String[] it = pItems[i];
			sb.append("\t<CheckList>\n");
			// Each item gets nineteen child elements in a fixed order. Row is the item's array
			// index, and Col is 0 for the first item and 1 for every other item. Each ITEMS row
			// maps as follows: index 0 ItemNo, 1 Type, 2 DispName, 3 DataNo, 4 DataList, 5
			// DataValue, 6 CharType.
			String[][] f = { { "ItemNo", it[0] }, { "TableId", "1" }, { "RowCnt", "1" }, { "ColCnt", "1" }, { "Row", String.valueOf(i) },
					{ "Col", i == 0 ? "0" : "1" }, { "RowSpan", "0" }, { "ColSpan", "0" }, { "Align", "left" }, { "Width", "0" }, { "DispName", it[2] },
					{ "Type", it[1] }, { "AddFrom", "" }, { "AddTo", "" }, { "DataNo", it[3] }, { "DataList", it[4] }, { "DataValue", it[5] },
					{ "Length", "" }, { "CharType", it[6] } };
			for (String[] kv : f) {
				sb.append("\t\t<").append(kv[0]).append('>').append(kv[1]).append("</").append(kv[0]).append(">\n");
			}
			sb.append("\t</CheckList>\n");
		}
		// Two K1 entries supply the List item (DataList K1) with codes 01 and 02. The edit test
		// selects 02 and expects that code in the .OBS.
		sb.append("\t<DataList>\n\t\t<Kbn>K1</Kbn>\n\t\t<Code>01</Code>\n\t\t<Name>合格</Name>\n\t</DataList>\n");
		sb.append("\t<DataList>\n\t\t<Kbn>K1</Kbn>\n\t\t<Code>02</Code>\n\t\t<Name>不合格</Name>\n\t</DataList>\n");
		// The version is always written as 1, so every XML built here carries the same
		// CheckVersion.
		sb.append("\t<CheckVersion>\n\t\t<Version>1</Version>\n\t</CheckVersion>\n");
		for (int g = 0; g < pGroups.length; g++) {
			String[] gr = pGroups[g];
			// pStatus[g] supplies group g's Status element. A null array writes 0 for every group;
			// a non-null array needs one entry per group or the index throws.
			sb.append("\t<CheckGroup>\n\t\t<ItemNoFrom>").append(gr[0]).append("</ItemNoFrom>\n\t\t<ItemNoTo>").append(gr[1])
					.append("</ItemNoTo>\n\t\t<Status>").append(pStatus == null ? "0" : pStatus[g]).append("</Status>\n\t\t<GroupNm>").append(gr[2])
					.append("</GroupNm>\n\t\t<Quotatio>").append(gr[3]).append("</Quotatio>\n\t\t<QuotatioNm>").append(gr[4])
					.append("</QuotatioNm>\n\t\t<QuotatioId>").append(gr[5]).append("</QuotatioId>\n\t</CheckGroup>\n");
		}
		sb.append("</LocationCheck>\n");
		// Written as UTF-8, which readObs also uses; the error file in
		// errorFile_infoLineRedListShowsMessagesEditMarksItem is Shift_JIS instead.
		Files.write(new File(pPath).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The saved checklist is found at DATA_PATH + OBSERVEPATH + separator + K-100.OBS, named after
	 * the project number given to makeProject.
	 */
	private String obsPath() {
		return mInfo.getDATA_PATH() + mDs.getOBSERVEPATH() + File.separator + "K-100.OBS";
	}

	/**
	 * Decodes the whole .OBS as UTF-8 so that assertions can search it for DataValue elements.
	 */
	private String readObs() throws Exception {
		return new String(Files.readAllBytes(new File(obsPath()).toPath()), StandardCharsets.UTF_8);
	}

	/** 起動 → メイン一覧で工事 K-100 を選ぶ → 物件情報 */
	static InfoActivity openInfo(DataInfo pInfo) throws Exception {
		// AppStart.launch starts at the main list, which must already show the project created in
		// setUp.
		Activity main = AppStart.launch();
		ListView lv = (ListView) main.findViewById(R.id.MainListBukkenList);
		// Clicks every row whose data path matches, without stopping at the first match. With one
		// K-100 project this selects exactly one row before the display button opens InfoActivity.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((DataMainListItem) lv.getAdapter().getItem(i)).getDataPath().equals(pInfo.getDATA_PATH())) {
				shadowOf(lv).performItemClick(i);
			}
		}
		main.findViewById(R.id.MainListBtnDisp).performClick();
		return follow(main, InfoActivity.class);
	}

	/** 物件情報のチェックリストボタン → チェックリスト画面 */
	static CheckListActivity openList(DataInfo pInfo) throws Exception {
		InfoActivity info = openInfo(pInfo);
		info.findViewById(R.id.InfoBtnCheckList).performClick();
		return follow(info, CheckListActivity.class);
	}

	/**
	 * pGroup is both the row position in the group list and the group's index in GROUPS: 0 is 基礎,
	 * 1 is 配筋 and 2 is 署名.
	 */
	static CheckListEditActivity openGroup(CheckListActivity pList, int pGroup) throws Exception {
		ListView lv = (ListView) pList.findViewById(R.id.ListViewCheckMain);
		shadowOf(lv).performItemClick(pGroup);
		return follow(pList, CheckListEditActivity.class);
	}

	/**
	 * Builds a new row view from the adapter and joins the category text and status text with a
	 * colon. An untouched first group gives 基礎:未調査.
	 */
	static String rowText(ListView pList, int pRow) {
		android.view.View row = pList.getAdapter().getView(pRow, null, pList);
		return ((TextView) row.findViewById(R.id.check_bunrui_text)).getText() + ":" + ((TextView) row.findViewById(R.id.check_status_text)).getText();
	}

	/** 一覧: 物件情報から開くとグループと状況が並び、グループを選ぶと編集画面がそのグループを開く */
	@Test
	public void list_fromInfo_showsGroupsAndOpensGroup() throws Exception {
		CheckListActivity list = openList(mInfo);

		ListView lv = (ListView) list.findViewById(R.id.ListViewCheckMain);
		// Three rows, one per CheckGroup element written in setUp.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("基礎:未調査", rowText(lv, 0));
		assertEquals("署名:未調査", rowText(lv, 2));

		CheckListEditActivity edit = openGroup(list, 1);
		ViewFlipper vf = (ViewFlipper) edit.findViewById(R.id.layoutswitcher);
		// Opening row 1 shows flipper child 1, so each group is one page of the ViewFlipper.
		assertEquals(1, vf.getDisplayedChild());
		// Group 配筋 covers positions 9 to 10, counted from 1, which are ITEMS rows 8 and 9. Its
		// editable item is ItemNo 9, so a view tagged 9 must exist on this page.
		assertNotNull(vf.findViewWithTag("9"));
	}

	/** 編集: 各入力を変えて保存すると .OBS と点検情報が書かれ、一覧は調査済、物件情報へはステータス4で戻る */
	@Test
	public void edit_saveWritesObsAndReturnsToInfo() throws Exception {
		CheckListActivity list = openList(mInfo);
		CheckListEditActivity edit = openGroup(list, 0);
		ViewFlipper vf = (ViewFlipper) edit.findViewById(R.id.layoutswitcher);
		((RadioButton) vf.findViewWithTag("2")).setChecked(true);
		((CheckBox) vf.findViewWithTag("3")).setChecked(true);
		((CheckListEditSpinner) vf.findViewWithTag("4")).setSelectionByCode("02");
		((EditText) vf.findViewWithTag("5")).setText("異常なし");
		((EditText) vf.findViewWithTag("6")).setText("2024/05/01");
		((EditText) vf.findViewWithTag("7")).setText("-12.5");

		// settle is called after each action whose results the following asserts read, here the
		// save and the return to the list.
		edit.findViewById(R.id.btnCheckEditSave).performClick();
		AppStart.settle(10000);
		list = follow(edit, CheckListActivity.class);

		String obs = readObs();
		// The checked radio (A02) and the checkbox store 1, and the other radio keeps 0. The
		// spinner stores the code 02 rather than its name 不合格, and the text items store what was
		// typed, including the minus sign in -12.5.
		for (String v : new String[] { "<DataValue>0</DataValue>", "<DataValue>1</DataValue>", "<DataValue>02</DataValue>",
				"<DataValue>異常なし</DataValue>", "<DataValue>2024/05/01</DataValue>", "<DataValue>-12.5</DataValue>" }) {
			assertTrue(v, obs.contains(v));
		}
		// The status record now names K-100.OBS and holds STATUS_INPUT, meaning entered but not
		// yet sent.
		DataObserve observe = new DataEdit().getObserveData(mDs, mInfo, mInfo.getDATA_PATH());
		assertEquals("K-100.OBS", observe.getDATA_FILE());
		assertEquals(DataObserve.STATUS_INPUT, observe.getSTATUS());
		ListView lv = (ListView) list.findViewById(R.id.ListViewCheckMain);
		assertEquals("基礎:調査済", rowText(lv, 0));

		list.findViewById(R.id.btnCheckBack).performClick();
		InfoActivity info = follow(list, InfoActivity.class);
		TextView status = (TextView) info.findViewById(R.id.InfoStatusCheckList);
		// Back on the info screen, the checklist status line shows the entered-but-not-sent text.
		assertEquals(info.getString(R.string.info_status_observe_nosend), status.getText().toString());
	}

	/** 確認: 全体を HTML で表示し、保存はページの alert が返す値（DataNo 順）を .OBS に書く */
	@Test
	public void disp_showsWholeListAndSavesAlertValues() throws Exception {
		CheckListActivity list = openList(mInfo);
		list.findViewById(R.id.btnCheckKakunin).performClick();
		CheckListDispActivity disp = follow(list, CheckListDispActivity.class);
		WebView wv = (WebView) disp.findViewById(R.id.wv_checklist_confirm);
		// The HTML handed to loadDataWithBaseURL is recorded by the shadow. It must contain the
		// 配筋検査 text, an element with id B05 (ItemNo 9's DataNo) and the option name 合格 from the K1
		// list.
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("配筋検査") && html.contains("id='B05'") && html.contains("合格"));

		disp.findViewById(R.id.btnCheckDispSave).performClick();
		// Robolectric は JavaScript を実行しない: ページの getValues が返す値を alert に渡す
		alert(disp, wv, "0@_@1@_@1@_@01@_@所見@_@2024/06/01@_@3@_@4@_@");
		// The alert string separates values with @_@. The .OBS must then contain 所見, the code 01
		// and 4, and the 配筋 group, which holds B05, becomes 調査済.
		list = follow(disp, CheckListActivity.class);

		String obs = readObs();
		assertTrue(obs, obs.contains("<DataValue>所見</DataValue>") && obs.contains("<DataValue>01</DataValue>") && obs.contains("<DataValue>4</DataValue>"));
		assertEquals("配筋:調査済", rowText((ListView) list.findViewById(R.id.ListViewCheckMain), 1));
	}

	/** 確認: 引用符を含む保存値も入力欄の値のまま表示する */
	@Test
	public void disp_quotedValueStaysInsideField() throws Exception {
		// Stores 10 followed by a double quote as ItemNo 7's value. The rendered input must encode
		// it as &quot; so the quote does not end the value attribute.
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), copyWithValue(ITEMS, 7, "10\""), GROUPS, null);
		CheckListActivity list = openList(mInfo);
		list.findViewById(R.id.btnCheckKakunin).performClick();
		CheckListDispActivity disp = follow(list, CheckListDispActivity.class);
		String html = shadowOf((WebView) disp.findViewById(R.id.wv_checklist_confirm)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("value=\"10&quot;\""));
	}

	/**
	 * Calls the WebView's WebChromeClient.onJsAlert directly with pValues as the message, as the
	 * page's alert would. The JsResult receiver does nothing, and settle then lets the save
	 * finish.
	 */
	private static void alert(Activity pActivity, WebView pWebView, String pValues) throws Exception {
		shadowOf(pWebView).getWebChromeClient().onJsAlert(pWebView, "file://", pValues, new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult pResult) {
			}
		}));
		AppStart.settle(10000);
	}

	/** 署名: 描いて保存すると編集画面に表示され、クリアして保存し直すと白紙になり、編集の保存で Observe/ へ移る */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sign_drawSaveShowsInEditAndMovesOnSave() throws Exception {
		CheckListEditActivity edit = openGroup(openList(mInfo), 2);
		edit.findViewById(R.id.layoutswitcher).findViewWithTag("10").performClick();
		CheckListSignActivity sign = follow(edit, CheckListSignActivity.class);
		ViewGroup root = (ViewGroup) sign.findViewById(R.id.ll_sign_root);
		// The drawing pad is taken to be the last child of ll_sign_root.
		View pad = root.getChildAt(root.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// Down at (10,10), a move to (100,40) and up at (200,60) draw one stroke, all stamped with
		// the same event time.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 60, 0));
		sign.findViewById(R.id.btnCheckSignSave).performClick();

		edit = follow(sign, CheckListEditActivity.class);
		Bitmap shown = signShown(edit);
		// The edit screen's sign item now shows a bitmap 360 px wide that contains dark pixels.
		assertEquals(360, shown.getWidth());
		assertTrue(inked(shown));

		// やり直し: 前回の署名で開いた署名画面をクリアして保存すると、編集画面は白紙を表示する
		edit.findViewById(R.id.layoutswitcher).findViewWithTag("10").performClick();
		sign = follow(edit, CheckListSignActivity.class);
		// Clear followed by save must replace the earlier signature with a blank one; the inked
		// check below then finds no dark pixel.
		sign.findViewById(R.id.btnCheckSignClear).performClick();
		sign.findViewById(R.id.btnCheckSignSave).performClick();
		edit = follow(sign, CheckListEditActivity.class);
		assertFalse(inked(signShown(edit)));
		edit.findViewById(R.id.btnCheckEditSave).performClick();
		AppStart.settle(10000);

		// Only the edit screen's save moves the files. The observe folder then holds S01.jpeg and
		// S01_original.jpeg, named from the sign item's DataNo S01, the S01_temp.jpeg work copy is
		// gone, and the .OBS stores S01.jpeg as that item's value.
		File observe = new File(mInfo.getDATA_PATH() + mDs.getOBSERVEPATH());
		assertTrue(new File(observe, "S01.jpeg").exists() && new File(observe, "S01_original.jpeg").exists());
		assertFalse(new File(mDs.getSignWorkPath() + "Sign/S01_temp.jpeg").exists());
		assertTrue(readObs().contains("<DataValue>S01.jpeg</DataValue>"));
	}

	/**
	 * Tag 10 is the sign item (ItemNo 10). The casts require an ImageView holding a
	 * BitmapDrawable.
	 */
	private static Bitmap signShown(CheckListEditActivity pEdit) {
		ImageView image = (ImageView) pEdit.findViewById(R.id.layoutswitcher).findViewWithTag("10");
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** 署名の線（暗い画素）があるか */
	private static boolean inked(Bitmap pBitmap) {
		// Scans column by column and returns at the first pixel whose red channel is below 128. A
		// white background (red 255) never counts, and only the red channel is checked.
		for (int x = 0; x < pBitmap.getWidth(); x++) {
			for (int y = 0; y < pBitmap.getHeight(); y++) {
				if (Color.red(pBitmap.getPixel(x, y)) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	/** 署名のやり直し: 署名作業フォルダ（Work/Sign/Sign/）の無い端末でも、保存済みの署名を作業フォルダへ写してから署名画面を開く */
	@Test
	public void sign_reopenSeedsWorkCopyWithoutWorkFolder() throws Exception {
		File observe = new File(mInfo.getDATA_PATH() + mDs.getOBSERVEPATH());
		observe.mkdirs();
		// Writes a three-byte file as the saved original signature; the test checks only that it
		// gets copied, never its content.
		Files.write(new File(observe, "S01_original.jpeg").toPath(), new byte[] { 1, 2, 3 });
		File work = new File(mDs.getSignWorkPath() + "Sign");
		// Removes the whole Sign work folder, so opening the sign screen has to recreate it.
		deleteTree(work);

		CheckListEditActivity edit = openGroup(openList(mInfo), 2);
		edit.findViewById(R.id.layoutswitcher).findViewWithTag("10").performClick();

		// Tapping the sign item must have copied the saved original into the recreated folder as
		// S01_original_temp.jpeg.
		assertTrue(new File(work, "S01_original_temp.jpeg").exists());
	}

	/**
	 * Deletes depth-first, so each folder is empty before its own delete, because File.delete does
	 * not remove a non-empty directory. listFiles returns null for a plain file or a missing path,
	 * which ends the recursion.
	 */
	private static void deleteTree(File pFile) {
		File[] children = pFile.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		pFile.delete();
	}

	/** エラーファイル: 物件情報の状況は赤の「エラー」表示、一覧のメニューでメッセージ一覧、編集では該当項目が赤 */
	@Test
	public void errorFile_infoLineRedListShowsMessagesEditMarksItem() throws Exception {
		mInfo.setSTATUS_CHECKLIST(1);
		assertEquals(1, new DataEdit().updateInfoData(mDs, mInfo, 0, true));
		// The error file has one Shift_JIS line: the item number 7, a comma, then the message.
		Files.write(new File(mInfo.getDATA_PATH() + "PERRCHECK.LIST").toPath(), Arrays.asList("7,寸法が未入力です"), Charset.forName("Shift_JIS"));

		InfoActivity info = openInfo(mInfo);
		TextView status = (TextView) info.findViewById(R.id.InfoStatusCheckList);
		assertEquals(info.getString(R.string.info_status_observe_nosend_error), status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());

		info.findViewById(R.id.InfoBtnCheckList).performClick();
		CheckListActivity list = follow(info, CheckListActivity.class);
		// Menu.FIRST + 4 opens the error dialog. Its list shows the message part of each line,
		// here a single entry.
		shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 4);
		Dialog dlg = AppStart.visibleDialogs().get(0);
		ListView msgs = (ListView) dlg.findViewById(R.id.CheckListErrorDlgListView);
		assertEquals(1, msgs.getAdapter().getCount());
		assertEquals("寸法が未入力です", msgs.getAdapter().getItem(0));
		dlg.findViewById(R.id.CheckListErrorDlgBtnCancel).performClick();

		CheckListEditActivity edit = openGroup(list, 0);
		EditText size = (EditText) edit.findViewById(R.id.layoutswitcher).findViewWithTag("7");
		// ItemNo 7's EditText gets a ColorDrawable background of Color.RED because 7 appears in
		// the error file.
		assertEquals(Color.RED, ((ColorDrawable) size.getBackground()).getColor());
	}

	/** 入力チェック: 未調査のグループだけを名前で知らせる */
	@Test
	public void inputCheck_reportsOnlyUnfilledGroups() throws Exception {
		// Group statuses 1, 0 and 0 mean only 基礎 counts as filled, so the message names 配筋 and 署名
		// but not 基礎.
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), ITEMS, GROUPS, new String[] { "1", "0", "0" });
		CheckListActivity list = openList(mInfo);
		list.findViewById(R.id.btnCheckInputCheck).performClick();
		AppStart.settle(10000);

		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.startsWith(list.getString(R.string.checklist_toast_not_researched)));
		assertTrue(msg, msg.contains("配筋") && msg.contains("署名") && !msg.contains("基礎"));
	}

	/** 他物件からの引用: 未選択は知らせ、選んだ物件の同じ DataNo の値を写して保存し、グループは引用済 */
	@Test
	public void inyo_fromOtherProjectCopiesValuesAndSaves() throws Exception {
		// 物件フォルダ名は作成日時（秒）なので、次の秒まで待つ
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		// The sleep before this line ends 10 ms into the next second. For example, at 345 ms past
		// a second it waits 1010 − 345 = 665 ms, landing 10 ms past the next second, so K-200 gets
		// a folder name different from K-100's.
		DataInfo other = makeProject(mDs, "K-200", "県道工事", Robolectric.buildActivity(Activity.class).setup().get());
		// In the other project's .OBS, ItemNo 7 (A05, group 基礎) gets the value 7 and ItemNo 9
		// (B05, group 配筋) gets 8.
		String[][] items = copyWithValue(copyWithValue(ITEMS, 7, "7"), 9, "8");
		new File(other.getDATA_PATH() + mDs.getOBSERVEPATH()).mkdirs();
		writeXml(other.getDATA_PATH() + mDs.getOBSERVEPATH() + File.separator + "K-200.OBS", items, GROUPS, null);

		CheckListActivity list = openList(mInfo);
		list.findViewById(R.id.btnCheckInyo).performClick();
		AppStart.settle(10000);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) dlg.findViewById(R.id.lvCheckListInyo);
		// Only K-200 is offered, as one row.
		assertEquals(1, lv.getAdapter().getCount());
		// Confirming with nothing selected shows the unselected toast and copies nothing; the
		// dialog is then reopened for the real pick.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);
		assertEquals(list.getString(R.string.checklist_toast_unselected), ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.btnCheckInyo).performClick();
		AppStart.settle(10000);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) dlg.findViewById(R.id.lvCheckListInyo)).performItemClick(0);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);

		String obs = readObs();
		assertTrue(obs, obs.contains("<DataValue>7</DataValue>") && obs.contains("<DataValue>8</DataValue>"));
		ListView groups = (ListView) list.findViewById(R.id.ListViewCheckMain);
		// 基礎 shows 調査済(引用) after the copy, while 署名, whose Quotatio is 0, stays 未調査.
		assertEquals("基礎:調査済(引用)", rowText(groups, 0));
		assertEquals("署名:未調査", rowText(groups, 2));
	}

	/** 引用の保存: ステータスが空（未調査）のグループがあっても、後のグループのステータスを点検情報へ写す */
	@Test
	public void inyo_emptyStatusGroupKeepsLaterStatuses() throws Exception {
		// The middle group's Status element is written empty, between a 0 and a 1.
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), ITEMS, GROUPS, new String[] { "0", "", "1" });
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		DataInfo other = makeProject(mDs, "K-200", "県道工事", Robolectric.buildActivity(Activity.class).setup().get());
		new File(other.getDATA_PATH() + mDs.getOBSERVEPATH()).mkdirs();
		writeXml(other.getDATA_PATH() + mDs.getOBSERVEPATH() + File.separator + "K-200.OBS", copyWithValue(ITEMS, 7, "7"), GROUPS, null);

		CheckListActivity list = openList(mInfo);
		list.findViewById(R.id.btnCheckInyo).performClick();
		AppStart.settle(10000);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) dlg.findViewById(R.id.lvCheckListInyo)).performItemClick(0);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);

		// After the quotation save, the status record's second group slot must read 1.
		assertEquals(1, new DataEdit().getObserveData(mDs, mInfo, mInfo.getDATA_PATH()).getSTATUS2());
	}

	/**
	 * Clones each row so the shared static ITEMS is never changed. Only column 5 (DataValue) of
	 * row pIndex is replaced, and calls can be nested to set two values.
	 */
	static String[][] copyWithValue(String[][] pItems, int pIndex, String pValue) {
		String[][] items = new String[pItems.length][];
		for (int i = 0; i < pItems.length; i++) {
			items[i] = pItems[i].clone();
		}
		items[pIndex][5] = pValue;
		return items;
	}

	/** 編集画面の引用: 同じ引用区分のグループから、最後の項目まで値を写す */
	@Test
	public void editInyo_copiesUpToGroupsLastItem() throws Exception {
		// ItemNo 7 (A05), the last item of group 基礎 at position 8, gets 3. 配筋 shares Quotatio 1
		// with 基礎, and replacing A05's first letter with 配筋's QuotatioId B gives B05, ItemNo 9,
		// which must receive 3.
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), copyWithValue(ITEMS, 7, "3"), GROUPS, null);
		CheckListEditActivity edit = openGroup(openList(mInfo), 1);
		edit.findViewById(R.id.btnCheckEditInyo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals("3", ((EditText) edit.findViewById(R.id.layoutswitcher).findViewWithTag("9")).getText().toString());
	}

	/** 戻る: 変更が無ければそのまま、変更があれば保存を尋ね、「いいえ」は保存せずに一覧へ戻る */
	@Test
	public void editBack_asksOnlyWhenChangedAndNoKeepsFile() throws Exception {
		CheckListActivity list = openList(mInfo);
		CheckListEditActivity edit = openGroup(list, 1);
		// With nothing changed, back returns to the list and no dialog is shown.
		edit.findViewById(R.id.btnCheckEditBack).performClick();
		assertTrue(AppStart.describe(edit), AppStart.visibleDialogs().isEmpty());
		list = follow(edit, CheckListActivity.class);

		edit = openGroup(list, 1);
		((EditText) edit.findViewById(R.id.layoutswitcher).findViewWithTag("9")).setText("5");
		// After ItemNo 9 is edited, back asks whether to save. The negative button leaves without
		// saving, so no .OBS file exists and 配筋 stays 未調査.
		edit.findViewById(R.id.btnCheckEditBack).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.checklist_edit_return_message), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle(10000);
		list = follow(edit, CheckListActivity.class);

		assertFalse(new File(obsPath()).exists());
		assertEquals("配筋:未調査", rowText((ListView) list.findViewById(R.id.ListViewCheckMain), 1));
	}

	/** 戻る: 日付テキストだけを変えても保存を尋ねる */
	@Test
	public void editBack_asksWhenOnlyDateTextChanged() throws Exception {
		// Turns ItemNo 9 into an empty DateText item, so typing a date is the only change made.
		String[][] items = copyWithValue(ITEMS, 9, "");
		items[9][1] = "DateText";
		writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), items, GROUPS, null);
		CheckListEditActivity edit = openGroup(openList(mInfo), 1);
		((EditText) edit.findViewById(R.id.layoutswitcher).findViewWithTag("9")).setText("2024/05/01");
		edit.findViewById(R.id.btnCheckEditBack).performClick();

		assertEquals(edit.getString(R.string.checklist_edit_return_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** フリック移動: 指を右へ払うと次のグループを表示し、表示と選択中のグループがそろう */
	@Test
	public void editFlick_rightShowsNextGroup() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The move-operation preference is set to 0 before the edit screen is opened.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.mainlist_setting_checkList_move_operation_type_key), "0").commit();
		CheckListEditActivity edit = openGroup(openList(mInfo), 0);
		ViewFlipper vf = (ViewFlipper) edit.findViewById(R.id.layoutswitcher);
		long t = SystemClock.uptimeMillis();
		// A horizontal move from x 50 to x 400 at the same y is passed straight to onTouch, and it
		// must advance the flipper from child 0 to child 1.
		edit.onTouch(vf, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		edit.onTouch(vf, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 300, 0));
		AppStart.settle(10000);

		assertEquals(1, vf.getDisplayedChild());
	}
}
