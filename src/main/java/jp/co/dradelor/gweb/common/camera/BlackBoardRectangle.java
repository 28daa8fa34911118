/*
 * Draws a board image from a file onto a transparent bitmap the size of the photo and shows that
 * bitmap in this view as an overlay. setDrawBBframe scales the board from a 640x480 reference to
 * the picture size, rotates it when either flip flag is set, then picks a drawing offset from the
 * flags and a position code. clear empties the view. Nothing is kept between calls, and each
 * drawing call allocates a new canvas bitmap.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

class BlackBoardRectangle extends ImageView {
	/**
	 * Two-argument constructor, the one the framework calls when the view is inflated from a
	 * layout.
	 */
	public BlackBoardRectangle(Context pContext, AttributeSet pAttrs) {
		 super(pContext, pAttrs);
	 }

	/**
	 * Nothing is drawn or replaced when fBoardSize is 0, because setImageBitmap is only reached
	 * inside that branch. pBlackBoardVer must not be null, since equals is called on it. Version
	 * "2" uses two anchors per flip combination, and any other version uses the nine position
	 * codes.
	 */
	public void setDrawBBframe(int picWidth, int picHeight,
			boolean pDirection,		//左右反転
			boolean pOrientation,	//上下反転
			int iBoardPosition, float fBoardSize, String pBlackBoardImg, String pBlackBoardVer, 
			boolean pCalsModeFlg,
			boolean pPreEditModeFlg
			) {
		// Distance in picture pixels kept from the edges, used only by the nine-position layout.
		int picMargin = 5;
		
		// FIT_XY stretches the picWidth x picHeight bitmap to the view, so every offset below is
		// in picture pixels, not view pixels.
		setScaleType(ImageView.ScaleType.FIT_XY);
		// ImageView's int setAlpha is image alpha on a 0–255 scale, so 200 leaves the overlay
		// about 78% opaque.
		setAlpha(200);
		// A new ARGB_8888 bitmap starts fully transparent, so only the board shows over the photo.
		Bitmap m_bitmap = Bitmap.createBitmap(picWidth, picHeight,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(m_bitmap);

		float fOutX = 1, fOutY = 1;
		if(fBoardSize != 0){									//黒板サイズ 0:なし 1以上:有り
			//黒板写真の表示
			if(pBlackBoardVer.equals("2")){
				// The long side is always set against 640 and the short side against 480. For
				// 1920x1080, fOutX = 3.0 and fOutY = 2.25, and a portrait 1080x1920 gives the same
				// pair.
				if(picWidth >= picHeight){
					fOutX *= picWidth / 640.0f;
					fOutY *= picHeight / 480.0f;
				}else{
					fOutX *= picHeight / 640.0f;
					fOutY *= picWidth / 480.0f;
				}
				
				Matrix matrix = new Matrix();
				matrix.postScale(fOutX, fOutY);
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A sample size of 1 decodes the file at full resolution.
				opt.inSampleSize=1;

				// The file must decode, because decodeFile returns null otherwise and getWidth
				// would then throw.
				Bitmap bitmapBB = BitmapFactory.decodeFile(pBlackBoardImg, opt);
				bitmapBB.getWidth();
				bitmapBB.getHeight();
				
				int picWidthBB = bitmapBB.getWidth();
				int picHeightBB = bitmapBB.getHeight();
				
				// Both flags rotate 90°, vertical flip alone rotates 270°, and horizontal flip
				// alone rotates 180°. setRotate replaces the matrix, and the both-flags case is
				// handled first, so at most one angle applies.
				if(pOrientation || pDirection){
					Matrix matrix2 = new Matrix();
					if(pOrientation && pDirection){
						matrix2.setRotate(90);
					}
					else{
						if(pOrientation){
							matrix2.setRotate(270);
						}
						if(pDirection){
							matrix2.setRotate(180);
						}
					}
					
					// Rotation runs before scaling, so the scale matrix acts on the rotated shape.
					// A 200x100 board rotated 90° becomes 100x200 before fOutX stretches its new
					// width.
					bitmapBB = Bitmap.createBitmap(bitmapBB, 
							0, 0, picWidthBB, 
							picHeightBB, matrix2, true);

					picWidthBB = bitmapBB.getWidth();
					picHeightBB = bitmapBB.getHeight();
				}
				
				bitmapBB = Bitmap.createBitmap(bitmapBB, 
						0, 0, picWidthBB, 
						picHeightBB, matrix, true);

				// Sizes are read again after scaling, because placement must use the final drawn
				// size.
				picWidthBB = bitmapBB.getWidth();
				picHeightBB = bitmapBB.getHeight();

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
				// The version "2" anchors are flush with the edges, with no margin. Codes up to 6
				// take one corner and 7 and above take another. Vertical flip uses bottom-left
				// then bottom-right, horizontal flip uses bottom-left then top-left, and both
				// flags use top-right then top-left.
				if(pDirection || pOrientation){
					
					//左右反転,上下反転、上下反転+左右反転
					if(!pDirection && pOrientation){
						//上下反転
						int py = picHeight - picHeightBB;
						if(iBoardPosition <= 6){
							canvas.drawBitmap(bitmapBB, 0, py, paint);
						}else{
							int px = picWidth - picWidthBB;
							
							canvas.drawBitmap(bitmapBB, px, py, paint);
  					    }
					}else if(pDirection && !pOrientation){
						//左右反転
						int py = picHeight - picHeightBB;
						if(iBoardPosition <= 6){
							canvas.drawBitmap(bitmapBB, 0, py, paint);
						}else{
							canvas.drawBitmap(bitmapBB, 0, 0, paint);
						}
					}else{
						//上下反転+左右反転
						if(iBoardPosition <= 6){
							int px = picWidth - picWidthBB;
							canvas.drawBitmap(bitmapBB, px, 0, paint);
						}else{
							canvas.drawBitmap(bitmapBB, 0, 0, paint);
						}
					}
				}else{
					// Without flips, codes up to 6 draw at the top-left and higher codes draw at
					// the bottom-left.
					if(iBoardPosition <= 6){
						canvas.drawBitmap(bitmapBB, 0, 0, paint);
					}else{
						int py = picHeight - picHeightBB;
						canvas.drawBitmap(bitmapBB, 0, py, paint);
					}
				}
	 		}else{
	 			//黒板写真の表示
				if(picWidth >= picHeight){
					fOutX *= picWidth / 640.0f;
					fOutY *= picHeight / 480.0f;
				}else{
					fOutX *= picHeight / 640.0f;
					fOutY *= picWidth / 480.0f;
				}
				
				Matrix matrix = new Matrix();
				matrix.postScale(fOutX, fOutY);
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize=1; 
                 
				Bitmap bitmapBB = BitmapFactory.decodeFile(pBlackBoardImg, opt);
				int picWidthBB = bitmapBB.getWidth();
				int picHeightBB = bitmapBB.getHeight();
				
				if(pOrientation || pDirection){
					Matrix matrix2 = new Matrix();
					if(pOrientation && pDirection){
						matrix2.setRotate(90);
					}
					else{
						if(pOrientation){
							matrix2.setRotate(270);
						}
						if(pDirection){
							matrix2.setRotate(180);
						}
					}
					
					bitmapBB = Bitmap.createBitmap(bitmapBB, 
							0, 0, picWidthBB, 
							picHeightBB, matrix2, true);
					picWidthBB = bitmapBB.getWidth();
					picHeightBB = bitmapBB.getHeight();
				}
				
				bitmapBB = Bitmap.createBitmap(bitmapBB, 
						0, 0, picWidthBB, 
						picHeightBB, matrix, true);

				picWidthBB = bitmapBB.getWidth();
				picHeightBB = bitmapBB.getHeight();
				
				// Offsets start at 0, so a position code outside 1–9 draws the board at the
				// top-left corner.
				int iOutX = 0;
				int iOutY = 0;

				if(pDirection || pOrientation){
					//左右反転,上下反転、上下反転+左右反転
					if(!pDirection && pOrientation){
						//上下反転用の合成
						switch(iBoardPosition){
							case 1:		//左上
								iOutX = picMargin;
								iOutY = picHeight-picHeightBB-picMargin;			//写真最下端から5pixelマージンを取る
								break;
							case 2:		//中上
								iOutX = picMargin;
								iOutY = picHeight/2-picHeightBB/2;
								break;
							case 3:		//右上
								iOutX = picMargin;
								iOutY = picMargin;
								break;
							case 4:		//左中
								iOutX = picWidth/2-picWidthBB/2;
								iOutY = picHeight-picHeightBB-picMargin;			//写真最下端から5pixelマージンを取る
								break;
							case 5:		// 中央
								iOutX = picWidth/2-picWidthBB/2;
								iOutY = picHeight/2-picHeightBB/2;
								break;
							case 6:		//右中
								iOutX = picWidth/2-picWidthBB/2;
								iOutY = picMargin;
								break;
							case 7:		//左下
								iOutX = picWidth-picWidthBB-picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picHeight-picHeightBB-picMargin;		//写真最下端から5pixelマージンを取る
								break;
							case 8:		//中下
								iOutX = picWidth-picWidthBB-picMargin;
								iOutY = picHeight/2-picHeightBB/2;
								break;
							case 9:		//右下
								iOutX = picWidth-picWidthBB-picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picMargin;
								break;
						}
					}else if(pDirection && !pOrientation){
						//左右反転
						switch(iBoardPosition){
							case 1:		//左上
								iOutX = picWidth-bitmapBB.getWidth() - picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picHeight-bitmapBB.getHeight()- picMargin;
								break;
							case 2:		//中上
								iOutX = picWidth/2 - (bitmapBB.getWidth()/2);
								iOutY = picHeight- bitmapBB.getHeight() - picMargin;		//写真最下端から5pixelマージンを取る
								break;
							case 3:		//右上
								iOutX = picMargin;
								iOutY = picHeight- bitmapBB.getHeight() - picMargin;		//写真最下端から5pixelマージンを取る
								break;
							case 4:		//左中
								iOutX = picWidth-bitmapBB.getWidth() - picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picHeight/2 - (bitmapBB.getHeight()/2);
								break;
							case 5:		// 中央
								iOutX = picWidth/2-(bitmapBB.getWidth()/2);
								iOutY = picHeight/2-(bitmapBB.getHeight()/2);
								break;
							case 6:		//右中
								iOutX = picMargin;
								iOutY = picHeight/2 - (bitmapBB.getHeight()/2);
								break;
							case 7:		//左下
								iOutX = picWidth-bitmapBB.getWidth()-picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picMargin;
								break;
							case 8:		//中下
								iOutX = picWidth/2 - (bitmapBB.getWidth()/2);
								iOutY = picMargin;
								break;
							case 9:		//右下
								iOutX = picMargin;
								iOutY = picMargin;
								break;
						}
					}else{
						//上下反転+左右反転
						switch(iBoardPosition){
							case 1:		//左上
								iOutX = picWidth-bitmapBB.getWidth()-picMargin;			//写真右端から5pixelマージンを取る
								iOutY = picMargin;
								break;
							case 2:		//中上
								iOutX = picWidth-bitmapBB.getWidth()-picMargin;
								iOutY = picHeight/2 - bitmapBB.getHeight()/2;
								break;
							case 3:		//右上
								iOutX = picWidth-bitmapBB.getWidth()-picMargin;			
								iOutY = picHeight-bitmapBB.getHeight()-picMargin;		//写真最下端から5pixelマージンを取る
								break;
							case 4:		//左中
								iOutX = picWidth/2-bitmapBB.getWidth()/2;			
								iOutY = picMargin;
								break;
							case 5:		// 中央
								iOutX = picWidth/2-(bitmapBB.getWidth()/2);
								iOutY = picHeight/2-(bitmapBB.getHeight()/2);
								break;
							case 6:		//右中
								iOutX = picWidth/2 - bitmapBB.getWidth()/2;			
								iOutY = picHeight-bitmapBB.getHeight()-picMargin;
								break;
							case 7:		//左下
								iOutX = picMargin;
								iOutY = picMargin;
								break;
							case 8:		//中下
								iOutX = picMargin;
								iOutY = picHeight/2-bitmapBB.getHeight()/2;
								break;
							case 9:		//右下
								iOutX = picMargin;
								iOutY = picHeight-bitmapBB.getHeight()-picMargin;		//写真最下端から5pixelマージンを取る
								break;
						}
					}
				}else{
				//通常	
					switch(iBoardPosition){
						case 1:		//左上
							iOutX = picMargin;
							iOutY = picMargin;
							break;
						case 2:		//中上
							iOutX = picWidth/2 - (bitmapBB.getWidth()/2);
							iOutY = picMargin;
							break;
						case 3:		//右上
							// Integer arithmetic, for example picWidth 1280 with a board 400 wide:
							// right edge 1280 − 400 − 5 = 875, and centred (code 2) 640 − 200 =
							// 440.
							iOutX = picWidth-bitmapBB.getWidth()-picMargin;			//写真右端から5pixelマージンを取る
							iOutY = picMargin;
							break;
						case 4:		//左中
							iOutX = picMargin;
							iOutY = picHeight/2 - (bitmapBB.getHeight()/2);
							break;
						case 5:		// 中央
							iOutX = picWidth/2-(bitmapBB.getWidth()/2);
							iOutY = picHeight/2-(bitmapBB.getHeight()/2);
							break;
						case 6:		//右中
							iOutX = picWidth-bitmapBB.getWidth()-picMargin;			//写真右端から5pixelマージンを取る
							iOutY = picHeight/2-bitmapBB.getHeight()/2;
							break;
						case 7:		//左下
							iOutX = picMargin;
							iOutY = picHeight-bitmapBB.getHeight()-picMargin;		//写真最下端から5pixelマージンを取る
							break;
						case 8:		//中下
							iOutX = picWidth/2 - bitmapBB.getWidth()/2;			
							iOutY = picHeight-bitmapBB.getHeight()-picMargin;		//写真最下端から5pixelマージンを取る
							break;
						case 9:		//右下
							iOutX = picWidth-bitmapBB.getWidth()-picMargin;			//写真右端から5pixelマージンを取る
							iOutY = picHeight-bitmapBB.getHeight()-picMargin;		//写真最下端から5pixelマージンを取る
							break;
					}
				}

				// If the scaled board is larger than the picture, an offset can be negative, and
				// the canvas clips whatever falls outside the bitmap.
				canvas.drawBitmap(bitmapBB, iOutX, iOutY, new Paint(Paint.ANTI_ALIAS_FLAG));
	 		}
			// The bitmap is handed to the view only after the board is drawn, and both version
			// branches reach this line.
			setImageBitmap(m_bitmap);
		}
	}
	/**
	 * Setting a null image leaves the view empty until the next setDrawBBframe builds a new
	 * bitmap.
	 */
	public void clear(){
		this.setImageBitmap(null);
	}
}
