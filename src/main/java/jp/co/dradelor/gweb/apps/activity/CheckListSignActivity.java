/*
 * Captures a handwritten signature and saves it as images for the checklist edit screen. SignView
 * keeps committed strokes in an offscreen bitmap sized to the view, draws the stroke in progress
 * from a Path over it, and keeps the configured output width-to-height ratio. initialize_begin
 * takes the output path and size from delivery data, and initialize_end seeds the view with the
 * earlier full-size image if one exists. Saving writes the view-sized bitmap and a copy scaled to
 * the output size, then returns to the edit screen with status 4; going back returns status 5 and
 * writes nothing.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.picture.R;

/**
 * チェックリスト署名画面
 * 
 * 署名を手書きで入力し、チェックリスト編集画面から渡された作業パスに
 * 原寸画像（_original_temp.jpeg）と表示用の縮小画像（_temp.jpeg）を保存します。
 * 
 */
public class CheckListSignActivity extends GWebBaseActivity {

	/** 受け渡しデータ名：出力画像の幅 */
	public static final String DELI_KEY_JPEG_WIDTH = "JPEG_WIDTH";
	/** 受け渡しデータ名：出力画像の高さ */
	public static final String DELI_KEY_JPEG_HEIGHT = "JPEG_HEIGHT";
	/** 受け渡しデータ名（チェックリスト編集画面グループ）：出力パス（拡張子なし） */
	public static final String DELI_KEY_JPEG_OUTPUT_PATH = "JPEG_OUTPUT_PATH";

	/** 線の太さ */
	private static final float STROKE_WIDTH = 6f;

	/** 出力パス（拡張子なし） */
	private String mOutputPath;
	/** 出力画像の幅 */
	private int mJpegWidth = 360;
	/** 出力画像の高さ */
	private int mJpegHeight = 120;

	/** 署名描画ビュー */
	private SignView mSignView;

	/**
	 * 署名描画ビュー
	 * 出力画像と同じ縦横比で表示し、指でなぞった線を描画します。
	 */
	private class SignView extends View {
		/**
		 * mBitmap holds committed strokes and is created in onSizeChanged, so it stays null until
		 * the view has been laid out.
		 */
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath = new Path();
		private Paint mPaint = new Paint();
		/** 初期表示する画像（前回の署名） */
		private Bitmap mInitBitmap;

		public SignView(Context pContext, Bitmap pInitBitmap) {
			super(pContext);
			mInitBitmap = pInitBitmap;
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(STROKE_WIDTH);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 出力画像の縦横比で、与えられた領域に収まる最大の大きさとする
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// A zero width, as with an unspecified spec, falls back to the output width.
			if (width <= 0) {
				width = mJpegWidth;
			}
			int ratioHeight = width * mJpegHeight / mJpegWidth;
			if (height > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && ratioHeight > height) {
				width = height * mJpegWidth / mJpegHeight;
				ratioHeight = height;
			}
			setMeasuredDimension(width, ratioHeight);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w <= 0 || h <= 0) {
				return;
			}
			// Existing strokes take precedence over the initial image, so a resize keeps what was
			// drawn, scaled to the new size.
			Bitmap old = mBitmap;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.WHITE);
			// 既存の画像（サイズ変更前の描画または前回の署名）を拡大縮小して描く
			Bitmap src = (old != null) ? old : mInitBitmap;
			if (src != null) {
				mCanvas.drawBitmap(Bitmap.createScaledBitmap(src, w, h, true), 0, 0, null);
			}
		}

		@Override
		protected void onDraw(Canvas pCanvas) {
			if (mBitmap != null) {
				pCanvas.drawBitmap(mBitmap, 0, 0, null);
			}
			pCanvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent pEvent) {
			float x = pEvent.getX();
			float y = pEvent.getY();
			// Historical points on a move are added so fast strokes are not reduced to straight
			// segments. On lift the stroke is burned into the bitmap and the path is cleared.
			// Other actions return false and are not consumed.
			switch (pEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pEvent.getHistorySize(); i++) {
					mPath.lineTo(pEvent.getHistoricalX(i), pEvent.getHistoricalY(i));
				}
				mPath.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				// 確定した線をビットマップへ描き込む
				if (mCanvas != null) {
					mCanvas.drawPath(mPath, mPaint);
				}
				mPath.reset();
				break;
			default:
				return false;
			}
			invalidate();
			return true;
		}

		/** 白紙に戻す */
		public void clear() {
			// Dropping the initial image keeps a later resize from bringing the earlier signature
			// back.
			mInitBitmap = null;
			mPath.reset();
			if (mCanvas != null) {
				mCanvas.drawColor(Color.WHITE);
			}
			invalidate();
		}

		/** 描画内容 */
		public Bitmap getBitmap() {
			// Before layout, saving still produces a white image at the output size.
			if (mBitmap == null) {
				// 未表示の場合は出力サイズの白紙
				Bitmap blank = Bitmap.createBitmap(mJpegWidth, mJpegHeight, Bitmap.Config.ARGB_8888);
				new Canvas(blank).drawColor(Color.WHITE);
				return blank;
			}
			return mBitmap;
		}
	}

	/************************************************
	 *  戻るボタン押下時の処理（保存せずに編集画面へ戻る）
	 ************************************************/
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			previousActivity(new Intent(CheckListSignActivity.this, CheckListEditActivity.class), 5);
		}
	};

	/************************************************
	 *  保存ボタン押下時の処理
	 *  署名画像を保存し、編集画面へ戻る（ステータス4：署名変更あり）
	 ************************************************/
	private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			if (saveSign()) {
				previousActivity(new Intent(CheckListSignActivity.this, CheckListEditActivity.class), 4);
			} else {
				Toast.makeText(CheckListSignActivity.this, R.string.checklist_edit_toast_save_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/************************************************
	 *  クリアボタン押下時の処理
	 ************************************************/
	private View.OnClickListener OnBtnClearClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			mSignView.clear();
		}
	};

	/************************************************
	 * 画面表示処理
	 ************************************************/
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		// 画面をセットする。
		setContentView(R.layout.checklist_sign);
		super.onCreate(pSavedInstanceState);
	}

	/****************************************************
	 * 初期処理(１)
	 * 編集画面から出力パスと画像サイズを受け取る
	 ****************************************************/
	@Override
	protected void initialize_begin()
	{
		mIsAutoSendAvailable = true;

		((Button) findViewById(R.id.btnCheckSignBack)).setOnClickListener(OnBtnBackClick);
		((Button) findViewById(R.id.btnCheckSignSave)).setOnClickListener(OnBtnSaveClick);
		((Button) findViewById(R.id.btnCheckSignClear)).setOnClickListener(OnBtnClearClick);

		// The output path is read from the edit screen's delivery data. The size is used only when
		// both values are present and positive; otherwise the 360x120 defaults stay.
		mOutputPath = getDeliveryData(CheckListEditActivity.class, DELI_KEY_JPEG_OUTPUT_PATH);
		Integer width = getDeliveryData(DELI_KEY_JPEG_WIDTH);
		Integer height = getDeliveryData(DELI_KEY_JPEG_HEIGHT);
		if (width != null && height != null && width > 0 && height > 0) {
			mJpegWidth = width;
			mJpegHeight = height;
		}
	}

	/****************************************************
	 * 初期処理(２)
	 * 署名描画ビューを配置（前回の署名があれば表示）
	 ****************************************************/
	@Override
	protected void initialize_end() {
		Bitmap initBitmap = null;
		// The full-size image from an earlier save is reloaded, so the user continues from that
		// signature.
		File original = new File(mOutputPath + CheckListEditActivity.IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI);
		if (original.exists()) {
			initBitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
		}
		mSignView = new SignView(this, initBitmap);
		LinearLayout root = (LinearLayout) findViewById(R.id.ll_sign_root);
		root.addView(mSignView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * An auto-send refresh leaves nothing to reload on this screen.
	 */
	@Override
	protected void dispDataRefresh() {}

	/**
	 * 署名画像を保存します。
	 * 原寸を「出力パス_original_temp.jpeg」、指定サイズに縮小したものを「出力パス_temp.jpeg」に保存します。
	 * @return 保存できた場合 true
	 */
	private boolean saveSign() {
		try {
			File original = new File(mOutputPath + CheckListEditActivity.IMAGE_FILE_WORK_ORIGINAL_KAKUTYOSI);
			File disp = new File(mOutputPath + CheckListEditActivity.IMAGE_FILE_WORK_KAKUTYOSI);
			// 署名作業フォルダが無ければ作成
			File dir = original.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			Bitmap bmp = mSignView.getBitmap();
			// The first file keeps the view's pixel size, which is what initialize_end reloads;
			// the second is scaled to the configured output size for display.
			writeJpeg(bmp, original);
			writeJpeg(Bitmap.createScaledBitmap(bmp, mJpegWidth, mJpegHeight, true), disp);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * JPEGファイルに書き出します。
	 */
	private void writeJpeg(Bitmap pBitmap, File pFile) throws Exception {
		FileOutputStream fos = new FileOutputStream(pFile, false);
		try {
			// Quality 100. A false return from compress is turned into an exception, so saveSign
			// returns false and the save-failed toast is shown.
			if (!pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				throw new Exception("JPEG出力失敗:" + pFile.getPath());
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/*******************************************************
	 * 戻るボタン用、キー処理を実装。
	 *******************************************************/
	@Override
	protected void onPreviosKeyPush() {
		((Button) findViewById(R.id.btnCheckSignBack)).performClick();
	}
}
