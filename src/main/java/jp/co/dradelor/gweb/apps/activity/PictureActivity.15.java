package jp.co.dradelor.gweb.apps.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureActivity extends GWebBaseActivity {
    private List<DataImage> mDataImageDispList; // Display List Data
    private DataSystem      mDataSystem;
    private DataInfo        mDataInfo;
    /**
     * A value of 1 selects the name-only layout. Any other value, including the default 0, shows
     * thumbnails.
     */
    private int mThumbnailFlg = 0;

    protected class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context context) {
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            View ReturnView = null;
            ImageView iv;
            TextView  tv;
            ImageView  iv_arch;
            DataImage mDataImageDisp;

            mDataImageDisp = (DataImage)mDataImageDispList.get(pPosition);

            StringBuilder TagList = new StringBuilder(String.valueOf(mDataImageDisp.getSEQ_NO()));
            TagList.append(mDataImageDisp.getLOADDATE());
            // A recycled row is reused only when its tag equals SEQ_NO followed directly by
            // LOADDATE. For example, SEQ_NO 7 with load date "abc" gives "7abc". Any other row is
            // built again from scratch.
            if (pConvertView != null && pConvertView.getTag().equals(TagList.toString())) {
                ReturnView = pConvertView;
            } else {
                // mThumbnailFlg == 1: name-only row without thumbnail
                if (mThumbnailFlg == 1) {
                    LayoutInflater inflater = getLayoutInflater();
                    ReturnView = inflater.inflate(R.layout.picture_dtl_name, null);

                    tv = (TextView)ReturnView.findViewById(R.id.icon_text_not_thumbnail);
                    iv = (ImageView)ReturnView.findViewById(R.id.icon_image_status_not_thumbnail);
                    TextView piccnt = (TextView)ReturnView.findViewById(R.id.group_text_not_thumbnail);
                    String strPicCnt = "";
                    if (mDataImageDisp.getGROUP_KBN().equals("1")) {
                        iv_arch = (ImageView)ReturnView.findViewById(R.id.group_image_status_not_thumbnail);
                        iv_arch.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_menu_archive));
                        strPicCnt = "( " + String.valueOf(mDataImageDisp.getGROUP_PIC_CNT()) +
                                        " / " + String.valueOf(mDataImageDisp.getGROUP_PIC_ALL()) + " )";
                        piccnt.setText(strPicCnt);
                    }
                } else {

                    LayoutInflater inflater = getLayoutInflater();
                    ReturnView = inflater.inflate(R.layout.picture_dtl, null);

                    tv = (TextView)ReturnView.findViewById(R.id.icon_text);
                    iv = (ImageView)ReturnView.findViewById(R.id.icon_image_status);
                    ImageView dv = (ImageView)ReturnView.findViewById(R.id.icon_image);
                    TextView piccnt = (TextView)ReturnView.findViewById(R.id.picture_cnt);
                    String strPicCnt = "";
                    // GROUP_KBN "1" marks a group row. Its count reads "( done / all )", e.g. 3 of
                    // 5 gives "( 3 / 5 )".
                    if (mDataImageDisp.getGROUP_KBN().equals("1")) {
                        piccnt.setVisibility(View.VISIBLE);
                        strPicCnt = "( " + String.valueOf(mDataImageDisp.getGROUP_PIC_CNT()) +
                                        " / " + String.valueOf(mDataImageDisp.getGROUP_PIC_ALL()) + " )";
                        piccnt.setText(strPicCnt);

                        // Status 3 or 4 shows the green group image. Status 1 and all other
                        // statuses show red counts.
                        if (1 == mDataImageDisp.getSTATUS()) {
                            dv.setImageResource(R.drawable.pic_group2);
                            piccnt.setTextColor(Color.RED);
                        } else if (3 == mDataImageDisp.getSTATUS() || 4 == mDataImageDisp.getSTATUS()) {
                            dv.setImageResource(R.drawable.pic_group3);
                            piccnt.setTextColor(Color.GREEN);
                        } else {
                            dv.setImageResource(R.drawable.pic_group);
                            piccnt.setTextColor(Color.RED);
                        }
                    } else {
                        // Non-group rows hide the count and clear its text.
                        piccnt.setVisibility(View.GONE);
                        piccnt.setText("");
                        // A row with an empty DATA_FILE shows a cyan box and reads no file.
                        if (mDataImageDisp.getDATA_FILE().length() == 0) {
                            dv.setBackgroundColor(Color.CYAN);
                        } else {
                            StringBuilder ImageFilePass;
                            File ImageFile;
                            // DATA_PATH and IMAGEPATH are joined with no separator, so DATA_PATH
                            // must already end with one. Only the file name gets File.separator.
                            ImageFilePass = new StringBuilder(mDataInfo.getDATA_PATH());
                            ImageFilePass.append( mDataSystem.getIMAGEPATH());
                            ImageFilePass.append( File.separator );
                            ImageFilePass.append( mDataImageDisp.getDATA_FILE() );
                            ImageFile = new File(ImageFilePass.toString());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 10;

                            // Decode once to measure, then pick the thumbnail sample size from the width
                            Bitmap BitMap = BitmapFactory.decodeFile(ImageFile.getPath(), options);
                            // These widths come from the first decode, which is already reduced by
                            // inSampleSize 10. So the thresholds apply to the reduced size, not to
                            // the file's own size.
                            if (BitMap.getWidth() > BitMap.getHeight()) {
                                if (BitMap.getWidth() <= 80) {
                                    options.inSampleSize = 8;
                                } else if (BitMap.getWidth() <= 128) {
                                    options.inSampleSize = 12;
                                } else {
                                    options.inSampleSize = 14;
                                }
                            } else {
                                // Portrait or square images are also judged by width, but against
                                // the smaller limits 60 and 96.
                                if (BitMap.getWidth() <= 60) {
                                    options.inSampleSize = 8;
                                } else if (BitMap.getWidth() <= 96) {
                                    options.inSampleSize = 12;
                                } else {
                                    options.inSampleSize = 14;
                                }
                            }
                            dv.setImageBitmap(BitmapFactory.decodeFile(ImageFile.getPath(),options));
                            // The first bitmap is only used for measuring. It is freed once the
                            // final thumbnail is decoded.
                            BitMap.recycle();
                        }
                    }
                }
                String disp = "";
                if ( mDataImageDisp.getGROUP_KBN().equals("1") ){
                    disp = mDataImageDisp.getGROUP_NM();
                } else {
                    disp = mDataImageDisp.getIMAGE_NM();
                    // An empty IMAGE_NM falls back to PICTURE_NM. Group rows always use GROUP_NM.
                    if ( disp.equals("") ) {
                        disp = mDataImageDisp.getPICTURE_NM();
                    }
                }
                tv.setText(disp);
                // Statuses 1, 4 and 5 get the yellow icon and 2 and 3 the blue one. Any other
                // value gets white.
                if (    1 == mDataImageDisp.getSTATUS() ||
                        5 == mDataImageDisp.getSTATUS() ||
                        4 == mDataImageDisp.getSTATUS() ){
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_yellow));
                } else if ( 2 == mDataImageDisp.getSTATUS() ||
                            3 == mDataImageDisp.getSTATUS() ){
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_blue));
                } else {
                    iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.status_white));
                }
                // The tag is set only after the row is fully filled in, so a partly built view is
                // never matched for reuse.
                ReturnView.setTag(TagList.toString());
            }

            return ReturnView;
        }

        @Override
        public int getCount() {
            int Ret = 0;
            // With no list yet, the adapter reports zero rows.
            if ( mDataImageDispList != null ) {
                Ret = mDataImageDispList.size();
            }
            return Ret;
        }
        @Override
        public Object getItem(int pPosition) {
            Object Ret = null;
            if ( mDataImageDispList != null ) {
                Ret = mDataImageDispList.get(pPosition);
            }
            return Ret;
        }
        @Override
        public long getItemId(int pPosition) {
            // The row id is simply its position, so ids change when the list is reordered.
            return pPosition;
        }
    }

}
