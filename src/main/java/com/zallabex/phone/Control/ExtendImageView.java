/*
 * An ImageView that shows a bitmap by URL through BaseActivity's shared soft-reference cache, with
 * loading and failure placeholders. SetUrl registers the view with the activity. setImage() later
 * takes the bitmap from the cache and reloads it at the view's size when the soft reference has
 * been cleared. Unless isnochangescale is set, each image state applies its own scale type.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;

import java.lang.ref.SoftReference;

public class ExtendImageView extends ImageView {

    private boolean isload = false;
    public String imageurl = "";
    /**
     * When true, the placeholder and image methods keep the scale type the view already has.
     */
    public boolean isnochangescale = false;

    public ExtendImageView(Context context) {
        super(context);
    }

    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A URL absent from the cache shows the failure image and returns null. A cleared reference is
     * reloaded through Default.GetCacheImage and stored under a new SoftReference. If that load
     * yields null, the failure image is shown.
     */
    public Bitmap setImage() {
        Bitmap bitmap;
        if (BaseActivity.imageCache.containsKey(imageurl)) {
            bitmap = BaseActivity.imageCache.get(imageurl).get();
            if (bitmap == null) {
                bitmap = Default.GetCacheImage(imageurl, getViewWidth(), getViewHeight());
                SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(bitmap);
                BaseActivity.imageCache.put(imageurl, bitmapcache);
                bitmap = bitmapcache.get();
            }
            if (bitmap != null)
                setImage(bitmap);
            else
                setLoadingFail();
        } else {
            setLoadingFail();
            bitmap = null;
        }
        return bitmap;
    }

    public void setImage(Bitmap image) {
        Release();
        setImageBitmap(image);
        if (!isnochangescale) setScaleType(ScaleType.FIT_CENTER);
    }

    public void setLoading() {
        // When Default.isCanReadImage() is false, the current drawable is left unchanged.
        if (Default.isCanReadImage()) {
            setImageResource(R.drawable.loading3_320);
            if (!isnochangescale) setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    public void setLoadingFail() {
        setImageResource(R.drawable.loadingfail_320);
        if (!isnochangescale) setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * getContext() must be a BaseActivity, or the cast throws ClassCastException.
     */
    public void SetUrl(String url) {
        imageurl = url;
        ((BaseActivity) getContext()).AddImageView(imageurl, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Before layout the size is 0, so decoding falls back to 320 by 480.
     */
    public int getViewHeight() {
        return getHeight() == 0 ? 480 : getHeight();
    }

    public int getViewWidth() {
        return getWidth() == 0 ? 320 : getWidth();
    }

    public void Release() {

    }

    /**
     * addView on a RelativeLayout gives the child RelativeLayout.LayoutParams, so the cast holds;
     * the view is then stretched to fill the layout.
     */
    public static ExtendImageView CreateImageView(RelativeLayout layout) {
        ExtendImageView extendImageView = new ExtendImageView(layout.getContext());
        layout.addView(extendImageView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) extendImageView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        extendImageView.setLayoutParams(params);
        return extendImageView;
    }
}
