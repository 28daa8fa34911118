/*
 * Numeric EditText that, once changeInputType is given a number class, replaces the soft keyboard
 * with an in-app keypad dialog. A touch on the field opens CustomDialog, which copies the field's
 * current text and input filters into its own EditText. The user edits there with digit, sign,
 * dot, cursor and delete buttons, and OK writes the result back to the field. mDialogShow, shared
 * by the outer view and the dialog, keeps a single dialog open at a time. The sign and dot flags
 * are read when the dialog is created, so changeInputType must run before the field is touched.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.dradelor.gweb.picture.R;

/**
 * 数値専用EditText<br>
 */
public class EditTextNumber extends EditText implements View.OnTouchListener {
//=====================================================================
// インスタンス変数
//=====================================================================
  private Context mContext;
  /**
   * Set on ACTION_DOWN and cleared by OK, Cancel or the dismiss listener.
   */
  private boolean mDialogShow;
  /**
   * Both flags stay false until changeInputType sees a number class that carries the signed or
   * decimal flag.
   */
  private boolean mHyphonEnabled;
  private boolean mDotEnabled;
//=====================================================================
// コンストラクタ
//=====================================================================
  /**
   * このEditTextNumberクラスのインスタンスを生成する<br>
   *<br>
   * @param pContext Context
   * @param pAttrs AttributeSet
   */
  public EditTextNumber( final Context pContext,
                         final AttributeSet pAttrs ) {
    super( pContext, pAttrs );
    mContext = pContext;
    mDialogShow = false;
  }
//=====================================================================
// パブリックメソッド
//   公開メソッドのうち、上記のカテゴリに属さないメソッドを定義。
//   (主にUI外部から利用されるメソッドを定義)
//=====================================================================
  /**
   * setInputType()のラッパ<br>
   * 数値クラスが指定された場合は、ソフトキーボードの代わりに
   * 独自の入力ダイアログを使用する<br>
   * イベントリスナを設定するので注意！<br>
   *<br>
   * 機能             :<br>
   * ■InputType<br>
   *    InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL<br>
   *<br>
   * @param pInputType 設定したいInputType<br>
   */
  public void changeInputType( final int pInputType ) {
    // Bit 2 is InputType.TYPE_CLASS_NUMBER, 0x1000 is TYPE_NUMBER_FLAG_SIGNED and 0x2000 is
    // TYPE_NUMBER_FLAG_DECIMAL; for example 0x1002 enables the sign button but not the dot.
    if ( 2 == ( 2 & pInputType ) ) {
      // Turning off long-click and attaching this class as the touch listener sends touches to
      // onTouch, which opens the keypad.
      setLongClickable( false );
      setOnTouchListener( this );
      mHyphonEnabled = ( 0x1000 == ( 0x1000 & pInputType ) ) ? true : false;
      mDotEnabled = ( 0x2000 == ( 0x2000 & pInputType ) ) ? true : false;
      // TYPE_NULL keeps the system soft keyboard from appearing for this field, so the signed and
      // decimal flags live on only in the two booleans.
      setInputType( InputType.TYPE_NULL );
    } else {
      // Input types without the number bit pass straight through, and no dialog is wired up.
      setInputType( pInputType );
    }
  }
  @Override
  protected void onLayout( final boolean pChanged,
                                 final int pLeft,
                                 final int pTop,
                                 final int pRight,
                                 final int pBottom ) {
      super.onLayout( pChanged, pLeft, pTop, pRight, pBottom );
  }
  @Override
  protected void onDraw( final Canvas pCanvas ) {
      super.onDraw( pCanvas );
  }
  @Override
  protected void onMeasure( final int pWidthMeasureSpec,
                                  final int pHeightMeasureSpec ) {
      super.onMeasure( pWidthMeasureSpec, pHeightMeasureSpec );
  }
  @Override
  public boolean onTouch( final View v, final MotionEvent event ) {
    // mDialogShow stops repeated touches from stacking several dialogs. It is cleared whenever the
    // dialog is dismissed.
    if ( MotionEvent.ACTION_DOWN == event.getAction() && !mDialogShow ) {
      mDialogShow = true;
      CustomDialog customDialog = new CustomDialog( mContext );
      // The dismiss listener clears the flag on every way of closing, including back press, not
      // only on OK and Cancel.
      customDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss( final DialogInterface pDialog ) {
          mDialogShow = false;
        }
      } );
      customDialog.show();
    }
    // Returning false lets the EditText still handle the touch itself.
    return false;
  }
//=====================================================================
// インナークラス
//=====================================================================
  /**
   * EditTextNumberの独自ダイアログ<br>
   */
  class CustomDialog extends Dialog implements View.OnClickListener {
    private Button mBtnOk;
    private Button mBtnCancel;

    private Button[] mBtnNumbers;
    private ImageButton mImgBtnClearAll;
    private ImageButton mImgBtnForward;
    private ImageButton mImgBtnBack;
    private ImageButton mImgBtnDelete;
    private Button mBtnDot;
    private Button mBtnHyphen;

    private EditText mEdittextInputted;
  //=================================================================
  // コンストラクタ
  //=================================================================
  public CustomDialog( final Context context ) {
    super( context );
  }
  //=================================================================
  // イベント
  //    イベントとイベントリスナの処理を実装する。
  //    「on」で始まるメソッドは(主に)イベント発火でのみ Java コードから
  //    直接呼び出される。
  //=================================================================
  @Override
  protected void onCreate( final Bundle pSavedInstanceState ) {
    super.onCreate( pSavedInstanceState );
    // requestWindowFeature has to come before setContentView, so the no-title request sits here,
    // ahead of inflating the layout.
    requestWindowFeature( Window.FEATURE_NO_TITLE );

    LinearLayout dialogLayout
      = ( LinearLayout )getLayoutInflater().inflate(
          R.layout.item_edit_number_inputter, null );
    setContentView( dialogLayout );

    // Index i holds the button for digit i, and onClick relies on this when it inserts
    // String.valueOf(i).
    mBtnNumbers = new Button[ 10 ];
    mBtnNumbers[ 0 ] = ( Button )findViewById( R.id.button_0 );
    mBtnNumbers[ 1 ] = ( Button )findViewById( R.id.button_1 );
    mBtnNumbers[ 2 ] = ( Button )findViewById( R.id.button_2 );
    mBtnNumbers[ 3 ] = ( Button )findViewById( R.id.button_3 );
    mBtnNumbers[ 4 ] = ( Button )findViewById( R.id.button_4 );
    mBtnNumbers[ 5 ] = ( Button )findViewById( R.id.button_5 );
    mBtnNumbers[ 6 ] = ( Button )findViewById( R.id.button_6 );
    mBtnNumbers[ 7 ] = ( Button )findViewById( R.id.button_7 );
    mBtnNumbers[ 8 ] = ( Button )findViewById( R.id.button_8 );
    mBtnNumbers[ 9 ] = ( Button )findViewById( R.id.button_9 );

    for ( int i = 0; i < mBtnNumbers.length; i++ ) {
      mBtnNumbers[ i ].setOnClickListener( this );
    }
    mBtnHyphen = ( Button )findViewById( R.id.button_hyphen );
    mBtnHyphen.setOnClickListener( this );
    mBtnDot = ( Button )findViewById( R.id.button_dot );
    mBtnDot.setOnClickListener( this );
    mImgBtnDelete = ( ImageButton )findViewById( R.id.imagebutton_delete );
    mImgBtnDelete.setOnClickListener( this );
    mImgBtnBack = ( ImageButton )findViewById( R.id.imagebutton_back );
    mImgBtnBack.setOnClickListener( this );
    mImgBtnForward = ( ImageButton )findViewById( R.id.imagebutton_forward );
    mImgBtnForward.setOnClickListener( this );
    mImgBtnClearAll = ( ImageButton )findViewById( R.id.imagebutton_clear_all );
    mImgBtnClearAll.setOnClickListener( this );
    mBtnOk = ( Button )findViewById( R.id.button_ok );
    mBtnOk.setOnClickListener( this );
    mBtnCancel = ( Button )findViewById( R.id.button_cancel );
    mBtnCancel.setOnClickListener( this );

    mEdittextInputted = ( EditText )findViewById( R.id.edittext_inputted );
    mEdittextInputted.setLongClickable( false );
    // The sign and dot buttons follow the flags taken from the input type when the field was set
    // up.
    mBtnHyphen.setEnabled( mHyphonEnabled );
    mBtnDot.setEnabled( mDotEnabled );
    // Copying the outer field's InputFilters makes the keypad enforce the same limits, so an
    // insert the filters reject leaves the text unchanged.
    mEdittextInputted.setFilters( EditTextNumber.this.getFilters() );

    // Existing text is preloaded and the cursor placed at its end; for example "12.5" puts the
    // cursor at 4.
    if ( 0 < EditTextNumber.this.length() ) {
      mEdittextInputted.setText( EditTextNumber.this.getText().toString() );
      setSelection( mEdittextInputted.length() );
    }
  }
  @Override
  public void onClick( final View pView ) {
    // Each button is matched by identity; a digit is handled inside the loop, and the chain below
    // is then skipped.
    boolean clickedNumbericBtn = false;

    for ( int i = 0; i < mBtnNumbers.length; i++ ) {
      mBtnNumbers[ i ].setOnClickListener( this );
      if ( pView == mBtnNumbers[ i ] ) {
        clickedNumbericBtn = true;
        insertText( String.valueOf( i ) );
        break;
      }
    }
    if ( clickedNumbericBtn ) {
      // 数字ボタンは入力済み
    } else if ( pView == mBtnHyphen ) {
      // 符号を「なし→+→-→±→なし」の順に切り替える
      String oldText = mEdittextInputted.getText().toString();
      int selectIdx = mEdittextInputted.getSelectionStart();
      // The cursor shifts to follow the prefix: removing "±" moves it back one, swapping "+" for
      // "-" or "-" for "±" keeps it in place, and adding "+" moves it forward. For example "12"
      // with the cursor at 2 becomes "+12" with the cursor at 3.
      if ( 0 < mEdittextInputted.length() ) {
        if ( oldText.startsWith( "±" ) ) {
          mEdittextInputted.setText( oldText.substring( 1 ) );
          setSelection( selectIdx - 1 );
        } else if ( oldText.startsWith( "+" ) ) {
          String s = oldText.substring( 1 );
          mEdittextInputted.setText( "-" + s );
          setSelection( selectIdx );
        } else if ( oldText.startsWith( "-" ) ) {
          String s = oldText.substring( 1 );
          mEdittextInputted.setText( "±" + s );
          setSelection( selectIdx );
        } else {
          mEdittextInputted.setText( "+" + oldText );
          setSelection( selectIdx + 1 );
        }
      } else {
        // Empty text becomes "+", and the cursor moves from 0 to 1.
        mEdittextInputted.setText( "+" );
        setSelection( selectIdx + 1 );
      }

    } else if ( pView == mBtnDot ) {
      // A dot goes only into non-empty text, never at position 0, and only when there is no dot
      // yet; for example "12" with the cursor at 2 gives "12.".
      if ( 0 < mEdittextInputted.length() ) {
        String oldText = mEdittextInputted.getText().toString();
        if ( 0 < mEdittextInputted.getSelectionStart()
            && 0 > oldText.indexOf( "." ) ) {
          insertText( "." );
        }
      }
    } else if ( pView == mImgBtnDelete ) {
      // Removes the character before the selection start plus any selected range; for example
      // "123" with the cursor at 2 gives "13" with the cursor at 1. Nothing happens at position 0.
      if ( 0 < mEdittextInputted.length() ) {
        String oldText = mEdittextInputted.getText().toString();
        int selectIdx = mEdittextInputted.getSelectionStart();
        if ( 0 < selectIdx ) {
          StringBuilder sbNewText = new StringBuilder( oldText.substring(
              0, mEdittextInputted.getSelectionStart() - 1 ) );
          sbNewText.append( oldText.substring(
              mEdittextInputted.getSelectionEnd() ) );
          mEdittextInputted.setText( sbNewText.toString() );
          setSelection( selectIdx - 1 );
        }
      }
    } else if ( pView == mImgBtnBack ) {
      // Back and forward move the cursor one place and stay within 0 to length.
      if ( 0 < mEdittextInputted.length()
          && 0 < mEdittextInputted.getSelectionStart() ) {
        setSelection( mEdittextInputted.getSelectionStart() - 1 );
      }
    } else if ( pView == mImgBtnForward ) {
      if ( 0 < mEdittextInputted.length()
          && mEdittextInputted.getSelectionStart()
              < mEdittextInputted.length() ) {
        setSelection( mEdittextInputted.getSelectionStart() + 1 );
      }
    } else if ( pView == mImgBtnClearAll ) {
      // Clear all empties the text but leaves the dialog open.
      mEdittextInputted.setText( "" );

    } else if ( pView == mBtnCancel ) {
      mDialogShow = false;
      dismiss();
    }
    // OK is checked outside the else-if chain; it copies the keypad text into the outer field and
    // closes the dialog.
    if ( pView == mBtnOk ) {
      EditTextNumber.this.setText( mEdittextInputted.getText().toString() );
      mDialogShow = false;
      dismiss();
    }
  }
  //=================================================================
  // private/protected/packageメソッド
  //    公開メソッド以外のメソッドを定義。
  //    (Javaにおける private/protected/package で参照範囲を限定したい場合)
  //=================================================================
  private void insertText( final String pValue ) {
    // Replaces the current selection with pValue; on empty text it just sets pValue and puts the
    // cursor at 1.
    if ( 0 == mEdittextInputted.length() ) {
      mEdittextInputted.setText( pValue );
      setSelection( 1 );
    } else {
      int selectIdxFrom = mEdittextInputted.getSelectionStart();
      int selectIdxTo = mEdittextInputted.getSelectionEnd();
      // getSelectionStart and getSelectionEnd return -1 when there is no selection, and then
      // nothing is inserted. For example "135" with selection 1 to 2 and value "7" gives "175"
      // with the cursor at 2.
      if ( 0 <= selectIdxFrom && 0 <= selectIdxTo ) {
        String oldText = mEdittextInputted.getText().toString();
        StringBuilder sbNewText
          = new StringBuilder( oldText.substring( 0, selectIdxFrom ) );
        sbNewText.append( pValue ).append(
            oldText.substring( selectIdxTo ) );
        mEdittextInputted.setText( sbNewText.toString() );
        // フィルタで入力が拒否された場合はカーソルを進めない
        if ( !oldText.equals( mEdittextInputted.getText().toString() ) ) {
            setSelection( selectIdxFrom + 1 );
        } else {
          setSelection( selectIdxFrom );
        }
      }
    }
  }
  /**
   * Positions outside 0 to length are ignored, so callers may pass selectIdx - 1 or + 1 without
   * checking the bounds first.
   */
  private void setSelection( int pPosition ) {
    if ( pPosition <= mEdittextInputted.length() && 0 <= pPosition ) {
      mEdittextInputted.setSelection( pPosition );
    }
  }
  }
}
