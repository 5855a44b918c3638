/*
 * A bottom panel that lists payment methods for PostOrderActivity. Show slides it up by animating
 * its bottom margin from -height to 0 while fading in the activity's maskview, and Hidden reverses
 * both. setData loads the methods, or a built-in fallback list, resizes the panel and parks it
 * off-screen. Tapping a row records selectIndex, writes the method name into
 * postOrderActivity.lab_bank and closes the panel. GetInfo then returns the chosen method as a
 * JSON string. postOrderActivity must be assigned before Show, Hidden, a row tap or row drawing,
 * because each of them reaches into it.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;
import com.zallabex.phone.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBankView extends BaseView {
    /**
     * Not set by the constructor; the owner has to assign it after creating the view.
     */
    public PostOrderActivity postOrderActivity;
    JSONArray jsonArray;
    ListView listview;
    /**
     * Pixel offset used as the hidden bottom margin. It is set by viewFirstLoad from the measured
     * size, or by setData from the row count.
     */
    int height = 0;
    BankViewAdapter bankViewAdapter;
    /**
     * -1 means nothing is chosen, and GetInfo then returns "". setData does not reset it.
     */
    int selectIndex = -1;
    String userBalanceStr = "";

    /**
     * The adapter starts with an empty array until setData supplies the methods.
     */
    public NewBankView(final Context context) {
        super(context);
        jsonArray = new JSONArray();
        listview = (ListView) findViewById(R.id.listview);
        bankViewAdapter = new BankViewAdapter(context, jsonArray);
        listview.setAdapter(bankViewAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this.jsonArray, which is the same array the adapter holds after
                // setData.
                JSONObject jsonObject = jsonArray.optJSONObject(position);
                selectIndex = position;
                //展示选择的支付方式
                postOrderActivity.lab_bank.setText(jsonObject.optString("payment_name"));
                // Redraws the rows so the checked image moves to the tapped row.
                bankViewAdapter.notifyDataSetChanged();
                Hidden();
            }
        });
        //点击取消
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });
    }

    public void setData(JSONArray jsonArray) {
        //如果没有支付方式则选择默认支付方式
        if (jsonArray.length() == 0) {
            this.jsonArray = defaultPay();
        } else {
            this.jsonArray = jsonArray;
        }
        bankViewAdapter.setDataArray(this.jsonArray);
        bankViewAdapter.notifyDataSetChanged();
        //按每项50dp加底部118dp计算高度,再转换为px
        height = DensityUtil.dp2px(context, this.jsonArray.length() * 50 + 118);
        setMarginBottom(-height);
    }


    //展示用户余额
    public void showUserBalance(String userBalanceStr) {
        this.userBalanceStr = userBalanceStr;
        // Redraws the rows so the balance row's label includes the new value.
        bankViewAdapter.notifyDataSetChanged();
    }

    //设置默认支付方式
    public JSONArray defaultPay() {
        // Five fallback entries whose pay_app_id values match the pay_type values that
        // LookOrderActivity handles.
        String nowjson = "[{\"pay_app_id\":\"native_alipay\",\"payment_name\":\"支付宝支付\",\"image\":\"application\\/data\\/attach\\/2017\\/08\\/03\\/4ce3f2671f326802e088e9ca3e7a4d87.png\"},{\"pay_app_id\":\"native_weixin\",\"payment_name\":\"微信支付\",\"image\":\"application\\/data\\/attach\\/2017\\/08\\/03\\/ac2394c2d52cf8525549b2d57c0be1a8.png\"},{\"pay_app_id\":\"native_mspdpay\",\"payment_name\":\"上海浦发银行支付\",\"image\":\"application\\/data\\/attach\\/2017\\/08\\/03\\/2ecd7a60d2e71ad22cc92edf952dafbb.png\"},{\"pay_app_id\":\"native_xiaopuzhifu\",\"payment_name\":\"小浦支付\",\"image\":\"application\\/data\\/attach\\/2017\\/08\\/03\\/58ae7fcc7b4f1f8c5eabb68bf15c5134.png\"},{\"pay_app_id\":\"native_moneypay\",\"payment_name\":\"余额支付\",\"image\":\"application\\/data\\/attach\\/2017\\/08\\/03\\/c83355f28f6b6dec34713e9abab70ff3.png\"}]";
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(nowjson);
        } catch (JSONException e) {
            // If parsing fails, an empty array is returned, and the list would then show no rows.
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    public String GetInfo() {
        String json = "";
        if (selectIndex != -1) {
            JSONObject jsonObject1 = jsonArray.optJSONObject(selectIndex);
            // For example, with selectIndex 1 on the fallback list, this gives
            // {"pay_app_id":"native_weixin","payment_name":"微信支付"}.
            json = "{\"pay_app_id\":\"" + jsonObject1.optString("pay_app_id") + "\",\"payment_name\":\"" + jsonObject1.optString("payment_name") + "\"}";
        }
        return json;
    }

    @Override
    protected void viewFirstLoad() {
        // Uses the measured height after first layout. A later setData replaces it with the
        // computed value.
        height = getHeight();
        setMarginBottom(-height);
    }

    private void setMarginBottom(int value) {
        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) getLayoutParams();
        para.bottomMargin = value;
        setLayoutParams(para);
    }

    public void Show() {
        // The mask is made visible first so its fade from 0 to 0.4 can be seen. Both animations
        // run together for 500 ms.
        postOrderActivity.maskview.setVisibility(View.VISIBLE);//展示遮罩
        ValueAnimator va1 = ValueAnimator.ofObject(new FloatEvaluator(), 0, 0.4);
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                postOrderActivity.maskview.setAlpha(currentValue);
            }
        });
        //开启动画
        va1.setInterpolator(new DecelerateInterpolator());//设置减速插值器
        va1.setDuration(500).start();


        ValueAnimator va = ValueAnimator.ofObject(new IntEvaluator(), -height, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setMarginBottom(currentValue);
            }
        });
        //开启动画
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(500).start();
    }

    //隐藏支付方式面板和遮罩
    public void Hidden() {
        // The mask goes GONE only in onAnimationEnd, so it keeps covering the screen until the
        // fade finishes.
        ValueAnimator va1 = ValueAnimator.ofObject(new FloatEvaluator(), 0.4, 0);
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                postOrderActivity.maskview.setAlpha(currentValue);
            }
        });
        va1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                postOrderActivity.maskview.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //开启动画
        va1.setInterpolator(new DecelerateInterpolator());//设置减速插值器
        va1.setDuration(500).start();


        // Slides the panel back to -height so it sits fully off-screen again.
        ValueAnimator va = ValueAnimator.ofObject(new IntEvaluator(), 0, -height);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setMarginBottom(currentValue);
            }
        });
        //开启动画
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(500).start();
    }


    /**
     * 支付方式列表适配器
     */
    class BankViewAdapter extends BaseAdapter {
        Context context;
        JSONArray dataArray;

        public JSONArray getDataArray() {
            return dataArray;
        }

        public void setDataArray(JSONArray dataArray) {
            this.dataArray = dataArray;
        }

        public BankViewAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.dataArray = jsonArray;
        }

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the JSON entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag instead of searching the
            // layout again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_newbank_item, null);
                viewHolder.payIconImg = (ImageView) convertView.findViewById(R.id.pay_icon_img);
                viewHolder.payTitleText = (TextView) convertView.findViewById(R.id.pay_title_text);
                viewHolder.checkImg = (ImageView) convertView.findViewById(R.id.check_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JSONObject jsonObject = dataArray.optJSONObject(position);
            // The check image is set on every bind, because a recycled row keeps the image of its
            // previous position.
            if (position == selectIndex) {
                viewHolder.checkImg.setImageResource(R.drawable.check_box_select);
            } else {
                viewHolder.checkImg.setImageResource(R.drawable.check_box_noselect);
            }

            // The balance row is found by its name. For example, a balance of "12.50" gives
            // "余额支付(余额:12.50元)".
            if (jsonObject.optString("payment_name").equals("余额支付")) {
                viewHolder.payTitleText.setText(jsonObject.optString("payment_name") + "(余额:" + userBalanceStr + "元)");
            } else {
                viewHolder.payTitleText.setText(jsonObject.optString("payment_name"));
            }


            // The icon path from "image" is loaded through the activity's loadImageView.
            postOrderActivity.loadImageView(jsonObject.optString("image"), viewHolder.payIconImg);
            return convertView;
        }

        class ViewHolder {
            private ImageView checkImg;//选择按钮
            private ImageView payIconImg;//支付方式前的图标
            private TextView payTitleText;//支付名称
        }
    }
}
