/*
 * Bottom sheet that lists coupons from a JSONArray and tracks the chosen one in coupon_get, which
 * PostOrderActivity reads through GetInfo and lab_coupon. Show recomputes the ceiling maxValue,
 * optionally animates the sheet and mask in, and then rebuilds the rows through InitData. Each row
 * tap goes to selectItem, which refuses coupons worth more than maxValue, toggles the matching
 * check box and hides the sheet. Hidden animates the sheet out, writes the current coupon to
 * lab_coupon and calls ChangServerInfo. setData supplies the array, and postOrderActivity must be
 * set before Show or Hidden run.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.R;
import com.zallabex.phone.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponView extends BaseView {
    /**
     * Measured sheet height, set in viewFirstLoad and used as the hidden margin, just as in the
     * payment sheet.
     */
    private int height = 0;
    public PostOrderActivity postOrderActivity;
    /**
     * The applied coupon, or null. It survives row rebuilds so that InitData can check its row
     * again, and selectItem sets it back to null when that row is tapped again.
     */
    public CouponBean coupon_get;
    private LayoutInflater layoutInflater;
    LinearLayout list_view;
    /**
     * Raw coupon entries. Every InitData and defaultSelectItem call parses each element into a
     * CouponBean with fastjson.
     */
    public JSONArray data;
    Context context;

    /**
     * Largest coupon money that selectItem accepts. Only Show sets it.
     */
    double maxValue=0;

    /**
     * Check boxes in row order, so index j matches child j of list_view. InitData rebuilds the
     * list.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    public CouponView(Context context) {
        super(context);
        this.context=context;
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        list_view=(LinearLayout)findViewById(R.id.list_view);

    }

    private void setMarginBottom(int marginBottom){
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)getLayoutParams();
        para.bottomMargin = marginBottom;
        setLayoutParams(para);
    }

    @Override
    protected void viewFirstLoad() {
        height = getHeight();
        setMarginBottom(-height);
    }

    public void Show(double value,boolean isShow){
        if (coupon_get!=null)
        {
            // The money of an applied coupon is added to value. For example, a value of 80 with an
            // applied coupon of 20 gives a maxValue of 100.
            maxValue= Double.valueOf(coupon_get.money)+value;
        }
        else
        {
            maxValue=value;
        }
        // With isShow false, only maxValue and the rows are refreshed, with no animation.
        if(isShow) {
            postOrderActivity.maskview.setVisibility(View.VISIBLE);
            ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 0.4);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    postOrderActivity.maskview.setAlpha(value);
                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500).start();
            ValueAnimator anim2 = ValueAnimator.ofObject(new IntEvaluator(), -height, 0);
            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setMarginBottom(value);
                }
            });
            anim2.setInterpolator(new DecelerateInterpolator());
            anim2.setDuration(500).start();
        }
        // Runs on every Show, so the rows reflect the current data and coupon_get.
        InitData();
    }

    public void Hidden(){
        ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0.4, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                postOrderActivity.maskview.setAlpha(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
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
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500).start();
        ValueAnimator anim2 = ValueAnimator.ofObject(new IntEvaluator(), 0, -height);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setMarginBottom(value);
            }
        });
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.setDuration(500).start();

        // Hidden runs on cancel and after every accepted tap, so lab_coupon and ChangServerInfo
        // follow coupon_get each time the sheet closes, including when it has just been cleared.
        if(coupon_get!=null)
        {
            postOrderActivity.lab_coupon.setText(coupon_get.name+coupon_get.money);
        }else{
            postOrderActivity.lab_coupon.setText("");
        }
        postOrderActivity.ChangServerInfo();
    }

    public String GetInfo(){
        if(coupon_get==null){
            return "";
        }else {
            // Builds the payload by string concatenation from id and sale_id; an empty string
            // means no coupon is applied.
            return "{'id':" + coupon_get.id + ",'sale_id':" + coupon_get.sale_id + "}";
        }
    }
    public void setData(JSONArray value){
        data=value;
    }

    //初始化数据
    public  void InitData(){
        // Removes all old rows first so that repeated Show calls do not add duplicates.
        while(list_view.getChildCount()>0){//清除子项
            list_view.removeViewAt(0);
        }
        if(data!=null) {
            try {
                checkBoxes.clear();
                for (int i = 0; i < data.length(); i++) {
                    View v = layoutInflater.inflate(R.layout.view_couponitem, null);
                    CouponBean coupon = JSON.parseObject(data.getString(i), CouponBean.class);
                    TextView name = (TextView) v.findViewById(R.id.name_view);
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.img_view);

                    // The check box tag holds the coupon id, which lets selectItem match a box to
                    // the tapped coupon with equals.
                    checkBox.setTag(coupon.id);

                    // With no coupon applied, each box keeps the state it has after inflation.
                    if (coupon_get != null) {
                        if (coupon_get.id.equals(coupon.id)) {
                            checkBox.setChecked(true);
                            checkBox.setBackgroundResource(R.drawable.check_box_select);
                        } else {
                            checkBox.setChecked(false);
                            checkBox.setBackgroundResource(R.drawable.check_box_noselect);
                        }
                    }
                    checkBoxes.add(checkBox);
                    name.setText(coupon.name+coupon.money);
                    // The row tag carries the parsed CouponBean, which selectItem reads back.
                    v.setTag(coupon);
                    // Final copy of i that the listener captures. It equals the row's child index,
                    // because rows are added in order after the list is cleared.
                    final int index = i;
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectItem(index);
                        }
                    });
                    list_view.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //默认选择
    public void defaultSelectItem(){

        // Selects the coupon with the highest money. Only a strictly greater value replaces the
        // current best, so ties keep the earliest index; for example, amounts of 5, 10 and 10
        // select index 1. If no amount is above 0, index 0 is chosen.
        if(data!=null&&data.length()!=0)
        {
            float nowMaxMoney=0;// 当前最大值
            int nowMaxIndex=0;//当前最大索引


            try {
                for(int i=0;i<data.length();i++)
                {

                    CouponBean coupon = JSON.parseObject(data.getString(i), CouponBean.class);

                    if(Float.valueOf(coupon.money)>nowMaxMoney)
                    {
                        nowMaxMoney=Float.valueOf(coupon.money);
                        nowMaxIndex=i;
                    }
                }
                // selectItem looks up children of list_view by index, so InitData must already
                // have built rows from the same data.
                selectItem(nowMaxIndex);
            }
            catch (Exception e)
            {
                // Any parse or lookup failure is swallowed here, and no coupon is selected.
                System.out.println("==");
            }
        }
    }

    //选中
    private void selectItem(int i){
        View v = list_view.getChildAt(i);
        CouponBean item = (CouponBean)v.getTag();
        // A coupon worth more than maxValue is refused with a message, and coupon_get and the
        // boxes stay unchanged. An equal amount is allowed: a maxValue of 50 accepts 50 and
        // refuses 50.01.
        if(Double.valueOf(item.money)>maxValue)
        {
            MessageBox.Show("超出订单金额,不可使用",context);
        }else
        {
            coupon_get=item;
            //刷新列表
            for(int j=0;j<checkBoxes.size();j++){
                // On the matching box, a checked state unchecks it and sets coupon_get to null,
                // while an unchecked state checks it and makes it coupon_get. Every other box only
                // gets the unselected background; its checked flag is not changed.
                if(checkBoxes.get(j).getTag().equals(item.id)){
                    if(checkBoxes.get(j).isChecked()) {
                        checkBoxes.get(j).setBackgroundResource(R.drawable.check_box_noselect);
                        coupon_get=null;
                        checkBoxes.get(j).setChecked(false);
                    }else{
                        coupon_get=(CouponBean)v.getTag();
                        checkBoxes.get(j).setBackgroundResource(R.drawable.check_box_select);
                        checkBoxes.get(j).setChecked(true);
                    }
                }else {
                    checkBoxes.get(j).setBackgroundResource(R.drawable.check_box_noselect);
                }
            }Hidden();
        }
    }
}
