/*
 * Provides a bottom panel for invoice details, where the user taps one of three type rows and
 * fills in a title and content. It slides up and down by animating its bottom margin between
 * -height and 0 while fading the host activity's mask, the same way as the other order panels.
 * Confirming copies the title to the activity's invoice label and hides the panel. GetInfo later
 * gives the order's invoice fields as a list of strings built from the host's haveinvoice flag,
 * the chosen type and both text fields, so postOrderActivity must be assigned first.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import java.util.ArrayList;

public class InvoiceView extends BaseView {
    /**
     * Host activity whose maskview, lab_invoice and haveinvoice are used by Show, Hidden, confirm
     * and GetInfo.
     */
    public PostOrderActivity postOrderActivity;

    /**
     * Set in viewFirstLoad; the hidden position is a bottom margin of -height.
     */
    private int height = 0;
    /**
     * True only while shown, so setParentMarginBottom has no effect on the hidden panel.
     */
    private boolean canchenge = false;

    public EditText txt_invoicehead;
    public EditText txt_invoicecontent;

    LinearLayout list_view;
    /**
     * Index parsed from the tapped row's tag; stays 0 until a row is tapped, and GetInfo maps 0, 1
     * and 2 to "false", "personal" and "company".
     */
    int selectindex = 0;

    public InvoiceView(Context context) {
        super(context);

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_invoicehead = (EditText) findViewById(R.id.txt_invoicehead);
        txt_invoicecontent = (EditText) findViewById(R.id.txt_invoicecontent);

        list_view = (LinearLayout) findViewById(R.id.list_view);

        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the title reaches the activity label; type and content are read later
                // through GetInfo.
                postOrderActivity.lab_invoice.setText(txt_invoicehead.getText());
                Hidden();
            }
        });

        // One shared listener casts the clicked view to LinearLayout, so each type row must be a
        // LinearLayout whose first child is its check image.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                type_view_click((LinearLayout) v);
            }
        };

        findViewById(R.id.type_view1).setOnClickListener(listener);
        findViewById(R.id.type_view2).setOnClickListener(listener);
        findViewById(R.id.type_view3).setOnClickListener(listener);
    }

    /**
     * Lets the host shift the panel, but only between Show and Hidden.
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
        // Parks the panel just below the parent's bottom edge.
        height = getHeight();
        setMarginBottom(-height);
    }

    /**
     * Starts a 500 ms mask fade to 0.4 and a 500 ms slide from -height to 0 together.
     */
    public void Show() {
        canchenge = true;
        postOrderActivity.maskview.setVisibility(VISIBLE);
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

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // Both fields lose focus after the keyboard is hidden.
        txt_invoicehead.clearFocus();
        txt_invoicecontent.clearFocus();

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
                // Mask becomes GONE only after its fade finishes.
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

    public void type_view_click(LinearLayout sender) {
        // Unchecks the first-child image of every row in list_view, then checks the sender's, so
        // exactly one row shows as selected; each child must be a LinearLayout with an ImageView
        // at index 0.
        for (int i = 0; i < list_view.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) list_view.getChildAt(i);
            ImageView imageView = (ImageView) linearLayout.getChildAt(0);
            imageView.setImageResource(R.drawable.check_box_noselect);
        }

        ImageView img = (ImageView) sender.getChildAt(0);
        img.setImageResource(R.drawable.check_box_select);

        // The tag must be integer text, or parseInt throws; a tag of "2" makes GetInfo report
        // "company".
        selectindex = Integer.parseInt(sender.getTag().toString());
    }

    public ArrayList<String> GetInfo() {
        ArrayList<String> arr = new ArrayList<>();

        // Order is fixed: has-invoice flag, type, title, content, so callers read by position.
        arr.add(postOrderActivity.haveinvoice ? "true" : "false");
        // An index outside 0 to 2 adds no type entry, leaving three items and shifting title and
        // content forward one position.
        if (selectindex == 0) {
            arr.add("false");
        } else if (selectindex == 1) {
            arr.add("personal");
        } else if (selectindex == 2) {
            arr.add("company");
        }

        arr.add(txt_invoicehead.getText().toString());
        arr.add(txt_invoicecontent.getText().toString());
        return arr;
    }
}
