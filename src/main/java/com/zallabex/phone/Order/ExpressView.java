/*
 * Bottom slide-up panel that lets PostOrderActivity pick a shipping option. SetInfo adds one row
 * per JSON entry. Tapping a row's box unchecks all rows, checks that one, writes its name into the
 * activity's lab_express, hides the panel and calls ChangServerInfo. Show and Hidden animate the
 * panel's bottom margin between -height and 0, and fade the activity's mask view between alpha 0
 * and 0.4, over 500 ms. postOrderActivity must be assigned before any of these run.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressView extends BaseView {
    public PostOrderActivity postOrderActivity;
    /**
     * Last laid-out height; 0 until the first layout.
     */
    private int height=0;
    LinearLayout content_view;
    public ExpressView(Context context){
        super(context);

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });

        content_view=(LinearLayout)findViewById(R.id.content_view);
    }

    /**
     * The parent must be a RelativeLayout for this cast to hold.
     */
    private void setMarginBottom(int value){
        RelativeLayout.LayoutParams para=(RelativeLayout.LayoutParams)getLayoutParams();
        para.bottomMargin=value;
        setLayoutParams(para);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout that changes the height records it and moves the panel fully below the bottom
        // edge. Show and Hidden animate the margin between -height and 0.
        if(height==getHeight()) return;
        height=getHeight();

        setMarginBottom(-height);
    }

    public void Show(){
        postOrderActivity.maskview.setVisibility(View.VISIBLE);
        // FloatEvaluator accepts any Number and returns a Float, so the float cast below holds
        // even with int and double endpoints.
        ValueAnimator alpha = ValueAnimator.ofObject(new FloatEvaluator(), 0, 0.4);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                postOrderActivity.maskview.setAlpha(currentValue);
            }
        });
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(500).start();

        // Slides from fully below the bottom edge (-height) up to flush with it (0).
        ValueAnimator value = ValueAnimator.ofObject(new IntEvaluator(), -height, 0);
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setMarginBottom(currentValue);
            }
        });
        value.setInterpolator(new DecelerateInterpolator());
        value.setDuration(500).start();
    }

    /**
     * Reverses Show. The mask is set GONE only when its fade ends, so it stays visible while
     * fading.
     */
    public void Hidden(){
        ValueAnimator alpha = ValueAnimator.ofObject(new FloatEvaluator(), 0.4, 0);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                postOrderActivity.maskview.setAlpha(currentValue);
            }
        });

        alpha.addListener(new Animator.AnimatorListener() {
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
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(500).start();

        ValueAnimator value = ValueAnimator.ofObject(new IntEvaluator(), 0, -height);
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setMarginBottom(currentValue);
            }
        });
        value.setInterpolator(new DecelerateInterpolator());
        value.setDuration(500).start();
    }

    /**
     * The label is updated first, then the panel hides and the activity refreshes with the new
     * choice.
     */
    public void SendValue(String str){
        postOrderActivity.lab_express.setText(str);
        Hidden();
        postOrderActivity.ChangServerInfo();
    }

    /**
     * Rows are appended, so earlier rows remain if this is called again. A JSONException from any
     * item stops the loop with the earlier rows already added.
     */
    public void SetInfo(JSONArray arr)throws JSONException{
        for(int i=0;i<arr.length();i++){
            JSONObject item=arr.getJSONObject(i);

            ExpressChildView expressChildView=new ExpressChildView(getContext());
            expressChildView.SetInfo(item);
            content_view.addView(expressChildView);
        }
    }

    /**
     * Unchecks every row. The tap handler calls this before checking one row, so at most one row
     * is checked.
     */
    public void Clear(){
        for(int i=0;i<content_view.getChildCount();i++){
            ExpressChildView expressChildView=(ExpressChildView)content_view.getChildAt(i);
            expressChildView.Clear();
        }
    }

    /**
     * Returns the first checked row's JSON string, or "" when none is checked.
     */
    public String GetInfo(){
        String s="";
        for(int i=0;i<content_view.getChildCount();i++){
            ExpressChildView expressChildView=(ExpressChildView)content_view.getChildAt(i);
            s=expressChildView.GetInfo();
            if(s!=null){
                return s;
            }
        }

        return "";
    }

    class ExpressChildView extends BaseView{
        TextView lab_name,lab_value;
        ImageView check_box;

        String ex_id;

        public ExpressChildView(Context context){
            super(context);
            lab_name=(TextView)findViewById(R.id.lab_name);
            lab_value=(TextView)findViewById(R.id.lab_value);
            check_box=(ImageView)findViewById(R.id.check_box);
            // Tag 0 means unchecked and tag 1 checked. GetInfo reads the tag, not the image.
            check_box.setTag(0);

            check_box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an already checked box skips the reset but still sends the name and
                    // hides the panel.
                    int state=(int)check_box.getTag();

                    if(state==0){
                        ExpressView.this.Clear();
                        check_box.setTag(1);
                        check_box.setImageResource(R.drawable.check_box_select);
                    }

                    SendValue(lab_name.getText().toString());
                }
            });
        }

        /**
         * Each of "name", "ex_id" and "remark" must be present, or getString throws.
         */
        public void SetInfo(JSONObject data)throws JSONException{
            lab_name.setText(data.getString("name"));
            ex_id=data.getString("ex_id");
            lab_value.setText(data.getString("remark"));
        }

        public void Clear(){
            check_box.setTag(0);
            check_box.setImageResource(R.drawable.check_box_noselect);
        }

        public String GetInfo(){
            int state=(int)check_box.getTag();

            if(state==0){
                return null;
            }

            // ex_id is inserted without quotes and the name in quotes. For example, ex_id "3" and
            // name "Fast" give {"id":3,"name":"Fast"}.
            return "{\"id\":"+ex_id+",\"name\":\""+lab_name.getText().toString()+"\"}";
        }
    }
}
