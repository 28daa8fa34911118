/*
 * Drives the check-list group edit screen under Robolectric against a local server, then checks
 * both the rebuilt screen and the observation file written to disk. setUp creates and stores a
 * project, then writes a check list in which group 0 holds a line-count item, a pile-order button
 * and one detail block of one row. Each test opens a group through the CheckListActivityTest
 * helpers, acts on views found by tag or by label, and lets background work run with
 * AppStart.settle. It then follows the activity that replaced the screen, because the screen is
 * rebuilt after each action. readObs returns the saved .OBS text, so a test can assert what was
 * persisted as well as what is shown.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static jp.co.dradelor.gweb.apps.activity.CheckListActivityTest.makeProject;
import static jp.co.dradelor.gweb.apps.activity.CheckListActivityTest.openGroup;
import static jp.co.dradelor.gweb.apps.activity.CheckListActivityTest.openList;
import static jp.co.dradelor.gweb.apps.activity.CheckListActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * チェックリストのグループ編集: 杭順（サーバー dpileorder）、行数と明細行、数値キーパッド、明細内の署名の変更
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class CheckListEditActivityTest {

	/**
	 * Gives each test a fresh folder for server data, removed after the test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Started in setUp and stopped in tearDown, once per test.
	 */
	private StandInServer mServer;
	/**
	 * Root that the server serves from; the pile-order tests put PILEORDER.LIST files under it.
	 */
	private File mServerData;
	private DataSystem mDs;
	/**
	 * Project whose unique id J-100 names the server's pile-order folder and whose number K-100
	 * names the .OBS file.
	 */
	private DataInfo mInfo;

	/** 項目: ItemNo, Type, DispName, DataNo, DataList, DataValue, CharType（明細は DetailStart の後、グループの範囲外に続く） */
	static final String[][] ITEMS = {
		{ "0", "Title", "杭打ち", "", "", "", "" },
		{ "1", "LineCnt", "行数", "L01", "D1", "1", "" },
		{ "2", "PileOrder", "杭順取得", "", "D1", "", "" },
		{ "3", "DetailStart", "", "", "D1", "", "" },
		{ "3_0_0", "LineTitleStart", "", "", "", "", "" },
		{ "3_0_1", "Label", "杭番", "", "", "", "" },
		{ "3_0_2", "Label", "X", "", "", "", "" },
		{ "3_0_3", "LineTitleEnd", "", "", "", "", "" },
		{ "3_1_0", "LineItemStart", "", "", "", "", "" },
		{ "3_1_1", "Text", "", "PointNo_1", "", "P1", "" },
		{ "3_1_2", "Text", "", "X_1", "", "", "4" },
		{ "3_1_3", "LineItemEnd", "", "", "", "", "" },
		{ "3_0_9", "DetailEnd", "", "", "", "", "" },
		{ "13", "Title", "寸法", "", "", "", "" },
		{ "14", "Text", "寸法", "B05", "", "", "1" },
	};
	/** グループ: ItemNoFrom, ItemNoTo, GroupNm, Quotatio, QuotatioNm, QuotatioId */
	static final String[][] GROUPS = {
		{ "1", "4", "杭", "0", "", "" },
		{ "5", "6", "寸法", "0", "", "" },
	};
	/** 明細定義 D1: 杭番号（PointNo_）と X（杭番号の数値 CharType 4） */
	static final String DETAIL_ITEMS = detailItem("PointNo_", "") + detailItem("X_", "4");

	/**
	 * Builds one DetailItem fragment for detail D1, using pDataNo as both display name and data
	 * number. Each row's DataNo is this prefix plus the row number: detailItem("X_", "4") defines
	 * the column whose third row the tests see as X_3.
	 */
	static String detailItem(String pDataNo, String pCharType) {
		return "\t<DetailItem>\n\t\t<DetailId>D1</DetailId>\n\t\t<DetailType>2</DetailType>\n\t\t<DispName>" + pDataNo
				+ "</DispName>\n\t\t<Type>Text</Type>\n\t\t<DataNo>" + pDataNo + "</DataNo>\n\t\t<DataValue></DataValue>\n\t\t<Length>5</Length>\n\t\t<CharType>"
				+ pCharType + "</CharType>\n\t\t<Width>0</Width>\n\t</DetailItem>\n";
	}

	/**
	 * The order is required: the device and licence come first, then settings need an activity
	 * context, and writeList needs the project's data path.
	 */
	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		mDs = DataSystemAccess.loadSystemSettings(plain);
		mInfo = makeProject(mDs, "K-100", "市道改良工事", plain);
		// Must match the pileorder/J-100 folders the tests create; changing one means changing the
		// other.
		mInfo.setUNIQUE_ID("J-100");
		// Persists the unique id; the assertion requires updateInfoData to return 1.
		assertEquals(1, new DataEdit().updateInfoData(mDs, mInfo, 0, true));
		writeList(ITEMS);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 明細定義つきのチェックリスト（PCHECK.LIST）を置く */
	private void writeList(String[][] pItems) throws Exception {
		// The path is a plain concatenation of the project data path and the configured check-list
		// file name.
		File file = new File(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE());
		CheckListActivityTest.writeXml(file.getPath(), pItems, GROUPS, null);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Splices the D1 detail definitions in front of every tab-indented CheckVersion tag. If
		// the tag is absent, the file is left unchanged and has no detail definitions.
		Files.write(file.toPath(), xml.replace("\t<CheckVersion>", DETAIL_ITEMS + "\t<CheckVersion>").getBytes(StandardCharsets.UTF_8));
	}

	private String readObs() throws Exception {
		// The file is named after project number K-100; reading fails if the screen has not saved
		// yet.
		return new String(Files.readAllBytes(new File(mInfo.getDATA_PATH() + mDs.getOBSERVEPATH(), "K-100.OBS").toPath()), StandardCharsets.UTF_8);
	}

	private static View tag(Activity pEdit, String pTag) {
		// Searches only inside the layout switcher and returns null when no view carries the tag.
		// Tags are item numbers, for example 3_2_1 is detail row 2, column 1.
		return pEdit.findViewById(R.id.layoutswitcher).findViewWithTag(pTag);
	}

	private static String text(Activity pEdit, String pTag) {
		// Throws if the tagged view is missing or is not an EditText.
		return ((EditText) tag(pEdit, pTag)).getText().toString();
	}

	/** 表示名のボタン（採番・設定ボタンはタグを持たない） */
	private static Button button(View pView, String pText) {
		// Depth-first search in child order that returns the first button whose text equals the
		// label exactly.
		if (pView instanceof Button && pText.equals(((Button) pView).getText().toString())) {
			return (Button) pView;
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				Button found = button(((ViewGroup) pView).getChildAt(i), pText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 杭順: サーバーの杭順リストから、まだ行に無い杭番号だけ行を足して保存し、画面を作り直す */
	@Test
	public void pileOrder_addsRowsForNewPileNumbersFromServer() throws Exception {
		// The server reads pileorder/<unique id>/PILEORDER.LIST, one order,pile-number pair per
		// line in Shift_JIS.
		File dir = new File(mServerData, "pileorder/J-100");
		dir.mkdirs();
		Files.write(new File(dir, "PILEORDER.LIST").toPath(), Arrays.asList("1,P1", "2,P2"), Charset.forName("Shift_JIS"));
		// Group 0 is the pile group, which holds the line count, the pile-order button and the
		// detail.
		CheckListEditActivity edit = openGroup(openList(mInfo), 0);

		button(edit.findViewById(R.id.layoutswitcher), "杭順取得").performClick();
		// Lets the server request and the save finish before the screen is followed.
		AppStart.settle(10000);
		edit = follow(edit, CheckListEditActivity.class);

		// P1 is already row 1 from the ITEMS default, so only P2 is added; the null check on row 3
		// shows the duplicate did not add a row.
		assertEquals("P1", text(edit, "3_1_1"));
		assertEquals("P2", text(edit, "3_2_1"));
		assertNull(tag(edit, "3_3_1"));
		String obs = readObs();
		assertTrue(obs, obs.contains("<ItemNo>3_2_1</ItemNo>") && obs.contains("<DataNo>PointNo_2</DataNo>") && obs.contains("<DataValue>P2</DataValue>"));
	}

	/** 杭順: 明細に入力した値は取得後も残り、足した行は「設定」と同じく明細の見出し行の後から行番号を振る */
	@Test
	public void pileOrder_keepsDetailEditsAndNumbersRowsAfterTitleRow() throws Exception {
		File dir = new File(mServerData, "pileorder/J-100");
		dir.mkdirs();
		// Only P2 is listed, so it lands in row 2 after the existing P1 row.
		Files.write(new File(dir, "PILEORDER.LIST").toPath(), Arrays.asList("2,P2"), Charset.forName("Shift_JIS"));
		CheckListEditActivity edit = openGroup(openList(mInfo), 0);
		((EditText) tag(edit, "3_1_2")).setText("12");

		button(edit.findViewById(R.id.layoutswitcher), "杭順取得").performClick();
		AppStart.settle(10000);
		edit = follow(edit, CheckListEditActivity.class);

		// The unsaved value typed before the request survives the rebuild.
		assertEquals("12", text(edit, "3_1_2"));
		String obs = readObs();
		// Matches the exact element order and tab layout of the saved item, so any change in the
		// writer's formatting breaks this check.
		assertTrue(obs, obs.contains("<ItemNo>3_2_1</ItemNo>\n\t\t<TableId>1</TableId>\n\t\t<RowCnt>1</RowCnt>\n\t\t<ColCnt>1</ColCnt>\n\t\t<Row>6</Row>"));
	}

	/** 行数: 「設定」で行を足すと入力値ごと .OBS に書かれ、減らすと後ろの行が消える */
	@Test
	public void lineCount_addsAndRemovesDetailRows() throws Exception {
		CheckListEditActivity edit = openGroup(openList(mInfo), 0);
		((EditText) tag(edit, "3_1_2")).setText("12");
		((EditText) tag(edit, "1")).setText("3");
		button(edit.findViewById(R.id.layoutswitcher), "設定").performClick();
		edit = follow(edit, CheckListEditActivity.class);

		// Row 1 keeps the typed value, and the new row 3 starts empty.
		assertEquals("12", text(edit, "3_1_2"));
		assertEquals("", text(edit, "3_3_2"));
		String obs = readObs();
		// The three contains checks are independent, so the 12 may come from row 1 rather than row
		// 3.
		assertTrue(obs, obs.contains("<ItemNo>3_3_2</ItemNo>") && obs.contains("<DataNo>X_3</DataNo>") && obs.contains("<DataValue>12</DataValue>"));

		((EditText) tag(edit, "1")).setText("1");
		button(edit.findViewById(R.id.layoutswitcher), "設定").performClick();
		edit = follow(edit, CheckListEditActivity.class);

		assertNull(tag(edit, "3_2_1"));
		obs = readObs();
		assertFalse(obs, obs.contains("<ItemNo>3_2_") || obs.contains("<ItemNo>3_3_"));
		assertTrue(obs, obs.contains("<ItemNo>3_1_2</ItemNo>") && obs.contains("<DataValue>12</DataValue>"));
	}

	/** 行数: 明細が2つある画面で一方の行数を減らしても、もう一方の同じ番号の行は残る */
	@Test
	public void lineCount_lowerRemovesRowsOfItsOwnDetailOnly() throws Exception {
		// Builds two details, for t = 1 and t = 3. For t = 1 that is LineCnt item 0 (L01),
		// DetailStart 1, rows 1_1_* and 1_2_*, and end 1_0_9; for t = 3 it is LineCnt 2 (L03),
		// DetailStart 3, rows 3_*_* and end 3_0_9. Each detail starts with 2 rows.
		List<String[]> items = new ArrayList<String[]>();
		for (int t = 1; t <= 3; t += 2) {
			items.add(new String[] { String.valueOf(t - 1), "LineCnt", "行数", "L0" + t, "D1", "2", "" });
			items.add(new String[] { String.valueOf(t), "DetailStart", "", "", "D1", "", "" });
			for (int r = 1; r <= 2; r++) {
				items.add(new String[] { t + "_" + r + "_0", "LineItemStart", "", "", "", "", "" });
				items.add(new String[] { t + "_" + r + "_1", "Text", "", "X_" + r, "", "", "" });
				items.add(new String[] { t + "_" + r + "_2", "LineItemEnd", "", "", "", "", "" });
			}
			items.add(new String[] { t + "_0_9", "DetailEnd", "", "", "", "", "" });
		}
		CheckListActivityTest.writeXml(mInfo.getDATA_PATH() + mDs.getJCHECKLISTFILE(), items.toArray(new String[0][]),
				new String[][] { { "1", "2", "明細1", "0", "", "" }, { "3", "4", "明細2", "0", "", "" } }, null);
		CheckListEditActivity edit = openGroup(openList(mInfo), 1);
		((EditText) tag(edit, "2")).setText("1");
		// Limits the label search to the view tagged CKG1, so one particular set button is pressed
		// when several share the label.
		button(tag(edit, "CKG1"), "設定").performClick();
		edit = follow(edit, CheckListEditActivity.class);

		assertNull(tag(edit, "3_2_1"));
		// Row 2 of the first detail must survive although the second detail lost its row 2.
		assertNotNull(tag(edit, "1_2_1"));
	}

	/** 署名: 署名画面から戻ると、明細とその後のグループの未保存の入力が残る */
	@Test
	public void sign_backKeepsUnsavedEditsInAndAfterDetail() throws Exception {
		// Index 13 is the 寸法 title; it is blanked and then replaced by a Sign item with data
		// number S01.
		String[][] items = CheckListActivityTest.copyWithValue(ITEMS, 13, "");
		items[13] = new String[] { "13", "Sign", "検査者", "S01", "", "", "" };
		writeList(items);
		CheckListEditActivity edit = openGroup(openList(mInfo), 1);
		((EditText) tag(edit, "3_1_2")).setText("12");
		((EditText) tag(edit, "14")).setText("7");
		// Clicking the sign item opens the sign screen without saving the edits typed above.
		tag(edit, "13").performClick();
		CheckListSignActivity sign = follow(edit, CheckListSignActivity.class);
		sign.findViewById(R.id.btnCheckSignBack).performClick();
		edit = follow(sign, CheckListEditActivity.class);

		assertEquals("12", text(edit, "3_1_2"));
		assertEquals("7", text(edit, "14"));
	}

	/**
	 * Sends a single touch-down at (5, 5) to open the keypad and returns the latest dialog. If no
	 * dialog opened, that may be an older one.
	 */
	private static Dialog keypad(View pField) {
		long t = SystemClock.uptimeMillis();
		pField.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the keypad keys in the given order.
	 */
	private static void press(Dialog pKeypad, int... pIds) {
		for (int id : pIds) {
			pKeypad.findViewById(id).performClick();
		}
	}

	/** 数値キーパッド: 数字・小数点・符号（+ → -）を OK で欄へ、取消は欄を変えない。杭番号（X）は ±50 を超える数字を受けない */
	@Test
	public void keypad_okWritesFieldCancelKeepsItPileRangeHolds() throws Exception {
		CheckListEditActivity edit = openGroup(openList(mInfo), 1);
		View size = tag(edit, "14");
		Dialog pad = keypad(size);
		// Types 1, 2, dot and 5, then presses the sign key twice; the expected -12.5 shows that
		// the second press leaves a minus.
		press(pad, R.id.button_1, R.id.button_2, R.id.button_dot, R.id.button_5, R.id.button_hyphen, R.id.button_hyphen, R.id.button_ok);
		assertEquals("-12.5", text(edit, "14"));
		assertFalse(pad.isShowing());

		pad = keypad(size);
		// A reopened keypad starts from the field's current value.
		assertEquals("-12.5", ((EditText) pad.findViewById(R.id.edittext_inputted)).getText().toString());
		// Clear, 9, then cancel must leave the field as it was.
		press(pad, R.id.imagebutton_clear_all, R.id.button_9, R.id.button_cancel);
		assertEquals("-12.5", text(edit, "14"));

		pad = keypad(tag(edit, "3_1_2"));
		// The expected -50 means the 1 after the 5 was refused, since 51 exceeds the limit of 50
		// for CharType 4.
		press(pad, R.id.button_5, R.id.button_1, R.id.button_hyphen, R.id.button_0, R.id.button_ok);
		assertEquals("-50", text(edit, "3_1_2"));
	}

	/** 明細内の署名が変わっていれば、保存でそのグループ（項目の位置ではなく）が調査済になる */
	@Test
	public void save_changedSignInDetailMarksItsGroup() throws Exception {
		// Index 10 is detail item 3_1_2; it becomes a Sign whose last column is set to changed,
		// which the test relies on to make the sign count as changed.
		String[][] items = CheckListActivityTest.copyWithValue(ITEMS, 10, "");
		items[10][1] = "Sign";
		items[10][6] = "changed";
		writeList(items);
		CheckListActivity list = openList(mInfo);
		CheckListEditActivity edit = openGroup(list, 0);

		edit.findViewById(R.id.btnCheckEditSave).performClick();
		AppStart.settle(10000);
		// Saving returns to the list, whose rows show each group's status.
		list = follow(edit, CheckListActivity.class);

		ListView lv = (ListView) list.findViewById(R.id.ListViewCheckMain);
		// The changed sign sits in the detail, yet the pile group is marked surveyed and the 寸法
		// group stays unsurveyed.
		assertEquals("杭:調査済", rowText(lv, 0));
		assertEquals("寸法:未調査", rowText(lv, 1));
	}
}
