package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.CoreScreens.follow;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.message;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 工事情報 (InfoActivity): 一覧の新規・表示から開き、入力の確認、保存、戻る、各画面への移動
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private DataSystem mDs;

	@Before
	public void setUp() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		mDs = CoreScreens.dataSystem();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 一覧のボタンから情報画面を開く */
	private InfoActivity open(int pButton) throws Exception {
		Activity main = AppStart.launch();
		main.findViewById(pButton).performClick();
		return follow(main);
	}

	private void type(Activity pActivity, int pId, String pText) {
		((EditText) pActivity.findViewById(pId)).setText(pText);
	}

	@Test
	public void newProject_isSavedAndListedOnReturn() throws Exception {
		InfoActivity info = open(R.id.MainListBtnNew);
		type(info, R.id.InfoEditBukkenNo, "K-200");
		type(info, R.id.InfoEditBukkenNm, "橋梁補修工事");
		type(info, R.id.InfoEditAddress, "東京都千代田区");

		info.findViewById(R.id.InfoBtnSave).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		info.findViewById(R.id.InfoBtnBack).performClick();
		Activity main = follow(info);

		File[] dirs = new File(mDs.getBASEPATH()).listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		assertTrue(new File(dirs[0], "INFO.DAT").exists() && new File(dirs[0], "SCHEDULE.DAT").exists());
		DataInfo saved = new DataEdit().getInfoData(mDs, dirs[0].getPath() + File.separator);
		assertEquals("橋梁補修工事", saved.getPROJECT_NM());
		assertEquals("東京都千代田区", saved.getPROJECT_ADDRESS());
		String screen = AppStart.describe(main);
		assertEquals(screen, 1, ((ListView) main.findViewById(R.id.MainListBukkenList)).getAdapter().getCount());
		assertTrue(screen, screen.contains("K-200"));
	}

	@Test
	public void inputChecks_refuseWithTheCodesMessages() throws Exception {
		InfoActivity info = open(R.id.MainListBtnNew);
		String longText = new String(new char[175]).replace('\0', 'あ');
		String[][] cases = {
				{ "", "名前", "", info.getString(R.string.info_message_input_error_no1) },
				{ "Ｋ１", "名前", "", info.getString(R.string.info_message_input_error_no2) },
				{ "123456789012345678901", "名前", "", info.getString(R.string.info_message_input_error_no3) },
				{ "K-1", longText.substring(0, 61), "", info.getString(R.string.info_message_input_error_nm1) },
				{ "K-1", "名前", longText, info.getString(R.string.info_message_input_error_address1) },
				{ "K-1", "名前", "O'Hare", info.getString(R.string.info_message_input_error_address2) } };
		for (String[] c : cases) {
			type(info, R.id.InfoEditBukkenNo, c[0]);
			type(info, R.id.InfoEditBukkenNm, c[1]);
			type(info, R.id.InfoEditAddress, c[2]);
			info.findViewById(R.id.InfoBtnSave).performClick();
			assertEquals(c[0], c[3], message());
		}
		assertEquals(0, new File(mDs.getBASEPATH()).listFiles(File::isDirectory).length);
	}

	@Test
	public void existingProject_backAsksToSaveAndSaves() throws Exception {
		DataInfo made = CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		assertEquals("県道工事", ((EditText) info.findViewById(R.id.InfoEditBukkenNm)).getText().toString());
		type(info, R.id.InfoEditBukkenNm, "県道改良工事");

		info.findViewById(R.id.InfoBtnBack).performClick();
		assertEquals(info.getString(R.string.info_message_return_confirm), message());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("県道改良工事", new DataEdit().getInfoData(mDs, made.getDATA_PATH()).getPROJECT_NM());
		assertTrue(AppStart.describe(follow(info)).contains("県道改良工事"));
	}

	@Test
	public void buttons_handOverToScreensAndMap() throws Exception {
		CoreScreens.project(mDs, "K-1", "県道工事");
		InfoActivity info = open(R.id.MainListBtnDisp);
		type(info, R.id.InfoEditAddress, "大阪市北区");
		int[] buttons = { R.id.InfoBtnPicture, R.id.InfoBtnFileKanri, R.id.InfoBtnSeting };
		Class<?>[] screens = { PictureActivity.class, FileKanriActivity.class, InfoPatternActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			info.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
		info.findViewById(R.id.InfoBtnMap).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=大阪市北区", map.getData().toString());
	}
}
