/*
 * Fills a spinner with blackboard types, each shown as a name and an optional icon picked by the
 * current board colour. setData supplies the rows and setBlackBoardColor the colour code, and both
 * getView and getDropDownView read these fields on every call. The setters only store values, so a
 * change shows up when the spinner next asks for its views. getView draws the closed spinner from
 * one layout and getDropDownView draws the open list from another, with the same icon rules.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.picture.R;

/**
 * ブラックボード種別のスピナーアダプター
 */
public class BlackBoardTypeAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Starts as null, so setData must supply a list before the spinner calls getCount, getItem or
   * either view method, since each of them reads it directly.
   */
  private List<DataBlackBoardManage> mDataList;
  /**
   * Colour code: "1" selects the white icon path, "2" the black one, and any other value,
   * including the default "0", the gray one.
   */
  private String mBlackBoardColor;

  /**
   * コンストラクタ
   * @param context
   */
  public BlackBoardTypeAdapter(Context context) {
    this.mContext = context;
    this.mDataList = null;
    this.mBlackBoardColor = "0";
  }

  /**
   * スピナーに設定するBlackBoard情報を設定する。
   * @param data
   */
  public void setData(List<DataBlackBoardManage> data) {
    //BlackBoard情報設定
    this.mDataList = data;
  }
  /**
   * 黒板の表示色を設定する。
   * @param data
   */
  public void setBlackBoardColor(String data) {
    //黒板の表示色設定
    this.mBlackBoardColor = data;
  }

  @Override
  public int getCount() {
    return mDataList.size();
  }

  @Override
  public Object getItem(int position) {
    return mDataList.get(position);
  }

  /**
   * Every row reports id 0, so item ids cannot tell rows apart.
   */
  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Builds the closed spinner's view of the chosen row from the selected-item layout, reusing
   * convertView when one is given; each branch sets both the text and the icon, so a recycled view
   * keeps nothing from the row it showed before.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    //アイテムの生成
    if (convertView == null) {

      LayoutInflater layoutInflater = LayoutInflater.from(mContext);

      convertView = layoutInflater.inflate(R.layout.blackboard_type_spinner_selected_item, null);
    }

    DataBlackBoardManage dataSelect = mDataList.get(position);

    TextView tv = (TextView) convertView.findViewById(R.id.blackboard_type_selected_text_id);
    ImageView iv = (ImageView) convertView.findViewById(R.id.blackboard_type_selected_image_id);

    //表示色に応じたアイコンと種別名を設定する。
    if(mBlackBoardColor.equals("1")) {//白表示の場合
      // An empty white-icon path means there is no icon, and the else branch hides the ImageView
      // instead of decoding a file.
      if(!dataSelect.getBLACKBOARD_IMG_W().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        // inSampleSize 1 decodes the file at full size; decodeFile returns null when the file
        // cannot be read, which leaves the ImageView empty.
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_W(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        // Clearing the drawable and setting GONE matters when convertView was recycled from a row
        // that showed an icon.
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }else if(mBlackBoardColor.equals("2")){//黒表示の場合
      if(!dataSelect.getBLACKBOARD_IMG_B().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_B(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }else{//グレー表示の場合
      if(!dataSelect.getBLACKBOARD_IMG_G().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_G(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  /**
   * Same per-colour logic as getView, but for rows in the open drop-down list, using a separate
   * layout and separate view ids.
   */
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {

      LayoutInflater layoutInflater = LayoutInflater.from(mContext);
      convertView = layoutInflater.inflate(R.layout.blackboard_type_spinner_item, null);
    }

    DataBlackBoardManage dataSelect = mDataList.get(position);

    TextView tv = (TextView) convertView.findViewById(R.id.blackboard_type_text_id);
    ImageView iv = (ImageView) convertView.findViewById(R.id.blackboard_type_image_id);

    if(mBlackBoardColor.equals("1")) {//白表示の場合
      if(!dataSelect.getBLACKBOARD_IMG_W().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_W(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }else if(mBlackBoardColor.equals("2")){//黒表示の場合
      if(!dataSelect.getBLACKBOARD_IMG_B().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_B(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }else{//グレー表示の場合
      if(!dataSelect.getBLACKBOARD_IMG_G().equals("")) {
        //アイコンと文字
        tv.setText(dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        fullOptions.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeFile(dataSelect.getBLACKBOARD_IMG_G(), fullOptions);
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(bm);
      }else{
        //文字のみ
        tv.setText("　" + dataSelect.getBLACKBOARD_NM());//BLACKBOARD_NM、種別名
        iv.setImageDrawable(null);
        iv.setVisibility(View.GONE);
      }
    }

    return convertView;
  }
}
