/*
 * Loads a remote image into an ImageView through one shared instance, using a GIF pipeline or a
 * bitmap pipeline depending on whether the URL contains ".gif". The four shorter loadImage
 * overloads fill in the stored defaults and all pass into the six-argument version. That version
 * turns a relative path into a full URL, picks the disk cache strategy and starts the Glide
 * request. The GIF branch shows the loading drawable itself and sends failures to loadImageError,
 * while the bitmap branch lets Glide show the placeholder and error images and applies the scale
 * type through CustomBitmapImageViewTarget.
 */
package com.zallabex.phone.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallabex.phone.Base.CustomBitmapImageViewTarget;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;

public class GlideUtils {
    private Context context;
    private static volatile GlideUtils instance;
    /**
     * Every six-argument loadImage call overwrites this field, so it holds the strategy of the
     * most recent request, not a fixed default.
     */
    private DiskCacheStrategy diskCacheStrategy= DiskCacheStrategy.SOURCE;
    private int loading= R.drawable.loading3_320;
    private int loaderror=R.drawable.loadingfail_320;
    private ScaleType scaleType=ScaleType.FIT_CENTER;

    /**
     * Double-checked locking on the volatile field creates at most one instance; the context
     * passed on the first call is kept, and contexts passed later are ignored.
     */
    public static GlideUtils getIstance(Context context){
        if(instance==null){
            synchronized (GlideUtils.class){
                if(instance==null){
                    instance=new GlideUtils(context);
                }
            }
        }
        return instance;
    }
    GlideUtils(Context context){
        this.context=context;

    }
    public void loadImage(String url,final ImageView view){
        // Each of the shorter overloads passes cache=true, so disk caching can only be turned off
        // by calling the six-argument version directly.
        loadImage(url,view,scaleType, true,loading,loaderror);
    }
    public void loadImage(String url,final ImageView view,ScaleType scaleType){
        loadImage(url,view,scaleType, true,loading,loaderror);
    }
    public void loadImage(String url,final ImageView view,int loading,int loaderror){
        loadImage(url,view,scaleType, true,loading,loaderror);
    }
    public void loadImage(String url,final ImageView view,ScaleType scaleType,int loading,int loaderror){
        loadImage(url,view,scaleType, true,loading,loaderror);
    }
    public void loadImage(String url,final ImageView view,final ScaleType scaleType,boolean cache,int loading,int loaderror){
        if(!url.contains("http://")&&!url.contains("https://")){
            url= Default.MainURL+url;
        }
        if(cache){
            diskCacheStrategy= DiskCacheStrategy.SOURCE;
        }else{
            diskCacheStrategy= DiskCacheStrategy.NONE;
        }
        // The match can fall anywhere in the string, so a query such as "?f=x.gif" also takes the
        // GIF path.
        if(url.contains(".gif")){
            // GIF requests set no Glide placeholder, so the loading drawable is put into the view
            // by hand before the request starts.
            loadImageBegin(view,context,loading);
            // The request is bound to the application context rather than to an activity, so it is
            // not tied to an activity lifecycle.
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .asGif()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(diskCacheStrategy)
                    .fitCenter()
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            loadImageError(view,context,loaderror);
                            // Returning true keeps Glide from replacing the error image with its own
                            // (absent) error drawable.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The caller's scale type is restored only on success, replacing the
                            // CENTER_INSIDE that loadImageBegin set.
                            view.setScaleType(scaleType);
                            // Returning false lets Glide put the GIF into the view in the usual
                            // way.
                            return false;
                        }
                    })
                    .into(view);
        }else{
            // The bitmap path relies on Glide's own placeholder and error drawables, and the
            // custom target receives the scale type to apply to the view.
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(diskCacheStrategy)
                    .placeholder(loading)
                    .error(loaderror)
                    .fitCenter()
                    .into(new CustomBitmapImageViewTarget(view,scaleType));
        }
    }

    public void loadImageBegin(ImageView imageView, Context context, int loading){
        // CENTER_INSIDE keeps the loading drawable inside the view without enlarging it.
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        Drawable drawable = context.getResources().getDrawable(loading);
        imageView.setImageDrawable(drawable);
    }
    public void loadImageError(ImageView imageView, Context context, int loaderror){
        // CENTER_INSIDE is used here as well, so the failure image is scaled the same way as the
        // loading image.
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        Drawable drawable = context.getResources().getDrawable(loaderror);
        imageView.setImageDrawable(drawable);
    }
}
