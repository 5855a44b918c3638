/*
 * Shows the top part of a product detail screen: a square pager of up to five product photos with
 * a page indicator, the name, price, original price, stock and sales, and a stream of customer
 * comments scrolling across the photos. SetInfo fills everything from the product JSON and starts
 * the comment request; ChangeInfo, ChangeCount and ChangeImageBySku update parts of it later. A
 * background thread feeds one comment per second into the danmaku view, reading the shared flags
 * danmakuThreadPause and danmakuThreadStop, which onPause, onResume and onDestroy set from the
 * host's lifecycle.
 */
package com.zallabex.phone.ProductDetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.ExtendTextView;
import com.zallabex.phone.Control.UIPageView;
import com.zallabex.phone.Main.FirstViewAdapter;
import com.zallabex.phone.Main.FixedSpeedScroller;
import com.zallabex.phone.ProductDetails.BigPhoto.PhotoActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.utils.DensityUtil;
import com.zallabex.phone.utils.NetUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsTopView extends BaseView {

    /**
     * Dot indicator kept in step with the pager by the page change listener; its count is the
     * number of non-empty photo paths.
     */
    UIPageView pageView;
    TextView lab_name;
    ExtendTextView lab_money;
    ExtendTextView lab_oldmoney;
    TextView lab_sales;
    TextView lab_sellingpoint;
    ViewPager firstview;
    //弹幕
    IDanmakuView mDanmakuView;
    DanmakuContext danmakuContext;
    /**
     * Pixel size used as both width and height of each comment's icon, read from the
     * danmaku_height dimension.
     */
    int mIconWidth;
    /**
     * Sales figure kept from SetInfo so ChangeCount can rebuild the stock and sales line without
     * the product JSON.
     */
    String allsales = "";
    /**
     * Parallel to all_image_path: entry i is the page view for the photo path at entry i, which is
     * how ChangeImageBySku maps a path back to a page.
     */
    ArrayList<ExtendImageView> list_image = new ArrayList<>();
    ArrayList<String> all_image_path = new ArrayList<>();
    /**
     * Map from SKU key to its picture object, filled only when spec_desc.model_pic is a JSON
     * object; stays null otherwise, which turns ChangeImageBySku into a no-op.
     */
    JSONObject skupicdic = null;

    public ProductDetailsTopView(Context context) {
        super(context);
        CreateView();
    }

    public ProductDetailsTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateView();
    }

    /**
     * Binds the child views and sets up the pager and comment overlay; skipped in the layout
     * editor, where the Activity cast and danmaku setup cannot run.
     */
    public void CreateView() {
        if (!isInEditMode()) {
            lab_name = findViewById(R.id.lab_name);
            lab_money = findViewById(R.id.lab_money);
            lab_oldmoney = findViewById(R.id.lab_oldmoney);
            lab_sales = findViewById(R.id.lab_sales);
            lab_sellingpoint = findViewById(R.id.lab_sellingpoint);
            RelativeLayout topview = findViewById(R.id.top_view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topview.getLayoutParams();
            // Height set to the screen width makes the photo area square; requires the context to
            // be an Activity because of the cast.
            layoutParams.height = Default.getScreenWidth((Activity) context);
            topview.setLayoutParams(layoutParams);
            pageView = findViewById(R.id.page_view);
            firstview = findViewById(R.id.first_view);
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(getContext());
            fixedSpeedScroller.setViewPagerScrollSpeed(firstview);
            firstview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pageView.setIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            initDanmaku();
        }
    }

    /**
     * Any key read with getString that is missing (pic1 to pic5, name, price, mktprice_S, sales,
     * store, brief) throws JSONException and stops the fill partway; goods_id uses optString, so
     * the comment request is sent first regardless.
     */
    public void SetInfo(JSONObject data) throws JSONException {
        getDanmaKuData(data.optString("goods_id"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        List<View> list = new ArrayList<>();
        if (data.has("spec_desc")) {
            JSONObject specDesc = data.getJSONObject("spec_desc");
            // get throws if spec_desc has no model_pic key; a non-object value, such as an empty
            // array, just leaves skupicdic unset.
            if (specDesc.get("model_pic") instanceof JSONObject) {
                skupicdic = specDesc.getJSONObject("model_pic");
            }
        }
        int count = 0;
        for (int i = 0; i < 5; i++) {
            // Index is taken before count grows, so it equals this photo's position in the pager;
            // with pic1 empty and pic2 set, the pic2 photo gets index 0.
            final int index = count;
            String path = data.getString("pic" + (i + 1));
            if (!"".equals(path)) {
                ExtendImageView imageView = new ExtendImageView(getContext());
                imageView.setLoading();
                imageView.setLayoutParams(layoutParams);
                list.add(imageView);
                imageView.SetUrl(path);
                count++;
                list_image.add(imageView);
                all_image_path.add(path);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images", all_image_path);
                        intent.putExtra("index", index);
                        // Opens the full-screen photo viewer on the tapped photo, passing every
                        // collected path so the viewer can page through them.
                        GetBaseActivity().AddActivity(PhotoActivity.class, 1, intent);
                    }
                });
            }
        }
        pageView.setCount(count);
        FirstViewAdapter adapter = new FirstViewAdapter(list);
        firstview.setAdapter(adapter);
        lab_name.setText(data.getString("name"));
        String money = "￥" + data.getString("price");
        lab_money.setText(money);
        // An original price of exactly "￥0.00" hides the label with INVISIBLE, which keeps its
        // space in the layout; the text is still set below.
        if (data.optString("mktprice_S").equals("￥0.00")) {
            this.lab_oldmoney.setVisibility(INVISIBLE);
        } else {
            this.lab_oldmoney.setVisibility(VISIBLE);
        }
        String old_money = "原价:" + data.getString("mktprice_S");
        lab_oldmoney.setText(old_money);
        allsales = data.getString("sales");
        this.lab_sales.setText("数量:" + data.getString("store") + "  销量:" + allsales + "件");
        // Read as pairs; the first of each pair (1, length-4, 3) adds up to the whole string
        // length, for example "￥199.00" has length 7 and gives 1, 3, 3 with sizes 12, 18, 12.
        lab_money.setFontSize(new int[]{1, 12, money.length() - 4, 18, 3, 12});
        // The prefix "原价:" is 3 characters, so the range starts after it and covers the remaining
        // length-3 characters of the price.
        lab_oldmoney.setStrikethrough(new int[]{3, old_money.length() - 3});
        lab_sellingpoint.setText(data.getString("brief"));
    }

    /**
     * Updates only the two price labels, for example after another SKU is chosen; price_S is shown
     * as given, with no currency sign added, unlike SetInfo.
     */
    public void ChangeInfo(JSONObject data) throws JSONException {
        String money = data.getString("price_S");
        lab_money.setText(money);
        if (data.optString("mktprice_S").equals("￥0.00")) {
            this.lab_oldmoney.setVisibility(INVISIBLE);
        } else {
            this.lab_oldmoney.setVisibility(VISIBLE);
        }
        String old_money = "原价:" + data.getString("mktprice_S");
        lab_oldmoney.setText(old_money);
        lab_money.setFontSize(new int[]{1, 12, money.length() - 4, 18, 3, 12});
        lab_oldmoney.setStrikethrough(new int[]{3, old_money.length() - 3});
    }

    /**
     * Rebuilds the same line SetInfo writes, keeping the sales figure stored there and replacing
     * only the quantity.
     */
    public void ChangeCount(String count) {
        this.lab_sales.setText("数量:" + count + "  销量:" + allsales + "件");
    }

    /**
     * If the SKU's picture is already one of the pager photos the pager just scrolls to it;
     * otherwise the first page's image is replaced with that picture and shown. An empty path
     * changes nothing.
     */
    public void ChangeImageBySku(String sku) {
        try {
            if (skupicdic != null && skupicdic.has(sku)) {
                JSONObject skuPic = skupicdic.getJSONObject(sku);
                if (skuPic.has("original")) {
                    String original = skuPic.getString("original");
                    for (int i = 0; i < all_image_path.size(); i++) {
                        if (all_image_path.get(i).equals(original)) {
                            firstview.setCurrentItem(i);
                            return;
                        }
                    }
                    if (!"".equals(original)) {
                        firstview.setCurrentItem(0);
                        if (list_image.size() > 0) {
                            list_image.get(0).SetUrl(original);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written from the UI thread and read by the comment thread in getDanmaKuData; pause makes the
     * loop skip adding items while it keeps sleeping, stop ends the loop.
     */
    boolean danmakuThreadPause = false;
    boolean danmakuThreadStop = false;

    /**
     * Fetches the product's comments and, if there are any, starts a thread that cycles through
     * them forever; a failed request or unparsable response leaves the overlay empty.
     */
    public void getDanmaKuData(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("moudle", "site");
        params.put("control", "goodsinfo");
        params.put("method", "get_comments");
        params.put("goods_id", id);
        NetUtils.getIstance(context).get("index.php?", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // An empty array returns early so the loop never indexes into nothing.
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            int index = 0;
                            try {
                                while (!danmakuThreadStop) {
                                    // Each pass waits one second, so comments appear one per
                                    // second while not paused.
                                    sleep(1000);
                                    if (!danmakuThreadPause) {
                                        String text = jsonArray.getJSONObject(index).optString("content");
                                        addItemView(text);
                                        // After the last comment the position wraps to 0 with an
                                        // extra 2.3 s wait, giving a 3.3 s gap before the list
                                        // starts again; a one-item list shows that item every 3.3
                                        // s.
                                        if (index + 1 == jsonArray.length()) {
                                            index = 0;
                                            sleep(2300);
                                            continue;
                                        }
                                        index++;
                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Builds the rendering context, plugs in the view-based item renderer and prepares the overlay
     * with an empty source; items are only ever added at run time through addItemView.
     */
    public void initDanmaku() {
        mIconWidth = getResources().getDimensionPixelSize(R.dimen.danmaku_height);
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        mDanmakuView.enableDanmakuDrawingCache(true);

        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Maximum scrolling lines is screen width divided by 30 dp in pixels; for a 1080 px screen
        // at density 3 that is 1080 / 90 = 12 lines.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, Default.ScreenSizeWidth / DensityUtil.dp2px(this.context, 30f)); // 滚动弹幕最大显示行数
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuBold(false);
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(2f)
                .setScaleTextSize(1.0f)
                .setCacheStuffer(new ViewCacheStuffer<MyViewHolder>() { // 设置弹幕视图填充

                    // Each comment is drawn by inflating the danmaku_item layout into a holder.
                    @Override
                    public MyViewHolder onCreateViewHolder(int viewType) {
                        return new MyViewHolder(View.inflate(ProductDetailsTopView.this.context, R.layout.danmaku_item, null));
                    }

                    @Override
                    public void onBindViewHolder(int viewType, MyViewHolder viewHolder, BaseDanmaku danmaku, AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint) {
                        // Copying the library's paint keeps the text view's measurements
                        // consistent with how the library sized the item.
                        if (paint != null) {
                            viewHolder.mText.getPaint().set(paint);
                        }
                        viewHolder.mText.setText(danmaku.text);
                        viewHolder.mText.setTextColor(danmaku.textColor);
                        viewHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, danmaku.textSize);
                        Bitmap bitmap = null;
                        MyImageWare imageWare = (MyImageWare) danmaku.tag;
                        if (imageWare != null) {
                            bitmap = imageWare.bitmap;
                        }
                        // Shows the rounded bitmap once MyImageWare has received one, and a
                        // placeholder until then.
                        if (bitmap != null) {
                            viewHolder.mIcon.setImageBitmap(bitmap);
                        } else {
                            viewHolder.mIcon.setImageResource(R.drawable.loading3_320);
                        }
                    }

                    // Stops any pending image load for an item that leaves the screen and drops
                    // the tag so the loader and view can be freed.
                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                        // 取消任务
                        MyImageWare imageWare = (MyImageWare) danmaku.tag;
                        if (imageWare != null) {
                            ImageLoader.getInstance().cancelDisplayTask(imageWare);
                        }
                        danmaku.setTag(null);
                    }

                    // Starts the image load for each item that has not timed out, creating the
                    // loader target if the item has none yet.
                    @Override
                    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
                        if (!danmaku.isTimeOut()) {
                            MyImageWare imageWare = (MyImageWare) danmaku.tag;
                            if (imageWare == null) {
                                imageWare = new MyImageWare("", danmaku, mIconWidth, mIconWidth, mDanmakuView);
                                danmaku.setTag(imageWare);
                            }
                            ImageLoader.getInstance().displayImage(imageWare.getImageUri(), imageWare);
                        }
                    }
                }, null)
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            // Playback starts only once the overlay reports it is prepared; items added before
            // that wait for the start.
            @Override
            public void prepared() {
                mDanmakuView.start();
            }
        });
        mDanmakuView.prepare(new BaseDanmakuParser() {

            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * Running count of items created, shared by addItemView and addFloatView and separate from the
     * loop position in the comment thread.
     */
    int index = 0;

    /**
     * Adds one comment that scrolls right to left, scheduled 100 ms after the overlay's current
     * time so it is not already past its start when added.
     */
    private void addItemView(String text) {
        index += 1;
        final BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = text;
        danmaku.setTag(new MyImageWare("", danmaku, mIconWidth, mIconWidth, mDanmakuView));
        danmaku.padding = 2;
        danmaku.priority = 1; // 一定会显示
        danmaku.isLive = false;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 100);
        danmaku.textSize = DensityUtil.sp2px(context, 14f);
        danmaku.textColor = getItemColor();
        setItemTime(danmaku);
        mDanmakuView.addDanmaku(danmaku);
    }

    private void addFloatView(String text) {
        index += 1;
        // Same as addItemView but with the bottom-fixed item type and an icon address built from
        // the running count.
        final BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_FIX_BOTTOM);
        danmaku.text = text;
        danmaku.setTag(new MyImageWare("https://avatars0.githubusercontent.com/u/" + (34337 + index) + "?v=3&s=40", danmaku, mIconWidth, mIconWidth, mDanmakuView));
        danmaku.padding = 2;
        danmaku.priority = 1; // 一定会显示
        danmaku.isLive = false;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 100);
        danmaku.textSize = DensityUtil.sp2px(context, 14f);
        danmaku.textColor = getItemColor();
        setItemTime(danmaku);
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Only very long text gets a custom duration of 200 ms per character. With 14 sp at density 3
     * (42 px) on a 1080 px screen, integer division needs at least 3 screen widths: 78 characters
     * give 3276 / 1080 = 3 and a 15.6 s duration, while 77 give 2 and keep the default.
     */
    public void setItemTime(BaseDanmaku danmaku) {
        int itemW = (int) (danmaku.text.length() * danmaku.textSize);
        int itemTime = danmaku.text.length() * 200;
        if ((itemW / Default.ScreenSizeWidth) > 2) {
            danmaku.setDuration(new Duration(itemTime));
        }
    }

    /**
     * Each channel is drawn from 100 to 255 inclusive (nextInt(156) + 100), which keeps the colour
     * light; the three two-digit hex values form "#RRGGBB" for parseColor.
     */
    public int getItemColor() {
        Random random = new Random();
        String r = Integer.toHexString(random.nextInt(256 - 100) + 100).toUpperCase();
        String g = Integer.toHexString(random.nextInt(256 - 100) + 100).toUpperCase();
        String b = Integer.toHexString(random.nextInt(256 - 100) + 100).toUpperCase();
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        return Color.parseColor("#" + r + g + b);
    }

    /**
     * Returns a new ARGB_8888 copy of the same size with the corners cut to a radius of half the
     * height, which turns a square icon into a circle; the input bitmap is left as is.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = bitmap.getHeight() / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so everything
        // outside the shape stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * Image loader target that is tied to one comment item rather than to a view; when the image
     * arrives it stores a rounded copy and asks the overlay to redraw that item.
     */
    public class MyImageWare extends NonViewAware {
        private int id;
        private WeakReference<IDanmakuView> danmakuViewRef; // 防止内存泄漏
        private BaseDanmaku danmaku;
        private Bitmap bitmap;
        private long start;

        public MyImageWare(String imageUri, BaseDanmaku danmaku, int width, int height, IDanmakuView danmakuView) {
            this(imageUri, new ImageSize(width, height), ViewScaleType.FIT_INSIDE);
            if (danmaku == null) {
                throw new IllegalArgumentException("danmaku may not be null");
            }
            this.danmaku = danmaku;
            // The id comes from the item's hash code so the loader treats each item as its own
            // target; cancelDisplayTask in releaseResource relies on that id.
            this.id = danmaku.hashCode();
            // Held weakly so a pending image load does not keep the overlay alive after the screen
            // is gone.
            this.danmakuViewRef = new WeakReference<IDanmakuView>(danmakuView);
            this.start = SystemClock.uptimeMillis();
        }

        @Override
        public int getId() {
            return this.id;
        }

        public String getImageUri() {
            return this.imageUri;
        }

        private MyImageWare(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
            super(imageUri, imageSize, scaleType);
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            return super.setImageDrawable(drawable);
        }

        /**
         * Called by the loader with the decoded image; the rounded copy is read later by
         * onBindViewHolder, and the invalidate makes the overlay redraw the item with it.
         */
        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            this.bitmap = getRoundedCornerBitmap(bitmap);
            IDanmakuView danmakuView = danmakuViewRef.get();
            if (danmakuView != null) {
                danmakuView.invalidateDanmaku(danmaku, true);
            }
            return true;
        }
    }

    /**
     * Holds the icon and text views of one inflated danmaku_item so the renderer can fill them
     * without looking them up again.
     */
    public class MyViewHolder extends ViewCacheStuffer.ViewHolder {
        private final ExtendImageView mIcon;
        private final TextView mText;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.mIcon = itemView.findViewById(R.id.icon);
            this.mText = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Pauses both drawing and the comment thread, but only once the overlay is prepared.
     */
    public void onPause() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
            danmakuThreadPause = true;
        }
    }

    /**
     * Resumes only from a paused, prepared overlay, so the thread's pause flag is cleared together
     * with the drawing.
     */
    public void onResume() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
            danmakuThreadPause = false;
        }
    }

    /**
     * Frees the overlay and tells the comment thread to stop at its next check; after this the
     * view reference is null and the other lifecycle calls do nothing.
     */
    public void onDestroy() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
            danmakuThreadStop = true;
        }
    }
}
