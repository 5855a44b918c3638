/*
 * Shows one product's detail page. It reads the goods id from the launching intent, fetches the
 * product data, hands the JSON to the top, SKU and web sub-views, and turns the stock, cart,
 * listing and favorite flags into the state of the buy-now, add-to-cart and favorite buttons.
 * Scrolling cross-fades two header bars. A drag far enough past the end of the scroll area
 * animates the page over to the web view, and Reset animates it back. ChangeInfo refetches stock
 * for a chosen product id and reapplies the button rules, while goods_count caps every quantity
 * edit.
 */
package com.zallabex.phone.ProductDetails;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.CarActivity;
import com.zallabex.phone.Control.ExtendScrollView;
import com.zallabex.phone.Control.ScrollListener;
import com.zallabex.phone.Control.UIScrollView;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.Order.PostOrderActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.ShareSdk;
import com.zallabex.phone.SDK.ShareView;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity {

    /**
     * Header sub-view. It gets the product JSON on load and the SKU JSON in ChangeInfo, is told
     * the current stock by ChangeCount, and receives the resume, pause and destroy calls.
     */
    public ProductDetailsTopView pdtv;
    /**
     * SKU picker. It supplies the product id sent to cart_add_item and the current SKU used to
     * change the top image after a SKU lookup.
     */
    public ProductDetailsSkuView pdsv;
    public RelativeLayout bottomview;
    /**
     * Web view under the scroll area. The scroll-end animation grows it to full height below a top
     * margin, and Reset shrinks it back to zero height and zero margin.
     */
    public ProductDetailsWebView productdetailswebview;
    /**
     * Outer container whose layout height is animated opposite the web view's. Its vertical offset
     * is read when a scroll ends and again when Reset restores the position.
     */
    public ExtendScrollView mainview;
    /**
     * Its scroll listener drives the header cross-fade and decides, when a scroll ends, whether to
     * switch over to the web view.
     */
    public UIScrollView mainscrollview;
    /**
     * Quantity field, sent as qty. Typing above goods_count snaps it back to goods_count, and the
     * step buttons keep it between 1 and goods_count.
     */
    public EditText txt_count;
    public Button btn_buynow;
    public Button btn_addtocar;
    ShareView shareview;
    /**
     * First header bar. In the scroll listener its alpha is one minus head_view2's, so the two
     * always sum to one there.
     */
    public RelativeLayout head_view1;
    public RelativeLayout head_view2;
    /**
     * Filled from the "id" intent extra. It stays empty when that extra is absent, and then no
     * request is made.
     */
    public String goods_id = "";
    public ImageView btn_favorite;
    /**
     * Set when the server reports or confirms a favorite. While it is true, tapping favorite does
     * nothing, so the page offers no way to remove a favorite.
     */
    public boolean isfavorite = false;
    ImageView btn_car1;
    ImageView btn_car2;
    /**
     * Stock of the current product as last passed to ChangeCount, and the upper bound for every
     * quantity edit. It is zero until the first response arrives.
     */
    int goods_count = 0;
    /**
     * True only when the product data's cart value is "1". ChangeInfo then keeps add-to-cart
     * disabled while still allowing buy now.
     */
    boolean isnotaddtocart = false;
    /**
     * True when marketable_ex is "0". ChangeInfo then skips the SKU request and keeps both buying
     * paths off.
     */
    boolean isnotmarketable = false;
    /**
     * Share set 1 is the plain product share used by the share buttons. Set 2 is filled only when
     * the data has distribution_title, and ToDistribution uses it.
     */
    String sharetitle1 = "";
    /**
     * Both thumbnails are assigned the same bitmap by a background thread, so they stay null until
     * that download finishes.
     */
    Bitmap sharethumbimage1;
    String sharedescription1 = "";
    String shareurl1 = "";
    String sharetitle2 = "";
    Bitmap sharethumbimage2;
    String sharedescription2 = "";
    String shareurl2 = "";
    /**
     * Defaults to "0" when the response lacks distribution_status. ToDistribution acts only on "1"
     * and "2".
     */
    String distributionstatus = "";
    /**
     * Floating button that logs in to the helper held on MainActivity and opens a chat for this
     * goods id.
     */
    private ImageView img_Float;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams wmParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSdk.registerApp(this);
        btn_car1 = (ImageView) findViewById(R.id.btn_car1);
        btn_car2 = (ImageView) findViewById(R.id.btn_car2);
        pdtv = (ProductDetailsTopView) findViewById(R.id.pdtv);
        pdsv = (ProductDetailsSkuView) findViewById(R.id.pdsv);
        bottomview = (RelativeLayout) findViewById(R.id.bottom_view);
        mainview = (ExtendScrollView) findViewById(R.id.main_view);
        productdetailswebview = (ProductDetailsWebView) findViewById(R.id.productdetailswebview);
        mainscrollview = (UIScrollView) findViewById(R.id.main_scrollview);
        btn_buynow = (Button) findViewById(R.id.btn_buynow);
        btn_addtocar = (Button) findViewById(R.id.btn_addtocar);
        txt_count = (EditText) findViewById(R.id.txt_count);
        head_view1 = (RelativeLayout) findViewById(R.id.head_view1);
        head_view2 = (RelativeLayout) findViewById(R.id.head_view2);
        shareview = (ShareView) findViewById(R.id.share_view);
        img_Float = (ImageView) findViewById(R.id.productKeyfu);
        btn_favorite = (ImageView) findViewById(R.id.btn_favorite);
        // Listeners are bound before the id check, so the back, cart and share buttons are wired
        // even when loading fails.
        BindEvent();
        // A null id hides both the page and the bottom bar, so no buy action can be reached, and
        // no request is sent.
        if (GetIntentData("id") == null) {
            MessageBox.Show("加载失败请返回", this);
            mainview.setVisibility(View.GONE);
            bottomview.setVisibility(View.GONE);
        } else {
            goods_id = GetIntentData("id").toString();
            // Product data request. Everything inside runs only when CheckServerStatus returns an
            // object. A JSONException at any step skips the rest of the block, including attaching
            // the favorite and quantity listeners.
            Default.PostServerInfo("goods_get_data_info", "goods_id", goods_id, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    final JSONObject json;
                    Object o = Default.CheckServerStatus(strjson);
                    if (o != null) {
                        json = (JSONObject) o;
                        try {
                            // Each sub-view reads what it needs from the same response object.
                            pdtv.SetInfo(json);
                            pdsv.SetInfo(json);
                            productdetailswebview.SetInfo(json);
                            // Any cart value other than "0" disables add-to-cart at load, but only
                            // "1" also sets isnotaddtocart further down.
                            if (!"0".equals(json.getString("cart"))) {
                                btn_addtocar.setClickable(false);
                                btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                            }
                            // The stock goes through ChangeCount, which sets goods_count and trims
                            // the quantity. Zero stock then hides buy now and shows the restocking
                            // label on add-to-cart.
                            int value = Integer.parseInt(json.getString("store"));
                            ChangeCount(value);
                            if (value == 0) {
                                btn_buynow.setVisibility(View.GONE);
                                btn_addtocar.setClickable(false);
                                btn_addtocar.setText("奋力补货中");
                                btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                            }
                            sharetitle1 = json.getString("name");
                            // The thumbnail is fetched off the main thread. If a share is tapped
                            // before the download finishes, the listener copies a null thumbnail.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        sharethumbimage2 = sharethumbimage1 = ServerInfo.GetImage(Default.MainURL + json.getString("pic1_thumb"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            sharedescription1 = json.getString("brief");
                            shareurl1 = Default.MainURL + json.getString("wap_url");
                            // A missing distribution_status becomes "0", which ToDistribution
                            // ignores.
                            distributionstatus = !json.has("distribution_status") ? "0" : json.getString("distribution_status");
                            // Without distribution_title, share set 2 keeps its empty strings.
                            if (json.has("distribution_title")) {
                                sharetitle2 = json.getString("distribution_title");
                                sharedescription2 = json.getString("brief");
                                shareurl2 = Default.MainURL + json.getString("distribution_url");

                            }


                            isnotaddtocart = "1".equals(json.getString("cart"));
                            // The delisting check runs after the stock check. When both hold, its
                            // label overwrites the out-of-stock one.
                            isnotmarketable = "0".equals(json.getString("marketable_ex"));
                            if (isnotmarketable) {
                                btn_buynow.setVisibility(View.GONE);
                                btn_addtocar.setClickable(false);
                                btn_addtocar.setText("商品已下架");
                                btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                            }
                            String favorite = json.getString("favorite");
                            if ("1".equals(favorite)) {
                                btn_favorite.setImageResource(R.drawable.img_collect1);
                                isfavorite = true;
                            }
                            // A tap only ever adds a favorite. A login check runs first, and the
                            // icon and isfavorite change only after m_user_add_favorite passes the
                            // status check.
                            btn_favorite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isfavorite) {
                                        CheckUserIsLogin(true, new CheckUserIsLoginBack() {
                                            @Override
                                            public void OnBack(boolean value) {
                                                if (value) {
                                                    HashMap<String, String> para = new HashMap<String, String>();
                                                    para.put("goods_id", goods_id);
                                                    Default.PostServerInfo("m_user_add_favorite", para, new ServerInfo.ServerJsonBack() {
                                                        @Override
                                                        public void OnJsonObject(String strjson) {

                                                            Object o = Default.CheckServerStatus(strjson);
                                                            if (o != null) {
                                                                btn_favorite.setImageResource(R.drawable.img_collect1);
                                                                isfavorite = true;

                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            // Clamps typed quantities to goods_count. Setting the text inside
                            // onTextChanged fires the watcher again, but that pass sees a value
                            // equal to goods_count and stops. Example: with stock 5, typing 12
                            // becomes 5, the cursor moves to the end, and the stock is shown.
                            txt_count.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Empty text is left alone so the field can be cleared while
                                    // typing. The buy buttons reject an empty field later.
                                    if (!txt_count.getText().toString().equals("")) {
                                        if (Integer.parseInt(txt_count.getText().toString()) > goods_count) {
                                            txt_count.setText(String.valueOf(goods_count));
                                            txt_count.setSelection(txt_count.getText().toString().length());
                                            MessageBox.Show("当前库存:" + goods_count, ProductDetailsActivity.this);
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            // Separate cart request. A non-empty data array swaps the cart icons through
            // ChangeCar. The no-message-box check keeps a failure here silent.
            Default.PostServerInfo("cart_get_data", new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object o = Default.CheckServerStatusNoMessageBox(strjson);
                    if (o != null) {
                        try {
                            JSONObject json = (JSONObject) o;
                            JSONArray arr = json.getJSONArray("data");
                            if (arr.length() > 0) {
                                ChangeCar();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            img_Float.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.m_XiaoNengHelper.LoginToXiaoNeng();
                    MainActivity.m_XiaoNengHelper.OpenChat(goods_id);

                }
            });
        }
    }

    /**
     * Switches both header cart icons to their alternate images. It is called when the cart
     * already has items and after a successful add, and nothing in this class switches them back.
     */
    public void ChangeCar() {
        btn_car1.setImageResource(R.drawable.btn_carrbr);
        btn_car2.setImageResource(R.drawable.btn_carrtr);
    }

    public void BindEvent() {

        // cheight is the drag distance past the end needed to switch to the web view. theight is
        // the top margin the web view keeps under the header once it fills the page.
        final int cheight = Default.dip2px(40, this);
        final int theight = Default.dip2px(50, this);
        mainscrollview.setScrollChange(new ScrollListener() {
            @Override
            public void onScrollChanged(int top) {
                // top is clamped to 0..screen width, so the fade completes after one screen width
                // of scrolling. Example: width 1080 and top 270 give alpha 0.25, so head_view1 is
                // at 0.75 and head_view2 at 0.25.
                int width = Default.ScreenSizeWidth;
                if (top < 0) {
                    top = 0;
                } else if (top > width) {
                    top = width;
                }
                float alpha = (top * 1.0f / width);

                head_view1.setAlpha(1 - alpha);
                head_view2.setAlpha(alpha);
            }

            @Override
            public boolean onScrollEnd(int height) {
                boolean result = false;
                int nowheight = height - mainview.getVerticalOffset();
                if (nowheight > cheight) {
                    result = true;
                    // The starting alphas are captured so head_view2 blends up from wherever the
                    // scroll fade left it.
                    final float oa1 = head_view1.getAlpha();
                    final float oa2 = head_view2.getAlpha();
                    final int heightvalue = mainview.getHeight();
                    // Over 300 ms, currentValue runs from 0 to mainview's height. mainview shrinks
                    // by exactly what the web view gains, so their total stays heightvalue.
                    // Example: heightvalue 1600 at currentValue 400 gives mainview 1200 and the
                    // web view 400.
                    ValueAnimator value = ValueAnimator.ofObject(new IntEvaluator(), 0, mainview.getHeight());
                    value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
                            para1.height = heightvalue - currentValue;
                            mainview.setLayoutParams(para1);
                            RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) productdetailswebview.getLayoutParams();
                            para2.height = currentValue;
                            productdetailswebview.setLayoutParams(para2);
                            head_view1.setAlpha(oa1 + (1 - oa1) * (1 - currentValue * 1.0f / heightvalue));
                            head_view2.setAlpha(oa2 + (1 - oa2) * (currentValue * 1.0f / heightvalue));

                        }
                    });
                    value.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
                            para1.height = 0;
                            mainview.setLayoutParams(para1);
                            RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) productdetailswebview.getLayoutParams();
                            para2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            para2.topMargin = theight;
                            productdetailswebview.setLayoutParams(para2);
                            head_view1.setAlpha(0);
                            head_view1.setVisibility(View.GONE);
                            head_view2.setAlpha(1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    value.setDuration(300).start();
                }
                return result;
            }
        });

        // Each action uses one listener for both header variants, so it works from whichever
        // header is visible.
        View.OnClickListener listener_back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackActivity();
            }
        };
        findViewById(R.id.btn_back1).setOnClickListener(listener_back);
        findViewById(R.id.btn_back2).setOnClickListener(listener_back);
        View.OnClickListener listener_car = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddActivity(CarActivity.class);
            }
        };
        btn_car1.setOnClickListener(listener_car);
        btn_car2.setOnClickListener(listener_car);
        // Copies share set 1 into shareview at tap time, so whatever has loaded by then is what
        // gets shared.
        View.OnClickListener listener_share = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareview.sharetitle = sharetitle1;
                shareview.sharethumbimage = sharethumbimage1;
                shareview.sharedescription = sharedescription1;
                shareview.shareurl = shareurl1;
                shareview.Show();

            }
        };

        findViewById(R.id.btn_share1).setOnClickListener(listener_share);
        findViewById(R.id.btn_share2).setOnClickListener(listener_share);
        // Buy now first rejects an empty quantity or one that is zero. Then, if pdsv returns a
        // product id, it runs a login check and posts cart_add_item with buynow "1". On success it
        // opens PostOrderActivity with extra buynow 1. A null product id does nothing.
        btn_buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parse catches zero spellings the string tests miss. Example: "00" fails both
                // equals checks but parses to 0, so the field is reset to "0".
                if (txt_count.getText().toString().equals("") || txt_count.getText().toString().equals("0") || Integer.parseInt(txt_count.getText().toString()) == 0) {
                    txt_count.setText("0");
                    MessageBox.Show("未填写数量", ProductDetailsActivity.this);
                    return;
                }
                if (goods_id != null) {
                    final String productid = pdsv.GetProductID();
                    if (productid != null) {
                        CheckUserIsLogin(true, new CheckUserIsLoginBack() {
                            @Override
                            public void OnBack(boolean value) {
                                if (value) {
                                    HashMap<String, String> para = new HashMap<String, String>();
                                    para.put("goods_id", goods_id);
                                    para.put("product_id", productid);
                                    // qty is read when the login check returns, not when the
                                    // button was tapped.
                                    para.put("qty", txt_count.getText().toString());
                                    para.put("buynow", "1");
                                    Default.PostServerInfo("cart_add_item", para, new ServerInfo.ServerJsonBack() {
                                        @Override
                                        public void OnJsonObject(String strjson) {

                                            Object o = Default.CheckServerStatus(strjson);
                                            if (o != null) {

                                                Intent intent = new Intent();
                                                intent.putExtra("buynow", 1);
                                                AddActivity(PostOrderActivity.class, 0, intent);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });

        // Same checks as buy now, but posts buynow "0". On success it shows a confirmation and
        // swaps the cart icons instead of leaving the page.
        btn_addtocar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (txt_count.getText().toString().equals("") || txt_count.getText().toString().equals("0") || Integer.parseInt(txt_count.getText().toString()) == 0) {
                    txt_count.setText("0");
                    MessageBox.Show("未填写数量", ProductDetailsActivity.this);
                    return;
                }
                if (goods_id != null) {
                    final String productid = pdsv.GetProductID();
                    if (productid != null) {
                        CheckUserIsLogin(true, new CheckUserIsLoginBack() {
                            @Override
                            public void OnBack(boolean value) {
                                if (value) {
                                    HashMap<String, String> para = new HashMap<String, String>();
                                    para.put("goods_id", goods_id);
                                    para.put("product_id", productid);
                                    para.put("qty", txt_count.getText().toString());
                                    para.put("buynow", "0");
                                    Default.PostServerInfo("cart_add_item", para, new ServerInfo.ServerJsonBack() {
                                        @Override
                                        public void OnJsonObject(String strjson) {

                                            Object o = Default.CheckServerStatus(strjson);
                                            if (o != null) {
                                                MessageBox.Show("添加完成", ProductDetailsActivity.this);
                                                ChangeCar();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });

        // Returning true marks every touch on head_view1 as handled, so none falls through to
        // views under it.
        head_view1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Reverses the switch to the web view. It shows head_view1 again, and over 300 ms grows
     * mainview from 0 to the web view's current height while the web view shrinks by the same
     * amount. head_view1's alpha rises linearly to 1 and head_view2's falls to 0. Example:
     * heightvalue 1500 at currentValue 500 gives mainview 500, web view 1000, head_view1 about
     * 0.33.
     */
    public void Reset() {
        head_view1.setVisibility(View.VISIBLE);
        final int heightvalue = productdetailswebview.getHeight();
        ValueAnimator value = ValueAnimator.ofObject(new IntEvaluator(), 0, productdetailswebview.getHeight());
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
                para1.height = currentValue;
                mainview.setLayoutParams(para1);
                RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) productdetailswebview.getLayoutParams();
                para2.height = heightvalue - currentValue;
                productdetailswebview.setLayoutParams(para2);
                head_view1.setAlpha(currentValue * 1.0f / heightvalue);
                head_view2.setAlpha(1 - currentValue * 1.0f / heightvalue);
            }
        });
        value.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // mainview returns to match-parent, and the web view returns to zero height with
                // no top margin, undoing what the scroll-end animation set.
                RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
                para1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mainview.setLayoutParams(para1);
                RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) productdetailswebview.getLayoutParams();
                para2.height = 0;
                para2.topMargin = 0;
                productdetailswebview.setLayoutParams(para2);
                // The Handler is created in this animation callback, so handleMessage runs on that
                // thread after the helper thread sleeps about 50 ms. It then recomputes the header
                // fade and scrolls mainview.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        // The offset is reduced by 148dp and clamped to 0..screen width, the same
                        // range as the scroll listener. Example: offset 900px with 148dp equal to
                        // 444px gives top 456, alpha about 0.42 on a 1080-wide screen, and a
                        // scroll to 456.
                        int top = mainview.getVerticalOffset() - Default.dip2px(148, ProductDetailsActivity.this);
                        int width = Default.ScreenSizeWidth;
                        if (top < 0) {
                            top = 0;
                        } else if (top > width) {
                            top = width;
                        }
                        float alpha = (top * 1.0f / width);

                        head_view1.setAlpha(1 - alpha);
                        head_view2.setAlpha(alpha);
                        mainview.scrollToY(top, false);
                    }
                };
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message mess = new Message();
                        handler.sendMessage(mess);
                    }
                }.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        value.setDuration(300).start();
    }

    /**
     * Sets goods_count and fixes the quantity. Empty text becomes "0", a value above stock drops
     * to the stock, and zero becomes 1 when stock exists. value is read once before either write,
     * so both rules test the original number. Example: quantity 8 with stock 3 becomes "3", and
     * quantity 0 with stock 0 stays "0".
     */
    public void ChangeCount(int count) {
        if (txt_count.getText().toString().equals("")) {
            txt_count.setText("0");
        }
        goods_count = count;
        int value = Integer.parseInt(txt_count.getText().toString());
        if (value > goods_count) {
            txt_count.setText("" + goods_count);
        }
        if (value == 0 && goods_count > 0) {
            txt_count.setText("1");
        }
        // The top view is told the raw count passed in, not the quantity.
        pdtv.ChangeCount("" + count);

    }

    /**
     * When isnotmarketable is true, no request is made and buying stays off. Otherwise the stock
     * passed in is used only if the sku response cannot be read; a readable "store" replaces it.
     */
    public void ChangeInfo(final String count, final String market, String productid) {
        if (isnotmarketable) {
            btn_buynow.setVisibility(View.GONE);
            btn_addtocar.setClickable(false);
            btn_addtocar.setText("商品已下架");
            btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
        } else {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("goods_id", goods_id);
            para.put("product_id", productid);
            Default.PostServerInfo("goods_get_sku_info", para, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    final JSONObject json;
                    // If the status check fails, the caller's count is used. pdtv.ChangeInfo runs
                    // before store is read, so an exception there also leaves the caller's count.
                    int ncount = Integer.parseInt(count);
                    Object o = Default.CheckServerStatus(strjson);
                    if (o != null) {
                        json = (JSONObject) o;
                        try {
                            pdtv.ChangeInfo(json);
                            ncount = Integer.parseInt(json.getString("store"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // ChangeCount runs whether or not the request succeeded, and then the top
                    // image follows pdsv's current SKU.
                    ChangeCount(ncount);
                    pdtv.ChangeImageBySku(pdsv.get_now_sku());
                    // The branches are tried in order. Listed and in stock with normal cart rules
                    // enables both buttons. With isnotaddtocart, a SKU in stock and not delisted
                    // enables only buy now. Then market "0", then no stock, each turn buying off.
                    // Any other combination leaves the buttons as they were.
                    if ("1".equals(market) && ncount > 0 && !isnotaddtocart) {
                        btn_buynow.setVisibility(View.VISIBLE);
                        btn_addtocar.setClickable(true);
                        btn_addtocar.setText("加入购物车");
                        btn_addtocar.setBackgroundResource(R.drawable.btn_register);
                    } else if (isnotaddtocart && ncount > 0 && !"0".equals(market)) {
                        btn_buynow.setVisibility(View.VISIBLE);
                        btn_addtocar.setClickable(false);
                        btn_addtocar.setText("加入购物车");
                        btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                    } else if ("0".equals(market)) {
                        btn_buynow.setVisibility(View.GONE);
                        btn_addtocar.setClickable(false);
                        btn_addtocar.setText("商品已下架");
                        btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                    } else if (ncount <= 0) {
                        btn_buynow.setVisibility(View.GONE);
                        btn_addtocar.setClickable(false);
                        btn_addtocar.setText("奋力补货中");
                        btn_addtocar.setBackgroundResource(R.drawable.btn_addtocar);
                    }
                }
            });
        }

    }

    /**
     * Adds the integer in the sender's tag to the quantity, then clamps it to at least 1 and at
     * most goods_count. The upper clamp runs last, so zero stock yields 0. Example: quantity 3,
     * tag -5 and stock 10 give -2, which is raised to 1.
     */
    public void btn_count_click(View sender) {
        if (txt_count.getText().toString().equals("")) {
            txt_count.setText("0");
        }
        int count = Integer.parseInt(txt_count.getText().toString());
        count += Integer.parseInt(sender.getTag().toString());
        if (count <= 1) {
            count = 1;
        }
        if (count > goods_count) {
            count = goods_count;
        }
        txt_count.setText(count + "");

    }

    /**
     * Status "1" shows a message. Status "2" copies share set 2 into shareview and shows it. Any
     * other value, including the "0" default, does nothing.
     */
    public void ToDistribution() {
        if (distributionstatus.equals("1")) {
            MessageBox.Show(Default.AppName, "您还不是分销用户请到用户中心开通", this);
        } else if (distributionstatus.equals("2")) {
            shareview.sharetitle = sharetitle2;
            shareview.sharethumbimage = sharethumbimage2;
            shareview.sharedescription = sharedescription2;
            shareview.shareurl = shareurl2;
            shareview.Show();
        }

    }

    @Override
    protected void onActivityResult(Bundle bundle) {
        // Only a bundle carrying gotoorder set to true opens AllOrderActivity with type "2". The
        // bundle is then passed to the base class either way.
        if (bundle != null && bundle.containsKey("gotoorder") && bundle.getBoolean("gotoorder")) {
            Intent intent = new Intent();
            intent.putExtra("type", "2");
            AddActivity(AllOrderActivity.class, 0, intent);
        }
        super.onActivityResult(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (productdetailswebview != null) {
            try {
                // The web view's onResume is found by reflection on mainview's runtime class and
                // invoked with no arguments. Any exception is swallowed, so pdtv still gets its
                // resume call.
                Method method = productdetailswebview.mainview.getClass().getMethod("onResume");
                method.invoke(productdetailswebview.mainview, (Object[]) null);
            } catch (Exception e) {
            }
        }
        if (pdtv != null) {
            pdtv.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (productdetailswebview != null) {
            try {
                // Same reflective call as onResume, for onPause. A failure is ignored and pdtv is
                // still paused.
                Method method = productdetailswebview.mainview.getClass().getMethod("onPause");
                method.invoke(productdetailswebview.mainview, (Object[]) null);
            } catch (Exception e) {
            }
        }
        if (pdtv != null) {
            pdtv.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (productdetailswebview != null) {
            // The web view is destroyed and pdtv released after the base class teardown has run.
            productdetailswebview.mainview.destroy();
        }
        if (pdtv != null) {
            pdtv.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // pdtv is released as soon as back is pressed, not only in onDestroy.
        super.onBackPressed();
        if (pdtv != null) {
            pdtv.onDestroy();
        }
    }

}
