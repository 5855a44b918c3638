/*
 * Builds a form from a JSON array of field definitions, one row per field, inside a bottom panel
 * that slides in and out like the other order panels. Each row picks its keyboard from the field's
 * dataformat, and date and time fields swap the edit box for a tappable label that opens a picker
 * preset to the current date or time. GetInfo walks the rows in order and returns values keyed
 * "form_" plus the field id, or null as soon as a date or time field is still unanswered. Clear
 * drops focus from every row before a picker opens.
 */
package com.zallabex.phone.Order;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveView extends BaseView {
    /**
     * Host activity whose maskview Show and Hidden fade; must be set before either runs.
     */
    public PostOrderActivity postOrderActivity;

    private int height = 0;
    /**
     * True only while shown, so setParentMarginBottom leaves a hidden panel in place.
     */
    private boolean canchenge = false;

    /**
     * Holds only LeaveContentView rows added by SetInfo; Clear and GetInfo cast every child to
     * that type.
     */
    LinearLayout listview;

    public LeaveView(Context context) {
        super(context);

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hidden();
            }
        });

        listview = (LinearLayout) findViewById(R.id.list_view);
    }

    /**
     * Applies a host-supplied bottom margin only between Show and Hidden.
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
        // Parks the panel below the parent's bottom edge by its measured height.
        height = getHeight();
        setMarginBottom(-height);
    }

    /**
     * Fades the mask to 0.4 and slides the panel from -height to 0, both over 500 ms.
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
        // Unlike the other panels, no field focus is cleared here; Clear does that for each row.
        canchenge = false;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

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
                // Mask is hidden only after the fade reaches 0.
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

    /**
     * Appends rows without removing old ones, so a second call adds a second copy of every field.
     */
    public void SetInfo(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            LeaveContentView leaveContentView = new LeaveContentView(getContext());
            leaveContentView.SetInfo(arr.getJSONObject(i));
            listview.addView(leaveContentView);
        }
    }

    /**
     * Drops focus from every row's edit box so none keeps it while a picker dialog is open.
     */
    public void Clear() {
        for (int i = 0; i < listview.getChildCount(); i++) {
            LeaveContentView contentView = (LeaveContentView) listview.getChildAt(i);
            contentView.Clear();
        }
    }

    /**
     * Stops at the first row returning null and returns null for the whole form. Example: a row
     * with fieldid "12" and text "a@b" adds "form_12" with "a@b"; an empty text field gives "" and
     * is still included.
     */
    public HashMap<String, String> GetInfo() {
        HashMap<String, String> para = new HashMap<>();

        for (int i = 0; i < listview.getChildCount(); i++) {
            LeaveContentView contentView = (LeaveContentView) listview.getChildAt(i);
            String value = contentView.GetInfo();
            if (value == null) {
                para = null;
                break;
            }

            para.put("form_" + contentView.fieldid, value);
        }

        return para;
    }

    /**
     * One form row; the field initializers look up its label, edit box and picker label once the
     * BaseView constructor has returned.
     */
    class LeaveContentView extends BaseView implements OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        TextView lab_name = (TextView) findViewById(R.id.lab_name);
        EditText txt_value = (EditText) findViewById(R.id.txt_value);
        TextView txt_svalue = (TextView) findViewById(R.id.txt_svalue);
        /**
         * Id from the definition, used by LeaveView.GetInfo to build the "form_" key.
         */
        String fieldid;

        /**
         * At most one picker is created, chosen by dataformat; both stay null for text formats, so
         * onClick then only clears focus.
         */
        DatePickerDialog datePickerDialog;
        TimePickerDialog timePickerDialog;

        public LeaveContentView(Context context) {
            super(context);
        }

        public void SetInfo(JSONObject data) throws JSONException {
            lab_name.setText(data.getString("name"));
            String dataformat = data.getString("dataformat");
            fieldid = data.getString("fieldid");
            // Unrecognised formats keep the edit box's default input type.
            if ("email".equals(dataformat)) {
                txt_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if ("id_no".equals(dataformat)) {
                txt_value.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if ("mobile".equals(dataformat)) {
                txt_value.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if ("date".equals(dataformat)) {
                // Date and time fields hide the edit box, and GetInfo uses that hidden state to
                // read the label instead.
                txt_svalue.setVisibility(VISIBLE);
                txt_value.setVisibility(GONE);
                txt_svalue.setOnClickListener(this);

                Calendar calendar = Calendar.getInstance();
                // Preset to today; Calendar.MONTH is zero-based, matching what the dialog expects.
                datePickerDialog = new DatePickerDialog(getContext(), this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            } else if ("time".equals(dataformat)) {
                txt_svalue.setVisibility(VISIBLE);
                txt_value.setVisibility(GONE);
                txt_svalue.setOnClickListener(this);

                Calendar calendar = Calendar.getInstance();
                // Preset to the current hour and minute in 24-hour form.
                timePickerDialog = new TimePickerDialog(getContext(), this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            }
        }

        public void Clear() {
            txt_value.clearFocus();
        }

        @Override
        public void onClick(View v) {
            // Clears focus in every row first, then opens whichever picker this row has.
            LeaveView.this.Clear();
            if (datePickerDialog != null) {
                datePickerDialog.show();
            } else if (timePickerDialog != null) {
                timePickerDialog.show();
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so month 0 is written as "01" and day 5 as "05".
            txt_svalue.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            // Switches the label to black once a value is chosen.
            txt_svalue.setTextColor(Color.BLACK);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Two-digit 24-hour time, so hour 9 and minute 5 give "09:05".
            txt_svalue.setText(String.format("%02d:%02d", hourOfDay, minute));
            txt_svalue.setTextColor(Color.BLACK);
        }

        public String GetInfo() {
            String value = null;
            // A hidden edit box marks a date or time row, whose value comes from the label.
            if (txt_value.getVisibility() == GONE) {
                // The placeholder "请选择" counts as unanswered and returns null, which makes
                // LeaveView.GetInfo return null.
                if (txt_svalue.getText() != null && !"请选择".equals(txt_svalue.getText())) {
                    value = txt_svalue.getText().toString();
                }
            } else {
                // Text rows never return null, only their current text, possibly "".
                value = txt_value.getText().toString();
            }
            return value;
        }
    }
}
