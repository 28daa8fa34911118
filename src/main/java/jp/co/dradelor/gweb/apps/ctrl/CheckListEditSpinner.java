/*
 * A spinner whose choices are code/name items headed by one blank item with code "". setmList
 * rebuilds the list and the adapter. setSelectionByCode and getSelectedCode both map between codes
 * and positions over that same list, so they follow whichever list was set last. The Kbn value is
 * only stored here.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.dradelor.gweb.data.dedicated.DataCheckListSpinnerItem;

/**
 * チェックリスト入力画面のリスト項目(List)用スピナー<br>
 *<br>
 * 選択肢はチェックリストXMLのDataListの配下(コード・名称)。先頭に空の選択肢(コード"")を置き、
 * 未入力の値はそのまま未入力として読み戻せるようにする。
 */
public class CheckListEditSpinner extends Spinner {
//=====================================================================
// インスタンス変数
//=====================================================================
  /** 選択肢 (先頭は空の選択肢) */
  private ArrayList<DataCheckListSpinnerItem> mList;
  /** 選択肢のリスト区分 (DataListのKbn) */
  private String mKbn;
//=====================================================================
// コンストラクタ
//=====================================================================
  /**
   * このCheckListEditSpinnerクラスのインスタンスを生成する<br>
   *<br>
   * @param pContext Context
   */
  public CheckListEditSpinner(Context pContext) {
    super(pContext);
    // Until setmList runs, the list is empty and no adapter is set, so getSelectedCode returns "".
    mList = new ArrayList<DataCheckListSpinnerItem>();
    mKbn = "";
  }
//=====================================================================
// パブリックメソッド
//=====================================================================
  /**
   * 選択肢を設定する。<br>
   * 先頭に空の選択肢を加え、名称を表示する。
   * @param pList 選択肢 (コード・名称)
   */
  public void setmList(ArrayList<DataCheckListSpinnerItem> pList) {
    // Each call builds a new list, so an earlier adapter's data is never changed. A null argument
    // leaves only the blank item.
    mList = new ArrayList<DataCheckListSpinnerItem>();
    mList.add(new DataCheckListSpinnerItem("", ""));
    if (pList != null) {
      mList.addAll(pList);
    }

    // ArrayAdapter shows each item through its toString, so the item class decides the text shown.
    ArrayAdapter<DataCheckListSpinnerItem> adapter = new ArrayAdapter<DataCheckListSpinnerItem>(
        getContext(), android.R.layout.simple_spinner_item, mList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    setAdapter(adapter);
  }

  /**
   * 選択肢のリスト区分を設定する。
   * @param pKbn リスト区分
   */
  public void setmKbn(String pKbn) {
    mKbn = pKbn;
  }

  /**
   * コードが一致する選択肢を選択する。一致するものが無ければ先頭(空)を選択する。
   * @param pCode コード
   */
  public void setSelectionByCode(String pCode) {
    // When nothing matches, the blank item at position 0 is selected. This includes a null code,
    // because equals(null) is false.
    int select = 0;
    for (int i = 0; i < mList.size(); i++) {
      // If codes repeat, the first matching entry wins.
      if (mList.get(i).getCode().equals(pCode)) {
        select = i;
        break;
      }
    }
    setSelection(select);
  }

  /**
   * 選択中の選択肢のコードを返す。空の選択肢では""。
   * @return コード
   */
  public String getSelectedCode() {
    int pos = getSelectedItemPosition();
    // A position outside the list, such as -1 when nothing is selected, returns "".
    if (pos < 0 || pos >= mList.size()) {
      return "";
    }
    return mList.get(pos).getCode();
  }
}
