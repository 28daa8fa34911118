/*
 * Supplies a spinner with nine rows, each showing an icon and a label from two parallel resource
 * arrays indexed by row. getItem and getItemId both return the row plus one, so row 0 stands for
 * position 1 and row 8 for position 9. getView fills the layout for the closed spinner and
 * getDropDownView fills the list layout, and each reuses convertView when it is given one.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dradelor.gweb.picture.R;

/**
 * ブラックボード表示位置のスピナーアダプター
 * <br>
 * 行 i は黒板位置 i+1 (1:左上 … 9:右下) を表す。呼び出し元は setSelection(位置-1) で選択し、
 * getSelectedItemPosition()+1 を位置として保存する。
 */
public class BlackBoardPositionAdapter extends BaseAdapter {

  /** 位置 1..9 のアイコン */
  private static final int[] POSITION_IMAGES = {
    R.drawable.blackboard_position_1,
    R.drawable.blackboard_position_2,
    R.drawable.blackboard_position_3,
    R.drawable.blackboard_position_4,
    R.drawable.blackboard_position_5,
    R.drawable.blackboard_position_6,
    R.drawable.blackboard_position_7,
    R.drawable.blackboard_position_8,
    R.drawable.blackboard_position_9,
  };

  /** 位置 1..9 の名称 */
  private static final int[] POSITION_NAMES = {
    R.string.blackboard_disp_blackboard_input_position_1,
    R.string.blackboard_disp_blackboard_input_position_2,
    R.string.blackboard_disp_blackboard_input_position_3,
    R.string.blackboard_disp_blackboard_input_position_4,
    R.string.blackboard_disp_blackboard_input_position_5,
    R.string.blackboard_disp_blackboard_input_position_6,
    R.string.blackboard_disp_blackboard_input_position_7,
    R.string.blackboard_disp_blackboard_input_position_8,
    R.string.blackboard_disp_blackboard_input_position_9,
  };

  /**
   * Used only to obtain a LayoutInflater when a row view must be created.
   */
  private Context mContext;

  /**
   * コンストラクタ
   * @param context
   */
  public BlackBoardPositionAdapter(Context context) {
    this.mContext = context;
  }

  @Override
  public int getCount() {
    // The count comes from the icon array, so the name array must keep the same length, or rows
    // past its end throw in getView.
    return POSITION_IMAGES.length;
  }

  /**
   * 行に対応する黒板位置 (1..9) を返す。
   */
  @Override
  public Object getItem(int position) {
    // Row to position: row 4 returns 5, which callers store as the board position.
    return Integer.valueOf(position + 1);
  }

  @Override
  public long getItemId(int position) {
    // The id matches getItem, so row 0 gives id 1.
    return position + 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    //アイテムの生成
    if (convertView == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(mContext);
      // The view is inflated with no parent, so layout params declared on the XML root are not
      // applied.
      convertView = layoutInflater.inflate(R.layout.blackboard_type_spinner_selected_item, null);
    }

    // These IDs must exist in the selected-item layout; if one is missing, findViewById gives null
    // and the setter below throws.
    TextView tv = (TextView) convertView.findViewById(R.id.blackboard_type_selected_text_id);
    ImageView iv = (ImageView) convertView.findViewById(R.id.blackboard_type_selected_image_id);

    //位置のアイコンと名称を設定する。
    tv.setText(POSITION_NAMES[position]);
    iv.setImageResource(POSITION_IMAGES[position]);

    return convertView;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    // A recycled view passed in here must come from the drop-down layout, because the lookups
    // below use that layout's IDs.
    if (convertView == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(mContext);
      convertView = layoutInflater.inflate(R.layout.blackboard_type_spinner_item, null);
    }

    TextView tv = (TextView) convertView.findViewById(R.id.blackboard_type_text_id);
    ImageView iv = (ImageView) convertView.findViewById(R.id.blackboard_type_image_id);

    tv.setText(POSITION_NAMES[position]);
    iv.setImageResource(POSITION_IMAGES[position]);

    return convertView;
  }
}
