/*
 * Exercises the photo detail screen and its viewer. Each test prepares a project and photo list
 * through PictureTestSupport, shoots a slot, reopens it, and then drives buttons and dialogs,
 * checking both the screen and what DataEdit reads back from the project's image data.
 * openShotPhoto and openBoardPhoto share one path: shoot the first grid slot, click it again, and
 * follow to PictureDispActivity. The board variant first configures a red board, so pixels of the
 * saved JPEG can prove where the board was drawn. saved(n) re-reads the stored list on each call,
 * so assertions see what was written rather than objects held in memory.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 写真詳細と拡大表示: 撮影済みの写真を一覧から開く (単写真とグループの写真)、情報編集、黒板位置、回転
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PictureDispActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private PictureTestSupport mSupport;

	@After
	public void tearDown() {
		mSupport.stop();
	}

	/** 一覧で1枚撮影し、その写真を開く */
	private PictureDispActivity openShotPhoto() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);
		// The first click starts the camera for the empty slot; after shoot returns, the same
		// click opens the now-shot photo instead.
		PictureTestSupport.clickRow(grid, 0);
		PictureTestSupport.shoot(list);
		PictureTestSupport.clickRow(grid, 0);
		return (PictureDispActivity) AppStart.follow(list);
	}

	@Test
	public void detail_showsShotPhotoWithReshootMenu_andShootsTheNextSlotWithTheBoard() throws Exception {
		PictureDispActivity disp = openBoardPhoto();

		assertEquals("着工前全景", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
		assertTrue(((ImageView) disp.findViewById(R.id.PictureDispImageDisp)).getDrawable() != null);
		// 一覧の読み込み後に作られたメニュー: 再撮影
		Menu menu = shadowOf(disp).getOptionsMenu();
		// Menu.FIRST + 2 is the item checked for reshooting; its title must match the reshoot
		// string.
		assertEquals(disp.getString(R.string.picture_disp_btn_reshoot), menu.findItem(Menu.FIRST + 2).getTitle().toString());
		// 次へ: 未撮影の次の枠
		assertTrue(!((Button) disp.findViewById(R.id.btnPicPrev)).isEnabled());
		disp.findViewById(R.id.btnPicNext).performClick();
		// Moving to another slot loads after the click, so settle lets the main looper catch up
		// before the name is read.
		AppStart.settle(5000);
		assertEquals("位置写真", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());

		// 次の未撮影の枠 (GPS 必須でない) のカメラ: 工事の黒板で撮影し、保存する
		shootNextSlot(disp);
		// Index 2 is the third slot, reached because shootNextSlot presses Next once more from the
		// second slot; a nonzero STATUS marks it shot.
		assertTrue(saved(2).getSTATUS() != 0);
		// The rotation test turns this photo into 600x800, so unrotated it is 800x600, and (780,
		// 140) sits near the top-right corner, where board position 3 puts the red board.
		assertTrue(PictureTestSupport.isBoard(BitmapFactory.decodeFile(mSupport.imagePath() + saved(2).getDATA_FILE()).getPixel(780, 140)));
	}

	@Test
	public void shootUntakenSlot_projectBoardSizeUnset_savesSizeOne() throws Exception {
		// Passing 0 leaves the project board size unset, as the test name calls it, and the saved
		// slot is expected to fall back to 1.0.
		PictureDispActivity disp = openBoardPhoto(0);
		disp.findViewById(R.id.btnPicNext).performClick();
		AppStart.settle(5000);
		shootNextSlot(disp);
		assertEquals(1.0f, saved(2).getBLACKBOARD_SIZE(), 0.001f);
	}

	@Test
	public void preview_opensViewerThatZoomsAndGoesBack() throws Exception {
		PictureDispActivity disp = openShotPhoto();

		disp.findViewById(R.id.PictureDispBtnPreview).performClick();
		Activity view = AppStart.follow(disp);
		ImageView image = (ImageView) view.findViewById(R.id.picture_view_image_disp);
		assertTrue(image.getDrawable() != null);

		view.findViewById(R.id.PictureViewBtnZoomIn).performClick();
		// One zoom-in doubles the scale to 2; two zoom-outs then halve it twice, 2 to 1 to 0.5.
		assertEquals(2f, image.getScaleX(), 0.001f);
		view.findViewById(R.id.PictureViewBtnZoomOut).performClick();
		view.findViewById(R.id.PictureViewBtnZoomOut).performClick();
		assertEquals(0.5f, image.getScaleY(), 0.001f);
		view.findViewById(R.id.PictureViewBtnBack).performClick();
		// Back finishes the viewer rather than starting another screen.
		assertTrue(view.isFinishing());
	}

	@Test
	public void groupScreen_shootsMemberAndOpensItsDetail() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		// Row 2 is the two-photo group, so clicking it opens the group screen instead of the
		// camera.
		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 2);
		Activity group = AppStart.follow(list);
		GridView grid = (GridView) group.findViewById(R.id.picture_group_gridview_pictures);
		assertEquals(2, grid.getAdapter().getCount());

		// Member 1 is not yet shot: the first click starts the camera and the second, after shoot,
		// opens its detail.
		PictureTestSupport.clickRow(grid, 1);
		PictureTestSupport.shoot(group);
		PictureTestSupport.clickRow(grid, 1);
		PictureDispActivity disp = (PictureDispActivity) AppStart.follow(group);

		assertEquals("配筋完了", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
	}

	private DataImage saved(int pIndex) {
		// Reads the image list fresh from disk on each call and indexes it in stored order; an
		// index past the end throws.
		return new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH()).get(pIndex);
	}

	@Test
	public void infoEdit_refusesQuoteAndOverlongName_savesValidName() throws Exception {
		PictureDispActivity disp = openShotPhoto();
		// The first name contains a single quote and the second is 26 characters long; each is
		// refused with the message at the same index in messages.
		String[] names = { "着工前'全景", "一二三四五六七八九十一二三四五六七八九十一二三四五六" };
		int[] messages = { R.string.picture_disp_message_input_error_nm2, R.string.picture_disp_message_input_error_nm1 };
		for (int i = 0; i < names.length; i++) {
			disp.findViewById(R.id.PictureDispBtnInfoEdit).performClick();
			Dialog edit = ShadowDialog.getLatestDialog();
			((EditText) edit.findViewById(R.id.PictureDispInfoInputPictureNm)).setText(names[i]);
			edit.findViewById(R.id.PictureDispInfoInputBtnOK).performClick();
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(disp.getString(messages[i]), shadowOf(refused).getMessage().toString());
			refused.dismiss();
			// After each refusal the stored name is still the one from the image set.
			assertEquals("着工前全景", saved(0).getIMAGE_NM());
		}

		disp.findViewById(R.id.PictureDispBtnInfoEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.PictureDispInfoInputPictureNm)).setText("橋脚全景");
		edit.findViewById(R.id.PictureDispInfoInputBtnOK).performClick();
		AppStart.settle(5000);
		// A valid name is both written to storage and shown on the screen after settling.
		assertEquals("橋脚全景", saved(0).getIMAGE_NM());
		assertEquals("橋脚全景", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
	}

	/** 情報編集でコメントを入力し、名称の誤りで確定を拒まれる: コメントは画面に残り、保存はされない。そして戻る */
	private AlertDialog holdCommentAndGoBack(PictureDispActivity pDisp) {
		pDisp.findViewById(R.id.PictureDispBtnInfoEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.PictureDispInfoInputComment)).setText("型枠確認");
		((EditText) edit.findViewById(R.id.PictureDispInfoInputPictureNm)).setText("着工前'全景");
		edit.findViewById(R.id.PictureDispInfoInputBtnOK).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The comment is held only on the screen, because the confirm was refused.
		assertEquals("", saved(0).getCOMMENT());
		// With unsaved input, Back asks for confirmation instead of leaving at once.
		pDisp.findViewById(R.id.PictureDispBtnBack).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pDisp.getString(R.string.info_message_return_confirm), shadowOf(ask).getMessage().toString());
		return ask;
	}

	@Test
	public void back_withUnsavedComment_asks_NoLeavesUnsaved_YesSaves() throws Exception {
		PictureDispActivity disp = openShotPhoto();

		// No leaves without saving; the screen still returns to the list, from which the test
		// reopens the photo.
		holdCommentAndGoBack(disp).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle(5000);
		PictureActivity list = (PictureActivity) AppStart.follow(disp);
		assertEquals("", saved(0).getCOMMENT());

		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 0);
		disp = (PictureDispActivity) AppStart.follow(list);
		// Yes saves the held comment and then starts the photo list.
		holdCommentAndGoBack(disp).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(5000);
		assertEquals(PictureActivity.class.getName(), shadowOf(disp).getNextStartedActivity().getComponent().getClassName());
		assertEquals("型枠確認", saved(0).getCOMMENT());
	}

	/** 黒板ありの工事で1枚撮影し、その写真を開く */
	private PictureDispActivity openBoardPhoto() throws Exception {
		// Board size 1 is the value the board tests use unless they pass their own.
		return openBoardPhoto(1);
	}

	/** openBoardPhoto と同じく、工事の黒板サイズを pBoardSize にして開く */
	private PictureDispActivity openBoardPhoto(float pBoardSize) throws Exception {
		File serverData = mTemp.newFolder();
		mSupport = PictureTestSupport.open(serverData);
		// The board must be configured before startList, so the list and the photos are built with
		// it.
		mSupport.blackBoard(serverData, pBoardSize);
		PictureActivity list = mSupport.startList();
		GridView grid = (GridView) list.findViewById(R.id.gridview_pictures);
		PictureTestSupport.clickRow(grid, 0);
		PictureTestSupport.shoot(list);
		PictureTestSupport.clickRow(grid, 0);
		return (PictureDispActivity) AppStart.follow(list);
	}

	/** 次の枠へ進み、その枠をカメラで (工事の黒板で) 撮影して保存する */
	private void shootNextSlot(PictureDispActivity pDisp) throws Exception {
		pDisp.findViewById(R.id.btnPicNext).performClick();
		AppStart.settle(5000);
		// Drains every activity start queued for a result, so that shoot later finds the camera
		// start made by the camera button and not an earlier one.
		while (shadowOf(pDisp).getNextStartedActivityForResult() != null) {
		}
		pDisp.findViewById(R.id.PictureDispBtnCamera).performClick();
		// The camera button first raises a confirmation; accepting it lets the camera start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(5000);
		PictureTestSupport.shoot(pDisp);
	}

	@Test
	public void boardPhoto_positionDialogAndRotate_reRenderAndSave() throws Exception {
		PictureDispActivity disp = openBoardPhoto();
		// Board tests reopen the first slot's JPEG by a fixed name that begins with the project
		// number K-200.
		String jpg = mSupport.imagePath() + "K-200_1_1_1.jpg";

		// 位置: 右下へ。表示用の写真は原本から作り直される
		disp.findViewById(R.id.PictureDispBtnBlackBoardPosition).performClick();
		// Position 9 puts the board at the bottom-right.
		ShadowDialog.getLatestDialog().findViewById(R.id.PictureDispPositionBtnPosition9).performClick();
		AppStart.settle(10000);
		Bitmap moved = BitmapFactory.decodeFile(jpg);
		// On the 800x600 photo, (780, 580) is near the bottom-right and (780, 140) near the
		// top-right, where the board was before.
		assertTrue(PictureTestSupport.isBoard(moved.getPixel(780, 580)));
		assertTrue(!PictureTestSupport.isBoard(moved.getPixel(780, 140)));
		assertEquals(9, saved(0).getBLACKBOARD_POSITION());

		// 回転: 90度、縦長になる
		disp.findViewById(R.id.PictureDispBtnRotate).performClick();
		AppStart.settle(10000);
		Bitmap rotated = BitmapFactory.decodeFile(jpg);
		// A 90 degree turn swaps the sides, so 800x600 becomes 600x800.
		assertEquals(600, rotated.getWidth());
		assertEquals(800, rotated.getHeight());
		assertEquals(90, saved(0).getAngle());
	}

	@Test
	public void boardPhoto_commentEdit_writesBbx_andBackReturnsToList() throws Exception {
		PictureDispActivity disp = openBoardPhoto();

		disp.findViewById(R.id.PictureDispBtnBlackBoardCommentEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The screen description is captured before editing and is used as the failure message if
		// the board file lacks the text.
		String screen = AppStart.describe(disp);
		((EditText) edit.findViewById(R.id.PictureDispBlackBoardInputDlgInputItem02)).setText("型枠確認");
		edit.findViewById(R.id.PictureDispBlackBoardInputDlgBtnOK).performClick();
		AppStart.settle(10000);
		// The board text goes to a .bbx file beside the photo and is read as UTF-8.
		String bbx = new String(Files.readAllBytes(new File(mSupport.imagePath() + "K-200_1_1_1.bbx").toPath()), "UTF-8");
		assertTrue(screen + bbx, bbx.contains("型枠確認"));

		// 変更は保存済み: 戻るは尋ねずに一覧へ
		disp.findViewById(R.id.PictureDispBtnBack).performClick();
		assertEquals(PictureActivity.class.getName(), shadowOf(disp).getNextStartedActivity().getComponent().getClassName());
	}
}
