/*
 * Full-screen viewer for one photo whose file path arrives as delivery data under the IMAGEFILE
 * key. onCreate builds the layout and wires the back, zoom-out and zoom-in image buttons to this
 * class's onClick. initialize_begin then fetches the DataSystem, DataInfo and path, and
 * initialize_end decodes and shows the file. Zoom scales the ImageView itself and never decodes
 * the bitmap again. The menu and the device back key lead to the same finish or button-click
 * paths, and those actions are logged through LogAccess with the same DataInfo and DataSystem.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真拡大画面
 * 
 * 写真を表示します
 * 
 */
public class PictureViewActivity extends GWebBaseActivity
								implements View.OnClickListener 												
{	
	/** 受け渡しデータ名：写真ファイルパス */
	public static final String DELI_KEY_DATA_FILE = "IMAGEFILE";	
	
	/**
	 * These are compile-time constants (final fields with constant initialisers), which is what
	 * lets onOptionsItemSelected use them as case labels. They count up by one from Menu.FIRST.
	 */
	private final int MENU_ID_RETURN		= Menu.FIRST;
	private final int MENU_ID_ZOOMOUT		= Menu.FIRST + 1;
	private final int MENU_ID_ZOOMIN		= Menu.FIRST + 2;
	
	/**
	 * The three button fields are filled in onCreate from the inflated control layout. The zoom
	 * buttons are also clicked from code in onOptionsItemSelected, so menu zoom and on-screen zoom
	 * run the same onClick code.
	 */
	private ImageView mbtnCancel;																	// 戻るボタン
	private ImageView mbtnZoomOut;																	// 縮小ボタン
	private ImageView mbtnZoomIn;																	// 拡大ボタン
	
	private DataSystem mDataSystem;
	private DataInfo mDataInfo; 
	/**
	 * Stays null until initialize_begin reads the delivery data, and dispImage builds a File from
	 * it, so initialize_begin must run before dispImage.
	 */
	private String mCurrentDispImagePath = null;													// 現在表示画像パス
	private ImageView viewPic;																		// 写真表示用コントロール
		
	/************************************************
	 * 画面表示処理
	 *
	 * @param pSavedInstanceState 状況保存用変数
	 * 
	 * 
	 * 画面表示を行う.
	 *
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState) 
	{
		// 画面をセットする。
		setContentView(R.layout.picture_view);
		
		// 内部のレイアウトを作成。
		ViewGroup layout = (ViewGroup) findViewById(R.id.picture_view);
		// Passing layout as the root attaches picture_view_control inside picture_view. Because a
		// root is given, inflate returns that root, so the button lookups below search the whole
		// picture_view group.
		View child = getLayoutInflater().
				inflate(R.layout.picture_view_control, layout); 
			
		// 戻るボタン
		mbtnCancel = (ImageView) child.findViewById(R.id.PictureViewBtnBack);
		mbtnCancel.setOnClickListener(this);
		
		// 縮小ボタン
		mbtnZoomOut = (ImageView) child.findViewById(R.id.PictureViewBtnZoomOut);
		mbtnZoomOut.setOnClickListener(this);
		
		// 拡大ボタン
		mbtnZoomIn = (ImageView) child.findViewById(R.id.PictureViewBtnZoomIn);
		mbtnZoomIn.setOnClickListener(this);		
		
		// super.onCreate is called only after the content view and button listeners are in place,
		// so work the base class does during creation already sees these views.
		super.onCreate(pSavedInstanceState);				
	}	
	
	/*************************************************************************************
	 * onDestroy
	 * 
	 * onDestroyイベント
	 * (戻る処理・メニュー操作以外の方法でActivityが破棄された場合)
	 * 
	 ************************************************************************************/
	@Override
	protected void onDestroy() {
 		super.onDestroy();
 		
	}
	
	/**************************************************************************
	 * 初期処理(１)
	 * 前画面から引き渡されたObjectを取得、表示中のデータを取得する.
	 *
	 * 
	 * 前画面から引き渡されたObjectを取得し、表示中のデータを取得する.
	 * 
	 * 処理詳細
	 * 　１．自動送信を有効にする
	 * 　２．オブジェクトを取得する
	 * 　３．処理概要表示
	 * 
	 **************************************************************************/
	@Override
	protected void initialize_begin()
	{
		
		// 自動送信必須
		mIsAutoSendAvailable = true;
		
		// オブジェクトを取得する
		mDataSystem = getDataSystem();
		// Both objects are passed to every LogAccess call in this class, so they are set here
		// before any menu, key or display logging happens.
		mDataInfo = getDataInfo();
		
		// 画面を表示する
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"initialize_begin","\u5199\u771f\u62e1\u5927\u8868\u793a\u753b\u9762 \u8868\u793a",null,"0",mDataInfo,mDataSystem);		
		
		viewPic = (ImageView) findViewById(R.id.picture_view_image_disp);
		
		// 写真パスを取得します
		mCurrentDispImagePath = (String) getDeliveryData(PictureViewActivity.class, PictureViewActivity.DELI_KEY_DATA_FILE);
	}

	/**************************************************************************
	 * 初期処理(２)
	 *
	 * 画像表示
	 *
	 **************************************************************************/
	@Override
	protected void initialize_end() {		
		
		// 画像の表示制御
		this.dispImage();		
	}
	
	/**************************************************************************
	 * 初期処理(３)
	 * 表示データ更新処理
	 * 
	 * 表示データ更新処理を行う。
	 * (表示時・画面戻し時にのみ呼び出される)
	 * ※クラス変数に既にデータが組み込まれていることが前提。
	 * 
	 **************************************************************************/
	@Override
	protected void dispDataRefresh() {
		
		// 操作ログ
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"dispDataRefresh","\u518d\u8868\u793a\u51e6\u7406 \u958b\u59cb",null,"0",mDataInfo,mDataSystem);
	}	
	
	/**************************************************************************
	 * onCreateOptionsMenu
	 *
	 * 端末の「MENU」ボタンを押下した際に動作するイベントを実装したメソッド。
	 * メニューを作成する。
	 * 
	 * 処理詳細
	 * １．オプションを親クラスから追加する。
	 * ２．戻るメニューを作成する
	 * 
	 **************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) 
	{
		// オプションメニューを作成して、作成したメニューを親クラスに渡す。
		super.onCreateOptionsMenu(pMenu);
		
	    MenuItem itemOut = pMenu.add(0,
				MENU_ID_RETURN, 0, getString(R.string.common_btn_back));
		itemOut.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
	    return true;
	}
		
	/**************************************************************************
	 * onOptionsItemSelected
	 *
	 * メニュー選択時に行う処理
	 * (戻る・ズームアウト・ズームインの押下処理)
	 * 
	 * 処理詳細
	 * １．ログ出力
	 * ２．各処理を実行
	 * 
	 **************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) 
	{
		// The zoom cases forward to performClick on the matching button, so the scale change is
		// coded once, in onClick. The return case logs and then finishes.
		switch(pItem.getItemId()){
		case MENU_ID_RETURN:
			// 戻る
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"onOptionsItemSelected",
					"\u30aa\u30d7\u30b7\u30e7\u30f3\u30e1\u30cb\u30e5\u30fc \u623b\u308b\u30dc\u30bf\u30f3 \u62bc\u4e0b",null,"0",mDataInfo,mDataSystem);
			this.finish();
			return true;
			
		case MENU_ID_ZOOMOUT:
			// ズームアウト
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"onOptionsItemSelected",
					"\u30aa\u30d7\u30b7\u30e7\u30f3\u30e1\u30cb\u30e5\u30fc \u30ba\u30fc\u30e0\u30a2\u30a6\u30c8\u30dc\u30bf\u30f3 \u62bc\u4e0b",null,"0",mDataInfo,mDataSystem);
			mbtnZoomOut.performClick();
			return true;
			
		case MENU_ID_ZOOMIN:
			// ズームイン
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"onOptionsItemSelected",
					"\u30aa\u30d7\u30b7\u30e7\u30f3\u30e1\u30cb\u30e5\u30fc \u30ba\u30fc\u30e0\u30a4\u30f3\u30dc\u30bf\u30f3 \u62bc\u4e0b",null,"0",mDataInfo,mDataSystem);
			mbtnZoomIn.performClick();
			return true;
			
		}
		// 基底クラスに各メニューを渡す。
		return super.onOptionsItemSelected(pItem);
	}
	
	/**************************************************************************
	 * onPreviosKeyPush
	 *
	 * 端末の「前画面」ボタンが押下された際の処理
	 * 
	 * 処理詳細
	 * １．ログファイル出力
	 * ２．画面を閉じる
	 * 
	 **************************************************************************/
	@Override
	protected void onPreviosKeyPush() 
	{
		// The device back key logs and closes the screen directly, with the same outcome as the
		// return menu item, without going through the back button's onClick.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),"onPreviosKeyPush", "\u7aef\u672b\u5074\u623b\u308b\u30dc\u30bf\u30f3 \u62bc\u4e0b",null,"0",mDataInfo,mDataSystem);
		this.finish();
	}
	
	
	/**************************************************************************
	 * 画像を表示します
	 * 
	 * 画像を表示します。（受け取ったファイル名を基にファイルを表示します）
	 * ファイルがなかったら、その旨をログに出力します。
	 * 
	 **************************************************************************/
	private void dispImage()
	{
		
		// 表示を黒に
		viewPic.setBackgroundColor(0xff000000);
		
		// ファイルを読み込む
		File currentImage = new File(mCurrentDispImagePath);
		
		// 操作ログ
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				"dispImage",
				"\u5199\u771f\u8868\u793a\u51e6\u7406 \u30d5\u30a1\u30a4\u30eb\u540d:" + mCurrentDispImagePath,null,"0",mDataInfo,mDataSystem);
		
		// ファイルが存在すれば
		if(currentImage.exists() == true){
			
			// 縮小サイズ指定クラス
			BitmapFactory.Options bmpFacOption = new BitmapFactory.Options();		
			// An inSampleSize of 1 decodes at full resolution with no subsampling. For example, a
			// 4000x3000 photo yields a 4000x3000 bitmap.
			bmpFacOption.inSampleSize = 1;												// サンプリングサイズ：１
			// decodeFile returns null when the file cannot be decoded; setImageBitmap then clears
			// the view, leaving only the black background.
			viewPic.setImageBitmap(BitmapFactory.decodeFile(currentImage.getPath(), bmpFacOption));	// ImageView に イメージセット
			
		}
		// ファイルがなければ
		else {
			
			// 操作ログ
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					"dispImage",
					"\u5199\u771f\u8868\u793a \u51e6\u7406:\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3067\u3057\u305f",null,"0",mDataInfo,mDataSystem);	
		}
		
		// 表示を更新する
		viewPic.invalidate();
	}
	
	/**************************************************************************
	 * onClick 
	 * 
	 * 各ボタン押下処理
	 *  
	 * 処理詳細
	 *   呼び出し元の判別、処理振り分けを行う
	 *
	 **************************************************************************/
	@Override
	public void onClick(View pClickedView) 
	{		
		// ボタンで分岐
		// 空の分岐で何もしなかった戻る・縮小・拡大を実装
		switch (pClickedView.getId()) {
		case R.id.PictureViewBtnBack:
			this.finish();
			break;
		case R.id.PictureViewBtnZoomOut:
		case R.id.PictureViewBtnZoomIn:
			// Both zoom buttons share this case and are told apart by identity with mbtnZoomIn.
			// Zoom-in doubles the current X scale and zoom-out halves it, so starting from 1.0,
			// two zoom-ins give 4.0 and one zoom-out then gives 2.0. No bound is applied.
			float scale = viewPic.getScaleX() * (pClickedView == mbtnZoomIn ? 2f : 0.5f);
			viewPic.setScaleX(scale);
			// Y takes the value computed from X, so the picture keeps its aspect ratio. Scaling is
			// about the view's pivot, which by default is its centre.
			viewPic.setScaleY(scale);
			break;
		default:
		}
	}

}
