package com.zallabex.phone.Base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

/**
 * Glide target that shows the loading and error pictures with CENTER_INSIDE and applies the
 * requested scale type only to the loaded bitmap.
 */
public class CustomBitmapImageViewTarget extends BitmapImageViewTarget {
	private ImageView.ScaleType scaleType;

	public CustomBitmapImageViewTarget(ImageView view, ImageView.ScaleType scaleType) {
		super(view);
		this.scaleType = scaleType;
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		super.onLoadStarted(placeholder);
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		super.onLoadFailed(e, errorDrawable);
	}

	@Override
	protected void setResource(Bitmap resource) {
		view.setScaleType(scaleType);
		super.setResource(resource);
		// Glide delivers on the main thread; a screen that fits the picture to its bitmap does it here.
		if (view instanceof ExtendImageView && view.getContext() instanceof BaseActivity) {
			((BaseActivity) view.getContext()).ImageViewLoadEnd((ExtendImageView) view, resource);
		}
	}

	/**
	 * The request is kept under its own tag key: the app tags some of these image views with
	 * plain indexes (SeventhView, EighthView), which Glide's plain view tag would clash with.
	 */
	@Override
	public void setRequest(Request request) {
		view.setTag(R.id.glide_request, request);
	}

	@Override
	public Request getRequest() {
		return (Request) view.getTag(R.id.glide_request);
	}
}
