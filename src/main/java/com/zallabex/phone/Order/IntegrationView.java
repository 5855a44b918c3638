/*
 * Provides a bottom panel where the user enters how many points to spend on an order, with 100
 * points worth one yuan. Show measures the cap, prefills the field and slides the panel up by
 * animating its bottom margin from -height to 0 while fading in the host activity's mask. Typing
 * updates the yuan tip, and confirming caps the entry, stores it in nowpoint, writes the summary
 * on the activity, hides the panel and calls ChangServerInfo. SetInfo supplies the account balance
 * that Show and confirm parse, so postOrderActivity and a SetInfo call are needed first.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationView extends BaseView {

    /**
     * Host activity whose maskview, lab_integration and ChangServerInfo are used by Show, Hidden
     * and confirm, so it must be assigned before any of them runs.
     */
    public PostOrderActivity postOrderActivity;

    /**
     * Set in viewFirstLoad; until then it is 0 and both slide animations run from 0 to 0.
     */
    private int height = 0;
    /**
     * True only between Show and Hidden, so setParentMarginBottom changes nothing while the panel
     * is parked off-screen.
     */
    private boolean canchenge = false;

    private EditText txt_integration;
    private TextView lab_tips;
    TextView lab_point;

    /**
     * Account balance text from SetInfo's "member_point"; Show and confirm parse it with
     * Double.parseDouble, so non-numeric text throws there.
     */
    String allpoint = "0";

    /**
     * Text of the field at the last confirm, returned by GetInfo and restored into the field by
     * SetInfo; it can be "0", "" after a rejected entry, or text such as "1200.0".
     */
    String nowpoint = "0";

    /**
     * Cap in points: Show sets it from a yuan amount and confirm widens it by nowpoint and clamps
     * it to the balance, and the widened value persists to the next confirm.
     */
    double maxValue;

    public IntegrationView(Context context) {
        super(context);

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });
        Button btn_integration = (Button) findViewById(R.id.btn_integration);
        txt_integration = (EditText) findViewById(R.id.txt_integration);
        lab_tips = (TextView) findViewById(R.id.lab_tips);

        lab_point = (TextView) findViewById(R.id.lab_point);

        txt_integration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Float parsing here only feeds the tip; the confirm handler parses again as a
                // double.
                float value = 0;
                if (txt_integration.getText().length() > 0) {
                    // An empty field, or a partial number such as "." or "-", counts as 0.
                    try {
                        value = Float.parseFloat(String.valueOf(txt_integration.getText()));
                    } catch (NumberFormatException e) {
                    }
                }

                // Points divided by 100 give yuan, so 350 shows "可抵扣3.50元".
                lab_tips.setText(String.format("可抵扣%.2f元", value / 100));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_integration.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-numeric entry clears the field but leaves value 0, so the rest of the
                // click still runs and later stores "" in nowpoint.
                double value = 0;
                if (txt_integration.getText().length() > 0) {
                    // A partial number such as "." or "-" is confirmed as an empty field.
                    try {
                        value = Double.parseDouble(String.valueOf(txt_integration.getText()));
                    } catch (NumberFormatException e) {
                        txt_integration.setText("");
                    }
                }

                double allPointDouble = Double.parseDouble(allpoint);
                // Adds the previously confirmed points back to the cap; "" from a rejected entry
                // and negatives are skipped. Example: Show(10) gives 1000, nowpoint "200" makes
                // 1200, a balance of "1500" leaves 1200, so an entry of 1300 is reset to 1200.
                if (nowpoint.length() > 0 && Double.valueOf(nowpoint) >= 0) {
                    maxValue = maxValue + Double.valueOf(nowpoint);
                }
                if (maxValue > allPointDouble) {
                    maxValue = allPointDouble;
                }

                if (value > maxValue) {
                    // String.valueOf on a double writes "1200.0", and that text is what nowpoint
                    // keeps.
                    txt_integration.setText(String.valueOf(maxValue));
                    value = maxValue;
                }

                double money = value / 100;
                // Read after the possible reset, so nowpoint holds the capped text or "" when the
                // entry was rejected.
                nowpoint = txt_integration.getText().toString();
                lab_tips.setText(String.format("可抵扣%.2f元", money));
                // %.0f rounds the points for display while money keeps the exact amount.
                postOrderActivity.lab_integration.setText(String.format("使用%.0f积分抵扣￥%.2f", value, money));
                Hidden();
                postOrderActivity.ChangServerInfo();
            }
        });
    }

    /**
     * Lets the host shift the open panel; ignored while hidden so the panel stays at -height.
     */
    public void setParentMarginBottom(int value) {
        if (canchenge) {
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) getLayoutParams();
            para.bottomMargin = value;
            setLayoutParams(para);
        }
    }

    private void setMarginBottom(int value) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) getLayoutParams();
        para.bottomMargin = value;
        setLayoutParams(para);
    }

    @Override
    protected void viewFirstLoad() {
        // Parks the panel below the parent's bottom edge by a negative margin equal to its own
        // height.
        height = getHeight();
        setMarginBottom(-height);
    }

    public void Show(double maxValue) {
        // Converts the yuan amount to points, so 12.5 becomes 1250.
        this.maxValue = Double.valueOf(100 * maxValue);

        double allPointDouble = Double.parseDouble(allpoint);

        // Prefills the smaller of cap and balance: with a cap of 500, a balance of "300" shows
        // "300" and "800" shows "500.0".
        if (allPointDouble >= this.maxValue) {
            txt_integration.setText(String.valueOf(this.maxValue));

        } else {
            txt_integration.setText(allpoint);

        }

        canchenge = true;
        postOrderActivity.maskview.setVisibility(VISIBLE);
        // The mask fade and the slide each last 500 ms and start together; FloatEvaluator yields a
        // Float that the listener unboxes.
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

        // Each frame sets the bottom margin, moving the panel from -height up to 0.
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

    public void Hidden() {
        // Cleared first so host margin changes stop applying during the slide-down.
        canchenge = false;

        // Hides the keyboard and drops focus before the panel slides away.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        txt_integration.clearFocus();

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
                // The mask becomes GONE only when the fade ends, so the fade stays visible.
                postOrderActivity.maskview.setVisibility(GONE);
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

        // Slides back to -height, the position viewFirstLoad set.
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

    public void SetInfo(JSONObject data) throws JSONException {
        allpoint = data.getString("member_point");

        String thispoint = "0";

        // 非0时直接使用上一次使用过的积分
        if (!"0".equals(nowpoint)) {
            thispoint = nowpoint;
        }

        txt_integration.setText(thispoint);
        float value = 0;
        if (nowpoint.length() > 0) {
            // Example: nowpoint "1200.0" fills the field and shows "可抵扣12.00元".
            value = Float.parseFloat(String.valueOf(thispoint));
        }
        lab_tips.setText(String.format("可抵扣%.2f元", value / 100));
        lab_point.setText("当前账户积分:" + data.getString("member_point"));
    }

    /**
     * Refreshes only the balance label and leaves allpoint unchanged, so caps still use the
     * balance from SetInfo.
     */
    public void SetInfo1(JSONObject data) throws JSONException{
        lab_point.setText("当前账户积分:" + data.getString("member_point"));
    }

    /**
     * Returns the raw confirmed text, which may be "", "0" or a decimal such as "1200.0".
     */
    public String GetInfo() {
        return nowpoint;
    }
}
