/*
 * A ListView whose rows can be reordered by dragging, or removed by sliding or flinging. A touch
 * down on a row's grabber starts a drag in onInterceptTouchEvent. onTouchEvent then passes moves
 * to dragTo, which picks the target row, resizes rows to open a gap and scrolls near the edges,
 * while dispatchDraw paints a bitmap of the row under the finger. On release, stopDragging
 * restores every row from the state saved in mChangedViews, and only then is the drop or remove
 * listener called. A drag starts only when at least one listener is set.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.dradelor.gweb.picture.R;

/**
 * ドラッグ＆ドロップで行を並べ替えられるListView<br>
 *<br>
 * 行の中の掴み(grabber)を押さえてドラッグすると、行の写しが指に付いて動き、
 * 落とす先の行が広がって隙間を空ける。指を離すと DropListener.drop(元の位置, 先の位置) を呼ぶ。
 * 呼び出し側はアダプターから元の位置の項目を取り除き、先の位置に挿入する。<br>
 *<br>
 * 属性 (R.styleable.TouchListView)<br>
 * ・normal_height        : 行の通常の高さ (未指定は内容に合わせる)<br>
 * ・expanded_height      : 落とす先の行の広げた高さ (未指定は行の高さの2倍)<br>
 * ・grabber              : 行の中の掴みのビューID (未指定は行全体)<br>
 * ・dragndrop_background : ドラッグ中の行の写しの背景色<br>
 * ・remove_mode          : 行の削除操作 none(0)/slide(1: 右へ3/4以上ずらして離す)/fling(2: 横に払う)
 */
public class TouchListView extends ListView {
//=====================================================================
// 定数
//=====================================================================
  /** 削除操作なし */
  private static final int REMOVE_MODE_NONE = 0;
  /** 右にずらして削除 */
  private static final int REMOVE_MODE_SLIDE = 1;
  /** 横に払って削除 */
  private static final int REMOVE_MODE_FLING = 2;
  /** 払いと見なす横方向の速さ (px/秒) */
  private static final float FLING_VELOCITY = 1000f;
//=====================================================================
// インターフェース
//=====================================================================
  /**
   * 行を落とした時のリスナー
   */
  public interface DropListener {
    /**
     * @param from ドラッグを始めた行の位置
     * @param to 落とした先の位置
     */
    void drop(int from, int to);
  }

  /**
   * 行を削除する操作をした時のリスナー
   */
  public interface RemoveListener {
    /**
     * @param which 削除する行の位置
     */
    void remove(int which);
  }
//=====================================================================
// インスタンス変数
//=====================================================================
  private int mNormalHeight;
  /**
   * Both heights are 0 when the attribute is absent; doExpansion then uses the measured row height
   * and twice that height.
   */
  private int mExpandedHeight;
  /**
   * -1 means no grabber is set, so a touch anywhere on the row starts a drag.
   */
  private int mGrabberId;
  private int mDragndropBackground;
  /**
   * One of the REMOVE_MODE constants; any other value acts like none, because only the slide and
   * fling values are checked.
   */
  private int mRemoveMode;

  private DropListener mDropListener;
  private RemoveListener mRemoveListener;
  /**
   * Consulted only while dragging, to detect removal by a fling.
   */
  private GestureDetector mGestureDetector;

  /** ドラッグ中の行の写し (ドラッグ中でなければnull) */
  private Bitmap mDragBitmap;
  /** ドラッグ中か */
  private boolean mDragging;
  /** ドラッグを始めた行の位置 */
  private int mSrcPos;
  /** 落とす先の行の位置 */
  private int mDragPos;
  /** 行の上端から掴んだ点までの距離 */
  private int mDragPointY;
  /** ドラッグを始めた行の高さ */
  private int mRowHeight;
  /** 指の位置 */
  private int mDragX;
  private int mDragY;
  /**
   * mPaint carries the alpha of the dragged bitmap, and mBgPaint fills the rectangle behind it.
   */
  private final Paint mPaint = new Paint();
  private final Paint mBgPaint = new Paint();
  /** 高さ・余白を変えた行と元の余白 */
  private final Map<View, Rect> mChangedViews = new WeakHashMap<View, Rect>();
//=====================================================================
// コンストラクタ
//=====================================================================
  /**
   * このTouchListViewクラスのインスタンスを生成する<br>
   *<br>
   * @param pContext Context
   * @param pAttrs AttributeSet
   */
  public TouchListView(Context pContext, AttributeSet pAttrs) {
    super(pContext, pAttrs);

    TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.TouchListView, 0, 0);
    // Dimensions are read in pixels; the default 0 means the attribute was not given.
    mNormalHeight = a.getDimensionPixelSize(R.styleable.TouchListView_normal_height, 0);
    mExpandedHeight = a.getDimensionPixelSize(R.styleable.TouchListView_expanded_height, 0);
    mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
    // The default is fully transparent, so with no attribute no background shows behind the
    // bitmap.
    mDragndropBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0x00000000);
    mRemoveMode = a.getInt(R.styleable.TouchListView_remove_mode, REMOVE_MODE_NONE);
    // The values are already copied into fields, so the TypedArray can be returned here.
    a.recycle();

    mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 横方向の速い払いで行を削除する
        if (mDragging && mRemoveMode == REMOVE_MODE_FLING
            && Math.abs(velocityX) > FLING_VELOCITY && Math.abs(velocityX) > Math.abs(velocityY)) {
          // The position is saved first because stopDragging clears the drag state. Example:
          // velocityX 1500 and velocityY 400 counts as a fling; velocityX 900 does not.
          int which = mSrcPos;
          stopDragging();
          if (mRemoveListener != null) {
            mRemoveListener.remove(which);
          }
          return true;
        }
        return false;
      }
    });
  }
//=====================================================================
// パブリックメソッド
//=====================================================================
  /**
   * 行を落とした時のリスナーを設定する。
   * @param pListener DropListener
   */
  public void setDropListener(DropListener pListener) {
    mDropListener = pListener;
  }

  /**
   * 行を削除する操作をした時のリスナーを設定する。
   * @param pListener RemoveListener
   */
  public void setRemoveListener(RemoveListener pListener) {
    mRemoveListener = pListener;
  }
//=====================================================================
// タッチ処理
//=====================================================================
  @Override
  public boolean onInterceptTouchEvent(MotionEvent pEvent) {
    // Only a touch down can start a drag.
    if (pEvent.getAction() == MotionEvent.ACTION_DOWN
        && (mDropListener != null || mRemoveListener != null)) {
      int x = (int) pEvent.getX();
      int y = (int) pEvent.getY();
      int pos = pointToPosition(x, y);
      if (pos != INVALID_POSITION) {
        // getChildAt counts only on-screen views, so the child index is the adapter position minus
        // the first visible position.
        View item = getChildAt(pos - getFirstVisiblePosition());
        // The grabber test works in row coordinates, so the touch point is shifted by the row's
        // left and top.
        if (item != null && isOnGrabber(item, x - item.getLeft(), y - item.getTop())) {
          startDragging(item, pos, x, y);
          // Returning true takes the gesture from the child views, so the following events arrive
          // in onTouchEvent.
          return true;
        }
      }
    }
    return super.onInterceptTouchEvent(pEvent);
  }

  @Override
  public boolean onTouchEvent(MotionEvent pEvent) {
    // When no drag is active, normal ListView scrolling and clicks apply.
    if (!mDragging) {
      return super.onTouchEvent(pEvent);
    }

    // The detector sees every event of the drag. A fling removal has already stopped the drag,
    // which the check below detects; the detector's return value is not used.
    mGestureDetector.onTouchEvent(pEvent);
    if (!mDragging) {
      // 払いで削除済み
      return true;
    }

    switch (pEvent.getAction()) {
      case MotionEvent.ACTION_MOVE:
        dragTo((int) pEvent.getX(), (int) pEvent.getY());
        break;

      case MotionEvent.ACTION_UP:
        // The release point updates the target first, so the drop uses where the finger lifted.
        dragTo((int) pEvent.getX(), (int) pEvent.getY());
        int from = mSrcPos;
        int to = mDragPos;
        // Slide removal needs the finger past three quarters of the width at release; with width
        // 800 (integer math gives 600), x 601 removes the row.
        boolean remove = mRemoveMode == REMOVE_MODE_SLIDE && mDragX > getWidth() * 3 / 4;
        // The drag is stopped and the rows are restored before any listener runs, so a listener
        // changes the adapter while the layout is back to normal.
        stopDragging();
        if (remove) {
          if (mRemoveListener != null) {
            mRemoveListener.remove(from);
          }
        } else if (mDropListener != null && to != INVALID_POSITION && to != from) {
          // Dropping a row back on its own position calls nothing.
          mDropListener.drop(from, to);
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        // A cancel ends the drag with no listener call.
        stopDragging();
        break;

      default:
        break;
    }
    // Every event during a drag is consumed here, so ListView never scrolls or clicks mid-drag.
    return true;
  }
//=====================================================================
// 描画・配置
//=====================================================================
  @Override
  protected void dispatchDraw(Canvas pCanvas) {
    super.dispatchDraw(pCanvas);

    if (mDragging && mDragBitmap != null) {
      int top = getDragTop();
      int left = 0;
      mPaint.setAlpha(255);
      if (mRemoveMode == REMOVE_MODE_SLIDE) {
        // 右にずらすほど右に動かして薄くする
        int half = Math.max(1, getWidth() / 2);
        left = Math.max(0, mDragX - half);
        // Example: width 800, so half is 400; a finger at x 600 gives left 200 and alpha 255 -
        // 191*200/400 = 160, and at x 800 left reaches 400 and alpha reaches the floor of 64.
        mPaint.setAlpha(Math.max(64, 255 - 191 * left / half));
      }
      mBgPaint.setColor(mDragndropBackground);
      // The rectangle is drawn beneath the bitmap so that transparent parts of the row copy show
      // the configured colour.
      pCanvas.drawRect(left, top, left + mDragBitmap.getWidth(), top + mDragBitmap.getHeight(), mBgPaint);
      pCanvas.drawBitmap(mDragBitmap, left, top, mPaint);
    }
  }
//=====================================================================
// プライベートメソッド
//=====================================================================
  /**
   * 行の中の点 (行の座標) が掴みの上か
   */
  private boolean isOnGrabber(View pItem, int pX, int pY) {
    if (mGrabberId == -1) {
      return true;
    }
    View grabber = pItem.findViewById(mGrabberId);
    if (grabber == null) {
      // A row without the grabber view cannot start a drag.
      return false;
    }
    Rect r = new Rect();
    // getDrawingRect gives the grabber's own bounds. For a nested grabber they are converted to
    // row coordinates so they can be compared with pX and pY.
    grabber.getDrawingRect(r);
    if (grabber != pItem && pItem instanceof ViewGroup) {
      ((ViewGroup) pItem).offsetDescendantRectToMyCoords(grabber, r);
    }
    return r.contains(pX, pY);
  }

  /**
   * ドラッグを始める。
   */
  private void startDragging(View pItem, int pPos, int pX, int pY) {
    mDragging = true;
    mSrcPos = pPos;
    mDragPos = pPos;
    mRowHeight = pItem.getHeight();
    // The finger's offset inside the row keeps the bitmap at the same place under the finger while
    // it moves.
    mDragPointY = pY - pItem.getTop();
    mDragX = pX;
    mDragY = pY;

    // 行の写しを作る
    if (pItem.getWidth() > 0 && pItem.getHeight() > 0) {
      mDragBitmap = Bitmap.createBitmap(pItem.getWidth(), pItem.getHeight(), Bitmap.Config.ARGB_8888);
      pItem.draw(new Canvas(mDragBitmap));
    }
    // The first call hides the source row but keeps its full height, because the target still
    // equals the source.
    doExpansion();
    invalidate();
  }

  /**
   * 指の位置に合わせて落とす先を決め、端では一覧を送る。
   */
  private void dragTo(int pX, int pY) {
    mDragX = pX;
    mDragY = pY;

    // The horizontal centre is probed so that the target depends only on Y.
    int pos = pointToPosition(getWidth() / 2, pY);
    // If the point falls between or outside the children, above the first child snaps to the first
    // visible row and below the last snaps to the last visible row; otherwise the previous target
    // is kept.
    if (pos == INVALID_POSITION && getChildCount() > 0) {
      if (pY < getChildAt(0).getTop()) {
        pos = getFirstVisiblePosition();
      } else if (pY >= getChildAt(getChildCount() - 1).getBottom()) {
        pos = getLastVisiblePosition();
      }
    }
    if (pos != INVALID_POSITION) {
      mDragPos = pos;
    }
    // 送りで入れ替わった行にも隙間の状態を反映する
    doExpansion();

    // 上下の端に近ければ一覧を送る
    int height = getHeight();
    int speed = 0;
    // Example with height 800: y above 600 scrolls down 4 px per move event and above 700 scrolls
    // 16 px; y below 200 scrolls up 4 px and below 100 scrolls up 16 px. Scrolling advances only
    // as move events arrive.
    if (pY > height * 3 / 4) {
      speed = pY > height * 7 / 8 ? 16 : 4;
    } else if (pY < height / 4) {
      speed = pY < height / 8 ? -16 : -4;
    }
    if (speed != 0) {
      scrollListBy(speed);
    }
    invalidate();
  }

  /**
   * ドラッグを終え、行を元に戻す。
   */
  private void stopDragging() {
    mDragging = false;
    if (mDragBitmap != null) {
      // The bitmap's pixels are freed and the field is nulled, so dispatchDraw stops drawing it.
      mDragBitmap.recycle();
      mDragBitmap = null;
    }
    // Restores every row changed during the drag, including rows that were scrolled away and
    // recycled.
    unExpandViews();
    invalidate();
  }

  /**
   * ドラッグ中の行の写しの上端 (一覧の中に収める)
   */
  private int getDragTop() {
    // Example: finger at y 300 and grabbed 20 below the row top gives top 280. With list height
    // 500 and a 100 px bitmap, top is capped at 400 and never drops below 0.
    int top = mDragY - mDragPointY;
    int h = mDragBitmap != null ? mDragBitmap.getHeight() : mRowHeight;
    if (top > getHeight() - h) {
      top = getHeight() - h;
    }
    return Math.max(0, top);
  }

  /**
   * 元の行を隠して縮め、落とす先の行を広げて隙間を空ける。
   * 下へ動かす時は先の行の下に、上へ動かす時は上に隙間を空ける
   * (drop後に項目が入る側)。
   */
  private void doExpansion() {
    // WRAP_CONTENT is used when no normal height is configured, so rows size to their content.
    int normal = mNormalHeight > 0 ? mNormalHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    int rowHeight = mNormalHeight > 0 ? mNormalHeight : mRowHeight;
    // Example with no attributes and a 60 px row: expanded is 120 and gap is 60.
    int expanded = mExpandedHeight > 0 ? mExpandedHeight : rowHeight * 2;
    // The gap is the height beyond one row. It becomes padding on the side where the moved item
    // will land.
    int gap = Math.max(0, expanded - rowHeight);
    int first = getFirstVisiblePosition();

    for (int i = 0; i < getChildCount(); i++) {
      View v = getChildAt(i);
      int pos = first + i;
      int height = normal;
      int padTop = 0;
      int padBottom = 0;
      int visibility = View.VISIBLE;

      // The source row stays invisible. It collapses to 1 px once the target moves elsewhere, so
      // only the target shows a gap.
      if (pos == mSrcPos) {
        visibility = View.INVISIBLE;
        if (mDragPos != mSrcPos) {
          // 元の場所は詰める
          height = 1;
        }
      } else if (pos == mDragPos) {
        height = expanded;
        // Moving row 2 down to row 5 puts the gap below row 5; moving it up to row 0 puts the gap
        // above row 0.
        if (mDragPos < mSrcPos) {
          padTop = gap;
        } else {
          padBottom = gap;
        }
      }
      // Rows that are neither source nor target are reset to normal, which clears an earlier
      // target after the finger moves on.
      setRowState(v, height, padTop, padBottom, visibility);
    }
  }

  /**
   * 高さ・余白を変えた行 (再利用待ちの行も含む) を元に戻す。
   */
  private void unExpandViews() {
    int normal = mNormalHeight > 0 ? mNormalHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    // The loop runs over a copy of the keys because setRowState reads, and may write to, the same
    // map.
    for (View v : new ArrayList<View>(mChangedViews.keySet())) {
      if (v != null) {
        setRowState(v, normal, 0, 0, View.VISIBLE);
      }
    }
    mChangedViews.clear();
  }

  /**
   * 行の高さ・上下の追加余白・表示を設定する (変わる時だけ)。
   */
  private void setRowState(View pView, int pHeight, int pPadTop, int pPadBottom, int pVisibility) {
    // The original padding is recorded the first time a view is touched, so later calls add the
    // gap to the original padding instead of stacking gaps.
    Rect org = mChangedViews.get(pView);
    if (org == null) {
      org = new Rect(pView.getPaddingLeft(), pView.getPaddingTop(), pView.getPaddingRight(), pView.getPaddingBottom());
      mChangedViews.put(pView, org);
    }

    ViewGroup.LayoutParams lp = pView.getLayoutParams();
    // Rows without layout params keep their height; only their padding and visibility change.
    if (lp != null && lp.height != pHeight) {
      lp.height = pHeight;
      pView.setLayoutParams(lp);
    }
    // Each setter runs only when the value differs, which avoids a relayout on every move event.
    if (pView.getPaddingTop() != org.top + pPadTop || pView.getPaddingBottom() != org.bottom + pPadBottom) {
      pView.setPadding(org.left, org.top + pPadTop, org.right, org.bottom + pPadBottom);
    }
    if (pView.getVisibility() != pVisibility) {
      pView.setVisibility(pVisibility);
    }
  }
}
