/*
 * Full-screen viewer for a single image, passed in the "image" intent extra, with pinch and
 * double-tap zoom. The image is put into a PerfectScrollView, and once its bitmap loads,
 * ImageViewLoadEnd fits it to the container and centers it. Double tap switches between 1x and 2x.
 * A pinch is applied only while two fingers are down and is clamped to between 1x and 2x. After
 * each change UIImageView resizes itself, sets the scroll content size to the larger of the image
 * and the container, and centers the offset.
 */
package com.zallabex.phone.ProductDetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.PerfectScrollView;
import com.zallabex.phone.R;

public class ProductShowImageActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	
	// 缩放事件
	ScaleGestureDetector mScaleGestureDetector;
	// 手势
	GestureDetector gestureDetector;
	// 主图片
	UIImageView mainimg;
	/**
	 * Its size must already be laid out before the bitmap arrives, because ChangeScale and
	 * ToCenter divide by it and subtract from it.
	 */
	PerfectScrollView perfectScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		AddRight();
		
		perfectScrollView=(PerfectScrollView)findViewById(R.id.first_view);
		
		Object url = GetIntentData("image");
		// Without an "image" extra the screen stays empty, and no detectors or touch listeners are
		// set up.
		if (url != null) {		
			mainimg = new UIImageView(this);
			mainimg.setLoading();
			AddImageView(url.toString(),mainimg);
			mainimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mainimg.isnochangescale=true;
			mainimg.parentview=perfectScrollView;
		    perfectScrollView.addView(mainimg);
	
			mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
			// The activity itself is the gesture listener; onDown returns true so the image view
			// keeps receiving the rest of a touch and double taps can be detected.
			gestureDetector = new GestureDetector(this);
			gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return false;
				}
				public boolean onDoubleTap(MotionEvent e) {
					mainimg.image_view_double_click();
					return false;
				}
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}
			});
			mainimg.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			perfectScrollView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Single-finger touches return false so the scroll view pans as usual; only
					// two-finger touches go to the pinch detector.
					if (event.getPointerCount() == 2) {
						return mScaleGestureDetector.onTouchEvent(event);
					} else
						return false;
				}
			});
		}
		
	}
	
	@Override
	protected void ImageViewLoadEnd(ExtendImageView imageView, Bitmap bit) {		
		UIImageView imageurl = (UIImageView) imageView;
		imageurl.ChangeScale(bit);
		imageurl.ToCenter();
  	}
	
	/**
	 * 缩放监听
	 * */
	class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mainimg.image_view_pinch(detector);
			// Returning true moves the detector's reference span on, so getScaleFactor is the
			// change since the last event, which image_view_pinch applies to the current scale.
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on the down event tells GestureDetector the gesture is being tracked,
		// which double-tap detection needs.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
	
	/**
	 * 可缩放的图片控件
	 * */
	class UIImageView extends ExtendImageView {
		public PerfectScrollView parentview;
		/**
		 * Zoom factor relative to the fitted size, kept between 1 and 2 by the double-tap and
		 * pinch handlers.
		 */
		float nowscale = 1.0f;
		/**
		 * Fitted size at 1x, set by ChangeScale; ScaleView multiplies these by the zoom factor.
		 */
		int nowwidth = 0;
		int nowheight = 0;
		
		private int imgwidth=0;
		private int imgheight=0;
		/**
		 * Scroll content size: the larger of the image and the container in each axis; ToCenter
		 * reads it.
		 */
		private int cwidth=0;
		private int cheight=0;
		
		public UIImageView(Context context) {
			super(context);
		}

		/**
		 * 改变缩放
		 * */
		public void ChangeScale(Bitmap bit) {
			// The larger of the two ratios fits the whole bitmap inside the container. Example: a
			// 2000x1000 bitmap in a 1000x1500 container gives ratios 2 and 0.67; dividing by 2
			// yields 1000x500, and the content becomes 1000x1500.
			float wScale = (bit.getWidth() * 1.0f) / (parentview.getWidth());
			float hScale = (bit.getHeight() * 1.0f) / (parentview.getHeight());
			if (hScale > wScale) {
				wScale = hScale;
			}
			nowwidth = (int) (bit.getWidth() / wScale);
			nowheight = (int) (bit.getHeight() / wScale);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.getLayoutParams();
			imgwidth=nowwidth;
			para.width = nowwidth;
			imgheight=nowheight;
			para.height = nowheight;
			para.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.setLayoutParams(para);
			
			//内容尺寸取图片与控件中较大者
			int maxwidth=nowwidth>parentview.getWidth()?nowwidth:parentview.getWidth();
			int maxheight=nowheight>parentview.getHeight()?nowheight:parentview.getHeight();
			cwidth=maxwidth;
			cheight=maxheight;
			//设置真实的大小
			parentview.setContentSize(maxwidth, maxheight);
		}
		
		/**
		 * 居中主容器
		 * */
		public void ToCenter() {
			// Offsets the scroll so the middle of the content is in view. With content 2000x1500
			// in a 1000x1500 container, this is (500, 0); content no larger than the container
			// gives (0, 0).
			int x = (int) (cwidth - parentview.getWidth()) / 2;
			int y = (int) (cheight - parentview.getHeight()) / 2;
			parentview.setContentOffset(x, y);
		}

		/**
		 * 设置缩放大小
		 * */
		public void ScaleView(float val) {
			nowscale = val;
			int width = (int) (nowwidth * val);
			int height = (int) (nowheight * val);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.getLayoutParams();
			para.width = width;
			imgwidth=width;
			para.height = height;
			imgheight=height;
			para.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.setLayoutParams(para);
		
			//内容尺寸取图片与控件中较大者
			int maxwidth=(width)>parentview.getWidth()?width:parentview.getWidth();
			int maxheight=(height)>parentview.getHeight()?height:parentview.getHeight();
			cwidth=maxwidth;
			cheight=maxheight;
			//设置真实的大小
			parentview.setContentSize(maxwidth, maxheight);
		}

		public void image_view_double_click() {
			// Any zoom other than exactly 1 goes back to 1, so a pinch to 1.5 followed by a double
			// tap resets the image rather than going to 2.
			ScaleView(nowscale == 1 ? 2 : 1);
			ToCenter();
		}

		public void image_view_pinch(ScaleGestureDetector e) {
			// The factor is multiplied onto the current zoom and clamped: nowscale 1.5 with factor
			// 1.6 gives 2.4, which is stored as 2.
			float val = nowscale * e.getScaleFactor();
			if (val < 1) {
				val = 1;
			} else if (val > 2) {
				val = 2;
			}
			ScaleView(val);		
			ToCenter();
		}


	}
}
