/*
 * Bottom sheet that lets the user pick one of six payment options and passes the choice to
 * PostOrderActivity. Each option image keeps its selection state in its view tag, 0 or 1.
 * ChangeValue clears all six and marks the tapped one, then SendValue copies the matching label
 * into lab_bank and slides the sheet away. The sheet stays hidden behind a negative bottom margin
 * equal to its own height, measured in viewFirstLoad, and Show and Hidden animate that margin
 * together with the alpha of the activity's shared mask. GetInfo later turns the selection into a
 * JSON payload string.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

public class BankView extends BaseView {
    /**
     * Measured sheet height in pixels. It stays 0 until viewFirstLoad runs, so a Show before that
     * animates the margin from 0 to 0 and the sheet does not move.
     */
    private int height = 0;
    /**
     * Owner activity that supplies maskview and lab_bank. Show, Hidden and SendValue dereference
     * it, so the caller must assign it after construction and before any of them run.
     */
    public PostOrderActivity postOrderActivity;
    /**
     * Option images. Each tag must parse as an integer, because ChangeValue, SendValue and GetInfo
     * all read it with Integer.parseInt.
     */
    private ImageView img_view2,img_view3,img_view4,img_view5,img_view6,img_view8;
    public BankView(Context context) {
        super(context);
        // Cancel only slides the sheet out; the tags, and so the current selection, are left as
        // they are.
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });

        // Each of the six images sends its tap to ChangeValue, passing itself as the argument.
        img_view2 = (ImageView)findViewById(R.id.img_view2);
        img_view2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
        img_view3 = (ImageView)findViewById(R.id.img_view3);
        img_view3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
        img_view4 = (ImageView)findViewById(R.id.img_view4);
        img_view4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
        img_view5 = (ImageView)findViewById(R.id.img_view5);
        img_view5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
        img_view6 = (ImageView)findViewById(R.id.img_view6);
        img_view6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
        img_view8 = (ImageView)findViewById(R.id.img_view8);
        img_view8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeValue((ImageView)v);
            }
        });
    }

    /**
     * Requires a RelativeLayout parent, since the params are cast to RelativeLayout.LayoutParams.
     * Setting the params again triggers a relayout, which is how each animation frame moves the
     * sheet.
     */
    private void setMarginBottom(int marginBottom){
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)getLayoutParams();
        para.bottomMargin = marginBottom;
        setLayoutParams(para);
    }

    @Override
    protected void viewFirstLoad() {
        // Runs once the view has a size. A margin of -height pushes the sheet just below the
        // parent's bottom edge; for example, a height of 600 gives a margin of -600.
        height = getHeight();
        setMarginBottom(-height);
    }

    public void Show(){
        // The mask is made visible first so that its fade from 0 to 0.4 can be seen. Both
        // animators run for 500 ms in parallel.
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
        // Slides the margin from -height up to 0, for example from -600 to 0, which lines the
        // sheet's bottom up with the parent's bottom.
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

    public void Hidden(){
        // Reverses Show: alpha goes from 0.4 to 0 and the margin from 0 to -height. Because the
        // mask is set GONE only when the fade ends, it keeps covering the screen for those 500 ms.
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
                // Takes the fully transparent mask out of the layout, undoing the VISIBLE set in
                // Show.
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
    }

    public void ChangeValue(ImageView view) {

        // Only an unselected option (tag 0) changes the selection. Tapping the option that is
        // already selected skips the reset but still calls SendValue, so the sheet just closes.
        if(Integer.parseInt(view.getTag().toString())==0){

            // Clears every option first, so at most one tag is 1 afterwards. For example, tapping
            // img_view4 leaves only its tag at 1.
            img_view2.setTag(0);
            img_view2.setImageResource(R.drawable.check_box_noselect);
            img_view3.setTag(0);
            img_view3.setImageResource(R.drawable.check_box_noselect);
            img_view4.setTag(0);
            img_view4.setImageResource(R.drawable.check_box_noselect);
            img_view5.setTag(0);
            img_view5.setImageResource(R.drawable.check_box_noselect);
            img_view6.setTag(0);
            img_view6.setImageResource(R.drawable.check_box_noselect);
            img_view8.setTag(0);
            img_view8.setImageResource(R.drawable.check_box_noselect);

            view.setTag(1);
            view.setImageResource(R.drawable.check_box_select);
        }
         // Runs in both branches, so every tap ends with the label refreshed and the sheet hidden.
         SendValue();
    }

    public  void  SendValue(){
        // Checks the options in a fixed order and writes the label of the first one whose tag is
        // 1. If none is selected, the label is left unchanged, but the sheet is still hidden.
        if(Integer.parseInt(img_view2.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("支付宝");
        }else if(Integer.parseInt(img_view3.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("微信支付");
        }else if(Integer.parseInt(img_view4.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("翼支付");
        }else if(Integer.parseInt(img_view5.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("上海浦发银行支付");
        }else if(Integer.parseInt(img_view6.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("小浦支付");
        }else if(Integer.parseInt(img_view8.getTag().toString())==1){
            postOrderActivity.lab_bank.setText("余额支付");
        }
        Hidden();
    }

    public String GetInfo(){

        // Uses the same order as SendValue and returns a JSON object string with pay_app_id and
        // payment_name for the first selected option.
        if(Integer.parseInt(img_view2.getTag().toString())==1){
            return "{\"pay_app_id\":\"native_alipay\",\"payment_name\":\"支付宝支付\"}";
        }
        if(Integer.parseInt(img_view3.getTag().toString())==1){
            return"{\"pay_app_id\":\"native_weixin\",\"payment_name\":\"微信支付\"}";
        }
        if(Integer.parseInt(img_view4.getTag().toString())==1){
            return"{\"pay_app_id\":\"native_bestpay\",\"payment_name\":\"翼支付\"}";
        }
        if(Integer.parseInt(img_view5.getTag().toString())==1){
            return"{\"pay_app_id\":\"native_mspdpay\",\"payment_name\":\"上海浦发银行支付\"}";
        }
        if(Integer.parseInt(img_view6.getTag().toString())==1){
            return"{\"pay_app_id\":\"native_xiaopuzhifu\",\"payment_name\":\"小浦支付\"}";
        }
        if(Integer.parseInt(img_view8.getTag().toString())==1){
            return"{\"pay_app_id\":\"native_moneypay\",\"payment_name\":\"余额支付\"}";
        }
        // No tag equals 1, so nothing is selected and the caller gets an empty string.
        return "";
    }
}
