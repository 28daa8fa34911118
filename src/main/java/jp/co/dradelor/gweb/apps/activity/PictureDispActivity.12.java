package jp.co.dradelor.gweb.apps.activity;

import android.app.Dialog;
import android.content.Context;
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

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.picture.R;

public class PictureDispActivity extends GWebBaseActivity
{

    private enum DispType
    {
        First,
        Previous,
        Next,
        Last,
        Current
    };

	
	/*********************************************自定义电子键盘***************************************************/
	
	public static class EditTextBlackBoard extends EditText implements View.OnTouchListener
	{
		private	boolean	mDotEnabled;
		private	boolean	mHyphonEnabled;
		private	Context	mContext;
		
		public EditTextBlackBoard(Context pContext, AttributeSet pAttrs)
		{
			super(pContext, pAttrs);
			mContext = pContext;
		}
				
		/**
		 * InputType를 변경한다
		 * @param pInputType
		 */
		public	void	changeInputType(int pInputType)
		{
			if ((pInputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER)
			{
				setLongClickable(false);
				setOnTouchListener(this);
				// The sign and decimal flags are kept here because the dialog enables its hyphen
				// and dot keys from them.
				mHyphonEnabled = (pInputType & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED;
				mDotEnabled = (pInputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL;
				// Set after the flags are read: TYPE_NULL keeps the system keyboard hidden, so
				// input comes only from the dialog opened on touch.
				setInputType(InputType.TYPE_NULL);
			}
			else
			{
				setInputType(pInputType);
			}
		}
		
		@Override
		protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight,
		        int pBottom)
		{
		    super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		}
		
		
		@Override
		protected void onDraw(Canvas pCanvas)
		{
		    super.onDraw(pCanvas);
		}
		
		@Override
		protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
		{
		    super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		}
		
		
		/* (非 Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the EditText still handle the touch itself. A new dialog is
			// shown on every ACTION_DOWN.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				CustomDialog customDialog = new CustomDialog(mContext);
				customDialog.show();
			}
			return false;
		}
		
		/**
		 * On-screen numeric pad. It edits a copy of the outer field's text, and only OK writes
		 * that copy back.
		 */
		class CustomDialog extends Dialog implements View.OnClickListener
		{
			private Button[]	mBtnNumbers;
			private Button		mBtnHyphen;
			private Button		mBtnOk;
			private Button		mBtnCancel;
			private Button		mBtnDot;
			private ImageButton mImgBtnDelete;
			private ImageButton	mImgBtnBack;
			private ImageButton	mImgBtnForward;
			private ImageButton mImgBtnClearAll;
			private EditText	mEdittextInputted;
		    public CustomDialog(Context context)
		    {
		        super(context);
		    }
		    
		    @Override
		    protected void onCreate(Bundle pSavedInstanceState)
		    {
		    	super.onCreate(pSavedInstanceState);
		        // Must run before setContentView, or the window feature request is rejected.
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        LinearLayout dialogLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.item_blackboard_edit_number_inputter, null);

		        this.setContentView(dialogLayout);
		        mBtnNumbers			= new Button[10];
		        mBtnNumbers[0]		= (Button)findViewById(R.id.button_0);
		        mBtnNumbers[1]		= (Button)findViewById(R.id.button_1);
		        mBtnNumbers[2]		= (Button)findViewById(R.id.button_2);
		        mBtnNumbers[3]		= (Button)findViewById(R.id.button_3);
		        mBtnNumbers[4]		= (Button)findViewById(R.id.button_4);
		        mBtnNumbers[5]		= (Button)findViewById(R.id.button_5);
		        mBtnNumbers[6]		= (Button)findViewById(R.id.button_6);
		        mBtnNumbers[7]		= (Button)findViewById(R.id.button_7);
		        mBtnNumbers[8]		= (Button)findViewById(R.id.button_8);
		        mBtnNumbers[9]		= (Button)findViewById(R.id.button_9);
		        for (int iLoop = 0; iLoop < mBtnNumbers.length; ++iLoop)
		        {
		        	 mBtnNumbers[iLoop].setOnClickListener(this);
		        }
		        mBtnHyphen			= (Button)findViewById(R.id.button_hyphen);
		        mBtnHyphen.setOnClickListener(this);
		        
		        mBtnDot				= (Button)findViewById(R.id.button_dot);
		        mBtnDot.setOnClickListener(this);
		        
		        mImgBtnDelete		= (ImageButton)findViewById(R.id.imagebutton_delete);
		        mImgBtnDelete.setOnClickListener(this);
		        
		        mImgBtnBack			= (ImageButton)findViewById(R.id.imagebutton_back);
		        mImgBtnBack.setOnClickListener(this);
		        
		        mImgBtnForward		= (ImageButton)findViewById(R.id.imagebutton_forward);
		        mImgBtnForward.setOnClickListener(this);
		        
		        mImgBtnClearAll		= (ImageButton)findViewById(R.id.imagebutton_clear_all);
		        mImgBtnClearAll.setOnClickListener(this);

		        mBtnOk				= (Button)findViewById(R.id.button_ok);
		        mBtnOk.setOnClickListener(this);
		        
		        mBtnCancel			= (Button)findViewById(R.id.button_cancel);
		        mBtnCancel.setOnClickListener(this);
		        
		        mEdittextInputted	= (EditText)findViewById(R.id.edittext_inputted);
		        mEdittextInputted.setLongClickable(false);
		        
		        mBtnHyphen.setEnabled(mHyphonEnabled);
		        mBtnDot.setEnabled(mDotEnabled);

		        // Copies the outer field's filters so the pad enforces the same input limits.
		        mEdittextInputted.setFilters(getFilters());
		        if (EditTextBlackBoard.this.length() > 0)
		        {
			        mEdittextInputted.setText(EditTextBlackBoard.this.getText().toString());
		        	// Puts the cursor after the prefilled text.
		        	setSelection(mEdittextInputted.length());
		        }
		    }

		    
			/* (非 Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View pView) {
				for (int iLoop = 0; iLoop < mBtnNumbers.length; ++iLoop)
				{
		        	 mBtnNumbers[iLoop].setOnClickListener(this);
		        	 if (pView == mBtnNumbers[iLoop])
		        	 {
		        		 // The array index is the digit, so the order of button_0..button_9 above
		        		 // matters.
		        		 insertText(String.valueOf(iLoop));
		        		 return;
		        	 }
				}
				if (pView == mBtnHyphen)
				{
					// Cycles the leading sign: none -> "+" -> "-" -> "±" -> none
					String oldText	= mEdittextInputted.getText().toString();
					int selectIdx	= mEdittextInputted.getSelectionStart();
					if (0 < mEdittextInputted.length())
					{
						if (oldText.startsWith("±"))
						{
							mEdittextInputted.setText(oldText.substring(1));
							// Each branch shifts the cursor by the change in length: removing a
							// sign moves it back one, swapping signs keeps it, and adding one
							// moves it forward.
							setSelection(selectIdx - 1);
						}
						else if (oldText.startsWith("+"))
						{
							String s = oldText.substring(1);
							mEdittextInputted.setText("-" + s);
							setSelection(selectIdx);
						}
						else if (oldText.startsWith("-"))
						{
							String s = oldText.substring(1);
							mEdittextInputted.setText("±" + s);
							setSelection(selectIdx);
						}
						else
						{
							mEdittextInputted.setText("+" + oldText);
							setSelection(selectIdx + 1);
						}
					}
					else
					{
						mEdittextInputted.setText("+");
						setSelection(selectIdx + 1);
					}
				}
				else if (pView == mBtnDot)
				{
					if (mEdittextInputted.length() > 0)
					{
						String oldText = mEdittextInputted.getText().toString();
						// Allows only one dot, and never as the first character.
						if ((mEdittextInputted.getSelectionStart() > 0) &&
								(oldText.indexOf(".") < 0))
						{
							insertText(".");
						}
					}
				}
				else if (pView == mImgBtnDelete)
				{
					if (0 < mEdittextInputted.length())
					{
						String oldText	= mEdittextInputted.getText().toString();
						int selectIdx	= mEdittextInputted.getSelectionStart();
						if (selectIdx > 0)
						{
							// Removes the character before the cursor plus any selected range.
							// With "123" and the cursor at 2, this gives "13" with the cursor at
							// 1.
							StringBuilder sbNewText = new StringBuilder(oldText.substring(0, mEdittextInputted.getSelectionStart() - 1));
							sbNewText.append(oldText.substring(mEdittextInputted.getSelectionEnd()));
							mEdittextInputted.setText(sbNewText.toString());
							setSelection(selectIdx - 1);
						}
					}
				}
				else if (pView == mImgBtnBack)
				{
					if ((mEdittextInputted.length() > 0) && (mEdittextInputted.getSelectionStart() > 0))
					{
						setSelection(mEdittextInputted.getSelectionStart() - 1);
					}
				}
				else if (pView == mImgBtnForward)
				{
					if ((mEdittextInputted.length() > 0) && (mEdittextInputted.getSelectionStart() < mEdittextInputted.length()))
					{
						setSelection(mEdittextInputted.getSelectionStart() + 1);
					}
				}
				else if (pView == mImgBtnClearAll)
				{
					mEdittextInputted.setText("");
				}
				else if (pView == mBtnCancel)
				{
					this.dismiss();
				}

				// Kept outside the else-if chain above. Only OK copies the text to the outer
				// field; Cancel dismisses without copying.
				if (pView == mBtnOk)
				{
					EditTextBlackBoard.this.setText(mEdittextInputted.getText().toString());
			        this.dismiss();
				}
			}


			/**
			 * Replaces the current selection with pValue. With "12" and the cursor at 1, inserting
			 * "5" gives "152" with the cursor at 2.
			 */
			private void insertText(String pValue)
			{
				if (mEdittextInputted.length() == 0)
				{
					mEdittextInputted.setText(pValue);
					setSelection(1);
				}
				else
				{
					int selectIdxFrom = mEdittextInputted.getSelectionStart();
					int selectIdxTo = mEdittextInputted.getSelectionEnd();
					
					if ((selectIdxFrom >= 0) && 
							(selectIdxTo >= 0))
					{
						String oldText = mEdittextInputted.getText().toString();
						StringBuilder sbNewText = new StringBuilder(oldText.substring(0, selectIdxFrom));
						sbNewText.append(pValue).append(oldText.substring(selectIdxTo));
						mEdittextInputted.setText(sbNewText.toString());
						// If a filter rejected the change, the text is unchanged and the cursor
						// stays where it was.
						if (!oldText.equals(mEdittextInputted.getText().toString()))
						{
							setSelection(selectIdxFrom + 1);
						}
						else
						{
							setSelection(selectIdxFrom);
						}
					}
				}
			}
			
			/**
			 * Ignores positions outside 0..length, so callers can pass selectIdx ± 1 without
			 * EditText.setSelection throwing IndexOutOfBoundsException.
			 */
			private	void	setSelection(int pPosition)
			{
				if ((pPosition <= mEdittextInputted.length()) &&
						(pPosition >= 0))
				{
					mEdittextInputted.setSelection(pPosition);
				}
				
			}
		}
	}
	
}
