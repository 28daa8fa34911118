package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.view.Menu;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 写真詳細と拡大表示: 撮影済みの写真を一覧から開く (単写真とグループの写真)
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
		PictureTestSupport.clickRow(grid, 0);
		PictureTestSupport.shoot(list);
		PictureTestSupport.clickRow(grid, 0);
		return (PictureDispActivity) PictureTestSupport.follow(list);
	}

	@Test
	public void detail_showsShotPhotoWithReshootMenu() throws Exception {
		PictureDispActivity disp = openShotPhoto();

		assertEquals("着工前全景", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
		assertTrue(((ImageView) disp.findViewById(R.id.PictureDispImageDisp)).getDrawable() != null);
		// 一覧の読み込み後に作られたメニュー: 再撮影
		Menu menu = shadowOf(disp).getOptionsMenu();
		assertEquals(disp.getString(R.string.picture_disp_btn_reshoot), menu.findItem(Menu.FIRST + 2).getTitle().toString());
		// 次へ: 未撮影の次の枠
		assertTrue(!((Button) disp.findViewById(R.id.btnPicPrev)).isEnabled());
		disp.findViewById(R.id.btnPicNext).performClick();
		AppStart.settle(5000);
		assertEquals("位置写真", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
	}

	@Test
	public void preview_opensViewerThatZoomsAndGoesBack() throws Exception {
		PictureDispActivity disp = openShotPhoto();

		disp.findViewById(R.id.PictureDispBtnPreview).performClick();
		Activity view = PictureTestSupport.follow(disp);
		ImageView image = (ImageView) view.findViewById(R.id.picture_view_image_disp);
		assertTrue(image.getDrawable() != null);

		view.findViewById(R.id.PictureViewBtnZoomIn).performClick();
		assertEquals(2f, image.getScaleX(), 0.001f);
		view.findViewById(R.id.PictureViewBtnZoomOut).performClick();
		view.findViewById(R.id.PictureViewBtnZoomOut).performClick();
		assertEquals(0.5f, image.getScaleY(), 0.001f);
		view.findViewById(R.id.PictureViewBtnBack).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void groupScreen_shootsMemberAndOpensItsDetail() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 2);
		Activity group = PictureTestSupport.follow(list);
		GridView grid = (GridView) group.findViewById(R.id.picture_group_gridview_pictures);
		assertEquals(2, grid.getAdapter().getCount());

		PictureTestSupport.clickRow(grid, 1);
		PictureTestSupport.shoot(group);
		PictureTestSupport.clickRow(grid, 1);
		PictureDispActivity disp = (PictureDispActivity) PictureTestSupport.follow(group);

		assertEquals("配筋完了", ((TextView) disp.findViewById(R.id.PictureDispPictureNm)).getText().toString());
	}
}
